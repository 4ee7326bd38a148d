package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelterio.radishdict.stub.StubServer;
import com.pelterio.radishdict.wxapi.WXEntryActivity;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.settings.SettingActivity;
import com.tormevex.user.LoginActivity;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserRegistration;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J38: log in from the mine tab with phone and password, and with QQ, WeChat and Weibo; log out. */
@RunWith(RobolectricTestRunner.class)
public class J38LoginTest {
  private ActivityController<Tabhome> home;

  @Before
  public void start() throws Exception {
    StubServer.ensureStarted();
    home = home();
  }

  /** The app started as the launcher starts it (agreement accepted before), on its mine tab. */
  static ActivityController<Tabhome> home() {
    SuperDataMan.savePref("isShowAgreement", false);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ActivityController<Tabhome> home = Robolectric.buildActivity(Tabhome.class, shadowOf(main).getNextStartedActivity()).setup();
    home.get().findViewById(R.id.rl_tab_mine).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return home;
  }

  static SettingListFragment mine(ActivityController<Tabhome> home) {
    return (SettingListFragment) ((FragmentListPagerAdapter) home.get().viewPager.getAdapter()).getItem(3);
  }

  private SettingListFragment mine() {
    return mine(home);
  }

  /** What the mine tab's avatar opens: the log-in screen, or the profile of a logged-in user. */
  static <T extends Activity> T openFromMine(ActivityController<Tabhome> home, Class<T> screen) {
    mine(home).getView().findViewById(R.id.woSettingBtn).performClick();
    return next(home.get(), screen);
  }

  /** The screen the given one started last, built with the intent it was started with. */
  static <T extends Activity> T next(Activity from, Class<T> screen) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    T started = Robolectric.buildActivity(screen, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return started;
  }

  private LoginActivity openLogin() {
    return openFromMine(home, LoginActivity.class);
  }

  /** Taps a view and waits for the toast it leads to. */
  static void tap(Activity screen, int id, String toast) {
    int shown = ShadowToast.shownToastCount();
    screen.findViewById(id).performClick();
    Async.waitFor(() -> ShadowToast.shownToastCount() > shown && toast.equals(ShadowToast.getTextOfLatestToast()));
  }

  static void type(Activity screen, int id, String text) {
    ((EditText) screen.findViewById(id)).setText(text);
  }

  private static boolean loading() {
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    return popup != null && popup.isShowing();
  }

  private String nickname() {
    return ((TextView) mine().getView().findViewById(R.id.settings_nickname_label)).getText().toString();
  }

  @Test
  public void j38LogInWithPhoneAndPasswordThenLogOut() {
    User registered = UserRegistration.register("13838000001", "登录者", "secret1");
    UserDataMan.getUserDataMan().unLogin();
    assertEquals("登录/注册", nickname());

    LoginActivity login = openLogin();
    type(login, R.id.mobileText, "13838000001");
    type(login, R.id.passwdText, "wrong1");
    tap(login, R.id.sendBtn, "请先阅读并同意协议与隐私政策");
    ((CheckBox) login.findViewById(R.id.loginCheckbox)).setChecked(true);
    tap(login, R.id.sendBtn, "手机号或密码错误");
    Async.waitFor(() -> !loading());
    assertNull(UserDataMan.getUserDataMan().getUser());
    assertFalse(login.isFinishing());

    home.pause().stop();
    type(login, R.id.passwdText, "secret1");
    tap(login, R.id.sendBtn, "登录成功!");
    // the screen closes 200 ms after the VIP state is read
    Async.waitFor(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return login.isFinishing();
    });
    User user = UserDataMan.getUserDataMan().getUser();
    assertEquals(registered.getOpenId(), user.getOpenId());
    assertEquals("登录者", user.getNickname());

    // back home the mine tab shows the user, and the word-book tab, told by login_success, syncs the
    // user's books and keeps their default book
    home.restart().start().resume();
    assertEquals("登录者", nickname());
    Async.waitFor(() -> DictDataMan.getInstance().loadDefaultWordBook(String.valueOf(user.getUserId())) != null);

    // log out in the settings
    mine().getView().findViewById(R.id.settingItemBtn).performClick();
    SettingActivity settings = next(home.get(), SettingActivity.class);
    settings.findViewById(R.id.logout_layout).performClick();
    Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    assertNull(UserDataMan.getUserDataMan().getUser());
    assertTrue(settings.isFinishing());
    home.pause().resume();
    assertEquals("登录/注册", nickname());
  }

  /** QQ, WeChat and Weibo are not there: each says so, the waiting pop-up closes and nobody is logged in. */
  @Test
  public void thirdPartyLogInsReportTheyCouldNotSignIn() {
    LoginActivity login = openLogin();
    tap(login, R.id.qqBtn, "请先阅读并同意协议与隐私政策");
    ((CheckBox) login.findViewById(R.id.loginCheckbox)).setChecked(true);
    tap(login, R.id.qqBtn, "请安装qq再登陆");
    PackageInfo qq = new PackageInfo();
    qq.packageName = "com.tencent.mobileqq";
    shadowOf(login.getPackageManager()).installPackage(qq);
    login.findViewById(R.id.qqBtn).performClick();
    assertTrue(loading());
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(loading());

    // WeChat answers through the app's WXEntryActivity, whose "auth denied" event closes the pop-up
    login.findViewById(R.id.weixinBtn).performClick();
    assertTrue(loading());
    WXEntryActivity entry = next(login, WXEntryActivity.class);
    assertTrue(entry.isFinishing());
    assertFalse(loading());

    login.findViewById(R.id.weiboBtn).performClick();
    assertTrue(loading());
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(loading());

    assertNull(UserDataMan.getUserDataMan().getUser());
    assertFalse(login.isFinishing());
  }
}
