/*
 * Tests the device settings. Paired Bluetooth devices are taken as printer, cash drawer, price
 * display or kitchen printer, and a LAN printer comes from a simulated scan. Each choice is shown
 * on the settings screen, stored in the activity's preferences under bt_address to bt_address4,
 * marked as connected on Home, and reconnected after restart(). Fake devices are bonded before
 * login. The LAN test supplies its printers through the star.printers system property and clears
 * it afterwards. Helpers choose a device's role, count the receivers of Bluetooth scan results,
 * and read Home's green connection mark.
 */
package com.talsara.mitopubdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ec.eccashdrawer.BluetoothService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DeviceSetupTest extends AppTest {
	/**
	 * MAC-style addresses of the fake printer, drawer and price display that the tests bond.
	 */
	static final String PRINTER = "00:11:22:33:44:01", DRAWER = "00:11:22:33:44:02", DISPLAY = "00:11:22:33:44:03";

	@Test
	public void cashierSetsUpDevicesAndTheAppReconnectsThem() throws Exception {
		// At start the app asks to switch Bluetooth on; the user allows it, with three devices paired.
		waitUntil("Bluetooth request", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		// The app starts by asking to turn Bluetooth on; answering RESULT_OK after bonding makes
		// the three devices paired when the app carries on.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		bond(PRINTER, "Receipt Printer");
		bond(DRAWER, "Drawer");
		bond(DISPLAY, "Pole Display");
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		Robolectric.buildService(BluetoothService.class).create();
		login("cashier", "cashier123");
		tab(R.drawable.tab_setting);
		// The settings screen lists all three bonded devices.
		assertEquals(3, ((ListView) view(R.id.setting_PairedDevices)).getAdapter().getCount());

		choose(PRINTER, R.id.btDeviceSelection_Printer);
		// A chosen device is shown as its name, a line break, then its address in parentheses.
		waitUntil("printer row", () -> text(R.id.setting_PrinterName).equals("Receipt Printer\n(" + PRINTER + ")"));
		choose(DRAWER, R.id.btDeviceSelection_CashDrawer);
		waitUntil("drawer row", () -> text(R.id.setting_CashDrawerName).equals("Drawer\n(" + DRAWER + ")"));
		choose(DISPLAY, R.id.btDeviceSelection_PriceDisplay);
		waitUntil("display row", () -> text(R.id.setting_PriceDisplayName).equals("Pole Display\n(" + DISPLAY + ")"));

		click(R.id.setting_ScanButtonWIFI);
		waitUntil("LAN scan", () -> text(R.id.setting_WifiAvailableDeviceUpdateText).startsWith("Updated at"));
		// With no star.printers property the LAN scan finishes but finds nothing, so the list gets
		// no adapter.
		assertNull(((ListView) view(R.id.setting_WifiPairedDevices)).getAdapter());

		tab(R.drawable.tab_home);
		assertTrue(connectedOnHome("Printer") && connectedOnHome("Cash Drawer") && connectedOnHome("Price Display"));

		// The close-sale report goes to the chosen printer.
		click(R.id.home_OpeningSaleButton);
		type(R.id.openingSale_OpeningCash, "100");
		click(R.id.openingSale_OKButton);
		served("openSale");
		click(R.id.home_OpeningSaleButton);
		click(R.id.confirmationDialog_OKButton);
		served("closeSale");
		click(R.id.closingSale_OKButton);
		// Closing the sale prints its report on the device chosen as printer.
		assertTrue(printed(PRINTER).contains("*** CLOSE SALE ***"));

		// Reset the price display; the scan's receiver stays registered once.
		tab(R.drawable.tab_setting);
		// Only one receiver for scan results is registered, even after the settings screen has
		// been opened.
		assertEquals(1, scanReceivers());
		click(R.id.setting_PriceDisplayName);
		click(R.id.confirmationDialog_OKButton);
		// Resetting a device clears its row and stores an empty address for it, while the other
		// devices keep theirs.
		assertEquals("", text(R.id.setting_PriceDisplayName));
		assertEquals("Drawer\n(" + DRAWER + ")", text(R.id.setting_CashDrawerName));
		SharedPreferences saved = activity.getPreferences(Context.MODE_PRIVATE);
		assertEquals(PRINTER, saved.getString("bt_address", null));
		assertEquals(DRAWER, saved.getString("bt_address2", null));
		assertEquals("", saved.getString("bt_address3", null));

		restart();
		// After a restart the stored addresses reconnect. The reset display is left off Home, and
		// the scan receiver is still registered only once.
		waitUntil("printer and drawer reconnected", () -> connectedOnHome("Printer") && connectedOnHome("Cash Drawer"));
		assertNull(find(activity.home.GetView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Price Display")));
		assertEquals(1, scanReceivers());
	}

	@Test
	public void kitchenSetsUpItsPrinterAndTheAppReconnectsIt() throws Exception {
		bond(PRINTER, "Kitchen");
		login("kitchen", "kitchen123");
		tab(R.drawable.tab_setting);
		choose(PRINTER, R.id.btDeviceSelection_Printer2);
		waitUntil("kitchen printer row", () -> text(R.id.setting_Printer2Name).equals("Kitchen\n(" + PRINTER + ")"));
		// The kitchen's printer is stored under its own key, bt_address4, and Home shows it as
		// "Kitchen Printer".
		assertEquals(PRINTER, activity.getPreferences(Context.MODE_PRIVATE).getString("bt_address4", null));

		restart();
		waitUntil("kitchen printer reconnected", () -> connectedOnHome("Kitchen Printer"));
	}

	@Test
	public void noOnTheResetQuestionKeepsTheDevice() throws Exception {
		pairPrinter(PRINTER);
		login("cashier", "cashier123");
		tab(R.drawable.tab_setting);
		click(R.id.setting_PrinterName);
		// Tapping a set device's row asks before resetting it; Cancel keeps the row and the open
		// printer connection.
		assertEquals("Do you want to reset Cashier Printer?", text(R.id.confirmationDialog_Message));
		click(R.id.confirmationDialog_CancelButton);
		assertEquals("Printer\n(" + PRINTER + ")", text(R.id.setting_PrinterName));
		assertTrue(activity.printer.IsOpened());

		// Resetting the cash drawer and the price display, never set up, leaves them unset and the printer as it was.
		click(R.id.setting_CashDrawerName);
		click(R.id.confirmationDialog_OKButton);
		click(R.id.setting_PriceDisplayName);
		click(R.id.confirmationDialog_OKButton);
		assertEquals("", text(R.id.setting_CashDrawerName));
		assertEquals("", text(R.id.setting_PriceDisplayName));
		SharedPreferences saved = activity.getPreferences(Context.MODE_PRIVATE);
		assertEquals(PRINTER, saved.getString("bt_address", null));
		assertEquals("", saved.getString("bt_address2", null));
		assertEquals("", saved.getString("bt_address3", null));
	}

	@Test
	public void adminSetsUpALanPrinterFoundByTheScanAsTheCashierPrinter() throws Exception {
		String lan = "TCP:127.0.0.1", mac = "00:11:62:0A:0B:0C";
		// Three port=MAC entries; the LAN scan below lists only the two TCP ones.
		System.setProperty("star.printers", lan + "=" + mac + ",TCP:127.0.0.2=00:11:62:0A:0B:0D,BT:PRNT=00:11:62:0A:0B:0E");
		try {
			bill(1);
			login("admin", "admin123");
			tab(R.drawable.tab_setting);
			tab(R.drawable.sub_bluetooth);
			waitUntil("settings", () -> activity.currentScreen == MainActivity.SCREEN.SETTING);
			click(R.id.setting_ScanButtonWIFI);
			waitUntil("LAN scan", () -> text(R.id.setting_WifiAvailableDeviceUpdateText).startsWith("Updated at"));
			assertEquals(2, ((ListView) view(R.id.setting_WifiPairedDevices)).getAdapter().getCount());
			// A LAN row reads the port, a line break, then the MAC.
			clickText(lan + "\n" + mac);
			click(R.id.btDeviceSelection_Printer);
			waitUntil("connected", () -> (lan + " is connected.").equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(lan + "\n" + mac, text(R.id.setting_PrinterName));

			click(R.id.setting_PrinterName);
			click(R.id.confirmationDialog_CancelButton);
			// For a LAN printer the port, not the MAC, is stored under the printer's key.
			assertEquals(lan, activity.getPreferences(Context.MODE_PRIVATE).getString("bt_address", null));

			tab(R.drawable.tab_new_bill);
			open("1");
			click(R.id.orderBase_ReceiptButton);
			waitForPrint(lan, "TOTAL");
			// The receipt for table 1 goes to the LAN port.
			assertTrue(printed(lan).contains("TABLE NO: 1"));
		} finally {
			// Cleared even when the test fails, so later scans start with no printers.
			System.clearProperty("star.printers");
		}
	}

	/** Taps the paired device with that address, then the role in the selection dialog. */
	void choose(String address, int role) {
		// Finds the paired-device row whose text ends with the address, then picks the role in the
		// dialog it opens.
		View row = find(view(R.id.setting_PairedDevices), v -> v instanceof TextView && ((TextView) v).getText().toString().endsWith(address));
		row.performClick();
		idle();
		click(role);
	}

	/** How many registrations of the app's receivers take the Bluetooth scan's found devices. */
	long scanReceivers() {
		// Counts the registered receivers whose filter includes ACTION_FOUND.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.intentFilter.hasAction(BluetoothDevice.ACTION_FOUND)).count();
	}

	/** Whether Home shows the device with a green (connected) mark. */
	boolean connectedOnHome(String name) {
		View device = find(activity.home.GetView(), v -> v.getId() == R.id.pairedDevice_Name && ((TextView) v).getText().toString().equals(name));
		// A device missing from Home counts as not connected.
		if (device == null)
			return false;
		View status = ((View) device.getParent()).findViewById(R.id.pairedDevice_Status);
		// Connected means the status view beside the name has the STATUS_GREEN background.
		return ((ColorDrawable) status.getBackground()).getColor() == ColorManager.STATUS_GREEN;
	}
}
