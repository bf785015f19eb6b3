package com.talsara.mitopubdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import pubserver.Orders;

/** The kitchen and the runners work the confirmed orders; kitchen tickets print by themselves. */
public class KitchenTest extends AppTest {
	static final String KITCHEN_PRINTER = "00:11:22:33:44:04";
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Override
	protected void beforeStart() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** Whether the app's beep is playing. */
	private boolean beeping() {
		for (ShadowMediaPlayer p : players)
			if (p.getSourceResId() == R.raw.beep && p.getState() == ShadowMediaPlayer.State.STARTED)
				return true;
		return false;
	}

	/** Puts a confirmed line of the item (of that price list) on the table's bill, by the waiter, in that status. */
	private JSONObject dish(int tableId, int itemId, int categoryId, int quantity, int status) throws Exception {
		synchronized (store()) {
			JSONObject order = Orders.openOrCreateOrder(store(), 1, tableId);
			JSONObject line = Orders.newLine(store(), order, store().find("items", "id", itemId), categoryId, quantity, 6);
			line.put("status", status);
			return Orders.insertLine(store(), order, line);
		}
	}

	private int status(JSONObject line) {
		synchronized (store()) {
			return line.optInt("status");
		}
	}

	/** The row of the kitchen list (or, for runners, the collection list) showing that dish, or null. */
	private View row(String name) {
		View row = listRow(R.id.kitchenList_ItemList, R.id.kitchenItem_ItemName, name);
		return row != null ? row : listRow(R.id.collectionList_ItemList, R.id.collectionItem_ItemName, name);
	}

	/** The picture on the dish's status button (0 while the dish is not listed). */
	private int statusButton(String name) {
		View row = row(name);
		ImageView button = row == null ? null : (ImageView) (row.findViewById(R.id.kitchenItem_StatusButton) != null
				? row.findViewById(R.id.kitchenItem_StatusButton) : row.findViewById(R.id.collectionItem_StatusButton));
		return button == null ? 0 : shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** Waits for the dish's row, taps its status button and waits for the reply. */
	private void press(String name) throws Exception {
		waitUntil(name, () -> row(name) != null);
		View row = row(name);
		(row.findViewById(R.id.kitchenItem_StatusButton) != null ? row.findViewById(R.id.kitchenItem_StatusButton)
				: row.findViewById(R.id.collectionItem_StatusButton)).performClick();
		idle();
	}

	/** The status the waiter's bill shows for the dish ("" while not shown). */
	private String cartStatus(String name) {
		View row = listRow(R.id.orderCart_ItemList, R.id.orderCartItem_ItemName, name + " (Wes Waiter)");
		return row == null ? "" : ((TextView) row.findViewById(R.id.orderCartItem_Status)).getText().toString();
	}

	/** In the quantity dialog, picks that number and presses OK. */
	private void prepare(String quantity) throws Exception {
		pick(R.id.dishPrepareDialog_QuantityList, quantity);
		click(R.id.dishPrepareDialog_OKButton);
		served("updateOrderStatus");
	}

	@Test
	public void kitchenPreparesADishAndTheWaiterSeesItReady() throws Exception {
		JSONObject fish = dish(1, 5, 4, 2, 1);
		JSONObject fries = dish(1, 7, 5, 1, 3);
		JSONObject rice = dish(1, 6, 4, 1, 5);
		login("kitchen", "kitchen123");

		// The waiting dish is listed and the kitchen hears the beep; the speaker button mutes it, and unmuted it beeps again.
		waitUntil("waiting dish", () -> statusButton("Fish and Chips") == R.drawable.status_wait_btn);
		assertTrue(beeping());
		players.forEach(p -> p.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)); // wrong use fails as on a phone
		click(R.id.kitchenList_SoundButton);
		assertFalse(beeping());
		assertEquals(R.drawable.speaker_off, shadowOf(((ImageView) view(R.id.kitchenList_SoundButtonImage)).getDrawable()).getCreatedFromResId());
		click(R.id.kitchenList_SoundButton);
		tab(R.drawable.tab_currentorder);
		waitUntil("beep again", this::beeping);

		// Prepared: both of them; then ready, and off the current list onto the past one.
		press("Fish and Chips");
		assertEquals(2, ((Spinner) view(R.id.dishPrepareDialog_QuantityList)).getAdapter().getCount());
		prepare("2");
		waitUntil("preparing", () -> statusButton("Fish and Chips") == R.drawable.status_prepare_btn);
		press("Fish and Chips");
		served("updateOrderStatus");
		waitUntil("off the list", () -> row("Fish and Chips") == null);
		assertEquals(3, status(fish));
		tab(R.drawable.tab_pastorder);
		waitUntil("past order", () -> statusButton("Fish and Chips") == R.drawable.status_revert_btn);
		// The fries were not ready after all: back to preparing. The removed rice can't change.
		press("Fries");
		served("updateOrderStatus");
		assertEquals(2, status(fries));
		press("Chicken Rice");
		served("updateOrderStatus");
		expectAlert("This order was cancelled.");
		assertEquals(5, status(rice));

		// The waiter sees them on the bill.
		backToLogin();
		loginTo("waiter");
		open("1");
		waitUntil("status on the bill", () -> cartStatus("Fish and Chips").equals("Ready") && cartStatus("Fries").equals("Preparing"));
	}

