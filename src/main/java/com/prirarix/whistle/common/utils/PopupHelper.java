package com.prirarix.whistle.common.utils;

/**
 * Holder class. Its click listener is DismissPopupClickListener.
 */
public final class PopupHelper {}
