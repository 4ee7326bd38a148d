/*
 * Fetches word menus, menu word lists and article word lists through SuperDataMan.handle. Each
 * JSON reply is turned into objects with ReflectionUtil and cached as JSON in preferences.
 * Matching loadCache methods read those caches back and return an empty list when nothing is
 * stored. The class also keeps per-code lists of remembered words, a global remembered counter and
 * a static list of WordStat entries recording study activity per day. That list is loaded when
 * getDataMan first builds the instance and is saved in full on each change.
 */
package com.tormevex.rwordbook;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.rtranslate.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WordMenuDataMan extends SuperDataMan {

    private static WordMenuDataMan dataMan;

    public static synchronized WordMenuDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new WordMenuDataMan();
            dataMan.loadWordStats();
        }
        return dataMan;
    }

    private WordMenuDataMan() {
    }

    public void saveCetLevel(String typeO) {
        savePref("cet_level", typeO);
    }

    public void saveLevelNoSense() {
        savePref("cet_level", "all");
    }

    public void setCet6Level() {
        saveCetLevel("cet6");
    }

    public void setCet4Level() {
        saveCetLevel("cet4");
    }

    public void saveGaokaoLevel() {
        savePref("cet_level", "gaokao");
    }

    /**
     * Every level setter writes the cet_level key. With nothing saved the level is cet4, and
     * listWordMenus sends this value as the type parameter.
     */
    public String getCetLevel() {
        return getPref("cet_level", "cet4");
    }

    public void listWordMenus(final HttpModuleHandleListener listener) {

        final String url = URLS.TATAERAAPI_URL + "h=QueryWordMenusHandler&type=" + getCetLevel();
        Map<String, Object> params = new HashMap<String, Object>();
        handle(url, params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<WordBookMenu> wordMenus = new ArrayList<WordBookMenu>();
                try {
                    // If parsing or caching throws, the list built so far is returned, empty at
                    // worst.
                    Map<String, Object> map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    wordMenus = ReflectionUtil.fillMapByReflect(WordBookMenu.class, map);
                    saveWordMenus(wordMenus);
                } catch (Exception e) {
                }
                return wordMenus;
            }
        });
    }

    /**
     * The stored JSON array is wrapped under the key datas before fillMapByReflect, the same
     * wrapping every cache loader here uses.
     */
    public List<WordBookMenu> loadCacheWordMenus() {
        String wordMenuStr = getPref("etata_wordmenus", "");
        if (TextUtils.isEmpty(wordMenuStr)) {
            return new ArrayList<WordBookMenu>();
        }
        List<Map<String, Object>> list = ETMan.getMananger().getGson().fromJson(wordMenuStr, List.class);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("datas", list);
        return ReflectionUtil.fillMapByReflect(WordBookMenu.class, map);
    }

    public void saveWordMenus(List<WordBookMenu> menus) {
        String str = ETMan.getMananger().getGson().toJson(menus);
        savePref("etata_wordmenus", str);
    }

    public void listMenuWords(String code, final HttpModuleHandleListener listener) {
        final String url = URLS.TATAERAAPI_URL + "h=QueryMenuWordsHandler&code=" + code;
        Map<String, Object> params = new HashMap<String, Object>();
        handle(url, params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<WordBook> wordMenus = new ArrayList<WordBook>();
                try {
                    Map<String, Object> map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    wordMenus = ReflectionUtil.fillMapByReflect(WordBook.class, map);
                    // Each non-empty word is base64-decoded and then decrypted before caching, so
                    // the cache holds the decrypted form.
                    if (wordMenus != null) {
                        for (WordBook wb : wordMenus) {
                            String word = wb.getWord();
                            if (!TextUtils.isEmpty(word)) {
                                wb.setWord(EncryptUtil.decrypt(EncryptUtil.decodeBase64(word)));
                            }
                        }
                    }
                    saveMenuWords(code, wordMenus);
                } catch (Exception e) {
                }
                return wordMenus;
            }
        });
    }

    public List<WordBook> loadCacheMenuWords(String code) {
        String wordMenuStr = getPref("etata_menuwords_" + code, "");
        if (TextUtils.isEmpty(wordMenuStr)) {
            return new ArrayList<WordBook>();
        }
        List<Map<String, Object>> list = ETMan.getMananger().getGson().fromJson(wordMenuStr, List.class);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("datas", list);
        return ReflectionUtil.fillMapByReflect(WordBook.class, map);
    }

    public void saveMenuWords(String code, List<WordBook> menus) {
        String str = ETMan.getMananger().getGson().toJson(menus);
        savePref("etata_menuwords_" + code, str);
        // The flag lets isCachedMenuWords tell a fetched list, even an empty one, from a code that
        // was never fetched.
        savePref("etata_menuwords_" + code + "_flag", "1");
    }

    public boolean isCachedMenuWords(String code) {
        return "1".equals(getPref("etata_menuwords_" + code + "_flag", "0"));
    }


    public void listActicleWords(final String id, final String type, final HttpModuleHandleListener listener) {

        final String url = URLS.TATAERAAPI_URL + "h=QueryActicleWordsHandler&id=" + id + "&type=" + type;
        Map<String, Object> params = new HashMap<String, Object>();
        handle(url, params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<WordBook> wordMenus = new ArrayList<WordBook>();
                try {
                    Map<String, Object> map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    wordMenus = ReflectionUtil.fillMapByReflect(WordBook.class, map);
                    saveActicleWords(id, type, wordMenus);
                } catch (Exception e) {
                    // On a reply that fails to convert, this returns the cached list for the same
                    // id and type instead of an empty one.
                    return loadCacheActicleWords(id, type);
                }
                return wordMenus;
            }
        });
    }

    static class WordStat {
        @Expose
        private String word;
        @Expose
        private long time;

        public long getTime() {
            return time;
        }

        public String getWord() {
            return word;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public WordStat(String word, long time) {
            this.word = word;
            this.time = time;
        }

        public WordStat() {
        }

    }


    /**
     * Static and shared by all callers. Entries get the current time when added or refreshed, so
     * their dates do not decrease toward the end of the list; saveWordStat and listRecentWordStats
     * rely on this when scanning backwards.
     */
    private static List<WordStat> wordStats = new ArrayList<>();

    private void loadWordStats() {
        // A missing value reads as an empty array; if parsing fails, the list keeps its current
        // contents.
        String wordStatStr = getPref("wordbook_wordstats", "[]");
        try {
            List<Map<String, Object>> list = ETMan.getMananger().getGson().fromJson(wordStatStr, List.class);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("datas", list);
            List<WordStat> wsTmpStats = ReflectionUtil.fillMapByReflect(WordStat.class, map);
            wordStats.clear();
            wordStats.addAll(wsTmpStats);
        } catch (Exception e) {

        }
    }

    /**
     * Scans from the end for the newest entry of the word, ignoring case. If that entry is from
     * today, its time is refreshed; otherwise a new entry is appended, so a word has at most one
     * entry per day. Studying apple yesterday and twice today leaves two entries. Every path saves
     * the whole list.
     */
    public void saveWordStat(String word) {
        for (int i = wordStats.size() - 1; i >= 0; i--) {
            WordStat ws = wordStats.get(i);
            if (word.equalsIgnoreCase(ws.getWord())) {
                String today = TimeUtil.getDate(System.currentTimeMillis());
                String date = TimeUtil.getDate(ws.getTime());
                if (today.equalsIgnoreCase(date)) {
                    //更新时间
                    ws.setTime(System.currentTimeMillis());
                    String wordStatStr = ETMan.getMananger().getGson().toJson(wordStats);
                    savePref("wordbook_wordstats", wordStatStr);
                } else {
                    //保存新的
                    wordStats.add(new WordStat(word, System.currentTimeMillis()));
                    String wordStatStr = ETMan.getMananger().getGson().toJson(wordStats);
                    savePref("wordbook_wordstats", wordStatStr);
                }

                return;
            }
        }
        //新增
        wordStats.add(new WordStat(word, System.currentTimeMillis()));
        String wordStatStr = ETMan.getMananger().getGson().toJson(wordStats);
        savePref("wordbook_wordstats", wordStatStr);
    }


    /**
     * Returns counts under the keys 0 to 6, where 6 is today and 0 is six days ago; each count is
     * the number of entries, one per word, on that day. The backward scan stops when an eighth
     * distinct date appears, which still covers every day of the window. Three words today and one
     * two days ago give 6=3, 4=1 and 0 for the other keys.
     */
    public Map<String, Object> listRecentWordStats() {
        Map<String, Object> map = new HashMap<String, Object>();

        Map<String, Integer> tmpStats = new HashMap<String, Integer>();
        Set<String> dates = new HashSet<>();
        for (int i = wordStats.size() - 1; i >= 0; i--) {
            WordStat stat = wordStats.get(i);
            String date = TimeUtil.getDate(stat.getTime());
            if (!dates.contains(date)) {
                if (dates.size() >= 7) {
                    break;
                }
                dates.add(date);
            }

            Integer count = tmpStats.get(date);
            tmpStats.put(date, (count == null ? 1 : count + 1));
        }

        long limit = System.currentTimeMillis();
        for (int i = 0; i < 7; i++) {
            // One day is 86,400,000 ms; at i=6 the int product is 518,400,000, still within int
            // range before it is subtracted from the long.
            String date = TimeUtil.getDate(limit - (1000 * 60 * 60 * 24) * i);

            Integer count = tmpStats.get(date);
            if (count == null) {
                count = 0;
            }
            map.put("" + (6 - i), count);
        }

        return map;
    }

    public List<WordBook> loadCacheActicleWords(String articleId, String type) {
        String wordMenuStr = getPref("etata_actcilewords_" + articleId + "_" + type, "");
        if (TextUtils.isEmpty(wordMenuStr)) {
            return new ArrayList<WordBook>();
        }
        List<Map<String, Object>> list = ETMan.getMananger().getGson().fromJson(wordMenuStr, List.class);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("datas", list);
        return ReflectionUtil.fillMapByReflect(WordBook.class, map);
    }

    public void saveActicleWords(String articleId, String type, List<WordBook> wordBooks) {
        String str = ETMan.getMananger().getGson().toJson(wordBooks);
        savePref("etata_actcilewords_" + articleId + "_" + type, str);
    }


    public List<String> getRememberedWords(String code) {
        String rempembered = getPref("etata_words_remembered_" + code, "");
        if (TextUtils.isEmpty(rempembered)) {
            return new ArrayList<String>();
        }
        // A cleared code stores an empty string, which reads back as an empty list.
        return ETMan.getMananger().getGson().fromJson(rempembered, List.class);
    }

    public int getRememberedWordsCount(String code) {
        return getRememberedWords(code).size();
    }

    public void addRememberedWords(String code, String word) {
        List<String> words = getRememberedWords(code);
        word = word.toLowerCase();
        // Words are stored lower-cased, so a word already remembered under this code in any letter
        // case is skipped.
        if (words.contains(word)) {
            return;
        }
        // The global counter, the per-code list and the day statistics change only for a newly
        // remembered word.
        addRememberCount(word);
        words.add(word);

        String rempembered = ETMan.getMananger().getGson().toJson(words);

        savePref("etata_words_remembered_" + code, rempembered);
        saveWordStat(word);
    }

    public void clearRememberedWords(String code) {
        // Only the list for this code is reset; the global counter in etata_rememberwords_count is
        // not lowered.
        savePref("etata_words_remembered_" + code, "");
    }

    public int getRememberedCount() {
        return getPref("etata_rememberwords_count", 0);
    }

    public void addRememberCount(String word) {
        int count = getRememberedCount();
        savePref("etata_rememberwords_count", count + 1);
    }

    public List<WordBook> generateUnRememberedWords(String code) {
        List<String> words = getRememberedWords(code);
        List<WordBook> allWords = loadCacheMenuWords(code);
        // Picks up to 15 cached menu words for the code whose lower-cased form is not remembered,
        // in cache order, skipping entries without a word. If 10 of the first 24 words are
        // remembered and the 25th is not, the loop stops after the 25th word. An empty cache gives
        // an empty list.
        int maxCount = 15;
        int currentCount = 0;
        List<WordBook> unWBs = new ArrayList<WordBook>();

        for (WordBook wb : allWords) {
            if (wb.getWord() != null && !words.contains(wb.getWord().toLowerCase())) {
                unWBs.add(wb);
                currentCount++;
            }
            if (currentCount >= maxCount)
                break;
        }

        return unWBs;
    }
}
