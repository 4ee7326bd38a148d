/*
 * Copies a single asset, or every entry of an asset directory, into a target folder by splitting
 * each file into threadCount byte ranges and writing them in parallel. copyFile schedules one
 * CopyRunnable per range on a static pool shared by all instances, and each runnable writes its
 * range at the matching offset of the target through a RandomAccessFile. threadSurviveCount holds
 * the number of ranges still outstanding: every runnable decrements it and posts a message to
 * CopyHandler, which calls the listener when the count reads zero. Set the name format and
 * listener before startCopy. Construct the object on a thread with a Looper, since the handler
 * binds to it.
 */
package com.tormevex.base.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 拷贝assets文件，使用多线程，提高拷贝速度
 */

public class CopyAssetsFile {
  private static final int MSG_COPY_OK = 0;
  //文件类型
  public static final int TYPE_DIR = 0;
  public static final int TYPE_FILE = 1;
  private static final String TAG = "CopyAssetsFile";
  /**
   * Five core threads with an unbounded queue, so the maximum size is never reached. At most five
   * ranges run at once, across all instances, and the rest wait in the queue.
   */
  private static ThreadPoolExecutor mPoolExecutor = new ThreadPoolExecutor(
      5, Integer.MAX_VALUE, 0, TimeUnit.SECONDS,
      new LinkedBlockingQueue<Runnable>());
  private Context mContext;
  private String assetsFilePath, targetFilePath;
  private int type;
  private int threadCount = 3;
  private OnCopyOkListener onCopyOkListener;
  private CopyHandler mHandler = new CopyHandler();
  private AtomicInteger threadSurviveCount = new AtomicInteger(0);
  //文件写入时的文件名格式
  private NameFormat mNameFormat = new NameFormat() {
    @Override
    public String format(String srcName) {
      return srcName;
    }
  };

  public CopyAssetsFile(Context mContext, String assetsFilePath, String targetFilePath, int type) {
    this.mContext = mContext;
    this.assetsFilePath = assetsFilePath;
    this.targetFilePath = targetFilePath;
    this.type = type;
  }


  public CopyAssetsFile(Context mContext, String assetsFilePath, String targetFilePath, int type, int threadCount) {
    this(mContext, assetsFilePath, targetFilePath, type);
    this.threadCount = threadCount;
  }

  private void copyFile(String assetsPath, String targetPath) {
    int started = 0;
    try {
      File outFile = new File(targetPath);
      // Deleting first matters because ranged writes never shrink a file; an older, longer copy
      // would otherwise keep its trailing bytes.
      if (outFile.exists()) outFile.delete();
      outFile.createNewFile();
      AssetFileDescriptor fd = mContext.getAssets().openFd(assetsPath);  //获取文件描述符
      long len = fd.getLength();  //获取文件长度
      fd.close();
      // Example: a 10-byte asset with threadCount 3 gives itemLen 3 and the ranges 0–3, 3–6 and
      // 6–10, with the last range taking the remainder.
      long itemLen = len / threadCount;
      for (int i = 0; i < threadCount; i++) {
        long start = i * itemLen;
        long end = (i + 1) * itemLen;
        // 最后一段包含余下的字节
        if (i == threadCount - 1) {
          end = len;
        }
        mPoolExecutor.execute(new CopyRunnable(start, end, assetsPath, targetPath));
        started++;
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Removes the ranges that were never scheduled. For example, if openFd fails first, started
      // is 0 and the count drops by threadCount. The message then lets the handler report
      // completion if nothing else is pending.
      threadSurviveCount.addAndGet(started - threadCount);
      mHandler.sendEmptyMessage(MSG_COPY_OK);
    }

  }

  /**
   * 获取文件名
   */
  private String getFileName(String path) {
    // Examples: "a/b.txt" gives "b.txt", "b.txt" is returned as is, and a path ending in a slash
    // is returned whole.
    if (!path.contains("/")) return path;
    int lastIndex = path.lastIndexOf("/");
    if (path.charAt(path.length() - 1) == '/') {
      return path;
    } else {
      return path.substring(lastIndex + 1);
    }
  }

  /**
   * 复制文件到指定的内部存储
   */
  public void copyDir() {
    try {
      String[] files = mContext.getAssets().list(assetsFilePath);
      if (files != null && files.length > 0) {
        // The counter is set for every range of every file before any copy is scheduled, so ranges
        // of the first file that finish early cannot bring it to zero.
        threadSurviveCount = new AtomicInteger(threadCount * files.length);

        for (String file : files) {
          String srcPath = assetsFilePath + "/" + file;
          String srcName = mNameFormat.format(file);
          String outName = targetFilePath + "/" + srcName;
          copyFile(srcPath, outName);
        }
      } else {
        // An empty listing reports success at once, on the calling thread, without using the pool.
        if (onCopyOkListener != null) {
          onCopyOkListener.onOk();
        }
      }
    } catch (IOException e) {
      // When listing fails, the counter is left unchanged and the listener is not called.
      e.printStackTrace();
    }
  }

  public CopyAssetsFile setNameFormat(NameFormat nameFormat) {
    mNameFormat = nameFormat;
    return this;
  }

  public CopyAssetsFile setOnCopyOkListener(OnCopyOkListener listener) {
    onCopyOkListener = listener;
    return this;
  }

  public void startCopy() {
    if (type == TYPE_FILE) {
      threadSurviveCount = new AtomicInteger(threadCount);
      String name = getFileName(assetsFilePath);
      name = mNameFormat.format(name);
      String path = targetFilePath + "/" + name;
      copyFile(assetsFilePath, path);
    } else {
      copyDir();
    }
  }

  public interface OnCopyOkListener {
    void onOk();
  }

  public interface NameFormat {
    /**
     * 文件名自定义格式
     */
    String format(String srcName);
  }

  private class CopyRunnable implements Runnable {
    long start;
    long end;
    BufferedInputStream scr;
    RandomAccessFile aim;

    /**
     * The streams open here, on the scheduling thread. An open failure is therefore thrown out of
     * copyFile's loop into its catch, not raised on the pool.
     */
    public CopyRunnable(long start, long end, String scrPath, String aimPath) throws IOException {
      this.start = start;
      this.end = end;
      scr = new BufferedInputStream(mContext.getAssets().open(scrPath));
      aim = new RandomAccessFile(aimPath, "rw");
    }

    @Override
    public void run() {
      try {
        scr.skip(start);
        aim.seek(start);
        byte[] buffer = new byte[1024];
        int len = 0;
        // The last read may pass end by up to 1023 bytes. Those are the same source bytes the next
        // range writes at the same offsets, so the file content still matches the source.
        while (start < end && (len = scr.read(buffer)) != -1) {
          start += len;
          aim.write(buffer, 0, len);
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        try {
          scr.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        try {
          aim.close();
        } catch (IOException e) {
          e.printStackTrace();
        }

        int thisCount, nextCount;
        // Atomic decrement done by compare-and-set. It sits in finally so that a failed range
        // still counts as finished.
        do {
          thisCount = threadSurviveCount.get();
          nextCount = thisCount - 1;
        } while (!threadSurviveCount.compareAndSet(thisCount, nextCount));

        mHandler.sendEmptyMessage(MSG_COPY_OK);
      }
    }
  }

  private class CopyHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == MSG_COPY_OK) {
        // Messages that arrive while ranges remain are ignored. The listener runs on the handler's
        // thread.
        if (threadSurviveCount.get() == 0) {
          if (onCopyOkListener != null) {
            onCopyOkListener.onOk();
          }
        }
      }
    }
  }

}
