/*
 * Tracks whether the word identified by bookKey is in the signed-in user's word books, and adds or
 * removes it when a button is tapped. On construction, init reads the favourite state at once if a
 * default word book is cached. Otherwise it syncs the user's books from the server and creates a
 * default book when there are none. Three flags link the asynchronous steps: wordBookReady gates
 * any add or remove, requesting blocks overlapping server calls, and collected picks add or remove
 * for the next tap. Each state change goes to updateCollectIcon, and a syncWordBookOk EventBus
 * event re-reads the state.
 */
package com.pelterio.radishdict;

import de.greenrobot.event.EventBus;
import android.app.Activity;

import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBook;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rtranslate.WordQuery;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

import java.util.Collections;
import java.util.List;

/**
 * 需关联一个按钮，用于点击触发添加收藏操作，由外部进行图标更新
 */
public class CollectWordUtil {

    private static final String TAG = "CollectWordUtil";
    /**
     * True once a default word book for the current user is known locally; toggleCollect refuses
     * to add or remove until then.
     */
    private boolean wordBookReady;
    /**
     * Last known favourite state; set from DictDataMan by refreshCollectState and flipped by the
     * add and remove callbacks.
     */
    private boolean collected;
    /**
     * Key passed to isWordFavored; the favourite state follows this key, not the Word given to
     * toggleCollect.
     */
    private String bookKey;

    private Activity activity;
    /**
     * Set while a sync, create, add or delete request is in flight; cleared by its callbacks or by
     * refreshCollectState.
     */
    private boolean requesting;

