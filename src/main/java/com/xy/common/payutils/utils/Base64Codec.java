/*
 * Standard Base64 encoder and decoder using the '+' and '/' alphabet with '=' padding. A static
 * block fills a 64-entry encode table and a 128-entry decode table, in which -1 marks characters
 * outside the alphabet. encode packs each 3 bytes into 4 characters. decode strips spaces, tabs
 * and line breaks, then reverses the mapping, and returns null on malformed input.
 */
package com.xy.common.payutils.utils;

public final class Base64Codec {

	private static char PAD_CHAR = '=';

	private static byte[] DECODE_TABLE = new byte[128];// base64解码表
	private static char[] ENCODE_TABLE = new char[64];// base64编码表
	static {
		for (int i = 0; i < 128; i++) {
			// The -1 entries make isBase64Char reject every ASCII character not mapped below, '='
			// included.
			DECODE_TABLE[i] = -1;
		}

		for (int i = 'Z'; i >= 'A'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'A');
		}
		for (int i = 'z'; i >= 'a'; i--) {
			DECODE_TABLE[i] = (byte) (i + 26 - 'a');
		}
		for (int i = '9'; i >= '0'; i--) {
			DECODE_TABLE[i] = (byte) (i + 52 - '0');
		}
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;

		for (int i = 0; i <= 25; i++)
			ENCODE_TABLE[i] = (char) ('A' + i);

		for (int i = 0, j = 26; i + j <= 51; i++)
			ENCODE_TABLE[i + j] = (char) ('a' + i);

		for (int i = 0, j = 52; i + j <= 61; i++)
			ENCODE_TABLE[i + j] = (char) ('0' + i);
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	// 去掉换行符\r\n空格\t
	private static int removeWhitespace(char[] data) {
		if (data == null) {
			return 0;
		}
		int characterCount = data.length;
		int j = 0;
		for (int i = 0; i < characterCount; i++) {
			if (!isWhitespace(data[i])) {
				data[j++] = data[i];
			}
		}
		return j;
	}

