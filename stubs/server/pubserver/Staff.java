// Stand-in for the bar POS back-end web service (not part of the app): attendance, salary tiers (add/edit), additional commissions, employee salaries, bonus and the salary export.
package pubserver;

import static pubserver.PubServer.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Records these methods write:
 *   attendance  {id, userId, user (display name when marked), dateTime (ms), timeIn (boolean),
 *                adjustedTime (ms, 0 = none), status (1 Pending, 2 Approved, 3 Adjusted, 4 Removed), approver ("" = none)}
 *               Time-ins and time-outs share one id sequence (removeAttendance sends only the id). Removing marks
 *               status 4, which the app strikes through. No two records share a dateTime (the app keys rows by it).
 *   salaryTiers  shape in Users.java; addTier/editTier write name and tierData, rows ascending by salesAmount.
 *   additionalCommissions {id, itemId (= items.id), amount (money per unit sold)}, at most one per item.
 *   employeeSalaries {id, employeeId, month (ms, first instant of the month), bonus}: made when a month is first
 *               listed, so the id the app sends back with a bonus stays the same; the figures are computed each time.
 *
 * How the salary figures follow from the store, for each employee with employeeDetails, month by month in
 * the server's time zone:
 *   shifts      the employee's attendance not removed, in time order (adjustedTime when set, else dateTime); a
 *               time-out closes the latest open time-in. A shift belongs to the month and half (days 1-15, 16-end)
 *               of its time-in; a time-in not yet closed is no shift. totalHours = time-out - time-in, in hours.
 *   sales       of a shift: the lines with orderPersonId = the employee on invoices not void (status != 2) made
 *               within it (create_date from time-in to time-out); a line is r2(price*q) - r2(discountAmount*q)
 *               + r2(extraCharge*q) (invoice shape in Accounts.java, lines as the payment methods write them).
 *   additional  of a shift: for those lines, the item's additional commission amount * quantity.
 *   salary1/2   tiers 1 and 2: half the monthly salary each; tier 3: hourlyRate * hours of that half; other
 *               tiers none (the employee form hides the salary fields for them).
 *   commission  on the month's shift sales S: tier 1: S * commissionPercentage / 100 once S >= minCommissionSales;
 *               tiers 2 and 3: none; other tiers: S * (commission of the tier's row with the highest
 *               salesAmount <= S) / 100.
 *   cpfAmount   the details' cpfAmount when cpf is ticked (tiers 1-3), else 0; cpf (int percent) =
 *               round(cpfAmount * 100 / (salary1 + salary2)), 0 without pay.
 *   The app itself adds commission and additional to salary2; bonus comes from updateEmployeeBonus.
 *   Months listed: the current month and every month with a shift or a salary record.
 *
 * exportSalaryReport writes that month's rows as salary_YYYY-MM.csv into the folder named by the system
 * property export.dir (default: pubserver-export under java.io.tmpdir).
 */
public class Staff
{
	static void register(Map<String, Method> m)
	{
		m.put("markAttendance", Staff::markAttendance);
		m.put("getAttendanceList", Staff::getAttendanceList);
		m.put("approveAttendance", Staff::approveAttendance);
		m.put("adjustAttendanceTime", Staff::adjustAttendanceTime);
		m.put("removeAttendance", Staff::removeAttendance);
		m.put("addTier", Staff::addTier);
		m.put("editTier", Staff::editTier);
		m.put("getAdditionalCommissionList", Staff::getAdditionalCommissionList);
		m.put("addAdditionalCommission", Staff::addAdditionalCommission);
		m.put("editAdditionalCommission", Staff::editAdditionalCommission);
		m.put("deleteAdditionalCommission", Staff::deleteAdditionalCommission);
		m.put("getEmployeeSalaryList", Staff::getEmployeeSalaryList);
		m.put("getEmployeeSalaryDetails", Staff::getEmployeeSalaryDetails);
		m.put("getWaiterSalesDetails", Staff::getWaiterSalesDetails);
		m.put("updateEmployeeBonus", Staff::updateEmployeeBonus);
		m.put("exportSalaryReport", Staff::exportSalaryReport);
	}

