/*
 * Shows a dialog with a spinner of report names and an OK button, sized relative to the screen and
 * built hidden. UpdateReportDateList takes a name-to-date map, orders the names by date and loads
 * them into the spinner. Pressing OK looks the chosen name up in that same stored map, passes its
 * date to the callback set by SetCallBack, then hides the dialog. The map reference is kept as
 * given, so later changes to it affect the lookup on OK.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ReportDateSelection
{
	private MainActivity mainActivity;
	
	//Define View
	private TextView reportDateSelectionTitleTextView;
	private TextView reportDateSelectionBranchTextView;
	private Spinner reportDateSelectionReportDateListSpinner;
	private LinearLayout reportDateSelectionOkButton;
	private TextView reportDateSelectionOkButtonText;
	
	//Define Variables
	private ReportDateCallBack reportDateCallBack;
	private	Dialog reportDateSelectionDialog;
	private View mainView;
	private Map<String, Long> reportDateList;
	private SingleTextCustomList reportDateCustomList;
	
	//CallBack Listener
	protected View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == reportDateSelectionOkButton)
			{
				Object selectedItem = reportDateSelectionReportDateListSpinner.getSelectedItem();
				// With no adapter there is no selected item; it becomes the empty string and the
				// callback is skipped.
				String reportDate = selectedItem == null ? "" : selectedItem.toString();
				Utilities.Debug("reportDate " + reportDate);
				
				if (!reportDate.equals(""))
				{
					// A name missing from the stored map or a missing callback also skips
					// silently; the dialog is hidden in every case.
					if (reportDateList.containsKey(reportDate))
					{
						if (reportDateCallBack != null)
							reportDateCallBack.SelectDate(reportDateList.get(reportDate));
					}
				}
				Show(false);
			}
		}
	};
	
	public ReportDateSelection(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
		
		//Inflate View
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.reportdateselection, null);
		
		//Initialize View
		reportDateSelectionTitleTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.reportDateSelection_Title), mainActivity.futuraLTMediumTypeFace);
		reportDateSelectionBranchTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.reportDateSelection_ReportDateText), mainActivity.futuraLTMediumTypeFace);
		reportDateSelectionReportDateListSpinner = (Spinner) mainView.findViewById(R.id.reportDateSelection_ReportDateList);
		reportDateSelectionOkButton = (LinearLayout) mainView.findViewById(R.id.reportDateSelection_OKButton);
		reportDateSelectionOkButtonText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.reportDateSelection_OKButtonText), mainActivity.futuraLTMediumTypeFace);
		
		//Set Listener
		reportDateSelectionOkButton.setOnClickListener(onClickListener);
		
		//Create new dialog
		reportDateSelectionDialog = new Dialog(mainActivity);
		//Hide title of dialog
		reportDateSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Match-parent params make the content fill the dialog window sized in UpdateLayout.
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		reportDateSelectionDialog.setContentView(mainView);
		
		// Tapping outside or pressing Back closes the dialog without calling the callback.
		reportDateSelectionDialog.setCanceledOnTouchOutside(true);
		reportDateSelectionDialog.setCancelable(true);
		
		UpdateLayout();
		
		// Built hidden; Show(true) displays it.
		reportDateSelectionDialog.hide();
	}
	
	public void UpdateLayout()
	{
		// The window is two thirds of the screen width by half its height, e.g. 1080x1920 gives
		// 720x960. The size is read only here, so this must run again if Utilities.SCREENWIDTH or
		// SCREENHEIGHT change.
		reportDateSelectionDialog.getWindow().setLayout(Utilities.SCREENWIDTH * 2 / 3, Utilities.SCREENHEIGHT / 2);
	}
	
	public void SetCallBack(ReportDateCallBack reportDateCallBack)
	{
		this.reportDateCallBack = reportDateCallBack;
	}
	
	public void UpdateReportDateList(Map<String, Long> reportDateList)
	{
		this.reportDateList = reportDateList;
		
		// An empty map clears the adapter, leaving the spinner with no selection.
		if (reportDateList.size() > 0)
		{
			Map<Long, String> tempReportDateList = null;
			tempReportDateList = new HashMap<Long, String>();
			int index = 0;
			
			for (Map.Entry<String, Long> entry : reportDateList.entrySet())
			{
				long date = entry.getValue();
				// Non-positive dates are treated as the current time.
				if (date <= 0)
					date = Calendar.getInstance().getTimeInMillis();
				// Keyed by date scaled by the map size plus a running index, so reports sharing a
				// date each keep their name and date order is kept.
				tempReportDateList.put(date * reportDateList.size() + index++, entry.getKey());
			}
			// With three reports dated 10, 10 and 20, the keys are 30, 31 and 62. Because the
			// index stays below the size, keys from different dates cannot collide.
			tempReportDateList = Utilities.SortDisorderByKeys(tempReportDateList);
			String[] reportDateIdList = new String[reportDateList.size()];
			// Values are copied in the iteration order of the map returned by SortDisorderByKeys.
			// Distinct keys mean the array is filled exactly.
			tempReportDateList.values().toArray(reportDateIdList);
			
			// The sorted names are passed for both arrays; the OK handler expects the selected
			// item's text to be a key of the stored map.
			reportDateCustomList = new SingleTextCustomList(mainActivity, reportDateIdList, reportDateIdList);
			reportDateSelectionReportDateListSpinner.setAdapter(reportDateCustomList);
			reportDateCustomList.notifyDataSetChanged();
		}
		else
		{
			reportDateSelectionReportDateListSpinner.setAdapter(null);
		}
	}
	
	public void Show(boolean isShow)
	{
		if (isShow)
		{
			reportDateSelectionDialog.show();
		}
		else
		{
			reportDateSelectionDialog.hide();
		}
	}
	
	public void Destroy()
	{
		reportDateSelectionTitleTextView = null;
		reportDateSelectionBranchTextView = null;
		reportDateSelectionReportDateListSpinner = null;
		reportDateSelectionOkButton = null;
		reportDateSelectionOkButtonText = null;
		// The dialog is dismissed rather than hidden, releasing its window before mainView is
		// dropped.
		reportDateSelectionDialog.dismiss();
		mainView = null;
	}
	
}
