/*
 * Builds a no-title popup that offers two choices, item discount or total discount, and passes
 * each click to a listener the caller supplies. The constructor inflates the layout, sets the
 * activity's book typeface on the three labels, wires both button rows, sizes the window and
 * leaves it hidden. Show then toggles visibility with show and hide, so the same dialog and view
 * are kept for reuse.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DiscountChoice {
	private MainActivity mainActivity;
	
	private LinearLayout discountChoiceItemDiscountButton;
	private LinearLayout discountChoiceTotalDiscountButton;
	private TextView discountChoiceItemDiscountButtonText;
	private TextView discountChoiceTotalDiscountButtonText;
	
	private TextView discountChoiceTitleText;
	
	private Dialog discountChoiceDialog;
	
	private View mainView;
	
	/**
	 * Both listeners are attached as given, so hiding the dialog after a choice is up to the
	 * caller; nothing here hides it on a click.
	 */
	public DiscountChoice(MainActivity targetActivity,OnClickListener onItemDiscountListener,OnClickListener onTotalDiscountListener)
	{
		mainActivity = targetActivity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.discount_choice,null);
		
		discountChoiceTitleText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.discountChoice_Title),mainActivity.futuraLTBookTypeFace);		
		discountChoiceItemDiscountButton = (LinearLayout) mainView.findViewById(R.id.discountChoice_ItemDiscountButton);
		discountChoiceTotalDiscountButton = (LinearLayout) mainView.findViewById(R.id.discountChoice_TotalDiscountButton);
		
		discountChoiceItemDiscountButtonText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.discountChoice_ItemDiscountButtonText),mainActivity.futuraLTBookTypeFace);
		discountChoiceTotalDiscountButtonText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.discountChoice_TotalDiscountButtonText),mainActivity.futuraLTBookTypeFace);
		
		discountChoiceItemDiscountButton.setOnClickListener(onItemDiscountListener);
		discountChoiceTotalDiscountButton.setOnClickListener(onTotalDiscountListener);
		
		// Initialize the discount choice dialog
		discountChoiceDialog = new Dialog(mainActivity);
		discountChoiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Match-parent params let the content fill whatever window size UpdateLayout sets.
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		discountChoiceDialog.setContentView(mainView);
		discountChoiceDialog.setCanceledOnTouchOutside(true);
		discountChoiceDialog.setCancelable(true);
		
		UpdateLayout();
		
		discountChoiceDialog.hide();
	}
	
	public void UpdateLayout()
	{		
		// Integer division sizes the window to half the screen width and a third of its height,
		// e.g. 1280x800 gives 640x266; call again after the screen values change.
		discountChoiceDialog.getWindow().setLayout(Utilities.SCREENWIDTH/2, Utilities.SCREENHEIGHT/3);
	}
	
	/**
	 * Only the item-discount label changes; the total-discount label keeps its layout text.
	 */
	public void SetItemName(String name)
	{
		discountChoiceItemDiscountButtonText.setText(name);
	}
	
	public void Show(boolean show)
	{
		if (show)
		{
			discountChoiceDialog.show();			
		}
		else
		{
			discountChoiceDialog.hide();
		}
	}
	
	public View GetView()
	{
		return mainView;
	}
	
}
