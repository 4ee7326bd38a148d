/*
 * Follows the account paths tied to a phone number. A WeChat sign-in the server does not know is
 * sent to BindPhoneActivity, and binding logs the user in with login type weixin. Later, WeChat
 * alone logs the same account in. A stored WeChat user without a union id gets one from a second
 * WeChat answer. Changing to a phone that is already registered offers to cancel the other account
 * by that phone, after which the change succeeds. A logged-in user can cancel their account by
 * typing the confirmation text, which returns the app to its single home. Offline, cancelling
 * fails and leaves both the account and its clock-in setting in place.
 */
package com.pelterio.radishdict;

import static com.pelterio.radishdict.J38LoginTest.next;
import static com.pelterio.radishdict.J38LoginTest.tap;
import static com.pelterio.radishdict.J38LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelterio.radishdict.stub.StubServer;
import com.pelterio.radishdict.stub.UserApi;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.Consts;
import com.tormevex.user.BindPhoneActivity;
import com.tormevex.user.ChangeBindPhoneActivity;
import com.tormevex.user.LoginActivity;
import com.tormevex.user.LogoutPhoneActivity;
import com.tormevex.user.R;
import com.tormevex.user.SureDialog;
import com.tormevex.user.User;
import com.tormevex.user.UserBindInfo;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserRegistration;
import com.tormevex.user.UserEditActivity;
import com.tormevex.user.UserLogOutActivity;
import com.tormevex.user.UserLogOutSureActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J41: bind a phone to a WeChat user, change the bound phone, cancel an account by phone and when logged in. */
@RunWith(RobolectricTestRunner.class)
public class J41BindPhoneTest {
  /** What WXEntryActivity posts when WeChat signs a user in, handed to the log-in screen's subscriber. */
  private static final String WECHAT = "{\"openid\":\"wx-open-41\",\"nickname\":\"微信用户\",\"sex\":1,\"city\":\"杭州\","
      + "\"province\":\"浙江\",\"country\":\"中国\",\"headimgurl\":\"https://static.example/wx41.png\",\"unionid\":\"wx-union-41\"}";

  /**
   * Home activity on its mine tab, from which the log-in screen and the profile are opened.
   */
  private ActivityController<Tabhome> home;

  @Before
  public void start() throws Exception {
    StubServer.ensureStarted();
    home = J38LoginTest.home();
  }

