/*
 * Dictionary search screen: the input text decides whether a stored query-history list or a word
 * list from the first loaded dictionary is shown, and the word list scrolls to the typed word's
 * index, which is found on a background thread. The two bottom buttons change role with
 * functionMode. With empty input they clear history and paste from the clipboard. With text they
 * open camera translation and a voice popup, whose recognized text and language pair come back
 * through onResult2. onCreate must pick the dictionary before initView and attach listeners before
 * setting any incoming text; onResume re-picks the dictionary, may open the voice popup once, and
 * reloads history.
 */
package com.pelterio.radishdict;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.githang.statusbar.StatusBarCompat;
import com.pelterio.radishdict.dict.cache.DictCache;
import com.pelterio.radishdict.dict.source.api.DictionaryApi;
import com.pelterio.radishdict.data.LocalWord;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.rtranslate.WordQuery;

import java.util.ArrayList;
import java.util.List;

public class MdxDictActivity extends ETActivity implements OnResultListener2 {
    public static final String TAG = "MdxDictActivity";

    /**
     * Read from the "openMethod" intent extra; 1 makes the next onResume open the voice popup,
     * after which it is reset to 0 so later resumes do not repeat it.
     */
    private int openMethod = 0;
    /**
     * Backing list handed to the word adapter in initView.
     */
    private List<WordQuery> wordResults = new ArrayList<>();
    private EditText inputEditText;
    private LinearLayout rightFunctionLayout;
    /**
     * First entry of DictCache.getLoadedDicts(), or null when none is loaded; scrollToWord does
     * nothing while it is null.
     */
    private DictionaryApi currentDictionary;
    private WordQueryAdapter<WordQuery> wordAdapter;
    private RecyclerView wordsRecycler;
    /**
     * False while the input is empty (clear history / paste), true once it has text (camera /
     * voice); set only by updateFunctionButtons and read by both button listeners.
     */
    private boolean functionMode;
    private LinearLayout leftFunctionLayout;
    private ImageView leftFunctionIcon;
    private ImageView rightFunctionIcon;
    private TextView leftFunctionText;
    private TextView rightFunctionText;
    private TextView cancelText;
    private TextView historyTipText;
    /**
     * Shared with historyAdapter; loadHistory replaces its contents in place, so the adapter keeps
     * the same list object.
     */
    private List<LocalWord> historyWords = new ArrayList<>();
    private RecyclerView historyRecycler;
    private WordHistoryAdapter historyAdapter;
    private ImageView closeIcon;
    private ImageView noHistoryImage;
    private TextView noHistoryText;
    private TextView clearHistoryButton;
    private ImageView inputClearButton;
    private LanguageSwitchBar languageSwitchBar;
    /**
     * Replaced on every showLanguagePopup call; onResult2 and the permission callback act on the
     * latest instance.
     */
    private VoiceRecognizePopup languagePopup;
    /**
     * Created on the thread that builds the activity; loadHistory gives it to ThreadHelper to
     * deliver results.
     */
    private Handler handler = new Handler();
    /**
     * A final int initialized with a constant, so it can serve as the case label in
     * onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 111;

    private void showLanguagePopup() {
        // The popup gets the current language pair and a callback for asking permissions; the
        // answer returns in onRequestPermissionsResult under permissionRequestCode.
        languagePopup = new VoiceRecognizePopup(this, languageSwitchBar.getLanguages(), permissions ->
                ActivityCompat.requestPermissions(this, permissions, permissionRequestCode));

        languagePopup.setResultListener(this);
        languagePopup.showPopup(rightFunctionLayout);
    }

    private void initEvent() {
        // In history mode this clears stored history and reloads the now-empty list; in function
        // mode it hides the keyboard before launching camera translation.
        leftFunctionLayout.setOnClickListener(view -> {
            if (!functionMode) {
                //清除历史记录
                DictQueryDbMan.getInstance().clearLocalQueryHistory();
                loadHistory();
            } else {
                hideShowKeyboard(inputEditText);
                ActivityLauncher.openCameraTranslation(this);
            }
        });

        rightFunctionLayout.setOnClickListener(view -> {
            // Only the first clip item is used; setting it into the input fires the text watcher,
            // which switches to the word list and scrolls.
            if (!functionMode) {//黏贴
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData primaryClip = clipboard.getPrimaryClip();
                if (primaryClip != null) {
                    ClipData.Item clipItem = primaryClip.getItemAt(0);
                    // coerceToText turns non-text clip items into text, so a clip of any kind can
                    // be pasted.
                    CharSequence lastText = clipItem.coerceToText(MdxDictActivity.this);
                    inputEditText.setText(lastText.toString());
                }
            } else {//弹窗显示语音翻译输入界面
                hideShowKeyboard(inputEditText);
                showLanguagePopup();
            }
        });

        // Clears history whatever functionMode is, unlike the left button.
        clearHistoryButton.setOnClickListener(view -> {
            DictQueryDbMan.getInstance().clearLocalQueryHistory();
            loadHistory();
        });

        // Emptying the input goes through afterTextChanged, which brings the history view back.
        inputClearButton.setOnClickListener(view -> inputEditText.setText(""));

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The only place that switches between the two views. Example: typing "a" into an
                // empty box hides the history tip and list, shows the word list and clear button,
                // and sets function mode; deleting back to "" reverses this and shows the
                // placeholder if historyWords is empty.
                String content = s.toString();
                if (content.length() == 0) {
                    historyTipText.setVisibility(View.VISIBLE);
                    wordsRecycler.setVisibility(View.GONE);
                    historyRecycler.setVisibility(View.VISIBLE);
                    inputClearButton.setVisibility(View.GONE);
                    if (historyWords.isEmpty()) {
                        updateHistoryVisibility(false);
                    } else {
                        updateHistoryVisibility(true);
                    }

                    updateFunctionButtons(false);
                } else {
                    inputClearButton.setVisibility(View.VISIBLE);
                    // With non-empty input this call only hides the placeholder, because
                    // updateHistoryVisibility shows the history list only when the input is empty.
                    updateHistoryVisibility(true);
                    historyTipText.setVisibility(View.GONE);
                    historyRecycler.setVisibility(View.GONE);
                    wordsRecycler.setVisibility(View.VISIBLE);
                    updateFunctionButtons(true);
                }

                // scrollToWord ignores empty text, so clearing the input leaves the word list
                // where it was.
                scrollToWord(s.toString());
            }
        });

        // A first press while the keyboard is up only hides it; a press with the keyboard hidden
        // closes the screen.
        cancelText.setOnClickListener(view -> {
            if (isKeyboardShown()) {
                hideShowKeyboard(inputEditText);
            } else {
                finish();
            }
        });
    }

    private void initView() {
        languageSwitchBar = findViewById(R.id.language_switch_bar);
        languageSwitchBar.setParentActivity(this);
        inputEditText = findViewById(R.id.ed_input);
        closeIcon = findViewById(R.id.ig_close);
        cancelText = findViewById(R.id.tv_cancel);
        leftFunctionLayout = findViewById(R.id.ll_left_function);
        rightFunctionLayout = findViewById(R.id.ll_right_function);
        leftFunctionIcon = findViewById(R.id.left_function_ic);
        rightFunctionIcon = findViewById(R.id.right_function_ic);
        leftFunctionText = findViewById(R.id.left_function_text);
        rightFunctionText = findViewById(R.id.right_function_text);
        historyTipText = findViewById(R.id.tv_history);
        wordsRecycler = findViewById(R.id.rv_words);
        historyRecycler = findViewById(R.id.rv_history);

        wordsRecycler.setLayoutManager(new LinearLayoutManager(this));
        wordsRecycler.setHasFixedSize(true);
        // currentDictionary is null here when nothing is loaded; onResume and scrollToWord later
        // call setDataSource.
        wordAdapter = new WordQueryAdapter<>(this, wordResults, currentDictionary);
        wordsRecycler.setAdapter(wordAdapter);

        historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyRecycler.setHasFixedSize(true);
        historyAdapter = new WordHistoryAdapter(this, historyWords);
        historyRecycler.setAdapter(historyAdapter);
        noHistoryImage = findViewById(R.id.no_history_img);
        noHistoryText = findViewById(R.id.no_history_text_show);
        clearHistoryButton = findViewById(R.id.clear_search_recoding_btn);
        inputClearButton = findViewById(R.id.input_clear_btn);
    }

    private boolean isKeyboardShown() {
        // Counts the keyboard as shown when the gap below the visible frame is neither 0 nor just
        // the navigation bar. Example: decor height 2000 with a nav bar of 100 gives false at
        // visible bottom 1900 (gap 100) and true at 1200 (gap 800).
        int mScreenHeight = getWindow().getDecorView().getHeight();

        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        int navHeight = NavigationBarUtils.getNavigationBarHeight(this);

        if (mScreenHeight - outRect.bottom - navHeight != 0 && mScreenHeight - outRect.bottom != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The history query runs off the UI thread and the result is delivered through handler. A null
     * result changes nothing. An empty list empties the shown history and switches to the "no
     * history" placeholder.
     */
    private void loadHistory() {
        ThreadHelper.ThreadListener task = new ThreadHelper.ThreadListener() {
            @Override
            public Object getInput() {
                return DictQueryDbMan.getInstance().getLocalWordHistory();
            }

            @Override
            public void onResult(Object o) {
                if (o != null) {
                    List<LocalWord> words = (List<LocalWord>) o;
                    if (words.size() != 0) {
                        historyWords.clear();
                        historyWords.addAll(words);
                        // The adapter holds the same list, so it must be told after the in-place
                        // replacement.
                        historyAdapter.notifyDataSetChanged();
                        updateHistoryVisibility(true);
                    } else {
                        historyWords.clear();
                        historyAdapter.notifyDataSetChanged();
                        updateHistoryVisibility(false);
                    }
                }
            }
        };

        ThreadHelper.run(task, handler);
    }

