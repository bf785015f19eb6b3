/*
 * Hook OpenInventory calls after the server accepts an added entry.
 */
package com.talsara.mitopubdemo;

public interface OpenInventoryCallBack {
    public void UpdateCartList();
}
