// Stand-in for com.youdao.ysdk.YSDK (Youdao YSDK audio kit): the folder the kit keeps its files in,
// here the app's own files folder.
package com.youdao.ysdk;

import android.app.ActivityThread;

import java.io.File;

public class YSDK {
    public static File getDir() {
        return new File(ActivityThread.currentApplication().getFilesDir(), "ysdk");
    }
}
