/*
 * Builds a two-button tip dialog whose title and message are formed around UserConfig.APP_NAME.
 * showIfDue is the entry point and creates a new dialog on each call. Both buttons dismiss the
 * dialog.
 */
package app.common.market;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelterio.radishdict.R;
import com.tormevex.base.UserConfig;

/**
 * 应用市场评分提示：首页没有弹出更新对话框时显示。去评分打开本应用在应用市场的详情页，以后再说关闭。
 */
public class MarketScoresDialog extends Dialog {

    public MarketScoresDialog(final Activity activity) {
        super(activity, R.style.customMarketScoresDailogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_tip, null);
        ((TextView) view.findViewById(R.id.tip)).setText("给" + UserConfig.APP_NAME + "评个分吧");
        ((TextView) view.findViewById(R.id.content)).setText("喜欢" + UserConfig.APP_NAME + "吗？去应用市场给我们评个分，鼓励一下吧！");
        TextView later = view.findViewById(R.id.btn_cancel);
        later.setText("以后再说");
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView rate = view.findViewById(R.id.btn_commit);
        rate.setText("去评分");
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package name comes from the activity itself, so the link always points to
                // this app's own listing. When no market app exists, a toast appears and the
                // dialog still closes.
                AppMarketUtils.openMarket(activity, activity.getPackageName());
                dismiss();
            }
        });
        setContentView(view);
    }

    /**
     * Shown while the activity is still there; the callers decide when.
     */
    public static void showIfDue(Activity activity) {
        // A dialog shown on a finishing activity has no valid window to attach to, so a null or
        // finishing activity is skipped.
        if (activity != null && !activity.isFinishing()) {
            new MarketScoresDialog(activity).show();
        }
    }
}
