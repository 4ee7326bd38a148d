/*
 * Final account-deletion step: the user must type text matching the label shown in sureLogOutTag
 * before deletion can go ahead. On a match, a confirmation dialog runs logout. On a mismatch, an
 * error dialog with a single OK button appears. logout repeats the request from
 * UserLogOutActivity: network and login checks, the encrypted token, then the server call. On a
 * 200 reply it resets two check-in preferences, clears the login and opens the home screen; it
 * leaves the reminder flag untouched, posts no event and does not call finish.
 */
package com.tormevex.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.Map;

/**
 * 注销账号确定
 */
public class UserLogOutSureActivity extends ETActivity {
    private EditText sureLogOutText;
    private TextView sureLogOutTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_log_out_sure);
        initView();
    }

    private void initView() {
        sureLogOutTag = findViewById(R.id.sureLogOutTag);
        sureLogOutText = findViewById(R.id.sureLogOutText);
    }

    /**
     * 账号注销
     */
    public void onSureLogOutBtn(View view) {
        // Rejects a truly empty field; text made only of spaces passes here, is trimmed to an
        // empty string below, and then fails the comparison unless the label is also empty.
        if (TextUtils.isEmpty(sureLogOutText.getText().toString())) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the typed text is trimmed, so " abc " matches a label "abc", while any spaces in
        // the label itself must be typed exactly.
        String s = sureLogOutText.getText().toString().trim();
        String s1 = sureLogOutTag.getText().toString();
        if (s.equals(s1)) {
            SwDialog swDialog = new SwDialog(this, "确认注销",
                    "将无法再次用本账号登录萝卜词典,请考虑清楚后再做决定");
            swDialog.setOkListener(new SwDialog.DialogListener() {
                @Override
                public void handle() {
                    logout();
                }
            });
            swDialog.setSwitchPosition(true);
            swDialog.show();
            // The OK text is changed after show, once the dialog already exists.
            swDialog.setOkText("确认注销");
        } else {
            SwDialog swDialog = new SwDialog(this, "出错",
                    "输入内容有误，无法注销");
            // The error dialog offers only OK, since there is nothing to cancel.
            swDialog.setShowCancel(false);
            swDialog.show();
            swDialog.setOkText("确认");
        }
    }

    //注销账号
    private void logout() {
        if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            ToastUtils.show("网络连接失败");
            return;
        }
        User user = UserDataMan.getUserDataMan().getUser();

        if (user == null) {
            ToastUtils.show("未登录");
            return;
        }
        String encryptInfo = user.getOpenId() + UserConfig.product + user.getLoginType();

        // Same token as in UserLogOutActivity: open id, product and login type, encrypted and
        // stripped of line breaks.
        String encrypt = EncryptUtil.strToDes(encryptInfo).replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", "");

        UserDataMan.getUserDataMan().logoutToServer(user.getOpenId(), user.getLoginType(), encrypt, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object sender, Object data) {
                if (data != null) {
                    Map<String, Object> loginResult = (Map<String, Object>) data;
                    int code = (int) loginResult.get("code");
                    // Only code 200 counts as success; any other code shows the server's message.
                    if (code == 200) {
                        SuperDataMan.savePref("day_clock_complete", false);
                        SuperDataMan.savePref("day_complete_read_second", 0);
                        UserDataMan.getUserDataMan().unLogin();
                        ToastUtils.show("注销成功");
                        // Opens home while leaving this activity's own finish to the navigation
                        // that follows.
                        GlobalHelper.openHome(UserLogOutSureActivity.this.mInstance);
                    } else {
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
}
