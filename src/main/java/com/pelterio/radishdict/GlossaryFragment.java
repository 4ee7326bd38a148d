/*
 * A tab screen that shows a user's word books in a three-column grid, with counts of words to
 * learn and to review, a clock-in day count and a daily target. Loading runs as a chain.
 * reloadWordBooks syncs the books, and an EventBus string event reports that the tables were
 * saved. syncWordBooks then appends server books whose onuserbook is 1 and orders the books by
 * creation time with the stored default first. fetchMissingWords downloads any such book not yet
 * stored locally. refreshCounts rebuilds learnWords and reviewWords on a background thread and
 * publishes them on the UI thread, where the random learn and review buttons read them.
 */
package com.pelterio.radishdict;

import de.greenrobot.event.EventBus;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBook;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.app.hubert.guide.model.HighLight;
import com.tormevex.base.util.GuidePageUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.DialogLoading;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class GlossaryFragment extends Fragment {
    private static final String TAG = "GlossaryFragment";

    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    /**
     * Set in onCreate. The listener classes in this package read it for isFinishing checks, so it
     * must be set before any request goes out.
     */
    FragmentActivity activity;
    private TextView editButton;
    private TextView finishButton;
    private RecyclerView wordBookList;
    private WordBookAdapter2 wordBookAdapter;
    private TextView studyCountView;
    private TextView reviewingCountView;
    private TextView reviewCountView;
    private TextView fastReviewCountView;
    private View randomLearnButton;
    private View randomReviewButton;
    private SwipeRefreshLayout swipeRefresh;
    private TextView settingsButton;
    private View calendarButton;
    private TextView dayCountView;
    /**
     * Holds the books from the latest sync reply. It is cleared when a reload starts and again
     * when the sync event consumes it, so syncWordBooks runs at most once per reply.
     */
    private List<WordBook> wordBooks;
    /**
     * Records that the save event came before the sync reply, so the reply itself starts
     * syncWordBooks.
     */
    private boolean syncSaved;
    @Nullable
    private OnCountChangedListener countListener;
    /**
     * Holds words not understood whose review level is 0; the random learn button samples from it.
     */
    private List<Word> learnWords = new ArrayList<>();
    /**
     * Holds words not understood, with a nonzero level, whose next review time has passed; the
     * random review button passes it whole.
     */
    private List<Word> reviewWords = new ArrayList<>();
    /**
     * Set by the refresh and login events and consumed in onResume, so the reload runs when the
     * screen becomes visible.
     */
    private boolean needsReload;
    /**
     * Nothing shown clears this flag once it is set, so every later onResume with a logged-in user
     * refreshes the counts.
     */
    private boolean needsTopRefresh;
    private View targetWordNumLayout;
    private TextView targetWordNumView;

    public static GlossaryFragment newInstance() {
        GlossaryFragment fragment = new GlossaryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    private void initViews(View view) {
        editButton = view.findViewById(R.id.tv_edit);
        finishButton = view.findViewById(R.id.finish);
        wordBookList = view.findViewById(R.id.word_books);
        swipeRefresh = view.findViewById(R.id.swipe);
        settingsButton = view.findViewById(R.id.settings);
        calendarButton = view.findViewById(R.id.calendar);
        dayCountView = view.findViewById(R.id.dayCount);
        reviewCountView = view.findViewById(R.id.reviewCount);
        fastReviewCountView = view.findViewById(R.id.fastReviewCount);
        studyCountView = view.findViewById(R.id.studyCount);
        reviewingCountView = view.findViewById(R.id.reviewingCount);
        randomLearnButton = view.findViewById(R.id.randomLearn);
        randomReviewButton = view.findViewById(R.id.randomReview);
        wordBookLayout = view.findViewById(R.id.rlWordBook);
        reviewDetailsLayout = view.findViewById(R.id.review_details);

        // The same column count, 3, goes to both the adapter and the grid layout manager.
        wordBookAdapter = new WordBookAdapter2(activity, 3);
        wordBookList.setAdapter(wordBookAdapter);
        wordBookList.setLayoutManager(new GridLayoutManager(activity, 3));
        // The loading dialog is anchored to editButton; fetchMissingWords shows it at that anchor.
        loadingDialog = new DialogLoading(activity, editButton, "初始化中...");
        targetWordNumLayout = view.findViewById(R.id.set_target_word_num);
        targetWordNumView = view.findViewById(R.id.target_word_num_content);
        // The target label starts from the stored review target count.
        showTargetWordNum(DictDataMan.getInstance().getWordReviewTargetCount());
    }

    private void bindListeners() {
        // 点击事件
        wordBookAdapter.setItemClickListener(new WordBookAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(WordBook wordBook) {
                // Every book click needs a logged-in user, including clicks on the user's own
                // books.
                if (!UserDataMan.getUserDataMan().isLogin()) {
                    ToastUtils.show("请先登录");
                    UserForwardHelper.toThirdLoginActivity(activity);
                    return;
                }

                // A book whose onuserbook is null opens directly. Any other book opens only once
                // its words are in the local per-book table; otherwise it is downloaded first.
                if (wordBook.getOnuserbook() == null) {
                    ActivityLauncher.openWordBook(activity, wordBook);
                } else {
                    User loginUser = UserDataMan.getUserDataMan().getUser();
                    if (DictQueryDbMan.getInstance().isWordInTataBook(loginUser.getUserId(), wordBook.getId())) {
                        ActivityLauncher.openWordBook(activity, wordBook);
                    } else {
                        // While a batch from fetchMissingWords is in flight, a single download is
                        // refused with a toast instead of starting alongside the batch.
                        if (loadingBooks) {
                            ToastUtils.show("请稍等");
                            return;
                        }
                        downloadWordBook(wordBook, loginUser.getUserId());
                    }

                    // The click is logged only for books whose onuserbook is set, whether they
                    // were opened or downloaded.
                    BehaviourLogUtils.sendBehaviourLog(activity, "-tata-word-book-click-word-book",
                            BehaviourLogUtils.getValueMap().putValue("keyName", "权威生词本-点击生词本").putValue("wordBookName", wordBook.getWordBookName("")));
                }
            }
        });
        wordBookAdapter.setLongClickListener(new WordBookAdapter2.LongClickListener() {
            @Override
            public boolean onItemLongClick(WordBook wordBook) {
                List<Word> wordsInBook;

                // A null id maps to -1, the id that the logged-out placeholder book carries.
                int bookId = wordBook.getId() == null ? -1 : wordBook.getId();
                if (wordBook.getOnuserbook() == null) {
                    wordsInBook = DictQueryDbMan.getInstance().getWordsInBook(bookId);
                    BehaviourLogUtils.sendBehaviourLog(activity, "-word-book-long-click-to-word-play",
                            BehaviourLogUtils.getValueMap().putValue("keyName", "生词本tab-长按生词本到生词播放界面"));
                } else {
                    User loginUser = UserDataMan.getUserDataMan().getUser();
                    // Books whose onuserbook is set read their words from the per-user table that
                    // the download listeners fill.
                    wordsInBook = DictQueryDbMan.getInstance().getTataWords(loginUser.getUserId(), bookId);
                    BehaviourLogUtils.sendBehaviourLog(activity, "-tata-word-book-long-click-word-book",
                            BehaviourLogUtils.getValueMap().putValue("keyName", "权威生词本-长按生词本").putValue("wordBookName", wordBook.getWordBookName("")));
                }
                // An empty book shows a toast and still consumes the long press by returning true.
                if (wordsInBook.isEmpty()) {
                    ToastUtils.show("生词本中空空如也！");
                    return true;
                }

                // Only the word strings go to the learn screen, which starts at index 0.
                String[] wordsArray = extractWordStrings(wordsInBook);

                ActivityLauncher.openWordLearn(activity, wordsArray, 0);
                return true;
            }
        });
        wordBookAdapter.setGuideListener(new WordBookAdapter2.GuideListener() {
            @Override
            public void onGuideShow(View view) {
                // The guide steps highlight the random review button first and then the given book
                // item. The corner radii, 40dp then 4, follow that same order.
                View[] views = new View[]{randomReviewButton, view};
                int[] layouts = new int[]{R.layout.fl_fast_review_guide, R.layout.fl_word_book_guide};
                int corner = DensityUtils.dp2px(40.0F);
                HighLight.Shape[] shapes = new HighLight.Shape[]{HighLight.Shape.ROUND_RECTANGLE, HighLight.Shape.ROUND_RECTANGLE};
                int[] corners = new int[]{corner, 4};
                GuidePageUtil.showGuideList(views, layouts, shapes, corners, 0, "showGlossaryGuide", activity, new GuidePageUtil.OnRemoveListener() {
                    @Override
                    public void onRemove() {
                        // 进行老版本数据的加载
                        loadOldData();
                        reloadWordBooks();
                    }
                });
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode needs a logged-in user; leaving edit mode through finishButton does
                // not.
                if (!UserDataMan.getUserDataMan().isLogin()) {
                    ToastUtils.show("请先登录");
                    UserForwardHelper.toThirdLoginActivity(getActivity());
                    return;
                }
                wordBookAdapter.enterEditMode();
                editButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);

                BehaviourLogUtils.sendBehaviourLog(activity, "-word-book-edit-click",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "生词本tab页-点击管理生词本"));
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordBookAdapter.exitEditMode();
                editButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
            }
        });

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.main_color));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh runs the full network reload, which stops the spinner on each
                // of its end paths.
                reloadWordBooks();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User loginUser = UserDataMan.getUserDataMan().getUser();
                if (loginUser == null) {
                    ToastUtils.show("请登陆");
                    UserForwardHelper.toThirdLoginActivity(activity);
                    return;
                }
                ActivityLauncher.openWordBookSetting(activity);
            }
        });
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User loginUser = UserDataMan.getUserDataMan().getUser();
                if (loginUser == null) {
                    ToastUtils.show("请登陆");
                    UserForwardHelper.toThirdLoginActivity(activity);
                    return;
                }
                ActivityLauncher.openClockIn(activity);
                BehaviourLogUtils.sendBehaviourLog(activity, "-word-book-calendar-click",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "生词本tab页-点击日历"));
            }
        });
        randomLearnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (learnWords.isEmpty()) {
                    ToastUtils.show("一个待复习的单词都没有啦，快去添加单词吧~");
                    return;
                }
                // Sampling works on a copy, so learnWords keeps all its entries for later clicks.
                List<Word> candidates = new ArrayList<>(learnWords);
                List<Word> picks = new ArrayList<>();
                Set<String> pickWords = new HashSet<>();

                // Seeding with the current time gives a different draw on each click.
                Random random = new Random(System.currentTimeMillis());
                final int targetWordNum = DictDataMan.getInstance().getWordReviewTargetCount();

                // Words are drawn without replacement until targetWordNum distinct word strings
                // are picked or the candidates run out. Repeats of the same spelling, such as a
                // word present in several books, are skipped. For example, a target of 10 with 6
                // candidates, two of which share a spelling, gives 5 picks.
                while (picks.size() < targetWordNum && !candidates.isEmpty()) {
                    Word word = candidates.remove(random.nextInt(candidates.size()));
                    if (!pickWords.contains(word.getWord())) {
                        pickWords.add(word.getWord());
                        picks.add(word);
                    }
                }
                ActivityLauncher.openWordReview(activity, picks, 0);
                BehaviourLogUtils.sendBehaviourLog(activity, "-word-book-fast-learn-click",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "生词本-快速学习点击"));
            }
        });
        randomReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reviewWords.isEmpty()) {
                    ToastUtils.show("没有待复习的单词");
                    return;
                }
                // Unlike the learn button, this passes the whole reviewWords list, with no
                // sampling or duplicate check.
                ActivityLauncher.openWordReview(activity, reviewWords, 1);
                BehaviourLogUtils.sendBehaviourLog(activity, "-word-book-fast-review-btn-click",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "生词本-快速复习按钮点击"));
            }
        });

        targetWordNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only updates the label here, through showTargetWordNum.
                pickTargetWordNum();
            }
        });
    }

    // 查询学习、复习生词数
    final void refreshCounts() {
        // 窗口关闭了，直接返回
        if (activity.isFinishing()) {
            // A finishing activity skips the whole refresh, including the clearing of both lists.
            return;
        }

        // This count is written before the user check, so it updates even when no one is logged
        // in.
        studyCountView.setText("" + DictDataMan.getInstance().getKeyWordReviewCount());

        // Both lists are replaced by empty ones now and by the background pass's lists when it
        // finishes. The random learn and review buttons read these same fields.
        reviewWords = new ArrayList<>();
        learnWords = new ArrayList<>();

        final User user = UserDataMan.getUserDataMan().getUser();
        // When logged out, the lists that were just emptied give zero counts, the listener
        // receives 0 and the review badge is hidden.
        if (user == null) {
            reviewingCountView.setText(String.valueOf(reviewWords.size()));
            reviewCountView.setText(String.valueOf(learnWords.size()));
            if (countListener != null) {
                countListener.onCountChanged(0);
            }
            if (reviewWords.size() > 0){
                fastReviewCountView.setVisibility(View.VISIBLE);
                if (reviewWords.size() > 99){
                    fastReviewCountView.setText("99+");
                }else{
                    fastReviewCountView.setText(String.valueOf(reviewWords.size()));
                }
            }else{
                fastReviewCountView.setVisibility(View.GONE);
            }
            return;
        }

        // The database reads run off the main thread. The fields are assigned only inside
        // runOnUiThread, so the UI-thread click handlers see either the emptied lists or the
        // complete new ones.
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                // This collects all of the user's words, plus the per-book table words of each
                // cached book with onuserbook 1. The same word can therefore appear more than
                // once.
                List<Word> words = DictQueryDbMan.getInstance().getAllWordsOfUser(user.getUserId() + "");
                List<WordBook> wordBooks = DictDataMan.getInstance().loadCachedWordBooks(user.getUserId());
                for (WordBook wordBook : wordBooks) {
                    if (wordBook.getOnuserbook() != null && wordBook.getOnuserbook() == 1) {
                        words.addAll(DictQueryDbMan.getInstance().getTataWords(user.getUserId(), wordBook.getId()));
                    }
                }

                // The time is taken once, so every word is judged against the same moment.
                long now = System.currentTimeMillis();
                final List<Word> newLearnWords = new ArrayList<>();
                final List<Word> newReviewWords = new ArrayList<>();
                for (Word word : words) {
                    // Understood words, meaning isunderstand is not 0, count toward neither list.
                    if (word.getIsunderstand() != 0) {
                        continue;
                    }
                    // Level 0 puts a word in the learn list. Any other level joins the review list
                    // only once its next review time has passed, and a null date keeps it out. For
                    // example, a level 2 word due one minute ago counts, while one due in an hour
                    // does not.
                    if (word.getReviewLevel() == 0) {
                        newLearnWords.add(word);
                    } else {
                        if (word.getNextReviewDate() != null && now > word.getNextReviewDate()) {
                            newReviewWords.add(word);
                        }
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        learnWords = newLearnWords;
                        reviewWords = newReviewWords;
                        reviewingCountView.setText(String.valueOf(reviewWords.size()));
                        reviewCountView.setText(String.valueOf(learnWords.size()));
                        if (countListener != null) {
                            // The listener receives only the review count, not the learn count.
                            countListener.onCountChanged(reviewWords.size());
                        }
                        if (reviewWords.size() > 0){
                            fastReviewCountView.setVisibility(View.VISIBLE);
                            // The badge caps at two digits: 42 shows "42" and 150 shows "99+".
                            if (reviewWords.size() > 99){
                                fastReviewCountView.setText("99+");
                            }else{
                                fastReviewCountView.setText(String.valueOf(reviewWords.size()));
                            }
                        }else{
                            fastReviewCountView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    private void reloadWordBooks() {
        // The spinner starts here, and every end path of the chain below turns it off.
        swipeRefresh.setRefreshing(true);
        final User user = UserDataMan.getUserDataMan().getUser();

        // 没有登录则显示默认词本列表
        if (user == null) {
            // When logged out, a single placeholder book with id -1 is shown with no network call.
            List<WordBook> defaultWordBooks = new ArrayList<>();
            WordBook wordBook = new WordBook();
            wordBook.setWordBookName("默认生词本");
            wordBook.setId(-1);
            wordBook.setWordNum(0);
            defaultWordBooks.add(wordBook);

            refreshCounts();
            wordBookAdapter.setWordBooks(defaultWordBooks);
            swipeRefresh.setRefreshing(false);
            return;
        }

        //获取生词本
        wordBooks = null;
        // Clearing both starts a new round of the handshake with the
        // syncWordBookOkAndWordBooksNotNull event. Whichever of the reply and the event arrives
        // second runs syncWordBooks.
        syncSaved = false;
        DictDataMan.getInstance().syncWordBooksAndWords(user, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object id, Object result) {
                if (result instanceof List) {
                    wordBooks = (List<WordBook>) result;
                    // An empty list means the user has no books, so a default book is created on
                    // the server. The event then only sets syncSaved, because wordBooks is empty.
                    if (wordBooks.size() == 0) {
                        createDefaultWordBook();
                    } else if (syncSaved) {
                        // the tables were saved before this reply came back
                        onEventMainThread("syncWordBookOkAndWordBooksNotNull");
                    }
                }
            }

            @Override
            public void onFail(Object id, String msg) {
                // On failure the counts are still rebuilt from local data.
                swipeRefresh.setRefreshing(false);
                refreshCounts();
            }
        });


    }

    private void createDefaultWordBook() {
        // Asks the server to create the default book; the reply is the new book's id as an
        // Integer.
        DictDataMan.getInstance().initWordBook(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object id, Object result) {
                if (result instanceof Integer) {
                    int newId = (int) result;
                    // The same book is built locally with that id and saved as this user's
                    // default, so the later loadDefaultWordBook lookups find it.
                    WordBook defaultBook = new WordBook();
                    defaultBook.setWordBookName("默认生词本");
                    defaultBook.setId(newId);
                    defaultBook.setStatus(1);
                    defaultBook.setCover("https://oss.example/ertong-resource/pic/S0AfvR1_4C93.png");
                    // Integer.valueOf parses the string id, which is "0" when logged out.
                    defaultBook.setUserId(Integer.valueOf(getUserIdString()));
                    defaultBook.setWordNum(0);
                    defaultBook.setGmtCreate(System.currentTimeMillis());
                    DictDataMan.getInstance().saveDefaultWordBook(defaultBook, getUserIdString());

                    List<WordBook> wordBooks = new ArrayList<>();
                    wordBooks.add(defaultBook);
                    refreshCounts();
                    // The new default then goes through syncWordBooks, which appends the server
                    // books whose onuserbook is 1.
                    syncWordBooks(wordBooks);
                }
                swipeRefresh.setRefreshing(false);

            }

            @Override
            public void onFail(Object id, String msg) {
                swipeRefresh.setRefreshing(false);
                refreshCounts();
            }
        });
    }

    // 网络获取权威生词本并同步单词
    private void syncWordBooks(final List<WordBook> wordBooks) {
        // Both early returns stop the spinner that the caller left running.
        if (!UserDataMan.getUserDataMan().isLogin()) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        if (!AndroidUtils.isNetworkConnected(activity)) {
            ToastUtils.show("网络连接失败");
            swipeRefresh.setRefreshing(false);
            return;
        }
        // The caller's list is changed in place: only server books with onuserbook 1 are appended
        // to it.
        DictDataMan.getInstance().listWordBooks(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object id, Object result) {
                // 窗口关闭了，直接返回
                if (activity.isFinishing()) {
                    return;
                }

                if (result instanceof List) {
                    boolean has = false;
                    for (WordBook wordBook : (List<WordBook>) result) {
                        if (wordBook.getOnuserbook() != null && wordBook.getOnuserbook() == 1) {
                            wordBooks.add(wordBook);
                            has = true;
                        }
                    }

                    // When any book was appended, the count refresh is left to fetchMissingWords;
                    // otherwise the counts refresh here.
                    if (has) {
                        fetchMissingWords(wordBooks);
                    } else {
                        refreshCounts();
                    }

                    // Books are sorted oldest first by gmtCreate; for example, creation times 300,
                    // 100, 200 become 100, 200, 300.
                    Collections.sort(wordBooks, new Comparator<WordBook>() {
                        @Override
                        public int compare(WordBook o1, WordBook o2) {
                            return Long.compare(o1.getGmtCreate(), o2.getGmtCreate());
                        }
                    });

                    // When no default is stored for this user, the oldest book with onuserbook
                    // null is saved as default with its word list set to null.
                    if (DictDataMan.getInstance().loadDefaultWordBook(getUserIdString()) == null) {
                        for (WordBook wordBook : wordBooks) {
                            if (wordBook.getOnuserbook() == null) {
                                wordBook.setWordList(null);
                                DictDataMan.getInstance().saveDefaultWordBook(wordBook, getUserIdString());
                                break;
                            }
                        }
                    }

                    // The first own book (onuserbook null) whose id matches the stored default is
                    // swapped to index 0, and the book that was at index 0 takes its old slot. For
                    // example, [A, B, D] with D as default becomes [D, B, A].
                    WordBook defaultWordBook = DictDataMan.getInstance().loadDefaultWordBook(getUserIdString());
                    for (int i = 0; i < wordBooks.size(); i++) {
                        if (wordBooks.get(i).getOnuserbook() == null) {
                            if (wordBooks.get(i).getId().equals(defaultWordBook.getId())) {
                                Collections.swap(wordBooks, 0, i);
                                break;
                            }
                        }
                    }

                    wordBookAdapter.setWordBooks(wordBooks);
                }
                // The spinner stops on every reply, including one that is not a list.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFail(Object id, String msg) {
                swipeRefresh.setRefreshing(false);
                refreshCounts();
            }
        });
    }

    /**
     * True from the first request of a batch until its last answer. It blocks a second batch and
     * single-book downloads, and the listener classes write it.
     */
    boolean loadingBooks;
    /**
     * Counts the batch requests still open. Each book's chain decrements it once, in
     * WordBookFetchListener or WordsSaveListener, and the atomic decrement ensures exactly one
     * callback sees zero.
     */
    AtomicInteger pendingRequests = new AtomicInteger();
    DialogLoading loadingDialog;

    private void fetchMissingWords(List<WordBook> wordBooks) {
        // While a batch is in flight, this call does nothing, not even a count refresh.
        if (loadingBooks) {
            return;
        }

        // The loop iterates over a copy, not over the caller's list.
        List<WordBook> wordBooksTmp = new ArrayList<>();
        wordBooksTmp.addAll(wordBooks);
        final User user = UserDataMan.getUserDataMan().getUser();
        List<WordBook> needFetch = new ArrayList<>();
        for (WordBook wordBook : wordBooksTmp) {
            // Only books with onuserbook 1 whose words are not yet in the local per-book table are
            // fetched. For example, 3 such books with 1 already stored give 2 requests.
            if (wordBook.getOnuserbook() != null && wordBook.getOnuserbook() == 1 && !DictQueryDbMan.getInstance().isWordInTataBook(user.getUserId(), wordBook.getId())) {
                needFetch.add(wordBook);
            }
        }
        // The counter is set before any request goes out, so a reply that comes back early cannot
        // reach zero too soon.
        pendingRequests.set(needFetch.size());
        // With nothing to fetch, counts refresh at once, and no dialog or flag is set.
        if (pendingRequests.get() == 0) {
            refreshCounts();
            return;
        }

        loadingBooks = true;
        loadingDialog.showShare(editButton, 0, 0, 0);
        for (WordBook b : needFetch) {
            // Each book gets its own WordBookFetchListener, which chains the understood-words
            // request and the save.
            DictDataMan.getInstance().listWordsInWordBook(b.getId(), 0, b.getWordNum(), new WordBookFetchListener(GlossaryFragment.this, b, user));
        }
    }


    /**
     * The single-book path for item clicks. It uses no counter and no dialog, only toasts, and
     * BookDownloadListener opens the book when the download is done.
     */
    private void downloadWordBook(WordBook wordBook, long userId) {
        if (!AndroidUtils.isNetworkConnected(activity)) {
            ToastUtils.show("网络连接失败");
            return;
        }

        ToastUtils.show("正在获取" + wordBook.getWordBookName("") + "中的单词");
        int bookId = wordBook.getId();
        int bookNum = wordBook.getWordNum();
        // 下载单词
        DictDataMan.getInstance().listWordsInWordBook(bookId, 0, bookNum, new BookDownloadListener(GlossaryFragment.this, bookId, bookNum, userId, wordBook));
    }

    private void loadClockCount() {
        // The day count comes from the clock-in records for the user's openId; a logged-out user
        // shows 0 without any request.
        User loginUser = UserDataMan.getUserDataMan().getUser();

        if (loginUser == null) {
            dayCountView.setText("0");
            return;
        }

        String openId = loginUser.getOpenId();
        UserDataMan.getUserDataMan().listClockInfo(openId, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object id, Object result) {

                int clockCount = (int) result;
                dayCountView.setText(String.valueOf(clockCount));
            }

            @Override
            public void onFail(Object id, String msg) {
                dayCountView.setText("0");
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is captured once, and the other methods and the listener classes use
        // this field.
        this.activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_glossary, container, false);
        initViews(view);
        bindListeners();

        // The guard matters because onCreateView can run again for the same fragment after
        // onDestroyView. Unregistering in onDestroyView keeps events away while no views exist.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus delivers String events to this method on the main thread. Each event type either
     * sets a flag for onResume or acts at once.
     */
    public void onEventMainThread(String type) {
        if ("refreshGlossaryFragment".equals(type)) {
            needsReload = true;
        } else if ("loadGlossaryFragment".equals(type)) {
            // 窗口关闭了，直接返回
            if (activity.isFinishing()) {
                return;
            }
            reloadWordBooks();
        } else if ("refreshGlossaryFragmentTop".equals(type)) {
            needsTopRefresh = true;
        } else if ("loadInitWord".equals(type)) {
            // 窗口关闭了，直接返回
            if (activity.isFinishing()) {
                return;
            }
            refreshCounts();
        } else if ("login_success".equals(type)) {
            needsReload = true;
        } else if ("syncWordBookOkAndWordBooksNotNull".equals(type)) {
            // Acts once per reload, after its sync reply has set wordBooks; a save that comes
            // first is remembered for the reply.
            if (wordBooks != null && !wordBooks.isEmpty()) {
                List<WordBook> synced = wordBooks;
                // Clearing the field before the call means a repeated event cannot run
                // syncWordBooks again for the same reply.
                wordBooks = null;
                syncWordBooks(synced);
            } else {
                syncSaved = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsReload) {
            // The flag is cleared before the reload, so one request triggers one reload.
            needsReload = false;
            reloadWordBooks();
        }
        if (needsTopRefresh) {
            if (UserDataMan.getUserDataMan().getUser() != null) {
                refreshCounts();
            }
        }
        // The day count is reloaded on every resume, whatever the flags say.
        loadClockCount();
    }

    private String[] extractWordStrings(List<Word> words) {
        // Word strings are copied in list order, and an empty list gives an empty array.
        String[] wordsString = new String[words.size()];
        int i = 0;
        for (Word word : words) {
            wordsString[i++] = word.getWord();
        }
        return wordsString;
    }

    private String getUserIdString() {
        User loginUser = UserDataMan.getUserDataMan().getUser();
        // Gives "0" when logged out; this string keys the stored default book.
        return loginUser == null ? "0" : "" + loginUser.getUserId();
    }

    //XXX 退出编辑模式
    public boolean exitEditMode() {
        // Returns true when already out of edit mode (mode 0). Otherwise it leaves edit mode,
        // restores the buttons and returns false.
        if (wordBookAdapter.getMode() == 0) {
            return true;
        }
        wordBookAdapter.exitEditMode();
        editButton.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.GONE);
        return false;
    }

    public void setCountListener(OnCountChangedListener listener) {
        this.countListener = listener;
    }

    /**
     * 显示生词本列表引导，这里使用假数据来显示
     */
    public void showWordBookGuide() {
        // The list is null until onCreateView has run, in which case the guide is skipped.
        if (wordBookList != null) {
            wordBookList.post(new Runnable() {
                @Override
                public void run() {
                    List<WordBook> wordBooks = new ArrayList<>();
                    WordBook wordBook = new WordBook();
                    wordBook.setWordBookName("默认生词本");
                    wordBook.setWordNum(0);
                    wordBooks.add(wordBook);
                    WordBook wordBook2 = new WordBook();
                    wordBook2.setWordBookName("我的生词本");
                    wordBook2.setWordNum(0);
                    wordBooks.add(wordBook2);

                    // Two placeholder books are shown, and 100 ms later the adapter item at
                    // position 2 receives the "show_guide" payload.
                    wordBookAdapter.setWordBooks(wordBooks);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wordBookAdapter.notifyItemChanged(2,"show_guide");
                        }
                    }, 100);
                }
            });
        }
    }


    private void showTargetWordNum(int targetNum) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append("今日学习目标：学习");
        // For a target of 20, start and end bracket only "20", so only the number takes the main
        // color.
        int start = stringBuilder.length();
        stringBuilder.append(String.valueOf(targetNum));
        int end = stringBuilder.length();
        // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins it, but "个单词",
        // appended at the end, stays uncolored.
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        stringBuilder.append("个单词");
        targetWordNumView.setText(stringBuilder);
    }

    private void pickTargetWordNum() {
        new WordNumSettingDialog(activity).setSelectListener(new WordNumSettingDialog.WordNumSelectListener() {
            @Override
            public void onWordNumSelected(int wordNum) {
                showTargetWordNum(wordNum);
            }
        }).show();
    }

    public View wordBookLayout;
    public View reviewDetailsLayout;

    private void loadOldData() {
        // This pass uses no network, and a logged-out user sees nothing change here.
        User loginUser = UserDataMan.getUserDataMan().getUser();
        if (loginUser == null) {
            return;
        }

        List<WordBook> wordBooks = DictDataMan.getInstance().getLocalWordBooks();
        // Locally stored books are shown together with cached books whose onuserbook is 1.
        if (wordBooks != null && !wordBooks.isEmpty()) {
            List<WordBook> tataWordBooks = DictDataMan.getInstance().loadCachedWordBooks(loginUser.getUserId());
            for (WordBook b : tataWordBooks) {
                if (b.getOnuserbook() != null && b.getOnuserbook() == 1) {
                    wordBooks.add(b);
                }
            }
        } else {
            // With no local books, a placeholder book with id -1 is shown and no default is saved.
            wordBooks = new ArrayList<>();
            WordBook wordBook = new WordBook();
            wordBook.setWordBookName("默认生词本");
            wordBook.setId(-1);
            wordBook.setWordNum(0);
            wordBooks.add(wordBook);

            refreshCounts();
            wordBookAdapter.setWordBooks(wordBooks);
            return;
        }

        Collections.sort(wordBooks, new Comparator<WordBook>() {
            @Override
            public int compare(WordBook o1, WordBook o2) {
                return Long.compare(o1.getGmtCreate(), o2.getGmtCreate());
            }
        });

        // Unlike syncWordBooks, the oldest book of any kind becomes the default when none is
        // stored.
        if (DictDataMan.getInstance().loadDefaultWordBook(getUserIdString()) == null) {
            wordBooks.get(0).setWordList(null);
            DictDataMan.getInstance().saveDefaultWordBook(wordBooks.get(0), getUserIdString());
        }

        //把 生词本 中的默认生词本换置到第一位
        WordBook defaultWordBook = DictDataMan.getInstance().loadDefaultWordBook(getUserIdString());
        for (int i = 0; i < wordBooks.size(); i++) {
            // The match is by id alone here, not limited to books whose onuserbook is null.
            if (wordBooks.get(i).getId().equals(defaultWordBook.getId())) {
                Collections.swap(wordBooks, 0, i);
                break;
            }
        }

        wordBookAdapter.setWordBooks(wordBooks);
        refreshCounts();
    }
}
