/*
 * Shows a wheel of target word counts in a bottom sheet. Confirming parses the chosen label, saves
 * it through DictDataMan, notifies the optional listener, closes the sheet, shows a toast and logs
 * the count. The constructor builds everything, so setSelectListener and show can follow directly.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

public class WordNumSettingDialog {
    private BottomSheetDialog dialog;
    private Activity activity;
    private WheelView wheelView;
    private WordNumSelectListener selectListener;

    public interface WordNumSelectListener {
        void onWordNumSelected(int num);
    }

    public WordNumSettingDialog(Activity activity) {
        this.activity = activity;
        initDialog();
    }

    private View createContentView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_target_word_num_setting_layout, null);

        wheelView = view.findViewById(R.id.num_list);
        wheelView.setMaxTextSize(16);
        wheelView.setOffset(2);
        wheelView.setDownSpeed(2);
        // The row height of 44 dp is converted to pixels for the wheel.
        wheelView.setItemsHeight(DensityUtils.dp2px(44.0F));
        wheelView.setSeletion(1);

        // Each label is a number followed by one suffix character, and the OK handler relies on
        // this when parsing.
        String[] targets = new String[]{"10个", "20个", "30个", "50个", "70个", "100个"};
        ArrayList<String> list = new ArrayList<>(Arrays.asList(targets));
        wheelView.setItems(list);


        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the sheet without saving or notifying.
                dialog.dismiss();
            }
        });

        View ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String item = wheelView.getSeletedItem();
                // Drops the last character and parses the rest, so 50个 becomes 50. A label without
                // that one-character suffix would parse wrongly or throw NumberFormatException.
                int num = Integer.parseInt(item.substring(0, item.length() - 1));
                // The value is saved before the listener is notified.
                DictDataMan.getInstance().setWordReviewTargetCount(num);

                if (selectListener != null) {
                    selectListener.onWordNumSelected(num);
                }

                dialog.dismiss();

                ToastUtils.show("设置成功");

                BehaviourLogUtils.sendBehaviourLog(activity, "-set-learn-target-count",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "设置学习目标单词个数")
                                .putValue("count", "" + num)
                );
            }
        });

        return view;
    }

    private void initDialog() {
        if (Build.VERSION.SDK_INT <= 19) {
            dialog = new BottomSheetDialog(activity, R.style.BottomSheetStyle);
        } else {
            dialog = new BottomSheetDialog(activity, R.style.BottomSheetStyleResize);
        }
        View rootView = createContentView();
        dialog.setContentView(rootView);//填充view

        // The sheet is not hideable, so dragging cannot hide it, and cancel and OK both dismiss it
        // explicitly.
        dialog.getBehavior().setHideable(false);

        ((ViewGroup) rootView.getParent()).setBackgroundResource(android.R.color.transparent);
    }

    public WordNumSettingDialog setSelectListener(WordNumSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    public void show() {
        dialog.show();
    }
}
