/*
 * Keeps the order cart of one table on screen. It loads lookup lists (order and action statuses,
 * packing, remarks, waiters, category priorities) and the table's cart from the server through
 * mainActivity.networkConnection, holds each line as an OrderCartItem and shows the lines sorted
 * in a ListView. Items read from the server carry positive ids, while items added on the device
 * get ids of zero and below. Removals of server items wait in orderCartItemRemoveList until
 * ConfirmOrderCartItem sends the added and removed items together. Every reply callback hands its
 * work to the UI thread, and a periodic update callback reloads the cart and asks for confirmation
 * when unconfirmed changes have waited more than ten seconds.
 */
package com.talsara.mitopubdemo;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces of item rows, the menu, the buttons, the order base, the
 * update thread and the waiter dialog, so that all of them can call back into this one cart
 * object.
 */
public class OrderCart implements
		ItemListCallBack,
		MenuListCallBack,
		ButtonPressedCallBack,
		OrderBaseCallBack,
		UpdateThreadCallBack,
		WaiterSelectionCallBack {
	/**
	 * Sort orders come in pairs: an ascending constant followed by its _DISORDER partner, which
	 * SortByTitle lists in reverse. Each descending constant therefore has an odd ordinal, and
	 * SortByTitle tests that parity, so new constants must be added as such pairs and in that
	 * order.
	 */
	public static enum SORTING {
		BY_NAME,
		BY_NAME_DISORDER,
		BY_PRICE,
		BY_PRICE_DISORDER,
		BY_QUANTITY,
		BY_QUANTITY_DISORDER,
		BY_STATUS,
		BY_STATUS_DISORDER,
		BY_ACTION,
		BY_ACTION_DISORDER,
		BY_TAKEAWAY,
		BY_TAKEAWAY_DISORDER,
		BY_REMARK,
		BY_REMARK_DISORDER
	}

	private MainActivity mainActivity;
	private View mainView;

	private TextView orderCartItemNameText;
	private TextView orderCartPriceText;
	private TextView orderCartQuantityText;
	private TextView orderCartStatusText;
	private TextView orderCartActionText;
	private TextView orderCartTakeAwayText;
	private TextView orderCartRemarkText;
	private ListView orderCartItemListView;

	/**
	 * Every cart line, keyed by the string form of its row view's hashCode. Click handlers receive
	 * a View and look the item up by building this same key from it.
	 */
	private Map<String, OrderCartItem> orderCartItemList;
	/**
	 * Maps a cart item id to its key in orderCartItemList. InsertOrder, the remove paths and
	 * ClearItems change both maps together, so an id found here leads to its item there.
	 */
	private Map<Integer, String> orderCartItemListMap;
	/**
	 * Order status name to status id, filled by getOrderStatusList. GetStatus searches this map in
	 * the reverse direction.
	 */
	private Map<String, Integer> statusList;
	private Map<String, Integer> actionStatusList;
	/**
	 * Server items (positive ids) to delete on the next confirmation, id to the value given by the
	 * caller, sent as cartRemovedItems. While an id is in this map, cart refreshes skip that row,
	 * so the pending delete stays visible.
	 */
	private Map<Integer, Integer> orderCartItemRemoveList;
	private Map<Integer, Remark> remarkList;
	/**
	 * Packing option label, with its charge in the text, mapped to the packing id. It is handed to
	 * each new OrderCartItem.
	 */
	private Map<String, Integer> packingList;
	private Map<Integer, Integer> queueAddedItemList;
	/**
	 * Priority number to CategoryPrior. GetCategoryPriorIndex searches it for the group that
	 * contains a category.
	 */
	private Map<Integer, CategoryPrior> categoryPriorList;
	/**
	 * Waiter id to name. It fills the waiter and receipt dialogs and names the waiter on items
	 * added with a waiter id.
	 */
	private Map<Integer, String> waiterList;
	/**
	 * Payments already made on the order, keyed by payment id. It is replaced on each cart refresh
	 * or through UpdatePaidList.
	 */
	private Map<Integer, SplitAmount> paidList;
	/**
	 * Looked up in UpdateListView only when a sorted key is not found in orderCartItemList.
	 */
	private Map<String, OrderCartItem> orderCartBundleItemList;

	private WaiterSelection waiterSelection;
	private ReceiptSelection receiptSelection;

	/**
	 * Time in milliseconds of the last confirmation prompt or reset. UpdateProcessIn5sec prompts
	 * only once more than 10 s have passed since then; 0 makes the next update prompt at once if
	 * changes are pending.
	 */
	private long confirmationTimer = 0L;
	/**
	 * True while the confirm dialog is showing, so the periodic update does not stack a second
	 * one. Both dialog handlers clear it.
	 */
	private boolean confirmationDialogOn;
	
	private boolean stopUpdateCart = false;
	/**
	 * Set through SetDialogOpen; while true, the automatic confirmation prompt is held back.
	 */
	private boolean dialogOpened = false;

	/**
	 * Row view currently selected, or null. It is compared by identity with each item's view.
	 */
	private View selectedItem;
	/**
	 * Id of the selected item, recomputed on every selection pass and 0 when nothing matches. The
	 * remove flow uses its sign to tell a local item from a server item.
	 */
	private int selectedId = 0;
	/**
	 * Id whose bundle children UpdateListView shows. A plain row click resets it to 0 before
	 * reselecting, so clicking the selected row again hides its children.
	 */
	private int selectedCartItemId = 0;
	private int tableId;
	/**
	 * Id for the next item added on the device. It starts at 0 and counts down after each add (0,
	 * -1, -2 …), so local ids never clash with positive server ids.
	 */
	private int orderId;
	private int noOfPerson;

	private String customerName;
	
	private boolean changesMade;

	/**
	 * Order used by SortByTitle; Clear resets it to BY_NAME.
	 */
	private SORTING
	sorting = SORTING.BY_NAME;

	/**
	 * Fills statusList from the parallel statusId and statusName arrays, replacing the old
	 * entries. A parse error raised before the clear keeps the old list. The name is the key, so a
	 * repeated name keeps the later id.
	 */
	protected NetworkResultCallBack getOrderStatusList = new NetworkResultCallBack() {
		public void Callback(final String result) {
			// Network replies may arrive off the UI thread, so the parsing and the map changes are
			// posted to it.
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					JSONObject resultObject;
					JSONArray statusIdArray;
					JSONArray statusNameArray;

					if (result != null && !result.equals("")) {
						try {
							resultObject = new JSONObject(result);

							if (resultObject != null) {
								statusIdArray = resultObject.getJSONArray("statusId");
								statusNameArray = resultObject.getJSONArray("statusName");

								statusList.clear();

								for (int i = 0; i < statusIdArray.length(); i++) {
									statusList.put(statusNameArray.getString(i), statusIdArray.getInt(i));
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
	 * Same parsing as the order status list, but into actionStatusList. OrderCartItem reads that
	 * map through UpdateActionStatusList, and GetActionStatus also uses it.
	 */
	protected NetworkResultCallBack getActionStatusListCallBack = new NetworkResultCallBack() {
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					JSONObject resultObject;
					JSONArray statusIdArray;
					JSONArray statusNameArray;

					if (result != null && !result.equals("")) {
						try {
							resultObject = new JSONObject(result);

							if (resultObject != null) {
								statusIdArray = resultObject.getJSONArray("statusId");
								statusNameArray = resultObject.getJSONArray("statusName");

								actionStatusList.clear();

								for (int i = 0; i < statusIdArray.length(); i++) {
									actionStatusList.put(statusNameArray.getString(i), statusIdArray.getInt(i));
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
	 * Rebuilds packingList only when result is 0. Each key is the packing name followed by its
	 * charge in parentheses after a dollar sign, so two options that share a name but differ in
	 * charge stay separate.
	 */
	protected NetworkResultCallBack getPackingListCallBack = new NetworkResultCallBack() {
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					JSONObject resultObject;
					JSONArray packingIdArray;
					JSONArray packingNameArray;
					JSONArray packingChargeArray;
					String name;

					if (result != null && !result.equals("")) {
						try {
							resultObject = new JSONObject(result);

							if (resultObject != null) {
								if (resultObject.getInt("result") == 0) {
									packingIdArray = resultObject.getJSONArray("packingId");
									packingNameArray = resultObject.getJSONArray("packingName");
									packingChargeArray = resultObject.getJSONArray("packingCharge");

									packingList.clear();

									for (int i = 0; i < packingIdArray.length(); i++) {
										name = packingNameArray.getString(i) + 
												"($" +
												Utilities.RoundTwoDecimalsInText(packingChargeArray.getDouble(i)) +
												")";

										packingList.put(name, packingIdArray.getInt(i));
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Runs on every outcome and closes the spinner that GetPackingList opened.
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	/**
	 * Rebuilds remarkList, keyed by remark id, with the charge rounded to two decimals, but only
	 * when result is 0. A repeated id keeps the later remark.
	 */
	protected NetworkResultCallBack getRemarkListCallBack = new NetworkResultCallBack() {
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					JSONObject resultObject;
					JSONArray remarkIdArray;
					JSONArray remarkNameArray;
					JSONArray remarkChargeArray;
					Remark remark;

					if (result != null && !result.equals("")) {
						try {
							resultObject = new JSONObject(result);

							if (resultObject != null) {
								if (resultObject.getInt("result") == 0) {
									remarkIdArray = resultObject.getJSONArray("remarkId");
									remarkNameArray = resultObject.getJSONArray("remarkName");
									remarkChargeArray = resultObject.getJSONArray("remarkCharge");

									remarkList.clear();

									for (int i = 0; i < remarkIdArray.length(); i++) {
										remark = new Remark(
												remarkIdArray.getInt(i),
												remarkNameArray.getString(i),
												Utilities.RoundTwoDecimals(remarkChargeArray.getDouble(i)));

										remarkList.put(remark.id, remark);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Closes the spinner that GetRemarkList opened, whether the reply parsed or
					// not.
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	/**
	 * Merges the server's snapshot of the table's cart with the items added on the device and not
	 * yet confirmed, then restores the selection, replaces the paid list and redraws. Any failure
	 * ends in an alert; the spinner is closed on every path.
	 */
	protected NetworkResultCallBack getOrderListCallBack = new NetworkResultCallBack() {
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					JSONObject resultObject;
					JSONArray orderIdArray;
					JSONArray orderItemIdArray;
					JSONArray orderNameArray;
					JSONArray orderPriceArray;
					JSONArray orderQuantityArray;
					JSONArray orderStatusArray;
					JSONArray orderTakeAwayArray;
					JSONArray orderRemarkArray;
					JSONArray orderRemarkOthersArray;
					JSONArray orderPackingArray;
					JSONArray orderPackingChargeArray;
					JSONArray orderPackingNameArray;
					JSONArray orderNewPriceArray;
					JSONArray orderExtraChargesArray;
					JSONArray orderDiscountTypeArray;
					JSONArray orderDiscountArray;
					JSONArray orderDiscountAmountArray;
					JSONArray orderPersonOrderIdArray;
					JSONArray orderPersonOrderNameArray;
					JSONArray orderCategoryIdArray;
					JSONArray paidListArray;
					JSONArray orderBundleIdArray;
					OrderCartItem orderCartItem;
					JSONObject paidListObject;
					SplitAmount splitAmount;
					String errorMessage;
					int removeId;
					int id = 0;

					try {
						errorMessage = "";

						Utilities.Debug("result:" + result);

						if (result != null && !result.equals("")) {
							resultObject = new JSONObject(result);

							if (resultObject != null) {
								if (resultObject.getInt("result") == 0) {
									orderIdArray = resultObject.getJSONArray("orderId");
									orderItemIdArray = resultObject.getJSONArray("orderItemId");
									orderNameArray = resultObject.getJSONArray("orderName");
									orderPriceArray = resultObject.getJSONArray("orderPrice");
									orderQuantityArray = resultObject.getJSONArray("orderQuantity");
									orderStatusArray = resultObject.getJSONArray("orderStatus");
									orderTakeAwayArray = resultObject.getJSONArray("orderTakeAway");
									orderRemarkArray = resultObject.getJSONArray("orderRemark");
									orderRemarkOthersArray = resultObject.getJSONArray("orderRemarkOthers");
									orderPackingArray = resultObject.getJSONArray("orderPacking");
									orderPackingChargeArray = resultObject.getJSONArray("orderPackingCharge");
									orderPackingNameArray = resultObject.getJSONArray("orderPackingName");
									orderNewPriceArray = resultObject.getJSONArray("orderNewPrice");
									orderExtraChargesArray = resultObject.getJSONArray("orderExtraCharges");
									orderDiscountTypeArray = resultObject.getJSONArray("orderDiscountType");
									orderDiscountArray = resultObject.getJSONArray("orderDiscount");
									orderDiscountAmountArray = resultObject.getJSONArray("orderDiscountAmount");
									orderPersonOrderIdArray = resultObject.getJSONArray("orderPersonOrderId");
									orderPersonOrderNameArray = resultObject.getJSONArray("orderPersonOrderName");
									orderCategoryIdArray = resultObject.getJSONArray("orderCategoryId");
									paidListArray = resultObject.getJSONArray("paidList");
									orderBundleIdArray = resultObject.getJSONArray("orderBundleId");

									noOfPerson = resultObject.getInt("noOfPerson");
									// The selected id is read before ClearNotNewAddedItems
									// destroys the server rows, so the same order line can be
									// reselected once it is rebuilt.
									id = GetSelectedItemId();
									
									// Drops only the server rows (id > 0). Items added on the
									// device keep their rows through the refresh.
									ClearNotNewAddedItems();

									for (Integer removeIds: orderCartItemRemoveList.values()) {
										removeId = removeIds;

										Utilities.Debug("removeId " + removeId);
									}

									// All the arrays are parallel and indexed by i. Rows whose id
									// waits in the removal list are not rebuilt, so a delete the
									// user has not yet confirmed is not undone by the refresh.
									for (int i = 0; i < orderIdArray.length(); i++) {
										Utilities.Debug("orderIdArray.getInt(i) " + orderIdArray.getInt(i));
										if (!orderCartItemRemoveList.containsKey(orderIdArray.getInt(i))) {
											orderCartItem = InsertOrder(
													orderIdArray.getInt(i),
													orderItemIdArray.getInt(i),
													orderNameArray.getString(i),
													Utilities.RoundTwoDecimals(orderPriceArray.getDouble(i)),
													orderQuantityArray.getInt(i),
													orderStatusArray.getInt(i),
													orderTakeAwayArray.getBoolean(i),
													orderRemarkArray.getString(i),
													orderRemarkOthersArray.getString(i),
													orderPackingArray.getInt(i),
													Utilities.RoundTwoDecimals(orderPackingChargeArray.getDouble(i)),
													orderPackingNameArray.getString(i),
													orderNewPriceArray.getDouble(i),
													Utilities.RoundTwoDecimals(orderExtraChargesArray.getDouble(i)),
													orderDiscountTypeArray.getInt(i),
													orderDiscountArray.getInt(i),
													Utilities.RoundTwoDecimals(orderDiscountAmountArray.getDouble(i)),
													orderPersonOrderIdArray.getInt(i),
													orderPersonOrderNameArray.getString(i),
													orderCategoryIdArray.getInt(i),
													orderBundleIdArray.getInt(i));
	
											// The rebuilt row has a new view, so the old
											// selectedItem is cleared and ItemClicked selects the
											// new view; this keeps the selection across the
											// refresh.
											if (id == orderIdArray.getInt(i)) {
												selectedItem = null;
												ItemClicked(orderCartItem.GetView());
											}
										}
									}

									for (SplitAmount amount: paidList.values()) {
									}

									// Payments are replaced as a whole by the server's list, keyed
									// by payment id.
									paidList.clear();

									for (int j = 0; j < paidListArray.length(); j++) {
										paidListObject = paidListArray.getJSONObject(j);

										splitAmount = new SplitAmount(
												paidListObject.getInt("id"),
												paidListObject.getInt("paymentType"),
												Utilities.RoundTwoDecimals(paidListObject.getDouble("amount")));

										paidList.put(splitAmount.id, splitAmount);
									}
									
									// Redraws the list and then recomputes the order total from
									// the refreshed items.
									UpdateListView();
									mainActivity.orderBase.UpdateTotal();
								} else {
									// A non-zero result shows the server's errorMessage, and the
									// cart is left as it was after ClearNotNewAddedItems if the
									// failure came later.
									errorMessage = resultObject.getString("errorMessage");
								}
							}
						} else {
							errorMessage = "Failed to retrieve order cart list";
						}
					} catch (Exception e) {
						e.printStackTrace();

						errorMessage = "Failed to retrieve order cart list";
					}

					if (!errorMessage.equals("")) {
						Utilities.PromptAlert(
								mainActivity,
								"Error",
								errorMessage,
								"OK");
					}

					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	/**
	 * Handles the confirm reply. On result 0 it restarts the timer, takes the tableId from the
	 * reply, drops all local state and reloads the cart from the server. On any failure it shows
	 * an alert and reloads, leaving the local changes pending.
	 */
	protected NetworkResultCallBack confirmOrderCartItemCallBack = new NetworkResultCallBack() {
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					JSONObject resultObject;

					String errorMessage = "";

					try {
						Utilities.Debug("result:" + result);

						if (result != null && !result.equals("")) {
							resultObject = new JSONObject(result);

							if (resultObject != null) {
								if (resultObject.getInt("result") == 0) {
									// Restarting the timer holds back the next automatic prompt
									// for at least 10 s.
									confirmationTimer = System.currentTimeMillis(); 

									// The reply's tableId replaces the current one before the
									// reload, so the reload asks for that table.
									tableId = resultObject.getInt("tableId");

									// ClearItems also empties the removal queue; the reload that
									// follows shows only what the server now holds.
									ClearItems();
									GetOrderCartList(tableId);
									SetChangesMade(false);
	
									mainActivity.orderBase.ShowCashierButtonView(true);
								} else {
									errorMessage = resultObject.getString("errorMessage");
								}
							}
						} else {
							errorMessage = "Failed to add order cart item";
						}
					} catch (Exception e) {
						errorMessage = "Failed to add order cart item";
					}

					if (!errorMessage.equals("")) {
						Utilities.PromptAlert(
								mainActivity,
								"Error",
								errorMessage,
								"OK");

						// Reloading on failure refreshes the server rows but keeps local items
						// with ids ≤ 0 and the queued removals, so the user can try to confirm
						// again.
						GetOrderCartList(tableId);
						Utilities.PromptLoading(mainActivity, false);
					}
				}
			});
		}
	};

	/**
	 * Replaces categoryPriorList when result is 0 and redraws the list. The prior value is the
	 * key, so a repeated prior keeps the later subCategory text.
	 */
	protected NetworkResultCallBack getCategoryPriorCallBack = new NetworkResultCallBack() {
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					JSONObject resultObject;
					JSONArray priorArray;
					JSONArray subCategoryArray;
					CategoryPrior categoryPrior;

					try {
						if (result != null && !result.equals("")) {
							resultObject = new JSONObject(result);

							Utilities.Debug("result:" + result);

							if (resultObject.getInt("result") == 0) {
								priorArray = resultObject.getJSONArray("prior");
								subCategoryArray = resultObject.getJSONArray("subCategory");

								categoryPriorList.clear();

								for (int i = 0; i < priorArray.length(); i++) {
									categoryPrior = new CategoryPrior(
											priorArray.getInt(i),
											subCategoryArray.getString(i));

									categoryPriorList.put(categoryPrior.prior, categoryPrior);
								}

								UpdateListView();
							} else {
								Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

	/**
	 * Replaces waiterList with the parallel id and name arrays when result is 0. A non-zero result
	 * only logs the error and keeps the old list.
	 */
	protected NetworkResultCallBack getWaiterListCallBack = new NetworkResultCallBack() {
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					JSONObject resultObject;
					JSONArray idArray;
					JSONArray nameArray;

					try {
						if (result != null && !result.equals("")) {
							resultObject = new JSONObject(result);

							Utilities.Debug("result:" + result);

							if (resultObject.getInt("result") == 0) {
								idArray = resultObject.getJSONArray("id");
								nameArray = resultObject.getJSONArray("name");

								waiterList.clear();

								for (int i = 0; i < idArray.length(); i++) {
									waiterList.put(
											idArray.getInt(i),
											nameArray.getString(i));
								}
							} else {
								Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

	/**
	 * Row click on a top-level item. selectedCartItemId is cleared first, and ItemClicked sets it
	 * again if the view matches an item. The list is redrawn every time, so bundle children appear
	 * or disappear.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedCartItemId = 0;
			
			if (orderCartItemList.containsKey(""+v.hashCode())) {
				ItemClicked(v);
			}
			
			UpdateListView();
		}
	};

	/**
	 * Click on a bundle child row: fills the receipt selection dialog with the current waiters,
	 * the table id and the child's item id, asks it for its invoice list and shows it.
	 */
	protected View.OnClickListener onChildItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OrderCartItem item;
			
			if (orderCartItemList.containsKey(""+v.hashCode())) {
				item = orderCartItemList.get(""+v.hashCode());
				
				Utilities.Debug("orderCartItemList1");
				
				// Clear comes before the new data, so nothing from the previous child is left in
				// the dialog.
				receiptSelection.Clear();
				
				Utilities.Debug("orderCartItemList2");
				
				receiptSelection.UpdateWaiterItemList(waiterList);
				
				Utilities.Debug("orderCartItemList3");
				
				receiptSelection.SetData(
						GetTableId(),
						item.GetId());
				
				Utilities.Debug("orderCartItemList4");
				
				receiptSelection.GetMoveInvoiceList();
				
				Utilities.Debug("orderCartItemList5");
				
				receiptSelection.Show(true);
				
				Utilities.Debug("orderCartItemList6");
			}
		}
	};

	/**
	 * Yes handler of the "Remove All?" prompt. It removes the selected row from both maps and
	 * destroys it. A server item is queued for deletion with quantity 0; UpdateCartItemRemoveList
	 * ignores local ids, so a local item is simply dropped.
	 */
	protected View.OnClickListener removeItemsDialogListener = new View.OnClickListener() {
		public void onClick(View v) {
			OrderCartItem item;
			String cartId;

			if (selectedItem != null) {
				if (orderCartItemList.containsKey(""+selectedItem.hashCode())) {
					item = orderCartItemList.get(""+selectedItem.hashCode());
					
					UpdateCartItemRemoveList(
							item.GetId(),
							0);
					
					orderCartItemList.remove(""+selectedItem.hashCode());
					
					cartId = item.GetItemId() + "_" +
							item.GetRemark() + "_" +
							item.GetRemarkOthers() + "_" +
							item.GetTakeAway() + "_" +
							item.GetStatus() + "_" +
							item.GetPacking() + "_" +
							item.GetPackingChargeInText() + "_" +
							item.GetDiscountType() + "_" +
							item.GetDiscount() +  "_" +
							item.GetDiscountAmount();

					orderCartItemListMap.remove(item.GetId());

					item.Destroy();
					UpdateListView();

					SetChangesMade(true);
					// The cashier button is shown only when no change is pending, which after a
					// removal is never the case.
					mainActivity.orderBase.ShowCashierButtonView(IsChangesMade() ? false: true);
					mainActivity.orderBase.UpdateTotal();
				}
			}
		}
	};


	/**
	 * Yes handler of the single-item removal prompt, acting on selectedId.
	 */
	public View.OnClickListener removeItemDialogListener = new View.OnClickListener() {
		public void onClick(View v) {
			OrderCartItem item;
			String cartId;
			
			// Local items (selectedId ≤ 0) may always be removed. Server items may be removed only
			// when accType is below 3 or equal to 6; for any other account type the handler does
			// nothing.
			if (selectedId <= 0 || (selectedId > 0 && (mainActivity.accType < 3 || mainActivity.accType == 6))) {
				// A server id goes into the removal queue once, so the server deletes it on the
				// next confirmation.
				if (selectedId > 0 && (mainActivity.accType < 3 || mainActivity.accType == 6) && !orderCartItemRemoveList.containsKey(selectedId)) {
					orderCartItemRemoveList.put(selectedId, selectedId);
				}
				
				if (orderCartItemListMap.containsKey(selectedId)) {
					cartId = orderCartItemListMap.get(selectedId);
					
					if (orderCartItemList.containsKey(cartId)) {
						item = orderCartItemList.get(cartId);
						item.Destroy();
						
						orderCartItemList.remove(cartId);
					}
					
					orderCartItemListMap.remove(selectedId);
					
					// Clearing selectedCartItemId hides any bundle children of the removed item on
					// the redraw.
					selectedCartItemId = 0;
					
					UpdateListView();
	
					SetChangesMade(true);
					mainActivity.orderBase.UpdateTotal();
				}
				
				mainActivity.orderBase.ShowCashierButtonView(IsChangesMade() ? false: true);
			}
		}
	};

	/**
	 * Yes on the confirm prompt: it clears the dialog flag and passes the confirmation to
	 * orderBase, which is expected to call ConfirmOrderCartItem with a pin.
	 */
	protected View.OnClickListener confirmOrdersDialogListener = new View.OnClickListener() {
		public void onClick(View v) {
			confirmationDialogOn = false;
			
			mainActivity.orderBase.ConfirmOrderCartItem();
		}
	};

	/**
	 * No or dismiss on the confirm prompt: it clears the flag and restarts the timer, so the
	 * periodic update waits another 10 s before asking again.
	 */
	protected View.OnClickListener cancelConfirmOrdersDialogListener = new View.OnClickListener() {
		public void onClick(View v) {
			confirmationDialogOn = false;
			
			confirmationTimer = System.currentTimeMillis();
		}
	};
	
	/**
	 * Inflates the cart layout, applies the shared typeface to the seven column headers, creates
	 * the empty maps and builds both selection dialogs. The receipt selection starts hidden.
	 */
	public OrderCart(MainActivity mainActivity) {
		super();
		
		this.mainActivity = mainActivity;
		this.mainView = mainActivity.getLayoutInflater().inflate(
				R.layout.ordercart,
				null);

		this.orderCartItemNameText = Utilities.SetFont(
				this.mainActivity,
				(TextView)mainView.findViewById(R.id.orderCart_ItemNameText),
				this.mainActivity.futuraLTMediumTypeFace);

		this.orderCartPriceText = Utilities.SetFont(
				this.mainActivity,
				(TextView)mainView.findViewById(R.id.orderCart_PriceText),
				this.mainActivity.futuraLTMediumTypeFace);

		this.orderCartQuantityText = Utilities.SetFont(
				this.mainActivity,
				(TextView)mainView.findViewById(R.id.orderCart_QuantityText),
				this.mainActivity.futuraLTMediumTypeFace);

		this.orderCartStatusText = Utilities.SetFont(
				this.mainActivity,
				(TextView)mainView.findViewById(R.id.orderCart_StatusText),
				this.mainActivity.futuraLTMediumTypeFace);

		this.orderCartActionText = Utilities.SetFont(
				this.mainActivity,
				(TextView)mainView.findViewById(R.id.orderCart_ActionText),
				this.mainActivity.futuraLTMediumTypeFace);

		this.orderCartTakeAwayText = Utilities.SetFont(
				this.mainActivity,
				(TextView)mainView.findViewById(R.id.orderCart_TakeAwayText),
				this.mainActivity.futuraLTMediumTypeFace);

		this.orderCartRemarkText = Utilities.SetFont(
				this.mainActivity,
				(TextView)mainView.findViewById(R.id.orderCart_RemarkText),
				this.mainActivity.futuraLTMediumTypeFace);

		this.orderCartItemListView = (ListView)mainView.findViewById(R.id.orderCart_ItemList);
		
		orderCartItemList = new HashMap<String,OrderCartItem>();
		orderCartItemListMap = new HashMap<Integer,String>();
		statusList = new HashMap<String, Integer>();
		actionStatusList = new HashMap<String, Integer>();
		orderCartItemRemoveList = new HashMap<Integer, Integer>();
		remarkList = new HashMap<Integer, Remark>();
		packingList = new HashMap<String, Integer>();
		queueAddedItemList = new HashMap<Integer,Integer>();
		categoryPriorList = new HashMap<Integer,CategoryPrior>();
		waiterList = new HashMap<Integer,String>();
		paidList = new HashMap<Integer,SplitAmount>();
		orderCartBundleItemList = new HashMap<String,OrderCartItem>();

		waiterSelection = new WaiterSelection(mainActivity);
		// The waiter dialog reports its choice back through SelectWaiter.
		waiterSelection.SetCallBack(this);

		receiptSelection = new ReceiptSelection(mainActivity);
		receiptSelection.Clear();
		receiptSelection.Show(false);
	}
	
	/**
	 * One eighth of the list's current height, so eight rows fill the list; for example 800 px
	 * gives 100. Before the list is laid out its height is 0, and so is the result.
	 */
	public int GetItemHeight() {
		return orderCartItemListView.getHeight() / 8;
	}
	
	public void SetDialogOpen(boolean flag) {
		this.dialogOpened = flag;
	}
	
	/**
	 * Sends a request with no parameters; the reply is handled by getOrderStatusList.
	 */
	public void GetOrderStatusList() {
		this.mainActivity.networkConnection.SetMethodName("getOrderStatusList");
		this.mainActivity.networkConnection.ClearParams();

		this.mainActivity.networkConnection.PostResult(getOrderStatusList);
	}
	
	/**
	 * Reverse lookup of a status name by id. It returns "" when the id is absent, including before
	 * the status list has loaded.
	 */
	public String GetStatus(int index) {
		for (String key: statusList.keySet()) {
			if (statusList.get(key) == index) {
				return key;
			}
		}
		
		return "";
	}

	public void GetActionStatusList() {
		this.mainActivity.networkConnection.SetMethodName("getActionStatusList");
		this.mainActivity.networkConnection.ClearParams();

		this.mainActivity.networkConnection.PostResult(getActionStatusListCallBack);
	}

	public String GetActionStatus(int index) {
		for (String key: actionStatusList.keySet()) {
			if (actionStatusList.get(key) == index) {
				return key;
			}
		}

		return "";
	}

	/**
	 * Sum of every line's discounted total, bundle children included, rounded to two decimals. An
	 * empty cart gives 0.
	 */
	public double GetTotalAfterDiscount() {
		double totalPrice = 0;

		for (OrderCartItem item: orderCartItemList.values()) {
			totalPrice += item.GetTotalAfterDiscount();
		}

		return Utilities.RoundTwoDecimals(totalPrice);
	}

	/**
	 * Takes cart item id to quantity. Only items whose id appears are counted, each at the
	 * quantity given; for example {12: 2} prices two units of item 12.
	 */
	public double GetTotalAfterDiscount(Map<Integer, Integer> selectedItemList) {
		double totalPrice = 0;
		int quantity = 0;

		for (OrderCartItem item: orderCartItemList.values()) {
			if (selectedItemList.containsKey(item.GetId())) {
				quantity = selectedItemList.get(item.GetId());
				
				totalPrice += item.GetTotalAfterDiscountByQuantity(quantity);
			}
		}

		return Utilities.RoundTwoDecimals(totalPrice);
	}

	/**
	 * Concatenates the print text of the top-level lines only; lines with a bundle id other than 0
	 * are skipped.
	 */
	public String GetPrintText() {
		String printText = "";

		for (OrderCartItem item: orderCartItemList.values()) {
			if (item.GetBundleId() == 0) {
				printText += item.PrintText();
			}
		}

		return printText;
	}
	
	/**
	 * Collects the distinct non-empty waiter names on the cart and joins them with commas. The
	 * order follows the map's iteration order.
	 */
	public String GetWaiterText() {
		String printText = "";
		ArrayList<String> waiters = new ArrayList<String>();
		String waiter = "";
		

		for (OrderCartItem item: orderCartItemList.values()) {
			waiter = item.GetWaiter();
			
			if (!waiters.contains(waiter) && !waiter.equals("")) {
				waiters.add(waiter);
			}
		}
		
		for (String name: waiters) {
			if (!printText.equals("")) {
				printText += ",";
			}
			
			printText += name;
		}

		return printText;
	}

	/**
	 * Like GetPrintText, but only for the selected ids, each printed at the quantity given in the
	 * map.
	 */
	public String GetPrintText(Map<Integer, Integer> selectedItemList) {
		String printText = "";

		for (OrderCartItem item: orderCartItemList.values()) {
			if (selectedItemList.containsKey(item.GetId()) && item.GetBundleId() == 0) {
				printText += item.PrintText(selectedItemList.get(item.GetId()));
			}
		}

		return printText;
	}

	/**
	 * Returns false as soon as any line's status is outside the fixed set listed below. An empty
	 * cart returns true.
	 */
	public boolean AllItemsDelivered() {
		for (OrderCartItem item: orderCartItemList.values()) {
			if (item.GetStatus() != 4 &&
					item.GetStatus() != 5 &&
					item.GetStatus() != 2 &&
					item.GetStatus() != 9 &&
					item.GetStatus() != 11 &&
					item.GetStatus() != 7 &&
					item.GetStatus() != 12 &&
					item.GetStatus() != 13){
				return false;
			}
		}

		return true;
	}

	/**
	 * Turns a negative table id into 0 and leaves 0 or positive ids unchanged.
	 */
	public void ClearPackingOrderId() {
		if (tableId < 0) {
			tableId = 0;
		}
	}

	public Map<String, OrderCartItem> GetOrderCartList() {
		return orderCartItemList;
	}
	
	/**
	 * Builds a new map holding only the top-level lines, under the same keys. The items themselves
	 * are shared with the cart.
	 */
	public Map<String, OrderCartItem> GetSplitOrderCartList() {
		Map<String, OrderCartItem> tempOrderList = new HashMap<String, OrderCartItem>();
		
		for (Map.Entry<String, OrderCartItem> entry: orderCartItemList.entrySet()) {
			if (entry.getValue().GetBundleId() == 0) {
				tempOrderList.put(entry.getKey(), entry.getValue());
			}
		}

		return tempOrderList;
	}

	public int GetTotalOfOrder() {
		return orderCartItemList.size();
	}

	/**
	 * Opens the spinner; getPackingListCallBack closes it on every outcome.
	 */
	public void GetPackingList() {
		Utilities.PromptLoading(mainActivity, true);

		this.mainActivity.networkConnection.SetMethodName("getPackingList");
		this.mainActivity.networkConnection.ClearParams();
		this.mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		this.mainActivity.networkConnection.AddParams("password", mainActivity.password);

		this.mainActivity.networkConnection.PostResult(getPackingListCallBack);
	}

	public void GetRemarkList() {
		Utilities.PromptLoading(mainActivity, true);

		this.mainActivity.networkConnection.SetMethodName("getAllRemarkList");
		this.mainActivity.networkConnection.ClearParams();
		this.mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		this.mainActivity.networkConnection.AddParams("password", mainActivity.password);

		this.mainActivity.networkConnection.PostResult(getRemarkListCallBack);
	}

	public void UpdateCustomerName(String customerName) {
		this.customerName = customerName;
	}

	/**
	 * Reloads with the spinner shown and then updates the table number shown by orderBase.
	 */
	public void GetOrderCartList(int tableId) {
		GetOrderCartList(
				tableId,
				true);

		mainActivity.orderBase.UpdateTableNo();
	}

	/**
	 * Stores the table id first, so later calls use it. A table id of 0 sends no request: the
	 * spinner closes and the whole cart is cleared.
	 */
	public void GetOrderCartList(int tableId, boolean loading) {
		this.tableId = tableId;

		Utilities.Debug("tableId " + tableId);

		if (tableId != 0) {
			Utilities.PromptLoading(mainActivity, loading);

			this.mainActivity.networkConnection.SetMethodName("getOrderCartList");
			this.mainActivity.networkConnection.ClearParams();
			this.mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			this.mainActivity.networkConnection.AddParams("password", mainActivity.password);
			this.mainActivity.networkConnection.AddParams("tableId", "" + tableId);
	
			this.mainActivity.networkConnection.PostResult(getOrderListCallBack);
		} else {
			Utilities.PromptLoading(mainActivity, false);
			RemoveItemAll();
		}
	}
	
	/**
	 * Replaces the held map with the caller's map. Later cart refreshes clear and refill whichever
	 * map is held at that time.
	 */
	public void UpdatePaidList(Map<Integer, SplitAmount> paidList) {
		this.paidList = paidList;
	}
	
	/**
	 * Sum of all payment amounts, rounded to two decimals; 0 when nothing is paid.
	 */
	public double GetPaidTotal() {
		double total = 0;
		
		for (SplitAmount splitAmount: paidList.values()) {
			total += splitAmount.amount;
		}
		
		return Utilities.RoundTwoDecimals(total);
	}
	
	public Map<Integer, SplitAmount> GetPaidList() {
		return paidList;
	}

	/**
	 * Id of the selected item, or 0 when nothing is selected or the view is no longer in the cart.
	 */
	public int GetSelectedItemId() {
		int id = 0;

		if (selectedItem != null) {
			if (orderCartItemList.containsKey(""+selectedItem.hashCode())) {
				id = orderCartItemList.get(""+selectedItem.hashCode()).GetId();
			}
		}

		return id;
	}

	public String GetSelectedItemCartId() {
		if (selectedItem != null) {
			if (orderCartItemList.containsKey(""+selectedItem.hashCode())) {
				return orderCartItemList.get(""+selectedItem.hashCode()).GetCartId();
			}
		}

		return "";
	}

	public String GetSelectedItemName() {
		if (selectedItem != null) {
			if (orderCartItemList.containsKey(""+selectedItem.hashCode())) {
				return orderCartItemList.get(""+selectedItem.hashCode()).GetName();
			}
		}

		return "";
	}

	/**
	 * Applies the integer discount to the selected line only. When nothing is selected, nothing
	 * changes and no change is flagged.
	 */
	public void UpdateItemDiscount(int discount) {
		if (selectedItem != null) {
			if (orderCartItemList.containsKey(""+selectedItem.hashCode())) {
				orderCartItemList.get(""+selectedItem.hashCode()).SetDiscount(discount);

				UpdateListView();
				
				SetChangesMade(true);
				mainActivity.orderBase.ShowCashierButtonView(IsChangesMade() ? false: true);
			}
		}
	}

	/**
	 * Applies an amount discount to the selected line only. When nothing is selected, nothing
	 * changes.
	 */
	public void UpdateItemDiscountAmount(double discountAmount) {
		Utilities.Debug("UpdateItemDiscountAmount " + discountAmount);
		if (selectedItem != null) {
			if (orderCartItemList.containsKey(""+selectedItem.hashCode())) {
				orderCartItemList.get(""+selectedItem.hashCode()).SetDiscountAmount(discountAmount);

				UpdateListView();

				SetChangesMade(true);
				mainActivity.orderBase.ShowCashierButtonView(IsChangesMade() ? false: true);
			}
		}
	}

	/**
	 * Builds one OrderCartItem, registers it in both maps under its view's hashCode and returns
	 * it. Both server rows and items added on the device go through here.
	 */
	public OrderCartItem InsertOrder(
			int id,
			int itemId,
			String name,
			double price,
			int quantity,
			int status,
			boolean takeAway,
			String remarkText,
			String remarkOthers,
			int packing,
			double packingCharge,
			String packingName,
			double newPrice,
			double extraCharges,
			int discountType,
			int discount,
			double discountAmount,
			int orderPersonId,
			String orderPersonName,
			int categoryId,
			int bundleId) {

		int action = 1;

		OrderCartItem orderCartItem = new OrderCartItem(
				mainActivity,
				(bundleId == 0) ? onClickListener: ((mainActivity.accType <= 3)?onChildItemClickListener: null),
				GetItemHeight());
		orderCartItem.UpdateActionStatusList(actionStatusList);

		// With a positive table id, status 0 selects action 1, status 6 selects action 2, and any
		// other status turns order settings off. Without a positive table id, the pack and serve
		// choices are turned off instead.
		if (tableId > 0) {
			if (status == 0) {
				action = 1;
			} else if (status == 6) {
				action = 2;
			} else {
				orderCartItem.EnableOrderSetting(false);
			}
		} else {
			orderCartItem.EnablePackSelection(false);
			orderCartItem.EnableServeSelection(false);
		}

		ItemData itemData = mainActivity.itemManager.GetItemData(itemId);

		double price2 = 0;
		
		// For top-level lines the catalogue price for the category is read. A missing item or
		// category throws, is caught, and leaves 0.
		if (bundleId == 0) {
			try {
				price2 = itemData.itemPriceDataList.get(categoryId).price;
			} catch (Exception e) {
				
			}
		}

		orderCartItem.UpdatepackingList(packingList);
		orderCartItem.UpdateRemarkList(remarkList);

		orderCartItem.SetData(
				id,
				itemData,
				id + "",
				quantity,
				status,
				GetStatus(status),
				GetActionStatus(action),
				takeAway,
				remarkText,
				remarkOthers,
				packingCharge,
				packingName,
				newPrice,
				extraCharges,
				orderPersonId,
				orderPersonName,
				categoryId,
				price2,
				bundleId);
		orderCartItem.SetPacking(packing);

		// Discount type 0 applies the integer discount; any other type applies the amount.
		if (discountType == 0) {
			orderCartItem.SetDiscount(discount);
		} else {
			orderCartItem.SetDiscountAmount(discountAmount);
		}

		// Only top-level lines report back to this cart through its callback interfaces.
		if (bundleId == 0) {
			orderCartItem.SetCallBack(this);
		}

		// Both maps must be written together: removal and selection look an item up by view key or
		// by id.
		orderCartItemList.put(""+orderCartItem.GetView().hashCode(), orderCartItem);
		orderCartItemListMap.put(id, ""+orderCartItem.GetView().hashCode());

		return orderCartItem;
	}

	/**
	 * Adds an item with no waiter (waiter id 0).
	 */
	public void AddOrder(int itemId,
			int categoryId,
			int quantity) {
		AddOrder(itemId, categoryId, quantity, 0);
	}

	public void AddOrder(int itemId,
			int categoryId,
			int quantity,
			int waiterId) {

		// A missing item or category leaves the price at 0 instead of failing, but itemData itself
		// is used below for its id and name.
		ItemData itemData = mainActivity.itemManager.GetItemData(itemId);
		double price = 0;
		
		try {
			price = itemData.itemPriceDataList.get(categoryId).price;
		} catch (Exception e) {
			
		}

		Utilities.Debug("categoryId " + categoryId + ":" + price);

		// The new line takes the current orderId and status 0. It is take-away when there is no
		// positive table id. Its waiter name is looked up only for a waiter id above 0.
		InsertOrder(
				orderId,
				itemData.itemId,
				itemData.itemName,
				price,
				quantity,
				0,
				(tableId>0)?false: true,
				"",
				"",
				0,
				0,
				"",
				0,
				0,
				0,
				0,
				0,
				waiterId,
				(waiterId>0)?waiterList.get(waiterId):"",
				categoryId,
				0);
		
		// New, unconfirmed items get non-positive ids
		orderId--;

		// Redraws at once so the new line appears.
		UpdateListView();
	}

	/**
	 * A plain click toggles the selection: clicking the selected view again clears it.
	 */
	public void ItemClicked(View v) {
		UpdateItemClicked(
				v,
				false);
	}

	/**
	 * Sets or toggles selectedItem, then walks every item to recompute selectedId and
	 * selectedCartItemId and to let each item update its own look. With forceUpdate the current
	 * view is kept instead of toggled off.
	 */
	public void UpdateItemClicked(View v, boolean forceUpdate) {
		if (selectedItem == v &&
				!forceUpdate) {
			selectedItem = null;
		} else {
			selectedItem = v;
		}

		selectedId = 0;

		for (OrderCartItem item: orderCartItemList.values()) {
			if (item.GetView() == selectedItem) {
				selectedCartItemId = item.GetId();
				selectedId = item.GetId();
			}

			item.OnClick(selectedItem);
		}
	}

	/**
	 * Sends the added items and the queued removals, both serialised by JSONExporter, together
	 * with the pin for the current table. confirmOrderCartItemCallBack handles the reply and
	 * closes the spinner only on failure; on success the reload does so.
	 */
	public void ConfirmOrderCartItem(String pin) {
		Utilities.PromptLoading(mainActivity, true);

		this.mainActivity.networkConnection.SetMethodName("confirmOrderCartItem");
		this.mainActivity.networkConnection.ClearParams();
		this.mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		this.mainActivity.networkConnection.AddParams("password", mainActivity.password);
		this.mainActivity.networkConnection.AddParams("tableId", "" + tableId);
		this.mainActivity.networkConnection.AddParams("cartItems", JSONExporter.GetOrderCartAddedItemList(orderCartItemList).toString());
		this.mainActivity.networkConnection.AddParams("cartRemovedItems", JSONExporter.GetOrderCartItemRemoveList(orderCartItemRemoveList).toString());
		this.mainActivity.networkConnection.AddParams("pin", pin);

		this.mainActivity.networkConnection.PostResult(confirmOrderCartItemCallBack);
	}

	/**
	 * Builds sort keys from the current sorting and returns them mapped to item keys, in sorted
	 * key order. The counter i is added to every key, so items with equal values still get
	 * distinct keys.
	 */
	public Map<String,String> SortByTitle() {
		Map<String,String> sortedMap = new HashMap<String,String>();
		String name = "";

		int i = 0;

		for (String key: orderCartItemList.keySet()) {
			OrderCartItem item = orderCartItemList.get(key);

			// Default key for the name orders: lower-case name, item id, a NUL separator and the
			// counter.
			name = item.GetName().toLowerCase() + item.GetId() + "\0" + i;

			switch (sorting) {
			case BY_PRICE:
			case BY_PRICE_DISORDER:
				// Zero-padded to width 10 so that string order follows numeric order for
				// non-negative prices; for example 12.5 becomes 0000012.50 and 3 becomes
				// 0000003.00.
				name = String.format("%010.2f", item.GetPrice())+ i;
				break;
			case BY_QUANTITY:
			case BY_QUANTITY_DISORDER:
				name = item.GetQuantity() + "_" + i;
				break;
			case BY_STATUS:
			case BY_STATUS_DISORDER:
				name = item.GetStatus() + "_" + i;
				break;
			case BY_ACTION:
			case BY_ACTION_DISORDER:
				name = item.GetAction() + "_" + i;
				break;
			case BY_TAKEAWAY:
			case BY_TAKEAWAY_DISORDER:
				name = item.GetTakeAway() + "_" + i;
				break;
			case BY_REMARK:
			case BY_REMARK_DISORDER:
				name = item.GetRemark() + "_" + i;
				break;
			default:
				break;
			}

			sortedMap.put(name, key);

			i++;
		}

		Map<String,String> sortedTempMap;

		// Descending orders: prefix each sorted key with a decreasing index
		if ((sorting.ordinal() % 2) == 1) {
			sortedTempMap = new HashMap<String, String>();

			sortedMap = Utilities.SortByKeys(sortedMap);

			// Example: with three entries the first ascending key gets 00003_ and the last 00001_,
			// so the final ascending sort lists them in reverse.
			i = sortedMap.size();

			for(Map.Entry<String, String> entry : sortedMap.entrySet()) {
				name = String.format("%05d", i) + "_" + entry.getKey();

				sortedTempMap.put(name, entry.getValue());

				i--;
			}

			sortedMap = sortedTempMap;
		}

		sortedMap = Utilities.SortByKeys(sortedMap);

		return sortedMap;
	}

	/**
	 * Refreshes each line's ItemData from itemManager and drops lines whose item is no longer
	 * known.
	 */
	public void UpdateItem() {
		OrderCartItem [] orderCartItemListArray = new OrderCartItem[orderCartItemList.size()];
		ItemData itemData;

		// Copying to an array first lets the loop remove entries from orderCartItemList without
		// breaking the iteration.
		orderCartItemList.values().toArray(orderCartItemListArray);

		for (int i = 0; i < orderCartItemListArray.length; i++) {
			itemData = mainActivity.itemManager.GetItemData(orderCartItemListArray[i].GetItemId());

			if (itemData != null) {
				orderCartItemListArray[i].SetItemData(itemData);
			} else {
				orderCartItemList.remove(""+orderCartItemListArray[i].GetView().hashCode());
			}
		}
	}

	public void GetCategoryPrior() {
		this.mainActivity.networkConnection.SetMethodName("getCategoryPrior");
		this.mainActivity.networkConnection.ClearParams();
		this.mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		this.mainActivity.networkConnection.AddParams("password", mainActivity.password);
		this.mainActivity.networkConnection.PostResult(getCategoryPriorCallBack);
	}

	/**
	 * Returns the group's prior times 1000 for the first group containing the category, for
	 * example prior 3 gives 3000. It returns 10000 when no group matches. The order of the search
	 * follows the map's iteration order.
	 */
	public int GetCategoryPriorIndex(int categoryId) {
		Utilities.Debug("categoryId " + categoryId);
		Utilities.Debug("categoryPriorList " + categoryPriorList.size());

		for (CategoryPrior categoryPrior: categoryPriorList.values()) {
			if (categoryPrior.Contains(categoryId)) {
				return categoryPrior.prior * 1000;
			}
		}

		return 10000;
	}

	public void GetWaiterList() {
		this.mainActivity.networkConnection.SetMethodName("getWaiterList");
		this.mainActivity.networkConnection.ClearParams();
		this.mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		this.mainActivity.networkConnection.AddParams("password", mainActivity.password);

		this.mainActivity.networkConnection.PostResult(getWaiterListCallBack);
	}
	
	/**
	 * Inverts waiterList into name to id and adds "" mapped to 0 as the no-waiter choice. A
	 * repeated name keeps only one of its ids.
	 */
	public Map<String, Integer> GetWaiterItemList() {
		Map<String, Integer> waiterItemList = new HashMap<String, Integer>();
		
		waiterItemList.put("", 0);
		
		for (Map.Entry<Integer, String> entry: waiterList.entrySet()) {
			waiterItemList.put(entry.getValue(), entry.getKey());
		}
		
		return waiterItemList;
	}

	/**
	 * Rebuilds the ListView adapter from the cart. Top-level lines are always shown; bundle
	 * children only while their parent is selected. Rows are ordered by name keys and the scroll
	 * position is kept.
	 */
	public void UpdateListView() {
		if (orderCartItemList.size() > 0) {
			ItemData itemData;
			Map<String,String> sortedMap = new HashMap<String,String>();
			int j = 0;
			int categoryPrior = 0;
			String key = "";

			for (OrderCartItem orderCartItem: orderCartItemList.values()) {

				itemData = orderCartItem.GetItemData();

				categoryPrior = 0;

				if (itemData != null && orderCartItem.GetId() <= 0) {
					categoryPrior = categoryPrior - 1;
				}

				Utilities.Debug("categoryPrior " + categoryPrior + ":" + selectedCartItemId + ":" + orderCartItem.GetBundleId());
				
				// Bundle children are only listed while their parent item is selected
				if (orderCartItem.GetBundleId() == 0 ||
						(orderCartItem.GetBundleId() > 0 &&
						(orderCartItem.GetBundleId() == selectedCartItemId))) {
					// Key example: a top-level "Set" with cart id 12 is keyed Set_12, and its
					// child "Tea" with cart id 13 becomes Set_12Tea_13, starting with the parent's
					// key, so children follow their parent when the parent's cart id equals its
					// id.
					key = orderCartItem.GetName() + "_" + orderCartItem.GetCartId();
					
					if (orderCartItem.GetBundleId() > 0) {
						key = GetCartItemName(orderCartItem.GetBundleId()) + "_" + orderCartItem.GetBundleId() + key;
					}
					
					Utilities.Debug("key " + key + ":" + orderCartItem.GetName());
					
					sortedMap.put(key, ""+orderCartItem.GetView().hashCode());	
				}
				
				j++;
			}

			if (sortedMap.size() > 0) {
				int i = 0;
				String name[] = new String[sortedMap.size()];
				OrderCartItem item[] = new OrderCartItem[sortedMap.size()];

				sortedMap = Utilities.SortByKeys(sortedMap);

				for(Map.Entry<String, String> entry : sortedMap.entrySet()) {
					if (orderCartItemList.containsKey(entry.getValue())) {
						item[i] = orderCartItemList.get(entry.getValue());
					} else {
						item[i] = orderCartBundleItemList.get(entry.getValue());
					}

					name[i] = item[i].GetName();

					i++;
				}

				// A new adapter would scroll the list back to the top, so the ListView state is
				// saved before it is set and restored after.
				Parcelable state = orderCartItemListView.onSaveInstanceState();

				OrderCartItemCustomList orderCartItemCustomList = new OrderCartItemCustomList(mainActivity, item,name);
				orderCartItemListView.setAdapter(orderCartItemCustomList);
				orderCartItemCustomList.notifyDataSetChanged();

				orderCartItemListView.onRestoreInstanceState(state);
			} else {
				// When nothing is left to show, the adapter is removed and the list is empty.
				orderCartItemListView.setAdapter(null);
			}
		} else {
			orderCartItemListView.setAdapter(null);
		}

		// Re-applies the current selection without toggling it, so the rows just built are
		// highlighted.
		UpdateItemClicked(this.selectedItem, true);
	}
	
	/**
	 * Name of the cart line with this id, or "" when none matches.
	 */
	public String GetCartItemName(int cartId) {
		for (OrderCartItem item: orderCartItemList.values()) {
			if (item.GetId() == cartId) {
				return item.GetName();
			}
		}
		
		return "";
	}

	public void RemoveItemAll() {
		ClearItems();
		UpdateListView();
	}

	/**
	 * Destroys every line and empties both maps and the removal queue. It does not redraw;
	 * RemoveItemAll does.
	 */
	public void ClearItems() {
		for (OrderCartItem item: orderCartItemList.values()) {
			item.Destroy();
		}

		orderCartItemList.clear();
		orderCartItemListMap.clear();
		orderCartItemRemoveList.clear();
	}
	
	/**
	 * Removes and destroys only server lines (id > 0), keeping local ones for the merge in
	 * getOrderListCallBack.
	 */
	public void ClearNotNewAddedItems() {
		ArrayList<String> itemToRemove = new ArrayList<String>();
		
		for (OrderCartItem item: orderCartItemList.values()) {
			Utilities.Debug("item " + item);
			if (item.GetId() > 0) {
				itemToRemove.add(""+item.GetView().hashCode());
				orderCartItemListMap.remove(item.GetId());
				
				item.Destroy();
			}
		};
		
		for (OrderCartItem item: orderCartItemList.values()) {
			Utilities.Debug("item> " + item);
		};
		
		// Removal from the map is done after the loop, because changing a HashMap while iterating
		// its values would throw.
		for (String key: itemToRemove) {
			orderCartItemList.remove(key);
		}
		
		for (OrderCartItem item: orderCartItemList.values()) {
			Utilities.Debug("item>> " + item);
		}
	}

	/**
	 * Sets the confirmation timer and the cashier button from IsChangesMade: pending changes
	 * restart the timer and hide the button; none zero the timer and show the button.
	 */
	public void SetChangesMade(boolean changesMade) {
		boolean changes = IsChangesMade();
		
		if (changes) {
			confirmationTimer = System.currentTimeMillis();
		} else {
			confirmationTimer = 0L;
		}
		
		mainActivity.orderBase.ShowCashierButtonView(!changes);
	}

	/**
	 * Changes are pending when any line has an id ≤ 0, meaning it was added on the device, or when
	 * any removal is queued.
	 */
	public boolean IsChangesMade() {
		for (OrderCartItem item: orderCartItemList.values()) {
			if (item.GetId() <= 0) {
				return true;
			}
		}
		
		return (orderCartItemRemoveList.size() > 0) ? true: false;
	}

	public int GetTableId() {
		return tableId;
	}

	public String GetCustomerName() {
		return customerName;
	}
	
	public void StopUpdateCart(boolean flag) {
		stopUpdateCart = flag;
	}

	/**
	 * Resets the cart for a new order: selection, customer, local id counter, sort order, packing
	 * options, payments and all lines. SetChangesMade runs before ClearItems, so it still sees the
	 * old lines.
	 */
	public void Clear() {
		selectedCartItemId = 0;
		
		stopUpdateCart = false;
		noOfPerson = 0;
		customerName = "";
		orderId = 0;
		sorting = SORTING.BY_NAME;
		selectedItem = null;

		SetChangesMade(false);
		packingList.clear();
		paidList.clear();
		ClearItems();
		orderCartItemListView.setAdapter(null);
	}

	public View GetView() {
		return mainView;
	}

	@Override
	public void InsertItem(ItemData itemData) {
	}

	@Override
	public void SetRefreshTime(Date date) {
	}

	@Override
	public void UpdateView() {
		UpdateListView();
	}

	/**
	 * Removes one line by cart id from both maps and destroys it. An id that is not present is
	 * ignored.
	 */
	@Override
	public void RemoveItem(int itemId) {
		if (orderCartItemListMap.containsKey(itemId)) {
			String viewId = orderCartItemListMap.get(itemId);
			OrderCartItem item = orderCartItemList.get(viewId);

			orderCartItemList.remove(viewId);
			orderCartItemListMap.remove(itemId);

			item.Destroy();
		}
	}

	@Override
	public void UpdateItemAvailability(int itemId, int status) {
	}

	@Override
	public void ImageLoaded(int itemId, Bitmap img) {
	}

	/**
	 * True when any line currently has a dialog showing.
	 */
	public boolean IsDialogPrompt() {
		for (OrderCartItem item: orderCartItemList.values()) {
			if (item.IsDialogPrompt()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Account types up to 3 choose a waiter first, and SelectWaiter then adds the item. Other
	 * account types add one unit at once without a waiter.
	 */
	@Override
	public void SelectItem(int itemId, int categoryId) {
		if (mainActivity.accType <= 3) {
			waiterSelection.Clear();
			waiterSelection.UpdateWaiterItemList(waiterList);
			waiterSelection.SetData(
					itemId,
					categoryId,
					1);
			waiterSelection.Show(true);
		} else {
			AddOrder(
					itemId,
					categoryId,
					1);
	
			UpdateListView();
			
			SetChangesMade(true);
			mainActivity.orderBase.ShowCashierButtonView(IsChangesMade() ? false: true);
		}
	}

	@Override
	public void ReturnData(String remarkText, String remarkOthers,
			double charges) {
	}

	@Override
	public void ReturnData(String cartId, String remarkText, String remarkOthers) {
	}
	
	/**
	 * Queues a server item for deletion with the given quantity, replacing any earlier entry for
	 * the same id. Ids of 0 or below are ignored, because local items only exist on the device.
	 */
	public void UpdateCartItemRemoveList(int id, int quantity) {
		if (id > 0) {
			Utilities.Debug("UpdateCartItemRemoveList " + id + ":" + quantity);
			orderCartItemRemoveList.remove(id);
			
			orderCartItemRemoveList.put(id, quantity);
		}
	}

	/**
	 * Asks before removing the line for selectedId. Nothing is shown if that id is not in the
	 * cart.
	 */
	public void RemoveItemConfirmation() {
		String cartId = "";
		OrderCartItem item;
		
		if (orderCartItemListMap.containsKey(selectedId)) {
			cartId = orderCartItemListMap.get(selectedId);
			
			if (orderCartItemList.containsKey(cartId)) {
				item = orderCartItemList.get(cartId);
				
				if (item != null) {
					Utilities.PromptDialog(
							mainActivity,
							"Confirmation",
							"Remove " + item.GetName() + "?",
							"Yes",
							"No",
							removeItemDialogListener,
							null);
				}
			}
		}
	}
	
	/**
	 * Asks before removing; the Yes handler acts on the currently selected line.
	 */
	public void RemoveItemsConfirmation() {
		Utilities.PromptDialog(
				mainActivity,
				"Confirmation",
				"Remove All?",
				"Yes",
				"No",
				removeItemsDialogListener,
				null);
	}
	
	/**
	 * The last two arguments send both No and dismissal to the cancel handler, so the dialog flag
	 * is always cleared.
	 */
	public void ConfirmOrdersConfirmation() {
		Utilities.PromptDialog(
				mainActivity,
				"Confirmation",
				"Confirm the orders?",
				"Yes",
				"No",
				confirmOrdersDialogListener,
				cancelConfirmOrdersDialogListener,
				cancelConfirmOrdersDialogListener);
	}

	@Override
	public void AddItemButtonPressed() {
	}

	/**
	 * Removing needs a selected line; without one the user gets an alert.
	 */
	@Override
	public void RemoveItemButtonPressed() {
		if (selectedItem != null) {
			RemoveItemConfirmation();
		} else {
			Utilities.PromptAlert(
					mainActivity,
					"Error",
					"Please select an item from the cart list",
					"OK");
		}
	}

	@Override
	public void RemoveAllOfItemButtonPressed() {
		if (selectedItem != null) {
			RemoveItemsConfirmation();
		} else {
			Utilities.PromptAlert(
					mainActivity,
					"Error",
					"Please select an item from the cart list",
					"OK");
		}
	}

	/**
	 * A pack change only refreshes the pending-change state and the cashier button.
	 */
	@Override
	public void PackButtonPressed(int itemId, boolean isAdd) {
		SetChangesMade(true);
		mainActivity.orderBase.ShowCashierButtonView(IsChangesMade() ? false: true);
	}

	@Override
	public void UpdateProcess() {
	}

	/**
	 * Each update reloads the cart quietly, without a spinner. If changes are pending and more
	 * than 10 s have passed since the timer (for example, timer at 0 and now at 12000 ms), the
	 * timer restarts and the confirm prompt opens, unless it or another dialog is already showing.
	 */
	@Override
	public void UpdateProcessIn5sec() {
		Utilities.Debug("IsChangesMade():" + IsChangesMade());
		Utilities.Debug("confirmationTimer:" + confirmationTimer + ":" + confirmationDialogOn);

		// Uses the stored tableId; when it is 0, this clears the cart instead of sending a
		// request.
		GetOrderCartList(tableId, false);

		if (IsChangesMade() &&
				System.currentTimeMillis() - confirmationTimer > (10 * 1000)) {
			
			confirmationTimer = System.currentTimeMillis();
			
			if (!confirmationDialogOn && !dialogOpened) {
				confirmationDialogOn = true;
				
				ConfirmOrdersConfirmation();
			}
		}
	}

	@Override
	public void ChangesUpdate(String cartId) {
	}

	/**
	 * Reloads with the spinner and refreshes the table number.
	 */
	@Override
	public void UpdateList() {
		GetOrderCartList(tableId);
	}

	@Override
	public void RequestRemoveItem(int itemId) {
	}

	/**
	 * Called by the waiter dialog with the chosen waiter and quantity. It adds the line, redraws
	 * and marks the cart changed.
	 */
	@Override
	public void SelectWaiter(int itemId, int categoryId, int quantity, int waiterId) {
		AddOrder(
				itemId,
				categoryId,
				quantity,
				waiterId);

		UpdateListView();
		
		SetChangesMade(true);
		mainActivity.orderBase.ShowCashierButtonView(IsChangesMade() ? false: true);
	}

}
