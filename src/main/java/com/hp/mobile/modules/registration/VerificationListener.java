/*
 * Callback pair for a verification result token or its dismissal.
 */
package com.hp.mobile.modules.registration;

public interface VerificationListener {

	void onResult(String token);

	void onDismiss();
}
