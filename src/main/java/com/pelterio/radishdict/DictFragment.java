/*
 * Drives the dictionary tab, which shows a daily-sentence card, a paged article list and the entry
 * tiles for camera, voice and offline-dictionary use. On first resume, the daily sentence is drawn
 * from cache and then from the network. The article list is filled from cached menus and then from
 * page requests, where pageIndex, loading and the articles list shared with the adapter carry
 * state between calls. The offline-dictionary path checks loaded dictionaries, then either opens
 * one, resumes a running download or offers a new one. A static timer polls download progress into
 * a dialog until the file appears or the download fails.
 */
package com.pelterio.radishdict;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.hubert.guide.model.HighLight;
import com.pelterio.radishdict.dict.cache.DictCache;
import com.pelterio.radishdict.data.Dict;
import com.pelterio.radishdict.download.DownloadManager;
import com.pelterio.radishdict.download.DownloadStarter;
import com.pelterio.radishdict.service.DictDownloadIntentService;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.Consts;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.GuidePageUtil;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.base.view.SwipeRecyclerView;
import com.tormevex.ebase.basic.TataDataMan;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.data.TataActicleMenu;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Views are looked up in initView before listeners are bound, so any new view field must be
 * assigned there first.
 */
public class DictFragment extends Fragment {

    public static final String FRAGMENT_TAG = "DictFragment";

    /**
     * Indexed by Calendar.MONTH, which is zero-based, so January (0) maps to the first entry and
     * December (11) to the twelfth.
     */
    private String[] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
    /**
     * Seven backgrounds are picked by day of month modulo seven. Day 15 gives 15 % 7 = 1, the
     * second drawable, while days 7, 14, 21 and 28 give index 0.
     */
    private Integer[] DAY_BG_RES = {R.drawable.daily_sentence_bg1, R.drawable.daily_sentence_bg2,
            R.drawable.daily_sentence_bg3, R.drawable.daily_sentence_bg4, R.drawable.daily_sentence_bg5,
            R.drawable.daily_sentence_bg6, R.drawable.daily_sentence_bg7};

    /**
     * Makes onResume run the initial loads only once per fragment instance instead of each time
     * the tab becomes visible again.
     */
    private boolean firstResume = true;
    /**
     * Holds the mode last passed to openOfflineDict: 0 from the top translation box, 1 from the
     * voice tile.
     */
    private int pendingMode;
    private LinearLayout translationLayout;
    private TextView translationContent;
    private ImageView titleBarBg;
    private View otherTranslation;
    private View takePicturesTranslation;
    private View voiceTranslation;
    private TextView oneSentencePerDay;
    private ImageView moreDailyButton;
    private ConstraintLayout dailySentenceLayout;
    private TextView followUpText;
    private TextView dateText;
    private TextView monthText;
    private TextView sentenceContent;
    private RelativeLayout dailySentenceRoot;
    private ImageView dayBg;
    /**
     * A repeating task that copies the day background into the title bar. It is null whenever no
     * copy is pending.
     */
    private Timer bgTimer;
    private TextView title1Text;
    private TextView descText;
    private ImageView image1;
    private View noListButton;
    private SwipeRecyclerView recyclerView;
    private HomeArticleAdapter adapter;
    private TataActicle currentArticle;
    /**
     * Page number for the next list request. loadFirstPage resets it to 0, and each non-empty page
     * response increments it.
     */
    private Integer pageIndex = 0;
    private Integer pageSize = 10;
    /**
     * The adapter gets this same list instance, so appendArticles changes the list in place and
     * then notifies the adapter instead of handing over a new list.
     */
    private List<TataActicle> articles = new ArrayList<>();
    /**
     * When true, the load-more callback only stops the footer spinner and sends no request.
     */
    private boolean loadMoreDisabled = false;
    /**
     * Keeps loadNextPage from starting a second request while one is pending. Both response
     * callbacks clear it.
     */
    private boolean loading;
    private FragmentActivity activity;
    /**
     * Static, so it is shared by every instance of this fragment. Starting a new progress tracker
     * cancels whatever poller was running before.
     */
    private static Timer downloadTimer;
    private SwDialog progressDialog;
    private TextView subtitleText;

