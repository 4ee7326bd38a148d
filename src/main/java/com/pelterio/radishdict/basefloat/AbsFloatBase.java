/*
 * Manages a single overlay view that is added to the system WindowManager. A subclass first
 * inflates the view with inflateFloatView. The first show() builds layout params from layoutMode,
 * the focusable flag and gravity, then adds the view once. Later show() calls only make the view
 * visible again. hide and makeInvisible change visibility but leave the view attached, while
 * remove detaches it and clears pending handler work. An add that fails is logged and passed to
 * the subclass through onError.
 */
package com.pelterio.radishdict.basefloat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.core.view.ViewCompat;

/**
 * 基础悬浮窗
 */

public abstract class AbsFloatBase {

    public static final String TAG = "AbsFloatBase";

    /**
     * Values for layoutMode; createLayoutParams turns each one into the focusable and touchable
     * arguments of FloatPermissionUtils.buildLayoutParams.
     */
    final static int MODE_FOCUSABLE_TOUCHABLE = 1;
    final static int MODE_FOCUSABLE = 2;
    final static int MODE_TOUCHABLE = 3;
    final static int MODE_NONE = 4;

    WindowManager windowManager;
    View floatView;
    Context context;

    WindowManager.LayoutParams layoutParams;

    private boolean hideOnToggle = false;

    /**
     * True only after addView succeeds; show relies on it to avoid a second add, and remove resets
     * it.
     */
    private boolean added;
    private boolean focusable = false;

    int gravity = Gravity.CENTER;

    int layoutMode = MODE_NONE;

    /**
     * Bound to the main looper; remove drops every callback and message queued on it.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public AbsFloatBase(Context context) {
        this.context = context;
        initWindowManager();
    }

    @CallSuper
    public void initWindowManager() {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * find subview
     */
    protected <T extends View> T findView(@IdRes int id) {
        // Returns null until inflateFloatView has run.
        if (floatView != null) {
            return floatView.findViewById(id);
        }
        return null;
    }

    /**
     * create window layoutParams
     */
    protected void createLayoutParams(int layoutMode) {
        // A mode outside the four constants matches no case and leaves layoutParams as it was.
        switch (layoutMode) {
            case MODE_FOCUSABLE_TOUCHABLE:
                layoutParams = FloatPermissionUtils.buildLayoutParams(true, true);
                break;
            case MODE_FOCUSABLE:
                layoutParams = FloatPermissionUtils.buildLayoutParams(true, false);
                break;
            case MODE_TOUCHABLE:
                layoutParams = FloatPermissionUtils.buildLayoutParams(false, true);
                break;
            case MODE_NONE:
                layoutParams = FloatPermissionUtils.buildLayoutParams(false, false);
                break;
        }

        // setFocusable(true) clears FLAG_NOT_FOCUSABLE even for a non-focusable mode; the flag is
        // read only here, so it must be set before the first show.
        if (focusable) {
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        layoutParams.gravity = gravity;
    }

    /**
     * 悬浮窗是否展示
     */
    public boolean isShowing() {
        // Both GONE and INVISIBLE count as not showing, so toggle calls show in either state.
        return floatView != null && floatView.getVisibility() == View.VISIBLE;
    }

    @CallSuper
    public void hide() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    @CallSuper
    public void makeInvisible() {
        if (floatView != null) {
            floatView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * inflate float view
     */
    @CallSuper
    protected View inflateFloatView(@LayoutRes int layoutId) {
        floatView = View.inflate(context, layoutId, null);
        return floatView;
    }

    /**
     * Requires a prior show, since floatView and layoutParams must exist; the deltas shift x and
     * y, which the window applies relative to gravity.
     */
    protected void moveBy(int dx, int dy) {
        floatView.invalidate();
        layoutParams.x += dx;
        layoutParams.y += dy;
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    @CallSuper
    public void remove() {
        if (floatView != null && windowManager != null) {
            // removeView is called only for a view that is attached to a window.
            if (ViewCompat.isAttachedToWindow(floatView)) {
                windowManager.removeView(floatView);
            }
            // Cleared so the next show rebuilds the params and adds the view again.
            added = false;
        }
        if (handler != null) {
            // A null token removes all callbacks and messages.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 设置是否允许悬浮窗获取焦点，只有在悬浮窗{@link #show()}之前的设置才会生效
     */
    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    /**
     * 设置是否在toggle的时候直接隐藏掉，而非调用{@link #hide()}
     */
    public void setHideOnToggle(boolean hideOnToggle) {
        this.hideOnToggle = hideOnToggle;
    }

    @CallSuper
    public synchronized void show() {
        if (floatView == null) {
            throw new IllegalStateException("FloatView can not be null");
        }
        // An already added view only becomes visible again; its layoutParams are not rebuilt, so
        // later setFocusable or mode changes do not apply.
        if (added) {
            floatView.setVisibility(View.VISIBLE);
            return;
        }
        createLayoutParams(layoutMode);
        floatView.setVisibility(View.VISIBLE);
        // If addView throws, for example because overlay permission is missing, added stays false
        // and a later show tries again.
        try {
            windowManager.addView(floatView, layoutParams);
            added = true;
        } catch (Exception e) {
            Log.e(TAG, "添加悬浮窗失败！！！！！！请检查悬浮窗权限");
            onError(e);
        }
    }

    /**
     * 自定义失败处理
     */
    protected abstract void onError(Exception e);


    public void toggle() {
        if (floatView != null) {
            if (isShowing()) {
                // hideOnToggle selects INVISIBLE, which keeps the view's layout space; otherwise
                // hide sets GONE.
                if (hideOnToggle) {
                    makeInvisible();
                } else {
                    hide();
                }
            } else {
                show();
            }
        }
    }

    @CallSuper
    public void onRelease() {
    }

}
