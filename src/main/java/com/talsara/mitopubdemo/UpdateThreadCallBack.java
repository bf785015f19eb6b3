/*
 * Declares two hooks that UpdateThread runs on the UI thread, one about every minute and one every
 * five seconds.
 */
package com.talsara.mitopubdemo;

public interface UpdateThreadCallBack {

	public void UpdateProcess();
	public void UpdateProcessIn5sec();
	
}
