/*
 * Loads the strings at url through LocaleParser and answers lookups by key. A null parse result
 * falls back to an empty StringMap.
 */
package com.jw.util;

import com.bratano.config.AppletHost;
import com.bratano.html.LocaleParser;
import com.bratano.html.StringMap;

public class JwLangBase {

	protected StringMap strings;

	public JwLangBase(AppletHost host, String url) throws Exception {
		strings = new LocaleParser(host, url).parse();
		if (strings == null)
			strings = new StringMap();
	}

	public String getString(String key) {
		return strings.lookup(key);
	}
}
