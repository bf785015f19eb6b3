package com.talsara.mitopubdemo;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

/**
 * Wraps one inflated attendance row and keeps the record's id, user, time and status so that click
 * handlers can read them back.
 */
public class AttendanceItem
{
	private View mainView;
	private MainActivity mainActivity;
	
	private TextView attendanceItemName;
	private TextView attendanceItemAttendanceDate;
	private TextView attendanceItemAttendanceTime;
	private TextView attendanceItemAdjustedDate;
	private TextView attendanceItemAdjustedTime;
	private TextView attendanceItemStatus;
	private TextView attendanceItemApprover;
	
	private int id = 0;
	private String user = "";
	private long dateTime = 0;
	private int status = 0;
	
	public AttendanceItem(MainActivity vActivity, View.OnClickListener vOnClickListener)
	{
		mainActivity = vActivity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.attendanceitem, null);
		
		attendanceItemName = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.attendanceItem_NameText), mainActivity.futuraLTMediumTypeFace);
		attendanceItemAttendanceDate = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.attendanceItem_AttendanceDateText), mainActivity.futuraLTMediumTypeFace);
		attendanceItemAttendanceTime = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.attendanceItem_AttendanceTimeText), mainActivity.futuraLTMediumTypeFace);
		attendanceItemAdjustedDate = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.attendanceItem_AdjustedTimeDateText), mainActivity.futuraLTMediumTypeFace);
		attendanceItemAdjustedTime = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.attendanceItem_AdjustedTimeText), mainActivity.futuraLTMediumTypeFace);
		attendanceItemStatus = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.attendanceItem_StatusText), mainActivity.futuraLTMediumTypeFace);
		attendanceItemApprover = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.attendanceItem_ApprovedByText), mainActivity.futuraLTMediumTypeFace);
		
		// The listener is set on the whole row, so a shared listener has to match the clicked view
		// against each item's GetView to find the record.
		mainView.setOnClickListener(vOnClickListener);
	}
	
	/**
	 * This function sets the font color of this attendance item.
     *
	 * @param vColor
	 */
	public void SetFontColor(int vColor)
	{
		attendanceItemName.setTextColor(vColor);
		attendanceItemAttendanceDate.setTextColor(vColor);
		attendanceItemAttendanceTime.setTextColor(vColor);
		attendanceItemAdjustedDate.setTextColor(vColor);
		attendanceItemAdjustedTime.setTextColor(vColor);
		attendanceItemStatus.setTextColor(vColor);
		attendanceItemApprover.setTextColor(vColor);
	}
	
	/**
	 * This function sets the data of this attendance item.
	 * 
	 * @param vId
	 * @param vUser
	 * @param vDateTime
	 * @param vAdjustedTime
	 * @param vStatus
	 * @param vStatusText
	 * @param vApproveBy
	 */
	public void SetData(int vId, String vUser, long vDateTime, long vAdjustedTime, int vStatus, String vStatusText, String vApproveBy)
	{
		// Only these four values are kept; adjusted time, status text and approver are written to
		// the views and not stored.
		id = vId;
		user = vUser;
		dateTime = vDateTime;
		status = vStatus;
		
		attendanceItemName.setText(vUser);
		// A time of zero or less blanks both fields instead of formatting the epoch. In "hh:mma",
		// hh is a 12-hour hour and a is the AM/PM marker, so 14:05 shows as "02:05PM".
		if(vDateTime > 0)
		{
			attendanceItemAttendanceDate.setText(Utilities.FormatDate(new Date(vDateTime), "dd-MM-yyyy"));
			attendanceItemAttendanceTime.setText(Utilities.FormatDate(new Date(vDateTime), "hh:mma"));
		}
		else 
		{
			attendanceItemAttendanceDate.setText("");
			attendanceItemAttendanceTime.setText("");
		}
		
		
		if(vAdjustedTime > 0)
		{
			attendanceItemAdjustedDate.setText(Utilities.FormatDate(new Date(vAdjustedTime), "dd-MM-yyyy"));
			attendanceItemAdjustedTime.setText(Utilities.FormatDate(new Date(vAdjustedTime), "hh:mma"));
		}
		else
		{
			attendanceItemAdjustedDate.setText("");
			attendanceItemAdjustedTime.setText("");
		}
		
		attendanceItemStatus.setText(vStatusText);
		// vApproveBy must not be null, because equals is called on it. An empty value shows
		// nothing, and "mgr" shows as "(mgr)".
		attendanceItemApprover.setText(vApproveBy.equals("") ? "" : "(" +vApproveBy + ")");
		
		// Status 4 is shown struck through.
		if(vStatus == 4)
		{
			// The strike is only ever added here. Calling SetData again with another status on the
			// same item leaves earlier strikes in place.
			SetTextStrike();
		}
	}
	
	
	/**
	 * This function strikes through the text of this attendance item.
     *
	 */
	public void SetTextStrike()
	{
		//Set Strike through
		attendanceItemName.setPaintFlags(attendanceItemName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// Status and approver text are never struck through.
		attendanceItemAttendanceDate.setPaintFlags(attendanceItemName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		attendanceItemAttendanceTime.setPaintFlags(attendanceItemName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		attendanceItemAdjustedDate.setPaintFlags(attendanceItemName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		attendanceItemAdjustedTime.setPaintFlags(attendanceItemName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}
	
	/**
	 * This function returns the id of this attendance item.
     *
	 * @return int
	 */
	public int GetId()
	{
		return id;
	}
	
	/**
	 * This function returns the user of this attendance item.
     *
	 * @return String
	 */
	public String GetUser()
	{
		return user;
	}
	
	/**
	 * This function returns the date time of this attendance item.
     *
	 * @return long
	 */
	public long GetDateTime()
	{
		return dateTime;
	}
	
	/**
	 * This function returns the status of this attendance item.
     *
	 * @return int
	 */
	public int GetStatus()
	{
		return status;
	}
	
	/**
	 * This function destroys this attendance item.
     *
	 */
	public void Destroy()
	{
		// Only the text views are released. Any later call to SetData, SetFontColor or
		// SetTextStrike throws NullPointerException.
		attendanceItemName = null;
		attendanceItemAttendanceDate = null;
		attendanceItemAttendanceTime = null;
		attendanceItemAdjustedDate = null;
		attendanceItemAdjustedTime = null;
		attendanceItemStatus = null;
		attendanceItemApprover = null;
	}
	
	/**
	 * This function returns the view contained within this attendance item.
     *
	 * @return View
	 */
	public View GetView()
	{
		// The same inflated view is returned on every call; each item owns exactly one view.
		return mainView;
	}
}
