/*
 * Read-only country data that parse builds from a reply: a pattern string, a labels string and a
 * nested StringArray of metadata. parse reads keyed entries until in.a() returns 'z'.
 */
package com.hp.mobile.networking.dto.server;

import java.io.IOException;

import com.caucho.hessian.micro.HessianReplyInput;

public final class CountryInfo {

	private String pattern;
	private String labels;
	private StringArray countryMetadata = null;

	public StringArray getCountryMetadata() {
		return countryMetadata;
	}

	public String getLabels() {
		return labels;
	}

	public String getPattern() {
		return pattern;
	}

	public static CountryInfo parse(HessianReplyInput in) throws IOException {
		CountryInfo rst = new CountryInfo();

		int ch = 'a';

		while (ch != 'z') {
			ch = in.a();

			if (ch == 'z')
				 return rst;
			

			switch (ch) {
			case 'S': {
				String key = in.b();

				switch (in.a()) {
				case 'S': {
					String v = in.b();

					if (key.equals("pattern"))
						rst.pattern = v;
					else if (key.equals("labels"))
						rst.labels = v;
					break;
				}

				case 'M': {
					// The string returned after in.a(1L) is not used; only the countrymetadata key
					// leads to StringArray.parse on the same input.
					in.a(1L);
					String v = in.b();

					if (key.equals("countrymetadata"))
						rst.countryMetadata = StringArray.parse(in);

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
