/*
 * Keeps the lines of a print order: items maps each Integer image index to its PrintImageItem, and
 * the inherited values array gives line order, so most methods walk values and look each index up
 * in items. serialize writes a header of cartId and the cart token, then one '|'-separated record
 * per line with '$'-separated fields; readState parses that same layout back into items, values
 * and extras. A line is skipped when its count is zero or less or it is deleted. Country id,
 * region, both flags, currency and urls live separately in storage, loaded by the constructor and
 * written by their setters.
 */
package com.hp.mobile.modules.prints;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;

import com.hp.mobile.components.FileUtil;
import com.hp.mobile.modules.PersistentState;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class PrintCart extends PersistentState {
	
	//
	//  Fields
	
	private static final String KEY_CART = "print";
	
	//  line items of the cart
	private Hashtable items;   // list of PrintImageItems hashed to Integer(index)
	//  remote ids read from the stored state
	private Vector extras = new Vector();
	//  store engaged country and currency
	private int countryId = 0; // stores selected country id
	private String region = null;
	private String urls = null;
	private String currency = null;
	//  flags stored together with the country data
	private boolean freeShipping = false;
	/**
	 * Both flags are saved with countryId and region as one '$'-joined country entry, so changing
	 * any of them rewrites all four values.
	 */
	private boolean taxIncluded = false;
	//  reference cart context
	private static long cartId = 0;
	/**
	 * Static, so every PrintCart shares one cart id and token; readState overwrites both from the
	 * stored header and serialize writes them first.
	 */
	private static String cartToken = null;
	
	//
	//  Interface
	
	public static String getCartToken() {
		return cartToken;
	}
	
	public static void setCartToken(String token) {
		cartToken = token;
	}
	
	/**
	 * Adds a PrintImageItem, with its url from imageManager, for each index not already among
	 * getValues, then makes indices the new line order. Example: existing {3,5}, indices {5,7}:
	 * only 7 gets a new item, 5 keeps its count and paper, values becomes {5,7}, and item 3 stays
	 * in items but is no longer a line. An index given twice is added twice, the second item
	 * replacing the first.
	 */
	public final void addItems(int[] indices, int paperIndex, int printCount, String name) {
		Vector additions = new Vector();
		int[] existing = this.getValues();
		for (int i = 0; i < indices.length; i++) {
			boolean exists = false;
			for (int n = 0; n < existing.length; n++)
			{
				if (indices[i] == existing[n]) {
					exists = true;
				}
			}
			if (exists == false) {
				// Indices are queued as strings and parsed back below, so each value comes out
				// unchanged.
				String tmp = indices[i] + "";
				additions.addElement(tmp);
			}
		}
		if (additions.size() > 0) {
			int[] newIndices = new int[additions.size()];
			for (int i = 0; i < newIndices.length; i++) {
				newIndices[i] = Integer.valueOf((String)additions.elementAt(i)).intValue();
			}
			for (int i = 0; i < newIndices.length; i++) {
				PrintImageItem x = new PrintImageItem(newIndices[i], SnapfishPrints.imageManager.getImageUrl(newIndices[i]), paperIndex, printCount, name);
				Integer key = new Integer(newIndices[i]);
				items.put(key, x);
			}
		}
		this.setValues(indices);		
	}
	
	/**
	 * Hands out strings in order, as remote ids, to lines that are not skipped, stopping when
	 * either the lines or the strings run out. Example: values {4,9,2} with 9 deleted and strings
	 * {"a","b"}: 4 gets "a", 9 is passed over, 2 gets "b".
	 */
	public final void fillPageStrings(String[] strings) {
		int s = 0;
		for (int i = 0; (i < values.length) & (s < strings.length); i++)
		{
			PrintImageItem x = this.getPage(values[i]);
			if ((x.getPrintCount() <= 0) | x.isDeleted()) continue;
			x.setRemoteId(strings[s++]);
		}
	}
	
	public final PrintImageItem[] getAllPages() {
		PrintImageItem[] out = new PrintImageItem[values.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = (PrintImageItem) items.get(new Integer(values[i]));
		}
		return out;
	}
	
	public final PrintImageItem getPage(int index) {
		return (PrintImageItem) items.get(new Integer(index));
	}
	
	/**
	 * Sums the counts of lines not marked deleted; counts 2 and 3 with the second deleted give 2.
	 */
	public final int getTotalQuantity() {
		int len = this.getValues().length;
		int total = 0;
		for (int i = 0; i < len; i++) {
			PrintImageItem p = this.getPage(this.getValues()[i]);
			if (p.isDeleted() == false) {
				total += p.getPrintCount();
			}
		}
		return total;
	}

	/**
	 * Items already marked deleted are not changed. A count of zero or less marks the item
	 * deleted, so only setPageDeleted brings it back.
	 */
	public final void setQuantity(int imageIndex, int quantity) {
		PrintImageItem p = (PrintImageItem) items.get(new Integer(imageIndex));
		if (p.isDeleted()) return;
		// The count is kept even at zero or below; the deleted flag set next keeps it out of
		// getTotalQuantity.
		p.setPrintCount(quantity);
		p.setEdited(true);
		if (quantity <= 0) {
			p.setDeleted(true);
		} else {
			p.setDeleted(false);
		}
	}
	
	public final void setPageOption(int imageIndex, int optionIndex) {
		((PrintImageItem) items.get(new Integer(imageIndex))).setPaperIndex(optionIndex);
		((PrintImageItem) items.get(new Integer(imageIndex))).setEdited(true);
	}
	
	/**
	 * Restoring a line always sets its count to 1, not its earlier count: count 3, delete gives 0,
	 * restore gives 1. Unlike setQuantity this also works on lines already deleted.
	 */
	public final void setPageDeleted(int imageIndex, boolean deleted) {
		((PrintImageItem) items.get(new Integer(imageIndex))).setDeleted(deleted);
		((PrintImageItem) items.get(new Integer(imageIndex))).setEdited(true);
		if (deleted) {
			((PrintImageItem) items.get(new Integer(imageIndex))).setPrintCount(0);
		} else {
			((PrintImageItem) items.get(new Integer(imageIndex))).setPrintCount(1);
		}
	}
	
	public final boolean isPageDeleted(int imageIndex) {
		return ((PrintImageItem) items.get(new Integer(imageIndex))).isDeleted();
	}
	
	/**
	 * Reads one UTF string and closes the stream whatever happens; if the read fails input stays
	 * null and the cart is left as it was. Record fields are: 0 image index, 1 actual image id, 2
	 * remote id, 3 count, 4 paper name, 5 price, 6 deleted flag, 7 optional edited flag.
	 */
	protected final void readState(DataInputStream in) {
		// initialize local variables to parse input
		String input = null;
		Vector lines = null;
		Vector parts = null;
		String line = null;
		String header = null;
		// read object data
		try {
			input = in.readUTF();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					//  NO-OP
				}
			}
		}
		//  parse object data
		if (input != null) {
			lines = FileUtil.tokenize(input, '|');
			if (lines != null && lines.size() > 0) {
				int N = lines.size() - 1;
				header = (String) lines.elementAt(0);
				parts = FileUtil.tokenize(header, '$');
				
				PrintCart.cartId = Integer.parseInt((String) parts.elementAt(0));
				PrintCart.setCartToken((String) parts.elementAt(1));
				
				//  reset the item table and the remote names
				extras.removeAllElements();
				if (items == null) {
					items = new Hashtable();
				} else {
					items.clear();
				}
				parts.removeAllElements();
				lines.removeElementAt(0);
				values = new int[N];
				
				//  parse items
				for (int i = 0; i < N; i++) {
					line = (String) lines.elementAt(i);
					parts = FileUtil.tokenize(line, '$');
					//  collect remote names
					String name = (String) parts.elementAt(2);
					// serialize writes a null remote id as the text "null"; it is read back as
					// null and kept out of extras, so extras holds only real remote names, in line
					// order.
					if (name.equals("null")) {
						name = null;
					} else {
						this.extras.addElement(name);
					}
					//  create a local line-item container
					PrintImageItem x = new PrintImageItem(Integer.parseInt((String) parts.elementAt(0)), (String) parts.elementAt(1));
					x.setRemoteId(name);
					x.setPrintCount(Integer.parseInt((String) parts.elementAt(3)));
					x.setPaperName((String) parts.elementAt(4));
					if (((String) parts.elementAt(5)).equals("null")) {
						x.setPrice(null);
					} else {
						x.setPrice((String) parts.elementAt(5));
					}
					if (((String) parts.elementAt(6)).equals("true")) {
						x.setDeleted(true);
					} else {
						x.setDeleted(false);
					}
					if (parts.size() > 7) {
						String tmp = (String) parts.elementAt(7);
						if (tmp != null && tmp.equals("true")) {
							x.setEdited(true);
						} else {
							x.setEdited(false);
						}
					}
					values[i] = x.getImageId();
					items.put(new Integer(x.getImageId()), x);
				}
			}
		}
	}
	
	/**
	 * Example: cartId 12, token "t" and one line with index 4, actual id "a4", no remote id, count
	 * 2, paper "4x6", no price, not deleted, edited gives 12$t|4$a4$null$2$4x6$null$false$true,
	 * which readState parses back field by field.
	 */
	protected final String serialize() {
		StringBuffer out = new StringBuffer();
		out.append(cartId + "$" + PrintCart.getCartToken());
		//  items
		if (values != null && items.size() > 0) {
			PrintImageItem x = null;
			Integer key = null;
			// Items are written in values order, so a reload gives the same line order.
			for (int i = 0; i < values.length; i++) {
				key = new Integer(values[i]);
				x = (PrintImageItem) items.get(key);
				out.append("|" + key.intValue() + "$" + x.getActualImageId() + "$" + x.getRemoteId() + "$" + x.getPrintCount() + "$" + x.getPaperTypeName() + "$" + x.getPrice() + "$" + x.isDeleted() + "$" + x.isEdited());
			}
		}
		return out.toString();
	}
	
	public final void setPagePrice(int pageIndex, double price) {
		((PrintImageItem) items.get(new Integer(pageIndex))).setPriceAmount(price);
		((PrintImageItem) items.get(new Integer(pageIndex))).setEdited(true);
	}
	
	public final String[] getPageNames(int[] indices) {
		String[] out = new String[indices.length];
		for (int i = 0; i < indices.length; i++) {
			out[i] = ((PrintImageItem) items.get(new Integer(indices[i]))).getActualImageId();
		}
		return out;
	}
	
	/**
	 * Moves each item from oldIds[i] to newIds[i] and updates its own id; values is not changed
	 * here, so the caller keeps it in step. Pairs apply one at a time, so a new id equal to a
	 * later old id is moved again by that later pair.
	 */
	public final void remapPages(int[] oldIds, int[] newIds) {
		Integer key = null;
		PrintImageItem x = null;
		for (int i = 0; i < oldIds.length; i++) {
			key = new Integer(oldIds[i]);
			x = (PrintImageItem) items.get(key);
			items.remove(key);
			x.setImageId(newIds[i]);
			items.put(new Integer(newIds[i]), x);
		}
	}
	
	public final Vector getExtras() {
		return extras;
	}
	
	/**
	 * Uses the same skip test as getSelectedIds, whose array size depends on this count matching.
	 */
	public final int countSkipped() {
		PrintImageItem x = null;
		int skipped = 0;
		for (int i = 0; i < values.length; i++) {
			x = (PrintImageItem) items.get(new Integer(values[i]));
			if (x.getPrintCount() <= 0 | x.isDeleted()) {
				skipped++;
			}
		}
		return skipped;
	}
	
	public final int getPageCount() {
		// The order's lines; items may still hold photos that an earlier selection had.
		return values.length;
	}
	
	/**
	 * Example: values {4,9,2} with 9 deleted gives [4,2], sized 3 lines minus 1 skipped.
	 */
	public final int[] getSelectedIds() {
		int[] out = new int[this.getPageCount() - this.countSkipped()];
		int ptr = 0;
		PrintImageItem x = null;
		for (int i = 0; i < values.length; i++) {
			x = (PrintImageItem) items.get(new Integer(values[i]));
			if (x.getPrintCount() <= 0 | x.isDeleted()) {
				continue;
			} else {
				out[ptr++] = x.getImageId();
			}
		}
		return out;
	}
	
	public final String getRegion() {
		return region;
	}
	
	public final void setRegion(String country) {
		this.region = country;
		this.saveCountry();
	}
	
	/**
	 * Entry format is countryId$region$freeShipping$taxIncluded, e.g. 5$north$false$true;
	 * loadCountry reads the fields back by position.
	 */
	private void saveCountry() {
		String out = "" + this.countryId + '$' + this.region + '$' + this.freeShipping + '$' + this.taxIncluded;
		SnapfishPrints.storage.putString("country", out);
	}
	
	/**
	 * Each field is optional by position: a shorter entry leaves the later fields at their current
	 * values, and a missing or empty entry changes nothing.
	 */
	private void loadCountry() {
		String in = SnapfishPrints.storage.getString("country");
		if (in != null && in.length() > 0) {
			Vector parts = FileUtil.tokenize(in, '$');
			if (parts.size() > 0) {
				if (parts.elementAt(0) != null) {
					this.countryId = Integer.parseInt((String) parts.elementAt(0));
				}
			}
			if (parts.size() > 1) {
				if (parts.elementAt(1) != null) {
					this.region = (String) parts.elementAt(1);
				}
			}
			if (parts.size() > 2) {
				if (parts.elementAt(2) != null) {
					this.freeShipping = ((String) parts.elementAt(2)).equals("true");
				}
			}
			if (parts.size() > 3) {
				if (parts.elementAt(3) != null) {
					this.taxIncluded = ((String) parts.elementAt(3)).equals("true");
				}
			}
		}
	}
	
	public final int getCountryId() {
		return this.countryId;
	}
	
	public final void setCountryId(int id) {
		this.countryId = id;
		this.saveCountry();
	}
	
	public final void setCurrency(String s) {
		this.currency = s;
		this.saveCurrency();
	}
	
	public final String getCurrency() {
		return this.currency;
	}
	
	private void saveCurrency() {
		SnapfishPrints.storage.putString("currency", this.currency);
	}
	
	private void loadCurrency() {
		String s = SnapfishPrints.storage.getString("currency");
		if (s != null && s.length() > 0) {
			this.currency = s;
		}
	}
	
	public final void setUrls(String s) {
		this.urls = s;
		this.saveUrls();
	}
	
	public final String getUrls() {
		return this.urls;
	}

	private void saveUrls() {
		SnapfishPrints.storage.putString("urls", this.urls);
	}

	private void loadUrls() {
		String s = SnapfishPrints.storage.getString("urls");
		if (s != null && s.length() > 0) {
			this.urls = s;
		}
	}
	
	public final boolean isTaxIncluded() {
		return this.taxIncluded;
	}
	
	public final void setTaxIncluded(boolean hasTax) {
		this.taxIncluded = hasTax;
		this.saveCountry();
	}
	
	protected final String getKey() {
		return KEY_CART;
	}
	
	//
	//  Class Interface
	
	public PrintCart() {
		//  create new list of items
		items = new Hashtable();
		// Only the country, currency and url settings are loaded here; lines come from readState.
		this.loadCountry();
		this.loadCurrency();
		this.loadUrls();
	}
	
}
