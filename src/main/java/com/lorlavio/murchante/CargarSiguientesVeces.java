/*
 * Synchronises the local database with the town's server in one background pass and reports the
 * outcome to a Handler. It first uploads the stored usage counters, together with the user profile
 * fields, the current date and the banner id, and clears the counters once the server accepts
 * them. It then downloads the list of added, changed and removed entries, applies it to the local
 * tables and counts the additions and changes by entry type. Finally it compares the server's
 * published version code with the installed one and posts every count in a single Message. The
 * database opened in the constructor is closed at the end of run, so an instance serves a single
 * run.
 */
package com.lorlavio.murchante;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorlavio.falces.beans.DatosActividad;

import java.util.ArrayList;
import java.util.Calendar;

public class CargarSiguientesVeces implements Runnable {

	/**
	 * Sent as the town parameter in every server request made here, including the statistics
	 * upload.
	 */
	static final String POBLACION="Murchante";

	private GestionBD gbd=null;
	private Conexiones conexiones=null;
	private int version=0;
	private Handler gestor;
	private Context contexto;
	private int numero;
	private int idaplicacion;

	/**
	 * Opens the database straight away, so the cursors in run can be used; numero is only echoed
	 * back in the result message so the handler can tell which request answered.
	 */
	public CargarSiguientesVeces(Handler gestor,int idaplicacion,Context contexto,int numero) {
		this.gestor=gestor;
		this.idaplicacion=idaplicacion;
		this.contexto=contexto;
		this.numero=numero;
		conexiones=new Conexiones(contexto);
		gbd=new GestionBD(contexto);
		gbd.open();
	}

