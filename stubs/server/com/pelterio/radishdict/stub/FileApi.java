package com.pelterio.radishdict.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The file servers: uploads to any host's /filesystem/file.s (multipart; the reply gives each
 * stored file's URL under its part's name, code "200") and the URLs that serve them back; and
 * the APK files that the update info and the app wall point at; and the pictures that the data
 * names (covers, promos, daily sentences, articles, the image server's ids): one plain placeholder.
 */
public final class FileApi {
  private static final List<byte[]> uploads = new CopyOnWriteArrayList<>();

  private FileApi() {}

  public static void register() {
    Routes.path("/filesystem/file.s", FileApi::file);
    Routes.path("*.png", FileApi::picture);
    Routes.path("images.example/is/image.s", FileApi::picture);
  }

  private static Response file(Request r) {
    if ("GET".equals(r.method)) {
      String id = r.param("id", "");
      if (!id.matches("\\d+") || Integer.parseInt(id) >= uploads.size()) return Response.text(404, "no file " + id);
      return Response.bytes("application/octet-stream", uploads.get(Integer.parseInt(id)));
    }
    Map<String, Object> m = new LinkedHashMap<>();
    for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
      uploads.add(f.getValue());
      // the app names the parts file0, file1 ... and reads each URL back under its part's name
      m.put(f.getKey(), "https://" + r.host + "/filesystem/file.s?id=" + (uploads.size() - 1));
    }
    m.put("code", r.files.isEmpty() ? "400" : "200");
    return Response.json(m);
  }

  /** A small picture of one solid colour that white text stays readable on. */
  private static Response picture(Request r) throws Exception {
    return Response.bytes("image/png", DataFiles.bytes("picture.png"));
  }

  /** Serves at this path (on any host) an APK: a zip holding a manifest that names the app. */
  static void apk(String path, String label) {
    byte[] bytes = apkBytes(label);
    Routes.path(path, r -> Response.bytes("application/vnd.android.package-archive", bytes));
  }

  private static byte[] apkBytes(String label) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try (ZipOutputStream zip = new ZipOutputStream(out)) {
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(("<manifest package=\"" + label + "\"/>").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
      }
      return out.toByteArray();
    } catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
