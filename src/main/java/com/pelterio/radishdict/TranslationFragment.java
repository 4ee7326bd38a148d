/*
 * Drives the translation tab: doTranslate sends the typed text to two DictDataMan lookups, a plain
 * translation and an online dictionary entry, whose callbacks share queryMode to decide what is
 * shown and which single record showTranslation saves to history. setResultVisible switches the
 * screen between the input state (other input methods plus search history) and the result state
 * (translation plus the dictionary's web phrases). Search history is paged from DictQueryDbMan by
 * loadHistory using currentPage, and is reloaded on resume, after clearing and after each saved
 * query. initView must run before bindListeners, since every listener attaches to views it looks
 * up. Dictionary hits may also be added to the user's default word book by saveToWordBook.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hubert.guide.model.HighLight;
import com.pelterio.radishdict.data.DictQueryWordBean;
import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBook;
import com.pelterio.radishdict.data.WordBookSetting;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.GuidePageUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwipeRecyclerView;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives recognized text and a language pair through onResult2, and reports the chosen languages
 * to a TranslationListener when the speak button is pressed.
 */
public class TranslationFragment extends Fragment implements OnResultListener2 {

    public static final String TAG = "TranslationFragment";

    private TranslationListener translationListener;
    /**
     * Captured in onCreateView; the guide and the play-button behaviour log read it, so they rely
     * on the view having been created.
     */
    private Activity activity;

    private View playTransitionContent;
    private EditText inputArea;
    private View speakButton;
    private TextView transitionContent;
    private ImageView copyButton;
    private ImageView zoomButton;
    private RecyclerView commonlyDefinitionList;
    private TextView lookMoreButton;
    private TextView clearSearchButton;
    private LanguageSwitchBar languageSwitchBar;
    /**
     * Reset to -1 by each doTranslate; the two lookup callbacks read and move it so that only one
     * of them saves a history record.
     */
    private int queryMode = -1; // -1尚无结果 0已得到词典结果 1只有翻译结果

    private ImageView inputClearButton;
    private View searchHistoryGroup;
    private View commonlyDefinitionGroup;
    private View translationContentGroup;
    private View otherMethodGroup;
    private View noHistoryDataView;
    private View noCommonlyDataView;
    private View takePhotoButton;

    private RecyclerView lookupRecyclerView;
    private TranslationRecordAdapter historyAdapter;
    private TranslationRecordAdapter commonlyAdapter;

    private SwipeRecyclerView refreshRecyclerView;
    /**
     * 1-based history page: load-more raises it, loadHistory lowers it back when a later page is
     * empty, and resume, clearing and each saved result reset it to 1.
     */
    private int currentPage = 1;

    private void showCommonlyList() {
        commonlyDefinitionList.setVisibility(View.VISIBLE);
        noCommonlyDataView.setVisibility(View.GONE);
    }

    private void showHistoryList() {
        refreshRecyclerView.setVisibility(View.VISIBLE);
        clearSearchButton.setVisibility(View.VISIBLE);
        noHistoryDataView.setVisibility(View.GONE);
    }

    private void showNoCommonlyData() {
        commonlyDefinitionList.setVisibility(View.GONE);
        noCommonlyDataView.setVisibility(View.VISIBLE);
    }

    private void showNoHistoryData() {
        refreshRecyclerView.setVisibility(View.GONE);
        clearSearchButton.setVisibility(View.GONE);
        noHistoryDataView.setVisibility(View.VISIBLE);
    }

