/*
 * Hands work to TaskMgr.executeTask2 and, in the listener form, delivers the result through a
 * given Handler after an optional delay.
 */
package com.tormevex.base.http;

import android.os.Handler;

import com.tormevex.base.TaskMgr;

/**
 * 一个后台跑，然后才能在主线程回来结果的处理人
 */

public class ThreadHelper {
    public static void run(final BackThreadListener listener) {

        // Any exception from background is caught and printed, so it does not escape the task.
        TaskMgr.getTaskMgr().executeTask2(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.background();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public static void run(final ThreadListener listener, final Handler handler) {
        run(listener, handler, 0);
    }

    /**
     * getInput runs inside the task, and its exceptions are not caught here. A null input ends
     * there, and onResult is never called. Otherwise onResult runs on the handler's thread after
     * delay milliseconds.
     */
    public static void run(final ThreadListener listener, final Handler handler, final long delay) {
        TaskMgr.getTaskMgr().executeTask2(new Runnable() {
            @Override
            public void run() {

                final Object object = listener.getInput();
                if (object == null)
                    return;

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listener.onResult(object);
                    }

                }, delay);
            }
        });
    }

    public interface BackThreadListener {
        void background();
    }

    public interface ThreadListener {
        Object getInput();

        void onResult(Object object);
    }
}
