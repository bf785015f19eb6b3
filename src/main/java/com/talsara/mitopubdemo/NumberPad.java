/*
 * Builds a form for entering a custom item (name, category, price and quantity), saves it on the
 * server as a new item, then puts it in the cart. Digits arrive through InsertNumber and go into
 * whichever of price or quantity was last clicked. Pressing Add runs AddCustomItem on a worker
 * thread. It resolves the category id, using a blocking request only when the category is new, and
 * posts the item. addCustomItemCallBack then records the new id and calls AddItems on the UI
 * thread. The category map, itemId, price and quantity live on the instance and are shared by
 * these steps.
 */
package com.talsara.mitopubdemo;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NumberPad {
	private MainActivity mainActivity;

	private View mainView;
	public View GetView() {
	    return mainView;
	}
	
	/**
	 * Maps a category name to its server id. getCategoryCallBack fills it, and AddCustomItem adds
	 * any new category that the server accepts with an id above 0.
	 */
	private Map<String,Integer> itemCategoryList;
	
	/**
	 * Stays null until Clear runs or the price or quantity field is clicked, so InsertNumber
	 * ignores digits before then.
	 */
	private SELECTION selected;
	private int decimalPosition;
	
	private TextView numberPadItemNameTextView;
	private TextView numberPadItemPriceTextView;
	private TextView numberPadItemCategoryTextView;
	private TextView numberPadQuantityTextView;
	private AutoCompleteTextView numberPadItemName;
	private AutoCompleteTextView numberPadItemCategory;
	private EditText numberPadItemPrice;
	private EditText numberPadItemQuantity;
	private TextView numberPadClearButtonText;
	private TextView numberPadAddButtonText;
	private LinearLayout numberPadClearButton;
	private LinearLayout numberPadAddButton;
	
	
	
	/**
	 * Everything here works on the inflated view, so the returned object is ready to use; the
	 * category and item name lists stay empty until GetCategoryList and GetItemList are called.
	 */
	public NumberPad(MainActivity mainActivity) {
	    this.mainActivity = mainActivity;
	    
	    // With a null parent the view is not attached; the caller adds GetView() to its own
	    // layout.
	    mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.customizeditem, null);
	    
	    numberPadItemNameTextView = (TextView) mainView.findViewById(R.id.numberPad_ItemNameText);
	    numberPadItemPriceTextView = (TextView) mainView.findViewById(R.id.numberPad_PriceText);
	    numberPadItemCategoryTextView = (TextView) mainView.findViewById(R.id.numberpad_CategoryText);
	    numberPadQuantityTextView = (TextView) mainView.findViewById(R.id.numberPad_QuantityText);
	    numberPadItemName = (AutoCompleteTextView) mainView.findViewById(R.id.numberPad_ItemName);
	    numberPadItemCategory = (AutoCompleteTextView) mainView.findViewById(R.id.numberPad_Category);
	    numberPadItemPrice = (EditText) mainView.findViewById(R.id.numberPad_Price);
	    numberPadItemQuantity = (EditText) mainView.findViewById(R.id.numberPad_Quantity);
	    numberPadClearButtonText = (TextView) mainView.findViewById(R.id.numberPad_ClearButtonText);
	    numberPadAddButtonText = (TextView) mainView.findViewById(R.id.numberPad_AddButtonText);
	    numberPadClearButton = (LinearLayout) mainView.findViewById(R.id.numberPad_ClearButton);
	    numberPadAddButton = (LinearLayout) mainView.findViewById(R.id.numberPad_AddButton);
	    
	    numberPadItemNameTextView.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
	    numberPadItemPriceTextView.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
	    numberPadItemCategoryTextView.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
	    numberPadQuantityTextView.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
	    numberPadItemName.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
	    numberPadItemCategory.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
	    numberPadItemPrice.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
	    numberPadItemQuantity.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
	    numberPadClearButtonText.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
	    numberPadAddButtonText.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
	    
	    Utilities.UpdateFontSize(numberPadItemNameTextView, numberPadItemNameTextView.getTextSize());
	    Utilities.UpdateFontSize(numberPadItemPriceTextView, numberPadItemPriceTextView.getTextSize());
	    Utilities.UpdateFontSize(numberPadItemCategoryTextView, numberPadItemCategoryTextView.getTextSize());
	    Utilities.UpdateFontSize(numberPadQuantityTextView, numberPadQuantityTextView.getTextSize());
	    Utilities.UpdateFontSize(numberPadItemName, numberPadItemName.getTextSize());
	    Utilities.UpdateFontSize(numberPadItemCategory, numberPadItemCategory.getTextSize());
	    Utilities.UpdateFontSize(numberPadItemPrice, numberPadItemPrice.getTextSize());
	    Utilities.UpdateFontSize(numberPadItemQuantity, numberPadItemQuantity.getTextSize());
	    Utilities.UpdateFontSize(numberPadClearButtonText, numberPadClearButtonText.getTextSize());
	    Utilities.UpdateFontSize(numberPadAddButtonText, numberPadAddButtonText.getTextSize());
	    
	    itemCategoryList = new HashMap<String, Integer>();
	    
	    // Name and category open their dropdowns on touch or focus, while clicks on price and
	    // quantity only choose where InsertNumber writes.
	    numberPadItemName.setOnTouchListener(onTouchListener);
	    numberPadItemName.setOnFocusChangeListener(onFocusChangeListener);
	    numberPadItemPrice.setOnClickListener(onClickListener);
	    numberPadItemCategory.setOnTouchListener(onTouchListener);
	    numberPadItemCategory.setOnFocusChangeListener(onFocusChangeListener);
	    numberPadItemQuantity.setOnClickListener(onClickListener);
	    numberPadClearButton.setOnClickListener(onClickListener);
	    numberPadAddButton.setOnClickListener(onClickListener);
	}
	
	
	/**
	 * Turns the loading prompt on here; getCategoryCallBack turns it off whatever the outcome.
	 */
	public void GetCategoryList() {
		Utilities.PromptLoading(this.mainActivity, true);
	    
	    this.mainActivity.networkConnection.SetMethodName("getCategory");
	    this.mainActivity.networkConnection.ClearParams();

	    this.mainActivity.networkConnection.AddParams("userName", this.mainActivity.userName);
	    this.mainActivity.networkConnection.AddParams("password", this.mainActivity.password);
	    
	    // The request runs asynchronously, and the reply is handled by getCategoryCallBack.
	    this.mainActivity.networkConnection.PostResult(getCategoryCallBack);
	}
	
	public void GetItemList() {
	    Thread mThread = new Thread() {
	    	@Override
	    	public void run() {
	    		//update the list
	    		GetItemList2();
	    	}
	    };
	    mThread.start();	    
	}
	
	/**
	 * Does its work inside runOnUiThread, so the adapter is always set on the UI thread, whichever
	 * thread calls it.
	 */
	public void GetItemList2() {
		this.mainActivity.runOnUiThread(new Runnable() {
			public void run() 
			{
				// The names follow the map's values() order, so the dropdown order is whatever
				// that map gives.
				Map<Integer, ItemData> tempItemList = NumberPad.this.mainActivity.itemManager.ItemList();
				String[] itemArray = new String[tempItemList.size()];
				int count = 0;
			    for (ItemData item : tempItemList.values()) {
			    	itemArray[count++] = item.itemName;
			    }
			    UpdateItemNameList(itemArray);
			}
		});
	}
	
	/**
	 * Parses the getCategory reply on the UI thread. A result of 0 means success, and every other
	 * value shows the server's errorMessage.
	 */
	protected NetworkResultCallBack getCategoryCallBack = new NetworkResultCallBack() {
        public void Callback(final String result)
        {
        	NumberPad.this.mainActivity.runOnUiThread(new Runnable() {
    			public void run() 
    			{
    				String errorMessage = "";
    		        try {
        				// A null or empty reply is treated like a parse failure, and both show the
        				// same alert.
        				if ((result!=null) && (!result.equals(""))) {
        					JSONObject resultObject = new JSONObject(result);
        					Utilities.Debug("result:" + result);
        					
        					if (resultObject.getInt("result") == 0) {
        						// id and message are parallel arrays, so entry i pairs name
        						// message[i] with id id[i]. A name that repeats keeps the last id
        						// seen for it.
        						JSONArray idArray = resultObject.getJSONArray("id");
        						JSONArray messageArray = resultObject.getJSONArray("message");
        						for(int i=0; i<idArray.length(); i++) {
        							itemCategoryList.put(messageArray.getString(i), idArray.getInt(i));
        						}
        						
        						// A reply with no categories leaves the previous adapter in place.
        						// Since names come from HashMap keys, the dropdown has no fixed
        						// order.
        						if (itemCategoryList.size()>0) {
	        						String[] categoryArray = new String[itemCategoryList.size()];
	        						itemCategoryList.keySet().toArray(categoryArray);
	        						
	        		    			UpdateCategoryList(categoryArray);
        						}

        					}
        					else {
        						errorMessage = resultObject.getString("errorMessage");
        						Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
        					}
        				} else {
        					errorMessage = "Failed to load categories";
        				}
        			} catch (JSONException e) {
        				e.printStackTrace();
        				errorMessage = "Failed to load categories";
        			}
        			
    				if (!errorMessage.equals("")) {
						Utilities.PromptAlert(NumberPad.this.mainActivity, "Error", errorMessage, "OK");
					}
        			// Runs after any alert, so the spinner never stays on after a JSON error.
        			Utilities.PromptLoading(NumberPad.this.mainActivity, false);
    			}
    		});         
        }
	 };
	 
	public void UpdateCategoryList(String[] categoryList) {
		ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<String>(this.mainActivity, android.R.layout.simple_dropdown_item_1line, categoryList);
        
        numberPadItemCategory.setAdapter(autoCompleteAdapter);
	}
	
	public void UpdateItemNameList(String[] itemList) {
		ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<String>(this.mainActivity, android.R.layout.simple_dropdown_item_1line, itemList);
        
        numberPadItemName.setAdapter(autoCompleteAdapter);
	}
	
	/**
	 * Calls PostResult synchronously and waits for the reply, so it must not be called on the UI
	 * thread. AddCustomItem calls it from the Add button's worker thread.
	 */
	public int SetNewCategory(String category) {
	    this.mainActivity.networkConnection.SetMethodName("insertNewCategory");
	    this.mainActivity.networkConnection.ClearParams();
	    
	    this.mainActivity.networkConnection.AddParams("category", category);
	    
	    // Only the category parameter is sent, because ClearParams ran just before.
	    String result = this.mainActivity.networkConnection.PostResult();
	    
	    try {
			if ((result!=null) && (!result.equals(""))) {
				JSONObject resultObject = new JSONObject(result);
				Utilities.Debug("result:" + result);
				
				if (resultObject.getInt("result") == 0) {
					return (resultObject.getInt("id"));
				} else {
					Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    // 0 stands for "no id" and covers an empty reply, a non-zero result and a JSON error.
	    return 0;
	}
	
	/**
	 * Resolves the category id, posts the item with availability at least 1, and leaves the cart
	 * insert to addCustomItemCallBack. A new category waits for the server's reply, so the Add
	 * button calls this from a worker thread, after showing the loading prompt.
	 */
	public void AddCustomItem() {
    	/*
    	 * Add new item.
    	 * userInfo = userName, password
    	 * barcodeId (empty)
    	 * name
    	 * price
    	 * category
    	 * availability
    	 * status
    	 * image
    	 */
    	
    	String itemName = GetItemName();
    	String category = GetCategory();
    	double itemPrice = GetPrice();
    	int itemAvailability = GetQuantity();
    	String barcodeId = "";
    	
    	// Only a category missing from the cached map costs a server round trip. If SetNewCategory
    	// returns 0, the item is still posted with category "0", and nothing is cached, so the
    	// next Add tries again.
    	int categoryId;
    	if (itemCategoryList.containsKey(category)) {
    		categoryId = itemCategoryList.get(category);
    	} else {
    		categoryId = SetNewCategory(category);
    		if (categoryId > 0) {
    			itemCategoryList.put(category, categoryId);
    		}
    	}
    	
    	// An empty or unparsable quantity reads as 0 and goes out as availability 1.
    	if (itemAvailability<1) {
    		itemAvailability = 1;
    	}
    	
	    this.mainActivity.networkConnection.SetMethodName("insertNewItem");
	    this.mainActivity.networkConnection.ClearParams();
	    
	    this.mainActivity.networkConnection.AddParams("userName", this.mainActivity.userName);
	    this.mainActivity.networkConnection.AddParams("password", this.mainActivity.password);
	    this.mainActivity.networkConnection.AddParams("barcodeId", barcodeId);
	    this.mainActivity.networkConnection.AddParams("name", itemName);
	    // The price goes out as Java's double text. For example, 2.5 is sent as "2.5", and 3 is
	    // sent as "3.0".
	    this.mainActivity.networkConnection.AddParams("price", "" + itemPrice);
	    this.mainActivity.networkConnection.AddParams("category", "" + categoryId);
	    this.mainActivity.networkConnection.AddParams("availability", "" + itemAvailability);
	    this.mainActivity.networkConnection.AddParams("status", "" + 1);
	    this.mainActivity.networkConnection.AddParams("image", "");
	    
	    this.mainActivity.networkConnection.PostResult(addCustomItemCallBack);
	}
	
	/**
	 * Handles the insertNewItem reply on the UI thread. This is where the loading prompt shown by
	 * the Add button is turned off.
	 */
	protected NetworkResultCallBack addCustomItemCallBack = new NetworkResultCallBack() {
        public void Callback(final String result)
        {
        	NumberPad.this.mainActivity.runOnUiThread(new Runnable() {
    			public void run() 
    			{
    				String errorMessage = "";
    		        try {
        				if ((result!=null) && (!result.equals(""))) {
        					JSONObject resultObject = new JSONObject(result);
        					Utilities.Debug("result:" + result);
        					
        					if (resultObject.getInt("result") == 0) {
        						// This id is what AddItems and AddItem look up in the item manager
        						// and the cart.
        						itemId = resultObject.getInt("id");
        						
        						// Runs before AddItems so that the item manager can know about the
        						// new id when AddItems looks it up.
        						NumberPad.this.mainActivity.itemManager.UpdateItemList();
        						
        						AddItems();
        					} else {
        						errorMessage = resultObject.getString("errorMessage");
        					}
        				} else {
        					errorMessage = "Failed to insert Item";
        				}
        			} catch (JSONException e) {
        				e.printStackTrace();
        				errorMessage = "Failed to insert Item";
        			}
        			
    				if (!errorMessage.equals("")) {
						Utilities.PromptAlert(NumberPad.this.mainActivity, "Error", errorMessage, "OK");
					}
        			Utilities.PromptLoading(NumberPad.this.mainActivity, false);
    			}
    		});         
        }
	 };
	
	/**
	 * Add starts a separate thread because AddCustomItem may block on SetNewCategory. The loading
	 * prompt is shown first, while still on the UI thread.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == numberPadClearButton) {
				Clear();
			} else if (v == numberPadAddButton) {
				Utilities.PromptLoading(NumberPad.this.mainActivity, true);
				new Thread(new Runnable() {
					public void run() {
						AddCustomItem();
					}
				}).start();
			} else if (v == numberPadItemPrice) {
				// Only sets where later InsertNumber digits go. The field's text is left
				// unchanged.
				selected = SELECTION.PRICE;
			} else if (v == numberPadItemQuantity) {
				selected = SELECTION.QUANTITY;
			}
		}
	};
	
	/**
	 * Adds one unit of the current itemId to the cart if at least one is available. Unlike
	 * AddItems, it leaves the form filled.
	 */
	public void AddItem() {
		String errorMessage = "";
		
		if (itemId > 0) {
			mainActivity.itemManager.UpdateItemAvailability(itemId);
			
			if (mainActivity.cart.GetItemAvailability(itemId)>= 1) {
	    		ItemData itemData = mainActivity.itemManager.GetItemData(itemId);
	    		
		    	if (itemData != null) {
	    			mainActivity.cart.InsertItem(itemData, 1);
	    			mainActivity.cashierBase.UpdateTotal();
	    		}
	    	} else {
	    		errorMessage = "Insufficient Stock";
	    	}
		} else {
			errorMessage = "Invalid Item Id";
		}
    	
    	if (!errorMessage.equals(""))
    		Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
	}
	
	/**
	 * Adds the quantity typed into the form to the cart. For example, a typed quantity of 3 with a
	 * cart availability of 5 inserts 3 units and clears the form. An availability of 2 shows
	 * "Insufficient Stock" instead.
	 */
	public void AddItems() {
		String errorMessage = "";
		
		if (itemId > 0) {
			mainActivity.itemManager.UpdateItemAvailability(itemId);
			
			// Reads the quantity again from the text field rather than trusting the digit
			// accumulator. A value below 1 becomes 1 and is written back, so the field shows what
			// was added.
			quantity = GetQuantity();
			
			if (quantity<1) {
				quantity = 1;
				
				numberPadItemQuantity.setText("" + quantity);
			}
			
			if (mainActivity.cart.GetItemAvailability(itemId)>= quantity) {
	    		ItemData itemData = mainActivity.itemManager.GetItemData(itemId);
	    		
		    	if (itemData != null) {
	    			mainActivity.cart.InsertItem(itemData, quantity);
	    			mainActivity.cashierBase.UpdateTotal();
	    			
	    			// The form is cleared only after a successful insert. On a failure the entries
	    			// stay so they can be corrected.
	    			Clear();
	    		}
	    	} else {
	    		errorMessage = "Insufficient Stock";
	    	}
		} else {
			errorMessage = "Invalid Item Id";
		}
    	
    	if (!errorMessage.equals(""))
    		Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
	}
	
	/**
	 * Appends one key, a digit or ".", to the selected field. When selected is NONE or null, it
	 * does nothing.
	 */
	public void InsertNumber(String number) {
		if (selected == SELECTION.PRICE) {
			String newPriceText = numberPadItemPrice.getText().toString();
			
			// Once any text is present, keys are appended as typed, and a later "0" is kept, as in
			// "10".
			if (!newPriceText.equals("")) {
				newPriceText += number;
			} else {
				// On an empty price a leading "0" is dropped and a leading "." becomes "0.". For
				// example, ".", then "5", gives "0.5" and a price of 0.5.
				if (!number.equals("0")) {
					if (number.equals(".")) {
						newPriceText += "0";
					}
					newPriceText += number;
				}
			}
			
			// Text that won't parse, such as "1.2.", leaves price at 0.0 even though the field
			// still shows the text.
			price = 0.0;
			
			try {
				price = Utilities.RoundTwoDecimals(Double.parseDouble(newPriceText));
			} catch (Exception ignore) {
				
			}
			
			numberPadItemPrice.setText(newPriceText);
		} else if (selected == SELECTION.QUANTITY) {
			if (!number.equals(".")) {
				// The guard keeps the int from overflowing. At most 99999999 × 10 + 9 = 999999999
				// is reached, and further digits are ignored. For example, 12 followed by "3"
				// gives 123.
				if (quantity<100000000) {
					quantity *= 10;
					quantity += Integer.parseInt(number);
					numberPadItemQuantity.setText("" + quantity);
				}
			}
		}
	}

	public String GetItemName() {
		return numberPadItemName.getText().toString();
	}
	
	public String GetCategory() {
		return numberPadItemCategory.getText().toString();
	}
	
	/**
	 * Returns 0 for empty or non-numeric text instead of throwing.
	 */
	public int GetQuantity() {
		int quantity = 0;
		try {
			quantity = Integer.parseInt(numberPadItemQuantity.getText().toString());
		} catch (Exception ignore) {
			
		}
		return quantity;
	}
	
	/**
	 * Returns the value last parsed by InsertNumber, not the field's current text.
	 */
	public double GetPrice() {
		return Utilities.RoundTwoDecimals(price);
	}

	/**
	 * Resets the selection to PRICE, so digits typed right after a clear go into the price. The
	 * stored price value is left as it is.
	 */
	public void Clear() {
		quantity = 0;
		selected = SELECTION.PRICE;
		numberPadItemName.setText("");
		numberPadItemCategory.setText("");
		numberPadItemPrice.setText("");
		numberPadItemQuantity.setText("");
	}
	
	/**
	 * Opens the suggestion list as soon as a field gains focus, including focus reached by
	 * keyboard, without waiting for typing.
	 */
	protected View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View view, boolean focused) {
			if (focused) {
				if (view == numberPadItemCategory) {
					numberPadItemCategory.showDropDown();
				} else if (view == numberPadItemName) {
					numberPadItemName.showDropDown();
				}
			}
		}
	};
	
	protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			if (view == numberPadItemCategory) {
				numberPadItemCategory.showDropDown();
			} else if (view == numberPadItemName) {
				numberPadItemName.showDropDown();
			}
			// Returning false lets the normal touch handling still place the cursor and take
			// focus.
			return false;
		}
	};
	
	private enum SELECTION
	{
		NONE,
		PRICE,
		QUANTITY
	}
	
	/**
	 * 0 means no item has been inserted yet. AddItem and AddItems show "Invalid Item Id" for any
	 * id that is not above 0.
	 */
	private int itemId = 0;
	
	private double price = 0;

	/**
	 * The digit accumulator for the quantity key path. Clear resets it to 0, and AddItems
	 * overwrites it with the parsed field value.
	 */
	private int quantity = 0;	
}
