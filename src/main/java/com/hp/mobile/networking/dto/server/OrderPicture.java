package com.hp.mobile.networking.dto.server;

import java.io.IOException;

import com.caucho.hessian.micro.MicroHessianOutput;
import com.hp.mobile.networking.RpcCall;

/**
 * One ordered picture: the uploaded photo id ("" when only a price is asked for), the paper
 * sku (SFSku upc) and the number of prints.
 * <p>
 * Wire form: M t "com.mercury.services.dto.OrderPicture" "photoId" S, "sku" S, "qty" I z
 */
public final class OrderPicture implements RpcCall {

	private String photoId;
	private String sku;
	private int qty;

	/**
	 * Values are written as given; an empty photoId asks only for a price.
	 */
	public OrderPicture(String photoId, String sku, int qty) {
		this.photoId = photoId;
		this.sku = sku;
		this.qty = qty;
	}

	public String getMethod() {
		return "com.mercury.services.dto.OrderPicture";
	}

	/**
	 * Written as one element of PriceOrderRequest's pictures list, so it opens and closes its own
	 * map.
	 */
	public void writeTo(MicroHessianOutput out) throws IOException {
		out.c(this.getMethod());

		out.b("photoId");
		out.b(photoId);

		out.b("sku");
		out.b(sku);

		out.b("qty");
		// qty goes out as an integer, the other two fields as strings.
		out.a(qty);

		out.e();
	}
}
