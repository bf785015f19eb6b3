/*
 * Provides the attendance screen. The Time In and Time Out buttons each clear and open a PinCode
 * prompt and record the chosen direction in timeIn. When the prompt's listener fires, TimeIn sends
 * a markAttendance request with the signed-in user's stored credentials, the entered pin and that
 * direction. The reply is handled on the UI thread: it shows a success alert with the returned
 * name and time or an error alert, and the loading prompt is hidden afterwards in every case.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkAttendance {
	private MainActivity mainActivity;
	private View mainView;
	private LinearLayout markAttendanceTopView;
	private LinearLayout markAttendanceTimeInButton;
	private LinearLayout markAttendanceTimeOutButton;
	private PinCode pinCode;
	
	/**
	 * Direction chosen by the last button press, read later by pinCodeListener; defaults to time
	 * in.
	 */
	private boolean timeIn = true;

	public MarkAttendance(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.markattendance, null);
		markAttendanceTopView = (LinearLayout) mainView.findViewById(R.id.markAttendance_TopView);
		markAttendanceTimeInButton = (LinearLayout) mainView.findViewById(R.id.markAttendance_TimeInButton);
		markAttendanceTimeOutButton = (LinearLayout) mainView.findViewById(R.id.markAttendance_TimeOutButton);
		markAttendanceTimeInButton.setOnClickListener(onClickListener);
		markAttendanceTimeOutButton.setOnClickListener(onClickListener);
		
		pinCode = new PinCode(mainActivity);
		pinCode.SetClickListener(pinCodeListener);
		pinCode.Show(false);
	}
	
	public void Clear(){
		
	}
	
	public View GetView(){
		return this.mainView;
	}
	
	public void SetTopView(View view) {
		// Forces match-parent params on the supplied view before appending it to the top
		// container.
		view.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		markAttendanceTopView.addView(view);
	}
	
	public void TimeIn(String pin, boolean value) {
		Utilities.PromptLoading(mainActivity, true);
		mainActivity.networkConnection.SetMethodName("markAttendance");		
		mainActivity.networkConnection.ClearParams();
		// String concatenation turns a null field into the text null and the boolean into true or
		// false.
		mainActivity.networkConnection.AddParams("userName", "" + mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", "" + mainActivity.password);
		mainActivity.networkConnection.AddParams("pin", "" + pin);
		mainActivity.networkConnection.AddParams("timeIn", "" + value);
		mainActivity.networkConnection.PostResult(markAttendanceCallBack);	
	}
	
	protected OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == markAttendanceTimeInButton){
				pinCode.Clear();
				pinCode.Show(true);
				timeIn = true;
			}else if(v == markAttendanceTimeOutButton){
				pinCode.Clear();
				pinCode.Show(true);
				timeIn = false;
			}
		}
	};
	
	protected OnClickListener pinCodeListener = new OnClickListener() {
		public void onClick(View v) {
			TimeIn(pinCode.GetPin(), timeIn);
		}
	};
	
	protected NetworkResultCallBack markAttendanceCallBack = new NetworkResultCallBack() {
		@Override
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String msg = "";
					// A null or empty reply and unparsable JSON both give the same failure text.
					if(result != null && !result.equals("")) {
						try {
							JSONObject json = new JSONObject(result);
							if(json != null && json.getInt("result") == 0) {
								// attendanceTime is read as epoch milliseconds for Date; the
								// $USER$ and $TIME$ placeholders in the resource string are
								// replaced, and the time is formatted as day, short month, year
								// and 12-hour time.
								String message = mainActivity.getString(R.string.success_mark_attendance).replace("$USER$", json.getString("name")).replace("$TIME$", Utilities.FormatDate(new Date(json.getLong("attendanceTime")), "dd MMM yyyy hh:mma"));
								Utilities.PromptAlert(mainActivity, "Success", message, "OK");
							}else{
								msg = json.getString("errorMessage");
							}
						} catch (JSONException e) {
							msg = "Failed to mark attendance";
							e.printStackTrace();
						}							
					}else{
						msg = "Failed to mark attendance";
					}
					if(msg.equals("") == false){
						Utilities.PromptAlert(mainActivity, "Error", msg, "OK");
					}
					Utilities.PromptLoading(mainActivity, false);	
				}
			});
		}
	};
}
