package com.lorlavio.falces;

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

/**
 * Shows an activity's large image in a WebView for zooming, with the title and the stored banner.
 */
public class AmpliarFoto extends Activity {

	
	private String imagenampliada;
	private String tituloampliado;
	private GestionBD gbd;
	private ImageView bannerampliarfoto;
	private WebView navegador;
	/**
	 * File names are appended directly, so both bases must end with a slash.
	 */
	private final String DIRECCIONBASEBANNER= "http://www.portal-eventos.example/gestion/banners/";
	private final String DIRECCIONBASE= "http://www.portal-eventos.example/gestion/actividades/muygrandes/";
	private TextView tituloampliarfoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ampliar_foto);
		//Primero tenemos que coger los datos. Tanto el título como la imagen
		Intent i=getIntent();
		// Both extras are required. getExtras() returns null if the intent carries none.
		imagenampliada=i.getExtras().getString("imagenampliada");
		tituloampliado=i.getExtras().getString("tituloampliado");
		gbd= new GestionBD(this);
		
		/* Una cosa es los banner y otra las imagenes de cada actividad. Por tanto vamos a ver como funciona esto
		 * Para el banner tenemos unos datos guardados que no se van a utilizar, por tanto se lanzará un cursor 
		 * para poder coger los datos que posteriormente se carguen en el objeto  DatosAnunciosBean*/
		
		Cursor c=gbd.datosAnuncioCogerDatos();
		//Rellenar datosAnuncio
		DatosAnunciosBean daBean=new DatosAnunciosBean();
		if(c.moveToFirst()){
			int col=c.getColumnIndex("url");
			daBean.setUrl(c.getString(col));
			col=c.getColumnIndex("imagenbanner");
			daBean.setImagenbanner(c.getString(col));
		}
		c.close();
		/*Una vez cogido todos los datos asi lo primero que vamos a hacer es modificar el número de veces mostrado
		 * Para ello vamos a llamar al procedimiento que hay otorgado a tal efecto a GBD*/
		bannerampliarfoto=(ImageView)findViewById(R.id.bannerinformacion);
		// The banner is counted as shown on every onCreate, including when the activity is
		// recreated.
		gbd.actualizarVecesMostradoAnuncio();
		//Vamos a cargar la imagen del bannerampliarfoto con Picasso
		Picasso.with(this)
		.load(DIRECCIONBASEBANNER+daBean.getImagenbanner())
  		.into(bannerampliarfoto);
		
		
		//Ahora vamos a mostrar el título
		tituloampliarfoto=(TextView)findViewById(R.id.tituloampliarfoto);
		tituloampliarfoto.setText(tituloampliado);
		navegador=(WebView)findViewById(R.id.webView);
		
		
		// Ajustes del WebView: vista general, zoom y controles de zoom
		navegador.getSettings().setLoadWithOverviewMode(true);
		// Overview mode with a wide viewport starts the image fitted to the screen width. The user
		// can then zoom in.
		navegador.getSettings().setUseWideViewPort(true);
		navegador.getSettings().setSupportZoom(true);
		// On-screen zoom buttons are shown in addition to pinch zoom.
		navegador.getSettings().setDisplayZoomControls(true);
		navegador.getSettings().setBuiltInZoomControls(true);
		navegador.getSettings().setSupportZoom(true);
		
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
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The click is counted before the advert screen opens, whether or not the user then follows
	 * the link.
	 */
	public void abrirAnuncio(View v){
		//Primero actualizamos el número de pinchados y luego lanzamos la activity.
		gbd.actualizarVecesPinchadoAnuncio();
		Intent i=new Intent(this, AmpliarAnuncio.class);
		startActivity(i);
	}
	
	/**
	 * Both this and cerrarampliarfoto only close this screen.
	 */
	public void volverHome(View v){
		finish();
	}
	
	public void cerrarampliarfoto(View v){
		finish();
	}
	
}
