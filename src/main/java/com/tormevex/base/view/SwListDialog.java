/*
 * Shows the given strings as tappable rows in a scrollable white list with no title. Each row
 * keeps its own index. A click dismisses the dialog, then passes that index and the string read
 * from the same list to the listener set at that moment.
 */
package com.tormevex.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormevex.base.util.DensityUtil;

import java.util.List;

/**
 * 选项列表：点一项关闭对话框，并把它的序号和文字交给 ItemListener。
 */
public class SwListDialog extends Dialog {

    public interface ItemListener {
        void click(int index, String item);
    }

    private ItemListener itemListener;

    public SwListDialog(Context context, final List<String> items) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int pad = DensityUtil.dip2px(context, 14);
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView row = new TextView(context);
            row.setText(items.get(i));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(Color.BLACK);
            row.setPadding(pad * 2, pad, pad * 2, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // items is the caller's list, read at click time, so changing it after
                    // construction changes the string passed here but not the row text shown.
                    if (itemListener != null) itemListener.click(index, items.get(index));
                }
            });
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        // Inside the ScrollView, a long list scrolls instead of growing past the dialog's height.
        setContentView(scroll);
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }
}
