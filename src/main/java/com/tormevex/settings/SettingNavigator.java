/*
 * Starts the settings-related screens from any activity. Each in-app screen is opened with
 * startActivity followed by the slide_in and slide_out transition, while openBrowser hands a URL
 * to whichever app handles a view intent.
 */
package com.tormevex.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tormevex.user.UserLogOutActivity;

public class SettingNavigator {

    /**
     * Plays no enter animation and slide_out on exit; Android applies it only when it is called
     * right after startActivity or finish.
     */
    public static void applyCloseTransition(Activity activity) {
        activity.overridePendingTransition(0, app.ixdetec.R.anim.slide_out);
    }

    public static void openBrowser(Activity activity, String url) {
        Intent intent = new Intent();
        // The action string is Intent.ACTION_VIEW; if no installed app can handle the URI,
        // startActivity throws ActivityNotFoundException.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        activity.startActivity(intent);
    }

    public static void openFeed(Activity activity) {
        Intent intent = new Intent(activity, FeedActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(app.ixdetec.R.anim.slide_in, app.ixdetec.R.anim.slide_out);
    }

    public static void openFeedToMe(Activity activity, int type) {
        Intent intent = new Intent(activity, FeedToMeActivity.class);
        // FeedToMeActivity reads this type extra: 0 for feedback, 1 for report.
        intent.putExtra("type", type);
        activity.startActivity(intent);
        activity.overridePendingTransition(app.ixdetec.R.anim.slide_in, app.ixdetec.R.anim.slide_out);
    }

    public static void openLogOut(Activity activity) {
        Intent intent = new Intent(activity, UserLogOutActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(app.ixdetec.R.anim.slide_in, app.ixdetec.R.anim.slide_out);
    }

    public static void openSetting(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(app.ixdetec.R.anim.slide_in, app.ixdetec.R.anim.slide_out);
    }
}
