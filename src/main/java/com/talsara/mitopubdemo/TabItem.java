/*
 * Inflates a clickable image tab that shows one of two image resources: the first one on creation
 * and after Reset, the second one after UpdateImage. The caller supplies the click listener and
 * places GetView() in its layout. GetImageId always returns the first resource, whichever image is
 * showing.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.ImageView;

public class TabItem 
{
	private MainActivity mainActivity;
	
	private View mainView;
	private ImageView tabItemImageView;

	private int imageId;
	private int imageId2;
	
	public TabItem(MainActivity tempMainActivity, int tempImageId, int tempImageId2, View.OnClickListener onClickListener)
	{
		mainActivity = tempMainActivity;
		
		imageId = tempImageId;
		imageId2 = tempImageId2;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.tab_item, null);

		tabItemImageView = (ImageView) mainView.findViewById(R.id.tabItem_Image);
		tabItemImageView.setImageResource(tempImageId);
		
		// Set on click listener
		mainView.setOnClickListener(onClickListener);
	}
	
	// Update the image based on the status change
	public void UpdateImage()
	{
		// Set image
		tabItemImageView.setImageResource(imageId2);	
	}
	
	public int GetImageId()
	{
		return imageId;
	}

	// Restore the default image
	public void Reset()
	{
		tabItemImageView.setImageResource(imageId);
	}
	
	public View GetView()
	{
		return mainView;
	}
}
