/*
 * Pairs an invoice period's open and close times as long values.
 */
package com.talsara.mitopubdemo;

public class InvoiceDate{
    public long openDate;
    public long closeDate;
    public InvoiceDate(long open, long close) {
        openDate=open;
        closeDate=close;
    }
}
