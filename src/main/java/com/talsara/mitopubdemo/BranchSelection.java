/*
 * Runs a modal branch picker. UpdateBranchList fills a spinner with branch names and keeps the
 * name-to-id map, and the OK button maps the chosen name back to its id. SelectBranch then posts
 * that id with the user's credentials. On a zero result it updates the activity's sale button,
 * access id and next screen, then closes the dialog and releases its views; otherwise it shows an
 * error alert and the dialog stays open.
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

public class BranchSelection 
{
	private MainActivity mainActivity;
	private View mainView;
	
	private TextView branchSelectionTitleTextView;
	private TextView branchSelectionBranchTextView;
	private Spinner branchSelectionBranchListSpinner;
	private LinearLayout branchSelectionOkButton;
	private TextView branchSelectionOkButtonText;
	
	private Dialog branchSelectionDialog;
	
	private BranchCustomList branchCustomList;
	
	/**
	 * Name-to-id map from the last UpdateBranchList; the OK handler uses it to turn the spinner
	 * text back into an id.
	 */
	private Map<String, Integer> branchList;
	
	public BranchSelection(final MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.branchselection, null);

		branchSelectionTitleTextView = (TextView) mainView.findViewById(R.id.branchSelection_Title);
		branchSelectionTitleTextView = Utilities.SetFont(mainActivity, branchSelectionTitleTextView, mainActivity.futuraLTMediumTypeFace);
		
		branchSelectionBranchTextView = (TextView) mainView.findViewById(R.id.branchSelection_BranchText);
		branchSelectionBranchTextView = Utilities.SetFont(mainActivity, branchSelectionBranchTextView, mainActivity.futuraLTMediumTypeFace);
		
		branchSelectionBranchListSpinner = (Spinner) mainView.findViewById(R.id.branchSelection_BranchList);
		
		branchSelectionOkButton = (LinearLayout) mainView.findViewById(R.id.branchSelection_OKButton);
		
		branchSelectionOkButtonText = (TextView) mainView.findViewById(R.id.branchSelection_OKButtonText);
		branchSelectionOkButtonText = Utilities.SetFont(mainActivity, branchSelectionOkButtonText, mainActivity.futuraLTMediumTypeFace);
		
		branchSelectionOkButton.setOnClickListener(onClickListener);
		
		branchSelectionDialog = new Dialog(mainActivity);
		branchSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		branchSelectionDialog.setContentView(mainView);

		// Neither outside taps nor the back button close the dialog, so it stays open until a
		// branch is selected successfully.
		branchSelectionDialog.setCanceledOnTouchOutside(false);
		branchSelectionDialog.setCancelable(false);
		
		UpdateLayout();
		
		branchSelectionDialog.hide();
	}
	
	public void UpdateLayout()
	{
		branchSelectionDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 2, Utilities.SCREENHEIGHT / 2);
	}
	
	public void UpdateBranchList(Map<String, Integer> branchList)
	{
		this.branchList = branchList;
		
		if(branchList.size() > 0)
		{
			// Inverts the map to id-to-name so the names can be ordered by id through SortByKeys.
			// If two names share one id, only the last one put survives, and the array below keeps
			// a null slot at its end.
			Map<Integer, String> tempBranchList = new HashMap<Integer, String>();
			
			for(Map.Entry<String, Integer> entry : branchList.entrySet())
			{
				tempBranchList.put(entry.getValue(), entry.getKey());
			}
			
			tempBranchList = Utilities.SortByKeys(tempBranchList);

			// Despite its name, this array holds branch names, which are passed as both the items
			// and the ids of the adapter.
			String[] branchIdList = new String[branchList.size()];
			tempBranchList.values().toArray(branchIdList);
			
			branchCustomList = new BranchCustomList(mainActivity, branchIdList, branchIdList);
			branchSelectionBranchListSpinner.setAdapter(branchCustomList);
			
			branchCustomList.notifyDataSetChanged();
		}
		else
		{
			// With no branches the spinner is emptied, so its selected item is null and the OK
			// button does nothing.
			branchSelectionBranchListSpinner.setAdapter(null);
		}
	}
	
	public void Show(boolean show)
	{
		if(show)
			branchSelectionDialog.show();
		else
			branchSelectionDialog.hide();
	}
	
	public void SelectBranch(int selectedBranchId)
	{
		mainActivity.networkConnection.SetMethodName("selectBranch");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName",mainActivity.userName);
		mainActivity.networkConnection.AddParams("password",mainActivity.password);
		mainActivity.networkConnection.AddParams("branchId",selectedBranchId + "");

		String result = mainActivity.networkConnection.PostResult();

		String errorMessage = "";
		
		try 
		{
			if(result != null && !result.equals(""))
			{
				JSONObject resultObject = new JSONObject(result);
				
				Utilities.Debug("result:" + result);
				
				if(resultObject.getInt("result") == 0)
				{
					mainActivity.home.SetOpenSaleButton(resultObject.getBoolean("saleOpened"));
					mainActivity.UpdateUserAccessId(resultObject.getInt("userAccessId"));
					mainActivity.ScreenToGo();
					
					// Hides and dismisses the dialog, and only then clears the view fields,
					// because the first two calls still need the dialog.
					Show(false);
					branchSelectionDialog.dismiss();
					Destroy();
				}
				else
					errorMessage = resultObject.getString("errorMessage");
			}
			else
				errorMessage = "Failed to select branch";
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			
			// Malformed JSON or a missing field gets the same generic message as an empty
			// response.
			errorMessage = "Failed to select branch";
		}
		
		// An alert appears only for a non-empty message, so a server errorMessage that is empty
		// text shows nothing.
		if(!errorMessage.equals(""))
			Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
	}
	
	public void Destroy()
	{
		branchSelectionTitleTextView = null;
		branchSelectionBranchTextView = null;
		branchSelectionBranchListSpinner = null;
		branchSelectionOkButton = null;
		branchSelectionOkButtonText = null;
		mainView = null;
	}
	
	protected View.OnClickListener onClickListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			// Acts only on the OK button with a selection present; a non-null selection also means
			// branchList was set.
			if(v == branchSelectionOkButton && branchSelectionBranchListSpinner.getSelectedItem() != null)
			{
				String branchName = branchSelectionBranchListSpinner.getSelectedItem().toString();
				
				Utilities.Debug("branchName " + branchName);
				
				if(!branchName.equals("") && branchList.containsKey(branchName))
					SelectBranch(branchList.get(branchName));

			}
		}
	};
}
