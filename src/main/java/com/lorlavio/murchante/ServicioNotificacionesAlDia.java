package com.lorlavio.murchante;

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
import com.lorlavio.falces.Retardos;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Service that checks each favourite activity once per creation and raises its 2-hour or 24-hour
 * alert at most once, recording it in the activity's notification row.
 */
public class ServicioNotificacionesAlDia extends Service {

    private GestionBD gbd = null;
    private ArrayList<DatosActividad> listado = new ArrayList<DatosActividad>();
    private Context contexto;
    private Retardos retardo;
    private NotificationManager notimanager;

    private void comprobaciones() {
        Cursor c = gbd.informacionAplicacionCogerDatos();
        if (c.moveToFirst()) {
            // Each alert setting counts as on only when it equals 1.
            int col = c.getColumnIndex("favoritosalerta24");
            int activa24 = c.getInt(col);
            col = c.getColumnIndex("favoritosalerta24sonido");
            int sonido24 = c.getInt(col);
            col = c.getColumnIndex("favoritosalerta1");
            int activa2 = c.getInt(col);
            col = c.getColumnIndex("favoritosalerta1sonido");
            int sonido2 = c.getInt(col);

            cogerFavoritos();
            Calendar fechahoy = GregorianCalendar.getInstance();
            Date hoy = fechahoy.getTime();
            for(int i=0;i<listado.size();i++) {
                // Vamos a coger la actividad del listado con la fecha de la actividad + la hora de la actividad, y se lo guardamos como fecha entera en milis.
                DatosActividad da = listado.get(i);
                Notificacion no = gbd.notificacionesCogerUnaNotificacionPorActividad(da.getId());
                // A favourite with no record yet starts with neither alert sent
                if (no == null) {
                    gbd.notificacionesInsertar(da.getId(), 0, 0);
                    no = gbd.notificacionesCogerUnaNotificacionPorActividad(da.getId());
                }
                // Valid only when getHora() holds the time of day as an offset from the epoch:
                // midnight plus 66,600,000 ms gives 18:30.
                long milis = da.getFecha().getTime() + da.getHora().getTime();
                Date fechaactividad = new Date(milis);
                // Miramos las diferencias en horas para ver si tenemos que mandar alerta.
                long horas = (fechaactividad.getTime() - hoy.getTime()) / (60 * 60 * 1000); // Dividimos entre horas en milis.
                // Comprobamos la de 2 horas.
                if(horas<=2 && horas>=0 && activa2==1 && no.getAvisado2()==0) {
                    if(sonido2==1) {
                        crearNotificacion(da.getTitulo(), "Faltan 2 horas para su evento", true);
                    } else {
                        crearNotificacion(da.getTitulo(), "Faltan 2 horas para su evento", false);
                    }
                    no.setAvisado2(1);
                    gbd.notificacionesActualizarNotificacion(no.getId(), no.getIdactividad(), no.getAvisado24(), no.getAvisado2());
                } else { // Comprobamos la de 24 horas
                    if(horas<=27 && activa24==1 &&no.getAvisado24()==0 && horas>22) { // Las margenes van entre 22 y 27, el servicio se ejecuta cada dos horas. No queremos que por estar al principio muchas horas de antelación mostremos la notificación.
                        if(sonido24==1) {
                            crearNotificacion(da.getTitulo(), "Falta 1 día para su evento", true);
                        } else {
                            crearNotificacion(da.getTitulo(), "Falta 1 día para su evento", false);
                        }
                        no.setAvisado24(1);
                        gbd.notificacionesActualizarNotificacion(no.getId(), no.getIdactividad(), no.getAvisado24(), no.getAvisado2());
                    }
                }
            }
        }
        c.close();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void crearNotificacion(String titulo, String frase, boolean sonido) {
        int icono = R.drawable.ic_launcher;
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(icono);
        if (sonido) {
            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(defaultSound);
        }
        long[] vibrate = {1000, 500, 1000};
        builder.setVibrate(vibrate);
        builder.setContentTitle(titulo);
        builder.setContentText(frase);
        builder.setWhen(System.currentTimeMillis());
        // Random badge number from 0 to 49999, also the notification's id.
        int numero = (int)(Math.random() * 50000);
        builder.setNumber(numero);
        notimanager.notify(numero, builder.build());
    } // Fin crearNotificacion().

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("CreateServices", "Hemos entrado en la creación del servicio - 2");
        contexto = this;
        gbd = new GestionBD(this);
        notimanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Checks run only here, so the service stops after them and the next start runs them again.
        comprobaciones();
        stopSelf();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Appends without clearing listado, so each call adds every favourite again.
     */
    private void cogerFavoritos() {
        Cursor c = gbd.favoritosCogerDatos();
        if (c.moveToFirst()) {
            int col = c.getColumnIndex("idactividad");
            int idactividad = c.getInt(col);
            listado.add(gbd.cogerUnaActividad(idactividad));
            while (c.moveToNext()) {
                col = c.getColumnIndex("idactividad");
                idactividad = c.getInt(col);
                listado.add(gbd.cogerUnaActividad(idactividad));
            }
        } // fin cursor.
        c.close();
    } // Fin cogerFavoritos.

}
