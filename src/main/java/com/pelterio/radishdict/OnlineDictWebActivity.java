/*
 * Shows a word's entry from one of several online dictionaries in a WebView. Buttons play the
 * pronunciation, collect the word, report an error and switch dictionary. onCreate reads the word
 * (lowercased) and a start index from the intent and loads the sorted dictionary list; the page
 * itself is loaded in onAttachedToWindow. Each dictionary URL is a template whose "{w}" is
 * replaced by the word. A loading dialog over the WebView stays up until onPageFinished.
 * Collecting first queries the word's phonetics and meaning, then toggles the collected state
 * through CollectWordUtil, which also drives the icon.
 */
package com.pelterio.radishdict;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelterio.radishdict.data.OnlineDict;
import com.pelterio.radishdict.data.Word;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.DialogLoading;
import com.tormevex.rtranslate.SpeakDataMan;
import com.tormevex.rtranslate.WordQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnlineDictWebActivity extends ETActivity {
    private ImageView collectButton;
    private ImageView playButton;
    private ImageView dictListButton;
    private ImageView errorButton;
    private WebView webView;
    private TextView titleText;
    /**
     * Lowercased in onCreate before any use, so the title, page URLs, audio URL and collect query
     * all get the lowercase form.
     */
    private String word;
    private OnlineDictDialog dictPopup;
    private CollectWordUtil wordCollector;
    private DialogLoading loadingDialog;
    private List<OnlineDict> onlineDicts;
    /**
     * Index into onlineDicts of the dictionary loaded first and preselected in the switcher;
     * defaults to 0 when the intent has none.
     */
    private int selectPosition;

    private void init() {
        titleText = findViewById(R.id.my_action_bar_title);
        collectButton = findViewById(R.id.collect);
        playButton = findViewById(R.id.play_voice);
        dictListButton = findViewById(R.id.online_dict_list);
        errorButton = findViewById(R.id.error);
        webView = findViewById(R.id.web_view);
        titleText.setText(word);
        // Created here so both setupWebView and the switcher can show it over the WebView, and
        // onPageFinished can dismiss it.
        loadingDialog = new DialogLoading(this, webView, "加载中...");
    }

    private void initListener() {
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openError(mInstance, word);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while audio is still loading only shows a toast; otherwise current
                // playback is paused before the new clip starts.
                if (AudioPlayerUtil.getPlayer().isLoading()) {
                    ToastUtils.show("正在加载音频");
                    return;
                }
                AudioPlayerUtil.pause();
                // The word is URL-encoded into the audio address; all three callbacks are empty,
                // so playback results are not shown.
                AudioPlayerUtil.playUrl("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(word) + "&type=1", new AudioPlayerUtil.PlaybackCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void fail(String error) {

                    }

                    @Override
                    public void playover() {

                    }
                });
            }
        });
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectWord();
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-online-dict-web-collect-word-click", BehaviourLogUtils.getValueMap().putValue("keyName", "在线词典-点击收藏单词").putValue("word", word));
            }
        });
        dictListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dictPopup.showDialog();
            }
        });
    }

    private void setupWordCollector() {
        // CollectWordUtil calls updateCollectIcon with the current state, and this override swaps
        // the collect icon to match.
        wordCollector = new CollectWordUtil(this, word) {
            @Override
            public void updateCollectIcon(boolean isCollected) {
                if (isCollected) {
                    collectButton.setImageResource(R.drawable.app_word_collected);
                } else {
                    collectButton.setImageResource(R.drawable.app_word_collect);
                }
            }
        };
    }

    private void setupDictSwitcher() {
        List<String> names = new ArrayList<>();
        // Names are added in onlineDicts order, so an index from the dialog maps straight back to
        // the same dictionary.
        for (OnlineDict dict : onlineDicts) {
            names.add(dict.getDictName());
        }
        dictPopup = new OnlineDictDialog(mInstance, names, selectPosition).setListener(new OnlineDictDialog.OnDictSelectedListener() {
            @Override
            public void onDictSelected(int index) {
                dictPopup.setSelectedIndex(index);
                dictPopup.dismissDialog();
                // Fills the template: with the word apple, "…/{w}" becomes "…/apple". The loading
                // dialog shown next is dismissed by onPageFinished.
                webView.loadUrl(onlineDicts.get(index).getDictUrl().replace("{w}", word));
                loadingDialog.showShare(webView, 0, 0, 0);
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-online-dict-switch-dict", BehaviourLogUtils.getValueMap().putValue("keyName", "在线词典界面-切换到其他在线词典").putValue("dictName", onlineDicts.get(index).getDictName()));
            }
        });
    }


    private void setupWebView() {
        webView.setHorizontalScrollBarEnabled(false); // 水平滚动条是否可用
        webView.setVerticalScrollBarEnabled(false); // 垂直
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); //支持js
        settings.setSupportZoom(false); // 不支持缩放
        settings.setBuiltInZoomControls(false);// 隐藏原生的缩放控件
        settings.setUseWideViewPort(false);
        // Mixed-content compatibility lets an https page load some http resources; the setting
        // exists only from API 21.
        if(Build.VERSION.SDK_INT >= 21){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning false leaves console messages to the WebView's default handling.
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //加载中
                OnlineDictWebActivity.this.setTitle("Loading...");
                // Activity progress runs from 0 to 10000, so 100 percent times 100 gives 10000, a
                // full bar.
                OnlineDictWebActivity.this.setProgress(newProgress * 100);
                //加载完毕，标题显示网页地址
                if (newProgress == 100) {
                    String  url = view.getUrl();
                    OnlineDictWebActivity.this.setTitle(url);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Loads the preselected dictionary with the word passed through Uri.encode before it
        // replaces {w}.
        webView.loadUrl(onlineDicts.get(selectPosition).getDictUrl().replace("{w}", Uri.encode(word)));
        loadingDialog.showShare(webView, 0, 0, 0);
    }

    /**
     * 查询单词的音标和释义后切换收藏状态
     * **/
    private void collectWord() {
        SpeakDataMan.getSpeakDataMan().query(word, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object transfer, Object obj) {
                // The result is read from the map under the key wordResult; when that entry is
                // null nothing is toggled, and a failed query is ignored.
                Map wordResultMap = (Map) obj;
                WordQuery wordQuery = (WordQuery)wordResultMap.get("wordResult");
                if (wordQuery != null) {
                    Word wrongWord = new Word();
                    wrongWord.setWord(word);
                    // Null phonetics and meaning become empty strings, and newlines are removed
                    // from the meaning before the word is toggled.
                    wrongWord.setUsPhonetic(wordQuery.getUsSpell() == null ? "" : wordQuery.getUsSpell());
                    wrongWord.setEnPhonetic(wordQuery.getSpell() == null ? "" : wordQuery.getSpell());
                    wrongWord.setWordMeaning(wordQuery.getMean() == null ? "" : wordQuery.getMean().replace("\n", ""));
                    wordCollector.toggleCollect(wrongWord);
                }
            }

            @Override
            public void onFail(Object transfer, String error) {

            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after onCreate, so onlineDicts, selectPosition and loadingDialog are already set;
        // the first page load and its dialog happen only once the activity has a window.
        setupWebView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_dict_web);
        Intent intent = getIntent();
        word = intent.getStringExtra("word");
        selectPosition = intent.getIntExtra("selectPosition",0);
        // Lowercasing here covers every later use of word, including the title set in init.
        word = word.toLowerCase();
        onlineDicts = DictOrderManager.getSortedDicts(true);
        init();
        setupDictSwitcher();
        initListener();

        setupWordCollector();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the CollectWordUtil created in setupWordCollector.
        wordCollector.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the word book state is
        // reloaded each time the screen shows.
        wordCollector.refreshWordBook();
    }
}
