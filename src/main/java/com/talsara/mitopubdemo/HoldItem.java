package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

/**
 * One held cart, shown as a row with its creation time and a remove button.
 */
public class HoldItem 
{
	private MainActivity mainActivity;
	
	// View
	private View mainView;									// main view
	
	// GUI
	private TextView holdItemDateTextView;
	private LinearLayout holdItemRemoveButton;				// remove button
		
	// Variables
	private long date;										// date created
	private ArrayList<CartItem> holdItem;				// hold items
	
	public HoldItem(MainActivity activity, View.OnClickListener listener, View.OnClickListener removeListener)
	{
		mainActivity = activity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.holditem, null); // inflate view
		
		holdItemDateTextView = (TextView)mainView.findViewById(R.id.holdItem_Date); // get date time display
		holdItemRemoveButton = (LinearLayout)mainView.findViewById(R.id.holdItem_RemoveButton); // get remove button
		
		// set font
		holdItemDateTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		Utilities.UpdateFontSize(holdItemDateTextView, holdItemDateTextView.getTextSize());
				
		mainView.setOnClickListener(listener);					// set on click listener
		holdItemRemoveButton.setOnClickListener(removeListener);// set on click listener for removal
	}
	
	// set data
	public void SetData(long date, ArrayList<CartItem> holdItem)
	{
		this.date = date;								// set date
		// The list is kept as passed, not copied, so Destroy also empties the caller's list.
		this.holdItem = holdItem;						// set hold item
		
		// The date is a millisecond timestamp, shown with day, month, weekday and 12-hour time
		// including seconds.
		holdItemDateTextView.setText(Utilities.FormatDate(new Date(date), "dd MMM, EEEE, hh:mm:ssa"));	// set date time diaplay
	}
	
	// get date
	public long GetDate()
	{
		return date;	
	}

	// get formatted date
	public String GetFormattedDate()
	{
		return Utilities.FormatDate(new Date(date), "dd MMM, EEEE, hh:mm:ssa");	// format date time
	}

	// get hold items
	public ArrayList<CartItem> GetCartItems()
	{
		return holdItem;
	}
	
	// is this remove button
	public boolean IsThisRemoveButton(View v)
	{
		return v == holdItemRemoveButton;	
	}

	// destroy
	public void Destroy()
	{
		// SetData must be called first, otherwise holdItem is null and this throws. After this
		// call, GetView returns null.
		for (CartItem item : holdItem)
			item.Destroy();
		holdItem.clear();
		
		holdItemDateTextView = null;
		holdItemRemoveButton = null;
		
		mainView = null;
	}
	
	// get view
	public View GetView() { return mainView; }
}
