/*
 * Drives a form for creating or editing a discount on one stock item. It inflates its own layout
 * and shows the item's name, code, price and date range, plus a percentage and a derived price
 * amount. It posts the result to the server through mainActivity.networkConnection. Data enters
 * through SetData, through Clear, or through the item-selection callbacks, which call SetData. The
 * two editable boxes validate their input and recompute each other when they lose focus. The
 * confirm button calls ModifyDiscount when id is positive and InsertNewDiscount otherwise, then
 * refreshes the item list, and the date buttons open a picker seeded from the stored millisecond
 * values.
 */
package com.talsara.mitopubdemo;

import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces whose methods load the form, clear it, leave it, or do
 * nothing.
 */
public class DiscountBase implements ModifyBaseCallBack, StockItemListCallBack, MenuListCallBack {

	private MainActivity mainActivity;
	private View mainView;
	
	private LinearLayout discountBaseLeftView;
	private TextView discountBaseTitle;
	private TextView discountBaseItemNameText;
	private TextView discountBaseItemCodeText;
	private TextView discountBaseStartDateText;
	private TextView discountBaseEndDateText;
	private TextView discountBasePriceText;
	private TextView discountBaseDiscountText;
	private TextView discountBaseDiscountPriceText;
	private TextView discountBasePercentageText;
	private TextView discountBaseItemNameTextView;
	private TextView discountBaseItemCodeTextView;
	private TextView discountBaseStartDateTextView;
	private TextView discountBaseEndDateTextView;
	private LinearLayout discountBaseStartDateButton;
	private LinearLayout discountBaseEndDateButton;
	private TextView discountBasePriceTextView;
	private EditText discountBaseDiscountEditText;
	private EditText discountBaseDiscountPriceTextView;
	private LinearLayout discountBaseConfirmButton;
	private TextView discountBaseConfirmButtonText;
	
	/**
	 * Zero or less means a new discount: the title reads add_discount and confirm calls
	 * InsertNewDiscount. A positive value selects edit mode and is sent as discountId.
	 */
	private int id;			// DiscountId
	/**
	 * Must be positive before either submit method contacts the server; RemoveCartItem compares
	 * against it to decide whether to clear the form.
	 */
	private int itemId;
	private String itemCode;
	private String itemName;
	/**
	 * Base for both conversions: CalculateDiscountPrice multiplies it, CalculateDiscount divides
	 * by it, and focus validation caps discountPrice at it.
	 */
	private double price;	// Price
	/**
	 * Millisecond timestamps. Submission requires endDate strictly greater than startDate, so the
	 * equal values set by Clear and the selection callbacks are rejected until a date is picked.
	 */
	private long startDate;	// StartDate
	private long endDate;	// EndDate
	/**
	 * Whole percentage that is sent to the server; focus validation accepts only 1 to 100, and
	 * submission requires it to be above 0.
	 */
	private int discount;	// Percentage
	/**
	 * Derived as price times discount over 100, so it is that percentage of price (15 on 20.00
	 * gives 3.00), not price minus it; it is never sent to the server.
	 */
	private double discountPrice;
	
	/**
	 * Set by the focus listener when a typed value is rejected; the submit methods reset it, clear
	 * focus so that listener runs, then read it.
	 */
	private boolean error = false;
	
	public DiscountBase(MainActivity activity) {
		super();
		mainActivity = activity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.discountbase, null);
		
