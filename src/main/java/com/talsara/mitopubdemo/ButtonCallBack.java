/*
 * Callback for handing back a single result of int, double, boolean or string type.
 */
package com.talsara.mitopubdemo;

public interface ButtonCallBack 
{
	public void ReturnInteger(int result);
	public void ReturnDouble(double result);
	public void ReturnBoolean(boolean result);
	public void ReturnString(String result);
}
