package com.hp.mobile.modules.registration;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.ui.BaseForm;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * Form over a FieldSchema; fields and fieldTypes stay index-aligned with the schema, one slot per
 * schema field, hidden ones included.
 */
public abstract class RegistrationForm extends BaseForm {
	
    protected RegistrationCallback controller;
    protected RegistrationFlow     model;
    protected FieldSchema          schema;
    protected Vector               fields;    // the UI form items
    /**
     * Codes are 0 hidden (null in fields), 1 ChoiceGroup, 2 TextField; every loop casts fields
     * entries by this code.
     */
    private Vector                 fieldTypes;// type code per field: 0 hidden, 1 list, 2 text
    protected StringItem           statusItem;// container for custom status message

    // internal commands (Screen)
    protected Command okCommand;
    protected Command cancelCommand;

    /**
     * This form is responsible for building, populating and 
     * verifying data entered on registration tokens.
     * 
     * @param title
     * @param controller Provides the registration flow
     */
    public RegistrationForm(String title, RegistrationCallback controller){
        super(title);
        this.controller = controller;
        // The controller's state data must be a RegistrationFlow, or this cast throws.
        this.model = (RegistrationFlow) this.controller.getStateData();
        this.schema = model.getSchema();
        
        this.okCommand = new Command(SnapfishPrints.localization.getString2(226),     Command.OK, 0);
        this.cancelCommand = new Command(SnapfishPrints.localization.getString2(11),
                                    Command.BACK, 1);
        
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }
    

    /* -------------- FORM BUILDER ------------
     * 
     * 1- Abstract request to build a basic form with subclass fields;
     * 2- Invoked form's method to collect fields and build remaining stuff
     *  
     */
    
    /**
     *  Build the form data fields for the registration form, 
     *  using a subset in the subclass concrete type. 
     */
    protected abstract boolean isHiddenField(String fieldName);
    
	abstract public void commandAction(Command c, Displayable d);
    
    /**
     * Must run before fillValues, validate, collectValues or onItemChanged, since those read
     * fields and fieldTypes.
     */
    protected final void buildForm(){
        
        fields = new Vector();
        fieldTypes = new Vector();
        
        for(int i = 0; i < schema.getFieldCount(); i++) {
            
            if ( isHiddenField(schema.getFieldName(i)) ) {
                // do not display, fill it later
                fields.addElement(null);
                fieldTypes.addElement(new Integer(0));
                continue;
            }
        
            int lengthConstraint = -1;
            // ensure TF-s have a valid size
            if ((lengthConstraint = schema.getMaxLength(i)) == -1)  lengthConstraint = 80;

            if (schema.getFieldType(i) == 0){
                // free text type
                TextField field = new TextField(schema.getLabel(i), "", 
                                            lengthConstraint, TextField.NON_PREDICTIVE);
                fields.addElement(field);
                fieldTypes.addElement(new Integer(2));
                this.append(field);
            } else {
                // list type
                ChoiceGroup field = new ChoiceGroup(schema.getLabel(i), Choice.POPUP);
                // Only root lists get their choices now; a dependent list needs its parent built
                // first, so it is filled in the second pass.
                if(schema.getParentIndex(i) == -1) {
                    Vector items = schema.getChoices(i, "");
                    for(int j = 0; j < items.size(); j++)
                        field.append((String) items.elementAt(j), null);
                }
                fieldTypes.addElement(new Integer(1));
                fields.addElement(field);
                this.append(field);
            } // end if else
        } // end for
        

        // dependent choice groups -> fill with initial values
        for(int i = 0; i < fields.size(); i++) {
            int type = ((Integer)fieldTypes.elementAt(i)).intValue();
            if(!(type == 1))
            	continue;
            if (schema.getParentIndex(i) == -1)
            	continue;
            refreshChoices(i, null);
        }

        statusItem = new StringItem(SnapfishPrints.localization.getString2(6), "");
        this.append(statusItem);
    }


    /*---------- UI CONTROLLER  ----------
     * 
     * Reaction to UI commands
     * 
     */
    
    private void updateLabels(){
        // restore the plain labels
        for(int i = 0; i < fields.size(); i++) {
            int type = ((Integer) fieldTypes.elementAt(i)).intValue();
            if (type == 2) {
                TextField field = (TextField) fields.elementAt(i);
                field.setLabel(schema.getLabel(i));
            } else if (type == 1) {
                ChoiceGroup field = (ChoiceGroup) fields.elementAt(i);
                field.setLabel(schema.getLabel(i));
            }
        } // end for i
    }
    
    /**
     * An empty or null status also resets labels, clearing the "* " marks that validate puts on
     * missing mandatory fields.
     */
    final void setStatus(String text){
        if (text == null || text.equals("")){
            this.setTicker(null);
            updateLabels();

        } else {
            this.setTicker(new Ticker(text));
        }
    }
    
