/*
 * Lets an image view be dragged by touch and, on release, snaps it to the nearer left or right
 * screen edge, saving where it landed in SharedPreferences. At construction loadPosition reads the
 * saved horizontal offset, vertical ratio and side, and turns them into RelativeLayout margins,
 * with the ratio multiplied by the static bottomLimit. While a drag is under way, the inner touch
 * listener moves the view with direct layout() calls. On release it picks a side and writes the
 * new position to both the layout params and the preferences, which is what the next construction
 * reads back.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * 可拖动并在松手后贴靠屏幕左右边缘的view,位置保存在SharedPreferences中.
 */
public class DragView extends ImageView {
    /**
     * 默认是左移动,1表示左,2表示右.
     */
    private int direction = 1;

    /**
     * 左右移动的间隙.
     */
    private int edgeMargin;
    /**
     * Top position divided by bottomLimit. loadPosition multiplies it back, so a ratio of 0.5 with
     * a bottomLimit of 1800 gives a topMargin of 900.
     */
    private float startYRatio = 0.8f;
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private Drawable draggingDrawable;
    private WhistleApplication application;

    /**
     * Computed once, when the class loads, as the screen height in pixels minus 61dp. It is the
     * reference height that startYRatio is measured against.
     */
    private static int bottomLimit = WhistleApplication.getInstance().getResources()
            .getDisplayMetrics().heightPixels
            - DisplayUtils.dpToPx(WhistleApplication.getInstance(), 61.0F);
    /**
     * 16dp in pixels, used as the left margin when no position has been saved yet.
     */
    private static final int defaultStartX = (int) (16.0F * WhistleUtils.getDisplayDensity(WhistleApplication
            .getInstance()));

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPosition(context);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadPosition(context);
    }

    /**
     * The body is left empty, so layout requests on this view, including the one at the end of
     * ACTION_UP, do not start a layout pass of their own. Moves happen through the direct layout()
     * calls in the touch listener.
     */
    @Override
    public void requestLayout() {
    }

    /**
     * Besides restoring the position, this attaches the drag listener. The application context
     * must be a WhistleApplication, or the cast fails.
     */
    private void loadPosition(Context context) {
        application = ((WhistleApplication) context.getApplicationContext());
        setOnTouchListener(new DragTouchListener());
        // Mode 0 is private mode. The same file name and keys are written in ACTION_UP, so both
        // places must change together.
        SharedPreferences sharedPreferences = application.getSharedPreferences("drag_view", 0);
        int startX = sharedPreferences.getInt("start_x", defaultStartX);
        startYRatio = sharedPreferences.getFloat("start_y_ratio", 0.8f);
        direction = sharedPreferences.getInt("direction", 1);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = startX;
        // The result is truncated to int. With the default ratio of 0.8 and a bottomLimit of 1800,
        // the view starts at a top of 1440.
        layoutParams.topMargin = (int) (startYRatio * bottomLimit);
        // Replaces any params from XML with wrap_content RelativeLayout params, and ACTION_UP
        // later casts getLayoutParams back to that type.
        setLayoutParams(layoutParams);
    }

    /**
     * 拖动触摸监听.
     */
    private final class DragTouchListener implements OnTouchListener {
        /**
         * Raw screen coordinates of the previous event, so each MOVE applies only the delta since
         * then.
         */
        private int lastX;
        private int lastY;
        /**
         * Where the gesture started, used to measure total travel against the squared threshold of
         * 1024.
         */
        int downX = 0;
        int downY = 0;
        private int screenWidth;
        private int screenHeight;

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            DragView dragView = (DragView) v;
            DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            // The usable height is the screen height minus 25dp. It is recomputed on every event,
            // so a changed display size takes effect at once.
            screenHeight = displayMetrics.heightPixels - DisplayUtils.dpToPx(application, 25.0f);
            boolean isClick = false;
            LogUtils.log("mqmm", "dragView  x:" + event.getRawX() + "    y:" + event.getRawY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    this.downX = lastX;
                    this.downY = lastY;
                    break;
                case MotionEvent.ACTION_UP:
                    // 移动距离超过阈值时消费该事件
                    if (Math.pow((lastX - this.downX), 2)
                            + Math.pow((lastY - this.downY), 2) > 1024) {
                        // True, which consumes the release, when the squared travel exceeds 1024,
                        // that is, more than 32 px. A move of (20, 30) gives 400 + 900 = 1300, so
                        // it is consumed. Travel is measured to lastX/lastY, the last DOWN or MOVE
                        // position, not to the UP event itself.
                        isClick = true;
                    } else {
                        isClick = false;
                    }
                    // The side is chosen by comparing the view's centre with the screen middle.
                    // With a width of 1080, a 100 px view at left 400 has its centre at 450, which
                    // is below 540, so it snaps left.
                    int middle = screenWidth / 2;
                    // The vertical position is kept, clamped inside screenHeight; only the
                    // horizontal offset changes.
                    int top = clampPosition(v, 2);
                    int bottom = top + v.getHeight();
                    int centerX = (dragView.getWidth() / 2) + v.getLeft();
                    SharedPreferences.Editor editor = application.getSharedPreferences("drag_view", 0).edit();
                    if (centerX < middle) {
                        setBackgroundDrawable(leftDrawable);
                        dragView.layout(edgeMargin, top, edgeMargin + v.getWidth(), bottom);
                        editor.putInt("start_x", edgeMargin);
                        // Saved as a ratio of bottomLimit, matching how loadPosition reads it
                        // back.
                        startYRatio = ((float) top / bottomLimit);
                        editor.putFloat("start_y_ratio", startYRatio);
                        editor.putInt("direction", 1);
                        direction = 1;
                        // The layout params are updated too, so a later layout pass by the parent
                        // places the view at the snapped spot rather than at the old margins.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                        params.leftMargin = edgeMargin;
                        params.topMargin = top;
                    } else {
                        setBackgroundDrawable(rightDrawable);
                        // The right edge sits edgeMargin in from screenWidth, and the same left
                        // value is stored and set as leftMargin.
                        dragView.layout(screenWidth - v.getWidth() - edgeMargin, top, screenWidth
                                - edgeMargin, bottom);
                        editor.putInt("start_x", screenWidth - v.getWidth() - edgeMargin);
                        startYRatio = ((float) top / bottomLimit);
                        editor.putFloat("start_y_ratio", startYRatio);
                        editor.putInt("direction", 2);
                        direction = 2;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                        params.leftMargin = screenWidth - v.getWidth() - edgeMargin;
                        params.topMargin = top;
                    }
                    // commit writes synchronously, before the event returns.
                    editor.commit();
                    dragView.requestLayout();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    // Both clamps work on the position before this event's delta is added.
                    int left = clampPosition(v, 1);
                    int top2 = clampPosition(v, 2);
                    int right = left + dx + v.getWidth();
                    int bottom2 = top2 + dy + v.getHeight();
                    dragView.layout(left + dx, top2 + dy, right, bottom2);
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    if (Math.pow((lastX - this.downX), 2) + Math.pow((lastY - this.downY), 2) > 1024) {
                        // Shows the dragging image once the gesture has moved more than 32 px from
                        // its start. It stays until the release branch sets the side image.
                        setBackgroundDrawable(draggingDrawable);
                    }
                    break;
                default:
                    break;
            }
            // DOWN and MOVE leave isClick false, so only a release after a long enough move
            // returns true.
            return isClick;
        }

        /**
         * Flag 1 clamps the left edge and flag 2 the top edge, keeping each between 1 and the
         * screen size minus the view size; any other flag gives 0. For example, with a screenWidth
         * of 1080 and a view width of 100, a left of 1000 becomes 980 and a left of -5 becomes 1.
         */
        private int clampPosition(View v, int flag) {
            int result;
            switch (flag) {
                case 1:// 处理左右
                    result = v.getLeft();
                    result = result > 0 ? result : 1;
                    result = result + v.getWidth() > screenWidth ? screenWidth - v.getWidth()
                            : result;
                    break;
                case 2:// 处理上下
                    result = v.getTop();
                    result = result > 0 ? result : 1;
                    result = result + v.getHeight() > screenHeight ? screenHeight - v.getHeight()
                            : result;
                    break;
                default:
                    result = 0;
                    break;
            }
            return result;
        }
    }


}
