/*
 * Builds a row of four text labels from the salesreportdetails layout, all in the activity's
 * Futura medium typeface, and lets the caller fill and colour them as one unit. The caller takes
 * the row through GetView, sets its contents with SetData and its colours with SetTextColor, whose
 * four arguments map in order to labels 1 to 4. After Destroy the labels and the view are null, so
 * a later SetData or SetTextColor call throws and GetView returns null.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.TextView;

public class SalesReportDetails {

	private MainActivity mainActivity;
	
	private View mainView;
	
	private TextView salesReportDetailsText1;
	private TextView salesReportDetailsText2;
	private TextView salesReportDetailsText3;
	private TextView salesReportDetailsText4;
	
	public  SalesReportDetails(MainActivity activity) {
		mainActivity = activity;
		// Inflated with no parent, so layout params on the XML root are not applied and the
		// container that adds this view decides its size.
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.salesreportdetails,null);
		
		salesReportDetailsText1 = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.salesReportDetails_Text1), mainActivity.futuraLTMediumTypeFace);
		salesReportDetailsText2 = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.salesReportDetails_Text2), mainActivity.futuraLTMediumTypeFace);
		salesReportDetailsText3 = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.salesReportDetails_Text3), mainActivity.futuraLTMediumTypeFace);
		salesReportDetailsText4 = Utilities.SetFont(mainActivity,(TextView)mainView.findViewById(R.id.salesReportDetails_Text4), mainActivity.futuraLTMediumTypeFace);

	}
	
	public void SetData(final String text1, final String text2, final String text3, final String text4) {
		salesReportDetailsText1.setText(text1);
		salesReportDetailsText2.setText(text2);
		salesReportDetailsText3.setText(text3);
		salesReportDetailsText4.setText(text4);
	}
	
	public void SetTextColor(int color1,int color2,int color3,int color4) {
		salesReportDetailsText1.setTextColor(color1);
		salesReportDetailsText2.setTextColor(color2);
		salesReportDetailsText3.setTextColor(color3);
		salesReportDetailsText4.setTextColor(color4);
	}

	public void Destroy() {
		salesReportDetailsText1 = null;
		salesReportDetailsText2 = null;
		salesReportDetailsText3 = null;
		salesReportDetailsText4 = null;
		
		mainView = null;
	}
	
	public View GetView() {
		return mainView;
	}
}
