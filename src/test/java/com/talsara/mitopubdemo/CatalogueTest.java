/*
 * Covers the catalogue side of the app. It checks the stock list's sorting and search, adding,
 * editing and removing items and bundles, and per-category item prices and the categories
 * themselves. It also covers packing charges and tax settings, and barcode scans arriving as key
 * events. Each step is done through the views, then checked against both the list texts and the
 * stored JSON rows. Private helpers wrap the common view paths. openStockList and openSettings log
 * in and navigate, openCategories and price work the category dialog opened from the item form,
 * and item and priceRow read the store under its lock.
 */
package com.talsara.mitopubdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 28-30 and 44: the stock list, an item's category prices and the categories, product settings, a barcode scan. */
public class CatalogueTest extends AppTest {

	@Test
	public void stockListIsSearchedSortedAndEdited() throws Exception {
		openStockList("admin");
		// Sorting by code gives the seeded order; every seeded item appears in this list of eight.
		click(R.id.insertProduct_SortByItemCodeButton);
		assertEquals(List.of("Lager", "Stout", "Lager Bucket", "Fish and Chips", "Chicken Rice", "Fries", "Peanuts", "House Red"), items());
		// Sorting by base price is ascending on the first tap; the second tap reverses it, putting
		// the priciest item, Lager Bucket, first.
		click(R.id.insertProduct_SortByBasePriceButton);
		assertEquals(List.of("Peanuts", "Fries", "Lager", "Stout"), items().subList(0, 4));
		click(R.id.insertProduct_SortByBasePriceButton);
		assertEquals("Lager Bucket", items().get(0));
		// Search ignores case: "LAG" matches both Lager items.
		search("LAG");
		assertEquals(List.of("Lager Bucket", "Lager"), items());
		// Neither "Fries" nor "Peanuts" contains "s0", so the search also matches a field other
		// than the name.
		search("s0");
		assertEquals(List.of("Fries", "Peanuts"), items());
		search("");

		// a plain item, then a bundle of three of it
		click(R.id.modifyBase_AddButton);
		// The Riverside branch is expected to store as branchId 2, and the check box as forReport
		// true.
		fillItem("Cider", "B03", "2.8", R.id.customItem_ListedButton, "Riverside");
		// The check box is tapped on the view directly rather than through the click helper.
		view(R.id.customItem_CheckButton).performClick();
		click(R.id.customItem_ConfirmButton);
		served("insertNewItem");
		waitUntil("Cider listed", () -> items().contains("Cider"));
		click(R.id.modifyBase_AddButton);
		fillItem("Cider Jug", "K02", "7", R.id.customItem_ListedButton, "Main Bar");
		// The jug points to Cider as its child item with a quantity of 3. The child id and "3" are
		// stored as child and childValue 3.0, while isBundle follows the Yes button.
		pick(R.id.customItem_Child, "Cider");
		type(R.id.customItem_ChildQuantity, "3");
		click(R.id.customItem_BundleYesButton);
		click(R.id.customItem_ConfirmButton);
		served("insertNewItem");
		waitUntil("Cider Jug listed", () -> items().contains("Cider Jug"));
		assertEquals("Cider", rowText("Cider Jug", R.id.insertItem_Child));
		JSONObject cider = item("Cider"), jug = item("Cider Jug");
		assertEquals("B03", cider.getString("code"));
		assertEquals(2.8, cider.getDouble("basePrice"), 0);
		assertEquals(1, cider.getInt("status"));
		assertEquals(2, cider.getInt("branchId"));
		assertTrue(cider.getBoolean("forReport"));
		assertEquals(cider.getInt("id"), jug.getInt("child"));
		assertEquals(3.0, jug.getDouble("childValue"), 0);
		assertTrue(jug.getBoolean("isBundle"));
		// The jug's check box was not ticked, so forReport stays false.
		assertFalse(jug.getBoolean("forReport"));

		// editing the bundle: focusing its quantity box ("3.0") keeps it
		select("Cider Jug");
		click(R.id.modifyBase_EditButton);
		// Focusing the quantity field must not clear or reformat the loaded "3.0". Confirming the
		// form unchanged then stores 3.0 again.
		view(R.id.customItem_ChildQuantity).requestFocus();
		idle();
		assertEquals("3.0", text(R.id.customItem_ChildQuantity));
		click(R.id.customItem_ConfirmButton);
		served("modifyItem");
		assertEquals(3.0, item("Cider Jug").getDouble("childValue"), 0);

		// the form opens filled; a new name, base price and status
		select("Cider");
		click(R.id.modifyBase_EditButton);
		// Editing opens the form filled from the stored item.
		assertEquals("B03", text(R.id.customItem_ItemCode));
		type(R.id.customItem_ItemName, "Pear Cider");
		type(R.id.customItem_ItemBasePrice, "3.1");
		// Not ready is stored as status 2 and shown as "Not ready" in the list; fields not
		// touched, like branch and forReport, keep their values.
		click(R.id.customItem_NotReadyButton);
		click(R.id.customItem_ConfirmButton);
		served("modifyItem");
		waitUntil("renamed", () -> items().contains("Pear Cider"));
		assertEquals("Not ready", rowText("Pear Cider", R.id.insertItem_ItemStatus));
		assertEquals("Riverside", rowText("Pear Cider", R.id.insertItem_Branch));
		cider = item("Pear Cider");
		assertEquals(3.1, cider.getDouble("basePrice"), 0);
		assertEquals(2, cider.getInt("status"));
		assertTrue(cider.getBoolean("forReport"));

		select("Cider Jug");
		click(R.id.modifyBase_RemoveButton);
		// The confirmation names the selected item.
		assertEquals("Remove Cider Jug?", text(R.id.confirmationDialog_Message));
		click(R.id.confirmationDialog_OKButton);
		served("removeItem");
		waitUntil("removed", () -> !items().contains("Cider Jug"));
		assertNull(item("Cider Jug"));
	}

