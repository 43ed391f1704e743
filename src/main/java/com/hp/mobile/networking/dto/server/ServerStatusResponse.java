package com.hp.mobile.networking.dto.server;

import com.hp.mobile.networking.NetworkError;
import java.io.IOException;

/**
 * The reply to AddressFormatRequest: the status and the address format of the asked locale.
 * <p>
 * Wire form:
 * <pre>
 * M t "com.mercury.services.dto.GetInternationalAddressFormatResponse"
 *   "statusCode"   I
 *   "statusString" S
 *   "format"       M t "com.mercury.services.dto.CountryInfo"
 *                      "pattern" S, "labels" S,
 *                      "countrymetadata" M t type ("key" V t "[string" l n (S ...) z)* z
 *                    z
 * z
 * </pre>
 * Only the tags I, S, M (under "format") and N may be sent; any other tag sets code -1.
 */
public final class ServerStatusResponse extends NetworkError {
	/** Address format, null if none was sent */
	private CountryInfo format;

	/**
	 * @return The address format of the locale
	 */
	public final CountryInfo getFormat() {
		return format;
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
	public static ServerStatusResponse read(com.caucho.hessian.micro.HessianReplyInput in) throws IOException {
		ServerStatusResponse to = new ServerStatusResponse();
		// 0x3f is '?', any value other than 'z', so the loop is entered.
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
						// A later statusCode overwrites a -1 set by an earlier unknown tag, and a
						// later statusString overwrites its detail.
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
				case 'M': {
					// Skips the type marker and reads the type name; the nested map is read only
					// under "format".
					in.a(1L);
					in.b();
					if (key.equals("format")) {
						to.format = CountryInfo.parse(in);
					} else {
						// The response is marked as failed, but reading goes on with the next key.
						to.setCode(-1);
						to.setDetail("ServerStatusResponse has unknown map '" + key + "'");
					}
				}
					break;
				case 'N': {
					// NOP
				}
					break;
				default: {
					// No value is read for an unknown tag.
					to.setCode(-1);
					to.setDetail("ServerStatusResponse has unknown tag '" + valueTag + "'");
				}
				}
			}
				break;
			}
		}
		return to;
	}
}
