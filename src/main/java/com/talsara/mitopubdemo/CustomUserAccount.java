/*
 * Runs a reusable dialog form for creating or editing a user account: user name, password with
 * confirmation, display name, position, an account type spinner, a PIN and a checklist of
 * branches. SetData or Clear fill the form, Show switches between create and edit mode and shows
 * or hides the dialog, and the confirm button goes through ConfirmAccount to CreateUserAccount or
 * EditUserAccount. Every request goes through the activity's shared networkConnection, and each
 * result callback parses the reply on the UI thread, shows an alert on error and, for create and
 * edit, reports the outcome to the registered CustomUserAccountCallBack. Branch items are stored
 * by a key built from their view's hash code, and a second map links each branch name to that key
 * so that server replies, which give names, can find the matching item. Account type names map to
 * ids through accountTypeList, and the spinner is filled by UpdateAccountTypeCanAccessList before
 * the confirm paths read its selection.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback of its own CustomEmployeeDetailsItem, so that popup can reopen this
 * dialog through UpdateList.
 */
public class CustomUserAccount implements CustomTierItemCallBack
{
	/**
	 * Told true or false after each create or edit attempt; it may be null, and every use checks
	 * for that.
	 */
	private CustomUserAccountCallBack customUserAccountCallBack;
	private MainActivity mainActivity;
	private View mainView;

	private TextView customUserAccountTitleView, customUserAccountUserNameText, customUserAccountPasswordText, 
	customUserAccountConfirmPasswordText, customUserAccountDisplayNameText, customUserAccountPositionText, 
	customUserAccountAccountTypeText, customUserAccountPinText, customUserAccountEmployeeDetailsButtonText, 
	customUserAccountConfirmButtonText, customUserAccountBranchTextView;
	
	private EditText customUserAccountUserNameEditText, customUserAccountPasswordEditText, 
	customUserAccountConfirmPasswordEditText, customUserAccountDisplayNameEditText,
	customUserAccountPositionEditText, customUserAccountPinEditText;

	private LinearLayout customUserAccountTypeParent, customUserPinParent, 
	customUserAccountEmployeeDetailsButton, customUserAccountConfirmButton, customUserAccountCloseButton;
	private Spinner customUserAccountTypeListSpinner;
	private Dialog customUserAccountDialog;
	private CustomEmployeeDetailsItem customEmployeeDetails;
	private ListView customUserAccountBranchListView;
	private Map<Integer, String> userAccountTypeCanAccess;
	/**
	 * accountTypeList maps an account type name to its id and is replaced by
	 * UpdateAccountTypeList; salaryTierList maps a tier name to its id, is refilled by
	 * getSalaryTierListCallBack and is passed to the employee details popup.
	 */
	private Map<String, Integer> accountTypeList, salaryTierList; 
	private SingleTextCustomList accountTypeCustomList;
	
	/**
	 * Keyed by the decimal string of the item view's hashCode, e.g. a view hash of 12345 gives the
	 * key "12345".
	 */
	private Map<String, BranchItem> branchList;
	/**
	 * Branch name to branchList key; because names are the keys, two branches with the same name
	 * leave only the last one here, and UpdateBranchList shows only the items reached through this
	 * map.
	 */
	private Map<String, String> branchListMap;
	private Map<String, BranchItem> allBranchList;
	
	/**
	 * True while the form creates an account, false while it edits one; it picks the request in
	 * ConfirmAccount and the title in Show.
	 */
	private boolean newAccount = true;
	/**
	 * Zero for a new account, otherwise the edited account's id; it is sent to getBranchById and
	 * editUserWithPin and compared with the logged-in user id in SetAllBranchList.
	 */
	private int accountId = 0;
	
	@Override
	public void UpdateList()
	{
		// Called by the employee details popup when it closes, so this form reappears in the mode
		// it had before.
		Show(true, newAccount);
	}
	
