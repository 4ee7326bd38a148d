// Stand-in for the Baidu OCR ocr_ui camera package's CameraThreadPool (kept in the app under
// com.telviria.ocr.camera): runs camera work off the main thread. The stand-in camera has no
// auto-focus timer to cancel.
package com.telviria.ocr.camera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void cancelAutoFocusTimer() {
    }
}
