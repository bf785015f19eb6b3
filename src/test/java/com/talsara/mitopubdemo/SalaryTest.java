/*
 * Drives the app's salary screens as admin through Robolectric, then checks both the views shown
 * and the rows in the server's Store. Each test first seeds the Store under its lock, using the
 * helpers at the bottom to add shifts, invoices, tiers or commissions. It then opens a Salary
 * sub-tab with salaryTab, which logs in before tapping. Before reading any list it waits for the
 * served request. Times come from at(), which counts back from the current month, so month labels
 * and CSV file names move with the clock. export() asks the app for one month's report and reads
 * back the CSV that was written.
 */
package com.talsara.mitopubdemo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.talsara.mitopubdemo.MainActivity.SCREEN;

import pubserver.Store;

/** Jobs 40-42 as admin: salary tiers, additional commissions, employee salaries. */
public class SalaryTest extends AppTest {

	@Test
	public void salaryTiersAreListedSearchedAddedAndEdited() throws Exception {
		salaryTab(R.drawable.sub_salarytierlist, SCREEN.SALARYTIERLIST);
		served("getSalaryTierList");
		// The Store starts with three tiers, and the list fills only after the reply is handled,
		// so waitUntil polls for the count.
		waitUntil("the tiers", () -> rows(R.id.salaryTier_TierList).size() == 3);
		View monthly = row(R.id.salaryTier_TierList, R.id.salaryTierItem_TierNameText, "Monthly + Commission");
		// A tier row joins its sales thresholds and its rates with newlines, each with two
		// decimals, a dollar sign or a percent sign.
		assertEquals("$5000.00\n$10000.00", text(monthly, R.id.salaryTierItem_SalesAmountText));
		assertEquals("2.00%\n3.50%", text(monthly, R.id.salaryTierItem_CommissionText));
		// The search is not case-sensitive: "hour" matches "Hourly" and hides the other two tiers.
		search("hour");
		assertEquals(List.of("Hourly"), texts(R.id.salaryTier_TierList, R.id.salaryTierItem_TierNameText));
		// An empty search brings back the full list before the next step picks a row from it.
		search("");

		click(R.id.salaryTier_AddButton);
		assertEquals("Add Salary Tier", text(R.id.customTierItem_Title));
		type(R.id.customTierItem_TierNameText, "Weekend");
		click(R.id.customTierItem_AddNewSalesButton);
		// Two clicks give two blank rate rows, which rate() addresses as 0 and 1 from the top.
		click(R.id.customTierItem_AddNewSalesButton);
		rate(0, "3000", "4");
		rate(1, "1000", "2.5");
		click(R.id.customTierItem_ConfirmButton);
		served("addTier");
		served("getSalaryTierList");
		waitUntil("the new tier", () -> rows(R.id.salaryTier_TierList).size() == 4);
		// Store reads here and in the other tests hold the Store's own lock, the same one the
		// seeding blocks take.
		synchronized (store()) {
			// The rates were typed 3000 then 1000, but the stored tierData comes back ordered by
			// sales amount, so index 0 holds 1000 with 2.5.
			JSONArray rows = store().find("salaryTiers", "name", "Weekend").getJSONArray("tierData");
			assertEquals(2, rows.length());
			assertEquals(1000, rows.getJSONObject(0).getDouble("salesAmount"), 0);
			assertEquals(2.5, rows.getJSONObject(0).getDouble("commission"), 0);
			assertEquals(3000, rows.getJSONObject(1).getDouble("salesAmount"), 0);
		}

		// Edit works on the row selected here, so the click must come first.
		row(R.id.salaryTier_TierList, R.id.salaryTierItem_TierNameText, "Weekend").performClick();
		click(R.id.salaryTier_EditButton);
		assertEquals("Edit Salary Tier", text(R.id.customTierItem_Title));
		// The edit dialog is refilled from the stored, ordered rows, so row 0 now holds 1000,
		// shown with two decimals.
		assertEquals("1000.00", rateField(0, R.id.salesCommissionRate_SalesAmountText).getText().toString());
		type(R.id.customTierItem_TierNameText, "Weekend bar");
		// Row 1 keeps 3000 and its rate becomes 5, so the list then shows 2.50% and 5.00%.
		rate(1, "3000", "5");
		click(R.id.customTierItem_ConfirmButton);
		served("editTier");
		served("getSalaryTierList");
		waitUntil("the edited tier", () -> texts(R.id.salaryTier_TierList, R.id.salaryTierItem_TierNameText).contains("Weekend bar"));
		assertEquals("2.50%\n5.00%", text(row(R.id.salaryTier_TierList, R.id.salaryTierItem_TierNameText, "Weekend bar"),
				R.id.salaryTierItem_CommissionText));
	}

