/*
 * Presents four registration options as an implicit list and opens the matching controller screen
 * in mode 1 when one is picked. Exactly one back-type command is attached at a time, either Back
 * or the other labelled command, and updateCommands chooses which. Both commands leave through the
 * module manager.
 */
package com.hp.mobile.modules.registration;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/*
Displays the Registration/Options menu.
 */
public final class RegistrationMenu extends List implements CommandListener {

    private RegistrationCallback controller;

    private Command selectCommand;
    private Command backCommand;
    private Command actionCommand;
    /**
     * True while backCommand is attached, false while actionCommand is.
     */
    private boolean backMode;


    /*
    Constructor.  Requires the registration controller that opens the selected screens.
     */
    public RegistrationMenu(RegistrationCallback controller) {
        super(SnapfishPrints.localization.getString2(4), Choice.IMPLICIT);
        this.controller = controller;

        this.append(SnapfishPrints.localization.getString2(199), null);
        this.append(SnapfishPrints.localization.getString2(143), null);
        this.append(SnapfishPrints.localization.getString2(29), null);
        this.append(SnapfishPrints.localization.getString2(24), null);
        this.selectCommand = new Command(SnapfishPrints.localization.getString2(221), Command.ITEM, 0);
        // In an implicit list, choosing an entry fires this command, so commandAction receives it
        // instead of List.SELECT_COMMAND.
        this.setSelectCommand(selectCommand);

        this.backCommand = new Command(SnapfishPrints.localization.getString2(11), Command.BACK, 1);
        this.addCommand(backCommand);
        backMode = true;
        // Created here but not attached; updateCommands swaps it in.
        this.actionCommand = new Command(SnapfishPrints.localization.getString2(51), Command.BACK, 1);

        this.setCommandListener(this);
    }


    /*
    Swap between the "Back" command and the "Continue" command.
     */
    final void updateCommands(boolean mode) {

        // A mode of true wants backCommand and false wants actionCommand. When the wanted command
        // is already attached nothing changes, so no command is ever added twice.
        if (backMode == true && mode == false) {
            this.removeCommand(backCommand);
            this.addCommand(actionCommand);
            backMode = false;
        } else if (backMode == false && mode == true) {
            this.removeCommand(actionCommand);
            this.addCommand(backCommand);
            backMode = true;
        }

    }


    public final void commandAction(Command c, Displayable s) {

        if (c == selectCommand) {
            int index = this.getSelectedIndex();

            // The indexes follow the append order in the constructor. Entries 2 and 3 both open
            // the password form and differ only in its email mode, false for 2 and true for 3.
            switch (index) {
                case 0:
                    controller.showCardForm(1);
                    break;
                case 1:
                    controller.showShippingForm(1);
                    break;
                case 2:
                    controller.showPasswordForm(false, 1);
                    break;
                case 3:
                    controller.showPasswordForm(true, 1);
                    break;
            }

        } else if (c == backCommand || c == actionCommand) {
            // Both commands act the same way; only their labels differ.
            RegistrationCallback.dismissCurrent();
        }

    }
}
