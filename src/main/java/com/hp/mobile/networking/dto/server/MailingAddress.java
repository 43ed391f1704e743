/*
 * Carries the eight parts of a mailing address to and from the wire. writeTo emits them as
 * name/value pairs in a fixed order, using the short keys fname and lname for the two names. parse
 * rebuilds an address from tagged entries under the same keys, so the two key sets must stay in
 * step.
 */
package com.hp.mobile.networking.dto.server;

public final class MailingAddress implements com.hp.mobile.networking.RpcCall
{
    /**
     * These fields stay null until parse or code in this package assigns them, since the class is
     * final and has no setters.
     */
    protected String addr1, addr2, city, state, zip, country, firstName, lastName;

    public final String getMethod() { return "com.mercury.services.dto.SFMailingAddress"; }


    public final void writeTo(com.caucho.hessian.micro.MicroHessianOutput o)
        throws java.io.IOException
    {
        o.b("addr1");
        o.b(addr1);
        o.b("addr2");
        o.b(addr2);
        o.b("city");
        o.b(city);	
        o.b("state");
        o.b(state);
        o.b("zip");
        o.b(zip);	
        o.b("country");
        o.b(country);	
        o.b("fname");
        o.b(firstName);
        o.b("lname");
        o.b(lastName);
    }


    /**
     * This parser does not look for a leading object header; it starts reading tagged entries at
     * once and runs until tag 122.
     */
    public static MailingAddress parse(com.caucho.hessian.micro.HessianReplyInput i)
        throws java.io.IOException
    {
        MailingAddress result = new MailingAddress();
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
                                          // A value equal to the text null is treated as absent,
                                          // so the field stays null instead of holding that text.
                                          if (!value.equals("null"))
                                          {
                                                if (name.equals("addr1"))   result.addr1     = value;     else
                                                if (name.equals("addr2"))   result.addr2     = value;     else
                                                if (name.equals("city"))    result.city      = value;     else
                                                if (name.equals("state"))   result.state     = value;     else
                                                if (name.equals("zip"))     result.zip       = value;     else
                                                if (name.equals("country")) result.country   = value;     else
                                                if (name.equals("fname"))   result.firstName = value;     else
                                                if (name.equals("lname"))   result.lastName  = value;    
                                          }

                                }
                                break;
                                // Non-string values are ignored and, since this type has no status
                                // fields, nothing records them.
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
