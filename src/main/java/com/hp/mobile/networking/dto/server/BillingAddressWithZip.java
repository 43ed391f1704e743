package com.hp.mobile.networking.dto.server;

import com.hp.mobile.networking.RpcCall;
import java.io.IOException;

/**
 * Holds the billing address information
 * 
 */
public final class BillingAddressWithZip implements RpcCall {
	/** First address line */
	protected String addr1;
	/** Second address line */
	protected String addr2;
	/** City */
	protected String city;
	/** State */
	protected String state;
	/** Country */
	protected String country;
	/** First name */
	protected String fname;
	/** Last name */
	protected String lname;
	/** Zip code */
	private String zip;

	/**
	 * @return The full class path
	 */
	@Override
	public final String getMethod() {
		return "com.mercury.services.dto.SFBillingAddressWithZip";
	}

	/**
	 * @return Address line 1
	 */
	public final String getAddr1() {
		return addr1;
	}

	/**
	 * @param addr1
	 *            The address line
	 */
	public final void setAddr1(String addr1) {
		this.addr1 = addr1;
	}

	/**
	 * @return Address line 2
	 */
	public final String getAddr2() {
		return addr2;
	}

	/**
	 * @param addr2
	 *            The address line
	 */
	public final void setAddr2(String addr2) {
		this.addr2 = addr2;
	}

	/**
	 * @return The city
	 */
	public final String getCity() {
		return city;
	}

	/**
	 * @param city
	 *            The city
	 */
	public final void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return The country
	 */
	public final String getCountry() {
		return country;
	}

	/**
	 * @param country
	 *            The country
	 */
	public final void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @return The state
	 */
	public final String getState() {
		return state;
	}

	/**
	 * @param state
	 *            The state
	 */
	public final void setState(String state) {
		this.state = state;
	}

	/**
	 * @return The zip code
	 */
	public final String getZip() {
		return zip;
	}

	/**
	 * @param zip
	 *            The zip code
	 */
	public final void setZip(String zip) {
		this.zip = zip;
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
		// The key names must match the ones parse looks for, or that field comes back null on the
		// other side.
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
		out.b("zip");
		out.b(zip);
		// This closes the object opened by out.c, so every field has to be written before it.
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
	public static BillingAddressWithZip parse(com.caucho.hessian.micro.HessianReplyInput in) throws IOException {
		BillingAddressWithZip to = new BillingAddressWithZip();
		// Any seed other than 'z' makes the loop run until the stream sends its end tag.
		int tag = 0x3f;
		while (tag != 'z') {
			tag = in.a();
			if (tag == 'z') {
				break;
			}
			switch (tag) {
			case 'S': {
				String key = in.b();
				// Only string values are handled, so any other value type is skipped and leaves
				// its field unset.
				switch (in.a()) {
				case 'S': {
					String value = in.b();
					if (key.equals("addr1")) {
						to.setAddr1(value);
					}
					if (key.equals("addr2")) {
						to.setAddr2(value);
					}
					if (key.equals("city")) {
						to.setCity(value);
					}
					if (key.equals("state")) {
						to.setState(value);
					}
					if (key.equals("country")) {
						to.setCountry(value);
					}
					if (key.equals("fname")) {
						// fname and lname have no setters, so they are assigned directly.
						to.fname = value;
					}
					if (key.equals("lname")) {
						to.lname = value;
					}
					if (key.equals("zip")) {
						to.setZip(value);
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
