/*
 * Callback receiving the date mapped to the report chosen in the selection dialog.
 */
package com.talsara.mitopubdemo;

public interface ReportDateCallBack
{
	void SelectDate(long date);
}
