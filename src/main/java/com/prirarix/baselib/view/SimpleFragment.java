/*
 * Generic fragment that adds nothing to BaseFragment beyond binding its presenter type.
 */
package com.prirarix.baselib.view;

public class SimpleFragment<T extends BasePresenter> extends BaseFragment<T>{
}
