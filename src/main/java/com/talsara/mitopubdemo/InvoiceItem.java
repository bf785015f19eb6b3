/*
 * Wraps one inflated row view that shows either an invoice summary or a single purchased line,
 * picked once by the isItem flag given to the constructor. The constructor inflates one of two
 * layouts and binds only that layout's widgets, so each later call must match the mode: the
 * fifteen-argument SetData, SetCheck and IsChecked need invoice mode, while InitTitle and the
 * ten-argument SetData need item mode. SetData stores the values and writes them to the views
 * straight away, and the getters read the stored fields back, rounding money to two decimals.
 * Destroy drops the view references, so GetView then returns null.
 */
package com.talsara.mitopubdemo;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.Map;

public class InvoiceItem
{
    // Variable
    private int paymentType, status, discount, discountType, quantity, itemId, serviceCharge, gst;
    private double price, discountPrice, discountAmount, cashPaid, extraCharge, total;
    private String remark, tableId, invoiceId, cashier, itemName, orderBy, paidBy;
    private long date;
    private View mainView;
    /**
     * Fixed at construction; it decides which layout is inflated and which widget fields are
     * bound.
     */
    private boolean takeAway, isItem;
    private Map<Integer, Remark> remarkList;

    // Object
    private MainActivity mainActivity;

    /**
     * Invoice-mode widgets; they stay null in item mode.
     */
    private CheckBox invoiceItemCheckButton;
    private TextView invoiceItemInvoiceIdTextView, invoiceItemDateTextView, invoiceItemTableNoTextView, invoiceItemTotalTextView, invoiceItemOrderByTextView, invoiceItemPaidByTextView, invoicePurchaseItemNameTextView, invoicePurchaseItemPriceTextView, invoicePurchaseItemQuantityTextView, invoicePurchaseItemTotalTextView, invoicePurchaseItemRemarkTextView, invoicePurchaseItemExtraChargeTextView;
    /**
     * A LinearLayout rather than a TextView: item-mode SetData adds a child label to it when there
     * is a discount.
     */
    private LinearLayout invoicePurchaseItemDiscountTextView;

