/*
 * Holds one shared Bluetooth printer connection in static state and sends queued byte jobs to it.
 * SendBytes appends each job to a list and drains the list in order. It reconnects through Connect
 * when a job targets another address or the link is down, and pauses after each write. Every
 * method is synchronized on the class, so connecting, closing and sending never overlap.
 */
package com.talsara.mitopubdemo;

import android.graphics.Bitmap;

import com.printer.RemotePrinter;
import com.printer.VAR;

import java.util.ArrayList;

public class PosDevice {
	
	private static RemotePrinter posDevice = null;
	private static boolean opened;
	private static String btAddress = "";

    private static boolean printing = false;
    /**
     * Pending jobs, oldest first; each is removed after one send attempt, whether or not it
     * succeeded.
     */
    private static ArrayList<PosData> posDataList = new ArrayList<PosData>();
	
	//----------------------------------------------------------------------------------------------
	public static synchronized boolean Connect(String address){
		// Closing first keeps a single printer object alive, even when reconnecting to the same
		// address.
		Close();
		btAddress = address;
		
		posDevice = new RemotePrinter(VAR.TransType.TRANS_BT, btAddress);

		opened = posDevice.open();
				
		return opened;
	}
	
	//----------------------------------------------------------------------------------------------
	public static synchronized boolean IsConnected(){
		return (posDevice != null && posDevice.isConnected());
	}

    //----------------------------------------------------------------------------------------------
	public static synchronized boolean IsOpened(){
		return opened;
	}

    //----------------------------------------------------------------------------------------------
	public static synchronized void SendBytes(String address, byte[] bytes){

        PosData posData = new PosData(address, bytes);

        posDataList.add(posData);

        // Other threads wait on the class lock until this loop ends, so the flag matters only for
        // a reentrant call, whose job this loop then sends.
        if(!printing){
            printing = true;

            while (posDataList.size() > 0){
                PosData sendPosData =  posDataList.get(0);

                try{
                    // Reconnects when the job targets a different address than the current
                    // one, or when the current connection is not up.
                    if(!btAddress.equals(sendPosData.address) || !PosDevice.IsConnected()){
                        PosDevice.Connect(sendPosData.address);
                    }

                    if(PosDevice.IsConnected()){
                        posDevice.sendData(sendPosData.bytes);

                        try {
                            // The 500 ms pause happens while the class lock is held, so each job
                            // delays every other PosDevice call by at least that long.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }catch(Exception ex){

                }

                // After an exception the job is skipped without retry; its fields are cleared and
                // it is removed all the same.
                if(sendPosData != null){
                    sendPosData.address = "";
                    sendPosData.bytes = null;
                }

                posDataList.remove(0);
            }

            printing = false;
        }
	}
	
	//----------------------------------------------------------------------------------------------
	public static synchronized byte[] ConvertImage(Bitmap image){
		// Returns null when no printer is connected or the conversion throws.
		byte[] convertData = null;
		
		if(IsConnected()){
			try{
				convertData = posDevice.convertImage(image);
			}catch(Exception ex){
				
			}
		}
		return convertData;
	}
	
	//----------------------------------------------------------------------------------------------
	public static synchronized void Close(){
		// Acts only while a printer object exists; otherwise btAddress and posDevice are left as they are.
		if(posDevice != null){
			btAddress = "";
			posDevice.close();
			posDevice = null;
		}
	}
}
