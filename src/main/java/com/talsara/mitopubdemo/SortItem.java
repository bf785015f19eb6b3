/*
 * Shows a half-screen dialog in which the user picks another item of a category, and posts that
 * pick to the server's updateItemPosition method for the item being sorted. Callers set the item
 * and category with SetData, fill the spinner with GetItemList, then call Show(true). Pressing OK
 * maps the chosen name to its id, hides the dialog and posts the request. On a zero result code
 * the reply handler makes the item manager reload its list; otherwise it shows the error, and the
 * alert's OK button reopens the dialog.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SortItem {

	private MainActivity mainActivity;

	private View mainView;

	private TextView sortItemTitleTextView;
	
	private TextView sortItemProductTextView;
	private Spinner sortItemProductListSpinner;
	
	private LinearLayout sortItemOkButton;
	private TextView sortItemOkButtonText;
	
	/**
	 * Maps each displayed item name to its item id; when two items share a name, the id of the
	 * last one read is kept.
	 */
	private Map<String,Integer> itemList;
	private SingleTextCustomList itemCustomList;	
	
	private Dialog sortItemDialog;
	
	private int itemToSort = 0;
	private int category = 0;
	
	/**
	 * Used as the alert's OK action after a failed update, so the dialog comes back for another
	 * try.
	 */
	protected View.OnClickListener closePopUpDialog = new View.OnClickListener() {
	    public void onClick(View v) {
	    	Show(true);
	    }
	};

	protected NetworkResultCallBack updateItemPositionCallBack = new NetworkResultCallBack() {
		public void Callback(final String result) {
			// Moved onto the UI thread because the alert, the loading prompt and the list refresh
			// all touch views.
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JSONObject resultObject;
					String errorMessage = "";
					try {
						if (result != null && !result.equals("")) {
							resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							// A nonzero result code marks a failure whose text is read from
							// errorMessage.
							if (resultObject.getInt("result") != 0) {
								// errorDetected
								errorMessage = resultObject.getString("errorMessage");
							}
							else {
								mainActivity.itemManager.ForceGetItemList();
							}
						} else {
							errorMessage = "Failed to update item position";
						}
					} catch (JSONException e) {
						
						e.printStackTrace();
						errorMessage = "Failed to update item position";
					}

					if (!errorMessage.equals("")) {
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", closePopUpDialog);
					}

					// Reached on every path, so the loading prompt shown by UpdateItemPosition is
					// always dismissed.
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	protected View.OnClickListener onClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
        	
        	// The null check covers an empty category, for which GetItemList leaves the spinner
        	// with no adapter.
        	if (view == sortItemOkButton && sortItemProductListSpinner.getSelectedItem() != null) {
        		String itemName = sortItemProductListSpinner.getSelectedItem().toString();
            	if (!itemName.equals("") && itemList.containsKey(itemName)) {
            		UpdateItemPosition(itemList.get(itemName));
            	}
        	}
        }
    };
    
	public SortItem(MainActivity activity) {
		
		mainActivity = activity;

		mainView = mainActivity.getLayoutInflater().inflate(R.layout.sortitem,null);
		
		sortItemTitleTextView = Utilities.SetFont(mainActivity,(TextView) mainView.findViewById(R.id.sortItem_Title), mainActivity.futuraLTMediumTypeFace);

		sortItemProductTextView = Utilities.SetFont(mainActivity,(TextView) mainView.findViewById(R.id.sortItem_ProductText), mainActivity.futuraLTMediumTypeFace);
		sortItemProductListSpinner = (Spinner) mainView.findViewById(R.id.sortItem_ProductList);
		
		sortItemOkButton = (LinearLayout)mainView.findViewById(R.id.sortItem_OKButton);
		sortItemOkButtonText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.sortItem_OKButtonText), mainActivity.futuraLTMediumTypeFace);
		
		sortItemOkButton.setOnClickListener(onClickListener);
		
		itemList = new HashMap<String,Integer>();

		sortItemDialog = new Dialog(mainActivity);
		sortItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		sortItemDialog.setContentView(mainView);
		sortItemDialog.setCanceledOnTouchOutside(true);
		sortItemDialog.setCancelable (true); 

		UpdateLayout();		
		
		// Built and sized once here; Show only toggles visibility after this.
		sortItemDialog.hide();
	}
	
	public void UpdateLayout() {
		// Half the stored screen size, e.g. 1280 by 800 gives a 640 by 400 window.
		sortItemDialog.getWindow().setLayout(Utilities.SCREENWIDTH/2, Utilities.SCREENHEIGHT/2);
	}
	
	public void GetItemList() {
		
		itemList.clear();

		// This local shadows the field, so the field is reached as this.itemList below.
		Map<Integer,ItemData> itemList = mainActivity.itemManager.ItemListByCategory(category);
		
		// Drops the entry keyed by itemToSort, so the item being sorted is not offered as a
		// choice.
		if (itemList.containsKey(itemToSort)) {
			itemList.remove(itemToSort);
		}
		
		int i = 0;
		if (itemList.size()>0) {
			String[] name = new String[itemList.size()];
			for(ItemData itemData : itemList.values()) {
				this.itemList.put(itemData.itemName, itemData.itemId);
				name[i] = itemData.itemName;
				i++;
			}
			
			itemCustomList = new SingleTextCustomList(mainActivity,name,name);
			sortItemProductListSpinner.setAdapter(itemCustomList);
			itemCustomList.notifyDataSetChanged();
		}
		else {
			sortItemProductListSpinner.setAdapter(null);
		}
		
	}

	public void Show(boolean bShow) {
		if (bShow) {
			sortItemDialog.show();
		}
		else {
			sortItemDialog.hide();
		}
	}

	public void SetData(int itemToSort, int category) {
		this.itemToSort = itemToSort;
		this.category = category;
	}
	

	public void UpdateItemPosition(int itemId) {
		
		Show(false);
		Utilities.PromptLoading(mainActivity,true);
		
		// ClearParams comes after SetMethodName and before the adds, so parameters from an earlier
		// request on the shared connection are not sent with this one.
		mainActivity.networkConnection.SetMethodName("updateItemPosition");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		// Numbers are sent as decimal strings, e.g. 7 becomes "7".
		mainActivity.networkConnection.AddParams("itemToSort", itemToSort+"");
		mainActivity.networkConnection.AddParams("category",category+"");
		mainActivity.networkConnection.AddParams("itemId",itemId+"");
		mainActivity.networkConnection.PostResult(updateItemPositionCallBack);
	}

	/**
	 * Resets both values to what a new instance starts with.
	 */
	public void Clear() {
		itemToSort = 0;
		category = 0;
	}
}
