/*
 * Runs the account side of the print app: it sends client init, device login or registration, user
 * info fetch and update, password reminder, code login and address format requests, and routes
 * each reply back to the caller that started it. Each request method stores its callback, attaches
 * itself to SnapfishPrints.network, sets state to a step tag and sends; the matching handle method
 * or onError detaches the listener and notifies that callback. Account data lives in two
 * UserInfoParams objects, remoteData as last received and localData as pending edits, with eight
 * change flags deciding which parts beginSubmit sends and handleSubmitResult merges back. The
 * print cart and upload modules are reached through SnapfishPrints.modules for country, language
 * and page data, and resetState resets them along with this flow.
 */
package com.hp.mobile.modules.registration;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.modules.ModuleState;
import com.hp.mobile.modules.dispatch.DispatchModule;
import com.hp.mobile.modules.dispatch.LanguageManager;
import com.hp.mobile.modules.prints.PrintCartController;
import com.hp.mobile.modules.upload.UploadController;
import com.hp.mobile.networking.CancelListener;
import com.hp.mobile.networking.ConnectionListener;
import com.hp.mobile.networking.NetworkCallback;
import com.hp.mobile.networking.NetworkError;
import com.hp.mobile.networking.RequestListener2;
import com.hp.mobile.networking.RetryListener;
import com.hp.mobile.networking.SessionListener;
import com.hp.mobile.networking.StatusListener;
import com.hp.mobile.networking.dto.server.Address;
import com.hp.mobile.networking.dto.server.AddressFormatRequest;
import com.hp.mobile.networking.dto.server.BillingAddressWithZip;
import com.hp.mobile.networking.dto.server.ClientInitRequest;
import com.hp.mobile.networking.dto.server.ClientInitResponse;
import com.hp.mobile.networking.dto.server.ClientLoginOrRegisterRequest;
import com.hp.mobile.networking.dto.server.ClientLoginOrRegisterResponse;
import com.hp.mobile.networking.dto.server.CreditCardInfo;
import com.hp.mobile.networking.dto.server.GetTnCResponse;
import com.hp.mobile.networking.dto.server.SendPasswordReminderRequest;
import com.hp.mobile.networking.dto.server.ServerStatusResponse;
import com.hp.mobile.networking.dto.server.UpdateUserInfoResponse;
import com.hp.mobile.networking.dto.server.UserInfo;
import com.hp.mobile.networking.dto.server.UserInfoParams;
import com.hp.mobile.networking.dto.server.UserInfoResponse;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A single state field records which request is in flight, so starting a second request before the
 * first answers makes onError route by the newer tag.
 */
public final class RegistrationFlow implements ModuleState, StatusListener, SessionListener, ConnectionListener, RequestListener2, NetworkCallback, CancelListener, RetryListener, RegistrationReplyListener {

	
	// step tags
	/**
	 * no request is in progress
	 */
	private static final int IDLE = 0;

	/**
	 * client init request
	 */
	private static final int STARTING = 1;

	/**
	 * user info request
	 */
	private static final int EMAIL_STEP = 2;

	/**
	 * login or register request
	 */
	private static final int SUBMITTING = 3;

	/**
	 * password reminder request
	 */
	private static final int ACTIVATING = 4;

	/**
	 * user info update request
	 */
	private static final int VERIFYING = 5;

	/**
	 * login request with a code
	 */
	private static final int RE_AUTHENTICATING = 6;

	/**
	 * terms request
	 */
	private static final int SIGN_OUT = 7;

	/**
	 * address format request
	 */
	private static final int ACCOUNT_DATA_STEP = 8;

	// process flags
	private static final int PROCESSING = 1;

	/**
	 * The process flags are separate bits, 1, 2, 4 and 8, so several can be set in flags at once;
	 * for example flags 5 means busy and paused but not retrying.
	 */
	private static final int REPEATING = 2;

	private static final int SUSPENDED = 4;

	private static final int CANCELLED = 8;

	
	/**
	 * Holds the process flag bits; begin replaces the whole value with its mode argument and
	 * resetState sets it back to 0.
	 */
	private int flags = 0;

	
	/**
	 * Chosen by submitRegistration: true logs in with the pending account's email and password and
	 * later saves them as the session, false uses the client id and secret.
	 */
	private boolean reuseSession;

	
	/**
	 * Receives the init result or its error; set by start.
	 */
	private DispatchModule dispatcher;

	/**
	 * Account data as last received from the server or handed to begin; the getters return it for
	 * type 1 and handleSubmitResult merges submitted parts into it.
	 */
	private UserInfoParams remoteData;

	/**
	 * Form told of password reminder errors and reset by finishVerification; set by requestCode.
	 */
	private EmailEntryForm activationListener;

	/**
	 * Pending edits, returned by the getters for type 2; beginSubmit trims it to the changed parts
	 * and sends it as the update request.
	 */
	private UserInfoParams localData;

	
	
	/**
	 * Gets the login or register outcome or its network error; set by submitRegistration.
	 */
	private RegistrationListener resultListener;
	

	/**
	 * Stored by requestUserInfo and answered by handleProfileResponse or onError.
	 */
	private RegistrationCallback emailStep;

	/**
	 * Stored by beginSubmit and answered by handleSubmitResult or onError.
	 */
	private RegistrationCallback verifyStep;

	/**
	 * Stored by sendVerifyCode; handleLoginResponse calls onContinue on it while state is
	 * RE_AUTHENTICATING.
	 */
	private RegistrationCallback confirmStep;

	private RegistrationCallback signoutStep;

