/*
 * Wraps an inflated layout in a title-less Dialog that offers one printer button whose click
 * handler comes from the caller. The constructor builds and sizes the dialog once, SetName
 * rewrites its heading with a device name, and Show opens or hides that same instance each time.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WifiDeviceSelection {	
	private MainActivity mainActivity;
	private View mainView;
	private TextView btDeviceSelection_TitleText;
	private LinearLayout wifiDeviceSelection_PrinterButton;
	private TextView wifiDeviceSelection_PrinterButtonText;
	private Dialog wifiDeviceSelectDialog;
	
	public WifiDeviceSelection(MainActivity act, View.OnClickListener print) {
		mainActivity = act;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.wifideviceselection, null);
		btDeviceSelection_TitleText = (TextView) mainView.findViewById(R.id.btDeviceSelection_TitleText);
		btDeviceSelection_TitleText = Utilities.SetFont(mainActivity, btDeviceSelection_TitleText, mainActivity.futuraLTMediumTypeFace);
		
		wifiDeviceSelection_PrinterButton = (LinearLayout) mainView.findViewById(R.id.btDeviceSelection_Printer);
		wifiDeviceSelection_PrinterButtonText = (TextView) mainView.findViewById(R.id.btDeviceSelection_PrinterText);
		wifiDeviceSelection_PrinterButtonText = Utilities.SetFont(mainActivity, wifiDeviceSelection_PrinterButtonText, mainActivity.futuraLTMediumTypeFace);
		
		// The caller's listener runs on tap; this class does not close the dialog itself
		// afterwards.
		wifiDeviceSelection_PrinterButton.setOnClickListener(print);
		
		wifiDeviceSelectDialog = new Dialog(mainActivity);
		// Android requires window features to be requested before setContentView, which is why
		// this precedes the content being set.
		wifiDeviceSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		wifiDeviceSelectDialog.setContentView(mainView);
		wifiDeviceSelectDialog.setCanceledOnTouchOutside(true);
		UpdateLayout();
	}
	
	public void UpdateLayout(){
		// Sizes the window to a third of each screen dimension with integer division, for example
		// 1920 by 1200 gives 640 by 400.
		wifiDeviceSelectDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 3, Utilities.SCREENHEIGHT / 3);
	}
	
	public void SetName(String name){
		String temp = mainActivity.getString(R.string.device_selectionWIFI);
		// Heading becomes the string resource, a line break, then the name in square brackets.
		String temp2 = temp + "\n[" + name + "]";
		btDeviceSelection_TitleText.setText(temp2);
	}

	public void HideDevice(){
	}
	
	public void Show(boolean on){
		if (on){
			wifiDeviceSelectDialog.show();
		} else {
			// hide keeps the dialog object, unlike dismiss, so the next Show(true) brings back the
			// same content.
			wifiDeviceSelectDialog.hide();
		}
	}
}
