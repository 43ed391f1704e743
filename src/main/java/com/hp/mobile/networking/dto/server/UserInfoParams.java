/*
 * Bundles a user, a shipping address, card data, a billing address and an auth request into one
 * object that goes to and comes from the server. writeTo nests each part's own writeTo inside this
 * object's out.c() and out.e() calls. parse sends each nested map to the matching type's parse
 * according to its key. setAuthSession creates the auth part lazily and keeps reusing that one
 * object.
 */
package com.hp.mobile.networking.dto.server;

import java.io.IOException;

import com.caucho.hessian.micro.HessianReplyInput;
import com.caucho.hessian.micro.MicroHessianOutput;
import com.hp.mobile.networking.RpcCall;
import com.hp.mobile.networking.impl.RequestManager;

/**
 * Wraps user, shipping, card, billing and auth data. Each is written as a nested object, or as
 * writeNull() when null.
 */
public final class UserInfoParams implements RpcCall {
	private UserInfo userInfo;
	private Address shippingInfo;
	private CreditCardInfo ccInfo;
	private BillingAddressWithZip billingInfo;
	/**
	 * Has no getter or setter of its own; only setAuthSession and parse assign it.
	 */
	private SfAuthRequest authcode;

	public String getMethod() {
		return "com.mercury.services.dto.SFUserInfoParams";
	}

	/**
	 * Creates the auth request on the first call and only updates it afterwards, so repeated calls
	 * keep the same SfAuthRequest.
	 */
	public void setAuthSession(RequestManager authSession) {
		if (authcode == null)
			authcode = new SfAuthRequest();

		authcode.setAuthInfo(authSession);
	}

	public BillingAddressWithZip getBillingInfo() {
		return billingInfo;
	}

	public void setBillingInfo(BillingAddressWithZip billingInfo) {
		this.billingInfo = billingInfo;
	}

	public CreditCardInfo getCcInfo() {
		return ccInfo;
	}

	public void setCcInfo(CreditCardInfo ccInfo) {
		this.ccInfo = ccInfo;
	}

	public Address getShippingInfo() {
		return shippingInfo;
	}

	public void setShippingInfo(Address shippingInfo) {
		this.shippingInfo = shippingInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Field order here is the wire order. Every field is always present, so a null one is written
	 * as writeNull() and not left out.
	 */
	public void writeTo(MicroHessianOutput out) throws IOException {
		out.c(this.getMethod());
		out.b("userInfo");
		if (userInfo == null)
			out.writeNull();
		else
			this.userInfo.writeTo(out);

		out.b("shippingInfo");
		if (shippingInfo == null)
			out.writeNull();
		else
			this.shippingInfo.writeTo(out);

		out.b("ccInfo");
		if (ccInfo == null)
			out.writeNull();
		else
			this.ccInfo.writeTo(out);

		out.b("billingInfo");
		if (billingInfo == null)
			out.writeNull();
		else
			this.billingInfo.writeTo(out);

		out.b("authcode");
		if (authcode == null)
			out.writeNull();
		else
			authcode.writeTo(out);

		out.e();
	}

	public static UserInfoParams parse(HessianReplyInput in) throws IOException {
		UserInfoParams rst = new UserInfoParams();

		int ch = 'a';

		while (ch != 'z') {
			ch = in.a();

			if (ch == 'z')
				 return rst;
			

			switch (ch) {
			case 'S': {
				String key = in.b();

				switch (in.a()) {
				case 'M': {
					// The string returned after in.a(1L) is not used; the key, not that string,
					// decides which parser runs.
					in.a(1L);
					String v = in.b();

					// Address.parse and UserInfo.parse read from the same input until their own
					// 'z', after which this loop resumes with the next key.
					if (key.equals("ccInfo"))
						rst.setCcInfo(CreditCardInfo.parse(in));

					else if (key.equals("billingInfo"))
						rst.setBillingInfo(BillingAddressWithZip.parse(in));

					else if (key.equals("shippingInfo"))
						rst.setShippingInfo(Address.parse(in));

					else if (key.equals("userInfo"))
						rst.setUserInfo(UserInfo.parse(in));
					else if (key.equals("authcode"))
						rst.authcode = SfAuthRequest.parse(in);
				}

				}

				break;
			}
			}

		}

		return rst;
	}

}
