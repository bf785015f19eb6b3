package com.talsara.mitopubdemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ec.eccashdrawer.BluetoothService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import pubserver.Orders;
import pubserver.PubServer;
import pubserver.Store;

/**
 * Starts the back-end stand-in on a free port, points the app at it and builds MainActivity; the
 * helpers drive the screens as a person does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected PubServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected File printers;

	@Before
	public void startApp() throws Exception {
		server = PubServer.start(0, "stubs/seed.json");
		System.setProperty("pub.url", server.url());
		printers = Files.createTempDirectory("printers").toFile();
		System.setProperty("printer.dir", printers.getPath());
		// The phone can play the app's beep (without this MediaPlayer.create gives null under Robolectric).
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.talsara.mitopubdemo/" + R.raw.beep), new ShadowMediaPlayer.MediaInfo(500, 0));
		beforeStart();
		start();
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	/** Sets up what the device holds before the program starts (saved settings, Bluetooth); none here. */
	protected void beforeStart() {
	}

	/** Back at the login dialog the way the app's logout leaves it, without telling the server. */
	protected void backToLogin() {
		activity.PrepareForLogout();
		activity.ClearUserData();
	}

	/** Closes the app (it saves its device addresses) and starts it again on the same phone. */
	protected void restart() {
		controller.pause().stop().destroy();
		start();
	}

	/** Switches the phone's Bluetooth on and pairs a device with it. */
	protected void bond(String address, String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
	}

	/**
	 * Pairs a Bluetooth device with the phone, saves its address under the app's key for its role
	 * (R.string.bt_address...) the way the Setting screen does and starts the app again, which
	 * connects it at start. Call before logging in.
	 */
	private void pair(int key, String address, String name, BooleanSupplier connected) throws InterruptedException {
		bond(address, name);
		controller.pause().stop().destroy();
		activity.getPreferences(Context.MODE_PRIVATE).edit().putString(activity.getString(key), address).commit();
		start();
		waitUntil(name + " connected", connected);
	}

	/** The cashier printer. */
	protected void pairPrinter(String address) throws InterruptedException {
		pair(R.string.bt_address, address, "Printer", () -> activity.printer != null && activity.printer.IsOpened());
	}

	/** The kitchen printer (printer2). */
	protected void pairKitchenPrinter(String address) throws InterruptedException {
		pair(R.string.bt_address4, address, "Kitchen Printer", () -> activity.printer2 != null && activity.printer2.IsOpened());
	}

	/** The cash drawer, its SDK service running. */
	protected void pairDrawer(String address) throws InterruptedException {
		Robolectric.buildService(BluetoothService.class).create();
		pair(R.string.bt_address2, address, "Drawer", () -> activity.cashDrawer.IsOpened());
	}

	/**
	 * Stops the app's background threads as it does on quitting (they would poll on into the next
	 * test), unless the program has ended (activity null), then the stand-in.
	 */
	@After
	public void stopApp() {
		if (activity != null)
			activity.Clear();
		server.stop();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while replies arrive on other threads. */
	protected void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until the server has answered the method once more, then for the app to take the reply. */
	protected void served(String method) throws InterruptedException {
		assertTrue("no call of " + method, server.awaitCall(method, 10000));
		Thread.sleep(50);
		idle();
	}

	private static boolean visible(Dialog d) {
		return d.isShowing() && d.getWindow().getDecorView().getVisibility() == View.VISIBLE;
	}

	/** Whether the dialog belongs to this test's activity (an earlier test's threads may still show theirs). */
	private boolean ours(Dialog d) {
		Context c = d.getContext();
		while (c != activity && c instanceof ContextWrapper)
			c = ((ContextWrapper) c).getBaseContext();
		return c == activity;
	}

	/** The visible dialogs of this test's activity, newest first, then the activity's own window. */
	private List<View> windows() {
		List<View> windows = new ArrayList<View>();
		List<Dialog> dialogs = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (visible(dialogs.get(i)) && ours(dialogs.get(i)))
				windows.add(dialogs.get(i).getWindow().getDecorView());
		windows.add(activity.getWindow().getDecorView());
		return windows;
	}

	/** The view with that id, in the newest visible dialog that holds one, else in the activity. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		for (View w : windows())
			if (w.findViewById(id) != null)
				return (T) w.findViewById(id);
		return null;
	}

	/** The first view that matches, in the newest visible dialog that holds one, else in the activity; or null. */
	private View onScreen(Predicate<View> match) {
		for (View w : windows()) {
			View v = find(w, match);
			if (v != null)
				return v;
		}
		return null;
	}

	/** The first view under root that matches, or null. */
	protected static View find(View root, Predicate<View> match) {
		if (match.test(root))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), match);
				if (v != null)
					return v;
			}
		return null;
	}

	protected boolean shown(int id) {
		View v = view(id);
		return v != null && v.isShown();
	}

	protected void click(int id) {
		View v = view(id);
		assertTrue("no view " + activity.getResources().getResourceEntryName(id), v != null && v.isShown());
		v.performClick();
		idle();
	}

	protected void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Clicks the tab or sub-tab (of the tab bar, the kitchen tab bar or a sub-bar) drawn with that drawable. */
	protected void tab(int drawable) {
		Predicate<View> drawn = v -> v.isShown() && (resId(v.getBackground()) == drawable
				|| v instanceof ImageView && resId(((ImageView) v).getDrawable()) == drawable);
		View v = onScreen(drawn);
		assertTrue("no tab " + activity.getResources().getResourceEntryName(drawable), v != null);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		idle();
	}

	private static int resId(Drawable d) {
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** Chooses the item with that text in the spinner, as a tap on the item does. */
	protected void pick(int spinnerId, String item) {
		Spinner s = view(spinnerId);
		for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++)
			if (item.equals(String.valueOf(s.getAdapter().getItem(i)))) {
				s.setSelection(i);
				idle();
				return;
			}
		throw new AssertionError("no item " + item);
	}

	/** The message of the alert on screen, or null. */
	protected String alert() {
		return shown(R.id.customAlert_Message) ? text(R.id.customAlert_Message) : null;
	}

	protected void closeAlert() {
		click(R.id.customAlert_OKButton);
	}

	/** Signs in through the login dialog and waits for the app to take the reply. */
	protected void login(String user, String password) throws InterruptedException {
		type(R.id.login_UserName, user);
		type(R.id.login_Password, password);
		click(R.id.login_SignInButton);
		served("loginUser");
		waitUntil("the login reply", () -> user.equals(activity.userName) || shown(R.id.login_SignInButton));
	}

	/** The shown TextView with exactly that text, in the newest visible dialog that holds one, else in the activity; or null. */
	protected TextView textView(String text) {
		return (TextView) onScreen(v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text));
	}

	/** Waits for a text on screen (a list row, a menu tile, a button caption) and clicks the nearest clickable view holding it. */
	protected void clickText(String text) throws InterruptedException {
		waitUntil(text, () -> textView(text) != null);
		View v = textView(text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		idle();
	}

	protected Store store() {
		return server.store();
	}

	/** Puts a confirmed bill of a Lager and a Stout taken by the waiter on the table (total $20.60). */
	protected void bill(int tableId) throws Exception {
		synchronized (store()) {
			JSONObject order = Orders.openOrCreateOrder(store(), 1, tableId);
			for (int itemId = 1; itemId <= 2; itemId++)
				Orders.insertLine(store(), order, Orders.newLine(store(), order, store().find("items", "id", itemId), 1, 1, 6));
		}
	}

	/** The row of a list or grid on screen whose view textId shows that text, or null. */
	protected View listRow(int listId, int textId, String text) {
		ViewGroup list = view(listId);
		for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(textId)).getText().toString().equals(text))
				return list.getChildAt(i);
		return null;
	}

	/** Waits for that row, then taps the view with that id in it (the row itself for 0). */
	protected void tap(int listId, int textId, String text, int id) throws Exception {
		waitUntil(text, () -> listRow(listId, textId, text) != null);
		View row = listRow(listId, textId, text);
		(id == 0 ? row : row.findViewById(id)).performClick();
		idle();
	}

	/** Logs in to the table list, once the menu items have come (the menu shows no item before). */
	protected void loginTo(String user) throws Exception {
		login(user, user + "123");
		waitUntil("table list", () -> activity.currentScreen == MainActivity.SCREEN.TABLELIST && !activity.itemManager.ItemList().isEmpty());
	}

	/** Taps the table's tile and waits for its menu. */
	protected void open(String table) throws Exception {
		tap(R.id.tableList_TableList, R.id.tableItem_NameText, table, 0);
		waitUntil("menu", () -> textView("Drinks") != null);
	}

	/** Waits for the alert with that message and closes it. */
	protected void expectAlert(String message) throws Exception {
		waitUntil(message, () -> message.equals(alert()));
		closeAlert();
	}

	/** The rows of the list or grid, as its adapter gives them. */
	protected List<View> rows(int listId) {
		AdapterView<?> list = view(listId);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getView(i, null, list));
		return rows;
	}

	/** The texts of view textId in the rows of the list, in order. */
	protected List<String> texts(int listId, int textId) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(listId))
			texts.add(text(row, textId));
		return texts;
	}

	/** The row of the list whose view textId shows that text. */
	protected View row(int listId, int textId, String text) {
		for (View row : rows(listId))
			if (text(row, textId).equals(text))
				return row;
		throw new AssertionError("no row " + text);
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Types into the search bar of the Base frame. */
	protected void search(String text) {
		((EditText) ((ViewGroup) view(R.id.base_Search)).getChildAt(0)).setText(text);
		idle();
	}

	/** Picks the day in the date picker on screen and presses OK. */
	protected void pickDate(long day) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(day);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The back key. */
	protected void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Waits until the printer with that address has received the text. */
	protected void waitForPrint(String printer, String text) throws Exception {
		waitForPrint(printer, 0, text);
	}

	/** Waits until what the printer got after its first from characters holds text, and returns that part. */
	protected String waitForPrint(String printer, int from, String text) throws Exception {
		waitUntil("printed " + text, () -> {
			try {
				return printed(printer).substring(from).contains(text);
			} catch (Exception e) {
				return false;
			}
		});
		return printed(printer).substring(from);
	}

	/** What the app has sent to the printer with that address. */
	protected String printed(String address) throws Exception {
		File f = com.printer.RemotePrinter.file(address);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") : "";
	}
}
