/*
 * Edits the session's print defaults: size, copies, paper type and a full-resolution flag.
 * buildForm reads the current values from SnapfishPrints.environment, using the cart controller to
 * map keys to display labels, and builds the matching controls. Save writes each control back as a
 * key or value, persists the environment, and asks the module to close settings. Cancel calls
 * updateProgress without writing anything. When the locale has changed, an extra item offers a
 * command that opens language selection.
 */
package com.hp.mobile.modules.prints;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.modules.dispatch.LanguageManager;
import com.hp.mobile.ui.BaseForm;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/*
 Displays the print size, number of copies, and paper type that the user wishes
 to specify in the current session.
*/

public final class PrintSettingsForm extends BaseForm implements ItemCommandListener {

    /**
     * Settings stored here become the session defaults, saved through SnapfishPrints.environment.
     */
    private Command saveCommand = new Command(SnapfishPrints.localization.getString2(43),
    		Command.SCREEN, 0);

    private Command cancelCommand = new Command(SnapfishPrints.localization.getString2(11),
    		Command.BACK, 0);

    private TextField copiesField;
    
    private ChoiceGroup optionChoice;
    
    private ChoiceGroup sizeChoice;
    
    private ChoiceGroup paperChoice;
    
    private StringItem paperTypeItem;

    private PrintModule navigator;

    private PrintCartController order;
    
    private StringItem detailsItem;
    
    private Command detailsCommand;
    
    /**
     * Fixed in buildForm; saveSelections uses it to decide whether paperChoice exists to read.
     */
    private boolean multiplePaperTypes = false;

    public PrintSettingsForm(String title, PrintModule module) {
        super(title);
        this.navigator = module;
        order = (PrintCartController) module.getStateData();
        buildForm();
    }

    
    private void buildForm() {
        // Holds the single option label for the full-resolution checkbox, so that option is index
        // 0 in optionChoice.
        String[] printerOptions = { SnapfishPrints.localization.getString2(237) };

        // Set up print size choices
        sizeChoice = new ChoiceGroup(SnapfishPrints.localization.getString2(178),
        		ChoiceGroup.POPUP, order.getDisplayNames(), null);

        // select a size
        sizeChoice.setSelectedIndex(indexOf(order.getDisplayNames(),
                order.getDisplayNameForKey(SnapfishPrints.environment.getSizeKey())), true);

        // Paper type choices if more than one
        multiplePaperTypes = order.getOptionLabels().length > 1;

        // With one paper type there is nothing to choose, so a plain label shows it instead. The
        // label uses the first option label, which assumes at least one exists.
        if (multiplePaperTypes) {
            paperChoice = new ChoiceGroup(SnapfishPrints.localization.getString2(167),
                    ChoiceGroup.POPUP, order.getOptionLabels(), null);

            paperChoice.setSelectedIndex(indexOf(order.getOptionLabels(),
                    order.getOptionLabel(SnapfishPrints.environment.getFinishKey())), true);
        } else {
            // Only shows the paper type.
            paperTypeItem = new StringItem(null, SnapfishPrints.localization
                    .getString2(167)
                    + " " + order.getOptionLabels()[0], StringItem.PLAIN);
        }

        // Set up copy count fields
        copiesField = new TextField(SnapfishPrints.localization.getString2(
        		171),
                "" + SnapfishPrints.environment.getCopies(), 5, TextField.NUMERIC);

        // The selection starts from the saved full-resolution flag; saveSelections reads index 0
        // back.
        optionChoice = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, printerOptions,
                null);
        optionChoice.setSelectedIndex(0, SnapfishPrints.environment.isFullResolution());
        
        LanguageManager languageMgr = (LanguageManager) SnapfishPrints.modules.getModuleState(1);   
         
        // The details item and its command exist only when the locale has changed. The same test
        // at append time decides whether it is shown.
        if (languageMgr.isLocaleChanged())
        {       	
            this.detailsItem = new StringItem("",
            SnapfishPrints.localization.getString2(128));
            this.detailsCommand = new Command(SnapfishPrints.localization.getString2(151), Command.ITEM, 0);
            this.detailsItem.addCommand(detailsCommand);
            this.detailsItem.setItemCommandListener(this);
        }
        
        append(sizeChoice);
        append(copiesField);

        if (multiplePaperTypes) {
            append(paperChoice);
        } else {
            append(paperTypeItem);
        }

        append(optionChoice);
        
        if (languageMgr.isLocaleChanged())
        {
            append(detailsItem);
        }
        
        addCommand(saveCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }


    public final void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            saveSelections();
            // The settings are saved before the module closes them, so whatever screen follows
            // sees the new defaults.
            navigator.closeSettings();
        } else if (command == cancelCommand) {
        	navigator.updateProgress();
        }
    }

    public final void commandAction(Command c, Item item) {
    	if (c == detailsCommand) {
    		navigator.chooseLanguage();
    	}
    }

    private void saveSelections() {
        int selection;
        selection = sizeChoice.getSelectedIndex();
        // The selected position is turned into a key with getKeyAt, so the display names and keys
        // must share positions. Position 2 saves the key at index 2.
        if (selection != -1) {
            SnapfishPrints.environment
                    .setSizeKey(order.getKeyAt(selection));
        }

        String copies = copiesField.getString();
        // An empty copies field leaves the saved copy count unchanged.
        if (copies != null && copies.length() > 0) {
            SnapfishPrints.environment.setCopies(Integer
                    .parseInt(copies));
        }

        if (multiplePaperTypes) {
        	selection = paperChoice.getSelectedIndex();
            if (selection != -1) {
                SnapfishPrints.environment
                        .setFinishKey(order.getOptionKey(selection));
            }
        } else {
            // With a single paper type, the finish key is always option 0, whatever was saved
            // before.
            SnapfishPrints.environment
                    .setFinishKey(order.getOptionKey(0));
        }

        if (optionChoice.isSelected(0)) {
        	SnapfishPrints.environment.setFullResolution(true);
        } else {
        	SnapfishPrints.environment.setFullResolution(false);
        }

        // All setters run first, so one save persists every change together.
        SnapfishPrints.environment.save();
    }


    // Returns the index of string in strings, or 0 if it is not there
    private static int indexOf(String[] strings, String string) {
        // A missing string gives 0, so the first entry is selected. Looking for "8x10" in {"4x6",
        // "5x7"} returns 0, and the first match wins when there are duplicates.
        int index = 0;
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equals(string)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
