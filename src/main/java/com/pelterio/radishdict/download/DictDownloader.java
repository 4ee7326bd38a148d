/*
 * Downloads one dictionary file over HTTP on a background thread, resuming from a partial temp
 * file where the server honours byte ranges, then AES-decrypts it and renames it into the
 * dictionary cache. The caller builds a DictDownloader with a DownloadItem and calls start2.
 * DownloadThread then runs prepareFiles, download and decryption in order, registering the file
 * path with DownloadManager so a second download of the same path is skipped. Progress, completion
 * and errors travel as Messages to ProgressHandler, which updates or cancels a progress
 * notification keyed by the display name's hash and invokes the OnCompleteListener.
 */
package com.pelterio.radishdict.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.pelterio.radishdict.DictStringUtils;
import com.tormevex.base.ETApplication;
import com.tormevex.base.KeyUtils;
import com.tormevex.appupdate.HttpClientUtils;
import com.tormevex.base.util.AesEncryptUtil;
import com.tormevex.base.util.Md5Util;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DictDownloader {

    /**
     * Request header carrying the byte offset to resume from; the two response headers are
     * inspected by isRangeSupported.
     */
    public static final String RANGE_HEADER = "RANGE";
    public static final String ACCEPT_RANGES_HEADER = "Accept-Ranges";
    public static final String CONTENT_RANGE_HEADER = "Content-Range";

    /**
     * Message codes for ProgressHandler; for progress and completion, arg1 carries the percentage.
     */
    public final static int MSG_PROGRESS = 1;
    public final static int MSG_COMPLETE = 2;
    public final static int MSG_ERROR = 3;
    public final static int MSG_RESERVED = 4;
    public final static int MSG_START = 5;

    /**
     * Downloaded files and their temp files live here; the path is read once, at class load, from
     * the application's cache directory.
     */
    public final static String CACHE_DIR = ETApplication.getInstance().getCacheDir() + "/dict";

    public final static String PELTERIO_CACHE_DIR = ETApplication.getInstance().getCacheDir() + "/pelterio/dict";

    /**
     * The user's own dictionaries (names without DictStringUtils.NAME_MARK): the older folder, which
     * Tabhome empties of the downloaded ones.
     */
    public final static String LOCAL_DICT_DIR = PELTERIO_CACHE_DIR;

    private DownloadThread downloadThread = null;
    private ProgressHandler progressHandler = null;
    /**
     * Both notification fields stay null until showNotification runs, which happens only once the
     * response body is being read; ProgressHandler checks for that.
     */
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder = null;

    /**
     * Total expected bytes, including the prefix already on disk when resuming; it is the divisor
     * for progress percentages.
     */
    private long contentLength;
    TaskStackBuilder taskStackBuilder=null;
    Context context;

    private DownloadItem task;

    /**
     * Creates both cache folders if missing; mkdirs also creates any missing parents.
     */
    public static void ensureDirs() {
        File file = new File(CACHE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        File file2 = new File(PELTERIO_CACHE_DIR);
        if (!file2.exists()) {
            file2.mkdirs();
        }
    }

    /**
     * Looks only in CACHE_DIR, for the name plus the .mdx extension.
     */
    public static boolean hasDictFile(String dictName) {
        File file = new File(CACHE_DIR + "/" + dictName + ".mdx");
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * listFiles returns null when the folder is missing, and the resulting exception is swallowed
     * along with any other. Only direct entries are deleted, and File.delete leaves non-empty
     * subfolders in place.
     */
    public static void clearCache() {
        try {
            File[] files = new File(CACHE_DIR).listFiles();
            for (File f : files) {
                f.delete();
            }
        } catch (Exception e) {
        }
    }

    DictDownloader.OnCompleteListener completeListener;

    public void setCompleteListener(DictDownloader.OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * ProgressHandler is built with Handler's no-argument constructor, so it binds to the looper
     * of the constructing thread, which must have one. All messages are then handled on that
     * thread.
     */
    public DictDownloader(Context context, DownloadItem task) {
        this.context = context;
        progressHandler = new ProgressHandler(this,task);
        this.task = task;
    }

    private class DownloadThread extends Thread {

        /**
         * Timeout handed to HttpClientUtils for the HTTP client.
         */
        public static final int TIMEOUT_MS = 10 * 1000;

        private String tempPath = null;
        private String targetPath = null;
        private InputStream inputStream = null;

        private Context context;

        public DownloadThread(Context context) {
            this.context = context;
        }

        private void prepareFiles() {
            File dir = new File(CACHE_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File smartShengdir = new File(PELTERIO_CACHE_DIR);
            if (!smartShengdir.exists()) {
                smartShengdir.mkdirs();
            }
            // The temp name is the MD5 of the item's file path, so repeated downloads of the same
            // item find the same partial file. The target keeps the item's own file path under
            // CACHE_DIR.
            tempPath = CACHE_DIR + "/" + Md5Util.MD5(task.getFilePath()) + ".temp";
            targetPath = CACHE_DIR + "/" + task.getFilePath();
        }

        private void renameTempFile() {
            File temp = new File(tempPath);
            if (temp.exists()) {
                // The rename result is not checked; on failure the data simply stays under the
                // temp name.
                temp.renameTo(new File(targetPath));
            }
        }

        private File download() throws Exception {

            HttpGet httpGet = new HttpGet(task.getUrl());
            HttpClient httpClient = new DefaultHttpClient();
            HttpClientUtils.setTimeout(httpClient, TIMEOUT_MS);
            HttpClientUtils.setApn(httpClient, context);

            int totalCount = 0;
            // The resume point backs off 256 KiB (262,144 bytes) from the end of the partial file,
            // so the tail of the earlier attempt is fetched and written again. For example, a
            // 1,000,000-byte temp file resumes at 737,856, while a file smaller than 256 KiB
            // restarts at 0.
            File tempFile = new File(tempPath);
            //查看之前是否下载了一部分，有的话，直接添加range
            if (tempFile.exists()) {
                totalCount = Math.max(0, (int) tempFile.length() - 256 * 1024);
            }

            // A path already registered in DownloadManager returns null before any request is
            // sent; run still reports completion for it.
            if (DownloadManager.getInstance().hasTask(task.getFilePath())) {
                return null;
            }
            DownloadManager.getInstance().addTask(task.getFilePath());
            httpGet.setHeader(RANGE_HEADER, "bytes=" + totalCount + "-");
            HttpResponse response = httpClient.execute(httpGet);

            //获取全部文件的大小
            contentLength = response.getEntity().getContentLength();
            // If the server ignores the range, the body is the whole file, so writing restarts at
            // offset 0. If it honours the range, the entity length is only the remainder and the
            // offset is added back; for example, 500,000 remaining bytes from 737,856 gives
            // 1,237,856.
            if (!isRangeSupported(response)) {
                totalCount = 0;
            } else {
                contentLength += totalCount;
            }

            int resCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 or 206 is raised as an error, so run() reports MSG_ERROR
            // and resets the task.
            if (resCode != HttpStatus.SC_OK && resCode != HttpStatus.SC_PARTIAL_CONTENT) {
                httpClient.getConnectionManager().shutdown();
                throw new Exception("HTTP status " + resCode);
            }


            // The item's maximum is the full file size, narrowed to int.
            task.setMaxCount((int) contentLength);

            File targetFile = new File(targetPath);
            // An existing target file returns immediately, leaving the response body unread.
            if (targetFile.exists()) {
                httpClient.getConnectionManager().shutdown();
                return targetFile;
            }
            // An item already downloading or finished makes this call return null without writing
            // anything.
            if (task.isDownloading() || task.isFinished()) {
                httpClient.getConnectionManager().shutdown();
                return null;
            }
            task.start();
            RandomAccessFile file = null;
            try {
                file = new RandomAccessFile(tempPath, "rw");
                // Seeking places new bytes at the resume offset, overwriting the re-fetched tail.
                file.seek(totalCount);
                inputStream = response.getEntity().getContent();
                byte[] buffer = new byte[4096];
                int len = inputStream.read(buffer);

                // The notification is created only after the first chunk has been read, so
                // failures before that point show none.
                showNotification();

                long lastTime = System.currentTimeMillis();
                progressHandler.obtainMessage(MSG_START, 0, 0).sendToTarget();
                // The loop ends when read returns -1 or 0 at end of stream. Interrupting the
                // thread raises InterruptedException, which run treats as an error.
                while ((len > 0) && isAlive()) {
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    totalCount += len;
                    file.write(buffer, 0, len);
                    // Progress is throttled to once per 500 ms and capped at 98, so 100 is only
                    // reported by run after decryption. For example, 600,000 of 1,200,000 bytes
                    // gives 50.
                    if (System.currentTimeMillis() - lastTime > 500) {
                        lastTime = System.currentTimeMillis();
                        int v = (int) ((float) totalCount / contentLength * 100);
                        progressHandler.obtainMessage(MSG_PROGRESS, Math.min(v, 98), 0).sendToTarget();
                        DownloadManager.getInstance().setProgress(task.getFilePath(), Math.min(v, 98));
                    }
                    // If the item is marked finished elsewhere during the transfer, completion is
                    // sent and null is returned, so run skips decryption.
                    if (task.isFinished()) {
                        progressHandler.obtainMessage(MSG_COMPLETE, 100, 0).sendToTarget();
                        return null;
                    }
                    len = inputStream.read(buffer);
                }
            } finally {
                // The finally block closes the file and shuts down the connection on every exit
                // from the loop, including exceptions.
                if (file != null) {
                    file.close();
                }
                httpClient.getConnectionManager().shutdown();
            }

            // This target file does not exist yet; run uses the non-null result only as a signal
            // and reads the temp file.
            return targetFile;
        }

        private void showNotification() {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId=null;
            // Android 8 and later require a channel for notifications; creating one with an
            // existing id only updates it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId="1";
                NotificationChannel notificationChannel=new NotificationChannel("1","Channel1", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }


            // Tapping the notification opens the class of the given context, through a task stack;
            // the PendingIntent is built with FLAG_IMMUTABLE.
            Class activity=context.getClass();
            Intent resultIntent = new Intent(context, activity);
            taskStackBuilder=TaskStackBuilder.create(context);
            taskStackBuilder.addNextIntent(resultIntent);
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (channelId==null){
                notificationBuilder = new NotificationCompat.Builder(context);
            }else{
                notificationBuilder = new NotificationCompat.Builder(context,channelId);
            }

            String name = task.getName();
            // Names containing "#" are shortened for display. ProgressHandler shortens them the
            // same way, so both arrive at the same notification id.
            if (name.contains("#")) {
                name = DictStringUtils.getDictBaseName(name);
            }
            notificationBuilder.setContentTitle(name).setTicker("开始下载");
            notificationBuilder.setSmallIcon(context.getApplicationInfo().icon);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setProgress(100,0,false);

            // The hash of the display name is the notification id, which ProgressHandler reuses to
            // update and cancel it.
            notificationManager.notify(name.hashCode(),notificationBuilder.build());
        }


        /**
         * Answers if the HTTP request has a RANGE headers. This headers should have "bytes" as Accept-Ranges
         * Or some information about the Content-Range.
         *
         * @param response
         * @return true if we can make RANDOM requests to the web server
         */
        public boolean isRangeSupported(
                HttpResponse response) {
            // Any one of three signals counts as support: Accept-Ranges equal to "bytes" ignoring
            // case, a Content-Range value that does not start with "bytes", or a 206 status.
            Header acceptRanges = response.getFirstHeader(ACCEPT_RANGES_HEADER);
            Header contentRange = response.getFirstHeader(CONTENT_RANGE_HEADER);

            if (acceptRanges != null && acceptRanges.getValue() != null && acceptRanges.getValue().equalsIgnoreCase("bytes")) {
                return true;
            }
            if (contentRange != null && contentRange.getValue() != null && !contentRange.getValue().startsWith("bytes")) {
                return true;
            }

            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_PARTIAL_CONTENT) {
                return true;
            }

            return false;
        }


        @Override
        public void run() {
            try {
                prepareFiles();
                File file = download();
                // The key is fetched through JNI on every run, even when nothing will be
                // decrypted.
                String key = KeyUtils.getAesKeyFromJNI(context);

                // The temp file is decrypted in place before the rename, so the target file only
                // ever holds decrypted bytes. A null result leaves the temp file untouched and
                // unrenamed.
                byte[] bs = null;
                // The whole temp file is read into memory and decrypted in one piece; a failure
                // there is caught below as an error.
                if (file != null) {
                    bs = AesEncryptUtil.decryptAES(AesEncryptUtil.image2Bytes(tempPath), key.getBytes());
                }
                if (bs!=null) {
                    AesEncryptUtil.buff2Image(bs, tempPath);
                    renameTempFile();
                }
                // These messages go out even when download() returned null. Listeners therefore
                // see completion for skipped and duplicate downloads too.
                progressHandler.obtainMessage(MSG_PROGRESS, 100, 0).sendToTarget();
                DownloadManager.getInstance().setProgress(task.getFilePath(), 100);
                progressHandler.obtainMessage(MSG_COMPLETE, 100, 0).sendToTarget();
                // On success, the path is released in DownloadManager and the item is left paused.
                DownloadManager.getInstance().pauseTask(task.getFilePath());
                task.pause();
            } catch (Exception e) {
                Log.d("radish_look","DownloadThread 捕获异常"+e);
                Log.w("AppDownload", e);
                // On any exception the handler cancels the notification, the item is reset and its
                // path is released in DownloadManager.
                progressHandler.obtainMessage(MSG_ERROR).sendToTarget();
                task.reset();
                DownloadManager.getInstance().pauseTask(task.getFilePath());
            }
        }
    }

    /**
     * Holds the owning downloader only weakly, but also reads the outer instance's task and
     * completeListener directly.
     */
    private class ProgressHandler extends Handler {
        private WeakReference<DictDownloader> ownerRef = null;
        DownloadItem task;

        public ProgressHandler(DictDownloader service, DownloadItem task) {
            ownerRef = new WeakReference<DictDownloader>(service);
            this.task = task;
        }

        @Override
        public void handleMessage(Message msg) {
            DictDownloader owner = ownerRef.get();
            // The display name is recomputed for each message so it matches the notification id
            // chosen in showNotification.
            String name = task.getName();
            if (name.contains("#")) {
                name = DictStringUtils.getDictBaseName(name);
            }
            switch (msg.what) {
                case MSG_PROGRESS:
                    // the notification only exists once the transfer has started
                    if (owner.notificationBuilder == null) break;
                    owner.notificationBuilder.setProgress(100,msg.arg1,false);
                    owner.notificationManager.notify(name.hashCode(),owner.notificationBuilder.build());
                    break;
                case MSG_COMPLETE:
                    // The path is removed from DownloadManager only when the item reports isReady.
                    if (DictDownloader.this.task.isReady())DownloadManager.getInstance().removeTask(DictDownloader.this.task.getFilePath());
                    // The try block covers a notificationManager that is still null because no
                    // notification was ever shown, as with a skipped download.
                    try {
                        owner.notificationManager.cancel(name.hashCode());
                    }catch (Exception e){

                    }
                    if (completeListener != null) {
                        // Runs on the handler's thread.
                        completeListener.complete();
                    }
                    break;
                case MSG_ERROR:
                    if (owner.notificationManager != null) owner.notificationManager.cancel(name.hashCode());
                    if (DictDownloader.this.task.isReady())DownloadManager.getInstance().removeTask(DictDownloader.this.task.getFilePath());
                    break;
            }
        }
    }

    /**
     * Each call starts a new DownloadThread; concurrent downloads of the same path are filtered by
     * DownloadManager inside download.
     */
    public void start2() {
        downloadThread = new DownloadThread(context);
        downloadThread.start();
    }

    /**
     * Invoked on the handler's thread each time an MSG_COMPLETE message is handled.
     */
    public interface OnCompleteListener {
        void complete();
    }

}
