package com.lorlavio.falces;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.lorlavio.falces.beans.DatosActividad;
import com.lorlavio.falces.beans.Notificacion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ServicioNotificacionesAlDia extends Service
{
	private Context contexto = null;
	
	private Retardos retardo = null;
	private NotificationManager notimanager;
	private GestionBD gbd = null;
	
	private ArrayList<DatosActividad> listado = new ArrayList<DatosActividad>(); 
	
	/**
	 * Función que realiza las comprobaciones para el servicio de las alertas
	 */
	private void comprobaciones()
	{
		//DEFINIMOS VARIABLES CARGAR DATOS DE LA INFORMACION
		int fav1 = 0;
		int fav1sonido = 0;
		int fav24 = 0;
		int fav24sonido = 0;
		
		//COGEMOS CONFIGURACION SI ALERTAS ESTÁN ACTIVADAS Y SI ESTÁN ACTIVADAS POR SONIDO
		Cursor c = gbd.informacionAplicacionCogerDatos();
		if (c.moveToFirst())
		{
			int col = c.getColumnIndex("favoritosalerta24");
			fav24 = c.getInt(col);
			col = c.getColumnIndex("favoritosalerta24sonido");
			fav24sonido = c.getInt(col);
			
			col = c.getColumnIndex("favoritosalerta1");
			fav1 = c.getInt(col);
			col = c.getColumnIndex("favoritosalerta1sonido");
			fav1sonido = c.getInt(col);
			
			//COGEMOS LISTA FAVORITOS
			cogerFavoritos();
			
			//COGEMOS FECHA HOY PARA COMPARAR
			Calendar fechahoy = GregorianCalendar.getInstance();
			Date hoy = fechahoy.getTime();
			
			for (int i = 0; i < listado.size(); i++)
			{
				//COGER ACTIVIDAD
				DatosActividad da = listado.get(i);
				
				//COGEMOS LOS DATOS DE LA BD DE LA NOTIFICACION
				Notificacion no = gbd.notificacionesCogerUnaNotificacionPorActividad(da.getId());
				// A favourite with no record yet starts with neither alert sent
				if (no == null)
				{
					gbd.notificacionesInsertar(da.getId(), 0, 0);
					no = gbd.notificacionesCogerUnaNotificacionPorActividad(da.getId());
				}
				
				//COGEMOS FECHA CON LA HORA ESPECIFICADA EN LA ACTIVIDAD
				long milis = da.getFecha().getTime() + da.getHora().getTime();
				Date fechaactividad = new Date(milis);
				
				//RESTAR LAS FECHAS PARA SABER LAS HORAS DE DIFERENCIA
				long horas = (fechaactividad.getTime() - hoy.getTime()) / (1000 * 60 * 60);
				
				//COMPROBAMOS SI ES TIEMPO PARA ENVIAR ALERTA DE 2 HORAS
				if (horas <= 2 && horas >= 0 && fav1 == 1 && no.getAvisado2() == 0)
				{
					if (fav1sonido == 1)
						crearNotificacion(da.getTitulo(), "Faltan 2 horas para su evento", true);
					else
						crearNotificacion(da.getTitulo(), "Faltan 2 horas para su evento", false);
				
					no.setAvisado2(1);
					gbd.notificacionesActualizarNotificacion(no.getId(), no.getIdactividad(), no.getAvisado24(), no.getAvisado2());
				}
				else
				{
					//COMPROBAMOS SI ES TIEMPO ENVIAR ALERTA DE 24 HORAS
					if (horas <= 27 && fav24 == 1)
					{
						if (no.getAvisado24() == 0)
						{
							// Only truncated differences from 23 to 27 hours give a one-day alert.
							if (horas > 22)
							{
								if (fav24sonido == 1)
									crearNotificacion(da.getTitulo(), "Falta 1 día para su evento", true);
								else
									crearNotificacion(da.getTitulo(), "Falta 1 día para su evento", false);
								no.setAvisado24(1);
								gbd.notificacionesActualizarNotificacion(no.getId(), no.getIdactividad(), no.getAvisado24(), no.getAvisado2());
							}
						}
					}
				}
			}
		}
		c.close();
	}
	
	/**
	 * Función que crea una notificación
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void crearNotificacion(String titulo, String frase, boolean sonido)
	{
		int icono = R.drawable.ic_launcher;
		
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(icono);
		
		if (sonido)
		{
			Uri alarmaSonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
		
			builder.setSound(alarmaSonido);
		}

		builder.setVibrate(new long[] {1000,500,1000});
		builder.setContentTitle(titulo);
		builder.setContentText(frase);
		builder.setWhen(System.currentTimeMillis());
		
		// Badge number is a random value from 0 to 49,999.
		int numero = (int) (Math.random()*50000);
		builder.setNumber(numero);
		
		Notification nota = builder.build(); 
		notimanager.notify(numero, nota);
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		Log.e("CreateServices", "Hemos entrado en la creación del servicio - 2");
		
		contexto = this;
		gbd = new GestionBD(this);
		notimanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		// A started service runs onCreate only when it is not already running, so the service
		// stops after its checks and the next start runs them again.
		comprobaciones();
		stopSelf();
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// The service is only started, never bound.
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	/**
	 * Appends every favourite's activity to listado without clearing it first, so a second call
	 * would duplicate entries.
	 */
	private void cogerFavoritos()
	{
		Cursor c = gbd.favoritosCogerDatos();
		if (c.moveToFirst())
		{
			int col = c.getColumnIndex("idactividad");
			int idactividad = c.getInt(col);
			
			DatosActividad da = gbd.cogerUnaActividad(idactividad);
			listado.add(da);
			while(c.moveToNext())
			{
				col = c.getColumnIndex("idactividad");
				idactividad = c.getInt(col);
				
				da = gbd.cogerUnaActividad(idactividad);
				listado.add(da);
			}
		}
		c.close();
	}

}
