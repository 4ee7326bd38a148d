/*
 * Checks notification quick search: SearchWordService started by the home screen, the setting
 * switch that stops and restarts it and saves a per-user preference, the foreground notification
 * whose content intent opens FloatSearchActivity, the offline dictionary prompt, the word list
 * search and the definition page. Receiver export checks are turned on before the test and off
 * after it, and the dictionary file is deleted after it. Started and stopped services are read
 * from the application's shadow, with starts drained through J32TakeWordTest.startedServices.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.basefloat.FloatSearchActivity;
import com.pelterio.radishdict.download.DictDownloader;
import com.pelterio.radishdict.service.SearchWordService;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.base.http.SuperDataMan;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J34: notification quick search: its setting, the notification and its receiver, the search screen and the definition. */
@RunWith(RobolectricTestRunner.class)
public class J34NotifySearchTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void androidFourteenReceiverRules() throws Exception {
    StubServer.ensureStarted();
    // as on Android 14: a receiver of the app's own broadcasts must say whether it is exported
    System.setProperty("robolectric.validateReceiverExportFlags", "true");
  }

  @After
  public void back() {
    // Clears the property set before the test so later tests in the same JVM run without the
    // export check.
    System.clearProperty("robolectric.validateReceiverExportFlags");
    // the dictionary folder outlives the test (its path is fixed once per run)
    new File(DictDownloader.CACHE_DIR, "萝卜中英词典#1.mdx").delete();
  }

  /** Types into the search bar; the rows of the word list it shows. */
  private static List<String> search(FloatSearchActivity screen, String text) {
    ((EditText) screen.findViewById(R.id.et_search_content)).setText(text);
    RecyclerView words = screen.findViewById(R.id.rv_words);
    // Layout is redone on every poll because rows appear only after the typed text's search fills
    // the list.
    Async.waitFor(() -> {
      words.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
      words.layout(0, 0, 480, 800);
      return words.getChildCount() > 0;
    });
    return Screens.texts(words);
  }

  @Test
  public void quickSearchFromTheNotificationToTheDefinition() throws Exception {
    shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
    // the user keeps the offline dictionary file in the dictionary folder
    J07OfflineSearchTest.installDictionary();
    // The key is the fixed prefix plus the new user's id, so user id 42 gives
    // notify_search_word_open_42 and the setting is kept per user.
    String open = "notify_search_word_open_" + J16WordBookTabTest.logInNewUser("j34").getUserId();

    Tabhome home = Robolectric.buildActivity(Tabhome.class).setup().get();
    // The home screen starts the service while the setting is still at its default of on.
    assertTrue(J32TakeWordTest.startedServices().contains(SearchWordService.class.getName()));
    home.findViewById(R.id.rl_tab_mine).performClick();
    idleMainLooper();
    ((FragmentListPagerAdapter) home.viewPager.getAdapter()).getItem(3).getView().findViewById(R.id.notify_bar_search_word).performClick();
    NotifySearchWordSettingActivity setting =
        Robolectric.buildActivity(NotifySearchWordSettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    assertEquals(R.mipmap.ic_switch_on, J32TakeWordTest.switchImage(setting, R.id.openNotifySearchWordSwitch));
    setting.findViewById(R.id.openNotifySearchWord).performClick();
    assertEquals(R.mipmap.ic_switch_off, J32TakeWordTest.switchImage(setting, R.id.openNotifySearchWordSwitch));
    // Reading with a default of true proves that false was actually stored.
    assertFalse(SuperDataMan.getPref(open, true));
    assertEquals(SearchWordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    // the next start keeps it off
    Robolectric.buildActivity(Tabhome.class).setup();
    // The drain before it ran inside the first home screen's check, so only this new screen's
    // starts are counted.
    assertFalse(J32TakeWordTest.startedServices().contains(SearchWordService.class.getName()));

    // with notifications blocked, turning it on leads to the notification settings instead
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    shadowOf(notifications).setNotificationsEnabled(false);
    setting.findViewById(R.id.openNotifySearchWord).performClick();
    // With notifications blocked the switch starts the system's notification settings screen and
    // stays off.
    assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(setting).getNextStartedActivity().getAction());
    assertEquals(R.mipmap.ic_switch_off, J32TakeWordTest.switchImage(setting, R.id.openNotifySearchWordSwitch));
    shadowOf(notifications).setNotificationsEnabled(true);
    setting.findViewById(R.id.openNotifySearchWord).performClick();
    assertTrue(SuperDataMan.getPref(open, false));
    // Equality with a one-item list shows the service was started exactly once and nothing else
    // was.
    assertEquals(List.of(SearchWordService.class.getName()), J32TakeWordTest.startedServices());

    ServiceController<SearchWordService> service = Robolectric.buildService(SearchWordService.class).create().startCommand(0, 1);
    Notification shown = shadowOf(service.get()).getLastForegroundNotification();
    assertEquals("点击快速查词", shown.extras.getString(Notification.EXTRA_TEXT));
    // The content intent is sent directly, as a tap on the notification would; idling lets the
    // search screen's start reach the application's queue.
    shown.contentIntent.send();
    idleMainLooper();
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(FloatSearchActivity.class.getName(), opened.getComponent().getClassName());
    FloatSearchActivity search = Robolectric.buildActivity(FloatSearchActivity.class, opened).setup().get();

    // no dictionary chosen yet: the search offers to fetch one and takes the file already there
    View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    // With no dictionary chosen the search screen opens a download prompt dialog at once.
    assertTrue(Screens.texts(prompt).contains("使用这个功能必须要先下载萝卜词典的离线MDX文件，是否下载？"));
    Screens.withText(prompt, "确定").performClick();
    // Loading the file does not complete within the click, so the test waits for the loaded toast.
    Async.waitFor(() -> "已成功加载".equals(ShadowToast.getTextOfLatestToast()));
    // the whole dictionary is listed, scrolled to the nearest entry; clearing the bar hides it
    List<String> rows = search(search, "radish");
    // Both the bare headword row and its row with the meaning are listed.
    assertTrue(rows.toString(), rows.contains("radish") && rows.contains("radish n. 萝卜 "));
    search.findViewById(R.id.input_clear_btn).performClick();
    // Clearing the search bar hides the word list.
    assertEquals(View.GONE, search.findViewById(R.id.rv_words).getVisibility());
    RecyclerView words = search.findViewById(R.id.rv_words);
    search(search, "apple");
    // Clicking the row containing the word starts the definition screen with queryWord set.
    words.findContainingItemView(Screens.withText(words, "apple")).performClick();
    Intent definition = shadowOf(search).getNextStartedActivity();
    assertEquals("apple", definition.getStringExtra("queryWord"));
    FloatWordDefinitionActivity page = Robolectric.buildActivity(FloatWordDefinitionActivity.class, definition).setup().get();
    // The definition text arrives later, so the test polls the page's texts.
    Async.waitFor(() -> Screens.texts(page.getWindow().getDecorView()).contains("n.苹果;苹果树"));
    service.destroy();
  }
}
