/*
 * Settings screen for the word lock feature, with an on/off switch and a source choice: random,
 * new-word book, or one of the user's own word books. Settings are stored as preferences keyed by
 * the user id. After a login event, the next onResume starts a chain: syncWordBooksAndWords, then
 * createDefaultBook if the result is empty, then loadUserBooks, listWordBooks and saveBooks.
 * saveBooks fetches words for each user book not yet stored locally. syncInProgress is raised at
 * the start of that chain and cleared at every end point, and it blocks both settings rows until
 * then.
 */
package com.pelterio.radishdict;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.basefloat.FloatPermissionUtils;
import com.pelterio.radishdict.data.WordBook;
import com.tormevex.base.ETActivity;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.CustomizeTipDialog;
import com.tormevex.base.view.DialogLoading;
import com.tormevex.base.view.TipDialog3;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

public class WordLockSettingActivity extends ETActivity {

    /**
     * True only until the first onResume has refreshed the settings.
     */
    private boolean needRefreshSwitch = true;
    /**
     * Set by the login event and consumed by the next onResume, so the refresh and book sync run
     * once the activity is back in front.
     */
    private boolean loginPending = false;

    private ImageView openWordLockSwitch;
    private View openWordLockView;

    private View wordLockClassView;
    private TextView wordLockClassText;

    private boolean wordLockOpen;
    /**
     * 0 means random, 1 the new-word book, 2 a user book whose JSON is stored under a separate
     * preference.
     */
    private int wordLockClassType;
    private WordBook selectedWordBook;

    /**
     * Blocks the settings rows while any stage of the book and word sync is pending.
     */
    boolean syncInProgress = false;
    /**
     * Set only while per-book word requests are in flight, so a second saveBooks call is ignored
     * until they all report back.
     */
    boolean syncRunning;
    /**
     * Holds the number of books still syncing; each book's listeners decrement it exactly once,
     * and the listener that reaches zero clears both flags.
     */
    AtomicInteger pendingSyncCount = new AtomicInteger();
    DialogLoading loadingDialog;

    /**
     * Keeps only books flagged as user books (onuserbook == 1) whose words are not yet stored
     * locally for this user. It sets the counter to that count, shows the loading dialog and
     * starts one listWordsInWordBook request per book. Example: two such books set the counter to
     * 2, and the second listener to finish closes the dialog.
     */
    private void saveBooks(List<WordBook> list) {
        if (syncRunning) {
            return;
        }
        List<WordBook> books = new ArrayList<>();
        books.addAll(list);
        User user = UserDataMan.getUserDataMan().getUser();
        // Only user books whose words are not stored locally yet need syncing
        List<WordBook> bookList = new ArrayList<>();
        for (WordBook book : books) {
            if (book.getOnuserbook() != null && book.getOnuserbook() == 1
                    && !DictQueryDbMan.getInstance().isWordInTataBook(user.getUserId(), book.getId())) {
                bookList.add(book);
            }
        }
        pendingSyncCount.set(bookList.size());
        // With nothing to fetch no listener will ever run, so the sync is ended here.
        if (pendingSyncCount.get() == 0) {
            syncInProgress = false;
            return;
        }
        syncRunning = true;
        loadingDialog.showShare(wordLockClassView, 0, 0, 0);
        for (WordBook book : bookList) {
            DictDataMan.getInstance().listWordsInWordBook(book.getId(), 0, book.getWordNum(), new BookSyncListener(this, book, user));
        }
    }

