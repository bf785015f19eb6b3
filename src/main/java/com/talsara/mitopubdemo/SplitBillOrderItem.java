/*
 * Holds one order unit's data together with its inflated row: a selection checkbox, item code,
 * name, remark, a pack icon and the price. SetData fills both the fields and the labels. The
 * getters read back the stored fields, while IsChecked and SetCheck go straight to the checkbox.
 * Destroy drops the child view references, after which SetData, IsChecked, SetCheck and
 * EnablePackButton would fail, so a row must not be used after it.
 */
package com.talsara.mitopubdemo;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public class SplitBillOrderItem {

	private MainActivity mainActivity;	
	private View mainView;		

	private CheckBox splitBillOrderItemCheckBox;	
	private TextView splitBillOrderItemCode;
	private TextView splitBillOrderName;
	private TextView splitBillOrderRemark;
	private ImageView splitBillOrderPack;
	private TextView splitBillOrderPrice;
	
	private int id;
	private String itemCode;
	private String name;
	private String remark;
	private boolean packing;
	private double price;
		
	// Constructor
	public SplitBillOrderItem(MainActivity mainActivity, CompoundButton.OnCheckedChangeListener onCheckListener)
	{
		// Initiate View
		this.mainActivity = mainActivity;
		LayoutInflater inflater = mainActivity.getLayoutInflater();
		mainView = inflater.inflate(R.layout.splitbillorderitem, null);
		
		// Set Up Item View
		this.splitBillOrderItemCheckBox = (CheckBox) mainView.findViewById(R.id.splitBillOrderItem_CheckButton);
		this.splitBillOrderItemCode = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.splitBillOrderItem_ItemCode), mainActivity.futuraLTMediumTypeFace);
		this.splitBillOrderName = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.splitBillOrderItem_Name), mainActivity.futuraLTMediumTypeFace);
		this.splitBillOrderRemark = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.splitBillOrderItem_Remark), mainActivity.futuraLTMediumTypeFace);
		this.splitBillOrderPack = (ImageView) mainView.findViewById(R.id.splitBillOrderItem_Pack);
		this.splitBillOrderPrice = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.splitBillOrderItem_Price), mainActivity.futuraLTMediumTypeFace);
		
		// Update Check Listener
		splitBillOrderItemCheckBox.setOnCheckedChangeListener(onCheckListener == null ? onCheckedChangeListener : onCheckListener);
	}
	
	public void SetData(int id, String itemCode, String name, String remark, boolean packing, double price)
	{
		// Set Data
		this.id = id;
		this.itemCode = itemCode;
		this.name = name;
		this.remark = remark;
		this.packing = packing;
		this.price = price;
		
		// Display Data
		splitBillOrderItemCode.setText(itemCode);
		splitBillOrderName.setText(name);
		splitBillOrderRemark.setText(remark);
		EnablePackButton(packing);
		splitBillOrderPrice.setText(Utilities.RoundTwoDecimalsInText(price));
	}
	
	// Default Check Listener (Keeps Box Checked)
	protected CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {		
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// Any untick is undone at once, so with this default a checked box stays checked.
			if (!isChecked) button.setChecked(true);
		}
	};	
	
	// Check Status
	public boolean IsChecked()
	{
		return splitBillOrderItemCheckBox.isChecked();
	}
	
	// Set Check
	public void SetCheck(boolean isChecked)
	{
		splitBillOrderItemCheckBox.setChecked(isChecked);
	}
	
	// Enable Pack Button
	public void EnablePackButton(boolean enable)
	{
		// pack_button marks a packed item and pack_button2 an unpacked one.
		splitBillOrderPack.setImageResource(enable ? R.drawable.pack_button : R.drawable.pack_button2);
	}
	
	// Get Id
	public int GetId()
	{
		return id;
	}
	
	// Get ItemCode
	public String GetItemCode()
	{
		return itemCode;
	}
	
	// Get Name
	public String GetName()
	{
		return name;
	}
	
	// Get Remark
	public String GetRemark()
	{
		return remark;
	}
	
	// Get Packing
	public boolean GetPacking()
	{
		return packing;
	}
	
	// Get Price
	public double GetPrice()
	{
		// The price is stored unrounded and rounded to two decimals on each read, so sorting by
		// price in SplitBillList sees the rounded value.
		return Utilities.RoundTwoDecimals(price);
	}
	
	public String GetPriceInText()
	{
		return Utilities.RoundTwoDecimalsInText(price);
	}
	
	// Destroy
	public void Destroy()
	{
		// Only the child views are cleared; mainView and the data fields stay, so GetView and the
		// getters still work afterwards.
		splitBillOrderItemCheckBox = null;
		splitBillOrderItemCode = null;
		splitBillOrderName = null;
		splitBillOrderRemark = null;
		splitBillOrderPack = null;
		splitBillOrderPrice = null;
	}
	
	// Get View
	public View GetView()
	{
		return mainView;
	}	
}
