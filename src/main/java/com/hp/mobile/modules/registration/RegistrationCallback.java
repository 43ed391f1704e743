package com.hp.mobile.modules.registration;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.modules.Module;
import com.hp.mobile.modules.ModuleState;
import com.hp.mobile.modules.prints.PrintCartController;
import com.hp.mobile.networking.NetworkError;
import com.hp.mobile.ui.MessageForm;
import com.hp.mobile.ui.MessageListener;
import com.hp.mobile.ui.ProgressForm;

import java.util.Vector;

/*
Controls the login and registration screens and dialogs, and shows error messages to the user.
 */

public final class RegistrationCallback extends Module implements MessageListener, VerificationListener {

    private RegistrationFlow flow;

    //screens
    private AccountForm accountForm;      //screen for email and password
    private CreditCardForm cardForm;
    private ShippingAddressForm billingForm;
    private ShippingNameForm shippingForm;
    private RegionSelectForm completionScreen;
    private PhotoPickerForm verificationScreen;
    private EmailVerificationForm waitScreen;
    private RegistrationMenu menu;
    private PasswordForm passwordForm;

    //screen-specific network triggers
    private int pendingAction;

    //dialogs
    private ProgressForm progressScreen;
    private MessageForm errorDialog;
    private MessageForm confirmDialog;
    private MessageForm infoDialog;
    private MessageForm retryDialog;
    private MessageForm exitDialog;
    /**
     * Names the dialog on screen so onPrimary and onSecondary can interpret the button: 1 info, 2
     * error, 3 confirm, 4 retry, 5 exit, 0 none.
     */
    private int dialogAction;

    private String email;
    private String password;

    /**
     * Index 0 is the top, and insertElementAt(..., 0) pushes. popPendingState maps 1 to the
     * address form and 2 to the personal form.
     */
    private Vector history; //stack of flow states (constants of Integer)

    private NetworkError loginResult;
    /**
     * True from showProgress until a completion or failure callback. Status texts go to
     * progressScreen only while it is set.
     */
    private boolean busy;


    /*
    Constructor.
    */
    public RegistrationCallback() {
        super(5);
        busy = false;
        pendingAction = 0;
        dialogAction = 0;

        this.flow = new RegistrationFlow(this);
        this.history = new Vector(3);
    }


    //Module
    //Start the flow state machine
    public final void start() {

        // Any state other than 1 to 5 shows no screen.
        switch (this.state) {
            case 1:

                this.showAccountForm(true);

                break;

            case 2:

                if (flow.isValidated()) {
                    this.proceedToLogin();
                } else {
                    this.showProgress(false);
                    // Set before requestAddressFormat starts, so the completion sees 5 and returns
                    // to the previous module.
                    pendingAction = 5;
                    flow.requestAddressFormat(this);
                }
                break;

            case 3:

                this.showWaitScreen("");
                break;

            case 4:

                this.showRetryDialog();
                break;

            case 5:

                this.showCompletion();
                break;
        }

    }


    //Module:  return serialized data
    public final ModuleState getStateData() {
        // The flow doubles as the serialized state. Forms cast this back to RegistrationFlow.
        return flow;
    }


    /*
    Display the root screen, a text input form for the email address and password.
     */
    private void showAccountForm(boolean reset) {

        if (accountForm == null) {
            accountForm = new AccountForm(this);
        }
        // A fresh entry clears both fields. The state-1 completion passes false so typed values
        // survive.
        if (reset) {
            accountForm.clearFields();
        }

        SnapfishPrints.show(accountForm);
    }


    /*
    Display the payment card form.
     */
    final void showCardForm(int mode) {

        if (cardForm == null) {
            cardForm = new CreditCardForm(this);
        }
        cardForm.loadCard(mode);

        SnapfishPrints.show(cardForm);
    }


    /*
    Display the shipping address form.
     */
    final void showBillingForm(int mode) {

        if (billingForm == null) {
            billingForm = new ShippingAddressForm(this);
        }
        billingForm.loadAddressAt(mode);

        SnapfishPrints.show(billingForm);
    }


    /*
    Display the personal information form.
     */
    final void showShippingForm(int mode) {

        if (shippingForm == null) {
            shippingForm = new ShippingNameForm(this);
        }
        shippingForm.loadAddress(mode);

        SnapfishPrints.show(shippingForm);
    }


