/*
 * Holds one price tier: a quantity range given by a lower and an upper bound, a price and a
 * description. writeTo sends one tier, and writeList sends a whole array as a typed list, or null.
 * parse reads one tier back from an object header and tagged entries.
 */
package com.hp.mobile.networking.dto.server;

public final class SfTier implements com.hp.mobile.networking.RpcCall
{
    protected int    lowerBound;
    protected int    upperBound;
    protected double price;
    protected String desc;

    public final String getMethod() { return "com.mercury.services.dto.SFTier"; }


    public final int getLowerBound()
    {
        return lowerBound;
    }

    public final int getUpperBound()
    {
        return upperBound;
    }

    public final double getPrice()
    {
        return price;
    }

    public final void writeTo(com.caucho.hessian.micro.MicroHessianOutput o)
        throws java.io.IOException
    {
        o.c(this.getMethod());
        o.b("lowerbound");
        o.a(lowerBound);
        o.b("upperbound");
        o.a(upperBound);
        o.b("price");
        o.a(price);		
        o.b("desc");
        o.b(desc);
        o.e();
    }

    /** Writes the tiers of a sku or a shipping rule as a typed list, or null when there are none. */
    static void writeList(com.caucho.hessian.micro.MicroHessianOutput o, SfTier[] tiers)
        throws java.io.IOException
    {
        if (tiers == null)
            o.writeNull();
        else
        {
            o.writeListBegin(tiers.length, "[com.mercury.services.dto.SFTier");
            // Every element must be non-null, since writeTo is called on each one.
            for (int i = 0; i < tiers.length; i++) tiers[i].writeTo(o);
            o.writeListEnd();
        }
    }


    public static SfTier parse(com.caucho.hessian.micro.HessianReplyInput i)
        throws java.io.IOException
    {
        SfTier result = new SfTier();

        // A tier must begin with tag 77 and then tag 116; otherwise null is returned and the
        // caller gets no tier.
        int tag = i.a();
        if (tag != 77) return null;

            tag = i.a();
            if (tag != 116) return null;

                // The element type name is read and not checked.
                String elemTag = i.b();

        tag = 63;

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
                                          if (name.equals("desc")) result.desc = value;

                                }
                                break;
                                case 68:
                                {
                                          // price is taken only from a double value; a price under
                                          // a long value tag leaves 0.0.
                                          double value = i.d();
                                          if (name.equals("price")) result.price = value;

                                }
                                break;
                                // Both bounds come only from Integer values; lowerbound is tested
                                // first in the else-if, and an unset bound stays 0.
                                case 73:
                                {
                                          Integer value = i.c();
                                          if (name.equals("lowerbound")) result.lowerBound = value.intValue();   else
                                          if (name.equals("upperbound"))  result.upperBound = value.intValue();  

                                }
                                break;
                                // Other value tags are ignored, so a tier never reports a parse
                                // error; the loop still stops only at tag 122.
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
