/*
 * Parses a login-or-register reply into a response carrying an auth string and a country alongside
 * the inherited status code and detail. parse loops over tags until 122. For each tag-83 entry it
 * reads a field name with b(), then a value tag that decides whether a string, an Integer or
 * nothing is read next.
 */
package com.hp.mobile.networking.dto.server;

public final class ClientLoginOrRegisterResponse extends com.hp.mobile.networking.NetworkError
{
    private String authString;
    private String country;

    public final String getAuthString()
    {
        return authString;
    }

    public final String getCountry()
    {
        return country;
    }

    public ClientLoginOrRegisterResponse()
    {

    }

    public static ClientLoginOrRegisterResponse parse(com.caucho.hessian.micro.HessianReplyInput i)
        throws java.io.IOException
    {
        ClientLoginOrRegisterResponse result = new ClientLoginOrRegisterResponse();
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
                                          // The else-if chain matches at most one name per string
                                          // value; names other than these three are read and
                                          // dropped.
                                          if (name.equals("statusString")) result.setDetail(value); else
                                          if (name.equals("authString"))   result.authString = value; else
                                          if (name.equals("country"))      result.country = value;  

                                }
                                break;
                                case 73:
                                {
                                          Integer value = i.c();
                                          // Only a statusCode entry sets the code; an Integer
                                          // under any other name is ignored.
                                          if (name.equals("statusCode")) result.setCode(value.intValue());
                                }
                                break;
                                case 78:
                                {

                                }
                                break;
                                // An unrecognised value tag records failure as code -1 with a
                                // message but does not stop the loop.
                                default:
                                {
                                        result.setCode(-1);
                                        result.setDetail("ClientLoginOrRegisterResponse has unknown tag '" + tag + "'");

                                }
                                break;
                            }

                }
                break;
                // Outer tags other than 83 and 122 make the loop read the next tag with nothing
                // else consumed.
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
