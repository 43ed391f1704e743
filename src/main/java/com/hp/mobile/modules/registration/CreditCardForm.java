package com.hp.mobile.modules.registration;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.networking.dto.server.CreditCardInfo;
import com.hp.mobile.ui.BaseForm;

import java.util.Calendar;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * Screen for viewing and editing credit card information.
 */
public final class CreditCardForm extends BaseForm
{
    private RegistrationCallback registrationFlow;
    private RegistrationFlow accountService;
    private CreditCardInfo paymentInfo;
    private int cardIndex;
    private Command backCommand;
    private Command saveCommand;
    private TextField nameField, numberField, securityCodeField;
    private ChoiceGroup monthChoice, yearChoice;

    public CreditCardForm(RegistrationCallback flow)
    {
        super(SnapfishPrints.localization.getString2(199));

        registrationFlow = flow;
        accountService = (RegistrationFlow)registrationFlow.getStateData();

        nameField = new TextField(SnapfishPrints.localization.getString2(196), "", 80, TextField.NON_PREDICTIVE | TextField.INITIAL_CAPS_WORD);
        // Up to 25 characters; DECIMAL, since NUMERIC only holds what Integer.parseInt reads, too
        // short for a card number. SENSITIVE marks it as not to be stored by the input system.
        numberField = new TextField(SnapfishPrints.localization.getString2(197), "", 25, TextField.DECIMAL | TextField.SENSITIVE);
        // Four characters at most.
        securityCodeField = new TextField(SnapfishPrints.localization.getString2(193), "", 4, TextField.NUMERIC | TextField.SENSITIVE);
        append(nameField);
        append(numberField);
        append(securityCodeField);

        // Month choices 01 to 12, year choices from this year on.
        createChoiceGroups();
        append(monthChoice);
        append(yearChoice);

        saveCommand = new Command(SnapfishPrints.localization.getString2(146), Command.OK, 0);
        backCommand = new Command(SnapfishPrints.localization.getString2(11), Command.BACK, 1);
        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Load the credit card information into the screen.
     */
    final void loadCard(int index)
    {
        cardIndex = index;

        paymentInfo = accountService.getContact(cardIndex);
        if (paymentInfo != null)
        {
            nameField.setString(paymentInfo.getName());

            String ccNumber = paymentInfo.getNumber();
            // A stored number holding non-digits is cut to its last 4 characters; validateFields
            // then rejects it until all digits are typed again.
            if (!isDigitsOnly(ccNumber))
            {
                // The number is not all digits, keep only its last 4 characters.
                ccNumber = ccNumber.substring(ccNumber.length() - 4);
            }
            numberField.setString(ccNumber);

            securityCodeField.setString(paymentInfo.getCccvv2());

            // Select the stored expiration month.
            int ccMonth = Integer.parseInt(paymentInfo.getExpMonth());
            for (int i = 0; i < monthChoice.size(); i++)
            {
                // The choices are padded, so "03" parses to 3 and matches a stored "3".
                if (ccMonth == Integer.parseInt(monthChoice.getString(i)))
                {
                    monthChoice.setSelectedIndex(i, true);
                    break;
                }
            }

            // Flag expiration years in the past.
            int thisYear = Calendar.getInstance().get(Calendar.YEAR);
            int ccYear = Integer.parseInt(paymentInfo.getExpYear());
            // Only a past year is flagged here; a past month of this year is caught when saving.
            if (ccYear < thisYear)
            {
                monthChoice.setLabel("* " + SnapfishPrints.localization.getString2(194));
                yearChoice.setLabel("* " + SnapfishPrints.localization.getString2(195));
                setErrorState(true);
            }

            // Select the stored year.
            for (int i = 0; i < yearChoice.size(); i++)
            {
                // Compared as text, so a year before this year finds no choice and the selection
                // stays as it was.
                if (yearChoice.getString(i).equals(paymentInfo.getExpYear()))
                {
                    yearChoice.setSelectedIndex(i, true);
                    break;
                }
            }
        }
        else
        {
            nameField.setString("");
            numberField.setString("");
            securityCodeField.setString("");
            // An empty object takes the new values when saved.
            paymentInfo = new CreditCardInfo();
        }
    }

    // Ok, or Cancel is hit after done entering values, or making corrections.
    public final void commandAction(Command cmd, Displayable disp)
    {
        if (cmd == saveCommand)
        {
            if (validateFields())
            {
                setErrorState(false);
                fillPaymentInfo();
                accountService.applyContact(paymentInfo);
                // Order matters: the card is applied and busy cleared before the flow moves on
                // with the card index.
                accountService.clearBusy();
                registrationFlow.showBillingForm(cardIndex);
            }
            else
            {
                setErrorState(true);
            }
        }
        else if (cmd == backCommand)
        {
            setErrorState(false);
            accountService.clearAccountChange();
            registrationFlow.goBack();
        }
    }

    /**
     * Display or hide the ticker.
     *
     * @param error Flag to display the error ticker.
     */
    private void setErrorState(boolean error)
    {
        if (error)
        {
            setTicker(new Ticker(SnapfishPrints.localization.getString2(125)));
        }
        else
        {
            setTicker(null);
            // Leaving the error state also removes the asterisks from the text field labels.
            resetLabels();
        }
    }

    /**
     * Return the labels to their default state without error markers.
     */
    private void resetLabels()
    {
        nameField.setLabel(SnapfishPrints.localization.getString2(196));
        numberField.setLabel(SnapfishPrints.localization.getString2(197));
        securityCodeField.setLabel(SnapfishPrints.localization.getString2(193));
    }

    /**
     * Builds the month choices 01 to 12 and 20 year choices starting from
     * this year.
     */
    private void createChoiceGroups()
    {
        String[] months = new String[12];
        String[] years = new String[20];
        for (int i = 0; i < months.length; i++)
        {
            int value = i + 1; // Months start at 1 not 0.
            // Pads single digits so the choices read 01 to 12.
            if (value < 10)
            {
                months[i] = "0" + Integer.toString(value);
            }
            else
            {
                months[i] = Integer.toString(value);
            }
        }

        monthChoice = new ChoiceGroup(SnapfishPrints.localization.getString2(194), ChoiceGroup.POPUP,
                months, null);

        // With the year being 2024 the choices are 2024 to 2043; cards expiring later cannot be
        // chosen.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < years.length; i++)
        {
            years[i] = Integer.toString(year + i);
        }

        yearChoice = new ChoiceGroup(SnapfishPrints.localization.getString2(195), ChoiceGroup.POPUP,
                years, null);
    }

    /**
     * Validates the fields in the form, all fields must have values, credit
     * card number must be at least 12 digits, and expiration month/year must
     * not be in the past.<p>
     *
     * Also sets the labels to reflect the fields that are not validated correctly.
     *
     * @return Return true if all the fields are correct, false if there is a problem.
     */
    private boolean validateFields()
    {
        // Make sure a name has been entered.
        boolean nameValid = true;
        if (nameField.getString().equals(""))
            nameValid = false;

        if (!nameValid)
        {
            nameField.setLabel("* " + SnapfishPrints.localization.getString2(196));
        }
        else
        {
            nameField.setLabel(SnapfishPrints.localization.getString2(196));
        }

        // Make sure a credit card number is digits only, and at least 12 digits long.
        boolean numberValid = true;
        if (!numberField.getString().equals(""))
        {
            String ccNumber = numberField.getString();
            if (!isDigitsOnly(ccNumber))
                numberValid = false;
            else if (ccNumber.length() < 12)
                numberValid = false;
        }
        else
        {
            numberValid = false;
        }

        if (!numberValid)
        {
            numberField.setLabel("* " + SnapfishPrints.localization.getString2(197));
        }
        else
        {
            numberField.setLabel(SnapfishPrints.localization.getString2(197));
        }

        // Make sure a security code exists and is digits only.
        boolean codeValid = true;
        if (!securityCodeField.getString().equals(""))
        {
            String securityCode = securityCodeField.getString();
            if (!isDigitsOnly(securityCode))
            {
                codeValid = false;
            }
        }
        else
        {
            codeValid = false;
        }

        if (!codeValid)
        {
            securityCodeField.setLabel("* " + SnapfishPrints.localization.getString2(193));
        }
        else
        {
            securityCodeField.setLabel(SnapfishPrints.localization.getString2(193));
        }

        // Make sure the expiration date is not in the past.  Calendar.MONTH
        // counts from 0, the month choices from 1.
        boolean dateValid = true;
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        int inputYear = Integer.parseInt(yearChoice.getString(yearChoice.getSelectedIndex()));
        int inputMonth = Integer.parseInt(monthChoice.getString(monthChoice.getSelectedIndex()));
        // Month is 0-based, so in March currentMonth is 2 and months 01 and 02 of this year are
        // rejected while 03 passes.
        if (inputYear == currentYear && inputMonth < currentMonth + 1)
            dateValid = false;

        if (!dateValid)
        {
            monthChoice.setLabel("* " + SnapfishPrints.localization.getString2(194));
            yearChoice.setLabel("* " + SnapfishPrints.localization.getString2(195));
        }
        else
        {
            monthChoice.setLabel(SnapfishPrints.localization.getString2(194));
            yearChoice.setLabel(SnapfishPrints.localization.getString2(195));
        }

        // Non-short-circuit & so every check has run and marked its label.
        return nameValid & numberValid & codeValid & dateValid;
    }

    /**
     * Fills the credit card info object with data from the form.
     */
    private void fillPaymentInfo()
    {
        if (paymentInfo == null)
            paymentInfo = new CreditCardInfo();
        paymentInfo.setName(nameField.getString());
        paymentInfo.setNumber(numberField.getString());
        paymentInfo.setCccvv2(securityCodeField.getString());
        paymentInfo.setExpMonth(monthChoice.getString(monthChoice.getSelectedIndex()));
        paymentInfo.setExpYear(yearChoice.getString(yearChoice.getSelectedIndex()));
    }

    /**
     * Returns true if the string contains only digits, if the string is zero
     * length, null, or contains non digit characters false is returned.
     *
     * @param value String to validate.
     * @return True if the string contains only digits, false if the string is
     *         empty or contains non digit characters.
     */
    private static boolean isDigitsOnly(String value)
    {
        // Null and empty both count as not digits.
        if (value == null || value.equals(""))
            return false;

        for (int i = 0; i < value.length(); i++)
        {
            if (!Character.isDigit(value.charAt(i)))
                return false;
        }
        return true;
    }

}
