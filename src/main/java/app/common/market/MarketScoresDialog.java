package app.common.market;

import android.app.Activity;
import android.view.View;

import com.tormevex.base.UserConfig;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.DialogUtils;

/**
 * 应用市场评分提示：首页没有弹出更新对话框时调用。第 5 次起提示一次，去评分打开应用市场。
 */
public class MarketScoresDialog {
    private static final int SHOW_AFTER_STARTS = 5;

    public static void showIfDue(final Activity activity) {
        if (activity == null || activity.isFinishing() || SuperDataMan.getPref("market_scores_asked", false)) {
            return;
        }
        int starts = SuperDataMan.getPref("market_scores_starts", 0) + 1;
        SuperDataMan.savePref("market_scores_starts", starts);
        if (starts < SHOW_AFTER_STARTS) {
            return;
        }
        SuperDataMan.savePref("market_scores_asked", true);
        DialogUtils.showConfirmNormalDia("给" + UserConfig.APP_NAME + "评个分吧", "喜欢" + UserConfig.APP_NAME
                + "吗？去应用市场给我们评个分，鼓励一下吧！", "去评分", "以后再说", activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMarketUtils.openMarket(activity, activity.getPackageName());
            }
        });
    }
}
