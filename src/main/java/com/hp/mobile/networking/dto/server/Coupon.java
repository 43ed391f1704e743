/*
 * Coupon data in four string fields that writeTo passes to out.b() as name and value pairs and
 * that parse rebuilds from a reply. Unlike Address.writeTo, this writeTo makes no out.c() or
 * out.e() call around the pairs.
 */
package com.hp.mobile.networking.dto.server;

import java.io.IOException;

import com.caucho.hessian.micro.HessianReplyInput;
import com.caucho.hessian.micro.MicroHessianOutput;
import com.hp.mobile.networking.RpcCall;

public final class Coupon implements RpcCall {

	protected String couponCode;
	protected String description;
	protected String discount;
	protected String status;

	public String getMethod() {
		return "com.mercury.services.dto.SFCoupon";
	}

	public void writeTo(MicroHessianOutput out) throws IOException {
		out.b("couponcode");
		out.b(couponCode);

		out.b("description");
		out.b(description);

		out.b("discount");
		out.b(discount);

		out.b("status");
		out.b(status);

	}

	public static Coupon parse(HessianReplyInput in) throws IOException {
		Coupon rst = new Coupon();

		int ch = 'a';

		while (ch != 'z') {
			ch = in.a();

			if (ch == 'z')
				 return rst;

			switch (ch) {
			case 'S': {
				String key = in.b();

				switch (in.a()) {
				case 'S': {
					String v = in.b();

					// Each key is tested separately and matched exactly; a key outside the four
					// names is read and dropped, leaving that field null.
					if (key.equals("couponcode"))
						rst.couponCode = v;
					if (key.equals("description"))
						rst.description = v;
					if (key.equals("discount"))
						rst.discount = v;
					if (key.equals("status"))
						rst.status = v;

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
