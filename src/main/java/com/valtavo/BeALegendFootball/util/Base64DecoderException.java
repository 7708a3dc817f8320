package com.valtavo.BeALegendFootball.util;

/**
 * Lanzada cuando un texto no es Base64 valido.
 */
public class Base64DecoderException extends Exception {

	public Base64DecoderException(String s) {
		super(s);
	}
}
