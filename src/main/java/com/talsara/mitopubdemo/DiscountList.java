/*
 * Shows the discount list screen and keeps it in step with the server. The constructor inflates
 * the layout, styles the column headers, and routes every header and row click through one shared
 * listener. GetDiscountList posts the user's credentials through the activity's shared network
 * connection; its callback merges the reply into two maps, one from server id to key and one from
 * key to item, where each key is the item view's hashCode as a string. UpdateDiscountListView then
 * filters and orders those keys with SortByItemName and rebuilds the adapter. Removal asks for
 * confirmation, waits for the server on a worker thread, and changes the maps on the UI thread.
 */
package com.talsara.mitopubdemo;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountList implements ModifyBaseCallBack, SearchBarCallBack, UpdateThreadCallBack {
    //region Parameters declaration
    // Parameters constant value declaration
    public enum SORTING {
        /**
         * SortByItemName treats an odd ordinal as descending, so each *_DISORDER constant must sit
         * right after its ascending partner; adding or reordering constants here changes which
         * sorts run in reverse.
         */
        BY_NAME,                BY_NAME_DISORDER,                 BY_ID,                  BY_ID_DISORDER,
        BY_PRICE,               BY_PRICE_DISORDER,                BY_START_DATE,          BY_START_DATE_DISORDER,
        BY_END_DATE,            BY_END_DATE_DISORDER,             BY_DISCOUNT,            BY_DISCOUNT_DISORDER,
        BY_DISCOUNT_PRICE,      BY_DISCOUNT_PRICE_DISORDER,       BY_CASHIER,             BY_CASHIER_DISORDER
    }
    // Activity/Screen variable declaration
    private MainActivity mainActivity;
    /**
     * Root of the inflated layout; GetView hands it to the caller to place on screen.
     */
    private View mainView;
    // Button variable declaration
    private LinearLayout discountListSortByNameButton, discountListSortByIdButton, discountListSortByPriceButton, discountListSortByStartDateButton,
            discountListSortByEndDateButton, discountListSortByDiscountButton, discountListSortByDiscountPriceButton, discountListSortByCashierButton;

    // TextView variable declaration
    private TextView    discountListItemNameText, discountListItemIdText, discountListPriceText, discountListStartDateText, discountListEndDateText,
                        discountListDiscountText, discountListDiscountPriceText, discountListCashierText, discountListRefreshTextView;

    // ListView variable declaration
    private ListView discountListView;

    // Adapter variable declaration
    private DiscountCustomList discountCustomList;

    // Data container variable declaration
    private Map<String, DiscountItem> discountItemList;
    /**
     * Maps a server discount id to the key of its item in discountItemList. That key is the
     * decimal string of the item view's hashCode, for example 123456 becomes "123456". Both maps
     * must change together, as the fetch, InsertItem, RemoveSelectedItem and Clear do.
     */
    private Map<Integer, String> discountItemIdMap;

    /**
     * Set when a row is clicked and cleared on removal or Clear; edit and remove read it, and edit
     * only runs after a null check.
     */
    private DiscountItem selectedItem;
    //endregion

    //region Parameters initialization
    // Value variable declaration
    private String filterText = "";
    /**
     * Starts ascending by name; header clicks in onClickListener change it.
     */
    private SORTING sorting = SORTING.BY_NAME;

    /**
     * A single icon view that is moved to whichever header was clicked last and rotated to show
     * the direction.
     */
    private SortingIcon sortingIcon;
    //endregion

    //region Constructor
    public DiscountList(MainActivity activity)
    {
        // Both maps start empty, so the list shows nothing until GetDiscountList's reply is
        // handled.
        mainActivity = activity;

        // Inflated with no parent, so the view is attached only where the caller puts GetView's
        // result.
        mainView = mainActivity.getLayoutInflater().inflate(R.layout.discountlist, null);

        // Instantiate Button
        discountListSortByNameButton = (LinearLayout) mainView.findViewById(R.id.discountList_SortByNameButton);
        // Each id must exist in R.layout.discountlist; a missing one leaves the field null and the
        // setters below throw.
        discountListSortByIdButton = (LinearLayout) mainView.findViewById(R.id.discountList_SortByIdButton);
        discountListSortByPriceButton = (LinearLayout) mainView.findViewById(R.id.discountList_SortByPriceButton);
        discountListSortByStartDateButton = (LinearLayout) mainView.findViewById(R.id.discountList_SortByStartDateButton);
        discountListSortByEndDateButton = (LinearLayout) mainView.findViewById(R.id.discountList_SortByEndDateButton);
        discountListSortByDiscountButton = (LinearLayout) mainView.findViewById(R.id.discountList_SortByDiscountButton);
        discountListSortByDiscountPriceButton = (LinearLayout) mainView.findViewById(R.id.discountList_SortByDiscountPriceButton);
        discountListSortByCashierButton = (LinearLayout) mainView.findViewById(R.id.discountList_SortByCashierButton);

        // Instantiate TextView
        discountListItemNameText = (TextView) mainView.findViewById(R.id.discountList_ItemNameText);
        discountListItemIdText = (TextView) mainView.findViewById(R.id.discountList_ItemIdText);
        discountListPriceText = (TextView) mainView.findViewById(R.id.discountList_PriceText);
        discountListStartDateText = (TextView) mainView.findViewById(R.id.discountList_StartDateText);
        discountListEndDateText = (TextView) mainView.findViewById(R.id.discountList_EndDateText);
        discountListDiscountText = (TextView) mainView.findViewById(R.id.discountList_DiscountText);
        discountListDiscountPriceText = (TextView) mainView.findViewById(R.id.discountList_DiscountPriceText);
        discountListCashierText = (TextView) mainView.findViewById(R.id.discountList_CashierText);
        discountListRefreshTextView = (TextView) mainView.findViewById(R.id.discountList_RefreshText);

        // Instantiate ListView
        discountListView = (ListView) mainView.findViewById(R.id.discountList_ItemList);

        //region Sets typeface, font size and listeners
        discountListItemNameText.setTypeface(mainActivity.futuraLTMediumTypeFace);
        discountListItemIdText.setTypeface(mainActivity.futuraLTMediumTypeFace);
        discountListPriceText.setTypeface(mainActivity.futuraLTMediumTypeFace);
        discountListStartDateText.setTypeface(mainActivity.futuraLTMediumTypeFace);
        discountListEndDateText.setTypeface(mainActivity.futuraLTMediumTypeFace);
        discountListDiscountText.setTypeface(mainActivity.futuraLTMediumTypeFace);
        discountListDiscountPriceText.setTypeface(mainActivity.futuraLTMediumTypeFace);
        discountListCashierText.setTypeface(mainActivity.futuraLTMediumTypeFace);
        discountListRefreshTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);

        // Each view's own text size from the layout is passed as the base size.
        Utilities.UpdateFontSize(discountListItemNameText, discountListItemNameText.getTextSize());
        Utilities.UpdateFontSize(discountListItemIdText, discountListItemIdText.getTextSize());
        Utilities.UpdateFontSize(discountListPriceText, discountListPriceText.getTextSize());
        Utilities.UpdateFontSize(discountListStartDateText, discountListStartDateText.getTextSize());
        Utilities.UpdateFontSize(discountListEndDateText, discountListEndDateText.getTextSize());
        Utilities.UpdateFontSize(discountListDiscountText, discountListDiscountText.getTextSize());
        Utilities.UpdateFontSize(discountListDiscountPriceText, discountListDiscountPriceText.getTextSize());
        Utilities.UpdateFontSize(discountListCashierText, discountListCashierText.getTextSize());
        Utilities.UpdateFontSize(discountListRefreshTextView, discountListRefreshTextView.getTextSize());

        // One listener serves every header; onClick tells them apart by reference, and the same
        // listener is handed to each DiscountItem so row clicks arrive there too.
        discountListSortByNameButton.setOnClickListener(onClickListener);
        discountListSortByIdButton.setOnClickListener(onClickListener);
        discountListSortByPriceButton.setOnClickListener(onClickListener);
        discountListSortByStartDateButton.setOnClickListener(onClickListener);
        discountListSortByEndDateButton.setOnClickListener(onClickListener);
        discountListSortByDiscountButton.setOnClickListener(onClickListener);
        discountListSortByDiscountPriceButton.setOnClickListener(onClickListener);
        discountListSortByCashierButton.setOnClickListener(onClickListener);
        //endregion


        // Initialize data container
        discountItemList = new HashMap<String, DiscountItem>();
        // Keys are view hash strings in the first map and server ids in the second.
        discountItemIdMap = new HashMap<Integer, String>();

        // Initialize sorting icon
        sortingIcon = new SortingIcon(mainActivity);
    }
    //endregion

    //region Additional Function
    public void SetRotation(TextView textView, float degree) {
        // Sets the rotation of the TextView with the given angle.

        if(Build.VERSION.SDK_INT < 11) {
            // View.setRotation needs API 11, so older devices get a 1 ms rotate animation whose
            // end state is kept by setFillAfter. With this two-argument constructor it turns about
            // the view's top-left corner and changes only drawing, not layout.
            RotateAnimation rotateAnimation = new RotateAnimation(0, degree);
            rotateAnimation.setDuration(1);
            rotateAnimation.setFillAfter(true);
            textView.startAnimation(rotateAnimation);
        }
        else
        {
            // API 11 and above rotate the view property directly.
            SetHoneyCombRotation(textView, degree);
        }
    }

    /**
     * Keeps lint from flagging setRotation; only SetRotation calls this, and only when the SDK is
     * 11 or higher.
     */
    @TargetApi(11)
    public void SetHoneyCombRotation(TextView textView, float degree) {
        // Sets the rotation for Honeycomb and newer OS versions.

        textView.setRotation(degree);
    }

    /**
     * Integer division of the current ListView height, e.g. 455 px gives 45; it is 0 before the
     * list has been laid out.
     */
    public int GetItemHeight()
    {
        // Gets the height of a single item, a tenth of the ListView height

        return discountListView.getHeight() / 10;
    }
    //endregion

    //region Network
    public void GetDiscountList()
    {
        // Runs the process to get the discount list.

        Utilities.PromptLoading(mainActivity, true);

        // The network object is shared, so the method name is set and old parameters cleared
        // before adding this request's; PostResult hands the reply to getDiscountList.
        mainActivity.networkConnection.SetMethodName("getDiscountList");
        mainActivity.networkConnection.ClearParams();
        mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
        mainActivity.networkConnection.AddParams("password", mainActivity.password);
        mainActivity.networkConnection.PostResult(getDiscountList);
    }

    // Callback method to insert discount item
    protected NetworkResultCallBack getDiscountList = new NetworkResultCallBack() {
        // All parsing, map changes and view updates are posted to the UI thread, which also hides
        // the loading prompt shown by GetDiscountList.
        public void Callback(final String result) {
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    String errorMessage = "";

                    try {
                        // A null or empty reply is shown as the generic fetch error.
                        if (result != null && !result.equals("")) {
                            JSONObject jsonObject = new JSONObject(result);

                            Utilities.Debug("result:" + result);

                            // Result 0 means success; any other value shows the server's
                            // errorMessage field.
                            if (jsonObject.getInt("result") == 0) {
                                // The arrays are read in parallel by index, one discount per
                                // index. If any array is shorter than idArray, the read past its
                                // end throws JSONException and the generic error shows, but the
                                // items inserted before that index stay.
                                JSONArray idArray = jsonObject.getJSONArray("id");
                                JSONArray itemIdArray = jsonObject.getJSONArray("item_id");
                                JSONArray itemCodeArray = jsonObject.getJSONArray("item_code");
                                JSONArray itemNameArray = jsonObject.getJSONArray("item_name");
                                JSONArray priceArray = jsonObject.getJSONArray("price");
                                JSONArray startDateArray = jsonObject.getJSONArray("start_date");
                                JSONArray endDateArray = jsonObject.getJSONArray("end_date");
                                JSONArray discountArray = jsonObject.getJSONArray("discount");
                                JSONArray discountPriceArray = jsonObject.getJSONArray("discountAmount");
                                JSONArray cashierArray = jsonObject.getJSONArray("cashier");

                                // Collects every id in this reply so that held ids missing from it
                                // can be dropped afterwards.
                                Set<Integer> receivedIds = new HashSet<Integer>();

                                // Example: with ids {3, 5, 8} held and a reply of {3, 8, 9}, 3 and
                                // 8 are updated, 9 is added, and 5 is removed below.
                                for (int i = 0; i < idArray.length(); i++) {
                                    // Ids already held are updated in place and new ids are added.
                                    // Ids no longer returned are removed after the loop.
                                    receivedIds.add(idArray.getInt(i));
                                    // Ids and discount are read as int, the dates as long, and
                                    // price and discountAmount as double.
                                    InsertItem(idArray.getInt(i), itemIdArray.getInt(i), itemCodeArray.getString(i), itemNameArray.getString(i),
                                            priceArray.getDouble(i), startDateArray.getLong(i), endDateArray.getLong(i),
                                            discountArray.getInt(i), discountPriceArray.getDouble(i), cashierArray.getString(i));
                                }

                                // The iterator's own remove is used, because removing from the map
                                // while looping over it any other way throws
                                // ConcurrentModificationException.
                                Iterator<Map.Entry<Integer, String>> idIterator = discountItemIdMap.entrySet().iterator();
                                while (idIterator.hasNext()) {
                                    Map.Entry<Integer, String> idEntry = idIterator.next();
                                    if (!receivedIds.contains(idEntry.getKey())) {
                                        // The item is dropped by its view-hash key, and the id
                                        // entry is then removed through the iterator.
                                        DiscountItem removedItem = discountItemList.remove(idEntry.getValue());
                                        // Compared by reference, so the selection is cleared only
                                        // when that exact object was removed.
                                        if (removedItem != null && removedItem == selectedItem) {
                                            selectedItem = null;
                                        }
                                        idIterator.remove();
                                    }
                                }

                                // The list is rebuilt once after all inserts and removals, not
                                // once per item.
                                UpdateDiscountListView();

                                // The refresh time is stamped only after a successful merge.
                                SetRefreshTime(new Date());
                            } else {
                                // A server error leaves the maps and the list as they were.
                                errorMessage = jsonObject.getString("errorMessage");
                            }
                        } else {
                            errorMessage = "Failed to retrieve discount list ";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = "Failed to retrieve discount list ";
                    }

                    // An empty message means success, so no alert is shown.
                    if (!errorMessage.equals("")) {
                        Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
                    }

                    // Reached after both success and error, which dismisses the prompt opened in
                    // GetDiscountList.
                    Utilities.PromptLoading(mainActivity, false);
                }
            });
        }
    };
    //endregion

    //region Add/Remove/Modify Item
    public void InsertItem(int id, int itemId, String itemCode, String itemName,
                           double price, long startDate, long endDate, int discount, double discountPrice, String cashier)
    {
        // Inserts a DiscountItem instance into discountItemList, or updates the DiscountItem instance from discountItemList.

        if(discountItemIdMap.containsKey(id))
        {
            // The id map gives the view-hash key, and that key gives the DiscountItem.
            DiscountItem discountItem = discountItemList.get(discountItemIdMap.get(id));

            if(discountItem != null) {
                // Updates the existing item in place, so its view, and therefore its key and row,
                // stay the same.
                discountItem.SetData(id, itemId, itemCode, itemName, price,  startDate, endDate, discount, discountPrice, cashier);
            }

            discountItemIdMap.remove(id);
            // Rewrites the id's key from the item's current view hashCode; with the same view the
            // key is unchanged.
            discountItemIdMap.put(id, "" + discountItem.GetView().hashCode());
        }
        else
        {
            // New items get the shared click listener so that a tap on their row reaches onClick
            // and is matched by its hash key.
            DiscountItem discountItem = new DiscountItem(mainActivity, onClickListener);

            discountItem.SetData(id, itemId, itemCode, itemName, price, startDate, endDate, discount, discountPrice, cashier);

            // Both maps are filled with the same key string; the row click, RemoveSelectedItem and
            // the fetch cleanup all rebuild or look up this exact string.
            discountItemList.put("" + discountItem.GetView().hashCode(), discountItem);
            discountItemIdMap.put(id, "" + discountItem.GetView().hashCode());
        }
    }

    /**
     * Compares views by reference: the matching row turns light gray and every other row turns
     * transparent, so passing null clears every highlight.
     */
    public void ItemClicked(View itemView) {
        // Handles the button background of the DiscountItem instances.

        for (DiscountItem discountItem : discountItemList.values()) {
            if(discountItem.GetView() == itemView)
            {
                discountItem.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
            }
            else
            {
                discountItem.GetView().setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Needs selectedItem to be non-null; EditButtonPressed checks that before calling it. Cashier
     * is not passed to the form.
     */
    public void ModifySelectedItem() {
        // Loads the details of the selected DiscountItem instance onto the EditText of the corresponding fields of discountBase parameter.

        mainActivity.discountBase.SetData(
                selectedItem.GetId(), selectedItem.GetItemId(), selectedItem.GetItemCode(), selectedItem.GetItemName(), selectedItem.GetPrice(),
                selectedItem.GetStartDate(), selectedItem.GetEndDate(), selectedItem.GetDiscount(), selectedItem.GetDiscountPrice());
    }

    /**
     * Waits for the server's reply on the calling thread, so the remove button calls it from a
     * worker thread. The reply is handled on the UI thread, for the item selected when it was sent.
     */
    public void RemoveSelectedItem() {
        // Removes the selected DiscountItem instance.
        final DiscountItem item = selectedItem;

        // Does nothing when nothing is selected; the item was captured above so the request and
        // the reply handling use the same item.
        if (item != null) {
            // Same shared network object and parameter order as GetDiscountList, with the
            // discount's server id added.
            mainActivity.networkConnection.SetMethodName("removeDiscount");
            mainActivity.networkConnection.ClearParams();
            mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
            mainActivity.networkConnection.AddParams("password", mainActivity.password);
            mainActivity.networkConnection.AddParams("discountId", "" + item.GetId());

            // This form of PostResult returns the response directly instead of through a callback,
            // so the maps are changed as soon as the UI thread takes the reply.
            final String result = mainActivity.networkConnection.PostResult();

            // Maps and views change only on the UI thread, even though the reply was received on
            // the worker thread.
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    String errorMessage = "";

                    try {
                        if (result != null && !result.equals("")) {
                            JSONObject jsonObject = new JSONObject(result);

                            Utilities.Debug("result:" + result);

                            if (jsonObject.getInt("result") == 0) {
                                // The key is rebuilt from the captured item's view, matching how
                                // InsertItem stored it.
                                String key = "" + item.GetView().hashCode();

                                discountItemIdMap.remove(item.GetId());

                                discountItemList.remove(key);

                                // Clears whatever is selected at the time the reply is handled.
                                selectedItem = null;
                            } else {
                                errorMessage = jsonObject.getString("errorMessage");
                            }

                            // Runs after both success and a server-reported error, but not after
                            // an empty reply or a JSON failure.
                            UpdateDiscountListView();
                        } else {
                            // An empty or missing reply is treated as a failed removal.
                            errorMessage = "Failed to remove Discount";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        errorMessage = "Failed to remove Discount";
                    }

                    if (!errorMessage.equals("")) {
                        Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
                    }
                }
            });
        }
    }
    //endregion

    //region Sorting By
    public Map<String, String> SortByItemName() {
        // Sorts the DiscountItem instances of discountItemList with the given parameter.

        Map<String, String> sortedItemMap = new HashMap<String, String>();

        // Counts only items that pass the filter and is appended to each key so equal values stay
        // distinct, since a repeated key would overwrite an item. Two items named "Tea" at index 0
        // and 2 give "tea00000" and "tea00002".
        int index = 0;

        for(String key : discountItemList.keySet())
        {
            DiscountItem discountItem = discountItemList.get(key);

            // An empty filter keeps every item; otherwise an item stays if its decimal item id or
            // its lower-cased name contains the filter text, e.g. "12" keeps item id 3120.
            if(filterText.equals("") || ("" + discountItem.GetItemId()).contains(filterText) || discountItem.GetItemName().toLowerCase().contains(filterText))
            {
                // Default key; the switch below replaces it to match the current sorting.
                String itemName = discountItem.GetItemName().toLowerCase() + String.format("%05d", index);

                switch (sorting)
                {
                    // Both directions build the same key; only the ordinal check below reverses
                    // the order.
                    case BY_NAME:               case BY_NAME_DISORDER:              itemName = discountItem.GetItemName().toLowerCase() + String.format("%05d", index);             break;
                    // Zero padding makes text order follow numeric order: 42 becomes "0000000042",
                    // which sorts before "0000000100".
                    case BY_ID:                 case BY_ID_DISORDER:                 itemName = String.format("%010d", discountItem.GetItemId()) + index;                break;
                    // Width 10 includes the decimal point and two decimals, so 12.5 becomes
                    // "0000012.50".
                    case BY_PRICE:              case BY_PRICE_DISORDER:              itemName = String.format("%010.2f", discountItem.GetPrice()) + index;               break;
                    // The dates are ordered by their displayed text, character by character, not
                    // by the long timestamps.
                    case BY_START_DATE:         case BY_START_DATE_DISORDER:        itemName = discountItem.GetStartDateText().toLowerCase() + String.format("%05d", index);            break;
                    case BY_END_DATE:           case BY_END_DATE_DISORDER:          itemName = discountItem.GetEndDateText().toLowerCase() + String.format("%05d", index);              break;
                    // Padding to three digits makes 5 give "005", which sorts before "015".
                    case BY_DISCOUNT:           case BY_DISCOUNT_DISORDER:          itemName = String.format("%03d", discountItem.GetDiscount()) + index;               break;
                    case BY_DISCOUNT_PRICE:     case BY_DISCOUNT_PRICE_DISORDER:    itemName = String.format("%010.2f", discountItem.GetDiscountPrice()) + index;       break;
                    case BY_CASHIER:            case BY_CASHIER_DISORDER:           itemName = discountItem.GetCashier().toLowerCase() + String.format("%05d", index);              	       break;
                    default:        break;
                }

                // Value is the discountItemList key, so the caller can fetch items in key order.
                sortedItemMap.put(itemName, key);

                index++;
            }
        }

        // Descending: the keys are sorted ascending, then each gets a countdown prefix. For a, b,
        // c this gives "00003_a", "00002_b", "00001_c", and the final sort yields c, b, a.
        if(sorting.ordinal() % 2 == 1)
        {
            Map<String, String> tempSortedItemMap = new HashMap<String, String>();

            // The countdown needs ascending iteration order here, so the keys are sorted first.
            sortedItemMap = Utilities.SortByKeys(sortedItemMap);

            int clock = sortedItemMap.size();

            for (Map.Entry<String, String> entry : sortedItemMap.entrySet()) {
                String key = String.format("%05d", clock) + "_" + entry.getKey();

                tempSortedItemMap.put(key, entry.getValue());

                clock--;
            }

            sortedItemMap = tempSortedItemMap;
        }

        // The caller iterates the returned map in order, so this last sort fixes the display order
        // for both directions.
        return Utilities.SortByKeys(sortedItemMap);
    }

    /**
     * Synchronized on this instance; it rebuilds the whole adapter from the maps using the current
     * filter and sorting.
     */
    public synchronized void UpdateDiscountListView()
    {
        // Updates the data of discountItemList to discountListView.

        if (discountItemList.size() > 0)
        {
            // May be empty even when items exist, if the filter matches none of them.
            Map<String, String> sortedItemMap = SortByItemName();

            if(sortedItemMap.size() > 0) {
                int index = 0;

                String[] itemNames = new String[sortedItemMap.size()];

                DiscountItem[] itemList = new DiscountItem[sortedItemMap.size()];

                // Fills the item array and the name array in the sorted order, index for index,
                // for the adapter.
                for (Map.Entry<String, String> entry : sortedItemMap.entrySet()) {
                    String key = entry.getValue();

                    itemList[index] = discountItemList.get(key);

                    itemNames[index] = itemList[index].GetItemName();

                    index++;
                }

                // Saves the list's state, including scroll position, before the adapter is
                // replaced and restores it afterwards, so a refresh or re-sort does not jump back
                // to the top.
                Parcelable state = discountListView.onSaveInstanceState();

                // A new adapter is built each time instead of changing the old one.
                discountCustomList = new DiscountCustomList(mainActivity, itemList, itemNames);

                discountListView.setAdapter(discountCustomList);
                discountCustomList.notifyDataSetChanged();

                discountListView.onRestoreInstanceState(state);
            }
            else
            {
                // Every item was filtered out, so the list is emptied.
                discountListView.setAdapter(null);
            }
        }
        else
        {
            // No items are held, as after Clear or an empty reply.
            discountListView.setAdapter(null);
        }
    }


    /**
     * Shows "Today, " plus the time when the day and month match today; otherwise the day, month
     * and time are shown. The year is not compared, so the same date in another year also reads as
     * today.
     */
    public void SetRefreshTime(Date date)
    {
        // Sets the text of discountListRefreshTextView with the given parameter.

        String updateDate = Utilities.FormatDate(date, "dd MMM, hh:mma");

        if (Utilities.FormatDate(date, "dd MMM").equals(Utilities.FormatDate(new Date(), "dd MMM")))
        {
            updateDate = "Today, " + Utilities.FormatDate(date, "hh:mma");
        }

        discountListRefreshTextView.setText("Updated at " + updateDate);
    }

    /**
     * "Yes" runs removeItemListener; "No" has no listener.
     */
    public void RemoveItemConfirmation()
    {
        // Gets the confirmation by prompting the user and runs the process to remove the selected DiscountItem instance if 'YES' is clicked.

        if(selectedItem != null)
        {
            Utilities.PromptDialog(mainActivity, "Confirmation", "Remove " + selectedItem.GetItemName() + "?", "Yes",  "No", removeItemListener, null);
        }
    }

    /**
     * Selection and highlights are reset before the items are destroyed, the sorting icon is taken
     * off its header, and both maps are emptied; the final update then sets a null adapter because
     * no items remain.
     */
    public void Clear()
    {
        // Clears all of the displayed and data contained in discountItemList and discountItemIdMap.

        selectedItem = null;

        ItemClicked(null);

        for(DiscountItem discountItem: discountItemList.values())
        {
            discountItem.Destroy();
        }

        sortingIcon.Remove();

        discountItemList.clear();
        discountItemIdMap.clear();

        UpdateDiscountListView();
    }
    //endregion

    //region Others
    public View GetView()
    {
        // Gets the View that will be displayed.

        return mainView;
    }
    //endregion

    //region Listener
    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        // Each header works the same way: clicking the column already sorted ascending switches it
        // to descending and points the icon to 270 degrees; any other click sorts ascending with
        // the icon at 90 degrees.
        public void onClick(View v) {
            // OnClick listener(s)

            if ( v == discountListSortByNameButton ) {
                if(sorting == SORTING.BY_NAME)
                {
                    sorting = SORTING.BY_NAME_DISORDER;

                    sortingIcon.SetRotation(270);
                }
                else
                {
                    sorting = SORTING.BY_NAME;

                    sortingIcon.SetRotation(90);
                }


                // The shared icon view is put into the header that was just clicked.
                discountListSortByNameButton.addView(sortingIcon.GetView());

                // Re-sorts the held items at once; nothing is fetched from the server.
                UpdateDiscountListView();
            }
            else if ( v == discountListSortByIdButton ) {
                // Sorts by the numeric item id, with the same toggle as the name column.
                if(sorting == SORTING.BY_ID)
                {
                    sorting = SORTING.BY_ID_DISORDER;

                    sortingIcon.SetRotation(270);
                }
                else
                {
                    sorting = SORTING.BY_ID;

                    sortingIcon.SetRotation(90);
                }

                discountListSortByIdButton.addView(sortingIcon.GetView());

                UpdateDiscountListView();
            }
            else if ( v == discountListSortByPriceButton ) {
                // Sorts by the padded price text, which keeps numeric order for these values.
                if(sorting == SORTING.BY_PRICE)
                {
                    sorting = SORTING.BY_PRICE_DISORDER;

                    sortingIcon.SetRotation(270);
                }
                else
                {
                    sorting = SORTING.BY_PRICE;

                    sortingIcon.SetRotation(90);
                }

                discountListSortByPriceButton.addView(sortingIcon.GetView());

                UpdateDiscountListView();
            }
            else if ( v == discountListSortByStartDateButton ) {
                // Sorts by the start date text, as SortByItemName builds it.
                if(sorting == SORTING.BY_START_DATE)
                {
                    sorting = SORTING.BY_START_DATE_DISORDER;

                    sortingIcon.SetRotation(270);
                }
                else
                {
                    sorting = SORTING.BY_START_DATE;

                    sortingIcon.SetRotation(90);
                }

                discountListSortByStartDateButton.addView(sortingIcon.GetView());

                UpdateDiscountListView();
            }
            else if ( v == discountListSortByEndDateButton ) {
                if(sorting == SORTING.BY_END_DATE)
                {
                    sorting = SORTING.BY_END_DATE_DISORDER;

                    sortingIcon.SetRotation(270);
                }
                else
                {
                    sorting = SORTING.BY_END_DATE;

                    sortingIcon.SetRotation(90);
                }

                discountListSortByEndDateButton.addView(sortingIcon.GetView());

                UpdateDiscountListView();
            }
            else if ( v == discountListSortByDiscountButton ) {
                // Sorts by the three-digit padded discount value.
                if(sorting == SORTING.BY_DISCOUNT)
                {
                    sorting = SORTING.BY_DISCOUNT_DISORDER;

                    sortingIcon.SetRotation(270);
                }
                else
                {
                    sorting = SORTING.BY_DISCOUNT;

                    sortingIcon.SetRotation(90);
                }

                discountListSortByDiscountButton.addView(sortingIcon.GetView());

                UpdateDiscountListView();
            }
            else if ( v == discountListSortByDiscountPriceButton ) {
                if(sorting == SORTING.BY_DISCOUNT_PRICE)
                {
                    sorting = SORTING.BY_DISCOUNT_PRICE_DISORDER;

                    sortingIcon.SetRotation(270);
                }
                else
                {
                    sorting = SORTING.BY_DISCOUNT_PRICE;

                    sortingIcon.SetRotation(90);
                }

                discountListSortByDiscountPriceButton.addView(sortingIcon.GetView());

                UpdateDiscountListView();
            }
            else if ( v == discountListSortByCashierButton ) {
                // Sorts by the lower-cased cashier name.
                if(sorting == SORTING.BY_CASHIER)
                {
                    sorting = SORTING.BY_CASHIER_DISORDER;

                    sortingIcon.SetRotation(270);
                }
                else
                {
                    sorting = SORTING.BY_CASHIER;

                    sortingIcon.SetRotation(90);
                }

                discountListSortByCashierButton.addView(sortingIcon.GetView());

                UpdateDiscountListView();
            }
            else if(discountItemList.containsKey("" + v.hashCode()))
            {
                selectedItem = discountItemList.get("" + v.hashCode());

                ItemClicked(v);
            }
        }
    };

    /**
     * Each confirmation starts a new thread, so the blocking request in RemoveSelectedItem stays
     * off the UI thread.
     */
    protected View.OnClickListener removeItemListener = new View.OnClickListener() {
        public void onClick(View v) {
            new Thread(new Runnable() {
                public void run() {
                    RemoveSelectedItem();
                }
            }).start();
        }
    };
    //endregion

    //region Callback
    public void TextChanged(String filterText) {
        // Stores the search text and refilters the held items at once, without any network call.
        this.filterText = filterText;

        UpdateDiscountListView();
    }

    /**
     * Loads the selected item into the edit form before switching to the modify screen, so the
     * form already holds its values.
     */
    public void EditButtonPressed() {
        if (selectedItem != null) {
            ModifySelectedItem();

            mainActivity.SetScreen(MainActivity.SCREEN.MODIFYDISCOUNT);
        } else {
            Utilities.PromptAlert(mainActivity, "Error", "Please select an item to edit", "OK");
        }
    }

    /**
     * Clears the discount form first, so adding a discount starts from empty fields.
     */
    public void AddButtonPressed() {
        mainActivity.discountBase.Clear();

        mainActivity.base.SetTabByMapId(R.drawable.tab_by_item_discount);
    }

    /**
     * Asks for confirmation only when a row is selected; otherwise an alert is shown.
     */
    public void RemoveButtonPressed() {
        if (selectedItem != null) {
            RemoveItemConfirmation();
        } else {
            Utilities.PromptAlert(mainActivity, "Error", "Please select an item to remove", "OK");
        }
    }

    /**
     * Each update refetches the whole list; the reply adds, updates and drops items to match it.
     */
    public void UpdateProcess() {
        GetDiscountList();
    }

    /**
     * Does nothing here.
     */
    public void UpdateProcessIn5sec() {
    }
    //endregion
}
