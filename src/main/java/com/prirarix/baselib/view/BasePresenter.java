package com.prirarix.baselib.view;

/**
 * Presenter of a {@link BaseView}; the screen attaches itself when it is created and detaches
 * when it is destroyed, so mView is null outside that span.
 */
public class BasePresenter<V extends BaseView> {
    public V mView;

    public final void attachView(V view) {
        mView = view;
        onAttach();
    }

    public final void detachView() {
        onDetach();
        mView = null;
    }

    /**
     * Called once the view is attached; presenters start their loading here.
     */
    protected void onAttach() {
    }

    protected void onDetach() {
    }
}
