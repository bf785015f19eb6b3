/*
 * Sends HTTP requests to a base URL joined with a method name and returns the response body, cut
 * down to the text inside its <ns:return> element. Callers set a method name and parameters, which
 * are kept per thread, then call GetResult for a GET with the parameters in the query, or
 * PostResult for a form POST. The overloads that take a NetworkResultCallBack run the request on a
 * new thread and pass the string to the callback there. Any failure comes back as a JSON string
 * from GetJSONErrorMessage with result -1. Separate helpers fetch a Bitmap or a raw URL body, and
 * PostResult2 posts name-value pairs kept in one shared list.
 */
package com.talsara.mitopubdemo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkConnection {
	
	private String urlAddress;
	// Each thread builds its own request, and a thread it starts begins with a copy, so callers
	// on other threads neither overwrite nor clear it.
	private final InheritableThreadLocal<String> methodName = new InheritableThreadLocal<String>();
	private final InheritableThreadLocal<String> params = new InheritableThreadLocal<String>();
	private ArrayList<NetworkData> posNetworkDataList;
	private boolean postDone;
	public NetworkConnection(String urladdress){
		posNetworkDataList = new ArrayList<NetworkData>();
		postDone = true;
		urlAddress = urladdress;
		if(urlAddress!=null&&urlAddress.length()>0)
			if(!urlAddress.endsWith("/"))
				urlAddress+="/";
		nameValuePairs = new ArrayList<NameValuePair>();
	}
	
	/**
	 * Applies only to the calling thread and to threads it starts afterwards.
	 */
	public void SetMethodName(String methodname){
		methodName.set(methodname);
	}
	
	public void AddParams(String param, String value){
		// Precondition: ClearParams must have run on this thread, either since the thread started
		// or since PostResult(callback) reset the value. Otherwise the value is null and equals
		// throws.
		String params = this.params.get();
		if(!params.equals(""))
			params +="&";
		try {
			// Only the value is URL-encoded. After AddParams("a","x y") and AddParams("b","1") the
			// string is "a=x+y&b=1".
			params+=param+"="+URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Java always supports UTF-8, so this branch keeps the value unencoded only as a
			// fallback.
			params+=param+"="+value;
		}
		this.params.set(params);
	}
	
	public void ClearParams(){
		// Resets only this thread's query string, but the next line empties the nameValuePairs
		// list that every thread shares.
		params.set("");
		nameValuePairs.clear();
	}
	
	/**
	 * Returns a string such as {"result":-1,"errorMessage":"Connection Failed"}, which is the form
	 * every request method here uses for failures.
	 */
	public synchronized String GetJSONErrorMessage(int result, String errorMessage)
	{
		JSONObject innerObject = new JSONObject();
		try {
			innerObject.put("result", result);
			innerObject.put("errorMessage", errorMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return innerObject.toString();
	}
		
	/**
	 * Holds the most recent callback passed to GetResult. The background thread uses the
	 * parameter, not this field.
	 */
	NetworkResultCallBack resultCallBack ;
	
	/**
	 * The callback runs on a new background thread, not the caller's thread. Each call keeps its
	 * own callback, so overlapping calls do not replace each other's callback.
	 */
	public void GetResult(final NetworkResultCallBack callback){
		resultCallBack=callback;
		new Thread() {
			public void run() {
				// The request runs on this new thread, which inherits the caller's method name and
				// parameters as they stood when it started.
				callback.Callback(GetResult());
			}
		}.start();	
	}
	
	List<NameValuePair> nameValuePairs;

	public String GetResult(){
		String result="";
		HttpURLConnection conn =null;
		BufferedReader reader=null;
		try{
		Utilities.Debug("URL:"+urlAddress+methodName.get()+"?"+params.get());
		URL url = new URL(urlAddress+methodName.get()+"?"+params.get());
        conn = (HttpURLConnection) url.openConnection();
        // getResponseCode opens the connection and sends the request before the body is read.
        Utilities.Debug("conn:"+conn.getResponseCode()+":"+conn.getErrorStream());
        // An HTTP error status makes getInputStream throw, so the catch returns the JSON error
        // instead of the server's body.
        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String tmp="";
        while((tmp=reader.readLine())!=null){ 
            // Lines are joined without separators, so line breaks in the body are dropped.
            result+=tmp;
        } 
	      // A body without a closing </ns:return> tag throws here, and that is also reported as
	      // "Connection Failed".
	      result=ClearXMLTag(result);
	      reader.close();	
	      conn.disconnect();
	      
		}catch (Exception e) {
			e.printStackTrace();
			result = GetJSONErrorMessage(-1,"Connection Failed");
		}finally
		{
			// Closes again in case the try block exited early. Errors from closing are ignored.
			try{
				if(reader != null)
					reader.close();
				if(conn != null)
					conn.disconnect();
			}catch(Exception e){}
		}
		
		return result;
	}
	
	/**
	 * Synchronized so that the snapshot and the reset below happen together on this instance. The
	 * values are read from the calling thread.
	 */
	public synchronized void PostResult(NetworkResultCallBack callback)
	{
			NetworkData networkData = new NetworkData(urlAddress,methodName.get(),params.get(),callback);
			// After this reset, the next request on this thread must call SetMethodName and
			// ClearParams again before AddParams.
			methodName.set(null);
			params.set(null);
			Connection connection = new Connection(networkData);
			// Returns at once; the callback later runs on the Connection thread.
			connection.start();
	}
	
	/**
	 * Blocking form POST that sends this thread's parameter string as the UTF-8 body to base URL +
	 * method name.
	 */
	public String PostResult(){
		String result="";
		HttpURLConnection conn =null;
		BufferedReader reader=null;
		try{
			URL url = new URL(urlAddress+methodName.get());
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setDoOutput(true);
	        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
	        conn.setRequestMethod("POST");
	        // Asks the server to close the connection after this response rather than keep it
	        // open.
	        conn.setRequestProperty("connection", "close");
	        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(),"UTF-8");  
	        // If the parameter string is null, as after PostResult(callback), write throws and the
	        // method returns the JSON error.
	        wr.write(params.get());
	        wr.flush();
	        wr.close();
	        reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
	        String tmp="";
	        while((tmp=reader.readLine())!=null){ 
	            result+=tmp;
	        } 
	        result=ClearXMLTag(result);
	        reader.close();
	        conn.disconnect();
	        
		}catch (Exception e) {
			e.printStackTrace();
			result = GetJSONErrorMessage(-1,"Connection Failed");
		}finally
		{
			try{
				if(reader != null)
					reader.close();
				if(conn != null)
					conn.disconnect();
			}catch(Exception e){}
		}
		return result;
	}
	
	/**
	 * Posts a snapshot taken by PostResult(callback), so it never reads the thread-local values
	 * that were reset.
	 */
	final class Connection extends Thread{
		
		private NetworkData networkData;
		
		public Connection(NetworkData networkData){
			this.networkData = networkData;
		}
		  
		public void run() {
				// The nested PostResult uses the outer ClearXMLTag and GetJSONErrorMessage, so its
				// results match the blocking PostResult.
				String result = PostResult(networkData.urlAddress,networkData.methodName,networkData.params);
				if(networkData.callBack != null)
					networkData.callBack.Callback(result);
				// Drops the references to the data and the callback once the callback returns.
				networkData.Clear();
				networkData = null;
		    	this.interrupt();
		}
		
		/**
		 * Sends the same request as the outer PostResult, but builds it from explicit arguments.
		 */
		public synchronized String PostResult(String urlAddress,String methodName,String params){
			String result="";
			HttpURLConnection conn =null;
			BufferedReader reader=null;
			try{
				URL url = new URL(urlAddress+methodName);
		        conn = (HttpURLConnection) url.openConnection();
		        conn.setDoOutput(true);
		        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		        conn.setRequestMethod("POST");
		        conn.setRequestProperty("connection", "close");
		        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(),"UTF-8");  
		        wr.write(params);
		        wr.flush();
		        wr.close();
		        reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
		        String tmp="";
		        while((tmp=reader.readLine())!=null){ 
		            result+=tmp;
		        } 
		        result=ClearXMLTag(result);
		        reader.close();
		        conn.disconnect();
		        
			}catch (Exception e) {
				e.printStackTrace();
				result = GetJSONErrorMessage(-1,"Connection Failed");
			}finally
			{
				try{
					if(reader != null)
						reader.close();
					if(conn != null)
						conn.disconnect();
				}catch(Exception e){}
			}
			return result;
		}
	}
	
	/**
	 * Appends to a list that all threads share. Duplicate names are kept and sent as repeated
	 * fields.
	 */
	public void AddPostParams(String param, String value){
		nameValuePairs.add(new BasicNameValuePair(param, value));
	}
	
	/**
	 * Posts nameValuePairs with the Apache HttpClient. The response is not read, and the returned
	 * string is always empty.
	 */
	public String PostResult2(){
		String result="";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urlAddress+methodName.get());
        try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Execute HTTP Post Request
	        httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
			
		} catch (IOException e) {
			
		}
        
        return result;
	}
	
	/**
	 * Downloads and decodes an image. Returns null when the request fails or the data cannot be
	 * decoded as a bitmap.
	 */
	public Bitmap GetBitmap(String urladdress){ 
		Bitmap mBitmap = null; 
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
		      URL url = new URL(urladdress);
		      conn = (HttpURLConnection) url.openConnection();
		      conn.setDoInput(true);
		      conn.connect();
		      is = conn.getInputStream();
		      mBitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			 e.printStackTrace();
		} finally
		{
			try{
				if(is != null)
					is.close();
				if(conn != null)
					conn.disconnect();
			}catch(Exception e){}
		}
		return mBitmap; 
	} 
	
	/**
	 * Returns the raw body of any URL with line breaks removed and no <ns:return> extraction. On
	 * failure it returns whatever was read before the error, which is "" if nothing was.
	 */
	public String ConnectUrl(String urladdress){
		String result="";
		HttpURLConnection conn =null;
		BufferedReader reader=null;
		try{
			URL url = new URL(urladdress);
	        conn = (HttpURLConnection) url.openConnection();
	        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	        String tmp="";
	        while((tmp=reader.readLine())!=null){ 
	            result+=tmp;
	        } 
	        reader.close();
	        conn.disconnect();
		}catch (Exception e) {
				e.printStackTrace();
		}finally
		{
			try{
				if(reader != null)
					reader.close();
				if(conn != null)
					conn.disconnect();
			}catch(Exception e){}
		}
		
		return result;
	}
	
	//Error Code
	public enum RESULT {
		OK,
		NO_AUTHORIZED,
		GET_ACCOUNT_TYPE_FAILED,
		CREATE_USER_FAILED,
		USERNAME_ALREADY_USED,
		DELETE_USER_FAILED,
		GET_USER_LIST_FAILED,
		UPDATE_CASH_DRAWER_PIN_FAILED,
		LOGIN_USER_FAILED,
		LOGIN_USER_INVALID_ACCOUNT,
		GET_ITEM_LIST_FAILED,
		GET_INVOICE_ID_FAILED,
		INSERT_INVOICE_FAILED,
		INSERT_ITEM_FAILED,
		GET_INVOICE_LIST_FAILED,
		GET_INVOICE_DETAILS_FAILED,
		GET_ITEM_AVAILABILITY_FAILED,
		INSUFFICIENT_ITEM_AVAILABILITY,
		ITEM_IS_NOT_AVAILABLE,
		GET_TAB_LIST_FAILED,
		GET_IMAGE_FAILED,
		INSERT_CATEGORY_FAILED,
		GET_ACCOUNT_TYPE_LIST_FAILED,
		EDIT_ACCOUNT_FAILED,
		EDIT_ITEM_FAILED,
		DELETE_ITEM_FAILED,
		GET_DISCOUNT_LIST_FAILED,
		VOID_INVOICE_FAILED,
		INVALID_CODE,
		FILL_THE_CODE_MESSAGE,
		VALIDATE_FAILED,
		USERNAME_AND_PASSWORD_LENGTH_SHORT,
		DIFFERENT_VERSION,
		NO_BRANCH_CAN_ACCESS,
		LOGOUT_USER_FAILED,
		GET_BRANCH_LIST_FAILED,
		INSERT_BRANCH_FAILED,
		GET_BRANCH_STATUS_FAILED,
		OPEN_SALE,
		OPEN_SALE_FAILED,
		SALE_ALREADY_OPEN,
		CLOSE_SALE_FAILED,
		SALE_ALREADY_CLOSED,
		GET_SALES_LIST_FAILED,
		GET_SALES_DETAILS_FAILED,
		UPDATE_SALE_ID_FAILED,
		SELECT_BRANCH_FAILED,
		GET_ORDER_CART_LIST_FAILED,
		GET_TABLE_LIST_FAILED,
		GET_REMARK_LIST_FAILED,
		GET_ORDER_STATUS_LIST_FAILED,
		GET_ACTION_STATUS_LIST_FAILED,
		UPDATE_ORDER_CART_ITEM_REMARK_FAILED,
		CONFIRM_ORDER_CART_ITEM_FAILED,
		GET_ORDER_LIST_FAILED,
		CLEAR_TABLE_FAILED,
		UPDATE_TABLE_NO_OF_PERSON_FAILED,
		UPDATE_TABLE_CUSTOMER_NAME_FAILED,
		INVALID_PERSON_NO,
		CHANGE_ORDER_POSITION_FAILED,
		ORDER_POSITION_REMAIN,
		UPDATE_STATUS_FAILED,
		INVALID_PREPARE_TOTAL,
		MAKE_PAYMENT_FAILED,
		GET_ALL_CHARGES_FAILED,
		SWAP_TABLE_FAILED,
		GET_PACKING_LIST_FAILED,
		UPDATE_ALL_CHARGES_FAILED,
		ADD_PACKING_ITEM_FAILED,
		EDIT_PACKING_ITEM_FAILED,
		REMOVE_PACKING_ITEM_FAILED,
		ITEM_NAME_CANNOT_BE_EMPTY,
		EXPORT_SALES_REPORT_FAILED,
		UPDATE_PRINTED_ORDER_STATUS_FAILED,
		GET_CATEGORY_PRIOR_FAILED,
		GET_PACKING_ORDER_LIST_FAILED,
		INVALID_PIN,
		DUPLICATED_PIN,
		CUSTOMER_NOT_YET_CHECK_OUT,
	}
	
	// Extracts the content of the <ns:return> element of the response
	private String ClearXMLTag(String result)
	{
		// 11 is the length of "<ns:return>", so start lands on the first content character. For
		// "<ns:return>a&amp;b</ns:return>" the result is "a&b". Without a closing tag, end is -1
		// and substring throws.
		int start = result.indexOf("<ns:return>")+11;
		int end = result.indexOf("</ns:return>");
		return result.substring(start,end).replace("&amp;", "&");
	}
	
	
}
