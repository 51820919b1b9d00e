package com.lorlavio.falces;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlavio.falces.beans.DatosAnunciosBean;
import com.squareup.picasso.Picasso;

/**
 * Information screen: shows the stored banner and the installed version name.
 */
public class Informacion extends Activity {
	
	private ImageView bannerinformacion; 
	
	private GestionBD gbd;
	
	/**
	 * Image names read from the database are appended to this base to form the banner address.
	 */
	private final String DIRECCIONBASE= "http://www.banners-locales.example/gestion/banners/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informacion);
        gbd=new GestionBD(this);
        
        	//Cogemos los datos de la BD.
        	Cursor c = gbd.datosAnuncioCogerDatos();
			// If the table has no row, the bean keeps its initial values and the banner address is
			// built from those.
			DatosAnunciosBean datosAnuncio = new DatosAnunciosBean();
			int col;
			// Only the first row is read. Any further rows are ignored.
			if(c.moveToFirst() ){
				
				col=c.getColumnIndex("url");
				datosAnuncio.setUrl(c.getString(col) );
				
				col=c.getColumnIndex("imagenbanner");
				datosAnuncio.setImagenbanner(c.getString(col) );

				
			}
			c.close();

			
			
			bannerinformacion=(ImageView) findViewById(R.id.bannerinformacion);
	   		// Loads the image asynchronously into the view. For example, an imagenbanner of
	   		// "b1.png" loads DIRECCIONBASE + "b1.png".
	   		Picasso.with(Informacion.this).load(DIRECCIONBASE + datosAnuncio.getImagenbanner() ).into(bannerinformacion);
	   		//Sumamos el contador del anuncio mostrado.
	   		gbd.actualizarVecesMostradoAnuncio();
	   		
	   		
	   		try {
				// If the lookup fails, the version label keeps whatever text the layout gives it.
				String versionactual = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
				TextView aux = (TextView) findViewById(R.id.versionaplicacion);
				aux.setText("Versión : " + versionactual);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
   		
   		
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_informacion, menu);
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    
    /**
     * Takes a View so that a layout onClick attribute can point to it. Both handlers only close
     * this screen.
     */
    public void volverHome(View v){
    	finish();
    }
    
    public void cerrarinformacion(View v){
    	finish();
    }
    
    
}
