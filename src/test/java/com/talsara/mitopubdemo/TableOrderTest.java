/*
 * Drives the floor screens of the app through its UI on a landscape tablet while a server answers
 * the app's requests from a store that the tests seed and then inspect. Private helpers find a
 * list row by the text of one of its fields and tap a button inside it. Each test acts on the UI,
 * then waits with served for a named request or polls with waitUntil, because replies and periodic
 * reloads land after the action returns. Every store read or write is made while holding the
 * store's lock, and Orders reads bills and their live lines.
 */
package com.talsara.mitopubdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import pubserver.Orders;

/** The floor jobs: the table grid, taking a table's order and the open bills, on a landscape tablet. */
public class TableOrderTest extends AppTest {
	private JSONObject table(int id) {
		// The lock is the same one every store access here takes, and tests also put seed values
		// straight into the row this returns.
		synchronized (store()) {
			return store().find("tables", "id", id);
		}
	}

	/** The live lines of the table's open bill. */
	private List<JSONObject> lines(int tableId) {
		synchronized (store()) {
			JSONObject order = Orders.openOrder(store(), 1, tableId);
			// A table with no open order gives an empty list rather than null, so a test can
			// assert a size of 0.
			return order == null ? new ArrayList<JSONObject>() : Orders.liveLines(store(), order);
		}
	}

	/** What a view of the table's tile shows ("" while the tile is not on screen). */
	private String tileText(String table, int id) {
		View tile = listRow(R.id.tableList_TableList, R.id.tableItem_NameText, table);
		// listRow gives null while the grid has not loaded that table or has scrolled it away, and
		// that null becomes "" so waitUntil can keep comparing strings.
		return tile == null ? "" : ((TextView) tile.findViewById(id)).getText().toString();
	}

	private void tapTile(String table, int id) throws Exception {
		tap(R.id.tableList_TableList, R.id.tableItem_NameText, table, id);
	}

	/** The cart row showing that name, or null. */
	private View row(String name) {
		return listRow(R.id.orderCart_ItemList, R.id.orderCartItem_ItemName, name);
	}