    /*
    Display a generic form for error messages.
    */
    private void showErrorDialog(String message) {

        if (errorDialog == null) {
            errorDialog = new MessageForm(this, SnapfishPrints.localization.getString2(51), SnapfishPrints.localization.getString2(50));
        }
        errorDialog.update(SnapfishPrints.localization.getString2(228), message);

        // Primary returns to the account form. Secondary shuts the application down.
        dialogAction = 2;
        SnapfishPrints.show(errorDialog);
    }


    /*
    Display the page selection form.
     */
    final void showCompletion() {

        if (completionScreen == null) {
            completionScreen = new RegionSelectForm(this);
        }

        SnapfishPrints.show(completionScreen);
    }


    /*
    Show the picker screen unless the print cart is read-only; otherwise close the module.
     */
    private void checkRegistrationStatus() {
        PrintCartController cart = (PrintCartController) SnapfishPrints.modules.getModuleState(3);

        // A read-only cart closes the module without showing the picker.
        if (cart.isReadOnly() == false) {

            if (verificationScreen == null) {
                verificationScreen = new PhotoPickerForm(this);
            }
            //check for assigned pages
            if (flow.hasPages()) {
                verificationScreen.setStatusText(flow.getPageId());
                verificationScreen.setPendingTarget(flow.getPageName());
            }

            SnapfishPrints.show(verificationScreen);
        } else {
            this.closeModule();
        }
    }


    /*
    Show a progress screen for users to wait.  If cancelation is not an option, the commands are disabled.
     */
    private void showProgress(boolean enableMenu) {

        if (progressScreen == null) {
            progressScreen = new ProgressForm(this);
        }
        // Cleared again by onComplete, onReturn, onFailure, onResume and a validated onContinue.
        busy = true;
        progressScreen.setCommandsEnabled(enableMenu);

        SnapfishPrints.show(progressScreen);
    }


    /*
    Show the Registration Pending screen.
     */
    private void showWaitScreen(String error) {

        if (waitScreen == null) {
            waitScreen = new EmailVerificationForm(this, SnapfishPrints.localization.getString2(254), false);
        }
        waitScreen.setEmail(RegistrationFlow.getClientId());

        // Both null and "" mean there is no error to show.
        if (error != null && !error.equals("")) {
            waitScreen.showStatus(error);
        } else {
            waitScreen.showStatus(null);
        }

        SnapfishPrints.show(waitScreen);
    }


    /*
    Show a list of registration options.
     */
    private void showOptions(boolean editName) {

        if (menu == null) {
            menu = new RegistrationMenu(this);
        }
        // true attaches the menu's back command and false attaches its action command.
        menu.updateCommands(editName);

        SnapfishPrints.show(menu);
    }


    /*
    Show the password change screen.
     */
    final void showPasswordForm(boolean emailMode, int mode) {

        if (passwordForm == null) {
            passwordForm = new PasswordForm(this);
        }
        passwordForm.setEmailMode(emailMode);
        passwordForm.loadAccount(mode);

        SnapfishPrints.show(passwordForm);
    }


    /*
    Display a confirmation dialog
     */
    final void showConfirmation(String options, String email, String password) {

        if (confirmDialog == null) {
            confirmDialog = new MessageForm(this, SnapfishPrints.localization.getString2(44), SnapfishPrints.localization.getString2(145));
        }

        Vector values = new Vector(2);
        // Kept so that onPrimary case 3 can select the catalog entry once the user confirms.
        this.email = email;
        this.password = password;
        // Element 0 is the catalog name and element 1 is the options text, in the order format(45)
        // consumes them.
        values.addElement(((PrintCartController) SnapfishPrints.modules.getModuleState(3)).getCatalogNameFor(email, password));
        values.addElement(options);
        confirmDialog.update(SnapfishPrints.localization.getString2(47), SnapfishPrints.localization.getFormattedStrings(45, values) + " " + SnapfishPrints.localization.getString2(46));

        dialogAction = 3;
        SnapfishPrints.show(confirmDialog);
    }


    final void showInfoDialog(String details) {

        //init the dialog as needed
        if (infoDialog == null) {
            infoDialog = new MessageForm(this, SnapfishPrints.localization.getString2(11));
        }

        infoDialog.update(SnapfishPrints.localization.getString2(149), details);

        // Primary then runs checkRegistrationStatus.
        dialogAction = 1;
        SnapfishPrints.show(infoDialog);
    }


    /*
    Display a message offering to retry the registration.
     */
    private void showRetryDialog() {

        if (retryDialog == null) {
            retryDialog = new MessageForm(this, SnapfishPrints.localization.getString2(255), SnapfishPrints.localization.getString2(147));
        }
        retryDialog.update(SnapfishPrints.localization.getString2(33), SnapfishPrints.localization.getString2(19));

        // Primary restarts the flow. Secondary depends on the state, see onSecondary.
        dialogAction = 4;
        SnapfishPrints.show(retryDialog);
    }


