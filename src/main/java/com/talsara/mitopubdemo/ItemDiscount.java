/*
 * Holds one discount as a type code, an integer discount and a fixed amount, all zero by default
 * until the constructor overwrites them.
 */
package com.talsara.mitopubdemo;

public class ItemDiscount
{
    // Variable
    public int discountType = 0, discount = 0;
    public double discountAmount = 0;

    // Public
    public ItemDiscount(int _discountType, int _discount, double _discountAmount)
    {
        discountType = _discountType;
        discount = _discount;
        discountAmount = _discountAmount;
    }
}
