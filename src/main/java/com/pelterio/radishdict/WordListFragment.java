/*
 * Shows a word list inside a WordList view, with sort, sync, delete and play controls. The list
 * holds either the signed-in user's words or the words for a grade and category. newInstance
 * stores the parameters in fields and in arguments, and onCreateView restores them. initView then
 * decides which controls are visible, and the listener setup routes list events to the fragment's
 * own listeners, to the definition screen or to the event bus. Words load on the first resume and
 * on pull-to-refresh: a background thread queries DictQueryDbMan, then the UI thread updates the
 * empty view, the list, the count label and the sort state. The words field is shared between the
 * background query and that UI-thread update.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelterio.radishdict.data.Word;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WordListFragment extends Fragment {

    private WordList wordList;
    private TextView sortButton;
    private TextView wordCountView;
    private TextView synchronizeView;
    private View noDataView;
    private Activity activity;
    private boolean isUserList;
    private boolean showAll;
    private List<Word> words = new ArrayList<>();

    /**
     * Category 0 together with showAll false hides the sort button, and loadWords then applies
     * sort mode 2 and hides navigation.
     */
    private int category;
    private int grade;

    private List<Word> getMockWords() {
        List<Word> ws = new ArrayList<>();
        for (int i = 0; i < 5000; i++) {
            Word word = new Word();
            word.setWord("word");
            ws.add(word);
        }

        return ws;
    }

    private void initView(View view) {
        wordList = view.findViewById(R.id.word_list_view);
        sortButton = view.findViewById(R.id.tvChangeSort);
        synchronizeView = view.findViewById(R.id.synchronize);
        wordCountView = view.findViewById(R.id.wordCount);
        noDataView = view.findViewById(R.id.no_data);

        wordList.setCanScrollDelete(false);
        // User lists show the sync control and navigation instead of the sort toggle.
        if (isUserList) {
            sortButton.setVisibility(View.GONE);
            synchronizeView.setVisibility(View.VISIBLE);
            wordList.setShowNavigation(true);
        } else {
            sortButton.setVisibility(View.VISIBLE);
            synchronizeView.setVisibility(View.GONE);
            wordList.setShowNavigation(false);
        }

        // This overrides the visibility chosen above, because loadWords imposes sort mode 2 in
        // this case.
        if (category == 0 && !showAll) {
            sortButton.setVisibility(View.GONE);
        }
    }

    private void initClickListeners() {
        // The button's label holds the state. Each tap swaps the label between the two strings and
        // sets mode 1 or 0 to match, so the label from the layout decides the first mode chosen.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between time and alphabetical sorting
                if ("时间排序".equals(sortButton.getText().toString())) {
                    sortButton.setText("字母排序");
                    wordList.setSortMode(1);
                } else {
                    sortButton.setText("时间排序");
                    wordList.setSortMode(0);
                }
            }
        });

        synchronizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is a bare String, so it reaches subscribers registered for String
                // events and is told apart only by its text.
                EventBus.getDefault().post("synchronizeAuthoritativeDictionaries");
            }
        });
    }

    private void initWordListListeners() {
        wordList.setOnDeleteListener(new WordListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(Word word) {
                // The deletion is only forwarded. With no listener registered, it is dropped here.
                if (wordDeleteListener != null) {
                    wordDeleteListener.onWordDelete(word);
                }
            }
        });
        wordList.getWordAdapter().setOnPlayListener(new WordListAdapter.OnPlayListener() {
            @Override
            public void onPlay(int type, Word word) {
                if (wordClickListener != null) {
                    wordClickListener.onWordItemClick(type, word);
                }
            }
        });
        wordList.setOnWordClickListener(new WordListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Word w) {
                // Opens the definition screen, then sends a behaviour log that includes the tapped
                // word.
                ActivityLauncher.openWordDefinition(w.getWord(), activity);

                BehaviourLogUtils.sendBehaviourLog(activity, "-word-book-detail-item-click",
                        BehaviourLogUtils.getValueMap()
                                .putValue("keyName", "生词本-所有单词-item点击")
                                .putValue("word", w.getWord()));
            }
        });
        wordList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadWords ends by calling setRefreshing(false), which stops the refresh
                // indicator this gesture started.
                loadWords();
            }
        });
    }

    /**
     * The values are kept in fields and in the arguments Bundle, which is read back in onCreateView.
     */
    public static WordListFragment newInstance(int category, int grade, boolean isUserList, boolean showAll) {
        // The fields make a freshly built instance usable at once. The arguments Bundle is what
        // survives when the system recreates the fragment with default fields.
        WordListFragment fragment = new WordListFragment();
        fragment.category = category;
        fragment.grade = grade;
        fragment.isUserList = isUserList;
        fragment.showAll = showAll;

        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putInt("grade", grade);
        args.putBoolean("isUserList", isUserList);
        args.putBoolean("showAll", showAll);
        fragment.setArguments(args);

        return fragment;
    }

    public void showNoData() {
        // Needs onCreateView to have run, since noDataView is assigned there.
        noDataView.setVisibility(View.VISIBLE);
    }

    public void sortByAlphabet() {
        wordList.setMode(2);
    }

    public void sortByTime() {
        wordList.setMode(1);
    }

    public void refreshWordList() {
        wordList.commitDeletes();
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            // Each read falls back to the current field value, so a missing key keeps whatever was
            // already set.
            category = args.getInt("category", category);
            grade = args.getInt("grade", grade);
            isUserList = args.getBoolean("isUserList", isUserList);
            showAll = args.getBoolean("showAll", showAll);
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_word_list_layout, container, false);
        initView(view);
        initClickListeners();
        initWordListListeners();

        return view;
    }


    /**
     * Limits the automatic load to the first resume. Later reloads come from pull-to-refresh or
     * explicit loadWords calls.
     */
    private boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();

        if (firstResume) {
            firstResume = false;
            loadWords();
        }
    }

    public List<Word> takeSelectedWords() {
        // The selection is read before refreshAdapter runs, so the returned list reflects the
        // state before that refresh.
        List<Word> selectedWords = wordList.getSelectedWords();
        wordList.refreshAdapter();
        return selectedWords;
    }

    public List<Word> getSelectedWords() {
        return wordList.getSelectedWords();
    }

    public List<Word> getAllWords() {
        return wordList.getWords();
    }

    public boolean isWordListEmpty() {
        // Reports empty only when the displayed word count and the saved-word count are both zero.
        return wordList.getWordCount() == 0 && wordList.getSaveWordsCount() == 0;
    }

    public void loadWords() {
        // activity is assigned in onCreateView, so this expects the view to have been created. A
        // finishing activity skips the query entirely.
        if (activity.isFinishing()) {
            return;
        }

        ThreadHelper.run(new ThreadHelper.BackThreadListener() {

            @Override
            public void background() {
                // getUser's result is used directly, so a user is expected to be present for user
                // lists.
                if (isUserList) {
                    User user = UserDataMan.getUserDataMan().getUser();
                    words = DictQueryDbMan.getInstance().getTataWordsByUnderstand(user.getUserId(), grade, category, showAll);
                } else {
                    words = DictQueryDbMan.getInstance().getWordsByLevel(grade, category, showAll);
                }
                // Checked again after the query, so no UI work is posted to an activity that began
                // finishing in the meantime.
                if (activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (words.isEmpty()) {
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                        }
                        wordList.setWords(words);
                        // For example, 120 loaded words give the label 共120词.
                        wordCountView.setText("共" + words.size() + "词");
                        // This repeats the initView rule after every load, since setWords may
                        // reset sorting and navigation.
                        if (category == 0 && !showAll) {
                            wordList.setSortMode(2);
                            wordList.hideNavigation();
                        }
                        wordList.setRefreshing(false);
                    }
                });
            }
        });
    }

    public interface OnWordDeleteListener {
        void onWordDelete(Word word);
    }

    private OnWordDeleteListener wordDeleteListener;

    public void setOnWordDeleteListener(OnWordDeleteListener listener) {
        this.wordDeleteListener = listener;
    }

    public interface OnWordItemClickListener {
        void onWordItemClick(int type, Word word);
    }

    private OnWordItemClickListener wordClickListener;

    public void setOnWordItemClickListener(OnWordItemClickListener listener) {
        this.wordClickListener = listener;
    }
}
