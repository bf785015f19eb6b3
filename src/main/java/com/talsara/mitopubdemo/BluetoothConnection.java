package com.talsara.mitopubdemo;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

/**
 * Wraps the default Bluetooth adapter: enabling it, listing bonded devices and running discovery.
 */
public class BluetoothConnection
{
	private MainActivity mainActivity;
	private BTFoundCallBack btFoundCallBack;
	
	
	private BluetoothAdapter btAdapter;

	// Variable to store bluetooth devices last list.
	private Set<BluetoothDevice> btDevicesList;

	// Whether broadcastReceiver is registered, so that it is unregistered once.
	private boolean registered = false;

	/**
	 * OpenBT passes the literal 1 as its request code, so this constant must stay 1 for
	 * activityResult to match.
	 */
	public static final int REQUEST_ENABLE_BT = 1;

	/**
	 * This is static, so all instances share it. It becomes CONNECTED only in activityResult, and
	 * BT_NOT_AVAILABLE when there is no adapter.
	 */
	private static BT_STATUS btStatus = BT_STATUS.NOT_CONNECT;
	public static enum BT_STATUS{NOT_CONNECT, CONNECTED, BT_NOT_AVAILABLE};
	
	public BluetoothConnection(MainActivity vActivity)
	{
		mainActivity = vActivity;
		btDevicesList = new HashSet<BluetoothDevice>();
	}
	
	/**
	 *  
	 * Turn on the Bluetooth.
	 * 
	 */
	public boolean OpenBT()
	{
		boolean isOpened = false;
		
		btAdapter = BluetoothAdapter.getDefaultAdapter();

		if(btAdapter == null)
		{
			Toast.makeText(mainActivity,"Bluetooth is not available", Toast.LENGTH_LONG).show();
			btStatus = BT_STATUS.BT_NOT_AVAILABLE;
		}
		else if(!btAdapter.isEnabled())
		{
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Receivers are registered only once the activity forwards its onActivityResult to
			// activityResult with RESULT_OK.
			mainActivity.startActivityForResult(enableIntent, 1);
		}
		else 
		{
			// Each successful OpenBT registers the receiver again, in place of the earlier
			// registration.
			RegisterBTServices();
			isOpened = true;
		}
		
		return isOpened;
	}
	
	public BluetoothDevice GetBluetoothDevice(String vAddress)
	{
		BluetoothDevice bluetoothDevice = null;
		
		// btAdapter is null until OpenBT has run, so calling this earlier throws
		// NullPointerException. An invalid address makes getRemoteDevice throw
		// IllegalArgumentException.
		bluetoothDevice = btAdapter.getRemoteDevice(vAddress);
		
		return bluetoothDevice;
	}
	
	/**
	 * This function is called in active result of this class.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */	
	public void activityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode)
		{
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK)
			{
				btStatus = BT_STATUS.CONNECTED;
				RegisterBTServices();
			}
		}
	}
	
	/**
	 * This function searches for bluetooth services.
	 * 
	 */
	public void SearchBT(BTFoundCallBack vBTFoundCallBack)
	{
		btFoundCallBack = vBTFoundCallBack;
		
		if(btAdapter != null)
		{
			// A running discovery is cancelled so that startDiscovery begins a fresh scan.
			if(btAdapter.isDiscovering())
			{
				btAdapter.cancelDiscovery();
			}
			
			btAdapter.startDiscovery();
		}	
	}
	
	/**
	 * This function returns the paired devices.
	 * 
	 * @return Set<BluetoothDevice>
	 */
	public Set<BluetoothDevice> GetBondedDevices()
	{
		// Returns null when OpenBT has not run or the device has no adapter, so callers must check
		// for it.
		Set<BluetoothDevice>  bondedDevicesList = null;
		
		if(btAdapter != null)
		{
			bondedDevicesList = btAdapter.getBondedDevices();
		}
		
		return bondedDevicesList;
	}
	
	/**
	 * Register bluetooth broadcast receiver and services
	 * 
	 */
	public void RegisterBTServices()
	{
		UnregisterBTServices();
		
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// One receiver is registered under two filters, and both actions reach the same onReceive.
		mainActivity.registerReceiver(broadcastReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mainActivity.registerReceiver(broadcastReceiver, filter);
		registered = true;
	}

	/**
	 * Unregister the bluetooth broadcast receiver, if it is registered.
	 * 
	 */
	public void UnregisterBTServices()
	{
		if(registered)
		{
			mainActivity.unregisterReceiver(broadcastReceiver);
			registered = false;
		}
	}

	/**
	 * This broadcast receiver listens to all the bluetooth broadcast.
	 * 
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Bonded devices are skipped because they already appear in the paired list.
				if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED )
				{
					// The set drops repeated devices, but the callback still fires on every
					// broadcast.
					btDevicesList.add(btDevice);

					if(btFoundCallBack != null)
					{
						btFoundCallBack.CallBack(btDevice); 
					}
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
			}
		}
	};
	
	/**
	 * Does nothing if there is no adapter or discovery is not running.
	 */
	public void CancelBT()
	{
		if(btAdapter != null)
		{
			if(btAdapter.isDiscovering())
			{
				btAdapter.cancelDiscovery();
			}
		}
	}
}