    /**
     * Only one level is refreshed: lists depending on a refreshed dependent are not refreshed
     * here.
     */
    public final void onItemChanged(Item itemChanged){
        // Is this a parent list of other lists?
        int type = 0;
        
        for(int i = 0; i < fields.size(); i++) {
            if (fields.elementAt(i) != itemChanged)
            	continue;
            // fill the dependent with values
            type = ((Integer) fieldTypes.elementAt(i)).intValue();
            if(!(type == 1))
                continue;
            // refresh every list that depends on this one
            for(int j = 0; j < fields.size(); j++){
                // Assumes a parent index always points at a list field, since refreshChoices casts
                // that slot to ChoiceGroup.
                if (schema.getParentIndex(j) == i)
                    refreshChoices(j, null);
            }// end for: find dependent
            
            break;// item changed found!
        } //    end for: fields.elementAt(i)
    } // end handler
    
    
    /*---------- UI TOOLS ----------
     * 
     * Utility methods for data access
     * 
     */
    
    protected final void fillValues(Vector fieldValues){
            
        // first set the plain fields; since dependent list boxes need to be
        // initialized according to main parents
        for(int i = 0; i < fields.size(); i++) {
            String value = (String) fieldValues.elementAt(i);
            
            int type = ((Integer) fieldTypes.elementAt(i)).intValue();
            if (type == 2) {
                TextField field = (TextField) fields.elementAt(i);
                field.setString(value);
                
                // main list field; no dependencies for main parent
            } else if (type == 1) {
                if((schema.getParentIndex(i) == -1)) {
                    ChoiceGroup field = (ChoiceGroup) fields.elementAt(i);
                    // attempt to pre-select the specified item (if any)
                    for(int j = 0; j < field.size(); j++) {
                        // A null value never matches, since equalsIgnoreCase(null) is false.
                        if(field.getString(j).equalsIgnoreCase(value)) {
                            field.setSelectedIndex(j, true);
                            break;
                        }
                    }
                }
            }
        }// end for: fillLoop
        
        // -------------- fill dependent list values -------------
        for(int i = 0; i < fields.size(); i++) {
            String value = (String) fieldValues.elementAt(i);
            
            int type = ((Integer) fieldTypes.elementAt(i)).intValue();
            if(!(type == 1))
            	continue;
            if((schema.getParentIndex(i) == -1))
            	continue;
            // Dependents are filled only after every root selection is set, so each filters on its
            // parent's final value.
            refreshChoices(i, value);
        }// end for: fillLoop DEPENDENT VALUES
    } // end method

    /**
     * initialValue is matched case-insensitively; with no match, or when null, the first choice is
     * selected.
     */
    private void refreshChoices(int index, String initialValue){
        int type = ((Integer) fieldTypes.elementAt(index)).intValue();
        // only list types have dependencies
        if(!(type == 1))
        	return;
        int dependencyIndex = schema.getParentIndex(index);
        if (dependencyIndex == -1)
        	return;
        ChoiceGroup parent = (ChoiceGroup) fields.elementAt(dependencyIndex);
        // Throws if the parent list is empty, because getSelectedIndex then returns -1.
        String parentValue = parent.getString(parent.getSelectedIndex());
        // fill this dependent list
        ChoiceGroup dependent = (ChoiceGroup) fields.elementAt(index);
        dependent.deleteAll();
        
        // append values filtered by the parent's selection
        Vector values = schema.getChoices(index, parentValue);
        int defaultIndex = 0;
        for(int i = 0; i < values.size(); i++) {
            String item = (String) values.elementAt(i);
            dependent.append(item, null);
            if (initialValue != null)
                if (item.equalsIgnoreCase(initialValue))
                    defaultIndex = i;
        }
        // Throws if the schema returns no choices for this parent value, as index 0 does not
        // exist.
        dependent.setSelectedIndex(defaultIndex, true);
    }// end method

    /**
     * Only text fields are checked; list fields always hold a selection and hidden fields are
     * filled elsewhere.
     */
    protected final boolean validate(){
        boolean valid = true;
        
        for(int i = 0; i < fields.size(); i++){
            int type = ((Integer) fieldTypes.elementAt(i)).intValue();
            if (type == 2){
                TextField field = (TextField) fields.elementAt(i);
                if (schema.isMandatory(i)){
                    if (field.getString().equals("")) {
                        valid = false;
                        // The "* " prefix marks the missing field; the loop goes on so every
                        // missing field is marked, not just the first.
                        field.setLabel("* " + schema.getLabel(i));
                        continue;
                    }
                   // else  --- display it in normal state;
                } // end if mandatory
                field.setLabel(schema.getLabel(i));
            }// end if: free type
        }// end for loop
        return valid;
    }
    
    /**
     * Returns one string per schema field in schema order; hidden fields give "", to be filled by
     * the caller.
     */
    protected final Vector collectValues(){
        
        Vector answers = new Vector();
        for(int i = 0; i < fields.size(); i++) {
            int type = ((Integer) fieldTypes.elementAt(i)).intValue();
            
            if (type == 2) {
                TextField field = (TextField) fields.elementAt(i);
                answers.addElement(field.getString());
                
            } else if (type == 1){
                ChoiceGroup field = (ChoiceGroup) fields.elementAt(i);
                answers.addElement(field.getString(field.getSelectedIndex()));
                
            } else {  // hidden field --> answer is ""
                answers.addElement("");
            }
        } // end for
        return answers;
    }
    
}
