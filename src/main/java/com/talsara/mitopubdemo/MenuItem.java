/*
 * Wraps one inflated menu row that shows an item's name, code and price, plus the data behind it.
 * The constructor inflates the row, applies the font and click listener and records the default
 * text colour. SetData then fills the fields and texts and picks the colour, so one row can be
 * reused for different items. Destroy drops the view references, after which GetView returns null.
 */
package com.talsara.mitopubdemo;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

public class MenuItem{
	private MainActivity mainActivity;
	private View mainView;
	private TextView menuItemNameTextView;
	private TextView menuItemCodeTextView;
	private TextView menuItemPriceTextView;
	
	private int id;
	private String name;
	private String code;
	private double price;
	private int status;
	private int categoryId;
	private int defaultTextColor;

	public MenuItem(MainActivity mainActivity, OnClickListener onClickListener){
		this.mainActivity = mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.menuitem, null);
		menuItemNameTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.menuItem_ItemName), mainActivity.futuraLTMediumTypeFace);
		menuItemCodeTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.menuItem_ItemCode), mainActivity.futuraLTMediumTypeFace);
		menuItemPriceTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.menuItem_Price), mainActivity.futuraLTMediumTypeFace);
		
		mainView.setOnClickListener(onClickListener);
		
		// Captured before any colour change so SetData can restore it when a reused row moves off
		// status 4.
		defaultTextColor = menuItemNameTextView.getCurrentTextColor();
	}
	
	public void SetData(int id, String name, String code, double price, int status, int categoryId) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.price = price;
		this.status = status;
		this.categoryId = categoryId;
		
		menuItemNameTextView.setText(name);
		menuItemCodeTextView.setText(code);
		menuItemPriceTextView.setText("$" + Utilities.RoundTwoDecimalsInText(price));
		
		int textColor = defaultTextColor;
		
		// Status 4 items are greyed; every other status gets the default colour back.
		if(status == 4){
			textColor = Color.GRAY;
		}
		
		SetTextColor(textColor);
	}
	
	
	public void SetTextColor(int textColor) {
		menuItemNameTextView.setTextColor(textColor);
		menuItemCodeTextView.setTextColor(textColor);
		menuItemPriceTextView.setTextColor(textColor);
	}

	public int GetId(){
		return id;
	}
	
	public String GetName(){
		return name;
	}
	
	public String GetCode(){
		return code;
	}
	
	public String GetCodeInText(){
		// Positive numeric codes are zero-padded to ten digits, e.g. 123 becomes 0000000123; zero,
		// negatives, non-numeric text and values beyond int range fall through and return the code
		// unchanged.
		int numCode = 0;
		
		try{
			numCode = Integer.parseInt(code);
			if(numCode > 0){
				return String.format("%010d", numCode);
			}	
		}catch(Exception e){}
		
		return code;
	}
	
	public double GetPrice(){
		return price;
	}
	
	public int GetStatus(){
		return status;
	}
	
	public int GetCategoryId(){
		return categoryId;
	}
	
	public void Destroy() {
		menuItemNameTextView = null;
		menuItemCodeTextView = null;
		menuItemPriceTextView = null;
		mainView = null;
		
	}
	
	public View GetView(){
		return mainView;
	}
}
