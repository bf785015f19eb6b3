/*
 * Shows a cancellable dialog with no title where the user picks another table from a spinner, then
 * asks the server to move the current table there. The owner sets the source table with
 * SetTableId, fills the spinner with UpdateTableList, registers a SwapTableCallBack and calls
 * Show(true). Pressing OK parses the selected entry as a number, hides the dialog and posts a
 * changeTable request through the activity's shared network connection. The reply is handled on
 * the UI thread: success triggers the callback, and failure reopens the dialog with an alert.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SwapTable
{
	private MainActivity mainActivity;
	private View mainView;
	private Dialog swapTableDialog;
	
	private TextView swapTableTitleTextView, swapTableBranchTextView;
	private Spinner swapTableTableListSpinner;
	private LinearLayout swapTableOkButton;
	private TextView swapTableOkButtonText;
	
	/**
	 * Source table of the swap, sent as tableId; Clear resets it to 0.
	 */
	private int tableId;
	private Map<Integer, String> tableList;
	private SwapTableCallBack swapTableCallBack;
	
	public SwapTable(MainActivity tempMainActivity)
	{
		mainActivity = tempMainActivity;
		
		// Create view
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.swaptable, null);
		
		swapTableTitleTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.swapTable_Title), mainActivity.futuraLTMediumTypeFace);
		swapTableBranchTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.swapTable_TableText), mainActivity.futuraLTMediumTypeFace);
		swapTableTableListSpinner = (Spinner) mainView.findViewById(R.id.swapTable_TableList);
		swapTableOkButton = (LinearLayout) mainView.findViewById(R.id.swapTable_OKButton);
		swapTableOkButtonText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.swapTable_OKButtonText), mainActivity.futuraLTMediumTypeFace);
		
		swapTableOkButton.setOnClickListener(onClickListener);
		
		// Set dialog
		swapTableDialog = new Dialog(mainActivity);
		swapTableDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Set content view
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		swapTableDialog.setContentView(mainView);
		swapTableDialog.setCanceledOnTouchOutside(true);
		swapTableDialog.setCancelable(true);
		
		UpdateLayout();
		
		// The dialog starts hidden, and Show toggles it later without rebuilding the view.
		swapTableDialog.hide();
	}
	
	// Update the layout of the dialog
	public void UpdateLayout()
	{
		// Sizes the dialog window to half the screen in each dimension, e.g. a 1280x800 screen
		// gives 640x400.
		swapTableDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 2, Utilities.SCREENHEIGHT / 2);
	}
	
	// Set table id
	public void SetTableId(int tempTableId)
	{
		tableId = tempTableId;
	}
	
	// Set callback
	public void SetCallBack(SwapTableCallBack tempCallBack)
	{
		swapTableCallBack = tempCallBack;
	}
	
	// Update table list
	public void UpdateTableList(Map<Integer, String> tempTableList)
	{
		tableList = tempTableList;
		
		// An empty map removes the adapter, so the spinner shows no entries.
		if(tableList.size() > 0)
		{
			// Sort by key list map
			Map<Integer, String> sortedTableList = Utilities.SortByKeys(tableList);
			
			// Transfer all of the Id to the different array list
			String[] tableIdList = new String[sortedTableList.size()];
					
			sortedTableList.values().toArray(tableIdList);
			
			// Set the table custom list to the spinner
			SingleTextCustomList tableCustomList = new SingleTextCustomList(mainActivity, tableIdList, tableIdList);
			swapTableTableListSpinner.setAdapter(tableCustomList);
			
			// Notify the data set changed
			tableCustomList.notifyDataSetChanged();
		}
		else
		{
			swapTableTableListSpinner.setAdapter(null);
		}
	}
	
	public void Show(boolean isShow)
	{
		if(isShow)
			swapTableDialog.show();
		else
			swapTableDialog.hide();
	}
	
	// Listener for the OK button
	protected View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			if(v == swapTableOkButton)
			{
				// A failed parse leaves 0, whether from a non-numeric entry or from no selection
				// throwing inside the try, so only a positive id sends a request.
				int tableIdToSwap = 0;
				
				try
				{
					tableIdToSwap = Integer.parseInt(swapTableTableListSpinner.getSelectedItem().toString());
				}
				catch(Exception ex){}
				
				if(tableIdToSwap > 0)
				{
					// The dialog is hidden before the request, and an error reply shows it again.
					Show(false);
					
					ChangeTable(tableIdToSwap);
				}
			}
		}
	};
	
	public void ChangeTable(int tableIdToSwap)
	{
		// The loading prompt stays up until the reply handler turns it off, which it does on every
		// path.
		Utilities.PromptLoading(mainActivity, true);
		// The shared connection is set up in this order for each request: method name, then
		// cleared params, then credentials and both table ids as strings.
		mainActivity.networkConnection.SetMethodName("changeTable");
		
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("tableId", "" + tableId);
		mainActivity.networkConnection.AddParams("tableIdToSwap", "" + tableIdToSwap);
		
		// The reply text arrives later in changeTableCallBack.
		mainActivity.networkConnection.PostResult(changeTableCallBack);
	}
	
	protected NetworkResultCallBack changeTableCallBack = new NetworkResultCallBack()
	{
		public void Callback(final String result)
		{
			// Run it in the UI thread
			mainActivity.runOnUiThread(new Runnable()
			{
				public void run() 
				{
					// Parse result with error message
					String errorMessage = "";
					
					try
					{
						if(result != null && !result.equals(""))
						{
							JSONObject resultObject = new JSONObject(result);
							
							Utilities.Debug("result:" + result);
							
							// A result of 0 means the swap succeeded; any other value takes the
							// server's errorMessage text.
							if(resultObject.getInt("result") == 0)
							{
								// Callback
								if(swapTableCallBack != null)
									swapTableCallBack.UpdateView();
							}
							else
							{
								errorMessage = resultObject.getString("errorMessage");
							}
						}
						else
						{
							// Default error message
							errorMessage = "Failed to swap table";
						}
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
						
						// Default error message
						errorMessage = "Failed to swap table";
					}
					
					// Display error message
					if(!errorMessage.equals(""))
					{
						Show(true);
						
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					}
					
					// Cancel loading
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	public void Clear()
	{
		// Resets the source table and moves the spinner back to its first entry.
		tableId = 0;
		swapTableTableListSpinner.setSelection(0);
	}
}
