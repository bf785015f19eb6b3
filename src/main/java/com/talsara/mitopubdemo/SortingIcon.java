/*
 * Provides a white " > " text label in the Futura medium typeface, turned 90 degrees at
 * construction. GetView detaches it from any current parent before handing it out, so one instance
 * can be moved between layouts.
 */
package com.talsara.mitopubdemo;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

public class SortingIcon {

	private MainActivity mainActivity;
	
	private TextView sortingIconTextView;

	public SortingIcon(MainActivity activity) {
		mainActivity = activity;			
		sortingIconTextView = new TextView(mainActivity);
		sortingIconTextView.setLayoutParams(Utilities.WRAPPARENTPARAMS);
		sortingIconTextView.setTextColor(Color.WHITE);

		sortingIconTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		sortingIconTextView.setText(" > ");
		SetRotation(90);
	}
	
	public void SetRotation(float f) {
		// Before API 11 views have no rotation property, so a 1 ms animation with fillAfter keeps
		// the rotated frame on screen; newer devices set the rotation directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			RotateAnimation rotation = new RotateAnimation(0f, f);
			rotation.setDuration(1);
			rotation.setFillAfter(true);
			sortingIconTextView.startAnimation(rotation);
		}
		else {
			SetHoneyCombRotation(f);
		}
	}
	
	@TargetApi(11)
	public void SetHoneyCombRotation(float f) {
		sortingIconTextView.setRotation(f);
	}
	
	public void Remove() {
		ViewGroup parentViewGroup = (ViewGroup) sortingIconTextView.getParent();
		if (parentViewGroup != null) {
			parentViewGroup.removeView(sortingIconTextView);
		}
	}

	/**
	 * A view may have only one parent, so it is removed from the old one before the caller adds it
	 * elsewhere.
	 */
	public TextView GetView() {		
		Remove();
		return sortingIconTextView;
	}
}
