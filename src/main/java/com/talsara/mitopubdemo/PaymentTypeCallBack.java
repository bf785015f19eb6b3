/*
 * Receives the chosen payment type, or CANCEL, with the caller's split flag.
 */
package com.talsara.mitopubdemo;

public interface PaymentTypeCallBack {
	public abstract void paymentTypeClicked(PaymentType.PAYMENTTYPE paymentType, boolean splitAmount);
}
