/*
 * Keeps one Android Context in a public mutable field, assigned once when the holder is
 * constructed.
 */
package com.prirarix.whistle.common.manager;

import android.content.Context;

public final class ContextHolder {
	public android.content.Context context;
	
	public ContextHolder(Context context){
		super();
		this.context = null;
		this.context = context;
	}
	
	

}
