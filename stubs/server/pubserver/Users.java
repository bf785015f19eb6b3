// Stand-in for the bar POS back-end web service (not part of the app): user accounts, account types, branches per account, salary tiers, working hours and employee details.
package pubserver;

import static pubserver.PubServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Works on the same "users" rows that loginUser checks (shape in Store.java): an account created here
 * can log in, a removed one cannot.
 *
 * Records these methods read and write:
 *   accountTypeRights {accountType, canAssign:[account type ids this type may give],
 *                      cash_drawer, modify_item, modify_account, modify_invoice, modify_discount (ints 0/1)}
 *            The flags are what a new account of that type gets, and what an account gets when its
 *            type is changed.
 *   salaryTiers {id, name, tierData:[{salesAmount (double), commission (double, percent)}]}
 *            Ids 1-3 have fixed meaning in the employee-details form: 1 monthly salary + commission + CPF,
 *            2 monthly salary + CPF, 3 hourly rate + CPF amount. tierData rows ascend by salesAmount.
 *            getSalaryTierList returns the records as they are; addTier/editTier write the same shape.
 *   workingHours {id, startTime, endTime, phStartTime, phEndTime}: epoch ms, only the time of day counts
 *            (normal shift and public-holiday shift).
 *   employeeDetails {id, employeeId (= users.id), tierId (= salaryTiers.id), monthlySalary,
 *            minCommissionSales, commissionPercentage (percent, e.g. 2.5), hourlyRate, cpf (boolean),
 *            cpfAmount (money a month), workingHourId (= workingHours.id, 0 = none)}
 *            At most one per employee; removed with the user. The app sends every field whatever the
 *            tier, so fields the tier does not use may hold any value.
 *
 * The employee-details form of the account screen has no employee list, so getEmployeeDetailsById
 * sends "employeeName" as "" (a name there would make the app select it in an empty spinner).
 */
public class Users
{
	static void register(Map<String, Method> m)
	{
		m.put("getBranch", Users::getBranch);
		m.put("getBranchById", Users::getBranchById);
		m.put("GetAccountTypeList", Users::getAccountTypeList);
		m.put("getAccountType", Users::getAccountType);
		m.put("getUserList", Users::getUserList);
		m.put("createUserWithPin", Users::createUserWithPin);
		m.put("editUserWithPin", Users::editUserWithPin);
		m.put("deleteUser", Users::deleteUser);
		m.put("getSalaryTierList", Users::getSalaryTierList);
		m.put("getWorkingHourList", Users::getWorkingHourList);
		m.put("getEmployeeDetailsById", Users::getEmployeeDetailsById);
		m.put("addEmployeeDetails", Users::addEmployeeDetails);
		m.put("editEmployeeDetails", Users::editEmployeeDetails);
	}

	static final String[] FLAGS = {"cash_drawer", "modify_item", "modify_account", "modify_invoice", "modify_discount"};

	/** Every branch, as parallel id/name arrays. */
	static JSONObject getBranch(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		return branches(s, null);
	}

	/** The branches of account "userId"; none for 0 or an unknown account. */
	static JSONObject getBranchById(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject u = s.find("users", "id", intp(p, "userId"));
		return branches(s, u == null ? new JSONArray() : u.optJSONArray("branches"));
	}

	static JSONObject getAccountTypeList(Store s, Map<String, String> p) throws Exception
	{
		return accountTypes(s, null);
	}

	/** The account types the caller ("userId") may give. */
	static JSONObject getAccountType(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Unknown user.");
		return accountTypes(s, canAssign(s, u));
	}

	static JSONObject getUserList(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Unknown user.");
		JSONArray id = new JSONArray(), name = new JSONArray(), displayName = new JSONArray(), position = new JSONArray(),
				type = new JSONArray(), typeText = new JSONArray(), pin = new JSONArray(), tier = new JSONArray();
		for(JSONObject u : s.rows("users"))
		{
			JSONObject t = s.find("accountTypes", "id", u.opt("account_type"));
			JSONObject d = s.find("employeeDetails", "employeeId", u.get("id"));
			id.put(u.getInt("id"));
			name.put(u.optString("username"));
			displayName.put(u.optString("display_name"));
			position.put(u.optString("position"));
			type.put(u.optInt("account_type"));
			typeText.put(t == null ? "" : t.optString("name"));
			pin.put(u.optString("pin"));
			tier.put(d == null ? "" : tierName(s, d.opt("tierId")));
		}
		JSONObject r = ok();
		r.put("id", id);
		r.put("name", name);
		r.put("display_name", displayName);
		r.put("position", position);
		r.put("account_type", type);
		r.put("account_type_text", typeText);
		r.put("pin", pin);
		r.put("tier", tier);
		return r;
	}

