// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart): the chart's
// description label; the app only switches it off, and this stand-in never draws one.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
