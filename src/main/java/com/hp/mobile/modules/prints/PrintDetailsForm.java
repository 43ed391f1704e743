/*
 * Builds a help form of localized text items and opens the full text of any item in one shared
 * message form. The constructor records whichever screen is current, then buildItems creates each
 * StringItem, gives it the copy command and this form as its item listener, and appends it. When
 * an item's copy command fires, commandAction(Command, Item) passes that item's text and a longer
 * localized text to showCopyAlert. The message form reports back through onPrimary, which shows
 * this help form again. The back command returns to the recorded screen.
 */
package com.hp.mobile.modules.prints;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.modules.dispatch.LanguageManager;
import com.hp.mobile.ui.BaseForm;
import com.hp.mobile.ui.MessageForm;
import com.hp.mobile.ui.MessageListener;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/*
 Help screen: a list of topics, each of which opens its text in a message form.
*/

public final class PrintDetailsForm extends BaseForm implements CommandListener, ItemCommandListener,
        MessageListener {

    /**
     * Back returns to returnScreen rather than stepping back through the module stack.
     */
    private Command backCommand = new Command(SnapfishPrints.localization.getString2(51), Command.BACK, 1);

    /**
     * Read in the constructor before this form is shown, so it holds the screen that created the
     * help form. When PrintItemEditForm.openHelp builds this form, that is the edit form.
     */
    private Displayable returnScreen;

    private StringItem headerItem;

    private StringItem firstDetailItem;
    private StringItem secondDetailItem;
    private StringItem thirdDetailItem;
    private StringItem fourthDetailItem;
    private StringItem fifthDetailItem;
    private StringItem sixthDetailItem;
    private StringItem seventhDetailItem;
    private StringItem eighthDetailItem;
    private StringItem ninthDetailItem;    
    
    /**
     * Created and appended only when the language manager reports a locale change; otherwise it
     * stays null, so its branch in commandAction matches no item on the form.
     */
    private StringItem optionalDetailItem;
    private StringItem tenthDetailItem;
      
    private StringItem recordedValuesItem;
    
    // Arguments for the formatted text of the last topic
    Vector around = new Vector();
    
    /**
     * Field initializers run before this body, so copyCommand, copyAlert and around already exist
     * when buildItems uses them.
     */
    public PrintDetailsForm() {
        super(SnapfishPrints.localization.getString2(119));
        returnScreen = SnapfishPrints.getCurrent();
        buildItems();
    }

    private void buildItems() {
        PrintCartController order;
        // Module state 3 must hold a PrintCartController; the cast fails otherwise. It is used
        // only to fetch the help URL.
        order = (PrintCartController) SnapfishPrints.modules.getModuleState(3);
        // The label is added first and the help URL second, and getFormattedStrings receives them
        // in that order. buildItems runs once per form, so the vector holds exactly these two
        // entries.
        around.addElement(SnapfishPrints.localization.getString2(225));
        around.addElement(order.getHelpUrl());
        // Fill in text area

        this.headerItem = new StringItem(null, SnapfishPrints.localization.getString2(118));

        // Each detail item gets the same three steps: a line break after it, the shared copy
        // command, and this form as listener. A new item needs all three, plus its own branch in
        // commandAction, or selecting it does nothing.
        this.firstDetailItem = new StringItem(null, SnapfishPrints.localization.getString2(99));
        this.firstDetailItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.firstDetailItem.addCommand(copyCommand);
        this.firstDetailItem.setItemCommandListener(this);

        this.secondDetailItem = new StringItem(null, SnapfishPrints.localization.getString2(121));
        this.secondDetailItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.secondDetailItem.addCommand(copyCommand);
        this.secondDetailItem.setItemCommandListener(this);

        this.thirdDetailItem = new StringItem(null, SnapfishPrints.localization.getString2(107));
        this.thirdDetailItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.thirdDetailItem.addCommand(copyCommand);
        this.thirdDetailItem.setItemCommandListener(this);

        this.fourthDetailItem = new StringItem(null, SnapfishPrints.localization.getString2(101));
        this.fourthDetailItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.fourthDetailItem.addCommand(copyCommand);
        this.fourthDetailItem.setItemCommandListener(this);

        this.fifthDetailItem = new StringItem(null, SnapfishPrints.localization.getString2(117));
        this.fifthDetailItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.fifthDetailItem.addCommand(copyCommand);
        this.fifthDetailItem.setItemCommandListener(this);

        this.sixthDetailItem = new StringItem(null, SnapfishPrints.localization.getString2(113));
        this.sixthDetailItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.sixthDetailItem.addCommand(copyCommand);
        this.sixthDetailItem.setItemCommandListener(this);
        
        this.seventhDetailItem = new StringItem(null, SnapfishPrints.localization.getString2(103));
        this.seventhDetailItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.seventhDetailItem.addCommand(copyCommand);
        this.seventhDetailItem.setItemCommandListener(this);

        this.eighthDetailItem = new StringItem(null, SnapfishPrints.localization.getString2(105));
        this.eighthDetailItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.eighthDetailItem.addCommand(copyCommand);
        this.eighthDetailItem.setItemCommandListener(this);
        
        this.ninthDetailItem = new StringItem(null, SnapfishPrints.localization.getString2(140));
        this.ninthDetailItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.ninthDetailItem.addCommand(copyCommand);
        this.ninthDetailItem.setItemCommandListener(this);          
        
        // Module state 1 must hold a LanguageManager. isLocaleChanged is asked twice, once to
        // create the optional item and once to append it, so both answers need to match.
        LanguageManager languageMgr = (LanguageManager) SnapfishPrints.modules.getModuleState(1);
        
        if (languageMgr.isLocaleChanged())
        {
            this.optionalDetailItem = new StringItem(null, SnapfishPrints.localization.getString2(109));
            this.optionalDetailItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
            this.optionalDetailItem.addCommand(copyCommand);
            this.optionalDetailItem.setItemCommandListener(this);            
        }        
	
        this.tenthDetailItem = new StringItem(null, SnapfishPrints.localization.getString2(115));
	    this.tenthDetailItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
	    this.tenthDetailItem.addCommand(copyCommand);
	    this.tenthDetailItem.setItemCommandListener(this);
	    
	    this.recordedValuesItem = new StringItem(null, SnapfishPrints.localization.getString2(123));
	    this.recordedValuesItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
	    this.recordedValuesItem.addCommand(copyCommand);
	    this.recordedValuesItem.setItemCommandListener(this);
	    
        // Append order sets the order on screen: header, items one to nine, the optional item,
        // item ten, then the recorded-values item. The header has no command and cannot be
        // selected.
        this.append(headerItem);
        this.append(firstDetailItem);
        this.append(secondDetailItem);
        this.append(thirdDetailItem);
        this.append(fourthDetailItem);
        this.append(fifthDetailItem);
        this.append(sixthDetailItem);
        this.append(seventhDetailItem);
        this.append(eighthDetailItem);
        this.append(ninthDetailItem);

        if (languageMgr.isLocaleChanged())
        {
        	this.append(optionalDetailItem);        
        }
	
        this.append(tenthDetailItem);
        this.append(recordedValuesItem);

        // This form's own back command is handled by the Displayable overload of commandAction;
        // item commands go to the Item overload.
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            SnapfishPrints.show(returnScreen);
        }
    }

    /**
     * Shared by every detail item. Its OK type and priority 0 make it the item's default command.
     */
    private Command copyCommand = new Command(SnapfishPrints.localization.getString2(221),
    		Command.OK, 0);

    /**
     * Finds the selected item by reference comparison and pairs its short text with a longer
     * localized explanation. The command argument is not checked, because copyCommand is the only
     * command these items carry.
     */
    public final void commandAction(Command c, Item item) {
        if (item == firstDetailItem) {
            showCopyAlert(firstDetailItem.getText(), SnapfishPrints.localization.getString2(98));
        } else if (item == secondDetailItem) {
            showCopyAlert(secondDetailItem.getText(), SnapfishPrints.localization.getString2(120));
        } else if (item == thirdDetailItem) {
            showCopyAlert(thirdDetailItem.getText(), SnapfishPrints.localization.getString2(106));
        } else if (item == fourthDetailItem) {
            showCopyAlert(fourthDetailItem.getText(), SnapfishPrints.localization.getString2(100));
        } else if (item == fifthDetailItem) {
            showCopyAlert(fifthDetailItem.getText(), SnapfishPrints.localization.getString2(116));
        } else if (item == sixthDetailItem) {
            // The sixth topic's long text is two localized strings joined by a newline.
            showCopyAlert(sixthDetailItem.getText(), SnapfishPrints.localization
                    .getString2(111)
                    + "\n" + SnapfishPrints.localization.getString2(112));
        } else if (item == seventhDetailItem) {
        	showCopyAlert(seventhDetailItem.getText(), SnapfishPrints.localization.getString2(102));
        } else if (item == eighthDetailItem) {
        	showCopyAlert(eighthDetailItem.getText(), SnapfishPrints.localization.getString2(104));
        } else if (item == ninthDetailItem) {
            showCopyAlert(ninthDetailItem.getText(), SnapfishPrints.localization.getString2(110));	        	
        } else if (item == optionalDetailItem) {
        	showCopyAlert(optionalDetailItem.getText(), SnapfishPrints.localization.getString2(108));
        } else if (item == tenthDetailItem) {
        	showCopyAlert(tenthDetailItem.getText(), SnapfishPrints.localization.getString2(114));		        
        } else if (item == recordedValuesItem) {
        	// The last topic's long text is formatted from message 122 with the label and help URL
        	// collected in around.
        	showCopyAlert(recordedValuesItem.getText(), SnapfishPrints.localization.getFormattedStrings(122, around));    
        }
    }
    
    /**
     * One message form is built when the help form is built and reused for every topic; update
     * replaces its contents before each showing.
     */
    MessageForm copyAlert = new MessageForm(this,
    		SnapfishPrints.localization.getString2(151));

    /**
     * Loads both texts into the shared message form, then makes it the current screen.
     */
    private void showCopyAlert(String details, String shortDetails) {
        copyAlert.update(details, shortDetails);
        SnapfishPrints.show(copyAlert);
    }

    /**
     * Called back by the message form to return from a topic to this topic list.
     */
    public final void onPrimary() {
        SnapfishPrints.show(this);
    }

    /**
     * The secondary and tertiary message-form callbacks do nothing on this screen.
     */
    public final void onSecondary() {
    }

    public final void onTertiary() {
    }
} // end class PrintDetailsForm
