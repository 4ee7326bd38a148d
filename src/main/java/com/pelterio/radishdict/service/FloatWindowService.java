/*
 * Foreground service that keeps a floating window on screen. Each start command calls
 * startFloatWindow, which acts only once: it posts a low-importance foreground notification and
 * then creates and shows a FloatWindowController. Tapping the notification opens
 * TakeWordSettingActivity. onDestroy dismisses and destroys the window.
 */
package com.pelterio.radishdict.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.pelterio.radishdict.R;
import com.pelterio.radishdict.TakeWordSettingActivity;
import com.pelterio.radishdict.basefloat.FloatWindowController;
import com.tormevex.base.UserConfig;

public class FloatWindowService extends Service {

    private static final String TAG = "FloatWindowService";

    /**
     * Used both to create the channel and to build the notification, so the two must stay equal.
     */
    private static final String CHANNEL_ID = "FloatWindowService";

    private FloatWindowController floatWindow;

    /**
     * Passed to startForeground; it differs from SearchWordService's 0x1002, so the two
     * notifications can coexist.
     */
    public static final int NOTIFICATION_ID = 0x1001;

    private void showForegroundNotification() {
        // 创建通知渠道
        createNotificationChannel();
        String contentText= "已经开启跨软件取词";
        String AppName = UserConfig.APP_NAME;

        Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(((BitmapDrawable)getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                .setContentTitle(AppName) //设置标题
                .setContentText(contentText) //消息内容
                .setWhen(System.currentTimeMillis()) //发送时间
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, createLaunchIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(false)
                .build(); //创建通知


        startForeground(NOTIFICATION_ID, notification);
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Name", importance);
            channel.setDescription("Description");
            channel.setShowBadge(false);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if(notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    private Intent createLaunchIntent() {
        final Intent intent = new Intent(this, TakeWordSettingActivity.class);
        // NEW_TASK is required because the activity is started from a service context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    private void startFloatWindow() {
        // A repeated start command returns here, so no second window or notification is created.
        if( floatWindow != null)
            return;
        showForegroundNotification();
        floatWindow = new FloatWindowController(this);
        floatWindow.show();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The reference is cleared after teardown, so a later start creates a new window.
        if(floatWindow != null) {
            floatWindow.dismiss();
            floatWindow.destroy();
            floatWindow = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startFloatWindow();
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
