package com.hp.mobile.ui;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

/**
 * Basic Message Form that implements a description and buttons
 * @see MessageListener
 *
 */
public final class MessageForm extends BaseForm {
	
	private MessageListener listener;
	private StringItem messageText;
	private Command primaryCommand;
	private Command secondaryCommand;
	private Command tertiaryCommand;
	
	/**
	 * Constructor for MessageForm
	 * @param MessageListener listener
	 * @param String button1
	 */
	public MessageForm(MessageListener listener, String button1) {
		// A null second button means only the primary command is added.
		this(listener, button1, null);
	}
	
	/**
	 * Constructor for MessageForm
	 * @param MessageListener listener
	 * @param String button1
	 * @param String button2
	 */
	public MessageForm(MessageListener listener, String button1, String button2) {
		this(listener, button1, button2, null);
	}
	
	/**
	 * Constructor for MessageForm
	 * @param MessageListener listener
	 * @param String button1
	 * @param String button2
	 * @param String button3
	 */
	public MessageForm(MessageListener listener, String button1, String button2, String button3) {
		// The title stays empty until update() sets it.
		super(null);
		
		this.listener = listener;
		this.messageText = new StringItem(null, null);
		this.append(this.messageText);
		
		//Commands
		if(button1 != null && !button1.equals(""))
			this.primaryCommand = new Command(button1, Command.SCREEN, 0);
		else
			this.primaryCommand = new Command(SnapfishPrints.localization.getString2(151),
					Command.OK, 0);
		// The primary command is always added; an empty or null label falls back to a localized OK
		// command.
		this.addCommand(this.primaryCommand);
		
		// Empty or null labels for the second and third buttons add no command, so their fields
		// stay null.
		if(button2 != null && !button2.equals("")) {
			this.secondaryCommand = new Command(button2, Command.CANCEL, 1);
			this.addCommand(this.secondaryCommand);
		}
		if(button3 != null && !button3.equals("")) {
			this.tertiaryCommand = new Command(button3, Command.SCREEN, 2);
			this.addCommand(this.tertiaryCommand);
		}
		
		// The form is its own command listener, so every command arrives in commandAction below.
		this.setCommandListener(this);
	}

	/**
	 * Update message text
	 * @param String title
	 * @param String body
	 */
	public final void update(String title, String body) {
		// Set Title
		setTitle(title);
		
		//Set Message Text
		messageText.setText(body);
	}
	
	/**
	 * Command detection and delegation to listener
	 * @see javax.microedition.lcdui.Displayable#addCommand
	 * @see javax.microedition.lcdui.Displayable#setCommandListener(javax.microedition.lcdui.CommandListener)
	 * @param Command command
	 * @param Displayable
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if(listener != null) {
			// Matching is by identity with the stored Command objects, so only commands created
			// here reach the listener.
			if(command == primaryCommand)
				listener.onPrimary();
			else if(command == secondaryCommand)
				listener.onSecondary();
			else if(command == tertiaryCommand)
				listener.onTertiary();
		}
	}
}
