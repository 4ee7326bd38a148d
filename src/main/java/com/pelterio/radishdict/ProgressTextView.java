/*
 * Colors the view's text as a progress bar: the leading share of characters set by duration/total
 * takes the positive color, and the rest takes the negative one.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ProgressTextView extends AppCompatTextView {
  private int positiveColor = Color.WHITE;
  private int negativeColor = Color.parseColor("#80FFFFFF");

  public ProgressTextView(Context context) {
    super(context);
  }

  public ProgressTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setProgress(int duration, int total) {
    int textLen = getText().length();
    float scale = (float) duration/total;

    if (textLen == 0) return;
    if (scale > 1) scale = 1;
    else if (scale < 0) scale = 0;

    // Scale is clamped to 0..1, so the split stays within 0..textLen, and a negative total colors
    // everything positive. Example: 10 characters at 3 of 4 gives (int)7.5 = 7, so characters 0–6
    // are positive.
    int shouldGreen = (int) (total >= 0 ? textLen*scale : textLen);

    // toString() drops spans from earlier calls, so each call replaces the old coloring. Colors
    // set later apply only from the next call.
    SpannableStringBuilder builder = new SpannableStringBuilder(getText().toString());
    ForegroundColorSpan span = new ForegroundColorSpan(positiveColor);
    ForegroundColorSpan span1 = new ForegroundColorSpan(negativeColor);
    builder.setSpan(span, 0, shouldGreen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    builder.setSpan(span1, shouldGreen, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

    setText(builder);
  }

  public void setNegativeColor(int negativeColor) {
    this.negativeColor = negativeColor;
  }

  public void setPositiveColor(int positiveColor) {
    this.positiveColor = positiveColor;
  }

}
