/*
 * Collects an email and password, checks them locally, hands valid input to the RegistrationFlow
 * taken from the controller's state data, and then reacts to that flow's result. The form has two
 * layouts. The normal layout shows email, password, hint, sign-up and sign-in items with OK and
 * Cancel. showError switches to an error layout, which drops the hint and sign-up items and uses
 * Retry and Back instead, and an empty message switches it back. The sign-up item hands off to the
 * controller, and the sign-in item opens a reused email-entry screen.
 */
package com.hp.mobile.modules.registration;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.components.FileUtil;
import com.hp.mobile.networking.NetworkError;
import com.hp.mobile.networking.dto.server.ClientLoginOrRegisterResponse;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/*
* Text form UI.
*/

public final class AccountForm extends com.hp.mobile.ui.BaseForm implements RegistrationListener, ItemCommandListener, RegistrationNavigator {

    /**
     * Source of the flow state and target of sign-up and confirmation requests.
     */
    private RegistrationCallback controller;

    private TextField emailField;
    private TextField passwordField;
    private StringItem signUpItem;
    private StringItem signInItem;
    private StringItem hintItem;

    private Command okCommand;
    private Command retryCommand;
    private Command cancelCommand;
    private Command backCommand;
    private Command signUpCommand;
    private Command signInCommand;

    /**
     * True while the normal layout is shown and false while the error layout is shown; showError
     * reads it so each layout switch happens only once.
     */
    private boolean errorMode;
    private EmailEntryForm signInScreen; //screen for submitting an email


    /*
    Constructor.
    */
    public AccountForm(RegistrationCallback controller) {
        super(SnapfishPrints.localization.getString2(139));
        this.controller = controller;

        this.emailField = new TextField(SnapfishPrints.localization.getString2(53), "", 79, TextField.EMAILADDR |
                                        TextField.NON_PREDICTIVE);
        this.passwordField = new TextField(SnapfishPrints.localization.getString2(191), "", 79, TextField.PASSWORD);
        // The append order fixes the item indexes that showError relies on: email 0, password 1,
        // hint 2, sign-up 3, sign-in 4.
        this.append(emailField);
        this.append(passwordField);

        this.hintItem = new StringItem("", SnapfishPrints.localization.getString2(138));
        this.append(hintItem);

        this.signUpItem = new StringItem("", SnapfishPrints.localization.getString2(137));
        this.signUpCommand = new Command(SnapfishPrints.localization.getString2(151), Command.ITEM, 0);
        this.signUpItem.addCommand(signUpCommand);
        this.signUpItem.setItemCommandListener(this);
        this.append(signUpItem);

        // The form starts in the normal layout.
        errorMode = true;
        this.signInItem = new StringItem("", SnapfishPrints.localization.getString2(136));
        // Shares its label with signUpCommand, so commandAction tells the two apart only by object
        // identity.
        this.signInCommand = new Command(SnapfishPrints.localization.getString2(151), Command.ITEM, 0);
        this.signInItem.addCommand(signInCommand);
        this.signInItem.setItemCommandListener(this);
        this.append(signInItem);

        this.okCommand = new Command(SnapfishPrints.localization.getString2(3), Command.SCREEN, 1);
        this.retryCommand = new Command(SnapfishPrints.localization.getString2(226), Command.SCREEN, 1);
        // Cancel and Back are both back-type, but showError keeps only one of them attached at a
        // time.
        this.cancelCommand = new Command(SnapfishPrints.localization.getString2(50), Command.BACK, 1);
        this.backCommand = new Command(SnapfishPrints.localization.getString2(11), Command.BACK, 1);

        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }


    final void clearFields() {
        emailField.setString("");
        passwordField.setString("");
        // An empty form shows no error left from an earlier sign-in.
        this.showError((String) null);
    }


    /*
    Button handler.
    */
    public final void commandAction(Command c, Displayable d) {

        if (c == okCommand || c == retryCommand) {
            this.submitCredentials();
        } else if (c == cancelCommand) {
            // Cancel drops the typed password before leaving but keeps the email.
            passwordField.setString("");
            SnapfishPrints.modules.back();
        } else if (c == backCommand) {
            // Back only leaves the error layout and stays on this form.
            this.showError((String) null);
        }

    }


