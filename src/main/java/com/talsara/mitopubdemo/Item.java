/*
 * Builds a fixed receipt line for one item. The constructor stores name, quantity and unit price,
 * then inflates a row and fills it at once, and printText renders the same data as two lines of
 * plain text for printing. The fields are public, but changing them later does not refresh the row
 * view.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

public class Item
{
    // Variable
    public int quantity;
    public double price;
    public String itemName;

    private View mainView;

    // Object
    public MainActivity mainActivity;

    // Other
    private TextView itemNameTextView, quantityTextView, priceTextView, totalTextView;

    // Public
    public Item(MainActivity _mainActivity, String _itemName, int _quantity, double _price)
    {
        mainActivity = _mainActivity;
        itemName = _itemName;
        quantity = _quantity;
        price = _price;

        mainView = mainActivity.getLayoutInflater().inflate(R.layout.item, null);
        itemNameTextView = (TextView) mainView.findViewById(R.id.item_Name);
        quantityTextView = (TextView) mainView.findViewById(R.id.item_Quantity);
        priceTextView = (TextView) mainView.findViewById(R.id.item_Price);
        totalTextView = (TextView) mainView.findViewById(R.id.item_Total);

        itemNameTextView.setText(itemName);
        quantityTextView.setText("X" + quantity);
        // %.2f uses the default locale, so the decimal separator follows the device setting.
        priceTextView.setText("$" + String.format("%.2f", price));
        totalTextView.setText("$" + String.format("%.2f", GetTotal()));
    }

    // Get
    public double GetTotal()
    {
        // Unit price times quantity, rounded to two decimals; for example 2.50 x 2 = 5.00.
        return Utilities.RoundTwoDecimals(price * quantity);
    }

    public View GetView()
    {
        return mainView;
    }

    // Receipt
    public String printText()
    {
        // Row one pads the name with spaces to 24 characters and then adds the unit price, so Tea
        // at 2.50 becomes Tea, 21 spaces, then $2.50. A name of 24 or more characters gets no
        // padding at all.
        String printText = itemName;
        int i;

        for (i = printText.length(); i < 24; i++) printText += " ";

        printText += "$" + String.format("%.2f", price);
        printText += "\n";

        // 2nd row
        String temp = "X" + quantity;

        // Row two is a tab, then X and the quantity padded to 24 characters, then the line total;
        // quantity 2 gives X2, 22 spaces, then $5.00.
        for (i = temp.length(); i < 24; i++) temp += " ";

        printText += "\t";
        printText += temp + "$" + String.format("%.2f", GetTotal()) + "\n";
        return printText;
    }
}
