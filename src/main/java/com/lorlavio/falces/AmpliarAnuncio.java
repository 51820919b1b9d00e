package com.lorlavio.falces;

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

/**
 * Shows the large advert and, when the stored advert has a link, lets the user open it in the
 * browser.
 */
public class AmpliarAnuncio extends Activity {

	/*
	 * En esta actividad es donde se permite ampliar anuncio. Tenemos, por tanto,
	 * dos botones. El principal para poder "matar" esta actividad y el segundo para abrir
	 * el link del anunciante.
	 * 
	 * @anuncio: objeto de tipo ImageView que se utiliza para presentar el anuncio grande al usuario.
	 * 
	 * @gbd: utilizamos un objeto de GestionBD para poder tener acceso a los datos almacenados en SQLite
	 * 
	 * @DIRECCIONBASE: información sobre la dirección donde están las imágenes. 
	 * 
	 * @datosAnuncio: objeto que nos permitirá tener trabajar con los datos del anuncio grande. 
	 */
	
	private ImageView anuncio;
	private GestionBD gbd;
	/**
	 * The image name is appended directly, so this base must end with a slash.
	 */
	private final String DIRECCIONBASE= "http://www.portal-eventos.example/gestion/banners/";
	private DatosAnunciosBean datosAnuncio=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ampliar_anuncio);
		gbd= new GestionBD(this);
		Cursor c=gbd.datosAnuncioCogerDatos();
		//Rellenar datosAnuncio
		datosAnuncio=new DatosAnunciosBean();
		// If there is no advert row, the bean keeps the defaults of a new DatosAnunciosBean.
		if(c.moveToFirst()){
			int col=c.getColumnIndex("url");
			datosAnuncio.setUrl(c.getString(col));
			col=c.getColumnIndex("imagenanuncio");
			datosAnuncio.setImagenanuncio(c.getString(col));
		}
		c.close();
		//Coger los datos del anuncio
		anuncio=(ImageView)findViewById(R.id.anuncio);
		/*
		 * Descargar la imagen del anuncio con la librería Picasso */
		Picasso.with(this)
				.load(DIRECCIONBASE+datosAnuncio.getImagenanuncio())
          		.into(anuncio);
		/*
		 * Una vez tenemos todos los datos vamos a ver si hay link de anunciados
		 */
		if(datosAnuncio.getUrl().length()==0){
			/*Si no hay dirección habrá que dejar el botón invisible, para eso 
			 * tenemos que ir hasta el botón y modificar la propiedad visibility*/
			ImageView boton=(ImageView)findViewById(R.id.visitarweb);
			// INVISIBLE hides the button but keeps its space, so the layout does not shift.
			boton.setVisibility(View.INVISIBLE);
		}
	}
	
	public void visitarAnunciante(View v){
		//Actualizamos las vecesPinchado
		gbd.actualizarVecesPinchadoAnuncioGrande();
		// The click is counted above even when there is no link to open.
		if(datosAnuncio.getUrl().length()>0){
			Intent i = new Intent(Intent.ACTION_VIEW);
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
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Closes only this screen and returns to the one below it.
	 */
	public void volverHome(View v){
		finish();
	}
	
	public void abrirFavoritos(View v){
		Intent i=new Intent(this, Favoritos.class);
		startActivity(i);
	}
	
	

}
