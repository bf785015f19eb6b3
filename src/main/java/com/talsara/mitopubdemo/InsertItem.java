package com.talsara.mitopubdemo;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * This class will be used to display the item in a custom list. Every item
 * will represent an item that is inside our dataBase
 */
public class InsertItem implements ImageLoaderCallBack, ItemParentCallBack
{
	/** This boolean is used to know if the image of the item is loaded. */
	private boolean imageLoaded;

	/** This field will hold the item id. */
	private int id;

	/** This field will hold the item name. */
	private String name;

	/** This field will hold the item base price. */
	private double basePrice;

	/** This field will hold the item price. */
	private double price;

	/** The category of the item. */
	private String category;

	/** The total items in stock. */
	private double availability;

	/** The id of the branch been selected. */
	private int branch;

	/** The name of the branch been selected. */
	private String branchName;

	/** The status of the item. */
	private SpinnerItem status;

	/** This field will hold the item barcode. */
	private String barcodeId;

	/** This field will hold the image id in mito's image server. */
	private String imageId;

	/** This field will hold the item image. */
	private Bitmap image;

	/** The item code in the company */
	private String itemCode;

	/** This field will hold the form inform. */
	private SpinnerItem inform;

	/**
	 * This variable will specify which is the main item of the register. If
	 * none the id will be zero
	 */
	private int child;

	/** This field will hold the main item name. */
	private String childName;

	/** The number of child elements inside the parent item. */
	private double childValue;

	/** This value will be used to know if the item is a bundle or not. */
	private boolean isBundle;

	/** This boolean will set if the current item is showed in the report */
	private boolean forReport;

	/** This field will hold the textview that will show the item Name */
	private TextView insertItemNameTextView;

	/** This field will hold the textview that will show the item price. */
	private TextView insertItemBasePriceTextView;

	/** The textviews that will show the code of the item outside the view */
	private TextView insertItemCodeTextView;

	/** The textviews that will show the price of the item outside the view */
	private TextView insertItemPriceTextView;

	/** This field will hold the textview that will show the item category. */
	private TextView insertItemCategoryTextView;

	/**
	 * This field will hold the textview that will show the item availability in
	 * stock.
	 */
	private TextView insertItemAvailabilityTextView;

	/** This field will hold the textview that will show the item branch. */
	private TextView insertItemBranchTextView;

	/** This field will hold the textview that will show the inform check box. */
	private TextView insertItemInformTextView;

	/** This field will hold the textview that will show the item status. */
	private TextView insertItemStatusTextView;

	/** This field will hold the textview that will show the child of the item. */
	private TextView insertItemChildTextView;

	/**
	 * Class used to update the quantity when an event occurs in a parent field
	 */
	protected TextWatcher parentTextWatcher = new TextWatcher()
	{
		/**
		 * (non-Javadoc)
		 * 
		 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
		 *      int, int, int)
		 */
		@Override
		public void
				beforeTextChanged( CharSequence s, int start, int count,
									int after )
		{
		}

		/**
		 * (non-Javadoc)
		 * 
		 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence,
		 *      int, int, int)
		 */
		@Override
		public
				void
				onTextChanged( CharSequence s, int start, int before, int count )
		{
		}

		/**
		 * (non-Javadoc)
		 * 
		 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
		 */
		@Override
		public void afterTextChanged( Editable s )
		{
			// Let's recalculate the quantity.
			try
			{
				// Get the new quantity.
				availability = Integer.parseInt( s.toString() );
			}
			catch( Exception e )
			{

			}

			// Text that Integer.parseInt rejects, such as a value with a decimal point or an empty
			// field, leaves availability as it was. That previous value is still forwarded below.
			if( itemParentCallBack != null )
			{
				// The raw parent quantity is passed on as it is. The receiver's UpdateQuantity
				// divides it by its own childValue, so a parent quantity of 10 with a childValue
				// of 4 shows 2.5 on the child. That update calls setText on the child's
				// availability view, so the child's own watcher fires in turn and forwards the
				// result to any callback registered on the child.
				itemParentCallBack.UpdateQuantity( availability );
			}
		}
	};

	/**
	 * When editing a register, this value will hold the call back from the
	 * parent item, as we need to update the total after this.
	 */
	private ItemParentCallBack itemParentCallBack;

