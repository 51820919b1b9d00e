/*
 * Runs background notification checks whenever the broadcast arrives. onReceive stores the
 * context, opens GestionBD and the notification manager, then calls comprobaciones. That method
 * reads the settings row, loads the favourite activities and posts at most one start-time alert
 * per favourite per pass, recording each alert in the database so it is not repeated. It then
 * calls buscaractualizaciones, which starts CargarSiguientesVeces on a new thread with the Handler
 * gestor. When gestor gets a Message, it copies eight counters into fields and
 * notificaraltasymodificaciones posts a summary per content kind, so contexto, gbd and notimanager
 * must already be set by then.
 */
package com.lorlavio.murchante;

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

public class AlarmaReceiver extends BroadcastReceiver {

		/**
		 * Set in onReceive and read later by crearNotificacion and the handler, which can run
		 * after onReceive has returned.
		 */
		private Context contexto;
		private GestionBD gbd = null;
		private NotificationManager notimanager;
		/**
		 * Filled by cogerFavoritos with one activity per favourites row, in cursor order, and read
		 * by the alert loop in comprobaciones.
		 */
		private ArrayList<DatosActividad> listado = new ArrayList<DatosActividad>();

		/**
		 * Counts of newly loaded items per kind, written only by gestor from the worker's Bundle;
		 * a count of 0 means no notification for that kind.
		 */
		private int numeroaltasactividades = 0;
		private int numeroaltasesquelas = 0;
		private int numeroaltasinformacion = 0;
		private int numeroaltasinteresa = 0;
		
		/**
		 * Counts of modified items per kind, filled the same way and read by
		 * notificaraltasymodificaciones.
		 */
		private int numeromodificacionesactividades = 0;
		private int numeromodificacionesesquelas = 0;
		private int numeromodificacionesinformacion = 0;
		private int numeromodificacionesinteresa = 0;
		
	    /**
	     * The no-argument Handler binds to the Looper of the thread that builds the receiver, so
	     * handleMessage runs there and not on the worker thread.
	     */
	    Handler gestor = new Handler() {
	        @Override
	        public void handleMessage(Message m) {
	            
	            // Bundle.getInt returns 0 for a missing key, so a key the worker never sets leaves
	            // that kind silent.
	            Bundle b = m.getData();
	            
	            numeroaltasactividades = b.getInt("numeroaltasactividades");
	            numeroaltasesquelas = b.getInt("numeroaltasesquelas");
	            numeroaltasinformacion = b.getInt("numeroaltasinformacion");
	            numeroaltasinteresa = b.getInt("numeroaltasinteresa");
	            
	            numeromodificacionesactividades = b.getInt("numeromodificacionesactividades");
	            numeromodificacionesesquelas = b.getInt("numeromodificacionesesquelas");
	            numeromodificacionesinformacion = b.getInt("numeromodificacionesinformacion");
	            numeromodificacionesinteresa = b.getInt("numeromodificacionesinteresa");
	            
	            // Runs only after the worker has posted its result, so it depends on gbd and
	            // notimanager from onReceive still being usable.
	            notificaraltasymodificaciones();
	            
	        }
	    };	
	
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	// Keeps the context in a field because the handler and crearNotificacion use it after
	    	// this call.
	    	contexto=context;
	    	
	        // Dejamos constancia en el log de que se ha recibido el aviso de alarma
			Log.e("CreateServices", "Hemos entrado en la creación del servicio - 1");
			
	    	gbd  = new GestionBD(contexto);
	        
