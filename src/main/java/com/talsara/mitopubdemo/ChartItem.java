/*
 * One animated vertical bar of the chart, in which the inflated view stacks an empty space area
 * above a colored value area. Their layout weights always sum to 100, so the value area's weight
 * is the bar height in percent. SetData stores the target percentage, display text and axis
 * maximum and resets the bar to empty, and ResetAnimation then starts a background thread that
 * raises the height in steps, posting each frame to the UI thread. Resize sets the fixed size used
 * inside the horizontal scroll, and Destroy drops the view references, which stops frame updates.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChartItem {
	private MainActivity mainActivity;
	
	private View mainView;
	private TextView chartItemTitle;
	private TextView chartItemValue;
	private LinearLayout chartItemSpaceRect;
	private LinearLayout chartItemValueRect;
	private LinearLayout chartItemBaseValueRect;

	private int maxValue = 0;
	private String value = "";
	private int percentage = 0;
	/**
	 * Height currently drawn, in percent; the animation thread writes it and the UI runnables read
	 * it.
	 */
	private double animPercentage = 0;
	/**
	 * Percent added per 50 ms frame.
	 */
	private int animSpeed = 3;
	
	public float itemWeight;
	public int itemWidth;
	public int itemHeight;
	
	/**
	 * Animation thread from the last ResetAnimation call, replaced on every call.
	 */
	private Thread thread;
	
	public ChartItem(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		
		mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.chart_item, null);
		
		chartItemTitle = (TextView) mainView.findViewById(R.id.chartItem_ValueTitle);
		chartItemTitle = Utilities.SetFont(this.mainActivity, chartItemTitle, this.mainActivity.futuraLTMediumTypeFace);
		chartItemValue = (TextView) mainView.findViewById(R.id.chartItem_Value);
		chartItemValue = Utilities.SetFont(this.mainActivity, chartItemValue, this.mainActivity.futuraLTMediumTypeFace);
		chartItemSpaceRect = (LinearLayout) mainView.findViewById(R.id.chartItem_SpaceRect);
		chartItemValueRect = (LinearLayout) mainView.findViewById(R.id.chartItem_ValueRect);
		chartItemBaseValueRect = (LinearLayout) mainView.findViewById(R.id.chartItem_BaseValueRect);
	}
	
	/**
	 * Only stores and displays; the bar starts empty (space weight 100, value weight 0) until
	 * ResetAnimation runs.
	 */
	public void SetData(String title, int percentage, String value, int maximumValue, int color){
		this.percentage = percentage;
		this.maxValue = maximumValue;
		this.value = value;
		
		chartItemTitle.setText(title);
		chartItemValue.setText(value);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 100);
		chartItemSpaceRect.setLayoutParams(param);
		
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0);
		chartItemValueRect.setLayoutParams(param);
		chartItemValueRect.setBackgroundColor(color);
		chartItemBaseValueRect.setBackgroundColor(color);
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0);
	}
	
	public void ResetAnimation(){
		// Any earlier animation thread is interrupted and its reference dropped before counting
		// restarts from 0.
		if(thread != null){
			thread.interrupt();
			thread = null;
		}
		animPercentage = 0;
		
		thread = new Thread(){
            @Override
            public void run(){
            	// Steps by animSpeed and clamps at the target, e.g. a target of 70 goes 3, 6, ...
            	// 69, then 72 clamped to 70: 24 frames, about 1.2 seconds with the 50 ms sleep. A
            	// target of 0 or less draws nothing.
            	while(animPercentage < percentage){
            		//set left rect weight
            		animPercentage += animSpeed;
            		if(animPercentage > percentage){
            			animPercentage = percentage;
            		}
            		animPercentage = (double) Utilities.RoundTwoDecimals(animPercentage);
            		
            		mainActivity.runOnUiThread(new Runnable() {
            			public void run(){
            				try{
            					// Destroy nulls this field, so frames posted after the bar was
            					// removed do nothing; the surrounding catch swallows any other
            					// failure during a frame.
            					if(chartItemSpaceRect != null){
            						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) (100 - animPercentage));
                        			chartItemSpaceRect.setLayoutParams(param);
                        			
                        			param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) animPercentage);
                        			chartItemValueRect.setLayoutParams(param);
                        			
                        			// Intermediate frames show the value implied by the current
                        			// height.
                        			double dispValue = animPercentage * maxValue / 100.0;
                        			// The last frame shows the stored text instead, because the
                        			// percentage was truncated: 70 percent of 16800 is 11760,
                        			// while the real value is 12000.
                        			String dispValueText = animPercentage == percentage ? value : Utilities.RoundTwoDecimalsInText(dispValue);
                        			chartItemValue.setText(dispValueText);
            					}
            				}catch(Exception e){
            					
            				}
            			}
                    });
                	
                	try{
        				sleep(50);
        			}catch(Exception e){
        				
        			}
            	}
            }
		};
		
		thread.start();
	}
	
	public void Resize(int width, int height, float weight){
		itemWidth = width;
		itemHeight = height;
		itemWeight = weight;
		
		//update for Horizontal Scrollview
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth, itemHeight, itemWeight);
		mainView.setLayoutParams(param);
	}
	
	/**
	 * Drops view references so pending animation frames skip their update; Chart removes the view
	 * from its row separately.
	 */
	public void Destroy(){
		chartItemTitle = null;
		chartItemValue = null;
		chartItemSpaceRect = null;
		chartItemValueRect = null;
		mainView = null;
	}
	
	public View GetView(){
		return mainView;
	}
}
