package com.pelterio.radishdict.stub;

import com.tormevex.base.util.EncryptUtil;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The account server (api.example/tataeraapi): phone accounts with passwords and validation codes,
 * third-party ids bound to them, profile, clock-in records and the credits they earn
 * (user.example/clientapi). Ids the app decodes with EncryptUtil go out encoded with it.
 */
public final class UserApi {
  /** One account. openId is the server's own id of it, which the app keeps after logging in. */
  static final class Account {
    long userId;
    String openId;
    String loginType;
    String name;
    String headImgUrl = "https://static.example/dhead.png";
    String mobile;
    String passwdHash;
    String deviceToken;
    final Map<String, String> bound = new ConcurrentHashMap<>();
  }

  private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
  private static final Map<String, String> sentCodes = new ConcurrentHashMap<>();
  /** openId -> clock-in days; any openId may clock in, as the app sends it. */
  private static final Map<String, TreeSet<LocalDate>> clockIns = new ConcurrentHashMap<>();
  /** openId -> credit items, newest last. */
  private static final Map<String, List<Map<String, Object>>> credits = new ConcurrentHashMap<>();
  private static final AtomicLong ids = new AtomicLong(10000);
  private static final Random random = new Random();

  private UserApi() {}

  public static void register() {
    Routes.api("SendValidCodeUpdateHandler", UserApi::sendValidCode);
    Routes.api("EngUserHandler", UserApi::engUser);
    Routes.api("UpdateUserPasswdHandler", UserApi::updatePasswd);
    Routes.api("ModifyUserHandler", UserApi::modifyUser);
    Routes.api("LoginHandler", UserApi::login);
    Routes.api("UpdateTokenHandler", UserApi::updateToken);
    Routes.api("QueryVipUser", UserApi::queryVip);
    Routes.api("EngListenUserClockInHandler", UserApi::clockIn);
    Routes.api("QueryUserCreditItemHandler", UserApi::creditItems);
  }

  /** The last code "texted" to a phone: what the user reads on it. */
  public static String sentCode(String mobile) {
    return sentCodes.get(mobile);
  }

  // ---- shared by the other parts of the server

