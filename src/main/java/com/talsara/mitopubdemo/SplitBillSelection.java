package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Modal dialog for choosing a number of bills from 1 to 15. The choice is passed to
 * ButtonCallBack.ReturnInteger when OK is pressed.
 */
public class SplitBillSelection {

	/*
	 * Callback for the activity which uses this dialog.
	 */
	private ButtonCallBack buttonCallBack;

	// Maximum no of bill in List
	private static final int maxNoOfBill = 15;

	// UI
	// Main Activity that SplitBillSelection on.
	private MainActivity mainActivity;
	// Main SplitBillSelection View
	private View mainView;
	// Main SplitBillSelection Dialog.
	private Dialog splitBillSelectionDialog;

	// Title of the dialog.
	private TextView splitBillSelectionTitleText;

	// Total of bill
	private TextView splitBillSelectionTotalOfBillText;
	// Map of total of bill.
	private Map<String, String> splitBillSelectionList;
	// Custom adapter to handle list view of total of bill.
	SingleTextCustomList splitBillSelectionCustomList;
	// Total of bill
	private Spinner splitBillSelectionListSpinner;

	// Ok Button
	private LinearLayout splitBillSelectionOkButton;
	private TextView splitBillSelectionOkButtonText;

	protected View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == splitBillSelectionOkButton) {
				int totalOfBill = 0;
				try {
					// If nothing is selected or the text does not parse, totalOfBill stays 0.
					totalOfBill = Integer.parseInt(splitBillSelectionListSpinner.getSelectedItem().toString());
				} catch (Exception e) {

				}
				// A value of 0 never reaches the callback. Nothing is reported if no callback has
				// been set.
				if (totalOfBill > 0 && buttonCallBack != null)
					buttonCallBack.ReturnInteger(totalOfBill);
				// The dialog hides on OK whether or not a value was returned.
				Show(false);
			}
		}

	};

	/*
	 * Initialize the main dialog.
	 */
	public SplitBillSelection(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.splitbillselection, null);

		splitBillSelectionTitleText = Utilities.SetFont(this.mainActivity,
				(TextView) mainView.findViewById(R.id.splitBillSelection_Title), this.mainActivity.futuraLTMediumTypeFace);
		splitBillSelectionTotalOfBillText = Utilities.SetFont(this.mainActivity,
				(TextView) mainView.findViewById(R.id.splitBillSelection_TotalOfBillText),
				this.mainActivity.futuraLTMediumTypeFace);
		splitBillSelectionListSpinner = (Spinner) mainView.findViewById(R.id.splitBillSelection_TotalOfBillList);

		splitBillSelectionOkButton = (LinearLayout) mainView.findViewById(R.id.splitBillSelection_OKButton);
		splitBillSelectionOkButtonText = Utilities.SetFont(this.mainActivity,
				(TextView) mainView.findViewById(R.id.splitBillSelection_OKButtonText),
				this.mainActivity.futuraLTMediumTypeFace);
		splitBillSelectionOkButton.setOnClickListener(onClickListener);

		splitBillSelectionList = new HashMap<String, String>();
		for (int i = 0; i < maxNoOfBill; i++) {
			// Keys are right-aligned to width 10, so sorting them as strings gives numeric order.
			// For example, "         2" sorts before "        10". The values stay as plain digits
			// so that parseInt can read them back.
			splitBillSelectionList.put(String.format("%10d", i + 1), (i + 1) + "");
		}
		UpdateListView();

		splitBillSelectionDialog = new Dialog(this.mainActivity);
		splitBillSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		splitBillSelectionDialog.setContentView(mainView);
		// The dialog cannot be closed by touching outside it or pressing back. Only the OK button
		// hides it.
		splitBillSelectionDialog.setCanceledOnTouchOutside(false);
		splitBillSelectionDialog.setCancelable(false);

		UpdateLayout();
		// The dialog starts hidden; Show(true) displays it.
		splitBillSelectionDialog.hide();
	}

	/*
	 * Update the layout of the dialog based on device's screen's width and
	 * height.
	 */
	public void UpdateLayout() {
		// The dialog takes half of the screen width and half of the screen height.
		splitBillSelectionDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 2,
				Utilities.SCREENHEIGHT / 2);
	}

	/*
	 * Set callback button for Activity which uses this dialog.
	 */
	public void SetCallBack(ButtonCallBack buttoncallback) {
		this.buttonCallBack = buttoncallback;
	}

	/*
	 * Show (true) or hide (false).
	 */
	public void Show(boolean show) {
		if (show) {
			// Each time the dialog opens, the selection resets to the first entry, "1".
			splitBillSelectionListSpinner.setSelection(0);
			splitBillSelectionDialog.show();
		} else {
			splitBillSelectionDialog.hide();
		}
	}

	/*
	 * Update the list view.
	 */
	public void UpdateListView() {
		// An empty map leaves the spinner with no adapter.
		if (splitBillSelectionList.size() > 0) {

			Map<String, String> listMap = Utilities.SortByKeys(splitBillSelectionList);
			String[] listText = new String[listMap.size()];
			listMap.values().toArray(listText);
			splitBillSelectionCustomList = new SingleTextCustomList(mainActivity, listText, listText);
			splitBillSelectionListSpinner.setAdapter(splitBillSelectionCustomList);
			splitBillSelectionCustomList.notifyDataSetChanged();

		} else {
			splitBillSelectionListSpinner.setAdapter(null);
		}
	}

	/*
	 * Clear and update UI and custom list.
	 */
	public void Clear() {
		// Requires an earlier UpdateListView with a non-empty map. Otherwise the adapter is null
		// here. After Clear, call UpdateListView before Clear or Destroy again.
		splitBillSelectionCustomList.clear();
		splitBillSelectionCustomList = null;
		splitBillSelectionListSpinner.setAdapter(null);
	}

	/*
	 * Destroy the object.
	 */
	public void Destroy() {
		buttonCallBack = null;
		splitBillSelectionDialog.dismiss();

		splitBillSelectionTitleText = null;
		splitBillSelectionTotalOfBillText = null;
		// Destroy has the same adapter precondition as Clear. Afterwards the object cannot be
		// shown or rebuilt.
		splitBillSelectionList.clear();
		splitBillSelectionListSpinner.setAdapter(null);
		splitBillSelectionCustomList.clear();
		splitBillSelectionCustomList = null;
		splitBillSelectionListSpinner = null;
		splitBillSelectionOkButton = null;
		splitBillSelectionOkButtonText = null;
	}

}