	@Test
	public void additionalCommissionsAreAddedEditedAndDeleted() throws Exception {
		salaryTab(R.drawable.sub_additionalcommission, SCREEN.ADDITIONALCOMMISSIONLIST);
		served("getAdditionalCommissionList");
		// The product spinner in the commission dialog is filled from the item manager, so adding
		// must wait for the menu items.
		waitUntil("the menu items", () -> activity.itemManager.ItemList2().size() > 0);
		commission(R.id.additionalCommission_AddButton, "Lager", "0.5");
		served("addAdditionalCommission");
		commission(R.id.additionalCommission_AddButton, "Fries", "0.2");
		served("addAdditionalCommission");
		waitUntil("both listed", () -> rows(R.id.additionalCommission_CommissionList).size() == 2);
		// 0.5 is shown as $0.50.
		assertEquals("$0.50", text(row(R.id.additionalCommission_CommissionList, R.id.additionalCommissionItem_ItemNameText, "Lager"),
				R.id.additionalCommissionItem_AmountText));
		search("fri");
		assertEquals(List.of("Fries"), texts(R.id.additionalCommission_CommissionList, R.id.additionalCommissionItem_ItemNameText));
		search("");

		row(R.id.additionalCommission_CommissionList, R.id.additionalCommissionItem_ItemNameText, "Lager").performClick();
		click(R.id.additionalCommission_EditButton);
		assertEquals("Edit Additional Commission", text(R.id.customAdditionalCommission_Title));
		assertEquals("Lager", ((Spinner) view(R.id.customAdditionalCommission_ItemNameSpinner)).getSelectedItem().toString());
		assertEquals("0.50", text(R.id.customAdditionalCommission_AmountText));
		// With button 0 the open Edit dialog is reused; changing the product from Lager to Stout
		// replaces that row, so the list becomes Fries and Stout and not three rows.
		commission(0, "Stout", "0.75");
		served("editAdditionalCommission");
		waitUntil("edited", () -> texts(R.id.additionalCommission_CommissionList, R.id.additionalCommissionItem_ItemNameText)
				.equals(List.of("Fries", "Stout")));

		row(R.id.additionalCommission_CommissionList, R.id.additionalCommissionItem_ItemNameText, "Fries").performClick();
		click(R.id.additionalCommission_RemoveButton);
		// The confirmation names the product of the selected commission.
		assertEquals("Remove commission Fries?", text(R.id.confirmationDialog_Message));
		click(R.id.confirmationDialog_OKButton);
		served("deleteAdditionalCommission");
		waitUntil("deleted", () -> rows(R.id.additionalCommission_CommissionList).size() == 1);
		synchronized (store()) {
			List<JSONObject> left = store().rows("additionalCommissions");
			assertEquals(1, left.size());
			// A stored commission keeps only an itemId, so its name is looked up in items.
			assertEquals("Stout", store().find("items", "id", left.get(0).get("itemId")).getString("name"));
			assertEquals(0.75, left.get(0).getDouble("amount"), 0);
		}
	}

