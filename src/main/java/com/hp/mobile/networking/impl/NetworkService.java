/*
 * Queues the app's remote calls and runs them strictly one after another on a worker thread
 * started by the constructor. send and the request methods pick a remote method name and the
 * listener currently in the matching slot, then append both to two parallel vectors. run takes the
 * oldest pair, wraps it in a ServerRequest and executes it outside the lock. cancel stops the
 * running request and empties the queue. The same object serves as the session: requests are given
 * it so they can read the client id and auth code, and the auth code is kept in storage across
 * restarts.
 */
package com.hp.mobile.networking.impl;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.networking.ErrorListener;
import com.hp.mobile.networking.NetworkError;
import com.hp.mobile.networking.RpcCall;
import com.hp.mobile.networking.dto.server.AddressFormatRequest;
import com.hp.mobile.networking.dto.server.ClientInitRequest;
import com.hp.mobile.networking.dto.server.ClientLoginOrRegisterRequest;
import com.hp.mobile.networking.dto.server.GetSitesPrintOptionsRequest;
import com.hp.mobile.networking.dto.server.PlaceSfPrintOrderRequest;
import com.hp.mobile.networking.dto.server.PriceOrderRequest;
import com.hp.mobile.networking.dto.server.PrintOptionsRequest;
import com.hp.mobile.networking.dto.server.SendPasswordReminderRequest;
import com.hp.mobile.networking.dto.server.SfAuthRequest;
import com.hp.mobile.networking.dto.server.UploadPhotoRequest;
import com.hp.mobile.networking.dto.server.UserInfoParams;

import java.util.Vector;

/**
 * Sends the app's requests to the photo service, one at a time, on its own worker thread.
 * Each operation has its own listener slot, set by the matching attach/add call before the
 * request is sent. The service is also the session: it puts itself into every request that
 * needs the client id or the auth code, and keeps the signed-in account in storage.
 */
public final class NetworkService extends RequestManager implements Runnable {

	/**
	 * Read once from the app property at construction; every queued request carries this same URL.
	 */
	private final String url;

	/**
	 * Each slot holds at most one listener, and attaching replaces the previous one. The slot is
	 * read when a request is queued, not when its reply arrives. So a queued request keeps the
	 * listener set at send time even if the slot changes afterwards. A slot with nothing attached
	 * queues null.
	 */
	private ErrorListener initListener;
	private ErrorListener submitListener;
	private ErrorListener emailListener;
	private ErrorListener verifyListener;
	private ErrorListener activationListener;
	private ErrorListener accountListener;
	private ErrorListener signoutListener;
	private ErrorListener catalogListener;
	private ErrorListener productsListener;
	private ErrorListener pricingListener;
	private ErrorListener orderListener;
	private ErrorListener placeOrderListener;
	private ErrorListener uploadListener;

	/** Requests not yet started, with their listeners at the same index. */
	private final Vector queue = new Vector();
	/**
	 * Kept in step with queue: enqueue and run add and remove at the same index under this
	 * object's lock, and cancel clears both together, so index 0 of each belongs to the same
	 * request.
	 */
	private final Vector queueListeners = new Vector();

	/**
	 * Set and cleared by the worker under the lock, so cancel sees either the request in progress
	 * or null.
	 */
	private ServerRequest current = null;

	public NetworkService() {
		url = SnapfishPrints.getProperty("SnapfishPrints-Server-URL");
		// A stored code restores the previous session; a missing one becomes "" so getters never
		// return null.
		String code = SnapfishPrints.storage.getString("authcode");
		authCode = code == null ? "" : code;
		// The worker starts here, so requests can be queued as soon as the constructor returns.
		new Thread(this).start();
	}

