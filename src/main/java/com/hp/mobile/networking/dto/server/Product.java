/*
 * A product with a name, a code, SKUs and shipping rules, passed to the output as two nested lists
 * inside one object and rebuilt from a reply. parse returns null unless in.a() first yields 'M'
 * then 't', reads one string, then handles keyed entries until 'z'. String entries fill name and
 * code; 'V' entries carry a type string that decides whether each element goes through SfSku.parse
 * or SfShippingRule.parse. getSkus and the private setters copy arrays, so a caller holding one
 * cannot change the stored array.
 */
package com.hp.mobile.networking.dto.server;

import java.io.IOException;
import java.util.Vector;

import com.caucho.hessian.micro.HessianReplyInput;
import com.caucho.hessian.micro.MicroHessianOutput;
import com.hp.mobile.networking.RpcCall;

public final class Product implements RpcCall {

	protected String name;
	protected String code;
	protected SfSku[] skus;
	protected SfShippingRule[] shippingAndHandling;

	public String getMethod() {
		return "com.mercury.services.dto.SFProduct";
	}

	public String getCode() {
		return code;
	}

	/**
	 * Returns a copy, or an empty array when no SKUs were parsed, so callers need not check for
	 * null.
	 */
	public SfSku[] getSkus() {
		SfSku[] ret = null;

		if (skus != null) {
			ret = new SfSku[skus.length];

			System.arraycopy(skus, 0, ret, 0, skus.length);
		} else {
			ret = new SfSku[0];
		}

		return ret;
	}

	/**
	 * Copies the given array; passing null clears the field.
	 */
	private void setSkus(SfSku[] s) {
		skus = null;

		if (s != null) {
			skus = new SfSku[s.length];

			System.arraycopy(s, 0, skus, 0, s.length);
		}
	}

	private void setShippingAndHandling(SfShippingRule[] s) {
		shippingAndHandling = null;

		if (s != null) {
			shippingAndHandling = new SfShippingRule[s.length];

			System.arraycopy(s, 0, shippingAndHandling, 0, s.length);
		}
	}

	public void writeTo(MicroHessianOutput out) throws IOException {
		out.c(this.getMethod());

		out.b("name");
		out.b(name);

		out.b("code");
		out.b(code);

		out.b("skus");
		// Each list gets writeListBegin with its length and element type name, then every
		// element's own writeTo in array order, then writeListEnd.
		out.writeListBegin(skus.length, "[com.mercury.services.dto.SFSku");
		for (int i = 0; i < skus.length; i++)
			skus[i].writeTo(out);
		out.writeListEnd();

		out.b("shippingAndHandling");
		out.writeListBegin(shippingAndHandling.length, "[com.mercury.services.dto.SFShippingRule");
		for (int i = 0; i < shippingAndHandling.length; i++)
			shippingAndHandling[i].writeTo(out);
		out.writeListEnd();

		out.e();
	}

	public static Product parse(HessianReplyInput in) throws IOException {
		Product rst = new Product();

		if (in.a() != 'M')
			return null;

		if (in.a() != 't')
			return null;

		in.b();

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

					if (key.equals("name"))
						rst.name = v;

					if (key.equals("code"))
						rst.code = v;

					break;
				}
				case 'V': {
					// Typed list: element type name, then element count
					in.a(1L);
					String type = in.b();
					in.a(1L);
					Integer number = in.c();

					if (number.intValue() < 0)
						throw new IOException("Invalid list length: " + number.intValue());

					// The type string is matched by substring, so any type name containing SFSku
					// takes this branch.
					if (type.indexOf("SFSku") >= 0) {
						Vector items = new Vector();

						for (int i = 0; i < number.intValue(); i++)
							items.addElement(SfSku.parse(in));

						// The array is sized from items.size(), which equals the count read above
						// because one element is added per loop pass.
						SfSku[] s = new SfSku[items.size()];
						items.copyInto(s);

						rst.setSkus(s);
						in.a(1L);
					} else if (type.indexOf("SFShippingRule") >= 0) {
						Vector items = new Vector();

						for (int i = 0; i < number.intValue(); i++)
							items.addElement(SfShippingRule.parse(in));

						SfShippingRule[] s = new SfShippingRule[items.size()];
						items.copyInto(s);

						rst.setShippingAndHandling(s);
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
