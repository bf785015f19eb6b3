/*
 * Runs an employee details screen: it inflates a layout with add, edit, remove and two sort-header
 * buttons plus a list, loads salary tiers, employees and employee detail rows from the server, and
 * shows the rows filtered and sorted. GetSalaryTierList, GetEmployeeList and
 * GetEmployeeDetailsList each set up the activity's shared networkConnection and post a request.
 * Each callback moves to the UI thread, parses the JSON reply (result 0 means success) and fills
 * one of three maps. Detail rows are stored under their view's hash code, which is how a row click
 * becomes selectedKey. UpdateListView rebuilds the adapter from SortByName, which applies
 * filterText and the current SORTING. Removal runs through a confirmation dialog, a delete request
 * and a reload of the list.
 */
package com.talsara.mitopubdemo;

import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies TextChanged for the search bar, and is passed to the add/edit form through SetCallBack
 * in the constructor.
 */
public class EmployeeDetails implements SearchBarCallBack, CustomTierItemCallBack {
    private LinearLayout employeeDetailsTopView;
    private LinearLayout employeeDetailsAddButton;
    private LinearLayout employeeDetailsEditButton;
    private LinearLayout employeeDetailsDeleteButton;
    private LinearLayout employeeDetailsSortByEmployeeNameButton;
    private LinearLayout employeeDetailsSortBySalaryTierButton;
    private TextView employeeDetailsNameText;
    private TextView employeeDetailsSalaryTier;
    private ListView employeeDetailsItemListView;

    /**
     * Search text, compared as given against the lowercased name and salary tier of each row; an
     * empty string shows every row.
     */
    private String filterText = "";
    /**
     * Key into employeeDetailsItemList of the last clicked row, or empty when nothing is selected;
     * the edit and delete buttons check it before acting.
     */
    private String selectedKey = "";

    /**
     * Column and direction used by SortByName; the sort header clicks toggle it, and Clear resets
     * it to BY_NAME.
     */
    private SORTING sorting = SORTING.BY_NAME;

    private EmployeeDetailsItemCustomList employeeDetailsItemCustomList;
    private SortingIcon sortingIcon;


    /**
     * Salary tier name to tier id, refilled by getSalaryTierListCallBack and handed to the
     * add/edit form.
     */
    private Map<String, Integer> salaryTierList;
    /**
     * Employee name to employee id, refilled by getEmployeeListCallBack and handed to the add/edit
     * form.
     */
    private Map<String, Integer> employeeList;
    /**
     * Shown rows keyed by the decimal string of their view's hash code; ClearItemList destroys
     * every item before emptying it.
     */
    private Map<String, EmployeeDetailsItem> employeeDetailsItemList;

    /**
     * Add/edit form; both the add and edit buttons reset it and load both lookup maps into it
     * before showing it.
     */
    private CustomEmployeeDetailsItem customEmployeeDetails;

    private MainActivity mainActivity;
    private View mainView;
    public EmployeeDetails(MainActivity activity) {
        mainActivity = activity;
        // Inflated with no parent; the caller gets the finished screen through GetView.
        mainView = mainActivity.getLayoutInflater().inflate(R.layout.employeedetails, null);

        employeeDetailsTopView = (LinearLayout)mainView.findViewById(R.id.employeeDetails_TopView);

        employeeDetailsAddButton = (LinearLayout)mainView.findViewById(R.id.employeeDetails_AddButton);
        employeeDetailsEditButton = (LinearLayout)mainView.findViewById(R.id.employeeDetails_EditButton);
        employeeDetailsDeleteButton = (LinearLayout)mainView.findViewById(R.id.employeeDetails_RemoveButton);
        employeeDetailsSortByEmployeeNameButton = (LinearLayout)mainView.findViewById(R.id.employeeDetails_EmployeeName);
        employeeDetailsSortBySalaryTierButton = (LinearLayout) mainView.findViewById(R.id.employeeDetails_SalaryTier);

        employeeDetailsNameText = (TextView)mainView.findViewById(R.id.employeeDetails_EmployeeNameText);
        // SetFont returns the TextView it styles, which is stored back into the field.
        employeeDetailsNameText = Utilities.SetFont(mainActivity, employeeDetailsNameText, mainActivity.futuraLTMediumTypeFace);

        employeeDetailsSalaryTier = (TextView)mainView.findViewById(R.id.employeeDetails_SalaryTierText);
        employeeDetailsSalaryTier = Utilities.SetFont(mainActivity, employeeDetailsSalaryTier, mainActivity.futuraLTMediumTypeFace);

        employeeDetailsItemListView = (ListView) mainView.findViewById(R.id.employeeDetails_DetailsList);

        // All five buttons share one listener that tells them apart by view identity; row views
        // get the same listener in InsertItem, so anything else that is clicked is treated as a
        // row.
        employeeDetailsAddButton.setOnClickListener(onClickListener);
        employeeDetailsEditButton.setOnClickListener(onClickListener);
        employeeDetailsDeleteButton.setOnClickListener(onClickListener);
        employeeDetailsSortByEmployeeNameButton.setOnClickListener(onClickListener);
        employeeDetailsSortBySalaryTierButton.setOnClickListener(onClickListener);

        // One icon is shared by both sort headers and is added to whichever header was clicked
        // last.
        sortingIcon = new SortingIcon(mainActivity);

        salaryTierList = new HashMap<String, Integer>();
        employeeList = new HashMap<String, Integer>();
        employeeDetailsItemList = new HashMap<String, EmployeeDetailsItem>();

        customEmployeeDetails = new CustomEmployeeDetailsItem(mainActivity);
        // Registers this screen with the form through the CustomTierItemCallBack interface.
        customEmployeeDetails.SetCallBack(this);
    }

