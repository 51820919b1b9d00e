/*
 * Shows the full detail screen for one item passed in the intent extras. It reads the "seccion"
 * string to choose the layout and the serializable "datos" object for the content. onCreate picks
 * the image base addresses from the stored "resolucion" preference. It then loads an ad banner
 * from the local database through GestionBD and Picasso, fills the date, time and text views, and
 * sets the favourite icon. Finally it calls procesarImagenes, which starts CargaImagenes tasks;
 * each task's onPostExecute sends its bitmap to a view chosen by a numeric code carried in
 * Parametros. The base addresses, datosActividad, imagenampliada and listadofavoritos are shared
 * by onCreate, the click handlers and the tasks, so onCreate must set them before any handler
 * runs.
 */
package com.lorlavio.murchante;

import android.app.Activity;
import android.app.ProgressDialog;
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

/**
 * The public methods taking a single View have the signature Android needs for handlers named in a
 * layout's onClick attribute; none of them is called from this class's own code.
 */
public class AmpliarInformacion extends Activity
{
    private DatosActividad datosActividad;
    private GestionBD gbd;
    private ImageView bannerampliarinformacion;
    private ImageView vervideo;
    private ImageView imagengrande;
    private ImageView imagenpeque1;
    private ImageView imagenpeque2;
    private ImageView imagenpeque3;
    private ImageView imagenpeque4;
    private TextView titulo;
    /**
     * Set by onCreate for Actividades or Interesante; the click listener changes this view's icon.
     */
    private ImageView agregarfavorito=null;
    /**
     * Each density has its own folder for small and for large pictures; the item's file name is
     * appended to whichever pair onCreate chooses.
     */
    private final String DIRECCIONBASE_PEQUE_MDPI="http://www.servidor.example/gestion/actividades/peques/mdpi/";
    private final String DIRECCIONBASE_PEQUE_HDPI="http://www.servidor.example/gestion/actividades/peques/hdpi/";
    private final String DIRECCIONBASE_PEQUE_XHDPI="http://www.servidor.example/gestion/actividades/peques/xhdpi/";
    private final String DIRECCIONBASE_PEQUE_XXHDPI="http://www.servidor.example/gestion/actividades/peques/xxhdpi/";
    private final String DIRECCIONBASE_GRANDE_MDPI="http://www.servidor.example/gestion/actividades/grandes/mdpi/";
    private final String DIRECCIONBASE_GRANDE_HDPI="http://www.servidor.example/gestion/actividades/grandes/hdpi/";
    private final String DIRECCIONBASE_GRANDE_XHDPI="http://www.servidor.example/gestion/actividades/grandes/xhdpi/";
    private final String DIRECCIONBASE_GRANDE_XXHDPI="http://www.servidor.example/gestion/actividades/grandes/xxhdpi/";
    /**
     * The banner file name read from the ad row is appended to this folder.
     */
    private final String DIRECCIONBASEBANNER="http://www.servidor.example/gestion/banners/";

    private String resolucion="";
    /**
     * Set once in onCreate; procesarImagenes and the ampliarpeque handlers build full addresses by
     * concatenating a file name onto it.
     */
    private String direccionpeque="";
    private String direcciongrande="";
    /**
     * Rebuilt from scratch by cogerFavoritos and scanned by id in buscarEnFavoritos.
     */
    private ArrayList<DatosActividad> listadofavoritos;
    /**
     * Holds the file name, not the full address, of the picture last requested for the large view;
     * it is set when the download starts, not when it finishes.
     */
    private String imagenampliada="";
    /**
     * Sent to AmpliarFoto with the picture name; it stays empty if the section matches none of the
     * four names below.
     */
    private String tituloampliado="";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /*
            Buscar la resolucion en las preferencias
            por si la configuracion la hubiese
            cambiado.
         */
        SharedPreferences editor=getSharedPreferences("preferencias",Activity.MODE_PRIVATE);
        // With the null default, the equals chain below needs the key to have been stored before
        // this screen opens.
        resolucion=editor.getString("resolucion",null);

