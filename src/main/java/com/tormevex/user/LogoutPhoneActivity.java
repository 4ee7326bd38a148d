/*
 * Lets the user delete their account after confirming a phone number with a verification code
 * requested for that number. onCreate prefills the number from the "phoneNum" extra, wires the
 * listeners and starts a one-second timer that refreshes the countdown on the code button.
 * sendValidCode requests a code and logoutByPhone performs a confirmed deletion. Both call
 * UserDataMan and share the isSubmited flag, so while either request is pending the other is
 * refused. A successful deletion returns result code 101 and closes the screen.
 */
package com.tormevex.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;

import java.util.Timer;
import java.util.TimerTask;

public class LogoutPhoneActivity extends ETActivity {
    private EditText mMobileText;
    private TextView mValidSendBtn;
    private EditText mValidText;
    private TextView mSendBtn;
    private Timer timer;
    /**
     * Time in ms of the last successful code send; 0 means none yet, which makes the countdown
     * read as already expired.
     */
    public long lastSendTime = 0;
    /**
     * Set before each server call and cleared in both callbacks of either request; it blocks a
     * second submission while one is pending.
     */
    private boolean isSubmited = false;
    private String phoneNum;
    private void changeTime() {
        // Whole seconds since the last send, truncated: 15.4 s elapsed gives ts = 15 and the
        // button shows "45 秒". At 60 or more it shows the request text again in the main colour.
        long ts = (System.currentTimeMillis() - lastSendTime) / 1000;
        if (ts < 60) {
            mValidSendBtn.setTextColor(Color.parseColor("#AFAFAF"));
            mValidSendBtn.setText(60 - ts + " 秒");
        } else {
            mValidSendBtn.setTextColor(getResources().getColor(R.color.main_color));
            mValidSendBtn.setText("获取验证码");
        }
    }

    private void initListener(){
        mValidSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same 60-second window as changeTime, so a tap during the countdown only shows a
                // hint.
                long ts = (System.currentTimeMillis() - lastSendTime) / 1000;
                if (ts < 60) {
                    ToastUtils.show("如果没收到，请稍等");
                    return;
                }
                sendValidCode();

            }
        });

        mMobileText.addTextChangedListener(textWatcher);
        mValidText.addTextChangedListener(textWatcher);

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only after the user accepts this confirmation dialog.
                final SwDialog dialog = new SwDialog(mInstance, "注销提示","账号注销后，您的所有数据将会被删除，此过程不可撤销，是否确认注销？");
                dialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        logoutByPhone();
                    }
                });
                dialog.setSwitchPosition(false);
                dialog.show();
                dialog.setOkText("确认注销");
            }
        });
    }

    private void initView(){
        mMobileText = (EditText) findViewById(R.id.mobileText);
        mValidSendBtn = (TextView) findViewById(R.id.validSendBtn);
        mValidText = (EditText) findViewById(R.id.validText);
        mSendBtn = (TextView) findViewById(R.id.sendBtn);
        mMobileText.setText(phoneNum);
    }
    /**
     * Created with the activity on the main thread, so Runnables posted from the Timer thread run
     * there and can safely update views.
     */
    private Handler handler = new Handler();


    public void logoutByPhone() {
        final String mobile = mMobileText.getText().toString().trim();
        String validCode = mValidText.getText().toString().trim();
        // The number needs at least 11 characters after trimming; the code check below needs at
        // least 4.
        if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            ToastUtils.show("请输入正确的手机号码!");
            return;
        }
        if (TextUtils.isEmpty(validCode) || validCode.length() < 4) {
            ToastUtils.show("验证码不能为空!");
            return;
        }
        if(isSubmited){
            ToastUtils.show("请等待，正在提交");
            return;
        }
        isSubmited = true;
        UserDataMan.getUserDataMan().logoutToServerByPhone(mobile, validCode, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object tag, Object data) {
                // The answer is cast to a string. "ok" in any letter case means success, and any
                // other text is shown to the user as the error.
                String result = (String) data;
                if ("ok".equalsIgnoreCase(result)) {
                    ToastUtils.show( "注销成功");
                    // Result code 101 is returned to the starting activity before this one
                    // finishes.
                    setResult(101);
                    finish();
                } else {
                    ToastUtils.show(result);
                }
                isSubmited = false;
                // This log is sent whether or not the result was "ok".
                BehaviourLogUtils.sendBehaviourLog(LogoutPhoneActivity.this, "-unbind-phone-ok",
                        BehaviourLogUtils.getValueMap()
                                .putValue("keyName", "解除绑定手机-解除绑定成功")
                                .putValue("mobile", mobile)
                );
            }

            @Override
            public void onFail(Object tag, String message) {
                ToastUtils.show( "注销失败");
                isSubmited = false;
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-unbind-phone-bad",
                        BehaviourLogUtils.getValueMap()
                                .putValue("keyName", "解除绑定手机-解除绑定失败")
                                .putValue("mobile", mobile)
                );
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String mobile = mMobileText.getText().toString().trim();
            String validCode = mValidText.getText().toString().trim();
            // Only the button background changes; the button stays clickable, and the checks in
            // logoutByPhone still apply.
            if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(validCode)) {
                mSendBtn.setBackgroundResource(R.drawable.ruser_btn_login_disabled);
            } else {
                mSendBtn.setBackgroundResource(R.drawable.ruser_btn_login);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_logout_phone);

        phoneNum = getIntent().getStringExtra("phoneNum");
        initView();
        initListener();


        timer = new Timer();
        // Fires at once and then every 1000 ms on the Timer's own thread, so the view update is
        // handed to the handler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        changeTime();
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer from posting further countdown updates after the screen is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }


    public void sendValidCode() {
        final String mobile = mMobileText.getText().toString().trim();
        if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            ToastUtils.show("请输入正确的手机号码!");
            return;
        }
        if(isSubmited){
            ToastUtils.show("请等待，正在提交");
            return;
        }
        isSubmited = true;
        UserDataMan.getUserDataMan().sendValidCode(mobile, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object tag, Object data) {
                String result = (String) data;
                if ("ok".equalsIgnoreCase(result)) {
                    ToastUtils.show( "发送验证码成功");
                    // Only a successful send starts the 60-second countdown; a failed or rejected
                    // request leaves the button ready.
                    lastSendTime = System.currentTimeMillis();
                } else {
                    ToastUtils.show(result);
                }
                isSubmited = false;
                if ("ok".equalsIgnoreCase(result)) {
                    BehaviourLogUtils.sendBehaviourLog(mInstance, "-unbind-phone-send-valid-ok",
                            BehaviourLogUtils.getValueMap()
                                    .putValue("keyName", "解除绑定手机-发送验证码成功")
                                    .putValue("mobile", mobile)
                    );
                }
            }

            @Override
            public void onFail(Object tag, String message) {
                ToastUtils.show( "发送验证码失败");
                isSubmited = false;
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-unbind-phone-send-valid-bad",
                        BehaviourLogUtils.getValueMap()
                                .putValue("keyName", "解除绑定手机-发送验证码失败")
                                .putValue("mobile", mobile)
                );
            }
        });
    }
}
