/*
 * Password-reset screen where the user enters a mobile number, a new password and a verification
 * code, which UserDataMan.updatePwd submits. It reads and writes RegisterActivity.lastSendTime, so
 * the 60-second resend cooldown covers codes sent from either screen. As on registration, a
 * one-second timer refreshes the send button, a text watcher caps the number at 11 characters, and
 * one isSubmited flag stops the send and update requests from overlapping. Update replies,
 * failures and send-code successes and failures are reported through BehaviourLogUtils with the
 * mobile number attached.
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

public class UpdatePwdActivity extends ETActivity {
	private EditText passwdText;
	private EditText mobileText;
	private EditText validText;
    private TextView validSendBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ruser_updatepwd);

		
		passwdText = (EditText) this.findViewById(R.id.passwdText);
		mobileText = (EditText) this.findViewById(R.id.mobileText);
		validText = (EditText) this.findViewById(R.id.validText);

		// An optional title extra from the starting intent replaces the layout title. Any
		// exception here is logged, and the layout's title stays.
		try{
            TextView title = (TextView)findViewById(R.id.title);
            String t = getIntent().getStringExtra("title");
            if (t != null) {
                title.setText(t);
            }
        }catch (Exception e){
			e.printStackTrace();
		}

        validSendBtn = (TextView) findViewById(R.id.validSendBtn);
		validSendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!AndroidUtils.isNetworkConnected(UpdatePwdActivity.this)){
					ToastUtils.show("网络连接失败");
					return;
				}
				// Same 60-second rule as on registration, read from RegisterActivity's static
				// field. For example, a pass of 30,000 ms gives 30 and is refused.
				final long pass = System.currentTimeMillis() - RegisterActivity.lastSendTime;
				if (pass / (1000L) < 60L) {
					ToastUtils.show("如果没收到，请稍等");
					return;
				}
				sendValidCode();
			}
		});


		final View sendBtn = findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!AndroidUtils.isNetworkConnected(UpdatePwdActivity.this)){
					ToastUtils.show("网络连接失败");
					return;
				}
				regUser();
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
				// Same cap as on registration: the watcher is removed while the text is cut to 11
				// characters, so setText does not re-enter it.
				if(s.length()>11){
					mobileText.removeTextChangedListener(this);
					mobileText.setText(s.toString().substring(0,11));
					mobileText.setSelection(mobileText.length());
					mobileText.addTextChangedListener(this);
				}

				// Greys out both buttons when the number is empty. Otherwise the send button turns
				// orange only while it shows the idle label, so a running countdown stays grey.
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
				BehaviourLogUtils.sendBehaviourLog(mInstance,"-about-user-agreement");
			}
		});
		tvPrivacy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐私政策
				ForwardHelper.toWebActivity(mInstance, getString(R.string.app_privacy_url),getString(R.string.app_user_privacy_not_link));
				BehaviourLogUtils.sendBehaviourLog(mInstance,"-about-user-privacy");
			}
		});
		// Each tick is posted through the Handler, which runs changeTime on the main thread that
		// created the activity.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						changeTime();
					}
				});
			}
		}, 0 , 1000);
	}

	private Handler handler = new Handler();
	private Timer timer;
	@Override
	protected void onDestroy() {
		// Ends the ticks so no more changeTime calls are posted for a destroyed screen.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * A send 45.2 s ago gives 45 and the label 15S后重发. From 60 s on, the idle label returns,
	 * orange only if a number is entered.
	 */
	private void changeTime() {
		final long pass = System.currentTimeMillis() - RegisterActivity.lastSendTime;
		if (pass / (1000L) < 60L) {
			validSendBtn.setTextColor(Color.parseColor("#B8B8B8"));
			validSendBtn.setText((60L-pass / (1000L))+ "S后重发");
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
	 * Checks a trimmed mobile of at least 11 characters, a password of 6 or more, and a code of 4
	 * or more, in that order, then submits them. This screen has no nickname.
	 */
	public void regUser() {

		String mobile = mobileText.getText().toString().trim();
		String passwd = passwdText.getText().toString().trim();
		String validCode = validText.getText().toString().trim();

		if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
			ToastUtils.show("请输入正确的手机号码!");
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

		// Set before the request and cleared in both callbacks, so repeated taps while it is
		// pending only show a toast.
		if (isSubmited) {
			ToastUtils.show("请等待，正在提交");
			return;
		}

		isSubmited = true;
		UserDataMan.getUserDataMan().updatePwd(mobile , passwd, validCode, new HttpModuleHandleListener(){
            @Override
            public void onComplete(Object data, Object o1) {
                String rst = (String) o1;
                // Closes the screen only on an ok reply; any other string is shown. The log call
                // below runs for every completed reply, whatever its text.
                if ("ok".equalsIgnoreCase(rst)) {
                    ToastUtils.show("修改成功");
                    finish();
                }else{
                    ToastUtils.show(rst);
                }

                isSubmited = false;
                BehaviourLogUtils.sendBehaviourLog(UpdatePwdActivity.this,"-update-pwd-update-ok", BehaviourLogUtils.getValueMap().putValue("mobile",mobile));
            }

            @Override
            public void onFail(Object data, String msg) {
                ToastUtils.show("修改密码失败");
                isSubmited = false;
                BehaviourLogUtils.sendBehaviourLog(UpdatePwdActivity.this,"-update-pwd-update-bad", BehaviourLogUtils.getValueMap().putValue("mobile",mobile));
            }
        });
	}
	/**
	 * Shared by regUser and sendValidCode, so a pending request of either kind blocks the other.
	 */
	private boolean isSubmited = false;
	public void sendValidCode() {
		String mobile = mobileText.getText().toString().trim();

		// Here the number must be exactly 11 characters, so a 10-character entry is refused;
		// longer input cannot occur because the watcher trims it.
		if (TextUtils.isEmpty(mobile) || mobile.length() !=  11) {
			ToastUtils.show("请输入正确的手机号码!");
			return;
		}

		if (isSubmited) {
			ToastUtils.show("请等待，正在提交");
			return;
		}

        isSubmited = true;

		UserDataMan.getUserDataMan().sendValidCode(mobile , new HttpModuleHandleListener(){
            @Override
            public void onComplete(Object data, Object o1) {
                String rst = (String)o1;
                if("ok".equalsIgnoreCase(rst)){
                    ToastUtils.show("发送验证码成功");
                    // Writes the shared static time, so the cooldown also applies on the
                    // registration screen.
                    RegisterActivity.lastSendTime = System.currentTimeMillis();
                }else{
                    ToastUtils.show(rst);
                }

                isSubmited = false;

                // Only an ok reply is logged as a send success; any other reply is shown but not
                // logged.
                if("ok".equalsIgnoreCase(rst)){
                    BehaviourLogUtils.sendBehaviourLog(UpdatePwdActivity.this,"-update-pwd-send-valid-ok", BehaviourLogUtils.getValueMap().putValue("mobile",mobile));
                }
            }

            @Override
            public void onFail(Object data, String msg) {
                ToastUtils.show("发送验证码失败");
                isSubmited = false;

                BehaviourLogUtils.sendBehaviourLog(UpdatePwdActivity.this,"-update-pwd-send-valid-bad", BehaviourLogUtils.getValueMap().putValue("mobile",mobile));
            }
        });
	}
}
