package com.telrotec.MVP;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the offers feed at a URL with a namespace-aware SAX parser (RssHandler matches on local
 * names) and returns its offers in document order.
 */
public class RssParserSax
{
	private String rssUrl;

	public RssParserSax(String url)
	{
		this.rssUrl = url;
	}

	public ArrayList<Offer> parse() throws Exception
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		RssHandler handler = new RssHandler();
		InputStream in = new URL(rssUrl).openStream();
		try {
			factory.newSAXParser().parse(in, handler);
		}
		finally {
			in.close();
		}
		return handler.getAds();
	}
}