    /**
     * Sizes each row so that about eight fill the list; before the list is laid out its height is
     * 0, so rows get 0 as their minimum height.
     */
    public int GetItemHeight() { return employeeDetailsItemListView.getHeight() / 8; }

    /**
     * Adds a view to the top container, stretched by MATCHPARENTPARAMS.
     */
    public void SetTopView(View v) {
        v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
        employeeDetailsTopView.addView(v);
    }

    public void GetSalaryTierList() {
        // The connection object is shared, so the method name is set and old params are cleared
        // before these credentials are added, and only then is the request posted; the reply
        // arrives in getSalaryTierListCallBack.
        mainActivity.networkConnection.SetMethodName("getSalaryTierList");
        mainActivity.networkConnection.ClearParams();
        mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
        mainActivity.networkConnection.AddParams("password", mainActivity.password);
        mainActivity.networkConnection.PostResult(getSalaryTierListCallBack);
    }

    public void GetEmployeeList() {
        // Same request sequence as GetSalaryTierList; the reply fills employeeList.
        mainActivity.networkConnection.SetMethodName("getEmployeeList");
        mainActivity.networkConnection.ClearParams();
        mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
        mainActivity.networkConnection.AddParams("password", mainActivity.password);
        mainActivity.networkConnection.PostResult(getEmployeeListCallBack);
    }

    public void GetEmployeeDetailsList() {
        // Same request sequence; the reply rebuilds every row through
        // getEmployeeDetailsListCallBack.
        mainActivity.networkConnection.SetMethodName("getEmployeeDetailsList");
        mainActivity.networkConnection.ClearParams();
        mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
        mainActivity.networkConnection.AddParams("password", mainActivity.password);
        mainActivity.networkConnection.PostResult(getEmployeeDetailsListCallBack);
    }

    /**
     * Destroys each row item, skipping null entries, then empties the map; it does not touch the
     * list view, so UpdateListView must follow.
     */
    public void ClearItemList() {
        for (EmployeeDetailsItem item : employeeDetailsItemList.values()) {
            if(item != null)
                item.Destroy();
        }
        employeeDetailsItemList.clear();
    }

    /**
     * Builds one row wired to onClickListener and stores it under its view's hash code, which is
     * the same key the click handler computes from the clicked view.
     */
    public void InsertItem(int id, String employeeName, String salaryTier, double monthlySalary, double minCommissionSales, int commissionPercentage, double hourlyRate, boolean cpf, double cpfAmount) {
        EmployeeDetailsItem item = new EmployeeDetailsItem(mainActivity, onClickListener);
        item.SetData(id, employeeName, salaryTier, monthlySalary, minCommissionSales, commissionPercentage, hourlyRate, cpf, cpfAmount);
        employeeDetailsItemList.put("" + item.GetView().hashCode(), item);
    }

