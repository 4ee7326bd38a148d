/*
 * Shows a reading check-in summary as a DialogFragment. newInstance stores the article, the
 * reading seconds and the words per minute in the arguments. onCreateView reads them back, fills
 * the views through initView, and starts an asynchronous request whose result writes the total
 * check-in days into dayCountText. onStart makes the window cancelable and transparent, and sets
 * it to 75% of the screen width. The share listener must be set before the view is created,
 * because initView attaches it only once.
 */
package com.pelterio.radishdict.read;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pelterio.radishdict.DictDataMan;
import com.pelterio.radishdict.R;
import com.pelterio.radishdict.data.ClockSimpleInfo;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.user.UserDataMan;

/**
 * 阅读打卡弹出框
 */
public class ReadClockDialog extends DialogFragment {

    private ReadActicle article;
    private TextView titleView;

    private ImageView coverImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView wordCountText;
    private TextView dayCountText;
    private TextView timeText;

    private ImageView closeButton;
    private TextView shareButton;

    /**
     * Copied from the arguments in onCreateView, which the fragment framework restores on
     * recreation; shareListener is a plain field and is not restored.
     */
    private int timeSeconds;
    private int wordSpeed;
    private View.OnClickListener shareListener;
    /**
     * Computed on the first onStart and reused afterwards; 0 means not yet computed.
     */
    private int dialogWidth = 0;//屏幕宽度的75%

    //加载打卡信息，显示累计打卡天数
    private void loadClockInfo() {
        // Only logged-in users get a request; otherwise the day count keeps the layout's text.
        // Failures are ignored, and a null result or a missing view leaves the text unchanged.
        if (UserDataMan.getUserDataMan().isLogin()) {
            DictDataMan.getInstance().listClockInfo(UserDataMan.getUserDataMan().getUser().getOpenId(), new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object key, Object result) {
                    ClockSimpleInfo clockSimpleInfo = (ClockSimpleInfo) result;
                    if (clockSimpleInfo != null && dayCountText != null) {
                        dayCountText.setText(String.valueOf(clockSimpleInfo.getTotalDays()));
                    }
                }

                @Override
                public void onFail(Object key, String msg) {
                }
            });
        }
    }

    /**
     * The keys read, time and wordSpeed must match the reads in onCreateView.
     */
    static public ReadClockDialog newInstance(ReadActicle article, int timeSeconds, int wordSpeed) {
        Bundle args = new Bundle();
        args.putSerializable("read", article);
        args.putInt("time", timeSeconds);
        args.putInt("wordSpeed", wordSpeed);

        ReadClockDialog dailog = new ReadClockDialog();
        dailog.setArguments(args);
        return dailog;
    }

    private void initView(View containerView) {
        titleView = (TextView) containerView.findViewById(R.id.title);
        coverImage = (ImageView) containerView.findViewById(R.id.ig_cover);
        titleText = (TextView) containerView.findViewById(R.id.tv_title);
        subtitleText = (TextView) containerView.findViewById(R.id.tv_subtitle);
        wordCountText = (TextView) containerView.findViewById(R.id.tv_learn_word);
        timeText = (TextView) containerView.findViewById(R.id.tv_time_word);
        dayCountText = (TextView) containerView.findViewById(R.id.tv_learn_time);
        closeButton = (ImageView) containerView.findViewById(R.id.ig_close);
        shareButton = (TextView) containerView.findViewById(R.id.tv_share);

        titleView.setText("速度：" + wordSpeed + "/分钟");
        wordCountText.setText(article.getWordNum() + "");
        // Seconds become milliseconds for TimeUtil.getLeftTime; for example, 90 s is passed as
        // 90000.
        timeText.setText(TimeUtil.getLeftTime(timeSeconds * 1000));
        titleText.setText(article.getTitle());
        subtitleText.setText(article.getSubtitle());
        ImageManager.bindRoundedCornersImageCenterCrop(coverImage, article.getImgUrl(), 4);


        // Attaches the listener set before this call; a later setShareListener does not reach this
        // button.
        shareButton.setOnClickListener(shareListener);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setShareListener(View.OnClickListener shareListener) {
        this.shareListener = shareListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View containerView = inflater.inflate(R.layout.fragment_read_daka_layout, container, false);
        // Expects the arguments set by newInstance.
        article = (ReadActicle) getArguments().getSerializable("read");
        timeSeconds = getArguments().getInt("time");
        wordSpeed = getArguments().getInt("wordSpeed");
        initView(containerView);
        loadClockInfo();
        return containerView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            //透明背景，防止titleBar的空间之外有颜色出现
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            if (dialogWidth == 0) {
                // Example: a screen 1080 px wide gives a dialog 810 px wide.
                DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
                int screenWidth = metrics.widthPixels;
                dialogWidth = (int) (screenWidth * 0.75f);
            }
            dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Clears the color of the platform title divider, looked up by name. Any exception, such
        // as one from a null dialog or a missing divider view, is printed and ignored.
        try {
            Context context = dialog.getContext();
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            divider.setBackgroundColor(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // An IllegalStateException from the transaction, as when the host state is already saved,
        // is printed instead of thrown.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
