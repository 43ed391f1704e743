package com.hp.mobile.modules.registration;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.components.image.ImageManager;
import com.hp.mobile.components.image.ImageEventListener;
import com.hp.mobile.modules.request.RequestState;
import com.hp.mobile.ui.BaseForm;
import com.hp.mobile.ui.PhotoThumb;
import com.hp.mobile.ui.ThumbnailStrip;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

// Form which presents the thumbnails of the photos in the current request.
public final class PhotoPickerForm extends BaseForm
	implements ImageEventListener
{
	private RegistrationCallback module;
	private RequestState photoRequest;
	private StringItem statusItem;
	private ThumbnailStrip imageGrid;
	private Command backCommand, finishCommand, skipCommand;
	private String pendingTarget;
	

	public PhotoPickerForm(RegistrationCallback parent)
    {
    	// Call BaseForm constructor.
    	super(SnapfishPrints.localization.getString2(150));
    	module = parent;
    	
    	// Module 4 supplies the photo ids; one thumbnail is built per id, in the same order.
    	photoRequest = (RequestState)SnapfishPrints.modules.getModuleState(4);
    	int[] ids = photoRequest.getIds();
    	// Sized to the id count.
    	Vector thumbs = new Vector(ids.length);
    	for (int i = 0; i < ids.length; ++i)
    		thumbs.addElement(new PhotoThumb(null, ids[i]));
    	
    	// Now create the image grid with one entry per photo.
    	imageGrid = new ThumbnailStrip(
    		thumbs, SnapfishPrints.thumbnailWidth, SnapfishPrints.thumbnailHeight, getWidth(), getHeight());
        append(imageGrid);    
        
        // Now create the status item:
        statusItem = new StringItem(null, "");
        append(statusItem);
    	
        // Create and add the commands.
		backCommand = new Command(SnapfishPrints.localization.getString2(11), Command.BACK, 1);
    	// Finish is the OK command and the default choice; Skip is a lower-priority screen
    	// command.
    	finishCommand = new Command(SnapfishPrints.localization.getString2(44), Command.OK, 0);
    	skipCommand = new Command(SnapfishPrints.localization.getString2(148), Command.SCREEN, 2);
		addCommand(finishCommand);
		addCommand(backCommand);
		addCommand(skipCommand);
		
		// Thumbnails are requested only after the commands are in place, so results arrive on a
		// complete form.
		setCommandListener(this);
    	
    	// Now request the thumbnail images:
		SnapfishPrints.imageManager.fetchImages(
			this, ids, SnapfishPrints.thumbnailWidth, SnapfishPrints.thumbnailHeight, true);
    }
    
    
	public final void commandAction(Command cmd, Displayable disp)
    {
    	if (cmd == finishCommand)
    	{
			submitImages();
		}
    	else if (cmd == backCommand)
    	{
    		// Evict all images having to do with this request.
			ImageManager.evictImages(photoRequest.getIds(), 
				SnapfishPrints.thumbnailWidth, SnapfishPrints.thumbnailHeight);
		
    		// The cached thumbnails are dropped before leaving; coming back requests them again.
    		module.goBack();
    	}
    	else if (cmd == skipCommand)
    	{
    		goToNextScreen();
    	}
    }
	
	
	// Update the status message.
	final void setStatusText(String status)
	{
		statusItem.setText(status);
	}
	
	// Remember the target passed on when the user skips.
	final void setPendingTarget(String sourceScreen)
	{
		// Only stored here; showInfoDialog receives it when Skip is chosen, null if never set.
		pendingTarget = sourceScreen;
	}
	

	// Ok button was clicked.
	private void submitImages()
	{
		// Drop the cached thumbnails of this request.
		ImageManager.evictImages(
			photoRequest.getIds(), SnapfishPrints.thumbnailWidth, SnapfishPrints.thumbnailHeight);
    	// Called only after the cached thumbnails of this request are evicted.
    	RegistrationCallback.closeModule();
	}
	
	// Hand the pending target on to the module.
	private void goToNextScreen()
	{
		// Skip leaves the cached thumbnails in place, unlike Finish and Back.
		module.showInfoDialog(pendingTarget);
	}


	// ImageEventListener
	public final void onResult(int code, String message, int imageId)
	{
		// Show the thumbnail without an image.
		imageGrid.setThumbnailImage(null, imageId, true, true);
	}
	
	/**
	 * Nothing to do here; each thumbnail is shown as its progress event arrives.
	 */
	public final void onComplete()
	{
	}
	
	public final void onProgress(int id, int width, int height)
	{
		// Attempt to fetch the image from the cache.
		Image src = SnapfishPrints.imageManager.getImage(id, width, height);
		// Without a cached image the thumbnail is drawn with its default look rather than left
		// blank.
		if (src != null)
		{
			// Image found, show it.
			imageGrid.setThumbnailImage(src, id, false, true);
		}
		else
		{
			// Image not found, show default.
			imageGrid.setThumbnailImage(src, id, true, true);
		}
	}
}