	static final String[] STATUS = {"", "Pending", "Approved", "Adjusted", "Removed"};
	static final int PENDING = 1, APPROVED = 2, ADJUSTED = 3, REMOVED = 4;

	// ---------- attendance ----------

	/** The terminal's login sends a staff member's PIN: a time-in or time-out for that person, now. */
	static JSONObject markAttendance(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject staff = str(p, "pin").equals("") ? null : s.find("users", "pin", str(p, "pin"));
		if(staff == null)
			return fail(INVALID_PIN, "Invalid PIN.");
		long time = s.now();
		for(JSONObject a : s.rows("attendance"))
			time = Math.max(time, a.optLong("dateTime") + 1);
		JSONObject a = new JSONObject();
		a.put("userId", staff.getInt("id"));
		a.put("user", staff.optString("display_name"));
		a.put("dateTime", time);
		a.put("timeIn", bool(p, "timeIn"));
		a.put("adjustedTime", 0);
		a.put("status", PENDING);
		a.put("approver", "");
		s.insert("attendance", a);
		JSONObject r = ok();
		r.put("name", staff.optString("display_name"));
		r.put("attendanceTime", time);
		return r;
	}

	static JSONObject getAttendanceList(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONArray list = new JSONArray();
		for(JSONObject a : s.rows("attendance"))
		{
			JSONObject u = s.find("users", "id", a.opt("userId"));
			JSONObject o = new JSONObject();
			o.put("id", a.getInt("id"));
			o.put("user", u == null ? a.optString("user") : u.optString("display_name"));
			o.put("dateTime", a.getLong("dateTime"));
			o.put("adjustedTime", a.optLong("adjustedTime", 0));
			o.put("status", a.getInt("status"));
			o.put("statusText", STATUS[a.getInt("status")]);
			o.put("approver", a.optString("approver"));
			o.put("timeIn", a.getBoolean("timeIn"));
			list.put(o);
		}
		JSONObject r = ok();
		r.put("attendance", list);
		return r;
	}

	static JSONObject approveAttendance(Store s, Map<String, String> p) throws Exception
	{
		return setStatus(s, p, APPROVED);
	}

