package com.pelterio.radishdict.stub;

import com.tormevex.base.util.EncryptUtil;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The dictionary: DictHandler (api.s), dict.youdao.com's jsonresult, dictvoice and mvoice, over the entries in
 * server-data/dict/entries.json. DictHandler encodes the text fields of its item lists with the app's own EncryptUtil,
 * as the app decodes them.
 */
final class DictApi {
  private static final String[] LISTS = {"meaningList", "simpleExamplesList", "synonymList", "wordFormList",
      "phraseList", "commonExampleList", "antonymList", "synonymMeaningList", "eeExplainList"};
  private static final String[] TEXTS = {"explain", "part", "prePhrase", "subPphrase"};
  private static List<Map<String, Object>> entries;

  static void register() {
    Routes.api("DictHandler", DictApi::dictHandler);
    Routes.path("dict.youdao.com/jsonresult", DictApi::jsonResult);
    Routes.path("dict.youdao.com/dictvoice", r -> Response.bytes("audio/wav", DataFiles.bytes("dict/voice.wav")));
    Routes.path("dict.youdao.com/mvoice", DictApi::mvoice);
  }

  static synchronized List<Map<String, Object>> entries() throws Exception {
    if (entries == null) entries = DataFiles.list("dict/entries.json");
    return entries;
  }

  /** The entry of a headword or of one of its forms (books, ran), ignoring case; null when none. */
  static Map<String, Object> find(String word) throws Exception {
    if (word == null) return null;
    String w = word.trim();
    for (Map<String, Object> e : entries()) {
      if (w.equalsIgnoreCase((String) e.get("word"))) return e;
    }
    for (Map<String, Object> e : entries()) {
      for (Map<String, Object> form : items(e, "wordFormList")) {
        if (w.equalsIgnoreCase((String) form.get("prePhrase"))) return e;
      }
    }
    return null;
  }

  /** A Chinese word as an entry: the headwords that have it among their meanings, as its meanings; null when none. */
  static Map<String, Object> byMeaning(String word) throws Exception {
    List<Map<String, Object>> meanings = new ArrayList<>();
    for (Map<String, Object> e : entries()) {
      for (Map<String, Object> m : items(e, "meaningList")) {
        if (word != null && means(m).contains(word.trim())) meanings.add(Map.of("part", m.get("part"), "means", List.of(e.get("word"))));
      }
    }
    return meanings.isEmpty() ? null : Map.of("meaningList", meanings);
  }

  @SuppressWarnings("unchecked")
  static List<Map<String, Object>> items(Map<String, Object> entry, String list) {
    Object v = entry.get(list);
    return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
  }

  @SuppressWarnings("unchecked")
  static List<String> means(Map<String, Object> meaning) {
    return (List<String>) meaning.get("means");
  }

  /** "n. 苹果；苹果树" for each part of speech. */
  static List<String> explains(Map<String, Object> entry) {
    List<String> out = new ArrayList<>();
    for (Map<String, Object> m : items(entry, "meaningList")) out.add(m.get("part") + " " + String.join("；", means(m)));
    return out;
  }

  /** The value of a form field that the app URL-encoded before the form encoding (the api.s handlers). */
  static String arg(Request r, String name) {
    String v = r.param(name);
    if (v == null) return null;
    try {
      return URLDecoder.decode(v, StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      return v;
    }
  }

  static Map<String, Object> reply(int code, Object datas) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("code", code);
    if (datas != null) m.put("datas", datas);
    return m;
  }

  /** The entry of the word, of its headword or of its meaning, under the word as asked (the app shows it for that word). */
  private static Response dictHandler(Request r) throws Exception {
    Map<String, Object> entry = find(arg(r, "word"));
    if (entry == null) entry = byMeaning(arg(r, "word"));
    if (entry == null) return Response.json(reply(201, null));
    Map<String, Object> dict = new LinkedHashMap<>();
    dict.put("word", arg(r, "word").trim());
    for (String key : new String[] {"usPhonetic", "enPhonetic"}) dict.put(key, entry.get(key));
    for (String list : LISTS) {
      List<Map<String, Object>> encoded = new ArrayList<>();
      for (Map<String, Object> item : items(entry, list)) {
        Map<String, Object> e = new LinkedHashMap<>();
        for (String key : TEXTS) {
          if (item.get(key) != null) e.put(key, EncryptUtil.strToDes((String) item.get(key)));
        }
        // a synonym's meaning follows its part of speech ("v.预订"), as the concise definitions read it
        if (list.equals("synonymList")) e.put("subPphrase", EncryptUtil.strToDes(item.get("part") + "" + item.get("subPphrase")));
        for (String key : new String[] {"means", "eeExplain"}) {
          if (item.get(key) == null) continue;
          List<String> values = new ArrayList<>();
          for (Object s : (List<?>) item.get(key)) values.add(EncryptUtil.strToDes((String) s));
          e.put(key, values);
        }
        encoded.add(e);
      }
      dict.put(list, encoded);
    }
    Map<String, Object> datas = new LinkedHashMap<>();
    datas.put("Dict", dict);
    return Response.json(reply(200, datas));
  }

  private static Response jsonResult(Request r) throws Exception {
    Map<String, Object> entry = find(r.param("q"));
    Map<String, Object> out = new LinkedHashMap<>();
    if (entry != null) {
      out.put("basic", explains(entry));
      out.put("lname", "英汉翻译");
      out.put("ussm", entry.get("usPhonetic"));
      out.put("uksm", entry.get("enPhonetic"));
    }
    return Response.json(out);
  }

  private static Response mvoice(Request r) throws Exception {
    if ("getVoice".equals(r.param("method"))) return Response.bytes("audio/wav", DataFiles.bytes("dict/voice.wav"));
    Map<String, Object> entry = find(r.param("word"));
    List<Map<String, Object>> voices = new ArrayList<>();
    if (entry != null) {
      for (Map<String, Object> v : items(entry, "voices")) {
        Map<String, Object> voice = new LinkedHashMap<>(v);
        long id = ((Number) v.get("voiceId")).longValue();
        voice.put("voiceId", id);
        voice.put("id", id);
        voice.put("voiceId_str", String.valueOf(id));
        voices.add(voice);
      }
    }
    Map<String, Object> item = new LinkedHashMap<>();
    item.put("lang", "en");
    item.put("lang-zh", "英语");
    item.put("voices", voices);
    Map<String, Object> attributes = new LinkedHashMap<>();
    attributes.put("headword", r.param("word"));
    attributes.put("total", voices.size());
    Map<String, Object> out = new LinkedHashMap<>();
    out.put("attributes", attributes);
    out.put("items", voices.isEmpty() ? new ArrayList<>() : List.of(item));
    return Response.json(out);
  }
}