	/**
	 * Stored by requestAddressFormat and answered by handleValidation or onError.
	 */
	private RegistrationCallback accountStep;

	/**
	 * The eight change flags mark which parts of localData are pending: profileChanged,
	 * addressChanged, nameChanged and emailChanged cover the user info, accountChanged and
	 * cardChanged the card, deviceChanged the billing address and pictureChanged the shipping
	 * address.
	 */
	boolean profileChanged = false;

	boolean addressChanged = false;

	boolean emailChanged = false;

	boolean nameChanged = false;

	/**
	 * Set by applyContact when a whole card is entered; handleSubmitResult then masks and stores
	 * that card, while cardChanged alone only carries a new ZIP onto the stored card.
	 */
	boolean accountChanged = false;

	boolean cardChanged = false;

	boolean pictureChanged = false;

	boolean deviceChanged = false;

	private boolean active = false;

	
	/**
	 * Set by handleValidation from the schema check and cleared by resetState.
	 */
	private boolean validated = false;
	
	private FieldSchema schema = null;

	
	/**
	 * Step tag of the request in flight, IDLE when none; onError picks the callback to notify from
	 * it.
	 */
	private int state = 0;
	
	
		
	
	
	/**
	 * Strictly greater than zero, so 0 gives false.
	 */
	public static boolean isPositive(int value) {
		return (value > 0);
	}
	
	/**
	 * Both data holders start empty rather than null, so the getters and setters work before any
	 * server reply.
	 */
	public RegistrationFlow(RegistrationCallback host) {
		super();

		this.host = host;
		this.localData = new UserInfoParams();
		this.remoteData = new UserInfoParams();
	}

	
	/**
	 * Clears the change flags, takes mode as the full process flag value and installs model as the
	 * stored account data; localData is left as it is.
	 */
	public final void begin(int mode, UserInfoParams model) {

		clearChanges();

		this.flags = mode;

		this.remoteData = null;
		
		this.remoteData = model;
	}

	public final boolean isActive() {
		return this.active;
	}

	final void setActive(boolean value) {
		this.active = value;
	}

	/**
	 * True when any of the eight change flags is set.
	 */
	final boolean hasPendingChanges() {

		if(hasProfileChanges() || hasAccountChanges())
			return true;

		if(this.pictureChanged)
			return true;

		if(this.deviceChanged)
			return true;

		return false;
	}

	private void clearChanges() {

		this.profileChanged = false;

		this.addressChanged = false;

		this.emailChanged = false;

		this.nameChanged = false;

		this.accountChanged = false;

		this.cardChanged = false;

		this.pictureChanged = false;

		this.deviceChanged = false;
	}

	private boolean hasAccountChanges() {
		return(this.accountChanged || this.cardChanged);
	}

	private boolean hasProfileChanges() {
		return(this.profileChanged || this.addressChanged || this.nameChanged || this.emailChanged);
	}

	/**
	 * Each flag test masks one bit and each setter or clearer changes only that bit, so the other
	 * flags survive.
	 */
	final boolean isRetrying() {
		return ((this.flags & REPEATING) == REPEATING);
	}

	final void startRetrying() {
		this.flags |= REPEATING;
	}

	final void stopRetrying() {
		this.flags &= ~REPEATING;
	}

	final boolean isPaused() {
		return((this.flags & SUSPENDED) == SUSPENDED);
	}

	final void pause() {
		this.flags |= SUSPENDED;
	}

	final void resume() {
		this.flags &= ~SUSPENDED;
	}

	final boolean isBusy() {
		return ((this.flags & PROCESSING) == PROCESSING);
	}

	final void markBusy() {
		this.flags |= PROCESSING;
	}

	final void clearBusy() {
		this.flags &= ~PROCESSING;
	}

	final boolean isCancelled() {
		return((this.flags & CANCELLED) == CANCELLED);
	}
	
	

	/**
	 * Only flags are cleared here; the pending billing, card and user data stay in localData.
	 */
	final void clearDeviceChanges() {

		this.deviceChanged = false;

		 this.cardChanged = false;

		 this.addressChanged = false;
	}

	final void clearPictureChange() {
		this.pictureChanged = false;
	}

	final void clearAccountChange() {
		this.accountChanged = false;
	}

	final void clearNameChanges() {

		this.nameChanged = false;

		this.profileChanged = false;
	}

	/**
	 * Clears the email change status.
	 */
	final void clearEmailChanges() {

		this.emailChanged = false;

		this.profileChanged = false;
	}

	/**
	 * Drops the pending card together with its change flags.
	 */
	final void clearCardData() {

		this.localData.setCcInfo(null);

		this.accountChanged = false;

		this.cardChanged = false;
	}

	/**
	 * Drops the pending billing and shipping addresses together with their change flags.
	 */
	final void clearAddressData() {

		// The flags cleared with them are the billing and shipping ones, so beginSubmit leaves
		// both addresses out.
		this.localData.setBillingInfo(null);
		this.localData.setShippingInfo(null);

		this.deviceChanged = false;

		this.pictureChanged = false;
	}

	/**
	 * Drops the pending account together with the name, email, password and profile flags.
	 */
	final void clearProfileData() {

		// With the user info nulled and all four profile flags cleared, beginSubmit fills it from
		// remoteData again.
		this.localData.setUserInfo(null);

		this.clearNameChanges();

		this.clearEmailChanges();

		this.addressChanged = false;
	}


	// ADDRESS