	@Test
	public void itemIsPricedPerCategoryAndOrderedAtATable() throws Exception {
		openStockList("admin");
		click(R.id.modifyBase_AddButton);
		fillItem("Cider", "B03", "2.8", R.id.customItem_ListedButton, "Main Bar");
		click(R.id.customItem_ConfirmButton);
		waitUntil("Cider listed", () -> items().contains("Cider"));
		select("Cider");
		click(R.id.modifyBase_EditButton);
		// Opening an existing item for edit loads its category prices.
		served("getItemPriceList");

		openCategories();
		type(R.id.customCategoryItem_NewCategoryText, "Cider");
		click(R.id.customCategoryItem_AddCategoryButton);
		served("insertNewCategory");
		// A new category appears in the dialog's list once the insert is served.
		waitUntil("new category", () -> texts(CATEGORIES, R.id.categoryItem_Name).contains("Cider"));
		price("Cider", "6");
		openCategories();
		price("Beer", "7.5");
		// Prices show as "name - $price" with the price as a double: "6" is shown as "$6.0". Beer
		// is listed before Cider.
		waitUntil("two prices", () -> texts(PRICES, R.id.itemPriceItem_Name).equals(List.of("Beer - $7.5", "Cider - $6.0")));
		// The commission box of the Beer price row sets comm on the matching stored itemPrices
		// row.
		row(PRICES, R.id.itemPriceItem_Name, "Beer - $7.5").findViewById(R.id.itemPriceItem_CheckSalesComm).performClick();
		served("updateItemCommissionCheck");
		assertTrue(priceRow("Cider", "Beer").getBoolean("comm"));
		// The remove button in a price row asks first, naming the category.
		row(PRICES, R.id.itemPriceItem_Name, "Cider - $6.0").findViewById(R.id.itemPriceItem_RemoveButton).performClick();
		idle();
		assertEquals("Remove Cider?", text(R.id.confirmationDialog_Message));
		click(R.id.confirmationDialog_OKButton);
		served("removeItemPrice");
		waitUntil("price removed", () -> texts(PRICES, R.id.itemPriceItem_Name).equals(List.of("Beer - $7.5")));

		// rename a category of the menu, remove the new one
		openCategories();
		row(CATEGORIES, R.id.categoryItem_Name, "Wine").findViewById(R.id.categoryItem_EditButton).performClick();
		idle();
		type(R.id.editCategory_Name, "Wines");
		click(R.id.editCategory_OKButton);
		served("editCategory");
		waitUntil("renamed", () -> texts(CATEGORIES, R.id.categoryItem_Name).contains("Wines"));
		row(CATEGORIES, R.id.categoryItem_Name, "Cider").findViewById(R.id.categoryItem_RemoveButton).performClick();
		idle();
		// Cancelling the removal closes only the confirmation, leaving the category dialog open.
		click(R.id.confirmationDialog_CancelButton);
		assertTrue("category dialog back after No", shown(CATEGORIES));
		row(CATEGORIES, R.id.categoryItem_Name, "Cider").findViewById(R.id.categoryItem_RemoveButton).performClick();
		idle();
		click(R.id.confirmationDialog_OKButton);
		served("removeCategory");
		waitUntil("category removed", () -> !texts(CATEGORIES, R.id.categoryItem_Name).contains("Cider"));
		synchronized (store()) {
			// The removed category is gone from the store, not just from the list.
			assertNull(store().find("categories", "name", "Cider"));
		}
		click(R.id.customCategoryItem_CloseButton);
		// Confirming the item form sends modifyItem, after which the ordering screen has the
		// renamed Wines category and the new item.
		click(R.id.customItem_ConfirmButton);
		served("modifyItem");

		// the form's Confirm reloads the menu: the new item is in the Beer list at its price
		tab(R.drawable.tab_new_bill);
		open("1");
		clickText("Drinks");
		assertTrue(textView("Wines") != null);
		clickText("Beer");
		// Cider is ordered through the Beer category, so its order line takes the 7.5 Beer price
		// rather than the 2.8 base price.
		clickText("Cider");
		click(R.id.waiterSelection_OKButton);
		click(R.id.orderBase_ConfirmButton);
		served("confirmOrderCartItem");
		synchronized (store()) {
			assertEquals(7.5, store().find("orderLines", "name", "Cider").getDouble("price"), 0);
		}
	}

