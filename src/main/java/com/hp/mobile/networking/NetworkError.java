/*
 * Holds a numeric error code and an optional detail string, and describe turns them into a
 * localized message for the user. Known codes each map to one string id, and several codes share
 * an id: 2008, 2009 and 2014 all use 80, and 2030 to 2032 all use 65. Codes from 3000 to 4999 that
 * are not listed get a general message, and any other code gets a fallback. Only these two cases
 * add the detail and the code in parentheses.
 */
package com.hp.mobile.networking;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;

public class NetworkError {

	/**
	 * Zero after the no-argument constructor; describe has no entry for 0, so it gives the
	 * fallback message ending in " (0)".
	 */
	private int code;
	/**
	 * Only shown by describe for unlisted codes, and skipped when null or empty.
	 */
	private String detail;

	public NetworkError() {

	}

	public NetworkError(int code, String detail) {
		this.code = code;
		this.detail = detail;
	}

	public final int getCode() {
		return code;
	}

	public final void setCode(int errorCode) {
		code = errorCode;
	}

	public final void setDetail(String s) {
		detail = s;
	}

	/**
	 * The explicit codes are checked before the range test, so 3005, 3010 and 3011 keep their own
	 * messages and are not given the general one.
	 */
	public final String describe() {
		String message = null;
		if (code == -3) {
			message = SnapfishPrints.localization.getString2(93);
		} else if (code == 2000) {
			message = SnapfishPrints.localization.getString2(82);
		} else if (code == 2001) {
			message = SnapfishPrints.localization.getString2(71);
		} else if (code == 2002) {
			message = SnapfishPrints.localization.getString2(74);
		} else if (code == 2003) {
			message = SnapfishPrints.localization.getString2(70);
		} else if (code == 2004) {
			message = SnapfishPrints.localization.getString2(75);
		} else if (code == 2006) {
			message = SnapfishPrints.localization.getString2(55);
		} else if (code == 2007) {
			message = SnapfishPrints.localization.getString2(86);
		} else if (code == 2008) {
			message = SnapfishPrints.localization.getString2(80);
		} else if (code == 2009) {
			message = SnapfishPrints.localization.getString2(80);
		} else if (code == 2010) {
			message = SnapfishPrints.localization.getString2(78);
		} else if (code == 2011) {
			message = SnapfishPrints.localization.getString2(79);
		} else if (code == 2012) {
			message = SnapfishPrints.localization.getString2(81);
		} else if (code == 2013) {
			message = SnapfishPrints.localization.getString2(91);
		} else if (code == 2014) {
			message = SnapfishPrints.localization.getString2(80);
		} else if (code == 2016) {
			message = SnapfishPrints.localization.getString2(69);
		} else if (code == 2017) {
			message = SnapfishPrints.localization.getString2(67);
		} else if (code == 2018) {
			message = SnapfishPrints.localization.getString2(68);
		} else if (code == 2019) {
			message = SnapfishPrints.localization.getString2(57);
		} else if (code == 2020) {
			message = SnapfishPrints.localization.getString2(66);
		} else if (code == 2021) {
			message = SnapfishPrints.localization.getString2(59);
		} else if (code == 2027) {
			message = SnapfishPrints.localization.getString2(54);
		} else if (code == 2028) {
			message = SnapfishPrints.localization.getString2(60);
		} else if (code == 2029) {
			message = SnapfishPrints.localization.getString2(61);
		} else if (code == 2030) {
			message = SnapfishPrints.localization.getString2(65);
		} else if (code == 2031) {
			message = SnapfishPrints.localization.getString2(65);
		} else if (code == 2032) {
			message = SnapfishPrints.localization.getString2(65);
		} else if (code == 2033) {
			message = SnapfishPrints.localization.getString2(63);
		} else if (code == 2034) {
			message = SnapfishPrints.localization.getString2(64);
		} else if (code == 2036) {
			message = SnapfishPrints.localization.getString2(56);
		} else if (code == 2042) {
			message = SnapfishPrints.localization.getString2(58);
		} else if (code == 3005) {
			message = SnapfishPrints.localization.getString2(76);
		} else if (code == 3010) {
			message = SnapfishPrints.localization.getString2(87);
		} else if (code == 3011) {
			message = SnapfishPrints.localization.getString2(84);
		} else if (code == 5035) {
			message = SnapfishPrints.localization.getString2(83);
		} else if (code == 5036) {
			message = SnapfishPrints.localization.getString2(88);
		} else if (code == 10003) {
			message = SnapfishPrints.localization.getString2(92);
		} else if (code == 10004) {
			message = SnapfishPrints.localization.getString2(73);
		} else if (code >= 3000 && code <= 4999) {
			message = SnapfishPrints.localization.getString2(85);
			if (detail != null && !detail.equals("")) {
				message += " (" + detail + ")";
			}
			message += " (" + code + ")";
		} else { // default case
			message = SnapfishPrints.localization.getString2(89);
			if (detail != null && !detail.equals("")) {
				message += " (" + detail + ")";
			}
			message += " (" + code + ")";
		}
		return message;
	}

}
