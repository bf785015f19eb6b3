/*
 * Collects a table's order lines and renders them as upper-case receipt text. InsertOrderData
 * merges lines that share category, name, status, pack flag and remark into one OrderData, summing
 * quantities and joining ids with commas. GetAllOrder flattens every merged id list into one
 * comma-separated string. Print and PrintCancel sort the main categories given through
 * SetMainCategoryList by key and list each order under every main category whose sub-category list
 * contains its category. Print adds a heading for each main category, while PrintCancel uses a
 * single Cancel heading.
 */
package com.talsara.mitopubdemo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TableData 
{
	//----------------------- Fields -----------------------
	public SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ssa");
	
	/**
	 * Keyed by the merge key built in InsertOrderData; HashMap order is unspecified, so lines
	 * within a category print in no fixed order.
	 */
	public Map<String, OrderData> orderDataList = new HashMap<String, OrderData>();
	public Map<Integer, String> orderDataListMap = new HashMap<Integer, String>();
	private Map<Integer, MainCategory> mainCategoryList = new HashMap<Integer, MainCategory>();
	
	public long orderTime;
	public String tableName, cashier;
	
	//----------------------- Default methods -----------------------
	// Default constructor
	public TableData(long tempOrderTime, String tempTableName, String tempCashier)
	{
		orderTime = tempOrderTime;
		tableName = tempTableName;
		cashier = tempCashier;
	}
	
	//----------------------- Setters -----------------------
	public void SetMainCategoryList(Map<Integer, MainCategory> tempMainCategoryList)
	{
		mainCategoryList = tempMainCategoryList;
	}
	
	//----------------------- Methods -----------------------
	public void InsertOrderData(int tempId, String tempItemName, String tempRemark, int tempQuantity, boolean tempIsPack, int tempStatus, String tempStatusDateTime, long tempOrderTime, String tempRemarkList, String tempCombo, int tempPrice, String tempCategory)
	{
		// Example: category Drinks, item Tea, status 1, not packed, no remark gives key
		// Drinks_Tea_1_false_. A second insert with id 8 and quantity 2 adds 2 to the existing
		// line and turns its id "5" into "5,8". Price, times and other fields keep the values from
		// the first insert.
		String key = tempCategory + "_" + tempItemName + "_" + tempStatus + "_" + tempIsPack + "_" + tempRemark;
		
		if(orderDataList.containsKey(key))
		{
			OrderData tempData = orderDataList.get(key);
			tempData.addQuantity(tempQuantity);
			tempData.id += "," + tempId;
		}
		else
		{
			OrderData newOrderData = new OrderData("" + tempId, tempItemName, tempRemark, tempQuantity, tempIsPack, tempStatus, tempStatusDateTime, tempOrderTime, tempRemarkList, tempCombo, tempPrice, tempCategory);
			orderDataList.put(key, newOrderData);
		}
	}
	
	// Add cashier
	public void AddCashier(String tempCashier)
	{
		// A substring test decides this, so a name that already appears anywhere in the current
		// text is not appended; otherwise it is added after a comma and a space.
		if(!cashier.contains(tempCashier))
			cashier += ", " + tempCashier;
	}
	
	public String GetAllOrder()
	{
		String idList = "";
		
		Utilities.Debug("orderDataList " + orderDataList.size());
		
		// Each id is already a comma list, so merged ids come out flat, e.g. "5,8" and "9" give
		// "5,8,9".
		for(OrderData orderData: orderDataList.values())
		{
			if(!idList.equals(""))
				idList += ",";
			
			idList += orderData.id;
			
			Utilities.Debug("orderData.id " + orderData.id);
		}
		
		return idList;
	}
	
	public String Print()
	{
		String tempString = "\n\n";
		
		// Header lines are centered to the receipt's big-font width.
		tempString += Utilities.AlignString("Table: " + tableName, Utilities.RECEIPTBIGFONTMAXLENGTH, Utilities.HALIGN.CENTER) + "\n";
		tempString += Utilities.AlignString("Time: " + timeFormat.format(new Date(orderTime)), Utilities.RECEIPTBIGFONTMAXLENGTH, Utilities.HALIGN.CENTER) + "\n";
		tempString += Utilities.AlignString("Order By: " + cashier, Utilities.RECEIPTBIGFONTMAXLENGTH, Utilities.HALIGN.CENTER) + "\n";
		
		String previousCategory = "";
		
		// Sort the list
		mainCategoryList = Utilities.SortByKeys(mainCategoryList);
		
		for(MainCategory mainCategory: mainCategoryList.values())
		{
			for(OrderData orderData: orderDataList.values())
			{
				if(mainCategory.subCategoryList.contains(orderData.category))
				{
					// The heading is written, underlined by an equal-length run of '=', only when
					// a matching order is found under a new main category, so categories with no
					// orders print nothing.
					if(previousCategory.equals("") || !previousCategory.equals(mainCategory.name))
					{
						previousCategory = mainCategory.name;
						
						tempString += "\n" + mainCategory.name + "\n" + FillLine(mainCategory.name.length()) + "\n";
					}
					
					String orderTitle = "-" + orderData.quantity + " X " + orderData.itemName;
					
					if(orderData.pack)
						orderTitle += " (Pack)";
					
					tempString += orderTitle + "\n";
					
					if(!orderData.remark.equals(""))
					{
						String orderRemark = " (" + orderData.remark + ")";
						
						// Allow two lines
						if(orderRemark.length() > 40)
						{
							// Break down them
							tempString += orderRemark.substring(0, 39) + "\n";
							tempString += "  " + orderRemark.substring(39, orderRemark.length() - 1) + "\n";
						}
						else
						{
							// Allow one line only
							tempString += orderRemark + "\n";
						}
					}
				}
			}
		}
		
		Utilities.Debug("receipt " + tempString);

		// Upper-casing runs after the debug log, so the log keeps the original case; the newlines
		// added afterwards give line-feed space after the last line.
		tempString = tempString.toUpperCase();
		
		// Create some space for line feed
		tempString += "\n\n\n\n\n\n\n\n\n";
			
		return tempString;
	}
	
	public String PrintCancel()
	{
		String tempString = "\n\n";
		
		tempString += Utilities.AlignString("Table: " + tableName, Utilities.RECEIPTBIGFONTMAXLENGTH, Utilities.HALIGN.CENTER) + "\n";
		tempString += Utilities.AlignString("Time: " + timeFormat.format(new Date(orderTime)), Utilities.RECEIPTBIGFONTMAXLENGTH, Utilities.HALIGN.CENTER) + "\n";
		tempString += Utilities.AlignString("Order By: " + cashier, Utilities.RECEIPTBIGFONTMAXLENGTH, Utilities.HALIGN.CENTER) + "\n";
		
		// Sort the list
		mainCategoryList = Utilities.SortByKeys(mainCategoryList);
		
		// Replaces the per-category headings of Print with one fixed heading; the rest of the
		// layout is the same as Print.
		tempString += "\n" + "Cancel" + "\n" + FillLine("Cancel".length()) + "\n";
		
		for(MainCategory mainCategory: mainCategoryList.values())
		{
			for(OrderData orderData: orderDataList.values())
			{
				if(mainCategory.subCategoryList.contains(orderData.category))
				{
					String orderTitle = "-" + orderData.quantity + " X " + orderData.itemName;
					
					if(orderData.pack)
						orderTitle += " (Pack)";
					
					tempString += orderTitle + "\n";
					
					if(!orderData.remark.equals(""))
					{
						String orderRemark = " (" + orderData.remark + ")";
						
						// Allow two lines
						if(orderRemark.length() > 40)
						{
							// Break down them
							tempString += orderRemark.substring(0, 39) + "\n";
							tempString += "  " + orderRemark.substring(39, orderRemark.length() - 1) + "\n";
						}
						else
						{
							// Allow one line only
							tempString += orderRemark + "\n";
						}
					}
				}
			}
		}
		
		Utilities.Debug("receipt " + tempString);

		tempString = tempString.toUpperCase();
		
		// Create some space for line feed
		tempString += "\n\n\n\n\n\n\n\n\n";
			
		return tempString;
	}
	
	/**
	 * Builds a run of '=' characters, e.g. 6 for "Drinks" gives "======"; zero or a negative
	 * length gives an empty string.
	 */
	public String FillLine(int filledLength)
	{
		String tempString = "";
		
		for(int i = 0; i < filledLength; i++)
			tempString += "=";
		
		return tempString;
	}
	
	//----------------------- Destroy -----------------------
	public void Destroy()
	{
		// Destroy must be the last call, because the order map is cleared and then set to null,
		// and later inserts or prints rely on it.
		orderTime = 0;
		tableName = null;
		
		// Clear the order data list
		if(orderDataList != null)
			orderDataList.clear();
		
		orderDataList = null;
	}
}
