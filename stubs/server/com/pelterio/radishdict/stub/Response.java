package com.pelterio.radishdict.stub;

import com.google.gson.Gson;
import java.nio.charset.StandardCharsets;

/** A reply of the server stand-in. */
public final class Response {
  private static final Gson GSON = new Gson();
  public final int status;
  public final String contentType;
  public final byte[] body;

  public Response(int status, String contentType, byte[] body) {
    this.status = status;
    this.contentType = contentType;
    this.body = body;
  }

  /** Any object (maps, lists, beans) as a JSON reply. */
  public static Response json(Object o) {
    return new Response(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
  }

  public static Response text(int status, String s) {
    return new Response(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
  }

  public static Response bytes(String contentType, byte[] b) {
    return new Response(200, contentType, b);
  }
}
