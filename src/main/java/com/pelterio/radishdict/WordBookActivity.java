/*
 * Shows one word book as three swipeable word-list pages (to learn, to review, mastered) under a
 * tab strip, and lets the user play, review, delete, move or change the learning state of its
 * words. The WordBook arrives in the launching Intent; onCreate then sets up views, listeners and
 * pages in that order. Most handlers act on the current page's WordListFragment, found through
 * pagerAdapter and viewPager.getCurrentItem(). Server calls go through DictDataMan, and the shared
 * busy flag and loadingDialog keep sync, move and state-change requests from overlapping. A
 * normal/edit mode swaps the bottom bars, and EventBus string events or a resume can trigger a
 * delayed reload of every page.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBook;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.ColorFlipPagerTitleView;
import com.tormevex.base.view.DialogLoading;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import com.githang.statusbar.StatusBarCompat;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class WordBookActivity extends ETActivity {

    private static final String TAG = "MogekoWordBookActivity";
    /**
     * In edit mode the tabs are hidden, paging is locked and the batch-action bar is shown; mode
     * also decides what the back button and back key do.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_EDIT = 1;

    private View settingsButton;
    private ImageView backButton;
    private TextView backText;
    private LinearLayout contentLayout;

    private View noDataView;

    private MagicIndicator magicIndicator;
    /**
     * Custom pager whose paging edit mode switches off and on through setCanScroll.
     */
    private MyViewPager viewPager;
    private CommonNavigatorAdapter tabAdapter;
    private FragmentListPagerAdapter pagerAdapter;

    /**
     * Book shown on this screen; it is set once in onCreate and is not replaced, even after words
     * are moved to another book.
     */
    private WordBook wordBook;
    private DialogLoading loadingDialog;
    /**
     * Set while a sync, move or understand-state request is pending and cleared in that request's
     * callbacks; the sync, move and state actions show a wait prompt instead of starting while it
     * is set.
     */
    private boolean busy;
    /**
     * Set by the refreshWordBookActivity event and consumed in onResume, so the reload runs when
     * the screen is visible again rather than at once.
     */
    private boolean needsRefresh;
    /**
     * Lets onResume choose between the empty view and the content only on its first call; after
     * that, visibility changes come from the delete callbacks.
     */
    private boolean firstResume = true;

    private TextView titleText;

    private TextView editButton;
    private TextView cardLearnButton;
    private TextView removeButton;
    private TextView selectAllButton;

    private TextView randomReviewButton;
    private TextView reviewButton;
    private TextView noReviewButton;
    private TextView moveButton;

    private View bottomBarNormal;
    private View bottomBarEdit;

    private int mode = MODE_NORMAL;

    /**
     * Deletes the words selected on the current page in one server request with a comma-joined id
     * list; with nothing selected it only shows a prompt and sends nothing.
     */
    private void deleteSelectedWords() {
        List<Word> wordList = ((WordListFragment)pagerAdapter.getItem(viewPager.getCurrentItem())).takeSelectedWords();
        if (wordList.isEmpty()) {
            ToastUtils.show("请选择单词");
            return;
        }

        final StringBuilder ids = new StringBuilder();

        for (Word word : wordList) {
            ids.append(word.getId());
            ids.append(',');
        }
        // The list is non-empty here, so the builder always ends with a comma to drop; e.g. ids 3
        // and 7 build "3,7," and become "3,7".
        if (ids.length() != 0) {
            ids.deleteCharAt(ids.length() - 1);
        }
        // The book id is passed as text; on success the pages are checked for emptiness before
        // anything reloads.
        DictDataMan.getInstance().deleteWordsFromBook("" + wordBook.getId(), ids.toString(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object createObject, Object loadObject) {
                // Walks the pages in order. Each leading page that has no words is told to show
                // its no-data state, and the walk stops at the first page that still has words.
                // Only when no page has words does the whole screen switch to the empty view;
                // otherwise every page reloads.
                boolean empty = true;
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WordListFragment f = (WordListFragment)pagerAdapter.getItem(i);
                    if (!f.isWordListEmpty()) {
                        empty = false;
                        break;
                    }
                    f.showNoData();
                }
                if (empty) {
                    settingsButton.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
                else {
                    refreshAllFragments();
                }
                BehaviourLogUtils.sendBehaviourLog(WordBookActivity.this, "-word-book-detail-delete-word", BehaviourLogUtils.getValueMap().putValue("keyName", "生词本-所有单词-删除单词").putValue("wordBookName", wordBook.getWordBookName()));
            }

            @Override
            public void onFail(Object err, String msg) {
                ToastUtils.show("删除失败，请重试");
            }
        });
    }

    /**
     * Deletes a single word raised by a fragment's delete listener. It runs the same emptiness
     * walk as the batch delete, but when words remain it does not call refreshAllFragments.
     */
    private void deleteWord(final Word word) {
        DictDataMan.getInstance().deleteWordsFromBook("" + wordBook.getId(), "" + word.getId(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object createObject, Object loadObject) {
                boolean empty = true;
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WordListFragment f = (WordListFragment)pagerAdapter.getItem(i);
                    if (!f.isWordListEmpty()) {
                        empty = false;
                        break;
                    }
                    f.showNoData();
                }
                if (empty) {
                    settingsButton.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
                BehaviourLogUtils.sendBehaviourLog(WordBookActivity.this, "-word-book-detail-delete-word", BehaviourLogUtils.getValueMap().putValue("keyName", "生词本-所有单词-删除单词").putValue("wordBookName", wordBook.getWordBookName()).putValue("deleteWord", word.getWord()));
            }

            @Override
            public void onFail(Object err, String msg) {
                ToastUtils.show("删除失败，请重试");
            }
        });
    }

    /**
     * Collects the text of every word on the current page, in the fragment's order, for the
     * word-learn screen; an empty page gives an empty array, which the card-learn button checks
     * for.
     */
    private String[] getCurrentWordStrings() {
        List<Word> words = ((WordListFragment)pagerAdapter.getItem(viewPager.getCurrentItem())).getAllWords();

        int n = words.size();
        String[] strings = new String[n];
        for (int i = 0; i < n; i++) {
            strings[i] = words.get(i).getWord();
        }

        return strings;
    }

    /**
     * Builds the three pages and the tab strip. It must run after init, because it reads viewPager
     * and magicIndicator and installs a page listener that rewrites randomReviewButton.
     */
    private void initViewPager() {
        final List<Fragment> fragments = new ArrayList<>();
        // List order fixes the page indexes used elsewhere: 0, 1 and 2 match the tab titles, the
        // edit-mode labels and the review modes chosen by index. The third argument is whether the
        // book's onuserbook value is non-null.
        fragments.add(WordListFragment.newInstance(0, wordBook.getId().intValue(), wordBook.getOnuserbook() != null, true));
        fragments.add(WordListFragment.newInstance(0, wordBook.getId().intValue(), wordBook.getOnuserbook() != null, false));
        fragments.add(WordListFragment.newInstance(1, wordBook.getId().intValue(), wordBook.getOnuserbook() != null, true));

        // One delete listener and one click listener are created here and shared by all three
        // pages.
        WordListFragment.OnWordDeleteListener onWordDeleteListener = new WordListFragment.OnWordDeleteListener() {
            @Override
            public void onWordDelete(Word word) {
                deleteWord(word);
            }
        };

        WordListFragment.OnWordItemClickListener onWordItemClickListener = new WordListFragment.OnWordItemClickListener() {
            @Override
            public void onWordItemClick(int pagePos, Word word) {
                // Opens the player on the whole word list of the current page, starting at the
                // position the fragment reports for the tapped word.
                ActivityLauncher.openWordLearn(WordBookActivity.this, getCurrentWordStrings(), pagePos);
                BehaviourLogUtils.sendBehaviourLog(
                        WordBookActivity.this,
                        "-word-book-detail-word-detail-click",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "生词本-所有单词-单词详情点击跳转单词播放")
                                .putValue("wordBookName", wordBook.getWordBookName()).putValue("word", word.getWord())
                );
            }
        };

        for (Fragment f : fragments) {
            WordListFragment wordListFragment = (WordListFragment)f;
            wordListFragment.setOnWordDeleteListener(onWordDeleteListener);
            wordListFragment.setOnWordItemClickListener(onWordItemClickListener);
        }

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page alive while off screen, so switching
        // tabs does not tear pages down.
        viewPager.setOffscreenPageLimit(fragments.size());

        final CommonNavigator commonNavigator = new CommonNavigator(mInstance);
        tabAdapter = new CommonNavigatorAdapter() {
            // Titles are looked up by page index, so this array must stay in the same order as the
            // fragments list.
            String[] titles = new String[] {"待学习", "待复习", "已掌握"};
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // A fixed 18dp-wide, 2dp-high rounded line that accelerates as it leaves a tab and
                // decelerates as it arrives at the next one.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setLineWidth(UIUtil.dip2px(context, 18));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.main_color));
                indicator.setYOffset(DensityUtil.dip2px(mInstance, 0));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorFlipPagerTitleView colorFlipPagerTitleView = new ColorFlipPagerTitleView(mInstance);
                colorFlipPagerTitleView.setText(titles[index]);
                colorFlipPagerTitleView.setTextSize(14);
                colorFlipPagerTitleView.setNormalColor(0xff66707a);
                colorFlipPagerTitleView.setSelectedColor(0xff2c3f50);
                colorFlipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                colorFlipPagerTitleView.setMinWidth(DensityUtil.dip2px(mInstance, 80));
                return colorFlipPagerTitleView;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                // With adjust mode on, equal weights split the bar width evenly across the three
                // tabs.
                return 1.0f;
            }
        };
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(tabAdapter);
        magicIndicator.setNavigator(commonNavigator);
        initPageListener();
    }

    /**
     * Forwards ViewPager scroll events to the tab strip so the indicator follows the swipe, and
     * relabels the random button to match the selected page's task.
     */
    private void initPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
                magicIndicator.onPageScrollStateChanged(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                magicIndicator.onPageScrolled(arg0, arg1, arg2);
            }

            @Override
            public void onPageSelected(int index) {
                magicIndicator.onPageSelected(index);
                switch (index) {
                    case 0:
                        randomReviewButton.setText("随机学习");
                        break;
                    case 1:
                        randomReviewButton.setText("随机复习");
                        break;
                    case 2:
                        randomReviewButton.setText("随机练习");
                        break;
                    default:
                        break;
                }
                // In this mapping any index other than 0 or 1 is logged as the mastered tab.
                BehaviourLogUtils.sendBehaviourLog(WordBookActivity.this.mInstance, "-word-book-detail-select-tab",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "生词本-所有单词-选中标签").putValue("tabName", index == 0 ? "待学习" : index == 1 ? "待复习" : "已掌握"));
            }

        });
    }

    /**
     * Reloads every page after 500 ms on the main thread. The finishing check skips the reload if
     * the screen closed while waiting. Each call posts its own runnable, so two quick calls reload
     * the pages twice.
     */
    private void refreshAllFragments() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WordListFragment f = (WordListFragment)pagerAdapter.getItem(i);
                    f.loadWords();
                }
            }
        }, 500);
    }

    /**
     * Syncs the book's words from the server, marks words as understood in the local database off
     * the UI thread, and only then clears busy and reloads the pages on the UI thread. A call made
     * while busy only shows a wait prompt.
     */
    private void syncWordBook() {
        if (busy) {
            ToastUtils.show("请稍后");
            return;
        }
        busy = true;
        loadingDialog.showShare(backButton, 0, 0, 0);
        // The user is read once, before the request, so the background step uses the user who was
        // current when the sync began.
        final User user = UserDataMan.getUserDataMan().getUser();
        DictDataMan.getInstance().updateWordBookWords(wordBook.getId(), new HttpModuleHandleListener() {

            @Override
            public void onComplete(Object arg0, Object arg1) {
                ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                    @Override
                    public void background() {
                        // Runs on a background thread; the finishing check after it skips the UI
                        // update when the screen is already closing.
                        DictQueryDbMan.getInstance().markTataWordsUnderstood(user.getUserId(), wordBook.getId());
                        if (isFinishing()) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("同步完成！");
                                busy = false;
                                loadingDialog.dismiss();
                                refreshAllFragments();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFail(Object arg0, String arg1) {
                // On failure busy is cleared and the dialog hidden, so the user can start the sync
                // again.
                if (isFinishing()) {
                    return;
                }
                ToastUtils.show("同步失败，请重试");
                busy = false;
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Switches to edit mode for the current page only. Tabs are hidden and paging is locked, so
     * every batch action, and the later exit, acts on the same fragment.
     */
    private void enterEditMode() {
        mode = MODE_EDIT;

        bottomBarNormal.setVisibility(View.GONE);
        bottomBarEdit.setVisibility(View.VISIBLE);

        settingsButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.VISIBLE);
        magicIndicator.setVisibility(View.GONE);

        // Labels depend on the page: mastered offers relearn and practise, to-review offers stop
        // reviewing and review, to-learn offers move to mastered and learn. The noReview handler
        // later compares its own label text to pick the understand value, so these strings and
        // that comparison must stay in step.
        if (viewPager.getCurrentItem() == 2) {
            noReviewButton.setText("重新学习");
            reviewButton.setText("练习");
        } else if (viewPager.getCurrentItem() == 1) {
            noReviewButton.setText("不再复习");
            reviewButton.setText("复习");
        } else {
            noReviewButton.setText("移至已掌握");
            reviewButton.setText("学习");
        }

        // For books with onuserbook set, move and remove are shown greyed out, and their click
        // handlers also return early for such books.
        if (wordBook.getOnuserbook() != null) {
            moveButton.setTextColor(Color.parseColor("#FF999693"));
            removeButton.setTextColor(Color.parseColor("#FF999693"));
        } else {
            moveButton.setTextColor(Color.parseColor("#FF5C5956"));
            removeButton.setTextColor(getResources().getColor(R.color.main_color));
        }

        ((WordListFragment)pagerAdapter.getItem(viewPager.getCurrentItem())).sortByAlphabet();
        viewPager.setCanScroll(false);
    }

    /**
     * Restores the normal bar and the tabs, puts the current page back into time order and
     * re-enables paging.
     */
    private void exitEditMode() {
        mode = MODE_NORMAL;

        bottomBarNormal.setVisibility(View.VISIBLE);
        bottomBarEdit.setVisibility(View.GONE);

        settingsButton.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.GONE);
        magicIndicator.setVisibility(View.VISIBLE);

        ((WordListFragment)pagerAdapter.getItem(viewPager.getCurrentItem())).sortByTime();
        viewPager.setCanScroll(true);
    }

    /**
     * Looks up every view and sets the title. It needs wordBook to be set, and it must run before
     * initListener and initViewPager, which use these fields.
     */
    private void init() {
        noDataView = findViewById(R.id.no_data);
        backButton = (ImageView) findViewById(R.id.action_bar_back);
        editButton = (TextView) findViewById(R.id.tv_edit);
        cardLearnButton = (TextView) findViewById(R.id.tv_card_learn);
        removeButton = (TextView) findViewById(R.id.remove);
        selectAllButton = (TextView) findViewById(R.id.all_select);
        bottomBarNormal = findViewById(R.id.bottom_bar1);
        bottomBarEdit = findViewById(R.id.bottom_bar2);
        settingsButton = findViewById(R.id.action_bar_settings);
        backText = (TextView) findViewById(R.id.back);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        magicIndicator = (MagicIndicator) findViewById(R.id.magicIndicator);
        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        titleText = (TextView) findViewById(R.id.action_bar_title);
        randomReviewButton = (TextView) findViewById(R.id.randomReview);
        reviewButton = (TextView) findViewById(R.id.review);
        noReviewButton = (TextView) findViewById(R.id.noReview);
        moveButton = (TextView) findViewById(R.id.moveToOtherWordBook);
        titleText.setText(wordBook.getWordBookName(""));

        // One loading dialog is shared by every pending operation and shown against the back
        // button.
        loadingDialog = new DialogLoading(this, backButton, "请稍后...");
    }

    private void initListener() {
        // Opens the book picker for the current selection; the chosen book comes back in
        // onActivityResult under request code 0.
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordBook.getOnuserbook() != null) {
                    return;
                }
                if (((WordListFragment)pagerAdapter.getItem(viewPager.getCurrentItem())).getSelectedWords().isEmpty()) {
                    ToastUtils.show("请选择单词");
                    return;
                }
                if (busy) {
                    ToastUtils.show("请稍后");
                    return;
                }
                Intent intent = new Intent(WordBookActivity.this, SelectWordBookActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
            }
        });

        // Changes the understood state of the selected words in one request. Books without
        // onuserbook use the book-scoped call and others use the word-level call; both sets of
        // callbacks clear busy and hide the dialog.
        this.noReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<Word> words = ((WordListFragment)pagerAdapter.getItem(viewPager.getCurrentItem())).getSelectedWords();
                if (words.isEmpty()) {
                    ToastUtils.show("请选择单词");
                    return;
                }

                if (busy) {
                    ToastUtils.show("请稍后");
                    return;
                }

                busy = true;
                loadingDialog.showShare(backButton, 0, 0, 0);
                final StringBuilder ids = new StringBuilder();
                for (Word w : words) {
                    ids.append(w.getId());
                    ids.append(",");
                }
                if (0 != ids.length()) {
                    ids.deleteCharAt(ids.length() - 1);
                }

                // Example: on the mastered page the label is the relearn text, which gives 0; on
                // the other two pages the label differs, which gives 1.
                int understand = noReviewButton.getText().toString().equals("重新学习") ? 0 : 1; // 0重新学习，1不再复习
                BehaviourLogUtils.sendBehaviourLog(WordBookActivity.this.mInstance, "-word-book-detail-no-review",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "生词本-所有单词-点击不再复习/重新学习").putValue("option", understand == 0 ? "重新学习" : "不再复习"));
                if (wordBook.getOnuserbook() == null) {
                    DictDataMan.getInstance().updateWordBookWordUnderstand("" + wordBook.getId(), ids.toString(), understand, new HttpModuleHandleListener() {
                        @Override
                        public void onComplete(Object arg0, Object arg1) {
                            if (isFinishing()) {
                                return;
                            }
                            ToastUtils.show("操作成功！");
                            refreshAllFragments();
                            busy = false;
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onFail(Object arg0, String arg1) {
                            if (isFinishing()) {
                                return;
                            }
                            ToastUtils.show("网络连接失败");
                            busy = false;
                            loadingDialog.dismiss();
                        }
                    });
                }
                else {
                    DictDataMan.getInstance().updateWordUnderstand(ids.toString(), understand, new HttpModuleHandleListener() {
                        @Override
                        public void onComplete(Object arg0, Object arg1) {
                            if (isFinishing()) {
                                return;
                            }
                            ToastUtils.show("操作成功！");
                            refreshAllFragments();
                            busy = false;
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onFail(Object arg0, String arg1) {
                            if (isFinishing()) {
                                return;
                            }
                            ToastUtils.show("网络连接失败");
                            busy = false;
                            loadingDialog.dismiss();
                        }
                    });
                }
                // This event is posted as soon as the request is sent, before its outcome is
                // known, so listeners are notified whether it later succeeds or fails.
                EventBus.getDefault().post("refreshGlossaryFragmentTop");
            }
        });

        this.reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Word> words = ((WordListFragment)pagerAdapter.getItem(viewPager.getCurrentItem())).getSelectedWords();
                if (words.isEmpty()) {
                    ToastUtils.show("请选择要操作的单词~");
                    return;
                }
                // Review mode follows the page index: 0 on the to-learn page, 1 on to-review and 2
                // on mastered; any other index stays 0.
                int mode = 0;
                switch (viewPager.getCurrentItem()) {
                    case 1:
                        mode = 1;
                        break;
                    case 2:
                        mode = 2;
                        break;
                }
                ActivityLauncher.openWordReview(WordBookActivity.this, words, mode);
                BehaviourLogUtils.sendBehaviourLog(WordBookActivity.this, "-word-book-detail-review-click", BehaviourLogUtils.getValueMap().putValue("keyName", "生词本-所有单词-管理-复习按钮点击"));
                // Leaves edit mode, so the page is back in time order and paging is unlocked when
                // the user returns.
                exitEditMode();
            }
        });

        this.randomReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordListFragment wordListFragment = (WordListFragment)pagerAdapter.getItem(viewPager.getCurrentItem());
                // Works on a copy, so the removals below leave the fragment's own list untouched.
                List<Word> list = new ArrayList<>(wordListFragment.getAllWords());
                if (list.isEmpty()) {
                    ToastUtils.show("没有可操作的单词");
                    return;
                }
                List<Word> selected = new ArrayList<>();

                // The sample size comes from DictDataMan.
                int targetCount = DictDataMan.getInstance().getWordReviewTargetCount();
                // Samples without repeats by removing a random element each round; e.g. 50 words
                // with a target of 20 give 20 distinct words, while 12 words with that target are
                // all taken in page order.
                if (list.size() > targetCount) {
                    Random r = new Random(System.currentTimeMillis());
                    for (int i = 0; i < targetCount; i++) {
                        selected.add(list.remove(r.nextInt(list.size())));
                    }
                } else {
                    selected.addAll(list);
                }

                int mode = 0;
                switch (viewPager.getCurrentItem()) {
                    case 1:
                        mode = 1;
                        break;
                    case 2:
                        mode = 2;
                        break;
                }
                ActivityLauncher.openWordReview(WordBookActivity.this, selected, mode);
                BehaviourLogUtils.sendBehaviourLog(WordBookActivity.this, "-word-book-detail-random-review-click", BehaviourLogUtils.getValueMap().putValue("keyName", "生词本-所有单词-随机复习按钮点击"));
            }
        });

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode back only leaves edit mode; the back text beside it always closes
                // the screen.
                if (mode == MODE_EDIT) {
                    exitEditMode();
                } else {
                    finish();
                }
            }
        });

        this.backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterEditMode();
                BehaviourLogUtils.sendBehaviourLog(WordBookActivity.this.mInstance, "-word-book-detail-edit-click", BehaviourLogUtils.getValueMap().putValue("keyName", "生词本-所有单词-点击管理"));
            }
        });

        // Ignored for books with onuserbook set, matching the greyed style set in enterEditMode.
        this.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wordBook.getOnuserbook() != null) {
                    return;
                }
                deleteSelectedWords();
            }
        });

        // Acts only on the current page, which edit mode keeps fixed.
        this.selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WordListFragment)pagerAdapter.getItem(viewPager.getCurrentItem())).refreshWordList();
            }
        });

        this.cardLearnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays every word on the current page starting from the first; an empty page only
                // shows a hint.
                String[] strings = getCurrentWordStrings();
                if (strings.length == 0) {
                    ToastUtils.show("当前还没有单词！先去添加单词吧~");
                    return;
                }
                ActivityLauncher.openWordLearn(WordBookActivity.this, strings, 0);
                BehaviourLogUtils.sendBehaviourLog(WordBookActivity.this, "-word-book-detail-click-word-learn", BehaviourLogUtils.getValueMap().putValue("keyName", "生词本-所有单词-点击播放").putValue("wordBookName", wordBook.getWordBookName()));
            }
        });

        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openWordBookSetting(WordBookActivity.this);
            }
        });
    }

    /**
     * Handles the book picked for a move. Request code 0 is the picker started by the move button,
     * and the move goes ahead only when the result code is 0 and data is present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 0 && data != null) {
            WordBook newWordBook = (WordBook) data.getSerializableExtra("wordBook");
            if (wordBook.getId().equals(newWordBook.getId())) {  // 选中的还是 当前的生词本
                return;
            }
            // The move button would not open the picker while busy, so busy is set here directly
            // before the request.
            busy = true;
            loadingDialog.showShare(backButton, 0, 0, 0);

            List<Word> wordList = ((WordListFragment)pagerAdapter.getItem(viewPager.getCurrentItem())).getSelectedWords();
            // Moves are sent as comma-joined word texts, not ids, with the trailing comma dropped
            // as in the other joins.
            StringBuilder words = new StringBuilder();
            for (Word word : wordList) {
                words.append(word.getWord());
                words.append(",");
            }
            if (0 != words.length()) {
                words.deleteCharAt(words.length() - 1);
            }
            BehaviourLogUtils.sendBehaviourLog(
                    this,
                    "-word-book-detail-move-words",
                    BehaviourLogUtils.getValueMap().putValue("keyName", "生词本-所有单词-点击移动单词")
                            .putValue("fromWordBookName", wordBook.getWordBookName())
                            .putValue("toWordBookName", newWordBook.getWordBookName())
            );

            // Argument order is the word list, then the target book id, then the source book id.
            // Both success and failure reload the pages and release busy.
            DictDataMan.getInstance().moveWordsToWordBook(words.toString(), "" + newWordBook.getId(), "" + wordBook.getId(), new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object arg0, Object arg1) {
                    if (isFinishing()) {
                        return;
                    }
                    ToastUtils.show("移动成功！");
                    refreshAllFragments();
                    busy = false;
                    loadingDialog.dismiss();
                }

                @Override
                public void onFail(Object arg0, String arg1) {
                    if (isFinishing()) {
                        return;
                    }
                    ToastUtils.show("网络连接失败");
                    refreshAllFragments();
                    busy = false;
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Without a WordBook extra the screen finishes before any view setup, so the rest of the class
     * can rely on wordBook being set; an activity finished inside onCreate does not reach
     * onResume. Setup runs views, then listeners, then pages, and the EventBus registration is
     * guarded so it is not repeated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_book);
        StatusBarCompat.setColor(this, Color.WHITE, 0);
        StatusBarCompat.setLightMode(this);
        wordBook = (WordBook) this.getIntent().getSerializableExtra("wordBook");
        if (wordBook == null) {
            ToastUtils.show("找不到生词本，请重试");
            finish();
            return;
        }
        init();
        initListener();
        initViewPager();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if onCreate got as far as registering, which it skips when the extra is
        // missing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Receives EventBus string events on the main thread. One defers a reload to the next resume,
     * one starts a sync, and one reloads at once unless the screen is finishing; any other string
     * is ignored.
     */
    public void onEventMainThread(String event) {
        if ("refreshWordBookActivity".equals(event)) {
            needsRefresh = true;
        }
        else if ("synchronizeAuthoritativeDictionaries".equals(event)) {
            syncWordBook();
            BehaviourLogUtils.sendBehaviourLog(
                    WordBookActivity.this,
                    "-tata-word-book-click-synchronize-word-book",
                    BehaviourLogUtils.getValueMap().putValue("keyName", "权威生词本-点击同步生词本状态按钮").putValue("wordBookName", wordBook.getWordBookName(""))
            );
        }
        else if ("refreshAllFragment".equals(event) && !isFinishing()) {
            refreshAllFragments();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in edit mode only leaves edit mode and does not call the default back handling;
        // every other key goes to the normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mode == MODE_EDIT) {
            exitEditMode();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The empty view is chosen from the book's stored word count only on the first resume.
        if (firstResume) {
            firstResume = false;

            if (wordBook.getWordNum() == 0) {
                settingsButton.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
            else {
                settingsButton.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
        // A deferred refresh runs once and its flag is cleared, so later resumes do not reload
        // again.
        if (needsRefresh) {
            needsRefresh = false;
            refreshAllFragments();
        }
    }
}
