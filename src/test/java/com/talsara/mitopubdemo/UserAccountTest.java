/*
 * Drives the admin's user-account screen and the employee-details form, then checks what reached
 * the server's store. openUserAccounts logs in as admin, goes through the settings tab to the
 * user-account sub-tab, and waits for the user list and the salary tier list before anything is
 * clicked. Accounts are opened by selecting their row and pressing Edit, which also waits for the
 * branch request. Refusals are checked by their alert text and by the matching request count
 * staying at 0.
 */
package com.talsara.mitopubdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 31-32: user accounts and an employee's salary details, as admin. */
public class UserAccountTest extends AppTest {

	@Test
	public void adminListsAddsEditsAndRemovesAccounts() throws Exception {
		openUserAccounts();
		assertEquals("VALIDATION CODE: PUB-DEMO-2024", text(R.id.userAccount_CodeText));
		// Seven accounts are listed at the start, and the tier column shows each employee's salary
		// tier name.
		assertEquals(7, texts(R.id.userAccount_ItemList, R.id.userAccount_DisplayName).size());
		assertEquals("Monthly + Commission", text(row(R.id.userAccount_ItemList, R.id.userAccount_DisplayName, "Cara Cashier"), R.id.userAccount_Tier));
		search("wes");
		assertEquals(List.of("Wes Waiter"), texts(R.id.userAccount_ItemList, R.id.userAccount_DisplayName));
		search("");

		click(R.id.modifyBase_AddButton);
		served("getBranchById");
		// Picking Waiter stores account_type 6, and ticking only Riverside stores branches [2].
		fillAccount("nina", "night123", "night123", "Nina Night", "Waiter", "8888");
		tickBranch("Riverside");
		click(R.id.customUserAccount_ConfirmButton);
		served("createUserWithPin");
		served("getUserList");
		waitUntil("new account listed", () -> texts(R.id.userAccount_ItemList, R.id.userAccount_DisplayName).contains("Nina Night"));
		synchronized (server.store()) {
			JSONObject nina = server.store().user("nina", "night123");
			assertEquals(6, nina.getInt("account_type"));
			assertEquals("8888", nina.getString("pin"));
			assertEquals("[2]", nina.getJSONArray("branches").toString());
		}

		// the manager has both branches: the form ticks them; untick one and change the position
		openAccount("Max Manager");
		assertTrue(branch("Main Bar").isChecked());
		assertTrue(branch("Riverside").isChecked());
		// Unticking Riverside leaves the manager with branches [1].
		branch("Riverside").performClick();
		type(R.id.customUserAccount_Position, "Floor manager");
		click(R.id.customUserAccount_ConfirmButton);
		served("editUserWithPin");
		waitUntil("list reloaded", () -> text(row(R.id.userAccount_ItemList, R.id.userAccount_DisplayName, "Max Manager"), R.id.userAccount_Position).equals("Floor manager"));
		synchronized (server.store()) {
			JSONObject max = server.store().user("manager", "manager123");
			assertEquals("Floor manager", max.getString("position"));
			assertEquals("[1]", max.getJSONArray("branches").toString());
		}

		select(row(R.id.userAccount_ItemList, R.id.userAccount_DisplayName, "Nina Night"));
		// Remove acts on the selected row. After the confirmation the row leaves the list at once,
		// and no user with that name is left in the store.
		click(R.id.modifyBase_RemoveButton);
		click(R.id.confirmationDialog_OKButton);
		assertFalse(texts(R.id.userAccount_ItemList, R.id.userAccount_DisplayName).contains("Nina Night"));
		synchronized (server.store()) {
			assertNull(server.store().user("nina", null));
		}
	}

	@Test
	public void employeeDetailsAreAddedThenEdited() throws Exception {
		openUserAccounts();
		openAccount("Kit Kitchen");
		click(R.id.customUserAccount_EmployeeDetailsButton);
		served("getEmployeeDetailsById");
		assertEquals("Add Employee Details", text(R.id.customEmployeeDetailsItem_Title));
		// Picking Monthly + Commission stores tierId 1.
		pick(R.id.customEmployeeDetailsItem_SalaryTierSpinner, "Monthly + Commission");
		type(R.id.customEmployeeDetailsItem_MonthlySalaryText, "2400");
		type(R.id.customEmployeeDetailsItem_MinCommissionSalesText, "6000");
		type(R.id.customEmployeeDetailsItem_CommissionRateText, "3");
		type(R.id.customEmployeeDetailsItem_CpfAmountText, "240");
		click(R.id.customEmployeeDetailsItem_ConfirmButton);
		served("addEmployeeDetails");
		synchronized (server.store()) {
			JSONObject d = server.store().find("employeeDetails", "employeeId", 5);
			assertEquals(1, d.getInt("tierId"));
			assertEquals(2400.0, d.getDouble("monthlySalary"), 0);
			assertEquals(3.0, d.getDouble("commissionPercentage"), 0);
			assertTrue(d.getBoolean("cpf"));
			assertNotNull(server.store().find("workingHours", "id", d.getInt("workingHourId")));
		}

		// back on the account form: the details open for editing with the stored values
		click(R.id.customUserAccount_EmployeeDetailsButton);
		served("getEmployeeDetailsById");
		assertEquals("Edit Employee Details", text(R.id.customEmployeeDetailsItem_Title));
		assertEquals("2400.00", text(R.id.customEmployeeDetailsItem_MonthlySalaryText));
		// The stored CPF amount comes back as a percentage: 240 over the 2400 salary is 10.00.
		assertEquals("10.00", text(R.id.customEmployeeDetailsItem_CpfPercentageText));
		pick(R.id.customEmployeeDetailsItem_SalaryTierSpinner, "Hourly");
		type(R.id.customEmployeeDetailsItem_HourlySalaryText, "11.5");
		click(R.id.customEmployeeDetailsItem_ConfirmButton);
		served("editEmployeeDetails");
		synchronized (server.store()) {
			JSONObject d = server.store().find("employeeDetails", "employeeId", 5);
			assertEquals(3, d.getInt("tierId"));
			assertEquals(11.5, d.getDouble("hourlyRate"), 0);
			// Editing updates the one record that already exists rather than adding a second one
			// for employee 5.
			assertEquals(1, server.store().findAll("employeeDetails", "employeeId", 5).size());
		}

		// a record without CPF keeps it off when confirmed unchanged
		synchronized (server.store()) {
			// Record 1, opened below through Cara Cashier's account, has CPF switched off.
			// Confirming it unchanged must keep it off.
			server.store().find("employeeDetails", "id", 1).put("cpf", false);
		}
		click(R.id.customUserAccount_CloseButton);
		openAccount("Cara Cashier");
		click(R.id.customUserAccount_EmployeeDetailsButton);
		served("getEmployeeDetailsById");
		click(R.id.customEmployeeDetailsItem_ConfirmButton);
		served("editEmployeeDetails");
		synchronized (server.store()) {
			assertFalse("CPF turned back on", server.store().find("employeeDetails", "id", 1).getBoolean("cpf"));
		}
	}

