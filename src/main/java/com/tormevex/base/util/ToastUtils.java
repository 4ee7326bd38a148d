package com.tormevex.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tormevex.base.ETApplication;

/**
 * 提示文字。可在任何线程调用：不在主线程时转到主线程显示。
 */
public class ToastUtils {

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static void show(String msg) {
        show(ETApplication.getInstance(), msg);
    }

    public static void show(final Context context, final String msg) {
        onMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 长一些的提示
    public static void showTip(final Context context, final String msg) {
        onMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    // 圆角样式的提示
    public static void showCustomizeToast(final String msg) {
        onMain(new Runnable() {
            @Override
            public void run() {
                CustomizeToast toast = new CustomizeToast(ETApplication.getInstance());
                toast.setText(msg);
                toast.show();
            }
        });
    }
}
