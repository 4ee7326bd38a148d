/*
 * Shows a floating dictionary card for text passed in by intent, in one of two layouts: word
 * lookup with phonetics, a collect button and a tabbed pager of dictionary pages, or sentence
 * translation with a copy button. onCreate reads the mode and text, then either builds the tabs
 * and word book controller and calls queryWord, or calls translateSentence. EventBus string
 * messages later replace queryWord and rerun the matching lookup. Lookups answer asynchronously,
 * so each callback compares its own text with the current queryWord and drops answers for older
 * text. The fields result, resultQuery, loading and wordFound together tell the collect button
 * whether the shown result belongs to the current query, and notifyDetailFragments passes result
 * on to the pager pages.
 */
package com.pelterio.radishdict;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelterio.radishdict.text.TextBounds;
import com.pelterio.radishdict.dict.cache.DictCache;
import com.pelterio.radishdict.data.DictHandlerResultBean;
import com.pelterio.radishdict.data.DictQueryWordBean;
import com.pelterio.radishdict.data.TakeWordSetting;
import com.pelterio.radishdict.data.Word;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ClickUtils;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.ColorFlipPagerTitleView;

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

public class PopWindowDictActivity extends ETActivity {
    /**
     * Set true in onResume and false in onPause; being static, it can be read without a reference
     * to the activity.
     */
    public static boolean isForeground;

    /**
     * Read from the "mode" intent extra. onCreate gives the sentence layout to any value other
     * than MODE_WORD, but onEventMainThread(String) only reacts for exactly MODE_WORD or
     * MODE_SENTENCE.
     */
    public static final int MODE_WORD = 0;
    public static final int MODE_SENTENCE = 1;

    private View sentenceDetailsView, wordDetailsView, dictListView, dividerView, addWordBookButton, copyBtn,
            britishSoundLayout, americanSoundLayout, dragView;
    private CardView container;
    private DragLayout dragLayout;
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private TextView englishText, chineseText, wordText, collectText, britishPhoneticText, americanPhoneticText;
    private ConstraintLayout webDefinitionsContent;
    private ImageView collectIcon, webDefinitionsSwitch;
    private QueryWordPopup queryPopup;

    private CollectWordUtil wordBookController;

    private CommonNavigatorAdapter indicatorAdapter;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * Set true when queryWord starts a lookup and cleared only by a callback whose word still
     * equals queryWord. While it is true, chooseWordBookAndAdd refuses to collect.
     */
    private boolean loading;
    /**
     * True once the network or the local store gave a result for the current word, and false when
     * neither did. It chooses between collecting and the not-found toast.
     */
    private boolean wordFound;
    /**
     * The current word or sentence. Event messages replace it, and every asynchronous callback
     * compares its own text against it before touching the views.
     */
    private String queryWord;
    private final String tag = "PopWindowDicActivity";
    /**
     * Runs parallel to the pager's fragment list, so index i names page i. Both the indicator
     * titles and the page-change log read it by that index.
     */
    private List<String> dictNames = new ArrayList<>();
    private Drawable collectDrawable, collectedDrawable;
    /**
     * Stays null until the first lookup for the card answers; the sound and collect handlers test
     * for null to show a still-querying toast.
     */
    private DictHandlerResultBean result;
    // The query that result answers; the result's own word may differ from it.
    private String resultQuery;
    private int mode = MODE_WORD;
    /**
     * Starts true. Each click on the switch flips it, and a click made while it is true runs
     * expandPanel.
     */
    private boolean expanded = true;
    /**
     * isTryOnline() decides whether sentences are sent for online translation or answered with a
     * fixed no-definition text.
     */
    private TakeWordSetting takeWordSetting = TakeWordSetting.newInstance();

