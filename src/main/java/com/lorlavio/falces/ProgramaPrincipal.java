/*
 * Starts the app: once network permission is settled, it opens the local database, stamps the
 * background-time row, schedules a two-hour repeating alarm, stores the screen density bucket and
 * then takes one of two paths. On a first launch it shows the loading text and starts a Retardos
 * thread; otherwise it starts CargarSiguientesVeces with the stored application id. Both threads
 * receive gestor, whose handleMessage can open the update screen, send the user to
 * ConfiguracionInicial, or store the refreshed ad and open the list. When ConfiguracionInicial
 * returns, primeraVez's download runs and the list opens. The database helper and connection
 * object are created in tenemosPermisoDeInternet and must exist before any later step uses them.
 */
package com.lorlavio.falces;

import android.Manifest;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Clase Inicial que carga datos del principio y después elige que actividad abrir (primera vez o al día)
 *
 */
public class ProgramaPrincipal extends Activity
{
    //POBLACIÓN QUE ESTÉ UTILIZANDO LA APP
    private final static String POBLACION = "Falces";
	/**
	 * Set only in tenemosPermisoDeInternet; primeraVez calls it, so that setup must have run
	 * first.
	 */
	private Conexiones conexiones = null;
	/**
	 * Opened in tenemosPermisoDeInternet and reused by the handler, onActivityResult and
	 * notificaraltasymodificaciones paths.
	 */
	private GestionBD gbd = null;
	private NotificationManager notimanager;
	
	private TextView cargando = null;
	private Button continuar = null;
	
	//VARIABLES PARA RECOGER DATOS
	private String cargartipolistado = ""; //DESDE LAS NOTIFICACIONES SE PUEDE CARGAR UN TIPO DE INFORMACION CONCRETO
	/**
	 * Version taken either from the handler message or from the parser in primeraVez; it is handed
	 * to ListadoActividades as a string.
	 */
	private int version = 0;
	private int prueba = 0;
	private long tiempo = 0;
	
	//CONTROL NOTIFICACIONES
	private int numeroaltasactividades = 0;
	private int numeroaltasesquelas = 0;
	private int numeroaltasinformacion = 0;
	private int numeroaltasinteresa = 0;
	
	private int numeromodificacionesactividades = 0;
	private int numeromodificacionesesquelas = 0;
	private int numeromodificacionesinformacion = 0;
	private int numeromodificacionesinteresa = 0;
	
	/**
	 * Raw response text kept from the handler message so that notificaraltasymodificaciones can
	 * parse the ad out of it.
	 */
	private String cadenasiguientesveces = "";
	
