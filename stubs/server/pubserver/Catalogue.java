// Stand-in for the bar POS back-end web service (not part of the app): the menu the order screen reads (items, prices, tabs, remarks, packing, charges, images).
package pubserver;

import static pubserver.PubServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Records (the catalogue edit methods write the same ones):
 *   itemStatuses {id, name}      item statuses: 1 Listed, 2 Not ready, 4 Not available
 *   categories   {id, name}      price lists, shown as the menu's sub categories; tabs and prices refer to them by id
 *   tabs         {id, name, prior (tab order, unique), categoryIds [category ids]}
 *                getTabList sends the category names joined by ","; getCategoryPrior sends the ids.
 *   items        {id, name, code, barcode, basePrice, price, availability (stock), image (an images id, "" = none),
 *                 discount (int %), discountAmount ($ per unit), status (itemStatuses id), description, branchId,
 *                 inform (1 kitchen, 3 bar), child (item id or 0), childValue (1 item = childValue child),
 *                 isBundle, forReport}
 *                A bundle (isBundle with a child) is served as childValue lines of its child for each unit ordered.
 *   itemPrices   {itemId, categoryId, price, prior (place in the category; the menu shows the larger first), comm}
 *                categoryId 0 is the open price of an ad-hoc item (addCustomItem, addOpenInventory), category name "".
 *   images       {id (string), data (PNG bytes in URL-safe base64, no line breaks)}
 *   remarks      {id, name, charge (per unit)}
 *   itemRemarks  {itemId, remarkId, force}  the remarks an item offers; of its forced ones one must be ticked
 *   packings     {id, name, charge (per unit)}
 *   charges      {id 1, serviceCharge (int %), gst (int %)}  one row
 */
public class Catalogue
{
	static void register(Map<String, Method> m)
	{
		m.put("getItemList", Catalogue::getItemList);
		m.put("getStatusList", Catalogue::getStatusList);
		m.put("getTabList", Catalogue::getTabList);
		m.put("getCategoryPrior", Catalogue::getCategoryPrior);
		m.put("getImage", Catalogue::getImage);
		m.put("getPackingList", Catalogue::getPackingList);
		m.put("getAllCharges", Catalogue::getAllCharges);
		m.put("getAllRemarkList", Catalogue::getAllRemarkList);
		m.put("getCartItemRemarkList", Catalogue::getCartItemRemarkList);
		m.put("updateItemPosition", Catalogue::updateItemPosition);
		m.put("addCustomItem", Catalogue::addCustomItem);
		m.put("addOpenInventory", Catalogue::addOpenInventory);
	}

	/** The array r[key], created empty if absent: replies in column form add one value per row. */
	static JSONArray column(JSONObject r, String key)
	{
		JSONArray a = r.optJSONArray(key);
		if(a == null)
			Store.set(r, key, a = new JSONArray());
		return a;
	}

	static String categoryName(Store s, int categoryId)
	{
		JSONObject c = s.find("categories", "id", categoryId);
		return c == null ? "" : c.optString("name");
	}

	/** The catalogue price of an item in a price list, 0 when it has none (as the app prices cart lines). */
	public static double price(Store s, int itemId, int categoryId)
	{
		for(JSONObject ip : s.findAll("itemPrices", "itemId", itemId))
			if(ip.optInt("categoryId") == categoryId)
				return ip.optDouble("price", 0);
		return 0;
	}

	static JSONObject getItemList(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject r = ok();
		String[] keys = {"id", "barcode_id", "name", "basePrice", "price", "category", "availability", "image", "discount",
				"discountAmount", "status", "description", "branch", "code", "inform", "force", "categoryId", "child",
				"childValue", "itemPrice", "isBundle", "forReport"};
		for(String k : keys)
			column(r, k);
		for(JSONObject it : s.rows("items"))
		{
			int id = it.getInt("id");
			JSONArray prices = new JSONArray();
			for(JSONObject ip : s.findAll("itemPrices", "itemId", id))
			{
				JSONObject o = new JSONObject();
				o.put("categoryId", ip.getInt("categoryId"));
				o.put("categoryName", categoryName(s, ip.getInt("categoryId")));
				o.put("price", ip.optDouble("price", 0));
				o.put("prior", ip.optInt("prior", 0));
				prices.put(o);
			}
			boolean force = false;
			for(JSONObject ir : s.findAll("itemRemarks", "itemId", id))
				force |= ir.optBoolean("force", false);
			JSONObject first = prices.length() > 0 ? prices.getJSONObject(0) : null;
			Object[] values = {id, it.optString("barcode"), it.optString("name"), it.optDouble("basePrice", 0),
					it.optDouble("price", 0), first == null ? "" : first.getString("categoryName"), it.optInt("availability", 0),
					it.optString("image"), it.optInt("discount", 0), it.optDouble("discountAmount", 0), it.optInt("status", 1),
					it.optString("description"), it.optInt("branchId", 0), it.optString("code"), it.optInt("inform", 0), force,
					first == null ? 0 : first.getInt("categoryId"), it.optInt("child", 0), it.optDouble("childValue", 0), prices,
					it.optBoolean("isBundle", false), it.optBoolean("forReport", false)};
			for(int i = 0; i < keys.length; i++)
				r.getJSONArray(keys[i]).put(values[i]);
		}
		return r;
	}

