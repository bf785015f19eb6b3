/*
 * Builds and holds one user-account row: the constructor inflates the row layout, finds its five
 * text views, gives each the shared typeface through Utilities.SetFont and sends taps on the whole
 * row to the given listener. SetData keeps eight values but shows five; name, id and account type
 * are kept only for the getters. UserAccountItemCustomList hands out the view from GetView as a
 * list row, so Destroy should come only once the row is no longer shown.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

public class UserAccountItem
{
	
	private MainActivity mainActivity;
	private View mainView = null;
	
	private TextView userAccountDisplayNameTextView;
	private TextView userAccountPositionTextView;
	private TextView userAccountTypeTextView;
	private TextView userAccountPinTextView;
	private TextView userAccountTierTextView;
	
	private String name;
	private int id;
	private String displayName;
	private String position;
	private int accountType;
	private String accountTypeText;
	private String pin;
	private String tier;

	public UserAccountItem(MainActivity mainActivity, View.OnClickListener viewClickListener)
	{
		this.mainActivity  = mainActivity;
		// Inflated with no parent, so layout_ attributes on the layout's root are not applied
		// until a parent lays the view out.
		this.mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.useraccountitem, null);
		
		// SetFont also rescales the size read from the layout by fontRatio and fontDensity, so it
		// must run once per field; a second call would scale the size again.
		userAccountDisplayNameTextView = Utilities.SetFont(this.mainActivity, (TextView) this.mainView.findViewById(R.id.userAccount_DisplayName), this.mainActivity.futuraLTMediumTypeFace);
		userAccountPositionTextView = Utilities.SetFont(this.mainActivity, (TextView) this.mainView.findViewById(R.id.userAccount_Position), this.mainActivity.futuraLTMediumTypeFace);
		userAccountTypeTextView = Utilities.SetFont(this.mainActivity, (TextView) this.mainView.findViewById(R.id.userAccount_AccountType), this.mainActivity.futuraLTMediumTypeFace);
		userAccountPinTextView = Utilities.SetFont(this.mainActivity, (TextView) this.mainView.findViewById(R.id.userAccount_Pin), this.mainActivity.futuraLTMediumTypeFace);
		userAccountTierTextView = Utilities.SetFont(this.mainActivity, (TextView) this.mainView.findViewById(R.id.userAccount_Tier), this.mainActivity.futuraLTMediumTypeFace);
		
		this.mainView.setOnClickListener(viewClickListener);
	}
	
	/**
	 * Replaces every value at once and refreshes the five visible fields; after Destroy the text
	 * views are null and this throws NullPointerException.
	 */
	public void SetData
	(
			String name,
			int id, 
			String displayName, 
			String position, 
			int accountType, 
			String accountTypeText, 
			String pin,
			String tier
	)
	{
		this.name = name;
		this.id = id;
		this.displayName = displayName;
		this.position = position;
		this.accountType = accountType;
		this.accountTypeText = accountTypeText;
		this.pin = pin;
		this.tier = tier;
		
		userAccountDisplayNameTextView.setText(this.displayName);
		userAccountPositionTextView.setText(this.position);
		userAccountTypeTextView.setText(this.accountTypeText);
		userAccountPinTextView.setText(this.pin);
		userAccountTierTextView.setText(this.tier);
	}
	
	/**
	 * Takes an ARGB colour int as TextView.setTextColor expects, e.g. 0xFFFFFFFF turns all five
	 * fields white.
	 */
	public void SetFontColor(int fontColor)
	{
		userAccountDisplayNameTextView.setTextColor(fontColor);
		userAccountPositionTextView.setTextColor(fontColor);
		userAccountTypeTextView.setTextColor(fontColor);
		userAccountPinTextView.setTextColor(fontColor);
		userAccountTierTextView.setTextColor(fontColor);
	}
	
	public String GetName()
	{
		return this.name;
	}
	
	public int GetID()
	{
		return this.id;
	}
	
	public String GetDisplayName()
	{
		return this.displayName;
	}
	
	public String GetPosition()
	{
		return this.position;
	}
	
	public int GetAccountType()
	{
		return this.accountType;
	}
	public String GetAccountTypeText()
	{
		return this.accountTypeText;
	}

	public String GetPin()
	{
		return this.pin;
	}
	
	public String GetTier()
	{
		return this.tier;
	}
	
	/**
	 * Clears only the view references: the getters still return the data, but GetView then returns
	 * null and SetData or SetFontColor throw NullPointerException.
	 */
	public void Destroy()
	{
		userAccountDisplayNameTextView = null;
		userAccountPositionTextView = null;
		userAccountTypeTextView = null;
		userAccountPinTextView = null;
		userAccountTierTextView = null;
		mainView = null;
	}
	
	public View GetView()
	{
		return this.mainView;
	}
	
}