	final Address getDataAt(int type) {
		// Type 1 reads the stored shipping address, type 2 the pending one, and any other type
		// gives null; getInfo, getContact and getAccount follow the same rule for billing, card
		// and user info.
		Address result = null;
		switch(type) {
		case 1:
			result = this.remoteData.getShippingInfo();
			break;
		case 2:
			result = this.localData.getShippingInfo();
			break;
		}
		return result;
	}

	/**
	 * saves the given delivery / shipping
	 */
	final void setPayload(Address dto) {
		// add the shipping info to the payload
		// and note that the picture has changed
		this.localData.setShippingInfo(dto);
		this.pictureChanged = true;
	}

	// PROFILE


	final BillingAddressWithZip getInfo(int type) {
		BillingAddressWithZip result = null;
		switch(type) {
		case 1:
			result = this.remoteData.getBillingInfo();
			break;
		case 2:
			result = this.localData.getBillingInfo();
			break;
		}
		return result;
	}

	final void applyProfile(BillingAddressWithZip dto, boolean accountAddress) {

		// copy the address info
		this.localData.setBillingInfo(dto);
		// dto must not be null: the billing info read back here and the fields copied below both
		// dereference it.
		if(this.localData.getBillingInfo().getState() == null)
			this.localData.getBillingInfo().setState("");

		// The billing country is overwritten with the print cart's getProductSize value from
		// module slot 3.
		PrintCartController pcc = (PrintCartController) SnapfishPrints.modules.getModuleState(3);
		this.localData.getBillingInfo().setCountry(pcc.getProductSize());

		// note that the billing address has changed
		this.deviceChanged = true;

		// if the user wanted it, we can copy the info to the shipping address
		if(accountAddress) {

			// Only street, city, state and ZIP are copied; the shipping address gets no country or
			// name here.
			Address shipTo = new Address();
			shipTo.setAddr1(dto.getAddr1());
			shipTo.setAddr2(dto.getAddr2());
			shipTo.setCity(dto.getCity());
			shipTo.setState(dto.getState());
			shipTo.setZip(dto.getZip());

			// the setPayload method sets the shipping info
			this.setPayload(shipTo);

			// clear the retry flag
			this.stopRetrying();

			// the card holder's name is split into first and last name
			String name = "";
			// The pending card's holder name wins over the stored one; with neither, name stays
			// empty and no name is copied.
			if(this.localData.getCcInfo() != null)
				name = this.localData.getCcInfo().getName();
			else if(this.remoteData.getCcInfo() != null)
				name = this.remoteData.getCcInfo().getName();

			// copy the name only if it is not empty
			if((name == null) || name.equals("")){
				// do nothing
			}else{
				// if we don't have an account, we can add it to a new account object
				// the login and password fields will match the client id/secret
				if(this.localData.getUserInfo() == null) {
					this.localData.setUserInfo(new UserInfo());
					this.localData.getUserInfo().setEmail(RegistrationFlow.getClientId());
					this.localData.getUserInfo().setPassword(RegistrationFlow.getClientSecret());
				}
				// Example: card name "Ann Lee" gives first name "Ann" and last name "Lee"; a
				// single word "Ann" gives last name "".
				this.localData.getUserInfo().setFirstName(RegistrationFlow.firstWord(name));
				this.localData.getUserInfo().setLastName(RegistrationFlow.restAfterFirstWord(name));

				this.addressChanged = true;
			}
		}

		// the billing ZIP is copied to the card unless the stored card already has it
		boolean zipPresent =((this.remoteData.getCcInfo() != null)
				&& (this.remoteData.getCcInfo().getZip() != null)
				&& (this.remoteData.getCcInfo().getZip().equals(dto.getZip())));

		// Example: stored card ZIP "12345" and billing ZIP "12345" leave the card alone; billing
		// ZIP "54321", or no stored card, puts the ZIP on a pending card, created empty if needed,
		// and sets cardChanged.
		if(!zipPresent) {
			if(this.localData.getCcInfo() == null)
				this.localData.setCcInfo(new CreditCardInfo());
			this.localData.getCcInfo().setZip(dto.getZip());
			this.cardChanged = true;
		}
	}

	/**
	 * Returns the text before the first space, the whole text when there is no space, and "" for
	 * null, empty, a single space or text starting with a space; "Ann Lee" gives "Ann".
	 */
	public static String firstWord(String text) {

		String result = "";

		if((text != null) && (text.length() > 0) && !text.equals(" ")) {

			int where = text.indexOf(' ');

			if(where == 0)
				result = "";
			else if(where < 0)
				result = text;
			else
				result = text.substring(0, where);
		}

		return result;
	}

	/**
	 * Counterpart of firstWord: "Ann Lee" gives "Lee", "Ann Lee Smith" gives "Lee Smith", "Ann"
	 * and "Ann " give "", and text starting with a space such as " Ann" is returned whole.
	 */
	public static String restAfterFirstWord(String text) {

		String result = "";

		if((text != null) && (text.length() > 0) && !text.equals(" ")) {

			int where = text.indexOf(' ');

			if((where == 0) && (text.length() > 1))
				result = text;
			else if((where < 0) || (where + 1 == text.length()))
				result = "";
			else
				result = text.substring(where + 1);
		}

		return result;
	}


	// CARD

	final CreditCardInfo getContact(int type) {
		CreditCardInfo result = null;
		switch(type) {
		case 1:
			result = this.remoteData.getCcInfo();
			break;
		case 2:
			result = this.localData.getCcInfo();
			break;
		}
		return result;
	}