	@Test
	public void employeeSalaryListDetailsReceiptBonusAndExport() throws Exception {
		synchronized (store()) {
			int lager = 1, fries = 7;
			// Lager earns 0.5 per unit, so the two Lagers on the paid bill below give the $1.00
			// additional.
			store().insert("additionalCommissions", new JSONObject().put("itemId", lager).put("amount", 0.5));
			shift(6, at(0, 2, 9, 0), at(0, 2, 17, 0));     // 8 h in the first half
			shift(6, at(0, 20, 18, 0), at(0, 20, 23, 30)); // 5.5 h in the second half
			shift(6, at(1, 10, 9, 0), at(1, 10, 13, 0));   // last month
			// Waiter 6 sells 2 × 8.50 = 17.00 of Lager and 6.00 − 0.50 + 1.00 = 6.50 of Fries,
			// 23.50 in all; the 10.00 Fries line belongs to waiter 3 and counts for no one here.
			invoice(at(0, 2, 12, 0), 1, line(lager, "Lager", 8.5, 2, 0, 0, 6), line(fries, "Fries", 6, 1, 0.5, 1, 6),
					line(fries, "Fries", 10, 1, 0, 0, 3));
			// The void bill's four Lagers add neither sales nor additional commission.
			invoice(at(0, 2, 13, 0), 2, line(lager, "Lager", 8.5, 4, 0, 0, 6)); // void
		}
		salaryTab(R.drawable.sub_employeesalary, SCREEN.EMPLOYEESALARYLIST);
		served("getEmployeeSalaryList");
		waitUntil("the employees", () -> texts(R.id.employeeSalary_ItemList, R.id.employeeSalaryItem_EmployeeNameText)
				.equals(List.of("Cara Cashier", "Wes Waiter")));
		row(R.id.employeeSalary_ItemList, R.id.employeeSalaryItem_EmployeeNameText, "Wes Waiter").performClick();
		// idle() lets the list finish expanding the clicked employee before its month rows are
		// read.
		idle();
		// Only which months appear is checked, not their order.
		assertEquals(Set.of(month(1), month(0)), Set.copyOf(months()));
		View wes = row(R.id.employeeSalary_ItemList, R.id.employeeSalaryItem_MonthText, month(0));
		// Both halves pay the same hourly rate: 8 h gives $100.00 and 5.5 h gives $68.75, which is
		// 12.50 an hour.
		assertEquals("$100.00", text(wes, R.id.employeeSalaryItem_Salary1Text));
		assertEquals("$68.75", text(wes, R.id.employeeSalaryItem_Salary2Text));

		// Selected month: last month only; All: both again
		click(R.id.employeeSalary_SelectedDateButton);
		// Any day of that month selects the whole month.
		pickDate(at(1, 10, 0, 0));
		assertEquals(List.of(month(1)), months());
		click(R.id.employeeSalary_AllButton);
		assertEquals(2, months().size());
		// a salary amount finds the month that pays it
		search("68.75");
		assertEquals(List.of(month(0)), months());
		search("");

		row(R.id.employeeSalary_ItemList, R.id.employeeSalaryItem_MonthText, month(0)).performClick();
		click(R.id.employeeSalary_ViewButton);
		// View opens a new screen; the test waits for it before counting the details request.
		waitUntil("the details", () -> activity.currentScreen == SCREEN.EMPLOYEESALARYDETAILS);
		served("getEmployeeSalaryDetails");
		assertEquals(2, rows(R.id.employeeSalaryDetails_DailySalaryList).size());
		assertEquals("8.00", text(R.id.employeeSalaryDetails_Hours1));
		assertEquals("5.50", text(R.id.employeeSalaryDetails_Hours2));
		assertEquals("$23.50", text(R.id.employeeSalaryDetails_TotalSales));
		assertEquals("$1.00", text(R.id.employeeSalaryDetails_Additional));
		// The bracket adds the $1.00 additional to Salary 2: 68.75 + 1.00 = 69.75.
		assertEquals("$68.75($69.75)", text(R.id.employeeSalaryDetails_Salary2));
		assertEquals("30%", text(R.id.employeeSalaryDetails_Cpf));
		assertEquals("$50.00", text(R.id.employeeSalaryDetails_CpfAmount));

		// the day's sales receipt
		View day = rows(R.id.employeeSalaryDetails_DailySalaryList).get(0);
		// The first daily row is day 2, the only day with sales in this month.
		assertEquals("$23.50", text(day, R.id.dailySalesItem_SalesText));
		day.performClick();
		served("getWaiterSalesDetails");
		// The receipt lists only waiter 6's lines, each with quantity, name and line total after
		// discount and extra charge.
		assertEquals("2x   Lager                     $17.00\n1x   Fries                      $6.50\n"
				+ "Total                          $23.50", text(R.id.receiptDetails_Text));
		// The receipt dialog is hidden so later clicks reach the details screen.
		ShadowDialog.getLatestDialog().hide();

		click(R.id.employeeSalaryDetails_Bonus);
		type(R.id.bonus_Amount, "150");
		click(R.id.bonus_OKButton);
		served("updateEmployeeBonus");
		assertEquals("$150.00", text(R.id.employeeSalaryDetails_Bonus));
		click(R.id.employeeSalaryDetails_Bonus);
		// The bonus dialog is refilled with the saved amount, with two decimals and no dollar
		// sign.
		assertEquals("150.00", text(R.id.bonus_Amount));
		ShadowDialog.getLatestDialog().hide();

		// export this month: a CSV on the stand-in's side
		String[] csv = export(0);
		// csv[0] is the month that export() puts in front, so the header is csv[1].
		assertEquals("Employee,Month,Salary 1,Salary 2,Commission,Additional,Bonus,CPF %,CPF Amount,Total", csv[1]);
		assertEquals("\"Cara Cashier\"," + csv[0] + ",1000.00,1000.00,0.00,0.00,0.00,10,200.00,2000.00", csv[2]);
		// Total = 100 + 68.75 + 0 commission + 1 additional + 150 bonus = 319.75; the CPF amount
		// is listed but not added, and Cara's 1000 + 1000 gives 2000 the same way.
		assertEquals("\"Wes Waiter\"," + csv[0] + ",100.00,68.75,0.00,1.00,150.00,30,50.00,319.75", csv[3]);
		// Four elements: the month, the header and one row for each of the two employees.
		assertEquals(4, csv.length);
	}

