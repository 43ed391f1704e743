/*
 * Edits the print cart. The form shows one PrintItemView per cart item in a PhotoListItem, with a
 * summary line for the total quantity and price. Size, copies and paper type each open a
 * PrintOptionsForm that is given this form. Those forms use mode numbers 1, 2 and 3, the same
 * values onItemAction switches on to update the PrintCartController. Before each action,
 * selectedIndex is re-read from the list's selection. Commands switch between delete/size/copies
 * and restore, depending on whether the selected item is deleted or has no copies. Save, checkout,
 * clear cart and the account commands pass control to PrintModule through states and action codes.
 */
package com.hp.mobile.modules.prints;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.networking.dto.server.OrderItem;
import com.hp.mobile.modules.request.RequestState;
import com.hp.mobile.ui.BaseForm;
import com.hp.mobile.ui.PhotoListItem;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/*
 Shows the prints and allows the user to set various sizes and increase/decrease
 the number of prints desired of each image.
*/

public final class PrintItemEditForm extends BaseForm implements ItemStateListener {

    private Command closeCommand = new Command(SnapfishPrints.localization.getString2(11), Command.BACK, 0);

    private Command saveCommand = new Command(SnapfishPrints.localization.getString2(226),
    		Command.SCREEN, 0);

    private Command copiesCommand = new Command(SnapfishPrints.localization.getString2(203),
    		Command.SCREEN, 1);

    private Command sizeCommand = new Command(SnapfishPrints.localization.getString2(40),
    		Command.SCREEN, 2);

    private Command finishCommand = new Command(SnapfishPrints.localization.getString2(36),
    		Command.SCREEN, 3);

    private Command laterCommand = new Command(SnapfishPrints.localization.getString2(37),
    		Command.SCREEN, 4);

    private Command deleteCommand = new Command(SnapfishPrints.localization.getString2(39),
    		Command.SCREEN, 5);

    private Command restoreCommand = new Command(SnapfishPrints.localization.getString2(41),
    		Command.SCREEN, 5);

    private Command settingsCommand = new Command(SnapfishPrints.localization.getString2(202),
    		Command.SCREEN, 6);

    private Command accountCommand = new Command(SnapfishPrints.localization.getString2(32),
    		Command.SCREEN, 7);

    private Command changeAccountCommand = new Command(SnapfishPrints.localization.getString2(33),
    		Command.SCREEN, 8);

    private Command helpCommand = new Command(SnapfishPrints.localization.getString2(119),
    		Command.SCREEN, 9);

    private Command clearCartCommand = new Command(SnapfishPrints.localization.getString2(34),
    		Command.SCREEN, 10);

    private Command okCommand = new Command(SnapfishPrints.localization.getString2(51), Command.OK, 0);

    private PhotoListItem imageList;

    private PrintModule navigator;

    private PrintCartController order;

    private Displayable returnScreen;

    /**
     * Read from the form before buildForm runs, because the PhotoListItem is sized from them.
     */
    private int formWidth;
    private int formHeight;
    private int selectedIndex;
    /**
     * Index 0 holds the quantity and price line, rebuilt by updateSummary. Index 1 holds the
     * mix-product line and is set only in buildForm, so it stays null otherwise.
     */
    private String[] summaryLines = new String[2];

    public PrintItemEditForm(String title, PrintModule module) {
        super(title);
        this.navigator = module;
        order = (PrintCartController) module.getStateData();
        formWidth = getWidth();
        formHeight = getHeight();
        buildForm();
    }

    // Adds commands and properties to lists and forms
    
    private void buildForm() {
        boolean isMixProduct = false;
        
        // Product type 26 in a cart that is not read-only counts as a mix product when the
        // selected option has a first OrderItem. This holds even if no display name is found for
        // that item's SKU, in which case summaryLines[1] stays null.
        if ((order.getProductType() == 26)
                && (!order.isReadOnly())) {
            OrderItem orderItem = order.getFirstOption(order.getSelectedIndex());

            if (orderItem != null) {
                Vector replacements = new Vector();
                String itemName = order.getDisplayNameForKey(orderItem.getSku());
                
                if (itemName != null) {
                    // Quantity is added first and item name second, and message 172 is formatted
                    // from them in that order.
                    replacements.addElement("" + orderItem.getQty());
                    replacements.addElement("" + itemName);
                    summaryLines[1] = SnapfishPrints.localization.getFormattedStrings(172, replacements);
                }
                
                isMixProduct = true;
            }
        }
        
        imageList = new PhotoListItem(null, formWidth, formHeight, order
                .getSelectedCount(), isMixProduct);
    	
        // Runs before the list is filled, so the first total is computed and the labels are set on
        // the PhotoListItem before any item views exist.
        updateSummary();
    	
        this.append(imageList);
        fillImageList();
        addCommand(saveCommand);
        
        // Close leads to checkout and is offered only for product type 26.
        if (order.getProductType() == 26) {
            addCommand(closeCommand);
        }
        
        addCommand(sizeCommand);
        addCommand(copiesCommand);
        addCommand(finishCommand);
        addCommand(laterCommand);
        addCommand(deleteCommand);
        
        // The account commands appear for a signed-in user (non-empty user id) or for product type
        // 27. refreshCommands repeats this test so the two stay in line.
        if (! SnapfishPrints.network.getClientId().equals("")
        		|| order.getProductType() == 27) {
            addCommand(changeAccountCommand);
            addCommand(accountCommand);
        }
        
        addCommand(settingsCommand);
        addCommand(helpCommand);
        addCommand(clearCartCommand);
        setCommandListener(this);
    	setItemStateListener(this);
    }


