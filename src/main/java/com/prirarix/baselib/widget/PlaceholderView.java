/*
 * Contract for a placeholder page: title, message and image come as resource IDs, the description
 * as text, plus a button listener and reset().
 */
package com.prirarix.baselib.widget;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;

public interface PlaceholderView {
    void setTitle(@StringRes int title);

    void setDescription(String description);

    void setImage(@DrawableRes int image);

    void setMessage(@StringRes int message);

    void setButtonListener(View.OnClickListener listener);

    void reset();
}
