/*
 * Shows thumbnails of the cart lines that already have item names, then drives submission of the
 * order and shows its outcome. The constructor takes the PrintCartController from the parent
 * PrintModule and builds the strip and status text; initCommands, which the constructor does not
 * run, either submits at once or adds the commands the user answers with. Submission goes through
 * submitWithNames with the controller's names, and refreshStatus, showMessage and showErrorMessage
 * show results by setting the text, swapping commands and appending the help item. Thumbnails fill
 * in through the image listener callbacks.
 */
package com.hp.mobile.modules.prints;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.components.image.ImageEventListener;
import com.hp.mobile.modules.request.RequestState;
import com.hp.mobile.ui.BaseForm;
import com.hp.mobile.ui.PhotoThumb;
import com.hp.mobile.ui.ThumbnailStrip;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

public final class PrintSelectionForm extends BaseForm implements ImageEventListener, ItemCommandListener {
	
	//
	//  View Components
	
	private StringItem messageItem;
	private StringItem infoItem;
	private StringItem extraItem;
	
	//  view items
	private ThumbnailStrip pageGrid;
	
	//  view interactions
	private Command confirmCommand = null;
	/**
	 * Several commands are created anew each time a result is shown; commandAction matches by
	 * reference, so each field must hold the instance that is currently added.
	 */
	private Command continueCommand;
	private Command backCommand;
	private Command yesCommand;
	private Command helpCommand;
	private Command cancelCommand;
	private Command retryCommand;
	
	//  extensions
	private Command infoCommand;
	
	//
	//  Field
	
	//  model
	private PrintCartController session;
	//  references
	private PrintModule parentController;
	
	//
	//  Interface
	