    private void scrollToWord(final String word) {
        if (!TextUtils.isEmpty(word)) {
            List<DictionaryApi> dicts = DictCache.getLoadedDicts();
            // Without a dictionary there is nothing to search, so no scroll happens.
            if (currentDictionary == null || dicts.size() == 0) return;

            // When the file check fails for the current dictionary's language, the first loaded
            // dictionary is used instead and rebound to the adapter before the lookup.
            if (!DictStringUtils.dictFileExists(currentDictionary.getLanguage())) {
                currentDictionary = dicts.get(0);
                wordAdapter.setDataSource(currentDictionary);
            }

            ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                // Written on the background thread and read in the UI runnable below.
                int index = 0;

                @Override
                public void background() {
                    // The lookup runs off the UI thread; the returned index is used directly as
                    // the adapter position.
                    index = currentDictionary.indexOf(word);

                    // Layout-manager calls must run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayoutManager linearLayout = (LinearLayoutManager) wordsRecycler.getLayoutManager();
                            if (linearLayout != null) {
                                // Offset 0 puts the matched row at the top of the list; an index
                                // of 42 aligns row 42 with the top edge.
                                linearLayout.scrollToPositionWithOffset(index, 0);
                            }
                        }
                    });
                }
            });
        }
    }

    private void updateHistoryVisibility(boolean show) {
        // Showing leaves the history list hidden while text is typed; hiding shows the placeholder
        // only for empty input, so the typed-text view never shows it.
        if (show) {
            if (inputEditText.getText().toString().length() == 0) {
                historyRecycler.setVisibility(View.VISIBLE);
            }
            noHistoryImage.setVisibility(View.GONE);
            noHistoryText.setVisibility(View.GONE);
        } else {
            historyRecycler.setVisibility(View.GONE);
            if (inputEditText.getText().toString().length() == 0) {
                noHistoryImage.setVisibility(View.VISIBLE);
                noHistoryText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResult2(String textResult, String[] languages) {
        // Only a pair of languages updates the switch bar; empty text leaves the popup open, while
        // non-empty text fills the input, which fires the watcher.
        if (languages.length == 2) {
            languageSwitchBar.setLanguages(languages);
        }

        if (textResult.length() > 0) {
            inputEditText.setText(textResult);
            languagePopup.dismiss();
        }
    }

    public void hideShowKeyboard(View view) {
        // Only hides the soft keyboard for the view's window; flag 0 adds no hide conditions.
        InputMethodManager m = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m != null) {
            m.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 白色状态栏
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        // Read before onResume, which consumes it.
        openMethod = getIntent().getIntExtra("openMethod", 0);
        setContentView(R.layout.activity_mdx_dict);
        // Makes the window resize for the soft keyboard instead of panning.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Chosen before initView so the word adapter is built with it.
        List<DictionaryApi> dicts = DictCache.getLoadedDicts();
        if (dicts != null && dicts.size() != 0) {
            currentDictionary = DictCache.getLoadedDicts().get(0);
        }
        // initView must come first, since initEvent attaches listeners to the views it finds.
        initView();
        initEvent();

        // Text passed by the system text-selection action; it is set after the listeners are
        // attached so the watcher switches views. A null extra leaves the input empty.
        CharSequence text2 = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
        ((EditText) findViewById(R.id.ed_input)).setText(text2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Granted: reshow the popup and mark it busy. Denied or cancelled (empty
            // grantResults): show a toast and dismiss the popup.
            case permissionRequestCode:
                // 申请的权限被取消，则grantResults为空
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    languagePopup.showPopup(rightFunctionLayout);
                    languagePopup.setBusy(true);
                } else {
                    Toast.makeText(getApplicationContext(), "该功能需要录音权限！", Toast.LENGTH_LONG).show();
                    languagePopup.dismiss();
                    languagePopup.setBusy(false);
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume re-reads the first loaded dictionary and rebinds the adapter; if the word
        // list is visible with text, it scrolls again so the position matches that dictionary.
        List<DictionaryApi> dicts = DictCache.getLoadedDicts();
        if (dicts != null && dicts.size() != 0) {
            currentDictionary = DictCache.getLoadedDicts().get(0);
            wordAdapter.setDataSource(currentDictionary);
            if (wordsRecycler.getVisibility() == View.VISIBLE) {
                String text = inputEditText.getText().toString();
                if (text.length() != 0) {
                    scrollToWord(inputEditText.getText().toString());
                }
            }
        }

        if (openMethod == 1) {
            // 延迟显示语音翻译弹窗
            rightFunctionLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "run: show popupwindow");
                    showLanguagePopup();
                    hideShowKeyboard(inputEditText);
                }
            }, 300);
        }
        // Reset so that only the first resume after launch opens the popup.
        openMethod = 0;
        // History is reloaded on every resume.
        loadHistory();
    }

    /**
     * true shows the camera and voice icons and labels and sets function mode; false shows the
     * clear-history and paste ones.
     */
    void updateFunctionButtons(boolean i) {
        if (i) {
            functionMode = true;
            leftFunctionIcon.setImageDrawable(getResources().getDrawable(R.drawable.dict_camera_icon));
            rightFunctionIcon.setImageDrawable(getResources().getDrawable(R.drawable.dict_voice_trans_white_icon));
            leftFunctionText.setText("拍照翻译");
            rightFunctionText.setText("语音翻译");
        } else {
            functionMode = false;
            leftFunctionIcon.setImageDrawable(getResources().getDrawable(R.drawable.dict_input_clear));
            rightFunctionIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_paste_ic));
            leftFunctionText.setText("清除历史");
            rightFunctionText.setText("粘贴文本");
        }
    }
}
