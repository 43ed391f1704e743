package com.hp.mobile.modules.registration;

import com.hp.mobile.networking.dto.server.Address;
import com.hp.mobile.networking.dto.server.BillingAddressWithZip;
import com.hp.mobile.networking.dto.server.CountryInfo;
import com.hp.mobile.networking.dto.server.StringArray;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Address form layout of one locale, read by check() from the address-format reply
 * (CountryInfo). Fields are numbered from 0 in pattern order; every per-field member takes that
 * index. Nothing is trimmed, and all texts are compared exactly.
 * <pre>
 * pattern  = field *( ";" field )
 * field    = name "," type "," maxlen "," mandatory "," parent
 * name     = "addr1" / "addr2" / "city" / "state" / "zip" / "country" / "fname" / "lname"
 * type     = "text" / "list"
 * maxlen   = "" / 1*DIGIT          ; "" = no limit, else a number of at least 1
 * mandatory = "1" / "0"            ; "1" = a text field must not be left empty
 * parent   = "" / name             ; a list field earlier in pattern; only lists have a parent
 *
 * labels   = label *( "|" label )  ; exactly one label per field, in pattern order
 * label    = *( any character but "|" )
 *
 * countrymetadata: the string list of the StringArray (getValues()), one entry per string;
 * it may be left out when no field is a list:
 * entry    = name "|" value 1*( "|" choice )
 * value    = *( any character but "|" )  ; "" for a list without parent,
 *                                        ; else one of the parent's choices
 * choice   = *( any character but "|" )
 * </pre>
 * Each name appears at most once in pattern; zip, fname and lname must appear, as text fields.
 * An entry names a list field, and no name and value pair appears twice. A list without parent
 * needs its entry with value "", and a list with a parent needs one entry for every choice of
 * that parent. check() returns false when any of this does not hold. Both address forms hide
 * country, so a list that depends on country cannot be shown.
 * <p>
 * Example: pattern "addr1,text,40,1,;addr2,text,40,0,;city,text,30,1,;state,list,,1,;
 * zip,text,10,1,;country,text,2,0,;fname,text,30,1,;lname,text,30,1," (one line), labels
 * "Street|Street 2|City|State|ZIP|Country|First name|Last name", countrymetadata
 * { "state||CA|NY|TX" }.
 */
public final class FieldSchema {

	/** The field names the conversions know, in the order of the DTO getters below. */
	private static final String[] KNOWN = { "addr1", "addr2", "city", "state", "zip", "country", "fname", "lname" };

	/**
	 * All per-field arrays have one slot per field and the same length; check() replaces them
	 * together, and all are empty until a check succeeds.
	 */
	private String[] names = new String[0];

	/** Index into KNOWN per field */
	private int[] keys = new int[0];

	private String[] labels = new String[0];

	private int[] maxLengths = new int[0];

	private boolean[] lists = new boolean[0];

	private boolean[] mandatory = new boolean[0];

	/**
	 * A parent index is always lower than the field's own index.
	 */
	private int[] parents = new int[0];

	/** Choices (Vector of String) per "name|value" */
	private Hashtable choices = new Hashtable();

	public int getFieldCount() {
		return names.length;
	}

	public String getFieldName(int index) {
		return names[index];
	}

	public String getLabel(int index) {
		return labels[index];
	}

	/**
	 * -1 when the field has no limit.
	 */
	public int getMaxLength(int index) {
		return maxLengths[index];
	}

	/**
	 * 0 for a text field, 1 for a list.
	 */
	public int getFieldType(int index) {
		return lists[index] ? 1 : 0;
	}

	/**
	 * Index of the list this list depends on, -1 for none.
	 */
	public int getParentIndex(int index) {
		return parents[index];
	}

	/**
	 * Choices of a list for the given parent value ("" for a list without parent); an empty
	 * Vector when there are none.
	 */
	public Vector getChoices(int index, String parentValue) {
		// A root list uses the key "state|". The stored Vector itself is returned, so changes made
		// by the caller change the schema.
		Vector result = (Vector) choices.get(names[index] + "|" + parentValue);
		return (result != null) ? result : new Vector();
	}

