/*
 * A clickable span that holds a group number. A tap copies the number and confirms with a toast.
 */
package com.prirarix.whistle.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * The QQ group number in the feedback hint: a tap copies it to the clipboard.
 */
final class QqGroupClickableSpan extends ClickableSpan {
    final FeedBackActivity activity;
    final String groupNumber;

    QqGroupClickableSpan(FeedBackActivity activity, String groupNumber) {
        this.activity = activity;
        this.groupNumber = groupNumber;
    }

    @Override
    public void onClick(View widget) {
        WhistleUtils.copyToClipboard(activity, groupNumber);
        ToastUtils.show(activity, R.string.copy_succeed);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call applies the link colour and an underline. The underline is then turned
        // off, so only the colour marks the text as tappable.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
