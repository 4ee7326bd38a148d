/*
 * Covers two paths that both begin on the home activity. In the first, the app wall lists two
 * apps, opens the one that is installed and downloads the one that is not. The download is
 * confirmed through a dialog and then handed to the package installer. In the second, the
 * dictionary tab's article feed is read online, the test waits until TataDataMan has cached it,
 * and then the network is removed. A second home activity built offline must show exactly the same
 * texts.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.app.TataAppActivity;
import com.tormevex.appupdate.AppDownload;
import com.tormevex.base.view.SwipeRecyclerView;
import com.tormevex.ebase.basic.TataDataMan;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J37: the app wall (download or open the family's apps) and the home feed that TataDataMan keeps for offline starts. */
@RunWith(RobolectricTestRunner.class)
public class J37AppWallTest {
  /**
   * The Robolectric application whose package manager, connectivity shadow and started activities
   * the test arranges and checks.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
  }

  /**
   * The 2000-pixel height lays out far more rows than an 800-pixel pass would, so the list of
   * texts covers every row the list or feed holds.
   */
  private static List<String> shown(View list) {
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 2000);
    return Screens.texts(list);
  }

  private static RecyclerView feed(Tabhome home) {
    // Page 0 of the pager is the dictionary tab, and its view holds the SwipeRecyclerView with the
    // article feed.
    View dict = ((FragmentListPagerAdapter) home.viewPager.getAdapter()).getItem(0).getView();
    return ((SwipeRecyclerView) dict.findViewById(R.id.swipeRecyclerview)).getRecyclerView();
  }

  @Test
  public void appWallDownloadsOrOpensAnAppAndTheFeedIsKeptForAnOfflineStart() {
    // 萝卜听力 is installed on this phone, 萝卜单词 is not
    shadowOf(app.getPackageManager()).installPackage(new android.content.pm.PackageInfo() {{ packageName = "com.pelterio.radishlisten"; }});
    // Installing the package alone does not make it launchable. The launcher activity below lets a
    // MAIN/LAUNCHER intent for the package resolve to it.
    ComponentName listenMain = new ComponentName("com.pelterio.radishlisten", "com.pelterio.radishlisten.Main");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(listenMain);
    // ACTION_MAIN with CATEGORY_LAUNCHER is the filter Android's launch-intent lookup matches.
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(listenMain, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});

    Tabhome home = Robolectric.buildActivity(Tabhome.class).setup().get();
    TataAppActivity.toTataAppActivity(home);
    // The wall is built from the intent home started, as the system would start it.
    TataAppActivity wall = Robolectric.buildActivity(TataAppActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    ListView apps = wall.findViewById(R.id.list_view);
    // Both apps must be bound before the rows are laid out and read.
    Async.waitFor(() -> apps.getAdapter().getCount() == 2);
    List<String> rows = shown(apps);
    // The row texts are printed in the failure message so a mismatch shows what the wall did
    // display.
    assertTrue(rows.toString(), rows.contains("萝卜单词") && rows.contains("磨耳朵的英语听力"));

    // Position 1 is the installed app. Tapping it starts that package's activity from the wall.
    apps.performItemClick(apps.getChildAt(1), 1, 1);
    assertEquals("com.pelterio.radishlisten", shadowOf(wall).getNextStartedActivity().getComponent().getPackageName());
    // Position 0 is the app that is not installed. Tapping it asks for confirmation before
    // downloading.
    apps.performItemClick(apps.getChildAt(0), 0, 0);
    View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    assertTrue(Screens.texts(ask).contains("你确定要下载萝卜单词吗?"));
    Screens.withText(ask, "确定").performClick();
    // The installer intent is started on the application once the download ends, so its arrival
    // marks the finished download.
    Async.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
    // The APK must exist under AppDownload.APK_PATH with content before it is handed on.
    assertTrue(new File(AppDownload.APK_PATH, "萝卜单词.apk").length() > 0);
    // This is the standard APK MIME type, which routes the intent to the package installer.
    assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

    // the home feed is kept: offline, the next start still shows it
    RecyclerView articles = feed(home);
    // The feed fills asynchronously, so its texts are read only after at least one article is
    // bound.
    Async.waitFor(() -> articles.getAdapter().getItemCount() > 0);
    List<String> online = shown(articles);
    assertTrue(online.toString(), online.contains("The Apple Tree"));
    // Going offline before the cache is written would leave the offline start nothing to show.
    Async.waitFor(() -> !TataDataMan.getDataMan().loadNewDailyCache().isEmpty());
    // A null active network is how the connectivity shadow reports no connection.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    Tabhome offline = Robolectric.buildActivity(Tabhome.class).setup().get();
    // The offline start must reproduce the whole online list, not just one article.
    assertEquals(online, shown(feed(offline)));
  }
}