    public final void refreshCommands() {
        // Both commands are removed first so that a repeat call never leaves stale account commands
        // in place.
        removeCommand(changeAccountCommand);
        removeCommand(accountCommand);
        
        if (! SnapfishPrints.network.getClientId().equals("")
        		|| order.getProductType() == 27) {
            addCommand(changeAccountCommand);
            addCommand(accountCommand);
        }
    }


    public final void commandAction(Command command, Displayable displayable) {
        if (command == sizeCommand) {
            changeSize();
        } else if (command == copiesCommand) {
            changeCopies();
        } else if (command == finishCommand) {
            changePaperType();
        } else if (command == laterCommand) {
            orderLater();
        } else if (command == deleteCommand) {
            markDeleted();
        } else if (command == restoreCommand) {
            unmarkDeleted();
        } else if (command == changeAccountCommand) {
        	navigator.runAction(46);
        } else if (command == accountCommand) {
        	navigator.runAction(45);
        } else if (command == settingsCommand) {
            navigator.showSettings();
        } else if (command == helpCommand) {
            openHelp();
        } else if (command == clearCartCommand) {
            clearCart();
        } else if (command == closeCommand) {
            checkout();
        } else if (command == saveCommand) {
        	// Saving needs at least one line that is not skipped. With 3 lines and 3 skipped the
        	// difference is 0 and the alert appears. Otherwise the total is stored as the price
        	// before the module checks the session.
        	if (order.getLineCount() - order.getSkippedCount() < 1)
        	{
        		showNoItemsAlert();
        	} else {
                order.setPrice(order.computeTotal());
        		navigator.onSessionCheck();
        	}
        } else if (command == okCommand) {
            SnapfishPrints.show(returnScreen);
        }
    }

    private void orderLater() {
        navigator.abort();
    }


    private static void openHelp() {
    	// PrintDetailsForm records the current screen in its constructor, which is this form
    	// because the help form is not yet shown.
    	SnapfishPrints.localization.getString2(52);
        Displayable nextScreen = new PrintDetailsForm();
        SnapfishPrints.show(nextScreen);
    }
    
    private void changeSize() {
        // The mode argument 1 matches the size case in onItemAction. The current paper name of the
        // selected item is passed as the preselected value.
        selectedIndex = imageList.getSelectedQuantity();
        Displayable nextScreen = new PrintOptionsForm(
                SnapfishPrints.localization.getString2(177),
                1, order.getDisplayNames(), null, this,
                order.getItem(selectedIndex).getPaperName());
        SnapfishPrints.show(nextScreen);	
    }
    
    private void changeCopies() {
        selectedIndex = imageList.getSelectedQuantity();
        // Mode 2 is the copies case; the current count is passed as text, so 3 copies becomes "3".
        Displayable nextScreen = new PrintOptionsForm(SnapfishPrints.localization.getString2(170),
                2, null, null, this, ""
                + order.getItem(selectedIndex).getPrintCount());
        SnapfishPrints.show(nextScreen);	
    }
    
    private void changePaperType() {
        selectedIndex = imageList.getSelectedQuantity();
        // Mode 3 is the paper-type case. The preselected label is looked up from the cart key, not
        // from the selected item.
        Displayable nextScreen = new PrintOptionsForm(SnapfishPrints.localization.getString2(166),
                3, order.getOptionLabels(), null, this,
                order.getOptionLabel(PrintCartController.getCartKey()));
        SnapfishPrints.show(nextScreen);	
    
    }


    /**
     * Order matters. Modules are reset while the cart still holds its selection (PrintModule.reset
     * rebuilds this form from it), then the cart, the saved interrupted module and the request
     * state are cleared before state 36 is set and the app returns home.
     */
    private void clearCart() {
        SnapfishPrints.modules.resetModules();                
        order.reset();
        SnapfishPrints.modules.clearSavedState();
        RequestState requestState;
        requestState = (RequestState) SnapfishPrints.modules.getModuleState(4);
        requestState.applyPendingCommand();
        navigator.setState(36);
        navigator.onStateChanged();
    }


    private void checkout() { 	        
    	navigator.setState(32);
        // Sets module 1 to state 15 before the state change is announced, so the module is already
        // set when the module responds to state 32.
        SnapfishPrints.modules.setModuleState(1, 15);    
        navigator.onStateChanged();
    }


