/*
 * Runs the screen that sends an order's unsent pages one at a time, showing thumbnails, progress
 * text and stop, retry, menu and cancel choices. The UploadController taken from the module's
 * state data does the sending. startUpload registers this form as its callback and asks for page
 * 0. nextPage frees the current page's full-size image and asks for the next one until none are
 * left. updateProgress and onUploadFailed turn progress and errors into status text and commands.
 * The cancelling, uploading and finished flags carry state between commands, these callbacks and
 * the two MessageForm dialogs, whose buttons come back through onPrimary and onSecondary.
 */
package com.hp.mobile.modules.upload;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.components.image.ImageEventListener;
import com.hp.mobile.ui.BaseForm;
import com.hp.mobile.ui.MessageForm;
import com.hp.mobile.ui.MessageListener;
import com.hp.mobile.ui.PhotoThumb;
import com.hp.mobile.ui.ThumbnailStrip;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

public final class UploadForm extends BaseForm implements ImageEventListener, MessageListener {

	private Command cancelCommand, doneCommand;
	private Command stopCommand, retryCommand, menuCommand;
	/**
	 * Ids still to send, taken from uploader.getUnsentIds() and lengthened only by addPages;
	 * indexed by currentIndex.
	 */
	private int[] pageIds;
	/**
	 * Zero-based index into pageIds of the page being requested; startUpload resets it to 0 and
	 * only nextPage advances it.
	 */
	private int currentIndex;
	private ThumbnailStrip pageList;
	/**
	 * The same Vector is handed to the ThumbnailStrip, and addPages appends new PhotoThumbs to it.
	 */
	private Vector thumbs;
	private StringItem statusItem;
	private StringItem detailItem;
	/**
	 * Screen that was current when a dialog opened; onPrimary and onSecondary show it again.
	 */
	private Displayable returnScreen;
	private UploadModule navigator;
	/**
	 * Set by enableUpload and cleared by any failure code other than -10000; cancelUpload only
	 * calls uploader.cancel() while this is true and the uploader reports it is uploading.
	 */
	private boolean ready = false;
	private UploadController uploader;
	/**
	 * Set with uploading by the stop and cancel paths and cleared by retry and onSecondary; while
	 * true, updateProgress leaves the byte counts alone and onSecondary asks for the current page
	 * again.
	 */
	private boolean cancelling = false;
	/**
	 * While true, updateProgress keeps the ticker and status the stop command set, and
	 * onUploadFailed on -10000 takes the branch that offers retry.
	 */
	private boolean uploading = false;
	/**
	 * Set by nextPage once the last page is passed; addPages clears it and resumes, and on -10000
	 * it keeps onUploadFailed from changing the screen.
	 */
	private boolean finished = false;
	// 1 = exit prompt shown, 2 = menu prompt shown
	private int dialogAction = 0;
	/**
	 * The one gauge appended when the stop command is pressed; onUploadFailed removes it when it
	 * is the last form item.
	 */
	private Gauge progressGauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);

	public UploadForm(UploadModule navigator) {
		super(SnapfishPrints.localization.getString2(180));
		this.navigator = navigator;
		// The state data is cast to UploadController, so any other type throws ClassCastException
		// here.
		this.uploader = (UploadController) navigator.getStateData();
		this.pageIds = this.uploader.getUnsentIds();			
		try {
			Image retryIcon = Image.createImage("/proxy.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		buildUi();
	}

	/**
	 * Requires pageIds to hold at least one id, because the first thumbnail is fetched with
	 * pageIds[0].
	 */
	private void buildUi() {
		cancelCommand = new Command(SnapfishPrints.localization.getString2(18), Command.CANCEL, 0);
		doneCommand = new Command(SnapfishPrints.localization.getString2(51), Command.SCREEN, 0);
		Command yesCommand = new Command(SnapfishPrints.localization.getString2(255), Command.SCREEN, 0);
		Command noCommand = new Command(SnapfishPrints.localization.getString2(147), Command.SCREEN, 0);

		// Stop and retry share priority 1 and are never shown together; the code swaps one for the
		// other.
		stopCommand = new Command(SnapfishPrints.localization.getString2(192), Command.SCREEN, 1);
		retryCommand = new Command(SnapfishPrints.localization.getString2(216), Command.SCREEN, 1);
		menuCommand = new Command(SnapfishPrints.localization.getString2(124), Command.SCREEN, 2);

		addCommand(cancelCommand);
		addCommand(menuCommand);
		// Commands from this form arrive in commandAction below.
		setCommandListener(this);

		thumbs = new Vector(pageIds.length);
		for (int i = 0; i < pageIds.length; i++) {
			thumbs.addElement(new PhotoThumb(null, pageIds[i]));
		}
		pageList = new ThumbnailStrip(
				thumbs, 
				SnapfishPrints.thumbnailWidth, 
				SnapfishPrints.thumbnailHeight, getWidth(), getHeight());

		append(pageList);
		// Initial status is string 235 formatted with the page count, e.g. 4 for four unsent
		// pages.
		statusItem = new StringItem(null, SnapfishPrints.localization.getFormattedNumber(235, pageIds.length), StringItem.PLAIN);
		detailItem = new StringItem(null, null, StringItem.PLAIN);
		append(statusItem);
		append(detailItem);

		// display the first page
		SnapfishPrints.imageManager.fetchImage(this, pageIds[0], SnapfishPrints.thumbnailWidth, SnapfishPrints.thumbnailHeight, true);
	}

	/**
	 * The stop command sets both flags and calls uploader.cancel().
	 * Retry clears the flags and asks for the current page again.
	 */
	public final void commandAction(Command command, Displayable d) {
		// The stop command removes itself and cancel, so neither can be pressed twice;
		// onUploadFailed adds retry and cancel back once the controller reports -10000.
		if (command == stopCommand) {
			cancelling = true;
			uploading = true;
			append(progressGauge);
			setTicker(null);
			setTicker(new Ticker(SnapfishPrints.localization.getString2(248)));
			// Page numbers shown to the user are one-based, so index 0 is shown as 1.
			statusItem.setText(SnapfishPrints.localization.getFormattedNumber(247, currentIndex + 1));
			detailItem.setText("");
			uploader.cancel();
			removeCommand(stopCommand);
			removeCommand(cancelCommand);
		} else if (command == retryCommand) {
			// Retry does not advance currentIndex, so the same page is requested again.
			removeCommand(retryCommand);
			uploading = false;
			cancelling = false;
			addCommand(stopCommand);
			uploader.requestImage(pageIds[currentIndex]); 
		} else if (command == menuCommand) {
			showCancelDialog();
		} else if (command == cancelCommand) {
			cancelUpload();
		} else if (command == doneCommand) {
			// Same teardown as the exit branch of onPrimary: saved state is cleared, the strip is
			// emptied, stage 1 is set and every upload screen is dismissed.
			SnapfishPrints.modules.clearSavedState();
			pageList.clear(); 
			uploader.setStage(1);
			UploadModule.dismissAll();	
		}
	}

	public final void resetPreview() {
		// Frees the current page's image at the upload size (maxWidth by maxHeight), which differs
		// from the thumbnail size used for the strip.
		SnapfishPrints.imageManager.removeImage(pageIds[currentIndex], UploadController.maxWidth, UploadController.maxHeight);
		pageList.clear(); 
	}

	private void showCancelDialog() {
		// dialogAction 2 makes onPrimary only go back to this form.
		dialogAction = 2;
		returnScreen = SnapfishPrints.getCurrent();
		MessageForm messageForm = new MessageForm(this, SnapfishPrints.localization.getString2(51));
		if (uploading)
			messageForm.update(SnapfishPrints.localization.getString2(179), SnapfishPrints.localization.getString2(183));
		else
			messageForm.update(SnapfishPrints.localization.getString2(179), SnapfishPrints.localization.getString2(182));
		SnapfishPrints.show(messageForm);
	}

	private void cancelUpload() {
		// dialogAction 1 makes onPrimary end the whole upload. Stop, retry and menu are removed
		// first, and onSecondary adds stop and menu back.
		dialogAction = 1;
		removeCommand(stopCommand);
		removeCommand(retryCommand);
		removeCommand(menuCommand);
		if (ready && uploader.isUploading()) {
			cancelling = true;
			uploading = true;
			uploader.cancel();
		}
		showExitDialog();
	}

	private void showExitDialog() {
		// returnScreen is read before the dialog is shown, so it still refers to the screen under
		// the dialog.
		returnScreen = SnapfishPrints.getCurrent();
		MessageForm messageForm = new MessageForm(this, SnapfishPrints.localization.getString2(255), SnapfishPrints.localization.getString2(147));
		messageForm.update(
				SnapfishPrints.localization.getString2(17), 
				"\n\n" + SnapfishPrints.localization.getString2(16));
		SnapfishPrints.show(messageForm);
	}

	public final void enableUpload() {
		ready = true;
		// The stop command is only offered once this has been called.
		addCommand(stopCommand);
	}

	public final void startUpload() {
		// Registers this form before the first request so progress and failures for page 0 reach
		// it.
		uploader.setCallback(this);
		setTitle(SnapfishPrints.localization.getString2(180));
		currentIndex = 0;
		setTicker(null);
		setTicker(new Ticker(SnapfishPrints.localization.getString2(250)));
		statusItem.setText(SnapfishPrints.localization.getFormattedNumber(249, currentIndex + 1));
		uploader.requestImage(pageIds[currentIndex]);
	}

	public final void nextPage() {
		int total = pageIds.length;
		int page = currentIndex + 1;		
		// The full-size copy of the page just handled is freed before moving on, so only one
		// page's upload image stays cached.
		SnapfishPrints.imageManager.removeImage(pageIds[currentIndex], UploadController.maxWidth, UploadController.maxHeight);
		// Example: three pages with currentIndex 2 gives page 3, which equals total, so the upload
		// is marked finished and nothing more is requested.
		if (page == total) {
			uploader.setStage(0);
			finished = true;
			// While new photos are asked about, the return from the question ends the upload (addPages).
			if (SnapfishPrints.modules.getCurrentModule() == 2) UploadModule.dismissAll();
		} else {
			// Both are advanced so page stays currentIndex + 1; index 0 and page 1 become index 1
			// and page 2.
			currentIndex++;
			page++;
			SnapfishPrints.imageManager.fetchImage(this, pageIds[currentIndex], SnapfishPrints.thumbnailWidth, SnapfishPrints.thumbnailHeight, true);
			setTicker(null);
			setTicker(new Ticker(SnapfishPrints.localization.getString2(250)));
			statusItem.setText(SnapfishPrints.localization.getFormattedNumber(249, page));
			detailItem.setText("\n\n");
			uploader.requestImage(pageIds[currentIndex]);
		}
	}

	/**
	 * Photos added to the order while it uploads follow the pages still to send; when the last page
	 * was sent meanwhile, the upload goes on with them or ends now.
	 */
	final void addPages(int[] ids) {
		// Example: three old ids plus two new ones make five, with the new ids at positions 3 and
		// 4.
		int[] all = new int[pageIds.length + ids.length];
		System.arraycopy(pageIds, 0, all, 0, pageIds.length);
		System.arraycopy(ids, 0, all, pageIds.length, ids.length);
		pageIds = all;
		for (int i = 0; i < ids.length; i++) {
			thumbs.addElement(new PhotoThumb(null, ids[i]));
		}
		// currentIndex still points at the last old page, so nextPage moves to the first added
		// one; with three old pages, index 2 becomes 3.
		if (finished) {
			finished = false;
			nextPage();
		}
	}

	public final void updateProgress(int bytesSent, int bytesTotal) {
		// While uploading is set, the stopped ticker and status from the stop command stay on
		// screen.
		if (!uploading) {
			Vector args = new Vector();
			setTicker(null);
			setTicker(new Ticker(SnapfishPrints.localization.getString2(239)));
			// Status is string 238 with the one-based current page and the total, e.g. "2" and
			// "5".
			args.addElement(String.valueOf(currentIndex + 1)); 
			args.addElement(String.valueOf(pageIds.length));
			statusItem.setText(SnapfishPrints.localization.getFormattedStrings(238, args));
		}
		if (!cancelling) {	
			String uploadStatus = null;
			// A total of zero or less uses the single-number format 240 with only the kilobytes
			// sent; otherwise 241 shows sent and total, e.g. 5120 of 20480 bytes gives "5" and
			// "20". Integer division rounds down, so 1500 bytes shows as 1.
			if (bytesTotal <= 0) {	
				uploadStatus = SnapfishPrints.localization.getFormattedNumber(240, bytesSent/1024);
			} else {
				Vector args = new Vector();
				args.addElement(String.valueOf(bytesSent/1024));
				args.addElement(String.valueOf(bytesTotal/1024));
				uploadStatus = SnapfishPrints.localization.getFormattedStrings(241, args);
			}
			detailItem.setText("\n\n" + uploadStatus);
		}
	}

	/**
	 * Only called from the exit branch of onPrimary, just before the upload screens are dismissed.
	 */
	private void showFinished() {
		setTitle(SnapfishPrints.localization.getString2(233));
		detailItem.setText("\n\n" + SnapfishPrints.localization.getString2(232));
	}

	public final void onUploadFailed(int errorCode, String s) {
		// Detail text is cleared first in every branch.
		detailItem.setText(null);
		if (errorCode == -10000) {
			if (uploading) {
				setTicker(null);
				setTicker(new Ticker(SnapfishPrints.localization.getString2(248)));
				statusItem.setText(SnapfishPrints.localization.getFormattedNumber(247, currentIndex + 1));
				// Removes the gauge the stop command appended last; the cancel path appends none.
				if (get(size() - 1) == progressGauge) delete(size() - 1);
				// Displayable.addCommand does nothing for a command already on the screen, so
				// adding cancel when the stop path removed it restores it, and otherwise has no
				// effect.
				addCommand(retryCommand);
				addCommand(cancelCommand);
			} else if (!finished) {
				SnapfishPrints.tracker.trackEvent("upload");
				setTitle(SnapfishPrints.localization.getString2(234));
				statusItem.setText(SnapfishPrints.localization.getFormattedNumber(242, currentIndex + 1));
				addCommand(doneCommand);
				removeCommand(cancelCommand);
			}
		} else {
			// Any other code leaves no command to stop, retry or cancel with, and clears ready so
			// cancelUpload no longer calls uploader.cancel().
			ready = false;
			removeCommand(cancelCommand);
			removeCommand(stopCommand);
			removeCommand(retryCommand);
			// The prompt is string 243 with the one-based page, then ":" and s, a blank line, and
			// string 244 when names are still pending or 245 when none are; the same boolean is
			// passed on to showPrompt.
			boolean failed = uploader.getPendingNames().length > 0;
			if (failed) {
				navigator.showPrompt(SnapfishPrints.localization.getString2(236), SnapfishPrints.localization.getFormattedNumber(243, currentIndex + 1) + ":" + s + "\n" + 
						"\n" + SnapfishPrints.localization.getString2(244), failed);
			} else {
				navigator.showPrompt(SnapfishPrints.localization.getString2(236), SnapfishPrints.localization.getFormattedNumber(243, currentIndex + 1) + ":" + s + "\n" + 
						"\n" + SnapfishPrints.localization.getString2(245), failed);
			}
		}
	}

	public final void onProgress(int photoId, int width, int height) {		
		// A null image sets the thumbnail with the third argument true; the cached copy is dropped
		// afterwards because the strip has already been given the image.
		Image image = SnapfishPrints.imageManager.getImage(photoId, width, height);
		if (image != null) pageList.setThumbnailImage(image, photoId, false, false);
		else pageList.setThumbnailImage(image, photoId, true, false);
		SnapfishPrints.imageManager.removeCached(photoId, width, height);
	}

	/**
	 * No action is needed when an image fetch completes.
	 */
	public final void onComplete() { }

	public final void onResult(int errorCode, String data, int photoId) {
		// Sets the same placeholder as a null image in onProgress, whatever errorCode says.
		pageList.setThumbnailImage(null, photoId, true, false);
	}

	/**
	 * Second dialog button: returns to the form and, when the dialog stopped the upload, asks again
	 * for the current page; an upload the dialog did not stop goes on by itself.
	 */
	public final void onSecondary() {
		SnapfishPrints.show(returnScreen);
		// Restores the stop and menu commands that cancelUpload removed and drops retry. Clearing
		// uploading lets updateProgress show progress again.
		removeCommand(retryCommand);
		addCommand(stopCommand);
		addCommand(menuCommand);
		uploading = false;
		if (cancelling) {
			cancelling = false;
			uploader.requestImage(pageIds[currentIndex]);
		}
	}

	public final void onPrimary() {
		// dialogAction 1 comes from the exit dialog: it shows the finished title and a running
		// gauge, frees the current page's full-size image and runs the same teardown as the done
		// command. dialogAction 2 only returns to this form, and 0 does nothing.
		if (dialogAction == 1) {
			SnapfishPrints.show(returnScreen);
			showFinished();
			append(new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
			SnapfishPrints.imageManager.removeImage(pageIds[currentIndex], UploadController.maxWidth, UploadController.maxHeight);
			SnapfishPrints.modules.clearSavedState();
			pageList.clear(); 
			uploader.setStage(1);
			UploadModule.dismissAll();	
		} else if (dialogAction == 2) {
			SnapfishPrints.show(returnScreen);
		}
	}

	/**
	 * A third dialog button does nothing on this form.
	 */
	public final void onTertiary() { }

}