    /*
    Display the exit dialog.
     */
    private void showExitDialog() {

        if (exitDialog == null) {
            exitDialog = new MessageForm(this, SnapfishPrints.localization.getString2(51));
        }
        exitDialog.update(SnapfishPrints.localization.getString2(31), SnapfishPrints.localization.getString2(30));

        // Primary goes back to the options menu.
        dialogAction = 5;
        SnapfishPrints.show(exitDialog);
    }


    /*
    Re-used by other views, after a page assignment is made.
     */
    final void resumeRegistration() {

        // Without pages the module closes instead of showing the picker.
        if (flow.hasPages()) {
            this.checkRegistrationStatus();
        } else {
            this.closeModule();
        }
    }


    /*
    Notify the module manager that the current module has finished its workflow.
     */
    static void closeModule() {
        SnapfishPrints.modules.back();
    }



    //Response Handling


    public final void onReturn() {
        busy = false;
        pendingAction = 0;

        switch (this.state) {
            case 2:
                // Emptied so a later entry starts with an empty stack.
                history.removeAllElements();
                SnapfishPrints.modules.back();
                break;

            case 3:
                this.showExitDialog();
                break;
        }

    }


    /*
    Store the result of a network operation.
     */
    public final void onResult(NetworkError responseCode) {
        loginResult = responseCode;

        // progressScreen exists whenever busy is true, because only showProgress sets busy.
        if (busy) {
            progressScreen.showStatus(responseCode.describe());
        }
    }


    /*
    Called when a network operation has finished; continues with the step that started it.
     */
    public final void onComplete() {
        busy = false;
        SnapfishPrints.network.cancel();
        progressScreen.clearStatus();

        switch (this.state) {
            case 1:
                this.showAccountForm(false);
                break;

            case 2:
                // pendingAction is cleared before moving on, so a repeated completion does
                // nothing. Unlisted values leave the current screen as it is.
                switch (pendingAction) {
                    case 3:
                        pendingAction = 0;
                        this.showNextRequiredScreen();
                        break;

                    case 5:
                        pendingAction = 0;
                        SnapfishPrints.modules.back();
                        break;
                }
                return;

            case 3:
                switch (pendingAction) {
                    case 1:
                        pendingAction = 0;
                        this.showWaitScreen("");
                        break;

                    case 2:
                    // Resend and delete both end by leaving the module.
                    case 5:
                        pendingAction = 0;
                        SnapfishPrints.modules.back();
                        break;

                    case 3:
                        pendingAction = 0;
                        this.showNextRequiredScreen();
                        break;
                }
                return;
        }
    }


    /*
    Open the screen for the data that is still missing, based on the last network result.
     */
    private void showNextRequiredScreen() {

        // With no stored result, the checks pick the first missing piece: card, then profile or
        // name, then a new password, then a password.
        if (loginResult == null) {
            // In state 2 all entered data is dropped and the flow restarts at the card form with 1
            // pushed.
            if (this.state == 2) {
                flow.clearCardData();
                flow.clearAddressData();
                flow.clearProfileData();
                history.insertElementAt(new Integer(1), 0);
                showCardForm(2);
                return;
            }
            if (flow.accountChanged || flow.deviceChanged || flow.cardChanged) {
                showCardForm(2);
                return;
            }
            if (flow.pictureChanged || flow.addressChanged) {
                showShippingForm(2);
                return;
            }
            if (flow.nameChanged) {
                showPasswordForm(true, 2);
                return;
            }
            if (flow.emailChanged) {
                showPasswordForm(false, 2);
                return;
            }
        } else {
            // The stack is rebuilt, so it holds at most one entry once this method returns.
            history.removeAllElements();

            // Codes are grouped only by which form they open. Each group pushes its entry only in
            // state 2.
            switch (loginResult.getCode()) {
                case 2008:
                case 2009:
                case 2010:
                case 2011:
                case 2012:
                case 2014:
                    if (this.state == 2) {
                        history.insertElementAt(new Integer(2), 0);
                    }
                    showShippingForm(2);
                    return;

                case 2013:
                    if (this.state == 2) {
                        flow.clearCardData();
                        flow.clearAddressData();
                        history.insertElementAt(new Integer(1), 0);
                        showBillingForm(2);
                        return;
                    }
                    if (flow.deviceChanged || flow.cardChanged) {
                        showBillingForm(2);
                        return;
                    }
                    if (flow.pictureChanged) {
                        showShippingForm(2);
                        return;
                    }
                    // If nothing is missing, no screen opens and the current one stays visible.
                    break;

                case 2016:
                case 2017:
                case 2018:
                case 2019:
                case 2042:
                    if (this.state == 2) {
                        history.insertElementAt(new Integer(1), 0);
                    }
                    showCardForm(2);
                    return;

                case 2020:
                case 2030:
                case 2031:
                case 2032:
                case 2033:
                case 2034:
                case 2036:
                    if (this.state == 2) {
                        history.insertElementAt(new Integer(1), 0);
                    }
                    showBillingForm(2);
                    return;

                // Same checks as the null-result branch above.
                default:
                    if (this.state == 2) {
                        flow.clearCardData();
                        flow.clearAddressData();
                        flow.clearProfileData();
                        history.insertElementAt(new Integer(1), 0);
                        showCardForm(2);
                        return;
                    }
                    if (flow.accountChanged || flow.deviceChanged || flow.cardChanged) {
                        showCardForm(2);
                        return;
                    }
                    if (flow.pictureChanged || flow.addressChanged) {
                        showShippingForm(2);
                        return;
                    }
                    if (flow.nameChanged) {
                        showPasswordForm(true, 2);
                        return;
                    }
                    if (flow.emailChanged) {
                        showPasswordForm(false, 2);
                    }
                    break;
            }
        }
    }