	/**
	 * This field will hold the reference to the main activity, this will be
	 * used to add the item in the activity.
	 */
	private MainActivity mainActivity;

	/**
	 * The main layout used to render the insert item. The view can be used to
	 * fill the custom list.
	 */
	private View mainView;

	/**
	 * this constructor will set the correct view to the insertitem and will
	 * also assign the correct fonts to the insert item.
	 * 
	 * @param mainActivity
	 *            The reference to the main activity. This will be used to set
	 *            the interface
	 * @param clickListener
	 *            The listener called when the item view is clicked.
	 */
	public InsertItem( MainActivity mainActivity, View.OnClickListener clickListener )
	{
		// Save the reference of the main activity.
		this.mainActivity = mainActivity;

		// Let's retrieve the correct view for the insert item.
		mainView =
					this.mainActivity.getLayoutInflater().inflate(
							R.layout.insertitem, null );

		// Asign the textviews of the item.
		insertItemNameTextView =
									(TextView)mainView.findViewById( R.id.insertItem_ItemName );
		// The field keeps whatever SetFont returns, so every later use goes through that reference
		// rather than the one found above. The same holds for each text view below.
		insertItemNameTextView =
									Utilities.SetFont( this.mainActivity,
											insertItemNameTextView,
											this.mainActivity.futuraLTMediumTypeFace );

		insertItemBasePriceTextView =
										(TextView)mainView.findViewById( R.id.insertItem_BasePrice );
		insertItemBasePriceTextView =
										Utilities.SetFont( this.mainActivity,
												insertItemBasePriceTextView,
												this.mainActivity.futuraLTMediumTypeFace );

		insertItemAvailabilityTextView =
											(TextView)mainView.findViewById( R.id.insertItem_Availability );
		insertItemAvailabilityTextView =
											Utilities.SetFont( this.mainActivity,
													insertItemAvailabilityTextView,
													this.mainActivity.futuraLTMediumTypeFace );

		insertItemBranchTextView =
									(TextView)mainView.findViewById( R.id.insertItem_Branch );
		insertItemBranchTextView =
									Utilities.SetFont( this.mainActivity,
											insertItemBranchTextView,
											this.mainActivity.futuraLTMediumTypeFace );

		insertItemStatusTextView =
									(TextView)mainView.findViewById( R.id.insertItem_ItemStatus );
		insertItemStatusTextView =
									Utilities.SetFont( this.mainActivity,
											insertItemStatusTextView,
											this.mainActivity.futuraLTMediumTypeFace );

		insertItemChildTextView =
									(TextView)mainView.findViewById( R.id.insertItem_Child );
		insertItemChildTextView =
									Utilities.SetFont( this.mainActivity,
											insertItemChildTextView,
											this.mainActivity.futuraLTMediumTypeFace );

		// When the availability values of the child changes.
		insertItemAvailabilityTextView.addTextChangedListener( parentTextWatcher );

		// We need to set the on click listener.
		mainView.setOnClickListener( clickListener );
	}

