package com.tormevex.user;

import static org.junit.Assert.assertEquals;

import com.pelterio.radishdict.Reply;
import com.pelterio.radishdict.stub.UserApi;

/** Test helper: register() is the tests' way to a registered, logged-in user (the server stand-in started). */
public class UserRegistration {

  /** Registers with the code the server texted and is logged in as the account the server made. */
  public static User register(String mobile, String name, String passwd) {
    UserDataMan users = UserDataMan.getUserDataMan();
    assertEquals("ok", Reply.await(l -> users.sendValidCode(mobile, l)).result);
    String code = UserApi.sentCode(mobile);
    assertEquals("ok", Reply.await(l -> users.regUser(mobile, name, passwd, code, l)).result);
    return users.getUser();
  }
}
