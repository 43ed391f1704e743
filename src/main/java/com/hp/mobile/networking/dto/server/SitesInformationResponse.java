package com.hp.mobile.networking.dto.server;

import java.io.IOException;
import java.util.Vector;

import com.caucho.hessian.micro.HessianReplyInput;

/**
 * One catalog site (a country and a language), an element of the GetCountriesResponse list.
 * <p>
 * Wire form, a typed map (the type is read and dropped; the list that holds the sites must
 * have a type containing "GetCountryResponse", e.g. "[com.mercury.services.dto.GetCountryResponse"):
 * <pre>
 * M t "com.mercury.services.dto.GetCountryResponse"
 *   "country"    S "CC|Name"          two-letter country code, '|', catalog display name
 *   "language"   S "ll"               two-letter language code
 *   "currency"   S "symbol|flag"      flag "1": symbol before the amount, else after it
 *   "wapUrls"    S "url0|url1"        field 0 is the print size info link
 *   "promotions" V t "[com.mercury.services.dto.OrderItem" l n  OrderItem maps  z
 *   "finishes"   V t "[com.mercury.services.dto.SFFinish" l n   SFFinish maps   z
 *   "products"   V t "[com.mercury.services.dto.SFProduct" l n  SFProduct maps  z
 * z
 * </pre>
 * Lists are told apart by their type ("OrderItem", "SFFinish", "SFProduct"); a list of any
 * other type must not be sent. Values may also be N. Fields may come in any order.
 */
public final class SitesInformationResponse {

	private String country;
	private String language;
	private String currency;
	private String wapUrls;
	/**
	 * Empty arrays rather than null, so the getters never return null when a list is absent.
	 */
	private PromotionList promotions = new PromotionList(new OrderItem[0]);
	private FinishInfo[] finishOptions = new FinishInfo[0];
	private Product[] products = new Product[0];

	public String getCountry() {
		return country;
	}

	public String getLanguage() {
		return language;
	}

	public String getCurrency() {
		return currency;
	}

	public String getWapUrls() {
		return wapUrls;
	}

	public FinishInfo[] getFinishOptions() {
		return finishOptions;
	}

	public Product[] getProducts() {
		return products;
	}

	public PromotionList getPromotions() {
		return promotions;
	}

	/**
	 * The country code before the '|' of a country string: "US|United States" gives "US".
	 * Null when there is no '|'.
	 */
	public static String getLocalePrefix(String country) {
		if (country == null)
			return null;

		int where = country.indexOf('|');

		if (where < 0)
			return null;

		return country.substring(0, where);
	}

	/**
	 * The name after the '|' of a country string: "US|United States" gives "United States".
	 * A string without '|' is returned whole.
	 */
	public static String stripLocalePrefix(String country) {
		if (country == null)
			return null;

		// indexOf gives -1 when there is no '|', so the substring starts at 0 and the whole string
		// comes back.
		return country.substring(country.indexOf('|') + 1);
	}

	/**
	 * True when the currency symbol goes before the amount: the second field of the currency
	 * string is "1".
	 */
	public static boolean parseFlag(String currency) {
		// "$|1" gives true. "$|0", "$", or null give false.
		return "1".equals(fieldAt(currency, 1));
	}

	/**
	 * The currency symbol, the first field of the currency string.
	 */
	public static String firstField(String currency) {
		// Gives "$" for "$|1". A currency string without '|' is returned whole.
		return fieldAt(currency, 0);
	}

	/**
	 * Field i of a '|' separated string, counting from 0; null when there is no such field.
	 */
	public static String fieldAt(String s, int i) {
		if (s == null)
			return null;

		int start = 0;

		// Each step moves past the next '|'. For "a|b|c" and i = 1, start becomes 2 and end 3,
		// giving "b". An i of 0 or less gives field 0.
		for (int n = 0; n < i; n++) {
			start = s.indexOf('|', start) + 1;

			// start is 0 only when indexOf returned -1, meaning there are fewer than i bars.
			if (start == 0)
				return null;
		}

		int end = s.indexOf('|', start);

		return (end < 0) ? s.substring(start) : s.substring(start, end);
	}

	/**
	 * Reads one site, its map header and its end 'z' included. Returns null if the header is
	 * not 'M','t'.
	 */
	public static SitesInformationResponse read(HessianReplyInput in) throws IOException {
		SitesInformationResponse rst = new SitesInformationResponse();

		if (in.a() != 'M')
			return null;

		if (in.a() != 't')
			return null;

		// Reads the map's type name and drops it.
		in.b();

		int ch = 'a';

		while (ch != 'z') {
			ch = in.a();

			// The normal exit: the site ends at its own 'z'.
			if (ch == 'z')
				return rst;

			switch (ch) {
			case 'S': {
				String key = in.b();

				// An 'N' value has no case here because it carries no payload, so the field keeps
				// its value or default.
				switch (in.a()) {
				case 'S': {
					String v = in.b();

					if (key.equals("country"))
						rst.country = v;
					else if (key.equals("language"))
						rst.language = v;
					else if (key.equals("currency"))
						rst.currency = v;
					else if (key.equals("wapUrls"))
						rst.wapUrls = v;

					break;
				}
				case 'V': {
					// Typed list: element type name, then element count
					in.a(1L);
					String type = in.b();
					in.a(1L);
					Integer number = in.c();

					// A negative count is rejected here instead of silently reading zero elements.
					if (number.intValue() < 0)
						throw new IOException("Invalid list length: " + number.intValue());

					if (type.indexOf("OrderItem") >= 0) {
						Vector items = new Vector();

						for (int i = 0; i < number.intValue(); i++)
							items.addElement(OrderItem.parse(in));

						OrderItem[] s = new OrderItem[items.size()];
						items.copyInto(s);

						// A repeated list key replaces the earlier list.
						rst.promotions = new PromotionList(s);
						// Consumes the list's closing 'z', so the next read starts at the
						// following key.
						in.a(1L);
					} else if (type.indexOf("SFFinish") >= 0) {
						Vector items = new Vector();

						for (int i = 0; i < number.intValue(); i++)
							items.addElement(FinishInfo.parse(in));

						rst.finishOptions = new FinishInfo[items.size()];
						items.copyInto(rst.finishOptions);
						in.a(1L);
					} else if (type.indexOf("SFProduct") >= 0) {
						Vector items = new Vector();

						for (int i = 0; i < number.intValue(); i++)
							items.addElement(Product.parse(in));

						rst.products = new Product[items.size()];
						items.copyInto(rst.products);
						in.a(1L);
					}

					break;
				}
				}

				break;
			}
			}

		}

		return rst;
	}
}
