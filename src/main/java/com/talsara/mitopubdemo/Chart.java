/*
 * Builds a scrollable monthly revenue bar chart: the constructor inflates the chart layout with
 * five axis labels and waits until the first layout pass, when the scroll view has a size, to
 * draw. GetSalesList posts a request through the activity's shared network connection. Its
 * callback runs on the UI thread, adds each record's revenue into a per-month map through
 * InsertSalesItem, picks how many bars fit on screen, and calls GenerateSalesChart. That method
 * rebuilds every bar from the map, using GetGapValue to get a rounded axis start and step, while
 * InsertSalesReport creates or updates one ChartItem per month title before the bar animations
 * start.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chart {

	private MainActivity mainActivity;
	private View mainView;
	private LinearLayout chartTopView;
	private HorizontalScrollView chartScrollView;
	private TextView chartLeftTitle;
	private TextView[] chartLeftValue;
	private LinearLayout chartSalesReportView;
	
	private int width = 0;
	private int height = 0;
	/**
	 * Number of bars that share the scroll view's width; GenerateSalesChart divides by it, so it
	 * must be set before that call and must never be 0.
	 */
	private int noItemToShow = 15;

	/**
	 * Revenue summed per month, keyed by the millisecond time that InsertSalesItem derives for the
	 * month's start.
	 */
	private Map<Long, Double> chartItemValueList;
	/**
	 * Bars currently shown, keyed by month title; InsertSalesReport uses this to reuse the bar for
	 * a title that is already present.
	 */
	private Map<String, ChartItem> chartItemList;
	
	public Chart(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.chart, null);
		
		chartTopView = (LinearLayout) mainView.findViewById(R.id.chart_TopView);
		chartScrollView = (HorizontalScrollView) mainView.findViewById(R.id.chart_ScrollView);
		
		chartLeftTitle = (TextView) mainView.findViewById(R.id.chart_LeftTitle);
		chartLeftTitle = Utilities.SetFont(this.mainActivity, chartLeftTitle, this.mainActivity.futuraLTBookTypeFace);

		// Five axis labels, filled by SetLeftValue in index order.
		chartLeftValue = new TextView[5];
		chartLeftValue[0] = (TextView) mainView.findViewById(R.id.chart_SalesText1);
		chartLeftValue[0] = Utilities.SetFont(this.mainActivity, chartLeftValue[0], this.mainActivity.futuraLTMediumTypeFace);
		chartLeftValue[1] = (TextView) mainView.findViewById(R.id.chart_SalesText2);
		chartLeftValue[1] = Utilities.SetFont(this.mainActivity, chartLeftValue[1], this.mainActivity.futuraLTMediumTypeFace);
		chartLeftValue[2] = (TextView) mainView.findViewById(R.id.chart_SalesText3);
		chartLeftValue[2] = Utilities.SetFont(this.mainActivity, chartLeftValue[2], this.mainActivity.futuraLTMediumTypeFace);
		chartLeftValue[3] = (TextView) mainView.findViewById(R.id.chart_SalesText4);
		chartLeftValue[3] = Utilities.SetFont(this.mainActivity, chartLeftValue[3], this.mainActivity.futuraLTMediumTypeFace);
		chartLeftValue[4] = (TextView) mainView.findViewById(R.id.chart_SalesText5);
		chartLeftValue[4] = Utilities.SetFont(this.mainActivity, chartLeftValue[4], this.mainActivity.futuraLTMediumTypeFace);

		chartSalesReportView = (LinearLayout) mainView.findViewById(R.id.chart_SalesReport);
		
		chartItemValueList = new HashMap<Long, Double>();
		chartItemList = new HashMap<String, ChartItem>();
		
		ViewTreeObserver viewTreeObserver = mainView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	// Removed on the first call so the chart is built once from the first measured
            	// size; later rebuilds come from the sales callback.
            	mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                
            	GenerateSalesChart();
            }
        });
	}
	
	public void SetTopView(View view){
		view.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		chartTopView.addView(view);
	}
	
	public void SetNumberItemToShow(int noItemToShow){
		this.noItemToShow = noItemToShow;
	}
	
	/**
	 * Reads exactly five entries, so value must hold at least five.
	 */
	public void SetLeftValue(String title, String[] value){
		chartLeftTitle.setText(title);
		for(int i = 0; i < 5; i++){
			chartLeftValue[i].setText(value[i]);
		}
	}
	
	/**
	 * A title already on screen is updated in place, while a new title gets a new ChartItem
	 * appended to the report row, so bars appear in call order. Weight 0 with the current per-bar
	 * width keeps every bar at a fixed width inside the horizontal scroll.
	 */
	public void InsertSalesReport(String valueTitle, int valuePercentage, String valueText, int maxValue){
		if(chartItemList.containsKey(valueTitle)){
			//existed
			ChartItem item = chartItemList.get(valueTitle);
			
			item.SetData(valueTitle, valuePercentage, valueText, maxValue, ColorManager.DARK_BLUE);
			item.Resize(width, height, 0);
		}else{
			ChartItem item = new ChartItem(mainActivity);
			item.SetData(valueTitle, valuePercentage, valueText, maxValue, ColorManager.DARK_BLUE);
			item.Resize(width, height, 0);
			chartItemList.put(valueTitle, item);
			
			chartSalesReportView.addView(item.GetView());
		}
	}
	
	/**
	 * Parsing runs on the UI thread because it rebuilds views. Every path, including failures,
	 * ends by hiding the loading prompt, and any non-empty errorMessage is shown as an alert
	 * first.
	 */
	protected NetworkResultCallBack getSalesListCallBack = new NetworkResultCallBack() {
		@Override  
        public void Callback(final String network_result) {
			
			mainActivity.runOnUiThread(new Runnable() {
				public void run(){
					String errorMessage = "";
							
					try{
						if (network_result != null && !network_result.equals("")) {
							JSONObject jsonObj = new JSONObject(network_result);
							
							Utilities.Debug("result:" + network_result);
							
							if(jsonObj.getInt("result") == 0){ //Successful
								JSONArray openIdList = jsonObj.getJSONArray("openId");
								// The closeId and closingDate values are not used, but
								// getJSONArray throws JSONException when a key is absent, which
								// sends the response to the error path.
								jsonObj.getJSONArray("closeId");
								JSONArray openingDateList = jsonObj.getJSONArray("openingDate");
								jsonObj.getJSONArray("closingDate");
								JSONArray revenueList = jsonObj.getJSONArray("revenue");
								
								// The other arrays are read at the same index, so each must be at
								// least as long as openId; a shorter one throws JSONException.
								for(int i = 0; i < openIdList.length(); i++){
									InsertSalesItem(openingDateList.getLong(i), 
										Utilities.RoundTwoDecimals(revenueList.getDouble(i)));
								}
								
								// Months, not records, decide the visible bar count: more than 10
								// months show 15 at a time, 6 to 10 show 10, and 5 or fewer show
								// 5.
								if(chartItemValueList.size() > 10){
									SetNumberItemToShow(15);
								}else if(chartItemValueList.size() > 5){
									SetNumberItemToShow(10);
								}else{
									SetNumberItemToShow(5);
								}
								
								GenerateSalesChart();
							}else{  //Failed
								errorMessage = jsonObj.getString("errorMessage");
							}
						}else{
							errorMessage = "Failed to retrieve sales list";
						}
					}catch(JSONException e){
						e.printStackTrace();
						
						errorMessage = "Failed to retrieve sales list";
					}
					
					if(!errorMessage.equals("")){
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					}
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	/**
	 * Shows the loading prompt, then resets and fills the shared connection's parameters before
	 * posting; getSalesListCallBack hides the prompt when the result arrives.
	 */
	public void GetSalesList() {
		Utilities.PromptLoading(mainActivity, true);
		
		mainActivity.networkConnection.SetMethodName("getSalesList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName + "");
		mainActivity.networkConnection.AddParams("password", mainActivity.password + "");
		mainActivity.networkConnection.PostResult(getSalesListCallBack);
    }
	
	public void InsertSalesItem(long openingDate, double revenue){
		long dateOpeningTime = 0;
		try{
			// Formatting to month and year and parsing back drops the day and time, so every
			// record of one month shares one key. If the conversion throws, the key stays 0.
			dateOpeningTime = Utilities.ConvertToDate(Utilities.FormatDate(new Date(openingDate), "MMM yyyy"), "MMM yyyy").getTime();
		}
		catch(Exception e){
			
		}
		
		// Revenue for a month that is already present is added to its running total.
		if(chartItemValueList.containsKey(dateOpeningTime)){
			//add to the existing value
			double value = chartItemValueList.get(dateOpeningTime);
			value += revenue;
			
			chartItemValueList.remove(dateOpeningTime);
			chartItemValueList.put(dateOpeningTime, value);
		}else{
			chartItemValueList.put(dateOpeningTime, revenue);
		}
	}
	
	public void GenerateSalesChart(){
		// Integer division gives each bar's pixel width, e.g. a 900-pixel scroll view with 15 bars
		// gives 60 pixels.
		width = chartScrollView.getWidth() / noItemToShow;
		height = chartScrollView.getHeight();
		
		// All bars are destroyed and removed, then rebuilt from the map, so repeated calls do not
		// stack bars.
		for(ChartItem item : chartItemList.values()){
			item.Destroy();
		}
		chartItemList.clear();
		chartSalesReportView.removeAllViews();
		
		// -1 marks min as unset, and max starts at -1 so the first non-negative revenue replaces
		// it. With no data both stay -1, both GetGapValue calls return 1, and the labels read 1 to
		// 5.
		double minRevenue = -1;
		double maxRevenue = -1;
		
		// The map is replaced by the result of Utilities.SortByKeys, and both loops below walk
		// that map.
		chartItemValueList = Utilities.SortByKeys(chartItemValueList);
		for(double revenue : chartItemValueList.values()){
			if(minRevenue == -1 || revenue < minRevenue){
				minRevenue = revenue;
			}
			if(revenue > maxRevenue){
				maxRevenue = revenue;
			}
		}
		
		// The axis starts at the minimum rounded by GetGapValue, and the step splits the span
		// above that start into three parts. For min 2500 and max 12000 the start is 800 and the
		// gap is 4000, so the labels are 800, 4800, 8800, 12800, 16800 and max is 16800.
		int startValue = GetGapValue(0, minRevenue);
		int gapValue = GetGapValue(startValue, maxRevenue);
		// A span under 15 rounds the gap to 0, so the smallest gap, 10, is used instead.
		if(gapValue == 0){
			gapValue = 10;
		}
		
		Utilities.Debug("gapValue:" + gapValue + ":" + startValue);
		
		//generate display on left hand side
		String[] values = new String[5];
		for(int i = 0; i < values.length; i++){
			values[i] = (gapValue * i + startValue) + "";
		}
		
		SetLeftValue(mainActivity.getString(R.string.revenue), values);
		
		// Top of the axis, four steps above the start; bar heights are percentages of the span
		// from start to this value.
		int max = startValue + gapValue * 4;
		
		chartItemValueList = Utilities.SortByKeys(chartItemValueList);
		for(Map.Entry<Long, Double> item : chartItemValueList.entrySet()){
			String dateOpeningText = Utilities.FormatDate(new Date(item.getKey()), "MMM yyyy");
			// Truncated to an int; with the numbers above, 12000 gives (11200 * 100) / 16000 = 70.
			int percent = (int) (((item.getValue() - startValue) * 100.0) / (max - startValue));
			InsertSalesReport(dateOpeningText, percent, Utilities.RoundTwoDecimalsInText(item.getValue()), max);
		}
		
		//start the bar animation
		for(ChartItem item : chartItemList.values()){
			// Each bar animates from empty to its percentage on its own thread.
			item.ResetAnimation();
		}
	}
	
	/**
	 * Takes a third of the span, picks a power of ten of at least 10 as the rounding unit, and
	 * rounds the third to the nearest multiple of that unit. A span of 0 or less returns 1.
	 */
	public int GetGapValue(double minRevenue, double maxRevenue){
		Utilities.Debug("min:" + minRevenue + ":" + maxRevenue);
		
		int diff = (int) (maxRevenue - minRevenue);
		int res = 1;
		if(diff > 0){
			diff = diff / 3;
			res = 10;
			// Grows the unit while ten times it is still below the third, e.g. a third of 3733
			// stops at 1000 and a third of 833 stops at 100.
			while((res * 10) < diff){
				res = (int) (res * 10);
			}
			// Adding 0.5 before truncating rounds to the nearest unit: 3733 / 1000 + 0.5 = 4.233,
			// which gives 4000.
			res = (int) ((double) diff / res + 0.5) * res;
		}
		return res;
	}
	
	/**
	 * Empties both the bars and the stored monthly totals, so the next GenerateSalesChart starts
	 * with no data; the axis labels keep their last text.
	 */
	public void Clear(){
		for(ChartItem item : chartItemList.values()){
			item.Destroy();
		}
		chartItemList.clear();
		chartItemValueList.clear();
		
		chartSalesReportView.removeAllViews();
	}
	
	public View GetView(){
		return mainView;
	}
}
