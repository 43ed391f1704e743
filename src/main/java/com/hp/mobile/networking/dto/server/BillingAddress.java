package com.hp.mobile.networking.dto.server;

import com.hp.mobile.networking.RpcCall;
import java.io.IOException;

/**
 * Holds the billing address information
 * 
 */
public final class BillingAddress implements RpcCall {
	/** First address line */
	protected String addr1;
	/** Second address line */
	protected String addr2;
	/** City */
	protected String city;
	/** State name */
	protected String state;
	/** Country name */
	protected String country;
	/** First name */
	protected String fname;
	/** Last name */
	protected String lname;

	/**
	 * @return The full class path
	 */
	public final String getMethod() {
		return "com.mercury.services.dto.SFBillingAddress";
	}

	/**
	 * This function will write the fields to the output
	 * 
	 * @param out
	 *            The output
	 * @throws IOException
	 *             is thrown on failure
	 */
	public final void writeTo(com.caucho.hessian.micro.MicroHessianOutput out) throws IOException {
		out.c(getMethod());
		// Keys and values alternate, and parse matches these exact key names, so a rename must
		// change both sides.
		out.b("addr1");
		out.b(addr1);
		out.b("addr2");
		out.b(addr2);
		out.b("city");
		out.b(city);
		out.b("state");
		out.b(state);
		out.b("country");
		out.b(country);
		out.b("fname");
		out.b(fname);
		out.b("lname");
		out.b(lname);
		out.e();
	}

	/**
	 * Extract the parametered message from the response
	 * 
	 * @param in
	 *            The response
	 * @return The response
	 * @throws IOException
	 *             is thrown on failure
	 */
	public static BillingAddress parse(com.caucho.hessian.micro.HessianReplyInput in) throws IOException {
		BillingAddress to = new BillingAddress();
		// Any value other than 'z' works as the seed, because the loop reads the real tag before
		// it tests it.
		int tag = 0x3f;
		while (tag != 'z') {
			tag = in.a();
			if (tag == 'z') {
				break;
			}
			switch (tag) {
			case 'S': {
				String key = in.b();
				// Only string values are stored, so a key whose value has another type leaves that
				// field null.
				switch (in.a()) {
				case 'S': {
					String value = in.b();
					// The checks are independent ifs, so a key repeated in the stream leaves its
					// last value in the field.
					if (key.equals("addr1")) {
						to.addr1 = value;
					}
					if (key.equals("addr2")) {
						to.addr2 = value;
					}
					if (key.equals("city")) {
						to.city = value;
					}
					if (key.equals("state")) {
						to.state = value;
					}
					if (key.equals("country")) {
						to.country = value;
					}
					if (key.equals("fname")) {
						to.fname = value;
					}
					if (key.equals("lname")) {
						to.lname = value;
					}
				}
					break;
				}
			}
				break;
			}
		}
		return to;
	}
}