	public boolean isMandatory(int index) {
		return mandatory[index];
	}

	/**
	 * -1 when the schema has no field of that name.
	 */
	public int indexOf(String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name))
				return i;
		}
		return -1;
	}

	/**
	 * One String per field in schema order; fname and lname give "", as do unset values.
	 */
	public Vector billingValues(BillingAddressWithZip address) {
		// The order must follow KNOWN, because values() picks known[keys[i]]; the nulls for fname
		// and lname become "".
		return values(new String[] { address.getAddr1(), address.getAddr2(), address.getCity(),
				address.getState(), address.getZip(), address.getCountry(), null, null });
	}

	/**
	 * Builds a billing address from one String per field in schema order; fname and lname are
	 * not taken.
	 */
	public BillingAddressWithZip toBillingAddress(Vector values) {
		BillingAddressWithZip result = new BillingAddressWithZip();
		for (int i = 0; i < names.length; i++) {
			// values needs at least getFieldCount() elements, or elementAt throws
			// ArrayIndexOutOfBoundsException.
			String value = (String) values.elementAt(i);
			// A key without a case here (fname, lname) is skipped.
			switch (keys[i]) {
			case 0: result.setAddr1(value); break;
			case 1: result.setAddr2(value); break;
			case 2: result.setCity(value); break;
			case 3: result.setState(value); break;
			case 4: result.setZip(value); break;
			case 5: result.setCountry(value); break;
			}
		}
		return result;
	}

	/**
	 * One String per field in schema order; country, fname and lname give "", as do unset values.
	 */
	public Vector addressValues(Address address) {
		return values(new String[] { address.getAddr1(), address.getAddr2(), address.getCity(),
				address.getState(), address.getZip(), null, null, null });
	}

	/**
	 * Builds a shipping address from one String per field in schema order; country, fname and
	 * lname are not taken.
	 */
	public Address toAddress(Vector values) {
		Address result = new Address();
		for (int i = 0; i < names.length; i++) {
			String value = (String) values.elementAt(i);
			switch (keys[i]) {
			case 0: result.setAddr1(value); break;
			case 1: result.setAddr2(value); break;
			case 2: result.setCity(value); break;
			case 3: result.setState(value); break;
			case 4: result.setZip(value); break;
			}
		}
		return result;
	}

	private Vector values(String[] known) {
		Vector result = new Vector(names.length);
		for (int i = 0; i < names.length; i++) {
			String value = known[keys[i]];
			result.addElement((value != null) ? value : "");
		}
		return result;
	}

	/**
	 * Reads the format described above. On false the schema keeps its earlier content.
	 */
	public boolean check(CountryInfo format) {
		if ((format == null) || (format.getPattern() == null) || (format.getLabels() == null))
			return false;

		// split keeps empty parts, so a trailing ";" gives an empty spec, which fails the
		// five-part test below.
		String[] specs = split(format.getPattern(), ';');
		String[] texts = split(format.getLabels(), '|');
		int count = specs.length;
		if (texts.length != count)
			return false;

		String[] newNames = new String[count];
		int[] newKeys = new int[count];
		int[] newMaxLengths = new int[count];
		boolean[] newLists = new boolean[count];
		boolean[] newMandatory = new boolean[count];
		int[] newParents = new int[count];

		for (int i = 0; i < count; i++) {
			String[] parts = split(specs[i], ',');
			if (parts.length != 5)
				return false;

			newNames[i] = parts[0];
			newKeys[i] = -1;
			for (int k = 0; k < KNOWN.length; k++) {
				if (KNOWN[k].equals(parts[0]))
					newKeys[i] = k;
			}
			// find only looks at fields before i, so a repeated name is caught. At the parent
			// check this also means a parent must come earlier, which rules out self-parents and
			// cycles.
			if (newKeys[i] == -1 || find(newNames, i, parts[0]) != -1)
				return false;

			if (parts[1].equals("list"))
				newLists[i] = true;
			else if (!parts[1].equals("text"))
				return false;

			newMaxLengths[i] = -1;
			if (parts[2].length() > 0) {
				// The digit test rejects a sign, which parseInt would accept. Too many digits
				// overflow int, and parseInt then throws, for example "99999999999".
				for (int c = 0; c < parts[2].length(); c++) {
					if (!Character.isDigit(parts[2].charAt(c)))
						return false;
				}
				try {
					newMaxLengths[i] = Integer.parseInt(parts[2]);
				} catch (NumberFormatException e) {
					return false;
				}
				// "0" and "00" pass the digit test but are not a valid limit.
				if (newMaxLengths[i] < 1)
					return false;
			}

			if (parts[3].equals("1"))
				newMandatory[i] = true;
			else if (!parts[3].equals("0"))
				return false;

			newParents[i] = -1;
			if (parts[4].length() > 0) {
				newParents[i] = find(newNames, i, parts[4]);
				if (!newLists[i] || newParents[i] == -1 || !newLists[newParents[i]])
					return false;
			}
		}

		String[] required = { "zip", "fname", "lname" };
		for (int r = 0; r < required.length; r++) {
			int at = find(newNames, count, required[r]);
			// zip, fname and lname must be text fields.
			if (at == -1 || newLists[at])
				return false;
		}

		Hashtable newChoices = new Hashtable();
		StringArray metadata = format.getCountryMetadata();
		// Without metadata, any list field fails the entry check below, because its required keys
		// are missing.
		String[] entries = (metadata != null) ? metadata.getValues() : new String[0];
		String[][] parsed = new String[entries.length][];
		for (int e = 0; e < entries.length; e++) {
			String[] parts = split(entries[e], '|');
			// Needs a name, a value and at least one choice: "state|CA" is rejected, while
			// "state||" gives one empty choice.
			if (parts.length < 3)
				return false;
			int at = find(newNames, count, parts[0]);
			String key = parts[0] + "|" + parts[1];
			if (at == -1 || !newLists[at] || newChoices.containsKey(key))
				return false;
			Vector items = new Vector(parts.length - 2);
			for (int c = 2; c < parts.length; c++)
				items.addElement(parts[c]);
			newChoices.put(key, items);
			parsed[e] = parts;
		}

		// a root list takes the value "", a dependent list every choice of its parent, and no
		// other value
		for (int i = 0; i < count; i++) {
			if (!newLists[i])
				continue;
			Vector values = new Vector();
			if (newParents[i] == -1) {
				values.addElement("");
			} else {
				for (int e = 0; e < parsed.length; e++) {
					// A dependent list's values are the choices of every entry of its parent
					// together. With "state||CA|NY", a city list under state needs "city|CA" and
					// "city|NY".
					if (parsed[e][0].equals(newNames[newParents[i]])) {
						for (int c = 2; c < parsed[e].length; c++)
							values.addElement(parsed[e][c]);
					}
				}
			}
			for (int v = 0; v < values.size(); v++) {
				if (!newChoices.containsKey(newNames[i] + "|" + values.elementAt(v)))
					return false;
			}
			for (int e = 0; e < parsed.length; e++) {
				// Rejects an entry whose value is not among those values, such as a non-empty
				// value for a root list.
				if (parsed[e][0].equals(newNames[i]) && !values.contains(parsed[e][1]))
					return false;
			}
		}

		// Assigned only after every test has passed, so any earlier return leaves the schema as it
		// was.
		this.names = newNames;
		this.keys = newKeys;
		this.labels = texts;
		this.maxLengths = newMaxLengths;
		this.lists = newLists;
		this.mandatory = newMandatory;
		this.parents = newParents;
		this.choices = newChoices;
		return true;
	}

	/** Index of name among the first count names, -1 if absent. */
	private static int find(String[] names, int count, String name) {
		for (int i = 0; i < count; i++) {
			if (names[i].equals(name))
				return i;
		}
		return -1;
	}

	/** Splits at every separator, keeping empty parts: "a,,b," gives "a", "", "b", "". */
	private static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int where;
		while ((where = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, where));
			start = where + 1;
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
