package com.hp.mobile.modules.prints;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.components.image.ImageManager;
import com.hp.mobile.components.image.ImageEventListener;
import com.hp.mobile.ui.PhotoListItem;
import com.hp.mobile.ui.PhotoThumb;
import com.hp.mobile.ui.QuantityItem;

import javax.microedition.lcdui.Image;

/**
 * PrintItemView.java -- implements a quantity input version of item entry view.
 */

public final class PrintItemView extends QuantityItem implements ImageEventListener
{
	/** Thumbnail holder for this item's image. */
	private PhotoThumb imageHolder;

	/** Row item i represent, referenced to set and get quantity information. */
	private PrintImageItem item;

	/** Screen that displays this item in its list, receives refresh request. */
	private PhotoListItem screen;

	/** If true allows image to load itself automatically. */
	private boolean autoLoad = true;

	/**
	 * Constructs a blank quantity view with just a field.
	 */

	public PrintItemView()
	{
		super();
	}

	/**
	 * Constructs a quantity view that has a photo and a quantity field.
	 *
	 * @param quantity		value passed to the screen on refresh requests
	 * @param item			photo that this view represents for display
	 * @param screen		screen that displays this view
	 */

	public PrintItemView(int quantity, PrintImageItem item, PhotoListItem screen)
	{
		super();
		// quantity is used as the row position passed to refreshIfVisible, not as a print count.
		this.quantity = quantity;
		this.item = item;
		this.screen = screen;
		this.imageHolder = new PhotoThumb(
			null, item.getImageId());
	}

	/** @return		print image item this view represents. */

	public final PrintImageItem getItem()
	{
		return this.item;
	}

	/** @return		currently loaded thumbnail image, may be null. */

	public final Image getImage()
	{
		return imageHolder.getDisplayImage();
	}

	/**
	 * Sets whether image automatically loads itself in.
	 * Listeners getting images as a group should turn off automatic loading.
	 *
	 * @param load		whether this image may be requested automatically
	 */

	public final void setAutoLoad(boolean load)
	{
		if (this.autoLoad != load)
		{
			this.autoLoad = load;
		}
	}

	/**
	 * Sets image to display for this screen position.
	 *
	 * @param image		new cached image to draw
	 */

	private void setImage(Image image)
	{
		this.imageHolder.setImage(image);
	}

	// ------------------------------------------------------------------------------------
	// drawing and status methods
	// ------------------------------------------------------------------------------------

	/**
	 * Handles events asynchronously fired during image manager lifecycle callbacks.
	 * 
	 * @param result	result code; 1002 is a retrieval error, 1003 a stopped retrieval
	 * @param name		pseudo-unique image name for selection and display
	 * @param tag		custom display data for program (e.g. post process)
	 */

	public final void onResult(int result, String name, int tag)
	{
		// enable the 'image not supported' text if there is no image to show
		if (result == 1002)
		{
			// Marking the thumbnail broken shows it as failed, and requestImage will not fetch it
			// again.
			this.imageHolder.setBroken(true);
		}

		// mark the item deleted with no prints when retrieval was stopped
		if (result == 1003)
		{
			this.imageHolder.setBroken(true);
			this.item.setDeleted(true);
			this.item.setPrintCount(0);
		}

		// update the screen to show latest import progress
		this.screen.refreshIfVisible(this.quantity);
	}

	/**
	 * Updates native image component within list or bitmap.
	 *
	 * @param key		image id for name lookups until finished
	 * @param width		image width requested
	 * @param height		image height requested
	 */

	public final void onProgress(int key, int width, int height)
	{
		// update image if available
		if (width == 63 && height == 47)
		{
			setImage(SnapfishPrints.imageManager.getImage(key, width, height));
		}

		// update the screen to show latest import progress
		this.screen.refreshIfVisible(this.quantity);
	}

	/** Stub does nothing with complete flag for the moment. */

	public final void onComplete()
	{
		// does nothing for now, image display methods handle visibility
	}

	// ------------------------------------------------------------------------------------
	// screen manipulation methods
	// ------------------------------------------------------------------------------------

	/** Removes the thumbnail image from this view. */

	public final void clearImage()
	{
		this.imageHolder.setImage(null);
	}

	/** Requests the thumbnail from the image cache if it is not loaded yet. */

	public final void requestImage()
	{
		if (this.autoLoad)
		{
			// only load this image if it isn't loaded yet
			if (this.imageHolder.getDisplayImage() == null && !this.imageHolder.isBroken())
			{
				SnapfishPrints.imageManager.fetchImage(
					this, this.item.getImageId(), 63, 47, true);
			}
		}
	}

	/** @return		true if image will be loaded automatically and is not loaded yet. */

	public final boolean needsImage()
	{
		boolean flag = false;
		if (this.autoLoad)
		{
			if (this.imageHolder.getDisplayImage() == null)
			{
				flag = true;
			}
		}
		return flag;
	}

	/** Evicts this item's thumbnail from the image cache. */

	public final void evictImage()
	{
		ImageManager.evictImage(this.item.getImageId(), 63, 47);
	}

	/** @return		true if a thumbnail is loaded and the holder is marked broken. */

	public final boolean hasLoadedImage()
	{
		boolean loaded = false;
		// Both checks are already true inside the block, so this returns true only when an image
		// is loaded and the holder is marked broken.
		if (this.imageHolder.getDisplayImage() != null && this.imageHolder.isBroken())
		{
			loaded = this.imageHolder.isBroken();
		}
		return loaded;
	}
}
