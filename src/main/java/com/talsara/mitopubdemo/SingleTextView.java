/*
 * Wraps one inflated singletext label in the Futura medium typeface and remembers the last string
 * set on it.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

public class SingleTextView {

	private MainActivity mainActivity;
	
	private View mainView;
	
	private TextView singleText;
	
	private String text;
	
	public  SingleTextView(MainActivity activity) {
		mainActivity = activity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.singletext,null);
		
		singleText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.singleText_Text), mainActivity.futuraLTMediumTypeFace);

	}
	
	public void SetData(String s) {
		text = s;
		singleText.setText(text);
	}
	
	/**
	 * Returns the cached string, not the label's text, so it is null until SetData is first
	 * called.
	 */
	public String GetText() {
		return text;
	}

	public View GetView() {
		return mainView;
	}
	
}
