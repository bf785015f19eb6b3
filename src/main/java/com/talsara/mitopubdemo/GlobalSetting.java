package com.talsara.mitopubdemo;

import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for service charge, GST and packing items. It is also the callback target of the add/edit
 * packing dialog, and it reloads the packing list when told to update.
 */
public class GlobalSetting implements AddPackingCallBack
{
	/**
	 * The order of these values matters. Even ordinals are ascending and the next odd ordinal is
	 * the descending form of the same key: SortByTitle tests ordinal % 2 and SortingBy steps to
	 * ordinal + 1.
	 */
	public enum SORTING 
	{
		BY_NAME, BY_NAME_DISORDER,
		BY_PRICE, BY_PRICE_DISORDER
	};
	
	private MainActivity mainActivity;
	
	// View
	private View mainView;								// main view
	private LinearLayout globalSettingTopView;			// container for topView
	
	// GUI
	private TextView globalSettingMiscTitle;			// miscellaneous title
	private TextView globalSettingServiceChargeText;	// service charge text
	private EditText globalSettingServiceCharge;		// service charge	
	private TextView globalSettingPercentage1Text;		// percentage1 text
	private TextView globalSettingGSTText;				// GST text
	private EditText globalSettingGST;					// GST
	private TextView globalSettingPercentage2Text;		// percentage2 text
	private LinearLayout globalSettingConfirmButton;	// confirm button
	private TextView globalSettingConfirmButtonText;	// confirm button text
	
	private TextView globalSettingPackingTitle;			// packing title
	private TextView globalSettingPackingName;			// packing name text
	private TextView globalSettingPackingPrice;			// packing price text	
	
	private LinearLayout globalSettingSortByPackingNameButton;	// sort by packing name button
	private LinearLayout globalSettingSortByPackingPriceButton;	// sort by packing price button
	
	private ListView globalSettingPackingListView;		// packing list view
	
	private LinearLayout globalSettingAddButton;		// add button
	private LinearLayout globalSettingEditButton;		// edit button
	private LinearLayout globalSettingRemoveButton;		// remove button
	
	// Variables
	private Map<String, PackingItem> packingItemList;	// list of packing items {key, PackingItem} 
	private Map<Integer, String> packingItemListMap;	// map packingItemList with packing id to find key	
	
	private SORTING sorting;
	private SortingIcon sortingIcon;
	
	// Components
	private AddPacking addPacking;							// add packing dialog
	
	// Selected View	
	private View selectedView;
	
	
	/**
	 * Builds the whole screen once. Views, listeners, the item maps and the add-packing dialog
	 * live as long as this object.
	 */
	public GlobalSetting(MainActivity activity)
	{
		mainActivity = activity;
		
		// get view
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.globalsetting, null); 
		
		globalSettingTopView = (LinearLayout)mainView.findViewById(R.id.globalSetting_TopView); // get container for topView
		
