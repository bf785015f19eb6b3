/*
 * Drives the attendance screens end to end and checks both the alerts and the stored "attendance"
 * rows. The AppTest base logs in as a role, taps tabs and buttons, and names the server request
 * each step should send. Rows are either produced through the PIN pad or seeded straight into the
 * store. Seeded rows copy the fields a PIN mark stores, so the cashier and admin screens see them
 * like real marks. Every read or write of store() is done inside a synchronized block on the store
 * object.
 */
package com.talsara.mitopubdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.talsara.mitopubdemo.MainActivity.SCREEN;

/** Jobs 38-39: staff mark their attendance with a PIN; the attendance list is approved, adjusted and removed. */
public class AttendanceTest extends AppTest {

	@Test
	public void waiterTerminalMarksTimeInAndOutByPin() throws Exception {
		// The waiter account opens the PIN-based mark screen from the attendance tab, not the
		// approval list the cashier and admin get.
		login("waiter", "waiter123");
		tab(R.drawable.tab_attendance);
		assertEquals(SCREEN.MARKATTENDANCE, activity.currentScreen);

		mark(R.id.markAttendance_TimeInButton, "6666");
		// The first stored row is the time-in just made; its stored dateTime, formatted by at(),
		// must appear word for word in the alert.
		JSONObject in = attendance().get(0);
		assertEquals("Wes Waiter marked attendance at " + at(in.getLong("dateTime")) + ".", alert());
		closeAlert();

		mark(R.id.markAttendance_TimeOutButton, "6666");
		List<JSONObject> marks = attendance();
		// Both marks use the same PIN, so the second is the expected time-out of the same user,
		// stored after the time-in.
		assertEquals(2, marks.size());
		assertTrue(marks.get(0).getBoolean("timeIn"));
		assertFalse(marks.get(1).getBoolean("timeIn"));
		// The PIN 6666 is expected to resolve to user id 6, the id the seeded rows below use for
		// Wes Waiter.
		assertEquals(6, marks.get(1).getInt("userId"));
		assertEquals("Wes Waiter marked attendance at " + at(marks.get(1).getLong("dateTime")) + ".", alert());
	}

