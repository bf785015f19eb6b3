/*
 * Shows a one-button message dialog built once from the customalert layout and kept hidden until
 * Show(true). Callers set the title, the message and an optional click listener. Pressing OK runs
 * that listener and hides the dialog. When clickToQuit is set, it then ends the whole process with
 * System.exit(0).
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomAlert {
	
	private MainActivity mainActivity;
	/**
	 * When true, pressing OK terminates the process after the listener runs. It starts false and
	 * is reset by Clear.
	 */
	private boolean clickToQuit;
	
	private View mainView;
	private TextView customAlertTitleTextView;
	private TextView customAlertMessageTextView;
	
	private LinearLayout customAlertOKButton;
	private TextView customAlertOKButtonText;
	
	private Dialog customAlertDialog;
	private View.OnClickListener listener;
	
	public CustomAlert(MainActivity mainActivity){
		this.mainActivity = mainActivity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.customalert, null);
		
		customAlertTitleTextView = (TextView) Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.customAlert_Title), mainActivity.futuraLTMediumTypeFace);
		customAlertMessageTextView = (TextView) Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.customAlert_Message), mainActivity.futuraLTMediumTypeFace);
		customAlertOKButton = (LinearLayout) mainView.findViewById(R.id.customAlert_OKButton);
		customAlertOKButtonText = (TextView) Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.customAlert_OKButtonText), mainActivity.futuraLTMediumTypeFace);
		
		customAlertOKButton.setOnClickListener(onClickListener);
		
		customAlertDialog = new Dialog(mainActivity);
		// Requested before setContentView, since Android refuses window feature requests after
		// content has been added.
		customAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		customAlertDialog.setContentView(mainView);
		
		// Update the layout to ensure that the dialog will be properly drawn.
		UpdateLayout();
		// Close the dialog since we're not gonna use it yet.
		customAlertDialog.hide();
		
		clickToQuit = false;
	}
	
	public void UpdateLayout(){
		// A third of the screen width by half its height. For example, 1920 x 1080 gives 640 x
		// 540.
		customAlertDialog.getWindow().setLayout(Utilities.SCREENWIDTH/3, Utilities.SCREENHEIGHT/2);
	}
	
	public void SetTitle(String title){
		customAlertTitleTextView.setText(title);
	}
	
	public void SetMessage(String message){
		customAlertMessageTextView.setText(message);
	}
	
	public void SetClickToQuit(boolean clickToQuit){
		this.clickToQuit = clickToQuit;
	}
	
	public void Show(boolean show){
		if (show)
			customAlertDialog.show();
		else
			customAlertDialog.hide();
	}
	
	protected OnClickListener onClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			if (listener != null)
				listener.onClick(v);
			// The caller's listener has already run at this point, so it executes even when the
			// process is about to exit.
			Show(false);
			
			if (clickToQuit)
				System.exit(0);
				
		}
		
	};
	
	public void SetClickListener(View.OnClickListener listener){
		this.listener = listener;
	}
	
	public void Clear(){
		// Only the message and the quit flag are reset, and the title and listener are kept.
		// Quitting must therefore be requested again for each alert shown after Clear.
		customAlertMessageTextView.setText("");
		clickToQuit = false;
	}

}