	@Test
	public void productSettingsChangeChargesAndPackings() throws Exception {
		login("admin", "admin123");
		openSettings(R.drawable.tab_insert_product);
		// The settings screen is ready once the service charge shows the seeded "10" and the
		// packing list has loaded.
		waitUntil("charges", () -> text(R.id.globalSetting_ServiceCharge).equals("10") && !texts(PACKINGS, R.id.packingItem_Name).isEmpty());
		assertEquals("7", text(R.id.globalSetting_GST));
		type(R.id.globalSetting_ServiceCharge, "5");
		type(R.id.globalSetting_GST, "9");
		click(R.id.globalSetting_ConfirmButton);
		served("updateAllCharges");

		click(R.id.globalSetting_AddButton);
		type(R.id.addPacking_Name, "Tray");
		type(R.id.addPacking_Price, "0.3");
		click(R.id.addPacking_ConfirmButton);
		served("addPackingItem");
		waitUntil("Tray listed", () -> texts(PACKINGS, R.id.packingItem_Name).contains("Tray"));
		row(PACKINGS, R.id.packingItem_Name, "Box").performClick();
		click(R.id.globalSetting_EditButton);
		// The stored 0.5 Box charge is shown with two decimals.
		assertEquals("0.50", text(R.id.addPacking_Price));
		type(R.id.addPacking_Name, "Big box");
		type(R.id.addPacking_Price, "0.8");
		click(R.id.addPacking_ConfirmButton);
		served("editPackingItem");
		waitUntil("Big box listed", () -> texts(PACKINGS, R.id.packingItem_Name).contains("Big box"));
		row(PACKINGS, R.id.packingItem_Name, "Bag").performClick();
		click(R.id.globalSetting_RemoveButton);
		assertEquals("Remove Bag?", text(R.id.confirmationDialog_Message));
		click(R.id.confirmationDialog_OKButton);
		served("removePackingItem");
		// After the edit and the removal the list is Big box then Tray, and the store holds
		// exactly these two packings.
		waitUntil("Bag gone", () -> texts(PACKINGS, R.id.packingItem_Name).equals(List.of("Big box", "Tray")));
		synchronized (store()) {
			assertEquals(0.8, store().find("packings", "name", "Big box").getDouble("charge"), 0);
			assertEquals(0.3, store().find("packings", "name", "Tray").getDouble("charge"), 0);
			assertEquals(2, store().rows("packings").size());
		}

		// a bill of $17.50: 5% service charge, then 9% GST, rounded up to 5 cents
		bill(1);
		tab(R.drawable.tab_new_bill);
		open("1");
		waitUntil("charges on the bill", () -> text(R.id.orderBase_GST).equals("9%"));
		assertEquals("5%", text(R.id.orderBase_ServiceCharge));
		waitUntil("total", () -> text(R.id.orderBase_Total).equals("$20.05"));
	}

