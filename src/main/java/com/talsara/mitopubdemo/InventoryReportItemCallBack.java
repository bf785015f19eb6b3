/*
 * Receives per-sender quantities, which InventoryReportItem sums by sender item id.
 */
package com.talsara.mitopubdemo;

public interface InventoryReportItemCallBack {
    void UpdateChildValue(int parent, double quantity);
    void UpdateParentSoldQuantity(int parent, double quantity);
}
