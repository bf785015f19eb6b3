/*
 * Inflates one row view, routes its clicks to the listener the screen passes in, and keeps the
 * tier's id, name and rates for the edit dialog. SetData fills the texts after construction, and
 * the getters return what it stored.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One salary tier row: its name, and its sales amounts and commission rates one per line. The
 * screen keys the row by its view's hashCode().
 */
public class SalaryTierItem
{
	private MainActivity mainActivity;
	private View mainView;
	
	private int id = 0;
	private String tierName = "";
	private ArrayList<SalesCommissionRateData> rates = new ArrayList<SalesCommissionRateData>();
	
	private TextView salaryTierItemTierName;
	private TextView salaryTierItemSalesAmount;
	private TextView salaryTierItemCommission;
	
	public SalaryTierItem(MainActivity _mainActivity, View.OnClickListener onClickListener)
	{
		mainActivity = _mainActivity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.salarytier_item, null);
		salaryTierItemTierName = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salaryTierItem_TierNameText), mainActivity.futuraLTMediumTypeFace);
		salaryTierItemSalesAmount = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salaryTierItem_SalesAmountText), mainActivity.futuraLTMediumTypeFace);
		salaryTierItemCommission = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.salaryTierItem_CommissionText), mainActivity.futuraLTMediumTypeFace);
		
		// The screen shares one listener across all rows and finds this item from the clicked
		// view's hashCode, so this listener must stay on mainView.
		mainView.setOnClickListener(onClickListener);
	}
	
	public void SetData(int _id, String _tierName, ArrayList<SalesCommissionRateData> _rates)
	{
		id = _id;
		tierName = _tierName;
		// The list reference is stored as passed, so GetRates hands back the caller's own list
		// object.
		rates = _rates;
		
		String salesAmounts = "";
		String commissions = "";
		// A newline goes before every entry but the first, so two rates give two lines with no
		// trailing break. An empty list leaves both columns blank.
		for(SalesCommissionRateData rate : rates) {
			salesAmounts += (salesAmounts.equals("") ? "" : "\n") + "$" + Utilities.RoundTwoDecimalsInText(rate.salesAmount);
			commissions += (commissions.equals("") ? "" : "\n") + Utilities.RoundTwoDecimalsInText(rate.rate) + "%";
		}
		// Texts are set only here, so a row shows nothing until SetData runs.
		salaryTierItemTierName.setText(tierName);
		salaryTierItemSalesAmount.setText(salesAmounts);
		salaryTierItemCommission.setText(commissions);
	}
	
	public int GetId()
	{
		return id;
	}
	
	public String GetName()
	{
		return tierName;
	}
	
	public ArrayList<SalesCommissionRateData> GetRates()
	{
		return rates;
	}
	
	/**
	 * Nulls the views. After this GetView() returns null, so the item must already be removed from
	 * any list.
	 */
	public void Destroy()
	{
		salaryTierItemTierName = null;
		salaryTierItemSalesAmount = null;
		salaryTierItemCommission = null;
		mainView = null;
	}
	
	public View GetView()
	{
		return mainView;
	}
}
