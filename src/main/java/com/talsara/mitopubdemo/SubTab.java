/*
 * Wraps a plain LinearLayout as a clickable tab whose background switches between two drawable
 * resources. The owner builds it with both resource ids and a shared click listener, adds
 * GetView() to its layout, and calls HighlightBackground to mark or unmark it; Destroy only drops
 * the view reference.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.LinearLayout;

public class SubTab 
{
	private MainActivity mainActivity;
	private LinearLayout mainView;
	private int backgroundId, highlightedId;
		
	/**
	 * Width fills the parent, height wraps content, and weight 0.1 shares space with siblings
	 * inside a weighted parent LinearLayout.
	 */
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f);
	
	public SubTab(MainActivity tempMainActivity, int tempBackgroundId, int tempHighlightedId, View.OnClickListener onClickListener)
	{
		mainActivity = tempMainActivity;
		backgroundId = tempBackgroundId;
		highlightedId = tempHighlightedId;
		
		// Construct the view for display
		mainView = new LinearLayout(mainActivity);
		
		mainView.setBackgroundResource(backgroundId);
		mainView.setOnClickListener(onClickListener);
		
		mainView.setLayoutParams(params);
	}
	
	// Highlight the background
	public void HighlightBackground(boolean tempHighlight)
	{
		mainView.setBackgroundResource((tempHighlight) ? highlightedId : backgroundId);
		
		mainView.setLayoutParams(params);
	}
	
	public int GetImageId()
	{
		return backgroundId;
	}
	
	public void Destroy()
	{
		mainView = null;
	}
	
	public View GetView()
	{
		return mainView;
	}
}
