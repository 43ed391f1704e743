/*
 * Parsed reply carrying a status code, a status detail and an optional UserInfoParams; the status
 * parts are stored through the NetworkError setters. Integer and string values are kept only under
 * statusCode and statusString, and a nested map only under userInfoParams.
 */
package com.hp.mobile.networking.dto.server;

import java.io.IOException;

import com.caucho.hessian.micro.HessianReplyInput;
import com.hp.mobile.networking.NetworkError;

/*
 * Deserialized Class
 */
public final class UserInfoResponse extends NetworkError {

	private UserInfoParams userInfoParams;

	public UserInfoParams getUserInfoParams() {
		return userInfoParams;
	}

	public static UserInfoResponse parse(HessianReplyInput in) throws IOException {
		UserInfoResponse rst = new UserInfoResponse();

		int ch = 'a';

		// Read key/value entries until the end marker 'z'
		while (ch != 'z') {
			ch = in.a();

			if (ch == 'z')
				 return rst;
			

			switch (ch) {
			case 'S': {
				String key = in.b();

				switch (in.a()) {
				case 'I': {
					Integer statusCode = in.c();

					if (key.equals("statusCode"))
						rst.setCode(statusCode.intValue());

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
					// This string is read and not used; the userInfoParams key alone leads to
					// UserInfoParams.parse.
					String v = in.b();

					if (key.equals("userInfoParams"))
						rst.userInfoParams = UserInfoParams.parse(in);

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
