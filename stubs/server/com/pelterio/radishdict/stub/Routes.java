package com.pelterio.radishdict.stub;

import java.util.HashMap;
import java.util.Map;

/**
 * Where each request goes. The app's API calls are `.../api.s?h=<Handler>` (the handler's name in the query or the
 * form): they are found by that name. Other calls are found by host and path, or by path alone.
 */
public final class Routes {
  public interface Handler {
    Response handle(Request r) throws Exception;
  }

  private static final Map<String, Handler> byName = new HashMap<>();
  private static final Map<String, Handler> byPath = new HashMap<>();

  static {
    // each part of the server adds its handlers here
    DictApi.register();
    TranslateApi.register();
    WordBookApi.register();
    ReadApi.register();
    UserApi.register();
    CommentApi.register();
    MsgApi.register();
    ContentApi.register();
    UpdateApi.register();
    FileApi.register();
    OfflineDictApi.register();
  }

  /** A handler of `api.s?h=name`. */
  public static void api(String name, Handler h) {
    byName.put(name, h);
  }

  /** A handler of a path ("/x/y") on any host, of "host/x/y" on one host, or of every path ending in ".ext" ("*.ext"). */
  public static void path(String path, Handler h) {
    byPath.put(path, h);
  }

  static Response route(Request r) throws Exception {
    String name = r.param("h");
    if (name != null && byName.containsKey(name)) return byName.get(name).handle(r);
    Handler h = byPath.get(r.host + r.path);
    if (h == null) h = byPath.get(r.path);
    if (h == null && r.path.lastIndexOf('.') > r.path.lastIndexOf('/')) h = byPath.get("*" + r.path.substring(r.path.lastIndexOf('.')));
    if (h != null) return h.handle(r);
    return Response.text(404, "no handler for " + r.host + r.path + (name == null ? "" : "?h=" + name));
  }
}