   private void markDeleted() { 
        // At least one item must stay. With 2 active lines, deleting one leaves 1. With only 1
        // active line, the alert appears and nothing is marked.
        if (order.getLineCount() - order.getSkippedCount() > 1) {
	        // The edit commands are swapped for restore before the item is marked, so the menu
	        // matches what itemStateChanged would show for a deleted item.
	        removeCommand(deleteCommand);
	        removeCommand(sizeCommand);
	        removeCommand(copiesCommand);
	        addCommand(restoreCommand);
            	 
	        selectedIndex = imageList.getSelectedQuantity();
	        order.setItemDeleted(selectedIndex, true);
	        refreshSummary();
        } else {
    		showNoItemsAlert();
        }
    }


    private void showNoItemsAlert() {
        // Captured before the alert is shown, so okCommand returns to this screen and not to the
        // alert.
        returnScreen = SnapfishPrints.getCurrent();
        Alert alert = new Alert(SnapfishPrints.localization.getString2(162),
           SnapfishPrints.localization.getString2(161), null, AlertType.INFO);
        // The alert stays up until OK is pressed, and that command arrives in commandAction.
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(okCommand);
        alert.setCommandListener(this); 
        SnapfishPrints.show(alert);    	
    }
    
    private void unmarkDeleted() {
        removeCommand(restoreCommand);
        addCommand(sizeCommand);
        addCommand(deleteCommand);
        addCommand(copiesCommand);
        selectedIndex = imageList.getSelectedQuantity();
        order.setItemDeleted(selectedIndex, false);
        refreshSummary();
    }


    private void fillImageList() {
        // With no selected images, the list keeps no item views at all.
        if (order.getSelectedCount() <= 0) {
            return;
        }
        Vector itemViews = new Vector();
        PrintImageItem[] printItems = order.getItems();
        for (int i = 0; i < printItems.length; i++) {
            // Each view gets its position in getItems, so the list's selected position can be used
            // directly as the cart index.
            itemViews.addElement(new PrintItemView(i, printItems[i],
                    imageList));
        }
        imageList.setItems(itemViews);
    }


    
    /**
     * The flag applies a size or quantity to every item instead of only the selected one. Case 3
     * selects a cart-wide option and ignores the selected item. Case 2 treats a count of 0 or less
     * like a deletion and offers restore in place of delete, size and copies.
     */
    public final void onItemAction(int action, int value, boolean flag) {
        selectedIndex = imageList.getSelectedQuantity();
        switch (action) {
        case 3:
            order.selectOption(value);
            break;
        case 1:

            if (flag)
                order.setAllOptions(value);
            else
                order.setItemOption(selectedIndex, value);
            break;
        
        case 2:
            if (flag) {
                order.setAllQuantities(value);
            } else {
                order.setQuantity(selectedIndex, value);
            }
            if (value <= 0) {
                removeCommand(deleteCommand);
                removeCommand(sizeCommand);
                removeCommand(copiesCommand);
                addCommand(restoreCommand);
            } else {
            	removeCommand(restoreCommand);
                addCommand(sizeCommand);
                addCommand(deleteCommand);
                addCommand(copiesCommand);
            }
            break;
        }
        // The total and labels are recomputed after every action, whichever case ran.
        refreshSummary();
    }

    /**
     * Runs when the list's selection changes, so the menu matches the newly selected item: restore
     * for deleted or zero-quantity items, and the edit commands otherwise.
     */
    public final void itemStateChanged(Item item) {
        if (item == imageList) {
            selectedIndex = imageList.getSelectedQuantity();
            if (order.isItemDeleted(selectedIndex)
                    || order.getItemQuantity(selectedIndex) <= 0) {
                removeCommand(deleteCommand);
                removeCommand(sizeCommand);
                removeCommand(copiesCommand);
                addCommand(restoreCommand);            
            } else {
            	removeCommand(restoreCommand);
                addCommand(sizeCommand);
                addCommand(deleteCommand);
                addCommand(copiesCommand);
            } 
        }
    }


    private void refreshSummary() {
        updateSummary();
        imageList.refresh();
    }


    private void updateSummary() {
        // The price is stored before the summary is formatted, so the line shows the current
        // total.
        order.setPrice(order.computeTotal());
        
        summaryLines[0] = SnapfishPrints.localization.getFormattedNumber(187,
                order.getTotalQuantity())
               + SnapfishPrints.localization.getFormattedString(185, 
                       order.formatPrice(order.getPrice()));
        
        // Summary labels are shown only for an editable product-type-26 cart with a price above
        // zero; the strings are still passed when hidden.
        if ((order.getProductType() == 26)
                && !order.isReadOnly() && order.getPrice() > 0) {
            setSummaryVisible(true);
        } else {
            setSummaryVisible(false);
        }
        	
    }


    private void setSummaryVisible(boolean isVisible) {
        imageList.setLabels(summaryLines, isVisible);
    }
}