	/**
	 * Hours come from shifts (adjusted times count, removed marks and an open time-in do not); tier 1 pays its
	 * commission percentage once the month's sales reach the minimum; another tier pays the rate of its table.
	 */
	@Test
	public void salaryFollowsShiftsTiersAndSales() throws Exception {
		synchronized (store()) {
			Store s = store();
			shift(3, at(0, 3, 9, 0), at(0, 3, 17, 0));
			// The time-out moves to 19:00 through adjustedTime, so day 3 counts 9:00–19:00 = 10 h.
			s.find("attendance", "dateTime", at(0, 3, 17, 0)).put("adjustedTime", at(0, 3, 19, 0)).put("status", 3);
			shift(3, at(0, 4, 10, 0), at(0, 4, 14, 0));
			// A second pair inside day 4's shift; with status 4 on both of its marks, day 4 counts
			// only 10:00–14:00 = 4 h, so the month has 10 + 4 = 14 h.
			shift(3, at(0, 4, 11, 0), at(0, 4, 12, 0));
			s.find("attendance", "dateTime", at(0, 4, 11, 0)).put("status", 4);
			s.find("attendance", "dateTime", at(0, 4, 12, 0)).put("status", 4);
			// A time-in on day 5 with no time-out adds no hours.
			s.insert("attendance", new JSONObject().put("userId", 3).put("dateTime", at(0, 5, 9, 0)).put("timeIn", true)
					.put("adjustedTime", 0).put("status", 1).put("approver", ""));
			// User 3 sells 5200 this month and 4000 last month.
			invoice(at(0, 3, 12, 0), 1, line(1, "Lager", 5200, 1, 0, 0, 3));
			shift(3, at(1, 3, 9, 0), at(1, 3, 17, 0));
			invoice(at(1, 3, 12, 0), 1, line(1, "Lager", 4000, 1, 0, 0, 3));

			s.insert("salaryTiers", new JSONObject("{name: 'Weekend', tierData: [{salesAmount: 1000, commission: 2},"
					+ " {salesAmount: 3000, commission: 4}, {salesAmount: 5000, commission: 6}]}"));
			s.insert("employeeDetails", new JSONObject("{employeeId: 5, tierId: 4, monthlySalary: 1500, cpf: true, cpfAmount: 100}"));
			s.find("users", "id", 5).put("display_name", "Cara Cashier Bar"); // a name that extends another
			shift(5, at(0, 16, 9, 0), at(0, 16, 15, 0));
			invoice(at(0, 16, 12, 0), 1, line(1, "Lager", 3500, 1, 0, 0, 5));
		}
		salaryTab(R.drawable.sub_employeesalary, SCREEN.EMPLOYEESALARYLIST);
		served("getEmployeeSalaryList");
		waitUntil("the employees", () -> rows(R.id.employeeSalary_ItemList).size() == 3);
		row(R.id.employeeSalary_ItemList, R.id.employeeSalaryItem_EmployeeNameText, "Cara Cashier").performClick();
		idle();
		// her rows come right under her own header
		List<String> listed = texts(R.id.employeeSalary_ItemList, R.id.employeeSalaryItem_MonthText);
		// Index 0 is Cara's group row, whose month text is empty; her two months must follow it
		// directly, not the rows of the employee whose name extends hers.
		assertEquals(Set.of(month(0), month(1)), Set.copyOf(listed.subList(1, 3)));
		row(R.id.employeeSalary_ItemList, R.id.employeeSalaryItem_MonthText, month(0)).performClick();
		click(R.id.employeeSalary_ViewButton);
		served("getEmployeeSalaryDetails");
		assertEquals(2, rows(R.id.employeeSalaryDetails_DailySalaryList).size());
		assertEquals("14.00", text(R.id.employeeSalaryDetails_Hours1));
		// the hours column sorts by number, both ways
		click(R.id.employeeSalaryDetails_TotalHours);
		// The sort is by number: ascending gives 4 then 10, where a text sort would put "10.00"
		// first.
		assertEquals(List.of("4.00", "10.00"), texts(R.id.employeeSalaryDetails_DailySalaryList, R.id.dailySalesItem_TotalHoursText));
		click(R.id.employeeSalaryDetails_TotalHours);
		assertEquals(List.of("10.00", "4.00"), texts(R.id.employeeSalaryDetails_DailySalaryList, R.id.dailySalesItem_TotalHoursText));
		assertEquals("$5200.00", text(R.id.employeeSalaryDetails_TotalSales));
		// 130 is 2.5% of 5200, and the bracket adds it: 1000 + 130 = 1130.
		assertEquals("$130.00", text(R.id.employeeSalaryDetails_Commission));
		assertEquals("$1000.00($1130.00)", text(R.id.employeeSalaryDetails_Salary2));

		// this month: the bar employee's tier pays 4% of 3500 and no salary; last month Cara's 4000 stays under the minimum
		String[] csv = export(0);
		// 1000 + 1000 + 130 = 2130; the 200 CPF amount again stays out of the total.
		assertEquals("\"Cara Cashier\"," + csv[0] + ",1000.00,1000.00,130.00,0.00,0.00,10,200.00,2130.00", csv[2]);
		assertEquals("\"Cara Cashier Bar\"," + csv[0] + ",0.00,0.00,140.00,0.00,0.00,0,0.00,140.00", csv[3]);
		csv = export(1);
		// Last month's 4000 earns no commission, so the total falls back to 2000.
		assertEquals("\"Cara Cashier\"," + csv[0] + ",1000.00,1000.00,0.00,0.00,0.00,10,200.00,2000.00", csv[2]);
	}

