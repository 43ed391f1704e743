/*
 * Parses an update-user-info reply into a response carrying a new auth code together with the
 * inherited status code and detail. parse reads tags until 122. Each tag-83 entry is a name, a
 * value tag and, for string or Integer tags, the value itself, and only statusString, authcode and
 * statusCode are stored.
 */
package com.hp.mobile.networking.dto.server;

public final class UpdateUserInfoResponse extends com.hp.mobile.networking.NetworkError
{
    private String authcode;

    /**
     * Returns null if the reply carried no authcode string.
     */
    public final String getAuthcode()
    {
        return authcode;
    }

    public UpdateUserInfoResponse()
    {

    }

    public static UpdateUserInfoResponse parse(com.caucho.hessian.micro.HessianReplyInput i)
        throws java.io.IOException
    {
        UpdateUserInfoResponse result = new UpdateUserInfoResponse();
        int  tag = 63;

        do
        {
            tag = i.a();

            // Returning here with no entries read gives a response with authcode null.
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
                                          // statusString is tested first, so each string value
                                          // fills at most one field and values under other names
                                          // are dropped.
                                          if (name.equals("statusString")) result.setDetail(value);  else
                                          if (name.equals("authcode"))     result.authcode = value; 

                                }
                                break;
                                case 73:
                                {
                                          Integer value = i.c();
                                          if (name.equals("statusCode")) result.setCode(value.intValue());
                                }
                                break;
                                // Value tag 78 reads nothing further and leaves the fields as they
                                // are.
                                case 78:
                                {

                                }
                                break;
                                // An unknown value tag sets code -1 and a message naming that
                                // tag; parsing goes on.
                                default:
                                {
                                        result.setCode(-1);
                                        result.setDetail("SFUpdateUserInfoResponse has unknown tag '" + valueTag + "'");

                                }
                                break;
                            }

                }
                break;
                // Outer tags other than 83 and 122 are passed over.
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