	/** "userId" creates account "username"; the username and a non-empty PIN must be unused. */
	static JSONObject createUserWithPin(Store s, Map<String, String> p) throws Exception
	{
		JSONObject creator = s.sessionUser(p);
		if(creator == null)
			return fail(NO_AUTHORIZED, "Unknown user.");
		int type = intp(p, "accountType");
		if(!canAssign(s, creator).contains(type))
			return fail(NO_AUTHORIZED, "You cannot give this account type.");
		if(s.user(str(p, "username"), null) != null)
			return fail(USERNAME_ALREADY_USED, "The username " + str(p, "username") + " is already used.");
		if(pinUsed(s, str(p, "pin"), 0))
			return fail(DUPLICATED_PIN, "This PIN is already used by another account.");

		JSONObject u = new JSONObject();
		u.put("username", str(p, "username"));
		u.put("password", str(p, "password"));
		u.put("display_name", str(p, "displayName"));
		u.put("position", str(p, "position"));
		u.put("pin", str(p, "pin"));
		u.put("branches", branchIds(p));
		setType(s, u, type);
		s.insert("users", u);
		return ok();
	}

	/** "sender" edits account "id"; an empty password keeps the old one. A type-1 account keeps its type (the form hides the field). */
	static JSONObject editUserWithPin(Store s, Map<String, String> p) throws Exception
	{
		JSONObject editor = s.sessionUser(p);
		if(editor == null)
			return fail(NO_AUTHORIZED, "Unknown user.");
		JSONObject u = s.find("users", "id", intp(p, "id"));
		if(u == null)
			return fail(EDIT_ACCOUNT_FAILED, "This account no longer exists.");
		int type = intp(p, "accountType");
		if(u.optInt("account_type") != 1 && type != u.optInt("account_type"))
		{
			if(!canAssign(s, editor).contains(type))
				return fail(NO_AUTHORIZED, "You cannot give this account type.");
			setType(s, u, type);
		}
		if(pinUsed(s, str(p, "pin"), u.getInt("id")))
			return fail(DUPLICATED_PIN, "This PIN is already used by another account.");

		if(!str(p, "password").equals(""))
			u.put("password", str(p, "password"));
		u.put("display_name", str(p, "displayName"));
		u.put("position", str(p, "position"));
		u.put("pin", str(p, "pin"));
		u.put("branches", branchIds(p));
		return ok();
	}

	/** "sender" removes account "id" (not their own) and its employee details. */
	static JSONObject deleteUser(Store s, Map<String, String> p) throws Exception
	{
		JSONObject sender = s.sessionUser(p);
		if(sender == null)
			return fail(NO_AUTHORIZED, "Unknown user.");
		JSONObject u = s.find("users", "id", intp(p, "id"));
		if(u == null)
			return fail(DELETE_USER_FAILED, "This account no longer exists.");
		if(u == sender)
			return fail(DELETE_USER_FAILED, "You cannot remove your own account.");
		s.remove("users", u);
		for(JSONObject d : s.findAll("employeeDetails", "employeeId", u.get("id")))
			s.remove("employeeDetails", d);
		return ok();
	}

	static JSONObject getSalaryTierList(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject r = ok();
		r.put("tier", s.list("salaryTiers"));
		return r;
	}

	static JSONObject getWorkingHourList(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject r = ok();
		r.put("workingHour", s.list("workingHours"));
		return r;
	}

	/** The employee's details and working hour, {} for each when there is none. */
	static JSONObject getEmployeeDetailsById(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject d = s.find("employeeDetails", "employeeId", intp(p, "employeeId"));
		JSONObject details = new JSONObject(), hours = new JSONObject();
		if(d != null)
		{
			details.put("id", d.getInt("id"));
			details.put("employeeName", "");
			details.put("tierName", tierName(s, d.opt("tierId")));
			for(String f : new String[]{"monthlySalary", "minCommissionSales", "commissionPercentage", "hourlyRate", "cpfAmount"})
				details.put(f, d.optDouble(f, 0));
			details.put("cpf", d.optBoolean("cpf"));
			JSONObject w = s.find("workingHours", "id", d.optInt("workingHourId"));
			if(w != null)
				for(String f : new String[]{"startTime", "endTime", "phStartTime", "phEndTime"})
					hours.put(f, w.getLong(f));
		}
		JSONObject r = ok();
		r.put("employeeDetails", details);
		r.put("workingHour", hours);
		return r;
	}

