/*
 * Turns a list of activities into ListView rows whose layout, tint and labels depend on a type
 * name looked up in the database for each item. getView reads that type through GestionBD and, for
 * a new row, inflates the matching layout and caches its views in a Contenedor stored as the row
 * tag. It then fills in the date, time, title, shortened text and labels, and loads a photo with
 * Picasso from a base URL chosen by screen density. Rows of types other than Esquelas and
 * Informacion get a favourite toggle. The toggle writes to the database, reloads listadofavoritos
 * through cogerFavoritos and redraws the list. buscarEnFavoritos matches ids against
 * listadofavoritos, which callers can also replace through actualizarFavoritos.
 */
package com.lorlavio.falces;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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

/*
* ADAPTADOR QUE SE ENCARGA DE PROCESAR LOS DATOS DE LAS ACTIVIDADES
* Y PREPARAR UN FORMATO PARA PODER SER MOSTRADO SIN PROBLEMAS EN EL LISTVIEW.ESTA CLASE ES LLAMADA
* CADA VEZ QUE APARECE UNA NUEVA LÍNEA EN EL LISTVIEW,COMPRUEBA EL TIPO DE LA ACTIVIDAD,Y MUESTRA
* LA LINEALAYOUT ADECUADA.
*
* */


public class AdaptadorActividades extends BaseAdapter {
    private Context contexto;
    private LayoutInflater li;
    private int colorTexto;
    /**
     * Static, so all adapter instances share it; getView sets it to the item being drawn before
     * filling the row.
     */
    private static DatosActividad aux;
    /**
     * Static and replaced by a new GestionBD on each getView call and on each favourite click;
     * cogerFavoritos uses whichever instance was set last.
     */
    private static GestionBD gbd;
    /**
     * listado gives the rows in order; listadofavoritos is only searched by id to pick the
     * favourite icon and toggle action, and may be null, which buscarEnFavoritos treats as empty.
     */
    private ArrayList<DatosActividad> listado, listadofavoritos;
    /**
     * Base URLs per screen density; the "resolucion" preference picks one, and the photo file name
     * from getFoto1url is appended to it.
     */
    private final String DIRECCIONBASE_MDPI = "http://www.portal-eventos.example/gestion/actividades/medianas/mdpi/";
    private final String DIRECCIONBASE_HDPI = "http://www.portal-eventos.example/gestion/actividades/medianas/hdpi/";
    private final String DIRECCIONBASE_XHDPI = "http://www.portal-eventos.example/gestion/actividades/medianas/xhdpi/";
    private final String DIRECCIONBASE_XXHDPI = "http://www.portal-eventos.example/gestion/actividades/medianas/xxhdpi/";
    Handler gestor = new Handler() {
    };

    public AdaptadorActividades(ArrayList<DatosActividad> listado, Context c, int color, ArrayList<DatosActividad> listadofavoritos) {
        this.listado = listado;
        this.contexto = c;
        this.li = LayoutInflater.from(c);
        this.colorTexto = color;
        this.listadofavoritos = listadofavoritos;
    }

    @Override
    public int getCount() {
        return listado.size();
    }

