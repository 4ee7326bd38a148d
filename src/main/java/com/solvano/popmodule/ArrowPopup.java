package com.solvano.popmodule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.RequiresApi;
import androidx.core.widget.PopupWindowCompat;

/**
 * A PopupWindow whose ArrowDrawable points at anchorRect, given in the anchor's coordinates.
 * Showing is always posted to the anchor.
 */
public class ArrowPopup extends PopupWindow {
    private View anchor;
    private ArrowDrawable arrow;
    private Rect anchorRect;
    private int arrowOffset;
    private boolean dimBackground = false;
    private boolean dismissable = true;
    private boolean forceBelow = false;

    /**
     * Constructs a new popup window with the given content view, the view used to anchor it,
     * and a {@link Rect} defining the selection it anchors. It is important to pass the same
     * anchor rect on which the popup was attached for the arrow to point to the correct location.
     * @param anchor    the view used for anchoring
     * @param content   the view to display
     * @param anchorRect    a {@link Rect} defining the selection that this popup anchors
     */
    public ArrowPopup(View anchor, View content, Rect anchorRect) {
        super(anchor.getContext());
        //Give the content view default layout params if it has none
        if (content.getLayoutParams() == null)
            content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setContentView(content);
        this.anchor = anchor;
        this.anchorRect = anchorRect;

        //Get or add the arrow
        Drawable background = content.getBackground();
        // An existing ArrowDrawable background is reused, keeping its settings.
        if (background instanceof ArrowDrawable)
            arrow = (ArrowDrawable) content.getBackground();
        else
            arrow = new ArrowDrawable(content);

        content.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The arrow exists before onContentReady runs. onPopupReady runs after setupPopup, so it
        // can override setupPopup's defaults.
        onContentReady(content);
        setupPopup();
        onPopupReady();
    }

    /**
     * Inflates and wraps the given resource with an {@link ArrowDrawable}.
     * Constructs a new popup window around this layout, using the given view as an anchor.
     * It is important to pass the same anchor rect on which the popup was attached for the arrow
     * to point to the correct location.
     * @param anchor    the view used for anchoring
     * @param rootResourceId    the resource ID of the view to display
     * @param anchorRect    a {@link Rect} defining the selection that this popup anchors
     */
    public ArrowPopup(View anchor, @LayoutRes int rootResourceId, Rect anchorRect) {
        this(anchor, LayoutInflater.from(anchor.getContext()).inflate(rootResourceId, null), anchorRect);
    }

    /**
     * Applies properties to the content view before the arrow is instantiated.
     * @param content   the view to display
     */
    protected void onContentReady(View content) { }

