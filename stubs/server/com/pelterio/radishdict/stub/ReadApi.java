package com.pelterio.radishdict.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Daily sentences and articles (server-data/sentences.json, articles.json): the daily-sentence pages
 * (QueryDuShuHistoryCategoryIndexHandler), the article feed and an article, the dictionary words of an article, and
 * what the app reports while one reads: study time and mastered words per user and day (read stats and visits are
 * taken and answered); and the promotion boxes of server-data/promos.json.
 */
final class ReadApi {
  /** user → day (yyyy-MM-dd) → [studyTime, masterWordNum]. */
  private static final Map<String, Map<String, int[]>> study = new HashMap<>();

  static void register() {
    Routes.api("QueryDuShuHistoryCategoryIndexHandler", ReadApi::dailySentences);
    Routes.api("QueryLazyReadNewIndexHandler", ReadApi::articleMenus);
    Routes.api("QueryReadDetailActicleHandler", r -> {
      Map<String, Object> a = article(r.param("id"));
      return Response.json(a == null ? DictApi.reply(201, null) : Map.of("code", 200, "data", a));
    });
    Routes.api("EngWordReadArticleHandler", r -> Response.json(DictApi.reply(200, articleWords(article(DictApi.arg(r, "readId")), false))));
    Routes.api("QueryActicleWordsHandler", r -> Response.json(DictApi.reply(200, articleWords(article(r.param("id")), true))));
    Routes.api("EngListenUserStudyInfoHandler", ReadApi::studyInfo);
    Routes.api("ReadUserStatHandler", r -> Response.json(DictApi.reply(200, null)));
    Routes.api("EngRadioHandler", r -> Response.json(DictApi.reply(200, null)));
    Routes.api("EngPropagandaBoxHandler", ReadApi::promos);
  }

  /** The promotion boxes of server-data/promos.json on offer to the asking channel (those of no channel go to all). */
  private static Response promos(Request r) throws Exception {
    if (!"listPropagandaBox".equals(DictApi.arg(r, "method"))) return Response.json(DictApi.reply(201, null));
    List<Map<String, Object>> out = new ArrayList<>();
    for (Map<String, Object> p : DataFiles.list("promos.json")) {
      String channel = (String) p.getOrDefault("channel", "");
      if (channel.isEmpty() || channel.equals(r.param("channel"))) out.add(p);
    }
    return Response.json(DictApi.reply(200, out));
  }

  private static int num(Request r, String name, int otherwise) {
    String v = DictApi.arg(r, name);
    return v == null || v.isEmpty() ? otherwise : Integer.parseInt(v);
  }

  /** Page pageNumber of pageSize items, and the extra ones after it. */
  private static <T> List<T> page(List<T> all, int pageNumber, int pageSize, int extra) {
    int from = Math.min(pageNumber * pageSize, all.size());
    return all.subList(from, Math.min(from + pageSize + extra, all.size()));
  }

