/*
 * Decodes Base64 text given as bytes. Characters outside the standard alphabet and '=' are
 * stripped first, and trailing '=' padding is removed. The rest is padded out to whole
 * four-character groups, and each group yields up to three bytes.
 */
package com.rentatec.navigator_select.service.util;

import java.util.Arrays;

public class Base64Decoder {

	private static byte[] decodeTable;

	static {
		// Sized 255, which covers every ASCII code; the value 0xFF marks characters outside the
		// alphabet, and isValidChar only indexes it with non-negative bytes.
		decodeTable = new byte[0xFF];

		for (int i = 0; i < decodeTable.length; i++)
			decodeTable[i] = (byte) 0xFF;

		for (int i = 'Z'; i >= 'A'; i--)
			decodeTable[i] = (byte) (i - 'A');

		for (int i = 'z'; i >= 'a'; i--)
			decodeTable[i] = (byte) (i - 'a' + 26);

		for (int i = '9'; i >= '0'; i--)
			decodeTable[i] = (byte) (i - '0' + 26 + 26);

		decodeTable['+'] = 62;
		decodeTable['/'] = 63;
	}

	public static byte[] decode(byte[] input) {
		input = stripInvalidChars(input);
		if (input.length == 0) {
			return new byte[0];
		}
		// length of the input without trailing padding characters
		int dataLength = input.length;
		while (input[dataLength - 1] == '=') {
			dataLength--;
			if (dataLength == 0) {
				return new byte[0];
			}
		}
		// a lone trailing character carries no complete byte and is dropped
		int charCount = (dataLength + 2) / 4;
		byte[] padded = new byte[charCount * 4];
		Arrays.fill(padded, (byte) '=');
		System.arraycopy(input, 0, padded, 0, Math.min(dataLength, padded.length));
		input = padded;

		// Output size follows the unpadded length: for example 3 characters give 9/4 = 2 bytes and
		// 6 give 18/4 = 4, so a final short group writes only the bytes that fit.
		byte[] ret = new byte[dataLength * 3 / 4];
		int j = 0;
		for (int i = 0; i < charCount; i++) {
			int offset = i * 4;
			byte chr3 = input[offset + 2];
			byte chr4 = input[offset + 3];
			byte val1 = decodeTable[input[offset]];
			byte val2 = decodeTable[input[offset + 1]];
			byte val3;
			byte val4;
			if (chr3 == '=' || chr4 == '=') {
				if (chr3 == '=') {
					ret[j] = (byte) (val1 << 2 | val2 >> 4);
				} else if (chr4 == '=') {
					val3 = decodeTable[chr3];
					ret[j] = (byte) (val1 << 2 | val2 >> 4);
					ret[j + 1] = (byte) ((val2 & 0x0F) << 4 | val3 >> 2 & 0x0F);
				}
			} else {
				val3 = decodeTable[chr3];
				val4 = decodeTable[chr4];
				ret[j] = (byte) (val1 << 2 | val2 >> 4);
				ret[j + 1] = (byte) ((val2 & 0xF) << 4 | val3 >> 2 & 0xF);
				ret[j + 2] = (byte) (val3 << 6 | val4);
			}
			j += 3;
		}
		return ret;
	}

	private static boolean isValidChar(byte c) {
		return c == '=' || (c >= 0 && decodeTable[c] != (byte) 0xFF);
	}

	static byte[] stripInvalidChars(byte[] in) {
		byte[] out = new byte[in.length];
		int outIndex = 0;
		for (int i = 0; i < in.length; i++) {
			if (isValidChar(in[i])) {
				out[outIndex++] = in[i];
			}
		}

		byte[] ret = new byte[outIndex];
		System.arraycopy(out, 0, ret, 0, outIndex);

		return ret;
	}

}
