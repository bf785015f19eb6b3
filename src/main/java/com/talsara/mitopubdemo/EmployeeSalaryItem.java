/*
 * Wraps one row of an employee salary list: the constructor inflates the row layout, styles its
 * four text views with one typeface and sends clicks on the whole row to the caller's listener.
 * Each SetData overload stores values and fills part of the row, the getters return the stored
 * values, GetView hands the row to a list adapter, and Destroy drops the view references.
 */
package com.talsara.mitopubdemo;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

public class EmployeeSalaryItem 
{
	private int id			= 0;
	private int employeeId	= 0;
	private String employeeName;
	/**
	 * Holds milliseconds since the epoch; the full SetData turns it into a Date shown as month and
	 * year.
	 */
	private long month		= 0;
	private double salary1 		= 0;
	private double salary2		= 0;
	private double bonus		= 0;
	private double commission	= 0;
	private int cpf				= 0;
	private double cpfAmount	= 0;
	private MainActivity mainActivity;
	private View mainView;
	private TextView employeeSalaryItemEmployeeName;
	private TextView employeeSalaryItemMonth;
	private TextView employeeSalaryItemSalary1;
	private TextView employeeSalaryItemSalary2;
	/**
	 * Flag for the caller; the only place this class changes it is the short SetData overload,
	 * which resets it to false.
	 */
	private boolean open = false;

	public EmployeeSalaryItem( MainActivity activity, View.OnClickListener	clickListener)
	{
		employeeName = "";
		month = 0;
		mainActivity = activity;
		mainView = mainActivity.getLayoutInflater().inflate( R.layout.employeesalaryitem, null);

		employeeSalaryItemEmployeeName	= Utilities.SetFont( mainActivity, (TextView)mainView.findViewById( R.id.employeeSalaryItem_EmployeeNameText), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryItemMonth			= Utilities.SetFont( mainActivity, (TextView)mainView.findViewById( R.id.employeeSalaryItem_MonthText), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryItemSalary1		= Utilities.SetFont( mainActivity, (TextView)mainView.findViewById( R.id.employeeSalaryItem_Salary1Text), mainActivity.futuraLTMediumTypeFace);
		employeeSalaryItemSalary2		= Utilities.SetFont( mainActivity, (TextView)mainView.findViewById( R.id.employeeSalaryItem_Salary2Text), mainActivity.futuraLTMediumTypeFace);

		// The listener receives the row view, not this object, so callers must map a clicked view
		// back to its item themselves.
		mainView.setOnClickListener(clickListener);
	}

	/**
	 * Stores every payroll field but shows only the month and the two salaries; the name text view
	 * is not touched here, so the name appears only after the short overload runs.
	 */
	public void SetData( int idValue, String nameValue, long monthValue, double salary1Value, double salary2Value,
    					double bonusValue, double commissionValue, int cpfValue, double cpfAmountValue, int employeeIdValue)
	{
		id = idValue;
		employeeId = employeeIdValue; 
		employeeName = nameValue;
		month = monthValue;
		salary1 = salary1Value;
		salary2 = salary2Value;
		bonus = bonusValue;
		commission = commissionValue;
		cpf = cpfValue;
		cpfAmount = cpfAmountValue;
		employeeSalaryItemMonth.setText( Utilities.FormatDate( new Date( monthValue), "MMM yyyy"));
		// Both salaries are shown with a dollar sign and the text from RoundTwoDecimalsInText,
		// while the stored doubles stay unrounded.
		employeeSalaryItemSalary1.setText( "$" + Utilities.RoundTwoDecimalsInText( salary1Value));
		employeeSalaryItemSalary2.setText( "$" + Utilities.RoundTwoDecimalsInText( salary2Value));
	}
	
	/**
	 * Sets only the id and name; the payroll fields keep whatever values they held before.
	 */
	public void SetData( int idValue, String nameValue)
	{
		id = idValue;
		employeeName = nameValue;
		open = false;
		employeeSalaryItemEmployeeName.setText( nameValue);
		employeeSalaryItemEmployeeName.setTextColor( Color.WHITE);
	}

	public void SetOpen( boolean openValue)
	{
		open = openValue;
	}

	public boolean GetOpen()
	{
		return open;
	}
	
	public int GetId()
	{
		return id;
	}

	public int GetEmployeeId()
	{
		return employeeId;
	}
	
	public String GetEmployeeName()
	{
		return employeeName;
	}

	public long GetMonth()
	{
		return month;
	}
	
	public double GetSalary1()
	{
		return salary1;
	}

	public double GetSalary2()
	{
		return salary2;
	}

	public double GetBonus()
	{
		return bonus;
	}
	
	public double GetCommission()
	{
		return commission;
	}

	public int GetCpf()
	{
		return cpf;
	}
	
	public double GetCpfAmount()
	{
		return cpfAmount;
	}
	
	/**
	 * After this, GetView returns null and either SetData overload throws a NullPointerException,
	 * so it must be the last call on the item.
	 */
	public void Destroy()
	{
		employeeSalaryItemEmployeeName	= null;
		employeeSalaryItemMonth			= null;
		employeeSalaryItemSalary1		= null;
		employeeSalaryItemSalary2		= null;
		mainView						= null;
	}

	public View GetView()
	{
		return mainView;
	}
}
