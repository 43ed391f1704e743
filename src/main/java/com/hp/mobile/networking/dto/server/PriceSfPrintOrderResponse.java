/*
 * Parses a priced print order reply by looping over keyed entries until the tag 'z' and branching
 * on each value's tag. It stores the order id, the status code and detail, and the order items and
 * promotions built from typed lists. Coupon, tax and double fields are parsed or read but not
 * kept. Keys here carry a leading underscore, such as _statusCode and _orderid.
 */
package com.hp.mobile.networking.dto.server;

import com.hp.mobile.networking.NetworkError;
import java.io.IOException;
import java.util.Vector;

/**
 * The priced print order returned by the server
 * 
 */
public final class PriceSfPrintOrderResponse extends NetworkError {
	/** Order id */
	protected long orderId;
	/** Order items */
	protected PricedOrderItem[] orderItems;
	/** Promotions */
	protected Promotion[] promotions;

	/**
	 * @return The order id
	 */
	public final long getOrderId() {
		return orderId;
	}

	/**
	 * @param orderItems
	 *            The order items to set
	 */
	private void setOrderItems(PricedOrderItem[] orderItems) {
		// The field is reset first so that a null argument clears any earlier items; otherwise the
		// items go into a fresh array of the same length.
		this.orderItems = null;
		if (orderItems != null) {
			this.orderItems = new PricedOrderItem[orderItems.length];
			System.arraycopy(orderItems, 0, this.orderItems, 0, orderItems.length);
		}
	}

	/**
	 * @param promotions
	 *            The promotions to set
	 */
	private void setPromotions(Promotion[] promotions) {
		this.promotions = null;
		if (promotions != null) {
			this.promotions = new Promotion[promotions.length];
			System.arraycopy(promotions, 0, this.promotions, 0, promotions.length);
		}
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
	public static PriceSfPrintOrderResponse parse(com.caucho.hessian.micro.HessianReplyInput in) throws IOException {
		PriceSfPrintOrderResponse to = new PriceSfPrintOrderResponse();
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
					if (key.equals("_statusCode")) {
						to.setCode(value);
					}
				}
					break;
				case 'S': {
					String value = in.b();
					if (key.equals("_statusString")) {
						to.setDetail(value);
					}
					if (key.equals("_productcode")) {
					}
				}
					break;
				case 'D': {
					// The double is read before the key is checked, so the stream moves past it
					// whatever the key; none of these three values is stored.
					in.d();
					if (key.equals("_shippingAndHandling")) {
						// not kept
					} else if (key.equals("_subTotal")) {
						// not kept
					} else if (key.equals("_total")) {
						// not kept
					}
				}
					break;
				case 'M': {
					in.a(1L);
					in.b();
					// The coupon or tax is parsed only to move past it, and the result is dropped;
					// a map under any other key is not parsed here.
					if (key.equals("_coupon")) {
						Coupon.parse(in);
					} else if (key.equals("_tax")) {
						OrderTax.parse(in);
					}
				}
					break;
				case 'L': {
					long value = in.e();
					if (key.equals("_orderid")) {
						to.orderId = value;
					}
				}
					break;
				case 'N': {
					// NOP
				}
					break;
				case 'V': {
					in.a(1L);
					String type = in.b();
					in.a(1L);
					Integer len = in.c();
					// A null or negative count throws an IOException; a count of zero gives an
					// empty array.
					if (len == null || len.intValue() < 0) {
						throw new IOException("Invalid list length");
					}
					// "OrderItem" is tested first, so a type name such as "SFPromotionOrderItem"
					// would be read as order items. A type matching neither leaves the items and
					// promotions unchanged.
					if (type.indexOf("OrderItem") >= 0) {
						Vector<PricedOrderItem> list = new Vector<PricedOrderItem>();
						for (int i = 0; i < len; i++) {
							list.addElement(PricedOrderItem.parse(in));
						}
						PricedOrderItem[] items = new PricedOrderItem[list.size()];
						list.copyInto(items);
						to.setOrderItems(items);
					} else if (type.indexOf("SFPromotion") >= 0) {
						Vector<Promotion> list = new Vector<Promotion>();
						for (int i = 0; i < len; i++) {
							list.addElement(Promotion.parse(in));
						}
						Promotion[] promotions = new Promotion[list.size()];
						list.copyInto(promotions);
						to.setPromotions(promotions);
					}
				}
					break;
				default: {
					// The loop is not stopped here, so a _statusCode entry that comes later
					// overwrites this -1.
					to.setCode(-1);
					to.setDetail("Price SF print order request has unknown tag '" + tag + "'");
				}
				}
			}
				break;
			}
		}
		return to;
	}
}
