/*
 * Builds a DialogFragment's content in code from protected fields that setters or subclasses fill
 * before show. The content is an optional image, an optional centred title, the content text and a
 * row of one or two equal-width buttons. onCreateView reads those fields once to build the views.
 * onStart then fixes the window at 80% of screen width, transparent around the rounded white
 * panel, with outside touches not closing it. A show called after state is saved is caught and
 * dropped.
 */
package com.tormevex.base.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tormevex.base.util.DensityUtil;

/**
 * 提示框：可选的图片、标题、内容，下面是“取消 / 确定”两个按钮（setSwitch(false) 时只有确定）。
 * 所有设置要在 show 之前做；没有设监听的按钮只关闭对话框。
 * 设置只存在字段里，系统重建的对话框已经丢了它们，所以一重建就关闭。
 */
public class TipDialog extends DialogFragment {
    protected String title = "提示";
    protected String content;
    protected String commitText = "确定";
    protected String cancelText = "取消";
    protected boolean isSwitch = true;
    protected boolean showTitle = true;
    /**
     * 0 means no image; any other value is used as a drawable resource id.
     */
    protected int imageResId;
    protected View.OnClickListener btnCommitListener;
    protected View.OnClickListener btnCancelListener;

    public static TipDialog newInstance() {
        TipDialog fragment = new TipDialog();
        // The bundle stays empty; every setting lives only in the fields.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requested while the view is being built, before it is placed in the dialog, so the
        // window shows no title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = DensityUtil.dip2px(getContext(), 20);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // The corner radius is half the padding, 10dp when pad is 20dp; onStart makes the window
        // background transparent so the rounded corners show.
        bg.setCornerRadius(pad / 2f);
        root.setBackground(bg);
        if (imageResId != 0) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(imageResId);
            image.setAdjustViewBounds(true);
            root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (showTitle) {
            TextView titleView = text(title, 18, Color.BLACK);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, pad / 2, 0, pad / 2);
            root.addView(titleView);
        }
        // content may be null, which leaves the text view empty.
        TextView contentView = text(content, 15, Color.DKGRAY);
        contentView.setPadding(0, 0, 0, pad);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(getContext());
        // With isSwitch false, only the commit button is added, and its weight gives it the full
        // row width.
        if (isSwitch) {
            buttons.addView(button(cancelText, Color.GRAY, btnCancelListener), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        buttons.addView(button(commitText, Color.rgb(0xF2, 0x6B, 0x3A), btnCommitListener), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        return root;
    }

    private TextView text(String s, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(s);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private TextView button(String s, int color, final View.OnClickListener listener) {
        TextView view = text(s, 16, color);
        view.setGravity(Gravity.CENTER);
        int pad = DensityUtil.dip2px(getContext(), 12);
        view.setPadding(0, pad, 0, pad);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A supplied listener replaces the dismiss, so that listener must dismiss the
                // dialog itself if the dialog should close.
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and the window setup is
        // then skipped.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The width is 80% of the screen, for example 864px on a 1080px screen; the dialog's
            // window exists by onStart.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setBtnCommitContent(String commitText) {
        this.commitText = commitText;
    }

    /**
     * Only stored; it takes effect when onCreateView next builds the views.
     */
    public void isShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    // true：取消和确定两个按钮；false：只有确定
    public void setSwitch(boolean isSwitch) {
        this.isSwitch = isSwitch;
    }

    public void setBtnCommitListener(View.OnClickListener listener) {
        this.btnCommitListener = listener;
    }

    public void setBtnCancelListener(View.OnClickListener listener) {
        this.btnCancelListener = listener;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // 页面状态已保存时不能再显示，这次就不显示
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            // The caller is not told: the exception is printed and show returns normally.
            e.printStackTrace();
        }
    }
}
