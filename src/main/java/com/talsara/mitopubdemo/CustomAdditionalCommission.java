/*
 * Presents a form dialog where the user picks a product from a spinner and types an amount, then
 * sends it to a server as either a new additional commission or an edit of an existing one.
 * SetItemList fills the spinner from a map of product names to item ids, and SetData preloads an
 * existing record. On Confirm, the stored id decides whether the add or the edit request is posted
 * through mainActivity's networkConnection. Each response is moved to the UI thread and parsed as
 * JSON. Success tells the registered CustomTierItemCallBack to refresh, and any failure shows an
 * alert whose close button reopens the form.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAdditionalCommission {

	private MainActivity mainActivity;
	/**
	 * Notified through UpdateList after a successful add or edit. It may be null, and success then
	 * triggers nothing further.
	 */
	private CustomTierItemCallBack customAdditionalCommissionCallBack;
	
	private TextView customAdditionalCommissionTitle;
	private LinearLayout customAdditionalCommissionCloseButton;
	
	private TextView customAdditionalCommissionItemName;
	private Spinner customAdditionalCommissionItemNameSpinner;
	
	private TextView customAdditionalCommissionAmount;
	private EditText customAdditionalCommissionAmountText;
	
	private LinearLayout customAdditionalCommissionConfirmButton,customAdditionalCommissionCancelButton;
	private TextView customAdditionalCommissionConfirmButtonText, customAdditionalCommissionCancelButtonText;
	
	private View mainView;
	
	private Dialog customAdditionalCommissionDialog;
	private SpinnerItemCustomList spinnerItemCustomList;
	/**
	 * Maps each spinner label to the item id sent to the server. SetItemList replaces it
	 * wholesale, including with null.
	 */
	private Map<String,Integer> spinnerList;
	
	/**
	 * A value of 0 marks a new entry and makes Confirm post an add. A positive value, set by
	 * SetData, makes Confirm post an edit carrying this id. Clear sets it back to 0.
	 */
	private int id = 0;
	private String itemName="";
	
	private int counter = 0;	
	
	public CustomAdditionalCommission(MainActivity mainActivity){
		this.mainActivity = mainActivity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.customadditionalcommission, null);
		
		// Custom Additional Comission Title
		customAdditionalCommissionTitle = (TextView) Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.customAdditionalCommission_Title), mainActivity.futuraLTMediumTypeFace);
		customAdditionalCommissionCloseButton	= (LinearLayout)mainView.findViewById(R.id.customAdditionalCommission_CloseButton);
		// Product Name
		customAdditionalCommissionItemName = (TextView) Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.customAdditionalCommission_ItemName), mainActivity.futuraLTMediumTypeFace);
		customAdditionalCommissionItemNameSpinner = (Spinner)mainView.findViewById(R.id.customAdditionalCommission_ItemNameSpinner);
		// Amount
		customAdditionalCommissionAmount = (TextView) Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.customAdditionalCommission_Amount), mainActivity.futuraLTMediumTypeFace);		
		customAdditionalCommissionAmountText = (EditText) Utilities.SetFont(mainActivity, (EditText) mainView.findViewById(R.id.customAdditionalCommission_AmountText), mainActivity.futuraLTMediumTypeFace);		
		// Buttons
		customAdditionalCommissionConfirmButton	 = (LinearLayout) mainView.findViewById(R.id.customAdditionalCommission_ConfirmButton);
		customAdditionalCommissionCancelButton 	 = (LinearLayout) mainView.findViewById(R.id.customAdditionalCommission_CancelButton);
		customAdditionalCommissionConfirmButtonText = (TextView)Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.customAdditionalCommission_ConfirmButtonText), mainActivity.futuraLTMediumTypeFace);
		customAdditionalCommissionCancelButtonText = (TextView)Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.customAdditionalCommission_CancelButtonText), mainActivity.futuraLTMediumTypeFace);

		
		customAdditionalCommissionCloseButton.setOnClickListener(onClickListener);
		// Buttons
		customAdditionalCommissionConfirmButton.setOnClickListener(onClickListener);
		customAdditionalCommissionCancelButton.setOnClickListener(onClickListener);
		
		
		// Starts as an empty map, so a lookup before SetItemList finds no key and resolves to item
		// id 0.
		spinnerList = new HashMap<String,Integer>();
		customAdditionalCommissionDialog = new Dialog(mainActivity);
		customAdditionalCommissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		customAdditionalCommissionDialog.setContentView(mainView);
		// Touching outside cancels the dialog. The cancel listener takes no further action, and
		// the entered values are kept.
		customAdditionalCommissionDialog.setCanceledOnTouchOutside(true);
		customAdditionalCommissionDialog.setOnCancelListener(onCancelListener);
		// Update the layout to ensure that the dialog will be properly drawn.
		UpdateLayout();
		// Close the dialog since we're not gonna use it yet.
		customAdditionalCommissionDialog.hide();		
	}
	
	public void UpdateLayout(){
		// Half the screen in each direction. For example, 1920 x 1080 gives 960 x 540.
		customAdditionalCommissionDialog.getWindow().setLayout(Utilities.SCREENWIDTH/2,Utilities.SCREENHEIGHT/2);
	}
	
	public int GetItemHeight(){
		// Half the spinner's current pixel height, passed to the adapter as the row height. It is
		// 0 until the spinner has been laid out, so its value depends on whether the dialog was
		// drawn before SetItemList runs.
		return customAdditionalCommissionItemNameSpinner.getHeight()/2;
	}
	
	public void SetCallBack(CustomTierItemCallBack callBack){
		customAdditionalCommissionCallBack = callBack;
	}
	
	public void SetItemList(Map<String,Integer>spinnerList){
		this.spinnerList = spinnerList;
		
		if (spinnerList != null && spinnerList.size() > 0){
			// The labels come from the map's key set, so their spinner order is whatever order the
			// supplied Map iterates in. The same array is passed as both name arguments to the
			// adapter.
			String name[] = new String[spinnerList.size()];
			spinnerList.keySet().toArray(name);
			
			spinnerItemCustomList = new SpinnerItemCustomList(mainActivity,name,name,GetItemHeight());
			customAdditionalCommissionItemNameSpinner.setAdapter(spinnerItemCustomList);
			spinnerItemCustomList.notifyDataSetChanged();
		}
		else
			customAdditionalCommissionItemNameSpinner.setAdapter(null);
	}
	
	public void SetData(int id,String itemName, double amount){
		this.id = id;
		this.itemName = itemName;
		// itemName must not be null, since equals is called on it. An empty name leaves the
		// current spinner selection unchanged.
		if (!itemName.equals(""))
			SetSelectedSpinnerItem(itemName);
		customAdditionalCommissionAmountText.setText(Utilities.RoundTwoDecimalsInText(amount));
		// The title switches to the edit text even when id is 0. Confirm still chooses add or edit
		// from id alone.
		customAdditionalCommissionTitle.setText(mainActivity.getString(R.string.edit_additional_commission));
	}
	
	public void SetSelectedSpinnerItem(String text){
		// Relies on spinnerItemCustomList built by SetItemList, so SetItemList must have been
		// called with a non-empty map first.
		int position = spinnerItemCustomList.GetSelectedItemPosition(text);
		customAdditionalCommissionItemNameSpinner.setSelection(position);
	}
		
	public void Show(boolean show){
		if (show){
			customAdditionalCommissionDialog.show();
		}
		else{
			customAdditionalCommissionDialog.hide();
		}
	}
	
	protected OnCancelListener onCancelListener = new OnCancelListener(){

		@Override
		public void onCancel(DialogInterface dialog) {
			
		}
		
	};
	
	/**
	 * Reads the form and resolves the chosen label to an item id, then either shows an error or
	 * posts an add request. An item id of 0 stands for no usable selection.
	 */
	public void AddAdditionalCommission(){
		// Item Id
		Integer itemId = null;
		try{
			String itemName = customAdditionalCommissionItemNameSpinner.getSelectedItem().toString();
			// getSelectedItem returns null when nothing is selected, and the toString call then
			// throws into the catch below. Both that case and an unknown label end with itemId 0.
			if (itemName != null && !itemName.equals("") && spinnerList.containsKey(itemName)){
				itemId = spinnerList.get(itemName);
			}
			if (itemId == null)
				itemId = 0;
		}
		catch(Exception e){
			itemId = 0;
		}
		
		// Item Amount
		double amount = 0;
		try{
			// Text that does not parse, such as an empty field or "abc", sets amount to 0, and
			// that value is sent. A parsed value is first passed through
			// Utilities.RoundTwoDecimals.
			amount = Utilities.RoundTwoDecimals(Double.parseDouble(customAdditionalCommissionAmountText.getText().toString()));
		}
		catch(Exception e){
			amount = 0;
		}
		
		// The form is hidden before either outcome. An error alert's close listener reopens it
		// with the entered values intact, and after a successful request the form stays hidden.
		Show(false);
		if (itemId == 0){
			Utilities.PromptAlert(mainActivity, "Error", mainActivity.getString(R.string.select_a_product), "OK", onClosePopUpListener);
		}
		else{
			Utilities.PromptLoading(mainActivity, true);
			mainActivity.networkConnection.SetMethodName("addAdditionalCommission");
			// The connection object is shared through mainActivity, so the method name is set and
			// the parameter list is cleared before this request's values are added.
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			mainActivity.networkConnection.AddParams("itemId", itemId+"");
			// amount+"" uses Java's double formatting, so an amount of 5 is sent as "5.0".
			mainActivity.networkConnection.AddParams("amount", amount+"");
			mainActivity.networkConnection.PostResult(addAdditionalCommissionCallBack);
		}
	}
	
	protected NetworkResultCallBack addAdditionalCommissionCallBack = new NetworkResultCallBack(){

		@Override
		public void Callback(final String result) {
			// The callback may arrive off the UI thread. runOnUiThread moves the dialog and view
			// work onto it, as Android requires.
			mainActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					String errorMessage = "";
					try{
						if (result != null && !result.equals("")){
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							
							// A result of 0 means success. Any other value makes the server's
							// errorMessage the alert text. A missing key or non-JSON text raises
							// JSONException and falls back to the fixed failure message.
							if (resultObject.getInt("result") == 0){
								if (customAdditionalCommissionCallBack != null)
									customAdditionalCommissionCallBack.UpdateList();
							}
							else{
								errorMessage = resultObject.getString("errorMessage");
							}
						}
						else{
							errorMessage = "Failed to add additional commission";
						}
					}
					catch(JSONException e){
						e.printStackTrace();
						errorMessage = "Failed to add additional commission";
					}
					if (!errorMessage.equals("")){
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", onClosePopUpListener);
					}
					
					// The loading prompt is dismissed on every path, after any error alert has
					// been shown.
					Utilities.PromptLoading(mainActivity, false);
				}
				
			});
		}
		
	};
	
	/**
	 * Uses the same reading and fallbacks as AddAdditionalCommission, but posts an edit request
	 * that also carries the stored record id.
	 */
	public void EditAdditionalCommission(){
		// Item Id
		Integer itemId = null;
		try{
			String itemName = customAdditionalCommissionItemNameSpinner.getSelectedItem().toString();
			if (itemName != null && !itemName.equals("") && spinnerList.containsKey(itemName)){
				itemId = spinnerList.get(itemName);
			}
			
			if (itemId == null)
				itemId = 0;
		}
		catch(Exception e){
			itemId = 0;
		}
		
		// Item Amount
		double amount = 0;
		try{
			amount = Utilities.RoundTwoDecimals(Double.parseDouble(customAdditionalCommissionAmountText.getText().toString()));
		}
		catch(Exception e){
			amount = 0;
		}
		
		Show(false);
		if (itemId == 0){
			Utilities.PromptAlert(mainActivity, "Error", mainActivity.getString(R.string.select_a_product), "OK", onClosePopUpListener);
		}
		else{
			Utilities.PromptLoading(mainActivity, true);
			mainActivity.networkConnection.SetMethodName("editAdditionalCommission");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			mainActivity.networkConnection.AddParams("id", id+"");
			mainActivity.networkConnection.AddParams("itemId", itemId+"");
			mainActivity.networkConnection.AddParams("amount", amount+"");
			mainActivity.networkConnection.PostResult(editAdditionalCommissionCallBack);
		}
	}
	
	protected NetworkResultCallBack editAdditionalCommissionCallBack = new NetworkResultCallBack(){

		@Override
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					String errorMessage = "";
					try{
						if (result != null && !result.equals("")){
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							
							// Handles the response the same way as the add callback. Only the
							// fallback message differs.
							if (resultObject.getInt("result") == 0){
								if (customAdditionalCommissionCallBack != null)
									customAdditionalCommissionCallBack.UpdateList();
							}
							else{
								errorMessage = resultObject.getString("errorMessage");
							}
						}
						else{
							errorMessage = "Failed to edit additional commission";
						}
					}
					catch(JSONException e){
						e.printStackTrace();
						errorMessage = "Failed to edit additional commission";
					}
					if (!errorMessage.equals("")){
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", onClosePopUpListener);
					}
					Utilities.PromptLoading(mainActivity, false);
				}
				
			});
		}
		
	};
	
	protected View.OnClickListener onClosePopUpListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Runs when an error alert is closed and brings the form back, so the user can correct
			// the product or amount.
			Show(true);
		}
		
	};
	
	protected View.OnClickListener onClickListener  = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (v == customAdditionalCommissionConfirmButton){
				// A positive id from SetData selects an edit. An id of 0 or below posts a new
				// entry.
				if (id > 0)
					EditAdditionalCommission();
				else
					AddAdditionalCommission();
			}
			else if (v == customAdditionalCommissionCancelButton || v ==customAdditionalCommissionCloseButton){
				// Cancel and close only hide the form. The values stay until Clear or SetData
				// replaces them.
				Show(false);
			}
		}
		
	};
	
	public void Clear(){
		// Resets the form for a new entry, so with id 0 the next Confirm posts an add. The spinner
		// selection and the stored itemName are left as they were.
		id = 0;
		counter = 0;
		customAdditionalCommissionTitle.setText(mainActivity.getString(R.string.add_additional_commission));
		customAdditionalCommissionAmountText.setText("");
	}
}
