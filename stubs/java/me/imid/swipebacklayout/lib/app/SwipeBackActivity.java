package me.imid.swipebacklayout.lib.app;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for SwipeBackLayout's SwipeBackActivity (me.imid.swipebacklayout, not served by any registry), doing its
 * job simply: a drag that starts at the left edge moves the page with the finger, and letting go past a third of the
 * width closes the activity; a shorter drag puts the page back.
 */
public class SwipeBackActivity extends AppCompatActivity {
    private float downX = -1;

    private View page() {
        return getWindow().getDecorView().findViewById(android.R.id.content);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float edge = 20 * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX() <= edge ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX >= 0) {
                    page().setTranslationX(Math.max(0, ev.getX() - downX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downX >= 0) {
                    boolean close = ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() - downX > page().getWidth() / 3f;
                    downX = -1;
                    page().setTranslationX(0);
                    if (close) finish();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
