// Stand-in for the bar POS back-end web service (not part of the app): HTTP server on 127.0.0.1, method dispatch, reply helpers and call log.
package pubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves POST /PubDemo/services/Pub/&lt;method&gt; (form body, values URL-encoded UTF-8) and answers
 * HTTP 200 with &lt;ns:return&gt;{json}&lt;/ns:return&gt;, '&amp;' written as "&amp;amp;". Requests run one at a
 * time (synchronized on the store). Tests: start(0, "stubs/seed.json"), System.setProperty("pub.url", url()).
 */
public class PubServer
{
	public static final String PATH = "/PubDemo/services/Pub";

	// NetworkConnection.RESULT ordinals used by the handlers (the app compares them by ordinal).
	public static final int OK = 0;
	public static final int NO_AUTHORIZED = 1;
	public static final int USERNAME_ALREADY_USED = 4;
	public static final int DELETE_USER_FAILED = 5;
	public static final int LOGIN_USER_INVALID_ACCOUNT = 9;
	public static final int GET_ITEM_LIST_FAILED = 10;
	public static final int INSERT_ITEM_FAILED = 13;
	public static final int GET_INVOICE_LIST_FAILED = 14;
	public static final int GET_INVOICE_DETAILS_FAILED = 15;
	public static final int ITEM_IS_NOT_AVAILABLE = 18;
	public static final int GET_IMAGE_FAILED = 20;
	public static final int INSERT_CATEGORY_FAILED = 21;
	public static final int EDIT_ACCOUNT_FAILED = 23;
	public static final int EDIT_ITEM_FAILED = 24;
	public static final int DELETE_ITEM_FAILED = 25;
	public static final int VOID_INVOICE_FAILED = 27;
	public static final int INVALID_CODE = 28;
	public static final int FILL_THE_CODE_MESSAGE = 29;
	public static final int NO_BRANCH_CAN_ACCESS = 33;
	public static final int LOGOUT_USER_FAILED = 34;
	public static final int OPEN_SALE_FAILED = 39;
	public static final int SALE_ALREADY_OPEN = 40;
	public static final int SALE_ALREADY_CLOSED = 42;
	public static final int GET_SALES_LIST_FAILED = 43;
	public static final int GET_SALES_DETAILS_FAILED = 44;
	public static final int SELECT_BRANCH_FAILED = 46;
	public static final int CONFIRM_ORDER_CART_ITEM_FAILED = 53;
	public static final int GET_ORDER_LIST_FAILED = 54;
	public static final int CLEAR_TABLE_FAILED = 55;
	public static final int UPDATE_TABLE_NO_OF_PERSON_FAILED = 56;
	public static final int UPDATE_TABLE_CUSTOMER_NAME_FAILED = 57;
	public static final int INVALID_PERSON_NO = 58;
	public static final int UPDATE_STATUS_FAILED = 61;
	public static final int INVALID_PREPARE_TOTAL = 62;
	public static final int MAKE_PAYMENT_FAILED = 63;
	public static final int SWAP_TABLE_FAILED = 65;
	public static final int ADD_PACKING_ITEM_FAILED = 68;
	public static final int EDIT_PACKING_ITEM_FAILED = 69;
	public static final int REMOVE_PACKING_ITEM_FAILED = 70;
	public static final int ITEM_NAME_CANNOT_BE_EMPTY = 71;
	public static final int EXPORT_SALES_REPORT_FAILED = 72;
	public static final int INVALID_PIN = 76;
	public static final int DUPLICATED_PIN = 77;
	public static final int CUSTOMER_NOT_YET_CHECK_OUT = 78;

