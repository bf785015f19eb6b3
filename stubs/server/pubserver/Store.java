// Stand-in for the bar POS back-end web service (not part of the app): in-memory data, seeded from one JSON file (stubs/seed.json).
package pubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named collections (JSONArrays of JSONObjects), e.g. "users", "branches", "sales". The seed file is a
 * JSON object whose keys are collection names; a collection not in the seed starts empty on first use.
 * Rows carry an int "id". The server runs one request at a time, synchronized on this object: tests that
 * read the store while the app runs should synchronize on it too.
 *
 * Collections used so far (see Accounts.java for the sale/session shapes):
 *   settings     {name, value}                e.g. validation_code
 *   accountTypes {id, name}                   1 Admin .. 7 Collector
 *   branches     {id, name}
 *   users        {id, username, password, display_name, position, account_type, pin, branches:[ids],
 *                 cash_drawer, modify_item, modify_account, modify_invoice, modify_discount (ints 0/1)}
 *   itemColors   {id 1..N, red, green, blue}
 *   sessions     {id (= userAccessId), userId, branchId, loginTime, logoutTime (0 = logged in)}
 *   sales        {id, branchId, openingCash, ..., closeTime (0 = open)}
 */
public class Store
{
	private final Map<String, JSONArray> data = new LinkedHashMap<String, JSONArray>();

	public Store(JSONObject seed)
	{
		Iterator<String> it = seed.keys();
		while(it.hasNext())
		{
			String k = it.next();
			JSONArray a = seed.optJSONArray(k);
			if(a != null)
				data.put(k, a);
		}
	}

	/** Reads the seed file; a null path gives an empty store. */
	public static Store load(String path) throws IOException
	{
		if(path == null)
			return new Store(new JSONObject());
		String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		try
		{
			return new Store(new JSONObject(text));
		}
		catch(JSONException e)
		{
			throw new IOException("Bad seed file " + path + ": " + e.getMessage(), e);
		}
	}

	public long now()
	{
		return System.currentTimeMillis();
	}

	// ---------- generic collections ----------

	/** The named collection, created empty if absent. */
	public JSONArray list(String name)
	{
		JSONArray a = data.get(name);
		if(a == null)
		{
			a = new JSONArray();
			data.put(name, a);
		}
		return a;
	}

	/** The objects of a collection, for for-each loops. */
	public List<JSONObject> rows(String name)
	{
		JSONArray a = list(name);
		List<JSONObject> r = new ArrayList<JSONObject>();
		for(int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.optJSONObject(i);
			if(o != null)
				r.add(o);
		}
		return r;
	}

	/** First row whose field equals value (numbers compare by value, so 3, 3.0 and "3" match). */
	public JSONObject find(String name, String field, Object value)
	{
		for(JSONObject o : rows(name))
			if(same(o.opt(field), value))
				return o;
		return null;
	}

	public List<JSONObject> findAll(String name, String field, Object value)
	{
		List<JSONObject> r = new ArrayList<JSONObject>();
		for(JSONObject o : rows(name))
			if(same(o.opt(field), value))
				r.add(o);
		return r;
	}

	/** One more than the highest "id" in the collection (1 for an empty one). */
	public int nextId(String name)
	{
		int max = 0;
		for(JSONObject o : rows(name))
			max = Math.max(max, o.optInt("id", 0));
		return max + 1;
	}

	/** Appends the row, giving it the next id if it has none. */
	public JSONObject insert(String name, JSONObject row)
	{
		if(!row.has("id"))
			set(row, "id", nextId(name));
		list(name).put(row);
		return row;
	}

	public boolean remove(String name, JSONObject row)
	{
		JSONArray a = list(name);
		for(int i = 0; i < a.length(); i++)
			if(a.opt(i) == row)
			{
				a.remove(i);
				return true;
			}
		return false;
	}

	/** Value of a "settings" row {name, value}, "" if absent. */
	public String setting(String name)
	{
		JSONObject o = find("settings", "name", name);
		return o == null ? "" : o.optString("value", "");
	}

	// ---------- users and sessions ----------

	/** The user with that username; the password is checked only when given (not null). */
	public JSONObject user(String username, String password)
	{
		if(username == null || username.equals(""))
			return null;
		JSONObject u = find("users", "username", username);
		if(u == null || (password != null && !password.equals(u.optString("password"))))
			return null;
		return u;
	}

	/**
	 * The caller of a request, or null: by "sender" (user id); else by "userName" (+ "password" if sent);
	 * else by "userId"; else by "username" (+ "password"). This order suits every caller in the app:
	 * createUserWithPin sends the new account as username and the creator as userId, getBranchById sends
	 * the caller as userName and the edited account as userId.
	 */
	public JSONObject sessionUser(Map<String, String> p)
	{
		if(p.containsKey("sender"))
			return find("users", "id", p.get("sender"));
		if(p.containsKey("userName"))
			return user(p.get("userName"), p.get("password"));
		if(p.containsKey("userId"))
			return find("users", "id", p.get("userId"));
		return user(p.get("username"), p.get("password"));
	}

	/** The user's latest session still logged in, or null. */
	public JSONObject session(JSONObject user)
	{
		JSONObject r = null;
		for(JSONObject s : findAll("sessions", "userId", user.opt("id")))
			if(s.optLong("logoutTime", 0) == 0)
				r = s;
		return r;
	}

	/** The caller's current branch: the session's (set by loginUser/selectBranch), else the user's first branch, else 0. */
	public int branchId(JSONObject user)
	{
		JSONObject s = session(user);
		if(s != null && s.optInt("branchId", 0) > 0)
			return s.optInt("branchId");
		JSONArray b = user.optJSONArray("branches");
		return b != null && b.length() > 0 ? b.optInt(0) : 0;
	}

	// ---------- helpers ----------

	/** put without the checked JSONException of Android's org.json; returns o. */
	public static JSONObject set(JSONObject o, String key, Object value)
	{
		try
		{
			o.put(key, value);
		}
		catch(JSONException e)
		{
			throw new RuntimeException(e);
		}
		return o;
	}

	public static boolean same(Object a, Object b)
	{
		if(a == null || b == null)
			return a == b;
		if(a instanceof Number || b instanceof Number)
		{
			try
			{
				return Double.parseDouble(a.toString()) == Double.parseDouble(b.toString());
			}
			catch(NumberFormatException e)
			{
				return false;
			}
		}
		return a.toString().equals(b.toString());
	}
}
