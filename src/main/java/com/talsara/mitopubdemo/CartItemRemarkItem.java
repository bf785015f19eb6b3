/*
 * Represents one selectable remark row for a cart item, with text, an extra charge and a checkbox
 * from the cartitemremarkitem layout. SetData loads a remark and shades forced rows light gray.
 * The getters read the text and charge back from the views, so they return whatever is shown at
 * that moment rather than the values passed to SetData.
 */
package com.talsara.mitopubdemo;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class CartItemRemarkItem {

	private MainActivity mainActivity;
	private View mainView;
	private int id;
	private String text;
	private double charge;
	private boolean force;
	private TextView cartItemRemarkItemTextEditText;
	private TextView cartItemRemarkItemDollarSign;
	private TextView cartItemRemarkItemChargeEditText;
	private CheckBox cartItemRemarkItemCheckBox;

	public CartItemRemarkItem(MainActivity mainActivity) {
		this.mainActivity = mainActivity;

		mainView = mainActivity.getLayoutInflater().inflate(R.layout.cartitemremarkitem, null);

		cartItemRemarkItemTextEditText = Utilities.SetFont(mainActivity,
				(TextView) mainView.findViewById(R.id.cartItemRemarkItem_Text), mainActivity.futuraLTMediumTypeFace);
		cartItemRemarkItemDollarSign = Utilities.SetFont(mainActivity,
				(TextView) mainView.findViewById(R.id.cartItemRemarkItem_DollarSign),
				mainActivity.futuraLTMediumTypeFace);
		cartItemRemarkItemChargeEditText = Utilities.SetFont(mainActivity,
				(TextView) mainView.findViewById(R.id.cartItemRemarkItem_Charge), mainActivity.futuraLTMediumTypeFace);
		cartItemRemarkItemCheckBox = (CheckBox) mainView.findViewById(R.id.cartItemRemarkItem_CheckButton);
	}

	public void SetData(int id, String text, double charge, boolean force) {
		this.id = id;
		this.text = text;
		this.charge = charge;
		this.force = force;

		cartItemRemarkItemTextEditText.setText(text);

		cartItemRemarkItemChargeEditText.setText(Utilities.RoundTwoDecimalsInText(charge));

		// Forced remarks are set apart by background only; the checkbox state is handled
		// separately through EnableCheckBox and SetCheck.
		mainView.setBackgroundColor((force) ? ColorManager.LIGHT_GRAY : Color.TRANSPARENT);
	}

	public void EnableCheckBox(boolean enabled) {
		cartItemRemarkItemCheckBox.setEnabled(enabled);
	}

	public void SetCheck(boolean check) {
		cartItemRemarkItemCheckBox.setChecked(check);
	}

	/**
	 * Toggles the current checked state instead of setting it.
	 */
	public void SetCheck() {
		cartItemRemarkItemCheckBox.setChecked(!cartItemRemarkItemCheckBox.isChecked());
	}

	public void SetFocus() {
		cartItemRemarkItemTextEditText.requestFocus();
	}

	public boolean IsChecked() {
		return cartItemRemarkItemCheckBox.isChecked();
	}

	public boolean IsForce() {
		return force;
	}

	public int GetId() {
		return id;
	}

	/**
	 * Returns the displayed text, which may differ from the text stored by SetData.
	 */
	public String GetText() {
		return cartItemRemarkItemTextEditText.getText().toString();
	}

	/**
	 * Any parse failure, such as empty or non-numeric text, is swallowed and yields 0; otherwise
	 * the parsed value is rounded to two decimals.
	 */
	public double GetExtraCharge() {
		double extraCharge = 0;

		try {
			extraCharge = Utilities.RoundTwoDecimals(Double.parseDouble(cartItemRemarkItemChargeEditText.getText()
					.toString()));
		} catch (Exception ex) {

		}

		return extraCharge;
	}

	/**
	 * The dollar sign view reference is not cleared; after this, GetView returns null and the
	 * checkbox and text methods can no longer be used.
	 */
	public void Destroy() {
		cartItemRemarkItemTextEditText = null;
		cartItemRemarkItemCheckBox = null;
		cartItemRemarkItemChargeEditText = null;
		mainView = null;
	}

	public View GetView() {
		return mainView;
	}
}
