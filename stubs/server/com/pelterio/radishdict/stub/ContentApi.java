package com.pelterio.radishdict.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Content feeds (api.example/tataeraapi): the menus of server-data/content.json, each of one feed
 * and a code, holding its items; the index handlers list a feed's menus, the category handlers one
 * menu's items, the list handlers a feed's items; tops rank a feed by the views StatHandler counts.
 * Radio programmes and the app wall come from the same file.
 */
public final class ContentApi {
  /** Handlers that list the menus of a feed (a "type" in the query names the feed instead). */
  private static final String[][] MENU_FEEDS = {
      {"QueryCetIndexHandler", "cet4"}, {"QueryGaokaoIndexHandler", "gaokao"}, {"QueryVideoJingXuanIndexHandler", "video"},
      {"QueryKouyuCourseIndexHandler", "kouyu"}, {"QueryXgnyyCourseIndexHandler", "kouyu"}, {"QueryXgnyyIndexHandler", "kouyu"},
      {"QueryTataIndexHandler", "tata"}, {"QueryTataNewIndexHandler", "tata"}, {"QueryDuotingNewIndexHandler", "listen"},
      {"QueryTingShuNewIndexHandler", "listen"}};
  /** Handlers that list the items of a feed. */
  private static final String[][] ITEM_FEEDS = {
      {"QueryTataDailyActicleHandler", "tata"}, {"QueryDailyLineHandler", "kouyu"}, {"QueryPeiyinListHandler", "kouyu"},
      {"QueryDuokanMeiwenListHandler", "meiwen"}, {"QueryDuokanMeiwenTipListHandler", "meiwen"},
      {"QueryETingNovelDailyIndexHandler", "listen"}, {"QueryTingShuIndexHandler", "listen"}};
  /** Handlers that list the items of the menu a "code" names. */
  private static final String[] BY_CODE = {"QueryCommentDailyLineHandler", "QueryTataNewHistoryCategoryIndexHandler",
      "QueryDuotingNewHistoryCategoryIndexHandler", "QueryKouyuByCategoryHandler", "QueryTataActicleByCategoryHandler",
      "QueryTingShuByCategoryIndexHandler", "QueryVideoHistoryCategoryIndexHandler", "QueryXgnyyByCategoryHandler"};

  /** Whole numbers of the files stay whole (Long), as the app's fields are. */
  private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
  private static final Map<String, Integer> views = new ConcurrentHashMap<>();

  private ContentApi() {}

  public static void register() {
    for (String[] h : MENU_FEEDS) Routes.api(h[0], r -> datas(menus(r.param("type", h[1]))));
    for (String[] h : ITEM_FEEDS) Routes.api(h[0], r -> page(r, items(h[1])));
    for (String h : BY_CODE) Routes.api(h, r -> page(r, items(menu("code", r.param("code")))));
    Routes.api("QueryTataMenuByIdHandler", r -> page(r, items(menu("id", r.param("id")))));
    Routes.api("QueryTopListenHandler", ContentApi::tops);
    Routes.api("QueryXiaoxueTopHandler", ContentApi::tops);
    Routes.api("QueryTataTipHandler", r -> datas(list(content().get("tips"))));
    Routes.api("StatHandler", r -> {
      views.merge(r.param("id", ""), 1, Integer::sum);
      return Response.json(UserApi.reply(200, "ok"));
    });
    Routes.api("QueryRadioIndexHandler", r -> datas(list(content().get("radios"))));
    Routes.api("QueryRadioCategoryIndexHandler", r -> datas(list(content().get("radioCategories"))));
    Routes.api("QueryRadioByMenuHandler", r -> datas(radios(r.param("code"))));
    Routes.api("QueryListenMenuHandler", r -> datas(radios(UserApi.dec(r.param("category")))));
    Routes.api("QueryRadioMallHandler", r -> {
      Map<String, Object> m = UserApi.reply(200, "ok");
      m.put("datas", list(content().get("radios")));
      m.put("tops", list(content().get("radioCategories")));
      return Response.json(m);
    });
    Routes.api("QueryDetailRadioHandler", r -> {
      for (Object radio : list(content().get("radios"))) {
        if (String.valueOf(map(radio).get("id")).equals(r.param("id"))) {
          Map<String, Object> m = UserApi.reply(200, "ok");
          m.put("data", radio);
          return Response.json(m);
        }
      }
      return Response.json(UserApi.reply(404, "节目不存在"));
    });
    Routes.api("QueryTataAppHandler", r -> datas(list(content().get("apps"))));
  }

  // ---- the server's data files, shared by its other parts

  /** A JSON file of stubs/server-data, parsed. */
  static Object data(String name) {
    try {
      return GSON.fromJson(new String(DataFiles.bytes(name), StandardCharsets.UTF_8), Object.class);
    } catch (Exception e) {
      throw new IllegalStateException("server data " + name, e);
    }
  }

  @SuppressWarnings("unchecked")
  static Map<String, Object> map(Object o) {
    return (Map<String, Object>) o;
  }

  @SuppressWarnings("unchecked")
  static List<Object> list(Object o) {
    return o == null ? new ArrayList<>() : (List<Object>) o;
  }

  private static Map<String, Object> content() {
    return map(data("content.json"));
  }

  private static Response datas(List<?> datas) {
    Map<String, Object> m = UserApi.reply(200, "ok");
    m.put("datas", datas);
    return Response.json(m);
  }

  private static List<Object> menus(String feed) {
    List<Object> out = new ArrayList<>();
    for (Object menu : list(content().get("menus"))) {
      if (feed.equals(map(menu).get("feed"))) out.add(menu);
    }
    return out;
  }

  /** The menu whose field (code or id) has this value; null when none. */
  private static Object menu(String field, String value) {
    for (Object menu : list(content().get("menus"))) {
      if (String.valueOf(map(menu).get(field)).equals(value)) return menu;
    }
    return null;
  }

  private static List<Object> items(Object menuOrFeed) {
    List<Object> out = new ArrayList<>();
    if (menuOrFeed instanceof String) {
      for (Object menu : menus((String) menuOrFeed)) out.addAll(list(map(menu).get("acticles")));
    } else if (menuOrFeed != null) {
      out.addAll(list(map(menuOrFeed).get("acticles")));
    }
    return out;
  }

  /** A page of the list: pageNumber and pageSize, or from and size; all of it when neither is asked. */
  private static Response page(Request r, List<Object> all) {
    int size = Integer.parseInt(r.param("pageSize", r.param("size", String.valueOf(all.size()))));
    int from = r.param("pageNumber") != null ? Integer.parseInt(r.param("pageNumber")) * size : Integer.parseInt(r.param("from", "0"));
    return datas(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
  }

  private static String id(Object item) {
    return String.valueOf(map(item).get("id"));
  }

  /** hots: the listen items most viewed first; tops: the newest first. */
  private static Response tops(Request r) {
    List<Object> hots = items("listen");
    hots.sort(Comparator.comparingInt((Object o) -> views.getOrDefault(id(o), 0)).reversed());
    List<Object> tops = items("listen");
    tops.sort(Comparator.comparingDouble((Object o) -> ((Number) map(o).get("createTime")).doubleValue()).reversed());
    Map<String, Object> m = UserApi.reply(200, "ok");
    m.put("datas", hots);
    m.put("tops", tops);
    return Response.json(m);
  }

  private static List<Object> radios(String category) {
    List<Object> out = new ArrayList<>();
    for (Object radio : list(content().get("radios"))) {
      if (String.valueOf(category).equals(map(radio).get("category"))) out.add(radio);
    }
    return out;
  }
}
