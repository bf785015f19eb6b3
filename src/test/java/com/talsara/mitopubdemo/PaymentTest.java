package com.talsara.mitopubdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import pubserver.Orders;
import pubserver.Store;

/** Paying a table's bill (whole, split by items, split by amount) and opening the cash drawer. */
public class PaymentTest extends AppTest {
	static final String PRINTER = "00:11:22:33:44:01", DRAWER = "00:11:22:33:44:02";

	/** The cash drawer and the cashier printer connected, the branch's sale open. */
	private void devices() throws Exception {
		pairDrawer(DRAWER);
		pairPrinter(PRINTER);
		synchronized (store()) {
			store().insert("sales", new JSONObject("{branchId: 1, openingCash: 100, openTime: 1, closeTime: 0}"));
		}
	}

	/** Opens the table and waits for its bill to show that amount left to pay. */
	private void openBill(String table, String due) throws Exception {
		open(table);
		waitUntil("bill " + due, () -> text(R.id.orderBase_TotalPrice).equals(due));
	}

	/** "Print", then that answer to the split question. */
	private void print(String choice) throws Exception {
		click(R.id.orderBase_PrintButton);
		clickText(choice);
	}

	/** Types the amount into the cash dialog and presses OK. */
	private void cash(String amount) {
		type(R.id.cashPaid_CashAmount, amount);
		click(R.id.cashPaid_OKButton);
	}

	/** Ticks (or unticks) the first row of that item in the split-item list. */
	private void tick(String item) throws Exception {
		tap(R.id.splitBillList_OrderList, R.id.splitBillOrderItem_Name, item, R.id.splitBillOrderItem_CheckButton);
	}

	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	private JSONObject invoice(int id) {
		synchronized (store()) {
			return store().find("invoices", "id", id);
		}
	}

	private JSONObject openOrder(int tableId) {
		synchronized (store()) {
			return Orders.openOrder(store(), 1, tableId);
		}
	}

	private List<JSONObject> lines(int tableId) {
		synchronized (store()) {
			return Orders.liveLines(store(), openOrder(tableId));
		}
	}

	/** What the table's tile says: OCCUPIED or EMPTY. */
	private String tile(String table) {
		View tile = listRow(R.id.tableList_TableList, R.id.tableItem_NameText, table);
		return tile == null ? "" : ((TextView) tile.findViewById(R.id.tableItem_Name)).getText().toString();
	}

	@Test
	public void wholeBillPaidByCashWithChangeThenByVisa() throws Exception {
		bill(1);
		bill(2);
		synchronized (store()) {
			Store.set(store().find("tables", "id", 1), "noOfPerson", 2);
		}
		devices();
		loginTo("cashier");
		openBill("1", "$20.60");
		print("Single Bill");
		click(R.id.paymentType_CashButton);
		cash("20");
		expectAlert("Cash amount less than total");
		cash("50");
		served("makePayment");
		expectAlert("Amount $29.40");
		String receipts = printed(PRINTER);
		assertEquals(receipts, 2, count(receipts, "*** RECEIPT ***"));
		assertEquals(1, count(receipts, "DUPLICATE COPY"));
		assertEquals(2, count(receipts, "INVOICE NO: 1 "));
		assertTrue(receipts, receipts.contains("CHANGE                                   $29.40"));
		assertEquals("ecline#\n", printed("drawer-" + DRAWER));
		JSONObject invoice = invoice(1);
		assertEquals(20.6, invoice.getDouble("total"), 0);
		assertEquals(50.0, invoice.getDouble("cashPaid"), 0);
		assertEquals(20.6, invoice.getJSONArray("paidList").getJSONObject(0).getDouble("amount"), 0);
		assertEquals(2, invoice.getJSONArray("items").length());
		back();
		waitUntil("table 1 free", () -> tile("1").equals("EMPTY"));

		openBill("2", "$20.60");
		print("Single Bill");
		click(R.id.paymentType_VISACardButton);
		served("makePayment");
		waitForPrint(PRINTER, "CREDIT CARD (VISA)                       $20.60");
		assertEquals(4, count(printed(PRINTER), "*** RECEIPT ***"));
		assertEquals("ecline#\n", printed("drawer-" + DRAWER));
		assertNull(alert());
		assertEquals(4, invoice(2).getInt("paymentType"));
		assertEquals("$0.00", text(R.id.orderBase_TotalPrice));
		assertNull(openOrder(2));
	}

	@Test
	public void splitByItemsPaysTheTickedLinesAndPrintsABillOfOthers() throws Exception {
		bill(3);
		synchronized (store()) {
			JSONObject order = Orders.openOrder(store(), 1, 3);
			Orders.insertLine(store(), order, Orders.newLine(store(), order, store().find("items", "id", 3), 2, 1, 6));
		}
		devices();
		loginTo("cashier");
		openBill("3", "$34.70");
		print("Split Bill");
		clickText("Split Item");
		click(R.id.splitBillList_SortByPriceButton);
		assertEquals(List.of("Lager", "Stout", "House Red"), texts(R.id.splitBillList_OrderList, R.id.splitBillOrderItem_Name));
		click(R.id.splitBillList_ConfirmButton);
		expectAlert("Please select at least one item");
		tick("Lager");
		click(R.id.splitBillList_ConfirmButton);
		click(R.id.paymentType_NETSButton);
		served("makeSplitBillPayment");
		waitUntil("the rest", () -> text(R.id.orderBase_TotalPrice).equals("$25.30"));
		String receipt = printed(PRINTER);
		assertTrue(receipt, receipt.contains("LAGER") && receipt.contains("NETS                                      $9.40"));
		assertFalse(receipt, receipt.contains("STOUT"));
		assertEquals(9.4, invoice(1).getDouble("total"), 0);
		assertEquals(2, lines(3).size());

		print("Split Bill");
		clickText("Split Item");
		tick("Stout");
		click(R.id.splitBillList_ReceiptButton);
		waitForPrint(PRINTER, "STOUT");
		String bill = printed(PRINTER).substring(receipt.length());
		assertTrue(bill, bill.contains("TOTAL                                    $11.20"));
		assertFalse(bill, bill.contains("HOUSE RED") || bill.contains("RECEIPT"));
	}