	public final void initCommands() {
		// Three cases by named count: 3 lines with 3 names submits immediately and adds no
		// commands; 3 lines with 1 name offers yes and back; 0 names offers only continue and
		// cancel. The test uses the full cart, not the trimmed thumbnail list.
		int[] ids = this.session.getCartIndexes();
		int named = this.session.getItemNameCount();
		if (ids.length == this.session.getItemNameCount()) {
			session.submitWithNames(session.getItemNames());
			return;
		} else if (named > 0) {
			this.yesCommand = new Command(SnapfishPrints.localization.getString2(226), Command.SCREEN, 0);
			this.backCommand = new Command(SnapfishPrints.localization.getString2(18), Command.SCREEN, 0);
			this.addCommand(yesCommand);
			this.addCommand(backCommand);
			this.setCommandListener(this);
		} else {
			this.setCommandListener(this);
			this.continueCommand = new Command(SnapfishPrints.localization.getString2(94), Command.SCREEN, 1);
			this.cancelCommand = new Command(SnapfishPrints.localization.getString2(140), Command.EXIT, 0);
			this.addCommand(continueCommand);
			this.addCommand(cancelCommand);
		}
	}
	
	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd == yesCommand) {
			this.removeCommand(this.yesCommand);
			this.removeCommand(this.backCommand);
			this.messageItem.setText(SnapfishPrints.localization.getString2(164));
			session.submitWithNames(session.getItemNames());
		} else if (cmd == backCommand) {
			this.removeCommand(this.yesCommand);
			this.removeCommand(this.confirmCommand);
			this.removeCommand(this.backCommand);
			this.removeCommand(this.retryCommand);
			// Back takes the success path: the session is reset and the saved state cleared before
			// the message is shown.
			showOutcome(true);
		} else if (cmd == retryCommand) {
			this.removeCommand(this.confirmCommand);
			this.removeCommand(this.backCommand);
			this.removeCommand(this.retryCommand);
			// Retry shows the failure panel with continue and cancel; it does not submit again.
			showOutcome(false);
		} else if (cmd == continueCommand) {
			SnapfishPrints.exit();
		} else if (cmd == cancelCommand) {
			SnapfishPrints.network.cancel();
			SnapfishPrints.exit();
		} else if (cmd == confirmCommand) {
			this.setTitle(SnapfishPrints.localization.getString2(230));
			this.messageItem.setText(SnapfishPrints.localization.getString2(164));
			this.removeCommand(this.confirmCommand);
			this.removeCommand(this.backCommand);
			this.removeCommand(this.retryCommand);
			session.submitWithNames(session.getItemNames());
		} else if (cmd == helpCommand) {
			// The interrupted state is saved before navigateHome, which clears saved state, resets
			// the session and sends the parent to state 34.
			SnapfishPrints.modules.saveInterruptedState(3);
			navigateHome();
		}
	}
	
	/**
	 * The price is read and formatted through string 181 before showMessage, which resets the
	 * session.
	 */
	public final void refreshStatus() {
		//  refresh container data for session
		SnapfishPrints.modules.clearSavedState();
		String label = session.formatPrice(session.getPrice());
		this.showMessage(SnapfishPrints.localization.getFormattedString(181, label));
	}
	
	private void showOutcome(boolean success) {
		StringItem statusItem = null;
		String text = null;
		if (success) {
			session.reset();
			text = SnapfishPrints.localization.getString2(158);
			SnapfishPrints.modules.clearSavedState();
			this.showMessage(text);
		} else {
			statusItem = new StringItem(null, SnapfishPrints.localization.getString2(184), StringItem.PLAIN);
			extraItem = statusItem;
			text = SnapfishPrints.localization.getString2(175);
			messageItem.setText(text);
			this.append(infoItem);
			this.append(statusItem);
			continueCommand = new Command(SnapfishPrints.localization.getString2(94), Command.SCREEN, 1);
			cancelCommand = new Command(SnapfishPrints.localization.getString2(140), Command.EXIT, 0);
			this.addCommand(continueCommand);
			this.addCommand(cancelCommand);
			this.setCommandListener(this);
		}
	}
	
	/**
	 * Applies the pending command of module state 4 and resets the session first; if that request
	 * state still holds ids, a note is added and a help command offered. The help item and a new
	 * status item are appended on every call.
	 */
	void showMessage(String message) {
		RequestState data = (RequestState) SnapfishPrints.modules.getModuleState(4);
		data.applyPendingCommand();
		session.reset();
		StringItem statusItem = new StringItem(null, SnapfishPrints.localization.getString2(184), StringItem.PLAIN);
		extraItem = statusItem;
		if (data.getIds().length > 0) {
			String text = message + "\n" + "\n" + SnapfishPrints.localization.getString2(154);
			messageItem.setText(text);
			this.append(infoItem);
			this.append(statusItem);
			continueCommand = new Command(SnapfishPrints.localization.getString2(94), Command.EXIT, 0);
			helpCommand = new Command(SnapfishPrints.localization.getString2(44), Command.SCREEN, 1);
			cancelCommand = new Command(SnapfishPrints.localization.getString2(140), Command.SCREEN, 2);
			this.addCommand(continueCommand);
			this.addCommand(helpCommand);
			this.addCommand(cancelCommand);
		} else {
			messageItem.setText(message);
			this.append(infoItem);
			this.append(statusItem);
			continueCommand = new Command(SnapfishPrints.localization.getString2(94), Command.SCREEN, 1);
			cancelCommand = new Command(SnapfishPrints.localization.getString2(140), Command.EXIT, 0);
			this.addCommand(continueCommand);
			this.addCommand(cancelCommand);
		}
		this.setCommandListener(this);
	}
	
	/**
	 * Retry, confirm and back are created once and reused, so repeated errors re-add the same
	 * instances, which MIDP ignores for a command already present; confirm resubmits with the same
	 * names.
	 */
	public final void showErrorMessage(String message) {
		messageItem.setText(message + "\n" + "\n" + SnapfishPrints.localization.getString2(173) + "\n" + "\n" + SnapfishPrints.localization.getString2(174));
		this.setTitle(SnapfishPrints.localization.getString2(231));
		if (this.retryCommand == null) this.retryCommand = new Command(SnapfishPrints.localization.getString2(220), Command.SCREEN, 0);
		if (this.confirmCommand == null) this.confirmCommand = new Command(SnapfishPrints.localization.getString2(217), Command.SCREEN, 1);
		if (this.backCommand == null) this.backCommand = new Command(SnapfishPrints.localization.getString2(18), Command.CANCEL, 0);
		this.addCommand(confirmCommand);
		this.addCommand(backCommand);
		this.addCommand(retryCommand);
		this.setCommandListener(this);
	}
	
	//
	//  Interaction
	
	private void navigateHome() {
		// setState runs first so onStateChanged is called with state 34 already set.
		SnapfishPrints.modules.clearSavedState();
		session.reset();
		parentController.setState(34);
		parentController.onStateChanged();
	}
	
	//
	//  Callbacks
	
	public final void onProgress(int imageId, int width, int height) {
		// The third argument is false only when imageManager returned an image at the requested
		// size; otherwise a null image is passed with it true.
		Image img = null;
		if ((img = SnapfishPrints.imageManager.getImage(imageId, width, height)) != null) {
			this.pageGrid.setThumbnailImage(img, imageId, false, true);
		} else {
			this.pageGrid.setThumbnailImage(img, imageId, true, true);
		}
	}
	
	public final void onComplete() {
		// NO-OP
	}
	
	/**
	 * The code and message are ignored: every result marks the thumbnail the same way as a missing
	 * image.
	 */
	public final void onResult(int code, String message, int imageId) {
		this.pageGrid.setThumbnailImage(null, imageId, true, true);
	}
	
	public final void commandAction(Command cmd, Item item) {
		if (cmd == this.infoCommand) {
			SnapfishPrints.openUrl(this.session.getHelpUrl());
		}
	}
	
	//
	//  CTor
	
	public PrintSelectionForm(PrintModule parent) {
		
		//  create base form
		super(SnapfishPrints.localization.getString2(230));
		
		//  connect references
		parentController = parent;
		session = (PrintCartController) parent.getStateData();
		
		//  build order view
		buildView();
		
	}
	
	//
	//  View Building
	
	private void buildView() {
		// Shows only the first getItemNameCount ids. Example: 5 ids and 3 names give underflow 2,
		// three thumbnails and number strings 189 with 2 and 188 with 3; with 0 names string 158
		// follows instead. With more names than ids underflow is negative, nothing is trimmed and
		// string 164 is used.
		int[] ids = session.getCartIndexes();
		int underflow = ids.length - session.getItemNameCount();
		if (underflow > 0) {
			//  only the leading items that already have names are shown
			int[] tmp = new int[session.getItemNameCount()];
			System.arraycopy(ids, 0, tmp, 0, session.getItemNameCount());
			ids = tmp;
		}
		int n = session.getItemNameCount();
		Vector thumbs = new Vector();
		for (int i = 0; i < ids.length; i++) {
			thumbs.addElement(new PhotoThumb(null, ids[i]));
		}
		this.pageGrid = new ThumbnailStrip(thumbs, SnapfishPrints.thumbnailWidth, SnapfishPrints.thumbnailHeight, this.getWidth(), this.getHeight());
		this.append(this.pageGrid);
		// This form is the listener, so onProgress and onResult receive the loaded thumbnails.
		SnapfishPrints.imageManager.fetchImages(this, ids, SnapfishPrints.thumbnailWidth, SnapfishPrints.thumbnailHeight, true);
		//  add informative overview
		String text = null;
		String itemText = null;
		if (underflow > 0) {
			itemText = SnapfishPrints.localization.getFormattedNumber(189, underflow) + " ";
			if (n > 0) {
				text = itemText + SnapfishPrints.localization.getFormattedNumber(188, n);
			} else {
				text = itemText + SnapfishPrints.localization.getString2(158);
			}
		} else {
			text = SnapfishPrints.localization.getString2(164);
		}
		messageItem = new StringItem(null, text, Item.PLAIN);
		this.append(messageItem);
		//  photo size info
		infoItem = new StringItem(null, this.session.getHelpUrl(), Item.PLAIN);
		this.infoCommand = new Command(SnapfishPrints.localization.getString2(151), Command.ITEM, 0);
		infoItem.addCommand(infoCommand);
		infoItem.setItemCommandListener(this);
	}
	
}
