package com.lorlavio.murchante;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * The ad table is treated as holding a single row, because actualizar edits only the first row the
 * query returns.
 */
public class DatosAnuncio {
	
	private final static String NAME = "DatosAnuncio";

	public static final String CREATE_TABLE="Create table if not exists " + NAME + "(" +
	DatosAnuncio.Columnas.ID+ " integer primary key autoincrement, "+
	DatosAnuncio.Columnas.IMAGENBANNER + " varchar(150), "+
	DatosAnuncio.Columnas.IMAGENANUNCIO + " varchar(150), "+
	DatosAnuncio.Columnas.URL + " varchar(150), "+
	DatosAnuncio.Columnas.IDBANNER + " integer)";
	
	/**
	 * Adds IDBANNER to a table created before that column existed. SQLite raises an error if the
	 * column is already there.
	 */
	public final static String MODIFICAR_TABLE = "ALTER TABLE "+NAME+" ADD "+DatosAnuncio.Columnas. IDBANNER+" integer;";
	
	//columnas
	private final static String[] COLUMNAS={DatosAnuncio.Columnas.ID,
								DatosAnuncio.Columnas.IMAGENBANNER,
								DatosAnuncio.Columnas.IMAGENANUNCIO,
								DatosAnuncio.Columnas.URL,
								DatosAnuncio.Columnas.IDBANNER};
	
	
	public class Columnas implements BaseColumns{

		 public final static String ID ="id";
		 public final static String IMAGENBANNER ="imagenbanner";
		 public final static String IMAGENANUNCIO ="imagenanuncio";
		 public final static String URL ="url";
		 public final static String IDBANNER = "idbanner";
		 
		 }
	
	//fin de las columnas
	private SQLiteDatabase sqlDB;

	public DatosAnuncio(SQLiteDatabase sqlDB)
	{
	this.sqlDB=sqlDB;
	}
	
	
	 /**
	 * Devuelve si la bd esta vacia
	 * 
	 * @return boolean
	 */
	 public boolean estaVacia(){
	 Cursor cursor=null;
	 boolean vacia;
	 cursor=sqlDB.query(NAME,COLUMNAS, null,
			 null, null, null, null);
	 
	 if (cursor.getCount() == 0)
	 vacia=true;
	 else
	 vacia=false;
	 cursor.close();
	 return vacia;
	 }
	 
	 /**
	  * Insertamos un anuncio con los parametros recibidos
	  * @param imagenBanner
	  * @param imagenAnuncio
	  * @param url
	  * @param idBanner
	  * @return resultado de la insercion
	  */
	 public boolean insertar(String imagenBanner, String imagenAnuncio, String url, int idBanner){
		 // ID is left out, so SQLite assigns it.
		 ContentValues valores = new ContentValues();
		 valores.put(Columnas.IMAGENBANNER, imagenBanner);
		 valores.put(Columnas.IMAGENANUNCIO, imagenAnuncio);
		 valores.put(Columnas.URL, url);
		 valores.put(Columnas.IDBANNER, idBanner);
		 
		 return sqlDB.insert(NAME, null, valores) >0;
	 }
	 
	 /**
	  * Obtenemos el cursor con el banner
	  * @return Cursor
	  */
	 public Cursor cogerDatos(){
		 Cursor cursor=null;
		 // Returns every row, in no fixed order. The caller must close the cursor.
		 cursor=sqlDB.query(NAME,COLUMNAS, null,
				 null, null, null, null);
		 return cursor;
		 
	 }
	 
	 /**
	  * Borra los datos de la bd
	  */
	 public void borrarDatos(){
		 // Removes every row. With AUTOINCREMENT, new ids keep counting up rather than starting
		 // again.
		 sqlDB.execSQL("delete from "+ NAME);
	 }
	 
	 /**
	  * Metodo para actualizar el banner en la base de datos
	  * @param imagenBanner
	  * @param imagenAnuncio
	  * @param url
	  * @param idBanner
	  * @return Boolean
	  */
	 public boolean actualizar(String imagenBanner, String imagenAnuncio, String url, int idBanner ){
		 boolean ok=false;
		 Cursor cursor=cogerDatos();
	        // Updates the first row returned. If the table is empty, it returns false and inserts
	        // nothing.
	        if (cursor.moveToFirst()) {
	        	int indice =cursor.getColumnIndex(Columnas.ID);
	     		int id = cursor.getInt(indice);
	     		ContentValues valores= new ContentValues();
	     		valores.put(Columnas.IMAGENBANNER, imagenBanner);
	     		valores.put(Columnas.IMAGENANUNCIO, imagenAnuncio);
	     		valores.put(Columnas.URL, url);
	     		valores.put(Columnas.IDBANNER, idBanner);
	     		cursor.close();
	     		int res = sqlDB.update(NAME, valores,Columnas.ID +"="+id, null);
	     		if (res == 1) ok=true;     		 		
	        }
	        else{
	        	cursor.close();	        		        	
	        }
		 return ok;
		 
	 }
}
