package com.lorlavio.falces;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * ADAPTADOR QUE SE ENCARGA DE PROCESAR LOS DATOS DE LOS FAVORITOS Y PREPARAR UN FORMATO
 * ADECUADO PARA PODER MOSTRARLOS EN EL LISTVIEW.ANTES DE TODO,SE ENCARGA DE COGER EL TIPO
 * DE LA ACTIVIDAD PARA PODER SABER QUÉ TIPO DE FORMATO USAR PARA ENSEÑAR LA ACTIVIDAD.
 **/
public class AdaptadorFavoritos extends BaseAdapter {
    private Context contexto;
    private LayoutInflater li;
    private ArrayList<DatosActividad> listado;
    private static DatosActividad aux;
    private final String DIRECCIONBASE_MDPI = "http://www.portal-eventos.example/gestion/actividades/medianas/mdpi/";
    private final String DIRECCIONBASE_HDPI = "http://www.portal-eventos.example/gestion/actividades/medianas/hdpi/";
    private final String DIRECCIONBASE_XHDPI = "http://www.portal-eventos.example/gestion/actividades/medianas/xhdpi/";
    private final String DIRECCIONBASE_XXHDPI = "http://www.portal-eventos.example/gestion/actividades/medianas/xxhdpi/";
    Handler gestor = new Handler() {
    };

    /**
     * The list is held by reference, so rows removed here are also removed from the caller's list.
     */
    public AdaptadorFavoritos(ArrayList<DatosActividad> l, Context c) {
        this.listado = l;
        this.contexto = c;
        this.li = LayoutInflater.from(c);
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
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is only kept for newly inflated rows. Recycled rows of the same type use
        // the one stored in their tag.
        Contenedor c = new Contenedor();
        GestionBD gbd;
        gbd = new GestionBD(contexto);

        DatosActividad auxda = (DatosActividad) getItem(position);
        String tipo = "";

        //ahora que hemos tomado la actividad como DatosActividad podemos saber que tipo es
        Cursor auxc = gbd.cogerTipoPorId(Integer.valueOf(auxda.getTipo()));
        // An unknown type id leaves tipo empty, which inflates the lineaactividades layout.
        if (auxc.moveToFirst()) {
            int col = auxc.getColumnIndex("tipo");
            tipo = auxc.getString(col);
        }

        auxc.close();

        if (convertView == null || !tipo.equals(((Contenedor) convertView.getTag()).tipo)) {

            if (tipo.length() != 0) {
                if (tipo.equals("Actividades"))
                    convertView = li.inflate(R.layout.lineaactividades, null);


                if (tipo.equals("Interesante"))
                    convertView = li.inflate(R.layout.lineainteresante, null);

                if (tipo.equals("Informacion"))
                    convertView = li.inflate(R.layout.lineainformacion, null);


            } else {
                convertView = li.inflate(R.layout.lineaactividades, null);
            }

            c.fecha = (TextView) convertView.findViewById(R.id.fecha);
            c.hora = (TextView) convertView.findViewById(R.id.hora);
            c.titulo = (TextView) convertView.findViewById(R.id.titulo);
            c.texto = (TextView) convertView.findViewById(R.id.texto);
            c.lugar = (TextView) convertView.findViewById(R.id.lugar);
            c.organiza = (TextView) convertView.findViewById(R.id.organiza);
            c.imagenVista = (ImageView) convertView.findViewById(R.id.imagenlista);
            // The remove button reuses the agregarfavorito view id. Its icon is fixed to
            // quitarfavorito because every row here is already a favourite.
            c.quitarfavorito = (ImageView) convertView.findViewById(R.id.agregarfavorito);
            c.quitarfavorito.setImageResource(R.drawable.quitarfavorito);
            c.tipo = tipo;
            convertView.setTag(c);
        } else {
            c = (Contenedor) convertView.getTag();
        }

        aux = listado.get(position);
        // The date is formatted for every row but only shown when the type is not Informacion.
        // Names come out in Spanish, for example "Viernes 12.jun.2015".
        SimpleDateFormat formateador = new SimpleDateFormat("EEEE dd.MMM.yyyy", new Locale("es", "ES"));
        SimpleDateFormat formatearhora = new SimpleDateFormat("HH:mm");
        String cadena = formateador.format(aux.getFecha());
        char[] caracteres = cadena.toCharArray();
        caracteres[0] = Character.toUpperCase(caracteres[0]);
        String cadena1 = new String(caracteres);
        //ahora reemplazar los dias
        cadena1 = cadena1.replaceAll("Monday", "Lunes").replaceAll("Tuesday", "Martes").replaceAll("Wednesday", "Miércoles").replaceAll("Thursday", "Jueves").replaceAll("Friday", "Viernes").replaceAll("Saturday", "Sábado").replaceAll("Sunday", "Domingo");

        if (!tipo.equals("Informacion")) {
            c.fecha.setText(cadena1);
            c.hora.setText(formatearhora.format(aux.getHora()) + " h.");
        }

        c.titulo.setText(aux.getTitulo().toUpperCase());


        // Unlike the time and date, the 100-character cut applies to every type, Informacion
        // included. A 150-character text is shown as its first 100 trimmed characters plus "...".
        if (aux.getTexto().length() > 100) {
            c.texto.setText(aux.getTexto().substring(0, 100).trim() + "...");
        } else {
            c.texto.setText(aux.getTexto());
        }

        if (tipo.equals("Actividades")) {
            c.lugar.setText("Lugar : " + aux.getLugar());
            // The organiza view is made visible again because a recycled row from an Interesante
            // activity may have left it INVISIBLE.
            c.organiza.setVisibility(View.VISIBLE);
            c.organiza.setText("Organiza : " + aux.getOrganiza());
        }

        if (tipo.equals("Interesante")) {
            // Interesante shows getOrganiza() under "Informa" and hides organiza, which keeps its
            // layout space.
            c.lugar.setText("Informa : " + aux.getOrganiza());
            c.organiza.setVisibility(View.INVISIBLE);
        }

        // Clicking deletes the favourite and its notification, then removes the row from listado.
        // The following notify rebinds every row, so each listener picks up its shifted position.
        c.quitarfavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = listado.get(position).getId();
                GestionBD gbd = new GestionBD(contexto);
                gbd.datosFavoritosEliminar(id);
                gbd.borrarNotificacion(id);

                Toast.makeText(contexto, "Se ha eliminado la actividad de favoritos.", Toast.LENGTH_SHORT).show();

                //ahora hacer el removerlo del listado y notificarlo
                listado.remove(position);
                actualizar();

            }
        });


        if (aux.getFoto1url().length() > 0) {
            SharedPreferences prefs = contexto.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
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
            // A recycled row must not keep the photo of the favourite it showed before.
            Picasso.with(contexto).cancelRequest(c.imagenVista);
            c.imagenVista.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * Public entry point so callers can refresh the list after changing it.
     */
    public void actualizar() {
        notifyDataSetChanged();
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
        ImageView quitarfavorito;
        String tipo;
    }
}