	/**
	 * The card ZIP is forced to the pending billing ZIP when billing was edited; otherwise an
	 * empty ZIP is filled from the stored billing address, e.g. a card with no ZIP and stored
	 * billing ZIP "12345" ends up with "12345". With deviceChanged set, localData must already
	 * hold billing info.
	 */
	final void applyContact(CreditCardInfo dto) {

		// take the ZIP of the changed billing address,
		// else fill a missing ZIP from the stored billing address
		if(this.deviceChanged)
			dto.setZip(this.localData.getBillingInfo().getZip());
		else if(
				((dto.getZip() == null) || dto.getZip().equals("")) &&
				(this.remoteData.getBillingInfo() != null) &&
				(this.remoteData.getBillingInfo().getZip() != null)  &&
				!this.remoteData.getBillingInfo().getZip().equals("")) {
			dto.setZip(this.remoteData.getBillingInfo().getZip());
		}

		// dto itself becomes the pending card, so the ZIP written above is sent with it.
		this.localData.setCcInfo(dto);

		// note that the card info has changed
		this.accountChanged = true;
	}


	// ACCOUNT

	final void setAccount(UserInfo userInfo) {
		this.localData.setUserInfo(userInfo);
		this.profileChanged = true;
	}

	final UserInfo getAccount(int type) {
		UserInfo result = null;
		switch(type) {
		case 1:
			result = this.remoteData.getUserInfo();
			break;
		case 2:
			result = this.localData.getUserInfo();
			break;
		}
		return result;
	}

	/**
	 * Stores the session credentials on the pending account without setting any change flag, so
	 * beginSubmit sends them only if some profile flag is set by another call.
	 */
	final void updateAccount(String sessionName, String sessionPassword) {

		UserInfo local = this.getAccount(2);

		if(local == null)
			local = new UserInfo();

		// no profile changes need to be tracked

		local.setEmail(sessionName);
		local.setPassword(sessionPassword);

		this.localData.setUserInfo(local);
	}

	/**
	 * Builds the pending account from the stored one where fields are missing, then sets the email
	 * to newEmail and marks nameChanged. That flag makes handleSubmitResult save the session.
	 */
	final void updateEmail(String newEmail) {

		UserInfo local = this.getAccount(2);
		UserInfo remote = this.getAccount(1);

		if(local == null) {
			local = new UserInfo();

			// the old values must be kept if possible
			if(remote != null) {
				// Email is copied too but overwritten below; the phone number is carried over only
				// when no pending account existed.
				local.setEmail(remote.getEmail());
				local.setFirstName(remote.getFirstName());
				local.setLastName(remote.getLastName());
				local.setPassword(remote.getPassword());
				local.setPhoneNumber(remote.getPhoneNumber());
			}
		} else if(remote != null) {
			// replace all values not set locally
			// with remote values

			local.setFirstName(
					((local.getFirstName() == null) || local.getFirstName().equals(""))? remote.getFirstName(): local.getFirstName());
			local.setLastName(
					((local.getLastName() == null) || local.getLastName().equals(""))? remote.getLastName(): local.getLastName());
			local.setPassword(
					((local.getPassword() == null) || local.getPassword().equals(""))? remote.getPassword(): local.getPassword());
		}

		// set the new email
		local.setEmail(newEmail);

		// if a name was changed, we need to mark the profile as changed

		this.nameChanged = true;
		this.setAccount(local);

	}

	/**
	 * Mirrors updateEmail for the password, but sets emailChanged rather than nameChanged; either
	 * flag makes handleSubmitResult save the pending email and password as the session. Empty
	 * pending names and email are filled from the stored account.
	 */
	final void updatePassword(String newPassword) {

		UserInfo local = this.getAccount(2);
		UserInfo remote = this.getAccount(1);

		if(local == null) {
			local = new UserInfo();

			// the old values must be kept if possible
			if(remote != null) {
				local.setFirstName(remote.getFirstName());
				local.setLastName(remote.getLastName());
				local.setPassword(remote.getPassword());
				local.setPhoneNumber(remote.getPhoneNumber());
				local.setEmail(remote.getEmail());
			}
		} else if(remote != null) {
			// replace all values not set locally
			// with remote values

			local.setFirstName(
					((local.getFirstName() == null) || local.getFirstName().equals(""))? remote.getFirstName(): local.getFirstName());

			local.setLastName(
					((local.getLastName() == null) || local.getLastName().equals(""))? remote.getLastName(): local.getLastName());

			local.setEmail(
					((local.getEmail() == null) || local.getEmail().equals(""))? remote.getEmail(): local.getEmail());
		}

		// set the new password
		local.setPassword(newPassword);

		this.emailChanged = true;

		this.setAccount(local);
	}

	// PAGES

	private String[] pageIds;

	private int pageIndex = 0;

	final String[] getPageTitles() {
		
		// pageIds must have been set; each entry is reduced by
		// PrintCartController.extractSizeCode, keeping the order.
		String[] result = new String[this.pageIds.length];
		if(result.length > 0){
			for(int i=0; i<result.length; i++){
				result[i] = PrintCartController.extractSizeCode(this.pageIds[i]);
			}
		}

		return result;
	}

	/**
	 * The array is copied, so later changes to the caller's array don't reach this flow; null
	 * leaves pageIds null.
	 */
	public final void setPageIds(String[] codesAndNames) {

		this.pageIds = null;

		if(codesAndNames != null) {
			this.pageIds = new String[codesAndNames.length];
			System.arraycopy(codesAndNames, 0, this.pageIds, 0, codesAndNames.length);
		}
	}

