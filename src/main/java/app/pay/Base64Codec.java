/*
 * Encodes byte arrays to standard Base64 text with '=' padding and decodes such text back, using
 * two lookup tables filled once in the static block. Encoding walks the input in 3-byte groups,
 * emitting four characters each and padding a final one or two leftover bytes. Decoding first
 * strips spaces, tabs and line breaks in place, then converts 4-character groups, checking the
 * last group's padding separately. Malformed input yields null rather than an exception.
 */
package app.pay;

public final class Base64Codec
{
	private static final int ASCII_SIZE = 128;
	private static final int ENCODE_ALPHABET_SIZE = 64;
	private static final int GROUP_BITS = 24;
	private static final int BYTE_BITS = 8;
	private static final int HALF_GROUP_BITS = 16;
	private static final int QUARTET_BITS = 4;
	private static final int SIGN_BIT_MASK = 0xFFFFFF80;
	private static char PAD_CHAR = '=';
	/**
	 * Indexed by character code; -1 marks characters outside the alphabet, including '=', so
	 * padding is tested separately.
	 */
	private static byte[] DECODE_TABLE = new byte[ASCII_SIZE];
	private static char[] ENCODE_TABLE = new char[ENCODE_ALPHABET_SIZE];

	static
	{
		for (int i = 0; i < ASCII_SIZE; i++)
		{
			DECODE_TABLE[i] = -1;
		}
		for (int i = 'Z'; i >= 'A'; i--)
		{
			DECODE_TABLE[i] = (byte) (i - 'A');
		}
		for (int i = 'z'; i >= 'a'; i--)
		{
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}
		for (int i = '9'; i >= '0'; i--)
		{
			DECODE_TABLE[i] = (byte) (i - '0' + 52);
		}
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;
		for (int i = 0; i <= 25; i++)
		{
			ENCODE_TABLE[i] = (char) ('A' + i);
		}
		for (int i = 26, j = 0; i <= 51; i++, j++)
		{
			ENCODE_TABLE[i] = (char) ('a' + j);
		}
		for (int i = 52, j = 0; i <= 61; i++, j++)
		{
			ENCODE_TABLE[i] = (char) ('0' + j);
		}
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	private static boolean isWhitespace(char ch)
	{
		return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
	}

	private static boolean isPadding(char ch)
	{
		return ch == PAD_CHAR;
	}

	/**
	 * The range check runs first so a non-ASCII char never indexes past the 128-entry table.
	 */
	private static boolean isBase64Char(char ch)
	{
		return ch < ASCII_SIZE && DECODE_TABLE[ch] != -1;
	}

	public static String encode(byte[] bytes)
	{
		String encodeResult = null;
		byte b2;
		byte b3;
		byte b4;
		byte b5;
		byte b6;
		byte b7;
		byte b8;
		if (bytes == null)
		{
			encodeResult = null;
		}
		else
		{
			int bitCount = bytes.length * BYTE_BITS;
			if (bitCount == 0)
			{
				encodeResult = "";
			}
			else
			{
				int remain = bitCount % GROUP_BITS;
				int quotient = bitCount / GROUP_BITS;
				// Four chars per started 3-byte group, e.g. 4 bytes is 32 bits, quotient 1, remain
				// 8, so 8 chars.
				char[] encodeChars = new char[(remain != 0) ? ((quotient + 1) * 4) : (quotient * 4)];
				int leftIndex = 0;
				int rightIndex = 0;
				for (int i = 0; i < quotient; i++)
				{
					byte b1 = bytes[leftIndex++];
					b2 = bytes[leftIndex++];
					b3 = bytes[leftIndex++];
					b4 = (byte) (b2 & 0x0F);
					b5 = (byte) (b1 & 0x03);
					// Java bytes are signed, so shifting a negative byte copies its sign bit into
					// the top; the XOR clears those copies, e.g. (byte)0xFF >> 2 is still 0xFF,
					// and XOR 0xC0 gives 0x3F, index 63.
					b6 = ((b1 & 0xFFFFFF80) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xC0);
					b7 = ((b2 & 0xFFFFFF80) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xF0);
					b8 = ((b3 & 0xFFFFFF80) == 0) ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ 0xFC);
					encodeChars[rightIndex++] = ENCODE_TABLE[b6];
					// The second char joins the low 2 bits of the first byte with the high 4 of
					// the second; the third joins the low 4 of the second with the high 2 of the
					// third.
					encodeChars[rightIndex++] = ENCODE_TABLE[b7 | (b5 << 4)];
					encodeChars[rightIndex++] = ENCODE_TABLE[b8 | (b4 << 2)];
					encodeChars[rightIndex++] = ENCODE_TABLE[b3 & 0x3F];
				}
				// One leftover byte (remain 8) gives two chars and two pads; two leftover bytes
				// (remain 16) give three chars and one pad.
				if (remain == BYTE_BITS)
				{
					byte b1 = bytes[leftIndex];
					b2 = (byte) (b1 & 0x03);
					b3 = ((b1 & 0xFFFFFF80) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xC0);
					encodeChars[rightIndex++] = ENCODE_TABLE[b3];
					encodeChars[rightIndex++] = ENCODE_TABLE[b2 << 4];
					encodeChars[rightIndex++] = PAD_CHAR;
					encodeChars[rightIndex++] = PAD_CHAR;
				}
				else if (remain == HALF_GROUP_BITS)
				{
					byte b1 = bytes[leftIndex++];
					b2 = bytes[leftIndex];
					b3 = (byte) (b2 & 0x0F);
					b4 = (byte) (b1 & 0x03);
					b5 = ((b1 & 0xFFFFFF80) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xC0);
					b6 = ((b2 & 0xFFFFFF80) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xF0);
					encodeChars[rightIndex++] = ENCODE_TABLE[b5];
					encodeChars[rightIndex++] = ENCODE_TABLE[b6 | (b4 << 4)];
					encodeChars[rightIndex++] = ENCODE_TABLE[b3 << 2];
					encodeChars[rightIndex++] = PAD_CHAR;
				}
				encodeResult = new String(encodeChars);
			}
		}
		return encodeResult;
	}

