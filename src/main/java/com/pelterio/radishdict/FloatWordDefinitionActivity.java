/*
 * Shows one looked-up word in a floating screen: the headword, both phonetics, a summary of
 * meanings and a pager with one tab per chosen dictionary. In onCreate the views, click handlers,
 * the word-book helper and the tabs are built in that order, and the first lookup starts on the
 * first onResume. startQuery writes wordResult and resultQuery, and showWordResult and
 * notifyFragments push that result to the header and to every ResultFragment tab. EventBus events
 * rebuild the tabs or open a popup for a tapped word. A font-size setting is applied to the shared
 * Resources configuration in onCreate and onStart and undone in onPause.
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

public class FloatWordDefinitionActivity extends ETActivity {
    public static final String TAG = "WordDefinitionActivity";

    /**
     * Word currently shown; set from the "queryWord" extra and replaced by onNewIntent or by the
     * popup's view-more action, and compared in callbacks to drop answers for older queries.
     */
    private String queryWord;

    private AppBarLayout appBar;
    private TextView wordText;
    private TextView meaningText;
    private View americanSoundLayout;
    private View britishSoundLayout;
    private TextView britishPhoneticText;
    private TextView americanPhoneticText;
    private ImageView zoomButton;
    private ImageView copyButton;
    private View addWordBookLayout;
    private View errorCorrectionView;
    private ImageView collectIcon;
    private TextView collectText;
    private MagicIndicator dictIndicator;
    private CommonNavigatorAdapter navigatorAdapter;
    private ViewPager contentPager;
    private View worldSoundLayout;
    private View childDictView;
    private ImageView settingButton;

    private ImageView dictBookButton;

    private Drawable collectDrawable;
    private Drawable collectedDrawable;

    /**
     * True once a lookup has produced a real result, from the network or from the local fallback;
     * false after a failed lookup with no fallback, which makes the word-book button report that
     * nothing was found.
     */
    private boolean queryFinished;
    /**
     * Set while a lookup is running; the word-book button refuses to act until it is cleared.
     */
    private boolean querying;
    /**
     * Keeps the first lookup in onResume from repeating on later resumes.
     */
    private boolean firstResume = true;
    /**
     * Set between onPause and onResume so that word-tap events arriving while the screen is in the
     * background open no popup.
     */
    private boolean paused;


    private DictHandlerResultBean wordResult;
    // The query that wordResult answers; the result's own word may differ from it.
    private String resultQuery;

    /**
     * Raw dictionary keys in tab order; the navigator reads its count and titles from this list,
     * so it must match the fragments handed to pagerAdapter.
     */
    private List<String> tabTitles = new ArrayList<>();
    private FragmentListPagerAdapter pagerAdapter;

    private CollectWordUtil collectHelper;
    private QueryWordPopup queryPopup;

    private long startTime;
    /**
     * Settings read in onCreate and replaced after a confirmed settings dialog; its font-size type
     * picks the scale applied on start.
     */
    private SettingsDialog.AppSession settingsConfig;
    /**
     * System font scale before this screen overrides it; restored in onPause and refreshed by
     * onConfigurationChanged.
     */
    private float originalFontScale;


    /**
     * Needs initView to have run, since the callback writes to collectIcon and collectText; it
     * switches the icon, label and label colour between the added and not-added states.
     */
    private void initCollectHelper() {
        collectHelper = new CollectWordUtil(this, queryWord) {
            @Override
            public void updateCollectIcon(boolean collected) {
                if (collected) {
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
     * Starts with an empty fragment list, so the pager shows nothing until refreshTabs supplies
     * fragments and titles.
     */
    private void initTabs() {
        tabTitles.clear();
        List<Fragment> fragments = new ArrayList<>();
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        contentPager.setAdapter(pagerAdapter);
        contentPager.setOffscreenPageLimit(fragments.size());
        CommonNavigator navigator = new CommonNavigator(mInstance);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count always follows tabTitles, so tabTitles must be replaced before
                // notifyDataSetChanged() is called in refreshTabs.
                return tabTitles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator lineIndicator = new LinePagerIndicator(context);
                lineIndicator.setMode(2);
                lineIndicator.setLineHeight(UIUtil.dip2px(context, 2.0D));
                lineIndicator.setLineWidth(UIUtil.dip2px(context, 18.0D));
                lineIndicator.setRoundRadius(UIUtil.dip2px(context, 2.0D));
                lineIndicator.setStartInterpolator(new AccelerateInterpolator());
                lineIndicator.setEndInterpolator(new DecelerateInterpolator(2.0F));
                lineIndicator.setColors(getResources().getColor(R.color.main_color));
                lineIndicator.setYOffset(DensityUtil.dip2px(mInstance, 0));
                return lineIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorFlipPagerTitleView clipPagerTitleView = new ColorFlipPagerTitleView(mInstance);
                // The tab shows the base name derived from the stored key, not the key itself.
                clipPagerTitleView.setText(DictStringUtils.getDictBaseName(tabTitles.get(index)));
                clipPagerTitleView.setTextSize(14);
                clipPagerTitleView.setMaxWidth(DensityUtils.dp2px(200));

                clipPagerTitleView.setNormalColor(0xFF999693);
                clipPagerTitleView.setSelectedColor(0xFF1F1D1C);

                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rapid repeated taps are ignored so a double tap does not switch pages
                        // twice.
                        if (ClickUtils.isFastDoubleClick()) return;
                        contentPager.setCurrentItem(index);
                    }
                });
                return clipPagerTitleView;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                // Equal weights give all tabs the same share of the indicator width.
                return 1;
            }
        };
        navigator.setAdapter(navigatorAdapter);
        dictIndicator.setNavigator(navigator);
    }

    /**
     * Forwards every pager event to the indicator so the underline follows swipes, and logs the
     * tab index and its raw key when a page is selected.
     */
    private void initPageListener() {
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                dictIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                dictIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                dictIndicator.onPageSelected(position);
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-detail-tab-slected", BehaviourLogUtils.getValueMap().
                        putValue("keyName", "单词释义-tab选择").putValue("index", position + "").putValue("title", tabTitles.get(position)));
            }
        });
    }

    /**
     * Requires wordResult to be set; fills the header from it, keys the word book to the result's
     * word, optionally auto-plays the US audio and then sends the result to the tabs.
     */
    @SuppressLint("SetTextI18n")
    private void showWordResult() {
        collectHelper.setBookKey(wordResult.getWord());
        wordText.setText(wordResult.getWord());

        // Each phonetic row is hidden when its phonetic is empty, so a word with only one
        // pronunciation shows one row.
        if (TextUtils.isEmpty(wordResult.getUsPhonetic())) {
            americanSoundLayout.setVisibility(View.GONE);
        } else {
            americanSoundLayout.setVisibility(View.VISIBLE);
            americanPhoneticText.setText("美[" + wordResult.getUsPhonetic() + "]");
        }

        if (TextUtils.isEmpty(wordResult.getEnPhonetic())) {
            britishSoundLayout.setVisibility(View.GONE);
        } else {
            britishSoundLayout.setVisibility(View.VISIBLE);
            britishPhoneticText.setText("英[" + wordResult.getEnPhonetic() + "]");
        }

        // Builds one line per part of speech: the part label if Consts.wordFormMap knows it, else
        // a fixed placeholder, then the meanings joined by ';'. For part "n." with meanings
        // "apple" and "fruit" the line is "n.apple;fruit".
        StringBuilder meaningBuilder = new StringBuilder();
        for (DictHandlerResultBean.DictHandlerResultListItemBean meaningItem : wordResult.getMeaningList()) {
            meaningBuilder.append(Consts.wordFormMap.containsKey(meaningItem.getPart()) ? meaningItem.getPart() : "[其他] ");
            for (String item : meaningItem.getMeans()) {
                meaningBuilder.append(item).append(";");
            }
            // Drops the trailing ';' left by the inner loop.
            if (meaningBuilder.length() != 0) {
                meaningBuilder.deleteCharAt(meaningBuilder.length() - 1);
            }
            meaningBuilder.append("\n");
        }
        // Removes the newline after the last line so the text ends without an empty line.
        if (meaningBuilder.length() != 0) {
            meaningBuilder.deleteCharAt(meaningBuilder.length() - 1);
        }

        meaningText.setVisibility(View.VISIBLE);
        meaningText.setText(meaningBuilder);

        // Auto-play uses the US audio URL only, and only when that setting is on.
        if (settingsConfig.isAutoPlay()) {
            AudioPlayerUtil.playUrl(wordResult.getUsSpeakResourceUrl(), new AudioPlayerUtil.PlaybackCallback() {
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
        // Expands the app bar so a new headword is visible even if the user had scrolled the tabs
        // up.
        appBar.setExpanded(true, true);
    }


    /**
     * Marks a lookup as running and asks DictDataMan for the word; both callbacks skip all UI work
     * once the activity is finishing, and apply a result only if queryWord still equals the word
     * asked for, so a slow answer for an earlier word cannot overwrite a newer one.
     */
    private void startQuery(final String word) {
        querying = true;
        DictDataMan.getInstance().lookupDict(word, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object tag, Object obj) {
                if (isFinishing()) {
                    return;
                }
                if (obj instanceof DictHandlerResultBean) {
                    DictHandlerResultBean result = (DictHandlerResultBean) obj;
                    // Example: the user asks for "run", then taps "walk" in the popup before the
                    // answer arrives; queryWord is now "walk", so the "run" result is dropped
                    // here.
                    if (queryWord.equals(word)) {
                        wordResult = result;
                        resultQuery = word;
                        showWordResult();
                    }
                }
                querying = false;
                queryFinished = true;
            }

            @Override
            public void onFail(Object tag, String errMsg) {
                if (isFinishing() || !queryWord.equals(word)) {
                    return;
                }
                // On a network failure the local database is tried next; a stored result is shown
                // just like a fresh one.
                DictHandlerResultBean dictHandlerResult = DictQueryDbMan.getInstance().getDictResult(word);
                if (dictHandlerResult == null) {
                    // With no local result either, the header shows the word with its meaning
                    // hidden and the tabs get a result that carries only the word.
                    wordText.setText(word);
                    meaningText.setText("无");

                    americanSoundLayout.setVisibility(View.GONE);
                    britishSoundLayout.setVisibility(View.GONE);
                    meaningText.setVisibility(View.INVISIBLE);

                    wordResult = new DictHandlerResultBean();
                    wordResult.setWord(queryWord);
                    resultQuery = queryWord;
                    notifyFragments();
                    // Left false so the word-book button reports "not found" instead of saving an
                    // empty entry.
                    queryFinished = false;
                    collectHelper.setBookKey(word);
                } else {
                    wordResult = dictHandlerResult;
                    resultQuery = word;
                    showWordResult();
                    queryFinished = true;
                }
                querying = false;
            }
        });

    }

    /**
     * Finishes this screen and opens a new one for the same word, so the layout is inflated again
     * under the new font scale.
     */
    private void closeAndJump() {
        finish();
        ActivityLauncher.openFloatWordDefinition(queryWord, this);
    }

    /**
     * Only ResultFragment tabs receive the result; other fragment types load their own content.
     */
    private void notifyFragments() {
        List<Fragment> fragments = pagerAdapter.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ResultFragment) {
                ((ResultFragment) fragment).setResult(wordResult);
            }
        }
    }

    /**
     * Rebuilds the tab list from the user's ordered dictionary selection and replaces the pager
     * contents only when the resulting titles differ from the current ones.
     */
    private void refreshTabs() {
        // Tabs are rebuilt only once DictCache.getLoadedDicts() is non-null; otherwise the current tabs
        // stay as they are.
        if (DictCache.getLoadedDicts() == null) {
            return;
        }
        // DictCache.load() runs before the loaded list is read again below.
        DictCache.load();
        List<String> newTabTitles = new ArrayList<>();
        final List<Fragment> fragments = new ArrayList<>();

        List<String> selectedDicts = DictStringUtils.getSelectedOrdered();
        List<String> onlineDicts = DictStringUtils.readPrefList(DictStringUtils.ONLINE_KEY);
        int index = 0;

        // Online dictionaries are matched by base name to a fixed fragment type; a name outside
        // these five adds no tab. Every other selected entry takes the next loaded offline
        // dictionary by position.
        for (String dict : selectedDicts) {
            if (onlineDicts.contains(dict)) {
                String dictName = DictStringUtils.getDictBaseName(dict);
                switch (dictName) {
                    case "在线词典":
                        fragments.add(OnlineDictFragment.newInstance(queryWord));
                        newTabTitles.add(dict);
                        break;
                    case "英英释义":
                        fragments.add(EeExplainFragment.newInstance());
                        newTabTitles.add(dict);
                        break;
                    case "词组搭配":
                        fragments.add(PhraseFragment.newInstance());
                        newTabTitles.add(dict);
                        break;
                    case "常用例句":
                        fragments.add(CommonExampleFragment.newInstance());
                        newTabTitles.add(dict);
                        break;
                    case "近反义词":
                        fragments.add(SynonymAntonymFragment.newInstance());
                        newTabTitles.add(dict);
                        break;
                }
            } else if (index < DictCache.getLoadedDicts().size()) {
                newTabTitles.add(DictCache.getLoadedDicts().get(index).getName());
                fragments.add(WordWebFragment.newInstance(queryWord, index));
                index++;
            }
        }
        // With nothing usable selected, two default tabs are shown so the pager is never left
        // empty.
        if (newTabTitles.isEmpty() && fragments.isEmpty()) {
            fragments.add(PhraseFragment.newInstance());
            newTabTitles.add("词组搭配");

            fragments.add(OnlineDictFragment.newInstance(queryWord));
            newTabTitles.add("在线词典");
        }
        if (newTabTitles.isEmpty()) {
            return;
        }


        // Compares titles position by position; an identical list returns early, which keeps the
        // existing fragments and their state.
        boolean sameTab = false;
        if (newTabTitles.size() == tabTitles.size()) {
            sameTab = true;
            for (int i = 0; i < tabTitles.size(); i++) {
                if (!newTabTitles.get(i).equals(tabTitles.get(i))) {
                    sameTab = false;
                    break;
                }
            }
        }
        if (sameTab) {
            return;
        }

        // tabTitles is replaced before notifyDataSetChanged so the navigator reads the new count
        // and titles.
        tabTitles = newTabTitles;
        // The offscreen limit equals the tab count, which keeps every tab's fragment alive while
        // the user swipes.
        contentPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter.setFragments(fragments);
        navigatorAdapter.notifyDataSetChanged();
        // The result is handed over in a posted Runnable, after the pager has handled the new
        // fragments; wordResult is read when it runs, so it may still be null if no lookup has
        // finished.
        contentPager.post(new Runnable() {
            @Override
            public void run() {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof ResultFragment) {
                        ((ResultFragment) fragment).setResult(wordResult);
                    }
                }
            }
        });
    }


    /**
     * Builds the word-book entry from wordResult; the meaning uses a flatter format than the
     * header: each part label, then each meaning followed by ';', then a space, with no trimming.
     * For "n." with "apple" and "fruit" the text is "n.apple;fruit; ".
     */
    private Word buildCollectWord() {
        Word word = new Word();
        word.setWord(wordResult.getWord());
        word.setUsPhonetic(wordResult.getUsPhonetic());
        word.setEnPhonetic(wordResult.getEnPhonetic());

        StringBuilder meaningBuilder = new StringBuilder();
        for (DictHandlerResultBean.DictHandlerResultListItemBean meaningItem : wordResult.getMeaningList()) {
            meaningBuilder.append(meaningItem.getPart());
            for (String item : meaningItem.getMeans()) {
                meaningBuilder.append(item).append(";");
            }
            meaningBuilder.append(" ");
        }
        word.setWordMeaning(meaningBuilder.toString());
        return word;
    }


    /**
     * Offers to open the app market page for the package that childDictView tries to launch;
     * cancel only closes the dialog.
     */
    private void showInstallDictDialog() {
        final TipDialog3 dialog = new TipDialog3();
        dialog.setTitle("启动失败");
        dialog.setContent("还没有安装萝卜少儿词典，是否去应用商店下载安装？");
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppMarketUtils.openMarket(mInstance, "com.xiaosheng.childdict");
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

    private void initEvent() {
        childDictView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getPackageInfo throws when the package is not installed, and an empty
                    // launcher query makes next() throw; both reach the catch below, which shows
                    // the install dialog.
                    PackageInfo packageInfo = getPackageManager().getPackageInfo("com.xiaosheng.childdict", 0);
                    Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    resolveIntent.setPackage(packageInfo.packageName);
                    List<ResolveInfo> resolveInfoList = getPackageManager()
                            .queryIntentActivities(resolveIntent, 0);
                    ResolveInfo resolveinfo = resolveInfoList.iterator().next();
                    if (resolveinfo != null) {
                        String pkgName = resolveinfo.activityInfo.packageName;
                        String launcherActivityName = resolveinfo.activityInfo.name;
                        // Starts the launcher activity found above by explicit component; the
                        // click is logged only when no exception was thrown.
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.LAUNCHER");
                        ComponentName cn = new ComponentName(pkgName, launcherActivityName);
                        intent.setComponent(cn);
                        startActivity(intent);
                    }
                    BehaviourLogUtils.sendBehaviourLog(mInstance, "-child-dict-icon-click", BehaviourLogUtils
                            .getValueMap().putValue("keyName", "萝卜少儿词典点击"));
                } catch (Exception exception) {
                    showInstallDictDialog();
                }
            }
        });
        britishSoundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio needs a result for its URL; while no lookup has answered, a toast is shown
                // instead.
                if (wordResult == null) {
                    ToastUtils.show("正在查询单词...");
                    return;
                }
                // A tap while the player is still loading is refused so a second request does not
                // start on top of the first.
                if (AudioPlayerUtil.getPlayer().isLoading()) {
                    ToastUtils.show("正在加载音频");
                    return;
                }
                // Plays the British audio URL; the callbacks are left empty, so playback success
                // or failure is not shown.
                AudioPlayerUtil.playUrl(wordResult.getEnSpeakResourceUrl(), new AudioPlayerUtil.PlaybackCallback() {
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
        });

        americanSoundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordResult == null) {
                    ToastUtils.show("正在查询单词...");
                    return;
                }
                if (AudioPlayerUtil.getPlayer().isLoading()) {
                    ToastUtils.show("正在加载音频");
                    return;
                }
                // Same checks as the British row, but plays the US audio URL.
                AudioPlayerUtil.playUrl(wordResult.getUsSpeakResourceUrl(), new AudioPlayerUtil.PlaybackCallback() {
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
        });

        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the text currently shown, which is the result's word after a lookup and
                // the query word before one.
                ActivityLauncher.openZoomWord(FloatWordDefinitionActivity.this, wordText.getText().toString());
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the displayed headword as plain text.
                ClipData clip = ClipData.newPlainText("Label", wordText.getText().toString());
                clipboard.setPrimaryClip(clip);
                ToastUtils.showCustomizeToast("文本已复制");
            }
        });

        addWordBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three checks before saving: no lookup running, a result present, and that result
                // answering the current query. While the word is changing, resultQuery still names
                // the old word, so this blocks saving the old entry under the new view.
                if (querying || wordResult == null || !queryWord.equals(resultQuery)) {
                    ToastUtils.show("查询单词中...");
                } else {
                    if (!queryFinished) {
                        ToastUtils.show("很抱歉，没有查询到该单词");
                    } else {
                        String word = wordResult.getWord();
                        boolean isEnglish = true;
                        // Accepts only ASCII letters, spaces and apostrophes: "don't" and "ice
                        // cream" pass, while a word with a digit, hyphen or accented letter is
                        // rejected.
                        for (int i = 0; i < word.length(); ++i) {
                            char ch = word.charAt(i);
                            if ((ch < 'a' || ch > 'z') && ch != ' ' && ch != '\'' && (ch < 'A' || ch > 'Z')) {
                                isEnglish = false;
                                break;
                            }
                        }
                        if (!isEnglish) {
                            ToastUtils.show("只能将英文单词或短语收藏到生词本中");
                            return;
                        }

                        // toggleCollect adds or removes the entry; collectHelper then reports the
                        // new state through updateCollectIcon.
                        collectHelper.toggleCollect(buildCollectWord());
                    }
                }
            }
        });
        dictBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openOfflineDictionary(FloatWordDefinitionActivity.this);
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDialog dialog = new SettingsDialog(FloatWordDefinitionActivity.this);
                dialog.setSettingsCallback(new SettingsDialog.SettingsCallback() {
                    @Override
                    public void onSettingsResult(SettingsDialog.AppSession settings, boolean confirm) {
                        // A cancelled dialog changes nothing.
                        if (!confirm) {
                            return;
                        }
                        ToastUtils.show("设置成功");
                        if (settings.isKeepScreenOn()) {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        // Compared against the old settings before settingsConfig is replaced
                        // below; only a change of font type rebuilds the screen. Type 1 gives
                        // scale 1.0, type 2 gives 1.5 and any other type keeps the system scale.
                        if (settingsConfig.getFontSizeType() != settings.getFontSizeType()) {
                            float fontScale = originalFontScale;
                            if (settings.getFontSizeType() == 1) {
                                fontScale = 1.0f;
                            } else if (settings.getFontSizeType() == 2) {
                                fontScale = 1.5f;

                            }
                            Configuration config = getResources().getConfiguration();
                            config.fontScale = fontScale;
                            getResources().updateConfiguration(config,null);
                            closeAndJump();
                        }
                        settingsConfig = settings;
                        // Posts a string event so that subscribers showing online dictionaries can
                        // reload with the new settings.
                        EventBus.getDefault().post("refreshOnlineDict");
                    }
                }).setSettingsClickListener(new SettingsDialog.SettingsClickListener() {
                    @Override
                    public void onClick() {
                        ActivityLauncher.openOfflineDictionary(FloatWordDefinitionActivity.this);
                    }
                }).show();
                BehaviourLogUtils.sendBehaviourLog(mInstance,"-word-detail-setting-click",BehaviourLogUtils.getValueMap().
                        putValue("keyName","单词释义界面-点击设置"));
            }
        });

        errorCorrectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports on queryWord, not the result's word, so it names what the user asked
                // for.
                ActivityLauncher.openError(FloatWordDefinitionActivity.this, queryWord);
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-detail-error-correction-click",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "单词释义界面-点击纠错"));
            }
        });


        worldSoundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any result exists the query word is used, so the button works even while
                // a lookup is running.
                ActivityLauncher.openWorldVoice(mInstance, wordResult == null ? queryWord : wordResult.getWord());
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-detail-world-voice-click",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "单词释义界面-点击世界读音"));
            }
        });

    }

    /**
     * Only looks up views and loads the two collect icons; it also shows the query word at once so
     * the header is not blank before the lookup answers.
     */
    @SuppressLint("WrongViewCast")
    private void initView() {
        appBar = findViewById(R.id.app_bar);
        wordText = findViewById(R.id.word_text);
        meaningText = findViewById(R.id.tv_word_meaning);
        britishSoundLayout = findViewById(R.id.ll_british_sound);
        britishPhoneticText = findViewById(R.id.british_phonetic);
        americanSoundLayout = findViewById(R.id.ll_american_sound);
        worldSoundLayout = findViewById(R.id.ll_world_sound);
        americanPhoneticText = findViewById(R.id.american_phonetic);
        zoomButton = findViewById(R.id.zoom_btn);
        copyButton = findViewById(R.id.copy_btn);
        addWordBookLayout = findViewById(R.id.add_word_book);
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

    /**
     * Records the new system scale so that onPause restores the current value, not the one seen at
     * creation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        originalFontScale = newConfig.fontScale;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The font scale is set before setContentView so the layout is inflated with it. An empty or
     * missing "queryWord" extra finishes the screen before anything else is set up, which leaves
     * startTime at 0 and collectHelper null.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsConfig = SettingsDialog.AppSession.getInstance();
        Configuration config = getResources().getConfiguration();
        originalFontScale = config.fontScale;
        float fontScale = originalFontScale;
        if (settingsConfig.getFontSizeType() == 1) {
            fontScale = 1.0f;
        } else if (settingsConfig.getFontSizeType() == 2) {
            fontScale = 1.5f;

        }
        config.fontScale = fontScale;
        getResources().updateConfiguration(config,null);

        if (settingsConfig.isKeepScreenOn()) {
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
        // The init calls run in a fixed order: views first, since the handlers and helper refer to
        // them, and initTabs before refreshTabs, since refreshTabs uses pagerAdapter and
        // navigatorAdapter.
        startTime = System.currentTimeMillis();
        initView();
        initEvent();
        initCollectHelper();
        initTabs();
        initPageListener();
        refreshTabs();

        // Registration is checked first because register throws if the subscriber is already
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (Tabhome.getInstance() != null) {
            // Clears the TTS state listener held by the Tabhome instance so its callbacks do not
            // fire while this screen is shown.
            Tabhome.getInstance().ttsEngine.setOnStateChangeListener(null);
        }
    }

    /**
     * Undoes what onCreate set up: the EventBus registration, the keep-screen-on flag and the
     * word-book helpers of this screen and of the last popup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (startTime != 0) {
            // Milliseconds are divided by 1000 in integer arithmetic before the float division, so
            // partial seconds are dropped: 150500 ms gives 150 s, then 2.5, logged as
            // "2.50minute".
            float stayTime = (System.currentTimeMillis() - startTime) / 1000 / 60f;
            BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-definition-stay-time",
                    BehaviourLogUtils.getValueMap().putValue("keyName", "用户在单词释义页面停留事件")
                            .putValue("stay_time", String.format("%.2fminute", stayTime)));
        }

        if (collectHelper != null) {
            collectHelper.unregister();
        }
        if (queryPopup != null && queryPopup.getCollectHelper() != null) {
            queryPopup.getCollectHelper().unregister();
        }
    }


    /**
     * Called on the main thread by EventBus with a tapped word and its bounds; opens a popup at
     * those bounds unless the screen is paused. Each event replaces queryPopup, so only the newest
     * popup's helper is refreshed and unregistered later.
     */
    public void onEventMainThread(final TextBounds text) {
        if (paused) {
            return;
        }

        queryPopup = new QueryWordPopup(mInstance, text.bounds, text.text);

        queryPopup.setViewMoreListener(new QueryWordPopup.ViewMoreListener() {
            @Override
            public void onClick() {
                queryPopup.dismissPopup();
                // Viewing more replaces the main word, so later callbacks for the previous word
                // are ignored.
                queryWord = text.text;
                startQuery(queryWord);
            }
        });
        queryPopup.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Posts a string event when the popup closes.
                EventBus.getDefault().post("showQueryWordDialogDismiss");
            }
        });
        queryPopup.show();

        BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-detail-click-search-word", BehaviourLogUtils.getValueMap().
                putValue("keyName", "单词释义界面-点击查词").putValue("word", text.text));
    }

    /**
     * Reuses this screen for a new word: an empty extra finishes it, otherwise a fresh lookup
     * starts.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        queryWord = intent.getStringExtra("queryWord");
        if (TextUtils.isEmpty(queryWord)) {
            finish();
            return;
        }
        startQuery(queryWord);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;

        Configuration config = getResources().getConfiguration();
        // Puts the system font scale back while the screen is not in front.
        config.fontScale = originalFontScale;
        getResources().updateConfiguration(config,null);

        if (Tabhome.getInstance() != null) {
            // Stops any TTS speech when leaving the screen.
            Tabhome.getInstance().ttsEngine.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The first lookup waits until the screen is visible; later resumes keep the shown result
        // and only refresh the word-book state.
        if (firstResume) {
            startQuery(queryWord);
            firstResume = false;
        }
        collectHelper.refreshWordBook();

        if (queryPopup != null && queryPopup.getCollectHelper() != null) {
            queryPopup.getCollectHelper().refreshWordBook();
        }
    }

    /**
     * Applies the font scale again before super.onStart, because onPause restored the system
     * value.
     */
    @Override
    protected void onStart() {
        float fontScale = originalFontScale;
        if (settingsConfig.getFontSizeType() == 1) {
            fontScale = 1.0f;
        } else if (settingsConfig.getFontSizeType() == 2) {
            fontScale = 1.5f;

        }
        Configuration config = getResources().getConfiguration();
        config.fontScale = fontScale;
        getResources().updateConfiguration(config,null);
        super.onStart();
    }

    /**
     * Only "dictPositionChange" rebuilds the tabs; other string events such as "refreshOnlineDict"
     * are ignored here.
     */
    public void onEventMainThread(String msg) {
        if ("dictPositionChange".equals(msg)) {
            refreshTabs();
        }
    }
}
