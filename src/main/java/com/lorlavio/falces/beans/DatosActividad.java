/*
 * Serializable record for one activity, with plain getters and setters and no checks. The two
 * adapters read it in these ways. tipo is parsed as a number to look up a type name. cambiada
 * equal to 1 tints the row. foto1url is appended to a base address to load the row image. fecha
 * and hora are formatted separately as date and time.
 */
package com.lorlavio.falces.beans;

import java.io.Serializable;
import java.util.Date;

public class DatosActividad implements Serializable {

	private int id;
	private Date fecha;
	/**
	 * Only the time of day is shown: the adapters format it with the pattern HH:mm, so 18:30
	 * appears as "18:30 h.".
	 */
	private Date hora;
	private String titulo;
	private String texto;
	private String lugar;
	private String organiza;
	/**
	 * File name appended to a per-density base address; an empty string means the row shows no
	 * image, and the adapters call length() on it, so it must not be null.
	 */
	private String foto1url;
	private String foto2url;
	private String foto3url;
	private String foto4url;
	/**
	 * Must hold digits, because the adapters pass it to Integer.valueOf to find the type name; any
	 * other text throws NumberFormatException.
	 */
	private String tipo;
	/**
	 * The adapter tints the row when this is 1; any other value gives a white background.
	 */
	private int cambiada;
	private String urlvideo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public Date getHora() {
		return hora;
	}

	public void setHora(Date hora) {
		this.hora = hora;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getLugar() {
		return lugar;
	}

	public void setLugar(String lugar) {
		this.lugar = lugar;
	}

	public String getOrganiza() {
		return organiza;
	}

	public void setOrganiza(String organiza) {
		this.organiza = organiza;
	}

	public String getFoto1url() {
		return foto1url;
	}

	public void setFoto1url(String foto1url) {
		this.foto1url = foto1url;
	}

	public String getFoto2url() {
		return foto2url;
	}

	public void setFoto2url(String foto2url) {
		this.foto2url = foto2url;
	}

	public String getFoto3url() {
		return foto3url;
	}

	public void setFoto3url(String foto3url) {
		this.foto3url = foto3url;
	}

	public String getFoto4url() {
		return foto4url;
	}

	public void setFoto4url(String foto4url) {
		this.foto4url = foto4url;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public int getCambiada() {
		return cambiada;
	}

	public void setCambiada(int cambiada) {
		this.cambiada = cambiada;
	}

	public String getUrlvideo() {
		return urlvideo;
	}

	public void setUrlvideo(String urlvideo) {
		this.urlvideo = urlvideo;
	}
}
