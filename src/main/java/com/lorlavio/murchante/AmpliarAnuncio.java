/*
 * Shows the stored large advert and lets the user open the advertiser's link. onCreate reads url
 * and imagenanuncio from the first advert row into datosAnuncio, loads the image with Picasso from
 * DIRECCIONBASE plus the file name, and hides the visitarweb button when the url is empty.
 * visitarAnunciante adds to the click counter and opens the url in a view intent. The other
 * handlers close the screen or open Favoritos.
 */
package com.lorlavio.murchante;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.lorlavio.falces.beans.DatosAnunciosBean;
import com.squareup.picasso.Picasso;

public class AmpliarAnuncio extends Activity {

	private GestionBD gbd;
	private final String DIRECCIONBASE = "http://www.portal-municipal.example/gestion/banners/";
	private ImageView anuncio;
	private DatosAnunciosBean datosAnuncio =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ampliar_anuncio);

		gbd = new GestionBD(this);
	    
        Cursor c = gbd.datosAnuncioCogerDatos();
        
    	datosAnuncio = new DatosAnunciosBean();
    	
        // Only the first advert row is used; without a row the bean keeps its defaults.
        if (c.moveToFirst()){
           
        	int col = c.getColumnIndex("url");
        	datosAnuncio.setUrl(c.getString(col));
            
        	col = c.getColumnIndex("imagenanuncio");
        	datosAnuncio.setImagenanuncio(c.getString(col));
        }
        
        c.close();
		
		
		anuncio = (ImageView)findViewById(R.id.anuncio);
		
		// The stored value is only a file name, so the base folder is put in front of it.
		Picasso.with(this).load(DIRECCIONBASE+datosAnuncio.getImagenanuncio()).into(anuncio);

		// An empty url hides the button but keeps its space, because INVISIBLE does not remove it
		// from the layout.
		if (datosAnuncio.getUrl().length()==0){
			ImageView visitarweb = (ImageView)findViewById(R.id.visitarweb);
			visitarweb.setVisibility(View.INVISIBLE);
		}
		
	}

	public void visitarAnunciante(View v){
		

        // The click is counted before the url check, so it is recorded even when there is no link
        // to open.
        gbd.actualizarVecesPinchadoAnuncioGrande();
	
        if (datosAnuncio.getUrl().length()>0){	
			Intent i = new Intent(Intent.ACTION_VIEW);
   	
			// The url is passed to the system viewer unchanged, so it must be a full address for
			// an app to handle it.
			i.setData(Uri.parse(datosAnuncio.getUrl()));
			startActivity(i);
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_ampliar_anuncio, menu);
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
	
	
	public void volverHome(View v){
		finish();
	}
	
	public void abrirFavoritos(View v){
		Intent i = new Intent(this,Favoritos.class);
		startActivity(i);
	}
	
	
}
