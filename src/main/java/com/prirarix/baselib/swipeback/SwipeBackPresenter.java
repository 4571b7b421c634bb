package com.prirarix.baselib.swipeback;

import com.prirarix.baselib.view.Presenter;

/**
 * Presenter of a {@link SwipeBackView}.
 */
public class SwipeBackPresenter<V extends SwipeBackView> extends Presenter<V> {
}
