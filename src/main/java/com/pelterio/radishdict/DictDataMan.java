/*
 * Serves as the app's single data layer for dictionary lookups, word books, reading articles and
 * small settings. Each request method builds a URL on URLS.XSAPI_URL or URLS.TATAERAAPI_URL with
 * form parameters. It then calls the inherited handle with the caller's listener and an
 * IHttpJsonConvert, which turns the response text into what the listener receives and often copies
 * it into preferences through getPref/savePref or into the DictQueryDbMan database. Read-article
 * ids, per-article reading stats and launch dates are held in memory and rewritten as JSON
 * preferences on every change; getInstance loads them once, when it creates the instance.
 * Creating, adding to and deleting from word books touch the local database only after the server
 * answers code 200, while moveWordsToWordBook changes local data before it sends. String events on
 * EventBus tell screens to refresh.
 */
package com.pelterio.radishdict;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelterio.radishdict.data.ClockSimpleInfo;
import com.pelterio.radishdict.data.Dict;
import com.pelterio.radishdict.data.DictHandlerResultBean;
import com.pelterio.radishdict.data.DictHandlerResultBean.DictHandlerResultListItemBean;
import com.pelterio.radishdict.data.DictQueryWordBean;
import com.pelterio.radishdict.data.GroupBean;
import com.pelterio.radishdict.data.HistoryStat;
import com.pelterio.radishdict.data.InterstitialBean;
import com.pelterio.radishdict.data.LearnInfo;
import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBean;
import com.pelterio.radishdict.data.WordBook;
import com.pelterio.radishdict.data.WorldVoiceBean;
import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.basic.TataDataMan;
import com.tormevex.ebase.basic.URLS;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.data.TataActicleMenu;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictDataMan extends SuperDataMan {
    /**
     * Static list of read article ids as strings, in reading order with the most recently recorded
     * id last, because recordReadArticle removes an id before re-appending it; every change is
     * written back as JSON under "read_article_history".
     */
    private static List<String> readArticleIds = new ArrayList();
    private static DictDataMan instance;
    /**
     * Static per-article reading statistics with at most one entry per id, since addReadDuration
     * looks for a case-insensitive match before appending; rewritten as JSON under
     * "read_article_total_history" after each change.
     */
    private static List<HistoryStat> historyStats = new ArrayList();
    /**
     * Launch date strings, oldest first and capped at 30 by addLaunchDate; loadLaunchDate replaces
     * this list with the stored one.
     */
    private List<String> launchDates = new ArrayList();
    private String logTag = "RadishDictDataManLog";
    /**
     * Four pairs of size strings chosen by the stored font size type; getFontSizes clamps types
     * above 3 to the last pair.
     */
    private String[][] fontSizeOptions = new String[][]{{"12px", "12px"}, {"16px", "16px"}, {"22px", "22px"}, {"30px", "26px"}};

    private DictDataMan() {
    }

    /**
     * Restores the static read-history state from two preferences. Saved ids are merged into the
     * id list. The stats JSON array is wrapped under a "datas" key so
     * ReflectionUtil.fillMapByReflect can turn it into HistoryStat objects. Any exception is
     * swallowed, so ids merged before a failure stay in place.
     */
    private void loadReadHistory() {
        String readHistory = getPref("read_article_history", "[]");
        try {
            List<String> temp = ETMan.getMananger().getGson().fromJson(readHistory, List.class);
            for (String t : temp) {
                // Skips ids already in the static list, so merging into a non-empty list cannot
                // create duplicates.
                if (!readArticleIds.contains(t)) {
                    readArticleIds.add(t);
                }
            }
            String readTotalHistory = getPref("read_article_total_history", "[]");
            List<Object> tempData = ETMan.getMananger().getGson().fromJson(readTotalHistory, List.class);
            Map<String, Object> readTotalData = new HashMap();
            readTotalData.put("datas", tempData);
            List<HistoryStat> readTotals = (List) ReflectionUtil.fillMapByReflect(HistoryStat.class, readTotalData);
            // The stats are replaced only after fillMapByReflect succeeded; if parsing throws, the
            // earlier contents stay as they were.
            historyStats.clear();
            historyStats.addAll(readTotals);
        } catch (Exception e) {
        }
    }

    /**
     * Decodes six text fields of every item in place with EncryptUtil.decode. lookupDict runs this
     * on each list of a DictHandlerResultBean before serialising the bean, so both the listener
     * and the database get decoded text. A null list makes the loop throw, and lookupDict's catch
     * turns that into a null result.
     */
    private void decodeItemFields(List<DictHandlerResultListItemBean> meaningList) {
        for (DictHandlerResultListItemBean meaning : meaningList) {
            meaning.setEeExplain(EncryptUtil.decode(meaning.getEeExplain()));
            meaning.setExplain(EncryptUtil.decode(meaning.getExplain()));
            meaning.setMeans(EncryptUtil.decode(meaning.getMeans()));
            meaning.setPart(EncryptUtil.decode(meaning.getPart()));
            meaning.setPrePhrase(EncryptUtil.decode(meaning.getPrePhrase()));
            meaning.setSubPphrase(EncryptUtil.decode(meaning.getSubPphrase()));
        }
    }

    /**
     * Lazily creates the single instance under the class lock. Launch dates and read history are
     * loaded only on that first call, so later calls return the same object without rereading
     * preferences.
     */
    public static synchronized DictDataMan getInstance() {
        if (instance == null) {
            instance = new DictDataMan();
            instance.loadLaunchDate();
            instance.loadReadHistory();
        }
        return instance;
    }

    /**
     * Reads the flag that markCustomInterstitialShown sets to true for the same index; an index
     * never marked reads as false.
     */
    public boolean isCustomInterstitialOn(int index) {
        return getPref("config_custom_interstitial_" + index, false);
    }

    /**
     * True only when the stored date string for this index equals today's date as formatted by
     * TimeUtil.getDate, so a mark made on any earlier day reads as false;
     * markCustomInterstitialShownToday writes the value.
     */
    public boolean isCustomInterstitialShownToday(int index) {
        String todayString = TimeUtil.getDate(System.currentTimeMillis());
        return getPref("config_custom_interstitial_today_" + index, "").equals(todayString);
    }

    /**
     * Delivers a ReadActicle for actId either from the server or from the copy saved by
     * cacheReadArticle. When the network is up, the server is asked even if a cache exists, so
     * each successful online read refreshes the cache.
     */
    public void loadReadArticle(Long actId, final HttpModuleHandleListener readActicleAndStudyInfoDbListener) {
        ReadActicle cache = loadCachedReadArticle(actId);
        // 仅在离线且有缓存内容时直接使用缓存
        if (cache == null || TextUtils.isEmpty(cache.getContent()) || AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            HashMap params = new HashMap();
            // The article id and handler name go in the URL itself, so the params map is sent
            // empty.
            handle(URLS.TATAERAAPI_URL + "id=" + actId + "&h=QueryReadDetailActicleHandler", params, readActicleAndStudyInfoDbListener, new IHttpJsonConvert() {
                public Object convert(String response) {
                    try {
                        // Article fields are read from the "data" key of the parsed response, not
                        // "datas" as in the other handlers; unparseable text ends in the catch and
                        // the listener gets null.
                        Map<String, Object> params = (Map) ((Map) ETMan.getMananger().getGson().fromJson(response, HashMap.class)).get("data");
                        ReadActicle readActicle = ReflectionUtil.fillObjectByReflect(ReadActicle.class, params);
                        // Only articles with non-empty content are cached, so an empty answer
                        // cannot overwrite a usable cached copy.
                        if (readActicle != null && !TextUtils.isEmpty(readActicle.getContent())) {
                            DictDataMan.this.cacheReadArticle(readActicle);
                        }
                        return readActicle;
                    } catch (Exception e) {
                        return null;
                    }
                }
            });
            return;
        }
        // Offline with cached content: the listener is called synchronously on the calling thread
        // with actId as its params argument, and no request is made.
        readActicleAndStudyInfoDbListener.onComplete(actId, cache);
    }

    // 读取离线词典
    public void listOfflineDicts(final HttpModuleHandleListener dictListener) {
        // Fetches the offline dictionary list. The convert accepts only code 200, reads
        // datas.offlineList into Dict objects, appends one more entry for online lookup, and saves
        // the whole list before returning it. Any other code or a parse error gives the listener
        // null and leaves the saved list unchanged.
        String searchUrl = URLS.XSAPI_URL + "h=DictOfflineListHandler";
        Log.d("radish_look", "listDictOffline url = " + searchUrl);
        handle(searchUrl, new ArrayList(), dictListener, new IHttpJsonConvert() {

            public Object convert(String responseText) {
                Log.d("radish_look", "listDictOffline convert");
                try {
                    JSONObject response = new JSONObject(responseText);
                    int code = response.getInt("code");
                    if (code != 200) {
                        return null;
                    }
                    // datas must be an object holding an offlineList array; getJSONObject and
                    // getJSONArray throw otherwise, which ends in the catch.
                    JSONArray offlineListObj = response.getJSONObject("datas").getJSONArray("offlineList");
                    List<Dict> dictList = (List) ETMan.getMananger().getGson().fromJson(offlineListObj.toString(), new TypeToken<List<Dict>>() {
                    }.getType());
                    // 将在线词典手动添加
                    Dict onlineDict = new Dict();
                    onlineDict.setDictName("在线词典");
                    onlineDict.setProperty(1);
                    dictList.add(onlineDict);

                    // The saved list includes the appended online entry, so loadOfflineDicts later
                    // returns it as the last element as well.
                    DictDataMan.this.saveOfflineDicts(dictList);
                    return dictList;
                } catch (Exception e) {
                    Log.d("radish_look", "listDictOffline 异常：" + e);
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Fetches one page of the daily-sentence category and stamps each returned article with a date
     * counted back from today by its overall position. The stamped list is saved with
     * saveDailyCache for loadDailyCache to read. On any error the listener gets null and the cache
     * is left as it was.
     */
    public void listDailyArticles(final int pageNum, final int pageSize, HttpModuleHandleListener articleListener) {
        String url = URLS.TATAERAAPI_URL + "h=QueryDuShuHistoryCategoryIndexHandler&code=meiriyiju";
        List<NameValuePair> params = new ArrayList();
        try {
            // Page values are sent as URL-encoded strings; an encoding failure is ignored and
            // leaves the list partly filled.
            params.add(new BasicNameValuePair("pageSize", URLEncoder.encode(pageSize + "", "utf-8")));
            params.add(new BasicNameValuePair("pageNumber", URLEncoder.encode(pageNum + "", "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }
        handle(url, params, articleListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                List<TataActicle> back = new ArrayList();
                try {
                    Map<String, Object> obj = (Map) ETMan.getMananger().getGson().fromJson(responseText, HashMap.class);
                    back = (List) ReflectionUtil.fillMapByReflect(TataActicle.class, obj);
                    // List.remove(int) drops by index. The first call removes the entry at
                    // pageSize, and the second removes the one that slid into its place, so
                    // entries pageSize and pageSize + 1 go. With pageSize 10 and 12 entries, 10
                    // remain; a list of pageSize + 1 or fewer entries throws, and the catch
                    // returns null.
                    back.remove(pageSize);
                    back.remove(pageSize);
                    Calendar cal = Calendar.getInstance();

                    // Gives entry i the date j days before today, where j = pageNum * pageSize +
                    // i. For pageNum 2 and pageSize 10, entry 0 gets today minus 20 days and entry
                    // 9 gets today minus 29. The loop needs at least pageSize entries, otherwise
                    // get throws and the listener receives null.
                    for (int i = 0; i < pageSize; ++i) {
                        int j = pageNum * pageSize + i;
                        // Field 5 is Calendar.DATE; the second add undoes the first, so each pass
                        // counts back from the current time again.
                        cal.add(5, -j);
                        back.get(i).setCreateTime(cal.getTimeInMillis());
                        cal.add(5, j);
                    }
                    // Reached only when every entry was stamped, so a partly stamped list is not
                    // cached.
                    DictDataMan.this.saveDailyCache(back);
                } catch (Exception e) {
                    e.printStackTrace();
                    back = null;
                }
                return back;
            }
        });
    }

    /**
     * Asks for the study records between the two date strings. Failures are swallowed and return
     * the initial empty list.
     */
    public void listStudyInfo(String startDate, String endDate, final HttpModuleHandleListener listDbListener) {
        String url = URLS.TATAERAAPI_URL + "h=EngListenUserStudyInfoHandler";
        List<NameValuePair> params = new ArrayList();
        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("listUserStudyInfo", "utf-8")));
            params.add(new BasicNameValuePair("startDate", URLEncoder.encode(startDate, "utf-8")));
            params.add(new BasicNameValuePair("endDate", URLEncoder.encode(endDate, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, listDbListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                List<LearnInfo> infos = new ArrayList();
                try {
                    Map<String, Object> obj = (Map) ETMan.getMananger().getGson().fromJson(responseText, HashMap.class);
                    infos = (List) ReflectionUtil.fillMapByReflect(LearnInfo.class, obj);
                } catch (Exception e) {
                }
                return infos;
            }
        });
    }

    /**
     * Paging goes in the URL with an empty params map. The parsed menu list is cached through
     * TataDataMan.saveNewDailyCache, not through this class's saveNewDailyCache. A failure returns
     * the initial empty list without caching.
     */
    public void listNewDailyArticles(final int pageNumber, final int pageSize, final HttpModuleHandleListener listListener) {
        String url = URLS.TATAERAAPI_URL + "h=QueryLazyReadNewIndexHandler&pageNumber=" + pageNumber + "&pageSize=" + pageSize;
        Map<String, String> params = new HashMap();

        handle(url, params, listListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                List<TataActicleMenu> back = new ArrayList();

                try {
                    Map<String, Object> obj = (Map) ETMan.getMananger().getGson().fromJson(responseText, HashMap.class);
                    back = (List) ReflectionUtil.fillMapByReflect(TataActicleMenu.class, obj);
                    TataDataMan.getDataMan().saveNewDailyCache(back);
                } catch (Exception e) {
                }
                return back;
            }
        });
    }

    /**
     * Lists the words tied to one read article; readId is sent as a plain number string, and
     * failures return the initial empty list.
     */
    public void listReadArticleWords(long articleId, HttpModuleHandleListener wordsListener) {
        String url = URLS.TATAERAAPI_URL + "h=EngWordReadArticleHandler";
        List<NameValuePair> params = new ArrayList();
        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("getReadArticleWordsInfo", "utf-8")));
            params.add(new BasicNameValuePair("readId", articleId + ""));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, wordsListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                List<WordBean> back = new ArrayList();

                try {
                    Map<String, Object> obj = (Map) ETMan.getMananger().getGson().fromJson(responseText, HashMap.class);
                    back = (List) ReflectionUtil.fillMapByReflect(WordBean.class, obj);
                } catch (Exception e) {
                }
                return back;
            }
        });
    }

    // 请求词书列表
    public void listWordBooks(HttpModuleHandleListener listener) {
        // Fetches the catalogue of word books. On code 200 the raw datas.tataWordbook JSON array
        // is stored under a per-user key that loadCachedWordBooks reads, and is then parsed into
        // WordBook objects for the listener. Anything else yields null.
        String url = URLS.XSAPI_URL + "h=TataWordBookHandler";
        List<NameValuePair> paramList = new ArrayList();

        try {
            paramList.add(new BasicNameValuePair("method", URLEncoder.encode("listWordBook", "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        // The user is read when the request is made and used inside convert for the cache key; if
        // no one is logged in, user.getUserId() throws there and the catch gives the listener
        // null.
        final User user = UserDataMan.getUserDataMan().getUser();
        handle(url, paramList, listener, new IHttpJsonConvert() { // 发起异步网络请求，成功的回调
            public Object convert(String responseText) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    int code = response.getInt("code");
                    if (code != 200) {
                        return null;
                    }
                    JSONArray wordBookObj = response.getJSONObject("datas").getJSONArray("tataWordbook");
                    String json = wordBookObj.toString();
                    // The JSON is saved before it is parsed, so text that then fails to parse as
                    // WordBook is still cached.
                    savePref("list_tata_word_book_" + user.getUserId(), json);
                    List<WordBook> wordBooks = (List) ETMan.getMananger().getGson().fromJson(json, new TypeToken<List<WordBook>>() {
                    }.getType());
                    return wordBooks;
                } catch (Exception e) {
                    return null;
                }
            }
        });
    }

    /**
     * Pages through the words marked understood in one word book. Here datas is the word array
     * itself, not an object; non-200 codes and parse errors give null.
     */
    public void listUnderstandWords(int wordBookId, final int pageNum, final int pageSize, HttpModuleHandleListener wordsListener) {
        String url = URLS.XSAPI_URL + "h=TataWordBookHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("listUnderstandWordByWordBookId", "utf-8")));
            params.add(new BasicNameValuePair("wordBookId", URLEncoder.encode(wordBookId + "", "utf-8")));
            params.add(new BasicNameValuePair("pageNum", URLEncoder.encode(pageNum + "", "utf-8")));
            params.add(new BasicNameValuePair("pageSize", URLEncoder.encode(pageSize + "", "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, wordsListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    int code = response.getInt("code");
                    if (code != 200) {
                        return null;
                    }
                    JSONArray wordsObj = response.getJSONArray("datas");
                    String json = wordsObj.toString();
                    List<Word> words = (List) ETMan.getMananger().getGson().fromJson(json, new TypeToken<List<Word>>() {
                    }.getType());
                    return words;
                } catch (Exception e) {
                    return null;
                }
            }
        });
    }

    /**
     * Fetches the user's own word books, identified by openId, login type and product. When isSave
     * is true, the parsed books are written through DictQueryDbMan.saveWordBooks under the user's
     * id. Any failure returns null.
     */
    public void fetchWordBookList(final User user, HttpModuleHandleListener wordBookListDbListener, final boolean isSave) {
        String url = URLS.XSAPI_URL + "h=WordBookListHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("openId", URLEncoder.encode(user.getOpenId(), "utf-8")));
            params.add(new BasicNameValuePair("loginType", URLEncoder.encode(user.getLoginType(), "utf-8")));
            params.add(new BasicNameValuePair("product", URLEncoder.encode(UserConfig.product, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, wordBookListDbListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                List back = new ArrayList();

                try {
                    Map<String, Object> obj = (Map) ETMan.getMananger().getGson().fromJson(responseText, HashMap.class);
                    Map datas = (Map) obj.get("datas");
                    Object wordBooks = datas.get("wordBookList");
                    // datas.wordBookList comes out of the HashMap parse as generic maps, so it is
                    // serialised back to JSON and parsed again with a TypeToken to get typed
                    // WordBook objects.
                    String json = ETMan.getMananger().getGson().toJson(wordBooks);
                    back = (List) ETMan.getMananger().getGson().fromJson(json, new TypeToken<List<WordBook>>() {
                    }.getType());
                    if (isSave) {
                        DictQueryDbMan.getInstance().saveWordBooks(back, user.getUserId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    back = null;
                }

                return back;
            }
        });
    }

    /**
     * Downloads every word book with its words in one call and mirrors them into the local
     * database. The listener receives the parsed list on code 200; other codes return null before
     * anything is saved. The user is used only for the local save and is not sent with the
     * request.
     */
    public void syncWordBooksAndWords(final User user, final HttpModuleHandleListener listListener) {
        String url = URLS.XSAPI_URL + "h=WordBookAndWordAllListHandler";
        List<NameValuePair> params = new ArrayList();
        handle(url, params, listListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                List<WordBook> back = new ArrayList();
                try {
                    JSONObject response = new JSONObject(responseText);
                    int code = response.getInt("code");
                    if (code != 200) {
                        return null;
                    }
                    JSONArray wordBookListObj = response.getJSONObject("datas").getJSONArray("wordBookList");
                    List<WordBook> wordBookList = (List) ETMan.getMananger().getGson().fromJson(wordBookListObj.toString(), new TypeToken<List<WordBook>>() {
                    }.getType());
                    // 由于下面是异步，因此弄一个变量保存
                    final List<WordBook> finalWordBookList = (List) ETMan.getMananger().getGson().fromJson(wordBookListObj.toString(), new TypeToken<List<WordBook>>() {
                    }.getType());
                    // The listener receives wordBookList, while the background task writes
                    // finalWordBookList, a separate copy parsed from the same JSON, so changes the
                    // listener makes cannot reach what is being saved.
                    back = wordBookList;
                    // Saves the books first, then each book's word list under that book's id, and
                    // posts both events only after all the save calls have returned.
                    ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                        public void background() {
                            DictQueryDbMan.getInstance().saveWordBooks(finalWordBookList, user.getUserId());
                            for (WordBook wordBook : finalWordBookList) {
                                DictQueryDbMan.getInstance().saveWordBookDetails(wordBook.getWordList(), wordBook.getId());
                            }
                            EventBus.getDefault().post("syncWordBookOk");
                            EventBus.getDefault().post("syncWordBookOkAndWordBooksNotNull");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    back = null;
                }
                return back;
            }
        });
    }

    /**
     * Pages through all words of one word book. The request differs from listUnderstandWords only
     * in its method value, and the response is read the same way, with datas as the word array.
     */
    public void listWordsInWordBook(int wordBookId, final int pageNum, final int pageSize, HttpModuleHandleListener wordsListener) {
        String url = URLS.XSAPI_URL + "h=TataWordBookHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("listWordByWordBookId", "utf-8")));
            params.add(new BasicNameValuePair("wordBookId", URLEncoder.encode(wordBookId + "", "utf-8")));
            params.add(new BasicNameValuePair("pageNum", URLEncoder.encode(pageNum + "", "utf-8")));
            params.add(new BasicNameValuePair("pageSize", URLEncoder.encode(pageSize + "", "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, wordsListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    int code = response.getInt("code");
                    if (code != 200) {
                        return null;
                    }
                    JSONArray wordsObj = response.getJSONArray("datas");
                    String json = wordsObj.toString();
                    List<Word> words = (List) ETMan.getMananger().getGson().fromJson(json, new TypeToken<List<Word>>() {
                    }.getType());
                    return words;
                } catch (Exception e) {
                    return null;
                }
            }
        });
    }

    /**
     * Reads the list written by saveOfflineDicts under a key prefixed with UserConfig.product; a
     * missing or unparseable value gives an empty list.
     */
    public List<Dict> loadOfflineDicts() {
        String json = getPref(UserConfig.product + "offline_dict_list", "");
        if (json.isEmpty()) {
            return new ArrayList();
        }
        try {
            List<Dict> dicts = (List) ETMan.getMananger().getGson().fromJson(json, new TypeToken<List<Dict>>() {
            }.getType());
            return dicts;
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    /**
     * Reads the logged-in user's word books from the database, passing the user id as a string; a
     * missing user or a database error is caught and gives an empty list.
     */
    public List<WordBook> getLocalWordBooks() {
        try {
            User user = UserDataMan.getUserDataMan().getUser();
            return DictQueryDbMan.getInstance().getWordBooks(user.getUserId() + "");
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

    /**
     * Lists groups and caches the raw response with saveGroupInfo for loadGroupInfo. The cache is
     * written only after parsing succeeded, and a failure returns an empty list.
     */
    public void listQQGroups(final HttpModuleHandleListener listListener) {
        String url = URLS.TATAERAAPI_URL + "h=EngQQGroupHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("listEngQQGroup", "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, listListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                List<GroupBean> back = new ArrayList();

                try {
                    Map<String, Object> obj = (Map) ETMan.getMananger().getGson().fromJson(responseText, HashMap.class);
                    back = (List) ReflectionUtil.fillMapByReflect(GroupBean.class, obj);
                    DictDataMan.this.saveGroupInfo(responseText);
                } catch (Exception e) {
                    back = new ArrayList();
                }
                return back;
            }
        });
    }

    /**
     * Lists promotion boxes as InterstitialBean objects; unlike most list requests here, a failure
     * returns null, not an empty list.
     */
    public void listPropagandaBox(final HttpModuleHandleListener listListener) {
        String url = URLS.TATAERAAPI_URL + "h=EngPropagandaBoxHandler";
        List<NameValuePair> params = new ArrayList();
        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("listPropagandaBox", "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, listListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                List<InterstitialBean> interstitialBeans = null;
                try {
                    Map<String, Object> obj = (Map) ETMan.getMananger().getGson().fromJson(responseText, HashMap.class);
                    interstitialBeans = (List) ReflectionUtil.fillMapByReflect(InterstitialBean.class, obj);
                } catch (Exception e) {
                }
                return interstitialBeans;
            }
        });
    }

    /**
     * Reports a study time for openId. useTime is sent as a plain number string, and the listener
     * gets the raw response text whatever its code.
     */
    public void saveStudyTime(final String openId, final int useTime, HttpModuleHandleListener studyInfoListener) {
        String url = URLS.TATAERAAPI_URL + "h=EngListenUserStudyInfoHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("insertOrUpdateStudyTime", "utf-8")));
            params.add(new BasicNameValuePair("openId", URLEncoder.encode(openId, "utf-8")));
            params.add(new BasicNameValuePair("studyTime", useTime + ""));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, studyInfoListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                return responseText;
            }
        });
    }

    /**
     * Reports the mastered-word count. The listener gets the raw response text, and no user
     * identity is added here.
     */
    public void saveMasterWordNum(int masterNum, HttpModuleHandleListener masterListener) {
        String url = URLS.TATAERAAPI_URL + "h=EngListenUserStudyInfoHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("insertOrUpdateMasterWordNum", "utf-8")));
            params.add(new BasicNameValuePair("masterWordNum", masterNum + ""));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, masterListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                return responseText;
            }
        });
    }

    /**
     * The id is compared as a String, matching how recordReadArticle stores it. Only the id list
     * is rewritten; the article's stat and its saved JSON remain.
     */
    public void removeReadHistory(ReadActicle acticle) {
        readArticleIds.remove(String.valueOf(acticle.getId()));
        savePref("read_article_history", ETMan.getMananger().getGson().toJson(readArticleIds));
    }

    /**
     * Sends a statistics report and ignores the result. It is sent only when online and value is
     * non-null, with a listener that ignores both outcomes and a convert that discards the
     * response.
     */
    public void reportReadStat(String value, String type) {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance()) && value != null) {
            List<NameValuePair> params = new ArrayList();
            try {
                params.add(new BasicNameValuePair("values", URLEncoder.encode(String.valueOf(value), "utf-8")));
            } catch (Exception e) {
            }
            String url = URLS.TATAERAAPI_URL + "h=ReadUserStatHandler&type=" + type;
            handle(url, params, new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object params, Object result) {
                }

                @Override
                public void onFail(Object params, String result) {
                }
            }, new IHttpJsonConvert() {
                public Object convert(String responseText) {
                    return new HashMap();
                }
            });
        }
    }

    /**
     * Sends a behaviour report with no parameters; empty listener callbacks discard the response.
     */
    public void reportUserBehavior() {
        String url = URLS.TATAERAAPI_URL + "h=EngUserBehaviorInfoHandler&method=saveUserBehaviorInfo";
        Map<String, String> params = new HashMap();
        handle(url, params, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object params, Object result) {
            }

            @Override
            public void onFail(Object params, String result) {
            }
        }, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                return responseText;
            }
        });
    }

    /**
     * Stores the whole article as JSON under a key per id, which loadCachedReadArticle and
     * loadReadArticle read back.
     */
    public void cacheReadArticle(ReadActicle v) {
        String content = ETMan.getMananger().getGson().toJson(v);
        savePref("read_article_cache_" + v.getId(), content);
    }

    /**
     * A null text is ignored, leaving the previously cached group list in place.
     */
    public void saveGroupInfo(String json) {
        if (json != null) {
            savePref("group_info_data", json);
        }
    }

    /**
     * Records that an article was read. Its id moves to the end of the id list, the full article
     * is saved under a per-id key, and a zero-duration stat is added if the article has none yet.
     */
    public void recordReadArticle(ReadActicle v) {
        // Removing first keeps each id once and puts a re-read article at the end; for ids [a, b,
        // c], re-reading a gives [b, c, a].
        if (this.isReadArticle(v)) {
            this.removeReadHistory(v);
        }

        readArticleIds.add(String.valueOf(v.getId()));
        savePref("read_article_history", ETMan.getMananger().getGson().toJson(readArticleIds));

        String content = ETMan.getMananger().getGson().toJson(v);
        savePref("read_article_history_" + v.getId(), content);
        // A duration of 0 creates the stat entry with the current time when it is missing and
        // leaves an existing total unchanged.
        this.addReadDuration(String.valueOf(v.getId()), 0);
    }

    /**
     * Finds the stat whose id equals articleId, ignoring case, and adds dura to it. When none
     * matches, a new stat stamped with the current time and holding dura as its total is appended.
     * Either way the whole list is saved again.
     */
    public void addReadDuration(String articleId, int dura) {
        Iterator iterator = historyStats.iterator();

        HistoryStat historyStat;
        // The do-while walks the iterator until it finds a match; running out of items takes the
        // append branch and returns early, so the code after the loop runs only for a match.
        do {
            if (!iterator.hasNext()) {
                historyStats.add(new HistoryStat(articleId, System.currentTimeMillis(), dura));
                savePref("read_article_total_history", ETMan.getMananger().getGson().toJson(historyStats));
                return;
            }

            historyStat = (HistoryStat) iterator.next();
        } while (!historyStat.getId().equalsIgnoreCase(articleId));

        // A matched entry keeps its original timestamp and only its total grows, e.g. 120 plus 30
        // gives 150.
        historyStat.setDura(historyStat.getDura() + dura);
        savePref("read_article_total_history", ETMan.getMananger().getGson().toJson(historyStats));
    }

    /**
     * Keeps a list of recent dates without duplicates. An existing date is moved to the end, and
     * when 30 dates are already stored the oldest, at index 0, is dropped before appending. With
     * 30 stored dates and a new one, the first is removed and the count stays at 30.
     */
    public void addLaunchDate(String date) {
        if (this.launchDates.contains(date)) {
            this.launchDates.remove(date);
        }

        if (this.launchDates.size() >= 30) {
            this.launchDates.remove(0);
        }

        this.launchDates.add(date);
        savePref("edushu_launch_date", ETMan.getMananger().getGson().toJson(this.launchDates));
    }

    /**
     * Calls getKeyWordReviewCount first, so on a new day the stored count is reset to 0 before
     * adding; with 7 counted yesterday, adding 3 today stores 3, not 10.
     */
    public void addKeyWordReviewCount(int size) {
        int count = this.getKeyWordReviewCount();
        count += size;
        savePref("key_word_review_count", count);
    }

    /**
     * Saves the given article as the single last-read entry that loadLastReadArticle returns.
     */
    public void saveLastReadArticle(ReadActicle curReadActicle) {
        savePref("read_article_last", ETMan.getMananger().getGson().toJson(curReadActicle));
    }

    /**
     * Adds a word to a word book on the server. On code 200 it saves the word locally with the
     * server's id and view count and bumps two favour counters. Other codes or errors return null,
     * and nothing is saved locally.
     */
    public void addWordToBook(final Word word, final int wordBookId, HttpModuleHandleListener dictQueryDbListener) {
        if (word.getWord() != null) {
            // The trimmed form is both sent to the server and saved locally.
            word.setWord(word.getWord().trim());
        }
        // Posted before the request, so the glossary screen refreshes whether or not the add
        // succeeds.
        EventBus.getDefault().post("refreshGlossaryFragment");
        String url = URLS.XSAPI_URL + "h=WordBookDetailInsertHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("wordBookId", URLEncoder.encode(wordBookId + "", "utf-8")));
            params.add(new BasicNameValuePair("word", URLEncoder.encode(word.getWord(), "utf-8")));
            params.add(new BasicNameValuePair("wordMeaning", URLEncoder.encode(word.getWordMeaning(), "utf-8")));
            params.add(new BasicNameValuePair("enPhonetic", URLEncoder.encode(word.getEnPhonetic(), "utf-8")));
            params.add(new BasicNameValuePair("usPhonetic", URLEncoder.encode(word.getUsPhonetic(), "utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        handle(url, params, dictQueryDbListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                try {
                    Map<String, Object> obj = (Map) ETMan.getMananger().getGson().fromJson(responseText, HashMap.class);
                    // Gson parses JSON numbers inside a HashMap as Double, hence the Double casts
                    // and the comparison with 200.0.
                    Double code = (Double) obj.get("code");
                    if (((Double) obj.get("code")).doubleValue() != 200.0D) {
                        return null;
                    }
                    Map<String, Object> datas = (Map) obj.get("datas");
                    Double wordId = (Double) datas.get("wordId");
                    Double viewNum = (Double) datas.get("viewNum");
                    // A missing id or view count falls back to -1 or 0 before the word is stored
                    // locally.
                    word.setId(wordId == null ? -1 : wordId.intValue());
                    word.setViewNum(viewNum == null ? 0 : viewNum.intValue());
                    DictQueryDbMan.getInstance().saveWordToBook(word, wordBookId);
                    // Both counters rise by one for each successful add; nothing in this class
                    // resets them.
                    savePref("app_curr_day_word_favor_num", getPref("app_curr_day_word_favor_num", 0) + 1);
                    savePref("app_total_day_word_favor_num", getPref("app_total_day_word_favor_num", 0) + 1);
                    return responseText;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Saves the list under the product-prefixed key read by loadOfflineDicts; an empty
     * serialisation is skipped.
     */
    public void saveOfflineDicts(List<Dict> dicts) {
        String content = ETMan.getMananger().getGson().toJson(dicts);
        if (!TextUtils.isEmpty(content)) {
            savePref(UserConfig.product + "offline_dict_list", content);
        }
    }

    public boolean isReadArticle(ReadActicle acticle) {
        return readArticleIds.contains(String.valueOf(acticle.getId()));
    }

    /**
     * The key combines the product prefix with productName, so each product name keeps its own
     * default book; loadDefaultWordBook reads the same key.
     */
    public void saveDefaultWordBook(WordBook book, String productName) {
        String json = ETMan.getMananger().getGson().toJson(book);
        savePref(UserConfig.product + "moren_word_book" + productName, json);
    }

    /**
     * Asks the server to create the user's initial word book and passes the new wordBookId to the
     * listener as an Integer. A missing datas object or id throws inside the try and gives null.
     */
    public void initWordBook(HttpModuleHandleListener httpModuleHandleListener) {
        final User user = UserDataMan.getUserDataMan().getUser();
        String url = URLS.XSAPI_URL + "h=WordBookInitInsertHandler";
        List<NameValuePair> params = new ArrayList();
        try {
            params.add(new BasicNameValuePair("openId", URLEncoder.encode(user.getOpenId(), "utf-8")));
            params.add(new BasicNameValuePair("loginType", URLEncoder.encode(user.getLoginType(), "utf-8")));
            params.add(new BasicNameValuePair("product", URLEncoder.encode(UserConfig.product, "utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            httpModuleHandleListener.onFail(null, e.getMessage());
        }
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                try {
                    JSONObject obj = new JSONObject(responseText);
                    JSONObject obj2 = obj.getJSONObject("datas");
                    if (obj2 == null) {
                        return null;
                    }
                    return obj2.getInt("wordBookId");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Stores the index used by getFontSizes; getFontSizeType defaults to 1 when nothing is stored.
     */
    public void saveFontSizeType(int type) {
        savePref("config_font_size_type", type);
    }

    /**
     * Creates a named word book on the server. On code 200 a WordBook is assembled locally around
     * the returned id, inserted into the database and handed to the listener; any other code or
     * error gives null.
     */
    public void createWordBook(final String name, HttpModuleHandleListener httpModuleHandleListener) {
        final User user = UserDataMan.getUserDataMan().getUser();
        String url = URLS.XSAPI_URL + "h=WordBookInsertHandler";
        List<NameValuePair> params = new ArrayList();
        try {
            params.add(new BasicNameValuePair("openId", URLEncoder.encode(user.getOpenId(), "utf-8")));
            params.add(new BasicNameValuePair("loginType", URLEncoder.encode(user.getLoginType(), "utf-8")));
            params.add(new BasicNameValuePair("product", URLEncoder.encode(UserConfig.product, "utf-8")));
            params.add(new BasicNameValuePair("cover", URLEncoder.encode("cover", "utf-8")));
            params.add(new BasicNameValuePair("wordBookName", URLEncoder.encode(name, "utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            httpModuleHandleListener.onFail(name, e.getMessage());
        }
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                try {
                    Map<String, Object> obj = (Map) ETMan.getMananger().getGson().fromJson(responseText, HashMap.class);
                    Double code = (Double) obj.get("code");
                    if (((Double) obj.get("code")).doubleValue() != 200.0D) {
                        return null;
                    } else {
                        // 解析生词本Id
                        JSONObject response = new JSONObject(responseText);
                        int code2 = response.getInt("code");
                        if (code2 != 200) {
                            return null;
                        }
                        // Only the id comes from the response; the name is the one passed in, the
                        // word count starts at 0 and the creation time is the current clock.
                        int wordBookId = response.getJSONObject("datas").getInt("wordBookId");
                        // 生成一个生词本对象
                        WordBook wordBook = new WordBook();
                        wordBook.setWordBookName(name);
                        wordBook.setId(wordBookId);
                        wordBook.setStatus(1);
                        // 默认封面
                        wordBook.setCover("https://assets.example/pic/cover.png");
                        // The user id is narrowed to int for the WordBook field.
                        wordBook.setUserId((int) user.getUserId());
                        wordBook.setWordNum(0);
                        wordBook.setGmtCreate(System.currentTimeMillis());
                        // 存数据库
                        DictQueryDbMan.getInstance().insertWordBook(wordBook, user.getUserId());

                        return wordBook;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Stores the flag read back by isChineseSwitchOn, whose default is true.
     */
    public void setChineseSwitch(boolean isChecked) {
        savePref("radishdict_chinese_switch", isChecked);
    }

    /**
     * Stores the target read back by getWordReviewTargetCount, whose default is 20.
     */
    public void setWordReviewTargetCount(int target) {
        savePref("word_review_target_count", target);
    }

    /**
     * Fetches the supported translation languages. On code 200 the listener gets
     * datas.translateLanguageList as a list; on any other code it gets the raw response text, so
     * listeners must check the result type.
     */
    public void getDictOnSupportLanguage(HttpModuleHandleListener dictListener) {
        String url = URLS.XSAPI_URL + "h=TuanslateTextLanguageListHandler";
        handle(url, new HashMap(), dictListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                List back = new ArrayList<>();
                Map<String, Object> obj = (Map) ETMan.getMananger().getGson().fromJson(responseText, HashMap.class);
                int code = (int) ((Double) obj.get("code")).doubleValue();
                if (code != 200) {
                    return responseText;
                }
                Map<String, Object> datas = (Map) obj.get("datas");
                back = (List) datas.get("translateLanguageList");
                return back;
            }
        });
    }

    /**
     * Looks up a word for a language pair. On code 200 the datas object is serialised back to JSON
     * and parsed into a DictQueryWordBean; otherwise the result is null.
     */
    public void getOnlineDictResult(String word, String sourceLanguage, String targetLanguage, HttpModuleHandleListener dictQueryWordBeanDbListener) {
        String url = URLS.XSAPI_URL + "h=TranslateDictHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("word", URLEncoder.encode(word, "utf-8")));
            params.add(new BasicNameValuePair("sourceLanguage", URLEncoder.encode(sourceLanguage, "utf-8")));
            params.add(new BasicNameValuePair("targetLanguage", URLEncoder.encode(targetLanguage, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }
        handle(url, params, dictQueryWordBeanDbListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                Map<String, Object> obj = (Map) ETMan.getMananger().getGson().fromJson(responseText, HashMap.class);
                int code = (int) ((Double) obj.get("code")).doubleValue();
                if (code == 200) {
                    // 取到字典数据
                    Object data = obj.get("datas");
                    String dataStr = new Gson().toJson(data);
                    return new Gson().fromJson(dataStr, DictQueryWordBean.class);
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Translates free text. On code 200 the listener gets datas converted with toString; on other
     * codes or errors it gets the original text back, so every handled case yields a String.
     */
    public void getTranslationResult(final String text, String sourceLanguage, String targetLanguage, HttpModuleHandleListener dictQueryWordBeanDbListener) {
        String url = URLS.XSAPI_URL + "h=TranslateTextHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("sourceText", URLEncoder.encode(text, "utf-8")));
            params.add(new BasicNameValuePair("sourceLanguage", URLEncoder.encode(sourceLanguage, "utf-8")));
            params.add(new BasicNameValuePair("targetLanguage", URLEncoder.encode(targetLanguage, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, dictQueryWordBeanDbListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                try {
                    Map<String, Object> obj = (Map) ETMan.getMananger().getGson().fromJson(responseText, HashMap.class);
                    int code = (int) ((Double) obj.get("code")).doubleValue();
                    if (code == 200) {
                        // 取到字典数据
                        Object data = obj.get("datas");
                        return data.toString();
                    } else {
                        return text;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return text;
                }
            }
        });
    }

    /**
     * Uses the same handler and the same conversion as getDictOnSupportLanguage: a list on code
     * 200, otherwise the raw response text.
     */
    public void getTranslationSupportLanguage(HttpModuleHandleListener dictListener) {
        String url = URLS.XSAPI_URL + "h=TuanslateTextLanguageListHandler";
        handle(url, new HashMap(), dictListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                List back = new ArrayList<>();
                Map<String, Object> obj = (Map) ETMan.getMananger().getGson().fromJson(responseText, HashMap.class);
                int code = (int) ((Double) obj.get("code")).doubleValue();
                if (code != 200) {
                    return responseText;
                }
                Map<String, Object> datas = (Map) obj.get("datas");
                back = (List) datas.get("translateLanguageList");
                return back;
            }
        });
    }

    /**
     * Removes a word book on the server only. The listener gets the response text on code 200 and
     * null otherwise, and the local database is not touched.
     */
    public void deleteWordBook(int wordBookId, HttpModuleHandleListener wordBookDeleteHandleListener) {
        String url = URLS.XSAPI_URL + "h=TataWordBookHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("deleteWorkBook", "utf-8")));
            params.add(new BasicNameValuePair("wordBookId", wordBookId + ""));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, wordBookDeleteHandleListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    int code = response.getInt("code");
                    if (code != 200) {
                        return null;
                    } else {
                        return responseText;
                    }
                } catch (Exception e) {
                    return null;
                }
            }
        });
    }

    /**
     * Writes the flag read by isCustomInterstitialOn for this index.
     */
    public void markCustomInterstitialShown(int index) {
        savePref("config_custom_interstitial_" + index, true);
    }

    /**
     * Deletes one of the user's word books on the server and, after code 200, from the local
     * database. Without a logged-in user a toast is shown and the listener is never called.
     */
    public void deleteWordBookById(final String wordBookId, HttpModuleHandleListener stringDbListener) {
        final User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录");
            return;
        }
        String url = URLS.XSAPI_URL + "h=WordBookDeleteHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("openId", URLEncoder.encode(user.getOpenId(), "utf-8")));
            params.add(new BasicNameValuePair("loginType", URLEncoder.encode(user.getLoginType(), "utf-8")));
            params.add(new BasicNameValuePair("product", URLEncoder.encode(UserConfig.product, "utf-8")));
            params.add(new BasicNameValuePair("wordBookId", URLEncoder.encode(wordBookId, "utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        handle(url, params, stringDbListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    Object code_ = response.get("code");
                    if (code_ == null) {
                        return null;
                    }
                    int code = response.getInt("code");
                    if (code != 200) {
                        return null;
                    }
                    // wordBookId must be a decimal integer string, since parseInt converts it for
                    // the local delete.
                    DictQueryDbMan.getInstance().deleteWordBook(Integer.parseInt(wordBookId));
                    return responseText;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Stores today's date for this index, which isCustomInterstitialShownToday reads back.
     */
    public void markCustomInterstitialShownToday(int index) {
        String todayString = TimeUtil.getDate(System.currentTimeMillis());
        savePref("config_custom_interstitial_today_" + index, todayString);
    }

    /**
     * Checks membership in the in-memory list kept by addLaunchDate and removeLaunchDate.
     */
    public boolean isLaunchDate(String date) {
        if (this.launchDates.contains(date)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes one or more words from a word book on the server, then removes them locally using
     * the comma-separated id list. Without a user a toast is shown and the listener is never
     * called.
     */
    public void deleteWordsFromBook(final String wordBookId, final String wordIds, HttpModuleHandleListener stringDbListener) {
        // Posted before the login check, so the glossary screen is told to refresh even when the
        // method returns early.
        EventBus.getDefault().post("refreshGlossaryFragment");
        final User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录");
            return;
        }
        String url = URLS.XSAPI_URL + "h=WordBookDetailDeleteHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("openId", URLEncoder.encode(user.getOpenId(), "utf-8")));
            params.add(new BasicNameValuePair("loginType", URLEncoder.encode(user.getLoginType(), "utf-8")));
            params.add(new BasicNameValuePair("product", URLEncoder.encode(UserConfig.product, "utf-8")));
            params.add(new BasicNameValuePair("wordBookId", URLEncoder.encode(wordBookId, "utf-8")));// 生词本的id
            params.add(new BasicNameValuePair("wordId", URLEncoder.encode(wordIds, "utf-8")));// 要删除的单词id，多个用逗号
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        handle(url, params, stringDbListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                try {
                    Map<String, Object> obj = (Map) ETMan.getMananger().getGson().fromJson(responseText, HashMap.class);
                    Double code = (Double) obj.get("code");
                    if (((Double) obj.get("code")).doubleValue() != 200.0D) {
                        return null;
                    } else {
                        // "12,34" splits into [12, 34]; a blank or non-numeric piece makes
                        // Integer.valueOf throw, and the catch gives null with nothing removed
                        // locally.
                        String[] ids = wordIds.split(",");
                        List<Integer> int_ids = new ArrayList<>();
                        for (String id : ids) {
                            int_ids.add(Integer.valueOf(id));
                        }
                        // Local removal is keyed by the word ids and the user id; wordBookId is
                        // not passed here.
                        DictQueryDbMan.getInstance().deleteWordBookDetails(int_ids, user.getUserId());

                        return responseText;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Calls updateWordToWord for one word book. The listener gets the response text on code 200
     * and null otherwise, and no local data changes.
     */
    public void updateWordBookWords(int wordBookId, HttpModuleHandleListener wordBookDeleteHandleListener) {
        String url = URLS.XSAPI_URL + "h=TataWordBookHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("updateWordToWord", "utf-8")));
            params.add(new BasicNameValuePair("wordBookId", wordBookId + ""));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, wordBookDeleteHandleListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    int code = response.getInt("code");
                    if (code != 200) {
                        return null;
                    } else {
                        return responseText;
                    }
                } catch (Exception e) {
                    return null;
                }
            }
        });
    }

    /**
     * Queries the dictionary handler for a word and hands the raw response text to the listener
     * unparsed. Identity fields are added only when a user is logged in, so anonymous lookups send
     * just the word.
     */
    public void queryDict(String word, HttpModuleHandleListener httpModuleHandleWordBeanListener) {
        String url = URLS.XSAPI_URL + "h=DictHandler";
        User user = UserDataMan.getUserDataMan().getUser();
        List<NameValuePair> params = new ArrayList();

        try {
            if (user != null) {
                params.add(new BasicNameValuePair("openId", URLEncoder.encode(user.getOpenId(), "utf-8")));
                params.add(new BasicNameValuePair("loginType", URLEncoder.encode(user.getLoginType(), "utf-8")));
                params.add(new BasicNameValuePair("product", URLEncoder.encode(UserConfig.product, "utf-8")));
            }

            params.add(new BasicNameValuePair("word", URLEncoder.encode(word, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, httpModuleHandleWordBeanListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                return responseText;
            }
        });
    }

    /**
     * Renames a word book on the server for the logged-in user, sending the cover parameter as the
     * literal "cover". Only the server is updated; without a user a toast is shown and nothing is
     * sent.
     */
    public void updateWordBook(WordBook wordBook, HttpModuleHandleListener imageBeanDbListener) {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录");
            return;
        }
        String url = URLS.XSAPI_URL + "h=WordBookUpdateHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("openId", URLEncoder.encode(user.getOpenId(), "utf-8")));
            params.add(new BasicNameValuePair("loginType", URLEncoder.encode(user.getLoginType(), "utf-8")));
            params.add(new BasicNameValuePair("product", URLEncoder.encode(UserConfig.product, "utf-8")));
            params.add(new BasicNameValuePair("wordBookId", URLEncoder.encode(wordBook.getId() + "", "utf-8")));
            params.add(new BasicNameValuePair("newWordBookName", URLEncoder.encode(wordBook.getWordBookName(), "utf-8")));
            params.add(new BasicNameValuePair("cover", URLEncoder.encode("cover", "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, imageBeanDbListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    Object code_ = response.get("code");
                    if (code_ == null) {
                        return null;
                    }
                    int code = response.getInt("code");
                    if (code != 200) {
                        return null;
                    }
                    return responseText;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Looks up a word's full dictionary entry. Offline, the result saved by an earlier online
     * lookup is returned from the database, or onFail is called when there is none. Online, the
     * response is decoded, cached for the word and returned.
     */
    public void lookupDict(final String targetWord, HttpModuleHandleListener dictHandlerResultDbListener) {
        final String url = URLS.XSAPI_URL + "h=DictHandler";
        // 先判连接
        if (!AndroidUtils.isNetworkConnected(XiaoYouApplication.getInstance())) {
            // 走缓存（取过去结果）
            DictHandlerResultBean bean = DictQueryDbMan.getInstance().getDictResult(targetWord);
            // Both offline outcomes call the listener synchronously on the calling thread, with
            // targetWord as params.
            if (bean == null) {
                dictHandlerResultDbListener.onFail(targetWord, "网络连接失败");
            } else {
                dictHandlerResultDbListener.onComplete(targetWord, bean);
            }
            return;
        }
        List<NameValuePair> params = new ArrayList();
        try {
            params.add(new BasicNameValuePair("word", URLEncoder.encode(targetWord, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }
        handle(url, params, dictHandlerResultDbListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    int code = response.getInt("code");
                    if (code != 200) {
                        return null;
                    }
                    // The entry sits in datas.Dict; a missing key throws and gives null.
                    JSONObject imageBeanObj = response.getJSONObject("datas").getJSONObject("Dict");
                    DictHandlerResultBean imageBean = ETMan.getMananger().getGson().fromJson(imageBeanObj.toString(), DictHandlerResultBean.class);
                    // 完成字段解密
                    decodeItemFields(imageBean.getMeaningList());
                    decodeItemFields(imageBean.getSimpleExamplesList());
                    decodeItemFields(imageBean.getSynonymList());
                    decodeItemFields(imageBean.getWordFormList());
                    decodeItemFields(imageBean.getPhraseList());
                    decodeItemFields(imageBean.getCommonExampleList());
                    decodeItemFields(imageBean.getAntonymList());
                    decodeItemFields(imageBean.getSynonymMeaningList());
                    decodeItemFields(imageBean.getEeExplainList());
                    String json = ETMan.getMananger().getGson().toJson(imageBean);
                    // Cached under the exact targetWord string, so an offline lookup finds it only
                    // with the same spelling.
                    DictQueryDbMan.getInstance().saveDictResult(targetWord, json);
                    return imageBean;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Moves comma-separated word ids from book fwdFmId to book fwdBkId. Local word counts and
     * details change first, then the request is sent. The listener gets the response text on code
     * 200 and null otherwise.
     */
    public void moveWordsToWordBook(final String wordId, final String fwdBkId,
                                    final String fwdFmId, HttpModuleHandleListener stringDbListener) {
        EventBus.getDefault().post("refreshGlossaryFragment");
        String[] ids = wordId.split(",");
        // With "3,5,8" the target book's count rises by 3 and the source's falls by 3. These local
        // changes are made before, and independently of, the server answer, and both book ids must
        // be decimal integer strings for parseInt.
        DictQueryDbMan.getInstance().updateWordCount(Integer.parseInt(fwdBkId), ids.length);
        DictQueryDbMan.getInstance().updateWordCount(Integer.parseInt(fwdFmId), -ids.length);
        DictQueryDbMan.getInstance().moveWordBookDetails(wordId, fwdBkId, fwdFmId);
        String url = URLS.XSAPI_URL + "h=WordBookDetailUpdateHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("updateWordFromToWordBook", "utf-8")));
            params.add(new BasicNameValuePair("words", URLEncoder.encode(wordId, "utf-8")));// 要移动的单词
            params.add(new BasicNameValuePair("toWordBookId", URLEncoder.encode(fwdBkId, "utf-8")));// 转发到id
            params.add(new BasicNameValuePair("fromWordBookId", URLEncoder.encode(fwdFmId, "utf-8")));// 来源id
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, stringDbListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    int code = response.getInt("code");
                    if (code != 200) {
                        return null;
                    } else {
                        return responseText;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Reads the user's clock-in summary by parsing the whole response into ClockSimpleInfo; a
     * parse error gives null.
     */
    public void listClockInfo(String openId, HttpModuleHandleListener clockSimpleInfoDbListener) {
        String url = URLS.TATAERAAPI_URL + "h=EngListenUserClockInHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("getUserClockInfo", "utf-8")));
            params.add(new BasicNameValuePair("openId", URLEncoder.encode(openId, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, clockSimpleInfoDbListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                ClockSimpleInfo clockSimpleInfo = null;
                try {
                    clockSimpleInfo = ETMan.getMananger().getGson().fromJson(responseText, ClockSimpleInfo.class);
                } catch (Exception e) {
                }
                return clockSimpleInfo;
            }
        });
    }

    /**
     * Fetches the reading index menus and caches them through this class's saveNewDailyCache,
     * which loadNewDailyCache reads. Failures return the initial empty list without caching.
     */
    public void listDuShuDailyActicle(final HttpModuleHandleListener articleListener) {
        String url = URLS.TATAERAAPI_URL + "h=QueryDuShuIndexHandler";
        Map<String, String> params = new HashMap();
        handle(url, params, articleListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                List<TataActicleMenu> back = new ArrayList();

                try {
                    Map<String, Object> obj = (Map) ETMan.getMananger().getGson().fromJson(responseText, HashMap.class);
                    back = (List) ReflectionUtil.fillMapByReflect(TataActicleMenu.class, obj);
                    DictDataMan.this.saveNewDailyCache(back);
                } catch (Exception e) {
                }
                return back;
            }
        });
    }

    /**
     * Returns the live list, so changes a caller makes affect this instance but are not saved
     * until addLaunchDate or removeLaunchDate writes the list.
     */
    public List<String> listLaunchDate() {
        return this.launchDates;
    }

    /**
     * Reads the list stored by saveDailyCache. The JSON array is wrapped under "datas" so
     * fillMapByReflect can rebuild TataActicle objects; an empty preference gives an empty list.
     */
    public List<TataActicle> loadDailyCache() {
        String content = getPref("etata_article_daily", "");
        if (TextUtils.isEmpty(content)) {
            return new ArrayList();
        }
        List tmp = ETMan.getMananger().getGson().fromJson(content, List.class);
        Map<String, Object> data = new HashMap();
        data.put("datas", tmp);
        return ReflectionUtil.fillMapByReflect(TataActicle.class, data);
    }

    /**
     * An empty preference keeps the current list; otherwise the list is replaced by the stored
     * one.
     */
    public void loadLaunchDate() {
        String content = getPref("edushu_launch_date", "");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        this.launchDates = ETMan.getMananger().getGson().fromJson(content, List.class);
    }

    /**
     * Reads the list stored by saveNewDailyCache and rebuilds TataActicleMenu objects through the
     * same "datas" wrapping as loadDailyCache.
     */
    public List<TataActicleMenu> loadNewDailyCache() {
        String content = getPref("etata_article_newdaily", "");
        if (TextUtils.isEmpty(content)) {
            return new ArrayList();
        }
        List tmp = ETMan.getMananger().getGson().fromJson(content, List.class);
        Map<String, Object> data = new HashMap();
        data.put("datas", tmp);
        return ReflectionUtil.fillMapByReflect(TataActicleMenu.class, data);
    }

    /**
     * The default of 1 selects the second size pair in getFontSizes.
     */
    public int getFontSizeType() {
        return getPref("config_font_size_type", 1);
    }

    /**
     * Marks a word as understood or not on the server; on code 200, WordUnderstandCallback
     * schedules the matching local update. The user is captured here, when the request is built.
     */
    public void updateWordUnderstand(String wordId, int understand, HttpModuleHandleListener httpModuleHandleStringListener) {
        String url = URLS.XSAPI_URL + "h=TataWordBookHandler";
        List<NameValuePair> params = new ArrayList();
        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("updateWordToUnderstand", "utf-8")));
            params.add(new BasicNameValuePair("wordId", URLEncoder.encode(wordId, "utf-8")));
            params.add(new BasicNameValuePair("isUnderstand", URLEncoder.encode(understand + "", "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }
        User user = UserDataMan.getUserDataMan().getUser();
        handle(url, params, httpModuleHandleStringListener, new WordUnderstandCallback(this, user, wordId,
                understand));
    }

    /**
     * Reads the article saved by cacheReadArticle. An empty preference makes Gson return null, and
     * malformed JSON is caught and also gives null.
     */
    public ReadActicle loadCachedReadArticle(Long actId) {
        try {
            String content = getPref("read_article_cache_" + actId, "");
            return ETMan.getMananger().getGson().fromJson(content, ReadActicle.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Works like updateWordUnderstand, but through the word-book detail handler with a wordBookId;
     * WordUnderstandDetailCallback receives only the word id and the understand value, not the
     * book id.
     */
    public void updateWordBookWordUnderstand(String wordBookId, String wordId, int understand, HttpModuleHandleListener httpModuleHandleStringListener) {
        String url = URLS.XSAPI_URL + "h=WordBookDetailUpdateHandler";
        List<NameValuePair> params = new ArrayList();
        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("updateWordToUnderstand", "utf-8")));
            params.add(new BasicNameValuePair("wordBookId", URLEncoder.encode(wordBookId, "utf-8")));
            params.add(new BasicNameValuePair("wordId", URLEncoder.encode(wordId, "utf-8")));
            params.add(new BasicNameValuePair("isUnderstand", URLEncoder.encode(understand + "", "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }
        User user = UserDataMan.getUserDataMan().getUser();
        handle(url, params, httpModuleHandleStringListener, new WordUnderstandDetailCallback(this, user,
                wordId, understand));
    }

    /**
     * Rebuilds groups from the response cached by saveGroupInfo; returns null, not an empty list,
     * when nothing is cached or parsing fails.
     */
    public List<GroupBean> loadGroupInfo() {
        String content = getPref("group_info_data", "");
        List<GroupBean> beans = null;

        try {
            if (!TextUtils.isEmpty(content)) {
                Map<String, Object> obj = (Map) ETMan.getMananger().getGson().fromJson(content, HashMap.class);
                beans = (List) ReflectionUtil.fillMapByReflect(GroupBean.class, obj);
            }
        } catch (Exception e) {
        }
        return beans;
    }

    /**
     * False when no user is logged in; otherwise asks the database whether the word is in any of
     * that user's books.
     */
    public boolean isWordFavored(String word) {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            return false;
        }
        return DictQueryDbMan.getInstance().isWordInUserBooks(word, user.getUserId());
    }

    /**
     * Null when no last article is stored or its JSON is malformed.
     */
    public ReadActicle loadLastReadArticle() {
        String content = getPref("read_article_last", "");
        if (TextUtils.isEmpty(content)) {
            return null;
        } else {
            try {
                return ETMan.getMananger().getGson().fromJson(content, ReadActicle.class);
            } catch (JsonSyntaxException e) {
                return null;
            }
        }
    }

    /**
     * The target is 20 when none was stored.
     */
    public int getWordReviewTargetCount() {
        return getPref("word_review_target_count", 20);
    }

    /**
     * Resets the count when the stored review day differs from today, so it counts only the
     * current calendar day's reviews. If "key_review_day" holds yesterday's date, the day is
     * updated, the count is set to 0 and 0 is returned.
     */
    public int getKeyWordReviewCount() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        String today = df.format(new Date());
        String reviewDay = getPref("key_review_day", "");
        if (!reviewDay.equals(today)) {
            savePref("key_review_day", today);
            savePref("key_word_review_count", 0);
        }
        return getPref("key_word_review_count", 0);
    }

    /**
     * Removes one occurrence of the date and saves the list.
     */
    public void removeLaunchDate(String date) {
        this.launchDates.remove(date);
        savePref("edushu_launch_date", ETMan.getMananger().getGson().toJson(this.launchDates));
    }

    /**
     * Parses the per-user JSON saved by listWordBooks; an empty preference gives an empty list.
     */
    public List<WordBook> loadCachedWordBooks(long userId) {
        String content = getPref("list_tata_word_book_" + userId, "");
        if (TextUtils.isEmpty(content)) {
            return new ArrayList<>();
        }
        List<WordBook> wordBooks = (List) ETMan.getMananger().getGson().fromJson(content, new TypeToken<List<WordBook>>() {
        }.getType());
        return wordBooks;
    }

    /**
     * Overwrites the stored daily list that loadDailyCache reads.
     */
    public void saveDailyCache(List<TataActicle> rs) {
        savePref("etata_article_daily", ETMan.getMananger().getGson().toJson(rs));
    }

    /**
     * Serialises and saves the list in a task passed to ThreadHelper.run; an empty serialisation
     * is skipped. The list is read when the task runs, not when this method is called.
     */
    public void saveNewDailyCache(final List<TataActicleMenu> rs) {
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                String json = ETMan.getMananger().getGson().toJson(rs);
                if (!TextUtils.isEmpty(json)) {
                    savePref("etata_article_newdaily", json);
                }
            }
        });
    }

    /**
     * Returns the size pair for the stored type, clamping types past the end: type 1 gives
     * {"16px", "16px"}, and type 5 becomes 3 and gives {"30px", "26px"}.
     */
    public String[] getFontSizes() {
        int type = getFontSizeType();
        if (type >= fontSizeOptions.length) {
            type = fontSizeOptions.length - 1;
        }
        return fontSizeOptions[type];
    }

    /**
     * Null when no default book was saved for this product prefix and name.
     */
    public WordBook loadDefaultWordBook(String productName) {
        String json = getPref(UserConfig.product + "moren_word_book" + productName, "");
        if (json.isEmpty()) {
            return null;
        }
        return ETMan.getMananger().getGson().fromJson(json, WordBook.class);
    }

    // 读取单词音频
    public void fetchWordVoice(String word, HttpModuleHandleListener httpModuleHandleWorldVoiceDbListener) {
        // If encoding fails, the word goes into the URL unencoded.
        String encodedWord = word;
        try {
            encodedWord = URLEncoder.encode(word, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        String url = "https://dict.youdao.com/mvoice?method=getInfo&word=" + encodedWord;
        handle(url, new ArrayList(), httpModuleHandleWorldVoiceDbListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                try {
                    WorldVoiceBean worldVoiceBean = ETMan.getMananger().getGson().fromJson(responseText, WorldVoiceBean.class);
                    // Each item's "lang-zh" value is read from a second parse of the same text and
                    // set on the bean item at the same index, so both lists must be in the same
                    // order. A missing key or a shorter bean list throws and gives null.
                    JSONObject response = new JSONObject(responseText);
                    JSONArray itemsObj = response.getJSONArray("items");
                    for (int i = 0; i < itemsObj.length(); i++) {
                        JSONObject itemObj = itemsObj.getJSONObject(i);
                        String zhStr = itemObj.getString("lang-zh");
                        worldVoiceBean.getItems().get(i).setLangCh(zhStr);
                    }
                    return worldVoiceBean;
                } catch (Exception e) {
                    return null;
                }
            }
        });
    }

    /**
     * Increments a radio item's visit count on the server when online; the result is ignored.
     */
    public void increaseRadioVisitNum(String id) {
        if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            return;
        }
        String url = URLS.TATAERAAPI_URL + "h=EngRadioHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("increaseRealVisitNum", "utf-8")));
            params.add(new BasicNameValuePair("id", URLEncoder.encode(id, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object params, Object result) {
            }

            @Override
            public void onFail(Object params, String result) {
            }
        }, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                return responseText;
            }
        });
    }

    /**
     * Calls insertWordBook for the given id. The listener gets the response text on code 200 and
     * null otherwise.
     */
    public void addWordBook(int wordBookId, HttpModuleHandleListener wordBookAddHandleListener) {
        String url = URLS.XSAPI_URL + "h=TataWordBookHandler";
        List<NameValuePair> params = new ArrayList();

        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("insertWordBook", "utf-8")));
            params.add(new BasicNameValuePair("wordBookId", wordBookId + ""));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, wordBookAddHandleListener, new IHttpJsonConvert() {
            public Object convert(String responseText) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    int code = response.getInt("code");
                    if (code != 200) {
                        return null;
                    } else {
                        return responseText;
                    }
                } catch (Exception e) {
                    return null;
                }
            }
        });
    }

    /**
     * Defaults to on when setChineseSwitch has never stored the flag.
     */
    public boolean isChineseSwitchOn() {
        return getPref("radishdict_chinese_switch", true);
    }
}
