package com.hp.mobile.networking.dto.server;

import com.hp.mobile.networking.NetworkError;
import java.io.IOException;

/**
 * The response to {@link SendPasswordReminderRequest}
 * 
 */
public final class SendPasswordReminderResponse extends NetworkError {
	/**
	 * Extract the parametered message from the response
	 * 
	 * @param in
	 *            The response
	 * @return The response
	 * @throws IOException
	 *             is thrown on failure
	 */
	public static SendPasswordReminderResponse parse(com.caucho.hessian.micro.HessianReplyInput in) throws IOException {
		SendPasswordReminderResponse to = new SendPasswordReminderResponse();
		int tag = 0x3f;
		while (tag != 'z') {
			tag = in.a();
			if (tag == 'z') {
				break;
			}
			switch (tag) {
			case 'S': {
				String key = in.b();
				int valueTag = in.a();
				switch (valueTag) {
				case 'I': {
					Integer value = in.c();
					if (key.equals("statusCode")) {
						// A statusCode sent without a value would throw here, because intValue is
						// called with no null check.
						to.setCode(value.intValue());
					}
				}
					break;
				case 'S': {
					String value = in.b();
					if (key.equals("statusString")) {
						to.setDetail(value);
					}
				}
					break;
				case 'N': {
					// NOP
				}
					break;
				default: {
					// An unknown value tag sets code -1 and a detail message, and parsing goes on
					// with the next key.
					to.setCode(-1);
					to.setDetail("SendPasswordReminderResponse has unknown tag '" + valueTag + "'");
				}
				}
			}
				break;
			}
		}
		return to;
	}
}
