/*
 * Shows a popup of the flow's page titles with the current page preselected. On Save, or on a
 * changed choice, it stores the chosen index in the flow and lets the controller resume. The
 * controller then opens the picker or closes the module. Back leaves the application.
 */
package com.hp.mobile.modules.registration;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.ui.BaseForm;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

/*
Lets the user pick one of the pages offered by the registration flow.
 */
public final class RegionSelectForm extends BaseForm implements ItemStateListener {

    private RegistrationCallback controller;

    private RegistrationFlow flow;

    private Command backCommand;
    private Command saveCommand;

    private StringItem infoText;
    private ChoiceGroup optionGroup;


    /*
    Constructor.
     */
    public RegionSelectForm(RegistrationCallback controller) {
        super(SnapfishPrints.localization.getString2(252));
        this.controller = controller;
        // The titles and the preselected index are read once here, so a reused form keeps the list
        // it was built with.
        flow = (RegistrationFlow) controller.getStateData();

        infoText = new StringItem(null, "");
        infoText.setText(SnapfishPrints.localization.getString2(251));
        this.append(infoText);

        String[] elements = flow.getPageTitles();
        optionGroup = new ChoiceGroup(null, Choice.POPUP, elements, null);
        // The flow's page index must be a valid position in the titles array.
        optionGroup.setSelectedIndex(flow.getPageIndex(), true);
        this.append(optionGroup);
        this.setItemStateListener(this);

        this.backCommand = new Command(SnapfishPrints.localization.getString2(11), Command.BACK, 1);
        this.saveCommand = new Command(SnapfishPrints.localization.getString2(44), Command.OK, 0);

        this.addCommand(saveCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }


    /*
    Button handler.
     */
    public final void commandAction(Command command, Displayable displayable) {

        if (command == saveCommand) {
            this.saveSelection();
        } else if (command == backCommand) {
            // Back exits the application instead of returning to an earlier screen.
            SnapfishPrints.exit(true);
        }

    }


    /*
    Process user option changes.
     */
    public final void itemStateChanged(Item item) {

        // Changing the popup saves at once and resumes the registration, just like Save. Opening it
        // without a new choice saves nothing.
        if (item == optionGroup && optionGroup.getSelectedIndex() != flow.getPageIndex()) {
            this.saveSelection();
        }

    }


    /*
    Store the selected page and continue the registration.
     */
    private void saveSelection() {

        // A non-empty popup always has one selection, so this is the chosen page's index.
        int page = optionGroup.getSelectedIndex();
        flow.selectPage(page);

        // resumeRegistration shows the picker when the flow has pages and otherwise closes the
        // module.
        controller.resumeRegistration();
    }


}
