/*
 * Shows one loaded dictionary's entry for a query word as HTML in a WebView and links the page to
 * native code. onCreate picks the dictionary from DictCache by the "index" argument and reads its
 * CSS. onCreateView sets up the WebView and loads the CSS plus the word's entry, and setResult
 * later swaps in another word's entry. When a page first finishes loading, jQuery and the page
 * scripts are injected from assets, and play and follow-read buttons are added beside example
 * sentences. Page scripts call back through the readBrowserApi object, whose methods mostly turn
 * calls into EventBus posts. The fragment stays registered on EventBus from onCreate to onDestroy.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.pelterio.radishdict.data.DictHandlerResultBean;
import com.pelterio.radishdict.dict.cache.DictCache;
import com.pelterio.radishdict.dict.source.api.DictionaryApi;
import com.pelterio.radishdict.text.TextBounds;
import com.pelterio.radishdict.download.DictDownloader;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.Md5Util;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;

public class WordWebFragment extends ResultFragment {
    /**
     * Picked in onCreate from DictCache.getLoadedDicts(). It stays null if the index is out of
     * range; the lookups in initView and setResult then throw into their catch blocks, which show
     * the empty view.
     */
    private DictionaryApi item;
    /**
     * Overwritten by initView and setResult with the entry from item.getExample before anything is
     * loaded into the WebView.
     */
    private String htmlContent = "<a name=\"_topn\"> <a><link href=\"olcc.css\" rel=\"stylesheet\" /><div class=\"olcc\"><span class=\"dh\"><a href=\"entry://#_hkn1\">abdominal <sup>1</sup></a></span> | <span class=\"dh\"><a href=\"entry://#_hkn2\">abdominal <sup>2</sup></a></span> |</div>\n" +
            "<a name=\"_hkn1\"> </a><span class=\"btt\"><a href=\"entry://#_topn\">[TOP]</a></span>\n" +
            "<font color=#000000 size=+1><b>abdominal</b></font><br><font color=#0069b9><b>ab&#183;dom&#183;inal </b></font> / <FONT face=\"Kingsoft Phonetic Plain, Tahoma\" color=\"#7d7d7d\">Ab5dCminl</FONT>; <I style=\"color:#62081f\">NAmE</I> <FONT face=\"Kingsoft Phonetic Plain, Tahoma\" color=\"#7d7d7d\">-5dB:m-</FONT> / <span style='display:block;background-color:rgb(186,202,211);'><span style='display:inline;font-style:normal;font-weight:bold;color:black;'>adjective</span></span><span style='font-style:normal;font-weight:bold;color:rgb(098,100,038);'> [only before noun]</SPAN><br>&nbsp;&nbsp;&nbsp;<SPAN style=\"font-weight:bold\">(anatomy 解) </SPAN> relating to or connected with the <b><a style=\"color:#95081f;\" href=\"entry://abdomen\">abdomen</a></b> </SPAN></SPAN><br><font color=navy>&nbsp;&nbsp;&nbsp腹部的；肚子的</font>:<br>&nbsp;&nbsp;&nbsp;<SPAN style=\"color:#008080\">abdominal pains </SPAN><br><font style=\"color:grey;\">&nbsp;&nbsp;&nbsp;腹痛 </font></SPAN><span style='display:block;background-color:rgb(186,202,211);'><span style='display:inline;font-style:normal;font-weight:bold;color:black;'>noun</span></span>&nbsp;&nbsp;&nbsp;abdominals (also informal <SPAN style=\"color:#0069b9;font-weight:bold\">abs</SPAN>) </SPAN><span style='font-style:normal;font-weight:bold;color:rgb(098,100,038);'>[pl.] </SPAN> the muscles of the <b><a style=\"color:#95081f;\" href=\"entry://abdomen\">abdomen</a></b> </SPAN></SPAN><br><font color=navy>&nbsp;&nbsp;&nbsp腹肌</font></SPAN>\n" +
            "<cite class=\"ox\"></cite>\n" +
            "<a name=\"_hkn2\"> </a><span class=\"btt\"><a href=\"entry://#_topn\">[TOP]</a></span>\n" +
            "<font style=\"font-weight:bold;color:black;font-size:100%;\">abdominal</font><font style=\"color:grey;\"> ●○○○○</font><div class=\"tab_content\" id=\"dict_tab_101\" style=\"display:block\"><div class=\"part_main\"><div class=\"collins_content\"><div class=\"collins_en_cn\"><div style='display:block;background-color:#f5f7fc;'><span style=\"color:#666666;font-weight:bold;font-size:95%;\">1.</span><span style=\"color:#666666;font-weight:bold;font-size:95%;\" tid=\"1_55\">ADJ\t形容词</span><span style=\"color:#0077cf\">  腹（部）的</span> <b style=\"color:#0077cf;\">Abdominal</b> is used to describe something that is situated in the abdomen or forms part of it. <span ><div   id=\"word_gram_1_55\"><div ><div>&nbsp; 【搭配模式】：ADJ n</div><div>&nbsp; 【STYLE标签】：FORMAL 正式</div></div></div></span></div><ol style=\"margin:0 0 0.5em 1em;padding-left:0;list-style-type:none\"><li><font style=\"color:#008080;\">...vomiting, diarrhoea and <span style=\"color:#0077cf; text-decoration:underline;\">abdominal</span> pain.</font><br><font style=\"color:grey;\">呕吐、腹泻和腹痛</font></li></ol></div></div></div></div>\n" +
            "<cite class=\"cc\"></cite><div class='bd_body'/>";

    private WebView webView;
    private View emptyView;
    private Activity activity;
    /**
     * Put in front of every page load; filled by loadCustomCss in onCreate, which runs before
     * initView.
     */
    private String cssStyle = "";
    private String queryWord = "";
    /**
     * Set on the first onPageFinished of a load and cleared by setResult before it loads new
     * content, so scripts go in once per document.
     */
    private boolean pageLoaded;

    private void highlightSentences() {
        // 为例句追加播放和跟读按钮：英文词语取单数编号的句子，非英文词语取双数编号的句子
        int remainder = isMostlyLatin() ? 1 : 0;

        // A span whose class is "g" plus a number gets a play and a follow-read button when the
        // number has the chosen parity and is greater than the last one handled, which is kept in
        // window.gNum. Example with remainder 1 and spans g1, g2, g3, g1 in page order: g1 gets
        // buttons (gNum 1), g2 fails parity, g3 gets buttons (gNum 3), and the second g1 is
        // skipped because 1 is not above 3. JavaScript's string replace swaps the first apostrophe
        // for the #fenhao# marker, which playSentence and sentenceFollowRead turn back.
        String js = "window.gNum = 0;"
                + "$(\"span\").each(function(){"
                + "var className = $(this).attr(\"class\");"
                + "if(className.length >= 2){"
                + "var firstChar = className.substring(0, 1);"
                + "if(firstChar == \"g\"){"
                + "var classNum = parseInt(className.substring(1, className.length));"
                + "if(classNum % 2 == " + remainder + " && classNum > gNum){"
                + "var sentence = $(this).text();"
                + "var sentenceReplace = sentence.replace('\\'', '#fenhao#');"
                + "var playSpan = $(\"<span class=\\\"play_sentence\\\"></span>\");"
                + "playSpan.append(\"<img src=\\\"https://english-oss.oss-cn-beijing.aliyuncs.com/file/other/radish_dict_play.png\\\" style=\\\"width:20px;height:20px;\\\"/>\");"
                + "playSpan.click(function(){ window.readBrowserApi.playSentence(sentenceReplace); });"
                + "$(this).append(\"&emsp;\");"
                + "$(this).append(playSpan);"
                + "var followSpan = $(\"<span class=\\\"follow_read_sentence\\\"></span>\");"
                + "followSpan.append(\"<img src=\\\"https://english-oss.oss-cn-beijing.aliyuncs.com/file/other/radish_dict_follow.png\\\" style=\\\"width:20px;height:20px;\\\"/>\");"
                + "followSpan.click(function(){ window.readBrowserApi.sentenceFollowRead(sentenceReplace); });"
                + "$(this).append(\"&emsp;\");"
                + "$(this).append(followSpan);"
                + "window.gNum = classNum;"
                + "}"
                + "}"
                + "}"
                + "}); void 0";
        // Runs after injectScripts in onPageFinished because it needs jQuery's $. The trailing
        // void 0 keeps the javascript: URL from replacing the page with a result value.
        webView.loadUrl("javascript:" + js);
    }

    private void initView(View view) {
        this.webView = view.findViewById(R.id.webcontent);
        emptyView = view.findViewById(R.id.ll_empty);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Exposes WebAppInterface to page scripts as window.readBrowserApi, the name the sentence
        // buttons call.
        webView.addJavascriptInterface(new WebAppInterface(), "readBrowserApi");
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once for one load; the flag keeps scripts and
                // buttons from being added twice.
                if (!pageLoaded) {
                    pageLoaded = true;
                    injectScripts(view);
                    highlightSentences();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {

            }
        });
        try {
            int indexByWord = item.indexOf(queryWord);
            htmlContent = item.getExample(indexByWord);
            // Only an exact match with the no-match text shows the empty view, and that text is
            // still loaded into the WebView below.
            if (htmlContent.equals("词典中没有找到匹配的单词")) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // cssStyle goes before the entry so that its style element is part of the same
            // document.
            webView.loadDataWithBaseURL(null, cssStyle + htmlContent, "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reads dictDir/<language>.css into a <style> element; for language "en" the path is
     * DictDownloader.CACHE_DIR + "/en.css". A missing file sets cssStyle to "". A read error leaves
     * cssStyle at its previous value.
     */
    private void loadCustomCss() {
        String filePath = DictDownloader.CACHE_DIR + "/" + item.getLanguage() + ".css";
        File cssFile = new File(filePath);
        try {
            if (cssFile.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
                String line = reader.readLine();

                StringBuilder builder = new StringBuilder();
                builder.append("<style type=\"text/css\">\n");
                while (line != null) {
                    builder.append(line);
                    builder.append('\n');
                    line = reader.readLine();
                }
                cssStyle = builder.append("</style>").toString();
                }
            } else {
                cssStyle = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The base scripts, jQuery first, go in before the catch-word script.
     */
    private void injectScripts(WebView webView) {
        injectBaseScripts(webView);
        injectCatchWordScript(webView);
    }

    /**
     * onCreate reads these argument keys ("index" picks the DictCache.getLoadedDicts() entry, "mWord"
     * is the query word), so the keys must stay in step.
     */
    public static WordWebFragment newInstance(String queryWord, int index){
        WordWebFragment fragment = new WordWebFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("mWord", queryWord);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("JavascriptInterface")
    class WebAppInterface {

        @JavascriptInterface
        public String chineseOpen() {
            return "open";
        }

        @JavascriptInterface
        public String md5(String str){
            if (str == null) return "";
            // 内容可能含有 \n 和 \t，统一替换为空格后再计算
            str = str.replace("\n", " ").replace("\t", " ").trim();
            // Returns Md5Util's digest in lower case.
            return Md5Util.MD5(str).toLowerCase();
        }

        @JavascriptInterface
        public void addLine(String word, String line){
            BrowserEvent browserEvent = new BrowserEvent();
            browserEvent.kind = 1;
            browserEvent.text = word;
            browserEvent.translation = line;
            EventBus.getDefault().post(browserEvent);
        }

        @JavascriptInterface
        public void play(String s, String s1) {
            BrowserEvent browserEvent = new BrowserEvent();
            browserEvent.kind = 0;
            browserEvent.text = s1;
            EventBus.getDefault().post(browserEvent);
        }

        @JavascriptInterface
        public void playSentence(String sentence) {
            // Restores apostrophes that the script in highlightSentences hid as #fenhao#. Any
            // playing audio is stopped first. The sentence is URL-encoded into the string
            // resource's URL, and the playback callbacks do nothing.
            sentence = sentence.replace("#fenhao#", "'");
            AudioPlayerUtil.stop2();
            AudioPlayerUtil.playUrl(getResources().getString(R.string.youdao_voice_us_url, Uri.encode(sentence)), new AudioPlayerUtil.PlaybackCallback() {
                @Override
                public void playover() {

                }

                @Override
                public void fail(String errMsg) {

                }

                @Override
                public void success() {

                }
            });
        }

        @JavascriptInterface
        public void sentenceFollowRead(String sentence) {
            sentence = sentence.replace("#fenhao#", "'");
            AudioPlayerUtil.stop2();

            // Uses the activity saved in onCreateView.
            ActivityLauncher.openFollowRead(activity, sentence);

            BehaviourLogUtils.sendBehaviourLog(activity, "-mdx-dict-follow-read-btn-click",
                    BehaviourLogUtils.getValueMap().putValue("keyName", "离线词典-跟读按钮点击"));
        }

        @JavascriptInterface
        public void showNote(String word, String line){
            BrowserEvent browserEvent = new BrowserEvent();
            browserEvent.kind = 10;
            browserEvent.text = word;
            browserEvent.translation = line;
            EventBus.getDefault().post(browserEvent);
        }
        @JavascriptInterface
        public void showNoteInfo(String info){

            BrowserEvent browserEvent = new BrowserEvent();
            browserEvent.kind = 11;
            browserEvent.text = info;
            EventBus.getDefault().post(browserEvent);
        }

        @JavascriptInterface
        public void showTranslate(String text, String text1, String left, String top, String right, String bottom) {
            // left, top, right and bottom are shares of the WebView's width and height. The rect is
            // then moved into window coordinates and raised 20 px.
            // Example: with viewH 1500, top "0.1" and the WebView at window y 200, the rect's top is
            // 150 + 200 - 20 = 330. A non-numeric string throws NumberFormatException.
            int viewW = webView.getWidth();
            int viewH = webView.getHeight();
            Rect r = new Rect((int)(viewW * Float.parseFloat(left)), (int)(viewH * Float.parseFloat(top)),
                    (int)(viewW * Float.parseFloat(right)), (int)(viewH * Float.parseFloat(bottom)));
            int loc[] = new int[2];
            webView.getLocationInWindow(loc);
            r.left += loc[0];
            r.right += loc[0];
            r.top += loc[1];
            r.bottom += loc[1];
            r.top -= 20;
            r.bottom -= 20;
            EventBus.getDefault().post(new TextBounds(text, r));
        }

        @JavascriptInterface
        public void hideTranslate() {
            // Posts a bare Integer 8, which reaches subscribers that take Integer events.
            EventBus.getDefault().post(8);
        }

        @JavascriptInterface
        public void toFollowRead(String text) {
            BrowserEvent browserEvent = new BrowserEvent();
            browserEvent.kind = 14;
            browserEvent.text = text;
            EventBus.getDefault().post(browserEvent);
        }

        @JavascriptInterface
        public void getSentence(String word, String part, String sentence, String base64) {
        }

        @JavascriptInterface
        public void log(String msg) {
            // Writes msg to logcat at debug level.
            Log.d("MogekoSee", "log: " + msg);
        }
    }

    /**
     * The kind tells subscribers which bridge call produced the event: 0 play, 1 addLine, 10
     * showNote, 11 showNoteInfo, 14 toFollowRead.
     */
    class BrowserEvent {
        int kind;
        String text;
        String translation;
    }

    /**
     * Counts ASCII letters only. "apple" gives 5/5 and true. Two ASCII letters plus two Chinese
     * characters give 2/4 = 0.5, still true, while one letter plus two Chinese characters gives
     * 1/3 and false. An empty word gives 0/0, which is NaN, so the result is false.
     */
    private boolean isMostlyLatin() {
        double latinCharNum = 0;
        double allCharNum = queryWord.length();
        for (int i = 0; i < queryWord.length(); i++) {
            char c = queryWord.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                latinCharNum++;
            }
        }
        return (latinCharNum / allCharNum) >= 0.5;
    }

    @Override
    public void setResult(DictHandlerResultBean result) {
        super.setResult(result);
        // Apart from the super call, nothing happens while webView is null, so queryWord is not
        // updated before the view exists.
        if (result == null || TextUtils.isEmpty(result.getWord())) return;
        if (webView != null) {
            try {
                queryWord = result.getWord();
                int indexByWord = item.indexOf(queryWord);
                htmlContent = item.getExample(indexByWord);
                if (htmlContent.startsWith("词典中没有找到匹配的单词")) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // Cleared so that onPageFinished injects scripts into the new document.
                pageLoaded = false;
                webView.loadDataWithBaseURL(null, cssStyle + htmlContent, "text/html", "utf-8", null);
            } catch (Exception e) {
                e.printStackTrace();
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each asset is read whole: the buffer is sized by available() and filled in one read, then
     * decoded as UTF-8 and run as a javascript: URL. A failure shows a toast and moves on, so
     * initial.js is still tried if jQuery fails.
     */
    public void injectBaseScripts(WebView webView) {
        Context context = webView.getContext();
        try {
            InputStream inputStream1 = context.getAssets().open("scripts/jquery-1.4.4.min.js");
            byte[] bvJq = new byte[inputStream1.available()];
            inputStream1.read(bvJq);
            inputStream1.close();
            String tranCnJs = new String(bvJq, "utf-8");
            webView.loadUrl("javascript:" + tranCnJs);
        } catch (Exception e1) {
            Toast.makeText(context, "add tranJs error: " + e1.getMessage(), Toast.LENGTH_SHORT).show();
        }

        try {
            InputStream inputStream1 = context.getAssets().open("scripts/initial.js");
            byte[] bvJq = new byte[inputStream1.available()];
            inputStream1.read(bvJq);
            inputStream1.close();
            String allJs = new String(bvJq, "utf-8");
            webView.loadUrl("javascript:" + allJs);
        } catch (Exception e1) {
            Toast.makeText(context, "add tranJs error: " + e1.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Uses the same read-and-run steps as injectBaseScripts and runs after them, from
     * injectScripts.
     */
    public void injectCatchWordScript(WebView webView) {
        Context context = webView.getContext();
        try {
            InputStream inputStream1 = context.getAssets().open("scripts/read_catchword.js");
            byte[] bvJq = new byte[inputStream1.available()];
            inputStream1.read(bvJq);
            inputStream1.close();
            String allJs = new String(bvJq, "utf-8");
            webView.loadUrl("javascript:" + allJs);
        } catch (Exception e1) {
            Toast.makeText(context, "add tranJs error: " + e1.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            int index = getArguments().getInt("index");
            // The dictionary is picked, and its CSS read, only when the index is within the loaded
            // list. getInt gives 0 if "index" is missing.
            if (DictCache.getLoadedDicts() != null && DictCache.getLoadedDicts().size() > index){
                item = DictCache.getLoadedDicts().get(index);
                loadCustomCss();
            }
            queryWord = getArguments().getString("mWord");
        }

        // Guarded to avoid a second registration of the same instance; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for sentenceFollowRead, which passes it to the follow-read launcher and the
        // behaviour log.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_dict_web_view, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering drops EventBus's reference to the fragment, so no events reach it after
        // destruction.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus delivers posted String events to this method on the main thread, matched by the
     * method's name. The dismissal message makes the page hide its catch-word result.
     */
    public void onEventMainThread(String msg){
        if ("showQueryWordDialogDismiss".equals(msg)) {
            String jsCmd = "javascript:window.catchWord.hideResult(); void 0";
            webView.loadUrl(jsCmd);
        }
    }

}
