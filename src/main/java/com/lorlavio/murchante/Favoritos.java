/*
 * Shows an advertising banner above a list of activities whose ids come from favoritosCogerDatos,
 * and opens a detail screen when one is tapped. onCreate reads the first stored ad row, counts one
 * ad display, loads the banner image, then fills listado through cogerFavoritos before binding it
 * to AdaptadorFavoritos. cogerFavoritos fetches each activity with cogerUnaActividad and keeps
 * only those dated later than two days ago and starting no more than two hours in the past.
 * Tapping the banner counts an ad click and opens AmpliarAnuncio.
 */
package com.lorlavio.murchante;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorlavio.falces.beans.DatosActividad;
import com.lorlavio.falces.beans.DatosAnunciosBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Favoritos extends Activity {

	/**
	 * Filled once by cogerFavoritos and then handed to the adapter; the click listener indexes the
	 * same list by position.
	 */
	private ArrayList<DatosActividad> listado = new ArrayList<DatosActividad>();
	private ListView lista;
	private ImageView bannerfavoritos;
	/**
	 * Created in onCreate and used again by abrirAnuncio, so banner clicks are counted through the
	 * same helper.
	 */
	private GestionBD gbd;
	/**
	 * The banner image name read from the ad row is appended to this base address.
	 */
	private final String DIRECCIONBASE = "http://www.banners.example/gestion/banners/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favoritos);
			
		// Coger de la base de datos los datos del anuncio
		gbd = new GestionBD(this);
		Cursor c = gbd.datosAnuncioCogerDatos();
		DatosAnunciosBean datosAnuncio = new DatosAnunciosBean();
		
		// Only the first ad row is read; if there is none, the bean keeps whatever its constructor
		// set.
		if (c.moveToFirst()){
			int idcolumna = c.getColumnIndex("url");
			datosAnuncio.setUrl(c.getString(idcolumna));
			
			idcolumna = c.getColumnIndex("imagenbanner");
			datosAnuncio.setImagenbanner(c.getString(idcolumna));
		}
		c.close();
		
		bannerfavoritos = (ImageView)findViewById(R.id.bannerefavoritos);
		
		// Actualizar el numero de veces que se muestra el anuncio
		gbd.actualizarVecesMostradoAnuncio();
		
		// The image is fetched and loaded asynchronously by Picasso into the banner view.
		Picasso.with(this).load(DIRECCIONBASE + datosAnuncio.getImagenbanner()).into(bannerfavoritos);
		
		// Must run before the adapter is built so the list is already filled when it is bound.
		cogerFavoritos();
		
		AdaptadorFavoritos adaptador = new AdaptadorFavoritos(listado, this);
		
		lista = (ListView)findViewById(R.id.listadofavoritos);
		
		lista.setAdapter(adaptador);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View vista, int posicion,
					long id){
				// The tapped activity is passed whole as a Serializable under "datos".
				DatosActividad datosActividad = listado.get(posicion);
				Intent i = new Intent(Favoritos.this, AmpliarInformacion.class);
				// Paso informacion
				Bundle b = new Bundle();
				b.putSerializable("datos", datosActividad);
				
				// Type "2" maps to the section "Actividades" and "5" to "Interesante"; any other
				// type sends no "seccion" extra.
				if (datosActividad.getTipo().equals("2")){
					b.putString("seccion", "Actividades");
				}
				if (datosActividad.getTipo().equals("5")){
					b.putString("seccion", "Interesante");
				}
		
				i.putExtras(b);
				startActivity(i);
			}
		});
	}
	
	private void cogerFavoritos(){
		// A local helper that shadows the field; it is used only for the favourites queries in
		// this method.
		GestionBD gbd = new GestionBD(this);
		Cursor c = gbd.favoritosCogerDatos();
		
		// The first row is handled here and the remaining rows in the while loop below, each
		// applying the same two date checks.
		if (c.moveToFirst()){
			
			int idcolumna = c.getColumnIndex("idactividad");
			int idactividad = c.getInt(idcolumna);
			
			DatosActividad da = gbd.cogerUnaActividad(idactividad);
						
			Calendar fechahoy = GregorianCalendar.getInstance();
			// Two days ago at the current time. The first check drops activities dated before
			// then, so one of late yesterday still reaches the two-hour check.
			fechahoy.add(Calendar.DAY_OF_MONTH, -2);
			
			Calendar fechaactividad = new GregorianCalendar();
			fechaactividad.setTime(da.getFecha());
	
			Calendar horaactividad = new GregorianCalendar();
			horaactividad.setTime(da.getHora());
			
			if (fechahoy.before(fechaactividad)){
				
				// Coger los millisegundos actuales
				Calendar hoy = GregorianCalendar.getInstance();
				long milisactual = hoy.getTimeInMillis(); 
				
				// Coger los milisegundos de la actividad
				Calendar fechayhoraactividad = new GregorianCalendar();
				// The activity's calendar date is combined with the hour and minute from its
				// separate time value. Seconds and milliseconds keep the current clock's values,
				// so the comparison is precise only to the minute.
				fechayhoraactividad.set(fechaactividad.get(Calendar.YEAR), fechaactividad.get(Calendar.MONTH), 
						fechaactividad.get(Calendar.DAY_OF_MONTH), 
						horaactividad.get(Calendar.HOUR_OF_DAY), 
						horaactividad.get(Calendar.MINUTE));
				
				long milisactividad = fechayhoraactividad.getTimeInMillis();
				
				// Se mantiene hasta dos horas despues del comienzo
				if ((milisactividad - milisactual) > -7200000){
					listado.add(da);
				}
			}
			
			// Each further favourite goes through the same two-day check and two-hour check as the
			// first.
			while (c.moveToNext()){
				idcolumna = c.getColumnIndex("idactividad");
				idactividad = c.getInt(idcolumna);
				
				da = gbd.cogerUnaActividad(idactividad);
			
				fechahoy = GregorianCalendar.getInstance();
				fechahoy.add(Calendar.DAY_OF_MONTH, -2);
			
				fechaactividad = new GregorianCalendar();
				fechaactividad.setTime(da.getFecha());
	
				horaactividad = new GregorianCalendar();
				horaactividad.setTime(da.getHora());
				
				if (fechahoy.before(fechaactividad)){
					
					// Coger los millisegundos actuales
					Calendar hoy = GregorianCalendar.getInstance();
					long milisactual = hoy.getTimeInMillis(); 
				
					// Coger los milisegundos de la actividad
					Calendar fechayhoraactividad = new GregorianCalendar();
					fechayhoraactividad.set(fechaactividad.get(Calendar.YEAR), fechaactividad.get(Calendar.MONTH), 
							fechaactividad.get(Calendar.DAY_OF_MONTH), 
							horaactividad.get(Calendar.HOUR_OF_DAY), 
							horaactividad.get(Calendar.MINUTE));
					
					long milisactividad = fechayhoraactividad.getTimeInMillis();
					
					if ((milisactividad - milisactual) > -7200000){
						listado.add(da);
					}
				}
			}
		}
		// Reached whether or not there were any rows, so the cursor is closed in both cases.
		c.close();
	}
	
	public void abrirAnuncio(View view){
		// The click is counted before AmpliarAnuncio is opened.
		gbd.actualizarVecesPinchadoAnuncio();
		Intent i = new Intent(this, AmpliarAnuncio.class);
		startActivity(i);
	}
	
	public void volverHome(View view){
		finish();
	}
	
	public void cerrarfavoritos(View view){
		finish();
	}
	
	public void abrirConfiguracion(View view){
		Intent i = new Intent(this, Configuracion.class);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_favoritos, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
