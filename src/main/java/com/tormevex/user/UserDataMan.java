/*
 * Keeps the signed-in user as Gson JSON under USER_LOGIN_KEY, and wraps the account, binding, VIP,
 * clock-in and device-token calls to the backend. Each network method builds a URL from
 * URLS.TATAERAAPI_URL plus a handler name and gathers form parameters. It then passes them to the
 * inherited handle together with an IHttpJsonConvert, which turns the reply into the object the
 * listener receives. Login-style replies decrypt Base64 fields, write VIP state into UserConfig
 * and prefs, and save the user. After that, updateToken and fleshUserInfo run, so UserConfig and
 * StatGraph always read the user that was just stored.
 */
package com.tormevex.user;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.ClientMetadata;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.Md5Util;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.stat.graph.StatGraph;
import com.tormevex.user.data.SignRecordBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton, reached through getUserDataMan; the private constructor keeps every
 * caller on that one instance and so on one view of the stored user.
 */
public class UserDataMan extends SuperDataMan {

  /**
   * Pref key that holds the current user as Gson JSON; an empty value means nobody is logged in
   * (see getUser and unLogin).
   */
  public static final String USER_LOGIN_KEY = "login_user_v2";
  /**
   * Lazily created by the synchronized getUserDataMan, so two threads asking at the same time
   * still get the same instance.
   */
  private static UserDataMan userDataMan;
  public static final String TAG = "UserDataMan";

  private UserDataMan() {
  }

  /**
   * Maps the Chinese gender labels for male and female to 1 and 0; any other text gives -1, which
   * weiboToUser stores unchanged as the user's sex.
   */
  private int getSexFromString(String sex) {
    if (sex.equals("男")) {
      return 1;
    } else if (sex.equals("女")) {
      return 0;
    } else {
      return -1;
    }
  }

  /**
   * Synchronized lazy init: the first call creates the instance and later calls return it.
   */
  public static synchronized UserDataMan getUserDataMan() {
    if (userDataMan == null) {
      userDataMan = new UserDataMan();
    }
    return userDataMan;
  }

  /**
   * Does nothing when no user is stored; otherwise it sets the numeric id on the stored user and
   * writes the whole object back under the same key.
   */
  public void bindUser(long userId) {
    User user = getUser();
    if (user == null) {
      return;
    }
    user.setUserId(userId);
    savePref(USER_LOGIN_KEY, ETMan.getMananger().getGson().toJson(user));
  }

  /**
   * Builds an anonymous local user keyed by device identity, so the app has a stored user without
   * a real login. The key is "imei:" plus the IMEI when ClientMetadata returns one, else "auid:"
   * plus the auid. If anything throws, the catch leaves the previously stored user unchanged.
   */
  public void defaultToUser() {
    try {
      ClientMetadata cmd = ClientMetadata.getInstance(ETApplication.getInstance());
      String key = null;
      String threepartyid = cmd.getImeiStr();
      if (TextUtils.isEmpty(threepartyid)) {
        key = "auid:" + cmd.getAuid();
      } else {
        key = "imei:" + threepartyid;
      }
      User user = new User();
      user.setOpenId(key);
      user.setNickname("匿名");
      user.setSex(0);
      user.setCity("");
      user.setProvince("");
      user.setCountry("");
      user.setHeadImgUrl("https://static.example/dhead.png");
      user.setUnionid("");
      savePref(USER_LOGIN_KEY, ETMan.getMananger().getGson().toJson(user));
    } catch (Exception e) {
    }
  }

  /**
   * Copies openId, loginType and nickname from the stored user into StatGraph and UserConfig; with
   * no stored user, UserConfig is cleared with nulls. Callers must save the user before calling
   * this, because it reads through getUser.
   */
  public void fleshUserInfo() {
    User user = getUser();
    if (user != null) {
      String loginType = user.getLoginType();
      String openId = user.getOpenId();
      String nickname = user.getNickname();
      StatGraph.setUser(openId, loginType, nickname);
      String userName = nickname;
      String userType = loginType;
      String userId = openId;
      UserConfig.setLoginUser(userId, userType, userName);
    } else {
      UserConfig.setLoginUser(null, null, null);
    }
  }

  /**
   * Reads the token stored by putDeviceToken; an empty string means none has been stored, and
   * updateToken then skips its request.
   */
  public String getDeviceToken() {
    return getPref("user_device_token", "");
  }

  /**
   * Asks the QQ graph endpoint to resolve an access token; when offline it returns without sending
   * a request or touching the listener.
   */
  public void getQQUnionId(final String access_token, HttpModuleHandleListener listener) {
    if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
      return;
    }

    String url = "https://graph.qq.com/oauth2.0/me?";
    List<NameValuePair> params = new ArrayList<NameValuePair>();

    try {
      // Values are URL-encoded before they are added; if encoding throws, the catch skips the
      // remaining adds and the request goes out with fewer parameters.
      params.add(new BasicNameValuePair("access_token", URLEncoder.encode(access_token, "utf-8")));
      params.add(new BasicNameValuePair("unionid", URLEncoder.encode("1", "utf-8")));
      params.add(new BasicNameValuePair("fmt", URLEncoder.encode("json", "utf-8")));
    } catch (Exception e) {
    }

