/*
 * Drives a non-cancelable dialog that either creates a packing item on the server or edits an
 * existing one. A new instance starts in add mode. SetData fills the fields, stores the item id
 * and switches to edit mode, and Clear returns to add mode. The confirm button sends
 * addPackingItem or editPackingItem through MainActivity's shared networkConnection and hides the
 * dialog, while the close button only hides it. Each reply is parsed as JSON. Success calls the
 * registered AddPackingCallBack's UpdateView, and failure shows an error alert without reopening
 * the dialog.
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

public class AddPacking {
	
	private MainActivity mainActivity;
	
	private View mainView;
	
	private TextView addPackingTitleTextView;
	private LinearLayout addPackingCloseButton;
	private TextView addPackingNameTextView;
	private EditText addPackingName;
	private TextView addPackingPriceTextView;
	private EditText addPackingPrice;
	private LinearLayout addPackingConfirmButton;
	private TextView addPackingConfirmButtonText;

	private Dialog addPackingDialog;
	
	/**
	 * False means confirm creates a new item. SetData sets it, and only Clear resets it.
	 */
	private boolean editPacking;
	
	/**
	 * Server id of the item being edited. It is sent only when editPacking is true and is 0 after
	 * Clear.
	 */
	private int id;
	
	private AddPackingCallBack addPackingCallBack;

	public AddPacking(MainActivity main){
		
		mainActivity = main;

		mainView = mainActivity.getLayoutInflater().inflate(R.layout.addpacking, null);

		addPackingTitleTextView = Utilities.SetFont(mainActivity,(TextView) mainView.findViewById(R.id.addPacking_Title),mainActivity.futuraLTMediumTypeFace);
		addPackingCloseButton = (LinearLayout) mainView.findViewById(R.id.addPacking_CloseButton);
        addPackingNameTextView = Utilities.SetFont(mainActivity,(TextView) mainView.findViewById(R.id.addPacking_NameText),mainActivity.futuraLTMediumTypeFace);
        addPackingName = Utilities.SetFont(mainActivity,(EditText) mainView.findViewById(R.id.addPacking_Name),mainActivity.futuraLTMediumTypeFace);
        addPackingPriceTextView = Utilities.SetFont(mainActivity,(TextView) mainView.findViewById(R.id.addPacking_PriceText),mainActivity.futuraLTMediumTypeFace);
        addPackingPrice = Utilities.SetFont(mainActivity,(EditText) mainView.findViewById(R.id.addPacking_Price),mainActivity.futuraLTMediumTypeFace);
        addPackingConfirmButton = (LinearLayout) mainView.findViewById(R.id.addPacking_ConfirmButton);
        addPackingConfirmButtonText = Utilities.SetFont(mainActivity,(TextView) mainView.findViewById(R.id.addPacking_ConfirmButtonText),mainActivity.futuraLTMediumTypeFace);
 
		addPackingCloseButton.setOnClickListener(onClickListener);
		addPackingConfirmButton.setOnClickListener(onClickListener);
		
		addPackingDialog = new Dialog(mainActivity);
		addPackingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		addPackingDialog.setContentView(mainView);
		// Neither an outside touch nor the back key closes the dialog, so only the close and
		// confirm buttons hide it.
		addPackingDialog.setCanceledOnTouchOutside(false);
		addPackingDialog.setCancelable(false);
		

		UpdateLayout();		
		
		// Starts hidden until Show(true).
		addPackingDialog.hide();
		
		editPacking = false;
	}
	
	public void UpdateLayout(){
		
		// Uses two fifths of the screen width and half its height with integer maths, e.g.
		// 1280x800 gives 512x400.
		addPackingDialog.getWindow().setLayout(2*Utilities.SCREENWIDTH/5, Utilities.SCREENHEIGHT/2);    	
				
	}
	
	/**
	 * Puts the dialog into edit mode for item pid. The mode persists across Show calls until
	 * Clear, so reusing the dialog for a new item needs Clear first.
	 */
	public void SetData(int pid, String pname, double pprice){
		
		editPacking = true;
		
		id = pid;
		
		addPackingName.setText(pname);
		// The price is shown through Utilities.RoundTwoDecimalsInText and is parsed again on
		// confirm.
		addPackingPrice.setText(Utilities.RoundTwoDecimalsInText(pprice));
		
	}
	
	public void SetCallBack(AddPackingCallBack callBack){
		
		addPackingCallBack = callBack;

	}
	
	public void Show(boolean open){
		
		if(open == true){			
			
			addPackingDialog.show();
						
		}else{
			
			addPackingDialog.hide();
			
		}
		
	}
	
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// One listener serves both buttons and tells them apart by view identity.
			if(v == addPackingCloseButton){
				
				Show(false);
				
			}else if(v == addPackingConfirmButton){
				
				// The mode is read at click time, so SetData or Clear must have run before the
				// user confirms.
				if(editPacking == false){
					
					AddPackingItem();
					
				}else{
					
					EditPackingItem();
					
				}
		        // The dialog hides as soon as the request is sent, whatever the outcome, and the
		        // typed values stay in the fields.
		        Show(false);
			}
		}
	};
	
	public void AddPackingItem(){
		
		// Nothing is validated here. An empty or unparseable price is sent as 0.0, and the name is
		// sent exactly as typed.
		double price = 0;
		
		try{
			price = Utilities.RoundTwoDecimals(Double.parseDouble(addPackingPrice.getText().toString()));
		}catch(Exception ex){
			
		}
		
		// addPackingItemCallBack turns this off on every path.
		Utilities.PromptLoading(mainActivity, true);			
		
		mainActivity.networkConnection.SetMethodName("addPackingItem");
		// The connection is shared through MainActivity, so the method name and old parameters are
		// reset before this request's values are added.
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("packingName", addPackingName.getText().toString());
		mainActivity.networkConnection.AddParams("packingPrice", price + "");
		mainActivity.networkConnection.PostResult(addPackingItemCallBack);	
		
	}
	
	/**
	 * Result 0 means success, and anything else is expected to carry errorMessage. A null, empty
	 * or malformed reply, or a missing field, yields the generic add failure.
	 */
	protected NetworkResultCallBack addPackingItemCallBack = new NetworkResultCallBack() {		
		
		@Override
		public void Callback(final String result) {
			
	    		// Stays empty on success; a non-empty value triggers the alert below.
	    		String errorMessage = "";
		        
	        	if (result != null && !result.equals("")) {
        			
	        		try{
	        			
	        			JSONObject resultObject = new JSONObject(result);
	        			
	        			if(resultObject != null && resultObject.getInt("result") == 0){
	        				
	        				// Success notifies the owner to refresh. With no callback set, the
	        				// only visible change is the loading prompt closing.
	        				if(addPackingCallBack != null)
	        					addPackingCallBack.UpdateView();
	        				
	        			}else{
	        				
	        				errorMessage = resultObject.getString("errorMessage");
	        				
	        			}
	        			
	        		}catch (JSONException e) {
	        			e.printStackTrace();
	        			
	        			errorMessage = "Failed to add packing item";
	        		}	
	        		
	        	}else{
	        		
	        		errorMessage = "Failed to add packing item";
	        		
	        	}			        
		        	
					        	
	        	
	        	if(!errorMessage.equals("")){
	        		
	        		// This alert has no listener, so the dialog stays hidden after an error and
	        		// the user must reopen it.
	        		Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");		        		
	        		
	        	}
	        	
	        	Utilities.PromptLoading(mainActivity, false);			        	
		        	       
			
		}
		
	};	
	
		
	/**
	 * Same request as AddPackingItem plus packingId, taken from the last SetData call.
	 */
	public void EditPackingItem(){
		
		double price = 0;
		
		try{
			price = Utilities.RoundTwoDecimals(Double.parseDouble(addPackingPrice.getText().toString()));
		}catch(Exception ex){
			
		}
		
		Utilities.PromptLoading(mainActivity, true);			
		
		mainActivity.networkConnection.SetMethodName("editPackingItem");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("packingId", id + "");
		mainActivity.networkConnection.AddParams("packingName", addPackingName.getText().toString());
		mainActivity.networkConnection.AddParams("packingPrice", price + "");
		mainActivity.networkConnection.PostResult(editPackingItemCallBack);	
		
	}
	
	/**
	 * Mirrors addPackingItemCallBack but reports the edit failure message.
	 */
	protected NetworkResultCallBack editPackingItemCallBack = new NetworkResultCallBack() {		
		
		@Override
		public void Callback(final String result) {
			
	    		String errorMessage = "";
		        
        	if (result != null && !result.equals("")) {
    			
        		try{
        			
        			JSONObject resultObject = new JSONObject(result);
        			
        			if(resultObject != null && resultObject.getInt("result") == 0){
        				
        				if(addPackingCallBack != null)
        					addPackingCallBack.UpdateView();
        				
        			}else{
        				
        				errorMessage = resultObject.getString("errorMessage");
        				
        			}
        			
        		}catch (JSONException e) {
        			e.printStackTrace();
        			
        			errorMessage = "Failed to edit packing item";
        		}	
        		
        	}else{
        		
        		errorMessage = "Failed to edit packing item";
        		
        	}			        
	        	
					        	
        	
        	if(!errorMessage.equals("")){
        		
        		Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");		        		
        		
        	}
        	
        	Utilities.PromptLoading(mainActivity, false);			        	
	        	       
		}
		
	};	
	
	/**
	 * Returns to add mode and empties the fields; the callback registration is kept.
	 */
	public void Clear(){

		id = 0;
		
		editPacking = false;		
		
		addPackingName.setText("");
		addPackingPrice.setText("");
					
	}
}
