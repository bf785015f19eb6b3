/*
 * Plain holder for one order's fields as public members. The constructor sets every field except
 * maxHeight, which stays 0 until it is assigned directly. addQuantity adds its argument to
 * quantity, so a negative value lowers it: 2 plus -1 gives 1.
 */
package com.talsara.mitopubdemo;

public class OrderData {

    public String id;
    public String itemName;
    public String remark;
    public int quantity;
    public boolean pack;
    public int status;
    public String statusText;
    public long orderTime;
    public String itemList;
    public String itemCode;
    public int total;
    public String category;
    public int maxHeight;

    public OrderData(String id, String itemName, String remark, int quantity, boolean pack, int status, String statusText, long orderTime, String itemList, String itemCode, int total, String category) {
        this.id = id;
        this.itemName = itemName;
        this.remark = remark;
        this.quantity = quantity;
        this.pack = pack;
        this.status = status;
        this.statusText = statusText;
        this.orderTime = orderTime;
        this.itemList = itemList;
        this.itemCode = itemCode;
        this.total = total;
        this.category = category;
    }

    public void addQuantity(int quantity) {
        this.quantity += quantity;
    }
}
