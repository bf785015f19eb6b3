package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Popup of sub tabs anchored at a given screen position. Selecting a tab switches the MainActivity
 * screen.
 */
public class SubBar {

	private int selectedTab;
	
	// UI
	// Store the context activity.
	private MainActivity mainActivity;
	// Store the parent view.
	private View mainView;
	// Store the PopUp Dialog
	private Dialog subBarDialog;
	// Store the list of subtabs.
	private LinearLayout subBarTabList;
	private Map<String, SubTab> subTabList;

	/*
	 * Initialize the parent view and popup
	 */
	public SubBar(MainActivity mainActivity, final int posX, final int posY) {
		// Initialize inflater
		this.mainActivity = mainActivity;

		// Initialize parent view
		mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.subbar, null);
		
		// Initialize the layout
		subBarTabList = (LinearLayout) mainView.findViewById(R.id.subBar_TabList);
		subTabList = new HashMap<String, SubTab>();

		subBarDialog = new Dialog(this.mainActivity);
		subBarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		subBarDialog.setContentView(mainView);
		subBarDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touching outside cancels the dialog. onCancelListener then destroys this bar, so a new
		// SubBar is needed afterwards.
		subBarDialog.setCanceledOnTouchOutside(true);

		subBarDialog.setOnCancelListener(onCancelListener);

		WindowManager.LayoutParams wmlp = subBarDialog.getWindow().getAttributes();
		// With TOP|LEFT gravity, x and y are offsets from the top-left corner instead of from the
		// centre.
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		wmlp.x = posX; // x position
		wmlp.y = posY; // y position

