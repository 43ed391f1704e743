/*
 * Builds a GetCountryResponse from a reply stream by looping over keyed entries until the tag 'z'.
 * It copies statusCode and statusString into the inherited code and detail. It turns a list whose
 * type name contains "GetCountryResponse" into an array of SitesInformationResponse; entries with
 * other keys are not stored.
 */
package com.hp.mobile.networking.dto.server;

import com.hp.mobile.networking.NetworkError;
import java.io.IOException;
import java.util.Vector;

/**
 * Countries configuration settings
 * 
 */
public final class GetCountryResponse extends NetworkError {
	/** Configured country */
	private SitesInformationResponse[] countries;

	/**
	 * @return The countries collection
	 */
	public final SitesInformationResponse[] getCountries() {
		return countries;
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
	public static GetCountryResponse parse(com.caucho.hessian.micro.HessianReplyInput in) throws IOException {
		GetCountryResponse to = new GetCountryResponse();
		// Any starting value other than 'z' works here; it only makes the loop body run the first
		// time.
		int tag = 0x3f;
		while (tag != 'z') {
			tag = in.a();
			if (tag == 'z') {
				break;
			}
			switch (tag) {
			case 'S': {
				String key = in.b();
				switch (in.a()) {
				case 'I': {
					Integer value = in.c();
					if (key.equals("statusCode")) {
						to.setCode(value.intValue());
					}
				}
					break;
				case 'S': {
					String value = in.b();
					if (key.equals("statusString")) {
						to.setDetail(value);
					}
				}
					break;
				case 'V': {
					in.a(1L);
					String type = in.b();
					in.a(1L);
					Integer len = in.c();
					// A null or negative count stops parsing with an IOException, while a count of
					// zero gives an empty array rather than null.
					if (len == null || len.intValue() < 0) {
						throw new IOException("Invalid list length");
					}
					// The type is matched by substring, so a list of any other type skips this
					// branch, its elements are not read here, and countries stays null.
					if (type.indexOf("GetCountryResponse") >= 0) {
						Vector<SitesInformationResponse> list = new Vector<SitesInformationResponse>();
						for (int i = 0; i < len; i++) {
							list.addElement(SitesInformationResponse.read(in));
						}
						// The Vector is only a staging list: its size equals len once every read
						// has returned, so the array is sized exactly.
						SitesInformationResponse[] countries = new SitesInformationResponse[list.size()];
						list.copyInto(countries);
						to.countries = countries;
						in.a(1L);
					}
					break;
				}
				}
				break;
			}
			}
		}
		return to;
	}
}
