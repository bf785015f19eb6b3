/*
 * Represents one order line on the collection screen as an inflated row view. SetData stores the
 * order fields, fills the text views and picks the pack and status images, and the getters read
 * those stored fields back. Tapping the status image opens a DishPrepareDialog when the status is
 * 1; for any other status it posts updateOrderStatus at once with a total of 0. A quantity picked
 * in the dialog comes back through UpdateQuantity and takes the same request path. The request
 * goes through the activity's shared networkConnection, and a successful reply is reported to the
 * registered KitchenItemCallBack on the UI thread.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DishPrepareButtonCallBack so that a DishPrepareDialog opened by this item can pass
 * the picked quantity back to UpdateQuantity.
 */
public class CollectionItem implements DishPrepareButtonCallBack {
	private MainActivity mainActivity;
	
	private View mainView;
	
	private TextView collectionItemNameTextView;
	
	private TextView collectionItemCodeTextView;
	
	private TextView collectionItemTableTextView;
	
	private TextView collectionItemRemarkTextView;
	
	private TextView collectionItemQuantityTextView;
	
	private ImageView collectionItemPackButton;
	
	private ImageView collectionItemStatusButton;
	
	private int id;
	
	private String tableName;
	
	private String itemName;
	
	private String remark;
	
	private int quantity;
	
	private boolean pack;
	
	private int status;
	
	private String statusText;
	
	private long orderTime;
	
	private String itemList;
	
	private String itemCode;
	
	private int maxHeight;
	
	/**
	 * Notified after a successful status update. It stays null until SetCallBack is called, and
	 * the reply handler skips the notification in that case.
	 */
	private KitchenItemCallBack kitchenItemCallBack;
	
	/**
	 * Field initializers run before this body, so this.onClickListener already exists when it is
	 * attached below. The listener passed in handles taps on the whole row, and height sizes the
	 * pack image as a height-by-height square.
	 */
	public CollectionItem(MainActivity mainActivity,
			View.OnClickListener onClickListener, int height) {
		this.mainActivity = mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(
				R.layout.collectionitem, null);
		
		collectionItemNameTextView = (TextView)mainView.findViewById(R.id.collectionItem_ItemName);
		collectionItemNameTextView = Utilities.SetFont(mainActivity, collectionItemNameTextView, mainActivity.futuraLTMediumTypeFace);
		
		collectionItemCodeTextView = (TextView)mainView.findViewById(R.id.collectionItem_ItemCode);
		collectionItemCodeTextView = Utilities.SetFont(mainActivity, collectionItemCodeTextView, mainActivity.futuraLTMediumTypeFace);
		
		collectionItemTableTextView = (TextView)mainView.findViewById(R.id.collectionItem_Table);
		collectionItemTableTextView = Utilities.SetFont(mainActivity, collectionItemTableTextView, mainActivity.futuraLTMediumTypeFace);
		
		collectionItemRemarkTextView = (TextView)mainView.findViewById(R.id.collectionItem_Remark);
		collectionItemRemarkTextView = Utilities.SetFont(mainActivity, collectionItemRemarkTextView, mainActivity.futuraLTMediumTypeFace);
		
		collectionItemQuantityTextView = (TextView)mainView.findViewById(R.id.collectionItem_Quantity);
		collectionItemQuantityTextView = Utilities.SetFont(mainActivity, collectionItemQuantityTextView, mainActivity.futuraLTMediumTypeFace);
		
		collectionItemPackButton = (ImageView)mainView.findViewById(R.id.collectionItem_Pack);
		
		collectionItemStatusButton = (ImageView)mainView.findViewById(R.id.collectionItem_StatusButton);
		
		mainView.setOnClickListener(onClickListener);
		
		// the status button uses this item's own listener, not the one passed in
		collectionItemStatusButton.setOnClickListener(this.onClickListener);
		
		LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(
				height, height);
		
		collectionItemPackButton.setLayoutParams(imageParam);
	}
	
	public void SetCallBack(KitchenItemCallBack kitchenItemCallBack) {
		this.kitchenItemCallBack = kitchenItemCallBack;
	}
	
	public void SetData(int id, String tableName, String itemName, String remark,
			int quantity, boolean pack, int status, String statusText, long orderTime, String itemList, String itemCode) {
		this.id = id;
		this.tableName = tableName;
		this.itemName = itemName;
		this.remark = remark;
		this.quantity = quantity;
		this.pack = pack;
		this.status = status;
		this.statusText = statusText;
		this.orderTime = orderTime;
		this.itemList = itemList;
		this.itemCode = itemCode;
		
		collectionItemNameTextView.setText(itemName);
		collectionItemCodeTextView.setText(itemCode);
		collectionItemTableTextView.setText(tableName);
		collectionItemRemarkTextView.setText(remark);
		// Concatenating with an empty string turns the count into text, because
		// TextView.setText(int) would treat a bare int as a string resource id.
		collectionItemQuantityTextView.setText(quantity + "");
		
		EnablePackButton(pack);
		
		// This call must follow the field assignments above, because SetStatusButton reads the
		// status field, not the argument.
		SetStatusButton();
	}
	
