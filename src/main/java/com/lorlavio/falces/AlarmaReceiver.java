package com.lorlavio.falces;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorlavio.falces.beans.DatosActividad;
import com.lorlavio.falces.beans.Notificacion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

/**
 * Runs on each alarm broadcast. It first sends favourite-event reminders from local data, then
 * starts a background search for updates whose counts come back through the gestor handler.
 */
public class AlarmaReceiver extends BroadcastReceiver {
	
	/*
     * Permite definir una alarma para que se ejecute en un momento determinado.
     * En este caso se ejecutará cada vez que se pueda realizar una actualización.
     */
	private Context contexto;
	private GestionBD gbd =null;
	private ArrayList<DatosActividad> listado= new ArrayList<DatosActividad>();
	private NotificationManager notimanager;
	private int numeroaltasactividades=0,numeroaltasesquelas=0,numeroaltasinformacion=0,numeroaltasinteresa=0;
	private int numeromodificacionesactividades=0,numeromodificacionesesquelas=0,numeromodificacionesinformacion=0,numeromodificacionesinteresa=0;
	
	/**
	 * The context, database helper and notification manager are refreshed on every broadcast,
	 * because every later step in this receiver uses them.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		contexto=context;
		Log.e("CreateServices","Hemos entrado en la creación del servicio - 1");
		gbd = new GestionBD(contexto);
		notimanager = (NotificationManager)contexto.getSystemService(Context.NOTIFICATION_SERVICE);	
		comprobaciones();
	}
	
	/*
	 * Método que se encarga de todas las comprobaciones. De esta forma tenemos centralizado
	 * todo el código. Haciendo las comprobaciones siguientes:
	 *
	 * Comprobar si hay eventos para avisar (alertas de favoritos o actualizaciones)
	 * Se buscan actualizaciones para lanzar alertas de nuevas actividades*/
	