	/** {id, name} rows of a collection as the parallel arrays idKey[] and nameKey[]. */
	static JSONObject idNameList(Store s, String collection, String idKey, String nameKey) throws Exception
	{
		JSONObject r = ok();
		column(r, idKey);
		column(r, nameKey);
		for(JSONObject o : s.rows(collection))
		{
			r.getJSONArray(idKey).put(o.getInt("id"));
			r.getJSONArray(nameKey).put(o.optString("name"));
		}
		return r;
	}

	static JSONObject getStatusList(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		return idNameList(s, "itemStatuses", "statusId", "statusName");
	}

	static JSONObject getTabList(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject r = ok();
		for(String k : new String[]{"id", "message", "subCategory", "prior"})
			column(r, k);
		for(JSONObject t : s.rows("tabs"))
		{
			List<String> names = new ArrayList<String>();
			JSONArray ids = t.optJSONArray("categoryIds");
			for(int i = 0; ids != null && i < ids.length(); i++)
				names.add(categoryName(s, ids.getInt(i)));
			r.getJSONArray("id").put(t.getInt("id"));
			r.getJSONArray("message").put(t.optString("name"));
			r.getJSONArray("subCategory").put(String.join(",", names));
			r.getJSONArray("prior").put(t.optInt("prior"));
		}
		return r;
	}

	/** One group per tab: its prior and the ids of its categories. */
	static JSONObject getCategoryPrior(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject r = ok();
		column(r, "prior");
		column(r, "subCategory");
		for(JSONObject t : s.rows("tabs"))
		{
			JSONArray ids = t.optJSONArray("categoryIds");
			List<String> list = new ArrayList<String>();
			for(int i = 0; ids != null && i < ids.length(); i++)
				list.add("" + ids.getInt(i));
			r.getJSONArray("prior").put(t.optInt("prior"));
			r.getJSONArray("subCategory").put(String.join(",", list));
		}
		return r;
	}

	static JSONObject getImage(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject img = s.find("images", "id", str(p, "imageId"));
		if(img == null)
			return fail(GET_IMAGE_FAILED, "No such image.");
		JSONObject r = ok();
		r.put("image", img.optString("data"));
		return r;
	}

	static JSONObject getPackingList(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject r = idNameList(s, "packings", "packingId", "packingName");
		column(r, "packingCharge");
		for(JSONObject o : s.rows("packings"))
			r.getJSONArray("packingCharge").put(o.optDouble("charge", 0));
		return r;
	}

	/** The charges row (service charge and GST in whole per cent). */
	public static JSONObject charges(Store s)
	{
		JSONObject c = s.find("charges", "id", 1);
		return c == null ? new JSONObject() : c;
	}

	static JSONObject getAllCharges(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject r = ok();
		r.put("serviceCharge", charges(s).optInt("serviceCharge", 0));
		r.put("gst", charges(s).optInt("gst", 0));
		return r;
	}

	static JSONObject getAllRemarkList(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject r = idNameList(s, "remarks", "remarkId", "remarkName");
		column(r, "remarkCharge");
		for(JSONObject o : s.rows("remarks"))
			r.getJSONArray("remarkCharge").put(o.optDouble("charge", 0));
		return r;
	}

	/** The remarks the item offers, ticked as in remarkText (a comma list of remark ids). */
	static JSONObject getCartItemRemarkList(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		List<String> ticked = java.util.Arrays.asList(str(p, "remarkText").split(","));
		JSONObject r = ok();
		for(String k : new String[]{"remarkId", "remarkName", "remarkCharge", "remarkChecked", "remarkForceChecked"})
			column(r, k);
		for(JSONObject ir : s.findAll("itemRemarks", "itemId", intp(p, "itemId")))
		{
			JSONObject remark = s.find("remarks", "id", ir.get("remarkId"));
			if(remark == null)
				continue;
			r.getJSONArray("remarkId").put(remark.getInt("id"));
			r.getJSONArray("remarkName").put(remark.optString("name"));
			r.getJSONArray("remarkCharge").put(remark.optDouble("charge", 0));
			r.getJSONArray("remarkChecked").put(ticked.contains("" + remark.getInt("id")));
			r.getJSONArray("remarkForceChecked").put(ir.optBoolean("force", false));
		}
		return r;
	}

