package com.hp.mobile.modules.registration;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.components.FileUtil;
import com.hp.mobile.networking.dto.server.UserInfo;
import com.hp.mobile.ui.BaseForm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 *  Form for entering an e-mail address or a password, each typed twice.
 */
public final class PasswordForm extends BaseForm
{
    private RegistrationCallback registrationFlow;
    private RegistrationFlow accountService;
    /**
     * When true the two fields take an e-mail address, when false a password.
     */
    private boolean emailMode;
    private UserInfo account;
    private StringItem hintItem;
    private TextField passwordField, confirmField;
    private Command okCommand, backCommand;


    public PasswordForm(RegistrationCallback flow)
    {
        // The title is set later by setEmailMode.
        super("");

        registrationFlow = flow;
        accountService = (RegistrationFlow)registrationFlow.getStateData();

        hintItem = new StringItem("", "");
        append(hintItem);

        // Create the entry field and its confirmation field.
        passwordField = new TextField("", "", 79, TextField.NON_PREDICTIVE);
        confirmField = new TextField("", "", 79, TextField.NON_PREDICTIVE);
        append(passwordField);
        append(confirmField);

        okCommand = new Command(SnapfishPrints.localization.getString2(226), Command.OK, 0);
        backCommand = new Command(SnapfishPrints.localization.getString2(11), Command.BACK, 1);
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Switches the form between e-mail entry (true) and password entry (false).
     */
    final void setEmailMode(boolean emailMode)
    {
        this.emailMode = emailMode;
        if (emailMode)
        {
            // E-mail entry labels and settings.
            showCreateLabels();
        }
        else
        {
            // Password entry labels and settings.
            showChangeLabels();
        }
    }

    /**
     * Loads the account at the given index.  In e-mail mode the first field
     * is filled with the account's e-mail, otherwise it is cleared.
     *
     * @param index Index of the account to load.
     */
    final void loadAccount(int index)
    {
        // The index passed must have a stored account; getEmail is called on the result without a
        // null check.
        account = accountService.getAccount(index);
        if (emailMode)
        {
            passwordField.setString(account.getEmail());
        }
        else
        {
            passwordField.setString("");
        }
        // The confirmation is always cleared, so the user must retype it.
        confirmField.setString("");
    }

    /**
     * Display the provided message, null message will clear any error message.
     *
     * @param message Message to display.
     */
    private void showMessage(String message)
    {
        if (message != null && !message.equals(""))
        {
            setTicker(new Ticker(message));
        }
        else
        {
            setTicker(null);
        }
    }

    /**
     * Show labels and settings used for e-mail entry.
     */
    private void showCreateLabels()
    {
        setTitle(SnapfishPrints.localization.getString2(24));
        hintItem.setText(SnapfishPrints.localization.getString2(23));
        // Each mode resets constraints, size and labels on both fields, so switching modes leaves
        // nothing from the other.
        passwordField.setConstraints(TextField.NON_PREDICTIVE | TextField.EMAILADDR);
        passwordField.setMaxSize(79);
        passwordField.setLabel(SnapfishPrints.localization.getString2(21));
        confirmField.setConstraints(TextField.NON_PREDICTIVE | TextField.EMAILADDR);
        confirmField.setMaxSize(79);
        confirmField.setLabel(SnapfishPrints.localization.getString2(20));
    }

    /**
     * Show the labels for changing a password.
     */
    private void showChangeLabels()
    {
        setTitle(SnapfishPrints.localization.getString2(29));
        hintItem.setText(SnapfishPrints.localization.getString2(28));
        // PASSWORD masks the entered characters in both fields.
        passwordField.setConstraints(TextField.NON_PREDICTIVE | TextField.PASSWORD);
        passwordField.setMaxSize(79);
        passwordField.setLabel(SnapfishPrints.localization.getString2(26));
        confirmField.setConstraints(TextField.NON_PREDICTIVE | TextField.PASSWORD);
        confirmField.setMaxSize(79);
        confirmField.setLabel(SnapfishPrints.localization.getString2(25));
    }

    // OK and Back button handler.
    public final void commandAction(Command cmd, Displayable disp)
    {
        if (cmd == okCommand)
        {
            if (emailMode)
            {
                String password = passwordField.getString();
                // E-mail addresses are compared ignoring case; passwords below must match exactly.
                if (!confirmField.getString().equalsIgnoreCase(password))
                {
                    // Show error, the two entries aren't the same!
                    showMessage(SnapfishPrints.localization.getString2(22));
                }
                else if (!FileUtil.isValidEmail(password))
                {
                    showMessage(SnapfishPrints.localization.getString2(131));
                }
                else
                {
                    showMessage(null);
                    accountService.updateEmail(password);
                    registrationFlow.proceed();
                }
            }
            else
            {
                String password = passwordField.getString();
                if (!confirmField.getString().equals(password))
                {
                    // Show error passwords aren't the same!
                    showMessage(SnapfishPrints.localization.getString2(27));
                }
                else if (!FileUtil.isValidLength(password))
                {
                    // The length rule is decided by FileUtil.isValidLength; the 5 here only fills
                    // the message.
                    showMessage(SnapfishPrints.localization.getFormattedNumber(132, 5));
                }
                else
                {
                    showMessage(null);
                    accountService.updatePassword(password);
                    registrationFlow.proceed();
                }
            }
        }
        else if (cmd == backCommand)
        {
            showMessage(null);
            if (emailMode)
            {
                // Back discards the changes for the current mode only.
                accountService.clearNameChanges();
            }
            else
            {
                accountService.clearEmailChanges();
            }
            registrationFlow.goBack();
        }
    }

}
