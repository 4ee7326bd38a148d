package com.tormevex.ebase.basic;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.pelterio.radishdict.ActivityLauncher;
import com.pelterio.radishdict.read.ReadBrowserActivity;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.Note;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.user.UserForwardHelper;

/**
 * 各模块进入本应用页面的入口。本应用没有的页面（用户主页、会员支付、话题、笔记）在这里说明不可用。
 */
public class GlobalHelper {

    public static OpenListener openListener = new OpenListener() {
        @Override
        public void toWordDefinitionActivity(Activity activity, String word) {
            ActivityLauncher.openWordDefinition(word, activity);
        }
    };

    public interface OpenListener {
        void toWordDefinitionActivity(Activity activity, String word);
    }

    /**
     * Back to the home tabs, as a re-entry that skips the agreement.
     */
    public static void openHome(Activity activity) {
        ActivityLauncher.openMain(activity);
    }

    public static void toLogOutActivity(Activity activity) {
        UserForwardHelper.toUserLogOutActivity(activity);
    }

    /**
     * Opens what a comment or message is about; articles ("read") are the only such content here.
     */
    public static void open(String targetId, String source, Context context) {
        if ("read".equals(source)) {
            ReadBrowserActivity.open(Long.valueOf(targetId), context);
        }
    }

    /**
     * There are no user home pages in this app, so a user's name or picture opens nothing.
     */
    public static void bindToQuanziIndex(View view, Context context, String userId) {
        view.setOnClickListener(null);
    }

    public static void openPayment(Activity activity, String result) {
        ToastUtils.show("暂不支持开通会员");
    }

    public static void shareToTopic(TataActicle article, Activity activity) {
        ToastUtils.show("暂不支持分享到话题");
    }

    public static void openNote(Activity activity, Note note) {
        ToastUtils.show("暂不支持笔记");
    }
}
