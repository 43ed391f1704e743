package com.hp.mobile.components;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;

public final class Preferences {
	String path;
	String label = null;
	int count;
	boolean enabled = false;

	public final String getPath() {
		return path;
	}

	public final void setPath(final String path) {
		this.path = path;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(final int count) {
		this.count = count;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * The stored form is label|count|path|enabled, as written by save.
	 */
	public final void load() {
		// load from persistent storage
		final String data = SnapfishPrints.storage.getString("preferences");

		if (null != data && data.length() > 0) {
			final String[] parsed = new String[4];

			// Consecutive separators are skipped, so an empty field shifts later values; more than
			// four tokens overflow parsed.
			final Tokenizer tokenizer = new Tokenizer(data.getBytes(), '|');
			int i = 0;
			while (tokenizer.hasMore()) {
				parsed[i++] = tokenizer.nextToken();
			}

			setLabel(parsed[0]);
			// Throws NumberFormatException if the count field is not numeric.
			setCount(Integer.parseInt(parsed[1]));
			setPath(parsed[2]);
			setEnabled(parsed[3].equals("true") ? true : false);
		}
	}

	public final void save() {
		// A null label or path is saved as the text "null" and comes back as that string.
		String stringBuilder = getLabel() + '|';
		stringBuilder += "" + getCount() + '|';
		stringBuilder += getPath() + '|';
		stringBuilder += isEnabled();

		SnapfishPrints.storage.putString("preferences", stringBuilder);
	}
}
