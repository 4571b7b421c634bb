package com.prirarix.whistle.common.utils;

/**
 * Holder class. Its click listener is PopupHelper$1.
 */
public final class PopupHelper {}
