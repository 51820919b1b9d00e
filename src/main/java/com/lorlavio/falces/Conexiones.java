/*
 * Wraps each server call in the same pattern: build a GET URL, run a CogerDatos on a new thread,
 * spin until its flag is set, then return the raw body. Every method therefore blocks its caller
 * for the whole request and returns whatever was received, which may be empty after a network
 * failure.
 */
package com.lorlavio.falces;

import android.content.Context;

public class Conexiones {
	
	private Context contexto=null;

	public Conexiones(Context contexto){
		this.contexto=contexto;
	}
	
	public String primeraVez(int modulos,String poblacion) {
		// The random rand value makes each request URL differ, as in siguientesVeces; cogerVersion
		// and subirEstadisticas send none.
		CogerDatos dc=new CogerDatos("", "http://www.servidor-noticias.example/conexiones/conexion.php?accion=primera&id=1&poblacion="+poblacion+"&modulos=1&rand="+Math.random(), contexto);
		Thread th=new Thread(dc);
		th.start();
		// The loop ends because CogerDatos sets its flag both after success and after a caught
		// exception.
		while(true){
			if(dc.isHaydatos()){
				break;
			}
		}
		return dc.getDatosrecibidos();
	}
	
	public String siguientesVeces(int i,String poblacion,int idaplicacion){
		String direccion="http://www.servidor-noticias.example/conexiones/conexion.php?accion=siguientes&id=1&poblacion="+poblacion+"&modulos=1&iddispositivo="+idaplicacion+"&rand="+Math.random();
		CogerDatos dc=new CogerDatos("", direccion, contexto);
		Thread th=new Thread(dc);
		th.start();
		while(true){
			if(dc.isHaydatos()){
				break;
			}
		}
		return dc.getDatosrecibidos();
	}
	
	public String cogerVersionGoogle(){
		// Fetches the public store listing page for this package name and returns its HTML
		// unparsed.
		String direccion="https://play.google.com/store/apps/details?id="+contexto.getPackageName();
		CogerDatos dc1=new CogerDatos("", direccion, contexto);
		Thread th1=new Thread(dc1);
		th1.start();
		while(true){
			if(dc1.isHaydatos()){
				break;
			}
		}
		return dc1.getDatosrecibidos();
	}
	
	public String cogerVersion(String poblacion){
		String direccion="http://www.servidor-noticias.example/conexiones/conexion.php?accion=version&id=1&poblacion="+poblacion;
		CogerDatos dc1=new CogerDatos("", direccion, contexto);
		Thread th1=new Thread(dc1);
		th1.start();
		while(true){
			if(dc1.isHaydatos()){
				break;
			}
		}
		return dc1.getDatosrecibidos();
	}
	
	/**
	 * Each int parameter goes, in order, to one query key, so a swapped argument still compiles;
	 * callers must match this order.
	 */
	public String subirEstadisticas(int idaplicacion,int impresionesbanner,int clicbanners,int clicanuncios,int vecesarranca,int vecesampliaactividades,int vecesampliainteresante,int vecesampliainformacion,int vecesampliaesquelas,int vecesusuariomarcafavorito,int anonacimiento, int hombre,int mujer,int esquelas,String poblacion,String fecha,int idbanner){
		String direccion="http://www.servidor-noticias.example/conexiones/conexion.php?accion=estadisticas&id=1&tipo=android&iddis="+idaplicacion+"&pob="+poblacion+"&impban="+impresionesbanner+"&cban="+clicbanners+"&canun="+clicanuncios+"&varran="+vecesarranca+"&vampact="+vecesampliaactividades+"&vampint="+vecesampliainteresante+"&vampinf="+vecesampliainformacion+"&vampesq="+vecesampliaesquelas+"&vmarfav="+vecesusuariomarcafavorito+"&anonacim="+anonacimiento+"&hombre="+hombre+"&mujer="+mujer+"&tesq="+esquelas+"&fecha="+fecha+"&idbanner="+idbanner;
		CogerDatos dc1=new CogerDatos("", direccion, contexto);
		Thread th1=new Thread(dc1);
		th1.start();
		while(true){
			if(dc1.isHaydatos()){
				break;
			}
		}
		return dc1.getDatosrecibidos();
	}
}