    /**
     * Applies additional properties after the popup has been set up.
     */
    protected void onPopupReady() { }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showAnchored() {
        int y = anchorRect.bottom;
        int height;
        Point size = measureContent();
        // The popup is not laid out yet, so it is measured here to learn its height.
        getContentView().measure(size.x, size.y);
        height = getContentView().getMeasuredHeight();

        //Fall back to top alignment if there isn't enough space
        if (y + height > anchor.getHeight() || forceBelow) {
            arrow.setAlignment(PopupAlignment.FLAG_80);
            y -= height + (anchorRect.bottom - anchorRect.top) + arrow.getArrowOffset();
        }

        // This does nothing unless the content background is an ArrowDrawable.
        attachArrow();
        // showAsDropDown offsets from the anchor's bottom edge, so subtracting the anchor height
        // puts the popup's top at y within the anchor.
        PopupWindowCompat.showAsDropDown(this, anchor, arrowOffset, (-anchor.getHeight() + y),
                (Gravity.START | Gravity.LEFT));

        // Dim the window behind the popup
        if (dimBackground){
            // Posted so the popup window is attached and its parent views exist before they are
            // walked.
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    applyDim();
                }
            });
        }
    }

    /**
     * Finds the popup window's root view and sets dimming on its layout params. Any failure, such
     * as an unexpected parent type, leaves the window undimmed.
     */
    private void applyDim() {
        try {

            if (getContentView()==null){
                return ;
            }

            View container;
            // The root sits one level higher when a background is set, and one more from API 23.
            if (getBackground() == null) {
                if (Build.VERSION.SDK_INT >= 23) {
                    container = (View) getContentView().getParent();
                } else {
                    container = getContentView();
                }
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    container = (View) getContentView().getParent().getParent();
                } else {
                    container = (View) getContentView().getParent();
                }
            }
            Context context = getContentView().getContext();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
            p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.3f;
            if (wm!=null) {
                wm.updateViewLayout(container, p);
            }
        } catch (Exception ignored) {
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void attachArrow() {
        View content = getContentView();
        Drawable root = content.getBackground();
        if (!(root instanceof ArrowDrawable))
            return;
        ArrowDrawable arrow = (ArrowDrawable) root;
        arrow.attach(content);
    }

    private void setupPopup() {
        //Dismissable by default
        dismissable = true;
        // Focusable and outside-touchable let outside touches and the back key reach dismiss().
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background adds the wrapper level that applyDim's parent walk counts on.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clipping is off so the popup can extend past the screen edges, for example when placed
        // above with a negative y.
        setClippingEnabled(false);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Example: rect 100..300 gives x 200 and arrowOffset 50. With an arrow offset of 10, the
        // arrow sits at 140 from the shifted popup's left edge, and never below 0.
        int x = (anchorRect.left + anchorRect.right)/2;
        arrowOffset = x/4;
        x -= arrowOffset;
        x -= arrow.getArrowOffset();
        arrow.setArrowPosition(x >= 0? x : 0);
        arrow.setAlignment(PopupAlignment.FLAG_65);
    }

    /**
     * Returns MeasureSpecs, not sizes. Negative widths or heights (MATCH_PARENT, WRAP_CONTENT)
     * fall back to the full real display size.
     */
    private Point measureContent() {
        WindowManager wm = (WindowManager) getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getRealSize includes the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            display.getRealSize(size);
        else
            display.getSize(size);

        int maxY = size.y;
        int maxX = size.x;

        Point result = new Point();
        result.x = View.MeasureSpec.makeMeasureSpec(
                getWidth() >= 0 ? getWidth() : maxX,
                getContentView().getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT ?
                        View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY
        );

        result.y = View.MeasureSpec.makeMeasureSpec(
                getHeight() >= 0 ? getHeight() : maxY,
                getContentView().getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT ?
                        View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST
        );

        return result;
    }

    /**
     * Displays the popup
     * @return  current popup
     */
    public ArrowPopup show() {
        // Posted so the anchor has been laid out and getHeight() is valid. It returns before the
        // popup appears.
        anchor.post(new Runnable() {
            @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void run() {
                showAnchored();
            }
        });
        return this;
    }

    /**
     * Dismisses the popup, only if {@link ArrowPopup#setDismissable(boolean)}
     * was called with true.
     * <br><b>Strongly consider {@link ArrowPopup#dismissNow()}</b>
     */
    @Deprecated
    @Override
    public void dismiss() {
        // PopupWindow's own outside-touch and back-key handling also go through here, so a false
        // flag keeps the popup open against those too.
        if (dismissable)
            super.dismiss();
    }

    /**
     * Dismisses the popup, regardless of {@link ArrowPopup#setDismissable(boolean)}.
     */
    public void dismissNow() {
        super.dismiss();
    }

    /**
     * Sets the offset for the arrow.
     * Note that if forceBelow == false, a negative offset may
     * cause the arrow to misbehave when the popup needs to be aligned to the top.
     * @param offset    Offset in pixels
     * @return  current popup
     */
    public ArrowPopup setArrowOffset(int offset) {
        arrow.setArrowOffset(ArrowDrawable.dpToPx(getContentView().getContext(), offset));
        // The same formula as setupPopup, so the arrow stays at the rect's center after the offset
        // changes.
        int x = (anchorRect.left + anchorRect.right)/2;
        x -= arrowOffset;
        x -= arrow.getArrowOffset();
        arrow.setArrowPosition(x < 0? 0 : x);
        return this;
    }

    /**
     * Sets the offset for the arrow.
     * Note that if forceBelow == false, a negative offset may
     * cause the arrow to misbehave when the popup needs to be aligned to the top.
     * @param dims   dimension resource representing the offset
     * @return  current popup
     */
    public ArrowPopup setArrowOffsetRes(@DimenRes int dims) {
        arrow.setArrowOffset(getContentView().getResources().getDimensionPixelOffset(dims));
        int x = (anchorRect.left + anchorRect.right)/2;
        x -= arrowOffset;
        x -= arrow.getArrowOffset();
        arrow.setArrowPosition(x < 0? 0 : x);
        return this;
    }

    /**
     * Sets the width of the arrow.
     * @param width in pixels
     * @return  current popup
     */
    public ArrowPopup setArrowWidth(int width) {
        arrow.setArrowWidth(ArrowDrawable.dpToPx(getContentView().getContext(), width));
        return this;
    }

    /**
     * Sets the width of the arrow.
     * @param dims  dimension resource representing the width
     * @return  current popup
     */
    public ArrowPopup setArrowWidthRes(@DimenRes int dims) {
        arrow.setArrowWidth(getContentView().getResources().getDimensionPixelOffset(dims));
        return this;
    }

    /**
     * Sets the height of the arrow.
     * @param height    in pixels
     * @return  current popup
     */
    public ArrowPopup setArrowHeight(int height) {
        arrow.setArrowHeight(ArrowDrawable.dpToPx(getContentView().getContext(), height));
        return this;
    }

    /**
     * Sets the height of the arrow.
     * @param dims  dimension resource representing the height
     * @return  current popup
     */
    public ArrowPopup setArrowHeightRes(@DimenRes int dims) {
        arrow.setArrowHeight(getContentView().getResources().getDimensionPixelOffset(dims));
        return this;
    }

    /**
     * Sets whether the popup should dim the background
     * @param dimBackground true to dim the window behind the popup
     * @return  current popup
     */
    public ArrowPopup setDimBackground(boolean dimBackground) {
        this.dimBackground = dimBackground;
        return this;
    }

    /**
     * Sets the fill color of the arrow.
     * @param color in ARGB format (ex. 0xFFFFFFFF)
     * @return  current popup
     */
    public ArrowPopup setArrowColor(@ColorInt int color) {
        arrow.setArrowColor(color);
        return this;
    }

    /**
     * Sets the fill color of the arrow.
     * @param hexColor  color resource
     * @return  current popup
     */
    public ArrowPopup setArrowColorRes(@ColorRes int hexColor) {
        arrow.setArrowColor(getContentView().getResources().getColor(hexColor));
        return this;
    }

    /**
     * Forces the arrow to the bottom of the popup, placing the popup above the selection.
     * @param force  true to force bottom alignment, default: false
     * @return  current popup
     */
    public ArrowPopup setForceBelow(boolean force) {
        this.forceBelow = force;
        return this;
    }

    /**
     * Sets whether the popup is dismissable using {@link ArrowPopup#dismiss()}.
     * @param dismissable true if the popup can be dismissed by calling dismiss()
     * @return  current popup
     */
    public ArrowPopup setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
        return this;
    }


    /**
     * Sets the width of the border.
     * @param width in pixels
     * @return  current popup
     */
    public ArrowPopup setBorderWidth(int width) {
        arrow.setBorderWidth(ArrowDrawable.dpToPx(getContentView().getContext(), width));
        return this;
    }

    /**
     * Sets the width of the border.
     * @param dims  dimension resource representing the width
     * @return  current popup
     */
    public ArrowPopup setBorderWidthRes(@DimenRes int dims) {
        arrow.setBorderWidth(getContentView().getResources().getDimensionPixelOffset(dims));
        return this;
    }

    /**
     * Sets the color of the border.
     * @param color in ARGB format (ex. 0xFFFFFFFF)
     * @return  current popup
     */
    public ArrowPopup setBorderColor(@ColorInt int color) {
        arrow.setBorderColor(color);
        return this;
    }

    /**
     * Sets the color of the border.
     * @param hexColor  color resource
     * @return  current popup
     */
    public ArrowPopup setBorderColorRes(@ColorRes int hexColor) {
        arrow.setBorderColor(getContentView().getResources().getColor(hexColor));
        return this;
    }

    /**
     * Sets the height of the border.
     * @param height    in pixels
     * @return  current popup
     */
    public ArrowPopup setBorderHeight(int height) {
        arrow.setBorderHeight(ArrowDrawable.dpToPx(getContentView().getContext(), height));
        return this;
    }

    /**
     * Sets the height of the border.
     * @param dims  dimension resource representing the height
     * @return  current popup
     */
    public ArrowPopup setBorderHeightRes(@DimenRes int dims) {
        arrow.setBorderHeight(getContentView().getResources().getDimensionPixelOffset(dims));
        return this;
    }
}
