/*
 * Builds the kitchen screen's frame from the kitchenbase layout: a tab bar, a bottom content area
 * and a background. It creates four TabItems, each keyed by the hashCode string of its view, and
 * keeps a second map from the tab's drawable id to that key. UpdateTab lays out the bar from an
 * array of drawable ids, turning unknown ids into blank spacers. A tab click goes through
 * onClickListener to SetTab(String), which highlights the tab and asks MainActivity for a screen
 * or a logout confirmation. Logout posts a request and reports any error on the UI thread.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KitchenBase
{
	private RelativeLayout kitchenBaseBackground;
	private LinearLayout kitchenBaseTabBar;
	private LinearLayout kitchenBaseBottomView;
	
	private View mainView;
	private MainActivity mainActivity;
	
	private Map<String, TabItem> tabItemList;
	private Map<Integer, String> tabItemMap;
	
	/**
	 * InitTab must run before SetTab(true), because UpdateTab looks ids up in tabItemMap, which
	 * InitTab fills; called earlier, every slot would become a blank spacer.
	 */
	public KitchenBase(MainActivity activity)
	{
		mainActivity = activity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.kitchenbase, null);
		
		kitchenBaseBackground = (RelativeLayout)mainView.findViewById(R.id.kitchenBase_Background);
		kitchenBaseTabBar = (LinearLayout)mainView.findViewById(R.id.kitchenBase_TabBar);
		kitchenBaseBottomView = (LinearLayout)mainView.findViewById(R.id.kitchenBase_BottomView);
		
		tabItemList = new HashMap<String, TabItem>();
		tabItemMap = new HashMap<Integer, String>();
		
		InitTab();
		
		SetTab(true);
	}
	
	public void InitTab()
	{
		// The two arrays are paired by index, so tabItems[i] and tabItems2[i] go into the same
		// TabItem; tabItems2 must be at least as long as tabItems.
		int[] tabItems = {R.drawable.tab_currentorder, R.drawable.tab_pastorder, R.drawable.tab_setting, R.drawable.tab_logout};
		int[] tabItems2 = {R.drawable.tab_currentorder2, R.drawable.tab_pastorder2, R.drawable.tab_setting2, R.drawable.tab_logout2};
		
		for(int i = 0; i < tabItems.length; i++)
		{
			TabItem tabItem = new TabItem(mainActivity, tabItems[i], tabItems2[i], onClickListener);
			tabItem.GetView().setLayoutParams(Utilities.EQUALWIDTHPARAMS);
			
			// onClick later receives the same view object, so v.hashCode() + "" gives back this
			// exact key.
			tabItemList.put(tabItem.GetView().hashCode() + "", tabItem);
			tabItemMap.put(tabItems[i], tabItem.GetView().hashCode() + "");
		}
	}
	
	public void SetBackgroundColor(int color)
	{
		kitchenBaseBackground.setBackgroundColor(color);
	}
	
	/**
	 * Lays out nine slots: current order, past order, settings only when kitchen is true, five
	 * zeros, and logout. Zero is never in tabItemMap, so those slots become spacers. With kitchen
	 * false there are six spacers and three tabs.
	 */
	public void SetTab(boolean kitchen)
	{
		UpdateTab(new int[] {
				R.drawable.tab_currentorder, 
				R.drawable.tab_pastorder, 
				kitchen?R.drawable.tab_setting:0,
				0,
				0,
				0,
				0,
				0,
				R.drawable.tab_logout
		});
	}
	
	protected View.OnClickListener onClickListener = new View.OnClickListener()
	{	
		@Override
		public void onClick(View v)
		{
			SetTab(v.hashCode() + "");
		}
	};
	
	/**
	 * Compares views by reference. Only the matching tab gets UpdateImage(); every other tab is
	 * Reset().
	 */
	public void TabSelected(View v)
	{
		for(TabItem tabItem : tabItemList.values())
		{
			if(v == tabItem.GetView())
			{
				// set selected
				tabItem.UpdateImage();
			}
			else
			{
				tabItem.Reset();
			}
		}
	}

	public void LogoutConfirmation()
	{
		Utilities.PromptDialog(mainActivity, "Confirmation", "Logout " + mainActivity.userName + "?", "Yes", "No", logoutListener, null);
	}
	
	/**
	 * LogoutUser copies userName and password into the request when it is called, so it must run
	 * before ClearUserData.
	 */
	protected View.OnClickListener logoutListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			mainActivity.PrepareForLogout();
			LogoutUser();
			mainActivity.ClearUserData();
		}
	};
	
	/**
	 * Shows the loading prompt, which only the callback hides again. ClearParams runs before the
	 * new parameters are added, so values set for an earlier call are not sent with this one.
	 */
	public void LogoutUser()
	{
		Utilities.PromptLoading(mainActivity, true);
		
		mainActivity.networkConnection.SetMethodName("logoutUser");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("username", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		
		Utilities.Debug(mainActivity.userName);
		
		mainActivity.networkConnection.PostResult(logoutUserCallBack);
	}
	
	protected NetworkResultCallBack logoutUserCallBack = new NetworkResultCallBack()
	{
		public void Callback(final String result)
		{
			// The result may arrive off the UI thread, so the dialog and loading updates are
			// posted to it.
			mainActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					String errorMessage = "";
					
					
			    	try 
			    	{
			    		// A null or empty reply and a JSON parse error both give the generic
			    		// message. A nonzero "result" shows the server's errorMessage. The loading
			    		// prompt is hidden on every path.
			    		if(result == null || result.equals(""))
			    		{
			    			errorMessage = "Failed to Logout user";
			    		}
			    		else
			    		{
			    			JSONObject resultObject = new JSONObject(result);
			    			
			    			if(resultObject.getInt("result") != 0)
			    			{
			    				errorMessage = resultObject.getString("errorMessage");
			    			}
			    		}
			    	} 
			    	catch (JSONException e) 
			    	{
			    		e.printStackTrace();
			    		
			    		errorMessage = "Failed to Logout user";
					}
			    	
			    	if(!errorMessage.equals(""))
			    	{
			    		Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
			    	}
			    	
			    	Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	/**
	 * An unknown key is ignored. Only the four base drawable ids are matched, and the tab is
	 * highlighted before the screen changes.
	 */
	public void SetTab(String viewId)
	{
		if(tabItemList.containsKey(viewId))
		{
			TabItem tabItem = tabItemList.get(viewId);
			TabSelected(tabItem.GetView());
			
			switch(tabItem.GetImageId())
			{
				case R.drawable.tab_currentorder:
					mainActivity.SetScreen(MainActivity.SCREEN.KITCHENCURRENTORDERLIST);
					break;
					
				case R.drawable.tab_pastorder:
					mainActivity.SetScreen(MainActivity.SCREEN.KITCHENPASTORDERLIST);
					break;
					
				case R.drawable.tab_setting:
					mainActivity.SetScreen(MainActivity.SCREEN.SETTING);
					break;
					
				case R.drawable.tab_logout:
					LogoutConfirmation();
					break;
			}
		}
	}
	
	public void ResetTab()
	{
		for(TabItem tabItem : tabItemList.values())
		{
			tabItem.Reset();
		}
	}
	
	/**
	 * A null array leaves the bar unchanged. Otherwise the bar is rebuilt in order: mapped ids add
	 * their tab's view, and unmapped ids such as 0 add a weight-1 empty view, so the tabs and gaps
	 * share the width.
	 */
	public void UpdateTab(int[] tabItems)
	{
		if(tabItems != null)
		{
			kitchenBaseTabBar.removeAllViews();
			
			for(int i = 0; i < tabItems.length; i++)
			{
				
				if(tabItemMap.containsKey(tabItems[i]))
				{
					String tabKey = tabItemMap.get(tabItems[i]);
					
					// check if assigned value exists
					if(!tabKey.equals("") && tabItemList.containsKey(tabKey))
					{
						TabItem tabItem = tabItemList.get(tabKey);
						
						kitchenBaseTabBar.addView(tabItem.GetView());
					}
					
				}
				else
				{
					// add empty view
					LinearLayout emptyView = new LinearLayout(mainActivity);
					emptyView.setLayoutParams(Utilities.GetWidthParams(1f));
					
					kitchenBaseTabBar.addView(emptyView);
				}
			}
		}
	}
	
	/**
	 * Passing null simply empties the bottom area; any earlier view is always removed first.
	 */
	public void SetBottomView(View v)
	{
		kitchenBaseBottomView.removeAllViews();
		
		if(v != null)
		{
			v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
			kitchenBaseBottomView.addView(v);
		}
	}
	
	public View GetView()
	{
		return mainView;
	}
}