		discountBaseLeftView = (LinearLayout) mainView.findViewById(R.id.discountBase_LeftView);
		discountBaseTitle = (TextView) mainView.findViewById(R.id.discountBase_Title);
		discountBaseItemNameText = (TextView) mainView.findViewById(R.id.discountBase_ItemNameText);
		discountBaseItemCodeText = (TextView) mainView.findViewById(R.id.discountBase_ItemCodeText);
		discountBaseStartDateText = (TextView) mainView.findViewById(R.id.discountBase_StartDateText);
		discountBaseEndDateText = (TextView) mainView.findViewById(R.id.discountBase_EndDateText);
		discountBasePriceText = (TextView) mainView.findViewById(R.id.discountBase_PriceText);
		discountBaseDiscountText = (TextView) mainView.findViewById(R.id.discountBase_DiscountText);
		discountBaseDiscountPriceText = (TextView) mainView.findViewById(R.id.discountBase_DiscountPriceText);
		discountBasePercentageText = (TextView) mainView.findViewById(R.id.discountBase_PercentageText);
		discountBaseItemNameTextView = (TextView) mainView.findViewById(R.id.discountBase_ItemName);
		discountBaseItemCodeTextView = (TextView) mainView.findViewById(R.id.discountBase_ItemCode);
		discountBaseStartDateTextView = (TextView) mainView.findViewById(R.id.discountBase_StartDate);
		discountBaseEndDateTextView = (TextView) mainView.findViewById(R.id.discountBase_EndDate);
		discountBaseStartDateButton = (LinearLayout) mainView.findViewById(R.id.discountBase_StartDateButton);
		discountBaseEndDateButton = (LinearLayout) mainView.findViewById(R.id.discountBase_EndDateButton);
		discountBasePriceTextView = (TextView) mainView.findViewById(R.id.discountBase_Price);
		discountBaseDiscountEditText = (EditText) mainView.findViewById(R.id.discountBase_Discount);
		discountBaseDiscountPriceTextView = (EditText) mainView.findViewById(R.id.discountBase_DiscountPrice);
		discountBaseConfirmButton = (LinearLayout) mainView.findViewById(R.id.discountBase_ConfirmButton);
		discountBaseConfirmButtonText = (TextView) mainView.findViewById(R.id.discountBase_ConfirmButtonText);
		
		discountBaseTitle.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountBaseItemNameText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountBaseItemCodeText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountBaseStartDateText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountBaseEndDateText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountBasePriceText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountBaseDiscountText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountBaseDiscountPriceText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountBasePercentageText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountBaseItemNameTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountBaseItemCodeTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountBaseStartDateTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountBaseEndDateTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountBasePriceTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountBaseDiscountEditText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountBaseDiscountPriceTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		discountBaseConfirmButtonText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		
		// Each label's current layout size is passed back to Utilities.UpdateFontSize, so any
		// resizing starts from the values in the layout file.
		Utilities.UpdateFontSize(discountBaseTitle, discountBaseTitle.getTextSize());
		Utilities.UpdateFontSize(discountBaseItemNameText, discountBaseItemNameText.getTextSize());
		Utilities.UpdateFontSize(discountBaseItemCodeText, discountBaseItemCodeText.getTextSize());
		Utilities.UpdateFontSize(discountBaseStartDateText, discountBaseStartDateText.getTextSize());
		Utilities.UpdateFontSize(discountBaseEndDateText, discountBaseEndDateText.getTextSize());
		Utilities.UpdateFontSize(discountBasePriceText, discountBasePriceText.getTextSize());
		Utilities.UpdateFontSize(discountBaseDiscountText, discountBaseDiscountText.getTextSize());
		Utilities.UpdateFontSize(discountBaseDiscountPriceText, discountBaseDiscountPriceText.getTextSize());
		Utilities.UpdateFontSize(discountBasePercentageText, discountBasePercentageText.getTextSize());
		Utilities.UpdateFontSize(discountBaseItemNameTextView, discountBaseItemNameTextView.getTextSize());
		Utilities.UpdateFontSize(discountBaseItemCodeTextView, discountBaseItemCodeTextView.getTextSize());
		Utilities.UpdateFontSize(discountBaseStartDateTextView, discountBaseStartDateTextView.getTextSize());
		Utilities.UpdateFontSize(discountBaseEndDateTextView, discountBaseEndDateTextView.getTextSize());
		Utilities.UpdateFontSize(discountBasePriceTextView, discountBasePriceTextView.getTextSize());
		Utilities.UpdateFontSize(discountBaseDiscountEditText, discountBaseDiscountEditText.getTextSize());
		Utilities.UpdateFontSize(discountBaseDiscountPriceTextView, discountBaseDiscountPriceTextView.getTextSize());
		Utilities.UpdateFontSize(discountBaseConfirmButtonText, discountBaseConfirmButtonText.getTextSize());
		
