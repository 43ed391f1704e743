package com.hp.mobile.modules.prints;

import com.hp.mobile.networking.ErrorListener;
import com.hp.mobile.networking.dto.server.GetCountryResponse;
import com.hp.mobile.networking.dto.server.LoginResponse;
import com.hp.mobile.networking.dto.server.PlaceOrderResponse;
import com.hp.mobile.networking.dto.server.PriceSfPrintOrderResponse;
import com.hp.mobile.networking.dto.server.PricingResponse;

/**
 * Receives the replies of the print module's requests: catalog, products, price quote, order
 * pricing and order placement.
 */
public interface PrintsListener extends ErrorListener {

	/**
	 * One callback per reply type; an implementation must provide all five as well as the
	 * ErrorListener methods.
	 */
	public void onCatalogLoaded(GetCountryResponse response);

	public void onProductsLoaded(LoginResponse response);

	public void saveOrderInfo(PriceSfPrintOrderResponse response);

	public void onDetailsLoaded(PlaceOrderResponse response);

	public void onRegistrationResult(PricingResponse response);
}
