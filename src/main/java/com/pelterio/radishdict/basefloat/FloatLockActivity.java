/*
 * Shows a word-review screen over the lock screen as a three-item vertical RecyclerView that snaps
 * one page at a time. Item 1 holds a ViewPager of shuffled word fragments, while items 0 and 2 are
 * blank pages that act as swipe targets. Dragging onto item 2 closes the activity, and dragging
 * back onto item 0 reveals a FloatSearchFragment for quick lookups, which the back key or its
 * search bar hides again. Words are loaded once on a background thread from the first onResume. A
 * one-second timer pushes a payload update to item 1 so the visible word fragment refreshes its
 * time.
 */
package com.pelterio.radishdict.basefloat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelterio.radishdict.DictDataMan;
import com.pelterio.radishdict.DictQueryDbMan;
import com.pelterio.radishdict.FloatSearchFragment;
import com.pelterio.radishdict.FragmentListPagerAdapter;
import com.pelterio.radishdict.R;
import com.pelterio.radishdict.dict.cache.DictCache;
import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBook;
import com.tormevex.base.ETActivity;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FloatLockActivity extends ETActivity {
    /**
     * Payload passed with notifyItemChanged so the three-argument onBindViewHolder takes the
     * partial path, which only refreshes the time instead of rebuilding the pager.
     */
    private static final String REFRESH_TIME_KEY = "refreshTime";
    /**
     * Static flag that is true between onResume and onPause, so other code can read it without
     * holding an instance.
     */
    public static boolean isForeground = false;

    private RecyclerView recyclerView;
    private WordPagerAdapter adapter;
    private LinearLayoutManager layoutManager;
    private List<Word> words;
    private Timer refreshTimer;
    private View fragmentView;
    private FloatSearchFragment lockFragment;
    /**
     * Guards loadWordsIfPermitted so the search fragment loads its words at most once per
     * activity, even though the permission callback can fire each time the search page is opened.
     */
    private boolean hasLoadedPermission;
    /**
     * Cleared by the first onResume so loadWords runs once rather than on every return to the
     * foreground.
     */
    private boolean firstLoad = true;
    /**
     * Set once a word is picked in the search fragment; from then on, dismissing the search closes
     * the whole activity instead of returning to the word page.
     */
    private boolean finishOnDismiss;
    private boolean resumeCheck;
    /**
     * Clock-seeded generator used by shuffleWords.
     */
    private Random random = new Random(System.currentTimeMillis());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the window appear above the keyguard and ask for the keyguard to be
        // dismissed.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
        com.githang.statusbar.StatusBarCompat.setTransparent(this);
        com.githang.statusbar.StatusBarCompat.setDarkMode(this);
        setContentView(R.layout.activity_float_lock);
        initView();

        // The Timer runs on its own thread, so each tick hops to the UI thread before touching the
        // adapter. The first tick comes after 500 ms and then one every 1000 ms, until onDestroy
        // cancels it. Only item 1 reacts to the payload.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> adapter.notifyItemChanged(1, REFRESH_TIME_KEY));
            }
        }, 500, 1000);

        // The check avoids registering twice; registration lets onEventMainThread receive string
        // events until onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setAdapter(adapter = new WordPagerAdapter());
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Becomes true at the first drag and is never reset. As a result, the startup
            // scrollToPosition(1) cannot trigger the close or search branches before the user has
            // touched the list, but programmatic scrolls made after a drag can.
            boolean userScrolled = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) userScrolled = true;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A first visible position of 2 means the word page has been pushed fully out by
                // the blank bottom page, so the activity closes.
                if (userScrolled && layoutManager.findFirstVisibleItemPosition() == 2) {
                    finish();
                }
                // A last visible position of 0 means only the blank top page is on screen; the
                // search overlay is made visible over it and animated in.
                if (userScrolled && layoutManager.findLastVisibleItemPosition() == 0) {
                    fragmentView.setVisibility(View.VISIBLE);
                    lockFragment.animateIn();
                    // The permission check runs every time search opens. Only the first success
                    // loads the fragment's words, because of hasLoadedPermission.
                    PermissionUtils.checkStoragePermission("1.存储权限:快捷方便，锁屏查词", new PermissionUtils.OnPermissionResultCallBack() {
                        @Override
                        public void onSuccess() {
                            if (!FloatLockActivity.this.hasLoadedPermission) {
                                FloatLockActivity.this.hasLoadedPermission = true;
                                FloatLockActivity.this.lockFragment.loadWordsIfPermitted();
                            }
                        }

                        @Override
                        public void onFail() {

                        }

                        @Override
                        public void onNever() {

                        }
                    });
                    BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-lock-search-word", BehaviourLogUtils.getValueMap().putValue("keyName", "单词锁屏-使用快速查词"));
                }
            }
        });
        // Starts on the word page so that the blank pages sit above and below it.
        layoutManager.scrollToPosition(1);

        // PagerSnapHelper makes each fling settle on a single item, so the list behaves like a
        // vertical pager of three full-screen pages.
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(recyclerView);

        fragmentView = findViewById(R.id.fragmentView);
        // Tapping the search bar hides the overlay. When the hide animation ends, the activity
        // finishes if a word was picked; otherwise it hides the container and scrolls back to the
        // word page.
        lockFragment = FloatSearchFragment.newInstance(false, false, new FloatSearchFragment.OnSearchBarClickListener() {
            @Override
            public void onClick() {
                lockFragment.hide(new FloatSearchFragment.OnHideEndListener() {
                    @Override
                    public void onHideEnd() {
                        if (finishOnDismiss) FloatLockActivity.this.finish();
                        else {
                            fragmentView.setVisibility(View.GONE);
                            recyclerView.smoothScrollToPosition(1);
                        }
                    }
                });
            }
        });
        lockFragment.setWordSelectedListener(new FloatSearchFragment.OnWordSelectedListener() {
            @Override
            public void onWordSelected(String word) {
                finishOnDismiss = true;
            }
        });
        // The fragment is attached to fragmentView at start, but the container stays hidden until
        // the user reaches item 0.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentView, lockFragment).commit();
    }

    private void loadWords() {
        // Without a signed-in user nothing can be loaded, so the activity closes at once.
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            finish();
            return;
        }
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                long st = System.currentTimeMillis();
                List<WordBook> books = DictDataMan.getInstance().loadCachedWordBooks(user.getUserId());
                // Books whose onuserbook is null or 0 are dropped. The index steps back after each
                // removal so the element shifted into slot i is checked too.
                for (int i = 0; i < books.size(); i++) {
                    if (books.get(i).getOnuserbook() == null || books.get(i).getOnuserbook() == 0) {
                        books.remove(i);
                        i--;
                    }
                }
                // 0: pick randomly, 1: collected words, 2: a word book
                int type = SuperDataMan.getPref("word_lock_class_type_" + user.getUserId(), 0);
                // The stored book is parsed even when the mode is not 2; it is used only when the
                // preference itself selects mode 2.
                String bookStr = SuperDataMan.getPref("word_lock_class_tata_word_book_" + user.getUserId(), "");
                WordBook book = ETMan.getMananger().getGson().fromJson(bookStr, WordBook.class);
                // Random mode gives collected words and each remaining book an equal chance. With
                // 3 books, nextInt(4) yields 0 to 3: 0 picks collected words, and 1 to 3 pick
                // books.get(0) to books.get(2). With no books left, nextInt(1) always returns 0,
                // so collected words are used.
                if (type == 0) {
                    Random random = new Random(System.currentTimeMillis());
                    int index = random.nextInt(books.size() + 1);
                    if (index == 0) type = 1;
                    else {
                        type = 2;
                        book = books.get(index - 1);
                    }
                }
                List<Word> loadedWords = null;
                if (type == 1) {
                    loadedWords = DictQueryDbMan.getInstance().getAllWordsOfUser(user.getUserId() + "");
                }
                if (type == 2) {
                    loadedWords = DictQueryDbMan.getInstance().getTataWords(user.getUserId(), book.getId());
                }

                // With no words to show, the activity closes, with finish posted to the UI thread.
                if (loadedWords == null || loadedWords.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else {
                    // The list is shuffled in place before it is published to the adapter.
                    shuffleWords(loadedWords);
                    FloatLockActivity.this.words = loadedWords;
                    // A full rebind of item 1, with no payload, makes bindPager build the word
                    // fragments now that words is set.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemChanged(1);
                        }
                    });
                    Log.d("MogekoSee", "加载锁屏单词用时: " + (System.currentTimeMillis() - st));
                }
            }
        });
    }

    /**
     * Repeatedly moves a randomly chosen remaining element into a new list until the input is
     * empty, then refills the same input list. The caller's list object is therefore reordered in
     * place rather than replaced.
     */
    private void shuffleWords(List<Word> words) {
        List<Word> shuffledWords = new ArrayList<>();
        while (words.size() != 0) {
            shuffledWords.add(words.remove(random.nextInt(words.size())));
        }
        words.addAll(shuffledWords);
    }

    class WordPagerAdapter extends RecyclerView.Adapter<WordPagerHolder> {
        /**
         * Fixed per adapter in the range 0 to 6. Each word fragment receives randomOffset plus its
         * index, so the numbers run consecutively; for example, an offset of 4 gives 4, 5, 6 and
         * so on.
         */
        private int randomOffset;

        public WordPagerAdapter() {
            randomOffset = new Random(System.currentTimeMillis()).nextInt(7);
        }

        @NonNull
        @Override
        public WordPagerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.float_lock_main_item_layout, parent, false);
            return new WordPagerHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull WordPagerHolder holder, int position) {
            // Positions 0 and 2 stay invisible but keep their size, so there is still a page to
            // scroll onto.
            switch (position) {
                case 0:
                case 2:
                    holder.itemView.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    holder.itemView.setVisibility(View.VISIBLE);
                    bindPager(holder);
                    break;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull WordPagerHolder holder, int position, @NonNull List<Object> payloads) {
            // Without payloads, the superclass call delegates to the two-argument
            // onBindViewHolder, which gives a full bind.
            if (payloads.isEmpty()) super.onBindViewHolder(holder, position, payloads);
            else {
                switch ((String) payloads.get(0)) {
                    case REFRESH_TIME_KEY:
                        // Until words arrive the holder has no pager adapter, so timer ticks are
                        // ignored.
                        if (holder.pagerAdapter == null) return;
                        // The cast below relies on bindPager filling the pager adapter only with
                        // WordLockFragment instances.
                        int currentItem = holder.pager.getCurrentItem();
                        ((WordLockFragment) holder.pagerAdapter.getItem(currentItem)).updateTime();
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // Always three pages: blank, words, blank.
            return 3;
        }

        private void bindPager(WordPagerHolder holder) {
            // The pager is built once per holder and only when words exist; later full binds of
            // the same holder keep the existing fragments.
            if (!(words == null || words.isEmpty() || holder.pagerAdapter != null)) {
                List<Fragment> fragments = new ArrayList<>();
                int index = 0;
                for (Word word : words) {
                    fragments.add(WordLockFragment.newInstance(word, randomOffset + index++));
                }
                // The fragments are managed by the activity's own fragment manager.
                holder.pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
                holder.pager.setAdapter(holder.pagerAdapter);
            }
        }
    }

    class WordPagerHolder extends RecyclerView.ViewHolder {
        ViewPager pager;
        FragmentListPagerAdapter pagerAdapter;

        public WordPagerHolder(@NonNull View itemView) {
            super(itemView);
            this.pager = itemView.findViewById(R.id.view_pager);
            // Pages beside the current one (absolute position of 1 or more) sit at 90 percent
            // size. In between, the scale falls linearly from 1.0 at the centre to 0.9; for
            // example, a position of 0.5 or -0.5 gives 0.95.
            this.pager.setPageTransformer(false, new ViewPager.PageTransformer() {
                private static final float MIN_SCALE = 0.9f;

                @Override
                public void transformPage(View view, float position) {
                    if (position <= -1.0F || position >= 1.0F) {
                        view.setScaleX(MIN_SCALE);
                        view.setScaleY(MIN_SCALE);
                    } else if (position <= 1.0F) {
                        if (position < 0.0F) {
                            float scale = 1.0F + 0.1F * position;
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                        } else {
                            float scale = 1.0F - 0.1F * position;
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                        }
                    }
                }
            });
        }
    }

    /**
     * EventBus delivers this on the main thread. It acts only while the word page is the lowest
     * visible item, and scrolls up to blank item 0. The search overlay then opens through
     * onScrolled, which needs an earlier drag to have set userScrolled.
     */
    public void onEventMainThread(String event) {
        if ("notify_word_search_click".equals(event) && layoutManager.findLastVisibleItemPosition() == 1) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        if (firstLoad) {
            firstLoad = false;
            loadWords();
        }
        if (resumeCheck) {
            // The flag is cleared before the check so that one flagged resume triggers exactly one
            // reload-or-close decision.
            resumeCheck = false;
            // On a flagged resume, words are reloaded if permission is granted and
            // DictCache.loaded is false. Otherwise search is hidden and the activity closes.
            if (!DictCache.loaded && PermissionUtils.isStoragePermissioned(this)) {
                lockFragment.loadWordsIfPermitted();
            } else {
                lockFragment.hide(new FloatSearchFragment.OnHideEndListener() {
                    @Override
                    public void onHideEnd() {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While item 0 is the first visible page, back dismisses the search the same way the
        // search bar does. Every back press returns false without calling super, so the base
        // class's back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                lockFragment.hide(new FloatSearchFragment.OnHideEndListener() {
                    @Override
                    public void onHideEnd() {
                        if (finishOnDismiss) FloatLockActivity.this.finish();
                        else {
                            fragmentView.setVisibility(View.GONE);
                            recyclerView.smoothScrollToPosition(1);
                        }
                    }
                });
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer thread, so no further adapter updates are posted after
        // destruction.
        if (refreshTimer != null) refreshTimer.cancel();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }
}
