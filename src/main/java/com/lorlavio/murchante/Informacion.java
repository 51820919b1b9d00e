/*
 * Screen that shows the current ad banner and the installed app version. On creation it reads the
 * first row of the ad table through GestionBD and loads the banner image from a fixed base URL
 * plus the stored file name. It then records one more ad view in the statistics table. The version
 * text comes from the package manager. Both button handlers only finish the activity.
 */
package com.lorlavio.murchante;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlavio.falces.beans.DatosAnunciosBean;
import com.squareup.picasso.Picasso;

public class Informacion extends Activity {

	private GestionBD gbd;
	private ImageView bannerinformacion;
	/**
	 * Base folder for banner images; the stored imagenbanner value is appended to it to form the
	 * full address.
	 */
	private final String DIRECCIONBASE = "http://www.banners-host.example/gestion/banners/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informacion);
		
		gbd = new GestionBD(this);
		// Only the first row is read; if the table is empty the bean keeps its defaults and the
		// banner URL is built from them.
		Cursor c = gbd.datosAnuncioCogerDatos();
		int col;
		DatosAnunciosBean datosAnuncio = new DatosAnunciosBean();		
		if(c.moveToFirst()){
			// getColumnIndex returns -1 when the column is missing, which would make getString
			// fail.
			col = c.getColumnIndex("url");
			datosAnuncio.setUrl(c.getString(col));

			col = c.getColumnIndex("imagenbanner");
			datosAnuncio.setImagenbanner(c.getString(col));
			
		}
		c.close();
		bannerinformacion = (ImageView)findViewById(R.id.bannerinformacion);
        Picasso.with(this).load(DIRECCIONBASE + datosAnuncio.getImagenbanner()).into(bannerinformacion);
        
        // Counts a banner view on every creation of this screen, whether or not the image loaded.
        gbd.actualizarVecesMostradoAnuncio();
        
        String versionactual;
		try {
			// versionName from the manifest; if the package lookup fails, the version label keeps
			// its layout text.
			versionactual = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			TextView aux = (TextView)findViewById(R.id.versionaplicacion);
	        aux.setText("Versión : " + versionactual);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_informacion, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Both handlers just finish this screen and return to the one below it.
	 */
	public void volverHome(View v) {
		finish();
	}
	
	public void cerrarinformacion(View v) {
		finish();
	}

}
