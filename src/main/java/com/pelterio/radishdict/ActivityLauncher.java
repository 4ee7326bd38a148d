/*
 * Starts the app's screens from static helpers: each one builds an explicit Intent for a single
 * target activity, puts the caller's arguments into extras under fixed string keys, starts it, and
 * then picks an enter and exit animation pair. Most screens use the activity_open pair; word
 * definition, clock-in, error, floating definition, follow-read result, fuli and share-achievement
 * use the base_open pair. openUrl, openPopWindowDict and openSelectLanguage set no animation here.
 * The review word list is the only value handed over through static state instead of an extra.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telviria.ocr.camera.CameraTranslationActivity;
import com.telviria.ocr.util.ImageUtil;
import com.pelterio.radishdict.dict.cache.DictCache;
import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBook;
import com.pelterio.radishdict.report.ReportActivity;
import com.pelterio.radishdict.report.ReportOtherActivity;
import com.tormevex.base.util.ClickUtils;
import com.tormevex.comment.Comment;

import java.io.File;
import java.util.List;

public class ActivityLauncher {
    /**
     * Holds the list from the latest openWordReview call that got past the double-click guard;
     * that list is not put into the Intent, which carries only the type, and nothing in this class
     * clears the field afterwards.
     */
    public static List<Word> reviewWords;

    public ActivityLauncher() {
    }

    public static void openMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("startType", 1);
        activity.startActivity(intent);
        // overridePendingTransition only takes effect when it is called right after startActivity
        // or finish, and every launcher here that sets an animation keeps that order.
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openTakeWordSetting(Activity activity) {
        activity.startActivity(new Intent(activity, TakeWordSettingActivity.class));
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openWordBook(Activity activity, WordBook wordBook) {
        Intent intent = new Intent(activity, WordBookActivity.class);
        // WordBook travels as an extra, so it has to match a Parcelable or Serializable putExtra
        // overload.
        intent.putExtra("wordBook", wordBook);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openWordBookSetting(Activity activity) {
        activity.startActivity(new Intent(activity, WordBookSettingActivity.class));
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openWordDefinition(String queryWord, Activity activity) {
        Intent intent = new Intent(activity, WordDefinitionActivity.class);
        intent.putExtra("queryWord", queryWord);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void openWordLearn(Activity activity, String[] words, int category) {
        Intent intent = new Intent(activity, WordLearnActivity.class);
        intent.putExtra("words", words);
        // The category argument is sent under the key "index", not under a key of its own.
        intent.putExtra("index", category);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openWordLockSetting(Activity activity) {
        activity.startActivity(new Intent(activity, WordLockSettingActivity.class));
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openWordReview(Activity activity, List<Word> _reviewWords,int type) {
        // A repeat call that ClickUtils flags (it is asked with 500) returns before the static
        // list is replaced, so a double tap neither starts two review screens nor swaps the list
        // under the first one.
        if (ClickUtils.isFastDoubleClick(500)) {
            return;
        }
        // The list is set before startActivity, so it is already in place when the new screen is
        // created.
        reviewWords = _reviewWords;
        Intent intent = new Intent(activity, WordReviewActivity.class);
        intent.putExtra("type",type);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openWorldVoice(Activity activity, String word) {
        Intent intent = new Intent(activity, WorldVoiceActivity.class);
        intent.putExtra("word", word);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openZoomWord(Activity activity, String word) {
        Intent intent = new Intent(activity, ZoomWordActivity.class);
        intent.putExtra("word", word);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    /**
     * This only sets the exit animation, and 0 means no enter animation; it does not finish the
     * activity, so it must be called right after finish() or startActivity() to apply.
     */
    public static void closeActivity(Activity activity) {
        activity.overridePendingTransition(0, R.anim.activity_close_out_anim);
    }

    public static void openBeforeDailySentence(Activity activity) {
        activity.startActivity(new Intent(activity, BeforeDailySentenceActivity.class));
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openCameraTranslation(Activity activity) {
        Intent intent = new Intent(activity, CameraTranslationActivity.class);
        // The camera screen receives only a path string, and ImageUtil chooses the file from the
        // application context rather than from the activity.
        File file = ImageUtil.FileUtil.getSaveFile(activity.getApplicationContext());
        intent.putExtra("outputFilePath", file.getAbsolutePath());
        intent.putExtra("contentType", "general");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openClockIn(Activity activity) {
        activity.startActivity(new Intent(activity, ClockInActivity.class));
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void openCreateWordBook(Activity activity) {
        activity.startActivity(new Intent(activity, CreateWordBookActivity.class));
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openDailySentence(Activity activity, int dayStart, int index, int status) {
        Intent intent = new Intent(activity, DailySentenceActivity.class);
        // dayStart is sent as "pageNum" and status as "mode", so the receiving screen sees
        // different names from the caller's.
        intent.putExtra("pageNum", dayStart);
        intent.putExtra("index", index);
        intent.putExtra("mode", status);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openError(Activity activity, String ref) {
        Intent intent = new Intent(activity, ErrorActivity.class);
        // The ref argument is sent under the key "word".
        intent.putExtra("word", ref);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void openUrl(Activity activity, String url) {
        // This is an implicit ACTION_VIEW intent, so the system picks an app for the URI; if no
        // app can handle it, startActivity throws ActivityNotFoundException to the caller, and no
        // transition is set for the external screen.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    public static void openFloatWordDefinition(String queryWord, Activity activity) {
        Intent intent = new Intent(activity, FloatWordDefinitionActivity.class);
        intent.putExtra("queryWord", queryWord);
        // NEW_TASK opens the floating screen in a separate task and EXCLUDE_FROM_RECENTS keeps
        // that task off the recents list; setFlags replaces any flags already on the Intent
        // instead of adding to them.
        int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        intent.setFlags(flag);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void openFollowRead(Activity activity, String content) {
        Intent intent = new Intent(activity, FollowReadActivity.class);
        intent.putExtra("content", content);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);

    }

    public static void openFollowReadResult(Activity activity, String text, Comment comment) {
        Intent intent = new Intent(activity, FollowReadResultActivity.class);
        intent.putExtra("sentence", text);
        // Comment must match a Parcelable or Serializable putExtra overload; openShareAchievement
        // sends the same two keys to a different screen.
        intent.putExtra("comment", comment);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);

    }

    public static void openFuli(Activity activity, String url, String type) {
        Intent intent = new Intent(activity, FuliActivity.class);
        // The url argument is sent under "imgUrl".
        intent.putExtra("imgUrl", url);
        intent.putExtra("type", type);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void openTabHome(Activity activity) {
        activity.startActivity(new Intent(activity, Tabhome.class));
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openMdxDict(Activity activity, int method) {
        Intent intent = new Intent(activity, MdxDictActivity.class);
        intent.putExtra("openMethod", method);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openMoreSimpleTrans(Activity activity, SpannableRowsBase item) {
        Intent intent = new Intent(activity, MoreSimpleTransActivity.class);
        // The item travels as an extra, so SpannableRowsBase must match a Parcelable or
        // Serializable putExtra overload.
        intent.putExtra("simpleTransItem", item);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openMyTarget(Activity activity) {
        activity.startActivity(new Intent(activity, MyTargetActivity.class));
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openNotifySearchWordSetting(Activity activity) {
        activity.startActivity(new Intent(activity, NotifySearchWordSettingActivity.class));
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openOfflineDictionary(Activity activity) {
        // The method returns with no feedback when DictCache gives back no list (null); a non-null
        // empty list still opens the screen.
        if (null == DictCache.getLoadedDicts()) {
            return;
        }

        activity.startActivity(new Intent(activity, OfflineDictionaryActivity.class));
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openOnlineDictWeb(Activity activity, String ref, int selectPosition) {
        Intent intent = new Intent(activity, OnlineDictWebActivity.class);
        intent.putExtra("word", ref);
        intent.putExtra("selectPosition", selectPosition);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openOnlineDictionary(Activity activity) {
        activity.startActivity(new Intent(activity, OnlineDictionaryActivity.class));
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    /**
     * This takes a Context rather than an Activity so it can be called without an activity, and
     * the query goes under "EXTRA_QUERY".
     */
    public static void openPopWindowDict(Context context, String key, int type) {
        Intent intent = new Intent(context, PopWindowDictActivity.class);
        intent.putExtra("EXTRA_QUERY", key);
        intent.putExtra("mode", type);
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called on a non-Activity
        // Context, and no overridePendingTransition follows because Context has no such method.
        int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        intent.setFlags(flag);
        context.startActivity(intent);
    }

    public static void openReport(Activity activity, int type, int result) {
        Intent intent = new Intent(activity, ReportActivity.class);
        // type is sent as "commentId" and result as "commentUserId".
        intent.putExtra("commentId", type);
        intent.putExtra("commentUserId", result);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openReportOther(Activity activity, int type, int type1, int result) {
        Intent intent = new Intent(activity, ReportOtherActivity.class);
        // type goes under "type", type1 under "commentId" and result under "commentUserId", so
        // callers must pass them in that order.
        intent.putExtra("type", type);
        intent.putExtra("commentId", type1);
        intent.putExtra("commentUserId", result);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void openSelectLanguage(int type, String selectLang, Activity activity, int code, LanguageChangeListener languageChangeListener) {
        // All the work, including the request code and listener, is handed to
        // SelectLanguageActivity.start, and no animation is set here.
        SelectLanguageActivity.start(type, selectLang, activity, code, languageChangeListener);
    }

    public static void openShareAchievement(Activity activity, String text, Comment comment) {
        Intent intent = new Intent(activity, ShareAchievementActivity.class);
        intent.putExtra("sentence", text);
        intent.putExtra("comment", comment);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);

    }

    public static void openShareDaka(Activity activity, int type, int result, int type1) {
        Intent intent = new Intent(activity, ShareDakaActivity.class);
        // type is sent as "reviewCount", result as "graspCount" and type1 as "dakaCount".
        intent.putExtra("reviewCount", type);
        intent.putExtra("graspCount", result);
        intent.putExtra("dakaCount", type1);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }
}
