// Stand-in for the bar POS back-end web service (not part of the app): paying a table's bill (whole, in parts, by items) and the stock the cashier reloads after it.
package pubserver;

import static pubserver.PubServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Records these methods write (see Orders.java for orders and orderLines, Accounts.java for sales):
 *   invoices {id, saleId (the branch's open sale when paid), branchId, tableId (text; "" for a packing order),
 *             referenceId (the app's request time), create_date (ms), cashier, paidBy (the caller's display name),
 *             status (1 normal, 2 void), discount (int %), serviceCharge (int %, 0 for packing), gst (int %),
 *             discountType (0 %, 1 $), discountPrice (the bill discount as sent), paymentType (of the last payment),
 *             cashPaid (cash tendered for the last payment, 0 for a card), total (the bill total after discount,
 *             service charge, GST and rounding: Orders.billTotal of the lines paid, as the screen shows it),
 *             orderBy (the lines' waiter names joined by ","),
 *             paidList [{id, paymentType 1-7, amount}] (the parts paid first, then the last payment; change not counted;
 *                       the amounts add up to total),
 *             items [{id (= the order line's id), itemId, name, price (unit), quantity, discount (int %),
 *                     discountAmount ($ per unit, as the bill took it: Orders.unitDiscount), takeAway,
 *                     remark (display text: remark names, free text, packing name), extraCharge ($ per unit:
 *                     remark, extra and packing charges), orderPersonId (the waiter's user id)}]}
 *            A line's amount is r2(price*q) - r2(discountAmount*q) + r2(extraCharge*q); the items add up to the
 *            subtotal that total is taken from. Bundle children (price 0) are not items: they stay order lines
 *            marked with the invoice and invoiceItemId = their bundle's item id, as Orders.moveInvoiceItem marks them.
 *            Only these methods make invoices; a new one takes newInvoiceId (ids reserved by open orders are skipped).
 *   orders   + invoiceId: reserved by the first partial payment (makePayment fullPayment=false), printed on every
 *            part's receipt and used by the invoice the last payment makes; the parts stay in orders.paidList until then.
 *   orderLines paid: invoiceId, invoiceItemId (= the line's own id), paymentType set, so they leave the bill
 *            (Orders.liveLines) but keep their order, status and kitchen fields. A line paid in part by
 *            makeSplitBillPayment is split in two: the paid units become a new line (new id).
 * A bill fully paid closes its order and frees its table (persons, baby chairs and customer name reset).
 * Stock (items.availability) is not counted down by a payment.
 */
public class Payments
{
	static void register(Map<String, Method> m)
	{
		m.put("makePayment", Payments::makePayment);
		m.put("makeSplitBillPayment", Payments::makeSplitBillPayment);
		m.put("getAllItemsAvailability", Payments::getAllItemsAvailability);
	}

	/** One more than every invoice id in use or reserved by an order. */
	public static int newInvoiceId(Store s)
	{
		int id = s.nextId("invoices");
		for(JSONObject o : s.rows("orders"))
			id = Math.max(id, o.optInt("invoiceId", 0) + 1);
		return id;
	}

	/** The reason the caller cannot take a payment on that table now, or null. */
	static JSONObject refused(Store s, JSONObject u, JSONObject order, int paymentType)
	{
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		if(u.optInt("account_type") > 3)
			return fail(NO_AUTHORIZED, "This account cannot take payments.");
		if(Accounts.openSaleOf(s, s.branchId(u)) == null)
			return fail(MAKE_PAYMENT_FAILED, "Please open the sale first.");
		if(order == null || Orders.liveLines(s, order).isEmpty())
			return fail(MAKE_PAYMENT_FAILED, "This table has nothing to pay.");
		if(paymentType < 1 || paymentType > 7)
			return fail(MAKE_PAYMENT_FAILED, "Please choose a payment type.");
		return null;
	}

	static double paid(JSONObject order)
	{
		double paid = 0;
		JSONArray list = order.optJSONArray("paidList");
		for(int i = 0; list != null && i < list.length(); i++)
			paid += list.optJSONObject(i).optDouble("amount", 0);
		return paid;
	}

	static JSONObject payment(int id, int paymentType, double amount) throws Exception
	{
		JSONObject pay = new JSONObject();
		pay.put("id", id);
		pay.put("paymentType", paymentType);
		pay.put("amount", round2(amount));
		return pay;
	}

	/**
	 * fullPayment=false: a part (cash = its amount, above 0 and below what is left) joins the bill's
	 * paidList. Otherwise the rest of the bill is paid (cash at least that much for type 1) and invoiced.
	 */
	static JSONObject makePayment(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		JSONObject order = u == null ? null : Orders.openOrder(s, s.branchId(u), intp(p, "tableId"));
		int paymentType = intp(p, "paymentType");
		JSONObject refused = refused(s, u, order, paymentType);
		if(refused != null)
			return refused;
		double total = Orders.billTotal(s, order, intp(p, "discountType"), intp(p, "discount"), dbl(p, "discountPrice"));
		double due = round2(total - paid(order)), cash = round2(dbl(p, "cash"));
		JSONArray paidList = order.getJSONArray("paidList");
		JSONObject r;
		if(!bool(p, "fullPayment"))
		{
			if(cash <= 0 || cash >= due)
				return fail(MAKE_PAYMENT_FAILED, "Cash amount must greater than 0 and less than total");
			if(order.optInt("invoiceId", 0) == 0)
				order.put("invoiceId", newInvoiceId(s));
			paidList.put(payment(paidList.length() + 1, paymentType, cash));
			r = reply(s, order.getInt("invoiceId"), s.now(), order.getInt("tableId"), paymentType);
			r.put("paidList", paidList);
		}
		else
		{
			if(paymentType == 1 && cash < due)
				return fail(MAKE_PAYMENT_FAILED, "Cash amount less than total");
			JSONArray all = new JSONArray(paidList.toString());
			all.put(payment(all.length() + 1, paymentType, due));
			int id = order.optInt("invoiceId", 0) > 0 ? order.getInt("invoiceId") : newInvoiceId(s);
			JSONObject inv = invoice(s, u, order, id, Orders.liveLines(s, order), p, total, all);
			close(s, order);
			r = reply(s, id, inv.getLong("create_date"), order.getInt("tableId"), paymentType);
		}
		r.put("fullPayment", bool(p, "fullPayment"));
		return r;
	}

	/**
	 * Pays the units of the lines in selectedList {orderCartId:[line ids], orderCartItemQuantity:[units]}
	 * as one invoice; the bill discount, service charge and GST apply to them alone.
	 */
	static JSONObject makeSplitBillPayment(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		JSONObject order = u == null ? null : Orders.openOrder(s, s.branchId(u), intp(p, "tableId"));
		int paymentType = intp(p, "paymentType");
		JSONObject refused = refused(s, u, order, paymentType);
		if(refused != null)
			return refused;
		JSONObject selected = new JSONObject(str(p, "selectedList").equals("") ? "{}" : str(p, "selectedList"));
		JSONArray ids = selected.optJSONArray("orderCartId"), units = selected.optJSONArray("orderCartItemQuantity");
		List<JSONObject> lines = Orders.liveLines(s, order), parts = new ArrayList<JSONObject>();
		for(int i = 0; ids != null && i < ids.length(); i++)
		{
			JSONObject line = null;
			for(JSONObject l : lines)
				if(l.getInt("id") == ids.getInt(i) && l.optInt("bundleId") == 0)
					line = l;
			int q = units == null ? 0 : units.optInt(i);
			if(line == null || q < 1 || q > line.getInt("quantity"))
				return fail(MAKE_PAYMENT_FAILED, "Please select items of this bill.");
			JSONObject part = new JSONObject(line.toString());
			part.put("quantity", q);
			parts.add(part);
		}
		if(parts.isEmpty())
			return fail(MAKE_PAYMENT_FAILED, "Please select at least one item");
		double total = Orders.billTotal(s, order.getInt("tableId"), parts, intp(p, "discountType"), intp(p, "discount"), dbl(p, "discountPrice"));
		if(paymentType == 1 && round2(dbl(p, "cash")) < total)
			return fail(MAKE_PAYMENT_FAILED, "Cash amount less than total");

		for(int i = 0; i < parts.size(); i++)
		{
			JSONObject part = parts.get(i), line = s.find("orderLines", "id", part.get("id"));
			int q = part.getInt("quantity"), left = line.getInt("quantity") - q;
			if(left == 0)
			{
				parts.set(i, line);
				continue;
			}
			part.remove("id");
			part.put("prepared", Math.min(q, line.optInt("prepared")));
			line.put("prepared", line.optInt("prepared") - part.getInt("prepared"));
			line.put("quantity", left);
			s.insert("orderLines", part);
			JSONObject item = s.find("items", "id", line.get("itemId"));
			int children = q * (item == null ? 0 : (int)item.optDouble("childValue", 0));
			for(JSONObject c : Orders.liveLines(s, order))
				if(c.optInt("bundleId") == line.getInt("id") && children-- > 0)
					c.put("bundleId", part.getInt("id"));
		}
		JSONArray paidList = new JSONArray();
		paidList.put(payment(1, paymentType, total));
		JSONObject inv = invoice(s, u, order, newInvoiceId(s), parts, p, total, paidList);
		if(Orders.liveLines(s, order).isEmpty())
			close(s, order);
		return reply(s, inv.getInt("id"), inv.getLong("create_date"), order.getInt("tableId"), paymentType);
	}

	static JSONObject reply(Store s, int invoiceId, long date, int tableId, int paymentType) throws Exception
	{
		JSONObject r = ok();
		r.put("invoiceId", "" + invoiceId);
		r.put("createDate", date);
		r.put("packingNo", tableId < 0 ? "" + -tableId : "");
		r.put("paymentType", paymentType);
		return r;
	}

	/** Makes the invoice of those lines of the bill (top-level ones; bundle children go with their bundle) and marks them paid. */
	static JSONObject invoice(Store s, JSONObject u, JSONObject order, int id, List<JSONObject> lines, Map<String, String> p,
			double total, JSONArray paidList) throws Exception
	{
		int tableId = order.getInt("tableId"), paymentType = intp(p, "paymentType");
		JSONObject inv = new JSONObject();
		inv.put("id", id);
		inv.put("saleId", Accounts.openSaleOf(s, s.branchId(u)).getInt("id"));
		inv.put("branchId", s.branchId(u));
		inv.put("tableId", tableId > 0 ? "" + tableId : "");
		inv.put("referenceId", str(p, "referenceId"));
		inv.put("create_date", s.now());
		inv.put("cashier", u.optString("display_name"));
		inv.put("paidBy", u.optString("display_name"));
		inv.put("status", 1);
		inv.put("discount", intp(p, "discount"));
		inv.put("serviceCharge", tableId > 0 ? Catalogue.charges(s).optInt("serviceCharge", 0) : 0);
		inv.put("gst", Catalogue.charges(s).optInt("gst", 0));
		inv.put("discountType", intp(p, "discountType"));
		inv.put("discountPrice", dbl(p, "discountPrice"));
		inv.put("paymentType", paymentType);
		inv.put("cashPaid", round2(dbl(p, "cash")));
		inv.put("total", total);
		List<String> waiters = new ArrayList<String>();
		JSONArray items = new JSONArray();
		for(JSONObject l : lines)
		{
			if(!l.optString("waiterName").equals("") && !waiters.contains(l.optString("waiterName")))
				waiters.add(l.optString("waiterName"));
			if(l.optInt("bundleId") > 0)
				continue;
			items.put(item(s, l));
			for(JSONObject c : Orders.liveLines(s, order))
				if(c.optInt("bundleId") == l.getInt("id"))
					markPaid(c, id, l.getInt("id"), paymentType);
			markPaid(l, id, l.getInt("id"), paymentType);
		}
		inv.put("orderBy", String.join(",", waiters));
		inv.put("paidList", paidList);
		inv.put("items", items);
		return s.insert("invoices", inv);
	}

	static void markPaid(JSONObject line, int invoiceId, int invoiceItemId, int paymentType) throws Exception
	{
		line.put("invoiceId", invoiceId);
		line.put("invoiceItemId", invoiceItemId);
		line.put("paymentType", paymentType);
	}

	/** An invoice line of an order line: remark, extra and packing charges folded into extraCharge. */
	static JSONObject item(Store s, JSONObject l) throws Exception
	{
		List<String> remarks = new ArrayList<String>();
		for(String id : l.optString("remark").split(","))
		{
			JSONObject remark = id.equals("") ? null : s.find("remarks", "id", id);
			if(remark != null)
				remarks.add(remark.optString("name"));
		}
		String text = String.join(",", remarks) + l.optString("remarkOthers");
		if(!l.optString("packingName").equals(""))
			text += (text.equals("") ? "" : ",") + l.optString("packingName");
		JSONObject it = new JSONObject();
		it.put("id", l.getInt("id"));
		it.put("itemId", l.getInt("itemId"));
		it.put("name", l.optString("name"));
		it.put("price", l.optDouble("price", 0));
		it.put("quantity", l.getInt("quantity"));
		it.put("discount", l.optInt("discountType") == 0 ? l.optInt("discount") : 0);
		it.put("discountAmount", Orders.unitDiscount(s, l));
		it.put("takeAway", l.optBoolean("takeAway", false));
		it.put("remark", text);
		it.put("extraCharge", round2(Orders.unitCharges(s, l) + l.optDouble("packingCharge", 0)));
		it.put("orderPersonId", l.optInt("waiterId"));
		return it;
	}

	/** The bill is paid: its order closes and its table is free again. */
	static void close(Store s, JSONObject order) throws Exception
	{
		order.put("closed", true);
		order.put("closeTime", s.now());
		JSONObject t = s.find("tables", "id", order.get("tableId"));
		if(t == null)
			return;
		t.put("noOfPerson", 0);
		t.put("noOfBabyChair", 0);
		t.put("customerName", "");
	}

	/** Stock and status of every item: the app refreshes its menu with them after a payment. */
	static JSONObject getAllItemsAvailability(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject r = ok();
		for(String k : new String[]{"id", "availability", "status"})
			Catalogue.column(r, k);
		for(JSONObject it : s.rows("items"))
		{
			r.getJSONArray("id").put(it.getInt("id"));
			r.getJSONArray("availability").put(it.optInt("availability", 0));
			r.getJSONArray("status").put(it.optInt("status", 1));
		}
		return r;
	}
}
