/*
 * Holds one employee's pay settings together with an inflated list row that shows only the name
 * and salary tier. SetData stores every value and refreshes the two labels. The getters return the
 * stored values, with money amounts rounded to two decimals on each read. Destroy drops the view
 * references, so after it GetView returns null and SetData throws a NullPointerException.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

public class EmployeeDetailsItem
{
	private int id = 0;
	private String employeeName = "";
	private String salaryTier = "";
	private double monthlySalary = 0;
	private double minCommissionSales = 0;
	private int commissionPercentage = 0;
	private double hourlyRate = 0;
	/**
	 * Defaults to true until SetData overwrites it.
	 */
	private boolean cpf = true;
	private double cpfAmount = 0;
	
	private TextView employeeDetailsItemEmployeeName;
	private TextView employeeDetailsItemSalaryTier;
	
	private MainActivity mainActivity;
	private View mainView;
	
	public EmployeeDetailsItem(MainActivity activity, View.OnClickListener listener) 
	{
		mainActivity = activity;
		// Inflated with a null parent, so the layout's root layout_ attributes take effect only
		// once a ListView or parent adds the view.
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.employeedetailsitem, null);
		
		employeeDetailsItemEmployeeName = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeDetailsItem_EmployeeNameText), mainActivity.futuraLTMediumTypeFace);
		
		employeeDetailsItemSalaryTier = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.employeeDetailsItem_SalaryTierText), mainActivity.futuraLTMediumTypeFace);
		
		// The whole row forwards clicks to the owner's listener, which must tell rows apart by the
		// clicked View.
		mainView.setOnClickListener(listener);
	}
	
	public void SetData(int id,
						String employeeName,
						String salaryTier,
						double monthlySalary,
						double minCommissionSales,
						int commissionPercentage,
						double hourlyRate,
						boolean cpf,
						double cpfAmount)
	{
		this.id = id;
		this.employeeName = employeeName;
		this.salaryTier = salaryTier;
		this.monthlySalary = monthlySalary;
		this.minCommissionSales = minCommissionSales;
		this.commissionPercentage = commissionPercentage;
		this.hourlyRate = hourlyRate;
		this.cpf = cpf;
		this.cpfAmount = cpfAmount;
		
		// Only name and tier are shown; the other values are kept just for the getters.
		employeeDetailsItemEmployeeName.setText(employeeName);
		employeeDetailsItemSalaryTier.setText(salaryTier);
	}
	
	public int GetId()
	{
		return this.id;
	}
	
	public String GetName()
	{
		return this.employeeName;
	}
	
	public String GetSalaryTier()
	{
		return this.salaryTier;
	}
	
	/**
	 * Stored unrounded; rounding happens on every read, so callers never see more than two
	 * decimals.
	 */
	public double GetMonthlySalary()
	{
		return Utilities.RoundTwoDecimals(monthlySalary);
	}
	
	public double GetMinCommissionSales()
	{
		return Utilities.RoundTwoDecimals(minCommissionSales);
	}
	
	public int GetCommissionPercentage()
	{
		return commissionPercentage;
	}
	
	public double GetHourlyRate()
	{
		return Utilities.RoundTwoDecimals(hourlyRate);
	}
	
	public boolean GetCpf()
	{
		return cpf;
	}
	
	public double GetCpfAmount()
	{
		return Utilities.RoundTwoDecimals(cpfAmount);
	}
	
	public void Destroy()
	{
		employeeDetailsItemEmployeeName = null;
		employeeDetailsItemSalaryTier = null;
		mainView = null;
	}
	
	public View GetView()
	{
		return mainView;
	}
}