	@Test
	public void newOrdersPrintOnTheKitchenPrinterOnceAndRemovedOnesAsCancelled() throws Exception {
		pairKitchenPrinter(KITCHEN_PRINTER);
		login("kitchen", "kitchen123");
		served("getTabList"); // the main categories, which the tickets are grouped by, are in before new orders come
		JSONObject fish = dish(2, 5, 4, 2, 1);
		synchronized (store()) {
			fish.put("remark", "2,3");
			fish.put("remarkOthers", "no onions please");
		}
		dish(2, 7, 5, 1, 1);
		bill(2);
		dish(3, 6, 4, 1, 6);
		dish(4, 6, 4, 1, 5);

		waitForPrint(KITCHEN_PRINTER, "-1 X FRIES");
		String ticket = printed(KITCHEN_PRINTER);
		assertTrue(ticket, ticket.contains("TABLE: 2") && ticket.contains("ORDER BY: WES WAITER"));
		assertTrue(ticket, ticket.contains("FOOD\n====\n") && ticket.indexOf("FOOD") == ticket.lastIndexOf("FOOD")
				&& ticket.contains("-2 X FISH AND CHIPS\n (LESS SPICY, EXTRA SAUCE, NO ONIONS PL\n  EASE\n"));
		// Not the bar's drinks, a held dish or one removed before it printed.
		assertFalse(ticket, ticket.contains("LAGER") || ticket.contains("CHICKEN RICE") || ticket.contains("TABLE: 4"));
		waitUntil("marked printed", () -> { synchronized (store()) { return fish.optBoolean("printed"); } });

		// The waiter removes the fish: one cancel ticket.
		synchronized (store()) {
			fish.put("status", 5);
			fish.put("cancelTime", store().now());
		}
		waitForPrint(KITCHEN_PRINTER, "CANCEL\n======\n-2 X FISH AND CHIPS");
		waitUntil("cancel marked printed", () -> { synchronized (store()) { return fish.optBoolean("cancelPrinted"); } });
	}

	@Test
	public void runnerServesAReadyDishAndACollectorPreparesOne() throws Exception {
		JSONObject fish = dish(1, 5, 4, 1, 3);
		JSONObject rice = dish(2, 6, 4, 1, 6);
		login("runner", "runner123");

		// Ready: served, off the current list; on the past one it can be taken back.
		waitUntil("ready dish", () -> statusButton("Fish and Chips") == R.drawable.status_ready_btn);
		press("Fish and Chips");
		served("updateOrderStatus");
		waitUntil("off the list", () -> row("Fish and Chips") == null);
		assertEquals(4, status(fish));
		tab(R.drawable.tab_pastorder);
		waitUntil("past order", () -> statusButton("Fish and Chips") == R.drawable.status_revert_btn);
		press("Fish and Chips");
		served("updateOrderStatus");
		assertEquals(3, status(fish));
		// A held dish: the serve button sends it to the kitchen.
		tab(R.drawable.tab_currentorder);
		waitUntil("held dish", () -> statusButton("Chicken Rice") == R.drawable.status_serve_btn);
		press("Chicken Rice");
		served("updateOrderStatus");
		waitUntil("waiting", () -> statusButton("Chicken Rice") == R.drawable.status_wait_btn);
		assertEquals(1, status(rice));

		// The collector: the kitchen has made 1 of 3 fries; asked for all 3 the server refuses, 2 makes them preparing.
		JSONObject fries = dish(3, 7, 5, 3, 1);
		synchronized (store()) {
			fries.put("prepared", 1);
		}
		backToLogin();
		login("collector", "collector123");
		press("Fries");
		prepare("3");
		expectAlert("Only 2 left to prepare.");
		assertEquals(1, status(fries));
		press("Fries");
		prepare("2");
		waitUntil("preparing", () -> statusButton("Fries") == R.drawable.status_prepare_btn);
	}
}
