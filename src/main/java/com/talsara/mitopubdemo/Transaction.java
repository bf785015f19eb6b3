/*
 * Runs an invoice-history screen. It loads invoices, sales periods, remarks and invoice details
 * from a server through mainActivity.networkConnection and shows the invoices in a ListView that
 * can be sorted and filtered. Invoice rows live in invoiceItemList, keyed by the hash code of each
 * row's view as a string, and invoiceItemIdMap maps invoice ids to those keys. SortByItemName
 * turns the current sorting, filterText and startDate/endDate window into ordered keys, and
 * UpdateInvoiceListView builds an InvoiceCustomList adapter from them. Network callbacks switch to
 * the UI thread before touching views or lists. Voiding and reprinting run on worker threads that
 * make blocking requests, fill itemDataPrintList and paidList, build receiptText and send it to
 * mainActivity.printer; while they run, the printing flag makes UpdateProcess skip polling.
 */
package com.talsara.mitopubdemo;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives search-bar text through TextChanged, periodic refresh ticks through UpdateProcess, and
 * period picks from the date selection dialog through OnInvoiceDateClick and OnInvoiceDateExport.
 */
public class Transaction implements SearchBarCallBack,UpdateThreadCallBack,InvoiceDateSelectionCallBack {
	
	/**
	 * Each sortable column has a constant followed at once by its _DISORDER twin, so ascending
	 * variants sit at even ordinals and reversed ones at odd ordinals. SortingBy takes ordinal()+1
	 * as the twin and SortByItemName tests ordinal()%2, so new constants must keep this pairing.
	 */
	public enum SORTING {
		BY_INVOICE_ID,
		BY_INVOICE_ID_DISORDER,
		BY_DATE,
		BY_DATE_DISORDER,
		BY_DISCOUNT,
		BY_DISCOUNT_DISORDER,
		BY_SERVICE_CHARGE,
		BY_SERVICE_CHARGE_DISORDER,
		BY_GST,
		BY_GST_DISORDER,
		BY_CASHIER,
		BY_CASHIER_DISORDER,
		BY_STATUS,
		BY_STATUS_DISORDER,
		BY_TABLENO,
		BY_TABLENO_DISORDER,
		BY_TOTAL,
		BY_TOTAL_DISORDER,
		BY_ORDER_BY,
		BY_ORDER_BY_DISORDER,
		BY_PAID_BY,
		BY_PAID_BY_DISORDER
	}
	
	/**
	 * Header container; SetTopView appends views to it.
	 */
	private LinearLayout transactionTopView;
	
	private CheckBox transactionCheckAllButton;
	private LinearLayout transactionSortByInvoiceIdButton;
	private LinearLayout transactionSortByDateButton;
	private LinearLayout transactionSortByTableNoButton;
	private LinearLayout transactionSortByTotalButton;
	private LinearLayout transactionSortByOrderByButton;
	private LinearLayout transactionSortByPaidByButton;
	
	private TextView transactionInvoiceIdText;
	private TextView transactionDateText;
	private TextView transactionTableNoText;
	private TextView transactionTotalText;
	private TextView transactionOrderByText;
	private TextView transactionPaidByText;
	
	/**
	 * An empty string means no filtering. TextChanged stores the raw text, and it is matched case
	 * by case in SortByItemName.
	 */
	private String filterText = "";
    /**
     * Starts as reversed date order and is reset to it by Clear.
     */
    private SORTING sorting = SORTING.BY_DATE_DISORDER;
    
	private MainActivity mainActivity;
	private ListView transactionInvoiceListView;
	
	private LinearLayout transactionSearchButton;
	
	private LinearLayout transactionAllButton;
	private LinearLayout transactionVoidButton;
	private LinearLayout transactionPrintButton;
	private TextView transactionRefreshTextView;
	
	/**
	 * Keyed by the string form of each row view's hashCode(). onClickListener computes the same
	 * key from a tapped view to find its invoice.
	 */
	private Map<String,InvoiceItem> invoiceItemList;
	/**
	 * Maps invoice id to the invoiceItemList key, so a repeated id from a later poll updates the
	 * existing row instead of adding another.
	 */
	private Map<String,String> invoiceItemIdMap;
	/**
	 * Rows that UpdateInvoiceListView inserts right under selectedItem. Each of them carries the
	 * selected invoice's id.
	 */
	private ArrayList<InvoiceItem> itemDataList;
	/**
	 * Line items of the invoice currently being printed or shown. It is refilled by
	 * GetPrintInvoiceDetails on worker threads and by the getInvoiceDetails callback on the UI
	 * thread, and read by GetPrintText and GetTotalItemsPrice.
	 */
	private ArrayList<InvoiceItem> itemDataPrintList;
	
	/**
	 * Filled by GetRemarkList and keyed by remark id.
	 */
	private Map<Integer,Remark> remarkList;
	/**
	 * Split payments of the current invoice, keyed by SplitAmount id. A duplicate id keeps the
	 * last entry. PrintPaidAmount walks it in HashMap order.
	 */
	private Map<Integer,SplitAmount> paidList;
	
	/**
	 * Display text of a period mapped to its open and close times. OnInvoiceDateClick and
	 * OnInvoiceDateExport look periods up by this text.
	 */
	private Map<String,InvoiceDate> invoiceDateList;
	/**
	 * Open time mapped to display text. InsertInvoiceDateItem uses it to drop repeated periods,
	 * and the search button hands it to the date selection dialog.
	 */
	private Map<Long,String> invoiceDateListMap;
	
	/**
	 * The visible window. startDate is inclusive, and an endDate of 0 means no upper bound, so
	 * (0,0) shows every loaded invoice.
	 */
	private long startDate = 0;
	private long endDate = 0;
	
	private String selectedDateText;
	/**
	 * True while a print or void worker thread runs; UpdateProcess skips polling while it is set.
	 */
	private boolean printing;
    /**
     * The row last tapped. It is used by the details request, by VoidInvoice and for child-row
     * insertion.
     */
    private InvoiceItem selectedItem;
    private InvoiceCustomList invoiceCustomList;
	
	private ReceiptDetails receiptDetails;
	/**
	 * The uppercase receipt body built by GenerateReceiptText. GetPrintInvoiceDetails empties it
	 * first, so an empty value after a fetch means the fetch failed and the print loops skip that
	 * invoice.
	 */
	private String receiptText = "";
	/**
	 * Trailing text printed after receiptText. GenerateReceiptText resets it to "", so
	 * PrintReceiptLabel must run after the details fetch for its label to survive.
	 */
	private String receiptText2 = "";
    
	private View mainView;
	private InvoiceDateSelection invoiceDateSelection;
	private SortingIcon sortingIcon;
	
	/**
	 * Inflates the screen, looks up every header and action view, and wires them to the shared
	 * listeners. The field initializers for onClickListener and onCheckedChangeListener run before
	 * this body, so the listeners are already set when they are attached here.
	 */
	public Transaction(MainActivity target){
		this.mainActivity = target;
		
		// Inflated with no parent; the caller attaches the root through GetView, and SetTopView
		// adds the header afterwards.
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.transaction, null);
		
		transactionTopView = (LinearLayout)mainView.findViewById(R.id.transaction_TopView);
		
		transactionCheckAllButton = (CheckBox)mainView.findViewById(R.id.transaction_CheckAllButton);
		transactionSortByInvoiceIdButton = (LinearLayout)mainView.findViewById(R.id.transaction_SortByInvoiceIdButton);
		transactionSortByDateButton = (LinearLayout)mainView.findViewById(R.id.transaction_SortByDateButton);
		transactionSortByTableNoButton = (LinearLayout)mainView.findViewById(R.id.transaction_SortByTableNoButton);
		transactionSortByTotalButton = (LinearLayout)mainView.findViewById(R.id.transaction_SortByTotalButton);
		transactionSortByOrderByButton = (LinearLayout)mainView.findViewById(R.id.transaction_SortByOrderByButton);
		transactionSortByPaidByButton = (LinearLayout)mainView.findViewById(R.id.transaction_SortByPaidByButton);
		
