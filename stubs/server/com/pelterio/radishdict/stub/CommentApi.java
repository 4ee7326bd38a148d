package com.pelterio.radishdict.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * Comments on articles, sentences and follow-reads (api.example/tataeraapi): posted, replied to,
 * liked, deleted and reported. A reply tells the author of the comment it answers through a message.
 */
public final class CommentApi {
  private static final String[] TEXT = {"content", "targetId", "source", "fromId", "fromLabel", "toTargetId", "title",
      "translateText", "targetImgUrl", "targetTitle", "targetSubtitle", "imgUrl", "speakUrl", "fromImgUrl"};
  private static final String[] NUMBER = {"createTime", "contentType", "scores", "targetParentId", "length", "speakTime"};

  /** id -> comment, in the JSON shape of the app's Comment. */
  private static final Map<Long, Map<String, Object>> comments = new ConcurrentHashMap<>();
  /** id -> openId of the account that posted it. */
  private static final Map<Long, String> owners = new ConcurrentHashMap<>();
  private static final AtomicLong ids = new AtomicLong(500);

  private CommentApi() {}

  public static void register() {
    Routes.api("InsertCommentHandler", CommentApi::insert);
    Routes.api("QueryCommentHandler", r -> page(r, top(r), Comparator.comparingLong(CommentApi::id)));
    Routes.api("QueryLastestCommentHandler", r -> page(r, top(r), Comparator.comparingLong(CommentApi::id).reversed()));
    Routes.api("QueryCommentSummaryHandler", r -> {
      Map<String, Object> m = UserApi.reply(200, "ok");
      m.put("count", select(c -> target(c, r)).size());
      return Response.json(m);
    });
    Routes.api("QueryMyCommentHandler", r -> page(r, select(c -> ownedBy(c, UserApi.dec(r.param("openId"))) && source(c, r)), newest()));
    Routes.api("QueryToMyCommentHandler", r -> page(r, select(c -> ownedBy(parent(c), UserApi.dec(r.param("openId"))) && source(c, r)), newest()));
    Routes.api("QueryHisCommentHandler", r -> page(r, select(c -> hisId(c).equals(r.param("userId")) && source(c, r)), newest()));
    Routes.api("QueryBookLastestCommentHandler", r -> {
      long lastId = Long.parseLong(r.param("lastId", "0"));
      return page(r, select(c -> id(c) > lastId && "book".equals(c.get("source"))), newest());
    });
    Routes.api("QueryMyBookNoteHandler", r -> {
      UserApi.Account a = UserApi.who(r);
      return page(r, select(c -> a != null && ownedBy(c, a.openId) && "note".equals(c.get("source"))), newest());
    });
    Routes.api("QueryDetailCommentHandler", CommentApi::detail);
    Routes.api("QueryUpsCommentHandler", CommentApi::ups);
    Routes.api("UpsCommentHandler", CommentApi::up);
    Routes.api("DeleteCommentHandler", CommentApi::delete);
    Routes.api("QueryCommentStatHandler", CommentApi::stat);
    Routes.api("InsertReportHandler", CommentApi::report);
  }

  private static long id(Map<String, Object> c) {
    return (Long) c.get("id");
  }

  private static Comparator<Map<String, Object>> newest() {
    return Comparator.comparingLong(CommentApi::id).reversed();
  }

