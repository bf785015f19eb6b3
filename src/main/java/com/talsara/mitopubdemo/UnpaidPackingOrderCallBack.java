/*
 * Declares one callback, UpdateOrderId, which takes an integer; UnpaidPackingOrder stores it
 * through SetCallBack.
 */
package com.talsara.mitopubdemo;

public interface UnpaidPackingOrderCallBack {

	public void UpdateOrderId(int customerId);
}
