/*
 * Dialog that collects an opening cash amount and asks the server to open a sale. OK parses and
 * rounds the amount and calls OpenSale, which posts an openSale request with the user's
 * credentials and access id. The network callback then updates the home screen's open-sale button,
 * or shows an error alert whose OK reopens the dialog. Cancel only hides it.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class OpeningSale {
    private MainActivity mainActivity;
    private View mainView;
    private TextView openingSaleTitleTextView;
    private TextView openingSaleOpeningCashTextView;
    private EditText openingSaleOpeningCash;
    private LinearLayout openingSaleOKButton;
    private LinearLayout openingSaleCancelButton;
    private TextView openingSaleOkButtonText;
    private TextView openingSaleCancelButtonText;
    private Dialog openingSaleDialog;

    public OpeningSale(final MainActivity main){
        mainActivity = main;
        mainView = mainActivity.getLayoutInflater().inflate(R.layout.openingsale, null);
        openingSaleTitleTextView = (TextView) mainView.findViewById(R.id.openingSale_Title);
        openingSaleOpeningCashTextView = (TextView) mainView.findViewById(R.id.openingSale_OpeningCashText);
        openingSaleOpeningCash = (EditText) mainView.findViewById(R.id.openingSale_OpeningCash);
        openingSaleOKButton = (LinearLayout) mainView.findViewById(R.id.openingSale_OKButton);
        openingSaleCancelButton = (LinearLayout) mainView.findViewById(R.id.openingSale_CancelButton);
        openingSaleOkButtonText = (TextView) mainView.findViewById(R.id.openingSale_OKButtonText);
        openingSaleCancelButtonText = (TextView) mainView.findViewById(R.id.openingSale_CancelButtonText);

        // Each text view gets the shared typeface, and then Utilities.UpdateFontSize is called
        // with the size it already has from the layout.
        openingSaleTitleTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
        openingSaleOpeningCashTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
        openingSaleOpeningCash.setTypeface(mainActivity.futuraLTMediumTypeFace);
        openingSaleOkButtonText.setTypeface(mainActivity.futuraLTMediumTypeFace);
        openingSaleCancelButtonText.setTypeface(mainActivity.futuraLTMediumTypeFace);

        Utilities.UpdateFontSize(openingSaleTitleTextView, openingSaleTitleTextView.getTextSize());
        Utilities.UpdateFontSize(openingSaleOpeningCashTextView, openingSaleOpeningCashTextView.getTextSize());
        Utilities.UpdateFontSize(openingSaleOpeningCash, openingSaleOpeningCash.getTextSize());
        Utilities.UpdateFontSize(openingSaleOkButtonText, openingSaleOkButtonText.getTextSize());
        Utilities.UpdateFontSize(openingSaleCancelButtonText, openingSaleCancelButtonText.getTextSize());

        openingSaleOKButton.setOnClickListener(onClickListener);
        openingSaleCancelButton.setOnClickListener(onClickListener);

        openingSaleDialog = new Dialog(mainActivity);
        openingSaleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
        openingSaleDialog.setContentView(mainView);
        openingSaleDialog.setCanceledOnTouchOutside(true);
        // The window size needs the dialog and its content to exist first; the dialog then starts
        // hidden.
        UpdateLayout();
        openingSaleDialog.hide();
    }

    public void UpdateLayout() {
        // A third of the screen width and half its height with integer division, so a 1280 by 800
        // screen gives 426 by 400.
        openingSaleDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 3, Utilities.SCREENHEIGHT / 2);
    }

    public void Show(boolean show) {
        if(show)
            openingSaleDialog.show();
        else
            openingSaleDialog.hide();
    }

    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Both buttons share this listener and are told apart by object identity.
            if(v == openingSaleOKButton) {
                Show(false);
                String openingCashText = openingSaleOpeningCash.getText().toString();
                // Empty input counts as zero cash.
                if(openingCashText.equals(""))
                    openingCashText = "0";
                double openingCash;
                try {
                    openingCash = Double.parseDouble(openingCashText);
                } catch (NumberFormatException e) {
                    Show(true);
                    return;
                }
                // Rounded to two decimals before it is sent.
                OpenSale(Utilities.RoundTwoDecimals(openingCash));
            } else if(v == openingSaleCancelButton)
                Show(false);
        }
    };

    /**
     * Posted to the UI thread. A null or empty reply, or JSON that cannot be parsed, gives a
     * generic error, and a result of 0 marks the sale as open on the home screen.
     */
    protected NetworkResultCallBack openSaleCallBack = new NetworkResultCallBack() {
        public void Callback(final String result) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorMessage = "";
                    try {
                        if(result == null || result.equals(""))
                            errorMessage = "Failed to opening sale";
                        else {
                            JSONObject resultObject = new JSONObject(result);

                            Utilities.Debug("result:" + result);
                            // result code 0 means success
                            if (resultObject.getInt("result") == 0)
                                mainActivity.home.SetOpenSaleButton(true);
                            else {
                                errorMessage = resultObject.getString("errorMessage");
                                // The reply code is compared with an enum constant's ordinal, so
                                // the declaration order of NetworkConnection.RESULT must match the
                                // server's codes; for this code the button is set to the opposite
                                // of home.saleOpened.
                                if(resultObject.getInt("result") == NetworkConnection.RESULT.SALE_ALREADY_OPEN.ordinal())
                                    mainActivity.home.SetOpenSaleButton(!mainActivity.home.saleOpened);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = "Failed to opening sale";
                    }
                    // Only failures show an alert, whose OK reopens the dialog; the loading prompt
                    // is dismissed in every case.
                    if(!errorMessage.equals(""))
                        Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", closePopUpDialog);
                    Utilities.PromptLoading(mainActivity, false);
                }
            });
        }
    };

    /**
     * Hides the dialog itself, so it also works when called without the OK button; params are
     * cleared and then set on the shared connection before PostResult sends them.
     */
    public void OpenSale(double openingCash) {
        Show(false);
        Utilities.PromptLoading(mainActivity, true);
        mainActivity.networkConnection.SetMethodName("openSale");
        mainActivity.networkConnection.ClearParams();

        mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
        mainActivity.networkConnection.AddParams("password", mainActivity.password);
        mainActivity.networkConnection.AddParams("openingCash", "" + openingCash);
        mainActivity.networkConnection.AddParams("userAccessId", "" + mainActivity.userAccessId);
        mainActivity.networkConnection.PostResult(openSaleCallBack);
    }

    /**
     * Reopens the dialog after an error alert is dismissed.
     */
    protected View.OnClickListener closePopUpDialog = new View.OnClickListener() {
        public void onClick(View v) {
            Show(true);
        }};

    public void Clear(){
        openingSaleOpeningCash.setText("");
    }

    public View GetView(){
        return mainView;
    }
}
