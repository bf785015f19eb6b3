/*
 * One branch row with a name label and a checkbox. SetData stores the id and text shown, and the
 * check state lives only in the checkbox.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class BranchItem 
{
	private MainActivity mainActivity;
	private View mainView;

	private TextView branchItemNameTextView;
	private CheckBox branchItemCheckBox;
	
	private int id;
	private String text;
	
	public BranchItem(final MainActivity mainActivity, CompoundButton.OnCheckedChangeListener listener)
	{
		this.mainActivity = mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.branchitem, null);
		
		branchItemNameTextView = (TextView) mainView.findViewById(R.id.branchItem_Name);
		branchItemNameTextView = Utilities.SetFont(mainActivity, branchItemNameTextView, mainActivity.futuraLTMediumTypeFace);
		
		branchItemCheckBox = (CheckBox)mainView.findViewById(R.id.branchItem_CheckButton);
		
		// With no listener the checkbox cannot be clicked, so the row is display-only and changes
		// only through SetCheck.
		if(listener != null)
			branchItemCheckBox.setOnCheckedChangeListener(listener);
		else
			branchItemCheckBox.setClickable(false);
		
		Utilities.Debug("listener:" + listener);
	}
	
	public void SetData(int iId, String iText)
	{
		id = iId;
		text = iText; 
		
		branchItemNameTextView.setText(text);
	}
	
	public void SetCheck(boolean check)
	{
		branchItemCheckBox.setChecked(check);
	}
	
	/**
	 * Toggles the state; setChecked also fires any listener passed to the constructor.
	 */
	public void SetCheck()
	{
		branchItemCheckBox.setChecked(!branchItemCheckBox.isChecked());
	}
	
	public boolean IsChecked()
	{
		return branchItemCheckBox.isChecked();
	}
	
	public int GetId()
	{
		return id;
	}
	
	public String GetText()
	{
		return text;
	}

	public void Destroy()
	{
		// After this, GetView returns null and the check or text setters throw, so call it only
		// once the row is discarded.
		branchItemNameTextView = null;
		branchItemCheckBox = null;
		mainView = null;
	}
	
	public View GetView()
	{
		return mainView;
	}
}
