package com.hp.mobile.modules.dispatch;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.modules.Module;
import com.hp.mobile.modules.ModuleState;
import com.hp.mobile.modules.prints.PrintCartController;
import com.hp.mobile.modules.registration.RegistrationFlow;
import com.hp.mobile.modules.request.RequestState;
import com.hp.mobile.modules.upload.UploadController;
import com.hp.mobile.networking.NetworkError;
import com.hp.mobile.ui.MessageForm;
import com.hp.mobile.ui.MessageListener;
import com.hp.mobile.ui.ProgressForm;

/**
 * This is the dispatch module.
 * 
 * 
 */
public final class DispatchModule extends Module implements MessageListener {

	private LanguageManager languageManager;
	
	private SplashScreen promptScreen;
	private LanguageScreen languageScreen;
	private AboutScreen aboutScreen;
	private MessageForm updateAlert;

	/**
	 * Whether the about screen is open on top
	 */
	private boolean inAboutScreen = false;
	
	/**
	 * Holds the reason the module is waiting to resume
	 * (1 = registration listener, 2 = resume request, 3 = error)
	 */
	private int resumeReason = 0;

	/**
	 * Starts in state 11, the splash prompt; resumeReason 0 means nothing pending.
	 */
	public DispatchModule() {
		super(1);
		
		languageManager = new LanguageManager();
		
		//reset the current state of the dispatch module
		state = 11;
		
		resumeReason = 0;
	}

	public final void start() {	
		
		switch (state) {
		
			case -2:
			// Both states clear the cart and the upload before deciding where to go, so nothing
			// left over is reused.
			case 17: {
				final PrintCartController printController =
					(PrintCartController)SnapfishPrints.modules.getModuleState(3);
				
				final UploadController uploadController =
					(UploadController)SnapfishPrints.modules.getModuleState(2);
				
				printController.reset();
				// an upload that new photos interrupted with a new order stops
				uploadController.cancel();
				uploadController.reset();
				
				final RequestState req =
					(RequestState)SnapfishPrints.modules.getModuleState(4);
				
				// Pending request ids send the flow back into setup instead of the main menu.
				if (req.getIds().length > 0)
				{	
					SnapfishPrints.show(new ProgressForm(null));
					
					showSetupPrompt();
					return;
				}
				
				// Move the app back to the main menu
				SnapfishPrints.exit(true);
				break;
			}
			case 11: {
				if (languageManager.isRoaming()) {
					showUpdateDialog();
				} else {
					showPrompt(true);
				}
				break;
			}
			case 12: {
				showLanguageChoice(true);
				break;
			}
			case 13:
			case 15: {
				
				final PrintCartController cart =
					(PrintCartController)SnapfishPrints.modules.getModuleState(3);
				
				// With an empty catalog nothing happens and no new screen is shown.
				if (cart.getCatalogKeys().length > 0) {
					final RegistrationFlow regFlow =
						(RegistrationFlow)SnapfishPrints.modules.getModuleState(5);
					
					regFlow.setPageIds(cart.getCatalogKeys());
					regFlow.setPageIndex(cart.getSelectedIndex());
	
					showLanguageOrStart();
				}				
				break;
			}
			
			case 14:
			case 16:
			{				
				// Set before switching so the next start on this module finishes in the cleanup
				// case.
				setState(17);
				
				// These two lookups discard their result and change no state here.
				SnapfishPrints.modules.getModuleState(4);
				SnapfishPrints.modules.getModuleState(3);
				
				SnapfishPrints.modules.setModuleState(3, 32);
				
				SnapfishPrints.modules.switchTo(3, 1);
				break;
			}
			case 18: {
				showErrorAlert();
				break;
			}
			default: break;
		}
	}
	
	private static void showErrorAlert() {
		final ErrorAlert errorAlert = new ErrorAlert();
		
		errorAlert.show();		
	}

	/**
	 * Shows the prompt screen.
	 * 
	 * @param async true to register with the registration module
	 */
	private void showPrompt(boolean async) {
		if (promptScreen == null) {
			promptScreen = new SplashScreen(this);
		}

		inAboutScreen = false;
		SnapfishPrints.show(promptScreen);
		
		if (async) registerListener();
	}

	private void showLanguageChoice(boolean allowCancel) {
		languageScreen = new LanguageScreen(this, allowCancel);

		SnapfishPrints.show(languageScreen);
	}
	
	final void showAbout() {
		if (aboutScreen == null) {
			aboutScreen = new AboutScreen(this);
		}

		inAboutScreen = true;
		SnapfishPrints.show(aboutScreen);
	}

