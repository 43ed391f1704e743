/*
 * Runs the print-order flow as a state machine on the inherited state field: start and
 * onStateChanged branch on it, and callbacks and hand-offs to other modules set it first.
 * saveState stores the state under "printstate" before each switch to another module, network
 * request or exit, so start (through restoreState) can resume at the same step after a return or
 * an app restart. Network work for checkout, reprint and price requests runs on new threads, and
 * the results come back through the PrintCallback methods (markPrintReady, onFinished, the error
 * callbacks). Errors open a MessageForm whose three buttons land in onPrimary, onSecondary and
 * onTertiary.
 */
package com.hp.mobile.modules.prints;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.modules.Module;
import com.hp.mobile.modules.ModuleState;
import com.hp.mobile.modules.registration.RegistrationFlow;
import com.hp.mobile.modules.request.RequestState;
import com.hp.mobile.modules.upload.UploadController;
import com.hp.mobile.networking.NetworkMarker;
import com.hp.mobile.ui.MessageForm;
import com.hp.mobile.ui.MessageListener;
import com.hp.mobile.ui.ProgressForm;

public final class PrintModule
		extends Module
		implements NetworkMarker, PrintCallback, MessageListener
{
	/**
	 * Created in the constructor with this module as both callbacks, and returned by getStateData
	 * so PrintSummaryForm works on the same cart.
	 */
	private PrintCartController printSession;

	private PrintItemEditForm progressForm;

	private PrintSelectionForm uploadTask;

	private PrintSummaryForm summaryForm;

	private ProgressForm infoScreen;

	private PrintSettingsForm settingsForm;

	/**
	 * Set only by markPrintReady; once true, start in state 26 goes back instead of requesting the
	 * catalog again, and nothing in this class clears it.
	 */
	private boolean printReady = false;

	private boolean productsReady = false;

	public PrintModule()
	{
		// The same 3 is passed as the second argument of every switchTo here, and PrintSummaryForm
		// looks up this module's PrintCartController with getModuleState( 3 ).
		super( 3 );

		printSession = new PrintCartController( this, this );
	}

	public final ModuleState getStateData()
	{
		return printSession;
	}

	public final void start()
	{
		// When "printstate" exists, case 55 falls through to the restore cases; for example, a
		// saved "35" sends the flow to requestUpload through restoreState.
		switch ( state )
		{
		case 55:
			// Back from the request module at the confirmation: the order is placed and its state
			// cleared, so the new photos start a new order, or the confirmation stays when they were
			// ignored.
			if ( SnapfishPrints.storage.getString( "printstate" ) == null )
			{
				// Any ids still pending in module 4 give state 34, which onStateChanged turns into
				// module 1 at entry 17.
				if ( ( ( RequestState )SnapfishPrints.modules.getModuleState( 4 ) ).getIds().length > 0 )
				{
					state = 34;
					onStateChanged();
				}
				else
				{
					SnapfishPrints.show( uploadTask );
				}

				break;
			}
		case -2:
		// back from the request module that new photos started at the summary or the order screen
		case 33:
			try
			{
				restoreState();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}

			break;

		case -1:
			// Catalog and reprint requests run on their own thread so the info screen can be shown
			// without waiting for the network.
			if ( printSession.getProductType() == 26 )
			{
				new Thread( new Runnable()
				{
					public final void run()
					{
						getPrintSession( PrintModule.this )
								.requestCheckout( PrintModule.this );
					}
				} ).start();
			}
			else if ( printSession.getProductType() == 27 )
			{
				new Thread( new Runnable()
				{
					public final void run()
					{
						getPrintSession( PrintModule.this )
								.requestReprintOrder();
					}
				} ).start();
			}

			// The info screen is shown for every product type; only types 26 and 27 start a
			// request thread.
			showInfo();
			break;

		case 26:
			// Saved before the request so a restart while it runs resumes through restoreState
			// case 26.
			saveState();
			printSession.setProductType( 26 );

			// The first time, the catalog is requested; after markPrintReady the flow advances
			// directly.
			if ( !printReady )
			{
				printSession.requestCheckout( this );
			}
			else
			{
				SnapfishPrints.modules.back();
			}

			break;

		case 27:
			saveState();
			printSession.setProductType( 27 );

			if ( !productsReady )
			{
				printSession.requestReprintOrder();
			}
			else
			{
				SnapfishPrints.modules.back();
			}

			break;

		case 32:
			// The ids pending in module 4 become the cart selection. Its state is then saved as
			// 32, and the edit form is built on a separate thread.
			SnapfishPrints.modules.saveInterruptedState( 3 );

			RequestState requestState;
			( requestState = ( RequestState )SnapfishPrints.modules
					.getModuleState( 4 ) ).pause();

			printSession.loadSelection( requestState.getIds() );
			saveState();
			new Thread( new Runnable()
			{
				public final void run()
				{
					try
					{
						PrintModule.this.showProgress();

						return;
					}
					catch ( Exception e )
					{
						e.printStackTrace();
					}
				}
			} ).start();
			break;

		case 35:
			UploadController uploadController;
			// Upload stage 0 or 5 starts a new upload, stage 1 ends the order and clears the
			// saved interrupted module, and stage 4 leaves the app with the order kept.
			if ( ( uploadController = ( UploadController )SnapfishPrints.modules
					.getModuleState( 2 ) ).getStage() == 0
					|| uploadController.getStage() == 5 )
			{
				printSession.setItemNames( uploadController
						.getPendingNames() );
				// 55 is saved before the upload form starts, so a restart during the upload
				// reaches restoreState case 55.
				state = 55;
				saveState();
				uploadController.reset();
				startUpload();
			}
			else
			{
				if ( uploadController.getStage() == 1 )
				{
					printSession.setItemNames( uploadController
							.getPendingNames() );

					uploadController.reset();
					// State 36 is set before onStateChanged, which sends module 1 to entry 17 and
					// goes back.
					state = 36;
					( ( RequestState )SnapfishPrints.modules
							.getModuleState( 4 ) ).applyPendingCommand();

					SnapfishPrints.modules.clearSavedState();
					printSession.reset();
					saveState();
					onStateChanged();
					break;
				}
				if ( uploadController.getStage() == 4 )
				{
					SnapfishPrints.exit( true );
				}
			}
			break;

		case 45:
			saveState();
			// Return from module 5 after runAction( 45 ); it needs a progressForm built earlier by
			// showProgress.
			updateProgress();
			break;

		case 46:
			saveState();
			updateProgress();
			break;

		case 47:
			String session;
			if ( ( session = SnapfishPrints.network.getAuthCode() ) != null
					&& session.trim().length() > 0 )
			{
				if ( printSession.isRecheckNeeded() )
				{
					printSession.setProductType( 27 );
					// A recheck switches the order to reprints and rebuilds the edit form in state
					// 32.
					state = 32;
					saveState();
					showProgress();
				}
				else
				{
					saveState();
					startSync();
					showInfo();
				}
			}
			else
			{
				// Without a non-blank auth code the flow returns to the edit form in state 32
				// instead of syncing.
				state = 32;
				saveState();
				updateProgress();
			}
			break;

		case 48:
			saveState();

			if ( ( ( RegistrationFlow )SnapfishPrints.modules
					.getModuleState( 5 ) ).isActive() )
			{
				updateProgress();
			}
			else
			{
				startSync();
				showInfo();
			}
			break;

		case 50:
			// Return from chooseLanguage: the settings form is reopened over state 32.
			state = 32;
			saveState();
			showSettings();
			break;

		}
	}

	/**
	 * Each call builds a new edit form titled with string 163; updateProgress reshows the existing
	 * one.
	 */
	final void showProgress()
	{
		progressForm = new PrintItemEditForm( SnapfishPrints.localization
				.getString2( 163 ), this );
		SnapfishPrints.show( progressForm );
	}

	/**
	 * Precondition: progressForm is non-null, set by showProgress or kept by reset.
	 */
	final void updateProgress()
	{
		progressForm.refreshCommands();
		SnapfishPrints.show( progressForm );
	}

	final void closeSettings()
	{
		updateProgress();
		settingsForm = null;
	}

	private void startUpload()
	{
		uploadTask = new PrintSelectionForm( this );
		SnapfishPrints.show( uploadTask );

		// The thread reads uploadTask through getUploadTask when it runs, after the form has been
		// shown.
		new Thread( new Runnable()
		{
			public final void run()
			{
				PrintModule.getUploadTask( PrintModule.this ).initCommands();
			}
		} ).start();
	}

	private void showInfo()
	{
		infoScreen = new ProgressForm( null );
		SnapfishPrints.show( infoScreen );
	}

	public final void onSessionCheck()
	{
		// For catalog orders with an empty client id, module 5 runs first at entry 1 and returns
		// to start in state 47.
		if ( printSession.getProductType() == 26
				&& SnapfishPrints.network.getClientId().equals( "" ) )
		{
			state = 47;
			saveState();
			SnapfishPrints.modules.setModuleState( 5, 1 );

			SnapfishPrints.modules.switchTo( 5, 3 );
		}
		else
		{
			startSync();
			showInfo();
		}
	}

	private void startSync()
	{
		// 37 is saved before the price request, so a restart resumes it, and onTertiary retries
		// from it after an error.
		state = 37;
		saveState();

		new Thread( new Runnable()
		{
			public final void run()
			{
				getPrintSession( PrintModule.this ).submitPriceRequest(
						PrintModule.this );
			}
		} ).start();
	}

	/**
	 * Order later: the app exits keeping the cart, and the next start resumes it from state 49.
	 * Going back to dispatch would clean the order up.
	 */
	public final void abort()
	{
		state = 49;
		saveState();
		SnapfishPrints.exit( true );
	}

	private void showSummary()
	{
		// A restart from 33 goes through resumeRequest back to the edit form rather than to this
		// summary.
		state = 33;
		saveState();
		summaryForm = new PrintSummaryForm( this );
		SnapfishPrints.show( summaryForm );
	}

	public final void requestUpload()
	{
		// Module 2 starts at entry 42, and start case 35 reads its stage when control returns.
		state = 35;
		saveState();
		SnapfishPrints.modules.setModuleState( 2, 42 );
		SnapfishPrints.modules.switchTo( 2, 3 );
	}

	public final void runAction( int newState )
	{
		// The state is set for any value, but only 45 and 46 switch to module 5, at entries 3 and
		// 4.
		state = newState;
		switch ( newState )
		{
		case 45:
			SnapfishPrints.modules.setModuleState( 5, 3 );
			SnapfishPrints.modules.switchTo( 5, 3 );
			break;

		case 46:
			SnapfishPrints.modules.setModuleState( 5, 4 );

			SnapfishPrints.modules.switchTo( 5, 3 );
			break;
		}
	}

	final void showSettings()
	{
		settingsForm = new PrintSettingsForm( SnapfishPrints.localization
				.getString2( 202 ), this );
		SnapfishPrints.show( settingsForm );
	}

	final void chooseLanguage()
	{
		// start case 50 brings the flow back to the settings form when module 1 returns.
		state = 50;
		SnapfishPrints.modules.setModuleState( 1, 12 );
		SnapfishPrints.modules.switchTo( 1, 3 );
	}

	// Continues the flow from the state stored under "printstate".
	private void restoreState()
	{
		// Throws if "printstate" is missing or not a number; the caller in start catches and logs
		// it.
		switch ( loadState() )
		{
		case 26:
		case 28:
			resetPrinter();
			break;

		case 32:
			if ( SnapfishPrints.network.getClientId().equals( "" ) )
			{
				resetPrinter();
			}
			else
			{
				resumeRequest();
			}
			break;

		case 27:
		case 33:
		case 37:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
			resumeRequest();
			break;

		case 55:
			// Both upload states reload the session before the upload resumes; 55 is saved again
			// over the -1 or -2 the module was started in, so a later restart resumes here too.
			printSession.refresh();
			state = 55;
			saveState();
			startUpload();
			break;

		case 35:
			printSession.refresh();
			requestUpload();
			break;

		}
	}

	private void resumeRequest()
	{
		// Reloads the cart and loads module 4's pending ids as its selection. State 32 is kept
		// only in memory until the next saveState.
		printSession.refresh();

		RequestState requestState;
		( requestState = ( RequestState )SnapfishPrints.modules
				.getModuleState( 4 ) ).pause();

		printSession.loadSelection( requestState.getIds() );
		state = 32;
		showProgress();
	}

	private void resetPrinter()
	{
		// Empties the cart, pauses module 4 and leaves for module 1 at entry -2.
		printSession.reset();

		( ( RequestState )SnapfishPrints.modules
				.getModuleState( 4 ) ).pause();

		SnapfishPrints.modules
				.setModuleState( 1, -2 );

		SnapfishPrints.modules.switchTo( 1, -1 );
	}

	public final void onUploadMessage( String message )
	{
		// The upload callbacks need uploadTask, which startUpload sets.
		uploadTask.showMessage( message );
	}

	public final void onUploadStatus( String message )
	{
		uploadTask.showMessage( message );
	}

	public final void onUploadProgress()
	{
		uploadTask.refreshStatus();
	}

	public final void onRequestError( String detail )
	{
		showErrorDialog( detail );
	}

	public final void markPrintReady()
	{
		printReady = true;
		onStateChanged();
	}

	public final void markProductsReady()
	{
		productsReady = true;
		onStateChanged();
	}

	public final void onOrderError( String detail )
	{
		showErrorDialog( detail );
	}

	public final void onError( String errorDetail )
	{
		showErrorDialog( errorDetail );
	}

	public final void onFinished()
	{
		SnapfishPrints.modules.getModuleState( 5 );

		// When the result code is positive (user info is missing), module 5 runs before the
		// summary; state 48 is saved so the flow returns to start.
		if ( RegistrationFlow.isPositive( printSession.getResultCode() ) )
		{
			state = 48;
			saveState();
			SnapfishPrints.modules.setModuleState( 5, 2 );

			SnapfishPrints.modules.switchTo( 5, 3 );
		}
		else
		{
			showSummary();
		}
	}

	private void showErrorDialog( String message )
	{
		MessageForm form;
		( form = new MessageForm( this, SnapfishPrints.localization
				.getString2( 220 ), SnapfishPrints.localization
				.getString2( 18 ), SnapfishPrints.localization
				.getString2( 217 ) ) )
				.update( SnapfishPrints.localization.getString2(153),
						new StringBuffer().append( "\n\n" ).append(
								SnapfishPrints.localization.getString2(152) )
								.append( "\n" ).append( message )
								.toString() );

		SnapfishPrints.show( form );
	}

	private void saveState()
	{
		// Stored as decimal text, for example state -1 becomes "-1", which loadState parses back.
		SnapfishPrints.storage
				.putString( "printstate", new StringBuffer().append( "" ).append(
						state ).toString() );
	}

	private static int loadState()
	{
		return Integer.parseInt( SnapfishPrints.storage
				.getString( "printstate" ) );
	}

	/**
	 * Static so it can run without a module instance; start case 55 treats the missing key as an
	 * order already closed.
	 */
	public static void clearState()
	{
		SnapfishPrints.storage
				.remove( "printstate" );
	}

	public final void onStateChanged()
	{
		switch ( state )
		{
		case -1:
			PrintModeForm modeForm;
			// Reads the saved state, so "printstate" must exist here: 35 opens the mode form in
			// mode 1, 49 resumes through restoreState, and anything else opens mode 2.
			if ( loadState() == 35 )
			{
				( modeForm = new PrintModeForm( this, 1 ) ).buildUi();
				SnapfishPrints.show( modeForm );

				break;
			}

			if ( loadState() == 49 )
			{
				restoreState();
				break;
			}

			( modeForm = new PrintModeForm( this, 2 ) ).buildUi();
			SnapfishPrints.show( modeForm );
			break;

		case 26:
		case 27:
			SnapfishPrints.modules.back();

			break;

		case 32:
			clearForms();
			SnapfishPrints.modules.back();

			break;

		case 33:
			// Going back from the summary returns to the edit form in state 32.
			state = 32;
			SnapfishPrints.show( progressForm );

			break;

		case 34:
		case 36:
			SnapfishPrints.modules.setModuleState( 1, 17 );

			SnapfishPrints.modules.back();
			break;

		}
	}

	private void clearForms()
	{
		progressForm = null;

		uploadTask = null;

		summaryForm = null;
	}

	public final void onSecondary()
	{
		( ( RequestState )SnapfishPrints.modules
				.getModuleState( 4 ) ).applyPendingCommand();

		printSession.reset();
		SnapfishPrints.modules.clearSavedState();
		SnapfishPrints.exit( true );
	}

	public final void onPrimary()
	{
		SnapfishPrints.exit( true );
	}

	public final void onTertiary()
	{
		// Shows the info screen and reissues the request that failed, as recorded by the state.
		showInfo();

		switch ( state )
		{
		case 26:
			printSession.requestCheckout( this );
			break;

		case 27:
			printSession.requestReprintOrder();
			break;

		case 37:
		case 47:
			startSync();
			break;

		}
	}

	public final void handleRequestResult( int command )
	{
		// For 58 the saved flow resumes as is. 59 sets and applies that command on module 4 before
		// resuming. 60 applies it and then returns to module 1 at entry -2, like resetPrinter but
		// with the cart kept.
		switch ( command )
		{
		case 58:
			restoreState();
			break;

		case 59:
			RequestState requestState;
			( requestState = ( RequestState )SnapfishPrints.modules
					.getModuleState( 4 ) ).setCommand( 59 );

			requestState.applyPendingCommand();
			restoreState();
			break;

		case 60:
			( requestState = ( RequestState )SnapfishPrints.modules
					.getModuleState( 4 ) ).setCommand( 60 );

			requestState.applyPendingCommand();

			SnapfishPrints.modules.setModuleState( 1, -2 );

			SnapfishPrints.modules.switchTo( 1, -1 );

			break;

		}
	}

	/**
	 * Called before the application exits; the current state is saved so that the next start
	 * resumes the order from it (see restoreState).
	 */
	public final void stop()
	{
		saveState();
	}

	public final void reset()
	{
		// The edit form is rebuilt only if one existed, so updateProgress still has a form to
		// show; the other forms are dropped.
		if ( progressForm != null )
		{
			progressForm = new PrintItemEditForm( SnapfishPrints.localization
					.getString2( 163 ), this );
		}

		summaryForm = null;
		uploadTask = null;
		settingsForm = null;
		infoScreen = null;
	}

	/**
	 * Lets the anonymous Runnables reach the private fields.
	 */
	static PrintCartController getPrintSession( PrintModule printModule )
	{
		return printModule.printSession;
	}

	static PrintSelectionForm getUploadTask( PrintModule printModule )
	{
		return printModule.uploadTask;
	}
}
