/*
 * Builds and holds one row showing a user's id, name, login time, logout time and revenue. The
 * constructor inflates the layout, sets the shared typeface on each field and rescales each font
 * size once through Utilities.UpdateFontSize. SetData keeps the raw values and formats them for
 * display; the getters return them raw except revenue, which comes back rounded to two decimals.
 * After Destroy, GetView returns null and SetData throws NullPointerException.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

import java.util.Date;

public class UserDetails
{
	
	private MainActivity mainActivity;
	private View mainView = null;
	
	private TextView userDetailsId;
	private TextView userDetailsName;
	private TextView userDetailsLogin;
	private TextView userDetailsLogout;
	private TextView userDetailsRevenue;
	
	private int id;
	private String name;
	private long loginTime;
	private long logoutTime;
	private double revenue;

	public UserDetails(MainActivity mainActivity)
	{
		this.mainActivity  = mainActivity;
		this.mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.userdetails, null);
		
		userDetailsId = (TextView) this.mainView.findViewById(R.id.userDetails_Id);
		userDetailsName = (TextView) this.mainView.findViewById(R.id.userDetails_Name);
		userDetailsLogin = (TextView) this.mainView.findViewById(R.id.userDetails_LoginTime);
		userDetailsLogout = (TextView) this.mainView.findViewById(R.id.userDetails_LogoutTime);
		userDetailsRevenue = (TextView) this.mainView.findViewById(R.id.userDetails_Revenue);
		
		// Font Family
		userDetailsId.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
		userDetailsName.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
		userDetailsLogin.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
		userDetailsLogout.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
		userDetailsRevenue.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
		
		// Font Size
		Utilities.UpdateFontSize(userDetailsId, (float)userDetailsId.getTextSize());
		Utilities.UpdateFontSize(userDetailsName, (float)userDetailsName.getTextSize());
		Utilities.UpdateFontSize(userDetailsLogin, (float)userDetailsLogin.getTextSize());
		Utilities.UpdateFontSize(userDetailsLogout, (float)userDetailsLogout.getTextSize());
		Utilities.UpdateFontSize(userDetailsRevenue, (float)userDetailsRevenue.getTextSize());
	}
	
	public void SetData
	(
			int id,
			String name,
			long loginTime, 
			long logoutTime, 
			double revenue
	)
	{
		this.id = id;
		this.name = name;
		this.loginTime = loginTime;
		this.logoutTime = logoutTime;
		this.revenue = revenue;
		
		// Concatenation makes a String; passing the int itself would call setText(int), which
		// looks up a string resource by that id.
		userDetailsId.setText("" + id);
		userDetailsName.setText(this.name);
		
		// Zero or negative times count as unset and show "-"; other values are epoch milliseconds
		// shown on a 12-hour clock with an AM/PM marker, such as 09:05PM.
		if(loginTime > 0)
		{
			userDetailsLogin.setText(Utilities.FormatDate(new Date(loginTime), "dd MMM yyyy hh:mma"));
		}
		else
		{
			userDetailsLogin.setText("-");
		}
		
		if(logoutTime > 0)
		{
			userDetailsLogout.setText(Utilities.FormatDate(new Date(logoutTime), "dd MMM yyyy hh:mma"));
		}
		else
		{
			userDetailsLogout.setText("-");
		}
		
		// Always two places: 12.5 shows "$12.50" and -3.2 shows "$-3.20".
		userDetailsRevenue.setText("$" + Utilities.RoundTwoDecimalsInText(this.revenue));
	}
	
	public int GetId()
	{
		return this.id;
	}
	
	public String GetName()
	{
		return this.name;
	}
	
	public long GetLoginTime()
	{
		return this.loginTime;
	}
	
	public long GetLogoutTime()
	{
		return this.logoutTime;
	}
	
	/**
	 * Rounds only on the way out, so 10.456 stays stored as given but is returned as 10.46.
	 */
	public double GetRevenue()
	{
		return (Utilities.RoundTwoDecimals(this.revenue));
	}
	
	public void Destroy()
	{
		userDetailsId = null;
		userDetailsName = null;
		userDetailsLogin = null;
		userDetailsLogout = null;
		userDetailsRevenue = null;
		mainView = null;
	}
	
	public View GetView()
	{
		return this.mainView;
	}
	
}