	/** Only an admin or a manager (account type < 3) may adjust a time, as the app shows the button. */
	static JSONObject adjustAttendanceTime(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u != null && u.optInt("account_type") >= 3)
			return fail(NO_AUTHORIZED, "Only an admin or a manager can adjust attendance time.");
		long adjustedTime = Long.parseLong(str(p, "adjustedTime").trim());
		JSONObject r = setStatus(s, p, ADJUSTED);
		if(r.getInt("result") == OK)
			s.find("attendance", "id", intp(p, "id")).put("adjustedTime", adjustedTime);
		return r;
	}

	static JSONObject removeAttendance(Store s, Map<String, String> p) throws Exception
	{
		return setStatus(s, p, REMOVED);
	}

	/** Sets the status of attendance "id", the caller as approver; a removed record stays removed. */
	private static JSONObject setStatus(Store s, Map<String, String> p, int status) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject a = s.find("attendance", "id", intp(p, "id"));
		if(a == null || a.getInt("status") == REMOVED)
			return fail(UPDATE_STATUS_FAILED, "This attendance has been removed.");
		a.put("status", status);
		a.put("approver", u.optString("display_name"));
		return ok();
	}

	// ---------- salary tiers ----------

	static JSONObject addTier(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject t = new JSONObject();
		String error = setTier(s, t, p);
		if(error != null)
			return fail(INSERT_ITEM_FAILED, error);
		s.insert("salaryTiers", t);
		return ok();
	}

	static JSONObject editTier(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject t = s.find("salaryTiers", "id", intp(p, "id"));
		if(t == null)
			return fail(EDIT_ITEM_FAILED, "This salary tier no longer exists.");
		String error = setTier(s, t, p);
		return error == null ? ok() : fail(EDIT_ITEM_FAILED, error);
	}

	/** Writes name and rows into t; an error text (t unchanged) for a blank or used name or no rows. */
	private static String setTier(Store s, JSONObject t, Map<String, String> p) throws Exception
	{
		String name = str(p, "name").trim();
		if(name.equals(""))
			return "Please fill in the tier name.";
		for(JSONObject other : s.findAll("salaryTiers", "name", name))
			if(other != t)
				return "A salary tier named " + name + " already exists.";
		JSONArray sent = str(p, "tierData").equals("") ? null : new JSONObject(str(p, "tierData")).optJSONArray("tierData");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for(int i = 0; sent != null && i < sent.length(); i++)
		{
			JSONObject row = new JSONObject();
			row.put("salesAmount", round2(sent.getJSONObject(i).getDouble("salesAmount")));
			row.put("commission", round2(sent.getJSONObject(i).getDouble("commission")));
			rows.add(row);
		}
		if(rows.isEmpty())
			return "Please add a sales amount.";
		rows.sort(Comparator.comparingDouble(r -> r.optDouble("salesAmount")));
		t.put("name", name);
		t.put("tierData", new JSONArray(rows));
		return null;
	}

	// ---------- additional commissions ----------

	static JSONObject getAdditionalCommissionList(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONArray list = new JSONArray();
		for(JSONObject c : s.rows("additionalCommissions"))
		{
			JSONObject item = s.find("items", "id", c.opt("itemId"));
			JSONObject o = new JSONObject();
			o.put("id", c.getInt("id"));
			o.put("itemName", item == null ? "" : item.optString("name"));
			o.put("amount", c.getDouble("amount"));
			list.put(o);
		}
		JSONObject r = ok();
		r.put("additionalCommission", list);
		return r;
	}

	static JSONObject addAdditionalCommission(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject c = new JSONObject();
		String error = setCommission(s, c, p);
		if(error != null)
			return fail(INSERT_ITEM_FAILED, error);
		s.insert("additionalCommissions", c);
		return ok();
	}

	static JSONObject editAdditionalCommission(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject c = s.find("additionalCommissions", "id", intp(p, "id"));
		if(c == null)
			return fail(EDIT_ITEM_FAILED, "This additional commission no longer exists.");
		String error = setCommission(s, c, p);
		return error == null ? ok() : fail(EDIT_ITEM_FAILED, error);
	}

	static JSONObject deleteAdditionalCommission(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject c = s.find("additionalCommissions", "id", intp(p, "id"));
		if(c == null)
			return fail(DELETE_ITEM_FAILED, "This additional commission no longer exists.");
		s.remove("additionalCommissions", c);
		return ok();
	}

	/** Writes itemId and amount into c; an error text (c unchanged) for an unknown product or one that has a commission. */
	private static String setCommission(Store s, JSONObject c, Map<String, String> p) throws Exception
	{
		int itemId = intp(p, "itemId");
		if(s.find("items", "id", itemId) == null)
			return "Please select a product.";
		for(JSONObject other : s.findAll("additionalCommissions", "itemId", itemId))
			if(other != c)
				return "This product already has an additional commission.";
		c.put("itemId", itemId);
		c.put("amount", round2(dbl(p, "amount")));
		return null;
	}

	// ---------- employee salary ----------

	static JSONObject getEmployeeSalaryList(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject r = ok();
		r.put("employeeSalary", new JSONArray(salaryRows(s)));
		return r;
	}

	/** One row per shift of employee "employeeId" in the month holding "month". */
	static JSONObject getEmployeeSalaryDetails(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		int employeeId = intp(p, "employeeId");
		long month = monthOf(Long.parseLong(str(p, "month").trim()));
		JSONArray rows = new JSONArray();
		for(long[] shift : shifts(s, employeeId))
			if(monthOf(shift[1]) == month)
			{
				double[] sold = sales(s, employeeId, shift);
				JSONObject o = new JSONObject();
				o.put("id", shift[0]);
				o.put("timeIn", shift[1]);
				o.put("timeOut", shift[2]);
				o.put("totalHours", round2((shift[2] - shift[1]) / 3600000.0));
				o.put("sales", round2(sold[0]));
				o.put("additional", round2(sold[1]));
				rows.put(o);
			}
		JSONObject r = ok();
		r.put("salaryDetails", rows);
		return r;
	}

	/** What the employee sold from timeInTime to timeOutTime: quantity, item and amount a line, then the total. */
	static JSONObject getWaiterSalesDetails(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		long[] shift = {0, Long.parseLong(str(p, "timeInTime").trim()), Long.parseLong(str(p, "timeOutTime").trim())};
		Map<String, double[]> sold = new LinkedHashMap<String, double[]>();
		for(JSONObject line : lines(s, intp(p, "employeeId"), shift))
		{
			double[] q = sold.computeIfAbsent(line.optString("name"), k -> new double[2]);
			q[0] += line.optDouble("quantity", 0);
			q[1] += amount(line);
		}
		StringBuilder text = new StringBuilder();
		double total = 0;
		for(Map.Entry<String, double[]> e : sold.entrySet())
		{
			text.append(String.format(Locale.ROOT, "%-4s %-22s %9s\n", number(e.getValue()[0]) + "x", e.getKey(), money(e.getValue()[1])));
			total += e.getValue()[1];
		}
		text.append(String.format(Locale.ROOT, "%-27s %9s", "Total", money(total)));
		JSONObject r = ok();
		r.put("waiterSalesDetails", text.toString());
		return r;
	}

	static JSONObject updateEmployeeBonus(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject salary = s.find("employeeSalaries", "id", intp(p, "salaryId"));
		if(salary == null || salary.getInt("employeeId") != intp(p, "employeeId"))
			return fail(EDIT_ITEM_FAILED, "This salary record no longer exists.");
		salary.put("bonus", round2(dbl(p, "bonus")));
		return ok();
	}

	/** Writes the rows of the month holding "date" to salary_YYYY-MM.csv in the export folder. */
	static JSONObject exportSalaryReport(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		long month = monthOf(Long.parseLong(str(p, "date").trim()));
		StringBuilder csv = new StringBuilder("Employee,Month,Salary 1,Salary 2,Commission,Additional,Bonus,CPF %,CPF Amount,Total\n");
		for(JSONObject row : salaryRows(s))
			if(row.getLong("month") == month)
			{
				double total = row.getDouble("salary1") + row.getDouble("salary2") + row.getDouble("commission")
						+ row.getDouble("additional") + row.getDouble("bonus");
				csv.append('"').append(row.getString("employeeName").replace("\"", "\"\"")).append('"');
				csv.append(',').append(String.format(Locale.ROOT, "%tY-%<tm", month));
				for(Object v : new Object[]{row.getDouble("salary1"), row.getDouble("salary2"), row.getDouble("commission"),
						row.getDouble("additional"), row.getDouble("bonus"), row.getInt("cpf"), row.getDouble("cpfAmount"), total})
					csv.append(',').append(v instanceof Double ? String.format(Locale.ROOT, "%.2f", v) : v);
				csv.append('\n');
			}
		File dir = new File(System.getProperty("export.dir", new File(System.getProperty("java.io.tmpdir"), "pubserver-export").getPath()));
		File file = new File(dir, String.format(Locale.ROOT, "salary_%tY-%<tm.csv", month));
		try
		{
			Files.createDirectories(dir.toPath());
			Files.write(file.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch(IOException e)
		{
			return fail(EXPORT_SALES_REPORT_FAILED, "Could not write the salary report.");
		}
		JSONObject r = ok();
		r.put("errorMessage", "");
		r.put("file", file.getPath());
		return r;
	}

	// ---------- the rules the figures rest on ----------

	/** Every employee's month rows (the list's fields plus "additional"), by name then month. */
	static List<JSONObject> salaryRows(Store s) throws Exception
	{
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for(JSONObject d : s.rows("employeeDetails"))
		{
			int employeeId = d.getInt("employeeId");
			JSONObject u = s.find("users", "id", employeeId);
			TreeSet<Long> months = new TreeSet<Long>();
			months.add(monthOf(s.now()));
			List<long[]> shifts = shifts(s, employeeId);
			for(long[] shift : shifts)
				months.add(monthOf(shift[1]));
			for(JSONObject salary : s.findAll("employeeSalaries", "employeeId", employeeId))
				months.add(salary.getLong("month"));
			for(long month : months)
			{
				JSONObject salary = null;
				for(JSONObject e : s.findAll("employeeSalaries", "employeeId", employeeId))
					if(e.getLong("month") == month)
						salary = e;
				if(salary == null)
				{
					salary = new JSONObject();
					salary.put("employeeId", employeeId);
					salary.put("month", month);
					salary.put("bonus", 0.0);
					s.insert("employeeSalaries", salary);
				}
				rows.add(figures(s, d, shifts, month, salary, u == null ? "" : u.optString("display_name")));
			}
		}
		rows.sort(Comparator.comparing((JSONObject r) -> r.optString("employeeName")).thenComparingLong(r -> r.optLong("month")));
		return rows;
	}

	/** The salary row of one employee's month. */
	private static JSONObject figures(Store s, JSONObject d, List<long[]> shifts, long month, JSONObject salary, String name) throws Exception
	{
		int employeeId = d.getInt("employeeId"), tier = d.optInt("tierId");
		double hours1 = 0, hours2 = 0, sales = 0, additional = 0;
		Calendar c = Calendar.getInstance();
		for(long[] shift : shifts)
			if(monthOf(shift[1]) == month)
			{
				c.setTimeInMillis(shift[1]);
				double hours = round2((shift[2] - shift[1]) / 3600000.0);
				if(c.get(Calendar.DAY_OF_MONTH) <= 15)
					hours1 += hours;
				else
					hours2 += hours;
				double[] sold = sales(s, employeeId, shift);
				sales += round2(sold[0]);
				additional += round2(sold[1]);
			}
		double salary1 = 0, salary2 = 0, commission = 0, cpfAmount = 0;
		if(tier == 1 || tier == 2)
		{
			salary1 = round2(d.optDouble("monthlySalary", 0) / 2);
			salary2 = round2(d.optDouble("monthlySalary", 0) - salary1);
		}
		else if(tier == 3)
		{
			salary1 = round2(d.optDouble("hourlyRate", 0) * hours1);
			salary2 = round2(d.optDouble("hourlyRate", 0) * hours2);
		}
		if(tier == 1 && sales >= d.optDouble("minCommissionSales", 0))
			commission = sales * d.optDouble("commissionPercentage", 0) / 100;
		else if(tier > 3)
			commission = sales * tierRate(s, tier, sales) / 100;
		if(tier >= 1 && tier <= 3 && d.optBoolean("cpf"))
			cpfAmount = d.optDouble("cpfAmount", 0);

		JSONObject r = new JSONObject();
		r.put("id", salary.getInt("id"));
		r.put("employeeId", employeeId);
		r.put("employeeName", name);
		r.put("month", month);
		r.put("salary1", salary1);
		r.put("salary2", salary2);
		r.put("bonus", salary.optDouble("bonus", 0));
		r.put("commission", round2(commission));
		r.put("cpf", salary1 + salary2 > 0 ? (int)Math.round(cpfAmount * 100 / (salary1 + salary2)) : 0);
		r.put("cpfAmount", round2(cpfAmount));
		r.put("additional", round2(additional));
		return r;
	}

	/** The commission (percent) of the tier's row with the highest sales amount not above sales; 0 below every row. */
	private static double tierRate(Store s, int tierId, double sales)
	{
		JSONObject t = s.find("salaryTiers", "id", tierId);
		JSONArray rows = t == null ? null : t.optJSONArray("tierData");
		double rate = 0, reached = -1;
		for(int i = 0; rows != null && i < rows.length(); i++)
		{
			JSONObject row = rows.optJSONObject(i);
			if(row != null && row.optDouble("salesAmount") <= sales && row.optDouble("salesAmount") > reached)
			{
				reached = row.optDouble("salesAmount");
				rate = row.optDouble("commission", 0);
			}
		}
		return rate;
	}

	/** The employee's shifts by time-in: {id of the time-in record, time-in, time-out}. */
	static List<long[]> shifts(Store s, int employeeId)
	{
		List<JSONObject> marks = new ArrayList<JSONObject>();
		for(JSONObject a : s.findAll("attendance", "userId", employeeId))
			if(a.optInt("status") != REMOVED)
				marks.add(a);
		marks.sort(Comparator.comparingLong(Staff::time));
		List<long[]> shifts = new ArrayList<long[]>();
		Deque<JSONObject> open = new ArrayDeque<JSONObject>();
		for(JSONObject a : marks)
			if(a.optBoolean("timeIn"))
				open.push(a);
			else if(!open.isEmpty())
			{
				JSONObject in = open.pop();
				shifts.add(new long[]{in.optInt("id"), time(in), time(a)});
			}
		shifts.sort(Comparator.comparingLong(shift -> shift[1]));
		return shifts;
	}

	/** When the attendance counts: its adjusted time if set, else the time it was marked. */
	private static long time(JSONObject a)
	{
		long adjusted = a.optLong("adjustedTime", 0);
		return adjusted > 0 ? adjusted : a.optLong("dateTime");
	}

	/** {sales, additional} of the employee's lines in the shift. */
	private static double[] sales(Store s, int employeeId, long[] shift)
	{
		double[] r = new double[2];
		for(JSONObject line : lines(s, employeeId, shift))
		{
			r[0] += amount(line);
			JSONObject c = s.find("additionalCommissions", "itemId", line.opt("itemId"));
			if(c != null)
				r[1] += round2(c.optDouble("amount", 0) * line.optDouble("quantity", 0));
		}
		return r;
	}

	/** The lines the employee took (orderPersonId) on invoices not void made within the shift. */
	private static List<JSONObject> lines(Store s, int employeeId, long[] shift)
	{
		List<JSONObject> r = new ArrayList<JSONObject>();
		for(JSONObject inv : s.rows("invoices"))
		{
			long made = inv.optLong("create_date", 0);
			JSONArray items = inv.optJSONArray("items");
			if(inv.optInt("status", 1) == 2 || made < shift[1] || made > shift[2] || items == null)
				continue;
			for(int i = 0; i < items.length(); i++)
			{
				JSONObject line = items.optJSONObject(i);
				if(line != null && line.optInt("orderPersonId") == employeeId)
					r.add(line);
			}
		}
		return r;
	}

	/** A line's amount: price less discount plus extra charge, each rounded per line. */
	static double amount(JSONObject line)
	{
		double q = line.optDouble("quantity", 0);
		return round2(line.optDouble("price", 0) * q) - round2(line.optDouble("discountAmount", 0) * q)
				+ round2(line.optDouble("extraCharge", 0) * q);
	}

	/** The first instant of the month holding time, in the server's time zone. */
	static long monthOf(long time)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static String money(double v)
	{
		return String.format(Locale.ROOT, "$%.2f", round2(v));
	}

	private static String number(double v)
	{
		return v == Math.rint(v) ? "" + (long)v : "" + v;
	}
}
