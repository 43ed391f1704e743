/*
 * Holds one priced order line, made up of sku, description, quantity, unit price and line total.
 * writeTo writes the method name first, then the pairs, then a closing e() call. parse reads the
 * same keys back and accepts the two prices under either a double or a long value tag.
 */
package com.hp.mobile.networking.dto.server;

public final class PricedOrderItem implements com.hp.mobile.networking.RpcCall
{
    protected String sku;
    protected String description;
    protected int    qty;
    protected double unitPrice;
    protected double total;

    public final String getMethod() { return "com.mercury.services.dto.OrderItem"; }


    public final void writeTo(com.caucho.hessian.micro.MicroHessianOutput o)
        throws java.io.IOException
    {
        o.c(this.getMethod());
        o.b("sku");
        o.b(sku);
        o.b("description");
        o.b(description);
        o.b("qty");
        o.a(qty);
        o.b("unitprice");
        // Prices are written from the double fields, while parse accepts them as doubles or longs,
        // and either form ends up in the same double fields.
        o.a(unitPrice);		
        o.b("total");
        o.a(total);
        o.e();
    }


    /**
     * Reads sku, description, qty, and unitprice and total as a double or a long.
     */
    public static PricedOrderItem parse(com.caucho.hessian.micro.HessianReplyInput i)
        throws java.io.IOException
    {
        PricedOrderItem result = new PricedOrderItem();
        int  tag = 63;

        do
        {
            tag = i.a();

            // A reply that ends at once leaves every field at its default: null strings, qty 0 and
            // zero prices.
            boolean eof = tag == 122; if (eof) return result;

            switch (tag)
            {
                case 83:
                {
                         String name = i.b( );
                         int  valueTag = i.a();

                         switch(valueTag)
                         {
                                case 83:
                                {
                                          String value = i.b();
                                          if (name.equals("sku"))         result.sku = value;  else
                                          if (name.equals("description")) result.description = value;  

                                }
                                break;
                                case 73:
                                {
                                          Integer value = i.c();
                                          // qty is filled only from an Integer value; a qty sent
                                          // under any other value tag leaves it at 0.
                                          if (name.equals("qty")) result.qty = value.intValue();

                                }
                                break;
                                case 68:
                                {
                                          double value = i.d();
                                          // unitprice is tested first in the else-if; a double
                                          // under any other name is read and dropped.
                                          if (name.equals("unitprice")) result.unitPrice = value;  else
                                          if (name.equals("total"))     result.total = value;

                                }
                                break;
                                case 76:
                                {
                                          // A long price is widened to double, so a unitprice of
                                          // 12 becomes 12.0; longs beyond 2^53 lose precision in
                                          // the widening.
                                          long value = i.e();
                                          if (name.equals("unitprice")) result.unitPrice = value;  else
                                          if (name.equals("total"))     result.total = value;

                                }
                                break;
                                case 78:
                                {

                                }
                                break;
                                // Unknown value tags are ignored without any error, since this
                                // type has no status fields; the loop still runs to the end tag.
                                default:
                                {

                                }
                                break;
                            }

                }
                break;
                default:
                {

                }
                break;
            }
        }
        while (tag != 122);
        return result;
    }


}
