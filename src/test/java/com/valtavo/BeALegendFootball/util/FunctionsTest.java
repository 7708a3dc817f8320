/*
 * Checks each helper in Functions with small fixed inputs; the Robolectric runner is the only
 * setup.
 */
package com.valtavo.BeALegendFootball.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DecimalFormatSymbols;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest
{
	@Test
	public void chorizoDecodesBackToTheText()
	{
		String chorizo = Functions.encriptar_chorizo("Gol en el minuto 90!", "clave");
		assertNotEquals("Gol en el minuto 90!", chorizo);
		assertEquals("Gol en el minuto 90!", Functions.desencriptarChorizo(chorizo, "clave"));
		// A short input holding no text decodes to an empty string.
		assertEquals("", Functions.desencriptarChorizo("A=", "clave"));
	}

	@Test
	public void replaceTextFillsNumberedParams()
	{
		// Each &PARAMn& is replaced by the nth extra argument.
		assertEquals("hola codepodp el prefix es 094", Functions.replaceText("hola &PARAM1& el prefix es &PARAM2&", "codepodp", "094"));
		// With no arguments the placeholder stays; null text gives null.
		assertEquals("sin &PARAM1&", Functions.replaceText("sin &PARAM1&"));
		assertNull(Functions.replaceText(null, "x"));
	}

	@Test
	public void formatearNumeroGroupsThousands()
	{
		// The separator is read from the default locale, so the test holds in any locale.
		char sep = new DecimalFormatSymbols().getGroupingSeparator();
		assertEquals("1" + sep + "234" + sep + "567", Functions.formatearNumero(1234567));
		assertEquals("-999", Functions.formatearNumero(-999));
	}

	@Test
	public void chronoTextWrapsAtADay()
	{
		assertEquals("01:02:05", Functions.getFormattedTextFromSecsChrono(3725));
		// 25 hours show as 01:00:00 because hours wrap at a day.
		assertEquals("01:00:00", Functions.getFormattedTextFromSecsChrono(25 * 3600));
	}

	@Test
	public void sha1IsLowercaseHex()
	{
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Functions.toSHA1("abc".getBytes()));
		// Each byte becomes two zero-padded lowercase digits: 0 gives 00, 0xff gives ff, 10 gives
		// 0a.
		assertEquals("00ff0a", Functions.byteArrayToHexString(new byte[] { 0, (byte) 0xff, 10 }));
	}
}
