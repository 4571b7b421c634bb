package com.prirarix.baselib.view;

/**
 * Presenter of a {@link PageView}.
 */
public class Presenter<V extends PageView> extends BasePresenter<V> {
}
