/*
 * Wraps a dialog with a title, a PIN text field and an OK button. The caller sets the title,
 * registers its own click listener with SetClickListener and opens the dialog with Show(true). On
 * OK that listener runs first, while the dialog is still visible and the PIN text is intact, and
 * then the dialog hides. The text stays until Clear empties it.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PinCode {
	
	private final MainActivity mainActivity;
	private final View mainView;
	private final Dialog pinCodeDialog;
	
	private final TextView pinCodeTitleTextView;
    private final TextView pinCodePinTextView;
	
	private final LinearLayout pinCodeOKButton;
    private final TextView pinCodeOKButtonText;

	/**
	 * Optional; when null, OK only hides the dialog.
	 */
	private View.OnClickListener listener = null;

	//----------------------------------------------------------------------------------------------
	public PinCode(MainActivity activity){
		this.mainActivity = activity;
		
		this.mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.pincode, null);

        this.pinCodeTitleTextView = Utilities.SetFont(this.mainActivity, (TextView)this.mainView.findViewById(R.id.pinCode_Title), this.mainActivity.futuraLTMediumTypeFace);
        this.pinCodePinTextView = Utilities.SetFont(this.mainActivity, (TextView)this.mainView.findViewById(R.id.pinCode_Pin), this.mainActivity.futuraLTMediumTypeFace);

		this.pinCodeOKButton = (LinearLayout)this.mainView.findViewById(R.id.pinCode_OKButton);
        this.pinCodeOKButtonText = Utilities.SetFont(this.mainActivity, (TextView)this.mainView.findViewById(R.id.pinCode_OKButtonText), this.mainActivity.futuraLTMediumTypeFace);
        this.pinCodeOKButton.setOnClickListener(this.onClickListener);

        this.pinCodeDialog = new Dialog(this.mainActivity);

        this.pinCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An outside touch closes the dialog without calling the listener, so the caller gets no
        // notice of it.
        this.pinCodeDialog.setCanceledOnTouchOutside(true);

        this.mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);

        this.pinCodeDialog.setContentView(this.mainView);

        this.UpdateLayout();
        this.pinCodeDialog.hide();
	}	
	
	//----------------------------------------------------------------------------------------------
	public void UpdateLayout(){
		// One third of the screen width and half its height, e.g. 1200x800 gives a 400x400 window.
		this.pinCodeDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 3, Utilities.SCREENHEIGHT / 2);
	}

    public void SetTitle(String title){
        this.pinCodeTitleTextView.setText(title);
    }

	//----------------------------------------------------------------------------------------------
	public String GetPin(){
		// Returns the text as entered; no format or length is checked here.
		return this.pinCodePinTextView.getText().toString();
	}

	//----------------------------------------------------------------------------------------------
	public void Show(boolean show){
		if(show)
			this.pinCodeDialog.show();	
		else
			this.pinCodeDialog.hide();
	}
	
	//----------------------------------------------------------------------------------------------
	public boolean isShow(){

		// True from Show(true) until the dialog is hidden by Show(false), the OK button or an
		// outside touch.
		return this.pinCodeDialog.isShowing();
	}

	//----------------------------------------------------------------------------------------------
	public void SetClickListener(View.OnClickListener listener){
		this.listener = listener;
	}


	//----------------------------------------------------------------------------------------------
	public void Clear(){
		this.pinCodePinTextView.setText("");
	}
	
	//==============================================================================================
	protected View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(listener != null)
				listener.onClick(v);

			Show(false);
		}
	};
}
