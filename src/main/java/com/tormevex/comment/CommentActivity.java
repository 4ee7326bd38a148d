/*
 * Shows a paged list of comments for one target and lets the user post a new comment or reply to
 * an existing one, with optional text, image and recorded audio. The first onResume calls
 * onRefresh, which clears the list and calls loadMore; loadMore appends pages of 20 into the same
 * list the adapter displays. A message 10 on handler, sent on item click, switches the composer
 * into reply mode for one list position. doReply then builds a Comment through publishComment or
 * replyComment and hands it to postComments, which uploads any local attachment files on a worker
 * thread before postBean submits the comment and appends it locally. The camera and gallery
 * results are cropped into a single image file, which is then passed to the composer.
 */
package com.tormevex.comment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETBackFragmentActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.FileUriUtils;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
import com.tormevex.base.view.TipDialog;
import com.tormevex.ebase.basic.GlobalHelper;
import com.tormevex.publish.view.ImageSelectorActionListener;
import com.tormevex.publish.view.PublishReplyView;
import com.tormevex.publish.view.ReplyListener;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import app.speech.RecognitionManager;
import app.publish.PublishUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class CommentActivity extends ETBackFragmentActivity implements
        ImageSelectorActionListener, ReplyListener,
        SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
    /**
     * Recorded audio length as reported by publishView in doReply; it is stored as the comment's
     * speak time only when audio is present.
     */
    private long time;
    /**
     * Id of the commented target, read from the intent; used as the comment's target id, as the
     * paging key in loadMore and to open the target from the title button.
     */
    long targetId;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Set when a list item is picked through handler message 10 and cleared in doReply right after
     * replyComment, so only the next send after a pick is a reply.
     */
    private boolean isReply;
    private int position;
    /**
     * tips and failTips are set in doReply before sending and are read later by the upload and
     * post callbacks to report the outcome.
     */
    private String tips, failTips, source, followread;
    /**
     * playVoice acts on this only when it is non-empty and starts with "http".
     */
    private String speakRUrl;
    /**
     * Composer text captured in doReply; publishComment reads it as this.comment because a local
     * variable there has the same name.
     */
    private String comment = "";
    /**
     * mainImage and audio hold local files from the composer; their absolute paths go into the
     * Comment and are replaced with uploaded URLs in postComments.
     */
    private File mainImage = null;
    private File audio = null;

    private CommentAdapter adapter;

    /**
     * The adapter is built on this same list instance, so adding or clearing entries followed by
     * notifyDataSetChanged is how the view is updated.
     */
    private List<Comment> list = new ArrayList<Comment>();

    /**
     * Number of attachment files in the upload in progress; while it is above zero postComments
     * refuses a new send. Every success and failure path resets it to 0.
     */
    protected int uploadCount = 0;

    private PublishReplyView publishView = null;

    /**
     * Makes onResume trigger the initial onRefresh only once per activity instance.
     */
    private boolean isFirst = true;

    /**
     * Count of non-empty pages already loaded; loadMore asks for offset page * 20. After two
     * successful pages page is 2, so the next request starts at 40.
     */
    int page = 0;

    private EListView commentList;

    /**
     * The three request codes are routed in onActivityResult: camera and gallery each lead to a
     * crop, and the crop result feeds the composer.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;

    /**
     * A single file created in onCreate; the camera writes into it, both crop paths write into it,
     * and it is handed to publishView after cropping.
     */
    private File image;

    private ProgressDialog progressDialog = null;

    /**
     * Guards loadMore against overlapping requests; it is released in both of the request's
     * callbacks.
     */
    private boolean isLoading = false;

    /**
     * Created with the activity on the main thread, so runnables posted from the upload thread
     * show and dismiss the progress dialog on the main thread.
     */
    private Handler waitHandler = new Handler();

    // Message 10 starts a reply to the comment at the position in msg.obj
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10 && list != null && list.size() != 0) {
                // For item clicks this is the clicked index minus one, so the first row of the
                // list view gives -1, which the range check below rejects.
                int picked = (Integer) msg.obj;
                // position is kept because replyComment reads list.get(position)
                // later to set the reply's parent id.
                if (picked >= 0 && picked < list.size()) {
                    isReply = true;
                    position = picked;
                    String fromLabel = list.get(position).getFromLabel();
                    // Prefills the composer with a reply prefix naming the picked comment's
                    // author, so the user sees who is being answered.
                    publishView.setText("回复" + fromLabel + " : ");
                    publishView.showText();
                }
            }
        }
    };

    /**
     * Posted through waitHandler, so it can be called from the upload worker thread.
     */
    private void dismissLoadingView() {
        Runnable runnable = new Runnable() {
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };
        waitHandler.post(runnable);
    }

    /**
     * Submits a finished comment through CommentDataMan. On success the same bean is appended
     * locally, the list scrolls to the end, the composer is reset and the success text chosen in
     * doReply is shown. Either outcome resets uploadCount to 0.
     */
    private void postBean(final Comment bean) {
        UserDataMan.getUserDataMan().getUser();

        HttpModuleHandleListener handle = new HttpModuleHandleListener() {

            @Override
            public void onComplete(Object status, Object obj) {
                list.add(bean);
                adapter.notifyDataSetChanged();
                // Selecting list.size() scrolls past the last loaded comment, so the new one is
                // visible.
                commentList.setSelection(list.size());
                publishView.reset();
                uploadCount = 0;
                ToastUtils.show(tips);
            }

            @Override
            public void onFail(Object status, String reason) {
                uploadCount = 0;
                ToastUtils.show(failTips);
            }
        };
        final HttpModuleHandleListener fhandle = handle;

        final Runnable runnable = new Runnable() {
            public void run() {
                CommentDataMan.getCommentDataMan().addComment(bean, fhandle);
            }
        };
        // The request is started from the main-thread handler, even when postBean is called from
        // the upload worker thread.
        handler.post(runnable);
    }

    /**
     * Builds a top-level comment from the captured composer state. Its to-target id is "0", where
     * a reply instead carries the parent comment's id.
     */
    private void publishComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，再发表评论");
            return;
        }
        String imgUrl = user.getHeadImgUrl();
        final Comment comment = new Comment();
        comment.setSource(source);
        comment.setContent(this.comment);
        comment.setTranslateText(publishView.getTranslateText());
        comment.setTargetId(String.valueOf(targetId));
        comment.setFromId("1");
        comment.setFromLabel(user.getNickname());
        comment.setCreateTime(new Date().getTime());
        comment.setContentType(1);
        comment.setToTargetId("0");
        comment.setFromImgUrl(imgUrl);

        // Speak time and the local audio path are set only when audio was recorded; postComments
        // later swaps the path for the uploaded URL.
        if (this.audio != null) {
            comment.setSpeakTime(this.time);
            comment.setSpeakUrl(this.audio.getAbsolutePath());
        }
        if (this.mainImage != null) {
            comment.setImgUrl(this.mainImage.getAbsolutePath());
        }

        postComments(comment);
    }

    /**
     * Same as publishComment, but the to-target id is the id of list.get(position), and
     * addReplyCount is called on the new bean. It relies on position having been set by handler
     * message 10.
     */
    private void replyComment() {

        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，再发表评论");
            return;
        }
        String headImgUrl = user.getHeadImgUrl();
        final Comment bean = new Comment();
        bean.setContent(this.comment);
        bean.setSource(source);
        bean.setTranslateText(publishView.getTranslateText());
        bean.setTargetId(String.valueOf(targetId));
        bean.setFromId("1");
        bean.setFromLabel(user.getNickname());
        // The parent id must be read here, before postComments runs, because a refresh can clear
        // the list.
        final String replyTargetId = String.valueOf(list.get(position).getId());
        bean.setContentType(1);
        bean.addReplyCount();
        bean.setCreateTime(new Date().getTime());
        bean.setToTargetId(replyTargetId);
        bean.setFromImgUrl(headImgUrl);
        if (this.audio != null) {
            bean.setSpeakTime(this.time);
            bean.setSpeakUrl(this.audio.getAbsolutePath());
        }
        if (this.mainImage != null) {
            bean.setImgUrl(this.mainImage.getAbsolutePath());
        }

        postComments(bean);
    }

    /**
     * Shown when a permission was denied without a rationale being offered. Confirming opens this
     * app's system settings page and finishes the activity; cancelling only finishes it.
     */
    private void showDialogTipUserGoToAppSettting() {
        final TipDialog tipDialog = TipDialog.newInstance();
        tipDialog.setSwitch(true);
        tipDialog.setTitle("录音、相机权限不可用");
        tipDialog.setContent("为了让您享受更好的体验，请到设置界面开启权限");
        tipDialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                Intent intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        });
        tipDialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                finish();
            }
        });
        tipDialog.show(getSupportFragmentManager(), "permission");
    }

    /**
     * Explains why recording and camera access are needed. Confirming asks again through
     * startRequestPermission; cancelling finishes the activity.
     */
    private void showDialogTipUserRequestPermission() {
        final TipDialog tipDialog = TipDialog.newInstance();
        tipDialog.setSwitch(true);
        tipDialog.setTitle("录音、相机权限不可用");
        tipDialog.setContent("为了让您享受更好的体验，我们需获取以下权限："
                + "\n1、录音权限：语音点评快捷方便"
                + "\n2、拍照权限：拍照选图发评论。");
        tipDialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                startRequestPermission();
            }
        });
        tipDialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                finish();
            }
        });
        tipDialog.show(getSupportFragmentManager(), "permission");
    }

    /**
     * Shows the dialog only if it is not already showing, so repeated calls from the upload path
     * do not stack dialogs.
     */
    private void showLoadingView(final String text) {
        Runnable runnable = new Runnable() {
            public void run() {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage(text);
                    progressDialog.show();
                }
            }
        };
        waitHandler.post(runnable);
    }

    /**
     * Requests both permissions together under code 321, which onRequestPermissionsResult matches
     * to inspect grantResults[0] and [1].
     */
    private void startRequestPermission() {
        ActivityCompat
                .requestPermissions(
                        this,
                        new String[] {
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.CAMERA }, 321);
    }

    // 检查权限是否被允许了
    public void checkPermissions() {
        // Android 6.0后权限运行时申请处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If either permission is missing, the rationale dialog is shown; when both are
            // granted nothing happens.
            if ((ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

                showDialogTipUserRequestPermission();
            }
        }
    }

    /**
     * Captures the composer's text, image, audio and audio length into fields. The send is
     * rejected only when all three are absent: empty text and no image but a recording still
     * proceeds. The composer returns to its normal state before the send starts.
     */
    @Override
    public void doReply() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，再发表评论，谢谢！");
            return;
        }
        comment = publishView.getComment();
        mainImage = publishView.getImage();
        audio = publishView.getAudio();
        time = publishView.getAudioLength();
        if ((TextUtils.isEmpty(comment)) && mainImage == null
                && audio == null) {
            ToastUtils.show("评论为空");
            return;
        }
        publishView.resetToNormal();
        if (isReply) {
            tips = "回复成功";
            failTips = "回复失败";
            replyComment();
            isReply = false;
        } else {
            tips = "发布成功";
            failTips = "发布失败";
            publishComment();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Reads the whole asset script into a buffer sized by available(), filled with a single read,
     * then runs it in the WebView as a javascript: URL. Any failure is reported as a short toast.
     */
    public void loadCatchWordJs(WebView content) {
        try {
            AssetManager asset = content.getContext().getAssets();
            InputStream input = asset.open("scripts/catchword.js");
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();

            String encoded = "javascript:"
                    + new String(buffer, "utf-8");
            content.loadUrl(encoded);

        } catch (Exception e) {
            Toast.makeText(content.getContext(),
                    "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public String loadFont() {
        StringBuilder sbHeader = new StringBuilder();
        sbHeader.append("body {").append("font-family:'palatino';")
                .append("line-height:36px;").append("font-size:18px;")
                .append("padding:12px;").append("}\n");

        // Add webfont for all text
        sbHeader.append("@font-face {")
                .append("font-family: 'palatino';")
                .append("font-style: normal;")
                .append("font-weight: normal;")
                .append("src: url('file:///android_asset/palatino.ttf') ;}\n");

        return sbHeader.toString();
    }

    /**
     * Requests 20 comments starting at page * 20. A non-empty result is appended and advances
     * page. An empty result disables pull-to-load and shows a toast. A null result changes neither
     * the list nor page. Both callbacks stop the refresh and load-more indicators and release
     * isLoading.
     */
    public void loadMore() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        CommentDataMan.getCommentDataMan().listComment(Long.valueOf(targetId),
                source, page * 20, 20, new HttpModuleHandleListener() {

                    @Override
                    public void onComplete(Object status, Object obj) {
                        // The data layer's result is cast without a check; a null result skips the
                        // list update but still resets the indicators below.
                        List<Comment> comments = (List<Comment>) obj;
                        if (comments != null) {
                            list.addAll(comments);
                            adapter.notifyDataSetChanged();
                            if (comments.size() < 1) {
                                commentList.setPullLoadEnable(false);
                                ToastUtils.show("没有更多评论");
                            } else {
                                page++;
                            }
                        }
                        mSwipeLayout.setRefreshing(false);
                        commentList.stopLoadMore();
                        isLoading = false;
                    }

                    @Override
                    public void onFail(Object status, String reason) {
                        // A failure while stopping the swipe indicator is ignored so that
                        // stopLoadMore and the isLoading reset still run.
                        try {
                            mSwipeLayout.setRefreshing(false);
                        } catch (Exception e) {
                        }
                        commentList.stopLoadMore();
                        isLoading = false;
                    }
                });
    }

    @Override
    public void loginBack(View v) {
        this.finish();
    }

    /**
     * Non-OK results are ignored. A camera result is cropped in place into image, a gallery result
     * is cropped from its content Uri into image, and the crop result hands image to the composer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case REQUEST_CAMERA:
            PublishUtils.cropImageFromPath(this, image.getAbsolutePath(),
                    image.getAbsolutePath(), REQUEST_CROP);
            break;

        case REQUEST_GALLERY:
            // A gallery result without a data Uri leaves the composer unchanged.
            if (intent.getData() != null) {
                PublishUtils.cropImageFromUri(this, intent.getData(),
                        image.getAbsolutePath(), REQUEST_CROP);
            }
            break;

        case REQUEST_CROP:
            publishView.setImage(image);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller gets OK unless something later changes the result.
        setResult(RESULT_OK);

        source = getIntent().getStringExtra("source");
        // When the caller passes no targetId, the fixed fallback 4 is used.
        targetId = getIntent().getLongExtra("targetId", 4L);
        followread = getIntent().getStringExtra("followread");
        // requestFeature has to be called before setContentView; any failure here is ignored and
        // the layout still loads.
        try {

            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                    Window.PROGRESS_VISIBILITY_ON);

        } catch (Exception e) {
        }

        setContentView(R.layout.rcomment_comment_list);
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(getIntent().getStringExtra("title"));

        commentList = (EListView) findViewById(R.id.commentList);
        commentList.setPullLoadEnable(true);
        commentList.setPullRefreshEnable(false);
        commentList.setXListViewListener(this);
        // The adapter receives the shared list and the reply handler.
        adapter = new CommentAdapter(this, list, handler);
        if (!TextUtils.isEmpty(followread)) {
            adapter.setFollowRead(followread);
        }
        commentList.setAdapter(adapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                    long l) {
                handler.sendMessage(handler.obtainMessage(10, i - 1));
            }
        });
        findViewById(R.id.totargetBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GlobalHelper.open(String.valueOf(targetId), source, CommentActivity.this);
                    }
                });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        publishView = (PublishReplyView) findViewById(R.id.comment_view);
        publishView.setReplyListener(this);
        publishView.setImageSelectorActionListener(this);

        // The file name is generated once per activity instance, so every photo taken or picked
        // here reuses the same file.
        image = new File(PublishUtils.getPublishDir(this),
                PublishUtils.createImageFileName());
        progressDialog = new ProgressDialog(this);
        RecognitionManager.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the storage and camera permission check with an explanatory text; all three callbacks
     * are empty, so the outcome is not acted on here.
     */
    @Override
    public void onDisplayStatusChanged(int status) {
        String temp = "1、录音权限：语音点评快捷方便\n"
                + "2、拍照权限：拍照选图发评论。";
        PermissionUtils.checkStorageAndCameraPermission(
                temp, new PermissionUtils.OnPermissionResultCallBack() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail() {
                    }

                    @Override
                    public void onNever() {
                    }
                });
    }

    @Override
    public void onImageCancel() {
        publishView.setImage(null);
    }

    @Override
    public void onImageSelect() {
        PublishUtils.pickImageFromGallery(this, REQUEST_GALLERY);
    }

    /**
     * While the attachment panel is open, a key press only hides it and is not passed to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (publishView.isAttachmentVisible()) {
            publishView.hideAttachments();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The camera app writes into image through a content Uri built by FileUriUtils; REQUEST_CAMERA
     * then triggers the crop.
     */
    @Override
    public void onPhotoTake() {
        PublishUtils.captureImage(this,
                FileUriUtils.getUriForFile(this, image), REQUEST_CAMERA);
    }

    @Override
    public void onRefresh() {
        // The list is emptied and the adapter notified before the reload.
        page = 0;
        list.clear();
        adapter.notifyDataSetChanged();
        // Pull-to-load is re-enabled because an earlier empty page may have turned it off.
        commentList.setPullLoadEnable(true);
        loadMore();
    }

    /**
     * For code 321, if either permission was denied: when neither permission may show a rationale,
     * the settings dialog is shown; otherwise the request dialog is shown again. Index errors,
     * such as empty grantResults after an interrupted request, are caught and logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        switch (requestCode) {
        case 321:
            // 要动态判断权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isShowRational = false;
                try {
                    if (PackageManager.PERMISSION_GRANTED != grantResults[0]
                            || PackageManager.PERMISSION_GRANTED != grantResults[1]) {
                        // 检测是否有权限被永久拒绝了
                        isShowRational = shouldShowRequestPermissionRationale(permissions[0])
                                || shouldShowRequestPermissionRationale(permissions[1]);
                        if (!isShowRational) {
                            showDialogTipUserGoToAppSettting();
                        } else {
                            showDialogTipUserRequestPermission();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The initial load happens here rather than in onCreate and runs only on the first resume.
        if (isFirst) {
            isFirst = false;
            onRefresh();
        }
    }

    /**
     * The argument is not read; only speakRUrl is played, and only when it is an http or https
     * address. All three playback callbacks are empty.
     */
    public synchronized void playVoice(String placeHolder) {
        if (TextUtils.isEmpty(speakRUrl)) {
            return;
        }
        if (!speakRUrl.startsWith("http")) {
            return;
        }
        ToastUtils.show("正在发音");
        AudioMgr.startPlayVoice(speakRUrl,
                new AudioMgr.SuccessListener() {

                    @Override
                    public void success() {
                    }

                    @Override
                    public void playover() {
                    }

                    @Override
                    public void fail(String msg) {
                    }
                });
    }

    /**
     * Uploads local attachments before the comment is posted. The image goes into files[0] when
     * present, and the audio into the next free slot. With only audio, files[0] is the audio and
     * uploadCount becomes 1. Without attachments the bean goes straight to postBean.
     */
    public void postComments(final Comment bean) {
        if (uploadCount > 0) {
            ToastUtils.show("请稍后再评论");
            return;
        }
        // Counting restarts at 0 so that uploadCount equals the number of files placed in the
        // array.
        uploadCount = 0;
        File files[] = new File[2];
        if (!TextUtils.isEmpty(bean.getImgUrl())) {
            String imgUrl = bean.getImgUrl();
            files[uploadCount++] = new File(imgUrl);
        }
        if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
            String speakUrl = bean.getSpeakUrl();
            files[uploadCount++] = new File(speakUrl);
        }

        if (uploadCount > 0) {
            try {
                final Map<String, String> map = new HashMap<>();
                map.put("userId", bean.getFromId());
                // The upload runs on its own thread; the loading dialog is shown and dismissed
                // through waitHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingView("正在发送，请稍等");
                        try {
                            String res = FileUploadUtil.uploadSubmit("https://filesystem.example/filesystem/file.s", map,
                                    files);
                            JSONObject jsonObject = new JSONObject(res);
                            String code = jsonObject.optString("code");
                            // Any code other than "200" counts as failure: the failure text is
                            // shown and the send lock is released.
                            if (!"200".equals(code)) {
                                uploadCount = 0;
                                ToastUtils.show(failTips);
                                dismissLoadingView();
                                return;
                            }
                            uploadCount = 0;
                            // Local paths are replaced with the server's returned URLs, so the
                            // posted comment refers to uploaded files.
                            if (!TextUtils.isEmpty(bean.getImgUrl())) {
                                String file0 = jsonObject.optString("file0");
                                bean.setImgUrl(file0);
                            }
                            if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
                                String file1 = jsonObject.optString("file1");
                                // When only audio was sent it was the single file, so its URL
                                // comes back as file0. With both attachments the image is file0
                                // and the audio is file1.
                                if (TextUtils.isEmpty(file1)) {
                                    file1 = jsonObject.optString("file0");
                                }
                                bean.setSpeakUrl(file1);
                            }
                            // postBean starts the comment request on the main-thread handler; the
                            // loading dialog is dismissed right after that hand-off.
                            postBean(bean);
                            dismissLoadingView();
                        } catch (Exception e) {
                            e.printStackTrace();
                            uploadCount = 0;
                            ToastUtils.show(failTips);
                            dismissLoadingView();
                        }
                    }
                }).start();

            } catch (Exception e) {
                e.printStackTrace();
                dismissLoadingView();
            }
        } else {
            // With nothing to upload, the comment is posted directly from the calling thread.
            postBean(bean);
        }
    }
}
