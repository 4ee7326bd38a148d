/*
 * Shows a message and a single button in a DialogFragment: onCreateView inflates the layout and
 * fills it from the fields. onStart makes the dialog non-cancelable with a transparent window
 * background and sizes it to 80% of the screen width. show catches IllegalStateException, so a
 * call made at the wrong moment is only logged instead of crashing.
 */
package com.tormevex.user;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Single-button confirm dialog. Content, button text and listener are read once in initView, so
 * the setters must be called before the view is created. They live in fields, not in the arguments
 * bundle, so a dialog that the system recreates has lost them and closes at once.
 */
public class SureDialog extends DialogFragment {
    private TextView tvContent;
    private TextView btnCommit;
    private String content="";
    private OnClickListener btnCancelListener,btnCommitListener;
    private String posText = "确定";
    /**
     * Dialog width in pixels. Zero means onStart works it out from the display width, and that
     * value is then reused on later starts.
     */
    private int width = 0;
    private void initView(View parent){

        tvContent = parent.findViewById(com.tormevex.base.R.id.content);
        btnCommit = parent.findViewById(com.tormevex.base.R.id.btn_commit);
        tvContent.setText(content);
        btnCommit.setText(posText);

        // Nothing in this class dismisses the dialog on click, so closing it is left to this
        // listener.
        btnCommit.setOnClickListener(btnCommitListener);
    }

    public static SureDialog newInstance(){
        Bundle bundle = new Bundle();
        SureDialog fragment = new SureDialog();
        fragment.setArguments(bundle);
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
        View v = inflater.inflate(R.layout.layout_dialog_sure,container,false);
        // Drops the title area; it runs inside onCreateView, before the fragment gives the dialog
        // its content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // For example, a 1080-pixel-wide display gives (int)(1080 * 0.8f) = 864 pixels, while
            // the height wraps the content.
            if(width == 0){
                DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                width = (int) (dm.widthPixels * 0.8f);
            }
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Looks up the platform title divider by name and makes it transparent. If the view is
            // not found and null comes back, the resulting exception is only logged.
            try{
                int divierID = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divierView = dialog.findViewById(divierID);
                divierView.setBackgroundColor(0);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    public void setBtnCommitListener(OnClickListener btnCommitListener) {
        this.btnCommitListener = btnCommitListener;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPosText(String posText) {
        this.posText = posText;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
