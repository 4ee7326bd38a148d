/*
 * Builds a bottom-sheet share menu for an image and wires a cancel button plus four share targets
 * when it is constructed. WeChat timeline and session share the Bitmap, while QQ and QQ Zone share
 * the File's path, so each target needs its own argument to be non-null. Each target dismisses the
 * sheet after starting the share and logs an event tagged with fromPage.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tormevex.base.util.BehaviourLogUtils;

import java.io.File;

public class ShareDialog {
    private BottomSheetDialog dialog;
    private Activity activity;
    private Bitmap bitmap;
    private File file;
    private String fromPage;

    public ShareDialog(Activity activity, Bitmap bitmap, File file, String fromPage) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.file = file;
        this.fromPage = fromPage;

        // initDialog runs last because inflation uses activity and the listeners read the fields
        // assigned above.
        initDialog();
    }

    private View createContentView() {
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_share_daka_layout, null);

        root.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the sheet and sends no log.
                dialog.dismiss();
            }
        });

        root.findViewById(R.id.ll_wx_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper shareHelper = new ShareHelper(activity);
                // A fixed title string is passed with the bitmap, and the share starts before the
                // sheet closes.
                shareHelper.shareBitmapToWxTimeline("萝卜词典", bitmap);

                dialog.dismiss();
                // The event name and keyName differ for each target, and the from value records
                // the calling page.
                BehaviourLogUtils.sendBehaviourLog(activity, "-share-image-to-weixin-circle",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "分享图片到朋友圈")
                                .putValue("from", fromPage)
                );
            }
        });

        root.findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper shareHelper = new ShareHelper(activity);
                shareHelper.shareBitmapToWxSession("萝卜词典", bitmap);

                dialog.dismiss();
                BehaviourLogUtils.sendBehaviourLog(activity, "-share-image-to-weixin",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "分享图片到微信")
                                .putValue("from", fromPage)
                );
            }
        });

        root.findViewById(R.id.ll_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper shareHelper = new ShareHelper(activity);
                shareHelper.shareBitmapToQq("萝卜词典", file.getPath());

                dialog.dismiss();

                BehaviourLogUtils.sendBehaviourLog(activity, "-share-image-to-qq",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "分享图片到qq")
                                .putValue("from", fromPage)
                );
            }
        });

        root.findViewById(R.id.ll_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper shareHelper = new ShareHelper(activity);
                shareHelper.shareBitmapToQzone("萝卜词典", file.getPath());

                dialog.dismiss();
                BehaviourLogUtils.sendBehaviourLog(activity, "-share-image-to-qq-zone",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "分享图片到qq空间")
                                .putValue("from", fromPage)
                );
            }
        });

        // This Weibo share call runs once during construction, before any button is tapped, and is
        // not attached to any click listener.
        ShareHelper shareHelper = new ShareHelper(activity);
        shareHelper.shareToWeibo();

        return root;
    }

    private void initDialog() {
        // Uses the same API-level split as the other bottom sheets: BottomSheetStyle up to API 19
        // and BottomSheetStyleResize above that.
        if (Build.VERSION.SDK_INT <= 19) {
            dialog = new BottomSheetDialog(activity, R.style.BottomSheetStyle);
        } else {
            dialog = new BottomSheetDialog(activity, R.style.BottomSheetStyleResize);
        }
        View rootView = createContentView();
        // This must come first because it places rootView inside the sheet container, whose
        // background is then made transparent.
        dialog.setContentView(rootView);//填充view

        ((ViewGroup) rootView.getParent()).setBackgroundResource(android.R.color.transparent);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }
}
