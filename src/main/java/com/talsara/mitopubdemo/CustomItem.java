/*
 * Runs a dialog for adding or editing one product. The constructor inflates the form, wires its
 * buttons, fields and spinners to shared listeners, and creates the dialog hidden. Callers fill it
 * through Clear, SetData, SetBranchList, UpdateInformList and GetItemList, then open it with Show.
 * Confirm reads the form back, checks the name, branch and child quantity, and posts insertNewItem
 * or modifyItem through the activity's shared networkConnection. Replies arrive on callbacks that
 * switch to the UI thread and refresh the activity's lists. Alerts and the category editor are
 * shown with the dialog hidden, and closePopUpDialog or the CustomCategoryItemCallBack methods
 * reopen it.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CustomCategoryItemCallBack so that the category editor it owns can hand control back
 * through OnDialogClose and UpdatePriceList once that editor closes or changes prices.
 */
public class CustomItem implements CustomCategoryItemCallBack
{

    /**
     * The owning activity supplies the layout inflater, the font, the shared networkConnection,
     * the login credentials, the itemManager and the insertProduct screen that this form
     * refreshes.
     */
    private MainActivity mainActivity;
    /**
     * Root of the inflated form. It is inflated without a parent, so it carries no layout params
     * until the constructor sets them.
     */
    private View mainView;
    private TextView customItemTitleView;
    private TextView customItemItemNameText;
    private TextView customItemItemCodeText;
    private TextView customItemCategoryText;
    private TextView customItemBasePriceText;
    private TextView customItemPriceText;
    private TextView customItemAvailabilityText;
    private TextView customItemStatusText;
    private TextView customItemBranchText;
    private AutoCompleteTextView customItemNameTextView;
    private ListView customItemCategoryListView;
    private Spinner customItemBranchListView;
    private EditText customItemItemCodeTextView;
    private EditText customItemBasePriceTextView;
    private EditText customItemPriceTextView;
    private LinearLayout customItemListedButton;
    private LinearLayout customItemNotReadyButton;
    private LinearLayout customItemNotAvailableButton;
    private TextView customItemListedButtonText;
    private TextView customItemNotReadyButtonText;
    private TextView customItemNotAvailableButtonText;
    private TextView customItemAvailabilityTextView;
    private LinearLayout customItemConfirmButton;
    private LinearLayout customItemCloseButton;
    private TextView customItemRemarkText;
    private ListView customItemRemarkListView;
    private TextView customItemConfirmButtonText;
    private LinearLayout customItemAddRemarkButton;
    private TextView customItemAddRemarkButtonText;
    private TextView customItemInformText;
    private Spinner customItemInformListSpinner;
    private TextView customItemChildText;
    private Spinner customItemChildSpinner;
    private LinearLayout customItemChildLayout;
    private TextView customItemParentNameText;
    private EditText customItemChildQuantityText;
    private TextView customItemChildNameText;
    private LinearLayout customItemAddCategoryButton;
    private LinearLayout customItemCategoryLayout;
    private LinearLayout customItemBundleButtonQuestion;
    private TextView customItemBundleText;
    private LinearLayout customItemBundleButtonYes;
    private TextView customItemBundleButtonYesText;
    private LinearLayout customItemBundleButtonNo;
    private TextView customItemBundleButtonNoText;
    private LinearLayout customItemBundleLayout;
    private TextView customItemForReportText;
    private CheckBox customItemShowOnReportCheck;
    private TextView customItemBarcodeIdText;
    private TextView customItemShowOnReportText;
    private Map<String, Integer> itemCategoryList;
    /**
     * Maps each branch name to its id. SetBranchList replaces the map, and the branch spinner
     * shows its keys. AddCustomItem and ModifyCustomItem look up the selected spinner text here,
     * and a missing name leaves the branch id at 0, which triggers the "select a branch" error.
     */
    private Map<String, Integer> branchList;
    private Map<String, Integer> statusList;
    /**
     * Holds the remark rows under the key "text _hashCode of the row view", so two remarks with
     * the same text still get distinct entries.
     */
    private Map<String, RemarkItem> remarkList;
    private Map<String, String> remarkListMap;
    /**
     * Maps each child spinner position to the item id shown at that position. GetItemList rebuilds
     * it, and GetChildPos, onItemSelected and the add/modify methods read it.
     */
    private Map<Integer, Integer> itemListMap;
    /**
     * Holds the price rows of the current item, keyed by each row's remove-button id, so that a
     * click on a remove button can be traced back to its row.
     */
    private Map<String, ItemPriceItem> itemPriceItemList;
    private SingleTextCustomList branchCustomList;
    private SingleTextCustomList informCustomList;
    private SingleTextCustomList itemCustomList;
    private SingleTextCustomList statusCustomList;

    private ItemPriceItemCustomList itemPriceItemCustomList;

    /**
     * Secondary dialog for editing this item's categories. It is created once and reports back
     * through the callback methods at the end of the class.
     */
    private CustomCategoryItem customCategoryItem;
    /**
     * Created once in the constructor and then only shown or hidden, never rebuilt, so the form
     * keeps its field contents between openings until Clear runs.
     */
    private Dialog customItemDialog;
    private Bitmap customItemImage = null;


    private Map<String, Integer> informList;
    /**
     * Id of the item being edited, and 0 after Clear. It is sent with the price, remark and modify
     * requests, and GetItemList leaves it out of the child choices so an item cannot be its own
     * child.
     */
    private int id;
    private String itemName;
    private String category;
    private double basePrice;
    private double price;
    private double availability;
    private String branch;
    /**
     * The default of 2 matches the Not Ready button that the constructor highlights. EnableButton
     * is the only writer and sets it to 1, 2 or 4.
     */
    private int itemStatus = 2;
    private String imageId;
    /**
     * Values kept from SetData so that GetItemList, which may run later, can reselect the same
     * child and quantity after it rebuilds the spinner.
     */
    private int childId = 0;
    private double childValue = 0;
    /**
     * Written only by EnableButton2 and sent with the add and modify requests as "true" or
     * "false".
     */
    private boolean isBundle = false;
    private boolean forReport = false;
    /**
     * The price row chosen for removal. onItemRemoveListener sets it, and RemoveItemPrice sends
     * its category id.
     */
    private ItemPriceItem selectedPriceItem;
    /**
     * Chooses between AddCustomItem and ModifyCustomItem on confirm and sets the dialog title.
     * Show stores it, and closePopUpDialog passes it back in so that reopening keeps the current
     * mode.
     */
    private boolean newItem = true;

