package com.pelterio.radishdict.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The message server (msg-api.example/appapi): notices to everyone from server-data/messages.json
 * and the messages the server sends a user (a reply to their comment). A pull receives what has
 * come since the user's last pull on that phone (the request's auid), so a message deleted there
 * stays deleted. updateTime is unique per message and receiver (a notice reaches each user at a
 * time of its own), as the app tells messages apart by it.
 */
public final class MsgApi {
  private static final List<Map<String, Object>> messages = new ArrayList<>();
  private static final AtomicLong ids = new AtomicLong();
  private static final AtomicLong lastTime = new AtomicLong();
  /** "openId/auid/message id" of each message a user's phone has received. */
  private static final Set<String> delivered = ConcurrentHashMap.newKeySet();

  private MsgApi() {}

  public static void register() {
    for (Object o : (List<?>) ContentApi.data("messages.json")) {
      Map<String, Object> m = new LinkedHashMap<>(ContentApi.map(o));
      m.put("id", ids.incrementAndGet());
      m.put("updateTime", time());
      messages.add(m);
    }
    Routes.api("ReceiveMsgsHandler", MsgApi::receive);
  }

  private static long time() {
    return lastTime.updateAndGet(t -> Math.max(t + 1, System.currentTimeMillis()));
  }

  static void send(String toOpenId, int type, String source, String targetId, String title, String content,
      Object fromLabel, Object fromImgUrl, Object fromId) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("id", ids.incrementAndGet());
    m.put("type", type);
    m.put("status", 0);
    m.put("source", source);
    m.put("targetId", targetId);
    m.put("title", title);
    m.put("content", content);
    m.put("toId", toOpenId);
    m.put("fromId", fromId);
    m.put("fromLabel", fromLabel);
    m.put("fromImgUrl", fromImgUrl);
    m.put("receiveFlag", 0);
    m.put("updateTime", time());
    synchronized (messages) {
      messages.add(m);
    }
  }

  /** The asked sources' messages to everyone and to the user who asks, those that phone has not yet received. */
  private static Response receive(Request r) {
    List<String> sources = Arrays.asList(r.param("source", "").split(","));
    UserApi.Account a = UserApi.who(r);
    List<Map<String, Object>> datas = new ArrayList<>();
    synchronized (messages) {
      for (Map<String, Object> m : messages) {
        Object to = m.get("toId");
        boolean forAll = to == null || "".equals(to) || "0".equals(to);
        if (!sources.contains(String.valueOf(m.get("source")))) continue;
        if (a == null) {
          if (forAll) datas.add(m);
          continue;
        }
        if ((forAll || a.openId.equals(to)) && delivered.add(a.openId + "/" + r.param("auid") + "/" + m.get("id"))) {
          Map<String, Object> copy = new LinkedHashMap<>(m);
          if (forAll) copy.put("updateTime", time());
          datas.add(copy);
        }
      }
    }
    Map<String, Object> m = UserApi.reply(200, "ok");
    m.put("datas", datas);
    return Response.json(m);
  }
}
