/*
 * Receives the date label chosen with the dialog's OK or Export button.
 */
package com.talsara.mitopubdemo;

public interface InvoiceDateSelectionCallBack {
    void OnInvoiceDateClick(String date);
    void OnInvoiceDateExport(String date);
}
