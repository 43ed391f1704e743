package com.hp.mobile.networking.impl;

/**
 * The login session that requests carry: the client id handed out by ClientInit (written as
 * "_id") and the auth code handed out by a login or a profile update (written as "authcode").
 */
public class RequestManager {

	/**
	 * Both start unset, at 0 and empty; only this package or subclasses can change them.
	 */
	protected long clientId = 0;

	protected String authCode = "";

	public final long getClientInitId() {
		return clientId;
	}

	public final String getAuthCode() {
		return authCode;
	}
}
