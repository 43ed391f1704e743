package com.hp.mobile.networking;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;

/**
 * A numeric error code with optional detail text, turned into a localised message by describe.
 */
public class NetworkError {

	private int code;
	private String detail;

	/**
	 * Leaves code at 0 and detail at null; 0 matches no case, so describe gives the generic
	 * message.
	 */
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
	 * Known codes map to fixed strings, and several codes share one message (2008, 2009 and 2014;
	 * 2030 to 2032). The order matters: exact codes such as 3005 are checked before the 3000 to
	 * 4999 range. Example: code 3500 with detail "x" gives the range message followed by " (x)
	 * (3500)".
	 */
	public final String describe() {
		String message = null;
		if (code == -3) {
			message = SnapfishPrints.strings.get(93);
		} else if (code == 2000) {
			message = SnapfishPrints.strings.get(82);
		} else if (code == 2001) {
			message = SnapfishPrints.strings.get(71);
		} else if (code == 2002) {
			message = SnapfishPrints.strings.get(74);
		} else if (code == 2003) {
			message = SnapfishPrints.strings.get(70);
		} else if (code == 2004) {
			message = SnapfishPrints.strings.get(75);
		} else if (code == 2006) {
			message = SnapfishPrints.strings.get(55);
		} else if (code == 2007) {
			message = SnapfishPrints.strings.get(86);
		} else if (code == 2008) {
			message = SnapfishPrints.strings.get(80);
		} else if (code == 2009) {
			message = SnapfishPrints.strings.get(80);
		} else if (code == 2010) {
			message = SnapfishPrints.strings.get(78);
		} else if (code == 2011) {
			message = SnapfishPrints.strings.get(79);
		} else if (code == 2012) {
			message = SnapfishPrints.strings.get(81);
		} else if (code == 2013) {
			message = SnapfishPrints.strings.get(91);
		} else if (code == 2014) {
			message = SnapfishPrints.strings.get(80);
		} else if (code == 2016) {
			message = SnapfishPrints.strings.get(69);
		} else if (code == 2017) {
			message = SnapfishPrints.strings.get(67);
		} else if (code == 2018) {
			message = SnapfishPrints.strings.get(68);
		} else if (code == 2019) {
			message = SnapfishPrints.strings.get(57);
		} else if (code == 2020) {
			message = SnapfishPrints.strings.get(66);
		} else if (code == 2021) {
			message = SnapfishPrints.strings.get(59);
		} else if (code == 2027) {
			message = SnapfishPrints.strings.get(54);
		} else if (code == 2028) {
			message = SnapfishPrints.strings.get(60);
		} else if (code == 2029) {
			message = SnapfishPrints.strings.get(61);
		} else if (code == 2030) {
			message = SnapfishPrints.strings.get(65);
		} else if (code == 2031) {
			message = SnapfishPrints.strings.get(65);
		} else if (code == 2032) {
			message = SnapfishPrints.strings.get(65);
		} else if (code == 2033) {
			message = SnapfishPrints.strings.get(63);
		} else if (code == 2034) {
			message = SnapfishPrints.strings.get(64);
		} else if (code == 2036) {
			message = SnapfishPrints.strings.get(56);
		} else if (code == 2042) {
			message = SnapfishPrints.strings.get(58);
		} else if (code == 3005) {
			message = SnapfishPrints.strings.get(76);
		} else if (code == 3010) {
			message = SnapfishPrints.strings.get(87);
		} else if (code == 3011) {
			message = SnapfishPrints.strings.get(84);
		} else if (code == 5035) {
			message = SnapfishPrints.strings.get(83);
		} else if (code == 5036) {
			message = SnapfishPrints.strings.get(88);
		} else if (code == 10003) {
			message = SnapfishPrints.strings.get(92);
		} else if (code == 10004) {
			message = SnapfishPrints.strings.get(73);
		} else if (code >= 3000 && code <= 4999) {
			message = SnapfishPrints.strings.get(85);
			// Null or empty detail is left out, but the code is always appended.
			if (detail != null && !detail.equals("")) {
				message += " (" + detail + ")";
			}
			message += " (" + code + ")";
		} else { // default case
			message = SnapfishPrints.strings.get(89);
			if (detail != null && !detail.equals("")) {
				message += " (" + detail + ")";
			}
			message += " (" + code + ")";
		}
		return message;
	}

}
