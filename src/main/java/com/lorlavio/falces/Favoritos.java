/*
 * Shows the user's favourite activities in a list under an advertising banner. onCreate reads the
 * first ad row for the banner image, calls gbd.actualizarVecesMostradoAnuncio, loads the image
 * with Picasso, then cogerFavoritos fills listado before the adapter is built from it. Only
 * activities whose start, built from the activity's date plus its hour and minute, is less than
 * two hours in the past are listed. A tap on an item passes that activity to AmpliarInformacion.
 */
package com.lorlavio.falces;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorlavio.falces.beans.DatosActividad;
import com.lorlavio.falces.beans.DatosAnunciosBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Favoritos extends Activity {

    private GestionBD gbd;
    private ListView lista;
    /**
     * Activities in the order their favourites rows were read; the adapter is built on it and
     * onItemClick indexes it by the clicked position, so list positions and indices here match.
     */
    private ArrayList<DatosActividad> listado = new ArrayList<DatosActividad>();
    private ImageView bannerfavoritos;
    private final String DIRECCIONBASE = "http://www.portal.example/gestion/banners/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favoritos);

        gbd = new GestionBD(this);
        Cursor c = gbd.datosAnuncioCogerDatos();
        DatosAnunciosBean datosAnuncio = new DatosAnunciosBean();
        // Only the first ad row is read; with no row the bean keeps whatever its constructor sets
        // and the Picasso path is built from that.
        if (c.moveToFirst()) {
            int col = c.getColumnIndex("url");
            datosAnuncio.setUrl(c.getString(col));
            col = c.getColumnIndex("imagenbanner");
            datosAnuncio.setImagenbanner(c.getString(col));
        }
        c.close();

        bannerfavoritos = (ImageView)findViewById(R.id.bannerefavoritos);
        // Called on every onCreate, so any recreation of the activity, such as after a rotation,
        // calls it again.
        gbd.actualizarVecesMostradoAnuncio();
        Picasso.with(this).load(DIRECCIONBASE + datosAnuncio.getImagenbanner()).into(bannerfavoritos);

        // Runs before the adapter is created, so listado is already filled when the adapter
        // receives it.
        cogerFavoritos();

        AdaptadorFavoritos adaptador = new AdaptadorFavoritos(listado,this);

        lista = (ListView)findViewById(R.id.listadofavoritos);
        lista.setAdapter(adaptador);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DatosActividad datosActividad = listado.get(position);

                Intent i = new Intent(Favoritos.this, AmpliarInformacion.class);
                Bundle b = new Bundle();
                b.putSerializable("datos", datosActividad);
                // tipo 2 and 5 select the seccion label; any other tipo sends no seccion extra.
                if (datosActividad.getTipo().equals("2")) {
                    b.putString("seccion", "Actividades");
                }
                if (datosActividad.getTipo().equals("5")) {
                    b.putString("seccion", "Interesante");
                }
                i.putExtras(b);

                startActivity(i);
            }
        });
    }

    // Solo se listan los favoritos cuya actividad no empezo hace mas de dos horas
    private void cogerFavoritos() {
        // A new local GestionBD is created here and shadows the field of the same name.
        GestionBD gbd = new GestionBD(this);
        Cursor c = gbd.favoritosCogerDatos();
        if (c.moveToFirst()) {
            int col = c.getColumnIndex("idactividad");
            int idactividad = c.getInt(col);
            DatosActividad da = gbd.cogerUnaActividad(idactividad);
            Calendar fechahoy = GregorianCalendar.getInstance();
            // First check: the activity date must be later than this same moment two days ago, so
            // an activity of late yesterday still reaches the two-hour check.
            fechahoy.add(Calendar.DATE, -2);
            Calendar fechaactividad = new GregorianCalendar();
            fechaactividad.setTime(da.getFecha());
            Calendar horaactividad = new GregorianCalendar();
            horaactividad.setTime(da.getHora());

            // Second check, done only when the first passes: the activity is kept while its start
            // minus now is above -7200000 ms. For example a start at 18:00 is kept at 19:30
            // (difference -5400000) and dropped at 20:30 (difference -9000000); a future start
            // gives a positive difference and is kept.
            if (fechahoy.before(fechaactividad)) {
                long milisactual = GregorianCalendar.getInstance().getTimeInMillis();
                Calendar fechayhoraactividad = new GregorianCalendar();
                // set(year, month, day, hour, minute) leaves seconds and milliseconds as taken
                // from the current time when this calendar was made.
                fechayhoraactividad.set(fechaactividad.get(Calendar.YEAR), fechaactividad.get(Calendar.MONTH), fechaactividad.get(Calendar.DAY_OF_MONTH), horaactividad.get(Calendar.HOUR_OF_DAY), horaactividad.get(Calendar.MINUTE));
                long milisactividad = fechayhoraactividad.getTimeInMillis();
                if (milisactividad - milisactual > -7200000) {
                    listado.add(da);
                }
            }

            // Remaining rows repeat the same two checks as the first row above, so a change to the
            // filter has to be made in both places.
            while (c.moveToNext()) {
                col = c.getColumnIndex("idactividad");
                idactividad = c.getInt(col);
                da = gbd.cogerUnaActividad(idactividad);
                fechahoy = GregorianCalendar.getInstance();
                fechahoy.add(Calendar.DATE, -2);
                Calendar fechaactividadSiguiente = new GregorianCalendar();
                fechaactividadSiguiente.setTime(da.getFecha());
                Calendar horaactividadSiguiente = new GregorianCalendar();
                horaactividadSiguiente.setTime(da.getHora());
                if (fechahoy.before(fechaactividadSiguiente)) {
                    long milisactual = GregorianCalendar.getInstance().getTimeInMillis();
                    Calendar fechayhoraactividad = new GregorianCalendar();
                    fechayhoraactividad.set(fechaactividadSiguiente.get(Calendar.YEAR), fechaactividadSiguiente.get(Calendar.MONTH), fechaactividadSiguiente.get(Calendar.DAY_OF_MONTH), horaactividadSiguiente.get(Calendar.HOUR_OF_DAY), horaactividadSiguiente.get(Calendar.MINUTE));
                    long milisactividad = fechayhoraactividad.getTimeInMillis();
                    if (milisactividad - milisactual > -7200000) {
                        listado.add(da);
                    }
                }
            }
        }
        c.close();
    }

    /**
     * Calls gbd.actualizarVecesPinchadoAnuncio before opening AmpliarAnuncio with no extras.
     */
    public void abrirAnuncio(View v) {
        gbd.actualizarVecesPinchadoAnuncio();
        Intent i = new Intent(this, AmpliarAnuncio.class);
        startActivity(i);
    }

    /**
     * volverHome and cerrarfavoritos both just finish this activity, returning to the screen below
     * it in the back stack.
     */
    public void volverHome(View v) {
        finish();
    }

    public void cerrarfavoritos(View v) {
        finish();
    }

    public void abrirConfiguracion(View v) {
        Intent i = new Intent(this, Configuracion.class);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favoritos, menu);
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
}
