/*
 * Keeps three comma-joined preference lists (selected dictionary names, the display order, and the
 * names of property-1 entries) in step with the loaded dictionary list in DictCache and with .mdx,
 * .ld2 and .css files on disk. Names carrying NAME_MARK are downloaded dictionaries stored as
 * name#version in DictDownloader.CACHE_DIR, while plain names are files in LOCAL_DICT_DIR, and
 * resolveDictPath picks the folder by that rule. refreshDicts is the central pass: it merges the
 * given entries with scanned local files, applies the saved order, reconciles selection, download
 * and update status, and writes the order back. The insert and remove methods are synchronized
 * because they read, modify and write the same preference and the shared loaded list.
 */
package com.pelterio.radishdict;

import com.pelterio.radishdict.dict.source.api.MdxReader;
import com.pelterio.radishdict.dict.source.api.DictionaryApi;
import com.pelterio.radishdict.dict.cache.DictCache;
import com.pelterio.radishdict.data.Dict;
import com.pelterio.radishdict.download.DictDownloader;
import com.pelterio.radishdict.download.DownloadManager;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.EncryptUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DictStringUtils {

    /**
     * 英英释义
     */
    public static final String ENGLISH_DEFINITION_LABEL = "英英释义";
    /**
     * 近反义词
     */
    public static final String SYNONYM_ANTONYM_LABEL = "近反义词";
    /**
     * 词组搭配
     */
    public static final String PHRASE_COLLOCATION_LABEL = "词组搭配";
    /**
     * 常用例句
     */
    public static final String EXAMPLE_SENTENCE_LABEL = "常用例句";
    /**
     * 在线词典
     */
    public static final String ONLINE_DICT_LABEL = "在线词典";
    public static final String BUILTIN_DICT_LABEL = "萝卜中英词典";

    private static final String TAG = "OfflineDictUtil";
    /**
     * The keys are prefixed with UserConfig.product, so each product stores its own lists.
     */
    public static final String SELECTED_KEY = UserConfig.product + "selected_data";
    public static final String SORTED_KEY = UserConfig.product + "sorted_data";
    public static final String ONLINE_KEY = UserConfig.product + "online_data_key";
    /**
     * savePrefList joins entries with this separator, so a name containing a comma would come back
     * from readPrefList as two entries.
     */
    private static String SEPARATOR = ",";
    /**
     * Separates name from version, as in "Oxford#3"; throughout this class its presence also marks
     * a dictionary kept in the cache folder.
     */
    public static String NAME_MARK = "#";

    /**
     * 把字典信息存入列表
     */
    public static synchronized void appendSelected(String name) {
        // Uses the current size as the index, so insertSelected places the dictionary after every
        // loaded one; nothing happens while DictCache has no loaded list.
        if (DictCache.getLoadedDicts() == null)
            return;
        insertSelected(name, DictCache.getLoadedDicts().size());
    }

    /**
     * 把字典信息存入列表
     */
    public static synchronized void insertSelected(String name, int index) {
        if (DictCache.getLoadedDicts() == null)
            return;

        String key = SELECTED_KEY;
        // The name is saved as selected before the loaded check and even if loading fails below; a
        // repeated call only rewrites the same list.
        List<String> dicts = readPrefList(key);
        if (!dicts.contains(name)) {
            dicts.add(name);
        }
        savePrefList(key, dicts);
        // An already loaded dictionary ends the call here, so the shared list never holds the same
        // name twice.
        for (DictionaryApi api : DictCache.getLoadedDicts()) {
            if (name.equals(api.getName()))
                return;
        }
        DictionaryApi dict = null;
        // Same folder rule as resolveDictPath: name#version files are read from the cache folder,
        // plain names from the local folder.
        if (name.contains(NAME_MARK)) {
            String filePath = DictDownloader.CACHE_DIR + "/" + name + ".mdx";
            dict = DictCache.loadDict(filePath, name);
        } else {
            String filePath = DictDownloader.LOCAL_DICT_DIR + "/" + name + ".mdx";
            dict = DictCache.loadDict(filePath, name);
        }
        // A null result leaves the list unchanged; index must lie between 0 and the list's size,
        // or List.add throws.
        if (dict != null)
            DictCache.getLoadedDicts().add(index, dict);
    }

    /**
     * 把字典标记为选中
     */
    public static synchronized void markSelected(String name) {
        // Unlike insertSelected, only the preference is updated; the loaded list in DictCache is
        // not touched.
        String key = SELECTED_KEY;
        List<String> dicts = readPrefList(key);
        if (!dicts.contains(name)) {
            dicts.add(name);
        }
        savePrefList(key, dicts);
    }


    /**
     * Adds each name from the ONLINE_KEY list written by refreshDicts to the selected list,
     * keeping the existing order and skipping names already present.
     */
    public static void mergeOnlineIntoSelected() {
        List<String> onlineDicts = readPrefList(ONLINE_KEY);
        List<String> selected = readPrefList(SELECTED_KEY);
        for (String dict : onlineDicts) {
            if (!selected.contains(dict)) {
                selected.add(dict);
            }
        }
        savePrefList(SELECTED_KEY, selected);
    }

    public static void deleteDict(String name) {
        // Paths follow the NAME_MARK rule, so a downloaded dictionary must be named in full as
        // name#version.
        File file = new File(resolveDictPath(name + ".mdx"));
        File cssFile = new File(resolveDictPath(name + ".css"));
        String baseDir = name.contains(NAME_MARK) ? DictDownloader.CACHE_DIR : DictDownloader.LOCAL_DICT_DIR;
        // Both files must resolve inside the expected folder, so a name with segments such as ".."
        // deletes nothing elsewhere; the selection entry is removed either way.
        if (file.exists() && isInsideDir(baseDir, file) && isInsideDir(baseDir, cssFile)) {
            file.delete();
            if (cssFile.exists())
                cssFile.delete();
        }
        removeSelected(name);
    }

    /**
     * Looks for cached name#version.mdx files whose base name equals dict's name. For a match, the
     * file's version becomes current with status 2, and the old version is kept as newVersion if
     * none was set; with several matches the last listed wins. With no match the status is 0.
     * Example: cache holds "Oxford#2.mdx" and dict is Oxford version 3 with no newVersion, giving
     * newVersion 3, version 2 and status 2.
     */
    private static void updateDictStatus(Dict dict) {
        new HashMap<>();
        String[] dictNames = new String[0];
        File temPath = new File(DictDownloader.CACHE_DIR);
        if (temPath.exists() && temPath.isDirectory()) {
            dictNames = temPath.list(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    // Keeps only downloaded .mdx names, i.e. those containing NAME_MARK.
                    return s.endsWith(".mdx") && s.contains(NAME_MARK);
                }
            });
        }
        boolean needReload = false;
        for (String name : dictNames) {
            // Strips the extension: "Oxford#2.mdx" becomes "Oxford#2", whose base name is "Oxford"
            // and version "2".
            name = name.substring(0, name.lastIndexOf('.'));
            String dicName = getDictBaseName(name);
            if (dicName.equals(dict.getDictName())) {
                if (dict.getNewVersion() == null || dict.getNewVersion().isEmpty())
                    dict.setNewVersion(dict.getVersion());
                dict.setVersion(getDictVersion(name));
                dict.setStatus(2);
                needReload = true;
            }
        }
        if (!needReload)
            dict.setStatus(0);
    }

    /**
     * 获取字典名称
     */
    public static String getDictBaseName(String filePath) {
        // Null gives "", a plain name comes back whole, otherwise the text before the first
        // NAME_MARK is returned: "Oxford#2" gives "Oxford".
        if (filePath == null)
            return "";
        if (!filePath.contains(NAME_MARK))
            return filePath;

        return filePath.substring(0, filePath.indexOf(NAME_MARK));
    }

    /**
     * 把字典名称和版本拆分
     */
    public static String[] splitNameVersion(String name) {
        // Names without NAME_MARK give an empty array. String.split drops trailing empty strings,
        // so "Oxford#2" gives {"Oxford","2"} but "Oxford#" gives only {"Oxford"}, hence the length
        // check in refreshDicts.
        if (name.isEmpty() || !name.contains(NAME_MARK))
            return new String[0];
        return name.split(NAME_MARK);
    }

    public static String joinNameVersion(String name, String version) {
        return name + NAME_MARK + version;
    }

    /**
     * An empty stored value gives an empty list rather than one "" entry; the result is a new
     * ArrayList, so callers may add and remove.
     */
    public static List<String> readPrefList(String key) {
        String sortedPref = SuperDataMan.getPref(key, "");
        String[] split = new String[]{};
        if (!sortedPref.isEmpty())
            if (!sortedPref.contains(SEPARATOR)) {
                split = new String[]{sortedPref};
            } else
                split = sortedPref.split(SEPARATOR);

        return new ArrayList<>(Arrays.asList(split));
    }

    /**
     * 获取字典文件的真实路径
     */
    public static String resolveDictPath(String name) {
        if (name.contains(NAME_MARK)) {
            return DictDownloader.CACHE_DIR + "/" + name;
        } else {
            return DictDownloader.LOCAL_DICT_DIR + "/" + name;
        }
    }

    public static List<String> getSelectedOrdered() {
        // Result keeps the saved display order and holds only names that are also selected; a
        // selected name missing from the order list is left out.
        List<String> ordered = DictStringUtils.readPrefList(SORTED_KEY);
        List<String> allSeleted = DictStringUtils.readPrefList(SELECTED_KEY);
        List<String> orderedSelected = new ArrayList<>();
        for (String name : ordered) {
            if (allSeleted.contains(name)) {
                orderedSelected.add(name);
            }
        }

        return orderedSelected;
    }

    /**
     * 扫描本地的字典文件
     */
    private static List<Dict> scanLocalDicts() {
        // Each plain .mdx or .ld2 file becomes a Dict with id -1, status 2 and the file name
        // without extension as dictName. Property is not set here, and refreshDicts uses that to
        // tell these entries from those passed in.
        final List<Dict> localOfflineDicts = new ArrayList<>();
        File path = new File(DictDownloader.LOCAL_DICT_DIR);
        String[] dictNames = new String[0];
        if (path.exists() && path.isDirectory()) {
            dictNames = path.list(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return !s.contains(NAME_MARK) &&
                            (s.endsWith(".mdx") || s.endsWith(".ld2"));
                }
            });
        }
        for (String name : dictNames) {
            Dict dict = new Dict();
            dict.setId(-1);
            String showDictName = name.substring(0, name.lastIndexOf("."));
            dict.setDictName(showDictName);
            dict.setStatus(2);
            // Only .mdx files get a display title from MdxReader; any exception is ignored and the
            // entry is still added, without a title.
            try {
                if (name.endsWith(".mdx")) {
                    String filePath = DictDownloader.LOCAL_DICT_DIR + "/" + name;
                    MdxReader reader = new MdxReader(filePath);
                    dict.setShowDictName(reader.getTitle());
                }
            } catch (Exception e) {
            }
            localOfflineDicts.add(dict);
        }

        return localOfflineDicts;
    }

    public static String getDictVersion(String name) {
        // Returns the text after the first NAME_MARK, e.g. "Oxford#2" gives "2"; names without it
        // give "".
        if (name.isEmpty() || !name.contains(NAME_MARK))
            return "";
        return name.substring(name.indexOf(NAME_MARK) + 1, name.length());
    }


    /**
     * Builds the list to display. Entries of onlineDicts (property set) and scanned local files
     * are placed first in the saved SORTED_KEY order, then the remaining passed entries, then the
     * remaining local ones. It then derives status and selection, makes sure something is
     * selected, resolves pending versions and saves the new order. Matched entries are removed
     * from onlineDicts itself, so the caller's list is changed.
     */
    public static List<Dict> refreshDicts(List<Dict> onlineDicts, boolean writeCss) {
        // CSS is written from the full list before entries are removed from it below.
        if (writeCss)
            writeCssFiles(onlineDicts);
        List<Dict> localOfflineDicts = DictStringUtils.scanLocalDicts();
        List<String> onlineIds = DictStringUtils.readPrefList(DictStringUtils.SORTED_KEY);
        List<String> onlineDictNames = new ArrayList<>();
        for (Dict dict : onlineDicts) {
            // Property-1 entries are stored under ONLINE_KEY as name#version; property-0 entries
            // are checked for a file in the status pass below.
            if (dict.getProperty() != null && dict.getProperty() == 1)
                onlineDictNames.add(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
        }
        DictStringUtils.savePrefList(DictStringUtils.ONLINE_KEY, onlineDictNames);

        List<Dict> orderedDicts = new ArrayList<>();
        for (String orderedId : onlineIds) {
            // Saved ids with NAME_MARK are matched by base name only, so a changed version is
            // still found; ids without it are matched against the local files.
            if (orderedId.contains(NAME_MARK)) {
                String[] nameVersion = DictStringUtils.splitNameVersion(orderedId);
                String savedVersion = nameVersion.length > 1 ? nameVersion[1] : "";
                for (int i = 0; i < onlineDicts.size(); i++) {
                    Dict dict = onlineDicts.get(i);
                    if (nameVersion[0].equals(dict.getDictName())) {
                        // Removing a matched entry leaves only unordered ones for the appends
                        // below and keeps a second id from matching the same dictionary; the break
                        // ends the loop right after the removal.
                        onlineDicts.remove(dict);
                        orderedDicts.add(dict);
                        // If the versions differ, the saved one stays current and the incoming one
                        // becomes newVersion. Example: saved "Oxford#2" with incoming version 3
                        // gives version 2 and newVersion 3, settled in the version pass.
                        if (!savedVersion.equals(dict.getVersion())) {
                            dict.setNewVersion(dict.getVersion());
                            dict.setVersion(savedVersion);
                        }
                        break;
                    }
                }
            } else {
                for (int i = 0; i < localOfflineDicts.size(); i++) {
                    Dict dict = localOfflineDicts.get(i);
                    if (dict.getDictName().equals(orderedId)) {
                        localOfflineDicts.remove(dict);
                        orderedDicts.add(dict);
                        break;
                    }
                }
            }
        }

        // Entries not in the saved order go last: the passed entries first, then local files.
        orderedDicts.addAll(onlineDicts);
        orderedDicts.addAll(localOfflineDicts);

        int selectedCount = 0;

        List<String> sortedIds = new ArrayList<>();

        // Names matched below are removed from this copy, so whatever remains refers to no current
        // dictionary and is dropped from the preference.
        List<String> allSelected = DictStringUtils.readPrefList(DictStringUtils.SELECTED_KEY);

        for (Dict dict : orderedDicts) {
            if (dict.getProperty() != null) {
                // Property 0 gets status 2 when its file exists, and its download task is then
                // removed. It gets 1 with progress while a task exists; otherwise updateDictStatus
                // looks for any cached version.
                if (dict.getProperty() == 0) {
                    //判断文件是否存在
                    if (DictStringUtils.dictFileExists(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()))) {
                        dict.setStatus(2);
                        DownloadManager.getInstance().removeTask(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()) + ".mdx");
                    } else if (DownloadManager.getInstance().hasTask(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()) + ".mdx")) {
                        dict.setStatus(1);
                        dict.setProgress(DownloadManager.getInstance().getProgress(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()) + ".mdx"));
                    } else {
                        updateDictStatus(dict);
                    }
                    if (allSelected.contains(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()))) {
                        // A selected entry without status 2 is removed from the selection; only
                        // status-2 selections add to selectedCount.
                        if (dict.getStatus() == 2) {
                            dict.setSelect(true);
                            selectedCount++;
                        } else
                            DictStringUtils.removeSelected(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
                        allSelected.remove(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
                    }
                } else {
                    // Other property values get status 0 and keep their selection without a file.
                    // They are not counted, so a selection holding only such entries still leads
                    // to the fallback below.
                    dict.setStatus(0);
                    if (allSelected.contains(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()))) {
                        dict.setSelect(true);
                        allSelected.remove(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
                    }
                }
            } else {
                // Local files have no property and are matched by plain name.
                if (allSelected.contains(dict.getDictName())) {
                    dict.setSelect(true);
                    selectedCount++;
                    allSelected.remove(dict.getDictName());
                }
            }
        }
        for (String selected : allSelected) {
            DictStringUtils.removeSelected(selected);
        }

        // With nothing usable selected, the first status-2 entry in display order is selected and
        // loaded, and every property-1 entry is marked selected too.
        if (selectedCount == 0) {
            for (Dict dict : orderedDicts) {
                if (dict.getStatus() == 2) {
                    if (dict.getProperty() != null)
                        DictStringUtils.appendSelected(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
                    else
                        DictStringUtils.appendSelected(dict.getDictName());
                    dict.setSelect(true);
                    selectedCount++;

                    for (Dict d : orderedDicts) {
                        if (d.getProperty() != null) {
                            if (d.getProperty() == 1) {
                                d.setSelect(true);
                                DictStringUtils.markSelected(DictStringUtils.joinNameVersion(d.getDictName(), d.getVersion()));
                            }
                        }
                    }
                    break;
                }
            }
        }

        // Resolves pending versions. If the new version's file exists, the old files are deleted
        // and the entry switches to it with status 2. Status becomes 4 while a download task runs,
        // 3 when the old file is present (status 2), and otherwise the entry takes the new version
        // with status 0. Example: version 2 and newVersion 3 with Oxford#3.mdx present deletes
        // Oxford#2 and leaves version 3.
        for (Dict dict : orderedDicts) {
            if (dict.getProperty() != null) {
                if (dict.getNewVersion() != null && !dict.getNewVersion().isEmpty()) {
                    if (DictStringUtils.dictFileExists(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getNewVersion()))) {
                        deleteDict(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
                        dict.setVersion(dict.getNewVersion());
                        dict.setNewVersion(null);
                        dict.setStatus(2);
                        // deleteDict removed the old name#version from the selection, so a
                        // selected entry is added again under its new version.
                        if (dict.isSelect())
                            DictStringUtils.appendSelected(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
                        DownloadManager.getInstance().removeTask(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()) + ".mdx");
                    } else if (DownloadManager.getInstance().hasTask(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getNewVersion() + ".mdx"))) {
                        //正在更新
                        dict.setStatus(4);
                    } else if (dict.getStatus() == 2) {
                        //有更新
                        dict.setStatus(3);
                    } else {
                        //非下载状态时可直接切换
                        dict.setVersion(dict.getNewVersion());
                        dict.setNewVersion(null);
                        dict.setStatus(0);
                    }
                }
                // The order is saved with the version now current, so the next call finds it again
                // by base name.
                sortedIds.add(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
            } else {
                sortedIds.add(dict.getDictName());
            }
        }

        // Second fallback, reached only when the first found no status-2 entry; the version pass
        // above may have set status 2 since then.
        if (selectedCount == 0) {
            for (Dict dict : orderedDicts) {
                if (dict.getStatus() == 2){
                    if (dict.getProperty() != null)
                        DictStringUtils.appendSelected(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
                    else
                        DictStringUtils.appendSelected(dict.getDictName());
                    dict.setSelect(true);
                    break;
                }
            }
        }

        DictStringUtils.savePrefList(DictStringUtils.SORTED_KEY, sortedIds);
        return orderedDicts;
    }

    public static boolean dictFileExists(String name) {
        // Tries name.mdx, then name.ld2, in the folder picked by the NAME_MARK rule; true if
        // either exists.
        String mdxFilePath = DictStringUtils.resolveDictPath(name + ".mdx");
        if (new File(mdxFilePath).exists()) {
            return true;
        }
        String ld2FilePath = DictStringUtils.resolveDictPath(name + ".ld2");
        if (new File(ld2FilePath).exists())
            return true;
        return false;
    }

    public static void writeCssFiles(List<Dict> dicts) {
        // Name, version and CSS text are copied at once, so removing entries from the caller's
        // list later does not affect the background write. Each non-empty CSS is saved as
        // name#version.css in the cache folder.
        final List<Dict> temDatas = new ArrayList<>();
        for (Dict dict : dicts) {
            Dict temDict = new Dict();
            temDict.setCssData(dict.getCssData());
            temDict.setDictName(dict.getDictName());
            temDict.setVersion(dict.getVersion());
            temDatas.add(temDict);
        }
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                for (Dict dict : temDatas) {
                    if (dict.getCssData() == null || dict.getCssData().isEmpty())
                        continue;
                    String fileName = DictDownloader.CACHE_DIR + "/"
                            + DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()) + ".css";
                    File cssFile = new File(fileName);
                    // Names that would resolve outside the cache folder are skipped.
                    if (!isInsideDir(DictDownloader.CACHE_DIR, cssFile))
                        continue;
                    BufferedOutputStream bos = null;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(cssFile));

                        // The CSS text is base64 and is decoded before writing.
                        byte[] data = EncryptUtil.decodeBase64(dict.getCssData());
                        bos.write(data);
                        bos.flush();

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (bos != null) {
                            try {
                                bos.close();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 把字典信息从列表中删除
     */
    public static synchronized int removeSelected(String name) {
        // Returns the dictionary's former index in the loaded list, or -1 if it was not loaded
        // (the preference is still updated), or -2 with nothing changed while no list is loaded.
        if (DictCache.getLoadedDicts() == null)
            return -2;

        String key = SELECTED_KEY;
        List<String> dicts = readPrefList(key);
        dicts.remove(name);
        savePrefList(key, dicts);
        for (int i = 0; i < DictCache.getLoadedDicts().size(); i++) {
            DictionaryApi api = DictCache.getLoadedDicts().get(i);
            if (api.getName().equals(name)) {
                DictCache.getLoadedDicts().remove(i);
                return i;
            }
        }

        return -1;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * keeps a sibling such as "cache2" from passing as inside "cache", and an IOException counts
     * as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public static void savePrefList(String key, List<String> selected) {
        // Joins entries and drops the last separator, e.g. [a, b] gives "a,b"; an empty list
        // stores "", which readPrefList reads back as an empty list.
        StringBuilder sb = new StringBuilder();
        for (String id : selected) {
            sb.append(id).append(SEPARATOR);
        }
        if (sb.length() != 0)
            sb.deleteCharAt(sb.length() - 1);
        SuperDataMan.savePref(key, sb.toString());
    }

}