    /**
     * Finishes at once when neither extra carries text. EXTRA_PROCESS_TEXT is read first, so text
     * from the system text-selection menu takes priority over "EXTRA_QUERY".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LAYOUT_FULLSCREEN with a transparent status bar lets the card's window draw under the
        // status bar, and LAYOUT_STABLE keeps the reported insets steady while bars change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//设置状态栏透明
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_pop_window_dict);

        //设置查询模式
        mode = getIntent().getIntExtra("mode", MODE_WORD);
        //获取查询的词 /句子
        queryWord = getIntent().getStringExtra(Intent.EXTRA_PROCESS_TEXT);
        if (TextUtils.isEmpty(queryWord)) {
            queryWord = getIntent().getStringExtra("EXTRA_QUERY");
        }
        // Returning right after finish() matters: every later step writes queryWord into views or
        // starts a lookup with it.
        if (TextUtils.isEmpty(queryWord)) {
            finish();
            return;
        }

        initView();
        initListener();

        //本地字典未加载且有存储权限时加载本地字典
        if (!DictCache.loaded && PermissionUtils.isStoragePermissioned(this)) {
            DictCache.load();
        }

        // The order matters: initDictTabs creates pagerAdapter and initWordBookController creates
        // wordBookController, and the queryWord callbacks use both through notifyDetailFragments
        // and setBookKey.
        if (mode == MODE_WORD) {
            sentenceDetailsView.setVisibility(View.GONE);
            dragView.setVisibility(View.GONE);
            initDictTabs();//页面
            initWordBookController();
            wordText.setText(queryWord);
            queryWord(queryWord);//查询单词
        } else {
            // In sentence mode pagerAdapter and wordBookController are never created, which is why
            // onResume and onDestroy test wordBookController for null.
            wordDetailsView.setVisibility(View.GONE);
            dictListView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            englishText.setText(queryWord);
            //打开在线翻译
            if (takeWordSetting.isTryOnline()) {
                translateSentence(queryWord);//查询句子
            } else {
                //关闭在线翻译
                chineseText.setText("暂无释义");
            }
        }
        // EventBus delivers posted Strings and TextBounds to the two onEventMainThread overloads
        // on the main thread. The isRegistered check keeps the card from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Clears the state-change listener of the shared TTS engine when a Tabhome instance
        // exists.
        if (Tabhome.getInstance() != null) {
            Tabhome.getInstance().ttsEngine.setOnStateChangeListener(null);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Re-reads word book state on each return to the foreground so the collect icon matches
        // it; the popup's helper is refreshed the same way.
        if (wordBookController != null) {
            wordBookController.refreshWordBook();
        }
        if (null != queryPopup && queryPopup.getCollectHelper() != null) {
            queryPopup.getCollectHelper().refreshWordBook();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    /**
     * Unregistering is guarded because an early finish() in onCreate returns before registration.
     * queryPopup exists only after a TextBounds event, and wordBookController only in word mode.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (wordBookController != null) {
            wordBookController.unregister();
        }
        if (null != queryPopup && queryPopup.getCollectHelper() != null) {
            queryPopup.getCollectHelper().unregister();
        }
    }

    private void initListener() {
        dragLayout.setFinishListener(new DragLayout.FinishListener() {
            @Override
            public void onFinish() {
                finish();
            }
        });

        britishSoundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means no lookup for this card has answered yet, so there is no
                // audio URL to play.
                if (result == null) {
                    ToastUtils.show("正在查询单词...");
                    return;
                } else {
                    // A tap while the shared player is still loading is turned away instead of
                    // starting another URL; the playback callbacks here do nothing.
                    if (AudioPlayerUtil.getPlayer().isLoading()) {
                        ToastUtils.show("正在加载音频");
                        return;
                    }
                    AudioPlayerUtil.playUrl(result.getEnSpeakResourceUrl(), new AudioPlayerUtil.PlaybackCallback() {
                        @Override
                        public void fail(String msg) {
                        }

                        @Override
                        public void playover() {
                        }

                        @Override
                        public void success() {
                        }
                    });
                }
            }
        });
        americanSoundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (result == null) {
                    ToastUtils.show("正在查询单词...");
                    return;
                } else {
                    if (AudioPlayerUtil.getPlayer().isLoading()) {
                        ToastUtils.show("正在加载音频");
                        return;
                    }
                    AudioPlayerUtil.playUrl(result.getUsSpeakResourceUrl(), new AudioPlayerUtil.PlaybackCallback() {
                        @Override
                        public void fail(String msg) {
                        }

                        @Override
                        public void playover() {
                        }

                        @Override
                        public void success() {
                        }
                    });
                }
            }
        });
        addWordBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (result == null) {
                    ToastUtils.show("查询单词中...");
                    return;
                }
                // wordBookController is the CollectWordUtil subclass built in
                // initWordBookController, whose chooseWordBookAndAdd override checks loading,
                // resultQuery, wordFound and the word's characters. buildWordFromResult needs
                // result's meaning list to be non-null.
                wordBookController.toggleCollect(buildWordFromResult());
            }
        });

        webDefinitionsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 300 ms guard covers the 250 ms animation. Each animation reads
                // container.getBottom() when it starts, so a click mid-run would start from a
                // partway value.
                if (ClickUtils.isFastDoubleClick(300)) {
                    return;
                }
                if (expanded) {
                    expanded = false;
                    expandPanel();
                } else {
                    expanded = true;
                    collapsePanel();
                }
            }
        });
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the sentence and its translation as one plain-text clip, separated by a
                // blank line, then logs the tap.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label",
                        englishText.getText().toString() + "\n\n" + chineseText.getText().toString());
                cmb.setPrimaryClip(mClipData);
                ToastUtils.showCustomizeToast("文本已复制");
                //按钮行为日志
                BehaviourLogUtils.sendBehaviourLog(PopWindowDictActivity.this, "-take-word-click-copy-btn", BehaviourLogUtils.getValueMap().
                        putValue("keyName", "跨屏取词-点击复制句子翻译按钮"));
            }
        });
    }

    /**
     * Turns the switch arrow back from 180 to 0 degrees and moves the card's bottom edge down by
     * webDefinitionsContent's height, undoing expandPanel. When the run ends it calls performClick
     * on webDefinitionsContent, which runs whatever click listener that view has.
     */
    private void collapsePanel() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(webDefinitionsSwitch, "rotation", 180f, 0f);
        ObjectAnimator animator2 = ObjectAnimator.ofInt(container, "bottom", container.getBottom(), container.getBottom() + webDefinitionsContent.getHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(250);
        animatorSet.playTogether(animator, animator2);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                webDefinitionsContent.performClick();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animatorSet.start();
    }

