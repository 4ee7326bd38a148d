/*
 * Downloads an APK on a background thread into the cache's update directory. It resumes a partial
 * .temp file with an HTTP Range request and reports progress through a Handler that updates a
 * notification. When the file is complete, it renames the temp file to .apk and opens the package
 * installer. The AppDData object is shared state: its downloading, exception and completed flags
 * decide whether a run may write. Construct the object on a thread with a Looper, because the
 * Handler binds there, then call startDownload.
 */
package com.tormevex.appupdate;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.FileProvider;

import com.tormevex.base.ETApplication;
import com.tormevex.base.util.FileUriUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppDownload {

	/**
	 * Evaluated when the class loads, so the application instance must already exist.
	 */
	public final static String APK_PATH = ETApplication.getInstance().getCacheDir()+"/update/";
	/**
	 * Expected full file size in bytes, set in downloadFile; it is the divisor for the progress
	 * percentage.
	 */
	private long mContentSize = 0;
	private DownloadThread downloadThread = null;
	private DownloadHandler downloadHandler = null;

	private NotificationManager mNotifyManager = null;
	private NotificationCompat.Builder mBuilder = null;
	TaskStackBuilder stackBuilder = null;

	private static final String PUSH_CHANNEL_ID = "UPDATE_APK";
	private static final String PUSH_CHANNEL_NAME = "NEW_APK";
	
	/**
	 * Values for Message.what sent to DownloadHandler; arg1 carries the percentage for progress
	 * and success messages.
	 */
	public static final int DOWNLOAD_PROGRESS_MSG = 1;
	public static final int DOWNLOAD_SUCCESS_MSG = 2;
	public static final int DOWNLOAD_FAIL_MSG = 3;
	public static final int DOWNLOAD_CANCEL_MSG = 4;
	public static final int DOWNLOAD_START_MSG = 5;

	Context mContext;
	
	public static final String ANDROID_PACKAGE = "android.package";
	public static final String RANGES = "RANGE";
	public static final String ACCEPT_RANGES = "Accept-Ranges";
	public static final String CONTENT_RANGES = "Content-Range";
	public static final String CONTENT_TYPE = "Content-Type";
	
	private AppDData appDData ;

	private class DownloadThread extends Thread {

		public static final int TIME_OUT = 10000;
		private String filePathTemp = null;
		private String finaFilePath = null;
		private InputStream in = null;

		private Context mContext;

		public DownloadThread(Context context) {
			super();
			mContext = context;
		}

		
		/**
		 * Builds the temp and final paths from the title. A title whose canonical path falls
		 * outside the directory, such as one starting with "../", throws IllegalArgumentException,
		 * which run catches and turns into the waiting state.
		 */
		private void checkDownloadDir() {
			File downloadDir = new File(APK_PATH);
			if (!downloadDir.exists()) {
				downloadDir.mkdirs();
			}

			filePathTemp = APK_PATH+appDData.getTitle() + ".temp";
			finaFilePath = APK_PATH+appDData.getTitle() + ".apk";
			if (!isInsideDir(downloadDir, new File(filePathTemp))
					|| !isInsideDir(downloadDir, new File(finaFilePath))) {
				throw new IllegalArgumentException("invalid file name: " + appDData.getTitle());
			}
		}

		private boolean isInsideDir(File dir, File file) {
			try {
				// The trailing separator keeps a sibling such as "update2" from matching the
				// "update" prefix.
				String base = dir.getCanonicalPath() + File.separator;
				return file.getCanonicalPath().startsWith(base);
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * Renames the finished temp file to the .apk name; when no temp file exists it does
		 * nothing.
		 */
		private void defineFileName() {
			File fileDown = new File(filePathTemp);
			if (fileDown.exists())
				fileDown.renameTo(new File(finaFilePath));
		}

		private File downloadFile() throws Exception {

			String url = appDData.getResolvedUrl();
			HttpGet request = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			HttpClientUtils.setTimeout(client, DownloadThread.TIME_OUT);
			HttpClientUtils.setApn(client, mContext);

			// resume from a partial file, fetching its last 256 KB again
			int downSize = 0;
			File fileTemp = new File(filePathTemp);
			if (fileTemp.exists()) {
				// The int cast limits resumable size to about 2 GB.
				downSize = (int) fileTemp.length();
				downSize=downSize-256*1024;
			}
			
			// Clamps small partial files to a fresh start. For example, a 100 KB temp file gives
			// 100K - 256K < 0, so the request starts at 0, while a 1,048,576-byte file sends
			// "bytes=786432-".
			downSize = Math.max(downSize, 0);
			
			request.setHeader(RANGES, "bytes=" + downSize + "-");
			HttpResponse response = client.execute(request);
			// The entity length covers only the returned body. If the server honoured the range,
			// the offset is added to get the whole file size; if not, writing restarts at byte 0
			// over the old temp data.
			mContentSize = response.getEntity().getContentLength();
			if (supportBreakPointDownload(response)) {
				mContentSize += downSize;
			} else {
				downSize = 0;
			}
			int state = response.getStatusLine().getStatusCode();
			if (state == HttpStatus.SC_OK
					|| state == HttpStatus.SC_PARTIAL_CONTENT) {
				
				 // Stores the total, truncated to int, on the shared data object.
				 appDData.setContentLength((int)mContentSize);

				File fileDown = new File(finaFilePath);
				// Writes nothing if another run already marked this data as downloading or an
				// earlier error flag is set; otherwise it claims the download.
				if (appDData.isDownloading() || appDData.isException()) {
					return null; 
				} else {
					appDData.changeDownloading();
				}

				RandomAccessFile oSavedFile = null;

				try {
					oSavedFile = new RandomAccessFile(filePathTemp, "rw");
					// Writing starts at the resume offset, overwriting the re-fetched tail of the
					// temp file.
					oSavedFile.seek(downSize);

					byte[] b = new byte[1024 * 4];
					int nRead;
					in = response.getEntity().getContent();

					nRead = in.read(b);
					showAppDownloadNotify();

					long lastTime = System.currentTimeMillis();
					downloadHandler.obtainMessage(DOWNLOAD_START_MSG,0,0).sendToTarget();

					
					// The loop ends when read returns -1 at end of stream or 0. An interrupt
					// throws InterruptedException, which run catches.
					while (nRead > 0 && isAlive()) { 	
						if(Thread.interrupted()){
							throw new InterruptedException();
						}
						downSize += nRead;
						oSavedFile.write(b, 0, nRead);

						long currentTime = System.currentTimeMillis();
						// Sends at most one progress message per 500 ms. For example, 3,000,000 of
						// 6,000,000 bytes gives 50.
						if (currentTime - lastTime > 500) {
							int percet = (int)((downSize / (float) mContentSize * 100));
							lastTime = currentTime;
							downloadHandler
									.obtainMessage(DOWNLOAD_PROGRESS_MSG,
											percet, 0).sendToTarget();
						}

						// An exception flag set on the data during the transfer ends the loop
						// early. The success message clears the notification, and null means
						// nothing is installed.
						if (appDData.isException()) {
							downloadHandler.obtainMessage(
									DOWNLOAD_SUCCESS_MSG, 100, 0)
									.sendToTarget();
							return null;
						} else {
							nRead = in.read(b);
						}
					}
					downloadHandler.obtainMessage(
							DOWNLOAD_SUCCESS_MSG, 100, 0)
							.sendToTarget();
					appDData.changeCompleted();
					// Returns the file only when the written bytes equal the expected total. A
					// short stream returns null and leaves the temp file for a later resume.
					if (mContentSize - downSize == 0) {
						return fileDown;
					} else {
						return null;
					}
				} finally {
					if (oSavedFile != null) {
						oSavedFile.close();
					}
					if (in != null) {
						in.close();
					}
					client.getConnectionManager().shutdown();
				}
			} else {
				// Any status other than 200 or 206 sets the exception flag, so later runs with the
				// same data return null at the flag check.
				appDData.changeException();
			}
			return null;
		}

		/**
		 * From Android N on, the file is shared through the FileProvider authority
		 * "<package>.fileprovider" with a read grant; earlier versions use a file Uri. NEW_TASK
		 * lets a context that is not an activity start the installer.
		 */
		private void install(File appFile) {

			if (appFile == null) {
				return;
			}
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri apkUri = FileProvider.getUriForFile(mContext,
						mContext.getPackageName() + ".fileprovider", appFile);
				intent.setDataAndType(apkUri,
						"application/vnd.android.package-archive");
			} else {
				intent.setDataAndType(Uri.fromFile(appFile),
						"application/vnd.android.package-archive");
			}
			mContext.startActivity(intent);
		}

		/**
		 * Any one signal is enough: Accept-Ranges equal to "bytes", a Content-Range starting with
		 * "bytes", or a 206 status.
		 */
		public boolean supportBreakPointDownload(HttpResponse response) {
			Header rangesHeader = response.getFirstHeader(ACCEPT_RANGES);
			Header rangeHeader = response.getFirstHeader(CONTENT_RANGES);
			if (rangesHeader != null && rangesHeader.getValue() != null
					&& rangesHeader.getValue().equalsIgnoreCase("bytes")) {
				return true;
			}
			if (rangeHeader != null && rangeHeader.getValue() != null
					&& rangeHeader.getValue().startsWith("bytes")) {
				return true;
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
				return true;
			}

			return false;
		}

		public boolean isApkDownload(HttpResponse response) {
			Header contentTypeHeader = response.getFirstHeader(CONTENT_TYPE);
			if (contentTypeHeader != null) {
				final String contentType = contentTypeHeader.getValue();
				if (contentType != null) {
					if (contentType.toLowerCase().contains(ANDROID_PACKAGE)) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Creates the low-importance channel on Android O and later. The notification id is the
		 * title's hash code, the same id DownloadHandler uses, so its progress updates and cancel
		 * act on this notification.
		 */
		private void showAppDownloadNotify() {

			mNotifyManager =(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel( PUSH_CHANNEL_ID,  PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
				if (mNotifyManager != null) {
					mNotifyManager.createNotificationChannel(channel);
				}
			}
			
			// The tap intent reopens whatever class the context is, usually the activity that
			// started the download.
			Class activityClass = mContext.getClass();
	        Intent resultIntent = new Intent(mContext, activityClass);
	        stackBuilder = TaskStackBuilder.create(mContext);
	        stackBuilder.addNextIntent(resultIntent);
	        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE); 
			
	        // The empty channel id passed here is replaced by the setChannelId call below.
	        mBuilder = new NotificationCompat.Builder(mContext,"");
			String title = appDData.getTitle();
			mBuilder.setContentTitle(title).setTicker("开始下载")
					.setChannelId(PUSH_CHANNEL_ID)
					.setContentIntent(resultPendingIntent);

			mBuilder.setSmallIcon(mContext.getApplicationInfo().icon);
			int percet = 0;
					
			mBuilder.setProgress(100, percet, false);
			Notification notification = mBuilder.build();

			if (mNotifyManager != null) {
				mNotifyManager.notify(title.hashCode(), notification);
			}
		}

		/**
		 * Steps run in order: check the directory, download, rename, install. Rename and install
		 * run only when downloadFile returned a complete file. Any exception is logged and puts
		 * the data back into the waiting state.
		 */
		@Override
		public void run() {
			try {
				checkDownloadDir();
				File apkFile = downloadFile();
				if (apkFile != null) {
					defineFileName();
					install(apkFile);
				}
			} catch (Exception e) {
				Log.w("AppDownload", e);
				appDData.changeWaiting();
			}
		}
	}

	public AppDownload(Context context,AppDData appDData) {
		mContext = context;
		// Handler() binds to the calling thread's Looper. Holding this object only weakly does not
		// keep it alive through queued messages.
		downloadHandler = new DownloadHandler(this,appDData);
		this.appDData = appDData;
	}

	/**
	 * Opens the installer for an existing file using FileUriUtils, apart from the download thread.
	 */
	public void installBundledApps(File appFile){
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		Uri uri = FileUriUtils.getUriForFile(mContext, appFile);
		intent.setDataAndType(uri,"application/vnd.android.package-archive");  
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);  
	}
	
	/**
	 * Each call starts a new thread; the AppDData flag check inside downloadFile decides whether
	 * it actually writes.
	 */
	public void startDownload() {

		downloadThread = new DownloadThread(mContext);
		downloadThread.start();
	}
	
	/**
	 * Runs on the constructing thread, usually the main thread, so notification and Toast calls
	 * happen there. The notifier and builder it uses are the ones the download thread set in
	 * showAppDownloadNotify.
	 */
	private class DownloadHandler extends Handler {
		private WeakReference<AppDownload> utilReference = null;
		AppDData appDData ;

		public DownloadHandler(AppDownload util,AppDData appDData) {
			utilReference = new WeakReference<AppDownload>(util);
			this.appDData = appDData;
		}

		@Override
		public void handleMessage(Message m) {

			AppDownload util = utilReference.get();

			String title = this.appDData.getTitle() ;
			switch (m.what) {
			case DOWNLOAD_PROGRESS_MSG:
				util.mBuilder.setProgress(100, m.arg1, false);
			    Notification notification = util.mBuilder.build();
                util.mNotifyManager.notify(title.hashCode(), notification);
				break;
			case DOWNLOAD_SUCCESS_MSG:
				// A finished or stopped download removes the progress notification.
				util.mNotifyManager.cancel(title.hashCode());
				break;
			case DOWNLOAD_FAIL_MSG:
				// mContext here is the outer AppDownload's context, not the download thread's.
				Toast.makeText(mContext, "下载失败",
						1000).show();
				break;
			case DOWNLOAD_START_MSG:
				Toast.makeText(mContext, "开始下载",
						1000).show();
				
				break;
			}
		}
	}
	
}
