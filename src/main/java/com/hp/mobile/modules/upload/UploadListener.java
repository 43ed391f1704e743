package com.hp.mobile.modules.upload;

import com.hp.mobile.networking.ErrorListener;
import com.hp.mobile.networking.dto.server.AlbumPhotoResponse;

/**
 * Receives the progress and the reply of one photo upload.
 */
public interface UploadListener extends ErrorListener {

	/**
	 * Errors, including a cancelled queued upload, arrive through ErrorListener.onError instead.
	 */
	public void onSuccess(AlbumPhotoResponse response);

	/**
	 * Bytes of the photo written so far, out of its size.
	 */
	public void onProgress(int sent, int total);
}
