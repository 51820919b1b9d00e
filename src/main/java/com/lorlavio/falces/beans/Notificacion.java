/*
 * Serializable record with four ints: its own id, an activity id and two flags, avisado24 and
 * avisado2. It can be filled through the four-argument constructor or through the setters.
 */
package com.lorlavio.falces.beans;

import java.io.Serializable;

public class Notificacion implements Serializable{

	private int id;
	private int idactividad;
	private int avisado24;
	private int avisado2;
	
	public Notificacion(){}
	
	public Notificacion(int id, int idactividad, int avisado24, int avisado2) {
		super();
		this.id = id;
		this.idactividad = idactividad;
		this.avisado24 = avisado24;
		this.avisado2 = avisado2;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdactividad() {
		return idactividad;
	}

	public void setIdactividad(int idactividad) {
		this.idactividad = idactividad;
	}

	public int getAvisado24() {
		return avisado24;
	}

	public void setAvisado24(int avisado24) {
		this.avisado24 = avisado24;
	}

	public int getAvisado2() {
		return avisado2;
	}

	public void setAvisado2(int avisado2) {
		this.avisado2 = avisado2;
	}

}
