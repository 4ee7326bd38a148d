/*
 * Collects a feedback or report message and sends it through FeedDataMan. The type extra, read in
 * onCreate, picks between the two modes and changes the title, hint and toast texts. The send
 * button calls addContent, which checks the text, joins it with the app name, contact and mode tag
 * into one string, and hands that to addFeed. Success finishes the screen; failure keeps it open.
 */
package com.tormevex.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ClickUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.basic.FeedDataMan;

public class FeedToMeActivity extends ETActivity {
    private Button sendButton;
    private EditText inputEdit;
    private EditText contactEdit;
    //0反馈 1举报
    int feedType = 0;

    /**
     * The message is trimmed before the empty check, but the contact field is sent as typed and
     * may be empty; for app A, message hi, no contact and mode 0, the sent string is
     * A-hi----来源于反馈.
     */
    public void addContent() {
        String content = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, feedType == 1 ? "请填写您的举报内容" : "请填写您的建议");
            return;
        }
        String contact = contactEdit.getText().toString();

        // Falls back to the fixed name bbb when UserConfig has no app name.
        String appname = UserConfig.APP_NAME != null ? UserConfig.APP_NAME : "bbb";
        final String feedContent = appname + "-" + content + "--" + contact + "--" + (feedType == 1 ? "来源于举报" : "来源于反馈");
        FeedDataMan.getFeedDataMan().addFeed(feedContent, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object data, Object extData) {
                BehaviourLogUtils.sendBehaviourLog(FeedToMeActivity.this, "-feed-to-me-ok", feedContent);
                ToastUtils.show(FeedToMeActivity.this, feedType == 1 ? "举报成功" : "感谢反馈!");
                finish();
            }

            @Override
            public void onFail(Object data, String err) {
                // On failure the screen stays open with the text still entered, so the user can
                // press send again.
                ToastUtils.show(FeedToMeActivity.this, "发送失败!");
                BehaviourLogUtils.sendBehaviourLog(FeedToMeActivity.this, "-feed-to-me-fail", err);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(app.ixdetec.R.layout.activity_feed_to_me);
        // A missing type extra yields 0, the feedback mode.
        feedType = getIntent().getIntExtra("type", 0);
        sendButton = (Button) findViewById(app.ixdetec.R.id.send_button);
        sendButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Taps that ClickUtils reports as a fast repeat within the 1000 window are
                // ignored, so one quick double press does not send the feed twice.
                if (ClickUtils.isFastDoubleClick(1000)) {
                    return;
                }
                addContent();
            }
        });

        inputEdit=(EditText)findViewById(app.ixdetec.R.id.feed_content);
        inputEdit.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the button's background changes here and the button stays clickable; since
                // this check is on untrimmed text, input of only spaces shows the enabled look yet
                // is rejected by addContent.
                if (TextUtils.isEmpty(s)) {
                    sendButton.setBackground(getResources().getDrawable(app.ixdetec.R.drawable.send_button_disabled_bg));
                } else {
                    sendButton.setBackground(getResources().getDrawable(app.ixdetec.R.drawable.send_button_enabled_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contactEdit=(EditText)findViewById(app.ixdetec.R.id.feed_contact);

        TextView banner=(TextView)findViewById(app.ixdetec.R.id.title_text);
        if(feedType==1) {
            banner.setText("用户举报");
            inputEdit.setHint("请输入您的举报内容");

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
