/*
 * First account-deletion screen. It shows the user's check-in day count and membership status,
 * runs a five-second countdown on the submit button, and after confirmation sends the deletion
 * request. initData sets the membership line at once from UserConfig.VIP_FLAG and fetches the day
 * count asynchronously. onResume restarts a one-second Timer whose task switches to the UI thread
 * through runOnUiThread to update the countdown label, and onDestroy cancels it. On a 200 reply,
 * logout resets the local check-in preferences, marks the user logged out, posts a refresh event,
 * opens the home screen and finishes.
 */
package com.tormevex.user;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.ETApplication;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebase.basic.GlobalHelper;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注销账号
 */
public class UserLogOutActivity extends ETActivity {

    /**
     * Last fetched day count; it stays 0 until a fetch succeeds, so a first-time failure shows 0.
     */
    private int mTotalDays;
    private TextView mVipShow;
    private TextView mDayNum;
    private TextView mSubmitBtn;
    /**
     * Reset on every onResume, so the countdown restarts whenever the screen returns to the
     * foreground.
     */
    private long startTime = 0;
    private Timer timer;

    public static final String TAG = "UserLogOutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_log_out);
        initView();
        initData();
    }

    private void initData() {
        UserDataMan userDataMan = UserDataMan.getUserDataMan();
        String openId = userDataMan.getUser().getOpenId();
        userDataMan.listClockInfo(openId, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object sender, Object data) {
                // The listener's data is expected to be the boxed count, which this cast unboxes.
                mTotalDays = (int) data;
                refreshData(mTotalDays);
            }

            @Override
            public void onFail(Object sender, String errMsg) {
                // A failure shows the last known count instead of an error.
                refreshData(mTotalDays);
            }
        });
        //会员状态
        if (UserConfig.VIP_FLAG) {
            mVipShow.setText(Html.fromHtml("·萝卜词典会员：<font color='#FF7700'>有</font>"));
        } else {
            mVipShow.setText(Html.fromHtml("·萝卜词典会员：<font color='#FF7700'>无</font>"));
        }
    }

    private void refreshData(int mTotalDays) {
        //打卡天数
        mDayNum.setText(Html.fromHtml("·打卡天数：<font color='#FF7700'>" + mTotalDays + "</font>"));
    }

    private void initView() {
        mSubmitBtn = findViewById(R.id.submitBtn);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwDialog swDialog = new SwDialog(UserLogOutActivity.this, "注销提示",
                        "注销账号将无法找回\n确定要注销吗？");
                // The deletion request is sent only from the dialog's OK handler, never directly
                // from the button.
                swDialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        logout();
                    }
                });
                swDialog.show();
            }
        });
        mVipShow = findViewById(R.id.is_vip_show);
        mDayNum = findViewById(R.id.record_day_num);
    }

    //注销账号
    private void logout() {
        // Checks the network before any account lookup or encryption work, so an offline tap costs
        // only a toast.
        if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            ToastUtils.show("网络连接失败");
            return;
        }
        User user = UserDataMan.getUserDataMan().getUser();

        if (user == null) {
            ToastUtils.show("未登录");
            return;
        }
        // The token sent to the server is the open id, the product constant and the login type
        // joined in that order before encryption.
        String encryptInfo = user.getOpenId() + UserConfig.product + user.getLoginType();

        // "\r\n" is removed first, then any lone "\r" or "\n", so the encrypted value is sent as a
        // single unbroken line.
        String encrypt = EncryptUtil.strToDes(encryptInfo).replaceAll("\r\n", "")
                .replaceAll("\r", "").replaceAll("\n", "");

        UserDataMan.getUserDataMan().logoutToServer(user.getOpenId(), user.getLoginType(), encrypt, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object sender, Object data) {
                if (data != null) {
                    Map<String, Object> loginResult = (Map<String, Object>) data;
                    // Unboxes the reply code; only 200 counts as success.
                    int code = (int) loginResult.get("code");
                    if (code == 200) {
                        // 注销时关闭打卡设置
                        SuperDataMan.savePref("edushu_setting_clock_flag", false);
                        SuperDataMan.savePref("day_clock_complete", false);
                        SuperDataMan.savePref("day_complete_read_second", 0);
                        UserDataMan.getUserDataMan().unLogin();
                        ToastUtils.show("注销成功");
                        // Subscribers matching this exact string event refresh their glossary
                        // view.
                        EventBus.getDefault().post("refreshGlossaryFragment");
                        GlobalHelper.openHome(mInstance);
                        finish();
                    } else {
                        // Any other code shows the server's own message.
                        String msg = (String) loginResult.get("msg");
                        ToastUtils.show(msg);
                    }
                }
            }

            @Override
            public void onFail(Object sender, String errMsg) {
                ToastUtils.show("注销失败");
            }
        });
    }

    /**
     * 注销按钮点击事件
     */
    public void toLogOutSure(View view) {
        // Opens the screen that asks the user to type a confirmation text.
        UserForwardHelper.toLogOutSureActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
        timerTask();
    }

    private void timerTask() {
        // Cancelling the old timer first keeps only one countdown running after repeated onResume
        // calls.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {  // UI thread
                    @Override
                    public void run() {
                        refreshTimes();
                    }
                });
            }
        };
        // First tick runs immediately, then one tick every 1000 ms.
        timer.schedule(task, 0, 1000);
    }

    private void refreshTimes() {

        long now = System.currentTimeMillis();
        // Whole seconds since onResume, rounded down: after 2300 ms diff is 2 and count is 3, and
        // from 5000 ms on count is 0 or less.
        long diff = (now - startTime) / 1000;

        int count = (int) (5 - diff);

        mSubmitBtn.setText("确认注销 (" + count + "S)");


        // At zero the timer stops, the label drops its seconds, and the button gets the warning
        // background and is enabled.
        if (count <= 0) {
            if (timer != null)
                timer.cancel();
            mSubmitBtn.setText("确认注销");
            mSubmitBtn.setBackground(getResources().getDrawable(R.drawable.btn_sure_log_out_warn));
            mSubmitBtn.setEnabled(true);
        }

    }

}
