/*
 * Holds one sales amount paired with one commission rate, both assigned from the constructor
 * arguments.
 */
package com.talsara.mitopubdemo;

public class SalesCommissionRateData {
    public double salesAmount;
    public double rate;

    public SalesCommissionRateData(double targetAmount, double referenceRate) {
        salesAmount = 0;
        rate = 0;

        salesAmount = targetAmount;
        rate = referenceRate;
    }
}
