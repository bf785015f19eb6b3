package com.talsara.mitopubdemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import pubserver.PubServer;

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
	 * Pairs a Bluetooth printer with the phone, saves it as the cashier printer the way the Setting
	 * screen does and starts the app again, which connects it at start. Call before logging in.
	 */
	protected void pairPrinter(String address) throws InterruptedException {
		bond(address, "Printer");
		controller.pause().stop().destroy();
		activity.getPreferences(Context.MODE_PRIVATE).edit().putString(activity.getString(R.string.bt_address), address).commit();
		start();
		waitUntil("printer connected", () -> activity.printer != null && activity.printer.IsOpened());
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

	protected static boolean visible(Dialog d) {
		return d.isShowing() && d.getWindow().getDecorView().getVisibility() == View.VISIBLE;
	}

	/** Whether the dialog belongs to this test's activity (an earlier test's threads may still show theirs). */
	protected boolean ours(Dialog d) {
		Context c = d.getContext();
		while (c != activity && c instanceof ContextWrapper)
			c = ((ContextWrapper) c).getBaseContext();
		return c == activity;
	}

	/** The view with that id, in the newest visible dialog that holds one, else in the activity. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		List<Dialog> dialogs = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog d = dialogs.get(i);
			if (visible(d) && ours(d) && d.findViewById(id) != null)
				return (T) d.findViewById(id);
		}
		return (T) activity.findViewById(id);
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
		View v = null;
		List<Dialog> dialogs = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
		for (int i = dialogs.size() - 1; v == null && i >= 0; i--)
			if (visible(dialogs.get(i)))
				v = find(dialogs.get(i).getWindow().getDecorView(), drawn);
		if (v == null)
			v = find(activity.getWindow().getDecorView(), drawn);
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
			if (s.getAdapter().getItem(i).toString().equals(item)) {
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

	/** A shown TextView with exactly that text under v, or null. */
	private static TextView textIn(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text))
			return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = textIn(((ViewGroup) v).getChildAt(i), text);
			if (t != null)
				return t;
		}
		return null;
	}

	/** The shown TextView with exactly that text, in the newest visible dialog that holds one, else in the activity; or null. */
	protected TextView textView(String text) {
		List<Dialog> dialogs = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (visible(dialogs.get(i)) && textIn(dialogs.get(i).getWindow().getDecorView(), text) != null)
				return textIn(dialogs.get(i).getWindow().getDecorView(), text);
		return textIn(activity.getWindow().getDecorView(), text);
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

	/** What the app has sent to the printer with that address. */
	protected String printed(String address) throws Exception {
		File f = com.printer.RemotePrinter.file(address);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") : "";
	}
}
