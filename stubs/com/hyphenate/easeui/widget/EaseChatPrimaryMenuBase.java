/* Stand-in for the Hyphenate UI kit's input bar base (not served by any registry). */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class EaseChatPrimaryMenuBase extends LinearLayout {
    public EaseChatPrimaryMenuBase(Context context) {
        super(context);
    }
}
