package com.telviria.ocr.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍照识别结果的遮罩：在图片上框出每个识别出的单词，点中某个单词时回调它和它在本视图中的位置。
 * 回调后进入查询状态，直到 setQuerying(false) 前不再响应点击。
 */
public class ResultMaskView extends View {
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> words = new ArrayList<>();
    private final List<Rect> rects = new ArrayList<>();
    private int bitmapWidth;
    private int bitmapHeight;
    private boolean querying;
    private onWordClickListener listener;

    public ResultMaskView(Context context) {
        this(context, null);
    }

    public ResultMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        boxPaint.setColor(0xFFFF7700);
    }

    /**
     * The size of the recognised picture, so its word boxes can be placed where it is drawn.
     */
    public void setBitMapInfo(int width, int height) {
        bitmapWidth = width;
        bitmapHeight = height;
    }

    public void setRects(List<ResultObject.WordsResultBean> results) {
        refreshData();
        if (results != null) {
            for (ResultObject.WordsResultBean result : results) {
                if (!result.isCreated()) {
                    result.createWordBeans();
                    result.setCreated(true);
                }
                for (ResultObject.WordsResultBean.WordBean bean : result.getWordsList()) {
                    words.add(bean.getWord());
                    rects.add(bean.getWordRect());
                }
            }
        }
        invalidate();
    }

    public void refreshData() {
        words.clear();
        rects.clear();
        querying = false;
        invalidate();
    }

    public void setQuerying(boolean querying) {
        this.querying = querying;
    }

    public void setOnWordClickedListener(onWordClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the word under the point, if any and if no query is running.
     */
    public void queryTouchElement(Point point) {
        if (querying) {
            return;
        }
        for (int i = 0; i < rects.size(); i++) {
            Rect rect = toView(rects.get(i));
            if (rect.contains(point.x, point.y)) {
                querying = true;
                if (listener != null) {
                    listener.onWordClicked(words.get(i), rect);
                }
                return;
            }
        }
    }

    private Rect toView(Rect r) {
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return new Rect(r);
        }
        // where result_img draws the picture beneath: fitCenter within the same padding
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float s = Math.min(width / (float) bitmapWidth, height / (float) bitmapHeight);
        float x = getPaddingLeft() + (width - bitmapWidth * s) / 2, y = getPaddingTop() + (height - bitmapHeight * s) / 2;
        return new Rect((int) (x + r.left * s), (int) (y + r.top * s), (int) (x + r.right * s), (int) (y + r.bottom * s));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Rect rect : rects) {
            canvas.drawRect(toView(rect), boxPaint);
        }
    }

    public interface onWordClickListener {
        void onWordClicked(String word, Rect rect);
    }
}