  static Map<String, Object> reply(int code, String msg) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("code", code);
    m.put("msg", msg);
    return m;
  }

  /** A value the app URL-encodes itself before the form encodes it again. */
  static String dec(String s) {
    return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
  }

  /** The account a request is made for: the openId it names, else the logged-in user that every request carries. */
  static Account who(Request r) {
    for (String key : new String[] {"openId", "loginUserId"}) {
      String v = dec(r.param(key));
      if (v != null && accounts.containsKey(v)) return accounts.get(v);
    }
    String userId = r.param("userId");
    for (Account a : accounts.values()) {
      if (String.valueOf(a.userId).equals(userId)) return a;
    }
    return null;
  }

  static void addCredit(String openId, String actionType, String description, int coins) {
    Map<String, Object> item = new LinkedHashMap<>();
    item.put("id", ids.incrementAndGet());
    item.put("coins", coins);
    item.put("silver", 0);
    item.put("actionType", actionType);
    item.put("description", description);
    item.put("createTime", System.currentTimeMillis());
    item.put("type", 1);
    credits.computeIfAbsent(openId, k -> new ArrayList<>()).add(item);
  }

  // ---- handlers

  private static Response sendValidCode(Request r) throws Exception {
    String mobile = r.param("mobile", "");
    String salt = r.param("salt", "");
    if (!mobile.matches("1\\d{10}")) return Response.json(reply(400, "手机号码格式不正确"));
    if (!md5(salt + mobile + "2017").equalsIgnoreCase(r.param("digest", ""))) {
      return Response.json(reply(403, "请求校验失败"));
    }
    sentCodes.put(mobile, String.format("%06d", random.nextInt(1_000_000)));
    return Response.json(reply(200, "验证码已发送"));
  }

  private static boolean codeOk(String mobile, String code) {
    return mobile != null && code != null && code.equals(sentCodes.get(mobile));
  }

  private static Account byMobile(String mobile) {
    for (Account a : accounts.values()) {
      if (mobile != null && mobile.equals(a.mobile)) return a;
    }
    return null;
  }

  /** The account a third-party id (openid or unionid) of that login type is bound to. */
  private static Account byThirdParty(String loginType, String... thirdIds) {
    for (Account a : accounts.values()) {
      String bound = a.bound.get(String.valueOf(loginType));
      for (String id : thirdIds) {
        if (bound != null && id != null && !id.isEmpty() && bound.equals(id)) return a;
      }
    }
    return null;
  }

  private static Account create(String name, String loginType) {
    Account a = new Account();
    a.userId = ids.incrementAndGet();
    a.openId = "tata" + a.userId;
    a.loginType = loginType;
    a.name = name;
    accounts.put(a.openId, a);
    addCredit(a.openId, "register", "注册奖励", 20);
    return a;
  }

  /** The reply of a log-in: the account's ids encoded as the app decodes them. */
  private static Response loggedIn(Account a) {
    Map<String, Object> m = reply(200, "登录成功");
    m.put("openId", EncryptUtil.strToDes(a.openId));
    m.put("loginType", EncryptUtil.strToDes(a.loginType));
    m.put("userId", EncryptUtil.strToDes(String.valueOf(a.userId)));
    m.put("name", a.name);
    m.put("headImgUrl", a.headImgUrl);
    m.put("isVip", false);
    m.put("expireDays", 0);
    return Response.json(m);
  }

  private static String enc(String s) {
    return s == null || s.isEmpty() ? "" : EncryptUtil.strToDes(s);
  }

  private static Response engUser(Request r) throws Exception {
    String method = dec(r.param("method", ""));
    String mobile = r.param("mobile");
    switch (method) {
      case "mobileLogin": {
        Account a = byMobile(mobile);
        if (a == null || !hash(r.param("passwd", "")).equals(a.passwdHash)) {
          return Response.json(reply(501, "手机号或密码错误"));
        }
        return loggedIn(a);
      }
      case "mobileRegister": {
        if (!codeOk(mobile, r.param("validCode"))) return Response.json(reply(502, "验证码错误"));
        if (byMobile(mobile) != null) return Response.json(reply(504, "该手机号已注册"));
        Account a = create(dec(r.param("name", "")), "mobile");
        a.mobile = mobile;
        a.passwdHash = hash(r.param("passwd", ""));
        sentCodes.remove(mobile);
        return loggedIn(a);
      }
      case "judgeMobileExist":
        return Response.json(byMobile(mobile) == null ? reply(200, "ok") : reply(504, "该手机号已注册"));
      case "mobileValidMsg":
        return Response.json(codeOk(mobile, r.param("validCode")) ? reply(200, "验证成功") : reply(502, "验证码错误"));
      case "queryUserInfo": {
        Account a = accounts.get(r.param("openId", ""));
        if (a == null) return Response.json(reply(404, "用户不存在"));
        Map<String, Object> datas = new LinkedHashMap<>();
        datas.put("mobile", enc(a.mobile));
        datas.put("name", a.name);
        datas.put("photourl", a.headImgUrl);
        datas.put("wxUnionId", enc(a.bound.get("weixin")));
        datas.put("qqUnionId", enc(a.bound.get("qq")));
        datas.put("weiboUnionId", enc(a.bound.get("weibo")));
        datas.put("huaweiUnionId", enc(a.bound.get("huawei")));
        Map<String, Object> m = reply(200, "ok");
        m.put("datas", datas);
        return Response.json(m);
      }
      case "thirdPartyLogin": {
        Account a = byThirdParty(r.param("loginType"), r.param("unionId"), r.param("openId"));
        return a == null ? Response.json(reply(501, "请先绑定手机号")) : loggedIn(a);
      }
      case "thirdPartyRegisterLogin": {
        if (!codeOk(mobile, r.param("validCode"))) return Response.json(reply(502, "验证码错误"));
        String loginType = r.param("loginType");
        String thirdId = thirdId(dec(r.param("unionId")), r.param("openId"));
        Account a = byMobile(mobile);
        Account other = byThirdParty(loginType, thirdId);
        if (other != null && other != a) return Response.json(reply(504, "该账号已绑定其他手机号"));
        if (a == null) {
          a = create(dec(r.param("name", "")), loginType);
          a.mobile = mobile;
          a.passwdHash = hash(dec(r.param("passwd", "")));
          a.headImgUrl = dec(r.param("headImgUrl", a.headImgUrl));
        }
        a.bound.put(loginType, thirdId);
        sentCodes.remove(mobile);
        return loggedIn(a);
      }
      case "thirdPartyUnbind": {
        Account a = accounts.get(r.param("openId", ""));
        String type = r.param("bindLoginType", "");
        if (a == null || !a.bound.containsKey(type)) return Response.json(reply(500, "未绑定该账号"));
        if (a.mobile == null && a.bound.size() < 2) return Response.json(reply(500, "至少保留一种登录方式"));
        a.bound.remove(type);
        return Response.json(reply(200, "解绑成功"));
      }
      case "thirdPartyChangeBind": {
        Account a = accounts.get(r.param("openId", ""));
        String type = r.param("bindLoginType", "");
        String thirdId = r.param("unionId", "");
        if (a == null || thirdId.isEmpty()) return Response.json(reply(500, "绑定失败"));
        Account other = byThirdParty(type, thirdId);
        if (other != null && other != a) return Response.json(reply(504, "该账号已绑定其他用户"));
        a.bound.put(type, thirdId);
        return Response.json(reply(200, "绑定成功"));
      }
      case "mobileChangeBind": {
        String newMobile = r.param("newMobile");
        Account a = byMobile(r.param("oldMobile"));
        if (!codeOk(r.param("oldMobile"), r.param("oldValidCode")) || !codeOk(newMobile, r.param("newValidCode"))) {
          return Response.json(reply(502, "验证码错误"));
        }
        if (a == null) return Response.json(reply(500, "原手机号未注册"));
        if (byMobile(newMobile) != null) return Response.json(reply(504, "该手机号已注册"));
        a.mobile = newMobile;
        return Response.json(reply(200, "换绑成功"));
      }
      case "mobileCancellation": {
        Account a = byMobile(mobile);
        if (!codeOk(mobile, r.param("validCode"))) return Response.json(reply(502, "验证码错误"));
        if (a == null) return Response.json(reply(500, "该手机号未注册"));
        accounts.remove(a.openId);
        return Response.json(reply(200, "注销成功"));
      }
      case "userCancellation": {
        String openId = dec(r.param("openId", ""));
        String loginType = dec(r.param("loginType", ""));
        String key = EncryptUtil.decode(dec(r.param("cancellationKey", "")));
        Account a = accounts.get(openId);
        if (a == null || key == null || !key.startsWith(openId) || !key.endsWith(loginType)) {
          return Response.json(reply(403, "注销校验失败"));
        }
        accounts.remove(openId);
        return Response.json(reply(200, "注销成功"));
      }
      default:
        return Response.json(reply(400, "unknown method " + method));
    }
  }

  /** The id a third party account is known by: its unionid where it has one, else its openid. */
  private static String thirdId(String unionId, String openId) {
    return unionId == null || unionId.isEmpty() || "unknown".equals(unionId) ? openId : unionId;
  }

  private static Response updatePasswd(Request r) throws Exception {
    String mobile = r.param("mobile");
    if (!codeOk(mobile, r.param("validCode"))) return Response.json(reply(502, "验证码错误"));
    Account a = byMobile(mobile);
    if (a == null) return Response.json(reply(500, "该手机号未注册"));
    a.passwdHash = hash(r.param("passwd", ""));
    sentCodes.remove(mobile);
    return Response.json(reply(200, "密码修改成功"));
  }

  private static Response modifyUser(Request r) {
    Account a = who(r);
    if (a == null) return Response.json(reply(401, "请先登录"));
    a.name = dec(r.param("uName", a.name));
    a.headImgUrl = dec(r.param("uPhotoUrl", a.headImgUrl));
    return Response.json(reply(200, "ok"));
  }

  /** The app posts its saved User: a third-party or device user gets an account the first time. */
  private static Response login(Request r) {
    String openId = r.param("openId", "");
    if (openId.isEmpty()) return Response.json(reply(400, "openId is empty"));
    Account a = accounts.get(openId);
    if (a == null) {
      a = new Account();
      a.userId = ids.incrementAndGet();
      a.openId = openId;
      a.loginType = r.param("loginType", "");
      accounts.put(openId, a);
    }
    a.name = r.param("nickname", a.name);
    a.headImgUrl = r.param("headImgUrl", a.headImgUrl);
    Map<String, Object> m = reply(200, "ok");
    m.put("userId", String.valueOf(a.userId));
    return Response.json(m);
  }

  private static Response updateToken(Request r) {
    Account a = who(r);
    if (a == null) return Response.json(reply(401, "请先登录"));
    a.deviceToken = dec(r.param("deviceToken"));
    return Response.json(reply(200, "ok"));
  }

  /** Nobody has paid here: every known user is answered as no VIP. */
  private static Response queryVip(Request r) {
    if (!accounts.containsKey(r.param("openId", ""))) return Response.json(reply(404, "用户不存在"));
    Map<String, Object> m = reply(200, "ok");
    m.put("isVip", false);
    m.put("expireDays", 0);
    return Response.json(m);
  }

  private static Response clockIn(Request r) {
    String openId = dec(r.param("openId", ""));
    if (openId.isEmpty()) return Response.json(reply(400, "openId is empty"));
    TreeSet<LocalDate> days = clockIns.computeIfAbsent(openId, k -> new TreeSet<>());
    Map<String, Object> m = reply(200, "ok");
    switch (dec(r.param("method", ""))) {
      case "clockIn":
        synchronized (days) {
          if (days.add(LocalDate.now())) addCredit(openId, "clockIn", "打卡奖励", 5);
        }
        break;
      case "getUserClockInfo":
        synchronized (days) {
          // a streak still counts when today is not clocked in yet
          LocalDate d = days.contains(LocalDate.now()) ? LocalDate.now() : LocalDate.now().minusDays(1);
          int streak = 0;
          for (; days.contains(d); d = d.minusDays(1)) streak++;
          m.put("totalDays", days.size());
          m.put("continuousDays", streak);
        }
        break;
      case "listUserClockInBetweenStartDateAndEndDate": {
        LocalDate from = date(dec(r.param("startDate", "")));
        LocalDate to = date(dec(r.param("endDate", "")));
        List<Map<String, Object>> datas = new ArrayList<>();
        synchronized (days) {
          for (LocalDate d : days.subSet(from, true, to, true)) {
            Map<String, Object> row = new HashMap<>();
            row.put("id", d.toEpochDay());
            row.put("openId", openId);
            row.put("clockInDate", d.toString());
            row.put("clockInType", 1);
            row.put("articleIds", new ArrayList<String>());
            datas.add(row);
          }
        }
        m.put("datas", datas);
        break;
      }
      default:
        return Response.json(reply(400, "unknown method"));
    }
    return Response.json(m);
  }

  /** "2019-10-1" as the app writes its start date, or "2019-10-01". */
  private static LocalDate date(String s) {
    return LocalDate.parse(s, DateTimeFormatter.ofPattern("yyyy-M-d"));
  }

  private static Response creditItems(Request r) {
    Account a = who(r);
    if (a == null) return Response.json(reply(401, "请先登录"));
    List<Map<String, Object>> items = new ArrayList<>(credits.getOrDefault(a.openId, new ArrayList<>()));
    java.util.Collections.reverse(items);
    Map<String, Object> m = reply(200, "ok");
    m.put("datas", items);
    return Response.json(m);
  }

  private static String hash(String passwd) throws Exception {
    byte[] d = MessageDigest.getInstance("SHA-256").digest(("radish:" + passwd).getBytes(StandardCharsets.UTF_8));
    return java.util.HexFormat.of().formatHex(d);
  }

  private static String md5(String s) throws Exception {
    byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
    return java.util.HexFormat.of().formatHex(d);
  }
}
