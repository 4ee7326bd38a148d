/*
 * Lets list rows be dragged up and down, with each move passed to the listener given to the
 * constructor. Long-press dragging is off, so the caller starts drags itself. During a swipe the
 * row is drawn sliding and fading. Every other state uses the default drawing.
 */
package com.pelterio.radishdict;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemSwipeCallback extends ItemTouchHelper.Callback {
    private static final String TAG = "DictItemTouchHelper";
    private OnItemMoveListener moveListener;
    public final float fadeScale = 1.0f;

    public ItemSwipeCallback(OnItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Dragging works only vertically, and swiping is declared toward the END edge.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        moveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move took effect, so it keeps dragging. The
        // listener has to reorder the data and notify the adapter itself.
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press never starts a drag, so the caller has to start one with
        // ItemTouchHelper.startDrag.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            long width = viewHolder.itemView.getWidth();
            //根据swipe dx的大小计算alpha值
            float alpha = fadeScale - Math.abs(dX) / width;
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Drag and idle states use the default translation drawing.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    public interface OnItemMoveListener {
        void onItemMove(int sPos, int ePos);
    }
}
