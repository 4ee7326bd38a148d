package com.tormevex.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务的线程池。
 */
public class TaskMgr {
    private static TaskMgr taskMgr;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized TaskMgr getTaskMgr() {
        if (taskMgr == null) {
            taskMgr = new TaskMgr();
        }
        return taskMgr;
    }

    public void executeTask2(Runnable runnable) {
        executor.execute(runnable);
    }
}