	@Test
	public void tierSalaryAndCommissionMistakesAreRefused() throws Exception {
		synchronized (store()) {
			// Entries are removed one at a time until the items list is empty, so the commission
			// dialog has no product to offer.
			while (store().list("items").length() > 0)
				store().list("items").remove(0);
		}
		salaryTab(R.drawable.sub_salarytierlist, SCREEN.SALARYTIERLIST);
		click(R.id.salaryTier_AddButton);
		click(R.id.customTierItem_AddNewSalesButton);
		// One blank rate row and no name: the name check refuses first.
		click(R.id.customTierItem_ConfirmButton);
		assertEquals("Please fill in the tier name.", alert());
		closeAlert();
		type(R.id.customTierItem_TierNameText, "Hourly");
		click(R.id.customTierItem_AddNewSalesButton);
		click(R.id.customTierItem_ConfirmButton);
		// Both rate rows are still blank, and the duplicate-amount check refuses them.
		assertEquals("This sales amount already exists.", alert());
		closeAlert();
		// Row 1 now differs from row 0, so the dialog passes its checks and sends addTier; the
		// server then refuses the existing name.
		rate(1, "500", "1");
		click(R.id.customTierItem_ConfirmButton);
		served("addTier");
		assertEquals("A salary tier named Hourly already exists.", alert());
		closeAlert();
		// After the refusal the dialog stays open with the typed name.
		assertEquals("Hourly", text(R.id.customTierItem_TierNameText));
		synchronized (store()) {
			// The refused add leaves three tiers.
			assertEquals(3, store().rows("salaryTiers").size());
		}

		tab(R.drawable.tab_salary2);
		tab(R.drawable.sub_employeesalary);
		waitUntil("the salary list", () -> activity.currentScreen == SCREEN.EMPLOYEESALARYLIST);
		// No employee row is selected.
		click(R.id.employeeSalary_ViewButton);
		assertEquals("Please select an item.", alert());
		// The refusal happens in the app, so no details request is sent.
		assertEquals(0, server.count("getEmployeeSalaryDetails"));
		closeAlert();

		// no product to choose
		tab(R.drawable.tab_salary2);
		tab(R.drawable.sub_additionalcommission);
		waitUntil("the commissions", () -> activity.currentScreen == SCREEN.ADDITIONALCOMMISSIONLIST);
		click(R.id.additionalCommission_AddButton);
		type(R.id.customAdditionalCommission_AmountText, "0.5");
		click(R.id.customAdditionalCommission_ConfirmButton);
		assertEquals("Please select a product.", alert());
		closeAlert();
		// The typed amount is kept after the refusal, and no request is sent.
		assertEquals("0.5", text(R.id.customAdditionalCommission_AmountText));
		assertEquals(0, server.count("addAdditionalCommission"));
	}

