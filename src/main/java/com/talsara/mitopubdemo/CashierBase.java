/*
 * Drives a point-of-sale cashier screen: it inflates the layout, hosts caller-supplied top, left
 * and right panels, and routes its six buttons through one shared click listener that edits the
 * cart, holds it, opens the drawer or starts payment. When a payment type is picked, Checkout
 * posts the cart to the server as a new invoice. On success it stores the returned invoice id and
 * date, builds the receipt text from them and prints two receipts. The fields invoiceId,
 * invoiceDate, receiptText and receiptText2 carry state between InsertNewInvoice,
 * GenerateReceiptText, PrintReceiptLabel and PrintReceipt, so those methods must run in that
 * order.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierBase implements PaymentTypeCallBack {
	private MainActivity mainActivity;
	private View mainView;

	private LinearLayout cashierBaseTopView;
	private LinearLayout cashierBaseLeftView;
	private LinearLayout cashierBaseRightView;

	private LinearLayout cashierBaseHoldButton;
	private LinearLayout cashierBaseDrawButton;
	private LinearLayout cashierBasePrintButton;

	private LinearLayout cashierBaseAddItemButton;
	private LinearLayout cashierBaseRemoveItemButton;
	private LinearLayout cashierBaseRemoveAllButton;

	private TextView cashierBaseTotalItemText;
	private TextView cashierBaseTotalPriceText;
	private TextView cashierBaseTotalItemTextView;
	private TextView cashierBaseTotalPriceTextView;

	ViewGroup.LayoutParams matchParentParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Created once in the constructor and reused for every payment prompt; PromptPaymentType
	 * registers this object as its callback each time.
	 */
	private PaymentType paymentType;
	private boolean stop;
	private Thread thread;
	/**
	 * Set only by a successful InsertNewInvoice and read by GenerateReceiptText; Checkout resets
	 * both to empty and 0 before each attempt.
	 */
	private String invoiceId;
	private long invoiceDate;
	/**
	 * The main receipt body, plus a trailing part that holds either the banner from
	 * PrintReceiptLabel or nothing; PrintReceipt prints them joined.
	 */
	private String receiptText;
	private String receiptText2;

	public CashierBase(MainActivity owner) {
		mainActivity = owner;
		// Inflated with no parent, so the root is detached and the owner must attach what GetView
		// returns.
		mainView = mainActivity.getLayoutInflater().inflate(
				R.layout.cashierbase, null);

		cashierBaseTopView = (LinearLayout) mainView
				.findViewById(R.id.cashierBase_TopView);
		cashierBaseLeftView = (LinearLayout) mainView
				.findViewById(R.id.cashierBase_LeftView);
		cashierBaseRightView = (LinearLayout) mainView
				.findViewById(R.id.cashierBase_RightView);

		cashierBaseHoldButton = (LinearLayout) mainView
				.findViewById(R.id.cashierBase_HoldButton);
		cashierBaseDrawButton = (LinearLayout) mainView
				.findViewById(R.id.cashierBase_DrawButton);
		cashierBasePrintButton = (LinearLayout) mainView
				.findViewById(R.id.cashierBase_PrintButton);

		cashierBaseAddItemButton = (LinearLayout) mainView
				.findViewById(R.id.cashierBase_AddItemButton);
		cashierBaseRemoveItemButton = (LinearLayout) mainView
				.findViewById(R.id.cashierBase_RemoveItemButton);
		cashierBaseRemoveAllButton = (LinearLayout) mainView
				.findViewById(R.id.cashierBase_RemoveAllButton);

		cashierBaseTotalItemText = (TextView) mainView
				.findViewById(R.id.cashierBase_TotalItemText);
		cashierBaseTotalPriceText = (TextView) mainView
				.findViewById(R.id.cashierBase_TotalPriceText);

		cashierBaseTotalItemTextView = (TextView) mainView
				.findViewById(R.id.cashierBase_TotalItem);
		cashierBaseTotalPriceTextView = (TextView) mainView
				.findViewById(R.id.cashierBase_TotalPrice);

		cashierBaseTotalItemText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		cashierBaseTotalPriceText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		cashierBaseTotalItemTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		cashierBaseTotalPriceTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);

		Utilities.UpdateFontSize(cashierBaseTotalItemText,
				cashierBaseTotalItemText.getTextSize());
		Utilities.UpdateFontSize(cashierBaseTotalPriceText,
				cashierBaseTotalPriceText.getTextSize());
		Utilities.UpdateFontSize(cashierBaseTotalItemTextView,
				cashierBaseTotalItemTextView.getTextSize());
		Utilities.UpdateFontSize(cashierBaseTotalPriceTextView,
				cashierBaseTotalPriceTextView.getTextSize());

		// All six buttons share one listener, which tells them apart by comparing the clicked view
		// to each field.
		cashierBaseHoldButton.setOnClickListener(onClickListener);
		cashierBaseDrawButton.setOnClickListener(onClickListener);
		cashierBasePrintButton.setOnClickListener(onClickListener);

		cashierBaseAddItemButton.setOnClickListener(onClickListener);
		cashierBaseRemoveItemButton.setOnClickListener(onClickListener);
		cashierBaseRemoveAllButton.setOnClickListener(onClickListener);

		paymentType = new PaymentType(mainActivity);
	}

	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Stays empty unless a branch fails, so the alert at the end appears only for errors.
			String errorMessage = "";
			if (view == cashierBaseHoldButton) {
				ArrayList<CartItem> cartItems = mainActivity.cart
						.GetCartItemList();
				if (cartItems.size() > 0) {
					// The entry under the cart's current hold id is removed before the items are
					// inserted, so re-holding a cart replaces its old entry.
					mainActivity.home.RemoveHoldItem(mainActivity.cart
							.GetHoldId());
					mainActivity.home.InsertHoldItem(cartItems);
					mainActivity.cart.Clear();
					Utilities.PromptAlert(mainActivity, "Alert",
							"Cart Items moved to the Hold List", "OK");
				}
			} else if (view == cashierBaseDrawButton) {
				// The permission flag is checked first; if it is set but no drawer is connected,
				// nothing happens and no error is shown.
				if (mainActivity.openCashDrawer) {
					if (mainActivity.cashDrawer != null) {
						mainActivity.cashDrawer.OpenCashBox();
					}
				} else {
					errorMessage = "You are not authorized to do this action";
				}
			} else if (view == cashierBasePrintButton) {
				PromptPaymentType();
			} else if (view == cashierBaseAddItemButton) {
				StockItem stockItem = mainActivity.itemList.GetSelectedItem();
				// The selected stock-list item is preferred and the selected cart line is the
				// fallback; an id of 0 means neither is selected.
				int itemId = 0;
				if (stockItem != null) {
					itemId = stockItem.GetItemId();
				} else {
					ItemData itemData = mainActivity.cart.GetSelectedItem();
					if (itemData != null)
						itemId = itemData.itemId;
				}
				if (itemId > 0) {
					// Availability is refreshed before it is checked, so the comparison uses the
					// latest stock count.
					mainActivity.itemManager.UpdateItemAvailability(itemId);
					if (GetItemAvailability(itemId) > 0) {
						ItemData itemData = mainActivity.itemManager
								.GetItemData(itemId);
						if (itemData != null) {
							// Adds one unit per click, then refreshes the totals.
							mainActivity.cart.InsertItem(itemData, 1);
							UpdateTotal();
						}
					} else {
						errorMessage = "Insufficient Stock";
					}
				} else {
					errorMessage = "Please select an item from the list";
				}
			} else if (view == cashierBaseRemoveItemButton) {
				ItemData itemData = mainActivity.cart.GetSelectedItem();
				if (itemData != null) {
					RemoveItemConfirmation(itemData.itemName);
				}
			} else if (view == cashierBaseRemoveAllButton) {
				ItemData itemData = mainActivity.cart.GetSelectedItem();
				if (itemData != null) {
					RemoveItemsConfirmation(itemData.itemName);
				}
			}
			if (!errorMessage.equals("")) {
				Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
			}
		}
	};

	public void SetTopView(View topView) {
		cashierBaseTopView.removeAllViews();
		topView.setLayoutParams(matchParentParams);
		cashierBaseTopView.addView(topView);
	}

	public void SetLeftView(View leftView) {
		cashierBaseLeftView.removeAllViews();
		leftView.setLayoutParams(matchParentParams);
		cashierBaseLeftView.addView(leftView);
		cashierBaseLeftView.setOrientation(LinearLayout.HORIZONTAL);
	}

	public void SetRightView(View rightView) {
		cashierBaseRightView.removeAllViews();
		rightView.setLayoutParams(matchParentParams);
		cashierBaseRightView.addView(rightView);
	}

	public void PromptPaymentType() {
		// The callback is set again before each Show so that paymentTypeClicked reaches this
		// instance.
		paymentType.SetCallBack(this);
		paymentType.Show(true);
	}

	protected View.OnClickListener removeItemsDialogListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Empties the whole cart, not only the selected line, and then redraws the totals.
			mainActivity.cart.RemoveItemAll();
			UpdateTotal();
		}
	};

	public void RemoveItemConfirmation(String itemName) {
		Utilities.PromptDialog(mainActivity, "Confirmation",
				"Remove 1 quantity?", "Yes", "No", removeItemDialogListener,
				null);
	}

	public void RemoveItemsConfirmation(String itemName) {
		Utilities.PromptDialog(mainActivity, "Confirmation", "Remove All?",
				"Yes", "No", removeItemsDialogListener, null);
	}

	public View.OnClickListener removeItemDialogListener = new View.OnClickListener() {
		public void onClick(View v) {
			ItemData itemData = mainActivity.cart.GetSelectedItem();
			mainActivity.cart.RemoveItem(1);
			// The availability refreshes for the item that was reduced, even when its last unit
			// left the cart, and the totals always refresh.
			if (itemData != null) {
				mainActivity.itemManager.UpdateItemAvailability(itemData.itemId);
			}
			UpdateTotal();
		}
	};

	/**
	 * Returns the stock count minus the quantity already in the cart. For example, stock 5 with 5
	 * in the cart gives 0, and the add button then reports Insufficient Stock. An id of 0 or less
	 * returns 0 without a lookup.
	 */
	public int GetItemAvailability(int itemId) {
		int availability = 0;
		if (itemId > 0) {
			availability = mainActivity.itemManager.GetItemData(itemId).availability
					- mainActivity.cart.GetItemQuantity(itemId);
		}
		return availability;
	}

	/**
	 * Returns true only when the server replies with result 0. A null cart returns false without
	 * an alert. An empty reply or a JSON parse error shows the generic failure message. Any other
	 * result shows the server's errorMessage and refreshes all stock availability.
	 */
	public boolean InsertNewInvoice(Date date, int paymentType) {
		String result = "";
		String errorMessage = "";
		JSONObject resultObj;
		Map<Integer, CartItem> cartItems = mainActivity.cart.GetCartItems();
		if (cartItems != null) {
			mainActivity.networkConnection.SetMethodName("insertNewInvoice");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName",
					mainActivity.userName);
			mainActivity.networkConnection.AddParams("password",
					mainActivity.password);
			// The reference id is the checkout time in epoch milliseconds, taken from the date
			// that Checkout passes in.
			mainActivity.networkConnection.AddParams("referenceId", ""
					+ date.getTime());
			JSONObject cartItemListObject = JSONExporter
					.GetCartItemList(cartItems);
			mainActivity.networkConnection.AddParams("invoiceItem",
					cartItemListObject.toString());
			mainActivity.networkConnection.AddParams("paymentType", ""
					+ paymentType);
			result = mainActivity.networkConnection.PostResult();
			try {
				if (result != null && !result.equals("")) {
					resultObj = new JSONObject(result);
					Utilities.Debug("result:" + result);
					if (resultObj.getInt("result") == 0) {
						invoiceId = resultObj.getString("invoiceId");
						// createDate is read as a long and later turned into a Date in
						// GenerateReceiptText, so it is treated as epoch milliseconds.
						invoiceDate = resultObj.getLong("createDate");
						return true;
					} else {
						errorMessage = resultObj.getString("errorMessage");
						mainActivity.itemManager.UpdateAllItemsAvailability();
					}
				} else {
					errorMessage = "Failed to Insert New Invoice";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorMessage = "Failed to Insert New Invoice";
			}
		}
		if (!errorMessage.equals("")) {
			Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
		}
		return false;
	}

	/**
	 * The payment code comes from paymentTypeClicked: 1 for cash, 2 for NETS, 3 for credit card.
	 * The loading indicator stays up for the whole sequence, and an empty cart skips straight to
	 * hiding it.
	 */
	public void Checkout(int paymentType) {
		Utilities.PromptLoading(mainActivity, true);
		// Fills receiptText2 with the banner, but a successful invoice runs GenerateReceiptText,
		// which clears it. The first printed copy therefore has no banner, and only the copy after
		// the sleep gets it again.
		PrintReceiptLabel("DUPLICATE COPY");
		if (mainActivity.cart.GetItemTotal() > 0) {
			Date date = Calendar.getInstance().getTime();

			invoiceId = "";
			invoiceDate = 0;

			if (InsertNewInvoice(date, paymentType)) {
				GenerateReceiptText();
				if (mainActivity.cashDrawer != null) {
					mainActivity.cashDrawer.OpenCashBox();
				}
				if (mainActivity.printer != null) {
					// The first copy is half-cut. After a 500 ms pause the banner is rebuilt and a
					// second copy is printed and fully cut.
					PrintReceipt();
					mainActivity.printer.HalfCutPaper();
					try {
						Thread.sleep(500);
					} catch (Exception e) {
					}
					PrintReceiptLabel("DUPLICATE COPY");
					PrintReceipt();
					mainActivity.printer.FullCutPaper();
				}

				// The hold entry, the cart and the stock counts are cleared or refreshed only
				// after a successful invoice; a failure leaves the cart intact and rechecks
				// availability instead.
				mainActivity.home.RemoveHoldItem(mainActivity.cart.GetHoldId());
				mainActivity.cart.Clear();
				mainActivity.itemManager.UpdateAllItemsAvailability();
			} else {
				mainActivity.cart.ItemAvailabilityCheck();
			}
		}
		Utilities.PromptLoading(mainActivity, false);
	}

	public void UpdateTotal() {
		// Availability is checked before the totals are read, so the displayed count and price
		// reflect that check.
		mainActivity.cart.ItemAvailabilityCheck();
		cashierBaseTotalItemTextView.setText(""
				+ mainActivity.cart.GetItemTotal());
		cashierBaseTotalPriceTextView.setText("$"
				+ Utilities.RoundTwoDecimalsInText(mainActivity.cart
						.GetTotalAfterDiscount()));
	}

	public void GenerateReceiptText() {
		// The date printed is the server's createDate, not the device time. The time uses a
		// 12-hour clock with an AM/PM marker and no space before the marker.
		Date date = new Date(invoiceDate);
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm:ssa");
		receiptText = "Sample Shop\n";
		receiptText += "_______________________________________________\n";
		receiptText += "Date :" + sdfDate.format(date) + " "
				+ sdfTime.format(date) + "\n";
		receiptText += "Cashier: " + mainActivity.displayName + "\n";
		receiptText += "Invoice No: " + invoiceId + "\n";
		receiptText += "_______________________________________________\n";
		receiptText += mainActivity.cart.GetPrintText();
		receiptText += "_______________________________________________\n";
		// right-align the total price on the receipt line
		String temp = "\t";
		// The total is read back from the on-screen text view, so UpdateTotal must already have
		// run for the current cart.
		String temp2 = cashierBaseTotalPriceTextView.getText().toString();
		// Pads with spaces until the total is 33 characters wide after the tab. For example,
		// "$12.50" has 6 characters and gets 27 spaces; a total of 33 characters or more gets no
		// padding.
		for (int i = temp2.length(); i < 33; i++) {
			temp += " ";
		}
		temp += temp2;
		receiptText += temp + "\n";
		receiptText += "_______________________________________________\n";
		receiptText += "www.shop.example\n";
		receiptText += "1 Sample Street, Level 2,\nExample Road, Example District,\n";
		Utilities.Debug("receiptText:" + receiptText);
		// Cleared so that a banner from an earlier PrintReceiptLabel call is not printed with this
		// receipt.
		receiptText2 = "";
	}

	// builds a three-row '#' banner with the label centred in the middle row
	public void PrintReceiptLabel(String labelText) {
		int maxChar = 20;
		receiptText2 = "\n\n";
		String temp;
		// For "DUPLICATE COPY" (14 characters), mid is (20 - 14) / 2 = 3. The middle row becomes
		// '#', two spaces, the label and a space; j then jumps to 17, the loop moves it to 18 for
		// a space, and j = 19 adds the closing '#', giving 20 characters. The outer rows are 20
		// '#' each, and every row is indented by 12 spaces.
		int mid = (maxChar - labelText.length()) / 2;
		for (int i = 0; i < 3; i++) {
			temp = "            ";
			for (int j = 0; j < maxChar; j++) {
				if (i == 1 && j > 0 && j < (maxChar - 1)) {
					if (j == mid) {
						temp += labelText + " ";
						j += labelText.length();
					} else {
						temp += " ";
					}
				} else {
					temp += "#";
				}
			}
			receiptText2 += temp + "\n";
		}
	}

	public void PrintReceipt() {
		int maxChar = 21;
		String receiptTitle = "*** RECEIPT ***";
		// For the 15-character title, add is (21 - 15) / 2 = 3, and the loop runs from 3 to 20,
		// prepending 18 spaces.
		int add = (maxChar - receiptTitle.length()) / 2;
		for (int i = add; i < maxChar; i++) {
			receiptTitle = " " + receiptTitle;
		}
		receiptTitle += "\n\n";
		// The nine newlines feed paper after the text, before the caller cuts.
		receiptText2 += "\n\n\n\n\n\n\n\n\n";
		mainActivity.printer.PrintText(receiptTitle);
		mainActivity.printer.PrintImage(mainActivity.companyLogo);
		mainActivity.printer.PrintText(receiptText + receiptText2);
	}

	/**
	 * Resets only the receipt body and the displayed totals; the cart and receiptText2 are left as
	 * they are.
	 */
	public void Clear() {
		receiptText = "";
		cashierBaseTotalItemTextView.setText("0");
		cashierBaseTotalPriceTextView.setText("$0.00");
	}

	public View GetView() {
		return mainView;
	}

	@Override
	public void paymentTypeClicked(PaymentType.PAYMENTTYPE paymentType, boolean splitAmount) {
		// Maps the chosen type to the numeric payment code sent to the server; any other type does
		// nothing.
		switch (paymentType) {
		case CASH:
			Checkout(1);
			break;
		case NETS:
			Checkout(2);
			break;
		case CREDIT_CARD:
			Checkout(3);
			break;
		default:
			break;
		}
	}
}
