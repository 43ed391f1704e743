package com.hp.mobile.components.image;

/**
 * Receives per-item results, progress counts, and a final completion call.
 */
public interface ImageEventListener {
	
	public void onResult(int key, String result, int code);
	public void onProgress(int numberCompleted, int numberTotal, int code);
	public void onComplete();

}
