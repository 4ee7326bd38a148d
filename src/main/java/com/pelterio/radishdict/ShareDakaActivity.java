/*
 * Shows a review check-in card with the user's avatar and name, the three counts passed in the
 * Intent, and the first daily article's title and subtitle over a day-based background; a tap
 * saves a snapshot of the whole layout and opens a share dialog. onCreate reads the counts and
 * wires the views, and the first onResume fetches articles from the network, falling back to the
 * daily cache when offline or on failure, before bindArticle fills the card. A tap sets the saving
 * flag, shows a loading dialog, and runs capture plus JPEG write through ThreadHelper, posting
 * success or failure back with runOnUiThread. The flag rejects further taps until a write finishes
 * or fails. Denied permission results go through the same two TipDialogs that can repeat the
 * request.
 */
package com.pelterio.radishdict;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.githang.statusbar.StatusBarCompat;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.DialogLoading;
import com.tormevex.base.view.TipDialog;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class ShareDakaActivity extends ETActivity {
    private Bitmap bitmap;
    private View shareView;
    private View rootView;
    private File imageFile;
    private ImageView ivBackground;
    private ImageView ivHeader;
    private TextView tvEnglish;
    private TextView tvSubtitleChn;
    private TextView tvUserName;
    private TextView tvReviewCount;
    private TextView tvGrasedCount;
    private TextView tvDakaCount;
    private DialogLoading loadingDialog;
    private int reviewCount = 0;
    private int graspCount = 0;
    private int dakaCount = 0;
    /**
     * Set by a tap and cleared after a successful write or in onSaveFailed; while it is true, taps
     * only show a toast.
     */
    private boolean saving = false;
    private boolean firstResume = true;
    /**
     * Indexed in bindArticle by day of month modulo 7.
     */
    private int[] backgroundIds = {R.drawable.daily_sentence_bg1, R.drawable.daily_sentence_bg2, R.drawable.daily_sentence_bg3, R.drawable.daily_sentence_bg4, R.drawable.daily_sentence_bg5, R.drawable.daily_sentence_bg6, R.drawable.daily_sentence_bg7};

    /**
     * Called on every resume from onResume.
     */
    private void checkPermissions() {
        String title = "1、存储权限：一键快捷分享图片";
        PermissionUtils.checkStoragePermission(title, new PermissionUtils.OnPermissionResultCallBack() {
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

    private void initListener() {
        this.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShareDakaActivity.this.saving) {
                    ToastUtils.show("正在保存图片，请稍后");
                    return;
                }
                ShareDakaActivity.this.saving = true;
                // The loading dialog is dismissed either by the success runnable in saveImage or
                // by onSaveFailed.
                ShareDakaActivity.this.loadingDialog.showShare(ShareDakaActivity.this.shareView, 0, 0, 0);
                ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                    @Override
                    public void background() {
                        // The bitmap field is set before saveImage runs so that onSaveSuccess can
                        // pass the same bitmap to ShareDialog.
                        ShareDakaActivity.this.bitmap = ShareDakaActivity.this.captureRootView();
                        ShareDakaActivity.this.saveImage(ShareDakaActivity.this.bitmap);
                    }
                });
            }
        });
    }

    private void initView() {
        this.shareView = findViewById(R.id.to_share);
        this.rootView = findViewById(R.id.root_view);
        this.tvUserName = (TextView) findViewById(R.id.user_name);
        this.ivHeader = (ImageView) findViewById(R.id.iv_header);
        this.tvReviewCount = (TextView) findViewById(R.id.cur_review_count);
        this.tvGrasedCount = (TextView) findViewById(R.id.total_grasp_count);
        this.tvDakaCount = (TextView) findViewById(R.id.total_daka_count);
        this.tvEnglish = (TextView) findViewById(R.id.english);
        this.tvSubtitleChn = (TextView) findViewById(R.id.chinese);
        this.ivBackground = (ImageView) findViewById(R.id.background);
        // Created here, before initListener in onCreate, so it exists whenever the share view's
        // click handler calls it.
        this.loadingDialog = new DialogLoading(this, this.shareView, "保存中...");
    }

    private void loadOldData() {
        // Reads articles cached by an earlier fetch and shows only the first; a null or empty list
        // leaves the views as the layout defines them.
        List<TataActicle> lines = DictDataMan.getInstance().loadDailyCache();
        if (lines == null || lines.isEmpty()) {
            return;
        }
        bindArticle(lines.get(0));
    }

    private void showDialogTipUserGoToAppSettting() {
        final TipDialog dialog = TipDialog.newInstance();
        dialog.setSwitch(true);
        dialog.setTitle("存储权限不可用");
        dialog.setContent("为了让您享受更好的体验，请到设置界面开启权限");
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + ShareDakaActivity.this.getPackageName()));
                ShareDakaActivity.this.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                ShareDakaActivity.this.finish();
            }
        });
        dialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareDakaActivity.this.finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "permission");
    }

    private void showDialogTipUserRequestPermission() {
        final TipDialog dialog = TipDialog.newInstance();
        dialog.setSwitch(true);
        dialog.setTitle("存储权限不可用");
        dialog.setContent("为了让您享受更好的体验，我们需获取以下权限：\n1、存储权限：一键快捷分享图片");
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareDakaActivity.this.startRequestPermission();
            }
        });
        dialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareDakaActivity.this.finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "permission");
    }

    private void startRequestPermission() {
        // Two permissions share request code 321; onRequestPermissionsResult inspects only the
        // first result.
        ActivityCompat.requestPermissions(this,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_AUDIO"}, 321);
    }

    /**
     * Snapshots the whole root layout at its current size, undoing its scroll so the visible
     * content starts at the bitmap's origin; ARGB_4444 halves memory compared with ARGB_8888.
     */
    private Bitmap captureRootView() {
        int width = this.rootView.getWidth();
        int height = this.rootView.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-this.rootView.getScrollX(), -this.rootView.getScrollY());
        this.rootView.draw(canvas);
        return bitmap;
    }

    private void fetchData() {
        if (!AndroidUtils.isNetworkConnected(this)) {
            loadOldData();
            ToastUtils.show("网络连接失败");
        } else {
            // On failure, and only if the activity is not finishing, falls back to the cache; on
            // completion, binds the first item only when the value is a non-empty List.
            DictDataMan.getInstance().listDailyArticles(0, 7, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object sender, String error) {
                    if (ShareDakaActivity.this.isFinishing()) {
                        return;
                    }
                    ShareDakaActivity.this.loadOldData();
                }

                @Override
                public void onComplete(Object sender, Object value) {
                    if (value instanceof List) {
                        List list = (List) value;
                        if (!list.isEmpty()) {
                            ShareDakaActivity.this.bindArticle((TataActicle) list.get(0));
                        }
                    }
                }
            });
        }
    }

    private void bindArticle(TataActicle article) {
        User user = UserDataMan.getUserDataMan().getUser();
        // Without a logged-in user the screen closes before anything is bound.
        if (user == null) {
            finish();
            return;
        }
        // text after the last '.' of the subtitle
        String content = article.getSubtitle().substring(article.getSubtitle().lastIndexOf(46) + 1);
        Calendar c = Calendar.getInstance();
        ImageManager.bindCircleImageCenterCrop(this.ivHeader, user.getHeadImgUrl());
        this.tvUserName.setText(user.getNickname());
        this.tvReviewCount.setText(this.reviewCount + "");
        this.tvGrasedCount.setText(this.graspCount + "");
        this.tvDakaCount.setText(this.dakaCount + "");
        this.tvEnglish.setText(article.getTitle());
        // content holds the subtitle after its last '.', and only the part before the first
        // "<br/>" is shown: "1. 你好<br/>note" gives " 你好". With no '.', lastIndexOf returns -1 and
        // the whole subtitle is kept.
        this.tvSubtitleChn.setText(Html.fromHtml(content.split("<br/>")[0]));
        // Field 5 is Calendar.DAY_OF_MONTH on the device clock; on the 15th, 15 % 7 = 1 picks
        // daily_sentence_bg2.
        this.ivBackground.setImageResource(this.backgroundIds[c.get(5) % this.backgroundIds.length]);
    }

    /**
     * Runs on the UI thread; clearing the flag lets the user tap again to retry.
     */
    private void onSaveFailed() {
        this.saving = false;
        this.loadingDialog.dismiss();
        ToastUtils.show("分享图片保存失败");
    }

    /**
     * Runs on ThreadHelper's background thread, so every UI effect goes through runOnUiThread. It
     * writes the fixed name radishdict_daka_img.jpg, replacing the previous snapshot each time.
     * Any exception, including the one from opening the stream when the directory could not be
     * made, ends in onSaveFailed.
     */
    private void saveImage(Bitmap bitmap) {
        if (bitmap == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareDakaActivity.this.onSaveFailed();
                }
            });
            return;
        }
        String base = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(base, "radishdict/data/img/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String imgName = "radishdict_daka_img";
        String fileName = imgName + ".jpg";
        this.imageFile = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(this.imageFile);
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            bitmap.compress(compressFormat, 100, fos);
            fos.flush();
            // The flag is cleared on the worker thread before success is posted to the UI thread.
            this.saving = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loading dialog is dismissed here because onSaveSuccess does not dismiss
                    // it.
                    ShareDakaActivity.this.loadingDialog.dismiss();
                    ShareDakaActivity.this.onSaveSuccess();
                }
            });
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareDakaActivity.this.onSaveFailed();
                }
            });
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * bitmap and imageFile were set by the tap handler and by saveImage before this runnable was
     * posted.
     */
    private void onSaveSuccess() {
        new ShareDialog(this, this.bitmap, this.imageFile, "复习单词打卡").show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTransparent(this);
        StatusBarCompat.setDarkMode(this);
        setContentView(R.layout.fragment_share_daka_layout);
        Intent intent = getIntent();
        // Missing extras leave each count at 0, and bindArticle shows them as "0".
        if (intent != null) {
            this.reviewCount = intent.getIntExtra("reviewCount", 0);
            this.graspCount = intent.getIntExtra("graspCount", 0);
            this.dakaCount = intent.getIntExtra("dakaCount", 0);
        }
        // Article data is not loaded here; the first onResume starts it with fetchData.
        initView();
        initListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321 && Build.VERSION.SDK_INT >= 23) {
            try {
                // A result of 0 is PackageManager.PERMISSION_GRANTED, so a granted permission or
                // an empty result array needs no dialog.
                if (grantResults.length == 0 || grantResults[0] == 0) {
                    return;
                }
                // false after a denial means the user chose not to be asked again, so they are
                // sent to settings; true lets the request be repeated.
                boolean isReject = shouldShowRequestPermissionRationale(permissions[0]);
                if (!isReject) {
                    showDialogTipUserGoToAppSettting();
                } else {
                    showDialogTipUserRequestPermission();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Articles are fetched only on the first resume, so returning from settings keeps the
        // bound card; the permission check below still runs every time.
        if (this.firstResume) {
            this.firstResume = false;
            fetchData();
        }
        checkPermissions();
    }
}
