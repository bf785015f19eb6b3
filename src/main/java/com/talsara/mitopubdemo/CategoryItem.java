/*
 * Wraps one inflated category row that shows a name and has edit and remove buttons. SetData
 * stores the category's id and name and displays the name. Clicks on the two buttons are passed to
 * the CategoryItemCallBack together with the whole row view. Clicks anywhere else on the row go to
 * the listener given to the constructor.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CategoryItem {
	private int categoryId;
	private String categoryName;
	
	private MainActivity mainActivity;
	private TextView categoryItemName;
	private LinearLayout categoryItemEditButton;
	private LinearLayout categoryItemRemoveButton;
	private CategoryItemCallBack categoryItemCallBack;
	private View mainView;
	
	protected OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == categoryItemEditButton)
			{
				// With no callback, button clicks are ignored.
				if(categoryItemCallBack != null)
				{
					categoryItemCallBack.OnEditButtonClicked(mainView);
				}
			}
			else if(v == categoryItemRemoveButton)
			{
				if(categoryItemCallBack != null)
				{
					categoryItemCallBack.OnRemoveButtonClicked(mainView);
				}
			}
			
		}
	};
	
	public CategoryItem(MainActivity parent, OnClickListener onItemClickListener, CategoryItemCallBack callback)
	{
		categoryId = 0;
		categoryName = "";
		mainActivity = parent;
		// The listeners are attached here, after inflation, because the click handler compares the
		// clicked view with these fields.
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.categoryitem, null);
		categoryItemName = Utilities.SetFont(parent, (TextView)mainView.findViewById(R.id.categoryItem_Name), mainActivity.futuraLTMediumTypeFace);
		categoryItemEditButton = (LinearLayout)mainView.findViewById(R.id.categoryItem_EditButton);
		categoryItemRemoveButton = (LinearLayout)mainView.findViewById(R.id.categoryItem_RemoveButton);
		categoryItemEditButton.setOnClickListener(onClickListener);
		categoryItemRemoveButton.setOnClickListener(onClickListener);
		mainView.setOnClickListener(onItemClickListener);
		categoryItemCallBack = callback;
	}
	
	public void SetData(int id, String name)
	{
		categoryId = id;
		categoryName = name;
		categoryItemName.setText(categoryName);
	}
	
	public String GetRemoveButtonId()
	{
		// Identity string of the remove button; equal only for this row's button instance.
		return categoryItemRemoveButton.hashCode() + "";
	}
	
	public int GetCategoryId()
	{
		return categoryId;
	}
	
	public String GetCategoryName()
	{
		return categoryName;
	}
	
	public void Destroy()
	{
		// After this call GetView returns null and button clicks no longer match either field, so
		// the row should not be shown again.
		categoryItemName = null;
		categoryItemEditButton = null;
		categoryItemRemoveButton = null;
		mainView = null;
	}
	
	public View GetView()
	{
		return mainView;
	}
}