	public void run() {
		int col;

		// The cursors are nested, so statistics are uploaded only when the statistics,
		// application-info and banner tables each return a first row; if any is empty the upload
		// is skipped but the sync below still runs.
		Cursor c=gbd.estadisticasCogerDatos();
		if(c.moveToFirst()){
			col=c.getColumnIndex("vecesarranca");
			int vecesarranca=c.getInt(col);
			col=c.getColumnIndex("vecesmostradoanuncio");
			int vecesmostradoanuncio=c.getInt(col);
			col=c.getColumnIndex("vecespinchadoanuncio");
			int vecespinchadoanuncio=c.getInt(col);
			col=c.getColumnIndex("vecespinchadoanunciogrande");
			int vecespinchadoanunciogrande=c.getInt(col);
			col=c.getColumnIndex("vecesusuarioampliamodulo1");	  
			int vecesampliamodulo1=c.getInt(col);
			col=c.getColumnIndex("vecesusuarioampliamodulo2");	  
			int vecesampliamodulo2=c.getInt(col);
			col=c.getColumnIndex("vecesusuarioampliamodulo3");	  
			int vecesampliamodulo3=c.getInt(col);
			col=c.getColumnIndex("vecesusuarioampliamodulo4");	  
			int vecesampliamodulo4=c.getInt(col);	  
			col=c.getColumnIndex("vecesusuariomarcafavorito");	  
			int vecesusuariomarcafavorito=c.getInt(col);	  

			Cursor c2=gbd.informacionAplicacionCogerDatos();
			if(c2.moveToFirst()){
				col=c2.getColumnIndex("anonacimiento");
				int anonacimiento=c2.getInt(col);
				col=c2.getColumnIndex("hombre");
				int hombre=c2.getInt(col);
				col=c2.getColumnIndex("mujer");
				int mujer=c2.getInt(col);
				col=c2.getColumnIndex("esquelas");
				int esquelas=c2.getInt(col);

				Calendar fechaactual=Calendar.getInstance();

				String ano=Integer.toString(fechaactual.get(Calendar.YEAR));
				// Calendar.MONTH counts from zero, hence the +1; the parts are not zero-padded, so
				// day 5 of the third month gives year/3/5.
				String mes=Integer.toString(fechaactual.get(Calendar.MONTH)+1);
				String dia=Integer.toString(fechaactual.get(Calendar.DAY_OF_MONTH));

				String fecha=ano+"/"+mes+"/"+dia;

				Cursor c3=gbd.datosAnuncioCogerDatos();
				if(c3.moveToFirst()){
					col=c3.getColumnIndex("idbanner");
					int idbanner=c3.getInt(col);	  
					// The module counters are passed in the order 1, 4, 3, 2, which
					// subirEstadisticas sends as the activities, interesting, information and
					// obituaries parameters respectively.
					String resultadoestadisticas=conexiones.subirEstadisticas(idaplicacion, vecesmostradoanuncio, vecespinchadoanuncio, vecespinchadoanunciogrande, vecesarranca, vecesampliamodulo1, vecesampliamodulo4, vecesampliamodulo3, vecesampliamodulo2, vecesusuariomarcafavorito, anonacimiento, hombre, mujer, esquelas, POBLACION, fecha, idbanner);
					// Counters are cleared only on an exact "1" reply; any other reply, including
					// the empty string left by a failed connection, keeps them so they add up
					// until a later upload succeeds.
					if(resultadoestadisticas.compareTo("1")==0)
					{
						gbd.vaciarEstadisticas();
					}
				}
				c3.close();
			}
			c2.close();		    	
		}
		c.close();
		ProcesarJSON pjson=new ProcesarJSON(contexto);

		// The same response text is parsed three times, once for each list of additions,
		// modifications and removals.
		String aux=conexiones.siguientesVeces(1, POBLACION, idaplicacion);	
		ArrayList<DatosActividad> altaactividades=pjson.procesarJSONAltaActividades(aux);
		ArrayList<DatosActividad> modificacionactividades=pjson.procesarJSONModificacionActividades(aux);
		ArrayList<Integer> bajaactividades=pjson.procesarJSONBajaActividades(aux);

		int numeroaltasactividades=0;
		int numeroaltasinformacion=0;
		int numeroaltasesquelas=0;
		int numeroaltasinteresa=0;

		int numeromodificacionesactividades=0;
		int numeromodificacionesinformacion=0;
		int numeromodificacionesesquelas=0;
		int numeromodificacionesinteresa=0;

		int i;

		for(i=0;i<altaactividades.size();i++)
		{
			// Types 2 to 5 are counted as activities, information, obituaries and interesting
			// items; entries of any other type are still stored but not counted.
			switch(Integer.valueOf(altaactividades.get(i).getTipo()))
			{
			case 2:
				numeroaltasactividades++;
				break;
			case 3:
				numeroaltasinformacion++;
				break;
			case 4:
				numeroaltasesquelas++;
				break;
			case 5:
				numeroaltasinteresa++;
				break;
			}

			gbd.datosActividadesInsertar(altaactividades.get(i).getId(),altaactividades.get(i).getFecha(),altaactividades.get(i).getHora(),altaactividades.get(i).getTitulo(),altaactividades.get(i).getTexto(),altaactividades.get(i).getLugar(),altaactividades.get(i).getOrganiza(),altaactividades.get(i).getFoto1url(),altaactividades.get(i).getFoto2url(),altaactividades.get(i).getFoto3url(),altaactividades.get(i).getFoto4url(),altaactividades.get(i).getTipo(),1,altaactividades.get(i).getUrlvideo());
		}

		// Removals are applied after all additions and before any modification.
		for(i=0;i<bajaactividades.size();i++)
		{
			gbd.eliminarActividad(bajaactividades.get(i));
		}


		for(i=0;i<modificacionactividades.size();i++)
		{
			switch(Integer.valueOf(modificacionactividades.get(i).getTipo()))
			{
			case 2:
				numeromodificacionesactividades++;
				break;
			case 3:
				numeromodificacionesinformacion++;
				break;
			case 4:
				numeromodificacionesesquelas++;
				break;
			case 5:
				numeromodificacionesinteresa++;
				break;
			}
			gbd.datosActividadesActualizar(modificacionactividades.get(i).getId(),modificacionactividades.get(i).getFecha(),modificacionactividades.get(i).getHora(),modificacionactividades.get(i).getTitulo(),modificacionactividades.get(i).getTexto(),modificacionactividades.get(i).getLugar(),modificacionactividades.get(i).getOrganiza(),modificacionactividades.get(i).getFoto1url(),modificacionactividades.get(i).getFoto2url(),modificacionactividades.get(i).getFoto3url(),modificacionactividades.get(i).getFoto4url(),modificacionactividades.get(i).getTipo(),1,modificacionactividades.get(i).getUrlvideo());	
		}


		// Any removal, or any counted addition or modification, marks that there is something new;
		// the marker is inserted only when estaVaciaDatosNuevasAcciones returns true.
		if((bajaactividades.size()!=0)||(numeroaltasactividades!=0)||(numeroaltasesquelas!=0)||(numeroaltasinformacion!=0)||(numeroaltasinteresa!=0)||(numeromodificacionesactividades!=0)||(numeromodificacionesesquelas!=0)||(numeromodificacionesinformacion!=0)||(numeromodificacionesinteresa!=0))
		{	   	
			if(gbd.estaVaciaDatosNuevasAcciones())
			{
				gbd.insertarDatosNuevasAcciones();
			}
		}	

		String datos=conexiones.cogerVersion(POBLACION);
		int versionactual=0;
		try {
			// If the package lookup fails, versionactual stays 0, so any positive version from the
			// server is treated as newer.
			versionactual=contexto.getPackageManager().getPackageInfo(contexto.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 1 si la version publicada en el servidor es mas nueva que la instalada
		int resultado=0;
		// An empty reply and the replies "-1" and "-2" carry no version and leave resultado at 0;
		// otherwise a reply of "12" against an installed code of 10 gives 1.
		if((datos.length()!=0)&&(datos.compareTo("-1")!=0)&&(datos.compareTo("-2")!=0)){
			int versionweb=Integer.valueOf(datos);
			if(versionweb>versionactual)
			{
				resultado=1;
			}
		}
		else
		{
			resultado=0;
		}


		// The database is closed before the message is built, since nothing below reads from it.
		gbd.close();
		// The handler receives the counts per type, the number of removals, the same update flag
		// under both "resultado" and "version", and under "cadena" the raw sync response.
		Message m=new Message();
		Bundle b=new Bundle();
		b.putInt("numero", numero);
		b.putInt("resultado",resultado);

		b.putInt("bajaactividades",bajaactividades.size());

		b.putInt("numeroaltasactividades", numeroaltasactividades);
		b.putInt("numeroaltasesquelas", numeroaltasesquelas);
		b.putInt("numeroaltasinformacion", numeroaltasinformacion);
		b.putInt("numeroaltasinteresa", numeroaltasinteresa);

		b.putInt("numeromodificacionesactividades", numeromodificacionesactividades);
		b.putInt("numeromodificacionesesquelas", numeromodificacionesesquelas);
		b.putInt("numeromodificacionesinformacion", numeromodificacionesinformacion);
		b.putInt("numeromodificacionesinteresa", numeromodificacionesinteresa);

		b.putInt("version", resultado);
		b.putString("cadena", aux);

		m.setData(b);
		gestor.sendMessage(m);
	}
}
