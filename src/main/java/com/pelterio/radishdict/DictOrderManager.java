/*
 * Returns the current user's online dictionaries in a user-chosen order, optionally keeping only
 * the selected ones. The order is kept as a Gson-serialized array of dictionary ids in one
 * preference. getSortedDicts reads the stored ids and pulls the matching dictionaries out of the
 * database list in that order. It appends any left over and writes the order back when none was
 * stored or unordered entries turned up. saveSortedIds and saveSortedIdArray both write to that
 * same key.
 */
package com.pelterio.radishdict;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelterio.radishdict.data.OnlineDict;
import com.tormevex.base.ETMan;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.util.ArrayList;
import java.util.List;

public class DictOrderManager {

    /**
     * The key is prefixed with the product name, so each product keeps its own order.
     */
    public static final String ORDER_PREF_KEY = UserConfig.product + "_online_dict_sorted_ids";


    public static List<OnlineDict> getSortedDicts(boolean needSelectedFilter) {
        List<OnlineDict> sortedDicts = new ArrayList<>();

        String sortedIdsStr = SuperDataMan.getPref(ORDER_PREF_KEY, "");
        User user = UserDataMan.getUserDataMan().getUser();
        Long userId = user == null ? null : user.getUserId();
        List<OnlineDict> allDicts = DictQueryDbMan.getInstance().getOnlineDicts(userId);
        //若用户还未存储过在线词典顺序,则保存当前顺序并直接返回表中查询
        if (TextUtils.isEmpty(sortedIdsStr)) {
            saveSortedIds(allDicts);
            if (needSelectedFilter) {
                return filterSelected(allDicts);
            }
            return allDicts;
        }
        //若用户存储过在线词典顺序就按照设置过的顺序
        //首先按照id从数据库中移除设置过顺序的词典
        List<Integer> sortedIds = ETMan.getMananger().getGson().fromJson(sortedIdsStr, new TypeToken<List<Integer>>() {
        }.getType());
        // Example: stored [3,1] and database ids 1,2,3 give sortedDicts 3,1, with allDicts left
        // holding 2, which is appended below; stored ids missing from the database are skipped.
        for (Integer id : sortedIds) {
            for (int i = 0; i < allDicts.size(); i++) {
                OnlineDict dict = allDicts.get(i);
                if (dict.getId().equals(id)) {
                    sortedDicts.add(dict);
                    // Removing each match leaves only never-ordered dictionaries in allDicts, and
                    // break stops at the first match for that id.
                    allDicts.remove(i);
                    break;
                }
            }
        }
        //当从数据库查询的词典信息中还有未设置过顺序的词典就直接附加到末尾
        if (!allDicts.isEmpty()) {
            sortedDicts.addAll(allDicts);
            saveSortedIds(sortedDicts);
        }
        //需要时只保留选中的词典
        if (needSelectedFilter) {
            return filterSelected(sortedDicts);
        }
        return sortedDicts;
    }


    /**
     * Removes unselected entries in place from the given list and returns that same list; i--
     * re-checks the index that the next element shifted into.
     */
    private static List<OnlineDict> filterSelected(List<OnlineDict> sortedDicts) {
        for (int i = 0; i < sortedDicts.size(); i++) {
            if (!sortedDicts.get(i).getSelected()) {
                sortedDicts.remove(i);
                i--;
            }
        }
        return sortedDicts;
    }

    public static void saveSortedIds(List<OnlineDict> sortedDicts) {
        int[] ids = new int[sortedDicts.size()];
        for (int i = 0; i < sortedDicts.size(); i++) {
            ids[i] = sortedDicts.get(i).getId();
        }
        saveSortedIdArray(ids);
    }

    public static void saveSortedIdArray(int... ids) {
        String idsStr = ETMan.getMananger().getGson().toJson(ids);
        SuperDataMan.savePref(ORDER_PREF_KEY, idsStr);
    }
}
