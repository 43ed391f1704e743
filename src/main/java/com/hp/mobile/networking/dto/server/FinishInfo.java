/*
 * A finish choice with a type and a description, read from or passed to the server under keys that
 * start with an underscore. parse returns null unless the first two values from in.a() are 'M' and
 * 't', then reads one string before the keyed entries that end at 'z'.
 */
package com.hp.mobile.networking.dto.server;

import java.io.IOException;

import com.caucho.hessian.micro.HessianReplyInput;
import com.caucho.hessian.micro.MicroHessianOutput;
import com.hp.mobile.networking.RpcCall;

public final class FinishInfo implements RpcCall {

	private String finishType;
	private String desc;

	public String getMethod() {
		return "com.mercury.services.dto.SFFinish";
	}

	public String getDesc() {
		return desc;
	}

	public String getFinishType() {
		return finishType;
	}

	public void writeTo(MicroHessianOutput out) throws IOException {
		out.b("_finishType");
		out.b(finishType);

		out.b("_desc");
		out.b(desc);
	}

	public static FinishInfo parse(HessianReplyInput in) throws IOException {
		FinishInfo rst = new FinishInfo();

		if (in.a() != 'M')
			return null;

		if (in.a() != 't')
			return null;

		// This string is read only to move past it; its value is not kept.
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

					if (key.equals("_finishType"))
						rst.finishType = v;
					else if (key.equals("_desc"))
						rst.desc = v;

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
