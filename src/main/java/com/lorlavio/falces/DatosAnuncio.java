/*
 * Keeps advertisement data in the DatosAnuncio table: a banner image, an advert image, a url and a
 * banner id. insertar adds rows. actualizar overwrites the first row found, and borrarDatos
 * empties the table. The caller owns the database handle and must close any cursor returned by
 * cogerDatos.
 */
package com.lorlavio.falces;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DatosAnuncio {
	
	
	
	private static final String NAME="DatosAnuncio";
	
	public class Columnas implements BaseColumns {
		public static final String ID="id";
		public static final String IMAGENBANNER="imagenbanner";
		public static final String IMAGENANUNCIO="imagenanuncio";
		public static final String URL="url";
		public static final String IDBANNER="idbanner";		
	}	
	
	private static final String[] COLUMNAS=new String[]{Columnas.ID, Columnas.IMAGENBANNER, 
		Columnas.IMAGENANUNCIO, Columnas.URL, Columnas.IDBANNER};
	
	
	public static final String CREATE_TABLE=
		"Create table if not exists "+NAME+"("+
			Columnas.ID+" integer primary key autoincrement, "+
			Columnas.IMAGENBANNER+" varchar(150), "+
			Columnas.IMAGENANUNCIO+" varchar(150), "+
			Columnas.URL+" varchar(150), "+
			Columnas.IDBANNER+ " integer" +
		")";
    /**
     * Adds only the idbanner column. It is meant for a table created before that column existed,
     * because SQLite rejects a duplicate column.
     */
    public static final String MODIFICAR_TABLE = 
    		"ALTER TABLE "+NAME+" ADD "+Columnas.IDBANNER+" integer;";
		
	private SQLiteDatabase sqlDB;
	
	public DatosAnuncio(SQLiteDatabase sql) {
	    sqlDB=sql;
		}
	
		//Devuelve true si está vacia la tabla de Datosanuncio
		public boolean estaVacia() {				
			Cursor c=sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);
			boolean vacia=c.getCount()==0;
			c.close();
			return vacia;
			}
		
		/**
		 * id is left out, so autoincrement assigns it. insert returns -1 on failure, which this
		 * method returns as false.
		 */
		public boolean insertar(String imagenbanner, String imagenanuncio, String url, int idbanner) {
			boolean ok=false;
			ContentValues cv=new ContentValues();
			cv.put(Columnas.IMAGENBANNER, imagenbanner);
			cv.put(Columnas.IMAGENANUNCIO, imagenanuncio);
			cv.put(Columnas.URL, url);
			cv.put(Columnas.IDBANNER, idbanner);
			ok=sqlDB.insert(NAME, null, cv)>0;
			return ok;
			}
	
		
		
		public Cursor cogerDatos() {
			return sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);
		}
		
		public void borrarDatos(){
			
			// Deletes every row and returns no count, so callers cannot tell whether anything was
			// removed.
			sqlDB.execSQL("delete from " + NAME);
		}
		

		/**
		 * Overwrites the first row of an unordered query, located by its id. With several rows,
		 * only that one changes. With none, the method returns false and nothing is inserted.
		 */
		public boolean actualizar(String imagenbanner, String imagenanuncio, String url, int idbanner) {
			boolean ok=false;
			Cursor c=cogerDatos();
			if (!c.moveToFirst()) {
				//Si estaba vacia no se puede actualizar nada
				c.close();
				ok=false;
			} else {
				//Si no estaba vacia se actualiza el que hay
				int col=c.getColumnIndex(Columnas.ID);
				int id=c.getInt(col);
				ContentValues cv=new ContentValues();
				cv.put(Columnas.IMAGENBANNER, imagenbanner);
				cv.put(Columnas.IMAGENANUNCIO, imagenanuncio);
				cv.put(Columnas.URL, url);
				cv.put(Columnas.IDBANNER, idbanner);
				c.close();
				String where=Columnas.ID+"="+id;
				ok=sqlDB.update(NAME, cv, where, null)==1;
			}
			return ok;
			
		}
		

}
