/*
 * Checks login, the device-licence dialog, opening and closing a sale, logout and quitting against
 * the server of the AppTest base. Each test asserts on the views and alerts shown, on the requests
 * the server logged and on the Store. beforeStart runs before the activity starts, so a paired
 * printer address is already saved when the app reads it; printed() then returns what the
 * close-sale report sent to that address. served(name) waits for a request before the next check,
 * and server.count and server.requests show exactly what the app sent. Store reads and writes hold
 * the Store's lock.
 */
package com.talsara.mitopubdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.talsara.mitopubdemo.MainActivity.SCREEN;

import java.security.Permission;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pubserver.Accounts;
import pubserver.Store;

public class SessionTest extends AppTest {
	/**
	 * Address saved in beforeStart and passed to printed() to read the close-sale report.
	 */
	static final String PRINTER = "00:11:22:33:44:55";

	/** The cashier printer was paired earlier: its address is saved where the app reads it at start. */
	@Override
	protected void beforeStart() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// commit() writes at once, so the address is in place when the activity reads its
		// preferences at start.
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
				.putString("bt_address", PRINTER).commit();
	}

	@Test
	public void licenceDialogRefusesEveryCode() throws Exception {
		served("deviceVerification"); // the check at start, with an empty code
		assertTrue(shown(R.id.validation_OKButton));
		assertEquals("Please enter the validation code of this device.", alert());
		closeAlert();
		// An empty code is refused in the app: the count below stays at the one request from
		// start.
		click(R.id.validation_OKButton);
		assertEquals("Please insert the code", alert());
		closeAlert();
		assertEquals(1, server.count("deviceVerification"));
		type(R.id.validation_Code, "ABC-123");
		click(R.id.validation_OKButton);
		served("deviceVerification");
		// Request index 1 is the second deviceVerification and carries the typed code.
		assertEquals("ABC-123", server.requests("deviceVerification").get(1).get("code"));
		assertEquals("Invalid validation code.", alert());
		assertTrue(shown(R.id.validation_OKButton));
	}

	@Test
	public void eachRoleLandsOnItsFirstScreen() throws Exception {
		String[] users = {"admin", "cashier", "waiter", "kitchen", "runner", "collector"};
		// Parallel arrays: each user's password is its name plus "123", with its expected accType
		// and the screen it lands on.
		int[] types = {1, 3, 6, 5, 4, 7};
		SCREEN[] first = {SCREEN.HOME, SCREEN.TABLELIST, SCREEN.TABLELIST, SCREEN.KITCHENCURRENTORDERLIST,
				SCREEN.KITCHENCURRENTORDERLIST, SCREEN.KITCHENCURRENTORDERLIST};
		for (int i = 0; i < users.length; i++) {
			backToLogin();
			login(users[i], users[i] + "123");
			assertEquals(users[i], types[i], activity.accType);
			assertTrue(users[i], !shown(R.id.login_SignInButton));
			assertEquals(users[i], first[i], activity.currentScreen);
		}
	}

	@Test
	public void loginErrorsAndBranchChoice() throws Exception {
		// The password is left empty: refused before any request, as the count of 1 below shows.
		type(R.id.login_UserName, "admin");
		click(R.id.login_SignInButton);
		assertEquals("Please fill in Username and Password to login", alert());
		closeAlert();
		login("admin", "wrong");
		assertEquals("Invalid username or password.", alert());
		closeAlert();
		assertEquals(1, server.count("loginUser"));
		login("manager", "manager123");
		((Spinner) view(R.id.branchSelection_BranchList)).setSelection(1);
		click(R.id.branchSelection_OKButton);
		assertEquals("2", server.requests("selectBranch").get(0).get("branchId"));
		assertEquals(SCREEN.HOME, activity.currentScreen);
		assertTrue(!shown(R.id.branchSelection_OKButton));
		synchronized (server.store()) {
			assertEquals(2, server.store().session(server.store().user("manager", null)).getInt("branchId"));
		}
	}

	@Test
	public void openSaleTurnsTheButtonToClose() throws Exception {
		login("admin", "admin123");
		assertEquals(R.drawable.opensales_button, saleButtonImage());
		click(R.id.home_OpeningSaleButton);
		// A lone "." is no amount: the dialog stays for another try and nothing is sent.
		type(R.id.openingSale_OpeningCash, ".");
		click(R.id.openingSale_OKButton);
		assertTrue(shown(R.id.openingSale_OKButton));
		assertEquals(0, server.count("openSale"));
		type(R.id.openingSale_OpeningCash, "150.5");
		click(R.id.openingSale_OKButton);
		served("openSale");
		assertEquals(R.drawable.closesales_button, saleButtonImage());
		synchronized (server.store()) {
			assertEquals(150.5, Accounts.openSaleOf(server.store(), 1).getDouble("openingCash"), 0);
		}
	}

	@Test
	public void closeSalePrintsTheReport() throws Exception {
		synchronized (server.store()) {
			Store s = server.store();
			JSONObject sale = s.insert("sales", new JSONObject("{branchId: 1, openingCash: 100, closeTime: 0}"));
			// Paid bill of 30: paymentType 1 (20) shows as cash and paymentType 4 (10) as VISA
			// card.
			s.insert("invoices", Store.set(new JSONObject("{branchId: 1, status: 1, total: 30,"
					+ " paidList: [{paymentType: 1, amount: 20}, {paymentType: 4, amount: 10}]}"), "saleId", sale.get("id")));
			s.insert("invoices", Store.set(new JSONObject("{branchId: 1, status: 2, total: 5}"), "saleId", sale.get("id")));
		}
		login("admin", "admin123");
		click(R.id.home_OpeningSaleButton);
		click(R.id.confirmationDialog_OKButton);
		served("closeSale");
		// Revenue counts only the paid bill, not the void one.
		assertEquals("$30.00", text(R.id.closingSale_Revenue));
		assertEquals("$100.00", text(R.id.closingSale_OpeningCash));
		assertEquals("$20.00", text(R.id.closingSale_Cash));
		assertEquals("$10.00", text(R.id.closingSale_VISACard));
		assertEquals(R.drawable.opensales_button, saleButtonImage());
		click(R.id.closingSale_OKButton);
		// Runs of spaces collapse to one, so the padded columns compare as plain text.
		String report = printed(PRINTER).replaceAll(" +", " ");
		// Item Sales counts both bills, 30 + 5 = 35; Voided Item counts the one void bill of 5.
		for (String line : new String[] {"*** CLOSE SALE ***", "Cashier : Ada Admin", "Opening Cash $100.00",
				"Item Sales 2 $35.00", "Voided Item 1 $5.00", "Total Collection 2 $30.00"})
			assertTrue(line, report.contains(line));
		synchronized (server.store()) {
			assertEquals(null, Accounts.openSaleOf(server.store(), 1));
		}
	}

	@Test
	public void saleAlreadyOpenOrClosedAtAnotherTerminal() throws Exception {
		login("admin", "admin123");
		waitUntil("the item list request", () -> server.count("getItemList") > 0);
		// Waiting for the item list keeps any alert it raises from being read in place of the ones
		// checked below.
		served("getItemList"); // its alert (if any) comes before the ones checked here
		JSONObject sale;
		synchronized (server.store()) {
			// A sale opened behind the app's back, so the app's openSale is refused.
			sale = server.store().insert("sales", new JSONObject("{branchId: 1, openingCash: 0, closeTime: 0}"));
		}
		click(R.id.home_OpeningSaleButton);
		click(R.id.openingSale_OKButton);
		served("openSale");
		assertEquals("The sale is already open.", alert());
		assertEquals(R.drawable.closesales_button, saleButtonImage());
		closeAlert();
		click(R.id.openingSale_CancelButton);
		synchronized (server.store()) {
			// A nonzero closeTime makes the server treat the sale as closed, so the app's
			// closeSale is refused.
			Store.set(sale, "closeTime", 1L);
		}
		click(R.id.home_OpeningSaleButton);
		click(R.id.confirmationDialog_OKButton);
		served("closeSale");
		assertEquals("The sale is already closed.", alert());
		assertEquals(R.drawable.opensales_button, saleButtonImage());
		closeAlert();
		// a table still open: "Continue close sale" forces the close and leaves for the login dialog
		click(R.id.home_OpeningSaleButton);
		click(R.id.openingSale_OKButton);
		served("openSale");
		synchronized (server.store()) {
			// An order still open on table 1 makes the next closeSale ask before closing.
			server.store().insert("orders", new JSONObject("{branchId: 1, tableId: 1, closed: false}"));
		}
		click(R.id.home_OpeningSaleButton);
		click(R.id.confirmationDialog_OKButton);
		served("closeSale");
		click(R.id.confirmationDialog_CancelButton);
		served("closeSale");
		// Index 2 is the third closeSale, the one sent with forceClose.
		assertEquals("true", server.requests("closeSale").get(2).get("forceClose"));
		assertTrue(shown(R.id.closingSale_OKButton) && shown(R.id.login_SignInButton));
		synchronized (server.store()) {
			assertEquals(null, Accounts.openSaleOf(server.store(), 1));
		}
	}

	@Test
	public void logoutFromHomeAndKitchen() throws Exception {
		login("admin", "admin123");
		click(R.id.home_LogoutButton);
		click(R.id.confirmationDialog_OKButton);
		served("logoutUser");
		assertTrue(shown(R.id.login_SignInButton));
		login("kitchen", "kitchen123");
		ViewGroup tabs = view(R.id.kitchenBase_TabBar);
		// The last tab of the kitchen bar asks to log out.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		idle();
		click(R.id.confirmationDialog_OKButton);
		served("logoutUser");
		assertTrue(shown(R.id.login_SignInButton));
		assertEquals(SCREEN.HOME, activity.currentScreen);
		synchronized (server.store()) {
			JSONArray sessions = server.store().list("sessions");
			// Every session, admin and kitchen, ends with a logout time.
			for (int i = 0; i < sessions.length(); i++)
				assertTrue(sessions.getJSONObject(i).getLong("logoutTime") > 0);
		}
	}

	@Test
	public void quitLogsOutAndEndsTheProgram() throws Exception {
		login("admin", "admin123");
		// Back from home asks whether to quit.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		SecurityManager before = System.getSecurityManager();
		// Turns System.exit into a SecurityException that carries the exit status; checkPermission
		// does nothing, so other checks pass, including putting the old manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click(R.id.confirmationDialog_OKButton);
			fail("the program did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		activity = null; // the program has ended
		// The logout request still reaches the server after the exit.
		served("logoutUser");
		synchronized (server.store()) {
			assertTrue(server.store().list("sessions").getJSONObject(0).getLong("logoutTime") > 0);
		}
	}

	private int saleButtonImage() {
		// Reads the resource id that the sale button's drawable was created from, through
		// Robolectric's shadow.
		return shadowOf(((ImageView) view(R.id.home_OpeningSaleImage)).getDrawable()).getCreatedFromResId();
	}
}
