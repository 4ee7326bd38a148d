/*
 * A long-duration Toast whose view is a custom layout with one text view, exposed for setting text
 * and a pill-shaped background colour. The layout is inflated from the application context
 * returned by StatApplication, not from the context passed in.
 */
package com.tormevex.base.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;

import com.tormevex.base.R;
import com.tormevex.stat.StatApplication;

public class CustomizeToast extends Toast {

    private TextView content;


    public CustomizeToast(Context context) {
        super(context);
        View toastView = LayoutInflater
                .from(StatApplication.getApplicationContext())
                .inflate(R.layout.customize_toast_layout, null);
        content = toastView.findViewById(R.id.show_tv);
        this.setView(toastView);
        this.setDuration(Toast.LENGTH_LONG);
    }

    private GradientDrawable makeBackground(int color) {
        GradientDrawable layout = new GradientDrawable();
        layout.setShape(GradientDrawable.RECTANGLE);
        // A radius far beyond the toast's height makes the ends fully round for any text length.
        layout.setCornerRadius(1000);
        layout.setColor(color);
        return layout;
    }

    public TextView getTextView() {
        return content;
    }


    public void setBackgroundColor(@ColorInt int color) {
        content.setBackground(makeBackground(color));
    }

    public void setText(String text) {
        content.setText(text);
    }

}
