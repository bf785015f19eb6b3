/*
 * Holds one category cell: an inflated view showing name and price whose root takes the given
 * click listener, plus an image loaded on demand. The image arrives through either ImageLoaded
 * overload after ImageLoader runs, or through Callback after a getImage network request. Every
 * route wraps the bitmap in LoadImageRunnable and runs it on the UI thread, where SetImage shows
 * it and sets imageLoaded so later LoadImage calls send nothing. After Destroy the views are
 * dropped and GetView returns null.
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

public class TouchCategoryItem implements ImageLoaderCallBack,
		NetworkResultCallBack {
	private MainActivity mainActivity;
	private View mainView;
	private TextView touchCategoryNameTextView;
	private TextView touchCategoryCodeTextView;
	private TextView touchCategoryPriceTextView;
	private ImageView touchCategoryImageView;
	private LinearLayout touchCategoryNameBg;
	private String barcodeId;
	private int itemId;
	private String category;
	private String itemName;
	private String imageUrl;
	private TouchItemCallBack touchCategoryCallBack;
	private Bitmap itemImage;
	private int status;
	private double price;
	/**
	 * Set by SetImage and reset by Destroy; LoadImage checks it so an image is not requested
	 * twice.
	 */
	private boolean imageLoaded;
	private String itemCode;

	public TouchCategoryItem(MainActivity activity, View.OnClickListener listener) {
		mainActivity = activity;

		mainView = (View) mainActivity.getLayoutInflater().inflate(
				R.layout.touchcategoryitem, null);

		touchCategoryNameTextView = Utilities
				.SetFont(mainActivity, (TextView) mainView
						.findViewById(R.id.touchCategory_Name),
						mainActivity.futuraLTMediumTypeFace);

		touchCategoryCodeTextView = Utilities.SetFont(mainActivity,
				(TextView) mainView.findViewById(R.id.touchCategory_ItemCode),
				mainActivity.futuraLTMediumTypeFace);

		touchCategoryPriceTextView = Utilities.SetFont(mainActivity,
				(TextView) mainView.findViewById(R.id.touchCategory_Price),
				mainActivity.futuraLTMediumTypeFace);

		touchCategoryImageView = (ImageView) mainView
				.findViewById(R.id.touchCategory_Image);

		touchCategoryNameBg = (LinearLayout) mainView
				.findViewById(R.id.touchCategory_NameBg);

		mainView.setOnClickListener(listener);

		imageLoaded = false;
	}

	/**
	 * Margins are scaled by fontRatio, e.g. a left margin of 10 at ratio 2 becomes 20 px.
	 */
	public void UpdateLayoutParams(TextView textView, int left, int right,
			int top, int bottom) {
		LinearLayout.LayoutParams param = Utilities.WRAPPARENTPARAMS;

		param.setMargins((int) (left * Utilities.fontRatio),
				(int) (top * Utilities.fontRatio),
				(int) (right * Utilities.fontRatio),
				(int) (bottom * Utilities.fontRatio));

		textView.setLayoutParams(param);
	}

	public void SetCallBack(TouchItemCallBack callBack) {
		touchCategoryCallBack = callBack;
	}

	public void SetBgColor(int color) {
		touchCategoryNameBg.setBackgroundColor(color);
	}

	public void SetImage(Bitmap image) {
		itemImage = image;
		touchCategoryImageView.setImageBitmap(itemImage);
		imageLoaded = true;
	}

	public void SetId(int id) {
		itemId = id;
	}

	public void SetName(String name) {
		itemName = name;
		touchCategoryNameTextView.setText(name);
	}

	public void SetPrice(double price) {
		this.price = price;

		// The double is concatenated as Java prints it, so 5.5 shows "$ 5.5" and 5 shows "$ 5.0".
		touchCategoryPriceTextView.setText("$ " + price);
	}

	public void SetItemCode(String code) {
		itemCode = code;
	}

	public void ShowImage(boolean show) {
	}

	public void LoadImage() {
		 Utilities.Debug("LoadImage "+imageUrl);
		if(!imageLoaded)
			ImageLoader.LoadImage(imageUrl, this);
	}

	public void LoadImageThread() {
		 // Nothing is sent when imageUrl is null or empty; otherwise it goes as the imageId
		 // parameter and the reply comes to Callback.
		 if(imageUrl != null && !imageUrl.equals("")){
		mainActivity.networkConnection.SetMethodName("getImage");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("imageId", ""+imageUrl);
		mainActivity.networkConnection.PostResult(this);
		 }
	}

	public int GetId() {
		return itemId;
	}

	public String GetName() {
		return itemName;
	}

	public String GetItemCode() {
		return itemCode;
	}

	public int GetStatus() {
		return status;
	}

	/**
	 * Carries a decoded bitmap onto the UI thread because SetImage changes the ImageView; the
	 * reference is dropped once it has been set.
	 */
	public class LoadImageRunnable implements Runnable {
		private Bitmap image;

		public LoadImageRunnable(Bitmap image) {
			this.image = image;
		}

		public void run() {
			SetImage(image);

			image = null;
		}
	}

	/**
	 * Fixes the cell height inside the grid; AbsListView params are used because the view is a
	 * GridView child.
	 */
	public void UpdateView(int height) {
		mainView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));
	}

	public void Destroy() {
		touchCategoryImageView.setImageDrawable(null);
		touchCategoryNameTextView = null;
		touchCategoryPriceTextView = null;
		touchCategoryCodeTextView = null;
		mainView = null;
		imageLoaded = false;
	}

	public View GetView() {
		return mainView;
	}

	@Override
	public void ImageLoaded(Bitmap image) {
		Runnable loadImageRunnable = new LoadImageRunnable(image);
		mainActivity.runOnUiThread(loadImageRunnable);
	}

	@Override
	public void Callback(String result) {
		try {

			if (result != null && !result.equals("")) {
				JSONObject resultObject = new JSONObject(result);

				// A result of 0 means success and the image field is decoded; a null bitmap is
				// skipped, and any other result only logs errorMessage, keeping the current image.
				if (resultObject.getInt("result") == 0) {
					String encodedImage = resultObject.getString("image");

					Bitmap image = Utilities.DecodeStringToImage(encodedImage);

					if (image != null) {
						Runnable loadImageRunnable = new LoadImageRunnable(
								image);
						mainActivity.runOnUiThread(loadImageRunnable);
					}

				} else {
					String errorMessage = resultObject.getString("errorMessage");

					 Utilities.Debug("Error:" + errorMessage);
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
		if (image.getWidth() > 150) {
			// Integer arithmetic sets the new height, e.g. 300 x 200 becomes 150 x 100 and 400 x
			// 250 becomes 150 x 93.
			image = Bitmap.createScaledBitmap(image, 150, 
					image.getHeight() * 150 / image.getWidth(), false);
		}

		Runnable loadImageRunnable = new LoadImageRunnable(image);
		mainActivity.runOnUiThread(loadImageRunnable);
	}
}
