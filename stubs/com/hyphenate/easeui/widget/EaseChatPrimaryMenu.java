/* Stand-in for the Hyphenate UI kit's input bar (not served by any registry): a text box and a send button. */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EaseChatPrimaryMenu extends EaseChatPrimaryMenuBase {
    final EditText editText;
    final Button sendButton;

    public EaseChatPrimaryMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        // The send button shows at all times, and the bar has no voice, emoji or more buttons,
        // unlike the kit's input bar.
        sendButton = new Button(context);
        sendButton.setText("发送");
        addView(editText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(sendButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public String getInputText() {
        return editText.getText().toString();
    }
}
