/*
 * Shows credit history rows in a ListView, one row per CreditItemBean in the list passed at
 * construction. The adapter reads that list live, so the owner must change that same list and then
 * call notifyDataSetChanged. getView inflates a row only when no recycled view is given, caches
 * its text views in a tag holder, and then fills the coins, the action label and the date from the
 * bean.
 */
package com.tormevex.usercredit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ixdetec.R;

import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditItemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Map<String, Integer> countMap = new HashMap<String, Integer>();
    private List<CreditItemBean> items;

    public CreditItemAdapter(Context context, List<CreditItemBean> creditItems) {
        this.items = creditItems;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Passes attachToRoot false so the ListView attaches the row itself; the position is not used.
     */
    public View newItemView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.user_credit_item_row, parent, false);
    }

    @Override
    public CreditItemBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position serves as the id.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    class ViewHolder {
        TextView dateText;
        TextView typeText;
        TextView coinText;
        TextView extraText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CreditItemBean item = getItem(position);
        View rootView = convertView;
        // A recycled view already carries its holder in the tag, so the view lookups happen only
        // for fresh rows.
        if (rootView == null) {
            rootView = newItemView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (rootView != null) {
                holder.coinText = (TextView) rootView.findViewById(R.id.credit_text);
                holder.dateText = (TextView) rootView.findViewById(R.id.date_text);
                holder.typeText = (TextView) rootView.findViewById(R.id.type_text);
                FontUtils.populateRobotLight(holder.coinText);
                rootView.setTag(holder);
            }
        }
        if (rootView != null) {
            ViewHolder holder = (ViewHolder) rootView.getTag();
            if (holder.coinText != null) {
                // Builds the reward text from both amounts, skipping null or non-positive ones:
                // coins 5 and silver 0 give only the coin part with its two trailing spaces, coins
                // null and silver 3 give only the silver part, and neither gives an empty string.
                String creditStr = "";
                if (item.getCoins() != null && item.getCoins() > 0) {
                    creditStr = "获取金币" + item.getCoins() + "枚  ";
                }
                if (item.getSilver() != null && item.getSilver() > 0) {
                    creditStr += "获取银币" + item.getSilver() + "枚";
                }
                holder.coinText.setText(creditStr);
            }
            if (holder.typeText != null) {
                holder.typeText.setText(item.getActionName());
            }
            if (holder.dateText != null) {
                holder.dateText.setText(TimeUtil.getDateStr(item.getCreateTime()));
            }
            // Returning false leaves the long click unconsumed.
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }
        return rootView;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
