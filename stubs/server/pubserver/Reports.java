// Stand-in for the bar POS back-end web service (not part of the app): transactions (invoice list, receipt, void), sale reports, the sales chart's list, the inventory report, and their CSV exports.
package pubserver;

import static pubserver.PubServer.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Everything here is computed from the records other groups write: invoices (Payments.java), sales and sessions
 * (Accounts.java), items (Catalogue.java). A sale session is a sales row: openingDate = openTime, closingDate =
 * closeTime (0 while open); its openId and closeId are both the sale's id. A sale's figures are Accounts.figures
 * (those closeSale answers), so a voided invoice leaves the revenue; its item lines are the lines of its invoices not
 * void, each Staff.amount; its users are the sessions of its branch that overlap it, with the total of the invoices
 * each took (cashier = the user's display name) while logged in.
 *
 * Records these methods write:
 *   invoices         status 2 (void) by voidInvoice (the caller needs modify_invoice).
 *   sales            cheque by updateSalesCheque.
 *   inventoryReports {id, date (ms: the report's date, its key in the app), savedAt (ms), userId,
 *                     rows [{itemId, startBalance, sold, stockIn, endBalance}]}
 *                    insertInventoryReport saves one (or rewrites the one of that date) and sets each row's item
 *                    availability (stock) to its endBalance. The current report starts from the items' availability;
 *                    sold = units on invoices not void made since the last save (a bundle also takes childValue units of
 *                    its child off the child's end balance, as the app's rows do).
 * Exports write CSV files into the folder named by the system property export.dir (default: pubserver-export under
 * java.io.tmpdir), as the salary export does: invoices_<opening time>.csv (the invoices of a sale session),
 * sales_YYYY-MM.csv (the sales opened in that month), inventory_YYYY-MM.csv (the reports dated in that month).
 */
public class Reports
{
	static void register(Map<String, Method> m)
	{
		m.put("getInvoiceDateList", Reports::getInvoiceDateList);
		m.put("getInvoiceList", Reports::getInvoiceList);
		m.put("getInvoiceDetails", Reports::getInvoiceDetails);
		m.put("voidInvoice", Reports::voidInvoice);
		m.put("exportInvoicesReport", Reports::exportInvoicesReport);
		m.put("getSalesList", Reports::getSalesList);
		m.put("getSaleDetailsNew", Reports::getSaleDetailsNew);
		m.put("getTodaySaleDetailsNew", Reports::getTodaySaleDetailsNew);
		m.put("updateSalesCheque", Reports::updateSalesCheque);
		m.put("exportSalesReport", Reports::exportSalesReport);
		m.put("getInventoryReportDate", Reports::getInventoryReportDate);
		m.put("getInventoryReport", Reports::getInventoryReport);
		m.put("insertInventoryReport", Reports::insertInventoryReport);
		m.put("exportInventoryReport", Reports::exportInventoryReport);
	}

	// ---------- transactions ----------

	/** Every sale session of the caller's branch. */
	static JSONObject getInvoiceDateList(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject r = ok();
		Catalogue.column(r, "openingDate");
		Catalogue.column(r, "closingDate");
		for(JSONObject sale : s.findAll("sales", "branchId", s.branchId(u)))
		{
			r.getJSONArray("openingDate").put(sale.optLong("openTime"));
			r.getJSONArray("closingDate").put(sale.optLong("closeTime"));
		}
		return r;
	}

	/** Every invoice of the caller's branch, in one page (counter 0). */
	static JSONObject getInvoiceList(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(GET_INVOICE_LIST_FAILED, "Invalid username or password.");
		String[] keys = {"id", "cashier", "create_date", "status", "discount", "serviceCharge", "gst", "discountType",
				"discountPrice", "paymentType", "cashPaid", "tableId", "total", "orderBy", "paidBy"};
		JSONObject r = ok();
		for(String k : keys)
			Catalogue.column(r, k);
		for(JSONObject inv : s.findAll("invoices", "branchId", s.branchId(u)))
			for(String k : keys)
				r.getJSONArray(k).put(k.equals("id") ? "" + inv.getInt("id") : inv.get(k));
		r.put("counter", 0);
		return r;
	}

	static JSONObject invoiceOf(Store s, JSONObject u, Map<String, String> p)
	{
		JSONObject inv = s.find("invoices", "id", intp(p, "invoiceId"));
		return inv == null || inv.optInt("branchId") != s.branchId(u) ? null : inv;
	}

	/**
	 * The invoice's lines; paidList holds the payments before the last one, which the receipt prints from the
	 * invoice's paymentType and cashPaid (as the bill's receipt does when it is paid).
	 */
	static JSONObject getInvoiceDetails(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(GET_INVOICE_DETAILS_FAILED, "Invalid username or password.");
		JSONObject inv = invoiceOf(s, u, p);
		if(inv == null)
			return fail(GET_INVOICE_DETAILS_FAILED, "No such invoice.");
		String[] keys = {"id", "name", "price", "discount", "discountAmount", "quantity", "takeAway", "remark", "extraCharge"};
		JSONObject r = ok();
		for(String k : keys)
			Catalogue.column(r, k);
		JSONArray items = inv.getJSONArray("items");
		for(int i = 0; i < items.length(); i++)
			for(String k : keys)
				r.getJSONArray(k).put(items.getJSONObject(i).get(k));
		JSONArray paid = inv.getJSONArray("paidList"), before = new JSONArray();
		for(int i = 0; i < paid.length() - 1; i++)
			before.put(paid.get(i));
		r.put("tableId", inv.optString("tableId"));
		r.put("paidList", before);
		return r;
	}

	static JSONObject voidInvoice(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		if(u.optInt("modify_invoice") != 1)
			return fail(NO_AUTHORIZED, "You are not authorized to do this action");
		JSONObject inv = invoiceOf(s, u, p);
		if(inv == null)
			return fail(VOID_INVOICE_FAILED, "No such invoice.");
		if(inv.optInt("status", 1) == 2)
			return fail(VOID_INVOICE_FAILED, "Invoice " + inv.getInt("id") + " is already void.");
		inv.put("status", 2);
		return ok();
	}

	/** The branch's invoices made from openingDate to closingDate (0: until now). */
	static JSONObject exportInvoicesReport(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		long from = (long)dbl(p, "openingDate"), to = (long)dbl(p, "closingDate") == 0 ? s.now() : (long)dbl(p, "closingDate");
		StringBuilder csv = line(new StringBuilder(), "Invoice", "Date", "Table", "Cashier", "Order by", "Paid by", "Payment type", "Status", "Total");
		for(JSONObject inv : s.findAll("invoices", "branchId", s.branchId(u)))
			if(inv.optLong("create_date") >= from && inv.optLong("create_date") <= to)
				line(csv, inv.getInt("id"), time(inv.optLong("create_date")), inv.optString("tableId"), inv.optString("cashier"),
						inv.optString("orderBy"), inv.optString("paidBy"), Orders.PAYMENT_TYPES[inv.optInt("paymentType", 1) - 1],
						inv.optInt("status", 1) == 2 ? "Void" : "Paid", inv.optDouble("total", 0));
		return export(new SimpleDateFormat("'invoices_'yyyy-MM-dd_HHmmss'.csv'", Locale.ROOT).format(new Date(from)), csv);
	}

	// ---------- sales ----------

	/** The branch's closed sales (the open one has no closing date to show). */
	static JSONObject getSalesList(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(GET_SALES_LIST_FAILED, "Invalid username or password.");
		JSONObject r = ok();
		for(String k : new String[]{"openId", "closeId", "openingDate", "closingDate", "revenue"})
			Catalogue.column(r, k);
		for(JSONObject sale : s.findAll("sales", "branchId", s.branchId(u)))
			if(sale.optLong("closeTime") > 0)
			{
				r.getJSONArray("openId").put("" + sale.getInt("id"));
				r.getJSONArray("closeId").put("" + sale.getInt("id"));
				r.getJSONArray("openingDate").put(sale.optLong("openTime"));
				r.getJSONArray("closingDate").put(sale.optLong("closeTime"));
				r.getJSONArray("revenue").put(Accounts.figures(s, sale).getJSONArray("revenue").getDouble(0));
			}
		return r;
	}

	static JSONObject saleOf(Store s, JSONObject u, Map<String, String> p)
	{
		JSONObject sale = s.find("sales", "id", str(p, "openSaleId").trim());
		return sale == null || sale.optInt("branchId") != s.branchId(u) ? null : sale;
	}

	static JSONObject getSaleDetailsNew(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(GET_SALES_DETAILS_FAILED, "Invalid username or password.");
		JSONObject sale = saleOf(s, u, p);
		if(sale == null)
			return fail(GET_SALES_DETAILS_FAILED, "No such sale.");
		return details(s, sale, sale.optLong("closeTime") > 0 ? sale.optLong("closeTime") : s.now(), sale.optString("closedByName"));
	}

	/** The report of the branch's open sale until now. */
	static JSONObject getTodaySaleDetailsNew(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(GET_SALES_DETAILS_FAILED, "Invalid username or password.");
		JSONObject sale = Accounts.openSaleOf(s, s.branchId(u));
		if(sale == null)
			return fail(GET_SALES_DETAILS_FAILED, "No sale is open.");
		return details(s, sale, s.now(), u.optString("display_name"));
	}

	/** A sale's report: its figures, its users and its items sold. */
	static JSONObject details(Store s, JSONObject sale, long closeSaleTime, String displayName) throws Exception
	{
		JSONObject r = Accounts.figures(s, sale);
		r.put("closeSaleTime", closeSaleTime);
		r.put("displayName", displayName);
		r.put("cheque", sale.optDouble("cheque", 0));
		List<JSONObject> invoices = s.findAll("invoices", "saleId", sale.get("id"));
		long from = sale.optLong("openTime"), to = sale.optLong("closeTime") > 0 ? sale.optLong("closeTime") : s.now();

		String[] userKeys = {"id", "userId", "name", "loginTime", "logoutTime", "lastRevenue"};
		for(String k : userKeys)
			Catalogue.column(r, k);
		for(JSONObject session : s.findAll("sessions", "branchId", sale.optInt("branchId")))
		{
			long in = session.optLong("loginTime"), out = session.optLong("logoutTime");
			JSONObject user = s.find("users", "id", session.opt("userId"));
			if(user == null || in > to || (out > 0 && out < from))
				continue;
			double revenue = 0;
			for(JSONObject inv : invoices)
				if(inv.optInt("status", 1) != 2 && inv.optString("cashier").equals(user.optString("display_name"))
						&& inv.optLong("create_date") >= in && (out == 0 || inv.optLong("create_date") <= out))
					revenue += inv.optDouble("total", 0);
			Object[] values = {session.getInt("id"), user.getInt("id"), user.optString("display_name"), in, out, round2(revenue)};
			for(int i = 0; i < values.length; i++)
				r.getJSONArray(userKeys[i]).put(values[i]);
		}

		Map<Integer, double[]> sold = new LinkedHashMap<Integer, double[]>();
		for(JSONObject inv : invoices)
			if(inv.optInt("status", 1) != 2)
				for(int i = 0; i < inv.getJSONArray("items").length(); i++)
				{
					JSONObject line = inv.getJSONArray("items").getJSONObject(i);
					double[] q = sold.computeIfAbsent(line.getInt("itemId"), k -> new double[2]);
					q[0] += line.optInt("quantity");
					q[1] += Staff.amount(line);
				}
		for(String k : new String[]{"itemId", "itemCode", "itemName", "category", "quantity", "availability", "total"})
			Catalogue.column(r, k);
		for(Map.Entry<Integer, double[]> e : sold.entrySet())
		{
			JSONObject item = s.find("items", "id", e.getKey());
			JSONObject price = s.find("itemPrices", "itemId", e.getKey());
			r.getJSONArray("itemId").put((int)e.getKey());
			r.getJSONArray("itemCode").put(item == null ? "" : item.optString("code"));
			r.getJSONArray("itemName").put(item == null ? "" : item.optString("name"));
			r.getJSONArray("category").put(price == null ? "" : Catalogue.categoryName(s, price.optInt("categoryId")));
			r.getJSONArray("quantity").put((int)e.getValue()[0]);
			r.getJSONArray("availability").put(item == null ? 0 : item.optInt("availability"));
			r.getJSONArray("total").put(round2(e.getValue()[1]));
		}
		return r;
	}

	static JSONObject updateSalesCheque(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject sale = saleOf(s, u, p);
		if(sale == null)
			return fail(GET_SALES_DETAILS_FAILED, "No such sale.");
		double cheque = dbl(p, "cheque");
		if(cheque < 0 || Double.isNaN(cheque) || Double.isInfinite(cheque))
			return fail(GET_SALES_DETAILS_FAILED, "Invalid cheque amount.");
		sale.put("cheque", round2(cheque));
		return ok();
	}

	/** The branch's sales opened in the month of "date" (the app's picker chooses a month). */
	static JSONObject exportSalesReport(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(EXPORT_SALES_REPORT_FAILED, "Invalid username or password.");
		long month = Staff.monthOf((long)dbl(p, "date"));
		StringBuilder csv = line(new StringBuilder(), "Opened", "Closed", "Opening cash", "Revenue", "Cash", "NETS", "Credit card",
				"VISA", "Master", "Amex", "Diner", "Cheque", "Voided", "Voided amount");
		for(JSONObject sale : s.findAll("sales", "branchId", s.branchId(u)))
			if(Staff.monthOf(sale.optLong("openTime")) == month)
			{
				JSONObject f = Accounts.figures(s, sale);
				line(csv, time(sale.optLong("openTime")), sale.optLong("closeTime") > 0 ? time(sale.optLong("closeTime")) : "",
						f.getJSONArray("openingCash").getDouble(0), f.getJSONArray("revenue").getDouble(0),
						f.getJSONArray("cash").getDouble(0), f.getJSONArray("nets").getDouble(0), f.getJSONArray("creditCard").getDouble(0),
						f.getJSONArray("visa").getDouble(0), f.getJSONArray("master").getDouble(0), f.getJSONArray("amex").getDouble(0),
						f.getJSONArray("diner").getDouble(0), sale.optDouble("cheque", 0), f.getInt("voidedQuantity"),
						f.getDouble("voidedAmount"));
			}
		return export(String.format(Locale.ROOT, "sales_%tY-%<tm.csv", month), csv);
	}

	// ---------- inventory ----------

	/** The saved reports, each labelled with its date. */
	static JSONObject getInventoryReportDate(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject r = ok();
		Catalogue.column(r, "date");
		Catalogue.column(r, "openCloseTime");
		for(JSONObject report : s.rows("inventoryReports"))
		{
			r.getJSONArray("date").put(report.getLong("date"));
			r.getJSONArray("openCloseTime").put(new SimpleDateFormat("dd MMM yyyy hh:mm:ssa").format(new Date(report.getLong("date"))));
		}
		return r;
	}

	/** reportDate 0: the current report (editable); otherwise the saved report of that date. */
	static JSONObject getInventoryReport(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		long date = (long)dbl(p, "reportDate");
		JSONObject report = date == 0 ? null : s.find("inventoryReports", "date", date);
		if(date != 0 && report == null)
			return fail(GET_ITEM_LIST_FAILED, "No inventory report of that date.");
		JSONArray rows = new JSONArray();
		if(report != null)
			for(int i = 0; i < report.getJSONArray("rows").length(); i++)
			{
				JSONObject saved = report.getJSONArray("rows").getJSONObject(i);
				JSONObject item = s.find("items", "id", saved.get("itemId"));
				rows.put(row(item, saved.getDouble("startBalance"), saved.getDouble("sold"), saved.getDouble("stockIn"), saved.getDouble("endBalance")));
			}
		else
		{
			Map<Integer, Double> sold = soldSince(s);
			for(JSONObject item : s.rows("items"))
			{
				double start = item.optInt("availability"), end = start - sold.getOrDefault(item.getInt("id"), 0.0);
				for(JSONObject bundle : s.findAll("items", "child", item.getInt("id")))
					end -= sold.getOrDefault(bundle.getInt("id"), 0.0) * bundle.optDouble("childValue", 0);
				rows.put(row(item, start, sold.getOrDefault(item.getInt("id"), 0.0), 0, end));
			}
		}
		JSONObject r = ok();
		r.put("reportDate", date);
		r.put("editable", report == null);
		r.put("inventoryReport", rows);
		return r;
	}

	static JSONObject row(JSONObject item, double start, double sold, double stockIn, double end) throws Exception
	{
		JSONObject o = new JSONObject();
		o.put("itemId", item.getInt("id"));
		o.put("itemName", item.optString("name"));
		o.put("startBalance", round2(start));
		o.put("sold", round2(sold));
		o.put("stockIn", round2(stockIn));
		o.put("endBalance", round2(end));
		o.put("childId", item.optInt("child"));
		o.put("childValue", round2(item.optDouble("childValue", 0)));
		return o;
	}

	/** Units of each item on the invoices not void made since the last saved report. */
	static Map<Integer, Double> soldSince(Store s)
	{
		long since = 0;
		for(JSONObject report : s.rows("inventoryReports"))
			since = Math.max(since, report.optLong("savedAt"));
		Map<Integer, Double> sold = new LinkedHashMap<Integer, Double>();
		for(JSONObject inv : s.rows("invoices"))
			if(inv.optInt("status", 1) != 2 && inv.optLong("create_date") > since)
				for(int i = 0; i < inv.optJSONArray("items").length(); i++)
				{
					JSONObject line = inv.optJSONArray("items").optJSONObject(i);
					sold.merge(line.optInt("itemId"), line.optDouble("quantity", 0), Double::sum);
				}
		return sold;
	}

	/** Saves the rows as the report of reportDate (now when 0) and sets each item's stock to its end balance. */
	static JSONObject insertInventoryReport(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONArray sent = new JSONObject(str(p, "reportData").equals("") ? "{}" : str(p, "reportData")).optJSONArray("reportData");
		if(sent == null)
			return fail(INSERT_ITEM_FAILED, "Failed to insert inventory report");
		JSONArray rows = new JSONArray();
		for(int i = 0; i < sent.length(); i++)
		{
			JSONObject o = sent.getJSONObject(i), row = new JSONObject();
			if(s.find("items", "id", o.opt("itemId")) == null)
				return fail(INSERT_ITEM_FAILED, "No such item.");
			row.put("itemId", o.getInt("itemId"));
			for(String k : new String[]{"startBalance", "sold", "stockIn", "endBalance"})
				row.put(k, round2(o.getDouble(k)));
			rows.put(row);
		}
		long date = (long)dbl(p, "reportDate");
		JSONObject report = date == 0 ? null : s.find("inventoryReports", "date", date);
		if(report == null)
		{
			report = new JSONObject();
			report.put("date", date == 0 ? s.now() : date);
			s.insert("inventoryReports", report);
		}
		report.put("savedAt", s.now());
		report.put("userId", u.getInt("id"));
		report.put("rows", rows);
		for(int i = 0; i < rows.length(); i++)
			s.find("items", "id", rows.getJSONObject(i).get("itemId")).put("availability", (int)Math.round(rows.getJSONObject(i).getDouble("endBalance")));
		return ok();
	}

	/** The reports dated in the month of "date" (the app's picker chooses a month). */
	static JSONObject exportInventoryReport(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		long month = Staff.monthOf((long)dbl(p, "date"));
		StringBuilder csv = line(new StringBuilder(), "Report date", "Item", "Start balance", "Sold", "Stock in", "End balance");
		for(JSONObject report : s.rows("inventoryReports"))
			if(Staff.monthOf(report.getLong("date")) == month)
				for(int i = 0; i < report.getJSONArray("rows").length(); i++)
				{
					JSONObject row = report.getJSONArray("rows").getJSONObject(i);
					JSONObject item = s.find("items", "id", row.get("itemId"));
					line(csv, time(report.getLong("date")), item.optString("name"), row.getDouble("startBalance"), row.getDouble("sold"),
							row.getDouble("stockIn"), row.getDouble("endBalance"));
				}
		return export(String.format(Locale.ROOT, "inventory_%tY-%<tm.csv", month), csv);
	}

	// ---------- CSV files ----------

	/** Appends one CSV line: text quoted, money with two decimals. */
	static StringBuilder line(StringBuilder csv, Object... values)
	{
		for(int i = 0; i < values.length; i++)
		{
			Object v = values[i];
			csv.append(i == 0 ? "" : ",").append(v instanceof Double ? String.format(Locale.ROOT, "%.2f", v)
					: v instanceof String ? '"' + ((String)v).replace("\"", "\"\"") + '"' : v);
		}
		return csv.append('\n');
	}

	static String time(long ms)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(ms));
	}

	/** Writes the file into the export folder and answers result 0 with its path. */
	static JSONObject export(String name, StringBuilder csv) throws Exception
	{
		File dir = new File(System.getProperty("export.dir", new File(System.getProperty("java.io.tmpdir"), "pubserver-export").getPath()));
		File file = new File(dir, name);
		try
		{
			Files.createDirectories(dir.toPath());
			Files.write(file.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch(IOException e)
		{
			return fail(EXPORT_SALES_REPORT_FAILED, "Could not write " + name + ".");
		}
		JSONObject r = ok();
		r.put("errorMessage", "");
		r.put("file", file.getPath());
		return r;
	}
}
