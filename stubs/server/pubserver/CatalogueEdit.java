// Stand-in for the bar POS back-end web service (not part of the app): the catalogue edits of the Product screens (items, prices, categories, packings, charges) and the stock check of a scan.
package pubserver;

import static pubserver.PubServer.*;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Writes the records the menu reads (shapes in Catalogue.java), so an item added and priced here is on
 * the order menu at the next getItemList. Also reads:
 *   informParties {id, name}   the stations an item is announced to (items.inform): 1 kitchen, 3 bar
 * Item, price and category edits need the modify_item flag; packings and charges an admin or a manager.
 * insertNewCategory is sent without credentials (the app's only such call) and is served as it comes.
 */
public class CatalogueEdit
{
	static void register(Map<String, Method> m)
	{
		m.put("getInformList", CatalogueEdit::getInformList);
		m.put("getRemarkList", CatalogueEdit::getRemarkList);
		m.put("getItemPriceList", CatalogueEdit::getItemPriceList);
		m.put("insertNewItem", CatalogueEdit::insertNewItem);
		m.put("modifyItem", CatalogueEdit::modifyItem);
		m.put("removeItem", CatalogueEdit::removeItem);
		m.put("getCategory", CatalogueEdit::getCategory);
		m.put("insertNewCategory", CatalogueEdit::insertNewCategory);
		m.put("editCategory", CatalogueEdit::editCategory);
		m.put("removeCategory", CatalogueEdit::removeCategory);
		m.put("confirmItemPrice", CatalogueEdit::confirmItemPrice);
		m.put("removeItemPrice", CatalogueEdit::removeItemPrice);
		m.put("updateItemCommissionCheck", CatalogueEdit::updateItemCommissionCheck);
		m.put("updateAllCharges", CatalogueEdit::updateAllCharges);
		m.put("addPackingItem", CatalogueEdit::addPackingItem);
		m.put("editPackingItem", CatalogueEdit::editPackingItem);
		m.put("removePackingItem", CatalogueEdit::removePackingItem);
		m.put("getItemAvailability", CatalogueEdit::getItemAvailability);
	}

	/** Whether the caller may edit the catalogue (modify_item). */
	static boolean editor(Store s, Map<String, String> p)
	{
		JSONObject u = s.sessionUser(p);
		return u != null && u.optInt("modify_item") == 1;
	}

	/** Whether the caller is an admin or a manager (the Product settings screen). */
	static boolean manager(Store s, Map<String, String> p)
	{
		JSONObject u = s.sessionUser(p);
		return u != null && u.optInt("account_type") <= 2;
	}

	static JSONObject getInformList(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		return Catalogue.idNameList(s, "informParties", "informId", "informName");
	}

	/** Every remark, ticked (and forced) as item itemId offers it; none ticked for a new item (0). */
	static JSONObject getRemarkList(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject r = Catalogue.idNameList(s, "remarks", "remarkId", "remarkName");
		for(String k : new String[]{"remarkCharge", "remarkChecked", "remarkForceChecked"})
			Catalogue.column(r, k);
		for(JSONObject remark : s.rows("remarks"))
		{
			JSONObject link = null;
			for(JSONObject ir : s.findAll("itemRemarks", "itemId", intp(p, "itemId")))
				if(ir.optInt("remarkId") == remark.getInt("id"))
					link = ir;
			r.getJSONArray("remarkCharge").put(remark.optDouble("charge", 0));
			r.getJSONArray("remarkChecked").put(link != null);
			r.getJSONArray("remarkForceChecked").put(link != null && link.optBoolean("force", false));
		}
		return r;
	}

	static JSONObject getItemPriceList(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONArray prices = new JSONArray();
		for(JSONObject ip : s.findAll("itemPrices", "itemId", intp(p, "itemId")))
		{
			JSONObject o = new JSONObject();
			o.put("categoryId", ip.getInt("categoryId"));
			o.put("categoryName", Catalogue.categoryName(s, ip.getInt("categoryId")));
			o.put("price", ip.optDouble("price", 0));
			o.put("comm", ip.optBoolean("comm", false));
			prices.put(o);
		}
		JSONObject r = ok();
		r.put("itemPrice", prices);
		return r;
	}

	/** The item fields the stock list's form edits. */
	static void setItem(JSONObject it, Map<String, String> p) throws Exception
	{
		it.put("name", str(p, "name").trim());
		it.put("code", str(p, "code"));
		it.put("basePrice", round2(dbl(p, "basePrice")));
		it.put("status", intp(p, "status"));
		it.put("branchId", intp(p, "branch"));
		it.put("child", intp(p, "child"));
		it.put("childValue", intp(p, "child") > 0 ? dbl(p, "childValue") : 0);
		it.put("isBundle", bool(p, "isBundle"));
		it.put("forReport", bool(p, "forReport"));
	}

	/** A new item: no stock and no price list yet (confirmItemPrice prices it); returns its id. */
	static JSONObject insertNewItem(Store s, Map<String, String> p) throws Exception
	{
		if(!editor(s, p))
			return fail(NO_AUTHORIZED, "This account cannot edit items.");
		if(str(p, "name").trim().equals(""))
			return fail(ITEM_NAME_CANNOT_BE_EMPTY, "Item name cannot be empty");
		JSONObject it = new JSONObject();
		setItem(it, p);
		it.put("barcode", str(p, "barcodeId"));
		it.put("price", round2(dbl(p, "price")));
		it.put("availability", intp(p, "availability"));
		it.put("image", "");
		it.put("discount", 0);
		it.put("discountAmount", 0.0);
		it.put("description", "");
		it.put("inform", intp(p, "informParty"));
		s.insert("items", it);
		JSONObject r = ok();
		r.put("id", it.getInt("id"));
		return r;
	}

	/**
	 * Changes what the form edits. The price, category, availability, barcode, image, remark and
	 * inform values the form always sends as placeholders ("0", "") are not stored.
	 */
	static JSONObject modifyItem(Store s, Map<String, String> p) throws Exception
	{
		if(!editor(s, p))
			return fail(NO_AUTHORIZED, "This account cannot edit items.");
		JSONObject it = s.find("items", "id", intp(p, "itemId"));
		if(it == null)
			return fail(EDIT_ITEM_FAILED, "This item no longer exists.");
		if(str(p, "name").trim().equals(""))
			return fail(ITEM_NAME_CANNOT_BE_EMPTY, "Item name cannot be empty");
		setItem(it, p);
		return ok();
	}

	/** Removes the item with its prices and remarks; items made of it lose it as their child. */
	static JSONObject removeItem(Store s, Map<String, String> p) throws Exception
	{
		if(!editor(s, p))
			return fail(NO_AUTHORIZED, "This account cannot edit items.");
		JSONObject it = s.find("items", "id", intp(p, "itemId"));
		if(it == null)
			return fail(DELETE_ITEM_FAILED, "This item no longer exists.");
		s.remove("items", it);
		for(String c : new String[]{"itemPrices", "itemRemarks"})
			for(JSONObject o : s.findAll(c, "itemId", it.get("id")))
				s.remove(c, o);
		for(JSONObject parent : s.findAll("items", "child", it.get("id")))
		{
			parent.put("child", 0);
			parent.put("childValue", 0);
		}
		return ok();
	}

	static JSONObject getCategory(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		return Catalogue.idNameList(s, "categories", "id", "message");
	}

	/** A refusal for a category name that is empty or already another category's (tabs and menus match names), else null. */
	static JSONObject badName(Store s, String name, int id)
	{
		if(name.equals(""))
			return fail(INSERT_CATEGORY_FAILED, "Category name cannot be empty.");
		for(JSONObject c : s.rows("categories"))
			if(c.optString("name").equalsIgnoreCase(name) && c.optInt("id") != id)
				return fail(INSERT_CATEGORY_FAILED, "The category " + name + " already exists.");
		return null;
	}

	static JSONObject insertNewCategory(Store s, Map<String, String> p) throws Exception
	{
		String name = str(p, "category").trim();
		JSONObject refused = badName(s, name, 0);
		if(refused != null)
			return refused;
		JSONObject c = new JSONObject();
		c.put("name", name);
		s.insert("categories", c);
		JSONObject r = ok();
		r.put("id", c.getInt("id"));
		return r;
	}

	/** Renames the category; prices and tabs refer to it by id, so the menu follows. */
	static JSONObject editCategory(Store s, Map<String, String> p) throws Exception
	{
		if(!editor(s, p))
			return fail(NO_AUTHORIZED, "This account cannot edit categories.");
		JSONObject c = s.find("categories", "id", intp(p, "categoryId"));
		if(c == null)
			return fail(EDIT_ITEM_FAILED, "This category no longer exists.");
		String name = str(p, "categoryName").trim();
		JSONObject refused = badName(s, name, c.getInt("id"));
		if(refused != null)
			return refused;
		c.put("name", name);
		return ok();
	}

	/** Removes the category, its prices and its place in the tabs. */
	static JSONObject removeCategory(Store s, Map<String, String> p) throws Exception
	{
		if(!editor(s, p))
			return fail(NO_AUTHORIZED, "This account cannot edit categories.");
		JSONObject c = s.find("categories", "id", intp(p, "categoryId"));
		if(c == null)
			return fail(DELETE_ITEM_FAILED, "This category no longer exists.");
		s.remove("categories", c);
		for(JSONObject ip : s.findAll("itemPrices", "categoryId", c.get("id")))
			s.remove("itemPrices", ip);
		for(JSONObject t : s.rows("tabs"))
		{
			JSONArray ids = t.optJSONArray("categoryIds");
			for(int i = ids == null ? -1 : ids.length() - 1; i >= 0; i--)
				if(ids.getInt(i) == c.getInt("id"))
					ids.remove(i);
		}
		return ok();
	}

	/** The item's price row in the category, or null. */
	static JSONObject priceRow(Store s, int itemId, int categoryId)
	{
		for(JSONObject ip : s.findAll("itemPrices", "itemId", itemId))
			if(ip.optInt("categoryId") == categoryId)
				return ip;
		return null;
	}

	/** Sets the item's price in the category; a new row goes first in the category's menu order. */
	static JSONObject confirmItemPrice(Store s, Map<String, String> p) throws Exception
	{
		if(!editor(s, p))
			return fail(NO_AUTHORIZED, "This account cannot edit prices.");
		int itemId = intp(p, "itemId"), categoryId = intp(p, "categoryId");
		if(s.find("items", "id", itemId) == null || s.find("categories", "id", categoryId) == null)
			return fail(EDIT_ITEM_FAILED, "The item or the category no longer exists.");
		JSONObject ip = priceRow(s, itemId, categoryId);
		if(ip == null)
		{
			int prior = 0;
			for(JSONObject o : s.findAll("itemPrices", "categoryId", categoryId))
				prior = Math.max(prior, o.optInt("prior"));
			ip = new JSONObject();
			ip.put("itemId", itemId);
			ip.put("categoryId", categoryId);
			ip.put("prior", prior + 1);
			ip.put("comm", false);
			s.insert("itemPrices", ip);
		}
		ip.put("price", round2(dbl(p, "price")));
		return ok();
	}

	static JSONObject removeItemPrice(Store s, Map<String, String> p) throws Exception
	{
		if(!editor(s, p))
			return fail(NO_AUTHORIZED, "This account cannot edit prices.");
		JSONObject ip = priceRow(s, intp(p, "itemId"), intp(p, "categoryId"));
		if(ip == null)
			return fail(DELETE_ITEM_FAILED, "This price no longer exists.");
		s.remove("itemPrices", ip);
		return ok();
	}

	/** Sets the sales-commission flag of a price (the app sends it again for each ticked row it loads). */
	static JSONObject updateItemCommissionCheck(Store s, Map<String, String> p) throws Exception
	{
		if(!editor(s, p))
			return fail(NO_AUTHORIZED, "This account cannot edit prices.");
		JSONObject ip = priceRow(s, intp(p, "itemId"), intp(p, "categoryId"));
		if(ip == null)
			return fail(EDIT_ITEM_FAILED, "This price no longer exists.");
		ip.put("comm", bool(p, "checked"));
		return ok();
	}

	/** Service charge and GST (whole per cent) of every bill from now on. */
	static JSONObject updateAllCharges(Store s, Map<String, String> p) throws Exception
	{
		if(!manager(s, p))
			return fail(NO_AUTHORIZED, "This account cannot change the charges.");
		JSONObject c = s.find("charges", "id", 1);
		if(c == null)
			c = s.insert("charges", Store.set(new JSONObject(), "id", 1));
		c.put("serviceCharge", intp(p, "serviceCharge"));
		c.put("gst", intp(p, "gst"));
		return ok();
	}

	static JSONObject addPackingItem(Store s, Map<String, String> p) throws Exception
	{
		if(!manager(s, p))
			return fail(NO_AUTHORIZED, "This account cannot change the packings.");
		if(str(p, "packingName").trim().equals(""))
			return fail(ADD_PACKING_ITEM_FAILED, "Packing name cannot be empty.");
		JSONObject o = new JSONObject();
		o.put("name", str(p, "packingName").trim());
		o.put("charge", round2(dbl(p, "packingPrice")));
		s.insert("packings", o);
		return ok();
	}

	/** Renames or reprices a packing; order lines keep the name and charge they were taken with. */
	static JSONObject editPackingItem(Store s, Map<String, String> p) throws Exception
	{
		if(!manager(s, p))
			return fail(NO_AUTHORIZED, "This account cannot change the packings.");
		JSONObject o = s.find("packings", "id", intp(p, "packingId"));
		if(o == null)
			return fail(EDIT_PACKING_ITEM_FAILED, "This packing no longer exists.");
		if(str(p, "packingName").trim().equals(""))
			return fail(EDIT_PACKING_ITEM_FAILED, "Packing name cannot be empty.");
		o.put("name", str(p, "packingName").trim());
		o.put("charge", round2(dbl(p, "packingPrice")));
		return ok();
	}

	static JSONObject removePackingItem(Store s, Map<String, String> p) throws Exception
	{
		if(!manager(s, p))
			return fail(NO_AUTHORIZED, "This account cannot change the packings.");
		JSONObject o = s.find("packings", "id", intp(p, "packingId"));
		if(o == null)
			return fail(REMOVE_PACKING_ITEM_FAILED, "This packing no longer exists.");
		s.remove("packings", o);
		return ok();
	}

	/** Stock and status of one item; ITEM_IS_NOT_AVAILABLE for one that no longer exists. */
	static JSONObject getItemAvailability(Store s, Map<String, String> p) throws Exception
	{
		if(s.sessionUser(p) == null)
			return fail(NO_AUTHORIZED, "Invalid username or password.");
		JSONObject it = s.find("items", "id", intp(p, "itemId"));
		if(it == null)
			return fail(ITEM_IS_NOT_AVAILABLE, "This item no longer exists.");
		JSONObject r = ok();
		r.put("availability", it.optInt("availability", 0));
		r.put("status", it.optInt("status", 1));
		return r;
	}
}
