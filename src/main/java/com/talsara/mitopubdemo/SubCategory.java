package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

/**
 * One row of the sub category list: a name and its view.
 */
public class SubCategory {

	// Intialized in constructor.
	// UI
	// Main Activity that this item on.
	private MainActivity mainActivity;
	// Main View of this item.
	private View mainView;

	// Name of the category.
	private TextView subCategoryNameTextView;
	private String name;

	/*
	 * Initialize the MainActivity for this item and ItemList to keep track the
	 * display.
	 */
	public SubCategory(MainActivity mainActivity, View.OnClickListener onClickListener) {
		// Intialize fields and object.
		this.mainActivity = mainActivity;

		// UI
		// Main View initialized
		mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.subcategory, null);
		subCategoryNameTextView = Utilities.SetFont(this.mainActivity,
				(TextView) mainView.findViewById(R.id.subCategory_Name), this.mainActivity.futuraLTMediumTypeFace);

		// The listener may be shared by all rows, so the handler identifies a row by its view.
		mainView.setOnClickListener(onClickListener);
	}

	/*
	 * Update the data in each of the member text view.
	 */
	public void SetData(String name) {
		this.name = name;
		subCategoryNameTextView.setText(name);
	}

	public String GetName() {
		return name;
	}

	/*
	 * Destroy the object.
	 */
	public void Destory() {
		// After Destory, GetView returns null and SetData throws.
		subCategoryNameTextView = null;
		mainView = null;
	}

	/*
	 * Get main view of this item.
	 */
	public View GetView() {
		return mainView;
	}

}
