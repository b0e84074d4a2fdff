package ch.steph.util;

/**
 * Base64 Code &amp; Decode, URL safe variant without padding
 * 
 */
public class Base64UrlCoder {

	/**
	 * Standard Base64 Char Set with '-' (dash) and '_' (underscore) for the
	 * two top values, so the output is safe to use in URLs, HTML parameter
	 * names and values and file names.
	 */
	private static final char[] encodeMap = new char[64];
	static {
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			encodeMap[i++] = c;
		for (char c = 'a'; c <= 'z'; c++)
			encodeMap[i++] = c;
		for (char c = '0'; c <= '9'; c++)
			encodeMap[i++] = c;
		encodeMap[i++] = '-';
		encodeMap[i++] = '_';
	}

	/**
	 * Decode Array <br>
	 * Mapping from Base64 characters to 6-bit nibbles.
	 */
	private static final byte[] decodeMap = new byte[128];
	static {
		// Every ASCII entry outside the alphabet stays -1, so decode can reject it.
		for (int i = 0; i < decodeMap.length; i++)
			decodeMap[i] = -1;
		for (int i = 0; i < 64; i++)
			decodeMap[encodeMap[i]] = (byte) i;
	}

	private Base64UrlCoder() {
	}

	/**
	 * Encodes a string into Base64 format.
	 * 
	 * @param s
	 *            a String to be encoded.
	 * @return A String with the Base64 encoded data.
	 */
	public static String encodeString(String s) {
		// getBytes uses the platform default charset, so the same text can give different output
		// on other systems.
		return new String(encode(s.getBytes()));
	}

	/**
	 * Encodes a byte array into Base64 format.
	 * 
	 * @param in
	 *            an array containing the data bytes to be encoded.
	 * @return A character array with the Base64 encoded data.
	 */
	public static char[] encode(byte[] in) {
		return encode(in, 0, in.length);
	}

	/**
	 * Encodes a byte array into Base64 format.
	 * 
	 * @param in
	 *            an array containing the data bytes to be encoded.
	 * @param iLen
	 *            number of bytes to process in <code>in</code>.
	 * @return A character array with the Base64 encoded data.
	 */
	public static char[] encode(byte[] in, int iLen) {
		return encode(in, 0, iLen);
	}

	/**
	 * Encodes a byte array into Base64 format.
	 * 
	 * @param in
	 *            an array containing the data bytes to be encoded.
	 * @param iOff
	 *            offset of the first byte in <code>in</code> to be processed.
	 * @param iLen
	 *            number of bytes to process in <code>in</code>, starting at
	 *            <code>iOff</code>.
	 * @return A character array with the Base64 encoded data.
	 */
	public static char[] encode(byte[] in, int iOff, int iLen) {
		// Three bytes give four chars, and a partial group gives one char more than its byte
		// count. For example, iLen 4 gives (16 + 2) / 3 = 6 chars.
		int oDataLen = (iLen * 4 + 2) / 3; // output length without padding
		char[] out = new char[oDataLen];
		int ip = iOff;
		int iEnd = iOff + iLen;
		int op = 0;
		while (ip < iEnd) {
			int i0 = in[ip++] & 0xff;
			// Bytes missing from the last group are read as zero. Only the chars that carry real
			// bits are written.
			int i1 = ip < iEnd ? in[ip++] & 0xff : 0;
			int i2 = ip < iEnd ? in[ip++] & 0xff : 0;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3f;
			out[op++] = encodeMap[o0];
			out[op++] = encodeMap[o1];
			// Stopping at oDataLen makes a one- or two-byte tail yield two or three chars and
			// never adds padding.
			if (op < oDataLen) {
				out[op++] = encodeMap[o2];
			}
			if (op < oDataLen) {
				out[op++] = encodeMap[o3];
			}
		}
		return out;
	}

	/**
	 * Decodes a Base64 string.
	 * 
	 * @param s
	 *            a Base64 String to be decoded.
	 * @return A String containing the decoded data.
	 * @throws IllegalArgumentException
	 *             if the input is not valid Base64 encoded data.
	 */
	public static String decodeString(String s) {
		// new String uses the platform default charset, which must match the charset used when the
		// text was encoded.
		return new String(decode(s));
	}

	/**
	 * Decodes a Base64 string.
	 * 
	 * @param s
	 *            a Base64 String to be decoded.
	 * @return An array containing the decoded data bytes.
	 * @throws IllegalArgumentException
	 *             if the input is not valid Base64 encoded data.
	 */
	public static byte[] decode(String s) {
		// trim removes only surrounding whitespace. Whitespace inside the data still throws.
		return decode(s.trim().toCharArray());
	}

	/**
	 * Decodes a Base64 character array.
	 * 
	 * @param in
	 *            a character array containing the Base64 encoded data.
	 * @return An array containing the decoded data bytes.
	 * @throws IllegalArgumentException
	 *             if the input is not valid Base64 encoded data.
	 */
	public static byte[] decode(char[] in) {
		return decode(in, 0, in.length);
	}

	/**
	 * Decodes a Base64 character array.
	 * 
	 * @param in
	 *            a character array containing the Base64 encoded data.
	 * @param iOff
	 *            offset of the first character in <code>in</code> to be
	 *            processed.
	 * @param iLen
	 *            number of characters to process in <code>in</code>, starting
	 *            at <code>iOff</code>.
	 * @return An array containing the decoded data bytes.
	 * @throws IllegalArgumentException
	 *             if the input is not valid Base64 encoded data.
	 */
	public static byte[] decode(char[] in, int iOff, int iLen) {
		// Trailing '=' padding is dropped, so padded input decodes as well as unpadded input.
		while (iLen > 0 && in[iOff + iLen - 1] == '=')
			iLen--;
		// Four chars give three bytes, and a two- or three-char tail gives one or two bytes. For
		// example, 6 chars give 4 bytes.
		int oLen = (iLen * 3) / 4;
		byte[] out = new byte[oLen];
		int ip = iOff;
		int iEnd = iOff + iLen;
		int op = 0;
		while (ip < iEnd) {
			char i0 = in[ip++];
			char i1 = in[ip++];
			// Chars missing from the last group are replaced by 'A', which decodes to zero bits.
			char i2 = ip < iEnd ? in[ip++] : 'A';
			char i3 = ip < iEnd ? in[ip++] : 'A';
			// decodeMap has only 128 entries, so non-ASCII chars must be rejected before they are
			// used as an index.
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			byte b0 = decodeMap[i0];
			byte b1 = decodeMap[i1];
			byte b2 = decodeMap[i2];
			byte b3 = decodeMap[i3];
			// -1 marks any ASCII char outside the URL-safe alphabet, including '+' and '/' from
			// standard Base64.
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			int o0 = (b0 << 2) | (b1 >>> 4);
			int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int o2 = ((b2 & 3) << 6) | b3;
			out[op++] = (byte) o0;
			if (op < oLen)
				out[op++] = (byte) o1;
			if (op < oLen)
				out[op++] = (byte) o2;
		}
		return out;
	}
}
