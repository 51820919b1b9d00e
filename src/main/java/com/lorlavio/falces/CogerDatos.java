/*
 * Downloads the body of one HTTP GET into a string on the thread that runs it, then raises a
 * volatile flag that a waiting caller polls before reading the result.
 */
package com.lorlavio.falces;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CogerDatos implements Runnable {
	
	private String envio="";
	private String direccion="";
	private String datosrecibidos="";
	//Se consulta desde otro hilo mientras se espera la respuesta
	private volatile boolean haydatos=false;
	private Context contexto=null;

	public CogerDatos(String envio,String direccion,Context contexto){
		this.envio=envio;
		this.direccion=direccion;
		this.contexto=contexto;
	}
	
	@Override
	public void run() {
		
		try {
			URL dir=new URL(direccion);
			HttpURLConnection conexion=(HttpURLConnection)dir.openConnection();
			conexion.connect();
			InputStream is=conexion.getInputStream();
			BufferedReader br=new BufferedReader(new InputStreamReader(is));
			String aux;
			// readLine drops line terminators, so a multi-line body comes back joined with no
			// separators; after an exception the string keeps whatever was read so far.
			while((aux=br.readLine())!=null){
				datosrecibidos+=aux;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Also after a failure, so that the caller's wait ends with what was received
		haydatos=true;
		
	}
	
	/**
	 * Read only after isHaydatos returns true; the later volatile write of the flag makes this
	 * string visible to the reading thread.
	 */
	public String getDatosrecibidos() {
		return datosrecibidos;
	}

	public boolean isHaydatos() {
		return haydatos;
	}

}
