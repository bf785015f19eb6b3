/*
 * Wraps one inflated row view that shows a packing's name and price, with the passed click handler
 * attached to the whole row. SetData stores id, name and price and writes name and a
 * dollar-prefixed price into the text views; the getters return the stored values, with the price
 * rounded on read. Destroy drops the view references, after which GetView returns null and SetData
 * or SetFontColor must not be called.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

public class PackingItem {
	
	private final MainActivity mainActivity;
	private View mainView;

	private TextView packingItemNameTextView;
	private TextView packingItemPriceTextView;
	
	private int id;
	private String name;
	private double price;
	
	//----------------------------------------------------------------------------------------------
	public PackingItem(MainActivity activity, View.OnClickListener onClickListener){
		this.mainActivity = activity;
		
		this.mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.packingitem, null);
		
		this.packingItemNameTextView = Utilities.SetFont(this.mainActivity, (TextView)this.mainView.findViewById(R.id.packingItem_Name), this.mainActivity.futuraLTMediumTypeFace);
		this.packingItemPriceTextView = Utilities.SetFont(this.mainActivity, (TextView)this.mainView.findViewById(R.id.packingItem_Price), this.mainActivity.futuraLTMediumTypeFace);
	
		// The listener receives the row view itself, so a shared handler can tell rows apart by
		// comparing against GetView().
		this.mainView.setOnClickListener(onClickListener);
	}
	
	//----------------------------------------------------------------------------------------------	
	public void SetData(int id, String name, double price){
		this.id = id;
		this.name = name;
		this.price = price;
		
		this.packingItemNameTextView.setText(name);
		// The stored price keeps full precision; only the shown text here and the value from
		// GetPrice are rounded to two decimals.
		this.packingItemPriceTextView.setText("$" + Utilities.RoundTwoDecimalsInText(this.price));
	}

	//----------------------------------------------------------------------------------------------
	public void SetFontColor(int color){
		this.packingItemNameTextView.setTextColor(color);
		this.packingItemPriceTextView.setTextColor(color);
	}
	
	//----------------------------------------------------------------------------------------------
	public int GetId(){
		return this.id;
	}
	
	//----------------------------------------------------------------------------------------------
	public String GetName(){
		return this.name;
	}
	
	//----------------------------------------------------------------------------------------------
	public double GetPrice(){
		return Utilities.RoundTwoDecimals(this.price);
	}
	//==============================================================================================
	public void Destroy(){
		this.packingItemNameTextView = null;
		this.packingItemPriceTextView = null;
		this.mainView = null;
	}
	
	//----------------------------------------------------------------------------------------------
	public View GetView(){
		return this.mainView;
	}
}
