/*
 * Parses a place-order reply into a response holding the order total plus the inherited status
 * code and detail. parse reads tags until 122. For each tag-83 entry it reads a name, then a value
 * tag that chooses between string, Integer, long and double readers, and it keeps a value only for
 * statusString, statusCode or total.
 */
package com.hp.mobile.networking.dto.server;

public final class PlaceOrderResponse extends com.hp.mobile.networking.NetworkError
{
    private double total;

    /**
     * Returns 0.0 when the reply had no total entry written as a double.
     */
    public final double getTotal()
    {
        return total;
    }

    public PlaceOrderResponse()
    {

    }

    public static PlaceOrderResponse parse(com.caucho.hessian.micro.HessianReplyInput i)
        throws java.io.IOException
    {
        PlaceOrderResponse result = new PlaceOrderResponse();
        int  tag = 63;

        do
        {
            tag = i.a();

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
                                          if (name.equals("statusString")) result.setDetail(value);

                                }
                                break;
                                case 73:
                                {
                                          Integer value = i.c();
                                          if (name.equals("statusCode")) result.setCode(value.intValue());
                                }
                                break;
                                case 76:
                                {
                                          long value = i.e();
                                          if (name.equals("orderid")) {}

                                }
                                break;
                                // The total is taken only from a double value; a total sent under
                                // another value tag leaves the field at 0.0.
                                case 68:
                                {
                                          double value = i.d();
                                          if (name.equals("total")) result.total = value;

                                }
                                break;
                                case 78:
                                {

                                }
                                break;
                                // Any other value tag sets code -1 and a detail message, while the
                                // loop keeps going to the end tag.
                                default:
                                {
                                        result.setCode(-1);
                                        result.setDetail("Login request has unknown tag '" + tag + "'");

                                }
                                break;
                            }

                }
                break;
                // Outer tags other than 83 and 122 consume nothing further.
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
