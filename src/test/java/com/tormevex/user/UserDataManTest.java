package com.tormevex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelterio.radishdict.Reply;
import com.pelterio.radishdict.stub.StubServer;
import com.pelterio.radishdict.stub.UserApi;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration with a texted code; register() is the tests' way to a registered, logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class UserDataManTest {
  @BeforeClass
  public static void server() throws Exception {
    StubServer.ensureStarted();
  }

  /** Registers with the code the server texted and is logged in as the account the server made. */
  public static User register(String mobile, String name, String passwd) {
    UserDataMan users = UserDataMan.getUserDataMan();
    assertEquals("ok", Reply.await(l -> users.sendValidCode(mobile, l)).result);
    String code = UserApi.sentCode(mobile);
    assertEquals("ok", Reply.await(l -> users.regUser(mobile, name, passwd, code, l)).result);
    return users.getUser();
  }

  @Test
  public void aCodeTextedToAnotherPhoneDoesNotRegister() {
    UserDataMan users = UserDataMan.getUserDataMan();
    Reply.await(l -> users.sendValidCode("13800000002", l));
    String code = UserApi.sentCode("13800000002");
    assertEquals("验证码错误", Reply.await(l -> users.regUser("13800000003", "别人", "secret1", code, l)).result);
    assertNull(users.getUser());
  }
}
