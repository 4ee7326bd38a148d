/*
 * Fetches the user's credit history from the server and keeps a copy in preferences as a JSON
 * list. A network reply goes through a converter that parses it into CreditItemBean objects,
 * stores them on success, and falls back to the stored copy when parsing throws. The instance is a
 * lazily created singleton.
 */
package com.tormevex.usercredit;

import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCreditDataMan extends SuperDataMan {
    private static UserCreditDataMan instance;

    private UserCreditDataMan() {
    }

    public static synchronized UserCreditDataMan getInstance() {
        if (null == instance) {
            instance = new UserCreditDataMan();
        }

        return instance;
    }

    public void requestCreditItems(HttpModuleHandleListener httpListener) {
        // apiUrl already ends in a question mark, so the handler name is appended as the first
        // query pair; no extra parameters are sent.
        String url = ApiConfig.apiUrl + "h=QueryUserCreditItemHandler";
        Map<String, String> params = new HashMap<>();
        handle(url, params, httpListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String jsonStr) {
                List<CreditItemBean> result = new ArrayList<CreditItemBean>();
                // On any parse failure the listener gets the cached list instead, and the cache is
                // left as it was.
                try {
                    Map<String, Object> map = ETMan.getMananger().getGson().fromJson(jsonStr, HashMap.class);
                    result = ReflectionUtil.fillMapByReflect(CreditItemBean.class, map);
                    // The cache is only written after a successful parse; a reply with no list
                    // leaves it and goes to onFail.
                    if (result != null)
                        UserCreditDataMan.this.saveCreditItems(result);
                } catch (Exception e) {
                    result = UserCreditDataMan.this.loadCachedItems();
                }
                return result;
            }
        });
    }

    /**
     * Reads the stored JSON array and wraps it under the datas key so fillMapByReflect gets a map,
     * the same shape it is given from a parsed reply. An empty or missing preference returns an
     * empty list.
     */
    public  List<CreditItemBean> loadCachedItems() {
        String str = UserCreditDataMan.getPref("user_credit_item", "");
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<CreditItemBean>();
        }
        List<Map<String, Object>> tmp = ETMan.getMananger().getGson().fromJson(str, List.class);
        Map<String, Object> map = new HashMap<>();
        map.put("datas", tmp);
        return ReflectionUtil.fillMapByReflect(CreditItemBean.class, map);
    }

    /**
     * Writes the whole list with Gson, replacing the earlier copy.
     */
    public void saveCreditItems(List<CreditItemBean> items) {
        UserCreditDataMan.savePref("user_credit_item", ETMan.getMananger().getGson().toJson(items));
    }
}
