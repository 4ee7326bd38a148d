/*
 * Fetches lists of articles, article menus and tips from one remote API and keeps the latest
 * results in string preferences, so screens can show them again without a network call. Each list
 * method builds a query URL from URLS.TATAERAAPI_URL and a handler name, then calls the inherited
 * handle with a converter. That converter parses the response with the shared Gson, builds typed
 * objects through ReflectionUtil.fillMapByReflect and, in most methods, writes a cache entry. The
 * load methods and getDailyLines read those entries back into the same types and return an empty
 * collection when nothing is stored. Several fetch methods write the same cache key, so whichever
 * response converts last wins, and the one instance is reached through getDataMan.
 */
package com.tormevex.ebase.basic;

import android.text.TextUtils;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.data.TataActicleMenu;
import com.tormevex.ebase.data.TataTip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no per-request state of its own; all persistence goes through the inherited getPref and
 * savePref, so every cache here is a string stored under one of the literal keys below.
 */
public class TataDataMan extends SuperDataMan {
	/**
	 * Created lazily on first use; only getDataMan assigns it.
	 */
	private static TataDataMan listenDataMan;

	/**
	 * Private, so getDataMan is the only way to get an instance.
	 */
	private TataDataMan() {
	}

	/**
	 * Synchronized so that two threads calling at the same moment cannot both see null and build
	 * separate instances.
	 */
	public static synchronized TataDataMan getDataMan() {
		if (listenDataMan == null) {
			listenDataMan = new TataDataMan();
		}

		return listenDataMan;
	}

	/**
	 * Returns the list last stored by saveDailyLines. Both listDailyLines and listPeiyinActicles
	 * call that method, so this holds whichever of their responses converted most recently. A
	 * malformed stored string is not caught here, and the Gson parse error reaches the caller.
	 */
	public List<TataActicle> getDailyLines() {
		String dataStr = getPref("etata_article_dailyline", "");
		if (TextUtils.isEmpty(dataStr)) {
			return new ArrayList<TataActicle>();
		}

		// The stored JSON is a bare array, so it is parsed as a generic List and then wrapped
		// under "datas". That is the key listTopListen moves its tops list into before converting,
		// so fillMapByReflect gets the list where it reads it.
		List<Map<String, String>> data = ETMan
				.getMananger().getGson().fromJson(dataStr, List.class);
		Map<String, Object> datasMap = new HashMap<String, Object>();
		datasMap.put("datas", data);
		return ReflectionUtil.fillMapByReflect(TataActicle.class, datasMap);
	}

	/**
	 * Tells whether the gold-coin tip should still show. With nothing stored, the default "true"
	 * applies; saveGoldTips changes it to "false"; any stored value other than exactly "true" also
	 * counts as false.
	 */
	public boolean isGoldTip() {
		String hasShow = getPref("config_goldcoinstip_v1.3.4", "true");
		return "true".equals(hasShow);
	}

	/**
	 * Follows the same rule as isGoldTip, against the separate key that saveSilverTips writes.
	 */
	public boolean isSilverTip() {
		String hasShow = getPref("config_silvercoinstip_v1.3.4", "true");
		return "true".equals(hasShow);
	}