	/**
	 * All views are looked up before ShowPinField and the click listeners use them, and the maps
	 * are created last, so branch and tier methods can only run after construction finishes.
	 */
	public CustomUserAccount(MainActivity _parent)
	{
		mainActivity = _parent;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.customuseraccount, null);
		customUserAccountTitleView = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.customUserAccount_Title), mainActivity.futuraLTMediumTypeFace);
		customUserAccountUserNameText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.customUserAccount_UserNameText), mainActivity.futuraLTMediumTypeFace);
		customUserAccountPasswordText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.customUserAccount_PasswordText), mainActivity.futuraLTMediumTypeFace);
		customUserAccountConfirmPasswordText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.customUserAccount_ConfirmPasswordText), mainActivity.futuraLTMediumTypeFace);
		customUserAccountDisplayNameText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.customUserAccount_DisplayNameText), mainActivity.futuraLTMediumTypeFace);
		customUserAccountPositionText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.customUserAccount_PositionText), mainActivity.futuraLTMediumTypeFace);
		customUserAccountAccountTypeText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.customUserAccount_AccountTypeText), mainActivity.futuraLTMediumTypeFace);
		customUserAccountPinText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.customUserAccount_PinText), mainActivity.futuraLTMediumTypeFace);
		customUserAccountUserNameEditText = Utilities.SetFont(mainActivity,(EditText)mainView.findViewById(R.id.customUserAccount_UserName), mainActivity.futuraLTMediumTypeFace);
		customUserAccountPasswordEditText = Utilities.SetFont(mainActivity,(EditText)mainView.findViewById(R.id.customUserAccount_Password), mainActivity.futuraLTMediumTypeFace);
		customUserAccountConfirmPasswordEditText = Utilities.SetFont(mainActivity,(EditText)mainView.findViewById(R.id.customUserAccount_ConfirmPassword), mainActivity.futuraLTMediumTypeFace);
		customUserAccountDisplayNameEditText = Utilities.SetFont(mainActivity,(EditText)mainView.findViewById(R.id.customUserAccount_DisplayName), mainActivity.futuraLTMediumTypeFace);
		customUserAccountPositionEditText = Utilities.SetFont(mainActivity,(EditText)mainView.findViewById(R.id.customUserAccount_Position), mainActivity.futuraLTMediumTypeFace);
		customUserAccountPinEditText = Utilities.SetFont(mainActivity,(EditText)mainView.findViewById(R.id.customUserAccount_Pin), mainActivity.futuraLTMediumTypeFace);
		customUserAccountTypeParent = (LinearLayout)mainView.findViewById(R.id.customUserAccount_AccountTypeParent);
		customUserPinParent = (LinearLayout)mainView.findViewById(R.id.customUserAccount_PinParent);
		customUserAccountEmployeeDetailsButton = (LinearLayout)mainView.findViewById(R.id.customUserAccount_EmployeeDetailsButton);
		customUserAccountEmployeeDetailsButtonText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.customUserAccount_EmployeeDetailsButtonText), mainActivity.futuraLTMediumTypeFace);
		customUserAccountConfirmButton = (LinearLayout)mainView.findViewById(R.id.customUserAccount_ConfirmButton);
		customUserAccountConfirmButtonText = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.customUserAccount_ConfirmButtonText), mainActivity.futuraLTMediumTypeFace);
		customUserAccountBranchTextView = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.customUserAccount_BranchText), mainActivity.futuraLTMediumTypeFace);
		customUserAccountBranchListView = (ListView)mainView.findViewById(R.id.customUserAccount_BranchList);
		customUserAccountCloseButton = (LinearLayout)mainView.findViewById(R.id.customUserAccount_CloseButton);
		customUserAccountTypeListSpinner = (Spinner)mainView.findViewById(R.id.customUserAccount_AccountTypeList);
		
		// The PIN row starts collapsed; only an account type with id 6 opens it, through SetData
		// or the spinner listener.
		ShowPinField(false);
		
		customUserAccountEmployeeDetailsButton.setOnClickListener(onClickListener);
		customUserAccountConfirmButton.setOnClickListener(onClickListener);
		customUserAccountCloseButton.setOnClickListener(onClickListener);
		
		customUserAccountDialog = new Dialog(mainActivity);
		customUserAccountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		customUserAccountDialog.setContentView(mainView);
		// A touch outside does not close the form, so it is closed only by the close button or by
		// the confirm flow.
		customUserAccountDialog.setCanceledOnTouchOutside(false);
		UpdateLayout();
		// The dialog starts hidden; Show later reuses this one instance through show and hide.
		customUserAccountDialog.hide();
		// The employee details popup is also built once and reused for every account opened from
		// this form.
		customEmployeeDetails = new CustomEmployeeDetailsItem(mainActivity);
		customEmployeeDetails.SetCallBack(this);
		branchList = new HashMap<String, BranchItem>();
		branchListMap = new HashMap<String, String>();
		accountTypeList = new HashMap<String, Integer>();
		salaryTierList = new HashMap<String, Integer>();
	}
	
	public void SetAccountCanAccess(Map<Integer, String> userAccountTypeCanAccess)
	{
		this.userAccountTypeCanAccess = userAccountTypeCanAccess;
	}
	
	public void SetCallBack(CustomUserAccountCallBack callBack)
	{
		customUserAccountCallBack = callBack;
	}

	/**
	 * Replaces every branch item with a fresh, unchecked one per entry; getBranchById later checks
	 * those the account already has. Old items get Destroy before the maps are cleared, since
	 * afterwards they can no longer be reached from here. accountId is read here, so SetData or
	 * Clear has to run first: the check listener is attached only when the account differs from
	 * the logged-in user's own, and null is passed otherwise.
	 */
	public void SetAllBranchList(ArrayList<BranchData>allBranchData)
	{
		for (BranchItem branch : branchList.values())
		{
			branch.Destroy();
		}
		branchList.clear();
		branchListMap.clear();
		Utilities.Debug("SetAllBranchList " + accountId+":"+mainActivity.userId);
		for (BranchData branchData : allBranchData)
		{
			BranchItem branch = new BranchItem(mainActivity, accountId != mainActivity.userId ? onCheckedChangeListener : null);
			branch.SetData(branchData.id, branchData.name);
			branch.SetCheck(false);
			branchList.put("" + branch.GetView().hashCode(), branch);
			branchListMap.put(branchData.name, "" + branch.GetView().hashCode());
		}

		UpdateBranchList();
	}
	
	/**
	 * Network replies are handled through runOnUiThread so the map and the popup are touched on
	 * the UI thread. A result of 0 replaces salaryTierList with the name and id of each entry in
	 * "tier" and hands it to the popup; any other result shows the server's errorMessage, and an
	 * empty reply or bad JSON shows a generic message. Unlike the other callbacks it leaves the
	 * loading prompt alone.
	 */
	protected NetworkResultCallBack getSalaryTierListCallBack = new NetworkResultCallBack()
	{
		@Override
		public void Callback(final String result)
		{
			mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String errorMessage = "";
					try
					{
						if (result != null && !result.equals(""))
						{
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							if (resultObject.getInt("result") == 0)
							{
								JSONArray salaryTierArray = resultObject.getJSONArray("tier");
								salaryTierList.clear();
								for (int i = 0; i < salaryTierArray.length(); i++)
								{
									JSONObject salaryTierObject = salaryTierArray.getJSONObject(i);
									salaryTierList.put(salaryTierObject.getString("name"), salaryTierObject.getInt("id"));
								}
								customEmployeeDetails.SetItemList(salaryTierList);
							}
							else
							{
								errorMessage = resultObject.getString("errorMessage");
							}
						}
						else
						{
							errorMessage = "Failed to retrieve salary tier list ";
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						errorMessage = "Failed to retrieve salary tier list ";
					}
					if (!errorMessage.equals(""))
					{
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					}
				}
			});
		}
	};
	
	/**
	 * The shared connection is set up in order: method name, ClearParams so no earlier request's
	 * parameters remain, then the stored user name and password, then the post.
	 */
	public void GetSalaryTierList()
	{
		mainActivity.networkConnection.SetMethodName("getSalaryTierList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.PostResult(getSalaryTierListCallBack);
	}
	
	/**
	 * Expects parallel "id" and "name" arrays; it loops by the length of the id array and reads
	 * the name at the same index. Each name found in branchListMap gets its item checked and
	 * unknown names are skipped, so the checklist then shows the account's current branches after
	 * the re-render. The loading prompt is cleared in every outcome, error included.
	 */
	protected NetworkResultCallBack getBranchByIdCallBack = new NetworkResultCallBack()
	{
		@Override
		public void Callback(final String result)
		{
			mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String errorMessage = "";
					try
					{
						if (result != null && !result.equals(""))
						{
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							if (resultObject.getInt("result") == 0)
							{
								// update branch selection
								JSONArray branchIdArray = resultObject.getJSONArray("id");
								JSONArray branchNameArray = resultObject.getJSONArray("name");
								for (int i = 0; i < branchIdArray.length(); i++)
								{
									if (branchListMap.containsKey(branchNameArray.getString(i)))
									{
										String branchItemViewId = branchListMap.get(branchNameArray.getString(i));
										BranchItem branch = branchList.get(branchItemViewId);
										if (branch != null)
										{
											branch.SetCheck(true);
										}
									}
								}
								UpdateBranchList();
							}
							else
							{
								errorMessage = resultObject.getString("errorMessage");
							}
						}
						else
						{
							errorMessage = "Failed to retrieve branch list ";
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						errorMessage = "Failed to retrieve branch list ";
					}
					if (!errorMessage.equals(""))
					{
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					}
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	protected CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
		}
	};
	
	public void UpdateLayout()
	{
		// Width is a third of the screen and height is the full screen, e.g. a 1920 by 1080 screen
		// gives a 640 by 1080 dialog.
		customUserAccountDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 3, Utilities.SCREENHEIGHT);
		
	}
	
	/**
	 * A third of the branch list's height, so three rows fill it; Android reports a height of 0
	 * until the list has been laid out, which makes this 0 as well.
	 */
	public int GetItemHeight()
	{
		return customUserAccountBranchListView.getHeight() / 3;
	}
	
	public void ShowPinField(boolean _show)
	{
		// Shows or hides the row by swapping its layout params for equal-height or zero-size ones,
		// not by changing visibility.
		customUserPinParent.setLayoutParams(_show ? Utilities.EQUALHEIGHTPARAMS : Utilities.NOWIDTHHEIGHTPARAMS);
	}
	
	public void ShowAccountTypeField(boolean _show)
	{
		// The selection listener is detached while the field is hidden, so spinner changes then do
		// not open or close the PIN row.
		customUserAccountTypeListSpinner.setOnItemSelectedListener(_show ? onItemSelectedListener : null);
		customUserAccountTypeParent.setLayoutParams(_show ? Utilities.EQUALHEIGHTPARAMS : Utilities.NOWIDTHHEIGHTPARAMS);
	}
	
	/**
	 * Sends accountId as userId, so SetData must come first; the callback clears the loading
	 * prompt but this method does not raise it.
	 */
	public void GetBranchList()
	{

		Utilities.Debug("getBranchById ");
		mainActivity.networkConnection.SetMethodName("getBranchById");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("userId", "" + accountId);
		mainActivity.networkConnection.PostResult(getBranchByIdCallBack);
	}
	
	/**
	 * Given to PromptAlert as the OK action after an error; because ConfirmAccount has already
	 * hidden the form, this brings it back in the same mode so the entries can be corrected.
	 */
	protected View.OnClickListener closePopUpDialog = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Show(true, newAccount);
		}
	};
	
	/**
	 * Checks the only branch when exactly one exists; with zero or several branches nothing
	 * changes.
	 */
	public void SetDefaultCheck()
	{

		if(branchList.size()==1)
		{
			BranchItem branchItem = (BranchItem)branchList.values().toArray()[0];
			if(branchItem!=null)
				branchItem.SetCheck(true);
		}
	}
	
	/**
	 * Sorts branchListMap by name with Utilities.SortByKeys, builds parallel item and text arrays
	 * in that order and installs a new adapter. The list's saved state is taken before and
	 * restored after the swap so the scroll position survives; with no branches the adapter is set
	 * to null.
	 */
	public void UpdateBranchList()
	{
		if (branchList.size() > 0)
		{
			branchListMap = Utilities.SortByKeys(branchListMap);
			
			if (branchListMap.size() > 0)
			{
				int i = 0;
				String[] name = new String[branchListMap.size()];
				BranchItem[] item = new BranchItem[branchListMap.size()];
				
				for(Map.Entry<String, String> entry: branchListMap.entrySet())
				{
					// Relies on every value of branchListMap being a key of branchList, which
					// SetAllBranchList keeps true by filling both maps together.
					item[i] = branchList.get(entry.getValue());
					name[i] = item[i].GetText();
					i++;
				}

				Parcelable state = customUserAccountBranchListView.onSaveInstanceState();
				BranchCustomList2 branchCustomList = new BranchCustomList2(mainActivity, item, name);
				customUserAccountBranchListView.setAdapter(branchCustomList);
				branchCustomList.notifyDataSetChanged();
				customUserAccountBranchListView.onRestoreInstanceState(state);
			}
			else
			{
				customUserAccountBranchListView.setAdapter(null);
			}
		}
		else
		{
			customUserAccountBranchListView.setAdapter(null);
		}
	}
	
	/**
	 * Mode and title are set even when hiding. The user name can be typed only in create mode,
	 * because editing never sends a new name.
	 */
	public void Show(boolean _show, boolean _newAccount)
	{
		newAccount = _newAccount;
		if (newAccount)
		{
			customUserAccountTitleView.setText(mainActivity.getResources().getString(R.string.create_account));
		}
		else
		{
			customUserAccountTitleView.setText(mainActivity.getResources().getString(R.string.edit_account));
		}
		
		customUserAccountUserNameEditText.setEnabled(newAccount);

		if (_show)
		{
			customUserAccountDialog.show();
		}
		else
		{
			customUserAccountDialog.hide();
		}
	}
	
	/**
	 * Loads an existing account into the form. Both password fields are blanked, and
	 * EditUserAccount sends whatever is typed there. Type ids above 1 show the account type field
	 * and id 6 also shows the PIN row, e.g. id 1 hides both, 3 shows only the type and 6 shows
	 * both. The employee details button, collapsed by Clear, is opened here.
	 */
	public void SetData(int _accountId, String _userName, String _displayName, String _position, String _accountType, String _pin)
	{
		accountId = _accountId;
		customUserAccountUserNameEditText.setText(_userName);
		customUserAccountPasswordEditText.setText("");
		customUserAccountConfirmPasswordEditText.setText("");
		customUserAccountDisplayNameEditText.setText(_displayName);
		customUserAccountPositionEditText.setText(_position);
		
		int accountTypePos = 0;
		try
		{
			Utilities.Debug("accountType "+_accountType);
			// The catch-all means a name missing from the adapter, or an adapter not yet set,
			// leaves the spinner where it was. If the listener is attached, this selection also
			// triggers onItemSelected, and the explicit ShowPinField below then settles the PIN
			// row anyway.
			accountTypePos = accountTypeCustomList.getPosition(_accountType);
			customUserAccountTypeListSpinner.setSelection(accountTypePos);
		}
		catch (Exception e)
		{}
		
		int accountTypeId = 0;
		try
		{
			// A name absent from the map makes get return null, the unboxing throws, the catch
			// swallows it and the id stays 0, which hides both the type field and the PIN row.
			accountTypeId = accountTypeList.get(_accountType);
		}
		catch (Exception e)
		{}
		Utilities.Debug("accountTypePos "+accountTypeId);
		
		ShowAccountTypeField(accountTypeId > 1);
		ShowPinField(accountTypeId == 6 ? true : false);
		
		customUserAccountPinEditText.setText(_pin);
		customUserAccountEmployeeDetailsButton.setLayoutParams(Utilities.EQUALHEIGHTPARAMS);
	}
	
	public String GetUserName()
	{
		return customUserAccountUserNameEditText.getText().toString();
	}
	
	public String GetPassword()
	{
		return customUserAccountPasswordEditText.getText().toString();
	}
	
	public String GetConfirmPassword()
	{
		return customUserAccountConfirmPasswordEditText.getText().toString();
	}
	
	public String GetDisplayName()
	{
		return customUserAccountDisplayNameEditText.getText().toString();
	}
	
	public String GetPosition()
	{
		return customUserAccountPositionEditText.getText().toString();
	}
	
	/**
	 * The form hides as soon as a request starts or validation fails; an error alert's OK action
	 * reopens it through closePopUpDialog.
	 */
	public void ConfirmAccount()
	{
		if (newAccount)
		{
			CreateUserAccount();
		}
		else
		{
			EditUserAccount();
		}
		Show(false, newAccount);
	}
	
	public void UpdateAccountTypeList(Map<String, Integer> accountTypeList)
	{
		this.accountTypeList = accountTypeList;
	}
	
	/**
	 * Inverts the name-to-id map into id to name, sorts it by id and uses the names as the
	 * spinner's entries, e.g. {"Staff": 2, "Manager": 3} lists Staff then Manager. The parameter
	 * hides the field of the same name, so accountTypeList itself is not changed here; an empty
	 * map removes the adapter.
	 */
	public void UpdateAccountTypeCanAccessList(Map<String, Integer> accountTypeList)
	{
		if (accountTypeList.size() > 0)
		{
			Map<Integer, String> tempBranchList = new HashMap<Integer, String>();

			for(Map.Entry<String, Integer> entry: accountTypeList.entrySet())
			{
				tempBranchList.put(entry.getValue(), entry.getKey());
			}
			
			tempBranchList = Utilities.SortByKeys(tempBranchList);			
			String[] branchIdList = new String[accountTypeList.size()];
			tempBranchList.values().toArray(branchIdList);			
			accountTypeCustomList = new SingleTextCustomList(mainActivity, branchIdList, branchIdList);
			customUserAccountTypeListSpinner.setAdapter(accountTypeCustomList);
			accountTypeCustomList.notifyDataSetChanged();
		}
		else
		{
			customUserAccountTypeListSpinner.setAdapter(null);
		}
	}
	
	/**
	 * On result 0 the form is hidden in create mode. The item manager's list is refreshed whenever
	 * a JSON reply arrives, success or not. The listener gets true only when no error message was
	 * set.
	 */
	protected NetworkResultCallBack createUserCallBack = new NetworkResultCallBack()
	{
		@Override
		public void Callback(final String result)
		{
			mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{					
					String errorMessage = "";
					try
					{
						if (result != null && !result.equals(""))
						{
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							if (resultObject.getInt("result") == 0)
							{
								Show(false, true);
							}
							else
							{
								errorMessage = resultObject.getString("errorMessage");
							}
							mainActivity.itemManager.UpdateItemList();
						}
						else
						{
							errorMessage = "Failed to create User Account";
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						errorMessage = "Failed to create User Account";
					}
					if (!errorMessage.equals(""))
					{
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", closePopUpDialog);
					}
					Utilities.PromptLoading(mainActivity, false);
					
					if(customUserAccountCallBack!=null)
						customUserAccountCallBack.UserAccountChangesMade(errorMessage.equals("")? true: false);
				}
			});
		}
	};
	
	/**
	 * Requires a non-empty user name and password, then an exact match with the confirmation,
	 * before posting createUserWithPin with the logged-in user id, the form values, the type id
	 * looked up by the spinner's name and the selected branches as JSON. When either check fails,
	 * no request is made: an alert is shown and false is reported.
	 */
	public void CreateUserAccount()
	{
		String errorMessage = "";
		String userName = GetUserName();
		String password = GetPassword();
		String confirmPassword = GetConfirmPassword();
		String displayName = GetDisplayName();
		String position = GetPosition();
		int accountType = accountTypeList.get(customUserAccountTypeListSpinner.getSelectedItem().toString());
		String pin = customUserAccountPinEditText.getText().toString();
		
		JSONObject branchListObject = JSONExporter.GetSelectedBranchList(branchList);
		if (!userName.equals("") && !password.equals(""))
		{
			if (password.equals(confirmPassword))
			{
				Utilities.PromptLoading(mainActivity, true);
				mainActivity.networkConnection.SetMethodName("createUserWithPin");
				mainActivity.networkConnection.ClearParams();
				mainActivity.networkConnection.AddParams("userId", "" + mainActivity.userId);
				mainActivity.networkConnection.AddParams("username", userName);
				mainActivity.networkConnection.AddParams("password", password);
				mainActivity.networkConnection.AddParams("position", position);
				mainActivity.networkConnection.AddParams("accountType", "" + accountType);
				mainActivity.networkConnection.AddParams("displayName", displayName);
				mainActivity.networkConnection.AddParams("branchList", branchListObject.toString());
				mainActivity.networkConnection.AddParams("pin", pin);
				mainActivity.networkConnection.PostResult(createUserCallBack);
			}
			else
			{
				errorMessage = "Invalid Password";
			}
		}
		else
		{
			errorMessage = "Please fill the User Name and Password";
		}
		
		if (!errorMessage.equals(""))
		{
			Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", closePopUpDialog);
			
			if(customUserAccountCallBack!=null)
				customUserAccountCallBack.UserAccountChangesMade(false);
		}
	}
	
	/**
	 * Same handling as createUserCallBack, but success hides the form in edit mode and the item
	 * manager's list is not refreshed.
	 */
	protected NetworkResultCallBack editUserCallBack = new NetworkResultCallBack()
	{
		@Override
		public void Callback(final String result)
		{
			mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{					
					String errorMessage = "";
					try
					{
						if (result != null && !result.equals(""))
						{
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							if (resultObject.getInt("result") == 0)
							{
								Show(false, false);
							}
							else
							{
								errorMessage = resultObject.getString("errorMessage");
							}
						}
						else
						{
							errorMessage = "Failed to Create new User";
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						errorMessage = "Failed to Create new User";
					}
					if (!errorMessage.equals(""))
					{
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", closePopUpDialog);
					}
					Utilities.PromptLoading(mainActivity, false);
					
					if(customUserAccountCallBack!=null)
						customUserAccountCallBack.UserAccountChangesMade(errorMessage.equals("")? true: false);
				}
			});
		}
	};
	
	/**
	 * Only the password match is checked, so empty password fields pass. The request names the
	 * logged-in user as sender and accountId as the target, and carries no user name, since the
	 * name cannot change on edit.
	 */
	public void EditUserAccount()
	{
		String errorMessage = "";
		GetUserName();
		String password = GetPassword();
		String confirmPassword = GetConfirmPassword();
		String displayName = GetDisplayName();
		String position = GetPosition();
		int accountType = accountTypeList.get(customUserAccountTypeListSpinner.getSelectedItem().toString());
		String pin = customUserAccountPinEditText.getText().toString();
		
		JSONObject branchListObject = JSONExporter.GetSelectedBranchList(branchList);
		if (password.equals(confirmPassword))
		{
			Utilities.PromptLoading(mainActivity, true);
			mainActivity.networkConnection.SetMethodName("editUserWithPin");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("sender", "" + mainActivity.userId);
			mainActivity.networkConnection.AddParams("id", "" + accountId);
			mainActivity.networkConnection.AddParams("password", password);
			mainActivity.networkConnection.AddParams("position", position);
			mainActivity.networkConnection.AddParams("accountType", "" + accountType);
			mainActivity.networkConnection.AddParams("displayName", displayName);
			mainActivity.networkConnection.AddParams("branchList", branchListObject.toString());
			mainActivity.networkConnection.AddParams("pin", pin);
			mainActivity.networkConnection.PostResult(editUserCallBack);
		}
		else if (!password.equals(confirmPassword))
		{
			errorMessage = "Invalid Password";
		}
		
		if (!errorMessage.equals(""))
		{
			Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", closePopUpDialog);
			
			if(customUserAccountCallBack!=null)
				customUserAccountCallBack.UserAccountChangesMade(false);
		}
	}
	
	/**
	 * Returns the form to new-account mode with blank fields and accountId 0. The employee details
	 * button is collapsed because there is no account yet, the type field is opened with its
	 * listener, and the PIN row is hidden. Branch items are left as they are.
	 */
	public void Clear()
	{
		newAccount = true;
		accountId = 0;
		customUserAccountUserNameEditText.setText("");
		customUserAccountPasswordEditText.setText("");
		customUserAccountConfirmPasswordEditText.setText("");
		customUserAccountDisplayNameEditText.setText("");
		customUserAccountPositionEditText.setText("");
		customUserAccountPinEditText.setText("");		
		customUserAccountUserNameEditText.setEnabled(true);
		customUserAccountEmployeeDetailsButton.setLayoutParams(Utilities.NOWIDTHHEIGHTPARAMS);
		ShowAccountTypeField(true);
		Utilities.Debug("false");
		ShowPinField(false);
	}
	
	/**
	 * Looks up the id of the newly selected type name and opens the PIN row only for id 6; it is
	 * attached only while ShowAccountTypeField(true) is in effect.
	 */
	protected AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			int accountType = accountTypeList.get(customUserAccountTypeListSpinner.getSelectedItem().toString());
			Utilities.Debug("ShowPinField2 "+accountType);
			ShowPinField(accountType == 6 ? true : false);
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}		
	};

	/**
	 * Serves all three buttons and tells them apart by comparing the clicked view's identity.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String errorMessage = "";
			if (v == customUserAccountConfirmButton)
			{
				ConfirmAccount();
			}
			else if (v == customUserAccountCloseButton)
			{
				Show(false, newAccount);
			}
			else if (v == customUserAccountEmployeeDetailsButton)
			{

				// For employee details, this form hides and the popup is reset, given working
				// hours, the cached salary tiers and accountId's details, then shown; closing the
				// popup calls UpdateList, which reopens this form.
				Show(false, newAccount);
				customEmployeeDetails.Clear();
				customEmployeeDetails.GetWorkingHourList();
				// salaryTierList may still be empty if GetSalaryTierList has not returned yet; its
				// callback also passes the list to the popup when the reply arrives.
				customEmployeeDetails.SetItemList(salaryTierList);
				customEmployeeDetails.GetEmployeeDetails(accountId);
				customEmployeeDetails.Show(true);
			}
			if (!errorMessage.equals(""))
			{
				Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
			}
		}
	};
}
