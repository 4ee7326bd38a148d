/*
 * Gates features behind Android runtime permissions for storage (the READ_MEDIA_AUDIO permission),
 * camera and audio recording, singly or in pairs. Each public check method tests the grant through
 * XXPermissions and calls onSuccess at once when everything is granted. Otherwise a private dialog
 * method either explains the need and, on confirm, starts a runtime request, or, when every
 * permission in the group was earlier denied for good, points the user to the system settings
 * page. The "denied for good" flags live in preferences through SuperDataMan: the request callback
 * writes them on denial, and the dialog methods read them to pick a path. Dialogs are shown on
 * ETApplication.currentActivity, so every call that can show one needs a foreground
 * FragmentActivity.
 */
package com.tormevex.base.util;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.tormevex.base.ETApplication;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.view.TipDialog;
import com.tormevex.sdk.common.SdkConfig;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * Static helpers only. Lasting state is the three preference flags below plus the SDK file path
 * that is rewritten after a grant.
 */
public class PermissionUtils {

    /**
     * Preference keys for the per-group flags. Each holds the last "never ask again" value
     * reported on denial and reads as false until first written.
     */
    private static final String REQUEST_STORAGE_PERMISSION = "request_storage_permission";
    private static final String REQUEST_CAMERA_PERMISSION = "request_camera_permission";
    private static final String REQUEST_RECORD_PERMISSION = "request_record_permission";

    /**
     * The callback may be null. When both permissions are already granted, onSuccess runs
     * synchronously on the caller's thread and no dialog appears; otherwise the outcome arrives
     * later through the dialog flow, or not at all if the settings dialog is chosen.
     */
    public static void checkStorageAndCameraPermission(String tip, OnPermissionResultCallBack onPermissionResultCallBack) {
        if (!PermissionUtils.isCameraAndStoragePermissioned(ETApplication.getInstance())) {
            showDialogTipUserRequestStorageAndCameraPermission(tip, onPermissionResultCallBack);
        } else {
            if (onPermissionResultCallBack != null) {
                onPermissionResultCallBack.onSuccess();
            }
        }
    }

    /**
     * Same pattern as the storage-and-camera check, for storage plus recording. The inline
     * isGranted call is true only if both permissions are granted.
     */
    public static void checkStorageAnRecordPermission(String tip, OnPermissionResultCallBack onPermissionResultCallBack) {
        if (!XXPermissions.isGranted(ETApplication.getInstance(), "android.permission.READ_MEDIA_AUDIO", "android.permission.RECORD_AUDIO")) {
            showDialogTipUserRequestStorageAndRecordPermission(tip, onPermissionResultCallBack);
        } else {
            if (onPermissionResultCallBack != null) {
                onPermissionResultCallBack.onSuccess();
            }
        }
    }

    /**
     * Single-permission variant for recording; the callback rules match the storage-and-camera
     * check.
     */
    public static void checkRecordPermission(String tip, OnPermissionResultCallBack onPermissionResultCallBack) {
        if (!PermissionUtils.isRecordPermissioned()) {
            showDialogTipUserRequestRecordPermission(tip, onPermissionResultCallBack);
        } else {
            if (onPermissionResultCallBack != null) {
                onPermissionResultCallBack.onSuccess();
            }
        }
    }

    /**
     * Single-permission variant for storage; a granted state skips both the dialog and the stored
     * flag.
     */
    public static void checkStoragePermission(String tip, OnPermissionResultCallBack onPermissionResultCallBack) {
        if (!PermissionUtils.isStoragePermissioned(ETApplication.getInstance())) {
            showDialogTipUserRequestStoragePermission(tip, onPermissionResultCallBack);
        } else {
            if (onPermissionResultCallBack != null) {
                onPermissionResultCallBack.onSuccess();
            }
        }
    }

    /**
     * Single-permission variant for the camera, following the same grant-then-dialog order as the
     * other checks.
     */
    public static void checkCameraPermission(String tip, OnPermissionResultCallBack onPermissionResultCallBack) {
        if (!PermissionUtils.isCameraPermissioned(ETApplication.getInstance())) {
            showDialogTipUserRequestCameraPermission(tip, onPermissionResultCallBack);
        } else {
            if (onPermissionResultCallBack != null) {
                onPermissionResultCallBack.onSuccess();
            }
        }
    }

