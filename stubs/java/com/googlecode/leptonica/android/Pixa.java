// Stand-in for tess-two's Leptonica Pixa (com.rmtheis:tess-two): the boxes the OCR stand-in
// (com.googlecode.tesseract.android.TessBaseAPI) found, without their pictures.
package com.googlecode.leptonica.android;

import android.graphics.Rect;

import java.util.List;

public class Pixa {
    private final List<Rect> boxes;

    public Pixa(List<Rect> boxes) {
        this.boxes = boxes;
    }

    public int size() {
        return boxes.size();
    }

    public Rect getBoxRect(int index) {
        return new Rect(boxes.get(index));
    }

    public void recycle() {
        boxes.clear();
    }
}
