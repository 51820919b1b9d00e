package com.lorlavio.falces.beans;

import java.io.Serializable;

/**
 * Holder for one activity type: its server id (idtipo) and its name.
 */
public class DatosTipo implements Serializable{
	
	private int id;
	private String tipo;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
