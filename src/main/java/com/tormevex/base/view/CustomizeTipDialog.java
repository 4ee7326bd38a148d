/*
 * Generic DialogFragment that inflates a caller-chosen layout and lets the caller wire it through
 * callbacks. InitViewAction fills the inflated view and InitAttributes adjusts the window
 * parameters in onStart. An optional dismiss listener is attached to the dialog. The chained
 * setters must be called before the fragment is shown, because the callbacks are read only during
 * view creation and start.
 */
package com.tormevex.base.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tormevex.base.R;

/**
 * des:通用自定义布局的dialog
 */
public class CustomizeTipDialog extends DialogFragment {
    private int layoutResId = R.layout.layout_dialog_tip;
    private int width = 0;
    private AnimationSet mModalInAnim;

    private InitViewAction initViewAction;
    private InitAttributes initAttributes;
    // 设置监听
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * The layout id is kept in a field, not the arguments. A recreated dialog has lost it and its
     * callbacks, so it closes at once.
     */
    public static CustomizeTipDialog newInstance(int layoutResId) {
        Bundle args = new Bundle();
        CustomizeTipDialog fragment = new CustomizeTipDialog();
        fragment.setArguments(args);
        fragment.layoutResId = layoutResId;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // layoutResId must be set before this point; setLayoutResId after view creation has no
        // effect on the current dialog.
        View view = inflater.inflate(layoutResId, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        if (initViewAction != null) {
            initViewAction.init(view);
        }
        //设置dialog dismiss监听
        getDialog().setOnDismissListener(onDismissListener);
        mModalInAnim  = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                R.anim.modal_in);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // 禁止取消弹框
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            if (width == 0) {
                DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();  // 获取屏幕宽、高用
                // For example, a 720-pixel-wide screen gives 576 pixels.
                width = (int) (dm.widthPixels * 0.8f); // 宽度设置为屏幕的0.8
            }
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Runs after setLayout, so the callback sees the 80% width and can override it or
            // other fields such as gravity before they are applied.
            if (initAttributes != null) {
                WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                initAttributes.init(attributes);
                dialog.getWindow().setAttributes(attributes);
            }
        }
        dialog.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public interface InitViewAction {
        void init(View view);
    }

    public interface InitAttributes {
        void init(WindowManager.LayoutParams attributes);
    }

    public CustomizeTipDialog setInitViewAction(InitViewAction initViewAction) {
        this.initViewAction = initViewAction;
        return this;
    }

    public CustomizeTipDialog setInitAttributes(InitAttributes initAttributes) {
        this.initAttributes = initAttributes;
        return this;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public CustomizeTipDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }
}
