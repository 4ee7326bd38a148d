/*
 * Backs the word lists with two row kinds, letter headers and word rows. It keeps the list passed
 * in instead of handing it to ArrayAdapter, and overrides getCount, getItem and clear to use it,
 * so the owning screen and the adapter share one list. Rows are inflated by kind, cached through a
 * ViewHolder tag, and filled with the word, its meanings and a separator.
 */
package com.tormevex.rwordbook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.rtranslate.R;

import java.util.List;

public class WordBookAdapter extends ArrayAdapter<WordBook> {

    private List<WordBook> items;

    public WordBookAdapter(Context context, List<WordBook> items) {
        // No list goes to super, so ArrayAdapter's own storage stays empty and every lookup goes
        // through the overrides here.
        super(context, 0);
        this.items = items;
    }

    /**
     * Prepends and notifies, unlike updateWordBook, which appends.
     */
    public void addNews(List<WordBook> ws) {
        if (ws != null) {
            items.addAll(0, ws);
            notifyDataSetChanged();
        }
    }

    /**
     * Does not call notifyDataSetChanged; callers follow it with updateWordBook, which does.
     */
    @Override
    public void clear() {
        items.clear();
    }

    /**
     * The int argument is a row position, used to choose the header or the word layout.
     */
    public View createView(int type, ViewGroup parent) {
        WordBook m = getItem(type);
        View convertView = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (m.isSpecial()) {
            convertView = inflater.inflate(R.layout.rtranslate_wordbook_char_row_text, parent, false);
        } else {
            convertView = inflater.inflate(R.layout.rtranslate_wordbook_row_text, parent, false);
        }
        return convertView;

    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * Header rows are type 0 and words type 1, matching getViewTypeCount of 2. ListView therefore
     * reuses a row only for one of the same kind, so the holder's views fit the layout.
     */
    public int getItemViewType(int position) {
        WordBook m = getItem(position);
        if (m.isSpecial()) {
            return 0;
        }

        return 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        WordBook m = getItem(position);
        // Rows without data return the passed view unchanged, which may be null.
        if (m == null || m.getWord() == null) {
            return convertView;
        }
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.blackSeprator = convertView.findViewById(R.id.blackSeprator);
                convertView.setTag(holder);
            }
        }

        if (convertView != null) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder.title != null) {
                if (m.isSpecial()) {
                    viewHolder.title.setText(m.getWord().toUpperCase());
                } else {
                    viewHolder.title.setText(m.getWord());
                }
            }

            if (viewHolder.subtitle != null) {
                if (!TextUtils.isEmpty(m.getMeans())) {
                    // Multi-line meanings are shown on one line, with each newline replaced by
                    // three spaces.
                    viewHolder.subtitle.setText(m.getMeans().replace("\n", "   "));
                } else {
                    viewHolder.subtitle.setText("");
                }
            }

            if (viewHolder.blackSeprator != null) {
                // The separator is hidden before a header and on the last row. With rows a, ant,
                // apple, b, bee: ant shows it, while apple and bee hide it.
                m = getItem(position + 1);
                if (m == null || m.isSpecial()) {
                    viewHolder.blackSeprator.setVisibility(View.GONE);
                } else {
                    viewHolder.blackSeprator.setVisibility(View.VISIBLE);
                }
            }

        }
        return convertView;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public void updateWordBook(List<WordBook> ws) {
        if (ws != null) {
            items.addAll(ws);
        }
        notifyDataSetChanged();
    }

    class ViewHolder {

        View blackSeprator;
        TextView subtitle;
        TextView title;

        ViewHolder() {
        }
    }

    @Override
    public WordBook getItem(int position) {
        // Out-of-range positions, including the position + 1 lookup on the last row, give null
        // instead of throwing.
        if (position >= 0 && position < getCount()) {
            return items.get(position);
        } else {
            return null;
        }
    }
}
