/*
 * Shows a verification form in which the user types a code into a masked field, then hands that
 * text or a dismissal to the VerificationListener passed to the constructor. Two link items lead
 * to other screens: one opens a shared options menu, the other a lazily created EmailEntryForm
 * seeded with the address stored by setEmail. The options menu reports back through onPrimary,
 * which restarts the RegistrationFlow, and onSecondary, which returns to this form.
 */
package com.hp.mobile.modules.registration;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.components.FileUtil;
import com.hp.mobile.ui.BaseForm;
import com.hp.mobile.ui.MessageForm;
import com.hp.mobile.ui.MessageListener;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public final class EmailVerificationForm extends BaseForm 
	implements ItemCommandListener, RegistrationNavigator, MessageListener{
    
	private VerificationListener listener;
	
    private StringItem messageItem;
    private StringItem emailItem;
    /**
     * Starts empty so the resend form gets a non-null string even if setEmail was never called.
     */
    private String email = "";
    private TextField inputField;
    private String enteredText = "";
    private StringItem changeItem;
    private StringItem resendItem;
    

    private Command changeCommand;
    private Command resendCommand;
    private Command submitCommand;
    private Command backCommand;
    
    private EmailEntryForm confirmForm;
    private MessageForm optionsMenu;
    
    public EmailVerificationForm(VerificationListener listener, String description, boolean isThreeStep){
        super(SnapfishPrints.localization.getString2(134));
        
        this.listener = listener;
        
        messageItem = new StringItem(null, description);
        this.append(messageItem);
        
        emailItem = new StringItem("", "");
        // The masked field takes at most 79 characters, and its text is read only when the submit
        // command fires.
        inputField = new TextField(SnapfishPrints.localization.getString2(191), "", 79, TextField.PASSWORD);

        this.append(emailItem);
        this.append(inputField);

        changeItem = new StringItem("", SnapfishPrints.localization.getString2(33));
        changeCommand = new Command(SnapfishPrints.localization.getString2(151),
                Command.ITEM, 0);
        changeItem.addCommand(changeCommand);
        changeItem.setItemCommandListener(this);
        this.append(changeItem);
        
        resendItem = new StringItem("", SnapfishPrints.localization.getString2(136));
        resendCommand = new Command(SnapfishPrints.localization.getString2(151),
                Command.ITEM, 0);
        resendItem.addCommand(resendCommand);
        resendItem.setItemCommandListener(this);
        this.append(resendItem);
        
        // Only the back command differs between the two flows: a three-step flow gets an EXIT
        // command, any other flow a CANCEL command with a different label.
        if (isThreeStep) {
            backCommand = new Command(SnapfishPrints.localization.getString2(94),
                                    Command.EXIT, 1);
        } else {
            backCommand = new Command(SnapfishPrints.localization.getString2(18),
                                    Command.CANCEL, 1);
        }
        submitCommand = new Command(SnapfishPrints.localization.getString2(226),
                            Command.SCREEN, 1);
        
        this.addCommand(submitCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    public final void setEmail(String email){
        // Kept so showConfirmForm can prefill the resend form with the latest address, not just
        // the one shown in emailItem.
        this.email = email;
        emailItem.setText(SnapfishPrints.localization.getString2(53)
                    + " " + email);
    }

    public final void showStatus(String message){
    	// Both null and the empty string remove the ticker, so callers can clear a status either
    	// way.
    	if ((message != null) && (!message.equals(""))) {
            // display a ticker
            this.setTicker(new Ticker(message));
        } else {
            this.setTicker(null);
        }
    }

    public final void commandAction(Command c, Displayable d){
        if (c == submitCommand) {
            enteredText = inputField.getString();
            // validate length
            if (FileUtil.isValidLength(enteredText)){
                // The text is already copied into enteredText, so clearing it before onResult
                // leaves an empty field if the listener shows this form again.
                inputField.setString(""); // erase the previously written text
                listener.onResult(enteredText);
            } else {
                // An entry that fails FileUtil.isValidLength stays in the field and no listener
                // call is made.
                showStatus(SnapfishPrints.localization.getFormattedNumber(132, 5));
            }
        } else if (c == backCommand) {
            // Clearing here keeps a typed code from showing up when the form is reopened after a
            // dismiss.
            inputField.setString("");
            listener.onDismiss();
        }
    }
    
    public final void commandAction(Command c, Item item){
        if (c == changeCommand) {
            showOptionsMenu();
        } else if (c == resendCommand) {
            showConfirmForm();
        }
    }
    
    private void showConfirmForm(){
        // Created once and reused; the address is reapplied on every call because setEmail may
        // have changed it since.
        if (confirmForm == null)
            confirmForm = new EmailEntryForm(this);
        confirmForm.setEmailText(email);
        SnapfishPrints.show(confirmForm);

    }
    
    public final void show(){
        SnapfishPrints.show(this);
    }
    
    
    private void showOptionsMenu(){
        // The menu is built once with this form as its MessageListener, while its two texts are
        // set again on each show.
        if (optionsMenu == null)
            optionsMenu = new MessageForm(this, SnapfishPrints.localization.getString2(255),
                                SnapfishPrints.localization.getString2(147));

        optionsMenu.update(SnapfishPrints.localization.getString2(33),
                        SnapfishPrints.localization.getString2(19));

        SnapfishPrints.show(optionsMenu);
    }

    public final void onSecondary(){
        // go back to this verify email screen
        SnapfishPrints.show(this);
    }

    public final void onPrimary(){
        // restart the registration flow
        RegistrationFlow model = (RegistrationFlow)
            SnapfishPrints.modules.getModuleState(5);
        model.restart();
    }

	public final void onTertiary() {}
}
