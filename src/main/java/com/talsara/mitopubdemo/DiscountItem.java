/*
 * Holds one discount record together with the inflated row view that displays it. The constructor
 * inflates the row, sets the activity's medium typeface on all eight labels, passes each label's
 * size through Utilities.UpdateFontSize and attaches the caller's listener to the whole row.
 * SetData stores the fields and writes formatted text into the labels in the same call, and the
 * getters read the stored values back. Destroy drops the view references, so the row view must not
 * be used afterwards.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.Date;

public class DiscountItem {
	private MainActivity mainActivity;
	
	private TextView discountItemNameTextView;
	private TextView discountItemCodeTextView;
	private TextView discountPriceTextView;
	private TextView discountItemStartDateTextView;
	private TextView discountItemEndDateTextView;
	private TextView discountItemDiscountTextView;
	private TextView discountItemDiscountPriceTextView;
	private TextView discountItemCashierTextView;
	
	private int id;
	private int itemId;
	private String itemCode;
	private String itemName;
	private double price;
	private long startDate;
	private long endDate;
	private int discount;
	private double discountPrice;
	private String cashier;
	
	private View mainView;
	
	/**
	 * The single listener receives clicks anywhere on the row; the clicked view is the root that
	 * GetView returns, so a caller can match it against each item's view.
	 */
	public DiscountItem(MainActivity targetActivity,OnClickListener _onClickListener)
	{
		mainActivity = targetActivity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.discountitem,null);
		
		discountItemNameTextView = (TextView)mainView.findViewById(R.id.discountItem_ItemName);
		discountItemCodeTextView = (TextView)mainView.findViewById(R.id.discountItem_ItemCode);
		discountPriceTextView = (TextView)mainView.findViewById(R.id.discountItem_Price);
		discountItemStartDateTextView = (TextView)mainView.findViewById(R.id.discountItem_StartDate);
		discountItemEndDateTextView = (TextView)mainView.findViewById(R.id.discountItem_EndDate);
		discountItemDiscountTextView = (TextView)mainView.findViewById(R.id.discountItem_Discount);
		discountItemDiscountPriceTextView = (TextView)mainView.findViewById(R.id.discountItem_DiscountPrice);
		discountItemCashierTextView = (TextView)mainView.findViewById(R.id.discountItem_Cashier);
		
		discountItemNameTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountItemCodeTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountPriceTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountItemStartDateTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountItemEndDateTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountItemDiscountTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountItemDiscountPriceTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountItemCashierTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		
		// Each label's size from the layout is fed back in, so sizing starts from the layout value
		// rather than a fixed one.
		Utilities.UpdateFontSize(discountItemNameTextView, discountItemNameTextView.getTextSize());
		Utilities.UpdateFontSize(discountItemCodeTextView, discountItemCodeTextView.getTextSize());
		Utilities.UpdateFontSize(discountPriceTextView , discountPriceTextView.getTextSize());
		Utilities.UpdateFontSize(discountItemStartDateTextView, discountItemStartDateTextView.getTextSize());
		Utilities.UpdateFontSize(discountItemEndDateTextView, discountItemEndDateTextView.getTextSize());
		Utilities.UpdateFontSize(discountItemDiscountTextView, discountItemDiscountTextView.getTextSize());
		Utilities.UpdateFontSize(discountItemDiscountPriceTextView, discountItemDiscountPriceTextView.getTextSize());
		Utilities.UpdateFontSize(discountItemCashierTextView, discountItemCashierTextView.getTextSize());
		
		mainView.setOnClickListener(_onClickListener);
	}
	
	/**
	 * Dates are milliseconds since the epoch, as java.util.Date takes them. Discount is a whole
	 * percentage shown with a percent sign, e.g. 15 shows "15%". Both prices are stored as passed
	 * and shown with a dollar sign through RoundTwoDecimalsInText.
	 */
	public void SetData(int id,int itemId,String itemCode,String itemName,double price,long startDate,long endDate,int discount,double discountPrice,String cashierName)
	{	
		this.id = id;
		this.itemId = itemId;
		this.itemCode = itemCode;
		this.itemName = itemName;
		this.price = price;
		this.startDate = startDate;
		this.endDate = endDate;
		this.discount = discount;
		this.discountPrice = discountPrice;
		this.cashier = cashierName;
		
		discountItemNameTextView.setText(itemName);
		discountItemCodeTextView.setText(itemCode);
		discountPriceTextView.setText("$"+Utilities.RoundTwoDecimalsInText(price));
		discountItemStartDateTextView.setText(Utilities.FormatDate(new Date(startDate),"dd MMM yyyy"));
		discountItemEndDateTextView.setText(Utilities.FormatDate(new Date(endDate),"dd MMM yyyy"));
		discountItemDiscountTextView.setText(discount+"%");
		discountItemDiscountPriceTextView.setText("$"+Utilities.RoundTwoDecimalsInText(discountPrice));
		discountItemCashierTextView.setText(cashierName);
	}
	
	/**
	 * One color is applied to all eight labels; none keeps its own color.
	 */
	public void SetFontColor(int color)
	{
		discountItemNameTextView.setTextColor(color);
		discountItemCodeTextView.setTextColor(color);
		discountPriceTextView.setTextColor(color);
		discountItemStartDateTextView.setTextColor(color);
		discountItemEndDateTextView.setTextColor(color);
		discountItemDiscountTextView.setTextColor(color);
		discountItemDiscountPriceTextView.setTextColor(color);
		discountItemCashierTextView.setTextColor(color);
	}
	
	/**
	 * Before SetData the getters return Java defaults: 0 for the numbers and null for the strings.
	 */
	public int GetId()
	{
		return id;
	}
	
	public int GetItemId()
	{
		return itemId;
	}
	
	public String GetItemCode()
	{
		return itemCode;
	}
	
	public String GetItemName()
	{
		return itemName;
	}
	
	/**
	 * Rounding happens on each read, so the stored price stays exactly as passed to SetData.
	 */
	public double GetPrice()
	{
		return Utilities.RoundTwoDecimals(price);
	}
	
	public long GetStartDate()
	{
		return startDate;
	}
	
	/**
	 * Formats on every call with the same pattern as the start-date label, so the two texts match.
	 */
	public String GetStartDateText()
	{
		return Utilities.FormatDate(new Date(startDate), "dd MMM yyyy");
	}
	
	public long GetEndDate()
	{
		return endDate;
	}
	
	public String GetEndDateText()
	{
		return Utilities.FormatDate(new Date(endDate), "dd MMM yyyy");
	}
	
	public int GetDiscount()
	{
		return discount;
	}
	
	public double GetDiscountPrice()
	{
		return Utilities.RoundTwoDecimals(discountPrice);
	}
	
	public String GetCashier()
	{
		return cashier;
	}
	
	/**
	 * Only the view references are cleared. The data getters keep working, but after this GetView
	 * returns null, and SetData or SetFontColor throw NullPointerException.
	 */
	public void Destroy()
	{
		discountItemNameTextView = null;
		discountItemCodeTextView = null;
		discountPriceTextView = null;
		discountItemStartDateTextView = null;
		discountItemEndDateTextView = null;
		discountItemDiscountTextView = null;
		discountItemDiscountPriceTextView = null;
		discountItemCashierTextView = null;
		mainView = null;
	}
	
	public View GetView()
	{
		return mainView;
	}
}
