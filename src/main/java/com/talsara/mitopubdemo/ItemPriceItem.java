/*
 * Inflates the itempriceitem layout and binds one category price row for an item. SetData shows
 * the category name with the price rounded to two decimals and sets the sales commission check
 * box. Every change of that check box state, including one caused by SetData, sends
 * updateItemCommissionCheck to the server with the row's item id, category id and new state.
 * Clicks on the remove button go to the listener passed to the constructor. After Destroy, GetView
 * returns null.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemPriceItem {
	private MainActivity mainActivity;
	
	private View mainView;
	
	private TextView itemPriceItemName;
	private CheckBox itemPriceSalesCommission;
	private TextView itemPriceSalesCommissionText;
	
	private LinearLayout itemPriceItemRemoveButton;
	
	private int itemId;
	private int categoryId;
	private String categoryName;
	private double price;
	
	public ItemPriceItem (MainActivity mainActivity, final View.OnClickListener removeButtonListener) {
		itemId = 0;
		categoryId = 0;
		categoryName = "";
		price = 0.0;
		
		this.mainActivity = mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.itempriceitem, null);
		
		itemPriceItemName = (TextView) mainView.findViewById(R.id.itemPriceItem_Name);
		itemPriceItemName = Utilities.SetFont(mainActivity, itemPriceItemName, mainActivity.futuraLTMediumTypeFace);
		
		itemPriceSalesCommission = (CheckBox) mainView.findViewById(R.id.itemPriceItem_CheckSalesComm);
		itemPriceSalesCommissionText = (TextView) mainView.findViewById(R.id.itemPriceItem_CheckSalesCommText);
		itemPriceSalesCommissionText = Utilities.SetFont(mainActivity, itemPriceSalesCommissionText, mainActivity.futuraLTMediumTypeFace);
		
		itemPriceItemRemoveButton = (LinearLayout) mainView.findViewById(R.id.itemPriceItem_RemoveButton);
		// The caller's listener handles the click; GetRemoveButtonId lets it tell which row's
		// button was pressed.
		itemPriceItemRemoveButton.setOnClickListener(removeButtonListener);
		
		itemPriceSalesCommission.setOnCheckedChangeListener(onCheckedChangeListener);
	}
	
	public void SetData(int itemId,
						int categoryId,
						String categoryName, 
						double price,
						boolean isChecked) {
		this.itemId = itemId;
		this.categoryId = categoryId;
		this.categoryName = categoryName; 
		this.price = price;
		
		itemPriceItemName.setText(categoryName + " - $" + Utilities.RoundTwoDecimals(price));
		
		// setChecked fires onCheckedChangeListener whenever it changes the state, so loading a row
		// can itself send an update request.
		itemPriceSalesCommission.setChecked(isChecked);
	}
	
	/**
	 * Derives a text id from the button's hash code, not from the item or category.
	 */
	public String GetRemoveButtonId() {
		return "" + itemPriceItemRemoveButton.hashCode();
	}
	
	public int GetCategoryId() {
		return categoryId;
	}
	
	public String GetCategoryName() {
		return categoryName;
	}
	
	public double GetPrice() {
		return price;
	}
	
	public boolean IsSalesChecked() {
		return itemPriceSalesCommission.isChecked();
	}
	
	protected CompoundButton.OnCheckedChangeListener onCheckedChangeListener =  new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Utilities.Debug("onCheckedChangeListener===========" + itemId + ":" + categoryId + ":" + isChecked);
			UpdateItemCommissionCheck(isChecked);
		}
	};
	
	/**
	 * Sends the ids currently stored on this row; before the first SetData both are 0. Passing
	 * null to PostResult leaves the response unhandled.
	 */
	public void UpdateItemCommissionCheck(boolean isChecked) {
		mainActivity.networkConnection.SetMethodName("updateItemCommissionCheck");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("itemId", "" + itemId);
		mainActivity.networkConnection.AddParams("categoryId", "" + categoryId);
		mainActivity.networkConnection.AddParams("checked", "" + isChecked);
		
		mainActivity.networkConnection.PostResult(null);
	}
	
	/**
	 * Drops view references only; a check box change afterwards still reaches
	 * onCheckedChangeListener if the view is still shown.
	 */
	public void Destroy() {
		itemPriceItemName = null;
		itemPriceSalesCommission = null;
		itemPriceSalesCommissionText = null;
		itemPriceItemRemoveButton = null;
		
		mainView = null;
	}
	
	public View GetView() {
		return mainView;
	}
}
