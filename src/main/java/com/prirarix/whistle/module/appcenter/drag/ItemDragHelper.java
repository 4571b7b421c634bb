/*
 * Holds the state of one drag of a list item and creates its floating preview. startDrag hides the
 * item's view and marks the drag as active. It then snapshots the view into a DragPreviewImageView
 * and adds that to the window manager at the item's screen position, enlarged by 10 percent. The
 * touch point must already be in touchX and touchY, because the finger-to-preview offset is
 * computed from them. getViewPosition maps a child view back to its adapter position.
 */
package com.prirarix.whistle.module.appcenter.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.prirarix.whistle.common.utils.adapter.ViewHolder;

public final class ItemDragHelper  {
    /**
     * Reused across drags; startDrag overwrites its view, params and offsets each time.
     */
    public final DragShadow shadow;

    public boolean dragging;
    public float touchX;
    public float touchY;
    /**
     * Reset to NO_POSITION at the start of each drag.
     */
    public int dragPosition = RecyclerView.NO_POSITION;
    public ViewGroup parent;

    public View draggedView;

    public RecyclerView currentRecycler;
    public RecyclerView recyclerView;
    public RecyclerView secondaryRecycler;

    /**
     * Starts as a subclass that overrides nothing, so it has RecyclerTouchListener's default
     * behaviour until it is replaced.
     */
    public RecyclerTouchListener touchListener = new NoOpTouchListener();

    public ItemDragHelper(final ViewGroup parent) {
        this.parent = parent;
        this.shadow = new DragShadow();
    }

    static final class NoOpTouchListener extends RecyclerTouchListener {
    }

    /**
     * Start dragging
     */
    public final void startDrag(@NonNull final ViewHolder holder) {
        draggedView = holder.convertView;
        // Hides the original item so that only the floating preview is seen; the optional hideView
        // is hidden too when it implements Hideable.
        draggedView.setVisibility(View.INVISIBLE);
        if (holder.hideView instanceof Hideable) {
            ((Hideable) holder.hideView).setVisibility(View.INVISIBLE);
        }
        holder.getAdapterPosition();
        dragging = true;
        // Target position and recycler are cleared so a new drag does not start with the previous
        // drag's target.
        dragPosition = RecyclerView.NO_POSITION;
        currentRecycler = null;

        // Floating copy of the dragged item, added to the window manager
        final View itemView = draggedView;
        final ImageView preview = new DragPreviewImageView(itemView.getContext());
        // The old cache is destroyed first so that the snapshot is rebuilt from the view's current
        // look.
        itemView.destroyDrawingCache();
        itemView.setDrawingCacheEnabled(true);
        final Bitmap drawingCache = itemView.getDrawingCache();
        // Without a usable snapshot the preview is still added to the window, but it shows no
        // image.
        if (drawingCache != null && !drawingCache.isRecycled()) {
            preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            preview.setImageBitmap(drawingCache);
        }
        shadow.view = preview;
        shadow.windowManager = (WindowManager) shadow.view.getContext().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.token = shadow.view.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        shadow.params = params;
        // The preview is 10 percent larger than the item: a 200 by 100 px item gives a 220 by 110
        // px window, truncated to int.
        shadow.params.width = (int) (itemView.getWidth() * 1.1F);
        shadow.params.height = (int) (itemView.getHeight() * 1.1F);
        final int[] location = new int[2];
        // With TOP|LEFT gravity, x and y are absolute, so the preview's top-left corner lands on
        // the item's top-left corner on screen.
        itemView.getLocationOnScreen(location);
        shadow.params.x = location[0];
        shadow.params.y = location[1];
        shadow.windowManager.addView(shadow.view, shadow.params);
        // Finger offset inside the preview: a touch at (150, 400) on an item at (100, 360) gives
        // (50, 40).
        shadow.offsetX = (int) (touchX - location[0]);
        shadow.offsetY = (int) (touchY - location[1]);
    }

    /**
     * Reads the adapter position from the view's RecyclerView layout params. Returns -1 when the
     * view is null, when its params are not RecyclerView.LayoutParams, or when any other exception
     * occurs.
     */
    public static int getViewPosition(final View view) {

        int viewPosition;
        try {
            viewPosition = view == null ? -1 : ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        } catch (Exception e) {
            e.printStackTrace();
            viewPosition = -1;
        }
        return viewPosition;
    }
}
