package com.hp.mobile.ui;

/**
 * 
 * Receives the commands of a MessageForm, which has up to 3 menu buttons
 * 
 * @see MessageForm
 *
 */
public interface MessageListener {
	/**
	 * Called when the first command is selected
	 * @see MessageForm
	 */
	public abstract void onPrimary();
	
	/**
	 * Called when the second command is selected
	 * @see MessageForm
	 */
	public abstract void onSecondary();
	
	/**
	 * Called when the third command is selected
	 * @see MessageForm
	 */
	public abstract void onTertiary();
}
