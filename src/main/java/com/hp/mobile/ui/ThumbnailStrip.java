package com.hp.mobile.ui;

import java.util.Vector;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * Horizontal strip of thumbnails that are drawn as their images arrive.
 * 
 * @see PhotoThumb
 *
 */
public final class ThumbnailStrip extends CustomItem {
	
	private int step;
	private int spacingRemainder;
	
	private Image buffer = null;
	private Graphics bufferGraphics = null;
	
	private Image overflowBuffer = null;
	private Graphics overflowGraphics = null;
	
	private int stripWidth = 0;
	private int thumbCount = 0;
	private int drawnCount = 0;
	
	private int thumbWidth = 80;
	private int thumbHeight = 60;
	private final int minWidth;
	private final int minHeight;
	
	private int paintPass = 0;
	private int loadedCount = 0;
	
	private Vector thumbnails = null;
	/**
	 * At most this many thumbnails get their own slot; later ones scroll the strip.
	 */
	private static final int MAX_THUMBS = 15;
	
	/**
	 * Constructor for ThumbnailStrip
	 * @param Vector thumbnails
	 * @param int thumbWidth
	 * @param int thumbHeight
	 * @param int stripWidth
	 * @param int numAcross
	 */
	public ThumbnailStrip(Vector thumbnails, int thumbWidth, int thumbHeight, int stripWidth, int numAcross) {
		super(null);
		this.thumbnails = thumbnails;
		this.stripWidth = stripWidth;
		
		this.thumbWidth = thumbWidth;
		this.thumbHeight = thumbHeight;
		
		this.thumbCount = thumbnails.size();
		this.drawnCount = thumbnails.size();
		
		// 20 pixels add room for the 10-pixel border and margin above and below the thumbnails.
		this.minHeight = this.thumbHeight + 20;
		this.minWidth = stripWidth;
		// All drawing goes into this offscreen buffer, and paint() only copies it.
		this.buffer = Image.createImage(minWidth, minHeight);
		this.bufferGraphics = buffer.getGraphics();
		
		// Computes step and spacingRemainder, which drawStrip needs before its first call.
		layoutThumbnails();
	}
	
	/**
	 * Determines the size of the strip
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentHeight(int)
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentWidth(int)
	 * @return the height of the strip
	 */
	protected final int getMinContentHeight() {
		return minHeight;
	}
	
	/**
	 * Determines the size of the strip
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentHeight(int)
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentWidth(int)
	 * @return the width of the strip
	 */
	protected final int getMinContentWidth() {
		return minWidth;
	}
	
	/**
	 * Determines the size of the strip
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentHeight(int)
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentWidth(int)
	 * @return the height of the strip
	 */
	protected final int getPrefContentHeight(int width) {
		return getMinContentHeight();
	}
	
	/**
	 * Determines the size of the strip
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentHeight(int)
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentWidth(int)
	 * @return the width of the strip
	 */
	protected final int getPrefContentWidth(int height) {
		return getMinContentWidth();
	}
	
