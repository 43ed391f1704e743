package com.hp.mobile.networking.dto.server;

import java.io.IOException;

import com.caucho.hessian.micro.MicroHessianOutput;
import com.hp.mobile.networking.RpcCall;
import com.hp.mobile.networking.impl.RequestManager;

/**
 * Asks the price of a print order, or prices it for placing once the photos are uploaded; the
 * remote method tells the two apart (the reply is PreparePriceOrderResponse or
 * PriceSFPrintOrderResponse).
 * <p>
 * Wire form:
 * <pre>
 * M t "com.mercury.services.dto.PriceSFPrintOrderRequest"
 *   "authcode"       S  the session's auth code
 *   "productcode"    S  "REP"
 *   "photofinishsku" S  the finish type chosen for the whole order
 *   "pictures"       V t "[com.mercury.services.dto.OrderPicture" l n  OrderPicture maps  z
 * z
 * </pre>
 * setAuthInfo and setPictures must be called before writeTo.
 */
public final class PriceOrderRequest implements RpcCall {

	private RequestManager authInfo;
	private String productCode;
	private String photoFinishSku;
	private OrderPicture[] pictures;

	/**
	 * Both operations send this name; NetworkService picks the remote method, preparePriceOrder or
	 * priceSFPrintOrder.
	 */
	public String getMethod() {
		return "com.mercury.services.dto.PriceSFPrintOrderRequest";
	}

	public void setAuthInfo(RequestManager authInfo) {
		this.authInfo = authInfo;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setPhotoFinishSku(String photoFinishSku) {
		this.photoFinishSku = photoFinishSku;
	}

	public void setPictures(OrderPicture[] pictures) {
		this.pictures = pictures;
	}

	public void writeTo(MicroHessianOutput out) throws IOException {
		out.c(this.getMethod());

		out.b("authcode");
		// The code is read at write time, so an auth code changed after setAuthInfo is still the
		// one sent.
		out.b(authInfo.getAuthCode());

		out.b("productcode");
		out.b(productCode);

		out.b("photofinishsku");
		out.b(photoFinishSku);

		out.b("pictures");
		// The count is written before the elements, so pictures must not change until the loop
		// ends. Each element writes its own typed map.
		out.writeListBegin(pictures.length, "[com.mercury.services.dto.OrderPicture");
		for (int i = 0; i < pictures.length; i++)
			pictures[i].writeTo(out);
		out.writeListEnd();

		out.e();
	}
}