		// set font and get view 
		globalSettingMiscTitle = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.globalSetting_Title), mainActivity.futuraLTMediumTypeFace);
		globalSettingServiceChargeText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.globalSetting_ServiceChargeText), mainActivity.futuraLTMediumTypeFace);
		globalSettingServiceCharge = Utilities.SetFont(mainActivity, (EditText)mainView.findViewById(R.id.globalSetting_ServiceCharge), mainActivity.futuraLTMediumTypeFace);
		globalSettingPercentage1Text = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.globalSetting_Percentage), mainActivity.futuraLTMediumTypeFace);
		globalSettingGSTText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.globalSetting_GSTText), mainActivity.futuraLTMediumTypeFace);
		globalSettingGST = Utilities.SetFont(mainActivity, (EditText)mainView.findViewById(R.id.globalSetting_GST), mainActivity.futuraLTMediumTypeFace);
		globalSettingPercentage2Text = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.globalSetting_Percentage2), mainActivity.futuraLTMediumTypeFace);	
		globalSettingConfirmButton = (LinearLayout)mainView.findViewById(R.id.globalSetting_ConfirmButton);
		globalSettingConfirmButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.globalSetting_ConfirmButtonText), mainActivity.futuraLTMediumTypeFace);
			
		globalSettingPackingTitle = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.globalSetting_Title2), mainActivity.futuraLTMediumTypeFace);
		globalSettingPackingName = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.globalSetting_PackingNameText), mainActivity.futuraLTMediumTypeFace);
		globalSettingPackingPrice = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.globalSetting_PackingPriceText), mainActivity.futuraLTMediumTypeFace);	
		
		globalSettingSortByPackingNameButton = (LinearLayout)mainView.findViewById(R.id.globalSetting_SortByPackingNameButton); // get button for sort by packing name
		globalSettingSortByPackingPriceButton = (LinearLayout)mainView.findViewById(R.id.globalSetting_SortByPackingPriceButton);
			
		globalSettingPackingListView = (ListView)mainView.findViewById(R.id.globalSetting_PackingList); // get list view
		
		// get buttons
		globalSettingAddButton = (LinearLayout)mainView.findViewById(R.id.globalSetting_AddButton);
		globalSettingEditButton = (LinearLayout)mainView.findViewById(R.id.globalSetting_EditButton);
		globalSettingRemoveButton = (LinearLayout)mainView.findViewById(R.id.globalSetting_RemoveButton);
			
		// set on click listener
		globalSettingConfirmButton.setOnClickListener(onClickListener);
		globalSettingSortByPackingNameButton.setOnClickListener(onClickListener);
		globalSettingSortByPackingPriceButton.setOnClickListener(onClickListener);
		globalSettingAddButton.setOnClickListener(onClickListener);
		globalSettingEditButton.setOnClickListener(onClickListener);
		globalSettingRemoveButton.setOnClickListener(onClickListener);
			
		packingItemList = new HashMap<String, PackingItem>(); // init packing item list
		packingItemListMap = new HashMap<Integer, String>();
		
		sorting = SORTING.BY_NAME;
		sortingIcon = new SortingIcon(mainActivity);
				
		addPacking = new AddPacking(mainActivity);
	}
	
	// set top view
	public void SetTopView(View v)
	{
		v.setLayoutParams(Utilities.MATCHPARENTPARAMS);		// set layout params
		globalSettingTopView.addView(v);					// set top view		
	}
	
	// get height for packing item
	public int GetItemHeight() {
		// Gives one sixth of the list height per row, e.g. a 600 px list gives 100 px rows. This
		// is 0 until the list has been laid out.
		return globalSettingPackingListView.getHeight() / 6;
	}
	
	// request packing list
	public void GetPackingList()
	{
		Utilities.PromptLoading(mainActivity, true);

		mainActivity.networkConnection.SetMethodName("getPackingList");								// set method name
		
		mainActivity.networkConnection.ClearParams();														// clear params
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);				// set user name
		mainActivity.networkConnection.AddParams("password", mainActivity.password);				// set password
		mainActivity.networkConnection.PostResult(getPackingListCallBack);							// post result
	}
	
	// get packing list
	protected NetworkResultCallBack getPackingListCallBack = new NetworkResultCallBack()
	{
		@Override 
		public void Callback(final String result) 
		{
			// run on ui thread
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					String errorMessage = "";
					if (result != null && !result.equals(""))						// if result is not null and not empty
					{
						try
						{
							JSONObject resultObject = new JSONObject(result);	// parse to json
							// Any result other than 0 counts as failure and shows the server's
							// errorMessage. A missing errorMessage throws and is reported with the
							// fixed text instead.
							if (resultObject != null && resultObject.getInt("result") == 0) // check if json is retrieve success
							{
								// get json array
								JSONArray packingIdArray = resultObject.getJSONArray("packingId");
								JSONArray packingNameArray = resultObject.getJSONArray("packingName");
								JSONArray packingChargeArray = resultObject.getJSONArray("packingCharge");

								// Existing items are destroyed before the arrays are read, so
								// items no longer on the server disappear. The three arrays are
								// read by the same index. A shorter name or charge array makes
								// getString or getDouble throw, which ends in the error prompt.
								ClearContent();
								// loop returned arrays
								for (int i = 0; i < packingIdArray.length(); i++) 
									InsertPackingItem(packingIdArray.getInt(i), packingNameArray.getString(i), Utilities.RoundTwoDecimals(packingChargeArray.getDouble(i)));
	
								UpdateListView();
							}
							else
								errorMessage = resultObject.getString("errorMessage"); // get error message fron json
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							errorMessage = "Failed to retrieve packing list";
						}
					}
					else
						errorMessage = "Failed to retrieve packing list";
						
					if (!errorMessage.equals(""))
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK"); // prompt errorMessage	
					
					// Closes the loading prompt opened in GetPackingList on every path, including
					// errors.
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	// insert packing item into packingList
	public void InsertPackingItem(int id, String name, double price)
	{
		// An id already present is updated in place and keeps its view and key.
		if (packingItemListMap.containsKey(id))
		{
			String key = packingItemListMap.get(id);
			PackingItem packingItem = packingItemList.get(key);
			packingItem.SetData(id, name, price);
		}
		else
		{			
			PackingItem packingItem = new PackingItem(mainActivity, onClickListener);
			packingItem.SetData(id, name, price);		
			// Items are keyed by their view's hashCode as text, the same key that onClick and the
			// selection code build from a clicked view. packingItemListMap maps the server id to
			// this key, so a repeated id updates the existing item instead of adding a second one.
			packingItemList.put("" + packingItem.GetView().hashCode(), packingItem); // add to map
			packingItemListMap.put(id, "" + packingItem.GetView().hashCode());
		}
	}
	
	// sort by titles
	public Map<String, String> SortByTitle()
	{
		Map<String, String> sortedMap = new HashMap<String, String> ();
		
		// loop through all packing items
		int index = 0;
		for (String key : packingItemList.keySet()) {
			PackingItem packingItem = packingItemList.get(key);
			String packingName = packingItem.GetName().toLowerCase(); // get packing name

			// The running index is appended so equal names or prices still give distinct keys,
			// e.g. "tea\0" + 0 and "tea\0" + 3. Without it, a later item would overwrite the earlier one in
			// sortedMap. Names are lower-cased so case does not affect order.
			String sortText = packingName + "\0" + index;
			switch (sorting) {
			case BY_NAME:
			case BY_NAME_DISORDER:
				break;
			case BY_PRICE:
			case BY_PRICE_DISORDER:
				// Price is zero-padded so its text order matches number order, e.g. "...0002.50_1".
				sortText = String.format(Locale.US, "%020.2f", packingItem.GetPrice()) + "_" + index; 
				break;
			}
			sortedMap.put(sortText, key); // add to new map
			
			index++;
		}
		
		// check for sorting order
		if (sorting.ordinal() % 2 == 1) 
		{
			// loop thorugh all key and value from sorted map
			Map<String, String> orderMap = new HashMap<String, String> ();
			sortedMap = Utilities.SortByKeys(sortedMap);
			index = sortedMap.size();
			for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
				// The zero-padded counter runs from size down to 1 over the ascending entries, so
				// sorting again reverses them. With three items the first gets "00003_" and ends
				// last. Five digits keep text order equal to number order up to 99999 items.
				String key = String.format("%05d", index) + "_" + entry.getKey();
				orderMap.put(key, entry.getValue());
				index--;
			}
			sortedMap = orderMap;
		}
		
		// Callers walk the result in iteration order, so it must keep its keys sorted. Its values
		// are packingItemList keys.
		return Utilities.SortByKeys(sortedMap); // sort by keys and return
	}
	
	// update list view
	public void UpdateListView()
	{
		// With no items, or an empty sort result, the adapter is cleared so no stale rows remain.
		if (packingItemList.size() > 0)						// if it is not empty
		{
			Map<String, String> sortedMap = SortByTitle();	// sort by title
			
			if (sortedMap.size() > 0)						// if it is not empty
			{
				int j = 0;
				String[] packingTitleArray = new String[sortedMap.size()];
				PackingItem[] packingItemArray = new PackingItem[sortedMap.size()];
				
				// loop through all items
				for (Map.Entry<String, String> entry : sortedMap.entrySet())
				{
					// The sorted map's values are packingItemList keys, so each lookup finds an
					// item.
					packingItemArray[j] = packingItemList.get(entry.getValue());
					packingTitleArray[j] = packingItemArray[j].GetName();
					j++;
				}
				
				// get current state of listview
				Parcelable state = globalSettingPackingListView.onSaveInstanceState();
				
				// The list state is saved before the adapter is replaced and restored afterwards,
				// so the scroll position survives the rebuild.
				PackingCustomList packingCustomList = new PackingCustomList(mainActivity, packingItemArray, packingTitleArray);
				globalSettingPackingListView.setAdapter(packingCustomList);									// set adapter to packing list
				packingCustomList.notifyDataSetChanged();					// notify changes

				// restore state of listview
				globalSettingPackingListView.onRestoreInstanceState(state);
			}
			else
				globalSettingPackingListView.setAdapter(null);				// set null to list adapter
		}
		else
			globalSettingPackingListView.setAdapter(null);					// set null to list adapter
	}
	
	// sort by the given order, toggling direction when selected again
	public void SortingBy(LinearLayout button, SORTING sortBy) 
	{
		// A second press on the same key switches to descending. A press while already descending,
		// or a press on the other key, goes back to ascending, because the current value then
		// differs from sortBy.
		if (sorting == sortBy)
		{
			// sortBy is only ever BY_NAME or BY_PRICE, so ordinal + 1 lands on its descending
			// pair, e.g. BY_PRICE (2) becomes BY_PRICE_DISORDER (3). Passing BY_PRICE_DISORDER
			// while it is current would index 4 and throw.
			sorting = SORTING.values()[sortBy.ordinal() + 1];
			sortingIcon.SetRotation(270);
		}
		else
		{
			sorting = sortBy;
			sortingIcon.SetRotation(90);
		}
		
		button.addView(sortingIcon.GetView());		// add sorting icon view
		UpdateListView();							// update listview
	}
	
	// get all charges
	public void GetAllCharges()
	{
		// Unlike the other requests, this shows no loading prompt, and its callback does not close
		// one.
		mainActivity.networkConnection.SetMethodName("getAllCharges");								// set method name
		
		mainActivity.networkConnection.ClearParams();														// clear params
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);				// set user name
		mainActivity.networkConnection.AddParams("password", mainActivity.password);				// set password
		mainActivity.networkConnection.PostResult(getAllChargesCallBack);							// post result
	}

	// get all charges
	protected NetworkResultCallBack getAllChargesCallBack = new NetworkResultCallBack()
	{
		@Override 
		public void Callback(final String result) 
		{
			// run on ui thread
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					String errorMessage = "";
					if (result != null && !result.equals(""))								// check if the result returned from server is not null and not empty
					{
						try 
						{
							JSONObject resultObject = new JSONObject(result);	// parse to json
							if (resultObject != null && resultObject.getInt("result") == 0) // if result is true
							{
								// getInt drops any fraction, so a value of 7.5 is shown as 7.
								globalSettingServiceCharge.setText("" + resultObject.getInt("serviceCharge"));
								globalSettingGST.setText("" + resultObject.getInt("gst"));
							}
							else
								errorMessage = resultObject.getString("errorMessage"); // get error message fron json
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
							errorMessage = "Failed to retrieve charges";
						}
					}
					else
						errorMessage = "Failed to retrieve charges";
					
					if (!errorMessage.equals(""))
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK"); // prompt errorMessage
				}
			});
		}
	};
	
	// update all charges
	public void UpdateAllCharges()
	{
		// get service charges and GST
		int percentage = 0; 
		try
		{
			// An empty or non-numeric field is sent as 0 rather than rejected. The same holds for
			// GST below.
			percentage = Integer.parseInt(globalSettingServiceCharge.getText().toString());
		}
		catch (Exception e) {}
		
		int gst = 0;
		try
		{
			gst = Integer.parseInt(globalSettingGST.getText().toString());
		}
		catch (Exception e) {}

		// Closed in updateAllChargesCallBack on every path.
		Utilities.PromptLoading(mainActivity, true);

		mainActivity.networkConnection.SetMethodName("updateAllCharges");							// set method name
		
		mainActivity.networkConnection.ClearParams();														// clear params
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);				// set user name
		mainActivity.networkConnection.AddParams("password", mainActivity.password);				// set password
		mainActivity.networkConnection.AddParams("serviceCharge", "" + percentage);					// set service charge
		mainActivity.networkConnection.AddParams("gst", "" + gst);									// set GST		
		mainActivity.networkConnection.PostResult(updateAllChargesCallBack);						// post result
	}

	// update all charges
	protected NetworkResultCallBack updateAllChargesCallBack = new NetworkResultCallBack()
	{
		@Override 
		public void Callback(final String result) 
		{		
			// run on ui thread
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			// Error text is set for an empty response, malformed JSON or a non-zero result. The
			// loading prompt is closed in every case.
			String errorMessage = "";
			if (result != null && !result.equals(""))								// check if the result returned from server is not null and not empty
			{
				try
				{
					JSONObject resultObject = new JSONObject(result);				// parse to json
					if (resultObject == null || (resultObject != null && resultObject.getInt("result") != 0))
						errorMessage = resultObject.getString("errorMessage");		// get error message fron json
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					errorMessage = "Failed to update charges";
				}
			}
			else
				errorMessage = "Failed to update charges";
				
			if (!errorMessage.equals(""))
				Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK"); // prompt errorMessage	
			
			Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	// on item clicked listener
	protected View.OnClickListener onClickListener = new View.OnClickListener()
	{
		// on click listener
		@Override
		public void onClick(View v) 
		{
			// This listener is shared by the buttons and every PackingItem view, which receives it
			// in InsertPackingItem. Any view that is not a button is matched against
			// packingItemList by its hashCode key.
			if (v == globalSettingConfirmButton )							// if it is confirm button
			{
				UpdateAllCharges();											// update charges	
			}
			else if (v == globalSettingSortByPackingNameButton)				// if it is sort by name button
			{
				SortingBy(globalSettingSortByPackingNameButton, SORTING.BY_NAME); // update
			}
			else if (v == globalSettingSortByPackingPriceButton)			// if it is sort by price button
			{
				SortingBy(globalSettingSortByPackingPriceButton, SORTING.BY_PRICE); // update
			}
			else if (v == globalSettingAddButton)							// if it is add button
			{
				PromptAddPackingDialog();									// add packing dialog												
			}
			else if (v == globalSettingEditButton)							// if it is edit button
			{
				PromptEditPackingDialog();									// edit packing dialog
			}
			else if (v == globalSettingRemoveButton)
			{
				RemovePackingItemConfirmation();							// remove selected object
			}
			else
			{
				// check if clicked view is packing item view
				if (packingItemList.containsKey("" + v.hashCode()))
				{
					selectedView = v;			// assign selected view
					ItemClicked(v);				// item clicked
				}
			}			
		} 
   	};   	
   	
   	// item clicked
   	public void ItemClicked(View v)
   	{
   		// loop through all packing item
   		for (PackingItem item : packingItemList.values())
   		{
   			// Only the selected row is highlighted; every other row is reset to 0, a transparent
   			// background.
   			if (item.GetView() == v)			// check if it is the selected view
   				item.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
   			else
   				item.GetView().setBackgroundColor(0);
   		}
   	}

	// remove packing item
   	protected View.OnClickListener removePackingItemListener = new View.OnClickListener()
   	{
		@Override
		public void onClick(View v) 
		{
			// Runs only when the user answers Yes in the dialog opened by
			// RemovePackingItemConfirmation.
			RemovePackingItem();			
		}   		
   	};
   	
	// remove packing item
   	public void RemovePackingItem()
	{
   		if (selectedView != null)
   		{
   			String key = "" + selectedView.hashCode();
   			if (packingItemList.containsKey(key))
   			{
				PackingItem item = packingItemList.get(key);	// get selected item to remove
				mainActivity.networkConnection.SetMethodName("removePackingItem");						// set method name
				
				mainActivity.networkConnection.ClearParams();										// clear params
				mainActivity.networkConnection.AddParams("userName", mainActivity.userName);		// set user name
				mainActivity.networkConnection.AddParams("password", mainActivity.password);		// set password
				// The local item is removed only after the server reports success, in
				// removePackingItemCallBack.
				mainActivity.networkConnection.AddParams("packingId", item.GetId() + "");			// set packing item id
				mainActivity.networkConnection.PostResult(removePackingItemCallBack);				// post result
   			}
   		}
	}
	   	
   	// remove packing item confirmation
   	public void RemovePackingItemConfirmation()
	{
   		String errorMessage = "";
   		if (selectedView != null)
   		{
   			String key = "" + selectedView.hashCode();
   			if (packingItemList.containsKey(key))
   			{
				PackingItem item = packingItemList.get(key);
				Utilities.PromptDialog(mainActivity, "Confirmation", "Remove " + item.GetName() + "?", "Yes", "No", removePackingItemListener, null);
   			}
   			else
   				errorMessage = "Please select an item to remove";
   		}
   		else
   			errorMessage = "Please select an item to remove";
   		
		if (!errorMessage.equals(""))
			Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK"); // prompt errorMessage		
	}
	
   	// remove packing item results
	protected NetworkResultCallBack removePackingItemCallBack = new NetworkResultCallBack()
	{
		@Override 
		public void Callback(final String result) 
		{
			// run on ui thread
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			String errorMessage = "";
			if (result != null && !result.equals(""))										// check if the result returned from server is not null and not empty
			{
				try 
				{
					JSONObject resultObject = new JSONObject(result);						// parse to json
					if (resultObject != null && resultObject.getInt("result") == 0) // if result is true
					{
						// remove from list
						if (selectedView != null)
						{
							String key = "" + selectedView.hashCode();
							if (packingItemList.containsKey(key))				// if the item exists
								packingItemList.remove(key);					// remove item
						}		
						// The selection is cleared after any successful removal, so Edit and
						// Remove then ask for a new selection.
						selectedView = null;									// set selected view to null
						
						UpdateListView();									// update listview
					}
					else
						errorMessage = resultObject.getString("errorMessage");		// get error message fron json
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					errorMessage = "Failed to remove packing item";
				}
			}
			else
				errorMessage = "Failed to remove packing item";
			
			if (!errorMessage.equals(""))
				Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK"); // prompt errorMessage
			
			Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	// prompt packing dialog
	public void PromptAddPackingDialog()
	{
		addPacking.Clear();							// clear add packing
		// Registers this object as the AddPackingCallBack. Its UpdateView reloads the whole list
		// from the server.
		addPacking.SetCallBack(this);				// set update view call back
		addPacking.Show(true);						// show
	}
	
	// prompt edit packing dialog
	public void PromptEditPackingDialog()
	{		
		String errorMessage = "";	
		
   		if (selectedView != null)
   		{
   			String key = "" + selectedView.hashCode();
   			if (packingItemList.containsKey(key))
   			{
				PackingItem item = packingItemList.get(key);	// get packing item to edit
				addPacking.Clear();										// clear add packing
				addPacking.SetData(item.GetId(), item.GetName(), item.GetPrice());	// set data for selected item
				addPacking.SetCallBack(this);							// set update view call back
				addPacking.Show(true);									// show
   			}
   			else
   				errorMessage = "Please select an item to edit";
   		}
   		else
   			errorMessage = "Please select an item to edit";
   		
		if (!errorMessage.equals(""))
			Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK"); // prompt errorMessage			
	}

	// on update view
	@Override
	public void UpdateView() {
		// Reloads the full list rather than patching the local maps, so changes appear once the
		// server responds.
		GetPackingList();
	}

	// clear content
	public void ClearContent()
	{
		// loop through all items and destroy
		for (PackingItem item : packingItemList.values())
			item.Destroy();
		// Items are destroyed before the maps are emptied. The adapter is then cleared so the list
		// no longer holds their views.
		packingItemList.clear();	
		packingItemListMap.clear();	
		globalSettingPackingListView.setAdapter(null);								// set null to list adapter
	}
	
	// clear
	public void Clear()
	{
		// Resets selection, items, sort order and both charge fields to their starting state.
		selectedView = null;	// clear selected view
		
		ClearContent();		
		
		sorting = SORTING.BY_NAME;
		sortingIcon.Remove();
		globalSettingServiceCharge.setText("");
		globalSettingGST.setText("");
	}
	
	// get view
	public View GetView() { return mainView; }
}