    /**
     * Builds the whole form once. The views are looked up and styled, the listeners are attached,
     * the maps and the category editor are created, and the dialog is configured and left hidden
     * with the default status and bundle buttons highlighted.
     */
    public CustomItem(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        // Inflating with a null parent means the root gets no layout params from a container,
        // which is why MATCHPARENTPARAMS is applied further down before setContentView.
        mainView =  this.mainActivity.getLayoutInflater().inflate(R.layout.customitem, null);
        // The result of SetFont is stored as the field, typed as the view passed in, so each text
        // field here both gets its typeface and is kept in one step.
        customItemTitleView = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_Title), this.mainActivity.futuraLTMediumTypeFace);
        customItemItemNameText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_ItemNameText), this.mainActivity.futuraLTMediumTypeFace);
        customItemItemCodeText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_ItemCodeText), this.mainActivity.futuraLTMediumTypeFace);
        customItemCategoryText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_CategoryText), this.mainActivity.futuraLTMediumTypeFace);
        customItemBasePriceText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_BasePriceText), this.mainActivity.futuraLTMediumTypeFace);
        customItemPriceText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_PriceText), this.mainActivity.futuraLTMediumTypeFace);
        customItemAvailabilityText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_AvailabilityText), this.mainActivity.futuraLTMediumTypeFace);
        customItemStatusText= Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_StatusText), this.mainActivity.futuraLTMediumTypeFace);
        customItemBranchText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_BranchText), this.mainActivity.futuraLTMediumTypeFace);
        customItemNameTextView = Utilities.SetFont(this.mainActivity, (AutoCompleteTextView)mainView.findViewById(R.id.customItem_ItemName), this.mainActivity.futuraLTMediumTypeFace);
        customItemCategoryListView = (ListView)mainView.findViewById(R.id.customItem_Category);
        customItemBranchListView = (Spinner)mainView.findViewById(R.id.customItem_Branch);
        customItemItemCodeTextView = Utilities.SetFont(this.mainActivity, (EditText)mainView.findViewById(R.id.customItem_ItemCode), this.mainActivity.futuraLTMediumTypeFace);
        customItemBasePriceTextView = Utilities.SetFont(this.mainActivity, (EditText)mainView.findViewById(R.id.customItem_ItemBasePrice), this.mainActivity.futuraLTMediumTypeFace);
        customItemPriceTextView = Utilities.SetFont(this.mainActivity, (EditText)mainView.findViewById(R.id.customItem_ItemPrice), this.mainActivity.futuraLTMediumTypeFace);
        customItemListedButton = (LinearLayout)mainView.findViewById(R.id.customItem_ListedButton);
        customItemNotReadyButton = (LinearLayout)mainView.findViewById(R.id.customItem_NotReadyButton);
        customItemNotAvailableButton = (LinearLayout)mainView.findViewById(R.id.customItem_NotAvailableButton);
        customItemListedButtonText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_Listed), this.mainActivity.futuraLTMediumTypeFace);
        customItemNotReadyButtonText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_NotReady), this.mainActivity.futuraLTMediumTypeFace);
        customItemNotAvailableButtonText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_NotAvailable), this.mainActivity.futuraLTMediumTypeFace);
        customItemAvailabilityTextView = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_Availability), this.mainActivity.futuraLTMediumTypeFace);
        customItemConfirmButton = (LinearLayout) mainView.findViewById(R.id.customItem_ConfirmButton);
        customItemCloseButton = (LinearLayout) mainView.findViewById(R.id.customItem_CloseButton);
        customItemRemarkText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_RemarkText), this.mainActivity.futuraLTMediumTypeFace);
        customItemRemarkListView = (ListView)mainView.findViewById(R.id.customItem_RemarkList);
        customItemConfirmButtonText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_ConfirmButtonText), this.mainActivity.futuraLTMediumTypeFace);
        customItemAddRemarkButton = (LinearLayout) mainView.findViewById(R.id.customItem_AddRemarkButton);
        customItemAddRemarkButtonText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_AddRemarkButtonText), this.mainActivity.futuraLTMediumTypeFace);
        customItemInformText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_InformText), this.mainActivity.futuraLTMediumTypeFace);
        customItemInformListSpinner = (Spinner)mainView.findViewById(R.id.customItem_InformList);
        customItemChildText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_ChildText), this.mainActivity.futuraLTMediumTypeFace);
        customItemChildSpinner = (Spinner)mainView.findViewById(R.id.customItem_Child);
        customItemChildLayout = (LinearLayout)mainView.findViewById(R.id.customItem_ChildLayout);
        customItemParentNameText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_ParentNameText), this.mainActivity.futuraLTMediumTypeFace);
        customItemChildQuantityText = Utilities.SetFont(this.mainActivity, (EditText)mainView.findViewById(R.id.customItem_ChildQuantity), this.mainActivity.futuraLTMediumTypeFace);
        customItemChildNameText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_ChildNameText), this.mainActivity.futuraLTMediumTypeFace);
        customItemAddCategoryButton = (LinearLayout)mainView.findViewById(R.id.customItem_AddCategoryButton);
        customItemCategoryLayout = (LinearLayout)mainView.findViewById(R.id.customItem_CategoryLayout);
        customItemBundleButtonQuestion = (LinearLayout)mainView.findViewById(R.id.customItem_BundleQuestionButton);
        customItemBundleText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_BundleText), this.mainActivity.futuraLTMediumTypeFace);
        customItemBundleButtonYes = (LinearLayout)mainView.findViewById(R.id.customItem_BundleYesButton);
        customItemBundleButtonYesText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_BundleYesButtonText), this.mainActivity.futuraLTMediumTypeFace);
        customItemBundleButtonNo = (LinearLayout)mainView.findViewById(R.id.customItem_BundleNoButton);
        customItemBundleButtonNoText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_BundleNoButtonText), this.mainActivity.futuraLTMediumTypeFace);
        customItemBundleLayout = (LinearLayout)mainView.findViewById(R.id.customItem_BundleLayout);
        customItemForReportText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_ReportText), this.mainActivity.futuraLTMediumTypeFace);
        customItemShowOnReportCheck = (CheckBox)mainView.findViewById(R.id.customItem_CheckButton);
        customItemForReportText = Utilities.SetFont(this.mainActivity, (TextView)mainView.findViewById(R.id.customItem_Report), this.mainActivity.futuraLTMediumTypeFace);


        // The name field and the branch spinner share the focus and touch listeners, but those
        // listeners act only on the name field, where they open its suggestion dropdown.
        customItemNameTextView.setOnFocusChangeListener(onFocusChangeListener);
        customItemNameTextView.setOnTouchListener(onTouchListener);
        customItemBranchListView.setOnFocusChangeListener(onFocusChangeListener);
        customItemBranchListView.setOnTouchListener(onTouchListener);
        // All the buttons share one click listener, which tells them apart by comparing the
        // clicked view with each field.
        customItemConfirmButton.setOnClickListener(onClickListener);
        customItemCloseButton.setOnClickListener(onClickListener);
        customItemAddRemarkButton.setOnClickListener(onClickListener);
        customItemListedButton.setOnClickListener(onClickListener);
        customItemNotReadyButton.setOnClickListener(onClickListener);
        customItemNotAvailableButton.setOnClickListener(onClickListener);
        customItemChildSpinner.setOnItemSelectedListener(onItemSelectedListener);
        customItemAddCategoryButton.setOnClickListener(onClickListener);
        customItemChildQuantityText.setOnFocusChangeListener(onFocusChangeListener);
        customItemBundleButtonQuestion.setOnClickListener(onClickListener);
        customItemBundleButtonYes.setOnClickListener(onClickListener);
        customItemBundleButtonNo.setOnClickListener(onClickListener);

        itemCategoryList = new HashMap<String, Integer>();
        branchList = new HashMap<String, Integer>();
        statusList = new HashMap<String, Integer>();
        remarkList = new HashMap<String, RemarkItem>();
        remarkListMap = new HashMap<String, String>();
        itemListMap = new HashMap<Integer,Integer>();
        itemPriceItemList = new HashMap<String, ItemPriceItem>();
        // The editor receives this object as its callback, so its close and price-change events
        // come back here.
        customCategoryItem = new CustomCategoryItem(this.mainActivity);
        customCategoryItem.SetCallBack(this);


        customItemDialog = new Dialog(mainActivity);
        // Android requires window features to be requested before setContentView, which is why the
        // no-title request comes first.
        customItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
        customItemDialog.setContentView(mainView);
        // Taps outside the dialog are ignored, so only the close and confirm paths, or the popups
        // this class raises, hide it.
        customItemDialog.setCanceledOnTouchOutside(false);
        // The bundle question row starts collapsed to zero height. onItemSelected expands it only
        // when a real child item is chosen.
        customItemBundleLayout.setLayoutParams(Utilities.NOHEIGHTPARAMS);

        // The window size is set after the content view, so the dialog opens at three quarters of
        // the screen width and the full height.
        UpdateLayout();
        customItemDialog.hide();


        // Highlights Not Ready and No so that the buttons agree with the field defaults itemStatus
        // = 2 and isBundle = false.
        EnableButton(customItemNotReadyButton);
        EnableButton2(customItemBundleButtonNo);


        // Build the price list once the list view has been measured
        ViewTreeObserver vto = customItemCategoryListView.getViewTreeObserver();
        // The list view reports a height of 0 until it is laid out, and the price rows take their
        // height from it, so the price list is rebuilt once after the first layout. The listener
        // removes itself on that first pass, so it does not run again.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (customItemCategoryListView != null) {
                    customItemCategoryListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    UpdateItemPriceView();
                }
            }
        });
    }

    /**
     * Sizes the dialog window to three quarters of the screen width and the full screen height.
     */
    public void UpdateLayout()
    {
        // Multiplying before dividing keeps integer precision. With a width of 1366, 1366*3/4
        // gives 1024, while dividing first would give 341*3 = 1023.
        customItemDialog.getWindow().setLayout(Utilities.SCREENWIDTH*3/4, Utilities.SCREENHEIGHT);
    }

    /**
     * Returns one third of the remark list's current height, so three rows fill the list. Integer
     * division drops the remainder, so 500 gives 166, and the result is 0 before the list is laid
     * out.
     */
    public int GetItemHeight()
    {
        return customItemRemarkListView.getHeight()/3;
    }

    public int GetItemPriceItemHeight()
    {
        // Same third-of-height rule for the price list. UpdateItemPriceView passes this value to
        // ItemPriceItemCustomList as the row height.
        return customItemCategoryListView.getHeight()/3;
    }

    /**
     * Handles the getItemPriceList reply, which has an int "result" and an "itemPrice" array of
     * objects carrying categoryId, categoryName, price and comm. A null or empty reply is ignored.
     * A nonzero result only logs errorMessage and leaves the current rows in place.
     */
    protected NetworkResultCallBack getItemPriceListCallBack = new NetworkResultCallBack()
    {
        @Override
        public void Callback(final String result)
        {
            // The reply may arrive off the UI thread, and the work below changes views, so it is
            // posted through runOnUiThread.
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try
                    {
                        if (result != null && !result.equals(""))
                        {
                            JSONObject resultObject = new JSONObject(result);
                            Utilities.Debug("result:" + result);
                            if (resultObject.getInt("result") == 0)
                            {
                                // The selected row is about to be destroyed, so its category id is
                                // remembered first. After the rebuild, the new row with the same
                                // id becomes the selection. An id of 0 means there is nothing to
                                // restore.
                                int tempCategoryId = 0;
                                if(selectedPriceItem != null)
                                    tempCategoryId = selectedPriceItem.GetCategoryId();
                                ClearItemPriceList();

                                JSONArray itemPriceArray = resultObject.getJSONArray("itemPrice");
                                for(int i=0;i<itemPriceArray.length();i++)
                                {
                                    // The try block for each entry means a malformed entry is
                                    // skipped while the others still load.
                                    try
                                    {
                                        JSONObject itemPriceObject = itemPriceArray.getJSONObject(i);
                                        ItemPriceItem item = new ItemPriceItem(mainActivity, onItemRemoveListener);
                                        // The price is rounded to two decimals before it is
                                        // stored, and the row is tied to the current item id.
                                        item.SetData(id, itemPriceObject.getInt("categoryId"), itemPriceObject.getString("categoryName"), Utilities.RoundTwoDecimals(itemPriceObject.getDouble("price")), itemPriceObject.getBoolean("comm"));
                                        // Keyed by the remove-button id, so onItemRemoveListener
                                        // can find this row from the clicked button.
                                        itemPriceItemList.put(item.GetRemoveButtonId(), item);
                                        if(tempCategoryId > 0 && item.GetCategoryId() == tempCategoryId)
                                            selectedPriceItem = item;
                                    }catch(Exception e){
                                    }
                                }
                                UpdateItemPriceView();
                            }
                            else
                            {
                                Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
                            }
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    };


    /**
     * Asks the server for the current item's category prices, and the reply goes to
     * getItemPriceListCallBack. The same networkConnection object serves every request here, so
     * each request sets its method name, clears and re-adds its parameters, then posts, in that
     * order.
     */
    public void GetItemPriceList()
    {
        mainActivity.networkConnection.SetMethodName("getItemPriceList");
        mainActivity.networkConnection.ClearParams();
        mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
        mainActivity.networkConnection.AddParams("password", mainActivity.password);
        mainActivity.networkConnection.AddParams("itemId", id+"");
        mainActivity.networkConnection.PostResult(getItemPriceListCallBack);
    }

    public void GetCategoryList()
    {

    }

    /**
     * Calls Destroy on every row before emptying the map, so the row objects are shut down rather
     * than just dropped.
     */
    public void ClearItemPriceList()
    {
        for(ItemPriceItem item : itemPriceItemList.values())
            item.Destroy();
        itemPriceItemList.clear();
    }

    /**
     * Handles a click on a price row's remove button. The clicked view's hashCode, as decimal
     * text, must equal a key that came from GetRemoveButtonId, so a hashCode of 12345678 looks up
     * "12345678". Clicks that match no key are ignored.
     */
    protected View.OnClickListener onItemRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int buttonId = view.hashCode();
            String key = buttonId + "";
            if(itemPriceItemList.containsKey(key))
            {
                selectedPriceItem = itemPriceItemList.get(key);
                // The dialog is hidden before the confirmation appears, and the confirmation's No
                // path reopens it through closePopUpDialog.
                Show(false, newItem);
                RemoveItemConfirmation();
            }
        }
    };


    /**
     * Bound to the Yes button of the remove confirmation.
     */
    protected View.OnClickListener removeItemPriceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RemoveItemPrice();
        }
    };


    /**
     * Handles the removeItemPrice reply. On success it reloads the price list and reopens the
     * dialog. A server error, an empty reply or unparsable JSON leads to an alert whose OK button
     * reopens the dialog.
     */
    protected NetworkResultCallBack removeItemPriceCallBack = new NetworkResultCallBack()
    {
        @Override
        public void Callback(final String result)
        {
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // An empty message means success. Any non-empty message, whether from the
                    // server or set locally, raises the alert below.
                    String errorMessage= "";
                    try
                    {
                        if (result != null && !result.equals(""))
                        {
                            JSONObject resultObject = new JSONObject(result);
                            Utilities.Debug("result:" + result);
                            if (resultObject.getInt("result") == 0)
                            {
                                GetItemPriceList();
                                Show(true, newItem);
                            }
                            else
                            {
                                Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
                                errorMessage = resultObject.getString("errorMessage");
                            }
                        }
                        else
                            errorMessage = "Failed to remove item price";

                    } catch (JSONException e)
                    {
                        errorMessage = "Failed to remove item price";
                        e.printStackTrace();
                    }
                    if(!errorMessage.equals(""))
                        Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", closePopUpDialog);
                    // The loading prompt that RemoveItemPrice opened is closed on every path,
                    // after any alert has been raised.
                    Utilities.PromptLoading(mainActivity, false);
                }
            });
        }
    };

    /**
     * Asks for confirmation before removing the selected price row. Yes goes to
     * removeItemPriceListener, while the No listener and the last listener passed are both
     * closePopUpDialog, which reopens the form.
     */
    public void RemoveItemConfirmation()
    {
        if(selectedPriceItem != null)
            Utilities.PromptDialog(mainActivity, "Confirmation", "Remove " + selectedPriceItem.GetCategoryName() + "?",
                    "Yes", "No", removeItemPriceListener, closePopUpDialog, closePopUpDialog);
        else
            Utilities.PromptAlert(mainActivity, "Error", "Please select a price item to remove", "OK", closePopUpDialog);
    }

    /**
     * Sends removeItemPrice with the item id and the selected row's category id, and shows a
     * loading prompt that removeItemPriceCallBack later closes.
     */
    public void RemoveItemPrice()
    {
        if(selectedPriceItem == null)
            Utilities.PromptAlert(mainActivity, "Error", "Please select a price item to remove", "OK", closePopUpDialog);
        else
        {
            Utilities.PromptLoading(mainActivity, true);
            mainActivity.networkConnection.SetMethodName("removeItemPrice");
            mainActivity.networkConnection.ClearParams();
            mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
            mainActivity.networkConnection.AddParams("password", mainActivity.password);
            mainActivity.networkConnection.AddParams("itemId", id+"");
            mainActivity.networkConnection.AddParams("categoryId", selectedPriceItem.GetCategoryId()+"");
            mainActivity.networkConnection.PostResult(removeItemPriceCallBack);
        }
    }

    /**
     * Builds a map from "categoryName_counter" to remove-button id and hands it to
     * Utilities.SortByKeys. The counter keeps equal names apart: two rows named "Retail" become
     * "Retail_0" and "Retail_1". The counter follows HashMap iteration order, so it only separates
     * duplicates and does not set an order of its own.
     */
    public Map<String, String> SortByName()
    {
        Map<String, String> sortedMap = new HashMap<String, String>();
        int i=0;
        for(ItemPriceItem item : itemPriceItemList.values())
        {
            sortedMap.put(item.GetCategoryName() + "_" + i, item.GetRemoveButtonId());
            i++;
        }
        return Utilities.SortByKeys(sortedMap);
    }

    /**
     * Stores the name-to-id map and fills the inform spinner with the names. The map is inverted
     * to id-to-name first so that Utilities.SortByKeys orders the names by their ids. An empty map
     * removes the spinner's adapter.
     */
    public void UpdateInformList(Map<String, Integer> informList)
    {
        this.informList = informList;
        if(informList.size() > 0)
        {
            Map<Integer, String> tempInformList = new HashMap<Integer, String>();
            for(Map.Entry<String, Integer> entry : informList.entrySet())
                tempInformList.put(entry.getValue(), entry.getKey());
            tempInformList = Utilities.SortByKeys(tempInformList);
            String[] informIdList = new String[informList.size()];
            tempInformList.values().toArray(informIdList);
            informCustomList = new SingleTextCustomList(mainActivity, informIdList, informIdList);
            customItemInformListSpinner.setAdapter(informCustomList);
            informCustomList.notifyDataSetChanged();
        }
        else
        {
            customItemInformListSpinner.setAdapter(null);
        }
    }

    public void UpdateStatusList(Map<String, Integer> statusList)
    {

    }

    /**
     * Replaces the branch map and shows its names in the spinner, in the map's iteration order. An
     * empty map leaves the spinner as it was.
     */
    public void SetBranchList(Map<String, Integer> branchList)
    {
        this.branchList = branchList;
        if(branchList.size() > 0)
        {
            String[] branchTextList = new String[branchList.size()];
            branchList.keySet().toArray(branchTextList);
            UpdateBranchList(branchTextList);
        }
    }

    /**
     * Saves the spinner's instance state before the adapter is swapped and restores it afterwards,
     * so the previous selection state carries over to the new list.
     */
    public void UpdateBranchList(String[] branchTextList)
    {
        Parcelable state = customItemBranchListView.onSaveInstanceState();
        branchCustomList = new SingleTextCustomList(mainActivity, branchTextList, branchTextList);
        customItemBranchListView.setAdapter(branchCustomList);
        branchCustomList.notifyDataSetChanged();
        customItemBranchListView.onRestoreInstanceState(state);
    }

    public void UpdateCategoryList(String[] categoryList)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (mainActivity, android.R.layout.simple_dropdown_item_1line,categoryList);
    }

    /**
     * Feeds the name field's autocomplete dropdown. The focus and touch listeners open this
     * dropdown even before the user types.
     */
    public void UpdateItemNameList(String[] itemNameList)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (mainActivity, android.R.layout.simple_dropdown_item_1line,itemNameList);
        customItemNameTextView.setAdapter(adapter);
    }

    /**
     * Rebuilds the price list adapter from itemPriceItemList in the order of SortByName's keys.
     * Each sorted entry's remove-button id is looked up again to get the row object and its label.
     * An empty map removes the adapter, so no rows are left on screen.
     */
    public void UpdateItemPriceView()
    {
        if(itemPriceItemList.size() > 0)
        {
            Map<String, String> sortedMap = SortByName();
            if(sortedMap != null && sortedMap.size() > 0)
            {
                int i = 0;
                String[] name = new String[sortedMap.size()];
                ItemPriceItem[] item = new ItemPriceItem[sortedMap.size()];
                Map<String, String> tempSortedMap = Utilities.SortByKeys(sortedMap);
                for (Map.Entry<String, String> entry : tempSortedMap.entrySet())
                {
                    item[i] = itemPriceItemList.get(entry.getValue());
                    name[i] = item[i].GetCategoryName() + "";
                    i++;
                }
                // The list's instance state is saved before the new adapter is set and restored
                // afterwards, so the scroll position is kept across the rebuild.
                Parcelable state = customItemCategoryListView.onSaveInstanceState();
                itemPriceItemCustomList = new ItemPriceItemCustomList(mainActivity, item, name, GetItemPriceItemHeight());
                customItemCategoryListView.setAdapter(itemPriceItemCustomList);
                itemPriceItemCustomList.notifyDataSetChanged();
                customItemCategoryListView.onRestoreInstanceState(state);
            }
            else
                customItemCategoryListView.setAdapter(null);
        }
        else
            customItemCategoryListView.setAdapter(null);
    }

    /**
     * Loads an existing item into the form and keeps its values in the fields so that later
     * lookups, such as GetItemList restoring the child, can use them. Doubles are written as Java
     * renders them, so a base price of 10 appears as "10.0".
     */
    public void SetData(int id, String itemName, String itemCode, String category, double basePrice, double price, double availability, String branch, int itemStatus, String inform,
                        int childId, double childValue, boolean isbundle, boolean forReport)
    {
        this.id = id;
        this.itemName = itemName;
        this.category = category;
        this.basePrice = basePrice;
        this.price = price;
        this.availability = availability;
        this.branch = branch;
        this.childId = childId;
        this.childValue = childValue;
        this.forReport = forReport;

        customItemNameTextView.setText(itemName);
        customItemItemCodeTextView.setText(itemCode);
        customItemBasePriceTextView.setText(basePrice + "");
        customItemPriceTextView.setText(price + "");
        customItemAvailabilityTextView.setText(availability + "");
        // The inform and branch lists may not be loaded yet, with a null adapter or a name that is
        // not found. Each lookup has its own try block, so a failure skips that one selection and
        // the rest of the form still fills.
        try
        {
            int informPos = informCustomList.getPosition(inform);
            customItemInformListSpinner.setSelection(informPos);
        }
        catch(Exception e) {
        }
        try
        {
            int branchPos = branchCustomList.GetItemPosition(branch);
            customItemBranchListView.setSelection(branchPos);
        }
        catch(Exception e) {
        }

        try
        {
            // GetChildPos returns 0 when the child id is not in the current spinner, which selects
            // whatever item sits at position 0 of the list.
            int childPos = GetChildPos(childId);
            customItemChildSpinner.setSelection(childPos);

            customItemChildQuantityText.setText(Utilities.RoundOneDecimalsInText(childValue));
        }
        catch(Exception e) {
        }
        customItemShowOnReportCheck.setChecked(forReport);
        // Status and bundle go through the button helpers so that the highlight and the fields
        // always change together.
        SetItemStatus(itemStatus);
        SetIsBundle(isbundle);
        // Gives the category area a weight of 0.3 for a loaded item. Clear collapses it to zero
        // height again.
        customItemCategoryLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.3f));
    }

    public void SetImage(String imageId, Bitmap image)
    {

    }

    /**
     * Finds the spinner position whose mapped item id equals childId by scanning itemListMap. The
     * Integer value is unboxed for the comparison. With {1→17, 2→23}, a childId of 23 returns 2,
     * and an id that is not mapped returns 0.
     */
    public int GetChildPos(int childId)
    {
        for(Map.Entry<Integer, Integer> entry : itemListMap.entrySet())
            if(entry.getValue() == childId)
                return entry.getKey();
        return 0;
    }

    /**
     * Refills the child-item spinner from the activity's item manager. It adds a placeholder
     * entry, leaves out this item itself and any item whose status is not 1, sorts the rest,
     * records each position's item id in itemListMap, and then reselects the stored child.
     */
    public void GetItemList()
    {
        Map<Integer, ItemData> itemList = mainActivity.itemManager.ItemList2();

        if(itemList.size() > 0)
        {
            Map<String, ItemData> tempItemList = new HashMap<String, ItemData>();
            // The blank ItemData stored under the key "0" gives the list a placeholder entry.
            // onItemSelected treats position 0, and positions not in the map, as "no child".
            tempItemList.put("0", new ItemData());
            for(ItemData itemData : itemList.values())
                if(itemData.itemId != id)
                {
                    if(itemData.status == 1)
                        tempItemList.put(itemData.itemName + "_" + itemData.itemId, itemData);
                }
            Map<String, ItemData> sortedList = Utilities.SortByKeys(tempItemList);
            String[] name = new String[sortedList.size()];
            int i=0;
            // Cleared before the refill so that positions from a previous, longer list cannot
            // survive into the new one.
            itemListMap.clear();
            for(ItemData itemData : sortedList.values())
            {
                itemListMap.put(i, itemData.itemId);
                name[i] = itemData.itemName;
                i++;
            }
            itemCustomList = new SingleTextCustomList(mainActivity, name, name);
            customItemChildSpinner.setAdapter(itemCustomList);
            itemCustomList.notifyDataSetChanged();
            // Setting a new adapter resets the selection, so the stored child and quantity are
            // applied again here.
            try
            {
                int childPos = GetChildPos(childId);
                customItemChildSpinner.setSelection(childPos);

                customItemChildQuantityText.setText(Utilities.RoundOneDecimalsInText(childValue));
            }
            catch(Exception e) {
            }
        }
        else
        {
            customItemChildSpinner.setAdapter(null);
        }
    }

    /**
     * Records the add/edit mode and sets the title even when hiding. A later Show(true, newItem)
     * from closePopUpDialog then reopens the form in the same mode.
     */
    public void Show(boolean show, boolean newItem)
    {
        this.newItem = newItem;
        if(newItem)
            customItemTitleView.setText(R.string.add_product);
        else
            customItemTitleView.setText(R.string.edit_product);

        if(show)
        {
            GetCategoryList();
            customItemDialog.show();
        }
        else
        {
            customItemDialog.hide();
        }
    }

    /**
     * Shows or hides the dialog without touching the mode or the title. The image-source listeners
     * use it to step the form aside.
     */
    public void Minimize(boolean hide)
    {
        if(!hide)
        {
            customItemDialog.show();
        }
        else
        {
            customItemDialog.hide();
        }
    }

    public String GetItemName()
    {
        // Returns the raw text without trimming, so a name made only of spaces passes the
        // empty-name check in the add and modify methods.
        return customItemNameTextView.getText().toString();
    }

    public String GetItemCode()
    {
        return customItemItemCodeTextView.getText().toString();
    }

    public String GetCategory()
    {
        return "";
    }

    public String GetBranch()
    {
        return "";
    }

    /**
     * Text that is empty or cannot be parsed gives 0. A parsed value is rounded to two decimals by
     * Utilities.RoundTwoDecimals.
     */
    public double GetBasePrice()
    {
        double price = 0;
        try{
            price = Double.parseDouble(customItemBasePriceTextView.getText().toString());
        }catch (Exception e){}
        return Utilities.RoundTwoDecimals(price);
    }

    public double GetPrice()
    {
        double price = 0;
        try{
            price = Double.parseDouble(customItemPriceTextView.getText().toString());
        }catch (Exception e){}
        return Utilities.RoundTwoDecimals(price);
    }

    /**
     * Integer.parseInt rejects decimal text such as "3.0", and in that case, or when the field is
     * empty, the result is 0.
     */
    public int GetAvailability()
    {
        int availability = 0;
        try{
            availability = Integer.parseInt(customItemAvailabilityTextView.getText().toString());
        }catch (Exception e){}
        return availability;
    }

    public String GetBarcodeId()
    {
        return "";
    }
    public String GetBarcodeHint()
    {
        return "";
    }
    public boolean GetForReportCheck()
    {
        return customItemShowOnReportCheck.isChecked();
    }

    /**
     * Requests the remark list for the current item id, and the reply goes to
     * getRemarkListCallBack.
     */
    public void GetRemarkList()
    {
        Utilities.Debug("GetRemarkList");
        mainActivity.networkConnection.SetMethodName("getRemarkList");
        mainActivity.networkConnection.ClearParams();
        mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
        mainActivity.networkConnection.AddParams("password", mainActivity.password);
        mainActivity.networkConnection.AddParams("itemId", id+"");
        mainActivity.networkConnection.PostResult(getRemarkListCallBack);
    }

    /**
     * Handles the getRemarkList reply, whose five arrays run in parallel, so index i of each array
     * describes one remark. A nonzero result only logs errorMessage, and a null or empty reply is
     * ignored.
     */
    protected NetworkResultCallBack getRemarkListCallBack = new NetworkResultCallBack()
    {
        @Override
        public void Callback(final String result)
        {
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try
                    {
                        if (result != null && !result.equals(""))
                        {
                            JSONObject resultObject = new JSONObject(result);
                            Utilities.Debug("result:" + result);
                            if (resultObject.getInt("result") == 0)
                            {
                                JSONArray remarkIdArray = resultObject.getJSONArray("remarkId");
                                JSONArray remarkNameArray = resultObject.getJSONArray("remarkName");
                                JSONArray remarkChargeArray = resultObject.getJSONArray("remarkCharge");
                                JSONArray remarkCheckedArray = resultObject.getJSONArray("remarkChecked");
                                JSONArray remarkForceCheckedArray = resultObject.getJSONArray("remarkForceChecked");

                                // The old remarks are dropped before the new ones are read. If a
                                // companion array is shorter than remarkId, its getter throws a
                                // JSONException that jumps to the catch, leaving only the rows
                                // read so far and skipping UpdateRemarkList.
                                remarkList.clear();
                                for(int i=0;i<remarkIdArray.length();i++)
                                {
                                    RemarkItem remarkItem = new RemarkItem(mainActivity);
                                    remarkItem.SetData(remarkIdArray.getInt(i), remarkNameArray.getString(i), Utilities.RoundTwoDecimals(remarkChargeArray.getDouble(i)));
                                    remarkItem.SetCheck(remarkCheckedArray.getBoolean(i));
                                    remarkItem.SetForceCheck(remarkForceCheckedArray.getBoolean(i));
                                    // The row view's hashCode goes into the key, so remarks with
                                    // the same text stay separate. A remark named "Ice" becomes a
                                    // key such as "Ice _91827364".
                                    remarkList.put(remarkItem.GetText() + " _" + remarkItem.GetView().hashCode(), remarkItem);
                                }
                                UpdateRemarkList();
                            }
                            else
                            {
                                Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
                            }
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Replaces remarkList with its key-sorted copy and rebuilds the remark adapter. The key
     * strings, suffix included, are passed as the names array next to the row objects in the same
     * order. An empty map removes the adapter.
     */
    public void UpdateRemarkList()
    {
        if(remarkList.size() > 0)
        {
            remarkList = Utilities.SortByKeys(remarkList);
            String[] name = new String[remarkList.size()];
            RemarkItem[] item = new RemarkItem[remarkList.size()];
            remarkList.keySet().toArray(name);
            remarkList.values().toArray(item);

            // Saving and restoring the instance state keeps the scroll position while the adapter
            // is replaced.
            Parcelable state = customItemRemarkListView.onSaveInstanceState();
            RemarkCustomList remarkCustomList = new RemarkCustomList(mainActivity, item, name);
            customItemRemarkListView.setAdapter(remarkCustomList);
            remarkCustomList.notifyDataSetChanged();
            customItemRemarkListView.onRestoreInstanceState(state);
        }
        else
        {
            customItemRemarkListView.setAdapter(null);
        }
    }

    /**
     * Posts insertNewCategory and reads the reply in the same call, through the PostResult
     * overload that returns the reply. It returns the new id, or 0 if the reply is empty,
     * unparsable or reports a nonzero result.
     */
    public int SetNewCategory(String newCategory)
    {
        mainActivity.networkConnection.SetMethodName("insertNewCategory");
        mainActivity.networkConnection.ClearParams();
        mainActivity.networkConnection.AddParams("category", newCategory);
        String result = mainActivity.networkConnection.PostResult();
        try
        {
            if (result != null && !result.equals(""))
            {
                JSONObject resultObject = new JSONObject(result);
                Utilities.Debug("result:" + result);
                if (resultObject.getInt("result") == 0)
                {
                    return resultObject.getInt("id");
                }
                else
                {
                    Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same pattern as SetNewCategory for branches. An empty name returns 0 without sending a
     * request.
     */
    public int SetNewBranch(String newBranch)
    {
        if (!newBranch.equals(""))
        {
            mainActivity.networkConnection.SetMethodName("insertNewBranch");
            mainActivity.networkConnection.ClearParams();
            mainActivity.networkConnection.AddParams("branchName", newBranch);
            String result = mainActivity.networkConnection.PostResult();
            try
            {
                if (result != null && !result.equals(""))
                {
                    JSONObject resultObject = new JSONObject(result);
                    Utilities.Debug("result:" + result);
                    if (resultObject.getInt("result") == 0)
                    {
                        return resultObject.getInt("id");
                    } else
                    {
                        Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Reads the form, checks it and, if it passes, posts insertNewItem with a loading prompt that
     * addCustomItemCallBack closes. Either way the dialog is hidden, and a failed check shows an
     * alert whose OK button reopens the form.
     */
    public void AddCustomItem()
    {
        String itemName = GetItemName();
        double itemBasePrice = GetBasePrice();
        int itemAvailability = GetAvailability();
        String barcodeId = GetBarcodeId();
        int branchId = 0;
        int child = 0;
        double childValue = 0;
        // An unmapped position, such as -1 when the spinner has no adapter, makes get return null.
        // Unboxing that null throws, the catch swallows it, and child stays 0.
        try {
            child = itemListMap.get(customItemChildSpinner.getSelectedItemPosition());
        }catch(Exception e) {
        }
        try {
            // The quantity is kept to one decimal place, and text that cannot be parsed leaves it
            // at 0.
            childValue = Utilities.RoundDecimals(Double.parseDouble(customItemChildQuantityText.getText().toString()), 1);
        }catch(Exception e) {
        }
        try{
            // A spinner with no selection returns null here, and a name missing from branchList
            // also unboxes null. Both land in the catch and leave branchId at 0.
            branchId = branchList.get(customItemBranchListView.getSelectedItem().toString());
        }catch(Exception e) {
        }

        String errorMessage = "";
        // The checks run in order and the first failure wins. For example, a named item with a
        // branch, child id 17 and quantity "0" fails on the child value.
        if (itemName.equals(""))
            errorMessage = "Please fill the item name";
        else if(branchId == 0)
            errorMessage = "Please select a branch";
        else if(child > 0 && childValue == 0)
            errorMessage = "Child value must greater than 0";
        else {
            if(barcodeId.equals(""))
                barcodeId = GetBarcodeHint();
            Utilities.PromptLoading(mainActivity, true);
            mainActivity.networkConnection.SetMethodName("insertNewItem");
            mainActivity.networkConnection.ClearParams();
            mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
            mainActivity.networkConnection.AddParams("password", mainActivity.password);
            mainActivity.networkConnection.AddParams("barcodeId", barcodeId);
            mainActivity.networkConnection.AddParams("name", itemName);
            mainActivity.networkConnection.AddParams("basePrice", itemBasePrice + "");
            // Price, category, availability and informParty are sent as fixed zeros, and
            // remarkList and image as empty strings, whatever the form shows.
            mainActivity.networkConnection.AddParams("price", "0");
            mainActivity.networkConnection.AddParams("category", "0");
            mainActivity.networkConnection.AddParams("availability", "0");
            mainActivity.networkConnection.AddParams("status", itemStatus + "");
            mainActivity.networkConnection.AddParams("image", "");
            mainActivity.networkConnection.AddParams("branch", branchId + "");
            mainActivity.networkConnection.AddParams("code", GetItemCode());
            mainActivity.networkConnection.AddParams("remarkList", "");
            mainActivity.networkConnection.AddParams("informParty", "0");
            mainActivity.networkConnection.AddParams("child", child + "");
            mainActivity.networkConnection.AddParams("childValue", childValue + "");
            // Booleans are sent as their text, "true" or "false".
            mainActivity.networkConnection.AddParams("isBundle", isBundle + "");
            mainActivity.networkConnection.AddParams("forReport", GetForReportCheck() + "");
            mainActivity.networkConnection.PostResult(addCustomItemCallBack);
        }
        // The dialog is hidden whether or not the checks passed. When they did, the callback
        // decides whether it comes back.
        Show(false, newItem);
        if(!errorMessage.equals(""))
            Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", closePopUpDialog);
    }

    /**
     * Handles the insertNewItem reply. Success leaves the dialog closed in add mode, and a failure
     * shows an alert whose OK button reopens the form.
     */
    protected NetworkResultCallBack addCustomItemCallBack = new NetworkResultCallBack()
    {
        @Override
        public void Callback(final String result)
        {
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
                            // On success the mode is set to new, so the next opening starts as
                            // "add product".
                            Show(false, true);
                        }
                        else
                        {
                            errorMessage = resultObject.getString("errorMessage");
                        }
                        // The branch list and item list are refreshed after any parsed reply,
                        // whether it reports success or a server error.
                        mainActivity.insertProduct.GetBranchList();
                        mainActivity.itemManager.UpdateItemList();//force update item
                    }
                    else
                        errorMessage = "Failed to insert Item";

                } catch (JSONException e)
                {
                    errorMessage = "Failed to insert Item";
                    e.printStackTrace();
                }
                // Any failure, whether a server message, an empty reply or bad JSON, keeps the
                // dialog hidden and shows the alert. Its OK button reopens the form with the
                // fields as they were.
                if (!errorMessage.equals("")) {
                    Show(false, newItem);
                    Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", closePopUpDialog);
                }
                // Closes the loading prompt that AddCustomItem opened, on every path.
                Utilities.PromptLoading(mainActivity, false);
            }
        });
        }
    };


    /**
     * Same reading, checks and fixed fields as AddCustomItem, but posts modifyItem and also sends
     * the item id and imageId, so the server knows which record to change.
     */
    public void ModifyCustomItem()
    {
        String itemName = GetItemName();
        double itemBasePrice = GetBasePrice();
        int itemAvailability = GetAvailability();
        String barcodeId = GetBarcodeId();
        int branchId = 0;
        int child = 0;
        double childValue = 0;
        try {
            child = itemListMap.get(customItemChildSpinner.getSelectedItemPosition());
        }catch(Exception e) {
        }
        try {
            childValue = Utilities.RoundDecimals(Double.parseDouble(customItemChildQuantityText.getText().toString()), 1);
        }catch(Exception e) {
        }
        try{
            branchId = branchList.get(customItemBranchListView.getSelectedItem().toString());
        }catch(Exception e) {
        }

        String errorMessage = "";
        if(itemName.equals(""))
            errorMessage = "Please fill the item name";
        else if(branchId == 0)
            errorMessage = "Please select a branch";
        else if(child > 0 && childValue == 0)
            errorMessage = "Child value must greater than 0";
        else
        {
            if(barcodeId.equals(""))
                barcodeId = GetBarcodeHint();
            Utilities.PromptLoading(mainActivity, true);
            Utilities.Debug("modify " + itemBasePrice + ":" + branchId);
            mainActivity.networkConnection.SetMethodName("modifyItem");
            mainActivity.networkConnection.ClearParams();
            mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
            mainActivity.networkConnection.AddParams("password", mainActivity.password);
            mainActivity.networkConnection.AddParams("itemId", id+"");
            mainActivity.networkConnection.AddParams("barcodeId", barcodeId);
            mainActivity.networkConnection.AddParams("name", itemName);
            mainActivity.networkConnection.AddParams("basePrice", itemBasePrice+"");
            mainActivity.networkConnection.AddParams("price", "0");
            mainActivity.networkConnection.AddParams("category", "0");
            mainActivity.networkConnection.AddParams("availability", "0");
            mainActivity.networkConnection.AddParams("status", itemStatus + "");
            mainActivity.networkConnection.AddParams("imageId", imageId);
            mainActivity.networkConnection.AddParams("image", "");
            mainActivity.networkConnection.AddParams("branch", branchId + "");
            mainActivity.networkConnection.AddParams("code", GetItemCode());
            mainActivity.networkConnection.AddParams("remarkList", "");
            mainActivity.networkConnection.AddParams("informParty", "0");
            mainActivity.networkConnection.AddParams("child", child + "");
            mainActivity.networkConnection.AddParams("childValue", childValue + "");
            mainActivity.networkConnection.AddParams("isBundle", isBundle + "");
            mainActivity.networkConnection.AddParams("forReport", GetForReportCheck() + "");
            mainActivity.networkConnection.PostResult(modifyCustomItemCallBack);
        }
        Show(false, newItem);
        if(!errorMessage.equals(""))
            Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", closePopUpDialog);
    }

    /**
     * Handles the modifyItem reply in the same way as addCustomItemCallBack, except that success
     * keeps the form in edit mode through Show(false, false).
     */
    protected NetworkResultCallBack modifyCustomItemCallBack = new NetworkResultCallBack()
    {
        @Override
        public void Callback(final String result)
        {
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
                                Show(false, false);
                            }
                            else
                            {
                                errorMessage = resultObject.getString("errorMessage");
                            }
                            mainActivity.insertProduct.GetBranchList();
                            mainActivity.itemManager.UpdateItemList();//force update item
                        }
                        else
                            errorMessage = "Failed to modify Item";

                    } catch (JSONException e)
                    {
                        errorMessage = "Failed to modify Item";
                        e.printStackTrace();
                    }
                    if(!errorMessage.equals(""))
                    {
                        Show(false, newItem);
                        Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", closePopUpDialog);
                    }
                    Utilities.PromptLoading(mainActivity, false);
                }
            });
        }
    };

    /**
     * Reopens the form in its current mode. Every PromptAlert in this class uses it as the dismiss
     * action, so closing an alert brings the form back.
     */
    protected View.OnClickListener closePopUpDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Show(true, newItem);
        }
    };

    /**
     * Routes clicks by comparing the clicked view with each button field. The status buttons and
     * the bundle Yes/No buttons act like radio groups through EnableButton and EnableButton2.
     */
    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == customItemConfirmButton)
            {
                if(newItem)
                    AddCustomItem();
                else
                    ModifyCustomItem();
                // The dialog stays hidden while the request runs. The callback or the error alert
                // decides whether it reopens.
                Show(false, newItem);
            } else if (v == customItemCloseButton)
            {
                Show(false, newItem);
            } else if (v == customItemAddRemarkButton)
            {
                AddRemarkItem();
            } else if (v == customItemListedButton)
            {
                EnableButton(v);
            } else if (v == customItemNotReadyButton)
            {
                EnableButton(v);
            } else if (v == customItemNotAvailableButton)
            {
                EnableButton(v);
            } else if (v == customItemAddCategoryButton)
            {
                // Hides this form, resets the category editor, gives it the current item id, loads
                // its categories and shows it. Control returns through OnDialogClose or
                // UpdatePriceList.
                Show(false, newItem);
                customCategoryItem.Clear();
                customCategoryItem.SetData(id);
                customCategoryItem.GetCategoryList();
                customCategoryItem.Show(true);
            }else if (v == customItemBundleButtonQuestion)
            {
                // The info alert is shown with the form hidden, and its OK button reopens the form
                // through closePopUpDialog.
                Show(false, newItem);
                Utilities.PromptAlert(mainActivity, "Info", "A bundle item's commission can be split among different users.", "OK", closePopUpDialog);
            } else if (v == customItemBundleButtonYes)
            {
                EnableButton2(v);
            } else if (v == customItemBundleButtonNo)
            {
                EnableButton2(v);
            }
        }
    };

    /**
     * When a real child item is chosen (position above 0 and present in itemListMap), this opens
     * the child quantity row and the bundle row. Otherwise it collapses both and resets the
     * quantity to "0", so child 0 with quantity 0 passes the add/modify checks.
     */
    protected AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            if(position > 0 && itemListMap.containsKey(position))
            {
                int childId = itemListMap.get(position);
                customItemChildLayout.setLayoutParams(Utilities.GetWidthParams(0.25f));
                // The parent name text, the quantity box and the child name read as one line, for
                // example "1 Beer = [6] Can".
                customItemParentNameText.setText("1 " + customItemNameTextView.getText().toString() + " = ");
                customItemChildNameText.setText(mainActivity.itemManager.GetItemName(childId));
                customItemBundleLayout.setLayoutParams(Utilities.EQUALHEIGHTPARAMS);
            }
            else
            {
                customItemChildLayout.setLayoutParams(Utilities.NOWIDTHPARAMS);
                customItemParentNameText.setText("");
                customItemChildQuantityText.setText("0");
                customItemChildNameText.setText("");
                customItemBundleLayout.setLayoutParams(Utilities.NOHEIGHTPARAMS);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Highlights the bundle Yes or No button that matches v and grays the other, then sets
     * isBundle to true only for Yes. Any other view grays both and sets isBundle to false.
     */
    public void EnableButton2(View v)
    {
        customItemBundleButtonYes.setBackgroundColor(v == customItemBundleButtonYes ? ColorManager.DARK_BLUE : ColorManager.LIGHT_GRAY2);
        customItemBundleButtonNo.setBackgroundColor(v == customItemBundleButtonNo ? ColorManager.DARK_BLUE : ColorManager.LIGHT_GRAY2);
        isBundle = (v == customItemBundleButtonYes);
    }

    /**
     * Highlights the one status button that matches v and grays the others. Listed maps to 1, Not
     * Ready to 2 and Not Available to 4. Any other view grays all three and leaves itemStatus
     * unchanged.
     */
    public void EnableButton(View v)
    {
        customItemListedButton.setBackgroundColor(v == customItemListedButton ? ColorManager.DARK_BLUE : ColorManager.LIGHT_GRAY2);
        customItemNotReadyButton.setBackgroundColor(v == customItemNotReadyButton ? ColorManager.DARK_BLUE : ColorManager.LIGHT_GRAY2);
        customItemNotAvailableButton.setBackgroundColor(v == customItemNotAvailableButton ? ColorManager.DARK_BLUE : ColorManager.LIGHT_GRAY2);

        if(v == customItemListedButton)
            itemStatus = 1;
        else if(v == customItemNotReadyButton)
            itemStatus = 2;
        else if(v == customItemNotAvailableButton)
            itemStatus = 4;
    }
    /**
     * Turns a stored status code back into the matching button. A code other than 1, 2 or 4
     * changes neither the highlight nor itemStatus.
     */
    public void SetItemStatus(int status)
    {
        if(status == 1)
            EnableButton(customItemListedButton);
        else if(status == 2)
            EnableButton(customItemNotReadyButton);
        else if(status == 4)
            EnableButton(customItemNotAvailableButton);
    }
    /**
     * Turns a stored bundle flag into the matching Yes or No button, which also sets isBundle.
     */
    public void SetIsBundle(boolean isBundle)
    {
        if(isBundle)
            EnableButton2(customItemBundleButtonYes);
        else
            EnableButton2(customItemBundleButtonNo);
    }

    /**
     * Adds an empty remark row with id 0, rebuilds the list, scrolls to the top, moves focus from
     * the name field to the new row's input and raises the soft keyboard so the user can type the
     * remark at once.
     */
    public void AddRemarkItem()
    {
        RemarkItem remarkItem = new RemarkItem(mainActivity);
        remarkItem.SetData(0, "", 0);
        remarkList.put(remarkItem.GetText() + " _" + remarkItem.GetView().hashCode(), remarkItem);
        UpdateRemarkList();
        customItemRemarkListView.smoothScrollToPosition(0);
        // Focus leaves the name field first so that the new remark row can take focus.
        customItemNameTextView.clearFocus();
        remarkItem.SetFocus();
        mainActivity.ShowSoftKeyboard();
    }

    /**
     * Asks whether the image should come from the camera or from storage, and routes the two
     * answers to the listeners below.
     */
    public void MethodOfInsertImageConfirmation()
    {
        Utilities.PromptDialog(mainActivity, "Confirmation", "Upload image from Camera or from Drive?", "Camera", "Drive", insertImageCameraListener, insertImageDriveListener);
    }

    protected View.OnClickListener insertImageCameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The form is hidden before the activity takes over for the photo or file choice.
            Minimize(true);
            mainActivity.TakePhoto();
        }
    };

    protected View.OnClickListener insertImageDriveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Minimize(true);
            mainActivity.OpenDirectory();
        }
    };

    /**
     * Opens the name suggestions when the name field gains focus, and clears a zero-valued child
     * quantity when that box gains focus so the user can type a new value.
     */
    protected View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener(){
        public void onFocusChange(View v, boolean hasFocus){
            Utilities.Debug("onFocusChange " + hasFocus + " " + v);
            if(hasFocus){
                if(v == customItemNameTextView)
                    customItemNameTextView.showDropDown();
                else if(v == customItemChildQuantityText)
                {
                    // Any text that is not a nonzero number, such as "0", is erased when the box
                    // gains focus.
                    String input = customItemChildQuantityText.getText().toString();
                    double childQuantity = 0;
                    try{
                        childQuantity = Double.parseDouble(input);
                    }catch(Exception e){}
                    if(hasFocus){
                        if(childQuantity == 0 && input.length() > 0)
                            customItemChildQuantityText.setText("");
                    }else{
                        if(childQuantity == 0)
                            customItemChildQuantityText.setText("0");
                    }
                }
            }
        }
    };

    /**
     * Opens the name suggestions on any touch of the name field. Returning false lets the view's
     * normal touch handling, such as placing the cursor or opening the spinner, go on.
     */
    protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Utilities.Debug("onTouch ");
            if(v == customItemNameTextView)
                customItemNameTextView.showDropDown();
            return false;
        }
    };

    /**
     * Resets the form for a new item. The id and kept values are zeroed, the price rows are
     * destroyed, status and bundle return to Not Ready and No, the text fields are emptied and the
     * category area is collapsed. The branch, inform, child and remark lists are left as they are.
     */
    public void Clear()
    {
        newItem = true;
        id = 0;
        itemName = "";
        category = "";
        basePrice = 0;
        price = 0;
        availability = 0;
        childId = 0;
        childValue = 0;
        forReport = false;

        ClearItemPriceList();
        // With the map now empty, this removes the price list adapter, so rows from the previous
        // item disappear.
        UpdateItemPriceView();

        // Sets itemStatus back to 2 and isBundle back to false through the button helpers.
        EnableButton(customItemNotReadyButton);
        EnableButton2(customItemBundleButtonNo);

        imageId = "";
        customItemImage = null;

        selectedPriceItem = null;

        customItemNameTextView.setText("");
        customItemItemCodeTextView.setText("");
        customItemBasePriceTextView.setText("");
        customItemPriceTextView.setText("");
        customItemAvailabilityTextView.setText("");
        customItemParentNameText.setText("");
        customItemChildQuantityText.setText("");
        customItemChildNameText.setText("");
        // Collapses the category area, which SetData opens again for an existing item.
        customItemCategoryLayout.setLayoutParams(Utilities.NOHEIGHTPARAMS);
        customItemShowOnReportCheck.setChecked(forReport);
    }

    /*****************************************************
     * Get View
     ******************************************************/
    public View GetView()
    {
        return mainView;
    }

    @Override
    public void OnDialogClose()
    {
        // The category editor has closed, so the form is shown again in its current mode.
        Show(true, newItem);
    }

    @Override
    public void UpdatePriceList()
    {
        // The category editor changed prices, so the form is reopened and its price rows are
        // fetched again from the server.
        Show(true, newItem);
        GetItemPriceList();
    }
}
