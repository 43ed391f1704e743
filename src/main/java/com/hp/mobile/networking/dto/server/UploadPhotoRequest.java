package com.hp.mobile.networking.dto.server;

import java.io.IOException;

import com.caucho.hessian.micro.MicroHessianOutput;
import com.caucho.hessian.micro.HessianUploadOutput;
import com.hp.mobile.modules.upload.UploadListener;
import com.hp.mobile.networking.RpcCall;
import com.hp.mobile.networking.impl.RequestManager;

/**
 * Uploads one photo into an album; the reply is UploadPhotoResponse (AlbumPhotoResponse).
 * <p>
 * Wire form:
 * <pre>
 * M t "com.mercury.services.dto.UploadPhotoRequest"
 *   "authcode"  S  the session's auth code
 *   "albumName" S  ("" for the default album)
 *   "photo"     M  the UploadPhoto map (photo bytes last), or N
 * z
 * </pre>
 * A cancelled upload stops inside the photo bytes, before their final 'B' chunk; the map ends
 * are still written.
 */
public final class UploadPhotoRequest implements RpcCall {

	private RequestManager authInfo;
	private String albumName;
	private UploadPhoto photo;

	public UploadPhotoRequest() {

	}

	public String getMethod() {
		return "com.mercury.services.dto.UploadPhotoRequest";
	}

	public void setAuthInfo(RequestManager authInfo) {
		this.authInfo = authInfo;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public void setPhoto(UploadPhoto photo) {
		this.photo = photo;
	}

	public void writeTo(MicroHessianOutput out) throws IOException {
		// Use the extended output, wrapping a plain one when needed
		if (HessianUploadOutput.class.isInstance(out))
			writeFields((HessianUploadOutput) out, null);

		else
			writeFields(new HessianUploadOutput(out), null);
	}

	/**
	 * Writes the whole request, reporting the photo bytes sent to the listener. Returns true
	 * when the upload was cancelled.
	 */
	public boolean writeFields(HessianUploadOutput out, UploadListener listener) throws IOException {
		boolean hasCanceled = false;

		out.c(this.getMethod());

		out.b("authcode");
		out.b(authInfo.getAuthCode());

		out.b("albumName");
		out.b(albumName);

		out.b("photo");
		if (photo == null)
			out.writeNull();
		else
			hasCanceled = photo.writeTo(out, listener);

		out.e();
		return hasCanceled;
	}
}
