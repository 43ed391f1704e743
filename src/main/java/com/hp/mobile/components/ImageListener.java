package com.hp.mobile.components;

import com.hp.mobile.components.image.ImageError;

/**
 * Provides a notification upon the completion of an image request.
 * 
 */
public interface ImageListener {

    /**
     * This method is invoked when the image request completes.
     * 
     * @param e
     *            The image error, if any occurred
     */
    public void onImageReady(ImageError e);
}
