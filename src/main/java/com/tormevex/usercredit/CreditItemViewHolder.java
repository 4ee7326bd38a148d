/*
 * Holds generic view slots, fifteen text views, six image views and three plain views, as
 * package-private fields that code in this package fills and reads directly.
 */
package com.tormevex.usercredit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CreditItemViewHolder {
    TextView textOne;
    TextView textTwo;
    TextView textThree;
    TextView textFour;
    TextView textFive;
    TextView textSix;
    TextView textSeven;
    TextView textEight;
    TextView textNine;
    TextView textTen;
    TextView textEleven;
    TextView textTwelve;
    TextView textThirteen;
    TextView textFourteen;
    TextView textFifteen;
    ImageView imageOne;
    ImageView imageTwo;
    ImageView imageThree;
    ImageView imageFour;
    ImageView imageFive;
    ImageView imageSix;
    View viewOne;
    View viewTwo;
    View viewThree;
}
