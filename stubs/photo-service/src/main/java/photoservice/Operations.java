/*
 * Part of the photo-service stand-in (the real photo service can't be had).
 * The remote operations and the state they work on, all in memory: client ids, accounts (profile,
 * shipping and billing address, card kept masked, whether it placed an order), sessions, photos and orders.
 * Each operation takes the call's map and returns the reply bytes; a refused call is a Fault,
 * which PhotoService writes as the same reply with a non-zero status code.
 *
 * Status codes (texts in the app's NetworkError.describe):
 *   2001 unknown email             2002 wrong password           2003 email already taken
 *   2004 malformed email           2006 password shorter than 5
 *   2008/2009 shipping first/last name missing or too long
 *   2010-2012 shipping address / city / postal code   2016 bad card number   2017 bad or past expiry
 *   2018 bad security code   2019 card type not accepted   2021 account details missing at order time
 *   2028 photo id unknown   2029 sku, finish or product not in the account's catalog
 *   2030-2034 billing address / state / country / city / postal code
 *   3000 malformed call   3001 upload incomplete   3002 no site for the locale   3010 order unknown or placed
 *   5035 photo too large   5036 not a JPEG, PNG or GIF image   9997 unknown or stale session
 */
package photoservice;

import photoservice.CallReader.Struct;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Operations {

	/** A refused call: the reply carries this code and text. */
	static final class Fault extends Exception {
		final int code;

		Fault(int code, String text) {
			super(text);
			this.code = code;
		}
	}

	/** Bits of _missingUserInfo; RegistrationCallback.proceedToLogin opens a form per bit. */
	static final int MISSING_CARD = 1, MISSING_SHIPPING = 2, MISSING_BILLING = 4;
	static final long SESSION_IDLE_MILLIS = 30 * 60 * 1000L;
	static final int MAX_PHOTO_BYTES = 8 * 1024 * 1024;
	int maxPhotoBytes = MAX_PHOTO_BYTES;

	static final class Card {
		String last4, expMonth, expYear, name, zip;
	}

	static final class Photo {
		final String id, name;
		final byte[] data;

		Photo(String id, String name, byte[] data) {
			this.id = id;
			this.name = name;
			this.data = data;
		}
	}

	static final class Account {
		String email, password, locale; // locale "ll_CC"
		String fname, lname, phone;
		Map<String, String> shipping, billing; // addr1, addr2, city, state, zip (+ country for billing)
		Card card;
		final Map<String, Long> albums = new HashMap<String, Long>();
		final Map<String, Photo> photos = new HashMap<String, Photo>();
		boolean ordered; // an order was placed: the promotions' free prints are spent
	}

	static final class Line {
		String photoId, sku, description;
		int qty, free;
		double total;
	}

	static final class Order {
		long id;
		Account account;
		String productCode;
		final List<Line> lines = new ArrayList<Line>();
		boolean free; // priced with free prints
		double subtotal, shipping, total;
		boolean placed;
	}

	private static final class Session {
		final Account account;
		long lastUsed;

		Session(Account account) {
			this.account = account;
			lastUsed = System.currentTimeMillis();
		}
	}

	private final Catalog catalog;
	private final SecureRandom random = new SecureRandom();
	private final Set<Long> clients = new HashSet<Long>();
	private final Map<String, Account> accounts = new HashMap<String, Account>(); // by lower-case email
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<Long, Order> orders = new HashMap<Long, Order>();
	private long nextId = 1000;

	Operations(Catalog catalog) {
		this.catalog = catalog;
	}

	// ---- sessions

	private void knownClient(Struct call) throws Fault {
		if (!clients.contains(call.number("_id", 0)))
			throw new Fault(9997, "unknown client id, call clientInit first");
	}

	private Account account(String token) throws Fault {
		Session s = token == null ? null : sessions.get(token);
		long now = System.currentTimeMillis();
		if (s != null && now - s.lastUsed > SESSION_IDLE_MILLIS) {
			sessions.remove(token);
			s = null;
		}
		if (s == null)
			throw new Fault(9997, "session expired");
		s.lastUsed = now;
		return s.account;
	}

	private String newSession(Account a) {
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		sessions.put(token, new Session(a));
		return token;
	}

	private static ReplyWriter ok(String reply) {
		return new ReplyWriter(reply).num("statusCode", 0).str("statusString", "");
	}

	// ---- operations

	byte[] clientInit(Struct call) {
		long id;
		do
			id = random.nextLong() & Long.MAX_VALUE;
		while (id == 0 || !clients.add(id));
		return ok("ClientInitResponse").lng("_id", id).finish();
	}

	/**
	 * loginonly false: signs the account in (password checked) or, for an unknown email, registers
	 * it for the call's country and language. loginonly true (the device login and the code check of
	 * RegistrationFlow.sendVerifyCode): signs in only; a device code in _imei must have its 8 fields.
	 */
	byte[] login(Struct call) throws Fault {
		knownClient(call);
		String email = call.text("emailAddr").trim(), password = call.text("password");
		Account a = accounts.get(email.toLowerCase());
		if (call.flag("loginonly")) {
			if (a == null)
				throw new Fault(2001, "no account for " + email);
			String device = call.str("_imei");
			if (device != null && !device.matches("([^,]*,){7}[0-9a-f]{40}"))
				throw new Fault(3000, "malformed device code");
		}
		if (a != null) {
			if (!password.equals(a.password))
				throw new Fault(2002, "wrong password");
		} else {
			checkEmail(email);
			checkPassword(password);
			Catalog.Site site = catalog.site(call.text("language") + "_" + call.text("country"));
			if (site == null)
				throw new Fault(3002, "no site for country " + call.text("country"));
			a = new Account();
			a.email = email;
			a.password = password;
			a.locale = site.locale();
			accounts.put(email.toLowerCase(), a);
			log("registered " + email + " (" + a.locale + ")");
		}
		return ok("ClientLoginOrRegisterResponse").str("authString", newSession(a)).str("country", a.locale).finish();
	}

	byte[] countries(Struct call) throws Fault {
		knownClient(call);
		ReplyWriter w = ok("GetCountriesResponse");
		w.list("countries", "[" + ReplyWriter.DTO + "GetCountryResponse", catalog.sites.size());
		for (Catalog.Site s : catalog.sites)
			Catalog.writeSite(w, s);
		return w.end().finish();
	}

	/** The products and finishes of the account's site (in the asked language where the country has it). */
	byte[] printOptions(Struct call) throws Fault {
		Account a = account(call.str("authcode"));
		String asked = call.text("language");
		Catalog.Site site = catalog.site((asked.length() >= 2 ? asked.substring(0, 2) : a.locale.substring(0, 2)) + a.locale.substring(2));
		ReplyWriter w = ok("GetSFPrintOptionsResponse");
		Catalog.writeProducts(w, "products", site);
		Catalog.writeFinishes(w, "finishes", site);
		return w.finish();
	}

	byte[] userInfo(Struct call) throws Fault {
		Account a = account(call.str("authcode"));
		ReplyWriter w = ok("SFGetUserInfoResponse");
		writeUserInfo(w, a, call.str("authcode"));
		return w.finish();
	}

	/**
	 * Checks every part sent (a part sent as N stays as it is), then stores them all and hands out a
	 * new auth code; the one the call carried stops working.
	 */
	byte[] updateUserInfo(Struct call) throws Fault {
		Struct auth = call.struct("authcode");
		String token = auth == null ? null : auth.str("authcode");
		Account a = account(token);
		Catalog.Site site = catalog.site(a.locale);
		Struct user = call.struct("userInfo"), ship = call.struct("shippingInfo");
		Struct cc = call.struct("ccInfo"), bill = call.struct("billingInfo");

		String email = user == null ? "" : user.text("email").trim();
		boolean newEmail = !email.isEmpty() && !email.equalsIgnoreCase(a.email);
		if (newEmail) {
			checkEmail(email);
			if (accounts.containsKey(email.toLowerCase()))
				throw new Fault(2003, email + " has an account already");
		}
		String password = user == null ? "" : user.text("password");
		if (!password.isEmpty())
			checkPassword(password);
		String fname = pick(user, "fname", a.fname), lname = pick(user, "lname", a.lname);

		Card card = null;
		if (cc != null && !cc.text("number").isEmpty())
			card = checkCard(cc);

		Map<String, String> billing = null;
		if (bill != null) {
			billing = address(bill, true);
			String country = billing.get("country");
			if (!country.isEmpty() && !country.equalsIgnoreCase(site.country))
				throw new Fault(2032, "billing country must be " + site.country);
			billing.put("country", site.country);
			int code = Catalog.checkAddress(site, billing, true);
			if (code != 0)
				throw new Fault(code, "billing address incomplete or invalid");
		}
		Map<String, String> shipping = null;
		if (ship != null) {
			shipping = address(ship, false);
			int code = Catalog.checkAddress(site, named(shipping, fname, lname), false);
			if (code != 0)
				throw new Fault(code, "shipping name or address incomplete or invalid");
		}

		if (newEmail) {
			accounts.remove(a.email.toLowerCase());
			a.email = email;
			accounts.put(email.toLowerCase(), a);
		}
		if (!password.isEmpty())
			a.password = password;
		a.fname = fname;
		a.lname = lname;
		a.phone = pick(user, "phonenumber", a.phone);
		if (card != null)
			a.card = card;
		else if (cc != null && a.card != null && !cc.text("zip").isEmpty())
			a.card.zip = cc.text("zip");
		if (billing != null)
			a.billing = billing;
		if (shipping != null)
			a.shipping = shipping;
		sessions.remove(token);
		return ok("SFUpdateUserInfoResponse").str("authcode", newSession(a)).finish();
	}

	byte[] addressFormat(Struct call) throws Fault {
		Catalog.Site site = catalog.site(call.text("locale"));
		if (site == null)
			throw new Fault(3002, "no address format for " + call.text("locale"));
		ReplyWriter w = ok("GetInternationalAddressFormatResponse");
		Catalog.writeFormat(w, site);
		return w.finish();
	}

	/** Sends the account its password: the log stands in for the reminder mail. */
	byte[] passwordReminder(Struct call) throws Fault {
		String email = call.text("email").trim();
		checkEmail(email);
		Account a = accounts.get(email.toLowerCase());
		if (a == null)
			throw new Fault(2001, "no account for " + email);
		log("password reminder for " + a.email + ": password " + a.password);
		return ok("SendPasswordReminderResponse").finish();
	}

	byte[] upload(Struct call) throws Fault {
		Account a = account(call.str("authcode"));
		Struct photo = call.struct("photo");
		if (photo == null)
			throw new Fault(3000, "no photo");
		Object data = photo.get("photoData");
		byte[] bytes = data instanceof byte[] ? (byte[]) data : new byte[0];
		long size = photo.number("sizeInBytes", -1);
		if (size > 0 && bytes.length != size)
			throw new Fault(3001, "received " + bytes.length + " of " + size + " bytes");
		if (bytes.length > maxPhotoBytes)
			throw new Fault(5035, "photo larger than " + maxPhotoBytes + " bytes");
		if (!isImage(bytes))
			throw new Fault(5036, "not a JPEG, PNG or GIF image");
		String album = call.text("albumName");
		Long albumId = a.albums.get(album);
		if (albumId == null)
			a.albums.put(album, albumId = ++nextId);
		Photo p = new Photo("P" + (++nextId), photo.text("photoName"), bytes);
		a.photos.put(p.id, p);
		log("stored photo " + p.id + " (" + bytes.length + " bytes) for " + a.email);
		return ok("UploadPhotoResponse").lng("albumId", albumId).str("photoID", p.id).finish();
	}

	/** The photos uploaded for the account, oldest first; none for an unknown email. */
	List<byte[]> photos(String email) {
		List<byte[]> result = new ArrayList<byte[]>();
		Account a = accounts.get(email.toLowerCase());
		for (long n = 0; a != null && n <= nextId; n++)
			if (a.photos.containsKey("P" + n))
				result.add(a.photos.get("P" + n).data);
		return result;
	}

	/** A price quote for the cart, and what the account still lacks to order. */
	byte[] preparePrice(Struct call) throws Fault {
		Account a = account(call.str("authcode"));
		Order o = price(a, call, false);
		ReplyWriter w = ok("PreparePriceOrderResponse");
		w.dbl("_total", o.total).dbl("_subTotal", o.subtotal).dbl("_shippingAndHandling", o.shipping);
		w.num("_missingUserInfo", missing(a));
		writeUserInfo(w, a, call.str("authcode"));
		return w.finish();
	}

	/** Prices the order with uploaded photos and keeps it for placing; underscore keys (the app's parser wants them). */
	byte[] priceOrder(Struct call) throws Fault {
		Account a = account(call.str("authcode"));
		Order o = price(a, call, true);
		if (o.lines.isEmpty())
			throw new Fault(3000, "no prints in the order");
		o.id = ++nextId;
		orders.put(o.id, o);
		ReplyWriter w = new ReplyWriter("PriceSFPrintOrderResponse").num("_statusCode", 0).str("_statusString", "");
		w.lng("_orderid", o.id).str("_productcode", o.productCode);
		w.dbl("_subTotal", o.subtotal).dbl("_shippingAndHandling", o.shipping).dbl("_total", o.total);
		// the list goes last: the app's parser leaves its end 'z' to close the reply map
		w.list("_orderItems", "[" + ReplyWriter.DTO + "OrderItem", o.lines.size());
		for (Line l : o.lines)
			w.map(ReplyWriter.DTO + "OrderItem").str("sku", l.sku).str("description", l.description).num("qty", l.qty).end();
		w.end();
		return w.finish();
	}

	byte[] placeOrder(Struct call) throws Fault {
		Account a = account(call.str("authcode"));
		Order o = orders.get(call.number("orderid", 0));
		if (o == null || o.account != a)
			throw new Fault(3010, "unknown order");
		if (o.placed)
			throw new Fault(3010, "order " + o.id + " is placed already");
		if (missing(a) != 0)
			throw new Fault(2021, "card, billing or shipping details missing");
		if (a.ordered && o.free)
			throw new Fault(3010, "free prints were used by another order, price the order again");
		a.ordered = true;
		o.placed = true;
		log("placed order " + o.id + " for " + a.email + ", total " + o.total);
		return ok("PlaceSFPrintOrderResponse").lng("orderid", o.id).dbl("total", o.total).finish();
	}

	// ---- helpers

	/**
	 * Prices the pictures: unit price of each sku fixed or by the tier its total count falls in,
	 * minus the free prints of the site's promotions on the account's first order, each line rounded to
	 * cents; shipping by the tier of the order's total prints.
	 */
	private Order price(Account a, Struct call, boolean withPhotos) throws Fault {
		Catalog.Site site = catalog.site(a.locale);
		Order o = new Order();
		o.account = a;
		o.productCode = call.text("productcode");
		Catalog.Product product = site.product(o.productCode);
		if (product == null)
			throw new Fault(2029, "no product " + o.productCode);
		String finish = call.text("photofinishsku");
		if (!finish.isEmpty() && !site.hasFinish(finish))
			throw new Fault(2029, "no finish " + finish);
		Map<String, Integer> counts = new HashMap<String, Integer>();
		int prints = 0;
		for (Object item : call.list("pictures")) {
			if (!(item instanceof Struct))
				throw new Fault(3000, "a picture is not a map");
			Struct pic = (Struct) item;
			Catalog.Sku sku = product.sku(pic.text("sku"));
			if (sku == null)
				throw new Fault(2029, "no sku " + pic.text("sku"));
			if (withPhotos && !a.photos.containsKey(pic.text("photoId")))
				throw new Fault(2028, "no uploaded photo " + pic.text("photoId"));
			Line l = new Line();
			l.photoId = pic.text("photoId");
			l.sku = sku.upc;
			l.qty = (int) pic.number("qty", 0);
			if (l.qty <= 0)
				continue;
			String name = withPhotos ? a.photos.get(l.photoId).name.replaceAll(".*/", "") : "";
			l.description = sku.desc.replaceAll("\\*$", "") + (name.isEmpty() ? "" : " " + name);
			o.lines.add(l);
			counts.put(sku.upc, (counts.containsKey(sku.upc) ? counts.get(sku.upc) : 0) + l.qty);
			prints += l.qty;
		}
		Map<String, Integer> left = new HashMap<String, Integer>();
		for (String upc : counts.keySet())
			left.put(upc, freeLeft(a, upc));
		for (Line l : o.lines) {
			l.free = Math.min(l.qty, left.get(l.sku));
			left.put(l.sku, left.get(l.sku) - l.free);
			o.free |= l.free > 0;
			l.total = cents(product.sku(l.sku).unitPrice(counts.get(l.sku)) * (l.qty - l.free));
			o.subtotal = cents(o.subtotal + l.total);
		}
		o.shipping = prints == 0 ? 0 : Catalog.tierPrice(product.shipping, prints);
		o.total = cents(o.subtotal + o.shipping);
		return o;
	}

	/** Free prints of a sku the site's promotions give the account's first order; none after it. */
	private int freeLeft(Account a, String sku) {
		if (a.ordered)
			return 0;
		int offered = 0;
		for (Catalog.Promo p : catalog.site(a.locale).promos)
			if (p.sku.equals(sku))
				offered += p.qty;
		return offered;
	}

	private int missing(Account a) {
		Catalog.Site site = catalog.site(a.locale);
		int bits = 0;
		if (a.card == null || expired(a.card.expMonth, a.card.expYear))
			bits |= MISSING_CARD;
		if (a.shipping == null || Catalog.checkAddress(site, named(a.shipping, a.fname, a.lname), false) != 0)
			bits |= MISSING_SHIPPING;
		if (a.billing == null || Catalog.checkAddress(site, a.billing, true) != 0)
			bits |= MISSING_BILLING;
		return bits;
	}

	/**
	 * userInfoParams as the app's UserInfoParams.parse reads it: five maps (N for a part the account
	 * lacks), string values only; the password is never sent, the card number only masked to
	 * "XXXX-XXXX-XXXX-1234" (the app shows its last four digits).
	 */
	private static void writeUserInfo(ReplyWriter w, Account a, String token) {
		w.map("userInfoParams", ReplyWriter.DTO + "SFUserInfoParams");
		w.map("userInfo", ReplyWriter.DTO + "SFUserInfo").str("email", a.email).str("fname", a.fname)
				.str("lname", a.lname).str("phonenumber", a.phone).nul("password").end();
		if (a.shipping == null)
			w.nul("shippingInfo");
		else
			writeAddress(w.map("shippingInfo", ReplyWriter.DTO + "SFAddress"), a.shipping).end();
		if (a.card == null)
			w.nul("ccInfo");
		else
			w.map("ccInfo", ReplyWriter.DTO + "SFCCInfo").str("number", "XXXX-XXXX-XXXX-" + a.card.last4).str("cccvv2", "")
					.str("expmonth", a.card.expMonth).str("expyear", a.card.expYear).str("name", a.card.name)
					.str("zip", a.card.zip).end();
		if (a.billing == null)
			w.nul("billingInfo");
		else
			writeAddress(w.map("billingInfo", ReplyWriter.DTO + "SFBillingAddressWithZip"), a.billing)
					.str("country", a.billing.get("country")).end();
		w.map("authcode", ReplyWriter.DTO + "SFAuthRequest").str("authcode", token).end();
		w.end();
	}

	private static ReplyWriter writeAddress(ReplyWriter w, Map<String, String> address) {
		for (String key : new String[] { "addr1", "addr2", "city", "state", "zip" })
			w.str(key, address.get(key));
		return w;
	}

	/** A shipping address with the account's name added, as the site's format checks it. */
	private static Map<String, String> named(Map<String, String> shipping, String fname, String lname) {
		Map<String, String> result = new HashMap<String, String>(shipping);
		result.put("fname", fname);
		result.put("lname", lname);
		return result;
	}

	private static Map<String, String> address(Struct s, boolean billing) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (String key : new String[] { "addr1", "addr2", "city", "state", "zip" })
			result.put(key, s.text(key).trim());
		if (billing)
			result.put("country", s.text("country").trim());
		return result;
	}

	/** Number (spaces and dashes allowed) 12-19 digits passing the Luhn check; type by first digit; expiry; cvv. */
	private static Card checkCard(Struct cc) throws Fault {
		String number = cc.text("number").replaceAll("[ -]", "");
		if (!number.matches("[0-9]{12,19}") || !luhn(number))
			throw new Fault(2016, "card number invalid");
		if ("3456".indexOf(number.charAt(0)) < 0)
			throw new Fault(2019, "card type not accepted");
		String month = cc.text("expmonth").trim(), year = cc.text("expyear").trim();
		if (expired(month, year))
			throw new Fault(2017, "card expired or expiry invalid");
		if (!cc.text("cccvv2").trim().matches("[0-9]{3,4}"))
			throw new Fault(2018, "security code invalid");
		Card c = new Card();
		c.last4 = number.substring(number.length() - 4);
		c.expMonth = String.valueOf(Integer.parseInt(month));
		c.expYear = year.length() == 2 ? "20" + year : year;
		c.name = cc.text("name").trim();
		c.zip = cc.text("zip").trim();
		return c;
	}

	static boolean luhn(String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(digits.length() - 1 - i) - '0';
			if (i % 2 == 1)
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	/** True when month/year is malformed or before the current month. */
	private static boolean expired(String month, String year) {
		if (month == null || year == null || !month.matches("[0-9]{1,2}") || !year.matches("[0-9]{2}|[0-9]{4}"))
			return true;
		int m = Integer.parseInt(month), y = Integer.parseInt(year) + (year.length() == 2 ? 2000 : 0);
		Calendar now = Calendar.getInstance();
		return m < 1 || m > 12 || y * 12 + m < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
	}

	private static void checkEmail(String email) throws Fault {
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new Fault(2004, "malformed email " + email);
	}

	private static void checkPassword(String password) throws Fault {
		if (password.length() < 5)
			throw new Fault(2006, "password needs at least 5 characters");
	}

	private static boolean isImage(byte[] b) {
		return b.length > 4 && ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 // JPEG
				|| b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
				|| b[0] == 'G' && b[1] == 'I' && b[2] == 'F');
	}

	/** The part's value when it sends a non-empty one, else the stored value. */
	private static String pick(Struct part, String key, String stored) {
		String v = part == null ? "" : part.text(key).trim();
		return v.isEmpty() ? stored : v;
	}

	private static double cents(double amount) {
		return Math.round(amount * 100) / 100.0;
	}

	static void log(String message) {
		System.out.println("photo-service: " + message);
	}
}
