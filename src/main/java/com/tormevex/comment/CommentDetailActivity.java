/*
 * Shows one comment in detail with its replies, and lets the user post either a top-level comment
 * or a reply to one listed row, with an optional image and recorded audio. The static open method
 * fetches the comment by id and starts the activity with it as the "news" extra. onCreate builds a
 * list header from that comment, and refreshCommentData fills the rows, the image, the audio
 * player and the target link; pull-to-refresh fetches the comment again and repeats that fill.
 * Tapping a row goes through the handler to switch the input into reply mode. doReply then calls
 * replyComment or publishComment, both of which build a Comment for postComments, which uploads
 * any attachments on a worker thread before postBean sends the comment and appends it to the list.
 */
package com.tormevex.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.FileUriUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ImageUtils;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.TipDialog;
import com.tormevex.ebase.basic.GlobalHelper;
import com.tormevex.publish.view.AudioRecorderActionListener;
import com.tormevex.publish.view.ImageSelectorActionListener;
import com.pelterio.radishdict.PublishAudioPlayer;
import com.tormevex.publish.view.PublishReplyView;
import com.tormevex.publish.view.ReplyListener;
import com.tormevex.tools.imageviewer.ImageViewerHelper;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import app.speech.RecognitionManager;
import app.publish.PublishUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the reply, image-selector and refresh listener for its own views, so all in-progress
 * state lives in fields that the later callbacks read back.
 */
