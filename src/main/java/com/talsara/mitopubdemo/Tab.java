package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Category tab: an inflated label plus the sub category names it answers to in Contains.
 */
public class Tab 
{
	private MainActivity mainActivity;
	private View mainView;

	private TextView tabTextView;
	
	private String name;
	private int id;
	private ArrayList<String> subCategoryList;

	//----------------------- Default methods -----------------------
	// Constructor with default parameter
	public Tab(MainActivity tempMainActivity, int tempId, String tempName)
	{
		// Initialize data
		Init(tempMainActivity, tempId, tempName, "");
	}
	
	// Constructor
	public Tab(MainActivity tempMainActivity, int tempId, String tempName, String tempSubCategory)
	{
		// Initialize data
		Init(tempMainActivity, tempId, tempName, tempSubCategory);
	}
	
	// Initialize all data
	public void Init(MainActivity tempMainActivity, int tempId, String tempName, String tempSubCategory)
	{
		mainActivity = tempMainActivity;
		id = tempId;
		name = tempName;
		
		// An empty string gives an empty list, and a null one throws. Empty pieces are skipped,
		// e.g. "a,,b," gives [a, b]; pieces are not trimmed, so "a, b" stores " b".
		subCategoryList = new ArrayList<String>();

		// Seperate the string to string array
		if(!tempSubCategory.equals(""))
		{
			String[] tempSubCategoryArray = tempSubCategory.split(",");
			
			// Add all of the sub category to the array list
			for(int i = 0; i < tempSubCategoryArray.length; i++)
				if(!tempSubCategoryArray[i].equals(""))
					subCategoryList.add(tempSubCategoryArray[i]);
		}

		// Creat the view for display
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.tab, null);

		// Find the id reference
		tabTextView = (TextView) mainView.findViewById(R.id.tab_Name);

		// Set the font type and its size
		tabTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		// Passes the layout's own text size through UpdateFontSize.
		Utilities.UpdateFontSize(tabTextView, tabTextView.getTextSize());

		// Display string
		tabTextView.setText(tempName);
	}

	// Set touch listener
	public void SetTouchListener(View.OnTouchListener tempOnTouchListener)
	{
		mainView.setOnTouchListener(tempOnTouchListener);
	}
	
	// Check is the tab contains the sub category
	public boolean Contains(String tempSubString)
	{
		// Exact, case-sensitive match against the stored pieces.
		return subCategoryList.contains(tempSubString);
	}
	
	public void AlignDisplayText(int availableWidth)
	{
	}
	
	// Set the text color
	public void SetTextColor(int textColor)
	{
		tabTextView.setTextColor(textColor);
	}
	
	//----------------------- Getters -----------------------
	public int GetId()
	{
		return id;
	}
	
	public String GetName()
	{
		return name;
	}
	
	public ArrayList<String> GetSubCategoryList()
	{
		// Returns the live list, so changes made by the caller also change what Contains matches.
		return subCategoryList;
	}
	
	//--------------------------------- Destroy ---------------------------------
	public void Destroy()
	{	
		// After Destroy, GetView returns null and the methods that use the views throw.
		tabTextView = null;
		mainView = null;
	}
	
	//--------------------------------- Others ---------------------------------
	public View GetView()
	{
		return mainView;
	}
}
