// Stand-in for the bar POS back-end web service (not part of the app): licence check, login/logout, branch, item colours, open/close sale.
package pubserver;

import static pubserver.PubServer.*;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Records these methods write:
 *   sessions {id (= userAccessId), userId, branchId (0 until chosen), loginTime, logoutTime (0 = still logged in)}
 *            loginUser adds one; selectBranch sets branchId; logoutUser sets logoutTime on the user's open ones.
 *   sales    {id, branchId, openingCash, userAccessId, openedBy (user id), openTime,
 *             closeTime (0 = open), closedBy (user id), closedByName, revenue (set at close),
 *             cheque (set by updateSalesCheque, Reports.java; 0 if absent)}
 *            One open sale per branch: find it with Accounts.openSaleOf(store, branchId).
 *
 * Records closeSale reads (written by the order/payment/void methods of other files):
 *   invoices {id, saleId (= id of the branch's open sale when the invoice is made), branchId,
 *             create_date (ms), status (1 normal, 2 void), total (double, the bill total after discount,
 *             service charge, GST and rounding),
 *             paidList [{id, paymentType (1 Cash, 2 NETS, 3 Credit Card, 4 VISA, 5 Master, 6 Amex, 7 Diner),
 *                        amount (double, money taken for this bill, change already deducted)}],
 *             items [{itemId, price, quantity, discountAmount, extraCharge}] (lines, as Payments.java writes them)}
 *            An invoice without a paidList counts as one payment of its "paymentType" for its "total".
 *            Status 2 invoices count only in voidedQuantity (number of voided invoices) and voidedAmount
 *            (sum of their totals); the others give revenue and the per-type amounts and counts.
 *            Each amount is [All, Food, Beverage]: an invoice's revenue and payments are shared between Food and
 *            Beverage in proportion to the amounts (Staff.amount) of its lines whose item (items.inform) goes to the
 *            kitchen (1: Food) or the bar (3: Beverage); lines of other items count in All only. Opening cash is in All.
 *   orders   {id, branchId, tableId, closed (boolean)}: an order of the branch with closed false makes
 *            closeSale answer CUSTOMER_NOT_YET_CHECK_OUT unless forceClose=true. Orders without a
 *            branchId count for every branch.
 */
public class Accounts
{
	static void register(Map<String, Method> m)
	{
		m.put("deviceVerification", Accounts::deviceVerification);
		m.put("loginUser", Accounts::loginUser);
		m.put("logoutUser", Accounts::logoutUser);
		m.put("selectBranch", Accounts::selectBranch);
		m.put("getItemColorList", Accounts::getItemColorList);
		m.put("openSale", Accounts::openSale);
		m.put("closeSale", Accounts::closeSale);
	}

	/** The branch's open sale, or null. */
	public static JSONObject openSaleOf(Store s, int branchId)
	{
		for(JSONObject sale : s.findAll("sales", "branchId", branchId))
			if(sale.optLong("closeTime", 0) == 0)
				return sale;
		return null;
	}

	/** The licence check always refuses: no code and no device ever passes. */
	static JSONObject deviceVerification(Store s, Map<String, String> p)
	{
		if(str(p, "code").trim().equals(""))
			return fail(FILL_THE_CODE_MESSAGE, "Please enter the validation code of this device.");
		return fail(INVALID_CODE, "Invalid validation code.");
	}

	static JSONObject loginUser(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = p.containsKey("password") ? s.user(str(p, "username"), str(p, "password")) : null;
		if(u == null)
			return fail(LOGIN_USER_INVALID_ACCOUNT, "Invalid username or password.");
		JSONArray branches = u.optJSONArray("branches");
		if(branches == null || branches.length() == 0)
			return fail(NO_BRANCH_CAN_ACCESS, "This account has no branch to use.");

		int branchId = branches.length() == 1 ? branches.getInt(0) : 0;
		JSONObject session = new JSONObject();
		session.put("userId", u.getInt("id"));
		session.put("branchId", branchId);
		session.put("loginTime", s.now());
		session.put("logoutTime", 0);
		s.insert("sessions", session);

		JSONArray ids = new JSONArray(), names = new JSONArray();
		for(int i = 0; i < branches.length(); i++)
		{
			JSONObject b = s.find("branches", "id", branches.get(i));
			ids.put(branches.getInt(i));
			names.put(b == null ? "Branch " + branches.getInt(i) : b.optString("name"));
		}
		JSONObject r = ok();
		r.put("id", u.getInt("id"));
		r.put("display_name", u.optString("display_name"));
		r.put("userAccessId", session.getInt("id"));
		r.put("account_type", u.getInt("account_type"));
		for(String flag : new String[]{"cash_drawer", "modify_item", "modify_account", "modify_invoice", "modify_discount"})
			r.put(flag, u.optInt(flag, 0) == 1 ? 1 : 0);
		r.put("validation_code", s.setting("validation_code"));
		r.put("saleOpened", branchId > 0 && openSaleOf(s, branchId) != null);
		r.put("branchId", ids);
		r.put("branchName", names);
		return r;
	}

	/** Ends the user's sessions (logoutTime set); answers OK even if none was open. */
	static JSONObject logoutUser(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(LOGOUT_USER_FAILED, "Invalid username or password.");
		for(JSONObject session : s.findAll("sessions", "userId", u.get("id")))
			if(session.optLong("logoutTime", 0) == 0)
				session.put("logoutTime", s.now());
		return ok();
	}

	static JSONObject selectBranch(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		int branchId = intp(p, "branchId");
		JSONArray branches = u.optJSONArray("branches");
		boolean allowed = false;
		for(int i = 0; branches != null && i < branches.length(); i++)
			allowed |= branches.optInt(i) == branchId;
		if(!allowed || s.find("branches", "id", branchId) == null)
			return fail(SELECT_BRANCH_FAILED, "This account cannot use that branch.");

		JSONObject session = s.session(u);
		if(session == null)
		{
			session = new JSONObject();
			session.put("userId", u.getInt("id"));
			session.put("loginTime", s.now());
			session.put("logoutTime", 0);
			s.insert("sessions", session);
		}
		session.put("branchId", branchId);
		JSONObject r = ok();
		r.put("saleOpened", openSaleOf(s, branchId) != null);
		r.put("userAccessId", session.getInt("id"));
		return r;
	}

	static JSONObject getItemColorList(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONArray colors = new JSONArray();
		for(JSONObject c : s.rows("itemColors"))
		{
			JSONObject o = new JSONObject();
			o.put("id", c.getInt("id"));
			o.put("red", c.getInt("red"));
			o.put("green", c.getInt("green"));
			o.put("blue", c.getInt("blue"));
			colors.put(o);
		}
		JSONObject r = ok();
		r.put("itemColor", colors);
		return r;
	}

	static JSONObject openSale(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		if(u.optInt("account_type") > 3)
			return fail(NO_AUTHORIZED, "This account cannot open a sale.");
		int branchId = s.branchId(u);
		if(branchId == 0)
			return fail(OPEN_SALE_FAILED, "No branch selected.");
		if(openSaleOf(s, branchId) != null)
			return fail(SALE_ALREADY_OPEN, "The sale is already open.");
		double openingCash = dbl(p, "openingCash");
		if(openingCash < 0 || Double.isNaN(openingCash) || Double.isInfinite(openingCash))
			return fail(OPEN_SALE_FAILED, "Invalid opening cash.");

		JSONObject session = s.session(u);
		JSONObject sale = new JSONObject();
		sale.put("branchId", branchId);
		sale.put("openingCash", round2(openingCash));
		sale.put("userAccessId", p.containsKey("userAccessId") ? intp(p, "userAccessId") : session == null ? 0 : session.getInt("id"));
		sale.put("openedBy", u.getInt("id"));
		sale.put("openTime", s.now());
		sale.put("closeTime", 0);
		sale.put("closedBy", 0);
		sale.put("closedByName", "");
		s.insert("sales", sale);
		return ok();
	}

	static JSONObject closeSale(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		if(u.optInt("account_type") > 3)
			return fail(NO_AUTHORIZED, "This account cannot close a sale.");
		int branchId = s.branchId(u);
		JSONObject sale = openSaleOf(s, branchId);
		if(sale == null)
			return fail(SALE_ALREADY_CLOSED, "The sale is already closed.");
		if(!bool(p, "forceClose"))
			for(JSONObject o : s.rows("orders"))
				if(o.optInt("branchId", branchId) == branchId && !o.optBoolean("closed", false))
					return fail(CUSTOMER_NOT_YET_CHECK_OUT, "Some customers have not checked out yet. Close the sale anyway?");

		JSONObject r = figures(s, sale);
		long now = s.now();
		sale.put("closeTime", now);
		sale.put("closedBy", u.getInt("id"));
		sale.put("closedByName", u.optString("display_name"));
		sale.put("revenue", r.getJSONArray("revenue").getDouble(0));
		r.put("closeSaleTime", now);
		return r;
	}

	/**
	 * The figures of a sale from its invoices, as closeSale answers them (result 0): openingCash, revenue and
	 * the amount of each payment type (cash, nets, creditCard, visa, master, amex, diner) as [All, Food, Beverage],
	 * paymentTypeQty (7 counts), voidedQuantity, voidedAmount. The sale reports (Reports.java) answer the same.
	 */
	public static JSONObject figures(Store s, JSONObject sale) throws Exception
	{
		// [All, Food, Beverage] amounts and counts per payment type 1..7 at index type-1
		double[][] amount = new double[7][3];
		int[] qty = new int[7];
		double[] revenue = new double[3];
		double voidedAmount = 0;
		int voidedQuantity = 0;
		List<JSONObject> invoices = s.findAll("invoices", "saleId", sale.get("id"));
		for(JSONObject inv : invoices)
		{
			if(inv.optInt("status", 1) == 2)
			{
				voidedQuantity++;
				voidedAmount += inv.optDouble("total", 0);
				continue;
			}
			double[] share = shares(s, inv);
			add(revenue, inv.optDouble("total", 0), share);
			JSONArray paid = inv.optJSONArray("paidList");
			if(paid == null || paid.length() == 0)
			{
				int t = inv.optInt("paymentType", 0);
				if(t >= 1 && t <= 7)
				{
					add(amount[t - 1], inv.optDouble("total", 0), share);
					qty[t - 1]++;
				}
				continue;
			}
			for(int i = 0; i < paid.length(); i++)
			{
				JSONObject pay = paid.optJSONObject(i);
				int t = pay == null ? 0 : pay.optInt("paymentType", 0);
				if(t >= 1 && t <= 7)
				{
					add(amount[t - 1], pay.optDouble("amount", 0), share);
					qty[t - 1]++;
				}
			}
		}

		JSONObject r = ok();
		r.put("openingCash", split(new double[]{sale.optDouble("openingCash", 0), 0, 0}));
		r.put("revenue", split(revenue));
		String[] names = {"cash", "nets", "creditCard", "visa", "master", "amex", "diner"};
		JSONArray qtys = new JSONArray();
		for(int i = 0; i < 7; i++)
		{
			r.put(names[i], split(amount[i]));
			qtys.put(qty[i]);
		}
		r.put("paymentTypeQty", qtys);
		r.put("voidedQuantity", voidedQuantity);
		r.put("voidedAmount", round2(voidedAmount));
		return r;
	}

	/** [1, Food share, Beverage share] of an invoice, by the amounts of its lines whose item goes to the kitchen or the bar. */
	private static double[] shares(Store s, JSONObject inv)
	{
		double[] share = {1, 0, 0};
		double all = 0;
		JSONArray items = inv.optJSONArray("items");
		for(int i = 0; items != null && i < items.length(); i++)
		{
			JSONObject line = items.optJSONObject(i);
			JSONObject item = line == null ? null : s.find("items", "id", line.opt("itemId"));
			double a = line == null ? 0 : Staff.amount(line);
			all += a;
			int inform = item == null ? 0 : item.optInt("inform");
			if(inform == 1 || inform == 3)
				share[inform == 1 ? 1 : 2] += a;
		}
		for(int k = 1; k < 3; k++)
			share[k] = all == 0 ? 0 : share[k] / all;
		return share;
	}

	/** Adds v to [All, Food, Beverage] by the shares. */
	private static void add(double[] to, double v, double[] share)
	{
		for(int k = 0; k < 3; k++)
			to[k] += v * share[k];
	}

	/** [All, Food, Beverage], each rounded to the cent. */
	private static JSONArray split(double[] v) throws Exception
	{
		JSONArray a = new JSONArray();
		for(double x : v)
			a.put(round2(x));
		return a;
	}
}
