/*
 * Settings screen for cross-app word capture. Three rows toggle the capture service, online
 * fallback translation and search-after-copy; each is persisted through a TakeWordSetting object
 * and mirrored in its switch icon. Turning capture on must pass a chain of checks before
 * FloatWindowService is started: storage permission, SDK range, overlay permission, background
 * popup permission, then Tesseract data. If the tessdata files are missing from the cache
 * directory, initTraineddata unzips them from assets on a background thread and completes the
 * enabling on the main thread. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy; it posts a refresh event on each toggle and listens for a close request.
 */
package com.pelterio.radishdict;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.pelterio.radishdict.basefloat.FloatPermissionUtils;
import com.pelterio.radishdict.basefloat.FloatWindowCompat;
import com.pelterio.radishdict.data.TakeWordSetting;
import com.pelterio.radishdict.service.FloatWindowService;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.CustomizeTipDialog;
import com.tormevex.base.view.DialogLoading;
import com.tormevex.base.view.TipDialog;
import com.tormevex.base.view.TipDialog3;
import com.tormevex.base.view.TopImageTipDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TakeWordSettingActivity extends ETActivity {
    /**
     * Holds the three flags. Every toggle changes it and then calls save so the choice persists.
     */
    private TakeWordSetting setting = TakeWordSetting.newInstance();
    private View takeWordView;//跨软件取词
    private View tryOnlineView; //找不到解释时，尝试在线翻译
    private View useGuideView; //使用指引
    private ImageView takeWordSwitch; //跨软件取词启服开关
    private ImageView tryOnlineSwitch; //找不到解释时，尝试在线翻译开关
    private View copyContentSearchView; //复制后自动翻译
    private ImageView copyContentSearchSwitch; //复制后自动翻译开关
    private DialogLoading loadingDialog; //加载提示框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_word_setting);
        // The views must be looked up first, because both the listeners and the switch icons below
        // use them.
        initView();
        initListener();
        updateSwitches();
        // The isRegistered guard keeps this instance from being registered a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Asks whether to open the overlay permission screen, and confirming hands off to
     * FloatPermissionUtils. The toggle is not retried afterwards, so the user taps it again once
     * permission is granted.
     */
    private void showFloatPermissionDialog() {
        TipDialog3 dialog = new TipDialog3();
        dialog.setTitle("没有悬浮窗权限");
        dialog.setContent("前往打开悬浮窗权限吗？");
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FloatPermissionUtils.requestFloatPermission(TakeWordSettingActivity.this);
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

    /**
     * Shows the usage guide layout, and the init callback wires its OK button to dismiss the
     * dialog.
     */
    private void showUseGuideDialog() {
        CustomizeTipDialog dialog = CustomizeTipDialog.newInstance(R.layout.take_word_use_guide_tip_layout);
        dialog.setInitViewAction(new CustomizeTipDialog.InitViewAction() {
            @Override
            public void init(View view) {
                View okBtnView = view.findViewById(R.id.okBtn);
                okBtnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show(getSupportFragmentManager(), "showUseGuide");
    }


    private void initListener() {
        takeWordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission is checked before either direction is taken, so even turning
                // capture off requires it.
                if(!PermissionUtils.isStoragePermissioned(TakeWordSettingActivity.this)){
                    PermissionUtils.checkStoragePermission("1、存储权限：\n下载离线词典，离线查词更高效。", null);
                    return;
                }
                final Intent intent = new Intent(TakeWordSettingActivity.this, FloatWindowService.class);
                // Turning off stops the service, sets the icon to off, saves the cleared flag and
                // logs the action.
                if (setting.isOpenTakeWord()) {
                    stopService(intent);
                    takeWordSwitch.setImageResource(R.mipmap.ic_switch_off);
                    setting.setOpenTakeWord(false);
                    setting.save();
                    BehaviourLogUtils.sendBehaviourLog(mInstance, "-take-word-close",
                            BehaviourLogUtils.getValueMap().putValue("keyName", "跨屏取词-关闭"));
                } else {
                    int sdkInt = Build.VERSION.SDK_INT;
                    // API levels 18 to 20 are refused with a toast before any permission check is
                    // made.
                    if (sdkInt >= 18 && sdkInt < 21) {
                        //android4.3~5.0的手机限制
                        ToastUtils.show("该版本不支持跨软件取词");
                        return;
                    }

                    // Either a missing overlay permission or a restriction reported by
                    // FloatWindowCompat leads to the permission dialog.
                    if (!FloatPermissionUtils.hasFloatPermission(TakeWordSettingActivity.this) || FloatWindowCompat.isFloatWindowRestricted()) {
                        ToastUtils.show("没有悬浮窗权限");
                        showFloatPermissionDialog();
                        return;
                    }

                    // The reflective app-op check runs only on devices that FloatWindowCompat says
                    // need the background popup permission. A failed check only shows a toast.
                    if (FloatWindowCompat.needBackgroundPopupPermission() && !checkFloatWindowPermission()) {
                        ToastUtils.show("需要返台弹出界面权限！");
                        return;
                    }
                    //tessdata初始化
                    boolean inited = SuperDataMan.getPref("copyTraineddataOk", false) && new File(getCacheDir(), "tessdata/eng.traineddata").exists();
                    if (!inited) {
                        // The loading dialog stays up until initTraineddata posts its result, and
                        // that callback finishes the enabling; this is why the method returns
                        // here.
                        loadingDialog.showShare(takeWordView, 0, 0, 0);
                        initTraineddata();
                        return;
                    }
                    // These are the same enabling steps that the success callback in
                    // initTraineddata runs.
                    startService(intent);
                    setting.setOpenTakeWord(true);
                    setting.save();
                    takeWordSwitch.setImageResource(R.mipmap.ic_switch_on);
                    showTakeWordHintDialog();
                    BehaviourLogUtils.sendBehaviourLog(mInstance, "-take-word-open",
                            BehaviourLogUtils.getValueMap().putValue("keyName", "跨屏取词-开启"));
                }
            }
        });
        useGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUseGuideDialog();
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-take-word-use-guide",
                        BehaviourLogUtils.getValueMap().putValue("keyName",
                                "跨屏取词-点击使用指引"));
            }
        });
        tryOnlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips and saves the flag, updates the icon, then posts the
                // refresh_take_word_setting string on EventBus and logs the new value.
                setting.setTryOnline(!setting.isTryOnline());
                setting.save();
                if (setting.isTryOnline()) {
                    tryOnlineSwitch.setImageResource(R.mipmap.ic_switch_on);
                } else {
                    tryOnlineSwitch.setImageResource(R.mipmap.ic_switch_off);
                }
                EventBus.getDefault().post("refresh_take_word_setting");
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-take-word-try-online",
                        BehaviourLogUtils.getValueMap().putValue("keyName",
                                "跨屏取词-找不到解释时，尝试在线翻译").putValue(
                                "isOpen", setting.isTryOnline() + ""));
            }
        });
        copyContentSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the online-translation row, applied to the copy-search flag.
                setting.setCopyContentSearch(!setting.isCopyContentSearch());
                setting.save();
                if (setting.isCopyContentSearch()) {
                    copyContentSearchSwitch.setImageResource(R.mipmap.ic_switch_on);
                } else {
                    copyContentSearchSwitch.setImageResource(R.mipmap.ic_switch_off);
                }
                EventBus.getDefault().post("refresh_take_word_setting");
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-take-word-copy-search",
                        BehaviourLogUtils.getValueMap().putValue("keyName",
                                "是否开启复制后自动查词").putValue(
                                "isOpen", setting.isCopyContentSearch() + ""));
            }
        });
    }

    /**
     * Runs on a ThreadHelper background thread. It re-checks the same condition as the click
     * handler, unzips every archive under assets/traineddata into cacheDir/tessdata, then posts to
     * the main thread to start the service. An IOException anywhere aborts the work, dismisses the
     * loading dialog and shows a toast. In that case the flag stays unset, so the next tap
     * extracts again.
     */
    private void initTraineddata() {
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                try {
                    boolean inited = SuperDataMan.getPref("copyTraineddataOk", false) && new File(getCacheDir(), "tessdata/eng.traineddata").exists();
                    if (!inited) {
                        String tessdataPath = getCacheDir() + "/tessdata";
                        File mkdir = new File(tessdataPath);
                        if (!mkdir.exists()) {
                            mkdir.mkdirs();
                        }

                        int len;
                        byte[] buffer = new byte[1024];
                        String assetsDir = "traineddata";
                        // Every asset in this folder is read as a zip archive.
                        String[] list = getAssets().list(assetsDir);

                        for (String file : list) {
                            InputStream ins = getAssets().open(assetsDir + "/" + file);
                            try (ZipInputStream zis = new ZipInputStream(ins)) {
                                ZipEntry ze = zis.getNextEntry();
                                while (ze != null) {
                                    if (!ze.isDirectory()) {
                                        String name = ze.getName();
                                        // Directory parts of entry names are dropped, so every
                                        // file lands directly in tessdata. For example,
                                        // data/eng.traineddata becomes tessdata/eng.traineddata,
                                        // and entries with the same file name overwrite each
                                        // other.
                                        String fileName = name.substring(name.lastIndexOf("/") + 1);
                                        File newFile = new File(tessdataPath + "/" + fileName);
                                        newFile.createNewFile();
                                        try (FileOutputStream fos = new FileOutputStream(newFile)) {
                                            // The shared 1 KB buffer copies the current entry
                                            // until read returns a non-positive count, which marks
                                            // the end of that entry.
                                            while ((len = zis.read(buffer)) > 0) {
                                                fos.write(buffer, 0, len);
                                            }
                                        }
                                    }
                                    ze = zis.getNextEntry();
                                }
                            }
                        }
                        // The flag is written only after every archive has been extracted, so a
                        // partial extraction is redone on the next attempt.
                        SuperDataMan.savePref("copyTraineddataOk", true);
                    }
                    // Dismissing the dialog, changing the icon and starting the service are posted
                    // to the main looper instead of running on the worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            final Intent intent = new Intent(TakeWordSettingActivity.this, FloatWindowService.class);
                            startService(intent);
                            setting.setOpenTakeWord(true);
                            setting.save();
                            takeWordSwitch.setImageResource(R.mipmap.ic_switch_on);
                            showTakeWordHintDialog();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            ToastUtils.show("初始化失败");
                        }
                    });
                }
            }
        });
    }

    private void initView() {
        takeWordView = findViewById(R.id.takeWord);
        tryOnlineView = findViewById(R.id.tryOnline);
        useGuideView = findViewById(R.id.useGuide);
        takeWordSwitch = findViewById(R.id.takeWordSwitch);
        tryOnlineSwitch = findViewById(R.id.tryOnlineSwitch);
        copyContentSearchView = findViewById(R.id.copyContentSearch);
        copyContentSearchSwitch = findViewById(R.id.copyContentSearchSwitch);
        // Created once and anchored to the capture row; the click handler and initTraineddata both
        // show or dismiss this instance.
        loadingDialog = new DialogLoading(this, takeWordView, "初始化中...");
    }

    /**
     * True only when both external storage write and read permissions are granted.
     */
    private boolean isAllMustPermissioned() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Sends the user to this app's system details page in a new task, where storage permission can
     * be granted by hand.
     */
    private void showDialogTipUserGoToAppSettting() {
        final TipDialog dialog = TipDialog.newInstance();
        dialog.setSwitch(true);
        dialog.setTitle("存储权限不可用");
        dialog.setContent("为了让您享受更好的体验，请到设置界面开启权限");
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            }
        });
        dialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "permission");
    }

    // 通过反射调用checkOpNoThrow检查op 10021是否被允许
    private boolean checkFloatWindowPermission() {
        int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            AppOpsManager ops = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class<?> clazz = ops.getClass();
                Method method = clazz.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                int mode = (Integer) method.invoke(ops, 10021, Process.myUid(), getPackageName());
                return (mode == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Repaints all three switch icons from the saved setting, so the screen matches what was
     * stored.
     */
    private void updateSwitches() {
        if (setting.isOpenTakeWord()) {
            takeWordSwitch.setImageResource(R.mipmap.ic_switch_on);
        } else {
            takeWordSwitch.setImageResource(R.mipmap.ic_switch_off);
        }
        if (setting.isTryOnline()) {
            tryOnlineSwitch.setImageResource(R.mipmap.ic_switch_on);
        } else {
            tryOnlineSwitch.setImageResource(R.mipmap.ic_switch_off);
        }
        if (setting.isCopyContentSearch()) {
            copyContentSearchSwitch.setImageResource(R.mipmap.ic_switch_on);
        } else {
            copyContentSearchSwitch.setImageResource(R.mipmap.ic_switch_off);
        }
    }

    /**
     * EventBus delivers String events here on the main thread. closeTakeWord turns the flag and
     * the icon off, but save is not called here.
     */
    public void onEventMainThread(String tag) {
        if ("closeTakeWord".equals(tag)) {
            if (isFinishing()) {
                return;
            }
            setting.setOpenTakeWord(false);
            takeWordSwitch.setImageResource(R.mipmap.ic_switch_off);
        }
    }


    private void showTakeWordHintDialog() {
        // A stored pref makes this dialog show only once. The pref is written as soon as the
        // dialog is shown, not when it is dismissed.
        if (SuperDataMan.getPref("take_word_hint_showed", false)) {
            return;
        }
        TopImageTipDialog dialog = new TopImageTipDialog();
        dialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "takeWordHintDialog");
        SuperDataMan.savePref("take_word_hint_showed", true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 12345) {
            if (permissions == null || grantResults == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        if (!this.shouldShowRequestPermissionRationale(permissions[0])) {
                            showDialogTipUserGoToAppSettting();
                        }
                    } else {
                        PermissionUtils.resetTTSdkFilePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the permission_tips string in a dialog whose button only dismisses it.
     */
    public void showPermissionTip() {
        TipDialog dialog = new TipDialog();
        dialog.setContent(getString(R.string.permission_tips));
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "showWarining");
    }


    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in onCreate, so the destroyed activity
        // receives no further events.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
