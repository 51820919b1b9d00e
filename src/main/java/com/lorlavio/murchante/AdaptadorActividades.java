/*
 * Binds a list of activities to list rows, giving each row a layout, colours and labels that
 * depend on the activity's type name. getView reads that name from the local database by the
 * numeric tipo, picks a layout, fills texts and the date, and loads the first photo with Picasso
 * from a base address chosen by the stored screen density. The heart icon writes the favourite
 * change to the database, reloads listadofavoritos from it and calls notifyDataSetChanged, so
 * every row redraws with the right icon. The row being bound and the database helper are kept in
 * static fields shared by every instance.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlavio.falces.beans.DatosActividad;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdaptadorActividades extends BaseAdapter {

	private ArrayList<DatosActividad> listado;
	private Context contexto;
	/**
	 * Static, so it is shared by every adapter instance; it only holds the activity of the row
	 * being bound in the current getView call.
	 */
	private static DatosActividad aux;
	private int colorTexto;
	/**
	 * May be null, in which case no activity counts as a favourite; entries are matched by id
	 * only.
	 */
	private  ArrayList<DatosActividad> listadofavoritos;

	private LayoutInflater li;
	/**
	 * Replaced on every getView and every click; cogerFavoritos uses whichever instance was stored
	 * last.
	 */
	private static GestionBD gbd;

	// Picasso
	// Direcciones base
	private final String DIRECCIONBASE_MDPI = "http://www.noticias-locales.example/gestion/actividades/medianas/mdpi/";
	/**
	 * The stored preference "resolucion" picks one of these four bases and foto1url is appended;
	 * an unknown value falls back to the mdpi base.
	 */
	private final String DIRECCIONBASE_HDPI = "http://www.noticias-locales.example/gestion/actividades/medianas/hdpi/";
	private final String DIRECCIONBASE_XHDPI = "http://www.noticias-locales.example/gestion/actividades/medianas/xhdpi/";
	private final String DIRECCIONBASE_XXHDPI = "http://www.noticias-locales.example/gestion/actividades/medianas/xxhdpi/";

	Handler gestor = new Handler() {

	};

	// Constructor que inicilizará las variables con los datos pasados como
	// parámetro
	public AdaptadorActividades(ArrayList<DatosActividad> lista,
			Context contexto, int colortextofecha,ArrayList<DatosActividad> listadofavoritos) {

		this.listado = lista;
		this.contexto = contexto;
		this.li = LayoutInflater.from(contexto);
		this.colorTexto = colortextofecha;
		this.listadofavoritos=listadofavoritos;

	}

	// Devolverá el número de elementos del listado.
	@Override
	public int getCount() {
		return listado.size();

	}

	// Devolverá el elemento existente en una posición indicada.
	@Override
	public Object getItem(int position) {
		return listado.get(position);

	}

	// Devolverá el id del elemento de una posición dada. En nuestro caso
	// coincide con la posición.
	@Override
	public long getItemId(int position) {
		return position;

	}

	// Contendrá un objeto ViewHolder que mantendrá la referencia a las vistas
	// de nuestro layout.
	private class Contenedor {
		/**
		 * Fields the chosen layout lacks stay null: agregarfavorito for Esquelas and Informacion
		 * rows, lugar for Informacion rows.
		 */
		TextView fecha;
		TextView hora;
		TextView titulo;
		TextView texto;
		TextView lugar;
		TextView organiza;
		ImageView imagenVista;
		Button favorito;
		ImageView agregarfavorito;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Contenedor c;

		c = new Contenedor();

		gbd = new GestionBD(contexto);

		DatosActividad auxda = (DatosActividad) getItem(position);
		String tipo = "";
		// tipo is parsed as a type id; if the query finds no row, tipo stays empty and the default
		// layout is used.
		Cursor auxc = gbd.cogerTipoPorId(Integer.valueOf(auxda.getTipo()));
		if (auxc.moveToFirst()) {
			int col = auxc.getColumnIndex("tipo");
			tipo = auxc.getString(col);
		}
		auxc.close();

		// Si es la primera vez que se muestra la vista, se carga el layout
		// correspondiente
		if (convertView == null) {
			// Se inicializa la vista
			if (tipo.length() != 0) {
				// Each of the four type names has its own layout; an empty name falls back to
				// lineaactividades.
				if (tipo.equals("Actividades")) {
					convertView = li.inflate(R.layout.lineaactividades, null);
				}

				if (tipo.equals("Interesante")) {
					convertView = li.inflate(R.layout.lineainteresante, null);
				}

				if (tipo.equals("Esquelas")) {
					convertView = li.inflate(R.layout.lineaesquelas, null);
				}

				if (tipo.equals("Informacion")) {
					convertView = li.inflate(R.layout.lineainformacion, null);
				}
			} else {
				convertView = li.inflate(R.layout.lineaactividades, null);
			}

			// Conectamos con los datos que mostremos del layout

			c.fecha = (TextView) convertView.findViewById(R.id.fecha);
			c.hora = (TextView) convertView.findViewById(R.id.hora);
			c.titulo = (TextView) convertView.findViewById(R.id.titulo);
			c.texto = (TextView) convertView.findViewById(R.id.texto);
			c.organiza = (TextView) convertView.findViewById(R.id.organiza);
			c.imagenVista = (ImageView) convertView
					.findViewById(R.id.imagenlista);

			// Only these rows have a favourite icon, which is the same condition the click handler
			// below checks.
			if (!tipo.equals("Esquelas") && !tipo.equals("Informacion")) {
				c.agregarfavorito = (ImageView) convertView
						.findViewById(R.id.agregarfavorito);
			}

			if (!tipo.equals("Informacion")) {
				c.lugar = (TextView) convertView.findViewById(R.id.lugar);
				c.organiza = (TextView) convertView.findViewById(R.id.organiza);
			}

			convertView.setTag(c);
		} else {
			// A recycled view reuses the holder saved when it was inflated; the layout is not
			// chosen again on this path.
			c = (Contenedor) convertView.getTag();
		}

		// Holder pattern

		aux = listado.get(position);

		// A changed activity (cambiada 1) gets the light colour of its type; the white branch also
		// clears a tint left on a recycled row.
		if(aux.getCambiada()==1){		
			
			if (tipo.equals("Actividades")){
				convertView.setBackgroundColor(contexto.getResources().getColor(R.color.FondoAzulClaro));
			}
			
			else if (tipo.equals("Interesante")){
				convertView.setBackgroundColor(contexto.getResources().getColor(R.color.FondoNaranjaClaro));
			}
			
			else if (tipo.equals("Informacion")){
				convertView.setBackgroundColor(contexto.getResources().getColor(R.color.FondoVerdeClaro));
			}
			
			else if (tipo.equals("Esquelas")){
				convertView.setBackgroundColor(contexto.getResources().getColor(R.color.FondoGranateClaro));
			}
			
		}else{
			convertView.setBackgroundColor(contexto.getResources().getColor(R.color.FondoBlanco));
		}


		if (!tipo.equals("Informacion")) {
			// Spanish day and month names.
			SimpleDateFormat formateador = new SimpleDateFormat(
					"EEEE dd.MMM.yyyy", new Locale("es", "ES"));

			SimpleDateFormat formatearhora = new SimpleDateFormat(
					"HH:mm");
			// 24-hour format, so 6:30 pm shows as "18:30 h.".
			c.hora.setText(formatearhora.format(aux.getHora()) + " h.");

			String cadena = formateador.format(aux.getFecha());
			char[] caracteres = cadena.toCharArray();
			// Capitalises the first letter, so "miércoles 05..." becomes "Miércoles 05..."; the
			// replacements below only take effect if the platform produced English day names.
			caracteres[0] = Character.toUpperCase(caracteres[0]);
			String cadena1 = new String(caracteres);

			// Traduce al castellano los nombres de los días
			cadena1 = cadena1.replaceAll("Monday", "Lunes");
			cadena1 = cadena1.replaceAll("Tuesday", "Martes");
			cadena1 = cadena1.replaceAll("Wednesday", "Miércoles");
			cadena1 = cadena1.replaceAll("Thursday", "Jueves");
			cadena1 = cadena1.replaceAll("Friday", "Viernes");
			cadena1 = cadena1.replaceAll("Saturday", "Sábado");
			cadena1 = cadena1.replaceAll("Sunday", "Domingo");

			c.fecha.setText(cadena1);
		}

		c.titulo.setText(aux.getTitulo().toUpperCase());

		if (!tipo.equals("Informacion")) {
			String auxtexto = aux.getTexto();
			// Long texts are cut to their first 100 characters, trimmed, and given "..."; a
			// 150-character text therefore shows at most 103 characters.
			if (auxtexto.length() > 100) {
				auxtexto = auxtexto.substring(0, 100).trim() + "...";
				c.texto.setText(auxtexto);
			} else {
				c.texto.setText(auxtexto);
			}
		}

		if (tipo.equals("Actividades")) {
			c.organiza.setText("Organiza : " + aux.getOrganiza());
			c.lugar.setText("Lugar : " + aux.getLugar());
		}

		// Interesante rows show the organiser in the lugar view under "Informa" and hide the
		// organiza view.
		if (tipo.equals("Interesante")) {
			c.lugar.setText("Informa : " + aux.getOrganiza());
			c.organiza.setVisibility(View.INVISIBLE);
		}

		// Esquelas rows use organiza for the funeral home and lugar for the church, shown in the
		// opposite views.
		if (tipo.equals("Esquelas")) {
			c.lugar.setText("Tanatorio : " + aux.getOrganiza());
			c.organiza.setText("Iglesia : " + aux.getLugar());
		}


		if (aux.getFoto1url().length() > 0) {

			SharedPreferences preferencias = contexto.getSharedPreferences("preferencias",Context.MODE_PRIVATE);
			// Defaults to null, so the preference must be stored before any row with a photo is
			// drawn, because equals is called on it.
			String resolucion = preferencias.getString("resolucion", null);

			// Example: "xhdpi" with foto1url "a.jpg" loads the xhdpi base followed by "a.jpg".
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
			// A recycled row must not keep the photo of the activity it showed before.
			Picasso.with(contexto).cancelRequest(c.imagenVista);
			c.imagenVista.setImageDrawable(null);
		}

		if (!tipo.equals("Esquelas") && !tipo.equals("Informacion")) {
			// The position is captured at bind time and the item is read from listado when
			// clicked. An existing favourite has its favourite row and notification deleted.
			// Otherwise the usage counter is updated and a favourite is inserted.
			c.agregarfavorito.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = listado.get(position).getId();
					// The new helper is stored in the static field, which cogerFavoritos then
					// reads.
					gbd = new GestionBD(contexto);
					if (buscarEnFavoritos(listado.get(position).getId())) {
						gbd.datosFavoritosEliminar(id);
						gbd.borrarNotificacion(id);

						Toast.makeText(contexto,
								"Se ha eliminado de favoritos.",
								Toast.LENGTH_SHORT).show();

					} else {
						gbd.actualizarVecesUsuarioMarcaFavorito();
						gbd.datosFavoritosInsertar(id);

						Toast.makeText(contexto,
								"Se ha añadido la actividad a favoritos.",
								Toast.LENGTH_SHORT).show();
					}
					// The list is reloaded from the database before redrawing, so
					// buscarEnFavoritos sees the change when the icons are chosen again.
					cogerFavoritos();
					notifyDataSetChanged();
				}
			});

			// The icon shows the remove image when the activity is already a favourite, and the
			// add image otherwise.
			if (buscarEnFavoritos(listado.get(position).getId())) {
				c.agregarfavorito.setImageResource(R.drawable.quitarfavorito);
			} else {
				c.agregarfavorito.setImageResource(R.drawable.agregarfavorito);
			}
		}

		return convertView;
	}

	/**
	 * Linear scan by id that stops at the first match; a null list gives false.
	 */
	public boolean buscarEnFavoritos(int idactividad) {
		boolean encontrado = false;

		if (this.listadofavoritos != null) {
			for (int i = 0; (i < listadofavoritos.size()) && !encontrado; i++) {
				if (listadofavoritos.get(i).getId() == idactividad) {
					encontrado = true;
				}
			}
		}

		return encontrado;
	}

	/**
	 * Rebuilds the favourites list from the favourites table: for each row it reads idactividad
	 * and loads the full activity through cogerUnaActividad. An empty table gives an empty list,
	 * not null.
	 */
	private void cogerFavoritos() {
		listadofavoritos = new ArrayList<DatosActividad>();
		Cursor c = gbd.favoritosCogerDatos();
		if (c.moveToFirst()) {
			int col = c.getColumnIndex("idactividad");
			int idactividad = c.getInt(col);

			listadofavoritos.add(gbd.cogerUnaActividad(idactividad));

			while (c.moveToNext()) {
				col = c.getColumnIndex("idactividad");
				idactividad = c.getInt(col);
				listadofavoritos.add(gbd.cogerUnaActividad(idactividad));
			}

		}

		c.close();
	}

	/**
	 * Only replaces the reference; rows already drawn keep their icons until the adapter redraws.
	 */
	public void actualizarFavoritos(ArrayList<DatosActividad> listadofavoritos) {
		this.listadofavoritos = listadofavoritos;
	}
}
