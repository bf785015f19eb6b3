/*
 * Builds one grid cell showing an item's name, availability and price, plus an image that is
 * fetched asynchronously. Set stores the fields, fills the text views and then calls LoadImage.
 * The image comes back through ImageLoaded or Callback and is posted with runOnUiThread to
 * LoadImageRunnable, which calls SetImage. The imageLoaded flag is set by SetImage and cleared by
 * Destroy, and it stops repeat fetches.
 */
package com.talsara.mitopubdemo;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class TouchItem implements ImageLoaderCallBack, NetworkResultCallBack {
	private MainActivity mainActivity;
	
	private TextView touchItemAvailabilityTextView;
	private TextView touchItemNameTextView;
	private TextView touchItemPriceTextView;
	private ImageView touchItemImageView;
	
	private View mainView;
	
	private TouchItemCallBack touchItemCallBack;
	
	private int itemId;
	private int availability;
	
	private double price;
	
	private String itemName;
	private String barcodeId;
	private String category;
	private String imageUrl;
	
	private Bitmap itemImage;
	private boolean imageLoaded;
	
	/**
	 * The layout is inflated with no parent, so the cell gets its layout params later from
	 * UpdateView.
	 */
	public TouchItem(MainActivity ma, View.OnClickListener onClickListener) {
		mainActivity = ma;		

		mainView = mainActivity.getLayoutInflater().inflate(R.layout.touchitem, null);
		touchItemNameTextView = (TextView)mainView.findViewById(R.id.touchItem_Name);
		touchItemAvailabilityTextView = (TextView)mainView.findViewById(R.id.touchItem_Availability);
		touchItemPriceTextView = (TextView)mainView.findViewById(R.id.touchItem_Price);
		touchItemImageView = (ImageView)mainView.findViewById(R.id.touchItem_Image);
		
		UpdateLayoutParams(touchItemNameTextView, 10, 10, 10, 0);
		UpdateLayoutParams(touchItemAvailabilityTextView, 10, 10, 10, 0);
		UpdateLayoutParams(touchItemPriceTextView, 10, 0, 0, 0);
		
		touchItemNameTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		touchItemAvailabilityTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		touchItemPriceTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);

		Utilities.UpdateFontSize(touchItemNameTextView, touchItemNameTextView.getTextSize());
		Utilities.UpdateFontSize(touchItemAvailabilityTextView, touchItemAvailabilityTextView.getTextSize());
		Utilities.UpdateFontSize(touchItemPriceTextView, touchItemPriceTextView.getTextSize());
		
		mainView.setOnClickListener(onClickListener);
		
		imageLoaded = false;
	}
	
	public void UpdateLayoutParams(TextView tv, int left, int right, int top, int bottom) {
		// The margins arrive as left, right, top, bottom, but setMargins takes left, top, right,
		// bottom. Each is scaled by fontRatio, so (10, 10, 10, 0) at ratio 1.5 gives 15 px left,
		// top and right, and 0 px bottom.
		LinearLayout.LayoutParams lp = Utilities.WRAPPARENTPARAMS;
		lp.setMargins((int)(left * Utilities.fontRatio), (int)(top * Utilities.fontRatio), (int)(right * Utilities.fontRatio), (int)(bottom * Utilities.fontRatio));
		tv.setLayoutParams(lp);
	}
	
	public void SetCallBack(TouchItemCallBack tous) {
		touchItemCallBack = tous;
	}
	
	/**
	 * LoadImage runs last. Once an image has loaded, a later Set keeps that image even if the URL
	 * changes.
	 */
	public void Set(String name, int id, String bcId, String cat, double p, int avail, String image) {
		itemName = name;
		itemId = id;
		itemName = name;
		barcodeId = bcId;
		category = cat;
		price = p;
		availability = avail;
		imageUrl = image;
		
		SetAvailablility(avail);
		SetName(name);
		SetPrice(p);
		
		LoadImage();
	}
	
	public void SetImage(Bitmap img) {
		itemImage = img;
		touchItemImageView.setImageBitmap(itemImage);
		// Later LoadImage calls skip the fetch. Because this touches the ImageView, it has to run
		// on the UI thread.
		imageLoaded = true;
	}
	
	public void SetName(String name) {
		itemName = name;
		touchItemNameTextView.setText(name);
	}
	
	public void SetPrice(double p) {
		price = p;
		// Java's double formatting is used, so 2.5 shows "$ 2.5" and 3 shows "$ 3.0".
		touchItemPriceTextView.setText("$ " + p);
	}
	
	public void SetAvailablility(int avail) {
		availability = avail;
		touchItemAvailabilityTextView.setText("Availability: " + avail);
	}
	

	public void ShowImage(boolean show) {
	}
	
	public void LoadImage() {
		if(!imageLoaded) {
		ImageLoader.LoadImage(imageUrl, this);
		}
	}
	
	public void LoadImageThread() {
		// A null or empty URL sends nothing. Otherwise the shared connection is reset to a
		// "getImage" call with the URL as imageId, and this object receives the reply in Callback.
		if(imageUrl != null && !imageUrl.equals("")) {
			mainActivity.networkConnection.SetMethodName("getImage");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("imageId", "" + imageUrl);
			mainActivity.networkConnection.PostResult(this);
		}
	}
	
	public int GetId() {
		return itemId;
	}
	
	public String GetName() {
		return itemName;
	}
	
	public int GetAvailablility() {
		return availability;
	}
	
	public void UpdateView(int height) {
		// Grid cells need AbsListView params; the height comes from the caller.
		mainView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
	}
	
	public void Destroy() {
		// After this, GetView returns null, so the item must not be Set or shown again.
		touchItemImageView.setImageDrawable(null);
		touchItemNameTextView = null;
		touchItemPriceTextView = null;
		touchItemAvailabilityTextView = null;
		mainView = null;
		

		imageLoaded = false;
	}
	 
	public View GetView() {
		return mainView;
	}
	
	/**
	 * Carries a bitmap to the UI thread, then drops its reference once SetImage has it.
	 */
	public class LoadImageRunnable implements Runnable {
		private Bitmap image;
		
		public LoadImageRunnable(Bitmap i) {
			image = i;
		}
		
		@Override
		public void run() {
			SetImage(image);
			image = null;
		}
	}

	@Override
	public void ImageLoaded(Bitmap image) {
		LoadImageRunnable loadImageRunnable = new LoadImageRunnable(image);
		mainActivity.runOnUiThread(loadImageRunnable);
	}

	/**
	 * The reply is JSON with an int "result": 0 means the image is in "image", and any other value
	 * logs "errorMessage". Null, empty or malformed replies leave the image unchanged.
	 */
	@Override
	public void Callback(String result) {
		try {
			if(result != null && !result.equals("")) {
				JSONObject jObject = new JSONObject(result);
				int errorCode = jObject.getInt("result");
				if(errorCode == 0) {
					String imageString = jObject.getString("image");
					Bitmap image = Utilities.DecodeStringToImage(imageString);
					if(image != null) {
						LoadImageRunnable loadImageRunnable = new LoadImageRunnable(image);
						mainActivity.runOnUiThread(loadImageRunnable);
					}
				} else {
					Utilities.Debug("Error:" + jObject.getString("errorMessage"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	@Override
	public void ImageLoaded(String imageByte) {
		Bitmap image = Utilities.DecodeStringToImage(imageByte);
		// Scale wide images down to 150px, keeping the aspect ratio
		if(image.getWidth() > 150) {
			int newWidth = 150;
			// Multiplying before dividing keeps precision: 600 by 400 becomes 150 by 400*150/600 =
			// 100.
			int newHeight = image.getHeight() * newWidth / image.getWidth();
			image = Bitmap.createScaledBitmap(image, newWidth, newHeight, false);
			
		}
		LoadImageRunnable loadImageRunnable = new LoadImageRunnable(image);
		mainActivity.runOnUiThread(loadImageRunnable);
	}
}
