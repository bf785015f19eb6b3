/*
 * One selectable row holding an item id, its name and a checkbox. The owner supplies the checkbox
 * listener, so checking rules live with the owner. SetData stores the id and text and shows the
 * name. Destroy drops the view references, so the view and checkbox methods must not be called
 * after it.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class ReceiptItem 
{
	private MainActivity mainActivity;
	
	private View mainView;
	
	private int id;
	private String text;
	
	private TextView receiptItemNameTextView;
	private CheckBox receiptItemCheckBox;

	public ReceiptItem(MainActivity activity, CompoundButton.OnCheckedChangeListener listener) 
	{
		mainActivity = activity;
		
		// Inflated without a parent, so the view gets layout parameters only from the list that
		// later displays it.
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.receiptitem, null);
		
		receiptItemNameTextView = (TextView)mainView.findViewById(R.id.receiptItem_Name);
		receiptItemNameTextView = Utilities.SetFont(mainActivity, receiptItemNameTextView, mainActivity.futuraLTMediumTypeFace);
		
		receiptItemCheckBox = (CheckBox)mainView.findViewById(R.id.receiptItem_CheckButton);
		receiptItemCheckBox.setOnCheckedChangeListener(listener);
	}
	
	/**
	 * The id is kept only for GetId, and the name is also kept for GetText because the view shows
	 * the same text.
	 */
	public void SetData(int item_id, String name)
	{
		id = item_id;
		text = name;
		
		receiptItemNameTextView.setText(name);
	}
	
	public void SetCheck(boolean checked)
	{
		receiptItemCheckBox.setChecked(checked);
	}
	
	/**
	 * Toggles the box. Because setChecked fires the listener, this and SetCheck(boolean) both
	 * notify the owner.
	 */
	public void SetCheck()
	{
		receiptItemCheckBox.setChecked(!receiptItemCheckBox.isChecked());
	}
	
	public boolean IsChecked()
	{
		return receiptItemCheckBox.isChecked();
	}
	
	public CheckBox GetCheckBox()
	{
		return receiptItemCheckBox;
	}
	
	public int GetId()
	{
		return id;
	}
	
	public String GetText()
	{
		return text;
	}
	
	/**
	 * After this, GetView returns null, and SetCheck, IsChecked and GetCheckBox would dereference
	 * or return null.
	 */
	public void Destroy()
	{
		receiptItemNameTextView = null;
		receiptItemCheckBox = null;
		
		mainView = null;
	}
	
	public View GetView()
	{
		return mainView;
	}
}
