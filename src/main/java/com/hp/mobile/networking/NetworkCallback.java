/*
 * Callback type adding nothing beyond ErrorListener's onError method.
 */
package com.hp.mobile.networking;

public interface NetworkCallback extends ErrorListener {

}
