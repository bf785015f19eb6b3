/*
 * Serves prebuilt BluetoothItem views as rows by position, ignoring convertView; the string array
 * sets the row count and must not exceed the items array.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class BluetoothCustomList extends ArrayAdapter<String>
{
	private MainActivity mainActivity;
	private BluetoothItem[] bluetoothItems;

	public BluetoothCustomList(MainActivity vMainActivity, BluetoothItem[] vBluetoothItems, String[] vString) 
	{
		super(vMainActivity, R.layout.insertitem, vString);
		
		mainActivity = vMainActivity;
		bluetoothItems = vBluetoothItems;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Get item height from the settings.
		int height = mainActivity.setting.GetDeviceItemHeight();
		
		bluetoothItems[position].GetView().setMinimumHeight(height);
		
		return bluetoothItems[position].GetView();
	}
}
