/*
 * Runs one row of an inventory report: it keeps balances and quantities as doubles that mirror
 * text views, and derives the end balance as start minus sold plus stock in plus any child
 * quantity. Values move through the views: writing a number into a view fires its TextWatcher,
 * which parses the text back into the field, recomputes the balance and forwards values. Rows with
 * a positive childId send stock-in and sold totals, times childValue, to one
 * InventoryReportItemCallBack, which sums them per sender id. Start and end balances go to every
 * registered ItemParentCallBack, which divides them by its own childValue. SetData must run first,
 * because it attaches the watchers.
 */
package com.talsara.mitopubdemo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InventoryReportItem implements InventoryReportItemCallBack, ItemParentCallBack {
    private TextView inventoryReportItemNameText;
    private TextView inventoryReportItemStartBalanceText;
    private TextView inventoryReportItemSoldText;
    private TextView inventoryReportItemSold2Text;
    private TextView inventoryReportItemChildQuantityText;
    private EditText inventoryReportItemStockInText;
    private TextView inventoryReportItemEndBalanceText;
    private View mainView;
    private int itemId = 0;
    private String itemName = "";
    private double startBalance = 0;
    private double sold = 0;
    /**
     * Sold quantity that comes from the partner row through UpdateSoldQuantity or
     * UpdateParentSoldQuantity. It is shown in its own view with a leading plus.
     */
    private double sold2 = 0;
    private double stockIn = 0;
    /**
     * Stock-in as given to SetData. A non-editable row shows this plus the child total, so
     * repeated child updates replace the extra amount instead of adding it up.
     */
    private double baseStockIn = 0;
    private double endBalance = 0;
    private int childId = 0;
    /**
     * Factor between this row's units and the partner's: multiplied in outgoing child and sold
     * values, divided in incoming sold, start and end values.
     */
    private double childValue = 0;
    /**
     * Decides both whether stock-in can be typed and where child quantities go: a separate column
     * that UpdateEndBalance adds, or folded into the stock-in value.
     */
    private boolean editable = true;
    private MainActivity mainActivity;
    private InventoryReportItemCallBack inventoryReportItemCallBack;
    /**
     * Latest value from each sending row, keyed by that row's item id. Sums of this map feed the
     * child-quantity column.
     */
    private Map<Integer, Double> childQuantity;
    private Map<Integer, Double> childSold;
    /**
     * Rows that receive this row's start and end balance. SetParentCallBack adds to the list and
     * ResetParentCallBack clears it.
     */
    private ArrayList<ItemParentCallBack> itemParentCallBack;

    public InventoryReportItem(MainActivity activity) {
        mainActivity = activity;
        // Inflated with a null root, so the view has no parent until a caller adds the one that
        // GetView returns.
        mainView = mainActivity.getLayoutInflater().inflate(R.layout.inventoryreportitem, null);
        inventoryReportItemNameText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.inventoryReportItem_ItemName), mainActivity.futuraLTMediumTypeFace);
        inventoryReportItemStartBalanceText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.inventoryReportItem_StartBalance), mainActivity.futuraLTMediumTypeFace);
        inventoryReportItemSoldText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.inventoryReportItem_Sold), mainActivity.futuraLTMediumTypeFace);
        inventoryReportItemSold2Text = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.inventoryReportItem_Sold2), mainActivity.futuraLTMediumTypeFace);
        inventoryReportItemChildQuantityText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.inventoryReportItem_ChildQuantity), mainActivity.futuraLTMediumTypeFace);
        inventoryReportItemStockInText = Utilities.SetFont(mainActivity, (EditText) mainView.findViewById(R.id.inventoryReportItem_StockIn), mainActivity.futuraLTMediumTypeFace);
        inventoryReportItemEndBalanceText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.inventoryReportItem_EndBalance), mainActivity.futuraLTMediumTypeFace);

        childQuantity = new HashMap<>();
        childSold = new HashMap<>();
        itemParentCallBack = new ArrayList<>();
    }

    public void SetData(int id, String name, double start, double sale, double in, double end, int child, double value, boolean enabled) {
        itemId = id;
        itemName = name;
        startBalance = start;
        sold = sale;
        stockIn = in;
        baseStockIn = in;
        endBalance = end;
        childId = child;
        childValue = value;
        editable = enabled;
        // Watchers are attached before the setText calls below, so each write is parsed straight
        // back into its field and sent on to the callbacks.
        inventoryReportItemStartBalanceText.addTextChangedListener(startBalanceTextWatcher);
        inventoryReportItemSoldText.addTextChangedListener(soldTextWatcher);
        inventoryReportItemSold2Text.addTextChangedListener(sold2TextWatcher);
        inventoryReportItemEndBalanceText.addTextChangedListener(endBalanceTextWatcher);
        inventoryReportItemStockInText.addTextChangedListener(textWatcher);
        inventoryReportItemStockInText.setOnFocusChangeListener(onFocusChangeListener);
        inventoryReportItemNameText.setText(name);
        inventoryReportItemStartBalanceText.setText(Utilities.RoundTwoDecimalsInText(start));
        inventoryReportItemSoldText.setText(Utilities.RoundTwoDecimalsInText(sale));
        inventoryReportItemStockInText.setText(Utilities.RoundTwoDecimalsInText(in));
        inventoryReportItemEndBalanceText.setText(Utilities.RoundTwoDecimalsInText(end));
        if (!editable) inventoryReportItemStockInText.setEnabled(false);
        // The child-quantity column starts at zero with zero width, until EnabledChildValue widens
        // it.
        inventoryReportItemChildQuantityText.setText("0.0");
        inventoryReportItemChildQuantityText.setLayoutParams(Utilities.NOWIDTHPARAMS);
        UpdateEndBalance();
    }

    public void UpdateEndBalance() {
        if (childId == 0) {
            // Only rows with childId 0 compute their own end balance. Example: start 10, sold 3
            // plus sold2 1, stock-in 5, child total 2 gives 10 - 4 + 5 + 2 = 13. Writing the text
            // fires the end-balance watcher, which informs the parent rows.
            endBalance = Utilities.RoundDecimals(startBalance - GetSold() + stockIn + (editable ? GetChildQuantity() : 0), 2);
            inventoryReportItemEndBalanceText.setText(Utilities.RoundTwoDecimalsInText(endBalance));
        }
    }

    public void EnabledChildValue(boolean show) {
        // The column appears only when it is requested and the row is editable; otherwise it gets
        // zero width.
        inventoryReportItemChildQuantityText.setLayoutParams((show & editable) ? Utilities.EQUALWIDTHPARAMS : Utilities.NOWIDTHPARAMS);
    }

    public void SetCallBack(InventoryReportItemCallBack callback) {
        inventoryReportItemCallBack = callback;
        // Rewriting these texts fires the stock-in and sold watchers, so a newly set callback
        // receives the current values at once.
        inventoryReportItemStockInText.setText(Utilities.RoundTwoDecimalsInText(stockIn));
        inventoryReportItemSoldText.setText(Utilities.RoundTwoDecimalsInText(sold));
    }

    public void SetParentCallBack(ItemParentCallBack callback) {
        itemParentCallBack.add(callback);
        // Rewriting the texts fires the start and end watchers, so every registered parent,
        // including the new one, receives this row's balances at once.
        inventoryReportItemSoldText.setText(Utilities.RoundTwoDecimalsInText(sold));
        inventoryReportItemStartBalanceText.setText(Utilities.RoundTwoDecimalsInText(startBalance));
        inventoryReportItemEndBalanceText.setText(Utilities.RoundTwoDecimalsInText(endBalance));
    }

    public void ResetParentCallBack() {
        itemParentCallBack.clear();
    }

    public void SetChildQuantity(double quantity) {
        // An editable row shows the child total separately. Otherwise the total is added to
        // baseStockIn and written as stock-in, and that stock-in watcher recomputes the balance
        // and notifies the callback.
        if (editable)
            inventoryReportItemChildQuantityText.setText(Utilities.RoundTwoDecimalsInText(quantity));
        else
            inventoryReportItemStockInText.setText(Utilities.RoundTwoDecimalsInText(baseStockIn + quantity));
        // After recomputing, a row with a positive childId sends its stock-in plus the editable
        // child amount, times childValue. Example: stock-in 4, quantity 2, childValue 0.5 gives 3.
        UpdateEndBalance();
        //Child Value
        if ((childId > 0) & (inventoryReportItemCallBack != null))
            inventoryReportItemCallBack.UpdateChildValue(itemId, Utilities.RoundDecimals((stockIn + (editable ? quantity : 0)) * childValue, 2));
    }

    public void SetChildSold(double quantity) {
        // Double.parseDouble accepts the leading plus, so the sold2 watcher can read this text
        // back.
        inventoryReportItemSold2Text.setText("+" + Utilities.RoundTwoDecimalsInText(quantity));
    }

    public int GetItemId() {
        return itemId;
    }

    public String GetItemName() {
        return itemName;
    }

    public double GetStartBalance() {
        return startBalance;
    }

    /**
     * Reads only the sold view, not sold2. Returns 0 when the text does not parse.
     */
    public double GetSoldWithoutParentQuantity() {
        double val = 0;
        try {
            val = Utilities.RoundDecimals(Double.parseDouble(inventoryReportItemSoldText.getText().toString()), 2);
        } catch (Exception ex) {
        }
        return val;
    }

    /**
     * Adds the sold view to the sold2 view with its plus removed. If either text fails to parse,
     * the stored sold field is returned alone.
     */
    public double GetSold() {
        double val = sold;
        try {
            val = Utilities.RoundDecimals(Double.parseDouble(inventoryReportItemSoldText.getText().toString()) + Double.parseDouble(inventoryReportItemSold2Text.getText().toString().replace("+", "")), 2);
        } catch (Exception ex) {
        }
        return val;
    }

    /**
     * Parsed from the view, not from the field. Returns 0 on unparsable text, for example while
     * the focus listener has left it empty.
     */
    public double GetStockIn() {
        double val = 0;
        try {
            val = Utilities.RoundDecimals(Double.parseDouble(inventoryReportItemStockInText.getText().toString()), 2);
        } catch (Exception ex) {
        }
        return val;
    }

    /**
     * Refreshes the field from the view. The previous value is kept when the text does not parse.
     */
    public double GetEndBalance() {
        try {
            endBalance = Utilities.RoundDecimals(Double.parseDouble(inventoryReportItemEndBalanceText.getText().toString()), 2);
        } catch (Exception ex) {
        }
        return endBalance;
    }

    public int GetChildId() {
        return childId;
    }

    /**
     * Total over all senders, rounded to two decimals. With no senders it is 0.
     */
    public double GetChildQuantity() {
        double totalChildQuantity = 0;
        for (double q : childQuantity.values())
            totalChildQuantity += q;
        return Utilities.RoundDecimals(totalChildQuantity, 2);
    }

    /**
     * Total of the sold values per sender, rounded to two decimals. With no senders it is 0.
     */
    public double GetSoldQuantity() {
        double totalChildSold = 0;
        for (double q : childSold.values())
            totalChildSold += q;
        return Utilities.RoundDecimals(totalChildSold, 2);
    }

    protected TextWatcher startBalanceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Unparsable text keeps the previous startBalance. The parents still receive that
            // value, then the end balance is recomputed.
            try {
                startBalance = Double.parseDouble(editable.toString());
            } catch (Exception ex) {
            }
            for (ItemParentCallBack parentCallBack : itemParentCallBack)
                if (parentCallBack != null) parentCallBack.UpdateStartBalance(Utilities.RoundDecimals(startBalance, 2));
            UpdateEndBalance();
        }
    };
    protected TextWatcher soldTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // The Editable parameter shadows the field named editable inside these watchers.
                sold = Double.parseDouble(editable.toString());
            } catch (Exception ex) {
            }
            //Child Value
            if ((childId > 0) & (inventoryReportItemCallBack != null))
                inventoryReportItemCallBack.UpdateParentSoldQuantity(itemId, Utilities.RoundDecimals((sold + sold2) * childValue, 2));
            // A row with a positive childId sends (sold + sold2) times childValue. Example: 2 + 1
            // at factor 0.5 gives 1.5.
            UpdateEndBalance();
        }
    };
    protected TextWatcher sold2TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // sold2 is parsed from text such as "+1.5". The same scaled total as in the sold
                // watcher is then sent.
                sold2 = Double.parseDouble(editable.toString());
            } catch (Exception ex) {
            }
            //Child Value
            if ((childId > 0) & (inventoryReportItemCallBack != null))
                inventoryReportItemCallBack.UpdateParentSoldQuantity(itemId, Utilities.RoundDecimals((sold + sold2) * childValue, 2));
            UpdateEndBalance();
        }
    };
    protected TextWatcher endBalanceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                endBalance = Double.parseDouble(editable.toString());
            } catch (Exception ex) {
            }
            // Unlike the other watchers, this one does not call UpdateEndBalance. That method
            // writes this same view, so calling it here would fire this watcher again.
            for (ItemParentCallBack parentCallBack : itemParentCallBack)
                if (parentCallBack != null) parentCallBack.UpdateEndBalance(Utilities.RoundDecimals(endBalance, 2));

        }
    };
    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The qualified InventoryReportItem.this.editable below is needed because the Editable
            // parameter hides the boolean field.
            try {
                stockIn = Double.parseDouble(editable.toString());
            } catch (Exception ex) {
            }
            //Child Value
            if ((childId > 0) & (inventoryReportItemCallBack != null))
                inventoryReportItemCallBack.UpdateChildValue(itemId, Utilities.RoundDecimals((stockIn + (InventoryReportItem.this.editable ? GetChildQuantity() : 0)) * childValue, 2));
            UpdateEndBalance();
        }
    };
    protected View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // On focus, a zero value is cleared so the user types into an empty field. On leaving,
            // empty or unparsable text becomes "0.0". Both writes fire the stock-in watcher.
            if (view == inventoryReportItemStockInText) {
                String s = inventoryReportItemStockInText.getText().toString();
                double n = 0;
                try {
                    n = Double.parseDouble(s);
                } catch (Exception ex) {
                }
                if (b) {
                    // A zero reading with text present covers both "0" and unparsable text, since
                    // n stays 0 when parsing fails.
                    if ((n == 0) & (s.length() > 0))
                        inventoryReportItemStockInText.setText("");
                } else {
                    if (n == 0)
                        inventoryReportItemStockInText.setText("0.0");
                }
            }
        }
    };

    /**
     * Only the view references are cleared; watchers and callbacks stay. Afterwards GetView
     * returns null, and any method that touches a view throws NullPointerException.
     */
    public void Destroy() {
        inventoryReportItemNameText = null;
        inventoryReportItemStartBalanceText = null;
        inventoryReportItemSoldText = null;
        inventoryReportItemSold2Text = null;
        inventoryReportItemChildQuantityText = null;
        inventoryReportItemStockInText = null;
        inventoryReportItemEndBalanceText = null;
        mainView = null;
    }

    public View GetView() {
        return mainView;
    }

    @Override
    public void UpdateChildValue(int parent, double quantity) {
        // Keeps only the latest value per sender, so repeated updates from one row replace each
        // other. Then the new total is shown and passed on.
        if (childQuantity.containsKey(parent))
            childQuantity.remove(parent);
        childQuantity.put(parent, Utilities.RoundDecimals(quantity, 2));
        SetChildQuantity(GetChildQuantity());

    }

    @Override
    public void UpdateQuantity(double quantity) { }

    @Override
    public void UpdateParentSoldQuantity(int parent, double quantity) {
        if (childSold.containsKey(parent))
            childSold.remove(parent);
        // Same per-sender replacement as for child values. The rounded total is written to the
        // sold2 view.
        childSold.put(parent, Utilities.RoundDecimals(quantity, 2));
        SetChildSold(GetSoldQuantity());
    }

    @Override
    public void UpdateSoldQuantity(double quantity) {
        // The incoming value is converted by dividing by childValue. A childValue of 0 yields
        // Infinity or NaN rather than an exception. Rewriting the sold text makes its watcher send
        // the new sum.
        sold2 = quantity / childValue;
        Utilities.Debug("UpdateSoldQuantity " + sold2 + ":" + quantity + ":" + itemName);
        inventoryReportItemSoldText.setText(Utilities.RoundTwoDecimalsInText(sold));
        inventoryReportItemSold2Text.setText("+" + Utilities.RoundTwoDecimalsInText(sold2));
    }

    @Override
    public void UpdateStartBalance(double quantity) {
        // Converted by dividing by childValue. The write fires this row's start watcher, which
        // passes the balance on to its own parents and recomputes the end balance.
        startBalance = quantity / childValue;
        inventoryReportItemStartBalanceText.setText(Utilities.RoundTwoDecimalsInText(startBalance));
    }

    @Override
    public void UpdateEndBalance(double quantity) {
        // Converted the same way. The write fires the end watcher, which passes the value further
        // up.
        endBalance = quantity / childValue;
        inventoryReportItemEndBalanceText.setText(Utilities.RoundTwoDecimalsInText(endBalance));
    }
}
