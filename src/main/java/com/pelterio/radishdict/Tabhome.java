/*
 * Hosts the app's home screen: a pager of four fragments (dictionary, translation, glossary,
 * settings) switched by swiping or by a bottom tab bar, plus the app-wide background features
 * started from it. onCreate builds the views and fragments and registers the screen receiver,
 * clipboard listener and EventBus subscription; onDestroy removes them again. The first onResume
 * runs one-time startup work (update check, interstitial chain, dictionary file migration, float
 * window restore, search service, notification channel). Every onResume checks for overdue review
 * words and may post a notification. Tapping that notification broadcasts an action back to
 * ScreenReceiver, which opens the review or clock-in page. The static instance, set in onCreate,
 * is what callbacks and log calls use as their context.
 */
package com.pelterio.radishdict;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telviria.ocr.InitOcrService;
import com.telviria.speek.BaiDuTTS;
import com.pelterio.radishdict.basefloat.FloatLockActivity;
import com.pelterio.radishdict.basefloat.FloatPermissionUtils;
import com.pelterio.radishdict.basefloat.FloatWindowCompat;
import com.pelterio.radishdict.dict.cache.DictCache;
import com.pelterio.radishdict.download.DictDownloader;
import com.pelterio.radishdict.data.InterstitialBean;
import com.pelterio.radishdict.data.TakeWordSetting;
import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBook;
import com.pelterio.radishdict.service.FloatWindowService;
import com.pelterio.radishdict.service.SearchWordService;
import com.tormevex.appupdate.AppDData;
import com.tormevex.appupdate.AppDownload;
import com.tormevex.appupdate.AppUpdate;
import com.tormevex.appupdate.AppUpdateDataMan;
import com.tormevex.base.ETNoBackFragmentActivity;
import com.tormevex.base.SlotConfig;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.AesEncryptUtil;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.DialogUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.TipDialog;
import com.tormevex.msg.MsgDataMan;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import com.githang.statusbar.StatusBarCompat;
import app.common.market.MarketScoresDialog;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Tabhome extends ETNoBackFragmentActivity {
    public static final String TAG = "Tabhome";
    public static final int REQUEST_CODE_EXTRA = 0x000000de;
    /**
     * Passed to requestPermissions from the voice popup callback and matched in
     * onRequestPermissionsResult to route the result back to that popup.
     */
    public static final int RECORD_AUDIO_REQUEST_CODE = 0x0000006f;
    /**
     * A fixed id, so each new review notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 0x00001102;
    /**
     * Set in onCreate and read by getInstance and by several callbacks; it stays null until the
     * first onCreate runs.
     */
    public static Tabhome instance;
    /**
     * Shared by createNotificationChannel and the notification builder, so the two must stay equal
     * for review notifications to land in the channel created here.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "WordReview";
    public HomeViewPager viewPager;
    public BaiDuTTS ttsEngine;
    /**
     * Gates the one-time startup block in onResume, so that block runs once per activity instance
     * and not on every return to the foreground.
     */
    private boolean firstResume = true;
    private Bundle savedState;
    private ImageView dictIcon, transIcon, wordbookIcon, mineIcon, fuliIcon;
    private ImageView fuliCloseIcon;
    private View dictTab, transTab, wordbookTab, mineTab, fuliLayout;
    private TextView dictText, transText, wordbookText, mineText;
    private int currentTab = 0;
    private List<Fragment> fragments;
    /**
     * Time of the last back press that showed the exit toast; onKeyDown compares against it using
     * a 2000 ms window.
     */
    private long lastBackPressTime = 0;
    private TextView reviewCountText;
    private DictFragment fragmentHelper;
    private TranslationFragment voiceFragment;
    private SettingListFragment mineFragment;
    private ScreenReceiver screenReceiver;
    private Handler handler = new Handler();
    /**
     * Set when the interstitial chain reaches the corner-badge entry; read by the badge click
     * listener, which does nothing while it is null.
     */
    private InterstitialBean fuliBean;
    private InterstitialAdManager backgroundHelper = new InterstitialAdManager();
    /**
     * Cursor into the interstitial list. It advances past every entry that is skipped or shown and
     * is not reset in this class. It is also part of each dialog's fragment tag, which keeps those
     * tags distinct.
     */
    private int interstitialIndex = 0;
    private AppUpdate appUpdate;
    /**
     * Kept between calls so downloadApp can refuse to start a second download while this one
     * reports isDownloading.
     */
    private AppDData appDownloadData;
    /**
     * The voice language popup. It stays null until the translation fragment first asks for
     * languages, and onRequestPermissionsResult calls setBusy on it.
     */
    private VoiceRecognizePopup permissionDialog;
    /**
     * A snapshot read by the clipboard listener on every copy; onEventMainThread replaces it when
     * the settings signal a change.
     */
    private TakeWordSetting takeWordSetting = TakeWordSetting.newInstance();
    private ClipboardManager clipboardManager;
    /**
     * True until the glossary tab is first selected; onPageSelected clears it so the guide-or-load
     * decision runs once per activity instance.
     */
    private boolean guideShown = true;

    /**
     * Only API 26 and up have channels. Creating a channel whose id already exists does not add a
     * second one, so the repeated call on each new activity instance is harmless.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "单词复习";
            String description = "一分耕耘，一分收获。";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(false);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public static Tabhome getInstance() {
        return instance;
    }

    /**
     * Unregistered in onDestroy. The custom action is the one the review notification's
     * PendingIntent broadcasts, so without it notification taps would do nothing.
     */
    private void registerScreenReceiver() {
        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("notify_word_review_click");
        // Android 14 (targeting 34) needs the export flag for an app's own broadcast
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(screenReceiver, filter);
        }
    }

    /**
     * One-time migration of downloaded dictionary files from the old cache directory to the new
     * one. It needs storage permission and is skipped once the "moveDicted" flag is set.
     */
    private void moveDictFiles() {
        if (!PermissionUtils.isStoragePermissioned(this)) {
            return;
        }
        if (SuperDataMan.getPref("moveDicted", false)) {
            return;
        }

        // Runs on a background thread because it does file copying. Each matching file is copied
        // and then deleted, and the flag is saved only after the whole loop finishes.
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                try {
                    DictDownloader.ensureDirs();
                    File file = new File(DictDownloader.PELTERIO_CACHE_DIR);
                    String[] dicts = file.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.contains(DictStringUtils.NAME_MARK);
                        }
                    });
                    // If the directory listing returns null, this loop throws. The catch below
                    // swallows that, the flag stays unset, and the migration is attempted again on
                    // the next activity creation.
                    for (String dict : dicts) {
                        String fromFile = DictDownloader.PELTERIO_CACHE_DIR + "/" + dict;
                        String toFile = DictDownloader.CACHE_DIR + "/" + dict;
                        AesEncryptUtil.copyFile(fromFile, toFile);
                        new File(fromFile).delete();
                    }

                    SuperDataMan.savePref("moveDicted", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 开启通知栏查词时启动查词服务
     */
    private void startSearchService() {
        // Defaults to on, so the service starts unless the user turned notification search off.
        // The setting screen keeps the switch per user, under a plain key only while logged out
        User user = UserDataMan.getUserDataMan().getUser();
        if (SuperDataMan.getPref(user != null ? "notify_search_word_open_" + user.getUserId() : "notify_search_word_open", true))
            startService(new Intent(this, SearchWordService.class));
    }

    /**
     * Runs when the review notification is tapped. A logged-out user goes to clock-in. Otherwise
     * it uses the same overdue-word selection as showWordReviewNotification (change both together)
     * and opens word review with those words, or clock-in if there are none.
     */
    private void showReviewDialog() {
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                User loginUser = UserDataMan.getUserDataMan().getUser();
                if (loginUser == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityLauncher.openClockIn(Tabhome.this);
                        }
                    });
                    return;
                }
                // Starts from the user's own words, then adds the words of each cached word book
                // whose onuserbook flag equals 1.
                List<Word> allWords = DictQueryDbMan.getInstance()
                        .getAllWordsOfUser(loginUser.getUserId() + "");
                List<WordBook> lst = DictDataMan.getInstance().loadCachedWordBooks(loginUser.getUserId());
                for (WordBook book : lst) {
                    if (book.getOnuserbook() != null && book.getOnuserbook() == 1) {
                        List<Word> tataWords = DictQueryDbMan.getInstance().getTataWords(loginUser.getUserId(), book.getId());
                        allWords.addAll(tataWords);
                    }
                }

                long now = System.currentTimeMillis();
                final List<Word> reviewWords = new ArrayList<>();
                // 查询复习单词表， 判断时间是否超过
                for (final Word word : allWords) {
                    // A word counts only if it is not marked understood, has a nonzero review
                    // level and a set next date, and is strictly overdue. For example, with now =
                    // 1000, a word at level 2 and date 900 is included; at level 0 it is excluded
                    // even though overdue.
                    if (word.getIsunderstand() == 0) {
                        if (word.getReviewLevel() != 0 && word.getNextReviewDate() != null) {
                            if (now > word.getNextReviewDate())
                                reviewWords.add(word);
                        }
                    }
                }

                if (reviewWords.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityLauncher.openClockIn(Tabhome.this);
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityLauncher.openWordReview(Tabhome.this, reviewWords, 1);
                    }
                });
            }
        });
    }

    /**
     * A non-null response starts the interstitial chain from the current index; a null response
     * does nothing. On a failed request, non-VIP users get the fallback ad request instead.
     */
    private void loadInterstitials() {
        DictDataMan.getInstance().listPropagandaBox(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object request, Object response) {
                if (response != null) {
                    List<InterstitialBean> interstitials = (List<InterstitialBean>) response;
                    showInterstitial(interstitials);
                }
            }

            @Override
            public void onFail(Object request, String error) {
                if (!UserConfig.VIP_FLAG && instance != null)
                    backgroundHelper.requestAd(instance);
            }
        });
    }

    /**
     * 系统剪切板 监听复制操作来自动查词
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;
    /**
     * On each clipboard change, reads the first item's text, trims it, and, if copy-to-search is
     * on and the text is non-empty, logs the event and opens the popup dictionary. A clip item
     * with no text makes getText return null; the resulting exception is caught and logged. The
     * listener is removed in onDestroy.
     */
    private void listenClipboard() {
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            public void onPrimaryClipChanged() {
                try {
                    if (clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClip().getItemCount() > 0) {
                        // 获取粘贴板的数据
                        CharSequence text = clipboardManager.getPrimaryClip().getItemAt(0).getText();
                        String pasted = text.toString().trim();
                        if (takeWordSetting.isCopyContentSearch() && !TextUtils.isEmpty(pasted)) {
                            String content = String.valueOf(pasted);
                            BehaviourLogUtils.sendBehaviourLog(Tabhome.this, "-copy-content-search",
                                    BehaviourLogUtils.getValueMap()
                                            .putValue("keyName", "触发复制自动查词")
                            );
                            // Mode 0 is used for text made only of ASCII letters and apostrophes,
                            // such as "don't". Anything else, for example "hello world" (it has a
                            // space) or Chinese text, uses mode 1. In both cases nothing opens
                            // while the popup is already in the foreground.
                            if (content.matches("[a-zA-Z\']+")) {
                                if (!PopWindowDictActivity.isForeground)
                                    ActivityLauncher.openPopWindowDict(Tabhome.this, content, 0);
                            }
                            else {
                                if (!PopWindowDictActivity.isForeground)
                                    ActivityLauncher.openPopWindowDict(Tabhome.this, content, 1);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "复制查词失败: " + e.getMessage());
                }
            }
        };
        //添加监听
        clipboardManager.addPrimaryClipChangedListener(clipListener);
    }

    /**
     * Walks the list recursively from interstitialIndex, skipping entries that don't apply. Dialog
     * entries are shown one at a time, because the next one starts only from the dismiss listener.
     * For example, with three entries where the first has userType 1 and the user isn't VIP, the
     * index goes 0 to 1 and the second is shown; after dismissal, the third; after that, index 3
     * is at least size 3, so a non-VIP user gets the fallback ad request.
     */
    private void showInterstitial(List<InterstitialBean> interstitials) {
        if (interstitials == null || interstitials.size() <= interstitialIndex) {
            if (!UserConfig.VIP_FLAG && instance != null)
                backgroundHelper.requestAd(instance);
            return;
        }

        InterstitialBean bean = interstitials.get(interstitialIndex);
        // userType 1 is shown only to VIP users and userType 2 only to non-VIP users; other values
        // apply to everyone.
        if (bean.getUserType() == 1 && !UserConfig.VIP_FLAG) {
            interstitialIndex++;
            showInterstitial(interstitials);
            return;
        }
        if (bean.getUserType() == 2 && UserConfig.VIP_FLAG) {
            interstitialIndex++;
            showInterstitial(interstitials);
            return;
        }
        // showTime 1 is skipped once marked shown today, 2 is skipped once isCustomInterstitialOn
        // returns true, and 3 is shown with a 50% chance per pass. The marks are written in the
        // dismiss listener, not when the dialog appears.
        if (bean.getShowTime() == 1 && DictDataMan.getInstance().isCustomInterstitialShownToday(bean.getId())) {
            interstitialIndex++;
            showInterstitial(interstitials);
            return;
        } else if (bean.getShowTime() == 2 && DictDataMan.getInstance().isCustomInterstitialOn(bean.getId())) {
            interstitialIndex++;
            showInterstitial(interstitials);
            return;
        } else if (bean.getShowTime() == 3 && !(new Random().nextBoolean())) {
            interstitialIndex++;
            showInterstitial(interstitials);
            return; // 随机几率展示
        }

        // This content type shows the corner badge instead of a dialog and moves straight on to
        // the next entry, so it does not block later dialogs.
        if ("bottom_right_fuli_vip".equals(bean.getContentType())) {
            fuliLayout.setVisibility(View.VISIBLE);
            ImageManager.bindImage(fuliIcon, bean.getImgUrl());
            fuliBean = bean;
            interstitialIndex++;
            showInterstitial(interstitials);
            return;
        }

        final InterstitialDialogFragment dialog = InterstitialDialogFragment.newInstance(bean);
        dialog.show(getSupportFragmentManager(), "customInterstitialFragment" + interstitialIndex);
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (bean.getShowTime() == 1) {
                    DictDataMan.getInstance().markCustomInterstitialShownToday(bean.getId());
                } else if (bean.getShowTime() == 2) {
                    DictDataMan.getInstance().markCustomInterstitialShown(bean.getId());
                }
                interstitialIndex++;
                showInterstitial(interstitials);

                BehaviourLogUtils.sendBehaviourLog(instance, "-custom-interstitial-dismiss-" + bean.getContentType(),
                        BehaviourLogUtils.getValueMap()
                                .putValue("keyName", "自定义插屏事件-插屏消失")
                                .putValue("id", bean.getId() + "")
                                .putValue("type", bean.getContentType())
                );
            }
        });

        BehaviourLogUtils.sendBehaviourLog(instance, "-custom-interstitial-impression-" + bean.getContentType(),
                BehaviourLogUtils.getValueMap()
                        .putValue("keyName", "自定义插屏事件-插屏展示")
                        .putValue("id", bean.getId() + "")
                        .putValue("type", bean.getContentType())
        );
    }

    /**
     * A confirm-only dialog. downloadApp takes the URL from the appUpdate field rather than from
     * this parameter, so that field must already hold this update, which fetchAppUpdate ensures by
     * storing it before calling checkUpdate.
     */
    private void showMustUpdateDialog(final AppUpdate appUpdate) {
        DialogUtils.showMustConfirmNormalDia("发现新版本：" + appUpdate.getTitle() + " " + appUpdate.getVerCode()
                , appUpdate.getRemark(), "升级", this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadApp(appUpdate.getTitle() + " " + appUpdate.getVerCode());

                        BehaviourLogUtils.sendBehaviourLog(instance, "-home-must-update-download",
                                BehaviourLogUtils.getValueMap()
                                        .putValue("keyName", "首页-发现新版本必需更新")
                                        .putValue("appTitle", appUpdate.getTitle())
                                        .putValue("appVerCode", appUpdate.getVerCode() + "")
                        );
                    }
                });
    }

    /**
     * Same flow as the forced dialog but with a cancel button; cancelling only closes it, and
     * checkUpdate has already marked it as shown today.
     */
    private void showUpdateDialog(final AppUpdate appUpdate) {
        DialogUtils.showConfirmNormalDia("发现新版本：" + appUpdate.getTitle() + " " + appUpdate.getVerCode()
                , appUpdate.getRemark(), "升级", "取消", this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadApp(appUpdate.getTitle() + " " + appUpdate.getVerCode());

                        BehaviourLogUtils.sendBehaviourLog(instance, "-home-update-download",
                                BehaviourLogUtils.getValueMap()
                                        .putValue("keyName", "首页-发现新版本更新")
                                        .putValue("appTitle", appUpdate.getTitle())
                                        .putValue("appVerCode", appUpdate.getVerCode() + "")
                        );
                    }
                });
    }

    /**
     * 恢复一下浮窗服务状态
     */
    private void restoreFloatWindow() {
        // Reconciles the saved take-word switch with the current permissions, using a fresh
        // settings instance. The switch is turned off and saved when storage permission is
        // missing, on API 18 to 20, or when overlay permission is missing. Only when everything is
        // in place is the float service started, and only if it isn't already running.
        TakeWordSetting setting = TakeWordSetting.newInstance();
        if (!PermissionUtils.isStoragePermissioned(this)) {
            // 没有存储权限时关闭取词
            setting.setOpenTakeWord(false);
            setting.save();
            return;
        }
        if (setting.isOpenTakeWord()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // 4.3~4.4版本关闭取词
                setting.setOpenTakeWord(false);
                setting.save();
                return;
            }

            if (FloatPermissionUtils.hasFloatPermission(this)) {
                if (!FloatWindowCompat.isRunning())
                    startService(new Intent(this, FloatWindowService.class));
            } else {
                // 否则关闭取词开关，让用户重新开启
                setting.setOpenTakeWord(false);
                setting.save();
            }
        }
    }

    /**
     * The close icon only hides the badge for now; it comes back the next time the interstitial
     * chain reaches a badge entry.
     */
    private void initListener() {
        fuliCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fuliLayout.setVisibility(View.GONE);
            }
        });

        fuliIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fuliBean != null) {
                    ActivityLauncher.openFuli(instance, fuliBean.getAdditionalParam(), fuliBean.getContentType());
                    BehaviourLogUtils.sendBehaviourLog(instance, "-fuli-center-image-btn-" + fuliBean.getContentType(),
                            BehaviourLogUtils.getValueMap()
                                    .putValue("keyName", "福利中心点击图片")
                                    .putValue("type", fuliBean.getContentType())
                    );
                }
            }
        });
    }

    private void initService() {
        InitOcrService initOcrService = new InitOcrService(this);
        initOcrService.init();
    }

    /**
     * With storage permission, starts a new download unless one is already in progress. Without
     * it, asks for permission: success retries. A refusal on an update whose type isn't 0 records
     * the status and calls downloadApp again, which checks permission again; a permanent refusal
     * opens the settings dialog. Reads the appUpdate field, so it must be non-null here.
     */
    public void downloadApp(String title) {
        if (PermissionUtils.isStoragePermissioned(this)) {
            if (appDownloadData == null || !appDownloadData.isDownloading()) {
                appDownloadData = new AppDData(appUpdate.getUrl(), UserConfig.APP_NAME);
                AppDownload download = new AppDownload(getApplicationContext(), appDownloadData);
                download.startDownload();
            } else {
                ToastUtils.show(this, "已在下载了，请稍后!");
            }
        } else {
            PermissionUtils.checkStoragePermission("1、存储权限：应用更新，全新升级。",
                    new PermissionUtils.OnPermissionResultCallBack() {
                        @Override
                        public void onFail() {
                            if (appUpdate != null && appUpdate.getUpdateType() != 0) {
                                PermissionUtils.saveRequestStorageStatus(false);
                                downloadApp("");
                            }
                        }

                        @Override
                        public void onNever() {
                            permissionNeverAsk();
                        }

                        @Override
                        public void onSuccess() {
                            downloadApp("");
                        }
                    });
        }
    }

    /**
     * Throttled by a saved timestamp: a call within 1000 ms of the last posted notification
     * returns early. For example, a post at t=4500 blocks a call at t=5000, since 500 ≤ 1000. The
     * timestamp is saved only when a notification is actually posted, so calls that find no
     * overdue words don't move it.
     */
    public void showWordReviewNotification() {
        final long now = System.currentTimeMillis();
        long lastShowTime = SuperDataMan.getPref("notify_word_review_last_show_time", 0L);
        if (now - lastShowTime <= 1000) {
            // 一秒钟之内最多只展示一次
            return;
        }
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                User loginUser = UserDataMan.getUserDataMan().getUser();
                if (loginUser == null) return;
                List<Word> allWords = DictQueryDbMan.getInstance()
                        .getAllWordsOfUser(loginUser.getUserId() + "");
                List<WordBook> lst = DictDataMan.getInstance().loadCachedWordBooks(loginUser.getUserId());
                for (WordBook book : lst) {
                    if (book.getOnuserbook() != null && book.getOnuserbook() == 1) {
                        List<Word> tataWords = DictQueryDbMan.getInstance().getTataWords(loginUser.getUserId(), book.getId());
                        allWords.addAll(tataWords);
                    }
                }

                long currentTime = System.currentTimeMillis();
                final List<Word> reviewWords = new ArrayList<>();
                // 查询复习单词表， 判断时间是否超过
                for (final Word word : allWords) {
                    if (word.getIsunderstand() == 0) {
                        if (word.getReviewLevel() != 0 && word.getNextReviewDate() != null) {
                            if (currentTime > word.getNextReviewDate())
                                reviewWords.add(word);
                        }
                    }
                }

                // No notification when nothing is overdue; showReviewDialog repeats this same
                // check when the notification is tapped.
                if (reviewWords.isEmpty()) return;

                // 构建通知
                final String notificationContent = String.format("您今天有未复习的%d个单词哦，坚持记忆才能进步！", reviewWords.size());
                NotificationCompat.Builder builder = new NotificationCompat.Builder(Tabhome.this,
                        NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)    // 设置状态栏里面的图标（必填）
                        .setLargeIcon(((BitmapDrawable)getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())   // 下拉下拉列表里面的图标（可选）
                        .setContentTitle("萝卜词典")   // 设置下拉列表里的标题
                        .setContentText(notificationContent) // 设置上下文内容
                        .setWhen(System.currentTimeMillis()) // 设置该通知发生的时间
                        .setPriority(Notification.PRIORITY_LOW);   // 设置通知优先级
                Notification notification = null;
                // The tap broadcasts the custom action that ScreenReceiver listens for. Request
                // code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent. API 31 and up
                // require an explicit mutability flag, hence FLAG_IMMUTABLE.
                Intent intent = new Intent("notify_word_review_click");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(Tabhome.this, 0, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
                notification = builder.setContentIntent(pendingIntent)
                        .setAutoCancel(true).build();
                final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                final Notification finalNotification = notification;
                // Posting and saving the throttle timestamp happen together on the UI thread,
                // using the time captured before the background work started.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        manager.notify(NOTIFICATION_ID, finalNotification);
                        SuperDataMan.savePref("notify_word_review_last_show_time", now);
                    }
                });
            }
        });
    }

    /**
     * Acts only when the server version code is non-null and AndroidUtils.isUpdate reports it as
     * newer. Type 0 is optional and offered at most once a day, otherwise the rating prompt is
     * shown. Type 1 is forced but still at most once a day. Type 2 is forced on every call. Any
     * other type does nothing.
     */
    public void checkUpdate(AppUpdate appUpdate) {
        if (appUpdate == null) {
            return;
        }
        if (appUpdate.getVerCode() != null && AndroidUtils.isUpdate(appUpdate.getVerCode(), this)) {
            if (appUpdate.getUpdateType() == 0) {
                if (!AppUpdateDataMan.getAppUpdateDataMan().isShowUpdateToday()) {
                    showUpdateDialog(appUpdate);
                    AppUpdateDataMan.getAppUpdateDataMan().setShowUpdateToday();
                } else {
                    MarketScoresDialog.showIfDue(this);
                }
            } else if (appUpdate.getUpdateType() == 1) {
                if (!AppUpdateDataMan.getAppUpdateDataMan().isShowUpdateToday()) {
                    showMustUpdateDialog(appUpdate);
                    AppUpdateDataMan.getAppUpdateDataMan().setShowUpdateToday();
                }
            } else if (appUpdate.getUpdateType() == 2) {
                showMustUpdateDialog(appUpdate);
            }
        }
    }

    /**
     * The response is stored in the field before checkUpdate runs, because downloadApp and
     * permissionNeverAsk read that field later. A failed request falls back to the rating prompt.
     */
    public void fetchAppUpdate() {
        AppUpdateDataMan.getAppUpdateDataMan().listAppUpdate(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object request, Object response) {
                appUpdate = (AppUpdate) response;
                checkUpdate(appUpdate);
            }

            @Override
            public void onFail(Object request, String error) {
                MarketScoresDialog.showIfDue(Tabhome.this);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The page order set here is 0 dictionary, 1 translation, 2 glossary, 3 settings.
     * TabClickListener, onPageSelected and onKeyDown all depend on the glossary staying at index
     * 2.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        ttsEngine = new BaiDuTTS(Tabhome.this);
        setContentView(R.layout.tabhome);
        // 状态栏样式
        StatusBarCompat.setTranslucentForImageView(this, 0, null);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Set after setContentView and before any listener or callback that reads it is
        // registered.
        instance = this;
        viewPager = (HomeViewPager) findViewById(R.id.tabhomepager);
        viewPager.setOnPageChangeListener(new TabPageListener());

        dictIcon = (ImageView) findViewById(R.id.ig_tab_dict);
        transIcon = (ImageView) findViewById(R.id.ig_tab_trans);
        wordbookIcon = (ImageView) findViewById(R.id.ig_tab_wordbook);
        mineIcon = (ImageView) findViewById(R.id.ig_tab_mine);

        dictTab = findViewById(R.id.rl_tab_dict);
        transTab = findViewById(R.id.rl_tab_trans);
        wordbookTab = findViewById(R.id.rl_tab_wordbook);
        mineTab = findViewById(R.id.rl_tab_mine);

        fuliLayout = findViewById(R.id.rl_fuli);
        fuliIcon = findViewById(R.id.ig_fuli);
        fuliCloseIcon = findViewById(R.id.ig_fuli_close);

        dictTab.setOnClickListener(new TabClickListener(0));
        transTab.setOnClickListener(new TabClickListener(1));
        wordbookTab.setOnClickListener(new TabClickListener(2));
        mineTab.setOnClickListener(new TabClickListener(3));

        dictText = (TextView) findViewById(R.id.tv_tab_dict);
        transText = (TextView) findViewById(R.id.tv_tab_trans);
        wordbookText = (TextView) findViewById(R.id.tv_tab_wordbook);
        mineText = (TextView) findViewById(R.id.tv_tab_mine);
        reviewCountText = (TextView) findViewById(R.id.to_be_review_word_count);

        fragments = new ArrayList<Fragment>(4);
        fragmentHelper = DictFragment.newInstance();
        fragments.add(fragmentHelper);

        voiceFragment = TranslationFragment.newInstance();
        fragments.add(voiceFragment);
        // The string array the popup passes back is requested as permissions under
        // RECORD_AUDIO_REQUEST_CODE, so the answer comes back through onRequestPermissionsResult
        // to this same popup.
        voiceFragment.setTranslationListener(new TranslationFragment.TranslationListener() {
            @Override
            public void onLanguagesSelected(String[] languages) {
                // The popup is shown against this screen's content view, which is in its window.
                ViewGroup container = (ViewGroup) findViewById(android.R.id.content);
                permissionDialog = new VoiceRecognizePopup(Tabhome.this, languages, new VoiceRecognizePopup.LanguagesCallback() {
                    @Override
                    public void onLanguages(String[] languagesCopy) {
                        ActivityCompat.requestPermissions(Tabhome.this, languagesCopy, RECORD_AUDIO_REQUEST_CODE);
                    }
                });
                permissionDialog.setResultListener(new OnResultListener2() {
                    @Override
                    public void onResult2(String result2, String[] languages2) {
                        // The popup is dismissed before the result is forwarded to the translation
                        // fragment.
                        permissionDialog.dismiss();
                        voiceFragment.onResult2(result2, languages2);
                    }
                });
                permissionDialog.showPopup(container);
            }
        });

        GlossaryFragment glossaryFragment = GlossaryFragment.newInstance();
        glossaryFragment.setCountListener(new GlossaryFragment.OnCountChangedListener() {
            @Override
            public void onCountChanged(int count) {
                // Badge rules: 0 hides it, 1 to 99 shows the number, and anything larger is
                // capped. For example, 7 shows "7" and 150 shows "99+".
                if (count == 0) {
                    reviewCountText.setVisibility(View.GONE);
                } else {
                    reviewCountText.setVisibility(View.VISIBLE);
                    if (count > 99)
                        reviewCountText.setText("99+");
                    else
                        reviewCountText.setText(count + "");
                }
            }
        });
        fragments.add(glossaryFragment);

        mineFragment = new SettingListFragment();
        fragments.add(mineFragment);

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(this.getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(adapter);
        // With four pages, a limit of 4 keeps every fragment alive, so switching tabs never
        // recreates one and their listeners here stay attached.
        viewPager.setOffscreenPageLimit(4);

        backgroundHelper.loadNative(dictTab, this, SlotConfig.INTERSTITIAL_SLOT_KEY3);
        initListener();

        initService();
        registerScreenReceiver();

        // DictCache.loaded is static, so the cache loads once per process, and only when storage
        // permission is already granted.
        if (!DictCache.loaded && PermissionUtils.isStoragePermissioned(this))
            DictCache.load();

        listenClipboard();
        // The isRegistered check stops the same subscriber from being registered twice; onDestroy
        // performs the matching unregister.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Releases everything onCreate set up. The receiver is always registered in onCreate, so
        // unregistering it here pairs with that.
        super.onDestroy();
        backgroundHelper.release();
        unregisterReceiver(screenReceiver);
        ttsEngine.release();
        if (clipboardManager != null && clipListener != null)
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers any posted String here on the main thread. Only the settings-refresh
     * signal is acted on: reloading the snapshot makes the clipboard listener see a changed
     * copy-search switch.
     */
    public void onEventMainThread(String category) {
        if ("refresh_take_word_setting".equals(category)) {
            takeWordSetting = TakeWordSetting.newInstance();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the glossary tab, when exitEditMode() returns false, this returns without calling
        // super, so the press goes no further. Otherwise a first press shows the toast and records
        // the time, and a second press within 2000 ms reaches super. For example, presses at 10000
        // and 11500 reach super, while presses at 10000 and 13000 show the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewPager.getCurrentItem() == 2 &&
                    fragments.get(2) instanceof GlossaryFragment &&
                    !((GlossaryFragment) fragments.get(2)).exitEditMode()) {
                return false;
            }

            long now = System.currentTimeMillis();
            if (now - lastBackPressTime > 2000) {
                ToastUtils.show("再按一次退出程序");
                lastBackPressTime = now;
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RECORD_AUDIO_REQUEST_CODE) {
            // Only the first grant result is checked; an empty result counts as a refusal.
            // permissionDialog is set by the time this code arrives, because only that popup
            // issues the request.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "该功能需要录音权限", Toast.LENGTH_LONG).show();
                permissionDialog.setBusy(false);
            } else {
                permissionDialog.setBusy(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A logged-in user whose id string is empty is logged out before anything below reads the
        // user.
        User loginnedUser = UserDataMan.getUserDataMan().getUser();
        if (loginnedUser != null && TextUtils.isEmpty(loginnedUser.getUserIdStr()))
            UserDataMan.getUserDataMan().unLogin();

        if (firstResume) {
            firstResume = false;
            fetchAppUpdate();
            loadInterstitials();

            // 可能在前台，拉起后台服务，开始取词
            moveDictFiles();
            restoreFloatWindow();
            startSearchService();
            // Runs in the same first resume before showWordReviewNotification, so on API 26 and up
            // the channel exists before the first review notification is posted.
            createNotificationChannel(); // 初始化通知渠道
            if (!UserConfig.VIP_FLAG)
                backgroundHelper.requestAd(this);
        }

        // 提示用户是否需要复习
        showWordReviewNotification();
        // Runs on every resume: the review check (throttled inside) and a message fetch for the
        // listed categories.
        MsgDataMan.getDataMan().receiveMsgs("audio,radio,baike,book,read,person,followread,friend");
    }

    /**
     * Shown when storage permission is permanently refused. The button opens this app's system
     * settings page, and for updates whose type isn't 0 it also finishes the activity, so the user
     * can't go on without updating.
     */
    void permissionNeverAsk() {
        final TipDialog tipDialog = new TipDialog();
        tipDialog.setSwitch(false);
        tipDialog.setContent(getString(R.string.permission_storage_update));
        tipDialog.setBtnCommitListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               tipDialog.dismiss();
                                               Intent localIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                               localIntent.setData(Uri.parse("package:" + getPackageName()));
                                               startActivity(localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                               if (appUpdate != null && appUpdate.getUpdateType() != 0) {
                                                   finish();
                                               }
                                           }
                                       }
        );
        tipDialog.show(getSupportFragmentManager(), "neverAsk");
    }

    /**
     * Handles screen-off, user-present and review-notification taps. It is registered for the
     * activity's lifetime, so these events are handled only while this activity exists.
     */
    class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // 锁屏时，已登录且开启了锁屏单词则弹出锁屏页面
                XiaoYouApplication.keepFloatActivities = true;
                if (!UserDataMan.getUserDataMan().isLogin()) {
                    return;
                }
                User user = UserDataMan.getUserDataMan().getUser();
                // Lock words are on by default per user. On API 26 and up without overlay
                // permission, the switch is saved as off and stays off until changed elsewhere.
                if (!SuperDataMan.getPref("word_lock_open_" + user.getUserId(), true)) {
                    return;
                }
                if (!FloatPermissionUtils.hasFloatPermission(Tabhome.this)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 安卓8.0以上没有打开悬浮窗权限时，应该关闭掉锁屏状态
                    SuperDataMan.savePref("word_lock_open_" + user.getUserId(), false);
                    return;
                }
                Intent floatIntent = new Intent(Tabhome.this, FloatLockActivity.class);
                // EXCLUDE_FROM_RECENTS keeps the lock page out of the recent-apps list.
                floatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(floatIntent);
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                XiaoYouApplication.keepFloatActivities = false;
            } else if (action.equals("notify_word_review_click")) {
                // 利用广播，点击通知后进入复习单词页面
                showReviewDialog();
            }
        }
    }

    /**
     * Every icon and label is first reset to the inactive style and then only the selected one is
     * highlighted, so a page added here must get both a reset line and a case. Tabs 0 and 3 use
     * the dark status bar mode and tabs 1 and 2 the light one.
     */
    public class TabPageListener implements ViewPager.OnPageChangeListener {

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int position) {
            dictIcon.setImageDrawable(getResources().getDrawable(R.drawable.dict_blur));
            transIcon.setImageDrawable(getResources().getDrawable(R.drawable.trans_blur));
            wordbookIcon.setImageDrawable(getResources().getDrawable(R.drawable.wordbook_blur));
            mineIcon.setImageDrawable(getResources().getDrawable(R.drawable.wo_blur));
            dictText.setTextColor(getResources().getColor(R.color.main_color_disabled));
            mineText.setTextColor(getResources().getColor(R.color.main_color_disabled));
            transText.setTextColor(getResources().getColor(R.color.main_color_disabled));
            wordbookText.setTextColor(getResources().getColor(R.color.main_color_disabled));

            switch (position) {
                case 0:
                    dictIcon.setImageDrawable(getResources().getDrawable(R.drawable.dict_pressed));
                    dictText.setTextColor(getResources().getColor(R.color.main_color));
                    break;
                case 1:
                    transIcon.setImageDrawable(getResources().getDrawable(R.drawable.trans_pressed));
                    transText.setTextColor(getResources().getColor(R.color.main_color));
                    break;
                case 2:
                    wordbookIcon.setImageDrawable(getResources().getDrawable(R.drawable.wordbook_pressed));
                    wordbookText.setTextColor(getResources().getColor(R.color.main_color));
                    break;
                case 3:
                    mineIcon.setImageDrawable(getResources().getDrawable(R.drawable.wo_pressed));
                    mineText.setTextColor(getResources().getColor(R.color.main_color));
                    break;
            }

            currentTab = position;
            BehaviourLogUtils.sendBehaviourLog(instance, "-home-bottom-tab-selected",
                    BehaviourLogUtils.getValueMap().putValue("keyName", "首页-底部tab点击")
                            .putValue("index", position + ""));

            // On the first glossary selection per activity instance, shows the word book guide if
            // the NewbieGuide flag is still 0, and otherwise posts "loadGlossaryFragment" for the
            // fragment to load.
            if (currentTab == 2 && fragments.get(2) instanceof GlossaryFragment) {
                if (guideShown) {
                    guideShown = false;
                    int showGlossaryGuide = getSharedPreferences("NewbieGuide", 0).getInt("showGlossaryGuide", 0);
                    if (showGlossaryGuide == 0) {
                        ((GlossaryFragment) fragments.get(2)).showWordBookGuide();
                    } else {
                        EventBus.getDefault().post("loadGlossaryFragment");
                    }
                }
            }

            // 切换状态栏模式
            if (currentTab == 0 || currentTab == 3) {
                StatusBarCompat.setDarkMode(Tabhome.this);
            } else {
                StatusBarCompat.setLightMode(Tabhome.this);
            }
        }

        public void onPageScrollStateChanged(int arg0) {
        }

    }

    /**
     * Each tab view gets a listener with its fixed page index. The pager then calls onPageSelected
     * when the page actually changes, which does the styling and logging.
     */
    public class TabClickListener implements View.OnClickListener {
        private int index = 0;

        public TabClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }
}
