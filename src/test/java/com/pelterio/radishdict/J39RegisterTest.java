/*
 * Walks one phone number through registration, password reset and the profile's password change.
 * Registration and reset both use RegisterActivity.lastSendTime, so a code sent on one screen
 * blocks another send on the other screen for a minute. The test moves that static back by 60
 * seconds instead of waiting. UserApi.sentCode reads back the code the stub server sent, so it can
 * be typed. After the reset, the old password must fail and the new one must log in. Finally the
 * logged-in profile must open the same password screen under a different title.
 */
package com.pelterio.radishdict;

import static com.pelterio.radishdict.J38LoginTest.next;
import static com.pelterio.radishdict.J38LoginTest.tap;
import static com.pelterio.radishdict.J38LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelterio.radishdict.stub.StubServer;
import com.pelterio.radishdict.stub.UserApi;
import com.tormevex.user.LoginActivity;
import com.tormevex.user.R;
import com.tormevex.user.RegisterActivity;
import com.tormevex.user.UpdatePwdActivity;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J39: register with a validation code from the log-in screen; reset the password there; change it from the profile. */
@RunWith(RobolectricTestRunner.class)
public class J39RegisterTest {
  /**
   * Controls the home activity's lifecycle, on its mine tab, for the whole test.
   */
  private ActivityController<Tabhome> home;

  @Before
  public void start() throws Exception {
    StubServer.ensureStarted();
    // J38LoginTest.home starts the app as the launcher does and switches to the mine tab, whose
    // avatar opens the log-in screen.
    home = J38LoginTest.home();
  }

  /**
   * Reads a TextView's text, used to tell the reset and change uses of UpdatePwdActivity apart by
   * their titles.
   */
  private static String title(android.app.Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  @Test
  public void j39RegisterWithACodeThenResetAndChangeThePassword() {
    String phone = "13839000001";
    LoginActivity login = J38LoginTest.openFromMine(home, LoginActivity.class);

    login.findViewById(R.id.regBtn).performClick();
    RegisterActivity reg = next(login, RegisterActivity.class);
    // Until the agreement box is ticked, sending a code is refused.
    tap(reg, R.id.validSendBtn, "请先阅读并同意协议与隐私政策");
    ((CheckBox) reg.findViewById(R.id.registerCheckbox)).setChecked(true);
    // A seven-digit number fails the phone check before anything is sent.
    type(reg, R.id.mobileText, "1383900");
    tap(reg, R.id.validSendBtn, "请输入正确的手机号码!");
    type(reg, R.id.mobileText, phone);
    // The first send is accepted and records the send time.
    tap(reg, R.id.validSendBtn, "发送验证码成功");
    // A second send at once is held back by the one-minute wait.
    tap(reg, R.id.validSendBtn, "如果没收到，请稍等");
    type(reg, R.id.nameText, "新用户");
    type(reg, R.id.passwdText, "first1");
    // The stub server keeps the last code sent to each phone, so the test can type a valid one.
    type(reg, R.id.validText, UserApi.sentCode(phone));
    tap(reg, R.id.sendBtn, "账号注册成功\n快去点击登录吧");
    // Successful registration closes the screen and logs the new user in, as the next assertion
    // shows.
    assertTrue(reg.isFinishing());
    assertEquals("新用户", UserDataMan.getUserDataMan().getUser().getNickname());

    // forgotten password: a new code is sent only a minute after the last one, on either screen
    login.findViewById(R.id.forgetBtn).performClick();
    // The forget button opens UpdatePwdActivity in its reset form.
    UpdatePwdActivity reset = next(login, UpdatePwdActivity.class);
    assertEquals("找回密码", title(reset, R.id.title));
    type(reset, R.id.mobileText, phone);
    // The registration's send was only moments ago, so this send is refused as well: the wait is
    // shared across screens.
    tap(reset, R.id.validSendBtn, "如果没收到，请稍等");
    // Subtracting 60000 ms makes the last send a minute old without the test waiting.
    RegisterActivity.lastSendTime -= 60_000; // a minute later
    tap(reset, R.id.validSendBtn, "发送验证码成功");
    type(reset, R.id.passwdText, "second2");
    type(reset, R.id.validText, UserApi.sentCode(phone));
    // The new code reached the same phone, so the reset with "second2" is accepted.
    tap(reset, R.id.sendBtn, "修改成功");
    assertTrue(reset.isFinishing());

    // the old password no longer logs in, the new one does
    ((CheckBox) login.findViewById(R.id.loginCheckbox)).setChecked(true);
    // The log-in screen stayed open under the registration and reset screens, so it can be filled
    // in again here.
    type(login, R.id.mobileText, phone);
    type(login, R.id.passwdText, "first1");
    tap(login, R.id.sendBtn, "手机号或密码错误");
    type(login, R.id.passwdText, "second2");
    // "second2" is now the only password that logs this account in.
    tap(login, R.id.sendBtn, "登录成功!");

    // the profile of a user with a phone opens the same screen to change the password
    UserEditActivity profile = J38LoginTest.openFromMine(home, UserEditActivity.class);
    // The phone row only becomes visible once the profile has loaded the user's bound phone.
    Async.waitFor(() -> profile.findViewById(R.id.ll_phone).getVisibility() == View.VISIBLE);
    profile.findViewById(R.id.rl_pw).performClick();
    // The same activity opens from the profile with the change title.
    assertEquals("修改密码", title(next(profile, UpdatePwdActivity.class), R.id.title));
  }
}
