package com.hp.mobile.networking.dto.server;

import java.io.IOException;
import java.util.Vector;

/**
 * A type that wraps an array of strings
 * 
 */
public final class StringArray {
	/** The array */
	private String[] values;

	/**
	 * @return The actual array
	 */
	public final String[] getValues() {
		// A copy is returned, and an empty array instead of null, so callers can neither change
		// the stored values nor get a null.
		if (values != null) {
			String[] clone = new String[values.length];
			System.arraycopy(values, 0, clone, 0, values.length);
			return clone;
		}

		return new String[] {};
	}

	/**
	 * @param values
	 *            The values to set
	 */
	private void setValues(String[] values) {
		this.values = null;
		if (values != null) {
			this.values = new String[values.length];
			System.arraycopy(values, 0, this.values, 0, values.length);
		}
	}

	/**
	 * Extract the parametered message from the response
	 * 
	 * @param in
	 *            The response
	 * @return The response
	 * @throws IOException
	 *             is thrown on failure
	 */
	public static StringArray parse(com.caucho.hessian.micro.HessianReplyInput in) throws IOException {
		StringArray to = new StringArray();
		int tag = 0x3f;
		while (tag != 'z') {
			tag = in.a();
			if (tag == 'z') {
				break;
			}
			switch (tag) {
			case 'S': {
				in.b();
				switch (in.a()) {
				case 'V': {
					// The list's type marker and type name are read and dropped, then the length
					// follows.
					in.a(1L);
					in.b();
					in.a(1L);
					Integer len = in.c();
					// A null or negative length stops the parse with an exception, before the loop
					// runs.
					if (len == null || len.intValue() < 0) {
						throw new IOException("Invalid list length");
					}
					Vector<String> list = new Vector<String>();
					for (int i = 0; i < len; i++) {
						// Each element is preceded by one tag that is consumed without being
						// checked.
						in.a(1L);
						list.addElement(in.b());
					}
					String values[] = new String[list.size()];
					list.copyInto(values);
					to.setValues(values);
					// This consumes the tag that ends the list.
					in.a(1L);
				}
					break;
				}
			}
				break;
			}
		}
		return to;
	}
}
