/*
 * Shows activities stored in the local database in four lists, grouped by type, one list per page
 * of a ViewFlipper, and shows an ad banner loaded with Picasso. onCreate reads the type ids, sorts
 * the still-current rows into the four lists, wires item clicks and horizontal swipes, and opens
 * the page named by the "tipolistado" extra. The swipe handlers, the arrow buttons and
 * onTouchEvent all share xorigen/yorigen, hayesquelas and pestanaactual, which counts pages from 1
 * as showPrevious is called. onResume starts a background load on a new thread when more than 30
 * minutes have passed since the last one; its result comes back through gestor, which rebuilds the
 * lists and the banner. onPostResume reloads the favourites and the esquelas flag.
 */
package com.lorlavio.murchante;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lorlavio.falces.beans.DatosActividad;
import com.lorlavio.falces.beans.DatosAnunciosBean;
import com.lorlavio.falces.beans.DatosTipo;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ListadoActividades extends Activity {

	/**
	 * One list per page, each backed by the listadoN of the same number and the adaptador of that
	 * number (adaptador serves lista1).
	 */
	private ListView lista1;
	private ListView lista2;
	private ListView lista3;
	private ListView lista4;
	private ArrayList<DatosActividad> listado = new ArrayList<DatosActividad>();
	/**
	 * Filled only by rellenarDatos: each holds the rows whose numeric type equals tipoN of the
	 * same number.
	 */
	private ArrayList<DatosActividad> listado1 = new ArrayList<DatosActividad>();
	private ArrayList<DatosActividad> listado2 = new ArrayList<DatosActividad>();
	private ArrayList<DatosActividad> listado3 = new ArrayList<DatosActividad>();
	private ArrayList<DatosActividad> listado4 = new ArrayList<DatosActividad>();
	/**
	 * Types in cursor order; their position decides which page each one lands on (see the loop in
	 * onCreate).
	 */
	private ArrayList<DatosTipo> listadotipos = new ArrayList<DatosTipo>();
	private AdaptadorActividades adaptador;
	private AdaptadorActividades adaptador2;
	private AdaptadorActividades adaptador3;
	private AdaptadorActividades adaptador4;
	/**
	 * Type ids used to sort rows into lists. An id stays 0 when fewer types exist than its
	 * position needs, so rows whose type is 0 then go into that list.
	 */
	private int tipo1=0;
	private int tipo2=0;
	private int tipo3=0;
	private int tipo4=0;
	private Context contexto;
	/**
	 * Down-event x used only by onTouchEvent, separate from the xorigen/xdestino pair that the
	 * four list listeners share.
	 */
	private float lastX;
	private ViewFlipper viewFlipper;
	private GestionBD gbd;
	/**
	 * Prefix joined to the banner image name read from the ad table to build the URL Picasso
	 * loads.
	 */
	private final String DIRECCIONBASE="http://www.appservice.example/gestion/banners/";
	/**
	 * Written by whichever list listener got the down event and read on its up event to decide
	 * whether the gesture was a swipe.
	 */
	private float xorigen=0;
	private float yorigen=0;
	private float xdestino=0;
	private float ydestino=0;
	private ArrayList<DatosActividad> listadofavoritos =new ArrayList<DatosActividad>();
	/**
	 * Mirrors the "esquelas" column of the application-info row; while false, the arrow on page 3
	 * shows the empty image and moving left from page 3 is refused.
	 */
	private boolean hayesquelas=false;
	/**
	 * Page counter: 1 is the first page, and each showPrevious adds one. As set from
	 * "tipolistado", 2 is Interesante, 3 is Informacion and 4 is Esquelas (flipper child 1).
	 */
	private int pestanaactual=1;
	private ImageView bannerlistadoactividades;
	private long tiempo;
	private int version=0;
	private long resumes=0;
	private long pausas=0;
	/**
	 * Counts delivered by gestor; notificaraltasymodificaciones rebuilds the lists only when at
	 * least one of these nine fields is above zero.
	 */
	private int numeroaltasactividades=0;
	private int numeroaltasesquelas=0;
	private int numeroaltasinformacion=0;
	private int numeroaltasinteresa=0;
	private int numeromodificacionesactividades=0;
	private int numeromodificacionesesquelas=0;
	private int numeromodificacionesinformacion=0;
	private int numeromodificacionesinteresa=0;
	private int numerobajaactividades=0;
	/**
	 * Raw text from the background load, parsed by ProcesarJSON into the new ad row.
	 */
	private String cadenasiguientesveces="";

	/**
	 * Order matters here: types must be read before rellenarDatos, because it sorts rows by
	 * tipo1..tipo4, and favourites must be loaded before the adapters, which receive
	 * listadofavoritos.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listado_actividades);

		Intent intent = getIntent();
		// The "version" extra is read as a string and parsed; a value of 1 sends the user to the
		// update screen further down.
		version=Integer.valueOf(intent.getStringExtra("version"));
		String tipolistado=intent.getStringExtra("tipolistado");


		 gbd=new GestionBD(this);

		 // Only the first ad row is read; its image name is kept until the end of onCreate for the
		 // banner.
		 Cursor c=gbd.datosAnuncioCogerDatos();
		 DatosAnunciosBean datosAnuncio=new DatosAnunciosBean();

		 if(c.moveToFirst()){
			 int col=c.getColumnIndex("url");
			 datosAnuncio.setUrl(c.getString(col));
			 col=c.getColumnIndex("imagenbanner");
			 datosAnuncio.setImagenbanner(c.getString(col));
		 }
		 c.close();
		viewFlipper = (ViewFlipper) findViewById(R.id.paginacion);
		contexto=this;

		// hayesquelas keeps its default false when the application-info table has no row.
		c=gbd.informacionAplicacionCogerDatos();
		int esquelas;

		if(c.moveToFirst()){
			int col=c.getColumnIndex("esquelas");
			esquelas=c.getInt(col);
			if(esquelas==0){
				hayesquelas=false;
			} else
				hayesquelas=true;
		}
		c.close();

		rellenarTipos();
		TextView titulo1=(TextView) findViewById(R.id.titulo1);
		TextView titulo2=(TextView) findViewById(R.id.titulo2);
		TextView titulo3=(TextView) findViewById(R.id.titulo3);
		TextView titulo4=(TextView) findViewById(R.id.titulo4);
		// Cursor positions map to pages out of order: type 0 fills page 1, type 1 fills list 3
		// with a fixed "Información" title, type 2 fills list 2 and type 3 fills list 4.
		for(int i=0;i<listadotipos.size();i++){
			switch(i){
				case 0:
					tipo1=listadotipos.get(i).getId();
					titulo1.setText(listadotipos.get(i).getTipo());
					break;
				case 1:
					tipo3=listadotipos.get(i).getId();
					titulo3.setText("Información");
					break;
				case 2:
					tipo2=listadotipos.get(i).getId();
					titulo2.setText(listadotipos.get(i).getTipo());
					break;
				case 3:
					tipo4=listadotipos.get(i).getId();
					titulo4.setText(listadotipos.get(i).getTipo());
					break;
			}
		}
		rellenarDatos();

		cogerFavoritos();

		adaptador = new AdaptadorActividades(listado1,this,R.color.LetrasAzules,listadofavoritos);
        lista1 = (ListView)findViewById(R.id.listado1);
        lista1.setAdapter(adaptador);

        /*	Cuando se pincha en un elemento de la lista */
		lista1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Counts the expansion for module 1, then opens the detail screen with the tapped
				// row and the section name the detail screen receives.
				gbd.actualizarVecesUsuarioAmpliaModulo1();
				DatosActividad datosActividad=listado1.get(position);

				Intent i=new Intent(contexto,AmpliarInformacion.class);
				Bundle b=new Bundle();
				b.putSerializable("datos", datosActividad);
				b.putString("seccion", "Actividades");
				i.putExtras(b);
				contexto.startActivity(i);
			}
		});

		/*	Deslizamiento horizontal sobre la lista para cambiar de pestaña */
		lista1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// List 1 reacts only to a leftward swipe, which moves on with showPrevious; any
				// other gesture falls through to the list's normal scrolling and clicks.
				switch (event.getAction()){

					case MotionEvent.ACTION_DOWN:{
						xorigen=event.getX();
						yorigen=event.getY();
					}
					break;


					case MotionEvent.ACTION_UP:{
						xdestino=event.getX();
						ydestino=event.getY();

							// A swipe needs under 100 px of vertical travel and over 150 px of
							// horizontal travel. For example, down at (400,300) and up at
							// (200,340) gives dy 40 and dx 200, so it counts as a leftward swipe.
							if(Math.abs(yorigen-ydestino)<100 && Math.abs(xorigen-xdestino)>150){
								if(xorigen>xdestino){
									viewFlipper.setInAnimation(contexto,
									R.anim.slide_in_from_right);
									viewFlipper.setOutAnimation(contexto,
									R.anim.slide_out_to_left);
									viewFlipper.showPrevious();
									pestanaactual++;
									// Returning true consumes this up event, so the ListView's own
									// touch handling, including the item click, never sees the end
									// of the swipe.
									return true;
								}
						}
					}
					break;


				}

				return false;
			}
		});




		adaptador2=new AdaptadorActividades(listado2,this,R.color.LetrasVerdes,listadofavoritos);
        lista2=(ListView)findViewById(R.id.listado2);
        lista2.setAdapter(adaptador2);

        /*	Cuando se pincha en un elemento de la lista */
		lista2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gbd.actualizarVecesUsuarioAmpliaModulo2();
				DatosActividad datosActividad=listado2.get(position);

				Intent i=new Intent(contexto,AmpliarInformacion.class);
				Bundle b=new Bundle();
				b.putSerializable("datos", datosActividad);
				b.putString("seccion", "Esquelas");
				i.putExtras(b);
				contexto.startActivity(i);


			}
		});

		/*	Deslizamiento horizontal sobre la lista para cambiar de pestaña */
		lista2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()){

					case MotionEvent.ACTION_DOWN:{
						xorigen=event.getX();
						yorigen=event.getY();
					}
					break;


					case MotionEvent.ACTION_UP:{
						xdestino=event.getX();
						ydestino=event.getY();

						if(Math.abs(yorigen-ydestino)<100 && Math.abs(xorigen-xdestino)>150){
							// List 2, reached with pestanaactual 4, reacts only to a rightward
							// swipe, which goes back with showNext.
							if(xorigen<xdestino){
								viewFlipper.setInAnimation(contexto,
										R.anim.slide_in_from_left);
								viewFlipper.setOutAnimation(contexto,
										R.anim.slide_out_to_right);
								viewFlipper.showNext();
								pestanaactual--;
								return true;
							}
						}
					}
					break;


				}

				return false;
			}
		});



		adaptador3=new AdaptadorActividades(listado3,this,R.color.LetrasGranates,listadofavoritos);
        lista3=(ListView)findViewById(R.id.listado3);
        lista3.setAdapter(adaptador3);

        /*	Cuando se pincha en un elemento de la lista */
		lista3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gbd.actualizarVecesUsuarioAmpliaModulo3();
				DatosActividad datosActividad=listado3.get(position);
				Intent i=new Intent(contexto,AmpliarInformacion.class);
				Bundle b=new Bundle();
				b.putSerializable("datos", datosActividad);
				b.putString("seccion", "Informacion");
				i.putExtras(b);
				contexto.startActivity(i);



			}
		});

		/*	Deslizamiento horizontal sobre la lista para cambiar de pestaña */
		lista3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()){

					case MotionEvent.ACTION_DOWN:{
						xorigen=event.getX();
						yorigen=event.getY();
					}
					break;


					case MotionEvent.ACTION_UP:{
						xdestino=event.getX();
						ydestino=event.getY();

						if(Math.abs(yorigen-ydestino)<100 && Math.abs(xorigen-xdestino)>150){
							if(xorigen<xdestino){
								viewFlipper.setInAnimation(contexto,
										R.anim.slide_in_from_left);
								viewFlipper.setOutAnimation(contexto,
										R.anim.slide_out_to_right);
								viewFlipper.showNext();
								pestanaactual--;
								return true;
							}
							if(xorigen>xdestino){
								// Moving left from page 3 is allowed only when esquelas are
								// enabled; otherwise the event is passed on and the page stays.
								if(pestanaactual!=3 || (pestanaactual==3 && hayesquelas)){
									viewFlipper.setInAnimation(contexto,
											R.anim.slide_in_from_right);
									viewFlipper.setOutAnimation(contexto,
											R.anim.slide_out_to_left);
									viewFlipper.showPrevious();
									pestanaactual++;
									return true;
								} else return false;
							}
						}
					}
					break;


				}

				return false;
			}
		});

		adaptador4=new AdaptadorActividades(listado4,this,R.color.LetrasNaranjas,listadofavoritos);
		lista4=(ListView)findViewById(R.id.listado4);
		lista4.setAdapter(adaptador4);
		/*	Cuando se pincha en un elemento de la lista */
		lista4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gbd.actualizarVecesUsuarioAmpliaModulo4();
				DatosActividad datosActividad=listado4.get(position);

				Intent i=new Intent(contexto,AmpliarInformacion.class);
				Bundle b=new Bundle();
				b.putSerializable("datos", datosActividad);
				b.putString("seccion", "Interesante");
				i.putExtras(b);
				contexto.startActivity(i);


			}
		});

		/*	Deslizamiento horizontal sobre la lista para cambiar de pestaña */
		lista4.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()){

					case MotionEvent.ACTION_DOWN:{
						xorigen=event.getX();
						yorigen=event.getY();
					}
					break;


					case MotionEvent.ACTION_UP:{
						xdestino=event.getX();
						ydestino=event.getY();

						if(Math.abs(yorigen-ydestino)<100 && Math.abs(xorigen-xdestino)>150){
							if(xorigen<xdestino){
								viewFlipper.setInAnimation(contexto,
										R.anim.slide_in_from_left);
								viewFlipper.setOutAnimation(contexto,
										R.anim.slide_out_to_right);
								viewFlipper.showNext();
								pestanaactual--;
								return true;
							}
							if(xorigen>xdestino){


									// Before moving left, the page 3 arrow is set to match
									// hayesquelas so it looks right when that page comes into
									// view.
									ImageView imaaux = (ImageView) findViewById(R.id.flechaderechamodulo3);
									if(!hayesquelas){
										imaaux.setImageResource(R.drawable.flechavacia);
									} else
										imaaux.setImageResource(R.drawable.flechaderecha);

									viewFlipper.setInAnimation(contexto,
											R.anim.slide_in_from_right);
									viewFlipper.setOutAnimation(contexto,
											R.anim.slide_out_to_left);
									viewFlipper.showPrevious();
									pestanaactual++;
								return true;
							}
						}
					}
					break;


				}

				return false;
			}
		});

        // The starting page is reached by calling showPrevious as many times as pestanaactual
        // minus one, so the animations play and the counter matches what the swipes would give.
        if(tipolistado!=null && tipolistado.length()>0){
			if(tipolistado.compareTo("Interesante")==0){
				viewFlipper.setInAnimation(this,
						R.anim.slide_in_from_right);
				viewFlipper.setOutAnimation(this,
						R.anim.slide_out_to_left);
				viewFlipper.showPrevious();
				pestanaactual=2;
			}
            // Two steps left: child 0, then the last child, then the one before it, which makes
            // pestanaactual 3.
            if(tipolistado.compareTo("Informacion")==0){
				viewFlipper.setInAnimation(this,
						R.anim.slide_in_from_right);
				viewFlipper.setOutAnimation(this,
						R.anim.slide_out_to_left);
				viewFlipper.showPrevious();
				viewFlipper.setInAnimation(this,
						R.anim.slide_in_from_right);
				viewFlipper.setOutAnimation(this,
						R.anim.slide_out_to_left);
				viewFlipper.showPrevious();
				pestanaactual=3;
			}
			// Three steps left land on flipper child 1, the esquelas page, which onPostResume
			// later checks by child index.
			if(tipolistado.compareTo("Esquelas")==0){
				viewFlipper.setInAnimation(this,
						R.anim.slide_in_from_right);
				viewFlipper.setOutAnimation(this,
						R.anim.slide_out_to_left);
				viewFlipper.showPrevious();
				viewFlipper.setInAnimation(this,
						R.anim.slide_in_from_right);
				viewFlipper.setOutAnimation(this,
						R.anim.slide_out_to_left);
				viewFlipper.showPrevious();
				viewFlipper.setInAnimation(this,
						R.anim.slide_in_from_right);
				viewFlipper.setOutAnimation(this,
						R.anim.slide_out_to_left);
				viewFlipper.showPrevious();
				pestanaactual=4;
			}
            // Favourites are a separate screen opened on top; this activity stays on its first
            // page underneath.
            if(tipolistado.compareTo("Favorito")==0){
                Intent i=new Intent(this,Favoritos.class);
                startActivity(i);
            }
        }


		// finish() does not return, so the rest of onCreate, including the banner load, still
		// runs.
		if(version==1){
			Intent i=new Intent(this,ActualizarAplicacion.class);
			startActivity(i);
			finish();


		}

		bannerlistadoactividades=(ImageView) findViewById(R.id.bannerlistadoactividades);
		// Each banner load also increments the "shown" counter in the database.
		Picasso.with(this)
				.load(DIRECCIONBASE+datosAnuncio.getImagenbanner()).into(bannerlistadoactividades);
		gbd.actualizarVecesMostradoAnuncio();
	}

	/**
	 * Builds a new list on every call instead of clearing the old one, which lets onPostResume
	 * keep the previous list for comparison. Each favourite row's idactividad is turned into a
	 * full activity by cogerUnaActividad.
	 */
	private void cogerFavoritos(){
		listadofavoritos = new ArrayList<DatosActividad>();

		Cursor c=gbd.favoritosCogerDatos();
		if(c.moveToFirst()){
			int col=c.getColumnIndex("idactividad");
			int idactividad=c.getInt(col);


			listadofavoritos.add(gbd.cogerUnaActividad(idactividad));

			while(c.moveToNext()){
				col=c.getColumnIndex("idactividad");
				idactividad=c.getInt(col);


				listadofavoritos.add(gbd.cogerUnaActividad(idactividad));
			}
		}
		c.close();
	}

	/**
	 * Appends to listadotipos without clearing it, so it is meant to run once, from onCreate.
	 */
	private void rellenarTipos(){
        GestionBD gbd=new GestionBD(this);
		Cursor c=gbd.tiposCogerDatos();
		if(c.moveToFirst()){
			DatosTipo datosTipo=new DatosTipo();
			int col=c.getColumnIndex("idtipo");
			datosTipo.setId(c.getInt(col));
			col=c.getColumnIndex("tipo");
			datosTipo.setTipo(c.getString(col));
			listadotipos.add(datosTipo);
			while(c.moveToNext()){
				DatosTipo datosTipo1=new DatosTipo();
				col=c.getColumnIndex("idtipo");
				datosTipo1.setId(c.getInt(col));
				col=c.getColumnIndex("tipo");
				datosTipo1.setTipo(c.getString(col));
				listadotipos.add(datosTipo1);
			}
		}
		c.close();
	}



	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_listado_actividades, menu);
		return true;
	}



	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without doing anything; other items go to the default
			// handling.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void abrirConfiguracion(View v){
		Intent i=new Intent(this,ConfiguracionInicial.class);
		Bundle b=new Bundle();
		b.putString("configuracion","configuracion");
		i.putExtras(b);
		startActivity(i);
	}

	public void abrirAnuncio(View v){
		// The ad click is counted before the ad screen opens.
		gbd.actualizarVecesPinchadoAnuncio();
		Intent i=new Intent(this,AmpliarAnuncio.class);
		startActivity(i);
	}

	public void abrirFavoritos(View v){
		Intent i=new Intent(this,Favoritos.class);
		startActivity(i);
	}

	public void abrirInformacion(View v){
		Intent i=new Intent(this,Informacion.class);
		startActivity(i);
	}


	/*	Funcion que detecta el tactil del dedo	*/
	public boolean onTouchEvent(MotionEvent touchevent) {
	    // Handles touches that reach the activity itself. Unlike the list listeners, it has no
	    // distance threshold: any horizontal difference between down and up counts.
	    switch (touchevent.getAction()){

	    case MotionEvent.ACTION_DOWN:{
	    	lastX=touchevent.getX();
	    }
	    break;

	    case MotionEvent.ACTION_UP:{
	    	float currentX=touchevent.getX();

	    	if(lastX<currentX){
	    		// Child 0 is the first page, so a rightward swipe there does nothing.
	    		if(viewFlipper.getDisplayedChild()==0)
	    			break;

	    		viewFlipper.setInAnimation(this,
	    				R.anim.slide_in_from_left);
	    		viewFlipper.setOutAnimation(this,
	    				R.anim.slide_out_to_right);
	    		viewFlipper.showNext();
	    		pestanaactual--;

	    	}

	    	if(lastX>currentX){
	    		// Child 1 is the esquelas page, reached last by leftward steps, so a leftward
	    		// swipe there does nothing.
	    		if(viewFlipper.getDisplayedChild()==1)
	    			break;

				ImageView imaaux=(ImageView) findViewById(R.id.flechaderechamodulo3);
				if(!hayesquelas){
					imaaux.setImageResource(R.drawable.flechavacia);
				} else
					imaaux.setImageResource(R.drawable.flechaderecha);

	    		// The same esquelas guard as the page 3 list listener: leaving page 3 to the left
	    		// needs hayesquelas.
	    		if(pestanaactual!=3 || (pestanaactual==3 && hayesquelas)){
					viewFlipper.setInAnimation(this,
							R.anim.slide_in_from_right);
					viewFlipper.setOutAnimation(this,
							R.anim.slide_out_to_left);
					viewFlipper.showPrevious();
					pestanaactual++;
				}
	    	}

	    	break;
	    }
	    }
	    return false;
	}


	/**
	 * Reads every stored activity into a new bean, and keeps those whose date is later than two
	 * days ago and whose date plus time is no more than 30 minutes in the past. A kept row goes
	 * into each list whose tipo equals its numeric type. The first row and the remaining rows are
	 * built by the same steps written twice, so a change to one must be made in both.
	 */
	public void rellenarDatos(){
		GestionBD gbd=new GestionBD( this);
		Cursor c=gbd.cogerDatos();
		SimpleDateFormat formatoFecha  = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatoHora=new SimpleDateFormat("HH:mm:ss");

		if (c.moveToFirst()) {
			DatosActividad da=new DatosActividad();
			// A date or time that fails to parse is only logged; the bean keeps whatever its field
			// held before.
			int col=c.getColumnIndex("fecha");

			try {
				Date fecha=formatoFecha.parse(c.getString(col));
				da.setFecha(fecha);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			col=c.getColumnIndex("hora");

			try {
				Date hora=formatoHora.parse(c.getString(col));
				da.setHora(hora);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			col=c.getColumnIndex("titulo");
			da.setTitulo(c.getString(col));
			col=c.getColumnIndex("texto");
			da.setTexto(c.getString(col));
			col=c.getColumnIndex("lugar");
			da.setLugar(c.getString(col));
			col=c.getColumnIndex("organiza");
			da.setOrganiza(c.getString(col));
			col=c.getColumnIndex("foto1url");
			da.setFoto1url(c.getString(col));
			col=c.getColumnIndex("foto2url");
			da.setFoto2url(c.getString(col));
			col=c.getColumnIndex("foto3url");
			da.setFoto3url(c.getString(col));
			col=c.getColumnIndex("foto4url");
			da.setFoto4url(c.getString(col));
			col=c.getColumnIndex("tipo");
			da.setTipo(c.getString(col));
			col=c.getColumnIndex("cambiada");
			da.setCambiada(c.getInt(col));
			col=c.getColumnIndex("id");
			da.setId(c.getInt(col));

			col=c.getColumnIndex("urlvideo");
			da.setUrlvideo(c.getString(col));

			// The first filter keeps dates later than "now minus two days". A date parses to
			// midnight, so yesterday's midnight passes and the day before's does not.
			Calendar fechahoy=GregorianCalendar.getInstance();
			fechahoy.add(Calendar.DAY_OF_MONTH,-2);
			Calendar fechaactividad=new GregorianCalendar();
			fechaactividad.setTime(da.getFecha());
			Calendar horaactividad=new GregorianCalendar();
			horaactividad.setTime(da.getHora());

			// Only the hour and minute of the parsed time are combined with the date to get the
			// start instant.
			if(fechahoy.before(fechaactividad)){

				long milisactual=GregorianCalendar.getInstance().getTimeInMillis();
				Calendar fechayhoraactividad=new GregorianCalendar();
				fechayhoraactividad.set(fechaactividad.get(Calendar.YEAR), fechaactividad.get(Calendar.MONTH), fechaactividad.get(Calendar.DAY_OF_MONTH),horaactividad.get(Calendar.HOUR_OF_DAY),horaactividad.get(Calendar.MINUTE));

				// -1800000 ms is minus 30 minutes. With now at 18:00, a start at 17:40 gives
				// -1200000 and is kept, while 17:20 gives -2400000 and is dropped.
				if((fechayhoraactividad.getTimeInMillis()-milisactual)>(-1800000)){
					// The four checks are independent, so a row can land in more than one list
					// when two tipo values are equal.
					if(tipo1==Integer.valueOf(da.getTipo()))
						listado1.add(da);
					if(tipo2==Integer.valueOf(da.getTipo()))
						listado2.add(da);
					if(tipo3==Integer.valueOf(da.getTipo()))
						listado3.add(da);
					if(tipo4==Integer.valueOf(da.getTipo()))
						listado4.add(da);
				}
			}

			// The loop repeats the first-row steps for every following row.
			while (c.moveToNext()) {
				DatosActividad da1=new DatosActividad();
				col=c.getColumnIndex("fecha");

				try {
					Date fecha=formatoFecha.parse(c.getString(col));
					da1.setFecha(fecha);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				col=c.getColumnIndex("hora");

				try {
					Date hora=formatoHora.parse(c.getString(col));
					da1.setHora(hora);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				col=c.getColumnIndex("titulo");
				da1.setTitulo(c.getString(col));
				col=c.getColumnIndex("texto");
				da1.setTexto(c.getString(col));
				col=c.getColumnIndex("lugar");
				da1.setLugar(c.getString(col));
				col=c.getColumnIndex("organiza");
				da1.setOrganiza(c.getString(col));
				col=c.getColumnIndex("foto1url");
				da1.setFoto1url(c.getString(col));
				col=c.getColumnIndex("foto2url");
				da1.setFoto2url(c.getString(col));
				col=c.getColumnIndex("foto3url");
				da1.setFoto3url(c.getString(col));
				col=c.getColumnIndex("foto4url");
				da1.setFoto4url(c.getString(col));
				col=c.getColumnIndex("tipo");
				da1.setTipo(c.getString(col));
				col=c.getColumnIndex("cambiada");
				da1.setCambiada(c.getInt(col));
				col=c.getColumnIndex("id");
				da1.setId(c.getInt(col));
				col=c.getColumnIndex("urlvideo");
				da1.setUrlvideo(c.getString(col));


				Calendar fechaactividad1=new GregorianCalendar();
				fechaactividad1.setTime(da1.getFecha());
				Calendar horaactividad1=new GregorianCalendar();
				horaactividad1.setTime(da1.getHora());

				// "Now minus two days" is recomputed for every row, so each row is compared against
				// the current time.
				fechahoy=GregorianCalendar.getInstance();
				fechahoy.add(Calendar.DAY_OF_MONTH,-2);

				if(fechahoy.before(fechaactividad1)){

					long milisactual=GregorianCalendar.getInstance().getTimeInMillis();
					Calendar fechayhoraactividad=new GregorianCalendar();
					fechayhoraactividad.set(fechaactividad1.get(Calendar.YEAR), fechaactividad1.get(Calendar.MONTH),fechaactividad1.get(Calendar.DAY_OF_MONTH),horaactividad1.get(Calendar.HOUR_OF_DAY),horaactividad1.get(Calendar.MINUTE));

					if((fechayhoraactividad.getTimeInMillis()-milisactual)>(-1800000)){
							if(tipo1==Integer.valueOf(da1.getTipo()))
								listado1.add(da1);
							if(tipo2==Integer.valueOf(da1.getTipo()))
								listado2.add(da1);
							if(tipo3==Integer.valueOf(da1.getTipo()))
								listado3.add(da1);
							if(tipo4==Integer.valueOf(da1.getTipo()))
								listado4.add(da1);
					}

				}
			}
		}
		c.close();

	}



	/**
	 * Builds a single summary line from the usage counters of the first statistics row, then
	 * closes the cursor.
	 */
	public void mostrarEstadisticas(){
		Cursor c=gbd.estadisticasCogerDatos();
		String cadena="";
		if(c.moveToFirst()){
			int col=c.getColumnIndex("vecesarranca");
			cadena+="Veces arranca : "+c.getString(col);
			col=c.getColumnIndex("vecesmostradoanuncio");
			cadena+=" - Veces mostrado anuncio : "+c.getString(col);
			col=c.getColumnIndex("vecespinchadoanuncio");
			cadena+=" - Veces pinchado anuncio : "+c.getString(col);


			col=c.getColumnIndex("vecespinchadoanunciogrande");
			cadena+=" - Veces pinchado grande : "+c.getString(col);
			col=c.getColumnIndex("vecesusuariomarcafavorito");
			cadena+=" - Veces marca favorito : "+c.getString(col);
			col=c.getColumnIndex("vecesusuarioampliamodulo1");
			cadena+=" - Veces modulo 1 : "+c.getString(col);
			col=c.getColumnIndex("vecesusuarioampliamodulo2");
			cadena+=" - Veces modulo 2 : "+c.getString(col);
			col=c.getColumnIndex("vecesusuarioampliamodulo3");
			cadena+=" - Veces modulo 3 : "+c.getString(col);
			col=c.getColumnIndex("vecesusuarioampliamodulo4");
			cadena+=" - Veces modulo 4 : "+c.getString(col);


		}
		c.close();
	}


	/**
	 * Arrow button for moving left: it updates the page 3 arrow image, then moves with
	 * showPrevious unless the esquelas guard on page 3 blocks it.
	 */
	public void flechaderecha(View v){
		ImageView imaaux=(ImageView) findViewById(R.id.flechaderechamodulo3);

		if(!hayesquelas){
			imaaux.setImageResource(R.drawable.flechavacia);
		} else
			imaaux.setImageResource(R.drawable.flechaderecha);
		if(pestanaactual!=3 || (pestanaactual==3 && hayesquelas)){
			viewFlipper.setInAnimation(this,
					R.anim.slide_in_from_right);
			viewFlipper.setOutAnimation(this,
					R.anim.slide_out_to_left);
			viewFlipper.showPrevious();
			pestanaactual++;
		}
	}

	/**
	 * Arrow button for moving right: always calls showNext and lowers the counter, with no check
	 * of the displayed child.
	 */
	public void flechaizquierda(View v){
		viewFlipper.setInAnimation(this,
				R.anim.slide_in_from_left);
		viewFlipper.setOutAnimation(this,
				R.anim.slide_out_to_right);
		viewFlipper.showNext();
		pestanaactual--;
	}

    /**
     * Favourites are reloaded after returning from other screens. The adapters are refreshed only
     * when the number or the ids of the favourites change.
     */
    protected void onPostResume(){
        super.onPostResume();
		// The previous list is kept by reference; this works because cogerFavoritos swaps in a new
		// list instead of changing this one.
		int antes=listadofavoritos.size();
		ArrayList<DatosActividad> anteriores=listadofavoritos;
		cogerFavoritos();

		int despues=listadofavoritos.size();
		// Compared by size first, then by id at each position. For example, [5,9] against [5,12]
		// differs at index 1, so the adapters are refreshed.
		boolean cambiados=antes!=despues;
		for(int i=0;!cambiados && i<despues;i++)
			cambiados=anteriores.get(i).getId()!=listadofavoritos.get(i).getId();

		if(cambiados){
			adaptador.actualizarFavoritos(listadofavoritos);
			adaptador2.actualizarFavoritos(listadofavoritos);
			adaptador3.actualizarFavoritos(listadofavoritos);
			adaptador4.actualizarFavoritos(listadofavoritos);

			adaptador.notifyDataSetChanged();
			adaptador2.notifyDataSetChanged();
			adaptador3.notifyDataSetChanged();
			adaptador4.notifyDataSetChanged();
		}

		// The esquelas flag is read again on each resume because it can change on other screens,
		// and the page 3 arrow image is reset to match it.
		Cursor c=gbd.informacionAplicacionCogerDatos();
        int esquelas;


        if(c.moveToFirst()){
            int col=c.getColumnIndex("esquelas");
			esquelas=c.getInt(col);
			if(esquelas==0){
				// When esquelas are off, a flipper left on the esquelas tab (child 1) goes back to
				// the first tab, so the user cannot be left on it; any other tab stays.
				hayesquelas=false;
				if(viewFlipper.getDisplayedChild()==1){
					viewFlipper.setDisplayedChild(0);
					pestanaactual=1;
				}
			} else
				hayesquelas=true;

			ImageView imaaux=(ImageView) findViewById(R.id.flechaderechamodulo3);
			if(!hayesquelas){
				imaaux.setImageResource(R.drawable.flechavacia);
			} else
				imaaux.setImageResource(R.drawable.flechaderecha);
        }
        c.close();
    }


	/**
	 * Used when the background load reports that a new version is available: it opens the update
	 * screen and closes this one.
	 */
	public void abrirNuevaActualizacion(){
		Intent i=new Intent(this,ActualizarAplicacion.class);
		startActivity(i);
		finish();
	}

	/**
	 * A Handler made with no arguments is bound to the looper of the thread that creates it. The
	 * activity is built on the main thread, so handleMessage runs there and may touch the views
	 * even though CargarSiguientesVeces posts from a background thread.
	 */
	Handler gestor = new Handler(){
		@Override
		public void handleMessage(Message m){
			Bundle b=m.getData();
			// A resultado of 1 means an update is needed; any other value carries the change
			// counts and the raw text for the ad.
			int resultado=b.getInt("resultado");


			if(resultado==1){
				abrirNuevaActualizacion();
			} else {
				numeroaltasactividades=b.getInt("numeroaltasactividades");
				numeroaltasesquelas=b.getInt("numeroaltasesquelas");
				numeroaltasinformacion=b.getInt("numeroaltasinformacion");
				numeroaltasinteresa=b.getInt("numeroaltasinteresa");
				numeromodificacionesactividades=b.getInt("numeromodificacionesactividades");
				numeromodificacionesesquelas=b.getInt("numeromodificacionesesquelas");
				numeromodificacionesinformacion=b.getInt("numeromodificacionesinformacion");
				numeromodificacionesinteresa=b.getInt("numeromodificacionesinteresa");
				// This count arrives under the key "bajaactividades", not under the field's own
				// name.
				numerobajaactividades=b.getInt("bajaactividades");

				cadenasiguientesveces=b.getString("cadena");



				notificaraltasymodificaciones();


			}
		}
	};



	/**
	 * The background table keeps the time of the last check in seconds; every resume overwrites it
	 * with now, even when no load is started.
	 */
	protected void onResume(){
		super.onResume();
		long diferencia=0;
		Cursor c=gbd.cogerDatosDatosBackground();
		if(c.moveToFirst()){

			int col=c.getColumnIndex("id");
			int idbackground=c.getInt(col);

			// The difference is in seconds. For example, 1900 s gives 31 minutes and starts a
			// load, while 1859 s gives 30 after integer division and does not. With no stored row
			// the difference stays 0 and nothing starts.
			long milis=System.currentTimeMillis()/1000;
			col=c.getColumnIndex("tiempo");

			long valortiempo=c.getLong(col);
			diferencia=milis-valortiempo;
			gbd.actualizarDatosBackground(idbackground,milis);
		}
		c.close();

		// Si han pasado mas de 30 minutos se buscan datos nuevos en segundo plano
		if((diferencia/60)>30){

			// idaplicacion stays 0 when the application-info table has no row.
			int idaplicacion = 0;
			Cursor c2=gbd.informacionAplicacionCogerDatos();
			if(c2.moveToFirst()){
				int col=c2.getColumnIndex("idaplicacion");
				idaplicacion=c2.getInt(col);
			}
			c2.close();

			CargarSiguientesVeces csv= new CargarSiguientesVeces(gestor, idaplicacion, this,2);
			Thread th1=new Thread(csv);
			th1.start();



		}
	}

	/**
	 * Runs on the main thread through gestor. It always replaces the stored ad with the one parsed
	 * from cadenasiguientesveces and reloads the banner, and it rebuilds the four lists only when
	 * the load reported changes.
	 */
	public void notificaraltasymodificaciones(){

		//Aqui se borran todos los datos de los anuncios



		gbd.borrarDatosNuevasAcciones();

		// Deletes ad rows until the table reports empty, so exactly the one parsed ad remains
		// after the insert.
		while(!gbd.datosAnuncioEstaVacia()){
			gbd.datosaAnunciosBorrarDatos();
		}

		ProcesarJSON pjson=new ProcesarJSON(this);
		DatosAnunciosBean datosAnuncio=pjson.procesarJSONAnuncio(cadenasiguientesveces);

		gbd.datosAnuncioInsertar(datosAnuncio.getImagenbanner(), datosAnuncio.getImagenanuncio(), datosAnuncio.getUrl(), datosAnuncio.getIdbanner());


		// Tipo ids are not read again here, so the lists are rebuilt with the type ids read in
		// onCreate.
		if(numeroaltasactividades>0 || numeroaltasesquelas>0 || numeroaltasinformacion>0 || numeroaltasinteresa>0 || numeromodificacionesactividades>0 || numeromodificacionesesquelas>0 || numeromodificacionesinformacion>0 || numeromodificacionesinteresa>0 || numerobajaactividades>0){
			// Fresh lists are created before rellenarDatos because it only appends; reusing the
			// old lists would duplicate every row.
			listado1=new ArrayList<DatosActividad>();
			listado2=new ArrayList<DatosActividad>();
			listado3=new ArrayList<DatosActividad>();
			listado4=new ArrayList<DatosActividad>();

			listadofavoritos=new ArrayList<DatosActividad>();

			rellenarDatos();
			cogerFavoritos();
			adaptador.notifyDataSetChanged();
			adaptador2.notifyDataSetChanged();
			adaptador3.notifyDataSetChanged();
			adaptador4.notifyDataSetChanged();
			lista1.invalidateViews();
			lista2.invalidateViews();
			lista3.invalidateViews();
			lista4.invalidateViews();




			   // New adapters are built over the new lists and the new favourites, because the old
			   // adapters still hold the lists that were replaced.
			   adaptador=new AdaptadorActividades(listado1,this,R.color.LetrasAzules,listadofavoritos);
		       lista1.setAdapter(adaptador);

			 	   adaptador2=new AdaptadorActividades(listado2,this,R.color.LetrasVerdes,listadofavoritos);
			       lista2.setAdapter(adaptador2);

				   adaptador3=new AdaptadorActividades(listado3,this,R.color.LetrasGranates,listadofavoritos);
			       lista3.setAdapter(adaptador3);

				   adaptador4=new AdaptadorActividades(listado4,this,R.color.LetrasNaranjas,listadofavoritos);
			       lista4.setAdapter(adaptador4);


			Toast.makeText(this, "Se han cargado nuevos datos", Toast.LENGTH_LONG).show();
		}






		// The banner is read back from the table just written, so it shows the newly inserted ad,
		// and the "shown" counter goes up again.
		Cursor c=gbd.datosAnuncioCogerDatos();
		DatosAnunciosBean datosAnuncio2=new DatosAnunciosBean();
	   if(c.moveToFirst()){
		   int col=c.getColumnIndex("url");
		   datosAnuncio2.setUrl(c.getString(col));
		   col=c.getColumnIndex("imagenbanner");
		   datosAnuncio2.setImagenbanner(c.getString(col));
	   }
		c.close();
		bannerlistadoactividades=(ImageView) findViewById(R.id.bannerlistadoactividades);
		Picasso.with(this)
				.load(DIRECCIONBASE+datosAnuncio2.getImagenbanner()).into(bannerlistadoactividades);
		gbd.actualizarVecesMostradoAnuncio();
	}
}
