/*
 * Receives each unbonded Bluetooth device that discovery finds, one call per broadcast.
 */
package com.talsara.mitopubdemo;

import android.bluetooth.BluetoothDevice;

public interface BTFoundCallBack
{
	public abstract void CallBack(BluetoothDevice vBluetoothDevice);
}
