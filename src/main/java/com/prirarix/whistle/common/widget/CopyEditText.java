/*
 * Intercepts the context menu's paste action, takes the first clipboard item as a string and
 * writes it over the selection, so only characters reach the field; other actions, and a paste
 * with nothing on the clipboard, go to the normal EditText handling.
 */
package com.prirarix.whistle.common.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that pastes clipboard content as plain text, so styles copied from elsewhere do not
 * enter the field.
 */
public class CopyEditText extends EditText {

    public CopyEditText(Context context) {
        super(context);
    }

    public CopyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CopyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence text = clip.getItemAt(0).coerceToText(getContext());
                Editable editable = getText();
                // The two selection ends come in either order when text was selected backwards,
                // and are -1 without a cursor, so the smaller one is the start and both are
                // clamped to 0.
                int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
                int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
                // A null item text becomes an empty insert, which still deletes the selection.
                editable.replace(start, end, text == null ? "" : text.toString());
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }
}
