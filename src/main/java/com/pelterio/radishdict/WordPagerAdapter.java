/*
 * Pages through a word list with one WordCardFragment per word, kept in the fragments list
 * alongside the words list and indexed by the same position. setWords rebuilds the fragments and
 * resets the position to 0. When this adapter serves as the pager's page-change listener,
 * onPageSelected records the new position. It then stops audio and text-to-speech, reports a
 * forced settle, binds the word to its card and reports the selected word. Each card's playback
 * start and finish are forwarded to the PageStateListener.
 */
package com.pelterio.radishdict;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelterio.radishdict.data.Word;

import java.util.ArrayList;
import java.util.List;

public class WordPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
    private WordSelectListener wordListener;
    private PageStateListener pageListener;
    /**
     * After setWords this has exactly one fragment per word, and removeCurrentWord drops one
     * fragment per removed word, so the two sizes stay equal.
     */
    private List<WordCardFragment> fragments;
    private List<Word> words;
    private int currentPosition;
    private FragmentManager fragmentManager;

    public WordPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        fragments = new ArrayList<>();
        words = new ArrayList<>();
    }

    private WordCardFragment createPageFragment() {
        WordCardFragment fragment = WordCardFragment.newInstance();
        // Playback callbacks are attached only if a page listener already exists when the fragment
        // is made. Setting the listener later wires up just the current page.
        if (pageListener != null) {
            fragment.setCallback(new WordCardFragment.PlaybackListener() {
                @Override
                public void onStart() {
                    // Checked again at call time, since the listener field can change after the
                    // callback is attached.
                    if (pageListener != null) {
                        pageListener.onStart();
                    }
                }

                @Override
                public void onFinish(boolean force) {
                    if (pageListener != null) {
                        pageListener.onPageSettled(force);
                    }
                }
            });
        }
        return fragment;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public List<Word> getWords() {
        return words;
    }

    public void reloadCurrentPage() {
        // Skips the case where no fragments exist, such as before any setWords.
        if (currentPosition < fragments.size()) {
            fragments.get(currentPosition).playSequence();
        }
    }

    public void bindPage(int page) {
        // An out-of-range page is ignored. Reading words at the same index relies on the two lists
        // having equal sizes.
        if (page >= fragments.size() || page < 0) return;
        fragments.get(page).showWord(words.get(page), page, words.size());
    }

    public void removeCurrentWord() {
        // An empty list is a no-op, so nothing is removed.
        if (words.isEmpty()) return;

        // With 3 words and position 2, the last word goes, the size drops to 2 and the position
        // moves back to 1. Removing the only word leaves the position at -1.
        words.remove(currentPosition);
        //移除最后一个后，当前位置退回到末尾
        if (currentPosition >= words.size()) {
            currentPosition = words.size() - 1;
        }
        if (fragments.size() > words.size()) {
            // The last fragment is dropped rather than the current one, because pages are rebound
            // by position. This method does not call notifyDataSetChanged, so the caller must.
            fragments.remove(fragments.size() - 1);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged,
        // so removals and new lists show up.
        return POSITION_NONE;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void setWords(List<Word> words) {
        // A null or empty list is ignored and the previous words stay.
        if (words == null || words.isEmpty()) return;
        fragments.clear();
        for (int index = 0; index < words.size(); ++index) {
            fragments.add(createPageFragment());
        }
        // The caller's list is kept by reference and returned as is by getWords, so outside edits
        // change the adapter's contents.
        this.words = words;
        currentPosition = 0;
        notifyDataSetChanged();
    }

    public void setWordListener(WordSelectListener listener) {
        this.wordListener = listener;
    }

    public void setPageListener(PageStateListener listener) {
        this.pageListener = listener;
        // Only the current page's fragment gets the new callback; other existing fragments keep
        // whatever they had.
        if (currentPosition < fragments.size()) {
            WordCardFragment current = fragments.get(currentPosition);
            current.setCallback(new WordCardFragment.PlaybackListener() {
                @Override
                public void onStart() {
                    listener.onStart();
                }

                @Override
                public void onFinish(boolean force) {
                    listener.onPageSettled(force);
                }
            });
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Stops the previous page's audio and speech before the new card starts.
        AudioPlayerUtil.release();
        if (Tabhome.getInstance() != null){
            Tabhome.getInstance().ttsEngine.stop();
        }
        if (pageListener != null) {
            // Always reports a forced settle on a page change, whatever the playback state.
            pageListener.onPageSettled(true);
        }
        // Binds the selected card only now, so a page shows its word once it becomes current.
        bindPage(currentPosition);
        if (wordListener != null) {
            wordListener.onWordSelected(words.get(position).getWord());
        }
    }

    public interface WordSelectListener {
        void onWordSelected(String word);
    }

    public interface PageStateListener {
        void onPageSettled(boolean force);

        void onStart();
    }
}
