/*
 * Shows salary records grouped under collapsible per-employee header rows, with filtering by text
 * and month, a details view and a monthly export. GetEmployeeSalaryList posts a request, and its
 * callback refills two maps through InsertItem on the UI thread, then calls UpdateListView.
 * UpdateListView asks SortByName for an ordered key map, filtered by filterText, selectedMonth and
 * each header's open state, and turns it into a new adapter. Clicking a row sets selectedKey and
 * highlights it, which the View button needs. One calendar dialog serves both month filtering and
 * export, and the exportSalary flag decides which one runs.
 */
package com.talsara.mitopubdemo;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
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

public class EmployeeSalary implements SearchBarCallBack, CustomTierItemCallBack
{
	public static enum SORTING
	{
		BY_NAME, BY_NAME_DISORDER, BY_SALES_AMOUNT, BY_SALES_AMOUNT_DISORDER, BY_COMMISSION, BY_COMMISSION_DISORDER
	}
	
	/**
	 * Set by TextChanged and compared as given against lowercased names and formatted values.
	 */
	private String filterText = "";
	/**
	 * Hash key of the last clicked data row in employeeSalaryItemList; an empty value means
	 * nothing is selected.
	 */
	private String selectedKey = "";
	/**
	 * Epoch milliseconds of a day in the chosen month; 0 means all months. Matching compares "MMM
	 * yyyy" text, so any day in that month matches.
	 */
	private long selectedMonth = 0;
	/**
	 * Time of the last accepted date callback, used to drop repeats within 500 ms.
	 */
	private long selectMonthTimer = 0;
	private boolean exportSalary = false;
	/**
	 * An odd ordinal, meaning one of the _DISORDER values, makes SortByName reverse the order.
	 */
	private SORTING sorting = SORTING.BY_NAME;
	
	private LinearLayout employeeSalaryTopView;
	private LinearLayout employeeSalaryAllButton;
	private LinearLayout employeeSalarySelectedDateButton;
	private LinearLayout employeeSalaryExportButton;
	private LinearLayout employeeSalaryViewButton;
	private LinearLayout employeeSalarySortByEmployeeNameButton;
	private LinearLayout employeeSalarySortByMonthButton;
	private LinearLayout employeeSalarySortBySalary1Button;
	private LinearLayout employeeSalarySortBySalary2Button;
	private TextView employeeSalaryEmployeeNameText;
	private TextView employeeSalaryMonthText;
	private TextView employeeSalarySalary1;
	private TextView employeeSalarySalary2;
	private ListView employeeSalaryItemListView;
	private EmployeeSalaryItemCustomList employeeSalaryItemCustomList;
	private SortingIcon sortingIcon;
	/**
	 * Keyed by the decimal text of each row view's hashCode, so a clicked View leads back to its
	 * item.
	 */
	private Map<String,EmployeeSalaryItem> employeeSalaryItemList;
	/**
	 * One header per distinct employee name, keyed by the exact name.
	 */
	private Map<String,EmployeeSalaryItem> groupList;
	private CustomTierItem customEmployeeSalaryItem;
	private CustomCalendar customCalendar;
	
	private MainActivity mainActivity;
	private View mainView;
	
	public EmployeeSalary(MainActivity activity)
	{
		mainActivity = activity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.employeesalary, null);

		employeeSalaryTopView = (LinearLayout)mainView.findViewById(R.id.employeeSalary_TopView);
		employeeSalaryAllButton = (LinearLayout)mainView.findViewById(R.id.employeeSalary_AllButton);
		employeeSalarySelectedDateButton = (LinearLayout)mainView.findViewById(R.id.employeeSalary_SelectedDateButton);
		employeeSalaryExportButton = (LinearLayout)mainView.findViewById(R.id.employeeSalary_ExportButton);
		employeeSalaryViewButton = (LinearLayout)mainView.findViewById(R.id.employeeSalary_ViewButton);
		employeeSalarySortByEmployeeNameButton = (LinearLayout)mainView.findViewById(R.id.employeeSalary_EmployeeName);
		employeeSalarySortByMonthButton = (LinearLayout)mainView.findViewById(R.id.employeeSalary_Month);
		employeeSalarySortBySalary1Button = (LinearLayout)mainView.findViewById(R.id.employeeSalary_Salary1);
		employeeSalarySortBySalary2Button = (LinearLayout)mainView.findViewById(R.id.employeeSalary_Salary2);
		
