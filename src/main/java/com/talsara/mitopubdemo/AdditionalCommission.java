/*
 * Builds and drives a screen listing additional commissions: it inflates the layout, fetches the
 * list from the server, keeps one AdditionalCommissionItem per entry in a map keyed by the hash
 * code of that item's view, and rebuilds the ListView adapter whenever the data, the search filter
 * or the sort order changes. One click listener serves the toolbar buttons and every row; a click
 * on a row records its map key in selectedKey, which Edit and Delete then read. Add and Edit open
 * CustomAdditionalCommission, whose UpdateList callback refetches the list, and a confirmed delete
 * posts a request whose reply also triggers a refetch.
 */
package com.talsara.mitopubdemo;

import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalCommission implements SearchBarCallBack, CustomTierItemCallBack
{
	private MainActivity mainActivity;
	/**
	 * Search text from the search bar; the empty string means no filtering. It is matched as given
	 * against lower-cased names and the two-decimal amount text.
	 */
	private String filterText = "";
	private View mainView;
	
	/**
	 * Map key of the row last clicked, or empty when nothing is selected; cleared after a delete,
	 * a refresh from the dialog, or Clear.
	 */
	private String selectedKey = "";
	private LinearLayout additionalCommissionTopView;
	private LinearLayout additionalCommissionAddButton;
	private LinearLayout additionalCommissionEditButton;
	private LinearLayout additionalCommissionDeleteButton;
	private LinearLayout additionalCommissionSortByItemNameButton;
	private LinearLayout additionalCommissionSortByAmountButton;
	private TextView additionalCommissionNameText;
	private TextView additionalCommissionAmount;
	
	private ListView additionalCommissionItemListView;
	private AdditionalCommissionItemCustomList additionalCommissionItemCustomList;
	private SortingIcon sortingIcon;		
	
	/**
	 * Rows keyed by the string form of each row view's hashCode, so the click listener can find a
	 * row from the view it receives.
	 */
	private Map<String, AdditionalCommissionItem> additionalCommissionItemList;
	
	/**
	 * Even ordinals are ascending and odd ordinals (the _DISORDER values) are descending;
	 * SortByName depends on this order of constants.
	 */
	public enum SORTING 
	{
		BY_NAME,
		BY_NAME_DISORDER,
		BY_AMOUNT,
		BY_AMOUNT_DISORDER
	};
	private SORTING sorting = SORTING.BY_NAME;
	
	private CustomAdditionalCommission customAdditionalCommission;
	
	public AdditionalCommission(MainActivity _mainActivity)
	{
		mainActivity = _mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.additionalcommission, null);
		
		additionalCommissionTopView = (LinearLayout)mainView.findViewById(R.id.additionalCommission_TopView);
		additionalCommissionAddButton = (LinearLayout)mainView.findViewById(R.id.additionalCommission_AddButton);
		additionalCommissionEditButton = (LinearLayout)mainView.findViewById(R.id.additionalCommission_EditButton);
		additionalCommissionDeleteButton = (LinearLayout)mainView.findViewById(R.id.additionalCommission_RemoveButton);
		additionalCommissionSortByItemNameButton = (LinearLayout)mainView.findViewById(R.id.additionalCommission_ItemName);
		additionalCommissionSortByAmountButton = (LinearLayout)mainView.findViewById(R.id.additionalCommission_Amount);
		
		additionalCommissionNameText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.additionalCommission_ItemNameText), mainActivity.futuraLTMediumTypeFace);
		additionalCommissionAmount = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.additionalCommission_AmountText), mainActivity.futuraLTMediumTypeFace);
		
		additionalCommissionItemListView = (ListView)mainView.findViewById(R.id.additionalCommission_CommissionList);

		additionalCommissionAddButton.setOnClickListener(onClickListener);
		additionalCommissionEditButton.setOnClickListener(onClickListener);
		additionalCommissionDeleteButton.setOnClickListener(onClickListener);
		additionalCommissionSortByItemNameButton.setOnClickListener(onClickListener);
		additionalCommissionSortByAmountButton.setOnClickListener(onClickListener);
		

		// One icon shared by both sort headers; each header click adds it to the header being
		// sorted.
		sortingIcon = new SortingIcon(mainActivity);
		
		additionalCommissionItemList = new HashMap<String, AdditionalCommissionItem>();
		
		customAdditionalCommission = new CustomAdditionalCommission(mainActivity);
		// Registering this object lets the dialog's UpdateList call trigger a reload after an add
		// or edit.
		customAdditionalCommission.SetCallBack(this);
	}

    public int GetItemHeight()
    {
    	// Row height is one eighth of the list's current height, so about eight rows fill the
    	// list; before the list is laid out this is 0.
    	return additionalCommissionItemListView.getHeight() / 8;
    }
	
	public void SetTopView(View _topView)
	{
		_topView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		additionalCommissionTopView.addView(_topView);
	}
	
	public void GetCommissionList()
	{
		// Each call resets the shared connection's method and parameters before posting, so the
		// order SetMethodName, ClearParams, AddParams, PostResult matters; the reply arrives in
		// getCommissionListCallBack.
		mainActivity.networkConnection.SetMethodName("getAdditionalCommissionList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.PostResult(getCommissionListCallBack);
	}
	
	public void ClearItemList()
	{
		// Drops each row's view references before emptying the map, so rows from a previous fetch
		// are not reused.
		for(AdditionalCommissionItem item:additionalCommissionItemList.values()) {
			if(item != null) {
				item.Destroy();
			}
		}
		additionalCommissionItemList.clear();
	}
	
	public void InsertItem(int id, String itemName, double amount)
	{
		AdditionalCommissionItem item = new AdditionalCommissionItem(mainActivity, onClickListener);
		item.SetData(id, itemName, amount);
		
		// The key must match what the click listener computes from the row view, the string of
		// v.hashCode(), or clicks on this row will not select it.
		additionalCommissionItemList.put(""+item.GetView().hashCode(), item);
	}
	
	public Map<String, String> SortByName()
	{		
		// Keys are built from the sort field plus a running index so equal names or amounts stay
		// distinct: two rows named Beer become beer_0 and beer_1 instead of one overwriting the
		// other. Values are keys into additionalCommissionItemList.
		Map<String, String> sortedMap = new HashMap<String, String>();
		int i=0;
		
		for (String key:additionalCommissionItemList.keySet()) {
			AdditionalCommissionItem item = additionalCommissionItemList.get(key);			
		
			// A row passes when there is no filter, or its lower-cased name or its two-decimal
			// amount text contains the filter, e.g. filter 12 matches an amount of 12.50.
			if(filterText.equals("") || 
			   (""+item.GetName().toLowerCase()).contains(filterText) ||
			   Utilities.RoundTwoDecimalsInText(item.GetAmount()).contains(filterText)
			) {
				String name = item.GetName().toLowerCase()+"_"+i;
				
				switch(sorting) {
					case BY_AMOUNT:
					case BY_AMOUNT_DISORDER:
						// For the amount sorts the key is the amount's two-decimal text, so
						// ordering is by that text.
						name = ""+Utilities.RoundTwoDecimalsInText(item.GetAmount())+"_"+i;
						break;
					default:
						break;
				}
				
				sortedMap.put(name, key);
				++i;
			}
		}	
		
		//While in descending order
        if( (sorting.ordinal() % 2) == 1 ) {
        	Map<String, String> sortedTempMap = new HashMap<String, String>();		            	
        	sortedMap = Utilities.SortByKeys(sortedMap);	            	
        	
        	i = sortedMap.size();
        	for ( Map.Entry<String, String> entry : sortedMap.entrySet() ) {	                 	            	  
        		String name = String.format("%05d", i) + "_" + entry.getKey();
        		sortedTempMap.put(name, entry.getValue());
	            --i;
	    	}
	            	
        	sortedMap = sortedTempMap;		            	
		}
		
		// Returns display key to item key; UpdateListView passes it through SortByKeys once more
		// before building rows.
		return Utilities.SortByKeys(sortedMap);
	}
	
	public void UpdateListView()
	{
		// An empty map and a filter matching nothing both leave the list with no adapter.
		if(additionalCommissionItemList.size() > 0) {
			Map<String, String> sortedMap = SortByName();
			
			if(sortedMap != null && sortedMap.size() > 0) {
				String[] name = new String[sortedMap.size()];
				AdditionalCommissionItem[] item = new AdditionalCommissionItem[sortedMap.size()];

				int i=0;
				for(Map.Entry<String, String> entry : Utilities.SortByKeys(sortedMap).entrySet()) {
					// Item and name arrays are filled in the same order so adapter position n
					// shows item[n].
					item[i] = additionalCommissionItemList.get(entry.getValue());  
					name[i] = item[i].GetName();
					++i;
				}
				
				// Saving and restoring the list's state around the new adapter keeps its scroll
				// position while rows are rebuilt.
				Parcelable state = additionalCommissionItemListView.onSaveInstanceState();
				additionalCommissionItemCustomList = new AdditionalCommissionItemCustomList(mainActivity, item, name, GetItemHeight());
				additionalCommissionItemListView.setAdapter(additionalCommissionItemCustomList);		
				additionalCommissionItemCustomList.notifyDataSetChanged();
				additionalCommissionItemListView.onRestoreInstanceState(state);
			}
			else {
				additionalCommissionItemListView.setAdapter(null);
			}
		}
		else {
			additionalCommissionItemListView.setAdapter(null);
		}
	}
	
	public Map<String, Integer> GetItemList()
	{
		// Maps each item name to its id for the add and edit dialog; if two items share a name the
		// later one in iteration wins.
		Map<String, Integer> itemList = new HashMap<String, Integer>();
		for(ItemData itemData : mainActivity.itemManager.ItemList2().values())
			itemList.put(itemData.itemName, itemData.itemId);			
		return itemList;
	}
	
	public void RemoveCommissionConfirmation()
	{
		// Does nothing when the selected key is no longer in the map, for example after a reload
		// replaced every row.
		if(additionalCommissionItemList.containsKey(selectedKey)) {
			AdditionalCommissionItem item = additionalCommissionItemList.get(selectedKey);
			
			// removeCommissionListener, passed after the Yes and No labels, calls
			// DeleteCommission.
			Utilities.PromptDialog(	mainActivity, 
									"Confirmation", 
									"Remove commission "+item.GetName()+"?", 
									"Yes", 
									"No", 
									removeCommissionListener, 
									null
								  );
		}
	}
	
	public void DeleteCommission()
	{
		if(additionalCommissionItemList.containsKey(selectedKey)) {
			AdditionalCommissionItem item = additionalCommissionItemList.get(selectedKey);
			
			if(item != null) {
				// The loading prompt stays up until deleteCommissionCallBack hides it at the end
				// of its reply handling.
				Utilities.PromptLoading(mainActivity, true);
				
				mainActivity.networkConnection.SetMethodName("deleteAdditionalCommission");
				mainActivity.networkConnection.ClearParams();
				mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
				mainActivity.networkConnection.AddParams("password", mainActivity.password);
				// The row's server id, not its map key, identifies the commission to delete.
				mainActivity.networkConnection.AddParams("id", ""+item.GetId());
				mainActivity.networkConnection.PostResult(deleteCommissionCallBack);
	    	 }				
		}
	}

    protected NetworkResultCallBack getCommissionListCallBack = new NetworkResultCallBack()
    {
    	public void Callback(String _result)
    	{
    		final String result = _result;
    		// Handling is posted with runOnUiThread because it rebuilds rows and views and may
    		// show an alert.
    		mainActivity.runOnUiThread(new Runnable()
    		{
    		    public void run()
    		    {
    		    	String errorMessage = "";  
    		    	try
    		    	{
    		    		if(result == null || result.equals("")) {
    		    			errorMessage = "Failed to retrieve commission list ";
    		    		}
    		    		else {
    		    			JSONObject resultObject = new JSONObject(result);
    		    			Utilities.Debug("result:"+result);
    		    			
    		    			// A result of 0 is success: the old rows are destroyed and replaced by
    		    			// the returned array, amounts rounded to two decimals, then the list
    		    			// is redrawn once. Any other value shows the server's errorMessage.
    		    			if(resultObject.getInt("result") == 0) {
    		    				ClearItemList();
    	    	    			
    		    				JSONArray commissionArray = resultObject.getJSONArray("additionalCommission");
    		    				for(int i=0; i<commissionArray.length(); ++i) {
    		    					JSONObject commissionObject = commissionArray.getJSONObject(i);
    		    					
    	    						InsertItem(commissionObject.getInt("id"), commissionObject.getString("itemName"), 
    	    								   Utilities.RoundTwoDecimals(commissionObject.getDouble("amount")));
    		    				}
    							UpdateListView();
    		    			}
    		    			else {
    		    				errorMessage = resultObject.getString("errorMessage");		    				
    		    			}
    		    		}	    			
    		    	}
    		    	catch(JSONException e) {
    		    		e.printStackTrace();
    		    		// Malformed JSON or a missing field falls back to the generic message.
    		    		errorMessage = "Failed to retrieve commission list ";
    		    	}
    			
    		    	// An alert appears only when a message was set, that is, on failure.
    		    	if(!errorMessage.equals("")) {
    		    		Utilities.PromptAlert(mainActivity, 
    							  "Error", 
    							  errorMessage, 
    							  "OK" 
    			     );	
    		    	}
    		    }
    		});
    	}
    };
	
    protected View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Views are told apart by identity: the five toolbar buttons first, then anything else
			// is treated as a row.
			if(v == additionalCommissionAddButton) {
				// The dialog is cleared and given a fresh item name map before showing, so fields
				// from an earlier edit are not shown.
				customAdditionalCommission.Clear();
				customAdditionalCommission.SetItemList(GetItemList());
				customAdditionalCommission.Show(true);
			}
			else if(v == additionalCommissionEditButton) {
				// An empty selection shows an error; a key no longer in the map is ignored without
				// any message.
				if(!selectedKey.equals("")) {
					if(additionalCommissionItemList.containsKey(selectedKey)) {
						AdditionalCommissionItem item = additionalCommissionItemList.get(selectedKey);
						if(item != null) {
							customAdditionalCommission.Clear();
							customAdditionalCommission.SetItemList(GetItemList());
							// Editing preloads the selected row's id, name and amount into the
							// dialog.
							customAdditionalCommission.SetData(item.GetId(), item.GetName(), item.GetAmount());
							customAdditionalCommission.Show(true);
						}
					}
				}
				else {
					Utilities.PromptAlert(mainActivity, 
										  "Error", 
										  mainActivity.getString(R.string.select_item_to_edit), 
										  "OK" 
							 );				
				}
			}
			else if(v == additionalCommissionDeleteButton) {
				if(!selectedKey.equals("")) {
					RemoveCommissionConfirmation();
				}
				else {
					Utilities.PromptAlert(mainActivity, 
										  "Error", 
										  mainActivity.getString(R.string.select_item_to_remove), 
										  "OK" 
							 );				
				}
			}			
			else if(v == additionalCommissionSortByItemNameButton) {
				// Clicking the active column flips between ascending and descending; clicking it
				// from another mode starts ascending. The icon is turned to 90 for ascending and
				// 270 for descending.
				if(sorting == SORTING.BY_NAME) {
					sorting = SORTING.BY_NAME_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else {
					sorting = SORTING.BY_NAME;
					sortingIcon.SetRotation(90);
				}
				
				additionalCommissionSortByItemNameButton.addView(sortingIcon.GetView());
				UpdateListView();
			}
			else if(v == additionalCommissionSortByAmountButton) {
				if(sorting == SORTING.BY_AMOUNT) {
					sorting = SORTING.BY_AMOUNT_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else {
					sorting = SORTING.BY_AMOUNT;
					sortingIcon.SetRotation(90);
				}
				
				additionalCommissionSortByAmountButton.addView(sortingIcon.GetView());
				UpdateListView();
			}
			else {
				// Rows are found by their view's hashCode, the same key InsertItem stored; the
				// highlight is updated even if no row matches.
				String key = ""+v.hashCode();		
				if(additionalCommissionItemList.containsKey(key)) {
					selectedKey = key;
				}
				ItemClicked(v);
			}
    	}
	};
	
	protected View.OnClickListener removeCommissionListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			DeleteCommission();
		}
	};
	
	protected NetworkResultCallBack deleteCommissionCallBack = new NetworkResultCallBack()
    {
    	public void Callback(String _result)
    	{
    		final String result = _result;
    		mainActivity.runOnUiThread(new Runnable()
    		{
    		    public void run()
    		    {
    		    	String errorMessage = ""; 
    	    		if(result == null || result.equals("")) {
    	    			errorMessage = "Failed to remove additional commission";
    	    		}
    	    		else {
    	    			try
    	    			{
    	    				JSONObject resultObject = new JSONObject(result);
    	    				Utilities.Debug("result:"+result);
    	    			
    			    		if(resultObject.getInt("result") == 0) {
    			    			// On success the selection is dropped before reloading, since the
    			    			// deleted row's key will not exist after the refetch.
    			    			selectedKey = "";
    			    			GetCommissionList();
    			    		}
    			    		else {
    			    			errorMessage = resultObject.getString("errorMessage");		    				
    			    		}
    	    			}
    	    			catch(JSONException e) {
    	    				e.printStackTrace();
    	    				errorMessage = "Failed to remove additional commission";
    	    			}
    	    		}
    	    		
    	    		if(!errorMessage.equals("")) {
    		    		Utilities.PromptAlert(mainActivity, 
    							  "Error", 
    							  errorMessage, 
    							  "OK" 
    			     );	
    		    	}
    	    		// Hides the loading prompt shown by DeleteCommission whether the delete
    	    		// succeeded or failed.
    	    		Utilities.PromptLoading(mainActivity, false);
    		    }
    		});
    	}
    };
	
	public void ItemClicked(View v)
	{
		// Only the clicked row is highlighted; every other row is reset to transparent.
		for(AdditionalCommissionItem item : additionalCommissionItemList.values()) {
			if(item.GetView() == v)	
				item.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
			else
				item.GetView().setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	/**
	 * Resets selection, sort mode and sort icon and empties the rows; UpdateListView then detaches
	 * the adapter because the map is empty.
	 */
	public void Clear()
	{
		selectedKey = "";
		sorting = SORTING.BY_NAME;
		sortingIcon.Remove();
		ClearItemList();
		UpdateListView();
	}
	
	public View GetView() 
	{
		return mainView;
	}
	
	@Override
	public void TextChanged(String _filterText)
	{
		// Called by the search bar; the list is rebuilt from rows already held, without a server
		// request.
		filterText = _filterText;
		UpdateListView();
	}

	@Override
	public void UpdateList() 
	{
		// Called by CustomAdditionalCommission after a change; the selection is dropped because
		// reloading recreates every row with new keys.
		selectedKey = ""; 
		GetCommissionList();
	}		
}
