/*
 * A remote call that names its method and writes itself to a Hessian micro output stream.
 */
package com.hp.mobile.networking;

import java.io.IOException;

public interface RpcCall {

	void writeTo(com.caucho.hessian.micro.MicroHessianOutput stream) throws IOException;

	String getMethod();

}
