/*
 * Queues image requests and serves them one at a time on a single background thread. LoadImage
 * appends a request and calls QueueSystem, which starts a thread only when none is running. The
 * thread sends a blocking getImage request for the head of the list, passes the encoded image
 * string to its callback, removes the entry, and repeats until the list is empty. The static
 * mainActivity must be set before any load, because the thread uses its network connection and
 * credentials.
 */
package com.talsara.mitopubdemo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader
{
	/** Pull images from server **/
	/** Main Activity **/
	public static MainActivity mainActivity;
	
	/** Runnable Item List **/
	private static ArrayList<ImageRunnable> imageRunnableList = new ArrayList<ImageRunnable>();
	
	/** Handles Loop of Image List and Proceeds **/
	private static boolean processing = false;
	/**
	 * processing is read and written only under the class lock; it is true from thread creation
	 * until the loop finishes.
	 */
	private static Thread processThread;
	
	/** ----- Add Image to Queue ---------- **/
	public static synchronized void LoadImage(String imageUrl, ImageLoaderCallBack imageLoaderCallBack)
	{
		/** Instantiate ImageRunnable **/
		ImageRunnable imageRunnable = new ImageRunnable(imageUrl, imageLoaderCallBack);
		
		/** Insert as queue **/
		imageRunnableList.add(imageRunnable);
		
		/** process queue system **/
		QueueSystem();
	}
	
	/** ----- Queing System ---------- **/
	public static synchronized void QueueSystem()
	{
		/** Queing System **/
		if(!processing && imageRunnableList.size() > 0)
		{
			// Set before the thread starts, so a concurrent LoadImage call does not start a second
			// thread.
			processing = true;
			processThread = new Thread()
			{
				@Override
				public void run()
				{
					LoadImageThread();
				}
			};
			processThread.start();
		}
	}
	
	/** ----- Load Image Thread ---------- **/
	public static void LoadImageThread()
	{
		do
		{
			/** Get First Item **/
			ImageRunnable imageRunnable;
			synchronized(ImageLoader.class)
			{
				// Peeks without removing, so the entry stays queued while it is being fetched.
				imageRunnable = imageRunnableList.isEmpty() ? null : imageRunnableList.get(0);
			}
			if(imageRunnable != null)
			{
				String imageUrl = imageRunnable.imageUrl;
				ImageLoaderCallBack imageLoaderCallBack = imageRunnable.imageLoaderCallBack;
				// A null or empty URL skips the request, but the entry is still removed below.
				if(imageUrl != null && !imageUrl.equals(""))
				{
					/** Request Image **/
					mainActivity.networkConnection.SetMethodName("getImage");
					mainActivity.networkConnection.ClearParams();
					mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
					mainActivity.networkConnection.AddParams("password", mainActivity.password);
					mainActivity.networkConnection.AddParams("imageId", imageUrl+"");
					// This PostResult form returns the reply string to this thread.
					String result = mainActivity.networkConnection.PostResult();

					if (result != null)
					{
						try
						{
							if (!result.equals(""))
							{
								JSONObject jsonObj = new JSONObject(result);
								if (jsonObj.getInt("result") == 0)
								{
									String encodedImage = jsonObj.getString("image");
									// The callback runs on the loader thread, not the UI thread.
									if(imageLoaderCallBack != null)
										imageLoaderCallBack.ImageLoaded(encodedImage);
								}
								else
									Utilities.Debug("Error:" + jsonObj.getString("errorMessage"));
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				imageRunnable.Destroy();
				
				/** Remove first item **/
				synchronized(ImageLoader.class)
				{
					// Removes this exact entry; if KillProcess has already emptied the list,
					// nothing is removed.
					if(imageRunnableList.size() > 0) 
						imageRunnableList.remove(imageRunnable);
				}
				
				/** Garbage Collection**/
				System.gc();
			}
		}
		/** Automatic loop the queue system **/
		while(imageRunnableList.size() > 0);
		
		/** Stopped processing **/
		synchronized(ImageLoader.class)
		{
			processing = false;
			// Resetting the flag and rechecking under the lock starts a new thread for any request
			// added after the loop's last size check.
			QueueSystem();
		}
	}
	
	/** ----- Clear Processes ---------- **/
	public static synchronized void KillProcess()
	{
		// Each pending entry is destroyed before the list is emptied.
		for(ImageRunnable runnable: imageRunnableList)
			runnable.Destroy();
		imageRunnableList.clear();
		
		/** Kill Thread if available **/
		if(processThread != null)
		{
			processThread.interrupt();
			processThread = null;
		}
	}
}