@SuppressLint("NewApi")
public class CommentDetailActivity extends ETActivity implements ImageSelectorActionListener, ReplyListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Camera capture and gallery pick both lead to a crop request, and only the crop result is
     * attached to the input view.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private final static int REQUEST_CROP = 3;
    /**
     * The header image of the displayed comment, which is not the same thing as mainImage, the
     * file attached to the comment being written.
     */
    private ImageView mainimage;

    private SwipeRefreshLayout mSwipeLayout;

    private ListView commentList;
    private CommentAdapter adapter;
    /**
     * Backs the adapter: refreshCommentData replaces its contents, postBean appends to it, and row
     * positions from clicks index into it.
     */
    private List<Comment> list = new ArrayList<Comment>();

    private PublishReplyView publishView;
    private String comment = "";
    /**
     * image is the fixed camera and crop target created in onCreate; mainImage and audio are read
     * from the input view in doReply and are null when nothing is attached.
     */
    private File image, mainImage, audio;
    private TextView contentView;
    private ImageView userIcon;
    private TextView userNameText, commentItemTime;
    private RelativeLayout headview;
    /**
     * Audio length as reported by the input view, copied into the new comment's speak time.
     */
    private long time;
    private PublishAudioPlayer player;
    private View msgContainer, fayinContainer;
    /**
     * Non-zero while attachments are being uploaded, which makes postComments refuse a second
     * submit; the upload thread sets it back to 0 on every outcome.
     */
    protected int uploadCount = 0;
    private ImageView sourceImage;
    private TextView tTitle;
    /**
     * The displayed comment: it comes from the intent extra, is replaced on each refresh, and is
     * the target of new comments and replies.
     */
    private Comment news;

    /**
     * Toast texts that doReply sets to match reply or publish, read when the post or upload later
     * succeeds or fails.
     */
    private String tips;
    private String failTips;

    private boolean isFirst = true;

    /**
     * Message 10 is sent by a row click with the list position in obj; it turns on reply mode,
     * stores the position and prefills the input with a reply prefix plus that row's author label.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    isReply = true;
                    position = (Integer) msg.obj;
                    // An out-of-range position still sets isReply and position but leaves the text
                    // alone; replyComment then returns without posting.
                    if (position < list.size() && position >= 0) {
                        Comment item = list.get(position);
                        String name = item.getFromLabel();
                        publishView.setText("回复" + name + " : ");
                        publishView.showText();
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * True from a row tap until the next send in doReply, where it selects replyComment over
     * publishComment.
     */
    private boolean isReply;

    /**
     * Fetches the full comment by id before anything opens, so a failed request only shows a toast
     * and a null response opens nothing.
     */
    public static void open(Long targetId, final Context activity) {
        if (targetId == null || activity == null) {
            return;
        }

        CommentDataMan.getCommentDataMan().listDetailComment(targetId, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object http, String msg) {
                ToastUtils.show("加载数据错误");
            }

            @Override
            public void onComplete(Object http, Object response) {
                if (response == null) {
                    return;
                }

                Comment news = (Comment) response;

                Intent intent = new Intent(activity, CommentDetailActivity.class);
                intent.putExtra("news", news);
                // An Activity caller gets a result with request code 0 and the custom transition;
                // any other Context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                if (activity instanceof Activity) {
                    ((Activity) activity).startActivityForResult(intent, 0);
                    ((Activity) activity).overridePendingTransition(R.anim.rcomment_open_in_anim, R.anim.rcomment_open_out_anim);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }
        });

    }

    /**
     * Delegates to the static listener with the displayed comment's parent id and the header's
     * target container view; does nothing when no listener is registered.
     */
    private void openNews(String newsId, final String source, Context context) {
        if (commentDetaiListener != null) {
            commentDetaiListener.openCommentTarget(newsId, source, String.valueOf(news.getTargetParentId()), msgContainer, context);
        }
    }

    /**
     * On success the local bean, whose attachment paths postComments has already replaced with
     * uploaded URLs, is appended without a re-fetch.
     */
    private void postBean(final Comment bean) {
        CommentDataMan.getCommentDataMan().addComment(bean, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object http, String msg) {
                ToastUtils.show(failTips);
            }

            @Override
            public void onComplete(Object http, Object response) {
                list.add(bean);
                adapter.notifyDataSetChanged();
                // ListView positions count header rows, so with one header and three comments this
                // selects position 3, the last comment.
                commentList.setSelection(list.size() - 1 + commentList.getHeaderViewsCount());
                publishView.reset();

                ToastUtils.show(tips);
            }
        });
    }

    /**
     * Builds a top-level comment: its target id is the displayed comment's target id, its
     * toTargetId is the displayed comment's id, and the source is copied. With no logged-in user
     * it only shows a toast.
     */
    private void publishComment() {

            User u = UserDataMan.getUserDataMan().getUser();
            if (u == null) {
                ToastUtils.show("请先登录，在发表评论");
                return;
            }
            String imgurl = u.getHeadImgUrl();
            Comment bean = new Comment();
            bean.setSource(news.getSource());
            bean.setContent(comment);
            bean.setTranslateText(publishView.getTranslateText());
            bean.setTargetId(news.getTargetId() + "");
            // The sender id is the literal "1" here, and postComments sends this same value as
            // userId with the upload.
            bean.setFromId("1");
            bean.setFromLabel(u.getNickname());
            bean.setCreateTime(new Date().getTime());
            bean.setContentType(1);
            bean.setToTargetId(news.getId() + "");
            bean.setFromImgUrl(imgurl);

            //添加评论时需要带上音频文件
            if (audio != null) {
                bean.setSpeakTime(time);
                bean.setSpeakUrl(audio.getAbsolutePath());
            }

            //添加评论时需要带上主图
            if (mainImage != null) {
                bean.setImgUrl(mainImage.getAbsolutePath());
            }

            postComments(bean);
    }

    /**
     * A null reply list keeps the current rows. The image, audio and target sections are each
     * shown only when ImageUtils.isUrl accepts the value; otherwise image and audio are hidden and
     * the target container is set to GONE.
     */
    private void refreshCommentData() {
        List<Comment> curList = news.getReturnComments();
        if (curList != null) {
            list.clear();
            list.addAll(curList);
            adapter.notifyDataSetChanged();
        }
        mSwipeLayout.setRefreshing(false);
        if (ImageUtils.isUrl(news.getImgUrl())) {
            ImageManager.bindImage(mainimage, news.getImgUrl());
            mainimage.setVisibility(View.VISIBLE);
            mainimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the news field when clicked, so after a refresh it shows
                    // the newer comment's image and checks the URL again.
                    if (ImageUtils.isUrl(news.getImgUrl()))
                        ImageViewerHelper.showImage(CommentDetailActivity.this, news.getImgUrl());
                }
            });
        } else {
            mainimage.setVisibility(View.GONE);
        }
        if (ImageUtils.isUrl(news.getSpeakUrl())) {
            // Speak time is cast to int and divided by 1000 before being set as the length, so
            // 12500 becomes 12, because integer division truncates.
            int mSecond = (int)news.getSpeakTime();
            player.setAudioLength(mSecond/1000);
            player.setAudioTarget(news.getSpeakUrl(), true);
            fayinContainer.setVisibility(View.VISIBLE);
        } else {
            fayinContainer.setVisibility(View.GONE);
        }

        // Clicking the target container opens the commented item through openNews with the current
        // news field.
        if (ImageUtils.isUrl(news.getTargetImgUrl())) {
            ImageManager.bindImage(sourceImage, news.getTargetImgUrl());
            tTitle.setText(news.getTargetTitle());
            msgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNews(news.getTargetId(), news.getSource(), CommentDetailActivity.this);
                }
            });
        } else {
            msgContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the displayed comment again by its id, replaces news and redraws; a failure only
     * shows a toast and a null response changes nothing.
     */
    private void refreshFromServer() {
        CommentDataMan.getCommentDataMan().listDetailComment(news.getId(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object http, String msg) {
                ToastUtils.show("加载数据错误");
            }

            @Override
            public void onComplete(Object http, Object response) {
                if (response == null) {
                    return;
                }

                Comment news1 = (Comment) response;
                news = news1;
                refreshCommentData();
            }
        });
    }

    //点评回复
    private void replyComment() {

        // Builds a reply to the row at position: targetId is the displayed comment's id,
        // toTargetId is that row's id, and the source is fixed to "baike".
        User u = UserDataMan.getUserDataMan().getUser();
        if (u == null) {
            ToastUtils.show("请先登录，在发表评论");
            return;
        }
        String imgurl = u.getHeadImgUrl();
        Comment bean = new Comment();
        bean.setContent(this.comment);
        bean.setSource("baike");
        bean.setTranslateText(publishView.getTranslateText());
        bean.setTargetId(news.getId() + "");
        bean.setFromId("1");
        bean.setFromLabel(u.getNickname());
        String toTargetId = "";
        // Without a valid row, no reply is built and nothing is posted.
        if (position >= 0 && list != null && position < list.size()) {
            Comment curBean = list.get(position);
            toTargetId = curBean.getId() + "";
        } else {
            return;
        }
        bean.setContentType(1);
        bean.addReplyCount();
        bean.setCreateTime(new Date().getTime());
        bean.setToTargetId(toTargetId);
        bean.setFromImgUrl(imgurl);

        //添加评论时需要带上音频文件
        if (audio != null) {
            bean.setSpeakTime(time);
            bean.setSpeakUrl(audio.getAbsolutePath());
        }
        //添加评论时需要带上主图
        if (mainImage != null) {
            bean.setImgUrl(mainImage.getAbsolutePath());
        }

        postComments(bean);
    }

    @Override
    public String getStatType() {
        return "comment_detail";
    }

    /**
     * Joins id and content with a dash, so id 42 with content "hi" gives "42-hi".
     */
    @Override
    public String getStatValue() {
        return news.getId() + "-" + news.getContent();
    }

    /**
     * Index into list of the row being replied to, already corrected for header rows by the item
     * click listener.
     */
    private int position;

    /**
     * Turns <br/> and <BR/> into newlines before display; other tags are shown as-is, and a null
     * value is passed straight to setText.
     */
    public void loadData(String listurl) {
        if (listurl != null) {
            listurl = listurl.replace("<br/>", "\n").replace("<BR/>", "\n");
        }
        contentView.setText(listurl);
    }

    @Override
    public void loginBack(View v) {
        finish();
    }

    /**
     * Handles request 321 from startRequestPermission, whose results come in the order audio, then
     * camera. If either one is denied, the outcome picks the settings dialog or a fresh request.
     * Any exception, such as from empty result arrays, is caught and printed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321) {
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {//权限未授予
                        boolean permission1 = shouldShowRequestPermissionRationale(permissions[0]);
                        boolean permission2 = shouldShowRequestPermissionRationale(permissions[1]);
                        // Despite its name, this is true when at least one rationale should still
                        // be shown; false means neither would, which the code treats as
                        // permanently denied.
                        boolean neverAskAgain = permission1 || permission2;
                        if (!neverAskAgain) {//用户选择了禁止后不再询问的按钮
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

    /**
     * Confirm asks again through startRequestPermission; cancel closes the page.
     */
    private void showDialogTipUserRequestPermission() {

        final TipDialog dialog = TipDialog.newInstance();
        dialog.setSwitch(true);
        dialog.setTitle("录音、相机权限不可用");
        dialog.setContent("为了让您享受更好的体验，我们需获取以下权限：\n" +
                "1、录音权限：语音点评快捷方便\n" +
                "2、拍照权限：拍照选图发评论。");
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startRequestPermission();
            }
        });
        dialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();//关闭当前页面
            }
        });
        dialog.show(getSupportFragmentManager(), "permission");
    }

    /**
     * 不再提示权限时的展示对话框
     */
    private void showDialogTipUserGoToAppSettting() {
        // Confirm opens this app's system settings page and closes the activity; cancel only
        // closes it.
        final TipDialog dialog = TipDialog.newInstance();
        dialog.setSwitch(true);
        dialog.setTitle("录音、相机权限不可用");
        dialog.setContent("为了让您享受更好的体验，请到设置界面开启权限");
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //前往设置界面，手动开启权限
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        });
        dialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "permission");
    }

    /**
     * Requests both permissions together under code 321, which onRequestPermissionsResult checks
     * for.
     */
    private void startRequestPermission() {
        ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.RECORD_AUDIO,android.Manifest.permission.CAMERA}, 321);
    }

    /**
     * Before API 23 permissions are granted at install, so only newer versions can reach the
     * dialog, and only when either permission is missing.
     */
    public void checkPermissions() {
        if (Build.VERSION.SDK_INT >= 23 && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            showDialogTipUserRequestPermission();
        }
    }

    @Override
    public void doReply() {

        // Takes a snapshot of text, image, audio and length from the input view; the later post
        // methods read these fields rather than the view.
        comment = publishView.getComment();
        //添加评论时需要带上主图
        mainImage = publishView.getImage();
        //添加评论时需要带上音频
        audio = publishView.getAudio();
        time = publishView.getAudioLength();

        // Refuses only when text, image and audio are all missing, so an image alone or audio
        // alone is a valid comment.
        if (TextUtils.isEmpty(comment) && mainImage == null && audio == null) {
            ToastUtils.show("评论为空");
            return;
        }

        publishView.resetToNormal();
        //添加  / 回复
        if (isReply) {
            tips = "回复成功";
            failTips = "回复失败";
            replyComment();
            // Reply mode is cleared right after replyComment, so the next send is top-level unless
            // another row is tapped.
            isReply = false;
        } else {
            tips = "发布成功";
            failTips = "发布失败";
            publishComment();
        }
    }

    /**
     * Lets another module open the commented target; the static field below is shared by every
     * instance and set through the setter.
     */
    public interface CommentDetailListener {
        void openCommentTarget(String targetId, String source, String parentId, View view, Context context);
    }

    public static CommentDetailListener commentDetaiListener;

    public static void setCommentDetaiListener(CommentDetailListener commentDetaiListener) {
        CommentDetailActivity.commentDetaiListener = commentDetaiListener;
    }

    @Override
    public void onImageSelect() {
        PublishUtils.pickImageFromGallery(this, REQUEST_GALLERY);
    }

    @Override
    public void onImageCancel() {
        publishView.setImage(null);
    }

    @Override
    public void onPhotoTake() {
        // The camera writes into the image file through a content URI from FileUriUtils.
        PublishUtils.captureImage(this, FileUriUtils.getUriForFile(this, image), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed pick, capture or crop leaves the current attachment unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CAMERA:
                // Camera and gallery both crop into the image file's path, so the crop output
                // overwrites that same file before REQUEST_CROP attaches it.
                PublishUtils.cropImageFromPath(this, image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
                break;
            case REQUEST_GALLERY:
                if(data.getData() != null) {
                    PublishUtils.cropImageFromUri(this, data.getData(), image.getAbsolutePath(), REQUEST_CROP);
                }
                break;
            case REQUEST_CROP:
                publishView.setImage(image);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the attachment panel is open, any key closes it and is not passed to super, so the
        // first back press does not leave the page.
        if (publishView.isAttachmentVisible()) {
            publishView.hideAttachments();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set to OK up front, so the caller started by open receives OK however the
        // page closes.
        setResult(Activity.RESULT_OK);
        try {
            // requestFeature has to come before setContentView; any exception from these two calls
            // is ignored and setup continues.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }

        // Every later step reads this extra, so the activity relies on being started with a "news"
        // Comment.
        news = (Comment) getIntent().getSerializableExtra("news");

        setContentView(R.layout.rcomment_comment_detail);
        // commentList is not assigned yet at this point, so the header is inflated with no parent
        // and its own root is returned.
        headview = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.rcomment_comment_detail_head, commentList);
        player =  headview.findViewById(R.id.fayin);
        fayinContainer = headview.findViewById(R.id.fayinContainer);

        mainimage = headview.findViewById(R.id.mainimage);
        commentItemTime=headview.findViewById(R.id.commentItemTime);
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(news.getTitle());
        commentList = (ListView) this.findViewById(R.id.commentList);
        adapter = new CommentAdapter(this, list, handler);

        msgContainer = headview.findViewById(R.id.msgContainer);
        tTitle = (TextView) headview.findViewById(R.id.tTitle);
        sourceImage = (ImageView) headview.findViewById(R.id.sourceImage);

        // The header is added before setAdapter, which older ListView versions require.
        commentList.addHeaderView(headview);
        commentList.setAdapter(adapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Click positions include the header, so with one header a tap at i=3 gives
                // position 2 and a tap on the header gives -1, which is ignored.
                int position = i - commentList.getHeaderViewsCount();
                if (position != -1) {
                    handler.sendMessage(handler.obtainMessage(10, position));
                }
            }
        });

        this.mSwipeLayout = findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        userIcon = (ImageView) headview.findViewById(R.id.userIcon);
        userNameText = (TextView) headview.findViewById(R.id.userName);

        if (!TextUtils.isEmpty(news.getFromImgUrl())) {
            ImageManager.bindCircleImage(userIcon, news.getFromImgUrl(), 100);
            GlobalHelper.bindToQuanziIndex(userIcon, CommentDetailActivity.this, news.getFromId());
        }

        if (!TextUtils.isEmpty(news.getFromLabel())) {
            userNameText.setText(news.getFromLabel());
        }

        String ts = TimeUtil.getDateStr(news.getCreateTime());
        commentItemTime.setText("写于 "+ts);

        contentView = (TextView) headview.findViewById(R.id.content);
        loadData(news.getContent());

        publishView = (PublishReplyView) findViewById(R.id.comment_view);
        publishView.setReplyListener(this);
        publishView.setImageSelectorActionListener(this);
        // A fresh file name for each activity instance, reused by every camera capture and crop.
        image = new File(PublishUtils.getPublishDir(this), PublishUtils.createImageFileName());

        // Only stopping a recording does anything here: it stops speech recognition.
        publishView.setAudioRecorderActionListener(new AudioRecorderActionListener() {
            @Override
            public void onAudioDelete() {

            }

            @Override
            public void onRecordStart() {
            }

            @Override
            public void onRecordStop() {
                RecognitionManager.getInstance().stopListening();
            }

        });

        // The first fill uses the comment from the extra, with no network request.
        refreshCommentData();
    }

    @Override
    public void onDisplayStatusChanged(int status) {
        // Asks for storage and camera permission with an explanation text; all three callbacks are
        // empty, so the outcome is not acted on here.
        PermissionUtils.checkStorageAndCameraPermission("1、录音权限：语音点评快捷方便\n" +
                        "2、拍照权限：拍照选图发评论。",
                new PermissionUtils.OnPermissionResultCallBack() {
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
    public void onRefresh() {
        refreshFromServer();
    }

    /**
     * Up to two files are uploaded, image first and then audio. With no attachments the comment is
     * posted directly. Otherwise the upload runs on a new thread, and on code "200" the bean's
     * paths are replaced with the returned URLs before posting.
     */
    public void postComments(final Comment bean) {
        if (uploadCount > 0) {
            ToastUtils.show("请稍后再评论");
            return;
        }

        // The counter doubles as the next index into files, so the image lands at 0 and the audio
        // at 0 or 1.
        uploadCount = 0;
        final File[] files = new File[2];
        //添加图片包
        if (!TextUtils.isEmpty(bean.getImgUrl())) {
            String imagefilepath = bean.getImgUrl();
            files[uploadCount++] = new File(imagefilepath);
        }
        //添加音频包
        if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
            String audiofilepath = bean.getSpeakUrl();
            files[uploadCount++] = new File(audiofilepath);
        }

        if (uploadCount > 0) {
            String uploadUrl = "https://upload.example/filesystem/file.s";

            try {
                Map map = new HashMap();
                map.put("userId", bean.getFromId());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String rt = FileUploadUtil.uploadSubmit(uploadUrl, map, files);
                            JSONObject json0 = new JSONObject(rt);
                            String code = json0.optString("code");
                            // optString returns a number as its text too, so both a numeric 200
                            // and the string "200" count as success.
                            if ("200".equals(code)) {
                                uploadCount = 0;
                                if (!TextUtils.isEmpty(bean.getImgUrl())) {
                                    String url = json0.optString("file0");
                                    bean.setImgUrl(url);
                                }
                                if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
                                    // With both files the audio comes back as file1; with audio
                                    // alone it was the only file, so it comes back as file0.
                                    String url = json0.optString("file1");
                                    if (TextUtils.isEmpty(url)) {
                                        url = json0.optString("file0");
                                    }
                                    bean.setSpeakUrl(url);
                                }
                                // The handler was created on the main thread, so postBean and its
                                // list and adapter updates run there.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        postBean(bean);
                                    }
                                });
                            } else {
                                uploadCount = 0;
                                ToastUtils.show(failTips);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            uploadCount = 0;
                            // The failure toast is posted to the main thread because this code
                            // runs on the upload thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(failTips);
                                }
                            });
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            postBean(bean);
        }
    }
}
