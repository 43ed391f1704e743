/*
 * Holds a postal address in five string fields and converts it to and from the server's keyed
 * encoding. writeTo passes the method name to out.c(), then each field name and value to out.b()
 * in the order addr1, addr2, city, state, zip, and ends with out.e(). parse fills a new instance
 * from keyed entries until in.a() returns 'z'.
 */
package com.hp.mobile.networking.dto.server;

import java.io.IOException;

import com.caucho.hessian.micro.HessianReplyInput;
import com.caucho.hessian.micro.MicroHessianOutput;
import com.hp.mobile.networking.RpcCall;

public final class Address implements RpcCall {

	protected String addr1;
	protected String addr2;
	protected String city;
	protected String state;
	protected String zip;

	public String getMethod() {
		return "com.mercury.services.dto.SFAddress";
	}

	public String getAddr1() {
		return addr1;
	}

	public void setAddr1(String addr1) {
		this.addr1 = addr1;
	}

	public String getAddr2() {
		return addr2;
	}

	public void setAddr2(String addr2) {
		this.addr2 = addr2;
	}
	
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void writeTo(MicroHessianOutput out) throws IOException {
		out.c(this.getMethod());

		out.b("addr1");
		out.b(addr1);

		out.b("addr2");
		out.b(addr2);

		out.b("city");
		out.b(city);

		out.b("state");
		out.b(state);

		out.b("zip");
		out.b(zip);

		out.e();
	}

	public static Address parse(HessianReplyInput in) throws IOException {
		Address rst = new Address();

		// Seeded with a value other than 'z' so the loop body runs at least once; the real exit is
		// the return inside the loop.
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

					// The server sends the text "null" for empty fields
					if (!v.equals("null")) {
						// Each key is tested on its own and matched exactly, so a key outside the
						// five names sets nothing, and any field the reply never sends stays null.
						if (key.equals("addr1"))
							rst.setAddr1(v);

						if (key.equals("addr2"))
							rst.setAddr2(v);

						if (key.equals("city"))
							rst.setCity(v);

						if (key.equals("state"))
							rst.setState(v);

						if (key.equals("zip"))
							rst.setZip(v);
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
