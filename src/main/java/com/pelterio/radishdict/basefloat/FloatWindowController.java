/*
 * Drives the floating take-word icon. Scrolling drags it, and a long press opens FloatTipActivity.
 * A tap mirrors the screen into an ImageReader through a MediaProjection, runs Tesseract on a
 * worker thread at a point just above the icon, and posts the text back to the handler for the
 * pop-up dictionary. The capture grant is static, so it outlives each controller. The projection
 * and OCR engine are made on first use and live until destroy, and ocrLock keeps recognition and
 * destroy from using the engine at once.
 */
package com.pelterio.radishdict.basefloat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.googlecode.leptonica.android.Pixa;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.pelterio.radishdict.ActivityLauncher;
import com.pelterio.radishdict.PopWindowDictActivity;
import com.pelterio.radishdict.R;
import com.pelterio.radishdict.data.TakeWordSetting;
import com.tormevex.base.util.ToastUtils;

import java.nio.ByteBuffer;

import de.greenrobot.event.EventBus;

/**
 * 跨软件取词的悬浮窗：可拖动的取词图标。点击时截屏，识别图标上方的单词（句子模式识别所在的一行），
 * 交给弹窗词典；长按询问是否关闭取词。截屏权限由 RequestPermissionActivity 申请后交给 setProjectionData。
 */
public class FloatWindowController extends AbsFloatBase {

    /**
     * Read by FloatWindowCompat.isRunning; set by show, cleared by dismiss and onError.
     */
    static boolean running;

    /**
     * The result intent of the screen capture request; null until granted, or after
     * getMediaProjection turned it down.
     */
    private static Intent projectionData;

    /**
     * Made from projectionData on the first tap and reused by later taps until destroy.
     */
    private MediaProjection projection;
    /**
     * Made on the first recognition and guarded by ocrLock.
     */
    private TessBaseAPI baseApi;
    private final Object ocrLock = new Object();
    /**
     * Set from the start of a capture until its text is delivered; taps in between are ignored so
     * captures don't overlap.
     */
    private boolean taking;

    public static void setProjectionData(Intent data) {
        projectionData = data;
    }

