/*
 * Builds a single-choice form of three request modes from the module's RequestState and applies
 * the chosen one when confirmed. buildForm must run before the form is shown, because it creates
 * modeChoice and adds the commands that trigger commandAction.
 */
package com.hp.mobile.modules.request;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.ui.BaseForm;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class RequestOptionsForm extends BaseForm {
    
    private Command applyCommand;
    private Command cancelCommand;
    private RequestState dataStore;
    private ChoiceGroup modeChoice;
    
    public RequestOptionsForm(RequestModule module){
        super(SnapfishPrints.localization.getString2(215));
        applyCommand = new Command(SnapfishPrints.localization.getString2(221),
                Command.SCREEN, 0);
        
        cancelCommand = new Command(SnapfishPrints.localization.getString2(11),
                Command.BACK, 0);
        // The state is read once here, so buildForm's retry check sees this same RequestState
        // object.
        this.dataStore = (RequestState) module.getStateData();
    }
    
    public final void buildForm(){
        // the first option depends on the retry count
        String[] options;
        
        // Only the first option's label depends on the retry count: above 1 it uses one string,
        // and at 1 or below another, while the other two are the same.
        if (dataStore.getRetryCount() > 1){
            options = new String[3];
            options[0] = SnapfishPrints.localization.getString2(210);
            options[1] = SnapfishPrints.localization.getString2(212);
            options[2] = SnapfishPrints.localization.getString2(213);
        } else {
            options = new String[3];
            options[0] = SnapfishPrints.localization.getString2(211);
            options[1] = SnapfishPrints.localization.getString2(212);
            options[2] = SnapfishPrints.localization.getString2(213);
        }
        modeChoice = new ChoiceGroup(SnapfishPrints.localization.getString2(214),
                    Choice.EXCLUSIVE, options, null);
        this.append(modeChoice);
        
        // set the form commands
        this.addCommand(applyCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }
    
    public final void commandAction(Command c, Displayable d){
        // The index is read before the command is checked, so modeChoice must already exist even
        // when cancel is pressed.
        int selectedIndex = modeChoice.getSelectedIndex();
        
        if (c == applyCommand){
            switch (selectedIndex){
                case 0:{
                    // The first mode only records its command value, without applyPendingCommand,
                    // and then goes back.
                    dataStore.setCommand(58);
                    SnapfishPrints.modules.back();
                    break;
                }
                case 1:{
                    dataStore.setCommand(59);
                    dataStore.applyPendingCommand();
                    SnapfishPrints.modules.back();
                    break;
                }
                case 2:{
                    dataStore.setCommand(60);
                    dataStore.applyPendingCommand();
                    // Module 1 is opened in state -2, which clears the cart and the upload before
                    // it goes on.
                    SnapfishPrints.modules.setModuleState(1, -2);
                    SnapfishPrints.modules.switchTo(1, -1);
                    break;
                }
            }
        } else if (c == cancelCommand){
            // go back to the previous module
            SnapfishPrints.modules.back();
        }
    }
}
