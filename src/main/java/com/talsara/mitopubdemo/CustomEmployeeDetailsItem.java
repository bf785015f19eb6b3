/*
 * Runs a dialog for adding or editing one employee's pay record: employee, working hour, salary
 * tier, monthly or hourly pay, commission and CPF. SetEmployeeItemList, SetItemList and
 * GetWorkingHourList fill the spinners. GetEmployeeDetails stores the employee id and requests any
 * saved record, and a found record is loaded through SetData. The salary tier listener shows or
 * collapses the pay sections by tier id, and while a CPF field has focus, the percentage and
 * amount fields recompute each other. Confirm reads every field, hides the dialog and posts an add
 * or edit request on the activity's shared network connection. On success the callback refreshes
 * its list; on failure an alert reopens the dialog.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one inflated view and one Dialog for its whole life. Clear puts the fields back into add
 * mode for reuse.
 */
public class CustomEmployeeDetailsItem {
	private View mainView;
	private MainActivity mainActivity;
	
	private TextView customEmployeeDetailsItemTitle;
	private LinearLayout customEmployeeDetailsItemCloseButton;
	private TextView customEmployeeDetailsItemEmployeeName;
	private Spinner customEmployeeDetailsItemEmployeeNameSpinner;
	private TextView customEmployeeDetailsItemWorkingHour;
	private Spinner customEmployeeDetailsItemWorkingHourSpinner;
	private TextView customEmployeeDetailsItemSalaryTier;
	private Spinner customEmployeeDetailsItemSalaryTierSpinner;
	private TextView customEmployeeDetailsItemMonthlySalary;
	private TextView customEmployeeDetailsItemMonthlySalary$;
	private EditText customEmployeeDetailsItemMonthlySalaryText;
	private TextView customEmployeeDetailsItemHourlySalary;
	private TextView customEmployeeDetailsItemHourlySalary$;
	private EditText customEmployeeDetailsItemHourlySalaryText;
	private TextView customEmployeeDetailsItemCommission;
	private TextView customEmployeeDetailsItemCommissionStartText;
	private EditText customEmployeeDetailsItemMinCommissionSalesText;
	private TextView customEmployeeDetailsItemCommissionMiddleText;
	private EditText customEmployeeDetailsItemCommissionRateText;
	private TextView customEmployeeDetailsItemCommissionEndText;
	private TextView customEmployeeDetailsItemCpfText;
	private LinearLayout customEmployeeDetailsItemYesButton;
	private LinearLayout customEmployeeDetailsItemNoButton;
	private TextView customEmployeeDetailsItemYesButtonText;
	private TextView customEmployeeDetailsItemNoButtonText;
	private TextView customEmployeeDetailsItemCpfPercentage;
	private EditText customEmployeeDetailsItemCpfPercentageText;
	private TextView customEmployeeDetailsItemCpfPercentage2;
	private TextView customEmployeeDetailsItemCpfAmount;
	private TextView customEmployeeDetailsItemCpfAmount$;
	private EditText customEmployeeDetailsItemCpfAmountText;
	private LinearLayout customEmployeeDetailsItemConfirmButton;
	private TextView customEmployeeDetailsItemConfirmButtonText;
	private LinearLayout customEmployeeDetailsItemMonthlySalaryLayout;
	private LinearLayout customEmployeeDetailsItemHourlySalaryLayout;
	private LinearLayout customEmployeeDetailsItemCommissionLayout;
	private LinearLayout customEmployeeDetailsItemCpfButtonLayout;
	private LinearLayout customEmployeeDetailsItemCpfLayout;
	private LinearLayout customEmployeeDetailsItemCpfLayout2;
	private LinearLayout customEmployeeDetailsItemEmptyLayout;
	
	/**
	 * Maps display text to an id. Each spinner shows only the keys of its map, so a selected
	 * item's id is found by looking its text up here.
	 */
	private Map<String, Integer> customEmployeeDetailsItemEmployeeList;
	private Map<String, Integer> customEmployeeDetailsItemSalaryTierList;
	/**
	 * Keys are formatted time ranges built by InsertWorkingHourItem, not names.
	 */
	private Map<String, Integer> customEmployeeDetailsItemWorkingHourList;
	
	/**
	 * Created hidden in the constructor and toggled with show/hide, never dismissed, so the typed
	 * values survive while it is hidden.
	 */
	private Dialog customEmployeeDetailsItemDialog;
	
	/**
	 * Both EnableCpf and EnableCpfPercentage write this flag, so the later of the two calls
	 * decides it. AddEmployeeDetails and EditEmployeeDetails send it as "cpf".
	 */
	private boolean cpfEnabled = true;
	private boolean monthlySalaryEnabled = true;
	private boolean commissionEnabled = true;
	private boolean hourlySalaryEnabled = false;
	
	private CustomTierItemCallBack customEmployeeDetailsItemCallBack;
	
	/**
	 * Record id set by SetData from a loaded record. When it is above 0, Confirm edits that
	 * record; at 0, Confirm adds a new one. Clear sets it back to 0.
	 */
	private int id = 0;
	/**
	 * Set only by GetEmployeeDetails and reset by Clear. AddEmployeeDetails refuses to post while
	 * it is 0.
	 */
	private int employeeId = 0;
	// The tier last applied by the tier listener or loaded by SetData. When the listener sees the
	// same tier again, a CPF flag that is off stays off.
	private int cpfTierId = -1;
	
	/**
	 * Adapters are kept so the SetSelected*SpinnerItem methods can turn a display text into a
	 * position.
	 */
	private SpinnerItemCustomList spinnerItemCustomList;
	private SpinnerItemCustomList spinnerEmployeeItemCustomList;
	private SpinnerItemCustomList spinnerWorkingHourCustomList;
	
	/**
	 * Inflates the layout, looks up every view and applies the shared typeface. It then wires the
	 * listeners, wraps the view in a title-less dialog and sets the starting visibility of the pay
	 * sections.
	 */
	public CustomEmployeeDetailsItem(MainActivity activity){
		mainActivity = activity;
		// Inflated without a parent, so the root gets its layout params explicitly before it
		// becomes the dialog's content.
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.customemployeedetailsitem, null);
		
