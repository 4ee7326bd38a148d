package com.pelterio.radishdict.dict.cache;

import android.util.Log;

import com.pelterio.radishdict.DictStringUtils;
import com.pelterio.radishdict.dict.source.api.DictionaryApi;
import com.pelterio.radishdict.dict.source.api.MdxReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline dictionaries in use: the selected ones (DictStringUtils' selection, in the user's order) whose file
 * is in the dictionary folder, each opened once. DictStringUtils adds to and removes from the same list when the
 * selection changes; load() rebuilds it from the selection.
 */
public class DictCache {
    private static final String TAG = "DictCache";
    private static final List<DictionaryApi> loadedDicts = new ArrayList<>();
    /** Whether load() has run. */
    public static boolean loaded;

    public static List<DictionaryApi> getLoadedDicts() {
        return loadedDicts;
    }

    public static synchronized void load() {
        List<DictionaryApi> open = new ArrayList<>(loadedDicts);
        loadedDicts.clear();
        for (String name : DictStringUtils.getSelectedOrdered()) {
            if (!DictStringUtils.dictFileExists(name)) continue;
            DictionaryApi dict = null;
            for (DictionaryApi d : open) {
                if (d.getName().equals(name)) dict = d;
            }
            if (dict == null) dict = loadDict(DictStringUtils.resolveDictPath(name + ".mdx"), name);
            if (dict != null) loadedDicts.add(dict);
        }
        loaded = true;
    }

    /** Opens the .mdx file at path (named name#version or a plain name); null when it can't be read. */
    public static DictionaryApi loadDict(String path, String name) {
        try {
            return new MdxReader(path);
        } catch (Exception e) {
            Log.w(TAG, "can't read " + name, e);
            return null;
        }
    }
}
