/*
 * Receives the entered amount, change due, payment type and split flag.
 */
package com.talsara.mitopubdemo;

public interface CashPaidCallBack
{
	public void CashPaid(double cashPaid, double changeDue, PaymentType.PAYMENTTYPE paymentType, boolean splitAmount);
}
