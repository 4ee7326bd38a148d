/*
 * Sends one user-behaviour event to three sinks in turn: a StatGraph page stat, a StatDataMan app
 * log and a MobclickAgent event. Every overload prefixes op_code with UserConfig.product. Each
 * overload builds a common parameter map from the stored login user, SuperDataMan's request fields
 * and SwUrlGenerator's key values. A null context returns before anything is sent.
 */
package com.tormevex.base.util;

import android.content.Context;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.MyHashMap;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.StatDataMan;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.SwUrlGenerator;
import com.tormevex.stat.graph.StatGraph;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class BehaviourLogUtils {
    /**
     * One static map is shared by all callers and threads; getValueMap clears it on every call, so
     * its contents last only until the next call.
     */
    private static MyHashMap<String, String> valueMap = new MyHashMap<>();

    public static HashMap<String, Object> getHashMap(Context context) {
        HashMap<String, Object> paramsMap = new HashMap();
        // Filled in layers: the stored user from the "login_user_v2" preference (default ""), then
        // SuperDataMan's fields, then SwUrlGenerator's values; a later layer overwrites an earlier
        // one with the same key.
        paramsMap.put("login_user", SuperDataMan.getPref("login_user_v2", ""));
        new SuperDataMan().fullRequestParams(paramsMap);

        SwUrlGenerator swUrl = new SwUrlGenerator(ETApplication.getInstance());
        swUrl.generateParams();
        paramsMap.putAll(swUrl.getKeyValues());
        return paramsMap;
    }

    public static MyHashMap<String, String> getValueMap(){
        valueMap.clear();
        return valueMap;
    }

    public static void sendBehaviourLog(Context context, String op_code, String v) {

        if (context == null)
            return;
        String code = UserConfig.product + op_code;
        StatGraph.doPageStat(context, code, v, getHashMap(context));

        // With DEBUG_FLAG set the app log is added asynchronously; otherwise it is added with the
        // synchronous call.
        if (UserConfig.DEBUG_FLAG) {
            StatDataMan.getDataMan().addEngAppLogAsync(code, code, v);
        } else {
            StatDataMan.getDataMan().addEngAppLog(code, code, v);
        }

        // getHashMap runs a second time here, so the Umeng value is v, then "===", then JSON of a
        // freshly rebuilt common map.
        MobclickAgent.onEvent(context, code, v + "===" + ETMan.getMananger().getGson().toJson(getHashMap(context)));

    }

    public static HashMap<String, Object> getHashMap(Context context, Map<String, String> params) {
        HashMap<String, Object> paramsMap = new HashMap();
        paramsMap.put("login_user", SuperDataMan.getPref("login_user_v2", ""));
        new SuperDataMan().fullRequestParams(paramsMap);

        SwUrlGenerator swUrl = new SwUrlGenerator(ETApplication.getInstance());
        swUrl.generateParams();
        paramsMap.putAll(swUrl.getKeyValues());
        // Caller params go in last, so they override common keys; a params entry "login_user"
        // replaces the stored user.
        paramsMap.putAll(params);
        return paramsMap;
    }

    public static void sendBehaviourLog(Context context, String op_code) {
        if (context == null)
            return;
        String code = UserConfig.product + op_code ;
        StatGraph.doPageStat(context, code, ETMan.getMananger().getGson().toJson(getValueMap()), getHashMap(context));

        // In this overload the async call is chosen when DEBUG_FLAG is false.
        if (!UserConfig.DEBUG_FLAG) {
            StatDataMan.getDataMan().addEngAppLogAsync(code, code);
        } else {
            StatDataMan.getDataMan().addEngAppLog(code, code);
        }

        MobclickAgent.onEvent(context, code, ETMan.getMananger().getGson().toJson(getHashMap(context)));
    }


    public static void sendBehaviourLog(Context context, String op_code, Map<String, String> params) {

        // A null params also returns silently, so nothing is logged at all.
        if (context == null || params == null)
            return;


        String code = UserConfig.product + op_code;
        String log = ETMan.getMananger().getGson().toJson(params);

        StatGraph.doPageStat(context, code, log, getHashMap(context, params));

        if (UserConfig.DEBUG_FLAG) {
            StatDataMan.getDataMan().addEngAppLogAsync(code, code, params);
        } else {
            StatDataMan.getDataMan().addEngAppLog(code, code, params);
        }

        // log already is the params JSON, so the Umeng value is that JSON twice, joined by "===".
        MobclickAgent.onEvent(context, code, log + "===" + ETMan.getMananger().getGson().toJson(params));

    }

    public static void sendBehaviourLog(Context context, String op_code, String key, Map<String, String> params) {

        if (context == null || params == null)
            return;


        String code = UserConfig.product + op_code;

        // Writes into the caller's own map, so the caller sees "keyName" afterwards, and an
        // existing "keyName" entry is overwritten.
        params.put("keyName", key);
        String log = ETMan.getMananger().getGson().toJson(params);

        StatGraph.doPageStat(context, code, log, getHashMap(context, params));

        if (UserConfig.DEBUG_FLAG) {
            // Unlike the other overloads, the second argument passed to the app log is key rather
            // than code.
            StatDataMan.getDataMan().addEngAppLogAsync(code, key, params);
        } else {
            StatDataMan.getDataMan().addEngAppLog(code, key, params);
        }

        MobclickAgent.onEvent(context, code, log + "===" + ETMan.getMananger().getGson().toJson(params));


    }

}
