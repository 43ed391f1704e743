package com.hp.mobile.modules.registration;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.components.FileUtil;
import com.hp.mobile.networking.NetworkError;
import com.hp.mobile.ui.BaseForm;
import com.hp.mobile.ui.MessageForm;
import com.hp.mobile.ui.MessageListener;
import com.hp.mobile.ui.ProgressForm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * Lets the user enter an e-mail address and send it to the registration flow.
 */
public final class EmailEntryForm extends BaseForm implements MessageListener
{
    private RegistrationNavigator navigator;
    private StringItem messageItem;
    private boolean errorShown;
    private TextField emailField;
    private Command sendCommand;
    private Command backCommand, retryCommand;
    private ProgressForm loadingScreen;
    private MessageForm alertScreen;


    public EmailEntryForm(RegistrationNavigator navigator)
    {
        super(SnapfishPrints.localization.getString2(97));
        this.navigator = navigator;

        messageItem = new StringItem("", SnapfishPrints.localization.getString2(96));
        append(messageItem);

        // Tracks which of Back or Retry is on screen, so each command is swapped only once however
        // often showError runs.
        errorShown = false;
        // Holds at most 79 characters.
        emailField = new TextField(SnapfishPrints.localization.getString2(53), "", 79,
                TextField.NON_PREDICTIVE | TextField.EMAILADDR);
        append(emailField);

        sendCommand = new Command(SnapfishPrints.localization.getString2(226), Command.OK, 0);
        backCommand = new Command(SnapfishPrints.localization.getString2(11), Command.BACK, 1);
        // Retry is a CANCEL command that replaces Back while an error shows; both lead back
        // through commandAction.
        retryCommand = new Command(SnapfishPrints.localization.getString2(18), Command.CANCEL, 1);
        addCommand(sendCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Set the text displayed in the email field.
     */
    final void setEmailText(String text)
    {
        emailField.setString(text);
    }

    public final void commandAction(Command cmd, Displayable disp)
    {
        if (cmd == sendCommand)
        {
            submitEmail();
        }
        else if (cmd == backCommand || cmd == retryCommand)
        {
            // Clears the ticker and puts Back in place of Retry before leaving, so the form is
            // clean when shown again.
            showError(null);
            navigator.show();
        }
    }

    /**
     * Submit the email to the flow so a code can be sent.
     */
    private void submitEmail()
    {
        String email = emailField.getString();
        // An invalid address never reaches the flow; the error ticker is shown and no loading
        // screen appears.
        if (!FileUtil.isValidEmail(email))
        {
            showError(SnapfishPrints.localization.getString2(131));
            return;
        }

        RegistrationFlow flow = (RegistrationFlow)SnapfishPrints.modules.getModuleState(5);
        // The loading screen is shown before the request starts, so a quick result is not
        // covered by it; the result arrives through this form's listener methods.
        showLoading();
        flow.requestCode(this, email);
    }

    /**
     * Display the provided message as a ticker, a null or empty message clears it.
     */
    private void showError(String message)
    {
        if (message != null && !message.equals(""))
        {
            setTicker(new Ticker(message));
            if (!errorShown)
            {
                removeCommand(backCommand);
                addCommand(retryCommand);
                errorShown = true;
            }
        }
        else
        {
            setTicker(null);
            if (errorShown)
            {
                removeCommand(retryCommand);
                addCommand(backCommand);
                errorShown = false;
            }
        }
    }

    /**
     * Display the loading screen.
     */
    private void showLoading()
    {
        if (loadingScreen == null)
        {
            // Created once and reused on later sends.
            loadingScreen = new ProgressForm(null);
        }
        // Cleared each time so no status from an earlier request remains.
        loadingScreen.clearStatus();
        SnapfishPrints.show(loadingScreen);
    }

    /**
     * Display the alert screen with its message.
     */
    private void showAlert()
    {
        if (alertScreen == null)
        {
            alertScreen = new MessageForm(this, SnapfishPrints.localization.getString2(11));
        }
        alertScreen.update(SnapfishPrints.localization.getString2(97), SnapfishPrints.localization.getString2(95));
        SnapfishPrints.show(alertScreen);
    }


    // Clear any error and show the message screen.
    public final void reset()
    {
        // The ticker is cleared before the message screen covers this form.
        showError(null);
        showAlert();
    }

    /**
     * Show the error's description on this form.
     */
    public final void onError(NetworkError error)
    {
        // The error is set first, so the ticker and Retry are already there when the form comes
        // back to the front.
        showError(error.describe());
        // Bring this form back to the front.
        SnapfishPrints.show(this);
    }

    /**
     * The message screen's only button leaves the flow the same way Back does.
     */
    public final void onPrimary() {        navigator.show();    }
    public final void onSecondary() {        navigator.show();    }
    public final void onTertiary() {}
}
