/*
 * Shows a cancelable dialog of payment buttons and reports the chosen PAYMENTTYPE through a
 * PaymentTypeCallBack, together with the flag last set by SplitAmount. Clicking one of the six
 * buttons maps it to its enum value, notifies the callback and hides the dialog. Backing out or
 * touching outside cancels it and reports CANCEL instead. The flag is returned unchanged, so the
 * value set before Show(true) comes back with the answer.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PaymentType {

	/**
	 * CANCEL is sent only by the cancel listener, never by a button click.
	 */
	public enum PAYMENTTYPE{
		CASH,
        NETS,
		CREDIT_CARD,
        VISA,
        MASTER,
        AMEX,
        DINER,
		CANCEL
	}

    private final MainActivity mainActivity;
    private final View mainView;
    private final Dialog paymentTypeDialog;

    private final TextView paymentTypeTitleTextView;

    private final LinearLayout paymentTypeCashButton;
    private final LinearLayout paymentTypeNETSButton;
    private final LinearLayout paymentTypeVISACardButton;
    private final LinearLayout paymentTypeMasterCardButton;
    private final LinearLayout paymentTypeAmexCardButton;
    private final LinearLayout paymentTypeDinerCardButton;

    private PaymentTypeCallBack paymentTypeCallBack;
    /**
     * Echoed back in every callback; false until SplitAmount changes it.
     */
    private boolean splitAmount = false;

	//----------------------------------------------------------------------------------------------
	public PaymentType(MainActivity activity){
		this.mainActivity = activity;

		this.mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.paymenttype, null);

        this.paymentTypeTitleTextView = (TextView)this.mainView.findViewById(R.id.paymentType_Title);
        this.paymentTypeCashButton = (LinearLayout)this.mainView.findViewById(R.id.paymentType_CashButton);

        this.paymentTypeNETSButton = (LinearLayout)this.mainView.findViewById(R.id.paymentType_NETSButton);

        this.paymentTypeVISACardButton	= (LinearLayout)this.mainView.findViewById(R.id.paymentType_VISACardButton);
        this.paymentTypeMasterCardButton	= (LinearLayout)this.mainView.findViewById(R.id.paymentType_MasterButton);
        this.paymentTypeAmexCardButton	= (LinearLayout)this.mainView.findViewById(R.id.paymentType_AMEXCardButton);
        this.paymentTypeDinerCardButton	= (LinearLayout)this.mainView.findViewById(R.id.paymentType_DinerCardButton);

        this.paymentTypeTitleTextView.setTypeface(this.mainActivity.futuraLTMediumTypeFace);
        // Re-applies the title's current size through UpdateFontSize, which receives it in pixels
        // as getTextSize returns it.
        Utilities.UpdateFontSize(this.paymentTypeTitleTextView, this.paymentTypeTitleTextView.getTextSize());

        this.paymentTypeCashButton.setOnClickListener(this.onClickListener);
        this.paymentTypeNETSButton.setOnClickListener(this.onClickListener);

        this.paymentTypeVISACardButton.setOnClickListener(this.onClickListener);
        this.paymentTypeMasterCardButton.setOnClickListener(this.onClickListener);
        this.paymentTypeAmexCardButton.setOnClickListener(this.onClickListener);
        this.paymentTypeDinerCardButton.setOnClickListener(this.onClickListener);

        paymentTypeDialog = new Dialog(this.mainActivity);

        this.paymentTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);

        this.paymentTypeDialog.setContentView(this.mainView);
        // Back press and outside touch both cancel, and cancelling goes through onCancelListener
        // to report CANCEL.
        this.paymentTypeDialog.setOnCancelListener(this.onCancelListener);
        this.paymentTypeDialog.setCanceledOnTouchOutside(true);
        this.paymentTypeDialog.setCancelable(true);

        this.UpdateLayout();
        this.paymentTypeDialog.hide();
	}
	
	//----------------------------------------------------------------------------------------------
	public void UpdateLayout(){
		// Window is half the screen in each dimension, e.g. 1280x800 gives 640x400.
		this.paymentTypeDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 2, Utilities.SCREENHEIGHT / 2);
	}
	
	//----------------------------------------------------------------------------------------------
	public void SetCallBack(PaymentTypeCallBack callBack){
		this.paymentTypeCallBack = callBack;
	}
	
	//----------------------------------------------------------------------------------------------
	public void SplitAmount(boolean splitAmount){
		this.splitAmount = splitAmount;
	}

    public void Show(boolean show){
        if(show)
            this.paymentTypeDialog.show();
        else
            this.paymentTypeDialog.hide();
    }

  //--------------------------------------------------------------------------------------------
    protected DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener(){
        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling does not run the click listener, so this path is the only one that
            // reports CANCEL.
            if(paymentTypeCallBack != null)
                paymentTypeCallBack.paymentTypeClicked(PAYMENTTYPE.CANCEL, splitAmount);
        }
    };


    //----------------------------------------------------------------------------------------------
    protected View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// CASH is the fallback, so a view matching none of the buttons is reported as CASH.
			PAYMENTTYPE paymentType =PAYMENTTYPE.CASH;
			
			if(v == paymentTypeCashButton)
				paymentType	= PAYMENTTYPE.CASH;
            else if(v == paymentTypeNETSButton)
                paymentType = PAYMENTTYPE.NETS;
            else if(v == paymentTypeVISACardButton)
                paymentType = PAYMENTTYPE.VISA;
            else if(v == paymentTypeMasterCardButton)
                paymentType = PAYMENTTYPE.MASTER;
            else if(v == paymentTypeAmexCardButton)
                paymentType = PAYMENTTYPE.AMEX;
            else if(v == paymentTypeDinerCardButton)
                paymentType = PAYMENTTYPE.DINER;
			
			// The callback runs before the dialog hides, and hide does not fire the cancel
			// listener, so one click yields exactly one callback.
			if(paymentTypeCallBack != null)
				paymentTypeCallBack.paymentTypeClicked(paymentType, splitAmount);

			Show(false);
		}
	};
}
