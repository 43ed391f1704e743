/*
 * Writes a print-order request naming an order id and a coupon code, authenticated by the code
 * that the RequestManager given to setAuthInfo returns. setAuthInfo must run before writeTo, since
 * writeTo calls getAuthCode on that object.
 */
package com.hp.mobile.networking.dto.server;

public final class PlaceSfPrintOrderRequest implements com.hp.mobile.networking.RpcCall
{
    private long    orderId;
    private String couponCode;
    private com.hp.mobile.networking.impl.RequestManager  authInfo;

    public PlaceSfPrintOrderRequest()
    {

    }

    public final String getMethod() { return "com.mercury.services.dto.PlaceSFPrintOrderRequest"; }


    public final void setOrderId(long value)
    {
        orderId = value;
    }

    public final void setAuthInfo(com.hp.mobile.networking.impl.RequestManager value)
    {
        authInfo = value;
    }

    public final void writeTo(com.caucho.hessian.micro.MicroHessianOutput o)
        throws java.io.IOException
    {
        o.c(this.getMethod());

        o.b("authcode");
        o.b(authInfo.getAuthCode());
        o.b("orderid");
        // The order id is a long and is passed to a() as one.
        o.a(orderId);
        o.b("couponcode");
        o.b(couponCode);	
        o.e();
    }


}
