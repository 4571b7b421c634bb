/*
 * A text field that caps its content by UTF-8 byte count, allowing three bytes per configured
 * character, and reports the characters left to a listener. The limit comes from XML attributes or
 * setMaxLength, which turn the character count into a byte budget and install a ByteLengthFilter.
 * The filter trims typed or pasted text only while input limiting is on, and it notifies the
 * listener on each edit it passes. Every constructor ends with initSearchInput, which attaches a
 * text watcher and a main-thread handler.
 */
package com.prirarix.whistleui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class AnanEditText extends EditText{
	Handler handler;
	/**
	 * Character limit; -1 means no limit was set.
	 */
	private int maxLength = -1;
    private boolean inputLimited = false;
 
    private CharChangeListener charChangeListener;
    /**
     * Byte budget, always three times maxLength; e.g. a limit of 10 characters gives 30 bytes, and
     * the unset -1 gives -3.
     */
    private int maxByteLenght;
 
 
    private static final InputFilter[] NO_FILTERS = new InputFilter[0];
	
	 public AnanEditText(Context context) {
	        super(context);
	        this.initSearchInput();
	    }

	 public AnanEditText(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
	                R.styleable.AnanEditText, 0, 0);
	        maxLength = typedArray.getInt(R.styleable.AnanEditText_maxTextCount, -1);
	        inputLimited = typedArray.getBoolean(R.styleable.AnanEditText_isInputLimited, false);
	        maxByteLenght = maxLength * 3;
	        setFiltersForLength(maxByteLenght);
	        this.initSearchInput();
	    }

	    public AnanEditText(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
	                R.styleable.AnanEditText, defStyle, 0);
	        maxLength = typedArray.getInt(R.styleable.AnanEditText_maxTextCount, -1);
	        inputLimited = typedArray.getBoolean(R.styleable.AnanEditText_isInputLimited, false);
	        maxByteLenght = maxLength * 3;
	        setFiltersForLength(maxByteLenght);
	        this.initSearchInput();
	    }
	    
	    

			/**
		 * 超时监听接口
		 * 
		 */
		public static interface TimeoutListener {
			public void onTimeout();
			public void onTimeoutText(String timeoutText);
		}

		/**
		 * 超时监听者
		 */
		TimeoutListener listener;

		//设置超时监听者
		public void setTimeoutListener(TimeoutListener listener) {
			this.listener = listener;
		}

		/**
		 * 超时间隔
		 */
		long timeout = 1000;

		/**
		 * 超时后执行的任务
		 */
		Runnable runnable = new TimeoutRunnable(this);
		
		//获取超时间隔
		public long getTimeout()
		{
			return timeout;
		}
		
		//设置超时间隔
		public void setTimeout(long timeout)
		{
			this.timeout = timeout;
		}
		
		/**
		 * 初始化
		 */
		private void initSearchInput() {


			// Bound to the main looper, so posted work runs on the UI thread whatever thread
			// builds the view.
			handler = new Handler(Looper.getMainLooper());

			/**
			 * 监听文字改变事件
			 */
			this.addTextChangedListener(new SearchTextWatcher(this));

		}

	    public void setInputLimited(boolean inputLimited) {
	        this.inputLimited = inputLimited;
	    }

	    public boolean isInputLimited() {
	        return this.inputLimited;
	    }

	    public void setMaxLength(int maxTextCount) {
	        this.maxLength = maxTextCount;
	        maxByteLenght = maxLength * 3;
	        setFiltersForLength(maxByteLenght);
	    }
	    
	    /**
	     * Sets the limit to num characters and shows the longest prefix of searchString whose
	     * UTF-8 length fits num*3 bytes; e.g. num 2 keeps "abcdef" from "abcdefgh", or two
	     * three-byte Chinese characters. A negative num shows the whole string.
	     */
	    public void setText(String searchString,int num)
	    {
	    	setMaxLength(num);
	    	maxByteLenght = num * 3;
	    	String t = "";
	    	int c = 0;
	    	if(num >= 0)
	    	{
	    		String ct = "";
		    	// Grows the prefix one char at a time and stops at the first overflow, so a later
		    	// shorter character is never appended past a gap.
		    	for(c = 0; c < searchString.length(); c++)
		    	{
		    		ct = ct + searchString.charAt(c);
		    		if(getByteLength(ct) <= maxByteLenght)
		    		{
		    		  t = ct;
		    		}
		    		else
		    		{
		    			break;
		    		}
		    	}
		    	setText(t);
		    		    	
	    	}
	    	else
	    	{
	    		setText(searchString);
	    	}
	    }
	    private void setFiltersForLength(int maxTextCount) {
	    	// Every negative budget, such as -3 from an unset limit, reaches the filter as -1.
	    	if(maxTextCount >= 0)
	    		setFilters(new InputFilter[]{new ByteLengthFilter(maxTextCount)});
	    	else
	    		setFilters(new InputFilter[]{new ByteLengthFilter(-1)});
	    }

	    /**
	     * Measures the whole text as it would read after the edit and, when limiting is on and the
	     * budget is exceeded, keeps only as much of the inserted text as fits.
	     */
	    final class ByteLengthFilter implements InputFilter{
	        private int maxBytes;

	        public ByteLengthFilter(int maxBytes) {
	            this.maxBytes = maxBytes;
	        }
	        @Override
	        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
	            String destStr = dest.toString();//保证原文不变
	            String startStr = destStr.substring(0, dstart);
	            String endStr = destStr.substring(dend);
	           
	            CharSequence source2 = source.subSequence(start, end);
	            String newStr = startStr + source2 + endStr;
	            
	            if (getByteLength(newStr) > maxBytes && isInputLimited()) {
	                
	                // Accepted part of the insertion, grown one char per pass; returning it
	                // replaces the whole source, so an empty result rejects the edit.
	                CharSequence text = "";
	                int len = 0;
	                for (int i = 0; i < source2.length(); i++) {
	                    CharSequence ct = source2.subSequence(start, start + i + 1);
	                    if (len == 0)
	                        len = getByteLength(startStr + text + endStr);

	                    // With fewer than four bytes left, stops before a two-char emoji rather
	                    // than keep half of it.
	                    if (maxBytes - len < 4 && start+i+2 <= source2.length() && isEmoji(source2.toString().substring(start+i,start + i+2)) )
	                    {
	                        notifyCharChangeListener(startStr + text + endStr);
	                        return text;
	                    }
	                   
	                    len = getByteLength(startStr + ct + endStr);
	                    if (len > maxBytes) {
                            notifyCharChangeListener(startStr + text + endStr);
	                        return text;
                        }
	                    text = ct;
	                }
	                return text;
	            }
	            notifyCharChangeListener(newStr);
	            // Null tells the framework to accept the source unchanged.
	            return null;
	        }
	    }
	    public int getMaxLength(){
	        return maxLength;
	    }
	    /**
	     * Returns remaining bytes, not characters.
	     */
	    public int getRemainLength(){
	        String str = this.getText().toString();
	        return this.getRemainBytes();
	    }

    /**
     * Turns remaining bytes into characters, rounding away from zero; e.g. 4 bytes gives 2, and -4
     * gives -4/3-1 = -2 because Java division truncates toward zero.
     */
    public int getRemainLengthNew(){
        int remain = this.getRemainBytes();
        if( remain >=0){
            if(remain%3==0)
                return remain/3;
            else
                return remain/3+1;
        }else{
            if(remain%3==0)
                return remain/3;
            else
                return remain/3-1;
        }
    }
       public interface CharChangeListener{
        void onCharCountChanged(int remainChar);
    }
	    public void addCharChangeListener(CharChangeListener charChangeListener){
	        this.charChangeListener = charChangeListener;
	    }
	    private void  notifyCharChangeListener(String str){
	        if(this.charChangeListener!=null){
				// Measures the proposed text passed in by the filter, because getText does not yet
				// hold the edit.
				int remain = maxByteLenght - this.getByteLength(str);
				if( remain >=0){
					if(remain%3==0)
						remain = remain/3;
					else
						remain =remain/3+1;
				}else{
					if(remain%3==0)
						remain = remain/3;
					else
						remain =remain/3-1;
				}
	            this.charChangeListener.onCharCountChanged(remain);
	        }
	    }
	    private boolean isEmoji(String target){
	    	boolean ret = false;
	        try {
	        	// True only for two chars that take four UTF-8 bytes and a single GB2312 byte; an
	        	// unsupported charset is logged and yields false.
	        	if(target.length() > 1)
					if(target.length() == 2 && target.getBytes("utf-8").length == 4 && target.getBytes("gb2312").length == 1)
					{
						ret = true;
					}
	        	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	        return ret;
	    }
	    private int getByteLength(String target){
	        return target.getBytes(Charset.forName("utf-8")).length;
	    }
		public int getRemainBytes() {
			int sum = 0;
			String cc = getText().toString();
			// Negative when the text already exceeds the budget, e.g. after typing while limiting
			// was off.
			sum = maxByteLenght -cc.getBytes(Charset.forName("utf-8")).length;
			return sum ;
		}

		@Override
		public boolean onTextContextMenuItem(int id) {
			// Replaces the primary clip with a plain-text clip of its first item before the normal
			// paste runs; any failure, such as an empty clipboard, is printed and the paste still
			// goes ahead.
			if(id == android.R.id.paste) {
				try {
					ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipDatatmp = clip.getPrimaryClip();
					ClipData.Item item = clipDatatmp.getItemAt(0);

					clip.setPrimaryClip(ClipData.newPlainText("",   item.getText()));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}


			}
			return super.onTextContextMenuItem(id);
		}

	}
