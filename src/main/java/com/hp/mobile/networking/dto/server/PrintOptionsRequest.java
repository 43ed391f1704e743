/*
 * Print options request: writeTo passes the method name to out.c(), then the authcode and language
 * pairs to out.b(), then calls out.e(). setAuthSession must be called before writeTo, since
 * writeTo calls getAuthCode on the stored session and a null session throws NullPointerException.
 */
package com.hp.mobile.networking.dto.server;

import java.io.IOException;

import com.caucho.hessian.micro.MicroHessianOutput;
import com.hp.mobile.networking.RpcCall;
import com.hp.mobile.networking.impl.RequestManager;

public final class PrintOptionsRequest implements RpcCall {

	private RequestManager authSession;
	private String language;

	public String getMethod() {
		return "com.mercury.services.dto.GetSFPrintOptionsRequest";
	}

	public void setAuthSession(RequestManager authSession) {
		this.authSession = authSession;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void writeTo(MicroHessianOutput out) throws IOException {
		out.c(this.getMethod());

		out.b("authcode");
		out.b(authSession.getAuthCode());

		out.b("language");
		out.b(language);

		out.e();
	}
}
