package com.telsarix.mobilecommon.Util.Parser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * INI text: "[section]" lines and "key=value" lines, keys kept in their order; lines starting
 * with ';' or '#' are comments.
 */
public class INIFileParser {
	private static final int SUCCESS = 0;
	private static final int FAILURE = -1;

	private final Map<String, LinkedHashMap<String, String>> mSections = new LinkedHashMap<String, LinkedHashMap<String, String>>();

	/** Reads the whole stream and closes it; false when there is no stream or it can't be read. */
	public boolean doParsing(InputStream aInputStream) {
		if (aInputStream == null) {
			return false;
		}
		mSections.clear();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(aInputStream, StandardCharsets.UTF_8))) {
			LinkedHashMap<String, String> section = null;
			for (String line; (line = reader.readLine()) != null; ) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					section = new LinkedHashMap<String, String>();
					mSections.put(line.substring(1, line.length() - 1).trim(), section);
				} else if (section != null && line.indexOf('=') > 0) {
					int eq = line.indexOf('=');
					section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/** The value of the key in the section, or null when either is missing. */
	public String getValue(String aSection, String aKey) {
		Map<String, String> section = mSections.get(aSection);
		return section == null ? null : section.get(aKey);
	}

	/** Adds the keys of the section in their order; FAILURE when the section is missing. */
	public int getFirstKeyMapData(ArrayList<String> aKeys, String aSection) {
		Map<String, String> section = mSections.get(aSection);
		if (section == null) {
			return FAILURE;
		}
		aKeys.addAll(section.keySet());
		return SUCCESS;
	}
}
