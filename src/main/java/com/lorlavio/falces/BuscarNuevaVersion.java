/*
 * Fetches a page through Conexiones.cogerVersion("Pruebas") on the thread that runs it, compares
 * the installed versionName with the text of its first div with itemprop softwareVersion, and
 * sends the Handler a message whose bundle holds "resultado".
 */
package com.lorlavio.falces;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class BuscarNuevaVersion implements Runnable{

	private Context contexto;
	private Handler gestor;
	
	public BuscarNuevaVersion(Context contexto, Handler gestor){
		this.contexto=contexto;
		this.gestor=gestor;		
	}
	
	@Override
	public void run() {
		//Cargamos la pagina
		Conexiones con = new Conexiones(contexto);
		String datos = con.cogerVersion("Pruebas");
		
		//Cogemos nuestra version actual
		String versionactual="";
		try {
			versionactual = contexto.getPackageManager().getPackageInfo(contexto.getPackageName(), 0 ).versionName;
		} catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		}
        
        //Cogemos la Nueva Version del Market
        Element elementoversion = Jsoup.parse(datos).select("div[itemprop=softwareVersion]").first();
        String nuevaversion = elementoversion != null ? elementoversion.ownText() : "";
		        
        int resultado;
        // A missing remote version gives 0; any textual difference gives 1, including a failed
        // local lookup, which leaves versionactual empty.
        if(nuevaversion.length()==0)
        	resultado=0;
        else if(versionactual.compareTo(nuevaversion)==0)
        	resultado=0;
        else
        	resultado=1;
                
		Message m= new Message();
        Bundle b= new Bundle();
        b.putInt("resultado",resultado);
        m.setData(b);
        gestor.sendMessage(m);
	}	
}