	public void SetFontColor(int color) {
		collectionItemNameTextView.setTextColor(color);
		collectionItemRemarkTextView.setTextColor(color);
		collectionItemQuantityTextView.setTextColor(color);
	}
	
	public void EnablePackButton(boolean enable) {
		int img = enable ? R.drawable.pack_button : R.drawable.pack_button2;
		collectionItemPackButton.setImageResource(img);
	}
	
	/**
	 * Maps the stored status code to a status image. Codes 4, 10 and 15 share the revert image,
	 * and codes 5, 7, 12 and 13 share the cancel image. For 3 and 14 the image also depends on the
	 * activity's accType: 3 gives revert only when accType is 5, and 14 gives revert only when
	 * accType is 7. Any other code, for example 0 or 16, leaves img at 0, so the image already
	 * shown is kept.
	 */
	public void SetStatusButton() {
		int img = 0;

		switch (status) {
		case 1:
		case 8:
		case 11:
			img = R.drawable.status_wait_btn;
			break;

		case 2:
		case 9:
			img = R.drawable.status_prepare_btn;
			break;

		case 4:
		case 10:

		case 15:
			img = R.drawable.status_revert_btn;
			break;

		case 3:
			if (mainActivity.accType == 5)
				img = R.drawable.status_revert_btn;
			else
				img = R.drawable.status_ready_btn;
			break;

		case 6:
			img = R.drawable.status_serve_btn;
			break;

		case 7:
		case 12:
		case 13:

		case 5:
			img = R.drawable.status_cancel_btn;
			break;

		case 14:
			if (mainActivity.accType == 7)
				img = R.drawable.status_revert_btn;
			else
				img = R.drawable.status_ready_btn;
			break;
		}

		if (img > 0)
			collectionItemStatusButton.setImageResource(img);
	}
	
	public int GetId() {
		return id;
	}
	
	public String GetTableName() {
		return tableName;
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
	
	/**
	 * Shows the loading prompt, clears the shared connection's parameters so that nothing from an
	 * earlier request is sent, and posts this item's id and itemList with the given total. A
	 * direct tap sends 0, and the dialog path sends the picked quantity.
	 */
	public void UpdateOrderStatus(int total) {
		Utilities.PromptLoading(mainActivity, true);

		mainActivity.networkConnection.SetMethodName("updateOrderStatus");

		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("id", this.id + "");
		mainActivity.networkConnection.AddParams("itemList", this.itemList);
		mainActivity.networkConnection.AddParams("total", total + "");

		mainActivity.networkConnection.PostResult(updateOrderStatusCallBack);
	}
	
	protected NetworkResultCallBack updateOrderStatusCallBack = new NetworkResultCallBack() {
		@Override
		public void Callback(final String result) {
			// Handles the reply on the UI thread, where the alert, the loading prompt and the
			// callback's list refresh all touch views.
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					String errorMessage = "";

					Utilities.Debug("result:" + result);

					if (result != null && !result.equals("")) {
						try {
							JSONObject object = new JSONObject(result);

							// A result of 0 means success and triggers the callback, which in
							// CollectionList refetches the order list. Any other value shows the
							// server's errorMessage. A missing key throws JSONException and leads
							// to the generic message instead.
							if (object != null
									&& object.getInt("result") == 0) {
								if(kitchenItemCallBack!=null)
									kitchenItemCallBack.ButtonPressed();
							} else
								errorMessage = object
										.getString("errorMessage");
						} catch (JSONException e) {
							e.printStackTrace();
							errorMessage = "Failed to update order status";
						}
					} else
						errorMessage = "Failed to update order status";

					if (!errorMessage.equals(""))
						Utilities.PromptAlert(mainActivity, "Error",
								errorMessage, "OK");

					// Reached after success, a server error and a parse failure alike, so the
					// loading prompt opened in UpdateOrderStatus is dismissed in each of these
					// cases.
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the status image is handled here. Clicks on the row itself go to the listener
			// passed into the constructor.
			if (v == collectionItemStatusButton) {
				if (status == 1)
					PromptQuantityDialog();
				else
					UpdateOrderStatus(0);
			}
		}
	};
	
	public void PromptQuantityDialog() {
		DishPrepareDialog dishPrepareDialog = new DishPrepareDialog(mainActivity);
		dishPrepareDialog.SetCallBack(this);
		dishPrepareDialog.SetQuantityList(quantity);
		dishPrepareDialog.Show(true);
	}
	
	/**
	 * Drops every view reference so the row's views can be released. After this GetView returns
	 * null, and the item must not be reused, because SetData writes to these fields.
	 */
	public void Destroy(){
		collectionItemNameTextView = null;
		collectionItemCodeTextView = null;
		collectionItemTableTextView = null;
		collectionItemRemarkTextView = null;
		collectionItemQuantityTextView = null;
		collectionItemPackButton = null;
		collectionItemStatusButton = null;
		mainView = null;
	}
	
	public View GetView() {
		return mainView;
	}
	
	/**
	 * Called back by the DishPrepareDialog opened in PromptQuantityDialog. The picked quantity
	 * becomes the total sent to the server.
	 */
	@Override
	public void UpdateQuantity(int quantity) {
		UpdateOrderStatus(quantity);
	}
}
