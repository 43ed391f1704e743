package com.hp.mobile.ui;

import javax.microedition.lcdui.Image;

/**
 * 
 * Used by ThumbnailStrip.
 * 
 * @see ThumbnailStrip
 *
 */
public final class PhotoThumb {
		
	private int index;
	private boolean broken = false;
	private Image image;
	
	private static Image proxyImage;
	private static Image brokenImage;
	
	static {
		try {
			// If either load throws, both later fields may stay null; the getters below retry
			// lazily.
			proxyImage = Image.createImage("/proxy.png");
			brokenImage = Image.createImage("/broken.png");
		} catch(Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * Constructor for PhotoThumb 
	 * @param Image image
	 * @param int index current place in ThumbnailStrip
	 */
	public PhotoThumb(Image image, int index) {
		this.image = image;
		this.index = index;
	}
	
	/**
	 * Determines if the broken image is shown instead of the thumbnail
	 * @return true if the broken image is shown
	 */
	public final boolean isBroken() {
		return broken;
	}
	
	/**
	 * Sets whether the broken image is shown instead of the thumbnail
	 * @param boolean broken
	 */
	public final void setBroken(boolean broken) {
		this.broken = broken;
	}
	
	/**
	 * Get the position of the current thumbnail
	 * @return the index of this thumbnail
	 */
	public final int getIndex() {
		return index;
	}
	
	/**
	 * Get the thumbnail placeholder for when the correct thumbnail image is not yet loaded
	 * @return the placeholder proxy image, null if can't find proxyImage
	 */
	public static Image getProxyImage() {
		// Lazy init of Proxy Image
		if(proxyImage == null) {
			try {
				proxyImage = Image.createImage("/proxy.png");
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		return proxyImage;
	}
	
	/**
	 * Get the image used to replace a broken thumbnail
	 * @return the broken image, null if can't find brokenImage
	 */
	public static Image getBrokenImage() {
		// Lazy init of Broken Image
		if(brokenImage == null) {
			try {
				brokenImage = Image.createImage("/broken.png");
			} catch (Exception err) {}
		}
		return brokenImage;
	}
	
	/**
	 * Changes the image in the thumbnail
	 * @param Image image
	 */
	public final void setImage(Image image) {
		this.image = image;
		// A new image always clears the broken mark, so callers that want it must set it again
		// afterwards.
		this.broken = false;
	}
	
	/**
	 * Get the thumbnail image to display
	 * @return the appropriate image given the current thumbnails broken status
	 */
	public final Image getDisplayImage() {
		// Check broken
		if(broken)
			return getBrokenImage();
	
		// May be null while no image is loaded; callers fall back to the proxy image.
		return image;
	}
}