    // The listener receives the "unionid" string, or "" when the reply is not JSON or has no such
    // field.
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          JSONObject obj = new JSONObject(json);
          return obj.getString("unionid");
        } catch (Exception e) {
          return "";
        }
      }
    });
  }

  /**
   * The stored JSON is the only source of the user, so each call deserializes a fresh User;
   * changes to the returned object last only if they are saved again.
   */
  public User getUser() {
    String u = getPref(USER_LOGIN_KEY, "");
    if (TextUtils.isEmpty(u)) {
      return null;
    } else {
      return ETMan.getMananger().getGson().fromJson(u, User.class);
    }
  }

  /**
   * True only when the login pref holds non-empty text; the content of the user is not checked.
   */
  public boolean isLogin() {
    User u = getUser();
    return !(u == null);
  }

  /**
   * Asks the server whether a mobile number is registered. The listener gets "ok" for code 200,
   * the server's msg for other codes, or a fixed Chinese failure message when parsing fails.
   */
  public void judgeMobileExist(String mobile, HttpModuleHandleListener listener) {
    if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
      return;
    }

    String url = URLS.TATAERAAPI_URL + "h=EngUserHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("method", "judgeMobileExist"));
      params.add(new BasicNameValuePair("mobile", mobile));
    } catch (Exception e) {
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          JSONObject obj = new JSONObject(json);
          int code = obj.getInt("code");
          if (code == 200) {
            return "ok";
          } else {
            return obj.getString("msg");
          }
        } catch (Exception e) {
          e.printStackTrace();
          return "手机换绑失败";
        }
      }
    });
  }

  /**
   * Fetches a user's clock-in summary; there is no connectivity check before handle is called.
   */
  public void listClockInfo(String openId, HttpModuleHandleListener listener) {
    String url = URLS.TATAERAAPI_URL + "h=EngListenUserClockInHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params
          .add(new BasicNameValuePair("method", URLEncoder.encode("getUserClockInfo", "utf-8")));
      params.add(new BasicNameValuePair("openId", URLEncoder.encode(openId, "utf-8")));
    } catch (UnsupportedEncodingException e1) {

    }

    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        // Starts at 0, so a reply without "totalDays" yields 0. For example, {"totalDays":7}
        // yields 7.
        int totalDays = 0;
        try {
          JSONObject jsonObject = new JSONObject(json);
          Iterator<String> it = jsonObject.keys();
          while (it.hasNext()) {
            String key = it.next();
            if (TextUtils.equals(key, "totalDays")) {
              // The cast works only when the JSON value is an Integer; another number type throws,
              // and the catch returns null instead of a count.
              totalDays = (int) jsonObject.get(key);
            }
          }
        } catch (Exception e) {
          return null;
        }
        return totalDays;
      }
    });
  }

  /**
   * Requests clock-in records for a date range for one user. The startDate parameter gets
   * beginDate and the endDate parameter gets the pageSize argument.
   */
  public void listUserSignRecord2(String userId, String beginDate, String pageSize,
      HttpModuleHandleListener listener) {
    String url = URLS.TATAERAAPI_URL + "h=EngListenUserClockInHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("openId", URLEncoder.encode(userId, "utf-8")));
      // Appending "" turns a null argument into the text "null" before encoding, so these two
      // lines don't throw on null.
      params.add(new BasicNameValuePair("startDate", URLEncoder.encode(beginDate + "", "utf-8")));
      params.add(new BasicNameValuePair("endDate", URLEncoder.encode(pageSize + "", "utf-8")));
      params.add(new BasicNameValuePair("method",
          URLEncoder.encode("listUserClockInBetweenStartDateAndEndDate", "utf-8")));
    } catch (Exception e1) {
      try {
        e1.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          // The whole reply is parsed into an untyped HashMap, and ReflectionUtil.fillMapByReflect
          // turns it into SignRecordBean objects.
          final List signRecordBeans =
              ReflectionUtil.fillMapByReflect(SignRecordBean.class,
                  ETMan.getMananger().getGson().fromJson(json, HashMap.class));
          // The cache write runs on a background thread through ThreadHelper, so the converted
          // list reaches the listener without waiting for savePref.
          ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
              UserDataMan.this.saveSignRecordCache(signRecordBeans);
            }
          });
          return signRecordBeans;
        } catch (Exception e) {
          // Any parse or reflection failure sends null to the listener, and the cache is left
          // unchanged.
          return null;
        }
      }
    });
  }

  /**
   * Returns an empty list, never null, when nothing has been cached.
   */
  public List<SignRecordBean> loadSignRecordCache() {
    String json = getPref("radishdict_sign_record", "");
    if (TextUtils.isEmpty(json)) {
      return new ArrayList<SignRecordBean>();
    }
    // With List.class, Gson yields untyped elements rather than beans, so the list is wrapped
    // under "datas" and passed through fillMapByReflect to rebuild SignRecordBean objects.
    List<SignRecordBean> records =
        ETMan.getMananger().getGson().fromJson(json, List.class);
    Map datas = new HashMap();
    datas.put("datas", records);
    return ReflectionUtil.fillMapByReflect(SignRecordBean.class, datas);
  }

  /**
   * Posts the whole stored User object to the login handler; it does nothing when offline or when
   * no user is stored.
   */
  public void loginToServer(HttpModuleHandleListener listener) {
    if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
      return;
    }

    User obj = UserDataMan.getUserDataMan().getUser();
    if (obj == null) {
      return;
    }

    String url = URLS.TATAERAAPI_URL + "h=LoginHandler";

    handle(url, obj, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        // Filled step by step: if "userId" is missing, the map still holds code and msg; if the
        // reply is not JSON, the map is empty, never null.
        Map map = new HashMap();
        try {
          JSONObject obj = new JSONObject(json);
          String msg = obj.getString("msg");
          int code = obj.getInt("code");
          map.put("code", code);
          map.put("msg", msg);
          String userId = obj.getString("userId");
          map.put("userId", userId);
        } catch (Exception e) {
        }
        return map;
      }
    });
  }

  /**
   * Logs in with mobile and password; on success it rebuilds the stored user from the reply.
   */
  public void loginToTata(String mobile, String passwd, HttpModuleHandleListener listener) {
    if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
      return;
    }

    String url = URLS.TATAERAAPI_URL + "h=EngUserHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("method", "mobileLogin"));
      params.add(new BasicNameValuePair("mobile", mobile));
      params.add(new BasicNameValuePair("passwd", passwd));
    } catch (Exception e) {
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          JSONObject obj = new JSONObject(json);
          int code = obj.getInt("code");
          // Only code 200 takes the success path; any other code falls through and returns the
          // server's msg.
          if (code == 200) {
            String openId = obj.getString("openId");
            String loginType = obj.getString("loginType");
            String name = obj.getString("name");
            String headimgurl = obj.getString("headImgUrl");
            String userid = obj.getString("userId");
            // The userId, openId and loginType fields arrive encrypted and Base64-encoded; each is
            // decoded, then decrypted.
            byte[] userid_result = EncryptUtil.decodeBase64(userid);
            String userid_result_decrypt = EncryptUtil.decrypt(userid_result);
            String openid_result = EncryptUtil.decrypt(EncryptUtil.decodeBase64(openId));
            String loginType_result = EncryptUtil.decrypt(EncryptUtil.decodeBase64(loginType));

            // VIP state is written before the openId check, so it is updated even when the
            // decrypted openId is empty and the method goes on to return msg.
            UserConfig.VIP_FLAG = obj.getBoolean("isVip");
            savePref("VIP_FLAG", UserConfig.VIP_FLAG);
            // One day is added to the server's count, so expireDays 29 is stored as 30. unLogin
            // and a failed queryVipUser reset it to 0.
            UserConfig.VIP_EXPIRE_DAY = obj.getInt("expireDays") + 1;
            savePref("VIP_EXPIRE_DAY", UserConfig.VIP_EXPIRE_DAY);
            if (!TextUtils.isEmpty(openid_result)) {
              // The raw, still-encrypted userId goes in as the string id, and the decrypted value
              // as the numeric id. If Long.valueOf fails, the catch returns the fixed Chinese
              // login-failure message instead of "ok".
              tataToUser(openid_result, name, headimgurl, loginType_result, userid,
                  Long.valueOf(userid_result_decrypt));
              return "ok";
            }
          }
          return obj.getString("msg");
        } catch (Exception e) {
          return "登录失败";
        }
      }
    });
  }

  /**
   * Requests account cancellation by openId and login type; there is no connectivity check before
   * the request.
   */
  public void logoutToServer(String openId, String loginType, String signCode,
      HttpModuleHandleListener listener) {
    String url = URLS.TATAERAAPI_URL + "h=EngUserHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("method", URLEncoder.encode("userCancellation", "utf-8")));
      params.add(new BasicNameValuePair("openId", URLEncoder.encode(openId, "utf-8")));
      params.add(new BasicNameValuePair("loginType", URLEncoder.encode(loginType, "utf-8")));
      params.add(new BasicNameValuePair("cancellationKey", URLEncoder.encode(signCode, "utf-8")));
    } catch (UnsupportedEncodingException e) {
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {

        // The listener always gets a map: it holds code and msg when both parse, code alone if msg
        // is missing, and is empty if the reply is not JSON.
        Map map = new HashMap();
        try {
          JSONObject jsonObject = new JSONObject(json);
          map.put("code", jsonObject.getInt("code"));
          map.put("msg", jsonObject.getString("msg"));
        } catch (Exception e) {

        }
        return map;
      }
    });
  }

  /**
   * Cancels an account by mobile number and SMS code. Only the method name is URL-encoded; mobile
   * and code are sent as given.
   */
  public void logoutToServerByPhone(String mobile, String signCode, HttpModuleHandleListener listener) {
    String url = URLS.TATAERAAPI_URL + "h=EngUserHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("method", URLEncoder.encode("mobileCancellation", "utf-8")));
      params.add(new BasicNameValuePair("validCode", signCode));
      params.add(new BasicNameValuePair("mobile", mobile));
    } catch (UnsupportedEncodingException e) {
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          JSONObject obj = new JSONObject(json);
          int code = obj.getInt("code");
          if (code == 200) {
            return "ok";
          } else {
            return obj.getString("msg");
          }
        } catch (Exception e) {
          return "注销失败";
        }
      }
    });
  }

  /**
   * Moves an account from lastMobile to mobile; the codes for both numbers are sent.
   */
  public void mobileChangeBind(String mobile, String validCode, String lastMobile,
      String lastValidCode, HttpModuleHandleListener listener) {
    if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
      return;
    }

    String url = URLS.TATAERAAPI_URL + "h=EngUserHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("method", "mobileChangeBind"));
      params.add(new BasicNameValuePair("newMobile", mobile));
      params.add(new BasicNameValuePair("newValidCode", validCode));
      params.add(new BasicNameValuePair("oldMobile", lastMobile));
      params.add(new BasicNameValuePair("oldValidCode", lastValidCode));
    } catch (Exception e) {
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          JSONObject obj = new JSONObject(json);
          int code = obj.getInt("code");
          if (code == 200) {
            return "ok";
          } else if (code == 504) {
            return "504";
          } else {
            return obj.getString("msg");
          }
        } catch (Exception e) {
          e.printStackTrace();
          return "手机换绑失败";
        }
      }
    });
  }

  /**
   * The pwd argument is sent as the "validCode" parameter.
   */
  public void mobileValidMsg(String mobile, String pwd, HttpModuleHandleListener listener) {
    if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
      return;
    }
    String url = URLS.TATAERAAPI_URL + "h=EngUserHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("method", "mobileValidMsg"));
      params.add(new BasicNameValuePair("mobile", mobile));
      params.add(new BasicNameValuePair("validCode", pwd));
    } catch (Exception e) {
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          // The listener gets the raw reply as an untyped HashMap, or null if Gson fails.
          return ETMan.getMananger().getGson().fromJson(json, HashMap.class);
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
    });
  }

  /**
   * Stores the token that updateToken later sends; it does not send anything itself.
   */
  public void putDeviceToken(String deviceToken) {
    savePref("user_device_token", deviceToken);
  }

  /**
   * Builds and stores a QQ user from the profile JSON. A missing field throws JSONException, and
   * the catch then leaves the stored user unchanged.
   */
  public void qqToUser(String openId, JSONObject obj, String product) {
    try {
      Log.i("user", "qq资料是==" + obj.toString());
      String name = obj.getString("nickname");
      String sex = obj.getString("gender");
      // Only the text "0" maps to 0; any other gender value, including an empty one, becomes 1.
      int sex_int = "0".equals(sex) ? 0 : 1;
      String unionid = obj.getString("unionid");

      String city = obj.getString("city");
      String province = obj.getString("province");
      String imgurl1 = obj.getString("figureurl_qq_2");
      imgurl1 = imgurl1.replace("\\", "");

      User user = new User();
      user.setOpenId(openId);
      user.setNickname(name);
      user.setSex(sex_int);
      user.setCity(city);
      user.setProvince(province);
      user.setCountry("unknown");
      user.setHeadImgUrl(imgurl1);
      // An empty union id is replaced with the text "unknown", so the stored field is never empty.
      if (TextUtils.isEmpty(unionid)) {
        unionid = "unknown";
      }
      user.setUnionid(unionid);
      user.setLoginType("qq");
      user.setProduct(product);
      // The save must come before fleshUserInfo, which reads the user back through getUser.
      UserDataMan.getUserDataMan()
          .savePref(UserDataMan.USER_LOGIN_KEY, ETMan.getMananger().getGson().toJson(user));
      getUserDataMan().updateToken();
      fleshUserInfo();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Fetches the account's bindings; the listener receives a UserBindInfo, or null on any failure.
   */
  public void queryUserInfo(String openId, String loginType, HttpModuleHandleListener listener) {
    if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
      return;
    }

    String url = URLS.TATAERAAPI_URL + "h=EngUserHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("method", "queryUserInfo"));
      params.add(new BasicNameValuePair("openId", openId));
      params.add(new BasicNameValuePair("loginType", loginType));
    } catch (Exception e) {
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          UserBindInfo mdata = ReflectionUtil.fillObjectByReflect(

              UserBindInfo.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class));
          // An object without "datas" is returned as it is, with nothing decrypted.
          if (mdata == null || mdata.getDatas() == null) {
            return mdata;
          }

          // Each of the five encrypted fields is decoded and decrypted only when non-empty; empty
          // ones stay empty. If any decrypt throws, the whole reply becomes null.
          String mobile = mdata.getDatas().getMobile();
          if (!TextUtils.isEmpty(mobile)) {
            mobile = EncryptUtil.decrypt(EncryptUtil.decodeBase64(mobile));
            mdata.getDatas().setMobile(mobile);
          }

          String huaweiUnionId = mdata.getDatas().getHuaweiUnionId();
          if (!TextUtils.isEmpty(huaweiUnionId)) {
            huaweiUnionId = EncryptUtil.decrypt(EncryptUtil.decodeBase64(huaweiUnionId));
            mdata.getDatas().setHuaweiUnionId(huaweiUnionId);
          }

          String wxUnionId = mdata.getDatas().getWxUnionId();
          if (!TextUtils.isEmpty(wxUnionId)) {
            wxUnionId = EncryptUtil.decrypt(EncryptUtil.decodeBase64(wxUnionId));
            mdata.getDatas().setWxUnionId(wxUnionId);
          }

          String weiboUnionId = mdata.getDatas().getWeiboUnionId();
          if (!TextUtils.isEmpty(weiboUnionId)) {
            weiboUnionId = EncryptUtil.decrypt(EncryptUtil.decodeBase64(weiboUnionId));
            mdata.getDatas().setWeiboUnionId(weiboUnionId);
          }

          String qqUnionId = mdata.getDatas().getQqUnionId();
          if (!TextUtils.isEmpty(qqUnionId)) {
            qqUnionId = EncryptUtil.decrypt(EncryptUtil.decodeBase64(qqUnionId));
            mdata.getDatas().setQqUnionId(qqUnionId);
          }
          return mdata;
        } catch (Exception e) {

        }
        return null;
      }
    });
  }

  /**
   * The openId is added to the query string as it is, without URL encoding, and the parameter map
   * stays empty.
   */
  public void queryVipUser(String openId, HttpModuleHandleListener listener) {
    String url = URLS.TATAERAAPI_URL + "h=QueryVipUser&openId=" + openId;
    HashMap params = new HashMap();
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          JsonParser parser = new JsonParser();
          JsonObject jsonObj = parser.parse(json).getAsJsonObject();

          int code = jsonObj.get("code").getAsInt();
          // On code 200 the VIP flag and expiry (the server value plus one day) are set and saved.
          // Any other code clears only the in-memory values, so the saved prefs keep their old
          // state.
          if (code == 200) {
            boolean isVip = jsonObj.get("isVip").getAsBoolean();
            UserConfig.VIP_FLAG = isVip;
            savePref("VIP_FLAG", UserConfig.VIP_FLAG);
            int expireDays = jsonObj.get("expireDays").getAsInt();
            UserConfig.VIP_EXPIRE_DAY = expireDays + 1;
            savePref("VIP_EXPIRE_DAY",
                UserConfig.VIP_EXPIRE_DAY);
          } else {
            UserConfig.VIP_FLAG = false;
            UserConfig.VIP_EXPIRE_DAY = 0;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // The listener always gets ""; callers read the result from UserConfig, not from the
        // callback value.
        return "";
      }
    });
  }

  /**
   * Registers a mobile account. Only the name is URL-encoded, and a successful reply is handled
   * the same way as in loginToTata.
   */
  public void regUser(String mobile, String name, String pwd, String validCode,
      HttpModuleHandleListener listener) {
    if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
      return;
    }

    String url = URLS.TATAERAAPI_URL + "h=EngUserHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("method", "mobileRegister"));
      params.add(new BasicNameValuePair("mobile", mobile));
      params.add(new BasicNameValuePair("validCode", validCode));
      params.add(new BasicNameValuePair("passwd", pwd));
      params.add(new BasicNameValuePair("name", URLEncoder.encode(name, "utf-8")));
    } catch (Exception e) {
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {

        try {
          JSONObject obj = new JSONObject(json);
          int code = obj.getInt("code");
          if (code == 200) {
            String openId = obj.getString("openId");
            String loginType = obj.getString("loginType");
            String name = obj.getString("name");
            String headimgurl = obj.getString("headImgUrl");
            String userid = obj.getString("userId");
            String openid_result = EncryptUtil.decrypt(EncryptUtil.decodeBase64(openId));
            String userid_result = EncryptUtil.decrypt(EncryptUtil.decodeBase64(userid));
            String loginType_result = EncryptUtil.decrypt(EncryptUtil.decodeBase64(loginType));

            UserConfig.VIP_FLAG = obj.getBoolean("isVip");
            savePref("VIP_FLAG", UserConfig.VIP_FLAG);
            UserConfig.VIP_EXPIRE_DAY = obj.getInt("expireDays") + 1;
            savePref("VIP_EXPIRE_DAY", UserConfig.VIP_EXPIRE_DAY);

            if (!TextUtils.isEmpty(openid_result)) {
              // The Long.valueOf call can throw on a non-numeric decrypted id; the catch then
              // returns the fixed Chinese registration-failure message.
              tataToUser(openid_result, name, headimgurl, loginType_result, userid,
                  Long.valueOf(userid_result));
              return "ok";
            }
          }
          return obj.getString("msg");
        } catch (Exception e) {
          e.printStackTrace();
          return "注册失败";
        }
      }
    });
  }

  /**
   * Replaces the whole cached record list; loadSignRecordCache reads it back.
   */
  public void saveSignRecordCache(List<SignRecordBean> signRecordBeans) {
    String json = ETMan.getMananger().getGson().toJson(signRecordBeans);
    savePref("radishdict_sign_record", json);
  }

  /**
   * Overwrites the stored user and then refreshes UserConfig and StatGraph, so the later readers
   * see the new values.
   */
  public void saveUser(User user) {
    savePref(USER_LOGIN_KEY, ETMan.getMananger().getGson().toJson(user));
    fleshUserInfo();
  }

  /**
   * Requests an SMS code, signed with a digest of the current time and the mobile number.
   */
  public void sendValidCode(String mobile, HttpModuleHandleListener listener) {
    if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
      return;
    }

    String url = URLS.TATAERAAPI_URL + "h=SendValidCodeUpdateHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      long timest = System.currentTimeMillis();
      // The MD5 input is the millisecond timestamp as text, then the mobile, then a fixed suffix;
      // a timestamp of 42 and mobile "123" hash "42123" plus the suffix. The timestamp also goes
      // out as "salt", so the digest can be recomputed from the request.
      String digest = Md5Util.MD5(timest + mobile + "2017");
      params.add(new BasicNameValuePair("digest", digest));
      params.add(new BasicNameValuePair("mobile", mobile));
      params.add(new BasicNameValuePair("salt", String.valueOf(timest)));
    } catch (Exception e) {
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          JSONObject obj = new JSONObject(json);
          String m = obj.getString("msg");
          int code = obj.getInt("code");
          if (code == 200) {
            return "ok";
          } else {
            return m;
          }
        } catch (Exception e) {
          return "发送验证码失败";
        }
      }
    });
  }

  /**
   * Records a clock-in for openId; there is no connectivity check before the request.
   */
  public void setClockIn(String openId, HttpModuleHandleListener listener) {
    String url = URLS.TATAERAAPI_URL + "h=EngListenUserClockInHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("method", URLEncoder.encode("clockIn", "utf-8")));
      params.add(new BasicNameValuePair("openId", URLEncoder.encode(openId, "utf-8")));
    } catch (UnsupportedEncodingException e1) {
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          JSONObject obj = new JSONObject(json);
          int code = obj.getInt("code");
          if (code == 200) {
            // On success the listener receives the raw reply text unchanged; any other code or a
            // parse error gives null.
            return json;
          } else {
            return null;
          }
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
    });
  }

  /**
   * Builds a fresh User from login data. Fields not in the login reply get "unknown" or 0, and
   * product comes from UserConfig.product.
   */
  public void tataToUser(String openId, String name, String headimg, String loginType,
      String userid, long userId) {
    User user = new User();
    user.setOpenId(openId);
    user.setNickname(name);
    user.setUserIdStr(userid);
    user.setUserId(userId);
    user.setSex(0);
    user.setCity("unknown");
    user.setProvince("unknown");
    user.setCountry("unknown");
    user.setHeadImgUrl(headimg);
    user.setUnionid("unknown");
    user.setLoginType(loginType);
    user.setProduct(UserConfig.product);
    UserDataMan.getUserDataMan()
        .savePref(UserDataMan.USER_LOGIN_KEY, ETMan.getMananger().getGson().toJson(user));
    // Sends the device token after the new user is saved, then copies the user into UserConfig and
    // StatGraph.
    getUserDataMan().updateToken();
    fleshUserInfo();
  }

  /**
   * Binds one third-party id to an account. The new id goes out as "openId", the previous id as
   * "unionId" and the previous login type as "bindLoginType".
   */
  public void thirdPartyChangeBind(String unionId, String loginType, String lastUnionId,
      String lastLoginType, HttpModuleHandleListener listener) {
    if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
      return;
    }

    String url = URLS.TATAERAAPI_URL + "h=EngUserHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("method", "thirdPartyChangeBind"));
      params.add(new BasicNameValuePair("openId", unionId));
      params.add(new BasicNameValuePair("loginType", loginType));
      params.add(new BasicNameValuePair("unionId", lastUnionId));
      params.add(new BasicNameValuePair("bindLoginType", lastLoginType));
    } catch (Exception e) {
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          JSONObject obj = new JSONObject(json);
          int code = obj.getInt("code");
          if (code == 200) {
            return "ok";
          } else {
            return obj.getString("msg");
          }
        } catch (Exception e) {
          return "绑定失败";
        }
      }
    });
  }

  /**
   * Logs in with a third-party id and copies the returned identity onto the stored user.
   */
  public void thirdPartyLogin(String unionId, String loginType, String bindId,
      HttpModuleHandleListener listener) {
    if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
      return;
    }

    String url = URLS.TATAERAAPI_URL + "h=EngUserHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("method", "thirdPartyLogin"));
      params.add(new BasicNameValuePair("openId", unionId));
      params.add(new BasicNameValuePair("loginType", loginType));
      params.add(new BasicNameValuePair("unionId", bindId));
    } catch (Exception e) {
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          JSONObject obj = new JSONObject(json);
          int code = obj.getInt("code");
          if (code == 200) {
            String openId = obj.getString("openId");
            String loginType = obj.getString("loginType");
            String name = obj.getString("name");
            String headimgurl = obj.getString("headImgUrl");
            String userid = obj.getString("userId");
            String openid_result = EncryptUtil.decrypt(EncryptUtil.decodeBase64(openId));
            String userid_result = EncryptUtil.decrypt(EncryptUtil.decodeBase64(userid));
            String loginType_result = EncryptUtil.decrypt(EncryptUtil.decodeBase64(loginType));
            UserConfig.VIP_FLAG = obj.getBoolean("isVip");
            savePref("VIP_FLAG", UserConfig.VIP_FLAG);
            UserConfig.VIP_EXPIRE_DAY = obj.getInt("expireDays") + 1;
            savePref("VIP_EXPIRE_DAY", UserConfig.VIP_EXPIRE_DAY);
            if (!TextUtils.isEmpty(openid_result)) {
              // The reply is copied onto the user already stored; if none is stored, nothing is
              // saved, yet "ok" is still returned.
              User user = getUser();
              if (user != null) {
                user.setOpenId(openid_result);
                user.setNickname(name);
                user.setUserId(Long.valueOf(userid_result));
                user.setHeadImgUrl(headimgurl);
                user.setLoginType(loginType_result);
                user.setUserIdStr(userid);
                saveUser(user);
              }
              return "ok";
            }
          } else if (code == 501) {
            return "501";
          }
          return obj.getString("msg");
        } catch (Exception e) {
          return "登录失败";
        }
      }
    });
  }

  /**
   * Registers a phone account linked to a third-party login. The user argument is final so the
   * converter can fill it in and save it when the reply arrives.
   */
  public void thirdPartyRegisterLogin(final User user, String name, String mobile, String pwd,
      String validCode, String openId, String unionId, String loginType, int sex, String city,
      String province, String country, String headimgurl, HttpModuleHandleListener listener) {
    if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
      return;
    }

    String url = URLS.TATAERAAPI_URL + "h=EngUserHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("method", "thirdPartyRegisterLogin"));
      // If name, pwd, unionId or another encoded value is null or fails to encode, the catch
      // leaves out that value and every one added after it.
      params.add(new BasicNameValuePair("name", URLEncoder.encode(name, "utf-8")));
      params.add(new BasicNameValuePair("mobile", mobile));
      params.add(new BasicNameValuePair("passwd", URLEncoder.encode(pwd, "utf-8")));
      params.add(new BasicNameValuePair("validCode", validCode));
      params.add(new BasicNameValuePair("openId", openId));
      params.add(new BasicNameValuePair("unionId", URLEncoder.encode(unionId, "utf-8")));
      params.add(new BasicNameValuePair("loginType", loginType));

      params.add(new BasicNameValuePair("sex", sex + ""));
      params.add(new BasicNameValuePair("city", URLEncoder.encode(city, "utf-8")));
      params.add(new BasicNameValuePair("province", URLEncoder.encode(province, "utf-8")));
      params.add(new BasicNameValuePair("country", URLEncoder.encode(country, "utf-8")));
      params.add(new BasicNameValuePair("headImgUrl", URLEncoder.encode(headimgurl, "utf-8")));
    } catch (Exception e) {
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          JSONObject obj = new JSONObject(json);
          int code = obj.getInt("code");
          if (code == 200) {
            String openId = obj.getString("openId");
            String loginType = obj.getString("loginType");
            String name = obj.getString("name");
            String headimgurl = obj.getString("headImgUrl");
            String userid = obj.getString("userId");
            String openid_result = EncryptUtil.decrypt(EncryptUtil.decodeBase64(openId));
            String userid_result = EncryptUtil.decrypt(EncryptUtil.decodeBase64(userid));
            String loginType_result = EncryptUtil.decrypt(EncryptUtil.decodeBase64(loginType));
            UserConfig.VIP_FLAG = obj.getBoolean("isVip");
            savePref("VIP_FLAG", UserConfig.VIP_FLAG);
            UserConfig.VIP_EXPIRE_DAY = obj.getInt("expireDays") + 1;
            savePref("VIP_EXPIRE_DAY", UserConfig.VIP_EXPIRE_DAY);
            if (!TextUtils.isEmpty(openid_result)) {
              // Fills and saves the user passed to the method. With a null argument nothing is
              // stored, but "ok" is still returned.
              if (user != null) {
                user.setOpenId(openid_result);
                user.setNickname(name);
                user.setUserId(Long.valueOf(userid_result));
                user.setHeadImgUrl(headimgurl);
                user.setLoginType(loginType_result);
                user.setUserIdStr(userid);
                saveUser(user);
              }
              return "ok";
            }
          } else if (code == 504) {
            return "504";
          }
          return obj.getString("msg");
        } catch (Exception e) {
          return "登录失败";
        }
      }
    });
  }

  /**
   * Removes the binding of type lastLoginType from the account identified by unionId and
   * loginType.
   */
  public void thirdPartyUnbind(String unionId, String loginType, String lastLoginType,
      HttpModuleHandleListener listener) {
    if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
      return;
    }

    String url = URLS.TATAERAAPI_URL + "h=EngUserHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("method", "thirdPartyUnbind"));
      params.add(new BasicNameValuePair("openId", unionId));
      params.add(new BasicNameValuePair("loginType", loginType));
      params.add(new BasicNameValuePair("bindLoginType", lastLoginType));
    } catch (Exception e) {
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          JSONObject obj = new JSONObject(json);
          int code = obj.getInt("code");
          if (code == 200) {
            return "ok";
          } else {
            return obj.getString("msg");
          }
        } catch (Exception e) {
          return "解绑失败";
        }
      }
    });
  }

  /**
   * Resets VIP state in memory and in prefs, then empties the login pref, so getUser returns null
   * and isLogin returns false. UserConfig is cleared directly, without going through
   * fleshUserInfo.
   */
  public void unLogin() {
    UserConfig.VIP_FLAG = false;
    UserConfig.VIP_EXPIRE_DAY = 0;
    savePref("VIP_FLAG", false);
    savePref("VIP_EXPIRE_DAY", 0);
    UserDataMan.getUserDataMan().savePref(UserDataMan.USER_LOGIN_KEY, "");
    UserConfig.setLoginUser(null, null, null);
  }

  /**
   * Resets the password for a mobile number using an SMS code; on success the listener gets "ok",
   * otherwise the server's msg.
   */
  public void updatePwd(String mobile, String pwd, String validCode,
      HttpModuleHandleListener listener) {
    if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
      return;
    }

    String url = URLS.TATAERAAPI_URL + "h=UpdateUserPasswdHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("mobile", mobile));
      params.add(new BasicNameValuePair("validCode", validCode));
      params.add(new BasicNameValuePair("passwd", pwd));
    } catch (Exception e) {
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          JSONObject obj = new JSONObject(json);
          String m = obj.getString("msg");
          int code = obj.getInt("code");
          if (code == 200) {
            return "ok";
          } else {
            return m;
          }
        } catch (Exception e) {
          return "注册异常";
        }
      }
    });
  }

  /**
   * Sends the stored device token to the server; it does nothing when offline or when no token is
   * stored.
   */
  public void updateToken() {
    if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
      return;
    }

    String deviceToken = getDeviceToken();
    if (TextUtils.isEmpty(deviceToken)) {
      return;
    }
    String url = URLS.TATAERAAPI_URL + "h=UpdateTokenHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("deviceToken", URLEncoder.encode(deviceToken, "utf-8")));
    } catch (Exception e) {
    }
    // The result is not used: both listener methods are empty and the converter always returns
    // "ok", so failures here go unreported.
    handle(url, params, new HttpModuleHandleListener() {
      @Override
      public void onComplete(Object url, Object object) {
      }

      @Override
      public void onFail(Object url, String info) {
      }
    }, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        return "ok";
      }
    });

  }

  /**
   * Changes the nickname and avatar on the server and, on success, in the stored user.
   */
  public void updateUser(final String name, String headImgUrl, HttpModuleHandleListener listener) {
    if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
      return;
    }
    User obj = UserDataMan.getUserDataMan().getUser();
    if (obj == null) {
      return;
    }
    // A null avatar or one that does not start with "http" (in any letter case) falls back to the
    // stored URL, so a local path such as "/sdcard/a.png" is never sent.
    if (headImgUrl == null || !headImgUrl.toLowerCase().startsWith("http")) {
      headImgUrl = obj.getHeadImgUrl();
    }
    // An empty name shows a toast and stops there, without calling the listener.
    if (TextUtils.isEmpty(name)) {
      ToastUtils.show("用户名称不能为空");
      return;
    }

    final String photoUrl = headImgUrl;
    String url = URLS.TATAERAAPI_URL + "h=ModifyUserHandler";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    try {
      params.add(new BasicNameValuePair("uName", URLEncoder.encode(name, "utf-8")));
      params.add(new BasicNameValuePair("uPhotoUrl", URLEncoder.encode(photoUrl, "utf-8")));
    } catch (UnsupportedEncodingException e) {
    }
    handle(url, params, listener, new IHttpJsonConvert() {
      @Override
      public Object convert(String json) {
        try {
          JSONObject obj = new JSONObject(json);
          int code = obj.getInt("code");
          if (code == 200) {
            // The user is read again on success rather than reusing the earlier copy, so it
            // reflects whatever is stored when the reply arrives; saveUser then refreshes
            // UserConfig.
            User user = UserDataMan.getUserDataMan().getUser();
            if (user != null) {
              user.setHeadImgUrl(photoUrl);
              user.setNickname(name);
              UserDataMan.getUserDataMan().saveUser(user);
            }
            return "操作成功";
          } else {
            return obj.getString("msg");
          }
        } catch (Exception e) {
          return "创建失败";
        }
      }
    });
  }

  /**
   * Builds and stores a Weibo user; the openId comes from the caller, and the profile comes from
   * the JSON text.
   */
  public void weiboToUser(String openId, String json, String product) {
    try {
      Log.i("login", "微博资料是==" + json);
      JSONObject obj = new JSONObject(json);
      String name = obj.getString("screen_name");
      String city = obj.getString("city");
      String province = obj.getString("province");
      String location = obj.getString("location");
      String imgurl1 = obj.getString("profile_image_url");
      String sex_sian = obj.getString("gender");

      // A gender value other than the two known labels stores -1.
      int sex_int = getSexFromString(sex_sian);

      User user = new User();
      user.setOpenId(openId);
      user.setNickname(name);
      user.setSex(sex_int);
      user.setCity(city);
      user.setProvince(province);
      // Weibo's location text is stored inside the country field behind a fixed prefix, e.g. "sina
      // location:" + "Beijing".
      user.setCountry("sina location:" + location);
      user.setHeadImgUrl(imgurl1);
      user.setUnionid("unknown");
      user.setLoginType("weibo");
      user.setProduct(product);
      UserDataMan.getUserDataMan()
          .savePref(UserDataMan.USER_LOGIN_KEY, ETMan.getMananger().getGson().toJson(user));
      getUserDataMan().updateToken();
      fleshUserInfo();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds and stores a WeChat user; unlike the QQ and Weibo paths, the openId is read from the
   * JSON itself.
   */
  public void weixinToUser(String json, String product) {
    try {
      JSONObject obj = new JSONObject(json);
      String openId = obj.getString("openid");
      String name = obj.getString("nickname");

      // The numeric sex is stored as it arrives, with no mapping; a non-numeric value throws and
      // the user is not saved.
      int sex = obj.getInt("sex");
      String city = obj.getString("city");
      String province = obj.getString("province");
      String country = obj.getString("country");
      String imgurl = obj.getString("headimgurl");
      String unionid = obj.getString("unionid");

      User user = new User();
      user.setOpenId(openId);
      user.setNickname(name);
      user.setSex(sex);
      user.setCity(city);
      user.setProvince(province);
      user.setCountry(country);
      user.setHeadImgUrl(imgurl);
      user.setUnionid(unionid);
      user.setProduct(product);
      user.setLoginType("weixin");
      // The save comes first so that fleshUserInfo reads the new WeChat user; if any getString
      // above throws, the catch leaves the previous user in place.
      UserDataMan.getUserDataMan()
          .savePref(UserDataMan.USER_LOGIN_KEY, ETMan.getMananger().getGson().toJson(user));
      getUserDataMan().updateToken();
      fleshUserInfo();
    } catch (JSONException e) {
    }
  }
}