    /**
     * Attaches an empty argument bundle, so every instance starts with no arguments.
     */
    public static DictFragment newInstance() {
        DictFragment fragment = new DictFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the host activity for the network callbacks and dialogs, which read this field
        // instead of calling getActivity each time.
        activity = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, since the fragment manager
        // adds it later.
        View view = inflater.inflate(R.layout.fragment_dict, container, false);
        // Must run before bindClickListeners and showGuides, because both use the view fields
        // assigned here.
        initView(view);
        bindClickListeners();
        showGuides();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached daily data is shown first so the card is filled right away, and the network
        // result then overwrites it when it arrives.
        if (firstResume) {
            loadOldData();
            loadDailyFromNetwork();
            loadFirstPage();
            firstResume = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the background-copy timer so that no more main-thread tasks touch the views of the
        // view hierarchy being torn down.
        cancelBgTimer();
        super.onDestroyView();
    }

    private void showGuides() {
        // Sets up two guide overlays, one over the other-translation area with no highlight shape
        // and one over the daily card with a rounded rectangle, both with 16 in the int array. The
        // string key is passed to the utility, and the remove callback does nothing.
        GuidePageUtil.showGuideList(new View[]{otherTranslation, dailySentenceLayout}, new int[]{R.layout.fl_other_translation_guide, R.layout.fl_daily_sentence_guide}, new HighLight.Shape[]{null, HighLight.Shape.ROUND_RECTANGLE}, new int[]{16, 16}, 0, "showDictFragmentGuide", activity, new GuidePageUtil.OnRemoveListener() {
            @Override
            public void onRemove() {
            }
        });
    }

    private void initView(View view) {
        translationLayout = view.findViewById(R.id.ll_translation);
        translationContent = view.findViewById(R.id.translation_content);
        otherTranslation = view.findViewById(R.id.other_translation);
        takePicturesTranslation = view.findViewById(R.id.take_pictures_translation);
        voiceTranslation = view.findViewById(R.id.voice_translation);
        oneSentencePerDay = view.findViewById(R.id.one_sentence_per_day);
        moreDailyButton = view.findViewById(R.id.ig_more);
        dailySentenceLayout = view.findViewById(R.id.rl_one_sentence);
        followUpText = view.findViewById(R.id.tv_follow_up);
        dateText = view.findViewById(R.id.tv_date);
        monthText = view.findViewById(R.id.tv_month);
        sentenceContent = view.findViewById(R.id.tv_sentence_content);
        dayBg = view.findViewById(R.id.ig_day_bg);
        dailySentenceRoot = view.findViewById(R.id.rlDailySentence);
        titleBarBg = view.findViewById(R.id.title_bar_bg);
        descText = view.findViewById(R.id.desc);
        title1Text = view.findViewById(R.id.title1);
        image1 = view.findViewById(R.id.image1);
        noListButton = view.findViewById(R.id.noListViewBtn);
        recyclerView = view.findViewById(R.id.swipeRecyclerview);

        // The camera label and icon are used unless the hide flag is on and the channel is in the
        // hidden list. The click handler checks the same condition, so the label always matches
        // the screen that opens.
        if (!Consts.HIDE_CAMERA_TRANSLATE || !Consts.HIDE_CHANNEL.contains(UserConfig.CHANNEL)) {
            title1Text.setText(getString(R.string.camera_translate));
            image1.setImageResource(R.drawable.dict_photo_trans_icon);
        }

        // The follow-read button is hidden here and is never made visible again in this class, so
        // its click handler cannot be reached from the UI.
        followUpText.setVisibility(View.GONE);

        SwipeRefreshLayout swipeRefreshLayout = recyclerView.getSwipeRefreshLayout();
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);
        // Pull-to-refresh is turned off, so new list data comes only from load-more and from
        // loadFirstPage on first resume, even though onRefresh is still wired below.
        swipeRefreshLayout.setEnabled(false);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(DictFragment.this.getActivity()));
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // The footer must be stopped even when no request is made, or the loading
                // indicator would keep spinning.
                if (loadMoreDisabled) {
                    recyclerView.stopLoadingMore();
                    return;
                }
                loadNextPage();
            }

            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });

        // The adapter shares the articles list; see the field comment.
        adapter = new HomeArticleAdapter(DictFragment.this.getActivity(), articles);
        recyclerView.setAdapter(adapter);

        int screenWidth = DensityUtil.getDisplayWidth(activity);
        // The two tiles split the screen width minus 44dp of spacing. For example, a 1080 px
        // screen at density 3 gives 44dp = 132 px, so each tile is (1080 - 132) / 2 = 474 px.
        int width = (screenWidth - DensityUtils.dp2px(44.0F)) / 2;
        takePicturesTranslation.getLayoutParams().width = width;
        voiceTranslation.getLayoutParams().width = width;
    }

    private void bindClickListeners() {
        takePicturesTranslation.setOnClickListener(v -> {
            // Opens camera translation under the same condition that set the tile's camera label,
            // and the online dictionary otherwise.
            if (!Consts.HIDE_CAMERA_TRANSLATE || !Consts.HIDE_CHANNEL.contains(UserConfig.CHANNEL)) {
                ActivityLauncher.openCameraTranslation(getActivity());
            } else {
                ActivityLauncher.openOnlineDictionary(getActivity());
            }
            BehaviourLogUtils.sendBehaviourLog(activity, "-dict-take-pictures-click", BehaviourLogUtils.getValueMap().putValue("keyName", "词典tab页-拍照翻译点击"));
        });

        voiceTranslation.setOnClickListener(v -> {
            // The voice tile opens the offline dictionary in mode 1, but only after storage
            // permission is granted. A denial or a permanent refusal does nothing beyond what the
            // permission utility itself shows.
            PermissionUtils.checkStoragePermission("1.存储权限：\n下载离线词典，查词更便捷。", new PermissionUtils.OnPermissionResultCallBack() {
                @Override
                public void onSuccess() {
                    openOfflineDict(1);
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onNever() {
                }
            });
            BehaviourLogUtils.sendBehaviourLog(activity, "-dict-voice-click", BehaviourLogUtils.getValueMap().putValue("keyName", "词典tab页-语音翻译点击"));
        });

        moreDailyButton.setOnClickListener(v -> {
            ActivityLauncher.openBeforeDailySentence(getActivity());
            BehaviourLogUtils.sendBehaviourLog(activity, "-dict-more-daily-sentence-click", BehaviourLogUtils.getValueMap().putValue("keyName", "词典tab页-更多每日一句点击"));
        });

        translationLayout.setOnClickListener(v -> {
            // The top translation box takes the same permission path as the voice tile but opens
            // mode 0.
            PermissionUtils.checkStoragePermission("1.存储权限：\n下载离线词典，查词更便捷。", new PermissionUtils.OnPermissionResultCallBack() {
                @Override
                public void onSuccess() {
                    openOfflineDict(0);
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onNever() {
                }
            });
            BehaviourLogUtils.sendBehaviourLog(activity, "-dict-translation-click", BehaviourLogUtils.getValueMap().putValue("keyName", "词典tab页-顶部翻译框点击"));
        });

        followUpText.setOnClickListener(v -> {
            // Following along requires a signed-in user, so without one it shows a toast, sends
            // the user to third-party login and skips logging the click.
            if (!UserDataMan.getUserDataMan().isLogin()) {
                ToastUtils.show("请先登录");
                UserForwardHelper.toThirdLoginActivity(activity);
                return;
            }
            // Last argument 1 here against 0 for a tap on the card itself, so the two entries open
            // the daily-sentence screen with different values.
            ActivityLauncher.openDailySentence(activity, 0, 0, 1);
            BehaviourLogUtils.sendBehaviourLog(activity, "-dict-follow-read-click", BehaviourLogUtils.getValueMap().putValue("keyName", "词典tab页-跟读按钮点击"));
        });

        dailySentenceLayout.setOnClickListener(v -> {
            ActivityLauncher.openDailySentence(activity, 0, 0, 0);
            BehaviourLogUtils.sendBehaviourLog(activity, "-dict-daily-sentence-click", BehaviourLogUtils.getValueMap().putValue("keyName", "词典tab页-每日一句点击"));
        });
    }

    /**
     * Draws the daily card from the locally cached list. A null or empty cache leaves the card
     * unchanged.
     */
    private void loadOldData() {
        List<TataActicle> list = DictDataMan.getInstance().loadDailyCache();
        if (list != null && list.size() > 0) {
            showDailySentence(list);
        }
    }

    private void loadDailyFromNetwork() {
        // With no network the request is skipped, and only the toast and any cached card from
        // loadOldData remain.
        if (!AndroidUtils.isNetworkConnected(activity)) {
            ToastUtils.show("网络连接失败");
            return;
        }
        // Asks for seven daily articles starting at index 0, though showDailySentence shows only
        // the first one.
        DictDataMan.getInstance().listDailyArticles(0, 7, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object tag, Object data) {
                // The response can come back after the fragment is detached, so a null activity
                // field drops the result.
                if (activity == null) return;
                if (data instanceof List) {
                    List<TataActicle> list = (List<TataActicle>) data;
                    if (list.size() > 0) {
                        showDailySentence(list);
                    }
                }
            }

            @Override
            public void onFail(Object tag, String msg) {
                ToastUtils.show("每日一句加载失败");
            }
        });
    }

    /**
     * Shows the first article's trimmed title, but takes the date, month and background from the
     * device's current date, not from the article. Any exception, such as a null title, is printed
     * and swallowed, which can leave the card only partly updated.
     */
    public void showDailySentence(List<TataActicle> list) {
        if (list != null && list.size() >= 1) {
            try {
                Calendar calendar = Calendar.getInstance();
                currentArticle = list.get(0);
                String title = currentArticle.getTitle().trim();
                sentenceContent.setText(title);
                String dayDate = TimeUtil.getDayDate(calendar.getTimeInMillis());
                dateText.setText(dayDate);
                monthText.setText(MONTH_NAMES[calendar.get(Calendar.MONTH)]);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                int res = dayOfMonth % DAY_BG_RES.length;
                dayBg.setImageResource(DAY_BG_RES[res]);
                // Started after the new background is set, so the copied title-bar image comes
                // from today's drawable.
                startBgTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Schedules a task right away and then every second. Each tick posts to the main thread
     * because views may only be read there. If the drawing cache is still null, for example before
     * layout, that tick returns and the next one retries. The first successful tick crops a strip
     * from the top-left corner, one screen width wide and 113dp high, shows it in the title bar
     * and cancels the timer.
     */
    private void startBgTimer() {
        cancelBgTimer();
        bgTimer = new Timer();
        bgTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dayBg.setDrawingCacheEnabled(true);
                        if (dayBg.getDrawingCache() == null) {
                            return;
                        }
                        Bitmap orgBitmap = Bitmap.createBitmap(dayBg.getDrawingCache());
                        dayBg.setDrawingCacheEnabled(false);
                        // The crop assumes the cached bitmap is at least a screen wide and 113dp
                        // tall, or createBitmap throws on the main thread.
                        Bitmap intactBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, DensityUtil.getDisplayWidth(activity), DensityUtil.dip2px(activity, 113.0F));
                        titleBarBg.setImageBitmap(intactBitmap);
                        cancelBgTimer();
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Safe to call repeatedly, because the field is set to null after cancelling and checked
     * before use.
     */
    private void cancelBgTimer() {
        if (bgTimer != null) {
            bgTimer.cancel();
            bgTimer = null;
        }
    }

    private void loadFirstPage() {
        // Cached menus are drawn first with refresh set, replacing the list, so content appears
        // before the network answers.
        List<TataActicleMenu> tataActicleMenuList = TataDataMan.getDataMan().loadNewDailyCache();
        if (tataActicleMenuList != null && tataActicleMenuList.size() > 0) {
            appendArticles(tataActicleMenuList, true);
        }

        // Restarts paging at page 0 and re-enables load-more, which an earlier empty page may have
        // turned off.
        pageIndex = 0;
        recyclerView.setLoadMoreEnable(true);
        recyclerView.setmFootViewVisible();
        DictDataMan.getInstance().listNewDailyArticles(pageIndex, pageSize, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object tag, Object data) {
                if (getActivity() == null) {
                    return;
                }
                List<TataActicleMenu> tataMenuList = (List<TataActicleMenu>) data;
                // An empty first page swaps the list for the empty-state button and turns off both
                // load-more and the footer.
                if (tataMenuList == null || tataMenuList.size() < 1) {
                    ToastUtils.show("没有数据了");
                    recyclerView.setVisibility(View.GONE);
                    noListButton.setVisibility(View.VISIBLE);
                    recyclerView.setLoadMoreEnable(false);
                    recyclerView.setmFootViewGone();
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noListButton.setVisibility(View.GONE);
                    appendArticles(tataMenuList, true);
                    // After page 0 succeeds this becomes 1, so the next load-more asks for page 1.
                    pageIndex++;
                }
                loading = false;
                recyclerView.stopLoadingMore();
                recyclerView.setRefreshing(false);
                if (tataMenuList == null || tataMenuList.size() < 1) {
                    recyclerView.setLoadMoreEnable(false);
                    recyclerView.setmFootViewGone();
                }
            }

            @Override
            public void onFail(Object tag, String msg) {
                if (getActivity() == null) {
                    return;
                }
                // On failure the cached items already shown stay in place, and only the
                // description text and the footer state change.
                descText.setText("当前列表没有内容");
                recyclerView.setRefreshing(false);
                recyclerView.stopLoadingMore();
                recyclerView.setmFootViewGone();
                loading = false;
            }
        });
    }

    /**
     * Flattens menus into one list. Each menu becomes a header item, whose title is the menu
     * label, type is the menu code and id is -1, followed by that menu's articles. Menus with no
     * articles are skipped. A menu is also left out when any of the three TataActicleUtils checks
     * holds for all its articles. For example, menus A with 3 articles and B with none add 4
     * items: A's header and its three articles.
     */
    private void appendArticles(List<TataActicleMenu> tataActicleMenuList, boolean refresh) {
        List<TataActicle> list = new ArrayList<>();
        for (int i = 0; i < tataActicleMenuList.size(); i++) {
            TataActicleMenu tataActicleMenu = tataActicleMenuList.get(i);
            TataActicle tataActicle = new TataActicle();
            tataActicle.setTitle(tataActicleMenu.getLabel());
            tataActicle.setType(tataActicleMenu.getCode());
            // An id of -1 sets the header items apart from real articles in the list.
            tataActicle.setId(-1L);
            List<TataActicle> acticles = tataActicleMenu.getActicles();
            if (acticles.size() < 1) {
                continue;
            }
            if (!TataActicleUtils.allBooked(acticles) && !TataActicleUtils.allListenOrTataMenu(acticles) && !TataActicleUtils.allListened(acticles)) {
                list.add(tataActicle);
                list.addAll(tataActicleMenu.getActicles());
            }
        }
        // A refresh replaces the whole list, while load-more appends to what is already shown.
        if (refresh) {
            articles.clear();
        }
        articles.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the page at pageIndex and appends it. An empty page shows a toast and ends paging
     * by turning off load-more and hiding the footer.
     */
    private void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        DictDataMan.getInstance().listNewDailyArticles(pageIndex, pageSize, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object tag, Object data) {
                if (getActivity() == null) {
                    return;
                }
                List<TataActicleMenu> tataMenuList = (List<TataActicleMenu>) data;
                if (tataMenuList == null || tataMenuList.size() < 1) {
                    ToastUtils.show("没有数据了");
                    recyclerView.setLoadMoreEnable(false);
                    recyclerView.setmFootViewGone();
                } else {
                    appendArticles(tataMenuList, false);
                    // pageIndex moves on only after a non-empty page, so the same page is asked
                    // for again after a failure.
                    pageIndex++;
                }
                loading = false;
                recyclerView.setRefreshing(false);
                recyclerView.stopLoadingMore();
                if (tataMenuList == null || tataMenuList.size() < 1) {
                    recyclerView.setLoadMoreEnable(false);
                    recyclerView.setmFootViewGone();
                }
            }

            @Override
            public void onFail(Object tag, String msg) {
                if (getActivity() == null) {
                    return;
                }
                descText.setText("当前列表没有内容");
                recyclerView.setRefreshing(false);
                recyclerView.setmFootViewGone();
                recyclerView.stopLoadingMore();
                loading = false;
            }
        });
    }


    /**
     * 打开离线词典
     */
    public void openOfflineDict(int mode) {
        // A null loaded-dictionary list stops here before the mode is recorded or permission is
        // checked.
        if (DictCache.getLoadedDicts() == null) {
            return;
        }
        pendingMode = mode;
        if (PermissionUtils.isStoragePermissioned(activity)) {
            // Loads the dictionary cache if it has not been loaded yet, then checks the list again
            // before reading its size.
            if (!DictCache.loaded) {
                DictCache.load();
            }
            if (DictCache.getLoadedDicts() == null) {
                return;
            }
            DictCache.load();
            // No loaded dictionaries means the offline file must first be found, finished or
            // downloaded; otherwise the reader opens directly.
            if (DictCache.getLoadedDicts().size() == 0) {
                //下载离线词典
                if (!AndroidUtils.isNetworkConnected(activity)) {
                    ToastUtils.show("使用这个功能必须要先下载萝卜词典的离线MDX文件,网络连接失败");
                    return;
                }

                // A non-null key means a download task already exists for this name. The key
                // carries a file extension, so the text before its last dot is the file name, for
                // example "abc.mdx" becomes "abc".
                String key = DownloadManager.getInstance().findKeyByName("萝卜中英词典");
                if (key != null) {
                    // If the file is already on disk, it is selected at position 0, merged with
                    // the online list, its task is removed and the reader opens. Otherwise the
                    // download is still running, so its progress is shown.
                    if (DictStringUtils.dictFileExists(key.substring(0, key.lastIndexOf('.')))) {
                        DictStringUtils.insertSelected(key.substring(0, key.lastIndexOf('.')), 0);
                        DictStringUtils.mergeOnlineIntoSelected();
                        DownloadManager.getInstance().removeTask(key);
                        ActivityLauncher.openMdxDict(getActivity(), mode);
                    } else {
                        trackDownloadProgress(key);
                    }
                } else {
                    // No task exists, so the user is asked whether to start a download.
                    showDownloadPrompt();
                }
            } else {
                ActivityLauncher.openMdxDict(getActivity(), mode);
            }
        } else {
            ToastUtils.show("无存储权限,请先下载萝卜词典的离线文件");
        }
    }

    /**
     * Cancelable prompt. Only confirming starts downloadOfflineDict and logs the choice, and
     * cancelling does nothing.
     */
    private void showDownloadPrompt() {
        SwDialog dialog = new SwDialog(activity, "提示", "使用这个功能必须要先下载萝卜词典的离线MDX文件，是否下载？");
        dialog.setOkListener(new SwDialog.DialogListener() {
            @Override
            public void handle() {
                ToastUtils.show("开始下载...");
                downloadOfflineDict();
                BehaviourLogUtils.sendBehaviourLog(activity, "-dict-download-offline-dict", BehaviourLogUtils.getValueMap().putValue("keyName", "词典tab页-下载萝卜中英词典"));
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Takes a file name with extension and uses the part before the last dot for the existence
     * check. Any earlier poller is cancelled first. A dialog with hidden buttons shows the
     * percentage, and dismissing it stops polling.
     */
    private void trackDownloadProgress(String file) {
        final String fileName = file.substring(0, file.lastIndexOf('.'));
        if (downloadTimer != null) {
            downloadTimer.cancel();
            downloadTimer = null;
        }
        progressDialog = new SwDialog(activity, "正在下载,请稍等", "0%");
        progressDialog.show();
        progressDialog.hideButtons();
        // Closing the dialog by any means stops the poller, so no more progress updates go to a
        // dismissed dialog.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (downloadTimer != null) {
                    downloadTimer.cancel();
                    downloadTimer = null;
                }
            }
        });
        subtitleText = progressDialog.getSubtitleText();
        downloadTimer = new Timer();
        downloadTimer.schedule(new TimerTask() {
            // Kept on the task object between ticks, so each run can compare the new progress with
            // the previous one.
            private int progress;
            private int lastProgress;
            private String taskFile = file;

            @Override
            public void run() {
                lastProgress = progress;
                progress = DownloadManager.getInstance().getProgress(taskFile);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        subtitleText.setText(progress + "%");
                    }
                });
                // Polling ends when progress reaches 100 or falls. For example, 80 followed by 0
                // counts as the end. In both cases the task is removed and the presence of the
                // file decides between success and failure.
                if (progress == 100 || lastProgress > progress) {
                    DownloadManager.getInstance().removeTask(taskFile);
                    if (DictStringUtils.dictFileExists(fileName)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                DictStringUtils.insertSelected(fileName, 0);
                                DictStringUtils.mergeOnlineIntoSelected();
                                ToastUtils.show("词典下载完成");
                            }
                        });
                        // The field is copied to a local first, because the dismiss listener on
                        // the UI thread may set the static field to null at the same moment.
                        Timer timer = downloadTimer;
                        if (timer != null) {
                            timer.cancel();
                        }
                        downloadTimer = null;
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("下载失败，请重试");
                                progressDialog.dismiss();
                            }
                        });
                        Timer timer = downloadTimer;
                        if (timer != null) {
                            timer.cancel();
                        }
                        downloadTimer = null;
                    }
                }
            }
        }, 0, 500);
    }

    /**
     * Fetches the offline dictionary list, then downloads or selects the dictionary with the
     * literal name, or falls back to a free dictionary whose property is 0. Since the loop stops
     * at the named dictionary, the fallback can only be one listed before it, and it is used only
     * when the named one is absent.
     */
    private void downloadOfflineDict() {
        DictDataMan.getInstance().listOfflineDicts(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object tag, Object data) {
                Log.d("radish_look", "downloadDict onComplete");
                if (data instanceof List) {
                    // The fetched list is passed through refreshDicts with true before the search.
                    List<Dict> dicts = DictStringUtils.refreshDicts((List<Dict>) data, true);
                    Dict radish = null;
                    Dict free = null;
                    for (Dict dict : dicts) {
                        if (free == null && dict.getProperty() != null && dict.getProperty() == 0) {
                            free = dict;
                        }
                        if ("萝卜中英词典".equals(dict.getDictName())) {
                            radish = dict;
                            break;
                        }
                    }

                    if (radish != null) {
                        String fileName = DictStringUtils.joinNameVersion(radish.getDictName(), radish.getVersion());
                        // Starts the progress dialog, marks the dictionary with status 1, starts
                        // the download service with the dictionary as an extra and also asks
                        // DownloadStarter to download it.
                        if (!DictStringUtils.dictFileExists(fileName)) {
                            trackDownloadProgress(fileName + ".mdx");
                            radish.setStatus(1);
                            Intent service = new Intent(activity, DictDownloadIntentService.class);
                            service.putExtra("dict", radish);
                            activity.startService(service);
                            DownloadStarter.requestDownload(radish, activity);
                        } else {
                            // The file is already on disk, so it is only selected at position 0
                            // and merged, with no download.
                            DictStringUtils.insertSelected(fileName, 0);
                            DictStringUtils.mergeOnlineIntoSelected();
                            ToastUtils.show("已成功加载");
                        }
                    } else if (free != null) {
                        // The fallback runs the same download-or-select steps as above, using the
                        // free dictionary.
                        String fileName = DictStringUtils.joinNameVersion(free.getDictName(), free.getVersion());
                        if (!DictStringUtils.dictFileExists(fileName)) {
                            trackDownloadProgress(fileName + ".mdx");
                            free.setStatus(1);
                            Intent service = new Intent(activity, DictDownloadIntentService.class);
                            service.putExtra("dict", free);
                            activity.startService(service);
                            DownloadStarter.requestDownload(free, activity);
                        } else {
                            DictStringUtils.insertSelected(fileName, 0);
                            DictStringUtils.mergeOnlineIntoSelected();
                            ToastUtils.show("已成功加载");
                        }
                    }
                }
            }

            @Override
            public void onFail(Object tag, String msg) {
                // A failed list request shows the same failure toast as a failed download and
                // starts no progress tracking.
                Log.d("radish_look", "downloadDict 离线词典下载失败 msg=" + msg);
                ToastUtils.show("下载失败，请重试");
            }
        });
    }
}
