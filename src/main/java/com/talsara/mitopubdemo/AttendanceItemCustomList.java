/*
 * Serves prebuilt AttendanceItem views as rows by position, ignoring convertView, each given the
 * constructor's height as its minimum.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class AttendanceItemCustomList extends ArrayAdapter<String>
{
	private MainActivity mainActivity;
	private AttendanceItem[] items;
	
	private int height;
	
	public AttendanceItemCustomList(MainActivity vMainActivity, AttendanceItem[] vItems, String[] vString, int vHeight) 
	{
		// The string array only sets the row count, so it must not be longer than items.
		super(vMainActivity, R.layout.attendanceitem, vString);
		
		mainActivity = vMainActivity;
		items = vItems;
		height = vHeight;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		items[position].GetView().setMinimumHeight(height);
		
		return items[position].GetView();
	}
}
