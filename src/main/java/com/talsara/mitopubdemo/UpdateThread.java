/*
 * Runs a background loop that posts UpdateProcessIn5sec to the UI thread every five seconds. About
 * once a minute it also posts UpdateProcess. The thread starts in the constructor, so until
 * SetCallBack is called, the posted runnables do nothing. KillThread sets the stop flag and
 * interrupts the thread so that the loop ends.
 */
package com.talsara.mitopubdemo;

public class UpdateThread {

	private Thread thread;
	private boolean stop;
	
	private MainActivity mainActivity;
	private UpdateThreadCallBack updateThreadCallBack;
	
	private long lastUpdateTime = 0;
	
	public UpdateThread(MainActivity context)
	{
		mainActivity = context;
		
		stop = false;
		
		thread = new RunningThread();
		thread.start();
		
	}
	
	/**
	 * This function is used to set call back interface 
	 */
	public void SetCallBack(UpdateThreadCallBack callBack){
		updateThreadCallBack = callBack;
	}
	
	public void UpdateProcess()
	{
		mainActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(updateThreadCallBack != null)
				{
					updateThreadCallBack.UpdateProcess();
				}
			}
		});
	}
	
	public void UpdateProcessIn5sec()
	{
		mainActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(updateThreadCallBack != null)
				{
					updateThreadCallBack.UpdateProcessIn5sec();
				}
			}
		});
	}
	
	public void KillThread()
	{
		if(thread.isAlive())
		{
			stop = true;
			thread.interrupt();
			thread = null;
		}
	}
	
	public class RunningThread extends Thread
	{
		
		public void run()
		{
			while(true && !stop)
			{
				UpdateProcessIn5sec();

				// The first pass runs right away because lastUpdateTime is 0. With 5-second ticks,
				// 60000 ms is not greater than 60000, so the next update comes at about 65
				// seconds.
				if(lastUpdateTime == 0 || (System.currentTimeMillis() - lastUpdateTime) > 1000 * 60)
				{
					lastUpdateTime = System.currentTimeMillis();
					UpdateProcess();
				}
				
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					// The interrupt from KillThread lands here, and the loop condition then sees
					// stop and exits.
					e.printStackTrace();
				}
			}
		}
	}
}
