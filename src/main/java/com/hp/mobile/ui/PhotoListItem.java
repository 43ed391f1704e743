package com.hp.mobile.ui;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.modules.prints.PrintCartController;
import com.hp.mobile.modules.prints.PrintItemView;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * Scrollable list of print items with thumbnails
 * 
 * @see PrintItemView 
 * 
 *
 */
public final class PhotoListItem extends CustomItem {
	private Image buffer = null;
	private Graphics bufferGraphics  = null;
	
	private static Image photoBackground;
	
	private static Image highlightImage;
	private static Image listTitleImage;
	private static Image highlightScrollImage;
	
	private static Image listBackground;
	
	private int itemTotal = 0;
	
	private int itemWidth;
	private int itemHeight;
	private int listHeight;
	private int itemCount;
	private int cursor;
	private int firstVisible;
	private int visibleCount;
	
	private boolean focused;
	private boolean scrollable;
	private boolean highlighted;
	private boolean twoLines;
	
	private String[] labels;
	
	private Vector items = new Vector();
	private Vector loadedIndices = new Vector();
	
	private boolean largeList = false;
	
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	static {
		try {
			photoBackground = Image.createImage("/photobg.png");
			
			highlightImage = Image.createImage("/highlight.png");
			highlightScrollImage = Image.createImage("/highlightsc.png");
			
			listTitleImage = Image.createImage("/listtitle.png");
			listBackground = Image.createImage("/listbg_customitem.png");
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * Constructor for PhotoListItem
	 * @param String name
	 * @param int width
	 * @param int height -- includes label height
	 * @param int count
	 * @param boolean twoLines
	 */
	public PhotoListItem(String name, int width, int height, int count, boolean twoLines) {
		super(name);
		itemWidth = width;
		// 5 pixels of the given height are kept free; the rest is the drawing buffer.
		itemHeight = height - 5;
		itemCount = count;
		
		this.twoLines = twoLines;
		
		// 34 pixels are the title band at the top; the rest holds the rows.
		listHeight = itemHeight - 34;
		
		setLayout(LAYOUT_2 | LAYOUT_VEXPAND | LAYOUT_EXPAND | LAYOUT_NEWLINE_BEFORE);
		
		// Each row is 62 pixels high. Example: height 300 gives list 261 and 4 rows.
		visibleCount = listHeight / 62;
		scrollable = itemCount > visibleCount;
		
		buffer = Image.createImage(itemWidth, itemHeight);
		bufferGraphics = buffer.getGraphics();
	}
	
	/**
	 * Determines the size of the list
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentHeight(int)
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentWidth(int)
	 * @return the height of the list
	 */
	protected final int getMinContentHeight() {
		return itemHeight;
	}
	
	/**
	 * Determines the size of the list
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentHeight(int)
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentWidth(int)
	 * @return the width of the list
	 */
	protected final int getMinContentWidth() {
		return itemWidth;
	}
	
	/**
	 * Determines the size of the list
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentHeight(int)
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentWidth(int)
	 * @return the height of the list
	 */
	protected final int getPrefContentHeight(int width) {
		return itemHeight;
	}
	
	/**
	 * Determines the size of the list
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentHeight(int)
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentWidth(int)
	 * @return the width of the list
	 */
	protected final int getPrefContentWidth(int height) {
		return itemWidth;
	}
	
	/**
	 * Populate PhotoListItem
	 * @param Vector items
	 */
	public final void setItems(Vector items) {
		this.items = items;
		this.itemTotal = items.size();
		// Lists over 30 items free images far from the cursor while moving.
		this.largeList = (items.size() > 30);
		repaint();
	}
	
	/**
	 * Sets the labels of this PhotoListItem 
	 * @param String labels
	 * @param boolean highlighted
	 */
	public final void setLabels(String[] labels, boolean highlighted) {
		this.highlighted = highlighted;
		this.labels = labels;
		
		repaint();
	}
	
	/**
	 * Draws PhotoListItem
	 * @param Graphics graphics
	 * @param int width
	 * @param int height
	 */
	protected final void paint(Graphics graphics, int width, int height) {
		// Draw Background
		bufferGraphics.drawImage(listBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Draw Label
		drawTitle(bufferGraphics, 0, 0, width, 34);
		// Draw Viewable items
		drawItems(bufferGraphics, 0, 34, width, height - 34);
			
		graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Internal draw label method
	 * @param Graphics graphics
	 * @param int startLeft
	 * @param int startTop
	 * @param int endRight
	 * @param int endBottom
	 */
	private void drawTitle(Graphics graphics, int startLeft, int startTop, int endRight, int endBottom) {
		if(labels == null || labels.length <= 0)
			return;
		
		graphics.setFont(font);
		graphics.drawImage(listTitleImage, startLeft, startTop, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(highlighted ? 0x4B4B4B : 0x4B4B4B);
		
		int lineHeight = font.getHeight();
		int avWidth = 0;
		int pad = 0;
		int top2 = 0;
		
		if(labels != null) {
			if(twoLines) {
				if(labels[0] != null && labels[1] != null) {
					pad = (endBottom - startTop - lineHeight * 2) / 3;
					avWidth = (endRight - startLeft - font.stringWidth(labels[0])) / 2;
					graphics.drawString(labels[0], startLeft + avWidth, startTop + pad,
							Graphics.TOP | Graphics.LEFT);
					
					avWidth = (endRight - startLeft - font.stringWidth(labels[1])) / 2;
					graphics.drawString(labels[1], startLeft + avWidth,
							startTop + lineHeight + 2 * pad - 4, Graphics.TOP | Graphics.LEFT);
				} else {
					pad = (endBottom - startTop - lineHeight) / 2;
					if(labels[0] != null) {
						avWidth = (endRight - startLeft - font.stringWidth(labels[0])) / 2;
						graphics.drawString(labels[0], startLeft + avWidth,
								startTop + pad, Graphics.TOP | Graphics.LEFT);
					} else if (labels[1] != null) {
						avWidth = (endRight - startLeft - font.stringWidth(labels[1])) / 2;
						graphics.drawString(labels[1], startLeft + avWidth,
								startTop + pad, Graphics.TOP | Graphics.LEFT);
					}
				}
			} else {
				if(labels[0] != null) {
					top2 = 6;
					pad = (endBottom - top2 - lineHeight) / 2;
					avWidth = (endRight - startLeft - font.stringWidth(labels[0])) / 2;
					graphics.drawString(labels[0], startLeft + avWidth,
							top2 + pad, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
	
	/**
	 * Internal draw PhotoListItem
	 * @param Graphics graphics
	 * @param int startLeft
	 * @param int startTop
	 * @param int endRight
	 * @param int endBottom
	 */
	private void drawItems(Graphics graphics, int startLeft, int startTop, int endRight, int endBottom) {
		int endExt = 0;
		
		int startDraw = 0;
		int top2 = 0;
		
		int scrollWidth = 11;
		int scrollHeight = 25;
		int scrollTop, scrollLeft;
		scrollTop = scrollLeft = 0;
		
		int mid = 0;
		int pad = 0;
		int modHeight = 0;
		int modY = 0;
		
		graphics.setFont(font);
		if(scrollable) {
			graphics.setColor(0x2D2D2D);
			
			graphics.fillRect(endRight - scrollWidth, startTop, scrollWidth, endBottom);
			
			scrollLeft = endRight - scrollWidth;
			scrollTop = startTop;
			
			// The thumb height is the track height divided by the item count, with at least 25
			// pixels.
			mid = endBottom / itemCount;
			pad = endBottom - (mid * itemCount);
			
			scrollTop++;
			endBottom -= 2;
			
			modHeight = mid > scrollHeight ? mid : scrollHeight;
			
			if(pad > 0 && cursor <= pad)
				modY = scrollTop + ((cursor * mid) + cursor);
			else
				modY = scrollTop + (cursor * mid);
			
			// The last item pins the thumb to the bottom of the track so rounding leaves no gap.
			if(cursor + 1 == itemCount)
				modY = endBottom + startTop - modHeight + 1;
			
			graphics.setColor(0x787878);
			graphics.fillRect(scrollLeft + 1, modY, scrollWidth - 2, modHeight);
		}
		
		graphics.setColor(0x000000);
		
		endExt = firstVisible + visibleCount;
		startDraw = firstVisible - visibleCount;
		top2 = startTop + 2;
		
		Integer integer;
		PrintItemView item;
		
		Vector vec = new Vector();
		
		// Keep loaded indices in range, hand the others back to their items
		for(int x=0;x<loadedIndices.size();x++) {
			integer = (Integer)loadedIndices.elementAt(x);
			if(integer.intValue() >= startDraw && integer.intValue() <= endExt) {
				vec.addElement(loadedIndices.elementAt(x));
			} else {
				item = (PrintItemView)items.elementAt(integer.intValue());
				item.evictImage();
			}
		}
		
		// assign loadedIndices the items to keep
		loadedIndices.removeAllElements();
		// loadedIndices is replaced by the kept subset; visible rows are added back below.
		loadedIndices = vec;
		
		// main draw
		for(int i = 0; i < visibleCount && i + firstVisible < items.size(); i++) {
			integer = new Integer(i + firstVisible);
			
			// Start image request for the visible item
			loadItem(i + firstVisible);
						
			if(!loadedIndices.contains(integer))
				loadedIndices.addElement(integer);
		}
		
		// Draw visible rows
		for(int i = 0; i < visibleCount && i + firstVisible < items.size(); i++) {
			drawItemRow(graphics, 0, top2 + (i * 62), i + firstVisible == cursor, i + firstVisible);
		}
		
		// The next page wraps to 0 at the end of the list.
		int nextExt = (firstVisible + visibleCount) >= itemTotal ? 0 : firstVisible + visibleCount;
		// The previous page wraps to the last page at the start of the list.
		int previousStart = (firstVisible - visibleCount) < 0 ? itemTotal - visibleCount : firstVisible - visibleCount;
		
		// Background image loading - don't wait for a move Directive
		new Thread(new Runnable() {
			private final int start = nextExt;
			private final PhotoListItem owner = PhotoListItem.this;
			
			public final void run() {
				int x = 0;
				// Request images for the next page
				for(int i=0;i<owner.visibleCount; i++) {
					x = i + start;
					// x > 0 skips index 0 in the background loads.
					if(x > 0 && owner.items.size() > x) {
						PrintItemView item = (PrintItemView)owner.items.elementAt(x);
						item.setAutoLoad(true);
						if(item.needsImage()) {
							owner.loadItem(x);
							Integer integer = new Integer(x);
							if(!owner.loadedIndices.contains(integer))
								owner.loadedIndices.addElement(integer);
						}
					}
				}
			}
		}).start();
		
		
		new Thread(new Runnable() {
			private final int start = previousStart;
			private final PhotoListItem owner = PhotoListItem.this;
			
			public final void run() {
				int x = 0;
				
				// Request images for the previous page
				for(int i=0;i<owner.visibleCount; i++) {
					x = i + start;
					if(x > 0 && owner.items.size() > x) {
						PrintItemView item = (PrintItemView)owner.items.elementAt(x);
						item.setAutoLoad(true);
						if(item.needsImage()) {
							owner.loadItem(x);
							Integer integer = new Integer(x);
							if(!owner.loadedIndices.contains(integer))
								owner.loadedIndices.addElement(integer);
						}
					}
				}
			}
		}).start();
	}
		
	/**
	 * Internal load of the image of a PrintItemView in PhotoListItem
	 * @param int index
	 */
	protected final void loadItem(int index) {
		// The index must be within items; no bounds check is done here.
		PrintItemView item = (PrintItemView)items.elementAt(index);
		
		item.setAutoLoad(true);
		
		// Start up image request
		item.requestImage();
	}
	
	/**
	 * Draw PrintItemView
	 * @param Graphics graphics
	 * @param int x
	 * @param int y
	 * @param boolean highlight
	 * @param int index
	 */
	private void drawItemRow(Graphics graphics, int x, int y, boolean highlight, int index) {
		PrintItemView item;
		int ix = x + 6;
		int tx = x + 78;
		// Load Image Item
		item = (PrintItemView)items.elementAt(index);

		if(item.getImage() != null) {
			if(highlight && scrollable)
				graphics.drawImage(highlightScrollImage, ix - 6 - 1,
						y - 3, Graphics.TOP | Graphics.LEFT);
			if(highlight && !scrollable)
				graphics.drawImage(highlightImage, ix - 6 - 1,
						y - 3, Graphics.TOP | Graphics.LEFT);
			
			graphics.setColor(0xAAAAAA);
			graphics.drawImage(photoBackground, ix, y + 2, Graphics.TOP | Graphics.LEFT);
			
			if(item.hasLoadedImage()) {
				// Centres a loaded image in a 63x47 frame inside the photo background.
				int dx = (63 - item.getImage().getWidth()) / 2;
				dx += 1;
				int dy = (47 - item.getImage().getHeight()) / 2;
				
				graphics.drawImage(item.getImage(), ix + dx + 3, y + dy + 2 + 3,
						Graphics.TOP | Graphics.LEFT);
			} else {
				graphics.drawImage(item.getImage(), ix + 3, y + 2 + 3, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		// Draw Info Panel
		graphics.setColor(highlight ? 0x0F0F0F : 0x4B4B4B);
		// Deleted items and items with no copies show a fixed text and no price.
		drawItemDetails(graphics, item.getItem().isDeleted() || item.getItem().getPrintCount() <= 0, tx, y, item);
	}
		
	/**
	 * Draw item details
	 * @param Graphics graphics
	 * @param boolean notPrinted
	 * @param int startLeft
	 * @param int startTop
	 * @param PrintItemView item
	 */
	private static void drawItemDetails(Graphics graphics, boolean notPrinted, int startLeft, int startTop, PrintItemView item) {
		startLeft += 10;
		
		if(notPrinted) {
			graphics.drawString(SnapfishPrints.localization.getString2(200),
					startLeft, startTop + 22, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawString(SnapfishPrints.localization.getString2(178) + " "
				+ item.getItem().getPaperName(),
				startLeft, startTop + 12, Graphics.TOP | Graphics.LEFT);
			PrintCartController cart = (PrintCartController)SnapfishPrints.modules.getModuleState(3);
			graphics.drawString("" + item.getItem().getPrintCount() + "x " + cart.formatPrice(Double.valueOf(item.getItem().getPrice()).doubleValue()),
					startLeft, startTop + 17 + 4 + 12, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Traversal of Items in PhotoListItem
	 * @see javax.microedition.lcdui.CustomItem#traverse(int, int, int, int[])
	 * @param int dir
	 * @param int viewportWidth
	 * @param int viewportHeight
	 * @param int[] visibleRect_inout
	 */
	protected final boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visibleRect_inout) {
		// Horizontal or internal traversal toggles focus and returns false to give focus back to
		// the form.
		if(dir == NONE || dir == Canvas.RIGHT || dir == Canvas.LEFT) {
			focused = !focused;
			repaint();
			return false;
		}
		
		// The first vertical key only takes focus and does not move the cursor.
		if(!focused) {
			focused = true;
			repaint();
			return true;
		}
		
		if(dir == Canvas.UP)
			moveUp();
		
		if(dir == Canvas.DOWN)
			moveDown();
		
		return true;
	}
	
	/**
	 * Move PhotoListItems down the list
	 */
	private void moveDown() {
		// Move selection cursor down
		// move and release memory (if very large list)
		if(cursor >= items.size() - 1) {
			// Moving past the last item wraps to the top.
			cursor = 0;
			releaseDistant(cursor);
			
			firstVisible = 0;
		} else {
			cursor++;
			releaseDistant(cursor);
			
			if(cursor - firstVisible >= visibleCount)
				firstVisible++;
		}

		notifyStateChanged();
		repaint();
	}
	
	/**
	 * Move PhotoListItems up the list
	 */
	private void moveUp() {
		// Move selection cursor up
		// move and release memory (if very large list)
		if(cursor <= 0) {
			cursor = items.size() - 1;
			releaseDistant(cursor);
			
			// Wrapping to the end shows the last page, clamped to 0 for short lists.
			firstVisible = (cursor - visibleCount) + 1;
			if(firstVisible < 0)
				firstVisible = 0;
		} else {
			cursor--;
			releaseDistant(cursor);
			
			if(cursor < firstVisible)
				firstVisible = cursor;
		}

		notifyStateChanged();
		repaint();
	}
	
	/**
	 * Releases off screen images to save memory in large lists
	 */
	private void releaseDistant(int cursor) {
		PrintItemView item;
		
		if(largeList) {
			// Images more than 15 items from the cursor are cleared; nearer ones are kept.
			int startCheck = cursor - 15;
			int endCheck = cursor + 15;
			
			if(startCheck > 0) {
				for(int i = 0; i < startCheck; i++) {
					item = (PrintItemView)items.elementAt(i);
					item.clearImage();
				}
			}
			
			if(endCheck < itemTotal) {
				for(int i = endCheck; i < itemTotal; i++) {
					item = (PrintItemView)items.elementAt(i);
					item.clearImage();
				}
			}
		}
	}
	
	/**
	 * Forces redraw of PhotoListItem
	 */
	public final void refresh() {
		repaint();
	}
	
	/**
	 * Redraw PhotoListItem if item is visible
	 * @param index
	 */
	public final void refreshIfVisible(int index) {
		// Verify index is visible before repaint
		if(index >= firstVisible && index <= firstVisible + visibleCount)
			repaint();
	}
	
	/**
	 * Helper method for quantity item
	 * @return quantity of the selected PrintItemView
	 */
	public final int getSelectedQuantity() {
		// Throws if the list is empty, because cursor 0 has no item.
		PrintItemView item = (PrintItemView)items.elementAt(cursor);
		return item.getQuantity();
	}
}
