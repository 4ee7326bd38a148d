/*
 * Shows a promotional pop-up dialog built from an InterstitialBean passed in through the fragment
 * arguments; the bean supplies the image, title, size and a content type string that decides what
 * a tap on the image does. newInstance must be used so onCreate can read the bean back, then
 * onStart sizes the window and image from the screen and the bean's dimensions, and initView wires
 * the close button and image taps. A tap may open a web page, switch a tab, start a login, save
 * the image and launch another app, start a group-join link, or first ask through an SwDialog;
 * outcomes and errors are reported through BehaviourLogUtils.
 */
package com.pelterio.radishdict;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelterio.radishdict.data.InterstitialBean;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ClickUtils;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 自定义插屏广告
 */
public class InterstitialDialogFragment extends DialogFragment {

    /**
     * Window and image width in pixels; 0 means not yet computed, so onStart sets it once to 75%
     * of the screen width and reuses that value on later starts.
     */
    private int dialogWidth = 0;
    /**
     * Set in onCreate from the "data" argument and read by every view callback, so the fragment
     * depends on being created through newInstance.
     */
    private InterstitialBean bean;
    private ImageView imageView, closeView;
    private TextView titleView;
    /**
     * Optional callback that onDismiss calls after the base class has handled the dismissal.
     */
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Set to the url and copy text just before a storage permission request in
     * saveImageWithPermission.
     */
    private String imageUrl = "", extraParam = "";

