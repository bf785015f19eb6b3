/*
 * Shows a cancelable dialog listing waiters so one can be chosen for a pending item.
 * UpdateWaiterItemList builds one WaiterSelectionItem row per id-to-name entry, keys each by the
 * text of its view's hashCode and preselects mainActivity.userId. UpdateView then feeds the rows
 * to the ListView in the order of a map keyed by name plus id. Tapping a row makes it the
 * selection and highlights it. OK hides the dialog and, when a waiter is selected, passes the
 * item, category and quantity stored by SetData to the callback along with the waiter id.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class WaiterSelection
{
    private MainActivity mainActivity;

    private WaiterSelectionItemCustomList waiterSelectionItemCustomList;
    private WaiterSelectionCallBack waiterSelectionCallBack;

    private View mainView;

    private Dialog waiterSelectionDialog;

    private TextView waiterSelectionTitle;

    private ListView waiterSelectionWaiterList;

    private LinearLayout waiterSelectionOKButton;
    private TextView waiterSelectionOKButtonText;

    /**
     * Items keyed by "" + their view's hashCode; clicks are matched against the same string, and a
     * repeated hash string replaces the earlier item.
     */
    private Map<String, WaiterSelectionItem> waiterSelectionItemList;

    /**
     * 0 means no waiter is selected; OK refuses to continue while it is 0.
     */
    private int waiterId = 0;
    /**
     * These three are only stored by SetData and handed back unchanged to SelectWaiter.
     */
    private int itemId = 0;
    private int categoryId = 0;
    private int quantity = 0;

    public WaiterSelection(MainActivity activity)
    {
        mainActivity = activity;

        mainView = mainActivity.getLayoutInflater().inflate(R.layout.waiterselection, null);

        waiterSelectionTitle = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.waiterSelection_Title), mainActivity.futuraLTMediumTypeFace);

        waiterSelectionWaiterList = (ListView)mainView.findViewById(R.id.waiterSelection_WaiterList);

        waiterSelectionOKButton = (LinearLayout)mainView.findViewById(R.id.waiterSelection_OKButton);

        waiterSelectionOKButtonText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.waiterSelection_OKButtonText), mainActivity.futuraLTMediumTypeFace);

        waiterSelectionItemList = new HashMap<String, WaiterSelectionItem>();

        waiterSelectionOKButton.setOnClickListener(onClickListener);

        waiterSelectionDialog = new Dialog(mainActivity);
        waiterSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
        waiterSelectionDialog.setContentView(mainView);
        // Unlike the validation dialog, back or an outside touch dismisses this one without
        // calling the callback.
        waiterSelectionDialog.setCanceledOnTouchOutside(true);
        waiterSelectionDialog.setCancelable(true);
        UpdateLayout();

        waiterSelectionDialog.hide();   // Hidden by default
    }

    public void UpdateLayout()
    {
        // Half the screen wide and two thirds tall, e.g. 1280 x 800 gives 640 x 533 after integer
        // division.
        waiterSelectionDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 2, Utilities.SCREENHEIGHT * 2 / 3);
    }

    public void UpdateWaiterItemList(Map<Integer, String> waiterList)
    {
        // A null map leaves the current items, selection and list untouched.
        if(waiterList != null)
        {
            // Old items are destroyed first, so the map holds only views for the new list.
            ClearWaiterItemList();
            for (Map.Entry<Integer, String> entry : waiterList.entrySet())
            {
                WaiterSelectionItem waiterSelectionItem = new WaiterSelectionItem(mainActivity, onClickListener);
                waiterSelectionItem.SetData(entry.getKey(), entry.getValue());
                waiterSelectionItemList.put("" + waiterSelectionItem.GetView().hashCode(), waiterSelectionItem);
            }

            // The current user becomes the selection even when no listed waiter has that id, and
            // OK then passes that id on.
            waiterId = mainActivity.userId;

            UpdateView();
        }
    }

    public void SetData(int itemId, int categoryId, int quantity)
    {
        this.itemId = itemId;
        this.categoryId = categoryId;
        this.quantity = quantity;
    }

    public void SetCallBack(WaiterSelectionCallBack callBack)
    {
        waiterSelectionCallBack = callBack;
    }

    public void Show(boolean value)
    {
        if(value)
        {
            waiterSelectionDialog.show();
        }
        else
        {
            waiterSelectionDialog.hide();
        }
    }

    public void ClearWaiterItemList()
    {
        for(WaiterSelectionItem item : waiterSelectionItemList.values())
        {
            item.Destroy();
        }

        waiterSelectionItemList.clear();
    }

    /**
     * One sixth of the ListView's current height, so about six rows fill it, e.g. 600 px gives 100
     * px rows; before layout the height is 0, and so is the row minimum.
     */
    public int GetItemHeight()
    {
        return (waiterSelectionWaiterList.getHeight() / 6);
    }

    /**
     * Keys join name and id, e.g. "Anna" with id 7 gives "Anna7", so two waiters with the same
     * name keep separate entries. Each value is the hash string that finds the item again, and row
     * order is the iteration order of the map from Utilities.SortByKeys.
     */
    public Map<String, String> SortByItemName()
    {
        Map<String, String> localMap = new HashMap<String, String>();
        for(WaiterSelectionItem item : waiterSelectionItemList.values())
        {
            localMap.put(item.GetName() + item.GetId(), "" + item.GetView().hashCode());
        }

        Map<String, String> sortedMap = Utilities.SortByKeys(localMap);
        return sortedMap;
    }

    public void UpdateView()
    {
        if(waiterSelectionItemList.size() > 0)
        {
            Map<String, String> sortedMap = SortByItemName();
            if(sortedMap.size() > 0)
            {
                int i = 0;
                String[] name = new String[sortedMap.size()];
                WaiterSelectionItem[] item = new WaiterSelectionItem[sortedMap.size()];

                for (Map.Entry<String, String> entry : sortedMap.entrySet())
                {
                    item[i] = waiterSelectionItemList.get(entry.getValue());
                    // Only the selected row is painted here; other rows keep whatever background
                    // they already have.
                    if(item[i].GetId() == waiterId)
                    {
                        item[i].GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
                    }
                    name[i] = item[i].GetName();
                    ++i;
                }

                // The ListView's saved state is restored after the new adapter is set, so the
                // scroll position survives the rebuild.
                Parcelable state = waiterSelectionWaiterList.onSaveInstanceState();
                waiterSelectionItemCustomList = new WaiterSelectionItemCustomList(mainActivity, item, name, GetItemHeight());
                waiterSelectionWaiterList.setAdapter(waiterSelectionItemCustomList);
                waiterSelectionItemCustomList.notifyDataSetChanged();
                waiterSelectionWaiterList.onRestoreInstanceState(state);
            }
            else
            {
                waiterSelectionWaiterList.setAdapter(null);
            }
        }
        else
        {
            waiterSelectionWaiterList.setAdapter(null);
        }
    }

    protected View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(view == waiterSelectionOKButton)
            {
                // The dialog hides before the check; with no selection, the alert's OK listener
                // closePopUpDialog shows it again.
                Show(false); // Hides the waiter selection
                if(waiterId == 0)
                {
                    Utilities.PromptAlert(mainActivity, "Error", "Please select a waiter", "OK", closePopUpDialog);
                }
                else
                {
                    if(waiterSelectionCallBack != null)
                    {
                        waiterSelectionCallBack.SelectWaiter(itemId, categoryId, quantity, waiterId);
                    }
                }
            }
            else
            {
                // Any other click comes from a row: the row whose hash string matches becomes the
                // selection and turns light gray, and every other row is reset to transparent.
                for(Map.Entry<String, WaiterSelectionItem> entry : waiterSelectionItemList.entrySet())
                {
                    if(entry.getKey().equals("" + view.hashCode()))
                    {
                        waiterId = entry.getValue().GetId();
                        entry.getValue().GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
                    }
                    else
                    {
                        entry.getValue().GetView().setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        }
    };

    protected View.OnClickListener closePopUpDialog = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            Show(true);
        }
    };

    /**
     * Resets the selection to 0 and destroys all items; with the map now empty, UpdateView removes
     * the adapter.
     */
    public void Clear()
    {
        waiterId = 0;
        ClearWaiterItemList();
        UpdateView();
    }
}
