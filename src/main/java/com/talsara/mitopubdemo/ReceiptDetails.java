/*
 * Wraps a title-less, cancelable dialog that shows one receipt's title and body text. The
 * constructor inflates the layout, sets fonts, builds the dialog and sizes it. Callers then fill
 * it with SetData, show or hide it with Show, and empty it with Clear. GetView exposes the
 * inflated view that the dialog displays.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ReceiptDetails 
{	
	private MainActivity mainActivity;
	
	private View mainView;
	
	private TextView receiptDetailsTitleView;
	
	private TextView receiptDetailsTextView;
	
	private Dialog receiptDetailsDialog;

	public ReceiptDetails(MainActivity activity) 
	{
		mainActivity = activity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.receiptdetails, null);
	
		receiptDetailsTitleView = (TextView)mainView.findViewById(R.id.receiptDetails_Title); 
		// The assignment keeps whatever view SetFont returns; the body text below gets a different
		// typeface from the title.
		receiptDetailsTitleView = Utilities.SetFont(mainActivity, receiptDetailsTitleView, mainActivity.futuraLTBookTypeFace);
		
		receiptDetailsTextView = (TextView)mainView.findViewById(R.id.receiptDetails_Text);
		receiptDetailsTextView = Utilities.SetFont(mainActivity, receiptDetailsTextView, mainActivity.cousineTypeFace);
		
		receiptDetailsDialog = new Dialog(mainActivity);
		receiptDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		receiptDetailsDialog.setContentView(mainView);
		// Touching outside the dialog or pressing back dismisses it.
		receiptDetailsDialog.setCanceledOnTouchOutside(true);
		receiptDetailsDialog.setCancelable(true);
		
		UpdateLayout();
		
		receiptDetailsDialog.hide();
	}
	
	/**
	 * Can be called again to apply new SCREENWIDTH and SCREENHEIGHT values to the open dialog.
	 */
	public void UpdateLayout()
	{
		Window dialogWindow = receiptDetailsDialog.getWindow();
		// Two thirds of the screen width by the full height; for example, a width of 1200 gives
		// 800 pixels.
		int width = Utilities.SCREENWIDTH * 2 / 3;
		int height = Utilities.SCREENHEIGHT;
		dialogWindow.setLayout(width, height);
	}
	
	public void SetData(String name, String content)
	{
		receiptDetailsTitleView.setText(name);
		receiptDetailsTextView.setText(content);
	}
	
	public void Show(boolean show)
	{
		if(show)
			receiptDetailsDialog.show();
		else
			receiptDetailsDialog.hide();
	}
	
	public void Clear()
	{
		receiptDetailsTitleView.setText("");
		receiptDetailsTextView.setText("");
	}
	
	public View GetView()
	{
		return mainView;
	}
}
