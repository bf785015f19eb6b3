/*
 * Holds one merged order line (id, name, unit price, summed quantity) and renders it as receipt
 * text with quantity, name and line total in columns.
 */
package com.talsara.mitopubdemo;

public class NewOrderCartItem {
	private int id = 0;
	private String name = "";
	private double price = 0;
	private int quantity;
	
	public NewOrderCartItem(int id, String name, double price){
		this.id = id;
		this.name = name;
		this.price = price;
		// Quantity starts at 0, so an item counts toward totals only after AddQuantity.
		quantity = 0;
	}
	
	public void AddQuantity(int addNumber){
		quantity = quantity + addNumber;
	}
	
	public int GetQuantity(){
		return this.quantity;
	}
	
	public double GetTotalPrice(){
		// The line total is rounded to two decimals, e.g. 3 at 4.35 gives 13.05.
		return Utilities.RoundTwoDecimals(price * quantity);
	}
	
	public String PrintText(){
		String itemText = "";
		int maxLength = 26;
		String itemName = name;
		// A 60-character name prints 26 characters on each of two lines and the last 8 on a third,
		// while a name of exactly 26 takes the single-line branch.
		if(itemName.length() > maxLength){
			String price = "$" + Utilities.RoundTwoDecimalsInText(GetTotalPrice());
			String qty = quantity + "";
			
			
			Utilities.Debug("itemName " + itemName);
			
			// long names wrap over several lines; only the first line shows quantity and price
			while(itemName.length() > maxLength){
				itemText += Utilities.MergeStringWithSpace(qty, Utilities.MergeStringWithSpace(itemName.substring(0, maxLength), price, 36), Utilities.RECEIPTMAXLENGTH) + "\n";
				qty = "";
				price = "";
				itemName = itemName.substring(maxLength);
			}
			
			itemText += Utilities.MergeStringWithSpace("", Utilities.MergeStringWithSpace(itemName, "", 36), Utilities.RECEIPTMAXLENGTH) + "\n";
		}else{
			itemText += Utilities.MergeStringWithSpace(quantity + "", Utilities.MergeStringWithSpace(itemName, "$" + Utilities.RoundTwoDecimalsInText(GetTotalPrice()), 36), Utilities.RECEIPTMAXLENGTH) + "\n";
		}
		
		return itemText;
	}
	
}