        // Each known density selects its matching pair of folders. Any other value, for example
        // "ldpi", falls through to the last else and uses mdpi.
        if(resolucion.equals("mdpi"))
        {
            //MDPI
            direcciongrande=DIRECCIONBASE_GRANDE_MDPI;
            direccionpeque=DIRECCIONBASE_PEQUE_MDPI;
        }
        else
        {
            if(resolucion.equals("hdpi"))
            {
                //HDPI
                direcciongrande=DIRECCIONBASE_GRANDE_HDPI;
                direccionpeque=DIRECCIONBASE_PEQUE_HDPI;
            }
            else
            {
                if(resolucion.equals("xhdpi"))
                {
                    //XHDPI
                    direcciongrande=DIRECCIONBASE_GRANDE_XHDPI;
                    direccionpeque=DIRECCIONBASE_PEQUE_XHDPI;
                }
                else
                {
                    if(resolucion.equals("xxhdpi"))
                    {
                        //XXHDPI
                        direcciongrande=DIRECCIONBASE_GRANDE_XXHDPI;
                        direccionpeque=DIRECCIONBASE_PEQUE_XXHDPI;
                    }
                    //Si no encontramos la resolucion, asignar al MDPI
                    else
                    {
                        direcciongrande=DIRECCIONBASE_GRANDE_MDPI;
                        direccionpeque=DIRECCIONBASE_PEQUE_MDPI;
                    }
                }
            }
        }

        // Obtiene los extras
        Bundle b=getIntent().getExtras();
        // Only "Actividades", "Interesante", "Informacion" and "Esquelas" set a layout; the four
        // ifs are independent, so exactly one runs for those values.
        String seccion=b.getString("seccion");

        if(seccion.equals("Actividades"))
        {
            setContentView(R.layout.ampliaractividades);
            tituloampliado="Actividades";
        }

        if(seccion.equals("Interesante"))
        {
            setContentView(R.layout.ampliarinteresante);
            tituloampliado="Interesante";
        }

        if(seccion.equals("Informacion"))
        {
            setContentView(R.layout.ampliarinformacion);
            tituloampliado="Informacion";
        }

        if(seccion.equals("Esquelas"))
        {
            setContentView(R.layout.ampliaresquelas);
            tituloampliado="Esquelas";
        }

        //Prepara el boton para ver el video (puede no existir en el layout)
        vervideo=(ImageView)findViewById(R.id.vervideo);

        /**************************************************
         Carga de banner
         **************************************************/
        gbd=new GestionBD(this);
        // Only the first row of the ad cursor is read; if the cursor is empty, the bean is left
        // unfilled and its banner name is used as it stands.
        Cursor c=gbd.datosAnuncioCogerDatos();
        int col=-1;
        DatosAnunciosBean datosAnuncio=new DatosAnunciosBean();

        if(c.moveToFirst())
        {
            col=c.getColumnIndex("url");
            datosAnuncio.setUrl(c.getString(col));

            col=c.getColumnIndex("imagenbanner");
            datosAnuncio.setImagenbanner(c.getString(col));
        }

        // The cursor is closed before gbd is used again for the counter update.
        c.close();
        bannerampliarinformacion=(ImageView)findViewById(R.id.bannerampliarinformacion);

        // One display is counted each time this screen is created, before the banner image has
        // loaded.
        gbd.actualizarVecesMostradoAnuncio();


        // Picasso loads the banner asynchronously with no callback, so the rest of onCreate does
        // not wait for it.
        Picasso.with(this)
                .load(DIRECCIONBASEBANNER+datosAnuncio.getImagenbanner())
                .into(bannerampliarinformacion);


        //Recibe los datos enviados
        datosActividad=(DatosActividad)b.getSerializable("datos");