  private static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  /**
   * Each poll advances the main looper's clock by 100 ms, because the log-in screen closes on a
   * delayed post that plain idling would not reach.
   */
  private static void waitClosed(LoginActivity login) {
    Async.waitFor(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return login.isFinishing();
    });
  }

  @Test
  public void j41BindAPhoneToAWeChatUserWhoThenLogsInWithWeChat() {
    // This number is registered only so the bind screen can be shown refusing a phone that is
    // already in use.
    UserRegistration.register("13841000009", "已注册", "secret1");
    UserDataMan.getUserDataMan().unLogin();

    // WeChat signs in a user the server does not know: the log-in screen asks for a phone to bind
    LoginActivity login = J38LoginTest.openFromMine(home, LoginActivity.class);
    // The JSON goes straight to the log-in screen's subscriber, just as WXEntryActivity would post
    // it.
    login.onEventMainThread(WECHAT);
    // A one-element array lets the lambda store what it found, since captured locals must be
    // effectively final.
    ShadowActivity.IntentForResult[] started = {null};
    // getNextStartedActivityForResult takes one entry per call, so starts of other screens are
    // passed over until the bind screen appears.
    Async.waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivityForResult()) != null
        && BindPhoneActivity.class.getName().equals(started[0].intent.getComponent().getClassName()));
    ShadowActivity.IntentForResult request = started[0];
    // The log-in screen will recognise the bind screen's answer by this request code.
    assertEquals(999, request.requestCode);
    BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, request.intent).setup().get();
    // Nobody is logged in until the phone is bound.
    assertNull(UserDataMan.getUserDataMan().getUser());
    assertEquals("绑定手机号", text(bind, R.id.titleText));
    // The bind screen shows the WeChat nickname from the JSON.
    assertEquals("微信用户", text(bind, R.id.nameText));

    // A seven-digit number fails the phone check.
    type(bind, R.id.mobileText, "1384100");
    tap(bind, R.id.validSendBtn, "请输入正确的手机号码!");
    type(bind, R.id.mobileText, "13841000009");
    // A phone that already has an account cannot be bound.
    tap(bind, R.id.validSendBtn, "该手机号已注册");
    type(bind, R.id.mobileText, "13841000001");
    tap(bind, R.id.validSendBtn, "发送验证码成功");
    // A second send at once falls within the one-minute wait.
    tap(bind, R.id.validSendBtn, "如果没收到，请稍等");
    type(bind, R.id.validText, UserApi.sentCode("13841000001"));
    type(bind, R.id.passwdText, "wxpass1");
    ((CheckBox) bind.findViewById(R.id.registerCheckbox)).setChecked(true);
    tap(bind, R.id.sendBtn, "绑定成功");
    assertTrue(bind.isFinishing());
    // 101 is the result code the log-in screen gets when binding succeeded.
    assertEquals(101, shadowOf(bind).getResultCode());

    // Handing the result back makes the log-in screen finish the WeChat log-in.
    shadowOf(login).receiveResult(request.intent, shadowOf(bind).getResultCode(), null);
    Async.waitFor(() -> "登录成功!".equals(ShadowToast.getTextOfLatestToast()));
    waitClosed(login);
    User bound = UserDataMan.getUserDataMan().getUser();
    // The account logged in through WeChat, not by phone.
    assertEquals("weixin", bound.getLoginType());
    assertEquals("微信用户", bound.getNickname());

    // logged out, WeChat alone logs the same account in again
    UserDataMan.getUserDataMan().unLogin();
    LoginActivity again = J38LoginTest.openFromMine(home, LoginActivity.class);
    // getNextStartedActivity removes one intent per call, so the empty loop drains every earlier
    // start. The later assertNull then sees only what this log-in starts.
    while (shadowOf(again).getNextStartedActivity() != null) {}
    again.onEventMainThread(WECHAT);
    Async.waitFor(() -> UserDataMan.getUserDataMan().getUser() != null
        && bound.getOpenId().equals(UserDataMan.getUserDataMan().getUser().getOpenId()));
    waitClosed(again);
    // A known WeChat user goes straight in, with no bind screen started.
    assertNull(shadowOf(again).getNextStartedActivity());

    // a WeChat login kept from an older version has no union id: the bind-phone button asks WeChat
    // again, and that answer only stores it, leaving the account's WeChat link bound
    User old = UserDataMan.getUserDataMan().getUser();
    // An empty union id is how a WeChat log-in kept from an older version looks.
    old.setUnionid("");
    UserDataMan.getUserDataMan().saveUser(old);
    // With the WeChat package installed, the bind-phone button asks WeChat again instead of
    // stopping.
    shadowOf(login.getPackageManager()).installPackage(new PackageInfo() {{ packageName = "com.tencent.mm"; }});
    UserEditActivity profile = J38LoginTest.openFromMine(home, UserEditActivity.class);
    // The profile masks the phone to its first three and last four digits: 13841000001 shows as
    // 138****0001.
    Async.waitFor(() -> "138****0001".equals(text(profile, R.id.tv_phone)));
    profile.findViewById(R.id.tv_phone_bind).performClick();
    assertEquals("老用户请再次授权获取凭证", ShadowToast.getTextOfLatestToast());
    // The profile's subscriber gets WeChat's answer, and for this user it only stores the union
    // id.
    profile.onEventMainThread(WECHAT);
    assertEquals("wx-union-41", UserDataMan.getUserDataMan().getUser().getUnionid());
    // The server's bind info is read back so the stored union id can be checked there too.
    UserBindInfo info = (UserBindInfo) Reply.await(l -> UserDataMan.getUserDataMan().queryUserInfo(old.getOpenId(), "weixin", l)).result;
    assertEquals("wx-union-41", info.getDatas().getWxUnionId());
  }

  @Test
  public void changingToARegisteredPhoneOffersToCancelThatAccountByPhone() {
    // The number the user will try to move to already belongs to this other account.
    UserRegistration.register("13841000012", "别人", "secret1");
    // Registered last, this user is the one logged in.
    UserRegistration.register("13841000011", "换绑者", "secret1");
    UserEditActivity profile = J38LoginTest.openFromMine(home, UserEditActivity.class);
    Async.waitFor(() -> "138****0011".equals(text(profile, R.id.tv_phone)));

    profile.findViewById(R.id.ll_phone).performClick();
    ChangeBindPhoneActivity change = next(profile, ChangeBindPhoneActivity.class);
    // The change screen starts from the current phone, shown masked.
    assertEquals("138****0011", text(change, R.id.mobileText));
    // The first code goes to the current phone to prove the user owns it.
    tap(change, R.id.validSendBtn, "发送验证码成功");
    type(change, R.id.validText, UserApi.sentCode("13841000011"));
    type(change, R.id.mobileText2, "13841000011");
    // The new phone must differ from the current one.
    tap(change, R.id.sendBtn, "新旧手机号不能一致!");
    type(change, R.id.mobileText2, "13841000012");
    // A second code goes to the new phone.
    tap(change, R.id.validSendBtn2, "发送验证码成功");
    type(change, R.id.validText2, UserApi.sentCode("13841000012"));
    change.findViewById(R.id.sendBtn).performClick();
    // The server reports that the new phone is already registered, and a dialog offers to cancel
    // that account.
    Async.waitFor(() -> ShadowDialog.getLatestDialog() != null
        && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("手机号已注册"));
    Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注销账号");

    // the other account is cancelled by its phone
    LogoutPhoneActivity logout = next(change, LogoutPhoneActivity.class);
    // The cancel screen is filled in with the other account's full number.
    assertEquals("13841000012", text(logout, R.id.mobileText));
    tap(logout, R.id.validSendBtn, "发送验证码成功");
    type(logout, R.id.validText, UserApi.sentCode("13841000012"));
    logout.findViewById(R.id.sendBtn).performClick();
    Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认注销");
    Async.waitFor(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
    // Cancelling closes the screen and returns to the change screen.
    assertTrue(logout.isFinishing());

    // now the number is free: the change goes through with the code last texted to it
    type(change, R.id.validText2, UserApi.sentCode("13841000012"));
    // The code last texted to the new phone is typed again, now that the number is free.
    change.findViewById(R.id.sendBtn).performClick();
    // SureDialog is a fragment found by its tag, and it appears only after the server's answer.
    Async.waitFor(() -> change.getSupportFragmentManager().findFragmentByTag("SureDialog") != null);
    SureDialog done = (SureDialog) change.getSupportFragmentManager().findFragmentByTag("SureDialog");
    // Idling lets the fragment create its view before its texts are read.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(Screens.texts(done.getView()).contains("更换成功"));
    done.getView().findViewById(com.tormevex.base.R.id.btn_commit).performClick();
    // Committing the dialog closes the change screen.
    assertTrue(change.isFinishing());

    UserEditActivity again = J38LoginTest.openFromMine(home, UserEditActivity.class);
    // The profile now shows the new phone, masked.
    Async.waitFor(() -> "138****0012".equals(text(again, R.id.tv_phone)));

    // the system recreates a screen that shows the dialog: having lost its listener, it closes
    ActivityController<ChangeBindPhoneActivity> shown = Robolectric.buildActivity(ChangeBindPhoneActivity.class, change.getIntent()).setup();
    SureDialog.newInstance().show(shown.get().getSupportFragmentManager(), "SureDialog");
    shadowOf(Looper.getMainLooper()).idle();
    // After recreate, the restored dialog has lost its listener and closes itself.
    shown.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shown.get().getSupportFragmentManager().findFragmentByTag("SureDialog"));
  }

  @Test
  public void aLoggedInUserCancelsTheirAccount() {
    UserRegistration.register("13841000021", "注销者", "secret1");
    UserEditActivity profile = J38LoginTest.openFromMine(home, UserEditActivity.class);
    Screens.click(profile.getWindow().getDecorView(), "注销账号");
    UserLogOutActivity cancel = next(profile, UserLogOutActivity.class);
    // The user has no VIP, so the cancel screen says none.
    assertEquals("·萝卜词典会员：无", text(cancel, R.id.is_vip_show));
    // Clock-in days come from the server, so the test waits for 0 to show.
    Async.waitFor(() -> "·打卡天数：0".equals(text(cancel, R.id.record_day_num)));
    // The submit button starts disabled and opens only after a countdown.
    assertFalse(cancel.findViewById(R.id.submitBtn).isEnabled());

    Screens.click(cancel.getWindow().getDecorView(), "我已了解，继续注销");
    UserLogOutSureActivity sure = next(cancel, UserLogOutSureActivity.class);
    Screens.click(sure.getWindow().getDecorView(), "确认注销");
    // Confirming with an empty field is refused.
    assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
    type(sure, R.id.sureLogOutText, "注销");
    Screens.click(sure.getWindow().getDecorView(), "确认注销");
    // Text other than the exact confirmation phrase brings up an error dialog.
    assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("输入内容有误，无法注销"));
    Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
    // Only the exact phrase "确认注销" lets the cancellation go on.
    type(sure, R.id.sureLogOutText, "确认注销");
    Screens.click(sure.getWindow().getDecorView(), "确认注销");
    // A last dialog asks once more before the account is cancelled.
    Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认注销");
    Async.waitFor(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
    // Cancelling logs the user out on the device.
    assertNull(UserDataMan.getUserDataMan().getUser());
    Intent main = shadowOf(sure).getNextStartedActivity();
    // After cancelling, the app goes back to MainActivity.
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    // the home it opens is the one task's single home, not a second one over the account's screens
    MainActivity start = Robolectric.buildActivity(MainActivity.class, main).setup().get();
    Intent tabs = shadowOf(start).getNextStartedActivity();
    assertEquals(Tabhome.class.getName(), tabs.getComponent().getClassName());
    // Tabhome's singleTask launch mode, read from the manifest, keeps one home in the task.
    assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, tabs.resolveActivityInfo(start.getPackageManager(), 0).launchMode);

    // the account is gone from the server
    assertEquals("手机号或密码错误", Reply.await(l -> UserDataMan.getUserDataMan().loginToTata("13841000021", "secret1", l)).result);
  }

  @Test
  public void cancellingOfflineLeavesTheAccountAndItsClockInSetting() {
    UserRegistration.register("13841000031", "离线者", "secret1");
    // The clock-in flag is set so the test can show that a failed cancellation leaves it
    // unchanged.
    SuperDataMan.savePref(Consts.SETTING_CLOCK_FLAG, true);
    UserEditActivity profile = J38LoginTest.openFromMine(home, UserEditActivity.class);
    Screens.click(profile.getWindow().getDecorView(), "注销账号");
    UserLogOutActivity cancel = next(profile, UserLogOutActivity.class);
    // the button opens after its five-second countdown
    Async.waitFor(() -> cancel.findViewById(R.id.submitBtn).isEnabled());
    // No active network: the cancellation request cannot reach the server.
    shadowOf((ConnectivityManager) cancel.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    Screens.click(cancel.getWindow().getDecorView(), "确认注销");
    Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    // The offline failure shows this toast.
    assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    assertNotNull(UserDataMan.getUserDataMan().getUser());
    // The clock-in setting is still true after the failed cancellation.
    assertTrue(SuperDataMan.getPref(Consts.SETTING_CLOCK_FLAG, false));
  }
}
