/*
 * EditText that can cap its text length with a custom input filter, report the remaining character
 * count and overstep events, and fire a debounced timeout callback once typing stops. The two
 * attribute constructors read the cap and the limit flag from styled attributes; setMaxLength
 * reinstalls the filter whenever the cap changes. Each text change cancels and reposts a
 * main-thread runnable, so onTimeout fires only after input has stayed idle for `timeout`
 * milliseconds. Paste first rewrites the clipboard's first item as plain text and then runs the
 * default paste.
 */
package com.prirarix.baselib.widget;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.prirarix.baselib.R;

import java.io.UnsupportedEncodingException;

/**
 * 支持输入字数限制的自定义EditText
 *
 */
@SuppressLint("AppCompatCustomView")
public class AnanEditText extends EditText {

    /**
     * 页面总字数限制数
     */
    private int maxLength = -1;
    /**
     * 是否限制输入字数
     */
    private boolean inputLimited = false;
    /**
     * 监听页面输入字数变化接口实例
     */
    private CharChangeListener charChangeListener;

    /**
     * Bound to the main looper and created in initSearchInput, which every constructor calls, so
     * the debounce always runs on the UI thread.
     */
    private Handler handler;
    private Runnable runnable;

    private TimeoutListener listener;
    /**
     * Debounce delay in milliseconds; a new value only affects postings made after it is set.
     */
    private long timeout = 1000;

