/*
 * Builds and refreshes a grid of table cells. GetTableList posts a getTableList request with the
 * activity's user name and password. The reply is handled on the UI thread: everything is cleared,
 * the parallel JSON arrays become TableItems through InsertTable, UpdateViewList rebuilds the grid
 * adapter and the refresh time is stamped. Two maps are kept in step: items keyed by the hashCode
 * string of their view, and table ids pointing at those keys. The grid is first built once layout
 * has measured its width, which sets each cell's size, and SwapTable opens a dialog listing the
 * other tables.
 */
package com.talsara.mitopubdemo;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableList implements TableItemCallBack, UpdateThreadCallBack, SwapTableCallBack {
	private MainActivity mainActivity;
	private View mainView;
	private LinearLayout tableListTopView;
	private GridView tableListGridView;
	private TextView tableListRefreshTextView;
	private LinearLayout tableListRefreshButton;
	private TextView tableListRefreshButtonText;
	/**
	 * Owns every TableItem, keyed by the decimal string of its view's hashCode; tableListMap
	 * points from table id to that same key, so the two maps must always be changed together.
	 */
	private Map<String, TableItem> tableList;
	private Map<Integer, String> tableListMap;
	private SwapTable swapTable;
	/**
	 * Set once by the layout listener; before that it is 0, so an earlier UpdateViewList passes 0
	 * to each item's UpdateView.
	 */
	private int tableListWidth;
	private int tableListHeight;

	public TableList(MainActivity activity) {
		mainActivity = activity;

		mainView = (View) mainActivity.getLayoutInflater().inflate(
				R.layout.tablelist, null);

		tableListTopView = (LinearLayout) mainView
				.findViewById(R.id.tableList_TopView);

		tableListGridView = (GridView) mainView
				.findViewById(R.id.tableList_TableList);

		// Scales the layout padding by fontRatio, e.g. 10 px at a ratio of 1.5 becomes 15 px; the
		// int cast truncates any fraction.
		tableListGridView
				.setPadding((int) (tableListGridView.getPaddingLeft() * Utilities.fontRatio),
						(int) (tableListGridView.getPaddingTop() * Utilities.fontRatio),
						(int) (tableListGridView.getPaddingRight() * Utilities.fontRatio),
						(int) (tableListGridView.getPaddingBottom() * Utilities.fontRatio));

		tableListRefreshTextView = Utilities.SetFont(mainActivity,
				(TextView) mainView.findViewById(R.id.tableList_RefreshText),
				mainActivity.futuraLTMediumTypeFace);

		tableListRefreshButton = (LinearLayout) mainView
				.findViewById(R.id.tableList_RefreshButton);

		tableListRefreshButtonText = Utilities
				.SetFont(mainActivity,
						(TextView) mainView
								.findViewById(R.id.tableList_RefreshButtonText),
						mainActivity.futuraLTMediumTypeFace);

		tableListRefreshButton.setOnClickListener(onClickListener);

		tableList = new HashMap<String, TableItem>();
		tableListMap = new HashMap<Integer, String>();
		swapTable = new SwapTable(mainActivity);

		// Measure the grid once it has been laid out, then build the list
		ViewTreeObserver viewTreeObserver = tableListGridView
				.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (tableListGridView != null) {
							// Removing the listener at once means the grid is measured and built
							// only on the first layout pass, not on later ones.
							tableListGridView
									.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);

							tableListWidth = tableListGridView
									.getMeasuredWidth();
							tableListHeight = tableListGridView
									.getMeasuredHeight();

							UpdateViewList();
						}
					}
				});
	}

	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == tableListRefreshButton) {
				GetTableList();
			}

		}
	};

	public void SetTopView(View v) {
		tableListTopView.removeAllViews();
		v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		tableListTopView.addView(v);
	}

	/**
	 * Shows the loading prompt and posts the request; getTableListCallBack hides the prompt again
	 * after either success or an error alert.
	 */
	public void GetTableList() {
		Utilities.PromptLoading(mainActivity, true);
		mainActivity.networkConnection.SetMethodName("getTableList");
		// networkConnection is shared through the activity, so parameters from an earlier request
		// are cleared before these are added.
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName",
				mainActivity.userName);
		mainActivity.networkConnection.AddParams("password",
				mainActivity.password);
		mainActivity.networkConnection.PostResult(getTableListCallBack);
	}

	protected NetworkResultCallBack getTableListCallBack = new NetworkResultCallBack() {

		public void Callback(String result) {
			// Parsing and view changes run on the UI thread because they rebuild the grid and may
			// show an alert.
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					String errorMessage = "";

					try {
						if (result != null && !result.equals("")) {
							Utilities.Debug("result:" + result);

							JSONObject resultObject = new JSONObject(result);

							if (resultObject != null) {
								// Existing items are destroyed before parsing, so each table in
								// the reply gets a new TableItem rather than an update; if parsing
								// then fails the grid stays empty.
								Clear();

								// The reply holds parallel arrays read at the same index; if one
								// is shorter than tableId, its getter throws JSONException and the
								// error path runs.
								JSONArray tableIdArray = resultObject
										.getJSONArray("tableId");

								JSONArray tableNameArray = resultObject
										.getJSONArray("tableName");

								JSONArray tableNoOfPersonArray = resultObject
										.getJSONArray("noOfPerson");

								JSONArray occupiedArray = resultObject
										.getJSONArray("occupied");

								JSONArray noOfBabyChairArray = resultObject
										.getJSONArray("noOfBabyChair");

								JSONArray customerNameArray = resultObject
										.getJSONArray("customerName");

								for (int i = 0; i < tableIdArray.length(); i++) {
									// Tables loaded from the server always get packingOrder false.
									InsertTable(tableIdArray.getInt(i),
											tableNameArray.getString(i),
											tableNoOfPersonArray.getInt(i),
											occupiedArray.getBoolean(i), false,
											noOfBabyChairArray.getInt(i),
											customerNameArray.getString(i));
								}

								UpdateViewList();
								SetRefreshTime(new Date());
							} else {
								errorMessage = "Failed to retrieve Table List";
							}
						} else {
							errorMessage = "Failed to retrieve Table List";
						}
					} catch (JSONException e) {
						e.printStackTrace();
						errorMessage = "Failed to retrieve Table List";
					}

					// An empty message means success; any failure shows a single alert.
					if (!errorMessage.equals("")) {
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					}
					
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	/**
	 * Updates the item already mapped to tableId, or creates one whose callbacks come back to this
	 * object, so a repeated tableId overwrites the earlier data instead of adding a second cell.
	 */
	public void InsertTable(int tableId, String tableName, int noOfPerson,
			boolean occupied, boolean packingOrder, int noOfBabyChair,
			String customerName) {
		if (tableListMap.containsKey(tableId)) {
			String viewId = tableListMap.get(tableId);
			TableItem tableItem = tableList.get(viewId);

			tableItem.SetData(tableId, tableName, noOfPerson, occupied,
					noOfBabyChair, customerName);
		} else {
			TableItem tableItem = new TableItem(mainActivity, packingOrder);
			tableItem.SetData(tableId, tableName, noOfPerson, occupied,
					noOfBabyChair, customerName);
			tableItem.SetCallBack(this);

			// Items are keyed by the hash code of their view
			tableList.put("" + tableItem.GetView().hashCode(), tableItem);
			tableListMap.put(tableId, "" + tableItem.GetView().hashCode());
		}
	}

	@Override
	public void UpdateViewList() {
		if (tableList.size() > 0) {
			// Cells follow the iteration order of the map SortByKeys returns, each labelled with
			// its table id, e.g. id 7 gives "Table 7".
			tableListMap = Utilities.SortByKeys(tableListMap);

			if (tableListMap.size() > 0) {
				int i = 0;
				String[] name = new String[tableListMap.size()];
				String viewId = null;
				TableItem[] item = new TableItem[tableListMap.size()];

				for (Map.Entry<Integer, String> entry : tableListMap.entrySet()) {
					viewId = entry.getValue();
					item[i] = tableList.get(viewId);
					name[i] = "Table " + entry.getKey();

					// Each cell gets a fifth of the measured grid width, e.g. 1000 px gives 200.
					item[i].UpdateView(tableListWidth / 5);

					i += 1;
				}

				// Saving and restoring the grid state around setAdapter keeps the scroll position,
				// since a new adapter is set on every rebuild.
				Parcelable state = tableListGridView.onSaveInstanceState();

				TableItemCustomList tableItemCustomList = new TableItemCustomList(mainActivity,
						item, name);

				tableListGridView.setAdapter(tableItemCustomList);
				tableItemCustomList.notifyDataSetChanged();

				tableListGridView.onRestoreInstanceState(state);
			} else {
				tableListGridView.setAdapter(null);
			}
		} else {
			tableListGridView.setAdapter(null);
		}
	}

	/**
	 * When the date has the same day and month as now, the day part becomes "Today", e.g. "Updated
	 * at Today, 02:30PM".
	 */
	public void SetRefreshTime(Date date) {
		Utilities.Debug("Date " + date);

		String dateTime = Utilities.FormatDate(date, "dd MMM, hh:mma");

		if (Utilities.FormatDate(date, "dd MMM").equals(
				Utilities.FormatDate(new Date(), "dd MMM"))) {
			dateTime = "Today, " + Utilities.FormatDate(date, "hh:mma");
		}

		tableListRefreshTextView.setText("Updated at " + dateTime);
	}

	/**
	 * Detaches the root view from any parent so it can be added to another container, since
	 * Android rejects adding a view that already has a parent.
	 */
	public void DeAttach() {
		ViewGroup parent = (ViewGroup) mainView.getParent();

		if (parent != null)
			parent.removeView(mainView);
	}

	/**
	 * Destroys every item's views, empties both maps and the grid, and clears the swap dialog's
	 * list.
	 */
	public void Clear() {
		for (TableItem tableItem : tableList.values()) {
			tableItem.Destroy();
		}

		tableList.clear();
		tableListGridView.setAdapter(null);
		tableListMap.clear();
		swapTable.Clear();
	}

	public View GetView() {
		return mainView;
	}

	/**
	 * Both refresh callbacks re-fetch the whole list from the server.
	 */
	@Override
	public void UpdateProcess() {
		GetTableList();
	}

	@Override
	public void UpdateProcessIn5sec() {

	}

	@Override
	public void UpdateView() {
		GetTableList();
	}

	@Override
	public void SwapTable(int tableId) {
		Map<Integer, String> tableIdList = new HashMap<Integer, String>();

		for (TableItem tableItem : tableList.values()) {
			if (tableItem.GetId() != tableId && tableItem.GetId() != 0) {
				tableIdList.put(tableItem.GetId(), "" + tableItem.GetId());
			}
		}

		swapTable.UpdateTableList(tableIdList);
		swapTable.SetCallBack(this);
		swapTable.SetTableId(tableId);
		swapTable.Show(true);
	}
}
