/*
 * Runs the phone binding screen on the register layout. A Timer fires once a second and posts to
 * the main thread to redraw the resend button's countdown. The send and bind buttons each start a
 * chain of UserDataMan calls. Both chains share the isSubmited flag: while a number check, code
 * send, code check or registration is pending, a new request of either kind is refused. Every
 * callback that ends a chain clears the flag. lastSendTime, set only after a successful send,
 * drives both the 60-second resend lock and the countdown text.
 */
package com.tormevex.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 第三方账号绑定手机号（extras "user"、"isFromLogin"）。先确认手机号可绑定再发验证码，提交时先校验验证码，
 * 再用第三方资料和手机号注册并登录。成功时返回 101 给登录页、102 给资料编辑页。
 */
public class BindPhoneActivity extends ETActivity {
    private User user;
    private boolean isFromLogin;

    private EditText nameText;
    private EditText mobileText;
    private EditText validText;
    private EditText passwdText;
    private TextView validSendBtn;
    private CheckBox agreeCheckBox;

    /**
     * Zero until the first successful send, so the 60-second checks pass at once and the button
     * shows 获取验证码 from the start.
     */
    private long lastSendTime;
    private boolean isSubmited;
    /**
     * Started in onCreate and cancelled in onDestroy; its thread only posts to handler, so
     * changeTime always runs on the main thread.
     */
    private Timer timer;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ruser_register);
        // The user extra may be absent; the screen still opens, but bindPhone then stops silently
        // after its field checks.
        user = (User) getIntent().getSerializableExtra("user");
        isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);

        ((TextView) findViewById(R.id.titleText)).setText("绑定手机号");
        nameText = findViewById(R.id.nameText);
        mobileText = findViewById(R.id.mobileText);
        validText = findViewById(R.id.validText);
        passwdText = findViewById(R.id.passwdText);
        validSendBtn = findViewById(R.id.validSendBtn);
        agreeCheckBox = findViewById(R.id.registerCheckbox);
        if (user != null) {
            nameText.setText(user.getNickname());
        }
        validSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 60-second window as changeTime: a tap 20 s after a send gives 20 < 60, so
                // only the toast appears.
                if ((System.currentTimeMillis() - lastSendTime) / 1000 < 60) {
                    ToastUtils.show("如果没收到，请稍等");
                    return;
                }
                sendValidCode();
            }
        });
        TextView sendBtn = findViewById(R.id.sendBtn);
        sendBtn.setText("绑定");
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeCheckBox.isChecked()) {
                    bindPhone();
                } else {
                    ToastUtils.show("请先阅读并同意协议与隐私政策");
                }
            }
        });

        timer = new Timer();
        // Delay 0 and period 1000 ms, so the button text is set at once and then refreshed about
        // every second.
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
        timer.cancel();
        super.onDestroy();
    }

    private void changeTime() {
        // Whole seconds since the last send: 15 s after a send the button shows 45S后重发, and from
        // 60 s on it shows the orange 获取验证码.
        long pass = (System.currentTimeMillis() - lastSendTime) / 1000;
        if (pass < 60) {
            validSendBtn.setTextColor(Color.parseColor("#B8B8B8"));
            validSendBtn.setText((60 - pass) + "S后重发");
        } else {
            validSendBtn.setTextColor(Color.parseColor("#FF7700"));
            validSendBtn.setText("获取验证码");
        }
    }

    /**
     * judgeMobileExist answers "ok" when the number may be bound; any other answer is the
     * server's reason, shown as is.
     */
    private void sendValidCode() {
        final String mobile = mobileText.getText().toString().trim();
        // Only emptiness and a minimum of 11 characters are checked; bindPhone repeats the same
        // rule.
        if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            ToastUtils.show("请输入正确的手机号码!");
            return;
        }
        if (isSubmited) {
            ToastUtils.show("请等待，正在提交");
            return;
        }
        // Set before the first request, so a tap made while the two-step chain is running gets the
        // waiting toast.
        isSubmited = true;
        UserDataMan.getUserDataMan().judgeMobileExist(mobile, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object tag, Object result) {
                if (!"ok".equalsIgnoreCase((String) result)) {
                    ToastUtils.show((String) result);
                    isSubmited = false;
                    return;
                }
                // The code is requested only inside the successful check's callback, so the two
                // calls always run in this order.
                UserDataMan.getUserDataMan().sendValidCode(mobile, new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object tag, Object param) {
                        if ("ok".equalsIgnoreCase((String) param)) {
                            ToastUtils.show("发送验证码成功");
                            // The resend lock starts only after a successful send; after a failed
                            // send the user can retry at once.
                            lastSendTime = System.currentTimeMillis();
                        } else {
                            ToastUtils.show((String) param);
                        }
                        isSubmited = false;
                    }

                    @Override
                    public void onFail(Object tag, String error) {
                        ToastUtils.show("发送验证码失败");
                        isSubmited = false;
                    }
                });
            }

            @Override
            public void onFail(Object tag, String error) {
                ToastUtils.show("发送验证码失败");
                isSubmited = false;
            }
        });
    }

    private void bindPhone() {
        final String name = nameText.getText().toString().trim();
        final String mobile = mobileText.getText().toString().trim();
        final String validCode = validText.getText().toString().trim();
        final String passwd = passwdText.getText().toString().trim();
        if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            ToastUtils.show("请输入正确的手机号码!");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("请输入昵称");
            return;
        }
        if (TextUtils.isEmpty(passwd) || passwd.length() < 6) {
            ToastUtils.show("密码必须大于等于6位!");
            return;
        }
        // A code shorter than 4 characters gets the same message as an empty one.
        if (TextUtils.isEmpty(validCode) || validCode.length() < 4) {
            ToastUtils.show("验证码不能为空!");
            return;
        }
        // Checked after the field rules, so the user sees their toasts first; a missing user or a
        // pending request ends here with no message.
        if (user == null || isSubmited) {
            return;
        }
        // Stays set through the code check and into register, and is cleared only when that chain
        // ends.
        isSubmited = true;
        UserDataMan.getUserDataMan().mobileValidMsg(mobile, validCode, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object tag, Object result) {
                Map map = (Map) result;
                Object code = map == null ? null : map.get("code");
                // Success needs the map's code to be a number equal to 200, whether Integer or
                // Long. A missing map or code takes the failure path, which shows the server's msg
                // when there is one.
                if (!(code instanceof Number) || ((Number) code).intValue() != 200) {
                    ToastUtils.show(map != null && map.get("msg") != null ? String.valueOf(map.get("msg")) : "验证码错误");
                    isSubmited = false;
                    return;
                }
                register(name, mobile, passwd, validCode);
            }

            @Override
            public void onFail(Object tag, String error) {
                ToastUtils.show("验证码校验失败");
                isSubmited = false;
            }
        });
    }

    private void register(String name, final String mobile, String passwd, String validCode) {
        // Sends the third-party profile fields of user along with the typed name, mobile, password
        // and code; user is not null here because bindPhone returns earlier otherwise.
        UserDataMan.getUserDataMan().thirdPartyRegisterLogin(user, name, mobile, passwd, validCode,
                user.getOpenId(), user.getUnionid(), user.getLoginType(), user.getSex(), user.getCity(),
                user.getProvince(), user.getCountry(), user.getHeadImgUrl(), new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object tag, Object result) {
                        // Cleared before branching, so every reply, 504 included, allows another
                        // attempt.
                        isSubmited = false;
                        if ("ok".equalsIgnoreCase((String) result)) {
                            ToastUtils.show("绑定成功");
                            // 101 when the screen was opened from the login page, 102 otherwise.
                            setResult(isFromLogin ? 101 : 102);
                            finish();
                        } else if ("504".equals(result)) {
                            SwDialog dialog = new SwDialog(mInstance, "手机号已注册", "您的手机号已被注册，建议您将手机号账户注销后重新绑定");
                            dialog.setOkListener(new SwDialog.DialogListener() {
                                @Override
                                public void handle() {
                                    UserForwardHelper.toLogoutPhoneActivity(mInstance, mobile);
                                }
                            });
                            dialog.show();
                            dialog.setOkText("注销账号");
                        } else {
                            ToastUtils.show((String) result);
                        }
                    }

                    @Override
                    public void onFail(Object tag, String error) {
                        ToastUtils.show("绑定失败");
                        isSubmited = false;
                    }
                });
    }
}
