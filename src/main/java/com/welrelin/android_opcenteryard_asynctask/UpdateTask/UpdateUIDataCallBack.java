/*
 * Callback through which a task's string result, which may be null, reaches a screen.
 */
package com.welrelin.android_opcenteryard_asynctask.UpdateTask;

public interface UpdateUIDataCallBack {
	 void Update(String result);
}
