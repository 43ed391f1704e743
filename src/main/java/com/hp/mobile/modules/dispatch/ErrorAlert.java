/*
 * Shows an error alert that has no timeout and one command. Choosing that command exits the app,
 * so the alert is a dead end once shown.
 */
package com.hp.mobile.modules.dispatch;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Shows an error alert.
 * 
 */
public final class ErrorAlert implements CommandListener {
    
    /**
     * GUI components.
     */
	Command okCommand = new Command(
			SnapfishPrints.localization.getString2(94), Command.SCREEN, 1);
	
    /**
     * Alert item.
     */
	Alert alert = new Alert("", 
			SnapfishPrints.localization.getString2(162), 
			null, 
			AlertType.ERROR);

	
    /**
     * Creates the alert.
     */
    public ErrorAlert() {
    	// With FOREVER the alert stays up until the user picks the command.
    	alert.setTimeout(Alert.FOREVER);     	
    	// Replaces the command built by the field initializer, so the instance added below is the
    	// one commandAction compares against.
    	okCommand = new Command(SnapfishPrints.localization.getString2(94),
    			Command.SCREEN, 1);
    	
    	alert.addCommand(okCommand);
    	alert.setCommandListener(this);
    }
	
	
    /**
     * Shows the alert.
     */
	final void show() {
		SnapfishPrints.show(alert);
	}

	
    /**
     * Async dialog event.
     * 
     * @param c command
     * @param d object
     */
	public final void commandAction(Command c, Displayable d) {
        // The comparison is by identity and works only because okCommand is the added instance.
        if (c == okCommand) {
    		SnapfishPrints.exit(true);
        }
	}		

}