    public static InterstitialDialogFragment newInstance(InterstitialBean interstitialBean) {
        InterstitialDialogFragment fragment = new InterstitialDialogFragment();
        Bundle bundle = new Bundle();
        // Same key that onCreate reads; keeping the bean in the arguments lets it survive the
        // fragment being re-created by the system.
        bundle.putSerializable("data", interstitialBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bean = (InterstitialBean) getArguments().getSerializable("data");
            // When the arguments hold no bean, the dialog closes itself right away.
            if (bean == null) {
                dismiss();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_interstitial, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // On API levels below 17 the navigation bar height stays 0 in the margin check below.
        int naviBarHeight = 0;
        if (Build.VERSION.SDK_INT >= 17)
            naviBarHeight = NavigationBarUtils.getNavigationBarHeight(getActivity());

        Dialog dialog = getDialog();
        if (dialog != null) {
            // isForceClose == 1 blocks back-press and outside-touch dismissal, leaving only the
            // close button or an image action to close the dialog.
            if (bean.getIsForceClose() == 1) {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
            // A transparent window background lets only the inflated layout show, including its
            // rounded image corners.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            DisplayMetrics d = getActivity().getResources().getDisplayMetrics();
            int screenHeight = d.heightPixels;
            if (dialogWidth == 0) {
                dialogWidth = (int) (d.widthPixels * 0.75);
            }

            // Both dimensions must be non-zero to compute the aspect ratio; otherwise a fixed 3:4
            // portrait shape is used, e.g. width 810 gives height (int)(810 * 1.333333) = 1079.
            if (bean.getWidth() != 0 && bean.getHeight() != 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.width = dialogWidth;
                // Height keeps the bean's aspect ratio, e.g. a 1080 px wide screen gives width
                // 810, and a 600x900 bean gives 810 * 1.5 = 1215.
                int height = (int) (dialogWidth * (bean.getHeight() * 1.0 / bean.getWidth()));
                layoutParams.height = height;
                // Shrinks when less than twice (60dp + nav bar) would remain, e.g. at 3 px per dp
                // with no nav bar the limit is 360; a 600x1200 bean gives height 1620, and 1920 -
                // 1620 = 300 < 360, so the image becomes 567x1134.
                if ((screenHeight - height) < ((DensityUtil.dip2px(getActivity(), 60.0F) + naviBarHeight) * 2)) {
                    //屏幕上下都不保留60dp的空间 则使用0.7倍大小
                    layoutParams.width = (int) (layoutParams.width * 0.7);
                    layoutParams.height = (int) (layoutParams.height * 0.7);
                }
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.width = dialogWidth;
                layoutParams.height = (int) (dialogWidth * 1.333333);
            }
            // Window width stays at dialogWidth even when the image was shrunk to 70%; height
            // wraps the content.
            dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

            //将标题分割线设为透明
            try {
                // The divider is looked up by its framework id name; any exception here is logged
                // and ignored so the sizing above still applies.
                int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerId);
                divider.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        imageView = view.findViewById(R.id.mainimage);
        titleView = view.findViewById(R.id.tv_title);
        closeView = view.findViewById(R.id.ig_close);

        // Binds the bean's image URL through ImageManager with a corner value of 8 into the view
        // that onStart later sizes.
        ImageManager.bindRoundedCornersImageCenterCrop(imageView, bean.getImgUrl(), 8);

        // A null or empty title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(bean.getTitle())) {
            titleView.setText(bean.getTitle());
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The content type is appended to the event name so each kind of pop-up is counted
                // separately.
                BehaviourLogUtils.sendBehaviourLog(getActivity(), "-custom-interstitial-click-close-" + bean.getContentType(), BehaviourLogUtils.getValueMap()
                        .putValue("keyName", "自定义插屏点击事件-关闭")
                        .putValue("id", bean.getId() + "")
                        .putValue("type", bean.getContentType()));
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The content type string picks the action. Most branches dismiss right away,
                    // while the two *_dialog types leave this dialog open until the SwDialog's
                    // buttons dismiss it. An unknown type does nothing but is still logged as a
                    // click.
                    if ("html_url".equals(bean.getContentType())) {
                        ForwardHelper.toWebActivity(getActivity(), bean.getAdditionalParam(), "活动推广");
                        dismiss();
                    } else if ("book_mall_page".equals(bean.getContentType())) {
                        // Switches the Tabhome singleton's pager to page index 1.
                        Tabhome.getInstance().viewPager.setCurrentItem(1);
                        dismiss();
                    } else if ("vip_recharge_page".equals(bean.getContentType())) {
                        // A logged-out user is sent to login with strings that include
                        // VipPaymentActivity; a logged-in user only gets the dialog dismissed.
                        if (!UserDataMan.getUserDataMan().isLogin()) {
                            UserForwardHelper.toThirdLoginActivity(getActivity(), "custom_interstitial", "VipPaymentActivity", "vip_custom_interstitial");
                        }
                        dismiss();
                    } else if ("img_wx".equals(bean.getContentType())) {
                        dispatchImageAction(true, bean);
                        dismiss();
                    } else if ("img_qq".equals(bean.getContentType())) {
                        dispatchImageAction(false, bean);
                        dismiss();
                    } else if ("img_wx_dialog".equals(bean.getContentType())) {
                        //微信弹窗
                        showJoinGroupDialog(true, bean);
                    } else if ("img_qq_dialog".equals(bean.getContentType())) {
                        //qq 弹窗
                        showJoinGroupDialog(false, bean);
                    }

                    BehaviourLogUtils.sendBehaviourLog(getActivity(), "-custom-interstitial-click-" + bean.getContentType(), BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "自定义插屏点击事件-点击")
                            .putValue("id", bean.getId() + "")
                            .putValue("type", bean.getContentType()));

                } catch (Exception e) {
                    // Any exception from an action closes the dialog and is logged with its
                    // message under a separate error event.
                    dismiss();
                    e.printStackTrace();
                    BehaviourLogUtils.sendBehaviourLog(getActivity(), "-custom-interstitial-click-error-" + bean.getContentType(), BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "自定义插屏点击事件-异常")
                            .putValue("error", e.getMessage())
                            .putValue("id", bean.getId() + "")
                            .putValue("type", bean.getContentType()));
                }
            }
        });
    }

    /**
     * true saves the image and then launches an app by package name; false passes the additional
     * parameter as the key to joinQqGroup.
     */
    private void dispatchImageAction(boolean fromWx, InterstitialBean bean) {
        if (fromWx) {
            saveImageWithPermission(bean.getImgUrl(), bean.getAdditionalParam());
        } else {
            joinQqGroup(bean.getAdditionalParam());
        }
    }

    private void saveImageWithPermission(String url, String copyText) {
        // Ignores a call made within 1000 ms of the previous one, as judged by ClickUtils.
        if (ClickUtils.isFastDoubleClick(1000)) {
            return;
        }
        // Without storage permission it asks first and downloads on success using the application
        // context, which stays valid even if the fragment is gone by then; a denied or never-ask
        // answer does nothing.
        if (!PermissionUtils.isStoragePermissioned(getActivity())) {
            final Context appContext = getActivity().getApplicationContext();
            imageUrl = url;
            extraParam = copyText;
            PermissionUtils.checkStoragePermission("1.存储权限,保存微信图片", new PermissionUtils.OnPermissionResultCallBack() {
                @Override
                public void onSuccess() {
                    downloadImageToAlbum(appContext, url, copyText);
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onNever() {
                }
            });
        } else {
            // With permission already granted it downloads right away; an exception thrown while
            // starting the download falls back to copying the text and launching the app.
            try {
                downloadImageToAlbum(getActivity(), url, copyText);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show("图片自动保存失败，可以添加运营小姐姐好友加群哟");
                copyTextAndOpenWeChat(copyText);
            }
        }
    }

    private void copyTextAndOpenWeChat(String copyText) {
        //复制微信号到粘贴板，然后打开微信客户端
        Context context = getActivity() != null ? getActivity() : Tabhome.getInstance();
        try {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("text", copyText));
            ToastUtils.show("微信号复制成功，可以添加运营小姐姐好友啦");

            // The app is found by package name; any failure in copying or launching, such as the
            // app being absent, lands in the catch, which shows a failure toast and logs result
            // false.
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
            context.startActivity(launchIntent);
            BehaviourLogUtils.sendBehaviourLog(context, "-custom-interstitial-wxcode-wx-btn", BehaviourLogUtils.getValueMap()
                    .putValue("result", "true")
                    .putValue("keyName", "宣传插屏-点击复制微信号加群"));
        } catch (Exception e) {
            ToastUtils.show("操作失败,请手动添加运营小姐姐好友吧");
            BehaviourLogUtils.sendBehaviourLog(context, "-custom-interstitial-wxcode-wx-btn", BehaviourLogUtils.getValueMap()
                    .putValue("keyName", "宣传插屏-点击复制微信号加群")
                    .putValue("message", e.getMessage())
                    .putValue("result", "false"));
        }
    }

    /**
     * 宣传图弹窗显示
     */
    private void showJoinGroupDialog(final boolean useWxGroup, final InterstitialBean interstitialBean) {
        // Shows a second confirm dialog over this one. Its OK button runs the same save or join
        // action as the non-dialog content types, and both buttons dismiss this fragment.
        SwDialog swDialog = new SwDialog(getActivity(), "萝卜词典福利群", "快点击加入福利群领福利吧");
        swDialog.setOkText("一键加入");
        swDialog.setOkListener(new SwDialog.DialogListener() {
            @Override
            public void handle() {
                if (useWxGroup) {
                    saveImageWithPermission(interstitialBean.getImgUrl(), interstitialBean.getAdditionalParam());
                } else {
                    joinQqGroup(interstitialBean.getAdditionalParam());
                }
                dismiss();
            }
        });
        swDialog.setCancelListener(new SwDialog.DialogListener() {
            @Override
            public void handle() {
                dismiss();
            }
        });
        swDialog.show();
    }

    //发起添加群流程
    public boolean joinQqGroup(String key) {
        // Appends key unchanged to the end of a fixed URI and starts it. Returns false when no
        // activity can handle the URI or the start throws; dispatchImageAction and
        // showJoinGroupDialog both ignore the result.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Writes the bitmap as a JPEG at quality 90 to <current millis>.jpg in an "edushu" folder at
     * the external storage root, then broadcasts a media-scan intent so galleries list the file.
     * Returns true only when compress reports success and no IOException occurred.
     */
    public boolean saveBitmapToAlbum(Context context, Bitmap bitmap) {
        boolean saveSuccess = false;
        String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "edushu";
        File dir = new File(saveDir);
        if (!dir.exists()) { // 判断文件是否存在
            // Creates the folder on first use.
            dir.mkdir();
        }

        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(dir, fileName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            saveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the stream again on every path, including after an IOException; a second
            // close on a FileOutputStream that is already closed has no effect.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (saveSuccess) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null or empty URL does nothing. Otherwise Glide loads and decodes the image into a Bitmap
     * asynchronously and calls onResourceReady once it is ready. If the load fails, SimpleTarget's
     * default failure handler runs, so nothing is saved, no toast is shown and no log is sent.
     */
    public void downloadImageToAlbum(Context context, String imgUrl, final String copyText) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        Glide.with(context).asBitmap().load(imgUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // After a successful save it copies copyText, shows a toast and launches an app by
                // package name through the Tabhome singleton. A failed save falls back to
                // copyTextAndOpenWeChat. Both paths log the save result.
                boolean saveSuccess = saveBitmapToAlbum(context, resource);
                if (saveSuccess) {
                    try {
                        // Clipboard errors are ignored so the toast and app launch still happen.
                        ClipboardManager cmb = (ClipboardManager) Tabhome.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("text", copyText));
                    } catch (Exception e) {
                    }

                    ToastUtils.show("图片已自动保存到相册，快去扫一扫加群吧");

                    PackageManager packageManager = Tabhome.getInstance().getPackageManager();
                    Intent launchIntent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                    try {
                        Tabhome.getInstance().startActivity(launchIntent);
                    }catch (Exception e){
                        ToastUtils.show("请先确认已经安装微信哦");
                    }
                } else {
                    ToastUtils.show("图片自动保存失败，可以添加运营小姐姐好友加群哟");
                    copyTextAndOpenWeChat(copyText);
                }
                Log.e("background", "background:3 ");
                BehaviourLogUtils.sendBehaviourLog(Tabhome.getInstance(), "-custom-interstitial-image-wx-btn", BehaviourLogUtils.getValueMap()
                        .putValue("keyName", " 宣传插屏-保存图片加群")
                        .putValue("result", saveSuccess + ""));
            }
        });
    }

    /**
     * Must be set before the dialog closes to be called from onDismiss; passing null clears it.
     */
    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