	/**
	 * Puts itemToSort just before itemId in the category's menu order (larger prior first) and
	 * renumbers the category's priors n..1 in that order.
	 */
	static JSONObject updateItemPosition(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null || u.optInt("account_type") > 2)
			return fail(NO_AUTHORIZED, "This account cannot sort the menu.");
		int category = intp(p, "category");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for(JSONObject ip : s.findAll("itemPrices", "categoryId", category))
			rows.add(ip);
		JSONObject moved = null, target = null;
		for(JSONObject ip : rows)
		{
			if(ip.optInt("itemId") == intp(p, "itemToSort"))
				moved = ip;
			if(ip.optInt("itemId") == intp(p, "itemId"))
				target = ip;
		}
		if(moved == null || target == null || moved == target)
			return fail(EDIT_ITEM_FAILED, "Both items must be in that category.");
		rows.sort((a, b) -> b.optInt("prior") != a.optInt("prior") ? b.optInt("prior") - a.optInt("prior")
				: a.optInt("itemId") - b.optInt("itemId"));
		rows.remove(moved);
		rows.add(rows.indexOf(target), moved);
		for(int i = 0; i < rows.size(); i++)
			rows.get(i).put("prior", rows.size() - i);
		return ok();
	}

	/** An ad-hoc item priced in category 0, hidden from the menu tabs; returns the new item. */
	static JSONObject adHocItem(Store s, String name, double price, int inform, int child, int branchId) throws Exception
	{
		JSONObject it = new JSONObject();
		it.put("name", name);
		it.put("code", "");
		it.put("barcode", "");
		it.put("basePrice", round2(price));
		it.put("price", round2(price));
		it.put("availability", 0);
		it.put("image", "");
		it.put("status", 1);
		it.put("description", "");
		it.put("branchId", branchId);
		it.put("inform", inform);
		it.put("child", child);
		it.put("childValue", child > 0 ? 1 : 0);
		s.insert("items", it);
		JSONObject ip = new JSONObject();
		ip.put("itemId", it.getInt("id"));
		ip.put("categoryId", 0);
		ip.put("price", round2(price));
		ip.put("prior", 0);
		ip.put("comm", false);
		s.insert("itemPrices", ip);
		return it;
	}

	/** Open food: an ad-hoc item for the kitchen (informParty 1) or the bar (3); the app then orders it. */
	static JSONObject addCustomItem(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		if(str(p, "itemName").trim().equals(""))
			return fail(ITEM_NAME_CANNOT_BE_EMPTY, "Item name cannot be empty");
		if(intp(p, "quantity") < 1 || dbl(p, "price") < 0)
			return fail(INSERT_ITEM_FAILED, "Invalid price or quantity.");
		JSONObject it = adHocItem(s, str(p, "itemName").trim(), dbl(p, "price"), intp(p, "informParty"), 0, s.branchId(u));
		JSONObject r = ok();
		r.put("id", it.getInt("id"));
		return r;
	}

	/**
	 * Open inventory: quantity of an ad-hoc item (named as typed, priced as typed, drawn from the
	 * stock item itemId through child) goes onto the table's bill as a confirmed line.
	 */
	static JSONObject addOpenInventory(Store s, Map<String, String> p) throws Exception
	{
		JSONObject u = s.sessionUser(p);
		if(u == null || u.optInt("account_type") > 3)
			return fail(NO_AUTHORIZED, "This account cannot add open inventory.");
		if(str(p, "itemName").trim().equals(""))
			return fail(ITEM_NAME_CANNOT_BE_EMPTY, "Item name cannot be empty");
		int tableId = intp(p, "tableId");
		if(intp(p, "quantity") < 1 || dbl(p, "price") < 0 || tableId == 0)
			return fail(INSERT_ITEM_FAILED, "Open inventory needs a table, a quantity and a price.");
		JSONObject stock = s.find("items", "id", intp(p, "itemId"));
		JSONObject it = adHocItem(s, str(p, "itemName").trim(), dbl(p, "price"), stock == null ? 0 : stock.optInt("inform"),
				stock == null ? 0 : stock.getInt("id"), s.branchId(u));
		JSONObject order = Orders.openOrCreateOrder(s, s.branchId(u), tableId);
		Orders.addLine(s, order, it, 0, intp(p, "quantity"), 1, false, "", "", 0, 0, 0, 0, 0, intp(p, "waiterId"), 0);
		return ok();
	}
}
