/*
 * Lets SplitBillList hand per-id ticked counts and the removal flag to its owner.
 */
package com.talsara.mitopubdemo;

import java.util.Map;

public interface SplitBillListCallBack {
	public void ReturnData(Map<Integer, Integer> selectedList, boolean removeFromList);
}
