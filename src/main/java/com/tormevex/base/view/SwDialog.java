/*
 * Builds a confirm dialog entirely in code: a white vertical panel with a bold title, a subtitle
 * and a right-aligned button row, sized to four-fifths of the display width. Each button listener
 * is read at click time, so it can be set before or after show. The public setters only change
 * views that were built in the constructor. They can reorder the two buttons, hide one or both,
 * change the OK text or hand out the subtitle view.
 */
package com.tormevex.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.base.util.DensityUtil;

/**
 * 确认框：标题、副标题，下面“取消 / 确定”。点按钮先关闭对话框再调监听。
 * setSwitchPosition(true) 把确定放到左边；hideButtons 去掉按钮（如进度框，副标题可随时改）。
 */
public class SwDialog extends Dialog {

    public interface DialogListener {
        void handle();
    }

    private final TextView subtitleText;
    private final TextView okBtn;
    private final TextView cancelBtn;
    private final LinearLayout buttons;
    private DialogListener okListener;
    private DialogListener cancelListener;

    public SwDialog(Context context, String title, String msg) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = DensityUtil.dip2px(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Bottom padding is half of pad because the buttons below add their own pad/2 of vertical
        // padding.
        root.setPadding(pad, pad, pad, pad / 2);
        TextView titleText = text(context, title, 18, Color.BLACK);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleText);
        subtitleText = text(context, msg, 15, Color.DKGRAY);
        subtitleText.setPadding(0, pad / 2, 0, pad);
        root.addView(subtitleText);
        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        cancelBtn = text(context, "取消", 16, Color.GRAY);
        okBtn = text(context, "确定", 16, Color.rgb(0xF2, 0x6B, 0x3A));
        for (TextView b : new TextView[]{cancelBtn, okBtn}) {
            b.setPadding(pad, pad / 2, pad, pad / 2);
            buttons.addView(b);
        }
        root.addView(buttons);
        // The width is 4/5 of DensityUtil.getDisplayWidth, for example 864 for 1080, and the
        // height wraps the content.
        setContentView(root, new ViewGroup.LayoutParams(DensityUtil.getDisplayWidth(context) * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A transparent window background leaves only the white panel visible instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs after this dialog is gone, so it can
                // open another dialog cleanly.
                dismiss();
                if (okListener != null) okListener.handle();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) cancelListener.handle();
            }
        });
    }

    private static TextView text(Context context, String s, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    public void setOkListener(DialogListener listener) {
        this.okListener = listener;
    }

    public void setCancelListener(DialogListener listener) {
        this.cancelListener = listener;
    }

    public void setOkText(String text) {
        okBtn.setText(text);
    }

    public void setSwitchPosition(boolean okFirst) {
        buttons.removeAllViews();
        // Both buttons are re-added in the chosen order; passing false restores the constructor's
        // cancel-then-OK order.
        buttons.addView(okFirst ? okBtn : cancelBtn);
        buttons.addView(okFirst ? cancelBtn : okBtn);
    }

    public void setShowCancel(boolean show) {
        // Only cancel is hidden; OK stays at the right end of the row.
        cancelBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void hideButtons() {
        // Hides the whole row, so closing then depends on cancelling the dialog or calling dismiss
        // from code.
        buttons.setVisibility(View.GONE);
    }

    public TextView getSubtitleText() {
        return subtitleText;
    }
}
