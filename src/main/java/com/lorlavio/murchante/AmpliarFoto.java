/*
 * Shows an activity's enlarged photo in a zoomable WebView, with its title and the advert banner.
 * The launching intent must carry the extras imagenampliada and tituloampliado. onCreate reads the
 * banner file and url from the first advert row, adds to the shown counter, and loads the banner
 * with Picasso and the photo from DIRECCIONBASE plus its file name. Tapping the banner calls
 * abrirAnuncio, which counts the click and opens AmpliarAnuncio; volverHome and cerrarampliarfoto
 * both just finish.
 */
package com.lorlavio.murchante;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlavio.falces.beans.DatosAnunciosBean;
import com.squareup.picasso.Picasso;

public class AmpliarFoto extends Activity {

	private WebView navegador;
	private String imagenampliada, tituloampliado;
	private TextView tituloampliarfoto;
	private final String DIRECCIONBASEBANNER = "http://www.portal-municipal.example/gestion/banners/";
	private final String DIRECCIONBASE = "http://www.portal-municipal.example/gestion/actividades/muygrandes/";
	private ImageView bannerampliarfoto;
	private GestionBD gbd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ampliar_foto);
		Intent i = getIntent();
		// Intent.getExtras returns null when the intent has no extras, so opening this screen
		// without them throws here.
		imagenampliada = i.getExtras().getString("imagenampliada");	
		tituloampliado = i.getExtras().getString("tituloampliado");	
		
	    gbd = new GestionBD(this);

	    Cursor c = gbd.datosAnuncioCogerDatos();
	    DatosAnunciosBean datosAnuncio = new DatosAnunciosBean();
	    
	    if (c.moveToFirst()){
			
	       	int col = c.getColumnIndex("url");
			datosAnuncio.setUrl(c.getString(col));
        	
        	col = c.getColumnIndex("imagenbanner");
        	datosAnuncio.setImagenbanner(c.getString(col));
	    }
	        
	    c.close();

		bannerampliarfoto = (ImageView)findViewById(R.id.bannerinformacion);
				
	    // Counted in every onCreate, so recreating the activity, for example on rotation, counts
	    // the banner again.
	    gbd.actualizarVecesMostradoAnuncio();
	    
		Picasso.with(this).load(DIRECCIONBASEBANNER+datosAnuncio.getImagenbanner()).into(bannerampliarfoto);

		tituloampliarfoto = (TextView)findViewById(R.id.tituloampliarfoto);
		tituloampliarfoto.setText(tituloampliado);
		
		navegador = (WebView) findViewById(R.id.webView);
		
        // Overview mode and a wide viewport together fit the whole image on screen at first, and
        // the zoom settings below then allow enlarging it.
        navegador.getSettings().setLoadWithOverviewMode(true);
        navegador.getSettings().setUseWideViewPort(true);
        
        navegador.getSettings().setSupportZoom(true);
        navegador.getSettings().setDisplayZoomControls(true);
        navegador.getSettings().setBuiltInZoomControls(true);
	    navegador.getSettings().setSupportZoom(true); 
        // The WebView loads the image file directly from the large-image folder, so imagenampliada
        // must be a file name relative to that folder.
        navegador.loadUrl(DIRECCIONBASE+imagenampliada);
		
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_ampliar_foto, menu);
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
	}

	/**
	 * The click is recorded before AmpliarAnuncio opens; that screen counts clicks on its own link
	 * separately.
	 */
	public void abrirAnuncio(View v) {
			gbd.actualizarVecesPinchadoAnuncio();
			Intent i = new Intent(this, AmpliarAnuncio.class);
			startActivity(i);
	}
	
	public void volverHome(View v){
		finish();
	}
	
	/**
	 * Does the same as volverHome and is kept as a separate handler for a different control.
	 */
	public void cerrarampliarfoto(View v){
		finish();
	}
	
}
