/*
 * Drives the inventory report screen: it inflates the layout, fetches report rows and the list of
 * saved report dates from the server through mainActivity.networkConnection, and shows the rows in
 * a ListView ordered by the chosen column and filtered by search text. Each server reply arrives
 * in a NetworkResultCallBack that moves to the UI thread, rebuilds the shared
 * inventoryReportItemList map of InventoryReportItem rows, links parent rows to child rows, then
 * calls UpdateView. The same map feeds saving (InsertInventoryReport), the printed receipt
 * (GenerateReport) and sorting. reportDate holds the timestamp of the loaded report, with 0
 * meaning today's unsaved report. Date pickers lead either to an export request or to loading
 * another report.
 */
package com.talsara.mitopubdemo;

import android.app.DatePickerDialog;
import android.os.Parcelable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryReport implements SearchBarCallBack, ReportDateCallBack
{
	/**
	 * Values come in ascending/descending pairs so that ordinal parity encodes direction: even
	 * ordinals (BY_NAME = 0, BY_QUANTITY = 4) are ascending and the odd _DISORDER ones are
	 * descending, which both sort methods test with ordinal() % 2. Adding a value out of pair
	 * order breaks that test.
	 */
	public static enum SORTING {
		BY_NAME, BY_NAME_DISORDER,
		BY_START_BALANCE, BY_START_BALANCE_DISORDER,
		BY_QUANTITY, BY_QUANTITY_DISORDER,
		BY_STOCK_IN, BY_STOCK_IN_DISORDER,
		BY_END_BALANCE, BY_END_BALANCE_DISORDER
	};
	/**
	 * Current sort column and direction; the header buttons toggle it and both sort methods read
	 * it.
	 */
	private SORTING sorting;
	/**
	 * Search text from TextChanged; an empty string means no filtering.
	 */
	private String filterText;
	/**
	 * Millisecond timestamp of the loaded report as sent by the server, 0 for today's unsaved
	 * report; it is sent back when saving.
	 */
	private long reportDate;
	/**
	 * Time of the last accepted date-picker callback, shared by both date listeners to drop
	 * repeats within 500 ms.
	 */
	private long exportTimer;
	
	private MainActivity mainActivity;
	private View mainView;
	private LinearLayout inventoryReportTopView;
	private LinearLayout inventoryReportSortByItemNameButton;
	private LinearLayout inventoryReportSortByStartBalanceButton;
	private LinearLayout inventoryReportSortByQuantityButton;
	private LinearLayout inventoryReportSortByStockInButton;
	private LinearLayout inventoryReportSortByEndBalanceButton;
	private TextView inventoryReportItemNameText;
	private TextView inventoryReportStartBalanceText;
	private TextView inventoryReportQuantityText;
	private TextView inventoryReportStockInText;
	private TextView inventoryReportEndBalanceText;
	private ListView inventoryReportItemListView;
	private LinearLayout inventoryReportSaveButton;
	private LinearLayout inventoryReportButtonLayout;
	private LinearLayout inventoryReportSelectDateButton;
	private LinearLayout inventoryReportExportButton;
	private LinearLayout inventoryReportPrintButton;
	/**
	 * Rows of the loaded report, keyed by the string form of each row view's hash code; the sort
	 * maps hold these keys as their values.
	 */
	private Map<String, InventoryReportItem> inventoryReportItemList;
	/**
	 * Maps a label for each saved report to its timestamp, plus a TODAY entry worth 0 whenever at
	 * least one saved report exists.
	 */
	private Map<String, Long> inventoryReportDateList;
	private ReportDateSelection reportDateSelection;
	private InventoryReportCustomList inventoryReportCustomList;
	private SortingIcon sortingIcon;
	private CustomCalendar customCalendar;
	/**
	 * Inflates the screen, caches its views, routes every button through the one onClickListener,
	 * and registers this object with ReportDateSelection so a picked saved report reaches
	 * SelectDate. The export calendar gets excelDateListener, so its picks become export requests.
	 */
	public InventoryReport(MainActivity mA)
	{
		this.sorting = SORTING.BY_NAME;
		this.filterText = "";
		this.reportDate = 0;
		this.exportTimer = 0;

		mainActivity = mA;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.inventoryreport, null);//Our xml layout
		inventoryReportTopView = (LinearLayout)mainView.findViewById(R.id.inventoryReport_TopView);
		inventoryReportSortByItemNameButton = (LinearLayout)mainView.findViewById(R.id.inventoryReport_SortByNameButton);
		inventoryReportSortByStartBalanceButton = (LinearLayout)mainView.findViewById(R.id.inventoryReport_SortByStartBalanceButton);
		inventoryReportSortByQuantityButton = (LinearLayout)mainView.findViewById(R.id.inventoryReport_SortByQuantityButton);
		inventoryReportSortByStockInButton = (LinearLayout)mainView.findViewById(R.id.inventoryReport_SortByStockInButton);
		inventoryReportSortByEndBalanceButton = (LinearLayout)mainView.findViewById(R.id.inventoryReport_SortByEndBalanceButton);
		inventoryReportItemNameText = Utilities.SetFont(mainActivity, 
				(TextView)mainView.findViewById(R.id.inventoryReport_ItemNameText), 
				mainActivity.futuraLTMediumTypeFace);
		inventoryReportStartBalanceText = Utilities.SetFont(mainActivity, 
				(TextView)mainView.findViewById(R.id.inventoryReport_StartBalanceText), 
				mainActivity.futuraLTMediumTypeFace);
		inventoryReportQuantityText = Utilities.SetFont(mainActivity, 
				(TextView)mainView.findViewById(R.id.inventoryReport_QuantityText), 
				mainActivity.futuraLTMediumTypeFace);
		inventoryReportStockInText = Utilities.SetFont(mainActivity, 
				(TextView)mainView.findViewById(R.id.inventoryReport_StockInText), 
				mainActivity.futuraLTMediumTypeFace);
		inventoryReportEndBalanceText = Utilities.SetFont(mainActivity, 
				(TextView)mainView.findViewById(R.id.inventoryReport_EndBalanceText), 
				mainActivity.futuraLTMediumTypeFace);
		inventoryReportItemListView = (ListView)mainView.findViewById(R.id.inventoryReport_ItemList);
		inventoryReportSaveButton = (LinearLayout)mainView.findViewById(R.id.inventoryReport_SaveButton);
		inventoryReportButtonLayout = (LinearLayout)mainView.findViewById(R.id.inventoryReport_ButtonLayout);
		inventoryReportSelectDateButton = (LinearLayout)mainView.findViewById(R.id.inventoryReport_SelectDateButton);
		inventoryReportExportButton = (LinearLayout)mainView.findViewById(R.id.inventoryReport_ExportButton);
		inventoryReportPrintButton = (LinearLayout)mainView.findViewById(R.id.inventoryReport_PrintButton);
		inventoryReportSortByItemNameButton.setOnClickListener(onClickListener);
		inventoryReportSortByStartBalanceButton.setOnClickListener(onClickListener);
		inventoryReportSortByQuantityButton.setOnClickListener(onClickListener);
		inventoryReportSortByStockInButton.setOnClickListener(onClickListener);
		inventoryReportSortByEndBalanceButton.setOnClickListener(onClickListener);
		inventoryReportSaveButton.setOnClickListener(onClickListener);
		inventoryReportSelectDateButton.setOnClickListener(onClickListener);
		inventoryReportExportButton.setOnClickListener(onClickListener);
		inventoryReportPrintButton.setOnClickListener(onClickListener);
		reportDateSelection = new ReportDateSelection(mainActivity);
		reportDateSelection.SetCallBack(this);
		inventoryReportItemList = new HashMap<String, InventoryReportItem>();
		inventoryReportDateList = new HashMap<String, Long>();
		sortingIcon = new SortingIcon(mainActivity);
		customCalendar = new CustomCalendar(mainActivity, excelDateListener, false);
	}

	/**
	 * Places a caller-supplied view at the top of the screen, stretched to match the parent.
	 */
	public void SetTopView(View v)
	{
		v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		inventoryReportTopView.addView(v);
	}
	
	/**
	 * Hides the date-select and export buttons by giving them zero width rather than changing
	 * visibility; when enabled they share the width equally.
	 */
	public void EnableButtonLayout(boolean enabled)
	{
		inventoryReportSelectDateButton.setLayoutParams(enabled ? Utilities.EQUALWIDTHPARAMS : Utilities.NOWIDTHPARAMS);
		inventoryReportExportButton.setLayoutParams(enabled ? Utilities.EQUALWIDTHPARAMS : Utilities.NOWIDTHPARAMS);
	}
	
	/**
	 * Requests the saved report dates for the logged-in user. Unlike the other requests it does
	 * not open the loading prompt, though its callback closes it.
	 */
	public void GetInventoryReportDate()
	{
		mainActivity.networkConnection.SetMethodName("getInventoryReportDate");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.PostResult(getInventoryReportDateCallBack);
	}

	/**
	 * Parses the reply on the UI thread. Any non-empty reply that parses refreshes the item
	 * manager, whether the result code is 0 or not; an empty reply or bad JSON shows a generic
	 * error.
	 */
	protected NetworkResultCallBack getInventoryReportDateCallBack = new NetworkResultCallBack()
	{	public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					String errorMessage = "";
					try
					{
						if (result != null && !result.equals(""))
						{
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							if (resultObject.getInt("result") == 0)
							{
								JSONArray dateArray = resultObject.getJSONArray("date");
								JSONArray openCloseTimeArray = resultObject.getJSONArray("openCloseTime");
								inventoryReportDateList.clear();
								// Pairs the two arrays by index: openCloseTime[i] becomes the
								// label for date[i]. A repeated label keeps only the last date,
								// and a shorter openCloseTime array throws JSONException, which
								// the catch below turns into the generic error.
								for (int i = 0; i < dateArray.length(); i++)
									inventoryReportDateList.put(openCloseTimeArray.getString(i), dateArray.getLong(i));
								// TODAY maps to 0, the value UpdateTitle and GetInventoryReport
								// use for the current report; it is added only when there is at
								// least one saved report, so SearchInventoryReportDialog still
								// refuses to open on an empty list.
								if (inventoryReportDateList.size() > 0)
									inventoryReportDateList.put("TODAY", (long)0);
							}
							else errorMessage = resultObject.getString("errorMessage");
							mainActivity.itemManager.UpdateItemList();
						}
						else errorMessage = "Failed to get inventory report date";
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						errorMessage = "Failed to get inventory report date";
					}
					if (!errorMessage.equals("")) Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	/**
	 * Sets the child title: 0 shows the today label, any other value is formatted as a date with a
	 * 12-hour time, and the whole string is upper-cased so the month and AM/PM marker match the
	 * title.
	 */
	public void UpdateTitle(long report_date)
	{
		String dateStr;
		if (report_date == 0) dateStr = "Today (No Report Yet)";
		else dateStr = Utilities.FormatDate(new Date(report_date), "dd MMM yyyy hh:mm:ssa");
		mainActivity.welcomeWithTitle.SetChildTitle("INVENTORY REPORT" + " - " + dateStr.toUpperCase());
	}
	
	/**
	 * Loads the current report by passing 0, the same value the date list uses for TODAY.
	 */
	public void GetInventoryReport()
	{
		GetInventoryReport(0);
	}
	
	/**
	 * Shows the loading prompt and posts the request; the date is sent as decimal text and the
	 * reply lands in getInventoryReportCallBack.
	 */
	public void GetInventoryReport(long report_date)
	{
		Utilities.PromptLoading(mainActivity, true);
		mainActivity.networkConnection.SetMethodName("getInventoryReport");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("reportDate", "" + report_date);
		mainActivity.networkConnection.PostResult(getInventoryReportCallBack);
	}
	
	/**
	 * Replaces the whole report on success: reportDate and the title first, then every row is
	 * rebuilt, parents are linked to children, the save button is shown only for an editable
	 * report, and the list is redrawn.
	 */
	protected NetworkResultCallBack getInventoryReportCallBack = new NetworkResultCallBack()
	{	public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					String errorMessage = "";
					try
					{
						if (result != null && !result.equals(""))
						{
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							if (resultObject.getInt("result") == 0)
							{
								reportDate = resultObject.getLong("reportDate");
								UpdateTitle(reportDate);
								boolean editable = resultObject.getBoolean("editable");
								JSONArray inventoryReportArray = resultObject.getJSONArray("inventoryReport");
								// Old rows are destroyed before new ones are inserted, so no stale
								// row stays in the map.
								ClearInventoryReportItem();
								for (int i = 0; i < inventoryReportArray.length(); i++)
								{
									JSONObject inventoryReportObject = inventoryReportArray.getJSONObject(i);
									// All four quantities and childValue are rounded to two
									// decimals before being stored, so sorting and printing see
									// the rounded values.
									InsertReportItem(inventoryReportObject.getInt("itemId"), inventoryReportObject.getString("itemName"),
											Utilities.RoundDecimals(inventoryReportObject.getDouble("startBalance"), 2),
											Utilities.RoundDecimals(inventoryReportObject.getDouble("sold"), 2),
											Utilities.RoundDecimals(inventoryReportObject.getDouble("stockIn"), 2),
											Utilities.RoundDecimals(inventoryReportObject.getDouble("endBalance"), 2),
											inventoryReportObject.getInt("childId"),
											Utilities.RoundDecimals(inventoryReportObject.getDouble("childValue"), 2),
											editable);
								}
								// Height-based params show or collapse the save button, so only an
								// editable report offers saving.
								inventoryReportSaveButton.setLayoutParams(editable ? Utilities.EQUALHEIGHTPARAMS : Utilities.NOHEIGHTPARAMS);
								// Must run after every row is inserted, because it searches the
								// full map for each child.
								UpdateChildCallBack();
								UpdateView();
							}
							else errorMessage = resultObject.getString("errorMessage");
							mainActivity.itemManager.UpdateItemList();
						}
						else errorMessage = "Failed to get inventory report";
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						errorMessage = "Failed to get inventory report";
					}
					if (!errorMessage.equals("")) Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	/**
	 * Destroys every row before emptying the map; Clear and the report callback rely on this to
	 * drop the old report.
	 */
	public void ClearInventoryReportItem()
	{
		for (InventoryReportItem inventoryReportItem : inventoryReportItemList.values())
			inventoryReportItem.Destroy();
		inventoryReportItemList.clear();
	}

	/**
	 * Builds one row and stores it under the string of its view's hash code, the same key
	 * UpdateView later uses to fetch the row for the adapter.
	 */
	public void InsertReportItem(int itemId, String itemName, double startBalance, double sold, double stockIn, double endBalance,
			int childId, double childValue, boolean editable)
	{
		InventoryReportItem inventoryReportItem = new InventoryReportItem(mainActivity);
		inventoryReportItem.SetData(itemId, itemName, startBalance, sold, stockIn, endBalance, childId, childValue, editable);
		inventoryReportItemList.put("" + inventoryReportItem.GetView().hashCode(), inventoryReportItem);
	}
	
	/**
	 * Links each row whose childId is positive to every row whose itemId equals that childId: the
	 * parent takes the child as its callback, and the child gets its child value enabled and the
	 * parent as its parent callback. It compares all pairs, so cost grows with the square of the
	 * row count; rows with childId 0, or with no matching row, stay unlinked.
	 */
	public void UpdateChildCallBack()
	{
		for (InventoryReportItem inventoryReportItem : inventoryReportItemList.values())
			if (inventoryReportItem.GetChildId() > 0)
				for (InventoryReportItem inventoryReportItemChild : inventoryReportItemList.values())
					if (inventoryReportItem.GetChildId() == inventoryReportItemChild.GetItemId())
					{
						inventoryReportItem.SetCallBack(inventoryReportItemChild);
						inventoryReportItemChild.EnabledChildValue(true);
						inventoryReportItemChild.SetParentCallBack(inventoryReportItem);
					}
	}

	/**
	 * Each sort header toggles: clicking the active column flips between ascending (icon at 90
	 * degrees) and descending (270), while clicking any other column starts ascending. The one
	 * shared sorting icon is then placed on the clicked header and the list is rebuilt. The
	 * remaining buttons start saving, report-date selection, export or printing.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == inventoryReportSortByItemNameButton)
			{
				if (sorting == SORTING.BY_NAME)
				{
					sorting = SORTING.BY_NAME_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_NAME;
					sortingIcon.SetRotation(90);
				}
				inventoryReportSortByItemNameButton.addView(sortingIcon.GetView());
				UpdateView();
			}
			else if (v == inventoryReportSortByStartBalanceButton)
			{
				if (sorting == SORTING.BY_START_BALANCE)
				{
					sorting = SORTING.BY_START_BALANCE_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_START_BALANCE;
					sortingIcon.SetRotation(90);
				}
				inventoryReportSortByStartBalanceButton.addView(sortingIcon.GetView());
				UpdateView();
			}
			else if (v == inventoryReportSortByQuantityButton)
			{
				if (sorting == SORTING.BY_QUANTITY)
				{
					sorting = SORTING.BY_QUANTITY_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_QUANTITY;
					sortingIcon.SetRotation(90);
				}
				inventoryReportSortByQuantityButton.addView(sortingIcon.GetView());
				UpdateView();
			}
			else if (v == inventoryReportSortByStockInButton)
			{
				if (sorting == SORTING.BY_STOCK_IN)
				{
					sorting = SORTING.BY_STOCK_IN_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_STOCK_IN;
					sortingIcon.SetRotation(90);
				}
				inventoryReportSortByStockInButton.addView(sortingIcon.GetView());
				UpdateView();
			}
			else if (v == inventoryReportSortByEndBalanceButton)
			{
				if (sorting == SORTING.BY_END_BALANCE)
				{
					sorting = SORTING.BY_END_BALANCE_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_END_BALANCE;
					sortingIcon.SetRotation(90);
				}
				inventoryReportSortByEndBalanceButton.addView(sortingIcon.GetView());
				UpdateView();
			}
			else if (v == inventoryReportSaveButton)
			{
				InsertInventoryReport();
			}
			else if (v == inventoryReportSelectDateButton)
			{
				SearchInventoryReportDialog();
			}
			else if (v == inventoryReportExportButton)
			{
				ExcelInventoryReportDialog();
			}
			else if (v == inventoryReportPrintButton)
			{
				GenerateReport();
			}
		}
	};
	
	/**
	 * Despite its name, sorts by whichever column sorting holds. It keeps only rows whose item the
	 * item manager knows, that are marked forReport and that match the filter, and returns a map
	 * from sort key to row key whose iteration order comes from Utilities.SortByKeys.
	 */
	public Map<String, String> SortByItemName()
	{
		Map<String, String> tempSortMap = new HashMap<String, String>();
		int j = 0;
		for (String str : inventoryReportItemList.keySet())
		{
			InventoryReportItem inventoryReportItem = inventoryReportItemList.get(str);
			ItemData itemData = mainActivity.itemManager.GetItemData(inventoryReportItem.GetItemId());
			if (itemData != null && itemData.forReport)
				if (filterText.equals("") || inventoryReportItem.GetItemName().toLowerCase().contains(filterText))
				{
					// The running index j keeps keys unique, so two rows with the same name or
					// value do not overwrite each other in the map. The NUL separator sorts below
					// every printable character, so a name that is a prefix of another, such as
					// tea before tea bag, comes first.
					String sortText = inventoryReportItem.GetItemName().toLowerCase() + "\0" + j;
					switch (sorting)
					{
						case BY_START_BALANCE:
						case BY_START_BALANCE_DISORDER:
							// Zero padding to ten characters makes text order follow numeric order
							// for non-negative values: 12.5 becomes 0000012.50, which sorts before
							// 0000100.00.
							sortText = String.format("%010.2f", inventoryReportItem.GetStartBalance()) + "_" + j; break;
						case BY_QUANTITY:
						case BY_QUANTITY_DISORDER:
							sortText = String.format("%010.2f", inventoryReportItem.GetSold()) + "_" + j; break;
						case BY_STOCK_IN:
						case BY_STOCK_IN_DISORDER:
							sortText = String.format("%010.2f", inventoryReportItem.GetStockIn()) + "_" + j; break;
						case BY_END_BALANCE:
						case BY_END_BALANCE_DISORDER:
							sortText = String.format("%010.2f", inventoryReportItem.GetEndBalance()) + "_" + j; break;
						// Name sorts keep the name key built above.
						default:
							break;
					}
					tempSortMap.put(sortText, str);
					j++;
				}
		}
		// Descending order: prefix each sorted key with a decreasing index
		if (sorting.ordinal() % 2 == 1)
		{
			// Worked example: keys a, b, c in ascending order become 00003_a, 00002_b, 00001_c,
			// and sorting those new keys gives c, b, a. Five digits keep this order for up to
			// 99999 rows.
			Map<String, String> tempSortMap2 = new HashMap<String, String>();
			tempSortMap = Utilities.SortByKeys(tempSortMap);
			j = tempSortMap.size();
			for (Map.Entry<String, String> entry : tempSortMap.entrySet())
			{
				String sortText = String.format("%05d", j) +  "_" + entry.getKey();
				tempSortMap2.put(sortText, entry.getValue());
				j--;
			}
			tempSortMap = tempSortMap2;
		}
		return Utilities.SortByKeys(tempSortMap);
	}
	
	/**
	 * Orders rows for printing. Each row sorts under its own name, or, if it has a child item,
	 * under the child's name followed by its own, so a parent tends to land right after the item
	 * it breaks into. Unlike SortByItemName it does not check forReport, and it applies the same
	 * descending rule when the current sort is a _DISORDER value.
	 */
	public Map<String, String> SortByReportPattern()
	{
		Map<String, String> tempSortMap = new HashMap<String, String>();
		int j = 0;
		for (String str : inventoryReportItemList.keySet())
		{
			InventoryReportItem inventoryReportItem = inventoryReportItemList.get(str);
			ItemData itemData = mainActivity.itemManager.GetItemData(inventoryReportItem.GetItemId());
			if (itemData != null)
				if (filterText.equals("") || inventoryReportItem.GetItemName().toLowerCase().contains(filterText))
				{
					String sortText = inventoryReportItem.GetItemName().toLowerCase() + j;
					if (inventoryReportItem.GetChildId() > 0)
					{
						// Requires the child id to be known to the item manager; the child's name
						// goes first in the key.
						ItemData itemData2 = mainActivity.itemManager.GetItemData(inventoryReportItem.GetChildId());
						sortText = itemData2.itemName.toLowerCase() + "_" + inventoryReportItem.GetItemName().toLowerCase() + j;
					}
					tempSortMap.put(sortText, str);
					j++;
				}
		}
		// Descending order: prefix each sorted key with a decreasing index
		if (sorting.ordinal() % 2 == 1)
		{
			Map<String, String> tempSortMap2 = new HashMap<String, String>();
			tempSortMap = Utilities.SortByKeys(tempSortMap);
			j = tempSortMap.size();
			for (Map.Entry<String, String> entry : tempSortMap.entrySet())
			{
				String sortText = String.format("%05d", j) +  "_" + entry.getKey();
				tempSortMap2.put(sortText, entry.getValue());
				j--;
			}
			tempSortMap = tempSortMap2;
		}
		return Utilities.SortByKeys(tempSortMap);
	}
	
	/**
	 * One eighth of the list's current height, so about eight rows fill the screen; this is 0
	 * before the list has been laid out.
	 */
	public int GetItemHeight()
	{
		return (inventoryReportItemListView.getHeight() / 8);
	}

	/**
	 * Rebuilds the adapter from the sorted, filtered rows; an empty report, or a filter that
	 * matches nothing, clears the adapter instead.
	 */
	public void UpdateView()
	{
		if (inventoryReportItemList.size() > 0)
		{
			Map<String, String> tempSortMap = SortByItemName();
			if (tempSortMap.size() > 0)
			{
				int j = 0;
				String[] str = new String[tempSortMap.size()];
				InventoryReportItem[] inventoryReportItem = new InventoryReportItem[tempSortMap.size()];
				// The arrays follow the sort map's iteration order, which becomes the order on
				// screen.
				for (Map.Entry<String, String> entry : tempSortMap.entrySet())
				{
					inventoryReportItem[j] = inventoryReportItemList.get(entry.getValue());
					str[j] = inventoryReportItem[j].GetItemName();
					j++;
				}
				// Scroll state is saved before the adapter is replaced and restored afterwards, so
				// re-sorting or filtering keeps the user's place in the list.
				Parcelable state = inventoryReportItemListView.onSaveInstanceState();
				inventoryReportCustomList = new InventoryReportCustomList(mainActivity, inventoryReportItem, str, GetItemHeight());
				inventoryReportItemListView.setAdapter(inventoryReportCustomList);
				inventoryReportCustomList.notifyDataSetChanged();
				inventoryReportItemListView.onRestoreInstanceState(state);
			}
			else inventoryReportItemListView.setAdapter(null);
		}
		else inventoryReportItemListView.setAdapter(null);
	}
	
	/**
	 * Opens the export calendar on the current date; the pick reaches excelDateListener.
	 */
	public void ExcelInventoryReportDialog()
	{
		customCalendar.SetDate(R.string.export_inventory, Calendar.getInstance());
		customCalendar.Show(true);
	}

	protected DatePickerDialog.OnDateSetListener excelDateListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			Utilities.Debug("excelDateListener" + year + ":" + monthOfYear + ":" + dayOfMonth);
			// A callback less than 500 ms after the last accepted one is dropped, so a repeated
			// delivery sends one export.
			if (System.currentTimeMillis() - exportTimer > 500)
			{
				exportTimer = System.currentTimeMillis();
				Date selectDate = new Date();
				// Day 1 first, so that today's day cannot roll the picked month over.
				selectDate.setDate(1);
				// Only year, month and day are replaced, so the time of day stays as now.
				// monthOfYear is zero-based, which matches Date.setMonth, and setYear takes years
				// since 1900.
				selectDate.setYear(year - 1900);
				selectDate.setMonth(monthOfYear);
				selectDate.setDate(dayOfMonth);
				ExportInventoryReport(selectDate.getTime());
			}
		}
	};
	
	/**
	 * Asks the server to export the report for the given millisecond timestamp; the reply only
	 * signals success or failure.
	 */
	public void ExportInventoryReport(long date)
	{
		Utilities.PromptLoading(mainActivity, true);
		mainActivity.networkConnection.SetMethodName("exportInventoryReport");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("date", "" + date);
		mainActivity.networkConnection.PostResult(exportInventoryReportCallBack);
	}
	
	/**
	 * Only the result code is checked: 0 closes the prompt without a message, and any other code
	 * shows the server's message.
	 */
	protected NetworkResultCallBack exportInventoryReportCallBack = new NetworkResultCallBack()
	{	public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					String errorMessage = "";
					if (result != null && !result.equals(""))
					{
						try
						{
							JSONObject resultObject = new JSONObject(result);
							if (resultObject.getInt("result") != 0)
								errorMessage = resultObject.getString("errorMessage");
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							errorMessage = "Failed to export inventory report";
						}
					}
					else errorMessage = "Failed to export inventory report";
					if (!errorMessage.equals("")) Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	/**
	 * Opens the saved-report picker with the current date list, which GetInventoryReportDate
	 * fills; with no saved reports it shows an error instead.
	 */
	public void SearchInventoryReportDialog()
	{
		if (inventoryReportDateList.size() > 0)
		{
			reportDateSelection.UpdateReportDateList(inventoryReportDateList);
			reportDateSelection.Show(true);
		}
		else Utilities.PromptAlert(mainActivity, "Error", "No report to select", "OK");
	}
	
	/**
	 * Uses the same debounce and date building as excelDateListener and shares its exportTimer,
	 * but loads the report for the picked day instead of exporting it.
	 */
	protected DatePickerDialog.OnDateSetListener reportDateListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			Utilities.Debug("reportDateListener" + year + ":" + monthOfYear + ":" + dayOfMonth);
			if (System.currentTimeMillis() - exportTimer > 500)
			{
				exportTimer = System.currentTimeMillis();
				Date selectDate = new Date();
				// Day 1 first, so that today's day cannot roll the picked month over.
				selectDate.setDate(1);
				selectDate.setYear(year - 1900);
				selectDate.setMonth(monthOfYear);
				selectDate.setDate(dayOfMonth);
				GetInventoryReport(selectDate.getTime());
			}
		}
	};
	
	/**
	 * Collects the rows sent when saving: those whose item the manager knows and marks forReport,
	 * in map order and regardless of the search filter.
	 */
	public ArrayList<InventoryReportItem> GetInventoryItemListForReport()
	{
		ArrayList<InventoryReportItem> inventoryItemListForReport = new ArrayList<InventoryReportItem>();
		for (InventoryReportItem inventoryReportItem : inventoryReportItemList.values())
		{
			ItemData itemData = mainActivity.itemManager.GetItemData(inventoryReportItem.GetItemId());
			if (itemData != null && itemData.forReport)
				inventoryItemListForReport.add(inventoryReportItem);
		}
		return inventoryItemListForReport;
	}
	
	/**
	 * Saves the shown report under reportDate, sending the forReport rows as JSON built by
	 * JSONExporter.
	 */
	public void InsertInventoryReport()
	{
		Utilities.PromptLoading(mainActivity, true);
		mainActivity.networkConnection.SetMethodName("insertInventoryReport");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("reportDate", "" + reportDate);
		mainActivity.networkConnection.AddParams("reportData",
				JSONExporter.GetInventoryReport(GetInventoryItemListForReport()).toString());
		mainActivity.networkConnection.PostResult(insertInventoryReportCallBack);
	}
	
	/**
	 * On success, reloads the date list and today's report, so the newly saved report appears in
	 * the picker and the list shows the current report.
	 */
	protected NetworkResultCallBack insertInventoryReportCallBack = new NetworkResultCallBack()
	{	public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					String errorMessage = "";
					try
					{
						if (result != null && !result.equals(""))
						{
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							if (resultObject.getInt("result") == 0)
							{
								GetInventoryReportDate();
								GetInventoryReport();
							}
							else errorMessage = resultObject.getString("errorMessage");
							mainActivity.itemManager.UpdateItemList();
						}
						else errorMessage = "Failed to insert inventory report";
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						errorMessage = "Failed to insert inventory report";
					}
					if (!errorMessage.equals("")) Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	/**
	 * Prints a receipt only when a printer exists and is open after a connect attempt; otherwise
	 * nothing happens and no error is shown.
	 */
	public void GenerateReport()
	{
		if (mainActivity.printer != null)
		{
			if (!mainActivity.printer.IsOpened()) mainActivity.printer.Connect();
			if (mainActivity.printer.IsOpened())
			{
				String reportData = "";
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ssa");
				// A 0 date is replaced by the current time, and the field itself is overwritten,
				// so a later save sends that time instead of 0.
				if (reportDate == 0) reportDate = System.currentTimeMillis();
				reportData += "Report Date : " + sdf.format(new Date(reportDate)) + "\n";
				reportData += "Print Date : " + sdf.format(new Date()) + "\n";
				reportData += "User : " + mainActivity.displayName + "\n";
				reportData += "\n";
				reportData += DrawLine();
				reportData += GenerateReportItem("Type", "Stock", "Qty", "EQV", "Bal");
				reportData += DrawLine();
				// Rows are grouped by the last item of their child chain. A rule is drawn between
				// groups, but only after a group that printed at least one row.
				int currentGroupId = 0;
				int currentGroupSize = 0;
				Map<String, String> tempSortMap = SortByReportPattern();
				if (tempSortMap.size() > 0)
				{
					for (Map.Entry<String, String> entry : tempSortMap.entrySet())
					{
						InventoryReportItem inventoryItem = inventoryReportItemList.get(entry.getValue());
						if (currentGroupId == 0)
						{
							currentGroupId = inventoryItem.GetItemId();
							currentGroupSize = 0;
						}
						// Follows child links through the item manager until it reaches an item
						// with no child, so searchParentId ends as the chain's last item; for a
						// row without a child it stays 0.
						int searchParentId = inventoryItem.GetChildId();
						if (searchParentId > 0)
						{
							ItemData searchItemData = mainActivity.itemManager.GetItemData(searchParentId);
							while (searchItemData != null && searchItemData.child > 0)
							{
								searchParentId = searchItemData.child;
								searchItemData = mainActivity.itemManager.GetItemData(searchParentId);
							}
						}
						// A row stays in the current group if it is the group's own item or its
						// chain ends there; otherwise a new group starts at this row.
						if (currentGroupId != inventoryItem.GetItemId() &&
								currentGroupId != searchParentId)
						{
							if (currentGroupSize > 0) reportData += DrawLine();
							currentGroupId = inventoryItem.GetItemId();
							currentGroupSize = 0;
						}
						// Only rows with something sold are printed.
						if (inventoryItem.GetSold() > 0)
						{
							ItemData currentItem = mainActivity.itemManager.GetItemData(inventoryItem.GetItemId());
							double multiplier = 1;
							// Multiplies childValue along the chain. An item with childValue 12
							// whose child has no child of its own gets a multiplier of 12, so 2
							// sold counts as 24 in the EQV column and in the end balance. Every
							// item in the chain must be known to the item manager.
							while (currentItem.child > 0)
							{
								multiplier *= currentItem.childValue;
								currentItem = mainActivity.itemManager.GetItemData(currentItem.child);
							}
							// Worked example: start 100, stock in 20, sold 2 and multiplier 12
							// give 100 + 20 - 24 = 96. The stock and balance columns stay blank
							// for items that have a child, and printed numbers are rounded to
							// whole units.
							double endBal = inventoryItem.GetStartBalance() + inventoryItem.GetStockIn() - inventoryItem.GetSold() * multiplier;
							reportData += GenerateReportItem(
									inventoryItem.GetItemName(),
									inventoryItem.GetChildId() > 0 ? "" : "" + Math.round(inventoryItem.GetStartBalance() + inventoryItem.GetStockIn()),
									"" + Math.round(inventoryItem.GetSoldWithoutParentQuantity()),
									"" + Math.round(inventoryItem.GetSoldWithoutParentQuantity() * multiplier),
									inventoryItem.GetChildId() > 0 ? "" : "" + Math.round(endBal));
							currentGroupSize++;
						}
						Utilities.Debug("groupId " + currentGroupId + ":" + inventoryItem.GetItemId() + ":" + inventoryItem.GetChildId());
					}
				}
				// A closing rule, then blank lines before the paper is cut.
				reportData += DrawLine();
				reportData += "\n\n\n\n\n\n\n";
				// Prints the title centred across 41 columns, then the logo, then the body, then
				// cuts the paper.
				mainActivity.printer.PrintText(
						Utilities.AlignString("Inventory Report", 41, Utilities.HALIGN.CENTER)
						+ "\n\n\n");
				mainActivity.printer.PrintImage(mainActivity.companyLogo);
				mainActivity.printer.PrintText(reportData);
				mainActivity.printer.FullCutPaper();
			}
		}
	}
	
	/**
	 * One rule of 41 underscores plus a newline, as wide as the centred title.
	 */
	public String DrawLine()
	{
		String tmp = "";
		for (int i = 0; i < 41; i++) tmp += "_";
		return tmp + "\n";
	}
	
	/**
	 * Formats one receipt row: the type is padded or cut to 21 characters, and each number is
	 * right-aligned in 5 characters but never cut. For example, (Tea, 12, 3, 36, 96) gives Tea
	 * followed by 18 spaces, one more space, then "   12", "    3", "   36" and "   96".
	 */
	public String GenerateReportItem(String _type, String _stock, String _qty, String _eqv, String _bal)
	{
		int type = 21;
		int no = 5;
		if (_type.length() < type)
			for (int i = _type.length(); i < type; i++) _type += " ";
		else if (_type.length() > type) _type = _type.substring(0, type);
		for (int i = _stock.length(); i < no; i++) _stock = " " + _stock;
		for (int i = _qty.length(); i < no; i++) _qty = " " + _qty;
		for (int i = _eqv.length(); i < no; i++) _eqv = " " + _eqv;
		for (int i = _bal.length(); i < no; i++) _bal = " " + _bal;
		String result = _type + " " + _stock + _qty + _eqv + _bal + "\n";
		return result;
	}
	
	/**
	 * Returns the screen to its starting state: date 0, ascending by name, no sort icon, no rows
	 * and an empty list.
	 */
	public void Clear()
	{
		reportDate = 0;
		sorting = SORTING.BY_NAME;
		sortingIcon.Remove();
		ClearInventoryReportItem();
		UpdateView();
	}
	
	public View GetView() { return mainView; }
	
	/**
	 * Search bar callback. Names are lower-cased before the contains check but the text is used as
	 * given, so only lower-case letters in the text can match.
	 */
	public void TextChanged(String text)
	{
		filterText = text;
		UpdateView();
	}
	
	/**
	 * Report-date picker callback: loads the report for the chosen timestamp, where the TODAY
	 * entry is 0.
	 */
	public void SelectDate(long date)
	{
		GetInventoryReport(date);
	}
}
