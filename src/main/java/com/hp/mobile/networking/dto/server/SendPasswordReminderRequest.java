package com.hp.mobile.networking.dto.server;

import com.hp.mobile.networking.RpcCall;
import java.io.IOException;

/**
 * A message used to ask for a password reminder
 * 
 */
public final class SendPasswordReminderRequest implements RpcCall {
	/** Email */
	private String email;

	/**
	 * @return The full class path
	 */
	public final String getMethod() {
		return "com.mercury.services.dto.SendPasswordReminderRequest";
	}

	/**
	 * @param email
	 *            The email to fill
	 */
	public final void setEmail(String email) {
		this.email = email;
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
		// The request is written as an object named by getMethod, with a single email field.
		out.c(getMethod());
		out.b("email");
		// A null email is passed to the writer unchanged.
		out.b(email);
		out.e();
	}
}
