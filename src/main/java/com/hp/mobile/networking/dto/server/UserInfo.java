/*
 * Contact and login details for a user, passed to the output as the method name plus five string
 * pairs and rebuilt from a reply. Three wire keys differ from the field names: fname, lname and
 * phonenumber. writeTo and parse use the same five keys. parse reads keyed entries until in.a()
 * returns 'z', so any field the reply omits stays null.
 */
package com.hp.mobile.networking.dto.server;

import java.io.IOException;

import com.caucho.hessian.micro.HessianReplyInput;
import com.caucho.hessian.micro.MicroHessianOutput;
import com.hp.mobile.networking.RpcCall;

public final class UserInfo implements RpcCall {

	private String email;
	private String firstName;
	private String lastName;
	private String phoneNumber;
	private String password;

	public String getMethod() {
		return "com.mercury.services.dto.SFUserInfo";
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String fname) {
		this.firstName = fname;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void writeTo(MicroHessianOutput out) throws IOException {
		out.c(this.getMethod());

		out.b("email");
		out.b(email);

		out.b("fname");
		out.b(firstName);

		out.b("lname");
		out.b(lastName);

		out.b("phonenumber");
		out.b(phoneNumber);

		out.b("password");
		out.b(password);

		out.e();
	}

	public static UserInfo parse(HessianReplyInput in) throws IOException {
		UserInfo rst = new UserInfo();

		// Seeded with a value other than 'z' so the loop body runs at least once; the return
		// inside the loop is the normal exit.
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

					// Keys are matched exactly in an else-if chain, so at most one setter runs per
					// entry, and an unmatched key reads its value and drops it.
					if (key.equals("email"))
						rst.setEmail(v);

					else if (key.equals("fname"))
						rst.setFirstName(v);

					else if (key.equals("lname"))
						rst.setLastName(v);

					else if (key.equals("phonenumber"))
						rst.setPhoneNumber(v);

					else if (key.equals("password"))
						rst.setPassword(v);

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