        //Si no hay video en la actividad, desaparece el boton.
        if(datosActividad.getUrlvideo()!=null)
        {
            // An empty URL hides the button; a null URL leaves its visibility as the layout sets
            // it.
            if(datosActividad.getUrlvideo().length()==0)
            {
                if(vervideo!=null)
                {
                    vervideo.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                String trozo=datosActividad.getUrlvideo().length()>=7 ? datosActividad.getUrlvideo().substring(0,7) : datosActividad.getUrlvideo();

                if(trozo.compareTo("http://")!=0 && trozo.compareTo("https:/")!=0)
                {
                    if(vervideo!=null)
                    {
                        vervideo.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }


        //Formatear la fecha y la hora
        SimpleDateFormat formateador=new SimpleDateFormat("EEEE dd.MMM.yyyy",new Locale("es","ES"));
        // The date uses a Spanish locale, while the hour uses the device's default locale.
        SimpleDateFormat formatearhora=new SimpleDateFormat("HH:mm");

        char[] caracteres=formateador.format(datosActividad.getFecha()).toCharArray();
        // Capitalises the first letter of the weekday, so "lunes …" becomes "Lunes …".
        caracteres[0]=Character.toUpperCase(caracteres[0]);
        String cadena=new String(caracteres);

        // The Informacion section skips the date and hour views.
        if(!seccion.equals("Informacion"))
        {
            //Establecer la fecha en el TextView
            ((TextView)findViewById(R.id.fechaampliada)).setText( cadena );

            //Establecer la hora en el TextView
            TextView hora=(TextView)findViewById(R.id.horaampliada);
            // Appends " h.", giving for example "18:30 h.".
            String cadenahora=formatearhora.format(datosActividad.getHora())+" h.";
            hora.setText(cadenahora);

        }

        //Establecer los datos del los objetos en los TextViews

        TextView titulo=(TextView)findViewById(R.id.tituloampliado);
        // The title is upper-cased with the default locale.
        titulo.setText(datosActividad.getTitulo().toUpperCase());

        TextView texto=(TextView)findViewById(R.id.textoampliado);
        texto.setText(datosActividad.getTexto());

        // Both views are looked up in every section, but Informacion writes neither and
        // Interesante writes only organiza.
        TextView lugar=(TextView)findViewById(R.id.lugarampliado);
        TextView organiza=(TextView)findViewById(R.id.organizaampliado);


        if(seccion.equals("Actividades"))
        {
            lugar.setText("Lugar : "+datosActividad.getLugar());
            organiza.setText("Organiza : "+datosActividad.getOrganiza());
        }

        if(seccion.equals("Interesante"))
        {
            organiza.setText("Informa : "+datosActividad.getOrganiza());
        }

        if(seccion.equals("Esquelas"))
        {
            // In this section the organiza value is shown as the funeral home and the lugar value
            // as the church. redesSociales uses the same mapping for tipo 4.
            lugar.setText("Tanatorio : "+datosActividad.getOrganiza());
            organiza.setText("Iglesia : "+datosActividad.getLugar());
        }

        /*
            Procesamiento de imagenes para los efectos
            de zoom y presentacion.
         */

        imagengrande=(ImageView)findViewById(R.id.imagengrandeampliada);
        imagenpeque1=(ImageView)findViewById(R.id.imagenpeque1);
        imagenpeque2=(ImageView)findViewById(R.id.imagenpeque2);
        imagenpeque3=(ImageView)findViewById(R.id.imagenpeque3);
        imagenpeque4=(ImageView)findViewById(R.id.imagenpeque4);

        // All five image views start hidden. They become visible only for the pictures
        // procesarImagenes loads, either there or in onPostExecute.
        imagengrande.setVisibility(View.INVISIBLE);
        imagenpeque1.setVisibility(View.INVISIBLE);
        imagenpeque2.setVisibility(View.INVISIBLE);
        imagenpeque3.setVisibility(View.INVISIBLE);
        imagenpeque4.setVisibility(View.INVISIBLE);

        /**************************************************************************************
         Coger todos los datos de la tabla favoritos y guardarlos en el listadofavoritos
         **************************************************************************************/
        cogerFavoritos();

        // Para favoritos se muestra un icono distinto segun
        // la actividad este ya en favoritos o no
        if(seccion.equals("Actividades") || seccion.equals("Interesante"))
        {
            agregarfavorito=(ImageView)findViewById(R.id.agregarfavorito);
            // The quitarfavorito icon marks an item that is already a favourite; the
            // agregarfavorito icon marks one that is not.
            if(buscarEnFavoritos(datosActividad.getId()))
            {
                agregarfavorito.setImageResource(R.drawable.quitarfavorito);
            }
            else
            {
                agregarfavorito.setImageResource(R.drawable.agregarfavorito);
            }

            agregarfavorito.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int id=datosActividad.getId();
                    // This replaces the gbd field, which abrirAnuncio and verVideo also use later.
                    gbd=new GestionBD(AmpliarInformacion.this);
                    if(buscarEnFavoritos(id))
                    {
                        gbd.datosFavoritosEliminar(id);
                        // Removing a favourite also deletes the notification stored under the same
                        // id.
                        gbd.borrarNotificacion(id);
                        Toast.makeText(AmpliarInformacion.this,"Se ha eliminado de favoritos.",Toast.LENGTH_SHORT).show();
                        agregarfavorito.setImageResource(R.drawable.agregarfavorito);
                    }
                    else
                    {
                        // The counter increases only when a favourite is added, never when one is
                        // removed.
                        gbd.actualizarVecesUsuarioMarcaFavorito();
                        gbd.datosFavoritosInsertar(id);
                        Toast.makeText(AmpliarInformacion.this,"Se ha añadido la actividad a favoritos.",Toast.LENGTH_SHORT).show();
                        agregarfavorito.setImageResource(R.drawable.quitarfavorito);

                    }
                    // Reloads the list so the next click sees the new state; without this, a
                    // second click would repeat the same branch.
                    cogerFavoritos();
                }
            });
        }

        procesarImagenes();

    }

