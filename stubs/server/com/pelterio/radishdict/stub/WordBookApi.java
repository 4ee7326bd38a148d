package com.pelterio.radishdict.stub;

import com.tormevex.base.util.EncryptUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Word books: each user's own books and their words, and the authoritative ("tata") books of
 * server-data/wordbooks.json that a user adds, with the words they understand; also the vocabulary menus of the
 * rwordbook screens (QueryWordMenusHandler, QueryMenuWordsHandler), built from the same books. A user is the openId
 * the request carries.
 */
final class WordBookApi {
  private static final class Account {
    final List<Map<String, Object>> books = new ArrayList<>();
    final Set<Integer> tataBooks = new LinkedHashSet<>();
    final Map<Integer, Long> tataAdded = new HashMap<>();
    final Set<Integer> understood = new HashSet<>();
  }

  private static final Map<String, Account> accounts = new HashMap<>();
  private static final AtomicInteger ids = new AtomicInteger(1000);

  static void register() {
    Routes.api("WordBookInitInsertHandler", r -> call(r, WordBookApi::initBook));
    Routes.api("WordBookInsertHandler", r -> call(r, (a, q) -> named(a, DictApi.arg(q, "wordBookName")) != null ? false
        : created(newBook(a, DictApi.arg(q, "wordBookName"), DictApi.arg(q, "cover")))));
    Routes.api("WordBookListHandler", r -> call(r, (a, q) -> books(a, false)));
    Routes.api("WordBookAndWordAllListHandler", r -> call(r, (a, q) -> books(a, true)));
    Routes.api("WordBookDeleteHandler", r -> call(r, (a, q) -> ok(a.books.remove(book(a, q.param("wordBookId"))))));
    Routes.api("WordBookUpdateHandler", r -> call(r, WordBookApi::renameBook));
    Routes.api("WordBookDetailInsertHandler", r -> call(r, WordBookApi::addWord));
    Routes.api("WordBookDetailDeleteHandler", r -> call(r, (a, q) -> ok(book(a, q.param("wordBookId")) != null
        && words(book(a, q.param("wordBookId"))).removeIf(w -> idIn(w, DictApi.arg(q, "wordId"))))));
    Routes.api("WordBookDetailUpdateHandler", r -> call(r, WordBookApi::updateWords));
    Routes.api("TataWordBookHandler", r -> call(r, WordBookApi::tata));
    Routes.api("QueryWordMenusHandler", r -> {
      List<Map<String, Object>> menus = new ArrayList<>();
      for (Map<String, Object> b : DataFiles.list("wordbooks.json")) {
        if ("all".equals(r.param("type")) || String.valueOf(b.get("level")).equals(r.param("type"))) {
          menus.add(Map.of("code", b.get("code"), "title", b.get("wordBookName")));
        }
      }
      return Response.json(DictApi.reply(200, menus));
    });
    Routes.api("QueryMenuWordsHandler", r -> {
      List<Map<String, Object>> words = new ArrayList<>();
      for (Map<String, Object> b : DataFiles.list("wordbooks.json")) {
        if (!String.valueOf(b.get("code")).equals(r.param("code"))) continue;
        for (Map<String, Object> w : tataWords(b)) {
          Map<String, Object> m = new LinkedHashMap<>();
          m.put("word", EncryptUtil.strToDes((String) w.get("word")));
          m.put("means", w.get("wordMeaning"));
          m.put("spell", "英[" + w.get("enPhonetic") + "]");
          m.put("spellUS", "美[" + w.get("usPhonetic") + "]");
          words.add(m);
        }
      }
      return Response.json(DictApi.reply(200, words));
    });
  }

  /** The user a request is made for: the openId it names, else the logged-in user every request carries. */
  static String user(Request r) {
    for (String key : new String[] {"openId", "loginUserId"}) {
      if (DictApi.arg(r, key) != null && !DictApi.arg(r, key).isEmpty()) return DictApi.arg(r, key);
    }
    return "guest";
  }

  private interface Call {
    Object run(Account a, Request r) throws Exception;
  }

