package com.hp.mobile.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 
 * Form that handles its own commands.
 * 
 *
 */
public abstract class BaseForm extends Form implements CommandListener {

	/**
	 * Extends Form Constructor
	 * @param String title
	 */
	public BaseForm(String title) {
		super(title);
	}
	/**
	 * Used to overide basic command action
	 * @see javax.microedition.lcdui.Displayable#addCommand
	 * @see javax.microedition.lcdui.Displayable#setCommandListener(javax.microedition.lcdui.CommandListener)
	 * @param Command command
	 * @param Displayable
	 */
	public abstract void commandAction(Command command, Displayable displayable);
}
