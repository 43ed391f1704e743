package com.hp.mobile.components.image;

/**
 * Receives per-image errors, images ready at a size, and a final completion call.
 */
public interface ImageEventListener {
	
	public void onResult(int code, String message, int imageId);
	public void onProgress(int imageId, int width, int height);
	public void onComplete();

}
