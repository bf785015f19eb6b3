package com.talsara.mitopubdemo;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

/**
 * The setup screen implements BTFoundCallBack itself, so discovery results are appended to the
 * available-devices list.
 */
public class Bluetooth implements BTFoundCallBack
{
	BTFoundCallBack callback;
	
	MainActivity mainActivity;
	View mainView;
	
	TextView bluetoothPrinterName;
	TextView bluetoothCashDrawerName;
	Button bluetoothScanButton;
	Button bluetoothBackButton;
	ListView pairedDevicesListView;
	ListView availableDevicesListView;
	
	BluetoothConnection btConn;
	
	ArrayAdapter<String> pairedDevicesList;
	ArrayAdapter<String> availableDevicesList;
	
	// Name and address of the selected bluetooth device.
	private String bluetoothName = "";
	private String bluetoothAddress = "";
	
	public Bluetooth(MainActivity vActivity)
	{
		mainActivity = vActivity;
		// This reference is what SearchBT receives, so results come back to this instance.
		callback = this;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.bluetooth, null);
		
		// Bluetooth textviews.
		bluetoothPrinterName = (TextView)mainView.findViewById(R.id.bluetooth_PrinterName);
		bluetoothCashDrawerName = (TextView)mainView.findViewById(R.id.bluetooth_CashDrawerName);
		
		// Bluetooth buttons.
		bluetoothScanButton = (Button)mainView.findViewById(R.id.bluetooth_ScanButton);
		bluetoothBackButton = (Button)mainView.findViewById(R.id.bluetooth_BackButton);
		
		// ListView.
		pairedDevicesListView = (ListView)mainView.findViewById(R.id.bluetooth_PairedDevices);
		availableDevicesListView = (ListView)mainView.findViewById(R.id.bluetooth_AvailableDevices);
		
		// Button Listeners.
		bluetoothScanButton.setOnClickListener(onClickListener);
		bluetoothBackButton.setOnClickListener(onClickListener);
		
		// The connection has no adapter until OpenBT runs. Before then, GetBondedDevices returns
		// null and SearchBT does nothing.
		btConn = new BluetoothConnection(mainActivity);
		
		pairedDevicesList = new ArrayAdapter<String>(mainActivity, R.layout.btdevice); 
		availableDevicesList = new ArrayAdapter<String>(mainActivity, R.layout.btdevice);
		
		pairedDevicesListView.setAdapter(pairedDevicesList);
		pairedDevicesListView.setOnItemClickListener(onItemClickListener);
		
		availableDevicesListView.setAdapter(availableDevicesList);
		availableDevicesListView.setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 * This function opens the bluetooth connection.
	 * 
	 */
	public void OpenBT()
	{
		// The list is not cleared first, so calling OpenBT again appends the paired devices a
		// second time.
		btConn.OpenBT();
		GetPairedDevices();
	}
	
	/**
	 * This function is called after the user selected a bluetooth device, it prompts a user options to select 
	 * which device is the bluetooth object is.
	 * 
	 */
	public void BluetoothDeviceConfirmation()
	{
		// Both choices go to the same listener, which tells them apart by the which argument.
		Utilities.PromptDialog(mainActivity, "Setup", "This bluetooth device will set to", "Printer", "Cash Drawer", dialogClickListener, dialogClickListener);
	}
	
	public DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
	{
	    @Override
	    public void onClick(DialogInterface dialog, int which) 
	    {
	    }
	};
	
	/**
	 * This function gets all the paired devices.
	 * 
	 */
	public void GetPairedDevices()
	{
		Set<BluetoothDevice> pairedDevices = btConn.GetBondedDevices();
		
		// If there are paired devices.
		if (pairedDevices != null && pairedDevices.size() > 0) 
		{
			// Loop through paired devices.
			for (BluetoothDevice device : pairedDevices) 
			{
				// Entries are "name\naddress"; onItemClick splits them again by fixed offsets from
				// the end.
				pairedDevicesList.add(device.getName() + "\n" + device.getAddress());
				
				// Because of else-if, a device matching both saved addresses only fills the
				// printer name.
				if(device.getAddress().equals(mainActivity.btAddress))
				{
					bluetoothPrinterName.setText(device.getName());
				}
				else if(device.getAddress().equals(mainActivity.btAddress2))
				{
					bluetoothCashDrawerName.setText(device.getName());
				}
			}
		}
	}
	
	/**
	 * This function sets the connected device names from the preference settings.
	 * 
	 */
	public void SetConnectedDeviceName()
	{
		// Set connected device name.
		bluetoothPrinterName.setText(mainActivity.btAddress);
		
		// Set connected device 2 name.
		bluetoothCashDrawerName.setText(mainActivity.btAddress2);
	}
	
	/**
	 * This function is the callback for device found.
	 * 
	 * @param vDevice
	 */
	@Override
	public void CallBack(BluetoothDevice vDevice)
	{
		// Entries are appended as broadcasts arrive; nothing here removes a device reported more
		// than once.
		availableDevicesList.add(vDevice.getName() + "\n" + vDevice.getAddress());
	}
	
	/**
	 * This function listens to the item click event.
	 * 
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// Cancel discovery first to optimize bluetooth performance.
			btConn.CancelBT();
			
			// Get mac address.
			String info = ((TextView) view).getText().toString();
			// A MAC address is 17 characters, and "\n" sits just before it. For "Printer\n" plus a
			// MAC (length 25), the name is substring(0, 7). Text shorter than 18 characters
			// throws.
			bluetoothName = info.substring(0, info.length() - 18);
			bluetoothAddress = info.substring(info.length() - 17);
			
			// Prompt bluetooth device confirmation.
			BluetoothDeviceConfirmation();
		}
	};
	
  /**
   * This function listens to the click events of the buttons found in this class.
   * 
   */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Buttons are matched by identity; any other view is ignored.
			if(v == bluetoothScanButton)
			{
				// Reset all array.
				Reset();

				// Get paired devices.
				GetPairedDevices();

				// The lists are cleared and the paired devices reloaded before discovery starts.
				// New devices then arrive through CallBack.
				btConn.SearchBT(callback);
			}

			if(v == bluetoothBackButton)
			{
				mainActivity.ReturnToMainConfirmation();
			}
		}
	};
	
	/**
	 * This function resets the array lists.
	 * 
	 */
	public void Reset()
	{
		// Clears the array.
		pairedDevicesList.clear();
		availableDevicesList.clear();
	}
	
	/**
	 * This function returns the view.
	 * 
	 * @return View
	 */
	public View GetView()
	{
		return mainView;
	}
	
}
