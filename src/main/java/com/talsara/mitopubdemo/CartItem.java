/*
 * Wraps one product line of the cart: it inflates a cartitem row, styles its text views, and keeps
 * the item data plus a running quantity that the row shows. SetData fills name, price and an
 * optional yellow discount label, while quantity changes rewrite the quantity text. The totals
 * multiply the item's price and per-unit discount by the quantity and round each result. PrintText
 * builds a fixed-width text block from the same figures, and Destroy drops the view references,
 * after which GetView returns null.
 */
package com.talsara.mitopubdemo;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CartItem {

	private MainActivity mainActivity;
	private View mainView;
	private ItemData item;
	private TextView cartItemNameTextView;
	private TextView cartItemPriceTextView;
	private TextView cartItemQuantityTextView;
	private LinearLayout cartItemDiscountView;
	/**
	 * Starts at 0 and never goes below 0 through RemoveQuantity; the quantity text stays as
	 * inflated until the first Add or Remove call.
	 */
	private int quantity;

	public CartItem(MainActivity mainActivity, ItemData item, View.OnClickListener onClickListener) {
		this.mainActivity = mainActivity;

		quantity = 0;

		mainView = mainActivity.getLayoutInflater().inflate(R.layout.cartitem, null);

		cartItemNameTextView = (TextView) mainView.findViewById(R.id.cartItem_ItemName);
		cartItemPriceTextView = (TextView) mainView.findViewById(R.id.cartItem_Price);
		cartItemDiscountView = (LinearLayout) mainView.findViewById(R.id.cartItem_Discount);
		cartItemQuantityTextView = (TextView) mainView.findViewById(R.id.cartItem_Quantity);

		cartItemNameTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		cartItemPriceTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		cartItemQuantityTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);

		Utilities.UpdateFontSize(cartItemNameTextView, cartItemNameTextView.getTextSize());
		Utilities.UpdateFontSize(cartItemPriceTextView, cartItemPriceTextView.getTextSize());
		Utilities.UpdateFontSize(cartItemQuantityTextView, cartItemQuantityTextView.getTextSize());

		mainView.setOnClickListener(onClickListener);

		SetData(item);
	}

	/**
	 * Can be called again to repoint the row at other data; the discount container is cleared
	 * first so labels don't pile up.
	 */
	public void SetData(ItemData item) {
		this.item = item;

		cartItemNameTextView.setText(item.itemName);
		cartItemPriceTextView.setText("$" + Utilities.RoundTwoDecimalsInText(item.price));

		cartItemDiscountView.removeAllViews();
		if (item.discount > 0) {

			TextView cartItemDiscountTextView = new TextView(mainActivity);
			cartItemDiscountTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
			Utilities.UpdateFontSize(cartItemDiscountTextView, cartItemDiscountTextView.getTextSize());
			cartItemDiscountTextView.setTextColor(Color.YELLOW);
			cartItemDiscountTextView.setText("(-" + item.discount + "%)");
			cartItemDiscountView.addView(cartItemDiscountTextView);
		}

	}

	public void SetFontColor(int fontColor) {
		cartItemNameTextView.setTextColor(fontColor);
		cartItemPriceTextView.setTextColor(fontColor);
		cartItemQuantityTextView.setTextColor(fontColor);
	}

	/**
	 * No lower or upper bound is checked here, unlike RemoveQuantity.
	 */
	public void AddQuantity(int quantity) {
		this.quantity = this.quantity + quantity;

		cartItemQuantityTextView.setText("" + this.quantity);
	}

	public void RemoveQuantity(int quantity) {
		this.quantity = this.quantity - quantity;
		// Clamps rather than going negative: quantity 1 minus 3 gives 0.
		if (this.quantity < 0) {
			this.quantity = 0;
		}
		cartItemQuantityTextView.setText("" + this.quantity);
	}

	public int GetQuantity() {
		return quantity;
	}

	public double GetDiscountAmount() {
		return Utilities.RoundTwoDecimals(item.discountAmount);
	}

	public double GetTotalPrice() {
		return Utilities.RoundTwoDecimals(item.price * quantity);
	}

	public double GetTotalDiscountAmount() {
		return Utilities.RoundTwoDecimals(item.discountAmount * quantity);
	}

	/**
	 * Subtracts two separately rounded totals: price 3.50, discountAmount 0.35, quantity 2 gives
	 * 7.00 - 0.70 = 6.30; the difference itself is not rounded again.
	 */
	public double GetTotalAfterDiscount() {
		return GetTotalPrice() - GetTotalDiscountAmount();
	}

	public ItemData GetItem() {
		return item;
	}

	/**
	 * Lays out text in fixed columns: name padded to 24 characters then the unit price; a tab, "X"
	 * quantity and the line total padded to 33; and, with a discount, the percent and per-unit
	 * discount padded to 22, then the total discount right-aligned in 34. For "Tea" at 3.50 times
	 * 2: "Tea" plus 21 spaces, "$3.50", then "X2" plus 26 spaces, "$7.00".
	 */
	public String PrintText() {
		String printText = item.itemName;

		// Names of 24 or more characters get no padding and push the price right.
		for (int i = printText.length(); i < 24; i++) {
			printText = printText + " ";
		}
		printText = printText + "$" + String.format("%.2f", item.price);

		printText = printText + "\n";

		String temp = "X" + quantity;
		String temp2 = "$" + Utilities.RoundTwoDecimalsInText(GetTotalPrice());

		for (int i = temp.length() + temp2.length(); i < 33; i++) {
			temp = temp + " ";
		}

		printText = printText + "\t" + temp + temp2 + "\n";

		if (item.discount > 0) {
			temp = "-" + item.discount + "%";
			temp2 = "(-$" + Utilities.RoundTwoDecimalsInText(GetDiscountAmount()) + ")";

			for (int i = temp.length() + temp2.length(); i < 22; i++) {
				temp = temp + " ";
			}

			printText = printText + "\t" + temp + temp2 + "\n";

			temp = "";
			temp2 = "(-$" + Utilities.RoundTwoDecimalsInText(GetTotalDiscountAmount()) + ")";

			for (int i = temp2.length(); i < 34; i++) {
				temp = temp + " ";
			}

			printText = printText + "\t" + temp + temp2 + "\n";
		}

		return printText;
	}

	public void Destroy() {
		cartItemNameTextView = null;
		cartItemPriceTextView = null;
		cartItemQuantityTextView = null;
		cartItemDiscountView.removeAllViews();
		cartItemDiscountView = null;
		mainView = null;
	}

	public View GetView() {
		return mainView;
	}
}
