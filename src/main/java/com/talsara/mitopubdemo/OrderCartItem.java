/*
 * Represents one row of an order cart. It inflates its own view, shows the item's name, price,
 * quantity, status, discount and serve action, and computes the line's totals and receipt text.
 * Data comes in through SetData and the Update*List setters. The action, remark and packing maps
 * must be installed before the spinner lookup, remark charges or packing dialog can use them.
 * Prices, discounts, remark charges and packing charges are all per unit, and the *ByQuantity
 * methods multiply them by a given quantity. User actions open dialogs that call back into this
 * object, or are reported to the ButtonPressedCallBack set by SetCallBack, mostly as ChangesUpdate
 * with the cart id.
 */
package com.talsara.mitopubdemo;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class OrderCartItem implements ButtonPressedCallBack,PackingCallBack{

	/**
	 * Passed to the callback's RequestRemoveItem and PackButtonPressed, and OnClick uses a
	 * positive value to choose the purple-grey font when the row is not the one clicked.
	 */
	private int id;
	/**
	 * Comma-separated remark ids, each looked up in remarkList. Tokens that do not parse become id
	 * 0.
	 */
	private String remarkText = "";
	/**
	 * Free text appended after the looked-up remark messages, with no separator.
	 */
	private String remarkOthers = "";
	/**
	 * Per-unit charge from the remark dialog. It is added to the remark charges before they are
	 * multiplied by quantity.
	 */
	private double extraCharges = 0;

	/**
	 * True while a remark or packing dialog opened by this row is waiting for its callback.
	 */
	private boolean promptDialog = false;

	/**
	 * Last spinner position this row knows of. The selection listener compares against it so that
	 * repeating the same position does not report a change.
	 */
	private int currentAction = -1;
	private boolean remarkEnabled = true;

	private ItemData itemData;
	private String cartId;
	private String action;
	private int quantity;
	/**
	 * SetDiscount and SetDiscountAmount each zero the other field, so at most one of discount and
	 * discountAmount is nonzero.
	 */
	private int discount = 0;
	private double discountAmount = 0.0;
	private int discountType = 0; //0-Percentage(%), 1-Amount($)
	private int packing;
	private int status;
	private String statusText;
	/**
	 * Per-unit packing charge, multiplied by quantity in GetPackingChargeByQuantity.
	 */
	private double packingCharge;
	private String packingName;
	private boolean takeAway;
	/**
	 * Quantity as it stood right after SetData. Later AddQuantity and RemoveQuantity calls do not
	 * change it.
	 */
	private int originalQuantity = 0;
	private MainActivity mainActivity;
	private View mainView;
	private ButtonPressedCallBack buttonPressedCallBack;
	/**
	 * Time of the previous row click, compared against to detect a double click.
	 */
	private long lastClickTimer = 0;

	private int orderPersonId = 0;
	private String orderPersonName = "";
	private int categoryId = 0;
	/**
	 * Per-unit price used by every total and by the receipt, separate from itemData.price, which
	 * only SetItemData displays.
	 */
	private double price = 0;
	private int bundleId = 0;
	private View.OnClickListener itemClickListener;

	private TextView orderCartItemNameTextView;
	private Spinner orderCartItemActionSpinner;
	private TextView orderCartItemQuantityTextView;
	private TextView orderCartItemStatusTextView;
	private TextView orderCartItemPriceTextView;
	private LinearLayout orderCartItemDiscountView;
	private TextView orderCartItemEditedPriceTextView;
	private ImageView orderCartItemPackButton;
	private LinearLayout orderCartItemRemarkButton;
	private ImageView orderCartItemRemarkImage;

	private SingleTextCustomList orderCartItemCustomList;
	/**
	 * Packing options forwarded to the Packing dialog. The dialog opens only when this map is
	 * non-empty.
	 */
	private Map<String,Integer> packingList;
	/**
	 * Action name to integer; the spinner lists the names ordered by these values.
	 */
	private Map<String,Integer> actionStatusList;
	private Map<Integer,Remark> remarkList;

	/**
	 * The height argument sizes the pack button as a height-by-height square. The listener passed
	 * in is forwarded every row click before the double-click check.
	 */
	public OrderCartItem(MainActivity activity,View.OnClickListener listener, int height) {
		itemClickListener = listener;
		mainActivity = activity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.ordercartitem, null);

		orderCartItemNameTextView = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.orderCartItem_ItemName), mainActivity.futuraLTMediumTypeFace);
		orderCartItemEditedPriceTextView = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.orderCartItem_EditedPrice), mainActivity.futuraLTMediumTypeFace);
		orderCartItemPriceTextView = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.orderCartItem_Price), mainActivity.futuraLTMediumTypeFace);
		orderCartItemDiscountView = (LinearLayout)mainView.findViewById(R.id.orderCartItem_Discount);
		orderCartItemQuantityTextView = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.orderCartItem_Quantity), mainActivity.futuraLTMediumTypeFace);
		orderCartItemStatusTextView = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.orderCartItem_Status), mainActivity.futuraLTMediumTypeFace);
		orderCartItemActionSpinner = (Spinner)mainView.findViewById(R.id.orderCartItem_Action);
		orderCartItemPackButton = (ImageView) mainView.findViewById(R.id.orderCartItem_PackButton);
		orderCartItemRemarkButton = (LinearLayout) mainView.findViewById(R.id.orderCartItem_RemarkButton);
		orderCartItemRemarkImage = (ImageView) mainView.findViewById(R.id.orderCartItem_RemarkImage);

		// The pack and remark buttons share one listener, which branches on the view that was
		// clicked.
		orderCartItemPackButton.setOnClickListener(onClickListener);
		orderCartItemRemarkButton.setOnClickListener(onClickListener);
		mainView.setOnClickListener(onItemClickListener);
		orderCartItemActionSpinner.setOnItemSelectedListener(onItemSelectedListener);

		LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(height, height);
		orderCartItemPackButton.setLayoutParams(imageParam);
	}
	
	public void SetCallBack(ButtonPressedCallBack callBack) {
		buttonPressedCallBack = callBack;

	}
	/**
	 * Shows the catalogue price and hides the edited-price field. A percentage label is added only
	 * when the item's own discount is positive, and existing labels are not cleared first.
	 */
	public void SetItemData(ItemData itemData) {
		this.itemData = itemData;
		if(itemData != null) {
			orderCartItemNameTextView.setText(itemData.itemName);
			orderCartItemPriceTextView.setText("$" + Utilities.RoundTwoDecimalsInText(itemData.price));
			orderCartItemEditedPriceTextView.setLayoutParams(Utilities.NOHEIGHTPARAMS);
			if(itemData.discount > 0) {
				TextView cartItemDiscountTextView = new TextView(mainActivity);
				cartItemDiscountTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
				Utilities.UpdateFontSize(cartItemDiscountTextView,cartItemDiscountTextView.getTextSize());
				cartItemDiscountTextView.setTextColor(ColorManager.DARK_BLUE);
				cartItemDiscountTextView.setText("(-" + itemData.discount + "%)");
				orderCartItemDiscountView.addView(cartItemDiscountTextView);
			}
		}
	}

	/**
	 * Switches to a percentage discount. A negative value is ignored entirely. Zero clears the
	 * label and leaves type 0 with no discount.
	 */
	public void SetDiscount(int discount) {
		if(discount >= 0) {
			discountType = 0;
			this.discount = discount;
			discountAmount = 0.0;
			orderCartItemDiscountView.removeAllViews();

			if (discount > 0) {
				TextView cartItemDiscountTextView = new TextView(mainActivity);
				cartItemDiscountTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
				Utilities.UpdateFontSize(cartItemDiscountTextView, cartItemDiscountTextView.getTextSize());
				cartItemDiscountTextView.setTextColor(ColorManager.DARK_BLUE);
				cartItemDiscountTextView.setText("(-" + discount + "%)");
				orderCartItemDiscountView.addView(cartItemDiscountTextView);
			}
		}
	}

	/**
	 * Switches to a fixed per-unit discount. A negative value is ignored. Zero clears the label
	 * and falls back to type 0, so GetDiscountType never reports an amount discount of zero.
	 */
	public void SetDiscountAmount(double discountAmount) {
		if(discountAmount >= 0.0) {
			this.discountType = 1;
			this.discountAmount = discountAmount;
			this.discount = 0;
			orderCartItemDiscountView.removeAllViews();

			if (discountAmount > 0.0) {
				TextView cartItemDiscountTextView = new TextView(mainActivity);
				cartItemDiscountTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
				Utilities.UpdateFontSize(cartItemDiscountTextView, cartItemDiscountTextView.getTextSize());
				cartItemDiscountTextView.setTextColor(ColorManager.DARK_BLUE);
				cartItemDiscountTextView.setText("(-$" + Utilities.RoundTwoDecimalsInText(discountAmount) + ")");
				orderCartItemDiscountView.addView(cartItemDiscountTextView);
			} else
				this.discountType = 0;
		}
	}

	public void SetPacking(int packing) {
		this.packing = packing;
	}

	public double GetExtraCharges() {
		return 0.0;
	}

	/**
	 * Fills every field and refreshes the view. The label and price shown depend on bundleId,
	 * newPrice and the discount state.
	 */
	public void SetData(int id, ItemData itemData, String cartId, int quantity, int status,String statusText, String action,boolean takeAway,
						String remarkText,String remarkOthers,double packingCharge,String packingName,double newPrice,double extraCharges,
						int orderPersonId,String orderPersonName,int categoryId,double price,int bundleId) {

		this.id = id;
		this.itemData = itemData;
		this.cartId = cartId;
		// Adds to the quantity already held rather than replacing it, and originalQuantity then
		// snapshots that sum.
		this.quantity += quantity;
		this.originalQuantity = this.quantity;
		this.status = status;
		this.statusText = statusText;
		this.action = action;
		this.takeAway = takeAway;
		this.remarkText = remarkText;
		this.remarkOthers = remarkOthers;
		this.packingCharge = packingCharge;
		this.packingName = packingName;
		this.extraCharges = extraCharges;
		this.orderPersonId = orderPersonId;
		this.orderPersonName = orderPersonName;
		this.categoryId = categoryId;
		this.price = price;
		this.bundleId = bundleId;

		if (itemData != null) {
			// Bundle members get a leading dash, and a non-empty orderPersonName is appended in
			// parentheses. orderPersonName must not be null.
			orderCartItemNameTextView.setText((bundleId > 0 ? " - " : "") + itemData.itemName + (orderPersonName.equals("")?"":(" (" + orderPersonName +")")));
			// Bundle members show an empty price.
			orderCartItemPriceTextView.setText(bundleId > 0 ? "" : "$" + Utilities.RoundTwoDecimalsInText(price));
			// A positive newPrice reveals the edited price and strikes through the regular price.
			// Zero or below hides the edited field, but a strike-through set by an earlier call
			// stays.
			if(newPrice > 0) {
				orderCartItemEditedPriceTextView.setLayoutParams(Utilities.WRAPPARENTPARAMS);
				orderCartItemEditedPriceTextView.setText("$" + Utilities.RoundTwoDecimalsInText(newPrice));
				orderCartItemPriceTextView.setPaintFlags(orderCartItemPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else
				orderCartItemEditedPriceTextView.setLayoutParams(Utilities.NOHEIGHTPARAMS);

			if(itemData.discount > 0) {
				TextView cartItemDiscountTextView = new TextView(mainActivity);
				cartItemDiscountTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
				Utilities.UpdateFontSize(cartItemDiscountTextView,cartItemDiscountTextView.getTextSize());
				cartItemDiscountTextView.setTextColor(ColorManager.DARK_BLUE);
				cartItemDiscountTextView.setText("(-" + itemData.discount + "%)");
				orderCartItemDiscountView.removeAllViews();
				orderCartItemDiscountView.addView(cartItemDiscountTextView);
			}

			// Redraws the label for the stored manual discount. Both setters clear the discount
			// view first.
			if(discountType == 0)
				SetDiscount(discount);
			else
				SetDiscountAmount(discountAmount);
		}

		orderCartItemQuantityTextView.setText(""+this.quantity);
		orderCartItemStatusTextView.setText(statusText);

		// currentAction is set before setSelection so that the listener sees no change and does
		// not report one. If no action list has been installed, orderCartItemCustomList is null,
		// the exception is ignored and the spinner is left alone.
		try {
			currentAction = orderCartItemCustomList.getPosition(action);
			orderCartItemActionSpinner.setSelection(currentAction);
			Utilities.Debug("action " + action + ":" + currentAction);
		} catch (Exception ex) {}

		EnablePackButton(takeAway);
		// The off image is used whenever both remark strings are empty, whichever way
		// remarkEnabled is set.
		orderCartItemRemarkImage.setImageResource((!remarkEnabled && remarkText.equals("") && remarkOthers.equals("")) ||
				(remarkEnabled && remarkText.equals("") && remarkOthers.equals(""))?
				R.drawable.remark_button_off:R.drawable.remark_button);
	}

	/**
	 * Turning take-away off also clears the chosen packing id to 0. Turning it on keeps the
	 * previous id until the packing dialog returns one.
	 */
	public void EnablePackButton(boolean enabled) {
		takeAway = enabled;
		if(!takeAway)
			packing = 0;

		orderCartItemPackButton.setImageResource((enabled?R.drawable.pack_button:R.drawable.pack_button2));
	}

	/**
	 * Disabling locks the spinner, the remark dialog and the pack button together, and darkens the
	 * row background.
	 */
	public void EnableOrderSetting(boolean enabled) {
		EnableServeSelection(enabled);
		EnableRemarkButton(enabled);
		EnablePackSelection(enabled);
		mainView.setBackgroundColor((enabled?Color.TRANSPARENT: Color.rgb(60, 53, 50)));
	}

	/**
	 * With null the pack button stops responding to clicks, but its image stays as it is.
	 */
	public void EnablePackSelection(boolean enabled) {
		orderCartItemPackButton.setOnClickListener((enabled?onClickListener:null));
	}

	public void EnableServeSelection(boolean enabled) {
		orderCartItemActionSpinner.setEnabled(enabled);
	}

	/**
	 * Only stores the flag, which is handed to the remark dialog on its next open.
	 */
	public void EnableRemarkButton(boolean enabled) {
		remarkEnabled = enabled;
	}

	public void SetFontColor(int color) {
		orderCartItemNameTextView.setTextColor(color);
		orderCartItemEditedPriceTextView.setTextColor(color);
		orderCartItemPriceTextView.setTextColor(color);
		orderCartItemQuantityTextView.setTextColor(color);
		orderCartItemStatusTextView.setTextColor(color);
	}

	/**
	 * Called for each row with the clicked view. The matching row is highlighted, and every other
	 * row is reset to a transparent background with a font colour chosen by whether its id is
	 * positive.
	 */
	public void OnClick(View v) {
		int color = ColorManager.DARK_BLUE;
		if(mainView == v) {
			SetFontColor(color);
			mainView.setBackgroundColor(ColorManager.LIGHT_GRAY);
		}
		else {
			SetFontColor((id>0?ColorManager.PURPLE_GREY:color));
			mainView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Does not change originalQuantity.
	 */
	public void AddQuantity(int qty) {
		quantity += qty;
		orderCartItemQuantityTextView.setText(""+quantity);
	}

	/**
	 * Clamps at zero: with quantity 3, RemoveQuantity(5) leaves 0 and returns 0.
	 */
	public int RemoveQuantity(int qty) {
		quantity -= qty;
		if(quantity < 0)
			quantity = 0;

		orderCartItemQuantityTextView.setText(""+quantity);
		return quantity;
	}

	public void UpdatepackingList(Map<String,Integer> packingList) {
		this.packingList = packingList;
	}
	
	/**
	 * The map is inverted so that the integer values become keys that Utilities.SortByKeys can
	 * order. The spinner then lists names by value. Two names with the same value collapse to the
	 * later one.
	 */
	public void UpdateActionStatusList(Map<String,Integer> actionStatusList) {	
		this.actionStatusList = actionStatusList;

		if(actionStatusList.size() > 0) {
			Map<Integer,String> tempActionStatusList = new HashMap<>();
			for(Map.Entry<String, Integer> entry : actionStatusList.entrySet()) {
				tempActionStatusList.put(entry.getValue(),entry.getKey());
			}
			tempActionStatusList = Utilities.SortByKeys(tempActionStatusList);
			String[] actionStatusIdList = new String[tempActionStatusList.size()];
			tempActionStatusList.values().toArray(actionStatusIdList);

			// The same array serves as both arguments of SingleTextCustomList.
			orderCartItemCustomList = new SingleTextCustomList(mainActivity, actionStatusIdList, actionStatusIdList);
			orderCartItemActionSpinner.setAdapter(orderCartItemCustomList);
			orderCartItemCustomList.notifyDataSetChanged();
		} else
			orderCartItemActionSpinner.setAdapter(null);
	}

	public void UpdateRemarkList(Map<Integer,Remark> remarkList) {
		this.remarkList = remarkList;
	}

	public int GetId() {
		return id;
	}

	public ItemData GetItemData() {
		return itemData;
	}

	public int GetItemId() {
		return (itemData != null?itemData.itemId:0);
	}

	public void SetCartId(String cartId) {
		this.cartId = cartId;
	}

	public String GetCartId() {
		return cartId;
	}

	public String GetItemCode() {
		return (itemData != null?itemData.itemCode:"");
	}

	public String GetName() {
		return (itemData != null?itemData.itemName:"");
	}

	public double GetPrice() {
		return price;
	}

	public void SetQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int GetQuantity() {
		return quantity;
	}

	public int GetOriginalQuantity() {
		return originalQuantity;
	}
	
	public int GetStatus() {
		return status;
	}

	public String GetStatusText() {
		return statusText;
	}

	/**
	 * Maps the selected action name back to its integer. If there is no such key, or nothing is
	 * selected, the exception is caught and 0 is returned.
	 */
	public int GetActionPos() {
		int actionPos = 0;
		try {
			actionPos = actionStatusList.get(GetAction());
		}catch(Exception e) {}
		return actionPos;
	}
	
	public String GetAction() {
		return orderCartItemActionSpinner.getSelectedItem().toString();
	}
	
	public boolean GetTakeAway() {
		return takeAway;
	}
	
	public String GetRemark() {
		return remarkText;
	}
	
	public String GetRemarkOthers() {
		return remarkOthers;
	}

	public boolean GetRemarkForce() {
		return (itemData != null?itemData.force : false);
	}

	public double GetPackingCharge() {
		return GetPackingChargeByQuantity(quantity);
	}

	/**
	 * For example, a packing charge of 0.5 and quantity 4 give 2.0.
	 */
	public double GetPackingChargeByQuantity(int quantity) {
		return Utilities.RoundTwoDecimals(packingCharge*quantity);
	}

	public String GetPackingChargeInText() {
		return Utilities.RoundTwoDecimalsInText(GetPackingChargeByQuantity(quantity));
	}

	public String GetPackingName() {
		return packingName;
	}

	public int GetOrderPersonId() {
		return orderPersonId;
	}

	public int GetCategoryId() {
		return categoryId;
	}

	public int GetBundleId() {
		return bundleId;
	}

	public double GetTotalPrice() {
		return Utilities.RoundTwoDecimals(GetTotalPriceByQuantity(quantity));
	}

	/**
	 * For example, price 12.5 and quantity 2 give 25.0.
	 */
	public double GetTotalPriceByQuantity(int quantity) {
		return Utilities.RoundTwoDecimals(GetPrice()*quantity);
	}

	public int GetDiscountType() {
		return discountType;
	}

	public int GetDiscount() {
		return discount;
	}

	public double GetDiscountAmount() {
		return discountAmount;
	}

	/**
	 * Per-unit discount, with a percentage taking priority over a fixed amount and then over the
	 * item's own discountAmount. For example, price 10 and discount 15 give 150 / 100 = 1.5.
	 */
	public double GetDiscountInAmount() {
		double discountAmount = 0.0;
		if(discount > 0)
			discountAmount = Utilities.RoundTwoDecimals((GetPrice()*discount)/100);
		else if(this.discountAmount > 0.0)
			discountAmount = Utilities.RoundTwoDecimals(this.discountAmount);
		else if(itemData != null)
			discountAmount = Utilities.RoundTwoDecimals(itemData.discountAmount);

		return discountAmount;
	}

	public double GetTotalDiscountAmount() {
		return GetTotalDiscountAmountByQuantity(quantity);
	}

	public double GetTotalDiscountAmountByQuantity(int quantity) {
		return Utilities.RoundTwoDecimals(GetDiscountInAmount()*quantity);
	}

	/**
	 * Subtracts the discount and adds remark and packing charges, all at the current quantity. For
	 * example, price 10, a 1.5 discount, remark charge 1 and packing 0.5 at quantity 2 give 20 - 3
	 * + 2 + 1 = 20.
	 */
	public double GetTotalAfterDiscount() {
		return GetTotalPrice() - GetTotalDiscountAmount() + GetRemarkCharges() + GetPackingCharge();
	}

	public double GetTotalAfterDiscountByQuantity(int quantity) {
		return GetTotalPriceByQuantity(quantity) - GetTotalDiscountAmountByQuantity(quantity)+ GetRemarkChargesByQuantity(quantity)+
				GetPackingChargeByQuantity(quantity);
	}

	public double GetExtraRemarkCharges() {
		return Utilities.RoundTwoDecimals(extraCharges);
	}
	/**
	 * Joins the messages of recognised remark ids with commas and then appends remarkOthers
	 * directly. Ids missing from remarkList are skipped, and remarkList must be set through
	 * UpdateRemarkList first.
	 */
	public String GetRemarkInText() {
		String remarkInText = "";
		int remarkId;
		String[] remarks = remarkText.split(",");
		for(int i=0; i<remarks.length;i++) {
			remarkId = 0;
			try {remarkId = Integer.parseInt(remarks[i]);}catch(Exception e) {}
			if(remarkList.containsKey(remarkId)) {
				Remark remark = remarkList.get(remarkId);

				if(!remarkInText.equals(""))
					remarkInText += ",";
				remarkInText += remark.message;
			}
		}

		return remarkInText + GetRemarkOthers();
	}

	/**
	 * Builds the same text as GetRemarkInText and then appends packingName after a comma when the
	 * text so far is non-empty. packingName must not be null.
	 */
	public String GetRemarkAndPackingInText() {
		String remarkInText = "";
		int remarkId;
		String[] remarks = remarkText.split(",");
		Remark remark;
		for(int i=0; i<remarks.length;i++) {
			remarkId = 0;
			try {remarkId = Integer.parseInt(remarks[i]);}catch(Exception e) {}
			if (remarkList.containsKey(remarkId)) {
				remark = remarkList.get(remarkId);

				if (!remarkInText.equals(""))
					remarkInText += ",";
				remarkInText += remark.message;
			}
		}

		remarkInText += GetRemarkOthers();
		if(!packingName.equals("")) {
			if (!remarkInText.equals(""))
				remarkInText += ",";
			remarkInText += packingName;
		}
		return remarkInText;
	}

	public double GetRemarkCharges() {
		return GetRemarkChargesByQuantity(quantity);
	}

	/**
	 * Sums the charge of every recognised remark id plus extraCharges, then multiplies by
	 * quantity. For example, remarks "3,5" with charges 0.5 and 1.0, extra 0.25 and quantity 2
	 * give (0.5 + 1.0 + 0.25) * 2 = 3.5. An empty remarkText splits into one empty token, which
	 * becomes id 0.
	 */
	public double GetRemarkChargesByQuantity(int quantity) {
		double charges = 0.0;
		int remarkId;
		String[] remarks = remarkText.split(",");
		for(int i=0; i<remarks.length;i++) {
			remarkId = 0;
			try {remarkId = Integer.parseInt(remarks[i]);}catch(Exception e) {}
			if(remarkList.containsKey(remarkId)) {
				Remark remark = remarkList.get(remarkId);
				charges += remark.charge;
			}
		}

		charges += GetExtraRemarkCharges();

		return Utilities.RoundTwoDecimals(charges*quantity);
	}

	public int GetPacking() {
		return packing;
	}

	public String PrintText() {
		return PrintText(quantity);
	}

	public String GetWaiter() {
		return orderPersonName;
	}

	/**
	 * itemData must not be null. The quantity and the line total go only on the first line of a
	 * wrapped name, and later chunks get empty quantity and price.
	 */
	public String PrintText(int quantity) {
		// Longer texts are wrapped onto several receipt lines
		int maxPrintCount = 26;
		String itemName;
		String quantityText;
		String price;
		String printText = "";

		itemName = itemData.itemName;
		if (itemName.length() > maxPrintCount) {
			Utilities.Debug("itemName " + itemName);
			quantityText = "" + quantity;
			price = "$" + Utilities.RoundTwoDecimalsInText(GetTotalPriceByQuantity(quantity));

			// For example, a 60-character name gives lines of 26 and 26 characters and then a
			// final 8-character line. A 52-character name stops after one chunk and prints its
			// last 26 characters on the final line.
			while(itemName.length() > maxPrintCount) {
				printText += Utilities.MergeStringWithSpace(quantityText
						, Utilities.MergeStringWithSpace(itemName.substring(0, maxPrintCount), price,36)
						,Utilities.RECEIPTMAXLENGTH) + "\n";
				itemName = itemName.substring(maxPrintCount);
				quantityText = "";
				price = "";
			}

			printText += Utilities.MergeStringWithSpace(""
					, Utilities.MergeStringWithSpace(itemName,"",36)
					,Utilities.RECEIPTMAXLENGTH) + "\n";
		} else
			printText += Utilities.MergeStringWithSpace("" + quantity
					, Utilities.MergeStringWithSpace(itemName,"$" + Utilities.RoundTwoDecimalsInText(GetTotalPriceByQuantity(quantity)),36)
					,Utilities.RECEIPTMAXLENGTH) + "\n";

		// The discount line follows the same priority as GetDiscountInAmount: a percentage, then a
		// fixed amount, then the item's own percentage. The amount is always shown for the full
		// quantity.
		if (discountType == 0 && discount > 0) {
			printText += Utilities.MergeStringWithSpace("",
					Utilities.MergeStringWithSpace(discount + "% Discount",
							"(-$" + Utilities.RoundTwoDecimalsInText(GetTotalDiscountAmountByQuantity(quantity)) + ")",36)
							,Utilities.RECEIPTMAXLENGTH) + "\n";
		} else if (discountType == 1 && discountAmount > 0.0) {
			printText += Utilities.MergeStringWithSpace("",
					Utilities.MergeStringWithSpace("Discount",
							"(-$" + Utilities.RoundTwoDecimalsInText(GetTotalDiscountAmountByQuantity(quantity)) + ")",36)
							,Utilities.RECEIPTMAXLENGTH) + "\n";
		} else if(itemData.discount > 0) {
			printText += Utilities.MergeStringWithSpace("",
					Utilities.MergeStringWithSpace(itemData.discount + "% Discount",
							"(-$" + Utilities.RoundTwoDecimalsInText(GetTotalDiscountAmountByQuantity(quantity)) + ")",36)
							,Utilities.RECEIPTMAXLENGTH) + "\n";
		}

		// Remarks and packing are wrapped in parentheses and split into 26-character chunks the
		// same way as the name. Their combined remark and packing charge appears on the first
		// chunk only.
		String remarks = GetRemarkAndPackingInText();
		String modifiedRemark;
		if(!remarks.equals("")) {
			remarks = "(" + remarks + ")";
			if (remarks.length() > maxPrintCount) {
				price = "$" + Utilities.RoundTwoDecimalsInText(GetRemarkChargesByQuantity(quantity)+GetPackingChargeByQuantity(quantity));

				while(remarks.length() > maxPrintCount) {
					modifiedRemark = remarks.substring(0, maxPrintCount);
					printText += Utilities.MergeStringWithSpace("",
							Utilities.MergeStringWithSpace(modifiedRemark, price,36)
							,Utilities.RECEIPTMAXLENGTH) + "\n";
					remarks = remarks.substring(maxPrintCount);
					price = "";
				}

				printText += Utilities.MergeStringWithSpace("",
						Utilities.MergeStringWithSpace(remarks, "",36)
						,Utilities.RECEIPTMAXLENGTH) + "\n";
			} else {
				printText += Utilities.MergeStringWithSpace("",
						Utilities.MergeStringWithSpace(remarks, "$" + Utilities.RoundTwoDecimalsInText(GetRemarkChargesByQuantity(quantity)+GetPackingChargeByQuantity(quantity)),36)
						,Utilities.RECEIPTMAXLENGTH) + "\n";
			}
		}
		return printText;
	}

	public boolean IsDialogPrompt(){
		return promptDialog;
	}

	/**
	 * The remark dialog reports back through ReturnData(String, String, double), which clears
	 * promptDialog and tells orderCart that the dialog has closed. itemData must be set.
	 */
	public void PromptRemark() {
		CartItemRemarkList remarkList = new CartItemRemarkList(mainActivity);
		remarkList.SetCallBack(this);
		remarkList.EnableRemark(remarkEnabled);
		remarkList.SetData(itemData.itemId, remarkText, remarkOthers,GetExtraRemarkCharges());
		remarkList.GetRemarkList(remarkText);
		mainActivity.orderCart.SetDialogOpen(true);
		promptDialog = true;
	}

	/**
	 * With no packing options, nothing opens and promptDialog stays false. Unlike PromptRemark,
	 * this does not mark orderCart's dialog as open.
	 */
	public void PromptPackingDialog() {
		if(packingList != null && packingList.size() > 0) {
			Packing packing = new Packing(mainActivity);
			packing.UpdatepackingList(packingList);
			packing.SetCallBack(this);
			packing.Show(true);

			promptDialog = true;
		}
	}

	protected View.OnClickListener onItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(itemClickListener != null)
				itemClickListener.onClick(v);

			// A second click within 500 ms asks to remove the item
			if(System.currentTimeMillis() - lastClickTimer < 500 && buttonPressedCallBack != null)
				buttonPressedCallBack.RequestRemoveItem(id);

			lastClickTimer = System.currentTimeMillis();
		}
	};

	/**
	 * A pack click toggles take-away and reports the new state. If take-away is now on, it opens
	 * the packing dialog, whose result arrives in GetPackingId.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == orderCartItemPackButton) {
				EnablePackButton(!takeAway);
				if (buttonPressedCallBack != null)
					buttonPressedCallBack.PackButtonPressed(id, takeAway);

				if(takeAway)
					PromptPackingDialog();

			} else if(v == orderCartItemRemarkButton) {
				PromptRemark();
			}
		}
	};

	protected AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			// Only a position different from the last known one is reported as ChangesUpdate with
			// the cart id.
			if(currentAction != position) {
				if (buttonPressedCallBack != null)
					buttonPressedCallBack.ChangesUpdate(cartId);

				currentAction = position;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	/**
	 * Drops the view references and detaches the spinner adapter. Methods that touch those views
	 * must not be called afterwards.
	 */
	public void Destroy() {
		orderCartItemNameTextView = null;
		orderCartItemEditedPriceTextView = null;
		orderCartItemPriceTextView = null;
		orderCartItemQuantityTextView = null;
		orderCartItemStatusTextView = null;
		if(orderCartItemActionSpinner != null)
			orderCartItemActionSpinner.setAdapter(null);

		orderCartItemActionSpinner = null;
		orderCartItemPackButton = null;
		orderCartItemRemarkButton = null;
	}
	
	public View GetView() {
		return mainView;
	}
	
	@Override
	public void ReturnData(String cartId,String remarkText,String remarkOthers) {
	}

	@Override
	public void PackButtonPressed(int id, boolean pack) {

	}


	@Override
	public void RequestRemoveItem(int id) {

	}

	/**
	 * Packing dialog result. After storing the id, items with a forced remark open the remark
	 * dialog straight away, and the change is then reported.
	 */
	@Override
	public void GetPackingId(int packingId) {
		this.packing = packingId;
		promptDialog = false;
		if(GetRemarkForce())
			PromptRemark();
		if(this.buttonPressedCallBack != null)
			this.buttonPressedCallBack.ChangesUpdate(cartId);
	}

	@Override
	public void ChangesUpdate(String cartId) {}

	/**
	 * Remark dialog result. It replaces both remark strings and the per-unit extra charge, updates
	 * the remark icon, and reports the change.
	 */
	@Override
	public void ReturnData(String remarkText, String remarkOthers, double charges) {
		this.remarkText = remarkText;
		this.remarkOthers = remarkOthers;
		this.extraCharges = charges;
		orderCartItemRemarkImage.setImageResource(
				(!remarkEnabled && remarkText.equals("") && remarkOthers.equals("")) ||
						(remarkEnabled && remarkText.equals("") && remarkOthers.equals(""))?
						R.drawable.remark_button_off:R.drawable.remark_button);
		promptDialog = false;
		if(buttonPressedCallBack != null)
			buttonPressedCallBack.ChangesUpdate(cartId);

		mainActivity.orderCart.SetDialogOpen(false);
	}

}
