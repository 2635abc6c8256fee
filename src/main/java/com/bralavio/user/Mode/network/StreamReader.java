/*
 * Reads a whole input stream as UTF-8 text into one string and logs it before returning it.
 */
package com.bralavio.user.Mode.network;

import com.google.gson.Gson;

import com.bralavio.user.Utils.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamReader{

	static {
		new Gson();
	}

	public static String readStream(InputStream instream) throws Exception {
		StringBuffer buffer = new StringBuffer();
		if (instream != null) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "utf-8"));
				String readLine;
				// readLine strips line endings, so multi-line input is joined without newlines; a
				// null stream yields an empty string.
				while ((readLine = reader.readLine()) != null)
					buffer.append(readLine);
			} catch (IOException e) {
				e.printStackTrace();
				// Rewraps the IOException as a plain Exception carrying only its message.
				throw new Exception(e.getMessage());
			}
		}
		Logger.debug("JsonParser","From server  is:"+buffer.toString());
		return buffer.toString();
	}
}
