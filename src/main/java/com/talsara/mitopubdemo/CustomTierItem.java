/*
 * Runs a dialog that creates or edits a salary tier: a name plus rows of sales amount and
 * commission rate, sent to the server as addTier or editTier. Rows are held in two maps. One maps
 * a unique numeric key to the row object; the other maps each row's remove-button key to that
 * numeric key. UpdateListView rebuilds the list adapter from the first map after every change. The
 * id field picks the mode: Clear resets it to 0 for adding, and SetData sets it and loads rows for
 * editing. Confirming hides the dialog, validates, then posts through the activity's shared
 * networkConnection; an error alert's OK re-shows the dialog with its entries kept.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomTierItem
{
	/**
	 * Server id of the tier being edited; 0, as set by Clear, means add mode, and confirm only
	 * calls EditTier when it is above 0.
	 */
	private int id = 0;
	private String tierName = "";
	/**
	 * Incremented by each InsertSalesCommissionRate and reset only by Clear; it offsets each row's
	 * map key so rows with equal sales amounts get distinct keys.
	 */
	private int counter = 0;

	private MainActivity mainActivity;
	private View mainView;

	private Dialog customTierItemDialog;

	private TextView customTierItemTitle;

	private LinearLayout customTierItemCloseButton;

	private TextView customTierItemTierName;
	private EditText customTierItemTierNameText;

	private ListView customTierItemSalesAmountList;

	private LinearLayout customTierItemAddNewCommissionRateButton;

	private LinearLayout customTierItemConfirmButton;
	private LinearLayout customTierItemCancelButton;

	private TextView customTierItemAddNewCommissionRateButtonText;
	private TextView customTierItemConfirmButtonText;
	private TextView customTierItemCancelButtonText;

	/**
	 * Keyed by sales amount plus counter × 0.0001, rounded to 4 decimals; the key is fixed at
	 * insertion, so later edits to a row's amount don't change it.
	 */
	private Map<Double, SalesCommissionRate> salesCommissionRateList;
	/**
	 * Lets a remove-button click find the row's key in salesCommissionRateList.
	 */
	private Map<String, Double> salesCommissionRateListMap;
	private SalesCommissionRateCustomList salesCommissionRateCustomList;

	private CustomTierItemCallBack customTierItemCallBack;

	protected DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			// No Action
		}
	};

	/**
	 * Posted with runOnUiThread because it shows alerts and closes the loading prompt, which must
	 * happen on the UI thread.
	 */
	protected NetworkResultCallBack addTierCallBack = new NetworkResultCallBack()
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
						// A null or empty reply is a failure; otherwise result 0 means success and
						// any other value reads errorMessage, while a missing field throws
						// JSONException and falls back to the generic text.
						if (result != null && !result.equals(""))
						{
							JSONObject resultObject = new JSONObject(result);

							Utilities.Debug("result:" + result);

							if (resultObject.getInt("result") == 0)
							{
								if (customTierItemCallBack != null)
									customTierItemCallBack.UpdateList();
							}
							else
								errorMessage = resultObject.getString("errorMessage");
						}
						else
							errorMessage = "Failed to add salary tier";
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						errorMessage = "Failed to add salary tier";
					}

					// The alert's OK re-shows the dialog that AddTier hid, and the loading prompt
					// is closed whether or not the call succeeded.
					if (!errorMessage.equals(""))
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", onClosePopUpListener);

					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	/**
	 * Same flow and fallback text as addTierCallBack, for the editTier reply.
	 */
	protected NetworkResultCallBack editTierCallBack = new NetworkResultCallBack()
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
								if (customTierItemCallBack != null)
									customTierItemCallBack.UpdateList();
							}
							else
								errorMessage = resultObject.getString("errorMessage");
						}
						else
							errorMessage = "Failed to add salary tier";
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						errorMessage = "Failed to add salary tier";
					}

					if (!errorMessage.equals(""))
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", onClosePopUpListener);

					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};

	/**
	 * OK action for every error alert here: re-opens the hidden dialog with the name and rows
	 * still filled in.
	 */
	protected View.OnClickListener onClosePopUpListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Show(true);
		}
	};

	/**
	 * Serves the close, cancel, add and confirm buttons and every row's remove button, since
	 * InsertSalesCommissionRate hands it to each SalesCommissionRate.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == customTierItemConfirmButton)
			{
				if (id > 0)
					EditTier();
				else
					AddTier();
			}
			else if (v == customTierItemCancelButton || v == customTierItemCloseButton)
			{
				Show(false);
			}
			else if (v == customTierItemAddNewCommissionRateButton)
			{
				// A new row starts at amount 0.0 and rate 0.0; after the rebuild the list scrolls
				// to its last position.
				InsertSalesCommissionRate(0.0, 0.0);
				UpdateListView();
				customTierItemSalesAmountList.setSelection(salesCommissionRateList.size() - 1);

			}
			else
			{
				// Any other view is taken as a remove button and looked up by its hashCode as
				// text; an unknown key removes nothing, but the list is still rebuilt.
				String removeButtonKey = v.hashCode() + "";

				if (salesCommissionRateListMap.containsKey(removeButtonKey))
				{
					Double salesAmount = salesCommissionRateListMap.get(removeButtonKey);

					if (salesCommissionRateList.containsKey(salesAmount))
					{
						SalesCommissionRate salesCommissionRateItem = salesCommissionRateList.get(salesAmount);

						if (salesCommissionRateItem != null)
							salesCommissionRateItem.Destroy();

						salesCommissionRateList.remove(salesAmount);
					}

					salesCommissionRateListMap.remove(removeButtonKey);
				}

				UpdateListView();
			}
		}
	};

	public CustomTierItem(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;

		mainView = mainActivity.getLayoutInflater().inflate(R.layout.customtieritem, null);

		customTierItemTitle = (TextView) mainView.findViewById(R.id.customTierItem_Title);
		customTierItemTitle = Utilities.SetFont(mainActivity, customTierItemTitle,
				mainActivity.futuraLTMediumTypeFace);

		customTierItemCloseButton = (LinearLayout) mainView.findViewById(R.id.customTierItem_CloseButton);

		customTierItemTierName = (TextView) mainView.findViewById(R.id.customTierItem_TierName);
		customTierItemTierName = Utilities.SetFont(mainActivity, customTierItemTierName,
				mainActivity.futuraLTMediumTypeFace);

		customTierItemTierNameText = (EditText) mainView.findViewById(R.id.customTierItem_TierNameText);
		customTierItemTierNameText = Utilities.SetFont(mainActivity, customTierItemTierNameText,
				mainActivity.futuraLTMediumTypeFace);

		customTierItemSalesAmountList = (ListView) mainView.findViewById(R.id.customTierItem_SalaryAmountList);

		customTierItemAddNewCommissionRateButton = (LinearLayout) mainView
				.findViewById(R.id.customTierItem_AddNewSalesButton);

		customTierItemConfirmButton = (LinearLayout) mainView.findViewById(R.id.customTierItem_ConfirmButton);
		customTierItemCancelButton = (LinearLayout) mainView.findViewById(R.id.customTierItem_CancelButton);

		customTierItemAddNewCommissionRateButtonText = (TextView) mainView
				.findViewById(R.id.customTierItem_AddNewSalesButtonText);
		customTierItemAddNewCommissionRateButtonText = Utilities.SetFont(mainActivity,
				customTierItemAddNewCommissionRateButtonText, mainActivity.futuraLTMediumTypeFace);

		customTierItemConfirmButtonText = (TextView) mainView.findViewById(R.id.customTierItem_ConfirmButtonText);
		customTierItemConfirmButtonText = Utilities.SetFont(mainActivity, customTierItemConfirmButtonText,
				mainActivity.futuraLTMediumTypeFace);

		customTierItemCancelButtonText = (TextView) mainView.findViewById(R.id.customTierItem_CancelButtonText);
		customTierItemCancelButtonText = Utilities.SetFont(mainActivity, customTierItemCancelButtonText,
				mainActivity.futuraLTMediumTypeFace);

		customTierItemCloseButton.setOnClickListener(onClickListener);
		customTierItemAddNewCommissionRateButton.setOnClickListener(onClickListener);
		customTierItemConfirmButton.setOnClickListener(onClickListener);
		customTierItemCancelButton.setOnClickListener(onClickListener);

		salesCommissionRateList = new HashMap<Double, SalesCommissionRate>();
		salesCommissionRateListMap = new HashMap<String, Double>();

		// initiate dialog
		customTierItemDialog = new Dialog(mainActivity);
		// Must come before setContentView, as Android rejects window features once content is set.
		customTierItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		customTierItemDialog.setContentView(mainView);

		customTierItemDialog.setCanceledOnTouchOutside(true);
		customTierItemDialog.setOnCancelListener(onCancelListener);

		UpdateLayout();

		// Starts hidden; Show uses show and hide, so the same Dialog and its views are reused each
		// time.
		customTierItemDialog.hide();
	}

	/**
	 * One fifth of the list height per row, e.g. 500 px gives 100 px; before layout getHeight
	 * returns 0.
	 */
	public int GetItemHeight()
	{
		return customTierItemSalesAmountList.getHeight() / 5;
	}

	public void UpdateLayout()
	{
		// Integer division: a 1280 × 800 screen gives an 853 × 640 window.
		customTierItemDialog.getWindow().setLayout(Utilities.SCREENWIDTH * 2 / 3, Utilities.SCREENHEIGHT * 4 / 5);
	}

	public void SetCallBack(CustomTierItemCallBack customTierItemCallBack)
	{
		this.customTierItemCallBack = customTierItemCallBack;
	}

	/**
	 * Rows are appended to those already in the maps; only Clear empties them.
	 */
	public void SetData(int id, String tierName, ArrayList<SalesCommissionRateData> salesCommissionRateDataList)
	{
		this.id = id;
		this.tierName = tierName;

		customTierItemTierNameText.setText(tierName);

		for (SalesCommissionRateData salesCommissionRateData : salesCommissionRateDataList)
			InsertSalesCommissionRate(salesCommissionRateData.salesAmount, salesCommissionRateData.rate);

		customTierItemTitle.setText(mainActivity.getString(R.string.edit_salary_tier));

		UpdateListView();
	}

	public void Show(boolean state)
	{
		if (state)
			customTierItemDialog.show();
		else
			customTierItemDialog.hide();
	}

	/**
	 * The map is replaced by the result of Utilities.SortByKeys and walked in its iteration order
	 * to fill parallel row and label arrays, each label being the key as text, e.g. 100.0001. The
	 * list's saved state is restored after the adapter swap to keep the scroll position; with no
	 * rows the adapter is set to null.
	 */
	public void UpdateListView()
	{
		if (salesCommissionRateList.size() > 0)
		{
			salesCommissionRateList = Utilities.SortByKeys(salesCommissionRateList);

			SalesCommissionRate[] salesCommissionRates = new SalesCommissionRate[salesCommissionRateList.size()];
			String[] tierNames = new String[salesCommissionRateList.size()];

			int index = 0;

			for (Map.Entry<Double, SalesCommissionRate> temp : salesCommissionRateList.entrySet())
			{
				salesCommissionRates[index] = temp.getValue();
				tierNames[index] = temp.getKey() + "";
				index++;
			}

			Parcelable listState = customTierItemSalesAmountList.onSaveInstanceState();

			salesCommissionRateCustomList = new SalesCommissionRateCustomList(mainActivity, salesCommissionRates,
					tierNames, GetItemHeight());

			customTierItemSalesAmountList.setAdapter(salesCommissionRateCustomList);

			salesCommissionRateCustomList.notifyDataSetChanged();

			customTierItemSalesAmountList.onRestoreInstanceState(listState);
		}
		else
		{
			customTierItemSalesAmountList.setAdapter(null);
		}
	}

	public void InsertSalesCommissionRate(double salesAmount, double commissionRate)
	{
		// Two rows of 100.0 inserted 1st and 2nd get keys 100.0001 and 100.0002 instead of
		// overwriting each other.
		counter++;

		SalesCommissionRate salesCommissionRateItem = new SalesCommissionRate(mainActivity, onClickListener);

		salesCommissionRateItem.SetData(salesAmount, commissionRate);

		salesCommissionRateList.put(
				Utilities.RoundDecimals(salesAmount + (counter) * 0.0001, 4),
				salesCommissionRateItem);

		salesCommissionRateListMap.put(salesCommissionRateItem.GetRemoveButtonKey(),
				Utilities.RoundDecimals(salesAmount + (counter) * 0.0001, 4));
	}

	/**
	 * Rejects an empty list, or two rows whose current GetSalesAmount values are equal even though
	 * their keys differ; e.g. keys 100.0001 and 100.0002 both reading 100.0 fail. Each rejection
	 * shows an alert whose OK re-opens the dialog.
	 */
	public boolean CheckSalesCommissionRateList()
	{
		if (salesCommissionRateList.size() == 0)
		{
			Utilities.PromptAlert(mainActivity, "Error", mainActivity.getString(R.string.insert_sales_amount), "OK",
					onClosePopUpListener);

			return false;
		}

		ArrayList<Double> checkingList = new ArrayList<Double>();

		for (SalesCommissionRate salesCommissionRateItem : salesCommissionRateList.values())
		{
			if (checkingList.contains(salesCommissionRateItem.GetSalesAmount()))
			{
				Utilities.PromptAlert(mainActivity, "Error", mainActivity.getString(R.string.duplicated_sales_amount),
						"OK", onClosePopUpListener);

				return false;
			}

			checkingList.add(salesCommissionRateItem.GetSalesAmount());
		}

		return true;
	}

	/**
	 * The dialog is hidden before validation; each failing check relies on onClosePopUpListener to
	 * show it again.
	 */
	public void AddTier()
	{
		String tierName = customTierItemTierNameText.getText().toString();

		Show(false);

		if (tierName == null || tierName.equals(""))
		{
			Utilities.PromptAlert(mainActivity, "Error", mainActivity.getString(R.string.fill_tier_name), "OK",
					onClosePopUpListener);
			return;
		}

		if (CheckSalesCommissionRateList())
		{
			// The loading prompt stays up until addTierCallBack closes it. The shared connection
			// is set up in order: method name, cleared params so none remain from an earlier
			// request, fields, then the post.
			Utilities.PromptLoading(mainActivity, true);

			mainActivity.networkConnection.SetMethodName("addTier");

			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			mainActivity.networkConnection.AddParams("name", tierName);
			mainActivity.networkConnection.AddParams("tierData",
					JSONExporter.GetCommissionRateList(salesCommissionRateList.values()).toString());
			mainActivity.networkConnection.PostResult(addTierCallBack);
		}
	}

	/**
	 * Same steps as AddTier, but posts editTier and also sends the id as text.
	 */
	public void EditTier()
	{
		String tierName = customTierItemTierNameText.getText().toString();

		Show(false);

		if (tierName == null || tierName.equals(""))
		{
			Utilities.PromptAlert(mainActivity, "Error", mainActivity.getString(R.string.fill_tier_name), "OK",
					onClosePopUpListener);
			return;
		}

		if (CheckSalesCommissionRateList())
		{
			Utilities.PromptLoading(mainActivity, true);

			mainActivity.networkConnection.SetMethodName("editTier");

			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			mainActivity.networkConnection.AddParams("id", id + "");
			mainActivity.networkConnection.AddParams("name", tierName);
			mainActivity.networkConnection.AddParams("tierData",
					JSONExporter.GetCommissionRateList(salesCommissionRateList.values()).toString());
			mainActivity.networkConnection.PostResult(editTierCallBack);
		}
	}

	public void ClearSalesCommissionRateItemList()
	{
		for (SalesCommissionRate salesCommissionRateItem : salesCommissionRateList.values())
			salesCommissionRateItem.Destroy();

		salesCommissionRateList.clear();

		salesCommissionRateListMap.clear();
	}

	/**
	 * Back to add mode: id and counter go to 0, the name and rows are emptied, the title becomes
	 * the add text and the adapter is cleared.
	 */
	public void Clear()
	{
		id = 0;
		counter = 0;
		customTierItemTierNameText.setText("");

		ClearSalesCommissionRateItemList();

		customTierItemTitle.setText(mainActivity.getString(R.string.add_salary_tier));

		UpdateListView();
	}
}
