/*
 * Builds and runs a form dialog for adding an open inventory entry to a table: the user types a
 * name, picks a stock item and a waiter from two spinners, enters quantity and price, and presses
 * OK. UpdateInventoryList must be called first to supply the table id and the name-to-id maps that
 * fill both spinners. AddOpenInventory later maps the spinner selections back to ids through those
 * same maps, validates the input and posts an addOpenInventory request. The network callback then
 * reloads the item list and notifies the registered OpenInventoryCallBack on success, or shows an
 * alert whose OK reopens the form on failure.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenInventory {

    private MainActivity mainActivity;
    private View mainView;
    private TextView openInventoryTitleTextView;
    private TextView openInventoryItemNameTextView;
    private EditText openInventoryItemName;
    private TextView openInventoryItemTextView;
    private Spinner openInventoryItemListView;
    private TextView openInventoryQuantityTextView;
    private EditText openInventoryQuantity;
    private TextView openInventoryPriceTextView;
    private EditText openInventoryPrice;
    private TextView openInventoryWaiterTextView;
    private Spinner openInventoryWaiterListView;
    private LinearLayout openInventoryOKButton;
    private TextView openInventoryOKButtonText;

    private SingleTextCustomList inventoryListCustomList;
    private SingleTextCustomList waiterListCustomList;
    private Dialog openInventoryDialog;
    private OpenInventoryCallBack openInventoryCallBack;

    /**
     * Table the entry is posted for; it is set by UpdateInventoryList and reset to 0 by Clear.
     */
    private int tableId = 0;
    /**
     * Spinner label to id maps; UpdateInventoryList replaces these references, so AddOpenInventory
     * resolves ids in whatever maps the caller passed last.
     */
    private Map<String, Integer> inventoryList;
    private Map<String, Integer> waiterList;

    public OpenInventory(final MainActivity main){
        mainActivity = main;
        mainView = mainActivity.getLayoutInflater().inflate(R.layout.openinventory, null);
        openInventoryTitleTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.openInventory_Title), mainActivity.futuraLTMediumTypeFace);
        openInventoryItemNameTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.openInventory_ItemNameText), mainActivity.futuraLTMediumTypeFace);
        openInventoryItemName = Utilities.SetFont(mainActivity, (EditText) mainView.findViewById(R.id.openInventory_ItemName), mainActivity.futuraLTMediumTypeFace);
        openInventoryItemTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.openInventory_ItemText), mainActivity.futuraLTMediumTypeFace);
        openInventoryItemListView = (Spinner) mainView.findViewById(R.id.openInventory_ItemList);
        openInventoryQuantityTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.openInventory_QuantityText), mainActivity.futuraLTMediumTypeFace);
        openInventoryQuantity = Utilities.SetFont(mainActivity, (EditText) mainView.findViewById(R.id.openInventory_Quantity), mainActivity.futuraLTMediumTypeFace);
        openInventoryPriceTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.openInventory_PriceText), mainActivity.futuraLTMediumTypeFace);
        openInventoryPrice = Utilities.SetFont(mainActivity, (EditText) mainView.findViewById(R.id.openInventory_Price), mainActivity.futuraLTMediumTypeFace);
        openInventoryWaiterTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.openInventory_WaiterText), mainActivity.futuraLTMediumTypeFace);
        openInventoryWaiterListView = (Spinner) mainView.findViewById(R.id.openInventory_WaiterList);
        openInventoryOKButton = (LinearLayout) mainView.findViewById(R.id.openInventory_OKButton);
        openInventoryOKButtonText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.openInventory_OKButtonText), mainActivity.futuraLTMediumTypeFace);
        openInventoryOKButton.setOnClickListener(onClickListener);
        inventoryList = new HashMap<String, Integer>();
        waiterList = new HashMap<String, Integer>();

        // The window size can only be set once the dialog exists and has its content attached, so
        // UpdateLayout runs after setContentView; the dialog then starts hidden until Show(true).
        openInventoryDialog = new Dialog(mainActivity);
        openInventoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openInventoryDialog.setCanceledOnTouchOutside(true);
        mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
        openInventoryDialog.setContentView(mainView);
        UpdateLayout();
        openInventoryDialog.hide();
    }

    public void UpdateLayout() {
        // Half the screen width by four fifths of its height; the multiply runs before the integer
        // divide, so a 1280 by 800 screen gives 640 by 640.
        openInventoryDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 2, Utilities.SCREENHEIGHT * 4 / 5);
    }

    public void UpdateInventoryList(int tableId, Map<String, Integer> inventoryList, Map<String, Integer> waiterList) {
        this.tableId = tableId;
        // The caller's maps are kept by reference, not copied, so changes made to them by either
        // side are shared; Clear relies on this when it empties them.
        this.inventoryList = inventoryList;
        this.waiterList = waiterList;
        // An empty map gets a null adapter, which leaves no selection, so AddOpenInventory falls
        // back to item id 0.
        if (inventoryList.size() > 0) {
            Map<String, Integer> sortedInventoryMap = Utilities.SortByKeys(inventoryList);
            String[] inventoryNameList = new String[sortedInventoryMap.size()];
            // Spinner labels are the keys in the iteration order of the map returned by
            // Utilities.SortByKeys; the same array serves as both adapter arguments, and the
            // selected label is later looked up in inventoryList to get the id.
            sortedInventoryMap.keySet().toArray(inventoryNameList);
            inventoryListCustomList = new SingleTextCustomList(mainActivity, inventoryNameList, inventoryNameList);
            openInventoryItemListView.setAdapter(inventoryListCustomList);
            inventoryListCustomList.notifyDataSetChanged();
        } else
            openInventoryItemListView.setAdapter(null);

        // Same steps as for the inventory spinner; an empty waiter map leaves no selection, so the
        // waiter id falls back to 0.
        if (waiterList.size() > 0) {
            Map<String, Integer> sortedWaiterMap = Utilities.SortByKeys(waiterList);
            String[] waiterNameList = new String[sortedWaiterMap.size()];
            sortedWaiterMap.keySet().toArray(waiterNameList);
            waiterListCustomList = new SingleTextCustomList(mainActivity, waiterNameList, waiterNameList);
            openInventoryWaiterListView.setAdapter(waiterListCustomList);
            waiterListCustomList.notifyDataSetChanged();
        } else
            openInventoryWaiterListView.setAdapter(null);
    }

    public void SetTitle(String title) {
        openInventoryTitleTextView.setText(title);
    }

    public void Show(boolean show) {
        if (show)
            openInventoryDialog.show();
        else
            openInventoryDialog.hide();
    }

    public boolean isShow() {
        return openInventoryDialog.isShowing();
    }

    public void SetCallBack(OpenInventoryCallBack callBack) {openInventoryCallBack = callBack;}

    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            AddOpenInventory();
        }
    };

    /**
     * Runs off the UI thread, so all work is posted to it. A null or empty reply, or JSON that
     * cannot be parsed, becomes a generic error; a result of 0 forces a reload of the item list
     * and asks the callback to refresh the cart, and any other result shows the server's
     * errorMessage.
     */
    protected NetworkResultCallBack addOpenInventoryCallBack = new NetworkResultCallBack() {
        public void Callback(final String result) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorMessage = "";
                    if(result == null || result.equals(""))
                        errorMessage = "Failed to add open inventory";
                    else {
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            if(resultObject != null) {
                                // result code 0 means success
                                if(resultObject.getInt("result") == 0) {
                                    mainActivity.itemManager.ForceGetItemList();
                                    if (openInventoryCallBack != null)
                                        openInventoryCallBack.UpdateCartList();
                                } else
                                    errorMessage = resultObject.getString("errorMessage");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorMessage = "Failed to add open inventory";
                        }
                    }
                    // Only failures show an alert, and its OK reopens the form with the typed
                    // values still in place; the loading prompt is dismissed in every case.
                    if(!errorMessage.equals(""))
                        Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", closePopUpListener);
                    Utilities.PromptLoading(mainActivity, false);
                }
            });
        }
    };

    /**
     * Reopens the form after an error alert is dismissed, since AddOpenInventory and failed
     * requests leave it hidden.
     */
    protected View.OnClickListener closePopUpListener = new View.OnClickListener() {
        public void onClick(View v) {
            Show(true);
        }};

    /**
     * Reads the form, hides it, validates, then posts the request. Each numeric value falls back
     * to 0 when it cannot be read, so bad or empty input is only stopped by the checks below.
     */
    public void AddOpenInventory() {
        String itemName = openInventoryItemName.getText().toString();
        int itemId = 0;
        try {
            // No selection (a null item) or a label missing from the map throws, through toString
            // or through unboxing a null Integer, and leaves the id at 0.
            itemId = inventoryList.get(openInventoryItemListView.getSelectedItem().toString());
        } catch (Exception ex) {
            itemId = 0;
        }
        int quantity = 0;
        try {
            // For example "3" gives 3, while "" or "2.5" throws and gives 0, which the quantity
            // check then rejects.
            quantity = Integer.parseInt(openInventoryQuantity.getText().toString());
        } catch (Exception ex) {
            quantity = 0;
        }
        double price = 0.0;
        try {
            // Price is not checked after parsing, so empty or non-numeric text is sent as 0.0.
            price = Double.parseDouble(openInventoryPrice.getText().toString());
        } catch (Exception ex) {
            price = 0.0;
        }
        int waiterId = 0;
        try {
            waiterId = waiterList.get(openInventoryWaiterListView.getSelectedItem().toString());
        } catch (Exception ex) {
            waiterId = 0;
        }
        // Hidden before any alert so the alert shows on its own; closePopUpListener brings the
        // form back.
        Show(false);
        // Only the item name and a positive quantity are required.
        if(itemName.equals(""))
            Utilities.PromptAlert(mainActivity, "Error", "Item name cannot be empty", "OK", closePopUpListener);
        else if(quantity <= 0)
            Utilities.PromptAlert(mainActivity, "Error", "Quantity must be greater than zero", "OK", closePopUpListener);
        else {
            Utilities.PromptLoading(mainActivity, true);
            // The connection object is shared; ClearParams drops values left over from earlier
            // requests, and every param must be added before PostResult sends them.
            mainActivity.networkConnection.SetMethodName("addOpenInventory");
            mainActivity.networkConnection.ClearParams();

            mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
            mainActivity.networkConnection.AddParams("password", mainActivity.password);
            mainActivity.networkConnection.AddParams("itemName", itemName);
            mainActivity.networkConnection.AddParams("itemId", "" + itemId);
            mainActivity.networkConnection.AddParams("quantity", "" + quantity);
            mainActivity.networkConnection.AddParams("price", "" + price);
            mainActivity.networkConnection.AddParams("tableId", "" + tableId);
            mainActivity.networkConnection.AddParams("waiterId", "" + waiterId);
            mainActivity.networkConnection.PostResult(addOpenInventoryCallBack);
        }
    }

    /**
     * Resets the table and the text fields, empties both maps (the caller's maps once
     * UpdateInventoryList has run), and reruns UpdateInventoryList so both spinners get null
     * adapters.
     */
    public void Clear(){
        tableId = 0;
        openInventoryItemName.setText("");
        openInventoryQuantity.setText("");
        openInventoryPrice.setText("");
        inventoryList.clear();
        waiterList.clear();
        UpdateInventoryList(tableId, inventoryList, waiterList);
    }
}
