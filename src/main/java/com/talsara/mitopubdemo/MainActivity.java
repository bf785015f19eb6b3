/*
 * Runs a point-of-sale app from a single activity. It builds every screen object once and swaps
 * the visible content with SetScreen, keyed by the SCREEN enum. It also holds the logged-in user's
 * identity and permission flags, which the screens read back through their MainActivity reference.
 * Up to seven saved peripheral addresses (printers, cash drawer, price display) are kept in
 * SharedPreferences. Each is reconnected over Bluetooth or TCP, and a retry thread is started
 * whenever a connection callback reports failure. Startup order is onCreate, then Menu, then
 * LoadData, which posts ConfigureBluetoothDevice to the UI thread. A separate local invoice list
 * is stored as JSON in a file on external storage.
 */
package com.talsara.mitopubdemo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.starmicronics.stario.StarIOPort;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every screen and helper receives this activity in its constructor and reaches back into its
 * public fields, so renaming or retyping a field here affects those classes.
 */
public class MainActivity extends Activity {
	// design appearance
	public Bitmap companyLogo;

	/* MAIN VIEW */
	View mainView;
	/**
	 * The views from cashierButton through cashDrawerStatus belong to the layout built in TempMenu
	 * and stay null until that method runs.
	 */
	Button cashierButton;
	Button openCashDrawerButton;
	Button recordButton;
	Button settingButton;
	TextView printerStatus;
	TextView cashDrawerStatus;
	CashierMenu cashierMenu;
	/**
	 * The company text constants are public and static, so receipt and header code can read them
	 * without an activity instance.
	 */
	public static final String companyAddress = "12 Example Street,\nSample District,";
	public static final String companyAddress2 = "Sample City 00000";
	public static final String companyContact = "+00 0000 0000";
	public static final String companyWebsite = "www.company.example";
	public static final String companyFax = "";
	/**
	 * The splitter ends with a newline, so appending it to printed text always starts the next
	 * content on a fresh line.
	 */
	public static final String splitter = "_______________________________________________\n";
	public static final String companyName = "Sample Bar";
	public static final String receiptBaseText = "Thank You For Visiting " + companyName;

	// bluetooth
	Bluetooth btMenu;
	/**
	 * Set by TempMenu to record.txt under external storage. SaveInvoiceList and ReadInvoiceList
	 * both build their File from this value, so TempMenu must run before either of them.
	 */
	String filePath = "";

	/* RECORD VIEW */
	Record record;

	/**
	 * Activity-private preferences from getPreferences. They hold the seven device addresses,
	 * mac_address1, the refresh date and an invoice counter.
	 */
	SharedPreferences sharedPref;
	/**
	 * The main (cashier) printer. It is recreated on every Bluetooth SetupPrinter call, or created
	 * once and then re-pointed in SetupPrinterWifi.
	 */
	public Printer printer;
	/**
	 * printer2 is shared by two slots: SetupPrinter2 (address slot 4, non-Star) and
	 * SetupPrinter2Star (address slot 7). Whichever of the two runs last replaces the other's
	 * instance.
	 */
	public Printer printer2;
	public Printer printer3;
	public Printer printer4;
	public CashDrawer cashDrawer;
	PriceDisplay priceDisplay;
	/**
	 * Saved addresses per slot. In order, they are: printer, cash drawer, price display, printer2,
	 * printer3, printer4, and Star printer2. An empty string means the slot is unused, and every
	 * setup method ignores an empty address.
	 */
	String btAddress = "", btAddress2 = "", btAddress3 = "", btAddress4 = "", btAddress5 = "", btAddress6 = "", btAddress7 = "";
	/**
	 * Persisted under the literal key mac_address1 by SaveData. ConfigureBluetoothDevice and
	 * GetData read it back.
	 */
	String wifiMacAddress1 = "";

	/**
	 * Filled in Menu with base and itemList as keyboard listeners.
	 */
	ArrayList<KeyboardCallBack> keyboardCallBack;

	private InputMethodManager imm;

	Chart chart;
	/* BASE VIEW */
	Login login;
	Welcome welcome;
	WelcomeWithTitle welcomeWithTitle;
	Base base;
	Home home;
	/**
	 * Epoch milliseconds, stored in preferences as a decimal string. Only a value above 0 is
	 * passed on to itemList as its refresh time.
	 */
	public long refreshDate = 0;
	/**
	 * The running invoice number. GetInvoice increments it, SaveInvoiceList writes it into the
	 * JSON, and ReadInvoiceListFromJSON restores it.
	 */
	long currentId = 0;
	/**
	 * Credentials come from SetUser and are sent with network requests such as getItemColorList.
	 * processMustDone logs the user out only when both are non-empty.
	 */
	public String userName = "", password = "", displayName = "";
	/**
	 * accType selects the start screen in ScreenToGo and the variant of several screens. Type 5
	 * uses the kitchen layout, types 4 and 7 use the collection list, and types up to 2 get extra
	 * attendance and inventory controls.
	 */
	public int userId = 0, accType = 0, userAccessId = 0;
	/**
	 * The permission flags are set only by SetAuthority. SetScreen checks modifyItem,
	 * modifyAccount and modifyDiscount before opening their screens.
	 */
	public boolean modifyItem = false, modifyAccount = false, modifyInvoice = false, modifyDiscount = false, openCashDrawer = false;
	public String validationCode;
	/**
	 * Computed once in onCreate from the normalized short side. For example, a short side of 1440
	 * pixels gives 2, and it is not recomputed on rotation.
	 */
	public float ratio;
	/**
	 * The receipt footer bitmap, scaled to 510 by 126 in onCreate like companyLogo.
	 */
	public Bitmap receiptEnding;
	/* SETTING VIEW */
	Setting setting;

	/* ORDER VIEW */
	OrderBase orderBase;
	OrderCart orderCart;
	OrderList orderList;
	/* KITCHEN VIEW */
	KitchenReceiptManager kitchenReceiptManager;
	KitchenBase kitchenBase;
	KitchenList kitchenList;
	CollectionList collectionList;
	/* KITCHEN VIEW */

	/* CASHIER VIEW */
	CashierBase cashierBase;
	ItemList itemList;
	Cart cart;
	TouchList touchList;
	NumberPad numberPad;
	InsertProduct insertProduct;
	UserAccount userAccount;
	ModifyBase modifyBase;
	Transaction transaction;
	DiscountList discountList;
	DiscountBase discountBase;
	EmployeeDetails employeeDetails;
	EmployeeSalary employeeSalary;
	EmployeeSalaryDetails employeeSalaryDetails;
	/**
	 * Set to cart in Menu, so every completed scanner code reaches the cart whichever screen is
	 * showing.
	 */
	BarcodeCallBack barcodeCallBack;
	/**
	 * Set to insertProduct when INSERTPRODUCT opens. Camera and gallery results in
	 * onActivityResult are delivered to it.
	 */
	ImageCallBack imageCallBack;
	/**
	 * Together, barcode and barcodeTimer buffer keystrokes in dispatchKeyEvent. A zero timer means
	 * no scan is in progress.
	 */
	private String barcode = "";
	private long barcodeTimer = 0;

	public Typeface futuraLTBookTypeFace, futuraLTMediumTypeFace, cousineTypeFace;
	/**
	 * A static self-reference set in onCreate. Runnables, threads and callbacks use it to reach
	 * the activity and its UI thread.
	 */
	static MainActivity mainActivity;
	Validation validation;
	CustomAlert customAlert;
	ConfirmationDialog confirmationDialog;
	/**
	 * Holds one refresh callback at a time. SetScreen nulls it on every switch, and some screen
	 * cases then register their own object.
	 */
	UpdateThread updateThread;
	/* CASHIER VIEW */

	/* ORDER VIEW */
	OrderMenu orderMenu;
	TableList tableList;
	GlobalSetting globalSetting;
	/* ORDER VIEW */

	ItemManager itemManager;
	/**
	 * Each of these seven is filled by ConfigureBluetoothDevice with the matching Setting screen
	 * callback. Results are forwarded to it only while SETTING is the current screen.
	 */
	private BluetoothConnectionCallBack bluetoothConnection1CallBack = null;
	private BluetoothConnectionCallBack bluetoothConnection2CallBack = null;
	private BluetoothConnectionCallBack bluetoothConnection3CallBack = null;
	private BluetoothConnectionCallBack bluetoothConnection4CallBack = null;
	private BluetoothConnectionCallBack bluetoothConnection5CallBack = null;
	private BluetoothConnectionCallBack bluetoothConnection6CallBack = null;
	private BluetoothConnectionCallBack bluetoothConnection7CallBack = null;
	/**
	 * One retry thread per device slot. A new retry interrupts and drops the previous one first,
	 * so at most one reference per slot is kept.
	 */
	private Thread thread1 = null, thread2 = null, thread3 = null, thread4 = null, thread5 = null, thread6 = null, thread7 = null;
	/**
	 * Per-slot flags for a connection in progress. A setup call with a non-null callBackSetting is
	 * skipped while its flag is set. The flag is cleared in that slot's connection callback after
	 * success or after scheduling a retry.
	 */
	public boolean device1Connecting = false, device2Connecting = false, device3Connecting = false, device4Connecting = false,
			device5Connecting = false, device6Connecting = false, device7Connecting = false;
	AttendanceList attendanceList;
	MarkAttendance markAttendance;
	AdditionalCommission additionalCommission;
	SalaryTier salaryTier;
	/* SALES VIEW */
	SalesList salesList;
	SalesReport salesReport;
	/* SALES VIEW */
	// inventory report
	InventoryReport inventoryReport;
	Receipt receipt;

	/**
	 * The default service endpoint. onCreate prefers the pub.url system property when it is set.
	 */
	public static final String URL = "http://203.0.113.10:8080/PubDemo/services/Pub";
	/**
	 * While true, SetupPrinterWifi returns at once, which stops the Wi-Fi retry loop.
	 */
	boolean flag = false;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set. Menu sets the first
		// content view, so these flags come first.
		super.onCreate(savedInstanceState);

	    DisplayMetrics displaymetrics = new DisplayMetrics();

		// remove top bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// remove status bar
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// screen always on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The raw display size depends on the current rotation, so it is read here and normalized
		// below.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		activityManager = (ActivityManager)
			     getSystemService(ACTIVITY_SERVICE);
		
		// Normalizes to landscape terms, so SCREENWIDTH always holds the longer side. For example,
		// a portrait 800 by 1280 display gives SCREENHEIGHT 800 and SCREENWIDTH 1280.
		if(displaymetrics.heightPixels >= displaymetrics.widthPixels){
			Utilities.SCREENHEIGHT = displaymetrics.widthPixels;
			Utilities.SCREENWIDTH = displaymetrics.heightPixels;
		}else{
			Utilities.SCREENHEIGHT = displaymetrics.heightPixels;
			Utilities.SCREENWIDTH = displaymetrics.widthPixels;
		}

		// The layout scale is relative to a 720-pixel short side.
		ratio = Utilities.SCREENHEIGHT / 720;

		// This must be assigned before the logo decode just below, which reads resources through
		// mainActivity, and before Menu, whose objects use it.
		mainActivity = this;

		// set context for shared preferences
		sharedPref = this.getPreferences(Context.MODE_PRIVATE);
		// set context for imm
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// get company logo
		companyLogo = BitmapFactory.decodeResource(mainActivity.getResources(),
				R.drawable.companylogo);

		// The logo is scaled to a fixed 510 by 126 whatever the screen size, with filtering off.
		companyLogo = Bitmap.createScaledBitmap(companyLogo, 510,
				126, false);
		
		// get receiptEnding
		receiptEnding = BitmapFactory.decodeResource(mainActivity
				.getResources(), R.drawable.receiptbase);

		receiptEnding = Bitmap.createScaledBitmap(receiptEnding,
				510, 126, false);

