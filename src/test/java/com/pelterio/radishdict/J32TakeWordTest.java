/*
 * Covers take-word under Robolectric: the setting switch refuses without the overlay permission,
 * and with it copies the OCR data into the cache, saves the setting and starts FloatWindowService.
 * The service's floating icon is then found among the window manager's views and driven by
 * synthetic touches of set lengths: a short one leads to the screen-capture permission activity, a
 * long one to a close confirm that turns the setting off and stops the service. Started services
 * are drained from the application's shadow queue, so each check sees only starts since the last
 * drain; startedServices and switchImage are also used by other test classes.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.pelterio.radishdict.basefloat.FloatTipActivity;
import com.pelterio.radishdict.basefloat.RequestPermissionActivity;
import com.pelterio.radishdict.data.TakeWordSetting;
import com.pelterio.radishdict.service.FloatWindowService;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.base.http.SuperDataMan;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J32: take-word: the setting, the floating icon of FloatWindowService, the capture permission and the close confirm. */
@RunWith(RobolectricTestRunner.class)
public class J32TakeWordTest {
  /**
   * Filled in before each test; windows() and the test bodies read the started activities and
   * services from its shadow.
   */
  private Application app;

  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
    app = RuntimeEnvironment.getApplication();
  }

  /** The services started since last asked. */
  static List<String> startedServices() {
    Application app = RuntimeEnvironment.getApplication();
    List<String> names = new ArrayList<>();
    // getNextStartedService removes each intent it returns, so the loop empties the queue; a
    // second call with nothing started in between returns an empty list, which callers use to
    // discard earlier starts.
    for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
      names.add(i.getComponent().getClassName());
    }
    return names;
  }

  private List<View> windows() {
    // Views added through the window manager are listed in the order they were added, so the
    // newest overlay is the last entry.
    return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
  }

  static int switchImage(Activity screen, int id) {
    // Gives the resource id the switch image's drawable was created from, so tests compare it with
    // R.mipmap.ic_switch_on or ic_switch_off.
    return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  /** A touch on the icon held this long. */
  private static void touch(View icon, long millis) {
    // Down and up share down time t; the up event is stamped millis later.
    long t = SystemClock.uptimeMillis();
    icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
    // Advancing the main looper's clock by millis between down and up lets any callback the icon
    // posts with a shorter delay run before the up; the tests use 50 for a tap and 1000 for a long
    // press.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    icon.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 5, 5, 0));
    idleMainLooper();
  }

  @Test
  public void takeWordTurnedOnWithItsFloatingIconAndClosedFromIt() {
    shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
    Tabhome home = Robolectric.buildActivity(Tabhome.class).setup().get();
    home.findViewById(R.id.rl_tab_mine).performClick();
    idleMainLooper();
    ((FragmentListPagerAdapter) home.viewPager.getAdapter()).getItem(3).getView().findViewById(R.id.takeWord).performClick();
    TakeWordSettingActivity setting = Robolectric.buildActivity(TakeWordSettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    // Drains the starts made while the home screen came up, so the contains check after the switch
    // sees only what the switch started.
    startedServices();

    // without the overlay permission the switch stays off and the way to the permission is offered
    setting.findViewById(R.id.takeWord).performClick();
    idleMainLooper();
    assertEquals("没有悬浮窗权限", ShadowToast.getTextOfLatestToast());
    // The permission prompt is a fragment registered under this tag.
    assertNotNull(setting.getSupportFragmentManager().findFragmentByTag("showOpenPermissionDialog"));
    // The setting is read through a fresh instance each time, so the check reflects what was
    // saved.
    assertFalse(TakeWordSetting.newInstance().isOpenTakeWord());

    // with it, the OCR data is copied out of the app's traineddata archive first
    ShadowSettings.setCanDrawOverlays(true);
    setting.findViewById(R.id.takeWord).performClick();
    // Async.waitFor polls until the saved setting reads on, as the switch's work does not complete
    // within the click.
    Async.waitFor(() -> TakeWordSetting.newInstance().isOpenTakeWord());
    assertTrue(SuperDataMan.getPref("copyTraineddataOk", false));
    // Over 1,000,000 bytes shows a full copy of the data file rather than an empty or cut one.
    assertTrue(new File(app.getCacheDir(), "tessdata/eng.traineddata").length() > 1_000_000);
    assertEquals(R.mipmap.ic_switch_on, switchImage(setting, R.id.takeWordSwitch));
    assertTrue(startedServices().contains(FloatWindowService.class.getName()));
    // the next start brings the service back
    Robolectric.buildActivity(Tabhome.class).setup();
    assertTrue(startedServices().contains(FloatWindowService.class.getName()));

    // startCommand(0, 1) passes no flags and start id 1; by then the service has shown its
    // foreground notification and added its icon window.
    ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
    Notification shown = shadowOf(service.get()).getLastForegroundNotification();
    assertEquals("已经开启跨软件取词", shown.extras.getString(Notification.EXTRA_TEXT));
    // The icon is the last view added to the window manager.
    View icon = windows().get(windows().size() - 1);
    assertTrue(icon instanceof ImageView);

    // a tap before the screen may be captured asks for that
    touch(icon, 50);
    // The tap's start is recorded on the application, not on an activity, so the intent is read
    // from the app's shadow.
    Intent ask = shadowOf(app).getNextStartedActivity();
    assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
    RequestPermissionActivity permission = Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup().get();
    // The permission screen starts the capture request for a result; the check only asks that the
    // target class name contains MediaProjection.
    Intent capture = shadowOf(permission).getNextStartedActivityForResult().intent;
    assertTrue(capture.getComponent().getClassName().contains("MediaProjection"));
    // Answering RESULT_OK with an empty Intent is enough for the permission screen to finish.
    shadowOf(permission).receiveResult(capture, Activity.RESULT_OK, new Intent());
    assertTrue(permission.isFinishing());
    // a grant that yields no projection (none can be had here) is asked for again
    touch(icon, 50);
    assertEquals(RequestPermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

    // a long press asks whether to close; yes turns take-word off and stops the service
    touch(icon, 1000);
    Intent confirm = shadowOf(app).getNextStartedActivity();
    assertEquals(FloatTipActivity.class.getName(), confirm.getComponent().getClassName());
    FloatTipActivity tip = Robolectric.buildActivity(FloatTipActivity.class, confirm).setup().get();
    // The close confirm is a DialogFragment found by its tag on the tip activity.
    DialogFragment dialog = (DialogFragment) tip.getSupportFragmentManager().findFragmentByTag("tipCloseTakeWord");
    assertTrue(Screens.texts(dialog.getView()).contains("确定要关闭吗"));
    Screens.withText(dialog.getView(), "确定").performClick();
    idleMainLooper();
    assertFalse(TakeWordSetting.newInstance().isOpenTakeWord());
    // The stop is read from the application's stopped-service queue.
    assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    assertEquals(R.mipmap.ic_switch_off, switchImage(setting, R.id.takeWordSwitch));
    // Destroying the service removes its icon from the window manager.
    service.destroy();
    assertFalse(windows().contains(icon));

    // with the cache cleared since, turning it on again copies the OCR data again
    assertTrue(new File(app.getCacheDir(), "tessdata/eng.traineddata").delete());
    setting.findViewById(R.id.takeWord).performClick();
    Async.waitFor(() -> TakeWordSetting.newInstance().isOpenTakeWord());
    assertTrue(new File(app.getCacheDir(), "tessdata/eng.traineddata").exists());
  }

  @Test
  public void dialogsThatTheSystemRecreatesCloseInsteadOfShowingWithoutTheirTextsAndListeners() {
    shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
    // The overlay permission is not granted here, so the switch click opens the permission dialog
    // while the guide click opens the guide.
    ActivityController<TakeWordSettingActivity> shown = Robolectric.buildActivity(TakeWordSettingActivity.class).setup();
    shown.get().findViewById(R.id.useGuide).performClick();
    shown.get().findViewById(R.id.takeWord).performClick();
    idleMainLooper();
    assertNotNull(shown.get().getSupportFragmentManager().findFragmentByTag("showOpenPermissionDialog"));
    assertNotNull(shown.get().getSupportFragmentManager().findFragmentByTag("showUseGuide"));
    // recreate() tears the activity down and rebuilds it, as a configuration change would,
    // restoring its fragments from saved state.
    shown.recreate();
    idleMainLooper();
    assertNull(shown.get().getSupportFragmentManager().findFragmentByTag("showOpenPermissionDialog"));
    assertNull(shown.get().getSupportFragmentManager().findFragmentByTag("showUseGuide"));
  }

  @Test
  public void takeWordStaysOnWhenTheAppStartsWithItsWindowRunning() {
    shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
    ShadowSettings.setCanDrawOverlays(true);
    // The setting is saved as on and the service started directly, as if the service were already
    // running when the app starts.
    TakeWordSetting setting = TakeWordSetting.newInstance();
    setting.setOpenTakeWord(true);
    setting.save();
    ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
    // Drains the service's own start so only a start made by the home screen would be counted.
    startedServices();
    Robolectric.buildActivity(Tabhome.class).setup();
    assertTrue(TakeWordSetting.newInstance().isOpenTakeWord());
    // The home screen leaves the running service alone: the setting stays on and no new start is
    // recorded.
    assertFalse(startedServices().contains(FloatWindowService.class.getName()));
    service.destroy();
  }
}
