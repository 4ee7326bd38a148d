package com.pelterio.radishdict.stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's small data files in stubs/server-data/: found under -Dstub.data, the working directory, or
 * the directory the run was started from (OLDPWD: the isolated runs start in the checkout and then change to their
 * own build directory).
 */
final class DataFiles {
  private static final Gson GSON = new Gson();

  static File file(String name) {
    String[] roots = {System.getProperty("stub.data"), System.getProperty("user.dir") + "/stubs/server-data",
        System.getenv("OLDPWD") + "/stubs/server-data"};
    for (String root : roots) {
      if (root != null && new File(root, name).isFile()) return new File(root, name);
    }
    throw new IllegalStateException("server data file not found: " + name);
  }

  static byte[] bytes(String name) throws Exception {
    return Files.readAllBytes(file(name).toPath());
  }

  static <T> T json(String name, java.lang.reflect.Type type) throws Exception {
    return GSON.fromJson(new String(bytes(name), StandardCharsets.UTF_8), type);
  }

  /** A JSON array of objects, as maps (numbers as Double). */
  static List<Map<String, Object>> list(String name) throws Exception {
    return json(name, new TypeToken<List<Map<String, Object>>>() {}.getType());
  }
}