	/** Every method group; adding one is one line here. */
	static void registerAll(Map<String, Method> m)
	{
		Accounts.register(m);
		Users.register(m);
		Catalogue.register(m);
		CatalogueEdit.register(m);
		Orders.register(m);
		Staff.register(m);
		Payments.register(m);
		Kitchen.register(m);
		Reports.register(m);
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final Store store;
	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final List<String> calls = new ArrayList<String>();
	private final List<Map<String, String>> callParams = new ArrayList<Map<String, String>>();
	private final Map<String, Integer> awaited = new HashMap<String, Integer>();

	private PubServer(int port, Store store) throws IOException
	{
		this.store = store;
		registerAll(methods);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH + "/", this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "pubserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
	}

	/** Port 0 takes a free port. seedPath may be null for an empty store. */
	public static PubServer start(int port, String seedPath) throws IOException
	{
		PubServer s = new PubServer(port, Store.load(seedPath));
		s.server.start();
		return s;
	}

	public int port() { return server.getAddress().getPort(); }

	public String url() { return "http://127.0.0.1:" + port() + PATH; }

	public void stop()
	{
		server.stop(0);
		executor.shutdownNow();
	}

	public Store store() { return store; }

	// ---------- call log for tests ----------

	/** Names of the methods served so far, oldest first (a copy). */
	public List<String> calls()
	{
		synchronized(calls) { return new ArrayList<String>(calls); }
	}

	/** Parameters of every served call of that method, oldest first. */
	public List<Map<String, String>> requests(String method)
	{
		List<Map<String, String>> r = new ArrayList<Map<String, String>>();
		synchronized(calls)
		{
			for(int i = 0; i < calls.size(); i++)
				if(calls.get(i).equals(method))
					r.add(callParams.get(i));
		}
		return r;
	}

	/** How many calls of that method have been served (reply sent). */
	public int count(String method)
	{
		synchronized(calls)
		{
			int n = 0;
			for(String c : calls)
				if(c.equals(method))
					n++;
			return n;
		}
	}

	/** Waits until at least n calls of that method have been served. */
	public boolean awaitCount(String method, int n, long timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized(calls)
		{
			while(count(method) < n)
			{
				long left = end - System.currentTimeMillis();
				if(left <= 0)
					return false;
				calls.wait(left);
			}
			return true;
		}
	}

	/**
	 * Waits for one more served call of that method than earlier awaitCall calls have taken: each
	 * successful awaitCall takes one call, so a call served before the wait began still counts.
	 */
	public boolean awaitCall(String method, long timeoutMs) throws InterruptedException
	{
		synchronized(calls)
		{
			int want = awaited.getOrDefault(method, 0) + 1;
			if(!awaitCount(method, want, timeoutMs))
				return false;
			awaited.put(method, want);
			return true;
		}
	}

	// ---------- replies ----------

	public static JSONObject ok()
	{
		return Store.set(new JSONObject(), "result", OK);
	}

	public static JSONObject fail(int result, String message)
	{
		JSONObject o = Store.set(new JSONObject(), "result", result);
		return Store.set(o, "errorMessage", message);
	}

	// ---------- parameters ----------

	public static String str(Map<String, String> p, String name)
	{
		String v = p.get(name);
		return v == null ? "" : v;
	}

	/** An int parameter; a missing or blank one is 0, "3.0" is 3. */
	public static int intp(Map<String, String> p, String name)
	{
		String v = str(p, name).trim();
		return v.equals("") ? 0 : (int)Double.parseDouble(v);
	}

	/** A double parameter as the app writes it ("12.5", "1.0E7"); missing or blank is 0. */
	public static double dbl(Map<String, String> p, String name)
	{
		String v = str(p, name).trim();
		return v.equals("") ? 0 : Double.parseDouble(v);
	}

	public static boolean bool(Map<String, String> p, String name)
	{
		return str(p, name).trim().equalsIgnoreCase("true");
	}

	public static double round2(double v)
	{
		return Math.round(v * 100) / 100.0;
	}

	// ---------- HTTP ----------

	private void handle(HttpExchange ex) throws IOException
	{
		String method = ex.getRequestURI().getPath().substring(PATH.length() + 1);
		Map<String, String> p = new LinkedHashMap<String, String>();
		try
		{
			parseForm(ex.getRequestURI().getRawQuery(), p);
			parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
		}
		catch(RuntimeException e)
		{
			e.printStackTrace();
		}
		JSONObject reply;
		Method m = methods.get(method);
		if(m == null)
			reply = fail(NO_AUTHORIZED, "Unknown method");
		else
		{
			try
			{
				synchronized(store) { reply = m.call(store, p); }
			}
			catch(Exception e)
			{
				e.printStackTrace();
				reply = fail(NO_AUTHORIZED, e.getMessage() == null ? e.toString() : e.getMessage());
			}
		}
		byte[] body = ("<ns:return>" + reply.toString().replace("&", "&amp;") + "</ns:return>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
		synchronized(calls)
		{
			calls.add(method);
			callParams.add(p);
			calls.notifyAll();
		}
	}

	private static void parseForm(String s, Map<String, String> p)
	{
		if(s == null || s.equals(""))
			return;
		for(String pair : s.split("&"))
		{
			if(pair.equals(""))
				continue;
			int eq = pair.indexOf('=');
			if(eq < 0)
				p.put(pair, "");
			else
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** Args: [port (8080)] [seed file (stubs/seed.json)]. */
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String seed = args.length > 1 ? args[1] : "stubs/seed.json";
		PubServer s = start(port, seed);
		System.out.println("PubServer listening at " + s.url());
	}
}