	public final void run() {
		while (true) {
			PendingRequest next;
			ErrorListener listener;
			synchronized (this) {
				while (queue.isEmpty()) {
					try {
						// Waits on this object's monitor until enqueue's notifyAll; an interrupt
						// ends the worker for good, after which queued requests are never run.
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// Oldest request first, with its listener from the same index.
				next = (PendingRequest) queue.elementAt(0);
				listener = (ErrorListener) queueListeners.elementAt(0);
				queue.removeElementAt(0);
				queueListeners.removeElementAt(0);
				Vector listeners = new Vector();
				listeners.addElement(listener);
				current = new ServerRequest(next, new Vector(), listeners);
			}
			// Runs outside the lock so send and cancel are not blocked while the request is in
			// progress. The next request starts only after execute returns, which keeps calls one
			// at a time.
			current.execute();
			synchronized (this) {
				current = null;
			}
		}
	}

	/**
	 * Holds the same monitor as run, so a request and its listener are appended atomically before
	 * the worker is woken.
	 */
	private synchronized void enqueue(String method, RpcCall request, ErrorListener listener) {
		queue.addElement(new PendingRequest(url, method, request));
		queueListeners.addElement(listener);
		notifyAll();
	}

	/**
	 * Stops the request on the wire and drops the ones still waiting; each of them reports
	 * error -10000 to its listener.
	 */
	public final void cancel() {
		// Listeners are copied and the queues cleared under the lock, but onError runs only after
		// the lock is released. A listener that sends a new request from onError can therefore
		// take the lock, and that new request is queued normally rather than dropped.
		Vector dropped;
		synchronized (this) {
			if (current != null) {
				current.cancel();
			}
			dropped = new Vector();
			for (int i = 0; i < queueListeners.size(); i++) {
				dropped.addElement(queueListeners.elementAt(i));
			}
			queue.removeAllElements();
			queueListeners.removeAllElements();
		}
		for (int i = 0; i < dropped.size(); i++) {
			((ErrorListener) dropped.elementAt(i)).onError(new NetworkError(-10000, ""));
		}
	}

	/**
	 * Sends a request; its type picks the operation and the listener that gets the reply.
	 */
	public final void send(RpcCall request) {
		// A request of any other type is ignored: nothing is queued and no listener hears back.
		if (request instanceof ClientInitRequest) {
			enqueue("clientInit", request, initListener);
		} else if (request instanceof ClientLoginOrRegisterRequest) {
			((ClientLoginOrRegisterRequest) request).setSession(this);
			// The request is given this service as its session before queuing, so it can read the
			// session values when it is written.
			enqueue("clientLoginOrRegister", request, submitListener);
		} else if (request instanceof UserInfoParams) {
			((UserInfoParams) request).setAuthSession(this);
			enqueue("updateSFUserInfo", request, verifyListener);
		} else if (request instanceof SendPasswordReminderRequest) {
			enqueue("sendPasswordReminder", request, activationListener);
		} else if (request instanceof AddressFormatRequest) {
			enqueue("getInternationalAddressFormat", request, accountListener);
		} else if (request instanceof UploadPhotoRequest) {
			((UploadPhotoRequest) request).setAuthInfo(this);
			enqueue("uploadPhoto", request, uploadListener);
		}
	}

	/**
	 * Asks for the signed-in account's stored user info.
	 */
	public final void requestUserInfo() {
		// Built here rather than passed in, since its only content is the session.
		SfAuthRequest request = new SfAuthRequest();
		request.setAuthInfo(this);
		enqueue("getSFUserInfo", request, emailListener);
	}

	public final void requestCatalog(GetSitesPrintOptionsRequest request) {
		request.setSession(this);
		enqueue("getCountries", request, catalogListener);
	}

	public final void requestProducts(PrintOptionsRequest request) {
		request.setAuthSession(this);
		enqueue("getSFPrintOptions", request, productsListener);
	}

	public final void requestPricing(PriceOrderRequest request) {
		// PriceOrderRequest.writeTo reads the auth code when the worker writes it, not now, so a
		// setAuthCode in between changes what is sent.
		request.setAuthInfo(this);
		enqueue("preparePriceOrder", request, pricingListener);
	}

	/**
	 * Same request type as requestPricing but a different remote method and listener slot, so the
	 * same object can ask for a quote or price the order for placing.
	 */
	public final void submitOrder(PriceOrderRequest request) {
		request.setAuthInfo(this);
		enqueue("priceSFPrintOrder", request, orderListener);
	}

	public final void placeOrder(PlaceSfPrintOrderRequest request) {
		request.setAuthInfo(this);
		enqueue("placeSFPrintOrder", request, placeOrderListener);
	}

	/**
	 * The saved account name, or "" when no account is signed in.
	 */
	public final String getClientId() {
		// "" stands for no saved account, so callers can test length instead of null.
		String id = SnapfishPrints.storage.getString("clientid");
		return id == null ? "" : id;
	}

	public final String getClientSecret() {
		String secret = SnapfishPrints.storage.getString("secret");
		return secret == null ? "" : secret;
	}

	/**
	 * Saves the account name and password; ("", "", "") forgets them. The third value is not
	 * kept: every caller passes "".
	 */
	public final void saveSession(String clientId, String secret, String unused) {
		// Stored as given; unlike setAuthCode, null is not turned into "" here.
		SnapfishPrints.storage.putString("clientid", clientId);
		SnapfishPrints.storage.putString("secret", secret);
	}

	/**
	 * Keeps the client id that ClientInit handed out.
	 */
	public final void setClientId(long clientId) {
		// Kept only in memory in the inherited field; unlike the auth code it is not written to
		// storage.
		this.clientId = clientId;
	}

	/**
	 * Keeps the auth code of the signed-in account, in storage too; "" ends the session.
	 */
	public final void setAuthCode(String code) {
		// Null becomes "" both in memory and in storage, so the constructor reads back the same
		// value on the next start.
		authCode = code == null ? "" : code;
		SnapfishPrints.storage.putString("authcode", authCode);
	}

	public final void attachInitListener(ErrorListener l) { initListener = l; }
	/**
	 * Clears the slot only when the same listener is still attached, so an earlier owner's detach
	 * cannot remove a listener attached after it.
	 */
	public final void detachInitListener(ErrorListener l) { if (initListener == l) initListener = null; }
	public final void attachSubmitListener(ErrorListener l) { submitListener = l; }
	public final void detachSubmitListener(ErrorListener l) { if (submitListener == l) submitListener = null; }
	public final void attachEmailListener(ErrorListener l) { emailListener = l; }
	public final void detachEmailListener(ErrorListener l) { if (emailListener == l) emailListener = null; }
	public final void attachVerifyListener(ErrorListener l) { verifyListener = l; }
	public final void detachVerifyListener(ErrorListener l) { if (verifyListener == l) verifyListener = null; }
	public final void attachActivationListener(ErrorListener l) { activationListener = l; }
	public final void detachActivationListener(ErrorListener l) { if (activationListener == l) activationListener = null; }
	public final void attachAccountListener(ErrorListener l) { accountListener = l; }
	public final void detachAccountListener(ErrorListener l) { if (accountListener == l) accountListener = null; }
	public final void detachSignoutListener(ErrorListener l) { if (signoutListener == l) signoutListener = null; }
	/**
	 * The add and remove pairs follow the attach and detach rule: add replaces the slot, and
	 * remove clears it only on a match.
	 */
	public final void addCatalogListener(ErrorListener l) { catalogListener = l; }
	public final void removeCatalogListener(ErrorListener l) { if (catalogListener == l) catalogListener = null; }
	public final void addProductsListener(ErrorListener l) { productsListener = l; }
	public final void removeProductsListener(ErrorListener l) { if (productsListener == l) productsListener = null; }
	public final void addPricingListener(ErrorListener l) { pricingListener = l; }
	public final void removePricingListener(ErrorListener l) { if (pricingListener == l) pricingListener = null; }
	public final void addOrderListener(ErrorListener l) { orderListener = l; }
	public final void removeOrderListener(ErrorListener l) { if (orderListener == l) orderListener = null; }
	public final void addPlaceOrderListener(ErrorListener l) { placeOrderListener = l; }
	public final void removePlaceOrderListener(ErrorListener l) { if (placeOrderListener == l) placeOrderListener = null; }
	/**
	 * These two manage the upload slot used by send for UploadPhotoRequest.
	 */
	public final void addListener(ErrorListener l) { uploadListener = l; }
	public final void removeListener(ErrorListener l) { if (uploadListener == l) uploadListener = null; }
}