	public final void setPageIndex(int index) {
		this.pageIndex = index;
	}

	/**
	 * Switching to another index first wipes the whole session through resetState, then selects
	 * the entry's size and family in the cart; choosing the current index only reselects it.
	 */
	final void selectPage(int index) {
		// selecting a different page resets the state
		if(this.getPageIndex() != index)
			this.resetState();
		this.setPageIndex(index);
		
		PrintCartController pcc = (PrintCartController) SnapfishPrints.modules.getModuleState(3);
		pcc.selectCatalogEntry(PrintCartController.extractSize(this.pageIds[index]), PrintCartController.extractFamily(this.pageIds[index]));
	}

	final int getPageIndex() {
		return this.pageIndex;
	}

	/**
	 * Static, so it reads the product code straight from the cart in module slot 3.
	 */
	static String getCurrentTitle() {
		PrintCartController pcc = (PrintCartController) SnapfishPrints.modules.getModuleState(3);
		return pcc.getProductCode();
	}

	/**
	 * Uses the cart's option names for the current pageIndex, not pageIds.
	 */
	final boolean hasPages() {
		String[] pages = this.getPageEntries();
		return((pages != null) && (pages.length > 0));
	}
	
	
	// STARTUP
	// set up device and send init

	
	private String sessionKey = null;
	
	public final void setSessionKey(String value) {
		this.sessionKey = value;
	}
	
	/**
	 * Splits the first option entry at '|': "12|Glossy" gives "12" here and "Glossy" from
	 * getPageName, and an entry without '|' is returned whole by both. Callers need hasPages true,
	 * since pages[0] is read.
	 */
	final String getPageId() {

		String[] pages = this.getPageEntries();
		String item = pages[0];
		int where = item.indexOf('|');

		if(where >= 0)
			return item.substring(0, where);
		else
			return item;
	}

	final String getPageName() {

		String[] pages = this.getPageEntries();
		String item = pages[0];
		int where = item.indexOf('|');

		if(where >= 0)
			return item.substring(where + 1);
		else
			return item;
	}

	private String[] getPageEntries() {
		PrintCartController pcc = (PrintCartController) SnapfishPrints.modules.getModuleState(3);
		String[] pages = pcc.getProductOptionNames(this.pageIndex);
		return pages;
	}

	final boolean isValidated() {
		return this.validated;
	}
	
	/**
	 * Ends a password reminder exchange started by requestCode, which must have set
	 * activationListener.
	 */
	public final void finishVerification() {
		RegistrationFlow.this.state = IDLE;

		SnapfishPrints.network.detachActivationListener(this);

		RegistrationFlow.this.activationListener.reset();
		
	}

	final FieldSchema getSchema() {
		return this.schema;
	}

	private RegistrationCallback host = null;

	static String getClientId() {
		return SnapfishPrints.network.getClientId();
	}

	private static String getClientSecret() {
		return SnapfishPrints.network.getClientSecret();
	}

	/**
	 * resetState calls this before anything else is reset.
	 */
	public static void clearSession() {
		SnapfishPrints.network.saveSession("", "", "");
		SnapfishPrints.network.setAuthCode("");
	}

	/**
	 * Runs the full reset before switching modules, so the next screen sees none of the old data.
	 */
	final void restart() {
		this.resetState();
		SnapfishPrints.modules.setModuleState(1, 11);
		SnapfishPrints.modules.switchTo(1, -1);
	}

	/**
	 * Order matters here. The session is cleared and fresh data objects are created before host,
	 * cart and upload resets run, so none of them can see the old account.
	 */
	private void resetState() {

		// the account is reset
		RegistrationFlow.clearSession();

		// all device fields are blank as well
		this.clearChanges();
		this.localData = null;
		this.localData = new UserInfoParams();

		this.remoteData = null;
		this.remoteData = new UserInfoParams();

		this.flags = IDLE;

		this.validated = false;
		this.schema = null;

		// host is the callback given to the constructor and must not be null here.
		this.host.reset();

		// the product selection is cleared
		PrintCartController pcc = (PrintCartController) SnapfishPrints.modules.getModuleState(3);
		pcc.clearProduct();
		pcc.reset();

		// the upload manager is reset as well
		((UploadController) SnapfishPrints.modules.getModuleState(2)).reset();

		// an interrupted module is not resumed either
		SnapfishPrints.modules.clearSavedState();
	}

	/**
	 * Each device getter returns the text "null" when its property is missing or empty, so every
	 * one of the seven fields in submitRegistration has a value.
	 */
	private static String getImei() {
		String result = System.getProperty("com.sonyericsson.imei");
		if((result == null) || result.equals(""))
			result = "null";
		return result;
	}

	private static String getSubscriberNumber() {
		String result = System.getProperty("com.sonyericsson.sim.subscribernumber");
		if((result == null) || result.equals(""))
			result = "null";
		return result;
	}

	private static String getMobileCountryCode() {
		String result = System.getProperty("com.sonyericsson.net.mcc");
		if((result == null) || result.equals(""))
			result = "null";
		return result;
	}

	private static String getMobileNetworkCode() {
		String result = System.getProperty("com.sonyericsson.net.mnc");
		if((result == null) || result.equals(""))
			result = "null";
		return result;
	}

	private static String getCarrierCountryCode() {
		String result = System.getProperty("com.sonyericsson.net.cmcc");
		if((result == null) || result.equals(""))
			result = "null";
		return result;
	}

	private static String getCarrierNetworkCode() {
		String result = System.getProperty("com.sonyericsson.net.cmnc");
		if((result == null) || result.equals(""))
			result = "null";
		return result;
	}

