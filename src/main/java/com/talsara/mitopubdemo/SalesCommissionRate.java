package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Editable row of the salary tier dialog: a sales amount and the commission rate (in percent) paid
 * from that amount, with a remove button.
 */
public class SalesCommissionRate
{
	private MainActivity mainActivity;
	private View mainView;
	
	private TextView salesCommissionRateSalesAmount;
	private EditText salesCommissionRateSalesAmountText;
	private TextView salesCommissionRateRate;
	private EditText salesCommissionRateRateText;
	private LinearLayout salesCommissionRateRemoveButton;
	
	public SalesCommissionRate(MainActivity _mainActivity, View.OnClickListener removeButtonListener)
	{
		mainActivity = _mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.salescommissionrate, null);
		
		salesCommissionRateSalesAmount = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesCommissionRate_SalesAmount), mainActivity.futuraLTMediumTypeFace);
		salesCommissionRateSalesAmountText = Utilities.SetFont(mainActivity, (EditText) mainView.findViewById(R.id.salesCommissionRate_SalesAmountText), mainActivity.futuraLTMediumTypeFace);
		salesCommissionRateRate = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salesCommissionRate_Rate), mainActivity.futuraLTMediumTypeFace);
		salesCommissionRateRateText = Utilities.SetFont(mainActivity, (EditText) mainView.findViewById(R.id.salesCommissionRate_RateText), mainActivity.futuraLTMediumTypeFace);
		
		salesCommissionRateRemoveButton = (LinearLayout) mainView.findViewById(R.id.salesCommissionRate_RemoveButton);
		salesCommissionRateRemoveButton.setOnClickListener(removeButtonListener);
	}
	
	public void SetData(double salesAmount, double rate)
	{
		salesCommissionRateSalesAmountText.setText(Utilities.RoundTwoDecimalsInText(salesAmount));
		salesCommissionRateRateText.setText(Utilities.RoundTwoDecimalsInText(rate));
	}
	
	/**
	 * Built from the remove button's hashCode, so the dialog can match the clicked view to its
	 * row.
	 */
	public String GetRemoveButtonKey()
	{
		return "" + salesCommissionRateRemoveButton.hashCode();
	}
	
	/**
	 * The amount as now typed; text that is not a number counts as 0.
	 */
	public double GetSalesAmount()
	{
		return ParseText(salesCommissionRateSalesAmountText);
	}
	
	public double GetRate()
	{
		return ParseText(salesCommissionRateRateText);
	}
	
	private double ParseText(EditText editText)
	{
		try {
			return Double.parseDouble(editText.getText().toString());
		}
		catch(NumberFormatException e) {
			return 0.0;
		}
	}
	
	public void Destroy()
	{
		salesCommissionRateSalesAmount = null;
		salesCommissionRateSalesAmountText = null;
		salesCommissionRateRate = null;
		salesCommissionRateRateText = null;
		salesCommissionRateRemoveButton = null;
		mainView = null;
	}
	
	public View GetView()
	{
		return mainView;
	}
}
