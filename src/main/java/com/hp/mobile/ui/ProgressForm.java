package com.hp.mobile.ui;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.modules.registration.RegistrationCallback;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

/**
 * 
 * Used to cue the user that a background task is in progress. <br>
 * A Gauge graphic is used to show something is going on; showing a status
 * text removes the gauge until the status is cleared again.
 * 
 * @see RegistrationCallback
 * 
 *
 */
public final class ProgressForm extends BaseForm {
	/**
	 * Stays null when no callback is given, and then the form shows no commands at all.
	 */
	private RegistrationCallback listener = null;
	
	private Command cancelCommand;
	/**
	 * Shown instead of cancelCommand while a status text is displayed
	 */
	private Command backCommand;
	private Gauge gauge;
	private StringItem statusText;
	
	private boolean statusShown;
	
	/**
	 * Constructor for ProgressForm
	 * @param RegistrationCallback listener
	 */
	public ProgressForm(RegistrationCallback listener) {
		super(SnapfishPrints.localization.getString2(42));
				
		statusText = new StringItem(null, "");
		
		// Runs before the gauge is appended, so statusText is item 0 and the gauge item 1.
		resetStatusText();
		statusShown = false;
		
		this.append(statusText);
		gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
		this.append(gauge);
		
		if(listener != null) {
			this.listener = listener;
			
			// Commands
			cancelCommand = new Command(SnapfishPrints.localization.getString2(18),
					Command.CANCEL, 0);
			// Both commands use priority 0; only one of them is on the form at a time.
			backCommand = new Command(SnapfishPrints.localization.getString2(11),
					Command.BACK, 0);
				
			this.addCommand(cancelCommand);
			this.setCommandListener(this);
		}
	}
	
	/**
	 * Used for the Cancel Button
	 * @see javax.microedition.lcdui.Displayable#addCommand
	 * @see javax.microedition.lcdui.Displayable#setCommandListener(javax.microedition.lcdui.CommandListener)
	 * @param Command command
	 * @param Displayable
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if((command == cancelCommand || command == backCommand) && listener != null) {
			listener.onComplete();
		}
	}
	/**
	 * Shows a status text and removes the gauge
	 * @param String status
	 */
	public final void showStatus(String status) {
		// The statusShown flag makes repeated calls only change the text, so the gauge is deleted once.
		if(!statusShown) {
			statusShown = true;
			if(listener != null) {
				this.removeCommand(cancelCommand);
				this.addCommand(backCommand);
			}
			
			// Deletes the gauge, which relies on it being item 1 after statusText.
			this.delete(1);
		}
		
		statusText.setText(status);
	}
	
	/**
	 * Restores the gauge and the default status text
	 */
	public final void clearStatus() {
		if(statusShown) {
			statusShown = false;
			if(listener != null) {
				this.removeCommand(backCommand);
				this.addCommand(cancelCommand);
			}
			
			// Re-appending puts the gauge back at index 1, which a later showStatus() deletes
			// again.
			this.append(gauge);
		}
		
		resetStatusText();
	}
	
	/**
	 * Shows or removes the commands of the form
	 * @param boolean showCommands
	 */
	public final void setCommandsEnabled(boolean showCommands) {
		if(showCommands) {
			if(listener != null) {
				// Restores whichever command matches the current statusShown state.
				if(statusShown) {
					this.removeCommand(cancelCommand);
					this.addCommand(backCommand);
				} else {
					this.removeCommand(backCommand);
					this.addCommand(cancelCommand);
				}
			}
		} else {
			this.removeCommand(backCommand);
			this.removeCommand(cancelCommand);
		}
	}
	
	/**
	 * Sets the default two-line status text
	 */
	private void resetStatusText() {
		String titleText = SnapfishPrints.localization.getString2(222) + "\n" +
			SnapfishPrints.localization.getString2(223);
		
		statusText.setText(titleText);
	}
}