	private static String getCarrierName() {
		String result = SnapfishPrints.getProperty("SnapfishPrints-Carrier");
		if((result == null) || result.equals(""))
			result = "null";
		return result;
	}

	
	public final void start(DispatchModule host) {

		this.dispatcher = host;

		SnapfishPrints.network.attachInitListener(this);

		ClientInitRequest initRequestDto = new ClientInitRequest();
		LanguageManager local = (LanguageManager) SnapfishPrints.modules.getModuleState(1);
		initRequestDto.setLocaleLanguage(local.getLanguage());

		initRequestDto.setVersion("1.0");
		initRequestDto.setApplicationId("SnapfishPrints");

		// state is set before sending, so an error is routed to the dispatcher; a reply arrives in
		// handleStartResponse.
		this.state = STARTING;
		SnapfishPrints.network.send(initRequestDto);
	}

	/**
	 * State is reset and the listener detached before the dispatcher is told, so it may start a
	 * new request from onResumeRequest.
	 */
	public final void handleStartResponse(ClientInitResponse responseDto) {

		this.state = IDLE;
		
		SnapfishPrints.network.detachInitListener(this);

		SnapfishPrints.network.setClientId(responseDto.getClientId());

		this.dispatcher.onResumeRequest();
	}

	/**
	 * Builds a device code of seven fields plus a hash and sends it with either the pending
	 * account or the client credentials; the reply goes to handleLoginResponse and errors reach
	 * resultListener through onError.
	 */
	public final void submitRegistration(RegistrationListener host, boolean familiarity) {
		this.resultListener = host;

		this.reuseSession = familiarity;

		// get the data
		String TAC = RegistrationFlow.getImei();
		String subscriber = RegistrationFlow.getSubscriberNumber();
		String MCC = RegistrationFlow.getMobileCountryCode();
		String MNC = RegistrationFlow.getMobileNetworkCode();
		String CMCC = RegistrationFlow.getCarrierCountryCode();
		String CMNC = RegistrationFlow.getCarrierNetworkCode();
		String OPNAME = RegistrationFlow.getCarrierName();

		// make sure the imei is all numerical
		TAC = RegistrationFlow.digitsOnly(TAC);

		// hash the string
		StringBuffer data = new StringBuffer();
		// The hash input is the seven values run together with no separators, followed by
		// sessionKey; an unset sessionKey is appended as the text "null" by StringBuffer.
		data.append(TAC).append(subscriber).append(MCC).append(MNC).append(CMCC).append(CMNC).append(OPNAME);
		data.append(this.sessionKey);
		// If hashing fails, hash is "" and the code ends with a bare comma.
		String hash = digest(data.toString(), null);

		// build the actual code
		data = new StringBuffer();
		// The code is the same seven values joined by commas with the hex hash last; since the
		// IMEI went through digitsOnly, a missing IMEI ("null") becomes an empty first field.
		data.append(TAC).append(',');
		data.append(subscriber).append(',');
		data.append(MCC).append(',');
		data.append(MNC).append(',');
		data.append(CMCC).append(',');
		data.append(CMNC).append(',');
		data.append(OPNAME).append(',');
		data.append(hash);
		
		// the id may be the session or the device
		
		ClientLoginOrRegisterRequest clientInfoDto = null;
		
		// Reusing the session needs a pending account, as its email and password are read here;
		// that request carries loginOnly false, while the client credentials path sends true.
		if (this.reuseSession) {
			UserInfo account = this.getAccount(2);
			clientInfoDto = RegistrationFlow.buildRequest(account.getEmail(), account.getPassword(), false);
		} else {
			clientInfoDto = RegistrationFlow.buildRequest(RegistrationFlow.getClientId(), RegistrationFlow.getClientSecret(), true);
		}

		clientInfoDto.setImei(data.toString());
		this.state = SUBMITTING;
		
		SnapfishPrints.network.attachSubmitListener(this);

		SnapfishPrints.network.send(clientInfoDto);
	}
	
	/**
	 * Country and language come from the cart's product size and family; app becomes the loginOnly
	 * field.
	 */
	private static ClientLoginOrRegisterRequest buildRequest(String id, String secret, boolean app) {
		
		ClientLoginOrRegisterRequest result = new ClientLoginOrRegisterRequest();

		result.setEmailAddr(id);
		result.setPassword(secret);
		result.setLoginOnly(app);
		result.setApplicationId("SnapfishPrints");
		
		PrintCartController pcc = (PrintCartController) SnapfishPrints.modules.getModuleState(3);

		result.setCountry(pcc.getProductSize());
		result.setLanguage(pcc.getProductFamily());

		return result;
	}

