/*
 * An EditText whose paste first rewrites the system clipboard as plain text, so styling copied
 * along with the text is dropped before the normal paste runs.
 */
package com.prirarix.whistle.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ResetTextStyleEditText extends EditText{
  public ResetTextStyleEditText(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
  public ResetTextStyleEditText(Context context, AttributeSet attrs) { super(context, attrs); }
  public ResetTextStyleEditText(Context context) { super(context); }

  @Override
  public boolean onTextContextMenuItem(int id) {
    if(id == android.R.id.paste){
      try {
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first clip item's text is kept, and the clipboard stays plain afterwards, for
        // pastes in other apps too. An empty clipboard makes this throw; the exception is caught
        // and the default paste still runs.
        ClipData cd=cmb.getPrimaryClip();
        ClipData cdplain=ClipData.newPlainText("",cd.getItemAt(0).getText());//去掉样式信息
        cmb.setPrimaryClip(cdplain);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return super.onTextContextMenuItem(id);
  }

}
