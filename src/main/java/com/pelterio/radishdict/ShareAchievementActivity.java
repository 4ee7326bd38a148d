/*
 * Builds a shareable score card from the Comment in the launching Intent, renders the card to a
 * bitmap and writes it to external storage so that ShareDialog can send it. onCreate reads the
 * extras and, only when a comment is present, finds the views, fills them and wires the share
 * button. The first onResume then posts one capture of the card, stores the bitmap in a field and
 * passes through the storage permission check to saveImage, which sets imageFile. The share button
 * hands those two fields to ShareDialog, so it depends on the capture and the save having run. A
 * denied permission leads to one of two TipDialogs, which either retry the request or open app
 * settings; cancelling either dialog closes the screen.
 */
package com.pelterio.radishdict;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.tormevex.base.ETActivity;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.view.TipDialog;
import com.tormevex.comment.Comment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareAchievementActivity extends ETActivity {
    private Bitmap bitmap;
    private CardView cardView;
    private Comment comment;
    private File imageFile;
    private ImageView ivAvatar;
    private ImageView ivTitle;
    private LinearLayout llQQ;
    private LinearLayout llQzone;
    private LinearLayout llWx;
    private LinearLayout llWxCircle;
    private RelativeLayout login_back;
    private TextView tvCancel;
    private TextView tvDay;
    private TextView tvEnglish;
    private TextView tvExtraPart;
    private TextView tvMonth;
    private TextView tvName;
    private TextView tvScore;
    private TextView tvShareAchivement;
    private TextView tvSubtitleChn;
    private String sentence;
    /**
     * Index 0 is empty so the 1-based month string from TimeUtil can index the array directly,
     * e.g. "9" picks "Sept".
     */
    private String[] months = {"", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
    /**
     * Chosen in bindData by day of month modulo the length, so consecutive days cycle through the
     * seven backgrounds.
     */
    private Integer[] background = {Integer.valueOf(R.drawable.daily_sentence_bg1), Integer.valueOf(R.drawable.daily_sentence_bg2), Integer.valueOf(R.drawable.daily_sentence_bg3), Integer.valueOf(R.drawable.daily_sentence_bg4), Integer.valueOf(R.drawable.daily_sentence_bg5), Integer.valueOf(R.drawable.daily_sentence_bg6), Integer.valueOf(R.drawable.daily_sentence_bg7)};
    /**
     * Limits the capture and save to the first resume, so returning from settings or the share
     * dialog does not redo them.
     */
    private boolean firstResume = true;

    private void initView() {
        this.ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        this.tvName = (TextView) findViewById(R.id.tv_name);
        this.tvMonth = (TextView) findViewById(R.id.tv_month);
        this.tvDay = (TextView) findViewById(R.id.tv_day);
        this.ivTitle = (ImageView) findViewById(R.id.cl_title);
        this.tvScore = (TextView) findViewById(R.id.tv_score);
        this.tvSubtitleChn = (TextView) findViewById(R.id.tv_sentence_chn);
        this.tvEnglish = (TextView) findViewById(R.id.tv_sentence_eng);
        this.tvShareAchivement = (TextView) findViewById(R.id.tv_share_achivement);
        this.login_back = (RelativeLayout) findViewById(R.id.login_back);
        this.tvCancel = (TextView) findViewById(R.id.tv_cancel);
        this.cardView = (CardView) findViewById(R.id.cv_head);
        this.llWx = (LinearLayout) findViewById(R.id.ll_wx);
        this.llWxCircle = (LinearLayout) findViewById(R.id.ll_wx_circle);
        this.llQQ = (LinearLayout) findViewById(R.id.ll_qq);
        this.llQzone = (LinearLayout) findViewById(R.id.ll_qzone);
    }

    private void bindData() {
        // bindData needs a non-null comment and views already found; onCreate calls it only after
        // checking the comment and running initView.
        ImageManager.bindCircleImage(this.ivAvatar, this.comment.getFromImgUrl(), 1000);
        this.tvName.setText(this.comment.getFromLabel());
        // Index 1 is read as the month number and index 2 as the day of month; a non-numeric value
        // would make parseInt throw.
        String[] time = TimeUtil.getTodayStr();
        this.tvMonth.setText(this.months[Integer.parseInt(time[1])]);
        this.tvDay.setText(time[2] + "");
        this.tvEnglish.setText(this.comment.getTargetTitle());
        this.tvSubtitleChn.setText(Html.fromHtml(this.comment.getTargetSubtitle()));
        // speakTime is treated as milliseconds: 125000 becomes 125 seconds, so min is 2 and sec is
        // 5.
        int min = (int) ((this.comment.getSpeakTime() / 1000) / 60);
        int sec = (int) ((this.comment.getSpeakTime() / 1000) % 60);
        String content = "获得分数 " + this.comment.getScores() + " 分，朗读时长 " + min + " 分 " + sec + " 秒";
        // highlight every digit of the score text
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);
            sb.append(ch);
            if (Character.isDigit(ch)) {
                // Each span covers only the character just appended (length-1 to length). 33 is
                // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text later inserted at either edge does not
                // take the style. The size 40 is in pixels.
                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7700")), sb.length() - 1, sb.length(), 33);
                sb.setSpan(new AbsoluteSizeSpan(40), sb.length() - 1, sb.length(), 33);
            }
        }
        this.tvScore.setText(sb);
        Integer[] numArr = this.background;
        // For day "15", 15 % 7 = 1, which picks daily_sentence_bg2.
        int pos = Integer.parseInt(time[2]) % this.background.length;
        this.ivTitle.setImageDrawable(getResources().getDrawable(numArr[pos].intValue()));
    }

    private void bindListeners() {
        this.tvShareAchivement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bitmap and imageFile stay null until the capture posted from onResume and
                // saveImage have run; the dialog gets whatever they hold at click time.
                new ShareDialog(ShareAchievementActivity.this.mInstance, ShareAchievementActivity.this.bitmap, ShareAchievementActivity.this.imageFile, "每日一句分享评分").show();
            }
        });
    }

    /**
     * The view must already be laid out, because a width or height of zero makes
     * Bitmap.createBitmap throw; this is why onResume posts the call. Returns null only for a null
     * view.
     */
    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        // ARGB_4444 uses two bytes per pixel, half the memory of ARGB_8888, at reduced colour
        // depth.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the negative scroll offset puts the visible, scrolled content at the
        // bitmap's origin.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Used when the system will no longer show the request; confirm opens this app's details page
     * in system settings, and both buttons finish the activity.
     */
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
                intent.setData(Uri.parse("package:" + ShareAchievementActivity.this.getPackageName()));
                ShareAchievementActivity.this.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                ShareAchievementActivity.this.finish();
            }
        });
        dialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareAchievementActivity.this.finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "permission");
    }

    /**
     * Used when the system still allows asking; confirm asks again through startRequestPermission,
     * whose result comes back to onRequestPermissionsResult.
     */
    private void showDialogTipUserRequestPermission() {
        final TipDialog dialog = TipDialog.newInstance();
        dialog.setSwitch(true);
        dialog.setTitle("存储权限不可用");
        dialog.setContent("为了让您享受更好的体验，我们需获取以下权限：\n1、存储权限：一键快捷分享图片");
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareAchievementActivity.this.startRequestPermission();
            }
        });
        dialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareAchievementActivity.this.finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "permission");
    }

    private void startRequestPermission() {
        // Request code 321 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 321);
    }

    /**
     * Saves at once when storage permission is already held; otherwise saving happens only in the
     * onSuccess callback, and fail or never leave imageFile unset.
     */
    public void checkPermissions() {
        if (!PermissionUtils.isStoragePermissioned(this)) {
            String title = "1、存储权限：一键快捷分享图片";
            PermissionUtils.checkStoragePermission(title, new PermissionUtils.OnPermissionResultCallBack() {
                @Override
                public void onSuccess() {
                    ShareAchievementActivity.this.saveImage(ShareAchievementActivity.this.bitmap, "radishdict_share");
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onNever() {
                }
            });
            return;
        }
        saveImage(this.bitmap, "radishdict_share");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_achievement);
        // Without a "comment" extra no views are found, so cardView stays null and onResume skips
        // the capture.
        this.comment = (Comment) getIntent().getSerializableExtra("comment");
        this.sentence = getIntent().getStringExtra("sentence");
        if (this.comment != null) {
            initView();
            bindData();
            bindListeners();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321 && Build.VERSION.SDK_INT >= 23) {
            try {
                // A result of 0 is PackageManager.PERMISSION_GRANTED; a granted permission or an
                // empty result array needs no dialog.
                if (grantResults.length == 0 || grantResults[0] == 0) {
                    return;
                }
                // After a denial, shouldShowRequestPermissionRationale returns false once the user
                // has chosen not to be asked again, so that case goes to settings, while true
                // allows repeating the request.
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
        if (this.firstResume && this.cardView != null) {
            this.firstResume = false;
            // Posting to the card's message queue defers the capture until after the pending
            // layout pass, when the card has a size.
            this.cardView.post(new Runnable() {
                @Override
                public void run() {
                    ShareAchievementActivity shareAchievementActivity = ShareAchievementActivity.this;
                    shareAchievementActivity.bitmap = ShareAchievementActivity.captureView(shareAchievementActivity.cardView);
                    ShareAchievementActivity.this.checkPermissions();
                }
            });
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to radishdict/data/img/<imgName>.jpg under external
     * storage, replacing any earlier file of that name, and returns -1 on failure or 2 on success.
     * If mkdirs fails, opening the stream throws FileNotFoundException, which returns -1.
     */
    public int saveImage(Bitmap bitmap, String imgName) {
        if (this.bitmap == null) {
            return -1;
        }
        String base = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(base, "radishdict/data/img/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = imgName + ".jpg";
        this.imageFile = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(this.imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // The finally block closes the stream on both the success path and the failure path.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 2;
    }
}
