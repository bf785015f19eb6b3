/*
 * Shows a dialog that asks for a discount on one cart entry, either as a whole-number percentage
 * or as a dollar price, and reports it through a callback. The constructor inflates the layout,
 * wires the spinner and the OK button, and leaves the dialog hidden. Callers set the callback and
 * cart id, then call Show(true). Picking a spinner item sets discountTypeId and clears the field.
 * OK parses the text by that id, passes the value with cartId to the callback, and hides the
 * dialog.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class Discount 
{
	private MainActivity mainActivity;
	
	private View mainView;
	private Dialog discountDialog;
	private TextView discountTitleTextView;
	private EditText discountText;
	private Spinner discountType;
	private LinearLayout discountOKButton;
	private TextView discountOKButtonText;
	
	private DiscountCallBack discountCallBack;
	/**
	 * 0 selects a percentage and 1 a price; it starts at 0 to match the spinner's first item.
	 */
	private int discountTypeId = 0;
	/**
	 * Handed back unchanged with every discount, so it stays empty until SetId is called.
	 */
	private String cartId = "";
	
	public Discount(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.discount, null);
		
		discountTitleTextView = (TextView) mainView.findViewById(R.id.discount_Title);
		discountTitleTextView = Utilities.SetFont(this.mainActivity, discountTitleTextView, this.mainActivity.futuraLTMediumTypeFace);

		discountType = (Spinner) mainView.findViewById(R.id.discount_DiscountType);
		
		discountText = (EditText) mainView.findViewById(R.id.discount_Discount);
		discountText = Utilities.SetFont(this.mainActivity, discountText, this.mainActivity.futuraLTMediumTypeFace);
		
		discountOKButton = (LinearLayout) mainView.findViewById(R.id.discount_OKButton);
		discountOKButtonText = (TextView) mainView.findViewById(R.id.discount_OKButtonText);
		discountOKButtonText = Utilities.SetFont(this.mainActivity, discountOKButtonText, this.mainActivity.futuraLTMediumTypeFace);
		
		discountOKButton.setOnClickListener(onClickListener);

		discountDialog = new Dialog(this.mainActivity);
		
		discountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		discountDialog.setContentView(mainView);
		
		discountDialog.setCanceledOnTouchOutside(true);
		discountDialog.setCancelable(true);
		
		UpdateLayout();
		
		// Hide the dialog to begin with
		discountDialog.hide();
		
		// Order matters: the listener maps position 0 to a percentage and position 1 to a price.
		final String[] discountTypeList = {"Discount (%)", "Discount Price ($)"};
		SingleTextCustomList discountTypeCustomList = new SingleTextCustomList(this.mainActivity, discountTypeList, discountTypeList);
		discountType.setAdapter(discountTypeCustomList);
		discountTypeCustomList.notifyDataSetChanged();
		discountType.setOnItemSelectedListener(onItemSelectedListener);
	}
	
	public void UpdateLayout()
	{
		// Sized from the stored screen size, e.g. a 1200-wide screen gives a 400-wide dialog.
		discountDialog.getWindow().setLayout(Utilities.SCREENWIDTH/3, Utilities.SCREENHEIGHT/2);
	}
	
	public void SetCallBack(DiscountCallBack discountCallBack)
	{
		this.discountCallBack = discountCallBack;
	}
	
	public void SetId(String id)
	{
		this.cartId = id;
	}
	
	public void Show(boolean show)
	{
		if(show == true)
		{
			discountDialog.show();
		}
		else
		{
			discountDialog.hide();	
		}
	}
	
	protected AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() 
	{
	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	    {
	        if(position == 0)
	        {
	        	discountTypeId = 0;
	        	// Only digits are allowed here, matching the Integer.parseInt used on OK; the text
	        	// is cleared so a value typed for one mode is not read by the other.
	        	discountText.setInputType(InputType.TYPE_CLASS_NUMBER);
	        	discountText.setText("");
	        }
	        else if(position == 1)
	        {
	        	discountTypeId = 1;
	        	discountText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	        	discountText.setText("");
	        }
	    }

	    public void onNothingSelected(AdapterView<?> parent) 
	    {

	    }
	};
	
	protected View.OnClickListener onClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if(v == discountOKButton)
			{
				if(discountTypeId == 0)
				{
					int discountAmount = 0;
					
					try
					{
						// Empty or unparsable text throws, and the catch turns it into a discount
						// of 0 rather than skipping the callback.
						discountAmount = Integer.parseInt(discountText.getText().toString());
					}
					catch(Exception ex)
					{
						discountAmount = 0;
					}
					
					// With no callback set, the value is dropped but the dialog still hides.
					if(discountCallBack != null)
					{
						discountCallBack.DiscountAmount(cartId, discountAmount);
					}
				}
				else if(discountTypeId == 1)
				{
					double discountPrice = 0;
					
					try
					{
						discountPrice = Double.parseDouble(discountText.getText().toString());
						// Rounded before it reaches the callback, so a price with extra decimals
						// is passed to two places.
						discountPrice = Utilities.RoundTwoDecimals(discountPrice);
					}
					catch(Exception ex)
					{
						discountPrice = 0;
					}
					
					if(discountCallBack != null)
					{
						discountCallBack.DiscountPriceAmount(cartId, discountPrice);
					}
				}
				
				// Hiding rather than dismissing keeps the dialog for the next Show(true).
				Show(false);
			}
		}
	};
}
