/*
 * Part of the photo-service stand-in (the real photo service can't be had).
 * The catalog read from the data file (src/main/resources/catalog.txt, whose head describes the
 * format): sites with promotions, finishes, the REP product's skus and shipping, and the address
 * format of each site. Also the catalog's wire form in a GetCountries / GetSFPrintOptions reply.
 */
package photoservice;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class Catalog {

	static final class Tier {
		final int low, high; // high -1: no upper bound
		final double price;

		Tier(String spec) { // "low-high=price" or "low-=price"
			int dash = spec.indexOf('-'), eq = spec.indexOf('=');
			low = Integer.parseInt(spec.substring(0, dash).trim());
			String top = spec.substring(dash + 1, eq).trim();
			high = top.isEmpty() ? -1 : Integer.parseInt(top);
			price = Double.parseDouble(spec.substring(eq + 1).trim());
		}

		boolean covers(int count) {
			return count >= low && (high == -1 || count <= high);
		}
	}

	static final class Sku {
		String upc, desc;
		boolean tiered;
		double price;
		final List<Tier> tiers = new ArrayList<Tier>();

		/** Unit price when the order holds count prints of this sku. */
		double unitPrice(int count) {
			return tiered ? tierPrice(tiers, count) : price;
		}
	}

	static final class Product {
		String code, name, shippingName;
		final List<Sku> skus = new ArrayList<Sku>();
		final List<Tier> shipping = new ArrayList<Tier>();

		Sku sku(String upc) {
			for (Sku s : skus)
				if (s.upc.equals(upc))
					return s;
			return null;
		}
	}

	static final class Promo {
		String id, name, sku;
		int qty;
	}

	static final class Site {
		String country, name, language, symbol, infoUrl, signUpUrl;
		boolean symbolFirst;
		final List<Promo> promos = new ArrayList<Promo>();
		final List<String[]> finishes = new ArrayList<String[]>(); // {type, description}
		final List<Product> products = new ArrayList<Product>();
		String pattern, labels;
		final List<String> choices = new ArrayList<String>();
		Pattern zip;

		String locale() {
			return language + "_" + country;
		}

		Product product(String code) {
			for (Product p : products)
				if (p.code.equals(code))
					return p;
			return null;
		}

		boolean hasFinish(String type) {
			for (String[] f : finishes)
				if (f[0].equals(type))
					return true;
			return false;
		}

		/** The choices of a list field for a parent value, null when the field has none. */
		List<String> choicesOf(String field, String parentValue) {
			for (String entry : choices) {
				String[] parts = entry.split("\\|", -1);
				if (parts[0].equals(field) && parts[1].equals(parentValue)) {
					List<String> result = new ArrayList<String>();
					for (int i = 2; i < parts.length; i++)
						result.add(parts[i]);
					return result;
				}
			}
			return null;
		}
	}

	final List<Site> sites = new ArrayList<Site>();

	/** Reads the data file at path, or the bundled catalog.txt when path is null. */
	static Catalog load(String path) throws IOException {
		InputStream in = path != null ? new FileInputStream(path) : Catalog.class.getResourceAsStream("/catalog.txt");
		if (in == null)
			throw new IOException("catalog.txt is missing");
		Catalog catalog = new Catalog();
		BufferedReader lines = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			int number = 0;
			while ((line = lines.readLine()) != null) {
				number++;
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				try {
					catalog.record(line);
				} catch (RuntimeException e) {
					throw new IOException("catalog line " + number + ": " + e.getMessage() + ": " + line);
				}
			}
		} finally {
			lines.close();
		}
		if (catalog.sites.isEmpty())
			throw new IOException("the catalog has no site");
		return catalog;
	}

	private void record(String line) {
		int space = line.indexOf(' ');
		String keyword = line.substring(0, space);
		String value = line.substring(space + 1).trim();
		String[] f = value.split("\\|", -1);
		Site site = keyword.equals("site") ? null : sites.get(sites.size() - 1);
		Product product = site == null || site.products.isEmpty() ? null : site.products.get(site.products.size() - 1);
		if (keyword.equals("site")) {
			site = new Site();
			site.country = f[0];
			site.name = f[1];
			site.language = f[2];
			site.symbol = f[3];
			site.symbolFirst = f[4].equals("1");
			site.infoUrl = f[5];
			site.signUpUrl = f[6];
			sites.add(site);
		} else if (keyword.equals("promo")) {
			Promo promo = new Promo();
			promo.id = f[0];
			promo.name = f[1];
			promo.sku = f[2];
			promo.qty = Integer.parseInt(f[3]);
			site.promos.add(promo);
		} else if (keyword.equals("finish")) {
			site.finishes.add(new String[] { f[0], f[1] });
		} else if (keyword.equals("product")) {
			product = new Product();
			product.code = f[0];
			product.name = f[1];
			site.products.add(product);
		} else if (keyword.equals("sku")) {
			Sku sku = new Sku();
			sku.upc = f[0];
			sku.desc = f[1];
			sku.tiered = f[2].equals("tiered");
			if (sku.tiered)
				sku.tiers.addAll(tiers(f[3]));
			else if (f[2].equals("fixed"))
				sku.price = Double.parseDouble(f[3]);
			else
				throw new IllegalArgumentException("pricing must be fixed or tiered");
			product.skus.add(sku);
		} else if (keyword.equals("shipping")) {
			product.shippingName = f[0];
			product.shipping.addAll(tiers(f[1]));
		} else if (keyword.equals("pattern")) {
			site.pattern = value;
		} else if (keyword.equals("labels")) {
			site.labels = value;
		} else if (keyword.equals("choices")) {
			site.choices.add(value);
		} else if (keyword.equals("zip")) {
			site.zip = Pattern.compile(value);
		} else {
			throw new IllegalArgumentException("unknown keyword " + keyword);
		}
	}

	private static List<Tier> tiers(String specs) {
		List<Tier> result = new ArrayList<Tier>();
		for (String spec : specs.split(","))
			result.add(new Tier(spec));
		return result;
	}

	/** Price of the first tier covering count; 0 when none does. */
	static double tierPrice(List<Tier> tiers, int count) {
		for (Tier t : tiers)
			if (t.covers(count))
				return t.price;
		return 0;
	}

	/** The site of a locale "ll_CC"; else the first site of country CC; else null. */
	Site site(String locale) {
		if (locale == null || locale.length() < 5 || locale.charAt(2) != '_')
			return null;
		String language = locale.substring(0, 2), country = locale.substring(3);
		Site first = null;
		for (Site s : sites) {
			if (!s.country.equalsIgnoreCase(country))
				continue;
			if (s.language.equalsIgnoreCase(language))
				return s;
			if (first == null)
				first = s;
		}
		return first;
	}

	// ---- address checks against a site's format

	private static final String[] FIELDS = { "addr1", "addr2", "city", "state", "zip", "fname", "lname" };
	private static final int[] SHIPPING_CODES = { 2010, 2010, 2011, 2010, 2012, 2008, 2009 };
	private static final int[] BILLING_CODES = { 2030, 2030, 2033, 2031, 2034 };

	/**
	 * Checks an address against the site's pattern: mandatory fields filled, lengths, list choices
	 * and the zip expression. A shipping address is checked with the account's fname and lname (the
	 * shipping name); the billing form takes no name. Returns 0 or the error code of the first bad
	 * field (shipping 2008-2012, billing 2030-2034); country is not checked here.
	 */
	static int checkAddress(Site site, Map<String, String> address, boolean billing) {
		for (String spec : site.pattern.split(";")) {
			String[] p = spec.split(",", -1);
			int at = indexOf(FIELDS, p[0]);
			if (at < 0 || billing && at >= BILLING_CODES.length)
				continue;
			int code = billing ? BILLING_CODES[at] : SHIPPING_CODES[at];
			String value = address.get(p[0]);
			value = value == null ? "" : value.trim();
			if (value.isEmpty()) {
				if (p[3].equals("1"))
					return code;
				continue;
			}
			if (!p[2].isEmpty() && value.length() > Integer.parseInt(p[2]))
				return code;
			if (p[1].equals("list")) {
				String parent = p[4].isEmpty() ? "" : address.get(p[4]);
				List<String> options = site.choicesOf(p[0], parent == null ? "" : parent);
				if (options == null || !options.contains(value))
					return code;
			}
			if (p[0].equals("zip") && site.zip != null && !site.zip.matcher(value).matches())
				return code;
		}
		return 0;
	}

	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name))
				return i;
		return -1;
	}

	// ---- wire form

	/** One GetCountries list element (read by the app's SitesInformationResponse.read). */
	static void writeSite(ReplyWriter w, Site s) {
		w.map(ReplyWriter.DTO + "GetCountryResponse");
		w.str("country", s.country + "|" + s.name);
		w.str("language", s.language);
		w.str("currency", s.symbol + "|" + (s.symbolFirst ? "1" : "0"));
		w.str("wapUrls", s.infoUrl + "|" + s.signUpUrl);
		w.list("promotions", "[" + ReplyWriter.DTO + "OrderItem", s.promos.size());
		for (Promo p : s.promos)
			w.map(ReplyWriter.DTO + "OrderItem").str("description", p.id + "|" + p.name).str("sku", p.sku).num("qty", p.qty).end();
		w.end();
		writeFinishes(w, "finishes", s);
		writeProducts(w, "products", s);
		w.end();
	}

	static void writeFinishes(ReplyWriter w, String key, Site s) {
		w.list(key, "[" + ReplyWriter.DTO + "SFFinish", s.finishes.size());
		for (String[] f : s.finishes)
			w.map(ReplyWriter.DTO + "SFFinish").str("_finishType", f[0]).str("_desc", f[1]).end();
		w.end();
	}

	/** The products list, each with its skus (and their tiers) and its shipping rule. */
	static void writeProducts(ReplyWriter w, String key, Site s) {
		w.list(key, "[" + ReplyWriter.DTO + "SFProduct", s.products.size());
		for (Product p : s.products) {
			w.map(ReplyWriter.DTO + "SFProduct").str("name", p.name).str("code", p.code);
			w.list("skus", "[" + ReplyWriter.DTO + "SFSku", p.skus.size());
			for (Sku k : p.skus) {
				w.map(ReplyWriter.DTO + "SFSku").str("upc", k.upc).str("desc", k.desc)
						.str("type", k.tiered ? "tiered" : "fixed").dbl("price", k.price);
				if (k.tiered)
					writeTiers(w, "tiers", k.tiers);
				w.end();
			}
			w.end();
			int rules = p.shipping.isEmpty() ? 0 : 1;
			w.list("shippingAndHandling", "[" + ReplyWriter.DTO + "SFShippingRule", rules);
			if (rules == 1) {
				w.map(ReplyWriter.DTO + "SFShippingRule").str("name", p.shippingName);
				w.list("skus", "[string", p.skus.size());
				for (Sku k : p.skus)
					w.value(k.upc);
				w.end();
				writeTiers(w, "shipping", p.shipping);
				w.end();
			}
			w.end();
			w.end();
		}
		w.end();
	}

	private static void writeTiers(ReplyWriter w, String key, List<Tier> tiers) {
		w.list(key, "[" + ReplyWriter.DTO + "SFTier", tiers.size());
		for (Tier t : tiers)
			w.map(ReplyWriter.DTO + "SFTier").num("lowerbound", t.low).num("upperbound", t.high).dbl("price", t.price)
					.str("desc", t.low + (t.high == -1 ? "+" : "-" + t.high)).end();
		w.end();
	}

	/** The address format (CountryInfo map read by the app's ServerStatusResponse). */
	static void writeFormat(ReplyWriter w, Site s) {
		w.map("format", ReplyWriter.DTO + "CountryInfo").str("pattern", s.pattern).str("labels", s.labels);
		if (!s.choices.isEmpty()) {
			w.map("countrymetadata", ReplyWriter.DTO + "StringArray");
			w.list("values", "[string", s.choices.size());
			for (String c : s.choices)
				w.value(c);
			w.end().end();
		}
		w.end();
	}
}
