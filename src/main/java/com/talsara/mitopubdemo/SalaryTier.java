package com.talsara.mitopubdemo;

import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for the salary tier screen: loads the tiers with their sales amount and commission
 * rows from the server, filters and sorts them by name, and opens the tier dialog to add or edit
 * one. It is also the callback for the search bar and the dialog.
 */
public class SalaryTier implements SearchBarCallBack, CustomTierItemCallBack
{
	private MainActivity mainActivity;
	private String filterText = "";
	private View mainView;
	
	/**
	 * Key of the selected row in salaryTierItemList, or "" when nothing is selected.
	 */
	private String selectedKey = "";
	private boolean descending = false;
	private LinearLayout salaryTierTopView;
	private LinearLayout salaryTierAddButton;
	private LinearLayout salaryTierEditButton;
	private LinearLayout salaryTierSortByNameButton;
	
	private ListView salaryTierListView;
	private CommissionItemCustomList commissionItemCustomList;
	private SortingIcon sortingIcon;
	
	/**
	 * Keyed by the string form of each row view's hashCode(), as onClickListener rebuilds it.
	 */
	private Map<String, SalaryTierItem> salaryTierItemList;
	
	private CustomTierItem customTierItem;
	
	public SalaryTier(MainActivity _mainActivity)
	{
		mainActivity = _mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.salarytier, null);
		