		subBarDialog.hide();

	}
	
	/*
	 * Update the layout of the dialog based on the device's screen's width and
	 * height and also current number of Sub Tab.
	 */
	public void UpdateLayout() {
		// Weight grows by 0.1 per tab; for example, 4 tabs give 0.4. Height 0 lets the weight
		// decide the size.
		subBarTabList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.1f * subTabList.size()));
		// Width is a third of the screen and height is an eighth per tab. For example, 4 tabs on
		// an 800-pixel screen give 400 pixels. The multiply comes before the divide, so less is
		// lost to integer division.
		subBarDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 3, (Utilities.SCREENHEIGHT * subTabList.size() / 8));
	}

	/*
	 * Add all sub tab methods.
	 */
	public void AddSubTab(int subTabImage, final int highlightedImage) {
		final LinearLayout tabLayout = new LinearLayout(mainActivity);
		tabLayout.setBackgroundResource(subTabImage);
		tabLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabLayout.setBackgroundResource(highlightedImage);
			}

		});
		final SubTab subTab = new SubTab(mainActivity, subTabImage, highlightedImage, onClickListener);
		// The key is the view's hashCode as text. onClickListener and base.SetTab identify tabs by
		// this same key.
		subTabList.put(subTab.GetView().hashCode() + "", subTab);
		subBarTabList.addView(subTab.GetView());
	}

	/*
	 * Show (true) or hide (false).
	 */
	public void Show(boolean show) {
		if (show) {
			subBarDialog.show();
			// Sizes are computed from the current tab count, so tabs added before Show are
			// included.
			UpdateLayout();
		} else {
			subBarDialog.hide();
		}
	}

	/*
	 * Method to handle when a Sub Tab is clicked.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks from views not registered through AddSubTab are ignored.
			if (subTabList.containsKey(v.hashCode() + "")) {
				SelectTab(v);
				mainActivity.base.SetTab(v.hashCode() + "");
			}
		}

	};

	/*
	 * OnCancelListener to handle when cancel was pressed.
	 */
	protected DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			mainActivity.base.RevertPreviousTab();
			// Destroy nulls the dialog and lists, so calling Show after a cancel throws.
			Destroy();
		}

	};

	/*
	 * Select a Sub Tab. Another sub tab will return back to its old color.
	 */
	public void SelectTab(View v) {
		for (SubTab subTab : subTabList.values()) {
			if (subTab.GetView() == v) {
				subTab.HighlightBackground(true);
				selectedTab = subTab.GetImageId();
				final int subTabImageId = subTab.GetImageId();
				// The screen switch is posted to the UI thread and runs after this click returns.
				// If another tab is selected before then, selectedTab no longer matches and the
				// switch in subTabPressed is skipped.
				new Thread() {

					@Override
					public void run() {
						mainActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								subTabPressed(subTabImageId);
							}

						});
					}

				}.start();
			} else {
				subTab.HighlightBackground(false);
			}
		}
	}
	
	/*
	 * Method to handle Sub Tab Pressed.
	 */
	public void subTabPressed(int R_Drawable_Id) {
		// Maps a tab drawable to its screen. An id with no case switches nothing but is still
		// stored in selectedTab. A new tab needs a case here.
		switch (R_Drawable_Id) {
			case R.drawable.sub_management:
				// SalesList Management Activity
				if (selectedTab == R.drawable.sub_management) {
					mainActivity.SetScreen(MainActivity.SCREEN.SALESLIST);
					// The bar is only hidden, not destroyed, so it can be shown again.
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_alltransaction:
				// SalesList All Transaction Activity
				if (selectedTab == R.drawable.sub_alltransaction) {
					mainActivity.SetScreen(MainActivity.SCREEN.TRANSACTION);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_todaysales:
				// SalesList Today Sales Activity
				if (selectedTab == R.drawable.sub_todaysales) {
					mainActivity.SetScreen(MainActivity.SCREEN.TODAYSALES);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_itemno:
				// SalesList Item No Activity
				if (selectedTab == R.drawable.sub_itemno) {
					mainActivity.SetScreen(MainActivity.SCREEN.BYITEM);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_touch:
				// SalesList Touch Activity
				if (selectedTab == R.drawable.sub_touch) {
					mainActivity.SetScreen(MainActivity.SCREEN.TOUCH);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_currentorder:
				// SalesList Current Order Activity
				if (selectedTab == R.drawable.sub_currentorder) {
					mainActivity.SetScreen(MainActivity.SCREEN.CURRENTORDERLIST);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_pastorder:
				// SalesList Past Order Activity
				if (selectedTab == R.drawable.sub_pastorder) {
					mainActivity.SetScreen(MainActivity.SCREEN.PASTORDERLIST);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_inventoryreport:
				// Inventory Report Activity
				if (selectedTab == R.drawable.sub_inventoryreport) {
					mainActivity.SetScreen(MainActivity.SCREEN.INVENTORYREPORT);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_stocklist:
				// Stock List Activity
				if (selectedTab == R.drawable.sub_stocklist) {
					mainActivity.SetScreen(MainActivity.SCREEN.INSERTPRODUCT);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_salarytierlist:
				// Salary Tier List Activity
				if (selectedTab == R.drawable.sub_salarytierlist) {
					mainActivity.SetScreen(MainActivity.SCREEN.SALARYTIERLIST);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_employeesalary:
				// Employee Salary List Activity
				if (selectedTab == R.drawable.sub_employeesalary) {
					mainActivity.SetScreen(MainActivity.SCREEN.EMPLOYEESALARYLIST);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_attendance:
				// Attended List Activity
				if (selectedTab == R.drawable.sub_attendance) {
					mainActivity.SetScreen(MainActivity.SCREEN.ATTENDANCELIST);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_employee_details:
				// Employee Details List Activity
				if (selectedTab == R.drawable.sub_employee_details) {
					mainActivity.SetScreen(MainActivity.SCREEN.EMPLOYEEDETAILSLIST);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_bluetooth:
				// Printer Setting Activity
				if (selectedTab == R.drawable.sub_bluetooth) {
					mainActivity.SetScreen(MainActivity.SCREEN.SETTING);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_useraccount:
				// User Account Activity
				if (selectedTab == R.drawable.sub_useraccount) {
					mainActivity.SetScreen(MainActivity.SCREEN.USERACCOUNT);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_productsettings:
				// Product Settings Activity
				if (selectedTab == R.drawable.sub_productsettings) {
					mainActivity.SetScreen(MainActivity.SCREEN.GLOBALSETTING);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_numberpad:
				// Number Pad Setting Activity
				if (selectedTab == R.drawable.sub_numberpad) {
					mainActivity.SetScreen(MainActivity.SCREEN.NUMBERPAD);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_chart:
				// Chart Setting Activity
				if (selectedTab == R.drawable.sub_chart) {
					mainActivity.SetScreen(MainActivity.SCREEN.CHART);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_discount:
				// Discount Setting Activity
				if (selectedTab == R.drawable.sub_discount) {
					mainActivity.SetScreen(MainActivity.SCREEN.DISCOUNT);
					subBarDialog.hide();
				}
				break;
			case R.drawable.sub_additionalcommission:
				// Additional Commission Setting Activity
				if (selectedTab == R.drawable.sub_additionalcommission) {
					mainActivity.SetScreen(MainActivity.SCREEN.ADDITIONALCOMMISSIONLIST);
					subBarDialog.hide();
				}
				break;
		}
		selectedTab = R_Drawable_Id;
	}

	/*
	 * Clear the object.
	 */
	public void Destroy() {
		// Do not set mainActivity to null since they are single instance.
		// remove all sub tabs view

		if (subTabList != null) {
			// The null checks let Destroy run more than once without failing.
			for (SubTab subtab : subTabList.values()) {
				subtab.Destroy();
			}
			subTabList.clear();
		}
		subTabList = null;
		if (subBarTabList != null)
			subBarTabList.removeAllViews();

		subBarTabList = null;
		if (subBarDialog != null)
			subBarDialog.dismiss();
		subBarDialog = null;

		mainView = null;
	}

}
