package com.tormevex.base.util;

import android.os.AsyncTask;

public class AsyncTasks {

    /**
     * 在线程池上并行执行（AsyncTask.execute 默认是串行的）。
     */
    @SafeVarargs
    public static <P> void safeExecuteOnExecutor(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
