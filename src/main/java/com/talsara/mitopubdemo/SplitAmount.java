/*
 * Holds one amount of a split payment with its id and payment type.
 */
package com.talsara.mitopubdemo;

public class SplitAmount {

	public int id = 0;
	public int paymentType = 0;
	public double amount = 0;
	
	public SplitAmount(int id, int paymentType, double amount) {
		this.id = id;
		this.paymentType = paymentType;
		this.amount = amount;
	}
	
}
