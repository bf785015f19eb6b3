/*
 * Receives the chosen waiter along with the pending item, category and quantity.
 */
package com.talsara.mitopubdemo;

public interface WaiterSelectionCallBack
{
    void SelectWaiter(int itemId, int categoryId, int quantity, int waiterId);
}