	/**
	 * Handles two replies: in RE_AUTHENTICATING only the auth string is kept and confirmStep
	 * continues; otherwise the returned locale is checked against the cart before resultListener
	 * is told.
	 */
	public final void handleLoginResponse(ClientLoginOrRegisterResponse responseDto) {


		if(this.state == RE_AUTHENTICATING) {

			this.state = IDLE;

			SnapfishPrints.network.detachSubmitListener(this);

			
			SnapfishPrints.network.setAuthCode(responseDto.getAuthString());

			RegistrationFlow.this.confirmStep.onContinue();

			return;
		}


		// extract the language and country
		String locale = responseDto.getCountry();

		String country = null;
		String language = null;
		int where = -1;

		// The locale must have '_' at index 2: "en_US" gives language "en" and country "US", while
		// "eng_US" or a missing locale leaves both null and ends in onError with code -10003.
		if((locale != null) && ((where = locale.indexOf('_')) == 2)) {
			language = locale.substring(0, where);
			country = locale.substring(where + 1);
		}

		// false if the returned country differs from the selected one
		boolean success = true;

		if((country != null) && !country.equals("") && (language != null) && !language.equals("")) {

			PrintCartController pcc = (PrintCartController) SnapfishPrints.modules.getModuleState(3);

			String code = pcc.getProductCode();

			// The country is compared without case, so "us" matches "US"; a mismatch still stores
			// the auth code and notifies, only with success false.
			if(!pcc.getProductSize().equalsIgnoreCase(country))
				success = false;
			else
				pcc.getProductFamily().equalsIgnoreCase(language);

			// a reused account's name and password are saved as the session
			if(this.reuseSession) {
				UserInfo local = this.getAccount(2);
				// The pending account was used for this login, so its email and password become
				// the saved session.
				SnapfishPrints.network.saveSession(local.getEmail(), local.getPassword(), "");
			}

			SnapfishPrints.network.setAuthCode(responseDto.getAuthString());
			this.state = IDLE;
			SnapfishPrints.network.detachSubmitListener(this);
			this.resultListener.onAccountResult(success, code, country, language);
			return;
		}

		// the locale could not be read
		this.onError(new NetworkError(-10003, SnapfishPrints.localization.getString2(77)));
	}

	final void requestUserInfo(RegistrationCallback step) {
		this.emailStep = step;
		
		SnapfishPrints.network.attachEmailListener(this);

		this.state = EMAIL_STEP;
		SnapfishPrints.network.requestUserInfo();
	}

	public final void handleProfileResponse(UserInfoResponse response) {

		// the call is completed from the email step
		this.state = IDLE;

		SnapfishPrints.network.detachEmailListener(this);

		// The server's data replaces remoteData whole and the flags are cleared, but localData
		// keeps any edits already made.
		this.remoteData = response.getUserInfoParams();

		// clear all change flags
		this.clearChanges();
		
		this.emailStep.proceed();
	}

	/**
	 * Sends localData as the update; before that, every part whose flags are clear is dropped,
	 * except the user info, which is replaced by the stored one.
	 */
	final void beginSubmit(RegistrationCallback captive) {
		this.verifyStep = captive;

		SnapfishPrints.network.attachVerifyListener(this);

		// unchanged account data is sent as stored, other unchanged parts are left out
		if (!this.hasProfileChanges()) {
			this.localData.setUserInfo(this.remoteData.getUserInfo());
		}

		if (!this.hasAccountChanges()) {
			this.localData.setCcInfo(null);
		}

		if (!this.deviceChanged) {
			this.localData.setBillingInfo(null);
		}

		if (!this.pictureChanged) {
			this.localData.setShippingInfo(null);
		}

		this.state = VERIFYING;
		
		// The reply goes to handleSubmitResult, which reads the same flags, so they must not
		// change while this request is in flight.
		SnapfishPrints.network.send(this.localData);
	}

	public final void handleSubmitResult(UpdateUserInfoResponse responseDto) {

		SnapfishPrints.network.detachVerifyListener(this);

		this.state = IDLE;

		SnapfishPrints.network.setAuthCode(responseDto.getAuthcode());

		// Only parts whose flags are set are merged into remoteData before all flags are cleared;
		// the new auth code is stored whatever was changed.
		if(this.hasProfileChanges()) {

			// the stored account is replaced by the submitted one
			this.remoteData.setUserInfo(this.localData.getUserInfo());

			// if the email or password have been edited, the session must be updated as well
			if(this.nameChanged ||  this.emailChanged)
				SnapfishPrints.network.saveSession(this.localData.getUserInfo().getEmail(), this.localData.getUserInfo().getPassword(), "");
		}

		if(this.hasAccountChanges()) {

			if(this.accountChanged) {
				// mask the data: drop the cvv2 and keep the last four digits of the number
				this.localData.getCcInfo().setCccvv2("");

				// Example: number "1234567890123456" is kept as "3456"; the number needs at least
				// four characters or substring throws.
				String number = this.localData.getCcInfo().getNumber();
				number = number.substring((number.length() - 4));
				this.localData.getCcInfo().setNumber(number);

				// store it
				this.remoteData.setCcInfo(this.localData.getCcInfo());
			} else if(this.cardChanged && (this.remoteData.getCcInfo() != null)) {
				// apply the submitted zip to the stored card, if there is one
				this.remoteData.getCcInfo().setZip(this.localData.getCcInfo().getZip());
			}
		}

		if(this.deviceChanged)
			this.remoteData.setBillingInfo(this.localData.getBillingInfo());

		if(this.pictureChanged)
			this.remoteData.setShippingInfo(this.localData.getShippingInfo());

		this.clearChanges();

		this.verifyStep.onReturn();
	}

	/**
	 * The code argument is sent as the email of a password reminder request; errors go to
	 * screen.onError, and finishVerification detaches and resets screen.
	 */
	final void requestCode(EmailEntryForm screen, String code) {

		this.activationListener = screen;
		
		SnapfishPrints.network.attachActivationListener(this);

		SendPasswordReminderRequest codeDto = new SendPasswordReminderRequest();
		codeDto.setEmail(code);

		this.state = ACTIVATING;
		SnapfishPrints.network.send(codeDto);
	}

	public final void handleTncResponse(GetTnCResponse responseDto) {
		this.state = IDLE;
		SnapfishPrints.network.detachSignoutListener(this);
		this.signoutStep.onResult(responseDto.getTnc());
	}

