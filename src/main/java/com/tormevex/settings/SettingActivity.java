/*
 * Runs the settings screen, where each row or switch either saves a preference, opens another
 * screen or starts an update check. The update path goes from the check row to fetchUpdate, which
 * stores the server's AppUpdate in latestUpdate and passes it to handleUpdate. That method picks
 * an optional or a forced dialog, and the dialog's button calls downloadApk, which reads the
 * download URL from latestUpdate. The two playback switches are kept linked so that background
 * play is on only while play-close is on.
 */
package com.tormevex.settings;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.qq.e.comm.managers.setting.GlobalSetting;
import com.tormevex.appupdate.AppDData;
import com.tormevex.appupdate.AppDownload;
import com.tormevex.appupdate.AppUpdate;
import com.tormevex.appupdate.AppUpdateDataMan;
import com.tormevex.base.ETActivity;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.DialogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebase.data.AnswerModeDataman;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

import app.ads.TtAdHelper;

import de.greenrobot.event.EventBus;

public class SettingActivity extends ETActivity {

    private View checkUpdateView;

    /**
     * Unlike showUpdateDialog, this passes only the upgrade label and no cancel label. Its click
     * starts the download and logs the title and version code; for example, title T and code 12
     * give the heading 发现新版本：T 12.
     */
    private void showMustUpdateDialog(final AppUpdate appUpdate) {
        DialogUtils.showMustConfirmNormalDia("发现新版本：" + appUpdate.getTitle() + " " + appUpdate.getVerCode(), appUpdate.getRemark(), "升级", SettingActivity.this, new
                View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadApk(appUpdate.getTitle() + " " + appUpdate.getVerCode());
                        BehaviourLogUtils.sendBehaviourLog(mInstance,"-setting-must-update-download",BehaviourLogUtils.getValueMap().putValue("appTitle",appUpdate.getTitle()).putValue("appVerCode",appUpdate.getVerCode()+""));
                    }
                });
    }


    private View recordView;

    /**
     * Uses the same heading and click action as showMustUpdateDialog, but also passes a cancel
     * label and logs under its own event tag.
     */
    private void showUpdateDialog(final AppUpdate appUpdate) {
        DialogUtils.showConfirmNormalDia("发现新版本：" + appUpdate.getTitle() + " " + appUpdate.getVerCode(), appUpdate.getRemark(), "升级", "取消", SettingActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadApk(appUpdate.getTitle() + " " + appUpdate.getVerCode());
                BehaviourLogUtils.sendBehaviourLog(mInstance,"-setting-update-download",BehaviourLogUtils.getValueMap().putValue("appTitle",appUpdate.getTitle()).putValue("appVerCode",appUpdate.getVerCode()+""));
            }
        });
    }

    private TextView versionText;

    private View clearCacheView;

    private CheckBox personalAdCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(app.ixdetec.R.layout.activity_setting);
        checkUpdateView = findViewById(app.ixdetec.R.id.check_update);
        recordView = findViewById(app.ixdetec.R.id.record_info);
        versionText = (TextView) findViewById(app.ixdetec.R.id.version_text);
        clearCacheView = findViewById(app.ixdetec.R.id.clear_cache);

        personalAdCheckBox = (CheckBox) findViewById(app.ixdetec.R.id.personal_ad_check);
        // The saved value defaults to false and is set before the listener is attached, so loading
        // it does not save it again or notify the ad settings.
        personalAdCheckBox.setChecked(SuperDataMan.getPref("personal_ad_setting", false));
        personalAdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change is stored first, then sent to GlobalSetting as 1 for on or 0 for off;
                // after that, TtAdHelper is asked to refresh its ad config.
                SuperDataMan.savePref("personal_ad_setting",isChecked);
                GlobalSetting.setPersonalizedState(isChecked?1:0);
                TtAdHelper.refreshAdConfig();
            }
        });
        clearCacheView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ToastUtils.showCustomizeToast("已清空缓存");
            }
        });
        recordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingNavigator.openBrowser(mInstance, "https://beian.miit.gov.cn/#/Integrated/index");
            }
        });

        checkUpdateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cached result from an earlier fetch is reused without a network call; until a
                // fetch succeeds, latestUpdate stays null and each tap fetches again.
                if (latestUpdate != null) {
                    handleUpdate(latestUpdate);
                } else {
                    fetchUpdate();
                }
            }
        });

        View protocolView = findViewById(app.ixdetec.R.id.market_score);
        protocolView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toMarket(v);
            }
        });

        View feedBack = findViewById(app.ixdetec.R.id.feedback);
        feedBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toFeedBack(v);
            }
        });
        View logOut = findViewById(app.ixdetec.R.id.logout_layout);
        View logOutGap = findViewById(app.ixdetec.R.id.logout_gap);

        // The logout row and its gap are made visible here only for a logged-in user; otherwise
        // their layout visibility is kept.
        if (UserDataMan.getUserDataMan().isLogin()) {
            logOutGap.setVisibility(View.VISIBLE);
            logOut.setVisibility(View.VISIBLE);
        }
        logOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked again at click time; if the user is no longer logged in, the
                // tap does nothing.
                if (UserDataMan.getUserDataMan().isLogin()) {
                    final SwDialog swDialog = new SwDialog(SettingActivity.this, "是否要退出登录", "退出后无法添加单词本\n部分功能也将无法使用");
                    swDialog.setOkListener(new SwDialog.DialogListener() {
                        @Override
                        public void handle() {
                            // On confirm, the saved read seconds for the day are reset to 0 before
                            // logging out. Then a refreshGlossaryFragment string event is posted
                            // on the default EventBus and the screen closes.
                            swDialog.dismiss();
                            SuperDataMan.savePref("day_complete_read_second", 0);
                            UserDataMan.getUserDataMan().unLogin();
                            ToastUtils.show("退出成功！");
                            EventBus.getDefault().post("refreshGlossaryFragment");
                            finish();
                        }
                    });
                    swDialog.show();
                }
            }
        });

        TextView logOut2 = (TextView) findViewById(app.ixdetec.R.id.logout);
        logOut2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This second logout control opens the logout screen rather than the confirm
                // dialog.
                UserForwardHelper.toUserLogOutActivity(mInstance);
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-logout-action");
            }
        });
        // A stored user object also reveals both logout controls, apart from the isLogin check
        // above.
        if (UserDataMan.getUserDataMan().getUser() != null) {
            logOut2.setVisibility(View.VISIBLE);
            logOut.setVisibility(View.VISIBLE);
        }

        playCloseToggle = (ToggleButton) findViewById(app.ixdetec.R.id.play_close_toggle);

        // Both playback switches default to on, and each saved value is set before its listener is
        // attached, so loading it fires nothing.
        playCloseToggle.setChecked(SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true));

        playCloseToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Keeps the rule that background play needs play-close: turning this off also
                // turns background off and saves both as false. Setting playBackgroundToggle here
                // fires its own listener, which saves false once more.
                if (b) {
                    SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_CLOSE, true);
                } else {
                    playCloseToggle.setChecked(false);
                    playBackgroundToggle.setChecked(false);
                    SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_CLOSE, false);
                    SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_BACKGROUND, false);
                }
            }
        });

        playBackgroundToggle = (ToggleButton) findViewById(app.ixdetec.R.id.play_background_toggle);

        playBackgroundToggle.setChecked(SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_BACKGROUND, true));

        playBackgroundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning background play on also turns play-close on; that setChecked fires the
                // play-close listener with true, which saves it again, so both end up true.
                // Turning background off leaves play-close as it was.
                if (b) {
                    playBackgroundToggle.setChecked(true);
                    playCloseToggle.setChecked(true);


                    SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_BACKGROUND, true);
                    SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_CLOSE, true);
                } else {
                    SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_BACKGROUND, false);
                }
            }
        });


        answerModeToggle = (ToggleButton) findViewById(app.ixdetec.R.id.answer_mode_toggle);

        // The answer mode switch defaults to on; each change is saved and then applied through
        // AnswerModeDataman's openAll or closeAll.
        answerModeToggle.setChecked(SuperDataMan.getPref("book_acswer_model_all", true));

        answerModeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    answerModeToggle.setChecked(true);

                    SuperDataMan.savePref("book_acswer_model_all", true);

                    AnswerModeDataman.getManager().openAll();
                } else {

                    SuperDataMan.savePref("book_acswer_model_all", false);
                    AnswerModeDataman.getManager().closeAll();
                }
            }
        });
    }


    private ToggleButton playCloseToggle;


    private ToggleButton playBackgroundToggle;

    private ToggleButton answerModeToggle;

    private ToggleButton spareToggle;

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Refuses to start a second download while the current AppDData reports it is downloading. It
     * needs latestUpdate to be set, since the URL comes from it; in this class the dialogs that
     * call it are shown only from handleUpdate, which the check row feeds with latestUpdate.
     */
    public void downloadApk(String title) {
        if (downloadData != null && downloadData.isDownloading()) {
            ToastUtils.show(this, "已在下载了，请稍后!");
            return;
        }
        // A missing app name becomes 未命名 for the download.
        String name = UserConfig.APP_NAME;
        if (UserConfig.APP_NAME == null) {
            name = "未命名";
        }
        downloadData = new AppDData(latestUpdate.getUrl(), name);
        AppDownload appDownload = new AppDownload(this, downloadData);
        appDownload.startDownload();
    }


    /**
     * These public methods take a View, the shape an onClick handler needs; toMarket and
     * toFeedBack are also called from listeners set in onCreate.
     */
    public void toAbout(View view) {
        SettingNavigator.openFeed(this);
    }

    public void toFeedBack(View view) {
        // Type 0 opens the feedback mode; 1 would open the report mode.
        SettingNavigator.openFeedToMe(this,0);
    }

    public void toLogOut(View view) {
        SettingNavigator.openLogOut(this);
    }

    public void toMarket(View view) {
        // Opens the app store page for this app's own package name.
        app.common.market.AppMarketUtils.openMarket(this, getPackageName());
    }

    public void toPersonList(View view) {
        ForwardHelper.toWebActivity(this, getString(app.ixdetec.R.string.person_list_url), getString(app.ixdetec.R.string.person_list_title));
    }

    public void toThirdList(View view) {
        ForwardHelper.toWebActivity(this, getString(app.ixdetec.R.string.third_list_url), getString(app.ixdetec.R.string.third_list_title));
    }

    private AppUpdate latestUpdate;
    private AppDData downloadData;

    /**
     * Does nothing for a null update or a null version code. If AndroidUtils.isUpdate says the
     * code calls for an update, type 0 gets the optional dialog, types 1 and 2 both get the forced
     * one, and any other type shows nothing. If no update is needed, a toast says the app is
     * current.
     */
    public void handleUpdate(AppUpdate appUpdate) {
        if (appUpdate != null && appUpdate.getVerCode() != null) {
            boolean needUpdate = AndroidUtils.isUpdate(appUpdate.getVerCode(), SettingActivity.this);
            if (needUpdate) {
                if (appUpdate.getUpdateType() == 0) {
                    showUpdateDialog(appUpdate);
                } else if (appUpdate.getUpdateType() == 1) {
                    showMustUpdateDialog(appUpdate);
                } else if (appUpdate.getUpdateType() == 2) {
                    showMustUpdateDialog(appUpdate);
                }
            } else {
                ToastUtils.showCustomizeToast("已是最新版本");
            }
        }
    }

    public void fetchUpdate() {
        // With no network, only a toast is shown and no request is sent.
        if (!AndroidUtils.isNetworkConnected(this)) {
            ToastUtils.show("网络连接失败");
        } else {
            AppUpdateDataMan.getAppUpdateDataMan().listAppUpdate(new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object data, Object extData) {
                    // The result comes in extData and is cached for later taps before it is
                    // handled.
                    latestUpdate = (AppUpdate) extData;
                    handleUpdate(latestUpdate);
                }

                @Override
                public void onFail(Object data, String err) {

                }
            });
        }
    }

}
