package com.telsarix.mobilecommon.Util.Parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * INIFileParser under the names the auth answer reader uses: load throws where parsing fails.
 */
public class IniParser extends INIFileParser {
	public void load(InputStream aInputStream) throws IOException {
		if (!doParsing(aInputStream)) {
			throw new IOException("INI text could not be read");
		}
	}

	public String getProperty(String aSection, String aKey) {
		return getValue(aSection, aKey);
	}
}
