package com.talsara.mitopubdemo;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

/**
 * A ListView of SubCategory rows ordered by name.
 */
public class SubCategoryList {

	// Intialized in constructor.
	// UI
	// Main Activity that this item on.
	private MainActivity mainActivity;
	// Main View of this item.
	private View mainView;
	// Main List View (for display item).
	private ListView subCategoryListView;

	private Map<String, SubCategory> subCategoryList;
	private Map<String, String> subCategoryListMap;
	private SubCategoryCustomList subCategoryCustomList;

	/*
	 * Initialize the MainActivity for this item and ItemList to keep track the
	 * display.
	 */
	public SubCategoryList(MainActivity mainActivity) {
		// Intialize fields and object.
		this.mainActivity = mainActivity;

		// UI
		// Main View of this item.
		mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.subcategorylist, null);
		// Main List View (for display item).
		subCategoryListView = (ListView) mainView.findViewById(R.id.subCategoryList_ItemList);

		subCategoryList = new HashMap<String, SubCategory>();
		subCategoryListMap = new HashMap<String, String>();

		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);

		ViewTreeObserver vto = subCategoryListView.getViewTreeObserver();
		// GetItemHeight needs the measured ListView height, which is 0 before the first layout.
		// The list is rebuilt once after layout, and then the listener removes itself.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (subCategoryListView != null) {
					subCategoryListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					UpdateListView();
				}
			}
		});
	}

	public int GetItemHeight() {
		// Each row is an eighth of the list height; for example, 800 pixels give 100 per row.
		return (subCategoryListView.getHeight() / 8);
	}

	/*
	 * Clear existing sub category list and add new subcategory list.
	 */
	public void SetData(Map<String, SubCategory> subCategoryList) {
		// The caller's map is kept by reference, so Clear also empties the caller's map.
		this.subCategoryList = subCategoryList;
		subCategoryListMap.clear();
		for (Map.Entry<String, SubCategory> entry : subCategoryList.entrySet()) {
			SubCategory sc = entry.getValue();
			// The sort key is the name followed by the view's hashCode, so equal names do not
			// collide. For example, "Tea" plus 12345 gives "Tea12345". The value is the original
			// key.
			subCategoryListMap.put(sc.GetName() + sc.GetView().hashCode(), entry.getKey());
		}
	}

	/*
	 * Update item list view.
	 */
	public void UpdateListView() {
		if (subCategoryList.size() > 0) {
			int count = 0;
			subCategoryListMap = Utilities.SortByKeys(subCategoryListMap);
			// The arrays are sized from subCategoryList, so SetData must be called whenever that
			// map changes. That keeps subCategoryListMap the same size.
			String[] subCategoryListKey = new String[subCategoryList.size()];
			SubCategory[] subCategoryListItem = new SubCategory[subCategoryList.size()];

			for (String key : subCategoryListMap.values()) {
				subCategoryListItem[count] = subCategoryList.get(key);
				subCategoryListKey[count] = key;
				count++;
			}
			// Saving and restoring the state keeps the scroll position when the adapter is
			// replaced.
			Parcelable state = subCategoryListView.onSaveInstanceState();

			subCategoryCustomList = new SubCategoryCustomList(mainActivity, subCategoryListItem, subCategoryListKey,
					GetItemHeight());
			subCategoryListView.setAdapter(subCategoryCustomList);
			subCategoryCustomList.notifyDataSetChanged();

			subCategoryListView.onRestoreInstanceState(state);
		} else {
			subCategoryListView.setAdapter(null);
		}
	}

	public void Clear() {
		subCategoryList.clear();
		subCategoryListView.setAdapter(null);
	}

	public View GetView() {
		return mainView;
	}

}
