/*
 * Parsed result of a pricing call: a total, a count taken from _missingUserInfo, an optional
 * nested UserInfoParams, and the status code and detail stored through the NetworkError setters.
 * parse reads keyed entries until in.a() returns 'z' and chooses how to read each value from the
 * next character: 'D', 'I', 'S', 'M' or 'V'.
 */
package com.hp.mobile.networking.dto.server;

import java.io.IOException;

import com.caucho.hessian.micro.HessianReplyInput;
import com.hp.mobile.networking.NetworkError;

/*
 * Deserialized Class
 */
public final class PricingResponse extends NetworkError {

	private UserInfoParams userInfoParams;
	private double total;
	private int missingUserInfo;

	public UserInfoParams getUserInfoParams() {
		return userInfoParams;
	}

	public int getMissingUserInfo() {
		return missingUserInfo;
	}

	public double getTotal() {
		return total;
	}

	public static PricingResponse parse(HessianReplyInput in) throws IOException {
		PricingResponse rst = new PricingResponse();

		int ch = 'a';

		while (ch != 'z') {
			ch = in.a();

			if (ch == 'z')
				 return rst;
			

			switch (ch) {
			case 'S': {
				String key = in.b();

				switch (in.a()) {
				case 'D': {
					double d = in.d();

					// Shipping and handling and subtotal are read so the input moves on, but only
					// _total is stored.
					if (key.equals("_shippingAndHandling"))
						break;

					if (key.equals("_subTotal"))
						break;

					if (key.equals("_total"))
						rst.total = d;

					break;
				}
				case 'I': {
					// One Integer read serves two keys: statusCode goes to setCode, and
					// _missingUserInfo is unboxed into the field.
					Integer statusCode = in.c();

					if (key.equals("statusCode"))
						rst.setCode(statusCode.intValue());

					if (key.equals("_missingUserInfo"))
						rst.missingUserInfo = statusCode;

					break;
				}
				case 'S': {
					String statusString = in.b();

					if (key.equals("statusString"))
						rst.setDetail(statusString);

					break;
				}
				case 'M': {
					in.a(1L);
					String v = in.b();

					if (key.equals("userInfoParams"))
						rst.userInfoParams = UserInfoParams.parse(in);

					break;
				}
				case 'V': {
					in.a(1L);
					String type = in.b();
					in.a(1L);
					Integer number = in.c();

					// A negative count throws here instead of quietly reading no promotions.
					if (number.intValue() < 0)
						throw new IOException("Invalid list length: " + number.intValue());

					// Promotions are read to consume them but not kept
					if (type.indexOf("SFPromotion") >= 0) {
						for (int i = 0; i < number.intValue(); i++) {
							Promotion.parse(in);
						}
						in.a(1L);
					}

					break;
				}
				}

				break;
			}
			}

		}

		return rst;
	}

}