	public static byte[] decode(String encoded)
	{
		byte[] decodeResult = null;

		if (encoded != null)
		{
			char[] base64Chars = encoded.toCharArray();
			int len = removeWhitespace(base64Chars);
			// Length is counted after whitespace removal, so four alphabet chars plus a trailing
			// newline pass, while three chars are rejected with null.
			if (len % 4 != 0)
			{
				decodeResult = null;
			}
			else
			{
				int numberQuadruple = len / 4;
				if (numberQuadruple == 0)
				{
					decodeResult = new byte[0];
				}
				else
				{
					byte[] decodedData = new byte[numberQuadruple * 3];
					char ch0;
					char ch1;
					char ch2;
					char ch3;
					int d0, d1, d2, d3;

					int i = 0;
					int j = 0;
					int k;

					// All groups but the last go through this loop, which rejects padding; the
					// final group is decoded below so it may end in '=' or '=='.
					for (k = 0; k < numberQuadruple - 1; k++)
					{
						ch0 = base64Chars[i++];
						ch1 = base64Chars[i++];
						ch2 = base64Chars[i++];
						ch3 = base64Chars[i++];

						if (!isBase64Char(ch0) || !isBase64Char(ch1) || !isBase64Char(ch2) || !isBase64Char(ch3))
						{
							return null;
						}
						d0 = DECODE_TABLE[ch0];
						d1 = DECODE_TABLE[ch1];
						d2 = DECODE_TABLE[ch2];
						d3 = DECODE_TABLE[ch3];
						decodedData[j++] = (byte) (((d0) << 2) | (((d1) >> 4) & 0x03));
						decodedData[j++] = (byte) ((((d1) & 0x0F) << 4) | (((d2) >> 2) & 0x0F));
						decodedData[j++] = (byte) (((d2) << 6) | (d3));
					}


					ch0 = base64Chars[i++];
					ch1 = base64Chars[i++];
					if (!isBase64Char(ch0) || !isBase64Char(ch1))
					{
						return null;
					}

					d0 = DECODE_TABLE[ch0];
					d1 = DECODE_TABLE[ch1];

					ch2 = base64Chars[i++];
					ch3 = base64Chars[i++];
					// Any other ending, such as a pad followed by an alphabet character, matches
					// no branch and leaves the result null.
					if (isBase64Char(ch2) && isBase64Char(ch3))
					{
						// XXXX
						d2 = DECODE_TABLE[ch2];
						d3 = DECODE_TABLE[ch3];
						decodedData[j++] = (byte) (((d0) << 2) | (((d1) >> 4) & 0x03));
						decodedData[j++] = (byte) ((((d1) & 0x0F) << 4) | (((d2) >> 2) & 0x0F));
						decodedData[j++] = (byte) (((d2) << 6) | (d3));

						decodeResult = decodedData;
					}
					else if (isPadding(ch2) && isPadding(ch3))
					{
						// XX==
						if ((d1 & 0x0F) != 0) // last 4 bits should be zero
						{
							decodeResult = null;
						}
						else
						{
							// After the loop k equals the group count minus one, so k*3 bytes are
							// already decoded, e.g. 8 characters ending in '==' give k 1 and a
							// 4-byte result.
							byte[] tmp = new byte[k * 3 + 1];
							System.arraycopy(decodedData, 0, tmp, 0, k * 3);
							tmp[j++] = (byte) (((d0) << 2) | (((d1) >> 4) & 0x03));
							decodeResult = tmp;
						}
					}
					else if (!isPadding(ch2) && isPadding(ch3))
					{
						// XXX=
						d2 = DECODE_TABLE[ch2];
						if ((d2 & 0x03) != 0) // last 2 bits should be zero
						{
							decodeResult = null;
						}
						else
						{
							byte[] tmp = new byte[k * 3 + 2];
							System.arraycopy(decodedData, 0, tmp, 0, k * 3);
							tmp[j++] = (byte) (((d0) << 2) | (((d1) >> 4) & 0x03));
							tmp[j++] = (byte) ((((d1) & 0x0F) << 4) | (((d2) >> 2) & 0x0F));
							decodeResult = tmp;
						}
					}
				}
			}
		}

		return decodeResult;
	}

	/**
	 * Compacts non-whitespace chars to the front of the same array and returns the new length;
	 * entries past it are stale.
	 */
	private static int removeWhitespace(char[] chars)
	{
		int newLength = 0;
		if (chars == null)
		{
			newLength = 0;
		}
		else
		{
			for (int i = 0, length = chars.length; i < length; i++)
			{
				if (!isWhitespace(chars[i]))
				{
					chars[newLength++] = chars[i];
				}
			}
		}
		return newLength;
	}
}
