/*
 * Sends an authentication request whose only argument is the auth code returned by the
 * RequestManager given to setAuthInfo. writeTo writes the method name, the authcode pair and a
 * closing e() call, so setAuthInfo must be called first.
 */
package com.hp.mobile.networking.dto.server;

public final class SfAuthRequest implements com.hp.mobile.networking.RpcCall
{
    private com.hp.mobile.networking.impl.RequestManager  authInfo;

    public final String getMethod() { return "com.mercury.services.dto.SFAuthRequest"; }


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
		o.e();
    }


    public SfAuthRequest()
    {

    }

    public static SfAuthRequest parse(com.caucho.hessian.micro.HessianReplyInput i)
        throws java.io.IOException
    {
        SfAuthRequest result = new SfAuthRequest();
        int  tag = 63;

        do
        {
            // Every tag is read until 122. A tag-83 entry also has its name and value tag read,
            // and a string value under it is read as well.
            tag = i.a();

            // An early return gives a request whose authInfo is null, so writeTo on it needs
            // setAuthInfo first.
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
                                          if (name.equals("authcode"))	{} 

                                }
                                break;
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