		salaryTierTopView = (LinearLayout)mainView.findViewById(R.id.salaryTier_TopView);
		salaryTierAddButton = (LinearLayout)mainView.findViewById(R.id.salaryTier_AddButton);
		salaryTierEditButton = (LinearLayout)mainView.findViewById(R.id.salaryTier_EditButton);
		salaryTierSortByNameButton = (LinearLayout)mainView.findViewById(R.id.salaryTier_TierName);
		
		Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salaryTier_TierNameText), mainActivity.futuraLTMediumTypeFace);
		Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salaryTier_SalesAmountText), mainActivity.futuraLTMediumTypeFace);
		Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salaryTier_CommissionText), mainActivity.futuraLTMediumTypeFace);
		
		salaryTierListView = (ListView)mainView.findViewById(R.id.salaryTier_TierList);

		salaryTierAddButton.setOnClickListener(onClickListener);
		salaryTierEditButton.setOnClickListener(onClickListener);
		salaryTierSortByNameButton.setOnClickListener(onClickListener);

		sortingIcon = new SortingIcon(mainActivity);
		
		salaryTierItemList = new HashMap<String, SalaryTierItem>();
		
		customTierItem = new CustomTierItem(mainActivity);
		customTierItem.SetCallBack(this);
	}

    /**
     * One eighth of the list height. This is 0 until the list has been laid out.
     */
    public int GetItemHeight()
    {
    	return salaryTierListView.getHeight() / 8;
    }
	
	public void SetTopView(View _topView)
	{
		_topView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		salaryTierTopView.addView(_topView);
	}
	
	/**
	 * The reply arrives in getTierListCallBack.
	 */
	public void GetTierList()
	{
		mainActivity.networkConnection.SetMethodName("getSalaryTierList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.PostResult(getTierListCallBack);
	}
	
	public void ClearItemList()
	{
		for(SalaryTierItem item:salaryTierItemList.values()) {
			item.Destroy();
		}
		salaryTierItemList.clear();
	}
	
	public void InsertItem(int id, String tierName, ArrayList<SalesCommissionRateData> rates)
	{
		SalaryTierItem item = new SalaryTierItem(mainActivity, onClickListener);
		item.SetData(id, tierName, rates);
		
		salaryTierItemList.put(""+item.GetView().hashCode(), item);
	}
	
	/**
	 * When no rows exist or the filter hides them all, the adapter is set to null and the list
	 * shows empty. A row passes the filter when filterText appears in its lower-cased name.
	 */
	public void UpdateListView()
	{
		Map<String, String> sortedMap = new HashMap<String, String>();
		int i=0;
		for (Map.Entry<String, SalaryTierItem> entry : salaryTierItemList.entrySet()) {
			String name = entry.getValue().GetName().toLowerCase();
			if(name.contains(filterText)) {
				// The "_"+i suffix keeps rows with the same name apart.
				sortedMap.put(name+"_"+i, entry.getKey());
				++i;
			}
		}
		
		if(sortedMap.size() > 0) {
			String[] name = new String[sortedMap.size()];
			SalaryTierItem[] item = new SalaryTierItem[sortedMap.size()];
			
			i = descending ? sortedMap.size() - 1 : 0;
			for(String key : Utilities.SortByKeys(sortedMap).values()) {
				item[i] = salaryTierItemList.get(key);
				name[i] = item[i].GetName();
				i += descending ? -1 : 1;
			}
			
			// A new adapter is built on every refresh; the list state keeps the scroll position.
			Parcelable state = salaryTierListView.onSaveInstanceState();
			commissionItemCustomList = new CommissionItemCustomList(mainActivity, item, name, GetItemHeight());
			salaryTierListView.setAdapter(commissionItemCustomList);
			commissionItemCustomList.notifyDataSetChanged();
			salaryTierListView.onRestoreInstanceState(state);
		}
		else {
			salaryTierListView.setAdapter(null);
		}
	}

    protected NetworkResultCallBack getTierListCallBack = new NetworkResultCallBack()
    {
    	public void Callback(String _result)
    	{
    		final String result = _result;
    		mainActivity.runOnUiThread(new Runnable()
    		{
    		    public void run()
    		    {
    		    	String errorMessage = "";
    		    	try
    		    	{
    		    		JSONObject resultObject = new JSONObject(result);
    		    		Utilities.Debug("result:"+result);
    		    		
    		    		if(resultObject.getInt("result") == 0) {
    		    			ClearItemList();
    		    			
    		    			JSONArray tierArray = resultObject.getJSONArray("tier");
    		    			for(int i=0; i<tierArray.length(); ++i) {
    		    				JSONObject tierObject = tierArray.getJSONObject(i);
    		    				JSONArray rateArray = tierObject.getJSONArray("tierData");
    		    				
    		    				ArrayList<SalesCommissionRateData> rates = new ArrayList<SalesCommissionRateData>();
    		    				for(int j=0; j<rateArray.length(); ++j) {
    		    					JSONObject rateObject = rateArray.getJSONObject(j);
    		    					rates.add(new SalesCommissionRateData(rateObject.getDouble("salesAmount"), rateObject.getDouble("commission")));
    		    				}
    		    				InsertItem(tierObject.getInt("id"), tierObject.getString("name"), rates);
    		    			}
    		    			UpdateListView();
    		    		}
    		    		else {
    		    			errorMessage = resultObject.getString("errorMessage");
    		    		}
    		    	}
    		    	catch(JSONException e) {
    		    		e.printStackTrace();
    		    		errorMessage = "Failed to retrieve salary tier list";
    		    	}
    			
    		    	if(!errorMessage.equals("")) {
    		    		Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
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
			// Row views share this listener with the buttons.
			if(v == salaryTierAddButton) {
				customTierItem.Clear();
				customTierItem.Show(true);
			}
			else if(v == salaryTierEditButton) {
				if(salaryTierItemList.containsKey(selectedKey)) {
					SalaryTierItem item = salaryTierItemList.get(selectedKey);
					customTierItem.Clear();
					customTierItem.SetData(item.GetId(), item.GetName(), item.GetRates());
					customTierItem.Show(true);
				}
				else {
					Utilities.PromptAlert(mainActivity, "Error", mainActivity.getString(R.string.select_item_to_edit), "OK");
				}
			}
			else if(v == salaryTierSortByNameButton) {
				// Rotation 90 marks ascending and 270 descending.
				descending = !descending;
				sortingIcon.SetRotation(descending ? 270 : 90);
				salaryTierSortByNameButton.addView(sortingIcon.GetView());
				UpdateListView();
			}
			else {
				String key = ""+v.hashCode();
				if(salaryTierItemList.containsKey(key)) {
					selectedKey = key;
				}
				for(SalaryTierItem item : salaryTierItemList.values()) {
					item.GetView().setBackgroundColor(item.GetView() == v ? ColorManager.LIGHT_GRAY : Color.TRANSPARENT);
				}
			}
    	}
	};
	
	/**
	 * Resets the selection, the sort order and the rows.
	 */
	public void Clear()
	{
		selectedKey = "";
		descending = false;
		sortingIcon.SetRotation(90);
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
		filterText = _filterText;
		UpdateListView();
	}

	/**
	 * The reload replaces every row view, so the selection is cleared first.
	 */
	@Override
	public void UpdateList() 
	{
		selectedKey = "";
		GetTierList();
	}
}
