/*
 * Builds and drives one employee's monthly salary screen: it inflates a layout, binds summary
 * labels and sortable column headers, and shows one row per daily record in a ListView. The caller
 * fills the fixed figures with SetData and then calls GetEmployeeSalaryDetails. Its network
 * callback rebuilds the map of DailySalesItem rows through ClearItemList and InsertItem, which
 * also add up half-month hours, sales and additional totals. UpdateListView orders the rows
 * through SortByName using the current sorting field, which the header click listener toggles. The
 * bonus label opens a Bonus dialog whose OK button posts the new amount with UpdateEmployeeBonus
 * and, on success, updates the stored amount and label.
 */
package com.talsara.mitopubdemo;

import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeSalaryDetails  {
	
	/**
	 * Sort modes come in pairs, ascending first and then its descending DISORDER variant, so every
	 * descending mode has an odd ordinal. SortByName tests that parity, so any new constants must
	 * keep the pairing and the order.
	 */
	public enum SORTING
	{
		BY_DATE,
		BY_DATE_DISORDER,
		BY_TIMEIN,
		BY_TIMEIN_DISORDER,
		BY_TIMEOUT,
		BY_TIMEOUT_DISORDER,
		BY_TOTALHOURS,
		BY_TOTALHOURS_DISORDER,
		BY_SALES,
		BY_SALES_DISORDER,
		BY_ADDITIONAL,
		BY_ADDITIONAL_DISORDER
	};
	
	private View mainView;
	private MainActivity mainActivity;

	/**
	 * Rows are keyed by the string form of each row view's hashCode. SortByName and UpdateListView
	 * use these keys to find the items again.
	 */
	private Map<String, DailySalesItem> dailySalesItemList = new HashMap<String, DailySalesItem>();
	private EmployeeDetailsDailySalesCustomList employeeDetailsItemCustomList;
	
	/**
	 * Set by GetEmployeeSalaryDetails and read both by InsertItem when building rows and by
	 * UpdateEmployeeBonus for its request.
	 */
	private int employeeId = 0;
	private long month = 0;
	/**
	 * hours1 sums rows whose time-in falls on days 1 to 15, and hours2 sums days 16 onward.
	 * ClearItemList resets both.
	 */
	private double hours1 = 0;
	private double hours2 = 0;
	private double totalSales = 0;
	private double additional = 0;
	/**
	 * salary2 comes from SetData, and salary3 is derived in the fetch callback as salary2 +
	 * additional + commission.
	 */
	private double salary2 = 0;
	private double salary3 = 0;
	private double commission = 0;
	/**
	 * The last bonus the server confirmed. It is preloaded into the dialog and changes only when
	 * an update succeeds.
	 */
	private double bonusAmount = 0;
	/**
	 * Salary record id from SetData, sent as salaryId when the bonus is updated.
	 */
	private int id = 0;
	/**
	 * Current row order. Header clicks change it, and Clear resets it to BY_DATE.
	 */
	private SORTING sorting = SORTING.BY_DATE;

	private String employeeName = "";
	private String filterText = "";

	private LinearLayout employeeSalaryDetailsTopView;
	private TextView employeeSalaryDetailsHours1Text, employeeSalaryDetailsSalary1Text, employeeSalaryDetailsTotalSalesText,
	employeeSalaryDetailsCommissionText, employeeSalaryDetailsAdditionalText, employeeSalaryDetailsHours2Text, employeeSalaryDetailsSalary2Text,
	employeeSalaryDetailsBonusText, employeeSalaryDetailsCpfText, employeeSalaryDetailsCpfAmountText;
	private TextView employeeSalaryDetailsHours1, employeeSalaryDetailsSalary1, employeeSalaryDetailsTotalSales,
	employeeSalaryDetailsCommission, employeeSalaryDetailsAdditional, employeeSalaryDetailsHours2, employeeSalaryDetailsSalary2,
	employeeSalaryDetailsBonus, employeeSalaryDetailsCpf, employeeSalaryDetailsCpfAmount;
	private LinearLayout employeeSalaryDetailsSortByDateButton, employeeSalaryDetailsSortByTimeInButton,
	employeeSalaryDetailsSortByTimeOutButton, employeeSalaryDetailsSortByTotalHoursButton,
	employeeSalaryDetailsSortBySalesButton, employeeSalaryDetailsSortByAdditionalButton;
	
	private TextView employeeSalaryDetailsSortByDateButtonText, employeeSalaryDetailsSortByTimeInButtonText, employeeSalaryDetailsSortByTimeOutButtonText,
	employeeSalaryDetailsSortByTotalHoursButtonText, employeeSalaryDetailsSortBySalesButtonText, employeeSalaryDetailsSortByAdditionalButtonText;
	private ListView employeeSalaryDetailsDailySalesList;
	private SortingIcon sortingIcon;
	private Bonus bonus;

	/**
	 * Inflates the layout, looks up every label and header, and applies the medium typeface
	 * through Utilities.SetFont. It registers one shared click listener on the six sort headers
	 * and on the bonus amount label, so onClick must tell them apart by identity. The Bonus dialog
	 * is created here and its OK button is wired to onBonusOkListener.
	 */
	public EmployeeSalaryDetails(MainActivity activity)
	{
		mainActivity = activity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.employeesalarydetails, null);
		
		employeeSalaryDetailsTopView = (LinearLayout) mainView.findViewById(R.id.employeeSalaryDetails_TopView);

		employeeSalaryDetailsHours1Text = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_Hours1Text), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsSalary1Text = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_Salary1Text), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsTotalSalesText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_TotalSalesText), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsCommissionText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_CommissionText), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsAdditionalText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_AdditionalText), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsHours2Text = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_Hours2Text), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsSalary2Text = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_Salary2Text), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsBonusText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_BonusText), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsCpfText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_CpfText), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsCpfAmountText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_CpfAmountText), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsHours1 = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_Hours1), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsSalary1 = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_Salary1), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsTotalSales = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_TotalSales), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsCommission = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_Commission), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsAdditional = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_Additional), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsHours2 = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_Hours2), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsSalary2 = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_Salary2), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsBonus = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_Bonus), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsCpf = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_Cpf), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsCpfAmount = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_CpfAmount), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsSortByDateButton = (LinearLayout) mainView.findViewById(R.id.employeeSalaryDetails_Date);
		employeeSalaryDetailsSortByTimeInButton = (LinearLayout) mainView.findViewById(R.id.employeeSalaryDetails_TimeIn);
		employeeSalaryDetailsSortByTimeOutButton = (LinearLayout) mainView.findViewById(R.id.employeeSalaryDetails_TimeOut);
		employeeSalaryDetailsSortByTotalHoursButton = (LinearLayout) mainView.findViewById(R.id.employeeSalaryDetails_TotalHours);
		employeeSalaryDetailsSortBySalesButton = (LinearLayout) mainView.findViewById(R.id.employeeSalaryDetails_Sales);
		employeeSalaryDetailsSortByAdditionalButton = (LinearLayout) mainView.findViewById(R.id.employeeSalaryDetails_Additional2);

		employeeSalaryDetailsSortByDateButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_DateText), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsSortByTimeInButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_TimeInText), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsSortByTimeOutButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_TimeOutText), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsSortByTotalHoursButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_TotalHoursText), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsSortBySalesButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_SalesText), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryDetailsSortByAdditionalButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalaryDetails_Additional2Text), mainActivity.futuraLTMediumTypeFace);

		employeeSalaryDetailsDailySalesList = (ListView)mainView.findViewById(R.id.employeeSalaryDetails_DailySalaryList);
		
		employeeSalaryDetailsSortByDateButton.setOnClickListener(onClickListener);
		employeeSalaryDetailsSortByTimeInButton.setOnClickListener(onClickListener);
		employeeSalaryDetailsSortByTimeOutButton.setOnClickListener(onClickListener);
		employeeSalaryDetailsSortByTotalHoursButton.setOnClickListener(onClickListener);
		employeeSalaryDetailsSortBySalesButton.setOnClickListener(onClickListener);
		employeeSalaryDetailsSortByAdditionalButton.setOnClickListener(onClickListener);
		employeeSalaryDetailsBonus.setOnClickListener(onClickListener);
		
		// One SortingIcon instance serves every header; onClick attaches it to whichever header
		// was tapped.
		sortingIcon = new SortingIcon(mainActivity);
		bonus = new Bonus(mainActivity);
		bonus.SetClickListener(onBonusOkListener);
	}
	
	/**
	 * Row height is a seventh of the list's current height, so 700 px gives 100 px rows. Before
	 * the list is laid out its height is 0, which gives 0 as well.
	 */
	public int GetItemHeight()
	{
		return employeeSalaryDetailsDailySalesList.getHeight() / 7;
	}
	
	public void SetTopView(View v)
	{
		v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		employeeSalaryDetailsTopView.addView(v);
	}
	
	/**
	 * Stores the values later read by the fetch callback and the bonus update (id, salary2,
	 * commission, bonus, name) and displays every figure. salary1, cpf and cpfAmount are only
	 * displayed. Call it before GetEmployeeSalaryDetails so that salary3 and the rows use these
	 * values.
	 */
	public void SetData(int id, double salary1, double salary2, double bonus, double commission, int cpf, double cpfAmount, String employeeName)
	{
		this.id = id;
		this.salary2 = salary2;
		this.commission = commission;
		this.employeeName = employeeName;
		this.bonusAmount = bonus;
		
		employeeSalaryDetailsSalary1.setText("$" + Utilities.RoundTwoDecimalsInText(salary1));
		employeeSalaryDetailsCommission.setText("$" + Utilities.RoundTwoDecimalsInText(commission));
		employeeSalaryDetailsSalary2.setText("$" + Utilities.RoundTwoDecimalsInText(salary2));
		employeeSalaryDetailsBonus.setText("$" + Utilities.RoundTwoDecimalsInText(bonus));
		employeeSalaryDetailsCpf.setText(cpf + "%");
		employeeSalaryDetailsCpfAmount.setText("$" + Utilities.RoundTwoDecimalsInText(cpfAmount));
	}
	
	/**
	 * Records the employee and month before posting, because InsertItem and UpdateEmployeeBonus
	 * read employeeId. The reply arrives in getEmployeeSalaryDetailsCallBack.
	 */
	public void GetEmployeeSalaryDetails(int employeeId, long month)
	{
		this.employeeId = employeeId;
		this.month = month;
		
		mainActivity.networkConnection.SetMethodName("getEmployeeSalaryDetails");
    	// The parameters are cleared first so that none from an earlier request on the shared
    	// connection carry over.
    	mainActivity.networkConnection.ClearParams();
    	mainActivity.networkConnection.AddParams("userName", "" + mainActivity.userName);
    	mainActivity.networkConnection.AddParams("password", "" + mainActivity.password);
    	mainActivity.networkConnection.AddParams("employeeId", "" + employeeId);
    	mainActivity.networkConnection.AddParams("month", "" + month);
    	
    	mainActivity.networkConnection.PostResult(getEmployeeSalaryDetailsCallBack);
	}
	
	protected NetworkResultCallBack getEmployeeSalaryDetailsCallBack = new NetworkResultCallBack()
	{
		public void Callback(final String result)
    	{
			// Parsing runs on the UI thread because it sets label text and replaces the list
			// adapter.
			mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                	String errorMessage = "";
					try
					{
						// A null or empty reply, or any JSONException, gives the generic message;
						// a missing errorMessage field also throws and lands here. A nonzero
						// result code shows the server's errorMessage instead. The alert appears
						// only when some message was set.
						if ((result != null) && !(result.equals("")))
						{
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							if (resultObject.getInt("result") == 0)
							{
								// Clearing first resets the running totals; without it a second
								// fetch would add onto the first fetch's hours and sales.
								ClearItemList();
								
								JSONArray salaryDetailsListArray = resultObject.getJSONArray("salaryDetails");
								for (int i = 0; i < salaryDetailsListArray.length(); ++i)
								{
									JSONObject tierObject = salaryDetailsListArray.getJSONObject(i);

									// Each value is rounded to two decimals before it is stored in
									// the row and added to the totals.
									InsertItem(tierObject.getInt("id"), tierObject.getLong("timeIn"), tierObject.getLong("timeOut"), Utilities.RoundTwoDecimals(tierObject.getDouble("totalHours")), Utilities.RoundTwoDecimals(tierObject.getDouble("sales")), Utilities.RoundTwoDecimals(tierObject.getDouble("additional")));
								}

								// The totals are rounded again because sums of rounded doubles can
								// still carry tiny binary remainders.
								hours1 = Utilities.RoundTwoDecimals(hours1);
								hours2 = Utilities.RoundTwoDecimals(hours2);
								totalSales = Utilities.RoundTwoDecimals(totalSales);
								additional = Utilities.RoundTwoDecimals(additional);
								
								employeeSalaryDetailsHours1.setText(Utilities.RoundTwoDecimalsInText(hours1));
								employeeSalaryDetailsHours2.setText(Utilities.RoundTwoDecimalsInText(hours2));
								employeeSalaryDetailsTotalSales.setText("$" + Utilities.RoundTwoDecimalsInText(totalSales));
								employeeSalaryDetailsAdditional.setText("$" + Utilities.RoundTwoDecimalsInText(additional));

								// For example, salary2 100, additional 20 and commission 5 give
								// salary3 125, which is shown in brackets after salary2.
								salary3 = salary2 + additional + commission;
								employeeSalaryDetailsSalary2.setText("$" + Utilities.RoundTwoDecimalsInText(salary2) + "($" + Utilities.RoundTwoDecimalsInText(salary3) + ")");

								UpdateListView();
							}
							else
							{
								errorMessage = resultObject.getString("errorMessage");
							}
						}
						else
						{
							errorMessage = "Failed to retrieve daily sales list " ;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						errorMessage = "Failed to retrieve daily sales list " ;
					}
					
					if (!errorMessage.equals(""))
					{
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					}

                }
			});
		}
	};
	
	/**
	 * Builds a row, stores it under its view's hashCode key and adds its values to the running
	 * totals.
	 */
	public void InsertItem(int id, long timeIn, long timeOut, double totalHours, double sales, double additional)
	{
		DailySalesItem item = new DailySalesItem(mainActivity);
		item.SetData(employeeId, id, timeIn, timeOut, totalHours, sales, additional, employeeName);
		dailySalesItemList.put("" + item.GetView().hashCode(), item);

		// timeIn is read as epoch milliseconds in the device's default time zone, so the day of
		// month, and with it the half of the month, follows that zone. Day 15 counts toward hours1
		// and day 16 toward hours2.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeIn);
		
		// Hours are split into the first and second half of the month
		if (calendar.get(Calendar.DAY_OF_MONTH) <= 15)
		{
			hours1 += totalHours;	
		}
		else
		{
			hours2 += totalHours;
		}
		
		totalSales += sales;
		// this.additional is the running total, while the parameter of the same name is one row's
		// value.
		this.additional += additional;
	}
	
	/**
	 * Returns a map from sort keys to row keys whose key order is the display order. Each sort key
	 * is the chosen field as text plus "_" and a running counter. Without the counter, rows with
	 * equal values would overwrite each other; with it, ties follow the counter.
	 */
	public Map<String, String> SortByName()
	{
		Map<String, String> sortedMap = new HashMap<String, String>();
		
		int i = 0;
		for (String key : dailySalesItemList.keySet())
		{
			DailySalesItem item = (DailySalesItem)dailySalesItemList.get(key);

			// BY_DATE and its descending form match no case in the switch, so they keep this
			// time-in key.
			String name = item.GetTimeIn() + "_" + i;
			switch (sorting) {
				case BY_TIMEIN:
				case BY_TIMEIN_DISORDER:
					name = item.GetTimeIn() + "_" + i;
					break;
					
				case BY_TIMEOUT:
				case BY_TIMEOUT_DISORDER:
					name = item.GetTimeOut() + "_" + i;
					break;
					
				case BY_TOTALHOURS:
				case BY_TOTALHOURS_DISORDER:
					// Zero-padding to ten characters makes text order match numeric order for
					// non-negative values. For example, 7.5 becomes 0000007.50 and sorts before
					// 12.25, which becomes 0000012.25.
					name = String.format("%010.2f", item.GetTotalHours()) + "_" + i;
					break;
					
				case BY_SALES:
				case BY_SALES_DISORDER:
					name = String.format("%010.2f", item.GetSales()) + "_" + i;
					break;
					
				case BY_ADDITIONAL:
				case BY_ADDITIONAL_DISORDER:
					name = String.format("%010.2f", item.GetAdditional()) + "_" + i;
					break;
			}
			
			sortedMap.put(name, key);
			++i;
		}
		
		// Odd ordinals are the descending variants: prefix keys with a countdown to reverse the order
		if ((sorting.ordinal() % 2) == 1)
		{
			Map<String, String> sortedTempMap = new HashMap<String, String>();
			// For the odd-ordinal descending modes, the entries are walked in sorted order and
			// given a five-digit countdown prefix. With three entries the prefixes are 00003_,
			// 00002_ and 00001_, so the final ascending sort lists the last one first.
			sortedMap = Utilities.SortByKeys(sortedMap);
			
			i = sortedMap.size();
			for (Map.Entry<String, String> entry : sortedMap.entrySet()) 
			{
				String name = String.format("%05d", i) + "_" + (entry.getKey());
				sortedTempMap.put(name, entry.getValue());
				--i;
			}
			
			sortedMap = sortedTempMap;
		}
		
		// This final SortByKeys call produces the order that UpdateListView walks.
		return Utilities.SortByKeys(sortedMap);
	}
	
	/**
	 * Rebuilds the adapter from the sorted map, pairing each row with its id as its name. With no
	 * rows, the adapter is detached.
	 */
	public void UpdateListView()
	{
		if (dailySalesItemList.size() > 0)
		{
			Map<String, String> sortedMap = SortByName();
			
			if ((sortedMap != null) && (sortedMap.size() > 0))
			{
				int i = 0;
				String[] name = new String[sortedMap.size()];
				DailySalesItem[] item = new DailySalesItem[sortedMap.size()];
				
				for (Map.Entry<String, String> entry : Utilities.SortByKeys(sortedMap).entrySet()) 
				{
					item[i] = dailySalesItemList.get(entry.getValue());
					name[i] = "" + item[i].GetId();

					++i;
				}

				// The list's state is saved before the adapter is replaced and restored
				// afterwards, so the scroll position survives a resort or a refresh.
				Parcelable state = employeeSalaryDetailsDailySalesList.onSaveInstanceState();
				
				// A new adapter is built on every call, with its row height taken from
				// GetItemHeight.
				employeeDetailsItemCustomList = new EmployeeDetailsDailySalesCustomList(mainActivity,
						item, name, GetItemHeight());
				employeeSalaryDetailsDailySalesList.setAdapter(employeeDetailsItemCustomList);
				employeeDetailsItemCustomList.notifyDataSetChanged();
				
				employeeSalaryDetailsDailySalesList.onRestoreInstanceState(state);
			}
			else
			{
				employeeSalaryDetailsDailySalesList.setAdapter(null);
			}
		}
		else
		{		
			employeeSalaryDetailsDailySalesList.setAdapter(null);
		}
	}

	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tapping the header whose ascending mode is current switches to descending and turns
			// the icon to 270. Tapping it again, or tapping a different header, selects ascending
			// and turns the icon to 90. The icon is then attached to that header and the list is
			// rebuilt.
			if (v == employeeSalaryDetailsSortByDateButton)
			{
				if (sorting == SORTING.BY_DATE)
				{
					sorting = SORTING.BY_DATE_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_DATE;
					sortingIcon.SetRotation(90);
				}

				employeeSalaryDetailsSortByDateButton.addView(sortingIcon.GetView());
				
				UpdateListView();
			}
			else if (v == employeeSalaryDetailsSortByTimeInButton)
			{
				if (sorting == SORTING.BY_TIMEIN)
				{
					sorting = SORTING.BY_TIMEIN_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_TIMEIN;
					sortingIcon.SetRotation(90);
				}

				employeeSalaryDetailsSortByTimeInButton.addView(sortingIcon.GetView());

				UpdateListView();
			}
			else if (v == employeeSalaryDetailsSortByTimeOutButton)
			{
				if (sorting == SORTING.BY_TIMEOUT)
				{
					sorting = SORTING.BY_TIMEOUT_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_TIMEOUT;
					sortingIcon.SetRotation(90);
				}

				employeeSalaryDetailsSortByTimeOutButton.addView(sortingIcon.GetView());

				UpdateListView();
			}
			else if (v == employeeSalaryDetailsSortByTotalHoursButton)
			{
				if (sorting == SORTING.BY_TOTALHOURS)
				{
					sorting = SORTING.BY_TOTALHOURS_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_TOTALHOURS;
					sortingIcon.SetRotation(90);
				}

				employeeSalaryDetailsSortByTotalHoursButton.addView(sortingIcon.GetView());

				UpdateListView();
			}
			else if (v == employeeSalaryDetailsSortBySalesButton)
			{
				if (sorting == SORTING.BY_SALES)
				{
					sorting = SORTING.BY_SALES_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_SALES;
					sortingIcon.SetRotation(90);
				}

				employeeSalaryDetailsSortBySalesButton.addView(sortingIcon.GetView());

				UpdateListView();
			}
			else if (v == employeeSalaryDetailsSortByAdditionalButton)
			{
				if (sorting == SORTING.BY_ADDITIONAL)
				{
					sorting = SORTING.BY_ADDITIONAL_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_ADDITIONAL;
					sortingIcon.SetRotation(90);
				}

				employeeSalaryDetailsSortByAdditionalButton.addView(sortingIcon.GetView());

				UpdateListView();
			}
			else if (v == employeeSalaryDetailsBonus)
			{
				// The dialog is cleared and then preloaded with the last confirmed bonus.
				bonus.Clear();
				bonus.SetData(bonusAmount);
				bonus.Show(true);
			}
		}

	};

	protected View.OnClickListener onBonusOkListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			UpdateEmployeeBonus();
		}

	};

	/**
	 * Shows a loading prompt, then posts the dialog's amount with the salary id from SetData. The
	 * callback hides the prompt.
	 */
	public void UpdateEmployeeBonus()
	{
		Utilities.PromptLoading(mainActivity, true);

		double bonusAmount = bonus.GetAmount();
		
		mainActivity.networkConnection.SetMethodName("updateEmployeeBonus");
    	mainActivity.networkConnection.ClearParams();
    	mainActivity.networkConnection.AddParams("userName", "" + mainActivity.userName);
    	mainActivity.networkConnection.AddParams("password", "" + mainActivity.password);
    	mainActivity.networkConnection.AddParams("employeeId", "" + employeeId);
    	mainActivity.networkConnection.AddParams("salaryId", "" + id);
    	mainActivity.networkConnection.AddParams("bonus", "" + bonusAmount);
    	
    	mainActivity.networkConnection.PostResult(updateEmployeeBonusCallBack);
	}
	
	protected NetworkResultCallBack updateEmployeeBonusCallBack = new NetworkResultCallBack()
	{
		public void Callback(final String result)
    	{
			mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                	String errorMessage = "";
					try
					{
						if ((result != null) && !(result.equals("")))
						{
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							if (resultObject.getInt("result") == 0)
							{
								// The stored bonus is taken from the dialog only on success; after
								// a failure, bonusAmount keeps the earlier confirmed value and the
								// dialog reopens with it.
								bonusAmount = bonus.GetAmount();
								employeeSalaryDetailsBonus.setText("$" + Utilities.RoundTwoDecimalsInText(bonus.GetAmount()));
							}
							else
							{
								errorMessage = resultObject.getString("errorMessage");
							}
						}
						else
						{
							errorMessage = "Failed to update employee bonus";
						}
					} catch (JSONException e) {
						e.printStackTrace();
						errorMessage = "Failed to update employee bonus";
					}
					
					if (!errorMessage.equals(""))
					{
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					}

					// Loading is dismissed on every path, after any alert.
					Utilities.PromptLoading(mainActivity, false);
                }
			});
		}
	};

	/**
	 * Destroys each row before dropping the map, then zeroes the totals that InsertItem adds to.
	 */
	public void ClearItemList()
	{
		for (DailySalesItem item : dailySalesItemList.values())
		{
			item.Destroy();
		}

		dailySalesItemList.clear();

		hours1 = 0;
		hours2 = 0;
		totalSales = 0;
		additional = 0;
	}
	
	/**
	 * Resets the screen for reuse: the stored values, the sorting mode and its icon, the rows and
	 * every label. employeeId, month and commission keep their values until the next fetch or
	 * SetData.
	 */
	public void Clear()
	{
		id = 0;
		salary2 = 0;
		salary3 = 0;
		bonusAmount = 0;
		employeeName = "";
		
		sorting = SORTING.BY_DATE;
		sortingIcon.Remove();
		
		ClearItemList();
		// With the map now empty, UpdateListView detaches the adapter.
		UpdateListView();
		
		employeeSalaryDetailsHours1.setText("0");
		employeeSalaryDetailsSalary1.setText("$0");
		employeeSalaryDetailsTotalSales.setText("$0");
		employeeSalaryDetailsCommission.setText("$0");
		employeeSalaryDetailsAdditional.setText("$0");
		employeeSalaryDetailsHours2.setText("0");
		employeeSalaryDetailsSalary2.setText("$0");
		employeeSalaryDetailsBonus.setText("$0");
		employeeSalaryDetailsCpf.setText("0%");
		employeeSalaryDetailsCpfAmount.setText("$0");
	}
	
	public View GetView()
	{
		return mainView;
	}
}
