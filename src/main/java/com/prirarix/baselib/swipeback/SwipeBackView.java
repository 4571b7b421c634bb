package com.prirarix.baselib.swipeback;

import com.prirarix.baselib.view.PageView;

/**
 * A page that can be closed by swiping it aside.
 */
public interface SwipeBackView extends PageView {
}
