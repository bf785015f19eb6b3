/*
 * Shows a sales list screen whose rows are monthly revenue totals, each expandable into its
 * individual sales. GetSalesList posts a request; its callback feeds each returned sale into
 * InsertSalesItem and then calls UpdateView. UpdateView rebuilds the month groups, orders them
 * with SortByItemName and gives the ListView a new adapter. Two fields hold the selection:
 * selectedItem is the expanded month and selectedSalesItem is the chosen sale. ClickItem, the sort
 * buttons and the date-picker search change the selection or sort order, then call UpdateView
 * again. The export and search dialogs turn a picked date into a request or a selection.
 */
package com.talsara.mitopubdemo;

import android.app.DatePickerDialog;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesList implements UpdateThreadCallBack {

	private View mainView;

	private MainActivity mainActivity;

	private LinearLayout salesListTopView;
	private LinearLayout salesListExcelButton;
	private LinearLayout salesListSearchButton;
	private LinearLayout salesListViewButton;

	private LinearLayout salesListSortByOpeningDateButton;
	private TextView salesListOpeningDateText;
	private LinearLayout salesListSortByClosingDateButton;
	private TextView salesListClosingDateText;
	private LinearLayout salesListSortByRevenueButton;
	private TextView salesListRevenueText;
	private ListView salesListView;
	private TextView salesListRefreshText;

	// Sales items keyed by the hash code of their view
	private Map<String, SalesItem> salesItemList;
	// Opening date -> key into salesItemList
	private Map<Long, String> salesItemIdMap;
	// Monthly group items keyed by "MMM yyyy"
	private Map<String, SalesItem> groupSalesItemList;
	private SalesItemCustomList salesItemCustomList;
	
	/**
	 * The single sale chosen inside the expanded month; ViewSalesReport opens the report for this
	 * item.
	 */
	private SalesItem selectedSalesItem;
	/**
	 * The month group currently expanded; UpdateView lists its sales directly under it.
	 */
	private SalesItem selectedItem;
	/**
	 * Stays null until a sort button is pressed or Clear runs, and SortByItemName switches on it.
	 */
	private SORTING sorting;

	private SortingIcon sortingIcon;

	private CustomCalendar customCalendar;

	public SalesList(MainActivity activity) {
		mainActivity = activity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.saleslist,
				null);
		salesListTopView = (LinearLayout) mainView
				.findViewById(R.id.salesList_TopView);
		salesListExcelButton = (LinearLayout) mainView
				.findViewById(R.id.salesList_ExcelButton);
		salesListSearchButton = (LinearLayout) mainView
				.findViewById(R.id.salesList_SearchButton);
		salesListViewButton = (LinearLayout) mainView
				.findViewById(R.id.salesList_ViewButton);
		salesListSortByOpeningDateButton = (LinearLayout) mainView
				.findViewById(R.id.salesList_SortByOpeningDateButton);
		salesListOpeningDateText = (TextView) mainView
				.findViewById(R.id.salesList_SortByOpeningDateText);
		salesListSortByClosingDateButton = (LinearLayout) mainView
				.findViewById(R.id.salesList_SortByClosingDateButton);
		salesListClosingDateText = (TextView) mainView
				.findViewById(R.id.salesList_SortByClosingDateText);
		salesListSortByRevenueButton = (LinearLayout) mainView
				.findViewById(R.id.salesList_SortByRevenueButton);
		salesListRevenueText = (TextView) mainView
				.findViewById(R.id.salesList_SortByRevenueText);
		salesListView = (ListView) mainView
				.findViewById(R.id.salesList_SalesList);
		salesListRefreshText = (TextView) mainView
				.findViewById(R.id.salesList_RefreshText);

		salesListOpeningDateText
				.setTypeface(mainActivity.futuraLTMediumTypeFace);
		salesListClosingDateText
				.setTypeface(mainActivity.futuraLTMediumTypeFace);
		salesListRevenueText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		salesListRefreshText.setTypeface(mainActivity.futuraLTMediumTypeFace);

		Utilities
				.UpdateFontSize(salesListOpeningDateText, salesListOpeningDateText.getTextSize());
		Utilities
				.UpdateFontSize(salesListClosingDateText, salesListClosingDateText.getTextSize());
		Utilities
				.UpdateFontSize(salesListRevenueText, salesListRevenueText.getTextSize());
		Utilities
				.UpdateFontSize(salesListRefreshText, salesListRefreshText.getTextSize());

		salesListExcelButton.setOnClickListener(onClickListener);
		salesListSearchButton.setOnClickListener(onClickListener);
		salesListViewButton.setOnClickListener(onClickListener);
		salesListSortByOpeningDateButton.setOnClickListener(onClickListener);
		salesListSortByClosingDateButton.setOnClickListener(onClickListener);
		salesListSortByRevenueButton.setOnClickListener(onClickListener);

		salesItemList = new HashMap<String, SalesItem>();
		salesItemIdMap = new HashMap<Long, String>();
		
		groupSalesItemList = new HashMap<String, SalesItem>();
		sortingIcon = new SortingIcon(mainActivity);
		customCalendar = new CustomCalendar(mainActivity, excelDateListener,
				false);
	}

	/**
	 * Fits eight rows in the visible list, e.g. an 800 px list gives 100 px rows.
	 */
	public int GetItemHeight() {
		return salesListView.getHeight() / 8;
	}

	public void SetTopView(View v) {
		v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		salesListTopView.addView(v);
	}

	// Networking
	public void GetSalesList() {
		// The loading prompt stays up until getSalesListCallBack hides it on the UI thread,
		// whatever the outcome.
		Utilities.PromptLoading(mainActivity, true);

		mainActivity.networkConnection.SetMethodName("getSalesList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName",
				"" + mainActivity.userName);
		mainActivity.networkConnection.AddParams("password",
				"" + mainActivity.password);
		mainActivity.networkConnection.PostResult(getSalesListCallBack);
	}

	/**
	 * The response holds parallel arrays indexed alongside openId. If any array is shorter,
	 * getString or getLong throws JSONException, and the catch turns that into the generic failure
	 * alert.
	 */
	protected NetworkResultCallBack getSalesListCallBack = new NetworkResultCallBack() {
		@Override
		public void Callback(final String result) {
			// Runs on the UI thread because it touches views and the adapter.
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String errorMessage = "";
					try {
						if (result != null && !result.equals("")) {
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							if (resultObject.getInt("result") == 0) {
								JSONArray openIdArray = resultObject
										.getJSONArray("openId");
								JSONArray closeIdArray = resultObject
										.getJSONArray("closeId");
								JSONArray openingDateArray = resultObject
										.getJSONArray("openingDate");
								JSONArray closingDateArray = resultObject
										.getJSONArray("closingDate");
								JSONArray revenueArray = resultObject
										.getJSONArray("revenue");

								for (int i = 0; i < openIdArray.length(); i++) {
									InsertSalesItem(
											openIdArray.getString(i),
											closeIdArray.getString(i),
											openingDateArray.getLong(i),
											closingDateArray.getLong(i),
											Utilities.RoundTwoDecimals(revenueArray
													.getDouble(i)));
								}

								UpdateView();
								SetRefreshTime(new Date());

							} else {
								errorMessage = resultObject
										.getString("errorMessage");
							}
						} else {
							errorMessage = "Failed to retrieve sales list";
						}
					} catch (JSONException e) {
						e.printStackTrace();
						errorMessage = "Failed to retrieve sales list";
					}

					if (!errorMessage.equals("")) {
						Utilities.PromptAlert(mainActivity, "Error",
								errorMessage, "OK");
					}
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	/**
	 * Matches on opening date, so a sale already known is updated in place and keeps its row and
	 * view. A new date creates a SalesItem that shares this class's click listener and is
	 * registered under its view's hash code in both maps.
	 */
	public void InsertSalesItem(String openId, String closeId,
			long openingDate, long closingDate, double revenue) {
		if (salesItemIdMap.containsKey(openingDate)) {
			SalesItem salesItem = salesItemList
					.get(salesItemIdMap.get(openingDate));
			if (salesItem != null) {
				salesItem.SetData(openId, closeId, openingDate, closingDate,
						revenue);
			}
			salesItemIdMap.remove(salesItem);
			salesItemIdMap.put(openingDate, ""
					+ salesItem.GetView().hashCode());
			
		} else {
			SalesItem salesItem = new SalesItem(mainActivity, onClickListener);
			salesItem.SetData(openId, closeId, openingDate, closingDate,
					revenue);
			salesItem.GetView().setBackgroundResource(R.color.light_grey3);
			
			salesItemList.put(salesItem.GetView().hashCode() + "", salesItem);
			salesItemIdMap.put(openingDate, salesItem.GetView().hashCode() + "");
		}
	}

	/**
	 * Group items persist between calls. Clearing them first stops each refresh from adding
	 * revenue onto the previous totals. Each sale is then added to the group for its "MMM yyyy"
	 * month, and a month seen for the first time gets a new group item seeded with that sale's
	 * revenue.
	 */
	public void GenerateGroupSalesList() {
		for (SalesItem groupSalesItem : groupSalesItemList.values()) {
			groupSalesItem.Clear();
		}

		for (SalesItem salesItem : salesItemList.values()) {
			final String salesOpeningDate = Utilities.FormatDate(new Date(
					salesItem.GetOpeningDate()), "MMM yyyy");
			if (groupSalesItemList.containsKey(salesOpeningDate)) {
				SalesItem groupSalesItem = groupSalesItemList
						.get(salesOpeningDate);
				groupSalesItem.AddRevenue(salesItem.GetRevenue());
			} else {
				SalesItem groupSalesItem = new SalesItem(mainActivity,
						onClickListener);
				groupSalesItem.SetData(salesOpeningDate, ""
						+ salesItem.GetView().hashCode(), salesItem.GetRevenue());
				groupSalesItemList.put(salesOpeningDate, groupSalesItem);
			}
		}
	}
	
	/**
	 * Returns a map from a sort key to a groupSalesItemList key, and the caller iterates it in key
	 * order. For date sorts the key is the group's sales id plus the loop index. For revenue sorts
	 * it is the total revenue, compared as a string. The index suffix keeps entries with equal ids
	 * or revenues from overwriting each other.
	 */
	public Map<String, String> SortByItemName() {
		Map<String, String> sortedMap = new HashMap<String, String>();
		int i = 0;
		for (final String key : groupSalesItemList.keySet()) {
			final SalesItem item = groupSalesItemList.get(key);
			String name = item.GetSalesId() + "_" + i;
			switch (sorting) {
			case BY_CLOSING_DATE:
			case BY_CLOSING_DATE_DISORDER:
				break;
			case BY_OPENING_DATE:
			case BY_OPENING_DATE_DISORDER:

				break;
			case BY_REVENUE:
			case BY_REVENUE_DISORDER:
				name = item.GetTotalRevenue() + "\0" + i;
				break;
			}

			sortedMap.put(name, key);
			i++;
		}
		

		// reverse sort order
		if ((sorting.ordinal() % 2) == 1) {
			Map<String, String> sortedTempMap = new HashMap<String, String>();
			sortedMap = Utilities.SortByKeys(sortedMap);
			i = sortedMap.size();
			for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
				final  String name = String.format("%05d", (i)) + "_"
						+ entry.getKey();
				sortedTempMap.put(name, entry.getValue());
				i--;
			}
			sortedMap = sortedTempMap;
		}

		return Utilities.SortByKeys(sortedMap);
	}

	/**
	 * Row count is the number of months plus, when a month is expanded, that month's item count.
	 * selectedPos records the list index where the selected sale will appear so the list can
	 * scroll to it.
	 */
	public synchronized void UpdateView() {
		GenerateGroupSalesList();
		
		if (groupSalesItemList.size() > 0) {
			Map<String, String> sortedMap = SortByItemName();
			
			if (sortedMap.size() > 0) {

				
				int count = 0;
				int size = sortedMap.size();
				
				if (selectedItem != null) {
					size += selectedItem.GetTotalItems();
				}
				
				final String name[] = new String[size];
				final SalesItem item[] = new SalesItem[size];
				
				int selectedPos = -1;
				for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
					item[count] = groupSalesItemList.get(entry.getValue());
					final String salesId = item[count].GetSalesId();
					name[count] = salesId;
					count++;
					
					// expand the selected month with its individual sales items
					if (selectedItem != null && item[count-1] == selectedItem) {
						// Sorting by opening date lists the expanded month's sales in date order
						// beneath their group row.
						salesItemIdMap = Utilities.SortByKeys(salesItemIdMap);
						for (Map.Entry<Long, String> salesItemEntry : salesItemIdMap.entrySet()) {
							final String salesItemOpeningDate = Utilities.FormatDate(new Date(salesItemEntry.getKey()), "MMM yyyy");
							if (selectedSalesItem != null && selectedSalesItem.GetOpeningDate() == salesItemEntry.getKey()) {

								Utilities.Debug("selectedItem " + selectedSalesItem.GetOpeningDate() + ":" + salesItemEntry.getKey());
								if (selectedPos == -1) {
									selectedPos = count;
								}
							}
							
							if (salesItemOpeningDate.equals(selectedItem.GetSalesMonth())) {
								item[count] = salesItemList.get(salesItemEntry.getValue());
								name[count] = salesId + "_" + count;
								count++;
							}
						}
					}
				}
				
				
				// The list's scroll state is saved before the adapter is replaced and restored
				// afterwards, so a rebuild does not jump back to the top.
				Parcelable state = salesListView.onSaveInstanceState();
				salesItemCustomList = new SalesItemCustomList(mainActivity,
						item, name);
				salesListView.setAdapter(salesItemCustomList);
				salesItemCustomList.notifyDataSetChanged();
				salesListView.onRestoreInstanceState(state);

				final int position = selectedPos;
				// Posted so the check runs after the new adapter has laid out its rows. It scrolls
				// only when the selected row is off screen.
				salesListView.post(new Runnable() {
					@Override
					public void run() {
						if (position < salesListView.getFirstVisiblePosition()
								|| position > salesListView
										.getLastVisiblePosition()) {
							salesListView.setSelection(position);
						}
					}
				});
				return;
			}
		}
		// Reached when there are no groups, which empties the list.
		salesListView.setAdapter(null);
	}

	public void SetRefreshTime(Date date) {
		String dateTime = Utilities.FormatDate(date, "dd MMM, hh:mma");
		// Uses the "Today," form when the refresh date has the same day and month as now.
		if (Utilities.FormatDate(date, "dd MMM").equals(
				Utilities.FormatDate(new Date(), "dd MMM"))) {
			dateTime = "Today, " + Utilities.FormatDate(date, "hh:mma");
		}
		salesListRefreshText.setText("Updated at " + dateTime);
	}

	// Interactions--------------------
	public void ViewSalesReport() {
		// Does nothing until a single sale, not a month row, is selected.
		if (selectedSalesItem != null) {
			Utilities.Debug("ViewSalesReport "
					+ selectedSalesItem.GetOpenId() + ":" + selectedSalesItem.GetCloseId());
			mainActivity.salesReport.GetSalesDetails(
					selectedSalesItem.GetOpenId(),
					selectedSalesItem.GetCloseId());
			mainActivity.SetScreen(MainActivity.SCREEN.SALESREPORT);
		}
	}

	public void ExcelSalesReportDialog() {
		customCalendar.SetDate(R.string.export_sale, Calendar.getInstance());
		customCalendar.Show(true);
	}

	protected DatePickerDialog.OnDateSetListener excelDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Utilities.Debug("excelDateListener" + year + ":" + monthOfYear
					+ ":" + dayOfMonth);
			// ignore repeated callbacks within 500 ms
			if (System.currentTimeMillis() - exportTimer > 500) {
				exportTimer = System.currentTimeMillis();
				final Date date = new Date();
				// Day 1 first, so that today's day cannot roll the picked month over.
				date.setDate(1);
				// Date keeps years as an offset from 1900. DatePicker months are zero-based, which
				// matches setMonth.
				date.setYear(year - 1900);
				date.setMonth(monthOfYear);
				date.setDate(dayOfMonth);
				ExportSalesReport(date.getTime());
			}
		}
	};

	private long exportTimer;

	// Networking for export
	public void ExportSalesReport(long date) {
		Utilities.PromptLoading(mainActivity, true);

		mainActivity.networkConnection.SetMethodName("exportSalesReport");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName",
				mainActivity.userName);
		mainActivity.networkConnection.AddParams("password",
				mainActivity.password);
		mainActivity.networkConnection.AddParams("date", date + "");
		mainActivity.networkConnection.PostResult(exportSalesReportCallBack);
	}

	protected NetworkResultCallBack exportSalesReportCallBack = new NetworkResultCallBack() {
		@Override
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String errorMessage = "";
					if (result != null && !result.equals("")) {
						try {
							JSONObject resultObject = new JSONObject(result);
							if (resultObject.getInt("result") == 0) {
							} else {
								errorMessage = resultObject
										.getString("errorMessage");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errorMessage = "Failed to export sales report";
						}
					} else {
						errorMessage = "Failed to export sales report";
					}

					if (!errorMessage.equals("")) {
						Utilities.PromptAlert(mainActivity, "Error",
								errorMessage, "OK");
					}
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	// Search
	public void SearchSalesReportDialog() {
		final CustomCalendar customCalendar = new CustomCalendar(mainActivity,
				onDateSetListener, true);
		customCalendar.SetDate(R.string.search_sales_report,
				Calendar.getInstance());
		customCalendar.Show(true);
	}

	protected DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			final Date date = new Date();
			// Day 1 first, so that today's day cannot roll the picked month over.
			date.setDate(1);
			date.setYear(year - 1900);
			date.setMonth(monthOfYear);
			date.setDate(dayOfMonth);
			SearchSalesReportByDate(date);
		}
	};

	/**
	 * Expands the picked date's month if a group exists for it, then clicks the first sale found
	 * on that exact day. HashMap order decides which one when several match. If no sale matches,
	 * the month selection changes but no redraw happens here.
	 */
	public void SearchSalesReportByDate(Date date) {
		final String dateText = Utilities.FormatDate(date, "dd MMM yyyy");
		if (groupSalesItemList.containsKey(Utilities.FormatDate(date, "MMM yyyy"))) {
			selectedItem = groupSalesItemList.get(Utilities.FormatDate(date, "MMM yyyy"));
		}
		for (SalesItem salesItem : salesItemList.values()) {
			if (Utilities.FormatDate(new Date(salesItem.GetOpeningDate()), "dd MMM yyyy")
					.equals(dateText)) {
				ClickItem(salesItem.GetView());
				break;
			}
		}
	}

	/**
	 * A group row toggles its month open or closed and clears the chosen sale. A sale row becomes
	 * the chosen sale, and every other sale is repainted LIGHT_GRAY2. The view is rebuilt only if
	 * v matched some row. Passing null matches nothing and only resets backgrounds.
	 */
	public void ClickItem(View v) {
		
		boolean clicked = false;
		for (SalesItem groupSalesItem : groupSalesItemList
				.values()) {
			if (v == groupSalesItem
					.GetView()) {
				if (selectedItem != groupSalesItem) {
					selectedItem = groupSalesItem;
					clicked = true;
					groupSalesItem.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
				} else {
					selectedItem = null;
					clicked = true;
					groupSalesItem.GetView().setBackgroundColor(0);
				}
				selectedSalesItem = null;
			} else {
				groupSalesItem.GetView().setBackgroundColor(0);
			}
		}
		
		for (SalesItem salesItem : salesItemList
				.values()) {
			if (v == salesItem
					.GetView()) {
				selectedSalesItem = salesItem;
				clicked = true;
				salesItem.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
			} else {
				salesItem.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY2);
			}				
		}
		
		if (clicked) {
			UpdateView();
		}
	}
	
	/**
	 * Shared by the toolbar buttons and every SalesItem row, so any view that is not a toolbar
	 * button is handled as a row click.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == salesListExcelButton) {
				ExcelSalesReportDialog();
			} else if (v == salesListSearchButton) {
				SearchSalesReportDialog();
			} else if (v == salesListViewButton) {
				ViewSalesReport();
			} else if (v == salesListSortByOpeningDateButton) {
				Utilities.Debug("sorting:" + sorting);
				// Pressing the current column's button flips it to descending. Pressing any other
				// column starts ascending. The shared icon's rotation (90 or 270) shows the
				// direction.
				if (sorting == SORTING.BY_OPENING_DATE) {
					sorting = SORTING.BY_OPENING_DATE_DISORDER;
					sortingIcon.SetRotation(270);
				} else {
					sorting = SORTING.BY_OPENING_DATE;
					sortingIcon.SetRotation(90);
				}
				
				salesListSortByOpeningDateButton.addView(sortingIcon.GetView());
				UpdateView();
			} else if (v == salesListSortByClosingDateButton) {
				if (sorting == SORTING.BY_CLOSING_DATE) {
					sorting = SORTING.BY_CLOSING_DATE_DISORDER;
					sortingIcon.SetRotation(270);
				} else {
					sorting = SORTING.BY_CLOSING_DATE;
					sortingIcon.SetRotation(90);
				}
				salesListSortByClosingDateButton.addView(sortingIcon.GetView());
				UpdateView();
			} else if (v == salesListSortByRevenueButton) {
				if (sorting == SORTING.BY_REVENUE) {
					sorting = SORTING.BY_REVENUE_DISORDER;
					sortingIcon.SetRotation(270);
				} else {
					sorting = SORTING.BY_REVENUE;
					sortingIcon.SetRotation(90);
				}
				salesListSortByRevenueButton.addView(sortingIcon.GetView());
				UpdateView();
			} else {
				ClickItem(v);
			}
		}
	};

	public void DeAttach() {
		final ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
	}

	/**
	 * Selection is cleared before ClickItem(null) so the backgrounds reset with nothing expanded.
	 * Sorting is then set back to ascending opening date.
	 */
	public void Clear() {
		selectedItem = null;
		selectedSalesItem = null;
		ClickItem(null);
		sorting = SORTING.BY_OPENING_DATE;
		sortingIcon.Remove();
		UpdateView();
	}

	public View GetView() {
		return mainView;
	}

	// Update Process-----------------
	@Override
	public void UpdateProcess() {
		GetSalesList();
	}

	@Override
	public void UpdateProcessIn5sec() {
	}

	/**
	 * SortByItemName relies on this declaration order: each ascending sort has an even ordinal and
	 * its DISORDER twin follows with an odd one.
	 */
	public enum SORTING {
		BY_OPENING_DATE, BY_OPENING_DATE_DISORDER, BY_CLOSING_DATE, BY_CLOSING_DATE_DISORDER, BY_REVENUE, BY_REVENUE_DISORDER
	}

}
