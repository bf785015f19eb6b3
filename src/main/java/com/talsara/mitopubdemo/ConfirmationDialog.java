/*
 * Wraps an Android Dialog holding a title, a message and OK, Cancel and close buttons, built once
 * from the confirmationdialog layout and kept hidden until asked for. Callers fill in the texts
 * and per-button listeners through the setters, then call Show(true). One shared click listener
 * gets every button press. It compares the pressed view by identity to find the button, runs that
 * button's stored listener if one was set, and hides the dialog. Because the same Dialog is
 * reused, texts and listeners set earlier stay until replaced.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmationDialog {

	private MainActivity mainActivity;
	
	/**
	 * Caller-supplied listeners. Any of them may be null, and a press then only hides the dialog.
	 */
	private View.OnClickListener okButtonListener, cancelButtonListener, closeButtonListener;
	
	
	private View mainView;
	
	private LinearLayout confirmationDialogCloseButton;
	private TextView confirmationDialogTitleTextView, confirmationDialogMessageTextView, confirmationDialogOKButtonTextView, confirmationDialogCancelButtonTextView;
	private Dialog confirmationDialog;
	private LinearLayout confirmationDialogOKLayout, confirmationDialogCancelLayout, confirmationDialogOKButton, confirmationDialogCancelButton;
	
	
	
	public ConfirmationDialog(MainActivity mainActivity){
		this.mainActivity = mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.confirmationdialog, null);
		
		confirmationDialogCloseButton = (LinearLayout) mainView.findViewById(R.id.confirmationDialog_CloseButton);
		
		confirmationDialogTitleTextView = (TextView) Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.confirmationDialog_Title), mainActivity.futuraLTMediumTypeFace);
		confirmationDialogMessageTextView = (TextView) Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.confirmationDialog_Message), mainActivity.futuraLTMediumTypeFace);
		
		// OK Button Layout
		confirmationDialogOKLayout = (LinearLayout) mainView.findViewById(R.id.confirmationDialog_OKLayout);
		confirmationDialogCancelLayout = (LinearLayout) mainView.findViewById(R.id.confirmationDialog_CancelLayout);
		confirmationDialogOKButton = (LinearLayout) mainView.findViewById(R.id.confirmationDialog_OKButton);
		confirmationDialogCancelButton = (LinearLayout) mainView.findViewById(R.id.confirmationDialog_CancelButton);
		confirmationDialogOKButtonTextView = (TextView) Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.confirmationDialog_OKButtonText), mainActivity.futuraLTMediumTypeFace);
		confirmationDialogCancelButtonTextView = (TextView) Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.confirmationDialog_CancelButtonText), mainActivity.futuraLTMediumTypeFace);		
		
		// onClickListener is declared further down, but as a field initializer it is assigned
		// before this constructor body runs, so the buttons get a non-null listener.
		confirmationDialogCloseButton.setOnClickListener(onClickListener);
		confirmationDialogOKButton.setOnClickListener(onClickListener);
		confirmationDialogCancelButton.setOnClickListener(onClickListener);
	
		confirmationDialog = new Dialog(mainActivity);
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		confirmationDialog.setContentView(mainView);
		
		// Update the layout to ensure that the dialog will be properly drawn.
		UpdateLayout();
		// Close the dialog since we're not gonna use it yet.
		confirmationDialog.hide();
	}
	
	public void UpdateLayout(){
		// Sizes the window to a third of the screen width and half its height. For example, 1920 x
		// 1080 gives 640 x 540, and integer division drops any remainder.
		confirmationDialog.getWindow().setLayout(Utilities.SCREENWIDTH/3, Utilities.SCREENHEIGHT/2);
	}
	
	
	public void SetTitle(String title){
		confirmationDialogTitleTextView.setText(title);
	}
	
	public void SetMessage(String message){
		confirmationDialogMessageTextView.setText(message);
	}
	
	public void SetOkButton(String text, OnClickListener listener, boolean multilineText){
		// A weight of 0.15 instead of 0.1 gives the OK row a larger share of its LinearLayout
		// parent when the label spans more lines. The listener replaces any earlier one.
		confirmationDialogOKLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, multilineText ? 0.15f : 0.1f));
		confirmationDialogOKButtonTextView.setText(text);
		okButtonListener = listener;
	}
	
	public void SetCancelButton(String text, OnClickListener listener, boolean multilineText){
		// Same weighting as the OK row, so a multi-line Cancel label gets the larger share.
		confirmationDialogCancelLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, multilineText ? 0.15f : 0.1f));
		confirmationDialogCancelButtonTextView.setText(text);
		cancelButtonListener = listener;
	}
	
	public void SetCloseButton(OnClickListener listener){
		closeButtonListener = listener;
	}
	
	public void Show(boolean show){
		if (show)
			confirmationDialog.show();
		else
			confirmationDialog.hide();
	}
	
	
	public void Clear(){
		// Only the message is reset. The title, button texts and listeners stay as last set.
		confirmationDialogMessageTextView.setText("");
	}
	
	
	protected OnClickListener onClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The caller's listener runs before the hide, so if it calls Show(true) the hide that
			// follows still closes the dialog.
			if (v == confirmationDialogOKButton){
				if (okButtonListener != null)
					okButtonListener.onClick(v);
				confirmationDialog.hide();
			}
			else if (v == confirmationDialogCancelButton){
				if (cancelButtonListener != null)
					cancelButtonListener.onClick(v);
				confirmationDialog.hide();
			}
			else if (v == confirmationDialogCloseButton){
				if (closeButtonListener != null)
					closeButtonListener.onClick(v);
				// Show(false) has the same effect as the hide() calls in the other two branches.
				Show(false);
			}
		}
		
	};
}
