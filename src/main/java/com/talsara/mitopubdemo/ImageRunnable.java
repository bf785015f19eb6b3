/*
 * Holds one queued image request: the image id sent to the server and the callback to notify.
 * Destroy clears both once ImageLoader is done with the entry.
 */
package com.talsara.mitopubdemo;

public class ImageRunnable
{
	/** ----- Members ---------- **/
	public String imageUrl;
	public ImageLoaderCallBack imageLoaderCallBack;
	
	/** ----- Constructor ---------- **/
	public ImageRunnable(String imageUrl, ImageLoaderCallBack imageLoaderCallBack)
	{
		this.imageUrl = imageUrl;
		this.imageLoaderCallBack = imageLoaderCallBack;
	}
	
	/** ----- Destroy Me ---------- **/
	public void Destroy()
	{
		this.imageUrl = null;
		this.imageLoaderCallBack = null;
	}
}
