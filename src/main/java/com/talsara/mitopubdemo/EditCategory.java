/*
 * Runs a dialog for renaming a category and sends the new name to the server. The caller sets an
 * EditCategoryCallBack and calls SetData with the id and current name before Show. OK hides the
 * dialog, then either alerts on an empty name or posts editCategory with the activity's
 * credentials, the id and the name. The reply handler moves its work onto the UI thread: success
 * tells the caller to refresh its category list, while any failure raises an alert whose button
 * reopens the dialog for another try. Cancelling reports OnDialogClose.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCategory {
	private MainActivity mainActivity;
	private EditCategoryCallBack editCategoryCallBack;
	
	private TextView editCategoryTitleTextView;
	private TextView editCategoryNameTextView;
	private LinearLayout editCategoryOKButton;
	private TextView editCategoryOKButtonText;
	
	private Dialog editCategoryDialog;
	private View mainView;
	
	/**
	 * Stays 0 until SetData, so skipping SetData sends categoryId "0".
	 */
	private int id = 0;
	private String name = "";
	
	public EditCategory(MainActivity targetActivity) {
		mainActivity = targetActivity;
		mainView = mainActivity.getLayoutInflater().inflate(
				R.layout.editcategory, null);

		editCategoryTitleTextView = Utilities.SetFont(mainActivity,
				(TextView) mainView.findViewById(R.id.editCategory_Title),
				mainActivity.futuraLTMediumTypeFace);
		editCategoryNameTextView = Utilities.SetFont(mainActivity,
				(TextView) mainView.findViewById(R.id.editCategory_Name),
				mainActivity.futuraLTMediumTypeFace);

		editCategoryOKButton = (LinearLayout) mainView
				.findViewById(R.id.editCategory_OKButton);
		editCategoryOKButtonText = Utilities.SetFont(mainActivity,
				(TextView) mainView.findViewById(R.id.editCategory_OKButtonText),
				mainActivity.futuraLTMediumTypeFace);

		editCategoryOKButton.setOnClickListener(onClickListener);

		editCategoryDialog = new Dialog(mainActivity);
		editCategoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Taps outside cancel the dialog, which reaches onCancelListener and then the caller's
		// OnDialogClose.
		editCategoryDialog.setCanceledOnTouchOutside(true);
		editCategoryDialog.setOnCancelListener(onCancelListener);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		editCategoryDialog.setContentView(mainView);

		UpdateLayout();

		editCategoryDialog.hide();
	}

	public void UpdateLayout() {
		// The window is a third of the screen width wide and half its height tall, e.g. 1200x800
		// gives 400x400.
		editCategoryDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 3,
				Utilities.SCREENHEIGHT / 2);
	}

	public void SetCallBack(EditCategoryCallBack _editCategoryCallBack) {
		editCategoryCallBack = _editCategoryCallBack;
	}
	
	public void SetData(int id,String name)
	{
		this.id = id;
		this.name = name;
		// On OK the text is read back from this label, so whatever the label holds at that moment
		// is what gets sent.
		editCategoryNameTextView.setText(name);
	}

	public void Show(boolean show) {
		if (show) {
			editCategoryDialog.show();
		} else {
			editCategoryDialog.hide();
		}
	}
	
	public boolean isShow()
	{
		return editCategoryDialog.isShowing();
	}

	protected OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == editCategoryOKButton) {
				EditCategory();
			}
		}
	};

	public void EditCategory()
	{
		// Hiding before validation means the alert or loading prompt appears without the dialog
		// behind it.
		String categoryName = editCategoryNameTextView.getText().toString();
		Show(false);

		if (categoryName.equals(""))
		{
			// onCloseListener shows the dialog again when the alert is closed, with the label text
			// kept.
			Utilities.PromptAlert(mainActivity, "Error", "Please fill in category name", "OK", onCloseListener);
		}
		else
		{			
			Utilities.PromptLoading(mainActivity, true);
			mainActivity.networkConnection.SetMethodName("editCategory");
			// Clearing first keeps values from an earlier request on the shared connection out of
			// this one.
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			mainActivity.networkConnection.AddParams("categoryId", id+"");
			mainActivity.networkConnection.AddParams("categoryName", categoryName);
			// The dialog stays hidden while waiting; after a successful reply it is not shown
			// again.
			mainActivity.networkConnection.PostResult(editCategoryItemCallBack);
		}
		
	}
	
	protected OnCancelListener onCancelListener = new OnCancelListener(){

		// Notify the caller when the dialog is cancelled
		@Override
		public void onCancel(DialogInterface dialog) {
			if (editCategoryCallBack != null)
			{
				editCategoryCallBack.OnDialogClose();
			}	
		}
		
	};

	protected OnClickListener onCloseListener = new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			Show(true);
		}
		
	};

	// Called when the edit category request completes; a result of 0 means success
	protected NetworkResultCallBack editCategoryItemCallBack = new NetworkResultCallBack()
	{
		@Override
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					
				String errorMessage = "";
				
				try
				{
					// A null or empty reply counts as a failure and gets the generic message.
					if ((result == null) || (result.equals("")))
					{
						errorMessage = "Failed to edit category item";
					}
					else
					{
						JSONObject resultObject = new JSONObject(result);
						Utilities.Debug("result:"+result);
						// Only result 0 is success; any other value shows the server's
						// errorMessage. A reply missing either key throws JSONException and gets
						// the generic message.
						if (resultObject.getInt("result") == 0)
						{
							if (editCategoryCallBack != null)
							{
								editCategoryCallBack.OnCategoryListUpdate();
							}
						}
						else
						{
							Utilities.Debug("Error:"+resultObject.getString("errorMessage"));
							errorMessage = resultObject.getString("errorMessage");
						}
	
					}				
				}
				catch (JSONException e) {
					
					e.printStackTrace();
					errorMessage = "Failed to edit category item";
				}
				
				if (!errorMessage.equals(""))
				{
					Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", onCloseListener);
				}
				
				// The loading prompt is closed on every path, after any alert is raised.
				Utilities.PromptLoading(mainActivity, false);
				}});	
		}
		
	};
	
	/**
	 * Only the label is cleared; id and the stored name keep their values.
	 */
	public void Clear()
	{
		editCategoryNameTextView.setText("");
	}

}
