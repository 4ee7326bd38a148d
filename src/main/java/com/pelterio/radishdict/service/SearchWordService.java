/*
 * Foreground service whose notification acts as a quick-search button. A tap sends the broadcast
 * "notify_word_search_click_pre". ClickReceiver turns it into the EventBus string
 * "notify_word_search_click", and onEventMainThread then opens FloatSearchActivity unless
 * FloatLockActivity is in the foreground. A Timer checks once a second whether notifications are
 * still enabled and stops the service when they are not. onDestroy tears down the timer, the
 * receiver and the EventBus registration.
 */
package com.pelterio.radishdict.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pelterio.radishdict.R;
import com.pelterio.radishdict.basefloat.FloatLockActivity;
import com.pelterio.radishdict.basefloat.FloatSearchActivity;
import com.tormevex.base.UserConfig;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class SearchWordService extends Service {

    private static final String TAG = "SearchWordService";

    /**
     * Registered in onCreate and unregistered in onDestroy, so onDestroy assumes onCreate has run.
     */
    private ClickReceiver receiver;
    private Timer timer;

    public static final int NOTIFICATION_ID = 0x1002;


    private void showForegroundNotification() {
        // 创建通知渠道
        createNotificationChannel();
        String contentText= "点击快速查词";
        String AppName = UserConfig.APP_NAME;

        // TAG doubles as the channel id and must match the id used in createNotificationChannel.
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), TAG)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(((BitmapDrawable)getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                .setContentTitle(AppName) //设置标题
                .setContentText(contentText) //消息内容
                .setWhen(System.currentTimeMillis()) //发送时间
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("notify_word_search_click_pre"),  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(false)
                .build(); //创建通知

        startForeground(NOTIFICATION_ID, notification);
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(TAG, "Name", importance);
            channel.setDescription("Description");
            channel.setShowBadge(false);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if(notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * An inner class, so it can be created only with a service instance. It forwards a single
     * action and ignores the rest.
     */
    class ClickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction() != null) {
                String action =  intent.getAction();
                if("notify_word_search_click_pre".equals(action))
                    EventBus.getDefault().post("notify_word_search_click");
            }
        }
    }

    private void registerClickReceiver() {
        receiver = new ClickReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(0);
        filter.addAction("notify_word_search_click_pre");
        // Android 14 (targeting 34) needs the export flag for an app's own broadcast
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app or by the
            // system.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        registerClickReceiver();

        // 通知权限被关闭时停止服务
        timer = new Timer();
        // The first check runs after 1 s and then every 1000 ms on the Timer's own thread.
        // stopSelf is therefore posted to the main looper instead of being called here.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(!(NotificationManagerCompat.from(SearchWordService.this).areNotificationsEnabled())) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopSelf();
                        }
                    });
                }
            }
        }, 1000, 1000);

        // The receiver is already registered before the notification that sends its broadcast
        // appears.
        showForegroundNotification();
        // greenrobot EventBus throws if the same subscriber is registered twice, hence the check.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer from posting stopSelf after the service is gone.
        if(timer != null)
            timer.cancel();

        unregisterReceiver(receiver);

        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

    }

    /**
     * By EventBus naming convention, this receives every posted String on the main thread; only
     * the click value acts.
     */
    public void onEventMainThread(String s) {
        if("notify_word_search_click".equals(s)) {
            if(!FloatLockActivity.isForeground) {
                Intent intent = new Intent(this, FloatSearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        }
    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
