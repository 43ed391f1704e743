/*
 * Callback that receives a NetworkError; the listener interfaces shown here extend it.
 */
package com.hp.mobile.networking;

public interface ErrorListener {

	public void onError(NetworkError networkError);

}
