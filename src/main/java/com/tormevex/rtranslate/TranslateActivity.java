/*
 * Runs a chat-style translation screen: text or recognized speech typed into the input view is
 * sent to the shared TranslateDataMan for a lookup, and each result is appended to an on-screen
 * history list and saved. The list field is both the adapter's backing data and the in-memory copy
 * of the stored history; refreshComments reloads it from the store, while a successful lookup
 * appends to it directly. After a lookup, any recorded audio is uploaded on a background thread
 * and the saved record is then updated with the returned address. Loading dialogs are shown and
 * hidden through a handler, and the input view reports sends, image picks and photo requests back
 * through the listener callbacks.
 */
package com.tormevex.rtranslate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.FileUriUtils;
import com.tormevex.base.util.FileUtils;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.base.view.SwListDialog;
import com.tormevex.base.view.TipDialog;
import com.tormevex.publish.view.TranslateView;
import com.tormevex.publish.view.ImageSelectorActionListener;
import com.tormevex.publish.view.ReplyListener;
import com.tormevex.rwordbook.WordBookDetailActivity;

import app.speech.RecognitionManager;
import app.publish.PublishUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is the input view's reply and image listener and the swipe layout's refresh
 * listener, so all user actions end up in the methods below.
 */
public class TranslateActivity extends ETActivity implements ImageSelectorActionListener, ReplyListener,
        SwipeRefreshLayout.OnRefreshListener {
    private static final int REQUEST_CAMERA = 1;

    private static final int REQUEST_CROP = 3;

    private static final int REQUEST_GALLERY = 2;

    /**
     * Adapter over the list field; every change to that list must be followed by
     * notifyDataSetChanged or the ListView shows stale rows.
     */
    private TranslateAdapter adapter;

    private ListView commentList;

    private String comment = "";

    private boolean isReply;

    /**
     * The image, text and audio fields are overwritten from the input view on each doReply call.
     */
    private File mainImage = null;

    private TranslateView publishView = null;

    private SwipeRefreshLayout mSwipeLayout;

    protected int uploadCount = 0;

    private File audio = null;

    /**
     * One file path created in onCreate and reused as the camera output, the crop target and the
     * image handed to the input view.
     */
    private File image;

    private int position;

    /**
     * Holds the last URL passed to playVoice.
     */
    private String speakRUrl;

    private String translateLine;

    private String source;

    private String followread;

    private boolean isFirst = true;

    /**
     * Owned by this activity and shared with the adapter; mutated only on the paths that then
     * notify the adapter.
     */
    private List<Translate> list = new ArrayList<Translate>();

    long targetId;

    private ProgressDialog progressDialog = null;

    /**
     * Created when the activity is constructed, so runnables posted to it run on that thread's
     * looper in posting order.
     */
    private Handler waitHandler = new Handler();

    private void deleteAllTranslate() {
        // Clears the store first, then reloads the list so the screen matches the now-empty store.
        TranslateDataMan.getDataMan().deleteAllTranslate();
        refreshComments();
    }

    private void deleteTranslate(Translate bean) {
        TranslateDataMan.getDataMan().deleteTranslate(bean);
        refreshComments();
    }

    /**
     * 隐藏加载对话框
     */
    private void dismissLoadingView() {
        // Posting, rather than dismissing directly, keeps the dismiss queued after any pending
        // show posted through the same handler.
        waitHandler.post(new Runnable() {
            public void run() {
                if (mInstance != null && progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    private void firstCheck() {
        // Runs only while the store reports first use, and the flag is set before posting, so the
        // sample "hello" lookup is sent once.
        if (TranslateDataMan.getDataMan().isFirstUseTranslate()) {
            TranslateDataMan.getDataMan().setTranslateUsed();
            Translate bean = new Translate();
            bean.setContent("hello");
            bean.setCreateTime(System.currentTimeMillis());
            postComments(bean);
        }
    }

    private void postBean(final Translate bean) {
        // The content is captured before the async call so the log entries report the text that
        // was sent.
        showLoadingView("正在翻译，请稍等");
        final String content = bean.getContent();
        TranslateDataMan.getDataMan().queryLine(content, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object msg, String message) {
                dismissLoadingView();
                ToastUtils.show("无法翻译，请检查网络");
                BehaviourLogUtils.sendBehaviourLog(TranslateActivity.this, "-translate-keyword-bad",
                        BehaviourLogUtils.getValueMap().putValue("content", content));
            }

            @Override
            public void onComplete(Object msg, Object response) {
                if (response != null) {
                    // A non-null response is assumed to be a WordQuery; any other type would throw
                    // a ClassCastException here.
                    WordQuery eq = (WordQuery) response;
                    bean.setMeans(eq.getMean());
                    // The bean is appended and the list scrolled to it before the store write, so
                    // the screen updates even though the record is saved only on this success
                    // path.
                    list.add(bean);
                    adapter.notifyDataSetChanged();
                    commentList.setSelection(list.size() - 1);
                    publishView.reset();
                    uploadCount = 0;
                    TranslateDataMan.getDataMan().addTranslate(bean);
                    dismissLoadingView();
                    // The local audio path is passed as speakUrl and the speak time travels as the
                    // fourth argument, which updateTranslate stores alongside the uploaded
                    // address.
                    updateTranslate(bean.getContent(), bean.getMeans(), bean.getSpeakUrl(),
                            String.valueOf(bean.getSpeakTime()));
                    BehaviourLogUtils.sendBehaviourLog(TranslateActivity.this, "-translate-keyword-ok",
                            BehaviourLogUtils.getValueMap().putValue("content", content));
                } else {
                    dismissLoadingView();
                    ToastUtils.show("无法翻译");
                }
            }
        });
    }

    /**
     * 被动提示去设置界面
     */
    private void showDialogTipUserGoToAppSettting() {
        final TipDialog tipDialog = TipDialog.newInstance();
        tipDialog.setSwitch(true);
        tipDialog.setTitle("录音权限不可用");
        tipDialog.setContent("为了让您享受更好的体验，请到设置界面开启权限");
        tipDialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                // Opens this app's system details page so the user can grant the permission by
                // hand; the activity then finishes either way.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        });
        tipDialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                finish();
            }
        });
        tipDialog.show(getSupportFragmentManager(), "permission");
    }

    private void showDialogTipUserRequestPermission() {
        final TipDialog tipDialog = TipDialog.newInstance();
        tipDialog.setSwitch(true);
        tipDialog.setTitle("录音权限不可用");
        // Shown before the first request and again after a denial while rationale is still
        // allowed; cancelling finishes the activity.
        tipDialog.setContent("为了让您享受更好的体验，我们需获取以下权限：" +
                "\n1、录音权限：语音翻译快捷方便");
        tipDialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                startRequestPermission();
            }
        });
        tipDialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                finish();
            }
        });
        tipDialog.show(getSupportFragmentManager(), "permission");
    }

    /**
     * 显示加载对话框
     */
    private void showLoadingView(final String text) {
        waitHandler.post(new Runnable() {
            public void run() {
                // If the dialog is already visible, the new text is ignored and the current
                // message stays.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {

                    } else {
                        progressDialog.setMessage(text);
                        progressDialog.show();
                    }
                }
            }
        });
    }

    private void startRequestPermission() {
        // The request code here must match the one checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 321);
    }

    /**
     * 有录音文件时先上传，再更新记录中的语音地址
     */
    private void updateTranslate(final String content, final String result, final String speakUrl,
                                 final String translate) {
        // The handler binds to the calling thread's looper, so the delayed store update below runs
        // on that thread rather than on the upload thread.
        final Handler handler = new Handler();
        // Only paths longer than ten characters are uploaded; anything shorter, including null,
        // takes the else branch and stores an empty address and time.
        if (speakUrl != null && speakUrl.length() > 10) {
            try {
                // The form map stays empty, so only the file part is sent.
                final Map<String, String> textMap = new HashMap<String, String>();
                final String uploadUrl = "https://filesystem.uploads.example/filesystem/file.s";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(speakUrl);
                        try {
                            String uploadSubmit = FileUploadUtil.uploadSubmit(uploadUrl, textMap, new File[]{file});
                            JSONObject object = new JSONObject(uploadSubmit);
                            String code = object.optString("code");
                            // Any code other than the string "200" drops the update, leaving the
                            // stored record without an uploaded address.
                            if (!"200".equals(code)) {
                                uploadCount = 0;
                                return;
                            }
                            uploadCount = 0;
                            // Prefers "file1" and falls back to "file0"; if both are missing,
                            // optString yields an empty string and that is stored.
                            String sUrl = object.optString("file1");
                            if (TextUtils.isEmpty(sUrl)) {
                                sUrl = object.optString("file0");
                            }
                            final String sUrl1 = sUrl;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TranslateDataMan.getDataMan().updateTranslate(content, result, sUrl1, translate);
                                }
                            }, 100L);
                        } catch (Exception e) {
                            // Upload or JSON errors are swallowed; uploadCount is reset on every
                            // exit path of this thread.
                            uploadCount = 0;
                        }
                    }
                }).start();
            } catch (Exception e) {
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TranslateDataMan.getDataMan().updateTranslate(content, result, "", "");
                }
            }, 100L);
        }
    }

    public void checkPermissions() {
        // Runtime permission checks only apply from Android 6.0 up; on older versions the
        // permission is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserRequestPermission();
            }
        }
    }

    @Override
    public void doReply() {
        // Text recognized from speech, when present, replaces whatever was typed, so a voice entry
        // wins over the text box.
        comment = publishView.getComment();
        mainImage = publishView.getImage();
        audio = publishView.getAudio();
        long audioLength = publishView.getAudioLength();
        if (!TextUtils.isEmpty(publishView.getTranslateText())) {
            comment = publishView.getTranslateText();
        }
        // Rejects the send only when there is neither text nor audio; a picked image alone is not
        // enough.
        if (TextUtils.isEmpty(comment) && audio == null) {
            ToastUtils.show("你暂未输入任何文字或语音");
            return;
        }

        Translate bean = new Translate();
        bean.setContent(comment);
        bean.setCreateTime(System.currentTimeMillis());

        // Audio that produced no text is rejected here, before the copy step below runs.
        if (audio != null && TextUtils.isEmpty(comment)) {
            ToastUtils.show("好像没有听清楚你说的话");
            return;
        }
        if (audio != null && !TextUtils.isEmpty(audio.getAbsolutePath())) {
            // The original recording path is set first, and the copy's path replaces it only when
            // FileUtils.copy returns non-null, so the bean always points at an existing file path.
            bean.setSpeakUrl(audio.getAbsolutePath());
            bean.setSpeakTime(audioLength);
            String copy = FileUtils.copy(audio.getAbsolutePath());
            if (copy != null) {
                bean.setSpeakUrl(copy);
            }
        }

        postComments(bean);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void loginBack(View tView) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the image file and the input view untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CAMERA:
                // The camera wrote into the image file, so it is cropped in place onto the same
                // path.
                PublishUtils.cropImageFromPath(this, image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
                break;
            case REQUEST_GALLERY:
                // A gallery result without a data URI is ignored, so no crop is started.
                if (data.getData() != null) {
                    PublishUtils.cropImageFromUri(this, data.getData(), image.getAbsolutePath(), REQUEST_CROP);
                }
                break;
            case REQUEST_CROP:
                // The crop wrote into the shared image file, so handing that same File to the
                // input view shows the cropped picture.
                publishView.setImage(image);
                break;
            default:
                break;
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result is set to OK up front, so the caller sees OK however this screen is closed.
        setResult(RESULT_OK);

        try {
            // requestFeature throws if called after the content view is set; the catch keeps that
            // from stopping startup.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }

        this.setContentView(R.layout.rtranslate_translate_list);
        progressDialog = new ProgressDialog(this);

        translateLine = getIntent().getStringExtra("translateLine");
        if (!TextUtils.isEmpty(translateLine)) {
            // Newlines and tabs become spaces and the ends are trimmed, so "hello\nworld\t"
            // arrives as "hello world".
            translateLine = translateLine.replace("\n", " ");
            translateLine = translateLine.replace("\t", " ");
            translateLine = translateLine.trim();
        }

        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("翻译");

        commentList = (ListView) findViewById(R.id.commentList);
        adapter = new TranslateAdapter(this, list);
        commentList.setAdapter(adapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                try {
                    Translate bean = list.get(pos);
                    if (bean == null)
                        return;
                    // Only entries the store classifies as an English word open the word book
                    // detail screen; other taps do nothing.
                    if (TranslateDataMan.isEngWord(bean.getContent())) {
                        WordBookDetailActivity.open(bean.getContent(), TranslateActivity.this);
                    }
                } catch (Exception e) {
                }
            }
        });
        commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long arg3) {
                try {
                    final Translate bean = list.get(pos);
                    if (bean == null)
                        return false;
                    List<String> strs = new ArrayList<String>();
                    strs.add("复制输入");
                    strs.add("复制翻译结果");
                    strs.add("复制所有");
                    strs.add("删除");
                    SwListDialog dialog = new SwListDialog(TranslateActivity.this, strs);
                    dialog.setItemListener(new SwListDialog.ItemListener() {
                        @Override
                        public void click(int po, String text) {
                            // Menu indices follow the order of the strs list: 0 copies the input,
                            // 1 the result, 2 both joined by a newline, 3 deletes.
                            if (po == 3) {
                                deleteTranslate(bean);
                                return;
                            }
                            try {
                                if (po == 1) {
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(Service.CLIPBOARD_SERVICE);
                                    cmb.setText(bean.getMeans());
                                    ToastUtils.show("已复制到剪切板");
                                } else if (po == 2) {
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(Service.CLIPBOARD_SERVICE);
                                    cmb.setText(bean.getContent() + "\n" + bean.getMeans());
                                    ToastUtils.show("已复制到剪切板");
                                } else if (po == 0) {
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(Service.CLIPBOARD_SERVICE);
                                    cmb.setText(bean.getContent());
                                    ToastUtils.show("已复制到剪切板");
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    dialog.show();
                } catch (Exception e) {

                }
                return true;
            }
        });
        findViewById(R.id.deletetranslate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwDialog dialog = new SwDialog(TranslateActivity.this, "删除操作", "你确定要清空所有的翻译吗?");
                dialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        deleteAllTranslate();

                        BehaviourLogUtils.sendBehaviourLog(mInstance, "-translate-clear", "");
                    }
                });
                dialog.show();
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        publishView = (TranslateView) findViewById(R.id.comment_view);
        publishView.setReplyListener(this);
        publishView.setImageSelectorActionListener(this);
        // The file name is generated once per activity, so repeated photo or gallery picks
        // overwrite the same file.
        image = new File(PublishUtils.getPublishDir(this), PublishUtils.createImageFileName());

        // Called only for its side effect of creating the recognition singleton early.
        RecognitionManager.getInstance();

        // When text was passed in the intent it is placed in the input and sent at once, as if the
        // user had tapped send.
        if (!TextUtils.isEmpty(translateLine)) {
            publishView.setText(translateLine);
            doReply();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDisplayStatusChanged(int visibility) {
        // Checks the record permission each time the input view reports a display change; every
        // callback is empty, so the result is not acted on here.
        PermissionUtils.checkRecordPermission("1、录音权限：语音翻译快捷方便", new PermissionUtils.OnPermissionResultCallBack() {
            @Override
            public void onFail() {

            }

            @Override
            public void onNever() {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    public void onImageCancel() {
        // Clears the image in the input view only; the file on disk is kept for the next pick.
        publishView.setImage(null);
    }

    @Override
    public void onImageSelect() {
        PublishUtils.pickImageFromGallery(this, REQUEST_GALLERY);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, first closes the open media panel and is consumed; the activity
        // sees the key only when no panel is open.
        if (publishView.isMediaVisible()) {
            publishView.hideMediaViews();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPhotoTake() {
        // The camera receives a content URI for the shared image file, and its result arrives in
        // onActivityResult under REQUEST_CAMERA.
        PublishUtils.captureImage(this, FileUriUtils.getUriForFile(this, image), REQUEST_CAMERA);
    }

    @Override
    public void onRefresh() {
        refreshComments();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 321) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // An empty result array, which can occur when the request is interrupted, is
                    // treated as no answer and shows nothing.
                    if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        boolean flag = shouldShowRequestPermissionRationale(permissions[0]);
                        // A false rationale after a denial means the user chose not to be asked
                        // again, so only the settings page can grant it now.
                        if (!flag) {
                            showDialogTipUserGoToAppSettting();
                        } else {
                            showDialogTipUserRequestPermission();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume loads the stored history before firstCheck, so the sample lookup is
        // appended after the loaded entries; later resumes do not reload.
        if (isFirst) {
            isFirst = false;
            refreshComments();
            firstCheck();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback when the screen is no longer visible.
        AudioMgr.stop();
    }

    public synchronized void playVoice(String url) {
        // The network check comes first, so even an empty URL shows the connection toast when
        // offline.
        if (!AndroidUtils.isNetworkConnected(mInstance)) {
            ToastUtils.show("网络连接失败");
            return;
        }

        speakRUrl = url;
        if (TextUtils.isEmpty(speakRUrl))
            return;
        // Only addresses starting with "http" are played; local recording paths that were never
        // uploaded are silently ignored.
        if (speakRUrl.startsWith("http")) {
            ToastUtils.show("正在发音");
            AudioMgr.startPlayVoice(speakRUrl, new AudioMgr.SuccessListener() {
                @Override
                public void success() {
                }

                @Override
                public void playover() {
                }

                @Override
                public void fail(String error) {
                }
            });
        }
    }

    public void postComments(Translate bean) {
        // Public entry for sending an entry; both the send button path and the first-use sample go
        // through here.
        postBean(bean);
    }

    public void refreshComments() {
        List<Translate> temp = TranslateDataMan.getDataMan().listTranslate();
        // A null result from the store keeps the current list instead of clearing it.
        if (temp != null) {
            list.clear();
            list.addAll(temp);
            adapter.notifyDataSetChanged();
        }

        // The swipe spinner is stopped whether or not the reload returned data.
        mSwipeLayout.setRefreshing(false);
        // Selecting the position one past the last row scrolls the list to its newest entry.
        commentList.setSelection(list.size());
    }
}
