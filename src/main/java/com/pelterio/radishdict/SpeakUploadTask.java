/*
 * Uploads a comment's voice file on a background thread, then returns to the activity's UI thread
 * to post the comment or show a failure toast. background sends the form map and files in one
 * upload request and reads the JSON reply. On code "200" it swaps the comment's local path for the
 * reply's file0 value before PostUploadedCommentTask runs.
 */
package com.pelterio.radishdict;

import android.text.TextUtils;

import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.comment.Comment;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * 异步线程将评论语音文件上传到服务器
 */
class SpeakUploadTask implements ThreadHelper.BackThreadListener {

    final DailySentenceActivity activity;

    final Map map;

    final File[] files;

    final Comment comment;

    SpeakUploadTask(DailySentenceActivity activity, Map map, File[] files, Comment comment) {
        this.activity = activity;
        this.map = map;
        this.files = files;
        this.comment = comment;
    }

    @Override
    public void background() {
        try {
            String submit = FileUploadUtil.uploadSubmit("https://upload.example/filesystem/file.s", map, files);
            JSONObject jsonObject = new JSONObject(submit);
            String code = jsonObject.optString("code");
            // A code other than "200", an unparsable reply, or an exception during the upload all
            // show the same toast and leave the comment unposted.
            if (!"200".equals(code)) {
                activity.runOnUiThread(new ShowUploadFailToast(SpeakUploadTask.this));
                return;
            }

            // Only a comment that had a local path takes file0; optString gives an empty string
            // when file0 is missing.
            if (!TextUtils.isEmpty(comment.getSpeakUrl())) {
                String fileUri = jsonObject.optString("file0");
                comment.setSpeakUrl(fileUri);
            }

            activity.runOnUiThread(new PostUploadedCommentTask(SpeakUploadTask.this));
        } catch (Exception e) {
            activity.runOnUiThread(new ShowUploadFailToast(SpeakUploadTask.this));
            e.printStackTrace();
        }
    }
}
