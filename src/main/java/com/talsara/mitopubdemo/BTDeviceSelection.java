/*
 * Builds a Bluetooth device-role picker: it inflates the selection layout, styles every label with
 * the activity's shared typeface, wires each of seven option rows to a listener supplied by the
 * caller, and hosts the view in a title-less dialog. The constructor does all setup and sizes the
 * window, so callers only pick which rows apply with SetKitchenView and then toggle the dialog
 * with Show. The click handling itself lives entirely in the caller's listeners.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BTDeviceSelection
{
	private MainActivity mainActivity;
	
	private View mainView;
	
	private TextView btDeviceSelectionTitleText;
	
	/**
	 * Each option is a clickable LinearLayout row paired with a TextView label; the row, not the
	 * label, receives the listener.
	 */
	private LinearLayout btDeviceSelectionPrinterButton;
	private TextView btDeviceSelectionPrinterButtonText;
	
	private LinearLayout btDeviceSelectionCashDrawerButton;
	private TextView btDeviceSelectionCashDrawerButtonText;
	
	private LinearLayout btDeviceSelectionPriceDisplayButton;
	private TextView btDeviceSelectionPriceDisplayButtonText;
	
	private LinearLayout btDeviceSelectionPrinter2Button;
	private TextView btDeviceSelectionPrinter2ButtonText;

	private LinearLayout btDeviceSelectionPrinter2StarButton;
	private TextView btDeviceSelectionPrinter2StarButtonText;
	
	private LinearLayout btDeviceSelectionPrinter3Button;
	private TextView btDeviceSelectionPrinter3ButtonText;
	
	private LinearLayout btDeviceSelectionPrinter4Button;
	private TextView btDeviceSelectionPrinter4ButtonText;
	
	/**
	 * Built once in the constructor and reused by every Show call.
	 */
	private Dialog btDeviceSelectDialog;
	
	/**
	 * Listeners map one-to-one to rows by name; vPrn2StarButtonListener is the last parameter but
	 * drives the Printer2Star row.
	 */
	public BTDeviceSelection(MainActivity vActivity, View.OnClickListener vPrinterButtonListener, View.OnClickListener vCashdrawerButtonListener, View.OnClickListener vPriceDisplayButtonListener, View.OnClickListener vPrn2ButtonListener, View.OnClickListener vPrn3ButtonListener, View.OnClickListener vPrn4ButtonListener, View.OnClickListener vPrn2StarButtonListener)
	{
		mainActivity = vActivity;
		// Inflated with no parent, which is why its layout params are set by hand before it
		// becomes the dialog content.
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.btdeviceselection, null);
		
		// BT Device Selection textviews.
		btDeviceSelectionTitleText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.btDeviceSelection_TitleText), mainActivity.futuraLTMediumTypeFace);
		
		btDeviceSelectionPrinterButton = (LinearLayout)mainView.findViewById(R.id.btDeviceSelection_Printer);
		btDeviceSelectionPrinterButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.btDeviceSelection_PrinterText), mainActivity.futuraLTMediumTypeFace);
		
		btDeviceSelectionCashDrawerButton = (LinearLayout)mainView.findViewById(R.id.btDeviceSelection_CashDrawer);
		btDeviceSelectionCashDrawerButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.btDeviceSelection_CashDrawerText), mainActivity.futuraLTMediumTypeFace);
		
		btDeviceSelectionPriceDisplayButton = (LinearLayout)mainView.findViewById(R.id.btDeviceSelection_PriceDisplay);
		btDeviceSelectionPriceDisplayButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.btDeviceSelection_PriceDisplayText), mainActivity.futuraLTMediumTypeFace);
		
		btDeviceSelectionPrinter2Button = (LinearLayout)mainView.findViewById(R.id.btDeviceSelection_Printer2);
		btDeviceSelectionPrinter2ButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.btDeviceSelection_Printer2Text), mainActivity.futuraLTMediumTypeFace);
		
		btDeviceSelectionPrinter2StarButton = (LinearLayout)mainView.findViewById(R.id.btDeviceSelection_Printer2Star);
		btDeviceSelectionPrinter2StarButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.btDeviceSelection_Printer2StarText), mainActivity.futuraLTMediumTypeFace);
		
		btDeviceSelectionPrinter3Button = (LinearLayout)mainView.findViewById(R.id.btDeviceSelection_Printer3);
		btDeviceSelectionPrinter3ButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.btDeviceSelection_Printer3Text), mainActivity.futuraLTMediumTypeFace);
		
		btDeviceSelectionPrinter4Button = (LinearLayout)mainView.findViewById(R.id.btDeviceSelection_Printer4);
		btDeviceSelectionPrinter4ButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.btDeviceSelection_Printer4Text), mainActivity.futuraLTMediumTypeFace);
		
		// BT Device Selection Listener
		btDeviceSelectionPrinterButton.setOnClickListener(vPrinterButtonListener);
		btDeviceSelectionCashDrawerButton.setOnClickListener(vCashdrawerButtonListener);
		btDeviceSelectionPriceDisplayButton.setOnClickListener(vPriceDisplayButtonListener);
		btDeviceSelectionPrinter2Button.setOnClickListener(vPrn2ButtonListener);
		btDeviceSelectionPrinter3Button.setOnClickListener(vPrn3ButtonListener);
		btDeviceSelectionPrinter4Button.setOnClickListener(vPrn4ButtonListener);
		btDeviceSelectionPrinter2StarButton.setOnClickListener(vPrn2StarButtonListener);
		
		btDeviceSelectDialog = new Dialog(mainActivity);
		// Must precede setContentView, since Android rejects window feature requests once content
		// has been added.
		btDeviceSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		btDeviceSelectDialog.setContentView(mainView);
		// An outside tap cancels the dialog, so it can close without any row listener firing.
		btDeviceSelectDialog.setCanceledOnTouchOutside(true);
		// Sizes the window up front so the first Show already uses the screen proportions.
		UpdateLayout();
	}
	
	/**
	 * This function set bluetooth device layout view based on kitchen status.
	 * 
	 */
	public void SetKitchenView(boolean vIsKitchenPrn)
	{
		// Rows are collapsed with NOHEIGHTPARAMS and shown with WRAPHEIGHTPARAMS instead of
		// visibility flags. A kitchen printer sees only Printer2 and Printer2Star; otherwise
		// Printer shows, plus cash drawer and price display unless accType is 6. For example,
		// false with accType 6 leaves only the Printer row.
		btDeviceSelectionPrinterButton.setLayoutParams(vIsKitchenPrn ? Utilities.NOHEIGHTPARAMS : Utilities.WRAPHEIGHTPARAMS);
		btDeviceSelectionCashDrawerButton.setLayoutParams(vIsKitchenPrn || mainActivity.accType == 6 ? Utilities.NOHEIGHTPARAMS : Utilities.WRAPHEIGHTPARAMS); // Hide cash drawer button for kitchen printer or account type 6
		btDeviceSelectionPriceDisplayButton.setLayoutParams(vIsKitchenPrn || mainActivity.accType == 6 ? Utilities.NOHEIGHTPARAMS : Utilities.WRAPHEIGHTPARAMS); // Hide price display button for kitchen printer or account type 6
		btDeviceSelectionPrinter2Button.setLayoutParams(vIsKitchenPrn ? Utilities.WRAPHEIGHTPARAMS : Utilities.NOHEIGHTPARAMS);
		btDeviceSelectionPrinter2StarButton.setLayoutParams(vIsKitchenPrn ? Utilities.WRAPHEIGHTPARAMS : Utilities.NOHEIGHTPARAMS);
		// Printer3 and Printer4 become INVISIBLE in both modes, which keeps their space, unlike
		// the zero-height rows; nothing in this class shows them again.
		btDeviceSelectionPrinter3Button.setVisibility(View.INVISIBLE);
		btDeviceSelectionPrinter4Button.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * This function updates the layout of this device selection.
	 * 
	 */
	public void UpdateLayout()
	{
		// Integer division gives a third of the width and two thirds of the height; a 1280x800
		// screen yields 426x533.
		btDeviceSelectDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 3, (Utilities.SCREENHEIGHT * 2) / 3);
	}
	
	/**
	 * This function shows or hides this device selection.
	 * 
	 * @param vIsVisible
	 */
	public void Show(boolean vIsVisible)
	{
		if(vIsVisible)
		{
			btDeviceSelectDialog.show();
		}
		else
		{
			// hide() keeps the dialog and its content so a later show() reuses them, unlike
			// dismiss().
			btDeviceSelectDialog.hide();
		}
	}
}