		// Fonts, the network connection, the callback list, both dialogs and the color map are all
		// created before Menu. The screens built there, and the LoadData it starts, rely on them
		// existing.
		SetupFont();
		// System.getProperty returns URL when pub.url is not set.
		networkConnection = new NetworkConnection(System.getProperty("pub.url", URL));
		keyboardCallBack = new ArrayList<KeyboardCallBack>();
		customAlert = new CustomAlert(this);
		confirmationDialog = new ConfirmationDialog(this);
		itemColors = new HashMap<Integer, Integer>();
		Menu();
	}
	
	private ActivityManager activityManager;

	/**
	 * Only logs the available memory figure from ActivityManager. It changes no state and returns
	 * nothing.
	 */
	public void GetAvailableMemory() {
	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	     activityManager.getMemoryInfo(mi);
	    Utilities.Debug("memory " + mi.availMem);
	}

	/**
	 * Reuses the one CustomAlert instance, so a second call overwrites the text and listener of an
	 * alert already showing. The click-to-quit option is applied after Show.
	 */
	public void ShowAlert(String title, String message,
			boolean clickToQuit, View.OnClickListener okButtonListener) {
		customAlert.SetTitle(title);
		customAlert.SetMessage(message);
		customAlert.SetClickListener(okButtonListener);
		customAlert.Show(true);
		customAlert.SetClickToQuit(clickToQuit);
	}

	/**
	 * Reuses the single ConfirmationDialog. The two booleans pick the large style for the OK and
	 * Cancel buttons respectively.
	 */
	public void ShowConfirmation(String title, String message, String okButtonText,
			String cancelButtonText, View.OnClickListener okButtonListener,
			View.OnClickListener cancelButtonListener,
			View.OnClickListener closeButtonListener, boolean okBigButton, boolean cancelBigButton) {
		confirmationDialog.SetTitle(title);
		confirmationDialog.SetMessage(message);
		confirmationDialog.SetOkButton(okButtonText, okButtonListener, okBigButton);
		confirmationDialog.SetCancelButton(cancelButtonText,
				cancelButtonListener, cancelBigButton);
		confirmationDialog.SetCloseButton(closeButtonListener);
		confirmationDialog.Show(true);
	}

	/**
	 * fontRatio is the short side in density-independent pixels divided by 800. For example, 1600
	 * pixels at density 2 gives 800 dp and a ratio of 1.0. The three typefaces load from assets by
	 * fixed path, and createFromAsset throws if a file is absent.
	 */
	@SuppressWarnings("deprecation")
	public void SetupFont() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Utilities.fontDensity = metrics.density;
		int min = Math.min(metrics.widthPixels, metrics.heightPixels);
		Utilities.fontRatio = (min / metrics.density) / 800;

		String futuraLTMedium = "fonts/seguisb.ttf";
		futuraLTMediumTypeFace = Typeface.createFromAsset(getAssets(),
				futuraLTMedium);

		String futuraLTBook = "fonts/segoeui.ttf";
		futuraLTBookTypeFace = Typeface.createFromAsset(getAssets(),
				futuraLTBook);

		String cousine = "fonts/Cousine-Regular.ttf";
		cousineTypeFace = Typeface.createFromAsset(getAssets(),
				cousine);
	}

	/**
	 * Routes a freshly authorized user by accType. Types 1 and 2 stay on the home set by
	 * base.SetHome. Types 3 and 6 also select the new-bill tab and go to TABLELIST. Types 4 and 7
	 * open the collection variant of the kitchen list. Type 5 lazily creates KitchenReceiptManager
	 * before opening the kitchen list. Any other value changes no screen. Item colors are
	 * requested in every case.
	 */
	public void ScreenToGo() {
		Utilities.Debug("accType " + accType);
		switch (accType) {
		case 1:
		case 2:
		case 3:
		case 6:
			base.SetHome();
			// Item updates start only for the front-of-house types. Kitchen types 4, 5 and 7 never
			// start itemManager here.
			itemManager.StartUpdate();
			if (accType == 3
					|| accType == 6) {
				base.TabSelectedByViewId(R.drawable.tab_new_bill);
				
				SetScreen(SCREEN.TABLELIST);
			}
			break;
			
		case 4:
		case 7:
			SetScreen(SCREEN.KITCHENCURRENTORDERLIST);
			break;
		case 5:
			if (kitchenReceiptManager == null) {
				kitchenReceiptManager = new KitchenReceiptManager(this);
			}
			kitchenReceiptManager.GetCategoryList();
			kitchenReceiptManager.StartUpdate();
			SetScreen(SCREEN.KITCHENCURRENTORDERLIST);
			break;
		}
		
		GetItemColorList();
		
	}

	/**
	 * Stops the background item and kitchen refreshes and drops their data. It then removes the
	 * update callback so no screen keeps polling, and shows the login overlay on HOME.
	 */
	public void PrepareForLogout() {
		itemManager.KillThread();
		itemManager.ClearData();
		
		if (kitchenReceiptManager != null) {
			kitchenReceiptManager.KillThread();
			kitchenReceiptManager.ClearOrderItem();
		}
		
		updateThread.SetCallBack(null);
		
		login.Show(true);
		SetScreen(SCREEN.HOME);
	}

	/**
	 * Builds every screen exactly once, each holding this activity. It then shows HOME, creates
	 * the invoice map, and starts device reconnection through LoadData. ImageLoader receives the
	 * activity first, before any screen is created.
	 */
	public void Menu() {
		ImageLoader.mainActivity = this;
		itemManager = new ItemManager(this);
		base = new Base(this);
		login = new Login(this);
		login.Show(true);
		welcome = new Welcome(this);
		cashierBase = new CashierBase(this);
		setting = new Setting(this);
		itemList = new ItemList(this);
		cart = new Cart(this);
		touchList = new TouchList(this);
		numberPad = new NumberPad(this);
		insertProduct = new InsertProduct(this);
		userAccount = new UserAccount(this);
		home = new Home(this);
		modifyBase = new ModifyBase(this);
		transaction = new Transaction(this);
		discountList = new DiscountList(this);
		discountBase = new DiscountBase(this);
		updateThread = new UpdateThread(this);
		// Scanner input is routed to the cart, and base and itemList receive soft-keyboard events.
		barcodeCallBack = cart;
		keyboardCallBack.add(base);
		keyboardCallBack.add(itemList);
		welcomeWithTitle = new WelcomeWithTitle(this);
		// Welcome gets two callbacks in sequence: login first, then welcomeWithTitle.
		welcome.SetCallBack(login);
		welcome.SetCallBack(welcomeWithTitle);
		validation = new Validation(this);
		salesList = new SalesList(this);
		salesReport = new SalesReport(this);
		orderMenu = new OrderMenu(this);
		tableList = new TableList(this);
		orderBase = new OrderBase(this);
		orderCart = new OrderCart(this);
		orderList = new OrderList(this);
		kitchenBase = new KitchenBase(this);
		kitchenList = new KitchenList(this);
		collectionList = new CollectionList(this);
		globalSetting = new GlobalSetting(this);
		cashDrawer = new CashDrawer(this);
		chart = new Chart(this);
		markAttendance = new MarkAttendance(this);
		attendanceList = new AttendanceList(this);
		salaryTier = new SalaryTier(this);
		additionalCommission = new AdditionalCommission(this);
		employeeDetails = new EmployeeDetails(this);
		employeeSalary = new EmployeeSalary(this);
		employeeSalaryDetails = new EmployeeSalaryDetails(this);
		inventoryReport = new InventoryReport(this);
		
		
		// HOME is shown before invoiceList exists. This works because the HOME case does not read
		// invoiceList.
		SetScreen(SCREEN.HOME);

		invoiceList = new HashMap<String, Invoice>();
		// LoadData only schedules the Bluetooth setup, so validation is requested before any
		// device has connected.
		LoadData();
		
		validation.RequestValidation("");
	}

	public void TempData() {
	}

	/**
	 * Builds the layout of the older main screen, with its own Bluetooth menu, record list and
	 * receipt view. It also fixes filePath for invoice storage.
	 */
	public void TempMenu() {
		mainView = getLayoutInflater().inflate(R.layout.main, null);

		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		filePath = path + File.separator + "record.txt";

		cashierMenu = new CashierMenu(this);
		btMenu = new Bluetooth(this);
		record = new Record(this);
		receipt = new Receipt(this);
		// The content view must be set before the findViewById calls below, because the activity
		// looks those views up in its current content view.
		SetScreen(SCREEN.MAINSCREEN);

		printerStatus = (TextView) findViewById(R.id.main_PrinterStatus);
		printerStatus.setText("Printer is not connected.");

		cashDrawerStatus = (TextView) findViewById(R.id.main_CashDrawerStatus);
		cashDrawerStatus.setText("Cash Drawer is not connected.");

		cashierButton = (Button) findViewById(R.id.main_CashierButton);
		cashierButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SetScreen(SCREEN.CASHIER);
			}

		});

		recordButton = (Button) findViewById(R.id.main_RecordButton);
		recordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SetScreen(SCREEN.RECORD);
			}

		});

		openCashDrawerButton = (Button) findViewById(R.id.main_OpenCashDrawerButton);
		openCashDrawerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cashDrawer null check matters because Clear sets cashDrawer to null.
				if (cashDrawer != null) {
					cashDrawer.OpenCashBox();
				}
			}

		});

		settingButton = (Button) findViewById(R.id.main_SettingButton);
		settingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SetScreen(SCREEN.BLUETOOTHSETTING);
			}

		});

		// Replaces any existing invoice map, then reloads saved device addresses and the stored
		// invoices from filePath.
		invoiceList = new HashMap<String, Invoice>();
		GetData();
		ReadInvoiceList();
	}

	// SERVER RELATED
	public void SetUser(int user_id, String display_name, String user_name,
			String pwd, int user_access_id) {
		// SetUser does not set accType, so the welcome headers use whatever accType SetAuthority
		// last stored.
		userId = user_id;
		displayName = display_name;
		userName = user_name;
		password = pwd;
		userAccessId = user_access_id;

		welcome.SetWelcomeMessage("Welcome, " + displayName);
		welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
	}

	public void UpdateUserAccessId(int user_access_id) {
		userAccessId = user_access_id;
	}

	/**
	 * Resets identity and authority to the logged-out values. The headers then read "Welcome, "
	 * followed by an empty name.
	 */
	public void ClearUserData() {
		userId = 0;
		displayName = "";
		userName = "";
		password = "";
		userAccessId = 0;
		accType = 0;

		welcome.SetWelcomeMessage("Welcome, " + displayName);
		welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
	}

	/**
	 * Copies the server-granted rights. The print_receipt flag is stored as openCashDrawer.
	 */
	public void SetAuthority(int acc_type, boolean print_receipt, boolean modify_item, boolean modify_account,
			boolean modify_invoice, boolean modify_discount, String validation_code) {
		accType = acc_type;
		openCashDrawer = print_receipt;
		modifyItem = modify_item;
		modifyAccount = modify_account;
		modifyInvoice = modify_invoice;
		modifyDiscount = modify_discount;
		validationCode = validation_code;
	}

	/**
	 * Adding an invoice with an existing id replaces the old entry. The map is re-sorted, and the
	 * whole list is rewritten to filePath on every insert.
	 */
	public void InsertInvoice(String invoiceId, Date date, String cashier,
			double total, Map<String, Item> itemList) {
		Invoice invoice = new Invoice(invoiceId, date, cashier, total, itemList);
		invoiceList.put(invoiceId, invoice);
		SortingInvoiceList();
		SaveInvoiceList();
	}
	
	/**
	 * Maps an item color id to a packed color int from Color.rgb, with full alpha.
	 */
	public Map<Integer, Integer> itemColors;
	/**
	 * Posts the user's credentials to getItemColorList. The response arrives asynchronously in
	 * getItemColorListCallBack, so itemColors can still hold old values right after this returns.
	 */
	public void GetItemColorList() {
		networkConnection.SetMethodName("getItemColorList");
		networkConnection.ClearParams();
		networkConnection.AddParams("userName", mainActivity.userName);
		networkConnection.AddParams("password", mainActivity.password);
		networkConnection.PostResult(getItemColorListCallBack);
	}

	/**
	 * Parses on the UI thread so itemColors is only changed there. Only a result code of 0
	 * replaces the map. A missing itemColor array throws before clear, which keeps the previous
	 * colors, and any JSON error is just printed. For example,
	 * {"id":3,"red":255,"green":0,"blue":0} stores 3 mapped to opaque red.
	 */
	protected NetworkResultCallBack getItemColorListCallBack = new NetworkResultCallBack() {

		@Override
		public void Callback(final String result) {

			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (result != null && !result.equals("")) {
						try {
							JSONObject resultObject = new JSONObject(result);
							if (result != null && resultObject.getInt("result") == 0) {
								JSONArray itemColorArray = resultObject.getJSONArray("itemColor");
								itemColors.clear();
								for (int i = 0; i < itemColorArray.length(); i++) {
									JSONObject itemColorObject = itemColorArray.getJSONObject(i);
									itemColors.put(itemColorObject.getInt("id"),
											Color.rgb(itemColorObject.getInt("red"), itemColorObject.getInt("green"), itemColorObject.getInt("blue")));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

		}
	};
	
	/**
	 * The shared header is detached from its previous container before being placed on the cashier
	 * layout, with the cart as its right pane.
	 */
	public void SetCashier() {
		welcomeWithTitle.DeAttach();
		welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
		cashierBase.SetTopView(welcomeWithTitle.GetView());
		cashierBase.SetRightView(cart.GetView());
	}

	/**
	 * Does the same as SetCashier for the order layout, with orderCart as the right pane.
	 */
	public void SetOrder() {
		welcomeWithTitle.DeAttach();
		welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
		orderBase.SetTopView(welcomeWithTitle.GetView());
		orderBase.SetRightView(orderCart.GetView());
	}

	/**
	 * Shows a modal, non-cancelable progress dialog, waits one second off the UI thread, then
	 * calls SetScreen and dismisses the dialog in onPostExecute on the UI thread. The screen field
	 * is written in doInBackground and read in onPostExecute.
	 */
	private class LoadScreenThread extends AsyncTask<SCREEN, Void, Void> {

		ProgressDialog loadingDialog;
		SCREEN screen;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new ProgressDialog(mainActivity);
			loadingDialog.setTitle("Loading");
			loadingDialog.setMessage("Please wait...");
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			Utilities.Debug("START LOAD ANIMATION");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			SetScreen(screen);
			loadingDialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Void doInBackground(SCREEN... params) {
			Utilities.Debug("doInBackground");
			screen = params[0];
			Utilities.Debug("SLEEP");
			Sleep(1000);
			return null;
		}

	};

	/**
	 * Only the first vararg is read, so the two trailing nulls have no effect.
	 */
	public void LoadScreen(SCREEN screen) {
		LoadScreenThread loadScreenThread = new LoadScreenThread();
		loadScreenThread.execute(screen, null, null);
	}

	/**
	 * Every SetScreen target. Several constants have no case in ClearPreviousScreen or onKeyDown,
	 * which makes those calls no-ops for them.
	 */
	public enum SCREEN {
		MAINSCREEN, BLUETOOTHSETTING, CASHIER, RECEIPT, RECORD, HOME, SETTING, BYITEM, TOUCH, NUMBERPAD, INSERTPRODUCT, USERACCOUNT, TRANSACTION, DISCOUNT, MODIFYDISCOUNT, MODIFYDISCOUNTTOUCH, SALESLIST, SALESREPORT, TODAYSALES, 
		ORDERMENU, TABLELIST, CURRENTORDERLIST, PASTORDERLIST, KITCHENCURRENTORDERLIST, KITCHENPASTORDERLIST, GLOBALSETTING, CHART, ATTENDANCELIST, MARKATTENDANCE, SALARYTIERLIST, ADDITIONALCOMMISSIONLIST, 
		EMPLOYEEDETAILSLIST, EMPLOYEESALARYLIST, EMPLOYEESALARYDETAILS, INVENTORYREPORT
	}

	/**
	 * Null until the first SetScreen. It is compared by reference to skip reloading the screen
	 * already shown.
	 */
	public SCREEN currentScreen;

	/**
	 * Switches screen, then blocks the calling thread for five seconds. SetScreen sets content
	 * views, so this is meant to run where views may be touched.
	 */
	public class LoadScreenRunnable implements Runnable {
		private SCREEN screen;

		public LoadScreenRunnable(SCREEN screen) {
			this.screen = screen;
		}

		@Override
		public void run() {

			SetScreen(screen);
			try {
				Thread.sleep(5 * 1000);
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Releases the data held by the screen being left. Screens without a case, such as HOME,
	 * SETTING and MAINSCREEN, keep their state. The kitchen cases clear collectionList for account
	 * types 4 and 7 and kitchenList otherwise, the same choice SetScreen made when opening them.
	 */
	public void ClearPreviousScreen(SCREEN screen) {
		switch (screen) {
		case BYITEM:
			SetCashier();
			itemList.Clear();
			break;
		case TOUCH:
			SetCashier();
			itemList.Clear();
			touchList.Clear();
			break;
		case NUMBERPAD:
			itemList.Clear();
			numberPad.Clear();
			break;
		case INSERTPRODUCT:
			insertProduct.Clear();
			break;
		case USERACCOUNT:
			userAccount.Clear();
			break;
		case TRANSACTION:
			transaction.Clear();
			break;
		case DISCOUNT:
			discountList.Clear();
			break;
		case MODIFYDISCOUNT:
			orderMenu.Clear();
			break;
		case MODIFYDISCOUNTTOUCH:
			touchList.Clear();
			break;
		case SALESLIST:
			salesList.Clear();
			break;
		case SALESREPORT:
			salesReport.Clear();
			break;
		case TODAYSALES:
			salesReport.Clear();
			break;
		case ORDERMENU:
			orderCart.Clear();
			orderMenu.Clear();
			orderBase.Clear();
			break;
		case TABLELIST:
			tableList.Clear();
			break;
		case CURRENTORDERLIST:
			orderList.Clear();
			break;
		case PASTORDERLIST:
			orderList.Clear();
			break;
		case KITCHENCURRENTORDERLIST:
			if(accType == 4){
				collectionList.Clear();
			}else if(accType == 7){
				collectionList.Clear();
			}else{
				kitchenList.Clear();
			}
			break;
		case KITCHENPASTORDERLIST:
			if(accType == 4){
				collectionList.Clear();
			}else if(accType == 7){
				collectionList.Clear();
			}else{
				kitchenList.Clear();
			}
			break;
		case GLOBALSETTING:
			globalSetting.Clear();
			break;
		case CHART:
			chart.Clear();
			break;
		case ATTENDANCELIST:
			attendanceList.Clear();
			break;
		case MARKATTENDANCE:
			markAttendance.Clear();
			break;
		case SALARYTIERLIST:
			salaryTier.Clear();
			break;
		case ADDITIONALCOMMISSIONLIST:
			additionalCommission.Clear();
			break;
		case EMPLOYEEDETAILSLIST:
			employeeDetails.Clear();
			break;
		case EMPLOYEESALARYLIST:
			employeeSalary.Clear();
			break;
		case EMPLOYEESALARYDETAILS:
			employeeSalaryDetails.Clear();
			break;
		case INVENTORYREPORT:
			inventoryReport.Clear();
			break;
		}
	}

	/**
	 * Does nothing and returns false when the target is already current. Otherwise it unhooks the
	 * update callback and clears the previous screen's data. It then builds the target by
	 * attaching the shared header and content to base, kitchenBase or the older layouts, and calls
	 * setContentView. It returns true only when currentScreen actually changed.
	 */
	public boolean SetScreen(SCREEN screen) {
		boolean success = false;
		if (currentScreen != screen) {

			// Cleared before the switch, so a screen that registers no update callback of its own
			// is never refreshed by the previous screen's updater.
			updateThread.SetCallBack(null);

			if (currentScreen != null) {
				ClearPreviousScreen(currentScreen);
			}

			switch (screen) {
			case MAINSCREEN:
				setContentView(mainView);
				break;
			case BLUETOOTHSETTING:
				btMenu.Reset();
				btMenu.SetConnectedDeviceName();
				btMenu.OpenBT();
				setContentView(btMenu.GetView());
				break;
			case CASHIER:
				cashierMenu.Reset();
				setContentView(cashierMenu.GetView());
				break;
			case RECEIPT:
				setContentView(receipt.GetView());
				break;
			case RECORD:
				record.Reset();
				InsertInvoiceList();
				setContentView(record.GetView());
				break;
			case HOME:
				welcome.DeAttach();
				welcome.SetWelcomeMessage("Welcome, " + displayName);
				home.SetTopView(welcome.GetView());
				home.UpdateHoldListView();
				base.ClearText();
				base.ShowSearchBar(false);
				base.SetBackground(ColorManager.WHITE);
				base.SetBottomView(home.GetView());
				setContentView(base.GetView());
				break;
			case SETTING:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_bluetooth);
				setting.Reset();
				setting.SetKitchenView(accType == 5);
				setting.SetTopView(welcomeWithTitle.GetView());
				setting.SetConnectedDeviceName();
				setting.OpenBT();
				setting.ReConnectDevice();

				// Kitchen accounts (type 5) host settings inside kitchenBase with a red
				// background, and everyone else uses base. The container not in use gets a null
				// bottom view.
				if (accType == 5) {
					kitchenBase.SetBackgroundColor(ColorManager.BG_RED);
					base.SetBottomView(null);
					kitchenBase.SetBottomView(setting.GetView());
					setContentView(kitchenBase.GetView());
				} else {
					base.ClearText();
					base.ShowSearchBar(false);
					base.SetBackground(ColorManager.BG_RED);
					kitchenBase.SetBottomView(null);
					base.SetBottomView(setting.GetView());
					setContentView(base.GetView());
				}
				break;
			case BYITEM:
				SetCashier();
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_itemlist);
				itemList.Clear();
				itemManager.RemoveAllCallBack();
				itemManager.SetCallBack(itemList);
				itemManager.SetCallBack(cart);
				itemList.GetItemList();
				itemList.UpdateView();
				itemList.SetCallBack(cart);
				itemList.DeAttach();
				cart.SetCallBack(itemList);
				
				// The search text is kept when moving between the three cashier tabs (BYITEM,
				// TOUCH and NUMBERPAD), so a query typed in one carries over.
				if (currentScreen != SCREEN.TOUCH && currentScreen != SCREEN.NUMBERPAD) {
					base.ClearText();
				}
				
				base.SetCallBack(itemList);
				base.ShowSearchBar(true);
				base.SetBackground(ColorManager.BG_GREEN);
				cashierBase.SetLeftView(itemList.GetView());
				base.SetBottomView(cashierBase.GetView());
				setContentView(base.GetView());
				break;
			case TOUCH:
				SetCashier();
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_touch);
				itemList.Clear();
				touchList.Clear();
				touchList.DeAttach();
				itemManager.RemoveAllCallBack();
				itemManager.SetCallBack(touchList);
				itemManager.SetCallBack(cart);
				touchList.GetTabList();
				touchList.GetItemList();
				touchList.SetCallBack(cart);
				base.SetCallBack(touchList);
				base.ShowSearchBar(true);
				base.SetBackground(ColorManager.BG_GREEN);
				cashierBase.SetLeftView(touchList.GetView());
				base.SetBottomView(cashierBase.GetView());
				setContentView(base.GetView());
				break;
			case NUMBERPAD:
				SetCashier();
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_numberpad);
				// Unlike BYITEM and TOUCH, this case does not call RemoveAllCallBack. It only adds
				// cart, so earlier item callbacks stay registered.
				itemManager.SetCallBack(cart);
				itemList.Clear();
				numberPad.Clear();
				numberPad.GetCategoryList();
				numberPad.GetItemList();
				cashierBase.SetLeftView(numberPad.GetView());
				base.ShowSearchBar(false);
				base.SetBackground(ColorManager.BG_GREEN);
				base.SetBottomView(cashierBase.GetView());
				setContentView(base.GetView());
				break;
			case INSERTPRODUCT:
				// When permission is missing, screen is reset to currentScreen. The final check
				// then leaves currentScreen unchanged and the method returns false. The same
				// happens for USERACCOUNT and DISCOUNT.
				if (modifyItem) {
					imageCallBack = insertProduct;
					welcomeWithTitle.DeAttach();
					welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
					welcomeWithTitle
							.SetTitleByImageId(R.drawable.title_stocklist);
					insertProduct.Clear();
					itemManager.RemoveAllCallBack();
					itemManager.SetCallBackForAllItem(insertProduct);
					itemManager.SetCallBack(cart);
					insertProduct.GetStatusList();
					insertProduct.GetInformList();
					insertProduct.GetBranchList();
					insertProduct.GetItemList();
					modifyBase.SetTopView(welcomeWithTitle.GetView());
					modifyBase.SetCallBack(insertProduct);

					modifyBase.SetBottomView(insertProduct.GetView());
					base.ClearText();
					base.ShowSearchBar(true);
					base.SetCallBack(insertProduct);
					base.SetBackground(ColorManager.BG_BLUE);
					base.SetBottomView(modifyBase.GetView());
					setContentView(base.GetView());
				} else {
					Utilities.PromptAlert(mainActivity, "Error",
							"You have no permission to access", "OK");
					screen = currentScreen;
				}

				break;
			case USERACCOUNT:
				if (modifyAccount) {
					welcomeWithTitle.DeAttach();
					welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
					welcomeWithTitle
							.SetTitleByImageId(R.drawable.title_useraccount);
					userAccount.Clear();
					userAccount.GetBranchList();
					userAccount.GetAccountTypeList();
					userAccount.GetAccountTypeCanAccess();
					userAccount.GetUserAccounts();
					userAccount.SetCode(validationCode);
					userAccount.customUserAccount.GetSalaryTierList();
					updateThread.SetCallBack(userAccount);
					modifyBase.SetTopView(welcomeWithTitle.GetView());
					modifyBase.SetCallBack(userAccount);
					modifyBase.SetBottomView(userAccount.GetView());
					base.ClearText();
					base.ShowSearchBar(true);
					base.SetCallBack(userAccount);
					base.SetBackground(ColorManager.BG_RED);
					base.SetBottomView(modifyBase.GetView());
					setContentView(base.GetView());
				} else {
					Utilities.PromptAlert(mainActivity, "Error",
							"You have no permission to access", "OK");
					screen = currentScreen;
				}
				break;
			case TRANSACTION:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle
						.SetTitleByImageId(R.drawable.title_alltransaction);
				transaction.Clear();
				transaction.GetInvoiceDateList();
				transaction.GetInvoiceList(0);
				transaction.SetTopView(welcomeWithTitle.GetView());
				updateThread.SetCallBack(transaction);
				base.ClearText();
				base.ShowSearchBar(true);
				base.SetCallBack(transaction);
				base.SetBackground(ColorManager.BG_PURPLE);
				base.SetBottomView(transaction.GetView());
				setContentView(base.GetView());
				break;
			case DISCOUNT:
				if (modifyDiscount) {
					welcomeWithTitle.DeAttach();
					welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
					welcomeWithTitle.SetTitleByImageId(R.drawable.title_discount);
					discountList.Clear();
					discountList.GetDiscountList();
					updateThread.SetCallBack(discountList);
					modifyBase.SetTopView(welcomeWithTitle.GetView());
					modifyBase.SetCallBack(discountList);
					modifyBase.SetBottomView(discountList.GetView());
					base.ClearText();
					base.ShowSearchBar(true);
					base.SetCallBack(discountList);
					base.SetBackground(ColorManager.BG_BLUE);
					base.SetBottomView(modifyBase.GetView());
					setContentView(base.GetView());
				} else {
					Utilities.PromptAlert(mainActivity, "Error",
							"You have no permission to access", "OK");
					screen = currentScreen;
				}
				break;
			case MODIFYDISCOUNT:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_discount);
				orderMenu.Clear();
				orderMenu.DeAttach();
				orderMenu.GetStatusList();
				itemManager.RemoveAllCallBack();
				itemManager.SetCallBack(orderMenu);
				itemManager.SetCallBack(orderCart);
				orderMenu.GetTabList();
				orderMenu.GetItemList();
				orderMenu.SetCallBack(discountBase);
				discountBase.SetLeftView(orderMenu.GetView());
				// In discount editing, item list selections and search go through itemList, but
				// itemList reports to discountBase instead of the cart.
				itemList.SetCallBack(discountBase);
				modifyBase.SetTopView(welcomeWithTitle.GetView());
				modifyBase.SetCallBack(discountBase);
				modifyBase.SetBottomView(discountBase.GetView());
				base.ClearText();
				base.ShowSearchBar(true);
				base.SetCallBack(itemList);
				base.SetBackground(ColorManager.BG_BLUE);
				base.SetBottomView(modifyBase.GetView());
				setContentView(base.GetView());
				break;
			case MODIFYDISCOUNTTOUCH:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_discount);
				itemManager.RemoveAllCallBack();
				itemManager.SetCallBack(touchList);
				itemManager.SetCallBack(cart);
				touchList.Clear();
				touchList.GetTabList();
				touchList.GetItemList();
				touchList.UpdateTabList();
				touchList.DeAttach();
				discountBase.SetLeftView(touchList.GetView());
				touchList.SetCallBack(discountBase);
				modifyBase.SetTopView(welcomeWithTitle.GetView());
				modifyBase.SetCallBack(discountBase);
				modifyBase.SetBottomView(discountBase.GetView());
				base.ClearText();
				base.ShowSearchBar(true);
				base.SetCallBack(itemList);
				base.SetBackground(ColorManager.BG_BLUE);
				base.SetBottomView(modifyBase.GetView());
				setContentView(base.GetView());
				break;
			case SALESLIST:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_management);
				itemManager.RemoveAllCallBack();
				salesList.Clear();
				salesList.GetSalesList();
				salesList.SetTopView(welcomeWithTitle.GetView());
				updateThread.SetCallBack(salesList);
				base.ClearText();
				base.ShowSearchBar(false);
				base.SetBackground(ColorManager.BG_PURPLE);
				base.SetBottomView(salesList.GetView());
				setContentView(base.GetView());
				break;
			case SALESREPORT:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_sales);
				itemManager.RemoveAllCallBack();
				salesReport.SetTopView(welcomeWithTitle.GetView());
				base.ClearText();
				base.ShowSearchBar(false);
				base.SetBackground(ColorManager.BG_PURPLE);
				base.SetBottomView(salesReport.GetView());
				setContentView(base.GetView());
				break;
			case TODAYSALES:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_todaysales);
				itemManager.RemoveAllCallBack();
				salesReport.SetTopView(welcomeWithTitle.GetView());
				salesReport.GetTodaySalesDetails();
				base.ClearText();
				base.ShowSearchBar(false);
				base.SetBackground(ColorManager.BG_PURPLE);
				base.SetBottomView(salesReport.GetView());
				setContentView(base.GetView());
				break;
			case ORDERMENU:
				SetOrder();
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_ordermenu);
				orderCart.Clear();
				orderCart.GetWaiterList();
				orderCart.GetCategoryPrior();
				orderCart.GetPackingList();
				orderCart.GetRemarkList();
				orderCart.GetOrderStatusList();
				orderCart.GetActionStatusList();
				updateThread.SetCallBack(orderCart);
				orderMenu.Clear();
				orderMenu.DeAttach();
				orderMenu.GetStatusList();
				itemManager.RemoveAllCallBack();
				itemManager.SetCallBack(orderMenu);
				itemManager.SetCallBack(orderCart);
				orderMenu.GetTabList();
				orderMenu.GetItemList();
				orderMenu.SetCallBack(orderCart);
				base.SetCallBack(orderMenu);
				base.ShowSearchBar(true);
				orderBase.Clear();
				orderBase.GetAllCharges();
				orderBase.SetCallBack(orderCart);
				base.SetBackground(ColorManager.BG_GREEN);
				orderBase.SetLeftView(orderMenu.GetView());
				base.SetBottomView(orderBase.GetView());
				setContentView(base.GetView());
				break;
			case TABLELIST:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_tablelist);
				tableList.DeAttach();
				tableList.SetTopView(welcomeWithTitle.GetView());
				tableList.GetTableList();
				updateThread.SetCallBack(tableList);
				base.ShowSearchBar(false);
				base.SetBackground(ColorManager.BG_GREEN);
				base.SetBottomView(tableList.GetView());
				setContentView(base.GetView());
				break;
			case CURRENTORDERLIST:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle
						.SetTitleByImageId(R.drawable.title_currentorder);
				orderList.Clear();
				orderList.SetTopView(welcomeWithTitle.GetView());
				orderList.GetOrderList(false);
				updateThread.SetCallBack(orderList);
				base.SetCallBack(orderList);
				base.ShowSearchBar(true);
				base.SetBackground(ColorManager.BG_ORANGE);
				base.SetBottomView(orderList.GetView());
				setContentView(base.GetView());
				break;
			case PASTORDERLIST:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_pastorder);
				orderList.Clear();
				orderList.SetTopView(welcomeWithTitle.GetView());
				orderList.GetOrderList(true);
				updateThread.SetCallBack(orderList);
				base.SetCallBack(orderList);
				base.ShowSearchBar(true);
				base.SetBackground(ColorManager.BG_ORANGE);
				base.SetBottomView(orderList.GetView());
				setContentView(base.GetView());
				break;
			case KITCHENCURRENTORDERLIST:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_currentorder);
				// Types 4 and 7 get the collection list without tabs on blue. Other accounts get
				// the kitchen list with tabs on yellow. The false argument requests current
				// orders, and KITCHENPASTORDERLIST passes true for past ones.
				if(accType == 4){
					collectionList.SetTopView(welcomeWithTitle.GetView());
					collectionList.Clear();
					collectionList.GetOrderList(false);
					updateThread.SetCallBack(collectionList);
					kitchenBase.SetTab(false);
					kitchenBase.SetBackgroundColor(ColorManager.BG_BLUE);
					kitchenBase.SetBottomView(collectionList.GetView());
				}else if(accType == 7){
					collectionList.SetTopView(welcomeWithTitle.GetView());
					collectionList.Clear();
					collectionList.GetOrderList(false);
					updateThread.SetCallBack(collectionList);
					kitchenBase.SetTab(false);
					kitchenBase.SetBackgroundColor(ColorManager.BG_BLUE);
					kitchenBase.SetBottomView(collectionList.GetView());
				}else{
					kitchenList.SetTopView(welcomeWithTitle.GetView());
					kitchenList.Clear();
					kitchenList.GetOrderList(false);
					updateThread.SetCallBack(kitchenList);
					kitchenBase.SetTab(true);
					kitchenBase.SetBackgroundColor(ColorManager.BG_YELLOW);
					kitchenBase.SetBottomView(kitchenList.GetView());
				}
				setContentView(kitchenBase.GetView());
				break;
			case KITCHENPASTORDERLIST:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_pastorder);
				if(accType == 4){
					collectionList.SetTopView(welcomeWithTitle.GetView());
					collectionList.Clear();
					collectionList.GetOrderList(true);
					updateThread.SetCallBack(collectionList);
					kitchenBase.SetBackgroundColor(ColorManager.BG_BLUE);
					kitchenBase.SetBottomView(collectionList.GetView());
				}else if(accType == 7){
					collectionList.SetTopView(welcomeWithTitle.GetView());
					collectionList.Clear();
					collectionList.GetOrderList(true);
					updateThread.SetCallBack(collectionList);
					kitchenBase.SetBackgroundColor(ColorManager.BG_BLUE);
					kitchenBase.SetBottomView(collectionList.GetView());
				}else{
					kitchenList.SetTopView(welcomeWithTitle.GetView());
					kitchenList.Clear();
					kitchenList.GetOrderList(true);
					updateThread.SetCallBack(kitchenList);
					kitchenBase.SetBackgroundColor(ColorManager.BG_YELLOW);
					kitchenBase.SetBottomView(kitchenList.GetView());
				}
				setContentView(kitchenBase.GetView());
				break;
			case GLOBALSETTING:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_productsettings);
				globalSetting.Clear();
				globalSetting.SetTopView(welcomeWithTitle.GetView());
				globalSetting.GetPackingList();
				globalSetting.GetAllCharges();
				base.ShowSearchBar(false);
				base.SetBackground(ColorManager.BG_BLUE);
				base.SetBottomView(globalSetting.GetView());
				setContentView(base.GetView());
				break;
			case CHART:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_chart);
				chart.Clear();
				chart.SetTopView(welcomeWithTitle.GetView());
				chart.GetSalesList();
				base.ShowSearchBar(false);
				base.SetBackground(ColorManager.BG_PURPLE);
				base.SetBottomView(chart.GetView());
				setContentView(base.GetView());
				break;
			case ATTENDANCELIST:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_attendance);
				updateThread.SetCallBack(attendanceList);
				attendanceList.Clear();
				// Time adjustment is offered only to account types below 3.
				attendanceList.EnableAdjustTimeButton(accType < 3);
				attendanceList.GetAttendanceList();
				attendanceList.SetTopView(welcomeWithTitle.GetView());
				base.ShowSearchBar(false);
				base.SetBackground(ColorManager.BG_PURPLE);
				base.SetBottomView(attendanceList.GetView());
				setContentView(base.GetView());
				break;
			case MARKATTENDANCE:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_attendance);
				markAttendance.Clear();
				markAttendance.SetTopView(welcomeWithTitle.GetView());
				base.ShowSearchBar(false);
				base.SetBackground(ColorManager.BG_PURPLE);
				base.SetBottomView(markAttendance.GetView());
				setContentView(base.GetView());
				break;
			case SALARYTIERLIST:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_tierlist);
				salaryTier.Clear();
				salaryTier.GetTierList();
				salaryTier.SetTopView(welcomeWithTitle.GetView());
				base.ShowSearchBar(true);
				base.SetCallBack(salaryTier);
				base.SetBackground(ColorManager.BG_PURPLE);
				base.SetBottomView(salaryTier.GetView());
				setContentView(base.GetView());
				break;
			case ADDITIONALCOMMISSIONLIST:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_additionalcommission);
				additionalCommission.Clear();
				additionalCommission.GetCommissionList();
				additionalCommission.SetTopView(welcomeWithTitle.GetView());
				base.ShowSearchBar(true);
				base.SetCallBack(additionalCommission);
				base.SetBackground(ColorManager.BG_PURPLE);
				base.SetBottomView(additionalCommission.GetView());
				setContentView(base.GetView());
				break;
			case EMPLOYEEDETAILSLIST:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_employeedetails);
				employeeDetails.Clear();
				employeeDetails.GetEmployeeList();
				employeeDetails.GetSalaryTierList();
				employeeDetails.GetEmployeeDetailsList();
				employeeDetails.SetTopView(welcomeWithTitle.GetView());
				base.ShowSearchBar(true);
				base.SetCallBack(employeeDetails);
				base.SetBackground(ColorManager.BG_PURPLE);
				base.SetBottomView(employeeDetails.GetView());
				setContentView(base.GetView());
				break;
			case EMPLOYEESALARYLIST:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_employeesalary);
				employeeSalary.Clear();
				employeeSalary.GetEmployeeSalaryList();
				employeeSalary.SetTopView(welcomeWithTitle.GetView());
				base.ShowSearchBar(true);
				base.SetCallBack(employeeSalary);
				base.SetBackground(ColorManager.BG_PURPLE);
				base.SetBottomView(employeeSalary.GetView());
				setContentView(base.GetView());
				break;
			case EMPLOYEESALARYDETAILS:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_employeesalarydetails);
				employeeSalaryDetails.Clear();
				employeeSalaryDetails.SetTopView(welcomeWithTitle.GetView());
				base.ShowSearchBar(false);
				base.SetBackground(ColorManager.BG_PURPLE);
				base.SetBottomView(employeeSalaryDetails.GetView());
				setContentView(base.GetView());
				break;
			case INVENTORYREPORT:
				welcomeWithTitle.DeAttach();
				welcomeWithTitle.SetWelcomeMessage("Welcome, " + displayName, accType);
				welcomeWithTitle.SetTitleByImageId(R.drawable.title_inventoryreport);
				inventoryReport.Clear();
				inventoryReport.SetTopView(welcomeWithTitle.GetView());
				inventoryReport.GetInventoryReportDate();
				inventoryReport.GetInventoryReport();
				// The inventory button row is enabled for account types 1 and 2 and below.
				inventoryReport.EnableButtonLayout(accType <= 2);
				base.ShowSearchBar(true);
				base.SetCallBack(inventoryReport);
				base.SetBackground(ColorManager.BG_PURPLE);
				base.SetBottomView(inventoryReport.GetView());
				setContentView(base.GetView());
				break;
			}
		}

		// This is reached also for a rejected permission case, where screen equals currentScreen
		// and success stays false.
		if (currentScreen != screen) {
			currentScreen = screen;
			success = true;
		}

		return success;
	}

	/**
	 * Interrupts are swallowed, so an interrupted Sleep simply returns early.
	 */
	public void Sleep(long sleepTime) {
		try {
			Thread.sleep(sleepTime);
		} catch (Exception e) {

		}
	}

	/**
	 * Invoice id to invoice. The reference is replaced each time SortingInvoiceList runs, so do
	 * not keep long-lived references to an older map.
	 */
	Map<String, Invoice> invoiceList;

	/**
	 * Copies the invoice ids, in the map's iteration order, into the record list. An empty map
	 * leaves the record view untouched.
	 */
	public void InsertInvoiceList() {
		if (invoiceList.size() > 0) {
			String[] invoiceIdList = new String[invoiceList.size()];
			invoiceList.keySet().toArray(invoiceIdList);

			record.InsertInvoices(invoiceIdList);
		}
	}

	/**
	 * An id not in invoiceList leaves the receipt view unchanged without any message.
	 */
	public void SetReceipt(String invoiceId) {
		if (invoiceList.containsKey(invoiceId)) {
			Invoice invoice = invoiceList.get(invoiceId);
			receipt.InsertData(invoice.date, invoice.cashier, invoice.invoiceId,
					invoice.total, invoice.itemList);
		}
	}

	/**
	 * Returns true only when an adapter exists and is enabled. If the adapter is disabled, it asks
	 * the system to enable Bluetooth with request code 1 and returns false. Reconnection then
	 * continues in onActivityResult case 1 when the user agrees.
	 */
	public boolean OpenBT() {
		boolean flag = false;
		BluetoothAdapter m_bluetoothAdapter = null; // Local Bluetooth adapter
		m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (m_bluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
		} else {
			if (!m_bluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 1);
			} else {
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * Ready means both the main printer and the cash drawer exist and report open. The other
	 * printers and the price display are not considered.
	 */
	public boolean CheckDevicesReady() {
		return printer != null && printer.IsOpened() && cashDrawer != null
				&& cashDrawer.IsOpened();
	}
	
	/**
	 * An address containing TCP takes the Wi-Fi path, and the callback argument is dropped there.
	 * For Bluetooth, an empty address is ignored. A call with a non-null callBackSetting is
	 * skipped while slot 1 is already connecting. Null callers, which include startup and retries,
	 * always proceed: they mark the slot busy, stop the old retry thread, show CONNECTING, close
	 * the old printer, and connect a new one.
	 */
	public void SetupPrinter(String address, BluetoothConnectionCallBack callBackSetting) {
		if(address.contains("TCP")){
			SetupPrinterWifi(address, null);
		}else{
			if (!address.equals("")) {
				if (!device1Connecting || callBackSetting == null) {
					device1Connecting = true;
					if (thread1 != null) {
						thread1.interrupt();
						thread1 = null;
					}
					mainActivity.runOnUiThread(new Runnable() {
		
						@Override
						public void run() {
							home.UpdatePairedDevice(
									mainActivity.getResources().getString(R.string.printer),
									PairedDevice.STATUS.CONNECTING);
						}
		
					});
					btAddress = address;
					if (printer != null) {
						printer.Close();
					}
					printer = new Printer(btAddress);
					printer.Connect(printerConnectionCallBack);
				}
			}
		}
	}
	
	/**
	 * Creates the main printer once and re-points its port on later calls. If the printer already
	 * reads opened, it records the port as btAddress, clears the busy flag, stops the retry
	 * thread, saves and confirms. Otherwise it starts a probe through ConnectWifiPrinter. That
	 * probe calls back into this method under the CashierPrint name, forming a loop that ends once
	 * printer.opened is true or flag is set.
	 */
	public void SetupPrinterWifi(final String portName, StarIOPort starIOPort) {
		if(flag)
			return;
        
        if(printer == null){
        	printer = new Printer(portName);
        	printer.setPortName(portName);
			printer.setPort(starIOPort);
        	printer.SetName(mainActivity.getResources().getString(R.string.printer));
        }else{
        	printer.setPortName(portName);
			printer.setPort(starIOPort);
        }
        if (printer.opened) {
        	btAddress = portName;
        	device1Connecting = false;
        	printer.opened = true;
        	printer.setWifiPrinter(true);
			if (thread1 != null) {
				thread1.interrupt();
				thread1 = null;
			}
			SaveData();
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Utilities.ShowToast(mainActivity, portName + " is connected.");
					Setting.setupPrinterView();
				}

			});
		}else{
        	device1Connecting = true;
        	printer.opened = false;
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}

			});

			// The probe uses the address stored on the Printer object rather than portName.
			ConnectWifiPrinter(printer.btAddress, printer, thread1, "CashierPrint");
        }
	}
	
	/**
	 * Interrupts the given thread, then probes on a new thread. It waits 500 ms, then opens and
	 * immediately closes a print connection. A failure is shown as the text after the first colon
	 * of the exception, so "java.io.IOException: timeout" shows " timeout". The finally block
	 * re-enters SetupPrinterWifi for the CashierPrint name whether or not the probe failed.
	 */
	public void ConnectWifiPrinter(final String portName, final Printer p, final Thread pthread, final String printerName) {
        if(pthread != null){
        	pthread.interrupt();
        }
        
        Thread pt = new Thread(){

			@Override
			public void run() {
				StarIOPort starIOPort = null;
				try {
					sleep(500);
				} catch (Exception e) {
				}
				try {
					 p.wifiPrinter = true;
                	 p.OpenPrintConnection();
                	 p.ClosePrintConnection();
				} catch (Exception e) {
					String[] parts = e.toString().split(":");
					Utilities.asyncToast(mainActivity, printerName + " " + (parts.length > 1 ? parts[1] : parts[0]));
					try {
						StarIOPort.releasePort(starIOPort);
		        	} catch (Exception e1) {
		        		
		        	}
				}finally{
					// the cashier printer keeps retrying until it is reachable
					if(printerName.equals("CashierPrint")){
						SetupPrinterWifi(portName, starIOPort);
					}
				}
			}
        	
        };
        pt.start();
	}
			
	/**
	 * Follows the same guard and busy-flag rules as SetupPrinter. The existing cashDrawer instance
	 * from Menu is closed and reconnected rather than recreated, and nothing connects if it is
	 * null. counter records each attempt.
	 */
	public void SetupCashDrawer(String address,BluetoothConnectionCallBack callBackSetting) {
		if (!address.equals("")) {
			if (!device2Connecting || callBackSetting == null) {
				device2Connecting = true;
				if (thread2 != null) {
					thread2.interrupt();
					thread2 = null;
				}
				mainActivity.runOnUiThread(new Runnable() {
	
					@Override
					public void run() {
						home.UpdatePairedDevice(
								mainActivity.getResources().getString(R.string.cash_drawer),
								PairedDevice.STATUS.CONNECTING);
					}
	
				});
				btAddress2 = address;
				if (cashDrawer != null) {
					cashDrawer.Close();
					cashDrawer.Connect(btAddress2,
							cashDrawerConnectionCallBack);
				}
				counter++;
			}
		}
	}

	/**
	 * Follows the same guard and busy-flag rules as SetupPrinter, but for slot 3. A new
	 * PriceDisplay is created on every attempt.
	 */
	public void SetupPriceDisplay(String address,
			BluetoothConnectionCallBack callBackSetting) {
		if (!address.equals("")) {
			if (!device3Connecting || callBackSetting == null) {
				device3Connecting = true;
				if (thread3 != null) {
					thread3.interrupt();
					thread3 = null;
				}
				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						home.UpdatePairedDevice(
								mainActivity.getResources().getString(
										R.string.price_display),
								PairedDevice.STATUS.CONNECTING);
					}

				});
				btAddress3 = address;
				if (priceDisplay != null) {
					priceDisplay.Close();
				}
				priceDisplay = new PriceDisplay(btAddress3);
				priceDisplay.Connect(priceDisplayConnectionCallBack);
			}
		}
	}

	/**
	 * Slot 4 creates printer2 in non-Star mode. This replaces any instance created by
	 * SetupPrinter2Star.
	 */
	public void SetupPrinter2(String address,
			BluetoothConnectionCallBack callBackSetting) {
		if (!address.equals("")) {
			if (!device4Connecting || callBackSetting == null) {
				device4Connecting = true;
				if (thread4 != null) {
					thread4.interrupt();
					thread4 = null;
				}
				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						home.UpdatePairedDevice(
								mainActivity.getResources().getString(
										R.string.printer2),
								PairedDevice.STATUS.CONNECTING);
					}

				});
				btAddress4 = address;
				if (printer2 != null) {
					printer2.Close();
				}
				printer2 = new Printer(btAddress4);
				printer2.SetStarPrinter(false);
				printer2.Connect(printer2ConnectionCallBack);
			}
		}
	}

	/**
	 * Slot 5 follows the same guard, close and recreate sequence, storing the result in printer3.
	 */
	public void SetupPrinter3(String address,
			BluetoothConnectionCallBack callBackSetting) {
		if (!address.equals("")) {
			if (!device5Connecting || callBackSetting == null) {
				device5Connecting = true;
				if (thread5 != null) {
					thread5.interrupt();
					thread5 = null;
				}
				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						home.UpdatePairedDevice(
								mainActivity.getResources().getString(
										R.string.printer3),
								PairedDevice.STATUS.CONNECTING);
					}

				});
				btAddress5 = address;
				if (printer3 != null) {
					printer3.Close();
				}
				printer3 = new Printer(btAddress5);
				printer3.Connect(printer3ConnectionCallBack);
			}
		}
	}

	/**
	 * Slot 6 follows the same sequence for printer4, and also logs the address on entry.
	 */
	public void SetupPrinter4(String address,
			BluetoothConnectionCallBack callBackSetting) {
		Utilities.Debug("SetupPrinter4 " + address);
		if (!address.equals("")) {
			if (!device6Connecting || callBackSetting == null) {
				device6Connecting = true;
				if (thread6 != null) {
					thread6.interrupt();
					thread6 = null;
				}
				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						home.UpdatePairedDevice(
								mainActivity.getResources().getString(
										R.string.printer4),
								PairedDevice.STATUS.CONNECTING);
					}

				});
				btAddress6 = address;
				if (printer4 != null) {
					printer4.Close();
				}
				printer4 = new Printer(btAddress6);
				printer4.Connect(printer4ConnectionCallBack);
			}
		}
	}
	
	/**
	 * Slot 7 builds printer2 in Star mode under its own busy flag and thread. Both variants report
	 * under the printer2 label on the home screen.
	 */
	public void SetupPrinter2Star(String address,
			BluetoothConnectionCallBack callBackSetting) {
		if (!address.equals("")) {
			if (!device7Connecting || callBackSetting == null) {
				device7Connecting = true;
				if (thread7 != null) {
					thread7.interrupt();
					thread7 = null;
				}
				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						home.UpdatePairedDevice(
								mainActivity.getResources().getString(
										R.string.printer2),
								PairedDevice.STATUS.CONNECTING);
					}

				});
				btAddress7 = address;
				if (printer2 != null) {
					printer2.Close();
				}
				printer2 = new Printer(btAddress7);
				printer2.SetStarPrinter(true);
				printer2.Connect(printer2StarConnectionCallBack);
			}
		}
	}

	/**
	 * Runs on the UI thread. It forwards the result to the Setting screen only while SETTING is
	 * current. On success it saves all addresses and marks the printer as connected. On failure it
	 * replaces the retry thread with one that immediately calls SetupPrinter with a null callback,
	 * which bypasses the busy guard. The busy flag is cleared in both branches.
	 */
	protected BluetoothConnectionCallBack printerConnectionCallBack = new BluetoothConnectionCallBack() {

		@Override
		public void Result(final boolean success) {
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (currentScreen == SCREEN.SETTING && bluetoothConnection1CallBack != null) {
						bluetoothConnection1CallBack.Result(success);
					}

					if (success) {
						// save
						SaveData();

						home.UpdatePairedDevice(
								mainActivity.getResources().getString(
										R.string.printer),
								PairedDevice.STATUS.CONNECTED);

						Utilities.ShowToast(mainActivity,
								"Printer is connected.");
					} else {
						if (thread1 != null) {
							thread1.interrupt();
							thread1 = null;
						}

						thread1 = new Thread() {

							public void run() {
								SetupPrinter(btAddress, null);
							}
						};

						thread1.start();
					}
					device1Connecting = false;

				}

			});

		}

	};

	/**
	 * Incremented on every cash drawer connection attempt, including retries.
	 */
	int counter = 0;

	/**
	 * This callback works like the printer's, except the retry thread waits 500 ms before calling
	 * SetupCashDrawer again.
	 */
	protected BluetoothConnectionCallBack cashDrawerConnectionCallBack = new BluetoothConnectionCallBack() {

		@Override
		public void Result(final boolean success) {
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (currentScreen == SCREEN.SETTING && bluetoothConnection2CallBack != null) {
						bluetoothConnection2CallBack.Result(success);
					}

					if (success) {
						// save data
						SaveData();

						Utilities.ShowToast(mainActivity,
								"Cash Drawer is connected.");

						home.UpdatePairedDevice(
								mainActivity.getResources().getString(
										R.string.cash_drawer),
								PairedDevice.STATUS.CONNECTED);
					} else {
						if (thread2 != null) {
							thread2.interrupt();
							thread2 = null;
						}
						thread2 = new Thread() {

							public void run() {
								try {
									sleep(500);
								} catch (Exception e) {
								}

								SetupCashDrawer(btAddress2, null);
							}
						};

						thread2.start();
					}
					device2Connecting = false;
				}

			});
		}

	};

	/**
	 * Works like the cash drawer callback, with a 500 ms wait before retrying the price display.
	 */
	protected BluetoothConnectionCallBack priceDisplayConnectionCallBack = new BluetoothConnectionCallBack() {

		@Override
		public void Result(final boolean success) {
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (currentScreen == SCREEN.SETTING && bluetoothConnection3CallBack != null) {
						bluetoothConnection3CallBack.Result(success);
					}

					if (success) {
						// save data
						SaveData();

						Utilities.ShowToast(mainActivity,
								"Price Display is connected.");

						home.UpdatePairedDevice(
								mainActivity.getResources().getString(
										R.string.price_display),
								PairedDevice.STATUS.CONNECTED);
					} else {
						if (thread3 != null) {
							thread3.interrupt();
							thread3 = null;
						}
						thread3 = new Thread() {

							public void run() {
								try {
									sleep(500);
								} catch (Exception e) {
								}

								SetupPriceDisplay(btAddress3, null);
							}
						};

						thread3.start();
					}
					device3Connecting = false;
				}

			});
		}

	};

	/**
	 * Retries SetupPrinter2 straight away on failure, with no wait, and repeats for as long as
	 * failures continue.
	 */
	protected BluetoothConnectionCallBack printer2ConnectionCallBack = new BluetoothConnectionCallBack() {

		@Override
		public void Result(final boolean success) {
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (currentScreen == SCREEN.SETTING && bluetoothConnection4CallBack != null) {
						bluetoothConnection4CallBack.Result(success);
					}

					if (success) {
						// save data
						SaveData();

						Utilities.ShowToast(mainActivity,
								"Kitchen Printer is connected.");

						home.UpdatePairedDevice(
								mainActivity.getResources().getString(
										R.string.printer2),
								PairedDevice.STATUS.CONNECTED);
					} else {
						if (thread4 != null) {
							thread4.interrupt();
							thread4 = null;
						}
						thread4 = new Thread() {

							public void run() {
								SetupPrinter2(btAddress4, null);
							}
						};

						thread4.start();
					}
					device4Connecting = false;
				}

			});
		}

	};

	/**
	 * Handles the printer3 slot with an immediate retry on failure, the same as printer2.
	 */
	protected BluetoothConnectionCallBack printer3ConnectionCallBack = new BluetoothConnectionCallBack() {

		@Override
		public void Result(final boolean success) {
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (currentScreen == SCREEN.SETTING && bluetoothConnection5CallBack != null) {
						bluetoothConnection5CallBack.Result(success);
					}

					if (success) {
						// save data
						SaveData();

						Utilities.ShowToast(mainActivity,
								"Bar Printer is connected.");

						home.UpdatePairedDevice(
								mainActivity.getResources().getString(
										R.string.printer3),
								PairedDevice.STATUS.CONNECTED);
					} else {
						if (thread5 != null) {
							thread5.interrupt();
							thread5 = null;
						}
						thread5 = new Thread() {

							public void run() {
								SetupPrinter3(btAddress5, null);
							}
						};

						thread5.start();
					}
					device5Connecting = false;
				}

			});
		}

	};

	/**
	 * Handles the printer4 slot with an immediate retry on failure, the same as printer2.
	 */
	protected BluetoothConnectionCallBack printer4ConnectionCallBack = new BluetoothConnectionCallBack() {

		@Override
		public void Result(final boolean success) {
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (currentScreen == SCREEN.SETTING && bluetoothConnection6CallBack != null) {
						bluetoothConnection6CallBack.Result(success);
					}

					if (success) {
						// save data
						SaveData();

						Utilities.ShowToast(mainActivity,
								"Pastry Printer is connected.");

						home.UpdatePairedDevice(
								mainActivity.getResources().getString(
										R.string.printer4),
								PairedDevice.STATUS.CONNECTED);
					} else {
						if (thread6 != null) {
							thread6.interrupt();
							thread6 = null;
						}
						thread6 = new Thread() {

							public void run() {
								SetupPrinter4(btAddress6, null);
							}
						};

						thread6.start();
					}
					device6Connecting = false;
				}

			});
		}

	};
	
	/**
	 * Handles Star printer2 under slot 7's callback, flag and thread, with an immediate retry. It
	 * updates the same printer2 status entry on the home screen.
	 */
	protected BluetoothConnectionCallBack printer2StarConnectionCallBack = new BluetoothConnectionCallBack() {

		@Override
		public void Result(final boolean success) {
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (currentScreen == SCREEN.SETTING && bluetoothConnection7CallBack != null) {
						bluetoothConnection7CallBack.Result(success);
					}

					if (success) {
						// save data
						SaveData();

						Utilities.ShowToast(mainActivity,
								"Kitchen Star Printer is connected.");

						home.UpdatePairedDevice(
								mainActivity.getResources().getString(
										R.string.printer2),
								PairedDevice.STATUS.CONNECTED);
					} else {
						if (thread7 != null) {
							thread7.interrupt();
							thread7 = null;
						}
						thread7 = new Thread() {

							public void run() {
								SetupPrinter2Star(btAddress7, null);
							}
						};

						thread7.start();
					}
					device7Connecting = false;
				}

			});
		}

	};

	/**
	 * Increments first, then zero-pads to ten digits. For example, currentId 41 becomes 42 and
	 * gives INV0000000042. The new value is persisted only on the next SaveInvoiceList.
	 */
	public String GetInvoice() {
		currentId += 1;
		return "INV" + String.format("%010d", currentId);
	}

	/**
	 * Each put is followed by a commit, so the same editor synchronously writes everything put so
	 * far seven-plus times. refreshDate is stored as a string, which matches the parseLong read in
	 * ConfigureBluetoothDevice.
	 */
	public void SaveData() {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(getString(R.string.bt_address), btAddress).commit();
		editor.putString(getString(R.string.bt_address2), btAddress2).commit();
		editor.putString(getString(R.string.bt_address3), btAddress3).commit();
		editor.putString(getString(R.string.bt_address4), btAddress4).commit();
		editor.putString(getString(R.string.bt_address5), btAddress5).commit();
		editor.putString(getString(R.string.bt_address6), btAddress6).commit();
		editor.putString(getString(R.string.bt_address7), btAddress7).commit();
		editor.putString("mac_address1", wifiMacAddress1).commit();
		editor.putString(getString(R.string.refresh_date), "" + refreshDate)
				.commit();

		Utilities.Debug("SaveData " + btAddress + "|" + btAddress2 + "|"
				+ btAddress3 + "|" + btAddress4 + "|" + btAddress5 + "|"
				+ btAddress6 + "|" + btAddress7);

	}

	/**
	 * The thread only posts ConfigureBluetoothDevice back to the UI thread. The setup therefore
	 * runs after the current UI work, including the rest of Menu, has finished.
	 */
	public void LoadData() {
		Thread thread = new Thread() {

			@Override
			public void run() {
				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ConfigureBluetoothDevice();
					}

				});
			}

		};

		thread.start();

	}
	
	/**
	 * Wires the Setting callbacks, reloads addresses and the refresh date, and, when Bluetooth is
	 * on, connects each non-empty slot in order. Later slots that duplicate an earlier device are
	 * blanked and saved first. For example, printer A and drawer A cause drawer to become empty,
	 * so only the printer connects. If Bluetooth is off, onActivityResult case 1 repeats this
	 * sequence.
	 */
	public void ConfigureBluetoothDevice() {
		bluetoothConnection1CallBack = setting.printerConnectionCallBack;
		bluetoothConnection2CallBack = setting.cashDrawerConnectionCallBack;
		bluetoothConnection3CallBack = setting.priceDisplayConnectionCallBack;
		bluetoothConnection4CallBack = setting.printer2ConnectionCallBack;
		bluetoothConnection5CallBack = setting.printer3ConnectionCallBack;
		bluetoothConnection6CallBack = setting.printer4ConnectionCallBack;
		bluetoothConnection7CallBack = setting.printer2StarConnectionCallBack;

		btAddress = sharedPref.getString(getString(R.string.bt_address), "");
		btAddress2 = sharedPref.getString(getString(R.string.bt_address2), "");
		btAddress3 = sharedPref.getString(getString(R.string.bt_address3), "");
		btAddress4 = sharedPref.getString(getString(R.string.bt_address4), "");
		btAddress5 = sharedPref.getString(getString(R.string.bt_address5), "");
		btAddress6 = sharedPref.getString(getString(R.string.bt_address6), "");
		btAddress7 = sharedPref.getString(getString(R.string.bt_address7), "");
		wifiMacAddress1 = sharedPref.getString("mac_address1", "");
		Utilities.Debug("ConfigureBluetoothDevice " + btAddress + "|" + btAddress2 + "|"
				+ btAddress3 + "|" + btAddress4 + "|" + btAddress5 + "|"
				+ btAddress6 + "|" + btAddress7);
		// A missing key defaults to "0", so no refresh time is set.
		refreshDate = Long.parseLong(sharedPref.getString(
				getString(R.string.refresh_date), "0"));
		if (refreshDate > 0) {
			itemList.SetRefreshTime(new Date(refreshDate));
		}

		if(setting.OpenBT()) {
			if (btAddress != null && !btAddress.equals("")) {
				SetupPrinter(btAddress, null);
			}

			// The cash drawer address is dropped when it equals the printer's.
			if (btAddress.equals(btAddress2) && !btAddress.equals("")) {
				btAddress2 = "";
				SaveData();

			}
			if (btAddress2 != null && !btAddress2.equals("")) {
				SetupCashDrawer(btAddress2, null);
			}

			// The price display address is dropped when it equals the printer's or the cash
			// drawer's.
			if ((btAddress.equals(btAddress3) && !btAddress.equals(""))
					|| (btAddress2.equals(btAddress3) && !btAddress2.equals(""))) {
				btAddress3 = "";
				SaveData();

			}
			if (btAddress3 != null && !btAddress3.equals("")) {
				SetupPriceDisplay(btAddress3, null);
			}

			// Slots 4 to 6 are checked only against the drawer and the display, not the printer.
			// Slot 7 has no duplicate check.
			if ((btAddress2.equals(btAddress4) && !btAddress2.equals(""))
					|| (btAddress3.equals(btAddress4) && !btAddress3
							.equals(""))) {
				btAddress4 = "";
				SaveData();

			}
			if (btAddress4 != null && !btAddress4.equals("")) {
				Utilities.Debug("connect SetupPrinter2 " + btAddress4);
				SetupPrinter2(btAddress4, null);
			}

			if ((btAddress2.equals(btAddress5) && !btAddress2.equals(""))
					|| (btAddress3.equals(btAddress5) && !btAddress3
							.equals(""))) {
				btAddress5 = "";
				SaveData();

			}
			if (btAddress5 != null && !btAddress5.equals("")) {
				Utilities.Debug("connect SetupPrinter3 " + btAddress5);
				SetupPrinter3(btAddress5, null);
			}

			if ((btAddress2.equals(btAddress6) && !btAddress2.equals(""))
					|| (btAddress3.equals(btAddress6) && !btAddress3
							.equals(""))) {
				btAddress6 = "";
				SaveData();

			}
			if (btAddress6 != null && !btAddress6.equals("")) {
				Utilities.Debug("connect SetupPrinter4 " + btAddress6);
				SetupPrinter4(btAddress6, null);
			}
			
			if (btAddress7 != null && !btAddress7.equals("")) {
				Utilities.Debug("connect SetupPrinter2Star " + btAddress7);
				SetupPrinter2Star(btAddress7, null);
			}
		}
	}
	
	/**
	 * Loads the first six addresses and the mac entry for the older Bluetooth menu and turns its
	 * Bluetooth on. Unlike ConfigureBluetoothDevice, it connects nothing and skips slot 7 and the
	 * refresh date.
	 */
	public void GetData() {
		btAddress = sharedPref.getString(getString(R.string.bt_address), "");
		btAddress2 = sharedPref.getString(getString(R.string.bt_address2), "");
		btAddress3 = sharedPref.getString(getString(R.string.bt_address3), "");
		btAddress4 = sharedPref.getString(getString(R.string.bt_address4), "");
		btAddress5 = sharedPref.getString(getString(R.string.bt_address5), "");
		btAddress6 = sharedPref.getString(getString(R.string.bt_address6), "");
		wifiMacAddress1 = sharedPref.getString("mac_address1", "");
		Utilities.Debug("GetData " + btAddress + "|" + btAddress2 + "|"
				+ btAddress3 + "|" + btAddress4 + "|" + btAddress5 + "|" + btAddress6);

		btMenu.OpenBT();
	}

	/**
	 * Serializes the whole invoice map together with currentId and overwrites filePath each time,
	 * using the platform default charset. Write errors are only printed, so the caller cannot tell
	 * whether the save failed.
	 */
	public void SaveInvoiceList() {
		FileOutputStream out = null;

		String jsonData = JSONExporter.InvoiceList(invoiceList, currentId);
		Utilities.Debug("jsonData:" + jsonData);

		File file = new File(filePath);
		try {
			out = new FileOutputStream(file);
			out.write(jsonData.getBytes());
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A missing or empty file has length 0 and is skipped. Otherwise the whole file is read with
	 * one read call into a buffer sized to its length, then parsed.
	 */
	public void ReadInvoiceList() {
		FileInputStream in = null;

		File file = new File(filePath);
		if (file != null && file.length() > 0) {
			try {
				byte[] buff = new byte[(int) file.length()];
				in = new FileInputStream(file);
				in.read(buff);
				String jsonData = new String(buff);
				Utilities.Debug("ReadInvoiceList:" + jsonData);

				ReadInvoiceListFromJSON(jsonData);
			} catch (IOException e) {

				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The JSON holds parallel arrays indexed together (invoiceId, date, cashier, total, itemList),
	 * and each itemList entry holds parallel itemName, quantity and price arrays. Index i of every
	 * array therefore describes one invoice. A JSON error stops parsing, keeping any invoices
	 * already added, and skips the counter update.
	 */
	public void ReadInvoiceListFromJSON(String jsonData) {
		if (!jsonData.equals("")) {
			try {
				JSONObject jObject = new JSONObject(jsonData);

				JSONArray invoiceIdArray = jObject.getJSONArray("invoiceId");
				JSONArray dateArray = jObject.getJSONArray("date");
				JSONArray cashierArray = jObject.getJSONArray("cashier");
				JSONArray totalArray = jObject.getJSONArray("total");
				JSONArray itemListArray = jObject.getJSONArray("itemList");
				currentId = jObject.getLong("currentId");

				for (int i = 0; i < invoiceIdArray.length(); i++) {
					String invoiceId = invoiceIdArray.getString(i);
					long date = dateArray.getLong(i);
					String cashier = cashierArray.getString(i);
					double total = totalArray.getDouble(i);
					JSONObject itemListObject = itemListArray.getJSONObject(i);

					JSONArray itemNameArray = itemListObject.getJSONArray("itemName");
					JSONArray quantityArray = itemListObject.getJSONArray("quantity");
					JSONArray priceArray = itemListObject.getJSONArray("price");
					Map<String, Item> itemList = new HashMap<String, Item>();
					for (int j = 0; j < itemNameArray.length(); j++) {
						String itemName = itemNameArray.getString(j);
						int quantity = quantityArray.getInt(j);
						double price = priceArray.getDouble(j);
						Item item = new Item(mainActivity, itemName, quantity,
								price);
						// Items are keyed by their view's string form, so two items with the same
						// name still get separate entries.
						itemList.put(item.GetView().toString(), item);
					}
					Invoice invoice = new Invoice(invoiceId, new Date(date),
							cashier, total, itemList);
					invoiceList.put(invoiceId, invoice);
				}
				SortingInvoiceList();
				// Each successful load raises the stored invoice preference by one. With nothing
				// stored, it starts from 1 and saves 2.
				int invoice = sharedPref.getInt(getString(R.string.invoice), 1);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt(getString(R.string.invoice), invoice + 1);
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Replaces the map with the key-sorted map returned by Utilities.SortByKeys. A null map is
	 * left as is.
	 */
	public void SortingInvoiceList() {
		if (invoiceList != null) {
			invoiceList = Utilities.SortByKeys(invoiceList);
		}
	}

	/**
	 * Replaces the map with the result of Utilities.SortDisorderByKeys. Like SortingInvoiceList,
	 * it does nothing when the map is null.
	 */
	public void SortingDisorderInvoiceList() {
		if (invoiceList != null) {
			invoiceList = Utilities.SortDisorderByKeys(invoiceList);
		}
	}

	/**
	 * Does nothing when no view has focus, because the input method needs a focused view.
	 */
	public void ShowSoftKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Uses the focused view's window token. With no focus, the keyboard is left as it is.
	 */
	public void HideSoftKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * The captured image returns through onActivityResult under TAKEPHOTO and goes to
	 * imageCallBack.GetSnapPhoto.
	 */
	public void TakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mainActivity.startActivityForResult(intent, TAKEPHOTO);

	}

	/**
	 * Both image request codes differ from 1, the code used to ask for Bluetooth, so
	 * onActivityResult can tell them apart.
	 */
	public static final int TAKEPHOTO = 201;
	public static final int DIRECTORYIMAGE = 202;

	/**
	 * Opens any openable image chooser. The pick returns as DIRECTORYIMAGE to
	 * imageCallBack.GetDirectoryImage.
	 */
	public void OpenDirectory() {

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		mainActivity.startActivityForResult(intent, DIRECTORYIMAGE);

	}

	/**
	 * While the older Bluetooth screen is current, every result goes to its connection handler.
	 * Otherwise, code 1 with RESULT_OK repeats the same deduplicate-and-connect sequence as
	 * ConfigureBluetoothDevice, and the result is always passed to the Setting handler. For image
	 * codes, the picture is scaled with a size argument of 150 and delivered. A camera capture's
	 * content is then deleted. The dialog is closed even when nothing was returned.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// bluetooth
		Utilities.Debug("resultCode " + resultCode + ":" + requestCode);
		if (currentScreen == SCREEN.BLUETOOTHSETTING) {
			btMenu.btConn.activityResult(requestCode, resultCode, data);
		} else {
			switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					if (btAddress != null && !btAddress.equals("")) {
						SetupPrinter(btAddress, null);
					}

					if (btAddress.equals(btAddress2) && !btAddress.equals("")) {
						btAddress2 = "";
						SaveData();
					}
					if (btAddress2 != null && !btAddress2.equals("")) {
						SetupCashDrawer(btAddress2, null);
					}

					if ((btAddress.equals(btAddress3) && !btAddress.equals(""))
							|| (btAddress2.equals(btAddress3) && !btAddress2
									.equals(""))) {
						btAddress3 = "";
						SaveData();
					}
					if (btAddress3 != null && !btAddress3.equals("")) {
						SetupPriceDisplay(btAddress3, null);
					}

					if ((btAddress2.equals(btAddress4) && !btAddress2.equals(""))
							|| (btAddress3.equals(btAddress4) && !btAddress3
									.equals(""))) {
						btAddress4 = "";
						SaveData();
					}
					if (btAddress4 != null && !btAddress4.equals("")) {
						Utilities.Debug("connect SetupPrinter2 " + btAddress4);
						SetupPrinter2(btAddress4, null);
					}

					if ((btAddress2.equals(btAddress5) && !btAddress2.equals(""))
							|| (btAddress3.equals(btAddress5) && !btAddress3
									.equals(""))) {
						btAddress5 = "";
						SaveData();
					}
					if (btAddress5 != null && !btAddress5.equals("")) {
						Utilities.Debug("connect SetupPrinter3 " + btAddress5);
						SetupPrinter3(btAddress5, null);
					}

					if ((btAddress2.equals(btAddress6) && !btAddress2.equals(""))
							|| (btAddress3.equals(btAddress6) && !btAddress3
									.equals(""))) {
						btAddress6 = "";
						SaveData();
					}
					if (btAddress6 != null && !btAddress6.equals("")) {
						Utilities.Debug("connect SetupPrinter4 " + btAddress6);
						SetupPrinter4(btAddress6, null);
					}
					
					if (btAddress7 != null && !btAddress7.equals("")) {
						Utilities.Debug("connect SetupPrinter2Star " + btAddress7);
						SetupPrinter2Star(btAddress7, null);
					}
				}
				setting.btConn.activityResult(requestCode, resultCode, data);
				break;
			case TAKEPHOTO:
			case DIRECTORYIMAGE:
				InputStream is = null;
				if (data != null && data.getData() != null) {
					try {
						is = getContentResolver().openInputStream(
								data.getData());

						Bitmap bitMap = Utilities.createScaledBitmapFromStream(
								is, 150);

						// The camera image is decoded before its content is deleted, because the
						// bitmap has already been read from the stream.
						if (requestCode == TAKEPHOTO) {
							getContentResolver().delete(data.getData(), null,
									null);

							if (imageCallBack != null) {
								imageCallBack.GetSnapPhoto(bitMap);
							}

						} else {
							if (imageCallBack != null) {
								imageCallBack.GetDirectoryImage(bitMap);
							}
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				if (imageCallBack != null) {
					imageCallBack.CloseDialog();
				}
				break;
			}
		}
	}

	/**
	 * Logs out and releases every device and thread after the framework's own teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		processMustDone();
		Clear();

	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}

	/**
	 * Maps Back per screen. The main and kitchen screens ask to quit, the older screens ask to
	 * return, and most tabs go back to the home tab. Sales report and salary details go back to
	 * their list. Kitchen settings ask to quit. Screens without a case, such as
	 * MODIFYDISCOUNTTOUCH, ignore Back. The method always returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Utilities.Debug("event.getAction()" + event.getAction() + ":" + keyCode);

		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				switch (currentScreen) {
				case MAINSCREEN:
				case HOME:
				case KITCHENCURRENTORDERLIST:
				case KITCHENPASTORDERLIST:
					QuitConfirmation();
					break;
				case BLUETOOTHSETTING:
				case CASHIER:
				case RECORD:
					ReturnToMainConfirmation();
					break;
				case RECEIPT:
					SetScreen(SCREEN.RECORD);
					break;
				case SETTING:
					if (accType == 5) {
						QuitConfirmation();
					} else {
						base.SetTabByMapId(R.drawable.tab_home);
					}
					break;
				case BYITEM:
				case TOUCH:
				case NUMBERPAD:
				case INSERTPRODUCT:
				case USERACCOUNT:
				case TRANSACTION:
				case DISCOUNT:
				case MODIFYDISCOUNT:
				case SALESLIST:
				case TODAYSALES:
				case TABLELIST:
				case CURRENTORDERLIST:
				case PASTORDERLIST:
				case GLOBALSETTING:
				case CHART:
				case ATTENDANCELIST:
				case MARKATTENDANCE:
				case SALARYTIERLIST:
				case ADDITIONALCOMMISSIONLIST:
				case EMPLOYEEDETAILSLIST:
				case EMPLOYEESALARYLIST:
				case INVENTORYREPORT:
					// back to the home tab
					base.SetTabByMapId(R.drawable.tab_home);
					break;
				case SALESREPORT:
					SetScreen(SCREEN.SALESLIST);
					break;
				case ORDERMENU:
					base.SetTabByMapId(R.drawable.tab_new_bill);
					break;
				case EMPLOYEESALARYDETAILS:
					SetScreen(SCREEN.EMPLOYEESALARYLIST);
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Detects scanner input on key-up. A key within 300 ms of the previous one is appended. A key
	 * arriving 300 ms or more after the previous one clears the buffer and is itself dropped.
	 * ENTER within 300 ms delivers the upper-cased code. For example, a, b, c and ENTER at 20 ms
	 * intervals deliver ABC.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		int keyCode = event.getKeyCode();
		if(event.getAction() == KeyEvent.ACTION_UP){
	        if (keyCode >= KeyEvent.KEYCODE_0
	            && keyCode <= KeyEvent.KEYCODE_Z )
	        {
	            if (barcodeTimer != 0 && System.currentTimeMillis() - barcodeTimer >= 300) {
	                barcode = "";
	                barcodeTimer = 0;
	            } else {
	                barcodeTimer = System.currentTimeMillis();
	                barcode += (char) event.getUnicodeChar();
	            }
	        }else if (keyCode == KeyEvent.KEYCODE_ENTER)
	        {
	            if (System.currentTimeMillis() - barcodeTimer < 300 && barcodeCallBack != null) {
	            	barcodeCallBack.GetBarcodeId(barcode.toUpperCase());
	            	barcode = "";
		            barcodeTimer = 0;
	            }
	        }
		}
        // keys from external input devices (e.g. a barcode scanner) keep the soft keyboard hidden
        if(event.getDeviceId() >= 10){
        	HideSoftKeyboard();
        }else{
        	Utilities.Debug("super");
        	flag = super.dispatchKeyEvent(event);
        }
        
        return flag;
	}
	

	/**
	 * Only acts after Menu has run, which is when login exists. It applies the same landscape
	 * normalization as onCreate and re-lays out four screens. ratio and fontRatio are not
	 * recomputed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utilities.ORIENTATION = newConfig.orientation;
		
		if(login != null) {
		    DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			if(displaymetrics.heightPixels >= displaymetrics.widthPixels){
				Utilities.SCREENHEIGHT = displaymetrics.widthPixels;
				Utilities.SCREENWIDTH = displaymetrics.heightPixels;
			}else{
				Utilities.SCREENHEIGHT = displaymetrics.heightPixels;
				Utilities.SCREENWIDTH = displaymetrics.widthPixels;
			}
			
			validation.UpdateLayout();
			login.UpdateLayout();
			userAccount.UpdateLayout();
			insertProduct.UpdateLayout();
		}

	}
	
	/**
	 * Logs out, releases everything and ends the process with System.exit. Clear runs first so
	 * device addresses are saved before the process dies.
	 */
	protected View.OnClickListener quitConfirmationListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (currentScreen == SCREEN.SETTING && btMenu != null && btMenu.btConn != null) {
				btMenu.btConn.CancelBT();
			}
			// release printer
			processMustDone();
			Clear();
			System.exit(0);
		}
		
	};

	/**
	 * Only the Yes button has a listener. No simply dismisses the dialog.
	 */
	public void QuitConfirmation() {
		Utilities.PromptDialog(this, "Confirmation",
				"Do you want to quit this application?", "Yes", "No",
				quitConfirmationListener, null);
	}


	/**
	 * The value -1 is DialogInterface.BUTTON_POSITIVE, so only Yes acts. It cancels Bluetooth
	 * work, closes the main printer and ends the process without the logout or save that Clear
	 * performs.
	 */
	public DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {
			if (whichButton == -1) {
				if (currentScreen == SCREEN.SETTING && btMenu != null && btMenu.btConn != null) {
					btMenu.btConn.CancelBT();
				}
				if (printer != null) {
					printer.Close();
					printer = null;
				}
				System.exit(0);
			}
		}
	};

	/**
	 * The same listener serves both buttons, and the negative button does nothing there.
	 */
	public void ReturnToMainConfirmation() {
		Utilities.PromptDialog(this, "Confirmation",
				"Do you want to return to Main Screen?", "Yes", "No",
				dialogClickListener, dialogClickListener);
	}

	/**
	 * Acts only when both credentials are set. It sends the logout and clears local identity, then
	 * blocks the calling thread for 500 ms before returning to Clear or exit.
	 */
	public void processMustDone() {
		// inform server for user logout
		if (!userName.equals("") && !password.equals("")) {
			home.LogoutUser();
			ClearUserData();
			try {
				Thread.sleep(500);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * SaveData runs first, so the current addresses survive. Each device is closed and nulled,
	 * Bluetooth services are unregistered for whichever menus exist, and background threads are
	 * stopped. btMenu is non-null only after TempMenu has run.
	 */
	public void Clear() {
		SaveData();

		if (printer != null) {
			printer.Close();
			printer = null;
		}
		
		if(printer2 != null) {
			printer2.Close();
			printer2 = null;
		}
		
		if(printer3 != null) {
			printer3.Close();
			printer3 = null;
		}
		
		if(printer4 != null) {
			printer4.Close();
			printer4 = null;
		}

		if (cashDrawer != null) {
			cashDrawer.Close();
			cashDrawer = null;
		}

		if (priceDisplay != null) {
			priceDisplay.Close();
			priceDisplay = null;
		}
		
		if (btMenu != null) {
			btMenu.btConn.UnregisterBTServices();
		}
		
		if (setting != null) {
			setting.btConn.UnregisterBTServices();
		}
		
		if(welcome != null) {
			welcome.KillThread();
		}
		
		if(itemManager != null) {
			itemManager.KillThread();
		}
		
		if(kitchenReceiptManager != null) {
			kitchenReceiptManager.KillThread();
		}
		
		if(updateThread != null) {
			updateThread.KillThread();
		}
		
		if(base != null) {
			base.KillThread();
		}
	}
	
	/************************ SERVER RELATED SECTION ***********************/
	public NetworkConnection networkConnection;
}
