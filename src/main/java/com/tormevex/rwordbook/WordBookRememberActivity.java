/*
 * Shows the words of one word-book menu as swipeable flash cards, with the word and spelling
 * masked by default, previous and next buttons, a position counter and audio for the current word.
 * onCreate copies the menu's word list and points news at its first entry, and the first onResume
 * lines the pager, counter and audio up with that entry. When the pager reports a selection, news
 * and currentPage move to that page, the word plays, the buttons are refreshed and the word is
 * recorded as remembered under the menu's code. Words are matched by their text, so news and the
 * list must agree on each word.
 */
package com.tormevex.rwordbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETNoBackFragmentActivity;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.view.CirclePageIndicator;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class WordBookRememberActivity extends ETNoBackFragmentActivity {

    private CirclePageIndicator indicator;
    private ViewPager mViewPager;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * The word on screen. Button moves, audio, stats and remembered-word records all read it, and
     * onCreate sets it before anything else uses it.
     */
    private WordBook news;
    /**
     * Comes from the intent. Its code keys the remembered-word records, and its list fills
     * wordBooks.
     */
    private WordBookMenu menu;
    /**
     * Local copy of the menu's words. Pager position i shows element i.
     */
    private List<WordBook> wordBooks = new ArrayList<>();

    /**
     * Set only when the pager reports a selection. The buttons work from news instead.
     */
    private int currentPage;
    private TextView progressText;
    private View prevBtn;
    private View nextBtn;

    /**
     * Makes setFirstIn run on the first onResume only, not each time the screen returns.
     */
    private boolean isFirst = true;

    /**
     * True when the current word has another entry after it. With 3 words and news at index 1,
     * 1+1=2<3 gives true; at index 2 it gives false. Every matching index is checked, so an
     * earlier duplicate of the word also counts.
     */
    private boolean canNext() {
        if (wordBooks != null) {
            for (int i = 0; i < wordBooks.size(); i++) {
                String word = wordBooks.get(i).getWord();
                if (word != null && word.equals(news.getWord())) {
                    if (i + 1 < wordBooks.size()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares only with the first entry: any current word other than the first word means a
     * previous page exists. An empty list gives false.
     */
    private boolean canPrev() {
        if (wordBooks != null && wordBooks.size() > 0) {
            String word = wordBooks.get(0).getWord();
            if (word != null && !word.equals(news.getWord())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first index whose word equals news's word. It returns 0 when news is null or
     * nothing matches, which is the same answer as a match on the first page.
     */
    private int getCurrentPage() {
        int index = 0;
        if (news != null) {
            for (int i = 0; i < wordBooks.size(); i++) {
                String word = wordBooks.get(i).getWord();
                if (word != null && word.equals(news.getWord())) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private void initViewPager() {
        mViewPager = findViewById(R.id.viewpager);
        viewPagerAdapter = new ViewPagerAdapter();

        // Keeps up to four pages alive on each side, so nearby cards stay attached and keep their
        // text.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(viewPagerAdapter);

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        // The pager is bound before the listener is set, and page-change callbacks reach this code
        // through the indicator.
        indicator.setViewPager(mViewPager);

        indicator.setRadius(DensityUtil.dip2px(this, 5));
        indicator.setStrokeColor(Color.WHITE);
        indicator.setStrokeWidth(2f);
        indicator.setFillColor(Color.WHITE);
        indicator.setPageColor(Color.TRANSPARENT);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The pager position is a direct index into wordBooks, so news follows swipes as
                // well as button moves.
                news = wordBooks.get(position);
                currentPage = position;
                // The counter is 1-based: position 0 of 10 words shows 1/10.
                progressText.setText((position + 1) + "/" + wordBooks.size());
                playSpeak();
                refreshData();

                // Runs off the main thread with the word taken at selection time. Selecting a page
                // is enough to mark its word remembered.
                final String selectedWord = news.getWord();
                ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                    @Override
                    public void background() {
                        WordMenuDataMan.getDataMan().addRememberedWords(menu.getCode(), selectedWord);
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Returns the entry after the current word, or null when the word is last or not in the list.
     */
    private WordBook next() {
        if (wordBooks != null) {
            for (int i = 0; i < wordBooks.size(); i++) {
                String word = wordBooks.get(i).getWord();
                if (word != null && word.equals(news.getWord())) {
                    if (i + 1 < wordBooks.size()) {
                        return wordBooks.get(i + 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does nothing for a null menu or context. From an Activity it starts for a result with custom
     * transitions. From any other context it needs the new-task flag to start an activity.
     */
    public static void open(WordBookMenu menu, Context context) {
        if (menu == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, WordBookRememberActivity.class);
        intent.putExtra("news", menu);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 0);
            activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void playSpeak() {
        // Stops the current clip first so quick page changes do not overlap audio.
        AudioMgr.stop();
        AudioMgr.startPlayVoice(news.getSpeakResourceUrl(), new AudioMgr.SuccessListener() {
            @Override
            public void success() {

            }

            @Override
            public void playover() {

            }

            @Override
            public void fail(String msg) {

            }
        });
    }

    /**
     * Mirror of next(): returns the entry before the current word, or null when the word is first
     * or not found.
     */
    private WordBook prev() {
        if (wordBooks != null) {
            for (int i = 0; i < wordBooks.size(); i++) {
                String word = wordBooks.get(i).getWord();
                if (word != null && word.equals(news.getWord())) {
                    if (i - 1 >= 0) {
                        return wordBooks.get(i - 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only updates the visibility of the prev and next buttons. The callers handle the counter and
     * audio.
     */
    private void refreshData() {
        refreshNextPrev();
    }

    /**
     * Runs on the first resume. The counter and audio are set here directly because selecting the
     * page already shown does not call onPageSelected. For the same reason the first word is
     * recorded below.
     */
    private void setFirstIn() {
        int page = getCurrentPage();
        progressText.setText((page + 1) + "/" + wordBooks.size());
        playSpeak();
        mViewPager.setCurrentItem(page);

        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                WordMenuDataMan.getDataMan().addRememberedWords(menu.getCode(), news.getWord());
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The current word's id, as text.
     */
    public String getStatValue() {
        return news.getId() + "";
    }

    /**
     * The layout's back control just closes the screen.
     */
    @Override
    public void loginBack(View view) {
        finish();
    }

    public String getStatType() {
        return "wordreadmember_detail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set to OK first, so a caller that started this screen for a result gets OK
        // however it closes.
        setResult(Activity.RESULT_OK);

        // The progress window feature is optional, and any failure to request it is ignored.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }

        // The key matches the extra that open() writes.
        menu = (WordBookMenu) getIntent().getSerializableExtra("news");

        setContentView(R.layout.rtranslatewordbook_line_detail);

        progressText = findViewById(R.id.progressText);

        prevBtn = findViewById(R.id.prevBtn);
        nextBtn = findViewById(R.id.nextBtn);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // next() is non-null whenever canNext() is true. The page is found again by word
                // so that news and the pager stay in step.
                if (canNext()) {
                    WordBook wordBook = next();
                    if (wordBook != null) {
                        news = wordBook;
                        int page = getCurrentPage();
                        mViewPager.setCurrentItem(page);

                        refreshData();
                    }
                }
            }
        });
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canPrev()) {
                    WordBook wordBook = prev();
                    if (wordBook != null) {
                        news = wordBook;
                        int page = getCurrentPage();
                        mViewPager.setCurrentItem(page);

                        refreshData();
                    }
                }
            }
        });

        // The list is filled and news is set before initViewPager, so the adapter's first count
        // and pages see the words.
        wordBooks.clear();
        wordBooks.addAll(menu.getWordBooks());
        news = wordBooks.get(0);

        initViewPager();
        refreshData();
    }

    @Override
    protected void onDestroy() {
        // Stops audio before teardown so a clip does not keep playing after the screen closes.
        AudioMgr.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isFirst) {
            isFirst = false;
            setFirstIn();
        }
    }

    /**
     * Gone buttons are hidden and take no space. They are not just disabled.
     */
    public void refreshNextPrev() {
        if (canNext()) {
            nextBtn.setVisibility(View.VISIBLE);
        } else {
            nextBtn.setVisibility(View.GONE);

        }

        if (canPrev()) {
            prevBtn.setVisibility(View.VISIBLE);
        } else {
            prevBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Caches cards by word text in a weak map and reuses a card when its page is created again.
     * isMask is shared by all cards, so toggling one card masks or unmasks every cached card.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private Map newsView = new WeakHashMap();
        private boolean isMask = true;

        ViewPagerAdapter() {
        }

        /**
         * Puts one block character per char: "cat" becomes three blocks, and an empty string stays
         * empty.
         */
        private String getMaskStr(String text) {
            int length = text.length();
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < length; i++) {
                sb.append("■");
            }
            return sb.toString();
        }

        /**
         * Reads the real text back from each view's tag, so the tags must be set first. An unset
         * tag becomes the text "null", which masks to four blocks; when unmasked it is blanked for
         * the spelling.
         */
        private void refreshShowText(TextView contentText, TextView textView, TextView spellText, View moreBtn) {
            if (isMask) {
                contentText.setText(getMaskStr(contentText.getTag() + ""));
                spellText.setText(getMaskStr(spellText.getTag() + ""));

                textView.setText("显示所有");
                moreBtn.setVisibility(View.GONE);
            } else {
                contentText.setText(String.valueOf(contentText.getTag()));
                String spell = String.valueOf(spellText.getTag());
                spellText.setText("null".equalsIgnoreCase(spell) ? "" : spell);

                textView.setText("隐藏所有");
                moreBtn.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Applies the shared mask state again to every card still in the cache, so the attached
         * cards match the one just toggled.
         */
        private void resetAll() {
            Iterator iterator = newsView.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, View> entry = (Map.Entry<String, View>) iterator.next();
                View view = entry.getValue();
                TextView content = view.findViewById(R.id.content);
                TextView textView = view.findViewById(R.id.toggleBtn);
                ImageView readBtn = view.findViewById(R.id.readBtn);
                TextView detailText = view.findViewById(R.id.spellText);
                View moreBtn = view.findViewById(R.id.moreBtn);

                refreshShowText(content, textView, detailText, moreBtn);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Positions outside the current list are ignored.
            if (position >= wordBooks.size() || position < 0) {
                return;
            }
            WordBook newsLine = wordBooks.get(position);
            // The card is looked up by word, so a word that appears twice shares one cached card.
            container.removeView((View) newsView.get(newsLine.getWord()));
        }

        @Override
        public int getCount() {
            return wordBooks.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final WordBook wordBook = wordBooks.get(position);
            // Uses the cached card for this word, or inflates a new one without attaching it yet.
            View view = (View) newsView.get(wordBook.getWord());
            if (view == null) {
                view = LayoutInflater.from(WordBookRememberActivity.this).inflate(R.layout.rtranslate_wordbook_remember_card, mViewPager, false);
                newsView.put(wordBook.getWord(), view);
            }

            final TextView contentText = view.findViewById(R.id.content);
            final TextView textView = view.findViewById(R.id.toggleBtn);
            ImageView readBtn = view.findViewById(R.id.readBtn);
            final TextView spellText = view.findViewById(R.id.spellText);
            final View moreBtn = view.findViewById(R.id.moreBtn);

            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WordBookDetailActivity.open(wordBook, WordBookRememberActivity.this);
                }
            });

            FontUtils.populateRobotLight(contentText);

            // Masks the word at once. refreshShowText below then applies the shared mode using the
            // tags set here.
            if (!TextUtils.isEmpty(wordBook.getWord())) {
                contentText.setText(getMaskStr(wordBook.getWord()));
            }

            if (!TextUtils.isEmpty(wordBook.getSpell())) {
                spellText.setText(wordBook.getSpell());
                spellText.setTag(wordBook.getSpell());
            }

            // The tags hold the plain text that refreshShowText reads back.
            contentText.setTag(wordBook.getWord());

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the shared flag for this card. resetAll then brings every other cached
                    // card to the same mode.
                    if (isMask) {
                        contentText.setText(String.valueOf(contentText.getTag()));
                        String spell = String.valueOf(wordBook.getSpell());
                        spellText.setText("null".equalsIgnoreCase(spell) ? "" : spell);

                        textView.setText("隐藏所有");
                        moreBtn.setVisibility(View.VISIBLE);
                        isMask = false;
                    } else {
                        contentText.setText(getMaskStr(wordBook.getWord()));
                        spellText.setText(getMaskStr(wordBook.getSpell() + ""));

                        textView.setText("显示所有");
                        moreBtn.setVisibility(View.GONE);
                        isMask = true;
                    }

                    resetAll();
                }
            });

            readBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioMgr.startPlayVoice(wordBook.getSpeakResourceUrl(), new AudioMgr.SuccessListener() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void playover() {

                        }

                        @Override
                        public void fail(String msg) {

                        }
                    });
                }
            });

            // A reused card may have been left in the other mode, so the shared state is applied
            // again.
            refreshShowText(contentText, textView, spellText, moreBtn);

            // Removing the card first stops a reused card from being added twice, which would
            // throw because a view can have only one parent.
            container.removeView(view);
            container.addView(view);

            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells the pager to rebuild every page on any data-set change.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page objects are the card views themselves.
            return view == o;
        }
    }
}
