package com.tormevex.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {

    /**
     * 确认框：ok 按钮关闭对话框并调用 okListener（View 参数为 null），cancel 按钮只关闭。
     */
    public static void showConfirmNormalDia(String title, String msg, String ok, String cancel, Context context, final View.OnClickListener okListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(ok, onOk(okListener))
                .setNegativeButton(cancel, null)
                .show();
    }

    /**
     * 必须确认的对话框：只有 ok 按钮，返回键和点外面都关不掉。
     */
    public static void showMustConfirmNormalDia(String title, String msg, String ok, Context context, final View.OnClickListener okListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(ok, onOk(okListener))
                .setCancelable(false)
                .show();
    }

    private static DialogInterface.OnClickListener onOk(final View.OnClickListener okListener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (okListener != null) okListener.onClick(null);
            }
        };
    }
}
