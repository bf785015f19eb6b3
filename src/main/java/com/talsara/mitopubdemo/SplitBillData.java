/*
 * Holds a bill split's selections as an integer map, plus payment type and cash paid; Clear resets
 * all three.
 */
package com.talsara.mitopubdemo;

import java.util.HashMap;
import java.util.Map;

public class SplitBillData {
	
	public Map<Integer,Integer> selectedList = new HashMap<Integer,Integer>();
	
	public int paymentType;
	public double cashPaid;
	
	public SplitBillData() {
		Clear();
	}
	
	public void Clear() {
		selectedList.clear();
		paymentType = 0;
		cashPaid = 0;
	}


	
}
