/*
 * Keeps the app behind a device validation code entered in a modal dialog that back and outside
 * touches cannot close. OK sends the typed code, a device identifier and the app's version name to
 * the server method deviceVerification through mainActivity.networkConnection, then reads a JSON
 * reply. Result 0 hides the dialog; any other result shows its errorMessage in an alert. A
 * version-mismatch result opens the store page and exits, result -1 ends the app from the alert,
 * and Cancel exits the process at once.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Validation
{
    private MainActivity mainActivity;

    private View mainView;

    private Dialog validationDialog;

    private TextView validationTitleText;

    private TextView validationCodeText;
    private EditText validationCodeEditText;

    private LinearLayout validationCancelButton;
    private TextView validationCancelButtonText;
    
    private LinearLayout validationOkButton;
    private TextView validationOKButtonText;

    protected View.OnClickListener goToPlayStoreListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + mainActivity.getPackageName()));
            mainActivity.startActivity(i);

            System.exit(0);
        }
    };
    
    protected View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Both buttons share this listener, so the clicked view is compared by reference to
            // tell OK from Cancel.
            if(view == validationOkButton)
            {
                String validationCode = validationCodeEditText.getText().toString();

                // An empty field never reaches the server; the user is asked for a code and the
                // dialog stays open.
                if(!validationCode.equals(""))
                {
                    RequestValidation(validationCode);
                }
                else
                {
                    Utilities.PromptAlert(mainActivity, "Error", "Please insert the code", "OK");
                }
            }
            else if(view == validationCancelButton)
            {
                System.exit(0);
            }
        }
    };

    public Validation(MainActivity activity)
    {
        mainActivity = activity;

        mainView = mainActivity.getLayoutInflater().inflate(R.layout.validation, null);

        validationTitleText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.validation_TitleText), mainActivity.futuraLTMediumTypeFace);

        validationCodeText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.validation_CodeText), mainActivity.futuraLTMediumTypeFace);

        validationCodeEditText = Utilities.SetFont(mainActivity, (EditText)mainView.findViewById(R.id.validation_Code), mainActivity.futuraLTMediumTypeFace);

        validationCancelButton = (LinearLayout)mainView.findViewById(R.id.validation_CancelButton);

        validationCancelButtonText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.validation_CancelButtonText), mainActivity.futuraLTMediumTypeFace);

        validationOkButton = (LinearLayout)mainView.findViewById(R.id.validation_OKButton);

        validationOKButtonText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.validation_OKButtonText), mainActivity.futuraLTMediumTypeFace);

        validationOkButton.setOnClickListener(onClickListener);
        validationCancelButton.setOnClickListener(onClickListener);

        validationDialog = new Dialog(mainActivity);
        validationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
        validationDialog.setContentView(mainView);
        // After construction, this class hides the dialog only on a result of 0 in
        // RequestValidation.
        validationDialog.setCanceledOnTouchOutside(false);
        validationDialog.setCancelable(false);
        UpdateLayout();

        validationDialog.hide();    // Hidden by default
    }

    public void UpdateLayout()
    {
        // Half the screen in each direction, e.g. 1280 x 800 gives 640 x 400; the screen values
        // are read only when this runs.
        validationDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 2, Utilities.SCREENHEIGHT / 2);
    }

    public void Show(boolean value)
    {
        if(value)
        {
            validationDialog.show();
        }
        else
        {
            validationDialog.hide();
        }
    }

    public String GetDeviceUniqueID()
    {
        final TelephonyManager tm = (TelephonyManager) mainActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        String tmDevice, tmSerial, androidId;

        // Each lookup keeps the text "null" if it throws, and prepending "" turns a null return
        // into "null" as well, so a missing value hashes the same way on every call.
        tmDevice = "null";  // default value
        try
        {
            tmDevice = "" + tm.getDeviceId();
        } catch (Exception exception) {}

        tmSerial = "null";  // default value
        try
        {
            tmSerial = "" + tm.getSimSerialNumber();
        } catch (Exception exception) {}

        androidId = "null";
        try
        {
            androidId = "" + Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception exception) {}

        // The Android ID hash becomes the most significant 64 bits; the least significant bits
        // hold the device ID hash shifted left 32 bits, OR'd with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }

    /**
     * Sends the code and waits for the reply string from PostResult, then either hides the dialog
     * or shows an alert.
     */
    public void RequestValidation(String code)
    {
        String errorMessage = "";
        boolean endApplicationOnClickOK = false;
        View.OnClickListener onClickOKListener = null;
        String versionName = "";

        try
        {
            // A missing package name leaves versionName empty, and the request is still sent with
            // an empty clientVersion.
            PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
            versionName = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // The shared networkConnection is set up in this order: method name, ClearParams, the
        // three parameters, then PostResult.
        mainActivity.networkConnection.SetMethodName("deviceVerification");
        mainActivity.networkConnection.ClearParams();
        mainActivity.networkConnection.AddParams("deviceId", GetDeviceUniqueID());
        mainActivity.networkConnection.AddParams("code", code);
        mainActivity.networkConnection.AddParams("clientVersion", versionName);
        String result = mainActivity.networkConnection.PostResult();
        try
        {
            if(result != null && !result.equals(""))
            {
                JSONObject obj = new JSONObject(result);

                Utilities.Debug("result:" + result);

                // Result 0 means the code was accepted: the dialog hides and no alert follows
                // because errorMessage stays empty.
                if(obj.getInt("result") == 0)
                {
                    Show(false);
                }
                else
                {
                    // A missing errorMessage key throws JSONException and ends in the generic
                    // failure message.
                    errorMessage = obj.getString("errorMessage");
                    // The version-mismatch code is matched by the ordinal of
                    // NetworkConnection.RESULT.DIFFERENT_VERSION, so reordering that enum changes
                    // which number is checked here.
                    if(obj.getInt("result") == NetworkConnection.RESULT.DIFFERENT_VERSION.ordinal())
                    {
                        endApplicationOnClickOK = true;
                        onClickOKListener = goToPlayStoreListener;
                    }
                    else if(obj.getInt("result") == -1)
                    {
                        // Result -1 sets endApplicationOnClickOK without a listener; any other
                        // nonzero result keeps both defaults.
                        endApplicationOnClickOK = true;
                    }
                }
            }
            else
            {
                errorMessage = "Failed to Validate this software";
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            errorMessage = "Failed to Validate this software";
        }

        // An empty errorMessage here means success or a server error whose errorMessage was empty;
        // in the second case no alert is shown.
        if(!errorMessage.equals(""))
        {
            // The dialog is shown again before the alert, so it is still up after the alert is
            // dismissed.
            Show(true);
            Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", endApplicationOnClickOK,
                    onClickOKListener);
        }
    }
}
