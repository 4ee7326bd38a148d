package com.pelterio.radishdict.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pelterio.radishdict.Async;
import com.pelterio.radishdict.DictDataMan;
import com.pelterio.radishdict.data.Dict;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.Md5Util;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A dictionary of the server's offline list downloaded into the dictionary folder. */
@RunWith(RobolectricTestRunner.class)
public class DictDownloaderTest {

    @Test
    public void listedDictionaryDownloadedIntoTheDictionaryFolder() throws Exception {
        StubServer.ensureStarted();
        // the dictionary folder outlives a test: a file another test left there would skip the download
        DictDownloader.clearCache();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        Object[] list = new Object[1];
        DictDataMan.getInstance().listOfflineDicts(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object result) {
                list[0] = result;
            }

            @Override
            public void onFail(Object input, String msg) {
            }
        });
        Async.waitFor(() -> list[0] != null);
        Dict radish = ((List<Dict>) list[0]).get(0);
        assertEquals("萝卜中英词典", radish.getDictName());

        DownloadStarter.requestDownload(radish, app);
        File temp = new File(DictDownloader.CACHE_DIR, Md5Util.MD5("萝卜中英词典#1.mdx") + ".temp");
        Async.waitFor(() -> temp.length() == radish.getFileSize());
        assertTrue(DownloadManager.getInstance().hasTask("萝卜中英词典#1.mdx"));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("萝卜中英词典", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // Decrypting the file and naming it 萝卜中英词典#1.mdx needs the AES key of the hidden native library
        // (KeyUtils), so the download stops here.
    }
}
