/*
 * Shows one work shift as a list row: date, clock-in and clock-out times, total hours, and sales
 * and additional amounts as dollar text. Tapping the row posts getWaiterSalesDetails for that
 * employee and time span through the activity's shared networkConnection. The reply is handled on
 * the UI thread and, on success, shown in this row's own ReceiptDetails with a title made of the
 * employee name and shift range. Destroy drops the view references, after which GetView returns
 * null.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DailySalesItem
{
	/**
	 * Only sent as a request parameter, never displayed.
	 */
	private int employeeId = 0;
	private int id = 0;
	/**
	 * Epoch milliseconds, as they are passed to new Date for display.
	 */
	private long timeIn = 0;
	private long timeOut = 0;
	private double totalHours = 0.0;
	private double sales = 0.0;
	private double additional = 0.0;
	private String employeeName = "";

	private MainActivity mainActivity;

	private View mainView;

	private TextView dailySalesItemDate;
	private TextView dailySalesItemTimeIn;
	private TextView dailySalesItemTimeOut;
	private TextView dailySalesItemTotalHours;
	private TextView dailySalesItemSales;
	private TextView dailySalesItemAdditional;

	private ReceiptDetails receiptDetails;

	protected View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == mainView)
				GetWaiterSalesDetails();
		}
	};

	protected NetworkResultCallBack getWaiterSalesDetailsCallBack = new NetworkResultCallBack()
	{
		@Override
		public void Callback(final String result)
		{
			mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String errorMessage = "";

					try
					{
						// A null or empty reply, a non-zero result or a JSONException all end in
						// an error alert; result 0 hands the waiterSalesDetails string to
						// ReceiptDetails.
						if (result != null && !result.equals(""))
						{
							JSONObject resultObject = new JSONObject(result);

							Utilities.Debug("result:" + result);

							if (resultObject.getInt("result") == 0)
							{
								String waiterSalesDetails = resultObject.getString("waiterSalesDetails");

								// Title: the name, a line break, then the shift start and end in
								// parentheses, joined by a dash.
								receiptDetails.SetData(
										employeeName + "\n("
												+ Utilities.FormatDate(new Date(timeIn), "dd MMM yyyy hh:mma - ")
												+ Utilities.FormatDate(new Date(timeOut), "dd MMM yyyy hh:mma") + ")",
										waiterSalesDetails);

								receiptDetails.Show(true);
							}
							else
								errorMessage = resultObject.getString("errorMessage");
						}
						else
							errorMessage = "Failed to retrieve waiter salary details";
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						errorMessage = "Failed to retrieve waiter salary details";
					}

					// This alert has no OK action, and no loading prompt was opened for this
					// request.
					if (!errorMessage.equals(""))
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
				}
			});
		}
	};

	public DailySalesItem(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;

		mainView = mainActivity.getLayoutInflater().inflate(R.layout.dailysalesitem, null);

		dailySalesItemDate = (TextView) mainView.findViewById(R.id.dailySalesItem_DateText);
		dailySalesItemDate = Utilities.SetFont(mainActivity, dailySalesItemDate, mainActivity.futuraLTMediumTypeFace);

		dailySalesItemTimeIn = (TextView) mainView.findViewById(R.id.dailySalesItem_TimeInText);
		dailySalesItemTimeIn = Utilities.SetFont(mainActivity, dailySalesItemTimeIn, mainActivity.futuraLTMediumTypeFace);

		dailySalesItemTimeOut = (TextView) mainView.findViewById(R.id.dailySalesItem_TimeOutText);
		dailySalesItemTimeOut = Utilities.SetFont(mainActivity, dailySalesItemTimeOut, mainActivity.futuraLTMediumTypeFace);

		dailySalesItemTotalHours = (TextView) mainView.findViewById(R.id.dailySalesItem_TotalHoursText);
		dailySalesItemTotalHours = Utilities.SetFont(mainActivity, dailySalesItemTotalHours, mainActivity.futuraLTMediumTypeFace);

		dailySalesItemSales = (TextView) mainView.findViewById(R.id.dailySalesItem_SalesText);
		dailySalesItemSales = Utilities.SetFont(mainActivity, dailySalesItemSales, mainActivity.futuraLTMediumTypeFace);

		dailySalesItemAdditional = (TextView) mainView.findViewById(R.id.dailySalesItem_AdditionalText);
		dailySalesItemAdditional = Utilities.SetFont(mainActivity, dailySalesItemAdditional,
				mainActivity.futuraLTMediumTypeFace);

		receiptDetails = new ReceiptDetails(mainActivity);

		mainView.setOnClickListener(onClickListener);
	}

	/**
	 * Fills the labels with dd MMM yyyy for the date, hh:mma for the times, and
	 * RoundTwoDecimalsInText for the three numbers, with $ before sales and additional.
	 */
	public void SetData(int employeeId, int id, long timeIn, long timeOut, double totalHours, double sales,
			double additional, String employeeName)
	{
		this.employeeId = employeeId;
		this.id = id;
		this.timeIn = timeIn;
		this.timeOut = timeOut;
		this.totalHours = totalHours;
		this.sales = sales;
		this.additional = additional;
		this.employeeName = employeeName;

		dailySalesItemDate.setText(Utilities.FormatDate(new Date(timeIn), "dd MMM yyyy"));
		dailySalesItemTimeIn.setText(Utilities.FormatDate(new Date(timeIn), "hh:mma"));
		dailySalesItemTimeOut.setText(Utilities.FormatDate(new Date(timeOut), "hh:mma"));
		dailySalesItemTotalHours.setText(Utilities.RoundTwoDecimalsInText(totalHours));
		dailySalesItemSales.setText("$" + Utilities.RoundTwoDecimalsInText(sales));
		dailySalesItemAdditional.setText("$" + Utilities.RoundTwoDecimalsInText(additional));
	}

	public int GetId()
	{
		return id;
	}

	public long GetTimeIn()
	{
		return timeIn;
	}

	public long GetTimeOut()
	{
		return timeOut;
	}

	public double GetTotalHours()
	{
		return totalHours;
	}

	public double GetSales()
	{
		return sales;
	}

	public double GetAdditional()
	{
		return additional;
	}

	/**
	 * Params are cleared first so nothing from an earlier request on the shared connection is
	 * sent; every value goes as text.
	 */
	public void GetWaiterSalesDetails()
	{
		mainActivity.networkConnection.SetMethodName("getWaiterSalesDetails");

		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName + "");
		mainActivity.networkConnection.AddParams("password", mainActivity.password + "");
		mainActivity.networkConnection.AddParams("employeeId", employeeId + "");
		mainActivity.networkConnection.AddParams("timeInTime", timeIn + "");
		mainActivity.networkConnection.AddParams("timeOutTime", timeOut + "");
		mainActivity.networkConnection.PostResult(getWaiterSalesDetailsCallBack);
	}

	/**
	 * Afterwards SetData would throw NullPointerException.
	 */
	public void Destroy()
	{
		dailySalesItemDate = null;
		dailySalesItemTimeIn = null;
		dailySalesItemTimeOut = null;
		dailySalesItemTotalHours = null;
		dailySalesItemSales = null;
		dailySalesItemAdditional = null;

		mainView = null;
	}

	public View GetView()
	{
		return mainView;
	}
}
