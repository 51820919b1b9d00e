/*
 * Shows the full detail screen for one item that arrives in the launching intent as a "seccion"
 * string and a serialized DatosActividad under "datos". onCreate picks image base URLs from the
 * stored screen density, loads the local ad banner, fills the text views, reads favourites and
 * then calls procesarImagenes. procesarImagenes and the ampliarpeque handlers start CargaImagenes
 * tasks, each given a Parametros holding a URL and a target code. The task downloads the bitmap
 * off the UI thread and, in onPostExecute, places it in the view that code selects.
 * datosActividad, gbd, the two base addresses and listadofavoritos are shared by all of these, and
 * cogerFavoritos must fill the list before buscarEnFavoritos reads it.
 */
package com.lorlavio.falces;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlavio.falces.beans.DatosActividad;
import com.lorlavio.falces.beans.DatosAnunciosBean;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AmpliarInformacion extends Activity {

	private TextView titulo;
	private ImageView imagengrande,imagenpeque1,imagenpeque2,imagenpeque3,imagenpeque4,bannerampliarinformacion;
	
	private ImageView agregarfavorito=null;
	
	private DatosActividad datosActividad;
	
	/**
	 * Rebuilt by cogerFavoritos; buscarEnFavoritos iterates it directly, so it must be filled
	 * before the first lookup.
	 */
	private ArrayList<DatosActividad> listadofavoritos;
	private ImageView vervideo;
	
	//Base de datos
	private GestionBD gbd;
		
	/**
	 * Per-density base URLs; a photo file name taken from DatosActividad is appended to one of
	 * these to form the download address.
	 */
	private final String DIRECCIONBASE_PEQUE_MDPI="http://www.servidor.example/gestion/actividades/peques/mdpi/";
	private final String DIRECCIONBASE_PEQUE_HDPI="http://www.servidor.example/gestion/actividades/peques/hdpi/";
	private final String DIRECCIONBASE_PEQUE_XHDPI="http://www.servidor.example/gestion/actividades/peques/xhdpi/";
	private final String DIRECCIONBASE_PEQUE_XXHDPI="http://www.servidor.example/gestion/actividades/peques/xxhdpi/";
	
	private final String DIRECCIONBASE_GRANDE_MDPI="http://www.servidor.example/gestion/actividades/grandes/mdpi/";
	private final String DIRECCIONBASE_GRANDE_HDPI="http://www.servidor.example/gestion/actividades/grandes/hdpi/";
	private final String DIRECCIONBASE_GRANDE_XHDPI="http://www.servidor.example/gestion/actividades/grandes/xhdpi/";
	private final String DIRECCIONBASE_GRANDE_XXHDPI="http://www.servidor.example/gestion/actividades/grandes/xxhdpi/";
	
	private final String DIRECCIONBASEBANNER="http://www.servidor.example/gestion/banners/";
	
	/**
	 * Set once in onCreate from the "resolucion" preference and then reused by every image load.
	 */
	private String resolucion="";
	private String direccionpeque="";
	private String direcciongrande="";
	
	/**
	 * Holds the bare file name, not the full URL, of the photo last loaded into the large view;
	 * ampliarimagen forwards it.
	 */
	private String imagenampliada="";
	private String tituloampliado="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Miramos la resolucion del terminal para cargar las imagenes 
		SharedPreferences editor = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
		// The null default is dereferenced on the next line, so the "resolucion" preference has to
		// have been saved before this screen opens.
		resolucion=editor.getString("resolucion",null);
		if(resolucion.equals("mdpi")){
			direcciongrande=DIRECCIONBASE_GRANDE_MDPI;
			direccionpeque=DIRECCIONBASE_PEQUE_MDPI;
		}else if(resolucion.equals("hdpi")){
			direcciongrande=DIRECCIONBASE_GRANDE_HDPI;
			direccionpeque=DIRECCIONBASE_PEQUE_HDPI;
		}else if(resolucion.equals("xhdpi")){
			direcciongrande=DIRECCIONBASE_GRANDE_XHDPI;
			direccionpeque=DIRECCIONBASE_PEQUE_XHDPI;
		}else if(resolucion.equals("xxhdpi")){
			direcciongrande=DIRECCIONBASE_GRANDE_XXHDPI;
			direccionpeque=DIRECCIONBASE_PEQUE_XXHDPI;
		}else{
			direcciongrande=DIRECCIONBASE_GRANDE_MDPI;
			direccionpeque=DIRECCIONBASE_PEQUE_MDPI;
		}
		
		Bundle b=getIntent().getExtras();
		String seccion=b.getString("seccion");
		// These checks are independent, not else-if, and each known section picks its own layout
		// and the title sent to AmpliarFoto.
		if(seccion.equals("Actividades")){
			setContentView(R.layout.ampliaractividades);
			tituloampliado="Actividades";
		}
		if(seccion.equals("Interesante")) {
			setContentView(R.layout.ampliarinteresante);
			tituloampliado="Interesante";
		}
		if(seccion.equals("Informacion")){
			setContentView(R.layout.ampliarinformacion);
			tituloampliado="Informacion";
		}
		if(seccion.equals("Esquelas")){
			setContentView(R.layout.ampliaresquelas);
			tituloampliado="Esquelas";
		}
		
		// findViewById returns null when the chosen layout has no such view, which the null checks
		// below allow for.
		vervideo=(ImageView) findViewById(R.id.vervideo);
		
		//Cogemos el anuncio para el banner
		gbd=new GestionBD (AmpliarInformacion.this);
		Cursor c = gbd.datosAnuncioCogerDatos();
		DatosAnunciosBean datosAnuncio=new DatosAnunciosBean();
		// Only the first row is used; with no rows the bean keeps its defaults and the banner URL
		// is built from whatever getImagenbanner returns.
		if (c.moveToFirst())
		 {
		    int col = c.getColumnIndex("url");
		    datosAnuncio.setUrl(c.getString(col));
		    col = c.getColumnIndex("imagenbanner");
		    datosAnuncio.setImagenbanner(c.getString(col));		   
		 }
		c.close();
		
		bannerampliarinformacion=(ImageView) findViewById(R.id.bannerampliarinformacion);
		// A banner display is counted each time this screen is created.
		gbd.actualizarVecesMostradoAnuncio();
		Picasso.with(AmpliarInformacion.this).load(DIRECCIONBASEBANNER+datosAnuncio.getImagenbanner()).into(bannerampliarinformacion);
		
		//Cogemos los datos de la actividad que se muestra 
		datosActividad=(DatosActividad)b.getSerializable("datos");
		
		// A null video URL leaves the button as the layout defines it; an empty one hides it.
		if(datosActividad.getUrlvideo() != null ){
			if(datosActividad.getUrlvideo().length()==0){			
				if(vervideo!=null){
					vervideo.setVisibility(View.INVISIBLE);
				}
			}else{
				String trozo = datosActividad.getUrlvideo().length() >= 7 ? datosActividad.getUrlvideo().substring(0, 7) : datosActividad.getUrlvideo();
				if(trozo.compareTo("http://")!=0 && trozo.compareTo("https:/")!=0){
					if(vervideo!=null){
						vervideo.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		
		// The Spanish pattern produces a lower-case weekday name, so the first character is
		// upper-cased below, e.g. "lunes ..." becomes "Lunes ...".
		SimpleDateFormat formateador = new SimpleDateFormat("EEEE dd.MMM.yyyy",new Locale("es","ES"));
		SimpleDateFormat formatearhora = new SimpleDateFormat("HH:mm");
			
		char[] caracteres = formateador.format(datosActividad.getFecha()).toCharArray();
		caracteres[0] = Character.toUpperCase(caracteres[0]);
		String cadena = new String(caracteres);
		
		// The Informacion section shows no date or time.
		if(!(seccion.equals("Informacion"))){			
			TextView fecha=(TextView) findViewById(R.id.fechaampliada);
			fecha.setText(cadena);
			TextView hora=(TextView) findViewById(R.id.horaampliada);
			String cadenahora = formatearhora.format(datosActividad.getHora())+" h.";
			hora.setText(cadenahora);
		}		
		
		TextView titulo=(TextView) findViewById(R.id.tituloampliado);
		titulo.setText(datosActividad.getTitulo().toUpperCase());
		TextView texto=(TextView) findViewById(R.id.textoampliado);
		texto.setText(datosActividad.getTexto());

		// Esquelas reuses the same two fields swapped: organiza is shown as the funeral home and
		// lugar as the church.
		TextView lugar=(TextView) findViewById(R.id.lugarampliado);
		TextView organiza=(TextView) findViewById(R.id.organizaampliado);
		
		if(seccion.equals("Actividades")){
			lugar.setText("Lugar : "+datosActividad.getLugar());
			organiza.setText("Organiza : "+datosActividad.getOrganiza());
		}
		if(seccion.equals("Interesante")){
			organiza.setText("Informa : "+datosActividad.getOrganiza());
		}
		if(seccion.equals("Esquelas")){
			lugar.setText("Tanatorio : "+datosActividad.getOrganiza());
			organiza.setText("Iglesia : "+datosActividad.getLugar());
		}
		
		imagengrande=(ImageView)findViewById(R.id.imagengrandeampliada);
		imagenpeque1=(ImageView)findViewById(R.id.imagenpeque1);
		imagenpeque2=(ImageView)findViewById(R.id.imagenpeque2);
		imagenpeque3=(ImageView)findViewById(R.id.imagenpeque3);
		imagenpeque4=(ImageView)findViewById(R.id.imagenpeque4);
		
		// All images start hidden; only those that procesarImagenes requests, or that a download
		// task fills, become visible.
		imagengrande.setVisibility(View.INVISIBLE);
		imagenpeque1.setVisibility(View.INVISIBLE);
		imagenpeque2.setVisibility(View.INVISIBLE);
		imagenpeque3.setVisibility(View.INVISIBLE);
		imagenpeque4.setVisibility(View.INVISIBLE);
		
		// Must run before buscarEnFavoritos so the icon reflects the current favourite state.
		cogerFavoritos();
		if(seccion.equals("Actividades") || seccion.equals("Interesante")){
			agregarfavorito=(ImageView)findViewById(R.id.agregarfavorito);
	
			// The icon shows the action a click will perform: remove when already a favourite, add
			// otherwise.
			if(buscarEnFavoritos(datosActividad.getId())){
				agregarfavorito.setImageResource(R.drawable.quitarfavorito);
			}else{
				agregarfavorito.setImageResource(R.drawable.agregarfavorito);
			}
	
			agregarfavorito.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					int id=datosActividad.getId();
					
					gbd=new GestionBD (AmpliarInformacion.this);
					if(buscarEnFavoritos(id)){
						// Removing a favourite also deletes any notification stored for the same
						// id.
						gbd.datosFavoritosEliminar(id);
						gbd.borrarNotificacion(id);
						Toast.makeText(AmpliarInformacion.this,"Se ha eliminado de favoritos.",Toast.LENGTH_SHORT).show();
						agregarfavorito.setImageResource(R.drawable.agregarfavorito);
					}else{
						gbd.actualizarVecesUsuarioMarcaFavorito();
						gbd.datosFavoritosInsertar(id);
						Toast.makeText(AmpliarInformacion.this,"Se ha añadido la actividad a favoritos.",Toast.LENGTH_SHORT).show();
						agregarfavorito.setImageResource(R.drawable.quitarfavorito);
					}
					
					// Reloads the list so the next click sees the state just written.
					cogerFavoritos();
				}
			});
		}
		
		procesarImagenes();				
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_ampliar_informacion, menu);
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
	 * Linear search by id that stops at the first match.
	 */
	public boolean buscarEnFavoritos(int idactividad){	
		boolean encontrado=false;
		
		int i=0;
		while(i<listadofavoritos.size() && !encontrado){
			if(listadofavoritos.get(i).getId()==idactividad){
				encontrado=true;
			}
			i++;
		}
		
		return encontrado;
	}		
	
	/**
	 * When foto1 is empty nothing is loaded. With foto1 "a.jpg", foto2 "b.jpg" and hdpi, the large
	 * view loads grandes/hdpi/b.jpg (code 1) and the thumbnails load peques/hdpi/a.jpg (10) and
	 * b.jpg (20). Without foto2, only foto1 goes to the large view and no thumbnails load. Photos
	 * 3 and 4 are considered only when foto2 exists, and each task opens its own progress dialog.
	 */
	public void procesarImagenes(){		
		//Si no hay imagen grande ni imagen pequeña No procesamos imagenes
		if(datosActividad.getFoto1url().length()>0){
			CargaImagenes ci1=new CargaImagenes();
			String aux;
			if(datosActividad.getFoto2url().length()>0){
				aux=direcciongrande+datosActividad.getFoto2url();
				imagenampliada=datosActividad.getFoto2url();
				Parametros p1=new Parametros(aux,1);
				ci1.execute(p1);
				imagengrande.setVisibility(View.VISIBLE);
			}else{
				aux=direcciongrande+datosActividad.getFoto1url();
				imagenampliada=datosActividad.getFoto1url();
				Parametros p1=new Parametros(aux,1);
				ci1.execute(p1);
				imagengrande.setVisibility(View.VISIBLE);
			}
			
			if(datosActividad.getFoto2url().length()>0){				
				CargaImagenes ci2=new CargaImagenes();
				aux=direccionpeque+datosActividad.getFoto1url();
				Parametros p2=new Parametros(aux,10);
				ci2.execute(p2);
				
				CargaImagenes ci3=new CargaImagenes();
				aux=direccionpeque+datosActividad.getFoto2url();
				Parametros p3=new Parametros(aux,20);
				ci3.execute(p3);
				
				imagenpeque1.setVisibility(View.VISIBLE);
				imagenpeque2.setVisibility(View.VISIBLE);
				
				if(datosActividad.getFoto3url().length()>0){
					CargaImagenes ci4=new CargaImagenes();
					aux=direccionpeque+datosActividad.getFoto3url();
					Parametros p4=new Parametros(aux,30);
					ci4.execute(p4);
					// The third and fourth thumbnails are made visible by onPostExecute once their
					// download finishes.
					imagenpeque3.setVisibility(View.INVISIBLE);
					
					if(datosActividad.getFoto4url().length()>0){
						CargaImagenes ci5=new CargaImagenes();
						aux=direccionpeque+datosActividad.getFoto4url();
						Parametros p5=new Parametros(aux,40);
						ci5.execute(p5);
						imagenpeque4.setVisibility(View.INVISIBLE);
					}
				}	
			}	
		}
	}
	
	/**
	 * Each thumbnail handler reloads its photo at full size into the large view (code 1) and
	 * records its name for ampliarimagen.
	 */
	public void ampliarpeque1(View v){
		CargaImagenes ci1=new CargaImagenes();
		String aux=direcciongrande+datosActividad.getFoto1url();
		imagenampliada=datosActividad.getFoto1url();
		Parametros p1=new Parametros(aux,1);
		ci1.execute(p1);
	}
	
	public void ampliarpeque2(View v){
		CargaImagenes ci1=new CargaImagenes();
		String aux=direcciongrande+datosActividad.getFoto2url();
		imagenampliada=datosActividad.getFoto2url();
		Parametros p1=new Parametros(aux,1);
		ci1.execute(p1);	
	}
	
	public void ampliarpeque3(View v){
		CargaImagenes ci1=new CargaImagenes();
		String aux=direcciongrande+datosActividad.getFoto3url();
		imagenampliada=datosActividad.getFoto3url();
		Parametros p1=new Parametros(aux,1);
		ci1.execute(p1);
	}
	
	public void ampliarpeque4(View v){
		CargaImagenes ci1=new CargaImagenes();
		String aux=direcciongrande+datosActividad.getFoto4url();
		imagenampliada=datosActividad.getFoto4url();
		Parametros p1=new Parametros(aux,1);
		ci1.execute(p1);
	}
	
	public void volverHome(View v){
		finish();
	}
	
	public void cerrarampliarinformacion(View v){
		finish();
	}
	
	public void redesSociales(View v){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		
		String mensaje="";
		SimpleDateFormat formateador = new SimpleDateFormat("EEEE dd.MMM.yyyy",new Locale("es","ES"));
		SimpleDateFormat formatearhora = new SimpleDateFormat("HH:mm");
		
		String fechayhora=formateador.format(datosActividad.getFecha())+" a las "+formatearhora.format(datosActividad.getHora());
		
		char[] caracteres = fechayhora.toCharArray();
		caracteres[0] = Character.toUpperCase(caracteres[0]);
		String fechayhora1 = new String(caracteres);
		
		// The type string must parse as an integer or valueOf throws; values without a case share
		// an empty message.
		int tipo=Integer.valueOf(datosActividad.getTipo());
		switch(tipo){
			case 2:  //Publicamos una Actividad	
				mensaje+=fechayhora1+"\n";
				mensaje+=datosActividad.getTitulo().toUpperCase()+"\n";
				mensaje+="Lugar : "+datosActividad.getLugar()+"\n";
				mensaje+="Organiza : "+datosActividad.getOrganiza()+"\n\n";
				mensaje+="Más información:\nAPP PRUEBAS AL DIA";
				break;			
			case 3:
				mensaje+=fechayhora1+"\n";
				mensaje+=datosActividad.getTitulo().toUpperCase()+"\n";
				mensaje+=datosActividad.getTexto()+"\n\n";
				mensaje+="Más información:\nAPP PRUEBAS AL DIA";
				break;
			case 4:	//Publicamos una Esquela
				mensaje+="Esquela\n";
				mensaje+=datosActividad.getTitulo().toUpperCase()+"\n";
				mensaje+=fechayhora1+"\n";
				mensaje+="Tanatorio : "+datosActividad.getOrganiza()+"\n";
				mensaje+="Iglesia : "+datosActividad.getLugar()+"\n\n";
				mensaje+="Más información:\nAPP PRUEBAS AL DIA";
				break;
			case 5:
				mensaje+=fechayhora1+"\n";
				mensaje+=datosActividad.getTitulo().toUpperCase()+"\n";				
				mensaje+="Informa : "+datosActividad.getOrganiza()+"\n\n";
				mensaje+="Más información:\nAPP PRUEBAS AL DIA";
				break;
		}
		
		// ACTION_SEND with text/plain lets the system offer any app that accepts shared text.
		intent.putExtra(Intent.EXTRA_TEXT,mensaje);
		intent.setType("text/plain");
		startActivity(intent);
	}
	
	public void abrirConfiguracion(View v){
		Intent i=new Intent(this,Configuracion.class);
		startActivity(i);
	}
	
	public void abrirFavoritos(View v){
		Intent i=new Intent(this,Favoritos.class);
		startActivity(i);
	}
		
	public void abrirAnuncio(View v){
		// The click is counted before the ad screen opens.
		gbd.actualizarVecesPinchadoAnuncio();
		
		Intent i=new Intent(this,AmpliarAnuncio.class);
		startActivity(i);
	}
	
	public void ampliarimagen(View v){
		Intent i=new Intent(this,AmpliarFoto.class);
		i.putExtra("imagenampliada",imagenampliada);
		i.putExtra("tituloampliado",tituloampliado);
		startActivity(i);
	}
	
	/**
	 * Each favourite row holds only an activity id, so every row costs a further cogerUnaActividad
	 * lookup; an empty cursor leaves an empty list.
	 */
	private void cogerFavoritos(){	
		int col;
		listadofavoritos = new ArrayList<DatosActividad>();
		
		Cursor c=gbd.favoritosCogerDatos();
		
		if (c.moveToFirst()){
			int idactividad;
			
			col = c.getColumnIndex("idactividad");
			idactividad=c.getInt(col);			
			listadofavoritos.add(gbd.cogerUnaActividad(idactividad));  
			
			while(c.moveToNext()){
				col = c.getColumnIndex("idactividad");
				idactividad=c.getInt(col);			
				listadofavoritos.add(gbd.cogerUnaActividad(idactividad));  
			}			 
		}
		c.close();
	}	
	
	public void verVideo(View v){
		// The click is counted even when there is no video URL to open.
		gbd.actualizarVecesPinchadoAnuncioGrande();
		
		if(datosActividad.getUrlvideo()!=null && datosActividad.getUrlvideo().length()>0){
			Intent i=new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(datosActividad.getUrlvideo()));
			startActivity(i);
		}
	}
	
	/**
	 * One task per image: tipoimagen is set in doInBackground and read in onPostExecute to pick
	 * the target view.
	 */
	private class CargaImagenes extends AsyncTask<Parametros, Void, Bitmap> {
		
				int tipoimagen;
				
				ProgressDialog dialogo;
				@Override
				protected void onPreExecute() {
		          super.onPreExecute();

		          dialogo = new ProgressDialog(AmpliarInformacion.this);
		          dialogo.setMessage("Cargando Imagenes");
		          dialogo.setCancelable(true);
		          dialogo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		          dialogo.show();
				}

				
				@Override
				protected Bitmap doInBackground(Parametros... params) {
					String url = params[0].getDireccion();
					tipoimagen=params[0].getTipoImagen();
					
					Bitmap imagen = DescargarImagen(url);
					return imagen;
				}
				
				private Bitmap DescargarImagen(String direccion) {
					Bitmap imagen = null;

					try {
						URL imagenurl = new URL(direccion);
						HttpURLConnection conexion = (HttpURLConnection) imagenurl.openConnection();
						conexion.connect();
						// Any malformed URL or I/O failure is only printed, so the method returns
						// null.
						imagen = BitmapFactory.decodeStream(conexion.getInputStream());
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {						
						e.printStackTrace();						
					}			
					return imagen;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					
					// The target view is made visible whether or not a bitmap arrived.
					switch(tipoimagen){
						case 1: imagengrande.setImageBitmap(result);imagengrande.setVisibility(View.VISIBLE);break;
						case 10: imagenpeque1.setImageBitmap(result);imagenpeque1.setVisibility(View.VISIBLE);break;
						case 20: imagenpeque2.setImageBitmap(result);imagenpeque2.setVisibility(View.VISIBLE);break;
						case 30: imagenpeque3.setImageBitmap(result);imagenpeque3.setVisibility(View.VISIBLE);break;
						case 40: imagenpeque4.setImageBitmap(result);imagenpeque4.setVisibility(View.VISIBLE);break;
					}
					// Each task closes only the dialog it opened itself.
					dialogo.dismiss();
				}			
	}
	
	/**
	 * Pairs a download URL with a target code: 1 for the large view, 10, 20, 30 or 40 for
	 * thumbnails one to four.
	 */
	private class Parametros {
		private String direccion;
		private int tipoimagen;
		
		public Parametros(String direccion, int tipoimagen){
			this.direccion=direccion;
			this.tipoimagen=tipoimagen;
		}
		
		public void setDireccion(String direccion){
			this.direccion=direccion;
		}
		
		public void setTipoImagen(int tipoimagen){
			this.tipoimagen=tipoimagen;
		}
		
		public String getDireccion(){
			return direccion;
		}
		
		public int getTipoImagen(){
			return tipoimagen;
		}
	}
	
}
