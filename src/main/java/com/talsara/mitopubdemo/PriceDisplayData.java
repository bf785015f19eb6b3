/*
 * Holds two display lines and a showTotal flag for one price-display update.
 */
package com.talsara.mitopubdemo;

public class PriceDisplayData {
	public String text1;
	public String text2;
	public boolean showTotal;
	
	public PriceDisplayData(String text1, String text2, boolean showTotal){
		this.text1 = text1;
		this.text2 = text2;
		this.showTotal = showTotal;
	}
}
