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

			// The first three unescaped separators end the fields; an empty field stays empty and a
			// character behind a backslash is taken as it is (see escape).
			final StringBuffer field = new StringBuffer();
			int i = 0;
			for (int c = 0; c < data.length(); c++) {
				if (data.charAt(c) == '|' && i < 3) {
					parsed[i++] = field.toString();
					field.setLength(0);
				} else {
					if (data.charAt(c) == '\\' && c + 1 < data.length()) {
						c++;
					}
					field.append(data.charAt(c));
				}
			}
			parsed[i] = field.toString();

			setLabel(parsed[0]);
			// Throws NumberFormatException if the count field is not numeric.
			setCount(Integer.parseInt(parsed[1]));
			setPath(parsed[2]);
			setEnabled(parsed[3].equals("true") ? true : false);
		}
	}

	public final void save() {
		String stringBuilder = escape(getLabel()) + '|';
		stringBuilder += "" + getCount() + '|';
		stringBuilder += escape(getPath()) + '|';
		stringBuilder += isEnabled();

		SnapfishPrints.storage.putString("preferences", stringBuilder);
	}

	/**
	 * A null field is saved empty, and a backslash or '|' in it behind a backslash, so load reads
	 * it back.
	 */
	private static String escape(final String field) {
		final StringBuffer escaped = new StringBuffer();
		for (int c = 0; field != null && c < field.length(); c++) {
			if (field.charAt(c) == '\\' || field.charAt(c) == '|') {
				escaped.append('\\');
			}
			escaped.append(field.charAt(c));
		}
		return escaped.toString();
	}
}
