/*
 * Collects static helpers shared by the app's views: number rounding and formatting, date
 * formatting and parsing, prompts, loading and toasts routed through MainActivity, Base64 and PNG
 * image conversion, sampled bitmap decoding, font scaling and fixed-width text padding. Font
 * scaling reads the static fontRatio and fontDensity at call time, so they must be set before
 * views are styled. The LayoutParams fields, the toast and the loading dialog are single objects
 * held statically and shared by every caller.
 */
package com.talsara.mitopubdemo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Utilities
{
	private static boolean DEBUGON = false;
	
	public static int SCREENHEIGHT;
	public static int SCREENWIDTH;
	public static int ORIENTATION;
	
	/**
	 * Last toast shown by asyncToast, kept so the next call can cancel it first.
	 */
	private static Toast toast;
	/**
	 * Created on the first PromptLoading call and reused afterwards.
	 */
	private static LoadingDialog loadingDialog = null;
	
	/**
	 * Multiplier and divisor used by UpdateFontSize; at their default of 1, a size of 30 pixels is
	 * set as 30 sp.
	 */
	public static float fontDensity = 1f;
	public static float fontRatio = 1f;
	
	/**
	 * Picks the padding in AlignString; any value other than CENTER or LEFT pads to the full
	 * width.
	 */
	public enum HALIGN {LEFT, CENTER, RIGHT};
	
	public static int RECEIPTMAXLENGTH = 47;
	public static int RECEIPTBIGFONTMAXLENGTH = 24;
	
	/**
	 * Each LayoutParams field here is one shared instance, so changing a field of it changes it
	 * for every view given it; GetWidthParams makes a fresh one when a private copy is needed.
	 */
	public static LinearLayout.LayoutParams WRAPPARENTPARAMS = new LinearLayout.LayoutParams
			(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT
			);
	
	public static LinearLayout.LayoutParams MATCHPARENTPARAMS = new LinearLayout.LayoutParams
			(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT
			);
	
	/**
	 * Zero width with weight one tenth means the width comes only from the weight share, so
	 * siblings using this split a row equally.
	 */
	public static LinearLayout.LayoutParams EQUALWIDTHPARAMS = new LinearLayout.LayoutParams
			(
					0,
					LayoutParams.MATCH_PARENT,
					(float)(1.0 / 10.0)
			);
	
	public static LinearLayout.LayoutParams EQUALHEIGHTPARAMS = new LinearLayout.LayoutParams
			(
					LayoutParams.MATCH_PARENT,
					0,
					(float)(1.0 / 10.0)
			);
	
	/**
	 * Zero size with zero weight leaves the child no width at all.
	 */
	public static LinearLayout.LayoutParams NOWIDTHPARAMS = new LinearLayout.LayoutParams
			(
					0,
					LayoutParams.MATCH_PARENT,
					0f
			);
	
	public static LinearLayout.LayoutParams NOHEIGHTPARAMS = new LinearLayout.LayoutParams
			(
					LayoutParams.MATCH_PARENT,
					0,
					0f
			);
	
	public static LinearLayout.LayoutParams WRAPHEIGHTPARAMS = new LinearLayout.LayoutParams
			(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT
			);
	
	public static LinearLayout.LayoutParams NOWIDTHHEIGHTPARAMS = new LinearLayout.LayoutParams
			(
					0,
					0
			);
	

	
	public static void Debug(String displayText)
	{
		Debug("Debug", displayText);
	}
	
	/**
	 * Logs only while DEBUGON is true; otherwise both overloads do nothing.
	 */
	public static void Debug(String title, String displayText)
	{
		if (DEBUGON == true)
		{
			Log.d(title, displayText);
		}
	}
	
	/**
	 * Scales, rounds to a whole number and scales back: 3.14159 becomes 314.159, then 314, then
	 * 3.14.
	 */
	public static double RoundTwoDecimals(double value)
	{
        return (Math.round(value * 100.00) / 100.00);
    }
	
	/**
	 * Same steps with 10 to the power decimal: decimal 3 turns 2.71828 into 2.718, and decimal -1
	 * turns 123 into 12.3, then 12, then 120.
	 */
	public static double RoundDecimals(double value, int decimal)
	{
		double multiplier = (double) Math.pow(10, decimal);
		
        return (Math.round(value * multiplier) / multiplier);
    }
	
	/**
	 * String.format uses the default locale, so the decimal separator follows it; 2 gives "2.00".
	 */
	public static String RoundTwoDecimalsInText(double value)
	{
		return String.format("%.2f", value);
    }
	
	public static String RoundOneDecimalsInText(double value)
	{
		return String.format("%.1f", value);
    }
	
	public static String RoundDecimalsInText(double value, int decimal)
	{
		return String.format("%." + decimal +"f", value);
    }
	
	/**
	 * Uses the platform AlertDialog, unlike the View.OnClickListener overloads, which all go
	 * through MainActivity.ShowConfirmation.
	 */
	public static void PromptDialog(final MainActivity mainActivity, String title, String message, String button1Text, String button2Text, DialogInterface.OnClickListener dialogClickListener1, DialogInterface.OnClickListener dialogClickListener2)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
    	alert.setTitle(title);
    	
    	alert.setMessage(message);
    	alert.setPositiveButton(button1Text, dialogClickListener1);
    	alert.setNegativeButton(button2Text, dialogClickListener2);
    	
	    alert.show();
	}
	
	/**
	 * Defaults to no third listener and both icons big.
	 */
	public static void PromptDialog(final MainActivity mainActivity, String title, String message, String button1Text, String button2Text, final View.OnClickListener dialogClickListener1, final View.OnClickListener dialogClickListener2)
	{
		Utilities.PromptDialog(mainActivity, title, message, button1Text, button2Text, dialogClickListener1, dialogClickListener2, null, true, true);
	}
	

	public static void PromptDialog(final MainActivity mainActivity, String title, String message, String button1Text, String button2Text, final View.OnClickListener dialogClickListener1, final View.OnClickListener dialogClickListener2, boolean okIconBig, boolean cancelIconBig)
	{
		Utilities.PromptDialog(mainActivity, title, message, button1Text, button2Text, dialogClickListener1, dialogClickListener2, null, okIconBig, cancelIconBig);
	}
	
	public static void PromptDialog(final MainActivity mainActivity, String title, String message, String button1Text, String button2Text, final View.OnClickListener dialogClickListener1, final View.OnClickListener dialogClickListener2, final View.OnClickListener dialogClickListener3)
	{
		Utilities.PromptDialog(mainActivity, title, message, button1Text, button2Text, dialogClickListener1, dialogClickListener2, dialogClickListener3, true, true);
	}
	
	/**
	 * The title is upper-cased here, so it must not be null.
	 */
	public static void PromptDialog(final MainActivity mainActivity, String title, String message, String button1Text, String button2Text, final View.OnClickListener dialogClickListener1, final View.OnClickListener dialogClickListener2, final View.OnClickListener dialogClickListener3, boolean okIconBig, boolean cancelIconBig)
	{
		mainActivity.ShowConfirmation(title.toUpperCase(), message, button1Text, button2Text, dialogClickListener1, dialogClickListener2, dialogClickListener3, okIconBig, cancelIconBig);
	}
	
	public static void PromptAlert(final MainActivity mainActivity, String title, String message, String button1Text, final View.OnClickListener dialogClickListener1)
	{
		Utilities.PromptAlert(mainActivity, title, message, button1Text, false, dialogClickListener1);
	}
	
	/**
	 * Defaults to goBack false and no listener.
	 */
	public static void PromptAlert(final MainActivity mainActivity, String title, String message, String button1Text)
	{
		Utilities.PromptAlert(mainActivity, title, message, button1Text, false, null);
	}
	
	public static void PromptAlert(final MainActivity mainActivity, String title, String message, String button1Text, boolean goBack, final View.OnClickListener dialogClickListener1)
	{
		mainActivity.ShowAlert(title.toUpperCase(), message, goBack, dialogClickListener1);
	}
	
	/**
	 * The dialog is tied to the MainActivity passed on the first call; later calls reuse it
	 * whatever activity they pass.
	 */
	public static void PromptLoading(final MainActivity mainActivity, boolean show)
	{
		if (loadingDialog == null)
		{
			loadingDialog = new LoadingDialog(mainActivity);
		}
		
		if(show == true)
		{
			loadingDialog.Show(true);
		}
		else if(show == false)
		{
			loadingDialog.Show(false);
		}
	}
	
	public static void UpdateLoading(int percentage)
	{
	}
	
	/**
	 * Must be called on the UI thread, and leaves the toast kept by asyncToast untouched.
	 */
	public static void ShowToast(final MainActivity mainActivity, final String toastMessage)
	{
		Toast.makeText(mainActivity, toastMessage, 1500).show();
	}
	
	/**
	 * Can be called from any thread, since the work is posted to the UI thread; cancelling the
	 * previous toast keeps at most one from this method on screen.
	 */
	public static void asyncToast(final MainActivity activity, final String msg) 
	{
	      activity.runOnUiThread(new Runnable() 
	      {
	            @Override
	            public void run() 
	            {
	                  if (toast != null) toast.cancel();
	                  toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
	                  toast.show();
	            }
	      });
	}
	
	/**
	 * Digits are not zero-padded: 'A' gives "41" but a newline gives "a", so each character yields
	 * one to four hex digits.
	 */
	public static String ConvertStringToHex(String text)
	{
		char[] chars = text.toCharArray();
		
		StringBuffer hex = new StringBuffer();
		
		for(int i = 0; i < chars.length; i ++)
		{
			hex.append(Integer.toHexString( (int)chars[i]));	
		}
		
		return hex.toString();
	}
	
	/**
	 * Returns a new LinkedHashMap in ascending key order and leaves the input map as it was.
	 */
	@SuppressWarnings("rawtypes")
    public static <K extends Comparable,V> Map<K,V> SortByKeys(Map<K,V> map)
    {
        List<K> keys = new LinkedList<K>(map.keySet());
        Collections.sort(keys);
 
        //LinkedHashMap will keep the keys in the order they are inserted
        //which is currently sorted on natural ordering
        Map<K,V> sortedMap = new LinkedHashMap<K,V>();
        for(K key: keys)
        {
            sortedMap.put(key, map.get(key));
        }
 
        return sortedMap;
    }
	
	/**
	 * Same as SortByKeys but in descending key order.
	 */
	@SuppressWarnings("rawtypes")
    public static <K extends Comparable,V> Map<K,V> SortDisorderByKeys(Map<K,V> map)
    {
        List<K> keys = new LinkedList<K>(map.keySet());
        Collections.sort(keys);
        
        Collections.reverse(keys);
 
        //LinkedHashMap will keep the keys in the order they are inserted
        //which is currently reverse natural ordering
        Map<K,V> sortedMap = new LinkedHashMap<K,V>();
        for(K key: keys)
        {
            sortedMap.put(key, map.get(key));
        }
 
        return sortedMap;
    }

	
	/**
	 * Builds a new formatter on each call, using the default locale and time zone.
	 */
	public static String FormatDate(Date date, String format)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
	}
	
	/**
	 * If parsing fails the stack trace is printed and the current date and time is returned
	 * instead of the parsed value.
	 */
	public static Date ConvertToDate(String date, String format)
	{
		Date dateConverted = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		
		try
		{
			dateConverted = sdf.parse(date);
		}
		catch(Exception error)
		{
			error.printStackTrace();
		}
		
		return dateConverted;
	}
	
	/**
	 * Null or empty input gives null; otherwise the string must use the URL-safe, unwrapped Base64
	 * that EncodeImageToString writes, and decodeByteArray returns null if the bytes are not an
	 * image.
	 */
	public static Bitmap DecodeStringToImage(String image)
    {
    	Bitmap decodedImage = null;
    	
    	if(image != null && !image.equals(""))
    	{
    		byte[] decodedString = Base64.decode(image, Base64.URL_SAFE | Base64.NO_WRAP);
    		decodedImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    	}
    	
    	return decodedImage;
    }
	
	/**
	 * Decodes twice when both sizes are positive: first only the bounds, to pick a sample size,
	 * then the pixels; otherwise it decodes at full size.
	 */
	public static Bitmap createScaledBitmapFromStream(InputStream in, int minimumDesiredBitmapWidth, int minimumDesiredBitmapHeight)
    {
        BufferedInputStream buf = new BufferedInputStream(in, 1024*32);

        try
        {
            final BitmapFactory.Options decodeBitmapOptions = new BitmapFactory.Options();

            if (minimumDesiredBitmapWidth > 0 && minimumDesiredBitmapHeight > 0)
            {
                // Read only the bounds first to work out the sample size
               final BitmapFactory.Options decodeBoundsOptions = new BitmapFactory.Options();
                decodeBoundsOptions.inJustDecodeBounds = true;
                // Marking lets the stream rewind for the second decode; if the bounds pass reads
                // past 32 KB, reset throws and the IOException comes out as a RuntimeException.
                buf.mark(1024*32);
                BitmapFactory.decodeStream(buf, null, decodeBoundsOptions);
                buf.reset();

                final int originalWidth = decodeBoundsOptions.outWidth;
                final int originalHeight = decodeBoundsOptions.outHeight;

                // Takes the smaller ratio so neither side falls below the request: 4000x3000 with
                // 1000x1000 gives min(4, 3) = 3.
                decodeBitmapOptions.inSampleSize = Math.max(1, Math.min(originalWidth / minimumDesiredBitmapWidth, originalHeight / minimumDesiredBitmapHeight));
            }
            return BitmapFactory.decodeStream(buf, null, decodeBitmapOptions);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                buf.close();
            }
            catch (IOException e)
            {
            }
        }
    }
	
	/**
	 * Same two-pass decode, but only a width is given and the height is derived from the image's
	 * aspect ratio; the mark limit is 128 KB here.
	 */
	public static Bitmap createScaledBitmapFromStream(InputStream in, int minimumDesiredBitmapSize)
    {
        BufferedInputStream buf = new BufferedInputStream(in, 1024*128);

        try
        {
            final BitmapFactory.Options decodeBitmapOptions = new BitmapFactory.Options();

            if (minimumDesiredBitmapSize > 0)
            {
                // Read only the bounds first to work out the sample size
               final BitmapFactory.Options decodeBoundsOptions = new BitmapFactory.Options();
                decodeBoundsOptions.inJustDecodeBounds = true;
                buf.mark(1024*128);
                BitmapFactory.decodeStream(buf, null, decodeBoundsOptions);
                buf.reset();

                final int originalWidth = decodeBoundsOptions.outWidth;
                final int originalHeight = decodeBoundsOptions.outHeight;
                
                // For 4000x3000 with size 1000 the height is 3000 * 1000 / 4000 = 750, so the
                // sample size is min(4000/1000, 3000/750) = 4.
                final int minimumDesiredBitmapHeight = Math.max(1, originalHeight * minimumDesiredBitmapSize / originalWidth);

                decodeBitmapOptions.inSampleSize = Math.max(1, Math.min(originalWidth / minimumDesiredBitmapSize, originalHeight / minimumDesiredBitmapHeight));
            }
            return BitmapFactory.decodeStream(buf, null, decodeBitmapOptions);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                buf.close();
            }
            catch (IOException e)
            {
            }
        }
    }
	
	/**
	 * PNG is lossless, so the quality of 100 does not change the output; null gives an empty
	 * string.
	 */
	public static String EncodeImageToString(Bitmap image)
    {
    	String encodeImage;
    	
    	if(image != null)
    	{
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        	byte[] b = baos.toByteArray();
        	
        	encodeImage = Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_WRAP);
    	}
    	else
    	{
    		encodeImage = "";
    	}
    	
    	return encodeImage;
    }
	
	/**
	 * Same PNG bytes as EncodeImageToString but without Base64; null gives an empty array.
	 */
	public static byte[] EncodeImageToBytes(Bitmap image)
    {
    	byte[] encodeImageInBytes;
    	
    	if(image != null)
    	{
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        	
        	encodeImageInBytes = baos.toByteArray();
    	}
    	else
    	{
    		encodeImageInBytes = new byte[0];
    	}
    	
    	return encodeImageInBytes;
    }
	
	/**
	 * Makes a fresh instance each call, so callers may change it without touching other views.
	 */
	public static LinearLayout.LayoutParams GetWidthParams(float weight)
	{
		LinearLayout.LayoutParams widthParams = new LinearLayout.LayoutParams
				(
						0,
						LayoutParams.MATCH_PARENT,
						weight
				);
		
		return widthParams;
	}
	
	/**
	 * Scales from a pixel size: 30 px with fontRatio 1.2 and fontDensity 2 becomes 36, then 18 sp;
	 * anything under 1 is raised to 1 before the division.
	 */
	public static void UpdateFontSize(TextView textView, float oriFontSize)
	{
		float textSize = oriFontSize * fontRatio;
		
		if(textSize < 1)
		{
			textSize = 1;
		}
		
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)(textSize / fontDensity));
	}
	
	public static void UpdateFontSize(EditText editText, float oriFontSize)
	{
		float textSize = oriFontSize * fontRatio;
		
		if(textSize < 1)
		{
			textSize = 1;
		}
		
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)(textSize / fontDensity));
	}
	
	/**
	 * Each overload rescales the view's current size, so calling it twice on one view scales it
	 * twice.
	 */
	public static TextView SetFont(MainActivity mainActivity, TextView textView, Typeface fontType)
	{
		textView.setTypeface(fontType);
		UpdateFontSize(textView, (float)textView.getTextSize());
		
		return textView;
	}
	
	public static EditText SetFont(MainActivity mainActivity, EditText editText, Typeface fontType)
	{
		editText.setTypeface(fontType);
		UpdateFontSize(editText, (float)editText.getTextSize());
		
		return editText;
	}
	
	public static AutoCompleteTextView SetFont(MainActivity mainActivity, AutoCompleteTextView autoTextView, Typeface fontType)
	{
		autoTextView.setTypeface(fontType);
		UpdateFontSize(autoTextView, (float)autoTextView.getTextSize());
		
		return autoTextView;
	}
	
	/**
	 * Reads two hex digits per byte, e.g. "0aFF" gives 0x0A and 0xFF; the input must have an even
	 * length, or charAt(i+1) throws on the last digit.
	 */
	public static byte[] StringToHexBytes(String s)
	{
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2)
	    {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)+ Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
	
	/**
	 * Rounds to two places, keeps the tenths and picks an amount from the last cent digit: 12.34
	 * gives 12.3 + 0.05 = 12.35, 12.38 gives 12.3 + 0.10 = 12.40 and 12.32 gives 12.30.
	 */
	public static double RoundUpAmount(double totalAmount)
	{
		double roundUpAmount = 0.00;
		
		double total = RoundTwoDecimals(totalAmount);
		double totalCent = ((int)(Math.round(total * 100) % 10));
		double totalDollar = ((int)(total * 10)) * 0.10;
		
		if(totalCent < 3)
		{
			roundUpAmount = 0.00;
		}
		else if(totalCent >= 8)
		{
			roundUpAmount = 0.10;
		}
		else
		{
			roundUpAmount = 0.05;
		}
		
		totalDollar += roundUpAmount;
		
		return RoundTwoDecimals(totalDollar);
	}
	
	/**
	 * Pads string1 with spaces until both strings fill maxLength: "Total" and "9.50" with 20 gives
	 * 11 spaces between them; if they are already too long, they are joined directly.
	 */
	public static String MergeStringWithSpace(String string1, String string2, int maxLength)
	{
		String temp = string1;
		String temp2 = string2;
		
		int totalLength = GetStringLength(temp) + GetStringLength(temp2);
		
		for(int i = totalLength; i < maxLength; i ++)
		{
			temp = temp + " ";
		}
		
		return temp + temp2;
	}
	
	/**
	 * Works line by line and pads only on the left: "ABC" with width 10 gets 3 spaces when
	 * centred, 7 when right-aligned and none when left-aligned.
	 */
	public static String AlignString(String text, int maxLength, HALIGN align)
	{
		String finalText = "";
		
		String[] textArray = text.split("\n");

		for(int j = 0; j < textArray.length; j ++)
		{
			String temp = textArray[j];
			
			int totalTextLength = GetStringLength(temp);
			int len;
			
			if(align == HALIGN.CENTER)
			{
				len = totalTextLength + (maxLength - totalTextLength) / 2;
			}
			else if(align == HALIGN.LEFT)
			{
				len = totalTextLength;
			}
			else
			{
				len = maxLength;
			}
			
			// Lines already at or past len are left unchanged.
			for(int i = GetStringLength(temp); i < len; i ++)
			{
				temp = " " + temp;
			}
			
			if(!finalText.equals(""))
			{
				finalText += "\n";
			}
			
			finalText += temp;
		}
		
		return finalText;
	}
	
	/**
	 * Counts UTF-16 code units one at a time, giving the same result as text.length(); null input
	 * throws NullPointerException.
	 */
	public static int GetStringLength(String text)
	{
		int count = 0;

		for(int i = 0; i < text.length(); i ++)
		{
			count ++;
		}
		
		return count;
	}
	
	/**
	 * Sums the lengths first, then copies each array in list order, so [1, 2] and [3] become [1,
	 * 2, 3].
	 */
	public static byte[] convertFromListByteArrayTobyteArray(List<byte[]> ByteArray)
	{
	    int dataLenght = 0; 
	    int distPosition = 0;
	    for(int i=0; i< ByteArray.size();i++)
	    {
	        dataLenght += ByteArray.get(i).length;
	    }
	    byte[] byteArray = new byte[dataLenght];
	    for(int i=0; i< ByteArray.size();i++)
	    {
	        System.arraycopy(ByteArray.get(i), 0, byteArray, distPosition, ByteArray.get(i).length);   
	        distPosition +=ByteArray.get(i).length; 
	    }
	    return byteArray;
	}
}
