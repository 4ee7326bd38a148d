/*
 * Draws a grid overlay of evenly spaced full-length lines: a set number of vertical lines across
 * the width and horizontal lines down the height. Counts, color and stroke width come from XML
 * attributes read once in the constructor. Line endpoints and the paint are recomputed from the
 * current view size on each onDraw.
 */
package com.telviria.ocr.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.baidu.ocr.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ReferenceLine extends View {

    private int mVerticalNum, mHorizontalNum, mWidth, mHeight, mLineColor;
    private float mLineWidth;
    private Context mContext;
    public static final String TAG = "ReferenceLine";
    /**
     * Holds endpoints in pairs: each even index is a line's start and the next index is its end.
     */
    private List<Point> drawInfo = new ArrayList<>();
    private Paint mPaint;


    public ReferenceLine(Context context) {
        this(context, null);
    }

    public ReferenceLine(Context context,@Nullable AttributeSet attrs){
        this(context,attrs,0);
    }

    public ReferenceLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        mContext = context;
        getStyle(attrs);
    }

    private void getStyle(AttributeSet attrs) {
        // When an attribute is absent, the defaults are two lines each way, opaque white and a
        // width of 1. The TypedArray is recycled afterwards, as the framework requires.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs,R.styleable.ReferenceLine);
        mVerticalNum = typedArray.getInt(R.styleable.ReferenceLine_verticalNum, 2);
        mHorizontalNum = typedArray.getInt(R.styleable.ReferenceLine_horizontalNum, 2);
        mLineColor = typedArray.getColor(R.styleable.ReferenceLine_lineColor, 0xffffffff);
        mLineWidth = typedArray.getDimension(R.styleable.ReferenceLine_lineWidth, 1);
        typedArray.recycle();
    }

    private void initData(){
        // Rebuilt on every draw, so drop the points from the previous pass
        drawInfo.clear();
        mWidth = this.getWidth();
        mHeight = this.getHeight();

        // Integer spacing splits each side into count+1 parts: a 1080-wide view with two vertical
        // lines gives avgW 360, with lines at x=360 and x=720.
        int avgH = mHeight / (mHorizontalNum + 1);
        int avgW = mWidth / (mVerticalNum + 1);

        for(int i = 0 ;i < mVerticalNum ;++i){
            Point start = new Point((i + 1) * avgW,0);
            Point end = new Point((i + 1) * avgW,mHeight);
            drawInfo.add(start);
            drawInfo.add(end);
        }
        for(int i = 0 ;i < mHorizontalNum ;++i){
            Point start = new Point(0,(i + 1) * avgH);
            Point end = new Point(mWidth,(i + 1) * avgH);
            drawInfo.add(start);
            drawInfo.add(end);
        }

        mPaint = new Paint();
        mPaint.setColor(mLineColor);
        mPaint.setStrokeWidth(mLineWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initData();
        // With both counts at zero there are no pairs, so nothing is drawn.
        if(drawInfo.size() == 0){
            return;
        }
        // Steps by two so each iteration reads one start/end pair.
        for(int i = 0; i< drawInfo.size();i+=2){
            canvas.drawLine(drawInfo.get(i).x,drawInfo.get(i).y,drawInfo.get(i + 1).x,drawInfo.get(i + 1).y,mPaint);
        }

    }
}
