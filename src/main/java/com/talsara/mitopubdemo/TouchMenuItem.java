/*
 * Holds one menu item's data and the tile view showing its name, price and picture. Set stores the
 * fields, fills the texts and starts an ImageLoader request, which answers through one of the
 * ImageLoaded methods; LoadImageThread instead asks the server and answers through Callback. Each
 * route hands a Bitmap to LoadImageRunnable on the UI thread, where SetImage shows it and marks it
 * loaded so later loads are skipped. Destroy releases the views, after which GetView returns null.
 */
package com.talsara.mitopubdemo;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class TouchMenuItem implements ImageLoaderCallBack, NetworkResultCallBack{
	private MainActivity mainActivity;
	private Bitmap itemImage;
	
	private View mainView;
	/**
	 * Set by SetImage and cleared by Destroy; LoadImage requests the picture only while it is
	 * false.
	 */
	private boolean imageLoaded;
	private ImageView touchItemImageView;
	private TextView touchItemPriceTextView;
	private TextView touchItemCodeTextView;
	private TextView touchItemNameTextView;
	private LinearLayout touchItemNameBg;

	private String itemName;
	private double price;
	private String itemCode;
	private String imageUrl;
	private String barcodeId;
	private String category;
	private int itemId;
	private int status;
	private int categoryId;
	private int prior;

	private TouchItemCallBack touchItemCallBack;
	
	/**
	 * Both listeners sit on the whole tile, so a tap anywhere on it counts.
	 */
	public TouchMenuItem(MainActivity activity, OnClickListener onClickListener, OnLongClickListener onLongClickListener){
		mainActivity = activity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.touchmenuitem, null);
		touchItemNameTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.touchItem_Name), mainActivity.futuraLTMediumTypeFace);
		touchItemCodeTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.touchItem_ItemCode) , mainActivity.futuraLTMediumTypeFace);
		touchItemPriceTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.touchItem_Price) , mainActivity.futuraLTMediumTypeFace);
		touchItemImageView = (ImageView) mainView.findViewById(R.id.touchItem_Image);
		touchItemNameBg = (LinearLayout) mainView.findViewById(R.id.touchItem_NameBg);
		mainView.setOnClickListener(onClickListener);
		mainView.setOnLongClickListener(onLongClickListener);
		
		imageLoaded = false;
		
	}
	
	public void UpdateLayoutParams(TextView view, int left, int right, int top, int bottom){
		LinearLayout.LayoutParams params = Utilities.WRAPPARENTPARAMS;
		// Margins are scaled by Utilities.fontRatio and truncated, so a left margin of 10 with a
		// ratio of 1.5 becomes 15.
		params.setMargins((int) (left * Utilities.fontRatio), (int) (top * Utilities.fontRatio), (int) (right * Utilities.fontRatio), (int) (bottom * Utilities.fontRatio));
		view.setLayoutParams(params);
	}
	
	public void SetCallBack(TouchItemCallBack callback){
		touchItemCallBack = callback;
	}
	/**
	 * Fields are stored before the views are filled and the image requested, since LoadImage reads
	 * imageUrl.
	 */
	public void Set(String name, int id, String barcode, String cat, double unitPrice, String itemCode, String img, int status, int categoryId, int prior){
		this.itemName = name;
		this.itemId = id;
		this.itemName = name;
		this.barcodeId = barcode;
		this.category = cat;
		this.price = unitPrice;
		this.itemCode = itemCode;
		this.imageUrl = img;
		this.status = status;
		this.categoryId = categoryId;
		this.prior = prior;
		SetItemCode(itemCode);
		SetName(name);
		SetPrice(unitPrice);
		LoadImage();
	}
	
	public void SetBgColor(int color){
		touchItemNameBg.setBackgroundColor(color);
	}
	
	public void SetImage(Bitmap image){
		itemImage = image;
		touchItemImageView.setImageBitmap(itemImage);
		imageLoaded = true;		
	}
	
	public void SetName(String name){
		itemName = name;
		touchItemNameTextView.setText(name);
	}
	
	public void SetPrice(double price){
		this.price = price;
		// The double's default text is used, so 5 shows as "$ 5.0" and 12.5 as "$ 12.5".
		touchItemPriceTextView.setText("$ " + price);
	}
	
	public void SetItemCode(String itemCode){
		this.itemCode = itemCode;
	}
	
	public void ShowImage(boolean show){
	}
	
	public void LoadImage(){
		Utilities.Debug("LoadImage " + imageUrl);
		if(!imageLoaded){
			ImageLoader.LoadImage(imageUrl, this);
		}
	}
	
	public void LoadImageThread(){
		// A null or empty URL sends nothing; otherwise the shared connection is reset before
		// posting and the reply comes to Callback.
		if(imageUrl != null && !imageUrl.equals("")){
			mainActivity.networkConnection.SetMethodName("getImage");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("imageId", "" + imageUrl);
			mainActivity.networkConnection.PostResult(this);			
		}
	}
	
	public int GetId(){
		return itemId;
	}
	
	public String GetName(){
		return itemName;
	}
	
	public String GetItemCode(){
		return itemCode;
	}
	
	public double GetPrice(){
		return price;
	}
	
	public int GetStatus(){
		return status;
	}
	
	public int GetCategoryId(){
		return categoryId;
	}
	
	public int GetPrior(){
		return prior;
	}
	
	public void UpdateView(int height){
		// AbsListView.LayoutParams are used because the view serves as an adapter row, and list
		// views expect their children to carry that type.
		mainView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
	}
	
	public void Destroy(){
		// SetName and SetPrice need the text views cleared here, so the tile should not be reused
		// afterwards; resetting imageLoaded would let LoadImage ask again.
		touchItemImageView.setImageDrawable(null);
		touchItemNameTextView = null;
		touchItemPriceTextView = null;
		touchItemCodeTextView = null;
		mainView = null;
		imageLoaded = false;
	}
	
	public View GetView(){
		return mainView;
	}

	@Override
	public void ImageLoaded(Bitmap image) {
		// Views may only be touched on the UI thread, so the bitmap is handed over through the
		// activity.
		LoadImageRunnable loadImageRunnable = new LoadImageRunnable(image);
		mainActivity.runOnUiThread(loadImageRunnable);
	}
	
	/**
	 * Carries one bitmap to the UI thread and drops its reference once SetImage has taken it.
	 */
	public class LoadImageRunnable implements Runnable{
		private Bitmap image;
		public LoadImageRunnable(Bitmap image){
			this.image = image;
		}
		@Override
		public void run(){
			SetImage(image);
			image = null;
		}
	}

	@Override
	public void Callback(String result) {
		// Server reply for LoadImageThread: result 0 carries the encoded picture in "image", any
		// other result an "errorMessage" that is only logged. Unlike ImageLoaded(String), this
		// route does not scale the picture down.
		try {
			if(result != null && !result.equals("")){
				JSONObject resultObject = new JSONObject(result);
				int resultInt = resultObject.getInt("result");
				if(resultInt == 0){
					String encodedImage = resultObject.getString("image");
					Bitmap image = Utilities.DecodeStringToImage(encodedImage);
					// A null bitmap produces no update and leaves imageLoaded false.
					if(image != null){
						LoadImageRunnable loadImageRunnable = new LoadImageRunnable(image);
						mainActivity.runOnUiThread(loadImageRunnable);
					}
				}
				else{
					String errorMsg = resultObject.getString("errorMessage");
					Utilities.Debug("Error:" + errorMsg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void ImageLoaded(String imageByte) {
		Bitmap image = Utilities.DecodeStringToImage(imageByte);
		int maxWidth = 150;
		// Pictures wider than 150 pixels are scaled to 150 keeping the ratio, so 600 by 400
		// becomes 150 by 150 × 400 / 600 = 100; multiplying before dividing keeps integer
		// precision.
		if(image != null && image.getWidth() > maxWidth){
			image = Bitmap.createScaledBitmap(image, maxWidth, maxWidth * image.getHeight() / image.getWidth(), false);
		}
		if(image != null){
			LoadImageRunnable loadImageRunnable = new LoadImageRunnable(image);
			mainActivity.runOnUiThread(loadImageRunnable);
		}
	}
}
