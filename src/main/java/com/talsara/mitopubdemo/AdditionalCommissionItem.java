/*
 * Holds one commission row: its server id, item name and amount, plus the inflated row view whose
 * clicks go to the listener the owner passes in, so the owner can tell rows apart by view. SetData
 * both stores the values and writes them to the two labels.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

public class AdditionalCommissionItem 
{
	private MainActivity mainActivity;
	private View mainView;
	
	private int id = 0;
	private String itemName = "";
	private double amount = 0.00;
	
	private TextView additionalCommissionItemItemName;
	private TextView additionalCommissionItemAmount;
	
	public AdditionalCommissionItem(MainActivity _mainActivity, View.OnClickListener onClickListener)
	{
		mainActivity = _mainActivity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.additionalcommission_item, null);
		additionalCommissionItemItemName = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.additionalCommissionItem_ItemNameText), mainActivity.futuraLTMediumTypeFace);
		additionalCommissionItemAmount = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.additionalCommissionItem_AmountText), mainActivity.futuraLTMediumTypeFace);
	
		mainView.setOnClickListener(onClickListener);
	}
	
	public void SetData(int _id, String _itemName, double _amount)
	{
		id = _id;
		itemName = _itemName;
		amount = _amount;
		
		additionalCommissionItemItemName.setText(itemName);
		// The amount label is the two-decimal text from Utilities prefixed with a dollar sign.
		additionalCommissionItemAmount.setText("$"+Utilities.RoundTwoDecimalsInText(amount));
	}
	
	public int GetId()
	{
		return id;
	}
	
	public String GetName()
	{
		return itemName;
	}
	
	public double GetAmount()
	{
		return amount;
	}
	
	public void Destroy()
	{
		// After Destroy, GetView returns null, so the row must not be used again.
		additionalCommissionItemItemName = null;
		additionalCommissionItemAmount = null;		
		mainView = null;
	}
	
	public View GetView()
	{
		return mainView;
	}
}
