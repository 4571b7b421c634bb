/*
 * Horizontal layout built in code, with a borderless single-line EditText taking the free width
 * and a small clear icon on the right. The icon shows only while there is text, re-checked after
 * every edit and, on a focus change, only when the field also has focus. Tapping the icon empties
 * the field, and the text watcher then hides the icon again. Focus changes are passed on to
 * focusChangeListener when it is not null.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.DensityUtils;

/**  
 * @Description: (带有清空按钮的EditText: 左边是EditText, 右边是清空按钮.)
 *
 */
public class XEditText extends LinearLayout {

    /**
     * Public so that callers can read the text or attach listeners to the inner views directly.
     */
    public EditText editText;
    public ImageView clearButton;
    private OnFocusChangeListener focusChangeListener;

    public XEditText(Context context) {
        super(context);
        initViews(context);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0, 0, 0, 0);

        // EditText
        this.editText = new EditText(getContext());
        this.editText.setGravity(Gravity.CENTER_VERTICAL);
        // A null background removes the default EditText underline and its padding.
        this.editText.setBackgroundDrawable(null);
        this.editText.setTextColor(getResources().getColor(R.color.text_color_50));
        this.editText.setHintTextColor(getResources().getColor(R.color.text_color_bb));
        this.editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        this.editText.setPadding(0, 0, 0, 0);
		this.editText.setSingleLine(true);
        // Zero width with weight 1 makes the field take whatever width the clear icon and its
        // margin leave.
        LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        addView(this.editText, lp);

        // clear button
        this.clearButton = new ImageView(getContext());
        // Converts 19 dp to pixels, e.g. 38 px at a density of 2.0; the cast drops any fraction.
        int btnSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getContext().getResources().getDisplayMetrics());
        this.clearButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_btn_login_et_clear));
        this.clearButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // INVISIBLE rather than GONE keeps the icon's space, so the text field does not change
        // width when the icon appears.
        this.clearButton.setVisibility(View.INVISIBLE);
        lp = new LayoutParams(btnSize, btnSize);
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = DensityUtils.dip2px(context, 10);
        addView(this.clearButton, lp);

        this.editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Runs after every edit, including the empty text set by the clear button, which hides
            // the icon again.
            public void afterTextChanged(Editable s) {
                XEditText.this.clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
            }
        });

        this.clearButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Emptying the text triggers afterTextChanged above, which hides the icon.
                XEditText.this.editText.setText("");
            }
        });

        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Reads the field's own focus and text state at event time, so gaining focus with
                // empty text keeps the icon hidden.
                boolean canShow = XEditText.this.editText.hasFocus() && !TextUtils.isEmpty(XEditText.this.editText.getText().toString());
                XEditText.this.clearButton.setVisibility(canShow ? VISIBLE : INVISIBLE);
                // The forwarded event carries the inner EditText as its view, not this layout.
                if (XEditText.this.focusChangeListener != null)
                    XEditText.this.focusChangeListener.onFocusChange(v, hasFocus);
            }
        });
    }

}
