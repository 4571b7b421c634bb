/*
 * Keeps the address given at construction; on click it passes that address, together with the
 * clicked widget's context, to WhistleUtils.openUrl.
 */
package com.prirarix.whistle.widget;

import android.text.style.ClickableSpan;
import android.view.View;

import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Link in a text that opens its address in the app's browser.
 */
public final class UrlClickableSpan extends ClickableSpan {
    private final String url;

    public UrlClickableSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        // Taking the context from the clicked widget means the span needs no context of its own
        // and can be built before the text is shown.
        WhistleUtils.openUrl(widget.getContext(), url);
    }
}
