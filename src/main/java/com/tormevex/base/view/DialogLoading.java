/*
 * Wraps a full-screen, focusable popup showing a loading layout with an optional message. A null
 * or empty message keeps whatever text the layout defines. showShare places it at absolute
 * coordinates, and dismiss and isShowing delegate to the popup.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.base.NewsPopupWindow;
import com.tormevex.base.R;

public class DialogLoading {

    private NewsPopupWindow popupWindow;
    // 显示的文字
    private String tipsText = "";

    private Context context;

    public DialogLoading(Context context, View pageView, String text) {
        this.context = context;
        tipsText = text;
        initView();
    }

    private void initView() {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView tvTips = (TextView) layout.findViewById(R.id.tv_tips);
        if (!TextUtils.isEmpty(tipsText)) tvTips.setText(tipsText);

        // Match-parent in both directions makes the popup cover the whole screen area around its
        // content.
        popupWindow = new NewsPopupWindow( layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.default_dialog_show);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Gravity.NO_GRAVITY makes x and y absolute window coordinates; update reapplies the focus and
     * touch flags to the already-shown popup.
     */
    public void showShare(View view, int x, int y, int paddingTopDp) {
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                x, y);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();
    }
}