		// Only the two edit boxes get the focus listener, so typed values are validated when focus
		// leaves a box, not on each keystroke.
		discountBaseDiscountEditText.setOnFocusChangeListener(onFocusChangeListener);
		discountBaseDiscountPriceTextView.setOnFocusChangeListener(onFocusChangeListener);
		discountBaseStartDateButton.setOnClickListener(onClickListener);
		discountBaseEndDateButton.setOnClickListener(onClickListener);
		discountBaseConfirmButton.setOnClickListener(onClickListener);
	}
	
	/**
	 * Replaces whatever occupied the left pane, so only the given view stays there; the view is
	 * stretched with MATCHPARENTPARAMS before it is added.
	 */
	public void SetLeftView(View v) {
		v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		discountBaseLeftView.removeAllViews();
		discountBaseLeftView.addView(v);
	}
	
	/**
	 * Overwrites every field and redraws the form: dates as dd MMM yyyy, the discount as a plain
	 * int, and prices with a leading dollar sign. The title is chosen from id.
	 */
	public void SetData(int id, int itemId, String itemCode, String itemName, double price, long startDate, long endDate, int discount, double discountPrice) {
		this.id = id;
		this.itemId = itemId;
		this.itemCode = itemCode;
		this.itemName = itemName;
		this.price = price;
		this.startDate = startDate;
		this.endDate = endDate;
		this.discount = discount;
		this.discountPrice = discountPrice;
		
		discountBaseItemNameTextView.setText(itemName);
		discountBaseItemCodeTextView.setText(itemCode);
		discountBasePriceTextView.setText("$" + Utilities.RoundTwoDecimalsInText(price));
		discountBaseStartDateTextView.setText(Utilities.FormatDate(new Date(startDate), "dd MMM yyyy"));
		discountBaseEndDateTextView.setText(Utilities.FormatDate(new Date(endDate), "dd MMM yyyy"));
		discountBaseDiscountEditText.setText("" + discount);
		discountBaseDiscountPriceTextView.setText("$" + Utilities.RoundTwoDecimalsInText(discountPrice));
		
		discountBaseTitle.setText(id > 0 ? R.string.edit_discount : R.string.add_discount);
	}
	
	public void CalculateDiscountPrice(int discount) {
		this.discount = discount;
		// An int discount times a double price yields a double, e.g. price 20.0 and discount 15
		// give 3.0 before rounding.
		discountPrice = price * discount / 100;
		discountPrice = Utilities.RoundTwoDecimals(discountPrice);
		discountBaseDiscountPriceTextView.setText("$" + Utilities.RoundTwoDecimalsInText(discountPrice) );
	}
	
	/**
	 * Inverse conversion; the cast truncates, so price 20.0 and discountPrice 3.33 give 16.65 and
	 * store 16. The given discountPrice is kept, not recomputed from the truncated percentage.
	 * With price 0 the division gives NaN or infinity, which the cast turns into 0 or
	 * Integer.MAX_VALUE.
	 */
	public void CalculateDiscount(double discountPrice) {
		int discount = (int) (100.0 * discountPrice / price);
		this.discountPrice = discountPrice;
		this.discount = discount;
		discountBaseDiscountEditText.setText("" + discount);
	}
	
	/**
	 * Recomputes discountPrice from the percentage text after each edit; empty or unparsable text
	 * counts as 0.
	 */
	protected TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			int discount = 0;
			try {
				discount = Integer.parseInt(s.toString());
			} catch(Exception ex) {
				
			}
			CalculateDiscountPrice(discount);
		}
	};
	
	/**
	 * Does the same for the price box; text carrying the leading dollar sign that this class
	 * writes fails parseDouble and is treated as 0.
	 */
	protected TextWatcher discountPriceTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			double discountPrice = 0;
			try {
				discountPrice = Double.parseDouble(s.toString());
			} catch(Exception ex) {
				
			}
			CalculateDiscount(Utilities.RoundTwoDecimals(discountPrice));
		}
	};
	
	/**
	 * On focus a box is emptied and the stored value is shown as its hint; when focus leaves, the
	 * typed value is validated and the other box is recomputed.
	 */
	protected View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v == discountBaseDiscountEditText) {
				if (hasFocus) {
					discountBaseDiscountEditText.setText("");
					discountBaseDiscountEditText.setHint("" + discount);
				} else {
					discountBaseDiscountEditText.setHint("");
					// Leaving the box empty restores the stored value instead of treating the
					// input as 0.
					if (discountBaseDiscountEditText.getText().toString().trim().equals("")) {
						discountBaseDiscountEditText.setText("" + discount);
					} else {
						int discount = 0;
						try {
							discount = Integer.parseInt(discountBaseDiscountEditText.getText().toString());
						} catch(Exception ex) {
							
						}
						
						// Rejects 0, which is also what unparsable text becomes, and anything
						// above 100; the old value is written back and error is raised.
						if (discount > 0 && discount <= 100) {
							DiscountBase.this.discount = discount;
						} else {
							discountBaseDiscountEditText.setText("" + DiscountBase.this.discount);
							Utilities.PromptAlert(mainActivity, "Error", "Discount must be within 1-100", "OK");
							error = true;
						}
					}
					// The local shadow ended with the else block, so this uses the field: the
					// newly accepted value or the unchanged previous one.
					CalculateDiscountPrice(discount);
				}
			} else if (v == discountBaseDiscountPriceTextView) {
				if (hasFocus) {
					discountBaseDiscountPriceTextView.setText("");
					discountBaseDiscountPriceTextView.setHint("$" + Utilities.RoundTwoDecimalsInText(discountPrice));
				} else {
					discountBaseDiscountPriceTextView.setHint("");
					if (discountBaseDiscountPriceTextView.getText().toString().trim().equals("")) {
						discountBaseDiscountPriceTextView.setText("$" + Utilities.RoundTwoDecimalsInText(discountPrice));
					} else {
						double discount_price = 0;
						try {
							// Typing a dollar sign makes the parse fail and leaves 0, which the
							// range check then rejects.
							discount_price = Double.parseDouble(discountBaseDiscountPriceTextView.getText().toString());
						} catch(Exception ex) {
							
						}
						
						// Accepts amounts above 0 up to and including price; with price 20.00, an
						// entry of 20 passes and 20.01 does not.
						if (discount_price > 0.0 && discount_price <= price) {
							discountPrice = discount_price;
						} else {
							discountBaseDiscountPriceTextView.setText("$" + Utilities.RoundTwoDecimalsInText(discountPrice));
							Utilities.PromptAlert(mainActivity, "Error", "Discount price must be set above $0 or lower than product price", "OK");
							error = true;
						}
					}
					// Uses the field, so the percentage is recomputed from the accepted or
					// retained amount: price 20.00 with an entry of 5 gives 25.
					CalculateDiscount(Utilities.RoundTwoDecimals(discountPrice));
				}
			}
		}
	};
	
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == discountBaseStartDateButton) {
				showDateDialog(startDate, startDateListener);
			} else if (v == discountBaseEndDateButton) {
				showDateDialog(endDate, endDateListener);
			} else if (v == discountBaseConfirmButton) {
				if (id > 0) {
					ModifyDiscount();
				} else {
					InsertNewDiscount();
				}
				// The item list is refreshed after either submit path, whether or not the submit
				// succeeded.
				Utilities.Debug("GetItemList");
				mainActivity.itemManager.GetItemList();
			}
		}
	};
	
	protected DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			// Calendar starts at the current moment and set replaces only the year, month and day,
			// so the stored timestamp carries the time of day when the date was picked. The month
			// is zero-based on both sides.
			Calendar calendar = Calendar.getInstance();
			calendar.set(selectedYear, selectedMonth, selectedDay);
			Date date = calendar.getTime();
			startDate = date.getTime();
			discountBaseStartDateTextView.setText(Utilities.FormatDate(date, "dd MMM yyyy"));
		}
	};
	
	/**
	 * Mirrors startDateListener, but writes endDate and its label.
	 */
	protected DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(selectedYear, selectedMonth, selectedDay);
			Date date = calendar.getTime();
			endDate = date.getTime();
			discountBaseEndDateTextView.setText(Utilities.FormatDate(date, "dd MMM yyyy"));
		}
	};
	
	public void InsertNewDiscount() {
		String errorMessage = "";
		// error must be reset before clearFocus, because clearing focus fires the focus listener,
		// which validates any typed value and may set error.
		error = false;
		discountBaseDiscountEditText.clearFocus();
		discountBaseDiscountPriceTextView.clearFocus();
		// When a value was rejected, the listener has already shown its alert, so nothing further
		// happens here.
		if (!error) {
			if (itemId > 0) {
				if (endDate > startDate && discount > 0) {
					mainActivity.networkConnection.SetMethodName("insertNewDiscount");
					mainActivity.networkConnection.ClearParams();
					// The stored user name and password go with each request, together with the
					// item id, the percentage and both dates in milliseconds.
					mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
					mainActivity.networkConnection.AddParams("password", mainActivity.password);
					mainActivity.networkConnection.AddParams("itemId", "" + itemId);
					mainActivity.networkConnection.AddParams("discount", "" + discount);
					mainActivity.networkConnection.AddParams("startDate", "" + startDate);
					mainActivity.networkConnection.AddParams("endDate", "" + endDate);
					// PostResult hands back the response as a string, so the checks below run only
					// after the server has answered.
					String result = mainActivity.networkConnection.PostResult();
					try {
						if (result != null && !result.equals("")) {
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							// A result of 0 means success and returns to the discount screen; any
							// other value shows the server's errorMessage. A missing key throws
							// JSONException, which leads to the generic message.
							if (resultObject.getInt("result") == 0) {
								mainActivity.SetScreen(MainActivity.SCREEN.DISCOUNT);
							} else {
								errorMessage = resultObject.getString("errorMessage");
							}
						} else {
							errorMessage = "Failed to Insert New Discount";
						}
					} catch (JSONException e) {
						e.printStackTrace();
						errorMessage = "Failed to Insert New Discount";
					}
				} else {
					// Dates are checked before the percentage here, so when both fail only the
					// date message appears.
					if (endDate <= startDate) {
						errorMessage = "End date must be later than Start date ";
					} else {
						errorMessage = "Discount must be set above 0";
					}
				}
			} else {
				errorMessage = "Please select an Item From the List";
			}

			if (!errorMessage.equals("")) {
				Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
			}
		}
	}
	
	/**
	 * Follows the InsertNewDiscount flow, but calls the modifyDiscount method and also sends id as
	 * discountId.
	 */
	public void ModifyDiscount() {
		error = false;
		String errorMessage = "";
		discountBaseDiscountEditText.clearFocus();
		discountBaseDiscountPriceTextView.clearFocus();
		if (!error) {
			if (itemId > 0) {
				if (endDate > startDate && discount > 0) {
					mainActivity.networkConnection.SetMethodName("modifyDiscount");
					mainActivity.networkConnection.ClearParams();
					mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
					mainActivity.networkConnection.AddParams("password", mainActivity.password);
					mainActivity.networkConnection.AddParams("discountId", "" + id);
					mainActivity.networkConnection.AddParams("itemId", "" + itemId);
					mainActivity.networkConnection.AddParams("discount", "" + discount);
					mainActivity.networkConnection.AddParams("startDate", "" + startDate);
					mainActivity.networkConnection.AddParams("endDate", "" + endDate);
					String result = mainActivity.networkConnection.PostResult();
					try {
						if (result != null && !result.equals("")) {
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							if (resultObject.getInt("result") == 0) {
								mainActivity.SetScreen(MainActivity.SCREEN.DISCOUNT);
							} else {
								errorMessage = resultObject.getString("errorMessage");
							}
						} else {
							errorMessage = "Failed to Modify Discount";
						}
					} catch (JSONException e) {
						e.printStackTrace();
						errorMessage = "Failed to Modify Discount";
					}
				} else {
					// Unlike InsertNewDiscount, this checks the percentage first, so a zero
					// discount combined with bad dates reports the discount message.
					if (discount <= 0) {
						errorMessage = "Discount must be set above 0";
					} else {
						errorMessage = "End date must be later than Start date ";
					}
				}
			} else {
				errorMessage = "Please select an Item From the List";
			}
			
			if (!errorMessage.equals("")) {
				Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
			}
		}
	}
	
	/**
	 * Splits the stored millisecond value into year, month and day in the default time zone to
	 * preselect the picker; the passed listener writes the choice back to the matching field.
	 */
	private void showDateDialog(long date, DatePickerDialog.OnDateSetListener dateListener) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = new DatePickerDialog(mainActivity, dateListener, year, month, day);
		if (dialog != null) {
			dialog.show();
		}
	}
	
	/**
	 * Resets the form to add mode: id 0, no item, zero prices, and both dates set to the same
	 * current moment, which fails the end-after-start check until a date is picked. The percentage
	 * box is left empty rather than showing 0.
	 */
	public void Clear() {
		id = 0;
		itemId = 0;
		itemName = "";
		price = 0.0;
		startDate = new Date().getTime();
		endDate = startDate;
		discount = 0;
		discountPrice = 0.0;
		discountBaseItemNameTextView.setText("");
		discountBaseItemCodeTextView.setText("");
		discountBasePriceTextView.setText("$" + Utilities.RoundTwoDecimalsInText(0.0));
		discountBaseStartDateTextView.setText(Utilities.FormatDate(new Date(), "dd MMM yyyy"));
		discountBaseEndDateTextView.setText(Utilities.FormatDate(new Date(), "dd MMM yyyy"));
		discountBaseDiscountEditText.setText("");
		discountBaseDiscountPriceTextView.setText("$" + Utilities.RoundTwoDecimalsInText(0.0));
		
		discountBaseTitle.setText(R.string.add_discount);
	}
	
	public View GetView() {
		return mainView;
	}
	
	//--------------------------------------------------------------------------------
	// ModifyBaseCallBack
	//--------------------------------------------------------------------------------
	@Override
	public void EditButtonPressed() {
		
	}

	@Override
	public void AddButtonPressed() {
		
	}

	@Override
	public void RemoveButtonPressed() {
		// Leaves the form for the discount screen without saving anything.
		mainActivity.SetScreen(MainActivity.SCREEN.DISCOUNT);
	}

	//--------------------------------------------------------------------------------
	// StockItemListCallBack
	//--------------------------------------------------------------------------------
	@Override
	public void RemoveCartItem(int itemId) {
		// Clears the form only when the removed item is the one currently loaded.
		if (this.itemId == itemId) {
			Clear();
		}
	}

	@Override
	public void SelectCartItem(StockItem stockItem) {
		// Keeps the current id, so an edit in progress keeps its discountId while the item
		// changes. The item code is blank, both dates reset to now, and the discount resets to 0.
		long date = new Date().getTime();
		SetData(id, stockItem.GetItemId(), "", stockItem.GetItemName(), stockItem.GetPrice(), date, date, 0, 0.0);
	}

	//--------------------------------------------------------------------------------
	// MenuListCallBack
	//--------------------------------------------------------------------------------
	@Override
	public void SelectTouchItem(int itemId) {
		String errorMessage = "";
		// Availability is refreshed before it is read. Only items with availability above 0 are
		// loaded; the others raise an Insufficient Stock alert.
		mainActivity.itemManager.UpdateItemAvailability(itemId);
		if (mainActivity.itemManager.ItemList().get(itemId).availability > 0) {
			ItemData itemData = mainActivity.itemManager.GetItemData(itemId);
			// A null ItemData after a passing availability check leaves the form unchanged, with
			// no message.
			if (itemData != null) {
				long date = new Date().getTime();
				SetData(id, itemData.itemId, itemData.itemCode, itemData.itemName, itemData.price, date, date, 0, 0.0);
			}	
		} else {
			errorMessage = "Insufficient Stock";
		}
		
		if (!errorMessage.equals("")) {
			Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
		}
	}

	@Override
	public void SelectItem(int itemId, int categoryId) {
		ItemData itemData = mainActivity.itemManager.GetItemData(itemId);
		if (itemData != null) {
			long date = new Date().getTime();
			// Any exception while looking up the category's price leaves price at 0, and then
			// every positive discount price fails the focus validation.
			double price = 0;
			try {
				price = itemData.itemPriceDataList.get(categoryId).price;
			} catch (Exception ex) {
				
			}
			SetData(id, itemData.itemId, itemData.itemCode, itemData.itemName, price, date, date, 0, 0.0);
		}
	}

	@Override
	public void RemoveItem(int itemId) {
		
	}
	
}
