/*
 * Runs a dialog that splits one order across several bills, one bill at a time. The caller sets
 * the charges, calls SetTotalOfBill (which resets to bill 1 and creates one SplitBillData per
 * bill), then SetOrderList. UpdateRemainingList then turns each unit still unbilled into its own
 * checkable row in orderList, and every tick recomputes the totals through UpdateTotal. Next
 * records the ticked units, payment type and cash paid in the current bill's slot of
 * billedOrderList and moves on; after the last bill it hides the dialog and passes the whole array
 * to the callback. Back steps to the previous bill and rebuilds its rows, re-ticking what it had
 * stored.
 */
package com.talsara.mitopubdemo;

import static com.talsara.mitopubdemo.Utilities.MATCHPARENTPARAMS;
import static com.talsara.mitopubdemo.Utilities.RoundTwoDecimals;
import static com.talsara.mitopubdemo.Utilities.RoundTwoDecimalsInText;
import static com.talsara.mitopubdemo.Utilities.RoundUpAmount;
import static com.talsara.mitopubdemo.Utilities.SCREENHEIGHT;
import static com.talsara.mitopubdemo.Utilities.SCREENWIDTH;

import android.app.Dialog;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talsara.mitopubdemo.PaymentType.PAYMENTTYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SplitBillMenu 
{
	//Parent
	private MainActivity mainActivity;
	
	//Control
	private TextView splitBillMenuTitleText;
	private CheckBox splitBillMenuCheckAllButton;
	private LinearLayout splitBillMenuSortByItemCodeButton;
	private TextView splitBillMenuSortByItemCodeText;
	private LinearLayout splitBillMenuSortByNameButton;
	private TextView splitBillMenuSortByNameText;
	private LinearLayout splitBillMenuSortByRemarkButton;
	private TextView splitBillMenuSortByRemarkText;
	private LinearLayout splitBillMenuSortByPackButton;
	private TextView splitBillMenuSortByPackText;
	private LinearLayout splitBillMenuSortByPriceButton;
	private TextView splitBillMenuSortByPriceText;
	private ListView splitBillMenuOrderList;
	private TextView splitBillMenuTotalText;
	private TextView splitBillMenuTotal;
	private TextView splitBillMenuDiscountText;
	private TextView splitBillMenuDiscount;
	private TextView splitBillMenuServiceChargeText;
	private TextView splitBillMenuServiceCharge;
	private TextView splitBillMenuGSTText;
	private TextView splitBillMenuGST;
	private TextView splitBillMenuGrandTotal;
	private LinearLayout splitBillMenuBackButton;
	private TextView splitBillMenuBackButtonText;
	private LinearLayout splitBillMenuNextButton;
	private TextView splitBillMenuNextButtonText;
	private LinearLayout splitBillMenuCashButton;
	private LinearLayout splitBillMenuNETSButton;
	private LinearLayout splitBillMenuCreditCardButton;
	private TextView splitBillMenuCashPaidText;
	private TextView splitBillMenuDollarText;
	private AutoCompleteTextView splitBillMenuCashPaid;
	private TextView splitBillMenuChangeText;
	private TextView splitBillMenuDollar2Text;
	private TextView splitBillMenuChange;

	//View
	private View mainView;
	private Dialog splitBillMenuDialog;
	private SplitBillOrderCustomList splitBillMenuOrderCustomList;

	//Variable
	private int currentBillNo;
	private int totalOfBill;
	private SplitBillMenuCallBack splitBillMenuCallBack;
	/**
	 * One entry per bill, created by SetTotalOfBill; each stores a map from item id to units
	 * taken, a one-based payment type and the cash paid.
	 */
	private SplitBillData[] billedOrderList;
	/**
	 * Whole percentage; when above zero it replaces discountAmount in UpdateTotal.
	 */
	private int discount;
	private double discountAmount;
	/**
	 * serviceCharge and gst are whole percentages, divided by 100 in UpdateTotal.
	 */
	private int serviceCharge;
	private int gst;
	/**
	 * The full order keyed by cart key; it is only read here, and remaining quantities are derived
	 * from it.
	 */
	private Map<String, OrderCartItem> orderCartItemList;
	/**
	 * One row per remaining unit, keyed as item id, "_", then a unit index from 0, so an item with
	 * three units left gives keys id_0, id_1 and id_2.
	 */
	private Map<String, SplitBillOrderItem> orderList;
	private SORTING sorting;
	
	/**
	 * Each ascending value at an even ordinal is followed directly by its descending partner.
	 * SortingBy steps to the partner with ordinal + 1, and SortByTitle treats an odd ordinal as
	 * descending, so new values must be added in such pairs.
	 */
	public enum SORTING
	{
		BY_CODE,
		BY_CODE_DISORDER,
		BY_NAME,
		BY_NAME_DISORDER,
		BY_REMARK,
		BY_REMARK_DISORDER,
		BY_PACK,
		BY_PACK_DISORDER,
		BY_PRICE,
		BY_PRICE_DISORDER;
	}
	
	private SortingIcon sortingIcon;
	private PaymentType.PAYMENTTYPE paymentType;
	
	/**
	 * Builds every view and listener once, with CASH and item-code order as defaults. The dialog
	 * is hidden rather than dismissed, so Show(true) can bring the same dialog back.
	 */
	public SplitBillMenu(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.splitbillmenu, null);
		
		splitBillMenuTitleText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_Title), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuCheckAllButton = (CheckBox)mainView.findViewById(R.id.splitBillMenu_CheckAllButton);
		splitBillMenuSortByItemCodeButton = (LinearLayout)mainView.findViewById(R.id.splitBillMenu_SortByItemCodeButton);
		splitBillMenuSortByItemCodeText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_SortByItemCodeText), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuSortByNameButton = (LinearLayout)mainView.findViewById(R.id.splitBillMenu_SortByNameButton);
		splitBillMenuSortByNameText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_SortByNameText), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuSortByRemarkButton = (LinearLayout)mainView.findViewById(R.id.splitBillMenu_SortByRemarkButton);
		splitBillMenuSortByRemarkText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_SortByRemarkText), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuSortByPackButton = (LinearLayout)mainView.findViewById(R.id.splitBillMenu_SortByPackingButton);
		splitBillMenuSortByPackText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_SortByPackingText), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuSortByPriceButton = (LinearLayout)mainView.findViewById(R.id.splitBillMenu_SortByPriceButton);
		splitBillMenuSortByPriceText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_SortByPriceText), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuOrderList = (ListView)mainView.findViewById(R.id.splitBillMenu_OrderList);
		splitBillMenuTotalText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_TotalText), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuTotal = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_Total), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuDiscountText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_DiscountText), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuDiscount = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_Discount), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuServiceChargeText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_ServiceChargeText), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuServiceCharge = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_ServiceCharge), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuGSTText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_GSTText), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuGST = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_GST), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuGrandTotal = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_GrandTotal), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuBackButton = (LinearLayout)mainView.findViewById(R.id.splitBillMenu_BackButton);
		splitBillMenuBackButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_BackButtonText), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuNextButton = (LinearLayout)mainView.findViewById(R.id.splitBillMenu_NextButton);
		splitBillMenuNextButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_NextButtonText), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuCashButton = (LinearLayout)mainView.findViewById(R.id.splitBillMenu_CashButton);
		splitBillMenuNETSButton = (LinearLayout)mainView.findViewById(R.id.splitBillMenu_NETSButton);
		splitBillMenuCreditCardButton = (LinearLayout)mainView.findViewById(R.id.splitBillMenu_CreditCardButton);
		splitBillMenuCashPaidText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_CashPaidText), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuDollarText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_DollarText), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuCashPaid = Utilities.SetFont(mainActivity, (AutoCompleteTextView)mainView.findViewById(R.id.splitBillMenu_CashPaid), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuChangeText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_ChangeText), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuDollar2Text = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_Dollar2Text), mainActivity.futuraLTMediumTypeFace);
		splitBillMenuChange = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.splitBillMenu_Change), mainActivity.futuraLTMediumTypeFace);
		
		//************************************************************
		
		splitBillMenuCheckAllButton.setOnCheckedChangeListener(onCheckedChangeListener);
		
		splitBillMenuSortByItemCodeButton.setOnClickListener(onClickListener);
		splitBillMenuSortByNameButton.setOnClickListener(onClickListener);
		splitBillMenuSortByRemarkButton.setOnClickListener(onClickListener);
		splitBillMenuSortByPackButton.setOnClickListener(onClickListener);
		splitBillMenuSortByPriceButton.setOnClickListener(onClickListener);
		
		splitBillMenuCashButton.setOnClickListener(onClickListener);
		splitBillMenuNETSButton.setOnClickListener(onClickListener);
		splitBillMenuCreditCardButton.setOnClickListener(onClickListener);

		splitBillMenuBackButton.setOnClickListener(onClickListener);
		splitBillMenuNextButton.setOnClickListener(onClickListener);
		
		splitBillMenuCashPaid.setOnFocusChangeListener(onFocusChangeListener);
		splitBillMenuCashPaid.setOnTouchListener(onTouchListener);
		splitBillMenuCashPaid.addTextChangedListener(textWatcher);
		
		//************************************************************
		
		billedOrderList = new SplitBillData[1];
		orderCartItemList = new HashMap<String, OrderCartItem>();
		orderList = new HashMap<String, SplitBillOrderItem>();
		sortingIcon = new SortingIcon(mainActivity);
		sorting = SORTING.BY_CODE;
		paymentType = PAYMENTTYPE.CASH;
		
		// orderList is still empty here, so this only clears the list adapter.
		UpdateViewList();
		
		splitBillMenuDialog = new Dialog(mainActivity);
		
		splitBillMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mainView.setLayoutParams(MATCHPARENTPARAMS);
		splitBillMenuDialog.setContentView(mainView);
		
		splitBillMenuDialog.setCanceledOnTouchOutside(true);
		splitBillMenuDialog.setCancelable(true);

		UpdateLayout();
		
		splitBillMenuDialog.hide();
	}
	
	public void UpdateLayout()
	{
		// Ninety percent of the screen width and the full height; call again whenever those screen
		// values change.
		splitBillMenuDialog.getWindow().setLayout(SCREENWIDTH * 9 / 10, SCREENHEIGHT);
	}
	
	public int GetItemHeight()
	{
		// Sizes each row so that eight fit in the list's current height. Before the list has been
		// laid out this gives 0.
		return splitBillMenuOrderList.getHeight() / 8;
	}
	
	public void ShowCashPaid(boolean show)
	{
		// INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
		// switching payment types.
		splitBillMenuCashPaidText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		splitBillMenuDollarText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		splitBillMenuCashPaid.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void SetCallBack(SplitBillMenuCallBack callBack)
	{
		splitBillMenuCallBack = callBack;
	}
	
	/**
	 * Stores the values only; they take effect on the next UpdateTotal. discountAmount is a fixed
	 * amount, used only while discount is 0.
	 */
	public void SetCharges(int discount, double discountAmount, int serviceCharge, int gst)
	{
		this.discount = discount;
		this.discountAmount = discountAmount;
		this.serviceCharge = serviceCharge;
		this.gst = gst;
	}
	
	/**
	 * Keeps the caller's map itself and rebuilds the rows for the current bill. SetTotalOfBill
	 * should run first, because the rebuild reads the per-bill entries it creates.
	 */
	public void SetOrderList(Map<String, OrderCartItem> orderCartItemList)
	{
		this.orderCartItemList = orderCartItemList;
		
		UpdateRemainingList();
	}
	
	public void UpdateCashPaidList(double total)
	{
		ArrayList<String> cashPaidList = new ArrayList<String>();
		int[] cashPaidArray = { 5, 10, 20, 30, 50, 100 };
		
		for(int i = 0; i < cashPaidArray.length; i++)
		{
			// Only notes that cover the total are offered. For example, a total of 18.50 offers
			// 20, 30, 50 and 100. Above 100 the list is empty and no note is offered.
			if(total <= cashPaidArray[i])
			{
				cashPaidList.add("" + cashPaidArray[i]);
			}
		}
		
		// An empty adapter is set when no note qualifies, so suggestions left over from a smaller
		// total are cleared.
		if(cashPaidList.size() > 0)
		{
		//Activity, simple_dropdown_item_1line => From System Library R.java
			
			String[] cashPaidList2 = new String[cashPaidList.size()];
			cashPaidList.toArray(cashPaidList2);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_dropdown_item_1line, cashPaidList2);
			splitBillMenuCashPaid.setAdapter(adapter);
		}
		else
		{
			splitBillMenuCashPaid.setAdapter(new ArrayAdapter<String>(mainActivity, android.R.layout.simple_dropdown_item_1line, new String[0]));
		}
	}
	
	/**
	 * Returns early on a null or empty order, leaving any existing rows in place. Otherwise each
	 * item's quantity is reduced by the units that bills before the current one took. The current
	 * bill's own stored selection is not subtracted, so after Back its units reappear and are
	 * re-ticked below.
	 */
	public void UpdateRemainingList()
	{
		if(orderCartItemList == null || orderCartItemList.size() <= 0) return;
		
		ClearOrderList();
		
		for(OrderCartItem orderCartItem : orderCartItemList.values())
		{
			int quantity = orderCartItem.GetQuantity();
			
			// Counts only bills 1 to currentBillNo - 1. For example, with three units of an item
			// and bill 1 holding two, bill 2 gets the single row id_0.
			for(int i = 0; i < currentBillNo - 1; i++)
			{
				SplitBillData data = billedOrderList[i];	//previousSelectedList

				if(data.selectedList.containsKey(orderCartItem.GetId()))
				{
					quantity -= data.selectedList.get(orderCartItem.GetId());
				}
			}
			
			for(int i = 0; i < quantity; i++)
			{
				// On the last bill the rows get no change listener and are pre-ticked, so every
				// remaining unit falls to that bill by default.
				SplitBillOrderItem item = new SplitBillOrderItem(mainActivity, (currentBillNo < totalOfBill ? onCheckedChangeListener : null));
				item.SetData(orderCartItem.GetId(), orderCartItem.GetItemCode(), orderCartItem.GetName(), orderCartItem.GetRemarkInText(), orderCartItem.GetTakeAway(), orderCartItem.GetPrice());
				item.SetCheck(currentBillNo >= totalOfBill);
				
				orderList.put(orderCartItem.GetId() + "_" + i, item);
			}			
			
			// Re-ticks the first n units of each item id, where n is the count stored for the
			// current bill. This only happens when returning to a non-final bill that already has
			// a saved selection.
			if(currentBillNo < totalOfBill && billedOrderList[currentBillNo - 1] != null && billedOrderList[currentBillNo - 1].selectedList.size() > 0)
			{
				for(Map.Entry<Integer,Integer> entry : billedOrderList[currentBillNo - 1].selectedList.entrySet())
			    {
					for(int i = 0; i < entry.getValue(); i++)
					{
						String key = entry.getKey() + "_" + i;
						
						if(orderList.containsKey(key))
						{
							orderList.get(key).SetCheck(true);
						}
					}
				}
			}
		}
		
		UpdateTotal();
		UpdateViewList();
	}
	
	/**
	 * Also resets the position to bill 1 and replaces every stored bill entry, so any earlier
	 * split progress is dropped.
	 */
	public void SetTotalOfBill(int totalOfBill)
	{
		currentBillNo = 1;
		this.totalOfBill = totalOfBill;
		
		SetTitle("Bill (" + currentBillNo + "/" + totalOfBill + ")");
		ShowBackButton(currentBillNo == 1 ? false : true);

		billedOrderList = new SplitBillData[totalOfBill];
		
		for(int i = 0; i < totalOfBill; i++)
		{
			billedOrderList[i] = new SplitBillData();
		}
	}
	
	public void SetTitle(String title)
	{
		splitBillMenuTitleText.setText(title);
	}
	
	public void ShowBackButton(boolean show)
	{
		splitBillMenuBackButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * A second press on the same column switches to its descending partner and turns the icon to
	 * 270 degrees. Any other press, including pressing a descending column again, sets the
	 * ascending value and 90 degrees.
	 */
	public void SortingBy(LinearLayout button, SORTING sortBy)
	{
		if(sorting == sortBy)
		{
			sorting = SORTING.values()[sortBy.ordinal() + 1];
			
			sortingIcon.SetRotation(270f);
		}
		else
		{
			sorting = sortBy;
			
			sortingIcon.SetRotation(90f);
		}
		
		// The one shared icon is attached to whichever header was pressed last.
		button.addView(sortingIcon.GetView());
		
		UpdateViewList();
	}
	
	/**
	 * Returns a map from a sortable text to an orderList key. The running counter i is appended so
	 * that several units of the same item get distinct texts. The final SortByKeys result gives
	 * the display order, which UpdateViewList takes from its entry order.
	 */
	public Map<String, String> SortByTitle()
	{
		Map<String, String> sortedMap = new HashMap<String, String>();

		int i = 0;
		
		for(String key : orderList.keySet())
		{
			SplitBillOrderItem item = orderList.get(key);
			
			// Item codes are lowercased so that case does not change their order; the other fields
			// are used as they are.
			String name = item.GetItemCode().toLowerCase() + i;
			
			switch(sorting)
			{
				case BY_CODE:
				case BY_CODE_DISORDER:
				default: name = item.GetItemCode().toLowerCase() + i;
					break;
					
				case BY_NAME:
				case BY_NAME_DISORDER:
					name = "_" + item.GetName() + i;
					break;
					
				case BY_REMARK:
				case BY_REMARK_DISORDER:
					name = item.GetRemark() + i;
					break;
					
				case BY_PACK:
				case BY_PACK_DISORDER:
						name = item.GetPacking() + "_" + i;
					break;
					
				case BY_PRICE:
				case BY_PRICE_DISORDER:
						name = item.GetPriceInText() + "_" + i;
					break;
			}

			sortedMap.put(name, key); 
			
			i++;
		}

		// For descending order the ascending result is re-keyed with a zero-padded countdown and
		// sorted again. For example a, b, c becomes 00003_a, 00002_b, 00001_c, which sorts to c,
		// b, a. Five digits keep the text order matching the number order up to 99999 rows.
		if(sorting.ordinal() % 2 == 1)
		{
			Map<String, String> sortedTempMap = new HashMap<String, String>();

			sortedMap = Utilities.SortByKeys(sortedMap);
			
			i = sortedMap.size();
			
			for(Map.Entry<String,String> entry : sortedMap.entrySet())
		    {
				String name = String.format("%05d", i) + "_" + entry.getKey();

				sortedTempMap.put(name, entry.getValue());
				
				i--;
		    }

			sortedMap = sortedTempMap;
		}

		sortedMap = Utilities.SortByKeys(sortedMap);

		return sortedMap;
	}
	
	/**
	 * Rebuilds the adapter from scratch in sorted order each time; the rows themselves are the
	 * same objects held in orderList.
	 */
	public void UpdateViewList()
	{
		if(orderList.size() > 0)
		{
			Map<String, String> sortedMap = SortByTitle();

			if(sortedMap.size() > 0)
			{
				int i = 0;
				
				String[] title = new String[sortedMap.size()];
				
				SplitBillOrderItem[] orderItemList = new SplitBillOrderItem[sortedMap.size()];
				
				for(Map.Entry<String,String> entry : sortedMap.entrySet())
			    {
						orderItemList[i] = (SplitBillOrderItem)orderList.get(entry.getValue());
						
						title[i] = orderItemList[i].GetName();
						 
						i++;
			    }
				
				// The list's saved state is restored onto the new adapter so the scroll position
				// survives a re-sort or a refresh.
				Parcelable state = splitBillMenuOrderList.onSaveInstanceState();
				splitBillMenuOrderCustomList = new SplitBillOrderCustomList(mainActivity, orderItemList, title, GetItemHeight());
				splitBillMenuOrderList.setAdapter(splitBillMenuOrderCustomList);
				splitBillMenuOrderCustomList.notifyDataSetChanged();
				splitBillMenuOrderList.onRestoreInstanceState(state);
			}
			else
			{
				splitBillMenuOrderList.setAdapter(null);
			}
		}
		else
		{
			splitBillMenuOrderList.setAdapter(null);
		}
	}
	
	public void Show(boolean show)
	{
		if(show)
		{
			splitBillMenuDialog.show();
		}
		else
		{
			splitBillMenuDialog.hide();
		}
	}
	
	/**
	 * Counts the ticked rows per item id, so two ticked units of one item are stored as id to 2.
	 * Input that fails to parse as cash is recorded as 0. Afterwards the payment resets to CASH
	 * and the cash field is cleared, ready for the next bill. This must run before currentBillNo
	 * changes, because it writes to the current slot.
	 */
	public void InsertSelectedBill()
	{
		Map<Integer, Integer> selectedList = new HashMap<Integer, Integer>();

		for(SplitBillOrderItem splitBillOrderItem : orderList.values())
		{
			if(splitBillOrderItem.IsChecked())
			{
				// Removing and re-putting the entry is the same as adding one to the stored count.
				int quantity = 1;
				
				if(selectedList.containsKey(splitBillOrderItem.GetId()))
				{
					quantity = selectedList.get(splitBillOrderItem.GetId());
					
					selectedList.remove(splitBillOrderItem.GetId());
					
					quantity++;
				}
				
				selectedList.put(splitBillOrderItem.GetId(), quantity);
			}
		}
		
		billedOrderList[currentBillNo - 1].selectedList = selectedList;
		
		// Stored one-based, so the first PAYMENTTYPE value is saved as 1.
		billedOrderList[currentBillNo - 1].paymentType = paymentType.ordinal() + 1;
		
		double cashPaid = 0;
		
		if(splitBillMenuCashPaid != null)
		{
			try
			{
				cashPaid = RoundTwoDecimals(Double.parseDouble(splitBillMenuCashPaid.getText().toString()));
			} 
			catch (Exception e)
			{
			}
		}
		
		billedOrderList[currentBillNo - 1].cashPaid = cashPaid;

		paymentType = PAYMENTTYPE.CASH;
		UpdateSelectedPayment();
		ShowCashPaid(true);
		if(splitBillMenuCashPaid != null)
		{
			// Clearing the text fires the TextWatcher, which briefly writes a negative change; the
			// Next handler blanks that field afterwards.
			splitBillMenuCashPaid.setText("");
		}
	}
	
	/**
	 * A view that is none of the three payment buttons leaves the type unchanged and only repaints
	 * the borders.
	 */
	public void SelectPaymentType(View v)
	{
		if(v == splitBillMenuCashButton)
		{
			paymentType = PAYMENTTYPE.CASH;
			ShowCashPaid(true);
		}
		else
		{
			if(v == splitBillMenuNETSButton)
			{
				paymentType = PAYMENTTYPE.NETS;
				ShowCashPaid(false);
			}
			else 
			{
				if(v == splitBillMenuCreditCardButton)
				{
					paymentType = PAYMENTTYPE.CREDIT_CARD;
					ShowCashPaid(false);
				}
			}
		}
		
		UpdateSelectedPayment();
	}
	
	public void UpdateSelectedPayment()
	{
		// All borders are cleared first, so only the selected payment button keeps one.
		splitBillMenuCashButton.setBackgroundResource(0);
		splitBillMenuNETSButton.setBackgroundResource(0);
		splitBillMenuCreditCardButton.setBackgroundResource(0);
		
		switch(paymentType)
		{
			case CASH:
					splitBillMenuCashButton.setBackgroundResource(R.layout.border);
				break;
				
			case NETS:
					splitBillMenuNETSButton.setBackgroundResource(R.layout.border);
				break;
				
			case CREDIT_CARD:
					splitBillMenuCreditCardButton.setBackgroundResource(R.layout.border);
				break;
		}
	}
	
	/**
	 * Charges are applied in a fixed order: the discount on the subtotal, the service charge on
	 * the discounted amount, then GST on that result. Each charge is rounded to two decimals on
	 * its own step. For example, 100.00 with 10% discount, 10% service and 7% GST goes to 90.00,
	 * then 99.00, then 105.93, before RoundUpAmount. It also refreshes the cash-note suggestions
	 * and is called on every cash keystroke.
	 */
	public double UpdateTotal()
	{
		double results = 0;
		// A local copy, so a percentage discount computed below never overwrites the stored fixed
		// amount.
		double discountAmount = this.discountAmount;
		double serviceCharge = 0;
		double gst = 0;

		for(SplitBillOrderItem splitBillOrderItem : orderList.values())
		{
			if(splitBillOrderItem.IsChecked())
			{
				results += splitBillOrderItem.GetPrice();
			}
		}
		
		splitBillMenuTotal.setText("$" + RoundTwoDecimalsInText(results));

		if(this.discount > 0)
		{
			discountAmount = RoundTwoDecimals((results * this.discount) / 100);
		}
		
		if(discountAmount > 0)
		{
			results -= discountAmount;
		}
		
		splitBillMenuDiscount.setText("(-$" + RoundTwoDecimalsInText(discountAmount) + ")");

		if(this.serviceCharge > 0)
		{
			serviceCharge = RoundTwoDecimals((results * this.serviceCharge) / 100);
			results += serviceCharge;
		}
			
		splitBillMenuServiceCharge.setText("$" + RoundTwoDecimalsInText(serviceCharge));
		
		if(this.gst > 0)
		{
			gst = RoundTwoDecimals((results * this.gst) / 100);
			results += gst;
		}
		
		// The grand total and the value returned are both this rounded figure, and Next compares
		// cash paid against it.
		results = RoundUpAmount(results);

		splitBillMenuGST.setText("$" + RoundTwoDecimalsInText(gst));
		splitBillMenuGrandTotal.setText("$" + RoundTwoDecimalsInText(results));
		
		UpdateCashPaidList(results);
		
		return results;
	}
	
	/**
	 * Each row is set and then the totals are recomputed once at the end.
	 */
	public void CheckAllOrderItem(boolean isChecked)
	{
		for(SplitBillOrderItem splitBillOrderItem : orderList.values())
		{
			splitBillOrderItem.SetCheck(isChecked);
		}

		UpdateTotal();
	}
	
	protected View.OnClickListener onClickListener = new View.OnClickListener() 
	{
	    public void onClick(View v) 
	    {
	    	if(v == splitBillMenuSortByItemCodeButton)
	    	{
		    	SortingBy(splitBillMenuSortByItemCodeButton, SORTING.BY_CODE);
	    	}
	    	else
	    	{
	    		if(v == splitBillMenuSortByNameButton)
	    		{
	    			SortingBy(splitBillMenuSortByNameButton, SORTING.BY_NAME);
	    		}
	    		else
	    		{
	    			if(v == splitBillMenuSortByRemarkButton)
	    	    	{
	    				SortingBy(splitBillMenuSortByRemarkButton, SORTING.BY_REMARK);
	    	    	}
	    			else
	    			{
	    				if(v == splitBillMenuSortByPackButton)
	    				{
	    					SortingBy(splitBillMenuSortByPackButton, SORTING.BY_PACK);
	    				}
	    				else
	    				{
	    					if(v == splitBillMenuSortByPriceButton)
	    					{
	    						SortingBy(splitBillMenuSortByPriceButton, SORTING.BY_PRICE);
	    					}
	    					else
	    					{
	    						// Clamps at bill 1. Clearing the rows before UpdateTotal zeroes
	    						// the figures, and UpdateRemainingList then rebuilds them. Bills
	    						// after the current one keep their stored data.
	    						if(v == splitBillMenuBackButton)
	    						{
	    							currentBillNo--;
	    							if(currentBillNo <= 1)
	    							{
										currentBillNo = 1;
	    								ShowBackButton(false);
	    							}
	    							
	    							ClearOrderList();
	    							
	    							SetTitle("Bill (" + currentBillNo + "/" + totalOfBill + ")");

	    							UpdateTotal();
	    							UpdateRemainingList();
	    						}
	    						else
	    						{
	    							if(v == splitBillMenuNextButton)
	    							{
	    								boolean pass = true;
	    								
	    								// Only cash is checked. An empty or invalid amount counts
	    								// as 0, so it fails unless the total is also 0. NETS and
	    								// credit card always pass.
	    								if(paymentType == PAYMENTTYPE.CASH)
	    								{
	    									double cashPaid = 0;

	    									try
	    									{
	    										cashPaid = RoundTwoDecimals(Double.parseDouble(splitBillMenuCashPaid.getText().toString()));
	    									} 
	    									catch (Exception e)
	    									{
	    									}
	    									
	    									if(cashPaid < UpdateTotal())
	    									{
	    										pass = false;
	    									}
	    								}

	    								if(pass)
	    								{
			    							InsertSelectedBill();

		    								currentBillNo++;
		    								// Past the last bill, the dialog hides and every
		    								// stored bill goes to the callback, if one is set.
		    								if(currentBillNo <= totalOfBill)
		    								{
		    									ShowBackButton(true);
		    									
		    									ClearOrderList();

		    									SetTitle("Bill (" + currentBillNo + "/" + totalOfBill + ")");

		    									UpdateTotal();
		    									
		    									splitBillMenuChange.setText("");
		    																												
		    									UpdateRemainingList();
		    								}
		    								else
		    								{
		    									Show(false);
		    									
		    									if(splitBillMenuCallBack != null)
		    									{
		    										splitBillMenuCallBack.ReturnData(billedOrderList);
		    									}
		    								}
	    								}
	    								else
	    								{
	    									// The dialog is hidden while the alert shows;
	    									// closePopUpDialog brings it back.
	    									Show(false);
	    									
	    									Utilities.PromptAlert(mainActivity, "Error", "Cash amount less than total", "OK", closePopUpDialog);
	    								}
	    							}
	    							else
	    							{
	    		    	    			if(v == splitBillMenuCashButton || v == splitBillMenuNETSButton || v == splitBillMenuCreditCardButton)
	    			    	    		{
	    			    	    			SelectPaymentType(v);
	    			    	    		}
	    							}
	    						}
	    					}
	    				}
	    			}
	    		}
	    	}
	    }
	};

    protected View.OnClickListener closePopUpDialog = new View.OnClickListener() 
	{
	    public void onClick(View v) 
	    {
			// Refocusing the cash field opens its note suggestions through onFocusChangeListener.
			Show(true);
			splitBillMenuCashPaid.requestFocus();
	    }
	};
	    
	/**
	 * Shared by the check-all box and by the rows of non-final bills; any row change just
	 * recomputes the totals.
	 */
	protected CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() 
	{
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        {
        	if(buttonView == splitBillMenuCheckAllButton)
        	{
        		CheckAllOrderItem(isChecked);
        	}
        	else
        	{
        		UpdateTotal();
        	}
        }
	};
	    
	protected View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener()
	{
        public void onFocusChange(View v, boolean hasFocus)
        {
        	if(hasFocus && v == splitBillMenuCashPaid)
        	{
				splitBillMenuCashPaid.showDropDown();
        	}
        }
    };
    
    protected View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
	    {
	    	if(v == splitBillMenuCashPaid)
	    	{
				splitBillMenuCashPaid.showDropDown();
	    	}
	    	
	    	// Returning false lets the field go on to handle the touch in the normal way, such as
	    	// placing the cursor.
	    	return false;
	    }
	};
	
	private TextWatcher textWatcher = new TextWatcher() 
	{
        public void onTextChanged(CharSequence s, int start, int before, int count) 
        {
        	double cashPaid = 0;
			try
			{
				cashPaid = RoundTwoDecimals(Double.parseDouble(s.toString().trim()));
			}
			catch (Exception e)
			{
			}

			// Change is cash minus the grand total and goes negative when too little is entered.
			// Unparseable input counts as 0.
			double change = RoundTwoDecimals(cashPaid - UpdateTotal());
			
			splitBillMenuChange.setText(RoundTwoDecimalsInText(change));
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) 
        {
        }

        public void afterTextChanged(Editable s) 
        {
        }
    };
    
	/**
	 * Destroys each row before dropping it from the map.
	 */
	public void ClearOrderList()
	{
		for(SplitBillOrderItem splitBillOrderItem : orderList.values())
		{
			splitBillOrderItem.Destroy();
		}
		
		orderList.clear();
	}
	
	/**
	 * Zeroes every charge, so the figures shown reflect only the ticked prices until SetCharges is
	 * called again.
	 */
	public void ClearTotal()
	{
		discount = 0;
		discountAmount = 0;
		serviceCharge = 0;
		gst = 0;

		UpdateTotal();
		
		splitBillMenuChange.setText("");
	}

	/**
	 * Resets the payment type, charges and bill counters, but keeps billedOrderList and the rows.
	 */
	public void Clear()
	{
		paymentType = PAYMENTTYPE.CASH;
		UpdateSelectedPayment();

		ClearTotal();

		totalOfBill = 1;
		currentBillNo = 1;
	}
	
	/**
	 * Dismisses the dialog and nulls most references. After this, any other method of this object
	 * fails on the null fields.
	 */
	public void Destroy()
	{
		Clear();
		
		splitBillMenuDialog.dismiss();
		
		sortingIcon.Remove();
		sortingIcon = null;
		
		splitBillMenuTitleText = null;
		splitBillMenuCheckAllButton = null;
		splitBillMenuSortByItemCodeButton = null;
		splitBillMenuSortByItemCodeText = null;
		splitBillMenuSortByNameButton = null;
		splitBillMenuSortByNameText = null;
		splitBillMenuSortByRemarkButton = null;
		splitBillMenuSortByRemarkText = null;
		splitBillMenuSortByPackButton = null;
		splitBillMenuSortByPackText = null;
		splitBillMenuSortByPriceButton = null;
		splitBillMenuSortByPriceText = null;
		splitBillMenuOrderList.setAdapter(null);
		splitBillMenuOrderList = null;
		splitBillMenuTotalText = null;
		splitBillMenuTotal = null;
		splitBillMenuDiscountText = null;
		splitBillMenuDiscount = null;
		splitBillMenuServiceChargeText = null;
		splitBillMenuServiceCharge = null;
		splitBillMenuGSTText = null;
		splitBillMenuGST = null;
		splitBillMenuGrandTotal = null;
		splitBillMenuBackButton = null;
		splitBillMenuBackButtonText = null;
		splitBillMenuNextButton = null;
		splitBillMenuNextButtonText = null;
		splitBillMenuCashButton = null;
		splitBillMenuNETSButton = null;
		splitBillMenuCreditCardButton = null;
		splitBillMenuCashPaidText = null;
		splitBillMenuDollarText = null;
		splitBillMenuCashPaid = null;
		
		billedOrderList = null;
		orderCartItemList = null;
		orderList = null;
		billedOrderList = null;
	}
}
