// Stand-in for tess-two's TessBaseAPI (com.rmtheis:tess-two), the Tesseract OCR engine, whose native libraries
// load on devices only: it reads no pixels, so it finds no words in a picture. init reports whether the language's
// data lies under the data path.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.googlecode.leptonica.android.Pixa;

import java.io.File;
import java.util.ArrayList;

public class TessBaseAPI {
    public boolean init(String datapath, String language) {
        return new File(datapath, "tessdata/" + language + ".traineddata").isFile();
    }

    public void setPageSegMode(int mode) {
    }

    public void setImage(Bitmap image) {
    }

    public void setRectangle(Rect rect) {
    }

    public Pixa getWords() {
        return new Pixa(new ArrayList<>());
    }

    public Pixa getTextlines() {
        return new Pixa(new ArrayList<>());
    }

    public String getUTF8Text() {
        return "";
    }

    public void end() {
    }

    public static final class PageSegMode {
        public static final int PSM_AUTO = 3;
    }
}
