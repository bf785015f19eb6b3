/*
 * Builds one tappable text row for a device. The caller's listener handles taps, and the setters
 * store a name and an address, either split from one Bluetooth label or given separately for
 * Wi-Fi.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

public class BluetoothItem 
{
	private MainActivity mainActivity;
	private View mainView;
	
	private TextView deviceNameTextView;
	
	private String bluetoothName;
	private String bluetoothAddress;
	
	public BluetoothItem(final MainActivity mainActivity, View.OnClickListener listener)
	{
		this.mainActivity = mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.yellowtext, null);
		this.deviceNameTextView = (TextView)mainView;
		this.deviceNameTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		
		Utilities.UpdateFontSize(deviceNameTextView, deviceNameTextView.getTextSize());
		
		mainView.setOnClickListener(listener);
	}
	
	public void SetDeviceName(String deviceName)
	{
		deviceNameTextView.setText(deviceName);
		
		// Takes the last 17 characters as the address and skips the one separator before them, so
		// a 25-character label gives name 0–6 and address 8–24. Labels under 18 characters throw.
		bluetoothName = deviceName.substring(0 , deviceName.length() - 18);
		bluetoothAddress = deviceName.substring(deviceName.length() - 17);
	}
	public void SetDeviceWifiName(String deviceName, String ipAddress)
	{
		deviceNameTextView.setText(deviceName + "\n" + ipAddress);
		
		bluetoothName = deviceName;
		bluetoothAddress = ipAddress;
	}
	public String GetBluetoothName()
	{
		return bluetoothName;
	}
	public String GetBluetoothAddress()
	{
		return bluetoothAddress;
	}
	
	public View GetView()
	{
		return mainView;
	}
}