		// SetFont returns the TextView it styles, so each label is looked up, styled and stored in
		// one statement.
		transactionInvoiceIdText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.transaction_InvoiceIdText),mainActivity.futuraLTMediumTypeFace);
		transactionDateText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.transaction_DateText),mainActivity.futuraLTMediumTypeFace);
		transactionTableNoText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.transaction_TableNoText),mainActivity.futuraLTMediumTypeFace);
		transactionTotalText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.transaction_TotalText),mainActivity.futuraLTMediumTypeFace);
		transactionOrderByText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.transaction_OrderByText),mainActivity.futuraLTMediumTypeFace);
		transactionPaidByText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.transaction_PaidByText),mainActivity.futuraLTMediumTypeFace);
		
		transactionInvoiceListView = (ListView)mainView.findViewById(R.id.transaction_InvoiceList);
		transactionSearchButton = (LinearLayout)mainView.findViewById(R.id.transaction_SearchButton);
		transactionAllButton = (LinearLayout)mainView.findViewById(R.id.transaction_AllButton);
		transactionVoidButton = (LinearLayout)mainView.findViewById(R.id.transaction_VoidButton);
		transactionPrintButton = (LinearLayout)mainView.findViewById(R.id.transaction_PrintButton);
		transactionRefreshTextView = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.transaction_RefreshText),mainActivity.futuraLTMediumTypeFace);

		// All sort headers and action buttons share one click listener, which tells them apart by
		// object identity.
		transactionSortByInvoiceIdButton.setOnClickListener(onClickListener);
		transactionSortByDateButton.setOnClickListener(onClickListener);
		
		transactionSortByTableNoButton.setOnClickListener(onClickListener);
		transactionSortByTotalButton.setOnClickListener(onClickListener);
		transactionSortByOrderByButton.setOnClickListener(onClickListener);
		
		transactionSortByPaidByButton.setOnClickListener(onClickListener);
		
		transactionSearchButton.setOnClickListener(onClickListener);
		transactionAllButton.setOnClickListener(onClickListener);
		transactionVoidButton.setOnClickListener(onClickListener);
		transactionPrintButton.setOnClickListener(onClickListener);
		// The header checkbox shares its listener with every invoice row, and only the header's
		// own changes trigger CheckAllItems.
		transactionCheckAllButton.setOnCheckedChangeListener(onCheckedChangeListener);
		
		invoiceItemList = new HashMap<String,InvoiceItem>();
		invoiceItemIdMap = new HashMap<String,String>();
		itemDataList = new ArrayList<InvoiceItem>();
		itemDataPrintList = new ArrayList<InvoiceItem>();
		
		remarkList = new HashMap<Integer,Remark>();
		paidList = new HashMap<Integer,SplitAmount>();
		invoiceDateList = new HashMap<String,InvoiceDate>();
		invoiceDateListMap = new HashMap<Long,String>();
		
		receiptDetails = new ReceiptDetails(mainActivity);
		
		invoiceDateSelection = new InvoiceDateSelection(mainActivity);
		// Registering this object routes period taps and export requests to OnInvoiceDateClick and
		// OnInvoiceDateExport.
		invoiceDateSelection.SetCallBack(this);
		
		// A single sort-arrow view; SortingBy moves it to whichever header was tapped last.
		sortingIcon = new SortingIcon(mainActivity);
	}
	
	public void SetTopView(View v){
		// Stretches the given view to the container before appending it.
		v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		transactionTopView.addView(v);
	}
	
	/**
	 * One tenth of the list height, so ten rows fill the list; an 800 px list gives 80. It returns
	 * 0 before the list has been laid out.
	 */
	public int GetItemHeight(){
		return transactionInvoiceListView.getHeight()/10;
	}
	
	/**
	 * Blocking request for remarks. It parses three parallel arrays in which index i describes one
	 * remark, and rounds each charge to two decimals.
	 */
	public void GetRemarkList(){
		Utilities.PromptLoading(mainActivity, true);
		
		mainActivity.networkConnection.SetMethodName("getAllRemarkList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName",mainActivity.userName);
		mainActivity.networkConnection.AddParams("password",mainActivity.password);
		
		String result = mainActivity.networkConnection.PostResult();
		
		try {
			
			if(result!=null && !result.equals("")){
				
				JSONObject resultObject = new JSONObject(result);
				
				if(resultObject != null){
					
					if(resultObject.getInt("result")==0){
						
						JSONArray remarkIdArray = resultObject.getJSONArray("remarkId");
						JSONArray remarkNameArray = resultObject.getJSONArray("remarkName");
						JSONArray remarkChargeArray = resultObject.getJSONArray("remarkCharge");
						
						// The clear runs only after all three arrays are found, so a reply that is
						// rejected or lacks an array leaves the previous remarks in place.
						remarkList.clear();
						
						for(int i=0;i<remarkIdArray.length();i++){
							
							Remark remark = new Remark(
									remarkIdArray.getInt(i),
									remarkNameArray.getString(i),
									Utilities.RoundTwoDecimals(remarkChargeArray.getDouble(i))
									);
							
							remarkList.put(remark.id, remark);
						}
						
					}
				}
			}
			
        } catch (JSONException e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Asynchronous request for one page of invoices. A counter of 0 starts a fresh pull and shows
	 * the loading prompt; later pages come from the callback with the server's counter and do not
	 * show it again.
	 */
	public void GetInvoiceList(int counter){
		if(counter==0){
			Utilities.PromptLoading(mainActivity, true);
		}
		
		mainActivity.networkConnection.SetMethodName("getInvoiceList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName",""+mainActivity.userName);
		mainActivity.networkConnection.AddParams("password",""+mainActivity.password);
		mainActivity.networkConnection.AddParams("counter",""+counter);
		
		// The reply goes to getInvoiceList, which may call back here with the next counter.
		mainActivity.networkConnection.PostResult(getInvoiceList);
	}
	
	/**
	 * Asynchronous request for the list of sales periods; the reply goes to
	 * getInvoiceDateListCallBack.
	 */
	public void GetInvoiceDateList(){
		Utilities.PromptLoading(mainActivity, true);
		
		mainActivity.networkConnection.SetMethodName("getInvoiceDateList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName",""+mainActivity.userName);
		mainActivity.networkConnection.AddParams("password",""+mainActivity.password);
		
		mainActivity.networkConnection.PostResult(getInvoiceDateListCallBack);
	}
	
	/**
	 * Parses fifteen parallel arrays in which index i is one invoice, and upserts each through
	 * InsertInvoiceItem so repeated polls update rows in place.
	 */
	protected NetworkResultCallBack getInvoiceList = new NetworkResultCallBack(){
		
		public void Callback(final String result) {
			
			mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This gets executed on the UI thread so it can safely modify Views
                    String errorMessage = "";
                    
                    try {
						
						if(result!=null && !result.equals("")){
							
							JSONObject resultObject = new JSONObject(result);
							
							Utilities.Debug("result>>:"+result);
							
							if(resultObject != null){
								
								if(resultObject.getInt("result")==0){
									
									JSONArray invoiceIdArray = resultObject.getJSONArray("id");
									JSONArray invoiceCashierArray = resultObject.getJSONArray("cashier");
									JSONArray invoiceCreateDateArray = resultObject.getJSONArray("create_date");
									JSONArray invoiceStatusArray = resultObject.getJSONArray("status");
									JSONArray invoiceDiscountArray = resultObject.getJSONArray("discount");
									JSONArray invoiceServiceChargeArray = resultObject.getJSONArray("serviceCharge");
									JSONArray invoiceGSTArray = resultObject.getJSONArray("gst");
									
									JSONArray invoiceDiscountTypeArray = resultObject.getJSONArray("discountType");
									JSONArray invoiceDiscountPriceArray = resultObject.getJSONArray("discountPrice");
									
									JSONArray invoicePaymentTypeArray = resultObject.getJSONArray("paymentType");
									JSONArray invoiceCashPaidArray = resultObject.getJSONArray("cashPaid");
									
									JSONArray invoiceTableIdArray = resultObject.getJSONArray("tableId");
									JSONArray invoiceTotalArray = resultObject.getJSONArray("total");
									JSONArray invoiceOrderByArray = resultObject.getJSONArray("orderBy");
									JSONArray invoicePaidByArray = resultObject.getJSONArray("paidBy");
									
									
									// The loop length comes from the id array. If another array is
									// shorter, getX throws, the error alert is shown, and rows
									// inserted before the throw stay.
									for(int i=0;i<invoiceIdArray.length();i++){
										
										
										InsertInvoiceItem(
												invoiceIdArray.getString(i),
												invoiceCashierArray.getString(i),
												invoiceCreateDateArray.getLong(i),
												invoiceStatusArray.getInt(i),
												invoiceDiscountArray.getInt(i),
												invoiceServiceChargeArray.getInt(i),
												invoiceGSTArray.getInt(i),
												
												invoiceDiscountTypeArray.getInt(i),
												invoiceDiscountPriceArray.getDouble(i),
												
												invoicePaymentTypeArray.getInt(i),
												invoiceCashPaidArray.getDouble(i),
												
												invoiceTableIdArray.getString(i),
												Utilities.RoundTwoDecimals(invoiceTotalArray.getDouble(i)),
												invoiceOrderByArray.getString(i),
												invoicePaidByArray.getString(i)
											);
									}
									
									
									// Redraws only when the reported counter is 100 or less. For
									// example, replies with counters 250, 150, 50 and 0 redraw
									// only on the last two, while each positive counter still
									// fetches the next page.
									if(resultObject.getInt("counter")<=100){
										UpdateInvoiceListView(startDate,endDate);
									}
									
									// Stamped after every successful page, including the
									// intermediate ones.
									SetRefreshTime(new Date());
									
									// a positive counter means more invoices remain to be fetched
									if(resultObject.getInt("counter")>0){
										GetInvoiceList(resultObject.getInt("counter"));
									}	
								}else{
									errorMessage = resultObject.getString("errorMessage");
								}
							}
		
						}else{
							errorMessage = "Failed to retrieve invoice list";
						}
						
		            } catch (JSONException e) {
		            	e.printStackTrace();
		            	errorMessage = "Failed to retrieve invoice list";
		            }
                    
                    if(!errorMessage.equals("")){
	            		Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
	            	}
                    
                    // The loading prompt is hidden after every reply, both on success and on
                    // error.
                    Utilities.PromptLoading(mainActivity, false);
                }
            });
		}
    };
	
	/**
	 * Rebuilds the period list from parallel openingDate and closingDate arrays and then picks the
	 * window to show.
	 */
	protected NetworkResultCallBack getInvoiceDateListCallBack = new NetworkResultCallBack(){
		
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This gets executed on the UI thread so it can safely modify Views
                	String errorMessage = "";
                    
                    try {
						
						if(result!=null && !result.equals("")){
							
							JSONObject resultObject = new JSONObject(result);
							
							Utilities.Debug("result:"+result);
							
							if(resultObject != null){
								
								if(resultObject.getInt("result")==0){
									
									// Clears the periods and resets startDate and endDate to 0
									// before the reload; InsertInvoiceDateItem may then set them
									// to an open period.
									ClearInvoiceDateItem();
									
									JSONArray openingDateArray = resultObject.getJSONArray("openingDate");
									JSONArray closingDateArray = resultObject.getJSONArray("closingDate");
									
									for(int i=0;i<openingDateArray.length();i++){
										InsertInvoiceDateItem(
												openingDateArray.getLong(i),
												closingDateArray.getLong(i)
											);
									}
									
									
									// Still (0,0) here only if no period had closeDate 0. The
									// period with the latest close time is then chosen: for
									// (100,200) and (300,400), the window becomes 300 to 400. With
									// the strict >, a tie keeps whichever period HashMap order
									// gave first.
									if(startDate==0&&endDate==0){
										for(InvoiceDate id:invoiceDateList.values()){
											if(id.closeDate>endDate){
												startDate = id.openDate;
												endDate = id.closeDate;
											}
										}	
									}
									
									// Redraws even when the window is unchanged, so the first date
									// load also shows the invoices.
									UpdateInvoiceListView(startDate,endDate);
									
								}else{
									errorMessage = resultObject.getString("errorMessage");
								}
							}
						}else{
							errorMessage = "Failed to retrieve invoice date list";
						}
						
		            } catch (JSONException e) {
		            	e.printStackTrace();
		            	errorMessage = "Failed to retrieve invoice date list";
		            }
                    
                    if(!errorMessage.equals("")){
	            		Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
	            	}
                    
                    Utilities.PromptLoading(mainActivity, false);
                }
            });
			
		}
    };
	
	/**
	 * Resets the window to (0,0), which means all time, and empties both period maps.
	 */
	public void ClearInvoiceDateItem(){
    	startDate = 0;
    	endDate = 0;
    	invoiceDateList.clear();
    	invoiceDateListMap.clear();
    }
	
	/**
	 * Ignores a period whose open time is already known. A closeDate of 0 marks the period still
	 * open: it is labelled "Today" and becomes the window from its open time with no end. Closed
	 * periods are labelled with both formatted times.
	 */
	public void InsertInvoiceDateItem(
			long openDate,
			long closeDate
	){
		
		if(!invoiceDateListMap.containsKey(openDate)){
			String dateText;
			
			if(closeDate==0){
				startDate = openDate;
				endDate = closeDate;
				dateText = "Today";
			}else{
				// Uses 12-hour time with an AM/PM marker, and the label ends up as the key in
				// invoiceDateList.
				dateText = Utilities.FormatDate(new Date(openDate),"dd MM yyyy hh:mma - ")
			    		+Utilities.FormatDate(new Date(closeDate),"dd MM yyyy hh:mma");
			}
			
			InvoiceDate invoiceDate = new InvoiceDate(
					openDate,
					closeDate);
			
		    invoiceDateList.put(dateText,invoiceDate);
		    invoiceDateListMap.put(openDate, dateText);
		}
	}
	
	/**
	 * Upserts one invoice. A known id gets its existing row refreshed, and a new id gets a new row
	 * keyed by its view hash in both maps.
	 */
	public void InsertInvoiceItem(
		String id,
		String cashier,
		long date,
		int status,
		int discount,
		int serviceCharge,
		int gst,
		
		int discountType,
		double discountPrice,
		
		int paymentType, 
		double cashPaid,
		
		String tableId,
		double total,
		String orderBy,
		String paidBy
	){
		InvoiceItem invoiceItem;
		
		if(invoiceItemIdMap.containsKey(id)){
			
			invoiceItem = invoiceItemList.get(invoiceItemIdMap.get(id));
			
			if(invoiceItem!=null){
				invoiceItem.SetData(id,date,cashier,status,discount,serviceCharge,gst,discountType,discountPrice,paymentType,cashPaid,tableId,total,orderBy,paidBy);
			}
			
			invoiceItemIdMap.remove(invoiceItem);
			invoiceItemIdMap.put(id,""+invoiceItem.GetView().hashCode());
			
		}else{
			// The row is given this screen's click and check listeners, so taps on it reach
			// onClickListener and ItemClicked.
			invoiceItem = new InvoiceItem(mainActivity,false,onClickListener,onCheckedChangeListener);
			invoiceItem.SetData(id,date,cashier,status,discount,serviceCharge,gst,discountType,discountPrice,paymentType,cashPaid,tableId,total,orderBy,paidBy);
			invoiceItemList.put(invoiceItem.GetView().hashCode()+"",invoiceItem);
			invoiceItemIdMap.put(id, invoiceItem.GetView().hashCode()+"");
			
		}
	}
	
	/**
	 * Returns sort key mapped to invoiceItemList key, for rows inside the date window that match
	 * filterText. The map's iteration order is the display order. Every key ends with the running
	 * counter i, so rows with equal field values never collide.
	 */
	public Map<String,String> SortByItemName(){
		Map<String,String> sortedMap = new HashMap<String,String>();
		int i=0;
		
		for(String key:invoiceItemList.keySet()){
			
			InvoiceItem item = invoiceItemList.get(key);
			
			boolean endDateValid;
			
			// With endDate 0 any invoice at or after startDate passes; otherwise the end is
			// inclusive.
			if(endDate>0){
				endDateValid = (item.GetDateTime()>endDate)?false:true;
			}else{
				endDateValid = true;
			}
			
			// A row is skipped only when none of the five fields contains filterText. The date,
			// paid-by, order-by and table fields are lowercased but the invoice id is not, so a
			// filter containing uppercase letters can match only the invoice id.
			if(!filterText.equals("")){
				if(
					("" + item.GetInvoiceId()).contains(filterText) == false &&
					item.GetDate().toLowerCase().contains(filterText) == false &&
					item.GetPaidBy().toLowerCase().contains(filterText) == false &&
					item.GetOrderBy().toLowerCase().contains(filterText) == false &&
					item.GetTableId().toLowerCase().contains(filterText) == false
				){
					continue;
				}
			}
			
			if(	
			   item.GetDateTime()>=startDate &&
			   endDateValid
			){	
				// The default key, used by both invoice-id variants. A five-digit length prefix
				// makes shorter ids sort first, so "9" gets "000019…" and sorts before "10" with
				// "0000210…", matching numeric order.
				String temp = String.format("%05d",item.GetInvoiceId().length())+item.GetInvoiceId().toLowerCase()+i;
				
				switch(sorting){
				case BY_DATE:
				case BY_DATE_DISORDER:
					// Millisecond times of equal digit length compare as text in time order, and
					// the comparison is settled before the appended counter is reached unless the
					// times are equal.
					temp = ("_"+item.GetDateTime())+i;
					break;
				case BY_DISCOUNT:
				case BY_DISCOUNT_DISORDER:
					temp = (item.GetDiscount())+"_"+i;
					break;
				case BY_SERVICE_CHARGE:
				case BY_SERVICE_CHARGE_DISORDER:
					temp = (item.GetServiceCharge())+"_"+i;
					break;
				case BY_GST:
				case BY_GST_DISORDER:
					temp = (item.GetGST())+"_"+i;
					break;
				case BY_CASHIER:
				case BY_CASHIER_DISORDER:
					// The NUL separator sorts below every other character, so "ann" comes before
					// "anna" whatever counter follows.
					temp = item.GetCashier().toLowerCase()+"\0"+i;
					break;
				case BY_STATUS:
				case BY_STATUS_DISORDER:
					temp = (item.GetStatus())+"_"+i;
					break;
				case BY_TABLENO:
				case BY_TABLENO_DISORDER:
					// Table ids use the same length prefix, so "5" sorts before "12".
					temp = String.format("%05d",item.GetTableId().length())+item.GetTableId()+"_"+i;
					break;
				case BY_TOTAL:
				case BY_TOTAL_DISORDER:
					// Pads to 15 characters with zeros, so 12.5 becomes "000000000012.50" and text
					// order follows numeric order for non-negative totals.
					temp = String.format("%015.2f",item.GetTotal())+"_"+i;
					break;
				case BY_ORDER_BY:
				case BY_ORDER_BY_DISORDER:
					temp = (item.GetOrderBy())+"_"+i;
					break;
				case BY_PAID_BY:
				case BY_PAID_BY_DISORDER:
					temp = (item.GetPaidBy())+"_"+i;
					break;
				default:
					break;
				}

				sortedMap.put(temp,key);
				i++;
			}
		}

		// odd ordinals are the descending variants: prefix keys with a reversed index
		if((sorting.ordinal()%2)==1){
			// After one ascending sort, each key is prefixed with a counter that falls from size
			// to 1, so the second sort reverses the order. Rows A<B<C become 00003_A, 00002_B and
			// 00001_C and display as C, B, A.
			Map<String,String> sortedTempMap = new HashMap<String,String>();
			sortedMap = Utilities.SortByKeys(sortedMap);
			int j=sortedMap.size();
			
			for(Map.Entry<String,String> me:sortedMap.entrySet()){
				String temp = ((""+String.format("%05d",j))+"_"+me.getKey());
				sortedTempMap.put(temp,me.getValue());
				j--;
			}
			
			sortedMap = sortedTempMap;
		}
		
		// The final key sort fixes the display order for both directions.
		return Utilities.SortByKeys(sortedMap);
	}
	
	/**
	 * Synchronized on this object because it is reached from UI callbacks and from the UI posts of
	 * worker threads. It stores the window, builds parallel row and id arrays in sorted order and
	 * swaps in a new adapter; an empty result clears the list.
	 */
	public synchronized void UpdateInvoiceListView(
			long startDate,
			long endDate
		){
		this.startDate = startDate;
		this.endDate = endDate;
		
		if(invoiceItemList.size()>0){
			
			Map<String,String> sortedMap = SortByItemName();
			
			if(sortedMap.size()>0){
				
				int i=0;
				int listSize = sortedMap.size();
				
				// Stops at the first match, so the child rows are counted once and the arrays get
				// exactly enough slots.
				for(String key:sortedMap.values()){
					if(selectedItem != null){
						if(key.equals(""+selectedItem.GetView().hashCode())){
							listSize += itemDataList.size();
							break;
						}
					}
				}
				
				String[] invoiceId = new String[listSize];
				InvoiceItem[] invoiceArray = new InvoiceItem[listSize];
				
				for(Map.Entry<String,String> me:sortedMap.entrySet()){
					
					invoiceArray[i] = invoiceItemList.get(me.getValue());
					
					String tempInvoiceId = invoiceArray[i].GetInvoiceId();
					invoiceId[i] = tempInvoiceId;
					i++;
					
					if(selectedItem != null){
						if(me.getValue().equals(""+selectedItem.GetView().hashCode())){
							
							// Child rows follow their parent directly and repeat its invoice id.
							for(InvoiceItem invItem : itemDataList){
								
								invoiceArray[i] = invItem;
								invoiceId[i] = tempInvoiceId;
								i++;
							}
						}
					}
				}
				
				// Saves the scroll position before replacing the adapter and restores it
				// afterwards, so a refresh does not jump back to the top.
				Parcelable state = transactionInvoiceListView.onSaveInstanceState();
				invoiceCustomList = new InvoiceCustomList(mainActivity,invoiceArray, invoiceId);
				transactionInvoiceListView.setAdapter(invoiceCustomList);
				invoiceCustomList.notifyDataSetChanged();
				transactionInvoiceListView.onRestoreInstanceState(state);
				
			}else{
				transactionInvoiceListView.setAdapter(null);
			}
		}else{
			transactionInvoiceListView.setAdapter(null);
		}
	}
	
	/**
	 * Sends the export request with no callback, so nothing on this screen reacts to the reply.
	 */
	public void ExportInvoiceReport(
			long startDate,
			long endDate
	){
		mainActivity.networkConnection.SetMethodName("exportInvoicesReport");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName",""+mainActivity.userName);
		mainActivity.networkConnection.AddParams("password",""+mainActivity.password);
		mainActivity.networkConnection.AddParams("openingDate",""+startDate);
		mainActivity.networkConnection.AddParams("closingDate",""+endDate);
		
		mainActivity.networkConnection.PostResult(null);
	}
	
	/**
	 * Shows the time as "Today, hh:mma" when the day-and-month text equals today's; only day and
	 * month are compared.
	 */
	public void SetRefreshTime(Date date){
		Utilities.Debug("Date "+date);
		String text = Utilities.FormatDate(date,"dd MMM, hh:mma");
		
		if(Utilities.FormatDate(date,"dd MMM").equals(Utilities.FormatDate(new Date(),"dd MMM"))){
			text = "Today, " + Utilities.FormatDate(date,"hh:mma");
		}
		
		transactionRefreshTextView.setText("Updated at "+text);
	}
	
	/**
	 * Every row shares this listener with the header, but only the header reacts here. Row check
	 * states are read later through IsChecked.
	 */
	protected CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			
			Utilities.Debug("CompoundButton "+buttonView+":"+transactionCheckAllButton);
			
			if(buttonView==transactionCheckAllButton){
				CheckAllItems(isChecked);
				
			}
		}
	};
	
	/**
	 * Highlights the row whose view is v and makes every other row transparent, comparing views by
	 * identity.
	 */
	public void ItemClicked(View v){
		for(InvoiceItem item:invoiceItemList.values()){
			if(item.GetView()==v){
				item.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
			}else{
				item.GetView().setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
	
	/**
	 * Tapping the active column switches to its twin at ordinal+1 and turns the arrow to 270°. Any
	 * other tap selects the column's ascending constant and turns the arrow to 90°. With BY_TOTAL
	 * active, tapping Total gives BY_TOTAL_DISORDER; tapping again gives BY_TOTAL, because
	 * BY_TOTAL_DISORDER no longer equals the constant passed.
	 */
	public void SortingBy(
			LinearLayout button,
			SORTING sortBy
	){
        
		if(sorting == sortBy){
			
			sorting = SORTING.values()[sortBy.ordinal()+1];
			
			sortingIcon.SetRotation(270.f);
			
		}else{
			sorting = sortBy;
			sortingIcon.SetRotation(90.f);
		}
        
        // Attaches the shared arrow view to the tapped header.
        button.addView(sortingIcon.GetView());
        UpdateInvoiceListView(startDate,endDate);
	}
	
	/**
	 * Opens a calendar preset to now; a picked date arrives at onDateSetListener.
	 */
	public void SearchInvoiceDialog(){
		CustomCalendar customCalendar = new CustomCalendar(mainActivity,onDateSetListener,true);
		customCalendar.SetDate(R.string.search_invoice, Calendar.getInstance());
		customCalendar.Show(true);
	}
	
	/**
	 * Keeps the picked day as "dd MMM yyyy" text and redraws with the window unchanged.
	 */
	public void SearchInvoiceByDate(Date date){
		selectedDateText = Utilities.FormatDate(date, "dd MMM yyyy");
		UpdateInvoiceListView(startDate,endDate);
	}
	
	/**
	 * Changes only rows that pass the current filter and window; hidden rows keep their check
	 * state. PrintVoidReceipt and RePrintReceipt act on every checked row in invoiceItemList,
	 * shown or not.
	 */
	public void CheckAllItems(boolean check){
		
		if(invoiceItemList.size()>0){
			
			Map<String,String> sortedMap = SortByItemName();
			
			if(sortedMap.size()>0){
				int i=0;
				int listSize = sortedMap.size();
				
				String[] invoiceId = new String[listSize];
				InvoiceItem[] invoiceArray = new InvoiceItem[listSize];
				
				for(Map.Entry<String,String> me:sortedMap.entrySet()){
					
					invoiceArray[i] = invoiceItemList.get(me.getValue());
					invoiceArray[i].SetCheck(check);
				}
			}
		}
	}
	
	public void VoidInvoiceConfirmation(){
		// "Yes" runs voidInvoiceListener; "No" has no listener.
		Utilities.PromptDialog(mainActivity, "Confirmation", "Void selected invoice?", "Yes", "No",voidInvoiceListener,null);
	}
	
	/**
	 * Blocking void request. On result 0 it posts to the UI thread setting status 2, which
	 * ShowReceiptDetails shows as voided, and refreshing the list, and returns true. Every other outcome shows an alert where there
	 * is a message and returns false.
	 */
	public boolean VoidInvoices(final InvoiceItem invoice){
		
		if(invoice!=null){
			mainActivity.networkConnection.SetMethodName("voidInvoice");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName",mainActivity.userName);
			mainActivity.networkConnection.AddParams("password",mainActivity.password);
			mainActivity.networkConnection.AddParams("invoiceId",invoice.GetInvoiceId());
			String result = mainActivity.networkConnection.PostResult();
			String errorMessage = "";
			
	        Utilities.Debug("result "+result);
	        
	        try {
				
				if(result!=null && !result.equals("")){
					
					JSONObject resultObject = new JSONObject(result);
					
					if(resultObject != null){
						
						if(resultObject.getInt("result")==0){
							// The caller is a worker thread, so the status change and redraw are
							// posted to the UI thread and may run after true has been returned.
							mainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									invoice.SetStatus(2);
									UpdateInvoiceListView(startDate,endDate);
								}
							});
							return true;
						}else{
							errorMessage = resultObject.getString("errorMessage");
						}
					}
				}else{
					errorMessage = "Failed to void Invoice";
				}
				
            } catch (JSONException e) {
            	e.printStackTrace();
            	errorMessage = "Failed to void Invoice";
            }
            
            if(!errorMessage.equals("")){
            	final String alertMessage = errorMessage;
            	mainActivity.runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
            			Utilities.PromptAlert(mainActivity, "Error", alertMessage, "OK");
            		}
            	});
        	}
		}
		
		return false;
	}
	
	/**
	 * Asynchronous void of the single selected invoice, or an alert when nothing is selected.
	 */
	public void VoidInvoice(){
		
		if(selectedItem != null){
			Utilities.PromptLoading(mainActivity, true);
			
			mainActivity.networkConnection.SetMethodName("voidInvoice");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName",mainActivity.userName);
			mainActivity.networkConnection.AddParams("password",mainActivity.password);
			mainActivity.networkConnection.AddParams("invoiceId",selectedItem.GetInvoiceId());

	        mainActivity.networkConnection.PostResult(voidInvoiceCallBack);
		}else{
			Utilities.PromptAlert(mainActivity, "Error", "Please select an Invoice", "OK");
		}
	}
	
	protected NetworkResultCallBack voidInvoiceCallBack = new NetworkResultCallBack(){
		
		public void Callback(final String result) {
			
			mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This gets executed on the UI thread so it can safely modify Views
                	String errorMessage = "";
                    
                    try {
						
						if(result!=null && !result.equals("")){
							
							JSONObject resultObject = new JSONObject(result);
							
							Utilities.Debug("result:"+result);
							
							if(resultObject != null){
								
								if(resultObject.getInt("result")==0){
									// On success it marks the invoice at selectedItem as voided,
									// redraws, then starts PrintVoidReceipt, which works from the
									// checked rows rather than selectedItem.
									selectedItem.SetStatus(2);
									UpdateInvoiceListView(startDate,endDate);
									
									PrintVoidReceipt();
									
								}else{
									errorMessage = resultObject.getString("errorMessage");
								}
							}
		
						}else{
							errorMessage = "Failed to void Invoice";
						}
						
		            } catch (JSONException e) {
		            	e.printStackTrace();
		            	errorMessage = "Failed to void Invoice";
		            }
                    
                    if(!errorMessage.equals("")){
	            		Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
	            	}
                    
                    Utilities.PromptLoading(mainActivity, false);
                }
            });
		}
    };
	
	/**
	 * Confirmation "Yes" handler. PrintVoidReceipt runs the void requests on its own worker
	 * thread.
	 */
	protected View.OnClickListener voidInvoiceListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Shown here and hidden by PrintVoidReceipt's final UI post.
			Utilities.PromptLoading(mainActivity, true);
			
			Thread t = new Thread() {
				
			       public void run() {
			    	   PrintVoidReceipt();
				    }
				};
			
			t.start();
			
		}
	};
	
	/**
	 * For each checked invoice: void it, and only on success fetch its details and print a VOID
	 * receipt, then cut. Everything runs on a worker thread, and printing suspends UpdateProcess
	 * polling meanwhile. counter counts checked invoices whether or not the void succeeds.
	 */
	public void PrintVoidReceipt(){
		new Thread(new Runnable() {
            @Override
            public void run() {
            	printing = true;
				
				int counter=0;
				
				if(invoiceItemList.size()>0){
					
					// Walks HashMap values, so invoices print in map order, not in the order shown
					// on screen.
					for(InvoiceItem item:invoiceItemList.values()){
						
						if(item.IsChecked()){
							
							counter++;
							
							if(VoidInvoices(item)){
								
								// Refills itemDataPrintList, paidList and receiptText for this
								// invoice. A failed fetch leaves receiptText empty, which the next
								// test uses to skip printing.
								GetPrintInvoiceDetails(item);

								if(mainActivity.printer != null && !receiptText.equals("")){

									// Connects on first use and reuses an open connection for
									// later invoices.
									if(!mainActivity.printer.IsOpened()){
										mainActivity.printer.Connect();
									}

									PrintReceipt2();

									mainActivity.printer.FullCutPaper();

									// Each printed receipt waits 500 ms, so 4
									// invoices add at least 2 s.
									try{
										//wait for 500ms
										Thread.sleep(500);
									}catch(Exception e){}
								}
							}
						}
					}
					
				}
				
				// Copied to a final local so the anonymous Runnable can capture it.
				final int checkedCount = counter;
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utilities.PromptLoading(mainActivity, false);
						
						if(checkedCount==0){
							Utilities.PromptAlert(mainActivity, "Error", "Please select an Invoice", "OK");
						}
					}
				});
				
				// Cleared only after the whole loop, so polling stays paused for the entire batch.
				printing = false;
            }
        }).start();
	}
	
	/**
	 * Reprints every checked invoice without voiding it. Each copy gets a "RE-PRINT" box after the
	 * body and a RECEIPT banner for status 1 or a VOID banner for any other status, with the same
	 * 500 ms wait between cuts.
	 */
	public void RePrintReceipt(){
		new Thread(new Runnable() {
            @Override
            public void run() {
            	printing = true;
				
				int counter=0;
				
				if(invoiceItemList.size()>0){
					
					for(InvoiceItem item:invoiceItemList.values()){
						
						if(item.IsChecked()){
							
							counter++;
							
							Utilities.Debug("GetInvoiceId "+item.GetInvoiceId());
							GetPrintInvoiceDetails(item);
							
							if(mainActivity.printer != null && !receiptText.equals("")){
								
								if(!mainActivity.printer.IsOpened()){
									mainActivity.printer.Connect();
								}
								
								// Must follow GetPrintInvoiceDetails, because GenerateReceiptText
								// resets receiptText2 to "" and would erase the label.
								PrintReceiptLabel("RE-PRINT");
								
								if(item.GetStatus()==1){
									PrintReceipt();
								}else{
									PrintReceipt2();
								}
								
								mainActivity.printer.FullCutPaper();
								
								try{
									//wait for 500ms
									Thread.sleep(500);
								}catch(Exception e){}
							}
						}
					}
				}
				
				final int checkedCount = counter;
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(checkedCount==0){
							Utilities.PromptAlert(mainActivity, "Error", "Please select an Invoice", "OK");
						}
						
						Utilities.PromptLoading(mainActivity, false);
					}
				});
				
				printing = false;
            }
        }).start();
	}
	
	/**
	 * Formats one line item as receipt lines. Quantity sits on the left, and name and price are
	 * merged into a 36-character field that is in turn merged to the full receipt width.
	 */
	public String PrintText(InvoiceItem invoiceItem){
		
		String printText = "";
		String itemName = invoiceItem.GetItemName();
		
		// Names of exactly 26 characters take the single-line branch. A 60-character name prints
		// as 26, 26 and 8 characters on three lines, with quantity and price only on the first.
		if(itemName.length()>26){
			
			Utilities.Debug("itemName "+itemName);
			
			String quantity = ""+invoiceItem.GetQuantity();
			String amount = "$"+Utilities.RoundTwoDecimalsInText(invoiceItem.GetTotalPrice());
			
			// long names wrap over several lines; only the first line carries quantity and price
			while(itemName.length()>26){
				
				printText += Utilities.MergeStringWithSpace(
						quantity,
						Utilities.MergeStringWithSpace(itemName.substring(0,26),amount,36),
						Utilities.RECEIPTMAXLENGTH
					)+"\n";
				
				itemName = itemName.substring(26);
				
				quantity = "";
				amount = "";
			}
			
			printText += Utilities.MergeStringWithSpace(
					"",
					Utilities.MergeStringWithSpace(itemName,"",36),
					Utilities.RECEIPTMAXLENGTH
				)+"\n";
			
		}else{
			printText += Utilities.MergeStringWithSpace(
					invoiceItem.GetQuantity()+"",
					Utilities.MergeStringWithSpace(itemName,"$"+Utilities.RoundTwoDecimalsInText(invoiceItem.GetTotalPrice()),36),
					Utilities.RECEIPTMAXLENGTH
				)+"\n";
		}	
		
		// A percentage discount is labelled with its rate; otherwise a positive amount is labelled
		// plainly as a discount.
		if(invoiceItem.GetDiscount()>0){
			printText += Utilities.MergeStringWithSpace(
					"",
					Utilities.MergeStringWithSpace(invoiceItem.GetDiscount()+"% Discount","(-$"+Utilities.RoundTwoDecimalsInText(invoiceItem.GetTotalDiscountAmount())+")",36),Utilities.RECEIPTMAXLENGTH)+"\n";
		}else if(invoiceItem.GetTotalDiscountAmount()>0){
			printText += Utilities.MergeStringWithSpace(
					"",
					Utilities.MergeStringWithSpace("Discount","(-$"+Utilities.RoundTwoDecimalsInText(invoiceItem.GetTotalDiscountAmount())+")",36),Utilities.RECEIPTMAXLENGTH)+"\n";
		}
		
		String remark = invoiceItem.GetRemark();
		
		if(!remark.equals("")){
			
			// The parentheses count toward the 26-character wrap limit, and the remark charge
			// appears only on the first wrapped line.
			remark = "(" + remark + ")";

			if(remark.length()>26){
				String remarkCharge = "$"+Utilities.RoundTwoDecimalsInText(invoiceItem.GetRemarkCharges());
				
				while(remark.length()>26){
					
					printText += Utilities.MergeStringWithSpace(
							"",
							Utilities.MergeStringWithSpace(remark.substring(0,26),remarkCharge,36),
							Utilities.RECEIPTMAXLENGTH
						)+"\n";
					
					remark = remark.substring(26);
					remarkCharge = "";
				}
				
				printText += Utilities.MergeStringWithSpace(
						"",
						Utilities.MergeStringWithSpace(remark,"",36),
						Utilities.RECEIPTMAXLENGTH
					)+"\n";
				
			}else{
				printText += Utilities.MergeStringWithSpace(
						"",
						Utilities.MergeStringWithSpace(remark,"$" + Utilities.RoundTwoDecimalsInText(invoiceItem.GetRemarkCharges()),36),
						Utilities.RECEIPTMAXLENGTH
						)+"\n";
			}
		}
		
		return printText;
	}
	
	/**
	 * Concatenates the lines of every item in itemDataPrintList; an empty list gives "".
	 */
	public String GetPrintText(){
		String printText = "";
		
		for(InvoiceItem invoiceItem : itemDataPrintList){
			printText += PrintText(invoiceItem);
		}
		
		return printText;
	}
	
	/**
	 * Sums the after-discount totals and rounds once at the end, not per item.
	 */
	public double GetTotalItemsPrice(){
		double price = 0;
		
		for(InvoiceItem invoiceItem : itemDataPrintList){
			price += invoiceItem.GetTotalAfterDiscount();
		}
		
		return Utilities.RoundTwoDecimals(price);
	}
	
	/**
	 * Replaces receiptText2 with a 20-character-wide box of '#', each row indented by 12 spaces.
	 * For "RE-PRINT", START is (20-8)/2 = 6, and the middle row is '#', five spaces, "RE-PRINT ",
	 * four spaces and '#'. A label of 19 or more characters gives START ≤ 0, which the i>0 test
	 * never reaches, so the middle row has no text.
	 */
	public void PrintReceiptLabel(String text){
        
        receiptText2 = "\n\n";
        
        final int MAXLENGTH = 20;

        int START = (MAXLENGTH - text.length())/2;

        // three rows of '#', the middle one holding the label centred
        for(int k=0;k<3;k++){

            String rowText = "            ";

            for(int i=0;i<MAXLENGTH;i++){
                
                if((k==1)&&(i>0)&&(i<MAXLENGTH-1)){
                    
                    if(i==START){
                        rowText += text+" ";
                        // Skips past the label and its trailing space; the loop's i++ then moves
                        // to the next free column.
                        i += text.length();
                        
                    }else{
                        rowText += " ";
                    }

                }else{
                    rowText += "#";
                }
            }

            receiptText2 += rowText+"\n";
        }
    }
	
	/**
	 * Builds receiptText from the fixed header, then table and cashier, waiter, invoice number
	 * with date and time, and column titles, followed by the line items. PrintAllCharges,
	 * PrintPaidAmount and PrintPaymentType then each append their lines and pass the running
	 * amount to the next.
	 */
	public void GenerateReceiptText(InvoiceItem invoiceItem){
		String companyName = "Lantern";
		String companyWebsite = "www.lantern.example";
		String companyAddress = "12 Example Road, Level 3,\nSample Tower, Example District,";
		String companyAddress2 = "Example City 00000";
		String telephoneNumber = "+00 0000 0000";
		String faxNumber = "";
		
		// The formatters are local; SimpleDateFormat is not thread-safe, and this method runs on
		// worker threads as well as the UI thread.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	    SimpleDateFormat dft = new SimpleDateFormat("HH:mm");
        receiptText = Utilities.AlignString(companyName, Utilities.RECEIPTMAXLENGTH, Utilities.HALIGN.CENTER);
        receiptText += "\n";
        
        if(!companyWebsite.equals("")){
        	receiptText += Utilities.AlignString(companyWebsite, Utilities.RECEIPTMAXLENGTH, Utilities.HALIGN.CENTER)+"\n";
        }
        
        if(!companyAddress.equals("")){
        	receiptText += Utilities.AlignString(companyAddress, Utilities.RECEIPTMAXLENGTH, Utilities.HALIGN.CENTER)+"\n";
        }
        
        if(!companyAddress2.equals("")){
        	receiptText += Utilities.AlignString(companyAddress2, Utilities.RECEIPTMAXLENGTH, Utilities.HALIGN.CENTER)+"\n";
        }
        
        // The contact line is appended only when at least one part is present, and it is followed
        // by a blank line.
        String detailsText = "";
        
        if(!telephoneNumber.equals("")){
        	detailsText += "Tel: "+telephoneNumber;
        }
        
        if(!faxNumber.equals("")){
        	if(!detailsText.equals("")){
        		detailsText += "     ";
        	}
        	detailsText += "Fax: ";
        }
        
        if(!detailsText.equals("")){
            receiptText += Utilities.AlignString(detailsText, Utilities.RECEIPTMAXLENGTH, Utilities.HALIGN.CENTER)+"\n\n";
        }

        // The table number is printed only when it is neither empty nor "0"; otherwise the line
        // holds only the cashier.
        receiptText += Utilities.MergeStringWithSpace(
                ( (!invoiceItem.GetTableId().equals("")) && (!invoiceItem.GetTableId().equals("0")) )?
                		"Table No: "+invoiceItem.GetTableId():"",
                		"Cashier: "+invoiceItem.GetCashier(),Utilities.RECEIPTMAXLENGTH
                )+"\n";
        
        receiptText += Utilities.MergeStringWithSpace(
                "Waiters: " + invoiceItem.GetOrderBy(),"",Utilities.RECEIPTMAXLENGTH)+"\n";

        receiptText += Utilities.MergeStringWithSpace(
        		"Invoice No: "+invoiceItem.GetInvoiceId(),
                df.format(invoiceItem.GetActualDate()) + "   " + dft.format(invoiceItem.GetActualDate())
                ,Utilities.RECEIPTMAXLENGTH)+"\n";
        
        receiptText += "_______________________________________________"+"\n";

       
        String text = Utilities.MergeStringWithSpace(
        		"Item",
        		"Amount",
        		36);

        receiptText += Utilities.MergeStringWithSpace(
                "QTY",
                text
                ,Utilities.RECEIPTMAXLENGTH)+"\n";

        receiptText += "_______________________________________________"+"\n";

        receiptText += GetPrintText();

        receiptText += "_______________________________________________"+"\n";

        double totalItemsPrice = GetTotalItemsPrice();
        
        // The order matters: charges give the rounded total, split payments reduce it, and
        // whatever remains is what the payment-type line shows or makes change from.
        totalItemsPrice = PrintAllCharges(invoiceItem,totalItemsPrice);
        totalItemsPrice = PrintPaidAmount(totalItemsPrice);
        PrintPaymentType(invoiceItem.GetPaymentType(),totalItemsPrice,invoiceItem.GetCashPaid());

        receiptText += "_______________________________________________"+"\n";
        
        receiptText += Utilities.AlignString("Thank You For Visiting Lantern" ,Utilities.RECEIPTMAXLENGTH, Utilities.HALIGN.CENTER)+"\n";
        
        // Uppercasing runs last, so item names and remarks also print in capitals.
        receiptText = receiptText.toUpperCase();
        receiptText2 = "";

        Utilities.Debug("receiptText:"+receiptText);
	}
	
	/**
	 * Applies the discount to the subtotal, then the service charge to the discounted amount, then
	 * GST to that result, rounding each charge to two decimals. For a subtotal of 100 with a 10%
	 * discount, 10% service and 7% GST: 100 − 10.00 = 90, plus 9.00 = 99, plus 6.93 = 105.93,
	 * which then goes through RoundUpAmount.
	 */
	public double PrintAllCharges(InvoiceItem invoiceItem,double totalItemsPrice){
		
		int discount = invoiceItem.GetDiscount();
		int serviceCharge = invoiceItem.GetServiceCharge();
		int gst = invoiceItem.GetGST();
		int discountType = invoiceItem.GetDiscountType();
		double discountPrice = invoiceItem.GetDiscountPrice();

        // A SubTotal line appears only when some adjustment exists.
        if((discount>0)||(serviceCharge>0)||(gst>0)||(discountPrice>0)){
            receiptText += Utilities.MergeStringWithSpace("SubTotal", "$"+Utilities.RoundTwoDecimalsInText(totalItemsPrice),Utilities.RECEIPTMAXLENGTH)+"\n";
        }

        // discount type 0 is a percentage, 1 is a fixed price
        if(discountType==0){
			
			if(discount>0){
				double discountCharge = Utilities.RoundTwoDecimals(((double) discount) * totalItemsPrice / 100);
				totalItemsPrice -= discountCharge;

				receiptText += Utilities.MergeStringWithSpace(
						discount+"% Discount",
						"(-$"+Utilities.RoundTwoDecimalsInText(discountCharge)+")",
						Utilities.RECEIPTMAXLENGTH)+"\n";
			}
			
		}else if(discountType==1){
			
			if(discountPrice>0){
				totalItemsPrice -= discountPrice;
				receiptText += Utilities.MergeStringWithSpace("Discount","(-$"+Utilities.RoundTwoDecimalsInText(discountPrice)+")",Utilities.RECEIPTMAXLENGTH)+"\n";
			}
		}

        if(serviceCharge>0){
            double serviceChargeCharge = Utilities.RoundTwoDecimals(((double) serviceCharge) * totalItemsPrice / 100);
            totalItemsPrice += serviceChargeCharge;
            receiptText += Utilities.MergeStringWithSpace("" + serviceCharge + "% Service Charge","$"+Utilities.RoundTwoDecimalsInText(serviceChargeCharge),Utilities.RECEIPTMAXLENGTH)+"\n";
        }

        if(gst>0){
            double gstCharge = Utilities.RoundTwoDecimals(((double) gst) * totalItemsPrice / 100);
            totalItemsPrice += gstCharge;
            receiptText += Utilities.MergeStringWithSpace("" + gst + "% GST","$"+Utilities.RoundTwoDecimalsInText(gstCharge),Utilities.RECEIPTMAXLENGTH)+"\n";
        }

        totalItemsPrice = Utilities.RoundUpAmount(totalItemsPrice);
        
        // Both branches print Total; the rule line above it appears only when adjustments were
        // listed.
        if((discount>0)||(serviceCharge>0)||(gst>0)||(discountPrice>0)){
            receiptText += "_______________________________________________"+"\n";
            receiptText += Utilities.MergeStringWithSpace("Total", "$"+Utilities.RoundTwoDecimalsInText(totalItemsPrice),Utilities.RECEIPTMAXLENGTH)+"\n";
        }else{
        	receiptText += Utilities.MergeStringWithSpace("Total", "$"+Utilities.RoundTwoDecimalsInText(totalItemsPrice),Utilities.RECEIPTMAXLENGTH)+"\n";
		}
        
        return totalItemsPrice;
    }

    /**
     * For each split payment, prints its method label for types 1 to 7, subtracts the amount and
     * prints the remaining balance. A total of 50 with a cash split of 20 prints Remaining $30.00.
     * An unknown type prints no label but is still subtracted.
     */
    public double PrintPaidAmount(double totalItemsPrice){
        
        for(SplitAmount splitAmount:paidList.values()){
        	
            if(splitAmount.paymentType == 1){
            	
            	receiptText += Utilities.MergeStringWithSpace(
            			"Cash",
            			"$"+Utilities.RoundTwoDecimalsInText(splitAmount.amount),
            			Utilities.RECEIPTMAXLENGTH
            	)+"\n";
            	
            }else if(splitAmount.paymentType == 2){
            	
            	receiptText += Utilities.MergeStringWithSpace(
            			"Nets",
            			"$"+Utilities.RoundTwoDecimalsInText(splitAmount.amount),
            			Utilities.RECEIPTMAXLENGTH
            	)+"\n";
            	
            }else if(splitAmount.paymentType == 3){
            	
            	receiptText += Utilities.MergeStringWithSpace(
            			"Credit Card",
            			"$"+Utilities.RoundTwoDecimalsInText(splitAmount.amount),
            			Utilities.RECEIPTMAXLENGTH
            	)+"\n";
            	
            }else if(splitAmount.paymentType == 4){
            	
            	receiptText += Utilities.MergeStringWithSpace(
            			"Credit Card (VISA)",
            			"$"+Utilities.RoundTwoDecimalsInText(splitAmount.amount),
            			Utilities.RECEIPTMAXLENGTH
            	)+"\n";
            	
            }else if(splitAmount.paymentType == 5){
            	
            	receiptText += Utilities.MergeStringWithSpace(
            			"Credit Card (Master)",
            			"$"+Utilities.RoundTwoDecimalsInText(splitAmount.amount),
            			Utilities.RECEIPTMAXLENGTH
            	)+"\n";
            	
            }else if(splitAmount.paymentType == 6){
            	
            	receiptText += Utilities.MergeStringWithSpace(
            			"Credit Card (Amex)",
            			"$"+Utilities.RoundTwoDecimalsInText(splitAmount.amount),
            			Utilities.RECEIPTMAXLENGTH
            	)+"\n";
            	
            }else if(splitAmount.paymentType == 7){
            	
            	receiptText += Utilities.MergeStringWithSpace(
            			"Credit Card (Diner)",
            			"$"+Utilities.RoundTwoDecimalsInText(splitAmount.amount),
            			Utilities.RECEIPTMAXLENGTH
            	)+"\n";
            	
            }
            
            totalItemsPrice -= splitAmount.amount;
            
            receiptText += "_______________________________________________"+"\n";
            receiptText += Utilities.MergeStringWithSpace("Remaining", "$"+Utilities.RoundTwoDecimalsInText(totalItemsPrice),Utilities.RECEIPTMAXLENGTH)+"\n";

        }
        
        return totalItemsPrice;
    }

    /**
     * Cash prints the amount handed over and the change, cashPaid minus what remains: 50 paid
     * against 30 gives change of 20. Types 2 to 7 print the remaining amount under their label,
     * and any other type adds nothing.
     */
    public void PrintPaymentType(
    		int paymentType, 
    		double totalItemsPrice,
    		double cashPaid){
        
        if(paymentType == 1){
        	
        	receiptText += Utilities.MergeStringWithSpace(
        			"Cash",
        			"$"+Utilities.RoundTwoDecimalsInText(cashPaid),
        			Utilities.RECEIPTMAXLENGTH
        	)+"\n";
        	
        	receiptText += Utilities.MergeStringWithSpace(
        			"Change",
        			"$"+Utilities.RoundTwoDecimalsInText(cashPaid-totalItemsPrice),
        			Utilities.RECEIPTMAXLENGTH
        	)+"\n";
        	
        }else if(paymentType == 2){
        	
        	receiptText += Utilities.MergeStringWithSpace(
            		"Nets",
            		"$"+Utilities.RoundTwoDecimalsInText(totalItemsPrice),
            		Utilities.RECEIPTMAXLENGTH
            )+"\n";
        	
        }else if(paymentType == 3){
        	
        	receiptText += Utilities.MergeStringWithSpace(
            		"Credit Card",
            		"$"+Utilities.RoundTwoDecimalsInText(totalItemsPrice),
            		Utilities.RECEIPTMAXLENGTH
            )+"\n";
        	
        }else if(paymentType == 4){
        	
        	receiptText += Utilities.MergeStringWithSpace(
            		"Credit Card (VISA)",
            		"$"+Utilities.RoundTwoDecimalsInText(totalItemsPrice),
            		Utilities.RECEIPTMAXLENGTH
            )+"\n";
        	
        }else if(paymentType == 5){
        	
        	receiptText += Utilities.MergeStringWithSpace(
            		"Credit Card (Master)",
            		"$"+Utilities.RoundTwoDecimalsInText(totalItemsPrice),
            		Utilities.RECEIPTMAXLENGTH
            )+"\n";
        	
        }else if(paymentType == 6){
        	
        	receiptText += Utilities.MergeStringWithSpace(
            		"Credit Card (Amex)",
            		"$"+Utilities.RoundTwoDecimalsInText(totalItemsPrice),
            		Utilities.RECEIPTMAXLENGTH
            )+"\n";
        	
        }else if(paymentType == 7){
        	
        	receiptText += Utilities.MergeStringWithSpace(
            		"Credit Card (Diner)",
            		"$"+Utilities.RoundTwoDecimalsInText(totalItemsPrice),
            		Utilities.RECEIPTMAXLENGTH
            )+"\n";
        	
        }
    }
    
	/**
	 * Prints a RECEIPT banner, the logo, the body and receiptText2 with five extra line feeds. The
	 * caller must have checked mainActivity.printer for null and connected it.
	 */
	public void PrintReceipt(){
		String text = Utilities.AlignString("*** RECEIPT ***",Utilities.RECEIPTMAXLENGTH, Utilities.HALIGN.CENTER) + "\n";
        receiptText2 += "\n\n\n\n\n";
        
        mainActivity.printer.PrintText(text);
        mainActivity.printer.PrintImage(mainActivity.companyLogo);
        mainActivity.printer.PrintText(receiptText);
        mainActivity.printer.PrintText(receiptText2);
	}
	
	/**
	 * Same sequence as PrintReceipt but with a VOID banner.
	 */
	public void PrintReceipt2(){
		String text = Utilities.AlignString("*** VOID ***",Utilities.RECEIPTMAXLENGTH, Utilities.HALIGN.CENTER) + "\n";
        receiptText2 += "\n\n\n\n\n";
        
        mainActivity.printer.PrintText(text);
        mainActivity.printer.PrintImage(mainActivity.companyLogo);
        mainActivity.printer.PrintText(receiptText);
       	mainActivity.printer.PrintText(receiptText2);
	}
	
	/**
	 * Blocking fetch of line items and payments. On result 0 it refills itemDataPrintList and
	 * paidList and regenerates receiptText. Any exception is only logged, and on any failure receiptText is left empty.
	 */
	public void GetPrintInvoiceDetails(InvoiceItem invoice){
		if(invoice!=null){
			// Emptied before the request, so every failure path leaves it empty.
			receiptText = "";
			
			mainActivity.networkConnection.SetMethodName("getInvoiceDetails");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName",mainActivity.userName);
			mainActivity.networkConnection.AddParams("password",mainActivity.password);
			mainActivity.networkConnection.AddParams("invoiceId",invoice.GetInvoiceId());
			
			String result = mainActivity.networkConnection.PostResult();
	        
	        try {
				
				if(result!=null && !result.equals("")){
					
					JSONObject resultObject = new JSONObject(result);
					
					Utilities.Debug("result"+result);
					
					if(resultObject != null && resultObject.getInt("result")==0){
						
						JSONArray invoiceItemIdArray = resultObject.getJSONArray("id");
						JSONArray invoiceItemNameArray = resultObject.getJSONArray("name");
						JSONArray invoiceItemPriceArray = resultObject.getJSONArray("price");
						JSONArray invoiceItemDiscountArray = resultObject.getJSONArray("discount");
						JSONArray invoiceItemDiscountAmountArray = resultObject.getJSONArray("discountAmount");
						JSONArray invoiceItemQuantityArray = resultObject.getJSONArray("quantity");
						JSONArray invoiceItemTakeAwayArray = resultObject.getJSONArray("takeAway");
						JSONArray invoiceItemRemarkArray = resultObject.getJSONArray("remark");
						JSONArray invoiceItemExtraChargeArray = resultObject.getJSONArray("extraCharge");
						
						itemDataPrintList.clear();
						
						for(int i=0;i<invoiceItemIdArray.length();i++){
							
							// Line-item rows are created with the other flag value and no
							// listeners; they exist only to hold data for printing.
							InvoiceItem invoiceItem = new InvoiceItem(mainActivity,true,null,null);
							
							invoiceItem.SetData(invoiceItemIdArray.getInt(i),
									invoiceItemNameArray.getString(i),
									invoiceItemPriceArray.getDouble(i),
									invoiceItemDiscountArray.getInt(i),
									invoiceItemDiscountAmountArray.getDouble(i),
									invoiceItemQuantityArray.getInt(i),
									invoiceItemTakeAwayArray.getBoolean(i),
									invoiceItemRemarkArray.getString(i),
									Utilities.RoundTwoDecimals(invoiceItemExtraChargeArray.getDouble(i)),
									resultObject.getString("tableId")
								);
							
							itemDataPrintList.add(invoiceItem);
						}
						
						paidList.clear();
						JSONArray invoicePaidListArray = resultObject.getJSONArray("paidList");
						for(int i=0;i<invoicePaidListArray.length();i++){
							JSONObject paidObject = invoicePaidListArray.getJSONObject(i);
							paidList.put(paidObject.getInt("id"), new SplitAmount(paidObject.getInt("id"), paidObject.getInt("paymentType"), Utilities.RoundTwoDecimals(paidObject.getDouble("amount"))));
						}
						
						GenerateReceiptText(invoice);
					}	
				}
				
            } catch (Exception e) {
            	e.printStackTrace();
            }
		}
	}
	
	/**
	 * Asynchronous details request for the tapped invoice; it does nothing when no row is
	 * selected.
	 */
	public void GetSelectedInvoiceDetails(){
		if(selectedItem != null){
			Utilities.PromptLoading(mainActivity, true);
			mainActivity.networkConnection.SetMethodName("getInvoiceDetails");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName",mainActivity.userName);
			mainActivity.networkConnection.AddParams("password",mainActivity.password);
			mainActivity.networkConnection.AddParams("invoiceId",selectedItem.GetInvoiceId());
			
	        mainActivity.networkConnection.PostResult(getInvoiceDetails);
		}
	}
	
	/**
	 * Parses the same reply shape as GetPrintInvoiceDetails, but on the UI thread, and opens the
	 * receipt dialog instead of printing.
	 */
	protected NetworkResultCallBack getInvoiceDetails = new NetworkResultCallBack(){
		
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This gets executed on the UI thread so it can safely modify Views
                	String errorMessage = "";
                    
                    try {
						
						if(result!=null && !result.equals("")){
							
							JSONObject resultObject = new JSONObject(result);
							
							Utilities.Debug("result:"+result);
							
							if(resultObject != null){
								
								if(resultObject.getInt("result")==0){
									
									JSONArray invoiceItemIdArray = resultObject.getJSONArray("id");
									JSONArray invoiceItemNameArray = resultObject.getJSONArray("name");
									JSONArray invoiceItemPriceArray = resultObject.getJSONArray("price");
									JSONArray invoiceItemDiscountArray = resultObject.getJSONArray("discount");
									JSONArray invoiceItemDiscountAmountArray = resultObject.getJSONArray("discountAmount");
									JSONArray invoiceItemQuantityArray = resultObject.getJSONArray("quantity");
									JSONArray invoiceItemTakeAwayArray = resultObject.getJSONArray("takeAway");
									JSONArray invoiceItemRemarkArray = resultObject.getJSONArray("remark");
									JSONArray invoiceItemExtraChargeArray = resultObject.getJSONArray("extraCharge");
									
									// The paidList array is fetched before either list is cleared,
									// so a reply missing any array leaves both lists unchanged and
									// shows the error.
									JSONArray invoicePaidListArray = resultObject.getJSONArray("paidList");
	
									itemDataPrintList.clear();
									
									for(int i=0;i<invoiceItemIdArray.length();i++){
										
										InvoiceItem invoiceItem = new InvoiceItem(mainActivity,true,null,null);
										
										invoiceItem.SetData(invoiceItemIdArray.getInt(i),
												invoiceItemNameArray.getString(i),
												invoiceItemPriceArray.getDouble(i),
												invoiceItemDiscountArray.getInt(i),
												invoiceItemDiscountAmountArray.getDouble(i),
												invoiceItemQuantityArray.getInt(i),
												invoiceItemTakeAwayArray.getBoolean(i),
												invoiceItemRemarkArray.getString(i),
												Utilities.RoundTwoDecimals(invoiceItemExtraChargeArray.getDouble(i)),
												resultObject.getString("tableId")
											);
										
										itemDataPrintList.add(invoiceItem);
									}
									
									for(SplitAmount splitAmount : paidList.values()){
									}
									
									paidList.clear();
									
									for(int i=0;i<invoicePaidListArray.length();i++){
										JSONObject paidObject = invoicePaidListArray.getJSONObject(i);
										
										SplitAmount paidItem = new SplitAmount(
												paidObject.getInt("id"),
												paidObject.getInt("paymentType"),
												Utilities.RoundTwoDecimals(paidObject.getDouble("amount"))
												);
										
										paidList.put(paidItem.id, paidItem);
									}
									
									// Regenerates receiptText, which the print loops also use as
									// shared state.
									ShowReceiptDetails(selectedItem);
									
								}else{
									errorMessage = resultObject.getString("errorMessage");
								}
							}
		
						}else{
							errorMessage = "Failed to retrieve details";
						}
						
		            } catch (JSONException e) {
		            	e.printStackTrace();
		            	errorMessage = "Failed to retrieve details";
		            }
                    
                    if(!errorMessage.equals("")){
	            		Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
	            	}
                    
                    Utilities.PromptLoading(mainActivity, false);
                }
            });
		}
    };
	
	/**
	 * Builds the receipt text and prefixes a centred "==VOIDED==" line for status 2, the value the
	 * void paths set.
	 */
	public void ShowReceiptDetails(InvoiceItem invoiceItem){
		GenerateReceiptText(invoiceItem);
		
		String text = "";
		
		if(invoiceItem.GetStatus()==2){
			text += Utilities.AlignString("==VOIDED==",Utilities.RECEIPTMAXLENGTH, Utilities.HALIGN.CENTER) + "\n";
		}
		
		receiptDetails.SetData(mainActivity.getResources().getString(R.string.receipt),text + receiptText);
		receiptDetails.Show(true);
	}
	
	/**
	 * Destroys every row, resets selection, sorting and the arrow, and empties the row maps. The
	 * periods, startDate and endDate are kept. The closing SearchInvoiceByDate redraws, and with
	 * no rows left the list adapter is set to null.
	 */
	public void Clear(){
		selectedDateText = "";
		printing = false;
		selectedItem = null;
		
		for(InvoiceItem item:invoiceItemList.values()){
			item.Destroy();
		}
		
		for(InvoiceItem invItem : itemDataList){
			invItem.Destroy();
		}
		
		sorting = SORTING.BY_DATE_DISORDER;
		sortingIcon.Remove();
		
		itemDataList.clear();
		invoiceItemList.clear();
		invoiceItemIdMap.clear();
		SearchInvoiceByDate(new Date());
	}
	
	public View GetView(){
		return mainView;
	}

	@Override
	public void TextChanged(String text) {
		// Stores the raw text; SortByItemName does the matching.
		filterText = text;
		UpdateInvoiceListView(startDate,endDate);
	}
	
	protected DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Keeps the current time of day. Date counts years from 1900 and months from 0, which
			// is why the year is offset and monthOfYear is passed directly.
			Date date = new Date();
			// Day 1 first, so that today's day cannot roll the picked month over.
			date.setDate(1);
			date.setYear(year-1900);
			date.setMonth(monthOfYear);
			date.setDate(dayOfMonth);
			SearchInvoiceByDate(date);
		}
	};
	
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Matches the tapped view against each known header or button by identity; a view
			// matching none of them may still be an invoice row.
			if(view==transactionSortByInvoiceIdButton){
	        	SortingBy(transactionSortByInvoiceIdButton,SORTING.BY_INVOICE_ID);
	        	
	        } else if(view==transactionSortByDateButton){
	        	SortingBy(transactionSortByDateButton,SORTING.BY_DATE);
	        	
	        }else if(view==transactionSortByTableNoButton){
	        	SortingBy(transactionSortByTableNoButton,SORTING.BY_TABLENO);
	        	
	        }else if(view==transactionSortByTotalButton){
	        	SortingBy(transactionSortByTotalButton,SORTING.BY_TOTAL);
	        	
	        }else if(view==transactionSortByOrderByButton){
	        	SortingBy(transactionSortByOrderByButton,SORTING.BY_ORDER_BY);
	        	
	        }else if(view==transactionSortByPaidByButton){
	        	SortingBy(transactionSortByPaidByButton,SORTING.BY_PAID_BY);
	        	
	        }else if(view==transactionSearchButton){
	        	// Refreshes the dialog's period list from invoiceDateListMap before showing it.
	        	invoiceDateSelection.UpdateDateList(invoiceDateListMap);
				invoiceDateSelection.Show(true);
				
	        }else if(view==transactionAllButton){
	        	
	        	selectedDateText = "";
	    		// A (0,0) window shows every loaded invoice.
	    		UpdateInvoiceListView(0,0);
	    		
	        }else if(view==transactionVoidButton){
	        	
	        	// Voiding requires the modifyInvoice permission on the activity.
	        	if(mainActivity.modifyInvoice){
        			VoidInvoiceConfirmation();
        		}else{
        			Utilities.PromptAlert(mainActivity, "Error", "You are not authorized to do this action","OK");
        		}
	        	
	        }else if(view==transactionPrintButton){
	        	// Shown here and hidden by RePrintReceipt's final UI post.
	        	Utilities.PromptLoading(mainActivity, true);
	        	// RePrintReceipt runs its work on its own worker thread, so this thread only
	        	// hands it off.
	        	Thread t = new Thread() {

				       public void run() {
				    	   RePrintReceipt();
				        }
				    };
				
				t.start();
				
	        }else if(invoiceItemList.containsKey(view.hashCode()+"")){
				selectedItem = invoiceItemList.get(view.hashCode()+"");
				GetSelectedInvoiceDetails();
				ItemClicked(view);
			}
			
		}
	};
	
	@Override
	public void OnInvoiceDateClick(String id) {
		// The id is the period's display text; unknown text is ignored.
		if(invoiceDateList.containsKey(id)){
			InvoiceDate invoiceDate = invoiceDateList.get(id);
			UpdateInvoiceListView(invoiceDate.openDate,invoiceDate.closeDate);
		}
	}
	
	@Override
	public void OnInvoiceDateExport(String id) {
		// Shows the period's invoices and also requests a server export for the same range.
		if(invoiceDateList.containsKey(id)){
			InvoiceDate invoiceDate = invoiceDateList.get(id);
			UpdateInvoiceListView(invoiceDate.openDate,invoiceDate.closeDate);
			ExportInvoiceReport(invoiceDate.openDate,invoiceDate.closeDate);
		}
	}
	
	@Override
	public void UpdateProcess() {
		// Print threads build requests on the same networkConnection over several calls. Skipping
		// the poll keeps GetInvoiceList from resetting that connection's method and parameters in
		// between. A poll restarts from counter 0.
		if(printing==false){
			GetInvoiceList(0);
		}
	}

	@Override
	public void UpdateProcessIn5sec() {
	}
}
