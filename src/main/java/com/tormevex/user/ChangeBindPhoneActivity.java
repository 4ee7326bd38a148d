/*
 * Lets the user move the account's bound phone number to a new one. The old number comes in the
 * intent and is shown masked. A verification code is requested and typed for both the old and the
 * new number, and all four values go to UserDataMan in one change-bind request. A one-second
 * Timer, posted back to the UI thread through handler, redraws both send buttons as countdowns
 * from the last successful send. Three in-flight flags block duplicate requests until each server
 * callback returns.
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

public class ChangeBindPhoneActivity extends ETActivity {
    private EditText mMobileText;
    private TextView mTvBindNum;
    private TextView mValidSendBtn;
    private EditText mValidText;
    private TextView mSendBtn;

    private EditText mMobileText2;
    private TextView mValidSendBtn2;
    private EditText mValidText2;
    private TextView mTvTips;

    /**
     * Old bound number from the intent extra; it is sent as the old mobile, and the first send
     * button requests a code for it.
     */
    private String phoneNum;
    private Timer timer;
    /**
     * Time of the last successful code send to the old number, in epoch milliseconds; 0 means
     * never, which makes the elapsed time huge, so the button shows its idle label.
     */
    public long lastSendTime = 0;
    /**
     * Same as lastSendTime, but for the new number typed in mMobileText2.
     */
    public long lastSendTime2 = 0;

    /**
     * Set while a code request for the old number is pending; isSubmited2 does the same for the
     * new number and isSubmited3 for the change-bind call. Each is cleared in both onComplete and
     * onFail.
     */
    private boolean isSubmited = false;
    private boolean isSubmited2 = false;
    private boolean isSubmited3 = false;

    /**
     * Created on the thread that builds the activity, which is the UI thread, so runnables posted
     * from the Timer thread can touch views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features can't be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_change_bind_phone);

        phoneNum = this.getIntent().getStringExtra("phoneNum");
        initView();
        initListener();

        // Ticks at once and then every 1000 ms on a background thread; each tick posts to handler,
        // so changeTime and changeTime2 update views on the UI thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        changeTime();
                        changeTime2();
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks once the activity is being torn down.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void changeTime() {
        // Whole seconds since the last send, rounded down. For example, 25.4 s elapsed gives 25,
        // so the button shows "35 秒" in grey; at 60 or more it returns to the main colour and the
        // idle label.
        long timeBetween = (System.currentTimeMillis() - lastSendTime) / 1000;
        if (timeBetween < 60) {
            mValidSendBtn.setTextColor(Color.parseColor("#AFAFAF"));
            mValidSendBtn.setText((60 - timeBetween) + " 秒");
        } else {
            mValidSendBtn.setTextColor(getResources().getColor(R.color.main_color));
            mValidSendBtn.setText("获取验证码");
        }
    }

    private void changeTime2() {
        // Same countdown as changeTime, driven by lastSendTime2 for the new-number button.
        long timeBetween = (System.currentTimeMillis() - lastSendTime2) / 1000;
        if (timeBetween < 60) {
            mValidSendBtn2.setTextColor(Color.parseColor("#AFAFAF"));
            mValidSendBtn2.setText((60 - timeBetween) + " 秒");
        } else {
            mValidSendBtn2.setTextColor(getResources().getColor(R.color.main_color));
            mValidSendBtn2.setText("获取验证码");
        }
    }


    private void initListener() {
        mValidSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same 60-second window the countdown shows; a tap during it only shows a
                // wait toast and sends nothing.
                if ((System.currentTimeMillis() - lastSendTime) / 1000 < 60) {
                    ToastUtils.show("如果没收到，请稍等");
                    return;
                }
                sendValidCode(phoneNum, true);
            }
        });

        mValidSendBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - lastSendTime2) / 1000 < 60) {
                    ToastUtils.show("如果没收到，请稍等");
                    return;
                }
                // The new number is read from the field at tap time and validated in
                // sendValidCode.
                sendValidCode(mMobileText2.getText().toString().trim(), false);
            }
        });

        // Only the old-number fields feed the watcher, so the submit button's look ignores the
        // new-number fields.
        mMobileText.addTextChangedListener(textWatcher);
        mValidText.addTextChangedListener(textWatcher);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileChangeBind();
            }
        });
    }

    private void initView() {
        mMobileText = (EditText) this.findViewById(R.id.mobileText);
        mTvBindNum = (TextView) this.findViewById(R.id.tvBindNum);
        mValidSendBtn = (TextView) this.findViewById(R.id.validSendBtn);
        mValidText = (EditText) this.findViewById(R.id.validText);
        mSendBtn = (TextView) this.findViewById(R.id.sendBtn);

        mMobileText2 = (EditText) this.findViewById(R.id.mobileText2);
        mValidSendBtn2 = (TextView) this.findViewById(R.id.validSendBtn2);
        mValidText2 = (EditText) this.findViewById(R.id.validText2);
        mTvTips = (TextView) this.findViewById(R.id.tv_tips);
        try {
            // Masks characters 4 to 7, so "13812345678" becomes "138****5678". A null number, or
            // one shorter than 7 characters, throws, and the catch shows the value unmasked.
            String showNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, phoneNum.length());
            mMobileText.setText(showNum);
        } catch (Exception e) {
            mMobileText.setText(phoneNum);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only swaps the background between enabled and disabled looks; the button stays
            // clickable, and mobileChangeBind does its own validation.
            if (TextUtils.isEmpty(mMobileText.getText().toString().trim())
                    || TextUtils.isEmpty(mValidText.getText().toString().trim())) {
                mSendBtn.setBackgroundResource(R.drawable.ruser_btn_login_disabled);
            } else {
                mSendBtn.setBackgroundResource(R.drawable.ruser_btn_login);
            }
        }
    };

    /**
     * Requests a code for mobile; isOldPhone picks which in-flight flag and which send time are
     * used. The send time is set only on an "ok" result, so a failed or rejected send starts no
     * countdown and can be retried at once.
     */
    public void sendValidCode(final String mobile, final boolean isOldPhone) {
        // Checked for both buttons, so a missing old number also blocks sending to the new one.
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.show("旧手机号异常!");
            return;
        } else if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            ToastUtils.show("请输入正确的手机号码!");
            return;
        }

        if (isOldPhone ? isSubmited : isSubmited2) {
            ToastUtils.show("请等待，正在提交");
            return;
        }

        // Set before the request, so a second tap while it is pending hits the check above.
        if (isOldPhone) {
            isSubmited = true;
        } else {
            isSubmited2 = true;
        }
        UserDataMan.getUserDataMan().sendValidCode(mobile,
                new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object tag, Object param) {
                        final String result = (String) param;
                        if ("ok".equalsIgnoreCase(result)) {
                            ToastUtils.show("发送验证码成功");
                            if (isOldPhone) {
                                lastSendTime = System.currentTimeMillis();
                            } else {
                                lastSendTime2 = System.currentTimeMillis();
                            }
                        } else {
                            // Any other result string is taken as a message and shown as it is.
                            ToastUtils.show(result);
                        }
                        if (isOldPhone) {
                            isSubmited = false;
                        } else {
                            isSubmited2 = false;
                        }
                        if ("ok".equalsIgnoreCase(result)) {
                            BehaviourLogUtils.sendBehaviourLog(mInstance, "-change-bind-send-valid-ok", BehaviourLogUtils.getValueMap().putValue("keyName", "修改绑定-发送验证码成功").putValue("mobile", mobile));
                        }

                    }

                    @Override
                    public void onFail(Object tag, String error) {
                        ToastUtils.show("发送验证码失败");
                        if (isOldPhone) {
                            isSubmited = false;
                        } else {
                            isSubmited2 = false;
                        }
                        BehaviourLogUtils.sendBehaviourLog(mInstance, "-change-bind-send-valid-bad", BehaviourLogUtils.getValueMap().putValue("keyName", "修改绑定-发送验证码失败").putValue("mobile", mobile));
                    }
                });
    }

    /**
     * 手机号 换绑手机号
     */
    public void mobileChangeBind() {
        // Checks run in this order: old code, new number differs from old, new number, new code.
        // The first failure shows its toast and stops. Codes need at least 4 characters and the
        // new number at least 11.
        final String mobile = mMobileText2.getText().toString().trim();
        String code = mValidText2.getText().toString().trim();
        String oldMobile = phoneNum;
        String oldCode = mValidText.getText().toString().trim();
        if (TextUtils.isEmpty(oldCode) || oldCode.length() < 4) {
            ToastUtils.show("旧手机号验证码不能为空!");
            return;
        } else if (phoneNum.equals(mobile)) {
            ToastUtils.show("新旧手机号不能一致!");
            return;
        } else if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            ToastUtils.show("请输入正确的新手机号码!");
            return;
        } else if (TextUtils.isEmpty(code) || code.length() < 4) {
            ToastUtils.show("新手机号验证码不能为空!");
            return;
        }
        if (isSubmited3) {
            ToastUtils.show("请等待，正在提交");
            return;
        }

        isSubmited3 = true;
        UserDataMan.getUserDataMan().mobileChangeBind(
                mobile, code, oldMobile, oldCode,
                new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object tag, Object param) {
                        String result = (String) param;
                        // "ok" shows a confirmation dialog whose button closes the activity. "504"
                        // means the new number is already registered and offers to open the logout
                        // screen for that number. Anything else is shown as a toast.
                        if ("ok".equalsIgnoreCase(result)) {
                            final SureDialog dialog = SureDialog.newInstance();
                            dialog.setContent("更换成功");
                            dialog.setPosText("确定");
                            dialog.show(getSupportFragmentManager(), "SureDialog");
                            dialog.setBtnCommitListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            });
                        } else if ("504".equalsIgnoreCase(result)) {
                            SwDialog dialog = new SwDialog(mInstance, "手机号已注册", "您的手机号已被注册，建议您将手机号账户注销后重新绑定");
                            dialog.setOkListener(new SwDialog.DialogListener() {
                                @Override
                                public void handle() {
                                    UserForwardHelper.toLogoutPhoneActivity(mInstance, mobile);
                                }
                            });
                            dialog.setSwitchPosition(true);
                            dialog.show();
                            dialog.setOkText("注销账号");
                        } else {
                            ToastUtils.show(result);
                        }
                        // Cleared after any dialog or toast is shown, so the user can submit again
                        // after a non-ok result.
                        isSubmited3 = false;
                        if ("ok".equalsIgnoreCase(result)) {
                            BehaviourLogUtils.sendBehaviourLog(mInstance, "-unbind-phone-ok", BehaviourLogUtils.getValueMap().putValue("keyName", "修改绑定绑定手机-成功").putValue("mobile", mobile));
                        }
                    }

                    @Override
                    public void onFail(Object tag, String error) {
                        ToastUtils.show("切换手机绑定失败");
                        isSubmited3 = false;
                        BehaviourLogUtils.sendBehaviourLog(mInstance, "-unbind-phone-bad", BehaviourLogUtils.getValueMap().putValue("keyName", "修改绑定手机-失败").putValue("mobile", mobile));
                    }
                });
    }
}