	/**
	 * Built as an activity field on the main thread, so this Handler is bound to the main looper
	 * and handleMessage can start activities even though the messages come from background
	 * threads.
	 */
	Handler gestor = new Handler() 
	{
		public void handleMessage(Message m) 
		{
			Bundle b = m.getData();
			int numero = b.getInt("numero");
			int resultado = b.getInt("resultado");
			
			// An update request wins over everything else in the message: when resultado is 1,
			// numero is not looked at.
			if (resultado == 1) 
			{
				//ABRIR PAGINA PARA ACTUALIZAR APLICACION
				abrirNuevaActualizacion();
			}
			else
			{
				// numero 1 marks the first-run path; any other value takes the refreshed-data path
				// and reads the remaining keys.
				if (numero == 1) 
				{
					//ES LA PRIMERA VEZ QUE ARRANCAMOS LA APLICACION
					Intent confini = new Intent(ProgramaPrincipal.this, ConfiguracionInicial.class);
					// Unlike the continuar button, this path forwards the listing type requested
					// by a notification.
					confini.putExtra("tipolistado", cargartipolistado);
					startActivityForResult(confini, 1);
				}
				else 
				{
					numeroaltasactividades = b.getInt("numeroaltasactividades");
					numeroaltasesquelas = b.getInt("numeroaltasesquelas");
					numeroaltasinformacion = b.getInt("numeroaltasinformacion");
					numeroaltasinteresa = b.getInt("numeroaltasinteresa");
					
					numeromodificacionesactividades = b.getInt("numeromodificacionesactividades");
					numeromodificacionesesquelas = b.getInt("numeromodificacionesesquelas");
					numeromodificacionesinformacion = b.getInt("numeromodificacionesinformacion");
					numeromodificacionesinteresa = b.getInt("numeromodificacionesinteresa");
					
					version = b.getInt("version");
					// Must be stored before notificaraltasymodificaciones runs, because it parses
					// the ad from this string.
					cadenasiguientesveces = b.getString("cadena");
					
					notificaraltasymodificaciones();
				}
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before setContentView adds content, so this stays
		// ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_programa_principal);
		
		// If the permission reports denied, setup waits for onRequestPermissionsResult with
		// request code 1; otherwise it continues at once.
		if (ContextCompat.checkSelfPermission(ProgramaPrincipal.this,
                Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_DENIED) {

            ActivityCompat.requestPermissions(ProgramaPrincipal.this,
                    new String[]{Manifest.permission.INTERNET},
                    1);
        }else{
            tenemosPermisoDeInternet();
        }
	}

    public void tenemosPermisoDeInternet(){
        conexiones = new Conexiones(this);

        gbd = new GestionBD(this);
        // Opened before the first database call; every later method reuses this open helper.
        gbd.open();
        if(gbd.estaVaciaDatosBackground()){

            // Stored in seconds, not milliseconds; for example 1,700,000,000,123 ms becomes
            // 1,700,000,000.
            long milis = System.currentTimeMillis()/1000;
            gbd.insertarDatosBackground(milis);

        }
        // Rewrites the first row's timestamp, so a row inserted just above is immediately
        // refreshed; if the cursor still returns no row, a fresh row is inserted instead.
        Cursor c = gbd.cogerDatosDatosBackground();
        if(c.moveToFirst()){

            int col = c.getColumnIndex("id");
            int idbackground = c.getInt(col);

            long milis = System.currentTimeMillis()/1000;
            gbd.actualizarDatosBackground(idbackground, milis);
        }else{
            long milis = System.currentTimeMillis()/1000;
            gbd.insertarDatosBackground(milis);
        }
        c.close();

        if(gbd.estaVaciaDatosNuevasAcciones()){
            gbd.descambiarActividades();
        }

        notimanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = getIntent();
        String cadena = i.getStringExtra("tipodeactividad");
        String numeronotificacion = i.getStringExtra("numero");

        // When the activity is opened from a notification, that notification's id arrives in the
        // extra numero and is cancelled; the extra must be a decimal int string because
        // Integer.valueOf parses it.
        if (numeronotificacion != null)
        {
            if (numeronotificacion.length() > 0)
            {
                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager nMgr = (NotificationManager) getSystemService(ns);
                nMgr.cancel(Integer.valueOf(numeronotificacion));
            }
        }

        // An empty or absent tipodeactividad leaves cargartipolistado at its empty default.
        if (cadena != null)
        {
            if (cadena.length() > 0)
                cargartipolistado = cadena;
        }

        Calendar hoy = GregorianCalendar.getInstance();
        Intent intentAlarma = new Intent(this, AlarmaReceiver.class);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same
        // AlarmaReceiver intent before the new one is built.
        PendingIntent alarmaRecurrente = PendingIntent.getBroadcast(this, 0, intentAlarma, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarms = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        // First trigger is immediately; it then repeats every 2 * 60 * 60 * 1000 = 7,200,000 ms
        // (two hours), and RTC_WAKEUP wakes the device for it.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, hoy.getTime().getTime(), 2 * 60 * 60 * 1000, alarmaRecurrente );

        //LLAMAMOS A LA FUNCION PARA COGER DATOS DE RESOLUCION DE PANTALLA
        calcularResolucionDePantalla();

        cargando = (TextView) findViewById(R.id.cargando);
        continuar = (Button) findViewById(R.id.continuarprincipal);

        // An empty statistics table means the app has never started; the statistics are
        // initialised before the launch counter is bumped, so that first launch is counted too.
        if (gbd.estadisticasEstaVacia())
        {
            gbd.iniciarEstadisticas();
            gbd.actualizarVecesArranca();

            cargando.setVisibility(View.VISIBLE);

            Retardos retardo = new Retardos(gestor, 500, 1);
            new Thread(retardo).start();
        }
        else
        {
            cargando.setVisibility(View.VISIBLE);
            // The continuar button stays hidden on the returning-user path.
            continuar.setVisibility(View.INVISIBLE);

            gbd.actualizarVecesArranca();

            //COGEMOS EL IDAPLICACION
            int idaplicacion = 0;
            // idaplicacion stays 0 when the application-info table has no row, and that 0 is what
            // CargarSiguientesVeces then receives.
            c = gbd.informacionAplicacionCogerDatos();
            if (c.moveToFirst())
            {
                int col = c.getColumnIndex("idaplicacion");
                idaplicacion = c.getInt(col);
            }
            c.close();

            //CARGAR SIGUIENTES VECES
            CargarSiguientesVeces csv = new CargarSiguientesVeces(gestor, idaplicacion, this, 2);
            // Runs on its own thread and is given gestor, the Handler whose handleMessage turns
            // the message keys into the next screen.
            new Thread(csv).start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // An empty grantResults array, as after a cancelled request, counts as a denial;
                // the non-cancelable dialog then only lets the user close the app.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    tenemosPermisoDeInternet();

                } else {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProgramaPrincipal.this);

                    // set title
                    alertDialogBuilder.setTitle("Necesito conexión a Internet");

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("Para la aplicación es necesario tener permiso de acceso a Internet.")
                            .setCancelable(false)
                            .setPositiveButton("Cerrar aplicación",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ProgramaPrincipal.this.finish();
                                }
                            });
                    alertDialogBuilder.create().show();


                }
                break;
            }
        }
    }

    /**
     * Función que calcula el tipo de resolución de pantalla
     */
    private void calcularResolucionDePantalla()
    {
    	DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densidad = metrics.densityDpi;
        String resolucion = "";
        // LOW and MEDIUM both give mdpi, XXHIGH and XXXHIGH both give xxhdpi, and any other
        // density, such as DENSITY_TV (213) or 400, falls to mdpi.
        switch(densidad){
        case DisplayMetrics.DENSITY_LOW:
            //MDPI - 120
        	resolucion = "mdpi";
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            //MDPI - 160
        	resolucion = "mdpi";
            break;
        case DisplayMetrics.DENSITY_HIGH:
            //HDPI - 240
        	resolucion = "hdpi";
            break;
        case DisplayMetrics.DENSITY_XHIGH:
            //XHDPI - 320
        	resolucion = "xhdpi";
            break;
        case DisplayMetrics.DENSITY_XXHIGH:
        case DisplayMetrics.DENSITY_XXXHIGH:
        	resolucion = "xxhdpi";
        	break;
        default:
        	resolucion = "mdpi";
        }
        
        // Stored under key resolucion in the private preferences file preferencias; commit writes
        // synchronously before returning.
        SharedPreferences preferencias = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        editor.putString("resolucion", resolucion);
        editor.commit();
    }
	
	/**
	 * Función para abrir la actividad de listado de actividades
	 */
	public void abrirListado()
	{
		Intent i = new Intent(this, ListadoActividades.class);
		// Passes the listing type from the launching notification, and the version as text, so 7
		// becomes "7".
		i.putExtra("tipolistado", cargartipolistado);
		i.putExtra("version", String.valueOf(version));
		startActivity(i);
	}
	
	/**
	 * Función para abrir la actividad de carga por primera vez del programa si éste no contiene información
	 * 
	 * @param v
	 */
	public void continuar(View v)
	{
		// Starts ConfiguracionInicial without a listing type; its return is handled by case 1 of
		// onActivityResult.
		Intent confini = new Intent(this, ConfiguracionInicial.class);
		startActivityForResult(confini, 1);
	}
	
	/**
	 * Función que realiza una acción con los datos que devuelve la actividad de ConfiguracionInicial
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // The result code and data are ignored, so the first download runs whether
        // ConfiguracionInicial returned OK or was cancelled.
        switch (requestCode) 
        {
            case 1:
            	// primeraVez must finish first so that version is set before it is passed on;
            	// finishing afterwards removes this activity from the back stack.
            	primeraVez();
            	
            	Intent i = new Intent (ProgramaPrincipal.this, ListadoActividades.class);
            	i.putExtra("version", String.valueOf(version));
            	startActivity(i);
            	ProgramaPrincipal.this.finish();
            	break;
        }
    }
	
	/**
	 * Función para realizar en caso de ser la primera vez que se utiliza el programa
	 */
	public void primeraVez()
	{
		ProcesarJSON pjson = new ProcesarJSON(this);
		// One response string feeds every parser call below, so activities, version, types, ad and
		// device id all come from aux.
		String aux = conexiones.primeraVez(1, POBLACION);
		ArrayList<DatosActividad> listadoactividades = pjson.procesarJSONPrimeraVez(aux);
		// Read from the parser after procesarJSONPrimeraVez has run on the response, and stored in
		// the database as well as in the field.
		version = pjson.getVersion();
		gbd.actualizarVersion(version);
		ArrayList<DatosTipo> listadotipos = pjson.procesarJSONPrimeraVezTipos(aux);
		DatosAnunciosBean datosAnuncio = pjson.procesarJSONAnuncio(aux);
		// Clears the stored ad before inserting the new one.
		gbd.datosaAnunciosBorrarDatos();
		gbd.datosAnuncioInsertar(datosAnuncio.getImagenbanner(), datosAnuncio.getImagenanuncio(), datosAnuncio.getUrl(), datosAnuncio.getIdbanner());
		int idaplicacion = pjson.cogerIdDispositivo(aux);
        gbd.actualizarIdAplicacion(idaplicacion);
		
		//INSERTAR LAS ACTIVIDADES EN LA BASE DE DATOS
		int i = 0;
		// Each activity is stored with 0 in the argument between tipo and the video URL; an empty
		// list inserts nothing.
		for (i = 0; i < listadoactividades.size(); i++)
		{
			gbd.datosActividadesInsertar(listadoactividades.get(i).getId(),	listadoactividades.get(i).getFecha(),
					listadoactividades.get(i).getHora(), listadoactividades.get(i).getTitulo(), listadoactividades.get(i).getTexto(), listadoactividades.get(i).getLugar(),
					listadoactividades.get(i).getOrganiza(), listadoactividades.get(i).getFoto1url(), listadoactividades.get(i).getFoto2url(),
					listadoactividades.get(i).getFoto3url(), listadoactividades.get(i).getFoto4url(), listadoactividades.get(i).getTipo(),
					0, listadoactividades.get(i).getUrlvideo());
		}
		
		for (i = 0; i < listadotipos.size(); i++)
		{
			gbd.datosTiposInsertar(listadotipos.get(i).getId(), listadotipos.get(i).getTipo());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_programa_principal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Función para crear una notificación
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void crearNotificacion(String titulo, String frase, boolean sonido, int numero)
	{
		int icono = R.drawable.ic_launcher;
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(icono);
		
		if (sonido)
		{
			Uri alarmaSonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
		
			builder.setSound(alarmaSonido);
		}

		// Pattern in milliseconds: wait 1000, vibrate 500, wait 1000.
		builder.setVibrate(new long[] {1000,500,1000});
		builder.setContentTitle(titulo);
		builder.setContentText(frase);
		builder.setWhen(System.currentTimeMillis());
		// numero serves as both the badge count and the notification id, so a later call with the
		// same numero replaces the earlier notification.
		builder.setNumber(numero);
		
		Notification nota = builder.build(); 
		notimanager.notify(numero, nota);
	}
	
	/**
	 * Función que borra las nuevas acciones, actualiza el anuncio y abre el listado de actividades
	 */
	private void notificaraltasymodificaciones()
	{
		// Runs only on the refreshed-data path; it then deletes ads in a loop until the table
		// reports empty, so the single new ad replaces all the old ones.
		gbd.borrarDatosNuevasAcciones();

        while (!gbd.datosAnuncioEstaVacia()){

            gbd.datosaAnunciosBorrarDatos();

        }

        ProcesarJSON pjson = new ProcesarJSON(this);
        DatosAnunciosBean datosAnuncio = pjson.procesarJSONAnuncio(cadenasiguientesveces);
        gbd.datosAnuncioInsertar(datosAnuncio.getImagenbanner(), datosAnuncio.getImagenanuncio(), datosAnuncio.getUrl(), datosAnuncio.getIdbanner());

		abrirListado();
		
		// Finished after starting the list so that Back does not return to this loading screen.
		finish();
	}

    /**
     * Funcion que abre la actividad para cargar una nueva version de la aplicacion
     */
    public void abrirNuevaActualizacion(){

        Intent i = new Intent(this, ActualizarAplicacion.class);
        startActivity(i);
        // Finished after starting ActualizarAplicacion so this screen is not left underneath it.
        finish();

    }
}
