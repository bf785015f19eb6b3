// Stand-in for the bar POS back-end web service (not part of the app): the kitchen's and the runners' order lists, their status changes and the kitchen tickets.
package pubserver;

import static pubserver.PubServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * Works on the orderLines of Orders.java (what confirmOrderCartItem stores), one row a line: orderId and
 * orderItemList are the line's id. Adds to a line: cancelPrinted (its cancel ticket printed).
 *   getOrderList    the kitchen (account type 5) sees the kitchen's lines (inform 1): current 1 Waiting,
 *                   2 Preparing, 6 Hold; past the rest. Runners and collectors (4, 7) see every line:
 *                   current also 3 Ready; past 4 Served, 5 Cancelled, 7 Void. sound: a line waits for
 *                   the caller (the kitchen: one Waiting; the others: one Ready).
 *   updateOrderStatus  1 Waiting: total units more prepared (prepared; orderTotal = units left), all of
 *                   them gives 2 Preparing; 2 -> 3 Ready; 3 -> 2 for the kitchen (its revert button),
 *                   else -> 4 Served; 4 -> 3 (revert); 6 Hold -> 1; cancelled and void lines are refused.
 *   getKitchenList  the kitchen's lines to print: 1/2 not printed yet, 5/7 printed whose cancel ticket
 *                   is not; category = the line's category name (getTabList lists main categories by
 *                   those names). updatePrintedOrder marks them printed.
 */
public class Kitchen
{
	static void register(Map<String, Method> m)
	{
		m.put("getOrderList", Kitchen::getOrderList);
		m.put("updateOrderStatus", Kitchen::updateOrderStatus);
		m.put("getKitchenList", Kitchen::getKitchenList);
		m.put("updatePrintedOrder", Kitchen::updatePrintedOrder);
	}

	/** The row's columns; getOrderList sends all but the last two. */
	static final String[] KEYS = {"orderId", "orderItemCode", "orderItemId", "orderName", "orderTableName", "orderTime",
			"orderPrice", "orderQuantity", "orderStatus", "orderStatusText", "orderTakeAway", "orderRemark", "orderItemList",
			"orderTotal", "orderPersonOrder", "category"};

	/** The lines of the caller's branch that the caller works on (the kitchen: the kitchen's only). */
	static List<JSONObject> lines(Store s, JSONObject u)
	{
		List<JSONObject> r = new ArrayList<JSONObject>();
		for(JSONObject o : s.findAll("orders", "branchId", s.branchId(u)))
			for(JSONObject l : s.findAll("orderLines", "orderId", o.opt("id")))
				if(u.optInt("account_type") != 5 || l.optInt("inform") == 1)
					r.add(l);
		return r;
	}

	/** Adds the line as a row of the first n columns; remarks as text: remark names, own words, packing. */
	static void addRow(Store s, JSONObject r, JSONObject l, int n) throws Exception
	{
		JSONObject order = s.find("orders", "id", l.opt("orderId"));
		JSONObject status = s.find("orderStatuses", "id", l.opt("status"));
		List<String> remark = new ArrayList<String>();
		for(String id : l.optString("remark").split(","))
			if(s.find("remarks", "id", id) != null)
				remark.add(s.find("remarks", "id", id).optString("name"));
		for(String text : new String[]{l.optString("remarkOthers"), l.optString("packingName")})
			if(!text.equals(""))
				remark.add(text);
		Object[] values = {l.getInt("id"), l.optString("itemCode"), l.optInt("itemId"), l.optString("name"),
				Orders.tableName(s, order.optInt("tableId")), l.optLong("orderTime"), l.optDouble("price", 0),
				l.optInt("quantity"), l.optInt("status"), status == null ? "" : status.optString("name"),
				l.optBoolean("takeAway"), String.join(", ", remark), "" + l.getInt("id"),
				l.optInt("quantity") - (l.optInt("status") == 1 ? l.optInt("prepared") : 0), l.optString("waiterName"),
				Catalogue.categoryName(s, l.optInt("categoryId"))};
		for(int i = 0; i < n; i++)
			Catalogue.column(r, KEYS[i]).put(values[i]);
	}

	static JSONObject getOrderList(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		boolean kitchen = u.optInt("account_type") == 5, sound = false;
		JSONObject r = ok();
		for(int i = 0; i < KEYS.length - 2; i++)
			Catalogue.column(r, KEYS[i]);
		for(JSONObject l : lines(s, u))
		{
			int status = l.optInt("status");
			boolean current = status == 1 || status == 2 || status == 6 || status == 3 && !kitchen;
			if(current != bool(p, "history"))
				addRow(s, r, l, KEYS.length - 2);
			sound |= status == (kitchen ? 1 : 3);
		}
		r.put("sound", sound);
		return r;
	}

	static JSONObject updateOrderStatus(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject l = null;
		for(JSONObject mine : lines(s, u))
			if(mine.getInt("id") == intp(p, "id"))
				l = mine;
		int status = l == null ? 0 : l.optInt("status"), total = intp(p, "total");
		if(l == null || status == 5 || status == 7)
			return fail(UPDATE_STATUS_FAILED, l == null ? "No such order." : "This order was cancelled.");
		if(status == 1)
		{
			int left = l.optInt("quantity") - l.optInt("prepared");
			if(total < 1 || total > left)
				return fail(INVALID_PREPARE_TOTAL, "Only " + left + " left to prepare.");
			l.put("prepared", l.optInt("prepared") + total);
			l.put("status", total == left ? 2 : 1);
		}
		else
			l.put("status", status == 2 ? 3 : status == 3 ? (u.optInt("account_type") == 5 ? 2 : 4) : status == 4 ? 3 : 1);
		return ok();
	}

	/** A new line not printed yet, or a cancelled line printed whose cancel ticket is not. */
	static boolean toPrint(JSONObject l)
	{
		int status = l.optInt("status");
		if(status == 1 || status == 2)
			return !l.optBoolean("printed");
		return (status == 5 || status == 7) && l.optBoolean("printed") && !l.optBoolean("cancelPrinted");
	}

	static JSONObject getKitchenList(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject r = ok();
		for(String k : KEYS)
			Catalogue.column(r, k);
		for(JSONObject l : lines(s, u))
			if(toPrint(l))
				addRow(s, r, l, KEYS.length);
		return r;
	}

	/** orders: the line ids on a printed ticket ("12,15"). */
	static JSONObject updatePrintedOrder(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		for(String id : str(p, "orders").split(","))
		{
			JSONObject l = s.find("orderLines", "id", id.trim());
			if(l != null && toPrint(l))
				l.put(l.optBoolean("printed") ? "cancelPrinted" : "printed", true);
		}
		return ok();
	}
}