  /** Runs a handler on the account of the request's user; a Map/List result is the reply, true/false is code 200/201. */
  private static synchronized Response call(Request r, Call c) throws Exception {
    Account a = accounts.computeIfAbsent(user(r), k -> new Account());
    Object out = c.run(a, r);
    return Response.json(out instanceof Boolean ? DictApi.reply((Boolean) out ? 200 : 201, null) : out);
  }

  private static Map<String, Object> ok(boolean done) {
    return DictApi.reply(done ? 200 : 201, null);
  }

  private static Map<String, Object> created(Map<String, Object> book) {
    return DictApi.reply(200, Map.of("wordBookId", book.get("id")));
  }

  private static Map<String, Object> newBook(Account a, String name, String cover) {
    Map<String, Object> b = new LinkedHashMap<>();
    b.put("id", ids.incrementAndGet());
    b.put("wordBookName", name);
    b.put("cover", cover);
    b.put("status", 1);
    b.put("gmtCreate", System.currentTimeMillis());
    b.put("wordList", new ArrayList<Map<String, Object>>());
    a.books.add(b);
    return b;
  }

  /** The user's first book, made on first use. */
  private static Object initBook(Account a, Request r) {
    return created(a.books.isEmpty() ? newBook(a, "默认生词本", "cover") : a.books.get(0));
  }

  /** The user's book of that name: names are unique per user. */
  private static Map<String, Object> named(Account a, String name) {
    for (Map<String, Object> b : a.books) {
      if (b.get("wordBookName").equals(name)) return b;
    }
    return null;
  }

  private static Map<String, Object> book(Account a, String id) {
    for (Map<String, Object> b : a.books) {
      if (String.valueOf(b.get("id")).equals(id)) return b;
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private static List<Map<String, Object>> words(Map<String, Object> book) {
    return (List<Map<String, Object>>) book.get("wordList");
  }

  private static boolean idIn(Map<String, Object> word, String ids) {
    for (String id : ids.split(",")) {
      if (id.trim().equals(String.valueOf(word.get("id")))) return true;
    }
    return false;
  }

  private static Object books(Account a, boolean withWords) {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Map<String, Object> b : a.books) {
      Map<String, Object> copy = new LinkedHashMap<>(b);
      copy.put("wordNum", words(b).size());
      if (!withWords) copy.remove("wordList");
      out.add(copy);
    }
    return DictApi.reply(200, Map.of("wordBookList", out));
  }

  private static Object renameBook(Account a, Request r) {
    Map<String, Object> b = book(a, r.param("wordBookId"));
    if (b == null || named(a, DictApi.arg(r, "newWordBookName")) != null) return false;
    b.put("wordBookName", DictApi.arg(r, "newWordBookName"));
    return true;
  }

  private static Object addWord(Account a, Request r) {
    Map<String, Object> b = book(a, r.param("wordBookId"));
    if (b == null) return false;
    String word = DictApi.arg(r, "word");
    Map<String, Object> w = null;
    for (Map<String, Object> old : words(b)) {
      if (word.equalsIgnoreCase((String) old.get("word"))) w = old;
    }
    if (w == null) {
      w = new LinkedHashMap<>();
      w.put("id", ids.incrementAndGet());
      w.put("word", word);
      w.put("wordMeaning", DictApi.arg(r, "wordMeaning"));
      w.put("enPhonetic", DictApi.arg(r, "enPhonetic"));
      w.put("usPhonetic", DictApi.arg(r, "usPhonetic"));
      w.put("wordBookId", b.get("id"));
      w.put("isunderstand", 0);
      w.put("viewNum", 0);
      w.put("gmtCreate", System.currentTimeMillis());
      words(b).add(w);
    }
    return DictApi.reply(200, Map.of("wordId", w.get("id"), "viewNum", w.get("viewNum")));
  }

  private static Object updateWords(Account a, Request r) {
    String method = DictApi.arg(r, "method");
    if ("updateWordFromToWordBook".equals(method)) {
      Map<String, Object> from = book(a, DictApi.arg(r, "fromWordBookId"));
      Map<String, Object> to = book(a, DictApi.arg(r, "toWordBookId"));
      if (from == null || to == null) return false;
      // the app sends the words' spellings ("apple,book"); a word the target book has already gives way, as on the phone
      List<String> spellings = new ArrayList<>();
      for (String word : DictApi.arg(r, "words").split(",")) spellings.add(word.trim().toLowerCase());
      if (to != from) words(to).removeIf(w -> spellings.contains(((String) w.get("word")).toLowerCase()));
      for (Map<String, Object> w : new ArrayList<>(words(from))) {
        if (!spellings.contains(((String) w.get("word")).toLowerCase())) continue;
        words(from).remove(w);
        w.put("wordBookId", to.get("id"));
        words(to).add(w);
      }
      return true;
    }
    Map<String, Object> b = book(a, DictApi.arg(r, "wordBookId"));
    if (b == null || !"updateWordToUnderstand".equals(method)) return false;
    for (Map<String, Object> w : words(b)) {
      if (idIn(w, DictApi.arg(r, "wordId"))) w.put("isunderstand", Integer.parseInt(DictApi.arg(r, "isUnderstand")));
    }
    return true;
  }

  /** The words of an authoritative book, with int ids. */
  private static List<Map<String, Object>> tataWords(Map<String, Object> book) {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Object o : (List<?>) book.get("words")) {
      @SuppressWarnings("unchecked")
      Map<String, Object> w = new LinkedHashMap<>((Map<String, Object>) o);
      w.put("id", ((Number) w.get("id")).intValue());
      w.put("wordBookId", ((Number) book.get("id")).intValue());
      out.add(w);
    }
    return out;
  }

