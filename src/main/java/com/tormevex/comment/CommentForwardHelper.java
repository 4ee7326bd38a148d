package com.tormevex.comment;

import android.app.Activity;
import android.content.Intent;

public class CommentForwardHelper {

    /**
     * 评论列表页
     */
    public static void toCommentActivity(Activity act, long targetId, String title, String source) {
        Intent i = new Intent(act, CommentActivity.class);
        i.putExtra("targetId", targetId);
        i.putExtra("title", title);
        i.putExtra("source", source);
        act.startActivity(i);
        act.overridePendingTransition(R.anim.rcomment_open_in_anim, R.anim.rcomment_open_out_anim);
    }
}