    @Override
    public Object getItem(int position) {
        return listado.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the row position, not the activity's getId().
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Contenedor c = new Contenedor();
        gbd = new GestionBD(contexto);
        DatosActividad auxda = (DatosActividad) getItem(position);
        String tipo = "";

        //ahora que hemos tomado la actividad como DatosActividad podemos saber que tipo es
        Cursor auxc = gbd.cogerTipoPorId(Integer.valueOf(auxda.getTipo()));
        // The type stays empty if the query returns no row, and an empty type falls back to the
        // lineaactividades layout below.
        if (auxc.moveToFirst()) {
            int col = auxc.getColumnIndex("tipo");
            tipo = auxc.getString(col);
        }
        auxc.close();
        // Only a new row gets a layout chosen by type; a recycled row keeps the layout and holder
        // it was created with.
        if (convertView == null) {
            if (tipo.length() != 0) {
                if (tipo.equals("Actividades"))
                    convertView = li.inflate(R.layout.lineaactividades, null);

                if (tipo.equals("Interesante"))
                    convertView = li.inflate(R.layout.lineainteresante, null);

                if (tipo.equals("Esquelas"))
                    convertView = li.inflate(R.layout.lineaesquelas, null);

                if (tipo.equals("Informacion"))
                    convertView = li.inflate(R.layout.lineainformacion, null);


            } else {
                convertView = li.inflate(R.layout.lineaactividades, null);
            }

            c.fecha = (TextView) convertView.findViewById(R.id.fecha);
            c.hora = (TextView) convertView.findViewById(R.id.hora);
            c.titulo = (TextView) convertView.findViewById(R.id.titulo);
            c.texto = (TextView) convertView.findViewById(R.id.texto);
            c.organiza = (TextView) convertView.findViewById(R.id.organiza);
            c.imagenVista = (ImageView) convertView.findViewById(R.id.imagenlista);
            // Esquelas and Informacion rows leave agregarfavorito null, and the favourite block at
            // the end is skipped for the same two types.
            if ((!tipo.equals("Esquelas")) && (!tipo.equals("Informacion"))) {
                c.agregarfavorito = (ImageView) convertView.findViewById(R.id.agregarfavorito);
            }
            if (!tipo.equals("Informacion")) {
                c.lugar = (TextView) convertView.findViewById(R.id.lugar);
                c.organiza = (TextView) convertView.findViewById(R.id.organiza);
            }
            convertView.setTag(c);
        } else c = (Contenedor) convertView.getTag();

        aux = listado.get(position);

        // When getCambiada() equals 1, the row is tinted with its type's light colour; any other
        // value resets it to white, so a recycled row drops an earlier tint.
        if (aux.getCambiada() == 1) {
            if (tipo.equals("Actividades")) {
                convertView.setBackgroundColor(contexto.getResources().getColor(R.color.FondoAzulClaro));
            } else if (tipo.equals("Interesante")) {
                convertView.setBackgroundColor(contexto.getResources().getColor(R.color.FondoNaranjaClaro));
            } else if (tipo.equals("Informacion")) {
                convertView.setBackgroundColor(contexto.getResources().getColor(R.color.FondoVerdeClaro));
            } else if (tipo.equals("Esquelas")) {
                convertView.setBackgroundColor(contexto.getResources().getColor(R.color.FondoGranateClaro));
            }
        } else {
            convertView.setBackgroundColor(contexto.getResources().getColor(R.color.FondoBlanco));
        }

        if (!tipo.equals("Informacion")) {
            // The formatter gives Spanish names and the first character is upper-cased, so
            // "lunes 05.ene.2015" becomes "Lunes 05.ene.2015".
            SimpleDateFormat formateador = new SimpleDateFormat("EEEE dd.MMM.yyyy", new Locale("es", "ES"));
            SimpleDateFormat formatearhora = new SimpleDateFormat("HH:mm");
            // The time is shown in 24-hour form with a suffix, so 9:05 becomes "09:05 h.".
            c.hora.setText(formatearhora.format(aux.getHora()) + " h.");
            String cadena = formateador.format(aux.getFecha());
            char[] caracteres = cadena.toCharArray();
            caracteres[0] = Character.toUpperCase(caracteres[0]);
            String cadena1 = new String(caracteres);
            //ahora reemplazar los dias
            cadena1 = cadena1.replaceAll("Monday", "Lunes").replaceAll("Tuesday", "Martes").replaceAll("Wednesday", "Miércoles").replaceAll("Thursday", "Jueves").replaceAll("Friday", "Viernes").replaceAll("Saturday", "Sábado").replaceAll("Sunday", "Domingo");
            c.fecha.setText(cadena1);
        }
        c.titulo.setText(aux.getTitulo().toUpperCase());

        if (!tipo.equals("Informacion")) {
            String auxtexto = aux.getTexto();
            // For example, a 180-character text keeps its first 100 characters, drops trailing
            // spaces and gets "..." appended; a text of 100 characters or fewer is shown whole.
            if (auxtexto.length() > 100) {
                auxtexto = auxtexto.substring(0, 100).trim() + "...";
            }

            c.texto.setText(auxtexto);
        }

        if (tipo.equals("Actividades")) {
            c.organiza.setText("Organiza : " + aux.getOrganiza());
            c.lugar.setText("Lugar : " + aux.getLugar());
        }

        // Interesante shows getOrganiza() under "Informa" and hides organiza, which keeps its
        // layout space.
        if (tipo.equals("Interesante")) {
            c.lugar.setText("Informa : " + aux.getOrganiza());
            c.organiza.setVisibility(View.INVISIBLE);
        }

        // Esquelas reuses both label fields: lugar shows getOrganiza() as the tanatorio, and
        // organiza shows getLugar() as the church.
        if (tipo.equals("Esquelas")) {
            c.lugar.setText("Tanatorio : " + aux.getOrganiza());
            c.organiza.setText("Iglesia : " + aux.getLugar());
        }


        if (aux.getFoto1url().length() > 0) {
            SharedPreferences prefs = contexto.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
            // A missing preference reads as "", which falls through to the mdpi branch like any
            // unknown value.
            String resol = prefs.getString("resolucion", "");

            if (resol.equals("mdpi")) {
                Picasso.with(contexto).load(DIRECCIONBASE_MDPI + aux.getFoto1url()).into(c.imagenVista);
            } else if (resol.equals("hdpi")) {
                Picasso.with(contexto).load(DIRECCIONBASE_HDPI + aux.getFoto1url()).into(c.imagenVista);
            } else if (resol.equals("xhdpi")) {
                Picasso.with(contexto).load(DIRECCIONBASE_XHDPI + aux.getFoto1url()).into(c.imagenVista);
            } else if (resol.equals("xxhdpi")) {
                Picasso.with(contexto).load(DIRECCIONBASE_XXHDPI + aux.getFoto1url()).into(c.imagenVista);
            } else {
                //cualquier otra resolución se carga en mdpi
                Picasso.with(contexto).load(DIRECCIONBASE_MDPI + aux.getFoto1url()).into(c.imagenVista);
            }
        } else {
            // A recycled row must not keep the photo of the activity it showed before.
            Picasso.with(contexto).cancelRequest(c.imagenVista);
            c.imagenVista.setImageDrawable(null);
        }

        if ((!tipo.equals("Esquelas")) && (!tipo.equals("Informacion"))) {
            // The listener is set again on every bind, so a recycled button always acts on the
            // position it now shows.
            c.agregarfavorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = listado.get(position).getId();
                    gbd = new GestionBD(contexto);
                    // comprobar si está en favoritos para quitarlo
                    if (buscarEnFavoritos(listado.get(position).getId())) {
                        gbd.datosFavoritosEliminar(id);
                        gbd.borrarNotificacion(id);
                        Toast.makeText(contexto, "Se ha eliminado de favoritos.", Toast.LENGTH_SHORT).show();
                    } else {//en caso contrario añadirlo.
                        gbd.actualizarVecesUsuarioMarcaFavorito();
                        gbd.datosFavoritosInsertar(id);
                        Toast.makeText(contexto, "Se ha añadido la actividad a favoritos.", Toast.LENGTH_SHORT).show();
                    }
                    // Reloading from the database and then notifying makes every visible row
                    // recompute its icon through buscarEnFavoritos.
                    cogerFavoritos();
                    notifyDataSetChanged();
                }
            });


            // The quitarfavorito icon marks an activity already in favourites; agregarfavorito is
            // shown otherwise.
            if (buscarEnFavoritos(listado.get(position).getId())) {
                c.agregarfavorito.setImageResource(R.drawable.quitarfavorito);
            } else {
                c.agregarfavorito.setImageResource(R.drawable.agregarfavorito);
            }
        }
        return convertView;
    }

    /**
     * Linear scan that stops at the first matching id; returns false for a null list or an id that
     * is not present.
     */
    public boolean buscarEnFavoritos(int idactividad) {
        boolean encontrado = false;
        int i = 0;
        if (listadofavoritos != null) {
            while ((i < listadofavoritos.size()) && (!encontrado)) {
                if (listadofavoritos.get(i).getId() == idactividad)
                    encontrado = true;
                i++;
            }
        }
        return encontrado;
    }

    private void cogerFavoritos() {
        // The list is rebuilt rather than updated, so an empty favourites table yields an empty
        // list, not null. It relies on the static gbd, which the click handler assigns just before
        // calling this method.
        listadofavoritos = new ArrayList<>();
        Cursor c = gbd.favoritosCogerDatos();
        if (c.moveToFirst()) {
            // Each favourite row supplies an activity id, and cogerUnaActividad loads the full
            // activity for it, keeping the cursor's order.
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

    public void actualizarFavoritos(ArrayList<DatosActividad> lista) {
        // Only swaps the reference; rows show the change on the next notifyDataSetChanged or
        // redraw.
        listadofavoritos = lista;
    }

    //CLASE CONTENEDOR QUE ES UTILIZADA PARA FILTRAR LOS DATOS DE UNA LINEA DEL LISTVIEW
    private class Contenedor {
        TextView fecha;
        TextView hora;
        TextView organiza;
        TextView lugar;
        TextView titulo;
        TextView texto;
        ImageView imagenVista;
        /**
         * Null in rows of type Esquelas or Informacion, because getView never looks it up for
         * those types.
         */
        ImageView agregarfavorito;
        Button favorito;
    }
}
