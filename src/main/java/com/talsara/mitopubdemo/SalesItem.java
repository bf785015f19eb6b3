/*
 * Builds one inflated list row with two text labels and a dollar revenue label, and keeps the data
 * behind it. The row serves two uses: a monthly summary, started by the three-argument SetData and
 * grown by AddRevenue, which keeps a running total and item count; and a single sale record with
 * open and close ids and millisecond timestamps, set by the five-argument SetData. The constructor
 * must run first, because it looks up the TextViews that every setter writes to. The getters
 * return whichever set of fields was last filled.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

import java.util.Date;

public class SalesItem {
    private MainActivity mainActivity;
    private View mainView;
    private double totalRevenue;
    private int totalItems;
    private String salesId;
    private String salesMonth;

    private String openId;
    private String closeId;
    private double revenue;
    private long openingDate;
    private long closingDate;

    private TextView salesItemOpeningDate;
    private TextView salesItemClosingDate;
    private TextView salesItemRevenue;

    public void SetFontColor(int color) {
        salesItemOpeningDate.setTextColor(color);
        salesItemClosingDate.setTextColor(color);
        salesItemRevenue.setTextColor(color);
    }
    /**
     * Inflates the row, applies the shared typeface from MainActivity and attaches the caller's
     * click listener to the whole row.
     */
    public SalesItem(MainActivity ma, View.OnClickListener onClickListener) {
        mainActivity = ma;

        // Inflated with no parent, since the view is later handed out as-is by the list adapter.
        mainView = mainActivity.getLayoutInflater().inflate(R.layout.salesitem, null);

        salesItemOpeningDate = (TextView) mainView.findViewById(R.id.salesItem_OpeningDate);
        salesItemClosingDate = (TextView) mainView.findViewById(R.id.salesItem_ClosingDate);
        salesItemRevenue = (TextView) mainView.findViewById(R.id.salesItem_Revenue);


        salesItemOpeningDate.setTypeface(mainActivity.futuraLTMediumTypeFace);
        salesItemClosingDate.setTypeface(mainActivity.futuraLTMediumTypeFace);
        salesItemRevenue.setTypeface(mainActivity.futuraLTMediumTypeFace);


        // Each label's layout-defined text size is passed through Utilities.UpdateFontSize rather
        // than a fixed size.
        Utilities.UpdateFontSize(salesItemOpeningDate,salesItemOpeningDate.getTextSize());
        Utilities.UpdateFontSize(salesItemClosingDate, salesItemClosingDate.getTextSize());
        Utilities.UpdateFontSize(salesItemRevenue, salesItemRevenue.getTextSize());

        mainView.setOnClickListener(onClickListener);


    }

    /**
     * Starts a monthly summary counting this revenue as its first item, so SetData("Jan", id, 10)
     * then AddRevenue(5.5) gives total 15.5 and 2 items.
     */
    public void SetData(String month, String id, double revenue) {
        salesId = id;
        salesMonth = month;
        totalRevenue = revenue;
        totalItems = 1;

        salesItemOpeningDate.setText(month);
        // The second label is blanked because a month summary has no closing date.
        salesItemClosingDate.setText("");
        salesItemRevenue.setText("$" + Utilities.RoundTwoDecimalsInText(totalRevenue));
    }

    public void AddRevenue(double revenue) {
        totalRevenue += revenue;
        totalItems++;
        salesItemRevenue.setText("$" + Utilities.RoundTwoDecimalsInText(totalRevenue));
    }

    /**
     * The dates are epoch milliseconds, so each label shows day, short month, year, weekday and
     * 12-hour time with an AM/PM marker.
     */
    public void SetData(String newOpenId, String newCloseId, long opendate, long closedate, double rev) {

        openId = newOpenId;
        closeId = newCloseId;
        openingDate = opendate;
        closingDate = closedate;
        revenue = rev;

        salesItemOpeningDate.setText(Utilities.FormatDate(new Date(opendate), "dd MMM yyyy, EEEE, hh:mma"));
        salesItemClosingDate.setText(Utilities.FormatDate(new Date(closedate), "dd MMM yyyy, EEEE, hh:mma"));
        salesItemRevenue.setText("$" + Utilities.RoundTwoDecimalsInText(revenue));

        // Record rows replace the sizes set in the constructor with 18 scaled by
        // Utilities.fontDensity.
        Utilities.UpdateFontSize(salesItemOpeningDate,Utilities.fontDensity*18);
        Utilities.UpdateFontSize(salesItemClosingDate,Utilities.fontDensity*18);
        Utilities.UpdateFontSize(salesItemRevenue,Utilities.fontDensity*18);
    }

    public String GetSalesId() {return salesId;}
    public String GetSalesMonth() {return  salesMonth;}
    public double GetTotalRevenue() {return totalRevenue;}
    public int GetTotalItems() { return totalItems; }

    public long GetOpeningDate() {return openingDate;}
    public long GetClosingDate() {return closingDate;}
    /**
     * Rounds to two decimals on read, while the stored revenue keeps full precision.
     */
    public double GetRevenue() {return Utilities.RoundTwoDecimals(revenue);}
    public String GetOpenId() {return openId;}
    public String GetCloseId() {return closeId;}

    /**
     * Resets only the running totals; the labels keep showing the old amount until SetData or
     * AddRevenue updates them.
     */
    public void Clear() {
        totalRevenue = 0;
        totalItems = 0;
    }

    public View GetView() {return mainView;}

}