		employeeSalaryEmployeeNameText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalary_EmployeeNameText), mainActivity.futuraLTMediumTypeFace);
		
		employeeSalaryMonthText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalary_MonthText), mainActivity.futuraLTMediumTypeFace);
		
		employeeSalarySalary1 = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalary_Salary1Text), mainActivity.futuraLTMediumTypeFace);
		
		employeeSalarySalary2 = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeSalary_Salary2Text), mainActivity.futuraLTMediumTypeFace);
		
		employeeSalaryItemListView = ((ListView)mainView.findViewById(R.id.employeeSalary_ItemList)); 
		// onClickListener and the other listener fields are instance initializers, so they are
		// already set when the constructor body runs.
		employeeSalaryAllButton.setOnClickListener(onClickListener);
		employeeSalarySelectedDateButton.setOnClickListener(onClickListener);
		employeeSalaryExportButton.setOnClickListener(onClickListener);
		employeeSalaryViewButton.setOnClickListener(onClickListener);
		employeeSalarySortByEmployeeNameButton.setOnClickListener(onClickListener);
		employeeSalarySortByMonthButton.setOnClickListener(onClickListener);
		employeeSalarySortBySalary1Button.setOnClickListener(onClickListener);
		employeeSalarySortBySalary2Button.setOnClickListener(onClickListener);
		
		sortingIcon = new SortingIcon(mainActivity);
		employeeSalaryItemList = new HashMap<String, EmployeeSalaryItem>();
		groupList = new HashMap<String, EmployeeSalaryItem>();
		customEmployeeSalaryItem = new CustomTierItem(mainActivity);
		customEmployeeSalaryItem.SetCallBack(this);
		// Both dialog modes share this calendar and listener; see exportSalary.
		customCalendar = new CustomCalendar(mainActivity, selectMonthListener, false);
	}
	
	public int GetItemHeight()
	{
		// Sizes rows so eight fill the list's current height; this is 0 before the list has been
		// laid out.
		return employeeSalaryItemListView.getHeight()/8;
	}
	
	public void SetTopView(View view)
	{
		view.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		employeeSalaryTopView.addView(view);
	}
	
	public void GetEmployeeSalaryList()
	{
		// The connection on mainActivity is shared, so its method name and params are reset right
		// before this post.
		mainActivity.networkConnection.SetMethodName("getEmployeeSalaryList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.PostResult(getEmployeeSalaryListCallBack);
	}
	
	/**
	 * Each item is destroyed before its map is cleared; both maps must be emptied together,
	 * because headers are created only for names missing from groupList.
	 */
	public void ClearItemList()
	{
		for (EmployeeSalaryItem item : employeeSalaryItemList.values())
		{
			if (item!=null)
			{
				item.Destroy();
			}
		}
		employeeSalaryItemList.clear();
		
		for (EmployeeSalaryItem item : groupList.values())
		{
			if (item!=null)
			{
				item.Destroy();
			}
		}
		groupList.clear();
	}
	
	/**
	 * Every record becomes a data row, and the first record seen for each name also creates that
	 * employee's blue header.
	 */
	public void InsertItem(int id, String employeeName, long month, double salary1, double salary2, double bonus, double commission, int cpf, double cpfAmount, int employeeId)
	{
		EmployeeSalaryItem employeeSalaryItem = new EmployeeSalaryItem(mainActivity, onClickListener);
		employeeSalaryItem.SetData(id, employeeName, month, salary1, salary2, bonus, commission, cpf, cpfAmount, employeeId);
		// The key is the row view's hashCode as text, the same form the click handlers build from
		// the clicked View.
		employeeSalaryItemList.put(""+employeeSalaryItem.GetView().hashCode(), employeeSalaryItem);
		
		if (!groupList.containsKey(employeeName))
		{
			EmployeeSalaryItem groupItem = new EmployeeSalaryItem(mainActivity, onGroupClickListener);
			// The header takes the id of the first record for its name; later records with that
			// name add rows only.
			groupItem.SetData(id, employeeName);
			groupItem.GetView().setBackgroundColor(ColorManager.BLUE);
			groupList.put(employeeName, groupItem);
		}
	}
	
	/**
	 * Returns sort key to value. Header keys are the lowercased name and map to the groupList key.
	 * Row keys add "\0" and a counter and map to the row's hash key.
	 */
	public Map<String, String> SortByName()
	{
		Map<String, String> ret = new HashMap<String, String>();
		
		int i=0;
		for (EmployeeSalaryItem groupItem : groupList.values())
		{
			// The filter text is compared as given against lowercased text. A header is listed
			// when its name matches or when one of its rows matches, by name, month or salary.
			boolean listed = filterText.equals("") || (""+groupItem.GetEmployeeName().toLowerCase()).contains(filterText);
			
			for (String object : employeeSalaryItemList.keySet())
			{
				EmployeeSalaryItem item = employeeSalaryItemList.get(object);
				
				// The month test also compares "MMM yyyy" text, so a row passes when it falls in
				// the same calendar month as selectedMonth.
				if (item.GetEmployeeName().equals(groupItem.GetEmployeeName())
						&& (filterText.equals("")
							|| (""+item.GetEmployeeName().toLowerCase()).contains(filterText)
							|| Utilities.FormatDate(new Date(item.GetMonth()), "MMM yyyy").toLowerCase().equals(filterText)
							|| Utilities.RoundTwoDecimalsInText(item.GetSalary1()).contains(filterText)
							|| Utilities.RoundTwoDecimalsInText(item.GetSalary2()).contains(filterText))
						&& (selectedMonth == 0
							|| (selectedMonth>0
								&&Utilities.FormatDate(new Date(item.GetMonth()), "MMM yyyy").toLowerCase().equals(Utilities.FormatDate(new Date(selectedMonth), "MMM yyyy").toLowerCase()))))
				{
					listed = true;
					// The counter runs across all groups, not per group, so each row key
					// stays unique in the map. The "\0" sorts the rows right after their own
					// header, before a longer name such as "amy b" that follows "amy".
					String key = groupItem.GetEmployeeName().toLowerCase()+"\0"+i;
					// Rows of a closed header still make the header listed and still advance the
					// counter, but are left out of the result.
					if (groupItem.GetOpen())
						ret.put(key, object);
					++i;
				}
			}
			
			// With an empty filterText every header is listed, even when the month filter excludes
			// all of its rows.
			if (listed)
				ret.put(groupItem.GetEmployeeName().toLowerCase(), groupItem.GetEmployeeName());
		}
		
		if (sorting.ordinal()%2==1)//odd
		{
			Map<String, String> disorderRes = new HashMap<String, String>();
			// The map is sorted first, so the countdown prefixes follow the ascending order and
			// reverse it.
			ret = Utilities.SortByKeys(ret);
			int size = ret.size();
			
			for (Map.Entry<String, String> entry : ret.entrySet())
			{
				// This adds a zero-padded countdown prefix so that sorting again reverses the
				// order. Example: sorted "amy" and its row "amy\0" + "0" become "00002_amy" and
				// "00001_amy\0" + "0", so the row now comes before its header.
				String key = String.format("%05d", size)+"_"+entry.getKey();
				disorderRes.put(key, entry.getValue());
				--size;
			}
			ret = disorderRes;
		}
		
		// For ascending order, header keys sort alphabetically and each header's rows follow it in
		// insertion-counter order.
		return Utilities.SortByKeys(ret);
	}
	
	public void UpdateListView()
	{
		// An empty map means there is nothing to show, so the adapter is removed.
		if (employeeSalaryItemList.size()>0)
		{
			Map<String, String> nameMap = SortByName();
			
			if (nameMap!=null&&nameMap.size()>0)
			{
				int i = 0;
				String[] name = new String[nameMap.size()];
				EmployeeSalaryItem[] employeeSalaryItem = new EmployeeSalaryItem[nameMap.size()];
				
				// Values are either an employee name, which is a groupList key, or a row hash key,
				// so the branch below picks the map to read.
				Map<String, String> sortedMap = Utilities.SortByKeys(nameMap);
				for (Map.Entry<String, String> entry : sortedMap.entrySet())
				{
					if (groupList.containsKey(entry.getValue()))
					{
						employeeSalaryItem[i] = groupList.get(entry.getValue());
					}
					else
					{
						employeeSalaryItem[i] = employeeSalaryItemList.get(entry.getValue());
					}
					// Unresolved entries are skipped without advancing i, so matching slots in
					// both arrays stay null at the end.
					if (employeeSalaryItem[i]!=null)
					{
						name[i] = employeeSalaryItem[i].GetEmployeeName();
						++i;
					}
				}
				// A new adapter would reset the scroll position; saving and restoring the list
				// state keeps the view in place after a filter change or a toggle.
				Parcelable listState = employeeSalaryItemListView.onSaveInstanceState();
				employeeSalaryItemCustomList = new EmployeeSalaryItemCustomList(mainActivity, employeeSalaryItem, name, GetItemHeight());
				employeeSalaryItemListView.setAdapter(employeeSalaryItemCustomList);
				employeeSalaryItemCustomList.notifyDataSetChanged();
				employeeSalaryItemListView.onRestoreInstanceState(listState);
			} 
			else 
			{
				employeeSalaryItemListView.setAdapter(null);
			}
		}
		else
		{
			employeeSalaryItemListView.setAdapter(null);
		}
	}
	
	/**
	 * Clearing the flag makes the date callback set the month filter instead of exporting.
	 */
	public void SelectMonthDialog()
	{
		exportSalary = false;
		customCalendar.SetDate(R.string.select_a_month, Calendar.getInstance());
		customCalendar.Show(true);
	}
	
	/**
	 * Setting the flag sends the picked date to ExportSalaryReport instead of the filter.
	 */
	public void ExportMonthDialog()
	{
		exportSalary = true;
		customCalendar.SetDate(R.string.export_salary, Calendar.getInstance());
		customCalendar.Show(true);
	}
	
	public void ExportSalaryReport(long date)
	{
		// The loading prompt is hidden only in exportSalaryReportCallBack.
		Utilities.PromptLoading(mainActivity, true);
		mainActivity.networkConnection.SetMethodName("exportSalaryReport");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("date", ""+date);
		mainActivity.networkConnection.PostResult(exportSalaryReportCallBack);
	}
	
	public void GetEmployeeSalaryDetails()
	{
		
	}
	
	/**
	 * Only data rows are recoloured: the clicked one turns light gray and all others turn
	 * transparent. Header colours stay unchanged.
	 */
	public void ItemClicked(View view)
	{
		for (EmployeeSalaryItem item : employeeSalaryItemList.values())
		{
			if (item.GetView()==view)
			{
				item.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
			}
			else
			{
				item.GetView().setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
	
	/**
	 * Resets the month, selection and sort, destroys all items, and then UpdateListView removes
	 * the adapter because the map is empty.
	 */
	public void Clear()
	{
		selectedMonth = 0;
		selectedKey = "";
		sorting = SORTING.BY_NAME;
		sortingIcon.Remove();
		ClearItemList();
		UpdateListView();
	}
	
	@Override
	public void TextChanged(String text)
	{		
		// Filtering is local; no request is sent.
		filterText = text;
		UpdateListView();
	}
	
	@Override
	public void UpdateList()
	{
		// Reloaded rows get new views and therefore new hash keys, so the old selection cannot
		// stay valid.
		selectedKey = "";
    	GetEmployeeSalaryList();
	}
	
	protected NetworkResultCallBack getEmployeeSalaryListCallBack = new NetworkResultCallBack()
	{
		@Override
		public void Callback(final String result)
		{
			// The view changes below are posted through runOnUiThread.
			mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String errorMessage = "";
					
					try
					{
						// A null or empty response is treated as a failure with a fixed message.
						if (result==null||result.equals(""))
						{
							errorMessage = "Failed to retrieve employee salary list ";
						}
						else
						{							
							JSONObject json = new JSONObject(result);
							Utilities.Debug("result:"+result);
	        				// A result of 0 means success; any other value shows the server's
	        				// errorMessage.
	        				if (json.getInt("result")==0)
	        				{
	        					// Old items are cleared only after a successful result, so a
	        					// failed reload leaves the current list in place.
	        					ClearItemList();
	        					JSONArray jsonArray = json.getJSONArray("employeeSalary");
	    						
	    						for (int i=0; i<jsonArray.length(); ++i)
	    						{
	    							JSONObject jsonObject = jsonArray.getJSONObject(i);
	    							
	    							// Money values are rounded to two decimals before they are
	    							// stored; a missing key throws JSONException and shows the
	    							// generic error.
	    							InsertItem(jsonObject.getInt("id"), 
	    									jsonObject.getString("employeeName"),
	    									jsonObject.getLong("month"),
	    									Utilities.RoundTwoDecimals(jsonObject.getDouble("salary1")),
	    									Utilities.RoundTwoDecimals(jsonObject.getDouble("salary2")),
	    									Utilities.RoundTwoDecimals(jsonObject.getDouble("bonus")),
	    									Utilities.RoundTwoDecimals(jsonObject.getDouble("commission")),
	    									jsonObject.getInt("cpf"),
											Utilities.RoundTwoDecimals(jsonObject.getDouble("cpfAmount")),
	    									jsonObject.getInt("employeeId"));
	    						}
	    						
	    						// The list is rebuilt once, after all records have been inserted.
	    						UpdateListView();
	        				}
	        				else
	        				{
	        					errorMessage = json.getString("errorMessage");
	        				}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						errorMessage = "Failed to retrieve employee salary list ";
					}
					
					if (!errorMessage.equals(""))
					{
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					}
				}
			});
		}
	};
	
	protected View.OnClickListener onGroupClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			for (EmployeeSalaryItem item : groupList.values())
			{
				// Headers are matched by their view's hashCode; toggling open shows or hides that
				// employee's rows on the next rebuild.
				if (item.GetView().hashCode()==v.hashCode())
				{
					item.SetOpen(!item.GetOpen());
					UpdateListView();
					break;
				}
			}
		}
	};
	
	protected DatePickerDialog.OnDateSetListener selectMonthListener = new DatePickerDialog.OnDateSetListener()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			Utilities.Debug("excelDateListener"+year+":"+monthOfYear+":"+dayOfMonth);
			
			// Callbacks arriving within 500 ms of the last accepted one are ignored, so one pick
			// acts only once.
			if (System.currentTimeMillis()-selectMonthTimer>500)
			{
				selectMonthTimer = System.currentTimeMillis();
				
				// new Date() carries the current time of day, which stays in the stored value.
				Date selectDate = new Date();
				// Day 1 first, so that today's day cannot roll the picked month over.
				selectDate.setDate(1);
				selectDate.setYear(year-1900);
				selectDate.setMonth(monthOfYear);
				selectDate.setDate(dayOfMonth);
				
				if (!exportSalary)
				{
					// The full timestamp is kept, but the filter compares only the month and year
					// text.
					selectedMonth = selectDate.getTime();
					UpdateListView();
				}
				else
				{
					ExportSalaryReport(selectDate.getTime());
				}
			}
		}
	};
	
	protected NetworkResultCallBack exportSalaryReportCallBack = new NetworkResultCallBack()
	{
		@Override
		public void Callback(final String result)
		{
			mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String errorMessage = "";
					// A null or empty response, a nonzero result or a JSON error each produce an
					// alert.
					if (result==null||result.equals(""))
					{
						errorMessage = "Failed to export salary report";
					}
					else
					{
						try
						{
							JSONObject json = new JSONObject(result);
		    				if (json.getInt("result")!=0)
		    				{
		    					errorMessage = json.getString("errorMessage");
		    				}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							errorMessage = "Failed to export salary report";
						}
					}
					
					if (!errorMessage.equals(""))
					{
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					}
					// Runs on every path, so the prompt shown by ExportSalaryReport is always
					// hidden.
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	/**
	 * Shared by the toolbar buttons and every data row; the View identity chooses the branch.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == employeeSalaryAllButton)
			{
				// A month of 0 turns the month filter off.
				selectedMonth = 0;
				UpdateListView();
			}
			else if (view == employeeSalarySelectedDateButton)
			{
				SelectMonthDialog();
			}
			else if (view == employeeSalaryExportButton)
			{
				ExportMonthDialog();
			}
			else if (view == employeeSalaryViewButton)
			{
				// A selection must exist and still be in the map; otherwise an alert asks the user
				// to select an item.
				if (!selectedKey.equals("") && employeeSalaryItemList.containsKey(selectedKey))
				{
					EmployeeSalaryItem item = employeeSalaryItemList.get(selectedKey);
					if (item!=null)
					{
						// The screen is switched first, then the details view gets this row's
						// values and loads the details for its employee id and month.
						mainActivity.SetScreen(MainActivity.SCREEN.EMPLOYEESALARYDETAILS);
						mainActivity.employeeSalaryDetails.SetData(item.GetId(),
																	item.GetSalary1(),
																	item.GetSalary2(),
																	item.GetBonus(),
																	item.GetCommission(),
																	item.GetCpf(),
																	item.GetCpfAmount(),
																	item.GetEmployeeName());
						mainActivity.employeeSalaryDetails.GetEmployeeSalaryDetails(item.GetEmployeeId(), item.GetMonth());
						mainActivity.welcomeWithTitle.SetChildTitle("EMPLOYEE SALARY DETAILS - "+item.GetEmployeeName());
					}
				}
				else
				{
					Utilities.PromptAlert(mainActivity, "Error", mainActivity.getString(R.string.select_an_item), "OK");
				}
			}
			else if (view != employeeSalarySortByEmployeeNameButton
				&&view != employeeSalarySortByMonthButton
				&&view != employeeSalarySortBySalary1Button)
			{
				// Any other view is looked up as a data row by its hash key; a match becomes
				// selectedKey, and ItemClicked then sets the highlight.
				String key = ""+view.hashCode();
				if (employeeSalaryItemList.containsKey(key))
				{
					selectedKey = key;
				}
				
				ItemClicked(view);
			}
		}
	};
	
	public View GetView()
	{
		return mainView;
	}
}
