/*
 * Turns a download response into JSON-derived data: a raw JSONObject, a flat string map, or a
 * WordQuery built from a word-lookup reply. All three parse through HttpResponses.asJsonObject.
 */
package com.tormevex.rtranslate;

import android.text.TextUtils;

import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.HttpResponses;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcotolParseUtil {

	public static JSONObject parse(DownloadResponse response) {
        return HttpResponses.asJsonObject(response);
	}

	/**
	 * Top-level values are converted with String.valueOf, so nested objects become their JSON
	 * text. A null response gives an empty map, and a JSONException keeps the entries read so far.
	 */
	public static Map<String, String> parseMap(DownloadResponse response) {
		JSONObject jsonObject = HttpResponses.asJsonObject(response);
		Map<String, String> res = new HashMap<String, String>();

		if (jsonObject!=null) {
			try {
				Iterator<String> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String name = keys.next();
					res.put(name, String.valueOf(jsonObject.get(name)));
				}
			} catch (JSONException e) {
			}
		}

		return res;
	}

	/**
	 * Any exception, including a null JSON object, returns null. A basic array is joined with a
	 * semicolon and newline after each item, otherwise a fixed placeholder is used; phonetics are
	 * read only when lname is present.
	 */
	public static WordQuery parseWordQuery(DownloadResponse response, String word) {
		try {
            JSONObject jsonObject = HttpResponses.asJsonObject(response);
			WordQuery query = new WordQuery();
			
			if (!jsonObject.isNull("basic")) {
				JSONArray means = jsonObject.getJSONArray("basic");
                StringBuilder meanAll = new StringBuilder("");
				for(int i=0;i<means.length();i++) {
	                meanAll.append(means.getString(i));
	                meanAll.append(";\n");
				}
				query.setMean(meanAll.toString());
			} else
				query.setMean("暂无");

			query.setWord(word);
			if (!jsonObject.isNull("lname")) {
				// 音标
				String usSpell = "";
				if (!jsonObject.isNull("sm")) {
					String sm = String.valueOf(jsonObject.get("sm"));
					if (!TextUtils.isEmpty(sm)) {
						usSpell = "美[" + sm + "]";
						query.setUsSpell(usSpell);
					}
				}
				// A non-empty ussm overrides sm; an empty one falls back to the value built from
				// sm, or to an empty string.
				if (!jsonObject.isNull("ussm")) {
					String sm = String.valueOf(jsonObject.get("ussm"));
					query.setUsSpell(!TextUtils.isEmpty(sm) ? "美[" + sm + "]" : usSpell);
				}
				if (!jsonObject.isNull("uksm")) {
					query.setSpell("英[" + jsonObject.get("uksm") + "]");
				}
			}
			return query;
		} catch (Exception e) {
		}
		return null;
	}

}
