package com.hp.mobile.networking.dto.server;

import com.hp.mobile.networking.RpcCall;
import java.io.IOException;

/**
 * Tax amount
 * 
 */
public final class OrderTax implements RpcCall {
	/** State name */
	protected String state;
	/** Tax rate */
	protected double rate;
	/** Tax charge */
	protected double charge;

	/**
	 * @return The full class path
	 */
	public final String getMethod() {
		return "com.mercury.services.dto.SFOrderTax";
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
		// Each value follows its key, and the parse side matches the same key names.
		out.b("state");
		out.b(state);
		out.b("rate");
		out.a(rate);
		out.b("charge");
		out.a(charge);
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
	public static OrderTax parse(com.caucho.hessian.micro.HessianReplyInput in) throws IOException {
		OrderTax to = new OrderTax();
		// Any value other than 'z' works as the seed so that the loop runs at least once.
		int tag = 0x3f;
		while (tag != 'z') {
			tag = in.a();
			if (tag == 'z') {
				break;
			}
			// Only string keys are read here: the state comes as a string, rate and charge as a double
			// or a long.
			switch (tag) {
			case 'S': {
				String key = in.b();
				switch (in.a()) {
				case 'S': {
					String value = in.b();
					if (key.equals("state")) {
						to.state = value;
					}
				}
					break;
				case 'D': {
					double value = in.d();
					if (key.equals("rate")) {
						to.rate = value;
					} else if (key.equals("charge")) {
						to.charge = value;
					}
				}
					break;
				case 'L': {
					long value = in.e();
					if (key.equals("rate")) {
						to.rate = value;
					} else if (key.equals("charge")) {
						to.charge = value;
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
