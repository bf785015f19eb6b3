/*
 * Provides a title-less, cancellable dialog with a spinner of date labels and OK and Export
 * buttons. The constructor builds it, sizes it to half the screen and leaves it hidden. Show(true)
 * displays it later, and UpdateLayout can resize it again. UpdateDateList fills the spinner from a
 * map sorted by its keys, but only the label strings reach the adapter. The shared click listener
 * passes the selected label to the callback set by SetCallBack and then hides the dialog, so
 * SetCallBack should run before the user can press a button. Destroy dismisses the dialog for
 * good, whereas Show(false) only hides it for reuse.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

public class InvoiceDateSelection {
    private TextView invoiceDateSelectionTitleTextView;
    private Spinner invoiceDateSelectionDateListSpinner;
    private LinearLayout invoiceDateSelectionOkButton;
    private TextView invoiceDateSelectionOkButtonText;
    private LinearLayout invoiceDateSelectionExportButton;
    private TextView invoiceDateSelectionExportButtonText;
    private InvoiceDateCustomList invoiceDateCustomList;
    private InvoiceDateSelectionCallBack invoiceDateSelectionCallBack;
    private Map<Long, String> dateList;
    private Dialog invoiceDateSelectionDialog;
    private View mainView;
    private MainActivity mainActivity;

    public InvoiceDateSelection(MainActivity activity) {
        mainActivity = activity;
        mainView = mainActivity.getLayoutInflater().inflate(R.layout.invoicedateselection, null);
        invoiceDateSelectionTitleTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.invoiceDateSelection_Title), mainActivity.futuraLTMediumTypeFace);
        invoiceDateSelectionDateListSpinner = (Spinner) mainView.findViewById(R.id.invoiceDateSelection_DateList);
        invoiceDateSelectionOkButton = (LinearLayout) mainView.findViewById(R.id.invoiceDateSelection_OKButton);
        invoiceDateSelectionOkButtonText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.invoiceDateSelection_OKButtonText), mainActivity.futuraLTMediumTypeFace);
        invoiceDateSelectionExportButton = (LinearLayout) mainView.findViewById(R.id.invoiceDateSelection_ExportButton);
        invoiceDateSelectionExportButtonText = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.invoiceDateSelection_ExportButtonText), mainActivity.futuraLTMediumTypeFace);
        invoiceDateSelectionOkButton.setOnClickListener(onClickListener);
        invoiceDateSelectionExportButton.setOnClickListener(onClickListener);
        invoiceDateSelectionDialog = new Dialog(mainActivity);
        invoiceDateSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Match-parent parameters let the content fill whatever window size UpdateLayout sets.
        mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
        invoiceDateSelectionDialog.setContentView(mainView);
        // Touching outside or pressing back cancels the dialog without calling the callback.
        invoiceDateSelectionDialog.setCanceledOnTouchOutside(true);
        invoiceDateSelectionDialog.setCancelable(true);
        UpdateLayout();
        invoiceDateSelectionDialog.hide();
    }

    public void UpdateLayout() {
        // Half of each screen dimension, truncated by the cast. Example: 1920 by 1080 gives 960 by
        // 540.
        invoiceDateSelectionDialog.getWindow().setLayout((int) (Utilities.SCREENWIDTH / 2), (int) (Utilities.SCREENHEIGHT / 2));
    }

    public void SetCallBack(InvoiceDateSelectionCallBack c) {
        invoiceDateSelectionCallBack = c;
    }

    public void UpdateDateList(Map<Long, String> list) {
        // The map is stored by reference. A null map throws NullPointerException at the size check
        // below.
        dateList = list;
        // Fill the spinner
        if (dateList.size() > 0) {
            // Labels come out in the order of the sorted keys. The keys themselves are dropped, so
            // callers only ever get labels back.
            Map<Long, String> nList = Utilities.SortDisorderByKeys(dateList);
            String[] dateIds = new String[nList.size()];
            dateIds = nList.values().toArray(dateIds);
            // The same label array serves as both arguments of the adapter.
            invoiceDateCustomList = new InvoiceDateCustomList(mainActivity, dateIds, dateIds);
            invoiceDateSelectionDateListSpinner.setAdapter(invoiceDateCustomList);
            invoiceDateCustomList.notifyDataSetChanged();
        } else invoiceDateSelectionDateListSpinner.setAdapter(null);
    }

    public void Show(boolean b) {
        // Hide keeps the dialog and its views for reuse, unlike the dismiss in Destroy.
        if (b)
            invoiceDateSelectionDialog.show();
        else
            invoiceDateSelectionDialog.hide();

    }

    /**
     * The callback gets the spinner's label text, not the map key. The dialog hides after either
     * button, even with no callback set. With an empty date list both buttons do nothing.
     */
    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String date;
            if (invoiceDateSelectionDateListSpinner.getSelectedItem() == null)
                return;
            if (view == invoiceDateSelectionOkButton) {
                date = invoiceDateSelectionDateListSpinner.getSelectedItem().toString();
                if (invoiceDateSelectionCallBack != null)
                    invoiceDateSelectionCallBack.OnInvoiceDateClick(date);
                Show(false);
            } else //Export
            if(view==invoiceDateSelectionExportButton){
                date = invoiceDateSelectionDateListSpinner.getSelectedItem().toString();
                if (invoiceDateSelectionCallBack != null)
                    invoiceDateSelectionCallBack.OnInvoiceDateExport(date);
                Show(false);
            }
        }
    };

    /**
     * Dismisses the dialog and clears view references.
     */
    public void Destroy() {
        invoiceDateSelectionDialog.dismiss();
        invoiceDateSelectionTitleTextView = null;
        invoiceDateSelectionDateListSpinner = null;
        invoiceDateSelectionOkButton = null;
        invoiceDateSelectionOkButtonText = null;
        mainView = null;
    }
}