	@Test
	public void scannedBarcodeIsCheckedForStock() throws Exception {
		login("admin", "admin123");
		// Scans are only checked once the menu items have loaded, since a code is looked up among
		// them.
		waitUntil("menu items", () -> !activity.itemManager.ItemList().isEmpty());
		// A known code with stock adds one of item 3 to the cart after the availability check.
		scan("9300000000011", 0);
		served("getItemAvailability");
		assertEquals(1, activity.cart.GetItemQuantity(3));
		scan("9300000000028", 0);
		served("getItemAvailability");
		// Item 8 has no stock, so the alert shows and nothing is added.
		expectAlert("Insufficient Stock");
		assertEquals(0, activity.cart.GetItemQuantity(8));

		// an unknown code, and one typed by hand (a pause before ENTER): nothing is asked
		scan("9300000000099", 0);
		// A 350 ms pause before ENTER makes the digits count as typed, not scanned, so no request
		// is sent.
		scan("9300000000011", 350);
		// Gives any late availability request time to show before the count is checked: still two.
		Thread.sleep(200);
		assertEquals(2, server.count("getItemAvailability"));
		assertEquals(1, activity.cart.GetItemQuantity(3));
	}

	@Test
	public void mistakesAreRefused() throws Exception {
		openStockList("admin");
		click(R.id.modifyBase_EditButton);
		// Edit with nothing selected is refused before the form opens.
		expectAlert("Please select an item to edit");
		click(R.id.modifyBase_AddButton);
		type(R.id.customItem_ItemCode, "B09");
		click(R.id.customItem_ConfirmButton);
		expectAlert("Please fill the item name");
		// The refused form stays open and keeps what was typed.
		assertEquals("B09", text(R.id.customItem_ItemCode));
		click(R.id.customItem_CloseButton);

		select("Lager");
		click(R.id.modifyBase_EditButton);
		openCategories();
		type(R.id.customCategoryItem_PriceText, "5");
		click(R.id.customCategoryItem_ConfirmButton);
		expectAlert("Please select a category");
		click(R.id.customCategoryItem_AddCategoryButton);
		expectAlert("Please fill in category name");
		type(R.id.customCategoryItem_NewCategoryText, "beer");
		click(R.id.customCategoryItem_AddCategoryButton);
		served("insertNewCategory");
		// The request reaches the server, but lowercase "beer" counts as a duplicate of the
		// existing Beer category.
		expectAlert("The category beer already exists.");
		assertEquals(0, server.count("insertNewItem") + server.count("confirmItemPrice"));
		synchronized (store()) {
			// No category is added by the refused duplicate: the count stays at the five seeded
			// ones.
			assertEquals(5, store().rows("categories").size());
		}
		click(R.id.customCategoryItem_CloseButton);
		click(R.id.customItem_CloseButton);

		// The Product tab is already selected here, so it is reached through its other drawable.
		openSettings(R.drawable.tab_insert_product2);
		click(R.id.globalSetting_EditButton);
		expectAlert("Please select an item to edit");
		click(R.id.globalSetting_AddButton);
		type(R.id.addPacking_Price, "0.4");
		click(R.id.addPacking_ConfirmButton);
		served("addPackingItem");
		// A packing with no name is refused by the server and the store keeps its two packings.
		expectAlert("Packing name cannot be empty.");
		synchronized (store()) {
			assertEquals(2, store().rows("packings").size());
		}

		// an account without the modify_item flag
		backToLogin();
		login("cashier", "cashier123");
		tab(R.drawable.tab_insert_product);
		tab(R.drawable.sub_stocklist);
		// The cashier's account lacks modify_item, so the stock list is refused and the screen
		// does not change to it.
		expectAlert("You have no permission to access");
		assertFalse(activity.currentScreen == MainActivity.SCREEN.INSERTPRODUCT);
	}

