/*
 * Robolectric test of the update flow. Building Tabhome starts an update check whose AlertDialog
 * is awaited. Accepting it downloads the APK into the cache's update folder and starts an
 * ACTION_VIEW install intent for the file. Later, the settings' check_update button with no active
 * network only shows the 网络连接失败 toast and no dialog. With the network back, the same button shows
 * the same offer again, so the offer shown at start does not suppress a manual check.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.appupdate.AppDownload;
import com.tormevex.base.UserConfig;
import com.tormevex.settings.SettingActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J02: the update check at start and in the settings, its dialog, and the APK downloaded into the cache. */
@RunWith(RobolectricTestRunner.class)
public class J02AppUpdateTest {

  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
  }

  @Test
  public void updateOfferedAtStartAndInSettingsAndItsApkDownloadedIntoTheCache() {
    Application ctx = RuntimeEnvironment.getApplication();
    shadowOf(ctx).grantPermissions("android.permission.READ_MEDIA_AUDIO");
    Robolectric.buildActivity(Tabhome.class).setup();
    // The check finishes off the main thread, so the dialog is waited for instead of being
    // expected right after setup.
    Async.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
    // the newest version the server lists for this product
    assertEquals("发现新版本：萝卜词典 200", shadowOf(offer).getTitle().toString());
    assertEquals("新增离线词典和每日打卡", shadowOf(offer).getMessage().toString());

    offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The install intent starts only after the download ends, so its appearance marks the end of
    // the download.
    Async.waitFor(() -> shadowOf(ctx).peekNextStartedActivity() != null);
    File apk = new File(AppDownload.APK_PATH, UserConfig.APP_NAME + ".apk");
    // A non-empty file shows that bytes were written; the next line pins its folder to the cache's
    // update directory.
    assertTrue(apk.length() > 0);
    assertEquals(apk.getParentFile().getAbsolutePath(), new File(ctx.getCacheDir(), "update").getAbsolutePath());
    Intent install = shadowOf(ctx).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    // The install URI must end in the APK's file name.
    assertEquals(UserConfig.APP_NAME + ".apk", install.getData().getLastPathSegment());

    // in the settings, offline: the check says so and asks nothing
    ShadowAlertDialog.reset();
    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Kept so the same network info can be restored for the online check below.
    NetworkInfo online = cm.getActiveNetworkInfo();
    shadowOf(cm).setActiveNetworkInfo(null);
    SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    View check = settings.findViewById(app.ixdetec.R.id.check_update);
    check.performClick();
    // The offline answer comes without waiting, so the toast and dialog checks follow the click
    // directly.
    assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    // The reset above cleared the start offer, so null here means the offline check opened no new
    // dialog.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    // online again: the same offer, though it was shown at start today
    shadowOf(cm).setActiveNetworkInfo(online);
    check.performClick();
    Async.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    assertEquals("发现新版本：萝卜词典 200", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
  }
}