	/**
	 * Paints the strip into the graphics
	 * @see javax.microedition.lcdui.CustomItem#paint(javax.microedition.lcdui.Graphics, int, int)
	 * @param Graphics graphics
	 * @param int width
	 * @param int height
	 */
	protected final void paint(Graphics graphics, int width, int height) {
		graphics.setColor(0xB7B7B7);
		graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
		
	/**
	 * Internal Draw method. Used to render thumbnail strip
	 * @param Graphics graphics
	 * @param int drawCount
	 */
	private synchronized void drawStrip(Graphics graphics, int drawCount) {
		int hSpace = 0;
		Position pos = new Position();
		Image image;
		
		// Draw placeholder
		if(drawCount == 0) {
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(10, 10, stripWidth, 10 + this.thumbHeight);
			return;
		}
		
		// step reaches thumbWidth only when the thumbnails fit without overlap; they are then
		// centred and not spread.
		if(step >= thumbWidth) {
			int thumbsSize = thumbCount * thumbWidth;
			int halfWidth = (stripWidth - thumbsSize) / 2;
			pos.left = halfWidth;
			pos.top = 10;
			step = thumbWidth;
		} else {
			pos.top = 10;
			pos.left = 10;
			// Leftover pixels from the step division go out one per thumbnail, left to right.
			hSpace = spacingRemainder;
		}
		
		int startTop = pos.top;
		int startLeft = pos.left;
		int fullWidth = this.thumbCount * this.thumbWidth < this.stripWidth ? this.thumbCount * this.thumbWidth : this.stripWidth;
		int fullHeight = pos.top + this.thumbHeight;
		
		// The frame is drawn only on the first pass so later passes don't wipe thumbnails already
		// drawn.
		if(paintPass == 0) {
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(startLeft, startTop, fullWidth, fullHeight);
			
			graphics.setColor(0xB7B7B7);
			
			// Top border
			graphics.fillRect(startLeft - 5, 5, fullWidth + 5, 5);
			// Bottom border
			graphics.fillRect(startLeft - 5, fullHeight, fullWidth + 5, 5);
			// Left border
			graphics.fillRect(startLeft - 5, 5, 5, fullHeight);
			if(fullWidth == stripWidth)
				graphics.fillRect(fullWidth - startLeft, 5, 5, fullHeight);
			else
				graphics.fillRect(fullWidth + startLeft, 5, 5, fullHeight);
		}
			
		// Draw white Background
		graphics.setColor(0xFFFFFF);

		// Each call draws only the thumbnail whose index equals paintPass, one per loaded image;
		// a pass past the last thumbnail draws nothing.
		if(loadedCount > paintPass && paintPass < thumbnails.size()) {
			int i;
			for(i = 0; i < drawCount; i++) {
				// Past MAX_THUMBS the position stops advancing, so overflow thumbnails land in the
				// last slot.
				pos.left += (i > 0 && i < (MAX_THUMBS)) ? step : 0;
				if(i > 0 && hSpace > 0 && i < (MAX_THUMBS)) {
					pos.left += 1;
					hSpace -= 1;
				}
				if(i == paintPass) {
					// Scroll / generate Overlay
					if(i > 0 && i >= (MAX_THUMBS)) {
						// Need to offscreen-render draw-strip and do background scroll
						if(overflowBuffer == null) {
							overflowBuffer = Image.createImage(minWidth, minHeight);
							overflowGraphics = overflowBuffer.getGraphics();
						}
						// Draw white Background
						overflowGraphics.setColor(0xFFFFFF);
						overflowGraphics.fillRect(startLeft, startTop, fullWidth, fullHeight);

						overflowGraphics.setColor(0xB7B7B7);
						
						// Top border
						overflowGraphics.fillRect(startLeft - 5, 5, fullWidth + 5, 5);
						// Bottom border
						overflowGraphics.fillRect(startLeft - 5, fullHeight, fullWidth + 5, 5);
						// Left border
						overflowGraphics.fillRect(startLeft - 5, 5, 5, fullHeight);
						if(fullWidth == stripWidth)
							overflowGraphics.fillRect(fullWidth - startLeft, 5, 5, fullHeight);
						else
							overflowGraphics.fillRect(fullWidth + startLeft, 5, 5, fullHeight);
						
						// Copy the current strip shifted left by one step
						overflowGraphics.drawImage(buffer, -step, 0, Graphics.TOP | Graphics.LEFT);
						
						// Clip to the strip interior
						graphics.setClip(10, 0, minWidth - 20, minHeight);
						
						// overwrite new overflow image
						graphics.drawImage(overflowBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
					}
					PhotoThumb thumb = (PhotoThumb)thumbnails.elementAt(i);
					if(thumb.isBroken()) {
						image = PhotoThumb.getBrokenImage();
						
						
						// Draw white square since we're not rendering a box
						graphics.fillRect(pos.left, pos.top, this.thumbWidth, this.thumbHeight);
						
					} else if(thumb.getDisplayImage() == null) {
						image = PhotoThumb.getProxyImage();
						
					} else {
						image = thumb.getDisplayImage();
					}
					graphics.drawImage(image, pos.left, pos.top, Graphics.TOP | Graphics.LEFT);
					
					// One pixel separator left of the thumbnail
					graphics.fillRect(pos.left - 1, pos.top, 1, this.thumbHeight);
				}
			}
		}
		// Advances even when nothing was drawn, so the passes track the number of calls.
		paintPass++;
	}
	
	/**
	 * Internal method to calculate layout details for arranging thumbnails
	 */
	private void layoutThumbnails() {
		int newWidth;
		
		if(thumbnails == null)
			return;
		
		this.thumbCount = thumbnails.size();
		
		if(this.thumbCount > 0) {
			// if we have more than we can show, only lay out MAX_THUMBS
			if(thumbCount > MAX_THUMBS) {
				thumbCount = MAX_THUMBS;
			}
			newWidth = this.minWidth - 20;
			
			if(this.thumbCount > 1) {
				// Spreads the first thumbnail's left edges over the 20-pixel inset width. Example:
				// width 240, thumb 80, 5 thumbs gives (220-80)/4 = step 35, remainder 0.
				this.step =	(newWidth - thumbWidth) / (this.thumbCount  - 1);
				this.spacingRemainder = (newWidth - thumbWidth) % (this.thumbCount  - 1);
			} else {
				// A single thumbnail takes step = thumbWidth and goes to the centring branch.
				this.step = thumbWidth;
			}
		}
	}
	
	/**
	* Set the image of the thumbnail with the given index and draw the next pass of the strip
	* @param Image image image to display
	* @param int index index of the thumbnail
	* @param boolean broken determines if needs to signal a broken thumbnail through
	* <i>broken=true</i>
	* @param boolean onServer
	*/
	public final synchronized void setThumbnailImage(Image image, int index, boolean broken, boolean onServer) {
		int found = -1;
		if(thumbnails != null) {
			for(int i = 0; i < thumbnails.size(); i++) {
				// Only a thumbnail with this index that has no image yet is updated, so repeat
				// deliveries are ignored while it keeps its image (a drawn one is released below).
				if((((PhotoThumb)thumbnails.elementAt(i)).getIndex() == index) && ((PhotoThumb)thumbnails.elementAt(i)).getDisplayImage() == null) {
					found = i;
					((PhotoThumb)thumbnails.elementAt(i)).setImage(image);
					((PhotoThumb)thumbnails.elementAt(i)).setBroken(broken);
				}
			} 
		}
		
		// Counts only calls that updated a thumbnail; after clear() none is left to update.
		if(found == -1)
			return;
		loadedCount += 1;
		if(onServer) {
			drawStrip(bufferGraphics, loadedCount);
		} else {
			drawStrip(bufferGraphics, loadedCount);
		}
		
		// The image is now in the buffer, so release it
		if(found != -1 && !broken)
			((PhotoThumb)thumbnails.elementAt(found)).setImage(null);
			
		repaint();
	}
	
	/**
	 * Empties the thumbnail strip
	 */
	public final synchronized void clear() {
		if(thumbnails != null)
			thumbnails.removeAllElements();
		// Later setThumbnailImage calls skip the lookup and draw nothing, and layout is not
		// recomputed.
		thumbnails = null;
		
		thumbCount = 0;
		drawnCount = 0;
		drawStrip(bufferGraphics, drawnCount);
		
		repaint();
	}
}
