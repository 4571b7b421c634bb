package com.prirarix.baselib.view;

/**
 * A screen that a {@link BasePresenter} drives.
 */
public interface BaseView {
}
