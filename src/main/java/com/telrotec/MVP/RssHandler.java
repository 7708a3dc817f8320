package com.telrotec.MVP;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one Offer per "Offer" element and collects them in document order.
 */
public class RssHandler extends DefaultHandler
{
	// Array list con el resultado. La clase Offer es un bean con los datos de cada oferta
	private ArrayList<Offer> datos;
	// Elemento actual
	private Offer currentReview;

	// Vamos almacenando en un StringBuilder los datos de cada field, nombre,
	// descripción... con lo que acumulamos los fragmentos de texto que nos llegan
	// por el método 'characters'.
	private StringBuilder sbTexto;

	// Devolvemos
	public ArrayList<Offer> getAds()
	{
		// Null until startDocument runs, so call this only after parsing has begun.
		return datos;
	}

	// Método que recibe el texto de cada etiqueta
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		// Text can arrive in several chunks per element, which is why it is appended rather than
		// assigned.
		super.characters(ch, start, length);

		// Tenemos que incluir el contenido de la etiqueta siempre y cuando estemos dentro de algún field
		if (currentReview != null)
			sbTexto.append(ch, start, length);
	}

	// Método que salta al cerrar un elemento
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException
	{
		// Every closing tag inside an offer consumes and then clears the buffer, so each field
		// sees only its own text.
		super.endElement(uri, localName, name);

		// Comprobamos qué campo se ha cargado y lo cargamos
		if (currentReview != null)
		{
			// Matching is on localName, which is only filled when the parser is namespace aware.
			if (localName.equals("name"))
				currentReview.setName(sbTexto.toString().trim());

			else if(localName.equals("developer"))
				currentReview.setDeveloper(sbTexto.toString().trim());

			else if (localName.equals("text"))
			{
				// Si en el campo para el texto hay más de 156 caracteres, cortamos el texto y añadimos "..."

				if(sbTexto.toString().length() > 156){
					// Example: 200 characters of text become the first 156, trimmed, followed by
					// "...".
					currentReview.setDescription(sbTexto.toString().substring(0, 156).trim() + "...");
				}
				else{
					// Text of 156 characters or fewer is stored whole, trimmed.
					currentReview.setDescription(sbTexto.toString().trim());
				}

            }
			else if(localName.equals("icon"))
                currentReview.setImagen(sbTexto.toString().trim());

            else if(localName.equals("stars"))
                currentReview.setStars(sbTexto.toString());

            else if(localName.equals("premium"))
                currentReview.setPremium(sbTexto.toString());

            else if(localName.equals("click"))
                currentReview.setClick(sbTexto.toString());

            else if(localName.equals("credits"))
                currentReview.setCredits(sbTexto.toString());
            else if (localName.equals("Offer"))
				datos.add(currentReview);

			// Clearing here keeps text between fields from leaking into the next field.
			sbTexto.setLength(0);
		}
	}

	// Método que salta al comenzar el documento
	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		// Both are recreated per document, so reusing the handler starts with an empty list.
		sbTexto = new StringBuilder();
		datos = new ArrayList<Offer>();
	}

	// Método que salta cada vez que se abre una etiqueta
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException
	{
		// A new Offer replaces the previous one; the previous one stays in the list only if its
		// closing "Offer" tag was seen.
		super.startElement(uri, localName, name, attributes);

		// Comprobamos qué campo es
		if (localName.equals("Offer"))
			currentReview = new Offer();
	}
}
