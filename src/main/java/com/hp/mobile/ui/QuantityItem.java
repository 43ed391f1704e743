package com.hp.mobile.ui;

/**
 * 
 * An item that has a quantity
 * 
 *
 */
public abstract class QuantityItem {
	/**
	 * Set only by subclasses; this class only reads it.
	 */
	protected int quantity;
	
	/**
	 * Returns the quantity
	 * @return quantity
	 */
	public final int getQuantity() {
		return quantity;
	}
}
