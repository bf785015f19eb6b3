/*
 * Holds two replaceable content areas and three action buttons in an inflated layout, and forwards
 * edit, add and remove presses to a registered ModifyBaseCallBack. Callers fill the areas with
 * SetTopView and SetBottomView and place the whole layout through GetView. Presses made before
 * SetCallBack, or after it is given null, are ignored.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.LinearLayout;

public class ModifyBase
{
	private MainActivity mainActivity;
	private View mainView;
	private LinearLayout modifyBaseTopView, modifyBaseBottomView, modifyBaseEditButton, modifyBaseAddButton, modifyBaseRemoveButton;
	
	private ModifyBaseCallBack modifyBaseCallBack;
	
	public ModifyBase(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.modifybase, null);
		
		modifyBaseTopView = (LinearLayout)(mainView.findViewById(R.id.modifyBase_TopView));
		modifyBaseBottomView = (LinearLayout)(mainView.findViewById(R.id.modifyBase_BottomView));
		
		modifyBaseEditButton = (LinearLayout)(mainView.findViewById(R.id.modifyBase_EditButton));
		modifyBaseAddButton = (LinearLayout)(mainView.findViewById(R.id.modifyBase_AddButton));
		modifyBaseRemoveButton = (LinearLayout)(mainView.findViewById(R.id.modifyBase_RemoveButton));
		
		modifyBaseEditButton.setOnClickListener(onClickListener);
		modifyBaseAddButton.setOnClickListener(onClickListener);
		modifyBaseRemoveButton.setOnClickListener(onClickListener);
	}
	
	
	public void SetCallBack(ModifyBaseCallBack callBack)
	{
		this.modifyBaseCallBack = callBack;
	}
	
	/**
	 * Clears the top area first, so it holds only the given view, which is stretched to fill it;
	 * SetBottomView does the same for the bottom area.
	 */
	public void SetTopView(View v)
	{
		modifyBaseTopView.removeAllViews();
		v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		modifyBaseTopView.addView(v);
	}
	
	public void SetBottomView(View v)
	{
		v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		modifyBaseBottomView.removeAllViews();
		modifyBaseBottomView.addView(v);
	}
	
	
	
	/**
	 * Buttons are told apart by comparing view identity with the stored buttons, and any other
	 * view does nothing.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == modifyBaseEditButton)
			{
				if (modifyBaseCallBack != null)
				{
					modifyBaseCallBack.EditButtonPressed();
				}
			}
			else if(v == modifyBaseAddButton)
			{
				if (modifyBaseCallBack != null)
				{
					modifyBaseCallBack.AddButtonPressed();
				}
			}
			else if(v == modifyBaseRemoveButton)
			{
				if (modifyBaseCallBack != null)
				{
					modifyBaseCallBack.RemoveButtonPressed();
				}
			}
		}
	};
	

	
	public View GetView()
	{
		return mainView;
	}
}
