/*
 * Holds one waiter's id and name together with the inflated row view that shows the name. The
 * click listener passed in is attached to the whole row view, so the owner tells rows apart by the
 * clicked view.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

public class WaiterSelectionItem
{
    private MainActivity mainActivity;

    private int id = 0;
    private String name = "";

    private View mainView;

    private TextView waiterSelectionItemWaiterName;

    public WaiterSelectionItem(MainActivity activity, View.OnClickListener onClickListener)
    {
        mainActivity = activity;

        mainView = mainActivity.getLayoutInflater().inflate(R.layout.waiterselection_item, null);

        waiterSelectionItemWaiterName = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.waiterSelectionItem_WaiterNameText), mainActivity.futuraLTMediumTypeFace);

        mainView.setOnClickListener(onClickListener);
    }

    public void SetData(int id, String name)
    {
        this.id = id;
        this.name = name;

        waiterSelectionItemWaiterName.setText(name);
    }

    public int GetId()
    {
        return id;
    }

    public String GetName()
    {
        return name;
    }

    /**
     * Drops the view references; GetView returns null afterwards, so a destroyed item can no
     * longer be shown or matched by its view.
     */
    public void Destroy()
    {
        waiterSelectionItemWaiterName = null;
        mainView = null;
    }

    public View GetView()
    {
        return mainView;
    }
}
