/*
 * Builds a horizontal row in code: an optional remove icon, a single-line transparent input
 * stretched by weight over the free width, and a grey counter. A text watcher on the input
 * refreshes the counter after every change. setCountVisible stores a flag that updateCount reads
 * each time, so the counter text stays current even while it is hidden.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Receipt option row: an input whose hint is the option title, a count of the characters typed
 * out of MAX_LENGTH, and, for added rows, a remove button.
 */
public class CountEditText extends LinearLayout {
    public static final int MAX_LENGTH = 20;

    public CopyEditText editText;
    public View removeButton;
    private TextView countView;
    private boolean countVisible = true;

    public CountEditText(Context context, boolean removable, String title) {
        super(context);
        init(context, removable, title);
    }

    /** From a layout the row cannot be removed; android:hint gives the title. */
    public CountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android:hint is read; getString gives null when it is absent, which leaves the hint
        // empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        String title = a.getString(0);
        a.recycle();
        init(context, false, title);
    }

    private void init(Context context, boolean removable, String title) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Pixels per dp, rounded to the nearest whole number: a density of 2.75 gives (int) 3.25 =
        // 3.
        int dp = (int) (context.getResources().getDisplayMetrics().density + 0.5f);

        ImageView remove = new ImageView(context);
        remove.setImageResource(android.R.drawable.ic_delete);
        remove.setPadding(0, 0, 8 * dp, 0);
        // GONE rather than INVISIBLE, so a fixed row gives that space to the input.
        remove.setVisibility(removable ? VISIBLE : GONE);
        addView(remove, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        removeButton = remove;

        editText = new CopyEditText(context);
        editText.setSingleLine(true);
        editText.setHint(title);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The length filter caps typed and pasted text alike at MAX_LENGTH characters, so the
        // counter never passes 20/20.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        countView = new TextView(context);
        countView.setTextColor(0xFF999999);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
        // Called once here so a new row shows 0/20 before any typing.
        updateCount();
    }

    void updateCount() {
        // length counts the characters of the current text: "hello" shows 5/20.
        countView.setText(editText.length() + "/" + MAX_LENGTH);
        countView.setVisibility(countVisible ? VISIBLE : GONE);
    }

    public void setCountVisible(boolean visible) {
        countVisible = visible;
        updateCount();
    }
}
