/*
 * Represents a shipping rule made up of a name, the skus it covers and its price tiers. writeTo
 * sends the name, the skus as a typed string list and the tiers through SfTier.writeList. parse
 * expects an object header, then fills the name and both lists, copying each array through the
 * private setters.
 */
package com.hp.mobile.networking.dto.server;

public final class SfShippingRule implements com.hp.mobile.networking.RpcCall
{
    protected String ruleName;
    protected String[]  skus;
    protected SfTier[]  tiers;

    public final String getMethod() { return "com.mercury.services.dto.SFShippingRule"; }


    /**
     * Stores a copy, so later changes to the caller's array do not reach the rule; null leaves the
     * field null.
     */
    private void setSkus(String[] value)
    {
        skus = null;

        if (value != null)
        {
            skus = new String[value.length];
            System.arraycopy(value, 0, skus, 0, value.length);
        }
    }


    private void setTiers(SfTier[] value)
    {
        tiers = null;

        if (value != null)
        {
            tiers = new SfTier[value.length];
            System.arraycopy(value, 0, tiers, 0, value.length);
        }
    }


    /**
     * Writes the rule name, skus and the tiers under "shipping" (null tiers as null); skus must be
     * non-null.
     */
    public final void writeTo(com.caucho.hessian.micro.MicroHessianOutput o)
        throws java.io.IOException
    {
        o.c(this.getMethod());
        o.b("name");
        o.b(ruleName);
        o.b("skus");
        o.writeListBegin(skus.length, "[string");
        for (int i = 0; i < skus.length; i++) {o.b(skus[i]);}
        o.writeListEnd();
        o.b("shipping");	
        SfTier.writeList(o, tiers);
        o.e();
    }


    public static SfShippingRule parse(com.caucho.hessian.micro.HessianReplyInput i)
        throws java.io.IOException
    {
        SfShippingRule result = new SfShippingRule();

        // The reply must open with tag 77 followed by tag 116, or else null is returned and
        // callers must handle a null rule.
        int tag = i.a();
        if (tag != 77) return null;

            tag = i.a();
            if (tag != 116) return null;

                // The type name read here is kept only until a list entry overwrites it.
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
                                          if (name.equals("name")) result.ruleName = value;

                                }
                                break;
                                case 86:
                                {
                                          // A list entry reads a(1L), the element type via b(),
                                          // a(1L) again, then the count; the element type decides
                                          // the branch.
                                          i.a(1L);
                                          elemTag = i.b();
                                          i.a(1L);

                                          Integer size = i.c();
                                          // The string list must be named exactly [string, while
                                          // tier lists match by substring. Each string element is
                                          // preceded by its own a(1L), so a count of 2 reads
                                          // a(1L), b(), a(1L), b() before the end marker.
                                          if (elemTag.equals("[string"))  {
                                              String[] array = new String[size.intValue()];
                                              for (int idx = 0; idx < size.intValue(); idx++) {i.a(1L); array[idx] = i.b();}
                                              result.setSkus(array);
                                              i.a(1L); // end-marker:

                                          } else
                                          if (elemTag.indexOf("SFTier") >= 0)    {
                                              SfTier[] array = new SfTier[size.intValue()];
                                              // SfTier.parse returns null for an element that
                                              // lacks the object header, so the tiers array can
                                              // hold nulls.
                                              for (int idx = 0; idx < size.intValue(); idx++) array[idx] = SfTier.parse(i);
                                              result.setTiers(array);
                                              i.a(1L); // end-marker:

                                          }

                                }
                                break;
                                // Value tags other than 83 and 86 are passed over with nothing
                                // more read.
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
