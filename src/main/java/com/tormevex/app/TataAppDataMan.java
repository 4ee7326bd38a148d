/*
 * Singleton that fetches the app list through SuperDataMan.handle and caches the raw JSON in
 * preferences under one key. The convert step parses the JSON into a map and then into TataApp
 * objects by reflection, saving the JSON only when parsing succeeds. If parsing throws, it returns
 * the cached list instead. loadTataAppCache reads the same key, so the screen can show the last
 * good list before a request finishes.
 */
package com.tormevex.app;

import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.basic.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TataAppDataMan extends SuperDataMan {

	private static TataAppDataMan listenDataMan = null;

	private TataAppDataMan() {

	}
	
	/**
	 * Lazily created on first call; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized TataAppDataMan getDataMan() {
		if (listenDataMan == null) {
			listenDataMan = new TataAppDataMan();
		}
		return listenDataMan;
	}

	public void listTataApp(HttpModuleHandleListener handler){
		HashMap params = new HashMap();
		final String apiName = "QueryTataAppHandler";
		String url = URLS.TATAERAAPI_URL + "h="+ apiName;
		handle(url, params, handler, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataApp> rows = new ArrayList<TataApp>();
				try{
					HashMap map = ETMan.getMananger().getGson().fromJson(json,
							HashMap.class);
					rows = ReflectionUtil.fillMapByReflect(TataApp.class, map);
					// Runs only after both parse steps succeed, so the cache always holds the last
					// response that could be turned into rows.
					savePref("tata_family_app", json);
				}catch(Exception ex){
					// fall back to the last saved list
					rows = loadTataAppCache();
				}

				return rows;
			}

		});
	}
	
	public List<TataApp> loadTataAppCache(){
		List<TataApp> rows = new ArrayList<TataApp>();
		String json = getPref("tata_family_app",
												"");
		// The empty default means nothing was saved yet, and an empty list is returned without
		// parsing.
		if (!TextUtils.isEmpty(json)) {
			HashMap map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
			rows = ReflectionUtil.fillMapByReflect(TataApp.class, map);
		}
		return rows;
	}
}
