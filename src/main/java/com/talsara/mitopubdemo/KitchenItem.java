/*
 * Builds and drives one row of the kitchen order list. The constructor inflates the row layout and
 * wires the status button, and SetData fills the fields and views. A tap on the status button
 * either opens a quantity dialog or posts an order status update straight away. The update goes
 * through the activity's shared network connection, and its reply is handled on the UI thread,
 * which shows an error or notifies the KitchenItemCallBack so the owner can reload. Destroy drops
 * the view references, after which the row must not be filled or shown again.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The KitchenItem class represents an item in ListView, it contains all the
 * components in the item for display purpose.
 * 
 */
public class KitchenItem implements DishPrepareButtonCallBack {
	/** The main activity of the application. */
	private MainActivity mainActivity;
	/** The main layout view. */
	private View mainView;
	/** The TextView for item name. */
	private TextView kitchenItemNameTextView;
	/**
	 * Shows the item code passed to SetData.
	 */
	private TextView kitchenItemItemCodeTextView;
	/**
	 * Shows the table name passed to SetData.
	 */
	private TextView kitchenItemTableTextView;
	/** The TextView for item remark. */
	private TextView kitchenItemRemarkTextView;
	/** The TextView for item quantity. */
	private TextView kitchenItemQuantityTextView;
	/** The ImageView for item pack order. */
	private ImageView kitchenItemPackButton;
	/**
	 * Status icon chosen by SetStatusButton; its taps go to this item's onClickListener.
	 */
	private ImageView kitchenItemStatusButton;
	/**
	 * Notified only after a successful status update; it may stay null, in which case success is
	 * silent.
	 */
	private KitchenItemCallBack kitchenItemCallBack;
	private int maxHeight;

	/**
	 * Sent as the id parameter of updateOrderStatus, and added to orderTime by KitchenList to key
	 * this row.
	 */
	private int id;
	private String itemName;
	private String remark;
	private int quantity;
	private boolean pack;
	/**
	 * Picks the status icon and decides whether a tap opens the quantity dialog.
	 */
	private int status;
	private String statusText;
	private long orderTime;
	/**
	 * Sent unchanged as the itemList parameter of each status update.
	 */
	private String itemList;
	private String itemCode;
	private String table;
	/**
	 * Passed to DishPrepareDialog.SetQuantityList when the quantity dialog opens.
	 */
	private int total;

