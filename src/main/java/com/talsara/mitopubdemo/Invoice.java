/*
 * Holds one invoice's id, date, cashier, total and items keyed by string. The constructor copies
 * the item map, so later changes to the caller's map are not seen.
 */
package com.talsara.mitopubdemo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Invoice {
    public String invoiceId;
    public Date date;
    public String cashier;
    public double total;
    public Map<String, Item> itemList;

    public Invoice(String id, Date d, String name, double price, Map<String, Item> l) {
        invoiceId = id;
        date = d;
        cashier = name;
        total = price;
        itemList = new HashMap<>(l);
    }
}
