/*
 * Holds one category price for an item, with category id, name, price and a prior value;
 * GetItemListResult stores these in a map keyed by categoryId.
 */
package com.talsara.mitopubdemo;

public class ItemPriceData {
	public int categoryId;
	public String categoryName;
	public double price;
	public int prior;
	
	public ItemPriceData(int categoryId, String categoryName, double price, int prior) {
		this.categoryId = 0;
		this.categoryName = "";
		this.price = 0;
		this.prior = 0;
		
		this.categoryId = categoryId; 
		this.categoryName = categoryName;
		this.price = price;
		this.prior = prior;
	}
}
