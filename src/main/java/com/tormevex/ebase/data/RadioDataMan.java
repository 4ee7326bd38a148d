/*
 * Keeps a process-wide record of played radio items and favourites and fetches radio listings from
 * the server. getDataMan creates the single instance lazily and loads two id lists, history and
 * favourites, from preferences. Each radio itself is stored as Gson JSON under
 * "radio_article_<id>", and each list is written back whole to its own key after every change.
 * Most network methods pass a URL and parameters to the inherited handle with a converter that
 * turns response JSON into Radio or RadioCategory lists, yielding an empty list when parsing
 * fails. detailRadio tries local copies before the network and saves what it fetches, which also
 * appends it to history.
 */
package com.tormevex.ebase.data;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.basic.URLS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RadioDataMan extends SuperDataMan {

    /**
     * Set once by getDataMan, whose static synchronized lock keeps two threads from both creating
     * it.
     */
    private static RadioDataMan dataMan;

    /**
     * History of radio ids, oldest first, kept unique by addRadioQueue and written as JSON under
     * "radio_article_history"; loadRadioQueue may replace it with a list built by Gson.
     */
    private List<String> radioQueue = new ArrayList<String>();
    /**
     * Favourite ids, least recently added first, written under "radio_article_favor", the key that
     * addFavorRadio builds by concatenation.
     */
    private List<String> favorRadios = new ArrayList<>();

    private RadioDataMan() {
    }

    public synchronized static RadioDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new RadioDataMan();
            // The lists are loaded only when the instance is first built; later calls reuse what
            // is in memory.
            dataMan.loadRadioQueue();
        }
        return dataMan;
    }

    /**
     * Only the history list is cleared; the per-radio JSON entries remain, so getRadio can still
     * return them by id.
     */
    public void clearRadioQueue() {
        savePref("radio_article_history", "");
        radioQueue.clear();
    }

    public void saveRadio(Radio radio) {
        try {
            // The id goes into history before the JSON is written, and any exception is swallowed.
            // An id whose JSON never got stored is skipped later by listHistoryRadio.
            addRadioQueue(String.valueOf(radio.getId()));

            String info = ETMan.getMananger().getGson().toJson(radio);
            savePref("radio_article_" + radio.getId(), info);
        } catch (Exception ex) {
        }
    }

    public void addRadioQueue(String id) {
        // A repeated id keeps its original position, unlike addFavorRadio, which moves it to the
        // end.
        if (radioQueue.contains(id)) {
            return;
        }
        radioQueue.add(id);
        savePref("radio_article_history", ETMan.getMananger().getGson().toJson(radioQueue));
    }

    public void loadRadioQueue() {
        String history = getPref("radio_article_history", "");
        if (!TextUtils.isEmpty(history)) {
            // Gson parses into a raw List that replaces the field; its items are strings because
            // addRadioQueue serialized a List of String. An empty or missing value keeps the
            // current list.
            radioQueue = ETMan.getMananger().getGson().fromJson(history, List.class);
        }

        history = getPref("radio_article_favor", "");
        // An empty value, as written by clearFavorRadio, leaves favorRadios as it is.
        if (TextUtils.isEmpty(history)) return;
        favorRadios = ETMan.getMananger().getGson().fromJson(history, List.class);

    }

    public List<Radio> listHistoryRadio() {
        List<Radio> result = new ArrayList<Radio>();
        // Walks backwards so the result is newest first: queue [4, 7, 9] gives radios 9, 7, 4.
        for (int i = radioQueue.size() - 1; i >= 0; i--) {
            String id = radioQueue.get(i);
            String info = getPref("radio_article_" + id, "");
            if (TextUtils.isEmpty(info)) continue;
            result.add(ETMan.getMananger().getGson().fromJson(info, Radio.class));
        }
        return result;
    }

    public Radio getRadio(Long id) {

        // The cached menu index takes priority over the per-id entry saved by saveRadio.
        Radio radio = getRadioByAll(id);
        if (radio != null) {
            return radio;
        }

        String info = getPref("radio_article_" + id, "");
        // Returns null both when nothing is stored and when the stored JSON fails to parse.
        if (TextUtils.isEmpty(info)) return null;

        try {
            return ETMan.getMananger().getGson().fromJson(info, Radio.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public Radio getLastRadioActicle() {
        String info = getPref("radio_article_last", "");
        if (TextUtils.isEmpty(info)) return null;

        try {
            return ETMan.getMananger().getGson().fromJson(info, Radio.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public void saveLastRadio(final Radio radio) {
        // Runs on a background thread, so getLastRadioActicle called right afterwards may still
        // read the previous value.
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            public void background() {
                savePref("radio_article_last", ETMan.getMananger().getGson().toJson(radio));
                // Writes a "1" flag under "recent_article_last" alongside the radio JSON.
                savePref("recent_article_last", "1");
            }
        });
    }

    public void listIndex(HttpModuleHandleListener listener) {
        String url = URLS.TATAERAAPI_URL + "&h=QueryRadioIndexHandler" + "&audit=20160918";
        HashMap map = new HashMap<>();
        // The converter yields an empty Radio list instead of throwing when the response cannot be
        // parsed.
        handle(url, map, listener, new IHttpJsonConvert() {
            public Object convert(String info) {
                try {
                    Map<String, Object> map = ETMan.getMananger().getGson().fromJson(info, HashMap.class);
                    return ReflectionUtil.fillMapByReflect(Radio.class, map);
                } catch (Exception ex) {
                    return new ArrayList<Radio>();
                }
            }
        });
    }

    public void listMenu(String code, HttpModuleHandleListener listener) {
        List<BasicNameValuePair> map = new ArrayList<>();
        try {
            // The code is URL-encoded as UTF-8 and sent as a name-value pair; String.valueOf turns
            // a null code into the text "null". Java always supports UTF-8, so the catch is not
            // reached.
            map.add(new BasicNameValuePair("category", URLEncoder.encode(String.valueOf(code), "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }
        handle(URLS.TATAERAAPI_URL + "h=QueryListenMenuHandler", map, listener, new IHttpJsonConvert() {
            public Object convert(String info) {
                try {
                    Map<String, Object> map = ETMan.getMananger().getGson().fromJson(info, HashMap.class);
                    return ReflectionUtil.fillMapByReflect(Radio.class, map);
                } catch (Exception ex) {
                    return new ArrayList<Radio>();
                }
            }
        });
    }

    public void listRadioByCategory(String category, HttpModuleHandleListener listener) {
        HashMap map = new HashMap<>();
        // The category is appended to the query string as is, without the URL-encoding that
        // listMenu applies.
        handle(URLS.TATAERAAPI_URL + "&h=QueryRadioByMenuHandler&code=" + category, map, listener, new IHttpJsonConvert() {
            public Object convert(String info) {
                try {
                    Map<String, Object> map = ETMan.getMananger().getGson().fromJson(info, HashMap.class);
                    return ReflectionUtil.fillMapByReflect(Radio.class, map);
                } catch (Exception ex) {
                    return new ArrayList<Radio>();
                }
            }
        });
    }

    public void listCategory(HttpModuleHandleListener listener) {
        String url = URLS.TATAERAAPI_URL + "&h=QueryRadioCategoryIndexHandler";
        HashMap map = new HashMap<>();
        handle(url, map, listener, new IHttpJsonConvert() {
            public Object convert(String info) {
                try {
                    Map<String, Object> map = ETMan.getMananger().getGson().fromJson(info, HashMap.class);
                    // Parses RadioCategory entries rather than Radio, with an empty category list
                    // on failure.
                    return ReflectionUtil.fillMapByReflect(RadioCategory.class, map);
                } catch (Exception ex) {
                    return new ArrayList<RadioCategory>();
                }
            }
        });
    }

    public Radio getRadioByAll(Long id) {
        try {
            RadioDataMan.getDataMan();
            String cache = getPref("radio_index_menus", "[]");
            // The cached array, "[]" when absent, is wrapped as {"datas": [...]} because the
            // parsed list is read back from the "datas" key; an empty array gives a null return.
            String tmp = "{\"datas\":" + cache + "}";
            Map<String, Object> map = ReflectionUtil.fillMapByReflect(Radio.class, new JSONObject(tmp));
            List<Radio> result = (List<Radio>) map.get("datas");
            // Entries without an id are skipped; Long.equals compares values, so boxed ids match
            // by number and not by reference.
            for (Radio radio : result) {
                if (radio.getId() == null) {
                    continue;
                }
                if (radio.getId().equals(id)) {
                    return radio;
                }
            }
        } catch (Exception ex) {
        }
        // A miss, or any parse or cast failure, ends here with null.
        return null;
    }

    public void listIndexWithCategory(HttpModuleHandleListener listener) {
        String url = URLS.TATAERAAPI_URL + "&h=QueryRadioMallHandler";
        HashMap map = new HashMap<>();
        handle(url, map, listener, new IHttpJsonConvert() {
            public Object convert(final String info) {
                Map<String, Object> result = new HashMap<String, Object>();
                try {
                    Map<String, Object> map = ETMan.getMananger().getGson().fromJson(info, HashMap.class);

                    // Radios are read before "datas" is overwritten with "tops" on the next line;
                    // reversing these steps would parse the categories into the Radio list.
                    List<Radio> tmp = ReflectionUtil.fillMapByReflect(Radio.class, map);
                    // Moves the "tops" array under "datas" so the same reflection helper parses it
                    // as RadioCategory entries.
                    map.put("datas", map.get("tops"));
                    ReflectionUtil.fillMapByReflect(RadioCategory.class, map);
                    List<RadioCategory> categories = ReflectionUtil.fillMapByReflect(RadioCategory.class, map);

                    result.put("datas", tmp);
                    result.put("tops", categories);

                    // The raw response is cached in the background only after both parses succeed,
                    // so loadIndexCacheWithCategory replays a response that has already parsed
                    // once.
                    ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                        public void background() {
                            savePref("radio_mall_index_cache", info);
                        }
                    });

                } catch (Exception ex) {
                }
                // Keys are "datas" for radios and "tops" for categories; the map is empty when any
                // parse step throws, because both puts come after the parses.
                return result;
            }
        });
    }

    /**
     * Rebuilds the same two-key map from the cached raw response, giving the last mall index
     * without a request; it is empty if nothing is cached or parsing fails.
     */
    public Map<String, Object> loadIndexCacheWithCategory() {
        Map<String, Object> result = new HashMap<String, Object>();
        String info = getPref("radio_mall_index_cache", "");
        if (TextUtils.isEmpty(info)) return result;

        try {
            Map<String, Object> map = ETMan.getMananger().getGson().fromJson(info, HashMap.class);
            List<Radio> tmp = ReflectionUtil.fillMapByReflect(Radio.class, map);
            map.put("datas", map.get("tops"));
            ReflectionUtil.fillMapByReflect(RadioCategory.class, map);
            List<RadioCategory> categories = ReflectionUtil.fillMapByReflect(RadioCategory.class, map);
            result.put("datas", tmp);
            result.put("tops", categories);
        } catch (Exception ex) {
        }
        return result;
    }

    public void saveInitRadioLib() {
        // 0 marks the library as initialized; with the default of 1, isInitRadioLib stays false
        // until this runs.
        savePref("radio_init_lib", 0);
    }

    public boolean isInitRadioLib() {
        int status = getPref("radio_init_lib", 1);
        return status == 0;
    }

    public void detailRadio(final Long radioId, HttpModuleHandleListener listener) {
        // When a local copy exists, the listener is called right away on the caller's thread with
        // radioId as the first argument, and no request is made.
        Radio radio = getRadio(radioId);
        if (radio != null) {
            listener.onComplete(radioId, radio);
            return;
        }

        HashMap params = new HashMap<>();
        String url = URLS.TATAERAAPI_URL + "id=" + radioId + "&h=QueryDetailRadioHandler";
        handle(url, params, listener, new IHttpJsonConvert() {
            public Object convert(String json) {
                Radio radio = null;
                try {
                    Map<String, Object> map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    // Only the "data" object of the response is mapped to Radio.
                    radio = ReflectionUtil.fillObjectByReflect(Radio.class, (Map<String, Object>) map.get("data"));
                    if (radio != null) {
                        // saveRadio also appends the id to history, so fetching a detail adds it
                        // to the history list.
                        saveRadio(radio);
                    }
                } catch (Exception e) {
                }
                // Null when parsing fails.
                return radio;
            }
        });
    }

    public Radio listHistoryNext(String id) {
        String next = null;
        // Searches from the end for the id, ignoring case, then takes the entry after it, the next
        // newer one: with queue [4, 7, 9], id 7 gives 9, while id 9 or an unknown id leaves next
        // null.
        for (int i = radioQueue.size() - 1; i >= 0; i--) {
            if (radioQueue.get(i).equalsIgnoreCase(id)) {
                i++;
                if (i >= 0 && i < radioQueue.size()) {
                    next = radioQueue.get(i);
                }
                break;
            }
        }
        if (next == null) {
            // Shows a toast that there is no later item and returns null.
            ToastUtils.show("已经是最后一个了");
        } else {
            // A found id without stored JSON also returns null, but without a toast.
            String info = getPref("radio_article_" + next, "");
            if (!TextUtils.isEmpty(info)) {
                return ETMan.getMananger().getGson().fromJson(info, Radio.class);
            }
        }
        return null;
    }

    public Radio listHistoryPrev(String id) {
        String prev = null;
        // Same search, but takes the entry before the match: with [4, 7, 9], id 7 gives 4, while
        // id 4 leaves prev null and shows the toast.
        for (int i = radioQueue.size() - 1; i >= 0; i--) {
            String mid = radioQueue.get(i);
            if (mid.equalsIgnoreCase(id)) {
                if (i > 0) {
                    prev = radioQueue.get(i - 1);
                }
                break;
            }
        }
        if (prev == null) {
            ToastUtils.show("已经是第一个了");
        } else {
            String info = getPref("radio_article_" + prev, "");
            if (!TextUtils.isEmpty(info)) {
                return ETMan.getMananger().getGson().fromJson(info, Radio.class);
            }
        }
        return null;
    }

    public void addFavorRadio(String id) {
        // Removing first makes a re-added id move to the end, so listFavorRadio shows it first.
        if (favorRadios.contains(id)) {
            favorRadios.remove(id);
        }
        favorRadios.add(id);
        // The key concatenates to "radio_article_favor", the one loadRadioQueue reads.
        savePref("radio_article_" + "favor", ETMan.getMananger().getGson().toJson(favorRadios));
    }

    public void removeFavor(String radioId) {
        favorRadios.remove(radioId);
        savePref("radio_article_" + "favor", ETMan.getMananger().getGson().toJson(favorRadios));
    }

    public void clearFavorRadio() {
        // An empty string is what loadRadioQueue treats as no favourites.
        savePref("radio_article_" + "favor", "");
        favorRadios.clear();
    }

    public int listFavorRadioSize() {
        return favorRadios.size();
    }

    public List<Radio> listFavorRadio() {
        List<Radio> result = new ArrayList<Radio>();
        // Newest first, and ids whose radio JSON is missing are skipped, so the result can be
        // shorter than listFavorRadioSize.
        for (int i = favorRadios.size() - 1; i >= 0; i--) {
            String id = favorRadios.get(i);
            String info = getPref("radio_article_" + id, "");
            if (TextUtils.isEmpty(info)) continue;
            result.add(ETMan.getMananger().getGson().fromJson(info, Radio.class));
        }
        return result;
    }

    public boolean isFavor(String id) {
        if (favorRadios.contains(id)) {
            return true;
        }
        return false;
    }

}