	@Test
	public void splitByAmountTakesPartsUntilTheBillIsPaid() throws Exception {
		bill(4);
		devices();
		loginTo("cashier");
		openBill("4", "$20.60");
		print("Split Bill");
		clickText("Split Amount");
		click(R.id.paymentType_VISACardButton);
		cash("10");
		served("makePayment");
		waitUntil("part paid", () -> text(R.id.orderBase_TotalPrice).equals("$10.60"));
		assertEquals("$10.00", text(R.id.orderBase_Paid));
		String receipt = printed(PRINTER);
		assertTrue(receipt, receipt.contains("CREDIT CARD (VISA)                       $10.00\n_"));
		assertTrue(receipt, receipt.contains("REMAINING                                $10.60"));
		back();
		openBill("4", "$10.60");

		print("Split Bill");
		click(R.id.paymentType_CashButton);
		cash("5");
		served("makePayment");
		waitUntil("second part", () -> text(R.id.orderBase_TotalPrice).equals("$5.60"));
		assertTrue(printed(PRINTER).contains("REMAINING                                 $5.60"));
		assertEquals("ecline#\n", printed("drawer-" + DRAWER));

		print("Single Bill");
		click(R.id.paymentType_CashButton);
		cash("10");
		served("makePayment");
		expectAlert("Amount $4.40");
		JSONObject invoice = invoice(1);
		JSONArray paid = invoice.getJSONArray("paidList");
		assertEquals(3, paid.length());
		assertEquals(5.6, paid.getJSONObject(2).getDouble("amount"), 0);
		assertEquals(20.6, invoice.getDouble("total"), 0);
		assertEquals(3, count(printed(PRINTER), "INVOICE NO: 1 ") / 2);
		assertNull(openOrder(4));
	}

	@Test
	public void drawOpensTheDrawerOnlyForAnAccountWithTheFlag() throws Exception {
		devices();
		loginTo("cashier");
		open("6");
		click(R.id.orderBase_DrawButton);
		waitForPrint("drawer-" + DRAWER, "ecline#");
		assertTrue(printed(PRINTER).contains("\u001bp\u0001I"));

		backToLogin();
		synchronized (store()) {
			Store.set(store().find("users", "username", "cashier"), "cash_drawer", 0);
		}
		loginTo("cashier");
		open("6");
		click(R.id.orderBase_DrawButton);
		expectAlert("You are not authorized to do this action");
		assertEquals("ecline#\n", printed("drawer-" + DRAWER));
	}

	@Test
	public void chargesRoundingAndChangeOfPartOfALine() throws Exception {
		synchronized (store()) {
			JSONObject order = Orders.openOrCreateOrder(store(), 1, 5);
			JSONObject fish = Orders.newLine(store(), order, store().find("items", "id", 5), 4, 2, 6);
			for (Object[] f : new Object[][] {{"remark", "3"}, {"packingId", 1}, {"packingName", "Box"}, {"packingCharge", 0.5}, {"takeAway", true}})
				Store.set(fish, (String) f[0], f[1]);
			Orders.insertLine(store(), order, fish);
			Orders.insertLine(store(), order, Orders.newLine(store(), order, store().find("items", "id", 1), 1, 1, 6));
		}
		devices();
		loginTo("cashier");
		// 2 x (18.50 + 1.50 sauce + 0.50 box) + 8.00 = 49.00; +10% 53.90; +7% 57.67, rounded to 57.65
		openBill("5", "$57.65");
		print("Split Bill");
		clickText("Split Item");
		tick("Fish and Chips");
		click(R.id.splitBillList_ConfirmButton);
		click(R.id.paymentType_CashButton);
		// 20.50 +10% 22.55 +7% 24.13, rounded up to 24.15
		assertEquals("24.15", text(R.id.cashPaid_Total));
		cash("30");
		served("makeSplitBillPayment");
		expectAlert("Amount $5.85");
		waitUntil("the rest", () -> text(R.id.orderBase_TotalPrice).equals("$33.55"));
		JSONObject invoice = invoice(1), item = invoice.getJSONArray("items").getJSONObject(0);
		assertEquals(24.15, invoice.getDouble("total"), 0);
		assertEquals(1, invoice.getJSONArray("items").length());
		assertEquals(1, item.getInt("quantity"));
		assertEquals(2.0, item.getDouble("extraCharge"), 0);
		assertEquals("Extra sauce,Box", item.getString("remark"));
		assertEquals(1, lines(5).get(0).getInt("quantity"));
		assertTrue(printed(PRINTER).contains("CHANGE                                    $5.85"));
	}
}