	@Test
	public void cashierApprovesAndRemovesAdminAdjustsTime() throws Exception {
		// Yesterday at 09:00. Seconds and milliseconds keep the current clock's values, which is
		// why the adjusted time is later compared in whole minutes.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		day.set(Calendar.HOUR_OF_DAY, 9);
		day.set(Calendar.MINUTE, 0);
		long nine = day.getTimeInMillis();
		// Inserted in this order, the seeded rows get ids 1, 2 and 3, which the later find() calls
		// rely on.
		synchronized (store()) {
			mark(6, nine, true);                    // id 1
			// 8 * 3,600,000 ms is eight hours, so 09:00 + 8h gives the 17:00 time-out shown as
			// "05:00PM" below.
			mark(6, nine + 8 * 3600000, false);     // id 2, the same day 17:00
			mark(3, nine + 3600000, true);          // id 3, Cara 10:00
		}
		login("cashier", "cashier123");
		tab(R.drawable.tab_attendance);
		assertEquals(SCREEN.ATTENDANCELIST, activity.currentScreen);
		// Two rows are expected in the time-in list, Wes's and Cara's; Wes's time-out goes to the
		// separate time-out list.
		waitUntil("the list", () -> rows(R.id.attendanceList_TimeInList).size() == 2);
		// For the cashier the Adjust button is present but collapsed to zero width.
		assertEquals(0, view(R.id.attendanceList_AdjustTimeButton).getLayoutParams().width);

		row(R.id.attendanceList_TimeInList, R.id.attendanceItem_NameText, "Wes Waiter").performClick();
		click(R.id.attendanceList_ApproveTimeButton);
		served("approveAttendance");
		assertEquals("Attendance approved.", alert());
		closeAlert();
		waitUntil("approved", () -> text(row(R.id.attendanceList_TimeInList, R.id.attendanceItem_NameText, "Wes Waiter"), R.id.attendanceItem_StatusText).equals("Approved"));
		// The approver is shown as the logged-in cashier's name in parentheses.
		assertEquals("(Cara Cashier)", text(row(R.id.attendanceList_TimeInList, R.id.attendanceItem_NameText, "Wes Waiter"), R.id.attendanceItem_ApprovedByText));

		// the time-out beside Wes's time-in
		View out = row(R.id.attendanceList_TimeOutList, R.id.attendanceItem_NameText, "Wes Waiter");
		assertEquals("05:00PM", text(out, R.id.attendanceItem_AttendanceTimeText));
		out.performClick();
		click(R.id.attendanceList_RemoveTime2Button);
		click(R.id.confirmationDialog_OKButton);
		served("removeAttendance");
		assertEquals("Attendance removed.", alert());
		closeAlert();
		waitUntil("removed", () -> text(row(R.id.attendanceList_TimeOutList, R.id.attendanceItem_NameText, "Wes Waiter"), R.id.attendanceItem_StatusText).equals("Removed"));
		synchronized (store()) {
			// A removed row keeps its record and only its status changes, to 4; it is still listed
			// with the "Removed" label.
			assertEquals(4, store().find("attendance", "id", 2).getInt("status"));
		}

		// admin: Transaction > Attendance, adjust Cara's time-in to 08:30 that day
		backToLogin();
		login("admin", "admin123");
		tab(R.drawable.tab_transaction);
		tab(R.drawable.sub_attendance);
		// The sub-tab switch is awaited rather than asserted at once, unlike the cashier's direct
		// tab.
		waitUntil("the attendance list", () -> activity.currentScreen == SCREEN.ATTENDANCELIST);
		waitUntil("the list", () -> rows(R.id.attendanceList_TimeInList).size() == 2);
		row(R.id.attendanceList_TimeInList, R.id.attendanceItem_NameText, "Cara Cashier").performClick();
		click(R.id.attendanceList_AdjustTimeButton);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the date dialog's OK run, so the time picker it opens becomes the latest dialog.
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(8, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		served("adjustAttendanceTime");
		assertEquals("Attendance time adjusted.", alert());
		closeAlert();
		waitUntil("adjusted", () -> text(row(R.id.attendanceList_TimeInList, R.id.attendanceItem_NameText, "Cara Cashier"), R.id.attendanceItem_AdjustedTimeText).equals("08:30AM"));
		synchronized (store()) {
			JSONObject cara = store().find("attendance", "id", 3);
			assertEquals(3, cara.getInt("status"));
			// The 08:30 adjustment is 09:00 minus 30 minutes, i.e. nine - 1,800,000 ms. Dividing
			// both sides by 60,000 drops the seconds carried over from the current clock.
			assertEquals((nine - 1800000) / 60000, cara.getLong("adjustedTime") / 60000);
		}
	}

	@Test
	public void wrongPinAndNoRowSelectedAreRefused() throws Exception {
		login("waiter", "waiter123");
		tab(R.drawable.tab_attendance);
		// A PIN matching no user and an empty PIN both get the same refusal and store nothing.
		mark(R.id.markAttendance_TimeInButton, "9999");
		assertEquals("Invalid PIN.", alert());
		closeAlert();
		mark(R.id.markAttendance_TimeOutButton, "");
		assertEquals("Invalid PIN.", alert());
		closeAlert();
		assertTrue(attendance().isEmpty());

		backToLogin();
		login("cashier", "cashier123");
		tab(R.drawable.tab_attendance);
		served("getAttendanceList");
		click(R.id.attendanceList_ApproveTimeButton);
		assertEquals("Please select an item.", alert());
		closeAlert();
		click(R.id.attendanceList_RemoveTime2Button);
		assertEquals("Please select an item.", alert());
		// With no row selected, neither button sends a request to the server.
		assertEquals(0, server.count("approveAttendance") + server.count("removeAttendance"));
	}

	// ---------- helpers ----------

	/** An attendance record as markAttendance leaves it. */
	private void mark(int userId, long time, boolean timeIn) throws Exception {
		// Status 1, adjustedTime 0 and an empty approver are the starting values a fresh PIN mark
		// is stored with.
		store().insert("attendance", new JSONObject().put("userId", userId).put("dateTime", time).put("timeIn", timeIn)
				.put("adjustedTime", 0).put("status", 1).put("approver", ""));
	}

	/** Taps Time In or Time Out and enters the PIN on the pad. */
	private void mark(int button, String pin) throws Exception {
		// The PIN pad opens from the Time In or Time Out button; its OK sends the markAttendance
		// request.
		click(button);
		type(R.id.pinCode_Pin, pin);
		click(R.id.pinCode_OKButton);
		served("markAttendance");
	}

	private List<JSONObject> attendance() {
		synchronized (store()) {
			// The rows are read while holding the store's lock, like every other store access in
			// these tests.
			return store().rows("attendance");
		}
	}

	private static String at(long time) {
		// The pattern the success alert is expected to use, e.g. a 9:00 mark ends in "09:00AM".
		return new SimpleDateFormat("dd MMM yyyy hh:mma").format(new Date(time));
	}
}
