package com.hp.mobile.modules.registration;

import com.hp.mobile.networking.NetworkError;

/**
 * This interface receives results from the registration server.
 */
public interface RegistrationListener
{
	/**
	 * Called with the error describing a failed request.
	 *
	 * @param message Identifies the error condition.
	 */
	void onServerResponse(NetworkError message);

	/**
	 * Called with the account details returned for a request.
	 */
	void onAccountResult(boolean hasPassword, String accountId, String sessionId, String movieId);
}