    /**
     * Turns the arrow from 0 to 180 degrees and raises the card's bottom edge by
     * webDefinitionsContent's height over 250 ms. For example, a bottom of 1200 px and a content
     * height of 300 px animate to 900, and collapsePanel later moves it back to 1200.
     */
    private void expandPanel() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(webDefinitionsSwitch, "rotation", 0f, 180f);
        ObjectAnimator animator2 = ObjectAnimator.ofInt(container, "bottom", container.getBottom(), container.getBottom() - webDefinitionsContent.getHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(250);
        animatorSet.playTogether(animator, animator2);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {}

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        animatorSet.start();
    }

    /**
     * Binds every view field. It must run before initListener and the mode-specific setup in
     * onCreate, which all use these fields.
     */
    private void initView() {
        container = (CardView) findViewById(R.id.container);
        dragLayout = (DragLayout) findViewById(R.id.DragLayout);
        britishSoundLayout = (LinearLayout) findViewById(R.id.ll_british_sound);
        britishPhoneticText = (TextView) findViewById(R.id.british_phonetic);
        americanSoundLayout = (LinearLayout) findViewById(R.id.ll_american_sound);
        americanPhoneticText = (TextView) findViewById(R.id.american_phonetic);
        wordText = (TextView) findViewById(R.id.word_text);
        addWordBookButton = (LinearLayout) findViewById(R.id.add_word_book);
        collectIcon = (ImageView) findViewById(R.id.iv_is_collect);
        collectText = (TextView) findViewById(R.id.tv_is_collect);
        sentenceDetailsView = findViewById(R.id.cl_sentence_details);
        copyBtn = findViewById(R.id.copy_btn);
        englishText = (TextView) findViewById(R.id.english);
        chineseText = (TextView) findViewById(R.id.chinese);
        webDefinitionsSwitch = (ImageView) findViewById(R.id.iv_web_definitions_switch);
        webDefinitionsContent = (ConstraintLayout) findViewById(R.id.web_definitions_content);
        dragView = findViewById(R.id.dragView);
        wordDetailsView = findViewById(R.id.cl_word_details);
        dictListView = findViewById(R.id.ll_dict_list);
        dividerView = findViewById(R.id.view_dividing_1dp);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_dict_name);
        viewPager = (ViewPager) findViewById(R.id.word_dict_content);
        collectDrawable = getResources().getDrawable(R.drawable.app_word_collect);
        collectedDrawable = getResources().getDrawable(R.drawable.app_word_collected);
    }

    /**
     * Walks the selected dictionary order. Names listed as online modules map by base name to a
     * fixed page type, and names of online modules outside these five cases add no page. Any other
     * name takes the next loaded local dictionary in load order, not by name, and its title comes
     * from DictCache. Example: with order [L1, 常用例句, L2] and two loaded dictionaries, the pages
     * are local dictionary 0, example sentences, then local dictionary 1. Local entries beyond the
     * loaded count are skipped.
     */
    private void initDictTabs() {
        //字典名称列表
        dictNames.clear();

        //Fragment 列表
        List<Fragment> fragments = new ArrayList<>();
        List<String> dictOrder = DictStringUtils.getSelectedOrdered();//已选字典的顺序列表
        List<String> array = DictStringUtils.readPrefList(DictStringUtils.ONLINE_KEY);//在线模块名称列表
        int dictIndex = 0;//本地字典列表的index
        for (String s : dictOrder) {
            if (array.contains(s)) {
                String dictName = DictStringUtils.getDictBaseName(s);
                switch (dictName) {//在线模块
                    case "常用例句":
                        fragments.add(CommonExampleFragment.newInstance());
                        dictNames.add(s);
                        break;
                    case "近反义词":
                        fragments.add(SynonymAntonymFragment.newInstance());
                        dictNames.add(s);
                        break;
                    case "词组搭配":
                        fragments.add(PhraseFragment.newInstance());
                        dictNames.add(s);
                        break;
                    case "英英释义":
                        fragments.add(EeExplainFragment.newInstance());
                        dictNames.add(s);
                        break;
                    case "在线词典":
                        fragments.add(OnlineDictFragment.newInstance(queryWord));
                        dictNames.add(s);
                        break;
                }
            } else if (dictIndex < DictCache.getLoadedDicts().size()) {
                dictNames.add(DictCache.getLoadedDicts().get(dictIndex).getName());
                fragments.add(WordWebFragment.newInstance(queryWord, dictIndex));
                dictIndex++;
            }
        }
        //如果fragment列表为空，添加 词组搭配 和 在线词典
        if (fragments.isEmpty()) {
            fragments.add(PhraseFragment.newInstance());
            dictNames.add("词组搭配");
            fragments.add(OnlineDictFragment.newInstance(queryWord));
            dictNames.add("在线词典");
        }

        //添加到viewPager
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the page count keeps every page alive, so swiping away from a page
        // does not destroy and recreate it.
        viewPager.setOffscreenPageLimit(fragments.size());

        final CommonNavigator commonNavigator = new CommonNavigator(this);

        //设置indicator的相关属性，包括样式下滑线的颜色等
        commonNavigator.setAdapter(indicatorAdapter =
                new CommonNavigatorAdapter() {
                    @Override
                    public int getCount() {
                        if (!AndroidUtils.isNetworkConnected(PopWindowDictActivity.this)) {
                            return 1;//断开网络，返回一个
                        }
                        return dictNames.size();
                    }

                    @Override
                    public IPagerIndicator getIndicator(Context context) {
                        LinePagerIndicator indicator = new LinePagerIndicator(context);
                        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                        indicator.setLineHeight(UIUtil.dip2px(context, 2.0));
                        indicator.setLineWidth(UIUtil.dip2px(context, 18.0));
                        indicator.setRoundRadius(UIUtil.dip2px(context, 2.0));
                        indicator.setStartInterpolator(new AccelerateInterpolator());
                        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                        indicator.setColors(getResources().getColor(R.color.main_color));
                        indicator.setYOffset(DensityUtil.dip2px(PopWindowDictActivity.this, 0f));
                        return indicator;
                    }

                    @Override
                    public IPagerTitleView getTitleView(Context context, final int index) {
                        ColorFlipPagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(PopWindowDictActivity.this);
                        // The title shows the base name of the dictNames entry at this index,
                        // capped at 200 dp wide; a tap jumps the pager to that page unless it
                        // follows another tap too quickly.
                        simplePagerTitleView.setText(DictStringUtils.getDictBaseName(dictNames.get(index)));
                        simplePagerTitleView.setTextSize(14);
                        simplePagerTitleView.setMaxWidth(DensityUtils.dp2px(200f));
                        simplePagerTitleView.setNormalColor(0xFF999693);
                        simplePagerTitleView.setSelectedColor(0xFF1F1D1C);
                        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickUtils.isFastDoubleClick()) {
                                    return;
                                }
                                viewPager.setCurrentItem(index);
                            }
                        });
                        return simplePagerTitleView;
                    }

                    @Override
                    public float getTitleWeight(Context context, int index) {
                        return 1.0F;
                    }
                });
        //设置indicator导航
        magicIndicator.setNavigator(commonNavigator);
        initPageListener();
    }

    /**
     * Forwards the pager's scroll events to the indicator so the tab line follows swipes. It also
     * logs each page selection with the page index and its dictNames entry.
     */
    private void initPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
                BehaviourLogUtils.sendBehaviourLog(PopWindowDictActivity.this, "-word-detail-tab-slected", BehaviourLogUtils.getValueMap().
                        putValue("keyName", "查看弹出窗口的本地字典释义的名称").
                        putValue("index", position + "").
                        putValue("title", dictNames.get(position))
                );
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Passes the current result to every page that implements ResultFragment; other pages are left
     * alone. Only word mode creates pagerAdapter, so only word mode may call this.
     */
    private void notifyDetailFragments() {
        List<Fragment> fragments = pagerAdapter.getFragments();
        for (Fragment f : fragments) {
            if (f instanceof ResultFragment) {
                ((ResultFragment) f).setResult(result);
            }
        }
    }

    /**
     * Joins every part of speech with its meanings, each followed by ';', and ends each part with
     * a space. Example: n. [apple, fruit] and v. [eat] give "n.apple;fruit; v.eat; ". result and
     * its meaning list must not be null.
     */
    private Word buildWordFromResult() {
        Word word = new Word();
        word.setWord(result.getWord());
        word.setUsPhonetic(result.getUsPhonetic());
        word.setEnPhonetic(result.getEnPhonetic());
        StringBuilder sb = new StringBuilder();
        for (DictHandlerResultBean.DictHandlerResultListItemBean item : result.getMeaningList()) {
            sb.append(item.getPart());
            for (String mean : item.getMeans()) {
                sb.append(mean).append(";");
            }
            sb.append(" ");
        }
        word.setWordMeaning(sb.toString());
        return word;
    }

    /**
     * Asks for an English to Simplified Chinese translation. On success it shows the text, stores
     * the query and translation through DictQueryDbMan, and casts info to String. On failure it
     * shows the untranslated sentence in the translation field.
     */
    private void translateSentence(final String sentence) {
        DictDataMan.getInstance().getTranslationResult(sentence, "英语", "简体中文", new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object status, Object info) {
                // Drops answers for a sentence that a later event message has already replaced.
                if (!sentence.equals(queryWord)) return;
                String meaning = (String) info;
                englishText.setText(sentence);
                chineseText.setText(meaning);

                DictQueryWordBean bean = new DictQueryWordBean();
                bean.setQuery(sentence);
                List<String> meaningList = new ArrayList<>();
                meaningList.add(meaning);
                bean.setTranslation(meaningList);
                //保存到本地仓库
                DictQueryDbMan.getInstance().saveQueryResult(bean);
            }

            @Override
            public void onFail(Object status, String msg) {
                if (!sentence.equals(queryWord)) return;
                chineseText.setText(sentence);
            }
        });
    }

    /**
     * Marks loading and looks up the word. A network answer is used directly; on failure the local
     * store is tried, and if it also has nothing, a placeholder result is shown. Every branch
     * checks that the word still equals queryWord before changing shared state.
     */
    private void queryWord(final String word) {
        loading = true;
        //从网络或本地查询单词，先从网络查，若失败再从本地查。
        DictDataMan.getInstance().lookupDict(word, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object status, Object info) {
                // A callback can arrive after the card starts finishing, so it returns before
                // touching views.
                if (isFinishing()) return;
                if (info instanceof DictHandlerResultBean) {
                    DictHandlerResultBean result = (DictHandlerResultBean) info;
                    // Storing resultQuery with result lets chooseWordBookAndAdd tell whether the
                    // shown result answers the current query.
                    if (queryWord.equals(word)) {
                        PopWindowDictActivity.this.result = result;//检查了query和result一致才设置result
                        resultQuery = word;
                        showWordResult();
                    }
                }
                if (word.equals(queryWord)) {
                    loading = false;
                    wordFound = true;
                }
            }

            @Override
            public void onFail(Object status, String msg) {

                if (isFinishing()) return;
                if (!word.equals(queryWord)) return;

                DictHandlerResultBean result = DictQueryDbMan.getInstance().getDictResult(word);

                // With nothing found anywhere, a placeholder result holding the word and no
                // meanings replaces null. The sound and collect handlers then stop showing the
                // querying toast, and wordFound=false makes a collect attempt show the not-found
                // toast.
                if (result == null) {
                    wordText.setText(word);
                    americanSoundLayout.setVisibility(View.GONE);
                    britishSoundLayout.setVisibility(View.GONE);
                    PopWindowDictActivity.this.result = new DictHandlerResultBean();
                    PopWindowDictActivity.this.result.setWord(queryWord);
                    resultQuery = queryWord;
                    // The collect button builds its word from the meanings before that check.
                    PopWindowDictActivity.this.result.setMeaningList(new ArrayList<>());
                    notifyDetailFragments();

                    wordFound = false;
                    // Points the word book at the queried word so the collect icon reflects that
                    // word even without a result.
                    wordBookController.setBookKey(word);
                } else {
                    PopWindowDictActivity.this.result = result;
                    resultQuery = word;
                    showWordResult();
                    wordFound = true;
                }
                loading = false;
            }
        });
    }

    /**
     * setBookKey uses the result's own word, which can differ from the query, so the collect state
     * follows the word shown in the header. Each phonetic row is hidden when empty; otherwise it
     * shows the phonetic in brackets, e.g. "ˈæpəl" becomes 美[ˈæpəl].
     */
    private void showWordResult() {
        //更新收藏状态
        wordBookController.setBookKey(result.getWord());
        wordText.setText(result.getWord());//单词头
        if (result != null) {
            if (TextUtils.isEmpty(result.getUsPhonetic())) {
                americanSoundLayout.setVisibility(View.GONE);
            } else {
                americanSoundLayout.setVisibility(View.VISIBLE);
                americanPhoneticText.setText("美[" + result.getUsPhonetic() + "]");
            }
            if (TextUtils.isEmpty(result.getEnPhonetic())) {
                britishSoundLayout.setVisibility(View.GONE);
            } else {
                britishSoundLayout.setVisibility(View.VISIBLE);
                britishPhoneticText.setText("英[" + result.getEnPhonetic() + "]");
            }
        }
        notifyDetailFragments();//更新本地字典列表的词典结果，同时页面元素更新。
    }

    /**
     * Messages carry a prefix and the new text after the first colon, e.g.
     * "PopWindowDictActivityQueryWord:apple" gives "apple", and colons later in a sentence are
     * kept. Text equal to the current query is ignored. In word mode the header keeps the old word
     * until the new lookup answers.
     */
    public void onEventMainThread(String msg) {
        if (mode == MODE_WORD && msg.startsWith("PopWindowDictActivityQueryWord:")) {
            String newWord = msg.substring(msg.indexOf(":") + 1);
            if (!newWord.equals(queryWord)) {
                queryWord = newWord;
                queryWord(queryWord);
            }
        } else if (mode == MODE_SENTENCE && msg.startsWith("PopWindowDictActivityQuerySentence:")) {
            String newSentence = msg.substring(msg.indexOf(":") + 1);
            if (!newSentence.equals(queryWord)) {
                queryWord = newSentence;
                englishText.setText(queryWord);
                if (takeWordSetting.isTryOnline()) {
                    translateSentence(queryWord);//查询句子
                } else {
                    //关闭在线翻译
                    chineseText.setText("暂无释义");
                }
            }
        }
    }

    /**
     * Each event builds a new popup for the tapped text at its bounds and replaces queryPopup, so
     * onResume and onDestroy only reach the latest popup's helper. "View more" finishes this card
     * and opens the full definition of the tapped text. The log records the card's own queryWord,
     * not the tapped text.
     */
    public void onEventMainThread(final TextBounds textBounds) {
        queryPopup = new QueryWordPopup(mInstance, textBounds.bounds, textBounds.text);
        queryPopup.setViewMoreListener(new QueryWordPopup.ViewMoreListener() {
            @Override
            public void onClick() {
                finish();
                //打开单词详情
                ActivityLauncher.openWordDefinition(textBounds.text, mInstance);
            }
        });
        queryPopup.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The posted string has no prefix that this activity's String handler matches, so
                // the activity itself ignores it.
                EventBus.getDefault().post("showQueryWordDialogDismiss");
            }
        });
        queryPopup.show();
        //按钮行为日志
        BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-detail-click-search-word", BehaviourLogUtils.getValueMap().
                putValue("keyName", "单词释义界面-点击查词").
                putValue("word", queryWord));
    }

    /**
     * Builds the collect helper for the first query. updateCollectIcon switches the icon, label
     * and colour between the added and not-added states.
     */
    private void initWordBookController() {
        wordBookController = new CollectWordUtil(this, queryWord) {
            @Override
            public void updateCollectIcon(boolean isCollected) {
                if (isCollected) {
                    collectIcon.setImageDrawable(collectedDrawable);
                    collectText.setText("已添加");
                    collectText.setTextColor(0xFFFF7700);
                } else {
                    collectIcon.setImageDrawable(collectDrawable);
                    collectText.setText("加入生词本");
                    collectText.setTextColor(0xFF999693);
                }
            }

            @Override
            protected void chooseWordBookAndAdd(final Word word) {
                // Collecting needs the lookup to be finished and the shown result to answer the
                // current query. Otherwise it shows the querying toast.
                if (!loading && queryWord.equals(resultQuery)) {
                    if (wordFound) {
                        //只允许英文字母、空格和撇号组成的单词或短语收藏
                        String resultWord = result.getWord();
                        boolean b = true;
                        // Only ASCII letters, spaces and apostrophes pass. Example: "don't" and
                        // "ice cream" pass, while "café", "well-known" or "mp3" fail and show the
                        // English-only toast. The check reads result.getWord(), which
                        // buildWordFromResult also used to fill word.
                        for (int i = 0; i < resultWord.length(); i++) {
                            char c = resultWord.charAt(i);
                            if (!(c >= 'a' && c <= 'z') && c != ' ' && c != '\'' && !(c >= 'A' && c <= 'Z')) {
                                b = false;
                                break;
                            }
                        }
                        if (b) {
                            super.chooseWordBookAndAdd(word);
                        } else {
                            ToastUtils.show("只能将英文单词或短语收藏到生词本中");
                        }
                    } else {
                        ToastUtils.show("很抱歉，没有查询到该单词");
                    }
                } else {
                    ToastUtils.show("查询单词中...");
                }
            }
        };
    }
}