    /**
     * Scans the list linearly; the "!encontrado" condition stops the loop at the first match. An
     * empty list returns false.
     */
    public boolean buscarEnFavoritos(int idactividad)
    {
        boolean encontrado=false;

        for(int i=0;i<listadofavoritos.size() && !encontrado;i++)
        {
            if(listadofavoritos.get(i).getId()==idactividad)
            {
                encontrado=true;
            }
        }

        return encontrado;
    }

    /**
     * Loads nothing when foto1 is empty. With only foto1, that picture goes to the large view and
     * no thumbnails load. With foto1 and foto2, foto2 goes to the large view and both become
     * thumbnails; foto3 and foto4 thumbnails load only if every earlier photo exists. Each load is
     * its own task with its own dialog, so four photos start five tasks.
     */
    public void procesarImagenes()
    {
        // Si tenemos imagenes, hacer la carga
        if(datosActividad.getFoto1url().length()>0)
        {
            String aux="";
            Parametros p1;

            // Coger el constructor de la imagen grande que sera la foto2, por
            // ser la seleccionada por defecto.
            CargaImagenes ci1=new CargaImagenes();

            //Si hay mas imagenes (la foto2) entonces es que se preparara
            // la fotografia grande y las pequeñas, por tanto cargamos la imagen
            // grande como la foto2
            if(datosActividad.getFoto2url().length()>0)
            {
                aux=direcciongrande+datosActividad.getFoto2url();
                imagenampliada=datosActividad.getFoto2url();
                // Code 1 routes the bitmap to imagengrande in onPostExecute.
                p1=new Parametros(aux,1);
                ci1.execute(p1);
                // The large view is shown at once, before its bitmap arrives, so it keeps its
                // earlier drawable until onPostExecute sets the new one.
                imagengrande.setVisibility(View.VISIBLE);
            }
            else //Si no hay mas fotografias cargamos foto1 como grande
            {
                aux=direcciongrande+datosActividad.getFoto1url();
                imagenampliada=datosActividad.getFoto1url();
                p1=new Parametros(aux,1);
                ci1.execute(p1);
                imagengrande.setVisibility(View.VISIBLE);
            }

            // Cargar las imagenes pequeñas si las hubiese
            // foto1 y foto2 tienen que existir para que
            // se carguen las imagenes pequeñas
            if(datosActividad.getFoto2url().length()>0)
            {
                CargaImagenes ci2=new CargaImagenes();
                aux=direccionpeque+datosActividad.getFoto1url();
                // Codes 10 and 20 route to imagenpeque1 and imagenpeque2.
                Parametros p2=new Parametros(aux,10);
                ci2.execute(p2);

                CargaImagenes ci3=new CargaImagenes();
                aux=direccionpeque+datosActividad.getFoto2url();
                Parametros p3=new Parametros(aux,20);
                ci3.execute(p3);
                imagenpeque1.setVisibility(View.VISIBLE);
                imagenpeque2.setVisibility(View.VISIBLE);

                // Esta imagen solamente puede ser cargada si
                // foto2 existe.
                if(datosActividad.getFoto3url().length()>0)
                {
                    CargaImagenes ci4=new CargaImagenes();
                    aux=direccionpeque+datosActividad.getFoto3url();
                    Parametros p4=new Parametros(aux,30);
                    ci4.execute(p4);
                    // The third thumbnail stays hidden here; onPostExecute makes it visible when
                    // the bitmap for code 30 arrives.
                    imagenpeque3.setVisibility(View.INVISIBLE);

                    // Esta imagen solamente puede ser cargada si
                    // foto3 existe.
                    if(datosActividad.getFoto4url().length()>0)
                    {
                        CargaImagenes ci5=new CargaImagenes();
                        aux=direccionpeque+datosActividad.getFoto4url();
                        Parametros p5=new Parametros(aux,40);
                        ci5.execute(p5);
                        // As with the third thumbnail, code 40 makes this view visible in
                        // onPostExecute.
                        imagenpeque4.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Loads the large version of foto1 into imagengrande with code 1 and records its name for
     * ampliarimagen. ampliarpeque2 to ampliarpeque4 do the same for foto2 to foto4, each starting
     * a new task and dialog.
     */
    public void ampliarpeque1(View v)
    {
        String aux="";

        Parametros p1;

        CargaImagenes ci1=new CargaImagenes();
        aux=direcciongrande+datosActividad.getFoto1url();
        imagenampliada=datosActividad.getFoto1url();
        p1=new Parametros(aux,1);
        ci1.execute(p1);
    }

    public void ampliarpeque2(View v)
    {
        String aux="";

        Parametros p1;

        CargaImagenes ci1=new CargaImagenes();
        aux=direcciongrande+datosActividad.getFoto2url();
        imagenampliada=datosActividad.getFoto2url();
        p1=new Parametros(aux,1);
        ci1.execute(p1);
    }

    public void ampliarpeque3(View v)
    {
        String aux="";

        Parametros p1;

        CargaImagenes ci1=new CargaImagenes();
        aux=direcciongrande+datosActividad.getFoto3url();
        imagenampliada=datosActividad.getFoto3url();
        p1=new Parametros(aux,1);
        ci1.execute(p1);
    }

    public void ampliarpeque4(View v)
    {
        String aux="";

        Parametros p1;

        CargaImagenes ci1=new CargaImagenes();
        aux=direcciongrande+datosActividad.getFoto4url();
        imagenampliada=datosActividad.getFoto4url();
        p1=new Parametros(aux,1);
        ci1.execute(p1);
    }

    /**
     * One task downloads one picture. Parametros supplies the address and the routing code, and
     * the result is placed on the UI thread in onPostExecute.
     */
    private class CargaImagenes extends AsyncTask<Parametros, Void, Bitmap>
    {
        ProgressDialog dialogo;
        int tipoimagen;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Dialogo de progreso mientras se descarga la imagen
            dialogo = new ProgressDialog(AmpliarInformacion.this );
            dialogo.setMessage("Cargando Imagenes");
            // Cancelling only closes the dialog; the download still completes and onPostExecute
            // still runs and calls dismiss.
            dialogo.setCancelable(true);
            dialogo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialogo.show();
        }

        @Override
        protected Bitmap doInBackground(Parametros... params)
        {
            String url=params[0].getDireccion();
            // The code is kept in a field because onPostExecute receives only the bitmap;
            // AsyncTask makes fields written in doInBackground visible in onPostExecute.
            tipoimagen=params[0].getTipoImagen();
            Bitmap imagen=DescargarImagen(url);

            return imagen;
        }

        /**
         * Returns null if the address is malformed, if the connection fails, or if the data cannot
         * be decoded; the exceptions are printed and not passed on.
         */
        private Bitmap DescargarImagen(String direccion)
        {
            Bitmap imagen=null;

            try
            {
                URL imagenurl=new URL(direccion);

                HttpURLConnection conexion=(HttpURLConnection)imagenurl.openConnection();

                conexion.connect();
                // decodeStream returns null when the stream does not hold a decodable image.
                imagen=BitmapFactory.decodeStream(conexion.getInputStream());
            }
            catch(MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            return imagen;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            super.onPostExecute(result);

            // A null bitmap clears the target view but still makes it visible. An unknown code
            // changes no view, yet the dialog is still dismissed.
            switch(tipoimagen)
            {
                case 1:
                    imagengrande.setImageBitmap(result);
                    imagengrande.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    imagenpeque1.setImageBitmap(result);
                    imagenpeque1.setVisibility(View.VISIBLE);
                    break;
                case 20:
                    imagenpeque2.setImageBitmap(result);
                    imagenpeque2.setVisibility(View.VISIBLE);
                    break;
                case 30:
                    imagenpeque3.setImageBitmap(result);
                    imagenpeque3.setVisibility(View.VISIBLE);
                    break;
                case 40:
                    imagenpeque4.setImageBitmap(result);
                    imagenpeque4.setVisibility(View.VISIBLE);
                    break;
            }
            dialogo.dismiss();

        }
    }

    /**
     * Packs the address and the routing code into the single parameter type the task accepts: 1
     * for the large view, and 10, 20, 30 or 40 for thumbnails one to four.
     */
    private class Parametros
    {
        private String direccion;
        private int tipoimagen;

        public Parametros(String direccion,int tipoimagen)
        {
            this.direccion=direccion;
            this.tipoimagen=tipoimagen;
        }
        public void setDireccion(String direccion)
        {
            this.direccion=direccion;
        }
        public void setTipoImagen(int tipoimagen)
        {
            this.tipoimagen=tipoimagen;
        }
        public String getDireccion()
        {
            return direccion;
        }
        public int getTipoImagen()
        {
            return tipoimagen;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ampliar_informacion, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The settings item is consumed and returns true without any other action.
        if (id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * This and cerrarampliarinformacion both just finish the activity, returning to the previous
     * screen on the back stack.
     */
    public void volverHome(View v)
    {
        finish();
    }

    public void cerrarampliarinformacion(View v)
    {
        finish();
    }

    /**
     * Builds a plain-text ACTION_SEND intent without a chooser. The tipo string is parsed as a
     * number, and a non-numeric value throws NumberFormatException. Only tipos 2 to 5 add text;
     * any other value sends an empty message.
     */
    public void redesSociales(View v)
    {
        Intent intent=new Intent();

        intent.setAction(Intent.ACTION_SEND);

        String mensaje="";

        SimpleDateFormat formateador=new SimpleDateFormat("EEEE dd.MMM.yyyy",new Locale("es","ES"));
        SimpleDateFormat formatearhora=new SimpleDateFormat("HH:mm");
        // Joins date and hour, as in "martes … a las 18:30", and then capitalises the first
        // letter.
        String fechayhora=formateador.format(datosActividad.getFecha())+" a las "+formatearhora.format(datosActividad.getHora());

        char[] caracteres=fechayhora.toCharArray();
        caracteres[0]=Character.toUpperCase(caracteres[0]);
        String fechayhora1=new String(caracteres);

        int tipo=Integer.valueOf(datosActividad.getTipo());

        switch(tipo)
        {
            // The labels match the on-screen ones: 2 uses the Actividades fields, 3 the full text,
            // 4 the funeral fields in swapped order, and 5 the Interesante "Informa" field.
            case 2:
                mensaje=mensaje+fechayhora1+"\n";
                mensaje=mensaje+datosActividad.getTitulo().toUpperCase()+"\n";
                mensaje=mensaje+"Lugar : "+datosActividad.getLugar()+"\n";
                mensaje=mensaje+"Organiza : "+datosActividad.getOrganiza()+"\n\n";
                mensaje=mensaje+"Más información:\n"+"APP PRUEBAS AL DIA";
                break;
            case 3:
                mensaje=mensaje+fechayhora1+"\n";
                mensaje=mensaje+datosActividad.getTitulo().toUpperCase()+"\n";
                mensaje=mensaje+datosActividad.getTexto()+"\n\n";
                mensaje=mensaje+"Más información:\n"+"APP PRUEBAS AL DIA";
                break;
            case 4:
                mensaje=mensaje+"Esquela\n";
                mensaje=mensaje+datosActividad.getTitulo().toUpperCase()+"\n";
                mensaje=mensaje+fechayhora1+"\n";
                mensaje=mensaje+"Tanatorio : "+datosActividad.getOrganiza()+"\n";
                mensaje=mensaje+"Iglesia : "+datosActividad.getLugar()+"\n\n";
                mensaje=mensaje+"Más información:\n"+"APP PRUEBAS AL DIA";
                break;
            case 5:
                mensaje=mensaje+fechayhora1+"\n";
                mensaje=mensaje+datosActividad.getTitulo().toUpperCase()+"\n";
                mensaje=mensaje+"Informa : "+datosActividad.getOrganiza()+"\n\n";
                mensaje=mensaje+"Más información:\n"+"APP PRUEBAS AL DIA";
                break;
        }

        intent.putExtra(Intent.EXTRA_TEXT,mensaje);

        intent.setType("text/plain");
        startActivity(intent);
    }

    public void abrirConfiguracion(View v)
    {
        Intent i=new Intent(this, Configuracion.class);
        startActivity(i);
    }

    public void abrirFavoritos(View v)
    {
        Intent i=new Intent(this, Favoritos.class);
        startActivity(i);
    }

    /**
     * Counts the ad click through gbd before opening the ad screen.
     */
    public void abrirAnuncio(View v)
    {
        gbd.actualizarVecesPinchadoAnuncio();
        Intent i=new Intent(this, AmpliarAnuncio.class);
        startActivity(i);
    }

    /**
     * Passes the file name, not the address. If a newer download has not finished or has failed,
     * AmpliarFoto still receives the name of the picture last requested.
     */
    public void ampliarimagen(View v)
    {
        Intent i=new Intent(this,AmpliarFoto.class);
        i.putExtra("imagenampliada",imagenampliada);
        i.putExtra("tituloampliado",tituloampliado);
        startActivity(i);
    }

    /**
     * Builds a new list on each call, with one cogerUnaActividad lookup per favourite row.
     * moveToFirst followed by the moveToNext loop covers every row, and an empty cursor leaves the
     * list empty.
     */
    private void cogerFavoritos()
    {
        listadofavoritos=new ArrayList<>();

        Cursor c=gbd.favoritosCogerDatos();
        int col=-1;

        if(c.moveToFirst())
        {
            col=c.getColumnIndex("idactividad");

            int idactividad=c.getInt(col);

            listadofavoritos.add(gbd.cogerUnaActividad(idactividad));

            while (c.moveToNext())
            {
                col=c.getColumnIndex("idactividad");

                idactividad=c.getInt(col);

                listadofavoritos.add(gbd.cogerUnaActividad(idactividad));

            }
        }
        c.close();
    }

    /**
     * Opens the video address with ACTION_VIEW. Only null and empty are checked here, not the http
     * prefix test onCreate uses to hide the button.
     */
    public void verVideo(View v)
    {
        // Counts the click even when the URL is empty or missing and nothing opens.
        gbd.actualizarVecesPinchadoAnuncioGrande();

        if(datosActividad.getUrlvideo()!=null && datosActividad.getUrlvideo().length()>0)
        {
            Intent i=new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(datosActividad.getUrlvideo()));
            startActivity(i);
        }
    }
}
