/*
 * Shows activities stored in the local database as four swipeable tabs, each a ListView inside a
 * ViewFlipper holding the rows of one activity type, with an advert banner on top. onCreate reads
 * the types first so that rellenarDatos can sort rows into the four lists. It then loads the
 * favourites that all four adapters share, and wires item clicks to open AmpliarInformacion and
 * swipes or arrow buttons to move between tabs, with pestanaactual tracking the current tab.
 * onPostResume reloads favourites and the esquelas setting. onResume starts a background reload
 * when enough time has passed, and the result arrives through the gestor Handler, which rebuilds
 * lists, adapters and banner in notificaraltasymodificaciones.
 */
package com.lorlavio.falces;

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

public class ListadoActividades extends Activity
{
    /**
     * lista1 shows the first type read (Actividades), lista4 the fourth (Interesante), lista3 the
     * second (titled Información) and lista2 the third (Esquelas); the swipe handling below treats
     * them as tabs 1, 2, 3 and 4 in that order.
     */
    private ListView lista1;
    private ListView lista2;
    private ListView lista3;
    private ListView lista4;

    /**
     * Each adapter gets one type list plus the shared favourites list;
     * notificaraltasymodificaciones replaces all four with new instances, so code must reach them
     * through these fields and not keep its own copies.
     */
    private AdaptadorActividades adaptador;
    private AdaptadorActividades adaptador2;
    private AdaptadorActividades adaptador3;
    private AdaptadorActividades adaptador4;

    private ArrayList<DatosActividad> listado = new ArrayList<DatosActividad>();
    /**
     * Filled only by rellenarDatos, which appends; the click listeners read these fields at click
     * time, so reassigning a field also changes what a click resolves to.
     */
    private ArrayList<DatosActividad> listado1 = new ArrayList<DatosActividad>();
    private ArrayList<DatosActividad> listado2 = new ArrayList<DatosActividad>();
    private ArrayList<DatosActividad> listado3 = new ArrayList<DatosActividad>();
    private ArrayList<DatosActividad> listado4 = new ArrayList<DatosActividad>();
    /**
     * Types in cursor order; only the first four reach a tab slot in onCreate.
     */
    private ArrayList<DatosTipo> listadotipos = new ArrayList<DatosTipo>();
    /**
     * cogerFavoritos replaces this object on every call, so an adapter built earlier keeps the old
     * list until it is given the new one through actualizarFavoritos or is rebuilt.
     */
    private ArrayList<DatosActividad> listadofavoritos = new ArrayList<DatosActividad>();

    /**
     * Type ids that decide which list a row joins; a slot not filled by onCreate keeps 0, so its
     * tab then collects rows whose type is 0.
     */
    private int tipo1 = 0;
    private int tipo2 = 0;
    private int tipo3 = 0;
    private int tipo4 = 0;

    private GestionBD gbd;

    private final String DIRECCIONBASE = "http://www.portal-noticias.example/gestion/banners/";

    private ViewFlipper viewFlipper;

    /**
     * Set to this in onCreate so the anonymous click listeners can start activities.
     */
    private Context contexto;

    /**
     * Touch start and end points shared by all four list touch listeners: ACTION_DOWN writes the
     * origin and ACTION_UP the destination before the swipe test.
     */
    private float xorigen = 0;
    private float yorigen = 0;
    private float xdestino = 0;
    private float ydestino = 0;

    /**
     * Start x of a touch that reaches the activity's own onTouchEvent; kept apart from the list
     * coordinates above.
     */
    private float lastX;

    /**
     * True when the esquelas column of the application info row is non-zero; it gates moving
     * forward from tab 3 to tab 4 and picks the image of tab 3's right arrow.
     */
    private boolean hayesquelas = false;

    /**
     * 1-based tab number: every showPrevious is paired with an increment and every showNext with a
     * decrement. Example: starting on tab 1, the Esquelas start in onCreate applies three
     * showPrevious calls and sets it to 4.
     */
    private int pestanaactual = 1;

    /**
     * Read from the "version" intent extra; a value of 1 sends the user to ActualizarAplicacion
     * and closes this screen.
     */
    private int version = 0;

    private ImageView bannerlistadoactividades;

    //LONG PARA PAUSAR
    private long tiempo;
    private long resumes = 0;
    private long pausas = 0;