	private void showUpdateDialog() {
		if (updateAlert == null) {
			updateAlert = new MessageForm
				(this, SnapfishPrints.localization.getString2(44),
					SnapfishPrints.localization.getString2(94));
		}
		updateAlert.update(SnapfishPrints.localization.getString2(219),
				SnapfishPrints.localization.getString2(218));

		SnapfishPrints.show(updateAlert);
	}

	private void showLanguageOrStart() {
		if (languageManager.isLocaleChanged()) {
			showLanguageChoice(false);
		} else {
			moveToUpload();
		}
	}

	/**
	 * Dispatch states: 12 language screen reached from elsewhere, 13 and 15 setup flow.
	 */
	final void onBack() {
		switch (state) {
			case 12: {
				SnapfishPrints.modules.back();
				break;
			}
			
			case 13:
			case 15:
			{
				moveToUpload();
				break;
			}
			default: break;
		}
	}
	
	final void onExit() {		
		switch (state) {
			case 12: {
				SnapfishPrints.modules.back();
				break;
			}
			case 13:
			case 15:
			{
				SnapfishPrints.exit(true);
				break;
			}
			default: break;
		}
	}

	private void moveToUpload() {
		
		//set new internal state
		setState(16);		
		
		SnapfishPrints.modules.setModuleState(5, 5);
		
		// notify ModuleController to dispatch to Registration
		SnapfishPrints.modules.switchTo(5, 1);
	}

	private void registerListener() {

		resumeReason = 1;
		
		final RegistrationFlow regFlow = (RegistrationFlow)SnapfishPrints.modules.getModuleState(5);
		
		//register this instance as a listener with the registration module
		regFlow.start(this);
	}

	public final void onResumeRequest() {

		resumeReason = 2;
		
		// While About is open the request is only recorded; onPromptClosed picks it up through
		// resumeReason 2.
		if (!inAboutScreen) handleNetworkState();
	}
	
	private void handleNetworkState()
	{
		if (SnapfishPrints.modules.hasSavedModule())
		{
			//check if there is an interrupted module
			if (SnapfishPrints.modules.loadSavedModule() != 0)
			{
				// loadSavedModule is read three times; each read parses the stored log again.
				setState(17);
												
				//resume the interrupted module
				SnapfishPrints.modules.setModuleState(SnapfishPrints.modules.loadSavedModule(), -1);
				
				SnapfishPrints.modules.switchTo(
						SnapfishPrints.modules.loadSavedModule(),
							1);
			} else {
				// a log that names no module is no order to resume
				showSetupPrompt();
			}
		} else {

			showSetupPrompt();
		}
	}

	public final void onNetworkResult(NetworkError error) {
		resumeReason = 3;
		
		//make sure the message appears on the top
		if (!inAboutScreen) showAbout();
		
		// showAbout creates the screen when missing, so aboutScreen is set here.
		aboutScreen.showMessage(error.describe());
	}

	private void showSetupPrompt() {
		// An empty account id picks the print cart in state 26 instead of 27.
		if (SnapfishPrints.network.getClientId().equals("")) {
			setState(13);
			
			SnapfishPrints.modules.setModuleState(3, 26);
			
			// notify ModuleController to dispatch to PrintCart
			SnapfishPrints.modules.switchTo(3, 1);

		} else {
			setState(14);
			
			SnapfishPrints.modules.setModuleState(3, 27);

			// notify ModuleController to dispatch to PrintCart
			SnapfishPrints.modules.switchTo(3, 1);			
		}
	}
	
	final void onPromptClosed() {
		inAboutScreen = false;
		
		//check if a resume request is pending
		if (resumeReason == 2) {
			
			handleNetworkState();
		} else {
			
			//return to prompt
			showPrompt(false);
		}
	}
	
	final void onAboutClosed() {
		inAboutScreen = false;
		
		aboutScreen.hideMessage();
		
		// After an error the prompt is shown again and re-registers as a listener.
		if (resumeReason == 3)
			showPrompt(true);		
	}

	public final ModuleState getStateData()
	{
		return languageManager;
	}

	public final void onSecondary() {        
		// Exit the application                              
		SnapfishPrints.exit(true);
	}

	public final void onPrimary() {
		// return to the prompt and register with the registration module
		showPrompt(true);
	}
	
	public final void onTertiary() {
		//nothing to be done for now
	}
	
	/**
	 * Screens are rebuilt on next use so a newly chosen language takes effect.
	 */
	public final void reset()
	{
		//set the windows to null so that the localization is applied
		//next time
		aboutScreen = null;
		languageScreen = null;
		promptScreen = null;
	}
}
