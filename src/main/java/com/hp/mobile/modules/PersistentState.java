/*
 * Keeps an int array and persists it through SnapfishPrints.storage under the key that a subclass
 * supplies. load hands the stored stream to readState, save writes the string from serialize, and
 * delete removes the key. getValues and setValues copy the array, so callers and this object never
 * share it.
 */
package com.hp.mobile.modules;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;

import java.io.DataInputStream;

public abstract class PersistentState {

	protected int[] values;	
	
	protected abstract void readState(DataInputStream din);
		
	protected abstract String serialize();
	
	protected abstract String getKey();
	
	public final void load()
	{
		readState(SnapfishPrints.storage.getStream(getKey()));
	}
		
	public final void save()
	{
		SnapfishPrints.storage.putString(getKey(),
				serialize());
	}
	
	public final void delete()
	{
		SnapfishPrints.storage.remove(getKey());
	}

	/**
	 * A null array yields an empty one, so callers can always read length.
	 */
	public final int[] getValues() {
		if (values != null) {
			int [] copy = new int[values.length];
			System.arraycopy(values, 0, copy, 0, values.length);
			return copy;
		}
		else return new int[0];
	}

	public final void setValues(int[] values) {
		// A null argument leaves values null, and getValues then returns an empty array.
		this.values = null;
		if (values != null) {
			this.values = new int[values.length];
			System.arraycopy(values, 0, this.values, 0, values.length);
		}
	}

}