    /**
     * Returns a map from sort key to row key, sorted by sort key, with only the rows that pass
     * filterText; its order is the display order for the current SORTING.
     */
    public Map<String,String> SortByName() {
        Map<String,String> sortedMap = new HashMap<String, String>();
        int i = 0;

        EmployeeDetailsItem item;
        for (String key : employeeDetailsItemList.keySet()) {
            item = employeeDetailsItemList.get(key);

            //Check whether the item matches the filter text.
            if (filterText.equals("") || ("" + item.GetName().toLowerCase()).contains(filterText) || item.GetSalaryTier().toLowerCase().contains(filterText)) {
                // The running index keeps keys unique when two rows share a name or tier; for
                // example, two rows named Ann become ann_0 and ann_1 instead of one overwriting
                // the other.
                String name = item.GetName().toLowerCase() + "_" + i;

                //Based on the ordering, set the correct name
                switch (sorting) {
                    case BY_SALARY_TIER:
                    case BY_SALARY_TIER_DISORDER:
                        name = item.GetSalaryTier().toLowerCase() + "_" + i;
                        break;
                }

                sortedMap.put(name, key);
                i++;
            }
        }

        //If the list is reverse order
        if (sorting.ordinal() % 2 == 1) {
            // Odd ordinals are BY_NAME_DISORDER (1) and BY_SALARY_TIER_DISORDER (3), the
            // descending modes.
            Map<String,String> sortedTempMap = new HashMap<String, String>();

            //Do an ascending order sort.
            sortedMap = Utilities.SortByKeys(sortedMap);
            // Counting down from the size gives the first entry in ascending order the largest
            // prefix.
            i = sortedMap.size();

            //Prefix each key with a zero-padded descending index,
            //so that sorting the keys ascending yields the reverse order.
            for (Map.Entry<String,String> entry : sortedMap.entrySet()) {
                // Example with keys a_0, b_1 and c_2: they become 00003_a_0, 00002_b_1 and
                // 00001_c_2, and sorting those puts c, b, a first to last. With five digits the
                // prefixes keep their order up to 99999 rows.
                String name = "" + String.format("%05d",i) + "_" + entry.getKey();
                sortedTempMap.put(name,entry.getValue());
                i--;
            }

            sortedMap = sortedTempMap;
        }

        // The temporary map is a HashMap with no order, so this final sort decides the order in
        // both the ascending and the descending case.
        return Utilities.SortByKeys(sortedMap);
    }

    /**
     * Rebuilds the adapter from the current rows, filter and sorting; with no rows, or none
     * passing the filter, the adapter is set to null, which empties the list.
     */
    public void UpdateListView() {
        //Check whether the no of items in employeeDetailsItemList is more than 0.
        if (employeeDetailsItemList.size() > 0) {
            Map<String,String> sortedMap = SortByName();

            if(sortedMap != null && sortedMap.size() > 0) {
                int i = 0;
                String[] name = new String[sortedMap.size()];
                EmployeeDetailsItem[] item = new EmployeeDetailsItem[sortedMap.size()];
                // Walks the map in sort key order; each value is the key of a row in
                // employeeDetailsItemList.
                for (Map.Entry<String,String> entry: Utilities.SortByKeys(sortedMap).entrySet()) {
                    item[i] = employeeDetailsItemList.get(entry.getValue());
                    name[i] = item[i].GetName();
                    i++;
                }

                // A new adapter would reset the scroll position, so the list state is saved here
                // and restored after the adapter is swapped.
                Parcelable state = employeeDetailsItemListView.onSaveInstanceState();
                employeeDetailsItemCustomList = new EmployeeDetailsItemCustomList(mainActivity, item, name, GetItemHeight());
                employeeDetailsItemListView.setAdapter(employeeDetailsItemCustomList);
                employeeDetailsItemCustomList.notifyDataSetChanged();
                // Restores the scroll position saved before the adapter was replaced.
                employeeDetailsItemListView.onRestoreInstanceState(state);
            }
            else
                employeeDetailsItemListView.setAdapter(null);
        }
        else
            employeeDetailsItemListView.setAdapter(null);
    }

    /**
     * Asks for confirmation before removing the selected row; nothing happens if selectedKey no
     * longer matches a row. Choosing Yes reaches DeleteEmployeeDetails through
     * removeCommissionListener.
     */
    public void RemoveEmployeeDetailsConfirmation() {
        if(employeeDetailsItemList.containsKey(selectedKey)) {
            EmployeeDetailsItem item = employeeDetailsItemList.get(selectedKey);

            Utilities.PromptDialog(mainActivity, "Confirmation", "Remove employee details of " + item.GetName() + "?",
                    "Yes", "No", removeCommissionListener, null);
        }
    }

