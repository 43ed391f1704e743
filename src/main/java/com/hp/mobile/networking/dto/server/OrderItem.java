package com.hp.mobile.networking.dto.server;

import java.io.IOException;

/**
 * Order items
 * 
 */
public final class OrderItem {
	/** Description */
	private String description;
	/** Product sku */
	private String sku;
	/** Quantity */
	private int qty;

	/**
	 * @return Description
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * @return Product Id
	 */
	public final String getSku() {
		return sku;
	}

	/**
	 * @return Quantity
	 */
	public final int getQty() {
		return qty;
	}

	/**
	 * Extract the parametered message from the response
	 * 
	 * @param in
	 *            The response
	 * @return The response, or null if the input does not start with a map
	 * @throws IOException
	 *             is thrown on failure
	 */
	public static OrderItem parse(com.caucho.hessian.micro.HessianReplyInput in) throws IOException {
		OrderItem to = new OrderItem();
		int tag;
		// The item must start with a map tag followed by a type tag, or null is returned with
		// those tags already consumed.
		if ((tag = in.a()) != 'M') {
			return null;
		}
		if ((tag = in.a()) != 't') {
			return null;
		}
		// The map's type name is read and dropped.
		in.b();
		tag = 0x3f;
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
					// A qty sent without a value would throw when it is unboxed.
					if (key.equals("qty")) {
						to.qty = value.intValue();
					}

				}
					break;
				case 'S': {
					String value = in.b();
					if (key.equals("description")) {
						to.description = value;
					} else if (key.equals("sku")) {
						to.sku = value;
					} else if (key.equals("discount")) {
						// the discount is not kept
					}

				}
					break;
				case 'D': {
					// A double or a long, such as a price, is not kept but is read past.
					in.d();
				}
					break;
				case 'L': {
					in.e();
				}
					break;
				}
				// A non-string key ends only this pass through the switch, and its payload is not
				// consumed.
				break;
			}
			}
		}
		return to;
	}
}
