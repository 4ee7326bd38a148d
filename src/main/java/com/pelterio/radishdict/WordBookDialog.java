/*
 * Shows a list of word books in a bottom sheet and hands the chosen one to a listener when OK is
 * pressed. The constructor stores the list before setupDialog, because setupDialog builds the
 * content and initContentView gives that list to the WordBookAdapter3. The listener is attached
 * afterwards through the chaining setSelectListener, and show and dismiss act on the one sheet.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import com.tormevex.base.util.DensityUtil;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelterio.radishdict.data.WordBook;

import java.util.List;

public class WordBookDialog {
    /**
     * 选中单词本回调
     */
    public interface WordBookSelectListener {
        /**
         * 当选中单词本
         * @param selectedWordBook 选中的单词本
         */
        void onWordBookSelected(WordBook selectedWordBook);
    }

    private Activity activity;
    private BottomSheetDialog dialog;
    private View okButton;
    private RecyclerView bookListView;
    private WordBookAdapter3 bookAdapter;
    private List<WordBook> wordBooks;
    private WordBookSelectListener selectListener;

    public WordBookDialog(Activity activity, List<WordBook> wordBooks) {
        this.activity = activity;
        this.wordBooks = wordBooks;
        setupDialog();
    }

    private View createContentView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_word_book_select_layout,
                null);
        initContentView(view);
        return view;
    }

    private void setupDialog() {
        // The sheet style depends on the platform: KitKat and older get BottomSheetStyle, later
        // versions BottomSheetStyleResize.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            dialog = new BottomSheetDialog(activity,
                    R.style.BottomSheetStyle);
        } else {
            dialog = new BottomSheetDialog(activity,
                    R.style.BottomSheetStyleResize);
        }

        View contentView = createContentView();

        dialog.setContentView(contentView);

        try {
            // Not hideable, so the sheet cannot be dragged shut, and it opens at 70% of the
            // display height, e.g. 1400 px on a 2000 px display; any exception here is swallowed
            // and the default behaviour stays.
            BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
            behavior.setHideable(false);
            behavior.setPeekHeight((int) (DensityUtil.getDisplayHeight(activity) * 0.7));
        } catch (Exception e) {
        }

        ((ViewGroup) contentView.getParent()).setBackgroundResource(android.R.color.transparent);
    }

    private void initContentView(View contentView) {
        okButton = contentView.findViewById(R.id.okBtn);
        bookListView = contentView.findViewById(R.id.wordBookList);

        bookAdapter = new WordBookAdapter3();
        bookListView.setAdapter(bookAdapter);
        bookListView.setLayoutManager(new LinearLayoutManager(activity));

        bookAdapter.setWordBooks(wordBooks);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, OK does nothing and the dialog stays open. An empty list has
                // no book to hand on, so OK then only closes the sheet.
                if (selectListener != null) {
                    if (bookAdapter.getItemCount() > 0) {
                        // The book handed on is whichever one the adapter reports as selected.
                        selectListener.onWordBookSelected(bookAdapter.getSelectedWordBook());
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Returns this so a caller can write new WordBookDialog(activity,
     * books).setSelectListener(listener).show().
     */
    public WordBookDialog setSelectListener(WordBookSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    public void show() {
        dialog.show();
    }
}
