package com.pelterio.radishdict.stub;

import com.tormevex.base.UserConfig;
import com.tormevex.base.util.EncryptUtil;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own services: the update info of server-data/app.json (the newest version of the
 * asking product) and its APK, the app wall's APKs, the ad slot config of the asking product and
 * version, the API hosts to use (DSourceHandler, encoded with the app's EncryptUtil), and what the app reports:
 * usage logs, feedback, kept values.
 */
public final class UpdateApi {
  private static final List<Map<String, Object>> logs = new ArrayList<>();
  private static final Map<String, String> kept = new LinkedHashMap<>();

  private UpdateApi() {}

  public static void register() {
    for (Object u : ContentApi.list(app().get("updates"))) apkOf(ContentApi.map(u).get("url"), "update");
    for (Object a : ContentApi.list(ContentApi.map(ContentApi.data("content.json")).get("apps"))) {
      apkOf(ContentApi.map(a).get("landpage"), String.valueOf(ContentApi.map(a).get("pkn")));
    }
    Routes.api(UserConfig.APP_UPDATE_HANDLER, UpdateApi::update);
    Routes.api("QuerySlotConfigHandler", UpdateApi::slots);
    Routes.api("DSourceHandler", r -> {
      Map<String, Object> m = UserApi.reply(200, "ok");
      m.put("datas", app().get("apiHosts"));
      return Response.text(200, EncryptUtil.strToDes(new com.google.gson.Gson().toJson(m)));
    });
    Routes.api("StatisticsEngAppLogHandler", r -> {
      Map<String, Object> log = new LinkedHashMap<>();
      for (String f : new String[] {"method", "key", "keyName", "statValue"}) log.put(f, UserApi.dec(r.param(f)));
      synchronized (logs) {
        logs.add(log);
      }
      return Response.json(UserApi.reply(200, "ok"));
    });
    Routes.api("InsertFeedHandler", r -> {
      String content = r.param("content", "");
      if (content.trim().isEmpty()) return Response.json(UserApi.reply(400, "反馈内容为空"));
      // a logged-in user's suggestion earns coins ("feed" in the app's credit list)
      UserApi.Account a = UserApi.who(r);
      if (a != null) UserApi.addCredit(a.openId, "feed", "建议奖励", 2);
      return Response.json(UserApi.reply(200, "ok"));
    });
    Routes.api("UKeepHandler", r -> {
      synchronized (kept) {
        kept.put(r.param("type", "") + "-" + r.param("vkey", ""), UserApi.dec(r.param("values")));
      }
      return Response.json(UserApi.reply(200, "ok"));
    });
  }

  /** The logs the app sent under this key, oldest first. */
  public static List<Map<String, Object>> logs(String key) {
    List<Map<String, Object>> out = new ArrayList<>();
    synchronized (logs) {
      for (Map<String, Object> log : logs) if (key.equals(log.get("key"))) out.add(log);
    }
    return out;
  }

  /** The value the app kept under this type and key ("type-vkey"). */
  public static String kept(String typeAndKey) {
    synchronized (kept) {
      return kept.get(typeAndKey);
    }
  }

  private static Map<String, Object> app() {
    return ContentApi.map(ContentApi.data("app.json"));
  }

  private static void apkOf(Object url, String label) {
    FileApi.apk(URI.create(String.valueOf(url)).getPath(), label);
  }

  /** The newest version listed for the asking product (any product's when none of its own). */
  private static Response update(Request r) {
    Map<String, Object> best = null;
    for (Object o : ContentApi.list(app().get("updates"))) {
      Map<String, Object> u = ContentApi.map(o);
      boolean mine = String.valueOf(u.get("product")).equals(r.param("product"));
      boolean bestMine = best != null && String.valueOf(best.get("product")).equals(r.param("product"));
      if (best == null || (mine && !bestMine)
          || (mine == bestMine && ((Number) u.get("verCode")).longValue() > ((Number) best.get("verCode")).longValue())) {
        best = u;
      }
    }
    if (best == null) return Response.json(UserApi.reply(404, "没有更新"));
    Map<String, Object> m = new LinkedHashMap<>(best);
    m.put("code", 200);
    return Response.json(m);
  }

  /** The slots of app.json, named for the product and version that ask ("banner-&lt;pr&gt;-&lt;ver&gt;"). */
  private static Response slots(Request r) {
    List<Map<String, Object>> datas = new ArrayList<>();
    for (Object o : ContentApi.list(app().get("slots"))) {
      Map<String, Object> s = new LinkedHashMap<>();
      s.put("name", ContentApi.map(o).get("slot") + "-" + r.param("pr") + "-" + r.param("ver"));
      s.put("pos", ContentApi.map(o).get("pos"));
      datas.add(s);
    }
    Map<String, Object> m = UserApi.reply(200, "ok");
    m.put("datas", datas);
    return Response.json(m);
  }
}
