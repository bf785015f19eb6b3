// Stand-in for the bar POS back-end web service (not part of the app): tables, order carts, new-order notices, waiter print jobs, moving bundle lines, open bills.
package pubserver;

import static pubserver.PubServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Records (see Catalogue.java for the menu):
 *   tables        {id, branchId, name, noOfPerson, noOfBabyChair, customerName}
 *                 A table is occupied while it has an open bill with live lines or persons set.
 *   orders        {id, branchId, tableId (> 0 a table, < 0 a packing order), closed (false while the bill is open),
 *                  openTime, closeTime (0 while open), paidList [{id, paymentType 1-7, amount}] (partial payments)}
 *                 At most one open order per table: Orders.openOrder(store, branchId, tableId).
 *   orderLines    {id (the app's cart item id "orderId"; global: also the kitchen orderId and a bundle child's bundleId),
 *                  orderId (orders id), itemId, name, itemCode, inform (the item's: 1 kitchen, 3 bar),
 *                  categoryId (price list), price (unit price at confirm; 0 for bundle children), quantity,
 *                  status (orderStatuses id: 1 Waiting, 2 Preparing, 3 Ready, 4 Served, 5 Cancelled, 6 Hold, 7 Void),
 *                  action (actionStatuses id: 1 Serve gives status 1, 2 Hold gives status 6),
 *                  takeAway, remark ("3,7": remark ids), remarkOthers (text), extraCharge (per unit),
 *                  packingId, packingName, packingCharge (per unit), discountType (0 %, 1 $), discount (int %),
 *                  discountAmount ($ per unit), waiterId, waiterName, bundleId (0, or the parent line's id),
 *                  orderTime (ms), printed (kitchen ticket printed), prepared (units prepared so far),
 *                  cancelTime (ms; set when a confirm removes the line: status 5),
 *                  invoiceId, invoiceItemId, paymentType (a bundle child moved onto an earlier invoice; 0 otherwise)}
 *                 Live lines of a bill: status neither 5 nor 7, invoiceId 0 (Orders.liveLines).
 *                 Money as the app computes it: Orders.lineTotal, Orders.billTotal.
 *   newOrders     {id, branchId, tableId, time, consumed (badge opened: getNewOrderDetails), printed (updateWaiterPrint)}
 *                 informNewOrder makes one; the cashiers of the branch get it as a badge and as a print job.
 *   orderStatuses, actionStatuses {id, name}
 * Read from other groups' records: users (waiters, PINs), invoices {id, branchId, status, tableId,
 * items [{id, itemId, name}]} (the invoices a bundle child can be moved onto).
 */
public class Orders
{
	static void register(Map<String, Method> m)
	{
		m.put("getTableList", Orders::getTableList);
		m.put("updateTablePersonNo", Orders::updateTablePersonNo);
		m.put("updateTableBabyChairNo", Orders::updateTableBabyChairNo);
		m.put("updateTableCustomerName", Orders::updateTableCustomerName);
		m.put("clearTable", Orders::clearTable);
		m.put("changeTable", Orders::changeTable);
		m.put("getOrderStatusList", Orders::getOrderStatusList);
		m.put("getActionStatusList", Orders::getActionStatusList);
		m.put("getWaiterList", Orders::getWaiterList);
		m.put("pinCheck", Orders::pinCheck);
		m.put("getOrderCartList", Orders::getOrderCartList);
		m.put("confirmOrderCartItem", Orders::confirmOrderCartItem);
		m.put("getPendingList", Orders::getPendingList);
		m.put("informNewOrder", Orders::informNewOrder);
		m.put("getNewOrderList", Orders::getNewOrderList);
		m.put("getNewOrderDetails", Orders::getNewOrderDetails);
		m.put("getWaiterPrint", Orders::getWaiterPrint);
		m.put("updateWaiterPrint", Orders::updateWaiterPrint);
		m.put("getMoveInvoiceList", Orders::getMoveInvoiceList);
		m.put("getMoveInvoiceItem", Orders::getMoveInvoiceItem);
		m.put("moveInvoiceItem", Orders::moveInvoiceItem);
	}

	// ---------- bills ----------

	/** The open order of a table (or packing order) of the branch, or null. */
	public static JSONObject openOrder(Store s, int branchId, int tableId)
	{
		for(JSONObject o : s.findAll("orders", "tableId", tableId))
			if(!o.optBoolean("closed", false) && o.optInt("branchId", branchId) == branchId)
				return o;
		return null;
	}

	public static JSONObject openOrCreateOrder(Store s, int branchId, int tableId) throws Exception
	{
		JSONObject o = openOrder(s, branchId, tableId);
		if(o == null)
		{
			o = new JSONObject();
			o.put("branchId", branchId);
			o.put("tableId", tableId);
			o.put("closed", false);
			o.put("openTime", s.now());
			o.put("closeTime", 0);
			o.put("paidList", new JSONArray());
			s.insert("orders", o);
		}
		return o;
	}

	/** The order's lines still on the bill, oldest first. */
	public static List<JSONObject> liveLines(Store s, JSONObject order)
	{
		List<JSONObject> r = new ArrayList<JSONObject>();
		for(JSONObject l : s.findAll("orderLines", "orderId", order.opt("id")))
			if(l.optInt("status") != 5 && l.optInt("status") != 7 && l.optInt("invoiceId", 0) == 0)
				r.add(l);
		return r;
	}

	/** A new line of the item (status 1 Waiting, nothing else set); insertLine stores it. */
	public static JSONObject newLine(Store s, JSONObject order, JSONObject item, int categoryId, int quantity, int waiterId) throws Exception
	{
		JSONObject waiter = s.find("users", "id", waiterId);
		JSONObject l = new JSONObject();
		l.put("orderId", order.getInt("id"));
		l.put("itemId", item.getInt("id"));
		l.put("name", item.optString("name"));
		l.put("itemCode", item.optString("code"));
		l.put("inform", item.optInt("inform", 0));
		l.put("categoryId", categoryId);
		l.put("price", Catalogue.price(s, item.getInt("id"), categoryId));
		l.put("quantity", quantity);
		l.put("status", 1);
		l.put("action", 1);
		l.put("takeAway", false);
		l.put("remark", "");
		l.put("remarkOthers", "");
		l.put("extraCharge", 0.0);
		l.put("packingId", 0);
		l.put("packingName", "");
		l.put("packingCharge", 0.0);
		l.put("discountType", 0);
		l.put("discount", 0);
		l.put("discountAmount", 0.0);
		l.put("waiterId", waiter == null ? 0 : waiterId);
		l.put("waiterName", waiter == null ? "" : waiter.optString("display_name"));
		l.put("bundleId", 0);
		l.put("orderTime", s.now());
		l.put("printed", false);
		l.put("prepared", 0);
		l.put("cancelTime", 0);
		l.put("invoiceId", 0);
		l.put("invoiceItemId", 0);
		l.put("paymentType", 0);
		return l;
	}

	/** Stores the line; a bundle line also gets childValue lines of its child per unit, priced 0. */
	public static JSONObject insertLine(Store s, JSONObject order, JSONObject line) throws Exception
	{
		s.insert("orderLines", line);
		JSONObject item = s.find("items", "id", line.get("itemId"));
		JSONObject child = item == null ? null : s.find("items", "id", item.optInt("child", 0));
		if(item != null && item.optBoolean("isBundle", false) && child != null)
			for(int i = 0; i < line.getInt("quantity") * (int)item.optDouble("childValue", 0); i++)
			{
				JSONObject c = newLine(s, order, child, line.getInt("categoryId"), 1, line.getInt("waiterId"));
				c.put("price", 0.0);
				c.put("bundleId", line.getInt("id"));
				c.put("status", line.getInt("status"));
				c.put("action", line.getInt("action"));
				s.insert("orderLines", c);
			}
		return line;
	}

	static JSONObject addLine(Store s, JSONObject order, JSONObject item, int categoryId, int quantity, int action, boolean takeAway,
			String remark, String remarkOthers, double extraCharge, int packingId, int discountType, int discount,
			double discountAmount, int waiterId, int bundleId) throws Exception
	{
		JSONObject l = newLine(s, order, item, categoryId, quantity, waiterId);
		JSONObject packing = s.find("packings", "id", packingId);
		l.put("status", action == 2 ? 6 : 1);
		l.put("action", action == 2 ? 2 : 1);
		l.put("takeAway", takeAway);
		l.put("remark", remark);
		l.put("remarkOthers", remarkOthers);
		l.put("extraCharge", round2(extraCharge));
		l.put("packingId", packing == null ? 0 : packingId);
		l.put("packingName", packing == null ? "" : packing.optString("name"));
		l.put("packingCharge", packing == null ? 0 : packing.optDouble("charge", 0));
		l.put("discountType", discountType);
		l.put("discount", discount);
		l.put("discountAmount", round2(discountAmount));
		l.put("bundleId", bundleId);
		return insertLine(s, order, l);
	}

	/**
	 * As the app totals a cart line (OrderCartItem): price*q - d*q + R*q + packing*q, each part
	 * rounded, where d is unitDiscount and R unitCharges.
	 */
	public static double lineTotal(Store s, JSONObject l)
	{
		int q = l.optInt("quantity");
		return round2(l.optDouble("price", 0) * q) - round2(unitDiscount(s, l) * q) + round2(unitCharges(s, l) * q)
				+ round2(l.optDouble("packingCharge", 0) * q);
	}

	/** A line's $ discount per unit: its % of the price, else its $ discount, else the item's $ discount. */
	public static double unitDiscount(Store s, JSONObject l)
	{
		JSONObject item = s.find("items", "id", l.opt("itemId"));
		if(l.optInt("discountType") == 0 && l.optInt("discount") > 0)
			return round2(l.optDouble("price", 0) * l.optInt("discount") / 100);
		else if(l.optDouble("discountAmount", 0) > 0)
			return round2(l.optDouble("discountAmount", 0));
		return item == null ? 0 : round2(item.optDouble("discountAmount", 0));
	}

	/** A line's charges per unit: those of its remarks plus its extra charge (packing not included). */
	public static double unitCharges(Store s, JSONObject l)
	{
		double r = l.optDouble("extraCharge", 0);
		for(String id : l.optString("remark").split(","))
		{
			JSONObject remark = id.equals("") ? null : s.find("remarks", "id", id);
			if(remark != null)
				r += remark.optDouble("charge", 0);
		}
		return r;
	}

	/**
	 * As the app totals a bill (OrderBase.UpdateTotal): the lines, less the bill discount (discountType 0:
	 * discount %, 1: discountPrice $), plus service charge (tables only) and GST, rounded to 5 cents as
	 * Utilities.RoundUpAmount does. Partial payments are not taken off.
	 */
	public static double billTotal(Store s, JSONObject order, int discountType, int discount, double discountPrice)
	{
		return billTotal(s, order.optInt("tableId"), liveLines(s, order), discountType, discount, discountPrice);
	}

	/** The same for some lines of a table's bill (those paid apart: OrderBase.UpdateTotal with a split). */
	public static double billTotal(Store s, int tableId, List<JSONObject> lines, int discountType, int discount, double discountPrice)
	{
		double total = 0;
		for(JSONObject l : lines)
			total += lineTotal(s, l);
		total = round2(total);
		if(discountType == 0 && discount > 0)
			total -= round2(discount * total / 100);
		else if(discountType == 1 && discountPrice > 0)
			total -= discountPrice;
		int serviceCharge = tableId > 0 ? Catalogue.charges(s).optInt("serviceCharge", 0) : 0;
		int gst = Catalogue.charges(s).optInt("gst", 0);
		if(serviceCharge > 0)
			total += round2(serviceCharge * total / 100);
		if(gst > 0)
			total += round2(gst * total / 100);
		total = round2(total);
		long cents = Math.round(total * 100) % 10;
		return round2((int)(total * 10) * 0.10 + (cents < 3 ? 0 : cents >= 8 ? 0.10 : 0.05));
	}

	/** What is left to pay: the bill total less the partial payments. */
	public static double due(Store s, JSONObject order)
	{
		double due = billTotal(s, order, 0, 0, 0);
		JSONArray paid = order.optJSONArray("paidList");
		for(int i = 0; paid != null && i < paid.length(); i++)
			due -= paid.optJSONObject(i).optDouble("amount", 0);
		return round2(due);
	}

	/** The name the app shows for a table, "P<n>" for packing order -n. */
	static String tableName(Store s, int tableId)
	{
		JSONObject t = s.find("tables", "id", tableId);
		return t != null ? t.optString("name") : tableId < 0 ? "P" + -tableId : "" + tableId;
	}

	/** The caller's table with that id, or null. */
	static JSONObject table(Store s, JSONObject u, int tableId)
	{
		JSONObject t = s.find("tables", "id", tableId);
		return t != null && t.optInt("branchId", s.branchId(u)) == s.branchId(u) ? t : null;
	}

	// ---------- tables ----------

	static JSONObject getTableList(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject r = ok();
		for(String k : new String[]{"tableId", "tableName", "noOfPerson", "occupied", "noOfBabyChair", "customerName"})
			Catalogue.column(r, k);
		for(JSONObject t : s.findAll("tables", "branchId", s.branchId(u)))
		{
			JSONObject order = openOrder(s, s.branchId(u), t.getInt("id"));
			r.getJSONArray("tableId").put(t.getInt("id"));
			r.getJSONArray("tableName").put(t.optString("name"));
			r.getJSONArray("noOfPerson").put(t.optInt("noOfPerson"));
			r.getJSONArray("occupied").put(t.optInt("noOfPerson") > 0 || order != null && liveLines(s, order).size() > 0);
			r.getJSONArray("noOfBabyChair").put(t.optInt("noOfBabyChair"));
			r.getJSONArray("customerName").put(t.optString("customerName"));
		}
		return r;
	}

	/** Sets a count field of the caller's table; a negative count is refused. */
	static JSONObject setCount(Store s, Map<String, String> p, String param, String field) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject t = table(s, u, intp(p, "tableId"));
		if(t == null)
			return fail(UPDATE_TABLE_NO_OF_PERSON_FAILED, "No such table.");
		if(intp(p, param) < 0)
			return fail(INVALID_PERSON_NO, "Please enter a number of 0 or more.");
		t.put(field, intp(p, param));
		JSONObject r = ok();
		r.put(param, intp(p, param));
		return r;
	}

	static JSONObject updateTablePersonNo(Store s, Map<String, String> p) throws Exception
	{
		return setCount(s, p, "noOfPerson", "noOfPerson");
	}

	static JSONObject updateTableBabyChairNo(Store s, Map<String, String> p) throws Exception
	{
		return setCount(s, p, "noOfBabyChair", "noOfBabyChair");
	}

	static JSONObject updateTableCustomerName(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject t = table(s, u, intp(p, "tableId"));
		if(t == null)
			return fail(UPDATE_TABLE_CUSTOMER_NAME_FAILED, "No such table.");
		t.put("customerName", str(p, "customerName"));
		JSONObject r = ok();
		r.put("customerName", str(p, "customerName"));
		return r;
	}

	/** Empties the table; refused while it has an unpaid bill (an emptied bill is closed). */
	static JSONObject clearTable(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject t = table(s, u, intp(p, "tableId"));
		if(t == null)
			return fail(CLEAR_TABLE_FAILED, "No such table.");
		JSONObject order = openOrder(s, s.branchId(u), t.getInt("id"));
		if(order != null && liveLines(s, order).size() > 0)
			return fail(CUSTOMER_NOT_YET_CHECK_OUT, "Table " + t.optString("name") + " has an unpaid bill.");
		if(order != null)
		{
			order.put("closed", true);
			order.put("closeTime", s.now());
		}
		t.put("noOfPerson", 0);
		t.put("noOfBabyChair", 0);
		t.put("customerName", "");
		return ok();
	}

	/** Swaps everything of two tables: their bills, persons, baby chairs and customer names. */
	static JSONObject changeTable(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject a = table(s, u, intp(p, "tableId")), b = table(s, u, intp(p, "tableIdToSwap"));
		if(a == null || b == null || a == b)
			return fail(SWAP_TABLE_FAILED, "Please choose another table.");
		JSONObject orderA = openOrder(s, s.branchId(u), a.getInt("id")), orderB = openOrder(s, s.branchId(u), b.getInt("id"));
		if(orderA != null)
			orderA.put("tableId", b.getInt("id"));
		if(orderB != null)
			orderB.put("tableId", a.getInt("id"));
		for(String f : new String[]{"noOfPerson", "noOfBabyChair", "customerName"})
		{
			Object v = a.opt(f);
			a.put(f, b.opt(f));
			b.put(f, v);
		}
		return ok();
	}

	// ---------- taking orders ----------

	static JSONObject getOrderStatusList(Store s, Map<String, String> p) throws Exception
	{
		return Catalogue.idNameList(s, "orderStatuses", "statusId", "statusName");
	}

	static JSONObject getActionStatusList(Store s, Map<String, String> p) throws Exception
	{
		return Catalogue.idNameList(s, "actionStatuses", "statusId", "statusName");
	}

	/** Who takes orders at the caller's branch (account types 1, 2, 3 and 6): the app preselects the caller. */
	static JSONObject getWaiterList(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject r = ok();
		Catalogue.column(r, "id");
		Catalogue.column(r, "name");
		for(JSONObject w : s.rows("users"))
		{
			int type = w.optInt("account_type");
			JSONArray branches = w.optJSONArray("branches");
			boolean here = false;
			for(int i = 0; branches != null && i < branches.length(); i++)
				here |= branches.optInt(i) == s.branchId(u);
			if(here && (type <= 3 || type == 6))
			{
				r.getJSONArray("id").put(w.getInt("id"));
				r.getJSONArray("name").put(w.optString("display_name"));
			}
		}
		return r;
	}

	/** A supervisor's PIN (account type 1-3 of the caller's branch) unlocks an extra charge. */
	static JSONObject pinCheck(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		for(JSONObject w : s.findAll("users", "pin", str(p, "pin")))
			if(w.optInt("account_type") <= 3 && !str(p, "pin").equals("") && s.branchId(w) == s.branchId(u))
				return ok();
		return fail(INVALID_PIN, "Invalid PIN");
	}

	static JSONObject getOrderCartList(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		String[] keys = {"orderId", "orderItemId", "orderName", "orderPrice", "orderQuantity", "orderStatus", "orderTakeAway",
				"orderRemark", "orderRemarkOthers", "orderPacking", "orderPackingCharge", "orderPackingName", "orderNewPrice",
				"orderExtraCharges", "orderDiscountType", "orderDiscount", "orderDiscountAmount", "orderPersonOrderId",
				"orderPersonOrderName", "orderCategoryId", "orderBundleId"};
		String[] fields = {"id", "itemId", "name", "price", "quantity", "status", "takeAway", "remark", "remarkOthers",
				"packingId", "packingCharge", "packingName", "newPrice", "extraCharge", "discountType", "discount",
				"discountAmount", "waiterId", "waiterName", "categoryId", "bundleId"};
		JSONObject r = ok();
		for(String k : keys)
			Catalogue.column(r, k);
		JSONObject order = openOrder(s, s.branchId(u), intp(p, "tableId"));
		if(order != null)
			for(JSONObject l : liveLines(s, order))
				for(int i = 0; i < keys.length; i++)
					r.getJSONArray(keys[i]).put(l.opt(fields[i]) == null ? 0 : l.opt(fields[i]));
		r.put("paidList", order == null ? new JSONArray() : order.optJSONArray("paidList"));
		JSONObject t = s.find("tables", "id", intp(p, "tableId"));
		r.put("noOfPerson", t == null ? 0 : t.optInt("noOfPerson"));
		return r;
	}

	/**
	 * Adds the new cart lines to the table's bill (tableId 0 opens a packing order with a new
	 * negative id) and cancels the removed ones. A waiter confirms with their own PIN.
	 */
	static JSONObject confirmOrderCartItem(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		if(u.optInt("account_type") == 6 && !str(p, "pin").equals(u.optString("pin")))
			return fail(INVALID_PIN, "Invalid PIN");
		int branchId = s.branchId(u), tableId = intp(p, "tableId");
		if(tableId > 0 && table(s, u, tableId) == null)
			return fail(CONFIRM_ORDER_CART_ITEM_FAILED, "No such table.");
		JSONObject items = new JSONObject(str(p, "cartItems").equals("") ? "{}" : str(p, "cartItems"));
		JSONObject removed = new JSONObject(str(p, "cartRemovedItems").equals("") ? "{}" : str(p, "cartRemovedItems"));
		JSONArray itemIds = items.optJSONArray("orderCartItemId");
		for(int i = 0; itemIds != null && i < itemIds.length(); i++)
		{
			JSONObject item = s.find("items", "id", itemIds.getInt(i));
			if(item == null || item.optInt("status") != 1)
				return fail(ITEM_IS_NOT_AVAILABLE, (item == null ? "An item" : item.optString("name")) + " is not available.");
			if(items.getJSONArray("orderCartItemQuantity").getInt(i) < 1)
				return fail(CONFIRM_ORDER_CART_ITEM_FAILED, "Invalid quantity.");
		}

		JSONObject order;
		if(tableId == 0)
		{
			order = openOrCreateOrder(s, branchId, 0);
			tableId = -order.getInt("id");
			order.put("tableId", tableId);
		}
		else
			order = openOrCreateOrder(s, branchId, tableId);
		for(int i = 0; itemIds != null && i < itemIds.length(); i++)
		{
			int waiterId = Integer.parseInt(items.getJSONArray("orderCartItemWaiterId").getString(i));
			addLine(s, order, s.find("items", "id", itemIds.getInt(i)),
					Integer.parseInt(items.getJSONArray("orderCartItemCategoryId").getString(i)),
					items.getJSONArray("orderCartItemQuantity").getInt(i),
					items.getJSONArray("orderCartItemAction").getInt(i),
					items.getJSONArray("orderCartItemPack").getBoolean(i),
					items.getJSONArray("orderCartItemRemark").getString(i),
					items.getJSONArray("orderCartItemRemarkOthers").getString(i),
					Double.parseDouble(items.getJSONArray("orderCartItemRemarkCharges").getString(i)),
					items.getJSONArray("orderCartItemPacking").getInt(i),
					Integer.parseInt(items.getJSONArray("orderCartItemDiscountType").getString(i)),
					Integer.parseInt(items.getJSONArray("orderCartItemDiscount").getString(i)),
					Double.parseDouble(items.getJSONArray("orderCartItemDiscountAmount").getString(i)),
					waiterId == 0 && u.optInt("account_type") == 6 ? u.getInt("id") : waiterId, 0);
		}
		JSONArray removedIds = removed.optJSONArray("orderCartId");
		for(int i = 0; removedIds != null && i < removedIds.length(); i++)
			for(JSONObject l : liveLines(s, order))
				if(l.getInt("id") == removedIds.getInt(i) || l.getInt("bundleId") == removedIds.getInt(i))
				{
					l.put("status", 5);
					l.put("cancelTime", s.now());
				}
		JSONObject r = ok();
		r.put("tableId", tableId);
		return r;
	}

	/** One row per open bill of the caller's branch: the table's name and what is left to pay. */
	static JSONObject getPendingList(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONArray pending = new JSONArray();
		for(JSONObject o : s.findAll("orders", "branchId", s.branchId(u)))
			if(!o.optBoolean("closed", false) && liveLines(s, o).size() > 0)
			{
				JSONObject row = new JSONObject();
				row.put("table", tableName(s, o.getInt("tableId")));
				row.put("total", due(s, o));
				row.put("tableId", o.getInt("tableId"));
				pending.put(row);
			}
		JSONObject r = ok();
		r.put("pending", pending);
		return r;
	}

	// ---------- notices to the cashier ----------

	static JSONObject informNewOrder(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject n = new JSONObject();
		n.put("branchId", s.branchId(u));
		n.put("tableId", intp(p, "tableId"));
		n.put("time", s.now());
		n.put("consumed", false);
		n.put("printed", false);
		s.insert("newOrders", n);
		return ok();
	}

	/** The oldest notice of the caller's branch whose flag is still false, or null. */
	static JSONObject oldestNotice(Store s, JSONObject u, String flag)
	{
		for(JSONObject n : s.findAll("newOrders", "branchId", s.branchId(u)))
			if(!n.optBoolean(flag, false))
				return n;
		return null;
	}

	/** The bill of a notice's table as a printed list: lines at their unit price with everything in it. */
	static JSONObject noticeBill(Store s, JSONObject n) throws Exception
	{
		JSONObject r = ok();
		JSONArray orderList = new JSONArray();
		List<String> waiters = new ArrayList<String>();
		JSONObject order = openOrder(s, n.getInt("branchId"), n.getInt("tableId"));
		for(JSONObject l : order == null ? new ArrayList<JSONObject>() : liveLines(s, order))
		{
			if(!l.optString("waiterName").equals("") && !waiters.contains(l.optString("waiterName")))
				waiters.add(l.optString("waiterName"));
			if(l.optInt("bundleId") > 0)
				continue;
			JSONObject row = new JSONObject();
			row.put("itemId", l.getInt("itemId"));
			row.put("name", l.optString("name"));
			row.put("quantity", l.getInt("quantity"));
			row.put("newPrice", round2(lineTotal(s, l) / l.getInt("quantity")));
			orderList.put(row);
		}
		r.put("orderList", orderList);
		r.put("paidList", order == null ? new JSONArray() : order.optJSONArray("paidList"));
		r.put("waiters", String.join(",", waiters));
		return r;
	}

	static JSONObject getNewOrderList(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject n = oldestNotice(s, u, "consumed");
		if(n == null)
			return fail(GET_ORDER_LIST_FAILED, "No new order.");
		JSONObject r = ok();
		r.put("id", n.getInt("id"));
		r.put("tableName", tableName(s, n.getInt("tableId")));
		return r;
	}

	static JSONObject getNewOrderDetails(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject n = s.find("newOrders", "id", intp(p, "newOrderId"));
		if(n == null)
			return fail(GET_ORDER_LIST_FAILED, "No such order.");
		n.put("consumed", true);
		return noticeBill(s, n);
	}

	static JSONObject getWaiterPrint(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject n = oldestNotice(s, u, "printed");
		if(n == null)
			return fail(GET_ORDER_LIST_FAILED, "Nothing to print.");
		JSONObject r = noticeBill(s, n);
		r.put("id", n.getInt("id"));
		r.put("tableName", tableName(s, n.getInt("tableId")));
		return r;
	}

	static JSONObject updateWaiterPrint(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject n = s.find("newOrders", "id", intp(p, "id"));
		if(n == null)
			return fail(GET_ORDER_LIST_FAILED, "No such print job.");
		n.put("printed", true);
		return ok();
	}

	// ---------- bundle children: onto an earlier invoice, or to a waiter ----------

	/** The bundle line a child line belongs to, or null. */
	static JSONObject bundleOf(Store s, int orderLineId)
	{
		JSONObject l = s.find("orderLines", "id", orderLineId);
		return l == null || l.optInt("bundleId") == 0 ? null : s.find("orderLines", "id", l.opt("bundleId"));
	}

	/** The branch's valid invoices that sold the child's bundle item. */
	static JSONObject getMoveInvoiceList(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject bundle = bundleOf(s, intp(p, "orderId"));
		if(bundle == null)
			return fail(GET_INVOICE_LIST_FAILED, "That line is not part of a bundle.");
		JSONArray list = new JSONArray();
		for(JSONObject inv : s.findAll("invoices", "branchId", s.branchId(u)))
		{
			JSONArray lines = inv.optJSONArray("items");
			boolean sold = false;
			for(int i = 0; lines != null && i < lines.length(); i++)
				sold |= lines.getJSONObject(i).optInt("itemId") == bundle.getInt("itemId");
			if(sold && inv.optInt("status", 1) == 1)
			{
				JSONObject o = new JSONObject();
				o.put("id", "Invoice " + inv.getInt("id"));
				o.put("invoiceId", inv.getInt("id"));
				list.put(o);
			}
		}
		JSONObject r = ok();
		r.put("invoice", list);
		return r;
	}

	static final String[] PAYMENT_TYPES = {"Cash", "NETS", "Credit Card", "VISA", "Master", "Amex", "Diner"};

	static JSONObject getMoveInvoiceItem(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject inv = s.find("invoices", "id", intp(p, "invoiceId"));
		if(inv == null || inv.optInt("branchId", s.branchId(u)) != s.branchId(u))
			return fail(GET_INVOICE_DETAILS_FAILED, "No such invoice.");
		JSONArray items = new JSONArray(), types = new JSONArray();
		JSONArray lines = inv.optJSONArray("items");
		for(int i = 0; lines != null && i < lines.length(); i++)
		{
			JSONObject o = new JSONObject();
			o.put("id", lines.getJSONObject(i).getInt("id"));
			o.put("name", lines.getJSONObject(i).optString("name"));
			items.put(o);
		}
		for(int i = 0; i < PAYMENT_TYPES.length; i++)
		{
			JSONObject o = new JSONObject();
			o.put("id", i + 1);
			o.put("name", PAYMENT_TYPES[i]);
			types.put(o);
		}
		JSONObject r = ok();
		r.put("item", items);
		r.put("paymentType", types);
		return r;
	}

	/**
	 * invoiceId 0: credits the bundle child to the waiter itemId. Otherwise puts it on line itemId of
	 * that invoice under paymentType, and off the open bill.
	 */
	static JSONObject moveInvoiceItem(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null || u.optInt("account_type") > 3)
			return fail(NO_AUTHORIZED, "This account cannot move bill items.");
		JSONObject line = s.find("orderLines", "id", intp(p, "orderId"));
		JSONObject order = line == null ? null : s.find("orders", "id", line.get("orderId"));
		if(bundleOf(s, intp(p, "orderId")) == null || order.optBoolean("closed", false) || order.optInt("tableId") != intp(p, "tableId"))
			return fail(CONFIRM_ORDER_CART_ITEM_FAILED, "That line is not part of a bundle on this bill.");
		String first = str(p, "itemId").split(",")[0].trim();
		int target = first.equals("") ? 0 : Integer.parseInt(first);
		if(intp(p, "invoiceId") == 0)
		{
			JSONObject waiter = s.find("users", "id", target);
			if(waiter == null)
				return fail(CONFIRM_ORDER_CART_ITEM_FAILED, "Please choose a waiter.");
			line.put("waiterId", target);
			line.put("waiterName", waiter.optString("display_name"));
			return ok();
		}
		JSONObject inv = s.find("invoices", "id", intp(p, "invoiceId"));
		JSONArray lines = inv == null ? null : inv.optJSONArray("items");
		boolean found = false;
		for(int i = 0; lines != null && i < lines.length(); i++)
			found |= lines.getJSONObject(i).optInt("id") == target;
		if(!found || inv.optInt("status", 1) != 1)
			return fail(CONFIRM_ORDER_CART_ITEM_FAILED, "Please choose an item of a valid invoice.");
		line.put("invoiceId", inv.getInt("id"));
		line.put("invoiceItemId", target);
		line.put("paymentType", intp(p, "paymentType"));
		return ok();
	}
}