    /**
     * Leaves the module the same way as closeModule.
     */
    static void dismissCurrent() {
        SnapfishPrints.modules.back();
    }


    /*
    Continue the flow from the current state.
     */
    final void proceed() {

        switch (this.state) {
            case 2:
                this.proceedToLogin();
                return;

            case 3:
                this.proceedToNext();
                break;
        }
    }


    /*
    Step back from the current screen.
     */
    final void goBack() {

        switch (this.state) {
            case 2:
                this.popPendingState();
                return;

            case 3:
                this.showOptions(false);
                break;

            case 5:
                // From the picker back to the site choice it follows.
                this.showCompletion();
                break;
        }
    }


    static void dismissDialog() {
        SnapfishPrints.modules.back();
    }


    /*
    Open the sign-up link of the print cart, or show a progress screen when there is none.
     */
    final void openSignUp() {
        PrintCartController cart = (PrintCartController) SnapfishPrints.modules.getModuleState(3);
        String link = cart.getSignUpUrl();

        if (link != null && !link.equals("")) {
            SnapfishPrints.openUrl(link);
            return;
        }

        this.showProgress(true);
        progressScreen.showStatus(SnapfishPrints.localization.getString2(89));
    }


    /*
    Display the problem being reported by the server, so that the user may provide
    substitute values.
     */
    public final void onMessage(String message) {
        pendingAction = 0;
        this.showErrorDialog(message);
    }


    /*
    Handle a network status update.
     */
    public final void onNetworkUpdate(NetworkError responseCode) {
        // pendingAction is kept, so the progress screen's Back (onComplete) ends the step.
        if (busy) {
            progressScreen.showStatus(responseCode.describe());
        }
    }


    /*
    Button handler.  Verify the user-supplied confirmation code, during a registration.
     */
    public final void onResult(String value) {
        pendingAction = 1;
        // The progress screen is shown before sending, so network status texts have a place to
        // appear. pendingAction 1 makes the completion return to the wait screen.
        this.showProgress(false);

        flow.sendVerifyCode(this, value);
    }


    /*
    Leave the module, when the user presses Cancel.
     */
    public final void onDismiss() {
        pendingAction = 0;

        SnapfishPrints.modules.back();
    }


    /*
    Ask the flow to send the confirmation code again.
     */
    public final void onResend() {
        // No progress screen is shown here, so busy is left unchanged.
        pendingAction = 2;

        flow.requestUserInfo(this);
    }


    //Flow Callback


    /*
    Show the pending screen with an error message.
     */
    public final void onFailure(NetworkError message) {
        busy = false;
        pendingAction = 0;
        this.showWaitScreen(message.describe());
    }


    /*
    Show the options menu once validated, otherwise start the address format request.
     */
    public final void onContinue() {

        if (flow.isValidated()) {
            busy = false;
            pendingAction = 0;
            this.showOptions(true);
        } else {
            // Unlike start, no progress screen is shown before the address format request.
            pendingAction = 5;
            flow.requestAddressFormat(this);
        }
    }


