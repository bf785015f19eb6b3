/*
 * Builds the home screen and handles its button clicks, held carts, paired-device tiles, and the
 * close-sale and logout server requests. One shared click listener serves the logout button, the
 * open-sale button, the hold views and their remove buttons, and tells them apart by view identity
 * and by lookups in the hold maps. Held carts live in two maps kept in step: view-hash key to
 * HoldItem, and hold timestamp to that same key, so a hold can be found from a click or from its
 * timestamp. Close-sale and logout post through the activity's shared network connection, and
 * their callbacks parse the JSON reply on the UI thread, then show results or an error alert.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home
{
	/** ----- Members ---------- **/
	private MainActivity mainActivity;
	private View mainView;
	/**
	 * Set by the shared click listener when a clicked view matches a hold's remove button;
	 * RemoveItemConfirmation and removeHoldItemListener then act on it.
	 */
	private HoldItem selectedItem;
	private LinearLayout homeTopView, homeOpenSaleButton, homeLogoutButton, homePairedDeviceList;
	private ImageView homeOpenSaleImage;
	/**
	 * Decides what the open-sale button does: true asks to close the sale, false opens the
	 * opening-sale form.
	 */
	public boolean saleOpened;
	private OpeningSale openingSale;
	private ClosingSale closingSale;
	private HoldCustomList holdCustomList;
	
	/**
	 * Captured from the activity when CloseSale sends its request, then passed to the closing
	 * receipt in the callback.
	 */
	private String displayName = "";
	
	/** Void Qty and Amount **/
	private int voidedQuantity = 0;
	/**
	 * Overwritten by each successful close-sale reply before being handed to closingSale.
	 */
	private double voidedAmount = 0;
	
	/** ----- Hold Items ---------- **/
	private Map<String, HoldItem> holdItemList;
	/**
	 * Maps a hold's creation timestamp to its key in holdItemList, so RemoveHoldItem can find a
	 * hold by date; both maps must be changed together.
	 */
	private Map<Long, String> holdItemIdMap;

	/** ----- Paired Devices ---------- **/
	private Map<String, PairedDevice> pairedDeviceList;
	
	/** ----- Constructor ---------- **/
	public Home(MainActivity activity)
	{
		/** Main Activity **/
		mainActivity = activity;
		
		/** View **/
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.home, null);
		
		/** Top View **/
		homeTopView = (LinearLayout) mainView.findViewById(R.id.home_TopView);
		
		/** Opening Sale **/
		homeOpenSaleButton = (LinearLayout) mainView.findViewById(R.id.home_OpeningSaleButton);
		homeOpenSaleImage = (ImageView) mainView.findViewById(R.id.home_OpeningSaleImage);
		
		/** LOGOUT **/
		homeLogoutButton = (LinearLayout) mainView.findViewById(R.id.home_LogoutButton);
		
		/** Paired Device **/
		homePairedDeviceList = (LinearLayout) mainView.findViewById(R.id.home_PairedDeviceList);
		
		/** Hold Items **/
		holdItemList = new HashMap<String, HoldItem>();
		holdItemIdMap = new HashMap<Long, String>();

		/** Set ClickListener **/
		homeLogoutButton.setOnClickListener(onClickListener);
		// Both buttons share onClickListener, which dispatches on which view was clicked.
		homeOpenSaleButton.setOnClickListener(onClickListener);
		
		/** Initialize Opening Sale **/
		openingSale = new OpeningSale(activity);
		
		/** Initialize Closing Sale **/
		closingSale = new ClosingSale(activity);
		
		/** Construct paired Device List **/
		pairedDeviceList = new HashMap<String, PairedDevice>();
	}
	
	/** ----- Insert Item ---------- **/
	public void InsertHoldItem(ArrayList<CartItem> holdItem)
	{
		// Both listener arguments are the shared onClickListener, which later tells a click on the
		// hold view from one on its remove button.
		HoldItem item = new HoldItem(mainActivity, onClickListener, onClickListener);
		
		// The creation time in milliseconds doubles as the hold's id; a second hold made in the
		// same millisecond replaces the first's entry in holdItemIdMap.
		long date = new Date().getTime();
		item.SetData(date, holdItem);
		// The key is the view's hashCode as a string (hash 12345 gives "12345"); the click handler
		// rebuilds the same string from the clicked view to find the hold.
		holdItemList.put(item.GetView().hashCode() + "", item);
		holdItemIdMap.put(date, item.GetView().hashCode()+"");
	}
	
	/** ----- Load item from holdItemView ---------- **/
	public void LoadHoldItemToCart(HoldItem holdItem)
	{
		if(holdItem != null)
		{
			long holdId = holdItem.GetDate();
			// The cart is emptied first so the held items replace its contents instead of adding
			// to them.
			mainActivity.cart.Clear();
			mainActivity.cart.SetHoldId(holdId);
			for(CartItem item: holdItem.GetCartItems())
				mainActivity.cart.InsertItem(item.GetItem(), item.GetQuantity());
			// The total is recomputed once, after every held item has been inserted.
			mainActivity.cashierBase.UpdateTotal();
		}
		else
			return;
	}
	
	/** ----- Remove HoldItem from the hold lists ---------- **/
	public void RemoveHoldItem(long holdId)
	{
		// Ids of zero or below are ignored; an unknown id yields a null key, and removing it
		// leaves both maps unchanged.
		if(holdId > 0)
		{
			String holdItemViewId = holdItemIdMap.get(holdId);
			Utilities.Debug("holdItemViewId " + holdItemViewId);
			holdItemList.remove(holdItemViewId);
			holdItemIdMap.remove(holdId);
		}
	}
	
	/** ----- Set Top View ---------- **/
	public void SetTopView(View v)
	{
		// Clearing first keeps exactly one child in the top area.
		homeTopView.removeAllViews();
		homeTopView.addView(v);
	}
	
	/** ----- Set Opening Sale Button ---------- **/
	public void SetOpenSaleButton(boolean saleOpened)
	{
		this.saleOpened = saleOpened;
		homeOpenSaleImage.setImageResource(saleOpened ? R.drawable.closesales_button: R.drawable.opensales_button);
	}
	
	/** ----- Show Opening Sale ---------- **/
	public void ShowOpenSaleButton(boolean show)
	{
		Utilities.Debug("show" + show);
		// INVISIBLE hides the button but keeps its layout space.
		homeOpenSaleButton.setVisibility(show ? View.VISIBLE: View.INVISIBLE);
	}
	
	/** ----- Function: Get Hold Item Height ---------- **/
	public int GetHoldItemHeight()
	{
		return 1;
	}
	
	/** ----- Update PairedDevice ---------- **/
	public void UpdatePairedDevice(String deviceName, PairedDevice.STATUS status)
	{
		Utilities.Debug("homePairedDeviceList "+deviceName + ":" + status);
		// A known device only has its status updated; an unknown name gets a new tile that is
		// added to the list view.
		if(pairedDeviceList.containsKey(deviceName))
		{
			PairedDevice pairedDevice = pairedDeviceList.get(deviceName);
			pairedDevice.SetStatus(status);
		}
		else
		{
			PairedDevice pairedDevice = new PairedDevice(mainActivity, deviceName, onPairedDeviceClickListener);
			// Width is one eighth of the screen width and height is the list's current height,
			// which is 0 if the list has not been laid out yet.
			pairedDevice.Resize(Utilities.SCREENWIDTH / 8, homePairedDeviceList.getHeight(), 0.0F);
			pairedDevice.SetStatus(status);
			pairedDeviceList.put(deviceName, pairedDevice);
			homePairedDeviceList.addView(pairedDevice.GetView());
		}
	}
	
	/** ---------- Paired Device ClickListener ---------- **/
	protected View.OnClickListener onPairedDeviceClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			
		}
	};
	
	/** ---------- HoldItem Click Listener ---------- **/
	protected View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			/** Logout **/
			if(v == homeLogoutButton)
				LogoutConfirmation();
			
			/** Open Sale **/
			else if(v == homeOpenSaleButton)
			{
				// The open-sale button asks for confirmation before closing, but opens the
				// opening-sale form directly.
				if(saleOpened)
					ClosingSaleConfirmation();
				else
				{
					// Clear runs before Show so the form starts empty.
					openingSale.Clear();
					openingSale.Show(true);
				}
			}
			
			/** For Hold Item **/
			else
			{
				/** Detect Click from remove button **/
				if(!holdItemList.containsKey("" + v.hashCode()))
				{
					Iterator iterator = holdItemList.values().iterator();
					HoldItem item;
					while (iterator.hasNext()) 
					{
						item = (HoldItem)iterator.next();
						if(item.IsThisRemoveButton(v))
						{
							selectedItem = item;
							RemoveItemConfirmation();
							return;
						}
					}
				}
				else
				{
					// The loading prompt covers the switch to the TOUCH screen and the cart
					// reload.
					Utilities.PromptLoading(mainActivity, true);
					HoldItem item = holdItemList.get("" + v.hashCode());
					mainActivity.SetScreen(MainActivity.SCREEN.TOUCH);
					LoadHoldItemToCart(item);
					Utilities.PromptLoading(mainActivity, false);
				}
			}
		}
	};

	/** ---- Function: Sort hold items by date ---------- **/
	public Map<String, String> SortByItemName()
	{
		// Each entry maps the hold's timestamp, as a string, to its view key; holds with equal
		// timestamps collapse into one entry, and ordering is left to Utilities.SortByKeys.
		Map<String, String> sortedMap = new HashMap<String, String>();
		int i=0;
		for(String key: holdItemList.keySet())
		{
			HoldItem item = holdItemList.get(key);
			sortedMap.put(item.GetDate()+"", key);
			i++;
		}
		
		/** ---------- Sort by keys ---------- **/
		return Utilities.SortByKeys(sortedMap);
	}
	
	/** ----- UpdateHoldListView ---------- **/
	public void UpdateHoldListView()
	{
	}
	
	/** ----- Closing Sale Confirmation ---------- **/
	public void ClosingSaleConfirmation()
	{
		// Yes runs closingSaleDialogListener; No passes null.
		Utilities.PromptDialog(mainActivity, "Confirmation", "Closing Sale?", "Yes", "No", closingSaleDialogListener, null);
	}
	
	/** ----- When Clicked Yes ---------- **/
	public View.OnClickListener closingSaleDialogListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// A normal close; only forClosingSaleListener sends forceClose as true.
			CloseSale(false);
		}	
	};
	
	/** ----- Closing Sale ---------- **/
	public void CloseSale(boolean forceClose)
	{
		// The loading prompt shown here is hidden at the end of closeSaleCallBack.
		Utilities.PromptLoading(mainActivity, true);
		displayName = mainActivity.displayName;
		mainActivity.networkConnection.SetMethodName("closeSale");
		// networkConnection is shared with LogoutUser and ImageLoader, so old params are cleared
		// before this request's three are added.
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("forceClose", forceClose+"");
		
		// Returns at once; the reply arrives in closeSaleCallBack.
		mainActivity.networkConnection.PostResult(closeSaleCallBack);
	}
	
	/** ----- callBack:: Closing Sale ---------- **/
	protected NetworkResultCallBack closeSaleCallBack = new NetworkResultCallBack()
	{
		@Override
		public void Callback(final String result)
		{	
			// Handling is posted with runOnUiThread because it updates views and shows dialogs.
			mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String errorMessage = "";
	
					JSONObject jsonObj;
					try
					{
						if (result != null && !result.equals(""))
						{
							jsonObj = new JSONObject(result);
							Utilities.Debug("result:" + result);
	
							// 0 means success; other codes are compared with
							// NetworkConnection.RESULT ordinals.
							if (jsonObj.getInt("result") == 0)
							{
								/** Get Array Revenue **/
								JSONArray openingCashList = jsonObj.getJSONArray("openingCash");
								JSONArray revenueList = jsonObj.getJSONArray("revenue");
								JSONArray cashList = jsonObj.getJSONArray("cash");
								JSONArray netsList = jsonObj.getJSONArray("nets");
								
								JSONArray creditCardList = jsonObj.getJSONArray("creditCard");
								JSONArray visaList = jsonObj.getJSONArray("visa");
								JSONArray masterList = jsonObj.getJSONArray("master");
								JSONArray amexList = jsonObj.getJSONArray("amex");
								JSONArray dinerList = jsonObj.getJSONArray("diner");
								
								/** Payment Type Quantity **/
								JSONArray patmentTypeArr = jsonObj.getJSONArray("paymentTypeQty");
								
								/** Closing Time **/
								long closeSaleTime = jsonObj.getLong("closeSaleTime");
								
								/** Store Boolean Sale Opened **/
								SetOpenSaleButton(false);

								// Each array holds three values and starts at zero, so entries the
								// reply does not supply stay 0.
								double[] cashArr, netsArr, creditCardArr, visaArr, masterArr, amexArr, dinerArr, revenueArr, openingCashArr;
								cashArr = new double[]{0,0,0};
								netsArr = new double[]{0,0,0};
								creditCardArr = new double[]{0,0,0};
								visaArr = new double[]{0,0,0};
								masterArr = new double[]{0,0,0};
								amexArr = new double[]{0,0,0};
								dinerArr = new double[]{0,0,0};
								revenueArr = new double[]{0,0,0};
								openingCashArr = new double[]{0,0,0};
								
								/** Payment Array **/
								int[] paymentTypeArr = new int[7];
								
								/** Assign the Array data into double array **/
								int max = Math.min(openingCashArr.length, openingCashList.length());
								for(int i=0; i<max; i++)
								{
									openingCashArr[i] = Utilities.RoundTwoDecimals(openingCashList.getDouble(i));
									revenueArr[i] = Utilities.RoundTwoDecimals(revenueList.getDouble(i));
									cashArr[i] = Utilities.RoundTwoDecimals(cashList.getDouble(i));
									netsArr[i] = Utilities.RoundTwoDecimals(netsList.getDouble(i));
									creditCardArr[i] = Utilities.RoundTwoDecimals(creditCardList.getDouble(i));
									visaArr[i] = Utilities.RoundTwoDecimals(visaList.getDouble(i));
									masterArr[i] = Utilities.RoundTwoDecimals(masterList.getDouble(i));
									amexArr[i] = Utilities.RoundTwoDecimals(amexList.getDouble(i));
									dinerArr[i] = Utilities.RoundTwoDecimals(dinerList.getDouble(i));
								}
								/** Assign Payment Data **/
								for(int i=0; i<patmentTypeArr.length(); i++)
									paymentTypeArr[i] = patmentTypeArr.getInt(i);
								
								/** Get voided quantity and amount **/
								voidedQuantity = jsonObj.getInt("voidedQuantity");
								voidedAmount = Utilities.RoundTwoDecimals(jsonObj.getDouble("voidedAmount"));
								
								/** Set the data to receipt and display on screen **/
								closingSale.SetData(revenueArr, openingCashArr, cashArr, netsArr, creditCardArr, closeSaleTime, displayName, false, visaArr, masterArr, amexArr, dinerArr, voidedQuantity, voidedAmount, paymentTypeArr);
								closingSale.Show(true);
							}
							else if (jsonObj.getInt("result") == NetworkConnection.RESULT.CUSTOMER_NOT_YET_CHECK_OUT.ordinal())
							{
								// Only the second button has a listener, forClosingSaleListener,
								// which resends the request with forceClose true.
								Utilities.PromptDialog(mainActivity, "Confirmation", jsonObj.getString("errorMessage"), mainActivity.getResources().getString(R.string.later), mainActivity.getResources().getString(R.string.continue_close_sale), null, forClosingSaleListener, true, false);
							}
							else
							{
								/** Assign the error message to screen **/
								errorMessage = jsonObj.getString("errorMessage");
								
								if (jsonObj.getInt("result") == NetworkConnection.RESULT.SALE_ALREADY_CLOSED.ordinal())
									/** Show Open Sale Button **/
									SetOpenSaleButton(!saleOpened);
							}
						}
						else
							errorMessage = "Failed to closing sale";
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						// A malformed reply or a missing field ends with the same failure message.
						errorMessage = "Failed to closing sale";
					}
					
					// An empty message means success or the not-checked-out prompt, so no alert is
					// shown.
					if(!errorMessage.equals(""))
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
	
					// Hides the loading prompt once the try completes or a JSONException is
					// caught.
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	/** ----- For Closing Sale ---------- **/
	public View.OnClickListener forClosingSaleListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mainActivity.PrepareForLogout();
			// CloseSale puts userName and password into the params before ClearUserData runs.
			CloseSale(true);
			mainActivity.ClearUserData();
		}
	};
	
	/** ----- Logout User ---------- **/
	public void LogoutUser()
	{
		Utilities.PromptLoading(mainActivity, true);
		
		mainActivity.networkConnection.SetMethodName("logoutUser");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("username", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		Utilities.Debug(mainActivity.userName);
		// Returns at once; the reply arrives in logoutUserCallBack.
		mainActivity.networkConnection.PostResult(logoutUserCallBack);
	}
	
	/** ----- callBack:: Logout User ---------- **/
	protected NetworkResultCallBack logoutUserCallBack = new NetworkResultCallBack()
	{
		@Override
		public void Callback(final String result)
		{		
			mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String errorMessage = "";
	
					JSONObject jsonObj;
					try
					{
						if (result != null && !result.equals(""))
						{
							jsonObj = new JSONObject(result);
							// Result 0 leaves the message empty, so no alert appears.
							if (jsonObj.getInt("result") == 0)
								errorMessage = "";
							else
								errorMessage = jsonObj.getString("errorMessage");
						}
						else
							errorMessage = "Failed to Logout user";
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						errorMessage = "Failed to Logout user";
					}
					
					if(!errorMessage.equals(""))
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	/** ----- When Clicked Logout ---------- **/
	protected View.OnClickListener logoutListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			/** Prepare for logout **/
			mainActivity.PrepareForLogout();
			// LogoutUser reads the credentials into the params before ClearUserData runs.
			LogoutUser();
			
			/** Clear Username and Password **/
			mainActivity.ClearUserData();
		}
	};
	
	/** ----- When Clicked Remove HoldItem ---------- **/
	protected View.OnClickListener removeHoldItemListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// selectedItem is set only when a remove button was matched; null means no hold was
			// chosen.
			if(selectedItem != null)
			{
				/** Remove Hold Item **/
				RemoveHoldItem(selectedItem.GetDate());
				
				/** Update ListView**/
				UpdateHoldListView();
			}
		}
	};
	
	/** ----- Logout Confirmation ---------- **/
	public void LogoutConfirmation()
	{
		Utilities.PromptDialog(mainActivity, "Confirmation", "Logout " + mainActivity.userName + "?", "Yes", "No", logoutListener, null);
	}
	
	/** ----- Remove Item Confirmation ---------- **/
	public void RemoveItemConfirmation()
	{
		// No dialog is shown until a remove button has set selectedItem.
		if(selectedItem != null)
			Utilities.PromptDialog(mainActivity, "Confirmation", "Remove hold item on " + selectedItem.GetFormattedDate() + "?", "Yes", "No", removeHoldItemListener, null);
	}
	
	/** ----- Get View ---------- **/
	public View GetView()
	{
		// The inflated root view, for the activity to display.
		return mainView;
	}
}
