/*
 * Carries one request's base URL, method name, encoded parameters and callback to a background
 * Connection thread. Clear nulls all four once the callback has run.
 */
package com.talsara.mitopubdemo;

public class NetworkData {

	public String urlAddress;
	public String methodName;
	public String params;
	public NetworkResultCallBack callBack;
	
	public NetworkData(String urlAddress,String methodName,String params,NetworkResultCallBack callBack){
		this.urlAddress = urlAddress;
		this.methodName = methodName;
		this.params = params;
		this.callBack = callBack;
	}
	
	public void Clear()
	{
		urlAddress = null;
		methodName = null;
		params = null;
		callBack = null;
	}
}
