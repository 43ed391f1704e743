/*
 * Lets the user pick a language from the names LanguageManager supplies. Picking in the popup or
 * pressing select applies the choice through setLanguage, resets all modules, and then calls
 * owner.onBack. Back calls owner.onExit. allowCancel changes only the message text.
 */
package com.hp.mobile.modules.dispatch;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.ui.BaseForm;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

public final class LanguageScreen extends BaseForm implements
		ItemStateListener {

	/**
	 * Owning module
	 */
	private DispatchModule owner;
		
	private LanguageManager languageManager;

	private StringItem messageText;

	private ChoiceGroup languageChoice;

	private Command backCommand;
	private Command selectCommand;

	/**
	 * Set on the first save and not cleared here; DispatchModule builds a new screen each time it
	 * shows one, so later picks on this instance are ignored.
	 */
	private boolean saving = false;

	public LanguageScreen(DispatchModule owner, boolean allowCancel) {
		super(SnapfishPrints.localization.getString2(128));

		this.owner = owner;
		this.languageManager = (LanguageManager)owner.getStateData();

		//
		// UI
		//

		String message = SnapfishPrints.localization.getString2(126);
		
		if (!allowCancel) {
			message += " " + SnapfishPrints.localization.getString2(127);
		}
		
		messageText = new StringItem(null, message);
		append(messageText);

		String[] languageNames = languageManager.getLanguageNames();

		languageChoice = new ChoiceGroup(null, ChoiceGroup.POPUP,
				languageNames, null);
		append(languageChoice);
		// Preselects the current language; getSelectedIndex falls back to index 0 when no code
		// matches.
		languageChoice.setSelectedIndex(
				languageManager.getSelectedIndex(), true);

		setItemStateListener(this);

		backCommand = new Command(SnapfishPrints.localization.getString2(11), Command.BACK, 1);
		selectCommand = new Command(SnapfishPrints.localization.getString2(44), Command.OK, 0);
		addCommand(selectCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * Async command action
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == selectCommand) {
			saveLanguage();
		} else if (c == backCommand) {
			owner.onExit();
		}
	}

	/**
	 * Async ui event
	 */
	public final void itemStateChanged(Item item) {
		// A pick in the popup applies at once, so a later select finds saving already true and
		// does nothing.
		if (item == languageChoice) {
			saveLanguage();
		}
	}

	/**
	 * Sync operation
	 */
	private synchronized void saveLanguage() {
		// reentrancy safe
		if (saving)
			return;

		saving = true;

		// The choice holds display names; setLanguage maps the name to its code and uses index 0
		// when none matches.
		int languageindex = languageChoice.getSelectedIndex();

		String language = languageChoice.getString(languageindex);
		
		languageManager.setLanguage(language);		
		
		//reset all the modules
		SnapfishPrints.modules.resetModules();
		
		// In state 12 this returns through the module history; in states 13 and 15 it moves on to
		// registration.
		owner.onBack();
	}

}
