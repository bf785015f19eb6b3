package com.talsara.mitopubdemo;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView.LayoutParams;
import android.widget.TextView;

public class UnpaidPackingOrderItem {

	private MainActivity mainActivity;
	
	private TextView unpaidPackingOrderItemText;

	/**
	 * This view is the main view for this class 
	 */
	private View mainView;
	private int orderId = 0;

	/**
	 * This is constructor for this class 
	 * @param activity
	 */
	public UnpaidPackingOrderItem(MainActivity activity){
		mainActivity = activity;

		mainView = mainActivity.getLayoutInflater().inflate(R.layout.unpaidpackingorderitem, null);

		unpaidPackingOrderItemText = (TextView) mainView.findViewById(R.id.unpaidPackingOrderItem_Name);
		unpaidPackingOrderItemText = Utilities.SetFont(mainActivity, unpaidPackingOrderItemText, mainActivity.futuraLTBookTypeFace);
	}

	public void SetOnClickListener(OnClickListener listener)
	{
		mainView.setOnClickListener(listener);
	}

	/**
	 * This function is used to update the layout composition
	 * @param height
	 */
	public void UpdateView(int height)
	{
		// AbsListView.LayoutParams are used because the view sits in a GridView.
		mainView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	/**
	 * This function is used to set the order id
	 * and show the corresponding order name
	 * @param orderId
	 */
	public void SetData(int orderId)
	{
		this.orderId = orderId;
		unpaidPackingOrderItemText.setText(GetName());
	}
	
	public int GetOrderId()
	{
		return orderId;
	}
	/**
	 * This function is used to get current item's name
	 * @return
	 */
	public String GetName()
	{
		// An orderId of 0 gives "New Order". Otherwise the sign is flipped: -12 gives "Order P12",
		// and 12 gives "Order P-12".
		String name = "New Order";;
		if(orderId != 0)
		{
			name = "Order P" + -orderId;
		}
		return name;
	}

	/**
	 * This function is used to clear corresponding memory
	 */
	public void Destroy(){
		// After this, every method except GetOrderId, GetName and GetView throws.
		unpaidPackingOrderItemText = null;
		mainView = null;
	}

	/**
	 * This function is used to get main view
	 * @return main view
	 */
	public View GetView(){
		return mainView;
	}
}
