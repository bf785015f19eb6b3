/*
 * Builds the device-settings screen that pairs a point-of-sale app with Bluetooth and network
 * printers, a cash drawer and a price display, and shows which device is assigned to each role. A
 * Bluetooth scan fills the paired and available lists, and a StarIO LAN search, run on a worker
 * thread, fills the network list. Each list row is stored in a map under the decimal hashCode of
 * its view, so one shared click listener can find the tapped row. Picking a row remembers its name
 * and address and opens a role dialog. The role's setup listener then asks MainActivity to
 * connect, and a callback writes the result into that role's label on the UI thread. Addresses for
 * each role live in MainActivity fields, which the reset listeners clear and persist with
 * SaveData.
 */
package com.talsara.mitopubdemo;

import android.bluetooth.BluetoothDevice;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Acts as the Bluetooth discovery callback for its own BluetoothConnection: the constructor stores
 * itself in callback, and the scan button passes that to SearchBT, so each found device arrives in
 * CallBack.
 */
public class Setting implements BTFoundCallBack {
	private static final UUID CUSTOM_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Name and address of the Bluetooth row picked most recently. The click handlers write them,
	 * and the setup listeners and connection callbacks read them later, so they must be set before
	 * a role is chosen.
	 */
	private String bluetoothName = "";
	private String bluetoothAddress = "";
	/**
	 * Port name and MAC of the network printer picked most recently. They are static because the
	 * static setupPrinterView reads them to fill the cashier label.
	 */
	private static String tempTCPAddress = "";
	private static String tempMacAddress = "";
    private BluetoothCustomList bluetoothCustomList;
    private BluetoothCustomList wifiCustomList;
    /**
     * Static so setupPrinterView can reach it without an instance. It is assigned only in the
     * constructor, so it is null until a Setting has been built.
     */
    private static TextView settingPrinterNameTextView;

	/**
	 * Device roles. ResetDeviceConfirmation maps each one to a display name and a reset listener,
	 * and the label click branches in onClickListener pick the role.
	 */
	public enum BTDEVICE {
		CASHIER_PRINTER, CASH_DRAWER, PRICE_DISPLAY, KITCHEN_PRINTER, KITCHEN_PRINTER_STAR, BAR_PRINTER, PASTRY_PRINTER
	}

	ViewGroup.LayoutParams matchParentParams = new ViewGroup.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	/**
	 * Holds this instance as the discovery callback. It is assigned in the constructor before any
	 * scan can start.
	 */
	BTFoundCallBack callback;
	/**
	 * Bluetooth device objects keyed by address, from both bonded and discovered devices. A device
	 * seen again under the same address replaces the earlier entry.
	 */
	private Map<String, BluetoothDevice> btDeviceList = new HashMap<String, BluetoothDevice>();
	private MainActivity mainActivity;
	private View mainView;
	private LinearLayout settingTopView;
	private TextView settingPairedDevicesText, settingAvailableDevicesText;
	private ListView settingPairedDeviceListView, settingAvailableDeviceListView, settingWifiPairedDeviceListView;
	private TextView settingAvailableDeviceUpdateTextView;
	private TextView settingPairedDeviceUpdateTextView;
	private TextView settingWifiAvailableDeviceUpdateTextView;
	private LinearLayout settingScanButton;
	private TextView settingScanButtonText;
	private LinearLayout settingScanButtonWIFI;
	private TextView settingScanButtonTextWIFI;
	private TextView settingCashDrawerNameTextView;
	private TextView settingPriceDisplayTextView;
	private TextView settingPrinter2NameTextView;
	private TextView settingPrinter2StarNameTextView;
	private TextView settingPrinter3NameTextView;
	private TextView settingPrinter4NameTextView;

	private TextView settingPrinterNameText;
	private TextView settingCashDrawerNameText;
	private TextView settingPriceDisplayText;
	private TextView settingPrinter2NameText;
	private TextView settingPrinter2StarNameText;
	private TextView settingPrinter3NameText;
	private TextView settingPrinter4NameText;

	BluetoothConnection btConn;
	/**
	 * Row maps keyed by ""+view.hashCode(): bonded Bluetooth devices, Bluetooth devices found by
	 * discovery, and StarIO network ports. A tap is resolved by looking up the same key.
	 */
	private Map<String, BluetoothItem> bluetoothPairedItemList;
	private Map<String, BluetoothItem> bluetoothAvailableItemList;
	private Map<String, BluetoothItem> wifiAvailableItemList;

	private BTDeviceSelection btDeviceSelection;
	private WifiDeviceSelection wifiDeviceSelection;