	        notimanager= (NotificationManager)contexto.getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        // Favourite alerts are checked first; comprobaciones then starts the update search as
	        // its last step.
	        comprobaciones();
	        
	    }

	    /**
	     * Reads the settings from the first row only. Favourites are scanned when either alert is
	     * on; the one-day alert follows favoritosalerta24 and the short-notice one favoritosalerta1,
	     * each with its own sound flag.
	     */
	    private void comprobaciones() {
	    	
	    	// Coger las variables de la informacionaplicacion para saber si se deben hacer comprobaciones de favoritos y actividades
	    	Cursor c   = gbd.informacionAplicacionCogerDatos();
			
			// With no settings row, no favourite alerts are checked, but buscaractualizaciones
			// below still runs.
			if (c.moveToFirst()){
				
				int col = c.getColumnIndex("favoritosalerta24");
				int favoritosalerta24 = c.getInt(col);

				col = c.getColumnIndex("favoritosalerta24sonido");
				int favoritosalerta24sonido = c.getInt(col);
				
				col = c.getColumnIndex("favoritosalerta1");
				int favoritosalerta1 = c.getInt(col);
				
				col = c.getColumnIndex("favoritosalerta1sonido");
				int favoritosalerta1sonido = c.getInt(col);
				
			   // Favourites are loaded only when at least one alert type is enabled.
			   if (favoritosalerta24==1 || favoritosalerta1==1){
				   
					//Cargar listado de todos los favoritos
					cogerFavoritos();

					// Captures the current time once, so every favourite in this pass is measured
					// against the same instant.
					Calendar fechahoy = GregorianCalendar.getInstance();
					Date hoy = fechahoy.getTime();
					 
					for (int i=0; i<listado.size(); i++){
						
						DatosActividad	da = listado.get(i);	

						// A null result means no alert has yet been recorded for this activity.
						Notificacion no = gbd.notificacionesCogerUnaNotificacionPorActividad(da.getId());
						
						// The start instant is the sum of the two millisecond values, so the time
						// value acts as an offset added to the date; for example, an hour of
						// 7,200,000 ms puts the start two hours after fecha.
						long milis = da.getFecha().getTime()+da.getHora().getTime();
					    Date fechaActividadComienzo = new Date(milis);
					    
					    // Integer division truncates toward zero: 4 h 59 min gives 4, and an event
					    // that began 30 min ago gives 0. Events that began an hour or more ago give
					    // negative hours and get no short-notice alert.
					    long horas = ((fechaActividadComienzo.getTime()-hoy.getTime())/3600000);
					    
						// For a null record, the two windows are tested in order: 0 to 4 hours
						// first, then 22 to 27 hours. An event 25 hours away gets the one-day
						// alert, and one 3 hours away gets the short-notice alert. Only one branch
						// can fire in each pass.
						if (no==null){
							// No hay notificaciones sobre esta actividad
							
							if (horas<=4 && horas>=0 && favoritosalerta1==1){
								if (favoritosalerta1sonido==1)
									crearNotificacion(da.getTitulo(), "En breve comenzará su evento", true, 0, "Favorito");
								else
									crearNotificacion(da.getTitulo(), "En breve comenzará su evento", false, 0, "Favorito");
								// Inserting a row makes later passes take the else branch, where
								// the flags stop repeats.
								gbd.notificacionesInsertar(da.getId(), 0, 1);
								
								
							} else if (horas<=27 && horas >=22 && favoritosalerta24==1){
								if (favoritosalerta24sonido==1)
									crearNotificacion(da.getTitulo(), "Falta 1 día para su evento", true, 0, "Favorito");
								else
									crearNotificacion(da.getTitulo(), "Falta 1 día para su evento", false, 0, "Favorito");
								gbd.notificacionesInsertar(da.getId(), 1, 0);
								
							}
							
						}else{
							// The avisado2 flag blocks a second short-notice alert while the event
							// stays inside the 0 to 4 hour window across passes.
							if (horas<=4 && horas>=0 && favoritosalerta1==1 && no.getAvisado2()==0){
								if (favoritosalerta1sonido==1)
									crearNotificacion(da.getTitulo(), "En breve comenzará su evento", true, 0, "Favorito");
								else
									crearNotificacion(da.getTitulo(), "En breve comenzará su evento", false, 0, "Favorito");
								no.setAvisado2(1);
								// The update writes back both flags together with the ids, so the
								// flag that was not set here keeps its stored value.
								gbd.notificacionesActualizarNotificacion(no.getId(), no.getIdactividad(), no.getAvisado24(), no.getAvisado2());
								
								
							} else if (horas<=27 && horas >=22 && favoritosalerta24==1 && no.getAvisado24()==0){
								if (favoritosalerta24sonido==1)
									crearNotificacion(da.getTitulo(), "Falta 1 día para su evento", true, 0, "Favorito");
								else
									crearNotificacion(da.getTitulo(), "Falta 1 día para su evento", false, 0, "Favorito");
								no.setAvisado24(1);
								gbd.notificacionesActualizarNotificacion(no.getId(), no.getIdactividad(), no.getAvisado24(), no.getAvisado2());
								
							}
							
						} 
					} // Cierre del for 
				   
			   } // Cierre del if de favoritos en Alerta
			   
			} // Cierre del if de informacionaplicacion

			c.close();
			
			// Runs whether or not any favourites were checked, so the update search happens on
			// every broadcast.
			buscaractualizaciones();
	    	
	    }

	    /**
	     * Maps the type ids "2" to "5" to section names, and any other id to an empty string. A
	     * null idtipo throws a NullPointerException at the first equals call.
	     */
	    public String convertirTipo(String idtipo){
	        String valor="";
	        
	    	if (idtipo.equals("2"))
	        	valor="Actividades";
	        	
	        if (idtipo.equals("3"))
	        	valor="Informacion";

	        if (idtipo.equals("4"))
	        	valor="Esquelas";
	        
	        if (idtipo.equals("5"))
	        	valor="Interesante";
	        
	        return valor;
	    }	    
	    
	    /**
	     * Adds one activity per favourites row, looking each one up by idactividad. An empty
	     * cursor leaves listado unchanged.
	     */
	    private void cogerFavoritos() {

			Cursor c   = gbd.favoritosCogerDatos();

			if (c.moveToFirst()){
				int col = c.getColumnIndex("idactividad");
				int idactividad =c.getInt(col);
				
				listado.add(gbd.cogerUnaActividad(idactividad));
				
				while (c.moveToNext()){
					col = c.getColumnIndex("idactividad");
					idactividad =c.getInt(col);
					
					listado.add(gbd.cogerUnaActividad(idactividad));
				} 
				
				} 

				c.close();
				
		}

	    /**
	     * Reads idaplicacion from the first settings row and passes it to the worker; it stays 0
	     * when there is no row.
	     */
	    private void buscaractualizaciones() {
	    	
	    	// obtenemos el id de la aplicación
	    	Cursor c =gbd.informacionAplicacionCogerDatos();

	    	int idaplicacion=0;
			if (c.moveToFirst()){
				int col = c.getColumnIndex("idaplicacion");
				idaplicacion = c.getInt(col);				

			} 
			c.close();
	    	
	    	// Buscamos las novedades en un hilo aparte; el resultado llega al gestor
	    	CargarSiguientesVeces csv = new CargarSiguientesVeces(gestor, idaplicacion, contexto, 2);
	    	// The worker runs off the receiver's thread, so this method returns at once and the
	    	// notifications come later through gestor.
	    	Thread th1 = new Thread(csv);
	    	th1.start();
	    	
	    }

	    
	    /**
	     * A numero of 0 is replaced with a random id from 0 to 49,999. That range stays below the
	     * fixed ids 60000 to 60007, so a favourite alert never replaces a summary notification.
	     */
	    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void crearNotificacion(String titulo, String frase, boolean sonido, int numero, String tipoactividad){
		
	    	int icono = R.drawable.ic_launcher;
			
	    	if (numero==0)
		        numero = (int)(Math.random()*50000);
			
	    	Intent notificacionintent = new Intent(contexto, ProgramaPrincipal.class);
		    notificacionintent.putExtra("tipodeactividad", tipoactividad);
		    // The id goes into the intent as a string, which ProgramaPrincipal gets together with
		    // the section name.
		    notificacionintent.putExtra("numero", String.valueOf(numero));
		   
	    	// A random request code from 0 to 543,253 keeps each PendingIntent separate, so
	    	// FLAG_UPDATE_CURRENT does not overwrite another notification's extras unless two
	    	// codes happen to match.
	    	PendingIntent contenidointent = PendingIntent.getActivity(contexto, new Random().nextInt(543254), notificacionintent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Notification noti = new Notification.Builder(contexto)
			.setSmallIcon (icono)
			.setContentTitle(titulo)
			.setContentText(frase)
			.setContentIntent(contenidointent)
			.build();
			
			// The defaults are OR-ed into the built Notification, so every notification vibrates,
			// and it plays a sound only when sonido is true.
			if (sonido)
				noti.defaults |= Notification.DEFAULT_SOUND;

			noti.defaults |= Notification.DEFAULT_VIBRATE;
			
			// Posting with an id already on screen replaces that notification instead of adding a
			// new one.
			notimanager.notify(numero, noti);		
		}	

	    /**
	     * Each kind is reported only when its "inmediato" setting is 1. A count of 1 picks the
	     * singular text, and larger counts put the number in the message; for example, 3 new
	     * activities give "Se han cargado 3 nuevas actividades". New items use the even ids 60000
	     * to 60006 and modifications the odd ids 60001 to 60007, so a later batch replaces the
	     * earlier notice of the same kind.
	     */
	    private void notificaraltasymodificaciones() {
	    	
	    	// Obtenemos los datos de la aplicación
	    	Cursor c=gbd.informacionAplicacionCogerDatos();

	    	
	    	if (c.moveToFirst()) {
				
				int col = c.getColumnIndex("actividadesinmediato");
				int actividadesinmediato = c.getInt(col);
				
	    		if (actividadesinmediato==1){
	    			
	    			if (numeroaltasactividades>0){
	    				if (numeroaltasactividades==1)
	    					crearNotificacion("NUEVA ACTIVIDAD", "Se ha cargado una nueva actividad", true, 60000, "Actividades");
	    				else
	    					crearNotificacion("NUEVAS ACTIVIDADES", "Se han cargado "+numeroaltasactividades+" nuevas actividades", true, 60000, "Actividades");
	    			}
	    			
	    			if (numeromodificacionesactividades>0){
	    				if (numeromodificacionesactividades==1)
	    					crearNotificacion("MODIFICACIÓN DE ACTIVIDAD", "Se ha modificado una actividad", true, 60001, "Actividades");
	    				else
	    					crearNotificacion("MODIFICACIÓN DE ACTIVIDADES", "Se han modificado "+numeromodificacionesactividades+" actividades", true, 60001, "Actividades");
	    			}
	    			
	    		}
	    		col = c.getColumnIndex("informacioninmediato");
				int informacioninmediato = c.getInt(col);
				
	    		if (informacioninmediato==1){
	    			
	    			if (numeroaltasinformacion>0){
	    				if (numeroaltasinformacion==1)
	    					crearNotificacion("NUEVA INFORMACIÓN", "Se ha cargado una nueva información", true, 60002, "Informacion");
	    				else
	    					crearNotificacion("NUEVAS INFORMACIONES", "Se han cargado "+numeroaltasinformacion+" nuevas informaciones", true, 60002, "Informacion");
	    			}
	    			
	    			if (numeromodificacionesinformacion>0){
	    				if (numeromodificacionesinformacion==1)
	    					crearNotificacion("MODIFICACIÓN DE INFORMACIÓN", "Se ha modificado una informacion", true, 60003, "Informacion");
	    				else
	    					crearNotificacion("MODIFICACIÓN DE INFORMACIONES", "Se han modificado "+numeromodificacionesinformacion+" informaciones", true, 60003, "Informacion");
	    			}
	    			
	    		}
	    		col = c.getColumnIndex("esquelasinmediato");
				int esquelasinmediato = c.getInt(col);
				
	    		if (esquelasinmediato==1){
	    			
	    			if (numeroaltasesquelas>0){
	    				if (numeroaltasesquelas==1)
	    					crearNotificacion("NUEVA ESQUELA", "Se ha cargado una nueva esquela", true, 60004, "Esquelas");
	    				else
	    					crearNotificacion("NUEVAS ESQUELAS", "Se han cargado "+numeroaltasesquelas+" nuevas esquelas", true, 60004, "Esquelas");
	    			}
	    			
	    			if (numeromodificacionesesquelas>0){
	    				if (numeromodificacionesesquelas==1)
	    					crearNotificacion("MODIFICACIÓN DE ESQUELA", "Se ha modificado una esquela", true, 60005, "Esquelas");
	    				else
	    					crearNotificacion("MODIFICACIÓN DE ESQUELAS", "Se han modificado "+numeromodificacionesesquelas+" esquelas", true, 60005, "Esquelas");
	    			}
	    			
	    		}
	    		col = c.getColumnIndex("interesainmediato");
				int interesainmediato = c.getInt(col);
				
	    		if (interesainmediato==1){
	    			
	    			if (numeroaltasinteresa>0){
	    				if (numeroaltasinteresa==1)
	    					crearNotificacion("NUEVA INFORMACIÓN INTERESANTE", "Se ha cargado una nueva información interesante", true, 60006, "Interesante");
	    				else
	    					crearNotificacion("NUEVAS INFORMACIONES INTERESANTES", "Se han cargado "+numeroaltasinteresa+" nuevas informaciones interesantes", true, 60006, "Interesante");
	    			}
	    			
	    			if (numeromodificacionesinteresa>0){
	    				if (numeromodificacionesinteresa==1)
	    					crearNotificacion("MODIFICACIÓN DE INFORMACIÓN INTERESANTE", "Se ha modificado una información interesante", true, 60007, "Interesante");
	    				else
	    					crearNotificacion("MODIFICACIÓN DE INFORMACIONES INTERESANTES", "Se han modificado "+numeromodificacionesinteresa+" informaciones interesantes", true, 60007, "Interesante");
	    			}
	    			
	    		}
	    		
	    	}
	    	
	    	c.close();
	    	
	    }
	    
	}
