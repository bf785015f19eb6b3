/*
 * Wraps a Holo-themed DatePickerDialog that starts on today's date and whose OK button forwards
 * the picker's current year, month and day to the caller's listener. The dialog's OK handler goes
 * through onDateSetListener, which relays to dateSetListenerCallBack. When isSearchSales is false,
 * reflection reaches the dialog's inner DatePicker and hides its calendar view and day column,
 * leaving month and year. SetDate and Show then drive the one dialog built in the constructor.
 */
package com.talsara.mitopubdemo;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Field;
import java.util.Calendar;

public class CustomCalendar {

	private DatePickerDialog datePicker;
	private MainActivity mainActivity;
	/**
	 * Stays null until the first OK click, so the relay below does nothing before then.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListenerCallBack;
	protected DatePickerDialog.OnDateSetListener onDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (dateSetListenerCallBack != null) {
					dateSetListenerCallBack.onDateSet(view, year, monthOfYear, dayOfMonth);
				}
			}
	};
	
	/**
	 * Looks the field up only on the object's own runtime class, since getDeclaredField skips
	 * superclasses. A missing field, a null object or a non-View value is caught and only printed.
	 */
	private static void findAndHideField(Object object, String name) {
	    try {
	        Field field = object.getClass().getDeclaredField(name);
	        field.setAccessible(true);
	        ((View)field.get(object)).setVisibility(View.GONE);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * @param name name of a declared DatePicker field, e.g. "mDelegate"
	 */
	private static Object findFieldInstance(DatePicker datepicker, String name) {
	    Object textcursor = null;
	    try {
	        Field field = DatePicker.class.getDeclaredField(name);
		    field.setAccessible(true);
		    textcursor = field.get(datepicker);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return textcursor;
	}
	
	public CustomCalendar(MainActivity mainActivity, DatePickerDialog.OnDateSetListener dateSetListenerCallBack, boolean isSearchSales) {
		this.mainActivity = mainActivity;
		Calendar calendar = Calendar.getInstance();
		datePicker = new DatePickerDialog(mainActivity, 
			android.R.style.Theme_Holo_Dialog_MinWidth,
			onDateSetListener,
			calendar.get(Calendar.YEAR),
			calendar.get(Calendar.MONTH),
			calendar.get(Calendar.DATE));
		// This default title applies whatever the mode is; SetDate replaces it.
		datePicker.setTitle(R.string.search_sales_report);
		datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, 
			mainActivity.getString(R.string.ok),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The caller's listener is stored here, not in the constructor, so relaying
					// happens only after an OK click.
					CustomCalendar.this.dateSetListenerCallBack = dateSetListenerCallBack;
					DatePicker datePicker = CustomCalendar.this.datePicker.getDatePicker();
					onDateSetListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				}
			});
		try {
			if (!isSearchSales) {
				Field[] datePickerDialogFields = datePicker.getClass().getDeclaredFields();
		        for (Field datePickerDialogField : datePickerDialogFields)
		        {
		            if (datePickerDialogField.getName().equals("mDatePicker"))
		            {
		                datePickerDialogField.setAccessible(true);
		                // Each call below is its own guarded lookup, because different platform
		                // versions keep the day spinner under different field names.
		                DatePicker datePicker = (DatePicker) datePickerDialogField.get(this.datePicker);
		                // setCalendarViewShown is available from API level 11.
		                if (Build.VERSION.SDK_INT >= 11)
		                	datePicker.setCalendarViewShown(false);
		                findAndHideField(datePicker, "mDayPicker");
		                findAndHideField(datePicker, "mDaySpinner");
		                findAndHideField(findFieldInstance(datePicker, "mDelegate"), "mDaySpinner");
		            }
		        }
			}
		}
        catch (Exception e) { }
	}
	
	public void SetDate(int title, Calendar calendar) {
		// Calendar.MONTH is zero-based, as updateDate expects, so it passes through unchanged.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		datePicker.setTitle(title);
	}
	
	public void Show(boolean show) {
		if (show) {
			datePicker.show();
		}
		else {
			datePicker.hide();
		}
	}	
}