	/**
	 * One listener for the two scan buttons, the seven role labels and every list row. Buttons and
	 * labels are matched by object identity, and anything else is treated as a list row.
	 */
	protected OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == settingScanButton) {
				Utilities.Debug("SCAN");
				// Clears both Bluetooth maps before rebuilding the paired list, so rows from the
				// earlier scan cannot be tapped. Discovery results then reach CallBack while the
				// search runs.
				Reset();
				GetPairedDevices();
				btConn.SearchBT(callback);
				SetAvailableDeviceUpdateText();
			}
			else if( v == settingScanButtonWIFI)
			{
				// The LAN search in getPortDiscovery blocks while it probes the network, so it
				// runs on a new thread. The loading prompt shown here is dismissed by the Runnable
				// that getPortDiscovery posts to the UI thread.
				ResetWifi();
				Utilities.PromptLoading(mainActivity, true);
				Thread threadwifi = new Thread(){
			        public void run() {
			        	try {			        		
							getPortDiscovery("LAN");
						}
						catch (Exception e) {}
			        }
				};
			    threadwifi.start();
			}
			else if (v == settingPrinterNameTextView) {
				ResetDeviceConfirmation(BTDEVICE.CASHIER_PRINTER);
			} else if (v == settingCashDrawerNameTextView) {
				ResetDeviceConfirmation(BTDEVICE.CASH_DRAWER);
			} else if (v == settingPriceDisplayTextView) {
				ResetDeviceConfirmation(BTDEVICE.PRICE_DISPLAY);
			} else if (v == settingPrinter2NameTextView) {
				ResetDeviceConfirmation(BTDEVICE.KITCHEN_PRINTER);
			} else if (v == settingPrinter2StarNameTextView) {
				ResetDeviceConfirmation(BTDEVICE.KITCHEN_PRINTER_STAR);
			} else if (v == settingPrinter3NameTextView) {
				ResetDeviceConfirmation(BTDEVICE.BAR_PRINTER);
			} else if (v == settingPrinter4NameTextView) {
				ResetDeviceConfirmation(BTDEVICE.PASTRY_PRINTER);
			} else {
				// A row is found by the string form of its view's hashCode, the same key used when
				// the row was stored. For example, a view whose hashCode is 48213 is looked up as
				// "48213".
				String key = ""+v.hashCode();
				Utilities.Debug("key " + key);
				Utilities.Debug("paired " + bluetoothPairedItemList.containsKey(key));
				Utilities.Debug("available " + bluetoothAvailableItemList.containsKey(key));
				// The paired map is checked first, then the available map, then the network map. A
				// key that matches none of them does nothing.
				if (bluetoothPairedItemList.containsKey(key)) {
					BluetoothItem item = bluetoothPairedItemList.get(key);
					// Stops any running Bluetooth discovery before the chosen device is connected.
					btConn.CancelBT();
					bluetoothName = item.GetBluetoothName();
					bluetoothAddress = item.GetBluetoothAddress();
					BluetoothDeviceConfirmation();
				} else if (bluetoothAvailableItemList.containsKey(key)) {
					BluetoothItem item = bluetoothAvailableItemList.get(key);
					btConn.CancelBT();
					bluetoothName = item.GetBluetoothName();
					bluetoothAddress = item.GetBluetoothAddress();
					BluetoothDeviceConfirmation();
				}
				else if (wifiAvailableItemList.containsKey(key)) {
					BluetoothItem item = wifiAvailableItemList.get(key);
					// For network rows the "name" slot holds the StarIO port name and the
					// "address" slot holds the MAC, as set by SetDeviceWifiName in
					// getPortDiscovery. The dialog is titled with the MAC.
					tempTCPAddress = item.GetBluetoothName();
					tempMacAddress = item.GetBluetoothAddress();
					wifiDeviceSelection.SetName(tempMacAddress);
					wifiDeviceSelection.Show(true);
				}				
			}
		}
	};

	/**
	 * Clears the cashier printer assignment, including the network MAC, resets the printer object
	 * if there is one, persists with SaveData, and blanks the label. The other reset listeners
	 * follow the same pattern for their own address field and label.
	 */
	protected OnClickListener resetCashierPrinterListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mainActivity.btAddress = "";
			mainActivity.wifiMacAddress1 = "";
			if (mainActivity.printer != null)
				mainActivity.printer.Reset();
			mainActivity.SaveData();
			settingPrinterNameTextView.setText("");
		}
	};

	protected OnClickListener resetCashDrawerListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mainActivity.btAddress2 = "";
			// Unlike the other reset listeners, this one calls Reset without first checking the
			// object for null.
			mainActivity.cashDrawer.Reset();
			mainActivity.SaveData();
			settingCashDrawerNameTextView.setText("");
		}
	};

	protected OnClickListener resetPriceDisplayListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mainActivity.btAddress3 = "";
			if (mainActivity.priceDisplay != null)
				mainActivity.priceDisplay.Reset();
			mainActivity.SaveData();
			settingPriceDisplayTextView.setText("");
		}
	};

	protected OnClickListener resetKitchenPrinterListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mainActivity.btAddress4 = "";
			if (mainActivity.printer2 != null)
				mainActivity.printer2.Reset();
			mainActivity.SaveData();
			settingPrinter2NameTextView.setText("");
		}
	};

	protected OnClickListener resetBarPrinterListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mainActivity.btAddress5 = "";
			if (mainActivity.printer3 != null)
				mainActivity.printer3.Reset();
			mainActivity.SaveData();
			settingPrinter3NameTextView.setText("");
		}
	};

	protected OnClickListener resetPastryPrinterListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mainActivity.btAddress6 = "";
			if (mainActivity.printer4 != null)
				mainActivity.printer4.Reset();
			mainActivity.SaveData();
			settingPrinter4NameTextView.setText("");
		}
	};

	/**
	 * Clears btAddress7 and blanks the Star label, but the object it resets is printer2, the same
	 * one the kitchen printer reset uses.
	 */
	protected OnClickListener resetKitchenStarPrinterListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mainActivity.btAddress7 = "";
			if (mainActivity.printer2 != null)
				mainActivity.printer2.Reset();
			mainActivity.SaveData();
			settingPrinter2StarNameTextView.setText("");
		}
	};

	/**
	 * Reads a device straight from the row text and assumes the text ends in a 17-character
	 * address with one separator before it. For example, "Printer\n00:11:22:33:44:55" has 25
	 * characters, giving the name substring(0,7)="Printer" and the address substring(8). Text
	 * shorter than 18 characters makes substring throw.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			btConn.CancelBT();
			String info = ((TextView) view).getText().toString();
			bluetoothName = info.substring(0, info.length() - 18);
			bluetoothAddress = info.substring(info.length() - 17);
			BluetoothDeviceConfirmation();
		}
	};

	/**
	 * Role-dialog handler: shows the loading prompt, hides the dialog, and asks MainActivity to
	 * connect the stored bluetoothAddress as the cashier printer. The prompt is dismissed in
	 * printerConnectionCallBack. The other setup listeners differ only in the MainActivity method
	 * and callback they use.
	 */
	protected OnClickListener printerSetupListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Utilities.PromptLoading(mainActivity, true);
			btDeviceSelection.Show(false);
			mainActivity.SetupPrinter(bluetoothAddress,
					printerConnectionCallBack);
		}
	};

	/**
	 * Connection result for the cashier printer, possibly delivered off the UI thread, so the
	 * label update is posted with runOnUiThread.
	 */
	protected BluetoothConnectionCallBack printerConnectionCallBack = new BluetoothConnectionCallBack() {
		@Override
		public void Result(final boolean success) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (success) {
						// Prefers the bonded-device name for the address now stored in
						// MainActivity and falls back to the name of the row last tapped. The
						// label reads "name\n(address)".
						String btName = bluetoothName;
						if (bluetoothPairedList.containsKey(mainActivity.btAddress)) {
							btName = bluetoothPairedList.get(mainActivity.btAddress);
						}
						settingPrinterNameTextView.setText(btName + "\n" + "("
								+ mainActivity.btAddress + ")");
					} else {
						Utilities.ShowToast(mainActivity,
								"Cashier Printer is not connected.");
					}
					// Dismissed on both success and failure, so every prompt shown by a setup
					// listener or ReConnectDevice is closed once its callback runs.
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	protected OnClickListener cashDrawerSetupListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Utilities.PromptLoading(mainActivity, true);
			btDeviceSelection.Show(false);
			mainActivity.SetupCashDrawer(bluetoothAddress,
					cashDrawerConnectionCallBack);
		}
	};

	/**
	 * Same flow as the cashier callback, keyed on btAddress2 and the cash drawer label.
	 */
	protected BluetoothConnectionCallBack cashDrawerConnectionCallBack = new BluetoothConnectionCallBack() {
		@Override
		public void Result(final boolean success) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (success) {
						String btName = bluetoothName;
						if (bluetoothPairedList.containsKey(mainActivity.btAddress2)) {
							btName = bluetoothPairedList.get(mainActivity.btAddress2);
						}
						settingCashDrawerNameTextView.setText(btName + "\n"
								+ "(" + mainActivity.btAddress2 + ")");
					} else {
						Utilities.ShowToast(mainActivity,
								"Cash Drawer is not connected.");
					}
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	protected OnClickListener priceDisplaySetupListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Utilities.PromptLoading(mainActivity, true);
			btDeviceSelection.Show(false);
			mainActivity.SetupPriceDisplay(bluetoothAddress,
					priceDisplayConnectionCallBack);
		}
	};

	/**
	 * Same flow, keyed on btAddress3 and the price display label.
	 */
	protected BluetoothConnectionCallBack priceDisplayConnectionCallBack = new BluetoothConnectionCallBack() {
		@Override
		public void Result(final boolean success) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (success) {
						String btName = bluetoothName;
						if (bluetoothPairedList.containsKey(mainActivity.btAddress3)) {
							btName = bluetoothPairedList.get(mainActivity.btAddress3);
						}
						settingPriceDisplayTextView.setText(btName + "\n" + "("
								+ mainActivity.btAddress3 + ")");
					} else {
						Utilities.ShowToast(mainActivity,
								"Price Display is not connected.");
					}
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	protected OnClickListener printer2SetupListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Utilities.PromptLoading(mainActivity, true);
			btDeviceSelection.Show(false);
			mainActivity.SetupPrinter2(bluetoothAddress,
					printer2ConnectionCallBack);
		}
	};

	/**
	 * Same flow, keyed on btAddress4 and the kitchen printer label.
	 */
	protected BluetoothConnectionCallBack printer2ConnectionCallBack = new BluetoothConnectionCallBack() {
		@Override
		public void Result(final boolean success) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (success) {
						String btName = bluetoothName;
						if (bluetoothPairedList.containsKey(mainActivity.btAddress4)) {
							btName = bluetoothPairedList.get(mainActivity.btAddress4);
						}
						settingPrinter2NameTextView.setText(btName + "\n" + "("
								+ mainActivity.btAddress4 + ")");
					} else {
						Utilities.ShowToast(mainActivity,
								"Kitchen Printer is not connected.");
					}
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	protected OnClickListener printer3SetupListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Utilities.PromptLoading(mainActivity, true);
			btDeviceSelection.Show(false);
			mainActivity.SetupPrinter3(bluetoothAddress,
					printer3ConnectionCallBack);
		}
	};

	/**
	 * Same flow, keyed on btAddress5 and the bar printer label.
	 */
	protected BluetoothConnectionCallBack printer3ConnectionCallBack = new BluetoothConnectionCallBack() {
		@Override
		public void Result(final boolean success) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (success) {
						String btName = bluetoothName;
						if (bluetoothPairedList.containsKey(mainActivity.btAddress5)) {
							btName = bluetoothPairedList.get(mainActivity.btAddress5);
						}
						settingPrinter3NameTextView.setText(btName + "\n" + "("
								+ mainActivity.btAddress5 + ")");
					} else {
						Utilities.ShowToast(mainActivity,
								"Bar Printer is not connected.");
					}
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	protected OnClickListener printer4SetupListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Utilities.PromptLoading(mainActivity, true);
			btDeviceSelection.Show(false);
			mainActivity.SetupPrinter4(bluetoothAddress,
					printer4ConnectionCallBack);
		}
	};

	/**
	 * Same flow, keyed on btAddress6 and the pastry printer label.
	 */
	protected BluetoothConnectionCallBack printer4ConnectionCallBack = new BluetoothConnectionCallBack() {
		@Override
		public void Result(final boolean success) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (success) {
						String btName = bluetoothName;
						if (bluetoothPairedList.containsKey(mainActivity.btAddress6)) {
							btName = bluetoothPairedList.get(mainActivity.btAddress6);
						}
						settingPrinter4NameTextView.setText(btName + "\n" + "("
								+ mainActivity.btAddress6 + ")");
					} else {
						Utilities.ShowToast(mainActivity,
								"Pastry Printer is not connected.");
					}
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	protected OnClickListener printer2StarSetupListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Utilities.PromptLoading(mainActivity, true);
			btDeviceSelection.Show(false);
			mainActivity.SetupPrinter2Star(bluetoothAddress,
					printer2StarConnectionCallBack);
		}
	};

	/**
	 * Same flow, keyed on btAddress7 and the Star kitchen printer label.
	 */
	protected BluetoothConnectionCallBack printer2StarConnectionCallBack = new BluetoothConnectionCallBack() {
		@Override
		public void Result(final boolean success) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (success) {
						String btName = bluetoothName;
						if (bluetoothPairedList.containsKey(mainActivity.btAddress7)) {
							btName = bluetoothPairedList.get(mainActivity.btAddress7);
						}
						settingPrinter2StarNameTextView.setText(btName + "\n"
								+ "(" + mainActivity.btAddress7 + ")");
					} else {
						Utilities.ShowToast(mainActivity,
								"Kitchen Star Printer is not connected.");
					}
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	/**
	 * Bonded-device names keyed by address, rebuilt by GetPairedDevices. The connection callbacks
	 * read it only when they run, so assigning it at the end of the constructor is early enough.
	 */
	private Map<String, String> bluetoothPairedList;

	/**
	 * Inflates the settings layout, applies one typeface to every label, and wires the listeners.
	 * Field initializers run before this body in textual order, so printerSetupListenerWIFI,
	 * declared further down, is already set when WifiDeviceSelection receives it.
	 */
	public Setting(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		callback = this;

		mainView = mainActivity.getLayoutInflater().inflate(R.layout.setting,
				null);
		settingTopView = (LinearLayout) mainView
				.findViewById(R.id.setting_TopView);
		settingPairedDevicesText = Utilities.SetFont(mainActivity,
				(TextView) mainView
						.findViewById(R.id.setting_PairedDevicesText),
				mainActivity.futuraLTMediumTypeFace);
		settingAvailableDevicesText = Utilities.SetFont(mainActivity,
				(TextView) mainView
						.findViewById(R.id.setting_AvailableDevicesText),
				mainActivity.futuraLTMediumTypeFace);
		settingPairedDeviceListView = (ListView) mainView
				.findViewById(R.id.setting_PairedDevices);
		settingAvailableDeviceListView = (ListView) mainView
				.findViewById(R.id.setting_AvailableDevices);
		settingWifiPairedDeviceListView = (ListView) mainView
				.findViewById(R.id.setting_WifiPairedDevices);
		settingAvailableDeviceUpdateTextView = Utilities.SetFont(mainActivity,
				(TextView) mainView
						.findViewById(R.id.setting_AvailableDeviceUpdateText),
				mainActivity.futuraLTMediumTypeFace);
		settingPairedDeviceUpdateTextView = Utilities.SetFont(mainActivity,
				(TextView) mainView
						.findViewById(R.id.setting_PairedDeviceUpdateText),
				mainActivity.futuraLTMediumTypeFace);
		settingWifiAvailableDeviceUpdateTextView = Utilities.SetFont(mainActivity,
				(TextView) mainView
						.findViewById(R.id.setting_WifiAvailableDeviceUpdateText),
				mainActivity.futuraLTMediumTypeFace);

		settingScanButton = (LinearLayout) mainView
				.findViewById(R.id.setting_ScanButton);
		settingScanButtonText = Utilities.SetFont(mainActivity,
				(TextView) mainView.findViewById(R.id.setting_ScanButtonText),
				mainActivity.futuraLTMediumTypeFace);
				
		settingScanButtonWIFI = (LinearLayout) mainView
				.findViewById(R.id.setting_ScanButtonWIFI);
		settingScanButtonTextWIFI = Utilities.SetFont(mainActivity,
				(TextView) mainView.findViewById(R.id.setting_ScanButtonTextWIFI),
				mainActivity.futuraLTMediumTypeFace);

		settingPrinterNameTextView = Utilities.SetFont(mainActivity,
				(TextView) mainView.findViewById(R.id.setting_PrinterName),
				mainActivity.futuraLTMediumTypeFace);
		settingCashDrawerNameTextView = Utilities.SetFont(mainActivity,
				(TextView) mainView.findViewById(R.id.setting_CashDrawerName),
				mainActivity.futuraLTMediumTypeFace);
		settingPriceDisplayTextView = Utilities
				.SetFont(mainActivity, (TextView) mainView
						.findViewById(R.id.setting_PriceDisplayName),
						mainActivity.futuraLTMediumTypeFace);
		settingPrinter2NameTextView = Utilities
				.SetFont(mainActivity, (TextView) mainView
						.findViewById(R.id.setting_Printer2Name),
						mainActivity.futuraLTMediumTypeFace);
		settingPrinter2StarNameTextView = Utilities
				.SetFont(mainActivity, (TextView) mainView
						.findViewById(R.id.setting_Printer2StarName),
						mainActivity.futuraLTMediumTypeFace);
		settingPrinter3NameTextView = Utilities
				.SetFont(mainActivity, (TextView) mainView
						.findViewById(R.id.setting_Printer3Name),
						mainActivity.futuraLTMediumTypeFace);
		settingPrinter4NameTextView = Utilities
				.SetFont(mainActivity, (TextView) mainView
						.findViewById(R.id.setting_Printer4Name),
						mainActivity.futuraLTMediumTypeFace);

		settingPrinterNameText = Utilities.SetFont(mainActivity,
				(TextView) mainView.findViewById(R.id.setting_PrinterNameText),
				mainActivity.futuraLTMediumTypeFace);
		settingCashDrawerNameText = Utilities
				.SetFont(mainActivity, (TextView) mainView
						.findViewById(R.id.setting_CashDrawerNameText),
						mainActivity.futuraLTMediumTypeFace);
		settingPriceDisplayText = Utilities
				.SetFont(mainActivity, (TextView) mainView
						.findViewById(R.id.setting_PriceDisplayNameText),
						mainActivity.futuraLTMediumTypeFace);
		settingPrinter2NameText = Utilities
				.SetFont(mainActivity, (TextView) mainView
						.findViewById(R.id.setting_Printer2NameText),
						mainActivity.futuraLTMediumTypeFace);
		settingPrinter2StarNameText = Utilities
				.SetFont(mainActivity, (TextView) mainView
						.findViewById(R.id.setting_Printer2StarNameText),
						mainActivity.futuraLTMediumTypeFace);
		settingPrinter3NameText = Utilities
				.SetFont(mainActivity, (TextView) mainView
						.findViewById(R.id.setting_Printer3NameText),
						mainActivity.futuraLTMediumTypeFace);
		settingPrinter4NameText = Utilities
				.SetFont(mainActivity, (TextView) mainView
						.findViewById(R.id.setting_Printer4NameText),
						mainActivity.futuraLTMediumTypeFace);

		settingPrinterNameTextView.setOnClickListener(onClickListener);
		settingCashDrawerNameTextView.setOnClickListener(onClickListener);
		settingPriceDisplayTextView.setOnClickListener(onClickListener);
		settingPrinter2NameTextView.setOnClickListener(onClickListener);
		settingPrinter2StarNameTextView.setOnClickListener(onClickListener);
		settingPrinter3NameTextView.setOnClickListener(onClickListener);
		settingPrinter4NameTextView.setOnClickListener(onClickListener);

		// btConn and the three row maps must exist before any button can be tapped, since
		// onClickListener uses them directly.
		btConn = new BluetoothConnection(mainActivity);
		settingScanButton.setOnClickListener(onClickListener);
		settingScanButtonWIFI.setOnClickListener(onClickListener);
		bluetoothPairedItemList = new HashMap<String, BluetoothItem>();
		bluetoothAvailableItemList = new HashMap<String, BluetoothItem>();
		wifiAvailableItemList = new HashMap<String, BluetoothItem>();
		btDeviceSelection = new BTDeviceSelection(mainActivity,
				printerSetupListener, cashDrawerSetupListener,
				priceDisplaySetupListener, printer2SetupListener,
				printer3SetupListener, printer4SetupListener,
				printer2StarSetupListener);
		wifiDeviceSelection = new WifiDeviceSelection(mainActivity, printerSetupListenerWIFI);
		// The role dialog starts hidden and is shown only by BluetoothDeviceConfirmation.
		btDeviceSelection.Show(false);

		bluetoothPairedList = new HashMap<String, String>();
	}

	/**
	 * Chooses which role rows are visible by swapping layout params between zero-height and
	 * wrap-height. Kitchen mode hides the cashier printer, cash drawer and price display and shows
	 * both kitchen printers. accType 6 also hides the drawer and display. Bar and pastry rows are
	 * hidden in every case. The same choice is passed on to the role dialog.
	 */
	public void SetKitchenView(boolean kitchen) {
		settingPrinterNameTextView
				.setLayoutParams(kitchen ? Utilities.NOHEIGHTPARAMS
						: Utilities.WRAPHEIGHTPARAMS);
		settingPrinterNameText
				.setLayoutParams(kitchen ? Utilities.NOHEIGHTPARAMS
						: Utilities.WRAPHEIGHTPARAMS);

		settingCashDrawerNameTextView
				.setLayoutParams(kitchen
						|| mainActivity.accType == 6 ? Utilities.NOHEIGHTPARAMS
						: Utilities.WRAPHEIGHTPARAMS);
		settingCashDrawerNameText
				.setLayoutParams(kitchen
						|| mainActivity.accType == 6 ? Utilities.NOHEIGHTPARAMS
						: Utilities.WRAPHEIGHTPARAMS);
		settingPriceDisplayTextView
				.setLayoutParams(kitchen
						|| mainActivity.accType == 6 ? Utilities.NOHEIGHTPARAMS
						: Utilities.WRAPHEIGHTPARAMS);
		settingPriceDisplayText
				.setLayoutParams(kitchen
						|| mainActivity.accType == 6 ? Utilities.NOHEIGHTPARAMS
						: Utilities.WRAPHEIGHTPARAMS);

		settingPrinter2NameTextView
				.setLayoutParams(kitchen ? Utilities.WRAPHEIGHTPARAMS
						: Utilities.NOHEIGHTPARAMS);
		settingPrinter2NameText
				.setLayoutParams(kitchen ? Utilities.WRAPHEIGHTPARAMS
						: Utilities.NOHEIGHTPARAMS);
		settingPrinter2StarNameTextView
				.setLayoutParams(kitchen ? Utilities.WRAPHEIGHTPARAMS
						: Utilities.NOHEIGHTPARAMS);
		settingPrinter2StarNameText
				.setLayoutParams(kitchen ? Utilities.WRAPHEIGHTPARAMS
						: Utilities.NOHEIGHTPARAMS);

		settingPrinter3NameTextView.setLayoutParams(Utilities.NOHEIGHTPARAMS);
		settingPrinter3NameText.setLayoutParams(Utilities.NOHEIGHTPARAMS);
		settingPrinter4NameTextView.setLayoutParams(Utilities.NOHEIGHTPARAMS);
		settingPrinter4NameText.setLayoutParams(Utilities.NOHEIGHTPARAMS);

		btDeviceSelection.SetKitchenView(kitchen);
	}

	/**
	 * Row height is one tenth of the paired list's height. It is 0 before the list has been laid
	 * out.
	 */
	public int GetDeviceItemHeight() {
		return settingPairedDeviceListView.getHeight() / 10;
	}

	/**
	 * Returns whatever btConn reports, and refreshes the paired list whether or not Bluetooth came
	 * on.
	 */
	public boolean OpenBT() {
		boolean isOn = btConn.OpenBT();
		GetPairedDevices();
		return isOn;
	}

	/**
	 * Compares only day and month with the current date. When they match, the text becomes
	 * "Updated at Today, 09:30AM"; otherwise it shows the day, short month name and time.
	 */
	public String GetRefreshTime(Date date) {
		String dateTime = Utilities.FormatDate(date, "dd MMM, hh:mma");
		if (Utilities.FormatDate(date, "dd MMM").equals(
				Utilities.FormatDate(new Date(), "dd MMM")))
			dateTime = "Today, " + Utilities.FormatDate(date, "hh:mma");
		return "Updated at " + dateTime;
	}

	public void SetAvailableDeviceUpdateText() {
		settingAvailableDeviceUpdateTextView
				.setText(GetRefreshTime(new Date()));
	}

	public void SetPairedDeviceUpdateText() {
		settingPairedDeviceUpdateTextView.setText(GetRefreshTime(new Date()));
	}

	/**
	 * Adds a view that fills the top container. Every view added this way shares the single
	 * matchParentParams object.
	 */
	public void SetTopView(View view) {
		view.setLayoutParams(matchParentParams);
		settingTopView.addView(view);
	}

	/**
	 * Empties the network map and detaches the network list's adapter through
	 * clearWifiListingView, which passes a size of 0.
	 */
	public void ResetWifi() {
		wifiAvailableItemList.clear();
		clearWifiListingView();
	}
	public void clearWifiListingView()
	{
		wifiAvailableItemList.clear();
		UpdateWifiPairedDeviceView(0);
	}
	/**
	 * size is passed in, not read from the map: getPortDiscovery passes the number of ports found.
	 * keySet and values of an unchanged HashMap iterate in the same order, so name[i] and item[i]
	 * belong to the same row. The list's saved state is restored after the adapter swap so the
	 * scroll position is kept. A size of 0 or less removes the adapter.
	 */
	public synchronized void UpdateWifiPairedDeviceView(int size) {
		Utilities.Debug("UpdateWifiPairedDeviceView " + size);
		if (size > 0) {
			String[] name = new String[size];
			BluetoothItem[] item = new BluetoothItem[size];

			wifiAvailableItemList.keySet().toArray(name);
			wifiAvailableItemList.values().toArray(item);
			Parcelable state = settingWifiPairedDeviceListView.onSaveInstanceState();
			wifiCustomList = new BluetoothCustomList(mainActivity, item,
					name);
			settingWifiPairedDeviceListView.setAdapter(wifiCustomList);
			wifiCustomList.notifyDataSetChanged();
			settingWifiPairedDeviceListView.onRestoreInstanceState(state);
		} else
			settingWifiPairedDeviceListView.setAdapter(null);
	}
    /**
     * Runs on the scan thread. interfaceName picks which StarIO searches to run: "Bluetooth",
     * "LAN", "USB", or "All" for all three, using the prefixes "BT:", "TCP:" and "USB:". Any other
     * value finds nothing and shows an empty list.
     */
    public void getPortDiscovery(String interfaceName) {
    	ArrayList<PortInfo> arrayDiscovery = new ArrayList<PortInfo>();

    	try {
    		if (interfaceName.equals("Bluetooth") || interfaceName.equals("All")) {
    			List<PortInfo> BTPortList = StarIOPort.searchPrinter("BT:");

    			for (PortInfo portInfo : BTPortList) {
    				arrayDiscovery.add(portInfo);
    			}
    		}

    		if (interfaceName.equals("LAN") || interfaceName.equals("All")) {
    			List<PortInfo> TCPPortList = StarIOPort.searchPrinter("TCP:");

    			for (PortInfo portInfo : TCPPortList) {
    				arrayDiscovery.add(portInfo);
    			}
    		}
    		if (interfaceName.equals("USB") || interfaceName.equals("All")) {
    			List<PortInfo> USBPortList = StarIOPort.searchPrinter("USB:");

    			for (PortInfo portInfo : USBPortList) {
    				arrayDiscovery.add(portInfo);
    			}
    		}

			// Replaces the map with a new one instead of clearing it, then keys each port's row by
			// its view's hashCode so onClickListener can resolve taps.
			wifiAvailableItemList = new HashMap<String, BluetoothItem>();
			for(PortInfo data : arrayDiscovery) {
				String portName = data.getPortName();
				String address = data.getMacAddress();
				BluetoothItem item = new BluetoothItem(mainActivity, onClickListener);
				item.SetDeviceWifiName(portName, address);
				wifiAvailableItemList.put(""+item.GetView().hashCode(), item);
			}

    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}

		// The UI is updated on the main thread even if the search threw. arrayDiscovery then holds
		// the ports gathered before the failure.
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utilities.PromptLoading(mainActivity, false);
				SetAvailableWifiDeviceUpdateText();
				UpdateWifiPairedDeviceView(arrayDiscovery.size());
			}
		});

    }
	
	public void SetAvailableWifiDeviceUpdateText() {
		settingWifiAvailableDeviceUpdateTextView.setText(GetRefreshTime(new Date()));
	}
	/**
	 * Starts from the cashier printer and overrides the name and listener for the other roles.
	 * "Yes" runs the chosen reset listener, and "No" gets a null listener.
	 */
	public void ResetDeviceConfirmation(BTDEVICE btDevice) {
		String deviceName = "Cashier Printer";
		OnClickListener resetDeviceListener = resetCashierPrinterListener;
		switch (btDevice) {
		case CASH_DRAWER:
			deviceName = "Cash Drawer";
			resetDeviceListener = resetCashDrawerListener;
			break;
		case PRICE_DISPLAY:
			deviceName = "Price Display";
			resetDeviceListener = resetPriceDisplayListener;
			break;
		case KITCHEN_PRINTER:
			deviceName = "Kitchen Printer";
			resetDeviceListener = resetKitchenPrinterListener;
			break;
		case KITCHEN_PRINTER_STAR:
			deviceName = "Kitchen Star Printer";
			resetDeviceListener = resetKitchenStarPrinterListener;
			break;
		case BAR_PRINTER:
			deviceName = "Bar Printer";
			resetDeviceListener = resetBarPrinterListener;
			break;
		case PASTRY_PRINTER:
			deviceName = "Pastry Printer";
			resetDeviceListener = resetPastryPrinterListener;
			break;
		default:
			break;
		}

		Utilities.PromptDialog(mainActivity, "Confirmation", "Do you want to reset " + deviceName
				+ "?", "Yes", "No", resetDeviceListener, null);
	}
	
	/**
	 * Assigns the picked network port to the cashier slot: the port name goes into btAddress and
	 * the MAC into wifiMacAddress1. SetupPrinterWifi receives no callback, so the label is filled
	 * through setupPrinterView instead.
	 */
	protected OnClickListener printerSetupListenerWIFI = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mainActivity.flag = false;
			wifiDeviceSelection.Show(false);
			mainActivity.btAddress = tempTCPAddress;
			mainActivity.wifiMacAddress1 = tempMacAddress;
			mainActivity.SetupPrinterWifi(mainActivity.btAddress, null);
		}
	};

	/**
	 * accType 4 skips the role dialog and offers only the kitchen printer. Other account types see
	 * the full role dialog.
	 */
	public void BluetoothDeviceConfirmation() {
		if (mainActivity.accType == 4)
			Printer2SetupConfirmation();
		else
			btDeviceSelection.Show(true);
	}
	/**
	 * Static so it can be called without a Setting reference. It writes the last picked network
	 * port name and MAC into the cashier label and needs the constructor to have run first.
	 */
	public static void setupPrinterView() {
		settingPrinterNameTextView.setText(tempTCPAddress + "\n" + tempMacAddress);
	}

	/**
	 * Rebuilds the paired list adapter from the map, using the same key/value pairing and
	 * scroll-state handling as UpdateWifiPairedDeviceView. It shares the bluetoothCustomList field
	 * with UpdateAvailableDeviceView, which holds whichever adapter was built last.
	 */
	public synchronized void UpdatePairedDeviceView() {
		if (bluetoothPairedItemList.size() > 0) {
			String[] name = new String[bluetoothPairedItemList.size()];
			BluetoothItem[] item = new BluetoothItem[bluetoothPairedItemList
					.size()];

			bluetoothPairedItemList.keySet().toArray(name);
			bluetoothPairedItemList.values().toArray(item);
			Parcelable state = settingPairedDeviceListView.onSaveInstanceState();
			bluetoothCustomList = new BluetoothCustomList(mainActivity, item,
					name);
			settingPairedDeviceListView.setAdapter(bluetoothCustomList);
			bluetoothCustomList.notifyDataSetChanged();
			settingPairedDeviceListView.onRestoreInstanceState(state);
		} else
			settingPairedDeviceListView.setAdapter(null);
	}

	/**
	 * Called once for each discovered device through CallBack, so the available list is rebuilt
	 * every time a device is found.
	 */
	public synchronized void UpdateAvailableDeviceView() {
		if (bluetoothAvailableItemList.size() > 0) {
			String[] name = new String[bluetoothAvailableItemList.size()];
			BluetoothItem[] item = new BluetoothItem[bluetoothAvailableItemList
					.size()];

			bluetoothAvailableItemList.keySet().toArray(name);
			bluetoothAvailableItemList.values().toArray(item);
			Parcelable state = settingAvailableDeviceListView.onSaveInstanceState();
			bluetoothCustomList = new BluetoothCustomList(mainActivity, item,
					name);
			settingAvailableDeviceListView.setAdapter(bluetoothCustomList);
			bluetoothCustomList.notifyDataSetChanged();
			settingAvailableDeviceListView.onRestoreInstanceState(state);
		} else
			settingAvailableDeviceListView.setAdapter(null);
	}

	/**
	 * Rebuilds the paired rows and the address-to-name map from the bonded devices. It also writes
	 * "name\n(address)" into whichever role label has that address stored. When the set is null or
	 * empty, the maps stay cleared but the list view and timestamp are left as they were.
	 */
	public void GetPairedDevices() {
		Set<BluetoothDevice> pairedDevices = btConn.GetBondedDevices();
		bluetoothPairedItemList.clear();
		bluetoothPairedList.clear();
		if (pairedDevices != null && pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				BluetoothItem item = new BluetoothItem(mainActivity,
						onClickListener);
				item.SetDeviceName(device.getName() + "\n" + device.getAddress());
				bluetoothPairedItemList.put(""+item.GetView().hashCode(), item);
				bluetoothPairedList.put(device.getAddress(), device.getName());
				// The chain is else-if, so a device stored under several roles fills only the
				// first matching label in this order.
				if (device.getAddress().equals(mainActivity.btAddress))
					settingPrinterNameTextView.setText(device.getName() + "\n"
							+ "(" + device.getAddress() + ")");
				else if (device.getAddress().equals(mainActivity.btAddress2))
					settingCashDrawerNameTextView
							.setText(device.getName() + "\n" + "("
									+ device.getAddress() + ")");
				else if (device.getAddress().equals(mainActivity.btAddress3))
					settingPriceDisplayTextView.setText(device.getName() + "\n"
							+ "(" + device.getAddress() + ")");
				else if (device.getAddress().equals(mainActivity.btAddress4))
					settingPrinter2NameTextView.setText(device.getName() + "\n"
							+ "(" + device.getAddress() + ")");
				else if (device.getAddress().equals(mainActivity.btAddress5))
					settingPrinter3NameTextView.setText(device.getName() + "\n"
							+ "(" + device.getAddress() + ")");
				else if (device.getAddress().equals(mainActivity.btAddress6))
					settingPrinter4NameTextView.setText(device.getName() + "\n"
							+ "(" + device.getAddress() + ")");
				else if (device.getAddress().equals(mainActivity.btAddress7))
					settingPrinter2StarNameTextView.setText(device.getName()
							+ "\n" + "(" + device.getAddress() + ")");
				btDeviceList.put(device.getAddress(), device);
			}
			UpdatePairedDeviceView();
			SetPairedDeviceUpdateText();
		}
	}

	/**
	 * Shows the stored addresses without device names, for use before any bonded-device lookup. A
	 * non-empty wifiMacAddress1 means the cashier slot holds a network port, so its MAC is added
	 * in parentheses.
	 */
	public void SetConnectedDeviceName() {
		//if main activity contain mac address.
		if(!mainActivity.wifiMacAddress1.isEmpty()){
			settingPrinterNameTextView.setText(mainActivity.btAddress
					+ "\n" + "(" + mainActivity.wifiMacAddress1 + ")");	
		}else{
		settingPrinterNameTextView.setText(mainActivity.btAddress);
		}
		settingCashDrawerNameTextView.setText(mainActivity.btAddress2);
		settingPriceDisplayTextView.setText(mainActivity.btAddress3);
		settingPrinter2NameTextView.setText(mainActivity.btAddress4);
		settingPrinter3NameTextView.setText(mainActivity.btAddress5);
		settingPrinter4NameTextView.setText(mainActivity.btAddress6);
		settingPrinter2StarNameTextView.setText(mainActivity.btAddress7);

	}

	/**
	 * Reconnects each assigned device that exists and is not open. accType 4 skips the cashier
	 * printer, drawer and display, and accType 6 or above skips the kitchen, bar, pastry and Star
	 * printers. Each attempt shows the loading prompt, and its callback dismisses it.
	 */
	public void ReConnectDevice() {
		if (mainActivity.accType != 4) {
			if (mainActivity.printer != null
					&& !mainActivity.btAddress.equals("")
					&& !mainActivity.printer.IsOpened()) {
				Utilities.PromptLoading(mainActivity, true);
				mainActivity.SetupPrinter(mainActivity.btAddress,
						printerConnectionCallBack);
			}
			if (mainActivity.cashDrawer != null
					&& !mainActivity.btAddress2.equals("")) {
				if (!mainActivity.cashDrawer.IsOpened()) {
					Utilities.PromptLoading(mainActivity, true);
					mainActivity.SetupCashDrawer(mainActivity.btAddress2,
							cashDrawerConnectionCallBack);
				} else {
					settingCashDrawerNameTextView
							.setText(mainActivity.cashDrawer.btName + "\n"
									+ "(" + mainActivity.cashDrawer.btAddress
									+ ")");
				}
			}
			if (mainActivity.priceDisplay != null
					&& !mainActivity.btAddress3.equals("")
					&& !mainActivity.priceDisplay.IsOpened()) {
				Utilities.PromptLoading(mainActivity, true);
				mainActivity.SetupPriceDisplay(mainActivity.btAddress3,
						priceDisplayConnectionCallBack);
			}
		}
		if (mainActivity.accType < 6) {
			if (mainActivity.printer2 != null
					&& !mainActivity.btAddress4.equals("")
					&& !mainActivity.printer2.IsOpened()) {
				Utilities.PromptLoading(mainActivity, true);
				mainActivity.SetupPrinter2(mainActivity.btAddress4,
						printer2ConnectionCallBack);
			}
			if (mainActivity.printer3 != null
					&& !mainActivity.btAddress5.equals("")
					&& !mainActivity.printer3.IsOpened()) {
				Utilities.PromptLoading(mainActivity, true);
				mainActivity.SetupPrinter3(mainActivity.btAddress5,
						printer3ConnectionCallBack);
			}
			if (mainActivity.printer4 != null
					&& !mainActivity.btAddress6.equals("")
					&& !mainActivity.printer4.IsOpened()) {
				Utilities.PromptLoading(mainActivity, true);
				mainActivity.SetupPrinter4(mainActivity.btAddress6,
						printer4ConnectionCallBack);
			}
			if (mainActivity.printer2 != null
					&& !mainActivity.btAddress7.equals("")
					&& !mainActivity.printer2.IsOpened()) {
				Utilities.PromptLoading(mainActivity, true);
				mainActivity.SetupPrinter2Star(mainActivity.btAddress7,
						printer2StarConnectionCallBack);
			}
		}
	}

	/**
	 * Called by the Bluetooth search for each device found. Each call makes a new row view with
	 * its own key, so a device reported twice shows up as two rows, while btDeviceList keeps one
	 * entry per address.
	 */
	@Override
	public void CallBack(BluetoothDevice device) {
		BluetoothItem item = new BluetoothItem(mainActivity, onClickListener);
		item.SetDeviceName(device.getName() + "\n" + device.getAddress());
		bluetoothAvailableItemList.put(""+item.GetView().hashCode(), item);
		UpdateAvailableDeviceView();
		btDeviceList.put(device.getAddress(), device);
	}

	/**
	 * "Yes" runs printer2SetupListener, which connects the last tapped device as the kitchen
	 * printer.
	 */
	public void Printer2SetupConfirmation() {
		Utilities.PromptDialog(mainActivity, "Confirmation",
				"Do you want to set this as Kitchen Printer?", "Yes", "No",
				printer2SetupListener, null);
	}

	/**
	 * Clears both Bluetooth maps but not the network map, and does not refresh the lists itself.
	 * The scan handler rebuilds the paired list right after. Kitchen layout is used when accType
	 * is 5.
	 */
	public void Reset() {
		bluetoothPairedItemList.clear();
		bluetoothAvailableItemList.clear();
		SetKitchenView(mainActivity.accType == 5);
	}

	public View GetView() {
		return mainView;
	}
}