    private void refreshSettings() {
        boolean open, floatOpen;
        User user = UserDataMan.getUserDataMan().getUser();
        if (user != null) {
            // The switch defaults to on for a user with no stored choice.
            open = SuperDataMan.getPref("word_lock_open_" + user.getUserId(), true);
            floatOpen = FloatPermissionUtils.hasFloatPermission(this);
            if (!floatOpen) {
                // Lacking overlay permission forces the switch off and persists that only on
                // Android O and later; older versions keep the stored value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    SuperDataMan.savePref("word_lock_open_" + user.getUserId(), false);
                    open = false;
                }
            }
        } else {
            open = false;
        }
        wordLockOpen = open;
        if (wordLockOpen) {
            openWordLockSwitch.setImageResource(R.mipmap.ic_switch_on);
        } else {
            openWordLockSwitch.setImageResource(R.mipmap.ic_switch_off);
        }
        if (user != null) {
            wordLockClassType = SuperDataMan.getPref("word_lock_class_type_" + user.getUserId(), 0);
            // Type 2 needs the stored book; if none is stored, the type is reset to 0 and saved,
            // so the two preferences stay consistent.
            if (wordLockClassType == 2) {
                String str = SuperDataMan.getPref("word_lock_class_tata_word_book_" + user.getUserId(), "");
                if (str.isEmpty()) {
                    SuperDataMan.savePref("word_lock_class_type_" + user.getUserId(), 0);
                    wordLockClassText.setText("随机");
                    wordLockClassType = 0;
                } else {
                    selectedWordBook = ETMan.getMananger().getGson().fromJson(str, WordBook.class);
                    wordLockClassText.setText(selectedWordBook.getWordBookName());
                }
            } else {
                if (wordLockClassType == 0) {
                    wordLockClassText.setText("随机");
                } else if (wordLockClassType == 1){
                    wordLockClassText.setText("生词本");
                }
            }
        } else {
            wordLockClassText.setText("未登陆");
        }
    }

    /**
     * Needs a logged-in user and a network connection; otherwise it ends the sync.
     */
    private void loadUserBooks(List<WordBook> wordBooks) {
        if (!UserDataMan.getUserDataMan().isLogin()) {
            syncInProgress = false;
            return;
        }
        if (!AndroidUtils.isNetworkConnected(this)) {
            ToastUtils.show("网络连接失败");
            syncInProgress = false;
            return;
        }
        User user = UserDataMan.getUserDataMan().getUser();
        Object defaultValue = DictDataMan.getInstance().loadDefaultWordBook(user.getUserId() + "");
        // With no default book stored yet, the first book in the list becomes the default and is
        // saved with its word list cleared.
        if (defaultValue == null) {
            WordBook defaultBook = wordBooks.get(0);
            defaultBook.setWordList(null);
            DictDataMan.getInstance().saveDefaultWordBook(wordBooks.get(0), user.getUserId() + "");
        }
        DictDataMan.getInstance().listWordBooks(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object url, Object data) {
                if (isFinishing()) {
                    return;
                }
                if (data instanceof List) {
                    boolean hasUserBook = false;
                    // Only user books are appended to the list passed in, and the combined list
                    // goes to saveBooks.
                    for (WordBook wordBook : (List<WordBook>) data) {
                        if (wordBook.getOnuserbook() != null && wordBook.getOnuserbook() == 1) {
                            wordBooks.add(wordBook);
                            hasUserBook = true;
                        }
                    }
                    // The book list may have changed, so the class label is refreshed before words
                    // are fetched.
                    refreshSettings();
                    if (hasUserBook) {
                        saveBooks(wordBooks);
                    } else {
                        syncInProgress = false;
                    }
                }
            }

            @Override
            public void onFail(Object url, String msg) {
                syncInProgress = false;
            }
        });
    }

    /**
     * Entry point of the sync after login. An empty book list creates a default book first; a
     * non-empty one goes straight to loadUserBooks. A failure only clears the flag.
     */
    private void loadBookList() {
        syncInProgress = true;
        User user = UserDataMan.getUserDataMan().getUser();
        DictDataMan.getInstance().syncWordBooksAndWords(user, new HttpModuleHandleListener() {

            @Override
            public void onComplete(Object url, Object data) {
                if (data instanceof List) {
                    if (((List<WordBook>) data).size() == 0) {
                        createDefaultBook();
                    } else {
                        loadUserBooks((List<WordBook>) data);
                    }
                }
            }

            @Override
            public void onFail(Object url, String msg) {
                syncInProgress = false;
            }
        });
    }

    /**
     * Shows a selectable list. Positions 0 and 1 are random and the new-word book, and user books
     * follow in the order of the cached book list.
     */
    private void showClassDialog() {
        CustomizeTipDialog dialog = CustomizeTipDialog.newInstance(R.layout.dialog_word_lock_class);
        dialog.setInitViewAction(new CustomizeTipDialog.InitViewAction() {
            @Override
            public void init(View v) {
                RecyclerView classList = v.findViewById(R.id.classList);
                classList.setLayoutManager(new LinearLayoutManager(WordLockSettingActivity.this));
                WordLockClassAdapter adapter = new WordLockClassAdapter();
                classList.setAdapter(adapter);
                View cancel = v.findViewById(R.id.cancel);
                View ok = v.findViewById(R.id.ok);
                List<WordBook> wordBooks, userBooks;
                List<String> classes;
                User user;
                int selectedIndex;
                user = UserDataMan.getUserDataMan().getUser();
                wordBooks = DictDataMan.getInstance().loadCachedWordBooks(user.getUserId());
                userBooks = new ArrayList<>();
                classes = new ArrayList<>();
                classes.add("随机");
                classes.add("生词本");
                // User books follow the two fixed entries in the list
                selectedIndex = wordLockClassType;
                int userBookIndex = 0;
                for (WordBook book : wordBooks) {
                    if (book.getOnuserbook() != null && book.getOnuserbook() == 1) {
                        userBooks.add(book);
                        classes.add(book.getWordBookName());
                        if (wordLockClassType == 2) {
                            if (selectedWordBook.getId().equals(book.getId())) {
                                selectedIndex += userBookIndex;
                            }
                        }
                        userBookIndex++;
                    }
                }
                adapter.setClasses(classes, selectedIndex);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        int selectIndex = adapter.getSelectedIndex();
                        // Positions 0 and 1 are stored directly as the type. Higher positions map
                        // back to userBooks[index - 2], so index 3 saves the second user book as
                        // type 2 with its JSON.
                        if (selectIndex < 2) {
                            SuperDataMan.savePref("word_lock_class_type_" + user.getUserId(), selectIndex);
                        } else {
                            WordBook selectedWordBook = userBooks.get(selectIndex - 2);
                            SuperDataMan.savePref("word_lock_class_type_" + user.getUserId(), 2);
                            SuperDataMan.savePref("word_lock_class_tata_word_book_" + user.getUserId(),
                                    ETMan.getMananger().getGson().toJson(selectedWordBook));
                        }
                        // Re-reads the just-saved preferences so the label and selectedWordBook
                        // match the new choice.
                        refreshSettings();
                        ToastUtils.show("保存成功！");
                        BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-lock-setting-class-select", BehaviourLogUtils.getValueMap().putValue("keyName", "单词锁屏-选择分类").putValue("class", classes.get(selectIndex)));
                    }
                });
            }
        });
        dialog.show(getSupportFragmentManager(), "showClassSelectDialog");
    }

    private void showFloatPermissionDialog() {
        TipDialog3 dialog = new TipDialog3();
        dialog.setTitle("没有悬浮窗权限");
        dialog.setContent("使用单词锁屏功能需要悬浮窗权限，前往打开悬浮窗权限吗？");
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FloatPermissionUtils.requestFloatPermission(WordLockSettingActivity.this);
            }
        });
        dialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "showOpenPermissionDialog");
    }

    /**
     * Both rows refuse clicks during a sync and send a logged-out user to the login screen.
     */
    private void initListener() {
        openWordLockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (syncInProgress) {
                    ToastUtils.show("正在同步单词中");
                    return;
                }
                boolean isLogin = UserDataMan.getUserDataMan().isLogin();
                if (!isLogin) {
                    ToastUtils.show("请先登录");
                    UserForwardHelper.toThirdLoginActivity(WordLockSettingActivity.this);
                    return;
                }
                // Turning the lock on needs overlay permission on Android O and later. Without it,
                // the permission dialog is shown and the state stays unchanged. Turning it off has
                // no check.
                if (!wordLockOpen) {
                    boolean floatOpen = FloatPermissionUtils.hasFloatPermission(WordLockSettingActivity.this);
                    if (floatOpen || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        openWordLockSwitch.setImageResource(R.mipmap.ic_switch_on);
                    } else {
                        showFloatPermissionDialog();
                        return;
                    }
                } else {
                    openWordLockSwitch.setImageResource(R.mipmap.ic_switch_off);
                }
                // The new state is saved per user, the same key refreshSettings reads.
                wordLockOpen = !wordLockOpen;
                SuperDataMan.savePref("word_lock_open_" + UserDataMan.getUserDataMan().getUser().getUserId(), wordLockOpen);
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-lock-setting-open-or-close", BehaviourLogUtils.getValueMap().putValue("keyName", "单词锁屏-选择分类").putValue("isOpen",wordLockOpen ? "开启":"关闭"));
            }
        });
        wordLockClassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (syncInProgress) {
                    ToastUtils.show("正在同步单词中");
                    return;
                }
                boolean isLogin = UserDataMan.getUserDataMan().isLogin();
                if (!isLogin) {
                    ToastUtils.show("请先登录");
                    UserForwardHelper.toThirdLoginActivity(WordLockSettingActivity.this);
                    return;
                }
                showClassDialog();

            }
        });
    }

    private void initView() {
        openWordLockView = findViewById(R.id.openWordLock);
        openWordLockSwitch = findViewById(R.id.openWordLockSwitch);
        wordLockClassView = findViewById(R.id.wordLockClass);
        wordLockClassText = findViewById(R.id.tvWordLockClass);
    }

    /**
     * Builds a local default book from the id the server returns and continues the sync with it as
     * the only book. A non-Integer result leaves syncInProgress set.
     */
    private void createDefaultBook() {
        User user = UserDataMan.getUserDataMan().getUser();
        DictDataMan.getInstance().initWordBook(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object requestUrl, Object result) {
                if (result instanceof Integer) {
                    Integer id = (Integer) result;
                    WordBook wordBook = new WordBook();
                    wordBook.setWordBookName("默认生词本");
                    wordBook.setId(id);
                    wordBook.setStatus(1);
                    wordBook.setCover("https://oss.wordapp.example/ertong-resource/pic/S0AfvR1_4C93.png");
                    wordBook.setUserId((int) user.getUserId());
                    wordBook.setWordNum(0);
                    DictDataMan.getInstance().saveDefaultWordBook(wordBook, user.getUserId() + "");
                    List<WordBook> wordBooks = new ArrayList<>();
                    wordBooks.add(wordBook);
                    loadUserBooks(wordBooks);
                }
            }

            @Override
            public void onFail(Object url, String msg) {
                syncInProgress = false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_lock_setting);
        initView();
        initListener();
        // Guarded so a second registration of this instance is never attempted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Created after initView because it needs wordLockClassView.
        loadingDialog = new DialogLoading(this, wordLockClassView, "同步中...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only sets a flag; the work is left to onResume.
     */
    public void onEventMainThread(String msg) {
        if ("login_success".equals(msg)) {
            loginPending = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume only, and later resumes skip it unless a login is pending.
        if (needRefreshSwitch) {
            needRefreshSwitch = false;
            refreshSettings();
        }
        if (loginPending) {
            loginPending = false;
            refreshSettings();
            loadBookList();
        }
    }
}
