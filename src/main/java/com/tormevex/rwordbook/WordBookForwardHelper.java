/*
 * Static helpers that each open one word-book screen from an Activity: every method builds an
 * explicit intent with FLAG_ACTIVITY_NEW_TASK, starts it for a result with request code 0 and
 * applies the same open transition animation. Screens tied to a word-book menu receive it as the
 * "menu" extra, and the listen list receives an id and a name. Because all of them share request
 * code 0, a caller cannot tell from the code which screen a result came from.
 */
package com.tormevex.rwordbook;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.rtranslate.R;

public class WordBookForwardHelper {

    public static void toWordBookActivity(Activity activity) {
        Intent intent = new Intent(activity, WordBookActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        // Called right after starting the activity so the transition applies to this launch.
        activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
    }

    public static void toWordBookMenuActivity(Activity activity) {
        Intent intent = new Intent(activity, WordBookMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
    }

    public static void toWordBookMenuDetailActivity(WordBookMenu menu, Activity activity) {
        Intent intent = new Intent(activity, WordBookMenuDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("menu", menu);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
    }

    public static void toWordBookTabActivity(Activity activity) {
        Intent intent = new Intent(activity, WordBookTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
    }

    public static void toWordbookGroupActivity(WordBookMenu menu, Activity activity) {
        Intent intent = new Intent(activity, WordBookGroupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("menu", menu);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
    }

    public static void toWordbookListActivity(WordBookMenu menu, Activity activity) {
        Intent intent = new Intent(activity, WordBookListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("menu", menu);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
    }

    /**
     * The name goes under the "type" key, next to the "id" extra.
     */
    public static void toWordbookListenListActivity(String id, String name, Activity activity) {
        Intent intent = new Intent(activity, ListenWordListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", id);
        intent.putExtra("type", name);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
    }

}
