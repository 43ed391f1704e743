/*
 * Part of the photo-service stand-in (the real photo service can't be had).
 * Reads one Hessian 1 call as the MIDlet writes it: 'c' 0x00 0x01, 'm' method, one typed map, 'z'.
 * Caucho's HessianInput does the parsing; this factory turns every map into a Struct (a map that
 * keeps its wire type) and every list into an ArrayList, and never loads a class by a wire type
 * name, so the app's "com.mercury.sevices" type names and unknown types are just names.
 */
package photoservice;

import com.caucho.hessian.io.AbstractHessianInput;
import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.SerializerFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

final class CallReader extends SerializerFactory {

	/** A Hessian map with its type name; keys are the wire keys. */
	static final class Struct extends LinkedHashMap<String, Object> {
		final String type;

		Struct(String type) {
			this.type = type;
		}

		/** The type without its package: "com.mercury.sevices.dto.SFCCInfo" gives "SFCCInfo". */
		String simpleType() {
			return type.substring(type.lastIndexOf('.') + 1);
		}

		String str(String key) {
			Object v = get(key);
			return v instanceof String ? (String) v : null;
		}

		/** The string, or "" when absent. */
		String text(String key) {
			String v = str(key);
			return v == null ? "" : v;
		}

		Struct struct(String key) {
			Object v = get(key);
			return v instanceof Struct ? (Struct) v : null;
		}

		long number(String key, long absent) {
			Object v = get(key);
			return v instanceof Number ? ((Number) v).longValue() : absent;
		}

		boolean flag(String key) {
			return Boolean.TRUE.equals(get(key));
		}

		List<?> list(String key) {
			Object v = get(key);
			return v instanceof List ? (List<?>) v : new ArrayList<Object>();
		}
	}

	String method;
	/** Type of the call's map, known as soon as its header is read (also for a call that breaks off later). */
	String callType;
	Struct call;

	/**
	 * Parses the request body. On an IOException the fields read so far stay set, so the caller can
	 * still answer a call whose map breaks off (an aborted upload).
	 */
	void read(byte[] body) throws IOException {
		HessianInput in = new HessianInput(new ByteArrayInputStream(body));
		in.setSerializerFactory(this);
		in.readCall();
		method = in.readMethod();
		Object arg = in.readObject();
		if (!(arg instanceof Struct))
			throw new IOException("the call's argument is not a map");
		in.completeCall();
		call = (Struct) arg;
	}

	@Override
	public Object readMap(AbstractHessianInput in, String type) throws IOException {
		Struct map = new Struct(type == null ? "" : type);
		if (callType == null)
			callType = map.type;
		in.addRef(map);
		while (!in.isEnd()) {
			Object key = in.readObject();
			map.put(String.valueOf(key), in.readObject());
		}
		in.readMapEnd();
		return map;
	}

	@Override
	public Object readList(AbstractHessianInput in, int length, String type) throws IOException {
		List<Object> list = new ArrayList<Object>();
		in.addRef(list);
		while (!in.isEnd())
			list.add(in.readObject());
		in.readListEnd();
		return list;
	}
}