		customEmployeeDetailsItemTitle = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_Title);
		// SetFont returns the view it styled, and each styled view is stored back into its field.
		customEmployeeDetailsItemTitle = Utilities.SetFont(mainActivity, customEmployeeDetailsItemTitle, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemCloseButton = (LinearLayout) mainView.findViewById(R.id.customEmployeeDetailsItem_CloseButton);
		
		customEmployeeDetailsItemEmployeeName = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_EmployeeName);
		customEmployeeDetailsItemEmployeeName = Utilities.SetFont(mainActivity, customEmployeeDetailsItemEmployeeName, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemEmployeeNameSpinner = (Spinner) mainView.findViewById(R.id.customEmployeeDetailsItem_EmployeeNameSpinner);
		
		customEmployeeDetailsItemWorkingHour = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_WorkingHour);
		customEmployeeDetailsItemWorkingHour = Utilities.SetFont(mainActivity, customEmployeeDetailsItemWorkingHour, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemWorkingHourSpinner = (Spinner) mainView.findViewById(R.id.customEmployeeDetailsItem_WorkingHourSpinner);
		
		customEmployeeDetailsItemSalaryTier = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_SalaryTier);
		customEmployeeDetailsItemSalaryTier = Utilities.SetFont(mainActivity, customEmployeeDetailsItemSalaryTier, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemSalaryTierSpinner = (Spinner) mainView.findViewById(R.id.customEmployeeDetailsItem_SalaryTierSpinner);
		
		customEmployeeDetailsItemMonthlySalary = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_MonthlySalary);
		customEmployeeDetailsItemMonthlySalary = Utilities.SetFont(mainActivity, customEmployeeDetailsItemMonthlySalary, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemMonthlySalary$ = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_MonthlySalary$);
		customEmployeeDetailsItemMonthlySalary$ = Utilities.SetFont(mainActivity, customEmployeeDetailsItemMonthlySalary$, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemMonthlySalaryText = (EditText) mainView.findViewById(R.id.customEmployeeDetailsItem_MonthlySalaryText);
		customEmployeeDetailsItemMonthlySalaryText = Utilities.SetFont(mainActivity, customEmployeeDetailsItemMonthlySalaryText, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemHourlySalary = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_HourlySalary);
		customEmployeeDetailsItemHourlySalary = Utilities.SetFont(mainActivity, customEmployeeDetailsItemHourlySalary, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemHourlySalary$ = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_HourlySalary$);
		customEmployeeDetailsItemHourlySalary$ = Utilities.SetFont(mainActivity, customEmployeeDetailsItemHourlySalary$, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemHourlySalaryText = (EditText) mainView.findViewById(R.id.customEmployeeDetailsItem_HourlySalaryText);
		customEmployeeDetailsItemHourlySalaryText = Utilities.SetFont(mainActivity, customEmployeeDetailsItemHourlySalaryText, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemCommission = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_Commission);
		customEmployeeDetailsItemCommission = Utilities.SetFont(mainActivity, customEmployeeDetailsItemCommission, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemCommissionStartText = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_CommissionStartText);
		customEmployeeDetailsItemCommissionStartText = Utilities.SetFont(mainActivity, customEmployeeDetailsItemCommissionStartText, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemMinCommissionSalesText = (EditText) mainView.findViewById(R.id.customEmployeeDetailsItem_MinCommissionSalesText);
		customEmployeeDetailsItemMinCommissionSalesText = Utilities.SetFont(mainActivity, customEmployeeDetailsItemMinCommissionSalesText, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemCommissionMiddleText = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_CommissionMiddleText);
		customEmployeeDetailsItemCommissionMiddleText = Utilities.SetFont(mainActivity, customEmployeeDetailsItemCommissionMiddleText, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemCommissionRateText = (EditText) mainView.findViewById(R.id.customEmployeeDetailsItem_CommissionRateText);
		customEmployeeDetailsItemCommissionRateText = Utilities.SetFont(mainActivity, customEmployeeDetailsItemCommissionRateText, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemCommissionEndText = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_CommissionEndText);
		customEmployeeDetailsItemCommissionEndText = Utilities.SetFont(mainActivity, customEmployeeDetailsItemCommissionEndText, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemCpfText = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_Cpf);
		customEmployeeDetailsItemCpfText = Utilities.SetFont(mainActivity, customEmployeeDetailsItemCpfText, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemYesButton = (LinearLayout) mainView.findViewById(R.id.customEmployeeDetailsItem_YesButton);
		
		customEmployeeDetailsItemNoButton = (LinearLayout) mainView.findViewById(R.id.customEmployeeDetailsItem_NoButton);
		
		customEmployeeDetailsItemYesButtonText = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_YesButtonText);
		customEmployeeDetailsItemYesButtonText = Utilities.SetFont(mainActivity, customEmployeeDetailsItemYesButtonText, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemNoButtonText = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_NoButtonText);
		customEmployeeDetailsItemNoButtonText = Utilities.SetFont(mainActivity, customEmployeeDetailsItemNoButtonText, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemCpfPercentage = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_CpfPercentage);
		customEmployeeDetailsItemCpfPercentage = Utilities.SetFont(mainActivity, customEmployeeDetailsItemCpfPercentage, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemCpfPercentageText = (EditText) mainView.findViewById(R.id.customEmployeeDetailsItem_CpfPercentageText);
		customEmployeeDetailsItemCpfPercentageText = Utilities.SetFont(mainActivity, customEmployeeDetailsItemCpfPercentageText, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemCpfPercentage2 = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_CpfPercentage2);
		customEmployeeDetailsItemCpfPercentage2 = Utilities.SetFont(mainActivity, customEmployeeDetailsItemCpfPercentage2, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemCpfAmount = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_CpfAmount);
		customEmployeeDetailsItemCpfAmount = Utilities.SetFont(mainActivity, customEmployeeDetailsItemCpfAmount, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemCpfAmount$ = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_CpfAmount$);
		customEmployeeDetailsItemCpfAmount$ = Utilities.SetFont(mainActivity, customEmployeeDetailsItemCpfAmount$, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemCpfAmountText = (EditText) mainView.findViewById(R.id.customEmployeeDetailsItem_CpfAmountText);
		customEmployeeDetailsItemCpfAmountText = Utilities.SetFont(mainActivity, customEmployeeDetailsItemCpfAmountText, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemConfirmButton = (LinearLayout) mainView.findViewById(R.id.customEmployeeDetailsItem_ConfirmButton);
		
		customEmployeeDetailsItemConfirmButtonText = (TextView) mainView.findViewById(R.id.customEmployeeDetailsItem_ConfirmButtonText);
		customEmployeeDetailsItemConfirmButtonText = Utilities.SetFont(mainActivity, customEmployeeDetailsItemConfirmButtonText, mainActivity.futuraLTMediumTypeFace);
		
		customEmployeeDetailsItemMonthlySalaryLayout = (LinearLayout) mainView.findViewById(R.id.customEmployeeDetailsItem_MonthlySalaryLayout);
		customEmployeeDetailsItemHourlySalaryLayout = (LinearLayout) mainView.findViewById(R.id.customEmployeeDetailsItem_HourlySalaryLayout);
		customEmployeeDetailsItemCommissionLayout = (LinearLayout) mainView.findViewById(R.id.customEmployeeDetailsItem_CommissionLayout);
		customEmployeeDetailsItemCpfButtonLayout = (LinearLayout) mainView.findViewById(R.id.customEmployeeDetailsItem_CpfButtonLayout);
		customEmployeeDetailsItemCpfLayout = (LinearLayout) mainView.findViewById(R.id.customEmployeeDetailsItem_CpfLayout);
		customEmployeeDetailsItemCpfLayout2 = (LinearLayout) mainView.findViewById(R.id.customEmployeeDetailsItem_CpfLayout2);
		customEmployeeDetailsItemEmptyLayout = (LinearLayout) mainView.findViewById(R.id.customEmployeeDetailsItem_EmptyLayout);
	
		// Only the salary tier spinner gets a selection listener. The employee and working hour
		// spinners are read only when Confirm is pressed.
		customEmployeeDetailsItemCloseButton.setOnClickListener(onClickListener);
		customEmployeeDetailsItemYesButton.setOnClickListener(onClickListener);
		customEmployeeDetailsItemNoButton.setOnClickListener(onClickListener);
		customEmployeeDetailsItemConfirmButton.setOnClickListener(onClickListener);
		customEmployeeDetailsItemSalaryTierSpinner.setOnItemSelectedListener(onItemSelectedListener);
		// The CPF text watchers are not attached here. The focus listener adds and removes them as
		// each field gains and loses focus.
		customEmployeeDetailsItemCpfPercentageText.setOnFocusChangeListener(onFocusChangeListener);
		customEmployeeDetailsItemCpfAmountText.setOnFocusChangeListener(onFocusChangeListener);
		
		customEmployeeDetailsItemEmployeeList = new HashMap<String, Integer>();
		customEmployeeDetailsItemSalaryTierList = new HashMap<String, Integer>();
		customEmployeeDetailsItemWorkingHourList = new HashMap<String, Integer>();
		
		customEmployeeDetailsItemDialog = new Dialog(mainActivity);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above the next two.
		customEmployeeDetailsItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		customEmployeeDetailsItemDialog.setContentView(mainView);
		customEmployeeDetailsItemDialog.setCanceledOnTouchOutside(true);
		customEmployeeDetailsItemDialog.setOnCancelListener(onCancelListener);
		// Sizes the window before it is first shown, then keeps the dialog hidden until
		// Show(true).
		UpdateLayout();
		customEmployeeDetailsItemDialog.hide();
		// Starting state: the monthly, commission and both CPF rows are visible and the hourly row
		// is collapsed. Because EnableCpfPercentage runs last, cpfEnabled ends as true.
		EnableMonthlySalary(monthlySalaryEnabled);
		EnableCommission(commissionEnabled);
		EnableHourlySalary(hourlySalaryEnabled);
		EnableCpf(cpfEnabled);
		EnableCpfPercentage(cpfEnabled);
	}
	
	/**
	 * Runs when the dialog is cancelled by back or a touch outside. It refreshes the host list
	 * just as the Close button does.
	 */
	protected OnCancelListener onCancelListener = new OnCancelListener(){
		@Override
		public void onCancel(DialogInterface dialog) {
			if(customEmployeeDetailsItemCallBack != null){
				customEmployeeDetailsItemCallBack.UpdateList();
			}
		}
	};
	
	/**
	 * Handles the getWorkingHourList response and rebuilds the working hour spinner from it.
	 */
	protected NetworkResultCallBack getWorkingHourListCallBack = new NetworkResultCallBack(){
		@Override
		public void Callback(final String result) {
			// Posts the handling to the UI thread because it changes views and spinner adapters.
			mainActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					String errorMessage = "";
					try{
						// A null or empty response falls through to the generic error message.
						if(result != null && !result.equals("")){
							JSONObject resultObject=new JSONObject(result);
							Utilities.Debug("result:" + result);
							// A "result" of 0 means success. Any other value is reported through
							// the server's "errorMessage" text.
							if(resultObject.getInt("result")==0){
								// Clearing first makes the response replace the list instead of
								// merging into it.
								customEmployeeDetailsItemWorkingHourList.clear();
								JSONArray workingHourArray = resultObject.getJSONArray("workingHour");
								for(int i = 0; i<workingHourArray.length(); i++){
									JSONObject workingHourObject = workingHourArray.getJSONObject(i);
									int id = workingHourObject.getInt("id");
									long startTime = workingHourObject.getLong("startTime");
									long endTime = workingHourObject.getLong("endTime");
									long phStartTime = workingHourObject.getLong("phStartTime");
									long phEndTime = workingHourObject.getLong("phEndTime");
									// The formatted text becomes the map key. Two hours that
									// format to the same text collapse into one entry, and the
									// later id wins.
									InsertWorkingHourItem(id, startTime, endTime, phStartTime, phEndTime);
								}
								// Selects position 0 on the current adapter. UpdateWorkingHourList
								// then installs a new adapter built from the map's keys.
								customEmployeeDetailsItemWorkingHourSpinner.setSelection(0);
								UpdateWorkingHourList();
							}
							else{
								errorMessage = resultObject.getString("errorMessage");
							}
						}
						else{
							errorMessage = "Failed to retrieve working hour list";
						}
					}
					catch (JSONException e) { 
						e.printStackTrace();
						errorMessage = "Failed to retrieve working hour list";
					} 
					// Each failure path only records a message, so at most one alert is shown at
					// the end.
					if(!errorMessage.equals("")){
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					}
				}
			});
		}
	};
	
	/**
	 * Handles the getEmployeeDetailsById response: it loads the stored pay record and selects its
	 * working hour.
	 */
	protected NetworkResultCallBack getEmployeeDetailsCallBack = new NetworkResultCallBack(){
		@Override
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					String errorMessage = "";
					try{
						if(result != null && !result.equals("")){
							JSONObject resultObject=new JSONObject(result);
							Utilities.Debug("result:" + result);
							if(resultObject.getInt("result")==0){
								JSONObject employeeDetailsObject = resultObject.getJSONObject("employeeDetails");
								// An employeeDetails object without "id" means no record exists
								// yet. SetData is skipped, the form stays in add mode and id
								// remains 0.
								if(employeeDetailsObject.has("id")){
									int id = employeeDetailsObject.getInt("id");
									String employeeName = employeeDetailsObject.getString("employeeName");
									String tierName = employeeDetailsObject.getString("tierName");
									double monthlySalary = Utilities.RoundTwoDecimals(employeeDetailsObject.getDouble("monthlySalary"));
									double minCommissionSales = Utilities.RoundTwoDecimals(employeeDetailsObject.getDouble("minCommissionSales"));
									double commissionPercentage = Utilities.RoundTwoDecimals(employeeDetailsObject.getDouble("commissionPercentage"));
									double hourlyRate = Utilities.RoundTwoDecimals(employeeDetailsObject.getDouble("hourlyRate"));
									// cpfAmount is sent on to SetData, which derives the CPF
									// percentage from it and the monthly salary.
									boolean cpf = employeeDetailsObject.getBoolean("cpf");
									double cpfAmount = Utilities.RoundTwoDecimals(employeeDetailsObject.getDouble("cpfAmount"));
									SetData(id, employeeName, tierName, monthlySalary, minCommissionSales, commissionPercentage, hourlyRate, cpf, cpfAmount);						
								}
								// getJSONObject throws when "workingHour" is absent. That
								// JSONException takes the generic error path even if the record
								// above was already loaded.
								JSONObject workingHourObject = resultObject.getJSONObject("workingHour");
								if(workingHourObject.has("startTime")){
									long startTime = workingHourObject.getLong("startTime");
									long endTime = workingHourObject.getLong("endTime");
									long phStartTime = workingHourObject.getLong("phStartTime");
									long phEndTime = workingHourObject.getLong("phEndTime");
									// Builds exactly the same format as InsertWorkingHourItem, so
									// the text lookup in SetSelectedWorkingHourSpinnerItem can
									// find the matching spinner entry.
									String workingHourText = Utilities.FormatDate(new Date(startTime), "hh:mma") + " - " +
											Utilities.FormatDate(new Date(endTime), "hh:mma") + ", " + "(PH)" + 
											Utilities.FormatDate(new Date(phStartTime), "hh:mma") + " - " +
											Utilities.FormatDate(new Date(phEndTime), "hh:mma");
									SetSelectedWorkingHourSpinnerItem(workingHourText);
								}
							}
							else{
								errorMessage = resultObject.getString("errorMessage");
							}
						}
						else{
							errorMessage = "Failed to retrieve employee details list ";
						}
					}
					catch (JSONException e) { 
						e.printStackTrace();
						errorMessage = "Failed to retrieve employee details list ";
					} 
					if(!errorMessage.equals("")){
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					}
				}
			});
		}
	};
	
	/**
	 * Maps the selected tier id to the visible pay sections and decides the CPF state for that
	 * tier.
	 */
	protected OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
			String selectedText = "";
			try{
			// If the spinner has no adapter, getSelectedItem is null and toString throws. The text
			// then stays empty, which GetSalaryTierId maps to 0 unless the tier map holds such a
			// key.
			selectedText = customEmployeeDetailsItemSalaryTierSpinner.getSelectedItem().toString();
			}
			catch(Exception e){}
			int tierId = GetSalaryTierId(selectedText);
			// Tier 1 shows monthly salary and commission, tier 2 only monthly salary, and tier 3
			// only hourly salary. Any other id, including 0 for an unknown name, collapses all
			// three sections.
			EnableMonthlySalary(tierId == 1 || tierId == 2);
			EnableCommission(tierId == 1);
			EnableHourlySalary(tierId == 3);
			// The CPF Yes/No row is shown only for tiers 1 and 2.
			customEmployeeDetailsItemCpfButtonLayout.setLayoutParams((tierId == 1 || tierId == 2)?Utilities.EQUALHEIGHTPARAMS:Utilities.NOWIDTHHEIGHTPARAMS);
			// A loaded record's tier keeps its CPF flag when off; any other tier starts with CPF on.
			boolean cpf = tierId != cpfTierId || cpfEnabled;
			// Example: with tier 2 and CPF switched off, selecting tier 1 gives cpf = (1 != 2) ||
			// false = true. CPF turns back on and both CPF rows show.
			EnableCpfPercentage((tierId == 1 || tierId == 2) && cpf);
			// This runs after EnableCpfPercentage, so tier 3 ends with cpfEnabled true (unless a
			// loaded record has it off) even though its percentage row is hidden.
			EnableCpf((tierId == 1 || tierId == 2 || tierId == 3) && cpf);
			cpfTierId = tierId;
			// For tier ids above 2, a spacer with weight 0.3 takes the space freed by the
			// collapsed sections. Otherwise the spacer is collapsed.
			customEmployeeDetailsItemEmptyLayout.setLayoutParams(tierId > 2 ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.3f) : Utilities.NOWIDTHHEIGHTPARAMS);
		}
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	/**
	 * Handles the addEmployeeDetails response after AddEmployeeDetails has hidden the dialog and
	 * shown the loading prompt.
	 */
	protected NetworkResultCallBack addEmployeeDetailsCallBack = new NetworkResultCallBack(){
		@Override
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					String errorMessage = "";
					try{
						if(result != null && !result.equals("")){
							JSONObject resultObject=new JSONObject(result);
							Utilities.Debug("result:" + result);
							if(resultObject.getInt("result")==0){
								// On success the dialog stays hidden and the host is asked to
								// refresh its list.
								if(customEmployeeDetailsItemCallBack != null){
									customEmployeeDetailsItemCallBack.UpdateList();
								}
							}
							else{
								errorMessage = resultObject.getString("errorMessage");
							}
						}
						else{
							errorMessage = "Failed to add employee details";
						}
					}
					catch (JSONException e) { 
						e.printStackTrace();
						errorMessage = "Failed to add employee details";
					} 
					if(!errorMessage.equals("")){
						// Closing this alert runs onClosePopUpListener, which reopens the dialog
						// with the user's values still in place.
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", onClosePopUpListener);
					}
					// Runs on every path, closing the loading prompt opened by AddEmployeeDetails.
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	/**
	 * Handles the editEmployeeDetails response. It behaves like the add handler and differs only
	 * in its failure message.
	 */
	protected NetworkResultCallBack editEmployeeDetailsCallBack = new NetworkResultCallBack(){
		@Override
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					String errorMessage = "";
					try{
						if(result != null && !result.equals("")){
							JSONObject resultObject=new JSONObject(result);
							Utilities.Debug("result:" + result);
							if(resultObject.getInt("result")==0){
								if(customEmployeeDetailsItemCallBack != null){
									customEmployeeDetailsItemCallBack.UpdateList();
								}
							}
							else{
								errorMessage = resultObject.getString("errorMessage");
							}
						}
						else{
							errorMessage = "Failed to edit employee details";
						}
					}
					catch (JSONException e) { 
						e.printStackTrace();
						errorMessage = "Failed to edit employee details";
					} 
					if(!errorMessage.equals("")){
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", onClosePopUpListener);
					}
					// Runs on every path, closing the loading prompt opened by
					// EditEmployeeDetails.
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	/**
	 * One listener serves the Close, Yes, No and Confirm buttons, and it tells them apart by view
	 * identity.
	 */
	protected OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == customEmployeeDetailsItemCloseButton){
				// Hiding does not fire the cancel listener, so the host refresh is requested here
				// directly.
				Show(false);
				if(customEmployeeDetailsItemCallBack != null){
					customEmployeeDetailsItemCallBack.UpdateList();
				}
			}
			else if(v == customEmployeeDetailsItemYesButton){
				// Both calls are needed: EnableCpf shows the CPF amount row and
				// EnableCpfPercentage shows the percentage row and highlights Yes. Both set
				// cpfEnabled.
				EnableCpf(true);
				EnableCpfPercentage(true);
			}
			else if(v == customEmployeeDetailsItemNoButton){
				EnableCpf(false);
				EnableCpfPercentage(false);
			}
			else if(v == customEmployeeDetailsItemConfirmButton){
				// An id loaded through SetData means the form holds an existing record, so Confirm
				// edits it instead of adding a new one.
				if(id > 0){
					EditEmployeeDetails();
				}
				else{
					AddEmployeeDetails();
				}
			}
		}
	};
	
	/**
	 * Attaches each CPF text watcher only while its own field has focus. A programmatic setText on
	 * the other field therefore never fires that field's watcher, so the two fields cannot update
	 * each other in a loop.
	 */
	protected OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener(){
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if(hasFocus){
				if(view == customEmployeeDetailsItemCpfPercentageText){
					Utilities.Debug("customEmployeeDetailsItemCpfPercentageText");
					// Focus is gained and lost in turn, so each add is paired with the remove
					// below and the watcher is not stacked.
					customEmployeeDetailsItemCpfPercentageText.addTextChangedListener(cpfPercentageTextWatcher);
				}
				else if(view == customEmployeeDetailsItemCpfAmountText){
					Utilities.Debug("customEmployeeDetailsItemCpfAmountText");
					customEmployeeDetailsItemCpfAmountText.addTextChangedListener(cpfAmountTextWatcher);
				}
			}
			else{
				if(view == customEmployeeDetailsItemCpfPercentageText){
					Utilities.Debug("remove customEmployeeDetailsItemCpfPercentageText");
					customEmployeeDetailsItemCpfPercentageText.removeTextChangedListener(cpfPercentageTextWatcher);
				}
				else if(view == customEmployeeDetailsItemCpfAmountText){
					Utilities.Debug("remove customEmployeeDetailsItemCpfAmountText");
					customEmployeeDetailsItemCpfAmountText.removeTextChangedListener(cpfAmountTextWatcher);
				}
			}
		}
	};
	
	/**
	 * Passed to the error alerts so that closing an alert shows the hidden dialog again.
	 */
	protected OnClickListener onClosePopUpListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Show(true);
		}
	};
	
	/**
	 * Recomputes the CPF amount as the user edits the percentage. It rewrites its own field, so it
	 * also handles its own nested calls.
	 */
	protected TextWatcher cpfPercentageTextWatcher = new TextWatcher() {
		private String prevString = "";	
		public void onTextChanged(CharSequence s, int start, int before, int count){	
			
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after){
			// Saves the text before the change, so afterTextChanged can tell whether the text
			// really changed.
			prevString = s.toString();
		}
		public void afterTextChanged(Editable et){      	
			// The guard ends the recursion caused by setText below. Example: typing "0" parses to
			// 0 and clears the field. The nested call then sees "0" become "", sets "" again, and
			// the third call finds "" equal to "" and stops.
			if(!et.toString().equals(prevString)){
				Utilities.Debug("cpfPercentageTextWatcher " + et.toString());
				double percentage = 0;
				try{
					percentage = Double.parseDouble(et.toString());
				}
				catch(Exception ex){}
				if(percentage == 0){
					customEmployeeDetailsItemCpfPercentageText.setText("");
				}
				else{
					customEmployeeDetailsItemCpfPercentageText.setText(Utilities.RoundTwoDecimalsInText(percentage));
				}
				// The outer call also runs this after any nested calls have returned, so the
				// amount field may be written more than once per keystroke.
				UpdateCpfAmount(percentage);
			}
	    }
	};
	
	/**
	 * Recomputes the CPF percentage as the user edits the amount. It does not rewrite its own
	 * field, so no guard is needed.
	 */
	protected TextWatcher cpfAmountTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count){	
			
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		public void afterTextChanged(Editable et){      	
			// Blank or unparsable text counts as 0, which makes UpdateCpfPercentage show a 0
			// percentage.
			double amount = 0;
			try{
				amount = Double.parseDouble(et.toString());
			}
			catch(Exception ex){}
			UpdateCpfPercentage(amount);			
	    }
	};
	
	/**
	 * Sizes the dialog to two thirds of the screen width and four fifths of its height. For
	 * example, 1200 by 800 gives 800 by 640.
	 */
	public void UpdateLayout(){
		customEmployeeDetailsItemDialog.getWindow().setLayout(Utilities.SCREENWIDTH * 2 / 3, Utilities.SCREENHEIGHT * 4 / 5);
	}
	
	/**
	 * Row height for the spinner adapters: half the tier spinner's current height. This is 0 if
	 * the spinner has not been laid out yet.
	 */
	public int GetItemHeight(){
		return customEmployeeDetailsItemSalaryTierSpinner.getHeight() / 2;
	}
	
	public void SetCallBack(CustomTierItemCallBack callBack){
		customEmployeeDetailsItemCallBack = callBack;
	}
	
	/**
	 * Posts the request with the activity's stored credentials. The list is filled later by
	 * getWorkingHourListCallBack.
	 */
	public void GetWorkingHourList(){
		// The method name and parameters are held by the activity's shared connection, so each
		// request clears the parameters before adding its own.
		mainActivity.networkConnection.SetMethodName("getWorkingHourList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.PostResult(getWorkingHourListCallBack);
	}
	
	/**
	 * Formats the four times as "start - end, (PH)start - end" with the pattern hh:mma and maps
	 * that text to the working hour id.
	 */
	public void InsertWorkingHourItem(int id, long startTime, long endTime, long phStartTime, long phEndTime){
		String timeText = Utilities.FormatDate(new Date(startTime), "hh:mma") + " - " +
				Utilities.FormatDate(new Date(endTime), "hh:mma") + ", " + "(PH)" + 
				Utilities.FormatDate(new Date(phStartTime), "hh:mma") + " - " +
				Utilities.FormatDate(new Date(phEndTime), "hh:mma");
		customEmployeeDetailsItemWorkingHourList.put(timeText, id);
	}
	
	/**
	 * Rebuilds the working hour adapter from the map's keys in HashMap order, so the entries are
	 * not ordered by id or time. An empty map removes the adapter.
	 */
	public void UpdateWorkingHourList(){
		if(customEmployeeDetailsItemWorkingHourList != null && customEmployeeDetailsItemWorkingHourList.size() > 0){
			String[] name=new String[customEmployeeDetailsItemWorkingHourList.size()];
			customEmployeeDetailsItemWorkingHourList.keySet().toArray(name);
			spinnerWorkingHourCustomList = new SpinnerItemCustomList(mainActivity, name, name, GetItemHeight());
			customEmployeeDetailsItemWorkingHourSpinner.setAdapter(spinnerWorkingHourCustomList);
			spinnerWorkingHourCustomList.notifyDataSetChanged();
		}
		else{
			customEmployeeDetailsItemWorkingHourSpinner.setAdapter(null);
		}
	}
	
	/**
	 * Stores the employee id before posting, so AddEmployeeDetails can use it even if no record is
	 * found. The response goes to getEmployeeDetailsCallBack.
	 */
	public void GetEmployeeDetails(int employeeId){
		this.employeeId = employeeId;
		mainActivity.networkConnection.SetMethodName("getEmployeeDetailsById");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("employeeId", "" + employeeId);
		mainActivity.networkConnection.PostResult(getEmployeeDetailsCallBack);
	}
	
	/**
	 * Replaces the employee list with the map returned by SortByKeys. The spinner entries follow
	 * that map's key iteration order, and an empty or null result removes the adapter.
	 */
	public void SetEmployeeItemList(Map<String, Integer> customList){
		customEmployeeDetailsItemEmployeeList = Utilities.SortByKeys(customList);
		String[] name = null;
		if(customEmployeeDetailsItemEmployeeList != null && customEmployeeDetailsItemEmployeeList.size() > 0){
			name=new String[customEmployeeDetailsItemEmployeeList.size()];
			customEmployeeDetailsItemEmployeeList.keySet().toArray(name);
			spinnerEmployeeItemCustomList = new SpinnerItemCustomList(mainActivity, name, name, GetItemHeight());
			customEmployeeDetailsItemEmployeeNameSpinner.setAdapter(spinnerEmployeeItemCustomList);
			spinnerEmployeeItemCustomList.notifyDataSetChanged();
		}
		else{
			customEmployeeDetailsItemEmployeeNameSpinner.setAdapter(null);
		}
	}	
	
	// Returns the name of the salary tier with the lowest id.
	public String GetFirstSalaryTier(){
		// min == 0 marks that no tier has been seen yet. Example: with A=2, B=1, C=3, A sets min
		// to 2, B replaces it because 2 > 1, and C does not, so "B" is returned. An empty map
		// returns "".
		String tierName = "";
		int min = 0;
		Set<?> set = customEmployeeDetailsItemSalaryTierList.entrySet();
		Iterator<?> i = set.iterator();
		while(i.hasNext()) {
			Map.Entry<?,?> me = (Map.Entry<?,?>)i.next();
			if(min == 0 || min > (Integer)me.getValue()){
				min = (Integer)me.getValue();
				tierName = (String)me.getKey();
			}
		}
		return tierName;
	}
	
	/**
	 * Installs the salary tier map used by GetSalaryTierId, Add and Edit, and builds the tier
	 * spinner from its keys.
	 */
	public void SetItemList(Map<String, Integer> customList){
		customEmployeeDetailsItemSalaryTierList = customList;
		String[] name = null;
		if(customList != null && customList.size() > 0){
			name=new String[customList.size()];
			customList.keySet().toArray(name);
			spinnerItemCustomList = new SpinnerItemCustomList(mainActivity, name, name, GetItemHeight());
			customEmployeeDetailsItemSalaryTierSpinner.setAdapter(spinnerItemCustomList);
			spinnerItemCustomList.notifyDataSetChanged();
			// Selecting the tier with the lowest id makes the tier listener set the matching pay
			// sections for a new record.
			String firstSalaryTier = GetFirstSalaryTier();
			if(!firstSalaryTier.equals("")){
				SetSelectedSalaryTierSpinnerItem(firstSalaryTier);
			}
		}
		else{
			customEmployeeDetailsItemSalaryTierSpinner.setAdapter(null);
		}
	}	
	
	/**
	 * Loads a stored record into the form and switches the dialog to edit mode. The employee and
	 * tier adapters must already be installed, because the two spinner selections look positions
	 * up through them.
	 */
	public void SetData(int id, String employeeName, String salaryTier, double monthlySalary, double minCommissionSales, double commissionPercentage, double hourlyRate, boolean cpf, double cpfAmount){
		this.id = id;
		SetSelectedEmployeeSpinnerItem(employeeName);
		SetSelectedSalaryTierSpinnerItem(salaryTier);
		customEmployeeDetailsItemMonthlySalaryText.setText(Utilities.RoundTwoDecimalsInText(monthlySalary));
		customEmployeeDetailsItemMinCommissionSalesText.setText(Utilities.RoundTwoDecimalsInText(minCommissionSales));
		customEmployeeDetailsItemCommissionRateText.setText(Utilities.RoundTwoDecimalsInText(commissionPercentage));
		customEmployeeDetailsItemHourlySalaryText.setText(Utilities.RoundTwoDecimalsInText(hourlyRate));
		Utilities.Debug("cpfAmount " + cpfAmount + ":" + Utilities.RoundTwoDecimalsInText(cpfAmount));
		// The amount field has no focus here, so its watcher is not attached and writing it does
		// not yet update the percentage.
		customEmployeeDetailsItemCpfAmountText.setText(Utilities.RoundTwoDecimalsInText(cpfAmount));
		// Recording the loaded tier lets the tier listener, when it runs for this tier, keep the
		// record's CPF flag instead of forcing CPF on.
		cpfTierId = GetSalaryTierId(salaryTier);
		EnableCpf(cpf);
		EnableCpfPercentage(cpf);
		// The employee cannot be changed while editing; Clear enables the spinner again.
		customEmployeeDetailsItemEmployeeNameSpinner.setEnabled(false);
		customEmployeeDetailsItemTitle.setText(mainActivity.getString(R.string.edit_employee_details));
		// Derives the percentage from the loaded amount and the salary text set above. Example:
		// salary 2000 and amount 340 give 340 * 100 / 2000 = 17.
		UpdateCpfPercentage(cpfAmount);
	}
	
	/**
	 * Any exception, including when no working hour adapter exists yet, leaves the current
	 * selection unchanged.
	 */
	public void SetSelectedWorkingHourSpinnerItem(String workingHourText){
		try{
		if(!workingHourText.equals("")){
			int position = spinnerWorkingHourCustomList.GetSelectedItemPosition(workingHourText);
			customEmployeeDetailsItemWorkingHourSpinner.setSelection(position); 
		}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Empty text leaves the selection alone. Otherwise the employee adapter must exist, or the
	 * lookup throws.
	 */
	public void SetSelectedEmployeeSpinnerItem(String employeeName){
		if(!employeeName.equals("")){
			int position = spinnerEmployeeItemCustomList.GetSelectedItemPosition(employeeName);
			customEmployeeDetailsItemEmployeeNameSpinner.setSelection(position); 
		}
	}
	
	/**
	 * Same rule as the employee lookup, applied to the salary tier adapter.
	 */
	public void SetSelectedSalaryTierSpinnerItem(String salaryTier){
		if(!salaryTier.equals("")){
			int position = spinnerItemCustomList.GetSelectedItemPosition(salaryTier);
			customEmployeeDetailsItemSalaryTierSpinner.setSelection(position); 
		}
	}
	
	/**
	 * Uses hide instead of dismiss, so the dialog and its field values stay available for the next
	 * show.
	 */
	public void Show(boolean result){
		if(result){
			customEmployeeDetailsItemDialog.show();
		}
		else{
			customEmployeeDetailsItemDialog.hide();
		}
	}
	
	/**
	 * Shows or collapses the row by switching its layout params between equal height and no width
	 * or height. The other Enable methods do the same.
	 */
	public void EnableMonthlySalary(boolean enabled){
		monthlySalaryEnabled = enabled;
		customEmployeeDetailsItemMonthlySalaryLayout.setLayoutParams(enabled?Utilities.EQUALHEIGHTPARAMS:Utilities.NOWIDTHHEIGHTPARAMS);
	}
	
	public void EnableCommission(boolean enabled){
		commissionEnabled = enabled;
		customEmployeeDetailsItemCommissionLayout.setLayoutParams(enabled?Utilities.EQUALHEIGHTPARAMS:Utilities.NOWIDTHHEIGHTPARAMS);
	}
	
	public void EnableHourlySalary(boolean enabled){		
		hourlySalaryEnabled = enabled;
		customEmployeeDetailsItemHourlySalaryLayout.setLayoutParams(enabled?Utilities.EQUALHEIGHTPARAMS:Utilities.NOWIDTHHEIGHTPARAMS);
	}
	
	/**
	 * Controls the percentage row and highlights Yes or No. It also sets cpfEnabled, which a later
	 * EnableCpf call can overwrite.
	 */
	public void EnableCpfPercentage(boolean enabled){
		cpfEnabled = enabled;
		customEmployeeDetailsItemYesButton.setBackgroundColor(enabled?ColorManager.DARK_BLUE:ColorManager.LIGHT_GRAY2);
		customEmployeeDetailsItemNoButton.setBackgroundColor(!enabled?ColorManager.DARK_BLUE:ColorManager.LIGHT_GRAY2);
		customEmployeeDetailsItemCpfLayout.setLayoutParams(enabled?Utilities.EQUALHEIGHTPARAMS:Utilities.NOWIDTHHEIGHTPARAMS);
	}
	
	/**
	 * Controls the CPF amount row and sets the same cpfEnabled flag as EnableCpfPercentage.
	 */
	public void EnableCpf(boolean enabled){		
		cpfEnabled = enabled;
		customEmployeeDetailsItemCpfLayout2.setLayoutParams(enabled?Utilities.EQUALHEIGHTPARAMS:Utilities.NOWIDTHHEIGHTPARAMS);
	}
	
	/**
	 * Returns 0 for a name that is not in the tier map. Callers treat 0 as no tier selected.
	 */
	public int GetSalaryTierId(String salaryTier){
		int id = 0;
		if(customEmployeeDetailsItemSalaryTierList.containsKey(salaryTier)){
			id = customEmployeeDetailsItemSalaryTierList.get(salaryTier);
		}
		return id;
	}
	
	/**
	 * Reads the whole form and posts a new pay record. The values are read whether or not their
	 * section is visible.
	 */
	public void AddEmployeeDetails(){
		double monthlySalary = 0;
		double minCommissionSales  = 0;
		double commissionPercentage = 0;
		double hourlyRate = 0;
		double cpfAmount = 0;
		int tierId = 0;
		int workingHourId = 0;
		try{
			// A missing tier adapter or an unknown tier name leaves tierId at 0, which fails the
			// validation below.
			String tier = customEmployeeDetailsItemSalaryTierSpinner.getSelectedItem().toString();
			if(customEmployeeDetailsItemSalaryTierList.containsKey(tier)){
				tierId = customEmployeeDetailsItemSalaryTierList.get(tier);
			}
		}
		catch(Exception ex){}
		// Each field is parsed on its own. Blank or unparsable text sends 0 for that field only.
		try{
			monthlySalary = Double.parseDouble(customEmployeeDetailsItemMonthlySalaryText.getText().toString());
		}
		catch(Exception ex){}
		try{
			minCommissionSales = Double.parseDouble(customEmployeeDetailsItemMinCommissionSalesText.getText().toString());
		}
		catch(Exception ex){}
		try{
			commissionPercentage = Double.parseDouble(customEmployeeDetailsItemCommissionRateText.getText().toString());
		}
		catch(Exception ex){}
		try{
			hourlyRate = Double.parseDouble(customEmployeeDetailsItemHourlySalaryText.getText().toString());
		}
		catch(Exception ex){}
		try{
			cpfAmount = Double.parseDouble(customEmployeeDetailsItemCpfAmountText.getText().toString());
		}
		catch(Exception ex){}
		try{
			String workingHourString = customEmployeeDetailsItemWorkingHourSpinner.getSelectedItem().toString();
			if(customEmployeeDetailsItemWorkingHourList.containsKey(workingHourString)){
				workingHourId = customEmployeeDetailsItemWorkingHourList.get(workingHourString);
			}
		}
		catch(Exception ex){}
		String errorMessage = "";
		// The dialog is hidden before validating. On failure it is reopened through
		// onClosePopUpListener when the alert closes; on success it stays hidden while the request
		// runs.
		Show(false);
		// employeeId is set only through GetEmployeeDetails, so it stays 0 until that has been
		// called.
		if(employeeId == 0){
			errorMessage = mainActivity.getString(R.string.select_an_employee);
			Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", onClosePopUpListener);
		}
		else if(tierId == 0){
			errorMessage = mainActivity.getString(R.string.select_a_salary_tier);
			Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", onClosePopUpListener);
		}
		else{
			// Shows the loading prompt; addEmployeeDetailsCallBack closes it when the response
			// arrives.
			Utilities.PromptLoading(mainActivity, true);
			mainActivity.networkConnection.SetMethodName("addEmployeeDetails");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			mainActivity.networkConnection.AddParams("employeeId", "" + employeeId);
			mainActivity.networkConnection.AddParams("tierId", "" + tierId);
			mainActivity.networkConnection.AddParams("monthlySalary", "" + Utilities.RoundTwoDecimals(monthlySalary));
			mainActivity.networkConnection.AddParams("minCommissionSales", "" + Utilities.RoundTwoDecimals(minCommissionSales));
			// commissionPercentage is sent as parsed, without the two-decimal rounding applied to
			// the other amounts.
			mainActivity.networkConnection.AddParams("commissionPercentage", "" + commissionPercentage);
			mainActivity.networkConnection.AddParams("hourlyRate", "" + Utilities.RoundTwoDecimals(hourlyRate));
			// Sends the current CPF flag even for tier 3, where only the amount row is shown.
			mainActivity.networkConnection.AddParams("cpf", "" + cpfEnabled);
			mainActivity.networkConnection.AddParams("cpfAmount", "" + Utilities.RoundTwoDecimals(cpfAmount));
			mainActivity.networkConnection.AddParams("workingHourId", "" + workingHourId);
			mainActivity.networkConnection.PostResult(addEmployeeDetailsCallBack);
		}
	}
	
	/**
	 * Works like AddEmployeeDetails but posts the stored record id instead of the employee id, and
	 * does not check the employee.
	 */
	public void EditEmployeeDetails(){
		double monthlySalary = 0;
		double minCommissionSales  = 0;
		double commissionPercentage = 0;
		double hourlyRate = 0;
		double cpfAmount = 0;
		int tierId = 0;
		int workingHourId = 0;
		try{
			String tier = customEmployeeDetailsItemSalaryTierSpinner.getSelectedItem().toString();
			if(customEmployeeDetailsItemSalaryTierList.containsKey(tier)){
				tierId = customEmployeeDetailsItemSalaryTierList.get(tier);
			}
		}
		catch(Exception ex){}
		try{
			monthlySalary = Double.parseDouble(customEmployeeDetailsItemMonthlySalaryText.getText().toString());
		}
		catch(Exception ex){}
		try{
			minCommissionSales = Double.parseDouble(customEmployeeDetailsItemMinCommissionSalesText.getText().toString());
		}
		catch(Exception ex){}
		try{
			commissionPercentage = Double.parseDouble(customEmployeeDetailsItemCommissionRateText.getText().toString());
		}
		catch(Exception ex){}
		try{
			hourlyRate = Double.parseDouble(customEmployeeDetailsItemHourlySalaryText.getText().toString());
		}
		catch(Exception ex){}
		try{
			cpfAmount = Double.parseDouble(customEmployeeDetailsItemCpfAmountText.getText().toString());
		}
		catch(Exception ex){}
		try{
			String workingHourString = customEmployeeDetailsItemWorkingHourSpinner.getSelectedItem().toString();
			if(customEmployeeDetailsItemWorkingHourList.containsKey(workingHourString)){
				workingHourId = customEmployeeDetailsItemWorkingHourList.get(workingHourString);
			}
		}
		catch(Exception ex){}
		String errorMessage = "";
		Show(false);
		if(tierId == 0){
			errorMessage = mainActivity.getString(R.string.select_a_salary_tier);
			Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", onClosePopUpListener);
		}
		else{
			Utilities.PromptLoading(mainActivity, true);
			mainActivity.networkConnection.SetMethodName("editEmployeeDetails");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			// The record id comes from SetData and is above 0 here, because Confirm calls this
			// method only in that case.
			mainActivity.networkConnection.AddParams("id", "" + id);
			mainActivity.networkConnection.AddParams("tierId", "" + tierId);
			mainActivity.networkConnection.AddParams("monthlySalary", "" + Utilities.RoundTwoDecimals(monthlySalary));
			mainActivity.networkConnection.AddParams("minCommissionSales", "" + Utilities.RoundTwoDecimals(minCommissionSales));
			mainActivity.networkConnection.AddParams("commissionPercentage", "" + commissionPercentage);
			mainActivity.networkConnection.AddParams("hourlyRate", "" + Utilities.RoundTwoDecimals(hourlyRate));
			mainActivity.networkConnection.AddParams("cpf", "" + cpfEnabled);
			mainActivity.networkConnection.AddParams("cpfAmount", "" + Utilities.RoundTwoDecimals(cpfAmount));
			mainActivity.networkConnection.AddParams("workingHourId", "" + workingHourId);
			mainActivity.networkConnection.PostResult(editEmployeeDetailsCallBack);
		}
	}
	
	/**
	 * Computes the amount as the rounded percentage times the monthly salary divided by 100.
	 * Example: 17 and 2000 give 340. A blank or unparsable salary gives 0.
	 */
	public void UpdateCpfAmount(double cpfPercentage){
		double monthlySalary = 0;
		try{
			monthlySalary = Utilities.RoundTwoDecimals(Double.parseDouble(customEmployeeDetailsItemMonthlySalaryText.getText().toString()));
		}
		catch(Exception ex){}
		double cpfAmount = Utilities.RoundTwoDecimals(cpfPercentage) * monthlySalary / 100;
		Utilities.Debug("UpdateCpfAmount " + cpfAmount);
		customEmployeeDetailsItemCpfAmountText.setText(Utilities.RoundTwoDecimalsInText(cpfAmount));
	}
	
	/**
	 * Computes the percentage as the amount times 100 divided by the monthly salary. Example: 340
	 * and 2000 give 17.
	 */
	public void UpdateCpfPercentage(double cpfAmount){
		double monthlySalary = 0;
		try{
			monthlySalary = Utilities.RoundTwoDecimals(Double.parseDouble(customEmployeeDetailsItemMonthlySalaryText.getText().toString()));
		}
		catch(Exception ex){}
		double cpfPercentage = 0;
		// Both values must be positive. This avoids dividing by a zero salary and shows 0 for a
		// zero amount.
		if(cpfAmount > 0 && monthlySalary > 0){
			cpfPercentage = Utilities.RoundTwoDecimals(cpfAmount) * 100 / monthlySalary; 
		}
		customEmployeeDetailsItemCpfPercentageText.setText(Utilities.RoundTwoDecimalsInText(cpfPercentage));
	}
	
	/**
	 * Puts the form back into add mode with the same section visibility as a new instance.
	 */
	public void Clear(){
		id = 0;
		employeeId = 0;
		// -1 matches no real tier, so the next tier selection turns CPF on.
		cpfTierId = -1;
		EnableMonthlySalary(true);
		EnableCommission(true);
		EnableHourlySalary(false);
		EnableCpf(true);
		EnableCpfPercentage(true);
		customEmployeeDetailsItemEmployeeNameSpinner.setEnabled(true);
		// Both adapters are removed, so SetEmployeeItemList and SetItemList must run again before
		// SetData or before any spinner selection. The working hour list and its adapter are kept.
		customEmployeeDetailsItemEmployeeNameSpinner.setAdapter(null);
		customEmployeeDetailsItemSalaryTierSpinner.setAdapter(null);
		customEmployeeDetailsItemTitle.setText(mainActivity.getString(R.string.add_employee_details));
		customEmployeeDetailsItemMonthlySalaryText.setText("");
		customEmployeeDetailsItemMinCommissionSalesText.setText("");
		customEmployeeDetailsItemCommissionRateText.setText("");
		customEmployeeDetailsItemHourlySalaryText.setText("");
		customEmployeeDetailsItemCpfPercentageText.setText("");
		customEmployeeDetailsItemCpfAmountText.setText("");
	}
	
	/**
	 * Returns the inflated root view, which is also the dialog's content view.
	 */
	public View GetView(){
		return mainView;
	}
}