	/**
	 * Logs in with the client id as email and code as password, loginOnly true; state
	 * RE_AUTHENTICATING makes handleLoginResponse take its short path and onError call
	 * confirmStep.onFailure.
	 */
	final void sendVerifyCode(RegistrationCallback step, String code) {

		this.confirmStep = step;
		this.state = RE_AUTHENTICATING;
		boolean repeatRegistration = true;
		ClientLoginOrRegisterRequest request = RegistrationFlow.buildRequest(RegistrationFlow.getClientId(), code, repeatRegistration);
		SnapfishPrints.network.attachSubmitListener(this);
		SnapfishPrints.network.send(request);
	}

	final void requestAddressFormat(RegistrationCallback step) {

		this.accountStep = step;

		this.state = ACCOUNT_DATA_STEP;

		AddressFormatRequest requestDto = new AddressFormatRequest();
		
		PrintCartController cart =(PrintCartController)SnapfishPrints.modules.getModuleState(3);
		// The locale is family, '_', size; e.g. family "en" and size "US" give "en_US", the same
		// form handleLoginResponse splits.
		requestDto.setLocale(cart.getProductFamily()+"_"+cart.getProductSize());

		SnapfishPrints.network.attachAccountListener(this);
		
		SnapfishPrints.network.send(requestDto);
	}

	public final void handleValidation(ServerStatusResponse responseDto) {
		
		SnapfishPrints.network.detachAccountListener(this);

		// A new schema replaces any earlier one, and validated follows the result of its check.
		this.schema = new FieldSchema();

		// check the returned format
		boolean success = this.schema.check(responseDto.getFormat());

		// A failed check reports code -10003 with an empty message instead of resuming the step.
		if(success) {

			this.validated = true;
			this.accountStep.onResume();
		}
		else {

			this.validated = false;
			
			this.accountStep.onAlert(new NetworkError(-10003, ""));
		}
	}

	// common result handler

	public final void onError(NetworkError e) {

		// Only the callback of the request named by state is notified, after its listener is
		// detached; with state IDLE or an unknown tag nothing is notified, but state is still
		// reset below.
		switch(this.state) {
		case STARTING:

			SnapfishPrints.network.detachInitListener(this);

			this.dispatcher.onNetworkResult(e);
			break;
			
		case EMAIL_STEP:
			
			SnapfishPrints.network.detachEmailListener(this);
			this.emailStep.onNetworkUpdate(e);
			break;
			
		case SUBMITTING:
			
			SnapfishPrints.network.detachSubmitListener(this);
			this.resultListener.onServerResponse(e);
			break;
			
		case ACTIVATING:
			
			SnapfishPrints.network.detachActivationListener(this);
			this.activationListener.onError(e);
			break;
			
		case VERIFYING:
			
			SnapfishPrints.network.detachVerifyListener(this);
			this.verifyStep.onResult(e);
			break;
			
		case RE_AUTHENTICATING:
			
			SnapfishPrints.network.detachSubmitListener(this);
			this.confirmStep.onFailure(e);
			break;
			
		case SIGN_OUT:
			
			SnapfishPrints.network.detachSignoutListener(this);
			this.signoutStep.onMessage(e.describe());
			break;
			
			
		case ACCOUNT_DATA_STEP:
			
			SnapfishPrints.network.detachAccountListener(this);
			this.accountStep.onAlert(e);
			break;
		}

		// all errors go here so this is a good place to do this
		this.state = IDLE;
		
	}

	// misc

	private static String digitsOnly(String value) {

		// Keeps only characters Character.isDigit accepts: "35-12 34" gives "351234" and "null"
		// gives ""; value must not be null.
		StringBuffer target = new StringBuffer();

		for(int i = 0; i < value.length(); i++) {
			char datum = value.charAt(i);
			if(Character.isDigit(datum))
				target.append(datum);
		}

		return target.toString();
	}

	private String digest(String text, String single) {

		// Every failure returns "" rather than throwing, so callers get an empty hash.
		String result = "";

		byte[] input = text.getBytes();
		byte[] output = new byte[20]; // sha-1

		MessageDigest signer;

		// A non-empty single names the algorithm with no fallback; otherwise SHA-1 is tried, then
		// MD5.
		if((single != null) && !single.equals("")) {
			try {
				signer = MessageDigest.getInstance(single);
			} catch(NoSuchAlgorithmException e) {
				return result;
			}
		} else {

			try {
				signer = MessageDigest.getInstance("SHA-1");
			} catch(NoSuchAlgorithmException e) {

				try {
					signer = MessageDigest.getInstance("MD5");
				} catch(NoSuchAlgorithmException eNew) {
					return result;
				}
			}
		}

		try {
			signer.update(input, 0, input.length);
			// The 20-byte buffer matches the SHA-1 length, so that result is 40 hex characters.
			signer.digest(output, 0, output.length);
		} catch(DigestException e) {
			return result;
		}

		return RegistrationFlow.toHex(output);
	}

	private static String toHex(byte[] input) {

		StringBuffer output = new StringBuffer();

		for(int i = 0; i < input.length; i++) {

			// Masking with 0xFF maps a negative byte to 0 to 255, and values below 0x10 get a
			// leading '0', so each byte is two characters: -1 gives "ff", 10 gives "0a".
			int bite = input[i] & 0xFF;

			if(bite < 0x10)
				output.append('0');

			String cipherHex = Integer.toHexString(bite);

			output.append(cipherHex);
		}

		return output.toString();
	}}
