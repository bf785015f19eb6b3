/*
 * Adapter that draws spinner rows and drop-down entries the same way: a singletext row in the
 * Futura medium typeface showing items[position], with an optional text colour and a minimum
 * height.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SpinnerItemCustomList extends ArrayAdapter<String> {

	private MainActivity mainActivity;
	
	private String[] items;
	private int height;
	
	private int textColor = 0;
	
	
	public SpinnerItemCustomList(MainActivity activity, String[] items, String[] name, int height) {
		
		// The superclass counts rows from name, while each row shows the entry from items, so
		// items must be at least as long as name.
		super(activity,R.layout.spinneritem,name);
		
		mainActivity = activity;
		this.items = items;
		this.height = height;
	}

	public void SetItemHeight(int height) {
		
		this.height = height;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
	    return getCustomView(position, rowView, parent);
	}

	public int GetSelectedItemPosition(String type) {
		
		for (int i = 0;i<items.length;i++) {
			if (items[i].equals(type)) {
				return i;
			}
		}
		
		// A missing value also yields 0, the same as a match on the first entry.
		return 0;
	}
	
	public void SetTextColor(int color) {
		textColor = color;
	}
	
	public View getCustomView(int position, View rowView, ViewGroup parent) {
		
		
		View row;
		row = mainActivity.getLayoutInflater().inflate(R.layout.singletext, parent, false);
		TextView singleText = Utilities.SetFont(mainActivity,(TextView) row.findViewById(R.id.singleText_Text), mainActivity.futuraLTMediumTypeFace);   
		// Zero means no override, so the layout's colour stays and fully transparent (0) cannot be
		// chosen.
		if (textColor!=0)
			singleText.setTextColor(textColor);
		singleText.setText(items[position]);
		
		// Height is in pixels, as setMinimumHeight takes it.
		row.setMinimumHeight(height);
		
		return row;
		
	}
	

}
