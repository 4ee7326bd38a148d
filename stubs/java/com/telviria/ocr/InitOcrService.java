// Stand-in for com.telviria.ocr.InitOcrService, the app's set-up of the Baidu OCR SDK: the stand-in
// OCR engine (com.telviria.ocr.util.ImageUtil) needs no access token, so there is nothing to set up.
package com.telviria.ocr;

import android.content.Context;

public class InitOcrService {
    public InitOcrService(Context context) {
    }

    public void init() {
    }
}