  private static Object tata(Account a, Request r) throws Exception {
    String method = DictApi.arg(r, "method");
    String bookId = DictApi.arg(r, "wordBookId");
    Map<String, Object> found = null;
    List<Map<String, Object>> list = new ArrayList<>();
    for (Map<String, Object> b : DataFiles.list("wordbooks.json")) {
      int id = ((Number) b.get("id")).intValue();
      if (String.valueOf(id).equals(bookId)) found = b;
      Map<String, Object> m = new LinkedHashMap<>();
      m.put("id", id);
      m.put("wordBookName", b.get("wordBookName"));
      m.put("cover", b.get("cover"));
      m.put("status", 1);
      m.put("wordNum", ((List<?>) b.get("words")).size());
      m.put("onuserbook", a.tataBooks.contains(id) ? 1 : 0);
      m.put("gmtCreate", a.tataAdded.getOrDefault(id, 0L));
      list.add(m);
    }
    if ("listWordBook".equals(method)) return DictApi.reply(200, Map.of("tataWordbook", list));
    if ("updateWordToUnderstand".equals(method)) {
      for (String id : DictApi.arg(r, "wordId").split(",")) {
        if ("1".equals(DictApi.arg(r, "isUnderstand"))) a.understood.add(Integer.valueOf(id.trim()));
        else a.understood.remove(Integer.valueOf(id.trim()));
      }
      return true;
    }
    if (found == null) return false;
    int id = ((Number) found.get("id")).intValue();
    List<Map<String, Object>> words = tataWords(found);
    switch (method) {
      case "insertWordBook":
        a.tataBooks.add(id);
        a.tataAdded.put(id, System.currentTimeMillis());
        return true;
      case "deleteWorkBook":
        return a.tataBooks.remove(id);
      case "updateWordToWord":
        // a word understood in one of the user's own books counts as understood here too
        for (Map<String, Object> w : words) {
          for (Map<String, Object> b : a.books) {
            for (Map<String, Object> own : words(b)) {
              if (((String) w.get("word")).equalsIgnoreCase((String) own.get("word")) && Integer.valueOf(1).equals(own.get("isunderstand"))) {
                a.understood.add((Integer) w.get("id"));
              }
            }
          }
        }
        return true;
      case "listWordByWordBookId":
      case "listUnderstandWordByWordBookId":
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> w : words) {
          boolean known = a.understood.contains((Integer) w.get("id"));
          w.put("isunderstand", known ? 1 : 0);
          if (known || method.equals("listWordByWordBookId")) out.add(w);
        }
        int size = Integer.parseInt(DictApi.arg(r, "pageSize"));
        int from = Integer.parseInt(DictApi.arg(r, "pageNum")) * size;
        return DictApi.reply(200, size <= 0 ? out : out.subList(Math.min(from, out.size()), Math.min(from + size, out.size())));
      default:
        return false;
    }
  }
}
