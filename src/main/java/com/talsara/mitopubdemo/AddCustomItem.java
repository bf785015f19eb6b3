/*
 * Collects a custom item's name, price and quantity in a reusable dialog and posts them to the
 * server's addCustomItem method. The constructor builds the dialog once and hides it; callers open
 * it with Show(true) and empty it with Clear. Each of the two buttons calls InsertCustomItem with
 * its own informParty value, which hides the form, validates it and sends the request. The reply
 * is handled on the UI thread. Success refreshes the item list and notifies the registered
 * AddCustomItemCallBack, while any error shows an alert whose OK reopens the form with the typed
 * values intact.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCustomItem {
	
	private MainActivity mainActivity;
	
	private View mainView;
	
	private TextView addCustomItemTitleTextView;
	private TextView addCustomItemNameTextView;
	private EditText addCustomItemName;
	private TextView addCustomItemPriceTextView;
	private EditText addCustomItemPrice;
	private TextView addCustomItemQuantityTextView;
	private EditText addCustomItemQuantity;
	
	private LinearLayout addCustomItemKitchenButton;
	private TextView addCustomItemKitchenButtonText;
	private LinearLayout addCustomItemBarButton;
	private TextView addCustomItemBarButtonText;

	private Dialog addCustomItemDialog;
	
	/**
	 * Optional listener told of the new item's id after a successful insert. It stays null until
	 * SetCallBack is called, and then success only refreshes the item list.
	 */
	private AddCustomItemCallBack addCustomItemCallBack;

	public AddCustomItem(MainActivity main){
		
		mainActivity = main;

		// Inflated without a parent, so layout params are set explicitly before the view becomes
		// the dialog's content.
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.addcustomitem, null);
		
        addCustomItemTitleTextView = Utilities.SetFont(mainActivity,(TextView) mainView.findViewById(R.id.addCustomItem_Title),mainActivity.futuraLTMediumTypeFace);
        
        addCustomItemNameTextView = Utilities.SetFont(mainActivity,(TextView) mainView.findViewById(R.id.addCustomItem_NameText),mainActivity.futuraLTMediumTypeFace);
        addCustomItemName = Utilities.SetFont(mainActivity,(EditText) mainView.findViewById(R.id.addCustomItem_Name),mainActivity.futuraLTMediumTypeFace);
        addCustomItemPriceTextView = Utilities.SetFont(mainActivity,(TextView) mainView.findViewById(R.id.addCustomItem_PriceText),mainActivity.futuraLTMediumTypeFace);
        addCustomItemPrice = Utilities.SetFont(mainActivity,(EditText) mainView.findViewById(R.id.addCustomItem_Price),mainActivity.futuraLTMediumTypeFace);
        addCustomItemQuantityTextView = Utilities.SetFont(mainActivity,(TextView) mainView.findViewById(R.id.addCustomItem_QuantityText),mainActivity.futuraLTMediumTypeFace);
        addCustomItemQuantity = Utilities.SetFont(mainActivity,(EditText) mainView.findViewById(R.id.addCustomItem_Quantity),mainActivity.futuraLTMediumTypeFace);
       
        addCustomItemKitchenButton = (LinearLayout) mainView.findViewById(R.id.addCustomItem_KitchenButton);
        addCustomItemKitchenButtonText = Utilities.SetFont(mainActivity,(TextView) mainView.findViewById(R.id.addCustomItem_KitchenButtonText),mainActivity.futuraLTMediumTypeFace);
        addCustomItemBarButton = (LinearLayout) mainView.findViewById(R.id.addCustomItem_BarButton);
        addCustomItemBarButtonText = Utilities.SetFont(mainActivity,(TextView) mainView.findViewById(R.id.addCustomItem_BarButtonText),mainActivity.futuraLTMediumTypeFace);
        
		addCustomItemKitchenButton.setOnClickListener(onKitchenClickListener);
		addCustomItemBarButton.setOnClickListener(onBarClickListener);
        
		addCustomItemDialog = new Dialog(mainActivity);
		addCustomItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Tapping outside cancels the dialog, but the same dialog and views are reused, so the
		// typed text survives into the next Show(true).
		addCustomItemDialog.setCanceledOnTouchOutside(true);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		addCustomItemDialog.setContentView(mainView);

		UpdateLayout();		
		
		// Starts hidden; nothing appears until Show(true).
		addCustomItemDialog.hide();
	}
	
	public void UpdateLayout(){
		
		// Uses integer maths for half the screen width and two thirds of its height, e.g. 1280x800
		// gives 640x533.
		addCustomItemDialog.getWindow().setLayout(Utilities.SCREENWIDTH/2, 2*Utilities.SCREENHEIGHT/3);    	
				
	}
	
	public void SetCallBack(AddCustomItemCallBack callBack){
		
		addCustomItemCallBack = callBack;

	}
	
	public void SetTitle(String title){
		
		addCustomItemTitleTextView.setText(title);
		
	}
	
	public String GetName(){
		
		return addCustomItemName.getText().toString();		
		
	}
	
	public double GetPrice(){
		
		// Any text that does not parse as a double, including an empty field, leaves the price at
		// 0 instead of throwing. A parsed value goes through Utilities.RoundTwoDecimals.
		double price = 0;
		try{
			price = Utilities.RoundTwoDecimals(Double.parseDouble(addCustomItemPrice.getText().toString()));
		}catch(Exception ex){
			
		}
		
		return price;
	}
	
	public int GetQuantity(){
		
		// Empty or non-integer text such as "2.5" yields 0, which InsertCustomItem then rejects.
		int quantity = 0;
		try{
			quantity = Integer.parseInt(addCustomItemQuantity.getText().toString());
		}catch(Exception ex){
			
		}
		
		return quantity;
		
	}

	public void Show(boolean open){
		
		if(open == true){			
			
			addCustomItemDialog.show();
						
		}else{
			
			addCustomItemDialog.hide();
			
		}
		
	}
	
	public boolean isShow(){
		
		return addCustomItemDialog.isShowing();
		
	}
	
	/**
	 * Kitchen button: sends the item with informParty 1.
	 */
	protected View.OnClickListener onKitchenClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			InsertCustomItem(1);
			Show(false);		
		}
	};
	
	/**
	 * Bar button: takes the same path with informParty 3.
	 */
	protected View.OnClickListener onBarClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			InsertCustomItem(3);
			Show(false);		
		}
	};
	
	public void InsertCustomItem(int informParty){
		
		// The form is hidden before validation. Both error alerts get closePopUpDialog, so
		// dismissing them brings the form back with its text.
		Show(false);
		
		// Checks run in order, so an empty name is reported before a zero quantity and only one
		// alert appears.
		if(GetName().equals("")){
			
			Utilities.PromptAlert(mainActivity, "Error", "Item name cannot be empty", "OK", closePopUpDialog);			
			
		}else if(GetQuantity() == 0){
			
			Utilities.PromptAlert(mainActivity, "Error", "Quantity must be at least 1", "OK", closePopUpDialog);
			
		}else{
			
			// The loading prompt stays up until the response callback turns it off, which it does
			// on every path.
			Utilities.PromptLoading(mainActivity, true);				
			
			mainActivity.networkConnection.SetMethodName("addCustomItem");
			// networkConnection is shared through MainActivity, so the method name and old
			// parameters are reset before this request's values are added.
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			mainActivity.networkConnection.AddParams("itemName", GetName());
			// Price and quantity are sent in their Java string forms, e.g. 12.5 and 3, and an
			// unparseable price goes out as 0.0.
			mainActivity.networkConnection.AddParams("price", GetPrice() + "");
			mainActivity.networkConnection.AddParams("quantity", GetQuantity() + "");
			mainActivity.networkConnection.AddParams("informParty", informParty + "");
			mainActivity.networkConnection.PostResult(insertCustomItemCallBack);
			
		}
					
	}

	/**
	 * A reply with result 0 means success and carries the new id in "id"; any other result is
	 * expected to carry errorMessage.
	 */
	protected NetworkResultCallBack insertCustomItemCallBack = new NetworkResultCallBack() {		
		
		@Override
		public void Callback(final String result) {			
			
			// The result may arrive off the UI thread, so all view and dialog work is posted to
			// it.
			mainActivity.runOnUiThread(new Runnable() {                
		        @Override
		        public void run() {
		        	
		    		// Stays empty on success; any non-empty value triggers the error alert below.
		    		String errorMessage = "";

		        	try {		    			        		
		        		if (result != null && !result.equals("")) {
		        			
		        			JSONObject resultObject = new JSONObject(result);
		        			
			        		Utilities.Debug("result:" + result);
			        		
							if(resultObject.getInt("result") == 0){
								
								int itemId = resultObject.getInt("id");

					        	// Reloads the item list before the callback is told about the new
					        	// item.
					        	mainActivity.itemManager.ForceGetItemList();			        	
								
								// The quantity is read from the form again at this moment, so
								// calling Clear before the reply arrives would report 0.
								if(addCustomItemCallBack != null)
									addCustomItemCallBack.AddedItem(itemId, GetQuantity());
								
							}else{
								
								// If errorMessage is missing, getString throws and the catch below
								// substitutes the generic message.
								errorMessage = resultObject.getString("errorMessage");
								
							}			        		
			        					        	
			        	}else{
			        		
			        		errorMessage = "Failed to add custom item";
			        		
			        	}			        
		        	}catch (JSONException e) {
		    			e.printStackTrace();

		    			errorMessage = "Failed to add custom item";
		    			
		    		}				    		        	
		        	
		        	if(!errorMessage.equals("")){
		        		
		        		Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", closePopUpDialog);		        		
		        		
		        	}
		        	
		        	// Runs on every outcome, after any alert has been shown.
		        	Utilities.PromptLoading(mainActivity, false);			        	
		        	
		        }
		        
		    });
			
		}
	};	
	
	/**
	 * Passed to every error alert so that pressing OK reopens the form for correction.
	 */
	protected View.OnClickListener closePopUpDialog = new View.OnClickListener() {
		public void onClick(View v) {
			Show(true);		
		}
	};
	
	/**
	 * Empties the three fields; the dialog's visibility and the registered callback are left
	 * unchanged.
	 */
	public void Clear(){
		
		addCustomItemName.setText("");
		addCustomItemPrice.setText("");
		addCustomItemQuantity.setText("");
		
	}

}
