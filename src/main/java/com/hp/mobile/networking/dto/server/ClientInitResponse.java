/*
 * Turns a client-init reply into a response whose status code and detail go through the inherited
 * setters and whose client id is stored here. parse reads tags until 122. Each tag-83 entry
 * supplies a field name via b() and then a value tag that picks the reader, and only statusString,
 * statusCode and _id are kept.
 */
package com.hp.mobile.networking.dto.server;

public final class ClientInitResponse extends com.hp.mobile.networking.NetworkError
{
    private long clientId;

    public final long getClientId()
    {
        return clientId;
    }

    public ClientInitResponse()
    {

    }

    public static ClientInitResponse parse(com.caucho.hessian.micro.HessianReplyInput i)
        throws java.io.IOException
    {
        ClientInitResponse result = new ClientInitResponse();
        // The seed value is replaced by the first read before the loop condition is ever tested.
        int  tag = 63;

        do
        {
            tag = i.a();

            // Leaving here means a reply that ends at once yields clientId 0, with no code or
            // detail set by this method.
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
                                          if (name.equals("_id")) result.clientId = value;

                                }
                                break;
                                // Value tag 78 has nothing further read for it, so the named field
                                // keeps its default.
                                case 78:
                                {

                                }
                                break;
                                // Any other value tag sets code -1 and a detail message, but
                                // reading continues, so a later statusCode entry would replace the
                                // -1.
                                default:
                                {
                                        result.setCode(-1);
                                        result.setDetail("ClientInitResponse has unknown tag '" + tag + "'");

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
