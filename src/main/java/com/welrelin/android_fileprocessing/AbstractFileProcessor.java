/*
 * Base for processors that hold a Context and run one pass through DoProcess, returning a string.
 */
package com.welrelin.android_fileprocessing;

import android.content.Context;

public abstract class AbstractFileProcessor {

	protected Context context;
	
	public AbstractFileProcessor(Context _context){		
		context = _context;
	}
	
	protected abstract String DoProcess();

}
