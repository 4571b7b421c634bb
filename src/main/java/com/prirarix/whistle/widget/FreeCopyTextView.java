/*
 * An EditText whose setText swaps each URLSpan in the stored text for a UrlClickableSpan over the
 * same range. The first super call stores the text so its spans can be read, and a second super
 * call shows the rebuilt string.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 可以拷贝自定义选择内容的view.
 */
public class FreeCopyTextView extends EditText {

    private static final String TAG = FreeCopyTextView.class.getSimpleName();

    public FreeCopyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreeCopyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface CopyListener {

    }

    private CopyListener copyListener = null;

    private boolean copyEnabled = false;

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Built from the caller's text, with an empty string used for null. The spans themselves
        // are read below from what the first super.setText stored.
        SpannableString spannableString = new SpannableString(text == null ? "" : text);
        Editable editable = getText();
        // Spans are looked up across the whole stored text, from 0 to its length. If there are
        // none, the string is shown without any clickable spans.
        URLSpan[] urls = editable.getSpans(0, editable.length(), URLSpan.class);
        if (urls.length > 0) {
            for (int i = 0; i < urls.length; i++) {
                URLSpan span = urls[i];
                if (span instanceof URLSpan) {
                    int start = editable.getSpanStart(urls[i]);
                    int end = editable.getSpanEnd(urls[i]);
                    // Each new span keeps the original start and end offsets and the original URL
                    // string.
                    spannableString.setSpan(new UrlClickableSpan(urls[i].getURL()), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // This second call displays the rebuilt string with its clickable spans, using the same
        // buffer type.
        super.setText(spannableString, type);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        //有监听对象且有选中内容时读取文本
        if (copyListener != null && selStart != selEnd) {
            getText();
        }
    }
}
