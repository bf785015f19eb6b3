/*
 * Builds and runs a sales-report screen. It inflates the layout, fills a ten-column money
 * breakdown and a set of summary labels, and shows per-user and per-item rows in two sortable
 * lists. GetTodaySalesDetails or GetSalesDetails posts a request, and both share one callback.
 * That callback parses the JSON reply on the UI thread, clears the old rows, stores the totals
 * through SetData, inserts user and item rows, and redraws both lists. Header taps flip the sort
 * kept in sorting or sorting2 and rebuild the matching list. The print button hands the stored
 * totals to ClosingSale, and past sales can show a cheque amount that is edited through a dialog
 * and posted back.
 */
package com.talsara.mitopubdemo;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesReport
{
	private MainActivity mainActivity;
	private View mainView;
	
	private LinearLayout salesReportTopView;
	private TextView salesReportRevenueText;
	private TextView salesReportRevenue;
	private TextView salesReportOpeningCashText;
	private TextView salesReportOpeningCash;
	private TextView salesReportCashText;
	private TextView salesReportCash;
	private TextView salesReportNETSText;
	private TextView salesReportNETS;
	private TextView salesReportCreditCardText;
	private TextView salesReportCreditCard;
	private TextView salesReportVISAText;
	private TextView salesReportVISA;
	private TextView salesReportMasterText;
	private TextView salesReportMaster;
	private TextView salesReportAmexText;
	private TextView salesReportAmex;
	private TextView salesReportDinerText;
	private TextView salesReportDiner;
	private TextView salesReportCash2Text;
	private TextView salesReportCash2;
	private TextView salesReportNETS2Text;
	private TextView salesReportNETS2;
	private TextView salesReportTotalText;
	private TextView salesReportTotal;
	private TextView salesReportVoidText;
	private TextView salesReportVoid;
	private LinearLayout salesReportDetails;
	private ListView salesReportUserDetailsListView;
	private ListView salesReportItemDetailsListView;
	private TextView salesReportUserIdText;
	private TextView salesReportUserNameText;
	private TextView salesReportUserLoginTimeText;
	private TextView salesReportUserLogoutTimeText;
	private TextView salesReportItemCodeText;
	private TextView salesReportItemNameText;
	private TextView salesReportItemCategoryText;
	private TextView salesReportItemQuantityText;
	private TextView salesReportItemTotalText;
	private TextView salesReportUserDetailsTitle;
	private TextView salesReportItemDetailsTitle;
	private LinearLayout salesReportSortByUserIdButton;
	private LinearLayout salesReportSortByUserNameButton;
	private LinearLayout salesReportSortByLoginTimeButton;
	private LinearLayout salesReportSortByLogoutTimeButton;
	private LinearLayout salesReportSortByRevenueButton;
	private LinearLayout salesReportSortByItemCodeButton;
	private LinearLayout salesReportSortByItemNameButton;
	private LinearLayout salesReportSortByCategoryButton;
	private LinearLayout salesReportSortByQuantityButton;
	private LinearLayout salesReportSortByTotalButton;
	private LinearLayout salesReportCloseSalePrintButton;
	private LinearLayout salesReportSecretButton;	
	
	/**
	 * Dialog for entering the cheque amount. Its OK button runs onChequeOkListener, and its amount
	 * is read twice: once when the update is posted and again when the post succeeds.
	 */
	private Bonus chequeDialog;
	
	/**
	 * Maps a server row id to the string key of that row in userDetailsList, so a repeated id
	 * updates the existing row instead of adding a second one. itemDetailsListMap does the same
	 * for items.
	 */
	private Map<Integer, String> userDetailsListMap;
	private Map<Integer, String> itemDetailsListMap;
	/**
	 * Rows keyed by the hash code of each row's view, written as a string. The sort methods return
	 * these keys as the values of their maps.
	 */
	private Map<String, UserDetails> userDetailsList;
	private Map<String, ItemDetails> itemDetailsList;
	
	private UserDetailsCustomList userDetailsCustomList;
	private ItemDetailsCustomList itemDetailsCustomList;
	
	/**
	 * Sort field and direction for the user list. sorting2 holds the same for the item list, and
	 * both use one shared enum.
	 */
	private SORTING sorting;
	private SORTING sorting2;
	
	/**
	 * Constants come in pairs: each ascending order sits at an even ordinal and its _DISORDER
	 * partner at the next odd one. The sort methods test ordinal parity to decide whether to
	 * reverse, so new constants must be added as pairs in the same pattern.
	 */
	public enum SORTING
	{
		BY_ID, BY_ID_DISORDER, BY_NAME, BY_NAME_DISORDER, BY_LOGIN_TIME, BY_LOGIN_TIME_DISORDER, BY_LOGOUT_TIME, BY_LOGOUT_TIME_DISORDER, BY_REVENUE, BY_REVENUE_DISORDER,
		BY_ITEM_ID, BY_ITEM_ID_DISORDER, BY_ITEM_NAME, BY_ITEM_NAME_DISORDER, BY_CATEGORY, BY_CATEGORY_DISORDER, BY_QUANTITY, BY_QUANTITY_DISORDER, BY_TOTAL, BY_TOTAL_DISORDER
	};
	
	private SortingIcon sortingIcon;
	
	private ClosingSale closingSale;
	
	/**
	 * Name sent by the server with a past sale. It is printed only when todaySale is false;
	 * otherwise mainActivity.displayName is used.
	 */
	private String displayName;
	private long closeSaleTime;
	/**
	 * Each array holds three values. Index 0 shows under the all column and indexes 1 and 2 under
	 * the food and beverage columns set up in SetupSalesReportDetails. These stay null until
	 * SetData runs.
	 */
	private double[] revenue;
	private double[] creditCard;
	private double[] cash;
	private double[] nets;
	private double[] visa;
	private double[] master;
	private double[] amex;
	private double[] diner;
	private double[] openingCash;
	/**
	 * Seven counts filled by the callback. This class only passes them on to ClosingSale when
	 * printing.
	 */
	private int[] paymentTypeQty;
	/**
	 * True after GetTodaySalesDetails and false after GetSalesDetails or Clear. While true, the
	 * print uses the activity's display name, and both the five-tap toggle and cheque editing are
	 * ignored.
	 */
	private boolean todaySale;
	private int voidedQuantity;
	private double voidedAmount;
	/**
	 * Cheque amount for a past sale. It is taken from the server reply or, after a successful
	 * update, from the dialog.
	 */
	private double cheque;
	/**
	 * Chooses whether the cash labels show the cash total or the cheque amount. Every ShowCash
	 * call writes it.
	 */
	private boolean showCash;
	
	/**
	 * Recent taps on the hidden button. Each tap that does not reach five is taken back one second
	 * later.
	 */
	private int secretCodeCount;
	
	/**
	 * Ten breakdown columns: index 0 is the header, and indexes 1 to 9 hold opening cash, revenue
	 * and each payment kind.
	 */
	private SalesReportDetails[] salesReportDetailsList;
	
	/**
	 * Set only by GetSalesDetails. While it is empty, UpdateSalesReportCheque sends nothing.
	 */
	private String openSaleId;
	
	/**
	 * Only finds views, wires listeners and creates helper objects. No data is loaded until one of
	 * the Get methods is called.
	 */
	public SalesReport(final MainActivity act)
	{
		displayName = "";
		todaySale = false;
		voidedQuantity = 0;
		voidedAmount = 0;
		cheque = 0;
		showCash = false;
		secretCodeCount = 0;
		openSaleId = "";
		
		mainActivity = act;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.salesreport, null);
		
		salesReportTopView = (LinearLayout) mainView.findViewById(R.id.salesReport_TopView);
		
		salesReportRevenueText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_RevenueText), mainActivity.futuraLTMediumTypeFace);
		salesReportRevenue = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_Revenue), mainActivity.futuraLTMediumTypeFace);
		
		salesReportOpeningCashText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_OpeningCashText), mainActivity.futuraLTMediumTypeFace);
		salesReportOpeningCash = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_OpeningCash), mainActivity.futuraLTMediumTypeFace);
		
		salesReportCashText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_CashText), mainActivity.futuraLTMediumTypeFace);
		salesReportCash = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_Cash), mainActivity.futuraLTMediumTypeFace);
		
		salesReportNETSText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_NETSText), mainActivity.futuraLTMediumTypeFace);
		salesReportNETS = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_NETS), mainActivity.futuraLTMediumTypeFace);
		
		salesReportCreditCardText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_CreditCardText), mainActivity.futuraLTMediumTypeFace);
		salesReportCreditCard = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_CreditCard), mainActivity.futuraLTMediumTypeFace);
		
		salesReportVISAText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_VISAText), mainActivity.futuraLTMediumTypeFace);
		salesReportVISA = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_VISA), mainActivity.futuraLTMediumTypeFace);
		
		salesReportMasterText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_MasterText), mainActivity.futuraLTMediumTypeFace);
		salesReportMaster = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_Master), mainActivity.futuraLTMediumTypeFace);
		
		salesReportAmexText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_AmexText), mainActivity.futuraLTMediumTypeFace);
		salesReportAmex = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_Amex), mainActivity.futuraLTMediumTypeFace);
		
		salesReportDinerText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_DinerText), mainActivity.futuraLTMediumTypeFace);
		salesReportDiner = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_Diner), mainActivity.futuraLTMediumTypeFace);
		
		salesReportCash2Text = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_Cash2Text), mainActivity.futuraLTMediumTypeFace);
		salesReportCash2 = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_Cash2), mainActivity.futuraLTMediumTypeFace);
		
		salesReportNETS2Text = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_NETS2Text), mainActivity.futuraLTMediumTypeFace);
		salesReportNETS2 = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_NETS2), mainActivity.futuraLTMediumTypeFace);
		
		salesReportTotalText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_TotalText), mainActivity.futuraLTMediumTypeFace);
		salesReportTotal = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_Total), mainActivity.futuraLTMediumTypeFace);
		
		salesReportVoidText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_VoidText), mainActivity.futuraLTMediumTypeFace);
		salesReportVoid = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_Void), mainActivity.futuraLTMediumTypeFace);
		
		salesReportDetails = (LinearLayout) mainView.findViewById(R.id.salesReport_Details);
		salesReportUserDetailsListView = (ListView) mainView.findViewById(R.id.salesReport_UserDetails);
		salesReportItemDetailsListView = (ListView) mainView.findViewById(R.id.salesReport_ItemsDetails);
		salesReportUserIdText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_SortByIdText), mainActivity.futuraLTMediumTypeFace);
		salesReportUserNameText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_SortByNameText), mainActivity.futuraLTMediumTypeFace);
		salesReportUserLoginTimeText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_SortByLoginTimeText), mainActivity.futuraLTMediumTypeFace);
		salesReportUserLogoutTimeText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_SortByLogoutTimeText), mainActivity.futuraLTMediumTypeFace);
		salesReportItemCodeText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_SortByItemCodeText), mainActivity.futuraLTMediumTypeFace);
		salesReportItemNameText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_SortByItemNameText), mainActivity.futuraLTMediumTypeFace);
		salesReportItemCategoryText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_SortByCategoryText), mainActivity.futuraLTMediumTypeFace);
		salesReportItemQuantityText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_SortByQuantityText), mainActivity.futuraLTMediumTypeFace);
		salesReportItemTotalText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_SortByTotalText), mainActivity.futuraLTMediumTypeFace);
		salesReportUserDetailsTitle = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_UserDetailsTitle), mainActivity.futuraLTMediumTypeFace);
		salesReportItemDetailsTitle = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesReport_ItemDetailsTitle), mainActivity.futuraLTMediumTypeFace);
		salesReportSortByUserIdButton = (LinearLayout) mainView.findViewById(R.id.salesReport_SortByIdButton);
		salesReportSortByUserNameButton = (LinearLayout) mainView.findViewById(R.id.salesReport_SortByNameButton);
		salesReportSortByLoginTimeButton = (LinearLayout) mainView.findViewById(R.id.salesReport_SortByLoginTimeButton);
		salesReportSortByLogoutTimeButton = (LinearLayout) mainView.findViewById(R.id.salesReport_SortByLogoutTimeButton);
		salesReportSortByRevenueButton = (LinearLayout) mainView.findViewById(R.id.salesReport_SortByRevenueButton);
		salesReportSortByItemCodeButton = (LinearLayout) mainView.findViewById(R.id.salesReport_SortByItemCodeButton);
		salesReportSortByItemNameButton = (LinearLayout) mainView.findViewById(R.id.salesReport_SortByItemNameButton);
		salesReportSortByCategoryButton = (LinearLayout) mainView.findViewById(R.id.salesReport_SortByCategoryButton);
		salesReportSortByQuantityButton = (LinearLayout) mainView.findViewById(R.id.salesReport_SortByQuantityButton);
		salesReportSortByTotalButton = (LinearLayout) mainView.findViewById(R.id.salesReport_SortByTotalButton);
		salesReportCloseSalePrintButton = (LinearLayout) mainView.findViewById(R.id.salesReport_PrintButton);
		salesReportSecretButton = (LinearLayout) mainView.findViewById(R.id.salesReport_SecretButton);
		
		// Every header, the print button and the hidden button share one listener, which tells
		// them apart by comparing the clicked view.
		salesReportSortByUserIdButton.setOnClickListener(onClickListener);
		salesReportSortByUserNameButton.setOnClickListener(onClickListener);
		salesReportSortByLoginTimeButton.setOnClickListener(onClickListener);
		salesReportSortByLogoutTimeButton.setOnClickListener(onClickListener);
		salesReportSortByRevenueButton.setOnClickListener(onClickListener);
		salesReportSortByItemCodeButton.setOnClickListener(onClickListener);
		salesReportSortByItemNameButton.setOnClickListener(onClickListener);
		salesReportSortByCategoryButton.setOnClickListener(onClickListener);
		salesReportSortByQuantityButton.setOnClickListener(onClickListener);
		salesReportSortByTotalButton.setOnClickListener(onClickListener);
		salesReportCloseSalePrintButton.setOnClickListener(onClickListener);
		salesReportSecretButton.setOnClickListener(onClickListener);
		
		// Tapping either cash amount may open the cheque dialog. The listener checks the current
		// mode before it does.
		salesReportCash.setOnClickListener(onClickListener);
		salesReportCash2.setOnClickListener(onClickListener);
		
		chequeDialog = new Bonus(mainActivity);
		chequeDialog.SetTitle(mainActivity.getString(R.string.cheque));
		chequeDialog.SetClickListener(onChequeOkListener);
		
		userDetailsListMap = new HashMap<Integer, String>();
		itemDetailsListMap = new HashMap<Integer, String>();
		
		userDetailsList = new HashMap<String, UserDetails>();
		itemDetailsList = new HashMap<String, ItemDetails>();
		
		// The slots stay null until SetupSalesReportDetails runs after the first layout, so
		// SetData or Clear before then would find null columns.
		salesReportDetailsList = new SalesReportDetails[10];
		
		sortingIcon = new SortingIcon(mainActivity);
		// A fresh report lists users by login time ascending and items by code ascending. Clear
		// restores these same defaults.
		sorting = SORTING.BY_LOGIN_TIME;
		sorting2 = SORTING.BY_ITEM_ID;
		
		closingSale = new ClosingSale(mainActivity);
		
		// Each column is sized from salesReportDetails.getHeight(), which reads zero before the
		// first layout pass, so building the columns waits for that pass.
		ViewTreeObserver viewTreeObserver = mainView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
        {
			@Override
			public void onGlobalLayout() 
			{
				// The listener removes itself first, so the columns are built on the first layout
				// only and not again on every later one.
				mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				SetupSalesReportDetails();
			}
        });
	}
	
	/**
	 * Creates any missing columns, writes header labels and zero placeholders, and then re-adds
	 * every column to the container. Callers must make sure the container already has its real
	 * height.
	 */
	public void SetupSalesReportDetails()
	{
		for(int i = 0; i < salesReportDetailsList.length; i++)
		{
			// Only empty slots get a new object, so a second call reuses existing columns and does
			// not leave the old ones orphaned.
			if(salesReportDetailsList[i] == null)
			{
				salesReportDetailsList[i] = new SalesReportDetails(mainActivity);
				salesReportDetailsList[i].SetTextColor(ColorManager.DARK_BLUE, ColorManager.BLUE, ColorManager.BLUE, ColorManager.BLUE);
			}
		}
		
		// The header column is all dark blue, while value columns keep a dark-blue label over blue
		// values.
		salesReportDetailsList[0].SetTextColor(ColorManager.DARK_BLUE, ColorManager.DARK_BLUE, ColorManager.DARK_BLUE, ColorManager.DARK_BLUE);
		// The first argument is the row label, and the next three line up with array indexes 0, 1
		// and 2 in SetData: all, food and beverage.
		salesReportDetailsList[0].SetData("", mainActivity.getResources().getString(R.string.all), 
															mainActivity.getResources().getString(R.string.food), 
															mainActivity.getResources().getString(R.string.beverage));
		salesReportDetailsList[1].SetData(mainActivity.getResources().getString(R.string.opening_cash), "0", "0", "0");
		salesReportDetailsList[2].SetData(mainActivity.getResources().getString(R.string.revenue), "0", "0", "0");
		salesReportDetailsList[3].SetData(mainActivity.getResources().getString(R.string.cash), "0", "0", "0");
		salesReportDetailsList[4].SetData(mainActivity.getResources().getString(R.string.nets), "0", "0", "0");
		salesReportDetailsList[5].SetData(mainActivity.getResources().getString(R.string.credit_card), "0", "0", "0");
		salesReportDetailsList[6].SetData(mainActivity.getResources().getString(R.string.visa), "0", "0", "0");
		salesReportDetailsList[7].SetData(mainActivity.getResources().getString(R.string.master), "0", "0", "0");
		salesReportDetailsList[8].SetData(mainActivity.getResources().getString(R.string.amex), "0", "0", "0");
		salesReportDetailsList[9].SetData(mainActivity.getResources().getString(R.string.diner), "0", "0", "0");
		
		// Clearing first keeps a repeated call from adding the ten columns a second time.
		salesReportDetails.removeAllViews();
		for(int i = 0; i < salesReportDetailsList.length; i++)
		{
			// Each column is one twelfth of the screen width. For example, a screen 1200 pixels
			// wide gives 100-pixel columns, so the ten columns take 1000 pixels, and each column
			// spans the container's height.
			salesReportDetailsList[i].GetView().setLayoutParams(new LinearLayout.LayoutParams(Utilities.SCREENWIDTH/12, salesReportDetails.getHeight()));
			salesReportDetails.addView(salesReportDetailsList[i].GetView());
		}
	}
	
	/**
	 * Adds a caller-supplied view to the top area at match-parent size. Views are added without
	 * removing earlier ones.
	 */
	public void SetTopView(View v)
	{
		v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		salesReportTopView.addView(v);
	}
	
	/**
	 * Row height is one sixth of the user list's current height, so six rows fill it. For example,
	 * 600 pixels gives 100-pixel rows, and it is zero before layout.
	 */
	public int GetItemHeight()
	{
		return salesReportUserDetailsListView.getHeight() / 6;
	}
	
	/**
	 * Keeps references to the given arrays, each of which needs at least three entries, and writes
	 * them into the columns and labels. It also shows voidedAmount, which callers must set before
	 * calling this.
	 */
	public void SetData(double[] revenue, double[] openingCash, double[] cash, double[] nets, double[] creditCard, 
											  double[] visa, double[] master, double[] amex, double[] diner, int[] paymentTypeQty)
	{
		this.revenue = revenue;
		this.openingCash = openingCash;
		this.cash = cash;
		this.nets = nets;
		this.creditCard = creditCard;
		this.visa = visa;
		this.master = master;
		this.amex = amex;
		this.diner = diner;
		this.paymentTypeQty = paymentTypeQty;

		// Values are formatted with a leading dollar sign. Clear and the initial setup write a
		// plain "0" instead.
		salesReportDetailsList[1].SetData(mainActivity.getResources().getString(R.string.opening_cash), "$" + Utilities.RoundTwoDecimalsInText(openingCash[0]), "$" + Utilities.RoundTwoDecimalsInText(openingCash[1]), "$" + Utilities.RoundTwoDecimalsInText(openingCash[2]));
		salesReportDetailsList[2].SetData(mainActivity.getResources().getString(R.string.revenue), "$" + Utilities.RoundTwoDecimalsInText(revenue[0]), "$" + Utilities.RoundTwoDecimalsInText(revenue[1]), "$" + Utilities.RoundTwoDecimalsInText(revenue[2]));
		salesReportDetailsList[3].SetData(mainActivity.getResources().getString(R.string.cash), "$" + Utilities.RoundTwoDecimalsInText(cash[0]), "$" + Utilities.RoundTwoDecimalsInText(cash[1]), "$" + Utilities.RoundTwoDecimalsInText(cash[2]));
		salesReportDetailsList[4].SetData(mainActivity.getResources().getString(R.string.nets), "$" + Utilities.RoundTwoDecimalsInText(nets[0]), "$" + Utilities.RoundTwoDecimalsInText(nets[1]), "$" + Utilities.RoundTwoDecimalsInText(nets[2]));
		salesReportDetailsList[5].SetData(mainActivity.getResources().getString(R.string.credit_card), "$" + Utilities.RoundTwoDecimalsInText(creditCard[0]), "$" + Utilities.RoundTwoDecimalsInText(creditCard[1]), "$" + Utilities.RoundTwoDecimalsInText(creditCard[2]));
		salesReportDetailsList[6].SetData(mainActivity.getResources().getString(R.string.visa), "$" + Utilities.RoundTwoDecimalsInText(visa[0]), "$" + Utilities.RoundTwoDecimalsInText(visa[1]), "$" + Utilities.RoundTwoDecimalsInText(visa[2]));
		salesReportDetailsList[7].SetData(mainActivity.getResources().getString(R.string.master), "$" + Utilities.RoundTwoDecimalsInText(master[0]), "$" + Utilities.RoundTwoDecimalsInText(master[1]), "$" + Utilities.RoundTwoDecimalsInText(master[2]));
		salesReportDetailsList[8].SetData(mainActivity.getResources().getString(R.string.amex), "$" + Utilities.RoundTwoDecimalsInText(amex[0]), "$" + Utilities.RoundTwoDecimalsInText(amex[1]), "$" + Utilities.RoundTwoDecimalsInText(amex[2]));
		salesReportDetailsList[9].SetData(mainActivity.getResources().getString(R.string.diner), "$" + Utilities.RoundTwoDecimalsInText(diner[0]), "$" + Utilities.RoundTwoDecimalsInText(diner[1]), "$" + Utilities.RoundTwoDecimalsInText(diner[2]));
		
		salesReportOpeningCash.setText("$" + Utilities.RoundTwoDecimalsInText(openingCash[0]));
		salesReportVoid.setText("$" + Utilities.RoundTwoDecimalsInText(voidedAmount));
		salesReportRevenue.setText("$" + Utilities.RoundTwoDecimalsInText(revenue[0]));
		// Called at this point because it reads cash[0], which the assignments above have just
		// replaced.
		ShowCash(showCash);
		salesReportNETS.setText("$" + Utilities.RoundTwoDecimalsInText(nets[0]));
		// The second NETS label always shows the same amount as the first.
		salesReportNETS2.setText("$" + Utilities.RoundTwoDecimalsInText(nets[0]));
		salesReportCreditCard.setText("$" + Utilities.RoundTwoDecimalsInText(creditCard[0]));
		salesReportVISA.setText("$" + Utilities.RoundTwoDecimalsInText(visa[0]));
		salesReportMaster.setText("$" + Utilities.RoundTwoDecimalsInText(master[0]));
		salesReportAmex.setText("$" + Utilities.RoundTwoDecimalsInText(amex[0]));
		salesReportDiner.setText("$" + Utilities.RoundTwoDecimalsInText(diner[0]));
		// The total adds only the all-column cash, NETS and credit card values. For example, 100 +
		// 50 + 25 shows $175, while opening cash and cheque are left out.
		salesReportTotal.setText("$" + Utilities.RoundTwoDecimalsInText(cash[0] + nets[0] + creditCard[0]));
	}
	
	/**
	 * Loads the report for today's sale and marks it as such. The reply goes to the same callback
	 * as GetSalesDetails, and no openSaleId is stored.
	 */
	public void GetTodaySalesDetails()
	{
		todaySale = true;
		
		mainActivity.networkConnection.SetMethodName("getTodaySaleDetailsNew");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName+"");
		mainActivity.networkConnection.AddParams("password", mainActivity.password+"");
		mainActivity.networkConnection.PostResult(getSalesDetailsCallBack);
	}
	
	/**
	 * Loads a past sale between two sale ids. It keeps openSaleId so the cheque can later be
	 * posted for this sale, and shows the loading prompt that the callback hides.
	 */
	public void GetSalesDetails(String openSaleId, String closeSaleId)
	{
		todaySale = false;
		this.openSaleId = openSaleId;
		
		Utilities.PromptLoading(mainActivity, true);
		
		mainActivity.networkConnection.SetMethodName("getSaleDetailsNew");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName+"");
		mainActivity.networkConnection.AddParams("password", mainActivity.password+"");
		mainActivity.networkConnection.AddParams("openSaleId", openSaleId);
		mainActivity.networkConnection.AddParams("closeSaleId", closeSaleId);
		mainActivity.networkConnection.PostResult(getSalesDetailsCallBack);
	}
	
	/**
	 * Returns user row keys ordered by the current sorting. Each row gets a text key made from the
	 * chosen field plus its loop index, the map is sorted by those keys, and for descending orders
	 * the keys are renumbered so the order flips.
	 */
	public Map<String, String> SortByUserName()
	{
		Map<String, String> sortedMap = new HashMap<String, String>();
		
		int i = 0;
		String name = "";
		
		for(String key : userDetailsList.keySet())
		{
			UserDetails item = userDetailsList.get(key);	
		
			// Set before the switch so that BY_ID and BY_ID_DISORDER, which have no case of their
			// own, sort by user id. The NUL and loop index make keys unique: two users named Ann
			// become Ann, NUL, 0 and Ann, NUL, 1, so one put cannot overwrite the other.
			name = item.GetId() + "\0" + i;
			switch(sorting)
			{
				case BY_NAME: case BY_NAME_DISORDER:
					name = item.GetName() + "\0" + i;
					break;
				case BY_LOGIN_TIME: case BY_LOGIN_TIME_DISORDER:
					name = item.GetLoginTime() + "" + i;
					break;
				case BY_LOGOUT_TIME: case BY_LOGOUT_TIME_DISORDER:
					name = item.GetLogoutTime() + "" + i;
					break;
				case BY_REVENUE: case BY_REVENUE_DISORDER:
					name = item.GetRevenue() + "\0" + i;
					break;
			}
			
			// Key is the sort text and value is the row's key in userDetailsList, which
			// UpdateUserDetailsView uses to fetch the row.
			sortedMap.put(name, key);
			
			i++;
		}
		
		// Odd ordinals are the descending variants: prefix keys with a falling counter to reverse the order
		if((sorting.ordinal()%2) == 1)
		{
			Map<String, String> sortedTempMap = new HashMap<String, String>();
			sortedMap = Utilities.SortByKeys(sortedMap);
			
			// Entries are numbered from the size downwards in sorted order. With sorted keys A, B
			// and C, the new keys are 00003_A, 00002_B and 00001_C, so sorting these new keys puts
			// C first.
			int count = sortedMap.size();
			for(Map.Entry<String, String> entry : sortedMap.entrySet()) 
			{
				String name2 = String.format("%05d", count) + "_" + entry.getKey();
				sortedTempMap.put(name2, entry.getValue());
				
				count--;
			}
			
			sortedMap = sortedTempMap;
		}
		
		// Callers iterate the returned map and rely on its iteration following key order.
		return Utilities.SortByKeys(sortedMap);
	}
	
	/**
	 * Same key scheme as SortByUserName, but over items and driven by sorting2. BY_ITEM_ID and its
	 * partner fall back to the item code set before the switch.
	 */
	public Map<String, String> SortByItemName()
	{
		Map<String, String> sortedMap = new HashMap<String, String>();
		
		int i = 0;
		String name = "";
		
		for(String key : itemDetailsList.keySet())
		{
			ItemDetails item = itemDetailsList.get(key);
			
			name = item.GetCode() + "\0" + i;
			switch(sorting2)
			{
				case BY_ITEM_NAME: case BY_ITEM_NAME_DISORDER:
					name = item.GetName() + "\0" + i;
					break;
				case BY_CATEGORY: case BY_CATEGORY_DISORDER:
					name = item.GetCategory() + "\0" + i;
					break;
				case BY_QUANTITY: case BY_QUANTITY_DISORDER:
					name = item.GetQuantity() + "\0" + i;
					break;
				case BY_TOTAL: case BY_TOTAL_DISORDER:
					// Totals join with an underscore instead of NUL. Like the other cases, the
					// index still keeps equal totals from sharing a key.
					name = item.GetTotal() + "_" + i;
					Utilities.Debug("name>>" + name);
					break;
			}
			
			sortedMap.put(name, key);
			
			i++;
		}
		
		// Odd ordinals are the descending variants: prefix keys with a falling counter to reverse the order
		if((sorting2.ordinal()%2) == 1)
		{
			Map<String, String> sortedTempMap = new HashMap<String, String>();
			sortedMap = Utilities.SortByKeys(sortedMap);
			
			int count = sortedMap.size();
			for(Map.Entry<String, String> entry : sortedMap.entrySet()) 
			{
				String name2 = String.format("%05d", count) + "_" + entry.getKey();
				sortedTempMap.put(name2, entry.getValue());
				
				count--;
			}
			
			sortedMap = sortedTempMap;
		}
		
		return Utilities.SortByKeys(sortedMap);
	}
	
	/**
	 * Rebuilds the user list in sorted order by filling parallel row and key arrays and giving
	 * them to a new adapter. An empty user map detaches the adapter so no stale rows stay visible.
	 */
	public void UpdateUserDetailsView()
	{
		if(userDetailsList.size() > 0)
		{
			Map<String, String> sortedMap = SortByUserName();
			
			if(sortedMap.size() > 0)
			{
				int i = 0;
				String name[] = new String[sortedMap.size()];
				UserDetails item[] = new UserDetails[sortedMap.size()];
				
				for(Map.Entry<String, String> entry : sortedMap.entrySet()) 
				{
					// The map value is the row's key in userDetailsList, and the map key is the
					// sort text passed to the adapter with it.
					item[i] = userDetailsList.get(entry.getValue());
					name[i] = entry.getKey();
					
					i++;
				}
	
				// The list's scroll state is saved before the adapter swap and restored after it,
				// so a re-sort or reload keeps the user's place in the list.
				Parcelable state = salesReportUserDetailsListView.onSaveInstanceState();
				userDetailsCustomList = new UserDetailsCustomList(mainActivity, item, name);
				salesReportUserDetailsListView.setAdapter(userDetailsCustomList);
				userDetailsCustomList.notifyDataSetChanged(); 
				salesReportUserDetailsListView.onRestoreInstanceState(state);
			}
			else
				salesReportUserDetailsListView.setAdapter(null);
		}
		else
			salesReportUserDetailsListView.setAdapter(null);
	}
	
	/**
	 * Same rebuild as UpdateUserDetailsView, for the item list with its own sort and scroll state.
	 */
	public void UpdateItemDetailsView()
	{
		if(itemDetailsList.size() > 0)
		{
			Map<String, String> sortedMap = SortByItemName();
			
			if(sortedMap.size() > 0)
			{
				int i = 0;
				String name[] = new String[sortedMap.size()];
				ItemDetails item[] = new ItemDetails[sortedMap.size()];
				
				for(Map.Entry<String, String> entry : sortedMap.entrySet()) 
				{
					item[i] = itemDetailsList.get(entry.getValue());
					name[i] = entry.getKey();
					
					i++;
				}
				
				Parcelable state = salesReportItemDetailsListView.onSaveInstanceState();
				itemDetailsCustomList = new ItemDetailsCustomList(mainActivity, item, name);
				salesReportItemDetailsListView.setAdapter(itemDetailsCustomList);
				itemDetailsCustomList.notifyDataSetChanged(); 
				salesReportItemDetailsListView.onRestoreInstanceState(state);
			}
			else
				salesReportItemDetailsListView.setAdapter(null);
		}
		else
			salesReportItemDetailsListView.setAdapter(null);
	}
	
	/**
	 * Adds or updates one user row by server id. A known id rewrites the row it already maps to; a
	 * new id creates a row, stores it under the string of its view's hash code, and records that
	 * key against the id.
	 */
	public void InsertUserDetails(int id, int userId, String name, long loginTime, long logoutTime, double revenue)
	{
		if(userDetailsListMap.containsKey(id))
		{
			UserDetails userDetails = userDetailsList.get(userDetailsListMap.get(id));
			
			if(userDetails != null)
				userDetails.SetData(userId, name, loginTime, logoutTime, revenue);
			
			userDetailsListMap.remove(userDetails);
			userDetailsListMap.put(id, userDetails.GetView().hashCode() + "");
		}
		else
		{
			// New rows are only stored in the maps here. They reach the screen when
			// UpdateUserDetailsView builds an adapter from them.
			UserDetails userDetails = new UserDetails(mainActivity);
			userDetails.SetData(userId, name, loginTime, logoutTime, revenue);
			userDetailsList.put(userDetails.GetView().hashCode() + "", userDetails);
			userDetailsListMap.put(id, userDetails.GetView().hashCode() + "");
		}
	}
	
	/**
	 * Same add-or-update rule as InsertUserDetails, applied to item rows and itemDetailsList.
	 */
	public void InsertItemDetails(int id, String code, String name, String category, int quantity, double total, int availability)
	{
		if(itemDetailsListMap.containsKey(id))
		{
			ItemDetails itemDetails = itemDetailsList.get(itemDetailsListMap.get(id));
			
			if(itemDetails != null)
				itemDetails.SetData(code, name, category, quantity, total, availability);
			
			itemDetailsListMap.remove(itemDetails);
			itemDetailsListMap.put(id, itemDetails.GetView().hashCode() + "");
		}
		else
		{
			ItemDetails itemDetails = new ItemDetails(mainActivity);
			itemDetails.SetData(code, name, category, quantity, total, availability);
			itemDetailsList.put(itemDetails.GetView().hashCode() + "", itemDetails);
			itemDetailsListMap.put(id, itemDetails.GetView().hashCode() + "");
		}
	}
	
	public View GetView()
	{
		return mainView;
	}
	
	/**
	 * Handles the reply to both sales-detail requests. A result of 0 means success and carries
	 * parallel JSON arrays for users, items and totals; any other code carries errorMessage. An
	 * empty or null reply, or a missing key, ends in an error alert.
	 */
	protected NetworkResultCallBack getSalesDetailsCallBack = new NetworkResultCallBack()
	{
		@Override
		public void Callback(final String result) 
		{	
			// The network reply may arrive off the UI thread, and everything below touches views,
			// so the work is posted to the UI thread.
			mainActivity.runOnUiThread(new Runnable() 
			{
		        @Override
		        public void run() 
		        {
					try
					{
						String errorMessage = "";
						
						if(result != null && !result.equals(""))
						{
							JSONObject resultObject = new JSONObject(result);
							
							Utilities.Debug("result:" + result);
							
							switch(resultObject.getInt("result"))
							{
								case 0:
									JSONArray idArray = resultObject.getJSONArray("id");
									JSONArray userIdArray = resultObject.getJSONArray("userId");
									JSONArray nameArray = resultObject.getJSONArray("name");
									JSONArray loginTimeArray = resultObject.getJSONArray("loginTime");
									JSONArray logoutTimeArray = resultObject.getJSONArray("logoutTime");
									JSONArray lastRevenueArray = resultObject.getJSONArray("lastRevenue");
									
									JSONArray itemIdArray = resultObject.getJSONArray("itemId");
									JSONArray itemCodeArray = resultObject.getJSONArray("itemCode");
									JSONArray itemNameArray = resultObject.getJSONArray("itemName");
									JSONArray categoryArray = resultObject.getJSONArray("category");
									JSONArray quantityArray = resultObject.getJSONArray("quantity");
									JSONArray availabilityArray = resultObject.getJSONArray("availability");
									JSONArray totalArray = resultObject.getJSONArray("total");
									
									JSONArray openingCashArray = resultObject.getJSONArray("openingCash");
									JSONArray revenueArray = resultObject.getJSONArray("revenue");
									JSONArray cashArray = resultObject.getJSONArray("cash");
									JSONArray netsArray = resultObject.getJSONArray("nets");
									JSONArray creditCardArray = resultObject.getJSONArray("creditCard");
									JSONArray visaArray = resultObject.getJSONArray("visa");
									JSONArray masterArray = resultObject.getJSONArray("master");
									JSONArray amexArray = resultObject.getJSONArray("amex");
									JSONArray dinerArray = resultObject.getJSONArray("diner");
									JSONArray patmentTypeArray = resultObject.getJSONArray("paymentTypeQty");	
									
									// Old rows are destroyed before the new ones are inserted, so
									// loading a second report does not mix its rows with the
									// first.
									ClearList();
									
									double cash[] = {0,0,0};
									double nets[] = {0,0,0};
									double creditCard[] = {0,0,0};
									double visa[] = {0,0,0};
									double master[] = {0,0,0};
									double amex[] = {0,0,0};
									double diner[] = {0,0,0};
									double revenue[] = {0,0,0};
									double openingCash[] = {0,0,0};
									// Holds at most seven counts; a reply with more entries would
									// overrun this array inside the loop below.
									int paymentTypeQty[] = new int[7];
									
									// Reads at most three values, bounded by the opening-cash
									// array. Every other total array is read at the same indexes,
									// so a shorter one raises a JSONException and the error alert.
									int count = Math.min(openingCash.length, openingCashArray.length());
									for(int i = 0; i < count; i++)
									{
										openingCash[i] = Utilities.RoundTwoDecimals(openingCashArray.getDouble(i));
										revenue[i] = Utilities.RoundTwoDecimals(revenueArray.getDouble(i));
										cash[i] = Utilities.RoundTwoDecimals(cashArray.getDouble(i));
										nets[i] = Utilities.RoundTwoDecimals(netsArray.getDouble(i));
										creditCard[i] = Utilities.RoundTwoDecimals(creditCardArray.getDouble(i));
										visa[i] = Utilities.RoundTwoDecimals(visaArray.getDouble(i));
										master[i] = Utilities.RoundTwoDecimals(masterArray.getDouble(i));
										amex[i] = Utilities.RoundTwoDecimals(amexArray.getDouble(i));
										diner[i] = Utilities.RoundTwoDecimals(dinerArray.getDouble(i));
										
										Utilities.Debug("cash[i] " + cash[i]);
									}
									
									for(int i = 0; i < patmentTypeArray.length(); i++)
									{
										paymentTypeQty[i] = patmentTypeArray.getInt(i);
									}
									
									// These fields are set before SetData because SetData shows
									// voidedAmount, and ShowCash can show cheque.
									closeSaleTime = resultObject.getLong("closeSaleTime");
									displayName = resultObject.getString("displayName");
									voidedQuantity = resultObject.getInt("voidedQuantity");
									cheque = Utilities.RoundTwoDecimals(resultObject.getDouble("cheque"));
									voidedAmount = Utilities.RoundTwoDecimals(resultObject.getDouble("voidedAmount"));
									
									SetData(revenue, openingCash, cash, nets, creditCard, visa, master, amex, diner, paymentTypeQty);
									
									// User arrays are read in parallel by index, so each must be
									// at least as long as the id array. Item arrays follow the
									// same rule against itemId.
									for(int i = 0; i < idArray.length(); i++)
									{
										InsertUserDetails(idArray.getInt(i), userIdArray.getInt(i), nameArray.getString(i), loginTimeArray.getLong(i), logoutTimeArray.getLong(i), Utilities.RoundTwoDecimals(lastRevenueArray.getDouble(i)));
									}
									
									for(int i = 0; i < itemIdArray.length(); i++)
									{
										InsertItemDetails(itemIdArray.getInt(i), itemCodeArray.getString(i), itemNameArray.getString(i), categoryArray.getString(i), quantityArray.getInt(i), Utilities.RoundTwoDecimals(totalArray.getDouble(i)), availabilityArray.getInt(i));
									}
									
									// Re-applies the current cash or cheque mode with the new
									// values before both lists are rebuilt from the inserted rows.
									ShowCash(showCash);
									UpdateUserDetailsView();
									UpdateItemDetailsView();
									break;
								default:
									errorMessage = resultObject.getString("errorMessage");
									break;
							}
						}
						else
							errorMessage = "Failed to retrieve sales report";
						
						if(!errorMessage.equals(""))
							Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
						
						// Hides the loading prompt on success and on every handled error path. The
						// catch block below does the same.
						Utilities.PromptLoading(mainActivity, false);
					}
					catch(JSONException e)
					{
						e.printStackTrace();
						
						Utilities.PromptAlert(mainActivity, "Error", "Failed to retrieve sales report", "OK");
						Utilities.PromptLoading(mainActivity, false);
					}
		        }
	        });
		}
	};
	
	/**
	 * Posts the dialog's cheque amount for the loaded past sale. It does nothing if no past sale
	 * is loaded, and then no loading prompt appears.
	 */
	public void UpdateSalesReportCheque()
	{
		if(!openSaleId.equals(""))
		{
			Utilities.PromptLoading(mainActivity, true);
			
			double chequeAmount = chequeDialog.GetAmount();
			
			mainActivity.networkConnection.SetMethodName("updateSalesCheque");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName+"");
			mainActivity.networkConnection.AddParams("password", mainActivity.password+"");
			mainActivity.networkConnection.AddParams("openSaleId", openSaleId);
			mainActivity.networkConnection.AddParams("cheque", chequeAmount+"");
			mainActivity.networkConnection.PostResult(updateSalesChequeCallBack);
		}
	}
	
	/**
	 * Handles the reply to the cheque update. On result 0 it reads the amount from the dialog
	 * again, rather than from the request, and redraws the cash labels.
	 */
	protected NetworkResultCallBack updateSalesChequeCallBack = new NetworkResultCallBack()
	{
		@Override
		public void Callback(final String result) 
		{	
			mainActivity.runOnUiThread(new Runnable() 
			{
		        @Override
		        public void run() 
		        {
					try
					{
						String errorMessage = "";
						
						if(result != null && !result.equals(""))
						{
							JSONObject resultObject = new JSONObject(result);
							
							Utilities.Debug("result:" + result);
							
							switch(resultObject.getInt("result"))
							{
								case 0:
									// Rounded to two decimals, so an entry such as 12.345 is
									// stored as a two-decimal value before it is shown.
									cheque = Utilities.RoundTwoDecimals(chequeDialog.GetAmount());
									
									ShowCash(showCash);
									break;
								default:
									errorMessage = resultObject.getString("errorMessage");
									break;
							}
						}
						else
							errorMessage = "Failed to update sales report cheque";
						
						if(!errorMessage.equals(""))
							Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
						
						Utilities.PromptLoading(mainActivity, false);
					}
					catch(JSONException e)
					{
						e.printStackTrace();
						
						Utilities.PromptAlert(mainActivity, "Error", "Failed to update sales report cheque", "OK");
						Utilities.PromptLoading(mainActivity, false);
					}
		        }
	        });
		}
	};
	
	/**
	 * Destroys every user and item row, empties both row maps and both id maps, and detaches both
	 * adapters so neither list keeps showing destroyed rows.
	 */
	public void ClearList()
	{
		for (UserDetails userDetails : userDetailsList.values()) 
		{
			userDetails.Destroy();
		}
		
		userDetailsList.clear();
		userDetailsListMap.clear();
		salesReportUserDetailsListView.setAdapter(null);
		
		for (ItemDetails itemDetails : itemDetailsList.values()) 
		{
			itemDetails.Destroy();
		}
		
		itemDetailsList.clear();
		itemDetailsListMap.clear();
		salesReportItemDetailsListView.setAdapter(null);
	}
	
	/**
	 * Records the mode and rewrites both cash label pairs. true shows the all-column cash total,
	 * and false shows the cheque amount.
	 */
	public void ShowCash(boolean show)
	{
		showCash = show;
		
		salesReportCashText.setText(mainActivity.getString(showCash ? R.string.cash : R.string.cheque));
		// Only the selected branch is read, so with show false, cash is never touched and the call
		// works before SetData has supplied arrays.
		salesReportCash.setText("$" + Utilities.RoundTwoDecimalsInText(showCash ? cash[0] : cheque));
		// The inverted test still gives the same label as the first pair: cheque when showCash is
		// false and cash when it is true.
		salesReportCash2Text.setText(mainActivity.getString(!showCash ? R.string.cheque : R.string.cash));
		salesReportCash2.setText("$" + Utilities.RoundTwoDecimalsInText(showCash ? cash[0] : cheque));
	}
	
	/**
	 * One handler for every tappable view. Header taps toggle a sort and rebuild one list, print
	 * hands off to ClosingSale, the hidden button counts taps, and cash taps may open the cheque
	 * dialog.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
        	if(v == salesReportSortByUserIdButton)
        	{
        		// A second tap on the active header switches to descending. A tap on any other
        		// header, or on this one while it is descending, starts ascending. The icon turns
        		// to 270 for descending and 90 for ascending.
        		if(sorting == SORTING.BY_ID)
        		{
        			sorting = SORTING.BY_ID_DISORDER;
        			sortingIcon.SetRotation(270);
        		}
        		else
        		{
        			sorting = SORTING.BY_ID;
        			sortingIcon.SetRotation(90);
        		}
        		
        		// A single shared icon is placed on the header just tapped, so only one column
        		// shows a sort arrow at a time.
        		salesReportSortByUserIdButton.addView(sortingIcon.GetView());
        		UpdateUserDetailsView();
        	}
        	else if(v == salesReportSortByUserNameButton)
        	{
        		if(sorting == SORTING.BY_NAME)
        		{
        			sorting = SORTING.BY_NAME_DISORDER;
        			sortingIcon.SetRotation(270);
        		}
        		else
        		{
        			sorting = SORTING.BY_NAME;
        			sortingIcon.SetRotation(90);
        		}
        		
        		salesReportSortByUserNameButton.addView(sortingIcon.GetView());
        		UpdateUserDetailsView();
        	}
        	else if(v == salesReportSortByLoginTimeButton)
        	{
        		if(sorting == SORTING.BY_LOGIN_TIME)
        		{
        			sorting = SORTING.BY_LOGIN_TIME_DISORDER;
        			sortingIcon.SetRotation(270);
        		}
        		else
        		{
        			sorting = SORTING.BY_LOGIN_TIME;
        			sortingIcon.SetRotation(90);
        		}
        		
        		salesReportSortByLoginTimeButton.addView(sortingIcon.GetView());
        		UpdateUserDetailsView();
        	}
        	else if(v == salesReportSortByLogoutTimeButton)
        	{
        		if(sorting == SORTING.BY_LOGOUT_TIME)
        		{
        			sorting = SORTING.BY_LOGOUT_TIME_DISORDER;
        			sortingIcon.SetRotation(270);
        		}
        		else
        		{
        			sorting = SORTING.BY_LOGOUT_TIME;
        			sortingIcon.SetRotation(90);
        		}
        		
        		salesReportSortByLogoutTimeButton.addView(sortingIcon.GetView());
        		UpdateUserDetailsView();
        	}
        	else if(v == salesReportSortByRevenueButton)
        	{
        		if(sorting == SORTING.BY_REVENUE)
        		{
        			sorting = SORTING.BY_REVENUE_DISORDER;
        			sortingIcon.SetRotation(270);
        		}
        		else
        		{
        			sorting = SORTING.BY_REVENUE;
        			sortingIcon.SetRotation(90);
        		}
        		
        		salesReportSortByRevenueButton.addView(sortingIcon.GetView());
        		UpdateUserDetailsView();
        	}
        	else if(v == salesReportSortByItemCodeButton)
        	{
        		// Item headers change only sorting2, so the user list's order is left as it was.
        		if(sorting2 == SORTING.BY_ITEM_ID)
        		{
        			sorting2 = SORTING.BY_ITEM_ID_DISORDER;
        			sortingIcon.SetRotation(270);
        		}
        		else
        		{
        			sorting2 = SORTING.BY_ITEM_ID;
        			sortingIcon.SetRotation(90);
        		}
        		
        		salesReportSortByItemCodeButton.addView(sortingIcon.GetView());
        		UpdateItemDetailsView();
        	}
        	else if(v == salesReportSortByItemNameButton)
        	{
        		if(sorting2 == SORTING.BY_ITEM_NAME)
        		{
        			sorting2 = SORTING.BY_ITEM_NAME_DISORDER;
        			sortingIcon.SetRotation(270);
        		}
        		else
        		{
        			sorting2 = SORTING.BY_ITEM_NAME;
        			sortingIcon.SetRotation(90);
        		}
        		
        		salesReportSortByItemNameButton.addView(sortingIcon.GetView());
        		UpdateItemDetailsView();
        	}
        	else if(v == salesReportSortByCategoryButton)
        	{
        		if(sorting2 == SORTING.BY_CATEGORY)
        		{
        			sorting2 = SORTING.BY_CATEGORY_DISORDER;
        			sortingIcon.SetRotation(270);
        		}
        		else
        		{
        			sorting2 = SORTING.BY_CATEGORY;
        			sortingIcon.SetRotation(90);
        		}
        		
        		salesReportSortByCategoryButton.addView(sortingIcon.GetView());
        		UpdateItemDetailsView();
        	}
        	else if(v == salesReportSortByQuantityButton)
        	{
        		if(sorting2 == SORTING.BY_QUANTITY)
        		{
        			sorting2 = SORTING.BY_QUANTITY_DISORDER;
        			sortingIcon.SetRotation(270);
        		}
        		else
        		{
        			sorting2 = SORTING.BY_QUANTITY;
        			sortingIcon.SetRotation(90);
        		}
        		
        		salesReportSortByQuantityButton.addView(sortingIcon.GetView());
        		UpdateItemDetailsView();
        	}
        	else if(v == salesReportSortByTotalButton)
        	{
        		if(sorting2 == SORTING.BY_TOTAL)
        		{
        			sorting2 = SORTING.BY_TOTAL_DISORDER;
        			sortingIcon.SetRotation(270);
        		}
        		else
        		{
        			sorting2 = SORTING.BY_TOTAL;
        			sortingIcon.SetRotation(90);
        		}
        		
        		salesReportSortByTotalButton.addView(sortingIcon.GetView());
        		UpdateItemDetailsView();
        	}	
        	else if(v == salesReportCloseSalePrintButton)
        	{
        		// Passes the stored totals to the printer. For today's sale the activity's display
        		// name is printed; for a past sale it is the name from the server reply.
        		closingSale.SetData(revenue, openingCash, cash, nets, creditCard, closeSaleTime, todaySale ? mainActivity.displayName : displayName, 
        										todaySale, 	visa, master, amex, diner, voidedQuantity, voidedAmount, paymentTypeQty);
        		closingSale.PrintCloseSaleReceipt();
        	}
        	else if(v == salesReportSecretButton)
        	{
        		// Five quick taps toggle between showing cash and cheque; each tap decays after a second
        		if(!todaySale)
        		{
	        		// Counting and the delayed decrement both happen on the UI thread, so the
	        		// counter is never changed from two threads at once.
	        		secretCodeCount++;
	        		
	        		if(secretCodeCount >= 5)
	        		{
	        			// The fifth tap within about a second flips between cash and cheque and
	        			// resets the count.
	        			ShowCash(!showCash);
	        			
	        			secretCodeCount = 0;
	        		}
	        		else
	        		{
	        			 // Each short-of-five tap starts a thread that sleeps one second and then
	        			 // takes that tap back on the UI thread, never going below zero.
	        			 new Thread()
	        			 {
	        			     @Override
	        			     public void run() 
	        			     {
	        			       try 
	        			       {
	        			          sleep(1000);
	        			       } 
	        			       catch(Exception e)
	        			       {
	        			    	   
	        			       }
	        			       
	        			       mainActivity.runOnUiThread(new Runnable()
	        			       {
	        			           @Override
	        			           public void run()
	        			           {
	        			               if(secretCodeCount > 0)
	        			                   secretCodeCount--;
	        			           }
	        			       });
	        			     }
	        			  }.start();
	        		}
        		}
	       }
        	else if(v == salesReportCash || v == salesReportCash2)
        	{
        		// The cheque dialog opens only for a past sale while the cheque is shown. It
        		// starts cleared and is then filled with the current cheque amount.
        		if(!todaySale && !showCash)
        		{
        			chequeDialog.Clear();
        			chequeDialog.SetData(cheque);
        			chequeDialog.Show(true);
        		}
        	}
        }
    };
    
    /**
     * OK in the cheque dialog posts the entered amount through UpdateSalesReportCheque.
     */
    protected View.OnClickListener onChequeOkListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			UpdateSalesReportCheque();
		}
	};
	
	/**
	 * Returns the screen to its empty state: no sale loaded, cheque zero, cheque mode, default
	 * sorts with the icon removed, no rows, and zero values. The columns must already exist, since
	 * it writes into indexes 1 to 9.
	 */
	public void Clear()
	{
		openSaleId = "";
		cheque = 0;
		// Called before todaySale is reset. ShowCash(false) reads only cheque, which was just
		// zeroed, so it needs no totals arrays.
		ShowCash(false);
		todaySale = false;
		sorting = SORTING.BY_LOGIN_TIME;
		sortingIcon.Remove();
		sorting2 = SORTING.BY_ITEM_ID;
		
		ClearList();
		
		salesReportRevenue.setText("$0");
		salesReportOpeningCash.setText("$0");
		salesReportCash.setText("$0");
		salesReportNETS.setText("$0");
		salesReportCreditCard.setText("$0");
		salesReportVISA.setText("$0");
		salesReportMaster.setText("$0");
		salesReportAmex.setText("$0");
		salesReportDiner.setText("$0");
		salesReportCash2.setText("$0");
		salesReportNETS2.setText("$0");
		salesReportTotal.setText("$0");
		salesReportVoid.setText("$0");
		
		// Columns return to the plain "0" placeholders used at setup, without the dollar sign that
		// SetData adds.
		salesReportDetailsList[1].SetData(mainActivity.getResources().getString(R.string.opening_cash), "0", "0", "0");
		salesReportDetailsList[2].SetData(mainActivity.getResources().getString(R.string.revenue), "0", "0", "0");
		salesReportDetailsList[3].SetData(mainActivity.getResources().getString(R.string.cash), "0", "0", "0");
		salesReportDetailsList[4].SetData(mainActivity.getResources().getString(R.string.nets), "0", "0", "0");
		salesReportDetailsList[5].SetData(mainActivity.getResources().getString(R.string.credit_card), "0", "0", "0");
		salesReportDetailsList[6].SetData(mainActivity.getResources().getString(R.string.visa), "0", "0", "0");
		salesReportDetailsList[7].SetData(mainActivity.getResources().getString(R.string.master), "0", "0", "0");
		salesReportDetailsList[8].SetData(mainActivity.getResources().getString(R.string.amex), "0", "0", "0");
		salesReportDetailsList[9].SetData(mainActivity.getResources().getString(R.string.diner), "0", "0", "0");
	}
}
