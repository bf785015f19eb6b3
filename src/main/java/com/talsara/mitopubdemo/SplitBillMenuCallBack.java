/*
 * Delivers an array of SplitBillData to a registered listener.
 */
package com.talsara.mitopubdemo;

public interface SplitBillMenuCallBack {
	public void ReturnData(SplitBillData[] splitBillDataList);
}
