package com.prirarix.whistle.module.appcenter.drag;

/**
 * Lets a holder's extra view be hidden together with the dragged item.
 */
public interface Hideable  {

    /**
     * Decide whether item view should be shown or hidden, as is done ({@link View}).
     *
     * @param visibility item view visibility ({@code View.VISIBLE} or {@code View.INVISIBLE})
     */
    void setVisibility(int visibility);
}