	/** The names of the menu tiles on screen, in order. */
	private List<String> tiles() {
		List<String> names = new ArrayList<String>();
		ViewGroup grid = view(R.id.touchItemList_ItemList);
		// A missing or hidden grid counts as no tiles, so this can be polled before the menu
		// appears.
		for (int i = 0; grid != null && grid.isShown() && i < grid.getChildCount(); i++)
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.touchItem_Name)).getText().toString());
		return names;
	}

	/** Taps a menu tile; a cashier then picks the waiter, if one is given, and presses OK. */
	private void add(String item, String waiter) throws Exception {
		clickText(item);
		if (waiter != null)
			clickText(waiter);
		// The waiter dialog's OK is pressed only when accType is 3 or below. For other accounts
		// the tile is added without that dialog.
		if (activity.accType <= 3)
			click(R.id.waiterSelection_OKButton);
	}

	/** Confirm, with the PIN for a waiter. */
	private void confirm(String pin) throws Exception {
		click(R.id.orderBase_ConfirmButton);
		// Without a PIN the order is sent at once. With one, the PIN dialog must be filled first.
		if (pin != null) {
			type(R.id.pinCode_Pin, pin);
			click(R.id.pinCode_OKButton);
		}
		// served waits for confirmOrderCartItem even when the PIN is wrong, and callers then
		// expect the Invalid PIN alert.
		served("confirmOrderCartItem");
	}

	/** Types into a tile's field and moves on to the next one, which sends the edit (the reply rebuilds the grid). */
	private void edit(EditText field, String value, EditText next) {
		field.requestFocus();
		field.setText(value);
		next.requestFocus();
		// idle lets the main looper run the focus change, which is what sends the edited value.
		idle();
	}

	@Test
	public void tableGridEditsPersonsBabyChairsAndCustomerName() throws Exception {
		loginTo("cashier");
		// The grid fills only after the login replies, so the tile is polled for before its fields
		// are taken.
		waitUntil("table 2", () -> listRow(R.id.tableList_TableList, R.id.tableItem_NameText, "2") != null);
		View tile = listRow(R.id.tableList_TableList, R.id.tableItem_NameText, "2");
		EditText persons = tile.findViewById(R.id.tableItem_NoOfPerson), chairs = tile.findViewById(R.id.tableItem_NoOfBabyChair),
				name = tile.findViewById(R.id.tableItem_CustomerName);
		// "abc" is not a number. The later count of one updateTablePersonNo, which comes from the
		// "3" edit, and the absence of the failure alert show that it is never sent.
		edit(persons, "abc", chairs);
		edit(chairs, "1", name);
		served("updateTableBabyChairNo");
		edit(name, "Lee", persons);
		served("updateTableCustomerName");
		edit(persons, "3", chairs);
		served("updateTablePersonNo");
		edit(chairs, "3", name);
		served("updateTableBabyChairNo");
		assertEquals(1, server.count("updateTablePersonNo"));
		assertFalse("Failed to update no of person".equals(alert()));
		assertEquals(3, table(2).optInt("noOfPerson"));
		assertEquals(3, table(2).optInt("noOfBabyChair"));
		assertEquals("Lee", table(2).optString("customerName"));

		// A refresh reloads the grid from the store. Table 2 now shows OCCUPIED because it has
		// guests, and table 1 stays EMPTY.
		click(R.id.tableList_RefreshButton);
		waitUntil("refreshed", () -> "OCCUPIED".equals(tileText("2", R.id.tableItem_Name)));
		assertEquals("3", tileText("2", R.id.tableItem_NoOfPerson));
		assertEquals("Lee", tileText("2", R.id.tableItem_CustomerName));
		assertEquals("EMPTY", tileText("1", R.id.tableItem_Name));
	}

	@Test
	public void cashierTakesAnOrderWithAWaiterPerLine() throws Exception {
		loginTo("cashier");
		open("1");
		clickText("Drinks");
		clickText("Beer");
		// With no waiter picked the line goes under the cashier's own name, so its row reads
		// "Lager (Cara Cashier)".
		add("Lager", null);
		add("Stout", "Wes Waiter");
		confirm(null);
		// the status names come in their own reply at login; the cart's 5 s reload shows them if they came late
		waitUntil("confirmed lines", () -> row("Lager (Cara Cashier)") != null && row("Stout (Wes Waiter)") != null
				&& "Waiting".equals(((TextView) row("Stout (Wes Waiter)").findViewById(R.id.orderCartItem_Status)).getText().toString()));
		// Lager 8.00 plus Stout 9.50 gives 17.50. Adding 10% gives 19.25 and adding 7% gives
		// 20.5975, which is shown as $20.60.
		assertEquals("$20.60", text(R.id.orderBase_Total));
		assertEquals(2, lines(1).size());
		synchronized (store()) {
			// The Lager line, with no waiter picked, stores waiterId 3.
			assertEquals(3, store().find("orderLines", "name", "Lager").optInt("waiterId"));
			assertEquals(9.5, store().find("orderLines", "name", "Stout").optDouble("price"), 0);
		}
		// The menu tiles fetch their pictures, so at least one getImage reaches the server.
		assertTrue(server.count("getImage") > 0);
	}

	@Test
	public void clearTableAsksFirstAndKeepsAnUnpaidBill() throws Exception {
		synchronized (store()) {
			// Seed: table 3 has two guests and no bill, while bill(1) gives table 1 an open bill.
			table(3).put("noOfPerson", 2);
		}
		bill(1);
		loginTo("cashier");
		tapTile("3", R.id.tableItem_ClearTableButton);
		assertEquals("Clear Table 3?", text(R.id.confirmationDialog_Message));
		// Cancel sends nothing, so the guest count in the store stays at 2.
		click(R.id.confirmationDialog_CancelButton);
		assertEquals(2, table(3).optInt("noOfPerson"));
		tapTile("3", R.id.tableItem_ClearTableButton);
		click(R.id.confirmationDialog_OKButton);
		served("clearTable");
		waitUntil("cleared", () -> "EMPTY".equals(tileText("3", R.id.tableItem_Name)));
		assertEquals("0", tileText("3", R.id.tableItem_NoOfPerson));
		assertEquals(0, table(3).optInt("noOfPerson"));

		// Table 1's open bill makes the server refuse to clear it. The tile stays OCCUPIED and
		// both bill lines remain.
		tapTile("1", R.id.tableItem_ClearTableButton);
		click(R.id.confirmationDialog_OKButton);
		served("clearTable");
		waitUntil("refused", () -> "Table 1 has an unpaid bill.".equals(alert()));
		assertEquals("OCCUPIED", tileText("1", R.id.tableItem_Name));
		assertEquals(2, lines(1).size());
	}

	@Test
	public void swapMovesTheBillAndTheGuestsToAnotherTable() throws Exception {
		synchronized (store()) {
			// Table 4 gets guests, a name and a bill. After the swap all three must show on table
			// 5, and table 4 must be left EMPTY.
			table(4).put("noOfPerson", 2).put("customerName", "Ann");
		}
		bill(4);
		loginTo("cashier");
		tapTile("4", R.id.tableItem_SwapTableButton);
		pick(R.id.swapTable_TableList, "5");
		click(R.id.swapTable_OKButton);
		served("changeTable");
		waitUntil("swapped", () -> "Ann".equals(tileText("5", R.id.tableItem_CustomerName)));
		assertEquals("EMPTY", tileText("4", R.id.tableItem_Name));
		assertEquals(2, lines(5).size());
		assertEquals(0, lines(4).size());
		assertEquals(2, table(5).optInt("noOfPerson"));
	}

	@Test
	public void waiterConfirmsWithTheirOwnPin() throws Exception {
		loginTo("waiter");
		open("2");
		clickText("Drinks");
		clickText("Beer");
		add("Lager", null);
		// With the wrong PIN nothing reaches table 2's bill. The second confirm, with 6666, stamps
		// the line with the waiter's name.
		confirm("1234");
		expectAlert("Invalid PIN");
		assertEquals(0, lines(2).size());
		confirm("6666");
		waitUntil("confirmed", () -> row("Lager (Wes Waiter)") != null);
		assertEquals("Wes Waiter", lines(2).get(0).optString("waiterName"));
	}

	@Test
	public void lineRemarksExtraChargeAndPackingCountInTheBill() throws Exception {
		loginTo("cashier");
		open("3");
		clickText("Food");
		clickText("Snacks");
		add("Fries", null);
		tap(R.id.orderCart_ItemList, R.id.orderCartItem_ItemName, "Fries (Cara Cashier)", R.id.orderCartItem_RemarkButton);
		waitUntil("remarks", () -> listRow(R.id.cartItemRemarkList_RemarkList, R.id.cartItemRemarkItem_Text, "Large") != null);
		click(R.id.cartItemRemarkList_OKButton);
		// OK is refused until at least one highlighted remark is ticked.
		expectAlert("Please select at least 1 yellow highlighted remark");
		tick("Large");
		tick("Extra sauce");
		// The extra-charge field opens only behind a PIN. 6666 is refused here and 3333 unlocks
		// it.
		click(R.id.cartItemRemarkList_ExtraChargeParent);
		type(R.id.pinCode_Pin, "6666");
		click(R.id.pinCode_OKButton);
		expectAlert("Invalid PIN");
		click(R.id.cartItemRemarkList_ExtraChargeParent);
		type(R.id.pinCode_Pin, "3333");
		click(R.id.pinCode_OKButton);
		waitUntil("charge unlocked", () -> shown(R.id.cartItemRemarkList_ExtraCharge));
		type(R.id.cartItemRemarkList_ExtraCharge, "1.00");
		click(R.id.cartItemRemarkList_OKButton);

		// Choosing a packing reopens the remark dialog, which needs its OK again before the cart
		// can be confirmed.
		tap(R.id.orderCart_ItemList, R.id.orderCartItem_ItemName, "Fries (Cara Cashier)", R.id.orderCartItem_PackButton);
		pick(R.id.packing_PackingList, "Box($0.50)");
		click(R.id.packing_OKButton);
		waitUntil("remarks again", () -> listRow(R.id.cartItemRemarkList_RemarkList, R.id.cartItemRemarkItem_Text, "Large") != null);
		click(R.id.cartItemRemarkList_OKButton);
		confirm(null);
		waitUntil("confirmed", () -> row("Fries (Cara Cashier)") != null && lines(3).size() == 1);
		JSONObject line = lines(3).get(0);
		assertEquals("3,5", line.optString("remark"));
		assertEquals(1.0, line.optDouble("extraCharge"), 0);
		assertEquals("Box", line.optString("packingName"));
		// Choosing a packing also marks the line as take-away and stores the packing's name
		// without its price.
		assertTrue(line.optBoolean("takeAway"));
		// 6.00 + remarks 1.50 + 2.00 + extra 1.00 + box 0.50 = 11.00; +10% = 12.10; +7% = 12.95
		waitUntil("bill total", () -> text(R.id.orderBase_Total).equals("$12.95"));
		synchronized (store()) {
			// The amount due that Orders works out for the open bill must match the displayed
			// total to within a tenth of a cent.
			assertEquals(12.95, Orders.due(store(), Orders.openOrder(store(), 1, 3)), 0.001);
		}
	}

	/** Ticks a remark in the remark dialog. */
	private void tick(String remark) throws Exception {
		tap(R.id.cartItemRemarkList_RemarkList, R.id.cartItemRemarkItem_Text, remark, R.id.cartItemRemarkItem_CheckButton);
	}

	@Test
	public void waiterRemovesAConfirmedLine() throws Exception {
		bill(2);
		loginTo("waiter");
		open("2");
		waitUntil("bill", () -> row("Lager (Wes Waiter)") != null);
		click(R.id.orderBase_RemoveItemButton);
		expectAlert("Please select an item from the cart list");
		tap(R.id.orderCart_ItemList, R.id.orderCartItem_ItemName, "Lager (Wes Waiter)", 0);
		click(R.id.orderBase_RemoveItemButton);
		assertEquals("Remove Lager?", text(R.id.confirmationDialog_Message));
		click(R.id.confirmationDialog_OKButton);
		assertNull(row("Lager (Wes Waiter)"));
		confirm("6666");
		waitUntil("removed", () -> lines(2).size() == 1);
		assertEquals("Stout", lines(2).get(0).optString("name"));
		synchronized (store()) {
			assertEquals(5, store().find("orderLines", "name", "Lager").optInt("status"));
		}
	}

	@Test
	public void openFoodIsOrderedForTheKitchen() throws Exception {
		loginTo("cashier");
		open("4");
		clickText("Drinks");
		click(R.id.orderMenu_OpenFoodButton);
		click(R.id.addCustomItem_KitchenButton);
		expectAlert("Item name cannot be empty");
		type(R.id.addCustomItem_Name, "Birthday cake");
		type(R.id.addCustomItem_Price, "25");
		type(R.id.addCustomItem_Quantity, "1");
		click(R.id.addCustomItem_KitchenButton);
		served("addCustomItem");
		waitUntil("waiter dialog", () -> shown(R.id.waiterSelection_OKButton));
		click(R.id.waiterSelection_OKButton);
		confirm(null);
		waitUntil("confirmed", () -> lines(4).size() == 1 && row("Birthday cake (Cara Cashier)") != null);
		JSONObject line = lines(4).get(0);
		assertEquals(25.0, line.optDouble("price"), 0);
		assertEquals(1, line.optInt("inform"));
	}

	@Test
	public void openInventoryGoesOntoTheBill() throws Exception {
		loginTo("cashier");
		open("5");
		click(R.id.orderBase_OpenInventoryButton);
		type(R.id.openInventory_ItemName, "Wine bottle");
		type(R.id.openInventory_Quantity, "0");
		click(R.id.openInventory_OKButton);
		expectAlert("Quantity must be greater than zero");
		type(R.id.openInventory_Quantity, "2");
		type(R.id.openInventory_Price, "40");
		pick(R.id.openInventory_ItemList, "House Red");
		pick(R.id.openInventory_WaiterList, "Wes Waiter");
		click(R.id.openInventory_OKButton);
		served("addOpenInventory");
		waitUntil("line", () -> row("Wine bottle (Wes Waiter)") != null);
		assertEquals("2", ((TextView) row("Wine bottle (Wes Waiter)").findViewById(R.id.orderCartItem_Quantity)).getText().toString());
		JSONObject line = lines(5).get(0);
		assertEquals(40.0, line.optDouble("price"), 0);
		synchronized (store()) {
			assertEquals(3, store().find("items", "id", line.get("itemId")).optInt("child"));
		}
	}

	@Test
	public void searchFindsMenuItemsInAnyTab() throws Exception {
		// items of one priority follow their names, in the order that the menu is sorted in
		synchronized (store()) {
			// Items 1 and 2 get a price in category 4 with prior 1, so the empty search lists four
			// items.
			for (int itemId = 1; itemId <= 2; itemId++)
				store().insert("itemPrices", new JSONObject().put("itemId", itemId).put("categoryId", 4).put("price", 8.0).put("prior", 1).put("comm", false));
		}
		loginTo("cashier");
		open("1");
		// The search runs without a category tab being opened first. A query that matches nothing
		// leaves the grid with no tiles.
		search("chick");
		assertEquals(List.of("Chicken Rice"), tiles());
		search("zzz");
		assertEquals(List.of(), tiles());
		search("");
		assertEquals(List.of("Fish and Chips", "Stout", "Lager", "Chicken Rice"), tiles());
	}

	@Test
	public void managerMovesAMenuItemUp() throws Exception {
		// The admin logs in through login rather than loginTo. The test waits for the item manager
		// to hold items before it opens the new-bill tab.
		login("admin", "admin123");
		waitUntil("menu items", () -> !activity.itemManager.ItemList().isEmpty());
		tab(R.drawable.tab_new_bill);
		open("1");
		clickText("Drinks");
		clickText("Wine");
		longClick("House Red");
		// Confirming without picking a product sends no updateItemPosition. The dialog that is
		// left open is then cancelled through the Robolectric shadow.
		click(R.id.sortItem_OKButton);
		ShadowDialog.getLatestDialog().cancel();
		assertEquals(0, server.count("updateItemPosition"));
		clickText("Drinks");
		clickText("Beer");
		assertEquals(List.of("Lager", "Stout"), tiles());
		longClick("Stout");
		// Picking Lager as the target moves Stout ahead of it, so the order Lager, Stout becomes
		// Stout, Lager.
		pick(R.id.sortItem_ProductList, "Lager");
		click(R.id.sortItem_OKButton);
		served("updateItemPosition");
		waitUntil("new order", () -> tiles().equals(List.of("Stout", "Lager")));
	}

	private void longClick(String text) throws Exception {
		waitUntil(text, () -> textView(text) != null);
		View v = textView(text);
		// Climbs from the label to the nearest ancestor that takes long clicks, since that
		// ancestor holds the long-click listener.
		while (!v.isLongClickable())
			v = (View) v.getParent();
		v.performLongClick();
		idle();
	}

	@Test
	public void receiptPrintsTheUnpaidBillOnTheCashierPrinter() throws Exception {
		bill(1);
		String printer = "00:11:22:33:44:01";
		pairPrinter(printer);
		loginTo("cashier");
		open("6");
		click(R.id.orderBase_ReceiptButton);
		// Table 6 has no bill. After 300 ms the receipt button has still printed nothing.
		Thread.sleep(300);
		assertEquals("", printed(printer));
		back();
		open("1");
		waitUntil("bill", () -> row("Lager (Wes Waiter)") != null);
		click(R.id.orderBase_ReceiptButton);
		// waitForPrint returns once "TOTAL" has reached the paired printer. The receipt shows the
		// table, the items in capitals and the same $20.60 total.
		waitForPrint(printer, "TOTAL");
		String receipt = printed(printer);
		assertTrue(receipt, receipt.contains("TABLE NO: 1"));
		assertTrue(receipt, receipt.contains("STOUT"));
		assertTrue(receipt, receipt.contains("$20.60"));
	}

	@Test
	public void bundleLinesGoToAWaiterOrAnEarlierInvoice() throws Exception {
		synchronized (store()) {
			// Seed: invoice 7 for table 3 holds one Lager Bucket as invoice item 1, which is the
			// item the second move targets.
			store().insert("invoices", new JSONObject("{id: 7, branchId: 1, status: 1, tableId: '3', total: 38.5,"
					+ " items: [{id: 1, itemId: 4, name: 'Lager Bucket', price: 35.0, quantity: 1}]}"));
		}
		loginTo("cashier");
		open("2");
		clickText("Drinks");
		clickText("Buckets");
		add("Lager Bucket", null);
		confirm(null);
		waitUntil("bucket", () -> row("Lager Bucket (Cara Cashier)") != null);
		// Confirming one bucket puts 6 lines on table 2's bill.
		assertEquals(6, lines(2).size());
		// Tapping the bucket selects it and lists its lagers (a cart reload in between may drop the selection).
		waitUntil("the lagers", () -> {
			View bucket = row("Lager Bucket (Cara Cashier)");
			if (row(" - Lager (Cara Cashier)") == null && bucket != null) {
				bucket.performClick();
				idle();
			}
			return row(" - Lager (Cara Cashier)") != null;
		});
		tap(R.id.orderCart_ItemList, R.id.orderCartItem_ItemName, " - Lager (Cara Cashier)", 0);
		waitUntil("waiters", () -> listRow(R.id.receiptSelection_ReceiptItemList, R.id.receiptItem_Name, "Wes Waiter") != null);
		// The invoice spinner starts on SELECT WAITER, and OK with nothing ticked is refused.
		assertEquals("SELECT WAITER", ((Spinner) view(R.id.receiptSelection_ReceiptList)).getSelectedItem().toString());
		click(R.id.receiptSelection_OKButton);
		expectAlert("Please choose at least one item");
		// ticking another waiter moves the tick to them
		tap(R.id.receiptSelection_ReceiptItemList, R.id.receiptItem_Name, "Wes Waiter", R.id.receiptItem_CheckButton);
		tap(R.id.receiptSelection_ReceiptItemList, R.id.receiptItem_Name, "Max Manager", R.id.receiptItem_CheckButton);
		Spinner receipts = view(R.id.receiptSelection_ReceiptList);
		click(R.id.receiptSelection_OKButton);
		served("moveInvoiceItem");
		waitUntil("moved to waiter", () -> row(" - Lager (Max Manager)") != null);
		// Keeps the current adapter, because a different adapter object shows that the next tap
		// has loaded a fresh invoice list.
		Object invoices = receipts.getAdapter();
		tap(R.id.orderCart_ItemList, R.id.orderCartItem_ItemName, " - Lager (Cara Cashier)", 0);
		waitUntil("invoices again", () -> receipts.getAdapter() != invoices);
		pick(R.id.receiptSelection_ReceiptList, "Invoice 7");
		served("getMoveInvoiceItem");
		tap(R.id.receiptSelection_ReceiptItemList, R.id.receiptItem_Name, "Lager Bucket", R.id.receiptItem_CheckButton);
		pick(R.id.receiptSelection_PaymentTypeList, "VISA");
		click(R.id.receiptSelection_OKButton);
		served("moveInvoiceItem");
		// After both moves, 5 of the 6 lines are left on table 2's bill.
		waitUntil("moved to invoice", () -> lines(2).size() == 5);
		synchronized (store()) {
			JSONObject moved = store().find("orderLines", "invoiceId", 7);
			// Picking VISA stores paymentType 4, and the line is tied to invoice item 1 of invoice
			// 7.
			assertEquals(4, moved.optInt("paymentType"));
			assertEquals(1, moved.optInt("invoiceItemId"));
		}
	}

	/** The open-bills row of a table, or null. */
	private View bill(String table) {
		return listRow(R.id.orderList_ItemList, R.id.orderItem_Table, table);
	}

	@Test
	public void openBillsListSearchesAndOpensABill() throws Exception {
		bill(1);
		bill(2);
		loginTo("cashier");
		tab(R.drawable.tab_order_list);
		// Opening the tab requests the pending bills. Table 2's bill shows the same $20.60 as a
		// cashier-taken Lager and Stout.
		served("getPendingList");
		waitUntil("bills", () -> bill("1") != null && bill("2") != null);
		assertEquals("$20.60", ((TextView) bill("2").findViewById(R.id.orderItem_Total)).getText().toString());
		// a bill closed elsewhere leaves the list at the next poll
		synchronized (store()) {
			// Closes table 1's order in the store only, so just the next poll can take it off the
			// list.
			Orders.openOrder(store(), 1, 1).put("closed", true);
		}
		waitUntil("table 1 gone", () -> bill("1") == null);
		assertNotNull(bill("2"));
		search("2");
		assertNull(bill("1"));
		// Tapping the row opens the order menu with table 2's cart loaded.
		tap(R.id.orderList_ItemList, R.id.orderItem_Table, "2", 0);
		waitUntil("table 2 bill", () -> activity.currentScreen == MainActivity.SCREEN.ORDERMENU && row("Stout (Wes Waiter)") != null);
		assertEquals(2, activity.orderCart.GetTableId());
	}

	@Test
	public void waiterReceiptReachesTheCashierAsBadgeAndPrintedBill() throws Exception {
		bill(5);
		synchronized (store()) {
			// a second Lager, 2 cents off: $7.98, apart from the $8.00 one on the bill (total $25.48)
			JSONObject order = Orders.openOrder(store(), 1, 5);
			// A second Lager line goes onto table 5's bill through the Orders helpers, with the
			// 0.02 discount put on it.
			Orders.insertLine(store(), order, Orders.newLine(store(), order, store().find("items", "id", 1), 1, 1, 6).put("discountAmount", 0.02));
		}
		loginTo("waiter");
		open("5");
		waitUntil("bill", () -> row("Lager (Wes Waiter)") != null);
		click(R.id.orderBase_ReceiptButton);
		// The waiter's receipt button sends informNewOrder instead of printing. The waiter then
		// logs out through the confirmation so the cashier can log in.
		served("informNewOrder");
		back();
		tab(R.drawable.tab_home);
		click(R.id.home_LogoutButton);
		click(R.id.confirmationDialog_OKButton);
		served("logoutUser");

		String printer = "00:11:22:33:44:01";
		pairPrinter(printer);
		loginTo("cashier");
		// At the cashier's login the notice is printed and reported once through
		// updateWaiterPrint. It is then marked consumed and printed, and it shows as a "Table 5"
		// entry that opens the bill's details.
		waitForPrint(printer, "TOTAL");
		waitUntil("print job done", () -> server.count("updateWaiterPrint") == 1);
		assertTrue(printed(printer), printed(printer).contains("WAITERS: WES WAITER"));
		assertTrue(printed(printer), printed(printer).contains("$25.48"));
		clickText("Table 5");
		waitUntil("bill shown", () -> shown(R.id.receiptDetails_Text) && text(R.id.receiptDetails_Text).contains("LAGER"));
		assertTrue(text(R.id.receiptDetails_Text), text(R.id.receiptDetails_Text).contains("$25.48"));
		synchronized (store()) {
			JSONObject notice = store().find("newOrders", "tableId", 5);
			assertTrue(notice.optBoolean("consumed") && notice.optBoolean("printed"));
		}
	}
}
