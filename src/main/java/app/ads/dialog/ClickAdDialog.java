/*
 * Inflates the custom interstitial layout into a dialog and wires its two tap targets. The image
 * listener reads clickHandler only when tapped, so the handler can be set after construction or
 * never set at all.
 */
package app.ads.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.pelterio.radishdict.R;
import com.tormevex.sdk.nativeads.NativeResponse;

/**
 * 自有广告的插屏对话框：点广告图交给 ClickHandler 处理后关闭，点关闭图标直接关闭。
 */
public class ClickAdDialog extends Dialog {
    private ClickHandler clickHandler;

    public interface ClickHandler {
        void handle();
    }

    public ClickAdDialog(Activity activity, NativeResponse response) {
        super(activity, R.style.customMarketScoresDailogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_custom_interstitial, null);
        view.findViewById(R.id.mainimage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no handler set, a tap on the image only closes the dialog; with one, the
                // handler runs before the dismiss.
                if (clickHandler != null) {
                    clickHandler.handle();
                }
                dismiss();
            }
        });
        view.findViewById(R.id.ig_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }

    public void setClickHandler(ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }
}
