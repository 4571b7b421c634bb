package com.prirarix.baselib.view;

/**
 * A page (fragment or screen) that a {@link Presenter} drives.
 */
public interface PageView extends BaseView {
}
