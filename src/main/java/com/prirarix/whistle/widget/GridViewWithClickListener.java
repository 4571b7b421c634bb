package com.prirarix.whistle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 可以添加点击监听接口的网格布局.
 *
 */
public class GridViewWithClickListener extends GridView {

    /**
     * The return value of onEmptyAreaTouch becomes the result of onTouchEvent.
     */
    public interface EmptyTouchListener{
        /**
         * 点击到空白区域.
         *
         * @return true代表拦截处理，false代表不进行拦截
         */
        public boolean onEmptyAreaTouch();
    }

    private EmptyTouchListener emptyTouchListener;

    public void setEmptyTouchListener(EmptyTouchListener emptyTouchListener) {
        this.emptyTouchListener = emptyTouchListener;
    }




    public GridViewWithClickListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GridViewWithClickListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean ret = false;
        //-->将无效范围内的点击事件回调给上层
        if(emptyTouchListener==null){
            return super.onTouchEvent(event);
        }
        if (!isEnabled()) {
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            return isClickable() || isLongClickable();
        }

        // If whole gridview donot contain Child with touch Points, we assume
        // do outside
        // processing.
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        // A touch that hits no child still goes to the default handling first, so grid state stays
        // consistent, and the listener's answer is returned afterwards.
        if (position == INVALID_POSITION) {
            // do outside processing
            super.onTouchEvent(event);
            event.getActionMasked();
            return emptyTouchListener.onEmptyAreaTouch();
        }

        //<--
        ret = super.onTouchEvent(event);

        return ret;
    }
}
