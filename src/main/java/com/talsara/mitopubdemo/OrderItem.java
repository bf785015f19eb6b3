/*
 * One row of an order list: inflates the orderitem layout, keeps the fields of one order, and
 * shows them in its text views and pack icon. The constructor wires a shared click listener to the
 * whole row and sizes the pack icon. SetData must run before the getters return real values, and
 * the view it fills is the one OrderCustomList returns for the row. Destroy drops the view
 * references, after which the row can no longer be shown or updated.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OrderItem {

    private MainActivity mainActivity;
    private View mainView;
    private TextView orderItemNameTextView;
    private TextView orderTableTextView;
    private TextView orderRemarkTextView;
    private TextView orderQuantityTextView;
    private ImageView orderPackButton;
    private TextView orderStatusTextView;
    private TextView orderFromTextView;
    private TextView orderTotalTextView;

    private int id;
    private String itemName;
    private String tableName;
    private String remark;
    private int quantity;
    private boolean pack;
    private int status;
    private String statusText;
    private long orderTime;
    private String from;
    private double total;
    private int tableId;

    /**
     * orderHeight sets both sides of the pack icon, so it is square at the row height; the
     * listener receives clicks anywhere on the row.
     */
    public OrderItem(final MainActivity main, View.OnClickListener onClickListener, int orderHeight){
        mainActivity = main;
        mainView = mainActivity.getLayoutInflater().inflate(R.layout.orderitem, null);
        orderItemNameTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.orderItem_ItemName), mainActivity.futuraLTMediumTypeFace);
        orderTableTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.orderItem_Table), mainActivity.futuraLTMediumTypeFace);
        orderRemarkTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.orderItem_Remark), mainActivity.futuraLTMediumTypeFace);
        orderQuantityTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.orderItem_Quantity), mainActivity.futuraLTMediumTypeFace);
        orderPackButton = (ImageView)mainView.findViewById(R.id.orderItem_Pack);
        orderStatusTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.orderItem_Status), mainActivity.futuraLTMediumTypeFace);
        orderFromTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.orderItem_From), mainActivity.futuraLTMediumTypeFace);
        orderTotalTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.orderItem_Total), mainActivity.futuraLTMediumTypeFace);
        mainView.setOnClickListener(onClickListener);
        LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(orderHeight, orderHeight);
        orderPackButton.setLayoutParams(imageParam);
    }

    /**
     * Stores every field and writes most of them to the views; tableId and orderTime are only
     * stored, not displayed.
     */
    public void SetData(
            int id,
            String itemName,
            String tableName,
            String remark,
            int quantity,
            boolean pack,
            int status,
            String statusText,
            long orderTime,
            String from,
            double total,
            int tableId) {
        this.id = id;
        this.itemName = itemName;
        this.tableName = tableName;
        this.remark = remark;
        this.quantity = quantity;
        this.pack = pack;
        this.status = status;
        this.statusText = statusText;
        this.orderTime = orderTime;
        this.from = from;
        this.total = total;
        this.tableId = tableId;

        orderItemNameTextView.setText(itemName);
        orderTableTextView.setText(tableName);
        orderRemarkTextView.setText(remark);
        // Shown as plain text, so 3 becomes "3".
        orderQuantityTextView.setText("" + quantity);
        EnablePackButton(pack);
        orderStatusTextView.setText(statusText);
        orderFromTextView.setText(from);
        // The total gets a dollar sign before the text from Utilities.RoundTwoDecimalsInText.
        orderTotalTextView.setText("$" + Utilities.RoundTwoDecimalsInText(total));
    }

    public void EnablePackButton(boolean enabled) {
        // Picks one of two drawables; the icon is always shown and only its image changes.
        orderPackButton.setImageResource(enabled ? R.drawable.pack_button : R.drawable.pack_button2);

    }

    /**
     * Colours only the name, table, remark, quantity and status texts; the from and total texts
     * keep their layout colours.
     */
    public void SetFontColor(int fontColor) {
        orderItemNameTextView.setTextColor(fontColor);
        orderTableTextView.setTextColor(fontColor);
        orderRemarkTextView.setTextColor(fontColor);
        orderQuantityTextView.setTextColor(fontColor);
        orderStatusTextView.setTextColor(fontColor);
    }

    public int GetId(){return id;}
    public String GetItemName(){return itemName;}
    public String GetTableName(){return tableName;}
    public String GetRemark(){return remark;}
    public int GetQuantity(){return quantity;}
    public boolean GetPack(){return pack;}
    public int GetStatus(){return status;}
    public String GetStatusText(){return statusText;}
    public long GetOrderTime(){return orderTime;}
    public String GetFrom(){return from;}
    public double GetTotal(){return total;}
    public int GetTableId(){return tableId;}

    /**
     * After this, GetView returns null, and SetData, SetFontColor or EnablePackButton would throw
     * NullPointerException.
     */
    public void Destroy() {
        orderItemNameTextView = null;
        orderTableTextView = null;
        orderRemarkTextView = null;
        orderQuantityTextView = null;
        orderPackButton = null;
        orderStatusTextView = null;
        orderTotalTextView = null;
        mainView = null;
    }

    public View GetView(){
        return mainView;
    }
}
