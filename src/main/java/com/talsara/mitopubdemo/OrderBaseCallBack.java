/*
 * Listener hooks for the add, remove and remove-all item buttons and for list refresh.
 */
package com.talsara.mitopubdemo;

public interface OrderBaseCallBack {
    public void AddItemButtonPressed();
    public void RemoveItemButtonPressed();
    public void RemoveAllOfItemButtonPressed();
    public void UpdateList();
}
