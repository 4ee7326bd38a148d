/*
 * Drives OfflineDictionaryActivity under Robolectric against the stub server, each test starting
 * from freshInstall and ending in close, which both remove any download task for the radish
 * dictionary. The main test walks one session: the server's list, the download prompt, progress,
 * the finished temp file and its notification. The screen is then reopened with the dictionary
 * installed, and rows are dragged, selected and deleted while the saved preference lists are read
 * back. The second test denies storage, follows the tip into the app settings, grants it and
 * checks the list loads on resume. drag and freshInstall are static so other tests can reuse them.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.pelterio.radishdict.download.DictDownloader;
import com.pelterio.radishdict.download.DownloadManager;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.base.util.Md5Util;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.fragment.app.DialogFragment;
import com.tormevex.base.util.PermissionUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J09: the offline dictionaries: listed from the server, downloaded with progress, selected, reordered, deleted. */
@RunWith(RobolectricTestRunner.class)
public class J09OfflineDictionariesTest {
  /**
   * Replaced mid-test after closeOpened, since the old home screen is closed by then.
   */
  private Tabhome home;

  @Before
  public void start() throws Exception {
    home = freshInstall();
  }

  /** A fresh install with storage granted, on its home screen: no dictionary file, no download running. */
  static Tabhome freshInstall() throws Exception {
    StubServer.ensureStarted();
    DictDownloader.clearCache();
    // The task key is the dictionary name plus "#1.mdx". The main test also hashes this key to
    // find the temp file, and a task left over would show the row as already downloading.
    DownloadManager.getInstance().removeTask("萝卜中英词典#1.mdx");
    // This is the permission the second test denies to reach the storage tip; granting it lets
    // openScreen load the list straight away.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
    return J06LookUpWordTest.openHome();
  }

  @After
  public void close() {
    J06LookUpWordTest.closeOpened();
    // the download that stopped short leaves no task behind
    DownloadManager.getInstance().removeTask("萝卜中英词典#1.mdx");
  }

