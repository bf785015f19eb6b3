/*
 * Drives a Bluetooth cash drawer through a BluetoothService it starts. It sends requests to the
 * service only as broadcasts limited to this package, where the action string is also the extra
 * key, and mDrawerUpdateReceiver handles the broadcasts that come back. Connect sends the address
 * and two data requests. A "2" broadcast carrying "C" sets opened, calls any pending
 * BluetoothConnectionCallBack with true, and sends "ecline#" if OpenCashBox queued it. A "4"
 * broadcast starts a three-second timer that reports false unless a newer Connect has run since.
 */
package com.talsara.mitopubdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.ec.eccashdrawer.BluetoothService;

public class CashDrawer
{
	private MainActivity mainActivity;
	public String btAddress = "";
	public String btName = "";
	public static int REQUEST_CONNECT_DEVICE = 10;
	
	private BluetoothConnectionCallBack bluetoothConnectionCallBack = null;
	private boolean prepareOpenCashDrawer = false;
	/**
	 * Raised by every Connect(String), including one with an empty address. Each timer started by
	 * a "4" broadcast stores the value it saw and does nothing once the value has moved on.
	 */
	private int requestCount = 0;
	
	public CashDrawer(MainActivity activity)
	{
		mainActivity = activity;
		
		Intent ServiceIntent = new Intent(mainActivity, BluetoothService.class);
		mainActivity.startService(ServiceIntent);
		
		// From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
		// from other apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			mainActivity.registerReceiver(mDrawerUpdateReceiver, MakeUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		else
			mainActivity.registerReceiver(mDrawerUpdateReceiver, MakeUpdateIntentFilter());
	}
	
	/**
	 * Clears prepareOpenCashDrawer, which is why OpenCashBox sets that flag only after calling
	 * this. An empty address sends nothing and returns false, but still raises requestCount.
	 */
	public  boolean Connect(String address){
		synchronized (this)
		{
			prepareOpenCashDrawer = false ;
			requestCount++;
		}
		boolean result=false;
		if (!address.equals(""))
		{
			btAddress = address;
			Utilities.Debug("Connect"+btAddress);
			btName = ""; 
			BroadcastSend("7", btAddress);
			BroadcastSend("8", "status#");
			BroadcastSend("10", "name");
			result=true;
		}
		return result;
	}
	
	private static IntentFilter MakeUpdateIntentFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("2");
		intentFilter.addAction("9");
		intentFilter.addAction("7");
		intentFilter.addAction("5");
		intentFilter.addAction("4");
		intentFilter.addAction("10");
		intentFilter.addAction("8");
		return intentFilter;
	}
	
	public void BroadcastSend(String action , String datas)
	{
		Utilities.Debug("BroadcastSend "+action + ":" + datas);
        Intent intent = new Intent(action);
        // The extra is stored under the action name, and the receiver reads it back with the same
        // key.
        intent.putExtra(action, datas);
        intent.setPackage(mainActivity.getPackageName());
        mainActivity.sendBroadcast(intent);
	}
	
	/**
	 * Does nothing when already opened on the same address, so the callback is not called in that
	 * case. Otherwise the callback is stored and Connect runs on a new thread under the instance
	 * lock, which the "4" timer also takes.
	 */
	public void Connect(final String address, final BluetoothConnectionCallBack callBack)
	{
		Utilities.Debug("Connect2 " + opened);
		if (!opened || !TextUtils.equals(btAddress, address))
		{
			Thread connectionThread = new Thread()
			{
				@Override
				public void run()
				{
					synchronized (CashDrawer.this)
					{
						bluetoothConnectionCallBack = callBack;
						btName = "";
						Connect(address);
					}
				}
			};
			connectionThread.start();
		}
	}
	
	boolean opened = false;
	public boolean IsOpened()
	{
		return opened;
	}
	
	public void Reset()
	{
		btAddress = "";
		BroadcastSend("9", btAddress);
		opened = false;
	}
	
	public void Close()
	{
		btAddress = "";
		BroadcastSend("9", btAddress);
		opened = false;
	}
	
	private final BroadcastReceiver mDrawerUpdateReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			Utilities.Debug("onReceive "+intent.getStringExtra("2"));
			String action = intent.getAction();
			Utilities.Debug("action "+action);
			// The timer gives the connection three seconds after this broadcast; a "C" reply in
			// that time clears the callback, so the timer then reports nothing.
			if ("4".equals(action))
			{
				BroadcastSend("8", "status#");
				btName = intent.getStringExtra("4");
				btName = btName.substring(17);
				
				final int request;
				synchronized (CashDrawer.this)
				{
					request = requestCount;
				}
				Thread thread = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							Thread.currentThread();
							Thread.sleep(3000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						synchronized (CashDrawer.this)
						{
							// A Connect made after this broadcast arrived makes this timer stale.
							if (request != requestCount)
								return;
							if (bluetoothConnectionCallBack != null)
							{
								opened = false;
								bluetoothConnectionCallBack.Result(opened);
							}
							prepareOpenCashDrawer = false;
							bluetoothConnectionCallBack = null;
						}
					}
				};
				thread.start();
			}
			else if ("5".equals(action))
			{
				Utilities.Debug("MESSAGE_DISCONNECT "+intent.getStringExtra("5"));
			}
			else if ("7".equals(action))

			{
				Utilities.Debug("SERVICE_CONNECT "+intent.getStringExtra("7"));
			}
			else if ("8".equals(action))

			{
				Utilities.Debug("SERVICE_DATA "+intent.getStringExtra("8"));
			}
			else if ("10".equals(action))

			{
				Utilities.Debug("SERVICE_NAME "+intent.getStringExtra("10"));

			}
			 else if ("2".equals(action) && intent.getStringExtra("2").equals("C"))
			{
				opened = true;
				if (prepareOpenCashDrawer)
					BroadcastSend("8", "ecline#");
				if (bluetoothConnectionCallBack != null)
					bluetoothConnectionCallBack.Result(opened);
				bluetoothConnectionCallBack = null;
			}
		}
	};
	
	public void SendData(String data)
	{
		
	}
	
	public void OpenCashBox()
	{
		Utilities.Debug("OpenCashBox "+opened);
		// When not opened, it reconnects to the last address and queues the send until the "C"
		// reply comes back; when opened, it sends at once.
		if (!opened)
		{
			Connect(btAddress);
			prepareOpenCashDrawer = true;
		}
		if (opened)
			BroadcastSend("8", "ecline#");
	}
}
