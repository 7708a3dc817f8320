/*
 * Plain data holder for one offer: eight string fields, each read and written through its own
 * getter and setter with no checks or conversion, so every value stays exactly the text the caller
 * passed in and any parsing is left to the reader.
 */
package com.telrotec.MVP;

public class Offer
{
	//Atributos de cada oferta
	private String nombre;
	private String developer;
	private String descripcion;
	private String imagen;
	private String stars;
    private String premium;
    private String click;
    private String credits;



    //Constructor
    public Offer()
	{
        // Every field starts as an empty string rather than null, so a getter called before its
        // setter yields "" and can be concatenated or compared without a null check.
        nombre = "";
        developer = "";
        descripcion = "";
        imagen = "";
        stars = "";
        premium = "";
        click = "";
        credits = "";

	}

	//Getters

    public String getCredits() { return credits; }
    public String getClick() { return click; }
	public String getPremium() { return premium; }
	public String getName() { return nombre; }
	public String getDeveloper() { return developer; }
	public String getDescription() { return descripcion; }
	public String getImagen() { return imagen; }
    public String getStars() { return stars; }

	//Setters
    public void setPremium(String premium) { this.premium = premium; }
    public void setClick(String click) { this.click = click; }
    public void setCredits(String credits) { this.credits = credits; }
	public void setName(String name) { nombre = name; }
	public void setDeveloper(String developer) { this.developer = developer; }
	public void setDescription(String description) { descripcion = description; }
	public void setImagen(String imagen) { this.imagen = imagen; }
    public void setStars(String stars) { this.stars = stars; }

    
}
