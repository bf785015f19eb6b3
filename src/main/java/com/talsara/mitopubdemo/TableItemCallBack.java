/*
 * Lets a table row ask its owner to refresh the list or swap the table.
 */
package com.talsara.mitopubdemo;

public interface TableItemCallBack {
	public void UpdateViewList();
	public void SwapTable(int tableId);
}
