package com.pelterio.radishdict.stub;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The offline dictionaries: their list (DictOfflineListHandler; each file-backed entry gets its size and download
 * address) from offline-dicts.json, and the download of a listed .mdx file from files.example.
 */
public final class OfflineDictApi {
  private static final String DOWNLOAD = "https://files.example/dict/download?file=";

  private OfflineDictApi() {}

  public static void register() {
    Routes.api("DictOfflineListHandler", r -> {
      List<Map<String, Object>> dicts = DataFiles.list("offline-dicts.json");
      for (Map<String, Object> d : dicts) {
        Object file = d.remove("file");
        if (file != null) {
          d.put("fileSize", DataFiles.file((String) file).length());
          d.put("downloadUrl", DOWNLOAD + file);
        }
      }
      Map<String, Object> datas = new LinkedHashMap<>();
      datas.put("offlineList", dicts);
      Map<String, Object> reply = new LinkedHashMap<>();
      reply.put("code", 200);
      reply.put("datas", datas);
      return Response.json(reply);
    });
    Routes.path("files.example/dict/download", r -> {
      String file = r.param("file", "");
      for (Map<String, Object> d : DataFiles.list("offline-dicts.json")) {
        if (file.equals(d.get("file"))) return Response.bytes("application/octet-stream", DataFiles.bytes(file));
      }
      return Response.text(404, "no dictionary file " + file);
    });
  }
}
