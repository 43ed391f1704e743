package com.hp.mobile.components;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;

public final class Preferences {
	String finishKey;
	String sizeKey = null;
	int copies;
	boolean fullResolution = false;

	public final String getFinishKey() {
		return finishKey;
	}

	public final void setFinishKey(final String finishKey) {
		this.finishKey = finishKey;
	}

	public final boolean isFullResolution() {
		return fullResolution;
	}

	public final void setFullResolution(final boolean fullResolution) {
		this.fullResolution = fullResolution;
	}

	public final int getCopies() {
		return copies;
	}

	public final void setCopies(final int copies) {
		this.copies = copies;
	}

	public final String getSizeKey() {
		return sizeKey;
	}

	public final void setSizeKey(final String sizeKey) {
		this.sizeKey = sizeKey;
	}

	/**
	 * The stored form is sizeKey|copies|finishKey|fullResolution, as written by save.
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

			setSizeKey(parsed[0]);
			// Throws NumberFormatException if the copies field is not numeric.
			setCopies(Integer.parseInt(parsed[1]));
			setFinishKey(parsed[2]);
			setFullResolution(parsed[3].equals("true"));
		}
	}

	public final void save() {
		String data = escape(getSizeKey()) + '|';
		data += "" + getCopies() + '|';
		data += escape(getFinishKey()) + '|';
		data += isFullResolution();

		SnapfishPrints.storage.putString("preferences", data);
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
