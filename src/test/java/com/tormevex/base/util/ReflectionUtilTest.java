package com.tormevex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.tormevex.user.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.junit.Test;

/** How server JSON (numbers as Double after Gson) becomes beans, and beans become form fields. */
public class ReflectionUtilTest {

  @Test
  public void datasListIsFilledIntoTypedFields() {
    Map map = new Gson().fromJson("{\"code\":200,\"datas\":[{\"userId\":12,\"openId\":987654321,\"nickname\":\"萝卜\",\"sex\":\"1\",\"extra\":true}]}", HashMap.class);
    List<User> users = ReflectionUtil.fillMapByReflect(User.class, map);
    assertEquals(1, users.size());
    assertEquals(12L, users.get(0).getUserId());
    assertEquals("987654321", users.get(0).getOpenId());
    assertEquals("萝卜", users.get(0).getNickname());

    // an error reply has no "datas": no list
    assertNull(ReflectionUtil.fillMapByReflect(User.class, new Gson().fromJson("{\"code\":500}", HashMap.class)));
  }

  @Test
  public void beanFieldsBecomeFormFieldsWithoutNulls() {
    User user = new User();
    user.setUserId(12);
    user.setNickname("萝卜");
    Map<String, String> fields = new HashMap<>();
    for (NameValuePair p : ReflectionUtil.getPostUrlDataByReflect(user)) fields.put(p.getName(), p.getValue());
    assertEquals("12", fields.get("userId"));
    assertEquals("萝卜", fields.get("nickname"));
    assertEquals("0", fields.get("sex"));
    assertEquals(null, fields.get("openId"));
    assertEquals(false, fields.containsKey("openId"));
  }
}