	/**
	 * This function will store the item data inside the class, this function
	 * will also set the image of the item in the item view.
	 * 
	 * @param id
	 *            The id of the item.
	 * @param name
	 *            The name of the item.
	 * @param basePrice
	 * @param price
	 * @param category
	 *            The name of the category of the item.
	 * @param availability
	 *            The availability of the item in the stock.
	 * @param status
	 *            The status of the item, this will also be used to show the
	 *            color of the view.
	 * @param barcodeId
	 *            This field will hold the barcode string of the item.
	 * @param imageId
	 *            The id of the image in the image server.
	 * @param branch
	 *            The branch id.
	 * @param branchName
	 *            The branch name.
	 * @param itemCode
	 *            The item code in the company.
	 * @param inform
	 *            The inform of the item.
	 * @param child
	 *            The id of the main item, if none the value should be zero.
	 * @param childName
	 *            The name of the main item
	 * @param childValue
	 *            The number of childs that this items will have.
	 * @param isBundle
	 *            The id of the item is a bundle or not.
	 * @param forReport
	 *            Tells if the item should be shown in the inventory report.
	 */
	public
			void
			SetData( int id, String name, double basePrice, double price,
						String category, int availability, SpinnerItem status,
						String barcodeId, String imageId, int branch,
						String branchName, String itemCode, SpinnerItem inform,
						int child, String childName, double childValue,
						boolean isBundle, boolean forReport )
	{
		// Let's backup the data of this item.
		this.id = id;
		this.name = name;
		this.basePrice = basePrice;
		this.price = price;
		this.category = category;
		// The int availability is stored as a double because UpdateQuantity and the watcher may
		// later set a value with decimals.
		this.availability = availability;
		this.branch = branch;
		this.branchName = branchName;
		this.status = status;
		this.barcodeId = barcodeId;
		this.imageId = imageId;
		this.itemCode = itemCode;
		this.inform = inform;
		this.child = child;
		this.childName = childName;
		this.childValue = childValue;
		this.isBundle = isBundle;
		this.forReport = forReport;

		// Set the texts of the item.
		insertItemNameTextView.setText( name );
		// Only the base price is shown in the row. price is stored for GetPrice but never
		// displayed here.
		insertItemBasePriceTextView.setText( "$"
												+ Utilities.RoundTwoDecimalsInText( basePrice ) );
		// The constructor has already attached the watcher to this view, so this setText also runs
		// afterTextChanged. If a parent callback is set, that pushes the quantity to it.
		insertItemAvailabilityTextView.setText( Utilities.RoundOneDecimalsInText( availability ) );
		insertItemBranchTextView.setText( branchName );
		// status must not be null here. GetStatus and GetStatusText also dereference it, whereas
		// inform is checked before use.
		insertItemStatusTextView.setText( status.name );
		// childName is shown as passed in. UpdateChildName replaces it with the looked-up name
		// only when child is positive.
		insertItemChildTextView.setText( childName );

		// Let's load the image of the item if needed.
		LoadImage();
	}

	/**
	 * This function is used to update the shown main item name. We are using
	 * this function when the parent/main item is related to the listing of the
	 * custom list and we need to retrieve it.
	 */
	public
			void
			UpdateChildName()
	{
		// We to retrieve the item name.
		if( child > 0 )
		{
			// Update the text.
			insertItemChildTextView.setText( mainActivity.itemManager.GetItemName( child ) );
		}
	}

	/**
	 * This function will set the corredt color to the text of the item.
	 * 
	 * @param wordColor
	 *            The color to set to all the text of the view.
	 */
	public
			void
			SetFontColor( int wordColor )
	{
		// Set the correct color to all the textview of the insert item view.
		insertItemNameTextView.setTextColor( wordColor );
		insertItemBasePriceTextView.setTextColor( wordColor );
		insertItemAvailabilityTextView.setTextColor( wordColor );
		insertItemBranchTextView.setTextColor( wordColor );
		insertItemStatusTextView.setTextColor( wordColor );
		insertItemChildTextView.setTextColor( wordColor );
	}

	/**
	 * This function will set the call back for when the availability of the
	 * item changes. Only the parent item will set this values.
	 * 
	 * @param callBack
	 */
	public
			void
			SetParentCallBack( ItemParentCallBack callBack )
	{
		// Let's backup the ItemParentCallBack.
		itemParentCallBack = callBack;

		// Setting the text again makes the availability watcher fire, so a newly registered
		// callback receives the current quantity at once. Passing null only clears the callback
		// and leaves the text alone.
		if( itemParentCallBack != null )
		{
			// Set the availability.
			insertItemAvailabilityTextView.setText( Utilities.RoundOneDecimalsInText( availability ) );
		}
	}

	/**
	 * This function will be used to check if the image has to be loaded or not,
	 * we will not load the image if the image is already uploaded.
	 */
	public
			void
			LoadImage()
	{
		// imageLoaded only turns true once a LoadImageRunnable has run on the UI thread, so calls
		// made before that request the image again. Destroy does not reset it.
		if( imageLoaded == false )
		{
			// Let's use the call back to load the image.
			ImageLoader.LoadImage( imageId, this );
		}
	}

	/**
	 * This function will be called when the image is loaded.
	 * 
	 * @param image
	 *            The image of the item to save in the data and to show in the
	 *            view.
	 */
	public
			void
			SetImage( Bitmap image )
	{
		// Let's backup the image.
		this.image = image;

		// Set the image loaded on true.
		imageLoaded = true;
	}

	/**
	 * We use this function to update the availability of an item.
	 * 
	 * @param availability
	 *            The new availability of the elemento.
	 */
	public
			void
			UpdateAvailability( int availability )
	{
		// Set the availability.
		this.availability = availability;
	}

