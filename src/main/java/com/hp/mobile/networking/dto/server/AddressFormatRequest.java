package com.hp.mobile.networking.dto.server;

import java.io.IOException;

import com.caucho.hessian.micro.MicroHessianOutput;
import com.hp.mobile.networking.RpcCall;

/**
 * Asks for the address format of a locale; the reply is GetInternationalAddressFormatResponse
 * (ServerStatusResponse).
 * <p>
 * Wire form: M t "com.mercury.services.dto.GetInternationalAddressFormatRequest"
 * "locale" S ("ll_CC", e.g. "en_US") z
 */
public final class AddressFormatRequest implements RpcCall {

	private String locale;

	public String getMethod() {
		return "com.mercury.services.dto.GetInternationalAddressFormatRequest";
	}

	/**
	 * Must be set before writeTo, in the "ll_CC" form shown above.
	 */
	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * NetworkService.send queues this as getInternationalAddressFormat, with the account listener.
	 */
	public void writeTo(MicroHessianOutput out) throws IOException {
		out.c(this.getMethod());

		out.b("locale");
		out.b(locale);

		out.e();
	}
}
