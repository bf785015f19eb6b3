/*
 * Shows a dialog with no title bar that holds a grid of unpaid packing orders. Clicking an order
 * switches the activity to the order menu, loads that order's cart and hides the dialog. Callers
 * hand over the list through UpdateUnpaidPackingList, which attaches the shared click listener and
 * builds a name index. UpdateViewList then orders the items by that index and rebuilds the
 * adapter. Items are keyed by the string form of their view's hashCode, so a clicked view leads
 * straight back to its item.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.talsara.mitopubdemo.MainActivity.SCREEN;

import java.util.HashMap;
import java.util.Map;

public class UnpaidPackingOrder {

	private MainActivity mainActivity;

	private TextView unpaidPackingOrderTitle;
	private GridView unpaidPackingOrderGridView;

	private UnpaidPackingOrderCustomList unpaidPackingOrderCustomList;

	private UnpaidPackingOrderCallBack unpaidPackingOrderCallBack;


	private Dialog unpaidPackingOrderDialog;

	/**
	 * This view is the main view for this class 
	 */
	private View mainView;

	/**
	 * This map is used to get the unpaid order list and corresponding view items
	 */
	private Map<String, UnpaidPackingOrderItem> unpaidPackingOrderList;
	/**
	 * Maps each display name, such as "Order P5", to the view-hash key, so sorting it orders the
	 * grid by name. Each name keeps only one entry.
	 */
	private Map<String, String> unpaidPackingOrderListMap;

	/**
	 * This integer is used to control the grid view size
	 */
	private int discountTouchWidth = 0;
	/**
	 * Both stay 0 until the first layout pass, so rows built before then get height 0; a measured
	 * width of 600 gives rows of 600/6 = 100 pixels.
	 */
	private int discountTouchHeight = 0;

	/**
	 * Callback function for buttons
	 */
	protected OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Matches the keys used by unpaidPackingOrderList, which only works if the caller's
			// map is keyed by each item's view hashCode.
			String itemId = v.hashCode() + "";
			if(unpaidPackingOrderList.containsKey(itemId))
			{
				UnpaidPackingOrderItem unpaidPackingOrderItem = unpaidPackingOrderList.get(itemId);
				if(unpaidPackingOrderItem != null)
				{
					// The screen is switched before the cart is loaded and the dialog is hidden
					// last, after the order has been handed over.
					mainActivity.SetScreen(SCREEN.ORDERMENU);
					mainActivity.orderCart.GetOrderCartList(unpaidPackingOrderItem.GetOrderId());
					Show(false);
				}
			}
				
		}
	};

	public UnpaidPackingOrder(final MainActivity activity)
	{
		mainActivity = activity;

		mainView = mainActivity.getLayoutInflater().inflate(R.layout.unpaidpackingorder, null);

		unpaidPackingOrderTitle = (TextView) mainView.findViewById(R.id.unpaidPackingOrder_Title);
		unpaidPackingOrderTitle = Utilities.SetFont(mainActivity, unpaidPackingOrderTitle, mainActivity.futuraLTMediumTypeFace);

		unpaidPackingOrderGridView = (GridView) mainView.findViewById(R.id.unpaidPackingOrder_GridView);
		// Multiplies each existing padding by Utilities.fontRatio and casts the result to int,
		// which drops any fraction.
		unpaidPackingOrderGridView.setPadding((int)(unpaidPackingOrderGridView.getPaddingLeft() * Utilities.fontRatio), (int)(unpaidPackingOrderGridView.getPaddingTop() * Utilities.fontRatio), (int)(unpaidPackingOrderGridView.getPaddingRight() * Utilities.fontRatio), (int)(unpaidPackingOrderGridView.getPaddingBottom() * Utilities.fontRatio));


		unpaidPackingOrderList = new HashMap<String, UnpaidPackingOrderItem>();
		unpaidPackingOrderListMap = new HashMap<String, String>();

		unpaidPackingOrderDialog = new Dialog(mainActivity);
		unpaidPackingOrderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);

		unpaidPackingOrderDialog.setContentView(mainView);
		unpaidPackingOrderDialog.setCanceledOnTouchOutside(true);
		unpaidPackingOrderDialog.setCancelable(true);

		// The window is sized before the dialog is hidden, so its first show already uses the
		// half-width, two-thirds-height layout.
		UpdateLayout();

		unpaidPackingOrderDialog.hide();

		ViewTreeObserver viewTreeObserver = unpaidPackingOrderGridView.getViewTreeObserver(); 
		viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if(unpaidPackingOrderGridView != null)
				{
					// The listener removes itself, so it measures the grid only once; later
					// changes in size do not update the stored width.
					unpaidPackingOrderGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					discountTouchWidth = unpaidPackingOrderGridView.getMeasuredWidth();
					discountTouchHeight = unpaidPackingOrderGridView.getMeasuredHeight();
					UpdateViewList();
				}
			}
		});
	}

	public void UpdateLayout()
	{
		// On an 1280x800 screen this gives 640 wide and 800*2/3 = 533 high, because integer
		// division rounds down.
		unpaidPackingOrderDialog.getWindow().setLayout(Utilities.SCREENWIDTH/2, Utilities.SCREENHEIGHT*2/3);

	}

	public void Show(boolean show)
	{
		if(show)
		{
			unpaidPackingOrderDialog.show();
		}
		else
		{
			unpaidPackingOrderDialog.hide();
		}
	}

	/**
	 * This function is used to set call back interface 
	 */
	public void SetCallBack(UnpaidPackingOrderCallBack callBack){
		unpaidPackingOrderCallBack = callBack;
	}
	
	public void UpdateUnpaidPackingList(Map<String, UnpaidPackingOrderItem> unpaidList)
	{
		// The caller's map itself is kept and used, and the earlier name index is thrown away.
		unpaidPackingOrderList = unpaidList;
		unpaidPackingOrderListMap.clear();
		for(UnpaidPackingOrderItem item : unpaidPackingOrderList.values())
		{
			item.SetOnClickListener(onClickListener);
			unpaidPackingOrderListMap.put(item.GetName(), item.GetView().hashCode() + "");
		}
		UpdateViewList();
	}
	
	/**
	 * This function is used to update the unpaid order list
	 */
	public void UpdateViewList(){
		if(unpaidPackingOrderList.size() > 0)
		{
			// The values are then read in the order that the returned map iterates, which sets the
			// order of the grid cells.
			unpaidPackingOrderListMap = Utilities.SortByKeys(unpaidPackingOrderListMap);
			// Both arrays are sized from the item map but filled from the name index, so they line
			// up only when every name is distinct.
			UnpaidPackingOrderItem [] item = new UnpaidPackingOrderItem [unpaidPackingOrderList.size()];
			String [] name = new String [unpaidPackingOrderList.size()];

			int cnt = 0;
			for(String key : unpaidPackingOrderListMap.values()){
				item[cnt] = unpaidPackingOrderList.get(key);
				item[cnt].UpdateView(discountTouchWidth/6);
				name[cnt] = item[cnt].GetName();
				cnt++;
			}

			// The scroll state is saved before the adapter is swapped and restored after, so the
			// grid keeps its position.
			Parcelable state = unpaidPackingOrderGridView.onSaveInstanceState();

			unpaidPackingOrderCustomList = new UnpaidPackingOrderCustomList(mainActivity, item, name);
			unpaidPackingOrderGridView.setAdapter(unpaidPackingOrderCustomList);
			unpaidPackingOrderCustomList.notifyDataSetChanged();
			unpaidPackingOrderGridView.onRestoreInstanceState(state);
		}
		else
		{
			unpaidPackingOrderGridView.setAdapter(null);
		}
	}

	public void Clear()
	{
		
	}
}