    /*
    Button handler.
    */
    public final void commandAction(Command c, Item item) {

        if (c == signUpCommand) {
            this.submitEmail();
        } else if (c == signInCommand) {
            this.openSignIn();
        }

    }


    private void submitCredentials() {
        RegistrationFlow flow = (RegistrationFlow) controller.getStateData();
        boolean errors = false;
        String elements = "";
        String sku = null;
        String value = null;

        // The checks stop at the first failure, so elements holds at most one message: an empty
        // field first, then the email format, then the password length (message 132 formatted with
        // 5).
        if (emailField.getString().equals("") || passwordField.getString().equals("")) {
            errors = true;
            elements += SnapfishPrints.localization.getString2(130);
        } else {
            sku = emailField.getString();
            value = passwordField.getString();

            if (!FileUtil.isValidEmail(sku)) {
                errors = true;
                elements += SnapfishPrints.localization.getString2(131);
            } else if (!FileUtil.isValidLength(value)) {
                errors = true;
                elements += SnapfishPrints.localization.getFormattedNumber(132, 5);
            }
        }

        if (errors) {
            this.showError(elements);
        } else {
            // The fields are read here, before the password field is cleared below.
            flow.updateAccount(emailField.getString(), passwordField.getString());
            passwordField.setString(""); //expire the value in memory
            // This form is passed as the listener, so the outcome comes back through
            // onAccountResult or onServerResponse.
            flow.submitRegistration(this, true);
        }
    }


    /*
    Display a message in error-mode, or restore the normal layout when the message is empty.
     */
    private void showError(String elements) {

        if (elements != null && !elements.equals("")) {
            // The ticker is replaced on every error, but the layout changes only on the first.
            this.setTicker(new Ticker(elements));

            if (errorMode) {
                this.setTitle(SnapfishPrints.localization.getString2(133));
                this.removeCommand(cancelCommand);
                this.removeCommand(okCommand);
                this.addCommand(retryCommand);
                this.addCommand(backCommand);
                // Deleting index 2 twice removes the hint and then the sign-up item that slides
                // into its place, which leaves sign-in at index 2.
                this.delete(2);

                // The sign-up command is detached while the item is off the form and is added
                // again on restore.
                signUpItem.removeCommand(signUpCommand);
                this.delete(2);

                errorMode = false;
            }
        } else if (!errorMode) {
            // This branch runs only in the error layout; an empty message in the normal layout
            // changes nothing, not even the ticker.
            this.setTicker(null);
            this.setTitle(SnapfishPrints.localization.getString2(139));
            this.removeCommand(retryCommand);
            this.removeCommand(backCommand);
            this.addCommand(cancelCommand);
            this.addCommand(okCommand);
            // Inserting at 2 and then 3 restores the constructor order and pushes sign-in back to
            // index 4.
            this.insert(2, hintItem);

            signUpItem.addCommand(signUpCommand);
            this.insert(3, signUpItem);

            errorMode = true;
        }
    }


    /*
    Let the controller open the sign-up.
     */
    private void submitEmail() {

        controller.openSignUp();
    }


    /*
    Show the Email prompt.
     */
    private void openSignIn() {

        // Created on first use and reused on later visits.
        if (signInScreen == null) {
            signInScreen = new EmailEntryForm(this);
        }
        // Prefills the screen with whatever is typed here, even an empty or invalid address.
        signInScreen.setEmailText(emailField.getString());

        SnapfishPrints.show(signInScreen);
    }


    //RegistrationListener


    /*
    Close on error, otherwise ask the user to confirm the catalog.
     */
    public final void onAccountResult(boolean error, String catalogName, String email, String password) {

        if (error) {
            RegistrationCallback.dismissDialog();
        } else {
            controller.showConfirmation(catalogName, email, password);
        }
    }


    /*
    Param "s" is the error from the server.
     */
    public final void onServerResponse(NetworkError s) {

        // Code 2005 is shown with the response's country, which requires s to be a
        // ClientLoginOrRegisterResponse; any other code uses the error's own description.
        if (s.getCode() == 2005) {
            this.showError(SnapfishPrints.localization.getFormattedString(135, ((ClientLoginOrRegisterResponse) s).getCountry()));
        } else {
            this.showError(s.describe());
        }
    }



    //RegistrationNavigator


    public final void show() {
        // Redisplays this form for callers that hold it only as a RegistrationNavigator.
        SnapfishPrints.show(this);
    }

}
