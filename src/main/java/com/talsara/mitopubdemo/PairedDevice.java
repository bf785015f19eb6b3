/*
 * Builds a clickable row for one paired device, showing its name and a status strip whose
 * background color stands for the connection state. The caller sizes the row with Resize for a
 * LinearLayout parent, places GetView in it and updates the strip with SetStatus.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PairedDevice {
	
	/**
	 * Connection states, mapped by SetStatus to ColorManager's red, orange and green.
	 */
	public enum STATUS{
		DISCONNECT,
		CONNECTING,
		CONNECTED
	}
	
	private final MainActivity mainActivity;
	private final View mainView;
	private final TextView pairedDeviceName;
	private final LinearLayout pairedDeviceStatus;
	
	
	//----------------------------------------------------------------------------------------------
	public PairedDevice(MainActivity activity, String deviceName, View.OnClickListener onClickListener){
		this.mainActivity = activity;
		
		this.mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.paireddevice, null);
		
		this.pairedDeviceName = Utilities.SetFont(this.mainActivity, (TextView)this.mainView.findViewById(R.id.pairedDevice_Name), this.mainActivity.futuraLTMediumTypeFace);
		this.pairedDeviceStatus	= (LinearLayout)this.mainView.findViewById(R.id.pairedDevice_Status);
		
		this.pairedDeviceName.setText(deviceName);

		this.mainView.setOnClickListener(onClickListener);
	}
	
	//----------------------------------------------------------------------------------------------
	public void Resize(int width, int height, float weight){
		Utilities.Debug("Resize " + width + ":" + height);
		// LinearLayout params are needed because a weight only applies inside a LinearLayout
		// parent; e.g. width 0 with weight 1 lets the parent share its free space among rows.
		ViewGroup.LayoutParams param =  new LinearLayout.LayoutParams(width, height, weight);
		this.mainView.setLayoutParams(param);
		this.mainView.setMinimumWidth(width);
	}

	//----------------------------------------------------------------------------------------------
	public void SetStatus(PairedDevice.STATUS status){
		// Each enum value sets one background color; a null status would throw when the switch
		// reads it.
		switch(status){
			case DISCONNECT:
				this.pairedDeviceStatus.setBackgroundColor(ColorManager.STATUS_RED);
			break;
		
			case CONNECTING:
				this.pairedDeviceStatus.setBackgroundColor(ColorManager.STATUS_ORANGE);
			break;
			
			case CONNECTED:
				this.pairedDeviceStatus.setBackgroundColor(ColorManager.STATUS_GREEN);
			break;
		}
	}
	
	//----------------------------------------------------------------------------------------------
	public View GetView(){
		return this.mainView;
	}
}
