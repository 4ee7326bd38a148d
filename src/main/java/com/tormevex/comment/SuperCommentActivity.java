package com.tormevex.comment;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tormevex.base.ETActivity;
import com.tormevex.publish.view.PublishReplyView;

/**
 * 带评论输入栏的页面：initPubishView 把评论栏放到页面底部，评论对象由子类的 getSource / getTargetId 给出。
 */
public class SuperCommentActivity extends ETActivity {
    protected PublishReplyView publishView;
    protected String commentSource;

    protected void initPubishView(String source) {
        commentSource = source;
        publishView = new PublishReplyView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addContentView(publishView, params);
    }

    public String getSource() {
        return commentSource;
    }

    public String getTargetId() {
        return "";
    }
}
