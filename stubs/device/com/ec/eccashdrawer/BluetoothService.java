// Stand-in for the Bluetooth cash drawer SDK's service (outside code, not part of the app). It
// answers the app's broadcasts as a connected drawer: "7" (address) connects and replies "2" = "C",
// "10" (name) replies "4" = address + the paired device's name, "8" = "ecline#" opens the drawer,
// which is appended as a line to the drawer's file in the printer output folder (see
// com.printer.RemotePrinter), "9" disconnects.
package com.ec.eccashdrawer;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.printer.RemotePrinter;

public class BluetoothService extends Service {
	private String address = "";

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String data = intent.getStringExtra(action);
			if ("7".equals(action) && data != null && data.length() > 0) {
				address = data;
				send("2", "C");
			} else if ("10".equals(action) && address.length() > 0) {
				String name = "";
				for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices())
					if (device.getAddress().equals(address))
						name = device.getName();
				send("4", address + name);
			} else if ("8".equals(action) && "ecline#".equals(data) && address.length() > 0) {
				new RemotePrinter(null, "drawer-" + address).sendData("ecline#\n".getBytes());
			} else if ("9".equals(action)) {
				address = "";
				send("5", "disconnect");
			}
		}
	};

	private void send(String action, String data) {
		Intent intent = new Intent(action);
		intent.putExtra(action, data);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("7");
		filter.addAction("8");
		filter.addAction("9");
		filter.addAction("10");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
