package com.hp.mobile.networking.dto.server;

import com.hp.mobile.networking.RpcCall;
import com.hp.mobile.networking.impl.RequestManager;
import java.io.IOException;

/**
 * Requests the print options of the sites
 * 
 */
public final class GetSitesPrintOptionsRequest implements RpcCall {
	/** The current login session */
	private RequestManager session;

	/**
	 * @return The full class path
	 */
	public final String getMethod() {
		return "com.mercury.services.dto.GetSitesPrintOptionsRequest";
	}

	/**
	 * @param session
	 *            The session
	 */
	public final void setSession(RequestManager session) {
		this.session = session;
	}

	/**
	 * This function will write the request to the output
	 * 
	 * @param out
	 *            The output
	 * @throws IOException
	 *             is thrown on failure
	 */
	public final void writeTo(com.caucho.hessian.micro.MicroHessianOutput out) throws IOException {
		out.c(getMethod());
		out.b("_id");
		// The session supplies the _id value, so setSession must be called before writeTo, or the
		// write throws.
		out.a(session.getClientInitId());
		// This closes the object opened by out.c.
		out.e();
	}
}
