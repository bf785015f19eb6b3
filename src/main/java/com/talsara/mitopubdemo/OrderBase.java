/*
 * Runs the order screen of a point-of-sale app: it inflates the layout, fills its top, left and
 * right slots with views supplied by the caller, shows order totals, and drives discounts, bill
 * splitting, payment and receipt printing through dialogs that report back through the callback
 * interfaces it implements. Each server request goes through the shared
 * mainActivity.networkConnection, and each reply is handled on the UI thread by a
 * NetworkResultCallBack field. Totals are computed twice with the same arithmetic: UpdateTotal for
 * the on-screen labels and PrintAllCharges for the receipt. Receipt text lives in two shared
 * fields that must be built in order. GenerateReceiptText fills receiptText and empties
 * receiptText2, PrintReceiptLabel fills receiptText2 with a banner, and PrintReceipt(int) sends
 * both to the printer. Messages for the customer price display go through a queue drained by one
 * background thread.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.talsara.mitopubdemo.PaymentType.PAYMENTTYPE;
import com.talsara.mitopubdemo.Utilities.HALIGN;

/**
 * Implements the payment-type, discount, split-list, cash-entry and open-inventory callbacks, so
 * each dialog created in the constructor reports its result back to this instance.
 */
public class OrderBase implements PaymentTypeCallBack, DiscountCallBack, SplitBillListCallBack, CashPaidCallBack, OpenInventoryCallBack {
	
	/**
	 * Header lines for payment receipts; GenerateReceiptText skips any of them that is an empty
	 * string.
	 */
	private static final String COMPANY_NAME = "Sample Bistro";
	private static final String COMPANY_WEBSITE = "www.restaurant.example";
	private static final String COMPANY_ADDRESS = "10 Example Road, Level 2,\nSample Tower, Example District,";
	private static final String COMPANY_CITY = "Example City 00000";
	private static final String COMPANY_PHONE_NO = "+000 1234567";
	private static final String COMPANY_FAX_NO = "";
	
	private MainActivity mainActivity;
	private View mainView;
	private LinearLayout orderBaseTopView, orderBaseLeftView, orderBaseRightView;
	private LinearLayout orderBaseConfirmButton, orderBaseDiscountButton, orderBaseDrawButton, orderBaseReceiptButton, orderBasePrintButton, orderBaseAddItemButton, orderBaseRemoveItemButton, orderBaseRemoveAllButton;
	private TextView orderBaseTableNoText, orderBaseDiscountText, orderBaseGSTText, orderBaseServiceChargeText, orderBaseRemainingText;
	private TextView orderBaseDiscountTextView, orderBaseGSTTextView, orderBaseServiceChargeTextView, orderBaseRemainingTextView, orderBaseConfirmButtonText, orderBaseTotalText, orderBaseTotalTextView, orderBasePaidText, orderBasePaidTextView;
	/**
	 * Last cashier mode requested, kept so UpdateTableNo can apply the same button layout again.
	 */
	private boolean showCashier = false;
	private SplitBillList splitBillList;
	/**
	 * Items picked for a split bill; null means the whole cart is billed, and UpdateTotal,
	 * Checkout and GenerateReceiptText branch on it.
	 */
	private SplitBillData splitBillData;
	private Discount discountDialog;
	private PaymentType paymentType;
	private SplitBillMenu splitBillMenuDialog;
	/**
	 * cash is the amount tendered, printed by PrintPaymentType; change is set in CashPaid, shown
	 * in an alert after a successful payment reply, then reset to 0.
	 */
	private double cash, change = 0;
	private CashPaid cashPaid;
	private DiscountChoice discountChoice;
	/**
	 * receiptText holds the receipt body and receiptText2 the banner and trailing lines printed
	 * after it.
	 */
	private String receiptText, receiptText2, invoiceId;
	/**
	 * Zero, the field default, makes GenerateReceiptText use the current time instead.
	 */
	private long invoiceDate;
	private String packingNo;
	private OrderBaseCallBack orderBaseCallBack;
	private Thread receiptThread = null;
	/**
	 * gst and serviceCharge are whole percentages from the server; discountType 0 applies discount
	 * as a percentage, 1 subtracts discountPrice as an amount.
	 */
	private int gst, serviceCharge, discountType, discount;
	private double discountPrice;
	private boolean stop;
	private Thread thread;
	private LinearLayout orderBaseMoveReceiptButton;
	/**
	 * True while a price-display drain thread is running, so QueueToShow starts at most one at a
	 * time.
	 */
	private boolean threadStart = false;
	/**
	 * Pending price-display messages in first-in, first-out order, shared between QueueToShow and
	 * the drain thread.
	 */
	private ArrayList<PriceDisplayData> priceDisplayQueueList = new ArrayList<PriceDisplayData>();
	private Thread priceDisplayThread;
	private PinCode pinCode;
	private LinearLayout orderBaseOpenInventoryButtonLayout, orderBaseOpenInventoryButton;
	private OpenInventory openInventory;
	private TextView orderBaseOpenInventoryButtonText;
	