	private void comprobaciones(){
		
		/*Vamos a ver si hay notificaciones para notificar. Para ello lo 
		 * primero es que se permita avisar de los eventos favoritos y que seleccione programar las alertas*/
		Cursor c=gbd.informacionAplicacionCogerDatos();
		int favoritosalerta24sonido,favoritosalerta24,favoritosalerta1sonido,favoritosalerta1;
		// With no settings row, no favourite reminders are sent, but the update search below still
		// runs.
		if(c.moveToFirst()){
			int col=c.getColumnIndex("favoritosalerta24");
			favoritosalerta24=c.getInt(col);
			col=c.getColumnIndex("favoritosalerta24sonido");
			favoritosalerta24sonido=c.getInt(col);
			col=c.getColumnIndex("favoritosalerta1");
			favoritosalerta1=c.getInt(col);
			col=c.getColumnIndex("favoritosalerta1sonido");
			favoritosalerta1sonido=c.getInt(col);
			if(favoritosalerta24==1 || favoritosalerta1==1){
				cogerFavoritos();
				Calendar fechahoy=GregorianCalendar.getInstance();
				Date hoy=fechahoy.getTime();
				for(int i=0;i<listado.size();i++){
					//Ahora vamos a ver para cada actividad si procede avisar o no
					DatosActividad da=listado.get(i);
					Notificacion no=gbd.notificacionesCogerUnaNotificacionPorActividad(da.getId());
					// The event moment is the date's milliseconds plus the time's milliseconds, so
					// the time value is used as an offset from the start of the day.
					Date comparar=new Date( da.getFecha().getTime() + da.getHora().getTime());
					// Integer division truncates to whole hours. An event 90 minutes ahead gives
					// 1, and one 23 h 59 min ahead gives 23. One that began less than an hour ago
					// gives 0; earlier ones give negative hours and get no short-notice alert.
					long horas=(comparar.getTime()-hoy.getTime())/(1000 * 60 * 60);
					// With no record yet, at most one alert is sent per run. The short-notice
					// window (4 h or less) is checked before the day-before window (22 to 27 h).
					if(no==null){
						//No se ha avisado ninguna alerta. Vamos a ver si tenemos una alerta de 1 hora o de 24 horas
						if(horas<=4 && horas>=0 && favoritosalerta1==1){
							//Si sonido programado lanzamos una notificación con sonido
							if(favoritosalerta1sonido==1){
								crearNotificacion(da.getTitulo(),"En breve comenzará su evento",true,0,"Favorito");
							}
							else{
								crearNotificacion(da.getTitulo(),"En breve comenzará su evento",false,0,"Favorito");
							}
							// Storing a record sends later runs to the else branch, where the
							// per-alert flags stop the same alert from repeating.
							gbd.notificacionesInsertar(da.getId(), 0, 1);
						}
						else if(horas<=27 && horas>=22 && favoritosalerta24==1){
							//Si sonido programado lanzamos una notificación con sonido
							if(favoritosalerta24sonido==1){
								crearNotificacion(da.getTitulo(),"Falta 1 día para su evento",true,0,"Favorito");
							}
							else{
								crearNotificacion(da.getTitulo(),"Falta 1 día para su evento",false,0,"Favorito");
							}
							gbd.notificacionesInsertar(da.getId(), 1, 0);
						}
					}
					else{
						//Ya se han lanzado algún tipo de alerta en esta actividad. Vamos a ver si se tiene todas lanzadas.
						if(horas<=4 && horas>=0 && favoritosalerta1==1 && no.getAvisado2()==0){
							//Si sonido programado lanzamos una notificación con sonido
							if(favoritosalerta1sonido==1){
								crearNotificacion(da.getTitulo(),"En breve comenzará su evento",true,0,"Favorito");
							}
							else{
								crearNotificacion(da.getTitulo(),"En breve comenzará su evento",false,0,"Favorito");
							}
							// The flag is set on the object before it is written, so the update
							// stores both flags as they now stand.
							no.setAvisado2(1);
							gbd.notificacionesActualizarNotificacion(no.getId(), no.getIdactividad(), no.getAvisado24(), no.getAvisado2());
						}
						else if(horas<=27 && horas>=22 && favoritosalerta24==1 && no.getAvisado24()==0){
							//Si sonido programado lanzamos una notificación con sonido
							if(favoritosalerta24sonido==1){
								crearNotificacion(da.getTitulo(),"Falta 1 día para su evento",true,0,"Favorito");
							}
							else{
								crearNotificacion(da.getTitulo(),"Falta 1 día para su evento",false,0,"Favorito");
							}
							no.setAvisado24(1);
							gbd.notificacionesActualizarNotificacion(no.getId(), no.getIdactividad(), no.getAvisado24(), no.getAvisado2());
						}
					}					
				}
			}
		}
		// The cursor is closed only after the loop has used the settings read from it.
		c.close();
		
		/*Vamos a ver si hay actualizaciones. Será donde se encargue de avisar de las actualizaciones primero,
		 * para después lanzar el evento.
		 */
		buscaractualizaciones();
	}
	
	/**
	 * idtipo must not be null. Ids that match no check return an empty string.
	 */
	public String convertirTipo(String idtipo){
        String valor="";
        if(idtipo.equals("2"))
            valor="Actividades";
        if(idtipo.equals("3"))
            valor="Informacion";
        if(idtipo.equals("4"))
            valor="Esquelas";
        if(idtipo.equals("5"))
            valor="Interesante";
        return valor;
    }
	
	/**
	 * If there is no settings row, idaplicacion stays 0 and is still passed to the search.
	 */
	private void buscaractualizaciones(){
		//Vamos a coger el idaplicacion para poder buscar las actualizaciones por Web.
		Cursor c=gbd.informacionAplicacionCogerDatos();
		int idaplicacion=0;
		if(c.moveToFirst()){
			int col=c.getColumnIndex("idaplicacion");
			idaplicacion=c.getInt(col);
		}
		c.close();
		//Lanzamos el hilo de búsqueda de las siguientes veces
		CargarSiguientesVeces csv=new CargarSiguientesVeces(gestor,idaplicacion,contexto,2);
		// The search runs off the calling thread, so onReceive returns without waiting. Results
		// come back as a message to gestor.
		Thread th1=new Thread(csv);
		th1.start();
	}
	