	static JSONObject addEmployeeDetails(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		int employeeId = intp(p, "employeeId");
		if(s.find("users", "id", employeeId) == null)
			return fail(EDIT_ACCOUNT_FAILED, "Please select an employee.");
		if(s.find("employeeDetails", "employeeId", employeeId) != null)
			return fail(EDIT_ACCOUNT_FAILED, "This employee already has details.");
		JSONObject d = new JSONObject();
		d.put("employeeId", employeeId);
		String error = setDetails(s, d, p);
		if(error != null)
			return fail(EDIT_ACCOUNT_FAILED, error);
		s.insert("employeeDetails", d);
		return ok();
	}

	static JSONObject editEmployeeDetails(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject d = s.find("employeeDetails", "id", intp(p, "id"));
		if(d == null)
			return fail(EDIT_ACCOUNT_FAILED, "These employee details no longer exist.");
		String error = setDetails(s, d, p);
		return error == null ? ok() : fail(EDIT_ACCOUNT_FAILED, error);
	}

	// ---------- helpers ----------

	/** Writes the form's fields into d; an error text if the tier is unknown (d then unchanged). */
	private static String setDetails(Store s, JSONObject d, Map<String, String> p) throws Exception
	{
		if(s.find("salaryTiers", "id", intp(p, "tierId")) == null)
			return "Please select a salary tier.";
		d.put("tierId", intp(p, "tierId"));
		for(String f : new String[]{"monthlySalary", "minCommissionSales", "commissionPercentage", "hourlyRate", "cpfAmount"})
			d.put(f, dbl(p, f));
		d.put("cpf", bool(p, "cpf"));
		d.put("workingHourId", intp(p, "workingHourId"));
		return null;
	}

	private static String tierName(Store s, Object tierId)
	{
		JSONObject t = s.find("salaryTiers", "id", tierId);
		return t == null ? "" : t.optString("name");
	}

	/** The ids in the form's branchList {"branch_id":[..]}. */
	private static JSONArray branchIds(Map<String, String> p) throws Exception
	{
		JSONArray ids = new JSONArray();
		JSONArray sent = str(p, "branchList").equals("") ? null : new JSONObject(str(p, "branchList")).optJSONArray("branch_id");
		for(int i = 0; sent != null && i < sent.length(); i++)
			ids.put(sent.getInt(i));
		return ids;
	}

	/** Parallel id/name arrays of the branches with those ids (all branches for null). */
	private static JSONObject branches(Store s, JSONArray only) throws Exception
	{
		JSONArray ids = new JSONArray(), names = new JSONArray();
		for(JSONObject b : s.rows("branches"))
			if(only == null || contains(only, b.getInt("id")))
			{
				ids.put(b.getInt("id"));
				names.put(b.optString("name"));
			}
		JSONObject r = ok();
		r.put("id", ids);
		r.put("name", names);
		return r;
	}

	/** Parallel accountId/accountName arrays of the types with those ids (all types for null). */
	private static JSONObject accountTypes(Store s, List<Integer> only) throws Exception
	{
		JSONArray ids = new JSONArray(), names = new JSONArray();
		for(JSONObject t : s.rows("accountTypes"))
			if(only == null || only.contains(t.getInt("id")))
			{
				ids.put(t.getInt("id"));
				names.put(t.optString("name"));
			}
		JSONObject r = ok();
		r.put("accountId", ids);
		r.put("accountName", names);
		return r;
	}

	private static List<Integer> canAssign(Store s, JSONObject u)
	{
		List<Integer> r = new ArrayList<Integer>();
		JSONObject rights = s.find("accountTypeRights", "accountType", u.opt("account_type"));
		JSONArray a = rights == null ? null : rights.optJSONArray("canAssign");
		for(int i = 0; a != null && i < a.length(); i++)
			r.add(a.optInt(i));
		return r;
	}

	/** Sets the account type and the rights flags that type gives. */
	private static void setType(Store s, JSONObject u, int type) throws Exception
	{
		JSONObject rights = s.find("accountTypeRights", "accountType", type);
		u.put("account_type", type);
		for(String f : FLAGS)
			u.put(f, rights == null ? 0 : rights.optInt(f, 0));
	}

	/** Whether another account than exceptId has that non-empty PIN. */
	private static boolean pinUsed(Store s, String pin, int exceptId)
	{
		if(pin.equals(""))
			return false;
		for(JSONObject u : s.findAll("users", "pin", pin))
			if(u.optInt("id") != exceptId)
				return true;
		return false;
	}

	private static boolean contains(JSONArray a, int v)
	{
		for(int i = 0; a != null && i < a.length(); i++)
			if(a.optInt(i) == v)
				return true;
		return false;
	}
}
