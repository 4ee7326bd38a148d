// Stand-in for tess-two's TessBaseAPI (com.rmtheis:tess-two), the Tesseract OCR engine, whose native libraries
// load on devices only: it reads no pixels. Once init finds the language's data under the data path, it recognises
// the words a run handed to setWords (each with its box in the picture), else nothing. The text of the rectangle
// set is that of the words centred in it; without one (a new image clears it) it is that of all the words.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.googlecode.leptonica.android.Pixa;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TessBaseAPI {
    private static Map<Rect, String> words = new LinkedHashMap<>();
    private boolean ready;
    private Rect rectangle;

    public static void setWords(Map<Rect, String> recognised) {
        words = new LinkedHashMap<>(recognised);
    }

    public boolean init(String datapath, String language) {
        ready = new File(datapath, "tessdata/" + language + ".traineddata").isFile();
        return ready;
    }

    public void setPageSegMode(int mode) {
    }

    public void setImage(Bitmap image) {
        rectangle = null;
    }

    public void setRectangle(Rect rect) {
        rectangle = new Rect(rect);
    }

    private List<Rect> boxes() {
        return ready ? new ArrayList<>(words.keySet()) : new ArrayList<>();
    }

    public Pixa getWords() {
        return new Pixa(boxes());
    }

    /** The words whose middles lie at one height make one line. */
    public Pixa getTextlines() {
        List<Rect> lines = new ArrayList<>();
        for (Rect box : boxes()) {
            Rect line = null;
            for (Rect l : lines) {
                if (box.centerY() >= l.top && box.centerY() <= l.bottom) line = l;
            }
            if (line == null) lines.add(new Rect(box));
            else line.union(box);
        }
        return new Pixa(lines);
    }

    public String getUTF8Text() {
        StringBuilder text = new StringBuilder();
        for (Rect box : boxes()) {
            if (rectangle == null || rectangle.contains(box.centerX(), box.centerY())) text.append(words.get(box)).append(' ');
        }
        return text.toString().trim();
    }

    public void end() {
        ready = false;
    }

    public static final class PageSegMode {
        public static final int PSM_AUTO = 3;
    }
}
