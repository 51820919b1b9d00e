/*
 * Serializable record for one advert: an id, a banner image, an advert image, a link and a banner
 * id. Build it empty and use the setters, or fill all five fields at once with the second
 * constructor.
 */
package com.lorlavio.falces.beans;

import java.io.Serializable;

public class DatosAnunciosBean implements Serializable{
	
	private int id;
	private String imagenbanner;
	private String imagenanuncio;
	private String url;
	private int idbanner;
	
	public DatosAnunciosBean(){}
	
	/**
	 * Arguments are taken in field order, with idbanner last, after the url.
	 */
	public DatosAnunciosBean(int id, String imagenbanner,
			String imagenanuncio, String url, int idbanner) {
		super();
		this.id = id;
		this.imagenbanner = imagenbanner;
		this.imagenanuncio = imagenanuncio;
		this.url = url;
		this.idbanner=idbanner;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImagenbanner() {
		return imagenbanner;
	}

	public void setImagenbanner(String imagenbanner) {
		this.imagenbanner = imagenbanner;
	}

	public String getImagenanuncio() {
		return imagenanuncio;
	}

	public void setImagenanuncio(String imagenanuncio) {
		this.imagenanuncio = imagenanuncio;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setIdbanner(int idbanner) {
		this.idbanner = idbanner;
	}

	public int getIdbanner() {
		return idbanner;
	}

}
