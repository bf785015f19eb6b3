package com.talsara.mitopubdemo;

/**
 * The KitchenItemCallBack interface is used by KitchenItem to get feedback from
 * the KitchenList.
 *
 */
public interface KitchenItemCallBack {
	/** ButtonPressed - This is called after the item's order status has been updated. */
	public void ButtonPressed();
}