	/**
	 * Each count is read with Bundle.getInt, which gives 0 for a missing key, so that category
	 * sends no notification.
	 */
	Handler gestor = new Handler(){
	  public void handleMessage(Message mensaje){
		  //Se crea el contenedor de datos
		  Bundle datos= mensaje.getData();
		  numeroaltasactividades=datos.getInt("numeroaltasactividades");
		  numeroaltasesquelas=datos.getInt("numeroaltasesquelas");
		  numeroaltasinformacion=datos.getInt("numeroaltasinformacion");
		  numeroaltasinteresa=datos.getInt("numeroaltasinteresa");
		  
		  numeromodificacionesactividades=datos.getInt("numeromodificacionesactividades");
		  numeromodificacionesesquelas=datos.getInt("numeromodificacionesesquelas");
		  numeromodificacionesinformacion=datos.getInt("numeromodificacionesinformacion");
		  numeromodificacionesinteresa=datos.getInt("numeromodificacionesinteresa");
		  /*En este momento ya deberíamos tener los datos necesario y habríamos informado de los posibles cambios
		   * Ahora, toca ver si debemos notificar al usuario de los cambios*/
		  notificaraltasymodificaciones();
	  }
	}; 
	

	/**
	 * Notification.Builder.build() needs API 16, which this annotation declares.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void crearNotificacion(String titulo,String frase,boolean sonido,int numero,String tipoactividad) {
		int icono=R.drawable.ic_launcher;
		// Si no hay número asignado se genera uno aleatorio
		if(numero==0){
			// Random ids fall in 0 to 49999, so they never collide with the fixed ids 60000 to
			// 60007 used for update notices.
			numero=(int) (Math.random()*50000);
		}
				
		// Creamos el intent explicito
		Intent notIntent = new Intent(contexto, ProgramaPrincipal.class);
		
		//Le pasamos los datos
		notIntent.putExtra("tipodeactividad",tipoactividad);
		// The id travels as a String extra, so the receiving activity must read it as a String.
		notIntent.putExtra("numero",String.valueOf(numero));
		
		// A random request code keeps separate PendingIntents, so FLAG_UPDATE_CURRENT does not
		// overwrite the extras of another notification still showing.
		PendingIntent contIntent = PendingIntent.getActivity(
		contexto, new Random().nextInt(543254), notIntent,
		PendingIntent.FLAG_UPDATE_CURRENT);

		// Creamos la notificación
		Notification noti = new Notification.Builder(contexto)
        				  .setSmallIcon(icono)
        				  .setContentTitle(titulo)
        				  .setContentText(frase)
        				  .setContentIntent(contIntent)
        				  .build();
		// Sound is optional, but vibration is always added. Both are OR-ed into the defaults after
		// build().
		if(sonido==true)
		    noti.defaults |=Notification.DEFAULT_SOUND;
		// Lanzamos la notificación
		noti.defaults |=Notification.DEFAULT_VIBRATE;
		// Notifying with an id already showing replaces that notification instead of adding a new
		// one.
		notimanager.notify(numero, noti);
	}
	
	/**
	 * Adds one activity per favourite row, in cursor order. The list is never cleared here, so
	 * repeated calls on the same instance append duplicates.
	 */
	private void cogerFavoritos(){
		Cursor c=gbd.favoritosCogerDatos();
		if(c.moveToFirst()){
			int col=c.getColumnIndex("idactividad");
			int idactividad=c.getInt(col);
			DatosActividad db=gbd.cogerUnaActividad(idactividad);
			listado.add(db);
			while(c.moveToNext()){
				col=c.getColumnIndex("idactividad");
				idactividad=c.getInt(col);
				db=gbd.cogerUnaActividad(idactividad);
				listado.add(db);
			}
		}
		c.close();
	}
	
