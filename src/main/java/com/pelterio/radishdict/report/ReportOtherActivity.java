/*
 * Free-text report screen for a comment. The user types a description and may attach one photo
 * from the camera or gallery; both are sent with the type, comment id and author id taken from the
 * intent. A picked or taken image is cropped into photoFile, shown as a preview, and uploaded on a
 * background thread to obtain imageUrl, which submit then sends along with the text. Submit waits
 * for that URL and restarts the upload when it is missing, and a submitting flag refuses repeat
 * sends until the server answers. A 200 reply marks the comment reported in ReportDataMan and
 * closes the screen; camera permission dialogs either ask again or lead to app settings.
 */
package com.pelterio.radishdict.report;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.publish.PublishUtils;

import com.pelterio.radishdict.R;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.FileUriUtils;
import com.tormevex.base.util.ImageUtils;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.TipDialog;
import com.tormevex.publish.view.ImageSelectorActionListener;
import com.tormevex.publish.view.PublishImageSelector;
import com.tormevex.tools.imageviewer.ImageViewerHelper;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportOtherActivity extends ETActivity implements ImageSelectorActionListener {
    /**
     * Request codes for the camera, gallery and crop steps. onActivityResult routes on them, and
     * both the take and pick results lead to a crop request.
     */
    private final static int REQUEST_TAKE_PHOTO = 1;
    private final static int REQUEST_PICK_IMAGE = 2;
    private final static int REQUEST_CROP_IMAGE = 3;
    private PublishImageSelector imageSelector;
    private View maskView;
    private TextView titleView;
    private ImageView bookImageView;
    private ImageView addImageButton;
    private ImageView mainImageView;
    private TextView contentInput;
    private InputMethodManager inputMethodManager;
    /**
     * In both the camera and gallery flows the cropped image is written to this path, replacing
     * whatever was there.
     */
    protected File photoFile;
    private ProgressDialog progressDialog = null;
    /**
     * Created on the thread that builds the activity, which is the main thread, so the dialog
     * updates posted here run there even when called from the upload thread.
     */
    private Handler handler = new Handler();
    // 0 = not uploaded / failed, 1 = upload done
    private int uploadState = 0;
    /**
     * Local path of the cropped image. It is set only when a crop decodes successfully and is
     * reused by later upload retries.
     */
    private String imagePath = null;
    /**
     * Server URL of the uploaded image; null while an upload is pending or failed, or after the
     * image is removed.
     */
    private String imageUrl = null;
    /**
     * True while a preview is shown. Together with a null imageUrl, it makes submit wait for the
     * upload.
     */
    private boolean hasImage = false;
    private int commentId, commentUserId;
    private int type;
    /**
     * Set before the request and cleared in both callbacks, so a second tap during a send is
     * refused.
     */
    private boolean submitting = false;
    private boolean firstResume = true;

    private void dismissLoadingView() {
        // Posted to the handler because uploadImage calls this from a worker thread, and dialogs
        // must be touched on the main thread.
        handler.post(new Runnable() {
            public void run() {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Shown when the camera request was denied and the system will no longer ask. Either button
     * closes this screen; the confirm button first opens this app's settings page.
     */
    private void showDialogTipUserGoToAppSettting() {

        final TipDialog dlg = TipDialog.newInstance();
        dlg.setSwitch(true);
        dlg.setTitle("录音、相机权限不可用");
        dlg.setContent("为了让您享受更好的体验，请到设置界面开启权限");
        dlg.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI selects this app's details page.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        });
        dlg.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                finish();
            }
        });
        dlg.show(getSupportFragmentManager(), "permission");
    }

    /**
     * Explains why the camera is needed. Confirm starts the system request; cancel closes the
     * screen.
     */
    private void showDialogTipUserRequestPermission() {

        final TipDialog dlg = TipDialog.newInstance();
        dlg.setSwitch(true);
        dlg.setTitle("相机权限不可用");
        dlg.setContent("为了让您享受更好的体验，我们需获取以下权限：\n1、拍照权限：拍照选图提交举报。");
        dlg.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                startRequestPermission();
            }
        });
        dlg.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                finish();
            }
        });
        dlg.show(getSupportFragmentManager(), "permission");
    }

    private void showLoadingView(final String title) {
        handler.post(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    // Only an idle dialog gets the new message, so repeated calls while it is
                    // showing change nothing.
                    if (!progressDialog.isShowing()) {
                        progressDialog.setMessage(title);
                        progressDialog.show();
                    }
                }
            }
        });

    }

    private void startRequestPermission() {
        // 321 is the request code matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 321);
    }

    private void submit() {
        String content = contentInput.getText().toString();
        // Whitespace-only text counts as empty, so at least one visible character is required.
        if (content == null || content.trim().length() < 1) {
            ToastUtils.show("请填写举报内容");
            return;
        }
        // An attached image without a URL means the upload is still running or has failed. The
        // upload is started again, and the user must press submit once more.
        if (imageUrl == null && hasImage) {
            ToastUtils.show("正在上传图片，请稍等");
            uploadImage();
            return;
        }
        if (submitting) {
            ToastUtils.show("请等待，正在发送");
            return;
        }
        submitting = true;
        // imageUrl is null when no image is attached, and ReportDataMan then leaves the image
        // field out.
        ReportDataMan.getInstance().submitReport(type, commentId, commentUserId, UserDataMan.getUserDataMan().getUser().getOpenId(), content, imageUrl, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object o, Object o2) {
                submitting = false;
                // Code parsed by ReportDataMan's converter, which is -1 when the reply could not
                // be read.
                int code = (Integer) o2;
                if (code == 200) {
                    ReportDataMan.getInstance().markReported(String.valueOf(commentId));
                    // Both outcomes log the typed text to the behaviour log, under a success key
                    // or a failure key.
                    BehaviourLogUtils.sendBehaviourLog(mInstance, "-report-comment-success", BehaviourLogUtils.getValueMap().putValue("keyName", "举报评论-成功").putValue("cText", content));
                    ToastUtils.show("举报成功");
                    finish();
                } else {
                    ToastUtils.show("举报失败");
                }
            }

            @Override
            public void onFail(Object o, String s) {
                ToastUtils.show("举报失败");
                submitting = false;
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-report-comment-fail", BehaviourLogUtils.getValueMap().putValue("keyName", "举报评论-失败").putValue("cText", content));
            }
        });
    }

    /**
     * Runtime permissions apply from API 23; below that, the camera permission is granted at
     * install.
     */
    public void checkPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserRequestPermission();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed step returns here, so the selector panel and mask stay as they
        // were.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                // The photo is cropped in place, from photoFile back into photoFile.
                PublishUtils.cropImageFromPath(this, photoFile.getAbsolutePath(), photoFile.getAbsolutePath(), REQUEST_CROP_IMAGE);
                break;
            case REQUEST_PICK_IMAGE:
                // A gallery result without a URI is ignored, and no crop starts.
                if (data.getData() != null) {
                    PublishUtils.cropImageFromUri(this, data.getData(), photoFile.getAbsolutePath(), REQUEST_CROP_IMAGE);
                }
                break;
            case REQUEST_CROP_IMAGE:
                if (photoFile != null) {
                    // A crop result counts only when the file decodes to a bitmap. Then the
                    // preview shows, the add button becomes a remove button, and the upload starts
                    // at once.
                    Bitmap bitmap = ImageUtils.readBitMapByFile(this, photoFile.getAbsolutePath());
                    if (bitmap != null) {
                        bookImageView.setVisibility(View.VISIBLE);
                        bookImageView.setImageBitmap(bitmap);
                        addImageButton.setImageResource(R.drawable.removeitem_icon);
                        hasImage = true;
                        imagePath = photoFile.getAbsolutePath();
                        uploadImage();
                    }
                }
                break;
        }
        // Every handled result closes the image selector and its mask.
        maskView.setVisibility(View.GONE);
        imageSelector.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_other);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The photo path is fixed when the screen is created and reused for every capture and
        // crop.
        photoFile = new File(PublishUtils.getPublishDir(this), PublishUtils.createImageFileName());
        // Any missing extra defaults to 0.
        type = getIntent().getIntExtra("type", 0);
        commentId = getIntent().getIntExtra("commentId", 0);
        commentUserId = getIntent().getIntExtra("commentUserId", 0);
        maskView = findViewById(R.id.bgPanel);
        imageSelector = (PublishImageSelector) findViewById(R.id.lv_choose_image);
        imageSelector.setImageSelectorActionListener(this);

        titleView = (TextView) findViewById(R.id.tTitle);
        mainImageView = findViewById(R.id.mainimage);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked here because submit reads the user's open id without a null
                // check.
                if (UserDataMan.getUserDataMan().getUser() == null) {
                    ToastUtils.show("请先登录");
                    UserForwardHelper.toThirdLoginActivity(mInstance);
                } else {
                    submit();
                }
            }
        });
        contentInput = (TextView) findViewById(R.id.content);
        addImageButton = (ImageView) findViewById(R.id.addBookImage);
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button adds or removes the image. Removing clears the preview and
                // imageUrl, so the report is sent without an image.
                if (hasImage) {
                    bookImageView.setImageBitmap(null);
                    bookImageView.setVisibility(View.GONE);
                    addImageButton.setImageResource(R.drawable.additem_icon);
                    hasImage = false;
                    imageUrl = null;
                } else
                    showImageSelector();
            }
        });
        bookImageView = (ImageView) findViewById(R.id.bookImage);
        bookImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer opens only for an uploaded image URL longer than four characters.
                if (!TextUtils.isEmpty(imageUrl) && imageUrl.length() > 4)
                    ImageViewerHelper.showImage(mInstance, imageUrl);
            }
        });

        progressDialog = new ProgressDialog(this);
        // Tapping the dim mask closes the selector panel.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSelector.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onImageCancel() {
    }

    @Override
    public void onImageSelect() {
        PublishUtils.pickImageFromGallery(this, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onPhotoTake() {
        Uri uri = FileUriUtils.getUriForFile(this, photoFile);
        PublishUtils.captureImage(this, uri, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request sent by startRequestPermission is handled here.
        if (requestCode == 321 && Build.VERSION.SDK_INT >= 23) {
            try {
                // An interrupted request delivers empty arrays; the catch below absorbs the
                // resulting index error.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // If the system will still show its prompt, the rationale dialog asks again;
                    // otherwise only the settings page can grant the permission.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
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

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once per screen instance; later resumes, such as returning from the camera, skip
        // this block.
        if (firstResume) {
            firstResume = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.hideSoftInputFromWindow(contentInput.getWindowToken(),0);
                }
            }, 100);
            PermissionUtils.checkCameraPermission("1、拍照权限：拍照选图提交举报。", null);
        }
    }

    public void showImageSelector() {
        imageSelector.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);
        PublishUtils.hideSoftInput(this, imageSelector);
    }

    public void uploadImage() {
        try {
            if (!AndroidUtils.isNetworkConnected(mInstance)) {
                ToastUtils.show("网络连接失败");
                return;
            }
            if (imagePath == null) {
                ToastUtils.show("图片不能为空");
                return;
            }
            // The old URL is cleared before starting, so submit treats the image as not ready
            // until this upload succeeds.
            uploadState = 0;
            imageUrl = null;
            final File imageFile = new File(imagePath);
            final Map<String, String> params = new HashMap<String, String>();

            // The upload blocks, so it runs on a new thread, and dialog updates go through the
            // handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showLoadingView("正在上传图片，请稍等");
                    try {
                        String result = FileUploadUtil.uploadSubmit("https://files.example/filesystem/file.s", params, new File[]{imageFile});
                        JSONObject object = new JSONObject(result);
                        // The server code must be the string "200". Any other reply leaves
                        // imageUrl null and uploadState at 0.
                        if (!"200".equals(object.optString("code"))) {
                            uploadState = 0;
                            dismissLoadingView();
                            return;
                        }
                        // The uploaded image's URL is read from the file0 field of the reply.
                        imageUrl = object.optString("file0");
                        uploadState = 1;
                        dismissLoadingView();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        uploadState = 0;
                        dismissLoadingView();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingView();
        }
    }
}
