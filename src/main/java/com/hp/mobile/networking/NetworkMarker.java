/*
 * Empty marker interface that declares no methods and extends nothing.
 */
package com.hp.mobile.networking;

public interface NetworkMarker {

}
