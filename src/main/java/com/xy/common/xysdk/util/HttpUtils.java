/*
 * Fetches a URL over URLConnection and returns the body as one UTF-8 string. On any failure the
 * exception is printed, and the method returns what was read so far, or "" if nothing was read.
 */
package com.xy.common.xysdk.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtils {
	public static String fetchUrlContent(String url) {
		String results = "";
		BufferedReader reader = null;
		try {
			URL urlObj = new URL(url);

			URLConnection conn = urlObj.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// Connecting and reading each time out after 10 seconds, which lands in the catch.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.connect();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators, so lines are joined with no separator, e.g.
				// "a\nb" becomes "ab".
				results += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return results;
	}
}
