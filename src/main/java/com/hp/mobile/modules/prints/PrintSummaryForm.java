/*
 * Shows the order summary for the cart shared with PrintModule, which it gets from getStateData: a
 * price and quantity line, a fixed message and the delivery details. Print queues the cart indexes
 * on the upload module and hands over to PrintModule.requestUpload; Edit and Back return to the
 * edit form. Cancel opens a confirm dialog, and dialogMode records which dialog is open so
 * onPrimary and onSecondary know what the answer means. As a PrintCallback, onFinished refreshes
 * both texts and onError replaces the summary text with the error.
 */
package com.hp.mobile.modules.prints;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.modules.request.RequestState;
import com.hp.mobile.modules.upload.UploadController;
import com.hp.mobile.ui.BaseForm;
import com.hp.mobile.ui.MessageForm;
import com.hp.mobile.ui.MessageListener;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

public final class PrintSummaryForm
		extends BaseForm
		implements PrintCallback, MessageListener
{
	private PrintCartController printSession;

	private PrintModule printModule;

	private StringItem summaryItem;

	private StringItem detailItem;

	private StringItem messageItem;

	private Command printCommand;

	private Command backCommand;

	private Command editCommand;

	private Command helpCommand;

	private Command cancelCommand;

	private Displayable returnScreen;

	/**
	 * 1 while the cancel confirmation is open and 2 while the pending-request warning is open;
	 * onPrimary and onSecondary branch on it.
	 */
	int dialogMode = 0;

	public PrintSummaryForm( PrintModule printModule )
	{
		super( SnapfishPrints.localization.getString2(229) );

		printCommand = new Command( SnapfishPrints.localization
				.getString2( 226 ), Command.SCREEN, 1 );

		backCommand = new Command( SnapfishPrints.localization.getString2(11),
				Command.BACK, 0 );

		editCommand = new Command( SnapfishPrints.localization.getString2(35),
				Command.SCREEN, 2 );

		helpCommand = new Command( SnapfishPrints.localization
				.getString2( 119 ), Command.SCREEN, 3 );

		cancelCommand = new Command( SnapfishPrints.localization
				.getString2( 34 ), Command.SCREEN, 4 );

		this.printModule = printModule;

		// getStateData returns PrintModule's PrintCartController, so the cast holds.
		printSession = ( PrintCartController )printModule
				.getStateData();

		buildItems();
	}

	private void buildItems()
	{
		summaryItem = new StringItem( null, null, StringItem.PLAIN );

		detailItem = new StringItem( null, null, StringItem.PLAIN );

		messageItem = new StringItem( null, new StringBuffer().append( "\n\n" )
				.append( SnapfishPrints.localization.getString2(48) )
				.append( "\n" ).append(
						SnapfishPrints.localization.getString2(49) )
				.toString(), StringItem.PLAIN );

		append( summaryItem );
		append( messageItem );
		append( detailItem );

		addCommand( backCommand );
		addCommand( printCommand );
		addCommand( editCommand );
		addCommand( helpCommand );
		addCommand( cancelCommand );

		// Both texts are filled before the listener is set, so the form is complete when first
		// shown.
		updateSummary();
		updateDetails();
		setCommandListener( this );
	}

	private void updateSummary()
	{
		// A price of exactly 0.0 uses the quantity and price strings; any other price fills
		// template 159 with price, card tail and quantity, in that order.
		if ( printSession.getPrice() == 0.0D )
		{
			summaryItem.setText( new StringBuffer()
					.append(
							SnapfishPrints.localization
									.getFormattedNumber( 187,
											printSession.getTotalQuantity() ) )
					.append(
							SnapfishPrints.localization
									.getFormattedString( 185,
											printSession
													.formatPrice( printSession
															.getPrice() ) ) )
					.toString() );
		}
		else
		{
			Vector values = new Vector();
			values.addElement( printSession.formatPrice( printSession
					.getPrice() ) );
			values.addElement( printSession.getCardTail() );
			values.addElement( new StringBuffer().append( "" ).append(
					printSession.getTotalQuantity() ).toString() );

			summaryItem.setText( SnapfishPrints.localization
					.getFormattedStrings( 159, values ) );
		}
	}

	private void updateDetails()
	{
		// joinNonEmpty puts "\n" before each kept field, so the text starts with three newlines;
		// for example, name "Ann", address name null and street " 1 Main St " give "\n\n\n(string
		// 168)\nAnn\n1 Main St".
		detailItem.setText( new StringBuffer().append( "\n\n" ).append(
				joinNonEmpty( new String[] {

						SnapfishPrints.localization
								.getString2( 168 ),

						printSession.getCustomerName(),

						printSession
								.getAddressName(),

						printSession
								.getAddressStreet(),

						formatCityLine(),

						printSession
								.getProductCode() } ) )
				.toString() );
	}

	// Joins the non-blank fields, each on its own line.
	private static String joinNonEmpty( String[] fields )
	{
		// All-null or blank input returns the empty string.
		String result = "";

		for ( int i = 0; i < fields.length; i++ )
		{
			if ( fields[ i ] != null && fields[ i ].trim().length() > 0 )
			{
				result = new StringBuffer().append( result ).append( "\n" )
						.append( fields[ i ].trim() ).toString();
			}
		}

		return result;
	}

	/**
	 * Joins city, region and postal code; for example city "Springfield", no region and postal
	 * "12345" give "Springfield 12345". With all three null it returns null, which joinNonEmpty
	 * drops.
	 */
	private String formatCityLine()
	{
		String result = null;

		if ( printSession.getAddressCity() != null )
			result = printSession.getAddressCity();

		if ( printSession.getAddressRegion() != null )
		{
			if ( result != null )
				result = new StringBuffer().append( result ).append( ", " )
						.toString();

			result = new StringBuffer().append( result != null ? result : "" ).append(
					printSession.getAddressRegion() ).toString();
		}

		if ( printSession.getAddressPostal() != null )
		{
			if ( result != null )
				result = new StringBuffer().append( result ).append( " " )
						.toString();

			result = new StringBuffer().append( result != null ? result : "" ).append(
					printSession.getAddressPostal() ).toString();
		}

		return result;
	}

	public final void commandAction( Command c, Displayable d )
	{
		// For product 26, either Print or Cancel order makes the session read-only before the action
		// runs.
		if ( ( c == printCommand || c == cancelCommand )
				&& printSession.getProductType() == 26
				&& !printSession.isReadOnly() )
		{
			// The flag is set even when the cancel confirmation is later declined.
			printSession.setReadOnly( true );
		}

		if ( c == printCommand )
		{
			( ( UploadController )SnapfishPrints.modules
					.getModuleState( 2 ) ).queueIds( printSession
					.getCartIndexes() );

			printModule.requestUpload();
		}
		else if ( c == cancelCommand )
		{
			showConfirmDialog();
		}
		else if ( c == editCommand || c == backCommand )
		{
			printModule.updateProgress();
		}
		else if ( c == helpCommand )
		{
			openHelp();
		}
	}

	public final void onError( String detail )
	{
		summaryItem.setText( detail );
	}

	public final void onFinished()
	{
		updateDetails();
		updateSummary();
	}

	private static void openHelp()
	{
		SnapfishPrints.localization.getString2(52);

		SnapfishPrints.show( new PrintDetailsForm() );
	}

	private void showConfirmDialog()
	{
		dialogMode = 1;
		// Captured before the dialog is shown, so declining returns to this summary.
		returnScreen = SnapfishPrints.getCurrent();
		MessageForm form;
		( form = new MessageForm( this, SnapfishPrints.localization
				.getString2( 255 ), SnapfishPrints.localization
				.getString2( 147 ) ) )
				.update( SnapfishPrints.localization.getString2(17),
						new StringBuffer().append( "\n\n" ).append(
								SnapfishPrints.localization.getString2(16) )
								.toString() );

		SnapfishPrints.show( form );
	}

	private void showErrorDialog()
	{
		// Both buttons of this warning end in finishPrinting.
		dialogMode = 2;
		returnScreen = SnapfishPrints.getCurrent();
		MessageForm form;
		( form = new MessageForm( this, SnapfishPrints.localization
				.getString2( 44 ), SnapfishPrints.localization
				.getString2( 94 ) ) )
				.update( SnapfishPrints.localization
						.getString2( 158 ), new StringBuffer()
						.append(
								SnapfishPrints.localization
										.getString2( 157 ) )
						.append( "\n" )
						.append(
								SnapfishPrints.localization.getString2(184) )
						.append( "\n" )
						.append(
								SnapfishPrints.localization.getString2(154) )
						.toString() );

		SnapfishPrints.show( form );
	}

	/**
	 * Clears the cart and the saved interrupted module, then moves to state 36, which reenters
	 * module 1 at entry 17.
	 */
	private void finishPrinting()
	{
		( ( PrintCartController )SnapfishPrints.modules
				.getModuleState( 3 ) ).reset();

		// clearSavedState runs before the state change, which leaves the module.
		SnapfishPrints.modules.clearSavedState();

		printModule.setState( 36 );
		printModule.onStateChanged();
	}

	public final void onSecondary()
	{
		if ( dialogMode == 1 )
		{
			SnapfishPrints.show( returnScreen );
		}
		else if ( dialogMode == 2 )
		{
			finishPrinting();
		}
	}

	public final void onPrimary()
	{
		if ( dialogMode == 1 )
		{
			RequestState requestState;
			( requestState = ( RequestState )SnapfishPrints.modules.getModuleState( 4 ) )
					.applyPendingCommand();

			if ( requestState.getIds().length > 0 )
			{
				showErrorDialog();
			}
			else
			{
				finishPrinting();
			}
		}
		else if ( dialogMode == 2 )
		{
			finishPrinting();
		}
		else if ( dialogMode == 3 )
		{
			SnapfishPrints.show( returnScreen );
		}
	}

	public final void onTertiary()
	{}
}
