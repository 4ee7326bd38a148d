/*
 * Runs a camera screen with two modes. In photo mode a camera shot or gallery image is saved,
 * compressed and sent to the OCR call in ImageUtil, and the recognised word boxes are laid over
 * the picture; tapping a box looks the word up online and shows it in a popup. In focus mode,
 * while a button is held, frames are captured in a loop and an on-device Tesseract engine reads
 * the word under a fixed sight point, which SpeakDataMan looks up for a TipPopup. The engine is
 * only built after permissions succeed and the zipped trained data in assets has been unpacked
 * into the cache; ocriniting blocks the hold button until then. The ocring flag and the
 * synchronized toBaseOcr keep one recognition pass at a time, and doClear ends the engine under
 * the same lock.
 */
package com.telviria.ocr.camera;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.baidu.ocr.ui.R;
import com.googlecode.leptonica.android.Pixa;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.pelterio.radishdict.LanguageChangeListener;
import com.telviria.ocr.InitOcrService;
import com.telviria.ocr.util.ImageUtil;
import com.telviria.ocr.util.RecognizeServiceUtil;
import com.telviria.ocr.util.ResultMaskView;
import com.telviria.ocr.util.ResultObject;
import com.telviria.request.OcrDictQueryWordBean;
import com.telviria.request.RequestDataMan;
import com.solvano.popmodule.PointPopup;
import com.solvano.popmodule.TipPopup;
import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ClickUtils;
import com.tormevex.base.util.CustomizeToast;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.DialogLoading;
import com.tormevex.base.view.TipDialog;
import com.tormevex.ebase.basic.GlobalHelper;
import com.tormevex.rtranslate.SpeakDataMan;
import com.tormevex.rtranslate.WordQuery;

import com.githang.statusbar.StatusBarCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Two layouts alternate on this screen: takePictureContainer for shooting and mOCRResultContainer
 * for a recognised photo, switched by showCameraLayout and showOcrResultLayout and by the back
 * handling in loginBack and onKeyDown.
 */
public class CameraTranslationActivity extends FragmentActivity {
    /**
     * Request code that onActivityResult matches to take the result of the gallery picker opened
     * by the album button.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 100;
    /**
     * Intent extra read by initParams; its path becomes outputFile, where photo mode writes each
     * image as a JPEG before recognition.
     */
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";

    public static final String CONTENT_TYPE_GENERAL = "general";
    public static final String TAG = "CameraActivity";

    private static final int PERMISSIONS_REQUEST_CAMERA = 800;
    /**
     * Request code for the storage prompt raised by the album button; onRequestPermissionsResult
     * only forwards it to the superclass, so the picker opens on a later tap once access is
     * granted.
     */
    private static final int PERMISSIONS_EXTERNAL_STORAGE = 801;

    private CameraView cameraView;
    private ImageView takePhotoBtn;

    /**
     * Stays null unless the launching intent carries KEY_OUTPUT_FILE_PATH, because initParams
     * assigns it only for a non-null extra.
     */
    private File outputFile;

    private View takePictureContainer;
    private RelativeLayout mOCRResultContainer;
    private ImageView mAlbumBtn;
    private ImageView mResImageView;
    private LanguageSwitchBarOcr mLanguageSwitchBarOcr;
    private ReferenceLine mReferenceLineView;
    private ResultMaskView mMaskView;
    private DialogLoading mDialogLoading;
    /**
     * Parsed response of the last photo-mode OCR call, set in mOcrCallback and nulled when parsing
     * fails.
     */
    private ResultObject mResultObject;
    private String mAbsolutePath;
    private ImageView lightButton;

    private Group groupCamera;
    private TextView modeCamera;
    private Group groupFocus;
    private TextView modeFocus;
    /**
     * Resting X positions of the two mode labels, captured after the first layout in initView;
     * rightX is where the focus label rests and centerX where the camera label rests in photo
     * mode.
     */
    private float centerX;
    private float rightX;
    /**
     * Where the camera label slides to when focus mode takes the centre, computed in initView from
     * the focus label's width.
     */
    private float leftX;
    private TextView takeWordBtn;
    private ImageView sight;
    /**
     * Tesseract engine, null until initOcr builds it and again after doClear ends it; toBaseOcr
     * and doClear use it while holding this activity's lock.
     */
    private TessBaseAPI baseApi;
    /**
     * True only while the hold-to-pick button is pressed; background recognition reads it to
     * decide whether to show a result and whether to start the next pass.
     */
    private boolean isStarting;
    private Handler handler = new Handler();
    /**
     * Current focus-mode word popup; each showWordQuery dismisses it and builds a new one, and the
     * release handler checks whether it is showing to tell the user the word is locked.
     */
    private TipPopup popupwindow;
    /**
     * Last word handed to query; cleared on each press so the same word can be shown again for a
     * new press, while repeated frames of it are not looked up twice.
     */
    private String word;
    /**
     * Sight point in bitmap pixels that word boxes are tested against, set in initOcr: x is half
     * the display width, e.g. 540 on a 1080-px-wide display, and y is 148 dp converted to pixels
     * by DensityUtil.
     */
    private int x;
    private int y;
    private PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public boolean onRequestPermission() {
            ActivityCompat.requestPermissions(CameraTranslationActivity.this,
                    new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
            return false;
        }
    };
    /**
     * Time the photo-mode OCR call started, subtracted in mOcrCallback to log how long the call
     * took.
     */
    private long mCallOcrTime;
    /**
     * getQueryMethod chooses the online dictionary only when both selected language names equal
     * one of these three entries exactly.
     */
    private String[] dictSupportLanguage = {"自动检测", "英语", "简体中文"};
    /**
     * Set while the trained data is being unpacked; the hold button shows a wait toast and refuses
     * touches until the posted initOcr rerun clears it.
     */
    private boolean ocriniting = false;
    /**
     * Volatile because startTakeWord sets it on the main thread while toBaseOcr clears it on a
     * background thread; while it is true further capture requests are dropped, so one
     * capture-and-recognise pass is in flight.
     */
    private volatile boolean ocring = false;

