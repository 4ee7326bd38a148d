/*
 * Registration screen where the user enters a mobile number, nickname, password and verification
 * code, and must tick the agreement checkbox before either the send-code or the submit button
 * acts. Both requests go through UserDataMan with callbacks. A successful send stores the time in
 * the static lastSendTime, which a one-second timer reads to show a 60-second countdown on the
 * send button. One isSubmited flag guards both requests, so only one can be pending at a time. A
 * text watcher caps the mobile field at 11 characters and recolours the buttons.
 */
package com.tormevex.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends ETActivity {

    private TextView titleText;
    private EditText passwdText;
    private EditText nameText;
    private EditText mobileText;
    private EditText validText;
    private TextView validSendBtn;
    private CheckBox registerCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ruser_register);

        titleText = (TextView) this.findViewById(R.id.titleText);
        passwdText = (EditText) this.findViewById(R.id.passwdText);
        nameText = (EditText) this.findViewById(R.id.nameText);
        mobileText = (EditText) this.findViewById(R.id.mobileText);
        validText = (EditText) this.findViewById(R.id.validText);
        registerCheckBox = this.findViewById(R.id.registerCheckbox);

        validSendBtn = (TextView) findViewById(R.id.validSendBtn);
        validSendBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Until the agreement checkbox is ticked, both buttons only show a toast.
                if (registerCheckBox.isChecked()) {
                    if(!AndroidUtils.isNetworkConnected(RegisterActivity.this)){
                        ToastUtils.show("网络连接失败");
                        return;
                    }
                    // Integer division truncates, so a pass of 59,999 ms gives 59 and the request
                    // is refused. At 60,000 ms it gives 60 and a new code may be requested.
                    final long pass = System.currentTimeMillis() - lastSendTime;
                    if (pass / (1000L) < 60L) {
                        ToastUtils.show("如果没收到，请稍等");
                        return;
                    }
                    sendValidCode();
                } else {
                    ToastUtils.show("请先阅读并同意协议与隐私政策");
                }
            }
        });


        final View sendBtn = findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (registerCheckBox.isChecked()) {
                    regUser();
                } else {
                    ToastUtils.show("请先阅读并同意协议与隐私政策");
                }
            }
        });

        mobileText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is removed while the text is cut to 11 characters, so setText does
                // not call afterTextChanged again from inside itself. The cursor is then put back
                // at the end.
                if (s.length() > 11) {
                    mobileText.removeTextChangedListener(this);
                    mobileText.setText(s.toString().substring(0, 11));
                    mobileText.setSelection(mobileText.length());
                    mobileText.addTextChangedListener(this);
                }

                // An empty number greys out both buttons. Otherwise the send button turns orange
                // only when it shows the idle label, so typing during a countdown does not undo
                // the grey that changeTime sets.
                if(mobileText.getText().toString().trim().equals("")){
                    sendBtn.setBackgroundResource(R.drawable.ruser_btn_login_disabled);
                    validSendBtn.setTextColor(Color.parseColor("#B8B8B8"));
                }else{
                    sendBtn.setBackgroundResource(R.drawable.ruser_btn_login);
                    if(TextUtils.equals(validSendBtn.getText().toString(), "获取验证码")){
                        validSendBtn.setTextColor(Color.parseColor("#FF7700"));
                    }else{
                        validSendBtn.setTextColor(Color.parseColor("#B8B8B8"));
                    }
                }
            }
        });
        View tvAgreement = findViewById(R.id.tvAgreement);
        View tvPrivacy = findViewById(R.id.tvPrivacy);
        tvAgreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户协议
                ForwardHelper.toWebActivity(mInstance, getString(R.string.app_agreement_url), getString(R.string.app_user_agreement_not_link));
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-about-user-agreement");
            }
        });
        tvPrivacy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐私政策
                ForwardHelper.toWebActivity(mInstance, getString(R.string.app_privacy_url),getString(R.string.app_user_privacy_not_link));
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-about-user-privacy");
            }
        });

        // Runs changeTime at once and then every second. TimerTask runs on the timer's own thread,
        // so the update is posted to the Handler's main-thread looper before it touches views. The
        // inner runOnUiThread then runs it immediately, because it is already on that thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                changeTime();
                            }
                        });
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper.
     */
    private Handler handler = new Handler();
    private Timer timer;

    @Override
    protected void onDestroy() {
        // Stops the one-second ticks; without this, the timer thread would keep posting changeTime
        // after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Rebuilds the send button from lastSendTime on each tick. For example, a pass of 12,500 ms
     * gives 12 whole seconds and the label 48S后重发. From 60 s on, it restores the idle label,
     * orange only if a number is entered.
     */
    private void changeTime() {
        final long pass = System.currentTimeMillis() - lastSendTime;
        if (pass / (1000L) < 60L) {
            validSendBtn.setTextColor(Color.parseColor("#B8B8B8"));
            validSendBtn.setText((60L - pass / (1000L)) + "S后重发");
        } else {
            if(mobileText.getText().toString().trim().equals("")){
                validSendBtn.setTextColor(Color.parseColor("#B8B8B8"));
            }else {
                validSendBtn.setTextColor(Color.parseColor("#FF7700"));
            }
            validSendBtn.setText("获取验证码");
        }
    }
    /**
     * Milliseconds of the last successful code send. It is static, so it outlives this screen, and
     * UpdatePwdActivity reads and writes it too. Its starting value of zero lets the first send
     * through at once.
     */
    public static long lastSendTime;

    /**
     * Checks the fields in order and stops at the first failure with a toast: a trimmed mobile of
     * at least 11 characters (the watcher keeps it at no more than 11), a non-empty nickname, a
     * password of 6 or more characters, and a code of at least 4.
     */
    public void regUser() {
        if(!AndroidUtils.isNetworkConnected(RegisterActivity.this)){
            ToastUtils.show("网络连接失败");
            return;
        }
        String mobile = mobileText.getText().toString().trim();
        String name = nameText.getText().toString().trim();
        String passwd = passwdText.getText().toString().trim();
        String validCode = validText.getText().toString().trim();

        if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            ToastUtils.show("请输入正确的手机号码!");
            return;
        }
        if (TextUtils.isEmpty(name) || name.length() < 1) {
            ToastUtils.show("请输入昵称");
            return;
        }
        if (TextUtils.isEmpty(passwd) || passwd.length() < 6) {
            ToastUtils.show("密码必须大于等于6位!");
            return;
        }

        if (TextUtils.isEmpty(validCode) || validCode.length() < 4) {
            ToastUtils.show("验证码不能为空!");
            return;
        }

        // Set just before the call and cleared in both callbacks, so a second tap while a request
        // is pending only shows a toast.
        if (isSubmited) {
            ToastUtils.show("请等待，正在提交");
            return;
        }

        isSubmited = true;
        UserDataMan.getUserDataMan().regUser(mobile, name, passwd, validCode,
                new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object data, Object o1) {
                        // The second callback argument is cast to String and compared with ok
                        // ignoring case. Any other text is shown as is, and the screen closes only
                        // on ok.
                        String rst = (String) o1;
                        if ("ok".equalsIgnoreCase(rst)) {
                            ToastUtils.show("账号注册成功\n快去点击登录吧");
                            finish();
                        } else {
                            ToastUtils.show(rst);
                        }

                        isSubmited = false;
                    }

                    @Override
                    public void onFail(Object data, String msg) {
                        ToastUtils.show("注册失败");
                        isSubmited = false;
                    }
                });
    }

    /**
     * True from the moment a register or send-code request is issued until its callback runs.
     */
    private boolean isSubmited = false;

    /**
     * Needs a trimmed number of at least 11 characters. lastSendTime changes only on an ok reply,
     * so a failed send never starts the countdown.
     */
    public void sendValidCode() {
        String mobile = mobileText.getText().toString().trim();

        if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            ToastUtils.show("请输入正确的手机号码!");
            return;
        }

        if (isSubmited) {
            ToastUtils.show("请等待，正在提交");
            return;
        }

        isSubmited = true;

        UserDataMan.getUserDataMan().sendValidCode(mobile,
                new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object data, Object o1) {
                        String rst = (String) o1;
                        if ("ok".equalsIgnoreCase(rst)) {
                            ToastUtils.show("发送验证码成功");
                            lastSendTime = System.currentTimeMillis();
                        } else {
                            ToastUtils.show(rst);
                        }

                        isSubmited = false;
                    }

                    @Override
                    public void onFail(Object data, String msg) {
                        ToastUtils.show("发送验证码失败");
                        isSubmited = false;
                    }
                });
    }

}
