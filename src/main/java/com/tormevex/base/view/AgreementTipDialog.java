/*
 * Shows a non-cancelable agreement-and-privacy prompt as a DialogFragment whose title, body,
 * button labels, button listeners and button layout are set through setters before it is shown.
 * When the view is created, initView copies those fields into the widgets once, and onStart then
 * sizes the window to 80% of screen width with a transparent background. Two link views open the
 * agreement or privacy web page and, depending on a stored preference, also send a behaviour log.
 */
package com.tormevex.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tormevex.base.ForwardHelper;
import com.tormevex.base.R;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.BehaviourLogUtils;

/**
 * 用户协议与隐私
 */
public class AgreementTipDialog extends DialogFragment {
    /**
     * Attached as-is in initView; a null listener leaves the button with no click action.
     */
    private View.OnClickListener btnCancelListener;
    private View.OnClickListener btnCommitListener;

    private TextView tvContent;
    private TextView tipTitle;
    private TextView btnCancel;
    private TextView btnCommit;
    private TextView btnCommitOnly;
    private Group switchGroup;
    private String content;
    /**
     * True shows the cancel/commit pair in switchGroup; false hides it and shows only
     * btnCommitOnly.
     */
    private boolean isSwitch = true;

    // 标题
    private String title = "用户协议与隐私政策";
    private String posText = "确定";
    private String negText = "取消";
    /**
     * Zero means "not yet measured"; onStart fills it once and reuses it on later starts.
     */
    private int width = 0;

    /**
     * Runs once from onCreateView, so setters called after the view exists have no visible effect
     * until the view is rebuilt.
     */
    private  void initView(View view) {
        tipTitle = view.findViewById(R.id.tip);
        TextView contentAgree = view.findViewById(R.id.contentAgree);
        TextView contentPrivacy = view.findViewById(R.id.contentPrivacy);
        tvContent = view.findViewById(R.id.content);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnCommit = view.findViewById(R.id.btn_commit);
        btnCommitOnly = view.findViewById(R.id.btn_commit_only);
        switchGroup = view.findViewById(R.id.switch_group);
        // The two layouts are mutually exclusive, so exactly one commit button is visible at a
        // time.
        if (isSwitch) {
            switchGroup.setVisibility(View.VISIBLE);
            btnCommitOnly.setVisibility(View.GONE);
        } else {
            switchGroup.setVisibility(View.GONE);
            btnCommitOnly.setVisibility(View.VISIBLE);
        }
        tipTitle.setText(title);
        tvContent.setText(content);
        btnCancel.setText(negText);
        btnCommit.setText(posText);
        btnCancel.setOnClickListener(btnCancelListener);
        btnCommit.setOnClickListener(btnCommitListener);
        // Both commit buttons share one listener, so the caller handles the confirm action the
        // same way in either layout.
        btnCommitOnly.setOnClickListener(btnCommitListener);
        contentAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.toWebActivity(getActivity(),getString(R.string.app_agreement_url),getString(R.string.app_user_agreement_not_link));
                // Reads the isShowAgreement preference with true as the fallback argument; the log
                // below is sent only when the stored value is false.
                Boolean isShowAgreement = SuperDataMan.getPref("isShowAgreement",true);
                if (!isShowAgreement) {
                    BehaviourLogUtils.sendBehaviourLog(
                            AgreementTipDialog.this.getActivity(),
                            "-about-user-agreement"
                    );
                }
            }
        });
        contentPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the agreement link, but with the privacy URL and title strings and
                // a different log tag.
                ForwardHelper.toWebActivity(getActivity(),getString(R.string.app_privacy_url),getString(R.string.app_user_privacy_not_link));
                Boolean isShowAgreement = SuperDataMan.getPref("isShowAgreement",true);
                if (!isShowAgreement) {
                    BehaviourLogUtils.sendBehaviourLog(
                            AgreementTipDialog.this.getActivity(),
                            "-about-user-privacy"
                    );
                }
            }
        });
    }

    /**
     * The arguments bundle is empty; all configuration lives in fields set afterwards.
     */
    public static AgreementTipDialog newInstance() {
        Bundle args = new Bundle();
        AgreementTipDialog fragment = new AgreementTipDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_agreement_dialog_tip, container, false);
        // Must run before the dialog's content is attached, which is why it sits in onCreateView
        // rather than onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // 禁止取消弹框
            dialog.setCanceledOnTouchOutside(false);
            // Together with the line above, this blocks both outside taps and the back key, so
            // only the buttons can close the dialog.
            dialog.setCancelable(false);
            // 透明背景
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            if (width == 0) {
                DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();  // 获取屏幕宽、高用
                // For example, a 1080-pixel-wide screen gives 1080 × 0.8 = 864 pixels.
                width = (int) (dm.widthPixels * 0.8f); // 宽度设置为屏幕的0.8
            }
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 对应 requestWindowFeature(Window.FEATURE_NO_TITLE)
            try {
                Context context = dialog.getContext();
                // If the platform has no titleDivider view, the lookup fails, and any exception
                // from it is printed and ignored.
                int divierId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(divierId);
                divider.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPosText(String posText) {
        this.posText = posText;
    }

    public void setNegText(String negText) {
        this.negText = negText;
    }

    public void setBtnCancelListener(View.OnClickListener btnCancelListener) {
        this.btnCancelListener = btnCancelListener;
    }

    public void setBtnCommitListener(View.OnClickListener btnCommitListener) {
        this.btnCommitListener = btnCommitListener;
    }

    public void setSwitch(boolean aSwitch) {
        isSwitch = aSwitch;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Showing after the host has saved its state throws IllegalStateException; here that is
        // printed and the dialog is simply not shown.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
