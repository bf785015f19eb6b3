/*
 * Presents a modal dialog with a spinner of packing names and reports the integer mapped to the
 * chosen name through a PackingCallBack. The caller fills the spinner with UpdatepackingList,
 * registers a receiver with SetCallBack and opens the dialog with Show(true). Pressing OK looks
 * the selected name up in the same map, passes its value on and dismisses the dialog.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

public class Packing {

	private final MainActivity mainActivity;
	private final View mainView;
	private final Dialog packingDialog;
	
	private final TextView packingTitleTextView;
	private final TextView packingBranchTextView;
	
	private final Spinner packingPackingListSpinner;
	
	private final LinearLayout packingOkButton;
    private final TextView packingOkButtonText;
	
	private PackingCallBack packingCallBack;
	private int packingId;
	/**
	 * Name-to-id map from the last UpdatepackingList call; the spinner shows its keys and onClick
	 * reads its values.
	 */
	private Map<String, Integer> packingList;
	private SingleTextCustomList packingCustomList;
	
	//----------------------------------------------------------------------------------------------
	public Packing(MainActivity activity){
		this.mainActivity = activity;
		
		this.mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.packing, null);
		
		this.packingTitleTextView = Utilities.SetFont(this.mainActivity, (TextView)this.mainView.findViewById(R.id.packing_Title), this.mainActivity.futuraLTMediumTypeFace);
		this.packingBranchTextView = Utilities.SetFont(this.mainActivity, (TextView)this.mainView.findViewById(R.id.packing_PackingText), this.mainActivity.futuraLTMediumTypeFace);
		
		this.packingPackingListSpinner = (Spinner)this.mainView.findViewById(R.id.packing_PackingList);

		this.packingOkButton = (LinearLayout)this.mainView.findViewById(R.id.packing_OKButton);
        this.packingOkButtonText = Utilities.SetFont(this.mainActivity, (TextView)this.mainView.findViewById(R.id.packing_OKButtonText), this.mainActivity.futuraLTMediumTypeFace);

        this.packingOkButton.setOnClickListener(this.onClickListener);

        this.packingDialog = new Dialog(this.mainActivity);

        this.packingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		
		this.packingDialog.setContentView(this.mainView);
		// Outside touch and back press are both off, so from the user's side only the OK button
		// closes the dialog.
		this.packingDialog.setCanceledOnTouchOutside(false);
		this.packingDialog.setCancelable(false);
		
		// Sizing uses the window the Dialog constructor created; the dialog then stays hidden
		// until Show(true).
		UpdateLayout();
		this.packingDialog.hide();
	}	
	
	//----------------------------------------------------------------------------------------------
	public void UpdateLayout(){
		// Window is half the screen in each dimension, e.g. a 1280x800 screen gives 640x400.
		this.packingDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 2, Utilities.SCREENHEIGHT / 2);
	}
	
	//----------------------------------------------------------------------------------------------
	public void SetCallBack(PackingCallBack callBack){
		this.packingCallBack = callBack;
	}
	
	//----------------------------------------------------------------------------------------------
	public void UpdatepackingList(Map<String, Integer> packingList){
		this.packingList = packingList;
		
		if(this.packingList.size() > 0){
			// The sorted copy only sets the display order; onClick still looks names up in the map
			// as passed.
			Map<String, Integer> tempPackingList = Utilities.SortByKeys(packingList);
			
			String[] packingIdList = new String[tempPackingList.size()];
			tempPackingList.keySet().toArray(packingIdList);
			
			// Each name is passed as both adapter arguments, so a row's text is exactly the key
			// that onClick looks up again.
			this.packingCustomList = new SingleTextCustomList(this.mainActivity, packingIdList, packingIdList);
			
			this.packingPackingListSpinner.setAdapter(this.packingCustomList);
			this.packingCustomList.notifyDataSetChanged();
		}else{
			// An empty map removes the adapter, so names from a previous list do not remain in the
			// spinner.
			this.packingPackingListSpinner.setAdapter(null);
		}
	}
	
	//----------------------------------------------------------------------------------------------
	public void Show(boolean show){
		if(show)
			this.packingDialog.show();	
		else
			this.packingDialog.hide();
	}
	
	//----------------------------------------------------------------------------------------------
	public void Clear(){
		this.packingId = 0;
		this.packingPackingListSpinner.setSelection(0);
	}
	
	//==============================================================================================
	protected View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v == packingOkButton){
				// The spinner item is the map key itself, so toString yields the name to look up.
				String selectPacking = packingPackingListSpinner.getSelectedItem().toString();
				
				if(packingList.containsKey(selectPacking)){
					// Unboxes the stored Integer, e.g. with {"Box": 3} and "Box" selected this
					// gives 3.
					int packingId	= packingList.get(selectPacking);

					if(packingCallBack != null)
						packingCallBack.GetPackingId(packingId);
				}
				
				// Dismisses whether or not the name was found and whether or not a callback was
				// set.
				packingDialog.dismiss();
			}
		}
	};
}
