/*
 * Launch screen of the app; it also does the first-run or repeat-run data load before handing off
 * to other screens. It first makes sure the INTERNET permission is held, then
 * tenemosPermisoDeInternet stamps a background time row, cancels any notification that launched
 * it, registers a two-hourly AlarmaReceiver broadcast and stores the screen density bucket. On the
 * first run it starts a delayed Retardos thread; on later runs it starts a CargarSiguientesVeces
 * thread. Both threads report back through the gestor handler, which opens ActualizarAplicacion,
 * ConfiguracionInicial or the activity listing. The fields set by gestor and primeraVez, mainly
 * version and cargartipolistado, carry data into the intents built later.
 */
package com.lorlavio.murchante;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorlavio.falces.beans.DatosActividad;
import com.lorlavio.falces.beans.DatosAnunciosBean;
import com.lorlavio.falces.beans.DatosTipo;
import com.lorlavio.falces.Retardos;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ProgramaPrincipal extends Activity {
	
	/**
	 * Passed to conexiones.primeraVez together with 1 when the first-run data is downloaded.
	 */
	private static final String POBLACION = "Murchante";
    private Conexiones conexiones = null;
    private GestionBD gbd = null;
    private TextView cargando = null;
    private Button continuar = null;
    private NotificationManager notimanager;
    /**
     * Stays empty unless the launch intent carries a non-empty "tipodeactividad" extra; it is
     * forwarded as "tipolistado" to ListadoActividades and, from the handler, to
     * ConfiguracionInicial.
     */
    private String cargartipolistado = "";
    /**
     * Filled either by the handler from the bundle's "version" or by primeraVez from the parsed
     * response, and sent to ListadoActividades as a string extra.
     */
    private int version = 0;
    private int prueba = 0;
    private long tiempo = 0;
     // Altas
    private int numeroaltasactividades = 0;
    private int numeroaltasesquelas = 0;
    private int numeroaltasinformacion = 0;
    private int numeroaltasinteresa = 0;
    // Modificaciones
    private int numeromodificacionesactividades = 0;
    private int numeromodificacionesesquelas = 0;
    private int numeromodificacionesinformacion = 0;
    private int numeromodificacionesinteresa = 0;
	/**
	 * Raw response text delivered by the handler under "cadena"; notificaraltasymodificaciones
	 * parses the announcement out of it.
	 */
	private String cadenasiguientesveces = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so these calls come ahead of
        // the layout being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programa_principal);
        // When the permission is denied it is requested with code 1 and setup continues in
        // onRequestPermissionsResult; otherwise setup runs at once, so tenemosPermisoDeInternet is
        // reached from exactly one of the two paths.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.INTERNET}, 1);

        } else {

            tenemosPermisoDeInternet();
        }

    }

    /**
     * Main setup, run only once the INTERNET permission is confirmed; it opens the database that
     * the later handler callbacks and primeraVez keep using.
     */
    public void tenemosPermisoDeInternet() {
        conexiones = new Conexiones(this);
        gbd = new GestionBD(this);
        gbd.open();

        if(gbd.estaVaciaDatosBackground()) {
            // Stored in whole seconds, not milliseconds: for example 1,500,000,000,000 ms becomes
            // 1,500,000,000.
            long milis = System.currentTimeMillis() / 1000;
            gbd.insertarDatosBackground(milis);
        }

        Cursor c = gbd.cogerDatosDatosBackground();
        // If a row exists (including the one just inserted above), its timestamp is refreshed to
        // now; if the cursor is still empty, a new row is inserted instead.
        if (c.moveToFirst()) {
            int col = c.getColumnIndex("id");
            int idbackground = c.getInt(col);
            long milis = System.currentTimeMillis() / 1000;
            gbd.actualizarDatosBackground(idbackground, milis);
        } else {
            long milis = System.currentTimeMillis() / 1000;
            gbd.insertarDatosBackground(milis);
        }
        c.close();

        if(gbd.estaVaciaDatosNuevasAcciones()) {
            gbd.descambiarActividades();
        }


        this.notimanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent i = getIntent();
        String cadena = i.getStringExtra("tipodeactividad");
        String numeronotificacion = i.getStringExtra("numero");
        // The notification id arrives as a string and must hold decimal digits for Integer.valueOf
        // to turn it into the id passed to cancel.
        if(numeronotificacion!=null && numeronotificacion.length()>0) {
            NotificationManager nMgr = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );
            nMgr.cancel(Integer.valueOf(numeronotificacion));
        }
        // Cogemos el Tipo de actividad para cuando tengamos que cargar el listado de actividades, ya tengamos el identificador.
        if(cadena!=null && cadena.length() > 0) {
            this.cargartipolistado = cadena;
        } // Fin if.
        // Cogemos esta información para la apertura del servicio del checkeo de actividades de 24 horas y 2 horas respectivamente de cada actividad.
        Calendar hoy = GregorianCalendar.getInstance();
        Intent intentAlarma = new Intent(this, AlarmaReceiver.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
        // receiver. Each launch therefore re-registers a single alarm instead of adding another
        // one.
        PendingIntent alarmaRecurrente = PendingIntent.getBroadcast(this, 0, intentAlarma, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first broadcast fires at the current time. After that it repeats every 2 * 60 * 60 *
        // 1000 = 7,200,000 ms, which is two hours.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, hoy.getTime().getTime(), 2 * 60 * 60 * 1000, alarmaRecurrente);

        // The density bucket is written to preferences before the views are looked up.
        calcularResolucionDePantalla();
        cargando = (TextView) findViewById(R.id.cargando);
        continuar = (Button) findViewById(R.id.continuarprincipal);

        // An empty statistics table marks the first run: the statistics are seeded, the launch
        // counter is bumped and a Retardos thread is started with the handler, 500 and 1.
        if(gbd.estadisticasEstaVacia()) {
            gbd.iniciarEstadisticas();
            gbd.actualizarVecesArranca();
            cargando.setVisibility(View.VISIBLE);
            Retardos retardo = new Retardos(gestor, 500, 1);
            Thread thread = new Thread(retardo);
            thread.start();
        } else {
            // On later runs the continue button is hidden and the load goes straight to a
            // background CargarSiguientesVeces thread.
            cargando.setVisibility(View.VISIBLE);
            continuar.setVisibility(View.INVISIBLE);
            gbd.actualizarVecesArranca();
            // No es la primera vez.
            // Comprobamos los datos.
            c = gbd.informacionAplicacionCogerDatos();
            // Stays 0 when the application-information table has no row.
            int idaplicacion = 0;
            if (c.moveToFirst()) {
                int col = c.getColumnIndex("idaplicacion");
                idaplicacion = c.getInt(col);
            } // fin cursor.
            c.close();
            CargarSiguientesVeces csv = new CargarSiguientesVeces(gestor, idaplicacion, this ,2);
            Thread thread = new Thread(csv);
            thread.start();
        } // Fin else.
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    tenemosPermisoDeInternet();

                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Necesito conexión a Internet");
                    alertDialogBuilder
                            .setMessage("Para la aplicación es necesario tener permiso de acceso a Internet.")
                            .setCancelable(false)
                            .setPositiveButton("Cerrar aplicación", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                    alertDialogBuilder.create().show();
                }
                return;
            }
        }
    }

    /**
     * Created with the default constructor while the activity is built, so messages posted by the
     * worker threads are handled on the main thread. A "resultado" of 1 takes priority and opens
     * the update screen, whatever "numero" says. Otherwise "numero" 1 opens ConfiguracionInicial
     * with request code 1, and any other number copies the counts, version and response text into
     * fields before the announcement refresh.
     */
    Handler gestor = new Handler() {
        public void handleMessage(Message mensaje) {
            final Bundle b = mensaje.getData();
            int numero = b.getInt("numero");
            int resultado = b.getInt("resultado");
            if(resultado==1) {
                abrirNuevaActualizacion();
            } else {
                if (numero==1) {
                    Intent confini = new Intent(ProgramaPrincipal.this, ConfiguracionInicial.class).putExtra("tipolistado", cargartipolistado);
                    startActivityForResult(confini,1);
                } // Fin if.
                else { // Comprobaciones altas y modificaciones en actividades y áreas de actividades.
                    numeroaltasactividades = b.getInt("numeroaltasactividades");
                    numeroaltasesquelas = b.getInt("numeroaltasesquelas");
                    numeroaltasinformacion = b.getInt("numeroaltasinformacion");
                    numeroaltasinteresa = b.getInt("numeroaltasinteresa");
                    numeromodificacionesactividades = b.getInt("numeromodificacionesactividades");
                    numeromodificacionesesquelas = b.getInt("numeromodificacionesesquelas");
                    numeromodificacionesinformacion = b.getInt("numeromodificacionesinformacion");
                    numeromodificacionesinteresa = b.getInt("numeromodificacionesinteresa");
                    version = b.getInt("version");
					cadenasiguientesveces = b.getString("cadena");
                    notificaraltasymodificaciones();
                } // Fin else (las altas, modificaciones, etc.)
            } // Fin else (resultado==1)
        }
    };

    /**
     * Maps the display density to a bucket name. Low and unrecognised densities fall back to
     * "mdpi", and xxxhdpi is folded into "xxhdpi".
     */
    private void calcularResolucionDePantalla() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        String resolucion = "";
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                resolucion = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                resolucion = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                resolucion = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
            case DisplayMetrics.DENSITY_XXXHIGH:
                resolucion = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_LOW:
                resolucion = "mdpi";
                break;
            default:
                resolucion = "mdpi";
                break;
        } // Fin switch.
        SharedPreferences prefs = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("resolucion", resolucion);
        // commit writes the value synchronously before this method returns.
        prefEditor.commit();
    }

    /**
     * Passes the stored listing type and the version as extras, so those fields must be set before
     * this is called.
     */
    public void abrirListado() {
        Intent i = new Intent(this, ListadoActividades.class);
        i.putExtra("tipolistado", cargartipolistado);
        i.putExtra("version", String.valueOf(version));
        startActivity(i);
    }

    /**
     * The public (View) signature is the form the android:onClick layout attribute requires.
     */
    public void continuar(View view) {
        Intent confini = new Intent(this, ConfiguracionInicial.class);
        startActivityForResult(confini,1);
    }

    /**
     * resultCode is not examined, so any return from request 1 runs primeraVez synchronously,
     * opens the listing and closes this activity.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            primeraVez();
            Intent i = new Intent(this, ListadoActividades.class);
            i.putExtra("version", String.valueOf(version));
            startActivity(i);
            finish();
        } // Fin if.
    } // Fin onActivityResult.

    /**
     * One download, aux, is parsed four times: for activities, activity types, the announcement
     * and the device id. The version is read from the parser after the activity pass and saved to
     * the database.
     */
    public void primeraVez() {
        ProcesarJSON pjson = new ProcesarJSON(this);
        String aux = conexiones.primeraVez(1,POBLACION);
        // Cogemos las actividades: Información + fotos.
        ArrayList<DatosActividad> listadoactividades = pjson.procesarJSONPrimeraVez(aux);
        // Cogemos la versión (Número) del Json.
        version = pjson.getVersion();
        gbd.actualizarVersion(version);
        // Cogemos los tipos de actividades.
        ArrayList<DatosTipo> listadotipos = pjson.procesarJSONPrimeraVezTipos(aux);
        // Cogemos el anuncio.
        DatosAnunciosBean da = pjson.procesarJSONAnuncio(aux);
        // The announcement table is cleared before the insert, leaving a single announcement row.
        gbd.datosaAnunciosBorrarDatos();
        gbd.datosAnuncioInsertar(da.getImagenbanner(), da.getImagenanuncio(), da.getUrl(), da.getIdbanner());
        // Cogemos el Id de aplicación.
        int idaplicacion = pjson.cogerIdDispositivo(aux);
        gbd.actualizarIdAplicacion(idaplicacion);
        // ******************************** Insertar Datos *******************************************
        int i;
        // Datos de las actividades.
        for(i=0;i<listadoactividades.size();i++) {
            // Each downloaded activity is stored with 0 as its thirteenth argument.
            gbd.datosActividadesInsertar(listadoactividades.get(i).getId(), listadoactividades.get(i).getFecha(), listadoactividades.get(i).getHora(), listadoactividades.get(i).getTitulo(), listadoactividades.get(i).getTexto(), listadoactividades.get(i).getLugar(), listadoactividades.get(i).getOrganiza(), listadoactividades.get(i).getFoto1url(), listadoactividades.get(i).getFoto2url(), listadoactividades.get(i).getFoto3url(), listadoactividades.get(i).getFoto4url(), listadoactividades.get(i).getTipo(), 0, listadoactividades.get(i).getUrlvideo());
        } // Fin for.
        // Tipos de actividades.
        for(i=0;i<listadotipos.size();i++) {
            gbd.datosTiposInsertar(listadotipos.get(i).getId(), listadotipos.get(i).getTipo());
        } // Fin for.
    } // Fin primeraVez().

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_programa_principal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	} // Fin onOptionsItemSelected.

	/**
	 * numero serves as both the badge count and the notification id, so a second call with the
	 * same numero replaces the earlier notification. The vibration pattern waits 1000 ms, vibrates
	 * for 500 ms, then pauses for 1000 ms.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void crearNotificacion(String titulo, String frase, boolean sonido, int numero) {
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
		builder.setNumber(numero);
		notimanager.notify(numero, builder.build());

	} // Fin crearNotificacion().

	/**
	 * Clears the new-actions table, then deletes announcements until the table reports empty. It
	 * stores the announcement parsed from the response text, opens the listing and finishes this
	 * activity.
	 */
	private void notificaraltasymodificaciones() {
		gbd.borrarDatosNuevasAcciones();
		while(!gbd.datosAnuncioEstaVacia()) {
			gbd.datosaAnunciosBorrarDatos();
		} // Fin while.
		ProcesarJSON pjson = new ProcesarJSON(this);
		DatosAnunciosBean da = pjson.procesarJSONAnuncio(cadenasiguientesveces);
		gbd.datosAnuncioInsertar(da.getImagenbanner(), da.getImagenanuncio(), da.getUrl(), da.getIdbanner());
		abrirListado();
		finish();
	}

    /**
     * finish removes this screen, so going back from the update screen does not return here.
     */
    public void abrirNuevaActualizacion() {
		Intent i = new Intent(this, ActualizarAplicacion.class);
        startActivity(i);
        finish();
    }

}
