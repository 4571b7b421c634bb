/*
 * Pairs each check state with a drawable id, which getResId returns for setting on the button
 * image.
 */
package com.prirarix.whistle.common.utils;

import com.prirarix.whistle.R;

/**
 * Images of the check button in receiver lists.
 */
public enum CheckBtnResID {
    CHECKED(R.drawable.icon_select_checked),
    UNCHECKED(R.drawable.vote_unchecked);

    private final int resId;

    CheckBtnResID(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
