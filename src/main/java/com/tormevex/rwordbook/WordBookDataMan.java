/*
 * Keeps the word-book module's settings and cached data in preferences through the inherited
 * getPref/savePref helpers, plays audio through one shared MediaPlayer, and uploads saved words to
 * the server. Callers reach the instance methods through the lazily created singleton from
 * getWordBookDataMan, while the category cache is static. Each setting is a getter and saver pair
 * on a fixed preference key, and the saver has to write the value type the getter reads: the level
 * key holds a string that is parsed back, while the other numeric keys hold numbers.
 */
package com.tormevex.rwordbook;

import android.media.MediaPlayer;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.rtranslate.R;
import com.tormevex.rtranslate.URLS;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WordBookDataMan extends SuperDataMan {

    private static WordBookDataMan wordDataMan;
    public static boolean isReadChange = false;

    /**
     * The array order fixes the number getLevel(String) returns for each name.
     */
    String[] levels = new String[] {
            "High School", "CET4",
            "CET6", "TOEFL", "IELTS", "GRE"
    };
    private static MediaPlayer mMediaPlayer;
    public static int MARKET_REMIND_TIMES = 10;

    private WordBookDataMan() {
    }

    /**
     * Stored as an int under its own key, separate from the string-valued level that getLevel()
     * reads.
     */
    public int getTranslateLevel() {
        return getPref("config_t_level", 1);
    }

    public void setLevel(Integer level) {
        savePref("config_level_new", String.valueOf(level));
    }

    /**
     * Parses the stored string, falling back to "5" when nothing has been saved yet.
     */
    public int getLevel() {
        return Integer.parseInt(getPref("config_level_new", "5"));
    }

    public void saveTranslateLevel(int level) {
        savePref("config_t_level", level);
    }

    /**
     * Case-insensitive linear search; for example "cet6" returns 2, and a name not in the list
     * returns -1.
     */
    public int getLevel(String name) {
        for (int i = 0; i < levels.length; i++) {
            if (levels[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True until setFirtLevelSet writes "false" to the same key; any stored value other than
     * "true" reads as false.
     */
    public boolean isFirtLevelSet() {
        return "true".equals(getPref("config_levelset_v1.0.4", "true"));
    }

    public void setFirtLevelSet() {
        savePref("config_levelset_v1.0.4", "false");
    }

    /**
     * Returns true only while the stored flag is still "true", which is the default before
     * saveFirstBookCatchTips runs.
     */
    public boolean isFirstBookCatchTips() {
        String flag = getPref("config_book_catchwordtip_v1.0.0", "true");
        if (!"true".equals(flag))
        {
            return false;
        }
        else
        {
            return "true".equals(flag);
        }
    }

    /**
     * Same pattern as the book tip, on its own key, cleared by saveFirstCatchTips.
     */
    public boolean isFirstCatchTips() {
        String flag = getPref("config_catchwordtip_v1.2.0", "true");
        if (!"true".equals(flag))
        {
            return false;
        }
        else
        {
            return "true".equals(flag);
        }
    }

    public void saveFirstBookCatchTips() {
        savePref("config_book_catchwordtip_v1.0.0", "false");
    }

    public void saveFirstCatchTips() {
        savePref("config_catchwordtip_v1.2.0", "false");
    }

    public boolean isWhatsNew() {
        String flag = getPref("config_whatsnew_v1.0", "true");
        if (!"true".equals(flag))
        {
            return false;
        }
        else
        {
            return "true".equals(flag);
        }
    }

    public void setWhatsNewFirst() {
        savePref("config_whatsnew_v1.0", "false");
    }

    /**
     * In-memory copy of the category list; null means it has not been loaded from preferences yet.
     */
    private static List<String> allCategories;

    /**
     * Loads lazily from the JSON cached in preferences, where the "[]" default gives an empty
     * list; later calls return the same list object until setAllCategories replaces it.
     */
    public static List<String> listAllCategories() {
        if (allCategories == null) {
            String cs = getPref("datacache_categories", "[]");
            allCategories = ETMan.getMananger().getGson().fromJson(cs, ArrayList.class);
        }
        return allCategories;
    }

    /**
     * Always replaces the in-memory list but writes to preferences only when the list is
     * non-empty, so null or an empty list leaves the earlier stored JSON in place; after null, the
     * next listAllCategories call reloads that stored list.
     */
    public static void setAllCategories(List<String> allCategories) {
        WordBookDataMan.allCategories = allCategories;

        if (allCategories != null && allCategories.size() > 0) {
            savePref("datacache_categories", ETMan.getMananger().getGson().toJson(allCategories));
        }
    }

    public int getBrowserLevel() {
        return getPref("config_browser_level", 0);
    }

    public void saveBrowserLevel(int level) {
        savePref("config_browser_level", level);
    }

    public int getBrowserFontSize() {
        return getPref("config_browser_fontsize", 0);
    }

    public void saveBrowserFontSize(int fontsize) {
        savePref("config_browser_fontsize", fontsize);
    }

    public int getFontSize() {
        return getPref("config_fontsize", 1);
    }

    public void saveFontSize(int fontsize) {
        savePref("config_fontsize", fontsize);
    }

    public long getRefreshTime() {
        return getPref("config_refreshtime", (long) 0);
    }

    public void saveRefreshTime(long time) {
        savePref("config_refreshtime", time);
    }

    /**
     * Also raises the theme-changed flag, so getDayNightThemeChanged reports true after any mode
     * save.
     */
    public void saveDayNight(int dayNight) {
        savePref("config_day_night", dayNight);
        saveDayNightThemeChanged(true);
    }

    /**
     * The boolean is kept as 1 or 0, and getDayNightThemeChanged treats only 1 as true.
     */
    public void saveDayNightThemeChanged(boolean isThemeChanged) {
        savePref("config_day_night_theme_changed", isThemeChanged ? 1 : 0);
    }

    public boolean getDayNightThemeChanged() {
        return getPref("config_day_night_theme_changed", 0) == 1 ? true : false;
    }

    public int getDayNight() {
        return getPref("config_day_night", 0);
    }

    /**
     * Created once from the bundled raw sound and kept in a static field; later calls and
     * startMediaPlayer reuse this same player.
     */
    public synchronized MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(ETApplication.getInstance(), R.raw.office);
        }
        return mMediaPlayer;
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot build two.
     */
    public static synchronized WordBookDataMan getWordBookDataMan() {
        if (wordDataMan == null) {
            wordDataMan = new WordBookDataMan();
        }

        return wordDataMan;
    }

    /**
     * reset returns the player to the idle state that setDataSource requires, and prepare loads
     * the source synchronously before start, so this call blocks until the path is ready.
     */
    public synchronized void startMediaPlayer(String path) {
        MediaPlayer player = getMediaPlayer();
        player.reset();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
        }
    }

    /**
     * Returns at once without a network connection. Otherwise joins the words from listWord(0,
     * 100) with a comma after each, for example "apple,book,", URL-encodes that as
     * "apple%2Cbook%2C" and posts it as the "values" parameter. If reading the words throws, the
     * request still goes out with an empty parameter list.
     */
    public void transferWords() {
        if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance()))
            return;

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        try {
            List<WordBook> wordbooks = WordBookSQLDataMan.getDbDataManager().listWord(0, 100);
            StringBuilder sb = new StringBuilder("");
            for (WordBook wb : wordbooks) {
                sb.append(wb.getWord()).append(",");
            }
            String urlEncodeStr = URLEncoder.encode(String.valueOf(sb.toString()), "utf-8");
            params.add(new BasicNameValuePair("values", urlEncodeStr));

        } catch (Exception e) {
        }

        String url = URLS.TATAERAAPI_URL + "h=UKeepHandler&type=listen_word";
        this.handle(url, params, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object module, String message) {

            }

            @Override
            public void onComplete(Object module, Object data) {

            }
        }, new IHttpJsonConvert() {

            @Override
            public Object convert(String result) {

                return new HashMap<>();
            }

        });

    }
}