	// ---------- helpers ----------

	/** A barcode scanner (an external keyboard) types the digits, then ENTER after pauseMs. */
	private void scan(String code, long pauseMs) throws Exception {
		// Digit key codes are consecutive, so KEYCODE_0 + (c - '0') maps '7' to KEYCODE_7.
		for (char c : code.toCharArray())
			key(KeyEvent.KEYCODE_0 + c - '0');
		Thread.sleep(pauseMs);
		key(KeyEvent.KEYCODE_ENTER);
		// Lets the app handle ENTER, and any request it starts, before the caller checks.
		idle();
	}

	private void key(int code) {
		long now = SystemClock.uptimeMillis();
		// Each key is sent as a down and an up event sharing one timestamp, as a hardware keyboard
		// would.
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
			activity.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0, 0, 11, 0));
	}

	/**
	 * View ids of the four lists the helpers search: stock items, categories, the item's category
	 * prices and packings.
	 */
	private static final int ITEMS = R.id.insertProduct_ItemList, CATEGORIES = R.id.customCategoryItem_CategoryList,
			PRICES = R.id.customItem_Category, PACKINGS = R.id.globalSetting_PackingList;

	/** From the item form, the category dialog with its list loaded. */
	private void openCategories() throws Exception {
		click(R.id.customItem_AddCategoryButton);
		served("getCategory");
		// The dialog is ready once its category list shows at least one name.
		waitUntil("categories", () -> !texts(CATEGORIES, R.id.categoryItem_Name).isEmpty());
	}

	/** In the category dialog: the item's price in that category; back on the item form. */
	private void price(String category, String price) throws Exception {
		row(CATEGORIES, R.id.categoryItem_Name, category).performClick();
		type(R.id.customCategoryItem_PriceText, price);
		click(R.id.customCategoryItem_ConfirmButton);
		served("confirmItemPrice");
		// Confirming a price closes the category dialog; the item form's Add Category button
		// showing again marks the return.
		waitUntil("item form", () -> shown(R.id.customItem_AddCategoryButton));
	}

	/**
	 * Returns the stored itemPrices row of the named item in the named category, or null if the
	 * item has no price there.
	 */
	private JSONObject priceRow(String item, String category) throws Exception {
		synchronized (store()) {
			for (JSONObject ip : store().findAll("itemPrices", "itemId", item(item).getInt("id")))
				if (ip.getInt("categoryId") == store().find("categories", "name", category).getInt("id"))
					return ip;
			return null;
		}
	}

	/** Product settings, through the Product tab (drawn as tab, selected or not) and its sub-bar. */
	private void openSettings(int tab) throws Exception {
		tab(tab);
		tab(R.drawable.sub_productsettings);
		waitUntil("product settings", () -> activity.currentScreen == MainActivity.SCREEN.GLOBALSETTING);
		// Opening product settings loads the packing list from the server.
		served("getPackingList");
	}

	private void openStockList(String user) throws Exception {
		// Every test account's password is its name followed by "123".
		login(user, user + "123");
		tab(R.drawable.tab_insert_product);
		tab(R.drawable.sub_stocklist);
		// The list is ready once it shows any item.
		waitUntil("stock list", () -> !items().isEmpty());
	}

	/** The names the stock list shows, in order. */
	private List<String> items() {
		return texts(ITEMS, R.id.insertItem_ItemName);
	}

	private String rowText(String name, int id) {
		// Reads a column of the stock-list row whose name matches.
		return ((TextView) row(ITEMS, R.id.insertItem_ItemName, name).findViewById(id)).getText().toString();
	}

	private void select(String name) {
		row(ITEMS, R.id.insertItem_ItemName, name).performClick();
		// Runs pending work so the selection is applied before the next tap.
		idle();
	}

	private void fillItem(String name, String code, String basePrice, int status, String branch) {
		type(R.id.customItem_ItemName, name);
		type(R.id.customItem_ItemCode, code);
		type(R.id.customItem_ItemBasePrice, basePrice);
		click(status);
		// The branch is chosen by its shown name in the branch picker.
		pick(R.id.customItem_Branch, branch);
	}

	/** The stored item with that name, or null. */
	private JSONObject item(String name) {
		synchronized (store()) {
			return store().find("items", "name", name);
		}
	}
}