    public FloatWindowController(Context context) {
        super(context);
        layoutMode = MODE_TOUCHABLE;
        gravity = Gravity.TOP | Gravity.START;
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.mipmap.ic_launcher);
        floatView = icon;
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here is needed for the detector to go on reporting the tap, long
                // press or scroll of this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                takeWord();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Intent intent = new Intent(FloatWindowController.this.context, FloatTipActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FloatWindowController.this.context.startActivity(intent);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The scroll distances are the finger's last move reversed, so negating them makes
                // the window follow the finger.
                moveBy((int) -distanceX, (int) -distanceY);
                return true;
            }
        });
        icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    @Override
    public synchronized void show() {
        super.show();
        running = true;
    }

    /**
     * Only takes the window down; the projection and engine stay until destroy.
     */
    public void dismiss() {
        remove();
        running = false;
    }

    /**
     * The next takeWord after this makes a new projection and engine.
     */
    public void destroy() {
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        // Taken so the engine isn't ended while recognize is using it on a worker thread.
        synchronized (ocrLock) {
            if (baseApi != null) {
                baseApi.end();
                baseApi = null;
            }
        }
    }

    @Override
    protected void onError(Exception e) {
        running = false;
        ToastUtils.show("没有悬浮窗权限");
    }

    /**
     * Without the screen capture permission it is asked for first; the next tap takes the word.
     */
    private void takeWord() {
        if (projectionData == null) {
            Intent intent = new Intent(context, RequestPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        if (taking) {
            return;
        }
        taking = true;
        int[] location = new int[2];
        floatView.getLocationOnScreen(location);
        // The word read is the one just above the icon's centre.
        final int x = location[0] + floatView.getWidth() / 2;
        // 10 px above the icon's top, clamped at 0. E.g. a top of 300 gives 290, and a top of 6
        // gives 0, still a point on the screen.
        final int y = Math.max(location[1] - 10, 0);
        if (projection == null) {
            MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(Activity.RESULT_OK, projectionData);
            if (projection == null) {
                // a grant that no longer holds: ask for it again
                projectionData = null;
                taking = false;
                // projectionData is now null, so this call opens RequestPermissionActivity and
                // returns.
                takeWord();
                return;
            }
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // Full screen size; only the latest frame is ever taken.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // Mirrors the display onto the reader's surface; callbacks arrive on handler.
        final VirtualDisplay display = projection.createVirtualDisplay("takeWord", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader r) {
                Image image = r.acquireLatestImage();
                // The first frame ends the capture: the display is released and the listener
                // removed, so no more frames arrive.
                display.release();
                reader.setOnImageAvailableListener(null, null);
                // acquireLatestImage gives null when no frame is ready; taking is cleared so the
                // next tap can try again.
                if (image == null) {
                    reader.close();
                    taking = false;
                    return;
                }
                final Bitmap screen = toBitmap(image, width, height);
                image.close();
                // Closed only after toBitmap has copied the image's buffer.
                reader.close();
                // OCR runs off the handler thread; the result is posted back so that taking and
                // deliver are only touched there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String text = recognize(screen, x, y);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                taking = false;
                                deliver(text);
                            }
                        });
                    }
                }).start();
            }
        }, handler);
    }

    /**
     * Rows in the plane may be wider than the screen, so the copy goes into a bitmap that includes
     * the padding and is then cropped. E.g. width 1080, pixel stride 4 and row stride 4352 give 32
     * padding bytes, so the padded bitmap is 1088 wide.
     */
    private static Bitmap toBitmap(Image image, int width, int height) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowPadding = plane.getRowStride() - plane.getPixelStride() * width;
        Bitmap padded = Bitmap.createBitmap(width + rowPadding / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(buffer);
        return Bitmap.createBitmap(padded, 0, 0, width, height);
    }

    /**
     * Reads the word box (or the text line in sentence mode) that contains the point. Returns ""
     * when nothing is found or the OCR engine cannot run.
     */
    private String recognize(Bitmap screen, int x, int y) {
        // Holding the lock for the whole call keeps a second recognition or destroy off the engine
        // meanwhile.
        synchronized (ocrLock) {
            try {
                if (baseApi == null) {
                    baseApi = new TessBaseAPI();
                    // Language eng, with the cache directory as the data path.
                    baseApi.init(context.getCacheDir() + "/", "eng");
                }
                // Read on every call, so a changed setting applies from the next tap.
                boolean sentence = TakeWordSetting.newInstance().getTakeWordMode() == TakeWordSetting.MODE_TAKE_SENTENCE;
                baseApi.setImage(screen);
                Pixa boxes = sentence ? baseApi.getTextlines() : baseApi.getWords();
                // The first box in the engine's order that contains the point wins; the boxes are
                // recycled on both paths.
                for (int i = 0; i < boxes.size(); i++) {
                    Rect rect = boxes.getBoxRect(i);
                    if (rect.contains(x, y)) {
                        boxes.recycle();
                        // Narrowing the engine to the box makes getUTF8Text read just that word or
                        // line.
                        baseApi.setRectangle(rect);
                        return trimPunctuation(baseApi.getUTF8Text());
                    }
                }
                boxes.recycle();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    private static String trimPunctuation(String text) {
        // Strips only leading and trailing runs of ASCII punctuation and whitespace. E.g. "
        // (hello)," trims to "(hello)," and then gives "hello".
        return text == null ? "" : text.trim().replaceAll("^[\\p{Punct}\\s]+|[\\p{Punct}\\s]+$", "");
    }

    /**
     * An open pop-up dictionary takes the text through its event; otherwise a new one opens.
     */
    private void deliver(String text) {
        // An empty result only shows a toast.
        if (text.isEmpty()) {
            ToastUtils.show("对准单词再试试");
            return;
        }
        // Reads the setting again, so a change between recognition and delivery picks the mode
        // used here.
        int mode = TakeWordSetting.newInstance().getTakeWordMode() == TakeWordSetting.MODE_TAKE_SENTENCE
                ? PopWindowDictActivity.MODE_SENTENCE : PopWindowDictActivity.MODE_WORD;
        if (PopWindowDictActivity.isForeground) {
            // An open dictionary gets a single string: a prefix naming a word or sentence query,
            // followed by the text.
            EventBus.getDefault().post((mode == PopWindowDictActivity.MODE_SENTENCE
                    ? "PopWindowDictActivityQuerySentence:" : "PopWindowDictActivityQueryWord:") + text);
        } else {
            ActivityLauncher.openPopWindowDict(context, text, mode);
        }
    }
}
