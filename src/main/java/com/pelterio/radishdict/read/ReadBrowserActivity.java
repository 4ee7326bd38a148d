/*
 * Shows one reading article in a WebView and tracks how the user reads it. The static open methods
 * first load the full article by id, then start the activity with it as the "news" extra. onCreate
 * loads the HTML with a filter script spliced in. When the page finishes, onPageFinished injects
 * the asset scripts, fetches the article's word list and applies the font size. Page scripts call
 * back through ReadJsBridge on a non-UI thread, and the bridge posts events that EventBus delivers
 * to the onEventMainThread handlers. A timer counts readSeconds while the activity is not paused;
 * the count drives the speed check, the completion dialog and the duration reports sent on pause
 * and destroy.
 */
package com.pelterio.radishdict.read;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterio.radishdict.ActivityLauncher;
import com.pelterio.radishdict.AnimLinearLayout;
import com.pelterio.radishdict.DictDataMan;
import com.pelterio.radishdict.R;
import com.pelterio.radishdict.QueryWordPopup;
import com.pelterio.radishdict.data.WordBean;
import com.tormevex.base.ETMan;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.MyHashMap;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.Md5Util;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.AutoPositioningPopupWindow;
import com.tormevex.base.view.SwDialog;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.comment.CommentForwardHelper;
import com.tormevex.comment.SuperCommentActivity;
import com.tormevex.ebase.basic.GlobalHelper;
import com.tormevex.ebase.basic.URLS;
import com.tormevex.ebase.data.Note;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.rtranslate.WordQuery;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;
import app.localdb.HistoryManager;
import app.share.ShareDialog;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReadBrowserActivity extends SuperCommentActivity {

    /**
     * Exposed to page scripts as window.readBrowserApi. It is registered in onCreate before any
     * page content is loaded.
     */
    ReadJsBridge jsBridge;
    private ReadActicle article;
    ScrollWebview webView;
    private View titleBar;

    /**
     * Time of the last show or hide of the title bar. The scroll listener ignores scroll deltas
     * for 300 ms after this moment, so one scroll gesture cannot flip the bar back and forth.
     */
    private long lastToggleTime = 0;

    private boolean firstLaunch = true;

    private AutoPositioningPopupWindow menuPopup;
    private Animation slideOutAnimation;
    private Animation slideInAnimation;
    private TextView commentSummaryView;
    private ImageView coverImage;

    private View moreBtn;
    private boolean paused;

    /**
     * Static, so one listener is shared by every instance and stays set after an instance
     * finishes. finish() calls it with the finishing activity.
     */
    private static OnFinishListener finishListener;

    /**
     * Ticks once per second from onCreate and is cancelled in onDestroy.
     */
    private Timer learnTimer;

    /**
     * Written by the timer thread and read on the UI thread, which is why it is volatile. It
     * counts whole seconds in which the activity was not paused.
     */
    private volatile int readSeconds=0;

    /**
     * The subset of allWords whose level is in the chosen list. It is rebuilt from allWords on
     * every filterWords call.
     */
    private List<WordBean> filteredWords = new ArrayList<WordBean>();
    /**
     * The full word list from the last non-empty server response.
     */
    private List<WordBean> allWords = new ArrayList<WordBean>();
    /**
     * Shows the completion dialog with a speed in words per minute. For example, 600 words read in
     * 120 seconds gives a rate of 5 and a speed of 300. readSeconds is passed in as the dialog's
     * minutes argument. With no network it shows a toast and returns without a dialog.
     */
    private void showCompleteDialog(){
        if(!AndroidUtils.checkNetwork(mInstance)){
            ToastUtils.show("网络连接失败");
            return;
        }


        int minutes = readSeconds;
        // learnPlan returns before calling this when readSeconds is 0, so the division only runs
        // with a non-zero count on that path.
        double rate = article.getWordNum() * 1.0 / minutes;
        int speed = (int) (rate * 60);

        ReadClockDialog dialog = ReadClockDialog.newInstance(article, minutes, speed);
        dialog.setShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Sharing needs a logged-in user. Otherwise the login screen opens instead.
                if(UserDataMan.getUserDataMan().isLogin()){
                    shareArticle();
                }else{
                    UserForwardHelper.toLoginActivity(mInstance);
                    ToastUtils.show("请先登录");
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "DakaCompleteDailog");

    }


    /**
     * Keeps only the words whose type appears in levels, then passes their words to the page as
     * one comma-joined string. For example, words "apple" and "bee" become "apple,bee". An empty
     * result sends an empty string. getFilterWord and filterLevel must already exist as page
     * functions.
     */
    private void filterWords(List<String>levels) {


        filteredWords.clear();
        filteredWords.addAll(allWords);

        // Iterating from the end lets remove(i) run without shifting the indexes still to be
        // visited.
        for (int i = filteredWords.size() - 1; i >= 0; i--) {
            WordBean wordBean = filteredWords.get(i);
            if(!levels.contains(wordBean.getWordType())){
                filteredWords.remove(i);
            }
        }

        String data = "";

        for (int i = 0; i <filteredWords.size() ; i++) {
            if(i!=filteredWords.size()-1){
                data+=filteredWords.get(i).getWord()+",";
            }else{
                data+=filteredWords.get(i).getWord();
            }
        }

        webView.loadUrl("javascript:getFilterWord('" + data + "');");
        webView.loadUrl("javascript:filterLevel('" + data + "')");

    }

    /**
     * Records the toggle time even when the bar is already hidden. This restarts the 300 ms scroll
     * quiet period on every call.
     */
    private void hideTitleBar() {
        lastToggleTime = System.currentTimeMillis();
        if (titleBar.getVisibility() == View.GONE) {
            return;
        }
        titleBar.startAnimation(slideOutAnimation);
        titleBar.setVisibility(View.GONE);
    }

    /**
     * Builds the 164 by 164 dp overflow menu anchored at moreBtn. Its items are the Chinese-text
     * switch, font size, share and the word count. It is created once, at the end of onCreate, and
     * reused by each moreBtn click.
     */
    private void createMenuPopup() {
        AnimLinearLayout layout = (AnimLinearLayout) LayoutInflater.from(this).inflate(R.layout.read_article_menu_layout, null);

        int height = DensityUtil.dip2px(this, 164);
        int width = DensityUtil.dip2px(this, 164);

        menuPopup = new AutoPositioningPopupWindow(moreBtn, layout, width, height, DensityUtil.getDisplayHeight(this), DensityUtil.getDisplayWidth(this));
        menuPopup.setMarginTop(DensityUtil.dip2px(this, 24));

        final ImageView chineseSwitch = layout.findViewById(R.id.open_chinese);

        View view = layout.findViewById(R.id.rl_open_chinese);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored switch. The new state decides the icon and whether the Chinese
                // elements are shown or hidden.
                boolean isOn = DictDataMan.getInstance().isChineseSwitchOn();
                DictDataMan.getInstance().setChineseSwitch(!isOn);
                if (!isOn) {
                    chineseSwitch.setImageResource(R.mipmap.ic_switch_on);
                    showChineseText();
                } else {
                    chineseSwitch.setImageResource(R.mipmap.ic_switch_off);
                    hideChineseText();
                }

                BehaviourLogUtils.sendBehaviourLog(mInstance, "-read-article-language-btn", BehaviourLogUtils.getValueMap().putValue("keyName", "文章阅读界面-语言切换按钮点击"));
            }
        });

        layout.findViewById(R.id.change_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontSizeDialog();
            }
        });

        View view1 = layout.findViewById(R.id.share_article);
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareDialog(ReadBrowserActivity.this,article.getTitle(),"read","https://www.app.example/dict/dic.html",article.getImgUrl(),article.getId()).showPopup(moreBtn,0,0,0);
                BehaviourLogUtils.sendBehaviourLog(mInstance,"-read-article-share-btn",BehaviourLogUtils.getValueMap().putValue("id",""+article.getId()).putValue("keyName","文章阅读界面-词汇分享按钮点击"));
            }
        });

        // The share item is only visible when the ReadSettings.vibrateEnabled flag is on.
        if(!ReadSettings.vibrateEnabled){
            view1.setVisibility(View.GONE);
        }

        TextView textView = layout.findViewById(R.id.words_num);
        textView.setText(article.getWordNum()+"词");

    }

    /**
     * pos indexes fontSizeData, so pos 0 (the largest name) stores size type 3. The display name
     * is saved without its selected marker. applyFontSize then re-styles the already loaded page
     * from the new setting.
     */
    private void onFontSizeSelected(int[] fontSizeData, Context context, int pos, String data) {
        int size = fontSizeData[pos];

        // 去掉选中项的(已选择)后缀
        data = data.replace("(已选择)", "");

        SuperDataMan.savePref("showFontSettingDialog", data);
        DictDataMan.getInstance().saveFontSizeType(size);

        applyFontSize();

        BehaviourLogUtils.sendBehaviourLog(context, "-read-article-setting-font-item",
                BehaviourLogUtils.getValueMap()
                        .putValue("keyName", "文章阅读界面-设置字体大小")
                        .putValue("fontSize", data + "-" + size)
        );
        ToastUtils.show("字体已调整为(" + data + ")");
    }

    /**
     * Requests the article's word list. On success it replaces both lists and filters them by the
     * saved levels. A null or empty result leaves the current lists untouched. With no network it
     * shows a toast and makes no request.
     */
    private void fetchWordList(){

        if(!AndroidUtils.checkNetwork(mInstance)){
            ToastUtils.show("网络连接失败");
            return;
        }

        DictDataMan.getInstance().listReadArticleWords(article.getId(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object from, Object result) {


                List<WordBean> wordBeans = (List<WordBean>) result;

                if(result==null||wordBeans.size()==0)return;

                allWords.clear();
                filteredWords.clear();

                allWords.addAll(wordBeans);
                filteredWords.addAll(allWords);

                // The saved levels are one comma-separated string, defaulting to "SENIOR". For
                // example, "A,B" yields the list [A, B].
                String words_levels = SuperDataMan.getPref("learnwordlevel", "SENIOR");
                String[] levels = words_levels.split(",");
                List<String > levelList = new ArrayList<String>();
                for (int j = 0; j <levels.length ; j++) {
                    levelList.add(levels[j]);
                }

                filterWords(levelList);

            }

            @Override
            public void onFail(Object from, String message) {

            }
        });

    }



    /**
     * Loads the full article by id before launching, because the activity reads its content and
     * title from the "news" extra. On success it also stores the article as the last read one; on
     * failure it shows a toast. Null arguments are ignored.
     */
    public static void openReadArticle(ReadActicle readActicle, final Activity activity){

        if(readActicle == null || activity == null){
            return;
        }
        DictDataMan.getInstance().loadReadArticle(readActicle.getId(), new HttpModuleHandleListener() {

            @Override
            public void onComplete(Object from, Object result) {
                Intent intent = new Intent(activity, ReadBrowserActivity.class);
                ReadActicle article = (ReadActicle) result;
                intent.putExtra("id", String.valueOf(article.getId()));
                intent.putExtra("title", article.getTitle());
                intent.putExtra("news", article);
                // Starts the activity in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 0);
                activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);

                DictDataMan.getInstance().saveLastReadArticle(article);
            }

            @Override
            public void onFail(Object from, String message) {
                ToastUtils.show("无法获取数据");
            }
        });
    }

    /**
     * Reopens the stored last-read article through openReadArticle. If nothing is stored, it only
     * shows a toast.
     */
    public static void openLastRead(Activity activity) {

        if(activity==null)
            return;

        ReadActicle article = DictDataMan.getInstance().loadLastReadArticle();
        if (article == null) {
            ToastUtils.show("你还没有看过文章呢");
            return;
        }

        openReadArticle(article, activity);

    }

    /**
     * Called from onDestroy. It uploads readSeconds for a logged-in user, ignoring the outcome,
     * and always adds the seconds to the locally stored daily total. For example, a stored 300
     * plus 120 read becomes 420.
     */
    private void saveLearnProgress(){

        if(UserDataMan.getUserDataMan().isLogin()){
            DictDataMan.getInstance().saveStudyTime(UserDataMan.getUserDataMan().getUser().getOpenId(), readSeconds, new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object from, Object result) {

                }

                @Override
                public void onFail(Object from, String message) {

                }
            });
        }

        int oldTime = SuperDataMan.getPref("day_complete_learn_second", 0);
        SuperDataMan.savePref("day_complete_learn_second",oldTime+readSeconds);

    }

    /**
     * Fills the comment summary text only when ReadSettings.debugEnabled is on. That is the same
     * flag under which onCreate leaves the comment views visible. It runs on every onResume.
     */
    private void loadCommentSummary() {
        if(!ReadSettings.debugEnabled){
            return;
        }
        CommentDataMan.getCommentDataMan().listCommentSummary(article.getId(), "read", new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object from, Object result) {
                String summary = (String) result;
                commentSummaryView.setText(summary);
            }

            @Override
            public void onFail(Object from, String message) {

            }
        });
    }

    /**
     * Sets the first entry of the stored font sizes as the CSS font size of every p, div and span.
     * The trailing "void 0" makes the javascript: URL evaluate to undefined, so the WebView does
     * not replace the page with the script's result.
     */
    private void applyFontSize() {
        String[] styles = DictDataMan.getInstance().getFontSizes();
        webView.loadUrl("javascript:$(\"p,div,span\").css(\"font-size\",\"" + styles[0] + "\"); void 0");
    }

    /**
     * Uses the old cookie sync API. onPause stops the sync and onResume restarts it.
     */
    private void enableCookies() {
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
    }

    public static void setFinishListener(OnFinishListener listener) {
        ReadBrowserActivity.finishListener = listener;
    }

    /**
     * Builds the share link from the article id and opens the share popup under the title bar.
     * When a user object exists, ampersands in the title are replaced with spaces first.
     */
    private void shareArticle() {

        String title = article.getTitle();
        String shareUrl;
        if (UserDataMan.getUserDataMan().getUser() == null) {
            shareUrl = URLS.HOST + "tataeraapi/lazyreadshare.html?id=" + article.getId();
        } else {
            try {
                title = title.replace("&", " ");
            } catch (Exception ex) {
            }
            shareUrl = URLS.HOST + "tataeraapi/lazyreadshare.html?id=" + article.getId();
        }

        String imgUrl = article.getImgUrl();

        new ShareDialog(mInstance, title, "read", shareUrl, imgUrl, article.getId(), article.getChannelLabel()).showPopup(titleBar, 0, 0, 0);

    }


    /**
     * Lists the four sizes from largest to smallest and marks the current one. Stored type t sits
     * at index 3 - t, so type 1 marks index 2. The names, fontSizeData and the fourth list are
     * parallel by index.
     */
    private void showFontSizeDialog() {

        int fontSizeType = DictDataMan.getInstance().getFontSizeType();

        String[] fontSizeName = new String[]{"特大字号", "大字号", "中字号", "小字号"};
        int[] fontSizeData = new int[]{3, 2, 1, 0};

        List<String> strs = new ArrayList<>();

        for (int i = 0; i < 4; i++) {
            if (3 - fontSizeType == i) {
                strs.add(fontSizeName[i] + "(已选择)");
            } else {
                strs.add(fontSizeName[i]);
            }
        }

        List<Integer> colors = new ArrayList<>();
        colors.add(18);
        colors.add(16);
        colors.add(14);
        colors.add(12);

        OperateDialog dialog = new OperateDialog(this, "字体调整", strs, colors);
        dialog.setClickListener((pos, data) -> {
            onFontSizeSelected(fontSizeData, ReadBrowserActivity.this, pos, data);
        });

        dialog.show();
    }

    /**
     * Like hideTitleBar, it stamps the toggle time before checking whether there is anything to
     * do.
     */
    private void showTitleBar() {
        lastToggleTime = System.currentTimeMillis();
        if (titleBar.getVisibility() == View.VISIBLE) {
            return;
        }
        titleBar.startAnimation(slideInAnimation);
        titleBar.setVisibility(View.VISIBLE);
    }

    private QueryWordPopup wordPopup;

    /**
     * Opens the lookup popup at the rectangle computed by the bridge. Dismissing it tells the page
     * script to hide its highlight. "View more" closes the popup and opens the full definition of
     * the word. The popup is kept in a field so onResume and onDestroy can reach its collect
     * helper.
     */
    private void showWordQuery(WordQuery query) {

        wordPopup = new QueryWordPopup(mInstance, query.getRect(), query.getWord());
        wordPopup.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                webView.loadUrl("javascript:window.catchWord.hideResult(); void 0");
            }
        });
        wordPopup.setViewMoreListener(new QueryWordPopup.ViewMoreListener() {
            @Override
            public void onClick() {
                wordPopup.dismissPopup();
                ActivityLauncher.openWordDefinition(query.getWord(), mInstance);
            }
        });

        wordPopup.show();

        BehaviourLogUtils.sendBehaviourLog(this, "-lookup-word", query.getWord());
    }

    private void toggleTitleBar() {
        if (titleBar.getVisibility() == View.GONE) {
            showTitleBar();
        } else {
            hideTitleBar();
        }
    }

    /**
     * Works like openReadArticle but accepts any Context. A non-Activity context gets a plain
     * startActivity, which the NEW_TASK flag allows, and no transition. On success it also
     * increments the article's visit count.
     */
    public static void open(final Long articleId,final Context activityContext) {

        if(articleId == null || activityContext == null){
            return;
        }

        DictDataMan.getInstance().loadReadArticle(articleId
                                                    ,  new HttpModuleHandleListener() {

            @Override
            public void onComplete(Object from, Object result) {
                Intent intent = new Intent(activityContext, ReadBrowserActivity.class);
                ReadActicle article = (ReadActicle) result;
                intent.putExtra("id", String.valueOf(article.getId()));
                intent.putExtra("title", article.getTitle());
                intent.putExtra("news", article);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (activityContext instanceof Activity) {
                    Activity activity = (Activity) activityContext;
                    activity.startActivityForResult(intent, 0);
                    activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
                } else {
                    activityContext.startActivity(intent);
                }

                DictDataMan.getInstance().saveLastReadArticle(article);
                DictDataMan.getInstance().increaseRadioVisitNum(String.valueOf(article.getId()));
            }

            @Override
            public void onFail(Object from, String message) {
                ToastUtils.show("无法获取数据");
            }
        });
    }

    /**
     * The selector matches elements with class "china" and elements named chinese, and needs
     * jQuery injected by loadJquery.
     */
    public void hideChineseText() {
        webView.loadUrl("javascript:$(\".china,chinese\").hide(); void 0");
    }

    /**
     * Reads the bundled jQuery and runs it in the page, so the later $ calls in this class have
     * jQuery available. Any failure shows a toast with the exception message.
     */
    public void loadJquery(WebView webview) {
        try {
            InputStream is = webview.getContext().getAssets().open("scripts/jquery-1.4.4.min.js");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            String jsCode = new String(buffer, "utf-8");
            webview.loadUrl("javascript:" + jsCode);
        } catch (Exception ex) {
            Toast.makeText(webview.getContext(), "add tranJs error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Injects jQuery first, then initial.js, so initial.js runs after $ is defined.
     */
    public void loadInitialJs(WebView webview) {
        loadJquery(webview);
        try {
            InputStream is = webview.getContext().getAssets().open("scripts/initial.js");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            String jsCode = new String(buffer, "utf-8");
            webview.loadUrl("javascript:" + jsCode);
        } catch (Exception ex) {
            Toast.makeText(webview.getContext(), "add tranJs error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void loadPlayJs(WebView webview) {
        try {
            InputStream is = webview.getContext().getAssets().open("scripts/play.js");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            String jsCode = new String(buffer, "utf-8");
            webview.loadUrl("javascript:" + jsCode);
        } catch (Exception ex) {
            Toast.makeText(webview.getContext(), "add tranJs error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Message built by ReadJsBridge and delivered through EventBus to
     * onEventMainThread(JsMessage).
     */
    class JsMessage {
        int type; //0: play; 1: add line; 10: show note; 11: show note info
        String value;
        String content;
    }

    /**
     * Returns the filter_word.js source as text, for loadData to splice into the HTML. Any read
     * failure yields an empty string, so the HTML then loads without the script.
     */
    public String readFilterWordScript(){

        String jsCode="";

        try {
            InputStream is = mInstance.getAssets().open("scripts/filter_word.js");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            jsCode = new String(buffer, "utf-8");
        } catch (Exception ex) {

        }

        return jsCode;

    }

    public void loadFilterWordJs(WebView webview) {
        try {
            InputStream is = webview.getContext().getAssets().open("scripts/filter_word.js");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            String jsCode = new String(buffer, "utf-8");
            webview.loadUrl("javascript:" + jsCode);
        } catch (Exception ex) {
            Toast.makeText(webview.getContext(), "add tranJs error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Methods here are called by page scripts on a WebView background thread, not the UI thread.
     * Each one either posts to EventBus, so the handlers run on the main thread, or uses
     * runOnUiThread.
     */
    @SuppressLint("JavascriptInterface")
    class ReadJsBridge {

        @JavascriptInterface
        public void addLine(String value, String content) {
            JsMessage msg = new JsMessage();
            msg.type = 1;
            msg.value = value;
            msg.content = content;

            EventBus.getDefault().post(msg);
        }

        @JavascriptInterface
        public void play(String text, String value) {
            JsMessage msg = new JsMessage();
            msg.type = 0;
            msg.value = value;

            EventBus.getDefault().post(msg);

        }

        @JavascriptInterface
        public void hideTranslate() {
            // Posts the integer 8, the status value onTranslateStatus checks for.
            EventBus.getDefault().post(8);
        }

        /**
         * Normalizes the text the same way addNote does: newlines and tabs become spaces, and the
         * ends are trimmed. It then returns the lowercase MD5. Null gives an empty string.
         */
        @JavascriptInterface
        public String md5(String text) {
            if (text == null)
                return "";

            text = text.replace("\n", " ").replace("\t", " ").trim();
            String md5 = Md5Util.MD5(text);
            return md5.toLowerCase();
        }

        @JavascriptInterface
        public void showNote(String value, String content) {
            JsMessage msg = new JsMessage();
            msg.type = 10;
            msg.value = value;
            msg.content = content;

            EventBus.getDefault().post(msg);
        }

        @JavascriptInterface
        public void showNoteInfo(String targetIds) {
            JsMessage msg = new JsMessage();
            msg.type = 11;
            msg.value = targetIds;

            EventBus.getDefault().post(msg);
        }

        /**
         * The page passes the word's box as fractions of the WebView size. For example, left
         * "0.25" in a 1080 px wide view becomes 270. The box is then shifted by the view's
         * position in the window, giving window coordinates for the popup.
         */
        @JavascriptInterface
        public void showTranslate(String word, String sentence, String left, String top, String right, String bottom) {
            WordQuery query = new WordQuery();
            query.setWord(word);
            query.setSentence(sentence);

            int w = webView.getWidth();
            int h = webView.getHeight();
            Rect rect = new Rect((int) (Float.parseFloat(left) * w),
                    (int) (Float.parseFloat(top) * h),
                    (int) (Float.parseFloat(right) * w),
                    (int) (Float.parseFloat(bottom) * h));

            int[] coord = new int[2];
            webView.getLocationInWindow(coord);
            rect.left += coord[0];
            rect.right += coord[0];
            rect.top += coord[1];
            rect.bottom += coord[1];

            query.setRect(rect);

            EventBus.getDefault().post(query);
        }

        /**
         * Handles the finish button. A read counts only if readSeconds is non-zero and at most 15
         * words per second. For example, 600 words in 30 s is 20 and shows the warning, while 600
         * words in 60 s is 10 and completes. The warning's OK button scrolls back to the top.
         */
        @JavascriptInterface
        public void learnPlan() {
            runOnUiThread(() -> {
            if(readSeconds ==0||article.getWordNum()*1.0/ readSeconds>15){
                SwDialog dialog = new SwDialog(mInstance, "阅读提示", "欲速则不达,您的阅读速度超速啦");
                dialog.setOkText("重新阅读");
                dialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.scrollTo(0,0);
                                dialog.dismiss();
                            }
                        });
                    }
                });
                dialog.show();
                return;
            }

            // onEventMainThread(String) receives this and restyles the page's complete button.
            EventBus.getDefault().post("completing");

            showCompleteDialog();
            // Completed ids are kept as a comma-terminated list such as "12,34,". The daily count
            // increases only the first time a given id appears.
            String completedReadIds = SuperDataMan.getPref("day_complete_read_ids", "");
            int completedReadNum = SuperDataMan.getPref("day_complete_read_article",0);
            if(TextUtils.isEmpty(completedReadIds)){
                SuperDataMan.savePref("day_complete_read_ids",article.getId()+",");
                completedReadNum = completedReadNum+1;
                SuperDataMan.savePref("day_complete_read_article",completedReadNum);
            }else{
                List<String> split = Arrays.asList(completedReadIds.split(","));
                if(!split.contains(article.getId()+"")){
                    SuperDataMan.savePref("day_complete_read_ids",completedReadIds+article.getId()+",");
                    completedReadNum = completedReadNum+1;
                    SuperDataMan.savePref("day_complete_read_article",completedReadNum);
                }
            }
            // Reaching this line means readSeconds is non-zero. For example, 600 words in 60 s
            // gives a speed of 600.
            int speed = (int) (article.getWordNum() * 1.0 / readSeconds * 60);
            HashMap valueMap = BehaviourLogUtils.getValueMap();
            valueMap.put("id",""+article.getId());
            valueMap.put("title",article.getTitle());
            valueMap.put("title",article.getTitle());
            valueMap.put("readSpeed",""+speed);
            valueMap.put("readTime",""+readSeconds);
            valueMap.put("keyName","文章阅读界面-阅读完毕按钮点击");
            BehaviourLogUtils.sendBehaviourLog(mInstance,"-read-article-read-complete-btn", valueMap);
            });
        }

    }

    /**
     * Asks the page's readBrowserApi.hideTranslate when the status is 8. From the page, that calls
     * back into ReadJsBridge.hideTranslate, which posts 8 again.
     */
    public void onTranslateStatus(int status) {
        if (8 == status) {
            webView.loadUrl("javascript:window.readBrowserApi.hideTranslate();void 0");
        }
    }

    public void showChineseText() {
        webView.loadUrl("javascript:$(\".china,chinese\").show(); void 0");
    }


    /**
     * Delays the history record and read stat by 100 ms on a Handler made on the UI thread in
     * onCreate. Any exception from these calls is ignored.
     */
    public void recordRead() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    DictDataMan.getInstance().recordReadArticle(article);
                    DictDataMan.getInstance().reportReadStat(String.valueOf(article.getId()),"1");
                } catch (Exception ex) {
                }
            }
        }, 100);
    }

    /**
     * Notifies the shared static listener after the normal finish.
     */
    @Override
    public void finish() {
        super.finish();
        if (finishListener != null) {
            finishListener.onFinish(this);
        }
    }

    public static interface OnFinishListener {
        void onFinish(Context context);
    }

    /**
     * Gives the id and title joined by a dash, for example "42-Title".
     */
    @Override
    public String getStatValue() {
        return "" + article.getId() + "-" + article.getTitle();
    }

    @Override
    public String getStatType() {
        return "read_browser";
    }

    /**
     * Order matters here. The window progress feature is requested before setContentView, and
     * article is read from the intent before anything uses it. The bridge is registered before the
     * first load, and the menu popup is created last, before any click can reach moreBtn. The
     * timer starts at once and adds a second each tick unless paused.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setResult(RESULT_OK);

        try {
            // Requesting a window feature can throw on some setups, and the failure is ignored.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception ex) {
        }
        setContentView(R.layout.activity_read_browser);
        titleBar = findViewById(R.id.titleBar);

        View commentNumIcon = findViewById(R.id.commentNumIcon);
        commentSummaryView = (TextView) findViewById(R.id.commentBtn);
        commentSummaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentForwardHelper.toCommentActivity(ReadBrowserActivity.this, article.getId(), article.getTitle(),"read");
            }
        });

        commentNumIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentForwardHelper.toCommentActivity(ReadBrowserActivity.this, article.getId(), article.getTitle(),"read");
            }
        });

        // Both comment entry points are hidden unless ReadSettings.debugEnabled is on.
        if(!ReadSettings.debugEnabled){
            commentNumIcon.setVisibility(View.GONE);
            commentSummaryView.setVisibility(View.GONE);
        }

        article = (ReadActicle) getIntent().getSerializableExtra("news");

        webView = (ScrollWebview) findViewById(R.id.webview);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);

        WebSettings webSettings = webView.getSettings();

        jsBridge = new ReadJsBridge();
        webView.addJavascriptInterface(jsBridge, "readBrowserApi");
        webSettings.setJavaScriptEnabled(true);
        EventBus.getDefault().register(this);
        TextView title_tv = (TextView) findViewById(R.id.titleText);
        title_tv.setText(article.getTitle());

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);

        moreBtn = findViewById(R.id.more_btn);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.show((int) moreBtn.getX(), (int) moreBtn.getY());
                AnimLinearLayout contentView = (AnimLinearLayout) menuPopup.getContentView();
                contentView.playAnimation(null, false);
            }
        });


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The callback can arrive after the activity starts finishing. Injecting scripts
                // then is skipped.
                if(mInstance == null || isFinishing()){
                    return;
                }

                // Runs the scripts in order, the first being jQuery plus initial.js. The word
                // list, font size, top padding and clearWord calls come afterwards.
                loadInitialJs(view);
                loadCatchWordJs(view);
                loadPlayJs(view);

                fetchWordList();

                applyFontSize();

                // 将页面内容向下移动20dp
                webView.loadUrl("javascript:document.body.style.paddingTop=\"" + DensityUtil.dip2px(mInstance, 20) + "px\"; void 0");

                webView.loadUrl("javascript:clearWord();");

            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                System.out.println("shouldInterceptRequest:" + url);
                url.endsWith("cj_all_picture.png");
                return null;
            }

            // Returning true blocks a navigation in this WebView. Any URL without
            // "view_escape_identify=1" is blocked. One matched host is rewritten to its mobile
            // host and opened in the app's web activity instead. A null URL is left to the
            // WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null)
                    return false;

                if(url.contains("https://www.wikihow.com")){
                    try {
                        ForwardHelper.toWebActivity(mInstance,url.replace("https://www.wikihow.com"," https://m.wikihow.com"),url.substring(24));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }

                return !url.contains("view_escape_identify=1");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Window progress runs from 0 to 10000, so the 0 to 100 page progress is scaled by
                // 100. At 100 the title becomes the page URL.
                ReadBrowserActivity.this.setTitle("Loading...");
                ReadBrowserActivity.this.setProgress(progress * 100);
                if (progress == 100) {
                    ReadBrowserActivity.this.setTitle(view.getUrl());
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return false;
            }
        });

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_top);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_top);

        // After the 300 ms quiet period, scrolling down more than 5 px hides the title bar and
        // scrolling up more than 5 px shows it. Smaller moves are ignored.
        webView.setOnScrollChangedListener(new ScrollWebview.OnScrollChangedListener() {
            @Override
            public void onScrollChanged2(int l, int t, int oldl, int oldt) {
                Log.e("onScrollChange", "===" + l + "," + t + "," + oldl + "," + oldt);
                if (System.currentTimeMillis() - lastToggleTime > 300) {
                    if (t - oldt > 5) {
                        ReadBrowserActivity.this.hideTitleBar();
                    } else if (t - oldt < -5) {
                        ReadBrowserActivity.this.showTitleBar();
                    }
                }
            }
        });

        TextView commentBtn = (TextView) findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentForwardHelper.toCommentActivity(ReadBrowserActivity.this, article.getId(), article.getTitle(),"read");
            }
        });

        ImageView filterImg = (ImageView) findViewById(R.id.igWordFilter);
        filterImg.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                WordLevelDialog dailog = new WordLevelDialog();
                // The levels chosen in the dialog refilter the word list right away. They are only
                // logged here, not saved as the default for the next article.
                dailog.setListener(new WordLevelDialog.OnLevelSubmitListener() {
                    @Override
                    public void onLevelSubmitted(List<String> levels) {
                        dailog.dismiss();
                        filterWords(levels);
                        BehaviourLogUtils.sendBehaviourLog(mInstance,"-read-article-word-level-btn",BehaviourLogUtils.getValueMap().putValue("id",""+article.getId()).putValue("keyName","文章阅读界面-文章单词难度级别筛选按钮点击").putValue("levels", ETMan.getMananger().getGson().toJson(levels)));
                    }
                });
                dailog.show(getSupportFragmentManager(), "ListenWordLevelDialog");
            }
        });

        WebSettings setting = webView.getSettings();
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);

        enableCookies();

        // Sets up the inherited publish view for the "read" type and hides it right away.
        initPubishView("read");
        publishView.setVisibility(View.GONE);

        recordRead();

        HistoryManager.getInstance().saveRead(article);

        loadData(article.getContent());

        // The timer task runs on the Timer's own thread, which is why readSeconds is volatile.
        learnTimer = new Timer();
        learnTimer.schedule(new TimerTask() {
            @Override
            public void run() {
               if(!paused){
                   readSeconds++;

               }
            }
        }, 0, 1000);

        createMenuPopup();

    }


    /**
     * Injects the word-catching script. The popup dismiss handler later calls its
     * window.catchWord.hideResult.
     */
    public void loadCatchWordJs(WebView webview) {
        try {
            InputStream is = webview.getContext().getAssets().open("scripts/read_catchword.js");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            String jsCode = new String(buffer, "utf-8");
            webview.loadUrl("javascript:" + jsCode);
        } catch (Exception ex) {
            Toast.makeText(webview.getContext(), "add tranJs error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Splices the filter_word.js source before "<style>" for source "wikihow", otherwise before
     * the last "</head>". If the marker is not found, it goes at the start. Replacing href="#"
     * with a void script keeps those links from navigating. The asset folder as base lets relative
     * references load bundled files.
     */
    public void loadData(String data) {

        StringBuilder sb = new StringBuilder(data);

        int i = 0;
        if ("wikihow".equals(article.getSource())) {
            i = sb.indexOf("<style>");
        } else {
            i = sb.lastIndexOf("</head>");
        }
        if (i < 0) {
            i = 0;
        }

        sb.insert(i, readFilterWordScript());

        data = sb.toString().replace("href=\"#\"","href=\"javascript:void(0);\"");

        webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);


    }


    /**
     * Returns a CSS snippet for the body that uses the bundled palatino.ttf as its font face.
     */
    public String loadFont() {
        StringBuilder sb = new StringBuilder();
        sb.append("body {");
        sb.append("font-family:'palatino';");
        sb.append("line-height:36px;");
        sb.append("font-size:18px;");
        sb.append("padding:12px;");
        sb.append("}\n");
        sb.append("@font-face {");
        sb.append("font-family: 'palatino';");
        sb.append("font-style: normal;");
        sb.append("font-weight: normal;");
        sb.append("src: url('file:///android_asset/palatino.ttf') ;}\n");
        return sb.toString();
    }

    @Override
    public void loginBack(View view) {
        finish();
    }

    /**
     * Saves progress and logs the stay time before unregistering from EventBus. The timer is
     * cancelled after super.onDestroy, and the popup's collect helper is unregistered if one
     * exists.
     */
    @Override
    protected void onDestroy() {

        saveLearnProgress();

        MyHashMap valueMap = BehaviourLogUtils.getValueMap();
        valueMap.put("time",""+readSeconds);
        valueMap.put("id",""+article.getId());
        valueMap.put("title",""+article.getTitle());
        BehaviourLogUtils.sendBehaviourLog(mInstance,"-read-article-learn-time", valueMap.putValue("keyName","文章阅读界面-学习停留时间"));


        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();




        if (learnTimer != null) {
            learnTimer.cancel();
            learnTimer = null;
        }

        if (wordPopup != null && wordPopup.getCollectHelper() != null) {
            wordPopup.getCollectHelper().unregister();
        }
    }

    /**
     * Receives the "completing" post from learnPlan and greys the page's learnPlan button, setting
     * its complete text. Other strings are ignored.
     */
    public void onEventMainThread(String target) {
        if (target.equals("completing")) {
            webView.loadUrl("javascript:" +
                    "$(\"#learnPlan\").css(\"background\",\"#D9D9D9\");\n" +
                    "$(\"#complete\").text(\"已完成\");");
        }
    }

    /**
     * Stops the timer count and reports the running total of readSeconds, not the time since the
     * last report. Reporting errors are ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;

        try{
            DictDataMan.getInstance().addReadDuration(String.valueOf(article.getId()), readSeconds);
        }catch(Exception ex){}


        CookieSyncManager.getInstance().stopSync();
    }

    /**
     * Restarts counting and cookie sync, and reloads the comment summary. It also refreshes the
     * word-book state of the last lookup popup.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;


        CookieSyncManager.getInstance().startSync();

        loadCommentSummary();

        if (firstLaunch) {
            firstLaunch = false;
        }


        if (wordPopup != null && wordPopup.getCollectHelper() != null) {
            wordPopup.getCollectHelper().refreshWordBook();
        }
    }

    public void onEventMainThread(WordQuery query) {
        showWordQuery(query);
    }

    /**
     * Type 10 opens a note editor for the content, and type 11 loads comment stats for the ids.
     * Other types return when content is empty.
     */
    public void onEventMainThread(JsMessage message) {
        if (message.type == 10) {
            addNote(message.content);
            return;
        }

        if (message.type == 11) {
            loadNoteStat(message.value);
            return;
        }
        if (TextUtils.isEmpty(message.content)) {
            return;
        }

        String[] items = message.content.split(",");
        if (items.length < 2) {

        }
    }

    /**
     * Empty content shows a toast instead of a note. Otherwise it normalizes the text the same way
     * the bridge's md5 does, then opens a note tied to this article under type "read".
     */
    public void addNote(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("该笔记不支持点评");
            return;
        }

        content = content.replace("\n", " ").replace("\t", " ").trim();
        Note note = new Note();
        note.setContent(content);
        note.setTargetId(String.valueOf(article.getId()));
        note.setTargetType("read");
        note.setTargetTitle(article.getTitle());
        GlobalHelper.openNote(this, note);
    }

    /**
     * Drops one trailing comma, so "3,5," becomes "3,5", then requests the stats. The raw result
     * is placed directly inside a page script call. Failures are ignored.
     */
    public void loadNoteStat(String targetIds) {
        if (TextUtils.isEmpty(targetIds)) {
            return;
        }

        if (targetIds.endsWith(",")) {
            targetIds = targetIds.substring(0, targetIds.length() - 1);
        }

        CommentDataMan.getCommentDataMan().listCommentStatByTargetId(targetIds, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object from, Object result) {
                webView.loadUrl("javascript:window.readerController.addCommentStat(" + result + "); void 0");
            }

            @Override
            public void onFail(Object from, String message) {

            }
        });
    }

    @Override
    public String getSource() {
        return "read";
    }

    @Override
    public String getTargetId() {
        return "" + article.getId();
    }

}
