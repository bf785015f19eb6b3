/*
 * Callback interface for pushing start balance, end balance, quantity and sold quantity values,
 * all doubles, to an implementer.
 */
package com.talsara.mitopubdemo;

public interface ItemParentCallBack {
	public void UpdateStartBalance(double startBalance);
	public void UpdateEndBalance(double endBalance);
	public void UpdateQuantity(double quantity);
	public void UpdateSoldQuantity(double soldQuantity);
}
