/*
 * A single-choice list of word books, where each row shows a name and a radio icon. selectedIndex
 * starts at the first row; a tap on a row moves it and rebinds the old and new rows, and
 * getSelectedWordBook reads the book at that index. The list can be replaced with setWordBooks or
 * grown one book at a time with addWordBook.
 */
package com.pelterio.radishdict;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.WordBook;

import java.util.ArrayList;
import java.util.List;

public class WordBookAdapter3 extends RecyclerView.Adapter<WordBookAdapter3.WordBookHolder> {

    private List<WordBook> wordBooks = new ArrayList<>();
    /**
     * Starts at 0 and is not reset by setWordBooks, so after a replacement the same position stays
     * selected.
     */
    private int selectedIndex;

    public void addWordBook(WordBook wordBook) {
        wordBooks.add(wordBook);
        // Notifies only the appended last position, so existing rows are not rebound.
        notifyItemInserted(wordBooks.size() - 1);
    }

    public WordBook getSelectedWordBook() {
        // The list needs an entry at selectedIndex; an empty list makes get throw
        // IndexOutOfBoundsException.
        return wordBooks.get(selectedIndex);
    }

    class WordBookHolder extends RecyclerView.ViewHolder{

        ImageView radioButton;
        TextView nameText;

        public WordBookHolder(@NonNull View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.radioBtn);
            nameText = itemView.findViewById(R.id.wordBookName);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int old = selectedIndex;
                    selectedIndex = getAdapterPosition();
                    // Both the old and the new position are rebound so exactly one row shows the
                    // selected icon.
                    notifyItemChanged(old);
                    notifyItemChanged(selectedIndex);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull WordBookHolder holder, int position) {
        final WordBook wordBook = wordBooks.get(position);
        holder.nameText.setText(wordBook.getWordBookName());
        if (position == selectedIndex) {
            holder.radioButton.setImageResource(R.mipmap.icon_selected);
        } else {
            holder.radioButton.setImageResource(R.mipmap.icon_unselect);
        }
    }

    @NonNull
    @Override
    public WordBookHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        final View item = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.dialog_word_book_list_item_layout, viewGroup, false);
        return new WordBookHolder(item);
    }

    public void setWordBooks(List<WordBook> wordBooks) {
        // Keeps the passed list object itself, so a later addWordBook appends to the caller's
        // list.
        this.wordBooks = wordBooks;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return wordBooks.size();
    }
}
