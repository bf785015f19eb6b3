package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

/**
 * One row of the stock list. It keeps the item data and the TextViews that display it.
 */
public class StockItem {

	// Intialized in constructor.
	// UI
	// Main Activity that this item on.
	private MainActivity mainActivity;
	// Main View of this item.
	private View mainView;

	// Detail of this item.
	// Name of the item.
	private TextView stockItemNameTextView;
	private String itemName;
	// Id of the item (having 10 digits).
	private TextView stockItemIdTextView;
	private int itemId;
	private String barcodeId;
	// Category of the item.
	private TextView stockItemCategoryTextView;
	private String category;
	// Price of the item.
	private TextView stockItemPriceTextView;
	private double price;
	// Availability of the item.
	private TextView stockItemAvailabilityTextView;
	private int availability;

	/*
	 * Initialize the MainActivity for this item and ItemList to keep track the
	 * display.
	 */
	public StockItem(MainActivity mainActivity, View.OnClickListener onClickListener) {
		// Intialize fields and object.
		this.mainActivity = mainActivity;

		// UI
		// Main View initialized
		mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.stockitem, null);

		// Detail of this item.
		stockItemNameTextView = (TextView) mainView.findViewById(R.id.stockItem_ItemName);
		stockItemIdTextView = (TextView) mainView.findViewById(R.id.stockItem_ItemId);
		stockItemCategoryTextView = (TextView) mainView.findViewById(R.id.stockItem_Category);
		stockItemPriceTextView = (TextView) mainView.findViewById(R.id.stockItem_Price);
		stockItemAvailabilityTextView = (TextView) mainView.findViewById(R.id.stockItem_Availability);
		stockItemNameTextView.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
		stockItemIdTextView.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
		stockItemCategoryTextView.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
		stockItemPriceTextView.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
		stockItemAvailabilityTextView.setTypeface(this.mainActivity.futuraLTMediumTypeFace);

		Utilities.UpdateFontSize(stockItemNameTextView, stockItemNameTextView.getTextSize());
		Utilities.UpdateFontSize(stockItemIdTextView, stockItemIdTextView.getTextSize());
		Utilities.UpdateFontSize(stockItemCategoryTextView, stockItemCategoryTextView.getTextSize());
		Utilities.UpdateFontSize(stockItemPriceTextView, stockItemPriceTextView.getTextSize());
		Utilities.UpdateFontSize(stockItemAvailabilityTextView, stockItemAvailabilityTextView.getTextSize());

		// Every row may share one listener, so the handler tells rows apart by the clicked view.
		mainView.setOnClickListener(onClickListener);
	}

	/*
	 * Set the data to display.
	 */
	public void SetData(String itemName, int itemId, String barcodeId, String category, double price,
			int availability) {
		this.itemName = itemName;
		this.itemId = itemId;
		this.barcodeId = barcodeId;
		this.category = category;
		this.price = price;
		this.availability = availability;

		stockItemNameTextView.setText(itemName);
		// The id is zero-padded to 10 digits; for example, 42 is shown as "0000000042".
		stockItemIdTextView.setText(String.format("%010d", itemId));
		stockItemCategoryTextView.setText(category);
		// The display is rounded to two decimals, but the price field keeps the full value.
		stockItemPriceTextView.setText("$" + Utilities.RoundTwoDecimalsInText(price));
		stockItemAvailabilityTextView.setText(availability + "");
	}

	/*
	 * Update the availability.
	 */
	public void UpdateAvailability(int availability) {
		this.availability = availability;
		// Only the availability text is refreshed; the other fields are left as they are.
		stockItemAvailabilityTextView.setText(availability + "");
	}

	/*
	 * Set Font Colour.
	 */
	public void SetFontColor(int fontColor) {
		stockItemNameTextView.setTextColor(fontColor);
		stockItemIdTextView.setTextColor(fontColor);
		stockItemCategoryTextView.setTextColor(fontColor);
		stockItemPriceTextView.setTextColor(fontColor);
		stockItemAvailabilityTextView.setTextColor(fontColor);
	}

	/*
	 * Get all data management.
	 */
	public String GetItemName() {
		return itemName;
	}

	/*
	 * Get all data management.
	 */
	public int GetItemId() {
		return itemId;
	}

	/*
	 * Get all data management.
	 */
	public String GetCategory() {
		return category;
	}

	/*
	 * Get all data management.
	 */
	public double GetPrice() {
		// Rounding happens when the price is read, so callers always get two decimals. The stored
		// value is not changed.
		return (Utilities.RoundTwoDecimals(price));
	}

	/*
	 * Get all data management.
	 */
	public int GetAvailability() {
		return availability;
	}

	/*
	 * Destroy function
	 */
	public void Destroy() {
		// After Destroy, SetData, UpdateAvailability and SetFontColor throw because the TextViews
		// are null. GetView still returns the row view.
		stockItemNameTextView = null;
		stockItemIdTextView = null;
		stockItemCategoryTextView = null;
		stockItemPriceTextView = null;
		stockItemAvailabilityTextView = null;
	}

	/*
	 * Get main view of this item.
	 */
	public View GetView() {
		return mainView;
	}

}