  private static Response dailySentences(Request r) throws Exception {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Map<String, Object> s : DataFiles.list("sentences.json")) {
      long id = ((Number) s.get("id")).longValue();
      Map<String, Object> target = new LinkedHashMap<>();
      target.put("id", id);
      target.put("title", s.get("en"));
      target.put("userName", "萝卜词典");
      target.put("speakTime", s.get("speakTime"));
      target.put("imgUrl", "https://assets.example/pic/daily-" + id + ".png");
      target.put("landpage", "http://dict.youdao.com/dictvoice?audio=" + java.net.URLEncoder.encode((String) s.get("en"), "UTF-8") + "&type=2");
      Map<String, Object> a = new LinkedHashMap<>();
      a.put("id", id);
      a.put("title", s.get("en"));
      a.put("subtitle", s.get("zh"));
      a.put("type", "baike");
      a.put("typeName", "每日一句");
      a.put("imgUrl", target.get("imgUrl"));
      a.put("target", target);
      out.add(a);
    }
    // the page and the first two sentences after it, which the app's client drops (it takes a shorter list as a failure)
    return Response.json(DictApi.reply(200, page(out, num(r, "pageNumber", 0), num(r, "pageSize", out.size()), 2)));
  }

  static Map<String, Object> article(String id) throws Exception {
    for (Map<String, Object> a : DataFiles.list("articles.json")) {
      long aid = ((Number) a.get("id")).longValue();
      if (!String.valueOf(aid).equals(id)) continue;
      Map<String, Object> out = new LinkedHashMap<>(a);
      out.put("id", aid);
      out.put("wordNum", text(a).split("\\s+").length);
      return out;
    }
    return null;
  }

  private static String text(Map<String, Object> article) {
    return ((String) article.get("content")).replaceAll("<[^>]*>", " ").trim();
  }

  /** The articles grouped by the day they came out ("day" days before today): one menu per day, labelled with the
   * day's start in epoch milliseconds, as the feed's date rows read it. */
  private static Response articleMenus(Request r) throws Exception {
    Map<String, Map<String, Object>> menus = new LinkedHashMap<>();
    java.util.Calendar today = java.util.Calendar.getInstance();
    for (int f : new int[] {java.util.Calendar.HOUR_OF_DAY, java.util.Calendar.MINUTE, java.util.Calendar.SECOND, java.util.Calendar.MILLISECOND}) today.set(f, 0);
    for (Map<String, Object> a : DataFiles.list("articles.json")) {
      Map<String, Object> target = article(String.valueOf(((Number) a.get("id")).longValue()));
      target.remove("content");
      Map<String, Object> item = new LinkedHashMap<>();
      for (String key : new String[] {"id", "title", "subtitle", "imgUrl"}) item.put(key, target.get(key));
      item.put("type", "read");
      item.put("typeName", a.get("channelLabel"));
      item.put("target", target);
      String day = String.valueOf(today.getTimeInMillis() - ((Number) a.get("day")).longValue() * 86_400_000L);
      Map<String, Object> menu = menus.computeIfAbsent(day, k -> new LinkedHashMap<>());
      menu.put("label", day);
      menu.put("code", a.get("code"));
      @SuppressWarnings("unchecked")
      List<Object> list = (List<Object>) menu.computeIfAbsent("acticles", k -> new ArrayList<>());
      list.add(item);
    }
    List<Map<String, Object>> all = new ArrayList<>(menus.values());
    return Response.json(DictApi.reply(200, page(all, num(r, "pageNumber", 0), num(r, "pageSize", all.size()), 0)));
  }

  /** The dictionary's words in an article, each once: as WordBean (readers, with the word's level) or as rwordbook
   * WordBook (word lists). */
  private static List<Map<String, Object>> articleWords(Map<String, Object> article, boolean asWordBook) throws Exception {
    List<Map<String, Object>> out = new ArrayList<>();
    if (article == null) return out;
    List<Object> seen = new ArrayList<>();
    for (String token : text(article).split("[^A-Za-z']+")) {
      Map<String, Object> e = DictApi.find(token);
      if (e == null || seen.contains(e.get("word"))) continue;
      seen.add(e.get("word"));
      Map<String, Object> w = new LinkedHashMap<>();
      w.put("word", e.get("word"));
      if (asWordBook) {
        w.put("means", String.join("\n", DictApi.explains(e)));
        w.put("spell", "英[" + e.get("enPhonetic") + "]");
        w.put("spellUS", "美[" + e.get("usPhonetic") + "]");
      } else {
        w.put("id", seen.size());
        w.put("trans", DictApi.explains(e));
        w.put("uksm", e.get("enPhonetic"));
        w.put("ussm", e.get("usPhonetic"));
        w.put("wordType", e.get("level"));
      }
      out.add(w);
    }
    return out;
  }

  private static synchronized Response studyInfo(Request r) throws Exception {
    SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
    String user = WordBookApi.user(r);
    Map<String, int[]> days = study.computeIfAbsent(user, k -> new java.util.TreeMap<>());
    String method = DictApi.arg(r, "method");
    if ("listUserStudyInfo".equals(method)) {
      long start = day.parse(DictApi.arg(r, "startDate")).getTime();
      long end = day.parse(DictApi.arg(r, "endDate")).getTime();
      List<Map<String, Object>> out = new ArrayList<>();
      for (Map.Entry<String, int[]> e : days.entrySet()) {
        long t = day.parse(e.getKey()).getTime();
        if (t < start || t > end) continue;
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("openId", user);
        info.put("createDate", t);
        info.put("studyTime", e.getValue()[0]);
        info.put("masterWordNum", e.getValue()[1]);
        out.add(info);
      }
      return Response.json(DictApi.reply(200, out));
    }
    int[] today = days.computeIfAbsent(day.format(new java.util.Date()), k -> new int[2]);
    if ("insertOrUpdateStudyTime".equals(method)) today[0] += num(r, "studyTime", 0);
    else if ("insertOrUpdateMasterWordNum".equals(method)) today[1] += num(r, "masterWordNum", 0);
    else return Response.json(DictApi.reply(201, null));
    return Response.json(DictApi.reply(200, null));
  }
}
