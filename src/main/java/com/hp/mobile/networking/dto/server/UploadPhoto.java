/*
 * Photo upload call: metadata pairs followed by the image bytes, taken either from a byte array or
 * from a stream set with setPhotoStream. The one-argument writeTo always hands off to the
 * two-argument writeTo with no listener, wrapping the output in a HessianUploadOutput when it is
 * not one already. With a listener, the bytes go through the listener-aware writeBytes overloads,
 * and their result is returned as the cancel flag.
 */
package com.hp.mobile.networking.dto.server;

import java.io.IOException;
import java.io.InputStream;

import com.caucho.hessian.micro.MicroHessianOutput;
import com.caucho.hessian.micro.HessianUploadOutput;
import com.hp.mobile.modules.upload.UploadListener;
import com.hp.mobile.networking.RpcCall;

public final class UploadPhoto implements RpcCall {

	protected String photoId = null;
	protected String photoName;
	protected long bytesTransferred;
	protected long sizeInBytes;
	protected String caption;
	protected byte[] photoData;
	protected InputStream photoStream;
	/**
	 * Set by setPhotoStream; it selects the stream path over the byte array, but only when a
	 * listener is passed.
	 */
	private boolean hasStream = false;

	public String getMethod() {
		return "com.mercury.services.dto.UploadPhoto";
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public void setBytesTransferred(long bytesTransferred) {
		this.bytesTransferred = bytesTransferred;
	}

	public void setSizeInBytes(long sizeInBytes) {
		this.sizeInBytes = sizeInBytes;
	}

	/**
	 * Returns a copy of the bytes, or an empty array when none are set, so the byte path always
	 * has an array to pass on.
	 */
	private byte[] getPhotoData() {
		if (photoData != null) {
			byte[] rst = new byte[photoData.length];
			System.arraycopy(photoData, 0, rst, 0, photoData.length);
			return rst;
		} else
			return new byte[0];

	}

	public void setPhotoStream(InputStream is) {
		photoStream = is;
		hasStream = true;
	}

	/**
	 * The cancel flag from the two-argument overload is dropped here, which matches passing no
	 * listener.
	 */
	public void writeTo(MicroHessianOutput out) throws IOException {
		// Use the extended output, wrapping a plain one when needed
		if (HessianUploadOutput.class.isInstance(out))
			writeTo((HessianUploadOutput) out, null);

		else
			writeTo(new HessianUploadOutput(out), null);
	}

	public boolean writeTo(HessianUploadOutput out, UploadListener controller) throws IOException {
		boolean hasCanceled = false;

		out.c("com.mercury.sevices.dto.UploadPhoto");
		out.b("photoId");
		out.b(photoId);

		out.b("photoName");
		out.b(photoName);

		out.b("sizeInBytes");
		out.a(sizeInBytes);

		out.b("bytesTransferred");
		out.a(bytesTransferred);

		out.b("caption");
		out.b(caption);

		out.b("photoData");
		if (null == controller) {
			out.writeBytes(getPhotoData());
		} else {
			// The stream path passes sizeInBytes along with photoStream, the same value sent
			// earlier under the sizeInBytes key.
			if (hasStream == false)
				hasCanceled = out.writeBytes(getPhotoData(), controller);
			else
				hasCanceled = out.writeBytes(photoStream, sizeInBytes, controller);
		}
		out.e();
		return hasCanceled;
	}
}
