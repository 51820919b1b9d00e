/*
 * Binds the user's favourite activities to list rows, each row carrying a remove icon. As in the
 * activities adapter, the type name is read from the local database by the numeric tipo, and the
 * photo comes from a base address chosen by the stored density. The holder also records the type a
 * view was inflated for, so a recycled view of another type is inflated again rather than reused.
 * Clicking the icon deletes the favourite in the database, removes it from the in-memory list and
 * redraws the rows.
 */
package com.lorlavio.murchante;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlavio.falces.beans.DatosActividad;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdaptadorFavoritos extends BaseAdapter {

	private ArrayList<DatosActividad> listado;
	private Context contexto;
	/**
	 * Static and shared by every instance; it only holds the activity being bound in the current
	 * getView call.
	 */
	private static DatosActividad aux;
	private LayoutInflater li;
	
	//Picasso
	// Direcciones base
	private final String DIRECCIONBASE_MDPI = "http://www.noticias-locales.example/gestion/actividades/medianas/mdpi/";
	private final String DIRECCIONBASE_HDPI = "http://www.noticias-locales.example/gestion/actividades/medianas/hdpi/";
	private final String DIRECCIONBASE_XHDPI = "http://www.noticias-locales.example/gestion/actividades/medianas/xhdpi/";
	private final String DIRECCIONBASE_XXHDPI = "http://www.noticias-locales.example/gestion/actividades/medianas/xxhdpi/";

	Handler gestor = new Handler() {

	};


	//Constructor que inicilizará las variables con los datos pasados como parámetro
	public AdaptadorFavoritos(ArrayList<DatosActividad> lista,
			Context contexto) {

		this.listado = lista;
		this.contexto = contexto;
		this.li = LayoutInflater.from(contexto);
	}

	//Devolverá el número de elementos del listado.
	@Override
	public int getCount() {
		return listado.size();

	}


	//Devolverá el elemento existente en una posición indicada.
	@Override
	public Object getItem(int position) {
		return listado.get(position);

	}

	//Devolverá el id del elemento de una posición dada. En nuestro caso coincide con la posición.
	@Override
	public long getItemId(int position) {
		return position;

	}

	//Contendrá un objeto ViewHolder que mantendrá la referencia a las vistas de nuestro layout.
	private class Contenedor {
		TextView fecha;
		TextView hora;
		TextView titulo;
		TextView texto;
		TextView lugar;
		TextView organiza;
		ImageView imagenVista;
		ImageView quitarfavorito;
		/**
		 * Type name this view was inflated for; getView compares it before reusing a recycled
		 * view.
		 */
		String tipo;

	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Contenedor c;

		c = new Contenedor();

		GestionBD gbd = new GestionBD(contexto);

		DatosActividad auxda = (DatosActividad) getItem(position);
		String tipo = "";
		// tipo is parsed as a type id; if no row is found, tipo stays empty and the default layout
		// is used.
		Cursor auxc = gbd.cogerTipoPorId(Integer.valueOf(auxda.getTipo()));
		if (auxc.moveToFirst()) {
			int col = auxc.getColumnIndex("tipo");
			tipo = auxc.getString(col);
		}
		auxc.close();

		//Si es la primera vez que se muestra la vista, o la reciclada es de otro tipo, se carga el layout correspondiente
		if (convertView == null || !tipo.equals(((Contenedor) convertView.getTag()).tipo)) {
			//Se inicializa la vista
			if (tipo.length() != 0) {
				// Three type names have their own layout here; an empty name falls back to
				// lineaactividades.
				if (tipo.equals("Actividades")) {
					convertView = li.inflate(R.layout.lineaactividades, null);
				}

				if (tipo.equals("Interesante")) {
					convertView = li.inflate(R.layout.lineainteresante, null);
				}

				if (tipo.equals("Informacion")) {
					convertView = li.inflate(R.layout.lineainformacion, null);
				}
			} else {
				convertView = li.inflate(R.layout.lineaactividades, null);
			}


			//Conectamos con los datos que mostremos del layout

			c.fecha = (TextView) convertView.findViewById(R.id.fecha);
			c.hora = (TextView) convertView.findViewById(R.id.hora);
			c.titulo = (TextView) convertView.findViewById(R.id.titulo);
			c.texto = (TextView) convertView.findViewById(R.id.texto);
			c.lugar = (TextView) convertView.findViewById(R.id.lugar);
			c.organiza = (TextView) convertView.findViewById(R.id.organiza);
			c.imagenVista = (ImageView) convertView.findViewById(R.id.imagenlista);
			// The remove button is the agregarfavorito view, set once to the remove image when the
			// row is inflated.
			c.quitarfavorito = (ImageView) convertView.findViewById(R.id.agregarfavorito);
			c.quitarfavorito.setImageResource(R.drawable.quitarfavorito);
			c.tipo = tipo;

			convertView.setTag(c);
		} else {
			c = (Contenedor) convertView.getTag();
		}

		//Holder pattern

		aux = listado.get(position);
		SimpleDateFormat formateador = new SimpleDateFormat("EEEE dd.MMM.yyyy", new Locale("es", "ES"));

		SimpleDateFormat formatearhora = new SimpleDateFormat("HH:mm");
		
		// Date and time are joined, as in "Miércoles 05... - 18:30", and shown only for rows other
		// than Informacion.
		String cadena=formateador.format(aux.getFecha()) + " - " + formatearhora.format(aux.getHora());
		char[] caracteres=cadena.toCharArray();
		
		caracteres[0]=Character.toUpperCase(caracteres[0]);
		String cadena1=new String(caracteres);

		// Traduce al castellano los nombres de los días
		cadena1 = cadena1.replaceAll("Monday", "Lunes");
		cadena1 = cadena1.replaceAll("Tuesday", "Martes");
		cadena1 = cadena1.replaceAll("Wednesday", "Miércoles");
		cadena1 = cadena1.replaceAll("Thursday", "Jueves");
		cadena1 = cadena1.replaceAll("Friday", "Viernes");
		cadena1 = cadena1.replaceAll("Saturday", "Sábado");
		cadena1 = cadena1.replaceAll("Sunday", "Domingo");

		if (!tipo.equals("Informacion")) {
			c.fecha.setText(cadena1);
			c.hora.setText(formatearhora.format(aux.getHora()) + " h.");
		}

		c.titulo.setText(aux.getTitulo().toUpperCase());

		// All types, Informacion included, get the text cut to 100 trimmed characters plus "...".
		if (aux.getTexto().length() > 100) {
			c.texto.setText(aux.getTexto().substring(0, 100).trim() + "...");
		} else {
			c.texto.setText(aux.getTexto());
		}
		if (tipo.equals("Actividades")) {
			c.lugar.setText("Lugar : " + aux.getLugar());
			// Visibility is set again because the Interesante branch hides this view.
			c.organiza.setVisibility(View.VISIBLE);
			c.organiza.setText("Organiza : " + aux.getOrganiza());
		}

		if (tipo.equals("Interesante")) {
			c.lugar.setText("Informa : " + aux.getOrganiza());
			c.organiza.setVisibility(View.INVISIBLE);
		}

		// The position is captured at bind time; after the removal, actualizar rebinds every row,
		// so the captured positions are refreshed.
		c.quitarfavorito.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = listado.get(position).getId();
				GestionBD gbd = new GestionBD(contexto);
				gbd.datosFavoritosEliminar(id);
				gbd.borrarNotificacion(id);

				Toast.makeText(contexto,"Se ha eliminado la actividad de favoritos.",Toast.LENGTH_SHORT).show();
				listado.remove(position);
				actualizar();
			}
		});

		// An empty foto1url clears the image; otherwise the "resolucion" preference must be
		// stored, and an unknown value falls back to the mdpi base.
		if (aux.getFoto1url().length()>0){
			SharedPreferences preferencias = contexto.getSharedPreferences("preferencias",Context.MODE_PRIVATE);
			String resolucion = preferencias.getString("resolucion", null);

			if (resolucion.equals("mdpi")){
				Picasso.with(contexto)
				.load(DIRECCIONBASE_MDPI + aux.getFoto1url())
				.into(c.imagenVista);		
			}else if(resolucion.equals("hdpi")){
				Picasso.with(contexto)
				.load(DIRECCIONBASE_HDPI + aux.getFoto1url())
				.into(c.imagenVista);	
			}else if(resolucion.equals("xhdpi")){
				Picasso.with(contexto)
				.load(DIRECCIONBASE_XHDPI + aux.getFoto1url())
				.into(c.imagenVista);	
			}else if(resolucion.equals("xxhdpi")){
				Picasso.with(contexto)
				.load(DIRECCIONBASE_XXHDPI + aux.getFoto1url())
				.into(c.imagenVista);
			}else{
				Picasso.with(contexto)
				.load(DIRECCIONBASE_MDPI + aux.getFoto1url())
				.into(c.imagenVista);		
			}
		} else {
			// A recycled row must not keep the photo of the favourite it showed before.
			Picasso.with(contexto).cancelRequest(c.imagenVista);
			c.imagenVista.setImageDrawable(null);
		}

		return convertView;
	}

	/**
	 * Redraws the list after listado has been changed in place.
	 */
	public void actualizar() {
		notifyDataSetChanged();
	}
}
