/*
 * A tax rate for one state, passed to the output as the method name plus two pairs and rebuilt
 * from a reply. parse returns null unless in.a() first yields 'M' then 't', then reads keyed
 * entries until 'z', taking rate from a 'D' value and state from an 'S' value.
 */
package com.hp.mobile.networking.dto.server;

import java.io.IOException;

import com.caucho.hessian.micro.HessianReplyInput;
import com.caucho.hessian.micro.MicroHessianOutput;
import com.hp.mobile.networking.RpcCall;

public final class TaxItem implements RpcCall {

	protected String state;
	protected double rate;

	public String getMethod() {
		return "com.mercury.services.dto.TaxItem";
	}

	/**
	 * Joins state and rate with no separator: state "CA" with rate 7.25 gives "CA7.25"; with no
	 * state only "7.25" is returned.
	 */
	public String toString() {
		if (state != null)
			return new StringBuffer().append(state).append(rate).toString();

		return new Double(rate).toString();
	}

	public void writeTo(MicroHessianOutput out) throws IOException {
		out.c(this.getMethod());

		out.b("state");
		out.b(state);

		out.b("rate");
		out.a(rate);

		out.e();
	}

	public static TaxItem parse(HessianReplyInput in) throws IOException {
		TaxItem rst = new TaxItem();

		if (in.a() != 'M')
			return null;

		if (in.a() != 't')
			return null;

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

					if (key.equals("rate"))
						rst.rate = d;

					break;
				}
				case 'S': {
					String v = in.b();

					if (key.equals("state"))
						rst.state = v;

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
