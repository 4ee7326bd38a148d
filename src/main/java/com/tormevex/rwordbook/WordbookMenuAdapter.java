/*
 * Supplies the rows of a list of wordbook menus from a list the caller passes in. Each row shows
 * the menu title and, on the right, a state label. The label reads 已下载 when WordMenuDataMan
 * already caches that menu's words, and 下载 otherwise. Only the 下载 label reacts to taps: it hands
 * the menu's code to the listener given to setWordDownloadListener. The cache state is read only
 * while a row is bound, so a finished download shows on screen only once rows are bound again, for
 * example after notifyDataSetChanged.
 */
package com.tormevex.rwordbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevex.rtranslate.R;

import java.util.List;

/**
 * 词汇书目录：每行是词汇书名称，右边显示是否已下载，未下载时点击开始下载
 */
public class WordbookMenuAdapter extends BaseAdapter {
    private final Context context;
    private final List<WordBookMenu> menus;
    private WordDownloadListener downloadListener;

    public WordbookMenuAdapter(Context context, List<WordBookMenu> menus) {
        this.context = context;
        this.menus = menus;
    }

    public void setWordDownloadListener(WordDownloadListener listener) {
        this.downloadListener = listener;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing; getView reads the list directly
        // and relies on the list view asking only for valid positions.
        return position >= 0 && position < menus.size() ? menus.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so a reused view still holds the previous menu's title, label and
            // click handler until each is set again below.
            convertView = LayoutInflater.from(context).inflate(R.layout.rtranslate_wordbook_row_text, parent, false);
        }
        final WordBookMenu menu = menus.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(menu.getTitle());
        TextView state = convertView.findViewById(R.id.subtitle);
        if (WordMenuDataMan.getDataMan().isCachedMenuWords(menu.getCode())) {
            state.setText("已下载");
            // Clearing the handler matters on a recycled row that last showed a menu which was not
            // yet downloaded.
            state.setOnClickListener(null);
        } else {
            state.setText("下载");
            state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after the row was bound still
                    // receives the code; with none set, the tap does nothing.
                    if (downloadListener != null) {
                        downloadListener.downloadWordMenu(menu.getCode());
                    }
                }
            });
        }
        return convertView;
    }

    public interface WordDownloadListener {
        void downloadWordMenu(String code);
    }
}
