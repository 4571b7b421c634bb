/*
 * Lays out a title TextView and a borderless single-line EditText side by side. The EditText takes
 * the remaining width. Standard text, hint and inputType attributes from XML are read into them
 * once at inflation. The accessors read and write the input's text.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One contact field: a title on the left and the input. android:text gives the title,
 * android:hint and android:inputType go to the input.
 */
public class ContactInputView extends LinearLayout {
    public Context context;
    public TextView titleView;
    public EditText editText;

    public ContactInputView(Context context) {
        this(context, null);
    }

    public ContactInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Rounded whole-pixel dp factor, as used for the title's minimum width.
        int dp = (int) (context.getResources().getDisplayMetrics().density + 0.5f);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // A minimum of 80 dp lines the inputs up across stacked rows whose titles are short.
        titleView.setMinWidth(80 * dp);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Width 0 with weight 1 gives the input all width the title leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        if (attrs != null) {
            // Indexes 0, 1 and 2 below follow the order of this attribute array.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.text, android.R.attr.hint, android.R.attr.inputType});
            titleView.setText(a.getText(0));
            editText.setHint(a.getText(1));
            // Falls back to plain text input when the layout sets no inputType.
            editText.setInputType(a.getInt(2, InputType.TYPE_CLASS_TEXT));
            // Returns the TypedArray to the system's pool; it must not be read after this.
            a.recycle();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setInputText(String text) {
        editText.setText(text);
    }

    public String getInputText() {
        // Returns an empty string, never null, when nothing has been typed.
        return editText.getText().toString();
    }

    public void clear() {
        editText.setText("");
    }
}
