/*
 * Part of the photo-service stand-in (the real photo service can't be had).
 * Writes one Hessian 1 reply byte for byte as the MIDlet's micro parser (com.caucho.hessian.micro.HessianReplyInput)
 * reads it: 'r' 0x01 0x00, 'M' 't' type, key/value pairs, 'z' (map end), 'z' (reply end).
 * Maps and lists always carry a type ('t'), lists a length ('l'); strings are 'S', a 16-bit count
 * of chars, then each char in one to three UTF-8 bytes (the way the micro reader decodes them).
 * Callers write only the value tags the app's parser for that reply handles.
 */
package photoservice;

import java.io.ByteArrayOutputStream;

final class ReplyWriter {

	static final String DTO = "com.mercury.services.dto.";

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** Starts a reply whose map type is DTO + name, e.g. "ClientInitResponse". */
	ReplyWriter(String name) {
		out.write('r');
		out.write(1);
		out.write(0);
		map(DTO + name);
	}

	/** A map header without key, for list elements. */
	ReplyWriter map(String type) {
		out.write('M');
		out.write('t');
		chars(type);
		return this;
	}

	ReplyWriter map(String key, String type) {
		key(key);
		return map(type);
	}

	/** Ends the innermost map or list. */
	ReplyWriter end() {
		out.write('z');
		return this;
	}

	ReplyWriter list(String key, String type, int length) {
		key(key);
		out.write('V');
		out.write('t');
		chars(type);
		out.write('l');
		int32(length);
		return this;
	}

	ReplyWriter str(String key, String value) {
		key(key);
		return value(value);
	}

	/** A bare string value (a list element), N for null. */
	ReplyWriter value(String value) {
		if (value == null) {
			out.write('N');
		} else {
			out.write('S');
			chars(value);
		}
		return this;
	}

	ReplyWriter num(String key, int value) {
		key(key);
		out.write('I');
		int32(value);
		return this;
	}

	ReplyWriter lng(String key, long value) {
		key(key);
		out.write('L');
		int64(value);
		return this;
	}

	ReplyWriter dbl(String key, double value) {
		key(key);
		out.write('D');
		int64(Double.doubleToLongBits(value));
		return this;
	}

	ReplyWriter nul(String key) {
		key(key);
		out.write('N');
		return this;
	}

	/** Ends the reply map and the reply, and gives the whole body. */
	byte[] finish() {
		out.write('z');
		out.write('z');
		return out.toByteArray();
	}

	private void key(String key) {
		out.write('S');
		chars(key);
	}

	private void int32(int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	private void int64(long v) {
		int32((int) (v >>> 32));
		int32((int) v);
	}

	private void chars(String s) {
		// Strings over 0xffff chars are refused here, unlike Hessian's HessianOutput, which splits
		// strings longer than 0x8000 chars into 's' chunks.
		if (s.length() > 0xffff)
			throw new IllegalArgumentException("string too long for one chunk");
		out.write(s.length() >> 8);
		out.write(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch < 0x80) {
				out.write(ch);
			} else if (ch < 0x800) {
				out.write(0xc0 | (ch >> 6));
				out.write(0x80 | (ch & 0x3f));
			} else {
				out.write(0xe0 | (ch >> 12));
				out.write(0x80 | ((ch >> 6) & 0x3f));
				out.write(0x80 | (ch & 0x3f));
			}
		}
	}
}
