// Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart): the chart's legend;
// the app only switches it off, and this stand-in never draws one.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
