/*
 * Receives each asynchronous request's result: the extracted response text or a JSON error string.
 */
package com.talsara.mitopubdemo;

public interface NetworkResultCallBack {
	public void Callback(String result);  
}
