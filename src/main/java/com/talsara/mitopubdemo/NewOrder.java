/*
 * Shows a blinking new-order notification for one table and, when it is tapped, fetches that order
 * from the server and displays it as a plain-text receipt. SetData fills the slot and starts a
 * BlinkingThread. A click on the inflated view calls GetNewOrderDetails, whose callback parses the
 * JSON on the UI thread and merges order rows into cart items. It then builds receiptText through
 * GenerateReceipt and PrintPaidAmount, shows it in ReceiptDetails and calls Clear. hasItem, id,
 * receiptText and the blinking thread are shared across these steps, and Clear resets them so the
 * slot is empty until the next SetData.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOrder {
	
	private MainActivity mainActivity;
	private View mainView;
	private LinearLayout newOrderNotificationButton;
	private TextView newOrderTitle, newOrderTableName;
	
	/**
	 * True between SetData and Clear; clicks are ignored while it is false, so no request goes out
	 * for an empty slot.
	 */
	private boolean hasItem = false;
	private BlinkingThread blinkingThread;
	/**
	 * Order id sent as newOrderId; it keeps its last value after Clear, but hasItem blocks its
	 * use.
	 */
	private int id = 0;
	/**
	 * Rebuilt by GenerateReceipt and emptied by Clear after it has been handed to receiptDetails.
	 */
	private String receiptText = "";
	private ReceiptDetails receiptDetails; 
	
	
	public NewOrder(MainActivity mainActivity){
		this.mainActivity = mainActivity;
		mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.new_order, null);
		newOrderNotificationButton = (LinearLayout) mainView.findViewById(R.id.newOrder_NotificationButton);
		newOrderTitle = (TextView) mainView.findViewById(R.id.newOrder_Title);
		newOrderTitle = Utilities.SetFont(this.mainActivity, newOrderTitle, this.mainActivity.futuraLTMediumTypeFace);
		newOrderTableName = (TextView) mainView.findViewById(R.id.newOrder_TableName);
		newOrderTableName = Utilities.SetFont(this.mainActivity, newOrderTableName, this.mainActivity.futuraLTMediumTypeFace);
		mainView.setOnClickListener(onClickListener);
		
		receiptDetails = new ReceiptDetails(mainActivity);
		
		
	}
	
	public void SetData(int id, String tableName){
		this.hasItem = true;
		this.id = id;
		this.newOrderTableName.setText("Table " + tableName);
		
		// Starts the notification blinking; only Clear stops it.
		blinkingThread = new BlinkingThread();
		blinkingThread.start();
		
	}
	
	public boolean HashItem(){
		return this.hasItem;
	}
	
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the inflated root view triggers a fetch, and only while an order is loaded.
			if(v == mainView && hasItem){
				GetNewOrderDetails();
			}
		}
	};
	
	public void GetNewOrderDetails(){
		// The loading prompt opened here is closed at the end of the callback, on both success and
		// error.
		Utilities.PromptLoading(mainActivity, true);
		mainActivity.networkConnection.SetMethodName("getNewOrderDetails");
		// Params are cleared first because networkConnection lives on mainActivity and is reused,
		// so a previous request's parameters would otherwise be sent too.
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("newOrderId", this.id + "");
		mainActivity.networkConnection.PostResult(getNewOrderDetailsCallBack); 
	}
	
	protected NetworkResultCallBack getNewOrderDetailsCallBack = new NetworkResultCallBack() {
		
		@Override
		public void Callback(final String result) {
			// The result may arrive off the UI thread, so parsing and all view updates are moved
			// onto it.
			mainActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String errorMessage = "";
					try {
						if(result != null && !result.equals("")){
							JSONObject resultObject = new JSONObject(result);
							
							Utilities.Debug("result:" + result);
							
							// A result code of 0 means success; any other code carries an
							// errorMessage to show.
							if(resultObject.getInt("result") == 0){
								JSONArray orderListArray = resultObject.getJSONArray("orderList");
								JSONArray paidListArray = resultObject.getJSONArray("paidList");
								String waiters = resultObject.getString("waiters");
								Map<String, NewOrderCartItem> orderList = new HashMap<String, NewOrderCartItem>();
								Map<Integer, SplitAmount> paidList = new HashMap<Integer, SplitAmount>();
								
								for(int i = 0; i < orderListArray.length(); i++){
									JSONObject orderListObject = orderListArray.getJSONObject(i);
									int itemId = orderListObject.getInt("itemId");
									String itemName = orderListObject.getString("name");
									int quantity = orderListObject.getInt("quantity");
									double price = Utilities.RoundTwoDecimals(orderListObject.getDouble("newPrice"));
									// Rows are merged by name plus rounded price: two rows Beer at
									// 5.0 with quantities 2 and 1 become one item of quantity 3,
									// while the same name at another price stays a separate line.
									String cartItemKey = itemName + "_" + Utilities.RoundTwoDecimalsInText(price);
									
									if(orderList.containsKey(cartItemKey)){
										orderList.get(cartItemKey).AddQuantity(quantity);
									}else{
										// When rows merge, the item keeps the itemId of the first
										// row with that key.
										NewOrderCartItem newOrderCartItem = new NewOrderCartItem(itemId, itemName, price);
										newOrderCartItem.AddQuantity(quantity);
										orderList.put(cartItemKey, newOrderCartItem);
									}
								}
								
								for(int i = 0; i < paidListArray.length(); i++){
									JSONObject paidListObject = paidListArray.getJSONObject(i);
									SplitAmount splitAmount = new SplitAmount(paidListObject.getInt("id"), 
																			 paidListObject.getInt("paymentType"), 
																			 Utilities.RoundTwoDecimals(paidListObject.getDouble("amount")));
									// Payments are keyed by their id, so a repeated id replaces
									// the earlier entry.
									paidList.put(splitAmount.id, splitAmount);
								}
								
								// Receipt lines follow the order of the maps returned by
								// SortByKeys.
								orderList = Utilities.SortByKeys(orderList);
								paidList = Utilities.SortByKeys(paidList);
								
								GenerateReceipt(orderList.values(), paidList.values(), waiters);
								
								receiptDetails.SetData(mainActivity.getResources().getString(R.string.receipt), receiptText);
								receiptDetails.Show(true);
								// Runs after receiptText has been passed to SetData, so emptying
								// it here does not affect the shown receipt.
								Clear();
							}else{
								errorMessage = resultObject.getString("errorMessage");
							}
						}else{
							errorMessage = "Failed to retrieve details";
						}
					} catch (JSONException e) {
						// Missing keys and malformed JSON both end here and show the same generic
						// message.
						errorMessage = "Failed to retrieve details";
						e.printStackTrace();
					}
					
					
					// An empty message means success, so no alert is shown.
					if(!errorMessage.equals("")){
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					}
					
					Utilities.PromptLoading(mainActivity, false);
				}
			});
			
			
		}
	};
	
	public void GenerateReceipt(Collection<NewOrderCartItem> orderList, Collection<SplitAmount> paidList, String waiters){
		// Date and time come from the device clock when the receipt is built, not from the order
		// data.
		Date date=new Date();  
		SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
		
		receiptText = "";
		
		receiptText += Utilities.MergeStringWithSpace("Table No: " + newOrderTableName.getText().toString(), "", Utilities.RECEIPTMAXLENGTH) + "\n";
		receiptText += Utilities.MergeStringWithSpace("Waiters: " + waiters, "", Utilities.RECEIPTMAXLENGTH) + "\n";
		receiptText += Utilities.MergeStringWithSpace("", format1.format(date) + "   " + format2.format(date), Utilities.RECEIPTMAXLENGTH) + "\n";
		receiptText += "_______________________________________________\n";
		// Item and Amount are merged at width 36, and that pair is merged with QTY at
		// RECEIPTMAXLENGTH, giving three columns that the item lines reuse.
		receiptText += Utilities.MergeStringWithSpace("QTY", Utilities.MergeStringWithSpace("Item", "Amount", 36), Utilities.RECEIPTMAXLENGTH) + "\n";
		receiptText += "_______________________________________________\n";
		
		double totalAmount = 0;
		try {
			
			// Each item appends its own possibly multi-line text and adds its rounded line total.
			for(NewOrderCartItem item: orderList){
				receiptText += item.PrintText();
				totalAmount += item.GetTotalPrice();
			}
			
			totalAmount = Utilities.RoundTwoDecimals(totalAmount);
		} catch (Exception e) {
		}
		receiptText += "_______________________________________________\n";
		
		
		// Payments are subtracted, so Total shows what is still owed: items worth 30.00 with a
		// 10.00 cash payment print Remaining $20.00 and then Total $20.00.
		totalAmount = PrintPaidAmount(paidList, totalAmount);
		
		
		receiptText += Utilities.MergeStringWithSpace("Total", "$" + Utilities.RoundTwoDecimalsInText(totalAmount), Utilities.RECEIPTMAXLENGTH) + "\n";
		receiptText += "_______________________________________________\n\n";
		
		// The whole receipt, item names and labels included, is upper-cased last.
		receiptText = receiptText.toUpperCase();
		
	}
	
	public double PrintPaidAmount(Collection<SplitAmount> paidList, double totalAmount){
		
		// Types 1 to 7 each print a labelled line; any other type prints no label line but is
		// still subtracted, and every payment is followed by a separator and the running Remaining
		// balance.
		for(SplitAmount paidItem : paidList){
			if(paidItem.paymentType == 1){
				receiptText += Utilities.MergeStringWithSpace("Cash", "$" + Utilities.RoundTwoDecimalsInText(paidItem.amount), Utilities.RECEIPTMAXLENGTH) + "\n";
			}else if(paidItem.paymentType == 2){
				receiptText += Utilities.MergeStringWithSpace("Nets", "$" + Utilities.RoundTwoDecimalsInText(paidItem.amount), Utilities.RECEIPTMAXLENGTH) + "\n";
			}else if(paidItem.paymentType == 3){
				receiptText += Utilities.MergeStringWithSpace("Credit Card", "$" + Utilities.RoundTwoDecimalsInText(paidItem.amount), Utilities.RECEIPTMAXLENGTH) + "\n";
			}else if(paidItem.paymentType == 4){
				receiptText += Utilities.MergeStringWithSpace("Credit Card (VISA)", "$" + Utilities.RoundTwoDecimalsInText(paidItem.amount), Utilities.RECEIPTMAXLENGTH) + "\n";
			}else if(paidItem.paymentType == 5){
				receiptText += Utilities.MergeStringWithSpace("Credit Card (Master)", "$" + Utilities.RoundTwoDecimalsInText(paidItem.amount), Utilities.RECEIPTMAXLENGTH) + "\n";
			}else if(paidItem.paymentType == 6){
				receiptText += Utilities.MergeStringWithSpace("Credit Card (Amex)", "$" + Utilities.RoundTwoDecimalsInText(paidItem.amount), Utilities.RECEIPTMAXLENGTH) + "\n";
			}else if(paidItem.paymentType == 7){
				receiptText += Utilities.MergeStringWithSpace("Credit Card (Diner)", "$" + Utilities.RoundTwoDecimalsInText(paidItem.amount), Utilities.RECEIPTMAXLENGTH) + "\n";
			}
			
			totalAmount = totalAmount - paidItem.amount;
			
			
			receiptText += "_______________________________________________\n";
			receiptText += Utilities.MergeStringWithSpace("Remaining", "$" + Utilities.RoundTwoDecimalsInText(totalAmount), Utilities.RECEIPTMAXLENGTH) + "\n";
		}
		
		// Returns the balance after all payments, unrounded; GenerateReceipt formats it with
		// RoundTwoDecimalsInText.
		return totalAmount;
	}
	
	/**
	 * Hides the notification and retires the blink thread: the thread is flagged, interrupted to
	 * cut its sleep short, and dropped.
	 */
	public void Clear(){
		hasItem = false;
		receiptText = "";
		this.newOrderTableName.setText("");
		this.newOrderNotificationButton.setVisibility(View.INVISIBLE);
		if(blinkingThread != null){
			blinkingThread.stopThread = true;
			blinkingThread.interrupt();
			blinkingThread = null;
		}
	}
	
	public View GetView(){
		return mainView;
	}
	
	/**
	 * Toggles the notification's visibility from a background loop by posting each change to the
	 * UI thread.
	 */
	public class BlinkingThread extends Thread{
		public boolean stopThread = false;
		private boolean show = true;
		
		@Override
		public void run(){
			
			while(!stopThread){
				mainActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A toggle posted just before Clear may run after it, and without this
						// check it would show the hidden notification again.
						if(stopThread){
							return;
						}
						newOrderNotificationButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
						show = !show;
					}
				});
				
				try {
					// The pause reads show after the posted toggle has usually flipped it, so the
					// button stays visible about 500 ms and hidden about 300 ms; an interrupt from
					// Clear just ends the sleep, and the loop test then exits.
					sleep(show ? 300 : 500);
				} catch (Exception e) {
				}
			}
		}
	}
}
