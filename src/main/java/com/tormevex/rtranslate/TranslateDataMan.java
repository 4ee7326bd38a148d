/*
 * Keeps two histories in memory, translation entries and word book entries, each persisted as a
 * JSON array string in preferences. It also sends form-encoded POST requests for line translation,
 * word lookup and example sentences. getDataMan creates the single instance and loads both
 * histories from preferences. Every add or delete rewrites the whole list's JSON, so memory and
 * preferences stay in step. Each query runs a DownloadTask through AsyncTasks and reports to the
 * caller's HttpModuleHandleListener. Request-building errors are reported through onFail
 * immediately; response results and errors arrive in the task's completion callback.
 */
package com.tormevex.rtranslate;

import android.text.TextUtils;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.DownloadTask;
import com.tormevex.base.http.DownloadTask.DownloadTaskListener;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.HttpResponses;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.AsyncTasks;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.rwordbook.WordBook;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TranslateDataMan extends SuperDataMan {

	/**
	 * Created lazily by getDataMan and never replaced afterwards.
	 */
	private static TranslateDataMan dataMan;

	/**
	 * In-memory copy of the translation history preference, kept in insertion order.
	 */
	private List<Translate> translates = new ArrayList<Translate>();

	/**
	 * In-memory copy of the word book history preference, most recent first.
	 */
	private List<WordBook> wordBooks = new ArrayList<WordBook>();

	private TranslateDataMan() {
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance. Both histories are
	 * loaded before the instance is returned.
	 */
	public synchronized static TranslateDataMan getDataMan() {
		if (dataMan == null) {
			dataMan = new TranslateDataMan();
			dataMan.initTranslates();
			dataMan.initHistoryWords();
		}
		return dataMan;
	}

	/**
	 * The stored string defaults to "[]", giving an empty list on first run. Gson parses it into a
	 * list of maps, which is put under the "datas" key for ReflectionUtil to turn into WordBook
	 * objects. Clearing first means a reload never duplicates entries.
	 */
	private void initHistoryWords() {
		String word = getPref("wordbook_history", "[]");
		List<Map<String, Object>> ms = ETMan.getMananger().getGson().fromJson(word, List.class);
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("datas", ms);
		wordBooks.clear();
		wordBooks.addAll(ReflectionUtil.fillMapByReflect(WordBook.class, maps));
	}

	/**
	 * Same loading steps as the word book history, but from the translation key and into Translate
	 * objects.
	 */
	private void initTranslates() {
		String word = getPref("translate_history", "[]");
		List<Map<String, Object>> ms = ETMan.getMananger().getGson().fromJson(word, List.class);
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("datas", ms);
		translates.clear();
		translates.addAll(ReflectionUtil.fillMapByReflect(Translate.class, maps));
	}

	/**
	 * find() succeeds on any single matching character anywhere, so mixed text such as "abc中"
	 * returns true. A null argument makes Pattern.matcher throw NullPointerException.
	 */
	public static boolean isChinese(String strName) {
		String re = "[\u4e00-\u9fa5]";
		Pattern p = Pattern.compile(re);
		Matcher m = p.matcher(strName);
		if (m.find())
			return true;
		else
			return false;
	}

	/**
	 * The ^ and $ anchors make find() require the whole string to match. "co-op" returns true,
	 * while "abc1" and "" return false.
	 */
	public static boolean isEngWord(String str) {
		String re = "^[a-zA-Z\\-]+$";
		Pattern p = Pattern.compile(re);
		Matcher m = p.matcher(str);
		if (m.find())
			return true;
		else
			return false;
	}

	/**
	 * Entries with an empty word are ignored. An entry that equals an existing one is removed and
	 * re-added at the front, so the list has no duplicates and runs newest first.
	 */
	public void addHistoryWordBook(WordBook trans) {

		if (TextUtils.isEmpty(trans.getWord()))
			return;

		if (wordBooks.contains(trans)) {
			wordBooks.remove(trans);
		}
		wordBooks.add(0, trans);
		savePref("wordbook_history", ETMan.getMananger().getGson().toJson(wordBooks));
	}

	/**
	 * Entries with empty content are ignored. Unlike the word book history, entries are appended
	 * to the end with no duplicate check.
	 */
	public void addTranslate(Translate trans) {
		if (TextUtils.isEmpty(trans.getContent()))
			return;
		translates.add(trans);
		savePref("translate_history", ETMan.getMananger().getGson().toJson(translates));
	}

	/**
	 * Writes an empty array to preferences and clears memory, so a later reload stays empty.
	 */
	public void deleteAllTranslate() {
		savePref("translate_history", "[]");
		translates.clear();
	}

	public void deleteAllWordBooks() {
		savePref("wordbook_history", "[]");
		wordBooks.clear();
	}

	/**
	 * Removes only the first equal entry, then saves. If nothing matches, preferences are left
	 * untouched.
	 */
	public void deleteTranslate(Translate trans) {
		for (int i = 0; i < translates.size(); i++) {
			Translate t = translates.get(i);
			if (t.equals(trans)) {
				translates.remove(i);
				savePref("translate_history", ETMan.getMananger().getGson().toJson(translates));
				break;
			}
		}
	}

	/**
	 * Returns true until setTranslateUsed stores "used". Any stored value other than "notused"
	 * counts as used.
	 */
	public boolean isFirstUseTranslate() {
		return "notused".equals(getPref("translate_config_first_use", "notused"));
	}

	/**
	 * Returns the live list itself, so callers see later changes and can change it without
	 * persisting those changes.
	 */
	public List<Translate> listTranslate() {
		return translates;
	}

	public List<WordBook> listWordbooks() {
		return wordBooks;
	}

	/**
	 * Posts the text as "q" with type AUTO. The response's fanyi.trans string becomes the meaning
	 * of a WordQuery, and the listener gets the original line as the requester. Both the line and
	 * the meaning are URL-decoded, falling back to the raw value if decoding fails, so a decode
	 * problem never fails the request. A null response, or JSON without fanyi.trans, goes to
	 * onFail.
	 */
	public void queryLine(final String line, final HttpModuleHandleListener httpModuleHandleListener) {
		List<NameValuePair> tpars = new ArrayList<NameValuePair>();
		tpars.add(new BasicNameValuePair("q", line));
		tpars.add(new BasicNameValuePair("type", "AUTO"));
		try {
			HttpPost httpPost = new HttpPost("http://fanyi.youdao.com/appapi/translate?from=voice&doctype=json&model=MI_NOTE_LTE&mid=4.4.4&vendor=xiaomi&screen=1080x1920&version=2.3.0&keyfrom=fanyi.2.3.0.android");
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			httpPost.setEntity(new UrlEncodedFormEntity(tpars, "utf-8"));

			AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTaskListener() {

				@Override
				public void onComplete(String url, DownloadResponse data) {
					if (data == null) {
						httpModuleHandleListener.onFail(url, "data is null");
					}
					else {
						try {
							JSONObject jo = HttpResponses.asJsonObject(data);
							String trans = jo.getJSONObject("fanyi").getString("trans");

							WordQuery wordQuery = new WordQuery();
							try {
								wordQuery.setWord(URLDecoder.decode(line, "utf-8"));
							}
							catch (Exception e) {
								wordQuery.setWord(line);
							}
							try {

								wordQuery.setMean(URLDecoder.decode(trans, "utf-8"));
							}
							catch (Exception e) {
								wordQuery.setMean(trans);
							}
							httpModuleHandleListener.onComplete(line, wordQuery);

						}
						catch (Exception e) {
							httpModuleHandleListener.onFail(url, "parse fanyi is null");
						}
					}
				}
			}), httpPost);

		}
		catch (Exception e) {
			httpModuleHandleListener.onFail("http://fanyi.youdao.com/appapi/translate?from=voice&doctype=json&model=MI_NOTE_LTE&mid=4.4.4&vendor=xiaomi&screen=1080x1920&version=2.3.0&keyfrom=fanyi.2.3.0.android", e.getMessage());
		}
	}

	/**
	 * Posts q, pos and type=1. The response is parsed by ProcotolParseUtil.parseWordQuery and
	 * handed over inside a map under the "wordResult" key. Nothing here catches parse errors, so
	 * their handling depends on that parser.
	 */
	public void queryWord(final String word, final HttpModuleHandleListener httpModuleHandleListener) {
		List<NameValuePair> tpars = new ArrayList<NameValuePair>();
		tpars.add(new BasicNameValuePair("q", word));
		tpars.add(new BasicNameValuePair("pos", "yidu"));
		tpars.add(new BasicNameValuePair("type", "1"));
		try {
			HttpPost httpPost = new HttpPost("http://dict.youdao.com/jsonresult");
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			httpPost.setEntity(new UrlEncodedFormEntity(tpars, "utf-8"));

			AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTaskListener() {

				@Override
				public void onComplete(String url, DownloadResponse data) {
					if (data == null) {
						httpModuleHandleListener.onFail(url, "data is null");
					}
					else {
						Map<String, Object> maps = new HashMap<String, Object>();
						maps.put("wordResult", ProcotolParseUtil.parseWordQuery(data, word));
						httpModuleHandleListener.onComplete(word, maps);
					}
				}
			}), httpPost);

		}
		catch (Exception e) {
			httpModuleHandleListener.onFail("http://dict.youdao.com/jsonresult", e.getMessage());
		}
	}

	/**
	 * 例句
	 * 
	 * @param word
	 * @param httpModuleHandleListener
	 */
	public void queryWordDemo(final String word, final HttpModuleHandleListener httpModuleHandleListener) {
		// Each object in the response's "sentences" array becomes a TranslateWord of its orgSent
		// and tranSent. A single missing field fails the whole result through onFail. An empty
		// array delivers an empty list.
		List<NameValuePair> tpars = new ArrayList<NameValuePair>();
		tpars.add(new BasicNameValuePair("q", word));
		tpars.add(new BasicNameValuePair("type", "AUTO"));
		try {
			HttpPost httpPost = new HttpPost("http://fanyi.youdao.com/appapi/tran?doctype=json&model=MI_NOTE_LTE&mid=4.4.4&vendor=xiaomi&screen=1080x1920&version=2.3.0&keyfrom=fanyi.2.3.0.android");
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			httpPost.setEntity(new UrlEncodedFormEntity(tpars, "utf-8"));

			AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTaskListener() {

				@Override
				public void onComplete(String url, DownloadResponse data) {
					if (data == null) {
						httpModuleHandleListener.onFail(url, "data is null");
					}
					else {
						try {
							JSONObject jo = HttpResponses.asJsonObject(data);
							JSONArray jsonArray = jo.getJSONArray("sentences");
							List<TranslateWord> words = new ArrayList<TranslateWord>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								String orgSent = jsonObject.getString("orgSent");
								String tranSent = jsonObject.getString("tranSent");
								words.add(new TranslateWord(orgSent, tranSent));
							}
							httpModuleHandleListener.onComplete(word, words);
						}
						catch (Exception e) {
							httpModuleHandleListener.onFail(url, "parse fanyi is null");
						}
					}
				}
			}), httpPost);

		}
		catch (Exception e) {
			httpModuleHandleListener.onFail("http://fanyi.youdao.com/appapi/tran?doctype=json&model=MI_NOTE_LTE&mid=4.4.4&vendor=xiaomi&screen=1080x1920&version=2.3.0&keyfrom=fanyi.2.3.0.android", e.getMessage());
		}
	}

	/**
	 * After this, isFirstUseTranslate returns false.
	 */
	public void setTranslateUsed() {
		savePref("translate_config_first_use", "used");
	}

	/**
	 * 上报翻译记录
	 * 
	 * @param word
	 * @param result
	 * @param speakUrl
	 * @param sentences
	 */
	public void updateTranslate(String word, String result, String speakUrl, String sentences) {

		// Does nothing while offline. Each value is URL-encoded here. If encoding throws, for
		// example on a null argument, the remaining pairs are not added but the request is still
		// sent with the pairs added before it.
		if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
			return;
		}

		List<NameValuePair> nps = new ArrayList<NameValuePair>();
		try {
			nps.add(new BasicNameValuePair("result", URLEncoder.encode(result, "utf-8")));
			nps.add(new BasicNameValuePair("content", URLEncoder.encode(word, "utf-8")));
			nps.add(new BasicNameValuePair("speakUrl", URLEncoder.encode(speakUrl, "utf-8")));
			nps.add(new BasicNameValuePair("translate", URLEncoder.encode(sentences, "utf-8")));
		}
		catch (Exception e) {
		}

		// The listener callbacks are empty and the converter ignores the response and returns
		// "ok", so the caller never learns whether the upload worked.
		handle(URLS.TATAERAAPI_URL + "h=UpdateTranslateHandler", nps, new HttpModuleHandleListener() {

			@Override
			public void onComplete(Object requester, Object result) {
			}

			@Override
			public void onFail(Object requester, String error) {

			}
		}, new IHttpJsonConvert() {

			@Override
			public Object convert(String url) {
				return "ok";
			}
		});
	}

}
