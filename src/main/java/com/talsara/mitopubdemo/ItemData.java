/*
 * Plain data record for a catalogue item, filled by one call to Set and then read directly through
 * its public fields.
 */
package com.talsara.mitopubdemo;

import java.util.Map;

public class ItemData
{
    // Variable
    public String itemName, barcodeId, image, description, itemCode;
    /**
     * basePrice and price are kept as separate values; Set copies both as given, with no check
     * between them.
     */
    public double basePrice, price, discountAmount, childValue;
    public int itemId, availability, discount, status, branch, inform, child;
    public boolean force, isBundle, forReport;
    /**
     * Stored by reference from Set, so any later changes the caller makes to the map are seen
     * through this field.
     */
    public Map<Integer, ItemPriceData> itemPriceDataList;

    // Public
    public void Set(String _itemName, int _itemId, String _barcodeId, String _category, double _basePrice, double _price, int _availability, String _image, int _discount, double _discountAmount, int _status, String _description, int _branch, String _itemCode, int _inform, boolean _force, int _categoryId, int _child, double _childValue, Map<Integer, ItemPriceData> _itemPriceDataList, boolean _isBundle, boolean _forReport)
    {
        itemName = _itemName;
        itemId = _itemId;
        barcodeId = _barcodeId;
        basePrice = _basePrice;
        price = _price;
        availability = _availability;
        image = _image;
        discount = _discount;
        discountAmount = _discountAmount;
        status = _status;
        description = _description;
        branch = _branch;
        itemCode = _itemCode;
        inform = _inform;
        force = _force;
        child = _child;
        childValue = _childValue;
        itemPriceDataList = _itemPriceDataList;
        isBundle = _isBundle;
        forReport = _forReport;
    }
}
