/*
 * Form showing the app version and info text, owned by DispatchModule. At first it offers only
 * back, which calls onPromptClosed. showMessage replaces the text and swaps back for confirm and
 * exit commands, and hideMessage restores the info and the back command. The confirming flag makes
 * each swap happen only once.
 */
package com.hp.mobile.modules.dispatch;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.ui.BaseForm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

public final class AboutScreen extends BaseForm {
	
	/**
	 * Owning module
	 */
	private DispatchModule controller;
	
	/**
	 * True while the confirm and exit commands replace back.
	 */
	private boolean confirming = false;
	private StringItem infoText;
	private Command exitCommand;
	private Command confirmCommand;
	private Command backCommand;

	
	public AboutScreen(DispatchModule controller) {
		super(SnapfishPrints.localization.getString2(124));
		
		this.controller = controller;
		confirming = false;
		
		// main view
		infoText = new StringItem(null, "");		
		updateInfo();
		append(infoText);		

		//add commands
		confirmCommand = new Command(SnapfishPrints.localization.getString2(217),
				Command.OK, 0);
		exitCommand = new Command(SnapfishPrints.localization.getString2(94),
				Command.EXIT, 1);
		// Back and confirm share type OK and priority 0, but only one of them is on the form at a
		// time.
		backCommand = new Command(SnapfishPrints.localization.getString2(51),
				Command.OK, 0);
		
		addCommand(backCommand);
		
		setCommandListener(this);
	}
	
	final void showMessage(String message) {
		infoText.setText(message);
		
		// Repeated calls only replace the text and do not add the commands twice.
		if (!confirming) {
			confirming = true;
			removeCommand(backCommand);
			addCommand(confirmCommand);
			addCommand(exitCommand);
		}
	}
	
	final void hideMessage() {
		updateInfo();
		
		if (confirming) {
			confirming = false;
			removeCommand(confirmCommand);
			removeCommand(exitCommand);
			addCommand(backCommand);
		}
	}
	
	private void updateInfo() {
		
		// The version comes from the MIDlet-Version property, and blank lines separate it from the
		// two localized paragraphs.
		String message = SnapfishPrints.localization.getString2(2) +
		" " + SnapfishPrints.getProperty("MIDlet-Version") + "\n" + "\n";
		
		message += SnapfishPrints.localization.getString2(222)+ "\n" + "\n";
		message += SnapfishPrints.localization.getString2(223);
	   
	    infoText.setText(message);		
	}

	/**
	 * Async command action
	 */
	public final void commandAction(Command c, Displayable d) {
		// Back reports the prompt closed, confirm reports the about screen closed, and exit ends
		// the app.
		if (c == backCommand) {
			controller.onPromptClosed();
		}
		else if (c == confirmCommand) {
			controller.onAboutClosed();
		}
		else if (c == exitCommand) {
			SnapfishPrints.exit(true);
		}
	}

}
