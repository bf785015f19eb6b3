/*
 * Keeps the sale's cart as a map from item id to CartItem row and redraws its ListView by building
 * a new adapter after each change. Touch selection and barcode scans refresh an item's stock,
 * check what remains after the cart's own quantity, and then either add one unit or show an alert.
 * Tapping a row records it in selectedItemKey, notifies the CartCallBack and recolours every row.
 * Totals, print text and the hold id are exposed through getters.
 */
package com.talsara.mitopubdemo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Cart implements StockItemListCallBack, BarcodeCallBack, ItemListCallBack
{
	private MainActivity mainActivity;
	private View mainView;
	
	private TextView cartItemNameText;
	private TextView cartPriceText;
	private TextView cartQuantityText;
	private ListView cartItemListView;
	
	private CartCustomList cartCustomList;
	
	/**
	 * Keyed by item id, so adding the same item again raises one row's quantity instead of adding
	 * a new row.
	 */
	private Map<Integer, CartItem> cartItemList;
	private CartCallBack cartCallBack;
	
	/**
	 * Item id of the highlighted row; 0 stands for no selection.
	 */
	private int selectedItemKey = 0;
	private long holdId = 0;
	
	public Cart(final MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.cart, null);

		cartItemNameText = (TextView) mainView.findViewById(R.id.cart_ItemNameText);
		cartPriceText = (TextView) mainView.findViewById(R.id.cart_PriceText);
		cartQuantityText = (TextView) mainView.findViewById(R.id.cart_QuantityText);
		cartItemListView = (ListView)mainView.findViewById(R.id.cart_ItemList);
		
		cartItemNameText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		cartPriceText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		cartQuantityText.setTypeface(mainActivity.futuraLTMediumTypeFace);

		Utilities.UpdateFontSize(cartItemNameText, cartItemNameText.getTextSize());
		Utilities.UpdateFontSize(cartPriceText, cartPriceText.getTextSize());
		Utilities.UpdateFontSize(cartQuantityText, cartQuantityText.getTextSize());
		
		cartItemList = new HashMap<Integer, CartItem>();
	}
	
	public int GetItemHeight()
	{
		// Sized so eight rows fill the list, so an 800-pixel list gives 100. Before layout the
		// height is 0, so this returns 0.
		return cartItemListView.getHeight() / 8;
	}
	
	public void SetCallBack(CartCallBack callback)
	{
		cartCallBack = callback;
	}
	
	public void SetHoldId(long id)
	{
		holdId = id;
	}
	
	public long GetHoldId()
	{
		return holdId;
	}
	
	public void InsertItem(ItemData itemData, int quantity)
	{
		if(quantity > 0)
		{
			CartItem cartItem;
			
			if(cartItemList.containsKey(itemData.itemId))
				cartItem = cartItemList.get(itemData.itemId);
			else
			{
				// New rows get this cart's click listener, so a tap selects them.
				cartItem = new CartItem(mainActivity, itemData, onClickListener);
				cartItemList.put(itemData.itemId, cartItem);
			}
			
			cartItem.AddQuantity(quantity);
			
			UpdateListView();
		}
	}
	
	public void UpdateItem()
	{
		// Works on a copy of the values so rows can be removed from the map inside the loop
		// without breaking iteration.
		CartItem[] cartItemListArray = new CartItem[cartItemList.size()];
		cartItemList.values().toArray(cartItemListArray);
		
		for(int i = 0; i < cartItemListArray.length; i++)
		{
			ItemData itemData = mainActivity.itemManager.GetItemData(cartItemListArray[i].GetItem().itemId);
			
			// Items that itemManager no longer knows are dropped. The list view is not redrawn
			// here; UpdateView does that next.
			if(itemData != null)
				cartItemListArray[i].SetData(itemData);
			else
				cartItemList.remove(cartItemListArray[i].GetItem().itemId);
		}
	}
	
	public void RemoveItem(int quantity)
	{
		if(cartItemList.containsKey(selectedItemKey))
		{
			CartItem cartItem = cartItemList.get(selectedItemKey);
			
			// The row stays only if it holds strictly more than requested: with 3 in the cart,
			// removing 2 leaves 1, while removing 3 or more removes the row.
			if(cartItem.GetQuantity() > quantity)
			{
				cartItem.RemoveQuantity(quantity);
				UpdateListView();
			}
			else
				RemoveItemAll();
		}
	}
	
	public void RemoveItemAll()
	{
		if(cartItemList.containsKey(selectedItemKey))
		{
			CartItem cartItem = cartItemList.get(selectedItemKey);
			// Destroys the row's views before dropping it. The selection key still holds the
			// removed id, so GetSelectedItem returns null afterwards.
			cartItem.Destroy();
			cartItemList.remove(selectedItemKey);

			UpdateListView();
		}
	}
	
	public void ItemAvailabilityCheck()
	{
		for(CartItem cartItem : cartItemList.values())
		{
			UpdateItemBgColor(cartItem);
		}
	}
	private void UpdateItemBgColor(CartItem cartItem)
	{
		// The selected row is grey with light text. Other rows are transparent (colour 0) when
		// stock covers the quantity and red otherwise, e.g. availability 2 against quantity 3.
		if(selectedItemKey == cartItem.GetItem().itemId)
		{
			cartItem.SetFontColor(Color.rgb(251, 212, 146));
			cartItem.GetView().setBackgroundColor(Color.GRAY);
		}
		else
		{
			if(cartItem.GetItem().availability >= cartItem.GetQuantity())
			{
				cartItem.SetFontColor(Color.WHITE);
				cartItem.GetView().setBackgroundColor(0);
			}
			else
			{
				cartItem.SetFontColor(Color.WHITE);
				cartItem.GetView().setBackgroundColor(Color.RED);
			}
		}
	}
	
	public int GetItemTotal()
	{
		return cartItemList.size();
	}
	
	public double GetTotalPrice()
	{
		double totalPrice = 0;
		
		for(CartItem item : cartItemList.values())
			totalPrice += item.GetTotalPrice();
		
		return Utilities.RoundTwoDecimals(totalPrice);
	}
	
	public double GetTotalAfterDiscount()
	{
		double totalPrice = 0;
		
		for(CartItem item : cartItemList.values())
			totalPrice += item.GetTotalAfterDiscount();
		
		return Utilities.RoundTwoDecimals(totalPrice);
	}
	
	public String GetPrintText()
	{
		String printText = "";
		
		// Follows HashMap order, not the order in which items were added.
		for(CartItem item : cartItemList.values())
			printText += item.PrintText();
		
		return printText;
	}
	
	public Map<Integer, CartItem> GetCartItems()
	{
		// Returns the live map, so changes made by callers alter the cart without redrawing it.
		return cartItemList;
	}
	
	public ArrayList<CartItem> GetCartItemList()
	{
		return new ArrayList<CartItem>(cartItemList.values());
	}
	
	public int GetItemQuantity(int itemId)
	{
		int quantity = 0;
		
		if(cartItemList.containsKey(itemId))
			quantity = cartItemList.get(itemId).GetQuantity();
		
		return quantity;
	}
	
	public ItemData GetSelectedItem()
	{
		ItemData item = null;
		
		if(cartItemList.containsKey(selectedItemKey))
			item = cartItemList.get(selectedItemKey).GetItem();
		
		return item;
	}
	
	/**
	 * Stock left after what is already in the cart, e.g. 5 in stock with 2 in the cart gives 3.
	 * Ids of 0 or below and unknown ids give 0, which callers treat as out of stock.
	 */
	public int GetItemAvailability(int itemId)
	{
		int availability = 0;

		if(itemId > 0)
		{
			Map<Integer, ItemData> items = mainActivity.itemManager.ItemList();

			if(items.containsKey(itemId))
				availability = items.get(itemId).availability - GetItemQuantity(itemId);
		}
		
		return availability;
	}
	
	public void UpdateListView()
	{
		if(cartItemList.size() > 0)
		{
			String[] name = new String[cartItemList.size()];
			CartItem[] item = new CartItem[cartItemList.size()];
			
			int counter = 0;
			
			for(int id : cartItemList.keySet())
			{
				name[counter] = id + "";
				counter++;
			}
			
			// Both arrays come from the same unchanged map, so name[i] is the id of item[i].
			cartItemList.values().toArray(item);
			
			// Saving and restoring the list state keeps the scroll position while the adapter is
			// replaced.
			Parcelable state = cartItemListView.onSaveInstanceState();

			cartCustomList = new CartCustomList(mainActivity, item, name);
			cartItemListView.setAdapter(cartCustomList);
			
			cartCustomList.notifyDataSetChanged();
			
			cartItemListView.onRestoreInstanceState(state);
		}
		else
			cartItemListView.setAdapter(null);
	}
	
	public void UpdateSelectedItemBackground(View v)
	{
		// Clears the selection first, so a view that matches no row, such as null, leaves nothing
		// selected; every row is still recoloured.
		selectedItemKey = 0;
		
		for(Map.Entry<Integer, CartItem> entry : cartItemList.entrySet())
		{
			CartItem item = entry.getValue();
			
			Utilities.Debug("item.GetView():" + item.GetView() + ":" + v);
			
			if(v == item.GetView())
			{
				selectedItemKey = entry.getKey();
				
				if(cartCallBack != null)
					cartCallBack.CartItemSelected(item.GetItem().itemId);
			}
			
			UpdateItemBgColor(item);
		}
	}
	
	protected View.OnClickListener onClickListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			UpdateSelectedItemBackground(v);
		}
	};
	
	public void Clear()
	{
		holdId = 0;
		selectedItemKey = 0;
		cartItemList.clear();
		
		UpdateListView();
	}
	
	public View GetView()
	{
		return mainView;
	}

	@Override
	public void InsertItem(ItemData itemData) 
	{

	}

	@Override
	public void RemoveCartItem(int itemId) 
	{
		// The id must be in the cart; otherwise get returns null and the Destroy call throws.
		CartItem cartItem = cartItemList.get(itemId);
		cartItem.Destroy();
		cartItemList.remove(itemId);
	
		UpdateListView();
	}

	@Override
	public void SelectCartItem(StockItem stockItem) 
	{
		// Passing null clears the selection and recolours all rows.
		UpdateSelectedItemBackground(null);
	}

	@Override
	public void UpdateItemAvailability(int itemId, int quantity) 
	{
		
	}

	@Override
	public void ImageLoaded(int itemId, Bitmap bitmap) 
	{
		
	}

	@Override
	public void UpdateView() 
	{
		// Pruning before redrawing keeps removed items out of the new adapter.
		UpdateItem();
		UpdateListView();
	}

	@Override
	public void SetRefreshTime(Date refreshTime) 
	{
		
	}

	@Override
	public void SelectTouchItem(int itemId) 
	{
		String errorMessage = "";
		// Refreshes the item's stock first so the check below uses current availability. One unit
		// is added only when at least one remains beyond the cart's quantity.
		mainActivity.itemManager.UpdateItemAvailability(itemId);
		
		if(mainActivity.cart.GetItemAvailability(itemId) > 0)
		{
			ItemData itemData = mainActivity.itemManager.GetItemData(itemId);
			
			if(itemData != null)
			{
				mainActivity.cart.InsertItem(itemData, 1);
				mainActivity.cashierBase.UpdateTotal();
			}
		}
		else
			errorMessage = "Insufficient Stock";
		
		if(!errorMessage.equals(""))
			Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
	}

	@Override
	public void GetBarcodeId(String barcodeId) 
	{
		Utilities.Debug("GetBarcodeId:" + barcodeId);
		
		// Empty or unknown barcodes are ignored without any alert; a known one goes through the
		// same stock check as a touch selection.
		if(!barcodeId.equals(""))
		{
			ItemData itemData = mainActivity.itemManager.GetItemDataByBarcodeId(barcodeId);
			
			Utilities.Debug("itemData:" + itemData);
			
			if(itemData != null)
			{
				String errorMessage = "";
				mainActivity.itemManager.UpdateItemAvailability(itemData.itemId);
				
				if(mainActivity.cart.GetItemAvailability(itemData.itemId) > 0)
				{
					if(itemData != null)
					{
						mainActivity.cart.InsertItem(itemData, 1);
						mainActivity.cashierBase.UpdateTotal();
					}
				}
				else
					errorMessage = "Insufficient Stock";
				
				if(!errorMessage.equals(""))
					Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
			}
		}
	}
}