	/**
	 * This function will return the id of the item.
	 * 
	 * @return The id of the item.
	 */
	public
			int
			GetId()
	{
		return id;
	}

	/**
	 * This function will return the name of the item.
	 * 
	 * @return The name of the item.
	 */
	public
			String
			GetName()
	{
		return name;
	}

	/**
	 * This function will return the itemCode of the item.
	 * 
	 * @return The itemCode of the item.
	 */
	public
			String
			GetItemCode()
	{
		return itemCode;
	}

	/**
	 * This function will return the itemCode of the item, padding positive
	 * numeric codes with zeros to ten digits.
	 * 
	 * @return The itemCode of the item in text.
	 */
	public
			String
			GetItemCodeInText()
	{
		try
		{
			// Let's convert the item code into a integer.
			int numbericCode = Integer.parseInt( itemCode );

			// This is a number without decimals.
			if( numbericCode > 0 )
			{
				// Only whole positive codes that fit in an int are padded, so "123" becomes
				// "0000000123". Zero, negative, non-numeric, out-of-range and null codes fall
				// through to the unchanged value.
				return String.format( "%010d", numbericCode );
			}
		}
		catch( Exception e )
		{
		}

		return itemCode;
	}

	/**
	 * This function will return the base price of the item.
	 * 
	 * @return The base price of the item.
	 */
	public
			double
			GetBasePrice()
	{
		// Let's only make sure that the price has two decimals.
		return Utilities.RoundTwoDecimals( basePrice );
	}

	/**
	 * This function will return the price of the item.
	 * 
	 * @return The price of the item.
	 */
	public
			double
			GetPrice()
	{
		// Let's only make sure that the price has two decimals.
		return Utilities.RoundTwoDecimals( price );
	}

	/**
	 * This function will return the category of the item
	 * 
	 * @return The category of the item.
	 */
	public
			String
			GetCategory()
	{
		return category;
	}

	/**
	 * This function will return the availability of the item.
	 * 
	 * @return The availability of the item
	 */
	public
			double
			GetAvailability()
	{
		return Utilities.RoundDecimals( availability, 1 );
	}

	/**
	 * This function will return the branch id of the item.
	 * 
	 * @return The branch id of the item.
	 */
	public
			int
			GetBranch()
	{
		return branch;
	}

	/**
	 * This function will return the branch name of the item.
	 * 
	 * @return The branch name of the item.
	 */
	public
			String
			GetBranchName()
	{
		return branchName;
	}

	/**
	 * This function will return the status id of the item.
	 * 
	 * @return The status id of the item.
	 */
	public
			int
			GetStatus()
	{
		return status.id;
	}

	/**
	 * This function will return the status text of the item.
	 * 
	 * @return The status name of the item.
	 */
	public
			String
			GetStatusText()
	{
		return status.name;
	}

	/**
	 * This function will return the inform of the item.
	 * 
	 * @return The inform of the item.
	 */
	public
			int
			GetInform()
	{
		// A null inform reads as id 0, and GetInformText gives an empty string for it.
		return inform != null ? inform.id : 0;
	}

	/**
	 * This function will return the inform text of the item.
	 * 
	 * @return The inform text of the item.
	 */
	public
			String
			GetInformText()
	{
		return inform != null ? inform.name : "";
	}

	/**
	 * This function will return the barcode text of the item.
	 * 
	 * @return The barcode text of the item.
	 */
	public
			String
			GetBarcodeId()
	{
		return barcodeId;
	}

	/**
	 * This function will get the image Id inside of mitos servers
	 * 
	 * @return The image Id inside of mito servers.
	 */
	public
			String
			GetImageId()
	{
		return imageId;
	}

	/**
	 * This function will return the image of the item.
	 * 
	 * @return The image of the item
	 */
	public
			Bitmap
			GetImage()
	{
		return image;
	}

	/**
	 * This function will return the child id of the item.
	 * 
	 * @return The child id of the item.
	 */
	public
			int
			GetChild()
	{
		return child;
	}

	/**
	 * This function will return the child name of the item.
	 * 
	 * @return The child name of the item.
	 */
	public
			String
			GetChildName()
	{
		return childName;
	}

	/**
	 * This function will return the child value of an item.
	 * 
	 * @return The child value of the item.
	 */
	public
			double
			GetChildValue()
	{
		return Utilities.RoundDecimals( childValue, 1 );
	}

