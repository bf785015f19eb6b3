/*
 * Reports an order's discount, given either as an int or a double.
 */
package com.talsara.mitopubdemo;

public interface DiscountCallBack {
	
	public void DiscountAmount(String orderId, int discount);
	public void DiscountPriceAmount(String orderId, double discountPrice);

}
