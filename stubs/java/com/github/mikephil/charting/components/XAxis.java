// Stand-in for com.github.mikephil.charting.components.XAxis (MPAndroidChart): the category axis;
// this stand-in always draws its labels under the bars.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public void setPosition(XAxisPosition position) {
    }

    public enum XAxisPosition {
        BOTTOM
    }
}
