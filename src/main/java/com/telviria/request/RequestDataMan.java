/*
 * Singleton data manager that sends dictionary, translation and language-list requests through the
 * inherited handle method and keeps a list of launch dates in preferences. Each request URL is
 * URLS.XSAPI_URL plus an "h=" handler name, and each converter parses the reply into a map, reads
 * the numeric "code" and, for 200, takes its payload from "datas". The date list lives in memory,
 * is loaded once when the singleton is first created, and every add or remove writes the whole
 * list back as JSON under one preference key.
 */
package com.telviria.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.ebase.basic.URLS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestDataMan extends SuperDataMan {

    private static RequestDataMan radishDictDataMan;

    /**
     * Ordered oldest first, capped at 30 by addLaunchDate, and mirrored to the
     * "edushu_launch_date" preference.
     */
    private List<String> dates = new ArrayList<>();

    private String TAG = "RequestDataMan";

    private RequestDataMan() {
    }

    /**
     * Synchronized so concurrent first callers get one instance; stored dates are loaded only at
     * that creation.
     */
    public static synchronized RequestDataMan getRequestDataMan(){
        if(radishDictDataMan == null){
            radishDictDataMan = new RequestDataMan();
            radishDictDataMan.loadLaunchDate();
        }

        return radishDictDataMan;
    }

    public void addLaunchDate(String date) {
        // Removing an existing copy first moves a repeated date to the end instead of duplicating
        // it.
        if (dates.contains(date))
            dates.remove(date);

        // Drops the oldest entry so the list never exceeds 30; with 30 stored and a new date,
        // index 0 goes and the size stays 30. A repeated date was already removed above, leaving
        // 29, so nothing more is dropped.
        if (dates.size() >= 30) {
            dates.remove(0);
        }

        dates.add(date);

        // Saves the whole list on every add, so preferences match memory afterwards.
        SuperDataMan.savePref("edushu_launch_date", ETMan.getMananger().getGson().toJson(dates));
    }

    //获取在线词典支持的语言列表
    public void getDictOnSupportLanguage(final HttpModuleHandleListener listener){
        // Uses the same handler and parsing as getTranslationSupportLanguage.
        String url = URLS.XSAPI_URL + "h=" + "TuanslateTextLanguageListHandler";

        final Map<String, String> params = new HashMap<String, String>();

        handle(url, params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String result) {

                //解析支持的语言列表，失败时返回原始结果
                List<String> publicResult = new ArrayList<>();
                Map<String, Object> json = ETMan.getMananger().getGson().fromJson(result, HashMap.class);
                Object codeObj = json.get("code");
                // Gson reads untyped JSON numbers as Double, so the code is unboxed to double and
                // then cast; 200.0 becomes 200.
                int code = (int) ((double)(Double) codeObj);
                if (code == 200) {
                    Map<String, Object> cj = (Map<String, Object>) json.get("datas");
                    // Returns the list on success; otherwise the raw response text reaches the
                    // listener, so callers must check which type arrives.
                    publicResult = (List) cj.get("translateLanguageList");
                    return publicResult;
                }
                return result;
            }
        });
    }

    //获取词典结果
    public void getOnlineDictResult(String word,String source,String target, final HttpModuleHandleListener listener) {
        String url = URLS.XSAPI_URL + "h=" + "DictHandler";

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        try {
            // Each value is URL-encoded as UTF-8; Java always supports UTF-8, so the catch below
            // is not reached.
            params.add(new BasicNameValuePair("word", URLEncoder.encode(word, "utf-8")));
            params.add(new BasicNameValuePair("sourceLanguage", URLEncoder.encode(source, "utf-8")));
            params.add(new BasicNameValuePair("targetLanguage", URLEncoder.encode(target, "utf-8")));
        } catch (UnsupportedEncodingException e){ }

        handle(url, params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String result) {
                Map<String, Object> json = ETMan.getMananger().getGson().fromJson(result, HashMap.class);
                Object codeObj = json.get("code");
                int code = (int) ((double)(Double) codeObj);
                if (code == 200) {

                    Map<String, Object> cj = (Map<String, Object>) json.get("datas");
                    // The "Dict" value is a generic map, so it is serialized back to JSON and
                    // parsed again to get a typed OcrDictQueryWordBean.
                    String DictJson = new Gson().toJson(cj.get("Dict"));
                    OcrDictQueryWordBean dictQueryWordBean =  new Gson().fromJson(DictJson, OcrDictQueryWordBean.class);


                    // Every text field in the meaning, synonym, phrase and example lists is passed
                    // through EncryptUtil.decode and written back before the bean is returned.
                    for (OcrDictQueryWordBean.MeaningListBean meaningListBean : dictQueryWordBean.getMeaningList()) {
                        meaningListBean.setMeans(EncryptUtil.decode(meaningListBean.getMeans()));
                        meaningListBean.setPart(EncryptUtil.decode(meaningListBean.getPart()));
                    }

                    for (OcrDictQueryWordBean.SynonymListBean synonymListBean : dictQueryWordBean.getSynonymList()) {
                        synonymListBean.setPrePhrase(EncryptUtil.decode(synonymListBean.getPrePhrase()));
                        synonymListBean.setSubPphrase(EncryptUtil.decode(synonymListBean.getSubPphrase()));
                    }


                    for (OcrDictQueryWordBean.PhraseListBean phraseListBean : dictQueryWordBean.getPhraseList()) {
                        phraseListBean.setPrePhrase(EncryptUtil.decode(phraseListBean.getPrePhrase()));
                        phraseListBean.setSubPphrase(EncryptUtil.decode(phraseListBean.getSubPphrase()));
                    }


                    for (OcrDictQueryWordBean.SimpleExamplesListBean simpleExamplesListBean : dictQueryWordBean.getSimpleExamplesList()) {
                        simpleExamplesListBean.setPrePhrase(EncryptUtil.decode(simpleExamplesListBean.getPrePhrase()));
                        simpleExamplesListBean.setSubPphrase(EncryptUtil.decode(simpleExamplesListBean.getSubPphrase()));

                    }

                    return dictQueryWordBean;
                }
                // Any non-200 code yields null rather than the raw text.
                return null;
            }
        });

    }

    public void getTranslationResult(String word, String source, String target, final HttpModuleHandleListener listener){
        String url = URLS.XSAPI_URL + "h=" + "TranslateTextHandler";

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        try {
            params.add(new BasicNameValuePair("sourceText", URLEncoder.encode(word, "utf-8")));
            params.add(new BasicNameValuePair("sourceLanguage", URLEncoder.encode(source, "utf-8")));
            params.add(new BasicNameValuePair("targetLanguage", URLEncoder.encode(target, "utf-8")));
        } catch (UnsupportedEncodingException e){ }

        handle(url, params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String result) {
                Map<String, Object> json = ETMan.getMananger().getGson().fromJson(result, HashMap.class);
                Object codeObj = json.get("code");
                int code = (int) ((double)(Double) codeObj);
                if (code == 200) {
                    // Returns the payload's toString(): a JSON string comes back unchanged, while
                    // an object arrives as the Java map's text form, not JSON.
                    result = json.get("datas").toString();
                    return result;
                }
                return null;
            }
        });
    }
    //获取翻译支持的语言
    public void getTranslationSupportLanguage(final  HttpModuleHandleListener listener){
        String url = URLS.XSAPI_URL + "h=" + "TuanslateTextLanguageListHandler";

        final Map<String, String> params = new HashMap<String, String>();

        handle(url, params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String result) {
                //解析支持的语言列表，失败时返回原始结果
                List<String> translateResult = new ArrayList<>();
                Map<String, Object> json = ETMan.getMananger().getGson().fromJson(result, HashMap.class);
                Object codeObj = json.get("code");
                int code = (int) ((double)(Double) codeObj);
                if (code == 200) {
                    Map<String, Object> cj = (Map<String, Object>) json.get("datas");
                    translateResult = (List) cj.get("translateLanguageList");
                    return translateResult;
                }
                // Non-200 replies return the raw response string instead of a list.
                return result;
            }
        });
    }
    //启动日期相关
    public boolean isLaunchDate(String date) {
        if (dates.contains(date))
            return true;
        else
            return false;
    }
    public List<String> listLaunchDate() {
        // Returns the live list, so caller changes affect isLaunchDate but are not saved until the
        // next add or remove.
        return dates;
    }

    public void loadLaunchDate() {
        String in = SuperDataMan.getPref("edushu_launch_date", "");
        // With nothing stored the existing empty list is kept; otherwise it is replaced by the
        // list Gson builds from the saved JSON array.
        if (TextUtils.isEmpty(in)) return;
        dates = ETMan.getMananger().getGson().fromJson(in, List.class);
    }

    public void removeLaunchDate(String date) {
        dates.remove(date);
        // Removes at most one matching entry and saves the list even when nothing matched.
        SuperDataMan.savePref("edushu_launch_date", ETMan.getMananger().getGson().toJson(dates));
    }
}