    /*
    Display a server warning.
     */
    public final void onWarning(NetworkError message) {

        if (busy) {
            // Result: text 253, a space, text 62, a space, then the error description.
            String value = SnapfishPrints.localization.getString2(253);
            value += " " + SnapfishPrints.localization.getString2(62);
            value += " " + message.describe();
            progressScreen.showStatus(value);
        }
    }


    /*
    Continue after a successful request, depending on the module state.
     */
    public final void onResume() {
        busy = false;
        pendingAction = 0;

        switch (state) {
            case 2:
                this.proceedToLogin();
                break;

            case 3:
                this.showOptions(true);
                break;
        }
    }


    /*
    Show a status message from the server, depending on the module state.
     */
    public final void onAlert(NetworkError s) {

        switch (state) {
            case 2:

                if (busy) {
                    progressScreen.showStatus(s.describe());
                }
                break;

            case 3:
                // In state 3 the status gets the warning prefix built by onWarning.
                this.onWarning(s);
                break;
        }
    }



    //private


    /*
    Open the screen that the flow requires next.
     */
    private void proceedToLogin() {
        // popPendingState sets the flow active again when the history runs out.
        flow.setActive(false);

        if (flow.isBusy() || flow.isPaused()) {
            history.insertElementAt(new Integer(1), 0);
            showCardForm(1);
        } else if (flow.isRetrying()) {
            history.insertElementAt(new Integer(2), 0); //restore state
            showShippingForm(1);
        } else if (flow.isCancelled()) {
            // A cancelled flow leaves the current screen unchanged.
            return;
        } else {
            this.proceedToNext();
        }
    }


    /*
    Submit pending changes, or finish when there are none.
     */
    private void proceedToNext() {

        if (flow.hasPendingChanges()) {
            // 3 makes the completion call showNextRequiredScreen.
            pendingAction = 3;
            this.showProgress(false);
            flow.beginSubmit(this);
        } else {
            // With nothing to submit, the flow finishes as if the server had returned.
            this.onReturn();
        }
    }


    /*
    Pop a previous state from the history, if one exists.
     */
    private void popPendingState() {
        Integer value;

        // Index 0 belongs to the current screen, so going back needs a second entry. With one or
        // no entries the module is left instead. Values other than 1 and 2 leave the screen
        // unchanged.
        if (history.size() > 1) {
            history.removeElementAt(0); //empty current
            value = (Integer) history.firstElement();

            if (value.intValue() == 1) {
                this.showBillingForm(2);
            } else if (value.intValue() == 2) {
                this.showShippingForm(2);
            }
        } else {
            history.removeAllElements();
            flow.setActive(true);
            SnapfishPrints.modules.back();
        }
    }





    /*
    Handler for the secondary button of the dialogs.
     */
    public final void onSecondary() {

        switch (dialogAction) {
            case 3:
                // Declining the catalog drops the session and reopens an empty account form.
                RegistrationFlow.clearSession();
                this.showAccountForm(true);
                break;

            case 4:

                // The early returns also reset dialogAction. Other states fall through to the
                // reset below.
                switch (this.state) {
                    case 3:
                        this.showWaitScreen("");
                        dialogAction = 0;
                        return;

                    case 4:
                        SnapfishPrints.modules.back();
                        dialogAction = 0;
                        return;
                }
                break;

            case 2:
                SnapfishPrints.exit(true);
                break;
        }

        dialogAction = 0;
    }


    /*
    Handler for transition buttons of confirmation and prompt dialogs.
     */
    public final void onPrimary() {

        switch (dialogAction) {
            case 5:
                this.showOptions(false);
                break;

            case 4:
                flow.restart();
                break;

            case 3:
                ((PrintCartController) SnapfishPrints.modules.getModuleState(3)).selectCatalogEntry(email, password);
                dismissDialog();
                break;

            case 2:
                this.showAccountForm(false);
                break;

            case 1:
                this.checkRegistrationStatus();
                break;
        }

        // Reset so that a later button press without a new dialog does nothing.
        dialogAction = 0;
    }


    public final void onTertiary() {
    }

    /*
    Reset state-ful properties
    */
    public final void reset() {

        // Dropped screens are recreated on their next show. The flow, the history and the menu are
        // kept.
        this.accountForm = null;
        this.cardForm = null;
        this.billingForm = null;
        this.shippingForm = null;
        this.errorDialog = null;
        this.completionScreen = null;
        this.verificationScreen = null;

        this.progressScreen = null;
        this.waitScreen = null;
        this.passwordForm = null;
        this.confirmDialog = null;
        this.infoDialog = null;
        this.retryDialog = null;
        this.exitDialog = null;
    }

}
