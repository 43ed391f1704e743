/*
 * Two-method callback signalling completion, or failure with a message string.
 */
package com.hp.mobile.modules.prints;

public interface PrintCallback {
	
	void onFinished();
	void onError(String message);
	
}
