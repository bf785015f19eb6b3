/*
 * Shows a no-title dialog in which the user picks a quantity from a spinner and confirms with an
 * OK button. The caller fills the spinner with SetQuantityList, registers a
 * DishPrepareButtonCallBack and shows the dialog. Pressing OK reads the selection, reports it
 * through the callback only when it is above zero, then hides and destroys the dialog. Because OK
 * always ends in Destroy, an instance serves a single confirmation and a new one is needed for the
 * next.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class DishPrepareDialog {
	private MainActivity mainActivity;
	private DishPrepareButtonCallBack dishPrepareButtonCallBack;
	
	private TextView dishPrepareDialogTitleTextView;
	private TextView dishPrepareDialogQuantityTextView;
	private Spinner dishPrepareDialogQuantitySpinner;
	private LinearLayout dishPrepareDialogButton;
	private TextView dishPrepareDialogOKButtonText;
	private Dialog dishPrepareDialog;
	
	private View mainView;
	
	public DishPrepareDialog(MainActivity targetActivity)
	{
		mainActivity = targetActivity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.dishpreparedialog, null);
		
		dishPrepareDialogTitleTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.dishPrepareDialog_Title),mainActivity.futuraLTMediumTypeFace);
		dishPrepareDialogQuantityTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.dishPrepareDialog_QuantityText),mainActivity.futuraLTMediumTypeFace);
		
		dishPrepareDialogQuantitySpinner = (Spinner) mainView.findViewById(R.id.dishPrepareDialog_QuantityList);
		dishPrepareDialogButton = (LinearLayout) mainView.findViewById(R.id.dishPrepareDialog_OKButton);
		dishPrepareDialogOKButtonText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.dishPrepareDialog_OKButtonText),mainActivity.futuraLTMediumTypeFace);
		
		dishPrepareDialogButton.setOnClickListener(onClickListener);
		
		dishPrepareDialog = new Dialog(mainActivity);
		dishPrepareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		dishPrepareDialog.setContentView(mainView);
		dishPrepareDialog.setCanceledOnTouchOutside(true);
		dishPrepareDialog.setCancelable(true);
		
		UpdateLayout();
		dishPrepareDialog.hide();
	}
	
	public void UpdateLayout()
	{
		dishPrepareDialog.getWindow().setLayout(Utilities.SCREENHEIGHT/2, Utilities.SCREENWIDTH/4);
	}
	
	public void Show(boolean show)
	{
		if (show)
		{
			dishPrepareDialog.show();
		}
		else
		{
			dishPrepareDialog.hide();
		}
	}
	
	public void SetCallBack(DishPrepareButtonCallBack callBack)
	{
		dishPrepareButtonCallBack = callBack;
	}
	
	public void SetQuantityList(int count)
	{
		// A count of 0 or less removes the adapter, leaving the spinner with no selection.
		if (count > 0)
		{
			Map<String,Integer> arrayList = new HashMap<String,Integer>();
			for (int i = 0; i < count; i++)
			{
				// Keys are the labels "1" through count, e.g. count 3 gives "1", "2", "3"; the map
				// goes through Utilities.SortByKeys before its keys become the spinner entries.
				arrayList.put(""+(i+1),(i+1));
			}
					
			String[] nameList = new String[arrayList.size()];
			Utilities.SortByKeys(arrayList).keySet().toArray(nameList);
			// The same array is passed for both arguments of SingleTextCustomList.
			SingleTextCustomList quantityCustomList = new SingleTextCustomList(mainActivity, nameList, nameList);
			dishPrepareDialogQuantitySpinner.setAdapter(quantityCustomList);
			quantityCustomList.notifyDataSetChanged();
			
		}
		else
		{
			dishPrepareDialogQuantitySpinner.setAdapter(null);
		}
	}
	
	protected OnClickListener onClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			if (v == dishPrepareDialogButton)
			{
				// Return the current quantity value
				int quantity = 0;
				
				try
				{
					// With no adapter or no selection, getSelectedItem gives null and toString
					// throws; the empty catch leaves quantity at 0, which skips the callback.
					quantity = Integer.parseInt(dishPrepareDialogQuantitySpinner.getSelectedItem().toString());
				}
				catch (Exception ex)
				{}
				
				if (quantity > 0)
				{
					if (dishPrepareButtonCallBack != null)
					{
						dishPrepareButtonCallBack.UpdateQuantity(quantity);
					}
				}
				// These run whether or not a quantity was reported, so OK always closes the dialog
				// for good.
				Show(false);
				Destroy();
			}
		}
		
	};
	
	public void Destroy()
	{
		dishPrepareDialogTitleTextView = null;
		dishPrepareDialogQuantityTextView = null;
		dishPrepareDialogQuantitySpinner = null;
		dishPrepareDialogButton = null;
		dishPrepareDialogOKButtonText = null;
		// The null check lets Destroy run a second time; dismiss releases the window, while Show
		// only hides it.
		if (dishPrepareDialog != null)
		{
			dishPrepareDialog.dismiss();
		}
		dishPrepareDialog = null;
		mainView = null;
	}
}