    /**
     * <attr name="maxTextCount" format="integer" />
     * <attr name="isInputLimited" format="boolean" />
     */
    public AnanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // maxTextCount defaults to -1, meaning no cap, and isInputLimited defaults to false.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AnanEditText, 0, 0);
        maxLength = a.getInt(R.styleable.AnanEditText_maxTextCount, -1);
        inputLimited = a.getBoolean(R.styleable.AnanEditText_isInputLimited, false);
        setFiltersForLength(maxLength);
        initSearchInput();
    }

    public AnanEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AnanEditText, defStyleAttr, 0);
        maxLength = a.getInt(R.styleable.AnanEditText_maxTextCount, -1);
        inputLimited = a.getBoolean(R.styleable.AnanEditText_isInputLimited, false);
        setFiltersForLength(maxLength);
        initSearchInput();
    }

    /**
     * This constructor leaves maxLength at -1 and installs no length filter, so a cap needs
     * setMaxLength.
     */
    public AnanEditText(Context context) {
        super(context);
        initSearchInput();
    }

    public void setTimeoutListener(TimeoutListener listener) {
        this.listener = listener;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    private void initSearchInput() {
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTimeout(getText().toString());
                }
            }
        };
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removing the pending runnable before posting restarts the wait; typing "abc"
                // quickly posts three times, but onTimeout fires once, with "abc", one timeout
                // after the last key.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, timeout);
                if (listener != null) {
                    listener.onTextChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 设置是否限制输入字数
     */
    public void setInputLimited(boolean inputLimited) {
        this.inputLimited = inputLimited;
    }

    public boolean isInputLimited() {
        return this.inputLimited;
    }

    /**
     * 可设置页面总字数上限,必选
     *
     * @param maxLength 必选,字符长度n
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setFiltersForLength(this.maxLength);
    }

    /**
     * The text is truncated before it is set, e.g. "abcdef" with a cap of 4 becomes "abcd"; a
     * negative cap sets the text unchanged.
     */
    public void setText(String text, int maxLength) {
        setMaxLength(maxLength);
        if (maxLength < 0) {
            setText(text);
        } else {
            text = text.length() > maxLength ? text.substring(0, maxLength) : text;
            setText(text);
        }
    }

    /**
     * Any negative cap is normalized to -1 before the filter is built.
     */
    private void setFiltersForLength(int maxLength) {
        if (maxLength >= 0) {
            setFilters(NEW_FILTERS(maxLength));
        } else {
            setFilters(NEW_FILTERS(-1));
        }

    }

    /**
     * Each call builds a one-element array, and setFilters replaces every filter previously set on
     * the view.
     */
    private final InputFilter[] NEW_FILTERS(int maxLength) {
        return new InputFilter[]{new MaxLengthFilter(maxLength)};
    }

    private static final InputFilter[] NO_FILTERS = new InputFilter[0];

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Counts down from the cap, e.g. a cap of 10 with "abc" gives 7; with no cap (-1) the result
     * is negative.
     */
    public int getRemainLength() {
        String str = getText().toString();
        return maxLength - str.length();
    }

    public void addCharChangeListener(CharChangeListener listener) {
        this.charChangeListener = listener;
    }

    private OverstepListener overstepLimitListener;

    /**
     * 设置超过文本总字数上线回调接口
     */
    public void setOnOverstepListener(OverstepListener listener) {
        this.overstepLimitListener = listener;
    }

    /**
     * 通知剩余字数变化
     *
     * @param text 当前编辑框内字符串
     */
    private void notifyCharChangeListener(String text) {
        // The remainder is computed from the text the filter passes in, which is the proposed text
        // rather than the current contents.
        if (charChangeListener != null) {
            int left = maxLength - text.length();
            charChangeListener.onCharCountChanged(left);
        }

    }

    /**
     * 判断是否为Emoji字符串
     */
    private boolean isEmoji(String text) {
        // Returns true only for a two-character string whose UTF-8 encoding is 4 bytes and whose
        // gb2312 encoding is 1 byte; if a charset is unsupported, it returns false.
        boolean result = false;
        if (text.length() > 1) {
            try {
                if (text.length() == 2 && text.getBytes("utf-8").length == 4 && text.getBytes("gb2312").length == 1) {
                    result = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 粘贴时将剪切板内容转为纯文本
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = false;
        // 粘贴
        if (id == android.R.id.paste) {
            //取剪切板内容的第一条，以纯文本重新放入剪切板
            try {
                // The first clip item's text is re-set as a plain-text clip with an empty label,
                // so styling spans are dropped before super pastes; any exception, such as an
                // empty clipboard, is printed and the paste continues with the clipboard
                // unchanged.
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence oldContent = clipboardManager.getPrimaryClip().getItemAt(0).getText();
                ClipData clipData = ClipData.newPlainText("", oldContent);
                clipboardManager.setPrimaryClip(clipData);
            } catch (Exception e) {
                e.printStackTrace();
            }


            consumed = super.onTextContextMenuItem(id);
        } else {
            // Let super handle all other menu items.
            consumed = super.onTextContextMenuItem(id);
        }
        return consumed;
    }

    /**
     * 自定义过滤输入字符串长度逻辑
     */
    final class MaxLengthFilter implements InputFilter {
        private int maxLength;

        public MaxLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        /**
         * Builds the text that would result from replacing dest's range dstart to dend with
         * source's range start to end; returning null accepts the input as-is, and returning a
         * sequence inserts that sequence instead.
         */
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            String destTxt = dest.toString();
            String frontHalf = destTxt.substring(0, dstart);
            String endHalf = destTxt.substring(dend);
            CharSequence allNeedInputText = source.subSequence(start, end);
            String newTextOpt = frontHalf + allNeedInputText + endHalf;
            // Text is cut only when it exceeds the cap and limiting is on; with limiting off,
            // longer text is accepted and the reported remainder goes negative.
            if (newTextOpt.length() > maxLength && isInputLimited()) {

                if (overstepLimitListener != null) {
                    overstepLimitListener.onOverstep();
                }
                // 非智能限制
                for (int i = 0; i < allNeedInputText.length(); i++) {
                    // Grows the inserted prefix one character at a time until the text reaches the
                    // cap. For example, with a cap of 5, "abc" and a paste of "xyz", the prefix
                    // "xy" gives exactly 5 and is returned; if dest is already "abcde", typing "x"
                    // gives 6 and so inserts "".
                    CharSequence result = allNeedInputText.subSequence(start, start + (i + 1));
                    String newText = frontHalf + result + endHalf;
                    if (newText.length() >= maxLength) {
                        //如果正好,则输入没问题
                        if (newText.length() != maxLength) {
                            //如果一旦不相等且长度超标,则输入为空,不输入
                            result = "";
                        }
                        notifyCharChangeListener(frontHalf + result + endHalf);
                        return result;
                    }
                }
                // Reached when no prefix reaches the cap, such as when the source range is empty;
                // the replaced range is then cleared with nothing inserted.
                return "";
            } else {
                // Accepted edits notify the listener even when no cap is set.
                notifyCharChangeListener(newTextOpt);
            }
            return null;
        }
    }

    /**
     * 监听文本变化接口
     */
    public interface CharChangeListener {
        void onCharCountChanged(int remain);
    }

    /**
     * 监听文本超过最大值接口
     */
    public interface OverstepListener {
        void onOverstep();
    }


    /**
     * onTextChanged fires immediately on every edit; onTimeout fires after the idle delay with the
     * text current at that time.
     */
    public interface TimeoutListener {

        void onTextChanged();

        void onTimeout(String text);
    }
}
