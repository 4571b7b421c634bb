/* Stand-in for the Hyphenate UI kit's photo view attacher (not served by any registry): the tap callback. */
package com.hyphenate.easeui.widget.photoview;

import android.view.View;

public class PhotoViewAttacher {
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
