/*
 * Lets the user pick one of three modes from an exclusive choice group and sends the matching code
 * to PrintModule as soon as the selection changes. The constructor only stores the module and
 * mode; buildUi must run before the form is shown to create the choices and register this form as
 * command and item listener. Mode 2 and mode 1 differ only in the label of the first choice. Back
 * leaves through the module manager without sending a code.
 */
package com.hp.mobile.modules.prints;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.ui.BaseForm;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class PrintModeForm extends BaseForm implements ItemStateListener {

    private ChoiceGroup modeChoice;
    
    private Command backCommand = new Command(SnapfishPrints.localization.getString2(11), Command.BACK, 1);
    
    private PrintModule module;
    
    private int mode = -1;

    public PrintModeForm(PrintModule module, int mode) {
        super(SnapfishPrints.localization.getString2(208));
        this.module = module;
        this.mode = mode;
    }

    public final void buildUi() {
    	String[] choiceItems = null;
    	
    	// Only modes 1 and 2 get choice labels here; the other two labels are the same in both.
    	if (mode == 2) {
    		choiceItems = new String[3];
            choiceItems[0] = SnapfishPrints.localization.getString2(204);
            choiceItems[1] = SnapfishPrints.localization.getString2(205);
            choiceItems[2] = SnapfishPrints.localization.getString2(206);
    	} else if (mode == 1) {
    		choiceItems = new String[3];
            choiceItems[0] = SnapfishPrints.localization.getString2(209);
            choiceItems[1] = SnapfishPrints.localization.getString2(205);
            choiceItems[2] = SnapfishPrints.localization.getString2(206);
    	}
        this.modeChoice = new ChoiceGroup(SnapfishPrints.localization.getString2(207), ChoiceGroup.EXCLUSIVE, choiceItems, null);
        append(modeChoice);
        addCommand(backCommand);
        setCommandListener(this);
        setItemStateListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            SnapfishPrints.modules.back();
        }
    }

    public final void itemStateChanged(Item i) {
        if (i == modeChoice) {
            // A selection acts at once; the form has no confirm command.
            applySelectedMode();
        }
    }

    // Passes the command that belongs to the selected choice to the module
    private void applySelectedMode() {
        int index = modeChoice.getSelectedIndex();
        // The codes do not follow choice order: index 0 sends 58, index 1 sends 60, and index 2
        // sends 59. A selected index outside 0 to 2 sends nothing.
        switch (index) {
        case 0:
        	module.handleRequestResult(58);
            break;
        case 1:
        	module.handleRequestResult(60);
            break;
        case 2:
        	module.handleRequestResult(59);
            break;
        }
    }

}
