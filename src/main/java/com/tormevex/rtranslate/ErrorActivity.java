/*
 * Feedback screen about one word. It shows the word passed in the launch intent and sends the
 * user's text and contact, along with the word's book and chapter ids, to the feedback service.
 * The send button skips repeat clicks and calls addContent, which validates the input, builds one
 * message string and closes the screen only after a successful send.
 */
package com.tormevex.rtranslate;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ClickUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.basic.FeedDataMan;

import java.util.HashMap;
import java.util.Map;

public class ErrorActivity extends ETActivity {

    private Button sendBtn;
    private EditText fankuiEditText;
    private EditText contactText;

    private String wordString, bookId, chapterId;

    /**
     * Feedback is trimmed and required; the contact is sent untrimmed and may be empty.
     */
    public void addContent() {
        String feed = fankuiEditText.getText().toString().trim();
        if (TextUtils.isEmpty(feed)) {
            ToastUtils.show(this, "请填写您的建议");
            return;
        }

        String contact = contactText.getText().toString();
        String appName = UserConfig.APP_NAME;
        // A null app name falls back to a fixed label.
        if (appName == null) {
            appName = "bbb";
        }

        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("word", wordString);
        extra.put("bookId", bookId);
        extra.put("chapterId", chapterId);

        // The message layout is appName-json:feedback--contact. Example:
        // bbb-{"word":"cat","bookId":"3","chapterId":"7"}:wrong meaning-- when the contact is
        // empty. Gson drops null map values by default, and HashMap gives no fixed key order.
        final String msg = appName + "-" + new Gson().toJson(extra) + ":" + feed + "--" + contact;
        FeedDataMan.getFeedDataMan().addFeed(msg, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object resultType, Object value) {
                BehaviourLogUtils.sendBehaviourLog(ErrorActivity.this, "-feed-to-me-ok", msg);
                ToastUtils.show(ErrorActivity.this, "感谢反馈!");
                finish();
            }

            @Override
            public void onFail(Object resultType, String reason) {
                ToastUtils.show(ErrorActivity.this, "发送失败!");
                BehaviourLogUtils.sendBehaviourLog(ErrorActivity.this, "-feed-to-me-fail", reason);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rttanslate_error);

        // The launching intent must carry extras, since getExtras returns null without them; each
        // value read may still be null.
        wordString = getIntent().getExtras().getString("wordString");
        bookId = getIntent().getExtras().getString("bookId");
        chapterId = getIntent().getExtras().getString("chapterId");

        TextView textView = (TextView) findViewById(R.id.wordText);
        textView.setText(wordString);

        sendBtn = (Button) findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skips the send when ClickUtils reports a fast repeat click for the argument
                // 1000.
                if (ClickUtils.isFastDoubleClick(1000)) {
                    return;
                }
                addContent();
            }

        });

        fankuiEditText = (EditText)findViewById(R.id.fankuiEditText);
        contactText = (EditText) findViewById(R.id.contactText);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