	// ---------- helpers ----------

	/** Opens the commission dialog with that button (0: it is open), chooses the product, types the amount and saves. */
	private void commission(int button, String product, String amount) {
		if (button != 0)
			click(button);
		pick(R.id.customAdditionalCommission_ItemNameSpinner, product);
		type(R.id.customAdditionalCommission_AmountText, amount);
		click(R.id.customAdditionalCommission_ConfirmButton);
	}

	/** Exports a month from the salary list: {yyyy-MM, header, rows...} of the CSV written. */
	private String[] export(int monthsAgo) throws Exception {
		tab(R.drawable.tab_salary2);
		tab(R.drawable.sub_employeesalary);
		waitUntil("the list", () -> activity.currentScreen == SCREEN.EMPLOYEESALARYLIST);
		// Each export gets a new temporary directory, so a file left by an earlier call cannot be
		// read back.
		File exports = Files.createTempDirectory("exports").toFile();
		// The CSV is written under the directory named by the export.dir property.
		System.setProperty("export.dir", exports.getPath());
		Thread.sleep(600); // the app ignores a second pick within 500 ms
		click(R.id.employeeSalary_ExportButton);
		pickDate(at(monthsAgo, 5, 0, 0));
		served("exportSalaryReport");
		// The file name uses the month of the picked date, taken from day 1 of that month.
		String month = new SimpleDateFormat("yyyy-MM").format(new Date(at(monthsAgo, 1, 0, 0)));
		File csv = new File(exports, "salary_" + month + ".csv");
		// Putting the month first places the header at [1] and employee rows from [2]; split drops
		// trailing empty strings, so a final newline adds no element.
		return (month + "\n" + new String(Files.readAllBytes(csv.toPath()), "UTF-8")).split("\n");
	}