    private void initView(View rootView) {
        playTransitionContent = rootView.findViewById(R.id.play_transition_content);
        otherMethodGroup = rootView.findViewById(R.id.other_method_input);
        translationContentGroup = rootView.findViewById(R.id.translation_content_group);
        searchHistoryGroup = rootView.findViewById(R.id.search_history_group);
        commonlyDefinitionGroup = rootView.findViewById(R.id.commonly_definition_group);

        inputClearButton = (ImageView) rootView.findViewById(R.id.input_clear_btn);
        // Runs after the four groups above are found but before transitionContent is, which is why
        // setResultVisible checks transitionContent for null; moving this call above those lookups
        // would throw.
        setResultVisible(false);
        transitionContent = (TextView) rootView.findViewById(R.id.transition_content);
        inputArea = (EditText) rootView.findViewById(R.id.input_area);
        takePhotoButton = rootView.findViewById(R.id.take_photo_button);

        speakButton = rootView.findViewById(R.id.speak_to_translation);

        copyButton = (ImageView) rootView.findViewById(R.id.copy_btn);
        zoomButton = (ImageView) rootView.findViewById(R.id.zoom_btn);

        refreshRecyclerView = (SwipeRecyclerView) rootView.findViewById(R.id.refresh_recyclerview);
        historyAdapter = new TranslationRecordAdapter();
        refreshRecyclerView.setAdapter(historyAdapter);
        refreshRecyclerView.getRecyclerView().setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        refreshRecyclerView.getRecyclerView().setHasFixedSize(false);

        //设置颜色变化
        refreshRecyclerView.getSwipeRefreshLayout().setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        refreshRecyclerView.setLoadMoreEnable(true);

        refreshRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before loading; loadHistory undoes the step if that page
                // comes back empty.
                currentPage++;
                Log.d(TAG, "onLoadMore: mCurrentDataPageNum-->" + currentPage);
                loadHistory();
            }

            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner; the list is not reloaded here.
                refreshRecyclerView.setRefreshing(false);
            }
        });

        commonlyDefinitionList = (RecyclerView) rootView.findViewById(R.id.commonly_definition_recoding_rv);
        commonlyDefinitionList.setLayoutManager(new FullyLinearLayoutManager(getContext()));
        commonlyAdapter = new TranslationRecordAdapter();
        commonlyDefinitionList.setAdapter(commonlyAdapter);


        languageSwitchBar = (LanguageSwitchBar) rootView.findViewById(R.id.language_switch_bar);
        languageSwitchBar.setParentActivity(getActivity());

        clearSearchButton = (TextView) rootView.findViewById(R.id.clear_search_recoding_btn);

        lookMoreButton = (TextView) rootView.findViewById(R.id.look_more_btn);


        noHistoryDataView = rootView.findViewById(R.id.no_history_data_show);
        noCommonlyDataView = rootView.findViewById(R.id.no_commonly_data_show);

    }


    private void saveToWordBook(DictQueryWordBean bean) {

        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            return;
        }
        // The auto-add setting is the one WordBookSettingActivity saves, per user, on by default.
        boolean autoAdd = WordBookSetting.newInstance().isSearchAutoAddToMorenWordBook();
        if (!autoAdd) {
            return;
        }

        String query = bean.getQuery();
        boolean isLowercaseEnglishWord = true;

        // Accepts only ASCII letters, spaces and apostrophes: "don't" or "New York" pass, while
        // "café" or "3D" stop the save; an empty query passes this check.
        for (int i = 0; i < query.length(); i++) {
            char ch = query.charAt(i);
            // 检测是否含有不是a-z或A-Z的其他字符
            if ((ch >= 'a' && ch <= 'z') || ch == ' ' || ch == '\'' || (ch >= 'A' && ch <= 'Z')) {
                continue;
            }
            isLowercaseEnglishWord = false;
            break;
        }

        if (!isLowercaseEnglishWord) {
            return;
        }

        WordBook mordenWordBook = DictDataMan.getInstance()
                .loadDefaultWordBook(user.getUserId() + "");

        if (mordenWordBook == null) {
            return;
        }

        // A word that is already favored is not added a second time.
        if (DictDataMan.getInstance().isWordFavored(query)) {
            return;
        }
        // 拼接单词的中文释义
        StringBuilder wordMeaningBuilder = new StringBuilder();

        // Meanings are joined with commas and the trailing comma dropped, e.g. ["n. apple", "n.
        // fruit"] gives "n. apple,n. fruit"; an empty list gives "".
        for (String wordMeaning : bean.getTranslation()) {
            wordMeaningBuilder
                    .append(wordMeaning)
                    .append(',');
        }

        if (wordMeaningBuilder.length() != 0) {
            wordMeaningBuilder.deleteCharAt(wordMeaningBuilder.length() - 1);
        }

        Word tempWord = new Word();
        tempWord.setWord(bean.getQuery());
        tempWord.setWordMeaning(wordMeaningBuilder.toString());
        tempWord.setEnPhonetic(bean.getPhonetic());
        tempWord.setUsPhonetic(bean.getUsphonetic());

        // A failed add is dropped without retry, so the word simply stays out of the book; only
        // success posts the event.
        DictDataMan.getInstance().addWordToBook(tempWord, mordenWordBook.getId(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object msg, Object data) {

                EventBus.getDefault().post("loadGlossaryFragment");
            }

            @Override
            public void onFail(Object msg, String data) {

            }
        });
    }

    /**
     * Hides all four groups first so exactly one pair ends up visible: other input methods with
     * history when false, translation with web phrases when true; the false case also clears the
     * shown translation.
     */
    private void setResultVisible(boolean visible) {
        otherMethodGroup.setVisibility(View.GONE);
        translationContentGroup.setVisibility(View.GONE);
        searchHistoryGroup.setVisibility(View.GONE);
        commonlyDefinitionGroup.setVisibility(View.GONE);
        if (!visible) {
            if (transitionContent != null) {
                transitionContent.setText("");
            }
            otherMethodGroup.setVisibility(View.VISIBLE);
            searchHistoryGroup.setVisibility(View.VISIBLE);
        } else {
            translationContentGroup.setVisibility(View.VISIBLE);
            commonlyDefinitionGroup.setVisibility(View.VISIBLE);

        }
    }

    private void doTranslate() {

        String fromLanguage = languageSwitchBar.getLanguages()[0];
        String toLanguage = languageSwitchBar.getLanguages()[1];

        final String queryString = inputArea.getText().toString();
        inputArea.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {

            }
        });

        // Empty input returns here, before queryMode is reset or any request is sent.
        if (queryString == null || queryString.length() == 0) {
            return;
        }
        // Whichever lookup returns first, one record is saved: a dictionary hit is saved by its
        // own callback, and if the dictionary fails the translation is saved by whichever callback
        // runs second. E.g. translation first sets 1, and a later dictionary failure sees 1 and
        // saves it; a dictionary hit first sets 0, and the later translation only updates the
        // text.
        queryMode = -1;

        DictDataMan.getInstance().getTranslationResult(queryString, fromLanguage, toLanguage, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object msg, Object data) {
                // The translation text is shown even when a dictionary hit already arrived; only
                // the history save depends on queryMode.
                String translationContent = (String) data;
                transitionContent.setText(translationContent);
                setResultVisible(true);
                if (queryMode == -1) {
                    queryMode = 1;
                } else if (queryMode == 0) {
                    return;
                } else if (queryMode == 1) {

                    showTranslation(null, queryString, transitionContent.getText().toString());

                }
            }

            @Override
            public void onFail(Object msg, String data) {
            }
        });

        DictDataMan.getInstance().getOnlineDictResult(queryString, fromLanguage, toLanguage, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object msg, Object data) {
                DictQueryWordBean dict = (DictQueryWordBean) data;

                showOnlineResult(dict);
                showTranslation(dict, null, null);
                queryMode = 0;
                // Only dictionary hits reach the word book; translation-only results never do.
                saveToWordBook(dict);
            }

            @Override
            public void onFail(Object msg, String data) {
                // A failed dictionary lookup clears the web phrase list and shows its empty view.
                showOnlineResult(null);

                if (queryMode == 1) {
                    showTranslation(null, queryString, transitionContent.getText().toString());
                } else {
                    queryMode = 1;
                }

            }
        });

        // Installed only after a non-empty query reaches this point, so before the first
        // translation this method sets no click handler on web phrase rows.
        commonlyAdapter.setOnWordClickListener(new TranslationRecordAdapter.OnWordClickListener() {
            @Override
            public void onWordClick(String word) {
                ActivityLauncher.openWordDefinition(word, getActivity());
            }
        });
    }

    private void bindListeners() {
        // Speaks only when a Tabhome instance exists, but the behaviour log is sent either way.
        playTransitionContent.setOnClickListener((v) -> {
            if (Tabhome.getInstance() != null) {
                Tabhome.getInstance().ttsEngine.speak(transitionContent.getText().toString());
            }
            BehaviourLogUtils.sendBehaviourLog(activity, "-translation-play-result-btn-click"
                    , BehaviourLogUtils.getValueMap().putValue("keyName", "翻译界面-点击播放结果按钮"));

        });


        inputArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int j) {
                // Any edit, including setText from a history tap or onResult2, returns the screen
                // to the input state; doTranslate's callbacks bring the results back.
                setResultVisible(false);
                // Keeps the cursor at the end after each change.
                inputArea.setSelection(charSequence.length());
                if (charSequence.length() > 0) {
                    inputClearButton.setVisibility(View.VISIBLE);
                } else {
                    inputClearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        inputArea.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // For key code 66 the event is consumed on both down and up so it never reaches
                // the EditText, and the translation runs once, on ACTION_UP; all other keys pass
                // through.
                if (i == 66) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        doTranslate();
                    }
                    return true;
                }
                return false;
            }
        });

        takePhotoButton.setOnClickListener(v -> ActivityLauncher.openCameraTranslation(getActivity()));

        inputClearButton.setOnClickListener((view) -> {
            inputArea.setText("");
        });

        copyButton.setOnClickListener(v -> {
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", transitionContent.getText().toString()));
            ToastUtils.showCustomizeToast("文本已复制");
        });

        zoomButton.setOnClickListener(v -> ActivityLauncher.openZoomWord(getActivity(), transitionContent.getText().toString()));

        speakButton.setOnClickListener(view -> {
            if (translationListener != null) {
                translationListener.onLanguagesSelected(languageSwitchBar.getLanguages());
            }
        });

        clearSearchButton.setOnClickListener(view -> {
            // After clearing, page 1 is reloaded; being empty, it shows the no-history view and
            // turns load-more off.
            DictQueryDbMan.getInstance().clearQueryResults();
            currentPage = 1;
            loadHistory();
        });

        lookMoreButton.setOnClickListener(view -> {
        });

        historyAdapter.setOnWordClickListener(new TranslationRecordAdapter.OnWordClickListener() {
            @Override
            public void onWordClick(String word) {
                // setText fires the text watcher, hiding the old results, before the new query is
                // sent.
                inputArea.setText(word);
                doTranslate();
            }
        });

        languageSwitchBar.setOnLanguageSwitchListener(new LanguageSwitchBar.LanguageSwitchListener() {
            @Override
            public void onLanguageSwitched() {
                // Re-translates the current input in the new direction; empty input does nothing.
                doTranslate();
            }
        });
    }


    public static TranslationFragment newInstance() {
        TranslationFragment fragment = new TranslationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public interface TranslationListener {
        void onLanguagesSelected(String[] languages);
    }

    public TranslationFragment() {
        // Required empty public constructor
    }

    /**
     * When dbBean is null both strings must be non-null; they are wrapped into a bean with the
     * translation as its only meaning, e.g. "hello" and "bonjour" give query "hello" with
     * ["bonjour"]. If either string is empty nothing is saved or logged.
     */
    private void showTranslation(DictQueryWordBean dbBean, String inputContent, String translationContent) {
        if (dbBean == null && translationContent.length() > 0 && inputContent.length() > 0) {
            dbBean = new DictQueryWordBean();
            dbBean.setQuery(inputContent);
            List<String> transList = new ArrayList<>();
            transList.add(translationContent);
            dbBean.setTranslation(transList);
        }


        if (dbBean != null) {
            DictQueryDbMan.getInstance().saveQueryResult(dbBean);
            StringBuilder translationBuilder = new StringBuilder();
            Iterator<String> iterator = dbBean.getTranslation().iterator();
            while (iterator.hasNext()) {
                translationBuilder.append(iterator.next());
                if (iterator.hasNext()) {
                    translationBuilder.append(";");
                }
            }
            BehaviourLogUtils.sendBehaviourLog(getActivity(), "-translation-fragment-use-translation"
                    , BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "用户使用了翻译功能")
                            .putValue("source_language", languageSwitchBar.getLanguages()[0])
                            .putValue("target-language", languageSwitchBar.getLanguages()[1])
                            .putValue("translation_content", dbBean.getQuery())
                            .putValue("translation_result", translationBuilder.toString())
            );
            // Reloading from page 1 puts the record just saved at the top of the history list.
            currentPage = 1;
            loadHistory();
        }

    }

    /**
     * The three arrays are matched by index, so a highlighted view, its guide layout, its shape
     * and its corner radius must stay at the same position in each; the activity captured in
     * onCreateView is used.
     */
    public void showGuide() {
        View[] views = new View[]{
                languageSwitchBar,
                inputArea,
                otherMethodGroup,
        };

        int[] layouts = new int[]{
                R.layout.fl_language_switch_bar,
                R.layout.fl_input_area_guide,
                R.layout.fl_other_method_input_guide
        };

        HighLight.Shape mShape[] = new HighLight.Shape[]{
                HighLight.Shape.ROUND_RECTANGLE,
                HighLight.Shape.ROUND_RECTANGLE,
                HighLight.Shape.ROUND_RECTANGLE
        };
        int radius[] = new int[]{
                16,
                16,
                16
        };
        GuidePageUtil.showGuideList(views, layouts, mShape, radius, 8, "showTranslationFragmentGuide", activity, new GuidePageUtil.OnRemoveListener() {
            @Override
            public void onRemove() {

            }
        });


    }

    @Override
    public void onResult2(String textResult, String[] languages) {

        // The languages are applied only when exactly two are given, otherwise the current pair
        // stays; non-empty text replaces the input and is translated at once.
        if (languages.length == 2) {

            languageSwitchBar.setLanguages(languages);
        }

        if (textResult.length() > 0) {
            inputArea.setText(textResult);
            doTranslate();
        }


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must precede bindListeners because the listeners are attached to the views it
        // finds.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_translation, container, false);
        initView(view);
        bindListeners();
        return view;
    }

    public void setTranslationListener(TranslationListener translationListener) {
        this.translationListener = translationListener;
    }

    @Override
    public void onResume() {
        // Returning to the fragment always reloads history from page 1.
        super.onResume();
        currentPage = 1;
        loadHistory();
    }

    void showOnlineResult(DictQueryWordBean dict) {
        List<Pair<String, String>> commonlyList = new ArrayList<>();
        // A null dictionary still resets the adapter with an empty list, clearing the phrases of
        // an earlier query.
        if (dict == null) {
            showNoCommonlyData();
        } else {
            showCommonlyList();
            Map<String, List<String>> webBean = dict.getWebBean();
            // Each web entry becomes a row of its key and its values joined with ";", e.g. "apple
            // pie" with ["a", "b"] gives ("apple pie", "a;b"). Any exception, including from a
            // null map, is swallowed, keeping only the rows built so far while the list stays
            // visible.
            try {
                for (Map.Entry<String, List<String>> entry : webBean.entrySet()) {
                    StringBuilder tData = new StringBuilder();
                    Iterator<String> iterator = entry.getValue().iterator();
                    while (iterator.hasNext()) {
                        tData.append(iterator.next());
                        if (iterator.hasNext()) {
                            tData.append(";");
                        }
                    }
                    commonlyList.add(new Pair<String, String>(entry.getKey(), tData.toString()));
                }
            } catch (Exception e) {
            }
        }
        commonlyAdapter.setData(commonlyList, false);
    }

    void loadHistory() {
        Log.d(TAG, "loadHistoryData: 加载历史记录。。。");
        List<Pair<String, String>> historyResult = new ArrayList<>();
        List<DictQueryWordBean> tList = DictQueryDbMan.getInstance().getQueryResultsPage(currentPage);

        // An empty later page reverts currentPage, turns load-more off and keeps the list. Page 1
        // never goes below 1.
        if (tList.size() == 0) {
            if (currentPage != 1) {
                currentPage--;
                refreshRecyclerView.setLoadMoreEnable(false);
                refreshRecyclerView.stopLoadingMore();
                refreshRecyclerView.setRefreshing(false);
                return;
            }
            refreshRecyclerView.stopLoadingMore();
            refreshRecyclerView.setRefreshing(false);
        }

        // A page shorter than the page size means the end was reached, so load-more is turned off;
        // a full page turns it back on.
        refreshRecyclerView.setLoadMoreEnable(tList.size() >= DictQueryDbMan.getInstance().getPageSize());

        refreshRecyclerView.stopLoadingMore();
        refreshRecyclerView.setRefreshing(false);
        for (DictQueryWordBean dbBean : tList) {
            StringBuilder stringBuilder = new StringBuilder();

            Iterator<String> iterator = dbBean.getTranslation().iterator();
            while (iterator.hasNext()) {
                stringBuilder.append(iterator.next());
                if (iterator.hasNext()) {
                    stringBuilder.append(";");
                }
            }

            Pair<String, String> translationItem = new Pair<String, String>(dbBean.getQuery(), stringBuilder.toString());
            historyResult.add(translationItem);
        }

        // Page 1 replaces the adapter's rows and picks the list or the empty view; later pages
        // pass true to setData and always show the list.
        if (currentPage == 1) {
            historyAdapter.setData(historyResult, false);
            if (historyResult.size() == 0) {

                showNoHistoryData();
            } else {
                showHistoryList();
            }
        } else {
            historyAdapter.setData(historyResult, true);
            showHistoryList();

        }

    }
}