    /**
     * Counts copied from the background reload message by gestor; if any of them is positive,
     * notificaraltasymodificaciones rebuilds every list.
     */
    private int numeroaltasactividades = 0;
    private int numeroaltasesquelas = 0;
    private int numeroaltasinformacion = 0;
    private int numeroaltasinteresa = 0;
    private int numeromodificacionesactividades = 0;
    private int numeromodificacionesesquelas = 0;
    private int numeromodificacionesinformacion = 0;
    private int numeromodificacionesinteresa = 0;
    private int numerobajaactividades = 0;
    /**
     * Text from the same message; ProcesarJSON parses the new advert out of it.
     */
    private String cadenasiguientesveces = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_actividades);

        Intent intent = getIntent();

        // The extra must hold a numeric string; Integer.valueOf throws NumberFormatException on
        // null or on non-numeric text.
        version = Integer.valueOf(intent.getStringExtra("version"));

        String tipolistado = intent.getStringExtra("tipolistado");

        // This field serves the listeners and the later lifecycle methods; rellenarTipos and
        // rellenarDatos each open their own GestionBD instead.
        gbd = new GestionBD(this);

        //COGER LOS DATOS DEL ANUNCIO
        Cursor c = gbd.datosAnuncioCogerDatos();
        DatosAnunciosBean datosAnuncio = new DatosAnunciosBean();

        // Only the first advert row is read; with no row the bean stays as constructed, and the
        // banner below is built from whatever it then returns.
        if(c.moveToFirst())
        {
            int col = c.getColumnIndex("url");
            datosAnuncio.setUrl(c.getString(col));

            col = c.getColumnIndex("imagenbanner");
            datosAnuncio.setImagenbanner(c.getString(col));
        }

        c.close();

        viewFlipper = (ViewFlipper) findViewById(R.id.paginacion);

        contexto = this;

        //COGEMOS SI HAY ESQUELAS O NO

        c = gbd.informacionAplicacionCogerDatos();

        // With no application info row, hayesquelas keeps its initial false.
        if(c.moveToFirst())
        {
            int col = c.getColumnIndex("esquelas");
            int esquelas = c.getInt(col);

            if(esquelas != 0)
            {
                hayesquelas = true;
            }
            else
            {
                hayesquelas = false;
            }
        }
        c.close();

        // Must come before the loop below and before rellenarDatos, because the type ids it
        // provides decide which list each activity joins.
        rellenarTipos();

        //METEMOS EN LOS TITULOS LOS TIPOS DE NOTICIAS QUE HAYA
        TextView titulo1 = (TextView)findViewById(R.id.titulo1);

        TextView titulo2 = (TextView)findViewById(R.id.titulo2);

        TextView titulo3 = (TextView)findViewById(R.id.titulo3);

        TextView titulo4 = (TextView)findViewById(R.id.titulo4);

        // Cursor index maps to slot: 0 to tipo1, 1 to tipo3 with a fixed title, 2 to tipo2, 3 to
        // tipo4; further types are ignored. Example: types (5,A),(8,B),(2,C),(9,D) give tipo1=5,
        // tipo3=8, tipo2=2 and tipo4=9, and titulo3 shows Información rather than B.
        for(int i = 0 ; i < listadotipos.size() ; i++)
        {
            switch (i)
            {
                case 0 :
                    tipo1 = listadotipos.get(i).getId();
                    titulo1.setText(listadotipos.get(i).getTipo());
                    break;

                case 1 :
                    tipo3 = listadotipos.get(i).getId();
                    titulo3.setText("Información");
                    break;

                case 2 :
                    tipo2 = listadotipos.get(i).getId();
                    titulo2.setText(listadotipos.get(i).getTipo());
                    break;

                case 3 :
                    tipo4 = listadotipos.get(i).getId();
                    titulo4.setText(listadotipos.get(i).getTipo());
                    break;

                default :
                    break;
            }
        }

        // Runs after the type ids are set and appends to listado1..listado4, which are still empty
        // at this point.
        rellenarDatos();

        //METEMOS LOS FAVORITOS EN UNA LISTA Y LA MANDAMOS A TODOS LOS ADAPTADORES PORQUE LOS NECESITA LA CELDA

        cogerFavoritos();

        // All four adapters receive the same favourites object, loaded just above, so each cell
        // can tell whether its activity is a favourite.
        adaptador = new AdaptadorActividades(listado1, this , R.color.LetrasAzules, listadofavoritos);

        lista1 = (ListView)findViewById(R.id.listado1);

        lista1.setAdapter(adaptador);

        lista1.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        //SUMAR 1 VEZ AMPLIADA LA NOTICIA
                        gbd.actualizarVecesUsuarioAmpliaModulo1();

                        // position indexes the current listado1 field, which matches the adapter
                        // as long as both are replaced together.
                        DatosActividad datosActividad = listado1.get(position);

                        Intent i = new Intent(contexto, AmpliarInformacion.class);

                        Bundle b = new Bundle();

                        b.putSerializable("datos",datosActividad);

                        //MANDAMOS LA SECCION DEL MÓDULO
                        b.putString("seccion","Actividades");

                        i.putExtras(b);

                        contexto.startActivity(i);
                    }
                }
        );

        // A list's touch listener runs before the list's own handling; returning true on a
        // qualifying ACTION_UP keeps the list from also treating it as a tap. A swipe needs under
        // 100 px vertical and over 150 px horizontal travel. Example: down at (400,300) and up at
        // (200,320) gives 20 and 200, so it counts as right-to-left.
        lista1.setOnTouchListener(
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {

                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                            {
                                xorigen = event.getX();
                                yorigen = event.getY();
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            {
                                xdestino = event.getX();
                                ydestino = event.getY();

                                //SWIPE DE DERECHA A IZQUIERDA
                                if(Math.abs(yorigen - ydestino) < 100 && Math.abs(xorigen - xdestino) > 150)
                                {
                                    // Tab 1 only moves forward; a left-to-right swipe falls
                                    // through to false and the list handles the event normally.
                                    if(xorigen > xdestino)
                                    {
                                            viewFlipper.setInAnimation(ListadoActividades.this,R.anim.slide_in_from_right);
                                            viewFlipper.setOutAnimation(ListadoActividades.this, R.anim.slide_out_to_left);
                                            viewFlipper.showPrevious();
                                            pestanaactual++;
                                            return true;
                                    }
                                }
                                break;
                            }
                        }
                        return false;
                    }
                }
        );

        adaptador2 = new AdaptadorActividades(listado2, this , R.color.LetrasVerdes, listadofavoritos);

        lista2 = (ListView)findViewById(R.id.listado2);

        lista2.setAdapter(adaptador2);

        lista2.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        //SUMAR 1 VEZ AMPLIADA LA NOTICIA
                        gbd.actualizarVecesUsuarioAmpliaModulo2();

                        // Clicks here open the activity with the Esquelas section, the tab reached
                        // last.
                        DatosActividad datosActividad = listado2.get(position);

                        Intent i = new Intent(contexto, AmpliarInformacion.class);

                        Bundle b = new Bundle();

                        b.putSerializable("datos",datosActividad);

                        //MANDAMOS LA SECCION DEL MÓDULO
                        b.putString("seccion","Esquelas");

                        i.putExtras(b);

                        contexto.startActivity(i);
                    }
                }
        );

        // Tab 4, the last one, only moves back; a right-to-left swipe is left to the list.
        lista2.setOnTouchListener(
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {

                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                            {
                                xorigen = event.getX();
                                yorigen = event.getY();
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            {
                                xdestino = event.getX();
                                ydestino = event.getY();

                                //SWIPE DE IZQUIERDA A DERECHA
                                if(Math.abs(yorigen - ydestino) < 100 && Math.abs(xorigen - xdestino) > 150)
                                {
                                    // showNext steps toward the lower-numbered tab, so the counter
                                    // goes down.
                                    if(xorigen < xdestino)
                                    {
                                            viewFlipper.setInAnimation(ListadoActividades.this,R.anim.slide_in_from_left);
                                            viewFlipper.setOutAnimation(ListadoActividades.this, R.anim.slide_out_to_right);
                                            viewFlipper.showNext();
                                            pestanaactual--;
                                            return true;
                                    }
                                }
                                break;
                            }
                        }
                        return false;
                    }
                }
        );

        adaptador3 = new AdaptadorActividades(listado3, this , R.color.LetrasGranates, listadofavoritos);

        lista3 = (ListView)findViewById(R.id.listado3);

        lista3.setAdapter(adaptador3);

        lista3.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        //SUMAR 1 VEZ AMPLIADA LA NOTICIA
                        gbd.actualizarVecesUsuarioAmpliaModulo3();

                        DatosActividad datosActividad = listado3.get(position);

                        Intent i = new Intent(contexto, AmpliarInformacion.class);

                        Bundle b = new Bundle();

                        b.putSerializable("datos",datosActividad);

                        //MANDAMOS LA SECCION DEL MODULO
                        b.putString("seccion","Informacion");

                        i.putExtras(b);

                        contexto.startActivity(i);
                    }
                }
        );

        // Tab 3 handles both directions; moving forward is limited by the esquelas setting.
        lista3.setOnTouchListener(
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {

                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                            {
                                xorigen = event.getX();
                                yorigen = event.getY();
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            {
                                xdestino = event.getX();
                                ydestino = event.getY();

                                //SWIPE DE IZQUIERDA A DERECHA
                                if(Math.abs(yorigen - ydestino) < 100 && Math.abs(xorigen - xdestino) > 150)
                                {
                                    if(xorigen < xdestino)
                                    {
                                            viewFlipper.setInAnimation(ListadoActividades.this,R.anim.slide_in_from_left);
                                            viewFlipper.setOutAnimation(ListadoActividades.this, R.anim.slide_out_to_right);
                                            viewFlipper.showNext();
                                            pestanaactual--;
                                            return true;
                                    }

                                    //SWIPE DE DERECHA A IZQUIERDA
                                    if(xorigen > xdestino)
                                    {
                                        //AQUI YA TENEMOS COGIDO SI HAY ESQUELAS O NO

                                        if(pestanaactual != 3 || hayesquelas)
                                        {
                                            // Reached when the current tab is not 3 or esquelas
                                            // are enabled; with esquelas off, a forward swipe on
                                            // tab 3 skips this block, hits break and returns
                                            // false, so the user stays put.
                                            viewFlipper.setInAnimation(ListadoActividades.this,R.anim.slide_in_from_right);
                                            viewFlipper.setOutAnimation(ListadoActividades.this, R.anim.slide_out_to_left);
                                            viewFlipper.showPrevious();
                                            pestanaactual++;
                                            return true;
                                        }
                                    }

                                }
                                break;
                            }
                        }
                        return false;
                    }
                }
        );

        adaptador4 = new AdaptadorActividades(listado4, this , R.color.LetrasNaranjas, listadofavoritos);

        lista4 = (ListView)findViewById(R.id.listado4);

        lista4.setAdapter(adaptador4);

        lista4.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {

                        //SUMAR 1 VEZ AMPLIADA LA NOTICIA
                        gbd.actualizarVecesUsuarioAmpliaModulo4();

                        DatosActividad datosActividad = listado4.get(position);

                        Intent i = new Intent(contexto, AmpliarInformacion.class);

                        Bundle b = new Bundle();

                        b.putSerializable("datos",datosActividad);

                        //MANDAMOS LA SECCION DEL MODULO
                        b.putString("seccion","Interesante");

                        i.putExtras(b);

                        contexto.startActivity(i);

                    }
                }
        );

        // Tab 2 moves both ways and always allows going forward, since the esquelas gate only
        // applies when leaving tab 3.
        lista4.setOnTouchListener(
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {

                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                            {
                                xorigen = event.getX();
                                yorigen = event.getY();
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            {
                                xdestino = event.getX();
                                ydestino = event.getY();

                                //SWIPE DE IZQUIERDA A DERECHA
                                if(Math.abs(yorigen - ydestino) < 100 && Math.abs(xorigen - xdestino) > 150)
                                {
                                    if(xorigen < xdestino)
                                    {
                                            viewFlipper.setInAnimation(ListadoActividades.this,R.anim.slide_in_from_left);
                                            viewFlipper.setOutAnimation(ListadoActividades.this, R.anim.slide_out_to_right);
                                            viewFlipper.showNext();
                                            pestanaactual--;
                                            return true;
                                    }

                                    //SWIPE DE DERECHA A IZQUIERDA
                                    if(xorigen > xdestino)
                                    {
                                        // Sets tab 3's right arrow before that tab slides in, so
                                        // it already shows the empty arrow when esquelas are off.
                                        ImageView imaaux = (ImageView)findViewById(R.id.flechaderechamodulo3);

                                        if(!hayesquelas)
                                        {
                                            imaaux.setImageResource(R.drawable.flechavacia);
                                        }
                                        else
                                        {
                                            imaaux.setImageResource(R.drawable.flechaderecha);
                                        }

                                            viewFlipper.setInAnimation(ListadoActividades.this,R.anim.slide_in_from_right);
                                            viewFlipper.setOutAnimation(ListadoActividades.this, R.anim.slide_out_to_left);
                                            viewFlipper.showPrevious();
                                            pestanaactual++;
                                            return true;
                                    }

                                }
                                break;
                            }
                        }
                        return false;
                    }
                }
        );


        //SIRVE PARA SABER SI VAMOS A UTILIZAR ALGÚN TIPO DE ANIMACION O NO
        if(tipolistado != null && tipolistado.length() > 0 )
        {
            // Picks the starting tab. Each showPrevious steps back one child, wrapping from the
            // first child to the last, so Interesante takes one step (tab 2), Informacion two (tab
            // 3) and Esquelas three (tab 4). The checks are not chained, but the strings differ,
            // so at most one matches.
            if(tipolistado.compareTo("Interesante") == 0)
            {
                viewFlipper.setInAnimation(this,R.anim.slide_in_from_right);
                viewFlipper.setOutAnimation(this, R.anim.slide_out_to_left);
                viewFlipper.showPrevious();
                pestanaactual = 2;
            }
            if(tipolistado.compareTo("Informacion") == 0)
            {
                viewFlipper.setInAnimation(this,R.anim.slide_in_from_right);
                viewFlipper.setOutAnimation(this, R.anim.slide_out_to_left);
                viewFlipper.showPrevious();
                viewFlipper.setInAnimation(this,R.anim.slide_in_from_right);
                viewFlipper.setOutAnimation(this, R.anim.slide_out_to_left);
                viewFlipper.showPrevious();
                pestanaactual = 3;
            }
            if(tipolistado.compareTo("Esquelas") == 0)
            {
                viewFlipper.setInAnimation(this,R.anim.slide_in_from_right);
                viewFlipper.setOutAnimation(this, R.anim.slide_out_to_left);
                viewFlipper.showPrevious();
                viewFlipper.setInAnimation(this,R.anim.slide_in_from_right);
                viewFlipper.setOutAnimation(this, R.anim.slide_out_to_left);
                viewFlipper.showPrevious();
                viewFlipper.setInAnimation(this,R.anim.slide_in_from_right);
                viewFlipper.setOutAnimation(this, R.anim.slide_out_to_left);
                viewFlipper.showPrevious();
                pestanaactual = 4;

            }

            // Favorito leaves this screen on tab 1 and opens Favoritos on top of it.
            if(tipolistado.compareTo("Favorito") == 0)
            {
                Intent i = new Intent(this,Favoritos.class);
                startActivity(i);
            }
        }

        //HAY QUE ACTUALIZAR LA APLICACIÓN
        if(version==1)
        {
            // finish() does not end this method, so the banner code below still runs before the
            // screen closes.
            Intent i = new Intent(this,ActualizarAplicacion.class);
            startActivity(i);
            this.finish();
        }

        //BANNER
        bannerlistadoactividades = (ImageView) findViewById(R.id.bannerlistadoactividades);
        // The stored banner image name is appended to the base address, and Picasso loads it into
        // the view asynchronously; each load also adds one to the displayed-advert counter.
        Picasso.with(this).load(DIRECCIONBASE +  datosAnuncio.getImagenbanner()).into(bannerlistadoactividades);
        gbd.actualizarVecesMostradoAnuncio();
    }

    /**
     * Builds a new favourites list in the favourites cursor's order, fetching each full activity
     * by its idactividad through cogerUnaActividad; an empty cursor leaves an empty list.
     */
    private void cogerFavoritos()
    {
        listadofavoritos = new ArrayList<DatosActividad>();

        Cursor c = gbd.favoritosCogerDatos();

        if(c.moveToFirst())
        {
            int col = c.getColumnIndex("idactividad");
            int idactividad = c.getInt(col);
            listadofavoritos.add(gbd.cogerUnaActividad(idactividad));

            while(c.moveToNext())
            {
                col = c.getColumnIndex("idactividad");
                idactividad = c.getInt(col);
                listadofavoritos.add(gbd.cogerUnaActividad(idactividad));
            }
        }

        c.close();
    }

    /**
     * Appends to listadotipos without clearing it, so it relies on being called once per screen,
     * as onCreate does.
     */
    private void rellenarTipos()
    {
        //Conexión a la BD.
        GestionBD gbd = new GestionBD(this);

        Cursor c = gbd.tiposCogerDatos();

        if(c.moveToFirst())
        {
            DatosTipo datosTipo = new DatosTipo();

            int col = c.getColumnIndex("idtipo");
            datosTipo.setId(c.getInt(col));

            col = c.getColumnIndex("tipo");
            datosTipo.setTipo(c.getString(col));

            listadotipos.add(datosTipo);


            while(c.moveToNext())
            {
                DatosTipo datosTipo1 = new DatosTipo();

                col = c.getColumnIndex("idtipo");
                datosTipo1.setId(c.getInt(col));

                col = c.getColumnIndex("tipo");
                datosTipo1.setTipo(c.getString(col));

                listadotipos.add(datosTipo1);
            }
        }
        //3.-Cerrar achivos que se han abierto.
        c.close();
    }

    /**
     * Reads every stored activity into a DatosActividad and appends the ones still current to the
     * list, or lists, whose type id matches. Nothing is cleared first, so callers must reset
     * listado1..listado4 beforehand, as notificaraltasymodificaciones does. Dates use yyyy-MM-dd
     * and times HH:mm:ss; a parse failure prints the stack trace and leaves that field unset.
     */
    public void rellenarDatos()
    {
        GestionBD gbd = new GestionBD(this);

        Cursor c = gbd.cogerDatos();

        SimpleDateFormat formatoFecha=new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatoHora= new SimpleDateFormat("HH:mm:ss");

        if(c.moveToFirst())
        {
            DatosActividad da = new DatosActividad();

            Date fecha;

            Date hora;

            int col = c.getColumnIndex("fecha");
            try
            {
                fecha = formatoFecha.parse(c.getString(col));
                da.setFecha(fecha);
            } catch (ParseException e)
            {
                e.printStackTrace();
            }

                col = c.getColumnIndex("hora");
                try
                {
                    hora = formatoHora.parse(c.getString(col));
                    da.setHora(hora);
                } catch (ParseException e)
                {
                    e.printStackTrace();
                }

            col = c.getColumnIndex("titulo");
            da.setTitulo(c.getString(col));

            col = c.getColumnIndex("texto");
            da.setTexto(c.getString(col));

            col = c.getColumnIndex("lugar");
            da.setLugar(c.getString(col));

            col = c.getColumnIndex("organiza");
            da.setOrganiza(c.getString(col));

            col = c.getColumnIndex("foto1url");
            da.setFoto1url(c.getString(col));

            col = c.getColumnIndex("foto2url");
            da.setFoto2url(c.getString(col));

            col = c.getColumnIndex("foto3url");
            da.setFoto3url(c.getString(col));

            col = c.getColumnIndex("foto4url");
            da.setFoto4url(c.getString(col));

            col = c.getColumnIndex("tipo");
            da.setTipo(c.getString(col));

            col = c.getColumnIndex("cambiada");
            da.setCambiada(c.getInt(col));

            col = c.getColumnIndex("id");
            da.setId(c.getInt(col));

            col = c.getColumnIndex("urlvideo");
            da.setUrlvideo(c.getString(col));

            // Cutoff for the coarse date test: this moment, two days earlier.
            Calendar fechahoy = GregorianCalendar.getInstance();
            fechahoy.add(Calendar.DAY_OF_MONTH, -2);

            Calendar fechaactividad = new GregorianCalendar();
            fechaactividad.setTime(da.getFecha());

            Calendar horaactividad = new GregorianCalendar();
            horaactividad.setTime(da.getHora());

            // Dates parse to midnight, so comparing with this time two days ago passes yesterday's
            // and later dates and drops earlier ones. The finer 30-minute check follows.
            if(fechahoy.before(fechaactividad))
            {
                long milisactual = GregorianCalendar.getInstance().getTimeInMillis();

                Calendar fechayhoraactividad = new GregorianCalendar();
                // Combines the activity's year, month and day with its hour and minute so it can
                // be compared with the current time in milliseconds.
                fechayhoraactividad.set(fechaactividad.get(Calendar.YEAR),fechaactividad.get(Calendar.MONTH),fechaactividad.get(Calendar.DAY_OF_MONTH),horaactividad.get(Calendar.HOUR_OF_DAY),horaactividad.get(Calendar.MINUTE));

                // Keeps an activity until it is 30 minutes past its start (1,800,000 ms). Example:
                // starting at 18:00 and checked at 18:20 gives -1,200,000, which is kept; at 18:40
                // it gives -2,400,000, which is dropped.
                if(fechayhoraactividad.getTimeInMillis() - milisactual > -1800000)
                {

                    // The four checks are independent, so a row joins every list whose id matches
                    // and none if no id matches; Integer.valueOf needs the tipo column to hold a
                    // number.
                    if(tipo1 == Integer.valueOf(da.getTipo()))
                    {
                        listado1.add(da);
                    }

                    if(tipo2 == Integer.valueOf(da.getTipo()))
                    {
                        listado2.add(da);
                    }

                    if(tipo3 == Integer.valueOf(da.getTipo()))
                    {
                        listado3.add(da);
                    }

                    if(tipo4 == Integer.valueOf(da.getTipo()))
                    {
                        listado4.add(da);
                    }

                }
            }

            while(c.moveToNext())
            {
                // Each row gets its own object, so the lists never share an instance between rows.
                DatosActividad da1 = new DatosActividad();

                col = c.getColumnIndex("fecha");
                try
                {
                    fecha = formatoFecha.parse(c.getString(col));
                    da1.setFecha(fecha);
                } catch (ParseException e)
                {
                    e.printStackTrace();
                }

                col = c.getColumnIndex("hora");
                try
                {
                    hora = formatoHora.parse(c.getString(col));
                    da1.setHora(hora);
                } catch (ParseException e)
                {
                    e.printStackTrace();
                }

                col = c.getColumnIndex("titulo");
                da1.setTitulo(c.getString(col));

                col = c.getColumnIndex("texto");
                da1.setTexto(c.getString(col));

                col = c.getColumnIndex("lugar");
                da1.setLugar(c.getString(col));

                col = c.getColumnIndex("organiza");
                da1.setOrganiza(c.getString(col));

                col = c.getColumnIndex("foto1url");
                da1.setFoto1url(c.getString(col));

                col = c.getColumnIndex("foto2url");
                da1.setFoto2url(c.getString(col));

                col = c.getColumnIndex("foto3url");
                da1.setFoto3url(c.getString(col));

                col = c.getColumnIndex("foto4url");
                da1.setFoto4url(c.getString(col));

                col = c.getColumnIndex("tipo");
                da1.setTipo(c.getString(col));

                col = c.getColumnIndex("cambiada");
                da1.setCambiada(c.getInt(col));

                col = c.getColumnIndex("id");
                da1.setId(c.getInt(col));

                col = c.getColumnIndex("urlvideo");
                da1.setUrlvideo(c.getString(col));

                Calendar fechaactividad1 = new GregorianCalendar();
                fechaactividad1.setTime(da1.getFecha());

                Calendar horaactividad1 = new GregorianCalendar();
                horaactividad1.setTime(da1.getHora());

                // "Now minus two days" is recomputed for each row.
                fechahoy = GregorianCalendar.getInstance();
                fechahoy.add(Calendar.DAY_OF_MONTH, -2);

                if(fechahoy.before(fechaactividad1))
                {

                    long milisactual = GregorianCalendar.getInstance().getTimeInMillis();

                    Calendar fechayhoraactividad = new GregorianCalendar();
                    fechayhoraactividad.set(fechaactividad1.get(Calendar.YEAR),fechaactividad1.get(Calendar.MONTH),fechaactividad1.get(Calendar.DAY_OF_MONTH),horaactividad1.get(Calendar.HOUR_OF_DAY),horaactividad1.get(Calendar.MINUTE));

                    long diferencia = fechayhoraactividad.getTimeInMillis() - milisactual;

                    // The same 30-minute window as for the first row, expressed in milliseconds.
                    long horquilla = -1800000;


                    if(diferencia > horquilla)
                    {

                        if(tipo1 == Integer.valueOf(da1.getTipo()))
                        {
                            listado1.add(da1);
                        }

                        if(tipo2 == Integer.valueOf(da1.getTipo()))
                        {
                            listado2.add(da1);
                        }

                        if(tipo3 == Integer.valueOf(da1.getTipo()))
                        {
                            listado3.add(da1);
                        }

                        if(tipo4 == Integer.valueOf(da1.getTipo()))
                        {
                            listado4.add(da1);
                        }

                    }
                }
            }
        }
        c.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_listado_actividades, menu);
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
            // The settings item is consumed here without further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void abrirConfiguracion(View v)
    {
        // Sends the "configuracion" extra; when the user comes back, onPostResume rereads the
        // esquelas setting.
        Intent i = new Intent(this,ConfiguracionInicial.class);

        Bundle b = new Bundle();

        b.putString("configuracion","configuracion");

        i.putExtras(b);

        startActivity(i);
    }

    public void abrirAnuncio(View v)
    {
        // The advert click is counted before the advert screen opens.
        gbd.actualizarVecesPinchadoAnuncio();
        Intent i = new Intent(this,AmpliarAnuncio.class);
        startActivity(i);
    }

    public void abrirFavoritos(View v)
    {
        Intent i = new Intent(this,Favoritos.class);
        startActivity(i);
    }

    public void abrirInformacion(View v)
    {
        Intent i = new Intent(ListadoActividades.this, Informacion.class);
        startActivity(i);
    }

    /**
     * Reached by touches that no view consumed. Unlike the list listeners it has no distance
     * threshold: any difference in x between down and up counts as a swipe. It always returns
     * false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent touchevent)
    {
        switch (touchevent.getAction())
        {
            // when user first touches the screen we get the x coordinate
            case MotionEvent.ACTION_DOWN:
            {
                lastX = touchevent.getX();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                float currentX = touchevent.getX();

                //SWIPE DE IZQUIERDA A DERECHA
                if (lastX < currentX)
                {
                    // Child 0 is tab 1; break leaves the whole switch, so the right-to-left check
                    // below is skipped too.
                    if (viewFlipper.getDisplayedChild() == 0)
                        break;

                    viewFlipper.setInAnimation(ListadoActividades.this,R.anim.slide_in_from_left);
                    viewFlipper.setOutAnimation(ListadoActividades.this, R.anim.slide_out_to_right);
                    viewFlipper.showNext();
                    pestanaactual--;
                }

                //SWIPE DE DERECHA A IZQUIERDA
                if (lastX > currentX)
                {
                    // Child 1 is the tab reached after three showPrevious steps from child 0, the
                    // last tab, so a forward swipe there ends here.
                    if (viewFlipper.getDisplayedChild() == 1)
                        break;

                    ImageView imaaux = (ImageView)findViewById(R.id.flechaderechamodulo3);

                    if(!hayesquelas)
                    {
                        imaaux.setImageResource(R.drawable.flechavacia);
                    }
                    else
                    {
                        imaaux.setImageResource(R.drawable.flechaderecha);
                    }

                    // The same esquelas gate as the tab 3 list listener and flechaderecha.
                    if(pestanaactual != 3 || hayesquelas)
                    {
                        viewFlipper.setInAnimation(ListadoActividades.this,R.anim.slide_in_from_right);
                        viewFlipper.setOutAnimation(ListadoActividades.this, R.anim.slide_out_to_left);
                        viewFlipper.showPrevious();
                        pestanaactual++;
                    }
                }
                break;
            }
        }
        return false;
    }


    //COSAS INTERESANTES : MONTAR LAS ESTADISTICAS EN UNA CADENA
    public void mostrarEstadisticas()
    {
        // Joins the first statistics row into one " - "-separated string of labelled counters.
        // Example: 3 starts and 10 adverts shown begin it as "Veces arranca : 3 - Veces mostrado
        // anuncio : 10".
        Cursor c = gbd.estadisticasCogerDatos();
        String cadena = "";

        if(c.moveToFirst())
        {
            int col = c.getColumnIndex("vecesarranca");
            cadena += "Veces arranca : " + c.getString(col);

            col = c.getColumnIndex("vecesmostradoanuncio");
            cadena += " - Veces mostrado anuncio : " + c.getString(col);

            col = c.getColumnIndex("vecespinchadoanuncio");
            cadena += " - Veces pinchado anuncio : " + c.getString(col);

            col = c.getColumnIndex("vecespinchadoanunciogrande");
            cadena += " - Veces pinchado grande : " + c.getString(col);

            col = c.getColumnIndex("vecesusuariomarcafavorito");
            cadena += " - Veces marca favorito : " + c.getString(col);

            col = c.getColumnIndex("vecesusuarioampliamodulo1");
            cadena += " - Veces modulo 1 : " + c.getString(col);

            col = c.getColumnIndex("vecesusuarioampliamodulo2");
            cadena += " - Veces modulo 2 : " + c.getString(col);

            col = c.getColumnIndex("vecesusuarioampliamodulo3");
            cadena += " - Veces modulo 3 : " + c.getString(col);

            col = c.getColumnIndex("vecesusuarioampliamodulo4");
            cadena += " - Veces modulo 4 : " + c.getString(col);
        }

        c.close();
    }


    public void flechaderecha(View v)
    {

        // Button version of the forward swipe: it refreshes tab 3's arrow and applies the same
        // gate before moving.
        ImageView imaaux = (ImageView)findViewById(R.id.flechaderechamodulo3);

        if(!hayesquelas)
        {
            imaaux.setImageResource(R.drawable.flechavacia);
        }
        else
        {
            imaaux.setImageResource(R.drawable.flechaderecha);
        }

        if(pestanaactual != 3 || hayesquelas)
        {
            viewFlipper.setInAnimation(ListadoActividades.this,R.anim.slide_in_from_right);
            viewFlipper.setOutAnimation(ListadoActividades.this, R.anim.slide_out_to_left);
            viewFlipper.showPrevious();
            pestanaactual++;
        }
    }

    public void flechaizquierda(View v)
    {
        // Unlike flechaderecha, nothing is checked: each call makes one showNext and one
        // decrement.
        viewFlipper.setInAnimation(ListadoActividades.this,R.anim.slide_in_from_left);
        viewFlipper.setOutAnimation(ListadoActividades.this, R.anim.slide_out_to_right);
        viewFlipper.showNext();
        pestanaactual--;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Keeps the old list and its size so the reload can be compared against them. Example: old
        // ids [4,7] and new ids [4,9] have equal sizes but differ at index 1, so the adapters
        // refresh.
        int antes = listadofavoritos.size();
        ArrayList<DatosActividad> anteriores = listadofavoritos;

        cogerFavoritos();

        int despues = listadofavoritos.size();
        boolean cambiados = antes != despues;
        for(int i = 0; !cambiados && i < despues; i++)
            cambiados = anteriores.get(i).getId() != listadofavoritos.get(i).getId();

        // Only a change in the number or the ids of the favourites triggers the adapter refresh.
        if(cambiados)
        {
            // The adapters still hold the replaced list, so they are handed the new one before
            // notifyDataSetChanged redraws the cells.
            adaptador.actualizarFavoritos(listadofavoritos);
            adaptador2.actualizarFavoritos(listadofavoritos);
            adaptador3.actualizarFavoritos(listadofavoritos);
            adaptador4.actualizarFavoritos(listadofavoritos);

            adaptador.notifyDataSetChanged();
            adaptador2.notifyDataSetChanged();
            adaptador3.notifyDataSetChanged();
            adaptador4.notifyDataSetChanged();
        }

        //COGEMOS SI HAY ESQUELAS O NO

        Cursor c = gbd.informacionAplicacionCogerDatos();

        if(c.moveToFirst())
        {
            int col = c.getColumnIndex("esquelas");
            int esquelas = c.getInt(col);

            if(esquelas == 0)
            {
                // With esquelas turned off, a screen left on the esquelas tab (child 1) returns to
                // the first tab; any other tab stays. pestanaactual = 1 matches child 0.
                hayesquelas = false;

                //PONEMOS DE NUEVO A LA PRIMERA PANTALLA
                if(viewFlipper.getDisplayedChild() == 1)
                {
                    viewFlipper.setDisplayedChild(0);

                    pestanaactual = 1;
                }

            }
            else
            {
                hayesquelas = true;
            }

            // Tab 3's right arrow is reset in both cases, so it matches the setting just read.
            ImageView imaaux = (ImageView)findViewById(R.id.flechaderechamodulo3);

            if(!hayesquelas)
            {
                imaaux.setImageResource(R.drawable.flechavacia);
            }
            else
            {
                imaaux.setImageResource(R.drawable.flechaderecha);
            }
        }

        c.close();
    }


    /**
     * Called from gestor when the reload reports resultado 1; finish() keeps Back from returning
     * to this outdated screen.
     */
    public void abrirNuevaActualizacion()
    {
        Intent i = new Intent(this,ActualizarAplicacion.class);
        startActivity(i);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stays 0 when there is no background row, so no reload starts in that case.
        long diferencia = 0;

        Cursor c = gbd.cogerDatosDatosBackground();

        if(c.moveToFirst())
        {

            int col = c.getColumnIndex("id");
            int idbackground = c.getInt(col);

            // Seconds since the epoch, matching the stored tiempo; writing this value back means
            // the next resume measures from this one.
            long milis = System.currentTimeMillis()/1000;

            col = c.getColumnIndex("tiempo");
            long valortiempo = c.getLong(col);

            // The test below divides by 60 in integer arithmetic, so more than 30 whole minutes
            // are needed. Example: 1860 s gives 31, which reloads; 1850 s gives 30, which does
            // not.
            diferencia = milis - valortiempo;

            gbd.actualizarDatosBackground(idbackground,milis);
        }

        c.close();

        //SI HAN PASADO MAS DE 30 MINUTOS EN SEGUNDO PLANO, CARGAMOS LOS DATOS DE NUEVO
        if(diferencia/60 > 30)
        {
            Cursor c2 = gbd.informacionAplicacionCogerDatos();

            int idaplicacion = 0;

            if(c2.moveToFirst())
            {
                int col = c2.getColumnIndex("idaplicacion");
                idaplicacion = c2.getInt(col);
            }

            c2.close();

            // The loader runs off the main thread with the application id (0 when there is no info
            // row) and reports back through gestor.
            CargarSiguientesVeces csv  = new CargarSiguientesVeces(gestor,idaplicacion,this,2);
            Thread th1 = new Thread(csv);
            th1.start();
        }
    }

        /**
         * Created while the activity is constructed on the main thread, so handleMessage runs
         * there and may change views; as a field initializer it exists before onResume first uses
         * it.
         */
        Handler gestor = new Handler()
        {

            @Override
            public void handleMessage(Message m)
            {

                Bundle b = m.getData();

                // resultado 1 opens the update screen; any other result carries the change counts
                // and the text.
                if(b.getInt("resultado") == 1)
                {
                    abrirNuevaActualizacion();
                }
                else
                {
                    numeroaltasactividades = b.getInt("numeroaltasactividades");
                    numeroaltasesquelas = b.getInt("numeroaltasesquelas");
                    numeroaltasinformacion = b.getInt("numeroaltasinformacion");
                    numeroaltasinteresa = b.getInt("numeroaltasinteresa");

                    numeromodificacionesactividades = b.getInt("numeromodificacionesactividades");
                    numeromodificacionesesquelas = b.getInt("numeromodificacionesesquelas");
                    numeromodificacionesinformacion = b.getInt("numeromodificacionesinformacion");
                    numeromodificacionesinteresa = b.getInt("numeromodificacionesinteresa");

                    // The sender must use these exact keys; the deletion count uses
                    // "bajaactividades", without the numero prefix of the others.
                    numerobajaactividades = b.getInt("bajaactividades");

                    cadenasiguientesveces = b.getString("cadena");

                    // Runs only after every count and the text are stored, because it reads them
                    // from the fields.
                    notificaraltasymodificaciones();
                }

            }
        };

    public void notificaraltasymodificaciones()
    {

        // Order: clear the new-actions data, empty the advert table, store the newly parsed
        // advert, rebuild the lists if anything changed, then reload the banner from the stored
        // advert.
        gbd.borrarDatosNuevasAcciones();


        // Deletion repeats until datosAnuncioEstaVacia reports true, so only the advert inserted
        // below remains.
        while(!gbd.datosAnuncioEstaVacia())
        {
            gbd.datosaAnunciosBorrarDatos();
        }

        ProcesarJSON pjson = new ProcesarJSON(this);
        DatosAnunciosBean datosAnuncio = pjson.procesarJSONAnuncio(cadenasiguientesveces);

        gbd.datosAnuncioInsertar(datosAnuncio.getImagenbanner(),datosAnuncio.getImagenanuncio(),datosAnuncio.getUrl(),datosAnuncio.getIdbanner());

        //SI NO HAY NINGÚN CAMBIO, NO HACEMOS REFRESCO DE LA LISTA

        if(numeroaltasactividades > 0 || numeroaltasesquelas > 0 || numeroaltasinformacion > 0 || numeroaltasinteresa > 0 || numeromodificacionesactividades > 0 || numeromodificacionesesquelas > 0 || numeromodificacionesinformacion > 0 || numeromodificacionesinteresa > 0 || numerobajaactividades > 0)
        {
            // Fresh lists are needed because rellenarDatos only appends; reusing the old ones
            // would show every row twice.
            listado1 = new ArrayList<DatosActividad>();
            listado2 = new ArrayList<DatosActividad>();
            listado3 = new ArrayList<DatosActividad>();
            listado4 = new ArrayList<DatosActividad>();
            listadofavoritos = new ArrayList<DatosActividad>();

            rellenarDatos();
            cogerFavoritos();

            // The old adapters are notified and then replaced by new ones built on the new lists;
            // the click listeners read the same fields, so positions keep matching what is shown.
            adaptador.notifyDataSetChanged();
            adaptador2.notifyDataSetChanged();
            adaptador3.notifyDataSetChanged();
            adaptador4.notifyDataSetChanged();

            lista1.invalidateViews();
            lista2.invalidateViews();
            lista3.invalidateViews();
            lista4.invalidateViews();

            adaptador = new AdaptadorActividades(listado1, this , R.color.LetrasAzules, listadofavoritos);
            lista1.setAdapter(adaptador);

            adaptador2 = new AdaptadorActividades(listado2, this , R.color.LetrasVerdes, listadofavoritos);
            lista2.setAdapter(adaptador2);

            adaptador3 = new AdaptadorActividades(listado3, this , R.color.LetrasGranates, listadofavoritos);
            lista3.setAdapter(adaptador3);

            adaptador4 = new AdaptadorActividades(listado4, this , R.color.LetrasNaranjas, listadofavoritos);
            lista4.setAdapter(adaptador4);

            // Shown only when something changed.
            Toast.makeText(this,"Se han cargado nuevos datos",Toast.LENGTH_LONG).show();
        }

        //COGEMOS LOS DATOS DEL ANUNCIO PARA METERLO EN EL BANNER
        Cursor c = gbd.datosAnuncioCogerDatos();
        // Reads back the advert just inserted, so the banner and its display counter follow the
        // new advert.
        DatosAnunciosBean datosAnuncio2 = new DatosAnunciosBean();

        if(c.moveToFirst())
        {
            int col = c.getColumnIndex("url");
            datosAnuncio2.setUrl(c.getString(col));

            col = c.getColumnIndex("imagenbanner");
            datosAnuncio2.setImagenbanner(c.getString(col));
        }

        c.close();

        //BANNER
        bannerlistadoactividades = (ImageView) findViewById(R.id.bannerlistadoactividades);
        Picasso.with(this).load(DIRECCIONBASE +  datosAnuncio2.getImagenbanner()).into(bannerlistadoactividades);
        gbd.actualizarVecesMostradoAnuncio();

    }

}
