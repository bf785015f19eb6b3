/*
 * Drives a Bluetooth customer display over an RFCOMM socket. The constructor creates the socket
 * for an address, Connect opens it on a background thread and reports the outcome through
 * BluetoothConnectionCallBack, and the write methods send to its output stream. Text is staged per
 * line with SetText, each line cut or padded to 20 characters, and Show writes all lines joined as
 * GB2312 bytes. A failed write clears opened, which IsOpened reports; Reset and Close both close
 * the stream and the socket.
 */
package com.talsara.mitopubdemo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class PriceDisplay {

	
	/**
	 * Service UUID used to create the RFCOMM socket.
	 */
	UUID CUSTOM_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothSocket btSocket;

	private OutputStream outStream;
	
	/**
	 * True only after connect() succeeded, and only until a write fails or Reset or Close runs.
	 */
	boolean opened;

	private String[] displayText = new String[1];

	private Thread priceDisplayThread = null;
	
	//----------------------------------------------------------------------------------------------
	public PriceDisplay(String btAddress){
		// Only creates the socket and stream. Connect must succeed before any write reaches the
		// device. If an IOException is thrown here, the fields stay null, Connect then reports a
		// failure and Reset and Close skip them.
		try {
			this.opened = false;
			
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice device = btAdapter.getRemoteDevice(btAddress);
					
			btSocket = device.createRfcommSocketToServiceRecord(CUSTOM_UUID);

			outStream = btSocket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
            Utilities.Debug("error " + e.toString());
		}
		// Two staged lines; this replaces the one-slot array set at the field.
		this.displayText = new String[2];
	}
	
	//----------------------------------------------------------------------------------------------
	public void Connect(final BluetoothConnectionCallBack callBack){
		this.opened = false;
		
		// An earlier connect thread is interrupted and dropped before a new one starts.
		if(priceDisplayThread != null){
			priceDisplayThread.interrupt();
			priceDisplayThread = null;
		}
		
		priceDisplayThread = new Thread(){
			public void run(){
				try {
					if(btSocket != null){
						btSocket.connect();
						// opened becomes true only when connect() returns without an exception.
						opened = true;
					}
				}catch(IOException e){
					e.printStackTrace();
                    Utilities.Debug("error2 " + e.toString());
				}

                Utilities.Debug("callBack " + opened);

				// The callback runs on the background thread, so UI updates made from it must be
				// posted to the main thread.
				if(callBack != null)
					callBack.Result(opened);
			}
		};
		priceDisplayThread.start();
	}

    //----------------------------------------------------------------------------------------------
	public void Reset(){
		// If closing the stream throws, the socket close is skipped, but opened is cleared
		// regardless.
		try{
			if(outStream != null)
				outStream.close();
			if(btSocket != null)
				btSocket.close();
		}catch (IOException e){
			e.printStackTrace();
		}

		opened = false;
	}
	
	//----------------------------------------------------------------------------------------------
	public void Close(){
		try{
			if(outStream != null)
				outStream.close();
			if(btSocket != null)
				btSocket.close();
		}catch (IOException e){
			e.printStackTrace();
		}

		opened = false;
	}
	
	//----------------------------------------------------------------------------------------------
	public boolean IsOpened(){
		return opened;
	}
	
	//----------------------------------------------------------------------------------------------
	public void SetText(String text, int line){
		int len	= text.length();
		
		if(line < this.displayText.length){
			
			// Longer text keeps 17 characters plus "...", e.g. a 25-character name becomes exactly
			// 20 characters.
			if(len > 20)
				this.displayText[line] = text.substring(0, 17) + "...";
			else{
				this.displayText[line] = text;
				
				// Shorter text is padded with spaces to 20, e.g. "Total" (5 characters) gets 15
				// spaces, so every line has a fixed width.
				for(int i = len; i < 20; i++)
					this.displayText[line] += " ";
			}
		}		
	}
	
	//----------------------------------------------------------------------------------------------
	public void SendImage(byte[] images){
		// Image bytes sit between a two-byte prefix and a trailing zero, e.g. 10 image bytes give
		// a 13-byte array.
		byte[] sendPrintImageByteContent = new byte[images.length + 3];
		
		//-- 1C 3A <image data> 00 ------------------------------------------------------------------
		sendPrintImageByteContent[0] = 0x1C;
		sendPrintImageByteContent[1] = 0x3A;
		
		for(int i = 2; i < sendPrintImageByteContent.length - 1; i++)
			sendPrintImageByteContent[i] = images[i - 2];
		
		sendPrintImageByteContent[sendPrintImageByteContent.length - 1] = 0x00;
		
		try{
			outStream.write(new byte[]{0x1C, 0x36, 0x02, 0x00});
		}catch (IOException e){
			e.printStackTrace();
			this.opened = false;
		}
	}
	
	//----------------------------------------------------------------------------------------------
	public void Clear(){

		// Staged lines become empty strings, so a Show before any SetText writes zero bytes.
		for(int i = 0; i < this.displayText.length; i++) {
			this.displayText[i] = "";
		}

		try{
			outStream.write(12);	
		}catch (IOException e){
			e.printStackTrace();
			this.opened = false;
		}
	}
	
	//----------------------------------------------------------------------------------------------
	public void Show(){
		
		try{
			String fullText	= "";

			for(int i = 0; i < this.displayText.length; i++) {
				fullText += this.displayText[i];
			}

			// GB2312 is the charset used to encode the text; an IOException clears opened instead
			// of propagating.
			outStream.write(fullText.getBytes("GB2312"));
		}catch (IOException e){
			e.printStackTrace();
			this.opened = false;
		}
	}
}
