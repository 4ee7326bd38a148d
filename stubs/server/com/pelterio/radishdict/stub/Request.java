package com.pelterio.radishdict.stub;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request to the server stand-in: host, path, the query and form fields together, and multipart files. */
public final class Request {
  public final String host;
  public final String method;
  public final String path;
  public final byte[] body;
  public final Map<String, String> params = new LinkedHashMap<>();
  public final Map<String, byte[]> files = new LinkedHashMap<>();

  Request(String host, String method, URI uri, String contentType, byte[] body) {
    this.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
    this.method = method;
    this.path = uri.getRawPath();
    this.body = body;
    parseForm(uri.getRawQuery());
    String type = contentType == null ? "" : contentType.toLowerCase();
    if (type.startsWith("multipart/form-data")) {
      parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""));
    } else if (type.startsWith("application/x-www-form-urlencoded") || (type.isEmpty() && body.length > 0)) {
      parseForm(new String(body, StandardCharsets.UTF_8));
    }
  }

  /** A field of the query or the form; null when absent. */
  public String param(String name) {
    return params.get(name);
  }

  public String param(String name, String otherwise) {
    String v = params.get(name);
    return v == null || v.isEmpty() ? otherwise : v;
  }

  private void parseForm(String s) {
    if (s == null || s.isEmpty()) return;
    for (String pair : s.split("&")) {
      if (pair.isEmpty()) continue;
      int i = pair.indexOf('=');
      String k = i < 0 ? pair : pair.substring(0, i);
      String v = i < 0 ? "" : pair.substring(i + 1);
      params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
  }

  private void parseMultipart(String boundary) {
    // ISO-8859-1 keeps every byte as one char, so file parts come back unchanged
    String all = new String(body, StandardCharsets.ISO_8859_1);
    for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
      int head = part.indexOf("\r\n\r\n");
      if (head < 0) continue;
      String headers = part.substring(0, head);
      String content = part.substring(head + 4);
      if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
      java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
      if (!name.find()) continue;
      byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
      if (headers.contains("filename=")) {
        files.put(name.group(1), bytes);
      } else {
        params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
      }
    }
  }
}
