package com.hp.mobile.modules.registration;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.networking.dto.server.BillingAddressWithZip;
import com.hp.mobile.networking.dto.server.CreditCardInfo;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

// Represents the user interface for entering an address (street, city, state, zip)
// Some fields are automatically filled in and some hidden depending on selections etc.
// See parent for structure of data it operates on.
public final class ShippingAddressForm extends RegistrationForm
	implements ItemStateListener
{
	private BillingAddressWithZip shippingAddress;
	private ChoiceGroup defaultChoice;
	
	
	public ShippingAddressForm(RegistrationCallback parent)
	{
		// Call BaseForm constructor by way of RegistrationForm.
		super(SnapfishPrints.localization.getString2(14), parent);	
		
		// Build screen based on values in schema:
		buildForm();
		
		// Add default account choice:
		String[] defaultChoices = { SnapfishPrints.localization.getString2(12) };
		defaultChoice = new ChoiceGroup(
			null, ChoiceGroup.MULTIPLE, defaultChoices, null);
		defaultChoice.setSelectedIndex(0, false);
		append(defaultChoice);
		
		// Add a listener to this form for callback on changes to items on this form.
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
    			// Built fresh from the fields each time, not an update of the loaded object.
    			shippingAddress = schema.toBillingAddress(collectValues());
    			// The checkbox says whether this address becomes the default.
    			model.applyProfile(shippingAddress, defaultChoice.isSelected(0));
    			model.resume();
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
    		model.clearDeviceChanges();
    		// Cancel always goes to step 2, not to the previous screen.
    		controller.showShippingForm(2);
    	}
	}
	
	// Pass item changes on to the base form.
	public final void itemStateChanged(Item item)
	{
		onItemChanged(item);
	}
	
	
	// Load the address stored for the given address type.
	final void loadAddressAt(int index)
	{
		// fill the address object with its stored values:
		shippingAddress = model.getInfo(index);
		// When nothing is stored an empty object clears the fields from an earlier visit.
		if (shippingAddress != null)
		{
			fillValues(schema.billingValues(shippingAddress));
		}
		else // use empty BillingAddressWithZip
		{
			shippingAddress = new BillingAddressWithZip();
			fillValues(schema.billingValues(shippingAddress));
		}
		
		// Take the zip code from the stored card details:
		CreditCardInfo cardInfo = model.getContact(index);
		if (cardInfo == null)
		{
			// Only index 1 falls back to the card of index 2; other indexes do not.
			if (index == 1)
				cardInfo = model.getContact(2);
		}

		int zipIndex = schema.indexOf("zip");
		if (cardInfo != null){
			// An already filled zip is kept; with no card at all the zip is cleared.
			if (((TextField)fields.elementAt(zipIndex)).getString().equals("") && cardInfo.getZip() != null)
				((TextField)fields.elementAt(zipIndex)).setString(cardInfo.getZip());
		} 
		else{
			((TextField)fields.elementAt(zipIndex)).setString("");		
		}
		
		statusItem.setText(" " + RegistrationFlow.getCurrentTitle());
	}
	
	protected final boolean isHiddenField(String name)
	{
		// Make the First and Last name form fields hidden, and don't display country:
		if (name.equals("fname") || name.equals("lname")
			|| name.equals("country"))
			return true;
		return false;
	} 
}