    /**
     * Both permissions must be granted to skip the dialog. One missing grant sends the whole pair
     * through the request flow, which asks for both again.
     */
    public static void checkRecordAndCameraPermission(String tip, OnPermissionResultCallBack onPermissionResultCallBack) {
        if (!XXPermissions.isGranted(ETApplication.getInstance(), "android.permission.RECORD_AUDIO", "android.permission.CAMERA")) {
            showDialogTipUserRequestRecordAndCameraPermission(tip, onPermissionResultCallBack);
        } else {
            if (onPermissionResultCallBack != null) {
                onPermissionResultCallBack.onSuccess();
            }
        }
    }

    /**
     * Takes the settings route only when both the storage flag and the record flag are true.
     * Example: storage denied for good (true) and record denied once (false) gives true && false =
     * false, so the explanation dialog appears again and a new runtime request covers both
     * permissions.
     */
    private static void showDialogTipUserRequestStorageAndRecordPermission(String tip, OnPermissionResultCallBack onPermissionResultCallBack) {
        if (PermissionUtils.getRequestStorageStatus() && PermissionUtils.getRecordStatus()) {
            showDialogTipUserGoToAppSettting("存储和录音权限不可用", "android.permission.READ_MEDIA_AUDIO", "android.permission.RECORD_AUDIO");
        } else {
            TipDialog tipDialog = TipDialog.newInstance();
            tipDialog.setSwitch(true);
            tipDialog.setTitle("存储/录音权限不可用");
            // The caller's tip follows a fixed introductory line, so it should name the
            // permissions and their use; a null tip is joined as the text "null".
            String content = "为了让您享受更好的体验，我们需获取以下权限：\n" + tip;
            tipDialog.setContent(content);
            tipDialog.setBtnCommitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes first. From here on, the result comes only from the
                    // XXPermissions callback in showRequestPermission.
                    tipDialog.dismiss();
                    showRequestPermission("存储/录音权限", onPermissionResultCallBack, "android.permission.READ_MEDIA_AUDIO", "android.permission.RECORD_AUDIO");
                }
            });
            tipDialog.setBtnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining here ends the flow with onFail and stores nothing, so the flags
                    // keep their values and the next check shows this dialog again.
                    tipDialog.dismiss();
                    if (onPermissionResultCallBack != null) {
                        onPermissionResultCallBack.onFail();
                    }
                }
            });
            // AppCompatActivity is a subclass of FragmentActivity, so both branches reach the same
            // support fragment manager. currentActivity must be a non-null FragmentActivity, or
            // the cast or the call fails at run time.
            if (ETApplication.currentActivity instanceof AppCompatActivity) {
                tipDialog.show(((AppCompatActivity) ETApplication.currentActivity).getSupportFragmentManager(), "permission");
            } else {
                tipDialog.show(((FragmentActivity) ETApplication.currentActivity).getSupportFragmentManager(), "permission");
            }
        }
    }

    /**
     * 用户弹框提示打开权限
     */
    private static void showDialogTipUserRequestStorageAndCameraPermission(String tip, OnPermissionResultCallBack onPermissionResultCallBack) {
        // Same two-flag test as the storage-and-record variant, with the camera flag in place of
        // the record flag.
        if (PermissionUtils.getRequestStorageStatus() && PermissionUtils.getRequestCameraStatus()) {
            showDialogTipUserGoToAppSettting("存储和相机权限不可用", "android.permission.READ_MEDIA_AUDIO", "android.permission.CAMERA");
        } else {
            TipDialog tipDialog = TipDialog.newInstance();
            tipDialog.setSwitch(true);
            tipDialog.setTitle("存储/相机权限不可用");
            String content = "为了让您享受更好的体验，我们需获取以下权限：\n" + tip;
            tipDialog.setContent(content);
            tipDialog.setBtnCommitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                    showRequestPermission("存储/相机权限", onPermissionResultCallBack, "android.permission.READ_MEDIA_AUDIO", "android.permission.CAMERA");
                }
            });
            tipDialog.setBtnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipDialog.dismiss();
                    if (onPermissionResultCallBack != null) {
                        onPermissionResultCallBack.onFail();
                    }
                }
            });
            if (ETApplication.currentActivity instanceof AppCompatActivity) {
                tipDialog.show(((AppCompatActivity) ETApplication.currentActivity).getSupportFragmentManager(), "permission");
            } else {
                tipDialog.show(((FragmentActivity) ETApplication.currentActivity).getSupportFragmentManager(), "permission");
            }
        }
    }

    /**
     * 用户弹框提示打开权限
     */
    private static void showDialogTipUserRequestStoragePermission(String tip, OnPermissionResultCallBack onPermissionResultCallBack) {
        // With one permission, a single true flag goes straight to the settings dialog and no
        // runtime request is made.
        if (PermissionUtils.getRequestStorageStatus()) {
            showDialogTipUserGoToAppSettting("存储权限不可用", "android.permission.READ_MEDIA_AUDIO");
        } else {
            TipDialog tipDialog = TipDialog.newInstance();
            tipDialog.setSwitch(true);
            tipDialog.setTitle("存储权限不可用");
            String content = "为了让您享受更好的体验，我们需获取以下权限：\n" + tip;
            tipDialog.setContent(content);
            tipDialog.setBtnCommitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                    showRequestPermission("存储权限", onPermissionResultCallBack, "android.permission.READ_MEDIA_AUDIO");
                }
            });
            tipDialog.setBtnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipDialog.dismiss();
                    if (onPermissionResultCallBack != null) {
                        onPermissionResultCallBack.onFail();
                    }
                }
            });
            if (ETApplication.currentActivity instanceof AppCompatActivity) {
                tipDialog.show(((AppCompatActivity) ETApplication.currentActivity).getSupportFragmentManager(), "permission");
            } else {
                tipDialog.show(((FragmentActivity) ETApplication.currentActivity).getSupportFragmentManager(), "permission");
            }
        }
    }

    /**
     * Camera-only counterpart. The flag it reads is written by savePermissionStatus whenever
     * CAMERA is in a denied list.
     */
    private static void showDialogTipUserRequestCameraPermission(String tip, OnPermissionResultCallBack onPermissionResultCallBack) {
        if (PermissionUtils.getRequestCameraStatus()) {
            showDialogTipUserGoToAppSettting("相机权限不可用", "android.permission.CAMERA");
        } else {
            TipDialog tipDialog = TipDialog.newInstance();
            tipDialog.setSwitch(true);
            tipDialog.setTitle("相机权限不可用");
            String content = "为了让您享受更好的体验，我们需获取以下权限：\n" + tip;
            tipDialog.setContent(content);
            tipDialog.setBtnCommitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                    showRequestPermission("相机权限", onPermissionResultCallBack, "android.permission.CAMERA");
                }
            });
            tipDialog.setBtnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipDialog.dismiss();
                    if (onPermissionResultCallBack != null) {
                        onPermissionResultCallBack.onFail();
                    }
                }
            });
            if (ETApplication.currentActivity instanceof AppCompatActivity) {
                tipDialog.show(((AppCompatActivity) ETApplication.currentActivity).getSupportFragmentManager(), "permission");
            } else {
                tipDialog.show(((FragmentActivity) ETApplication.currentActivity).getSupportFragmentManager(), "permission");
            }
        }
    }

    /**
     * Both the record and camera flags must be true to skip the explanation dialog; either one
     * false means the pair is requested again.
     */
    private static void showDialogTipUserRequestRecordAndCameraPermission(String tip, OnPermissionResultCallBack onPermissionResultCallBack) {
        if (PermissionUtils.getRecordStatus() && PermissionUtils.getRequestCameraStatus()) {
            showDialogTipUserGoToAppSettting("录音和相机权限不可用", "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        } else {
            TipDialog tipDialog = TipDialog.newInstance();
            tipDialog.setSwitch(true);
            tipDialog.setTitle("录音/相机权限不可用");
            String content = "为了让您享受更好的体验，我们需获取以下权限：\n" + tip;
            tipDialog.setContent(content);
            tipDialog.setBtnCommitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                    showRequestPermission("录音/相机权限", onPermissionResultCallBack, "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
                }
            });
            tipDialog.setBtnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipDialog.dismiss();
                    if (onPermissionResultCallBack != null) {
                        onPermissionResultCallBack.onFail();
                    }
                }
            });
            if (ETApplication.currentActivity instanceof AppCompatActivity) {
                tipDialog.show(((AppCompatActivity) ETApplication.currentActivity).getSupportFragmentManager(), "permission");
            } else {
                tipDialog.show(((FragmentActivity) ETApplication.currentActivity).getSupportFragmentManager(), "permission");
            }
        }
    }

    /**
     * Recording-only counterpart. A true record flag alone routes to the settings dialog.
     */
    private static void showDialogTipUserRequestRecordPermission(String tip, OnPermissionResultCallBack onPermissionResultCallBack) {
        if (PermissionUtils.getRecordStatus()) {
            showDialogTipUserGoToAppSettting("录音权限不可用", "android.permission.RECORD_AUDIO");
        } else {
            TipDialog tipDialog = TipDialog.newInstance();
            tipDialog.setSwitch(true);
            tipDialog.setTitle("录音权限不可用");
            String content = "为了让您享受更好的体验，我们需获取以下权限：\n" + tip;
            tipDialog.setContent(content);
            tipDialog.setBtnCommitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                    showRequestPermission("录音权限", onPermissionResultCallBack, "android.permission.RECORD_AUDIO");
                }
            });
            tipDialog.setBtnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipDialog.dismiss();
                    if (onPermissionResultCallBack != null) {
                        onPermissionResultCallBack.onFail();
                    }
                }
            });
            if (ETApplication.currentActivity instanceof AppCompatActivity) {
                tipDialog.show(((AppCompatActivity) ETApplication.currentActivity).getSupportFragmentManager(), "permission");
            } else {
                tipDialog.show(((FragmentActivity) ETApplication.currentActivity).getSupportFragmentManager(), "permission");
            }
        }
    }


    /**
     * 用户选择后，保存用户选择信息
     */
    public static void savePermissionStatus(List<String> permissions, boolean never) {
        // Each known permission in the denied list updates only its own flag, so a denied pair
        // writes two flags with the same never value. A false never overwrites an earlier true,
        // which reopens the explanation path. Permissions other than these three are ignored, and
        // the list must not be null.
        if (permissions.contains("android.permission.RECORD_AUDIO")) {
            saveRequestRecordStatus(never);
        }

        if (permissions.contains("android.permission.READ_MEDIA_AUDIO")) {
            saveRequestStorageStatus(never);
        }

        if (permissions.contains("android.permission.CAMERA")) {
            saveRequestCameraStatus(never);
        }
    }

    /**
     * 请求权限
     */
    private static void showRequestPermission(String permissionName, OnPermissionResultCallBack onPermissionResultCallBack, String... permissions) {
        // Asks the system through XXPermissions, with currentActivity as host. permissionName is
        // used only in the denial toast.
        XXPermissions.with(ETApplication.currentActivity)
                .permissions(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean all) {
                        // The SDK file path is reset on every grant callback, even a partial one,
                        // before the caller is told anything.
                        PermissionUtils.resetTTSdkFilePath();
                        // onSuccess needs every requested permission granted. When all is false,
                        // this branch calls nothing on the callback.
                        if (all && onPermissionResultCallBack != null) {
                            onPermissionResultCallBack.onSuccess();
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean never) {
                        // The toast shows on every denial, whether or not never is true, and names
                        // the group through permissionName.
                        ToastUtils.show("请到系统设置中开启" + permissionName);
                        // Storing never here is what later makes the dialog methods choose the
                        // settings dialog over another request.
                        savePermissionStatus(permissions, never);
                        if (onPermissionResultCallBack != null) {
                            onPermissionResultCallBack.onFail();
                        }
                    }
                });
    }

    /**
     * 弹框提示用户前往应用App设置页
     */
    private static void showDialogTipUserGoToAppSettting(String title, String... permissions) {
        // Shown when the stored flags say asking again would not bring up the system prompt.
        // Unlike the explanation dialog, neither button notifies the caller's callback on this
        // path.
        final TipDialog tipDialog = TipDialog.newInstance();
        tipDialog.setSwitch(true);
        tipDialog.setTitle(title);
        tipDialog.setContent("为了让您享受更好的体验，请到设置界面开启权限");
        tipDialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                // Opens the app's permission settings for the given permissions. The flags are not
                // cleared, so they stay true until resetAllPermissionRequestStatus or another
                // savePermissionStatus call writes false. If the user grants there, later checks
                // pass on isGranted and never read the flags.
                XXPermissions.openPermissionSettings(ETApplication.currentActivity, permissions);
            }
        });
        tipDialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; no result is reported and no flag changes.
                tipDialog.dismiss();
            }
        });
        if (ETApplication.currentActivity instanceof AppCompatActivity) {
            tipDialog.show(((AppCompatActivity) ETApplication.currentActivity).getSupportFragmentManager(), "permission");
        } else {
            tipDialog.show(((FragmentActivity) ETApplication.currentActivity).getSupportFragmentManager(), "permission");
        }
    }

    /**
     * Flag getters default to false, so a group with no stored denial always takes the explanation
     * route first.
     */
    public static boolean getRequestCameraStatus() {
        return SuperDataMan.getPref(REQUEST_CAMERA_PERMISSION, false);
    }

    /**
     * Setters write straight to preferences; within this class, savePermissionStatus and
     * resetAllPermissionRequestStatus call them.
     */
    public static void saveRequestCameraStatus(boolean requestStatus) {
        SuperDataMan.savePref(REQUEST_CAMERA_PERMISSION, requestStatus);
    }

    public static boolean getRecordStatus() {
        return SuperDataMan.getPref(REQUEST_RECORD_PERMISSION, false);
    }

    public static void saveRequestRecordStatus(boolean requestStatus) {
        SuperDataMan.savePref(REQUEST_RECORD_PERMISSION, requestStatus);
    }

    public static boolean getRequestStorageStatus() {
        return SuperDataMan.getPref(REQUEST_STORAGE_PERMISSION, false);
    }

    public static void saveRequestStorageStatus(boolean requestStatus) {
        SuperDataMan.savePref(REQUEST_STORAGE_PERMISSION, requestStatus);
    }

    /**
     * Grant tests check against the ETApplication instance and are true only when every listed
     * permission is granted.
     */
    public static boolean isCameraAndStoragePermissioned(Context context) {
        return XXPermissions.isGranted(ETApplication.getInstance(), "android.permission.READ_MEDIA_AUDIO", "android.permission.CAMERA");
    }

    public static boolean isRecordPermissioned() {
        return XXPermissions.isGranted(ETApplication.getInstance(), "android.permission.RECORD_AUDIO");
    }

    public static boolean isStoragePermissioned(Context context) {
        return XXPermissions.isGranted(ETApplication.getInstance(), "android.permission.READ_MEDIA_AUDIO");
    }

    public static boolean isCameraPermissioned(Context context) {
        return XXPermissions.isGranted(ETApplication.getInstance(), "android.permission.CAMERA");
    }


    /**
     * 将所有权限申请状态重置
     */
    public static void resetAllPermissionRequestStatus() {
        // Writing false to all three flags sends every group back to the explanation dialog on its
        // next check, even one earlier denied for good.
        saveRequestStorageStatus(false);
        saveRequestCameraStatus(false);
        saveRequestRecordStatus(false);
    }

    /**
     * Result listener passed to each check method; each method accepts null and then reports
     * nothing.
     */
    public interface OnPermissionResultCallBack {
        void onSuccess();

        void onFail();

        void onNever();
    }

    public static void resetTTSdkFilePath() {
        // Rebuilds the SDK's static file path under the app cache directory. getCacheDir returns a
        // File whose string form is joined with the suffix, so a cache directory ending in /cache
        // gives a path ending in /cache/update/.
        SdkConfig.FILE_PATH = ETApplication.getInstance().getCacheDir() + "/update/";
    }

}
