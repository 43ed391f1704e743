package com.hp.mobile.modules.prints;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.ui.BaseForm;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Form for one print option, in mode 1 (choose from a list), 2 (type a number) or 3 (confirm
 * only); the result is handed to the owning PrintItemEditForm.
 */
public final class PrintOptionsForm
		extends BaseForm
		implements ItemStateListener
{
	private Command okCommand;

	private Command cancelCommand;

	private PrintItemEditForm listener;

	private ChoiceGroup optionGroup;

	private TextField valueField;

	private StringItem infoItem;

	private StringItem hintItem;

	private ChoiceGroup confirmGroup;

	private boolean confirmed;

	private int mode;

	private String[] options;

	private Displayable returnScreen;

	private int selectedValue;

	public PrintOptionsForm( String title,
							 int mode,
							 String[] options,
							 String[] values,
							 PrintItemEditForm listener,
							 String defaultValue )
	{

		super( title );

		confirmed = false;
		okCommand = new Command( SnapfishPrints.localization.getString2(43),
				Command.SCREEN, 0 );
		cancelCommand = new Command( SnapfishPrints.localization.getString2(11),
				Command.BACK, 0 );

		this.mode = mode;
		this.options = options;

		this.listener = listener;
		// Captured before this form is shown, so Cancel can return to the screen that opened it.
		returnScreen = SnapfishPrints.getCurrent();

		// mode 1: pick from a list, 2: enter a number, 3: confirm only
		switch ( mode )
		{
		case 1:
			optionGroup = new ChoiceGroup( null, ChoiceGroup.EXCLUSIVE,
					this.options, null );
			// If defaultValue matches no option, indexOfOption gives 0 and the first option is
			// preselected; OK without a change applies the preselected option.
			selectedValue = indexOfOption( this.options, defaultValue );
			optionGroup.setSelectedIndex( selectedValue, true );
			append( optionGroup );
			break;

		case 2:
			valueField = new TextField( SnapfishPrints.localization
					.getString2( 169 ), defaultValue, 5,
					TextField.NUMERIC );
			append( valueField );
			break;

		case 3:
			// With several options, mode 3 offers a list plus a hint; with one option it shows
			// only a text summary, and options[0] must exist.
			if ( this.options.length > 1 )
			{
				optionGroup = new ChoiceGroup( null, ChoiceGroup.EXCLUSIVE,
						this.options, null );
				selectedValue = indexOfOption( this.options, defaultValue );
				optionGroup.setSelectedIndex( selectedValue, true );
				append( optionGroup );
				hintItem = new StringItem( null, SnapfishPrints.localization
						.getString2( 155 ) );
				append( hintItem );
				break;
			}
			infoItem = new StringItem( null, new StringBuffer().append( title )
					.append( ": " ).append( this.options[ 0 ] ).append( "\n" )
					.append( "\n" ).append(
							SnapfishPrints.localization
									.getString2( 155 ) )
					.toString(), StringItem.PLAIN );
			append( infoItem );
			break;
		}

		// Only modes 1 and 2 carry the confirm checkbox; mode 3 sets confirmed itself when OK is
		// pressed.
		if ( mode == 1 || mode == 2 )
		{
			String[] confirmText = { SnapfishPrints.localization
					.getString2( 156 ) };
			confirmGroup = new ChoiceGroup( null, ChoiceGroup.MULTIPLE,
					confirmText, null );
			// The checkbox starts cleared, so confirmed stays false unless the user ticks it.
			confirmGroup.setSelectedIndex( 0, false );
			append( confirmGroup );
		}

		addCommand( okCommand );
		addCommand( cancelCommand );
		setCommandListener( this );

		setItemStateListener( this );
	}

	public final void commandAction( Command c, Displayable d )
	{
		if ( c == okCommand )
		{
			if ( mode == 3 )
			{
				confirmed = true;
			}

			if ( mode == 2 )
			{
				// The field is NUMERIC with at most 5 characters, so the trimmed text parses as an
				// int unless it is the lone minus sign a negative number starts with; that or an
				// empty field leaves the last selectedValue in place.
				String text = valueField.getString().trim();
				if ( text.length() > 0 && !text.equals( "-" ) )
				{
					selectedValue = Integer.parseInt( text );
				}
			}

			// The listener is shown before it is notified, so onItemAction may replace the current
			// screen.
			SnapfishPrints.show( listener );

			listener.onItemAction( mode, selectedValue, confirmed );
		}
		else if ( c == cancelCommand )
		{
			SnapfishPrints.show( returnScreen );
		}
	}

	/**
	 * Returns the first exact match, or 0 when there is none (including a null value).
	 */
	private static int indexOfOption( String[] options, String value )
	{
		int index = 0;
		for ( int i = 0; i < options.length; i++ )
		{
			if ( options[ i ].equals( value ) )
			{
				index = i;
				break;
			}
		}

		return index;
	}

	public final void itemStateChanged( Item item )
	{
		if ( item == optionGroup )
		{
			// In mode 1 the value is the selected index, not the option text.
			selectedValue = optionGroup.getSelectedIndex();
		}
		else if ( item == valueField )
		{
			// A lone minus sign starts a negative number and is not parsed yet.
			if ( valueField.getString().trim().length() > 0
					&& !valueField.getString().trim().equals( "-" ) )
			{
				selectedValue = Integer.parseInt( valueField.getString().trim()
						+ "" );
			}
		}
		else if ( item == confirmGroup )
		{
			if ( confirmGroup.isSelected( 0 ) )
			{
				confirmed = true;
			}
			else
			{
				confirmed = false;
			}
		}
		else if ( item == infoItem )
		{
			selectedValue = 0;
		}
	}
}
