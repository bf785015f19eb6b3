/*
 * Shows a small, untitled, non-cancelable dialog with a transparent window that holds an animated
 * image while work runs. The dialog and its AnimationDrawable are built once in the constructor
 * and then switched on and off by Show. Hiding is posted to the UI thread, and the show flag lets
 * a later Show(true) cancel a pending hide. ChangeImage and LoadingThread give a separate
 * frame-by-frame path that swaps numbered drawables on the UI thread every 200 ms while stop is
 * false.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class LoadingDialog {
	private MainActivity mainActivity;
	private View mainView;
	private Dialog loadingDialog;
	private ImageView loadingAnimationImageView;
	private Thread thread;
	private boolean stop;
	
	private String loadingAnimationText = "loadinganim";
	private int loadingAnimationNo = 1;
	private AnimationDrawable loadingViewAnim = null;
	/**
	 * Last value passed to Show; the posted hide task reads it and skips hiding if the dialog was
	 * shown again in the meantime.
	 */
	private boolean show;
	
	public LoadingDialog(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.loading, null);
		
        loadingAnimationImageView = (ImageView) mainView.findViewById(R.id.loading_Animation);
        
		loadingDialog = new Dialog(mainActivity);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		loadingDialog.setContentView(mainView);
		loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);
		UpdateLayout();
		
		loadingAnimationImageView.setVisibility(View.GONE);
		// The cast on the next line needs this background to inflate as an AnimationDrawable,
		// otherwise the constructor throws ClassCastException.
		loadingAnimationImageView.setBackgroundResource(R.layout.loading_anim);
		loadingViewAnim = (AnimationDrawable) loadingAnimationImageView.getBackground();
		
		loadingDialog.hide();
		this.show = false;
	}

	public void UpdateLayout() {
		// Integer division: on a 1280x800 screen the window becomes 160x133 pixels.
		loadingDialog.getWindow().setLayout(Utilities.SCREENWIDTH/8, Utilities.SCREENHEIGHT/6);
	}
	
	public class LoadingThread extends Thread {
        public void run() {
             // Each pass queues one frame change and sleeps 200 ms; an interrupted sleep is
             // swallowed, so only stop ends the loop.
             while (stop == false)
              {
            	 ChangeImage();
                  try {
                      Thread.sleep(200);
                  } catch (Exception e) {
                  }
              }    
           
        }
   }

	public void ChangeImage(){
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				// cycles through the drawables loadinganim1 .. loadinganim4
				int loadingAnimationIdentify = mainActivity.getResources().getIdentifier(loadingAnimationText + loadingAnimationNo, "drawable", mainActivity.getPackageName());
				loadingAnimationImageView.setImageResource(loadingAnimationIdentify);
				loadingAnimationNo = loadingAnimationNo + 1;
				if(loadingAnimationNo > 4){
					loadingAnimationNo = 1;
				}
			}
		});
		
	}
	
	public void Show(boolean value){
		if(value == true){
			show = true;
			loadingAnimationImageView.setVisibility(View.VISIBLE);
			loadingDialog.show();
			loadingViewAnim.start();
		}else{
			show = false;
			// Routing the hide through a new thread and runOnUiThread makes it run as a queued UI
			// task rather than inline.
			new Thread() {
			    public void run() {
			        mainActivity.runOnUiThread(new Runnable() {
			            public void run() {
			            	if (show) {
			            		return;
			            	}
			            	loadingViewAnim.stop();
					        loadingDialog.hide();
					        loadingAnimationImageView.setVisibility(View.GONE);
			            }
			        });
			    }
			}.start();
			
		}
	}
}