	@Test
	public void mistakesAreRefused() throws Exception {
		int users;
		synchronized (server.store()) {
			// The salary tier list is emptied by removing the first entry until none remain, so
			// the tier spinner has nothing to offer. The user count is kept to show later that no
			// account was added.
			while (server.store().list("salaryTiers").length() > 0)
				server.store().list("salaryTiers").remove(0);
			users = server.store().rows("users").size();
		}
		openUserAccounts();

		// passwords that differ: nothing is sent, OK brings the form back as typed
		click(R.id.modifyBase_AddButton);
		served("getBranchById");
		fillAccount("nina", "night123", "night124", "Nina Night", "Cashier", "");
		click(R.id.customUserAccount_ConfirmButton);
		// When the passwords differ, an alert is shown and no create request is made. After the
		// alert is closed, the form still holds what was typed.
		assertEquals("Invalid Password", alert());
		assertEquals(0, server.count("createUserWithPin"));
		closeAlert();
		assertEquals("nina", text(R.id.customUserAccount_UserName));

		// a username already used (the reply also sets off getItemList, whose alert may cover this one)
		type(R.id.customUserAccount_UserName, "waiter");
		type(R.id.customUserAccount_ConfirmPassword, "night123");
		click(R.id.customUserAccount_ConfirmButton);
		served("createUserWithPin");
		waitUntil("refusal shown", () -> alert() != null);
		closeAlert();
		synchronized (server.store()) {
			assertEquals(users, server.store().rows("users").size());
			assertNotNull(server.store().user("waiter", "waiter123"));
		}

		// no salary tier to choose
		openAccount("Kit Kitchen");
		click(R.id.customUserAccount_EmployeeDetailsButton);
		served("getEmployeeDetailsById");
		type(R.id.customEmployeeDetailsItem_MonthlySalaryText, "2400");
		click(R.id.customEmployeeDetailsItem_ConfirmButton);
		// With no tier to pick, confirming shows an alert and sends no addEmployeeDetails.
		assertEquals("Please select a salary tier.", alert());
		assertEquals(0, server.count("addEmployeeDetails"));
	}

	// ---------- helpers ----------

	private void openUserAccounts() throws Exception {
		login("admin", "admin123");
		tab(R.drawable.tab_setting);
		tab(R.drawable.sub_useraccount);
		waitUntil("user accounts", () -> activity.currentScreen == MainActivity.SCREEN.USERACCOUNT);
		served("getUserList");
		served("getSalaryTierList");
	}

	private void select(View row) {
		// idle lets the click's selection settle before a button that acts on the selected row is
		// pressed.
		row.performClick();
		idle();
	}

	/** Selects the account's row and opens it with Edit. */
	private void openAccount(String displayName) throws Exception {
		select(row(R.id.userAccount_ItemList, R.id.userAccount_DisplayName, displayName));
		click(R.id.modifyBase_EditButton);
		served("getBranchById");
	}

	private void fillAccount(String user, String password, String confirm, String name, String type, String pin) {
		type(R.id.customUserAccount_UserName, user);
		type(R.id.customUserAccount_Password, password);
		type(R.id.customUserAccount_ConfirmPassword, confirm);
		type(R.id.customUserAccount_DisplayName, name);
		type(R.id.customUserAccount_Position, "Floor");
		// The account type is chosen by its spinner label, and an empty PIN is typed as it stands.
		pick(R.id.customUserAccount_AccountTypeList, type);
		type(R.id.customUserAccount_Pin, pin);
	}

	private CheckBox branch(String name) {
		return row(R.id.customUserAccount_BranchList, R.id.branchItem_Name, name).findViewById(R.id.branchItem_CheckButton);
	}

	private void tickBranch(String name) {
		CheckBox box = branch(name);
		// The box must start unticked so that the click ticks it rather than clearing it.
		assertFalse(box.isChecked());
		box.performClick();
	}
}