    public CollectWordUtil(Activity context, String bookKey) {
        this.bookKey = bookKey;
        this.activity = context;
        init();
        // Registration makes onEventMainThread receive posted String events; EventBus keeps a
        // reference to this object, and through it the activity, until unregister runs.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Asks the server for a new word book id; when it comes back as an Integer, stores a local
     * default book with that id, status 1 and zero words under the user's id.
     */
    private void createDefaultWordBook(User user) {
        DictDataMan.getInstance().initWordBook(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object output) {
                if (output instanceof Integer) {
                    Integer wordBookId = (Integer) output;
                    WordBook wordBook = new WordBook();
                    wordBook.setWordBookName("默认生词本");
                    wordBook.setId(wordBookId);
                    wordBook.setStatus(1);
                    wordBook.setCover("https://oss.media.example/ertong-resource/pic/S0AfvR1_4C93.png");
                    wordBook.setUserId((int) user.getUserId());
                    wordBook.setWordNum(0);

                    DictDataMan.getInstance().saveDefaultWordBook(wordBook, user.getUserId() + "");
                    wordBookReady = true;

                    // This also clears requesting, which ends the request chain that loadWordBooks
                    // started.
                    refreshCollectState();

                } else {
                    requesting = false;
                    BehaviourLogUtils.sendBehaviourLog(activity, "-word-definition-create-wordbook-fail", BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "用户创建默认生词本失败")
                            .putValue("info", output.toString()));
                }
            }

            @Override
            public void onFail(Object input, String failMsg) {
                requesting = false;
                BehaviourLogUtils.sendBehaviourLog(activity, "-word-definition-create-wordbook-fail", BehaviourLogUtils.getValueMap()
                        .putValue("keyName", "用户创建默认生词本失败")
                        .putValue("info", failMsg));

            }
        });
    }

    /**
     * Reads the favourite state for bookKey, pushes it to the icon and clears requesting, so it
     * also ends any pending request chain.
     */
    private void refreshCollectState() {
        collected = DictDataMan.getInstance().isWordFavored(bookKey);
        updateCollectIcon(collected);
        requesting = false;
    }

    private void init() {
        //判断是否收藏了这个词
        User user = UserDataMan.getUserDataMan().getUser();
        // Without a signed-in user nothing is loaded; toggleCollect sends the user to login
        // instead.
        if (user == null) {
            wordBookReady = false;
        } else {
            // The default book is cached locally under the user id turned into a string.
            WordBook defaultWordBook = DictDataMan.getInstance().loadDefaultWordBook(user.getUserId() + "");
            if (defaultWordBook != null) {
                wordBookReady = true;
                refreshCollectState();

            } else {
                wordBookReady = false;
                //不存在默认生词本
                loadWordBooks(user);
            }
        }
    }


    private void loadWordBooks(final User user) {

        //配置默认生词本，如果不存在默认生词本，先创建默认生词本
        requesting = true;

        //未获取到生词本数据，重新获取
        DictDataMan.getInstance().syncWordBooksAndWords(user, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object source, Object output) {
                // Anything other than a list counts as a failure and only clears requesting.
                if (output instanceof List) {
                    List<WordBook> bookList = (List<WordBook>) output;
                    if (bookList.size() == 0) {
                        //如果没有默认生词本则创建一个
                        createDefaultWordBook(user);

                    } else {
                        //配置第一个为默认生词本
                        WordBook dfw = DictDataMan.getInstance().loadDefaultWordBook(user.getUserId() + "");
                        // The first fetched book becomes the default only when none is stored yet,
                        // with its word list cleared before saving. Example: fetched [A, B] and no
                        // stored default gives A as the default.
                        if (dfw == null) {
                            bookList.get(0).setWordList(null);
                            DictDataMan.getInstance().saveDefaultWordBook(bookList.get(0), user.getUserId() + "");
                        }

                        // On this path requesting stays set until refreshCollectState runs, for
                        // instance from the syncWordBookOk event or refreshWordBook.
                        wordBookReady = true;
                    }
                } else {
                    requesting = false;
                }
            }

            @Override
            public void onFail(Object source, String failMsg) {
                requesting = false;
            }
        });
    }

    /**
     * 已收藏则取消收藏，否则添加到生词本
     */
    public void toggleCollect(final Word word) {

        // Checks run in a fixed order: network, login, word book readiness, then an in-flight
        // request. Each failing check shows a toast and returns without touching collected.
        if (!AndroidUtils.isNetworkConnected(activity)) {
            ToastUtils.show("网络连接失败");
            return;
        }

        final User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请登陆");
            UserForwardHelper.toThirdLoginActivity(activity);
            return;
        }

        if (!wordBookReady) {
            //查询我的生词本失败，尝试重新加载
            ToastUtils.show("请稍候");
            // This tap only starts the reload if none is running; the user has to tap again once the
            // books are ready.
            if (!requesting) {
                loadWordBooks(user);
            }
            return;
        }

        // Blocks a second add or remove while one is still in flight.
        if (requesting) {
            ToastUtils.show("请稍候");
            return;
        }

        // The action is chosen from the local collected flag, set by the last refresh or callback,
        // without asking the server.
        if (collected) {
            removeFromWordBook(word);
        } else {
            //需要先选择加入到哪个生词本，做到单词本在生词本里面的唯一性
            chooseWordBookAndAdd(word);
        }
    }

    /**
     * The query is turned into a Word by toWord; the favourite check still uses bookKey.
     */
    public void toggleCollectByQuery(WordQuery wordQuery) {
        toggleCollect(toWord(wordQuery));
    }

    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread for every posted String;
     * only syncWordBookOk has an effect here.
     */
    public void onEventMainThread(String event) {
        if (event.equals("syncWordBookOk")) {
            refreshCollectState();
        }
    }

    /**
     * Restarts the book load when the books are not ready and a user is signed in; otherwise only
     * re-reads the favourite state.
     */
    public void refreshWordBook() {
        if (!wordBookReady) {
            //未获取到生词本数据，重新获取
            final User user = UserDataMan.getUserDataMan().getUser();
            if (user != null) {
                loadWordBooks(user);
            }
        } else {
            refreshCollectState();
        }
    }

    /**
     * A new key has its favourite state read right away instead of waiting for the next event.
     */
    public void setBookKey(String bookKey) {
        this.bookKey = bookKey;
        refreshCollectState();
    }

    /**
     * Needs a signed-in user and, on the direct path, a stored default book; toggleCollect ensures
     * both through its login and wordBookReady checks.
     */
    protected void chooseWordBookAndAdd(final Word word) {

        User user = UserDataMan.getUserDataMan().getUser();
        if (SettingsDialog.AppSession.getInstance().isAddToDefaultWordBook()) {
            WordBook defaultWordBookForUser = DictDataMan.getInstance().loadDefaultWordBook(user.getUserId() + "");
            addToWordBook(word, defaultWordBookForUser.getId());
        } else {

            // Local database copy of the user's books, shown in the dialog.
            List<WordBook> wordBooks = DictQueryDbMan.getInstance().getWordBooks(user.getUserId() + "");

            //把默认生词本移到列表首位
            WordBook defaultWordBookForUser = DictDataMan.getInstance().loadDefaultWordBook(user.getUserId() + "");
            if (defaultWordBookForUser != null) {
                // Swaps rather than moves, so the book that was first takes the default's old
                // place. Example: [A, B, D] with D as default becomes [D, B, A].
                for (int i = 0; i < wordBooks.size(); i++) {
                    if (wordBooks.get(i).getId().equals(defaultWordBookForUser.getId())) {
                        Collections.swap(wordBooks, i, 0);
                        break;
                    }
                }
            }

            // The add starts only from the selection callback, with the id of the book the user
            // picked.
            new WordBookDialog(activity, wordBooks).setSelectListener(new WordBookDialog.WordBookSelectListener() {
                @Override
                public void onWordBookSelected(WordBook wordBook) {
                    addToWordBook(word, wordBook.getId());
                }
            }).show();
        }
    }

    /**
     * Sets requesting for the length of the server call. Success marks the word collected and
     * updates the icon; failure only shows a toast and logs, so collected stays false.
     */
    private void addToWordBook(final Word word, int wordBookId) {

        requesting = true;
        DictDataMan.getInstance().addWordToBook(word, wordBookId, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object output) {
                //收藏成功
                updateCollectIcon(true);
                collected = true;
                BehaviourLogUtils.sendBehaviourLog(activity, "-word-detail-add-collect", BehaviourLogUtils.getValueMap()
                        .putValue("keyName", "用户将单词添加进我的生词本")
                        .putValue("word", word.getWord()));
                requesting = false;
            }

            @Override
            public void onFail(Object input, String failMsg) {
                ToastUtils.show("添加失败");
                BehaviourLogUtils.sendBehaviourLog(activity, "-word-detail-add-collect-fail", BehaviourLogUtils.getValueMap()
                        .putValue("keyName", "用户收藏了单词失败")
                        .putValue("input", input.toString())
                        .putValue("msg", failMsg));
                requesting = false;
            }
        });
    }

    /**
     * Does nothing in this class; every change of the favourite state passes through here, so a
     * subclass overriding it can redraw the button.
     */
    public void updateCollectIcon(boolean isCollected) {

    }

    /**
     * Null phonetics and meaning become empty strings. Line breaks in the meaning are removed, not
     * replaced, so "n. cat\nv. spy" becomes "n. catv. spy".
     */
    private Word toWord(WordQuery wordQuery) {

        Word word = new Word();
        word.setWord(wordQuery.getWord());
        String usSpell = wordQuery.getUsSpell();
        word.setUsPhonetic(usSpell == null ? "" : usSpell);
        String spell = wordQuery.getSpell();
        word.setEnPhonetic(spell == null ? "" : spell);
        String mean = wordQuery.getMean();
        word.setWordMeaning(mean == null ? "" : mean.replace("\n", ""));
        return word;
    }

    /**
     * Looks up the book holding the word for this user, then the word's id in that book; each
     * lookup gives -1 when nothing is found.
     */
    protected void removeFromWordBook(final Word word) {
        final User user = UserDataMan.getUserDataMan().getUser();
        int wordBookId = DictQueryDbMan.getInstance().getWordBookIdForWord(word.getWord(),user.getUserId());
        int wordId = DictQueryDbMan.getInstance().getWordId(wordBookId,word.getWord());
        //如果词本和单词都存在则删除
        if(wordBookId!=-1 && wordId!=-1){
            // When either id is -1, nothing is sent and collected stays true, so the next tap
            // tries the removal again.
            requesting = true;
            // Ids travel as strings, for example book 7 and word 42 as "7" and "42".
            DictDataMan.getInstance().deleteWordsFromBook(wordBookId+"", wordId+"", new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object input, Object output) {
                    updateCollectIcon(false);
                    collected = false;
                    BehaviourLogUtils.sendBehaviourLog(activity, "-word-detail-cancel-collect", BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "用户将单词取消了对该单词的收藏")
                            .putValue("word", word.getWord()));
                    requesting = false;
                }

                @Override
                public void onFail(Object input, String failMsg) {
                    // Failure keeps collected true and only shows a toast and logs.
                    ToastUtils.show("取消收藏失败");
                    BehaviourLogUtils.sendBehaviourLog(activity, "-word-detail-cancel-collect", BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "用户将单词取消了对该单词的收藏-操作失败")
                            .putValue("input", input.toString())
                            .putValue("msg", failMsg));
                    requesting = false;
                }
            });
        }
    }

}
