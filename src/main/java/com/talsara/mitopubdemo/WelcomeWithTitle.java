/*
 * Builds a header bar that shows a section breadcrumb (an icon plus a title, a separator and a
 * child title), the signed-in user's name with a role icon, and a date-and-time line. The
 * constructor inflates the layout once and caches each child view, so every other method only
 * rewrites those cached views. GetView hands the root to whoever places it on screen, and DeAttach
 * pulls it out of its current parent so it can be placed elsewhere. SetTitleByImageId fills the
 * whole breadcrumb from a drawable id, SetChildTitle can later overwrite just its last part, and
 * UpdateTime rewrites the clock text on each call it receives through WelcomeCallBack.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

public class WelcomeWithTitle implements WelcomeCallBack {
	private MainActivity mainActivity;
	/**
	 * Root of the inflated layout, created with no parent, so it appears nowhere until a caller
	 * adds GetView() to a container, and the XML root's layout attributes are not applied at
	 * inflation.
	 */
	private View mainView;
	/**
	 * Container that holds the section icon; SetTitleByImageId empties it and adds one fresh
	 * TabItem view for each recognized id.
	 */
	private LinearLayout welcomeWithTitleIcon;
	private TextView welcomeWithTitleDateTimeTextView;
	private TextView welcomeWithTitleMessageTextView;
	/**
	 * Holds the " > " separator between the title and the child title, or an empty string for
	 * sections with no child.
	 */
	private TextView welcomeWithTitleParentOfTextView;
	private TextView welcomeWithTitleChildTextView;
	private TextView welcomeWithTitleTextView;
	/**
	 * Role icon beside the user's name; its image is set only by SetWelcomeMessage, so it shows
	 * whatever the layout defines until then.
	 */
	private ImageView welcomeWithTitleAccountIcon;
	
	public WelcomeWithTitle(MainActivity act) {
		mainActivity = act;
		// Passing null as the parent keeps the view detached so the owner can decide where to add
		// it.
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.welcomewithtitle, null);
		welcomeWithTitleIcon = (LinearLayout) mainView.findViewById(R.id.welcomeWithTitle_Icon);
		welcomeWithTitleTextView = (TextView) mainView.findViewById(R.id.welcomeWithTitle_Title);
		// SetFont returns a TextView that is stored back into the field, so later setText calls go
		// to the returned reference. The title, separator, child and message views get the medium
		// typeface.
		welcomeWithTitleTextView = Utilities.SetFont(mainActivity, welcomeWithTitleTextView, mainActivity.futuraLTMediumTypeFace);
		welcomeWithTitleParentOfTextView = (TextView) mainView.findViewById(R.id.welcomeWithTitle_ParentOf);
		welcomeWithTitleParentOfTextView = Utilities.SetFont(mainActivity, welcomeWithTitleParentOfTextView, mainActivity.futuraLTMediumTypeFace);
		welcomeWithTitleChildTextView = (TextView) mainView.findViewById(R.id.welcomeWithTitle_Child);
		welcomeWithTitleChildTextView = Utilities.SetFont(mainActivity, welcomeWithTitleChildTextView, mainActivity.futuraLTMediumTypeFace);
		welcomeWithTitleMessageTextView = (TextView) mainView.findViewById(R.id.welcomeWithTitle_WelcomeMessage);
		welcomeWithTitleMessageTextView = Utilities.SetFont(mainActivity, welcomeWithTitleMessageTextView, mainActivity.futuraLTMediumTypeFace);
		welcomeWithTitleDateTimeTextView = (TextView) mainView.findViewById(R.id.welcomeWithTitle_DateTime);
		// The date line is the one text view given the book typeface instead of the medium one.
		welcomeWithTitleDateTimeTextView = Utilities.SetFont(mainActivity, welcomeWithTitleDateTimeTextView, mainActivity.futuraLTBookTypeFace);
		
		welcomeWithTitleAccountIcon = (ImageView) mainView.findViewById(R.id.welcomeWithTitle_AccountIcon);		
	}
	
	/**
	 * Every recognized id runs the same steps: empty the icon container, build a TabItem passing
	 * the same drawable twice with null as the last argument, stretch its view to match the
	 * parent, add it, then set title, separator and child texts. For example
	 * R.drawable.title_stocklist gives "INVENTORY > PRODUCT LIST".
	 */
	public void SetTitleByImageId(int imageId){
		switch (imageId){
		case R.drawable.title_employeedetails:
			// Clearing first keeps the container at one icon; without it each call would stack
			// another icon beside the previous ones.
			welcomeWithTitleIcon.removeAllViews();
			TabItem item = new TabItem(mainActivity,R.drawable.title_employeedetails,R.drawable.title_employeedetails,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("SALARY");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("EMPLOYEE DETAILS");
			break;
		case R.drawable.title_tierlist:
			welcomeWithTitleIcon.removeAllViews();
			// item was declared in the first case; a switch body is one scope, so later cases
			// reuse the variable and each assigns it before use.
			item = new TabItem(mainActivity,R.drawable.title_tierlist,R.drawable.title_tierlist,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("SALARY");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("SALARY TIER");
			break;
		case R.drawable.title_employeesalary:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_employeesalary,R.drawable.title_employeesalary,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("SALARY");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("EMPLOYEE SALARY");
			break;
		case R.drawable.title_employeesalarydetails:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_employeesalarydetails,R.drawable.title_employeesalarydetails,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("SALARY");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("EMPLOYEE SALARY DETAILS");
			break;
		case R.drawable.title_additionalcommission:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_additionalcommission,R.drawable.title_additionalcommission,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("SALARY");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("ADDITIONAL COMMISSION");
			break;
		case R.drawable.title_inventoryreport:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_inventoryreport,R.drawable.title_inventoryreport,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("REPORTS");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("INVENTORY REPORT");
			break;
		case R.drawable.title_management:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_management,R.drawable.title_management,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("REPORTS");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("SALES REPORT - ALL");
			break;
		case R.drawable.title_todaysales:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_todaysales,R.drawable.title_todaysales,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("REPORTS");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("SALES REPORT - TODAY");
			break;
		case R.drawable.title_sales:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_sales,R.drawable.title_sales,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("REPORTS");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("SALES REPORT");
			break;
		case R.drawable.title_alltransaction:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_alltransaction,R.drawable.title_alltransaction,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("REPORTS");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("INVOICES");
			break;
		case R.drawable.title_transaction:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_transaction,R.drawable.title_transaction,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("REPORTS");
			// Sections with no child set both the separator and child to empty strings, so no
			// leftover " > CHILD" from the previous section stays on screen; attendance and
			// pending orders do the same.
			welcomeWithTitleParentOfTextView.setText("");
			welcomeWithTitleChildTextView.setText("");
			break;
		case R.drawable.title_attendance:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_attendance,R.drawable.title_attendance,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("ATTENDANCE");
			welcomeWithTitleParentOfTextView.setText("");
			welcomeWithTitleChildTextView.setText("");
			break;
		case R.drawable.title_bluetooth:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_bluetooth,R.drawable.title_bluetooth,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("SETTINGS");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("BLUETOOTH");
			break;
		case R.drawable.title_chart:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_chart,R.drawable.title_chart,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("REPORTS");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("SALES CHART");
			break;
		case R.drawable.title_currentorder:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_currentorder,R.drawable.title_currentorder,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("PENDING ORDERS");
			welcomeWithTitleParentOfTextView.setText("");
			welcomeWithTitleChildTextView.setText("");
			break;
		case R.drawable.title_discount:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_discount,R.drawable.title_discount,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("INVENTORY");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("DISCOUNT");
			break;
		case R.drawable.title_itemlist:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_itemlist,R.drawable.title_itemlist,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("NEW ORDER");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("BY ITEM NO.");
			break;
		case R.drawable.title_ordermenu:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_ordermenu,R.drawable.title_ordermenu,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("NEW ORDER");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("MENU");
			break;
		case R.drawable.title_touch:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_touch,R.drawable.title_touch,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("NEW ORDER");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("TOUCH SCREEN");
			break;
		case R.drawable.title_tablelist:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_tablelist,R.drawable.title_tablelist,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("NEW ORDER");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("TABLES");
			break;
		case R.drawable.title_numberpad:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_numberpad,R.drawable.title_numberpad,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("NEW ORDER");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("CUSTOMIZE ITEM");
			break;
		case R.drawable.title_pastorder:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_pastorder,R.drawable.title_pastorder,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("ALL ORDERS");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("PAST ORDERS");
			break;
		case R.drawable.title_useraccount:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_useraccount,R.drawable.title_useraccount,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("SETTINGS");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("USER ACCOUNT");
			break;
		case R.drawable.title_productsettings:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_productsettings,R.drawable.title_productsettings,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("INVENTORY");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("MISCELLANEOUS FEES");
			break;
		case R.drawable.title_stocklist:
			welcomeWithTitleIcon.removeAllViews();
			item = new TabItem(mainActivity,R.drawable.title_stocklist,R.drawable.title_stocklist,null);
			item.GetView().setLayoutParams(Utilities.MATCHPARENTPARAMS);
			welcomeWithTitleIcon.addView(item.GetView());
			welcomeWithTitleTextView.setText("INVENTORY");
			welcomeWithTitleParentOfTextView.setText(" > ");
			welcomeWithTitleChildTextView.setText("PRODUCT LIST");
			break;
		// An id not listed, including 0, leaves the icon and all three texts exactly as the
		// previous call left them.
		default:
			break;
		}
	}
	
	/**
	 * Replaces only the last breadcrumb part; the separator is untouched, so after an id that
	 * blanked it (such as title_attendance) the new text shows straight after the title with no "
	 * > ".
	 */
	public void SetChildTitle(String text){
		welcomeWithTitleChildTextView.setText(text);
	}
	
	
	/**
	 * Maps an access level to a role icon: 1 admin, 2 manager, 3 cashier, 4 runner, 5 kitchen, 6
	 * waiter. For example 3 returns R.drawable.acc_cashier_icon.
	 */
	public int GetIconId(int accType){
		// Stays 0 for any level outside 1 to 6, since no case matches and nothing else assigns it.
		int iconId = 0;
		switch(accType){
			case 1:
				iconId = R.drawable.acc_admin_icon;
				break;
			case 2:
				iconId = R.drawable.acc_manager_icon;
				break;
			case 3:
				iconId = R.drawable.acc_cashier_icon;
				break;
			case 4:
				iconId = R.drawable.acc_runner_icon;
				break;
			case 5:
				iconId = R.drawable.acc_kitchen_icon;
				break;
			case 6:
				iconId = R.drawable.acc_waiter_icon;
				break;
		}
		return iconId;
	}
	
	/**
	 * name must not be null because toUpperCase is called on it; upper-casing uses the default
	 * locale. For example ("admin", 1) shows "ADMIN" with the admin icon.
	 */
	public void SetWelcomeMessage(String name, int accessLevel){
		int iconId = GetIconId(accessLevel);		
		welcomeWithTitleMessageTextView.setText(name.toUpperCase());
		welcomeWithTitleAccountIcon.setImageResource(iconId);
	}
	
	@Override
	public void UpdateTime(Date d){
		// The pattern gives day, short month and year, then the full weekday, then a 12-hour time
		// with seconds and the AM/PM marker joined to the seconds with no space.
		welcomeWithTitleDateTimeTextView.setText(Utilities.FormatDate(d,"dd MMM yyyy, EEEE, hh:mm:ssa"));
	}
	
	/**
	 * A View can have only one parent, and adding one that already has a parent throws
	 * IllegalStateException, so the owner calls this before moving the header. getParent is null
	 * when the view was never added or already removed, so a second call does nothing.
	 */
	public void DeAttach(){
		ViewGroup vg = (ViewGroup) mainView.getParent();
		if (vg != null){
			vg.removeView(mainView);
		}
	}
	
	
	/**
	 * Returns the same root on every call; nothing new is inflated, so all earlier title, message
	 * and time updates stay in place.
	 */
	public View GetView(){
		return this.mainView;
	}
	
}
