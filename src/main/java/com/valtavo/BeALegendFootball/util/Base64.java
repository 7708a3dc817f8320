/*
 * Wraps android.util.Base64: encoding produces no line breaks, and decoding turns the platform's
 * IllegalArgumentException into the checked Base64DecoderException; the String overload uses the
 * platform's default charset.
 */
package com.valtavo.BeALegendFootball.util;

/**
 * Codificacion Base64 sin saltos de linea, sobre android.util.Base64.
 */
public class Base64 {

	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) throws Base64DecoderException {
		return decode(s.getBytes());
	}

	public static byte[] decode(byte[] source) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
