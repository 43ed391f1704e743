package com.hp.mobile.ui;

/**
 * 
 * A container for a position coordinate
 * 
 * @see ThumbnailStrip
 * 
 *
 */
public final class Position {
	/**
	 * Pixel offsets from the strip's top-left corner.
	 */
	public int left;
	public int top;
}
