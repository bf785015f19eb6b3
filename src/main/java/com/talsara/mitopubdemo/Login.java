/*
 * Runs the sign-in dialog: it collects a username and password, sends them as a loginUser request,
 * and applies the JSON reply to the main activity. A click on Sign In checks the fields, calls
 * LoginUser and hides the dialog. loginUserCallBack then runs on the UI thread and either stores
 * the user, permissions and sale state and moves on to branch selection or the next screen, or
 * reopens the dialog with an error. The click handler and the callback share the buttonBlocked
 * flag, so repeated taps send no further request until a failure or a fresh Show(true) clears it.
 * The dialog also shows the clock through UpdateTime and can rotate its view.
 */
package com.talsara.mitopubdemo;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login implements WelcomeCallBack{
	private MainActivity mainActivity;
	private View mainView;
	private Dialog loginDialog;
	/**
	 * Both dimensions are WRAP_CONTENT; UpdateLayout sets the dialog's actual size on its window.
	 */
	ViewGroup.LayoutParams matchParentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private TextView loginUserNameTextView;
	private TextView loginPasswordTextView;
	private EditText loginUserNameEditText;
	private EditText loginPasswordEditText;
	private LinearLayout loginSignInButton;
	private LinearLayout loginCancelButton;
	private TextView loginSignInButtonText;
	private TextView loginCancelButtonText;
	private TextView loginTimeTextView;
	/**
	 * Kept from the click so the reply handler can pass the same credentials to SetUser.
	 */
	private String userName;
	private String password;
	/**
	 * True from the first accepted click until a validation failure, a failed reply or Show(true)
	 * resets it; clicks are ignored while it is set.
	 */
	private boolean buttonBlocked;
	
	public Login(MainActivity mainActivity){
		this.mainActivity = mainActivity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.signin, null);
		
		loginUserNameTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.login_UserNameText), mainActivity.futuraLTMediumTypeFace);
		loginPasswordTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.login_PasswordText), mainActivity.futuraLTMediumTypeFace);
		loginUserNameEditText = Utilities.SetFont(mainActivity, (EditText) mainView.findViewById(R.id.login_UserName), mainActivity.futuraLTMediumTypeFace);
		loginPasswordEditText = Utilities.SetFont(mainActivity, (EditText) mainView.findViewById(R.id.login_Password), mainActivity.futuraLTMediumTypeFace);
		loginSignInButton = (LinearLayout) mainView.findViewById(R.id.login_SignInButton);
		loginSignInButtonText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.login_SignInButtonText), mainActivity.futuraLTMediumTypeFace);
		loginCancelButton = (LinearLayout) mainView.findViewById(R.id.login_CancelButton);
		loginCancelButtonText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.login_CancelButtonText), mainActivity.futuraLTMediumTypeFace);
		loginTimeTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.signIn_Time), mainActivity.futuraLTMediumTypeFace);
		
		loginSignInButton.setOnClickListener(onClickListener);
		loginCancelButton.setOnClickListener(onClickListener);
		
		loginDialog = new Dialog(mainActivity);
		loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(matchParentParams);
		loginDialog.setContentView(mainView);
		loginDialog.setCanceledOnTouchOutside(false);
		loginDialog.setCancelable(false);
		UpdateLayout();
		loginDialog.hide();
		
		buttonBlocked = false;
	}
	
	public void UpdateLayout(){
		// Half the screen each way, e.g. 1280x800 gives a 640x400 window.
		loginDialog.getWindow().setLayout((int)(Utilities.SCREENWIDTH/2), (int)(Utilities.SCREENHEIGHT/2));
	}

	public void SetRotation(float angle) {
		// Before API 11 Views lack setRotation, so a 1 ms RotateAnimation with fillAfter keeps the
		// rotated end state; it pivots on the view's top-left corner.
		if(Build.VERSION.SDK_INT < 11){
			RotateAnimation anim = new RotateAnimation(0, angle);
			anim.setDuration(1);
			anim.setFillAfter(true);
			mainView.startAnimation(anim);	
		}else{
			SetHoneyCombRotation(angle);	
		}
	}
	
	/**
	 * The annotation only silences the lint API check; callers must ensure SDK 11 or later, as
	 * SetRotation does.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void SetHoneyCombRotation(float angle) {
		mainView.setRotation(angle);
	}
	
	public String GetUserName() {
		return loginUserNameEditText.getText().toString();
	}
	
	public String GetPassword() {
		return loginPasswordEditText.getText().toString();
	}
	
	public void Show(boolean value){
		if(value == true){
			loginDialog.show();
			buttonBlocked = false;
			// Lets the sign-in screen follow the sensor; a successful login locks landscape again.
			mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}else{
			loginDialog.hide();
		}
	}
	
	protected OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			if(buttonBlocked == false) {
				buttonBlocked = true;
				if(v == loginSignInButton){
					userName = GetUserName();
					password = GetPassword();
					// Both fields must be non-empty; whitespace-only input passes this check and
					// is sent as is.
					if(!userName.equals("") && !password.equals("")){
						LoginUser(userName, password);
						mainActivity.base.ClearFocus();
						mainActivity.HideSoftKeyboard();
						// buttonBlocked stays true here; the callback clears it only on failure.
						Show(false);
					}else{
						buttonBlocked = false;
						Utilities.PromptAlert(mainActivity, "Error", "Please fill in Username and Password to login", "OK");
					}
				}else if(v == loginCancelButton){		
					Show(false);
					// Cancel ends the whole process rather than returning to another screen.
					System.exit(0);
				}
			}
		}
	};

	protected NetworkResultCallBack loginUserCallBack = new NetworkResultCallBack() {
		@Override
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String msg = "";
					try {
						// A null or empty reply, a malformed body or a missing key (getInt and
						// getJSONArray throw JSONException) all end with the same generic message.
						if(result != null && !result.equals("")) {
							JSONObject json = new JSONObject(result);
							Utilities.Debug("result:" + result);
							if(json.getInt("result") == 0) {
								JSONArray branchIdList = json.getJSONArray("branchId");
								JSONArray branchNameList = json.getJSONArray("branchName");
								mainActivity.SetUser(json.getInt("id"), json.getString("display_name"), userName, password, json.getInt("userAccessId"));
								mainActivity.SetAuthority(json.getInt("account_type"), json.getInt("cash_drawer") == 1, json.getInt("modify_item") == 1, json.getInt("modify_account") == 1, json.getInt("modify_invoice") == 1, json.getInt("modify_discount") == 1, json.getString("validation_code"));
								mainActivity.home.SetOpenSaleButton(json.getBoolean("saleOpened"));
								mainActivity.home.ShowOpenSaleButton((mainActivity.accType <= 3));
								loginUserNameEditText.setText("");
								loginPasswordEditText.setText("");
								mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								
								// Any count other than one, including zero, opens branch
								// selection. Names key the map, so two branches sharing a name
								// keep only the last id; for example, ids [3,7] with names
								// [North,South] give {North=3, South=7}.
								if(branchIdList.length() != 1){
									Map<String, Integer> branchMap = new HashMap<String, Integer>();
									
									for(int x=0; x<branchIdList.length(); x++){
										branchMap.put(branchNameList.getString(x), branchIdList.getInt(x));
									}
									
									BranchSelection branchSelection = new BranchSelection(mainActivity);
									branchSelection.UpdateBranchList(branchMap);
									branchSelection.Show(true);
								}else{
									mainActivity.ScreenToGo();
								}
							}else{
								msg = json.getString("errorMessage");
							}	
						}else{
							msg = "Failed to retrieve loginuser data";
						}
					} catch (JSONException e) {
						msg = "Failed to retrieve loginuser data";
						e.printStackTrace();
					}
					// A non-empty msg means failure: unblock the button and reopen the dialog so
					// the user can retry. The loading prompt is hidden on every path.
					if(msg.equals("") == false){
						buttonBlocked = false;
						Show(true);
						Utilities.PromptAlert(mainActivity, "Error", msg, "OK");
					}
					Utilities.PromptLoading(mainActivity, false);	
				}
			});
		}
	};
	
	/**
	 * Shows the loading prompt, then resets the shared networkConnection before posting;
	 * ClearParams drops any parameters left by an earlier request on the same connection.
	 */
	public void LoginUser(String userName, String password){
		Utilities.PromptLoading(mainActivity, true);
		mainActivity.networkConnection.SetMethodName("loginUser");		
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("username", userName);
		mainActivity.networkConnection.AddParams("password", password);
		mainActivity.networkConnection.PostResult(loginUserCallBack);
	}

	@Override
	public void UpdateTime(Date datetime) {
		// Uses a 12-hour pattern with spaced colons and a trailing AM/PM marker.
		loginTimeTextView.setText(Utilities.FormatDate(datetime, "hh : mm : ssa"));
	}
}
