/*
 * Shows a pop-up dialog that lists an order one row per unit, lets the user tick rows and sort
 * them by column, and hands the ticked rows back through a SplitBillListCallBack. SetOrderList
 * expands cart items into SplitBillOrderItem rows held in orderList. UpdateViewList asks
 * SortByTitle for a display order and rebuilds the ListView adapter from it. The Confirm and
 * Receipt buttons fold the ticked rows into per-id counts for the callback. The sorting field is
 * state shared by the sort buttons, SortByTitle and Clear; SetCallBack must be called before the
 * buttons are used, or the selection goes nowhere.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class SplitBillList {

	/**
	 * Each column has an ascending value at an even ordinal, followed by its descending DISORDER
	 * value at the next odd ordinal; SortingBy and SortByTitle rely on this pairing and order, so
	 * new values must keep it.
	 */
	public enum SORTING
	{
		BY_CODE,
		BY_CODE_DISORDER,
		BY_NAME,
		BY_NAME_DISORDER,
		BY_REMARK,
		BY_REMARK_DISORDER,
		BY_PACK,
		BY_PACK_DISORDER,
		BY_PRICE,
		BY_PRICE_DISORDER,
	}
	
	private MainActivity mainActivity;	
	private View mainView;		
	private Dialog splitBillListDialog;

	private TextView splitBillListTitleText;
	
	private CheckBox splitBillListCheckAllButton;
	private LinearLayout splitBillListSortByItemCodeButton;
	private LinearLayout splitBillListSortByNameButton;
	private LinearLayout splitBillListSortByRemarkButton;
	private LinearLayout splitBillListSortByPackingButton;
	private LinearLayout splitBillListSortByPriceButton;
	private TextView splitBillListSortByItemCodeText;
	private TextView splitBillListSortByNameText;
	private TextView splitBillListSortByRemarkText;
	private TextView splitBillListSortByPackingText;
	private TextView splitBillListSortByPriceText;
	private SortingIcon sortingIcon;
	/**
	 * Current sort mode; it starts at BY_CODE and Clear resets it to BY_CODE.
	 */
	private SORTING sorting;

	private ListView splitBillListOrderList;
	private SplitBillOrderCustomList splitBillMenuOrderCustomList;
	
	private LinearLayout splitBillListConfirmButton;
	private TextView splitBillListConfirmText;
	
	private LinearLayout splitBillListReceiptButton;
	
	/**
	 * Rows are keyed by cart id, "_" and unit index, e.g. "7_0"; as a HashMap, its iteration order
	 * is not insertion order.
	 */
	private Map<String, SplitBillOrderItem> orderList;
	
	private SplitBillListCallBack splitBillListCallBack;
		
	// Constructor
	public SplitBillList(MainActivity mainActivity)
	{
		// Initiate View
		this.mainActivity = mainActivity;
		LayoutInflater inflater = mainActivity.getLayoutInflater();
		this.mainView = inflater.inflate(R.layout.splitbilllist, null);
		this.splitBillListTitleText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.splitBillList_Title), mainActivity.futuraLTMediumTypeFace);;
		this.splitBillListCheckAllButton = (CheckBox) mainView.findViewById(R.id.splitBillList_CheckAllButton);
		this.splitBillListSortByItemCodeButton = (LinearLayout) mainView.findViewById(R.id.splitBillList_SortByItemCodeButton);
		this.splitBillListSortByNameButton = (LinearLayout) mainView.findViewById(R.id.splitBillList_SortByNameButton);
		this.splitBillListSortByRemarkButton = (LinearLayout) mainView.findViewById(R.id.splitBillList_SortByRemarkButton);
		this.splitBillListSortByPackingButton = (LinearLayout) mainView.findViewById(R.id.splitBillList_SortByPackingButton);
		this.splitBillListSortByPriceButton = (LinearLayout) mainView.findViewById(R.id.splitBillList_SortByPriceButton);
		this.splitBillListSortByItemCodeText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.splitBillList_SortByItemCodeText), mainActivity.futuraLTMediumTypeFace);
		this.splitBillListSortByNameText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.splitBillList_SortByNameText), mainActivity.futuraLTMediumTypeFace);
		this.splitBillListSortByRemarkText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.splitBillList_SortByRemarkText), mainActivity.futuraLTMediumTypeFace);
		this.splitBillListSortByPackingText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.splitBillList_SortByPackingText), mainActivity.futuraLTMediumTypeFace);
		this.splitBillListSortByPriceText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.splitBillList_SortByPriceText), mainActivity.futuraLTMediumTypeFace);
		this.splitBillListOrderList = (ListView) mainView.findViewById(R.id.splitBillList_OrderList);
		this.splitBillListConfirmButton = (LinearLayout) mainView.findViewById(R.id.splitBillList_ConfirmButton);
		this.splitBillListConfirmText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.splitBillList_ConfirmButtonText), mainActivity.futuraLTMediumTypeFace);
		this.splitBillListReceiptButton = (LinearLayout) mainView.findViewById(R.id.splitBillList_ReceiptButton);

		// Assign Listeners
		splitBillListCheckAllButton.setOnCheckedChangeListener(onCheckedChangeListener);
		// The listener fields are field initializers, so they already exist when the constructor
		// body assigns them here.
		splitBillListSortByItemCodeButton.setOnClickListener(onClickListener);
		splitBillListSortByNameButton.setOnClickListener(onClickListener);
		splitBillListSortByRemarkButton.setOnClickListener(onClickListener);
		splitBillListSortByPackingButton.setOnClickListener(onClickListener);
		splitBillListSortByPriceButton.setOnClickListener(onClickListener);
		splitBillListConfirmButton.setOnClickListener(onClickListener);
		splitBillListReceiptButton.setOnClickListener(onClickListener);	
		
		// Create Order List
		orderList = new HashMap<String, SplitBillOrderItem>();
		
		// Create Dialog
		splitBillListDialog = new Dialog(mainActivity);
		splitBillListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		splitBillListDialog.setContentView(mainView);
		splitBillListDialog.setCanceledOnTouchOutside(true); // Touch Outside to Close
		splitBillListDialog.setCancelable(true); // Back Button to Close
		
		// Update Layout
		UpdateLayout();	
		
		// Set Default
		splitBillListDialog.hide();
		
		sortingIcon = new SortingIcon(mainActivity);
		sorting = SORTING.BY_CODE;
	}
	
	/**
	 * Sizes the dialog window to nine tenths of the screen width and two thirds of its height
	 * using integer math, e.g. a width of 1080 gives 972.
	 */
	public void UpdateLayout()
	{
		// Resize PopUp Dialog
		splitBillListDialog.getWindow().setLayout((9 * Utilities.SCREENWIDTH) / 10, (2 * Utilities.SCREENHEIGHT) / 3);
	}
	
	/**
	 * Row height is an eighth of the list's current height, so about eight rows fit; before the
	 * list is laid out its height is 0, and rows then get no minimum height.
	 */
	public int GetItemHeight()
	{
		return splitBillListOrderList.getHeight() / 8;
	}
	
	public void SetCallBack(SplitBillListCallBack callBack)
	{
		splitBillListCallBack = callBack;
	}
	
	// Set Visibility
	public void Show(boolean show)
	{
		if (show) splitBillListDialog.show();
		else splitBillListDialog.hide();
	}
	
	// Set Order List
	public void SetOrderList(Map<String, OrderCartItem> orderCartItemList)
	{
		// A null or empty cart returns before ClearOrderList runs, so the rows from the previous
		// call stay on screen.
		if (orderCartItemList == null || orderCartItemList.size() <= 0) return;
		
		// Clear Order List
		ClearOrderList();
		
		for (OrderCartItem orderCartItem : orderCartItemList.values())
		{
			// Set Order Cart Item into Multiple Order Item with respect to Quantity
			int quantity = orderCartItem.GetQuantity();
			// A cart item with id 7 and quantity 3 becomes three rows keyed "7_0", "7_1" and
			// "7_2", each at the full unit price, so each unit can be ticked on its own; a
			// quantity of 0 or less adds no row.
			for (int i = 0;i < quantity;i++)			
			{				
				// Rows report to this class's listener, so a row can be unticked; the row's
				// default listener would force it back on.
				SplitBillOrderItem item = new SplitBillOrderItem(mainActivity, onCheckedChangeListener);
				item.SetData(orderCartItem.GetId(), orderCartItem.GetItemCode(), orderCartItem.GetName(), orderCartItem.GetRemarkInText(), orderCartItem.GetTakeAway(), orderCartItem.GetPrice());
				orderList.put(orderCartItem.GetId() + "_" + i, item);
			}
		}
		
		// Update Order List UI
		UpdateViewList();
	}

	// Check All Option
	protected CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {		
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// Row checkboxes share this listener, but only the check-all box acts; changes on
			// single rows are ignored here.
			if (button == splitBillListCheckAllButton)
			{
				CheckAllOrderItem(isChecked);
			}								
		}
	};	
	
	// Check All Order Item
	public void CheckAllOrderItem(boolean isChecked)
	{
		// Ticks or unticks every row, including rows scrolled out of view.
		for (SplitBillOrderItem splitBillOrderItem : orderList.values())
		{
			splitBillOrderItem.SetCheck(isChecked);
		}
	}
	
	// Clear Order List
	public void ClearOrderList()
	{
		for (SplitBillOrderItem splitBillOrderItem : orderList.values())
		{
			// Destroy drops each row's view references, so rows must not be used afterwards;
			// clearing the map and the adapter removes this class's last references to them.
			splitBillOrderItem.Destroy();
		}
		orderList.clear();
		splitBillListOrderList.setAdapter(null);
	}
	
	// Sorting Button
	public void SortingBy(LinearLayout button, SORTING sortBy)
	{
		// Change Sort Type			
		if (sorting == sortBy)
		{
			// Reached only when this button's ascending value is already active, so ordinal + 1 is
			// its descending partner. A third press finds the DISORDER value, which no longer
			// equals sortBy, and goes back to ascending.
			sorting = SORTING.values()[sortBy.ordinal() + 1]; // Get Next Sorting (Hence from Ascend to Descend)
			// The icon is rotated to 270 for descending and to 90 for ascending.
			sortingIcon.SetRotation(270);
		}
		else 
		{
			sorting = sortBy; // Sorting Type based on Respective Button
			sortingIcon.SetRotation(90);
		}				
		
		// Set Sorting into Respective Sorting Button
		button.addView(sortingIcon.GetView());
		
		// Update Display
		UpdateViewList();
	}
	
	/**
	 * Returns sort key mapped to orderList key, in display order. Keys must be unique, so the
	 * running counter is appended after "_". For example, two rows with code "A1" give "a1_0" and
	 * "a1_1"; without the counter the second would overwrite the first and drop a row, and without
	 * the "_" code "A1" at row 0 and code "A" at row 10 would both give "a10".
	 */
	public Map<String, String> SortByTitle()
	{
		Map<String, String> sortedMap = new HashMap<String, String>();
		int total = 0;
		for (String key : orderList.keySet())
		{
			SplitBillOrderItem item = orderList.get(key);
			String name = item.GetItemCode().toLowerCase() + "_" + total;
			
			switch (this.sorting)
			{
				case BY_CODE:
				case BY_CODE_DISORDER:
					// Item codes are lowercased, so "A1" and "a1" sort together; names and remarks
					// below are compared with case kept.
					name = item.GetItemCode().toLowerCase() + "_" + total;;
					break;
				case BY_NAME:
				case BY_NAME_DISORDER:
					name = "_" + item.GetName() + "_" + total;
					break;
				case BY_REMARK:
				case BY_REMARK_DISORDER:
					name = item.GetRemark() + "_" + total;
					break;
				case BY_PACK:
				case BY_PACK_DISORDER:
					// The boolean appends "false" or "true", so in ascending order unpacked rows
					// come before packed ones.
					name = item.GetPacking() + "_" + total;
					break;
				case BY_PRICE:
				case BY_PRICE_DISORDER:
					// Zero-padding to width 10 keeps string order equal to numeric order: 5.5
					// gives "0000005.50" and 12 gives "0000012.00", whereas unpadded, "12.00"
					// would sort before "5.50". This holds for non-negative prices that fit in 10
					// characters.
					name = String.format("%010.2f", item.GetPrice()) + "_" + total;
					break;
	    	}
			
			sortedMap.put(name, key);
			// Equal sort values are ordered by this counter, which follows HashMap iteration
			// order.
			total++;
		}
		
		// Reverse Sorting
		if (this.sorting.ordinal() % 2 == 1)
		{
			Map<String, String> sortedTempMap = new HashMap<String, String>();
			// The countdown below depends on SortByKeys returning entries in ascending key order.
			sortedMap = Utilities.SortByKeys(sortedMap); // Get Ascending Sorting
			total = sortedMap.size();
			
			for (Map.Entry<String, String> entry : sortedMap.entrySet())
			{
				// The smallest key gets the largest prefix: "a_0", "b_1" and "c_2" become
				// "00003_a_0", "00002_b_1" and "00001_c_2", and the final sort then lists c, b, a.
				// The 5-digit padding keeps this right up to 99999 rows.
				String name = String.format("%05d", total) + "_" + entry.getKey(); // Convert Descending Sorting Name (5 Digits)
				sortedTempMap.put(name, entry.getValue());
				total--;
			}
			
			sortedMap = sortedTempMap;
		}
		
		// In ascending mode this orders the raw keys; in descending mode the prefixes above turn
		// the same sort into reverse order.
		sortedMap = Utilities.SortByKeys(sortedMap);
		
		return sortedMap;
	}
	
	// Update View List
	public void UpdateViewList()
	{
		if (orderList.size() > 0)
		{
			Map<String, String> sortedMap = SortByTitle(); // Retrieve Sorted Map List
			if (sortedMap.size() > 0)
			{				
				// Get Order List And Sorted into array
				String[] name = new String[sortedMap.size()];
				// Both arrays are filled in the same order, because the adapter pairs them by
				// position and uses the names only for its count.
				SplitBillOrderItem[] item = new SplitBillOrderItem[sortedMap.size()];
				int i = 0;
				
				for (Map.Entry<String, String> entry : sortedMap.entrySet()) 
				{				  
					item[i] = orderList.get(entry.getValue());
					name[i] = item[i].GetName();
					i++;
				}
				
				// Record Current Scroll State
				Parcelable state = splitBillListOrderList.onSaveInstanceState();
	
				// Display to List			
				splitBillMenuOrderCustomList = new SplitBillOrderCustomList(mainActivity, item, name, GetItemHeight());
				// A new adapter resets the list to the top, so the scroll state saved before this
				// line is restored once the adapter is attached.
				splitBillListOrderList.setAdapter(splitBillMenuOrderCustomList);
				
				// Restore Previous Scroll State
				splitBillMenuOrderCustomList.notifyDataSetChanged();
				splitBillListOrderList.onRestoreInstanceState(state);		
			}
			else splitBillListOrderList.setAdapter(null);
		}
		else splitBillListOrderList.setAdapter(null);
	}
	
	// Confirm Selected Items
	public void ConfirmSplitBillOrderList(boolean removeFromList)
	{
		// Counts ticked rows per cart id: three rows of id 7 with two ticked give {7=2}. Removing
		// before putting has the same effect as a plain put.
		Map<Integer, Integer> selectedList = new HashMap<Integer, Integer>();
		
		for (SplitBillOrderItem splitBillOrderItem : orderList.values())
		{
			if (splitBillOrderItem.IsChecked())
			{				
				int quantity = 1;
				if (selectedList.containsKey(splitBillOrderItem.GetId())) {
					quantity = selectedList.get(splitBillOrderItem.GetId());
					selectedList.remove(splitBillOrderItem.GetId());				
					quantity++;
				}
				selectedList.put(splitBillOrderItem.GetId(), quantity);
			}
		}
		
		if (selectedList.size() > 0) {
			// removeFromList is true from Confirm and false from Receipt; with no callback set,
			// the selection is discarded.
			if (splitBillListCallBack != null) splitBillListCallBack.ReturnData(selectedList, removeFromList);
		}
		else {
			// With nothing ticked, an alert is shown instead. closePopUpDialog, passed with the
			// "OK" label, shows this dialog again, which matters after Confirm because that path
			// hides the dialog right after this call.
			Utilities.PromptAlert(mainActivity, "Error", "Please select at least one item", "OK", closePopUpDialog);
		}
	}
	
	// Close Pop Up Dialog Button
	protected View.OnClickListener closePopUpDialog = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			Show(true);
		}
	};	
	
	// Button Listener
	protected View.OnClickListener onClickListener = new View.OnClickListener() {		
		public void onClick(View v) {
			// Sort By Title
			if (v == splitBillListSortByItemCodeButton)
			{
				SortingBy(splitBillListSortByItemCodeButton, SORTING.BY_CODE);
			}
			else if (v == splitBillListSortByNameButton)
			{
				SortingBy(splitBillListSortByNameButton, SORTING.BY_NAME);
			}
			else if (v == splitBillListSortByRemarkButton)
			{
				SortingBy(splitBillListSortByRemarkButton, SORTING.BY_REMARK);
			}
			else if (v == splitBillListSortByPackingButton)
			{
				SortingBy(splitBillListSortByPackingButton, SORTING.BY_PACK);
			}
			else if (v == splitBillListSortByPriceButton)
			{
				SortingBy(splitBillListSortByPriceButton, SORTING.BY_PRICE);
			}
			// Confirm Button
			else if (v == splitBillListConfirmButton)
			{
				// Confirm hides the dialog even when nothing was ticked; Receipt leaves it open.
				ConfirmSplitBillOrderList(true);
				Show(false);
			}
			// Receipt Button
			else if (v == splitBillListReceiptButton)
			{
				ConfirmSplitBillOrderList(false);
			}
		}			
	};
	
	// Clear Data
	public void Clear()
	{
		sorting = SORTING.BY_CODE;
		sortingIcon.Remove();
		// Unticking check-all fires its listener and unticks every row just before ClearOrderList
		// destroys them.
		splitBillListCheckAllButton.setChecked(false);
		ClearOrderList();
	}
}