    // Public
    public InvoiceItem(MainActivity _mainActivity, boolean _isItem, View.OnClickListener onClickListener, CompoundButton.OnCheckedChangeListener changeListener)
    {
        mainActivity = _mainActivity;
        isItem = _isItem;

        // Invoice mode: the whole row is clickable, and the check box reports its changes to
        // changeListener.
        if (!isItem)
        {
            // Inflated with no parent, so the row only appears once whoever calls GetView attaches
            // it.
            mainView = mainActivity.getLayoutInflater().inflate(R.layout.invoiceitem, null);
            invoiceItemCheckButton = (CheckBox) mainView.findViewById(R.id.invoiceItem_CheckButton);
            invoiceItemInvoiceIdTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.invoiceItem_InvoiceId), mainActivity.futuraLTMediumTypeFace);
            invoiceItemDateTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.invoiceItem_Date), mainActivity.futuraLTMediumTypeFace);
            invoiceItemTableNoTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.invoiceItem_TableNo), mainActivity.futuraLTMediumTypeFace);
            invoiceItemTotalTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.invoiceItem_Total), mainActivity.futuraLTMediumTypeFace);
            invoiceItemOrderByTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.invoiceItem_OrderBy), mainActivity.futuraLTMediumTypeFace);
            invoiceItemPaidByTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.invoiceItem_PaidBy), mainActivity.futuraLTMediumTypeFace);
            invoiceItemCheckButton.setOnCheckedChangeListener(changeListener);
            mainView.setOnClickListener(onClickListener);
        }
        else
        {
            // Item mode: neither listener is attached here, and each text view gets its font
            // directly and then a size of 18 scaled by Utilities.fontDensity.
            mainView = mainActivity.getLayoutInflater().inflate(R.layout.invoicepurchaseitem, null);
            invoicePurchaseItemNameTextView = (TextView) mainView.findViewById(R.id.invoicePurchaseItem_ItemName);
            invoicePurchaseItemPriceTextView = (TextView) mainView.findViewById(R.id.invoicePurchaseItem_Price);
            invoicePurchaseItemDiscountTextView = (LinearLayout) mainView.findViewById(R.id.invoicePurchaseItem_Discount);
            invoicePurchaseItemQuantityTextView = (TextView) mainView.findViewById(R.id.invoicePurchaseItem_Quantity);
            invoicePurchaseItemTotalTextView = (TextView) mainView.findViewById(R.id.invoicePurchaseItem_Total);
            invoicePurchaseItemRemarkTextView = (TextView) mainView.findViewById(R.id.invoicePurchaseItem_Remark);
            invoicePurchaseItemExtraChargeTextView = (TextView) mainView.findViewById(R.id.invoicePurchaseItem_ExtraCharge);

            invoicePurchaseItemNameTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
            invoicePurchaseItemPriceTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
            invoicePurchaseItemQuantityTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
            invoicePurchaseItemTotalTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
            invoicePurchaseItemRemarkTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
            invoicePurchaseItemExtraChargeTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);

            Utilities.UpdateFontSize(invoicePurchaseItemNameTextView, 18 * Utilities.fontDensity);
            Utilities.UpdateFontSize(invoicePurchaseItemPriceTextView, 18 * Utilities.fontDensity);
            Utilities.UpdateFontSize(invoicePurchaseItemQuantityTextView, 18 * Utilities.fontDensity);
            Utilities.UpdateFontSize(invoicePurchaseItemTotalTextView, 18 * Utilities.fontDensity);
            Utilities.UpdateFontSize(invoicePurchaseItemRemarkTextView, 18 * Utilities.fontDensity);
            Utilities.UpdateFontSize(invoicePurchaseItemExtraChargeTextView, 18 * Utilities.fontDensity);
        }
    }

    /**
     * Turns an item-mode row into a bold header row; on an invoice-mode instance these fields are
     * null.
     */
    public void InitTitle()
    {
        invoicePurchaseItemNameTextView.setTypeface(mainActivity.futuraLTMediumTypeFace, Typeface.BOLD);
        invoicePurchaseItemPriceTextView.setTypeface(mainActivity.futuraLTMediumTypeFace, Typeface.BOLD);
        invoicePurchaseItemQuantityTextView.setTypeface(mainActivity.futuraLTMediumTypeFace, Typeface.BOLD);
        invoicePurchaseItemTotalTextView.setTypeface(mainActivity.futuraLTMediumTypeFace, Typeface.BOLD);
        invoicePurchaseItemRemarkTextView.setTypeface(mainActivity.futuraLTMediumTypeFace, Typeface.BOLD);
        invoicePurchaseItemExtraChargeTextView.setTypeface(mainActivity.futuraLTMediumTypeFace, Typeface.BOLD);
    }

    /**
     * Invoice mode only. It stores the invoice fields and writes id, date, table, total and staff
     * names to the row; the date is a millisecond timestamp wrapped in a Date for formatting.
     */
    public void SetData(String _invoiceId, long _date, String _cashier, int _status, int _discount, int _servicecharge, int _gst, int _discountType, double _discountPrice, int _paymentType, double _cashPaid, String _tableId, double _total, String _orderBy, String _paidBy)
    {
        invoiceId = _invoiceId;
        date = _date;
        cashier = _cashier;
        status = _status;
        discount = _discount;
        serviceCharge = _servicecharge;
        gst = _gst;
        discountType = _discountType;
        discountPrice = _discountPrice;
        paymentType = _paymentType;
        cashPaid = _cashPaid;
        tableId = _tableId;
        total = _total;
        orderBy = _orderBy;
        paidBy = _paidBy;

        invoiceItemInvoiceIdTextView.setText(invoiceId);
        invoiceItemDateTextView.setText(Utilities.FormatDate(new Date(date), "dd MMM yyyy, hh:mma"));
        invoiceItemTableNoTextView.setText(tableId);
        invoiceItemTotalTextView.setText("$" + Utilities.RoundDecimalsInText(total, 2));
        invoiceItemOrderByTextView.setText(orderBy);
        invoiceItemPaidByTextView.setText(paidBy);

        // A status of 2 strikes through every text in the row. Other statuses leave the paint
        // flags untouched, so an instance that was struck through earlier stays struck through.
        if(status == 2)
        {
            invoiceItemInvoiceIdTextView.setPaintFlags(invoiceItemInvoiceIdTextView.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
            invoiceItemDateTextView.setPaintFlags(invoiceItemInvoiceIdTextView.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
            invoiceItemTableNoTextView.setPaintFlags(invoiceItemInvoiceIdTextView.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
            invoiceItemTotalTextView.setPaintFlags(invoiceItemInvoiceIdTextView.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
            invoiceItemOrderByTextView.setPaintFlags(invoiceItemInvoiceIdTextView.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
            invoiceItemPaidByTextView.setPaintFlags(invoiceItemInvoiceIdTextView.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Colours only the text views of the current mode; the check box and any added discount labels
     * keep their own colours.
     */
    public void SetFontColor(int color)
    {
        if (!isItem)
        {
            invoiceItemInvoiceIdTextView.setTextColor(color);
            invoiceItemDateTextView.setTextColor(color);
            invoiceItemTableNoTextView.setTextColor(color);
            invoiceItemTotalTextView.setTextColor(color);
            invoiceItemOrderByTextView.setTextColor(color);
            invoiceItemPaidByTextView.setTextColor(color);
        }
        else
        {
            invoicePurchaseItemNameTextView.setTextColor(color);
            invoicePurchaseItemPriceTextView.setTextColor(color);
            invoicePurchaseItemQuantityTextView.setTextColor(color);
            invoicePurchaseItemTotalTextView.setTextColor(color);
            invoicePurchaseItemRemarkTextView.setTextColor(color);
            invoicePurchaseItemExtraChargeTextView.setTextColor(color);
        }
    }

    /**
     * Item mode only. It stores one purchased line and fills its row; the line total comes from
     * GetTotalAfterDiscount, so every field it reads must be assigned before that call.
     */
    public void SetData(int _itemId, String _itemName, double _price, int _discount, double _discountAmount, int _quantity, boolean _takeAway, String _remark, double _extraCharge, String _tableId)
    {
        itemId = _itemId;
        itemName = _itemName;
        price = _price;
        discount = _discount;
        discountAmount = _discountAmount;
        quantity = _quantity;
        takeAway = _takeAway;
        remark = _remark;
        extraCharge = _extraCharge;
        tableId = _tableId;

        invoicePurchaseItemNameTextView.setText(itemName);
        invoicePurchaseItemPriceTextView.setText("$" + Utilities.RoundTwoDecimalsInText(price));

        // A percentage discount takes precedence: when discount is above zero, the fixed amount is
        // not shown even if it is also set. Each call adds one new yellow label to the container.
        if (discount > 0)
        {
            TextView cartItemDiscountTextView = new TextView(mainActivity);
            cartItemDiscountTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
            cartItemDiscountTextView.setTextColor(Color.YELLOW);
            cartItemDiscountTextView.setText("(-" + discount + "%)");
            invoicePurchaseItemDiscountTextView.addView(cartItemDiscountTextView);
        }
        else if (discountAmount > 0)
        {
            TextView cartItemDiscountTextView = new TextView(mainActivity);
            cartItemDiscountTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
            cartItemDiscountTextView.setTextColor(Color.YELLOW);
            // The amount is joined as a raw double with no formatting, so 0.5 shows as (-$0.5).
            cartItemDiscountTextView.setText("(-$" + discountAmount + ")");
            invoicePurchaseItemDiscountTextView.addView(cartItemDiscountTextView);
        }
        invoicePurchaseItemQuantityTextView.setText("" + quantity);
        invoicePurchaseItemTotalTextView.setText("$" + Utilities.RoundTwoDecimalsInText(GetTotalAfterDiscount()));
        invoicePurchaseItemRemarkTextView.setText(remark);
        invoicePurchaseItemExtraChargeTextView.setText("$" + Utilities.RoundTwoDecimalsInText(extraCharge));
    }

    /**
     * Updates the stored status only; any strike-through drawn by SetData stays as it is.
     */
    public void SetStatus(int _status)
    {
        status = _status;
    }

    /**
     * Invoice mode only; setChecked notifies the change listener given to the constructor whenever
     * the state actually changes.
     */
    public void SetCheck(boolean _value)
    {
        invoiceItemCheckButton.setChecked(_value);
    }

    /**
     * Keeps a reference to the caller's map; later changes made by the caller are seen here.
     */
    public void UpdateRemarkList(Map<Integer, Remark>  _value) { remarkList = _value; }

    // Get
    public boolean IsChecked()
    {
        return invoiceItemCheckButton.isChecked();
    }

    public String GetInvoiceId()
    {
        return invoiceId;
    }

    public long GetDateTime() {return date; }

    /**
     * Unlike the row text, this format includes the full weekday name.
     */
    public String GetDate()
    {
        return Utilities.FormatDate(new Date(date),"dd MMM yyyy, EEEE, hh:mma");
    }

    /**
     * Returns a new Date on each call, so changing it leaves the stored timestamp alone.
     */
    public Date GetActualDate()
    {
        return new Date(date);
    }

    public String GetCashier()
    {
        return cashier;
    }
    
    public int GetItemId() { return itemId; }

    public String GetItemName() { return itemName; }
    
    /**
     * The money getters round through Utilities.RoundTwoDecimals when read; the stored value
     * itself stays unrounded.
     */
    public double GetPrice()
    {
        return Utilities.RoundTwoDecimals(price);
    }

    public int GetDiscountType() { return discountType; }

    public int GetDiscount() { return discount; }

    public double GetTotal()
    {
        return Utilities.RoundTwoDecimals(total);
    }

    public String GetOrderBy()
    {
        return orderBy;
    }

    public String GetPaidBy()
    {
        return paidBy;
    }

    public double GetDiscountPrice()
    {
        return Utilities.RoundTwoDecimals(discountPrice);
    }

    public double GetDiscountAmount()
    {
        return Utilities.RoundTwoDecimals(discountAmount);
    }
    
    public int GetQuantity() { return quantity; }

    /**
     * Unit price times quantity, for example 5.50 x 3 = 16.50.
     */
    public double GetTotalPrice()
    {
        return Utilities.RoundTwoDecimals(price * quantity);
    }

    /**
     * Fixed per-unit discount times quantity, for example 0.50 x 3 = 1.50; the percentage discount
     * is not applied here.
     */
    public double GetTotalDiscountAmount()
    {
        return Utilities.RoundTwoDecimals(discountAmount * quantity);
    }

    /**
     * Line total is gross, minus fixed discount, plus extra charges, with each part already
     * rounded. For price 5.50, quantity 3, discount 0.50 and extra 1.00 it gives 16.50 - 1.50 +
     * 3.00 = 18.00.
     */
    public double GetTotalAfterDiscount()
    {
        return Utilities.RoundTwoDecimals(GetTotalPrice() - GetTotalDiscountAmount() + GetRemarkCharges());
    }

    public int GetStatus() { return status; }

    public int GetServiceCharge() { return serviceCharge; }

    public int GetGST() { return gst; }

    public boolean GetTakeAway() { return takeAway; }

    public String GetRemark() { return remark; }

    /**
     * The extra charge is per unit, so it scales with quantity: 1.00 x 3 = 3.00.
     */
    public double GetRemarkCharges()
    {
        return Utilities.RoundTwoDecimals(extraCharge * quantity);
    }

    public int GetPaymentType() { return paymentType; }

    public double GetCashPaid() { return Utilities.RoundTwoDecimals(cashPaid); }

    public String GetTableId() { return tableId; }

    /**
     * Releases the row view and the text views. After this GetView returns null, and calls that
     * write to text views would hit null fields, while the stored data stays readable through the
     * getters.
     */
    public void Destroy()
    {
        invoiceItemInvoiceIdTextView = null;
        invoiceItemDateTextView = null;
        invoicePurchaseItemNameTextView = null;
        invoicePurchaseItemPriceTextView = null;
        invoicePurchaseItemDiscountTextView = null;
        invoicePurchaseItemQuantityTextView = null;
        invoicePurchaseItemTotalTextView = null;
        invoicePurchaseItemRemarkTextView = null;
        invoicePurchaseItemExtraChargeTextView = null;
        invoiceItemTableNoTextView = null;
        invoiceItemTotalTextView = null;
        invoiceItemOrderByTextView = null;
        invoiceItemPaidByTextView = null;

        mainView = null;
    }

    /**
     * Hands out the one view built by the constructor, the same instance on every call.
     */
    public View GetView()
    {
        return mainView;
    }
}
