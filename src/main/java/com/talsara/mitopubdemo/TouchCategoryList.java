/*
 * Shows category items in a grid and reports taps to a MenuListCallBack. InsertCategoryItem
 * creates or renames items by list order; UpdateViewList walks that order, sizes each cell from
 * the measured width, colours it from the activity's itemColors and sets a new adapter. A tap is
 * matched back to its item through the view's hashCode key. Sorting, filter text and the sorting
 * icon are kept here, and Clear or Destroy reset the state.
 */
package com.talsara.mitopubdemo;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class TouchCategoryList {
	public static enum SORTING {
		BY_NAME, BY_NAME_DISORDER, BY_ITEM_CODE, BY_ITEM_CODE_DISORDER, BY_PRICE, BY_PRICE_DISORDER, BY_STATUS, BY_STATUS_DISORDER
	}

	private MainActivity mainActivity;
	private View mainView;
	/**
	 * Keyed by the string form of each view's hashCode, the same key the click listener looks up;
	 * categoryItemListMap maps list order to that key.
	 */
	private Map<String, TouchCategoryItem> categoryItemList;
	private Map<Integer, String> categoryItemListMap;
	private GridView categoryListItemListView;
	private MenuListCallBack categoryListCallBack;
	private TouchCategoryCustomList categoryCustomList;
	private TouchCategoryList.SORTING sorting = TouchCategoryList.SORTING.BY_NAME;
	private SortingIcon sortingIcon;
	private Map<Integer, String> statusList;
	private String filterText = "";
	private int searchCount = 0;
	private boolean hasFullMatched = false;
	private int touchItemListWidth = 0;
	private int touchItemListHeight = 0;
	private int colorCounter = 0;

	public TouchCategoryList(MainActivity activity) {
		mainActivity = activity;

		mainView = (View) mainActivity.getLayoutInflater().inflate(
				R.layout.touchcategorylist, null);

		categoryListItemListView = (GridView) mainView
				.findViewById(R.id.touchCategoryList_ItemList);

		categoryItemList = new HashMap<String, TouchCategoryItem>();
		categoryItemListMap = new HashMap<Integer, String>();
		statusList = new HashMap<Integer, String>();

		sortingIcon = new SortingIcon(mainActivity);

		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);

		sorting = TouchCategoryList.SORTING.BY_ITEM_CODE;

		// Measure the grid once it has been laid out, then build the list
		ViewTreeObserver viewTreeObserver = categoryListItemListView
				.getViewTreeObserver();

		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Runs once after the first layout, storing the grid size and building the
						// list.
						if (categoryListItemListView != null) {
							categoryListItemListView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);

							touchItemListWidth = categoryListItemListView
									.getMeasuredWidth();
							touchItemListHeight = categoryListItemListView
									.getMeasuredHeight();

							UpdateViewList();
						}
					}
				});
	}

	/**
	 * Keeps the caller's map itself, so a later Clear empties that same map.
	 */
	public void SetStatusList(Map<Integer, String> list) {
		statusList = list;
	}

	/**
	 * An unknown status code gives an empty string.
	 */
	public String GetStatus(int status) {
		String statusText = "";

		if (statusList.containsKey(status)) {
			statusText = statusList.get(status);
		}

		return statusText;
	}

	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Utilities.Debug("categoryItemList " + categoryItemList);

			if (categoryItemList != null) {
				// Items with status 4 ignore taps; others report their id with 0 as the second
				// argument, if a callback is set.
				if (categoryItemList.containsKey("" + v.hashCode())) {
					TouchCategoryItem item = categoryItemList.get("" + v.hashCode());

					Utilities.Debug("item.GetStatus() " + item.GetStatus());

					if (item.GetStatus() != 4) {
						Utilities.Debug("menuListCallBack " + categoryListCallBack);

						if (categoryListCallBack != null) {
							categoryListCallBack.SelectItem(item.GetId(), 0);
						}
					}
				}
			}
		}
	};

	public void SetCallBack(MenuListCallBack callBack) {
		categoryListCallBack = callBack;
	}

	/**
	 * A listOrder already present gets its item's id and name replaced; otherwise a new item is
	 * created with this list's click listener. Nothing appears until UpdateViewList runs.
	 */
	public void InsertCategoryItem(int listOrder, int id, String name) {
		if (categoryItemListMap.containsKey(listOrder)) {
			String viewId = categoryItemListMap.get(listOrder);
			TouchCategoryItem categoryItem = categoryItemList.get(viewId);

			categoryItem.SetId(id);
			categoryItem.SetName(name);

		} else {
			TouchCategoryItem categoryItem = new TouchCategoryItem(mainActivity,
					onClickListener);
			categoryItem.SetId(id);
			categoryItem.SetName(name);

			// Items are keyed by the hash code of their view
			categoryItemList.put("" + categoryItem.GetView().hashCode(),
					categoryItem);
			categoryItemListMap.put(listOrder, "" + categoryItem.GetView().hashCode());
		}
	}

	/**
	 * The argument is looked up as the list-order key used by InsertCategoryItem; the entry leaves
	 * both maps and the grid is rebuilt.
	 */
	public void RemoveItem(int id) {
		if (categoryItemListMap.containsKey(id)) {
			String viewId = categoryItemListMap.get(id);

			categoryItemList.remove(viewId);
			categoryItemListMap.remove(id);

			UpdateViewList();
		}
	}

	/**
	 * Case-insensitive substring match, e.g. ("Beer Tap", "beer") is true, and ("Beer", "BEER") is
	 * true and also sets hasFullMatched; an empty string on either side gives false. Nothing in
	 * this class sets hasFullMatched back to false.
	 */
	public boolean compareText(String value, String text) {
		boolean result = true;

		if (value.equals("") || text.equals("")) {
			result = false;
		} else if (value.toLowerCase().contains(text.toLowerCase())) {
			if (value.toLowerCase().equals(text.toLowerCase())) {
				hasFullMatched = true;
			}

			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public boolean HasFullMatched() {
		return hasFullMatched;
	}

	public int SearchCount() {
		return searchCount;
	}

	public void UpdateViewList() {
		if (categoryItemList.size() > 0) {
			categoryItemListMap = Utilities.SortByKeys(categoryItemListMap);

			if (categoryItemListMap.size() > 0) {
				int i = 0;
				// Restarting the counter on every rebuild gives the first cell colour key 1 each
				// time.
				colorCounter = 0;
				String[] name = new String[categoryItemListMap.size()];
				String viewId = null;
				TouchCategoryItem[] item = new TouchCategoryItem[categoryItemListMap.size()];

				for (Map.Entry<Integer, String> entry : categoryItemListMap.entrySet()) {
					viewId = entry.getValue();
					item[i] = categoryItemList.get(viewId);
					name[i] = item[i].GetName();

					item[i].UpdateView(touchItemListWidth / 5);

					// Cycle through the item colours, which are keyed from 1
					if (colorCounter >= mainActivity.itemColors.size()) {
						colorCounter = 0;
					}

					// With three colours, five cells get keys 1, 2, 3, 1, 2; a missing key leaves
					// that cell's colour unchanged.
					if (mainActivity.itemColors.containsKey(colorCounter + 1)) {
						item[i].SetBgColor(mainActivity.itemColors.get(
								colorCounter + 1).intValue());
					}

					colorCounter += 1;
					i += 1;
				}

				Parcelable state = categoryListItemListView.onSaveInstanceState();

				// Every cell view gets a minimum height of 2.
				categoryCustomList = new TouchCategoryCustomList(mainActivity,
						item, name, 2);

				categoryListItemListView.setAdapter(categoryCustomList);
				categoryCustomList.notifyDataSetChanged();

				categoryListItemListView.onRestoreInstanceState(state);
			} else {
				categoryListItemListView.setAdapter(null);
			}
		} else {
			categoryListItemListView.setAdapter(null);
		}
	}

	public void TextChanged(String text) {
		filterText = text;

		UpdateViewList();
	}

	public void SortingBy(LinearLayout button, TouchCategoryList.SORTING sortBy) {
		// Selecting the current sort again switches to its reversed variant
		if (sorting == sortBy) {
			// From BY_ITEM_CODE, choosing BY_ITEM_CODE moves to BY_ITEM_CODE_DISORDER with the
			// icon at 270 degrees; choosing it again no longer matches, so it returns to
			// BY_ITEM_CODE at 90 degrees.
			sorting = TouchCategoryList.SORTING.values()[sortBy.ordinal() + 1];
			sortingIcon.SetRotation(270f);
		} else {
			sorting = sortBy;
			sortingIcon.SetRotation(90f);
		}

		// The single icon view is placed in whichever button was pressed.
		button.addView(sortingIcon.GetView());

		UpdateViewList();
	}

	/**
	 * Resets the sort to BY_ITEM_CODE, destroys each item's views and empties all three maps and
	 * the grid.
	 */
	public void Clear() {
		sorting = TouchCategoryList.SORTING.BY_ITEM_CODE;

		for (TouchCategoryItem item : categoryItemList.values()) {
			item.Destroy();
		}

		sortingIcon.Remove();
		categoryItemList.clear();
		categoryItemListMap.clear();
		statusList.clear();
		categoryListItemListView.setAdapter(null);
	}

	/**
	 * Clears, then drops every reference; the object must not be used afterwards, as its maps and
	 * views are null.
	 */
	public void Destroy() {
		Clear();

		categoryListItemListView = null;
		sortingIcon = null;
		categoryItemList = null;
		categoryItemListMap = null;
		statusList = null;
		mainView = null;
	}

	public View GetView() {
		Utilities.Debug("categoryItemListMap ========= " + categoryItemListMap.size());

		return mainView;
	}
}