    /**
     * Order matters: initView must find the views before initEvent attaches listeners to them and
     * setOrientation reaches cameraView, and initParams sets outputFile before any photo can be
     * taken.
     */
    void init() {
        initService();
        initView();
        initEvent();
        setOrientation(getResources().getConfiguration());
        initParams();
        StatusBarCompat.setTranslucentForImageView(this, 0, null);
        StatusBarCompat.setDarkMode(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        BehaviourLogUtils.sendBehaviourLog(this, "-photo-translation-photo-recognize",
                BehaviourLogUtils.getValueMap().putValue("keyName", "拍照翻译-用户使用了该功能"));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        mReferenceLineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early so a tap before the camera view or its control exists does
                // nothing.
                if (cameraView == null || cameraView.getCameraControl() == null) {
                    return;
                }
                cameraView.getCameraControl().setFocus();
            }
        });

        mAlbumBtn.setOnClickListener(albumButtonOnClickListener);
        mLanguageSwitchBarOcr.setOnSelectLanguageListener(new LanguageSwitchBarOcr.OnSelectLanguageListener() {

            @Override
            public void selectLanguage(int index, int selection, String left) {
                SelectLanguageActivity.open(index, left, CameraTranslationActivity.this, selection, new LanguageChangeListener() {
                    @Override
                    public void OnLanguageChange(int i, String s) {
                        String[] languages = mLanguageSwitchBarOcr.getLanguages();
                        languages[i] = s;
                        mLanguageSwitchBarOcr.setLanguages(languages);
                    }
                });
            }
        });
        modeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when focus mode is showing, which leaves groupCamera INVISIBLE (not
                // GONE), so this check must match the value set by the focus label; tapping the
                // active label does not rerun the animation.
                if (groupCamera.getVisibility() == View.INVISIBLE) {
                    groupCamera.setVisibility(View.VISIBLE);
                    groupFocus.setVisibility(View.GONE);
                    modeCamera.setTextColor(getResources().getColor(R.color.main_color));
                    modeFocus.setTextColor(Color.parseColor("#ffffff"));
                    modeFocusToCameraAnim();
                    showToast("平行于参考线拍摄", 0xff1f1d1c);
                }
            }
        });
        modeFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the check above: only leaves photo mode while groupCamera is VISIBLE,
                // so tapping the active focus label does nothing.
                if (groupCamera.getVisibility() == View.VISIBLE) {
                    groupCamera.setVisibility(View.INVISIBLE);
                    groupFocus.setVisibility(View.VISIBLE);
                    modeCamera.setTextColor(Color.parseColor("#ffffff"));
                    modeFocus.setTextColor(getResources().getColor(R.color.main_color));
                    modeCameraToFocusAnim();
                }
            }
        });

        takeWordBtn.setOnTouchListener(new View.OnTouchListener() {
            // Time of the last press, used on release to recognise taps of 200 ms or less.
            private long start = 0L;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the trained data is still unpacking the touch is refused; returning false
                // on ACTION_DOWN also means the rest of this gesture is not delivered here.
                if (ocriniting) {
                    showToast("初始化中，请稍后...", 0xff1f1d1c);
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // When ClickUtils reports a press inside its 1000 ms window no capture starts
                    // and a toast explains why, but start is still updated below.
                    if (ClickUtils.isFastDoubleClick(1000)) {
                        showToast("点太快啦", 0xff1f1d1c);
                    } else {
                        // Clearing word lets query show a word again for this new press even if it
                        // matches the previous one.
                        word = null;
                        startTakeWord();
                        // isStarting is raised after the capture request; results are only acted
                        // on while it stays true.
                        isStarting = true;
                        takeWordBtn.setText("松开\n锁定");
                        sight.setImageResource(R.drawable.focus_take_word_icon);
                        showToast("松开锁定单词", 0xff1f1d1c);
                        BehaviourLogUtils.sendBehaviourLog(CameraTranslationActivity.this, "-camera-translation-focus-take-word",
                                BehaviourLogUtils.getValueMap().putValue("keyName", "拍照翻译-使用焦点取词"));
                    }
                    start = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Clearing isStarting makes the running pass end the loop in its finally block
                    // and makes any reply still on its way be dropped.
                    isStarting = false;
                    takeWordBtn.setText("按住\n取词");
                    // A release within 200 ms of the press counts as a tap and the user is told to
                    // keep holding, e.g. press at 1000 ms and release at 1150 ms gives 150 and
                    // shows the warning.
                    if (System.currentTimeMillis() - start <= 200) {
                        showToast("手指不要松开", 0xffd94141);
                    } else {
                        // A popup still showing at release means a word was found during the hold;
                        // it stays up and the sight switches to the locked icon.
                        if (popupwindow != null && popupwindow.isShowing()) {
                            sight.setImageResource(R.drawable.focus_lock_word_icon);
                            showToast("当前单词已锁定", 0xff1dbf2a);
                        }
                    }
                }
                // Returning true consumes every event, which is what lets ACTION_UP reach this
                // listener after ACTION_DOWN.
                return true;
            }
        });
    }

    /**
     * While the trained data is missing (on first use, or after the cache was cleared), it is
     * copied first, and this method runs again on the main thread once the copy is done. After
     * that it builds the Tesseract engine. Tesseract looks for a tessdata folder under the path
     * passed to init, which is where initTraineddata writes.
     */
    private void initOcr() {
        // Both the saved flag and the file are checked, so a cleared cache reruns the copy even
        // though the preference still says true.
        if (!SuperDataMan.getPref("copyTraineddataOk", false) || !new File(getCacheDir(), "tessdata/eng.traineddata").exists()) {
            // Raised before the background copy starts so the hold button is blocked until the
            // rerun below.
            ocriniting = true;
            initTraineddata();
        } else {
            baseApi = new TessBaseAPI();
            String lang = "eng";
            // The cache path is passed with a trailing slash added, since getCacheDir's path has
            // none and Tesseract appends tessdata to it.
            baseApi.init(getCacheDir() + "/", lang);
            // Automatic page segmentation lets getWords return separate boxes for the many words
            // in a camera frame.
            baseApi.setPageSegMode(TessBaseAPI.PageSegMode.PSM_AUTO);
            // Computed only once the engine exists, so the sight point is set whenever toBaseOcr
            // can run.
            x = DensityUtil.getDisplayWidth(this) / 2;
            y = DensityUtil.dip2px(CameraTranslationActivity.this, 148);
        }
    }

    private void initTraineddata() {
        // Unzips every archive under assets/traineddata into cache/tessdata on a background
        // thread, then posts back to the main thread to rerun initOcr.
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                String[] list;
                try {
                    // The check is repeated on the worker so a copy finished before this thread
                    // ran is not redone; either way initOcr is posted afterwards.
                    if (!SuperDataMan.getPref("copyTraineddataOk", false) || !new File(getCacheDir(), "tessdata/eng.traineddata").exists()) {
                        String cachePath = CameraTranslationActivity.this.getCacheDir() + "/tessdata";
                        File cacheFile = new File(cachePath);
                        if (!cacheFile.exists()) {
                            cacheFile.mkdirs();
                        }
                        // One 1 KB buffer is reused for every entry of every archive.
                        byte[] buffer = new byte[1024];
                        InputStream raw;
                        ZipInputStream zis;

                        list = CameraTranslationActivity.this.getAssets().list("traineddata");
                        for (String s : list) {
                            raw = CameraTranslationActivity.this.getAssets().open("traineddata/" + s);
                            zis = new ZipInputStream(raw);
                            ZipEntry ze = zis.getNextEntry();
                            while (ze != null) {
                                if (!ze.isDirectory()) {
                                    String fileName = ze.getName();
                                    // Only the part after the last slash is kept, flattening
                                    // folders inside the zip, e.g. entry data/eng.traineddata is
                                    // written as cache/tessdata/eng.traineddata.
                                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                                    File newFile = new File(cachePath + "/" + fileName);
                                    newFile.createNewFile();
                                    FileOutputStream fos = new FileOutputStream(newFile);
                                    int len;
                                    while ((len = zis.read(buffer)) > 0) {
                                        fos.write(buffer, 0, len);
                                    }
                                    fos.close();
                                }
                                ze = zis.getNextEntry();
                            }
                            zis.close();
                        }
                        // The preference is saved only after every archive has been unpacked
                        // without an IOException.
                        SuperDataMan.savePref("copyTraineddataOk", true);
                    }
                    // initOcr touches activity fields and ocriniting, so the rerun goes through
                    // the main looper rather than running on this worker.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ocriniting = false;
                            initOcr();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initService() {
        InitOcrService initOcrService = new InitOcrService(this);
        initOcrService.init();
    }

    /**
     * Looks up every view and attaches the listeners that need only a single view; the listeners
     * tying views together are attached in initEvent.
     */
    private void initView() {
        groupCamera = findViewById(R.id.group_camera);
        modeCamera = findViewById(R.id.mode_camera);
        groupFocus = findViewById(R.id.group_focus);
        modeFocus = findViewById(R.id.mode_focus);
        takeWordBtn = findViewById(R.id.take_word_btn);
        sight = findViewById(R.id.sight);

        takePictureContainer = findViewById(R.id.take_picture_container);
        mOCRResultContainer = findViewById(R.id.ocr_result_container);

        cameraView = findViewById(R.id.camera_view);
        lightButton = findViewById(R.id.light_button);
        lightButton.setOnClickListener(lightButtonOnClickListener);

        takePhotoBtn = findViewById(R.id.take_photo_button);
        takePhotoBtn.setOnClickListener(takeButtonOnClickListener);

        mReferenceLineView = findViewById(R.id.reference_line_view);
        mAlbumBtn = findViewById(R.id.album_button);

        mLanguageSwitchBarOcr = findViewById(R.id.language_swtich_bar);
        mResImageView = findViewById(R.id.result_img);
        mMaskView = findViewById(R.id.result_mask_view);
        // On ACTION_DOWN the touch point in mask coordinates is passed to queryTouchElement;
        // returning false lets the mask view handle the event itself as well.
        mMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Point point = new Point();
                    point.x = (int) event.getX();
                    point.y = (int) event.getY();
                    mMaskView.queryTouchElement(point);
                }
                return false;
            }
        });
        mMaskView.setOnWordClickedListener(new ResultMaskView.onWordClickListener() {
            @Override
            public void onWordClicked(String word, Rect rect) {
                // With no network the mask's querying flag is reset at once; otherwise it is reset
                // by the popup's dismiss listener or by a failed lookup.
                if (word != null) {
                    if (!AndroidUtils.isNetworkConnected(CameraTranslationActivity.this)) {
                        ToastUtils.show("网络连接失败");
                        mMaskView.setQuerying(false);
                        return;
                    }
                    // A new loading dialog is made for each lookup and dismissed by whichever
                    // lookup callback ends the chain.
                    mDialogLoading = new DialogLoading(getApplicationContext(), mOCRResultContainer, "正在查询...");
                    mDialogLoading.showShare(mOCRResultContainer, 0, 0, 0);
                    showWordDialog(word, rect);
                }
            }
        });

        // Positions are read in a posted runnable because getX and getWidth are 0 before layout;
        // e.g. centerX 400, a 120-px focus label and 24 dp at 72 px give leftX = 400 - 120 - 72 =
        // 208.
        takePictureContainer.post(new Runnable() {
            @Override
            public void run() {
                centerX = modeCamera.getX();
                rightX = modeFocus.getX();
                leftX = centerX - modeFocus.getWidth() - DensityUtil.dip2px(CameraTranslationActivity.this, 24);
            }
        });

    }

    /**
     * Shows the newest gallery photo as the album button's image, using the Pair's second value as
     * a file path; it runs from succeedPermision because it reads storage.
     */
    private void initPhoto() {
        Pair<?, ?> photoInfo = ImageUtil.getLatestPhoto(this);
        if (mAlbumBtn != null && photoInfo != null && photoInfo.second != null) {
            Bitmap originalBitmap = BitmapFactory.decodeFile((String) photoInfo.second);
            mAlbumBtn.setImageBitmap(originalBitmap);
            mAlbumBtn.setBackground(getResources().getDrawable(R.drawable.abulm_picture_shape));
        }
    }

    private void initParams() {
        String outPath = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
        if (outPath != null) {
            outputFile = new File(outPath);
        }
    }

    // button on click listener
    private View.OnClickListener albumButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without read permission the prompt is raised and the tap ends here; the API-level
            // check reflects that READ_EXTERNAL_STORAGE exists from Jelly Bean on.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(
                        CameraTranslationActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSIONS_EXTERNAL_STORAGE
                );
                ToastUtils.showCustomizeToast("打开相册需要开启读取权限！");
                return;
            }
            // The picked image comes back in onActivityResult under REQUEST_CODE_PICK_IMAGE.
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            CameraTranslationActivity.this.startActivityForResult(pickIntent, REQUEST_CODE_PICK_IMAGE);
        }
    };

    private View.OnClickListener lightButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cameraView == null || cameraView.getCameraControl() == null) {
                return;
            }
            // A flash mode of 0 becomes 1 and any other value becomes 0; updateFlashMode then
            // reads the control again so the icon follows what the control reports.
            if (cameraView.getCameraControl().getFlashMode() == 0) {
                cameraView.getCameraControl().setFlashMode(1);
            } else {
                cameraView.getCameraControl().setFlashMode(0);
            }

            /**
             * 更新此时应该处于的 FlashMode状态
             */
            updateFlashMode();
        }
    };

    private View.OnClickListener takeButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Network is checked before shooting because the photo path ends in the OCR call made
            // through ImageUtil.
            if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
                ToastUtils.showCustomizeToast("该功能需要网络功能，请检查网络是否正常？");
                return;
            }
            // 设置 CameraView.OnTakePictureCallback 回调，内容见下方
            cameraView.takePicture(outputFile, takePictureCallback);
        }
    };

    /**
     * 拍摄回调结果
     */
    private CameraView.OnTakePictureCallback takePictureCallback = new CameraView.OnTakePictureCallback() {
        @Override
        public void onPictureTaken(Bitmap bitmap, float oritation) {
            Log.d(TAG, "onResult: 获取图片时间：" + System.currentTimeMillis());
            doConfirmResult(bitmap, oritation);
        }
    };

    /**
     * Over 300 ms the camera label slides from centre to leftX and the focus label from rightX to
     * centre, while a 0-to-2 value grows the focus text from 16 to 18 sp and shrinks the camera
     * text from 18 to 16 sp; halfway, num is 1 and both are 17 sp.
     */
    private void modeCameraToFocusAnim() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator mo1 = ObjectAnimator.ofFloat(modeCamera, View.X, centerX, leftX);
        ObjectAnimator mo2 = ObjectAnimator.ofFloat(modeFocus, View.X, rightX, centerX);
        ValueAnimator vo = ValueAnimator.ofFloat(0, 2);
        vo.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float num = (float) animation.getAnimatedValue();
                modeFocus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 + num);
                modeCamera.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 - num);
            }
        });
        set.playTogether(mo1, mo2, vo);
        set.setDuration(300);
        set.start();
    }

    /**
     * Reverse of modeCameraToFocusAnim: the focus label returns to rightX and the camera label to
     * centre, with the text sizes swapping back over the same 300 ms.
     */
    private void modeFocusToCameraAnim() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator mo1 = ObjectAnimator.ofFloat(modeFocus, View.X, centerX, rightX);
        ObjectAnimator mo2 = ObjectAnimator.ofFloat(modeCamera, View.X, leftX, centerX);
        ValueAnimator vo = ValueAnimator.ofFloat(0, 2);
        vo.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float num = (float) animation.getAnimatedValue();
                modeFocus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 - num);
                modeCamera.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 + num);
            }
        });
        set.playTogether(mo1, mo2, vo);
        set.setDuration(300);
        set.start();
    }

    /**
     * 回调结果，用于显示拍照结果
     */
    private void doConfirmResult(final Bitmap bitmap, final float rotation) {
        // The bitmap is shown at once, then written as a full-quality JPEG to outputFile on
        // CameraThreadPool; only after the write does the result layout start recognition.
        mResImageView.setImageBitmap(bitmap);

        CameraThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();

                    //通知界面上更新图片
                    showOcrResultLayout();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void updateFlashMode() {

        // The icon shows flash mode 1 as on and every other value as off.
        if (cameraView.getCameraControl().getFlashMode() == 1) {
            lightButton.setImageResource(R.mipmap.light_opening);
        } else {
            lightButton.setImageResource(R.mipmap.light_closing);
        }
    }

    // OCR 回调
    ImageUtil.CompressionCallback mCompressionCallback = new ImageUtil.CompressionCallback() {
        // Second step of photo mode: after ImageUtil compresses the image, the first language slot
        // is mapped to a code for the OCR request, the call time is stored and the preview is
        // swapped for the compressed file.
        @Override
        public void onResult(File compressFile) {
            String language = mLanguageSwitchBarOcr.getLanguages()[0];
            String languageString = RecognizeServiceUtil.getLanguageCode(language);
            mCallOcrTime = System.currentTimeMillis();
            ImageUtil.callOCRRceGeneral(getApplicationContext(), compressFile, mOcrCallback, languageString);
            BehaviourLogUtils.sendBehaviourLog(CameraTranslationActivity.this, "-photo-translation-call-ocr-service",
                    BehaviourLogUtils.getValueMap().putValue("keyName", "拍照翻译-用户调用了百度OCR服务")
                            .putValue("recognize-language",language));
            mResImageView.setImageBitmap(BitmapFactory.decodeFile(compressFile.toString()));
        }
    };

    ImageUtil.OcrCallback mOcrCallback = new ImageUtil.OcrCallback() {
        // Last step of photo mode: parses the JSON reply into ResultObject and draws the word
        // boxes on the mask; a parse failure or an empty result returns to the camera layout.
        @Override
        public void onResult(String result, int width, int height) {
            Log.d(TAG, "onResult: " + result);
            long time = System.currentTimeMillis();
            // The mask is given the recognised image's width and height before its boxes are set.
            mMaskView.setBitMapInfo(width, height);
            try {
                mResultObject = ETMan.getMananger().getGson().fromJson(result, ResultObject.class);
            } catch (Exception e) {
                Log.d(TAG, "onResult: " + result);
                ToastUtils.show("网络不佳或服务器错误，再试一次吧");
                // Nulling the result skips the display block below, so a failed parse only shows
                // the toast and the camera layout.
                mResultObject = null;
                mDialogLoading.dismiss();
                showCameraLayout();
                e.printStackTrace();
            }
            if (mResultObject != null) {
                Log.d(TAG, "initService: " + mResultObject.getWords_result_num());
                List<ResultObject.WordsResultBean> list = mResultObject.getWords_result();
                mMaskView.setRects(list);
                mMaskView.setVisibility(View.VISIBLE);
                mDialogLoading.dismiss();
                // Elapsed seconds for the log, e.g. a call started at 10,000 ms and answered at
                // 12,340 ms logs "2.34s".
                float usetime = (time - mCallOcrTime) / 1000f;
                BehaviourLogUtils.sendBehaviourLog(CameraTranslationActivity.this, "-ocr-call-use-time",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "统计了单次调用OCR的时间")
                                .putValue("use_time", String.format("%.2fs", usetime)));

                // With zero words found the mask stays empty and the user goes back to the camera
                // after the dialog was dismissed above.
                if (mResultObject.getWords_result_num() < 1) {
                    ToastUtils.showCustomizeToast("未识别到文字！请重试");
                    showCameraLayout();
                }
            }
        }
    };

    public void showWordDialog(final String word, final Rect rect) {
        // The popup helper is built first so both lookup paths share it; its dismiss listener
        // clears the mask's querying flag, which lets another box be tapped.
        PopupWindowUtils popupWindowUtils = new PopupWindowUtils(mMaskView, this, rect, new PopupWindowUtils.onPopupWindowDismissListener() {
            @Override
            public void onDismiss() {
                mMaskView.setQuerying(false);
            }
        });
        if (getQueryMethod()) {
            getMeanToOnlineDict(popupWindowUtils, word, rect);
        } else {
            getMeanToOnlineTranslation(popupWindowUtils, word, rect);
        }
    }

    /***
     * 获取翻译方法
     */
    boolean getQueryMethod() {
        boolean isSupport = false;
        boolean startLanguageIsSupport = false, endLanguageIsSupport = false;
        for (String aLanguage : dictSupportLanguage) {
            if (TextUtils.equals(aLanguage, mLanguageSwitchBarOcr.getLanguages()[0])) {
                startLanguageIsSupport = true;
            }
            if (TextUtils.equals(aLanguage, mLanguageSwitchBarOcr.getLanguages()[1])) {
                endLanguageIsSupport = true;
            }
        }
        if (endLanguageIsSupport && startLanguageIsSupport) {
            isSupport = true;
        }
        return isSupport;
    }

    /**
     * A dictionary reply that is not an OcrDictQueryWordBean, or has no meanings, falls through to
     * online translation with the same popup, so the loading dialog stays up until that second
     * call ends; only onFail ends the chain with a toast.
     */
    private void getMeanToOnlineDict(final PopupWindowUtils popupWindowUtils, final String word, final Rect rect) {
        RequestDataMan.getRequestDataMan().getOnlineDictResult(word, mLanguageSwitchBarOcr.getLanguages()[0], mLanguageSwitchBarOcr.getLanguages()[1], new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object o, Object o1) {
                if (o1 instanceof OcrDictQueryWordBean) {
                    OcrDictQueryWordBean bean = (OcrDictQueryWordBean) o1;
                    if (bean.getMeaningList() != null && bean.getMeaningList().size() > 0) {
                        mDialogLoading.dismiss();
                        popupWindowUtils.show(bean, rect);
                    } else {
                        getMeanToOnlineTranslation(popupWindowUtils, word, rect);
                    }
                } else {
                    getMeanToOnlineTranslation(popupWindowUtils, word, rect);
                }
            }

            @Override
            public void onFail(Object o, String msg) {
                Log.d(TAG, "onFail: input:" + o + "--->msg:" + msg);
                mDialogLoading.dismiss();
                mMaskView.setQuerying(false);
                ToastUtils.showCustomizeToast("查询不到该单词！");
            }
        });
    }

    private void getMeanToOnlineTranslation(final PopupWindowUtils popupWindowUtils, final String word, final Rect rect) {
        RequestDataMan.getRequestDataMan().getTranslationResult(word, mLanguageSwitchBarOcr.getLanguages()[0], mLanguageSwitchBarOcr.getLanguages()[1], new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object o, Object o1) {
                // The translation reply is taken as a plain string and wrapped as the single
                // meaning of a new OcrDictQueryWordBean, so the popup shows both lookup paths in
                // the same form.
                String meanString = (String) o1;
                OcrDictQueryWordBean mWordBean = new OcrDictQueryWordBean();
                mWordBean.setWord(word);
                List<String> mMeans = new ArrayList<String>();
                mMeans.add(meanString);
                List<OcrDictQueryWordBean.MeaningListBean> mMeaningListBeans = new ArrayList<OcrDictQueryWordBean.MeaningListBean>();
                OcrDictQueryWordBean.MeaningListBean bean = new OcrDictQueryWordBean.MeaningListBean();
                bean.setMeans(mMeans);
                mMeaningListBeans.add(bean);
                mWordBean.setMeaningList(mMeaningListBeans);
                mDialogLoading.dismiss();
                popupWindowUtils.show(mWordBean, rect);
            }

            @Override
            public void onFail(Object o, String msg) {
                Log.d(TAG, "onFail: input:" + o + "--->msg:" + msg);
                mDialogLoading.dismiss();
                mMaskView.setQuerying(false);
                ToastUtils.showCustomizeToast("查询不到该单词！");
            }
        });
    }

    /**
     * Focus-mode loop: each pass captures a frame with no output file, crops and greys it and runs
     * toBaseOcr on a background thread, and toBaseOcr calls back here while the button is held.
     */
    private void startTakeWord() {
        if (ocring) return;

        ocring = true;
        cameraView.takePicture(null, new CameraView.OnTakePictureCallback() {
            @Override
            public void onPictureTaken(Bitmap bitmap, float oritation) {
                ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                    @Override
                    public void background() {
                        Bitmap bgBitmap = bitmap;
                        // The crop starts at the frame's top-left and spans the display width by
                        // half the display height, e.g. 1080 by 1170 on a 1080x2340 display; the
                        // sight point x, y is tested against boxes in this cropped band.
                        Bitmap shotBitmap = Bitmap.createBitmap(bgBitmap, 0, 0,
                                DensityUtil.getDisplayWidth(CameraTranslationActivity.this),
                                DensityUtil.getDisplayHeight(CameraTranslationActivity.this) / 2);
                        // The greyed copy is what Tesseract reads, both for word boxes and for
                        // each word crop.
                        shotBitmap = convertGray(shotBitmap);
                        toBaseOcr(shotBitmap);
                    }
                });
            }
        });
    }

    /**
     * Draws the bitmap through a zero-saturation colour matrix onto a new ARGB_8888 bitmap of the
     * same size and returns that new bitmap; the input bitmap is not drawn on.
     */
    public Bitmap convertGray(Bitmap bmp) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        Paint paint = new Paint();
        paint.setColorFilter(f);
        //新建位图
        Bitmap mbitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        //新建一个画布，指定画布上有画笔和位图
        Canvas canvas = new Canvas(mbitmap);
        canvas.drawBitmap(bmp, 0, 0, paint);

        return mbitmap;
    }

    /**
     * Synchronized on the activity, the same lock doClear takes, so the engine cannot be ended
     * during a pass. The first box containing the sight point is cropped and read again by ocrRect
     * to get its text.
     */
    private synchronized void toBaseOcr(Bitmap shotBitmap) {
        try {
            baseApi.setImage(shotBitmap);
            Pixa words = baseApi.getWords();
            boolean matched = false;
            for (int i = 0; i < words.size(); i++) {
                Rect rect = words.getBoxRect(i);
                // A box covering the whole image, e.g. 0,0 to 1080,1170 on the crop above, is
                // skipped since it spans the frame rather than one word.
                if (rect.left == 0 && rect.top == 0 && rect.right == shotBitmap.getWidth() && rect.bottom == shotBitmap.getHeight()) {
                    continue;
                }
                // Bounds are inclusive on every side, so a sight point lying on a box edge still
                // matches.
                if (rect.left <= x && rect.right >= x && rect.top <= y && rect.bottom >= y) {
                    // ocrRect sets a new image on the same engine; the boxes were already taken
                    // into words, so reading them is not affected.
                    String word = deletePunctuation(ocrRect(rect, shotBitmap)).trim();
                    if (!TextUtils.isEmpty(word)) {
                        matched = true;
                        // The popup is shown on the UI thread, and isStarting is checked again
                        // there because the button may have been released while recognition ran.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isStarting) {
                                    // The popup is anchored at the box's horizontal centre and
                                    // bottom edge, e.g. a box from 100 to 300 with bottom 500
                                    // gives (200, 500).
                                    query(word, new Point((rect.left + rect.right) / 2, rect.bottom));
                                }
                            }
                        });
                    }
                    // 只识别准星所在的第一个单词框
                    break;
                }
            }
            // Frees the Pixa holding the word boxes once the loop is done with them.
            words.recycle();
            // With no word under the sight a hint is shown, throttled to one per 2000 ms by
            // showToast.
            if (!matched && isStarting) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("对准单词再试试", 0xff009ae6, 2000);
                    }
                });
            }
        } catch (Exception e) {
            // 识别失败时在 finally 中继续取词
        } finally {
            // While the button is still held ocring is cleared and the next pass posted to the
            // main thread; after release only the flag is cleared, which ends the loop.
            if (isStarting) {
                ocring = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startTakeWord();
                    }
                });
            } else {
                ocring = false;
            }
        }
    }

    private void toBaiduOcr(Bitmap shotBitmap) {
        try {
            FileOutputStream fos = new FileOutputStream(outputFile);
            shotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            ImageUtil.callOCRRceGeneral(getApplicationContext(), outputFile, new ImageUtil.OcrCallback() {
                @Override
                public void onResult(String result, int width, int height) {
                    try {
                        ResultObject results = ETMan.getMananger().getGson().fromJson(result, ResultObject.class);
                        for (ResultObject.WordsResultBean wordsRes : results.getWords_result()) {
                            wordsRes.createWordBeans();
                            for (ResultObject.WordsResultBean.WordBean w : wordsRes.getWordBeansList()) {
                                final Rect rect = w.getWordRect();
                                if (rect.left <= x && rect.right >= x && rect.top <= y && rect.bottom >= y) {
                                    final String word = deletePunctuation(ocrRect(rect, shotBitmap));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isStarting) {
                                                query(word, new Point((rect.left + rect.right) / 2, rect.bottom));
                                            }
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (isStarting) {
                            ocring = false;
                            startTakeWord();
                        } else {
                            ocring = false;
                        }
                    }
                }
            }, "ENG");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String ocrRect(Rect rect, Bitmap bgBitmap) {
        // Returns an empty string when there is no usable bitmap or no engine.
        if (bgBitmap == null || bgBitmap.isRecycled() || baseApi == null) {
            return "";
        }
        // Pads the box by 10 px on each side, clamped to the bitmap, e.g. box 100,50 to 180,80
        // gives a crop at 90,40 sized 100 by 50; a box from 1070 to 1080 in a 1080-wide image
        // starts at 1060 and its width is min(30, 20) = 20.
        int cropLeft = Math.max(rect.left - 10, 0);
        int cropTop = Math.max(rect.top - 10, 0);
        int rectRight = Math.min(rect.right - rect.left + 20, bgBitmap.getWidth() - cropLeft);
        int rectBottom = Math.min(rect.bottom - rect.top + 20, bgBitmap.getHeight() - cropTop);
        Bitmap wordBitmap = Bitmap.createBitmap(bgBitmap, cropLeft, cropTop, rectRight, rectBottom);
        baseApi.setImage(wordBitmap);
        return baseApi.getUTF8Text();
    }

    private String deletePunctuation(String str) {
        // Trims whitespace, then strips characters of the listed set from both ends while keeping
        // inner ones, e.g. "(don't)," becomes "don't" and "--" becomes empty.
        StringBuilder sb = new StringBuilder(str.trim());
        String punctuation = ".?!,:;-_=+\\/()[]{}\"";
        while (sb.length() != 0 && punctuation.contains(String.valueOf(sb.charAt(0)))) {
            sb.deleteCharAt(0);
        }
        while (sb.length() != 0 && punctuation.contains(String.valueOf(sb.charAt(sb.length() - 1)))) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    private void query(String word, Point point) {
        // The same word as the last query is skipped, so the popup is not rebuilt on every frame
        // while the sight stays on it. Each new press clears this.word, so a press looks the word
        // up again after its popup was closed or its lookup failed.
        if (word.equals(this.word)) return;
        this.word = word;
        // Only the wordResult entry of the reply map is used; a missing entry shows nothing, and a
        // failed call shows a network toast.
        SpeakDataMan.getSpeakDataMan().query(word, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object o, Object result) {
                Map<String, Object> responseData = (Map<String, Object>) result;
                final WordQuery wq = (WordQuery) responseData.get("wordResult");
                if (wq != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWordQuery(wq, point);
                        }
                    });
                }
            }

            @Override
            public void onFail(Object o, String msg) {
                ToastUtils.show("网络连接失败");
            }
        });
    }

    private void showWordQuery(final WordQuery wordQuery, Point point) {
        // A reply arriving after release is dropped here, so a released button never opens a new
        // popup.
        if (!isStarting) return;
        if (wordQuery == null) return;

        // Only a failed pronunciation playback is reported to the user.
        final AudioMgr.SuccessListener li = new AudioMgr.SuccessListener() {
            @Override
            public void success() {

            }

            @Override
            public void playover() {

            }

            @Override
            public void fail(String s) {
                ToastUtils.show("网络连接失败");
            }
        };

        // The previous popup is dismissed first so only one word popup is up at a time.
        if (popupwindow != null) {
            popupwindow.dismissTip();
        }
        int padding = DensityUtil.dip2px(this, 16);
        // The popup is placed on the mask view at the word's bottom edge with 16 dp padding; its
        // views are filled from wordQuery, and each optional field is hidden when null or empty.
        popupwindow = new TipPopup(this, mMaskView, R.layout.word_definition_popwindow, point.y, padding, 0) {
            @Override
            protected void initView(View paramView) {
                TextView wordTv = paramView.findViewById(R.id.word_tv);
                TextView engSpellTv = paramView.findViewById(R.id.phonogram_eng_tv);
                TextView usSpellTv = paramView.findViewById(R.id.phonogram_usa_tv);
                TextView meanTv = paramView.findViewById(R.id.definition_tv);
                TextView queryDefinitionTv = paramView.findViewById(R.id.query_word_definition);
                wordTv.setText(wordQuery.getWord());
                if (wordQuery.getSpell() != null && !wordQuery.getSpell().isEmpty()) {
                    // LinkMovementMethod is what lets the ClickableSpan from getSsb receive taps,
                    // and a highlight colour of 0 removes the press tint.
                    engSpellTv.setMovementMethod(LinkMovementMethod.getInstance());
                    engSpellTv.setHighlightColor(0);
                    engSpellTv.setText(getSsb(wordQuery.getUkSpeakResourceUrl(), wordQuery.getSpell(), li));
                } else {
                    engSpellTv.setVisibility(View.GONE);
                }
                if (wordQuery.getUsSpell() != null && !wordQuery.getUsSpell().isEmpty()) {
                    usSpellTv.setMovementMethod(LinkMovementMethod.getInstance());
                    usSpellTv.setHighlightColor(0);
                    usSpellTv.setText(getSsb(wordQuery.getSpeakResourceUrl(), wordQuery.getUsSpell(), li));
                } else {
                    usSpellTv.setVisibility(View.GONE);
                }
                if (wordQuery.getMean() != null && !wordQuery.getMean().isEmpty()) {
                    meanTv.setText(wordQuery.getMean());
                } else {
                    meanTv.setVisibility(View.GONE);
                }
                queryDefinitionTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GlobalHelper.openListener.toWordDefinitionActivity(CameraTranslationActivity.this, wordQuery.getWord());
                    }
                });
            }
        };
        // Seventy percent of the display width, e.g. 756 px on a 1080-px display.
        popupwindow.setWidth((int) (DensityUtil.getDisplayWidth(this) * 0.7));

        // Nothing is shown while the activity is finishing; the size passed to show scales with
        // the word's x, e.g. a word centred at 400 px gives 50.
        if (!isFinishing()) {
            int arrowSize = point.x / 8;
            PointPopup pointPopup = new PointPopup(point.x, point.y, 0xcc1f1d1c, 0, this, popupwindow);
            pointPopup.show(arrowSize, false);
        }

    }

    private String change(String ret) {
        // Turns the first two slashes into brackets, e.g. "/test/" becomes " [test]".
        return ret.replaceFirst("/", " [").replaceFirst("/", "]");
    }

    private SpannableStringBuilder getSsb(final String url, String ret, final AudioMgr.SuccessListener li) {
        // A placeholder character "1" is appended after the phonetic text and drawn as the play
        // icon through an ImageSpan.
        SpannableStringBuilder ssb = new SpannableStringBuilder(change(ret) + " ");

        int index = ssb.length();
        ssb.append("1");
        int last = ssb.length();
        ssb.setSpan(new ImageSpan(CameraTranslationActivity.this, R.mipmap.ic_voice_play), index, last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The clickable span covers the whole text, icon included, so a tap anywhere plays url;
        // the empty updateDrawState keeps the text in its normal colour with no underline.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                AudioMgr.startPlayVoice(url, li);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }
        }, 0, last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * -------------------- 生命周期处理 -------------------------
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, which looks up its views; the camera and the OCR
        // engine start later, after onResume's permission check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bd_ocr_activity_camera);
        init();
        ETApplication.setCurrentInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the engine and the autofocus timer when the screen is destroyed.
        doClear();
    }

    private void doClear() {
        // Stops the camera's autofocus timer before the engine is ended below.
        CameraThreadPool.cancelAutoFocusTimer();
        // Ends the engine once a running recognition pass is done with it, which frees its model.
        synchronized (this) {
            if (baseApi != null) {
                baseApi.end();
                baseApi = null;
            }
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The camera angle is recomputed from the new configuration.
        setOrientation(newConfig);
    }

    /**
     * 设置屏幕方向
     */
    private void setOrientation(Configuration newConfig) {
        // Maps the configuration to a camera angle: portrait gives 0; landscape gives 90 when the
        // display rotation is 0 or 90 degrees and 270 otherwise, e.g. landscape with ROTATION_270
        // gives 270; any other configuration gives 0.
        int orientation = 0;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    orientation = 90;
                } else {
                    orientation = 270;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = 0;
                break;
            default:
                cameraView.setOrientation(0);
                break;
        }

        cameraView.setOrientation(orientation);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (!AndroidUtils.isNetworkConnected(CameraTranslationActivity.this)) {
                    ToastUtils.show("网络连接失败");
                    return;
                }
                Uri uri = data.getData();
                File file = new File(uri.toString());
                // The content Uri is turned into a file path by getRealPathFromURI before
                // decoding, and the bitmap then goes through doConfirmResult like a camera shot.
                Bitmap originalBitmap = BitmapFactory.decodeFile(getRealPathFromURI(uri));
                // A provider that gives no readable file path leaves nothing to recognise.
                if (originalBitmap == null) {
                    ToastUtils.show("图片读取失败");
                    return;
                }
                doConfirmResult(originalBitmap, 0f);
            } else {
                // A cancelled pick resumes the camera control.
                if (cameraView != null && cameraView.getCameraControl() != null) {
                    cameraView.getCameraControl().resume();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is stopped whenever the screen leaves the foreground; onResume restarts it.
        if (cameraView != null) {
            cameraView.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFirst makes the permission check run once per activity instance; later resumes only
        // restart the camera when camera and storage access are both held.
        if (isFirst) {
            isFirst = false;
            checkPermission();
        }
        if (PermissionUtils.isCameraAndStoragePermissioned(this)) {
            if (cameraView != null) {
                cameraView.start();
                showToast("平行于参考线拍摄", 0xff1f1d1c);
            }
        }
    }

    public void loginBack(View v) {
        // Back from the result layout returns to the camera; from the camera layout it closes the
        // screen.
        if (mOCRResultContainer.getVisibility() == View.VISIBLE) {
            showCameraLayout();
        } else {
            finish();
        }
    }

    private void showCameraLayout() {
        // The mask is reset and hidden so the boxes of the last image are not left over the
        // camera.
        takePictureContainer.setVisibility(View.VISIBLE);
        mOCRResultContainer.setVisibility(View.GONE);
        mMaskView.refreshData();
        mMaskView.setVisibility(View.GONE);
    }

    private void showOcrResultLayout() {
        // Runs on the UI thread because doConfirmResult calls it from a pool thread. It shows the
        // loading dialog that mOcrCallback dismisses and starts compressing the file at
        // ImageUtil's save path, continuing in mCompressionCallback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                takePictureContainer.setVisibility(View.GONE);
                mOCRResultContainer.setVisibility(View.VISIBLE);
                mDialogLoading = new DialogLoading(getApplicationContext(), mOCRResultContainer, "正在识别...");
                mDialogLoading.showShare(mOCRResultContainer, 0, 0, 0);
                mAbsolutePath = ImageUtil.FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
                ImageUtil.setCompressionBitmap(getApplicationContext(), mAbsolutePath, mCompressionCallback);

            }
        });
    }

    /**
     * Falls back to the Uri's own path when the query fails, returns no cursor, no row or no DATA
     * column. Otherwise it reads the MediaStore DATA column of the first row.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor;
        try {
            // Any Throwable from the query is treated as having no cursor, so the Uri's own path
            // is used.
            cursor = getContentResolver().query(contentUri, null, null, null, null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            cursor = null;
        }
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            String realPath = contentUri.getPath();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            // An empty cursor or a missing DATA column keeps the Uri's own path.
            if (cursor.moveToFirst() && idx >= 0) {
                realPath = cursor.getString(idx);
            }
            cursor.close();
            return realPath;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors loginBack; only the return from results to the camera consumes the key,
        // while other keys and the closing case also reach the superclass.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mOCRResultContainer.getVisibility() == View.VISIBLE) {
                showCameraLayout();
                result = true;
            } else {
                finish();
            }
        }
        if (!result) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void checkPermission() {
        // Asks for storage and camera together with an explanation; success leads to
        // succeedPermision, and a refusal or a never-ask answer goes to permissionDenied.
        if (!PermissionUtils.isCameraAndStoragePermissioned(this)) {
            PermissionUtils.checkStorageAndCameraPermission("1、存储权限：\n一键选取，高效识别本地图片。\n\n2、相机权限：\n随手拍照，识别快捷。", new PermissionUtils.OnPermissionResultCallBack() {
                @Override
                public void onSuccess() {
                    succeedPermision();
                }

                @Override
                public void onFail() {
                    permissionDenied();
                }

                @Override
                public void onNever() {
                    permissionDenied();
                }
            });
        } else {
            succeedPermision();
        }
    }

    void permissionNeverAsk() {
        if (PermissionUtils.isCameraAndStoragePermissioned(this)) {
            PermissionUtils.resetTTSdkFilePath();
            succeedPermision();
        } else {
            final TipDialog tipDialog = new TipDialog();
            tipDialog.setSwitch(false);
            tipDialog.setContent(getResources().getString(R.string.permission_tips_setting));
            tipDialog.setBtnCommitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cameraView != null && cameraView.getCameraControl() != null) {
                        cameraView.getCameraControl().setPermissionCallback(null);
                    }
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                }
            });
            tipDialog.show(getSupportFragmentManager(), "neverAsk");
        }
    }

    void permissionDenied() {
        // Checks both permissions again; if they are held after all it resets the SDK file path
        // and proceeds as on success, otherwise the screen closes.
        if (PermissionUtils.isCameraAndStoragePermissioned(this)) {
            PermissionUtils.resetTTSdkFilePath();
            succeedPermision();
        } else {
            finish();
        }
    }

    public void showPermissionTip() {
        final TipDialog tipDialog = new TipDialog();
        tipDialog.setSwitch(true);
        tipDialog.setContent(getResources().getString(R.string.permission_tips_ocr));
        tipDialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                finish();
            }
        });
        tipDialog.show(getSupportFragmentManager(), "showWarining");
    }

    public void succeedPermision() {
        // All work that needs storage or the camera starts here: the album thumbnail, the OCR
        // engine, possibly after unpacking, and the camera with refreshed permissions.
        initPhoto();
        initOcr();
        if (cameraView != null && cameraView.getCameraControl() != null) {
            cameraView.start();
            cameraView.getCameraControl().refreshPermission();
        }
    }

    private boolean isAllMustPermissioned() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Cleared on the first onResume so checkPermission runs once.
     */
    boolean isFirst = true;

    private void showToast(String text, int color) {
        // Passes a window of 0 to the throttled overload below.
        showToast(text, color, 0);
    }

    private void showToast(String text, int color, int millis) {
        // A toast is skipped when ClickUtils reports one inside the given window; otherwise it is
        // shown at the bottom with a 162 dp offset in the given background colour.
        if(ClickUtils.isFastDoubleClick(millis)) {
            return;
        }
        CustomizeToast customizeToast = new CustomizeToast(this);
        customizeToast.setText(text);
        customizeToast.setDuration(0);
        customizeToast.setBackgroundColor(color);
        customizeToast.setGravity(Gravity.BOTTOM, 0, DensityUtil.dip2px(CameraTranslationActivity.this, 162));
        customizeToast.show();
    }
}