	/** epoch ms of a day and time some months back (0 = this month). */
	private static long at(int monthsAgo, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// The month is moved first and the day set afterwards, so the day always falls in the
		// target month: at(1, 20, 18, 0) is day 20 of last month at 18:00.
		c.add(Calendar.MONTH, -monthsAgo);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, hour, minute, 0);
		// Milliseconds are zeroed so lookups by dateTime, as in salaryFollowsShiftsTiersAndSales,
		// match exactly.
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static String month(int monthsAgo) {
		// Short month name and year, the form the salary rows show.
		return new SimpleDateFormat("MMM yyyy").format(new Date(at(monthsAgo, 1, 0, 0)));
	}

	/** The month texts of the salary rows shown (group rows have none). */
	private List<String> months() {
		List<String> months = new ArrayList<String>();
		for (String m : texts(R.id.employeeSalary_ItemList, R.id.employeeSalaryItem_MonthText))
			if (!m.equals(""))
				months.add(m);
		return months;
	}

	/** A time-in and its time-out as markAttendance leaves them. */
	private void shift(int userId, long in, long out) throws Exception {
		// The mark whose time equals in is the time-in; both marks start with status 1,
		// adjustedTime 0 and no approver.
		for (long t : new long[] {in, out})
			store().insert("attendance", new JSONObject().put("userId", userId).put("dateTime", t).put("timeIn", t == in)
					.put("adjustedTime", 0).put("status", 1).put("approver", ""));
	}

	private static JSONObject line(int itemId, String name, double price, int quantity, double discountAmount,
			double extraCharge, int waiter) throws Exception {
		// discount is always 0; discountAmount and extraCharge change the line total, and
		// orderPersonId decides which waiter's sales the line counts toward.
		return new JSONObject().put("itemId", itemId).put("name", name).put("price", price).put("quantity", quantity)
				.put("discount", 0).put("discountAmount", discountAmount).put("takeAway", false).put("remark", "")
				.put("extraCharge", extraCharge).put("orderPersonId", waiter);
	}

	/** A bill as the payment leaves it (status 1 paid, 2 void). */
	private void invoice(long made, int status, JSONObject... lines) throws Exception {
		JSONArray items = new JSONArray();
		// Line ids run 1, 2, 3 in argument order; put also changes the line object passed in.
		for (JSONObject l : lines)
			items.put(l.put("id", items.length() + 1));
		store().insert("invoices", new JSONObject().put("saleId", 1).put("branchId", 1).put("create_date", made)
				.put("status", status).put("total", 0).put("paidList", new JSONArray()).put("items", items));
	}

	/** Logs in as admin and opens a sub-tab of Salary. */
	private void salaryTab(int subTab, SCREEN screen) throws Exception {
		login("admin", "admin123");
		tab(R.drawable.tab_salary);
		tab(subTab);
		waitUntil("the screen", () -> activity.currentScreen == screen);
	}

	/** Types a sales amount and a rate into a row of the tier dialog. */
	private void rate(int i, String salesAmount, String rate) {
		rateField(i, R.id.salesCommissionRate_SalesAmountText).setText(salesAmount);
		rateField(i, R.id.salesCommissionRate_RateText).setText(rate);
	}

	private EditText rateField(int i, int id) {
		// Rows of the rate list are counted from the top; the id picks the sales or the rate field
		// in that row.
		return rows(R.id.customTierItem_SalaryAmountList).get(i).findViewById(id);
	}

}
