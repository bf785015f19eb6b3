/*
 * Runs the user account management screen. It fetches a list of accounts from a server, shows them
 * in a sortable and filterable list, and sends add and edit work to a CustomUserAccount editor and
 * delete requests straight to the server. GetUserAccounts posts getUserList without waiting. Its
 * callback reads parallel JSON arrays on the UI thread, rebuilds the item maps through
 * ClearUserAccountList and InsertItem, and then UpdateUserAccountItemList builds a sorted adapter.
 * Rows are keyed by the hash code string of their view, and selectedUser holds the key of the last
 * clicked row. The account type maps and branch list are passed to the editor as whatever the last
 * loads left in them.
 */
package com.talsara.mitopubdemo;

import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount implements ModifyBaseCallBack, CustomUserAccountCallBack, SearchBarCallBack, UpdateThreadCallBack {

    private MainActivity mainActivity = null;
    /**
     * Key into userAccountItemList of the last clicked row, or empty for no selection; Edit and
     * Remove look it up with containsKey, so a stale key acts the same as no selection.
     */
    private String selectedUser = "";
    private String selectedRemoveUser = "";
    private int selectedAccountType = 0;
    private String editUserViewId = "";
    /**
     * Search bar text, compared as given against the account id digits and the lowercased name and
     * display name; empty shows every item.
     */
    private String filterText = "";
    /**
     * Active sort column and direction. SortByItemName treats an odd ordinal as descending.
     */
    private SORTING sorting = SORTING.BY_NAME;

    private View mainView;

    private LinearLayout userAccountSortByNameButton;
    private LinearLayout userAccountSortByIdButton;
    private LinearLayout userAccountSortByDisplayNameButton;
    private LinearLayout userAccountSortByPositionButton;
    private LinearLayout userAccountSortByAccountTypeButton;
    private LinearLayout userAccountSortByPinButton;
    private LinearLayout userAccountSortByTierButton;
    private TextView userAccountNameText;
    private TextView userAccountIdText;
    private TextView userAccountDisplayText;
    private TextView userAccountPositionText;
    private TextView userAccountAccountTypeText;
    private TextView userAccountPinText;
    private TextView userAccountTierText;
    private ListView userAccountItemListView;
    private TextView userAccountRefreshTextView;
    private TextView userAccountValidationCodeTextView;

    private UserAccountItemCustomList userAccountItemCustomList;

    /**
     * Rows keyed by "" + the row view's hashCode(). The same string is stored in selectedUser and
     * in userAccountItemIdMap, so all three must stay in step.
     */
    private Map<String, UserAccountItem> userAccountItemList;
    /**
     * Maps the server account id to the row key, so a second entry with the same id updates the
     * existing row instead of adding another.
     */
    private Map<Integer, String> userAccountItemIdMap;
    /**
     * Every account type id and name, filled later by getAccountTypeListCallBack.
     */
    private Map<Integer, String> userAccountTypeList;
    /**
     * Account types returned by getAccountType for the signed-in user. GetAccountTypeCanAccess
     * hands out this same map, so each reload changes what earlier callers hold.
     */
    private Map<Integer, String> userAccountTypeCanAccess;

    public CustomUserAccount customUserAccount;
    private SortingIcon sortingIcon;

    /**
     * Branches from the last successful GetBranchList, passed to the editor on add and edit.
     */
    private ArrayList<BranchData> allBranchList;

    private EDITMODE editMode = EDITMODE.CREATE_ACCOUNT;

    public enum EDITMODE {
        CREATE_ACCOUNT,
        MODIFY_ACCOUNT
    }

    /**
     * Each ascending value is followed directly by its _DISORDER (descending) partner, so
     * ascending values sit at even ordinals and descending ones at odd ordinals. SortByItemName
     * depends on that parity, so new values must be added in pairs in the same order.
     */
    public enum SORTING {
        BY_NAME,
        BY_NAME_DISORDER,
        BY_ID,
        BY_ID_DISORDER,
        BY_DISPLAY_NAME,
        BY_DISPLAY_NAME_DISORDER,
        BY_POSITION,
        BY_POSITION_DISORDER,
        BY_ACCOUNT_TYPE,
        BY_ACCOUNT_TYPE_DISORDER,
        BY_PIN,
        BY_PIN_DISORDER,
        BY_TIER,
        BY_TIER_DISORDER
    }

    /**
     * Shared by the seven header buttons and by every row view, because InsertItem passes it into
     * each UserAccountItem. Clicking the active column flips it to descending. Clicking any other
     * column, or a descending one, sets ascending. The single sortingIcon is rotated to 90 for
     * ascending or 270 for descending and added to the clicked header.
     */
    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == userAccountSortByNameButton) {
                if (sorting == SORTING.BY_NAME) {
                    sorting = SORTING.BY_NAME_DISORDER;
                    sortingIcon.SetRotation(270);
                } else {
                    sorting = SORTING.BY_NAME;
                    sortingIcon.SetRotation(90);
                }
                userAccountSortByNameButton.addView(sortingIcon.GetView());
                UpdateUserAccountItemList();
            } else if (v == userAccountSortByIdButton) {
                if (sorting == SORTING.BY_ID) {
                    sorting = SORTING.BY_ID_DISORDER;
                    sortingIcon.SetRotation(270);
                } else {
                    sorting = SORTING.BY_ID;
                    sortingIcon.SetRotation(90);
                }
                userAccountSortByIdButton.addView(sortingIcon.GetView());
                UpdateUserAccountItemList();
            } else if (v == userAccountSortByDisplayNameButton) {
                if (sorting == SORTING.BY_DISPLAY_NAME) {
                    sorting = SORTING.BY_DISPLAY_NAME_DISORDER;
                    sortingIcon.SetRotation(270);
                } else {
                    sorting = SORTING.BY_DISPLAY_NAME;
                    sortingIcon.SetRotation(90);
                }
                userAccountSortByDisplayNameButton.addView(sortingIcon.GetView());
                UpdateUserAccountItemList();
            } else if (v == userAccountSortByPositionButton) {
                if (sorting == SORTING.BY_POSITION) {
                    sorting = SORTING.BY_POSITION_DISORDER;
                    sortingIcon.SetRotation(270);
                } else {
                    sorting = SORTING.BY_POSITION;
                    sortingIcon.SetRotation(90);
                }
                userAccountSortByPositionButton.addView(sortingIcon.GetView());
                UpdateUserAccountItemList();
            } else if (v == userAccountSortByAccountTypeButton) {
                if (sorting == SORTING.BY_ACCOUNT_TYPE) {
                    sorting = SORTING.BY_ACCOUNT_TYPE_DISORDER;
                    sortingIcon.SetRotation(270);
                } else {
                    sorting = SORTING.BY_ACCOUNT_TYPE;
                    sortingIcon.SetRotation(90);
                }
                userAccountSortByAccountTypeButton.addView(sortingIcon.GetView());
                UpdateUserAccountItemList();
            } else if (v == userAccountSortByPinButton) {
                if (sorting == SORTING.BY_PIN) {
                    sorting = SORTING.BY_PIN_DISORDER;
                    sortingIcon.SetRotation(270);
                } else {
                    sorting = SORTING.BY_PIN;
                    sortingIcon.SetRotation(90);
                }
                userAccountSortByPinButton.addView(sortingIcon.GetView());
                UpdateUserAccountItemList();
            } else if (v == userAccountSortByTierButton) {
                if (sorting == SORTING.BY_TIER) {
                    sorting = SORTING.BY_TIER_DISORDER;
                    sortingIcon.SetRotation(270);
                } else {
                    sorting = SORTING.BY_TIER;
                    sortingIcon.SetRotation(90);
                }
                userAccountSortByTierButton.addView(sortingIcon.GetView());
                UpdateUserAccountItemList();
            } else {
                // Any other view is a row. It is found by identity among the items, its key is
                // recorded as the selection, and it is highlighted.
                for (UserAccountItem userItem : userAccountItemList.values()) {
                    if (userItem.GetView() == v) {
                        // Rebuilds the same hash code string that InsertItem used as the map key,
                        // so containsKey(selectedUser) will match this row.
                        selectedUser = "" + userItem.GetView().hashCode();
                        ItemClicked(v);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Does not switch to the UI thread, since it only fills a map. The two arrays are paired by
     * index. If the name array is shorter, getString throws, the exception is caught, and the map
     * is left cleared and only partly filled.
     */
    protected NetworkResultCallBack getAccountTypeListCallBack = new NetworkResultCallBack() {
        @Override
        public void Callback(String result) {
            try {
                if (result != null && !result.equals("")) {

                    JSONObject resultObject = new JSONObject(result);
                    Utilities.Debug("result:" + result);

                    if (resultObject.getInt("result") == 0) {
                        JSONArray accountIdArray = resultObject.getJSONArray("accountId");
                        JSONArray accountNameArray = resultObject.getJSONArray("accountName");

                        userAccountTypeList.clear();
                        for (int i = 0; i < accountIdArray.length(); i++) {
                            userAccountTypeList.put(accountIdArray.getInt(i), accountNameArray.getString(i));
                        }
                    } else {
                        Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hops to the UI thread because it replaces the list adapter and shows alerts. Any path that
     * ends with an error message shows one alert. Every path that reaches the end hides the
     * loading prompt that GetUserAccounts showed.
     */
    protected NetworkResultCallBack getUserAccountsCallBack = new NetworkResultCallBack() {
        @Override
        public void Callback(final String result) {

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorMessage = "";
                    try {
                        if (result != null && !result.equals("")) {

                            JSONObject resultObject = new JSONObject(result);
                            Utilities.Debug("result:" + result);

                            if (resultObject.getInt("result") == 0) {
                                JSONArray userIdArray = resultObject.getJSONArray("id");
                                JSONArray userNameArray = resultObject.getJSONArray("name");
                                JSONArray userDisplayNameArray = resultObject.getJSONArray("display_name");
                                JSONArray userPositionArray = resultObject.getJSONArray("position");
                                JSONArray userAccountTypeArray = resultObject.getJSONArray("account_type");
                                JSONArray userAccountTypeTextArray = resultObject.getJSONArray("account_type_text");
                                JSONArray userPinArray = resultObject.getJSONArray("pin");
                                JSONArray userTierArray = resultObject.getJSONArray("tier");

                                // Destroys and forgets every current row before inserting, so each
                                // refresh builds new items with new keys. A selection made before
                                // the refresh then no longer matches, and Edit or Remove report
                                // that nothing is selected until a row is clicked again.
                                ClearUserAccountList();
                                // The eight arrays are read by the same index i, with the id array
                                // giving the count. A shorter array throws JSONException, which
                                // leads to the generic error alert.
                                for (int i = 0; i < userIdArray.length(); i++) {
                                    InsertItem(userNameArray.getString(i), userIdArray.getInt(i), userDisplayNameArray.getString(i), userPositionArray.getString(i), userAccountTypeArray.getInt(i), userAccountTypeTextArray.getString(i), userPinArray.getString(i), userTierArray.getString(i));
                                }

                                UpdateUserAccountItemList();

                                SetRefreshTime(new Date());
                            } else {
                                errorMessage = resultObject.getString("errorMessage");
                            }
                        } else {
                            errorMessage = "Failed to retrieve user list ";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = "Failed to retrieve user list ";
                    }

                    if (!errorMessage.equals("")) {
                        Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
                    }

                    Utilities.PromptLoading(mainActivity, false);
                }
            });
        }
    };

    /**
     * Runs on the confirmation dialog's Yes button. The selection is cleared afterward whether or
     * not the delete succeeded.
     */
    protected View.OnClickListener removeUserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RemoveUser(selectedUser);
            selectedUser = "";
        }
    };

    /**
     * Only builds views and empty state. No network call is made here, so the list, account types
     * and branches stay empty until the Get methods are called.
     */
    public UserAccount(MainActivity parentActivity) {

        mainActivity = parentActivity;

        mainView = mainActivity.getLayoutInflater().inflate(R.layout.useraccount, null);

        userAccountSortByNameButton = (LinearLayout) mainView.findViewById(R.id.userAccount_SortByNameButton);
        userAccountSortByIdButton = (LinearLayout) mainView.findViewById(R.id.userAccount_SortByIdButton);
        userAccountSortByDisplayNameButton = (LinearLayout) mainView.findViewById(R.id.userAccount_SortByDisplayNameButton);
        userAccountSortByPositionButton = (LinearLayout) mainView.findViewById(R.id.userAccount_SortByPositionButton);
        userAccountSortByAccountTypeButton = (LinearLayout) mainView.findViewById(R.id.userAccount_SortByAccountTypeButton);
        userAccountSortByPinButton = (LinearLayout) mainView.findViewById(R.id.userAccount_SortByPinButton);
        userAccountSortByTierButton = (LinearLayout) mainView.findViewById(R.id.userAccount_SortByTierButton);
        // Each header TextView gets the activity's medium typeface, and SetFont's return value is
        // kept as the field.
        userAccountNameText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.userAccount_NameText), mainActivity.futuraLTMediumTypeFace);
        userAccountIdText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.userAccount_IdText), mainActivity.futuraLTMediumTypeFace);
        userAccountDisplayText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.userAccount_DisplayNameText), mainActivity.futuraLTMediumTypeFace);
        userAccountPositionText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.userAccount_PositionText), mainActivity.futuraLTMediumTypeFace);
        userAccountAccountTypeText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.userAccount_AccountTypeText), mainActivity.futuraLTMediumTypeFace);
        userAccountPinText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.userAccount_PinText), mainActivity.futuraLTMediumTypeFace);
        userAccountTierText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.userAccount_TierText), mainActivity.futuraLTMediumTypeFace);

        userAccountItemListView = (ListView) mainView.findViewById(R.id.userAccount_ItemList);
        userAccountRefreshTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.userAccount_RefreshText), mainActivity.futuraLTMediumTypeFace);
        userAccountValidationCodeTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.userAccount_CodeText), mainActivity.futuraLTMediumTypeFace);

        userAccountItemList = new HashMap<String, UserAccountItem>();
        userAccountItemIdMap = new HashMap<Integer, String>();
        userAccountTypeList = new HashMap<Integer, String>();
        userAccountTypeCanAccess = new HashMap<Integer, String>();

        userAccountSortByNameButton.setOnClickListener(onClickListener);
        userAccountSortByIdButton.setOnClickListener(onClickListener);
        userAccountSortByDisplayNameButton.setOnClickListener(onClickListener);
        userAccountSortByPositionButton.setOnClickListener(onClickListener);
        userAccountSortByAccountTypeButton.setOnClickListener(onClickListener);
        userAccountSortByPinButton.setOnClickListener(onClickListener);
        userAccountSortByTierButton.setOnClickListener(onClickListener);

        // Registers this object as the editor's callback, so the editor's results come back
        // through the overridden callback methods below.
        customUserAccount = new CustomUserAccount(mainActivity);

        customUserAccount.SetCallBack(this);

        // A single icon view that is moved to whichever header was clicked last.
        sortingIcon = new SortingIcon(mainActivity);

        allBranchList = new ArrayList<BranchData>();

        // Repeats the field's initial value.
        editMode = EDITMODE.CREATE_ACCOUNT;
    }

    /**
     * Only forwards to the editor, which is created in the constructor and so is non-null unless
     * the public field is reassigned.
     */
    public void UpdateLayout() {

        if (customUserAccount != null) {
            customUserAccount.UpdateLayout();
        }
    }

    /**
     * A non-empty value gets a label, so "1234" is shown as "VALIDATION CODE: 1234". An empty
     * value clears the text, and a null value throws NullPointerException at equals.
     */
    public void SetCode(String value) {

        if (!value.equals("")) {
            value = "VALIDATION CODE: " + value;
        }

        userAccountValidationCodeTextView.setText(value);
    }

    public int GetItemHeight() {

        // One tenth of the list's current height, so 800 px gives 80. Before layout, getHeight()
        // is 0, so this returns 0.
        return userAccountItemListView.getHeight() / 10;
    }

    public Map<Integer, String> GetAccountTypeCanAccess()
    {
        // The shared connection keeps method name and parameters between calls, so the name has to
        // be set and old parameters cleared before adding new ones and posting.
        mainActivity.networkConnection.SetMethodName("getAccountType");
        mainActivity.networkConnection.ClearParams();
        mainActivity.networkConnection.AddParams("userId", "" + mainActivity.userId);

        // PostResult without a callback returns the response to the caller, unlike
        // GetAccountTypeList and GetUserAccounts, which hand it to a callback.
        String result = mainActivity.networkConnection.PostResult();
        // Cleared before the response is checked, so an empty response, a server error or bad JSON
        // all leave the map empty or partly filled.
        userAccountTypeCanAccess.clear();

        if (result != null && !result.equals("")) {

            try {
                JSONObject resultObject = new JSONObject(result);
                Utilities.Debug("result:" + result);

                if (resultObject.getInt("result") == 0) {
                    JSONArray accountIdArray = resultObject.getJSONArray("accountId");
                    JSONArray accountNameArray = resultObject.getJSONArray("accountName");

                    for (int i = 0; i < accountIdArray.length(); i++) {
                        userAccountTypeCanAccess.put(accountIdArray.getInt(i), accountNameArray.getString(i));
                    }
                } else {
                    Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return userAccountTypeCanAccess;
    }

    /**
     * Returns before the response arrives. userAccountTypeList changes only when
     * getAccountTypeListCallBack runs, so a read right after this call may still see the old
     * values.
     */
    public void GetAccountTypeList()
    {
        mainActivity.networkConnection.SetMethodName("GetAccountTypeList");
        mainActivity.networkConnection.ClearParams();
        mainActivity.networkConnection.PostResult(getAccountTypeListCallBack);
    }

    /**
     * Reads the response from PostResult directly. On a server error, an empty response or bad
     * JSON, it shows an alert and keeps the previous allBranchList, because the list is cleared
     * only after result 0 is seen.
     */
    public void GetBranchList() {
        mainActivity.networkConnection.SetMethodName("getBranch");
        mainActivity.networkConnection.ClearParams();
        mainActivity.networkConnection.AddParams("username", mainActivity.userName);
        mainActivity.networkConnection.AddParams("password", mainActivity.password);

        String result = mainActivity.networkConnection.PostResult();
        String errorMessage = "";
        try {
            if (result != null && !result.equals("")) {

                JSONObject resultObject = new JSONObject(result);
                Utilities.Debug("result:" + result);

                if (resultObject.getInt("result") == 0) {
                    allBranchList.clear();

                    JSONArray idArray = resultObject.getJSONArray("id");
                    JSONArray nameArray = resultObject.getJSONArray("name");

                    for (int i = 0; i < idArray.length(); i++) {
                        BranchData newbBrach = new BranchData(idArray.getInt(i), nameArray.getString(i));

                        allBranchList.add(newbBrach);
                    }
                } else {
                    errorMessage = resultObject.getString("errorMessage");
                }
            } else {
                errorMessage = "Failed to retrieve branch list ";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errorMessage = "Failed to retrieve branch list ";
        }

        if (!errorMessage.equals("")) {
            Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
        }
    }

    public void GetUserAccounts() {
        // Shown here and hidden in getUserAccountsCallBack once the response has been handled.
        Utilities.PromptLoading(mainActivity, true);

        mainActivity.networkConnection.SetMethodName("getUserList");
        mainActivity.networkConnection.ClearParams();
        mainActivity.networkConnection.AddParams("sender", "" + mainActivity.userId);
        mainActivity.networkConnection.PostResult(getUserAccountsCallBack);
    }

    /**
     * Updates or creates the row for a server account id. A known id has its item's data replaced
     * and its id entry rewritten with the key from its view, while userAccountItemList itself is
     * left unchanged. A new id gets a new UserAccountItem wired to onClickListener and is stored
     * in both maps under the hash code string of its view. Duplicate ids in one response therefore
     * end up as one row holding the last data.
     */
    public void InsertItem(String name, int id, String displayName, String position, int accountTypeId, String accountTypeText, String pin, String tier) {

        if (userAccountItemIdMap.containsKey(id)) {
            UserAccountItem userAccount = userAccountItemList.get(userAccountItemIdMap.get(id));
            if (userAccount != null) {
                userAccount.SetData(name, id, displayName, position, accountTypeId, accountTypeText, pin, tier);
            }
            userAccountItemIdMap.remove(id);
            userAccountItemIdMap.put(id, "" + userAccount.GetView().hashCode());
        } else {
            UserAccountItem userAccount = new UserAccountItem(mainActivity, onClickListener);

            userAccount.SetData(name, id, displayName, position, accountTypeId, accountTypeText, pin, tier);
            userAccountItemList.put("" + userAccount.GetView().hashCode(), userAccount);
            userAccountItemIdMap.put(id, "" + userAccount.GetView().hashCode());
        }
    }

    /**
     * Takes a row key, not an account id. An unknown key does nothing and shows no alert. On
     * server result 0 the row is destroyed and removed from both maps before the list is redrawn.
     * The account id is read first, because the id map is keyed by it.
     */
    public void RemoveUser(String itemId) {

        String errorMessage = "";
        if (userAccountItemList.containsKey(itemId)) {

            UserAccountItem userAccount = userAccountItemList.get(itemId);

            mainActivity.networkConnection.SetMethodName("deleteUser");
            mainActivity.networkConnection.ClearParams();
            mainActivity.networkConnection.AddParams("sender", "" + mainActivity.userId);
            mainActivity.networkConnection.AddParams("id", "" + userAccount.GetID());

            String result = mainActivity.networkConnection.PostResult();
            try {
                if (result != null && !result.equals("")) {

                    JSONObject resultObject = new JSONObject(result);
                    Utilities.Debug("result:" + result);

                    if (resultObject.getInt("result") == 0) {
                        int accountId = userAccount.GetID();
                        userAccount.Destroy();
                        userAccountItemList.remove(itemId);
                        userAccountItemIdMap.remove(accountId);
                        UpdateUserAccountItemList();
                    } else {
                        errorMessage = resultObject.getString("errorMessage");
                    }
                } else {
                    errorMessage = "Failed to remove User";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = "Failed to remove User";
            }
        }

        if (!errorMessage.equals("")) {
            Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
        }
    }

    /**
     * Returns sort keys mapped to row keys, for rows that pass filterText, in display order. Each
     * key is the lowercased sort field plus "\0" plus a running counter i. The counter keeps equal
     * values from overwriting each other in the HashMap. The NUL character sorts below every
     * printable character, so "ann\0" + 3 comes before "anna\0" + 1 and a shorter name ranks ahead
     * of a longer one that starts the same way.
     */
    public Map<String, String> SortByItemName() {

        Map<String, String> sortByName = new HashMap<String, String>();
        int i = 0;

        for (String itemId : userAccountItemList.keySet()) {
            UserAccountItem item = userAccountItemList.get(itemId);

            if (filterText.equals("") || ((item.GetID() + "").contains(filterText) || item.GetName().toLowerCase().contains(filterText) || item.GetDisplayName().toLowerCase().contains(filterText))) {

                String name = item.GetName().toLowerCase() + "\0" + i;
                switch (sorting) {
                    case BY_ID:
                    case BY_ID_DISORDER:
                        // Ids are zero-padded to ten digits so that string order matches numeric
                        // order: 42 becomes "0000000042" and 7 becomes "0000000007", which sorts
                        // first. The counter is appended with no separator, which keeps ordering
                        // because every padded id has the same width.
                        name = String.format("%010d", item.GetID()) + i;
                        break;

                    case BY_DISPLAY_NAME:
                    case BY_DISPLAY_NAME_DISORDER:
                        name = item.GetDisplayName().toLowerCase() + "\0" + i;
                        break;

                    case BY_POSITION:
                    case BY_POSITION_DISORDER:
                        name = item.GetPosition().toLowerCase() + "\0" + i;
                        break;

                    case BY_ACCOUNT_TYPE:
                    case BY_ACCOUNT_TYPE_DISORDER:
                        name = item.GetAccountTypeText().toLowerCase() + "\0" + i;
                        break;

                    case BY_PIN:
                    case BY_PIN_DISORDER:
                        name = item.GetPin().toLowerCase() + "\0" + i;
                        break;

                    case BY_TIER:
                    case BY_TIER_DISORDER:
                        name = item.GetTier().toLowerCase() + "\0" + i;
                        break;
                }

                sortByName.put(name, itemId);
                i++;
            }
        }

        // Descending orders: prefix keys with a countdown so ascending key sort reverses them
        if (sorting.ordinal() % 2 == 1) {
            Map<String, String> tempSortByName = new HashMap<String, String>();

            sortByName = Utilities.SortByKeys(sortByName);
            // Walking the keys in ascending order, the first key gets the largest prefix. Keys a,
            // b, c become 00003_a, 00002_b, 00001_c, and the last sort then yields c, b, a. This
            // depends on SortByKeys returning a map that iterates in key order.
            i = sortByName.size();
            for (Map.Entry<String, String> entry : sortByName.entrySet()) {
                String name = String.format("%05d", i) + "_" + entry.getKey();
                tempSortByName.put(name, entry.getValue());
                i--;
            }

            sortByName = tempSortByName;
        }

        return Utilities.SortByKeys(sortByName);
    }

    /**
     * Synchronized so that concurrent calls do not interleave while the adapter is being rebuilt.
     * An empty map, or a filter that matches nothing, sets a null adapter and shows an empty list.
     */
    public synchronized void UpdateUserAccountItemList() {
        if (userAccountItemList.size() > 0) {
            Map<String, String> sortByName = SortByItemName();
            if (sortByName.size() > 0) {
                int i = 0;
                String[] name = new String[sortByName.size()];

                UserAccountItem[] userAccountItemView = new UserAccountItem[sortByName.size()];

                // Fills both arrays in the sorted key order, so row i of the adapter is item i and
                // name i.
                for (Map.Entry<String, String> entry : sortByName.entrySet()) {
                    userAccountItemView[i] = userAccountItemList.get(entry.getValue());
                    name[i] = userAccountItemView[i].GetName();
                    i++;
                }

                // A new adapter resets the scroll position, so the ListView state is saved first
                // and restored after setAdapter to keep the user's place.
                Parcelable listState = userAccountItemListView.onSaveInstanceState();
                userAccountItemCustomList = new UserAccountItemCustomList(mainActivity, userAccountItemView, name);
                userAccountItemListView.setAdapter(userAccountItemCustomList);
                userAccountItemCustomList.notifyDataSetChanged();
                userAccountItemListView.onRestoreInstanceState(listState);
            } else {
                userAccountItemListView.setAdapter(null);
            }
        } else {
            userAccountItemListView.setAdapter(null);
        }
    }

    /**
     * Gives the clicked row a light gray background and makes every other row transparent, so at
     * most one row looks selected.
     */
    public void ItemClicked(View v) {
        for (UserAccountItem userItem : userAccountItemList.values()) {
            if (userItem.GetView() == v) {
                userItem.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
            } else {
                userItem.GetView().setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Does nothing if no valid row is selected. Yes runs removeUserListener, and No passes a null
     * listener.
     */
    public void RemoveUserConfirmation() {

        if (userAccountItemList.containsKey(selectedUser)) {
            UserAccountItem userAccount = userAccountItemList.get(selectedUser);

            Utilities.PromptDialog(mainActivity, "Confirmation", "Remove " + userAccount.GetName() + " account?", "Yes", "No", removeUserListener, null);
        }
    }

    /**
     * If refreshTime has the same day and month as now, the text shows "Today, " and the time
     * only. Otherwise it shows day, month and time with an AM/PM marker. The year is not compared.
     */
    public void SetRefreshTime(Date refreshTime) {

        String timeStr = Utilities.FormatDate(refreshTime, "dd MMM, hh:mma");

        if (Utilities.FormatDate(refreshTime, "dd MMM").equals(Utilities.FormatDate(new Date(), "dd MMM"))) {
            timeStr = "Today, " + Utilities.FormatDate(refreshTime, "hh:mma");
        }

        userAccountRefreshTextView.setText("Updated at " + timeStr);
    }

    /**
     * Puts the edit state back to creating a new account with no chosen row or account type.
     */
    public void ClearUserAccountInput() {

        editMode = EDITMODE.CREATE_ACCOUNT;
        editUserViewId = "";
        selectedAccountType = 0;
    }

    /**
     * Each item is destroyed before the maps are cleared, and both maps are cleared together so no
     * id points at a removed key.
     */
    public void ClearUserAccountList() {

        for (UserAccountItem userItem : userAccountItemList.values()) {
            userItem.Destroy();
        }

        userAccountItemList.clear();
        userAccountItemIdMap.clear();
    }

    /**
     * Resets the whole screen. The final UpdateUserAccountItemList runs with an empty map and so
     * sets a null adapter.
     */
    public void Clear() {

        selectedUser = "";
        selectedRemoveUser = "";
        userAccountValidationCodeTextView.setText("");
        sortingIcon.Remove();
        ClearUserAccountInput();
        ClearUserAccountList();
        UpdateUserAccountItemList();
    }

    public View GetView() {
        return mainView;
    }

    /**
     * Flips id to name into name to id for the editor. If two ids share a name only one survives,
     * and which one depends on HashMap iteration order.
     */
    public Map<String, Integer> GetAccountTypeListByNameAsId()
    {
        Map<String, Integer> accountTypeList = new HashMap<String, Integer>();
        for(Map.Entry<Integer, String> entry : userAccountTypeList.entrySet()) {
            Utilities.Debug("getValue " + entry.getValue());
            accountTypeList.put(entry.getValue(), entry.getKey());
        }

        return accountTypeList;
    }

    /**
     * Same flip as GetAccountTypeListByNameAsId, applied to the account types this user can
     * access.
     */
    public Map<String, Integer> GetAccountTypeCanAccessListByNameAsId()
    {
        Map<String, Integer> accountTypeList = new HashMap<String, Integer>();
        for(Map.Entry<Integer, String> entry : userAccountTypeCanAccess.entrySet()) {
            Utilities.Debug("getValue " + entry.getValue());
            accountTypeList.put(entry.getValue(), entry.getKey());
        }

        return accountTypeList;
    }

    /**
     * Clears the editor before filling it, so values from a previous add or edit do not carry
     * over. It passes the type lists, the access map, the selected row's fields and the cached
     * branches, then calls the editor's own GetBranchList. The second argument to Show is false
     * here, where AddButtonPressed passes true.
     */
    @Override
    public void EditButtonPressed() {

        customUserAccount.Clear();
        if (userAccountItemList.containsKey(selectedUser)) {
            UserAccountItem userAccount = userAccountItemList.get(selectedUser);

            customUserAccount.UpdateAccountTypeList(GetAccountTypeListByNameAsId());
            customUserAccount.UpdateAccountTypeCanAccessList(GetAccountTypeCanAccessListByNameAsId());
            customUserAccount.SetAccountCanAccess(userAccountTypeCanAccess);
            customUserAccount.SetData(userAccount.GetID(), userAccount.GetName(), userAccount.GetDisplayName(), userAccount.GetPosition(), userAccount.GetAccountTypeText(), userAccount.GetPin());
            customUserAccount.SetAllBranchList(allBranchList);
            customUserAccount.GetBranchList();
            customUserAccount.Show(true, false);
        } else {
            Utilities.PromptAlert(mainActivity, "Error", "Please select an account to edit", "OK");
        }
    }

    /**
     * Fills the editor the same way as EditButtonPressed, but without account data. It applies the
     * editor's default checks and opens it with true as the second Show argument.
     */
    @Override
    public void AddButtonPressed() {

        customUserAccount.Clear();
        customUserAccount.UpdateAccountTypeList(GetAccountTypeListByNameAsId());
        customUserAccount.UpdateAccountTypeCanAccessList(GetAccountTypeCanAccessListByNameAsId());
        customUserAccount.SetAllBranchList(allBranchList);
        customUserAccount.SetAccountCanAccess(userAccountTypeCanAccess);
        customUserAccount.GetBranchList();
        customUserAccount.SetDefaultCheck();
        customUserAccount.Show(true, true);
    }

    /**
     * The selection is checked here to show an error. RemoveUserConfirmation checks it again
     * before opening the dialog.
     */
    @Override
    public void RemoveButtonPressed() {
        if (userAccountItemList.containsKey(selectedUser)) {
            RemoveUserConfirmation();
        } else {
            Utilities.PromptAlert(mainActivity, "Error", "Please select an account to remove", "OK");
        }
    }

    /**
     * A successful change reloads the whole list from the server. A failure leaves the current
     * list untouched.
     */
    @Override
    public void UserAccountChangesMade(boolean success) {

        if (success) {
            GetUserAccounts();
        }
    }

    //##########SearchBar##########
    @Override
    public void TextChanged(String text) {
        // Filtering uses only the rows already loaded, so a new search does not trigger any
        // network call.
        filterText = text;
        UpdateUserAccountItemList();
    }
    //##########SearchBar##########

    @Override
    public void UpdateProcess() {
        // Each update signal reloads the full account list, with the same loading prompt and error
        // handling as a manual refresh.
        GetUserAccounts();
    }

    @Override
    public void UpdateProcessIn5sec() {
    }
}
