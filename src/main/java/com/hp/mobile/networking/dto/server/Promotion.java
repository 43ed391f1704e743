package com.hp.mobile.networking.dto.server;

import java.io.IOException;

/**
 * The parsed fields are read only to keep the stream aligned, and none is stored, so every
 * instance is empty.
 */
public final class Promotion {
	/**
	 * Extract the parametered message from the response
	 * 
	 * @param in
	 *            The response
	 * @return The response
	 * @throws IOException
	 *             is thrown on failure
	 */
	public static Promotion parse(com.caucho.hessian.micro.HessianReplyInput in) throws IOException {
		Promotion to = new Promotion();
		int tag = 0x3f;
		while (tag != 'z') {
			tag = in.a();
			if (tag == 'z') {
				break;
			}
			switch (tag) {
			case 'S': {
				String key = in.b();
				switch (in.a()) {
				case 'I': {
					Integer value = in.c();
					if (key.equals("qty")) {
						// The quantity is unboxed but not stored, and a null value would still
						// throw.
						value.intValue();
					}
				}
					break;
				case 'S': {
					in.b();
					// the promotion fields are read but not kept
					if (key.equals("description")) {
					} else if (key.equals("sku")) {
					} else if (key.equals("discount")) {
					}
				}
					break;
				}
				break;
			}
			}
		}
		return to;
	}
}
