/*
 * Shows one word's definition screen, looked up from the word in the launching intent. The result
 * fills the headword, phonetics and meaning lines, and the same result goes to a ViewPager of
 * dictionary tabs built from saved preferences. queryWord is the shared state: each lookup checks
 * on return that queryWord still equals the word it asked for, so late replies for an older word
 * are dropped, and resultQuery records which query dictResult answers. The font scale chosen in
 * settings is applied in onCreate and onStart and reset to the system value in onPause. EventBus
 * delivers tapped-text bounds, which open a lookup popup, and the "dictPositionChange" string,
 * which rebuilds the tabs; the first lookup runs on the first onResume.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.pelterio.radishdict.data.DictHandlerResultBean;
import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.dict.cache.DictCache;
import com.pelterio.radishdict.text.TextBounds;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ClickUtils;
import com.tormevex.base.util.Consts;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.ColorFlipPagerTitleView;
import com.tormevex.base.view.TipDialog3;

import app.common.market.AppMarketUtils;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class WordDefinitionActivity extends ETActivity {
    /**
     * Session settings read in onCreate and replaced by the dialog's session after a change; font
     * size type 1 maps to scale 1, type 2 to 1.5, and any other type keeps originalFontScale.
     */
    private SettingsDialog.AppSession settings;
    /**
     * System font scale captured in onCreate and onConfigurationChanged, written back in onPause,
     * and used as the fallback when the font size type is neither 1 nor 2.
     */
    private float originalFontScale;
    private View childDictView;
    /**
     * Lets only the first onResume start the lookup; later resumes just refresh collect status.
     */
    private boolean firstResume = true;
    /**
     * Set only after queryWord proves non-empty, so it stays 0 when onCreate finishes early, and
     * onDestroy then skips the stay-time log.
     */
    private long startTime;
    private AppBarLayout appBar;
    /**
     * The word currently requested; onNewIntent and the popup's view-more action overwrite it, and
     * each lookup callback compares it with the word that callback was issued for.
     */
    private String queryWord;
    // The query that dictResult answers; the result's own word may differ from it.
    private String resultQuery;
    /**
     * True after a lookup yields something the header can show (network reply or local fallback);
     * the word-book click shows a not-found toast while it is false.
     */
    private boolean fetched;
    /**
     * Raised when a lookup starts and lowered when a callback for the current word completes; the
     * word-book click refuses while it is up.
     */
    private boolean loading;
    /**
     * Set in onPause and cleared in onResume; tapped-text events arriving while it is set are
     * ignored.
     */
    private boolean paused;
    private TextView wordText;
    private TextView meaningText;
    private View britishSoundView;
    private TextView britishPhoneticText;
    private View americanSoundView;
    private TextView americanPhoneticText;
    private View worldSoundView;
    private ImageView zoomButton;
    private ImageView copyButton;
    private View addWordBookView;
    private View errorCorrectionView;
    private ImageView collectIcon;
    private TextView collectText;
    private Drawable collectDrawable;
    private Drawable collectedDrawable;

    /**
     * Created with the initial queryWord; its book key is later replaced by the result's word in
     * showResult, or by the raw word when nothing was found.
     */
    private CollectWordUtil collectHelper;
    /**
     * The most recent popup only; onResume and onDestroy reach its own collect helper through it.
     */
    private QueryWordPopup searchPopup;

    private MagicIndicator dictIndicator;
    /**
     * Tab titles in display order, read live by the indicator adapter for count and titles;
     * refreshDictTabs replaces the reference instead of editing it and compares new lists against
     * it.
     */
    private List<String> dictNames = new ArrayList<>();
    private ViewPager contentPager;
    private FragmentListPagerAdapter pagerAdapter;
    private CommonNavigatorAdapter indicatorAdapter;
    private ImageView dictBookButton;
    private ImageView settingButton;

    /**
     * Null until the first lookup callback stores something; the sound buttons treat null as still
     * querying.
     */
    private com.pelterio.radishdict.data.DictHandlerResultBean dictResult;

    public static final String TAG = "WordDefinitionActivity";

    /**
     * Subclasses the helper so its status callback switches icon, label and colour between
     * collected (orange label) and not collected (grey label); the views it touches come from
     * initView, which must run first.
     */
    private void initCollectHelper() {
        collectHelper = new CollectWordUtil(WordDefinitionActivity.this, queryWord) {
            @Override
            public void updateCollectIcon(boolean collect) {
                if (collect) {
                    collectIcon.setImageDrawable(collectedDrawable);
                    collectText.setText("已添加");
                    collectText.setTextColor(0xFFFF7700);
                } else {
                    collectIcon.setImageDrawable(collectDrawable);
                    collectText.setText("加入生词本");
                    collectText.setTextColor(0xFF999693);
                }
            }
        };
    }

    /**
     * Installs an empty adapter and navigator so the pager and indicator exist before
     * refreshDictTabs supplies the real tabs and raises the offscreen limit to the tab count.
     */
    private void initPagerTabs() {
        dictNames.clear();
        List<Fragment> fragments = new ArrayList<>();

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        contentPager.setAdapter(pagerAdapter);
        contentPager.setOffscreenPageLimit(fragments.size());

        //创建ViewPager指示器
        CommonNavigator commonNavigator = new CommonNavigator(mInstance);
        // Count and titles come from the dictNames field at the time the navigator asks, so a new
        // list must be assigned before notifyDataSetChanged.
        indicatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return dictNames.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // Fixed-width underline: 18dp long, 2dp high with 2dp rounded ends, in the main
                // colour.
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
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorFlipPagerTitleView colorFlipPagerTitleView = new ColorFlipPagerTitleView(mInstance);
                // Shows only the base name, while dictNames keeps the full string used for
                // comparison and logging.
                colorFlipPagerTitleView.setText(DictStringUtils.getDictBaseName(dictNames.get(index)));
                colorFlipPagerTitleView.setTextSize(14);
                colorFlipPagerTitleView.setMaxWidth(DensityUtils.dp2px(200));
                colorFlipPagerTitleView.setNormalColor(0xFF999693);
                colorFlipPagerTitleView.setSelectedColor(0xFF1F1D1C);
                colorFlipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rapid repeated taps are dropped so one tap maps to one page change.
                        if (ClickUtils.isFastDoubleClick()) {
                            return;
                        }

                        contentPager.setCurrentItem(index);
                    }
                });
                return colorFlipPagerTitleView;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                // Equal weight, so all titles share the bar width evenly.
                return 1.0f;
            }
        };
        commonNavigator.setAdapter(indicatorAdapter);
        dictIndicator.setNavigator(commonNavigator);
    }

    /**
     * Forwards pager scroll, selection and state events to the indicator so the underline follows
     * swipes; dictNames.get(position) relies on the names and fragments being replaced together in
     * refreshDictTabs.
     */
    private void initPageListener() {
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                dictIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                dictIndicator.onPageSelected(position);

                BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-detail-tab-slected", BehaviourLogUtils.getValueMap().putValue("keyName", "单词释义-tab选择")
                        .putValue("index", position + "").putValue("title", dictNames.get(position)));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                dictIndicator.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Requires a non-null dictResult with a non-null meaning list; it fills the header, optionally
     * plays audio, passes the result to the tabs and expands the app bar so the header is visible.
     */
    @SuppressLint("SetTextI18n")
    private void showResult() {
        // Keyed by the result's word rather than queryWord, so collect status matches the headword
        // actually shown.
        collectHelper.setBookKey(dictResult.getWord());

        wordText.setText(dictResult.getWord());

        // A phonetic row is hidden when its text is empty and otherwise labelled with the US or UK
        // mark plus brackets.
        if(TextUtils.isEmpty(dictResult.getUsPhonetic())){
            americanSoundView.setVisibility(View.GONE);
        }else{
            americanSoundView.setVisibility(View.VISIBLE);
            americanPhoneticText.setText("美[" + dictResult.getUsPhonetic() + "]");
        }

        if(TextUtils.isEmpty(dictResult.getEnPhonetic())){
            britishSoundView.setVisibility(View.GONE);
        }else{
            britishSoundView.setVisibility(View.VISIBLE);
            britishPhoneticText.setText("英[" + dictResult.getEnPhonetic() + "]");
        }

        StringBuilder meaningBuilder = new StringBuilder();
        // Each meaning item becomes one line: its part of speech if that is a key of
        // Consts.wordFormMap, otherwise a generic label, followed by its meanings joined with ';'.
        // Example: items (n., [a, b]) and (v., [c]) give "n.a;b\nv.c" after the trailing ';' of
        // each line and the final newline are removed.
        for (DictHandlerResultBean.DictHandlerResultListItemBean listItemBean : dictResult.getMeaningList()) {
            meaningBuilder.append(Consts.wordFormMap.containsKey(listItemBean.getPart()) ? listItemBean.getPart() : "[其他] ");
            for (String mean : listItemBean.getMeans()) {
                meaningBuilder.append(mean).append(";");
            }
            if(meaningBuilder.length() != 0){  //去掉最后一个;号
                meaningBuilder.deleteCharAt(meaningBuilder.length() -1);
            }
            meaningBuilder.append("\n");
        }
        if(meaningBuilder.length() != 0){  //去掉最后一个\n
            meaningBuilder.deleteCharAt(meaningBuilder.length() -1);
        }
        meaningText.setVisibility(View.VISIBLE);
        meaningText.setText(meaningBuilder);

        // Auto-play uses the US audio URL; the playback callbacks do nothing.
        if (settings.isAutoPlay()) {
            AudioPlayerUtil.playUrl(dictResult.getUsSpeakResourceUrl(), new AudioPlayerUtil.PlaybackCallback() {
                @Override
                public void success() {

                }

                @Override
                public void fail(String msg) {

                }

                @Override
                public void playover() {

                }
            });
        }

        notifyFragments();

        appBar.setExpanded(true, true);
    }

    /**
     * Starts an asynchronous lookup and records the requested word in the callbacks, so each reply
     * can be matched against queryWord. On success a result bean for the current word is shown; on
     * failure a locally stored result is tried before showing the bare word.
     */
    private void queryWord(String word) {
        loading = true;

        DictDataMan.getInstance().lookupDict(word, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object requestData, Object contentData) {
                // No UI work once the activity has started finishing.
                if (isFinishing()) {
                    return;
                }

                if (contentData instanceof DictHandlerResultBean) {
                    DictHandlerResultBean result = (DictHandlerResultBean) contentData;
                    // Drops a stale reply. Example: after a popup switches queryWord from "apple"
                    // to "pear", a reply for "apple" is not shown; loading and fetched are still
                    // updated below.
                    if (queryWord.equals(word)) {
                        dictResult = result;
                        resultQuery = word;

                        showResult();
                    }
                }

                loading = false;
                fetched = true;
            }

            @Override
            public void onFail(Object requestData, String msg) {
                if (isFinishing()) {
                    return;
                }

                // Failures for an earlier word leave the current state untouched.
                if (!queryWord.equals(word)) {
                    return;
                }

                // Fallback to the locally stored result for this word; this local variable shadows
                // the field, hence the explicit WordDefinitionActivity.this below.
                DictHandlerResultBean dictResult = DictQueryDbMan.getInstance().getDictResult(word);
                // Nothing found anywhere: show just the word with phonetics and meaning hidden,
                // hand the tabs a result carrying only the word, and leave fetched false so the
                // word-book click reports not found.
                if (dictResult == null) {
                    wordText.setText(word);
                    meaningText.setText("无");
                    americanSoundView.setVisibility(View.GONE);
                    britishSoundView.setVisibility(View.GONE);
                    meaningText.setVisibility(View.INVISIBLE);

                    WordDefinitionActivity.this.dictResult = new DictHandlerResultBean();
                    WordDefinitionActivity.this.dictResult.setWord(queryWord);
                    resultQuery = queryWord;
                    notifyFragments();

                    fetched = false;

                    collectHelper.setBookKey(word);
                } else {
                    WordDefinitionActivity.this.dictResult = dictResult;
                    resultQuery = word;

                    showResult();

                    fetched = true;
                }
                loading = false;
            }
        });
    }

    /**
     * Finishes and relaunches with the same word so the layout is inflated again under the font
     * scale the settings callback just applied.
     */
    private void reloadActivity() {
        finish();

        ActivityLauncher.openWordDefinition(queryWord, WordDefinitionActivity.this);
    }

    private void notifyFragments() {
        // Only tabs implementing ResultFragment receive the result; other fragments are left
        // alone.
        for (Fragment fragment : pagerAdapter.getFragments()) {
            if (fragment instanceof ResultFragment) {
                ((ResultFragment) fragment).setResult(dictResult);
            }
        }
    }

    /**
     * Rebuilds the tabs from the ordered selection. Entries in the online list map by base name to
     * built-in fragments, and unknown names are skipped. Any other entry takes the next loaded
     * offline dictionary in order. Example: selection [A, online simple-meaning, B] with loaded
     * dictionaries [X, Y] gives tabs X (WordWebFragment at 0), simple-meaning, Y (at 1). Offline
     * entries beyond the loaded count are dropped.
     */
    private void refreshDictTabs() {
        // Returns before calling load when the cache has no loaded list; onCreate calls
        // DictCache.load() before the first rebuild.
        if(DictCache.getLoadedDicts() == null){
            return;
        }

        DictCache.load();
        List<String> dictNames = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        List<String> selectStrs = DictStringUtils.getSelectedOrdered();
        List<String> onlineStrs = DictStringUtils.readPrefList(DictStringUtils.ONLINE_KEY);
        int position = 0;
        for (String fullSelectStr : selectStrs) {
            if (onlineStrs.contains(fullSelectStr)) {
                switch (DictStringUtils.getDictBaseName(fullSelectStr)) {
                    case "在线词典":
                        dictNames.add(fullSelectStr);
                        fragments.add(OnlineDictFragment.newInstance(queryWord));
                        break;
                    case "英英释义":
                        dictNames.add(fullSelectStr);
                        fragments.add(EeExplainFragment.newInstance());
                        break;
                    case "常用例句":
                        dictNames.add(fullSelectStr);
                        fragments.add(CommonExampleFragment.newInstance());
                        break;
                    case "近反义词":
                        dictNames.add(fullSelectStr);
                        fragments.add(SynonymAntonymFragment.newInstance());
                        break;
                    case "词组搭配":
                        dictNames.add(fullSelectStr);
                        fragments.add(PhraseFragment.newInstance());
                        break;
                    case "简明释义":
                        dictNames.add(fullSelectStr);
                        fragments.add(WordSimpleTransFragment.newInstance(queryWord));
                        break;
                }
            } else {
                if (position < DictCache.getLoadedDicts().size()) {
                    dictNames.add(DictCache.getLoadedDicts().get(position).getName());
                    fragments.add(WordWebFragment.newInstance(queryWord, position));

                    position++;
                }
            }
        }

        // With no usable selection, falls back to two default tabs: phrase collocations and the
        // online dictionary.
        if (dictNames.isEmpty() && fragments.isEmpty()) {
            fragments.add(PhraseFragment.newInstance());
            dictNames.add("词组搭配");
            fragments.add(OnlineDictFragment.newInstance(queryWord));
            dictNames.add("在线词典");
        }

        if (dictNames.isEmpty()) {
            return;
        }

        // Compared by full names in order; an unchanged list keeps the existing fragments and
        // their pages instead of recreating them.
        boolean identical = false;
        if (dictNames.size() == this.dictNames.size()) {
            identical = true;
            for (int i = 0; i < this.dictNames.size(); i++) {
                if (!dictNames.get(i).equals(this.dictNames.get(i))) {
                    identical = false;
                    break;
                }
            }
        }

        if (identical) {
            return;
        }

        // Must be assigned before notifyDataSetChanged because the indicator adapter reads this
        // field for its count and titles.
        this.dictNames = dictNames;

        // Keeps every tab's fragment alive, so each one still holds the result passed by
        // notifyFragments.
        contentPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter.setFragments(fragments);
        indicatorAdapter.notifyDataSetChanged();
        // Runs on a later pass of the main loop, after the adapter swap, and hands the new tabs
        // the current result; if dictResult is still null, showResult later passes the real one
        // through notifyFragments.
        contentPager.post(new Runnable() {
            @Override
            public void run() {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof ResultFragment) {
                        ((ResultFragment) fragment).setResult(dictResult);
                    }
                }
            }
        });
    }

    /**
     * Snapshot for the word book: word, both phonetics and a meaning string in which each item
     * adds its part and each meaning plus ';', then a space. Unlike showResult, parts are not
     * filtered and trailing separators stay. Example: (n., [a, b]), (v., [c]) gives "n.a;b; v.c;
     * ".
     */
    private Word buildWordForCollect() {
        Word word = new Word();

        word.setWord(dictResult.getWord());
        word.setUsPhonetic(dictResult.getUsPhonetic());
        word.setEnPhonetic(dictResult.getEnPhonetic());

        StringBuilder builder = new StringBuilder();
        for (DictHandlerResultBean.DictHandlerResultListItemBean listItemBean : dictResult.getMeaningList()) {
            builder.append(listItemBean.getPart());
            for (String mean : listItemBean.getMeans()) {
                builder.append(mean).append(";");
            }
            builder.append(" ");
        }
        word.setWordMeaning(builder.toString());

        return word;
    }

    /**
     * Offered when the companion app cannot be launched; confirming dismisses the dialog and opens
     * the app market page for that package.
     */
    private void showInstallDialog() {
        TipDialog3 dialog = new TipDialog3();
        dialog.setTitle("启动失败");
        dialog.setContent("还没有安装萝卜少儿词典，是否去应用商店下载安装？");
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                AppMarketUtils.openMarket(mInstance, "com.xiaosheng.childdict");
            }
        });
        dialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "showOpenPermissionDialog");
    }

    /**
     * Wires every click listener; handlers read fields at click time, so they see the latest
     * queryWord and dictResult.
     */
    private void initEvent() {
        childDictView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the companion app's launcher activity. A missing package makes
                // getPackageInfo throw, and an empty activity list makes next() throw
                // NoSuchElementException; both end in the install dialog.
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo("com.xiaosheng.childdict", 0);
                    Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    resolveIntent.setPackage(packageInfo.packageName);
                    List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(resolveIntent, 0);

                    ResolveInfo resolveInfo = resolveInfoList.iterator().next();
                    if (resolveInfo != null) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        String className = resolveInfo.activityInfo.name;
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        ComponentName cn = new ComponentName(packageName, className);
                        intent.setComponent(cn);
                        startActivity(intent);
                    }

                    // Logged only when the launch path threw nothing.
                    BehaviourLogUtils.sendBehaviourLog(mInstance, "-child-dict-icon-click", BehaviourLogUtils.getValueMap().putValue("keyName", "萝卜少儿词典点击"));
                } catch (Exception e) {
                    showInstallDialog();
                }
            }
        });

        britishSoundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first lookup callback there is no audio URL, so the tap only shows a
                // querying toast.
                if(dictResult == null){
                    ToastUtils.show("正在查询单词...");
                    return;
                }
                // A tap while the shared player is still loading is refused rather than queued.
                if (AudioPlayerUtil.getPlayer().isLoading()) {
                    ToastUtils.show("正在加载音频");
                } else {
                    AudioPlayerUtil.playUrl(dictResult.getEnSpeakResourceUrl(), new AudioPlayerUtil.PlaybackCallback() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void fail(String msg) {

                        }

                        @Override
                        public void playover() {

                        }
                    });
                }
            }
        });

        americanSoundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dictResult == null){
                    ToastUtils.show("正在查询单词...");
                    return;
                }
                if (AudioPlayerUtil.getPlayer().isLoading()) {
                    ToastUtils.show("正在加载音频");
                } else {
                    AudioPlayerUtil.playUrl(dictResult.getUsSpeakResourceUrl(), new AudioPlayerUtil.PlaybackCallback() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void fail(String msg) {

                        }

                        @Override
                        public void playover() {

                        }
                    });
                }
            }
        });

        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the displayed headword, which may be the result's word rather than
                // queryWord.
                ActivityLauncher.openZoomWord(WordDefinitionActivity.this, wordText.getText().toString());
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setPrimaryClip(ClipData.newPlainText("Label", wordText.getText().toString()));
                ToastUtils.showCustomizeToast("文本已复制");
            }
        });

        addWordBookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses while a lookup is running, before any result exists, or when the shown
                // result answers a different query than the current queryWord, for example just
                // after the popup switched words.
                if (loading || dictResult == null || !queryWord.equals(resultQuery)) {
                    ToastUtils.show("查询单词中...");
                    return;
                }

                if (fetched) {
                    String word = dictResult.getWord();
                    boolean english = true;
                    // Accepts only ASCII letters, spaces and apostrophes. Example: "don't know"
                    // passes, while "e-mail" stops at '-'.
                    for (int i = 0; i < word.length(); i++) {
                        char ch = word.charAt(i);
                        if ((ch < 'a' || ch > 'z') && ch != ' ' && ch != '\'' && (ch < 'A' || ch > 'Z')) {
                            english = false;

                            break;
                        }
                    }

                    if (!english) {
                        ToastUtils.show("只能将英文单词或短语收藏到生词本中");
                    } else {
                        collectHelper.toggleCollect(buildWordForCollect());
                    }
                } else {
                    ToastUtils.show("很抱歉，没有查询到该单词");
                }
            }
        });

        dictBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openOfflineDictionary(WordDefinitionActivity.this);
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SettingsDialog(WordDefinitionActivity.this)
                        .setSettingsCallback(new SettingsDialog.SettingsCallback() {
                            @Override
                            public void onSettingsResult(SettingsDialog.AppSession session, boolean changed) {

                                // An unchanged dialog result applies nothing.
                                if (!changed)                    return;

                                ToastUtils.show("设置成功");

                                if (session.isKeepScreenOn()) {

                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                                } else {

                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                                }

                                // Compares the old session's font type with the new one, so
                                // settings must still hold the old session here; on a change the
                                // same 1 / 1.5 / original mapping is applied and the screen is
                                // relaunched.
                                if (WordDefinitionActivity.this.settings.getFontSizeType() != session.getFontSizeType()) {

                                    float scale = originalFontScale;

                                    if (session.getFontSizeType() == 1) {

                                        scale = 1;

                                    } else if (session.getFontSizeType() == 2) {

                                        scale = 1.5f;

                                    }

                                    Configuration configuration = getResources().getConfiguration();

                                    configuration.fontScale = scale;

                                    getResources().updateConfiguration(configuration, null);

                                    reloadActivity();
                                }

                                // Assigned only after the font comparison above; if it were
                                // assigned first, that comparison would always find equal types.
                                settings = session;

                                // Broadcast for other subscribers; this activity's own String
                                // handler reacts only to "dictPositionChange".
                                EventBus.getDefault().post("refreshOnlineDict");
                            }
                        }).setSettingsClickListener(new SettingsDialog.SettingsClickListener() {
                    @Override
                    public void onClick() {

                        ActivityLauncher.openOfflineDictionary(WordDefinitionActivity.this);

                    }
                }).show();

                BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-detail-setting-click", BehaviourLogUtils.getValueMap().putValue("keyName", "单词释义界面-点击设置"));
            }
        });

        errorCorrectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openError(WordDefinitionActivity.this, queryWord);

                BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-detail-error-correction-click", BehaviourLogUtils.getValueMap().putValue("keyName", "单词释义界面-点击纠错"));
            }
        });

        worldSoundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the result's word once one exists, otherwise the requested word.
                ActivityLauncher.openWorldVoice(mInstance, dictResult == null? queryWord: dictResult.getWord());

                BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-detail-world-voice-click", BehaviourLogUtils.getValueMap().putValue("keyName", "单词释义界面-点击世界读音"));
            }
        });
    }

    /**
     * Binds views and shows queryWord in the header until a result replaces it; it also loads both
     * collect drawables used by the collect helper.
     */
    @SuppressLint("WrongViewCast")
    private void initView() {
        appBar = findViewById(R.id.app_bar);
        wordText = findViewById(R.id.word_text);
        meaningText = findViewById(R.id.tv_word_meaning);
        britishSoundView = (LinearLayout) findViewById(R.id.ll_british_sound);
        britishPhoneticText = findViewById(R.id.british_phonetic);
        americanSoundView = (LinearLayout) findViewById(R.id.ll_american_sound);
        worldSoundView = findViewById(R.id.ll_world_sound);
        americanPhoneticText = findViewById(R.id.american_phonetic);
        zoomButton = findViewById(R.id.zoom_btn);
        copyButton = findViewById(R.id.copy_btn);
        addWordBookView = (LinearLayout) findViewById(R.id.add_word_book);
        errorCorrectionView = findViewById(R.id.error_correction);
        collectIcon = findViewById(R.id.iv_is_collect);
        collectText = findViewById(R.id.tv_is_collect);

        dictIndicator = findViewById(R.id.magic_dict_name);
        contentPager = findViewById(R.id.word_dict_content);
        dictBookButton = findViewById(R.id.dict_book_content_btn);
        childDictView = findViewById(R.id.child_dict);
        settingButton = findViewById(R.id.setting);

        wordText.setText(queryWord);

        collectDrawable = getResources().getDrawable(R.drawable.app_word_collect);
        collectedDrawable = getResources().getDrawable(R.drawable.app_word_collected);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Records the new system scale so onPause writes back the current system value and not the
        // one captured at creation.
        originalFontScale = newConfig.fontScale;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = SettingsDialog.AppSession.getInstance();

        Configuration configuration = getResources().getConfiguration();

        originalFontScale = configuration.fontScale;

        float scale = originalFontScale;

        if (settings.getFontSizeType() == 1) {
            scale = 1;
        } else if (settings.getFontSizeType() == 2) {
            scale = 1.5f;
        }

        configuration.fontScale = scale;

        getResources().updateConfiguration(configuration, null);

        if (settings.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.word_definition_layout);
        DictCache.load();

        queryWord = getIntent().getStringExtra("queryWord");
        if (TextUtils.isEmpty(queryWord)) {
            finish();

            return;
        }

        startTime = System.currentTimeMillis();

        initView();
        initEvent();
        initCollectHelper();
        initPagerTabs();
        initPageListener();

        refreshDictTabs();

        // Guarded so the activity is never registered twice with the default bus.
        if (!EventBus.getDefault().isRegistered(WordDefinitionActivity.this)) {
            EventBus.getDefault().register(WordDefinitionActivity.this);
        }

        if (Tabhome.getInstance() != null) {
            Tabhome.getInstance().ttsEngine.setOnStateChangeListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(WordDefinitionActivity.this)) {
            EventBus.getDefault().unregister(WordDefinitionActivity.this);
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (startTime != 0) {
            float duration = (System.currentTimeMillis() - startTime) / 1000 / 60F;
            BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-definition-stay-time", BehaviourLogUtils.getValueMap().putValue("keyName", "用户在单词释义页面停留事件")
                    .putValue("stay_time", String.format("%.2fminute", duration)));
        }

        // Null when onCreate finished before initCollectHelper ran.
        if (collectHelper != null) {
            collectHelper.unregister();
        }
        if (searchPopup != null && searchPopup.getCollectHelper() != null) {
            searchPopup.getCollectHelper().unregister();
        }
    }

    /**
     * Shows a lookup popup at the tapped text's bounds. Its view-more action switches queryWord to
     * that text and starts a lookup; the existing tabs are kept, and they get the new result
     * through showResult. Dismissal is announced with a bus string.
     */
    public void onEventMainThread(final TextBounds event) {

        if (paused)

            return;

        searchPopup = new QueryWordPopup(mInstance, event.bounds, event.text);

        searchPopup.setViewMoreListener(new QueryWordPopup.ViewMoreListener() {

            @Override
            public void onClick() {

                searchPopup.dismissPopup();

                queryWord = event.text;

                queryWord(queryWord);
            }
        });

        searchPopup.setDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                EventBus.getDefault().post("showQueryWordDialogDismiss");
            }
        });

        searchPopup.show();

        BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-detail-click-search-word", BehaviourLogUtils.getValueMap().putValue("keyName", "单词释义界面-点击查词").putValue("word", event.text));
    }

    /**
     * Only "dictPositionChange" rebuilds the tabs; every other string, including the ones this
     * class posts, is ignored.
     */
    public void onEventMainThread(String str) {

        if ("dictPositionChange".equals(str)) {

            refreshDictTabs();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        queryWord = intent.getStringExtra("queryWord");
        if (TextUtils.isEmpty(queryWord)) {
            finish();

            return;
        }
        queryWord(queryWord);
    }

    @Override
    protected void onPause() {
        super.onPause();

        paused = true;

        Configuration configuration = getResources().getConfiguration();

        configuration.fontScale = originalFontScale;

        getResources().updateConfiguration(configuration, null);

        if (Tabhome.getInstance() != null) {

            Tabhome.getInstance().ttsEngine.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        paused = false;

        if (firstResume) {

            queryWord(queryWord);

            firstResume = false;
        }

        collectHelper.refreshWordBook();

        if (searchPopup != null && searchPopup.getCollectHelper() != null) {

            searchPopup.getCollectHelper().refreshWordBook();
        }
    }

    @Override
    protected void onStart() {
        float scale = originalFontScale;
        if (settings.getFontSizeType() == 1) {
            scale = 1;
        } else if (settings.getFontSizeType() == 2) {
            scale = 1.5f;
        }

        Configuration configuration = getResources().getConfiguration();

        configuration.fontScale = scale;

        getResources().updateConfiguration(configuration, null);

        super.onStart();
    }
}
