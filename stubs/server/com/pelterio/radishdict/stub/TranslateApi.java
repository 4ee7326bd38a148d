package com.pelterio.radishdict.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Translation: the api.s handlers TuanslateTextLanguageListHandler, TranslateDictHandler, TranslateTextHandler and
 * UpdateTranslateHandler, and fanyi.youdao.com's appapi/translate and appapi/tran. Texts are translated from the
 * sentence pairs it knows (server-data/sentences.json and the dictionary's examples and phrases), else word by word
 * through the dictionary.
 */
final class TranslateApi {
  static void register() {
    Routes.api("TuanslateTextLanguageListHandler", r -> {
      Map<String, Object> datas = new LinkedHashMap<>();
      datas.put("translateLanguageList", DataFiles.json("translate-languages.json", List.class));
      return Response.json(DictApi.reply(200, datas));
    });
    Routes.api("TranslateDictHandler", TranslateApi::translateDict);
    Routes.api("TranslateTextHandler", r -> {
      String text = DictApi.arg(r, "sourceText");
      if (text == null || text.trim().isEmpty()) return Response.json(DictApi.reply(201, null));
      return Response.json(DictApi.reply(200, translate(text, !"英语".equals(DictApi.arg(r, "targetLanguage")))));
    });
    Routes.api("UpdateTranslateHandler", r -> Response.json(DictApi.reply(200, null)));
    Routes.path("fanyi.youdao.com/appapi/translate", r -> {
      Map<String, Object> fanyi = new LinkedHashMap<>();
      String q = r.param("q", "");
      fanyi.put("trans", translate(q, !hasChinese(q)));
      Map<String, Object> out = new LinkedHashMap<>();
      out.put("fanyi", fanyi);
      return Response.json(out);
    });
    Routes.path("fanyi.youdao.com/appapi/tran", TranslateApi::examples);
  }

  static boolean hasChinese(String s) {
    return s.matches("(?s).*[\u4e00-\u9fa5].*");
  }

  /** English and Chinese sentence pairs: the daily sentences, then the dictionary's examples and phrases. */
  private static List<String[]> pairs() throws Exception {
    List<String[]> pairs = new ArrayList<>();
    for (Map<String, Object> s : DataFiles.list("sentences.json")) pairs.add(new String[] {(String) s.get("en"), (String) s.get("zh")});
    for (Map<String, Object> e : DictApi.entries()) {
      for (String list : new String[] {"simpleExamplesList", "commonExampleList", "phraseList"}) {
        for (Map<String, Object> item : DictApi.items(e, list)) {
          pairs.add(new String[] {(String) item.get("prePhrase"), (String) item.get("subPphrase")});
        }
      }
    }
    return pairs;
  }

  private static String key(String s) {
    return s.trim().toLowerCase().replaceAll("[.。!！?？,，\\s]+$", "");
  }

  static String translate(String text, boolean toChinese) throws Exception {
    for (String[] p : pairs()) {
      if (key(p[toChinese ? 0 : 1]).equals(key(text))) return p[toChinese ? 1 : 0];
    }
    StringBuilder out = new StringBuilder();
    if (toChinese) {
      for (String token : text.split("(?<=[^A-Za-z'])|(?=[^A-Za-z'])")) {
        Map<String, Object> e = DictApi.find(token);
        List<Map<String, Object>> meanings = e == null ? null : DictApi.items(e, "meaningList");
        out.append(meanings == null || meanings.isEmpty() ? token : DictApi.means(meanings.get(0)).get(0));
      }
      return out.toString().trim();
    }
    String rest = text;
    for (Map<String, Object> e : DictApi.entries()) {
      for (Map<String, Object> m : DictApi.items(e, "meaningList")) {
        for (String mean : DictApi.means(m)) rest = rest.replace(mean, " " + e.get("word") + " ");
      }
    }
    return rest.replaceAll("\\s+", " ").trim();
  }

  private static Response translateDict(Request r) throws Exception {
    String word = DictApi.arg(r, "word");
    Map<String, Object> entry = DictApi.find(word);
    Map<String, Object> bean = new LinkedHashMap<>();
    bean.put("query", word);
    if (entry != null) {
      List<String> translation = new ArrayList<>();
      for (Map<String, Object> m : DictApi.items(entry, "meaningList")) translation.addAll(DictApi.means(m));
      Map<String, List<String>> web = new LinkedHashMap<>();
      for (Map<String, Object> p : DictApi.items(entry, "phraseList")) web.put((String) p.get("prePhrase"), List.of((String) p.get("subPphrase")));
      bean.put("phonetic", entry.get("enPhonetic"));
      bean.put("ukphonetic", entry.get("enPhonetic"));
      bean.put("usphonetic", entry.get("usPhonetic"));
      bean.put("ukspeech", entry.get("word") + "&type=1");
      bean.put("usspeech", entry.get("word") + "&type=2");
      bean.put("translation", translation);
      bean.put("explains", DictApi.explains(entry));
      bean.put("returnPhrase", List.of(entry.get("word")));
      bean.put("webBean", web);
      return Response.json(DictApi.reply(200, bean));
    }
    List<String> words = new ArrayList<>();
    for (Map<String, Object> e : DictApi.entries()) {
      for (Map<String, Object> m : DictApi.items(e, "meaningList")) {
        if (word != null && DictApi.means(m).contains(word.trim())) words.add((String) e.get("word"));
      }
    }
    if (words.isEmpty()) return Response.json(DictApi.reply(201, null));
    bean.put("translation", words);
    bean.put("explains", words);
    return Response.json(DictApi.reply(200, bean));
  }

  /** Example sentences holding the word q, with their translations. */
  private static Response examples(Request r) throws Exception {
    String q = r.param("q", "").trim().toLowerCase();
    List<Map<String, String>> sentences = new ArrayList<>();
    for (String[] p : pairs()) {
      if (!q.isEmpty() && p[0].contains(" ") && (" " + p[0].toLowerCase() + " ").matches("(?s).*[^a-z]" + java.util.regex.Pattern.quote(q) + "[^a-z].*")) {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("orgSent", p[0]);
        s.put("tranSent", p[1]);
        sentences.add(s);
      }
    }
    Map<String, Object> out = new LinkedHashMap<>();
    out.put("sentences", sentences);
    return Response.json(out);
  }
}