	/**
	 * Each category is notified only when its immediate flag is 1 and its count is above 0.
	 * Singular and plural texts depend on whether the count is exactly 1.
	 */
	private void notificaraltasymodificaciones(){
		Cursor c=gbd.informacionAplicacionCogerDatos();
		int actividadesinmediato;
		int informacioninmediato;
		int esquelasinmediato;
		int interesainmediato;
		
		if(c.moveToFirst()){
			int col=c.getColumnIndex("actividadesinmediato");
			actividadesinmediato=c.getInt(col);
			if(actividadesinmediato==1){
				//Esta permitido actividades y por tanto debemos dar avisos
				if(numeroaltasactividades>0){
					//Hemos cargado nuevas actividades, debemos informar
					if(numeroaltasactividades==1){
						// New items and modifications each have a fixed id per category
						// (60000/60001 for activities, up to 60006/60007), so a later run replaces
						// the earlier notice.
						crearNotificacion("NUEVA ACTIVIDAD","Se ha cargado una nueva actividad",true,60000,"Actividades");
					}
					else{
						crearNotificacion("NUEVAS ACTIVIDADES","Se han cargado "+numeroaltasactividades+" nuevas actividades",true,60000,"Actividades");
					}
				}
				if(numeromodificacionesactividades>0){
					//Hemos modificado actividades, debemos informar
					if(numeromodificacionesactividades==1){
						crearNotificacion("MODIFICACIÓN DE ACTIVIDAD","Se ha modificado una actividad",true,60001,"Actividades");}
					else{
						crearNotificacion("MODIFICACIÓN DE ACTIVIDADES","Se han modificado "+numeromodificacionesactividades+" actividades",true,60001,"Actividades");
					}
				}
			}
			col=c.getColumnIndex("informacioninmediato");
			informacioninmediato=c.getInt(col);
			if(informacioninmediato==1){
				//Esta permitida información y por tanto debemos dar avisos
				if(numeroaltasinformacion>0){
					//Hemos cargado nuevas informaciones, debemos informar
					if(numeroaltasinformacion==1){
						crearNotificacion("NUEVA INFORMACIÓN","Se ha cargado una nueva información",true,60002,"Informacion");
					}
					else{
						crearNotificacion("NUEVAS INFORMACIONES","Se han cargado "+numeroaltasinformacion+" nuevas informaciones",true,60002,"Informacion");
					}
				}
				if(numeromodificacionesinformacion>0){
					//Hemos modificado informaciones, debemos informar
					if(numeromodificacionesinformacion==1){
						crearNotificacion("MODIFICACIÓN DE INFORMACIÓN","Se ha modificado una informacion",true,60003,"Informacion");}
					else{
						crearNotificacion("MODIFICACIÓN DE INFORMACIONES","Se han modificado "+numeromodificacionesinformacion+" informaciones",true,60003,"Informacion");
					}
			}
			}
			col=c.getColumnIndex("esquelasinmediato");
			esquelasinmediato=c.getInt(col);
			if(esquelasinmediato==1){
				//Estan permitidas esquelas y por tanto debemos dar avisos
				if(numeroaltasesquelas>0){
					//Hemos cargado nuevas esquelas, debemos informar
					if(numeroaltasesquelas==1){
						crearNotificacion("NUEVA ESQUELA","Se ha cargado una nueva esquela",true,60004,"Esquelas");
					}
					else{
						crearNotificacion("NUEVAS ESQUELAS","Se han cargado "+numeroaltasesquelas+" nuevas esquelas",true,60004,"Esquelas");
					}
				}
				if(numeromodificacionesesquelas>0){
					//Hemos modificado esquelas, debemos informar
					if(numeromodificacionesesquelas==1){
						crearNotificacion("MODIFICACIÓN DE ESQUELA","Se ha modificado una esquela",true,60005,"Esquelas");
					}
					else{
						crearNotificacion("MODIFICACIÓN DE ESQUELAS","Se han modificado "+numeromodificacionesesquelas+" esquelas",true,60005,"Esquelas");
					}
				}
			}
			col=c.getColumnIndex("interesainmediato");
			interesainmediato=c.getInt(col);
			if(interesainmediato==1){
				//Esta permitida información interesante y por tanto debemos dar avisos
				if(numeroaltasinteresa>0){
					//Hemos cargado nuevas informaciones interesantes, debemos informar
					if(numeroaltasinteresa==1){
						crearNotificacion("NUEVA INFORMACIÓN INTERESANTE","Se ha cargado una nueva información interesante",true,60006,"Interesante");
					}
					else{
						crearNotificacion("NUEVAS INFORMACIONES INTERESANTES","Se han cargado "+numeroaltasinteresa+" nuevas informaciones interesantes",true,60006,"Interesante");
					}
				}
				if(numeromodificacionesinteresa>0){
					//Hemos modificado informaciones interesantes, debemos informar
					if(numeromodificacionesinteresa==1){
						crearNotificacion("MODIFICACIÓN DE INFORMACIÓN INTERESANTE","Se ha modificado una información interesante",true,60007,"Interesante");
					}
					else{
						crearNotificacion("MODIFICACIÓN DE INFORMACIONES INTERESANTES","Se han modificado "+numeromodificacionesinteresa+" informaciones interesantes",true,60007,"Interesante");
					}
				}
			}
		}
		c.close();
	}
}
