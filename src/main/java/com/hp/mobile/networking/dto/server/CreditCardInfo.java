package com.hp.mobile.networking.dto.server;

import com.hp.mobile.networking.RpcCall;
import java.io.IOException;

/**
 * Holds the information about a credit card
 * 
 */
public final class CreditCardInfo implements RpcCall {
	/** Credit card number */
	protected String number;

	/** Credit card verification number */
	private String cccvv2;

	/** Credit card expiration month */
	protected String expMonth;

	/** Credit card expiration year */
	protected String expYear;

	/** Holder name */
	protected String name;

	/** Credit card ZIP/postal code */
	protected String zip;
	/** Switch card issue number */
	protected String issueNumber;
	/** Switch card start month */
	protected String switchStartMonth;
	/** Switch card start year */
	protected String switchStartYear;

	/**
	 * @return The full class path
	 */
	public final String getMethod() {
		return "com.mercury.services.dto.SFCCInfo";
	}

	/**
	 * @return The card number
	 */
	public final String getNumber() {
		return number;
	}

	/**
	 * @param number
	 *            The card number
	 */
	public final void setNumber(String number) {
		this.number = number;
	}

	/**
	 * @return The security code
	 */
	public final String getCccvv2() {
		return cccvv2;
	}

	/**
	 * @param cccvv2
	 *            The security code to set
	 */
	public final void setCccvv2(String cccvv2) {
		this.cccvv2 = cccvv2;
	}

	/**
	 * @return The expiring month
	 */
	public final String getExpMonth() {
		return expMonth;
	}

	/**
	 * @param expMonth
	 *            The expiring month
	 */
	public final void setExpMonth(String expMonth) {
		this.expMonth = expMonth;
	}

	/**
	 * @return The expiring year
	 */
	public final String getExpYear() {
		return expYear;
	}

	/**
	 * @param expYear
	 *            The expiring year
	 */
	public final void setExpYear(String expYear) {
		this.expYear = expYear;
	}

	/**
	 * @return The card holder
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The card holder
	 */
	public final void setName(String name) {
		this.name = name;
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
		out.b("number");
		out.b(number);
		// The security code is sent in the same object as the card number.
		out.b("cccvv2");
		out.b(cccvv2);
		// The wire keys are lowercase ("expmonth", "issuenumber"), unlike the field names, and
		// parse has to use the same spelling.
		out.b("expmonth");
		out.b(expMonth);
		out.b("expyear");
		out.b(expYear);
		out.b("name");
		out.b(name);
		out.b("zip");
		out.b(zip);
		// The issue number and switch start date have no setters, so from outside this class they
		// are sent null unless a parse filled them.
		out.b("issuenumber");
		out.b(issueNumber);
		out.b("switchstartmonth");
		out.b(switchStartMonth);
		out.b("switchstartyear");
		out.b(switchStartYear);
		// This closes the object opened by out.c, so every field must be written before it.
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
	public static CreditCardInfo parse(com.caucho.hessian.micro.HessianReplyInput in) throws IOException {
		CreditCardInfo to = new CreditCardInfo();
		int tag = 0x3f;
		while (tag != 'z') {
			tag = in.a();
			if (tag == 'z') {
				break;
			}
			switch (tag) {
			case 'S': {
				String key = in.b();
				// Only string values are read, so a key with any other value type leaves its field
				// null.
				switch (in.a()) {
				case 'S': {
					String value = in.b();
					// The checks are independent ifs, so when a key repeats, its last value is
					// kept.
					if (key.equals("number")) {
						to.setNumber(value);
					}
					if (key.equals("cccvv2")) {
						to.setCccvv2(value);
					}
					if (key.equals("expmonth")) {
						to.setExpMonth(value);
					}
					if (key.equals("expyear")) {
						to.setExpYear(value);
					}
					if (key.equals("name")) {
						to.setName(value);
					}
					if (key.equals("zip")) {
						to.setZip(value);
					}
					if (key.equals("issuenumber")) {
						to.issueNumber = value;
					}
					if (key.equals("switchstartmonth")) {
						to.switchStartMonth = value;
					}
					if (key.equals("switchstartyear")) {
						to.switchStartYear = value;
					}
				}
					break;
				}
				break;
			}
			}
		}
		return to;
	}
}
