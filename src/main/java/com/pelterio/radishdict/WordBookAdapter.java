/*
 * Binds word-book cards from a list given through setBooks and forwards taps on each card's add
 * button, with the book at that row, to an optional listener. The starting list is empty, so
 * nothing shows until setBooks is called, and each new list replaces the old one by reference.
 */
package com.pelterio.radishdict;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.WordBook;
import com.tormevex.base.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class WordBookAdapter extends RecyclerView.Adapter<WordBookAdapter.WordBookViewHolder> {
    private List<WordBook> books = new ArrayList<>();
    private WordBookClickListener selectListener;

    public interface WordBookClickListener {
        void onWordBookClick(WordBook wordBook);
    }

    @Override
    public void onBindViewHolder(@NonNull WordBookViewHolder holder, int position) {
        WordBook book = books.get(position);
        // Falls back to the bundled default background when the cover URL is null or empty.
        if (!TextUtils.isEmpty(book.getCover())) {
            ImageManager.bindImage(holder.cover, book.getCover());
        } else {
            holder.cover.setImageResource(R.mipmap.default_word_book_background);
        }

        // The name is bound twice: once to title with a newline argument and once to dictTitle
        // with an empty string.
        holder.title.setText(book.getWordBookName("\n"));
        holder.dictTitle.setText(book.getWordBookName(""));
        holder.wordCount.setText("单词数" + book.getWordNum());

        // getOnuserbook is boxed, so the null check prevents an unboxing NullPointerException.
        // Only the value 1 shows the start-learning label, and null or any other value shows the
        // add label.
        if (book.getOnuserbook() != null && book.getOnuserbook() == 1) {
            holder.addButton.setText("开始学习");
        } else {
            holder.addButton.setText("+  添加");
        }

        holder.addCount.setText("参与人数" + book.getViewNum() + "次");
    }

    @NonNull
    @Override
    public WordBookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.authoritative_dict_list_item_layout, parent, false);
        return new WordBookViewHolder(view);
    }

    public void setBooks(List<WordBook> books) {
        this.books = books;
        // Refreshes everything, because the new list may differ in size and order.
        notifyDataSetChanged();
    }

    public void setClickListener(WordBookClickListener clickListener) {
        this.selectListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    class WordBookViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView title;
        private TextView dictTitle;
        private TextView wordCount;
        private TextView addCount;
        private TextView addButton;

        public WordBookViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.dict_cover);
            title = itemView.findViewById(R.id.title);
            dictTitle = itemView.findViewById(R.id.dict_title);
            wordCount = itemView.findViewById(R.id.dict_word_count);
            addCount = itemView.findViewById(R.id.dict_add_count);
            addButton = itemView.findViewById(R.id.add_btn);
            // The listener is read at click time, so setClickListener can be called after the
            // holders exist.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        int position = getAdapterPosition();
                        // NO_POSITION means the row is being removed or is not yet laid out, and
                        // skipping it avoids calling books.get(-1).
                        if (position != RecyclerView.NO_POSITION) {
                            selectListener.onWordBookClick(books.get(position));
                        }
                    }
                }
            });
        }
    }
}