  private static List<Map<String, Object>> select(Predicate<Map<String, Object>> p) {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Map<String, Object> c : comments.values()) {
      if (p.test(c)) out.add(c);
    }
    return out;
  }

  private static boolean isTop(Map<String, Object> c) {
    Object to = c.get("toTargetId");
    return to == null || "".equals(to) || "0".equals(to);
  }

  private static Map<String, Object> parent(Map<String, Object> c) {
    if (isTop(c)) return null;
    try {
      return comments.get(Long.valueOf(String.valueOf(c.get("toTargetId"))));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  private static boolean target(Map<String, Object> c, Request r) {
    return String.valueOf(c.get("targetId")).equals(r.param("targetId")) && source(c, r);
  }

  /** No source asked (or none in the query) matches every source. */
  private static boolean source(Map<String, Object> c, Request r) {
    String s = r.param("source");
    return s == null || s.isEmpty() || "null".equals(s) || s.equals(c.get("source"));
  }

  private static boolean ownedBy(Map<String, Object> c, String openId) {
    return c != null && openId != null && openId.equals(owners.get(id(c)));
  }

  /** The user id a comment was posted by: its account's, else the fromId the app sent. */
  private static String hisId(Map<String, Object> c) {
    return String.valueOf(c.get("_userId") != null ? c.get("_userId") : c.get("fromId"));
  }

  private static List<Map<String, Object>> top(Request r) {
    return select(c -> isTop(c) && target(c, r));
  }

  /** A comment as the app reads it, with its replies oldest first. */
  private static Map<String, Object> view(Map<String, Object> c) {
    Map<String, Object> v = new LinkedHashMap<>(c);
    v.remove("_userId");
    List<Map<String, Object>> replies = new ArrayList<>();
    for (Map<String, Object> reply : select(x -> parent(x) == c)) {
      Map<String, Object> rv = new LinkedHashMap<>(reply);
      rv.remove("_userId");
      replies.add(rv);
    }
    replies.sort(Comparator.comparingLong(CommentApi::id));
    v.put("returnComments", replies);
    v.put("replyCount", replies.size());
    return v;
  }

  /** `from` and `size` of the query choose the page; count is the whole list's size. */
  private static Response page(Request r, List<Map<String, Object>> list, Comparator<Map<String, Object>> order) {
    list.sort(order);
    int from = Math.max(0, Integer.parseInt(r.param("from", "0")));
    int size = Integer.parseInt(r.param("size", "20"));
    List<Map<String, Object>> datas = new ArrayList<>();
    for (int i = from; i < list.size() && i < from + size; i++) datas.add(view(list.get(i)));
    Map<String, Object> m = UserApi.reply(200, "ok");
    m.put("datas", datas);
    m.put("count", list.size());
    return Response.json(m);
  }

  private static Response insert(Request r) {
    Map<String, Object> c = new LinkedHashMap<>();
    long id = ids.incrementAndGet();
    c.put("id", id);
    for (String f : TEXT) c.put(f, r.param(f));
    for (String f : NUMBER) c.put(f, r.param(f, "0").matches("-?\\d+") ? Long.valueOf(r.param(f)) : 0L);
    if ((Long) c.get("createTime") == 0) c.put("createTime", System.currentTimeMillis());
    if (c.get("content") == null && c.get("speakUrl") == null && c.get("imgUrl") == null) {
      return Response.json(UserApi.reply(400, "评论内容为空"));
    }
    c.put("ups", 0);
    UserApi.Account a = UserApi.who(r);
    if (a != null) {
      owners.put(id, a.openId);
      c.put("_userId", String.valueOf(a.userId));
    }
    Map<String, Object> parent = parent(c);
    if (!isTop(c) && parent == null) return Response.json(UserApi.reply(404, "回复的评论不存在"));
    comments.put(id, c);
    String parentOwner = parent == null ? null : owners.get(id(parent));
    if (parentOwner != null && (a == null || !parentOwner.equals(a.openId))) {
      MsgApi.send(parentOwner, 1, String.valueOf(parent.get("source")), String.valueOf(parent.get("id")),
          "回复了你的评论", String.valueOf(c.get("content")), c.get("fromLabel"), c.get("fromImgUrl"), c.get("fromId"));
    }
    Map<String, Object> m = UserApi.reply(200, "发表成功");
    m.put("id", id);
    return Response.json(m);
  }

  private static Map<String, Object> find(String id) {
    try {
      return id == null ? null : comments.get(Long.valueOf(id));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  private static Response detail(Request r) {
    Map<String, Object> c = find(r.param("commentId"));
    if (c == null) return Response.json(UserApi.reply(404, "评论不存在"));
    Map<String, Object> m = UserApi.reply(200, "ok");
    m.put("data", view(c));
    return Response.json(m);
  }

  private static Response ups(Request r) {
    Map<String, Object> data = new LinkedHashMap<>();
    for (String id : r.param("ids", "").split(",")) {
      Map<String, Object> c = find(id.trim());
      if (c != null) data.put(id.trim(), c.get("ups"));
    }
    Map<String, Object> m = UserApi.reply(200, "ok");
    m.put("data", data);
    return Response.json(m);
  }

  private static Response up(Request r) {
    Map<String, Object> c = find(r.param("id"));
    if (c == null) return Response.json(UserApi.reply(404, "评论不存在"));
    synchronized (c) {
      int ups = (Integer) c.get("ups") + ("minus".equals(r.param("type")) ? -1 : 1);
      c.put("ups", Math.max(0, ups));
    }
    Map<String, Object> m = UserApi.reply(200, "ok");
    m.put("ups", c.get("ups"));
    return Response.json(m);
  }

  /** Only its author deletes a comment (where the server knows who asks); its replies go with it. */
  private static Response delete(Request r) {
    Map<String, Object> c = find(r.param("id"));
    if (c == null) return Response.json(UserApi.reply(404, "评论不存在"));
    UserApi.Account a = UserApi.who(r);
    String owner = owners.get(id(c));
    if (a != null && owner != null && !owner.equals(a.openId)) return Response.json(UserApi.reply(403, "只能删除自己的评论"));
    for (Map<String, Object> reply : select(x -> parent(x) == c)) comments.remove(id(reply));
    comments.remove(id(c));
    return Response.json(UserApi.reply(200, "删除成功"));
  }

  /** How many comments each of the given targets has. */
  private static Response stat(Request r) {
    List<Map<String, Object>> datas = new ArrayList<>();
    for (String id : r.param("ids", "").split(",")) {
      if (id.isEmpty()) continue;
      Map<String, Object> row = new LinkedHashMap<>();
      row.put("targetId", id);
      row.put("count", select(c -> id.equals(String.valueOf(c.get("targetId")))).size());
      datas.add(row);
    }
    Map<String, Object> m = UserApi.reply(200, "ok");
    m.put("datas", datas);
    return Response.json(m);
  }

  private static Response report(Request r) {
    if (find(r.param("commentid")) == null) return Response.json(UserApi.reply(404, "评论不存在"));
    return Response.json(UserApi.reply(200, "举报成功"));
  }
}
