/*
 * Reads a terms reply into a response holding the tnc text plus the inherited status code and
 * detail. parse consumes tags until 122, and each tag-83 entry gives a name and a value tag.
 * String values fill statusString or tnc, an Integer fills statusCode, and values under other
 * names are left unused.
 */
package com.hp.mobile.networking.dto.server;

public final class GetTnCResponse extends com.hp.mobile.networking.NetworkError
{
    private String tnc;

    /**
     * Returns null when the reply held no tnc string entry.
     */
    public final String getTnc()
    {
        return tnc;
    }

    public GetTnCResponse()
    {

    }

    public static GetTnCResponse parse(com.caucho.hessian.micro.HessianReplyInput i)
        throws java.io.IOException
    {
        GetTnCResponse result = new GetTnCResponse();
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
                                          // The else-if chain stores each string under
                                          // statusString or tnc; a later tnc entry overwrites an
                                          // earlier one.
                                          if (name.equals("statusString")) result.setDetail(value);   else
                                          if (name.equals("tnc"))          result.tnc = value;

                                }
                                break;
                                case 73:
                                {
                                          Integer value = i.c();
                                          if (name.equals("statusCode")) result.setCode(value.intValue());
                                }
                                break;
                                case 78:
                                {

                                }
                                break;
                                // Value tags other than 83, 73 and 78 set code -1 with a message,
                                // and parsing still runs to the end tag.
                                default:
                                {
                                        result.setCode(-1);
                                        result.setDetail("GetTnCResponse has unknown tag '" + tag + "'");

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
