package com.hp.mobile.networking.dto.server;

import com.hp.mobile.networking.RpcCall;
import com.hp.mobile.networking.impl.RequestManager;
import java.io.IOException;

/**
 * A message used to initiate a user login or to register a new user
 * 
 */
public final class ClientLoginOrRegisterRequest implements RpcCall {
	/** Password */
	private String password;
	/** Email */
	private String emailAddr;
	/** Language */
	private String language;
	/** Country */
	private String country;
	/** IMEI/UUID/MAC */
	private String imei;
	/** Login only flag */
	private boolean loginOnly;
	/** Application id/version */
	private String applicationId;
	/** The current login session */
	private RequestManager session;

	/**
	 * @return The full class path
	 */
	public final String getMethod() {
		return "com.mercury.services.dto.ClientLoginOrRegisterRequest";
	}

	/**
	 * @param session
	 *            Save the session object
	 */
	public final void setSession(RequestManager session) {
		this.session = session;
	}

	/**
	 * @param country
	 *            The country
	 */
	public final void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @param imei
	 *            The Imei/UUID/MAC
	 */
	public final void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * @param loginOnly
	 *            The request will be only for getting token
	 */
	public final void setLoginOnly(boolean loginOnly) {
		this.loginOnly = loginOnly;
	}

	/**
	 * @param applicationId
	 *            The application id/version
	 */
	public final void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	/**
	 * @param password
	 *            Set the password
	 */
	public final void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param emailAddr
	 *            Set the email address
	 */
	public final void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}

	/**
	 * @param language
	 *            Set the language
	 */
	public final void setLanguage(String language) {
		this.language = language;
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
		// _id comes from the session, so setSession must be called before writeTo, or the write
		// throws.
		out.b("_id");
		out.a(session.getClientInitId());
		out.b("country");
		out.b(country);
		out.b("language");
		out.b(language);
		out.b("emailAddr");
		out.b(emailAddr);
		out.b("password");
		// The password is written as given, and null is passed through when it is unset.
		out.b(password);
		// The device id goes under "_imei", with an underscore, unlike the other keys.
		out.b("_imei");
		out.b(imei);
		out.b("loginonly");
		// loginOnly is written as a boolean, and it is false by default when never set.
		out.a(loginOnly);
		out.b("applicationId");
		out.b(applicationId);
		// This closes the object opened by out.c; any field added must be written before it.
		out.e();
	}
}
