package com.hp.mobile.networking.impl;

import com.hp.mobile.networking.RpcCall;

/**
 * One call waiting for ServerRequest: where it goes, the remote method, and the request itself.
 */
final class PendingRequest {

	final String url;

	final String remoteMethod;

	final RpcCall request;

	/**
	 * Holds its three values as given; nothing here checks them for null.
	 */
	PendingRequest(String url, String remoteMethod, RpcCall request) {
		this.url = url;
		this.remoteMethod = remoteMethod;
		this.request = request;
	}
}
