/*
 * Lets the user edit their nickname and returns the text to the calling screen as an activity
 * result. The layout is built in onStart. initView fills the field from the logged-in user, and
 * initEvent then wires the finish button, the clear button and a watcher that shows the clear
 * button only while the field has text. Finishing returns the text under the "nickname" extra with
 * RESULT_OK. Leaving through loginBack sets no result, so the caller receives the default canceled
 * result.
 */
package com.tormevex.user;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;

public class UserEditNicknameActivity extends ETActivity {
    private TextView mFinishBtn;
    private EditText mInputNickname;
    private ImageView mClearBtn;
    public static final int RESULT_NICKNAME_CODE = 0x05;

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen comes back to the foreground, and the null check
        // keeps setup to the first pass so typed text is not reset.
        if (mInputNickname == null) {
            setContentView(R.layout.user_edit_nickname);
            initView();
            // initEvent must run after initView because it dereferences the views that initView
            // looks up.
            initEvent();
        }
    }

    /**
     * 事件处理
     */
    private void initEvent() {
        //完成按钮点击事件
        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The text is sent as typed, untrimmed, and an empty field sends an empty string.
                intent.putExtra("nickname", mInputNickname.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        //输入框的输入内容处理：当输入框为空时，清空输入框按钮不显示，输入框非空时，清空输入框按钮显示
        mInputNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every text change, but the pre-fill in initView happens before this
                // watcher is attached, so the clear button's starting visibility comes from the
                // layout.
                if (s.length() > 0) {
                    mClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mClearBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //清空输入框按钮点击事件
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputNickname.setText("");
            }
        });
    }

    /**
     * 定义控件
     */
    private void initView() {
        mFinishBtn = findViewById(R.id.finish_btn);
        mInputNickname = findViewById(R.id.input_nickname);
        //获取当前用户
        User user;
        UserDataMan usermanger = UserDataMan.getUserDataMan();
        // When no user is logged in, the field starts empty.
        if (usermanger.isLogin()) {
            user = usermanger.getUser();
            String name = user.getNickname();
            mInputNickname.setText(name);
        }
        mClearBtn = findViewById(R.id.clear_btn);

    }

    //返回时关闭当前页面
    @Override
    public void loginBack(View view) {
        finish();
    }

}
