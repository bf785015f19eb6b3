/*
 * Wraps a Holo-themed TimePickerDialog that opens at the current hour and minute in 12-hour mode
 * and reports the chosen time to the listener given at construction. SetTime moves the shown time,
 * and Show shows or hides the same dialog.
 */
package com.talsara.mitopubdemo;

import android.app.TimePickerDialog;

import java.util.Calendar;

public class CustomTimer
{
	private MainActivity mainActivity;
	private TimePickerDialog timePickerDialog;

	public CustomTimer(MainActivity mainActivity, TimePickerDialog.OnTimeSetListener timeSetListener)
	{
		this.mainActivity = mainActivity;

		final Calendar calendar = Calendar.getInstance();

		timePickerDialog = new TimePickerDialog(this.mainActivity, android.R.style.Theme_Holo_Dialog, timeSetListener,
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
	}

	public void SetTime(int hourOfDay, int minutOfHour)
	{
		timePickerDialog.updateTime(hourOfDay, minutOfHour);
	}

	public void Show(boolean state)
	{
		if (state)
			timePickerDialog.show();
		else
			timePickerDialog.hide();
	}
}