	/**
	 * Fetches a menu list with type=cet4 fixed in the query string; the parameter map given to
	 * handle stays empty, so every parameter travels in the URL.
	 */
	public void listCetDailyIndex(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryCetIndexHandler&type=cet4";
		Map<String, String> datas = new HashMap<String, String>();

		// The converter turns the raw response text into the object this request produces; the
		// list methods below differ mainly in handler name, target type and cache key.
		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicleMenu> acticles = new ArrayList<>();
				try {
					// Any parse or conversion exception is swallowed, so a bad response yields the
					// empty list created above and leaves the cache unchanged. If only the save
					// throws, the converted list is still returned.
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicleMenu.class,
							map);

					// Writes the shared "etata_article_newdaily" entry, which seven other index
					// fetches also overwrite.
					saveNewDailyCache(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Fetches one category's lines by code and caches them per code. For example, code "abc" gives
	 * a URL ending "&code=abc" and the entry "etata_article_daily_abc", which
	 * loadDailyCacheByCategory reads.
	 */
	public void listCommentDailyLine(final String code, final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryCommentDailyLineHandler&code=" + code;
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);

					// Shares its per-code key space with listKouyuIndexByCategory and
					// listXgnyyIndexByCategory, so using one code in two of them overwrites a
					// single entry.
					saveDailyCacheByCategory(code, acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Converts the response to article objects and overwrites the single "etata_article_daily"
	 * entry that loadDailyCache reads.
	 */
	public void listDailyActicle(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryTataDailyActicleHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);

					// Six fetch methods write this same key, so loadDailyCache returns whichever
					// of them converted last.
					saveDailyCache(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Although it takes a category code, the result goes to the shared daily entry rather than a
	 * per-code one, so loadDailyCacheByCategory never sees it.
	 */
	public void listDailyActicleByCategory(String code, final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryTataNewHistoryCategoryIndexHandler&code=" + code;
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);

					saveDailyCache(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Its result feeds getDailyLines through saveDailyLines.
	 */
	public void listDailyLines(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryDailyLineHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);

					saveDailyLines(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Same flow as listDailyActicleByCategory against a different handler; the code shapes only
	 * the URL, not the cache key.
	 */
	public void listDuShuActicleByCategory(String code, final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryDuShuHistoryCategoryIndexHandler&code=" + code;
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);

					saveDailyCache(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * A menu-level fetch whose result goes to the shared newdaily entry.
	 */
	public void listDuShuDailyActicle(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryDuShuIndexHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicleMenu.class,
							map);

					saveNewDailyCache(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Returns the converted list straight from inside the try and caches nothing; the empty list
	 * below is reached only when parsing or conversion throws.
	 */
	public void listDuokanMeiwen(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryDuokanMeiwenListHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					return ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Same uncached flow as listDuokanMeiwen, against the tip-list handler.
	 */
	public void listDuokanMeiwenTip(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryDuokanMeiwenTipListHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					return ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * A menu fetch that also writes the shared newdaily entry, replacing whatever another index
	 * fetch stored there.
	 */
	public void listDuotingDailyActicle(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryDuotingNewIndexHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicleMenu.class,
							map);

					saveNewDailyCache(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * The code only selects the server-side category; the result overwrites the shared daily
	 * entry.
	 */
	public void listDuotingDailyActicleByCategory(String code, final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryDuotingNewHistoryCategoryIndexHandler&code=" + code;
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);

					saveDailyCache(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Uncached; a conversion failure yields an empty list.
	 */
	public void listETingNovelDailyIndex(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryETingNovelDailyIndexHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					return ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Fixes type=gaokao in the query and writes the shared newdaily entry.
	 */
	public void listGaokaoDailyIndex(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryGaokaoIndexHandler&type=gaokao";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicleMenu.class,
							map);

					saveNewDailyCache(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * A menu fetch for the handler named in the URL, cached in the shared newdaily entry as well.
	 */
	public void listJingxuanIndex(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryVideoJingXuanIndexHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicleMenu.class,
							map);

					saveNewDailyCache(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * The only fetch whose result loadKouyuCourseIndex can return, since only this converter calls
	 * saveKouyuCourseIndexCache.
	 */
	public void listKouyuCourseIndex(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryKouyuCourseIndexHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicleMenu.class,
							map);

					saveKouyuCourseIndexCache(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Cached per code under the "etata_article_daily_" prefix, the key space it shares with
	 * listCommentDailyLine and listXgnyyIndexByCategory.
	 */
	public void listKouyuIndexByCategory(final String code, final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryKouyuByCategoryHandler&code=" + code;
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);

					saveDailyCacheByCategory(code, acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Writes the shared newdaily entry, so loadNewDailyCache may return this result or another
	 * index fetch's.
	 */
	public void listNewDailyActicle(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryTataIndexHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicleMenu.class,
							map);

					saveNewDailyCache(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Same menu conversion and shared newdaily entry as listNewDailyActicle, against a different
	 * handler.
	 */
	public void listNewTodayActicle(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryTataNewIndexHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicleMenu.class,
							map);

					saveNewDailyCache(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Converts the response to articles but stores them under the daily-line key, so after it runs
	 * getDailyLines returns these instead of listDailyLines' result.
	 */
	public void listPeiyinActicles(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryPeiyinListHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);

					saveDailyLines(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Caches under "tata_article_menu_" plus the id; for example, id 42 gives
	 * "tata_article_menu_42". listTataActicleByMenuCode writes the same key space with its code,
	 * so loadCacheByMenu can return either one's result.
	 */
	public void listTataActicleById(final String id, final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL
				+ "h=QueryTataMenuByIdHandler&id=" + id;
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);

					saveCacheByMenu(id, acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Stores its result keyed by the category code through saveCacheByMenu, in the same key space
	 * that listTataActicleById uses for ids.
	 */
	public void listTataActicleByMenuCode(final String code, final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL
				+ "h=QueryTataActicleByCategoryHandler&code=" + code;
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);

					saveCacheByMenu(code, acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Stores the raw response text rather than re-serialised objects, and only after conversion
	 * succeeded; loadTataTipCache repeats the same HashMap parse and conversion on it.
	 */
	public void listTataTip(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryTataTipHandler";
		Map<String, String> datas = new HashMap<String, String>();
		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataTip> tips = new ArrayList<TataTip>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					tips = ReflectionUtil.fillMapByReflect(TataTip.class, map);
					savePref("tata_discovery_tips", text);
				} catch (Exception e) {
				}

				return tips;
			}
		});
	}

	/**
	 * The code only shapes the URL; the converted articles overwrite the shared daily entry.
	 */
	public void listTingShuByCategory(String code, final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryTingShuByCategoryIndexHandler&code=" + code;
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);

					saveDailyCache(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Another writer of the shared daily entry.
	 */
	public void listTingShuIndex(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryTingShuIndexHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);

					saveDailyCache(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Caches per tab code. For example, tabCode "topindex" yields the entry
	 * "etata_article_newdaily_topindex", which loadNewDailyCache(String) reads.
	 */
	public void listTingshuIndexByTab(final String tabCode, final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryTingShuNewIndexHandler&code=" + tabCode;
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicleMenu.class,
							map);

					saveNewDailyCache(tabCode, acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * A shortcut for the "topindex" tab, so its cache is read with loadNewDailyCache("topindex"),
	 * not the no-argument loadNewDailyCache.
	 */
	public void listTingshuNewIndex(final HttpModuleHandleListener listener) {
		listTingshuIndexByTab("topindex", listener);
	}

	/**
	 * Produces a map instead of a list. "hots" holds the list converted from the response as
	 * parsed; "tops" holds the list converted after the response's "tops" value is moved under
	 * "datas".
	 */
	public void listTopListen(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryTopListenHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				Map<String, List<TataActicle>> acticles = new HashMap<String, List<TataActicle>>();
				try {
					List<TataActicle> likes = new ArrayList<TataActicle>();

					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					likes = ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);

					// Replaces "datas" in the parsed map so the next conversion reads the tops
					// array. The hots conversion must run before this line, or its list would be
					// replaced. If the response has no "tops" entry, "datas" becomes null.
					map.put("datas", map.get("tops"));
					ReflectionUtil.fillMapByReflect(TataActicle.class, map);
					List<TataActicle> tops = ReflectionUtil.fillMapByReflect(
							TataActicle.class, map);

					acticles.put("hots", likes);
					acticles.put("tops", tops);

					// Saves the raw text so that loadListenTopCache can repeat exactly these two
					// conversions.
					saveListenTopCache(text);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Uncached; only a parse or conversion failure reaches the empty list below.
	 */
	public void listVideoActicleByCategory(String code, final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryVideoHistoryCategoryIndexHandler&code=" + code;
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					return ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * The only writer of the entry that loadXgnyyCourseIndex reads.
	 */
	public void listXgnyyCourseIndex(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryXgnyyCourseIndexHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicleMenu.class,
							map);

					saveXgnyyCourseIndexCache(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * A menu fetch that writes the shared newdaily entry.
	 */
	public void listXgnyyIndex(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryXgnyyIndexHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicleMenu.class,
							map);

					saveNewDailyCache(acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Cached per code in the same "etata_article_daily_" key space as the other by-category line
	 * fetches.
	 */
	public void listXgnyyIndexByCategory(final String code, final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryXgnyyByCategoryHandler&code=" + code;
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);

					saveDailyCacheByCategory(code, acticles);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Repeats listTopListen's two-pass conversion for its own handler and writes the same
	 * listentop entry, so loadListenTopCache returns whichever of the two fetches converted last.
	 */
	public void listXiaoxueTop(final HttpModuleHandleListener listener) {
		String url = URLS.TATAERAAPI_URL + "h=QueryXiaoxueTopHandler";
		Map<String, String> datas = new HashMap<String, String>();

		handle(url, datas, listener, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				Map<String, List<TataActicle>> acticles = new HashMap<String, List<TataActicle>>();
				try {
					List<TataActicle> likes = new ArrayList<TataActicle>();

					Map<String, Object> map = ETMan.getMananger()
							.getGson().fromJson(text, HashMap.class);
					likes = ReflectionUtil.fillMapByReflect(TataActicle.class,
							map);

					map.put("datas", map.get("tops"));
					ReflectionUtil.fillMapByReflect(TataActicle.class, map);
					List<TataActicle> tops = ReflectionUtil.fillMapByReflect(
							TataActicle.class, map);

					acticles.put("hots", likes);
					acticles.put("tops", tops);

					saveListenTopCache(text);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

	/**
	 * Reads what saveCacheByMenu stored for this id or code, and returns an empty list when
	 * nothing is stored.
	 */
	public List<TataActicle> loadCacheByMenu(String menuId) {
		String dataStr = getPref("tata_article_menu_" + menuId, "");
		if (TextUtils.isEmpty(dataStr)) {
			return new ArrayList<TataActicle>();
		}

		List<Map<String, String>> data = ETMan.getMananger()
				.getGson().fromJson(dataStr, List.class);
		Map<String, Object> datasMap = new HashMap<String, Object>();
		datasMap.put("datas", data);
		return ReflectionUtil.fillMapByReflect(TataActicle.class, datasMap);
	}

	/**
	 * Reads the shared daily entry written by six fetch methods.
	 */
	public List<TataActicle> loadDailyCache() {
		String dataStr = getPref("etata_article_daily", "");
		if (TextUtils.isEmpty(dataStr)) {
			return new ArrayList<TataActicle>();
		}

		List<Map<String, String>> data = ETMan.getMananger()
				.getGson().fromJson(dataStr, List.class);
		Map<String, Object> datasMap = new HashMap<String, Object>();
		datasMap.put("datas", data);
		return ReflectionUtil.fillMapByReflect(TataActicle.class, datasMap);
	}

	/**
	 * Reads the per-code entry. The code must match the one given to the by-category fetch that
	 * saved it, or the result is an empty list.
	 */
	public List<TataActicle> loadDailyCacheByCategory(String code) {
		String dataStr = getPref("etata_article_daily_" + code, "");
		if (TextUtils.isEmpty(dataStr)) {
			return new ArrayList<TataActicle>();
		}

		List<Map<String, String>> data = ETMan.getMananger()
				.getGson().fromJson(dataStr, List.class);
		Map<String, Object> datasMap = new HashMap<String, Object>();
		datasMap.put("datas", data);
		return ReflectionUtil.fillMapByReflect(TataActicle.class, datasMap);
	}

	/**
	 * Returns menus stored by listKouyuCourseIndex, using the same "datas" wrapping as the other
	 * list caches.
	 */
	public List<TataActicleMenu> loadKouyuCourseIndex() {
		String dataStr = getPref("etata_article_kouyu_course_index", "");
		if (TextUtils.isEmpty(dataStr)) {
			return new ArrayList<TataActicleMenu>();
		}

		List<Map<String, String>> data = ETMan.getMananger()
				.getGson().fromJson(dataStr, List.class);
		Map<String, Object> datasMap = new HashMap<String, Object>();
		datasMap.put("datas", data);
		return ReflectionUtil.fillMapByReflect(TataActicleMenu.class, datasMap);
	}

	/**
	 * Unlike the other loaders, it catches parse and conversion errors here. Both keys are added
	 * only after both conversions succeed, so a failure yields an empty map, never one with just
	 * one of the two keys.
	 */
	public Map<String, Object> loadListenTopCache() {
		String dataStr = getPref("etata_article_listentop", "");
		if (TextUtils.isEmpty(dataStr)) {
			return new HashMap<String, Object>();
		}

		Map<String, Object> acticles = new HashMap<String, Object>();
		try {
			List<TataActicle> likes = new ArrayList<TataActicle>();

			Map<String, Object> map = ETMan.getMananger()
					.getGson().fromJson(dataStr, HashMap.class);
			likes = ReflectionUtil.fillMapByReflect(TataActicle.class,
					map);

			map.put("datas", map.get("tops"));
			ReflectionUtil.fillMapByReflect(TataActicle.class, map);
			List<TataActicle> tops = ReflectionUtil.fillMapByReflect(
					TataActicle.class, map);

			acticles.put("hots", likes);
			acticles.put("tops", tops);
		} catch (Exception e) {
		}

		return acticles;
	}

	/**
	 * Reads the per-tab entry written by saveNewDailyCache(String, List), which is a different key
	 * from the no-argument loadNewDailyCache.
	 */
	public List<TataActicleMenu> loadNewDailyCache(String code) {
		String dataStr = getPref("etata_article_newdaily_" + code, "");
		if (TextUtils.isEmpty(dataStr)) {
			return new ArrayList<TataActicleMenu>();
		}

		List<Map<String, String>> data = ETMan.getMananger()
				.getGson().fromJson(dataStr, List.class);
		Map<String, Object> datasMap = new HashMap<String, Object>();
		datasMap.put("datas", data);
		return ReflectionUtil.fillMapByReflect(TataActicleMenu.class, datasMap);
	}

	/**
	 * The stored text is a whole response object, so it is parsed as a map and converted directly,
	 * without the "datas" wrapping the list caches need.
	 */
	public List<TataTip> loadTataTipCache() {
		String jsonStr = getPref("tata_discovery_tips", "");
		if (!TextUtils.isEmpty(jsonStr)) {
			Map<String, Object> map = ETMan.getMananger()
					.getGson().fromJson(jsonStr, HashMap.class);
			List<TataTip> tips = ReflectionUtil.fillMapByReflect(TataTip.class,
					map);
			return tips;
		} else {
			return new ArrayList<TataTip>();
		}
	}

	/**
	 * Reads what listXgnyyCourseIndex saved; with nothing stored, the result is an empty list.
	 */
	public List<TataActicleMenu> loadXgnyyCourseIndex() {
		String dataStr = getPref("etata_article_xgnyy_course_index", "");
		if (TextUtils.isEmpty(dataStr)) {
			return new ArrayList<TataActicleMenu>();
		}

		List<Map<String, String>> data = ETMan.getMananger()
				.getGson().fromJson(dataStr, List.class);
		Map<String, Object> datasMap = new HashMap<String, Object>();
		datasMap.put("datas", data);
		return ReflectionUtil.fillMapByReflect(TataActicleMenu.class, datasMap);
	}

	/**
	 * Serialises the list to a JSON array and writes it in place; the load methods expect this
	 * bare-array form.
	 */
	public void saveCacheByMenu(String menuId, List<TataActicle> acticles) {
		String json = ETMan.getMananger().getGson().toJson(acticles);
		savePref("tata_article_menu_" + menuId, json);
	}

	/**
	 * Synchronous write of the shared daily entry that loadDailyCache reads.
	 */
	public void saveDailyCache(List<TataActicle> acticles) {
		String json = ETMan.getMananger().getGson().toJson(acticles);
		savePref("etata_article_daily", json);
	}

	/**
	 * The per-code counterpart of saveDailyCache; the key is the prefix with the code appended.
	 */
	public void saveDailyCacheByCategory(String code, List<TataActicle> acticles) {
		String json = ETMan.getMananger().getGson().toJson(acticles);
		savePref("etata_article_daily_" + code, json);
	}

	/**
	 * The entry that getDailyLines reads.
	 */
	public void saveDailyLines(List<TataActicle> acticles) {
		String json = ETMan.getMananger().getGson().toJson(acticles);
		savePref("etata_article_dailyline", json);
	}

	/**
	 * After this, isGoldTip returns false until the entry changes again.
	 */
	public void saveGoldTips() {
		savePref("config_goldcoinstip_v1.3.4", "false");
	}

	/**
	 * Written in place from listKouyuCourseIndex's converter.
	 */
	public void saveKouyuCourseIndexCache(List<TataActicleMenu> acticles) {
		String json = ETMan.getMananger().getGson().toJson(acticles);
		savePref("etata_article_kouyu_course_index", json);
	}

	/**
	 * The write happens inside the callback given to ThreadHelper.run, so it need not be finished
	 * when this method returns. The text is stored unchanged.
	 */
	public void saveListenTopCache(final String json) {
		ThreadHelper.run(new ThreadHelper.BackThreadListener() {

			@Override
			public void background() {
				savePref("etata_article_listentop", json);
			}
		});
	}

	/**
	 * Serialisation and write both happen in the ThreadHelper callback, keyed by code. The
	 * callback serialises the list object it captured at the moment it runs, so changes made to
	 * that list in between are included.
	 */
	public void saveNewDailyCache(final String code, final List<TataActicleMenu> las) {
		ThreadHelper.run(new ThreadHelper.BackThreadListener() {

			@Override
			public void background() {
				String json = ETMan.getMananger().getGson().toJson(las);
				savePref("etata_article_newdaily_" + code, json);
			}
		});
	}

	/**
	 * After this, isSilverTip returns false.
	 */
	public void saveSilverTips() {
		savePref("config_silvercoinstip_v1.3.4", "false");
	}

	/**
	 * A synchronous write, unlike the background saves of the newdaily and listentop entries.
	 */
	public void saveXgnyyCourseIndexCache(List<TataActicleMenu> acticles) {
		String json = ETMan.getMananger().getGson().toJson(acticles);
		savePref("etata_article_xgnyy_course_index", json);
	}

	/**
	 * Sends a stat request for an id and type and ignores the outcome. It returns at once when the
	 * device reports no network; otherwise the listener callbacks and the converter all discard
	 * the result.
	 */
	public void transferStat(String id, String type) {
		if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
			return;
		}

		String url = URLS.TATAERAAPI_URL + "h=StatHandler&type=" + type + "&id="
				+ id;
		// Passes a List of parameters instead of a Map, so this call goes through a different
		// inherited handle overload from the fetch methods.
		List<String> datas = new ArrayList<String>();

		handle(url, datas, new HttpModuleHandleListener() {

			@Override
			public void onComplete(Object model, Object extra) {
			}

			@Override
			public void onFail(Object model, String errString) {
			}
		}, new IHttpJsonConvert() {

			@Override
			public Object convert(String text) {
				// Returns an empty map whatever the response text is; the text is never parsed.
				return new HashMap<String, String>();
			}
		});
	}

	/**
	 * Background write of the shared newdaily entry used by eight index fetches. If the serialised
	 * result is empty, the previous entry stays in place.
	 */
	public void saveNewDailyCache(final List<TataActicleMenu> las) {
		ThreadHelper.run(new ThreadHelper.BackThreadListener() {

			@Override
			public void background() {
				String json = ETMan.getMananger().getGson().toJson(las);
				if (!TextUtils.isEmpty(json)) {
					savePref("etata_article_newdaily", json);
				}
			}
		});
	}

	/**
	 * Reads the shared entry written by saveNewDailyCache(List); the per-tab variant above uses
	 * code-suffixed keys instead.
	 */
	public List<TataActicleMenu> loadNewDailyCache() {
		String json = getPref("etata_article_newdaily", "");
		if (TextUtils.isEmpty(json)) {
			return new ArrayList<TataActicleMenu>();
		}

		List<Map<String, String>> data = ETMan.getMananger()
				.getGson().fromJson(json, List.class);
		Map<String, Object> datasMap = new HashMap<String, Object>();
		datasMap.put("datas", data);
		return ReflectionUtil.fillMapByReflect(TataActicleMenu.class, datasMap);
	}
}
