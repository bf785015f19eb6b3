/*
 * Shows a fixed-size, non-cancelable dialog with closing-sale amounts and, when its OK button is
 * pressed, hides the dialog and prints a text receipt of those figures. The constructor inflates
 * the layout, binds and styles the labels, and builds the dialog hidden. SetData then stores the
 * amount arrays and counts and fills the on-screen values, and Show makes the dialog visible.
 * PrintCloseSaleReceipt reads what SetData stored, so SetData has to run before the OK button is
 * pressed. Receipt rows come from DrawLine and GenerateReceipt, which pad text to a 41-character
 * width.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClosingSale
{
	private MainActivity mainActivity;
	
	/**
	 * Per-column amounts; this class reads only index 0 of each array, for both the labels and the
	 * receipt.
	 */
	private double[] revenue;
	private double[] openingCash;
	private double[] cash;
	private double[] nets;
	private double[] creditCard;
	
	// Credit Card for Sales Collection Interface
	private double[] visa;
	private double[] master;
	private double[] amex;
	private double[] diner;
	/**
	 * Transaction counts by payment type; the receipt reads indices 0, 1 and 3 to 6, pairing 0
	 * with cash, 3 with Visa and 4 with Master, so the array needs at least seven elements.
	 */
	private int[] paymentTypeQty;
	
	/**
	 * Milliseconds since the epoch, turned into a Date when the receipt is printed.
	 */
	private long closeSaleTime;
	/**
	 * When true, the receipt header reads as an ongoing report instead of a close sale.
	 */
	private boolean todaySale;
	private String displayName;
	/**
	 * Number of columns per amount row; it sizes every TextView array built in the constructor, so
	 * it must match the three view ids bound for each row.
	 */
	private int salesDetailSize = 3;
	
	/**
	 * Voided items, printed on their own row and added back into the Item Sales amount.
	 */
	private int voidedQuantity = 0;
	private double voidedAmount = 0;
	
	/** Constructor */
	public ClosingSale(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
		// Inflated without a parent; the view gets MATCHPARENTPARAMS below before it becomes the
		// dialog content.
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.closingsale, null);	
		
		// Set font
		closingSaleFoodTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_FoodText), mainActivity.futuraLTMediumTypeFace);
		closingSaleBeverageTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_BeverageText), mainActivity.futuraLTMediumTypeFace);
		closingSaleAllTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_AllText), mainActivity.futuraLTMediumTypeFace);
		
		closingSaleTitleTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_Title), mainActivity.futuraLTMediumTypeFace);
		closingSaleRevenueTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_RevenueText), mainActivity.futuraLTMediumTypeFace);
		
		// The arrays must exist before the indexed assignments below; each gets salesDetailSize
		// slots, one per column.
		closingSaleRevenue = new TextView[salesDetailSize];
		closingSaleOpeningCash = new TextView[salesDetailSize];
		closingSaleCash = new TextView[salesDetailSize];
		closingSaleNETS = new TextView[salesDetailSize];
		closingSaleCreditCard = new TextView[salesDetailSize];
		
		closingSaleVISACard = new TextView[salesDetailSize];
		closingSaleMasterCard = new TextView[salesDetailSize];
		closingSaleAmexCard = new TextView[salesDetailSize];
		closingSaleDinerCard = new TextView[salesDetailSize];
		
		// Each row binds its three columns from ids with no suffix, then 2, then 3, so index 0 is
		// the unsuffixed view that SetData fills.
		closingSaleRevenue[0] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_Revenue), mainActivity.futuraLTMediumTypeFace);
		closingSaleRevenue[1] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_Revenue2), mainActivity.futuraLTMediumTypeFace);
		closingSaleRevenue[2] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_Revenue3), mainActivity.futuraLTMediumTypeFace);
		closingSaleOpeningCashTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_OpeningCashText), mainActivity.futuraLTMediumTypeFace);
		closingSaleOpeningCash[0] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_OpeningCash), mainActivity.futuraLTMediumTypeFace);
		closingSaleOpeningCash[1] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_OpeningCash2), mainActivity.futuraLTMediumTypeFace);
		closingSaleOpeningCash[2] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_OpeningCash3), mainActivity.futuraLTMediumTypeFace);
		closingSaleCashTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_CashText), mainActivity.futuraLTMediumTypeFace);
		closingSaleCash[0] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_Cash), mainActivity.futuraLTMediumTypeFace);
		closingSaleCash[1] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_Cash2), mainActivity.futuraLTMediumTypeFace);
		closingSaleCash[2] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_Cash3), mainActivity.futuraLTMediumTypeFace);
		closingSaleNETSTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_NETSText), mainActivity.futuraLTMediumTypeFace);
		closingSaleNETS[0] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_NETS), mainActivity.futuraLTMediumTypeFace);
		closingSaleNETS[1] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_NETS2), mainActivity.futuraLTMediumTypeFace);
		closingSaleNETS[2] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_NETS3), mainActivity.futuraLTMediumTypeFace);
		closingSaleCreditCardTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_CreditCardText), mainActivity.futuraLTMediumTypeFace);
		closingSaleCreditCard[0] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_CreditCard), mainActivity.futuraLTMediumTypeFace);
		closingSaleCreditCard[1] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_CreditCard2), mainActivity.futuraLTMediumTypeFace);
		closingSaleCreditCard[2] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_CreditCard3), mainActivity.futuraLTMediumTypeFace);
		
		// Credit Card for Sales Collection Interface
		// Visa
		closingSaleVISACardTextView    = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_VISACardText),    mainActivity.futuraLTMediumTypeFace);
		closingSaleVISACard[0] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_VISACard), mainActivity.futuraLTMediumTypeFace);
		closingSaleVISACard[1] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_VISACard2), mainActivity.futuraLTMediumTypeFace);
		closingSaleVISACard[2] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_VISACard3), mainActivity.futuraLTMediumTypeFace);
		
		// Master
		closingSaleMasterCardTextView  = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_MasterCardText),  mainActivity.futuraLTMediumTypeFace);
		closingSaleMasterCard[0] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_MasterCard), mainActivity.futuraLTMediumTypeFace);
		closingSaleMasterCard[1] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_MasterCard2), mainActivity.futuraLTMediumTypeFace);
		closingSaleMasterCard[2] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_MasterCard3), mainActivity.futuraLTMediumTypeFace);
		
		// Amex
		closingSaleAmexCardTextView    = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_AmexCardText),    mainActivity.futuraLTMediumTypeFace);
	    closingSaleAmexCard[0] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_AmexCard), mainActivity.futuraLTMediumTypeFace);
	    closingSaleAmexCard[1] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_AmexCard2), mainActivity.futuraLTMediumTypeFace);
	    closingSaleAmexCard[2] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_AmexCard3), mainActivity.futuraLTMediumTypeFace);
	    
	    // Diner
	    closingSaleDinerCardTextView   = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_DinerCardText),   mainActivity.futuraLTMediumTypeFace);
	    closingSaleDinerCard[0] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_DinerCard), mainActivity.futuraLTMediumTypeFace);
	    closingSaleDinerCard[1] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_DinerCard2), mainActivity.futuraLTMediumTypeFace);
	    closingSaleDinerCard[2] = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_DinerCard3), mainActivity.futuraLTMediumTypeFace);
		
		// Set click event
		closingSaleOKButton = (LinearLayout)mainView.findViewById(R.id.closingSale_OKButton);
		closingSaleOKButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.closingSale_OKButtonText), mainActivity.futuraLTMediumTypeFace);
		// onClickListener is a field initializer, so it is already assigned when the constructor
		// body runs and the button gets a non-null listener.
		closingSaleOKButton.setOnClickListener(onClickListener);
	
		//**** Dialog setup
		closingSaleDialog = new Dialog(mainActivity);
		// Must come before setContentView, since Android requires window features to be requested
		// before content is added.
		closingSaleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		closingSaleDialog.setContentView(mainView);
		// With both touch-outside and back cancellation off, the dialog closes only through code
		// such as the OK button handler.
		closingSaleDialog.setCanceledOnTouchOutside(false);
		closingSaleDialog.setCancelable(false);
		
		// Runs after the dialog exists because UpdateLayout sizes its window; the dialog then
		// stays hidden until Show(true).
		UpdateLayout();
		closingSaleDialog.hide();
	}
	
	/** Update dialog layout */
	public void UpdateLayout()
	{
		// Half the screen width by four fifths of its height, multiplied before dividing: an
		// 800-pixel height gives 800*4/5 = 640. Call again if the stored screen size changes.
		closingSaleDialog.getWindow().setLayout(Utilities.SCREENWIDTH/2, Utilities.SCREENHEIGHT*4/5);
	}
	
	
	/** Set data */
	public void SetData(double[] revenue, double[] openingCash, double[] cash, double[] nets,
						double[] creditCard, long closeSaleTime, String displayName, boolean todaySale,
						double[] visa, 	    double[] master,         double[] amex,        double[] diner,
						int voidedQuantity, double voidedAmount,     int[] paymentTypeQty)
	{
		// Arrays are stored by reference, so later changes by the caller appear in a receipt
		// printed afterwards but not in labels already set below.
		this.revenue = revenue;
		this.openingCash = openingCash;
		this.cash = cash;
		this.nets = nets;
		this.creditCard = creditCard;
		
		this.visa       =       visa;
		this.master     =     master;
		this.amex       =       amex;
		this.diner      =      diner;
	
		this.closeSaleTime = closeSaleTime;
		this.displayName = displayName;
		this.todaySale = todaySale;
		
		this.voidedQuantity = voidedQuantity;
		this.voidedAmount   = voidedAmount;
		this.paymentTypeQty = paymentTypeQty;
		
		// Set all values
		// Only display all
		for(int i = 0; i < 1;i++)
		{
			// Each label is a dollar sign plus the two-decimal text from Utilities; every array
			// passed in needs at least one element.
			closingSaleRevenue[i].setText("$" + Utilities.RoundTwoDecimalsInText(revenue[i]));
			
			closingSaleOpeningCash[i].setText("$" + Utilities.RoundTwoDecimalsInText(openingCash[i]));
			
			closingSaleCash[i].setText("$" + Utilities.RoundTwoDecimalsInText(cash[i]));
			
			closingSaleNETS[i].setText("$" + Utilities.RoundTwoDecimalsInText(nets[i]));
			
			closingSaleCreditCard[i].setText("$" + Utilities.RoundTwoDecimalsInText(creditCard[i]));
	
			// Credit Card for Sales Collection Interface
			// Visa
			closingSaleVISACard[i].setText("$" + Utilities.RoundTwoDecimalsInText(visa[i]));
			
			// Master
			closingSaleMasterCard[i].setText("$" + Utilities.RoundTwoDecimalsInText(master[i]));
			
			// Amex
			closingSaleAmexCard[i].setText("$" + Utilities.RoundTwoDecimalsInText(amex[i]));
			
			// Diner
			closingSaleDinerCard[i].setText("$" + Utilities.RoundTwoDecimalsInText(diner[i]));
		} // for(int i = 0; i < 1;i++)
	}

	
	/** Show or hide close sale */
	public void Show(boolean print)
	{
		// true shows the dialog, false hides it; hide keeps the dialog object, so it can be shown
		// again after new SetData calls.
		if(print)
		{
			closingSaleDialog.show();
		}
		else
		{
			closingSaleDialog.hide();
		}
	}
	
	
	/** Print close sale receipt */
	public void PrintCloseSaleReceipt()
	{
		// Connect printer
		if(mainActivity.printer != null)
		{
			// Connect only when the printer reports it is not open.
			if(!mainActivity.printer.IsOpened())
			{
				mainActivity.printer.Connect();
			} // if(!mainActivity.printer.IsOpened())
			
			// If still not connected or printer not available
			if(!mainActivity.printer.IsOpened())
			{
				// A failed connection ends the method quietly: no receipt text is built and
				// nothing is shown to the user.
				return;
			} // if(!mainActivity.printer.IsOpened())
		} // if(printer != null)
		else
		{
			// With no printer object at all, the method also returns with nothing printed.
			return;
		} // else: if(printer != null)
		
		String receiptText = "";
		
		String tempString = "*** CLOSE SALE ***";
		if(todaySale)
		{
			tempString = "*** ONGOING SALE REPORT ***";
		} // if(todaySale)
		
		// Prepends 21 minus half the title length in spaces, so the midpoint lands near column 21
		// of the 41-character line: the 18-character close header gets 12 spaces, the 27-character
		// ongoing header gets 8.
		int center = tempString.length()/2;
		for(int i = center; i < 21; i++)
		{
			tempString = " " + tempString;
		} // for(int i = center; i < 21; i++)
		tempString += "\n\n";
		
		//***** Bill details
		Utilities.Debug("close sale receipt ");
		// Date and time
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ssa");
	    // The pattern gives day-month-year with a 12-hour clock and an AM/PM marker, in the
	    // device's default locale and time zone.
	    receiptText += "Date : " + sdf.format(new Date(closeSaleTime)) + "\n";
	    receiptText += "Cashier : " + displayName + "\n\n";
	    
	    String[] titles = {"All", "Food", "Beverage"};
	    Utilities.Debug("revenue.length " + revenue.length);
	    
		receiptText += DrawLine();
		receiptText += GenerateReceipt("Type", "Qty"                       , "Amount");
		receiptText += DrawLine();
		receiptText += GenerateReceipt("Opening Cash", "" 
									 , "$" + Utilities.RoundTwoDecimalsInText(openingCash[0]));
		// The amount adds voidedAmount to the collected totals, so it shows sales before voids:
		// cash 100, cards 50 and voided 10 print 160 here and 150 under Total Sales.
		receiptText += GenerateReceipt("Item Sales"  ,  "" + (paymentTypeQty[0] + paymentTypeQty[1]  
								                      + paymentTypeQty[3] + paymentTypeQty[4] + paymentTypeQty[5] + paymentTypeQty[6])
				                     , "$" + Utilities.RoundTwoDecimalsInText(cash[0] + nets[0] 
						             + visa[0] + master[0] + amex[0] + diner[0] + voidedAmount));
		
		receiptText += GenerateReceipt("Voided Item" , ""   + voidedQuantity,   "$" + Utilities.RoundTwoDecimalsInText(voidedAmount));
		receiptText += "\n";
		receiptText += DrawLine();
		receiptText += GenerateReceipt("Total Sales", ""                         , Utilities.RoundTwoDecimalsInText(cash[0] + nets[0] 
						             + visa[0] + master[0] + amex[0] + diner[0]));
		receiptText += DrawLine();
		// Each payment row pairs an amount with its count index: 0 for cash, 3 for Visa, 4 for
		// Master.
		receiptText += GenerateReceipt("CASH" , "" + paymentTypeQty[0],   "$" + Utilities.RoundTwoDecimalsInText(cash[0]));
		receiptText += GenerateReceipt("VISA" , "" + paymentTypeQty[3],   "$" + Utilities.RoundTwoDecimalsInText(visa[0]));
		receiptText += GenerateReceipt("MASTER","" + paymentTypeQty[4],   "$" + Utilities.RoundTwoDecimalsInText(master[0]));
		
		receiptText += DrawLine();
		receiptText += GenerateReceipt("MEDIA SUMMARY", "", "");
		receiptText += DrawLine();
		receiptText += GenerateReceipt("CASH", "" + paymentTypeQty[0], "$" + Utilities.RoundTwoDecimalsInText(cash[0]));
		// CARD count and amount cover the four card types, indices 3 to 6 against visa, master,
		// amex and diner.
		receiptText += GenerateReceipt("CARD", "" + (paymentTypeQty[3] + paymentTypeQty[4] 
				                                    + paymentTypeQty[5] + paymentTypeQty[6])
                                     , "$" + Utilities.RoundTwoDecimalsInText(visa[0] + master[0] + amex[0] + diner[0]));
        receiptText += DrawLine();
		// Uses the same count as Item Sales and the same amount without the voided value, so it
		// matches Total Sales.
		receiptText += GenerateReceipt("Total Collection", "" + (paymentTypeQty[0] + paymentTypeQty[1]  
                                                  + paymentTypeQty[3] + paymentTypeQty[4] + paymentTypeQty[5] + paymentTypeQty[6])
					                          ,   "$" + Utilities.RoundTwoDecimalsInText(cash[0] + nets[0] 
					                           + visa[0] + master[0] + amex[0] + diner[0]));
        receiptText += DrawLine();
		
		// Blank lines after the last row, before the paper is cut.
		receiptText += "\n\n\n\n\n\n\n";
		
		// Print
		mainActivity.printer.PrintText(tempString);
		mainActivity.printer.PrintImage(mainActivity.companyLogo);
		mainActivity.printer.PrintText(receiptText);
		mainActivity.printer.FullCutPaper();
		
		Utilities.Debug("close sale receipt " + receiptText);
	}
	
	//*** Generate lines
	public String DrawLine()
	{
		String line = "";
		// 41 underscores, the width GenerateReceipt produces when its middle and right text fit in
		// 14 characters.
		for(int i = 0; i < 41; i++)
		{
			line += "_";
		}
		line += "\n";
		return line;
	}
	
	public String DrawTitle(String title)
	{
		// A tab-indented title, then a second tab-indented line of '=' as long as the title, as an
		// underline; 'Food' gets four '=' characters.
		String temp = "\t" + title + "\n\t";
		
		int len = title.length();
		
		for(int i = 0; i < len; i++)
		{
			temp += "=";
		} // for(int i = 0; i < len; i++)
		temp += "\n";
		
		return temp;
	}
	
	public String GenerateReceipt(String leftText, String middleText, String rightText)
	{
		// The left column is forced to exactly 26 characters, then one space, then middle plus
		// right are padded to 14. Example: ('CASH', '3', '$12.50') gives CASH plus 22 spaces, a
		// space, '3' plus 7 spaces, then '$12.50', 41 characters. If middle and right already
		// exceed 14, nothing is trimmed and the line is longer.
		int leftMaxSize = 26, rightMaxSize = 14;
		
		// Left
		if(leftText.length() < leftMaxSize)
		{
			for(int i = leftText.length(); i < leftMaxSize; i++)
			{
				leftText += " ";
			} // for(int i = leftText.length(); i < leftMaxSize; i++)
		} // if(leftText.length() < leftMaxSize)
		else if(leftText.length() > leftMaxSize)
		{
			// Text longer than 26 is cut to its first 26 characters.
			leftText = leftText.substring(0, leftMaxSize);
		} // else if(leftText.length() > leftMaxSize)
		
		// Right
		for(int i = middleText.length() + rightText.length(); i < rightMaxSize; i++)
		{
			// Padding goes after the middle text, so the right text ends flush at the edge of the
			// 14-character column.
			middleText += " ";
		} // for(int i = middleText.length() + rightText.length(); i < rightMaxSize; i++)
		
		String ingredientLine = leftText + " " + middleText + rightText + "\n";	
		
		return ingredientLine;
	}
	
	public String GenerateReceipt(String title, double cost)
	{
		String temp = title;
		String costText = "$" + Utilities.RoundTwoDecimalsInText(cost);
		
		// Pads the title so title plus cost text reach 34 characters, then prefixes a tab; with
		// cost text '$1.50' and title 'Tax', 26 spaces go between. No padding is added when the
		// two are already 34 or longer.
		int size = temp.length() + costText.length();
		for(int i = size; i < 34; i++)
		{
			temp += " ";
		} // for(int i = size; i < 34; i++)
		
		temp = "\t" + temp + costText + "\n";
		
		return temp;
	}
	
	//*** Click events
	protected View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Only the OK button is handled; the dialog is hidden first, and printing then runs
			// inside this click handler.
			if(v == closingSaleOKButton)
			{
				Show(false);
				
				// Print close sale
				PrintCloseSaleReceipt();
			} // if(v == closingSaleOKButton)
			
		} // public void onClick(View v)
	}; // protected View.OnClickListener onClickListener = new View.OnClickListener()
	
	//**** Options
	private View mainView;
	
	private TextView closingSaleTitleTextView;
	private TextView closingSaleRevenueTextView;
	/**
	 * Each array holds the three column views of one amount row, filled in the constructor.
	 */
	private TextView[] closingSaleRevenue, closingSaleOpeningCash, closingSaleCash, closingSaleNETS, closingSaleCreditCard;
	private TextView closingSaleOpeningCashTextView;
	private TextView closingSaleCashTextView;
	private TextView closingSaleNETSTextView;
	private TextView closingSaleCreditCardTextView;
	private LinearLayout closingSaleOKButton;
	private TextView closingSaleOKButtonText;
	
	private TextView closingSaleFoodTextView;
	private TextView closingSaleBeverageTextView;
	private TextView closingSaleAllTextView;
	
	// Credit Card for Sales Collection Interface
	private TextView[] closingSaleVISACard, closingSaleMasterCard,  closingSaleAmexCard, closingSaleDinerCard;
	private TextView  closingSaleVISACardTextView,    closingSaleMasterCardTextView,  closingSaleAmexCardTextView, closingSaleDinerCardTextView;

	/**
	 * Created once in the constructor and reused by every Show call.
	 */
	private Dialog closingSaleDialog;
}
