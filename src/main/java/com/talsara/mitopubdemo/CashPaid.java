/*
 * Shows a popup where the user enters the amount tendered for a payment. The constructor inflates
 * the layout, sets fonts, wires the listeners and leaves the dialog hidden. Callers then use
 * SetData to choose the payment type and split mode, SetTotal to set the amount due and rebuild
 * the suggestion list, and Show(true) to display it. Pressing OK parses the entry and hides the
 * dialog. It then either reports the amount through the callback or shows an error alert whose
 * button reopens the dialog. SetTotal must run before OK is pressed, because validation compares
 * the entry against the stored total.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CashPaid
{
	private MainActivity mainActivity;
	
	private Dialog cashPaidDialog;
	private View mainView;
	private TextView cashPaidTitleTextView;
	private TextView cashPaidTotalTextView;
	private TextView cashPaidDollarTextView;
	private TextView cashPaidTotal;
	private TextView cashPaidCashAmountTextView;
	private TextView cashPaidDollar2TextView;
	private AutoCompleteTextView cashPaidCashAmount;
	private LinearLayout cashPaidOKButton;
	private TextView cashPaidOKButtonText;

	private double total;
	private PaymentType.PAYMENTTYPE paymentType;
	private boolean splitAmount;
	private CashPaidCallBack cashPaidCallBack;

	protected OnClickListener onClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == cashPaidOKButton)
			{
				double amount;

				try
				{
					// The entry is rounded to two decimals. Empty or non-numeric text lands in the
					// catch and becomes 0. That 0 is rejected in split mode, and in non-split mode
					// it is rejected unless the total is 0 or less.
					amount = Utilities.RoundTwoDecimals(Double.parseDouble(cashPaidCashAmount.getText().toString()));
				}
				catch (Exception e)
				{
					amount = 0f;
				}

				// The dialog is hidden before validating, so an error alert appears on its own and
				// closePopUpDialog brings the dialog back.
				Show(false);

				if (splitAmount == false)
				{
					// In full payment the entry must cover the total, and the excess is the change
					// due: a total of 17.50 and an entry of 20 give a change of 2.50.
					if (amount >= total)
					{
						if (cashPaidCallBack != null)
						{
							cashPaidCallBack.CashPaid(amount, amount - total, paymentType, splitAmount);
						}
					}
					else
					{
						Utilities.PromptAlert(mainActivity, "Error", "Cash amount less than total", "OK", closePopUpDialog);
					}
				}
				else
				{
					// In split payment the entry must lie strictly between 0 and the total. The
					// changeDue passed is then negative: a total of 40 and an entry of 25 give
					// -15.
					if (amount > 0 && amount < total)
					{
						if (cashPaidCallBack != null)
						{
							cashPaidCallBack.CashPaid(amount, amount - total, paymentType, splitAmount);
						}
					}
					else
					{
						Utilities.PromptAlert(mainActivity, "Error", "Cash amount must greater than 0 and less than total", "OK",
								closePopUpDialog);
					}
				}
			}
		}
	};

	/**
	 * This is the button action of both error alerts.
	 */
	protected OnClickListener closePopUpDialog = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// reopen the cash dialog after the alert is dismissed
			Show(true);
		}
	};

	protected OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (hasFocus == true && v == cashPaidCashAmount)
			{
				cashPaidCashAmount.showDropDown();
			}
		}
	};

	/**
	 * Returns false so the touch is not consumed and the field still handles it normally, besides
	 * opening the suggestions.
	 */
	protected OnTouchListener onTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (v == cashPaidCashAmount)
			{
				cashPaidCashAmount.showDropDown();
			}

			return false;
		}
	};

	public CashPaid(MainActivity activity)
	{
		mainActivity = activity;

		mainView = mainActivity.getLayoutInflater().inflate(R.layout.cashpaid, null);

		cashPaidTitleTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.cashPaid_Title), mainActivity.futuraLTMediumTypeFace);
		cashPaidTotalTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.cashPaid_TotalText), mainActivity.futuraLTMediumTypeFace);
		cashPaidDollarTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.cashPaid_DollarText), mainActivity.futuraLTMediumTypeFace);
		cashPaidTotal = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.cashPaid_Total), mainActivity.futuraLTMediumTypeFace);
		cashPaidCashAmountTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.cashPaid_CashAmountText), mainActivity.futuraLTMediumTypeFace);
		cashPaidDollar2TextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.cashPaid_Dollar2Text), mainActivity.futuraLTMediumTypeFace);
		cashPaidCashAmount = Utilities.SetFont(mainActivity, (AutoCompleteTextView) mainView.findViewById(R.id.cashPaid_CashAmount), mainActivity.futuraLTMediumTypeFace);
		cashPaidOKButton = (LinearLayout) mainView.findViewById(R.id.cashPaid_OKButton);
		cashPaidOKButtonText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.cashPaid_OKButtonText), mainActivity.futuraLTMediumTypeFace);

		cashPaidOKButton.setOnClickListener(onClickListener);
		cashPaidCashAmount.setOnFocusChangeListener(onFocusChangeListener);
		cashPaidCashAmount.setOnTouchListener(onTouchListener);

		cashPaidDialog = new Dialog(mainActivity);
		cashPaidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		cashPaidDialog.setContentView(mainView);
		cashPaidDialog.setCanceledOnTouchOutside(true);
		cashPaidDialog.setCancelable(true);
		UpdateLayout();
		// The dialog is built hidden and nothing appears until Show(true).
		cashPaidDialog.hide();
	}

	public void UpdateLayout()
	{
		// Sizes the dialog to half the screen width and half the screen height, using Utilities
		// values. Call it again if those values change.
		cashPaidDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 2, Utilities.SCREENHEIGHT / 2);
	}

	/**
	 * Suggests only the preset note amounts that cover the total: a total of 23.40 offers 30, 50
	 * and 100. Above 100 nothing qualifies, setAdapter is skipped and the previous suggestions
	 * stay.
	 */
	public void UpdateCashPaidList()
	{
		ArrayList<String> cashPaidList = new ArrayList<String>();
		int[] cashPaidArray =
		{ 5, 10, 20, 30, 50, 100 };

		for (int i = 0; i < cashPaidArray.length; ++i)
		{
			if (total <= cashPaidArray[i])
			{
				cashPaidList.add("" + cashPaidArray[i]);
			}
		}

		if (cashPaidList.size() > 0)
		{
			String[] cashPaidList2 = new String[cashPaidList.size()];
			cashPaidList.toArray(cashPaidList2);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_dropdown_item_1line, cashPaidList2);
			cashPaidCashAmount.setAdapter(adapter);
		}
	}

	/**
	 * Stores the mode that the OK handler checks and titles the dialog after the payment type.
	 */
	public void SetData(PaymentType.PAYMENTTYPE paymentType, boolean splitAmount)
	{
		this.paymentType = paymentType;
		this.splitAmount = splitAmount;

		switch (paymentType)
		{
			case CASH:
			{
				SetTitle(mainActivity.getString(R.string.cash));
				break;
			}
			case NETS:
			{
				SetTitle(mainActivity.getString(R.string.nets));
				break;
			}
			case CREDIT_CARD:
			{
				SetTitle(mainActivity.getString(R.string.credit_card));
				break;
			}
			case VISA:
			{
				SetTitle(mainActivity.getString(R.string.visa));
				break;
			}
			case MASTER:
			{
				SetTitle(mainActivity.getString(R.string.master));
				break;
			}
			case AMEX:
			{
				SetTitle(mainActivity.getString(R.string.amex));
				break;
			}
			case DINER:
			{
				SetTitle(mainActivity.getString(R.string.diner));
				break;
			}
		}
	}

	public void SetTitle(String title)
	{
		cashPaidTitleTextView.setText(title);
	}

	public void SetTotal(double total)
	{
		// The total is stored before UpdateCashPaidList, which filters the presets against it.
		this.total = total;
		cashPaidTotal.setText(Utilities.RoundTwoDecimalsInText(total));
		UpdateCashPaidList();
	}

	public void SetCallBack(CashPaidCallBack callBack)
	{
		cashPaidCallBack = callBack;
	}
	
	public void Show(boolean show)
	{
		if (show == true)
		{
			cashPaidDialog.show();
		}
		else
		{
			cashPaidDialog.hide();
		}
	}
	
	/**
	 * Resets to non-split cash and empties the entry, but keeps the total and the suggestion list.
	 */
	public void Clear()
	{
		splitAmount = false;
		paymentType = PaymentType.PAYMENTTYPE.CASH;
		SetTitle(mainActivity.getString(R.string.cash));
		cashPaidCashAmount.setText("");
	}
}
