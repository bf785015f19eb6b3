/*
 * Drives one receipt printer that is reached either through a StarIO port (the wifi path, where
 * btAddress holds the port name) or through a RemotePrinter Bluetooth transport, and picks the
 * path for every text, image, barcode, cut and drawer call from the wifiPrinter and starPrinter
 * flags. On the wifi path each operation calls OpenPrintConnection, which releases any old port,
 * opens a new one, reads its status and sets opened, then writes bytes and calls
 * ClosePrintConnection. The Bluetooth path needs Connect to have created remotePrinter first,
 * since those calls use it without null checks. With caching set, wifi jobs are appended to
 * dataList and sent in one write by PrintCache, and rendered images are kept per tag in imageBytes
 * until Close.
 */
package com.talsara.mitopubdemo;

import android.graphics.Bitmap;

import com.printer.RemotePrinter;
import com.printer.VAR;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Printer {
  /**
   * Bluetooth transport; only Connect creates it and Close sets it back to null.
   */
  RemotePrinter remotePrinter;
  boolean mPOPStar = false;
  boolean wifiPrinter = false;
  boolean starPrinter = false;
  /**
   * Background connect thread from Connect(callback); it is interrupted and replaced by a new
   * attempt, and interrupted by Close.
   */
  Thread printerThread = null;
  String name = "";
  /**
   * Last known reachability, updated by status reads, connect attempts and send counts, and
   * cleared whenever a port error releases the port.
   */
  boolean opened;
  StarIOPort port = null;
  /**
   * Bluetooth address for RemotePrinter, or the StarIO port name on the wifi path; Connect skips
   * opening when it equals the empty string.
   */
  String btAddress;
  /**
   * Rendered raster jobs keyed by tag, filled by GetImageBytes and emptied by Close.
   */
  Map<String, byte[]> imageBytes = new HashMap<String, byte[]>();
  /**
   * Pending wifi jobs collected by caching calls and flushed by PrintCache.
   */
  ArrayList<byte[]> dataList = new ArrayList<byte[]>();
  
  public void setPortName(String t_btAddress) {
    btAddress = t_btAddress;
  }
  
  public Printer(String t_btAddress) {
    btAddress = t_btAddress;
  }
  
  public void setWifiPrinter(boolean b) {
    wifiPrinter = b;
  }
  
  public void setmPOPStar(boolean t_StartPOP) {
    mPOPStar = t_StartPOP;
  }
  
  public void setPort(StarIOPort t_Port) {
    port = t_Port;
  }
  
  public void SetStarPrinter(boolean t_StarPrinter) {
    starPrinter = t_StarPrinter;
  }
  
  public void SetName(String t_Name) {
    name = t_Name;
  }
  
  public void SetAddress(String t_Address) {
    btAddress = t_Address;
  }
  
  /**
   * A null status does nothing. Every raised flag is logged, but only the error flags from
   * receiveBufferOverflow on set errorMessage, and each overwrites the previous one, so the last
   * matching check wins: with paper empty and cover open together the toast reads "Cover Is
   * Opened". The toast is prefixed with the printer name.
   */
  public void PrintStatus(StarPrinterStatus status) {
    if (status != null) {
      String errorMessage = "";

      // The flags down to validationPaperPresent are only logged and never reach the user.
      if (status.etbAvailable) {
        Utilities.Debug("status======================status.etbAvailable");
      }
      if (status.peelerPaperPresent) {
        Utilities.Debug("status======================status.peelerPaperPresent");
      }
      if (status.presenterPaperPresent) {
        Utilities.Debug("status======================status.presenterPaperPresent");
      }
      if (status.receiptBlackMarkDetection) {
        Utilities.Debug("status======================status.receiptBlackMarkDetection");
      }
      if (status.slipBOF) {
        Utilities.Debug("status======================status.slipBOF");
      }
      if (status.slipCOF) {
        Utilities.Debug("status======================status.slipCOF");
      }
      if (status.slipPaperPresent) {
        Utilities.Debug("status======================status.slipPaperPresent");
      }
      if (status.slipTOF) {
        Utilities.Debug("status======================status.slipTOF");
      }
      if (status.stackerFull) {
        Utilities.Debug("status======================status.stackerFull");
      }
      if (status.validationPaperPresent) {
        Utilities.Debug("status======================status.validationPaperPresent");
      }


      if (status.receiveBufferOverflow) {
        Utilities.Debug("status======================status.receiveBufferOverflow");
        errorMessage = "Buffer Overflow";
      }
      if (status.pageModeCmdError) {
        Utilities.Debug("status======================status.pageModeCmdError");
        errorMessage = "Page Mode Command Error";
      }
      if (status.headThermistorError) {
        Utilities.Debug("status======================status.headThermistorError");
        errorMessage = "Head Thermistor Error";
      }
      if (status.headUpError) {
        Utilities.Debug("status======================status.headUpError");
        errorMessage = "Head Up Error";
      }
      if (status.mechError) {
        Utilities.Debug("status======================status.mechError");
        errorMessage = "Mech Error";
      }
      if (status.voltageError) {
        Utilities.Debug("status======================status.voltageError");
        errorMessage = "Voltage Error";
      }
      if (status.blackMarkError) {
        Utilities.Debug("status======================status.blackMarkError");
        errorMessage = "Black Mark Error";
      }
      if (status.compulsionSwitch) {
        Utilities.Debug("status======================status.compulsionSwitch");
        errorMessage = "Compulsion Switch Error";
      }
      if (status.unrecoverableError) {
        Utilities.Debug("status======================status.unrecoverableError");
        errorMessage = "Unrecoverable Error";
      }
      if (status.offline) {
        Utilities.Debug("status======================status.offline");
        errorMessage = "Is Offline";
      }
      if (status.overTemp) {
        Utilities.Debug("status======================status.overTemp");
        errorMessage = "Over Temp";
      }
      if (status.presenterPaperJamError) {
        Utilities.Debug("status======================status.presenterPaperJamError");
        errorMessage = "Paper Jam";
      }
      if (status.cutterError) {
        Utilities.Debug("status======================status.cutterError");
        errorMessage = "Cutter Error";
      }

      if (status.receiptPaperNearEmptyInner) {
        Utilities.Debug("status======================status.receiptPaperNearEmptyInner");
        errorMessage = "Paper Finish Soon";
      }
      if (status.receiptPaperNearEmptyOuter) {
        Utilities.Debug("status======================status.receiptPaperNearEmptyOuter");
        errorMessage = "Paper Finish Soon";
      }
      if (status.receiptPaperEmpty) {
        Utilities.Debug("status======================status.receiptPaperEmpty");
        errorMessage = "No More Paper";
      }
      if (status.coverOpen) {
        Utilities.Debug("status======================status.coverOpen");
        errorMessage = "Cover Is Opened";
      }
     
      // Show the error to the user
      if (!errorMessage.equals("")) {
        Utilities.asyncToast(MainActivity.mainActivity, name + " " + errorMessage);
      }
    }
  }
  
  
  /*
   * Connect/Disconnect
   */
  public boolean IsOpened() {
    // Only the wifi path does any work here; for Bluetooth both calls do nothing and the stored
    // opened is returned unchanged.
    OpenPrintConnection();
    ClosePrintConnection();
    return opened;
  }
  /**
   * Synchronous connect. The wifi path just probes the port and reports the status-derived opened
   * flag. The Bluetooth path builds a new RemotePrinter only when not already open, and any
   * exception is swallowed, so the return value is whatever opened holds afterwards.
   */
  public boolean Connect() {
    if (wifiPrinter) {
      OpenPrintConnection();
      ClosePrintConnection();
    }
    else {
      try {
        if (!opened || remotePrinter == null) {
          if (!btAddress.equals("")) {
            // Cleared before opening so that a constructor or open() that throws leaves the flag
            // false instead of keeping a stale true.
            opened = false; 
            remotePrinter = new RemotePrinter(VAR.TransType.TRANS_BT, btAddress);
            opened = remotePrinter.open();
            // Star printers get a single command byte sent right after a successful open.
            if (starPrinter) {
              if (opened) {
                byte[] commands = new byte[1];
                commands[0] = 0x18;
                if (remotePrinter != null) {
                  remotePrinter.sendData(commands);
                }
              }
            }
          }        
        }
      }
      catch (Exception ex) {
        
      }   
    }
    return opened;
  }
  
  /**
   * Asynchronous connect for Bluetooth only; on the wifi path nothing happens and the callback is
   * never called.
   */
  public void Connect(final BluetoothConnectionCallBack callBack) {
    boolean blnWifiPrinter = wifiPrinter; 
    try {
      //Wifi printer : no need for connection
      //for Bluetooth printer : need connection
      if (!blnWifiPrinter) {
        // Since && binds tighter than ||, this reads (opened and remotePrinter exists) or no
        // address; either way the callback gets the current opened value at once with no new
        // attempt.
        if (opened && remotePrinter != null || btAddress.equals("")) {
          if (callBack != null) {
            callBack.Result(opened);
          }
        }
        else {
          //Stop previous connection
          if (printerThread != null) {
            // interrupt() only signals the old thread; an open() already blocking inside it may
            // still finish and write opened.
            printerThread.interrupt();
            printerThread = null;
          }
          //New printer thread
          printerThread = new Thread() {
            @Override
            public void run() {  
              //Connect
              opened = Connect();
              Utilities.Debug("Connect " + btAddress + ":" + opened);
              if (callBack != null) {
                callBack.Result(opened);
              }
            }    
          };
          //Start Thread
          printerThread.start();
        }
      }
    }
    catch (Exception ex) {
      
    }
  }

  
  /**
   * Close runs first while the flags still describe the device, so the right path is torn down
   * before they are cleared.
   */
  public void Reset() {
    //Assume that device will all be handled here
    Close();
    //Reset flags
    wifiPrinter = false;
    starPrinter = false;
    btAddress = "";
    opened = false;
    // Logged after the reset, so it always shows the cleared address and false.
    Utilities.Debug("Reset " + btAddress + ":" + opened);
  }
  
  /**
   * Only acts on the wifi path. The previous port is released before getPort so a reopen does not
   * keep two handles, and getPort waits up to 5000 ms. opened becomes true only when the status
   * read succeeds and the printer is not offline.
   */
  public void OpenPrintConnection() {
    //Open for wifiprinters
    if (wifiPrinter) {
      try {
        StarIOPort.releasePort(port);
      } 
      catch (StarIOPortException e) {
        
      }

      Utilities.Debug("Printing ip = " + btAddress);
      try {
        port = StarIOPort.getPort(btAddress, getPortSettingsOption(btAddress), 5000, MainActivity.mainActivity);
        if (port != null) {
          try {
            StarPrinterStatus status = port.retreiveStatus();
            PrintStatus(status);
            opened = status.offline ? false : true;
          } 
          catch (StarIOPortException e) {
            e.printStackTrace();
            opened = false;
          }
        }
        else {
          opened = false;
        }
      } 
      catch (StarIOPortException e) {
        e.printStackTrace();
        // Shows the text after the first colon of the exception string, so "SomeException: Failed
        // to open port" is toasted as " Failed to open port"; opened is left as it was in this
        // branch.
        String[] parts = e.toString().split(":");
        Utilities.asyncToast(MainActivity.mainActivity, name + " " + (parts.length > 1 ? parts[1] : parts[0]));
      }
    }
  }
  
  /**
   * On success this only sets a 5000 ms end-block timeout and keeps the port held; the next
   * OpenPrintConnection releases it. The port is released and opened cleared only when this call
   * throws, for example when port is null.
   */
  public void ClosePrintConnection() {
    //Close for wifiprinters
    if (wifiPrinter) {
      //Close port
      try {
        port.setEndCheckedBlockTimeoutMillis(5000);
      } 
      catch (Exception e) {
        e.printStackTrace();
        try {
          StarIOPort.releasePort(port);
        } 
        catch (StarIOPortException ex) {
          
        }
        opened = false;
      }      
    }
  }
  
  /*
   * Common
   */
  public void Close() {
    //Stop thread
    if (printerThread != null) {
      printerThread.interrupt();
      printerThread = null;
    }
    //Close is different for bluetooth / wifi
    if (remotePrinter != null) {
      remotePrinter.close();
    }
    remotePrinter = null;
    //Release wifi printer
    if (wifiPrinter) {
      //Close port
      try {
        port.setEndCheckedBlockTimeoutMillis(5000);
        port.endCheckedBlock();
      } 
      catch (Exception e) {
        e.printStackTrace();
        try {
          StarIOPort.releasePort(port);
        } 
        catch (StarIOPortException ex) {
          ex.printStackTrace();
        }
        opened = false;
      }      
    } 
    //Clear image bytes
    imageBytes.clear();
  }
  
  public void ClearCache() {
    dataList.clear();
  }
  
  /**
   * Joins every cached job into one array and writes it to the current port without reopening it,
   * so a port must already be open. The checked block comes after the write, and the cache is
   * cleared whether or not the write succeeded.
   */
  public void PrintCache() {
    try {
      byte[] waterbyte = Utilities.convertFromListByteArrayTobyteArray(dataList);
      port.writePort(waterbyte, 0, waterbyte.length);
      
      port.beginCheckedBlock();
      port.endCheckedBlock();
      
    }
    catch (Exception e) {
      e.printStackTrace();
      try {
        StarIOPort.releasePort(port);
      } 
      catch (StarIOPortException ex) {
        ex.printStackTrace();
      }
      opened = false;
    }
    
    ClearCache();
  }
  
  public int PrintText(String text) {
    return PrintText(text, false, false);
  }
  
  public int PrintText(String text, boolean caching) {
    return PrintText(text, false, caching);
  }
  
  /**
   * On wifi the caching flag is honoured and the result is 1 on success or 0 on failure. On
   * Bluetooth the text is sent at once whatever caching says, the result is the count from
   * sendData, and a count of 0 marks the printer as not opened.
   */
  public int PrintText(String text, boolean openCashBox, boolean caching) {
    byte[] temp;
    byte[] commands;
    int count = 0;
    if (wifiPrinter) {
      count = printWifiPrinter(text, false, openCashBox, caching);
    }
    else {
      Utilities.Debug("PrintText:" + btAddress);
      try {
        temp = text.getBytes("");
      } 
      catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        temp = text.getBytes();
      }

      // Star printers get a one-byte command before the text.
      if (starPrinter) {
        commands = new byte[1];
        commands[0] = 0x12;
        remotePrinter.sendData(commands);
      }

      count = remotePrinter.sendData(temp);
      opened = count == 0 ? false : true;
    }
    return count;
  }
  
  /**
   * Both branches yield the same value, so the result does not depend on the port name.
   */
  public static String getPortSettingsOption(String t_PrinterAdd) {
    String localString = "";
    if ((t_PrinterAdd != null) && (t_PrinterAdd.toUpperCase(Locale.US).startsWith("TCP:"))) {
      localString = "";
    }
    
    return localString;
  }
  
    public int printWifiPrinter(String text, boolean large, boolean caching) {
      return printWifiPrinter(text, large, false, caching);
    }
    
    /**
     * Builds one job from byte chunks in order: an optional drawer chunk, large-text chunks, a
     * lead chunk, the text plus CRLF, and large-text trailing chunks. Returns 1 on success and 0
     * after any exception, which also releases the port and clears opened.
     */
    public int printWifiPrinter(String text, boolean large, boolean openCashBox, boolean caching) {
      int count = 1;
      try {
        //Make byte list
        ArrayList<byte[]> dataList = new ArrayList<byte[]>();

        //Open Cash Box
        if (openCashBox)
          dataList.add(new byte[] {
          });

        //Big Text : init
        if (large) {
          dataList.add(new byte[] {
          });
          dataList.add(new byte[] {
          });
        }

        dataList.add(new byte[] {
        });
        //Text
        dataList.add(new StringBuilder("" + text + "\r\n").toString().getBytes());

        //Big Text : reset
        if (large) {
          dataList.add(new byte[] {
              0x1b, 0x57, 0x00
          });
          dataList.add(new byte[] {
              0x1b, 0x68, 0x00
          });
        }

        //Convert to byte[]
        byte[] printData = Utilities.convertFromListByteArrayTobyteArray(dataList);
        if (caching) {
          // this.dataList is the shared cache field; the local list declared above shadows it
          // inside this method.
          this.dataList.add(printData);
        }
        else {
          // The order is open, begin checked block, write, close, then end checked block on the
          // same port object.
          OpenPrintConnection();
          port.beginCheckedBlock();
          port.writePort(printData, 0, printData.length);
          ClosePrintConnection();
          port.endCheckedBlock();
        }
      }
      catch (Exception e) {
        e.printStackTrace();
        try {
          StarIOPort.releasePort(port);
        } 
        catch (StarIOPortException ex) {
          ex.printStackTrace();
        }
        opened = false;
        count = 0;
      }
      return count;
    }
    
  /*
  * Big Text
  */
  public int PrintBigText(String text)
  {
    return PrintBigText(text, false);
  }
  
  /**
   * Large text goes through printWifiPrinter on wifi. On Bluetooth, Star printers get the one-byte
   * command plus two more sends and other printers get two sends, then the text; a send count of 0
   * clears opened.
   */
  public int PrintBigText(String text, boolean caching)
  {
    if (wifiPrinter)
    {
      Utilities.Debug("printing big text");
      return printWifiPrinter(text, true, caching);
    }
    byte[] textBytes;
    try
    {
      byte[] encodedText = text.getBytes("");
      textBytes = encodedText;
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      textBytes = text.getBytes();
    }

    byte[] present = new byte[0];
    if (starPrinter)
    {
      byte[] command = new byte[1];
      command[0] = 0x12;
      remotePrinter.sendData(command);
      remotePrinter.sendData(new byte[]{});
      remotePrinter.sendData(new byte[]{});
    }
    else
    {
      remotePrinter.sendData(new byte[]{});
      remotePrinter.sendData(present);
    }
    int count = remotePrinter.sendData(textBytes);
    boolean sent = true;
    if (count == 0)
      sent = false;
    opened = sent;
    return count;
  }
    
  /*
   * Cash Drawer
   */
  public int OpenCashDrawer() {
    int count = 0;
    byte[] commands;
    if (wifiPrinter) {
      try {
        ArrayList<byte[]> dataList = new ArrayList<byte[]>();
        dataList.add(new byte[] {
        });         
        byte[] printData = Utilities.convertFromListByteArrayTobyteArray(dataList);
        OpenPrintConnection();
        port.writePort(printData, 0, printData.length);
        ClosePrintConnection();
      } 
      catch (StarIOPortException e) {
        e.printStackTrace();
        try {
          StarIOPort.releasePort(port);
        } 
        catch (StarIOPortException ex) {
          ex.printStackTrace();
        }
        opened = false;
        return count;
      }
    }
    else {
      if (!starPrinter) {
        // Only four bytes are set, so the fifth keeps Java's default value of 0.
        commands = new byte[5];
        commands[0] = 0x1B;
        commands[1] = 0x70;
        commands[2] = 0x01;
        commands[3] = 0x49;
        remotePrinter.sendData(commands);
      }
    }
    return 1;
  }
 
  /*
   * Image
   */
  public byte[] GetImageBytes(String tag, Bitmap image) {
    Utilities.Debug("starbitmap ===================== " + imageBytes.containsKey(tag));
    if (imageBytes.containsKey(tag)) {
      return imageBytes.get(tag);
    }    
    RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.None, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
    StarBitmap starbitmap = new StarBitmap(image, false, 576);//image size
    Utilities.Debug("starbitmap ===================== " + starbitmap);
    ArrayList<byte[]> dataList = new ArrayList<byte[]>();
    dataList.add(rasterDoc.BeginDocumentCommandData());
    dataList.add(starbitmap.getImageRasterDataForPrinting_Standard(true));
    dataList.add(rasterDoc.EndDocumentCommandData());
    byte[] printData = Utilities.convertFromListByteArrayTobyteArray(dataList);
    imageBytes.put(tag, printData);
    return printData;
  }
  public void PrintImage(Bitmap image) {
    PrintImage(image, false);
  }
 
  public void PrintImage(Bitmap image, boolean caching) {
    //wifi printer
    if (wifiPrinter) {
      try {
        // The bitmap's toString is the tag, so calling again with the same Bitmap object reuses
        // the rendered bytes.
        byte[] printData = GetImageBytes(image.toString(), image);
        if (caching) {
        	dataList.add(printData);
        }
        else {
	        // A write failure here is only logged; unlike the outer catch it neither releases the
	        // port nor clears opened.
	        try {
              OpenPrintConnection();
              port.writePort(printData, 0, printData.length);
              ClosePrintConnection();
	        } 
	        catch (Exception e) {
	          e.printStackTrace();
	        } 
        }
      }
      catch (Exception e) {
        e.printStackTrace();
        try {
          StarIOPort.releasePort(port);
        } 
        catch (StarIOPortException ex) {
          ex.printStackTrace();
        }
        opened = false;
      } 
    }
    else {
      //bluetooth printer : Image not supported for star printer
      if (!starPrinter) {
        // Non-Star Bluetooth printers convert the bitmap through RemotePrinter; if conversion
        // throws, printData stays null and nothing is sent.
        byte[] printData = null;
        try {
          printData = remotePrinter.convertImage(image);
        }
        catch (Exception ex) {
        
        }
        if (printData != null) {
          remotePrinter.sendData(printData);
        }
      }
    }
  }
  
  /*
   * Barcode
   */
  public void PrintBarcode(String text) {
    //Not supported for star printer
    if (! starPrinter) {
      // The command is a four-byte header followed by the text bytes, with the length in the
      // fourth byte; for "12345" the array is 9 bytes long and command[3] is 5. The cast keeps
      // only the low 8 bits of the length.
      byte[] command;
      
      byte[] barcodeTxtByte = text.getBytes();       
      command = new byte[barcodeTxtByte.length + 4];
      command[0] = 0x1D;
      command[1] = 0x6B;
      command[2] = 0x45;
      command[3] = (byte) barcodeTxtByte.length;
      for (int i = 0; i < barcodeTxtByte.length; i++) {
        command[i + 4] = barcodeTxtByte[i];
      }
      remotePrinter.sendData(command);
    }
  }
  
  /*
   * Cut
   */
  public void HalfCutPaper() {
    byte[] cutData;
    if (wifiPrinter) {
      ArrayList<byte[]> dataList = new ArrayList<byte[]>();          
      dataList.add(new byte[] {
      });
      cutData = Utilities.convertFromListByteArrayTobyteArray(dataList);
      try {
        OpenPrintConnection();
        port.writePort(cutData, 0, cutData.length);
        ClosePrintConnection();
      }
      catch (Exception ex) {
        ex.printStackTrace();
        try {
          StarIOPort.releasePort(port);
        } 
        catch (StarIOPortException ex2) {
          ex2.printStackTrace();
        }
        opened = false;
      }
    }
    else {
      if (starPrinter) {
    	  cutData = new byte[] {
      		};
      }
      else {
    	  cutData = new byte[] {
      		};
      }
      remotePrinter.sendData(cutData);
    }
  }  
  
  /**
   * Same flow as HalfCutPaper, except that on Bluetooth a newline is sent after the cut command.
   */
  public void FullCutPaper() {
	    byte[] cutData;
	    if (wifiPrinter) {
	      ArrayList<byte[]> dataList = new ArrayList<byte[]>();          
	      dataList.add(new byte[] {
	      });
	      cutData = Utilities.convertFromListByteArrayTobyteArray(dataList);
	      try {
	        OpenPrintConnection();
	        port.writePort(cutData, 0, cutData.length);
	        ClosePrintConnection();
	      }
	      catch (Exception ex) {
	        ex.printStackTrace();
	        try {
	          StarIOPort.releasePort(port);
	        } 
	        catch (StarIOPortException ex2) {
	          ex2.printStackTrace();
	        }
	        opened = false;
	      }
	    }
	    else {
	      if (starPrinter) {
	    	  cutData = new byte[] {
	      		};
	      }
	      else {
	    	  cutData = new byte[] {
	      			0x1D, 0x56, 0x00
	      		};
	      }
	      remotePrinter.sendData(cutData);	
	      remotePrinter.sendData("\n".getBytes());
	    }
	  } 
}