	/**
	 * Inflates R.layout.orderbase, binds its views, routes every action button to onClickListener
	 * and creates the dialogs it drives; views must be bound before ShowCashierButtonView runs,
	 * because that method changes their visibility and layout params.
	 */
	public OrderBase(MainActivity activity) {
		mainActivity = activity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.orderbase, null);
		orderBaseTopView = (LinearLayout)mainView.findViewById(R.id.orderBase_TopView);
		orderBaseLeftView = (LinearLayout)mainView.findViewById(R.id.orderBase_LeftView);
		orderBaseRightView = (LinearLayout)mainView.findViewById(R.id.orderBase_RightView);
		orderBaseConfirmButton = (LinearLayout)mainView.findViewById(R.id.orderBase_ConfirmButton);
		orderBaseDiscountButton = (LinearLayout)mainView.findViewById(R.id.orderBase_DiscountButton);
		orderBaseDrawButton = (LinearLayout)mainView.findViewById(R.id.orderBase_DrawButton);
		orderBaseReceiptButton = (LinearLayout)mainView.findViewById(R.id.orderBase_ReceiptButton);
		orderBasePrintButton = (LinearLayout)mainView.findViewById(R.id.orderBase_PrintButton);
		orderBaseAddItemButton = (LinearLayout)mainView.findViewById(R.id.orderBase_AddItemButton);
		orderBaseRemoveItemButton = (LinearLayout)mainView.findViewById(R.id.orderBase_RemoveItemButton);
		orderBaseRemoveAllButton = (LinearLayout)mainView.findViewById(R.id.orderBase_RemoveAllButton);
		orderBaseTableNoText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.orderBase_TableNoText), mainActivity.futuraLTMediumTypeFace);
		orderBaseDiscountText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.orderBase_DiscountText), mainActivity.futuraLTMediumTypeFace);
		orderBaseGSTText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.orderBase_GSTText), mainActivity.futuraLTMediumTypeFace);
		orderBaseServiceChargeText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.orderBase_ServiceChargeText), mainActivity.futuraLTMediumTypeFace);
		orderBaseRemainingText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.orderBase_TotalPriceText), mainActivity.futuraLTMediumTypeFace);
		orderBaseDiscountTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.orderBase_Discount), mainActivity.futuraLTMediumTypeFace);
		orderBaseGSTTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.orderBase_GST), mainActivity.futuraLTMediumTypeFace);
		orderBaseServiceChargeTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.orderBase_ServiceCharge), mainActivity.futuraLTMediumTypeFace);
		orderBaseRemainingTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.orderBase_TotalPrice), mainActivity.futuraLTMediumTypeFace);
		orderBaseConfirmButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.orderBase_ConfirmButtonText), mainActivity.futuraLTMediumTypeFace);
		orderBaseTotalText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.orderBase_TotalText), mainActivity.futuraLTMediumTypeFace);
		orderBaseTotalTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.orderBase_Total), mainActivity.futuraLTMediumTypeFace);
		orderBasePaidText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.orderBase_PaidText), mainActivity.futuraLTMediumTypeFace);
		orderBasePaidTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.orderBase_Paid), mainActivity.futuraLTMediumTypeFace);
		orderBaseMoveReceiptButton = (LinearLayout)mainView.findViewById(R.id.orderBase_MoveReceiptButton);
		
		orderBaseOpenInventoryButtonLayout = (LinearLayout)mainView.findViewById(R.id.orderBase_OpenInventoryButtonLayout);
		orderBaseOpenInventoryButton = (LinearLayout)mainView.findViewById(R.id.orderBase_OpenInventoryButton);
		orderBaseOpenInventoryButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.orderBase_OpenInventoryButtonText), mainActivity.futuraLTMediumTypeFace);
		
		orderBaseConfirmButton.setOnClickListener(onClickListener);
		orderBaseDiscountButton.setOnClickListener(onClickListener);
		orderBaseDrawButton.setOnClickListener(onClickListener);
		orderBaseReceiptButton.setOnClickListener(onClickListener);
		orderBasePrintButton.setOnClickListener(onClickListener);
		orderBaseAddItemButton.setOnClickListener(onClickListener);
		orderBaseRemoveItemButton.setOnClickListener(onClickListener);
		orderBaseRemoveAllButton.setOnClickListener(onClickListener);
		orderBaseMoveReceiptButton.setOnClickListener(onClickListener);
		orderBaseOpenInventoryButton.setOnClickListener(onClickListener);
		
		// Starts in order-taking mode: Confirm is shown and the cashier buttons are hidden.
		ShowCashierButtonView(false);
		
		splitBillList = new SplitBillList(mainActivity);
		splitBillList.SetCallBack(this);
		splitBillList.Show(false);
		splitBillData = null;
		discountDialog = new Discount(mainActivity);
		discountDialog.SetCallBack(this);
		paymentType = new PaymentType(mainActivity);
		splitBillMenuDialog = new SplitBillMenu(mainActivity);
		cashPaid = new CashPaid(mainActivity);
		// discountChoice asks whether a discount applies to the selected item or to the whole
		// order, answering through these two listeners.
		discountChoice = new DiscountChoice(mainActivity, itemDiscountListener, totalDiscountListener);
		
		// An unstarted placeholder, so the first QueueToShow has a thread object to interrupt.
		priceDisplayThread = new Thread();
		
		pinCode = new PinCode(mainActivity);
		// The pin pad's confirm action ends in ConfirmOrderCartItem, which reads the entered pin.
		pinCode.SetClickListener(pinCodeListener);
		pinCode.Show(false);
		
		openInventory = new OpenInventory(mainActivity);
		openInventory.SetCallBack(this);
	}
	
	public void SetCallBack(OrderBaseCallBack callBack){
		orderBaseCallBack = callBack;
	}
	
	/**
	 * Sets which action buttons show for mainActivity.accType and cashier mode. Hidden buttons are
	 * set INVISIBLE and given NOWIDTHPARAMS, while shown ones get EQUALWIDTHPARAMS. For accType 3
	 * or below, cashier mode shows Draw, Receipt and Print, and order mode shows only Confirm.
	 * Remove All is shown only up to accType 2, and the open-inventory row uses EQUALHEIGHTPARAMS.
	 * Above accType 3, cashier mode shows only Receipt, Remove All is always shown, and the
	 * open-inventory row gets NOHEIGHTPARAMS. Discount and Move Receipt are set invisible in every
	 * case.
	 */
	public void ShowCashierButtonView(boolean show){
		Utilities.Debug("ShowCashierButtonView ================= " + show);
		showCashier = show;
		if(mainActivity.accType <= 3){
			orderBaseOpenInventoryButtonLayout.setLayoutParams(Utilities.EQUALHEIGHTPARAMS);
			orderBaseDiscountButton.setVisibility(View.INVISIBLE);
			orderBaseMoveReceiptButton.setVisibility(View.INVISIBLE);
			orderBaseRemoveAllButton.setVisibility(mainActivity.accType <= 2 ? View.VISIBLE : View.INVISIBLE);
			
			if(show){
				orderBaseConfirmButton.setVisibility(View.INVISIBLE);
				orderBaseDrawButton.setVisibility(View.VISIBLE);
				orderBaseReceiptButton.setVisibility(View.VISIBLE);
				orderBasePrintButton.setVisibility(View.VISIBLE);
				orderBaseConfirmButton.setLayoutParams(Utilities.NOWIDTHPARAMS);
				orderBaseDiscountButton.setLayoutParams(Utilities.NOWIDTHPARAMS);
				orderBaseDrawButton.setLayoutParams(Utilities.EQUALWIDTHPARAMS);
				orderBaseReceiptButton.setLayoutParams(Utilities.EQUALWIDTHPARAMS);
				orderBasePrintButton.setLayoutParams(Utilities.EQUALWIDTHPARAMS);
			}
			else{
				orderBaseConfirmButton.setVisibility(View.VISIBLE);
				orderBaseDrawButton.setVisibility(View.INVISIBLE);
				orderBaseReceiptButton.setVisibility(View.INVISIBLE);
				orderBasePrintButton.setVisibility(View.INVISIBLE);
				orderBaseConfirmButton.setLayoutParams(Utilities.EQUALWIDTHPARAMS);
				orderBaseDiscountButton.setLayoutParams(Utilities.NOWIDTHPARAMS);
				orderBaseDrawButton.setLayoutParams(Utilities.NOWIDTHPARAMS);
				orderBaseReceiptButton.setLayoutParams(Utilities.NOWIDTHPARAMS);
				orderBasePrintButton.setLayoutParams(Utilities.NOWIDTHPARAMS);
			}
		}
		else{
			orderBaseOpenInventoryButtonLayout.setLayoutParams(Utilities.NOHEIGHTPARAMS);
			orderBaseDiscountButton.setVisibility(View.INVISIBLE);
			orderBaseMoveReceiptButton.setVisibility(View.INVISIBLE);
			orderBaseRemoveAllButton.setVisibility(View.VISIBLE);
			
			if(show){
				orderBaseConfirmButton.setVisibility(View.INVISIBLE);
				orderBaseDrawButton.setVisibility(View.INVISIBLE);
				orderBaseReceiptButton.setVisibility(View.VISIBLE);
				orderBasePrintButton.setVisibility(View.INVISIBLE);
				orderBaseConfirmButton.setLayoutParams(Utilities.NOWIDTHPARAMS);
				orderBaseDiscountButton.setLayoutParams(Utilities.NOWIDTHPARAMS);
				orderBaseDrawButton.setLayoutParams(Utilities.NOWIDTHPARAMS);
				orderBaseReceiptButton.setLayoutParams(Utilities.EQUALWIDTHPARAMS);
				orderBasePrintButton.setLayoutParams(Utilities.NOWIDTHPARAMS);
			}
			else{
				orderBaseConfirmButton.setVisibility(View.VISIBLE);
				orderBaseDrawButton.setVisibility(View.INVISIBLE);
				orderBaseReceiptButton.setVisibility(View.INVISIBLE);
				orderBasePrintButton.setVisibility(View.INVISIBLE);
				orderBaseConfirmButton.setLayoutParams(Utilities.EQUALWIDTHPARAMS);
				orderBaseDiscountButton.setLayoutParams(Utilities.NOWIDTHPARAMS);
				orderBaseDrawButton.setLayoutParams(Utilities.NOWIDTHPARAMS);
				orderBaseReceiptButton.setLayoutParams(Utilities.NOWIDTHPARAMS);
				orderBasePrintButton.setLayoutParams(Utilities.NOWIDTHPARAMS);
			}
		}
	}
	
	/**
	 * Each slot holds one child: earlier content is removed before the new view is added with
	 * MATCHPARENTPARAMS.
	 */
	public void SetTopView(View v){
		orderBaseTopView.removeAllViews();
		v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		orderBaseTopView.addView(v);
	}
	
	public void SetLeftView(View v){
		orderBaseLeftView.removeAllViews();
		v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		orderBaseLeftView.addView(v);
		// Only the left slot also has its orientation forced to horizontal.
		orderBaseLeftView.setOrientation(LinearLayout.HORIZONTAL);
	}
	
	public void SetRightView(View v){
		orderBaseRightView.removeAllViews();
		v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		orderBaseRightView.addView(v);
	}
	
	/**
	 * Every request on the shared networkConnection uses the same sequence: set the method name,
	 * ClearParams, add parameters, then PostResult with the callback that handles the reply.
	 */
	public void GetAllCharges(){
		mainActivity.networkConnection.SetMethodName("getAllCharges");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.PostResult(getAllChargesCallBack);
	}
	
	/**
	 * Reply handler for getAllCharges. It runs its work through runOnUiThread because it updates
	 * TextViews.
	 */
	protected NetworkResultCallBack getAllChargesCallBack = new NetworkResultCallBack(){
		public void Callback(final String result){
			mainActivity.runOnUiThread(new Runnable(){
				public void run(){
					if(result != null && !result.equals("")){
						try {
							JSONObject resultObject = new JSONObject(result);
							if(resultObject != null){
								if(resultObject.getInt("result") == 0){
									int tableId = mainActivity.orderCart.GetTableId();
									Utilities.Debug("tableId " + tableId);
									
									// The service charge applies only to a real table; when
									// GetTableId is 0 or less, which UpdateTableNo shows as
									// packing, it is forced to 0, while gst is always taken from
									// the reply. A non-zero result code or a JSON error leaves the
									// earlier rates unchanged.
									serviceCharge =  tableId <= 0 ? 0 : resultObject.getInt("serviceCharge");
									gst =  resultObject.getInt("gst");
									
									orderBaseGSTTextView.setText(gst + "%");
									orderBaseServiceChargeTextView.setText(serviceCharge + "%");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	};
	
	/**
	 * One handler for all action buttons, dispatched by comparing the clicked view with each bound
	 * button.
	 */
	protected OnClickListener onClickListener = new OnClickListener(){
		public void onClick(View v){
			String errorMessage = "";
			Utilities.Debug("View >>>>" + v.toString());
			if(v == orderBaseConfirmButton){
				// Accounts up to type 3 confirm at once; type 6 must first enter a pin, and
				// pinCodeListener then confirms; any other type does nothing here.
				if(mainActivity.accType <= 3){
					ConfirmOrderCartItem();
				}
				else if(mainActivity.accType == 6){
					pinCode.Clear();
					pinCode.Show(true);
				}
			}
			else if(v == orderBaseDiscountButton){
				// With a cart item selected (id above 0), the user first chooses between an item
				// discount and an order discount; otherwise the discount dialog opens directly.
				if(mainActivity.orderCart.GetSelectedItemId() >  0){
					discountChoice.SetItemName(mainActivity.orderCart.GetSelectedItemName());
					discountChoice.Show(true);
				}
				else{
					discountDialog.Show(true);
				}
			}
			else if(v == orderBaseDrawButton){
				// Opening the drawer requires mainActivity.openCashDrawer; a standalone cash
				// drawer and one attached to the printer are each opened if present. Without
				// permission, the error is shown by the check at the end of onClick.
				if(mainActivity.openCashDrawer){
					if(mainActivity.cashDrawer != null)
						mainActivity.cashDrawer.OpenCashBox();
					if(mainActivity.printer != null)
						mainActivity.printer.OpenCashDrawer();
				}
				else{
					errorMessage = "You are not authorized to do this action";
				}
			}
			else if(v == orderBaseReceiptButton){
				// Prints an interim bill. It needs a positive order total, and receiptThread must
				// be null so that only one print job runs at a time; the worker clears it when
				// done.
				if(mainActivity.orderCart.GetTotalOfOrder() > 0 && receiptThread == null){
					Utilities.PromptLoading(mainActivity, true);
					Utilities.Debug("Thread");
					// The bill carries the time it was printed, not an invoice time.
					invoiceDate = new Date().getTime();
					// paymentType 0 builds a bill with no company header, cashier name or
					// payment lines. It is built here, on the UI thread, where the poll rebuilds
					// the cart.
					GenerateReceiptText(0, false);
					// Printer I/O runs on a worker thread; the printer is connected first if it is
					// not already open. Because GenerateReceiptText emptied receiptText2, this
					// bill carries no banner.
					receiptThread = new Thread(){
						public void run(){
							if(mainActivity.printer != null){
								if(!mainActivity.printer.IsOpened()){
									mainActivity.printer.Connect();	
								}
								PrintReceipt(0);
								mainActivity.printer.HalfCutPaper();
							}
							receiptThread = null;
							Utilities.PromptLoading(mainActivity, false);
						}
					};
					receiptThread.start();
					
					// For accType 6 the server is also notified that the table has a new order.
					if(mainActivity.accType == 6)
						InformNewOrder();
				}
			}
			else if(v == orderBasePrintButton){
				Utilities.Debug("GetTotalOfOrder >>>>" + mainActivity.orderCart.GetTotalOfOrder());
				// Only an order with a positive total can go on to the single-or-split bill
				// prompt.
				if(mainActivity.orderCart.GetTotalOfOrder() > 0){
					Utilities.Debug("AllItemsDelivered() >>>>" + mainActivity.orderCart.AllItemsDelivered());
					PromptSplitBill();
				}
			}
			else if(v == orderBaseAddItemButton){
				// Add and remove item are handled by whoever registered through SetCallBack;
				// without a callback these buttons do nothing.
				if(orderBaseCallBack != null)
					orderBaseCallBack.AddItemButtonPressed();
			}
			else if(v == orderBaseRemoveItemButton){
				if(orderBaseCallBack != null){
					orderBaseCallBack.RemoveItemButtonPressed();
				}
			}
			else if(v == orderBaseRemoveAllButton){
				mainActivity.orderCart.RemoveItemConfirmation();
			}
			else if(v == orderBaseMoveReceiptButton){
				
			}
			else if(v == orderBaseOpenInventoryButton){
				// Builds a name-to-id map of all items, with an empty-name entry mapped to 0
				// first. Items that share a name keep only the id put last, and HashMap keeps no
				// order, so OpenInventory gets entries in no fixed order.
				openInventory.Clear();
				
				Map<String, Integer> inventoryList = new HashMap<String, Integer>();
				Map<Integer, ItemData> itemList = mainActivity.itemManager.ItemList();
				inventoryList.put("", 0);
				for(ItemData item : itemList.values()){
					inventoryList.put(item.itemName, item.itemId); 
				}
				
				openInventory.UpdateInventoryList(mainActivity.orderCart.GetTableId(), inventoryList, mainActivity.orderCart.GetWaiterItemList());
				openInventory.Show(true);
			}
			// Only the Draw branch sets errorMessage, so the alert appears only when the drawer
			// was refused.
			if(!errorMessage.equals("")){
				Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
			}
		}
	};
	
	/**
	 * Sends the order only when the cart reports unsaved changes, passing whatever pin the pin pad
	 * currently holds.
	 */
	public void ConfirmOrderCartItem(){
		if(mainActivity.orderCart.IsChangesMade()){
			mainActivity.orderCart.ConfirmOrderCartItem(pinCode.GetPin());
		}
	}
	
	protected OnClickListener pinCodeListener = new OnClickListener(){
		public void onClick(View v){
			ConfirmOrderCartItem();
		}
	};
	
	/**
	 * Passing the selected cart id makes the discount dialog's result go to the cart as an item
	 * discount in DiscountAmount or DiscountPriceAmount.
	 */
	protected OnClickListener itemDiscountListener = new OnClickListener(){
		public void onClick(View v){
			discountChoice.Show(false);
			discountDialog.SetId(mainActivity.orderCart.GetSelectedItemCartId());
			discountDialog.Show(true);
		}
	};
	
	/**
	 * An empty id makes the discount dialog's result apply to the whole order.
	 */
	protected OnClickListener totalDiscountListener = new OnClickListener(){
		public void onClick(View v){
			discountChoice.Show(false);
			discountDialog.SetId("");
			discountDialog.Show(true);
		}
	};
	
	/**
	 * Waits 500 ms on a background thread, then reopens the bill prompt on the UI thread; an
	 * interrupted sleep is ignored and the prompt still opens.
	 */
	protected OnClickListener proceedPaymentDialogListener = new OnClickListener(){
		public void onClick(View v){
			new Thread(){
				public void run(){
					try { Thread.sleep(500); }catch(Exception e){}
					mainActivity.runOnUiThread(new Runnable(){
						public void run(){
							PromptSplitBill();
						}
					});
					
				}
			}.start();
		}
	};
	
	/**
	 * Single bill goes straight to choosing a payment type for the full remaining amount.
	 */
	protected OnClickListener singleBillListener = new OnClickListener(){
		public void onClick(View v){
			PromptPaymentType();
		}
	};
	
	/**
	 * The background thread only hops back to the UI thread to show a second prompt: split by item
	 * or split by amount.
	 */
	protected OnClickListener splitBillListener = new OnClickListener(){
		public void onClick(View v){
			new Thread(){
				public void run(){
					mainActivity.runOnUiThread(new Runnable(){
						public void run(){
							Utilities.PromptDialog(mainActivity, mainActivity.getResources().getString(R.string.split_bill), "", 
									mainActivity.getResources().getString(R.string.split_item), mainActivity.getResources().getString(R.string.split_amount), splitItemListener, splitAmountListener);
						}
					});
					
				}
			}.start();
		}
	};
	
	protected OnClickListener splitItemListener = new OnClickListener(){
		public void onClick(View v){
			PromptSplitItemList();
		}
	};
	
	protected OnClickListener splitAmountListener = new OnClickListener(){
		public void onClick(View v){
			PromptSplitAmountList();
		}
	};
	
	/**
	 * Fire-and-forget request: no result callback is given, so the reply is not read.
	 */
	public void InformNewOrder(){
		mainActivity.networkConnection.SetMethodName("informNewOrder");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("tableId", "" + mainActivity.orderCart.GetTableId());
		mainActivity.networkConnection.PostResult(null);
	}
	
	/**
	 * Prints an interim bill like the Receipt button, but with splitBill true it lists only the
	 * items in splitBillData. After printing, the worker drops that selection. If the guard fails,
	 * nothing is printed and splitBillData stays set.
	 */
	public void PrintReceipt(boolean splitBill) {
		if(mainActivity.orderCart.GetTotalOfOrder() > 0 && receiptThread == null){
			Utilities.PromptLoading(mainActivity, true);
			Utilities.Debug("Thread");
			invoiceDate = new Date().getTime();
			GenerateReceiptText(0, splitBill);
			receiptThread = new Thread(){
				public void run(){
					if(mainActivity.printer != null){
						if(!mainActivity.printer.IsOpened()){
							mainActivity.printer.Connect();	
						}
						// Calls the int overload, which sends the prepared text to the printer; it
						// does not call this method again.
						PrintReceipt(0);
						mainActivity.printer.HalfCutPaper();
					}
					receiptThread = null;
					
					if(splitBillData != null) {
						splitBillData.Clear();
						splitBillData = null;
					}
					Utilities.PromptLoading(mainActivity, false);
				}
			};
			receiptThread.start();
		}
	}
	
	/**
	 * Loads the cart's split list into the picker; the user's selection comes back through
	 * ReturnData.
	 */
	public void PromptSplitItemList(){
		splitBillList.Clear();
		splitBillList.SetOrderList(mainActivity.orderCart.GetSplitOrderCartList());
		splitBillList.Show(true);
	}
	
	/**
	 * Refreshes the labels and the price display, and drops any earlier item selection, so the
	 * bill starts from the whole cart.
	 */
	public void PromptSplitBill(){
		UpdateTotal();
		DisplayTotal();
		
		if(splitBillData != null)
			splitBillData.Clear();
		splitBillData = null;
		
		// Once part payments exist, the split choice leads straight to split by amount; split by
		// item is offered only before any amount has been paid.
		if(mainActivity.orderCart.GetPaidTotal() > 0) {
			Utilities.PromptDialog(mainActivity, mainActivity.getResources().getString(R.string.split_bill), "", 
					mainActivity.getResources().getString(R.string.single_bill), mainActivity.getResources().getString(R.string.split_bill), singleBillListener, splitAmountListener);
		} else {
			Utilities.PromptDialog(mainActivity, mainActivity.getResources().getString(R.string.split_bill), "", 
					mainActivity.getResources().getString(R.string.single_bill), mainActivity.getResources().getString(R.string.split_bill), singleBillListener, splitBillListener);
		}
	}
	
	public void PromptSplitAmountList(){
		PromptPaymentType(true);
	}
	
	public void PromptPaymentType(){
		PromptPaymentType(false);
	}
	
	/**
	 * StopUpdateCart(true) here is undone by StopUpdateCart(false) on cancel in
	 * paymentTypeClicked, after a full payment succeeds, and after a split-bill payment succeeds.
	 * An error reply or a part payment leaves it in force.
	 */
	public void PromptPaymentType(boolean splitAmount){
		mainActivity.orderCart.StopUpdateCart(true);
		paymentType.SetCallBack(this);
		paymentType.SplitAmount(splitAmount);
		paymentType.Show(true);
	}
	
	/**
	 * The Yes button removes every cart item and recomputes the totals; itemName is not used in
	 * the prompt.
	 */
	public void RemoveItemsConfirmation(String itemName){
		Utilities.PromptDialog(mainActivity, "Confirmation", "Remove All?", "Yes", "No", removeItemsDialogListener, null);
	}
	
	protected OnClickListener removeItemsDialogListener = new OnClickListener(){
		public void onClick(View v){
			mainActivity.orderCart.RemoveItemAll();
			UpdateTotal();
		}
	};
	
	public void ProceedPaymentConfirmation(){
		Utilities.PromptDialog(mainActivity, "Confirmation", "Some of the dishes not yet ready? Proceed with the payment?", "Yes", "No", proceedPaymentDialogListener, null);
	}
	
	/**
	 * Reply handler for makePayment. On success it stores the invoice id, the server's creation
	 * time (replacing the local invoiceDate) and the packing number, then branches on fullPayment.
	 */
	protected NetworkResultCallBack makePaymentCallBack = new NetworkResultCallBack(){
		public void Callback(final String result){
			mainActivity.runOnUiThread(new Runnable(){
				public void run(){
					String errorMessage = "";
					if(result != null && !result.equals("")){
						try {
							JSONObject resultObject = new JSONObject(result);
							if(result != null && resultObject.getInt("result") == 0){
								invoiceId = resultObject.getString("invoiceId");
								invoiceDate = resultObject.getLong("createDate");
								packingNo = resultObject.getString("packingNo");
								final int paymentType = resultObject.getInt("paymentType");
								// fullPayment false in the reply means this was a part payment of
								// a split amount.
								final boolean splitAmount = resultObject.getBoolean("fullPayment") == false ? true : false;
								if(splitAmount) {
									// Rebuilds the paid list from the reply, keyed by payment id
									// with amounts rounded to two decimals. The cart and its lower
									// remaining amount stay on screen, and the receipt omits the
									// payment-type line.
									JSONArray paidListArray = resultObject.getJSONArray("paidList");
									Map<Integer, SplitAmount> paidList = new HashMap<Integer, SplitAmount>();
									for(int i = 0; i < paidListArray.length(); i++) {
										JSONObject paidObject = paidListArray.getJSONObject(i);
										SplitAmount item = new SplitAmount(paidObject.getInt("id"), paidObject.getInt("paymentType"), Utilities.RoundTwoDecimals(paidObject.getDouble("amount")));
										paidList.put(item.id, item);
									}
									mainActivity.orderCart.UpdatePaidList(paidList);
									UpdateTotal();
									ProceedCheckout(paymentType, false, splitAmount);
								} else {
									// Full payment: print both copies, show change for cash (code
									// 1), then clear the order and let cart updates resume.
									ProceedCheckout(paymentType, false, splitAmount);
									
									if(paymentType == 1){
										Utilities.PromptAlert(mainActivity, "Change", "Amount $" + Utilities.RoundTwoDecimalsInText(change), "OK");
										change = 0;
									}
									mainActivity.orderCart.ClearPackingOrderId();
									Clear();
									mainActivity.orderCart.StopUpdateCart(false);
								}
							}
							else{
								// A non-zero result shows the server's errorMessage; an empty
								// reply or bad JSON shows a generic failure. The loading prompt
								// opened by MakePayment is dismissed in every case.
								errorMessage = resultObject.getString("errorMessage");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errorMessage = "Failed to make payment";
						}
					}
					else{
						errorMessage = "Failed to make payment";
					}
					if(!errorMessage.equals("")){
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					}
					Utilities.PromptLoading(mainActivity, false);
					Utilities.Debug("Print Close");
				}
			});
		}
	};
	
	/**
	 * Posts a whole-cart or part payment. referenceId is the date in epoch milliseconds, and
	 * fullPayment is sent as the inverse of splitAmount, so a part payment sends "false". The
	 * order discount fields go with it so the server can apply them.
	 */
	public void MakePayment(Date date, int paymentType, double cash, boolean splitAmount){
		Utilities.Debug("Print" + splitAmount);
		// Kept for the receipt's cash and change lines.
		this.cash = cash;
		Utilities.PromptLoading(mainActivity, true);
		mainActivity.networkConnection.SetMethodName("makePayment");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("referenceId", "" + date.getTime());
		mainActivity.networkConnection.AddParams("tableId", "" + mainActivity.orderCart.GetTableId());
		mainActivity.networkConnection.AddParams("paymentType", "" + paymentType);
		mainActivity.networkConnection.AddParams("discountType", "" + discountType);
		mainActivity.networkConnection.AddParams("discount", "" + discount);
		mainActivity.networkConnection.AddParams("discountPrice", "" + discountPrice);
		mainActivity.networkConnection.AddParams("cash", "" + cash);
		mainActivity.networkConnection.AddParams("fullPayment", "" + !splitAmount);
		mainActivity.networkConnection.PostResult(makePaymentCallBack);
	}
	
	/**
	 * Pays for the current item selection; MakeSplitBillPayment does nothing if there is no
	 * selection or it is empty.
	 */
	public void SplitBillCheckOut(){
		if(mainActivity.orderCart.GetTotalOfOrder() > 0){
			Date date = Calendar.getInstance().getTime();
			MakeSplitBillPayment(date, splitBillData);
		}
	}
	
	public void Checkout(int paymentType, double cash){ 
		Checkout(paymentType, cash, false);
	}
	
	/**
	 * A whole-cart payment, or any split-by-amount part payment, goes to makePayment. A
	 * split-by-item payment stores the cash and type in splitBillData and goes to
	 * makeSplitBillPayment. A zero total only dismisses the loading prompt.
	 */
	public void Checkout(int paymentType, double cash, boolean splitAmount){
		// The banner set here is emptied by GenerateReceiptText before anything is printed, so it
		// never reaches paper on this path.
		PrintReceiptLabel("DUPLICATE COPY");
		if(mainActivity.orderCart.GetTotalOfOrder() > 0){
			Date date = Calendar.getInstance().getTime();
			if(splitBillData == null || splitAmount){
				MakePayment(date, paymentType, cash, splitAmount);
			}
			else {
				splitBillData.cashPaid = cash;
				splitBillData.paymentType = paymentType;
				MakeSplitBillPayment(date, splitBillData);
			}
		}
		else{
			Utilities.PromptLoading(mainActivity, false);
		}
	}
	
	public void ProceedCheckout(int paymentType, boolean splitBill) {
		ProceedCheckout(paymentType, splitBill, false);
	}
	
	/**
	 * Called from the payment replies on the UI thread. It rebuilds the receipt, opens the drawer
	 * for cash, prints the receipt twice, then refreshes item availability whether or not a
	 * printer exists.
	 */
	public void ProceedCheckout(int paymentType, boolean splitBill, boolean splitAmount){
		PrintReceiptLabel("DUPLICATE COPY");
		GenerateReceiptText(paymentType, splitBill, splitAmount);
		// The printer's drawer kick is nested inside the cash-drawer check, so it fires only when
		// mainActivity.cashDrawer is also present.
		if(paymentType == 1 && mainActivity.cashDrawer != null){
			mainActivity.cashDrawer.OpenCashBox();
			if(mainActivity.printer != null)
				mainActivity.printer.OpenCashDrawer();
		}
		
		if(mainActivity.printer != null){
			if(!mainActivity.printer.IsOpened()){
				mainActivity.printer.Connect();	
			}
			// The first copy has no banner because GenerateReceiptText just emptied receiptText2.
			// After a half cut and a 500 ms pause, the banner is rebuilt, so only the second copy,
			// ended by a full cut, carries DUPLICATE COPY.
			PrintReceipt(paymentType);
			mainActivity.printer.HalfCutPaper();
			try { Thread.sleep(500); }catch(Exception e){};
			PrintReceiptLabel("DUPLICATE COPY");
			PrintReceipt(paymentType);
			mainActivity.printer.FullCutPaper();
		}
		
		// update item availability
		mainActivity.itemManager.UpdateAllItemsAvailability();
	}
	
	/**
	 * packingNo must already be set by a payment reply; this is only called for payment receipts,
	 * and ProceedCheckout runs only from those replies.
	 */
	public void PrintPackingNo(){
		if(!packingNo.equals("")){
			receiptText += Utilities.AlignString("<<Packing No: " + packingNo + ">>", Utilities.RECEIPTMAXLENGTH, HALIGN.CENTER) + "\n";	
		}
	}
	
	/**
	 * Returns the amount still owed and updates three labels. Steps: cart total, minus the order
	 * discount, plus service charge on the discounted amount, plus GST on that sum, each charge
	 * rounded to two decimals. Example: 100, 10% discount gives 90.00, 10% service adds 9.00 for
	 * 99.00, 7% GST adds 6.93 for 105.93. That sum is passed through RoundUpAmount and shown as
	 * Total. Amounts already paid are then subtracted for Remaining. The arithmetic must match
	 * PrintAllCharges so screen and receipt agree.
	 */
	public double UpdateTotal(){
		double total = 0;
		// With an item selection, only the selected items count toward the total.
		if(splitBillData == null){
			total = mainActivity.orderCart.GetTotalAfterDiscount();
		}
		else{
			total = mainActivity.orderCart.GetTotalAfterDiscount(splitBillData.selectedList);
		}
		
		Utilities.Debug("total0 " + total);
		if(discountType == 0){
			if(discount > 0){
				// The percentage discount is rounded before it is subtracted, the same as on the
				// receipt.
				double discountAmount = Utilities.RoundTwoDecimals((discount * total)/100);
				total -= discountAmount;
			}
		}
		else if(discountType == 1){
			if(discountPrice > 0){
				total -= discountPrice;
			}
		}
		
		Utilities.Debug("total " + total);
		if(serviceCharge > 0){
			double serviceChargeAmount = Utilities.RoundTwoDecimals((serviceCharge * total)/100);
			total += serviceChargeAmount;
		}

		if(gst > 0){
			double gstCharge = Utilities.RoundTwoDecimals((gst * total)/100);
			total += gstCharge;
		}
		
		Utilities.Debug("total1 " + total);
		total = Utilities.RoundUpAmount(total);
		Utilities.Debug("total2 " + total);
		orderBaseTotalTextView.setText("$" + Utilities.RoundTwoDecimalsInText(total));
		orderBasePaidTextView.setText("$" + Utilities.RoundTwoDecimalsInText(mainActivity.orderCart.GetPaidTotal()));
		// The value returned, and shown by DisplayTotal and CashPaid, is what remains after
		// earlier part payments, not the grand total.
		total -= mainActivity.orderCart.GetPaidTotal();
		orderBaseRemainingTextView.setText("$" + Utilities.RoundTwoDecimalsInText(total));
		return total;
	}
	
	public void GenerateReceiptText(int paymentType, boolean splitBill){
		GenerateReceiptText(paymentType, splitBill, false);
	}
	
	/**
	 * Rebuilds receiptText from scratch. paymentType above 0 marks a payment receipt with the
	 * company header, cashier, payment line, packing number and thanks; 0 makes a plain bill.
	 * splitBill limits items to splitBillData, and splitAmount drops the payment-type line. The
	 * result is upper-cased, and receiptText2 is emptied, so any banner must be set after this
	 * call.
	 */
	public void GenerateReceiptText(int paymentType, boolean splitBill, boolean splitAmount){
		Date date = new Date(invoiceDate);
		if(invoiceDate == 0)
			date = Calendar.getInstance().getTime();
		
		SimpleDateFormat sdf_date = new SimpleDateFormat("dd/MM/yyyy"); 
		SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm"); 
		receiptText = "";
		
		// Blank header constants are skipped; phone and fax are joined on one line with a
		// five-space gap when both are set.
		if(paymentType > 0){
			receiptText += Utilities.AlignString(COMPANY_NAME, Utilities.RECEIPTMAXLENGTH, HALIGN.CENTER) + "\n";
			if(!COMPANY_WEBSITE.equals(""))
				receiptText += Utilities.AlignString(COMPANY_WEBSITE, Utilities.RECEIPTMAXLENGTH, HALIGN.CENTER) + "\n";
			if(!COMPANY_ADDRESS.equals(""))
				receiptText += Utilities.AlignString(COMPANY_ADDRESS, Utilities.RECEIPTMAXLENGTH, HALIGN.CENTER) + "\n";
			if(!COMPANY_CITY.equals(""))
				receiptText += Utilities.AlignString(COMPANY_CITY, Utilities.RECEIPTMAXLENGTH, HALIGN.CENTER) + "\n";
			String contactNoAndFax = "";
			if(!COMPANY_PHONE_NO.equals(""))
				contactNoAndFax += "Tel: " + COMPANY_PHONE_NO;
			if(!COMPANY_FAX_NO.equals("")){
				if(!contactNoAndFax.equals(""))
					contactNoAndFax += "     ";
				contactNoAndFax += "Fax: ";
			}
			if(!contactNoAndFax.equals("")){
				receiptText += Utilities.AlignString(contactNoAndFax, Utilities.RECEIPTMAXLENGTH, HALIGN.CENTER) + "\n\n";
			}
		}
		
		String packingName = mainActivity.orderCart.GetCustomerName();
		if(!packingName.equals(""))
			packingName = "(" + packingName + ")";
		// The left side has the table number with the customer name in brackets, or is blank for
		// packing orders. The right side shows the cashier only on payment receipts.
		receiptText += Utilities.MergeStringWithSpace(mainActivity.orderCart.GetTableId() > 0 ? "Table No: " + mainActivity.orderCart.GetTableId() + " " + packingName : "", paymentType > 0 ? "Cashier: " + mainActivity.displayName : "", Utilities.RECEIPTMAXLENGTH) + "\n";
		receiptText += Utilities.MergeStringWithSpace("Waiters: " + mainActivity.orderCart.GetWaiterText(), "", Utilities.RECEIPTMAXLENGTH) + "\n";
		receiptText += Utilities.MergeStringWithSpace((invoiceId != null && !invoiceId.equals("") ? "Invoice No: " + invoiceId : ""), sdf_date.format(date) + "   " + sdf_time.format(date), Utilities.RECEIPTMAXLENGTH) + "\n";
		
		receiptText += "_______________________________________________\n";
		// Item and Amount are spread over 36 columns, then QTY is put in front across the full
		// receipt width.
		String labelPrice = Utilities.MergeStringWithSpace("Item", "Amount", 36);
		receiptText += Utilities.MergeStringWithSpace("QTY", labelPrice, Utilities.RECEIPTMAXLENGTH) + "\n";
		receiptText += "_______________________________________________\n";
		
		double total = 0;
		
		// Any exception while reading the cart, including splitBill with no splitBillData, is
		// swallowed; total then stays 0 for the charge lines below.
		try{
			if(splitBill){
				receiptText += mainActivity.orderCart.GetPrintText(splitBillData.selectedList);
				total = Utilities.RoundTwoDecimals(mainActivity.orderCart.GetTotalAfterDiscount(splitBillData.selectedList));
				// A split bill prints the cash stored with the selection rather than the last
				// value from MakePayment.
				cash = splitBillData.cashPaid;
			}
			else{
				receiptText += mainActivity.orderCart.GetPrintText();
				total = Utilities.RoundTwoDecimals(mainActivity.orderCart.GetTotalAfterDiscount());
			}
		}catch(Exception e) { }
		
		receiptText += "_______________________________________________\n";
		
		// Charges turn the subtotal into the grand total, then earlier part payments reduce it to
		// the remaining amount, which the payment line uses.
		total = PrintAllCharges(total);
		total = PrintPaidAmount(total);
		
		if(paymentType > 0) {
			if(!splitAmount) {
				PrintPaymentType(paymentType, total);
			}
			
			receiptText += "_______________________________________________\n";
			PrintPackingNo();
			receiptText += Utilities.AlignString("Thank You For Visiting " + COMPANY_NAME, Utilities.RECEIPTMAXLENGTH, HALIGN.CENTER) + "\n";
		} else {
			receiptText += "_______________________________________________\n\n";
		}
		
		receiptText = receiptText.toUpperCase();
		receiptText2 = "";
	}
	
	public void QueueToShow(String text1, String text2){
		QueueToShow(text1, text2, true);
	}
	
	/**
	 * Adds a message to the queue and, if the price display is open and no drain thread is
	 * running, starts one. While the display is closed, messages pile up and are shown when a
	 * later call starts a thread.
	 */
	public void QueueToShow(String text1, String text2, boolean showTotal){
		PriceDisplayData data = new PriceDisplayData(text1, text2, showTotal);
		priceDisplayQueueList.add(data);
		if(mainActivity.priceDisplay != null && mainActivity.priceDisplay.IsOpened()){
			if(!threadStart) {
				threadStart = true;
				priceDisplayThread.interrupt();
				priceDisplayThread = null;
				priceDisplayThread = new Thread(){
					public void run(){
						try {
							boolean showTotal = true;
							// Each message stays up 1 s while more are waiting and 2 s when it is
							// the last. Example: two quick discount messages show for 1 s and 2 s,
							// then the total. The last message's showTotal decides whether the
							// total replaces it, and CashPaid passes false so the change stays
							// visible.
							do{
								PriceDisplayData data = priceDisplayQueueList.get(0);
								String text1 = data.text1;
								String text2 = data.text2;
								showTotal = data.showTotal;
								priceDisplayQueueList.remove(0);
								mainActivity.priceDisplay.Clear();
								mainActivity.priceDisplay.SetText(text1, 0);
								mainActivity.priceDisplay.SetText(text2, 1);
								mainActivity.priceDisplay.Show();
								if(priceDisplayQueueList.size() > 0)
									Thread.sleep(1000);
								else
									Thread.sleep(2000);
							}while(priceDisplayQueueList.size() > 0);
							if(showTotal)
								DisplayTotal();
							threadStart = false;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				priceDisplayThread.start();
			}
		}
	}
	
	/**
	 * Runs through runOnUiThread because UpdateTotal also writes the on-screen labels; the display
	 * shows the remaining amount under "Total Price".
	 */
	public void DisplayTotal(){
		if(mainActivity.priceDisplay != null && mainActivity.priceDisplay.IsOpened()){
			mainActivity.runOnUiThread(new Runnable(){
				public void run(){
					mainActivity.priceDisplay.Clear();
					mainActivity.priceDisplay.SetText("Total Price", 0);
					mainActivity.priceDisplay.SetText(QuantityAndPriceInText(0, UpdateTotal()), 1);
					mainActivity.priceDisplay.Show();
				}
			});
			
		}
	}
	
	/**
	 * Builds a 20-character display line: an optional "X" and quantity on the left, the dollar
	 * price on the right, and spaces between. Example: quantity 2 gives "X2", and a 5-character
	 * price gets 13 spaces. Quantity 0 leaves the price right-aligned, and text longer than 20
	 * characters gets no padding.
	 */
	public String QuantityAndPriceInText(int quantity, double price){
		String quantityInText = "";
		if(quantity > 0)
			quantityInText = "X" + quantity;
		String priceInText = "$" + Utilities.RoundTwoDecimalsInText(price);
		String fullText = quantityInText;
		for(int i = quantityInText.length() + priceInText.length(); i < 20; i++){
			fullText += " ";
		}
		fullText += priceInText;
		return fullText;
	}
	
	// Builds a three-line '#' banner with the label centred in the middle line
	public void PrintReceiptLabel(String label){
		// Each line is a 12-space indent plus a 20-column frame. The top and bottom rows are all
		// '#', and the middle row has '#' only at columns 0 and 19. The label starts at (20 -
		// length)/2. Example: "DUPLICATE COPY" has 14 characters, so it starts at column 3 and,
		// with its trailing space, fills columns 3 to 17, leaving column 18 blank. The frame stays
		// 20 wide for labels up to 17 characters.
		receiptText2 = "";
		int labelStart = (20 - label.length())/2;
		for(int i = 0; i < 3; i++){
			String labelLine = "            ";
			for(int j = 0; j < 20; j++){
				if(i == 1 && j > 0 && j < 19){
					if(j == labelStart){
						labelLine += label + " ";
						// Skips the columns the label just filled; the loop's own increment moves
						// past the trailing space.
						j += label.length();
					}
					else{
						labelLine += " ";
					}
				}
				else{
					labelLine += "#";
				}
			}
			receiptText2 += labelLine + "\n";
		}
	}
	
	/**
	 * Appends the charge lines to receiptText and returns the rounded grand total, using the same
	 * order and rounding as UpdateTotal. The order discount, service charge and GST lines appear
	 * only when their value is above 0. SubTotal and the separator before Total appear only when
	 * at least one of them applies. Switching discount type resets the other value, so at most one
	 * discount line prints.
	 */
	public double PrintAllCharges(double total){
		if(discount > 0 || serviceCharge > 0 || gst > 0 || discountPrice > 0){
			receiptText += Utilities.MergeStringWithSpace("SubTotal", "$" + Utilities.RoundTwoDecimalsInText(total), Utilities.RECEIPTMAXLENGTH) + "\n";
		}
		
		if(discountType == 0){
			if(discount > 0){
				double discountAmount = Utilities.RoundTwoDecimals((discount * total)/100);
				total -= discountAmount;
				receiptText += Utilities.MergeStringWithSpace(discount + "% Discount", "(-$" + Utilities.RoundTwoDecimalsInText(discountAmount) + ")", Utilities.RECEIPTMAXLENGTH) + "\n";
			}
		}
		else if(discountType == 1){
			if(discountPrice > 0){
				total -= discountPrice;
				receiptText += Utilities.MergeStringWithSpace("Discount", "(-$" + Utilities.RoundTwoDecimalsInText(discountPrice) + ")", Utilities.RECEIPTMAXLENGTH) + "\n";
			}
		}
		
		if(serviceCharge > 0){
			double serviceChargeAmount = Utilities.RoundTwoDecimals((serviceCharge * total)/100);
			total += serviceChargeAmount;
			receiptText += Utilities.MergeStringWithSpace(serviceCharge + "% Service Charge", "$" + Utilities.RoundTwoDecimalsInText(serviceChargeAmount), Utilities.RECEIPTMAXLENGTH) + "\n";
		}

		if(gst > 0){
			double gstCharge = Utilities.RoundTwoDecimals((gst * total)/100);
			total += gstCharge;
			receiptText += Utilities.MergeStringWithSpace(gst + "% GST", "$" + Utilities.RoundTwoDecimalsInText(gstCharge), Utilities.RECEIPTMAXLENGTH) + "\n";
		}
		
		total = Utilities.RoundUpAmount(total);
		
		if(discount > 0 || serviceCharge > 0 || gst > 0 || discountPrice > 0){
			receiptText += "_______________________________________________\n";
			receiptText += Utilities.MergeStringWithSpace("Total", "$" + Utilities.RoundTwoDecimalsInText(total), Utilities.RECEIPTMAXLENGTH) + "\n";
		}
		else{
			receiptText += Utilities.MergeStringWithSpace("Total", "$" + Utilities.RoundTwoDecimalsInText(total), Utilities.RECEIPTMAXLENGTH) + "\n";
		}
		
		return total;
	}
	
	/**
	 * Lists earlier part payments in the order given by Utilities.SortByKeys, with a running
	 * Remaining after each. Example: grand total 100 with 40 cash then 30 VISA prints Remaining
	 * 60, then Remaining 30. A code outside 1 to 7 gets no label line but is still subtracted.
	 */
	public double PrintPaidAmount(double total) {
		Map<Integer, SplitAmount> paidList = Utilities.SortByKeys(mainActivity.orderCart.GetPaidList());
		for(SplitAmount splitAmount : paidList.values()) {
			if(splitAmount.paymentType == 1) {
				receiptText += Utilities.MergeStringWithSpace("Cash", "$" + Utilities.RoundTwoDecimalsInText(splitAmount.amount), Utilities.RECEIPTMAXLENGTH) + "\n";
			} else if(splitAmount.paymentType == 2) {
				receiptText += Utilities.MergeStringWithSpace("Nets", "$" + Utilities.RoundTwoDecimalsInText(splitAmount.amount), Utilities.RECEIPTMAXLENGTH) + "\n";
			} else if(splitAmount.paymentType == 3) {
				receiptText += Utilities.MergeStringWithSpace("Credit Card", "$" + Utilities.RoundTwoDecimalsInText(splitAmount.amount), Utilities.RECEIPTMAXLENGTH) + "\n";
			} else if(splitAmount.paymentType == 4) {
				receiptText += Utilities.MergeStringWithSpace("Credit Card (VISA)", "$" + Utilities.RoundTwoDecimalsInText(splitAmount.amount), Utilities.RECEIPTMAXLENGTH) + "\n";
			} else if(splitAmount.paymentType == 5) {
				receiptText += Utilities.MergeStringWithSpace("Credit Card (Master)", "$" + Utilities.RoundTwoDecimalsInText(splitAmount.amount), Utilities.RECEIPTMAXLENGTH) + "\n";
			} else if(splitAmount.paymentType == 6) {
				receiptText += Utilities.MergeStringWithSpace("Credit Card (Amex)", "$" + Utilities.RoundTwoDecimalsInText(splitAmount.amount), Utilities.RECEIPTMAXLENGTH) + "\n";
			} else if(splitAmount.paymentType == 7) {
				receiptText += Utilities.MergeStringWithSpace("Credit Card (Diner)", "$" + Utilities.RoundTwoDecimalsInText(splitAmount.amount), Utilities.RECEIPTMAXLENGTH) + "\n";
			}
			
			total -= splitAmount.amount;
			
			receiptText += "_______________________________________________\n";
			receiptText += Utilities.MergeStringWithSpace("Remaining", "$" + Utilities.RoundTwoDecimalsInText(total), Utilities.RECEIPTMAXLENGTH) + "\n";
		}
		return total;
	}
	
	/**
	 * total here is the amount still owed after part payments. For cash (code 1), change is
	 * tendered cash minus that amount: 50 tendered against 43.20 gives 6.80. For codes 2 to 7, the
	 * amount is printed under its card or NETS label; any other code adds nothing.
	 */
	public void PrintPaymentType(int paymentType, double total){
		if(paymentType == 1){
			receiptText += Utilities.MergeStringWithSpace("Cash", "$" + Utilities.RoundTwoDecimalsInText(cash), Utilities.RECEIPTMAXLENGTH) + "\n";
			receiptText += Utilities.MergeStringWithSpace("Change", "$" + Utilities.RoundTwoDecimalsInText(cash - total), Utilities.RECEIPTMAXLENGTH) + "\n";
		}
		else if(paymentType == 2){
			receiptText += Utilities.MergeStringWithSpace("Nets", "$" + Utilities.RoundTwoDecimalsInText(total), Utilities.RECEIPTMAXLENGTH) + "\n";	
		}
		else if(paymentType == 3){
			receiptText += Utilities.MergeStringWithSpace("Credit Card", "$" + Utilities.RoundTwoDecimalsInText(total), Utilities.RECEIPTMAXLENGTH) + "\n";	
		}
		else if(paymentType == 4){
			receiptText += Utilities.MergeStringWithSpace("Credit Card (VISA)", "$" + Utilities.RoundTwoDecimalsInText(total), Utilities.RECEIPTMAXLENGTH) + "\n";	
		}
		else if(paymentType == 5){
			receiptText += Utilities.MergeStringWithSpace("Credit Card (Master)", "$" + Utilities.RoundTwoDecimalsInText(total), Utilities.RECEIPTMAXLENGTH) + "\n";	
		}
		else if(paymentType == 6){
			receiptText += Utilities.MergeStringWithSpace("Credit Card (Amex)", "$" + Utilities.RoundTwoDecimalsInText(total), Utilities.RECEIPTMAXLENGTH) + "\n";	
		}
		else if(paymentType == 7){
			receiptText += Utilities.MergeStringWithSpace("Credit Card (Diner)", "$" + Utilities.RoundTwoDecimalsInText(total), Utilities.RECEIPTMAXLENGTH) + "\n";	
		}
	}
	
	/**
	 * Sends the prepared text to the printer on the caller's thread: an optional "*** RECEIPT ***"
	 * header for payment receipts, the company logo, the body, then the banner. The five newlines
	 * are added to receiptText2 itself, so they pile up if it is printed again without being
	 * rebuilt.
	 */
	public void PrintReceipt(int paymentType){
		String header = "";
		if(paymentType > 0){
			header = Utilities.AlignString("*** RECEIPT ***", Utilities.RECEIPTMAXLENGTH, HALIGN.CENTER) + "\n";
		}
		receiptText2 += "\n\n\n\n\n";
		mainActivity.printer.PrintText(header);
		mainActivity.printer.PrintImage(mainActivity.companyLogo);
		mainActivity.printer.PrintText(receiptText);
		mainActivity.printer.PrintText(receiptText2);
	}

	/**
	 * The table number, or the packing label when it is 0 or less, is shown, and the last cashier
	 * mode is applied again.
	 */
	public void UpdateTableNo(){
		int tableNo = mainActivity.orderCart.GetTableId();
		orderBaseTableNoText.setText(tableNo > 0 ? "TABLE " + tableNo : mainActivity.getResources().getString(R.string.packing));
		ShowCashierButtonView(showCashier);
	}
	
	/**
	 * Resets the per-order state after a full payment. The order discount, receipt text and
	 * invoice id are cleared, but gst and serviceCharge are kept for the next order.
	 */
	public void Clear(){
		receiptThread = null;
		receiptText = "";
		discount = 0;
		discountPrice = 0;
		invoiceId = "";

		orderBaseDiscountTextView.setText("0%");
		orderBaseGSTTextView.setText(gst + "%");
		orderBaseServiceChargeTextView.setText(serviceCharge + "%");
		orderBaseRemainingTextView.setText("$0.00");

		// Cashier mode is chosen before the cart is cleared: it applies only when the cart has no
		// unconfirmed changes.
		if(!mainActivity.orderCart.IsChangesMade())
			ShowCashierButtonView(true);
		else
			ShowCashierButtonView(false);
		
		mainActivity.orderCart.Clear();
		int tableNo = mainActivity.orderCart.GetTableId();
		orderBaseTableNoText.setText(tableNo > 0 ? "TABLE " + tableNo : mainActivity.getResources().getString(R.string.packing));
	}
	
	public View GetView(){
		return mainView;
	}

	/**
	 * For a full payment, cash opens the cash-entry dialog preset to the remaining amount, and
	 * codes 2 to 7 check out at once with cash 0. For a split amount, any type opens the
	 * cash-entry dialog tagged with that type, so the part amount is entered first. Cancel in
	 * either mode lets cart updates resume.
	 */
	@Override
	public void paymentTypeClicked(
			com.talsara.mitopubdemo.PaymentType.PAYMENTTYPE paymentType, boolean splitAmount) {
		if(!splitAmount){
			switch(paymentType){
			case CASH:
				UpdateTotal();
				DisplayTotal();
				cashPaid.Clear();
				cashPaid.SetCallBack(this);
				cashPaid.SetTotal(UpdateTotal());
				cashPaid.Show(true);
				break;
			case NETS:
				UpdateTotal();
				DisplayTotal();
				Checkout(2, 0);
				break;
			case CREDIT_CARD:
				UpdateTotal();
				DisplayTotal();
				Checkout(3, 0);
				break;
			case VISA:
				UpdateTotal();
				DisplayTotal();
				Checkout(4, 0);
				break;
			case MASTER:
				UpdateTotal();
				DisplayTotal();
				Checkout(5, 0);
				break;
			case AMEX:
				UpdateTotal();
				DisplayTotal();
				Checkout(6, 0);
				break;
			case DINER:
				UpdateTotal();
				DisplayTotal();
				Checkout(7, 0);
				break;
			case CANCEL:
				mainActivity.orderCart.StopUpdateCart(false);
				break;
			}
		} else {
			if(paymentType == PAYMENTTYPE.CANCEL) {
				mainActivity.orderCart.StopUpdateCart(false);
			} else {
				UpdateTotal();
				DisplayTotal();
				cashPaid.Clear();
				cashPaid.SetData(paymentType, splitAmount);
				cashPaid.SetCallBack(this);
				cashPaid.SetTotal(UpdateTotal());
				cashPaid.Show(true);
			}
		}
	}

	@Override
	public void DiscountAmount(String cartId, int discount) {
		if(cartId.equals("")){
			discountType = 0;
			this.discount = discount;
			discountPrice = 0;
			orderBaseDiscountTextView.setText(discount + "%");
		}
		else{
			mainActivity.orderCart.UpdateItemDiscount(discount);
		}
		UpdateTotal();
		QueueToShow("Discount", Utilities.MergeStringWithSpace("", "-" + discount + "%", 20));
	}

	@Override
	public void DiscountPriceAmount(String cartId, double discountPrice) {
		if(cartId.equals("")){
			discountType = 1;
			this.discountPrice = discountPrice;
			discount = 0;
			orderBaseDiscountTextView.setText("$" + Utilities.RoundTwoDecimalsInText(discountPrice));
		}
		else{
			mainActivity.orderCart.UpdateItemDiscountAmount(discountPrice);
		}
		UpdateTotal();
		QueueToShow("Discount", Utilities.MergeStringWithSpace("", "-$" + Utilities.RoundTwoDecimalsInText(discountPrice), 20));
	}

	@Override
	public void ReturnData(Map<Integer, Integer> selectedList, boolean makePayment) {
		if(selectedList != null && selectedList.size() > 0){
			splitBillData = new SplitBillData();
			splitBillData.selectedList = selectedList;
			if(makePayment) 
				PromptPaymentType();
			else
				PrintReceipt(true);
		}
	}
	
	/**
	 * Posts payment for selected items. The selection is serialised through JSONExporter, and the
	 * discount fields and the cash stored in data are sent with it. Nothing is sent without a
	 * non-empty selection.
	 */
	public void MakeSplitBillPayment(Date date, SplitBillData data){
		if(data != null && data.selectedList != null && data.selectedList.size() > 0){
			Utilities.PromptLoading(mainActivity, true);
			mainActivity.networkConnection.SetMethodName("makeSplitBillPayment");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			mainActivity.networkConnection.AddParams("referenceId", "" + date.getTime());
			mainActivity.networkConnection.AddParams("tableId", "" + mainActivity.orderCart.GetTableId());
			mainActivity.networkConnection.AddParams("paymentType", "" + data.paymentType);
			mainActivity.networkConnection.AddParams("discountType", "" + discountType);
			mainActivity.networkConnection.AddParams("discount", "" + discount);
			mainActivity.networkConnection.AddParams("discountPrice", "" + discountPrice);
			mainActivity.networkConnection.AddParams("selectedList", JSONExporter.GetSelectedList(data.selectedList).toString());
			mainActivity.networkConnection.AddParams("cash", "" + data.cashPaid);
			mainActivity.networkConnection.AddParams("index", "0");
			mainActivity.networkConnection.PostResult(makeSplitBillPaymentCallBack);
		}
	}
	
	/**
	 * Reply handler for makeSplitBillPayment. Success prints the receipt for the selected items,
	 * shows change for cash, drops the selection and resumes cart updates. orderBaseCallBack is
	 * called without a null check, so SetCallBack must have run before any split-bill payment.
	 */
	protected NetworkResultCallBack makeSplitBillPaymentCallBack = new NetworkResultCallBack(){
		public void Callback(final String result){
			mainActivity.runOnUiThread(new Runnable(){
				public void run(){
					String errorMessage = "";
					if(result != null && !result.equals("")){
						try {
							JSONObject resultObject = new JSONObject(result);
							if(result != null && resultObject.getInt("result") == 0){
								invoiceId = resultObject.getString("invoiceId");
								invoiceDate = resultObject.getLong("createDate");
								packingNo = resultObject.getString("packingNo");
								int paymentType = resultObject.getInt("paymentType");
								ProceedCheckout(paymentType, true);
								
								if(paymentType == 1){
									Utilities.PromptAlert(mainActivity, "Change", "Amount $" + Utilities.RoundTwoDecimalsInText(change), "OK");
									change = 0;
								}
								splitBillData.Clear();
								splitBillData = null;
								mainActivity.orderCart.StopUpdateCart(false);
								orderBaseCallBack.UpdateList();
							}
							else{
								errorMessage = resultObject.getString("errorMessage");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errorMessage = "Failed to make payment";
						}
					}
					else{
						errorMessage = "Failed to make payment";
					}
					if(!errorMessage.equals("")){
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					}
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	@Override
	public void CashPaid(double cash, double change, PAYMENTTYPE paymentType, boolean splitAmount) {
		if(!splitAmount) {
			this.change = change;
			Checkout(1, cash);
			QueueToShow("Change", Utilities.MergeStringWithSpace("", "$" + Utilities.RoundTwoDecimalsInText(change), 20), false);
		} else {	
			switch(paymentType) {
				case CASH :
					this.change = change;
					Checkout(1, cash, splitAmount);
					QueueToShow("Change", Utilities.MergeStringWithSpace("", "$" + Utilities.RoundTwoDecimalsInText(change), 20), false);
					break;
				case NETS :
					Checkout(2, cash, splitAmount);
					break;
				case CREDIT_CARD :
					Checkout(3, cash, splitAmount);
					break;
				case VISA :
					Checkout(4, cash, splitAmount);
					break;
				case MASTER :
					Checkout(5, cash, splitAmount);
					break;
				case AMEX :
					Checkout(6, cash, splitAmount);
					break;
				case DINER :
					Checkout(7, cash, splitAmount);
					break;
			}
		}
	}

	@Override
	public void UpdateCartList() {
		mainActivity.orderCart.UpdateList();
	}
}