    /**
     * Sends the delete request with the selected row's server id; deleteEmployeeDetailsCallBack
     * reloads the list when it succeeds.
     */
    public void DeleteEmployeeDetails() {
        if(employeeDetailsItemList.containsKey(selectedKey)) {
            EmployeeDetailsItem item = employeeDetailsItemList.get(selectedKey);
            if (item != null) {
                // Shows the loading indicator; deleteEmployeeDetailsCallBack hides it again on
                // every outcome.
                Utilities.PromptLoading(mainActivity, true);
                mainActivity.networkConnection.SetMethodName("deleteEmployeeDetails");
                mainActivity.networkConnection.ClearParams();
                mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
                mainActivity.networkConnection.AddParams("password", mainActivity.password);
                mainActivity.networkConnection.AddParams("id", "" + item.GetId());
                mainActivity.networkConnection.PostResult(deleteEmployeeDetailsCallBack);
            }
        }
    }

    /**
     * Highlights the clicked row's view and clears the background of every other row, comparing
     * views by identity.
     */
    public void ItemClicked(View v) {
        //Loop through all the items to see if we can find the selected one.
        for(EmployeeDetailsItem item : employeeDetailsItemList.values()) {
            //If we can find the object, we set the background to grey.
            if(item.GetView() == v)
                item.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
            else//else we reset the background to clear.
                item.GetView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Resets the screen to empty: no selection, name sorting with the sort icon removed, both
     * lookup maps emptied, and all rows destroyed. The UpdateListView call at the end then finds
     * no rows and sets the adapter to null.
     */
    public void Clear() {
        selectedKey = "";

        sorting = SORTING.BY_NAME;
        sortingIcon.Remove();

        employeeList.clear();
        salaryTierList.clear();

        ClearItemList();
        UpdateListView();
    }

    public View GetView() { return mainView; }

    /**
     * Filters the rows already loaded, with no network request.
     */
    public void TextChanged(String text) {
        filterText = text;
        UpdateListView();
    }

    //Reload the employee details list.
    public void UpdateList() {
        // Reloading creates new row views with new hash codes, so the old key could not match any
        // row again.
        selectedKey = "";
        GetEmployeeDetailsList();
    }

    /**
     * Replaces the tier name to id map with the server's list and passes it to the form; an empty
     * reply, a failure code or bad JSON produces an alert instead.
     */
    protected NetworkResultCallBack getSalaryTierListCallBack = new NetworkResultCallBack() {
        public void Callback(final String result) {
            // The callback is handed to the UI thread because it changes views and the maps that
            // the click handler reads.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorMessage = "";

                    try {
                        //Check whether result is not empty
                        if (result!=null && !result.equals("")) {
                            //Get the json object of the result
                            JSONObject resultObject = new JSONObject(result);
                            Utilities.Debug("result:" + result);

                            //Check whether the result is successful.
                            if (resultObject.getInt("result") == 0) {
                                JSONArray salaryTierArray = resultObject.getJSONArray("tier");

                                // Emptied before refilling so tiers missing from the new reply
                                // disappear.
                                salaryTierList.clear();

                                for (int i = 0; i < salaryTierArray.length(); i++) {
                                    JSONObject salaryTierObject = salaryTierArray.getJSONObject(i);
                                    // If two tiers share a name, the later one's id replaces the
                                    // earlier one.
                                    salaryTierList.put(salaryTierObject.getString("name"), salaryTierObject.getInt("id"));
                                }

                                customEmployeeDetails.SetItemList(salaryTierList);
                            }
                            else//Else throw an error message.
                                errorMessage = resultObject.getString("errorMessage");
                        }
                        else//If error in retrieving the result, means the string is empty.
                            errorMessage = "Failed to retrieve salary tier list ";
                    } catch (JSONException e) {//Throws an exception if the json object is invalid.
                        e.printStackTrace();
                        errorMessage = "Failed to retrieve salary tier list ";
                    }

                    //errorMessage is not empty, display it to the user.
                    if (!errorMessage.equals(""))
                        Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
                }
            });
        }
    };

    /**
     * Same parsing as getSalaryTierListCallBack, but for the employee name to id map; employees
     * that share a name keep the last id.
     */
    protected NetworkResultCallBack getEmployeeListCallBack = new NetworkResultCallBack() {
        public void Callback(final String result) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorMessage = "";

                    try {
                        //Check whether result is not empty
                        if (result!=null && !result.equals("")) {
                            //Get the json object of the result
                            JSONObject resultObject = new JSONObject(result);
                            Utilities.Debug("result:" + result);

                            //Check whether the result is successful.
                            if (resultObject.getInt("result") == 0) {
                                JSONArray salaryTierArray = resultObject.getJSONArray("employee");

                                employeeList.clear();

                                for (int i = 0; i < salaryTierArray.length(); i++) {
                                    JSONObject salaryTierObject = salaryTierArray.getJSONObject(i);
                                    employeeList.put(salaryTierObject.getString("name"), salaryTierObject.getInt("id"));
                                }

                                // Keeps the open form in step with the new employee list.
                                customEmployeeDetails.SetEmployeeItemList(employeeList);
                            }
                            else//Else throw an error message.
                                errorMessage = resultObject.getString("errorMessage");
                        }
                        else//If error in retrieving the result, means the string is empty.
                            errorMessage = "Failed to retrieve employee list ";
                    } catch (JSONException e) {//Throws an exception if the json object is invalid.
                        e.printStackTrace();
                        errorMessage = "Failed to retrieve employee list ";
                    }

                    //errorMessage is not empty, display it to the user.
                    if (!errorMessage.equals(""))
                        Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
                }
            });
        }
    };

    /**
     * Rebuilds every row from the server's list and redraws; on an error reply or bad JSON an
     * alert is shown.
     */
    protected NetworkResultCallBack getEmployeeDetailsListCallBack = new NetworkResultCallBack() {
        public void Callback(final String result) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorMessage = "";

                    try {
                        //Check whether result is not empty
                        if (result!=null && !result.equals("")) {
                            //Get the json object of the result
                            JSONObject resultObject = new JSONObject(result);
                            Utilities.Debug("result:" + result);

                            //Check whether the result is successful.
                            if (resultObject.getInt("result") == 0) {
                                // Old rows are destroyed first, so a reload replaces the list and
                                // never adds to it.
                                ClearItemList();

                                JSONArray employeeDetailsArray = resultObject.getJSONArray("employeeDetails");

                                for (int i = 0; i < employeeDetailsArray.length(); i++) {
                                    JSONObject employeeDetailsObject = employeeDetailsArray.getJSONObject(i);
                                    // Money amounts go through Utilities.RoundTwoDecimals before
                                    // they are stored in the row.
                                    InsertItem(employeeDetailsObject.getInt("id"),
                                            employeeDetailsObject.getString("employeeName"),
                                            employeeDetailsObject.getString("tierName"),
                                            Utilities.RoundTwoDecimals(employeeDetailsObject.getDouble("monthlySalary")),
                                            Utilities.RoundTwoDecimals(employeeDetailsObject.getDouble("minCommissionSales")),
                                            employeeDetailsObject.getInt("commissionPercentage"),
                                            Utilities.RoundTwoDecimals(employeeDetailsObject.getDouble("hourlyRate")),
                                            employeeDetailsObject.getBoolean("cpf"),
                                            Utilities.RoundTwoDecimals(employeeDetailsObject.getDouble("cpfAmount")));
                                }

                                // The list view does not change until all rows are inserted.
                                UpdateListView();
                            }
                            else//Else throw an error message.
                                errorMessage = resultObject.getString("errorMessage");
                        }
                        else//If error in retrieving the result, means the string is empty.
                            errorMessage = "Failed to retrieve employee details list ";
                    } catch (JSONException e) {//Throws an exception if the json object is invalid.
                        e.printStackTrace();
                        errorMessage = "Failed to retrieve employee details list ";
                    }

                    //errorMessage is not empty, display it to the user.
                    if (!errorMessage.equals(""))
                        Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
                }
            });
        }
    };

    /**
     * Handles the five buttons and every row view.
     */
    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == employeeDetailsAddButton) {
                // The form is cleared before use, so it starts empty and carries nothing over from
                // an earlier edit.
                customEmployeeDetails.Clear();
                customEmployeeDetails.SetEmployeeItemList(employeeList);
                customEmployeeDetails.SetItemList(salaryTierList);
                customEmployeeDetails.Show(true);
            }
            else if (v == employeeDetailsEditButton) {
                //If selectedKey is not empty
                if(!selectedKey.equals("")) {
                    //If the selected item exists.
                    if(employeeDetailsItemList.containsKey(selectedKey)) {
                        EmployeeDetailsItem item = employeeDetailsItemList.get(selectedKey);
                        if (item != null) {
                            customEmployeeDetails.Clear();
                            customEmployeeDetails.SetEmployeeItemList(employeeList);
                            customEmployeeDetails.SetItemList(salaryTierList);
                            // Fills the form with the selected row's values; the id it carries is
                            // what the form has to send when saving.
                            customEmployeeDetails.SetData(item.GetId(), item.GetName(), item.GetSalaryTier(), item.GetMonthlySalary(),
                                    item.GetMinCommissionSales(), item.GetCommissionPercentage(),
                                    item.GetHourlyRate(), item.GetCpf(), item.GetCpfAmount());
                            customEmployeeDetails.Show(true);
                        }
                    }
                }
                else {//selectedKey is empty, means no item is selected.
                    Utilities.PromptAlert(mainActivity, "Error", mainActivity.getString(R.string.select_item_to_edit), "OK");
                }
            }
            else if (v == employeeDetailsDeleteButton) {
                //If selectedKey is not empty
                if (!selectedKey.equals(""))
                    RemoveEmployeeDetailsConfirmation();
                else
                    Utilities.PromptAlert(mainActivity, "Error", mainActivity.getString(R.string.select_item_to_remove), "OK");
            }
            else if (v == employeeDetailsSortByEmployeeNameButton) {
                // Clicking the current column again flips it to descending (icon turned 270);
                // clicking it from any other mode starts ascending (icon turned 90).
                if (sorting == SORTING.BY_NAME) {
                    sorting = SORTING.BY_NAME_DISORDER;
                    sortingIcon.SetRotation(270);
                }
                else {
                    sorting = SORTING.BY_NAME;
                    sortingIcon.SetRotation(90);
                }

                // Attaches the shared sort icon to this header.
                employeeDetailsSortByEmployeeNameButton.addView(sortingIcon.GetView());
                UpdateListView();
            }
            else if (v == employeeDetailsSortBySalaryTierButton) {
                if (sorting == SORTING.BY_SALARY_TIER) {
                    sorting = SORTING.BY_SALARY_TIER_DISORDER;
                    sortingIcon.SetRotation(270);
                }
                else {
                    sorting = SORTING.BY_SALARY_TIER;
                    sortingIcon.SetRotation(90);
                }

                employeeDetailsSortBySalaryTierButton.addView(sortingIcon.GetView());
                UpdateListView();
            }
            else {//User has clicked on an item.
                //Clicking only selects the item for editing or removing, its details are not displayed immediately.
                //Use hashCode value to find the item.
                String key = "" + v.hashCode();
                // Only a known row key becomes the selection; ItemClicked still runs and
                // highlights the view either way.
                if (employeeDetailsItemList.containsKey(key))
                    selectedKey = key;

                ItemClicked(v);
            }
        }
    };

    //Confirmation listener for removing the selected employee details
    protected View.OnClickListener removeCommissionListener = new View.OnClickListener() {
        // Runs when Yes is chosen in the remove dialog; DeleteEmployeeDetails checks selectedKey
        // again before sending anything.
        public void onClick(View v) {
            DeleteEmployeeDetails();
        }
    };

    //Delete employee details callback.
    protected NetworkResultCallBack deleteEmployeeDetailsCallBack = new NetworkResultCallBack() {
        // Handles the delete reply: on success the selection is cleared and the full list is
        // reloaded. In every case an error is shown if needed and the loading indicator is hidden.
        public void Callback(final String result) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorMessage = "";

                    try {
                        //Check whether result is not empty
                        if (result!=null && !result.equals("")) {
                            //Get the json object of the result
                            JSONObject resultObject = new JSONObject(result);

                            Utilities.Debug("result:" + result);

                            //Check whether the result is successful.
                            if (resultObject.getInt("result") == 0) {
                                // The deleted row's key would otherwise stay selected after the
                                // reload.
                                selectedKey = "";
                                GetEmployeeDetailsList();
                            }
                            else//Else throw an error message.
                                errorMessage = resultObject.getString("errorMessage");
                        }
                        else//If error in retrieving the result, means the string is empty.
                            errorMessage = "Failed to remove employee details";
                    } catch (JSONException e) {//Throws an exception if the json object is invalid.
                        e.printStackTrace();
                        errorMessage = "Failed to remove employee details";
                    }

                    //errorMessage is not empty, display it to the user.
                    if(!errorMessage.equals(""))
                        Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");

                    //Hide the loading indicator
                    Utilities.PromptLoading(mainActivity, false);
                }
            });
        }
    };

    //Sorting filter enumeration
    public enum SORTING {
        /**
         * SortByName reads descending order from odd ordinals, so each ascending constant must
         * come right before its DISORDER partner, and reordering them breaks sorting.
         */
        BY_NAME,
        BY_NAME_DISORDER,
        BY_SALARY_TIER,
        BY_SALARY_TIER_DISORDER
    }
}
