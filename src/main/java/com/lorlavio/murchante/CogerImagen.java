/*
 * Downloads an image on a worker thread and decodes it into a Bitmap. When finished it sends an
 * empty Message to the given Handler, which then reads the result through getImagen.
 */
package com.lorlavio.murchante;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CogerImagen implements Runnable {

	private String direccion="";
	private boolean haydatos=false;
	private Context contexto;
	private Bitmap imagen=null;
	private Handler gestor=null;
	
	public CogerImagen(String direccion,Context contexto,Handler gestor) {
		this.direccion=direccion;
		this.contexto=contexto;
		this.gestor=gestor;
	}
	
	public void run() {

		try {
	        
			URL imageUrl = new URL(direccion);
	        HttpURLConnection conn= (HttpURLConnection) imageUrl.openConnection();
	        conn.connect();
	        // decodeStream returns null when the bytes cannot be decoded, and imagen also stays
	        // null after an IOException.
	        imagen= BitmapFactory.decodeStream(conn.getInputStream());
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The message is sent after failures as well, so the handler always hears back and has to
		// check getImagen for null.
		Message m=new Message();
		gestor.sendMessage(m);
	}

	public Bitmap getImagen() {
		return imagen;
	}
		
	public boolean isHaydatos() {
		return haydatos;
	}

}
