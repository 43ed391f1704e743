/*
 * Collects a client version, application id and locale language through its setters and writes
 * them in writeTo as one request: the method name from getMethod first, then each
 * underscore-prefixed key with its value, then a closing e() call. The setters must run before
 * writeTo, since an unset field reaches b() as null.
 */
package com.hp.mobile.networking.dto.server;

public final class ClientInitRequest implements com.hp.mobile.networking.RpcCall
{
	  private String version;
    private String applicationId;
    private String localeLanguage;
    

    public final String getMethod() { return "com.mercury.services.dto.ClientInitRequest"; }


    public final void setApplicationId(String value)
    {
        applicationId = value;
    }

    public final void setLocaleLanguage(String value)
    {
        localeLanguage = value;
    }
    
    public final void setVersion(String value)
    {
        version = value;
    }

    public final void writeTo(com.caucho.hessian.micro.MicroHessianOutput o)
        throws java.io.IOException
    {
        o.c(this.getMethod());

        o.b("_version");
        o.b(version);
        o.b("_applicationId");
        o.b(applicationId);	
        o.b("_localeLanguage");
        o.b(localeLanguage);
 				o.e();
    }


}
