/*
 * Shows a title-less popup with a title and a bonus amount. SetData writes the amount, and
 * GetAmount reads it back by parsing the displayed text. The OK button runs the caller's listener
 * first and then hides the dialog.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Bonus 
{
	private MainActivity mainActivity;
	private View mainView;
	
	private TextView bonusTitleTextView;
	private TextView bonusAmountTextView;
	private LinearLayout bonusOKButton;
	private TextView bonusOKButtonText;
	
	private Dialog bonusDialog;
	
	private View.OnClickListener listener;
	
	public Bonus(final MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.bonus, null);
		
		bonusTitleTextView = (TextView) mainView.findViewById(R.id.bonus_Title);
		bonusTitleTextView = Utilities.SetFont(mainActivity, bonusTitleTextView, mainActivity.futuraLTMediumTypeFace);
		
		bonusAmountTextView = (TextView) mainView.findViewById(R.id.bonus_Amount);
		bonusAmountTextView = Utilities.SetFont(mainActivity, bonusAmountTextView, mainActivity.futuraLTMediumTypeFace);

		bonusOKButton = (LinearLayout)mainView.findViewById(R.id.bonus_OKButton);
		
		bonusOKButtonText = (TextView) mainView.findViewById(R.id.bonus_OKButtonText);
		bonusOKButtonText = Utilities.SetFont(mainActivity, bonusOKButtonText, mainActivity.futuraLTMediumTypeFace);
		
		// onClickListener is a field initializer, so it is already set when this constructor body
		// runs.
		bonusOKButton.setOnClickListener(onClickListener);
		
		bonusDialog = new Dialog(mainActivity);
		bonusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bonusDialog.setCanceledOnTouchOutside(true);
		
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		bonusDialog.setContentView(mainView);
		
		// Sizes the window before hiding it, so the dialog exists but stays invisible until
		// Show(true).
		UpdateLayout();
		
		bonusDialog.hide();
	}
	
	public void UpdateLayout()
	{
		// Sets the window to a third of the screen width and half of the screen height; call this
		// again if those Utilities values change.
		bonusDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 3, Utilities.SCREENHEIGHT / 2);
	}
	
	public void SetTitle(String title)
	{
		bonusTitleTextView.setText(title);
	}
	
	public void SetData(double bonusAmount)
	{
		bonusAmountTextView.setText(Utilities.RoundTwoDecimalsInText(bonusAmount));
	}
	
	public double GetAmount()
	{
		double amount = 0;
		
		try
		{
			// Reads the value back from the view, so after Clear, or with any text that won't
			// parse, the exception is swallowed and 0 is returned.
			amount = Double.parseDouble(bonusAmountTextView.getText().toString());
		}
		catch(Exception e){}
		
		return amount;
	}
	
	public void Show(boolean show)
	{
		if(show)
			bonusDialog.show();
		else
			bonusDialog.hide();
	}
	
	public boolean isShow()
	{
		return bonusDialog.isShowing();
	}
	
	public void SetClickListener(View.OnClickListener listener)
	{
		this.listener = listener;
	}
	
	public void Clear()
	{
		bonusAmountTextView.setText("");
	}

	protected View.OnClickListener onClickListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			if(listener != null)
				listener.onClick(v);
			
			// The external listener runs first, and the dialog then hides in every case, even when
			// no listener is set.
			Show(false);
		}
	};
}