	/**
	 * The NetworkResultCallBack is called when the update order status API is
	 * invoked and the result is returned.
	 */
	protected NetworkResultCallBack updateOrderStatusCallBack = new NetworkResultCallBack() {
		@Override
		public void Callback(final String result) {
			// The handling touches views and dialogs, so the reply is processed on the UI thread.
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String alert = "";
					Utilities.Debug("result:" + result);
					// A null or empty reply is reported as a failure without parsing.
					if (result == null || result.equals("")){
						alert = "Failed to update order status";
					}else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only result 0 counts as success; any other value shows the server's
							// errorMessage, and a missing field lands in the catch below.
							if (jsonObject == null || jsonObject.getInt("result") != 0){
								alert = jsonObject.getString("errorMessage");
							}else {
								if (kitchenItemCallBack != null) kitchenItemCallBack.ButtonPressed();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							alert = "Failed to update order status";
						}
					}

					if (!alert.equals("")){
						Utilities.PromptAlert(mainActivity, "Error", alert, "OK");
					}
					// Hides the loading prompt shown by UpdateOrderStatus on every path, success
					// or error.
					Utilities.PromptLoading(mainActivity, false);
				}
			}); 
		}
	};

	/**
	 * The OnClickListener for the status button. Waiting orders prompt for a
	 * quantity, others update the order status directly.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == kitchenItemStatusButton) {
				if (status == 1){
					PromptQuantityDialog();
				}else {
					// Other statuses send total 0, the same request that UpdateQuantity sends with
					// a chosen amount.
					UpdateOrderStatus(0);
				}
			}
		}
	};

	public KitchenItem(MainActivity mainActivity, View.OnClickListener mainOnClickListener, int maxHeight) {
		this.mainActivity = mainActivity;
		this.mainView = mainActivity.getLayoutInflater().inflate(R.layout.kitchenitem, null);
		this.kitchenItemNameTextView = Utilities.SetFont(mainActivity, (TextView) this.mainView.findViewById(R.id.kitchenItem_ItemName), mainActivity.futuraLTMediumTypeFace);
		this.kitchenItemItemCodeTextView = Utilities.SetFont(mainActivity, (TextView) this.mainView.findViewById(R.id.kitchenItem_ItemCode), mainActivity.futuraLTMediumTypeFace);
		this.kitchenItemTableTextView = Utilities.SetFont(mainActivity, (TextView) this.mainView.findViewById(R.id.kitchenItem_Table), mainActivity.futuraLTMediumTypeFace);
		this.kitchenItemRemarkTextView = Utilities.SetFont(mainActivity, (TextView) this.mainView.findViewById(R.id.kitchenItem_Remark), mainActivity.futuraLTMediumTypeFace);
		this.kitchenItemQuantityTextView = Utilities.SetFont(mainActivity, (TextView) this.mainView.findViewById(R.id.kitchenItem_Quantity), mainActivity.futuraLTMediumTypeFace);
		this.kitchenItemPackButton = (ImageView) mainView.findViewById(R.id.kitchenItem_Pack);
		this.kitchenItemStatusButton = (ImageView) mainView.findViewById(R.id.kitchenItem_StatusButton);

		// The row's own click goes to the listener supplied by the owning list, while the status
		// button gets this item's handler.
		this.mainView.setOnClickListener(mainOnClickListener);
		this.kitchenItemStatusButton.setOnClickListener(onClickListener);

		// maxHeight is used for both width and height, so the pack icon is a square as tall as one
		// row; 60 gives a 60x60 icon.
		LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(maxHeight, maxHeight);
		this.kitchenItemPackButton.setLayoutParams(imageParam);
	}

	public void SetCallBack(KitchenItemCallBack kitchenItemCallBack){
		this.kitchenItemCallBack = kitchenItemCallBack;
	}

	public void SetData(int id, String itemName, String remark, int quantity, boolean pack, int status, String statusText, long orderTime, String itemList, String itemCode, String table, int total){
		this.id = id;
		this.itemName = itemName;
		this.remark = remark;
		this.quantity = quantity;
		this.pack = pack;
		this.status = status;
		this.statusText = statusText;
		this.orderTime = orderTime;
		this.itemList = itemList;
		this.itemCode = itemCode;
		this.table = table;
		this.total = total;

		kitchenItemNameTextView.setText(itemName);
		kitchenItemItemCodeTextView.setText(itemCode);
		kitchenItemTableTextView.setText(table);
		kitchenItemRemarkTextView.setText(remark);
		// Concatenated to a String because TextView.setText(int) would treat the number as a
		// string resource id.
		kitchenItemQuantityTextView.setText(""+quantity);

		// Both icons are refreshed here, which matters when an existing item is filled with new
		// data.
		EnablePackButton(pack);
		SetStatusButton();
	}

	public void SetFontColor(int color){
		kitchenItemNameTextView.setTextColor(color);
		kitchenItemRemarkTextView.setTextColor(color);
		kitchenItemQuantityTextView.setTextColor(color);
	}

	public void EnablePackButton(boolean enabled){
		kitchenItemPackButton.setImageResource(enabled?R.drawable.pack_button:R.drawable.pack_button2);
	}

	public void SetStatusButton(){
		int resource = 0;
		// Status 3 uses the revert icon when the activity's accType is 5 and the ready icon
		// otherwise; 5 and 7 share the cancel icon.
		switch (status){
		case 1:
			resource = R.drawable.status_wait_btn;
			break;
		case 2:
			resource = R.drawable.status_prepare_btn;
			break;
		case 3:
			if (mainActivity.accType == 5){
				resource = R.drawable.status_revert_btn;
			}else {
				resource = R.drawable.status_ready_btn;
			}
			break;
		case 4:
			resource = R.drawable.status_revert_btn;
			break;
		case 5:
		case 7:
			resource = R.drawable.status_cancel_btn;
			break;
		case 6:
			resource = R.drawable.status_serve_btn;
			break;
		}
		// An unknown status leaves resource at 0, so the previous icon stays; status 8, for
		// example, keeps whatever icon was set before.
		if (resource > 0) kitchenItemStatusButton.setImageResource(resource);
	}

	public int GetId() {
		return id;
	}

	public String GetItemName() {
		return itemName;
	}

	public String GetRemark() {
		return remark;
	}

	public int GetQuantity() {
		return quantity;
	}

	public boolean GetPack() {
		return pack;
	}

	public int GetStatus() {
		return status;
	}

	public String GetStatusText() {
		return statusText;
	}

	public long GetOrderTime() {
		return orderTime;
	}

	public String GetItemList() {
		return itemList;
	}

	public void UpdateOrderStatus(int quantity){
		// Shows the loading prompt that updateOrderStatusCallBack hides again.
		Utilities.PromptLoading(mainActivity, true);

		// The connection object is shared, so the method name is set and old parameters are
		// cleared before this request's ones are added; PostResult must come last.
		mainActivity.networkConnection.SetMethodName("updateOrderStatus");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("id", ""+this.id);
		mainActivity.networkConnection.AddParams("itemList", this.itemList);
		// Here quantity is 0 when the update comes from a row that is not status 1, or the
		// positive amount picked in the dialog.
		mainActivity.networkConnection.AddParams("total", ""+quantity);
		mainActivity.networkConnection.PostResult(updateOrderStatusCallBack);
	}

	public void PromptQuantityDialog(){
		DishPrepareDialog dishPrepareDialog = new DishPrepareDialog(mainActivity);
		// This item receives the chosen amount through UpdateQuantity.
		dishPrepareDialog.SetCallBack(this);
		dishPrepareDialog.SetQuantityList(this.total);
		dishPrepareDialog.Show(true);
	}

	public void Destroy(){
		// After this, SetData would throw NullPointerException and GetView returns null, so a
		// destroyed item must not be reused.
		kitchenItemNameTextView = null;
		kitchenItemItemCodeTextView = null;
		kitchenItemTableTextView = null;
		kitchenItemRemarkTextView = null;
		kitchenItemQuantityTextView = null;
		kitchenItemPackButton = null;
		kitchenItemStatusButton = null;
		this.mainView = null;
	}

	/**
	 * Get the main layout view.
	 * 
	 * @return the main layout view.
	 */
	public View GetView() {
		return this.mainView;
	}

	@Override
	public void UpdateQuantity(int quantity) {
		// Zero or negative amounts from the dialog are ignored, so no request is sent.
		if (quantity > 0){
			UpdateOrderStatus(quantity);
		}
	}

}
