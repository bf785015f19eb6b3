/*
 * Converts the app's maps and collections of records into org.json objects for sending or storing.
 * Most methods use a column layout: one JSONArray per field, all filled in a single pass over the
 * map's values, so index k in every array describes the same record. Array order follows the
 * iteration order of the Map passed in, not any sort. InvoiceList nests one ItemList object per
 * invoice and is the only method that returns a string. The last two methods instead build an
 * array of one object per row. A JSONException is printed and the object built so far is still
 * returned.
 */
package com.talsara.mitopubdemo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONExporter
{
	/**
	 * Builds five parallel arrays plus a scalar currentId. For two invoices A and B this gives
	 * invoiceId [A.invoiceId, B.invoiceId], and itemList holds [ItemList(A.itemList),
	 * ItemList(B.itemList)] at the same positions. Dates are stored as the number from getTime(),
	 * not as text.
	 */
	public static String InvoiceList(Map<String, Invoice> invoiceList, long currentId)
	{
		JSONObject invoice = new JSONObject();
		
		JSONArray invoiceIdArray = new JSONArray();
		JSONArray dateArray = new JSONArray();
		JSONArray cashierArray = new JSONArray();
		JSONArray totalArray = new JSONArray();
		JSONArray itemList = new JSONArray();
		
		
		try 
		{
			// All five puts for one invoice happen together, so a shorter array can appear only if
			// an exception stops the loop partway through.
			for(Invoice i : invoiceList.values())
			{
				invoiceIdArray.put(i.invoiceId);
				dateArray.put(i.date.getTime());
				cashierArray.put(i.cashier);
				totalArray.put(i.total);
				itemList.put(ItemList(i.itemList));
			}
			
			invoice.put("invoiceId", invoiceIdArray);
			invoice.put("date", dateArray);
			invoice.put("cashier", cashierArray);
			invoice.put("total", totalArray);
			invoice.put("itemList", itemList);
			invoice.put("currentId", currentId);
		}
		catch(JSONException e)
		{
			// Keys put before the failure stay in the object, and the toString below serializes
			// that partial result rather than returning null.
			e.printStackTrace();
		}
		
		return invoice.toString();
	}

	/**
	 * Returns a JSONObject rather than a string so that InvoiceList can nest it inside its own
	 * itemList array. An empty map gives three empty arrays, not a missing key.
	 */
	public static JSONObject ItemList(Map<String, Item> itemList)
	{
		JSONObject item = new JSONObject();
		
		JSONArray itemNameArray = new JSONArray();
		JSONArray quantityArray = new JSONArray();
		JSONArray priceArray = new JSONArray();
		
		try 
		{
			for(Item i : itemList.values())
			{
				itemNameArray.put(i.itemName);
				quantityArray.put(i.quantity);
				priceArray.put(i.price);
			}
			
			item.put("itemName", itemNameArray);
			item.put("quantity", quantityArray);
			item.put("price", priceArray);
			
			// Both return statements hand back the same object; after an exception it holds only
			// the keys put so far.
			return item;
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		return item;
	}
	
	/**
	 * Only the item id and quantity of each cart entry are exported. The Integer map keys are not
	 * written, and the JSON keys use the snake_case names item_id and quantity.
	 */
	public static JSONObject GetCartItemList(Map<Integer, CartItem> carItemList)
	{
		JSONObject item = new JSONObject();
		
		JSONArray itemIdArray = new JSONArray();
		JSONArray quantityArray = new JSONArray();
		

		try 
		{
			for(CartItem i : carItemList.values())
			{
				itemIdArray.put(i.GetItem().itemId);
				quantityArray.put(i.GetQuantity());
			}
			
			item.put("item_id", itemIdArray);
			item.put("quantity", quantityArray);
			
			return item;
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		return item;
	}

	/**
	 * Exports only the ids of checked branches. If none are checked, branch_id is still present as
	 * an empty array. The loop runs outside the try block because only the final put is guarded.
	 */
	public static JSONObject GetSelectedBranchList(Map<String, BranchItem> branchList)
	{
		JSONObject item = new JSONObject();
		
		JSONArray branchIdArray = new JSONArray();
		
		for(BranchItem i : branchList.values())
		{
			if(i.IsChecked())
			{
				branchIdArray.put(i.GetId());
			}
		}
		try 
		{
			item.put("branch_id", branchIdArray);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return item;
	}
	
	/**
	 * Every remark is exported, checked or not, with its checked and force-checked flags in
	 * parallel arrays, so a reader must filter by remark_checked itself.
	 */
	public static JSONObject GetSelectedRemarkList(Map<String, RemarkItem> remarkList)
	{
		JSONObject item = new JSONObject();
		
		JSONArray remarkIdArray = new JSONArray();
		JSONArray remarkNameArray = new JSONArray();
		JSONArray remarkChargeArray = new JSONArray();
		JSONArray remarkCheckedArray = new JSONArray();
		JSONArray remarkForceCheckedArray = new JSONArray();
		
		for(RemarkItem i : remarkList.values())
		{
			remarkIdArray.put(i.GetId());
			remarkNameArray.put(i.GetText());
			// The + "" stores the charge as JSON text, for example "2.5", not as a number, so the
			// receiving side must parse it.
			remarkChargeArray.put(i.GetExtraCharge() + "");
			remarkCheckedArray.put(i.IsChecked());
			remarkForceCheckedArray.put(i.IsForceChecked());
		}
		
		try 
		{
			item.put("remark_id", remarkIdArray);
			item.put("remark_name", remarkNameArray);
			item.put("remark_charge", remarkChargeArray);
			item.put("remark_checked", remarkCheckedArray);
			item.put("remark_force_checked", remarkForceCheckedArray);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return item;
	}
	
	/**
	 * Exports every cart entry as twelve parallel arrays. The charge and the three discount fields
	 * are turned into strings with + "", while the id, item id and quantity keep their own JSON
	 * types.
	 */
	public static JSONObject GetOrderCartItemList(Map<String, OrderCartItem> orderCartItemList)
	{
		JSONObject orderCartItem = new JSONObject();
		
		JSONArray orderCartIdArray = new JSONArray();
		JSONArray orderCartItemIdArray = new JSONArray();
		JSONArray orderCartItemQuantityArray = new JSONArray();
		JSONArray orderCartItemPackArray = new JSONArray();
		JSONArray orderCartItemRemarkArray = new JSONArray();
		JSONArray orderCartItemRemarkOthersArray = new JSONArray();
		JSONArray orderCartItemActionArray = new JSONArray();
		JSONArray orderCartItemPackingArray = new JSONArray();
		JSONArray orderCartItemRemarkChargesArray = new JSONArray();
		JSONArray orderCartItemDiscountTypeArray = new JSONArray();
		JSONArray orderCartItemDiscountArray = new JSONArray();
		JSONArray orderCartItemDiscountAmountArray = new JSONArray();
		
		for(OrderCartItem i : orderCartItemList.values())
		{
			orderCartIdArray.put(i.GetId());
			orderCartItemIdArray.put(i.GetItemId());
			orderCartItemQuantityArray.put(i.GetQuantity());
			orderCartItemPackArray.put(i.GetTakeAway());
			orderCartItemRemarkArray.put(i.GetRemark());
			orderCartItemRemarkOthersArray.put(i.GetRemarkOthers());
			orderCartItemActionArray.put(i.GetActionPos());
			orderCartItemPackingArray.put(i.GetPacking());
			orderCartItemRemarkChargesArray.put(i.GetExtraRemarkCharges() + "");
			orderCartItemDiscountTypeArray.put(i.GetDiscountType() + "");
			orderCartItemDiscountArray.put(i.GetDiscount() + "");
			orderCartItemDiscountAmountArray.put(i.GetDiscountAmount() + "");
		}
		
		try 
		{
			orderCartItem.put("orderCartId", orderCartIdArray);
			orderCartItem.put("orderCartItemId", orderCartItemIdArray);
			orderCartItem.put("orderCartItemQuantity", orderCartItemQuantityArray);
			orderCartItem.put("orderCartItemPack", orderCartItemPackArray);
			orderCartItem.put("orderCartItemRemark", orderCartItemRemarkArray);
			orderCartItem.put("orderCartItemRemarkOthers", orderCartItemRemarkOthersArray);
			orderCartItem.put("orderCartItemAction", orderCartItemActionArray);
			orderCartItem.put("orderCartItemPacking", orderCartItemPackingArray);
			orderCartItem.put("orderCartItemRemarkCharges", orderCartItemRemarkChargesArray);
			orderCartItem.put("orderCartItemDiscountType", orderCartItemDiscountTypeArray);
			orderCartItem.put("orderCartItemDiscount", orderCartItemDiscountArray);
			orderCartItem.put("orderCartItemDiscountAmount", orderCartItemDiscountAmountArray);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return orderCartItem;
	}
	
	/**
	 * Has the same layout as GetOrderCartItemList plus category and waiter ids, but it keeps only
	 * entries whose GetId() is zero or negative. For ids {5, 0, -2}, orderCartId becomes [0, -2]
	 * in map order. All fourteen puts happen inside the if, so the arrays stay the same length.
	 */
	public static JSONObject GetOrderCartAddedItemList(Map<String, OrderCartItem> orderCartItemList)
	{
		JSONObject orderCartItem = new JSONObject();
		
		JSONArray orderCartIdArray = new JSONArray();
		JSONArray orderCartItemIdArray = new JSONArray();
		JSONArray orderCartItemQuantityArray = new JSONArray();
		JSONArray orderCartItemPackArray = new JSONArray();
		JSONArray orderCartItemRemarkArray = new JSONArray();
		JSONArray orderCartItemRemarkOthersArray = new JSONArray();
		JSONArray orderCartItemActionArray = new JSONArray();
		JSONArray orderCartItemPackingArray = new JSONArray();
		JSONArray orderCartItemRemarkChargesArray = new JSONArray();
		JSONArray orderCartItemDiscountTypeArray = new JSONArray();
		JSONArray orderCartItemDiscountArray = new JSONArray();
		JSONArray orderCartItemDiscountAmountArray = new JSONArray();
		JSONArray orderCartItemCategoryIdArray = new JSONArray();
		JSONArray orderCartItemWaiterIdArray = new JSONArray();
		
		for(OrderCartItem i : orderCartItemList.values())
		{
			if(i.GetId() <= 0)
			{
				orderCartIdArray.put(i.GetId());
				orderCartItemIdArray.put(i.GetItemId());
				orderCartItemQuantityArray.put(i.GetQuantity());
				orderCartItemPackArray.put(i.GetTakeAway());
				orderCartItemRemarkArray.put(i.GetRemark());
				orderCartItemRemarkOthersArray.put(i.GetRemarkOthers());
				orderCartItemActionArray.put(i.GetActionPos());
				orderCartItemPackingArray.put(i.GetPacking());
				orderCartItemRemarkChargesArray.put(i.GetExtraRemarkCharges() + "");
				orderCartItemDiscountTypeArray.put(i.GetDiscountType() + "");
				orderCartItemDiscountArray.put(i.GetDiscount() + "");
				orderCartItemDiscountAmountArray.put(i.GetDiscountAmount() + "");
				// The category id and the order person id are also sent as strings. The order
				// person id is written under the key orderCartItemWaiterId.
				orderCartItemCategoryIdArray.put(i.GetCategoryId() + "");
				orderCartItemWaiterIdArray.put(i.GetOrderPersonId() + "");
			}
		}
		
		try 
		{
			orderCartItem.put("orderCartId", orderCartIdArray);
			orderCartItem.put("orderCartItemId", orderCartItemIdArray);
			orderCartItem.put("orderCartItemQuantity", orderCartItemQuantityArray);
			orderCartItem.put("orderCartItemPack", orderCartItemPackArray);
			orderCartItem.put("orderCartItemRemark", orderCartItemRemarkArray);
			orderCartItem.put("orderCartItemRemarkOthers", orderCartItemRemarkOthersArray);
			orderCartItem.put("orderCartItemAction", orderCartItemActionArray);
			orderCartItem.put("orderCartItemPacking", orderCartItemPackingArray);
			orderCartItem.put("orderCartItemRemarkCharges", orderCartItemRemarkChargesArray);
			orderCartItem.put("orderCartItemDiscountType", orderCartItemDiscountTypeArray);
			orderCartItem.put("orderCartItemDiscount", orderCartItemDiscountArray);
			orderCartItem.put("orderCartItemDiscountAmount", orderCartItemDiscountAmountArray);
			orderCartItem.put("orderCartItemCategoryId", orderCartItemCategoryIdArray);
			orderCartItem.put("orderCartItemWaiterId", orderCartItemWaiterIdArray);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return orderCartItem;
	}
	
	/**
	 * Each map entry becomes the key in orderCartId and the value in orderCartItemQuantity.
	 * Reading both from the same Entry keeps the two arrays aligned; for {7=2, 9=1} the output
	 * could be orderCartId [7, 9] and quantity [2, 1].
	 */
	public static JSONObject GetOrderCartItemRemoveList(Map<Integer, Integer> orderCartItemRemoveList)
	{
		JSONObject orderCartItem = new JSONObject();
		
		JSONArray orderCartIdArray = new JSONArray();
		JSONArray orderCartItemQuantityArray = new JSONArray();
		
		for(Map.Entry<Integer, Integer> i : orderCartItemRemoveList.entrySet())
		{
			orderCartIdArray.put(i.getKey());
			orderCartItemQuantityArray.put(i.getValue());
		}
		
		try 
		{
			orderCartItem.put("orderCartId", orderCartIdArray);
			orderCartItem.put("orderCartItemQuantity", orderCartItemQuantityArray);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return orderCartItem;
	}
	
	/**
	 * Produces exactly the same keys and shape as GetOrderCartItemRemoveList, so a receiver cannot
	 * tell the two outputs apart by structure.
	 */
	public static JSONObject GetSelectedList(Map<Integer, Integer> selectedList)
	{
		JSONObject orderCartItem = new JSONObject();
		
		JSONArray orderCartIdArray = new JSONArray();
		JSONArray orderCartItemQuantityArray = new JSONArray();
		
		for(Map.Entry<Integer, Integer> i : selectedList.entrySet())
		{
			orderCartIdArray.put(i.getKey());
			orderCartItemQuantityArray.put(i.getValue());
		}
		
		try 
		{
			orderCartItem.put("orderCartId", orderCartIdArray);
			orderCartItem.put("orderCartItemQuantity", orderCartItemQuantityArray);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return orderCartItem;
	}
	
	/**
	 * Uses a row layout: tierData is an array of {salesAmount, commission} objects, with
	 * commission taken from GetRate(). An empty collection gives tierData []. If an exception
	 * occurs, tierData may be missing from the returned object.
	 */
	public static JSONObject GetCommissionRateList(Collection<SalesCommissionRate> salesCommissionRateList)
    {
    	JSONObject salesCommissionRateListObject = new JSONObject();
    	
    	JSONArray salesCommissionRateListArray = new JSONArray();
    	
    	try
    	{
    		for(SalesCommissionRate item : salesCommissionRateList)
    		{
    			JSONObject salesCommissionRateObject = new JSONObject();
    			
    			salesCommissionRateObject.put("salesAmount", item.GetSalesAmount());
    			salesCommissionRateObject.put("commission", item.GetRate());
    			
    			salesCommissionRateListArray.put(salesCommissionRateObject);
    		}
    		
    		salesCommissionRateListObject.put("tierData", salesCommissionRateListArray);
    		
    		return salesCommissionRateListObject;
    	}
    	catch(JSONException e)
    	{
    		e.printStackTrace();
    	}

    	
    	return salesCommissionRateListObject;
    }
	
	/**
	 * Works in the same row style as GetCommissionRateList: one object per item under reportData,
	 * holding the start balance, sold, stock in and end balance as given by the item's getters. No
	 * totals are computed here.
	 */
	public static JSONObject GetInventoryReport(ArrayList<InventoryReportItem> inventoryReportItemList)
	{
		JSONObject inventoryReportObject = new JSONObject();
    	
    	JSONArray inventoryReportArray = new JSONArray();
    	
    	try
    	{
    		for(InventoryReportItem item : inventoryReportItemList)
    		{
    			JSONObject inventoryReportItemObject = new JSONObject();
    			
    			inventoryReportItemObject.put("itemId", item.GetItemId());
    			inventoryReportItemObject.put("startBalance", item.GetStartBalance());
    			inventoryReportItemObject.put("sold", item.GetSold());
    			inventoryReportItemObject.put("stockIn", item.GetStockIn());
    			inventoryReportItemObject.put("endBalance", item.GetEndBalance());
    			
    			// Logs each item's start balance through Utilities.Debug, once per loop pass.
    			Utilities.Debug("startBalance " + item.GetStartBalance());
    			
    			inventoryReportArray.put(inventoryReportItemObject);
    		}
    		
    		inventoryReportObject.put("reportData", inventoryReportArray);
    		
    		return inventoryReportObject;
    	}
    	catch(JSONException e)
    	{
    		e.printStackTrace();
    	}

    	
    	return inventoryReportObject;
	}
}
