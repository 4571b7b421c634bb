/*
 * An ImageView for the floating drag preview whose drawing never lets an exception escape.
 */
package com.prirarix.whistle.module.appcenter.drag;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;

import com.prirarix.whistle.common.utils.LogUtils;

public class DragPreviewImageView extends AppCompatImageView {

    private static final String TAG = DragPreviewImageView.class.getSimpleName();

    public DragPreviewImageView(Context context) {
        super(context);
    }

    /**
     * Any exception thrown while drawing is logged with its message and swallowed, leaving that
     * frame without the image instead of failing the draw pass.
     */
    @Override
    public void draw(Canvas canvas) {
        try{
            super.draw(canvas);
        }catch (Exception e){
            LogUtils.e(TAG,"image view draw exception : "+ e.getMessage());
        }
    }

}