  /**
   * Reads only attached children, so it yields what is laid out on screen rather than every
   * adapter item; each row reads like "萝卜中英词典|下载|删除".
   */
  private static List<String> rows(RecyclerView list) {
    List<String> out = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) out.add(String.join("|", Screens.texts(list.getChildAt(i))));
    return out;
  }

  /** Drags a row by its handle onto another row's place. */
  static void drag(RecyclerView list, int from, int to) {
    // The grab point is the centre of the handle, converted from window coordinates into
    // coordinates inside the RecyclerView, because the events are dispatched to the list itself.
    View handle = list.getChildAt(from).findViewById(R.id.iv_drag);
    int[] rv = new int[2], h = new int[2];
    list.getLocationInWindow(rv);
    handle.getLocationInWindow(h);
    // For rows 100 px tall at tops 0 and 100, dragging 0 to 1 gives dy = 100 + 50 = 150; dragging
    // 3 to 2 flips the sign and gives -150.
    float x = h[0] - rv[0] + handle.getWidth() / 2f, y = h[1] - rv[1] + handle.getHeight() / 2f;
    // past the middle of the row dragged over
    float dy = list.getChildAt(to).getTop() - list.getChildAt(from).getTop() + Integer.signum(to - from) * list.getChildAt(to).getHeight() / 2f;
    // Every event shares the down time t, and the event times step 20 ms apart, so the whole
    // gesture spans 300 ms.
    long t = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    // Ten small moves with the main looper idled after each, so whatever the list posts during the
    // drag runs before the next move arrives.
    for (int i = 1; i <= 10; i++) {
      list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The up lands exactly on the final offset, and the idle after it lets the reorder settle
    // before callers read rows.
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The rows arrive asynchronously, so returning before the list has children would make the first
   * assertions read an empty list.
   */
  private OfflineDictionaryActivity openScreen() {
    ActivityLauncher.openOfflineDictionary(home);
    OfflineDictionaryActivity screen = J06LookUpWordTest.next(home, OfflineDictionaryActivity.class);
    RecyclerView list = screen.findViewById(R.id.rv_dictionary);
    Async.waitFor(() -> list.getChildCount() > 0);
    return screen;
  }

  /**
   * findViewHolderForAdapterPosition returns null for a position that is not laid out, so the list
   * scrolls and idles first.
   */
  private static View row(OfflineDictionaryActivity screen, int position) {
    RecyclerView list = screen.findViewById(R.id.rv_dictionary);
    list.scrollToPosition(position);
    shadowOf(Looper.getMainLooper()).idle();
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  @Test
  public void dictionariesListedDownloadedSelectedReorderedAndDeleted() throws Exception {
    // nothing downloaded yet: the server's list, and the offer to download the radish dictionary
    OfflineDictionaryActivity screen = openScreen();
    RecyclerView first = screen.findViewById(R.id.rv_dictionary);
    // Only the radish dictionary offers 下载, as no file for it exists yet; later rows are not
    // compared.
    assertEquals(List.of("萝卜中英词典|下载|删除", "英英释义|删除", "词组搭配|删除"), rows(first).subList(0, 3));
    // The download prompt is the latest dialog, shown by the screen as it opens.
    View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    assertTrue(Screens.texts(prompt).contains("使用这个功能必须要先下载萝卜词典的离线MDX文件，是否下载？"));
    Screens.withText(prompt, "确定").performClick();
    // on mobile data the user allows it first
    Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "打开下载开关").performClick();
    // Progress is written into the row's own text, starting at 0%.
    Async.waitFor(() -> rows(first).get(0).equals("萝卜中英词典|下载中0%|删除"));
    // the whole file arrives, told in a notification, and stops short of the dictionary: decrypting it needs the
    // hidden native key (KeyUtils)
    int size = new URL("https://files.example/dict/download?file=offline-dict.mdx").openStream().readAllBytes().length;
    // The partial file lives in CACHE_DIR, named by Md5Util.MD5 of the task key plus ".temp". A
    // length equal to the served size shows the whole body was written.
    File temp = new File(DictDownloader.CACHE_DIR, Md5Util.MD5("萝卜中英词典#1.mdx") + ".temp");
    Async.waitFor(() -> temp.length() == size);
    NotificationManager notices = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals("萝卜中英词典", shadowOf(notices).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    J06LookUpWordTest.closeOpened();

    // downloaded, with a dictionary file of the user's own in the folder for those
    J07OfflineSearchTest.installDictionary();
    // The target folder must exist before Files.copy, which throws if the parent directory is
    // missing.
    DictDownloader.ensureDirs();
    // Same content under another file name, so the user's own row later shows the same title while
    // its selection key is "我的词典".
    Files.copy(new File(DictDownloader.CACHE_DIR, "萝卜中英词典#1.mdx").toPath(), new File(DictDownloader.LOCAL_DICT_DIR, "我的词典.mdx").toPath(),
        StandardCopyOption.REPLACE_EXISTING);
    home = J06LookUpWordTest.open(Tabhome.class, null);
    screen = openScreen();
    RecyclerView list = screen.findViewById(R.id.rv_dictionary);
    // With the file present, the row loses its 下载 offer.
    assertEquals("萝卜中英词典|删除", rows(list).get(0));
    // the one downloaded is taken into use, with the online parts
    assertEquals(List.of("萝卜中英词典#1", "英英释义#1", "词组搭配#1", "常用例句#1", "近反义词#1", "简明释义#1", "在线词典#null"),
        DictStringUtils.readPrefList(DictStringUtils.SELECTED_KEY));
    // dragged one place down
    drag(list, 0, 1);
    assertEquals(List.of("英英释义|删除", "萝卜中英词典|删除"), rows(list).subList(0, 2));

    // Position 0 is 英英释义 after the drag; tapping its selector removes its key from the selection.
    row(screen, 0).findViewById(R.id.iv_select).performClick();
    assertTrue(!DictStringUtils.readPrefList(DictStringUtils.SELECTED_KEY).contains("英英释义#1"));
    // Position 1 is now the radish dictionary, and this tap is refused with a toast.
    row(screen, 1).findViewById(R.id.iv_select).performClick();
    assertEquals("至少选择一个词典", ShadowToast.getTextOfLatestToast());
    // Deleting the only selected offline dictionary is refused.
    row(screen, 1).findViewById(R.id.tv_delete).performClick();
    assertEquals("至少选中一个线下词典", ShadowToast.getTextOfLatestToast());
    // Position 2 is an online part with no file to delete.
    row(screen, 2).findViewById(R.id.tv_delete).performClick();
    assertEquals("这是一个线上词典！", ShadowToast.getTextOfLatestToast());

    // the user's own dictionary selected, the downloaded one can go
    View own = row(screen, list.getAdapter().getItemCount() - 1);
    assertEquals("萝卜中英词典|删除", String.join("|", Screens.texts(own)));
    own.findViewById(R.id.iv_select).performClick();
    // Once another offline dictionary is selected, deleting the radish row removes its file, and
    // the row returns to offering a download.
    row(screen, 1).findViewById(R.id.tv_delete).performClick();
    assertTrue(!new File(DictDownloader.CACHE_DIR, "萝卜中英词典#1.mdx").exists());
    assertEquals("萝卜中英词典|下载|删除", String.join("|", Screens.texts(row(screen, 1))));
    assertTrue(DictStringUtils.readPrefList(DictStringUtils.SELECTED_KEY).contains("我的词典"));
    assertTrue(!DictStringUtils.readPrefList(DictStringUtils.SELECTED_KEY).contains("萝卜中英词典#1"));

    // the order is kept when the screen closes
    J06LookUpWordTest.closeOpened();
    // Keys are saved in "name#1" form and follow the dragged order.
    assertEquals(List.of("英英释义#1", "萝卜中英词典#1", "词组搭配#1"), DictStringUtils.readPrefList(DictStringUtils.SORTED_KEY).subList(0, 3));
  }

  @Test
  public void storageRefusedForGoodIsGrantedInTheSettingsAndTheListLoadsOnReturn() {
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.READ_MEDIA_AUDIO");
    // Marks storage as already requested; together with the denial, the screen shows its tip
    // instead of asking again.
    PermissionUtils.saveRequestStorageStatus(true);
    ActivityLauncher.openOfflineDictionary(home);
    // Built through an ActivityController from the intent home started, so the test can drive the
    // pause and resume around the settings visit.
    ActivityController<OfflineDictionaryActivity> screen =
        Robolectric.buildActivity(OfflineDictionaryActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    // Registered so close() tears this screen down as well.
    J06LookUpWordTest.opened.add(screen);
    DialogFragment tip = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("permission");
    assertEquals("存储权限不可用", Screens.texts(tip.getView()).get(0));
    Screens.withText(tip.getView(), "确定").performClick();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen.get()).getNextStartedActivity().getAction());
    // Stopping, granting and then restarting mimics leaving for the settings and coming back; the
    // grant must fall between, so that the resume sees it.
    screen.pause().stop();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
    screen.restart().start().resume();
    RecyclerView list = screen.get().findViewById(R.id.rv_dictionary);
    Async.waitFor(() -> list.getChildCount() > 0);
    assertEquals("萝卜中英词典|下载|删除", rows(list).get(0));
  }
}
