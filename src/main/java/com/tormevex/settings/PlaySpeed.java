/*
 * Keeps the chosen playback speed as an index saved in preferences, which maps both to a label in
 * speeds and to a rate in rates. The dialog lists the labels, marks the saved one, and saves the
 * index the user taps.
 */
package com.tormevex.settings;

import android.content.Context;

import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwListDialog;

import java.util.ArrayList;
import java.util.List;

public class PlaySpeed {

    /**
     * Labels and rates are read by the same index, so both arrays must keep the same length and
     * order.
     */
    static String[] speeds = new String[]{
            "0.25倍速度",
            "0.5倍速度",
            "1倍速度",
            "2倍速度",
            "4倍速度",
    };

    static float[] rates = new float[]{
            0.25f,
            0.5f,
            1f,
            2f,
            4f,
    };

    public static int getPlayVelocity() {
        // With nothing saved the index is 2, which is the 1x rate.
        return (Integer) SuperDataMan.getPref("radio_play_velocity", 2);
    }

    public static float getPlaySpeed() {
        // For example, a saved index of 3 returns 2f.
        return rates[getPlayVelocity()];
    }


    public static void savePlayVelocity(int velocity) {
        SuperDataMan.savePref("radio_play_velocity", velocity);
    }

    public static void showSpeedDialog(Context context, final SwListDialog.ItemListener itemListener) {
        List<String> infos = new ArrayList<>();
        int selectIndex = getPlayVelocity();
        for (int i = 0; i < speeds.length; i++) {
            String label = speeds[i];
            if (selectIndex == i) {
                label += "(已选择)";
            }
            infos.add(label);
        }

        SwListDialog swListDialog = new SwListDialog(context, infos);
        swListDialog.setItemListener(new SwListDialog.ItemListener() {
            @Override
            public void click(int index, String content) {
                ToastUtils.show(speeds[index]);
                savePlayVelocity(index);
                if (itemListener != null) {
                    itemListener.click(index, content);
                }
            }
        });
        swListDialog.show();
    }
}
