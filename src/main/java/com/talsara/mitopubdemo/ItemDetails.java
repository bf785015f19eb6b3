/*
 * Builds one row of a report list. The constructor inflates the row and sets its fonts, and
 * SetData stores six values but shows only name, quantity and availability. Code, category and
 * total are kept for callers through the getters. Destroy clears the view references, after which
 * SetData would hit null fields and GetView returns null.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

public class ItemDetails
{
    // Variable
    private int quantity, availability;
    private double total;
    private String code, name, category;
    private View mainView;

    // Object
    private MainActivity mainActivity;
    private TextView itemDetailsName, itemDetailsQuantity, itemDetailsAvailability;

    public ItemDetails(MainActivity _mainActivity)
    {
        mainActivity = _mainActivity;

        mainView = mainActivity.getLayoutInflater().inflate(R.layout.itemdetails, null);
        itemDetailsName = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.itemDetails_Name), mainActivity.futuraLTMediumTypeFace);
        itemDetailsQuantity = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.itemDetails_Quantity), mainActivity.futuraLTMediumTypeFace);
        itemDetailsAvailability = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.itemDetails_Availablity), mainActivity.futuraLTMediumTypeFace);
    }

    public void SetData(String _code, String _name, String _category, int _quantity, double _total, int _availability)
    {
        code = _code;
        name = _name;
        category = _category;
        quantity = _quantity;
        total = _total;
        availability = _availability;

        itemDetailsName.setText(name);
        // Ints are turned into text by joining them to an empty string.
        itemDetailsQuantity.setText("" + quantity);
        itemDetailsAvailability.setText("" + availability);
    }

    public String GetCode()
    {
        return code;
    }

    public String GetName()
    {
        return name;
    }

    public String GetCategory()
    {
        return category;
    }

    public int GetQuantity()
    {
        return quantity;
    }

    // Get
    public double GetTotal()
    {
        // Rounded when read; the stored total stays exact.
        return Utilities.RoundTwoDecimals(total);
    }

    public void Destroy()
    {
        itemDetailsName = null;
        itemDetailsQuantity = null;
        itemDetailsAvailability = null;

        mainView = null;
    }

    public View GetView()
    {
        return mainView;
    }
}
