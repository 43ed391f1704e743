package com.hp.mobile.modules.registration;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.networking.dto.server.Address;
import com.hp.mobile.networking.dto.server.BillingAddressWithZip;
import com.hp.mobile.networking.dto.server.CreditCardInfo;
import com.hp.mobile.networking.dto.server.UserInfo;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

// Represents the user interface for entering an Address together with the person's name.
// Some fields are automatically filled in and some hidden depending on selections etc.
// See parent for structure of data it operates on.
public final class ShippingNameForm extends RegistrationForm
	implements ItemStateListener
{
	private int addressIndex;
	private Address accountInfo;
	private UserInfo personName;
	private ChoiceGroup sameAsShippingChoice;
	
	
	public ShippingNameForm(RegistrationCallback parent)
	{
		// Call BaseForm constructor by way of RegistrationForm.
		super(SnapfishPrints.localization.getString2(143), parent);
		
		// The single option starts unchecked, so the form first shows the values loaded for its
		// own address type.
		String[] copyChoices = { SnapfishPrints.localization.getString2(141) };
		sameAsShippingChoice = new ChoiceGroup(
			null, ChoiceGroup.MULTIPLE, copyChoices, null);
		sameAsShippingChoice.setSelectedIndex(0, false);
		append(sameAsShippingChoice);	
		
		// Build screen based on values in schema:
		buildForm();

		// Registered last, so building the form and setting initial values raise no change events
		// here.
		setItemStateListener(this);
	}
	
	
	// Ok, or Cancel is hit after done entering values, or making corrections.
    public final void commandAction(Command cmd, Displayable disp)
    {
    	if (cmd == okCommand)
    	{
    		if (validate())
	    	{
    			setStatus(null);
    			// Must run before the model calls: it rebuilds accountInfo and personName from the
    			// fields, replacing whatever loadAddress stored.
    			readFields(); // grab the entered values
    			model.setPayload(accountInfo);
    			model.setAccount(personName);
    			model.stopRetrying();
    			controller.proceed();
	    	}
	    	else
	    	{
	    		setStatus(SnapfishPrints.localization.getString2(125));
	    	}
    	}
    	else if (cmd == cancelCommand)
    	{
    		setStatus(null);
    		// Unchecks the copy option so the next visit starts from the stored address, not the
    		// copied one.
    		sameAsShippingChoice.setSelectedIndex(0, false);
    		model.clearPictureChange();
    		controller.goBack();
    	}
	}
	
	
	// This event happens when an item, such as a ChoiceGroup checkbox has been clicked.
	// We'll use this to copy the stored address and card holder into this form.
	public final void itemStateChanged(Item item)
	{
		if (item == sameAsShippingChoice)
		{
			if (sameAsShippingChoice.isSelected(0))
			{
				// Take the stored address of type 2, else the one of type 1:
				BillingAddressWithZip shippingOrBilling = model.getInfo(2);
				// Type 2 is preferred; type 1 is used only when nothing is stored for type 2.
				if (shippingOrBilling == null) // fall back to the other address type
					shippingOrBilling = model.getInfo(1);
				if (shippingOrBilling != null)
					fillValues(schema.billingValues(shippingOrBilling));
				
				// The card details give the zip and the card holder's name:
				CreditCardInfo cardInfo = model.getContact(2);
				if (cardInfo == null)
					cardInfo = model.getContact(1);
				if (cardInfo != null)
				{	// Only fill the zip if it is still empty.
					final int zipIndex = schema.indexOf("zip");
					// A zip the user already typed is kept; only an empty field takes the card's
					// zip.
					if (((TextField)fields.elementAt(zipIndex)).getString().equals(""))
						((TextField)fields.elementAt(zipIndex)).setString(cardInfo.getZip());
					
					// now do first and last name:
					final int fnameIndex = schema.indexOf("fname");
					((TextField)fields.elementAt(fnameIndex)).setString(
						RegistrationFlow.firstWord(cardInfo.getName()));
					// The card holder's name is split at its first word: the first word goes to
					// the first name, the rest to the last name.
					final int lnameIndex = schema.indexOf("lname");
					((TextField)fields.elementAt(lnameIndex)).setString(
						RegistrationFlow.restAfterFirstWord(cardInfo.getName()));
				}
			}
			else
			{
				// Unchecking restores the values stored for the last loaded address type,
				// discarding the copied ones.
				loadAddress(addressIndex);
			}
		}
		else
		{
			onItemChanged(item);
		}
	}
	
	
	// Load the address and name stored for the given address type.
	final void loadAddress(int addressType)
	{
		// Remembered so that unchecking the copy option can reload this same type.
		addressIndex = addressType;
		accountInfo = model.getDataAt(addressType);
		if (accountInfo != null)
		{
			fillValues(schema.addressValues(accountInfo));
		}
		else // use empty Address
		{
			// A fresh Address stands in when nothing is stored, so the fields are cleared and
			// readFields always has an object.
			accountInfo = new Address();
			fillValues(schema.addressValues(accountInfo));
		}
		
		// Now do the UserInfo values:
		personName = model.getAccount(addressType);
		if (personName != null)
		{
			final int fnameIndex = schema.indexOf("fname");
			((TextField)fields.elementAt(fnameIndex)).setString(
				personName.getFirstName() == null ? "" : personName.getFirstName());
			final int lnameIndex = schema.indexOf("lname");
			((TextField)fields.elementAt(lnameIndex)).setString(
				personName.getLastName() == null ? "" : personName.getLastName());
		}
		else
		{
			final int fnameIndex = schema.indexOf("fname");
			((TextField)fields.elementAt(fnameIndex)).setString("");
			final int lnameIndex = schema.indexOf("lname");
			((TextField)fields.elementAt(lnameIndex)).setString("");
			// Keeps personName non-null after loading, even with no stored account.
			personName = new UserInfo(); // use empty UserInfo
		}
		
		statusItem.setText(" " + RegistrationFlow.getCurrentTitle());
	}
	
	protected final boolean isHiddenField(String name)
	{
		// No country selector in this screen.
		if (name.equals("country"))
			return true;
		return false;
	}
	
	
	// Copy the entered values into the name and address objects.
	private void readFields()
	{	
		// Guards the case where OK is pressed before any address was loaded.
		if (personName == null)
			personName = new UserInfo();
		
		Vector values = collectValues();
		for (int i = 0; i < schema.getFieldCount(); ++i)
		{
			String name = schema.getFieldName(i);
			if (name.equals("fname"))
				personName.setFirstName(((TextField)fields.elementAt(i)).getString());
			else if (name.equals("lname"))
				personName.setLastName(((TextField)fields.elementAt(i)).getString());
		}
		
		// Replaces accountInfo with a new object built from every field, not an update of the
		// loaded one.
		accountInfo = schema.toAddress(values);
	}
}