	/**
	 * 将字节数组编码为base64的明文形式
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		// len counts bits, so i is the leftover bit count (0, 8 or 16) and j the number of full
		// 3-byte groups. Example: 5 bytes is 40 bits, giving j = 1, i = 16 and 8 output
		// characters.
		int len = data.length * 8;
		if (len == 0) {
			return "";
		}
		int i = len % 24;
		int j = len / 24;

		char[] out = new char[i == 0 ? j * 4 : (j + 1) * 4];
		int c1 = -1;
		int c2 = -1;
		int c3 = -1;
		int k = 0;
		int l = 0;
		for (int k1 = 0; k1 < j; k1++) {
			c1 = data[l++];
			c2 = data[l++];
			c3 = data[l++];
			byte low2 = (byte) (c2 & 0xf);
			byte low1 = (byte) (c1 & 3);

			// Java bytes are signed, so >> sign-extends a negative byte, and the XOR clears the
			// copied sign bits. Example: byte -128 (0x80) gives 0xFFFFFFE0 ^ 0xc0, which casts to
			// 32, the top six bits of 0x80.
			byte b1 = (c1 & 0xffffff80) == 0 ? (byte) (c1 >> 2) : (byte) (c1 >> 2 ^ 0xc0);
			byte b2 = (c2 & 0xffffff80) == 0 ? (byte) (c2 >> 4) : (byte) (c2 >> 4 ^ 0xf0);
			byte b3 = (c3 & 0xffffff80) == 0 ? (byte) (c3 >> 6) : (byte) (c3 >> 6 ^ 0xfc);

			out[k++] = ENCODE_TABLE[b1];
			// The second character joins the low 2 bits of c1 with the high 4 of c2, the third
			// joins the low 4 of c2 with the high 2 of c3, and the fourth is the low 6 of c3.
			// Example: "Man" gives indices 19, 22, 5, 46, which is "TWFu".
			out[k++] = ENCODE_TABLE[b2 | low1 << 4];
			out[k++] = ENCODE_TABLE[low2 << 2 | b3];
			out[k++] = ENCODE_TABLE[c3 & 0x3f];
		}

		// append padding
		if (i == 8) {
			c1 = data[l];
			byte low1 = (byte) (c1 & 3);
			byte b1 = (c1 & 0xffffff80) == 0 ? (byte) (c1 >> 2) : (byte) (c1 >> 2 ^ 0xc0);
			out[k++] = ENCODE_TABLE[b1];
			out[k++] = ENCODE_TABLE[low1 << 4];
			out[k++] = PAD_CHAR;
			out[k++] = PAD_CHAR;
		} else if (i == 16) {
			c1 = data[l++];
			c2 = data[l];
			byte low2 = (byte) (c2 & 0xf);
			byte low1 = (byte) (c1 & 3);

			byte b1 = (c1 & 0xffffff80) == 0 ? (byte) (c1 >> 2) : (byte) (c1 >> 2 ^ 0xc0);
			byte b2 = (c2 & 0xffffff80) == 0 ? (byte) (c2 >> 4) : (byte) (c2 >> 4 ^ 0xf0);

			out[k++] = ENCODE_TABLE[b1];
			out[k++] = ENCODE_TABLE[b2 | low1 << 4];
			out[k++] = ENCODE_TABLE[low2 << 2];
			out[k++] = PAD_CHAR;
		}

		return new String(out);
	}

	private static boolean isWhitespace(char c) {
		return c == ' ' || c == '\r' || c == '\n' || c == '\t';
	}

	/**
	 * 将base64的明文字符串解码为字节数组
	 */
	public static byte[] decode(String base64Str) {
		if (base64Str == null)
			return null;

		char[] data = base64Str.toCharArray();
		// After whitespace removal the length must be a multiple of 4, or the result is null;
		// all-whitespace input gives an empty array.
		int len = removeWhitespace(data);

		if (len % 4 != 0) {
			return null;
		}

		int c = len / 4;
		if (c == 0) {
			return new byte[0];
		}
		// Sized for full groups only; the result is trimmed to its real length when the last group
		// carries padding.
		byte[] decodedData = new byte[c * 3];

		int j = 0;
		int x = 0;
		int z = 0;
		// Every group but the last must be four alphabet characters; the last group is handled
		// below because it may hold padding.
		for (x = 0; x < c - 1; x++) {
			char d1 = data[z++];
			char d2 = data[z++];
			char d3 = data[z++];
			char d4 = data[z++];
			if (!isBase64Char(d1) || !isBase64Char(d2) || !isBase64Char(d3) || !isBase64Char(d4)) {
				return null;
			}
			byte b1 = DECODE_TABLE[d1];
			byte b2 = DECODE_TABLE[d2];
			byte b3 = DECODE_TABLE[d3];
			byte b4 = DECODE_TABLE[d4];
			decodedData[j++] = (byte) (b1 << 2 | b2 >> 4);
			decodedData[j++] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
			decodedData[j++] = (byte) (b3 << 6 | b4);
		}

		char d1 = data[z++];
		char d2 = data[z++];
		if (!isBase64Char(d1) || !isBase64Char(d2)) {
			return null;
		}
		byte b1 = DECODE_TABLE[d1];
		byte b2 = DECODE_TABLE[d2];

		char d3 = data[z++];
		char d4 = data[z++];
		byte[] dataTmp = null;
		if (isBase64Char(d3) && isBase64Char(d4)) {
			byte b3 = DECODE_TABLE[d3];
			byte b4 = DECODE_TABLE[d4];
			decodedData[j++] = (byte) (b1 << 2 | b2 >> 4);
			decodedData[j++] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
			decodedData[j++] = (byte) (b4 | b3 << 6);
			return decodedData;
		} else if (isPadChar(d3) && isPadChar(d4)) {
			// With "==" the unused low 4 bits of b2 must be zero, otherwise null. Example: "QQ=="
			// decodes to the single byte 65.
			if ((b2 & 0xf) != 0) {
				return null;
			}
			// Here x equals c - 1, so x * 3 is the byte count of the full groups already decoded,
			// and j points just after them.
			dataTmp = new byte[x * 3 + 1];
			System.arraycopy(decodedData, 0, dataTmp, 0, x * 3);
			dataTmp[j] = (byte) (b1 << 2 | b2 >> 4);
		} else if (isBase64Char(d3) && isPadChar(d4)) {
			byte b3 = DECODE_TABLE[d3];
			// With a single '=' the unused low 2 bits of b3 must be zero.
			if ((b3 & 3) != 0) {
				return null;
			}
			dataTmp = new byte[x * 3 + 2];
			System.arraycopy(decodedData, 0, dataTmp, 0, x * 3);
			dataTmp[j++] = (byte) (b1 << 2 | b2 >> 4);
			dataTmp[j] = (byte) (b3 >> 2 & 0xf | (b2 & 0xf) << 4);
		}
		// Any other final pattern, such as '=' followed by an alphabet character, leaves dataTmp
		// null.
		return dataTmp;
	}

	private static boolean isPadChar(char c) {
		return c == PAD_CHAR;
	}

	private static boolean isBase64Char(char c) {
		// Characters at or above 128 fall outside the table and are rejected before it is indexed.
		return c < '\200' && DECODE_TABLE[c] != -1;
	}
}