	/**
	 * This function will return the true if the item is a bundle
	 * 
	 * @return The bundle or not of an item.
	 */
	public
			boolean
			GetBundle()
	{
		return isBundle;
	}

	/**
	 * This function will return the show on report of an item
	 * 
	 * @return Should the item be shown on the inventory report or not
	 */
	public
			boolean
			ShowOnReport()
	{
		return forReport;
	}

	/**
	 * This function will set all the values of the private variables to null to
	 * unload the memory after using the item.
	 */
	public
			void
			Destroy()
	{
		// After this, any method that touches the text views, such as SetData, SetFontColor or
		// UpdateQuantity, throws NullPointerException. GetView returns null, which the list
		// adapters dereference. The parent callback and the mainActivity reference are kept.
		insertItemNameTextView = null;
		insertItemPriceTextView = null;
		insertItemCategoryTextView = null;
		insertItemAvailabilityTextView = null;
		insertItemStatusTextView = null;
		insertItemBranchTextView = null;
		insertItemInformTextView = null;
		insertItemChildTextView = null;
		image = null;
		// This will not be used any longer.
		imageId = "";
		mainView = null;
	}

	/**
	 * This function will return a view pointer of the item.
	 * 
	 * @return The registerView component.
	 */
	public
			View
			GetView()
	{
		return mainView;
	}

	/**
	 * This function will be useto know if the image of the item has been
	 * loaded.
	 */
	@Override
	public
			void
			ImageLoaded( Bitmap image )
	{
		// This will be run in a thread.
		Runnable loadImageRunnable = new LoadImageRunnable( image );
		// The bitmap is handed to the UI thread, so image and imageLoaded are only written there,
		// whichever thread delivers this callback.
		mainActivity.runOnUiThread( loadImageRunnable );
	}

	/**
	 * This function will be use to know if the image of the item has been
	 * loaded.
	 */
	@Override
	public
			void
			ImageLoaded( String imageByte )
	{
		// Images wider than 150 pixels are scaled to 150 wide, keeping the aspect ratio. The
		// height is multiplied before dividing so that integer division loses less: 400x300
		// becomes 150x112 and 600x400 becomes 150x100. Narrower images keep their size.
		Bitmap image =
						Utilities.DecodeStringToImage( imageByte );

		// Let's make sure that the image is 150 width.
		if( image.getWidth() > 150 )
		{
			// Let's first update the image.
			image =
					Bitmap.createScaledBitmap( image, 150,
							(150 * image.getHeight()) / image.getWidth(),
							false );
		}

		// This will be run in a thread.
		Runnable loadImageRunnable = new LoadImageRunnable( image );
		// As with the Bitmap overload, the decoded and scaled image is stored only on the UI
		// thread.
		mainActivity.runOnUiThread( loadImageRunnable );
	}

	/**
	 * This item will not do anything when showing the items.
	 */
	@Override
	public
			void
			UpdateSoldQuantity( double value )
	{
	}

	/**
	 * This items does not do anything with the callback.
	 */
	@Override
	public
			void
			UpdateStartBalance( double value )
	{
	}

	/**
	 * This items does not do anything with the callback.
	 */
	@Override
	public
			void
			UpdateEndBalance( double value )
	{
	}

	/**
	 * This function will be used to update the quantity that is assigned to the
	 * listing when the quantity of the parent item is changed.
	 */
	@Override
	public
			void
			UpdateQuantity( double quantity )
	{
		// Update the quantity.
		availability = quantity / childValue;

		// Update the text box of the quantity.
		insertItemAvailabilityTextView.setText( Utilities.RoundOneDecimalsInText( availability ) );
	}

	/**
	 * This class will be used to set the image in the insertItem view.
	 */
	public class LoadImageRunnable implements Runnable
	{
		/** This is the image of the item. */
		private Bitmap image;

		/**
		 * In this constructor we will assign the corresponding image to load.
		 * 
		 * @param image
		 *            The image that will be loaded.
		 */
		public
				LoadImageRunnable( Bitmap image )
		{
			// Keep the reference to the image.
			this.image = image;
		}

		/**
		 * This function will set the correct image in the view.
		 */
		@Override
		public
				void
				run()
		{
			// I need to set the correct image on the view.
			SetImage( image );

			// Dont uise any longer the image.
			image = null;
		}
	}
}
