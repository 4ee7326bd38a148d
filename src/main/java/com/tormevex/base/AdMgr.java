/*
 * Downloads the ad-slot configuration from the ad server, caches it as JSON in preferences, and
 * answers lookups by position from that cache. loadAdConfigsFromServer converts the server reply
 * into Slot objects and saves them. Every position getter calls loadCacheSlot, which re-reads and
 * re-parses the whole cached list and matches the position key extended with the app's product and
 * version code. Until a configuration is saved, or when no slot matches, lookups find nothing and
 * the getters return empty lists.
 */
package com.tormevex.base;

import android.text.TextUtils;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdMgr extends SuperDataMan {

    /**
     * Position keys passed to loadCacheSlot; each is combined with the product and version code
     * before it is compared with a slot name.
     */
    public static final String BANNER_POSITION_KEY = "banner";
    public static final String BANNER_BIG_POSITION_KEY = "bigbanner";

    public static final String CATEGORY_POSITION_KEY = "category";
    public static final String SHELF_POSITION_KEY = "shelf";
    public static final String SEARCH_POSITION_KEY = "search";
    public static final String LISTENCATEGORY_FILE_POSITION_KEY = "listencategory";
    public static final String LISTEN_FILE_POSITION_KEY = "listenfile";
    public static final String SPLASH_POSITION_KEY = "splash";

    public static final String SOURCE_POSITION_KEY = "source";

    public static final String STATKEY_POSITION_KEY = "statkey";
    public static final String HONGBAO_POSITION_KEY = "hongbao";

    public static final String DUOTING_INDEX_POSITION_KEY = "duotingindex";
    public static final String SHUANGYU_INDEX_POSITION_KEY = "shuangyuindex";
    public static final String YINGWEN_INDEX_POSITION_KEY = "yingwenindex";

    public static final String TATA_INDEX_POSITION_KEY = "tataindex";
    public static final String STATE_POSITION_KEY = "statement";
    public static final String SWITCH_POSITION_KEY = "switch";
    public static final String RADIO_INDEX_POSITION_KEY = "radioindex";
    public static final String RADIO_LIST_POSITION_KEY = "radiolist";
    public static final String OPENSOURCE_POSITION_KEY = "opensource";
    public static final String TATA_FAMILY_POSITION_KEY = "tatafamily";

    public static final String TATA_DISCOVERY_POSITION_KEY = "discovery";
    public static final String SHELF2_POSITION_KEY = "shelf2";

    private static AdMgr adMgr;

    /**
     * Lazily creates the shared instance; synchronized against concurrent first calls.
     */
    public synchronized static AdMgr getAdMgr() {
        if (adMgr == null) {
            adMgr = new AdMgr();
        }
        return adMgr;
    }

    // slot names are stored per product and version code
    private String getRealSlotId(String slotId) {
        // For key banner this yields banner-<product>-<verCode>, using the UserConfig values
        // current at call time.
        return (slotId + "-" + UserConfig.product + "-" + UserConfig.verCode);
    }

    /**
     * Each position getter follows this shape: a missing slot gives a fresh empty list, otherwise
     * the slot's toPos result is returned.
     */
    public List<Integer> getBanner() {
        Slot s = loadCacheSlot(BANNER_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getBannerBig() {
        Slot s = loadCacheSlot(BANNER_BIG_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getCategory() {
        Slot s = loadCacheSlot(CATEGORY_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }


    public List<Integer> getDiscovery() {
        Slot s = loadCacheSlot(TATA_DISCOVERY_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getDuotingIndexPos() {
        Slot s = loadCacheSlot(DUOTING_INDEX_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getHongbao() {
        Slot s = loadCacheSlot(HONGBAO_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getListenCategory() {
        Slot s = loadCacheSlot(LISTENCATEGORY_FILE_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getListenFile() {
        Slot s = loadCacheSlot(LISTEN_FILE_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getOpenSourceKey() {
        Slot s = loadCacheSlot(OPENSOURCE_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getRadioIndexPos() {
        Slot s = loadCacheSlot(RADIO_INDEX_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getRadioListPos() {
        Slot s = loadCacheSlot(RADIO_LIST_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getSearch() {
        Slot s = loadCacheSlot(SEARCH_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getShelf() {
        Slot s = loadCacheSlot(SHELF_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getShelf2() {
        Slot s = loadCacheSlot(SHELF2_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getShuangyuIndexPos() {
        Slot s = loadCacheSlot(SHUANGYU_INDEX_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getSourceKey() {
        Slot s = loadCacheSlot(SOURCE_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getSplash() {
        Slot s = loadCacheSlot(SPLASH_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getStatKey() {
        Slot s = loadCacheSlot(STATKEY_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getStatementKey() {
        Slot s = loadCacheSlot(STATE_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getSwitchKey() {
        Slot s = loadCacheSlot(SWITCH_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getTataFamily() {
        Slot s = loadCacheSlot(TATA_FAMILY_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getTataIndexPos() {
        Slot s = loadCacheSlot(TATA_INDEX_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    public List<Integer> getYingWenIndexPos() {
        Slot s = loadCacheSlot(YINGWEN_INDEX_POSITION_KEY);
        if (s == null) return new ArrayList<>();
        return s.toPos();
    }

    /**
     * Returns silently when offline, so the handler gets no callback in that case. Otherwise the
     * request goes through SuperDataMan.handle with version code and product in the url, and the
     * converter below builds and caches the slot list.
     */
    public void loadAdConfigsFromServer(final HttpModuleHandleListener handler) {
        if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) return;
        handle("https://adserver.example/tataeraapi/api.s?h=QuerySlotConfigHandler" + "&ver=" + UserConfig.verCode
                + "&pr=" + UserConfig.product, new Object(), handler, new IHttpJsonConvert() {
            @Override
            public Object convert(String object) {
                // Starts as an empty list, so a parse or reflection failure, whose exception is
                // swallowed, returns an empty result and leaves the cache as it was.
                List<Slot> conf = new ArrayList<Slot>();
                try {
                    // The reply is parsed into a generic map and handed to fillMapByReflect as it
                    // is, whereas loadCacheAdConfigs wraps the cached array under a datas key
                    // before the same call.
                    conf = ReflectionUtil.fillMapByReflect(Slot.class, ETMan.getMananger().getGson().fromJson(object, HashMap.class));
                    if (conf != null) {
                        // Only a non-null result replaces the cache, so an earlier configuration
                        // survives a null conversion.
                        saveAdConfigs(conf);
                    }
                } catch (Exception e) {
                }
                return conf;
            }
        });
    }

    /**
     * A linear scan with case-insensitive comparison. The first slot whose name matches the
     * extended key wins, so later duplicates are never returned. Each call reloads the cache from
     * preferences.
     */
    public Slot loadCacheSlot(String slotId) {
        List<Slot> list = loadCacheAdConfigs();
        for (Slot slot : list) {
            if (slot.getName().equalsIgnoreCase(getRealSlotId(slotId))) {
                return slot;
            }
        }
        return null;
    }

    private List<Slot> loadCacheAdConfigs() {
        // A missing or empty preference means nothing has been saved yet, giving an empty list.
        String json = getPref("tata_ad_configs", "");
        if (TextUtils.isEmpty(json)) return new ArrayList<Slot>();
        // The stored JSON is the array written by saveAdConfigs. It is read back as plain maps and
        // wrapped under the datas key before fillMapByReflect rebuilds it into Slot objects.
        List<Map> objs = ETMan.getMananger().getGson().fromJson(json, List.class);
        Map map = new HashMap();
        map.put("datas", objs);
        return ReflectionUtil.fillMapByReflect(Slot.class, map);
    }

    /**
     * Overwrites the whole cached configuration with the given list, serialized by the shared Gson
     * instance.
     */
    public void saveAdConfigs(List<Slot> datas) {
        SuperDataMan.savePref("tata_ad_configs", ETMan.getMananger().getGson().toJson(datas));
    }

}
