/*
 * Builds one editable remark row from a layout: a text field, a charge field, a select checkbox
 * and a force checkbox. The row's view reaches the list adapter through GetView. SetData fills the
 * fields, and GetText and GetExtraCharge read back what the user has since edited rather than the
 * stored values. One shared check listener ties the two boxes: turning force on selects the row,
 * and while force is on, unselecting is reverted. Destroy nulls the views, so after it only GetId
 * and GetView, which then returns null, stay usable.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

public class RemarkItem
{
	private MainActivity mainActivity;
	
	//Define View
	private View mainView;
	private EditText remarkItemTextEditText;
	private TextView remarkItemDollarSign;
	private EditText remarkItemChargeEditText;
	private CheckBox remarkItemCheckBox;
	private TextView remarkItemForceTextView;
	private CheckBox remarkItemForceCheckBox;
	
	//Define variables
	private int id;
	private String text;
	private double charge;
	
	public RemarkItem(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
		
		//Inflate View
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.remark_item, null);
		
		//Initialize View
		remarkItemTextEditText = Utilities.SetFont(mainActivity, (EditText) mainView.findViewById(R.id.remarkItem_Text), mainActivity.futuraLTMediumTypeFace);
		remarkItemDollarSign = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.remarkItem_DollarSign), mainActivity.futuraLTMediumTypeFace);
		remarkItemChargeEditText = Utilities.SetFont(mainActivity, (EditText) mainView.findViewById(R.id.remarkItem_Charge), mainActivity.futuraLTMediumTypeFace);
		remarkItemCheckBox = (CheckBox) mainView.findViewById(R.id.remarkItem_CheckButton);
		remarkItemForceTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.remarkItem_Force), mainActivity.futuraLTMediumTypeFace);
		remarkItemForceCheckBox = (CheckBox) mainView.findViewById(R.id.remarkItem_ForceCheckButton);
		
		//Set Listener
		remarkItemCheckBox.setOnCheckedChangeListener(onCheckedChangedListener);
		remarkItemForceCheckBox.setOnCheckedChangeListener(onCheckedChangedListener);
	}
	
	//CallBack Listener
	protected CompoundButton.OnCheckedChangeListener onCheckedChangedListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Force turning on selects the row; force turning off leaves the selection as it is.
			if (buttonView == remarkItemForceCheckBox)
			{
				if (isChecked)
					SetCheck(isChecked);
			}
			else if (buttonView == remarkItemCheckBox)
			{
				// Unchecking while force is on re-checks at once, so a forced remark cannot be
				// deselected; the re-check re-enters this listener with isChecked true, which does
				// nothing.
				if (!isChecked)
				{
					if (remarkItemForceCheckBox.isChecked())
						SetCheck(true);
				}
			}
		}
	};
	
	public void SetData(int id, String text, double charge)
	{
		this.id = id;
		this.text = text;
		this.charge = charge;
		
		remarkItemTextEditText.setText(text);
		// The field shows the charge rounded to two decimals as text, while the field keeps the
		// raw value.
		remarkItemChargeEditText.setText(Utilities.RoundTwoDecimalsInText(charge));
	}
	
	public void SetCheck(boolean isCheck)
	{
		remarkItemCheckBox.setChecked(isCheck);
	}
	
	public void SetCheck()
	{
		remarkItemCheckBox.setChecked(!remarkItemCheckBox.isChecked());
	}
	
	public void SetForceCheck(boolean isForceCheck)
	{
		// setChecked only notifies the listener when the state changes, so the explicit SetCheck
		// below still selects the row when force was already on.
		remarkItemForceCheckBox.setChecked(isForceCheck);
		if (isForceCheck)
			SetCheck(isForceCheck);
	}
	
	public void SetForceCheck()
	{
		// Toggling goes through setChecked, so switching force on selects the row by way of the
		// listener.
		remarkItemForceCheckBox.setChecked(!remarkItemForceCheckBox.isChecked());
	}
	
	public void SetFocus()
	{
		remarkItemTextEditText.requestFocus();
	}
	
	public boolean IsChecked()
	{
		return remarkItemCheckBox.isChecked();
	}
	
	public boolean IsForceChecked()
	{
		return remarkItemForceCheckBox.isChecked();
	}
	
	public int GetId()
	{
		return id;
	}
	
	public String GetText()
	{
		// Returns the text as currently edited, not the text given to SetData.
		return remarkItemTextEditText.getText().toString();
	}
	
	public double GetExtraCharge()
	{
		// Falls back to 0.0 when the field is empty or not a number, e.g. "abc" yields 0.0; valid
		// input passes through RoundTwoDecimals.
		double extraCharge = 0.0;
		
		try
		{
			extraCharge= Utilities.RoundTwoDecimals(Double.parseDouble(remarkItemChargeEditText.getText().toString()));
		}
		catch(Exception exception)
		{
			
		}
		
		return extraCharge;
	}
	
	public void Destroy()
	{
		// Focus is cleared while the field is still attached, before its reference is dropped.
		remarkItemTextEditText.clearFocus();
		remarkItemTextEditText = null;
		remarkItemCheckBox = null;
		remarkItemForceCheckBox = null;
		remarkItemForceTextView = null;
		remarkItemChargeEditText = null;
		mainView = null;
	}
	
	public View GetView()
	{
		return mainView;
	}
}
